/*
 * Holds process-wide settings as public static fields: server endpoints, device and user
 * identifiers, feature flags, printer and Modbus addresses, timing and print-layout numbers, and
 * two color matrices. Every field except the two float arrays is non-final. Any class can
 * therefore reassign a value at runtime, and every later reader sees the new value.
 */
package cc.tool;

import org.json.JSONArray;
import org.json.JSONObject;

public class Variable {
	public static String jhcloudurl = "https://api.example/Public/";
	public static String push_URL = "http://push.example/PushReg.aspx";
	public static String pushmsg_URL = "http://push.example/PushMsg.ashx";
	public static String DatIp = "203.0.113.106";


	/**
	 * The string ends in an empty action query parameter, so a value appended to it completes the
	 * request URL.
	 */
	public static String DLUrl = "https://api.example/Vip/VIP_API.ashx?action=";
	

	public static String POSDLUrl ="http://push.example/DLdata.ashx";
	public static String POSUPUrl="http://push.example/UPdata.ashx";
	public static String UpdateUrl="http://app.vendor.example/DotCardfile/";
	
	
	
	
	
	public static String GroupNo = "figapp";
	public static String FromMobileNo = "";
	public static String MobileNo = "";
	
	public static String WebfunVer="";
	public static String RegId ="";//推播綁定
	public static String Zone="";
	public static String ZoneName="";
	public static String PDAID ="";
	public static String EMPName = "";
	public static String EMP_ID_NO =""; 	
	public static String STOREID = "";	
	public static String funVer = "20200421001";
	public static String apkfunVer = "V0.20200421.1";
    public static int DBVer = 6;

	public static boolean debugMode = false;
	public static boolean demoMode = false;
	public static String DBname = "FIGapp.db3";
	public static boolean isEctInv = false;

	public static boolean Offline = false;
	public static int invPolling = 0;
	
	public static String app_name = "FIGapp";
	public	static boolean  bToSD = true;
	/**
	 * JaCust and JoCust have no initializer, so they stay null until some code assigns them;
	 * readers must handle null.
	 */
	public static JSONArray JaCust;
	public static JSONObject JoCust;
	public static int  PollingSec = 1;
	/**
	 * Written as a product and evaluates to 180.
	 */
	public static int  ReConSec = 3*60;
	
	public static String EINVUrl="http://einv-test.example";

	public static String PrnIP="192.168.1.40" ; 
	public static int PrnPort=9100; 	
	
	public static String ModBusIP = "192.168.1.200";
	public static int ModBusDioffset = 1;//DI=Input
	public static int ModBusDooffset = 16;//DO=Coil
	
	public static int ModBusDi = 0;
	public static int ModBusDo = 0;
	
	public static  String EXTRA_DEVICE_ADDRESS="";
	public static boolean SaveLog =false;
	
	public static Boolean blHoliday = false;
	public static Boolean blMoto = false;
	public static String Prntxt ="";
	public static int  ToastSize = 35;	

	
	public static boolean newcma=true;
	public static boolean sndcma=false;	
	public static boolean stn_car=false;
	public static int autoTicketMax = 6;
	public static Boolean bSendOnTime = false;
	
	public static int newcmaTakeTimes = 1;
	public static int sndcmaTakeTimes =1;
	

	
	public static int B_END_Day = 15;
	public static String Calculate_Time = "Helf";
	
	public static int NextPtimeGap = 30;
	
	public static int printHdpos = 205;
	public static int printListdpos = 450;
	public static int printListlinegap = 45;
	
	public static int WorkTimeEndOffset = -10;
	public static String photoSvr = "";
	public static String flashtype ="nf";
	
	public static String EnterpriseID="YOUR_ENTERPRISE_ID";
	public static String AuthNO="1234567890";
	
	public static String ShopID="";
	public static String ShopName="";
	public static String MachineID="001";
	public static String HWInfo="";
	public static String WorkDate="";	
	/**
	 * A JSON object literal with ShopID, MachineID and WorkDate keys, where WorkDate holds a
	 * question mark rather than a value.
	 */
	public static String sfo="{\"ShopID\":\"001\",\"MachineID\":\"001\",\"WorkDate\":\"?\"}";
	
	
	// 4x5 color matrices for button states
	public static final float[] BT_SELECTED = new float[] {
		2,0,0,0,2,
		0,2,0,0,2,
		0,0,2,0,2,
		0,0,0,1,0
	};
	/**
	 * Identity matrix in the same 4x5 layout: each channel maps to itself with a zero offset, so
	 * an unselected button keeps its own colors.
	 */
	public static final float[] BT_NOT_SELECTED = new float[] {
		1,0,0,0,0,
		0,1,0,0,0,
		0,0,1,0,0,
		0,0,0,1,0
	};		

	
}
