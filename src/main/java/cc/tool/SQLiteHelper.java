/*
 * Opens and versions a SQLite database either in the app's database directory or under a "db"
 * folder on external storage, and treats settings tables as a name/value store. The get*Database
 * methods cache one open connection in mDatabase and run onCreate or onUpgrade on a version
 * change. When a writable open throws, they fall back to read-only, while mIsInitializing blocks
 * re-entry during an open. Schema SQL carries a "xxxx" placeholder replaced by sCode, so table
 * names are built per code. Row counts and settings reads and writes fetch the cached connection,
 * and static helpers format the current time and compare dotted version strings.
 */
package cc.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = "SQLiteHelper";
    public static String sBuildVer ="2011/02/16 V1.2";
    private final Context mContext;
    private final String mName;
    /**
     * Replaces every "xxxx" in the schema SQL; for example "A1" turns cst_xxxx into cst_A1 and
     * pk_cst_xxxx into pk_cst_A1.
     */
    private final String sCode;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;
    /**
     * The single cached connection, returned while it stays open; it is replaced or cleared by the
     * methods below.
     */
    private SQLiteDatabase mDatabase = null;
    /**
     * True while a connection is being opened and migrated, so a get*Database or close call made
     * from onCreate, onUpgrade or onOpen throws instead of recursing.
     */
    private boolean mIsInitializing = false;
    
    // Table Create
    private static String[] TblCreate=new String[]
    {
     "CREATE TABLE SysSetting(para_name primary key,para_val,mod_time,mod_sts)"

     ,"CREATE TABLE cst_xxxx(id_card,name,car_no,d_blc,p_blc,d_bons,type,s_time,e_time,type_mnth,mod_time,mod_sts,deduct,deducttmp,RateKind,phone,restrict_in_out" +
      ",CONSTRAINT pk_cst_xxxx PRIMARY KEY (id_card))"

     ,"CREATE TABLE pro_epl_xxxx(id_card,name,tel,mod_time,mod_sts,id_epl" +
      ",CONSTRAINT pk_pro_epl_xxxx PRIMARY KEY (id_epl))"

     ,"CREATE TABLE set_xxxx(para_name,para_val,mod_time,mod_sts" +
      ",CONSTRAINT pk_set_xxxx PRIMARY KEY (para_name))"

     ,"CREATE TABLE txn_xxxx(id_card,id_epl,time,d_now,p_now,d_blc,p_blc,type_txn,mod_time,mod_sts,dbns_now,p1_now,dbns_blc,p1_blc,no_vat,no_invc,inv_type,inv_up" +
      ",CONSTRAINT pk_txn_xxxx PRIMARY KEY (id_card,id_epl,time))"

     ,"CREATE TABLE log_epl_xxxx(id_epl,time_in,time_out,hrs,sts,mod_time,mod_sts" +
      ",CONSTRAINT pk_log_epl_xxxx PRIMARY KEY (id_epl,time_in))"
             
     ,"CREATE TABLE cc_monthly_kind_xxxx(comment,kind,Week,SundayStartTime,SundayEndTime," +
             "SundayStartTime2,SundayEndTime2,SundayStartTime3,SundayEndTime3,MondayStartTime,MondayEndTime,MondayStartTime2,MondayEndTime2," +
             "MondayStartTime3,MondayEndTime3,TuesdayStartTime,TuesdayEndTime,TuesdayStartTime2,TuesdayEndTime2,TuesdayStartTime3,TuesdayEndTime3,WednesdayStartTime,WednesdayEndTime" +
             ",WednesdayStartTime2,WednesdayEndTime2,WednesdayStartTime3,WednesdayEndTime3,ThursdayStartTime,ThursdayEndTime,ThursdayStartTime2,ThursdayEndTime2,ThursdayStartTime3,ThursdayEndTime3" +
             ",FridayStartTime,FridayEndTime,FridayStartTime2,FridayEndTime2,FridayStartTime3,FridayEndTime3,SaturdayStartTime,SaturdayEndTime,SaturdayStartTime2,SaturdayEndTime2,SaturdayStartTime3,SaturdayEndTime3" +
             ",allday,state,CONSTRAINT pk_cc_monthly_kind PRIMARY KEY (kind))"

     ,"CREATE TABLE cc_monthly_rate_xxxx(kind,LimitDay,MonthDays,Cost,AddMonth,AddDay,AddKind,bufferdays," +
     		 "ParkingPoint,state,comment,staff,building_id,"+
     		 "CONSTRAINT pk_cc_monthly_rate PRIMARY KEY (kind))"
     
     ,"CREATE TABLE d2r_xxxx(type,d,dbns,p,p1,mod_time,mod_sts"+
      ",CONSTRAINT pk_d2r_xxxx PRIMARY KEY (type,d,dbns,p,p1))"

     ,"CREATE TABLE d2p_xxxx(type,d,dbns,p,p1,mod_time,mod_sts"+
      ",CONSTRAINT pk_d2p_xxxx PRIMARY KEY (type,d,dbns,p,p1))"

     ,"CREATE TABLE cc_rate_xxxx(ratekind,money,Interval,FreeMin,BonusMin,DailyMaxFee,FirstMin,ParkingPointsRate,PotToPft,holiday_rate,holiday_week,holiday_max,"+
      "CONSTRAINT pk_cc_rate_xxxx PRIMARY KEY (ratekind))"
     
     ,"CREATE TABLE set_main(para_name,para_val,mod_time,mod_sts" +
     		 ",CONSTRAINT pk_set_main PRIMARY KEY (para_name))"
     
     ,"CREATE TABLE cc_invoice_xxxx(no_invc_start,no_invc_end,no_invc_now,upload,state,posid,mod_time,taxmonth,mod_sts," +
      "CONSTRAINT pk_cc_invoice_xxxx PRIMARY KEY (no_invc_start,no_invc_end))"

     ,"CREATE TABLE p2dbns_xxxx(type,p,dbns,p1,mod_time,mod_sts"+
      ",CONSTRAINT pk_d2p_xxxx PRIMARY KEY (type,p,dbns,p1))"
      
     ,"CREATE TABLE invoice_txn_xxxx(A1,A2,A3,A4,A5,A6,A7,A8,A9,A10,A11,A12,A13,A14,A15,A16,A17,A18,A19,A20,A21,A22,A23,A24,A25,A26,A27,A28,A29,A30,"+
       "B1,B2,B3,B4,B5,B6,B7,B8,B9,B10,B11,B12,C1,C2,C3,C4,C5,C6,C7,C8,C9,C10,C11,D1,D2,D3,D4"+
       ",CONSTRAINT pk_invoice_txn_xxxx PRIMARY KEY (A1,A2))"

     ,"CREATE TABLE desk(id,MODITIME,ModiState,CONSTRAINT pk_desk PRIMARY KEY (id))"

     ,"CREATE TABLE trand_item(id,MODITIME,ModiState,CONSTRAINT pk_trand_item PRIMARY KEY (id))"

     ,"CREATE TABLE Phrase(Kind,Code,CodeName,CONSTRAINT pk_Phrase PRIMARY KEY (Kind,Code))"
    };
    // Table Check Upgrade
    private static String[] TblName=new String[]
    {"DROP TABLE IF EXISTS SysSetting|"      + TblCreate[0]
    ,"DROP TABLE IF EXISTS cst_xxxx|"       + TblCreate[1]
    ,"DROP TABLE IF EXISTS pro_epl_xxxx|"   + TblCreate[2]
    ,"DROP TABLE IF EXISTS set_xxxx|"       + TblCreate[3]
    ,"DROP TABLE IF EXISTS txn_xxxx|"       + TblCreate[4]
    ,"DROP TABLE IF EXISTS log_epl_xxxx|"   + TblCreate[5]
    ,"DROP TABLE IF EXISTS cc_monthly_kind_xxxx|"   + TblCreate[6]
    ,"DROP TABLE IF EXISTS cc_monthly_rate_xxxx|"   + TblCreate[7]
    ,"DROP TABLE IF EXISTS d2r_xxxx|"   + TblCreate[8]
    ,"DROP TABLE IF EXISTS d2p_xxxx|"   + TblCreate[9]
    ,"DROP TABLE IF EXISTS cc_rate_xxxx|"   + TblCreate[10]
    ,"DROP TABLE IF EXISTS set_main|"   + TblCreate[11]
    ,"DROP TABLE IF EXISTS cc_invoice_xxxx|"+ TblCreate[12] 
    ,"DROP TABLE IF EXISTS p2dbns_xxxx|"    + TblCreate[13]
    ,"DROP TABLE IF EXISTS invoice_txn_xxxx|"  + TblCreate[14]
    ,"DROP TABLE IF EXISTS desk|"  + TblCreate[15]
    ,"DROP TABLE IF EXISTS trand_item|"  + TblCreate[16]
    ,"DROP TABLE IF EXISTS Phrase|"  + TblCreate[17]
    };
 
 
    /**
     * Location used by the no-argument overloads: true selects external storage when it is
     * mounted.
     */
    private boolean bToSD;
    public SQLiteHelper( Context context, String name, String sCode,SQLiteDatabase.CursorFactory factory, int newVersion,boolean bToSD ) {
       super( context, name, factory, newVersion );
       mContext=context;
       mName=name;
       this.sCode=sCode;
       mFactory=factory;
       mNewVersion=newVersion;
       this.bToSD=bToSD;
    }
    @Override
    public synchronized SQLiteDatabase getWritableDatabase(){
      return getWritableDatabase(bToSD);
    }
    /**
     * Returns the cached connection only if it is open and writable. A cached read-only connection
     * leads to a new open, and the old handle is closed only after the new one succeeds.
     */
    public synchronized SQLiteDatabase getWritableDatabase( boolean bUseSD ) {
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;  // The database is already open for business
        }
        if ( mIsInitializing )
            throw new IllegalStateException("getWritableDatabase called recursively");
        boolean success = false;
        SQLiteDatabase db = null;
        try{
            mIsInitializing = true;
            // A null name opens a temporary in-memory database that is never stored; otherwise
            // bUseSD chooses between the computed path and the platform's private database
            // directory.
            if (mName == null)       db = SQLiteDatabase.create(null);
            else 
            if(bUseSD) db = SQLiteDatabase.openOrCreateDatabase( getDatabasePath(mName,bUseSD).getPath(), mFactory );
            else       db = mContext.openOrCreateDatabase(mName, Context.MODE_PRIVATE, mFactory);
            // Version 0 means a new file, so onCreate runs; any other mismatch, higher or lower,
            // goes to onUpgrade. Both run in one transaction together with setVersion, so an
            // exception rolls back the schema and leaves the old version for the next open.
            int version = db.getVersion();
            if (version != mNewVersion){
                db.beginTransaction();
                try {
                    if (version == 0) onCreate(db);
                    else              onUpgrade(db, version, mNewVersion);
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {db.endTransaction();}
            }
            // onOpen runs on every fresh open, after any migration.
            onOpen(db);
            success = true;
            return db;
        } 
        finally{
            mIsInitializing = false;
            // Only a fully opened and migrated db becomes mDatabase; on failure the new handle is
            // closed and the previous one stays.
            if (success) {
                if (mDatabase != null) {
                    try { mDatabase.close(); } catch (Exception e) { }
                }
                mDatabase = db;
            } else {
                if (db != null) db.close();
            }
        }
    }
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return getReadableDatabase(bToSD);
    }    
    /**
     * A writable open is tried first, and only an SQLiteException on a named database leads to a
     * read-only retry. A read-only handle cannot be migrated, so a version mismatch there throws.
     */
    public synchronized SQLiteDatabase getReadableDatabase(boolean bUseSD) {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;  // The database is already open for business
        }
        if (mIsInitializing)
            throw new IllegalStateException("getReadableDatabase called recursively");
        try {
            return getWritableDatabase(bUseSD);
        } catch (SQLiteException e) {
            if (mName == null) throw e;  // Can't open a temp database read-only!
            Log.e(TAG, "Couldn't open " + mName + " for writing (will try read-only):", e);
        }
        SQLiteDatabase db = null;
        try {
            mIsInitializing = true;
            String path = getDatabasePath(mName,bUseSD).getPath();
            db = SQLiteDatabase.openDatabase(path, mFactory, SQLiteDatabase.OPEN_READONLY);
            if (db.getVersion() != mNewVersion) {
                throw new SQLiteException("Can't upgrade read-only database from version " +
                        db.getVersion() + " to " + mNewVersion + ": " + path);
            }
            onOpen(db);
            Log.w(TAG, "Opened " + mName + " in read-only mode");
            mDatabase = db;
            return mDatabase;
        } finally {
            mIsInitializing = false;
            // The read-only handle is closed whenever it did not become mDatabase, such as after
            // the version exception or a failing onOpen.
            if (db != null && db != mDatabase) db.close();
        }
    }
    @Override
    public synchronized void close() {
        // Closing during an open is rejected; after a close, the next get*Database call opens a
        // new connection.
        if (mIsInitializing) throw new IllegalStateException("Closed during initialization");
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
            mDatabase = null;
        }
    }
    /**
     * <pre>
     * 取得目前database path
     * NOTE: 如果有使用SD card的資料庫,在Manifest.xml中要再加一個權限("android.permission.WRITE_EXTERNAL_STORAGE"),
     *       否則會出現權限不足的問題。
     * </pre>
     * 
     * @param name
     * 
     * @return File of Database path.
     */
    public File getDatabasePath(String name){return getDatabasePath(name,bToSD);}
    /**
     * When external storage is mounted, the file is "<external>/db/" + name. Otherwise, and when
     * external storage is not used, the directory comes from removing every occurrence of name
     * from the platform database path.
     */
    public File getDatabasePath(String name,boolean bUseSD) {
        String path="";
        if (bUseSD){
            boolean sdCardExist=Environment.getExternalStorageState().equals(
                                         android.os.Environment.MEDIA_MOUNTED);
            if(sdCardExist){
                path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/db/";
            } else {
                path=mContext.getDatabasePath(name).getPath().replace(name, "");
            }
        } else {
            path=mContext.getDatabasePath(name).getPath().replace(name, "");
        }
        // Creates the directory when it is absent so the database file can be made inside it.
        File f=new File(path);
        if(!f.exists()){ //db目錄不存在
            f.mkdirs();
        }
        //1.設備上的路徑
        String dstFullDB=path+name;
        f=new File(dstFullDB);
        return f;
    }
    
    
	@Override
	public void onCreate(SQLiteDatabase db) {
        // Only the database named Variable.DBname gets tables; any other name opens with an empty
        // schema but still has its version set.
        if (mName.equals(Variable.DBname)){
            for(int idx=0;idx<TblCreate.length;idx++){
                  db.execSQL(TblCreate[idx].replace("xxxx", sCode));
            }
        }        
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int olddb, int newdb) {
        // The old and new version numbers are not used: every table is dropped and recreated
        // empty, so stored rows, settings included, are lost on any version change. Each TblName
        // entry is "DROP ...|CREATE ...", split on "|" into two statements run in that order, with
        // sCode substituted.
        if (mName.equals(Variable.DBname)){
	        for(int idx=0;idx<TblName.length;idx++){
	            String[] sTbSQL=TblName[idx].split("\\|");
	            for(String tbSQL:sTbSQL){
	             if(!tbSQL.equals("")) db.execSQL(tbSQL.replace("xxxx", sCode));
	            }
	        }
        }
	}

	public int GetChangCount(SQLiteDatabase db){
		int rCount=0;
		// changes() reports the rows affected by the most recent INSERT, UPDATE or DELETE on this
		// connection, so it must run on the same db right after the write.
		Cursor cs=db.rawQuery("select changes()",null);
		if (cs.getCount()>0) {
			cs.moveToPosition(0);
			rCount = cs.getInt(0);
		}
		cs.close();
		return rCount;
	}
	public long getRowCount(String tableName){
		SQLiteDatabase connObject = getReadableDatabase();
		// count(*) yields exactly one row, so moveToLast lands on it; the table name is
		// concatenated into the SQL, not bound.
		Cursor csRowCount=connObject.rawQuery("select count(*) from "+tableName,null);
		csRowCount.moveToLast();
		long totalCount = csRowCount.getLong(0);
		csRowCount.close();
		return totalCount;		
	}

	public long getRowCount1(String sSQL){
		SQLiteDatabase connObject = getReadableDatabase();
		Cursor csRowCount=connObject.rawQuery(sSQL,null);
		// Counts rows by running the whole query and taking the cursor's row count, so the cost
		// grows with the result size.
		long totalCount = csRowCount.getCount();
		csRowCount.close();
		return totalCount;	
	}
	
	/******系統設定參數讀取***/
	/**參數一: 參數名稱*/ 
	public String GetSysSetting(String ParaName) {
		return GetSysSetting("SysSetting",ParaName,"");
	}
	/*** 參數1:系統設定TabName,參數2:參數名稱*/
	public String GetSysSetting(String TabName,String ParaName) {
		return GetSysSetting(TabName,ParaName,"");	
	}
	/*** 參數1:系統設定TabName,參數2:參數名稱,參數3:預設值*/
	public String GetSysSetting(String TabName,String ParaName,String DefVal){
		// DefVal is returned when no row has this name; if several rows match, the first returned
		// row wins.
		String tempVal=DefVal;
		SQLiteDatabase db=getWritableDatabase();
		Cursor cursor=db.rawQuery("select para_val from "+TabName+" where para_name=?",new String[] {String.valueOf(ParaName)});
		if (cursor.getCount()>0) {
			cursor.moveToPosition(0);
			tempVal=cursor.getString(0);
		}
		cursor.close();
		return tempVal;
	}
	/***  參數:參數名稱,參數值,是否刪除*/
	public void SetSysSetting(String sParaName,String sParaVal,boolean bDelete){
		SetSysSetting("SysSetting",sParaName,sParaVal,bDelete);
	}
	/*** 參數:參數名稱,參數值*/
	public void SetSysSetting(String sParaName,String sParaVal){
		SetSysSetting("SysSetting",sParaName,sParaVal,false);
	}
	/**** 參數一:系統設定TabName,參數:參數名稱,參數值,是否刪除*/
	public void SetSysSetting(String sTabName,String sParaName,String sParaVal,boolean bDelete)
	{
		SQLiteDatabase db=getWritableDatabase();
		// The table name is concatenated while para_name is bound as an argument.
		Cursor cursor=db.rawQuery("select para_val from "+sTabName+" where para_name=?",new String[] {String.valueOf(sParaName)});
		// An update leaves mod_sts unchanged. A delete of a missing name only closes the cursor.
		if (cursor.getCount()>0) {  		//edit
			cursor.close();
			// The update or delete affects every row whose para_name matches.
			String strFilter="para_name = ?",
			       strArgs  =sParaName;
			if (!bDelete) {
    		    ContentValues cv=new ContentValues();
    		    cv.put("para_val" ,sParaVal);
	    	    // mod_time holds the device's local time as text.
	    	    cv.put("mod_time" ,getDateTime("yyyy/MM/dd HH:mm:ss"));
				db.update(sTabName, cv,strFilter, new String[] {strArgs});
			}
			else {
	    	    db.delete(sTabName, strFilter, new String[] {strArgs});
			}
		}
		else if (!bDelete) { // insert
		  		 cursor.close();
	    		 ContentValues cv=new ContentValues();
	             cv.put("para_name",sParaName);
	             cv.put("para_val" ,sParaVal);
	             cv.put("mod_time" ,getDateTime("yyyy/MM/dd HH:mm:ss"));
	             // New rows are marked "A" in mod_sts.
	             cv.put("mod_sts"  ,"A" );
	             db.insert(sTabName,null,cv);
	    	    }
		else cursor.close();
	}
	/*** 參數1:系統設定TabName,參數2:參數名稱,參數3:參數值*/
	public void SetSysSetting(String sTabName,String ParaName,String ParaVal) {
	  	SetSysSetting(sTabName, ParaName, ParaVal,false);		
	}
    public static String getDateTime(String sFmt){
        // Uses the default locale and time zone; a new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(sFmt);
        return sdf.format(new Date());
    }
 
    public static String getDateTime(Date TmpDate,String sFmt){
        SimpleDateFormat sdf = new SimpleDateFormat(sFmt);
        return sdf.format(TmpDate);
    }
    
    /** 比較 目前(szCur) 與 新(szNew)版本號,大於則回傳TRUE;等於或小於則回傳FALSE */
    public static Boolean ifNewVer(String szCur,String szNew){
    	// Parts are compared as integers from left to right, and the first differing part decides,
    	// so "1.2.10" against "1.2.9" gives true because 10 > 9. Equal strings, different part
    	// counts such as "1.2" against "1.2.0", and any non-numeric part all give false.
    	String[] arCur=szCur.split("\\.");
    	String[] arNew=szNew.split("\\.");
    	if (arCur.length==arNew.length){
    		try {
    			for(int iV=0;iV<arCur.length;iV++){
    				int iCur=Integer.parseInt(arCur[iV]);
    				int iNew=Integer.parseInt(arNew[iV]);
    				if (iCur!=iNew) return iCur>iNew;
    			}
    		} catch (NumberFormatException e) {
    			// 版本號不是數字時視為非新版
    		}
    	}
    	return false;
    }


}
