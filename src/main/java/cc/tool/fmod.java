/*
 * Static helpers for an Android app. They launch other apps through intents (store page, video,
 * web page, maps, phone call, text sharing), do date arithmetic and formatting including
 * year-minus-1911 strings, and convert strings and numbers with fallback defaults. They also
 * produce hex and MD5 text, read big5 asset files for keyword search and list building, show
 * dialogs and toasts, read cursor and JSON values, and report network and Wi-Fi state. The methods
 * are independent except for shared helpers: the date adders feed the formatters, getSDPath
 * underlies Move and WriteTxt, and GetDataVal serves GetPharse and GetSpinBinding. The only state
 * kept between calls is the pair of static fields that LPGenId reads and updates.
 */
package cc.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.jalmerex.FIGapp.R;

@SuppressWarnings({ "unchecked", "unused" })
public class fmod 
{
	// Counter of the previous LPGenId result; it restarts at 0 whenever the time value changes.
	private static long LastNo; 
	// Time value used by the previous LPGenId call; comparing against it tells whether the counter
	// should continue or restart.
	private static long Last; 
  	// Package and activity names used by checkLineInstalled and postLine to find the app and
  	// address the share intent to it explicitly.
  	public static final String PACKAGE_NAME = "jp.naver.line.android";
	public static final String CLASS_NAME = "jp.naver.line.android.activity.selectchat.SelectChatActivity";
	//公用
	public static void openAppRating(Context context) 
	{
	   // The store URI is matched against every activity that can handle it, and only the
	   // com.android.vending handler is used. The NEW_TASK flag lets the start work when context
	   // is not an Activity.
	   final String appId = context.getPackageName();
	   Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));		     
	   List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(rateIntent, 0);
	
	   for (ResolveInfo resInfo : list) 
	   {
	       if (resInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
	       {
	           ActivityInfo activityInfo = resInfo.activityInfo;
	           ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
	           rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	           rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	           rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	           rateIntent.setComponent(name);
	           context.startActivity(rateIntent);
	           // Returning here keeps the web fallback below from also opening once the store app
	           // has been started.
	           return;
	       }
	   }
	   //if GooglePlay Store not installed , open url in web browser
	   rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
	   context.startActivity(rateIntent);
	}
	
	public static boolean haveInternet(Context context)
	{
		// False when there is no active network, or when it is not both connected and available;
		// ChkNet applies the same test.
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo infoi = connManager.getActiveNetworkInfo();  
        if (infoi == null || !infoi.isConnected() || !infoi.isAvailable())
            return false;  
        return true;
	}  
	//公用
	public static String LPGenId(String IdSplit) 
	{
		// Builds an id of 8 uppercase hex digits for the time value, then IdSplit, then 4 hex
		// digits for a counter. The time value is (epoch ms - 37987000) / 3600 in long division,
		// so Math.floor does not change it. For example, 7200 ms past the offset gives time value
		// 2, and the first call returns "00000002" + IdSplit + "0000".
		long Dd = new Date().getTime();
		long HexSec = (long)Math.floor((Dd - 37987000) / 3600);
    	long HexNo	= 0;
    	// Clocks before the offset produce a bare "0" and reset the counter.
    	if(HexSec < 0)
		{
    		LastNo = 0;
    		return "0";
		}
		if (HexSec == fmod.Last)
		{
			long NextNo = LastNo + 1;
			if (IntToHex(NextNo , 4).toUpperCase() == "FFFF")
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				HexSec = (long)Math.floor((Dd - 37987000) / 3600);
				fmod.Last = HexSec;
			}
			else
			{
				// Repeated calls within the same time value are numbered 0001, 0002 and so on.
				HexNo = NextNo;
			}
		}
		else
		{
			// A new time value leaves HexNo at 0, so numbering restarts.
			fmod.Last = HexSec;
		}
		LastNo = HexNo;
		Log.v("LPGenId", IntToHex(HexSec, 8).toUpperCase() + IdSplit + IntToHex(HexNo, 4).toUpperCase());
		return IntToHex(HexSec, 8).toUpperCase() + IdSplit + IntToHex(HexNo, 4).toUpperCase();
	}
	  
	// Long.toHexString gives lowercase hex without sign padding, and padLeft only lengthens it,
	// never truncating. IntToHex(255, 4) gives "00ff", and negative values come out as 16 digits.
	// Callers uppercase the result.
	public static String IntToHex(long l, int len) 
	{
    	return fmod.padLeft(Long.toHexString(l), len, "0");
	} 
	
	public static void watchYoutubeVideo(Context context, String id){
	    try{
	        // Removing the mobile watch prefix leaves the bare video id for the vnd.youtube
	        // scheme. Input without that exact prefix passes through unchanged.
	        String VideoID = id.replace("http://m.youtube.com/watch?v=", "");
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + VideoID));
	        context.startActivity(intent);
	    }catch (ActivityNotFoundException ex){
	        // When no app handles the vnd.youtube scheme, the original string is opened as a
	        // normal URI instead.
	        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(id));
	        context.startActivity(intent);
	    }
	}
	
	//網頁資料查詢
	public static void openWebPage(Context context, String url)
	{
	     try {
	         Uri webpage = Uri.parse(url);
	         Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
	         context.startActivity(myIntent);
	     } catch (ActivityNotFoundException e) {
	    	 // The retry checks resolveActivity first, so when no handler exists nothing is
	    	 // started and the exception is swallowed.
	    	 Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	         if (myIntent.resolveActivity(context.getPackageManager()) != null){
	             context.startActivity(myIntent);
	         }
	     }
	 }
	//地圖
	public static void GoMap(Context context, String Address) 
	{
		try
		{
			 // Address is appended raw after "maps?", so it must already be a query string, for
			 // example "q=" plus an encoded place.
			 String uri = "http://maps.google.com/maps?" + Address;
			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			 // The explicit class name forces the Maps app. If that app is absent, startActivity
			 // throws, and the message is printed and toasted.
			 intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			 context.startActivity(intent);
		}catch(Exception ex)
		{
			System.out.println(ex.getMessage());
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	//發送至LINE
	public static boolean checkLineInstalled(Context context) 
	{
		boolean lineOK = false;
		PackageManager pm = context.getPackageManager();
		// Scans every installed application for PACKAGE_NAME and stops at the first match.
		List<ApplicationInfo> installedApplications = pm.getInstalledApplications(0);
		Iterator<ApplicationInfo> it = installedApplications.iterator();
		while (it.hasNext()) 
		{
			ApplicationInfo app = it.next();
			if (app.packageName.equals(fmod.PACKAGE_NAME)) 
			{
				lineOK = true;
				break;
			}
		}
		return lineOK;
	}
	
	public static boolean postLine(Context context, String Text) 
	{
		boolean lineOK = fmod.checkLineInstalled(context);
		// When the package is missing, nothing is started and false is returned, so callers can
		// fall back to another path.
		if (lineOK) 
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, Text);
			context.startActivity(shareIntent);
			return true;
		}
		return false;
	}
	//公用
	public static String Rand(int min , int max)
	{
		// 產生亂數
		double n = Math.random() * (max - min) + min; 
		// n lies in [min, max), and Math.ceil turns it into an integer from min to max. The result
		// is zero-padded to the digit count of max. For Rand(1, 100), n = 4.2 gives "005" and n =
		// 99.9 gives "100".
		return String.format("%0" + fmod.CStr(max).length() + "d",(int)Math.ceil(n));
	}
	//公用
	public static double roundNumber(double n, int decimals) 
	{ 
		// Scales by 10^decimals, rounds half up with Math.round, then scales back. For example,
		// 3.14159 with 2 decimals gives 314.159, rounded to 314, then 3.14.
		return Math.round(n * Math.pow(10, decimals)) / Math.pow(10, decimals); 
	} 
	
	public static long DateDiff(String Datepart, Date d1 , Date d2)
	{
		// Returns d1 minus d2 in the unit named by Datepart. Year, quarter and month count
		// calendar boundaries crossed, not elapsed time, so 2023-12-31 against 2024-01-01 gives -1
		// year after one day. Datepart must not be null because equals is called on it, and an
		// unknown name returns the difference in milliseconds.
		if(Datepart.equals("year"))
		{
		    Calendar calender = Calendar.getInstance();
		
			calender.setTime(d1);
			int y1 = calender.get(calender.YEAR);
			
			calender.setTime(d2);
			int y2 = calender.get(calender.YEAR);
		
			return y1 - y2;
		}
		else if(Datepart.equals("quarter"))
		{
		    Calendar calender = Calendar.getInstance();
		
			calender.setTime(d1);
			int q1 = calender.get(calender.YEAR) * 4;
			
			calender.setTime(d2);
			int q2 = calender.get(calender.YEAR) * 4;
			
			calender.setTime(d1);
			// Quarter index = year*4 + month/3, with months counted from 0. May 2024 gives 8096 +
			// 1 = 8097, so against January 2024 (8096) the result is 1.
			int w1 = q1 + calender.get(calender.MONTH) / 3;
		
			
			calender.setTime(d2);
			int w2 = q2 + calender.get(calender.MONTH) / 3;
			
			return w1 - w2;
		}
		else if(Datepart.equals("month"))
		{
		    Calendar calender = Calendar.getInstance();
		
			calender.setTime(d1);
			int q1 = calender.get(calender.YEAR) * 12;
			
			calender.setTime(d2);
			int q2 = calender.get(calender.YEAR) * 12;
			
			calender.setTime(d1);
			// Month index = year*12 + month. March 2024 (24290) minus November 2023 (24286) gives
			// 4.
			int w1 = q1 + calender.get(calender.MONTH);
		
			
			calender.setTime(d2);
			int w2 = q2 + calender.get(calender.MONTH);
			
			return w1 - w2;
		}
		else if(Datepart.equals("week"))
		{
		    Calendar calender = Calendar.getInstance();
		
			// Each date is moved to the first day of its week, so weeks that cross a year end or
			// years of 53 weeks count right.
			calender.setTime(d1);
			calender.set(calender.DAY_OF_WEEK, calender.getFirstDayOfWeek());
			long w1 = calender.getTimeInMillis();
			
			calender.setTime(d2);
			calender.set(calender.DAY_OF_WEEK, calender.getFirstDayOfWeek());
			long w2 = calender.getTimeInMillis();
			
			// Rounding the millisecond gap divided by one week absorbs an hour gained or lost to
			// daylight saving. Starts 14 days apart give 2 even if the gap is off by an hour.
			return Math.round((w1 - w2) / (7 * 24 * 3600 * 1000.0));
		}
		else if(Datepart.equals("day"))
		{
		
			// Integer division of epoch milliseconds puts day boundaries at UTC midnight, not
			// local midnight. The same holds for the hour, minute and second cases below with
			// their own units.
			long q1 = d1.getTime() / 1000 / 60 / 60 / 24;
			long q2 = d2.getTime() / 1000 / 60 / 60 / 24;
			
			return (q1 - q2);
		}
		else if(Datepart.equals("hour"))
		{
		
			long q1 = d1.getTime() / 1000 / 60 / 60;
			long q2 = d2.getTime() / 1000 / 60 / 60;
			
			return (q1 - q2);
		}
		else if(Datepart.equals("minute"))
		{
			long q1 = d1.getTime() / 1000 / 60;
			long q2 = d2.getTime() / 1000 / 60;
		
			return (q1 - q2);
		}
		else if(Datepart.equals("second"))
		{
			long q1 = d1.getTime() / 1000;
			long q2 = d2.getTime() / 1000;
		
			return (q1 - q2);
		}
		else
		{
			
			// Fallback for any other Datepart: the raw millisecond difference.
			return (d1.getTime() - d2.getTime());
		}
	}
	
	public static String HHmm(Date d1 , Date d2)
	{
		// Splits the minute difference into hours and minutes without wrapping at 24, so 135 gives
		// "02:15" and 1500 gives "25:00".
		long TS	= fmod.DateDiff("minute",d1,d2);
		long HH	= TS / 60;
		long MM	= TS % 60;
		
		return String.format("%02d:%02d", HH , MM);
	}
	
	public static Date AddSec(Date d1 , int Time)
	{
		Date AfterD1 = new Date();
		// Returns a new Date and leaves d1 untouched. The 1000L keeps the multiplication in long.
		AfterD1.setTime(d1.getTime() + (Time * 1000L));
		return AfterD1;
	}
	
	public static Date AddDays(Date d1,int SDays)
	{
		Date AfterD1 = new Date();
		// Days are fixed 86400-second spans, so a daylight-saving change shifts the wall-clock
		// hour of the result.
		AfterD1.setTime(d1.getTime() + ((86400L * SDays) * 1000));
		return AfterD1;
	}
	
	public static Date AddHours(Date d1 , int SHours)
	{
		// Changes and returns the caller's own Date rather than a copy. The lenient setter rolls
		// overflow into the next unit, as AddMinutes does too: 50 minutes plus 20 becomes the next
		// hour at :10.
		d1.setHours(d1.getHours() + SHours);
		return d1;
	}
	
	public static Date AddMinutes(Date d1 , int SMinutes)
	{
		d1.setMinutes(d1.getMinutes() + SMinutes);
		return d1;
	}
	
	public static Date AddMonth(Date d1,int SMonth)
	{
		Date AfterD1 = new Date();
		
		AfterD1.setTime(d1.getTime());
		// Works on a copy. Month overflow is normalised leniently, so January 31, 2023 plus one
		// month becomes March 3, 2023.
		AfterD1.setMonth(d1.getMonth() + SMonth);
		
		return AfterD1;
	}
	
	public static Date CDate(String myDate)
	{
		// Default pattern is "yyyy-MM-dd HH:mm".
		return fmod.CDate(myDate, "yyyy-MM-dd HH:mm");
	}
	
	public static Date CDate(String myDate,String dateFormat)
	{
		Date thisDate= new Date();
		// When the pattern has no year, myDate must hold at least three "/"-separated parts. The
		// first part is dropped and the current year is used instead. In 2024, CDate("113/05/20",
		// "MM-dd") becomes "2024-05-20" parsed with "yyyy-MM-dd".
		if(dateFormat.indexOf("y") < 0)
		{
			String[] intStrArr	= myDate.split("/");
			int year			= thisDate.getYear() + 1900;
			
			myDate 			= year + "-" + intStrArr[1] + "-" + intStrArr[2];
			dateFormat 		= "yyyy-" + dateFormat;
		}
		SimpleDateFormat sdf= new SimpleDateFormat(dateFormat);
		try {
			// On a parse failure the current time set above is returned instead of throwing.
			thisDate = sdf.parse(myDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return thisDate;
	}
	
	public static String GetCDate(String dateFormat)
	{
		Date thisDate = new Date();
		return fmod.GetCDate(thisDate, dateFormat);
	}
	
	public static String GetCDate(Date thisDate,String dateFormat)
	{
		SimpleDateFormat sdf= new SimpleDateFormat(dateFormat);
		// getYear returns year - 1900, so subtracting 11 gives year - 1911. It is placed directly
		// before the formatted text: a 2024-05-20 date with "/MM/dd" gives "113/05/20".
		return (thisDate.getYear() - 11) + sdf.format(thisDate);
	}
	
	public static String GetCYM(Date thisDate , int addMonth)
	{
		// Snapping to day 1 first keeps the month shift from overflowing on long months. A
		// 2024-12-15 date with addMonth 1 moves to 2025-01-01 and returns "114" + "01" = "11401".
		Date catDate= new Date(thisDate.getYear() , thisDate.getMonth(), 1);
		catDate		= fmod.AddMonth(catDate , addMonth);
		SimpleDateFormat sdf= new SimpleDateFormat("MM");
		return (catDate.getYear() - 11) + sdf.format(catDate);
	}
	
	public static String C2EDate(String myDate)
	{
		String[] intStrArr	= myDate.split("/");
		// Reverses the 1911 offset: "113/05/20" becomes "2024-05-20". A non-numeric first part
		// makes Integer.valueOf throw, and parts after the third are ignored.
		int year			= Integer.valueOf(intStrArr[0]).intValue() + 1911;
		
		myDate 				= year + "-" + intStrArr[1] + "-" + intStrArr[2];
		return myDate;
	}
	
	public static Date getDate(Date thisDate) 
	{
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
		
		if(thisDate == null)
		{
			thisDate = new Date();
		}
		try {
			// Formatting to yyyy-MM-dd and parsing back drops the time of day, leaving local
			// midnight. A null date means today.
			thisDate = sdf.parse(sdf.format(thisDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return thisDate;
	}
	
	public static String getDateTime(String DateFormat) 
	{
		SimpleDateFormat sdf= new SimpleDateFormat(DateFormat);

		return sdf.format(new Date());
	}
	
	public static String getDateTime(String DateFormat , int addMinute)
	{
		Date thisDate= new Date();
		
		// AddMinutes changes only this freshly created Date. A negative count moves backwards, as
		// SyncDeskTop does with -30.
		thisDate	= fmod.AddMinutes(thisDate , addMinute);
		// 轉換為字串
		return fmod.getDateTime(thisDate ,DateFormat);
	}
	
	public static String getDateTime(Date thisDate , String DateFormat)
	{
		SimpleDateFormat sdf= new SimpleDateFormat(DateFormat);

		return sdf.format(thisDate);
	}
	//公用
	public static ArrayList<HashMap<String, Object>> Search(String Keyword,ArrayList<HashMap<String, Object>> SourceAry ,Context c) 
	{	
		// For each source entry, opens asset "<HtmlNo>.html" read as big5 and keeps at most one
		// match per file. Lines before the first line containing <b> or <pre> are skipped, and
		// after that every line is searched. A missing asset is logged and skipped, and any error
		// while reading ends that file quietly.
		ArrayList<HashMap<String, Object>> Lit_Text = new ArrayList<HashMap<String,Object>>();
		for(int i = 0;i < SourceAry.size();i++)
		{
			try 
		    { 
		      InputStream is = c.getAssets().open(SourceAry.get(i).get("HtmlNo").toString() + ".html");
		      BufferedInputStream bis = new BufferedInputStream(is);
		      try 
		      { 
		    	BufferedReader in = new BufferedReader(
		        new InputStreamReader(bis , "big5"));
		        String tempStr = "";
		        int NowPos = -1;
		        boolean IsBody = false;
		        while (true) 
		        { 
		          String s = in.readLine();
		          if (s == null)break; 
		          if(s.indexOf("<b>") >= 0 || s.indexOf("<pre>") >= 0)IsBody = true;
		          if(IsBody && s.indexOf(Keyword) >= 0)
		          {
		        	  // Tags are stripped before the keyword is located, so the snippet contains
		        	  // no markup.
		        	  String tmp = fmod.eregi_replace("(<b>|</b>|<br>|<font face=\"細明體\">)", "", s);
		        	  HashMap<String, Object> item = new HashMap<String, Object>();
		   	      	  item.put("Htmlid"		,SourceAry.get(i).get("Htmlid"));
		   	      	  item.put("HtmlNo"		,SourceAry.get(i).get("HtmlNo"));
		   	      	  item.put("HtmlName"  	,SourceAry.get(i).get("HtmlName"));
		   	      	  tempStr = "";
		        	  // The snippet is up to 3 characters before the first occurrence, the
		        	  // keyword, and up to 3 after. For "abcdefKEYghijk" with keyword KEY, NowPos
		        	  // is 6, giving "def" + "KEY" + "ghi".
		        	  NowPos = tmp.indexOf(Keyword);
		        	  if(NowPos > 3)
		        		 tempStr = tmp.substring(NowPos - 3 , NowPos);
		        	  else
			        	 tempStr = tmp.substring(0 , NowPos);
		        	  tempStr += Keyword;
		        	  // Takes 3 trailing characters only when more than 3 follow the keyword;
		        	  // otherwise it takes whatever remains.
		        	  if(NowPos < (tmp.length() - Keyword.length() - 3))
		        		  tempStr += tmp.substring(NowPos + Keyword.length() , (NowPos + Keyword.length()) + 3);
		        	  else
		        		  tempStr += tmp.substring(NowPos + Keyword.length());
		        	  item.put("HtmlText" , tempStr);
		        	  item.put("keyWord" 	,Keyword);
		        	  Lit_Text.add(item);
		        	  //每個檔案只取第一筆符合的資料
		        	  break;
		          }
		        } 
		        in.close(); 
		      } 
		      catch (Exception e) { } 
		    } 
		    catch (IOException e) 
		    { 
		      e.printStackTrace(); 
		    } 
		}
		return Lit_Text;
	}
	
	public static ArrayList<HashMap<String, Object>> LawList(String[] DicUse ,Context c) 
	{	
		// Each line of "<name>.dic" is split on the literal "$%" into a name and a number. A line
		// without the separator throws inside the inner try, which abandons the rest of that file.
		ArrayList<HashMap<String, Object>> Lit = new ArrayList<HashMap<String,Object>>();
		String[] tempStrAry;
		for(int i = 0;i < DicUse.length;i++)
		{
			try 
		    { 
		      InputStream is = c.getAssets().open(DicUse[i] + ".dic");
		      BufferedInputStream bis = new BufferedInputStream(is);
		      try 
		      { 
		    	BufferedReader in = new BufferedReader(
		        new InputStreamReader(bis , "big5"));
		        while (true) 
		        { 
		          String s = in.readLine();
		          if (s == null)break; 
		          // Both $ and % are escaped so the regex matches the two characters literally.
		          tempStrAry = s.split("\\$\\%");
		          HashMap<String, Object> item = new HashMap<String, Object>();
	   	      	  item.put("HtmlNo"		, tempStrAry[1]);
	   	      	  item.put("HtmlName"  	, tempStrAry[0]);
	   	      	  // HashMap equality compares contents, so the same name and number pair appearing
	   	      	  // in several dictionaries is listed once, in first-seen order.
	   	      	  if(!Lit.contains(item))
	   	      	  {
	   	      		  Lit.add(item);
	   	      	  }
		        } 
		        in.close(); 
		      } 
		      catch (Exception e) { } 
		    } 
		    catch (IOException e) 
		    { 
		      e.printStackTrace(); 
		    } 
		}
		return Lit;
	}
	
	public static String eregi_replace(String strFrom, String strTo, String strTarget)
	{
	    // (?i) makes both the presence check and the replacement case-insensitive. When nothing
	    // is found the target is returned unchanged.
	    String strPattern = "(?i)" + strFrom;
	    // strFrom is a regex and strTo a replacement string, so "$" and "\" in strTo have
	    // replacement meaning.
	    Pattern p = Pattern.compile(strPattern);
	    Matcher m = p.matcher(strTarget);
	    if (m.find())
	    {
	        return m.replaceAll(strTo);
	    }else
	    {
	        return strTarget;
	    }
	}
	//公用
	public static void SetMsgBox(String msg , Context c)
	{
        // A plain Dialog whose title is the message and whose only content is the button; the
        // button's listener dismisses it.
        Button b = new Button(c);
        final Dialog dialog = new Dialog(c);
		dialog.setTitle(msg);
		b.setText("確定");
		dialog.setContentView(b);
		dialog.show();
		b.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
	}
	//公用
    public static void SetAlertBox(String Msg , Context c)
    {
		final Resources res = c.getResources();

    	AlertDialog.Builder builder = new AlertDialog.Builder(c);
    	// The title is always the app name from resources.
    	builder.setTitle(res.getString(R.string.app_name));
    	builder.setMessage(Msg);
    	// Not cancelable, so back or an outside touch do nothing and only the button closes it.
    	// AlertDialog buttons dismiss the dialog on their own, so the empty listener is enough.
    	builder.setCancelable(false);
    	builder.setPositiveButton("確定", new DialogInterface.OnClickListener() 
    	{
     		@Override
     		public void onClick(DialogInterface dialog, int id) 
     		{
     			//關閉
     		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    public static void SetAlertBox(String title , String Msg , Context c)
    {
		final Resources res = c.getResources();

    	AlertDialog.Builder builder = new AlertDialog.Builder(c);
    	// Same as the two-argument version, with a caller-supplied title.
    	builder.setTitle(title);
    	builder.setMessage(Msg);
    	builder.setCancelable(false);
    	builder.setPositiveButton("確定", new DialogInterface.OnClickListener() 
    	{
     		@Override
     		public void onClick(DialogInterface dialog, int id) 
     		{
     			//關閉
     		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    //公用
    public static void SetAlertMsgBox(String title,String Msg, Context cx)
	{
		// Unlike SetAlertBox this dialog stays cancelable, so back also closes it.
		new AlertDialog.Builder(cx).
        setTitle(title).
        setMessage(Msg).
        setPositiveButton("確定",new DialogInterface.OnClickListener(){
       	 	@Override
       	 	public void onClick(DialogInterface dialog, int which) 
       	 	{
       	 		//關閉
       	 	}
       	 }).show();
	}
    //公用
	public static void SetToastMsg(String Msg,Context cx)
	{
		Toast.makeText(cx,Msg,Toast.LENGTH_LONG).show();
	}
	//公用
	public static void SetToastMsg(int SizeInt , String Msg,Context cx)
	{
		// Delegates to the custom toast with short duration.
		SetToastMsg( SizeInt , Msg,cx, Toast.LENGTH_SHORT);
	}
	//公用
	public static void SetToastMsg(int SizeInt , String Msg, Context mContext , int LongTime)
	{
		//取得 layout Inflater
		LayoutInflater layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//藉由 layout Inflater 載入客製 layout xml，實體化為一個 View 物件 (因 XML 格式不會有錯，故不進行例外處理)
		View toastView = layoutInflater.inflate(R.layout.lltoast, null);
		
		TextView tvTitleToast	= (TextView)toastView.findViewById(R.id.tvTitleToast);
		// The title view of the custom layout is blanked, so only the message shows.
		tvTitleToast.setText("");

		TextView tvTextToast 	= (TextView)toastView.findViewById(R.id.tvTextToast);
		// The int is widened to float, which TextView treats as sp.
		tvTextToast.setTextSize(SizeInt);
		tvTextToast.setText(Msg);
		
		//實體化 Toast 物件
		Toast toast = new Toast(mContext);
		
		//設定 toast 位置與呈現時間長度(LENGTH_LONG是長，LENGTH_SHORT是短)
		toast.setGravity(Gravity.CENTER,0,0);
		// LongTime is expected to be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		toast.setDuration(LongTime);
		//設定toast當中的View物件為我們客製化的layout
		toast.setView(toastView);
		//呼叫 Toast 物件的 show() 方法來顯示
		toast.show();
	}
    //公用
	public static String GetDataVal(Cursor Cs , String ValName)
	{
		return fmod.GetDataVal(Cs , ValName , "");
	}
	//公用
	public static String GetDataVal(Cursor Cs , String ValName, String ValDefault)
	{
		// The cursor must already be on a row. A missing column makes getColumnIndex return -1 and
		// getString throw; this is logged under the column name and the default is returned. A SQL
		// NULL also yields the default, and any other value is trimmed.
		String value	= ValDefault;
		try
		{
			value		= Cs.getString(Cs.getColumnIndex(ValName));
			if(value == null)return ValDefault;
			value		= value.trim();
		}catch(Exception ex)
		{
			Log.v(ValName,ex + "");
		}
		return value;
	}
	//公用
	public static String GetDataVal(JSONObject object , String ValName, String ValDefault)
	{
		String value	= ValDefault;
		try
		{
			// A missing key makes getString throw JSONException, which is logged and turned into
			// the default.
			value		= object.getString(ValName);
			if(value == null)return ValDefault;
			value		= value.trim();
		}catch(Exception ex)
		{
			Log.v(ValName,ex + "");
		}
		return value;
	}
	//公用
	public static JSONObject jsonObjParse(String JObjString ,String JObjString_2)
	{
		// Tries the first string, then the second, and returns null only when neither parses as a
		// JSON object.
		JSONObject retObj 	= null;
		try 
		{
			retObj	= new JSONObject(JObjString);
		} catch (Exception e)
		{
			Log.v(JObjString,e + "");
			try
			{
				retObj= new JSONObject(JObjString_2);
			} catch (Exception e1)
			{
				Log.v(JObjString_2 , e + "");
				retObj= null;
			}
		}
		return retObj;
	}
	
	public static JSONArray jsonArryParse(String JArString , String JArString_2)
	{
		// Array counterpart of jsonObjParse, with the same two-step fallback and a null result.
		JSONArray retObj 	= null;
		try 
		{
			retObj= new JSONArray(JArString);
		} catch (Exception e)
		{
			Log.v(JArString,e+"");
			try
			{
				retObj= new JSONArray(JArString_2);
			} catch (Exception e1)
			{
				Log.v(JArString_2 , e + "");
				retObj= null;
			}
		}
		return retObj;
	}
	//公用
	public static double CDouble(String Val)
	{
		return CDouble(Val,0.00);
	}
	//公用
	public static double CDouble(String Val, double Default)
	{
		try
		{
			// Null, empty or unparseable text falls through to Default; CDouble(Val) uses 0.0.
			return Double.valueOf(Val).doubleValue();
		}catch(Exception ex)
		{
			System.out.println(ex + "");
		}
		return Default;
	}
	//公用
	public static long CLong(String Val)
	{
		return CLong(Val,0);
	}
	//公用
	public static long CLong(String Val, long Default)
	{
		long value	= Default;
		try
		{
			// Decimal text such as "12.5" is not accepted by Long.valueOf and yields Default.
			value	= Long.valueOf(Val).longValue();
		}catch(Exception ex)
		{
			System.out.println(ex + "");
		}
		return value;
	}
	//公用
	public static int Cint(Object Value)
	{
		return fmod.Cint(Value , 0);
	}
	//公用
	public static int Cint(Object Value , int Default)
	{
		int re = Default;
		try 
		{
			// Only String values parse; any other type fails the cast and returns Default.
			// Cint(Integer.valueOf(5)) therefore returns 0.
			re = Integer.parseInt((String) Value);
		} catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		return re;
	}
	//公用
	public static String CStr(int in)
	{
		String out = "";
		try
		{
			out = String.valueOf(in);
		}catch(Exception ex)
		{
			out = String.valueOf(0);
		}
		return out;
	}
	//公用
	public static String CStr(double in)
	{
		String out = "";
		try
		{
			// Removes only a trailing ".0", so 3.0 gives "3", 3.5 stays "3.5", and "1.0E10" is
			// left as is.
			out = String.valueOf(in).replaceAll("\\.0$", "");
		}catch(Exception ex)
		{
			out = String.valueOf(0);
		}
		return out;
	}
	//公用
	public static String GetPharse(SQLiteDatabase dbREAD , String KindCode , String CodeCode)
	{
		String RetCodeName = "";
		String KindCodeStr = "Select CodeName from Phrase where Kind = ? and Code = ?";
		
		// Kind and Code are bound as parameters. Only the first matching row is used, and the
		// result is "" when there is none.
		Cursor Cs = dbREAD.rawQuery(KindCodeStr, new String[]{String.valueOf(KindCode), String.valueOf(CodeCode)});

		if(Cs.getCount() > 0)
		{
			Cs.moveToPosition(0);
			RetCodeName = fmod.GetDataVal(Cs , "CodeName");
		}
		Cs.close();
		return RetCodeName;
	}
	//公用
	public static void GetSpinBinding(Context c , SQLiteDatabase dbREAD ,String StrSQL, String[] ColumnAry ,Spinner Spin1)
	{
		String[] StrAry;
		Cursor Cs;
		
		Log.v("SQLStr","SQLStr = " + StrSQL);
		// StrSQL runs as given. ColumnAry[0] lists display columns separated by "|", and
		// ColumnAry[1] names the value column. Each entry becomes "display;value", so with
		// {"Code|Name", "Id"} a row A1, Tea, 7 becomes "A1|Tea;7".
		Cs = dbREAD.rawQuery(StrSQL,null);
		
		StrAry 			= new String[Cs.getCount()];
		for(int i = 0 ; i < Cs.getCount();i++)
		{
			Cs.moveToPosition(i);
			String[] Items = ColumnAry[0].split("\\|");
			StringBuilder BufStr = new StringBuilder("");
			for(String Item :Items)
			{
				BufStr.append(fmod.GetDataVal(Cs, Item) + "|");
			}
			// Removes the trailing "|" added after the last display column.
			BufStr.delete(BufStr.length() - 1, BufStr.length());
			StrAry[i] = BufStr + ";" + fmod.GetDataVal(Cs, ColumnAry[1]);
			Log.v("StrAry", "StrAry = " + StrAry[i]);
		}
		Cs.close();
		
		DataCursorSpinAdapter DataCS_COSpinAdapter = new DataCursorSpinAdapter(c, R.layout.small_spinner_item, StrAry, android.R.id.text1);
		DataCS_COSpinAdapter.setDropDownViewResource(R.layout.small_spinner_dropdown_item);
		Spin1.setAdapter(DataCS_COSpinAdapter);
	}
	//公用
	public static void MakeaCall(Context c , String PhoneNo)
	{
		try
		{
			// ACTION_CALL dials straight away. If the call cannot start, for example without call
			// permission, the exception message is printed and toasted.
			c.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PhoneNo)));
		}catch(Exception ex)
		{
			System.out.println(ex.getMessage());
			Toast.makeText(c, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	public static boolean isPhoneNumberValid(String phoneNumber)
    {
        //可含括號的區碼，以 - 或空白分隔
        Matcher m1 = Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$").matcher(phoneNumber);
        Matcher m2 = Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$").matcher(phoneNumber);
        Matcher m3 = Pattern.compile("^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$").matcher(phoneNumber);
        return m1.matches() || m2.matches() || m3.matches();
    }
	
	public static void MakeDataShow(Context c , TableLayout Ll , String NameStr , String ShowData)
	{
		final Resources res = c.getResources();
		// Appends one white row holding a label cell and a value cell, both black at size 18, to
		// the end of the table.
		final TableRow V_Show = new TableRow(c);
		
		V_Show.setBackgroundColor(res.getColor(R.color.white));
		
		TableLayout.LayoutParams tableLayoutParams = 
				new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
		
		// Only the bottom margin is set, 1 pixel, leaving a one-pixel gap below each row.
		tableLayoutParams.setMargins(0,0,0,1); 
		V_Show.setLayoutParams(tableLayoutParams);
		
		final TextView TvItem	 	= new TextView(c);
		TvItem.setText(NameStr);
		TvItem.setTextColor(res.getColor(R.color.black));
		TvItem.setTextSize(18);
		V_Show.addView(TvItem);

		final TextView TvDMsg	 	= new TextView(c);
		TvDMsg.setText(ShowData);
		TvDMsg.setTextColor(res.getColor(R.color.black));
		TvDMsg.setTextSize(18);
		V_Show.addView(TvDMsg);

		Ll.addView(V_Show);
	}
	//公用
	public static String StrToHex(String in)
	{
	    byte[] b = null;
	    String result = "";
	    StringBuffer bfStr1 = new StringBuffer("");
		try {
			// Java's "UTF-16" encoder writes a two-byte big-endian byte order mark first, and
			// starting at index 2 skips it. "A" encodes as FE FF 00 41 and returns "0041".
			b = in.getBytes("UTF-16");
		    for (int i=2;i<b.length; i++)
		    {
				String tmpStr = Integer.toHexString(b[i] & 0xFF).toUpperCase();
				if(tmpStr.length() < 2)
					tmpStr = "0" + tmpStr;
				else if(tmpStr.length() > 2)
					tmpStr = "";
				bfStr1.append(tmpStr);
		    }
		    result = bfStr1.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    return result;
	}
	
	public static String BytesToHex(byte[] bytes)
	{
	    String result = "";
	    StringBuffer bfStr1 = new StringBuffer("");
	    for (int i=0;i<bytes.length; i++)
	    {
			// Masking with 0xFF avoids sign extension, and a single digit gets a leading zero.
			// {0x0A, (byte)0xFF} gives "0AFF".
			String tmpStr = Integer.toHexString(bytes[i] & 0xFF);
			if(tmpStr.length() == 1)
				tmpStr = "0" + tmpStr;
			bfStr1.append(tmpStr.toUpperCase());
	    }
	    result = bfStr1.toString();
	    return result;
	}
	
	public static String Bytes2HexString(byte[] b) 
	{
	    String ret = "";
	    for (int i = 0; i < b.length; i++) 
	    {
	      // Produces the same result as BytesToHex, building it by repeated string concatenation.
	      String hex = Integer.toHexString(b[i] & 0xFF);
	      if (hex.length() == 1)
	      {
	        hex = '0' + hex;
	      }
	      ret += hex.toUpperCase();
	    }
	    return ret;
	} 
	
	public static byte uniteBytes(byte src0, byte src1) 
	{
        // src0 and src1 are ASCII hex digits; Byte.decode turns "0x3" into 3. The high digit is
        // shifted 4 bits and XOR joins the two nibbles, which do not overlap. '3' and 'C' give
        // 0x30 ^ 0x0C = 0x3C. A non-hex character throws.
        byte _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        _b0 = (byte)(_b0 << 4);
        byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte)(_b0 ^ _b1);
        return ret;
	}
	
	//十六進位字串轉為 8 個位元組的陣列
	public static byte[] HexString2Bytes(String src)
	{    
	    byte[] ret = new byte[8];  
	    byte[] tmp = src.getBytes();      
	    // Reads exactly the first 16 characters; a shorter string throws
	    // ArrayIndexOutOfBoundsException and extra characters are ignored.
	    for(int i=0; i<8; i++)
	    {
	        ret[i] = uniteBytes(tmp[i*2], tmp[i*2+1]);
	    }  
	    return ret;  
	}
	//公用
	public static String num2word(int num)
	{ 
		String s="零一二三四五六七八九十"; 
		// Indexes a string of eleven numerals, so only 0 to 10 are valid: 3 gives 三, and other
		// values throw.
		char c=s.charAt(num); 
		return String.valueOf(c);
	} 
	//公用
	public static String getDate_1(int iYear , int iMon, int iDay)
	{ 
		// Shifts the year by 1911 and adds one to the month, so months arrive counted from 0 as in
		// Calendar. (2024, 4, 7) gives "113/05/07". A "0" is prefixed only below 100, so 99
		// becomes "099".
		iYear = iYear - 1911;
		
		String sYear	= "";
		if(iYear < 100)
		{
		    sYear = "0" + iYear;
		}else 
		    sYear = String.valueOf(iYear);

	    String sMon = "";
	    iMon = iMon + 1;		    
	    if(iMon < 10)
	    {
	    	sMon = "0" + iMon;
	    }else 
	    	sMon = String.valueOf(iMon);

	    String sDay = ""; 
	    if(iDay < 10)
	    {
	    	sDay = "0" + iDay; 
	    }else 
	    	sDay = String.valueOf(iDay);
	    
	    return sYear + "/" + sMon + "/" + sDay;
	}
	//公用
	public static String getTime(int iHour, int iMin)
	{ 
		String sHour= "";
		// Pads each part to two digits: (9, 5) gives "09:05".
		if(iHour < 10)
		{
			sHour = "0" + iHour;
		}else 
			sHour = String.valueOf(iHour);

		String sMin = ""; 
		if(iMin < 10)
		{
			sMin = "0" + iMin; 
		}else 
			sMin = String.valueOf(iMin);

		return sHour + ":" + sMin;
	}
	//公用
	public static String getSDPath(String createPath)
	{
		try {
		    // Only MEDIA_REMOVED counts as missing. In that case, or on any exception, createPath
		    // comes back unchanged rather than under external storage. Otherwise the directory is
		    // created when absent and the full path is returned.
		    boolean sdCardRemoved = Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED);

		    if (sdCardRemoved) 
		    {
		    	return createPath;
		    }
		    File dirFile = Environment.getExternalStorageDirectory(); 
	        File file = new File(dirFile.getPath() + createPath);
	        if (!file.exists()) 
	        { 
	            file.mkdirs(); 
	        }
	        return dirFile.getPath() + createPath;
		} catch (Exception e) { return createPath; }
	}
    //公用
	public static String md5(String string) 
	{
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. Prefixing "00" and keeping the last two
            // characters pads every byte to two lowercase digits, giving 32 characters; "" is
            // returned only if MD5 is unavailable.
            md.update(string.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) 
            {
                String hex = "00" + Integer.toHexString(0xFF & digest[i]);
                hexString.append(hex.substring(hex.length() - 2));
            }
            return hexString.toString();
 
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
	//公用
	public static String padRight(String in, int length, String delimiter)
	{
		// Appends the whole delimiter each pass, so a multi-character one can overshoot: ("ab", 5,
		// "xy") gives "abxyxy". The delimiter must be non-empty, because the loop ends only when
		// the length grows.
		StringBuffer bufStr = new StringBuffer(in);
		while(bufStr.length() < length)
		{
			bufStr.append(delimiter);
		}
		return bufStr.toString();
	}
	//公用
	public static String padLeft(String in, int length, String delimiter)
	{
		StringBuffer bufStr = new StringBuffer("");
		// Counts the padding together with in, so ("7", 3, "0") gives "007" and a longer in is
		// returned unchanged.
		while(bufStr.length() + in.length() < length)
		{
			bufStr.append(delimiter);
		}
		return bufStr.append(in).toString();
	}
	//POS
	public static String SyncDeskTop(Context c,SQLiteHelper tdDB,String LastD)
	{
		HttpHelper myHttpHelper = new HttpHelper(c,tdDB);
		String[] TName_Ary	= {"desk","trand_item"};
		// Pulls each table's rows modified after LastD through HttpHelper, with LastD placed in
		// the SQL text as a quoted literal.
		String[] TSql_Ary	= {"select * from desk where MODITIME > '" + LastD + "'","select * from trand_item where MODITIME > '" + LastD + "'"};

		for(int i = 0;i < TName_Ary.length;i++)
		{
			myHttpHelper.HttpGetTableToDB("1", TName_Ary[i], TSql_Ary[i], "ModiState");
			// Stops at the first table that reports an error and returns LastD unchanged. A desk
			// update already applied is then fetched again next time.
			if(!myHttpHelper.erMsgRegust.equals(""))
			{
	    		return LastD;
			}
		}
		//成功
    	fmod.SetToastMsg(20,"桌面狀態已更新!",c);
    	// On success returns now minus 30 minutes as yyyyMMddHHmmss. Passing it back as LastD
    	// makes the next sync overlap the last half hour.
    	LastD	= fmod.getDateTime("yyyyMMddHHmmss", -30);
		return LastD;
	}
	//公用
	public static String getUUID()
	{
		// A random UUID with its hyphens removed, which leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
	//公用
	public static String getLocalMacAddress(Context c) 
	{
        WifiManager wifi = (WifiManager)c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // MAC address as reported in the current Wi-Fi connection info.
        return info.getMacAddress();
    }
	//公用
	public static String getMacAddress(Context c)
	{
        WifiManager wifiMan = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        // Same lookup as getLocalMacAddress.
        return wifiInf.getMacAddress();
    }
	//公用
    public static String getIPAddress(Context c) 
    {
        WifiManager wifiMan = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        long ip = wifiInf.getIpAddress();
        if (ip != 0) 
        {
            // The lowest byte of the Wi-Fi address is the first octet, so 0x0100A8C0 prints as
            // 192.168.0.1.
            return String.format("%d.%d.%d.%d", (ip & 0xff),(ip >> 8 & 0xff),(ip >> 16 & 0xff),(ip >> 24 & 0xff));
        } 
        else
        {
            try 
            {
                final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) 
                {
                    final NetworkInterface intf = en.nextElement();
                    final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) 
                    {
                        final InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) 
                            return inetAddress.getHostAddress().toString();
                    }
                }
            } 
            catch (final Exception ex) 
            {
            }
        }
		return "0.0.0.0";
    }
    //公用
    public static String getLocalIpAddress() 
    {    
        try {    
            // Same interface scan as the fallback in getIPAddress, but returns null when nothing
            // is found.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) 
            {    
                NetworkInterface intf = en.nextElement();    
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {    
                    InetAddress inetAddress = enumIpAddr.nextElement();    
                    if (!inetAddress.isLoopbackAddress()) 
                    	return inetAddress.getHostAddress().toString(); 
                }    
            }    
        } catch (SocketException ex) 
        {
        } 
        return null;    
    }
    //公用
	public static boolean ChkNet(Context c)
    {
        // Same test as haveInternet.
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo infoi = cm.getActiveNetworkInfo();  
        if (infoi == null || !infoi.isConnected() || !infoi.isAvailable())
        {
        	return false;
        }

        return true;
    }
    //公用
    public static boolean ControlWifi(Context mContext , String controlName , boolean SendDL)
    {
		WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    	// For "Connect": returns true at once if a network is up, and false if Wi-Fi is already on
    	// or starting without a network. Otherwise it turns Wi-Fi on, waits for ENABLED, then
    	// probes Variable.DLUrl through HttpHelper. Any other controlName disconnects and turns
    	// Wi-Fi off, returning true when it was already off.
    	if(controlName.equals("Connect"))
    	{
    		if(ChkNet(mContext))
    			return true;
    		
    		if(mWifiManager.isWifiEnabled() || mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
    		{
    			return false;
    		}
    	    if (!mWifiManager.setWifiEnabled(true))
    	    {
    			return false;
    	    }
    		// Both loops spin on the calling thread while the state is ENABLING, with no timeout.
    		// Any state other than ENABLED after that returns false.
    		while(mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
    		{
    			//NetWorking中
    		}
    		while(true)
    		{
	    		int wifiState = mWifiManager.getWifiState();
	    		if(wifiState == WifiManager.WIFI_STATE_ENABLED)break;
	    		if(wifiState != WifiManager.WIFI_STATE_ENABLING)return false;
    		}
    		HttpHelper newHttp = new HttpHelper(mContext,null);
    		boolean chkNet = newHttp.EzHttpGet(Variable.DLUrl, "big5");
    		
    		if(SendDL && !chkNet)
    		{
        		// With SendDL set, the probe repeats back to back, with no delay or limit, until
        		// it succeeds.
        		while(true)
        		{
            		chkNet = newHttp.EzHttpGet(Variable.DLUrl, "big5");
            		if(chkNet)break;
        		}
    		}
    		return chkNet;
    	}
    	if(!mWifiManager.isWifiEnabled())
    	{
			return true;
    	}
	    // Returns the disconnect result; the result of turning Wi-Fi off is not checked.
	    boolean isOk = mWifiManager.disconnect();
	    mWifiManager.setWifiEnabled(false);
		return isOk;
    }
    //公用
    public static void playsound(Context c , String SoundFilePath)
    {
    	MediaPlayer mp = new MediaPlayer(); 
        try
        { 
            mp.setDataSource(SoundFilePath);
            // prepare runs synchronously, so the calling thread waits until the source is loaded.
            // Any setup error releases the player and returns silently.
            mp.prepare();
        }catch(IllegalArgumentException e){
            mp.release(); return;
        }catch(IllegalStateException e){
            mp.release(); return;
        }catch(IOException e){ mp.release(); return; }
        // The player is released once the sound has played.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) { player.release(); }
        });
        mp.start();
    }
    //公用
	public static List<File> fill(File f , FileFilter fileFilter)
	{
		List<File> list = new ArrayList<File>();
		// listFiles returns null when f is not a readable directory, so f must be an existing
		// directory.
		File[] Files = f.listFiles(fileFilter);
		for(File tmp : Files)
		{
			list.add(tmp);
		}
		return list;
	}
	//公用
	public static boolean Move(File fromFile , String Path)
	{
		String Dir = fmod.getSDPath(Path);
		File dir = new File(Dir + "/");
    	// The target directory comes from getSDPath, which creates it if needed, and the file name
    	// is kept. renameTo returns false rather than throwing, and it cannot move across
    	// filesystems.
    	return fromFile.renameTo(new File(dir, fromFile.getName()));
	}
	//公用
	public static boolean WriteTxt(String filePath,String text)
	{
		try
		{
        	String sdPath = fmod.getSDPath("/pkInput");
			// filePath is relative to the pkInput directory on external storage.
			File myFile = new File(sdPath +"/"+ filePath);
			if (!myFile.exists())
			{
			   myFile.createNewFile();
			}
            // Opens in append mode with the default charset, so each call adds to the end of the
            // file.
            FileWriter writer = new FileWriter(myFile,true);
            writer.write(text);
            writer.close();
			return true;
        }
        catch(IOException e)
        {
			Log.v("WriteTxt",e.getMessage());
            e.printStackTrace();
        } 
		return false;
	}
	//公用
	public static int GetCharLength(String str)
	{ 
		int bytesLen = 0;
		for(int i=0;i<str.length();i++)
		{
			// Counts characters above 0xFF as width 2 and others as 1, so "abc中" gives 5. A
			// surrogate pair counts as 4.
			if(str.charAt(i) > 0xff)
			{
				bytesLen = bytesLen + 2;
			}else
			{
				bytesLen++;
			}
		}
		return bytesLen;
	}
	
	public static Bitmap readBitMap(Context context, int ResID)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and no alpha. The purgeable and shareable flags let the
		// decoder release pixel memory where supported.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
	  	//獲取資源圖片
	  	InputStream is = context.getResources().openRawResource(ResID);
	  	Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
	  	// The stream is closed after decoding. The result is null when the resource does not
	  	// decode as an image.
	  	try { is.close(); } catch (IOException e) { }
	  	return bitmap;
	}
}
