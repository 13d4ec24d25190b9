package tw.com.jalmerex.FIGapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import cc.tool.Variable;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;

/**
 * The app's start (mvn test -Dtest=AppStart): the stubs/ server over stubs/site stands in for the
 * vendor's servers; the launcher activity starts under Robolectric and its screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File("stubs/site"), 200000);
        server.start(0);
        Variable.DLUrl = server.url();
        Variable.UpdateUrl = server.url() + "DotCardfile/";
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        PreferenceActivity screen = (PreferenceActivity) Robolectric.buildActivity(main, launch).setup().get();
        Preference version = screen.getPreferenceScreen().findPreference("setAPK");
        for (int i = 0; i < 200 && version.getSummary() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(screen.getPreferenceScreen(), "");
        server.stop();
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            System.out.println(indent + p.getTitle() + (p.getSummary() == null ? "" : "  [" + p.getSummary() + "]"));
            if (p instanceof PreferenceGroup) print((PreferenceGroup) p, indent + "  ");
        }
    }
}
