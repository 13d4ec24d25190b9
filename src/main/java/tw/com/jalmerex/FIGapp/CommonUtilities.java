/*
 * Holds push-messaging constants and a helper that broadcasts a received message to the app's own
 * UI as an Intent carrying a Bundle.
 */
package tw.com.jalmerex.FIGapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cc.tool.Variable;

public class CommonUtilities {



	static final String TAG = "Pushtaib GCM";

	// GCM sender id
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Copied once when the class is initialized, so later changes to Variable.push_URL are not
	 * seen here.
	 */
	static final String SERVER_URL = Variable.push_URL;

	
	static final String DISPLAY_MESSAGE_ACTION =
			"tw.com.jalmerex.FIGapp.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 */
	static void displayMessage(Context context, messageData msgData) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		Bundle bundelPKdata =new Bundle();
		bundelPKdata.putString(EXTRA_MESSAGE, msgData.message);
		bundelPKdata.putString("Title", msgData.Title);
		bundelPKdata.putString("Content", msgData.Content);
		bundelPKdata.putString("Push_flag", msgData.Push_flag);
		bundelPKdata.putString("FromMobileNo", msgData.FromMobileNo);
		// The Bundle is stored under the same "message" key that names the text inside it.
		// Receivers must read the Bundle extra first and then its fields.
		intent.putExtra(EXTRA_MESSAGE, bundelPKdata);		
		context.sendBroadcast(intent);
	}

}
