/*
 * Settings screen for a point-of-sale device: it loads preference entries from XML, keeps their
 * summaries in step with the default shared preferences, and handles clicks on special entries.
 * USB entries open a pick list built from the USB devices present at creation, the Bluetooth entry
 * launches a device list for a result, and the invoice entry launches a QR scan whose result sets
 * the invoice start, end and current numbers. On creation a worker thread fetches the latest
 * version text, the update entry downloads the APK in an AsyncTask, and a main-thread Handler
 * receives both outcomes, either showing the version or checking the APK's signatures before
 * opening the installer.
 */
package tw.com.jalmerex.FIGapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import cc.tool.HttpHelper;
import cc.tool.Variable;
import cc.tool.fmod;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class connectionSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	/**
	 * Gates DumpMsg; when false, its debug lines are not logged.
	 */
	private static boolean bDebugMesg = true;
	private static final String ACTION_USB_PERMISSION = "tw.com.jalmerex.FIGapp.USB_PERMISSION";
	private ProgressDialog pDialog;
	private ListPreference selPrnDevice;
	private EditTextPreference Adress, TEL, POSSN, ShopName, PollingSec, ReConSec, SyncIP, HWInfo, PrnIP, PrnlblIP, PrnlblPort, Prnlbloffset, EINVUrl;
	private EditTextPreference ShopID, Invoice_Title1, Invoice_Title2, invoiceS, invoiceE, invoiceC, prnstart, VATNumber, POSID;
    private CheckBoxPreference SaveLog, invable, setsleep;
	EditText EditText011, editText11, editText21;
	private  SharedPreferences settings;
	/**
	 * SetKey holds the key of the last clicked preference so the pick-list listener knows which
	 * setting to write; NewVer is written by the version-fetch thread, read on the UI thread, and
	 * changes only when a non-empty reply arrives.
	 */
	private  String SetKey = "", NewVer = "";
	/**
	 * Filled once in onCreate with the UsbManager device-name keys; devices attached later are not
	 * listed until the activity is created again.
	 */
	private   ArrayList<String> deviceList = new ArrayList<String>();
	private   String[] showItem;
	/**
	 * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	public   static final int progress_bar_type = 0;
	/**
	 * Static so the dialog's own listeners can dismiss it through this field; they set it to null
	 * after dismissing.
	 */
	public static AlertDialog mutiItemDialog;
	AlertDialog alert;
	
 static  Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		settings=PreferenceManager.getDefaultSharedPreferences(this);
		context = this.getApplicationContext();

		setsleep = (CheckBoxPreference) getPreferenceScreen().findPreference("setsleep");
		setsleep.setChecked(getPreferenceScreen().getSharedPreferences().getBoolean("setsleep", false));
		ShopID = (EditTextPreference) getPreferenceScreen().findPreference("ShopID");
		ShopName = (EditTextPreference) getPreferenceScreen().findPreference("ShopName");
		POSID = (EditTextPreference) getPreferenceScreen().findPreference("POSID");
		POSSN = (EditTextPreference) getPreferenceScreen().findPreference("POSSN");
		invoiceS = (EditTextPreference) getPreferenceScreen().findPreference("invoiceS");
		invoiceE = (EditTextPreference) getPreferenceScreen().findPreference("invoiceE");
		invoiceC = (EditTextPreference) getPreferenceScreen().findPreference("invoiceC");
		deviceList.addAll(((UsbManager) getSystemService(Context.USB_SERVICE)).getDeviceList().keySet());

		getPreferenceScreen().findPreference("setAPK").setTitle("版本:"+Variable.apkfunVer);
		
		// The version fetch runs off the UI thread because Android does not allow network calls on
		// the main thread; its result comes back through handlerPD.
		GETFunVer ver = new GETFunVer();
        Thread getver = new Thread(ver);//用執行緒開啟
        getver.start();
	}

	private static void DumpMsg(Object aMesg) 
	{
		if (true == bDebugMesg) Log.d ("APC SET", ">==< "+aMesg.toString ()+" >==<");
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{		
		SetKey = preference.getKey();
		// Both USB keys share one pick list in which index 0 clears the setting and index k
		// selects deviceList entry k-1, e.g. with two devices the list has three items and item 2
		// stores USB1.
		if(SetKey.equals("setUsb")||SetKey.equals("setUsbPrn")){
			showItem = new String[1]; 
			showItem[0] = "清除";
			// With no devices the dialog still shows the single clear entry, under a no-device
			// title.
			if (!deviceList.isEmpty())
			{
				showItem = new String[deviceList.size()+1]; 
				showItem[0] = "清除";				
				for (int i = 1; i < deviceList.size()+1; i++)
				{
					showItem[i] = deviceList.get(i-1).toString();
				}
	
				mutiItemDialog = getMutiItemDialog("請選擇輸出裝置", showItem,  null);
				mutiItemDialog.show();
			}
			else{
				mutiItemDialog = getMutiItemDialog("目前沒有連接任何usb裝置!", showItem,  null);
				mutiItemDialog.show();
			}
			// Returning true marks the click handled, so the superclass is skipped for the USB
			// keys.
			return true;
		}else if(SetKey.equals("setBtPrn")){
			// Request code 1 routes the picked Bluetooth address to onActivityResult.
			startActivityForResult(new Intent(this, DeviceListActivity.class), 1);
		}else if(SetKey.equals("setInv")){
			try
			{
				// Request code 0 marks a QR scan; if no installed activity handles this intent,
				// startActivityForResult throws and the toast asks the user to install a scanner.
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, 0);
			}
			catch (Exception e)
			{
				fmod.SetToastMsg(Variable.ToastSize,"請先裝QRCode掃瞄App!", connectionSettings.this);
			}
		}else if(SetKey.equals("setAPK")){
			// A fetched version equal to the installed one asks for confirmation first; any other
			// value starts the download directly.
			if(NewVer.equals(Variable.apkfunVer)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("安裝更新");
				builder.setMessage("目前版本:"+Variable.apkfunVer+"\n已經是最新版,還是要下載安裝嗎?");
				builder.setCancelable(false);
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();
						fmod.openAppRating(connectionSettings.this);
					}
				});
				builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();
						return;
					}
				});
				alert = builder.create();
				alert.show();
			}else{
				new DownloadFileFromURL().execute(Variable.app_name+".apk");
			}
		} else if(SetKey.equals("RegShop")) {
			// Registration needs a stored shop ID; GetSP yields an empty string for a missing key,
			// which leads to the toast.
			String ID = GetSP("ShopID");
			String Name = GetSP("ShopName");
			if(ID.length()>0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("申請註冊門店");
				// A disabled ShopID entry is taken as already registered and only changes the
				// prompt wording.
				builder.setMessage("門店號:"+ID+"\n"+"門店名:"+Name+"\n"+(ShopID.isEnabled()? "是否要申請":"貴門店已經申請過註冊\n是否還要再申請一次")+"註冊門店 ?");
				builder.setCancelable(false);
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();

						Intent intent = new Intent();
						// Registration itself is left to the launching activity, which receives
						// RESULT_OK as this activity finishes.
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();
						return;
					}
				});
				alert = builder.create();
				alert.show();
			}else {
				fmod.SetToastMsg(20,"請先輸入門店號!", this);
			}
		}
		
		// Keys other than the two USB ones also reach the superclass, so normal preference
		// handling still runs.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == 0)
		{
			if (resultCode == RESULT_OK)
			{
				// Only 10-character scans are accepted: a 2-character prefix followed by 8
				// characters read as a number.
				String getContents = intent.getStringExtra("SCAN_RESULT");
				if(getContents.length()==10){
					// The end number is the start plus 249, zero-padded back to 8 digits, giving a
					// 250-number range; e.g. AB12345678 gives 12345678+249 = 12345927 and an end
					// of AB12345927, and AB00000001 gives AB00000250.
					int Sending = fmod.Cint(getContents.substring(2))+249;
					String invoiceEnd = getContents.substring(0,2)+fmod.padLeft(fmod.CStr(Sending), 8, "0");
					invoiceS.setSummary(getContents);
					invoiceE.setSummary(invoiceEnd);
					invoiceC.setSummary(getContents);
					// The current number is reset to the scanned start value.
					SetSP("invoiceS", getContents);
					SetSP("invoiceE", invoiceEnd);
					SetSP("invoiceC", getContents);
					fmod.SetToastMsg(Variable.ToastSize,"已讀取發票"+getContents, connectionSettings.this,Toast.LENGTH_LONG);
					// A valid scan finishes the screen at once with RESULT_OK for the launching
					// activity.
					setResult(RESULT_OK, null);
					finish();
				}else{
					fmod.SetToastMsg(Variable.ToastSize,"請重新讀取!", connectionSettings.this);
					try
					{
						// A wrong-length scan relaunches the scanner with the same request code,
						// so the loop ends only on a valid or cancelled scan.
						Intent ken = new Intent("com.google.zxing.client.android.SCAN");
						ken.putExtra("SCAN_MODE", "QR_CODE_MODE");
						startActivityForResult(ken, 0);
					}
					catch (Exception e)
					{
						fmod.SetToastMsg(Variable.ToastSize,"請先裝QRCode掃瞄App!", connectionSettings.this);
					}
				}
			}
			else if (resultCode == RESULT_CANCELED)
			{
				fmod.SetToastMsg(Variable.ToastSize,"掃瞄失敗!", connectionSettings.this);
			}
		} else if(requestCode == 1) {
			if(resultCode == RESULT_OK) {
				// The address is kept both in the shared Variable field for immediate use and in
				// preferences, and the summary is reread from preferences.
				Variable.EXTRA_DEVICE_ADDRESS = intent.getStringExtra("device_address");
				SetSP("BT印單機",Variable.EXTRA_DEVICE_ADDRESS);
				getPreferenceScreen().findPreference("setBtPrn").setSummary(GetSP("BT印單機"));
			}
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();    // Set up a listener whenever a key changes            
		// The listener is registered only while the activity is in the foreground and removed in
		// onPause, so changes made while paused do not refresh summaries.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);    
	}  
	@Override
	protected void onPause() 
	{
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);    
	}
	@Override
	protected void onDestroy()
	{
		DumpMsg ("Enter onDestroy");		
		super.onDestroy();
		DumpMsg ("Leave onDestroy");		
	}
	
	@Override   
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{       
		// Refreshes the summary of the edited entry; the default text appears only when the key is
		// absent.
		if (key.equals("ShopID"))
		{            
			ShopID.setSummary(sharedPreferences.getString(key, "Set a new Store Code"));        
		}        
		else if (key.equals("ShopName"))
		{            
			ShopName.setSummary(sharedPreferences.getString(key, "Set a new Store Name"));        
		}        
		else if (key.equals("POSID"))
		{            
			POSID.setSummary(sharedPreferences.getString(key, "Set an new IP address"));        
		}        
		else if (key.equals("POSSN"))
		{            
			POSSN.setSummary(sharedPreferences.getString(key, "Set an new IP address"));        
		}        
		else if (key.equals("setsleep"))
		{
			setsleep.setChecked(sharedPreferences.getBoolean(key, false));
		}		
	} 
    
	/**
	 * Writes one string preference with commit, which saves synchronously, so a GetSP right after
	 * sees the new value.
	 */
	private void SetSP(String KEY, String Value)
	{		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY, Value);
		editor.commit();    		
	}

	/**
	 * Returns the stored string, or an empty string when the key is missing.
	 */
	private String GetSP(String KEY)
	{		
		return settings.getString(KEY, "");  		
	}

	/**
	 * Builds a list dialog whose item click stores the choice for the key in SetKey; callers
	 * assign the result to mutiItemDialog before showing it, since both listeners dismiss through
	 * that field.
	 */
	public AlertDialog getMutiItemDialog(String aDialogTitle, String[] sArray, String[] description) 
	{		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);        
		builder.setTitle(aDialogTitle);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() 
		{
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)  
		    {		  	        	
		        if (keyCode == KeyEvent.KEYCODE_BACK)
		        {
		        	mutiItemDialog.dismiss();
		    		mutiItemDialog = null;		            
		        }
		        // Returning false lets the default back handling continue after the field is
		        // cleared.
		        return false;
		    }
		});
		builder.setItems(sArray, new DialogInterface.OnClickListener() 
		{        
			public void onClick(DialogInterface dialog, int i) 
			{
				mutiItemDialog.dismiss();
				mutiItemDialog = null;

				String curSet = "";
				// i is the clicked index: 0 stores an empty value, otherwise USB plus i-1, e.g.
				// i=1 stores USB0 for the first listed device; any other SetKey writes nothing.
				if (SetKey.equals("setUsb"))
				{
					curSet = "發票機";
					if(i==0){
						SetSP(curSet, "");
					}else{
						SetSP(curSet, "USB"+(i-1));
					}
					getPreferenceScreen().findPreference("setUsb").setSummary(GetSP(curSet));
				}
				else if(SetKey.equals("setUsbPrn"))
				{
					curSet = "印單機";
					if(i==0){
						SetSP(curSet, "");
					}else{
						SetSP(curSet, "USB"+(i-1));
					}					
					getPreferenceScreen().findPreference("setUsbPrn").setSummary(GetSP(curSet));
				}
				
				
			}        
		});
		return builder.create();    
	}
	
	/**
	 * Runs on the GETFunVer worker thread as a GET of the version text file under the update URL;
	 * a non-empty body becomes NewVer, an error is only logged, and the method returns true either
	 * way.
	 */
	public boolean getFunVer() {
		HttpHelper http= new HttpHelper(connectionSettings.this,null);
		if(http.EzHttpGetData(Variable.UpdateUrl+Variable.app_name+"Ver.txt", "UTF-8")){
			Log.v("getFunVer", http.sringRegust);
			if(http.sringRegust.length()>0){
				NewVer = http.sringRegust;
			}
			  
		}else{
			Log.v("getFunVer", http.erMsgRegust);
		}	
		
		return true;
	}
	
	/**
	 * Runnable for the version fetch; it reports through handlerPD, whose message 1 writes the
	 * fetched version into the update entry's summary.
	 */
	public class GETFunVer implements Runnable {
		@Override
		public void run()
		{
			
	        if (getFunVer())
	          handlerPD.sendEmptyMessage(1);
	        else
		      handlerPD.sendEmptyMessage(2);
			
			
			
		}
	}
	
	/**
	 * Background Async Task to download file
	 * */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		/**
		 * showDialog calls onCreateDialog with id 0 the first time, which builds pDialog before
		 * any progress update arrives.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			showDialog(progress_bar_type);
		}
		
		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				for (int i = 0; i < f_url.length; i++) {

					// Any earlier APK at this path is deleted first; the output path below is the
					// same file because the task is started with app_name plus .apk.
					File file = new File(fmod.getSDPath("")+"/"+Variable.app_name+".apk");
					if(file.exists()){
						file.delete();
					}
		             
					URL url = new URL(Variable.UpdateUrl+f_url[i]);

					// This connection only supplies the content length; the body is read from a
					// second stream opened by url.openStream.
					URLConnection conection = url.openConnection();
					conection.connect();
					int lenghtOfFile = conection.getContentLength();

					InputStream input = new BufferedInputStream(url.openStream(),8192);
					
					OutputStream output = new FileOutputStream(fmod.getSDPath("")+"/"+f_url[i]);

					byte data[] = new byte[1024];

					long total = 0;
					try {

					while ((count = input.read(data)) != -1) {
						total += count;
						// Percent done, e.g. 512000 of 1024000 bytes gives 50, passed as a string
						// to onProgressUpdate on the UI thread.
						publishProgress(""+(int)((total*100)/lenghtOfFile));
					
						// writing data to file
						output.write(data, 0, count);
					}
					output.flush();
					} finally {
	                // closing streams
					output.close();
					input.close();
					}
				}

			} catch (Exception e) 
			{
				// On failure the error is logged and the mainbackground preference is cleared;
				// onPostExecute still runs, and the handler then checks whatever file exists.
				Log.e("Error: ", e.getMessage());
				SetSP("mainbackground", "");
			}

			return null;
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after the file was downloaded
			dismissDialog(progress_bar_type);
	
			// Message 0 makes the handler verify the downloaded APK and open the installer.
			handlerPD.sendEmptyMessage(0);
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// The progress dialog uses a 0 to 100 scale to match the percentages from doInBackground.
		case progress_bar_type: // we set this to 0
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("下載中, 請稍後...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(true);
			pDialog.show();
			return pDialog;
		default:
			return null;
		}
	}
	
	/**
	 * True only when the archive parses, has this app's package name and carries the same set of
	 * signatures as the installed package; HashSets make the order irrelevant, and any exception
	 * yields false.
	 */
	private boolean isSignedAsThisApp(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null || archive.signatures.length == 0)
				return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0)
				return false;
			return new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			Log.e("Error: ", String.valueOf(e.getMessage()));
			return false;
		}
	}
	
	private void InstallAPK(File apkFile) {
		Log.e("OpenFile", apkFile.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		// Opens the system installer view for the file URI; the new-task flag lets it start as its
		// own task.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * Created on the thread that builds the activity, so its messages run on the main thread where
	 * views may be changed; message 0 follows a download and message 1 follows the version fetch.
	 */
	private Handler handlerPD = new Handler() {
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted())
				return;

			switch (msg.what) {
			case 0:
				File apkFile = new File(fmod.getSDPath("")+"/"+Variable.app_name+".apk");
				if (apkFile.exists() && isSignedAsThisApp(apkFile))
					InstallAPK(apkFile);
				else
					fmod.SetToastMsg(Variable.ToastSize,"更新失敗!", connectionSettings.this);
				return;
			case 1:
				getPreferenceScreen().findPreference("setAPK").setSummary("可下載版本:"+NewVer);
				return;
			}
			
		}
	};
}
