package tw.com.jalmerex.FIGapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {
    private Bundle got;

    @Test
    public void displayMessageBroadcastsTheFields() {
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got = intent.getBundleExtra(CommonUtilities.EXTRA_MESSAGE);
            }
        }, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
        messageData m = new messageData();
        m.message = "hi";
        m.Title = "T";
        m.Content = "C";
        m.Push_flag = "1";
        m.FromMobileNo = "0912";
        CommonUtilities.displayMessage(app, m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi", got.getString("message"));
        assertEquals("T", got.getString("Title"));
        assertEquals("C", got.getString("Content"));
        assertEquals("1", got.getString("Push_flag"));
        assertEquals("0912", got.getString("FromMobileNo"));
        assertEquals(app.getPackageName(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getPackage());
    }
}
