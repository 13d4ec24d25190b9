/*
 * Moves data between the app's SQLite database and remote servers over HTTP, FTP and raw sockets.
 * Each request method writes its response body, or a saved file path, to sringRegust and its error
 * text to erMsgRegust, then returns a success flag, so callers read those fields right after the
 * call and the next call overwrites them. Uploads serialize query rows with DataLoadOutDBs and
 * post them chunk by chunk through HttpWebResponsePost. Downloads go through HttpGetTableToDB,
 * which fetches CSV text or a server file and passes it to updateTodb, which overwrites or merges
 * a table through a _Tmp copy.
 */
package cc.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class HttpHelper
{ 
	/**
	 * Context handed to getClient and passed along with the error text when a table update fails.
	 */
	Context mActcontext;
  	/**
  	 * Database that updateTodb and the CSV loaders write into and whose sqlite_master schema the
  	 * key helpers read; the DataLoadOut methods take their own helper instead.
  	 */
  	private SQLiteHelper mDBHelper ;  
    /**
     * Last response body, or a local file path when a response was saved to disk; each request
     * method replaces it, and WebHttpPost also reads it first as the name of the file to save a
     * large response to.
     */
    public String sringRegust="";
    /**
     * Empty after a successful request, otherwise the error text; HttpGetDataTable and
     * HttpGetTableToDB test its length rather than the return value.
     */
    public String erMsgRegust="";
    /**
     * Raw response bytes kept by EzHttpGetData.
     */
    public byte[] bufData=new byte[] {} ;
    /**
     * Timestamped log of the latest table update; updateTodb recreates it on each call, and
     * HttpGetTableToDB and ReaderSDFile create it on demand before appending.
     */
    public StringBuilder updateTodbMsg;
	  /**
	 * @Description:HTTP/REST 物件建構式
	 * 
	 * @method HttpHelper
	 * @param appContext 應用程式Context
	 * @param DBHelper 資料庫Helper
	 */   
	public HttpHelper(Context appContext,SQLiteHelper DBHelper )  
    {   
		mActcontext = appContext;
		mDBHelper=DBHelper; 
    }  
  
    /**
  	 * @Description: HTTP POST
  	 * @method WebHttpPost
  	 * @param URL 網址 postDataValuePairs 提交的參數
  	 * @Return boolean 
  	 * 
  	 */ 
    public boolean WebHttpPost(String URL,List<NameValuePair> postDataValuePairs  )
    { 
    	// Both values are copied into the shared fields after the try block, so a failed call
    	// still clears the previous response body.
    	String returnValue="";
    	String errorMessage="";
    	boolean BAns=false; 
    	Log.v("WebHttpPost", URL); 
    	HttpPost httpPost = new HttpPost( URL);   
        try 
        {  
        	// Form-encodes the pairs as UTF-8 and sends them through a client that getClient
        	// builds afresh for this call.
        	httpPost.setEntity(new UrlEncodedFormEntity(postDataValuePairs, "UTF-8"));   
            HttpResponse httpResponse = getClient(mActcontext).execute(httpPost);    
            // Only status 200 counts as success; any other status records the status line and
            // returns false.
            if (httpResponse .getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
            {   
          		// Bodies declared longer than 200000 bytes go to a file and shorter ones are read
          		// into memory; an unknown length is reported as a negative number, so chunked
          		// responses take the in-memory branch. For example 250000 bytes are saved to disk
          		// while 150000 are returned as text.
          		long contentLength= httpResponse.getEntity().getContentLength();
          		if(contentLength>200000){
    			    InputStream inputStream = httpResponse.getEntity().getContent();
    			    // The file name is the current value of sringRegust, so the caller must put
    			    // the desired name there before calling; the folder comes from fmod.getSDPath
    			    // for /temp.
    			    String outfilename =fmod.getSDPath("/temp")+"/"+sringRegust; // 實體檔案名稱，可變更檔案儲存路徑及檔名
    			    FileOutputStream fos = new FileOutputStream(outfilename);
    			    byte[] buf = new byte[1024];
    			    int len = -1;      
    	            //取出資料，並寫入檔案中
    	            try {
    	            // Copies in 1 KB blocks; the finally closes the file even when reading fails.
    	            while ((len = inputStream.read(buf)) != -1) 
    	            {
    	            	fos.write(buf, 0, len);
    	            }
    	            } finally { fos.close(); }
    	            // On this branch sringRegust ends up holding the full path of the saved file
    	            // instead of the body.
    	            returnValue=outfilename; 
          		}
          		else{
          			returnValue = EntityUtils.toString(httpResponse.getEntity());
          			// Removes every line break, so a body of a, CRLF, b comes back as ab.
          			returnValue = eregi_replace("(\r\n|\r|\n|\n\r)", "", returnValue);  
          		}
          		BAns = true; 
            }
            else
            { 
                returnValue = "";   errorMessage = "Error Response: "+ httpResponse.getStatusLine().toString(); 
            }  
        } 
        catch (ClientProtocolException e)
        { 
        	e.printStackTrace();
        	errorMessage = "Error "+ e;
        } 
        catch (IOException e) 
        { 
        	e.printStackTrace(); 
        	errorMessage = "Error "+ e;
        }  
        catch (Exception e) 
        {   
        	e.printStackTrace(); 
        	errorMessage = "Error "+ e;
        	// Only this catch-all branch aborts the request before recording the error.
        	httpPost.abort();
        }  
        this.sringRegust = returnValue; 
        this.erMsgRegust = errorMessage;
        return BAns;
    }
    
    /**
     * Defaults the charset to utf-8.
     */
    public boolean WebHttpGet(String URL ){
    	return WebHttpGet(URL,"utf-8" );
    }
    
    /**
     * The charset serves twice: as the client's default content charset and as the fallback for
     * decoding the body when the response declares none. Results and errors go to the shared
     * fields as in WebHttpPost, except that bodies are never saved to a file.
     */
    public boolean WebHttpGet(String url,String Charset)
    { 
    	String result = ""; 
    	boolean BAns=false;
    	String EMsg="";
    	Log.v("WebHttpGet", url); 
    	HttpGet httpGet = new HttpGet(url);
        try  
        {  
            HttpResponse httpResponse = getClient(mActcontext,Charset).execute(httpGet);  
            if (httpResponse  .getStatusLine().getStatusCode() == HttpStatus.SC_OK)   
            {
            	result = EntityUtils.toString(httpResponse.getEntity(),Charset);
            	// Line breaks are stripped just as in WebHttpPost.
            	result = eregi_replace("(\r\n|\r|\n|\n\r)", "", result); 
            	BAns=true; EMsg="";
            } 
            else 
            {   
            	result = "";EMsg="Error Response: "+ httpResponse.getStatusLine().toString();
            }   
        } 
        catch (ClientProtocolException e) 
        {    
        	EMsg = "Error " + e.getMessage().toString();
        	e.printStackTrace();
        } 
        catch (IOException e) 
        {   
        	EMsg = "Error " + e.getMessage().toString();
        	e.printStackTrace();
        } 
        catch (Exception e) 
        { 
        	httpGet.abort();
        	EMsg = "Error " + e.getMessage().toString();
        	e.printStackTrace();
        } 
        sringRegust = result;  
        erMsgRegust = EMsg;
        return BAns;
    } 
  
    /**
  	 * @Description:
  	 * @param selSQL 執行的SQL
  	 * @Return ArrayList<String> 分包後的資料
  	 */
    public ArrayList<String> DataLoadOutDBs(SQLiteHelper DBHelper, String SystemNumber, String selSQL ){  
        ArrayList<String> UpLoadDataSets = new ArrayList<String> (); 
      	StringBuilder IDS_Field=new StringBuilder("");
      	StringBuilder IDS_Content=new StringBuilder("");
      	Cursor cursor ;   
  		// Callers write # where a single quote is meant, so where A=#x# runs as where A='x'.
  		selSQL = selSQL.replaceAll("#", "'");
  		cursor = DBHelper.getReadableDatabase().rawQuery(selSQL, null);   
  		int colcount = cursor.getColumnCount(); 
  		for(int i=0;i<colcount;i++){
  			IDS_Field.append(cursor.getColumnName(i) + "|~|{");
  		} 
  		// Drops the trailing four-character separator before closing the header with @@@.
  		IDS_Field.delete(IDS_Field.length()-4,IDS_Field.length());
  		IDS_Field.append("@@@");
  		String tempStr = "";
  		for (int i = 0; i < cursor.getCount(); i++) { 
  			cursor.moveToPosition(i);
  			for(int j=0;j<colcount;j++){ 
  				tempStr = cursor.getString(j);
  				if (tempStr != null) {
  					tempStr = tempStr.trim();
  					// A trimmed value is written as is, a blank one as nothing and SQL NULL as the
  					// word null; a row (A, space, NULL) becomes A|~|{|~|{null followed by @@@.
  					if (tempStr.length() > 0 ){ IDS_Content.append(tempStr + "|~|{"); }
  					else{  IDS_Content.append("|~|{"); }
  				} 
  				else{  IDS_Content.append("null|~|{"); }
  			} 
  			// Same separator trim for each row before its @@@ terminator.
  			IDS_Content.delete(IDS_Content.length()-4,IDS_Content.length());
  			IDS_Content.append("@@@");
  			//2MB 才分包
  			if (IDS_Content.length()>=1024*1024*2){
  			 //分包
  			  String MD5_RES = fmod.md5(IDS_Field.toString() + IDS_Content.toString()); 
  			  // The limit is checked after each whole row, so a chunk can pass 2097152 characters
  			  // by up to one row; the hash covers exactly the header plus rows that follow the
  			  // first @@@.
  			  UpLoadDataSets.add(MD5_RES + "@@@" + IDS_Field.toString()+IDS_Content.toString());       			
  			//清空重裝
  			  IDS_Content = new StringBuilder(""); 
  			} 
  		} 
  		cursor.close();
  		// The remaining rows always form a last chunk, so the list is never empty: a query with no
  		// rows, or whose rows ended exactly at a flush, still yields a header-only chunk.
  		String MD5_RES = fmod.md5(IDS_Field.toString() + IDS_Content.toString());
  		UpLoadDataSets.add(MD5_RES + "@@@" + IDS_Field.toString()+IDS_Content.toString());
  		return UpLoadDataSets;
  	} 
    /**
   	 * @Description:
   	 * @param selSQL 執行的SQL
   	 * @Return String 資料,無資料時為空字串
   	 */ 
       public String DataLoadOutDB(SQLiteHelper DBHelper, String SystemNumber, String selSQL){  
           String rSRE = ""; int Fsize = 0;
        	StringBuilder IDS_Field=new StringBuilder("");
           StringBuilder IDS_Content=new StringBuilder("");
           Cursor cursor ;   
   		selSQL = selSQL.replaceAll("#", "'");
   		cursor = DBHelper.getReadableDatabase().rawQuery(selSQL, null);   
   		int colcount = cursor.getColumnCount(); 
   		for(int i=0;i<colcount;i++){
   			IDS_Field.append(cursor.getColumnName(i) + "|~|{");
   		} 
   		IDS_Field.delete(IDS_Field.length()-4,IDS_Field.length());
   		IDS_Field.append("@@@");
   		String tempStr = "";
   		for (int i = 0; i < cursor.getCount(); i++) { 
   			cursor.moveToPosition(i); 
   			for(int j=0;j<colcount;j++){
   				tempStr = cursor.getString(j);
   				if (tempStr != null) {
   					tempStr = tempStr.trim();
   					if (tempStr.length() > 0 ){ IDS_Content.append(tempStr + "|~|{"); }
   					else{  IDS_Content.append("|~|{"); }
   				} 
   				else{  IDS_Content.append("null|~|{"); }
   			} 
   			IDS_Content.delete(IDS_Content.length()-4,IDS_Content.length());
   			IDS_Content.append("@@@");
   			Fsize++;
   		} 
   		cursor.close();
   		String MD5_RES = fmod.md5(IDS_Field.toString() + IDS_Content.toString());
   		rSRE = MD5_RES + "@@@" + IDS_Field.toString() + IDS_Content.toString();
   		if( Fsize==0 ){rSRE="";}
   		return rSRE;
   	} 
       
    /**
 	 * @Description: 資料上傳
 	 * @method UploadData
 	 * @param DBHelper 資料庫 URLString 目標位址 Version 版本 IDS_User 使用者代號 Table 傳送代號 UpLoadSql 查詢的SQL
 	 * @Return boolean
 	 */  
   public boolean UploadData(SQLiteHelper DBHelper, String URLString, String Version, String IDS_User, String Table, String UpLoadSql ) 
   {
       try {
    	   Log.v("UpLoadSql:", UpLoadSql);
           // Table is passed where DataLoadOutDBs expects SystemNumber; each element of the list
           // is one chunk to post.
           ArrayList<String> dataLists = DataLoadOutDBs(DBHelper, Table,  UpLoadSql); 
           String UpLoadDataSet = "";  
           if(!dataLists.equals("")){
        	   Boolean stop=true;
               for(String DataSet:  dataLists)
               {  
            	   UpLoadDataSet=DataSet; 
            	   // The page name is appended directly, so URLString must end with a slash.
            	   String TargetURL=URLString +"upload.aspx?Version="+Version+"&Table=" + Table + "&IDS_User=" + IDS_User; 
            	   // Each chunk is sent as the raw body in utf8 with no compression and the
            	   // default form content type.
            	   stop =  HttpWebResponsePost(TargetURL, UpLoadDataSet,"utf8",""); 
            	   // The server asks for the next chunk by replying with text containing NEXT; any
            	   // other reply, or a failed post, ends the loop.
            	   if ( stop && this.sringRegust.indexOf("NEXT")>=0 ){ }
            	   else{  break;  }
               }
               // The result reflects only the HTTP success of the last post, so a reply without
               // NEXT stops further chunks yet can still return true; the reply text stays in
               // sringRegust for the caller to inspect.
               return  stop;
           }
           else{ this.erMsgRegust="沒有資料可上傳!"; return false; }
       } 
       catch (Exception e) 
       {  
       	this.erMsgRegust = e.getMessage().toString(); 
       	return false;
       }  
   } 
    /**
     * Shortcut with the form content type and no bearer token.
     */
    public boolean HttpWebResponsePost(String URL, String datastr,String encoding,String zip)
    {
    	return HttpWebResponsePost(URL,datastr,encoding ,zip,"application/x-www-form-urlencoded","");
    }
    /**
     * @Description:HTTP/REST HttpWebResponse POST
     * @param URL 網址
     * @param datastr 提交的參數
     * @param encoding 編碼 UTF8 BIG5 .. 回傳也是同樣編碼
     * @param zip 壓縮 zip gzip 
     * @param formtype Content-Type
     * @param bearerToken Bearer Token,空字串時不送
     * @Return boolean 
     * 
     */
    public boolean HttpWebResponsePost(String URL, String datastr,String encoding,String zip,String formtype,String bearerToken) 
    {     
        // Posts datastr with HttpURLConnection rather than the Apache client and reads the whole
        // reply into sringRegust.
        String sMsg = "";  String sRES = "";  boolean BAns = false;
        try {
        	Log.v("URL:", URL ); 
        	Log.v("datastr:", datastr ); 
            URL myURL = new URL(URL);
            HttpURLConnection httpConn = (HttpURLConnection) myURL.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            httpConn.setConnectTimeout(5000); //设置连接超时时间为5秒
            httpConn.setReadTimeout(100000); //设置请求服务器数据超时时间100秒
            // The Authorization header is added only for a non-empty token.
            if(bearerToken.length()>0)
            	{
            		httpConn.setRequestProperty("Authorization", "Bearer " + bearerToken );
            	}
            httpConn.setRequestMethod("POST"); //设置请求方式为POST
 
            // 数据内容
            byte[] data = datastr.getBytes(encoding);
            //set content type
            httpConn.setRequestProperty("Content-Type", formtype);
            httpConn.setRequestProperty( "Charset", encoding);
            // 设置传送数据的长度
            if(zip.length()>0){
            	// With compression requested, the same value is sent as Content-Encoding and
            	// Accept-Encoding and no length is declared, since the compressed size differs
            	// from data.length.
            	httpConn.setRequestProperty("Content-Encoding", zip); 
            	httpConn.setRequestProperty("Accept-Encoding", zip);  
            }
            else{
            	// Without compression the length is the encoded byte count, e.g. a single CJK
            	// character in utf8 counts as 3.
            	httpConn.setRequestProperty("Content-length", data.length + "");
            }
            OutputStream outputStream = httpConn.getOutputStream();
            // Only the value gzip wraps the stream in a compressor; any other non-empty zip value
            // changes the headers alone.
            if(zip.equals("gzip")){  outputStream=new GZIPOutputStream(outputStream);  }
        	outputStream.write(data);
            // Closing here finishes the request body, and for gzip writes the trailer, before the
            // response code is read.
            outputStream.close();
            // 取得服务器响应代码
            int httpCode = httpConn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == httpCode) {
                InputStream inputStream = httpConn.getInputStream();
                	String header = httpConn .getHeaderField("Content-Encoding");
                	Log.v("Content-Encoding",header+"");
                // The reply is decompressed only when the server declares gzip, whatever was
                // requested.
                if(header!=null){ if (header.equalsIgnoreCase("gzip")) { inputStream=new GZIPInputStream(inputStream); }    }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len = 0;
                while((len = inputStream.read(buf)) != -1)
                {
                    baos.write(buf, 0, len);
                }
                inputStream.close();
                // The reply is decoded with the same encoding as the request.
                String result = new String(baos.toByteArray(), encoding);
                baos.close();
        		BAns = true;
        		sRES = result;
            } 
            else 
            {
            	// Non-200 replies leave the body empty and put the status code into the message.
            	sMsg = "Error 連線錯誤!!" +httpCode ; 
                Log.v("HttpWebResponsePost", sMsg + URL);
            } 
        } 
        catch (Exception ex) 
        {  
        	// Any exception, including an unknown encoding name or a timeout, becomes an Error
        	// message with the exception text.
        	sMsg="Error 連線錯誤" + ex;
        	Log.v("URL:", sMsg + URL);
        }
        sringRegust = sRES; 
        erMsgRegust = sMsg;
        return BAns;
    }
       
	  /**
	   * Returns the entity content wrapped in a GZIP decoder when its Content-Encoding is exactly
	   * gzip, zip or application/x-gzip-compressed, compared case-sensitively; otherwise returns
	   * the raw content.
	   */
	  public InputStream getInputStream(HttpEntity entity) throws IOException {        
	        Header contentEncoding = entity.getContentEncoding();
	        if (contentEncoding != null
	                     && (contentEncoding.getValue().equals("gzip")  || contentEncoding.getValue().equals("zip") || contentEncoding.getValue().equals("application/x-gzip-compressed")  )) {
	                return new GZIPInputStream(entity.getContent());
	        }  
	        return entity.getContent();
	 }   
	  
	  /**
	  * @Description: 
	  * @method HttpGetDataTable
	  * @param Regust_String 查詢提交的資料
	  * @Return ArrayList<HashMap<String,Object>> 查詢資料
	  */   
	  public ArrayList<HashMap<String,Object>> HttpGetDataTable(String Regust_String){ 
		  	boolean BAns=true;
			String [] URLAddress=new String [2]; 
			// Both slots hold the same address, so the retry goes to the same server.
			URLAddress[0] = Variable.DLUrl;
			URLAddress[1] = Variable.DLUrl;

			int WtrieCount=0;    
			ArrayList<HashMap<String,Object>> DataList=new ArrayList<HashMap<String,Object>>();
	    	do{    
	    		String TargetURL=URLAddress[WtrieCount]+"TableQ.aspx?ML_User="+Variable.PDAID+"&UserDevice=PDA"; 
	    		// The return value is ignored; success is judged from erMsgRegust below.
	    		HttpWebResponsePost(TargetURL, Regust_String,"utf8","" );
				String Res=this.sringRegust; 
				if( this.erMsgRegust.length()==0 ){
					if( Res.length()>0 ){
						// An empty reply leaves the list empty.
						DataList=EasyTxtCSV_Parser(Res);
					}
					// Setting the counter to 2 makes the check below break out of the loop.
					WtrieCount=2;
				}else{
				   // The counter is pre-incremented: after the first failure it is 1, which
				   // retries at index 1 unless the message contains Err; a second failure makes it
				   // 2 and throws.
				   if(  ++WtrieCount>1 || erMsgRegust.indexOf("Err")>=0 ) {
					   throw new RuntimeException( this.erMsgRegust);
				   }
				} 
				if(WtrieCount>1){ break;}
	    	}
	    	while(BAns);   
	       return DataList;
		}
	  
      /**
       * @Description: 解析CSV文字
       * @method EasyTxtCSV_Parser
       * @param Response_String 回傳的CSV文字
       * @Return ArrayList<HashMap<String,Object>> 查詢資料
       */   
      public ArrayList<HashMap<String,Object>> EasyTxtCSV_Parser(String Response_String){
    	    ArrayList<HashMap<String,Object>> DataList=new ArrayList<HashMap<String,Object>>();
    		if( Response_String.length() >0  ){
  				// Rows are split on CRLF and the first row holds the column names, with quotes
  				// removed and split on commas.
  				String [] Rows_dlpMembers=Response_String.split("\r\n");
  				int RowCount=0;
  				try
  				{ 
  					String [] tags=Rows_dlpMembers[0].replace("\"", "").split(",");
  				 for (int i=1;i<Rows_dlpMembers.length;i++){ 	 
  					 RowCount++;
  					 // The -1 limit keeps trailing empty fields, so a,, yields three items; a row
  					 // with fewer fields than the header throws ArrayIndexOutOfBoundsException,
  					 // which the catch below rethrows.
  					 String items[]=Rows_dlpMembers[i].split("[,]",-1);
					   HashMap<String,Object> RowData=new HashMap<String,Object>();
					   for(int j=0; j<tags.length; j++){
						   // Empty and NULL fields are left out of the map, so get returns null
						   // for them rather than an empty string.
						   if(items[j]==null || items[j].equals("") || items[j].equals("NULL")){ }else{
							   // Commas and line breaks inside a value travel as |~|{ and @@@ and
							   // are restored here, e.g. a|~|{b becomes a,b.
							   String Ivalue=items[j].replace("|~|{", ",").replace("@@@", "\r\n");
							  RowData.put(tags[j],Ivalue);
						   }
					  }
					   DataList.add(RowData);
					   if(Rows_dlpMembers.length%500==0){ }
  				   }
  				} 
  				catch (RuntimeException e)
  				{   
  					// Rethrows as a plain RuntimeException whose message is the original one
  					// prefixed with a space.
  					throw  new RuntimeException( " "+e.getMessage()); 
  				} 
    		}  
    		return DataList; 
       }
   
      /**
       * @Description: 提交參數狀態SQL 
       * @method HttpGetTableToDB
       * @param UpdateProperty 更新的方式(1,2,3) Updatetable 資料表名稱 QString 查詢提交的資料 DeleteStr 刪除條件
       * @Return Object 更新結果
       */ 
      public Object HttpGetTableToDB(String UpdateProperty,String Updatetable,String QString,String DeleteStr)
      {
    	  	boolean BAns=true;
    	  	// In offline mode nothing is requested and 0 is returned.
    	  	if(Variable.Offline){return 0;}
			String [] URLAddress=new String [2]; 
			URLAddress[0] = Variable.DLUrl;
			URLAddress[1] = Variable.DLUrl;
			int WtrieCount=0;
			Object RASW = 0;
	    	do{
	    		String TargetURL=URLAddress[WtrieCount]+"TableQ.aspx?ML_User="+Variable.PDAID+"&UserDevice=PDA";
	    		Log.v("HttpGetTableToDB", QString);
	    		HttpWebResponsePost(TargetURL, QString,"utf8","" );
				String Res=this.sringRegust; 
				String EMsg = this.erMsgRegust; 
				// A reply containing Err: counts as a failure even with status 200, and its text
				// is added to the error message.
				if(Res.indexOf("Err:")>=0) {EMsg=EMsg+Res;}
				if( EMsg.length()==0 ){
					// A reply starting with Data/ names a server file instead of carrying rows:
					// newlines are removed, the file is fetched relative to the same base URL and
					// saved as Updatetable.txt, and the saved path in sringRegust goes to
					// updateTodb, which recognises it by .txt. For example Data/x.txt followed by
					// a newline downloads base plus Data/x.txt.
					if (Res.indexOf("Data/")==0){
						Res=Res.replace("\n", ""); 
						this.sringRegust="";
						if( EzHttpGetDataToFile(URLAddress[WtrieCount]+Res  ,Updatetable+".txt" ) ){								
						  // If the download fails, updateTodb is not called and RASW stays 0.
						  RASW = updateTodb(UpdateProperty,Updatetable,this.sringRegust,DeleteStr); }
					}else{
						// Otherwise the reply itself is the CSV text.
						RASW = updateTodb(UpdateProperty,Updatetable,Res,DeleteStr); 
					}
					WtrieCount=2;
				}
				else{
				   // Here a failure is not thrown: the message is logged to updateTodbMsg and
				   // erMsgRegust and the loop ends with RASW at 0.
				   if(  ++WtrieCount>1 || EMsg.indexOf("Err")>=0 ) { 
					   if(this.updateTodbMsg==null){this.updateTodbMsg=new StringBuilder("");}
					   this.updateTodbMsg.append( EMsg); 
					   this.erMsgRegust = EMsg;
					   WtrieCount=2;
				   }
				} 
				if(WtrieCount>1){ break;}
	    	}
	    	while(BAns);
	    	// RASW is the integer 0 when nothing was applied, otherwise the Boolean from
	    	// updateTodb, which is true when the update failed.
	    	return  RASW;
      }
       
       /**
     	 * @Description: 更新TABLE 資料
     	 * @method TxtCSVToSQLite
     	 * @param Tablename 更新的資料表;query CSV資料
     	 * @Return int更新資料數
     	 */
       private Object TxtCSVToSQLite(String Tablename ,String query )
       {    
    	   SQLiteDatabase database = mDBHelper.getWritableDatabase();
    	   int RCount=0; 
    	  // Empty text returns -1 before any transaction begins.
    	  if(query.length()==0) {
    		  return -1; 
    	  }
    	  // In updateTodb's overwrite mode this transaction nests inside the caller's, and the
    	  // caller rolls back too when this returns -1.
    	  database.beginTransaction();  
    	  try { 
    		   // Rows are split on LF only, so CRLF input leaves a CR at the end of each row's
    		   // last field; the trim before binding strips it.
    		   String [] rows=query.split("\n");
    		   StringBuilder columns=new StringBuilder("(");
    		   StringBuilder vaINSERT=new StringBuilder("values(");
    		   String [] tags=rows[0].replace("\"", "").split(",");
    		   // Builds one quoted column and one ? placeholder per header name; header A,B gives
    		   // ("A","B") values(?,?);.
    		   for(String item:tags ){ columns.append(quoteIdentifier(item) + ","); vaINSERT.append("?,"); }
    		   columns.delete(columns.length()-1,columns.length());
    		   vaINSERT.delete(vaINSERT.length()-1,vaINSERT.length());
    		   vaINSERT.append(");");
    		   Log.v(Tablename, "insert into "+Tablename+" "+ columns.toString()+") "+vaINSERT.toString());
    		   // The statement is compiled once and reused for every row; each row binds every
    		   // placeholder, so no value carries over.
    		   SQLiteStatement stmt = database.compileStatement("insert into "+Tablename+" "+ columns.toString()+") "+vaINSERT.toString());
    		   Log.v(Tablename, rows.length+"筆");
    		   for(int i=1;i<rows.length;i++){
    			   // A row with fewer fields than the header throws, which rolls back every row of
    			   // this call.
    			   String [] items=rows[i].split("[,]",-1);
    			   for( int j=0; j<tags.length; j++ ){
    				   String Ivalue;
    				   if( items[j]!=null){
    				      Ivalue=items[j].replace("|~|{", ",").replace("@@@", "\r\n"); 
    				      // An empty field or a lone full-width space is stored as NULL and
    				      // anything else trimmed; a field holding only the trailing CR passes the
    				      // length test and is stored as an empty string.
    				      if(Ivalue.equals("　") || Ivalue.length()==0){ stmt.bindNull(j+1); } 
    				      else{ stmt.bindString(j+1,Ivalue.trim()); } 
    				   }  
    				   else{ stmt.bindNull(j+1); } 
    			   } 
    			   stmt.executeInsert();
    			   RCount++;  
     			   Log.v(Tablename, RCount+"筆"+rows[i]);
    		   } 
       	   database.setTransactionSuccessful();
           } 
    	   catch (Exception e )
    	   {
    		   // Any failure returns -1 with the exception text in erMsgRegust; because the
    		   // transaction was not marked successful, the rows inserted so far are discarded.
    		   RCount=-1; this.erMsgRegust=e+"";
           } 
    	   finally{ database.endTransaction(); }
    	   return RCount; 
       }
       /**
   	 * @Description: 由檔案更新TABLE 資料
   	 * @method SDTxtCSVToSQLite
   	 * @param Tablename 更新的資料表;query CSV檔案路徑
   	 * @Return int更新資料數
   	 */
      private Object SDTxtCSVToSQLite(String Tablename ,String query )
      {    
   	   int RCount=-1; 
   	  // An empty path returns -1 without touching the database.
   	  if(query.length()==0) {
   		  return RCount; 
   	  }
   	  SQLiteDatabase database = mDBHelper.getWritableDatabase();
   	  database.beginTransaction();  
   	  BufferedReader reader = null;
   	  try { 
   		  String  line = "";
   		  String[] items;
   		  int j=0;
        FileInputStream fi = new FileInputStream(query);
        // The file is read as UTF-8 line by line, so line endings are already removed and, unlike
        // TxtCSVToSQLite, the whole download is not held in memory.
        reader = new BufferedReader(new InputStreamReader(fi, "utf-8"));
        StringBuilder columns=new StringBuilder("(");
  		    StringBuilder vaINSERT=new StringBuilder("values(");
  		    line = reader.readLine();
	      // An empty file returns -1; the finally still ends the transaction, without committing.
	      if (line == null) {  return RCount; } 
	      // 首字元略過
	      String [] tags=line.substring(1).replace("\"", "").split(",");
	      for(String item:tags ){ columns.append(quoteIdentifier(item) + ","); vaINSERT.append("?,"); }
 		   	columns.delete(columns.length()-1,columns.length());
 		    vaINSERT.delete(vaINSERT.length()-1,vaINSERT.length());
 		    vaINSERT.append(");");
 		    SQLiteStatement stmt = database.compileStatement("insert into "+Tablename+" "+ columns.toString()+") "+vaINSERT.toString());
  		  	// The count starts at 0 only once a header is read, so -1 still signals that nothing
  		  	// was attempted or that a step failed.
  		  	RCount=0;
  		   while ((line = reader.readLine()) != null) {
  			  Log.d("line: ",line);
  			  items=line.split("[,]",-1);
  			  for (j=0;j<tags.length;j++){
  				 String Ivalue;
  				if( items[j]!=null){
					      Ivalue=items[j].replace("|~|{", ",").replace("@@@", "\r\n"); 
					      // Here only a full-width space becomes NULL; an empty field is stored as
					      // an empty string.
					      if(Ivalue.equals("　")){ stmt.bindNull(j+1); } else{ stmt.bindString(j+1,Ivalue.trim()); } 
				   }  
				else{ stmt.bindNull(j+1); } 
			       
  			  }
  			  stmt.executeInsert(); 
  			  RCount++; 
  		    }
   		  // The downloaded file is closed and deleted only after every row was inserted, so a
   		  // failure leaves it on disk.
   		  reader.close();
   		  File fdelete = new File(query);
   		  fdelete.delete();
       	   database.setTransactionSuccessful();
          } 
   	   catch (Exception e )
   	   { 
   		  // Appends to updateTodbMsg without creating it, relying on updateTodb having done so
   		  // before calling.
   		  this.erMsgRegust = e.getMessage();
   		  this.updateTodbMsg.append( erMsgRegust);
   		  RCount=-1;
         } 
   	   finally{ database.endTransaction(); try { if (reader != null) reader.close(); } catch (IOException e) { } }
   	   return RCount; 
      }
      /**
  	 * @Description: 更新TABLE 資料
  	 * @method updateTodb
  	 * @param UpdateProperty 1更新(以新資料取代) 2直接覆寫 3更新舊資料保留 ; Updatetable 資料表 ; Res 資料或檔案路徑 ; DeleteStr 刪除條件
  	 * @Return boolean 發生錯誤時為true
  	 */
       private Object updateTodb(String UpdateProperty,String Updatetable,String Res,String DeleteStr)
       {
       	// The result is a Boolean that is true when an error occurred and false otherwise,
       	// including when UpdateProperty is none of 1, 2 or 3, in which case nothing is changed.
       	boolean Ans=false;
       	String Msg="";
       	SQLiteDatabase DM = mDBHelper.getWritableDatabase();
       	String TrySQL="";
       	// Each call starts a fresh log, discarding entries from earlier updates.
       	this.updateTodbMsg=new StringBuilder("");
       	String temp_table=Updatetable+"_Tmp";
       	// Slots: 0 rows inserted from the copy, 1 rows removed by the matching delete, 2 the
       	// difference reported as new.
       	int [] I = { 0, 0, 0 };
        String TimeS;
        // Mode 2 empties the table and reloads it inside one transaction, so a failed load brings
        // the old rows back.
        if(UpdateProperty.equals("2")){
        	TimeS=fmod.getDateTime("HH:mm:ss");
        	this.updateTodbMsg.append( TimeS+"直接覆寫資料表【"+Updatetable+"】\n"); 
          	DM.beginTransaction();
          	try 
          	{  
          		 TimeS=fmod.getDateTime("HH:mm:ss");
          		 this.updateTodbMsg.append(TimeS+"清空原資料\n");
          		 DM.execSQL("DELETE FROM " + Updatetable);
                 TimeS=fmod.getDateTime("HH:mm:ss");
                 this.updateTodbMsg.append(TimeS+"加入資料\n");
                 Object gS=0;
                 // A value containing .txt anywhere is taken as a file path, anything else as CSV
                 // text.
                 if(Res.indexOf(".txt")>=0){
                   gS = SDTxtCSVToSQLite (Updatetable,Res );    
                 }
                 else{
                   gS = TxtCSVToSQLite (Updatetable,Res );    
                 }
                 TimeS=fmod.getDateTime("HH:mm:ss");
                 this.updateTodbMsg.append(TimeS+"覆寫:"+gS.toString()+"\n");  
                 // 加入失敗時還原原資料
                 if((Integer)gS<0) throw new Exception(this.erMsgRegust);
                 DM.setTransactionSuccessful();
             	 Ans=false;   
             	 Msg=""; 
          	} 
          	catch(Exception exc2)
          	{  
          		Msg=exc2.getMessage()+"\n";
          		fmod.SetToastMsg(Variable.ToastSize,fmod.getDateTime("HH:mm:ss")+Msg+"\n" ,mActcontext);
          		Ans=true;
          	}  
          	finally { DM.endTransaction(); }
        }
        else{
        	// Modes 1 and 3 load the data into a keyless copy named Updatetable_Tmp and merge it
        	// by primary key; these steps run without an enclosing transaction.
        	if(UpdateProperty.equals("1") || UpdateProperty.equals("3")  ){
	          	try 
	          	{  
	          		 Ans=false; 
	          		 // Drops a copy left over from an earlier run that stopped before its final
	          		 // drop.
	          		 TrySQL="DROP TABLE IF EXISTS "+temp_table;   
	          		DM.execSQL(TrySQL);
	          		// Built before the copy exists; it names both tables but takes the key columns
	          		// from Updatetable alone.
	          		String Join_Condition = MakeJoinCond(Updatetable,temp_table);
	              	try {
	              		// The copy is created from Updatetable's own CREATE statement with its key
	              		// removed, so duplicate keys in the download do not abort the load.
	              		TrySQL=CreateTmpTable(Updatetable,false);
	        			DM.execSQL(TrySQL);
	        		} catch (Exception e) {
	        			Msg=e.getMessage()+"\n [SQL]:"+TrySQL; 
	        		  Ans =true;   	
	        		  fmod.SetToastMsg(Variable.ToastSize,fmod.getDateTime("HH:mm:ss")+Msg+"\n" ,mActcontext);
	        		} 
	              	// The merge continues only if the copy was created.
	              	if(! Ans  ){
		              	 if( Res.indexOf(".txt")<0) {
		              		// The load result is ignored; a failed load leaves the copy empty and
		              		// the merge steps then find no rows.
		              		TxtCSVToSQLite(temp_table ,Res );
		              	 }else{ 
		              		SDTxtCSVToSQLite(temp_table ,Res );
		              	 }

		              	 // Indexes the copy on the key columns so the EXISTS lookups below do not
		              	 // scan it for each row.
		              	 TrySQL="CREATE INDEX PK_"+temp_table+" on "+temp_table+" ("+GetPRIMARYKEY(Updatetable)+");";
		              	 DM.execSQL(TrySQL);
		          		  
		            	// Mode 3 removes from the copy every row whose key already exists, keeping
		            	// the old rows; mode 1 removes those rows from the main table, so the
		            	// downloaded versions replace them.
		            	if(UpdateProperty.equals("3")){
		     				TrySQL="DELETE FROM "+ Updatetable +"_Tmp "+
		     		                 "Where EXISTS (Select 'PD_PdtCode' as dd From "+Updatetable+" Where "+Join_Condition+")";   
		            	 }
		            	  else
		            	  {
		            		TrySQL="DELETE FROM "+ Updatetable  +
		            		                 " Where EXISTS (Select 'PD_PdtCode' as dd From "+temp_table+" Where "+Join_Condition+")";
		            	  }
		              	    DM.execSQL(TrySQL);
		              	    
		              	    // changes() right after the DELETE gives the rows it removed.
		              	    I[1]=GetChangCount(DM); //刪除數量
		              	    
	              	 // Select * works because the copy was made from the table's own statement and
	              	 // so has the same columns in the same order.
	              	 TrySQL="Insert Into "+ Updatetable+" Select * From "+temp_table+" ";
	              	 DM.execSQL(TrySQL);
	              	I[0] = GetChangCount(DM);  //總數量
	              	// In mode 1 with 10 downloaded rows of which 3 keys already existed, the
	              	// delete removes 3 and the insert adds 10, so 7 are logged as new and 3 as
	              	// modified.
	              	I[2] = 	I[0] - I[1]; //新增數量
	              	TimeS=fmod.getDateTime("HH:mm:ss");
	              	this.updateTodbMsg.append( TimeS+"新增:" + I[2] + "\n"); 
	              	TimeS=fmod.getDateTime("HH:mm:ss");
	              	this.updateTodbMsg.append(TimeS+"修改:" + I[1] + "\n"); 
		               	// DeleteStr is an optional WHERE clause applied after the merge; its
		               	// failure is recorded but does not stop the copy from being dropped.
		               	if(!DeleteStr.equals("")){
		               	 try {
		            	   TrySQL="DELETE FROM "+ Updatetable +" where "+DeleteStr;
		            	   DM.execSQL(TrySQL);
		            	   TimeS=fmod.getDateTime("HH:mm:ss");
		            	   this.updateTodbMsg.append( TimeS+"刪除:"+GetChangCount(DM)+"\n");
		               	 } catch (Exception e) {
		               		Msg=e.getMessage()+"\n [SQL]:"+TrySQL;
		               		Ans =true;
		               	 }
		               	}
	              	  
	        			   	// If an earlier step threw, the copy remains until the next call drops
	        			   	// it.
	        			   	TrySQL="Drop Table "+ temp_table;
	        			   	DM.execSQL (TrySQL);
	     	    	}
	                	 
	          	} 
	          	catch(Exception exc2)
	          	{  
	                // The message includes the last SQL attempted, which points to the failing
	                // step.
	                Msg=exc2.getMessage()+"\n [SQL]:"+TrySQL;
	                Ans =true;   	
	         }
	        }
        }  
        // An empty Msg on success clears erMsgRegust.
        this.erMsgRegust= Msg;  
       return Ans;
       }
       /**
        * Wraps a trimmed name in double quotes and doubles any quote inside it, so the name my"col
        * becomes "my""col".
        */
       private static String quoteIdentifier(String name) {
           return "\"" + name.trim().replace("\"", "\"\"") + "\"";
       }
       /**
        * Reads SQLite's changes(), the row count of the most recent INSERT, UPDATE or DELETE on
        * this connection, returning 0 if the query gives no row.
        */
       private int GetChangCount( SQLiteDatabase DM) {
           int I=0 ;
           
           String TrySQL="";
		 	TrySQL="select changes()"; 
		 	Cursor DataCur = DM.rawQuery( TrySQL, null); 
		 	if(DataCur.getCount()>0){ DataCur.moveToPosition(0);  I=DataCur.getInt(0); } 
		 	DataCur.close();
           return I  ;
     }
       /**
        * Extracts the key columns from the table's CREATE statement in sqlite_master by taking the
        * text after PRIMARY KEY and its following character, then removing parentheses; e.g.
        * PRIMARY KEY (A,B)) leaves (A,B)) and then A,B. The clause must end the statement, because
        * any text after it would be read as more key names.
        */
       private String GetPRIMARYKEY(String Table){
    	   StringBuilder Keys=new StringBuilder ("");
    	   StringBuilder KeysSQl=new StringBuilder ("");
     		Cursor curSource  = mDBHelper.getReadableDatabase().rawQuery( "select * from sqlite_master where type='table' and tbl_name =?", new String[] { Table });
     		curSource.moveToPosition(0); 
     		KeysSQl.append( curSource.getString( curSource.getColumnIndex("sql")));
     		curSource.close();
     		KeysSQl.delete( 0,KeysSQl.indexOf("PRIMARY KEY")+12);
     		String [] items=KeysSQl.toString().replace("(", "").replace(")", "").split("\\,");  
     		for(String k:items){ Keys.append(k.trim()+","); }
     		if(Keys.length()>0){ Keys.delete(Keys.length()-1,Keys.length());}
     		return Keys.toString() ; 
       }
       /**
        * Parses the key columns the same way and joins one equality per key with And, e.g. keys
        * A,B on table T give (T.A=T_Tmp.A) And (T.B=T_Tmp.B) with the trailing And cut off.
        */
       private String MakeJoinCond(String Table,String Table_Tmp){
    	   	   StringBuilder OnCond=new StringBuilder ("");
    	   	   StringBuilder primaryKey=new StringBuilder ("");
		  		Cursor curSource  = mDBHelper.getReadableDatabase().rawQuery( "select * from sqlite_master where type='table' and tbl_name =?", new String[] { Table });
		  		curSource.moveToPosition(0); 
		  		primaryKey.append( curSource.getString( curSource.getColumnIndex("sql")));
		  		curSource.close();
		  		primaryKey.delete( 0,primaryKey.indexOf("PRIMARY KEY")+12);
		  		String [] items=primaryKey.toString().replace("(", "").replace(")", "").split("\\,");  
		  		for(String k:items){ OnCond.append(" ("+Table+"."+k.trim()+"="+Table_Tmp+"."+k.trim()+") And") ; }
		  		if(OnCond.length()>3){ OnCond.delete(OnCond.length()-3,OnCond.length());} 
		  		return OnCond.toString() ;  
       }
       private String CreateTmpTable(String Table,Boolean PRIMARYKEY){
    	   StringBuilder temp=new StringBuilder(""); 
    	   Cursor c = mDBHelper.getReadableDatabase().rawQuery( "select * from sqlite_master where type='table' and tbl_name =?", new String[] { Table });
    	   c.moveToPosition(0); 
    	   temp.append( c.getString( c.getColumnIndex("sql")) );
    	   c.close();
    	   // The name is used as a regular expression and only its first match is replaced with
    	   // name_Tmp.
    	   temp=new StringBuilder(temp.toString().replaceFirst(Table,Table+"_Tmp"));
    	   // Without a key the copy accepts duplicate keys: a CONSTRAINT clause is cut off from
    	   // the character before it and the statement closed with ), otherwise the words PRIMARY
    	   // KEY are removed, e.g. A TEXT PRIMARY KEY, B TEXT becomes A TEXT , B TEXT.
    	   if(!PRIMARYKEY){	  
	    	   if(temp.indexOf("CONSTRAINT")>=0)
	    	   { 
	    		 temp.delete(temp.indexOf("CONSTRAINT")-1, temp.length());
	    		 temp.append(")");
	    	   }
	    	   else
	    	   { temp=new StringBuilder( temp.toString().replaceAll("PRIMARY KEY","")); }
    	   }
    	   String  result=temp.toString() ;
    	   Log.v("CreateTmpTable", result);
    	   return 	result;
       }
      
 
       /**
        * @Description: 一般EZ取得通用資料
        * @method EzHttpGet
        * @param URL 連線網址
        * @param encoding 回傳資料編碼
        * @Return boolean 成功與否
       */  
       public boolean EzHttpGet(String URL,String encoding )
       {
       	String response = ""; 
       	boolean BAns=false; 
       	String EMsg="";
       	Log.v("EzHttpGet", URL);
       	// Unlike the getClient requests, this one uses a plain client with 5-second connect and
       	// read timeouts, keeps line breaks and decodes the whole body with the given encoding.
       	HttpParams httpParameters = new BasicHttpParams(); 
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000); //Timeout Limit
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
       	DefaultHttpClient  httpclient = new DefaultHttpClient(httpParameters);
       	try{
             HttpResponse httpResponse = httpclient.execute(new HttpGet(URL));
             if (httpResponse .getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
             {
	             InputStream inputStream = httpResponse.getEntity().getContent();
	    	     byte[] data = new byte[1024];
	    	     ByteArrayBuffer buffer =   new ByteArrayBuffer(1024);
	    	     // Reads until end of stream, letting the buffer grow as needed.
	    	     for(int n; (n = inputStream.read(data)) != -1;) {
	    	    	 buffer.append(data, 0, n);
	    	     } 
	    	     response = new String(buffer.toByteArray(),encoding); 
	   		  BAns=true;
	   		  EMsg="";
	    	 }
             else {  EMsg = "Error Response: " + httpResponse.getStatusLine().toString();  }
        } 
        catch (ClientProtocolException e) 
        {   
        	EMsg = "Error " + e.getMessage().toString();
        } 
        catch (IOException e) 
        {  
        	EMsg = "Error " + e.getMessage().toString();
        } 
       this.sringRegust= response;
       this.erMsgRegust=EMsg;
       return  BAns; 
       }

       /**
        * Same request as EzHttpGet but without timeouts, and it also keeps the raw bytes in
        * bufData.
        */
       public boolean EzHttpGetData(String URL,String encoding )
       {
       	String response = ""; 
       	boolean BAns=false; 
       	String EMsg="";
       	Log.v("EzHttpGetData", URL);
       	// Created before the request so bufData becomes an empty array when the request fails
       	// before a body is read.
       	ByteArrayBuffer buffer =   new ByteArrayBuffer(1024);
		DefaultHttpClient  httpclient = new DefaultHttpClient();
      try{
    	  
             HttpGet httpGet=new HttpGet(URL);
             HttpResponse httpResponse = httpclient.execute(httpGet);  
             if (httpResponse .getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
             {
	             InputStream inputStream = httpResponse.getEntity().getContent();  
	    	     byte[] data = new byte[1024]; 
	    	     buffer =   new ByteArrayBuffer(1024);
	    	     for(int n; (n = inputStream.read(data)) != -1;) {
	    	    	 buffer.append(data, 0, n);
	    	     } 
	    	     response = new String(buffer.toByteArray(),encoding); 
	   		  BAns=true;
	   		  EMsg="";
	    	 }
             else {  EMsg = "Error Response: " + httpResponse.getStatusLine().toString();  }
        } 
        catch (ClientProtocolException e) 
        {   
        	EMsg = "Error " + e.getMessage().toString();
        	e.printStackTrace();
        } 
        catch (IOException e) 
        {  
        	EMsg = "Error " + e.getMessage().toString();
        	e.printStackTrace();
        } 
       this.sringRegust= response;
       this.erMsgRegust=EMsg;
       this.bufData=buffer.toByteArray();
       return  BAns; 
       }
       
       
       
       /**
        * Downloads the body to fmod.getSDPath for /temp plus isfile, replacing any existing file
        * of that name, and sets sringRegust to that path; HttpGetTableToDB uses it for Data/
        * replies.
        */
       public boolean EzHttpGetDataToFile(String URL,String isfile )
       {
       	String response = ""; 
       	boolean BAns=false; 
       	String EMsg="";
		DefaultHttpClient  httpclient = new DefaultHttpClient();

      try{
    	  
            HttpGet httpGet=new HttpGet(URL);
            HttpResponse httpResponse = httpclient.execute(httpGet);  
            if (httpResponse  .getStatusLine().getStatusCode() == HttpStatus.SC_OK)  
            {
	             InputStream inputStream = httpResponse.getEntity().getContent();  
	        	String outfilename =fmod.getSDPath("/temp")+"/"+isfile; // 實體檔案名稱，可變更檔案儲存路徑及檔名
	        	FileOutputStream fos = new FileOutputStream(outfilename);
	        	byte[] buf = new byte[1024];
	        	int len = -1;      
	            //取出資料，並寫入檔案中
	        	try {
	        	while ((len = inputStream.read(buf)) != -1) 
	        	{
	        		fos.write(buf, 0, len);
	        	}
	            } finally { fos.close(); }
	            response = outfilename;
	   		  BAns=true;
	   		  EMsg="";
	    	 }
            else { EMsg = "Error Response: " + httpResponse.getStatusLine().toString();}
       } 
       catch (ClientProtocolException e) 
       {   
       	EMsg = "Error " + e.getMessage().toString();
       	e.printStackTrace();
       } 
       catch (IOException e) 
       {  
       	EMsg = "Error " + e.getMessage().toString();
       	e.printStackTrace();
       } 
      this.sringRegust= response;
      this.erMsgRegust=EMsg;
      return  BAns; 
      }
    /**
	 * @Description: ReplaceAll不分大小寫
	 *
	 * @param replace 規則運算式 with 取代字串 source 原字串
	 * @return The replaced string.
	 */ 
    public  String eregi_replace(String replace,  String with,  String source) {   
        // The (?i) flag makes the pattern case-insensitive; replace is a regular expression and
        // with is a replacement string in which $ and backslash are special.
        Pattern p = Pattern.compile("(?i)"+replace); 
        Matcher m = p.matcher(source);  
        // replaceAll restarts from the beginning, so the match found here is replaced too; without
        // a match the original string is returned.
        if(m.find()){
        return m.replaceAll(with); 
        } 
        return source;  
    }  
    /**
     * @Description: 建立HttpClient(utf-8)
     * 
     * @param Context 
     * @return httpclient.
     */
    public DefaultHttpClient getClient(Context context) {
       // Uses utf-8 as the default content charset.
       return getClient(context, "utf-8");
    }
   
    /**
     * @Description: 建立HttpClient
     * 
     * @param Context 
     * @return httpclient.
     */
    public DefaultHttpClient getClient(Context context, String endcountFormat) {
            // Builds a new thread-safe connection manager for every call, allowing 30 connections
            // in total and per route, with HTTP/1.1 and the given default content charset.
            HttpParams httpParams = new BasicHttpParams();
            /** Set the maximum number of max connections to 30 */
            int MAX_CONNECTIONS = 30;
            httpParams.setParameter("http.conn-manager.max-total",MAX_CONNECTIONS);
            httpParams.setParameter("http.conn-manager.max-per-route",new ConnPerRouteBean(MAX_CONNECTIONS));
            // Disables Expect: 100-continue so the body is sent without waiting for an interim
            // reply.
            httpParams.setParameter("http.protocol.expect-continue",false);
            HttpProtocolParams.setVersion(httpParams,HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, endcountFormat);
            httpParams.setBooleanParameter("http.protocol.expect-continue", false);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("http",PlainSocketFactory.getSocketFactory(), 80));
            // http uses port 80 and https port 443 with the default SSL socket factory.
            schemeRegistry.register(new org.apache.http.conn.scheme.Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams,schemeRegistry);
            return new DefaultHttpClient(ccm, httpParams);
    }
    
    
    /**
     * @Description: 讀取檔案內容
     * 
     * @param FName 檔名(位於 /temp/)
     * @return 檔案內容
     */ 
    public String ReaderSDFile(String FName){
		        StringBuilder  results = new StringBuilder(""); 
		        File sdDir = null;
		        String  line; 
		        BufferedReader reader ;
		        FileInputStream fi; 
		        try{    
		        	String sdStatus = Environment.getExternalStorageState();
		        	// Only a removed card returns early; other storage states go on to the
		        	// existence check.
		        	if (sdStatus.equals(Environment.MEDIA_REMOVED ))
		        	{    return "";
		        	}
		        	sdDir = Environment.getExternalStorageDirectory();
		     	   // The path is fixed to the temp folder on external storage, so FName is a bare
		     	   // file name.
		     	   File f = new File(sdDir.getPath()+ "/temp/"+FName);
		     	   // A missing file returns an empty string, the same as an empty file.
		     	   if (!f.exists()){  return ""; }
		         fi= new FileInputStream(sdDir.getPath()+ "/temp/"+FName);
		         BufferedInputStream bis = new BufferedInputStream(fi);
		         // mark and reset let the first three bytes be inspected and then read again, so
		         // they also reach the decoder; a UTF-8 byte order mark stays as U+FEFF at the
		         // start of the first line.
		         bis.mark(4);  
		         byte[] first3bytes = new byte[3];  
		         bis.read(first3bytes);// read Header 
		         bis.reset();
			     if (first3bytes[0] == (byte) 0xEF && first3bytes[1] == (byte) 0xBB && first3bytes[2] == (byte) 0xBF) // utf-8
			     {
			            reader = new BufferedReader(new InputStreamReader(bis,"utf-8"));
			     } 
			     else if (first3bytes[0] == (byte) 0xFF && first3bytes[1] == (byte) 0xFE) // unicode
			     { 
			            reader = new BufferedReader(new InputStreamReader(bis,"unicode"));
			     } 
			     else if (first3bytes[0] == (byte) 0xFE && first3bytes[1] == (byte) 0xFF) // utf-16be
			     {
			    	 reader = new BufferedReader(new InputStreamReader(bis,"utf-16be"));
			     } 
			     else if(first3bytes[0] == (byte) 0xFF && first3bytes[1] == (byte) 0xFF) // utf-16le
			     {
			    	 reader = new BufferedReader(new InputStreamReader(bis,"utf-16le"));
			     	
			     }
			     else {// BIG5
			    	 // Files that start with none of the tested byte patterns are decoded as Big5.
			    	 reader = new BufferedReader(new InputStreamReader(bis,"big5"));
			     }
		      		  // Every line, the last included, is followed by CRLF, so a file holding a,
		      		  // LF, b yields a, CRLF, b, CRLF.
		      		  while ((line = reader.readLine()) != null) {  
		      			  results.append(line+"\r\n" ); 
		      			  Log.d("line: ",line);
		      			 }
		           reader.close(); 
		           f = null;
		        }
		        catch (Exception e1) 
		        {
		        	// On an error the text read so far is returned and the message is appended to
		        	// updateTodbMsg.
		        	if(this.updateTodbMsg==null){this.updateTodbMsg=new StringBuilder("");}
		        	updateTodbMsg.append( e1.getMessage());
		        }
		        return  results.toString();
    }
 //FTP
		public  boolean FTPUploadFiles( String urlStr, String username , String pwd, String filename, File file )  {
			    // Both shared fields are cleared first; sringRegust stays empty on every path.
			    sringRegust=""; erMsgRegust="";
			    boolean success = false;
			    // A null address, name or file returns false with an input error message.
			    if(urlStr!=null && filename!=null && file!=null ){
					    String urlmsg="";
					    StringBuffer sb = new StringBuffer("ftp://");
					    // check for authentication otherwise assume anonymous ftp
					    if (username!=null && pwd!=null) {
					      // Credentials go into the URL only when both are non-null; otherwise the
					      // URL has no user part.
					      sb.append(username);
					      sb.append(':');
					      sb.append(pwd);
					      sb.append('@');
					    }
					    sb.append(urlStr);
					    sb.append("/phototest/"); 
					    sb.append(filename);
					    sb.append(";");
					    // ;type=i asks the FTP URL handler for a binary transfer.
					    sb.append("type=i");
					    urlStr=sb.toString();
					    URLConnection urlc=null ;
					    BufferedOutputStream bos=null; // used to upload file
					    BufferedInputStream bis =null; //used to read file
					    try {
					        URL url = new URL(urlStr);
					        urlc=url.openConnection();
					        urlc.setDoOutput(true);
					        bos = new BufferedOutputStream(urlc.getOutputStream());
					        bis = new BufferedInputStream(new FileInputStream(file));
					        int i;
					        // read byte by byte until end of stream
					        while ((i = bis.read()) != -1) {
					           // Copies one byte at a time; the buffered streams keep this from
					           // becoming one system call per byte.
					           bos.write(i);
					        }
					        // Success is set before the streams are closed; a failure while
					        // closing turns it false and adds to the message.
					        success = true;
					    } catch (Exception e) {
					          success = false;
					          e.printStackTrace();
					          urlmsg +="Error "+ e.getMessage().toString();
					    } finally { 
					        try {
					          if(bis!=null) bis.close();
					        } catch (IOException ioe){
					          success = false;
					          ioe.printStackTrace();
					          urlmsg +="Error "+ ioe.getMessage().toString();
					        }
					        try {
					          if(bos!=null) bos.close();
					        } catch (IOException ioe){
					          success = false;
					          ioe.printStackTrace();
					          urlmsg +="Error "+ ioe.getMessage().toString();
					        }
					        sringRegust="";
					        erMsgRegust=urlmsg;
					    }
				}else{
			    	sringRegust="";
			    	erMsgRegust="Error Input not available."; 
			 	}
			    return success; 
 	}

/**
   * @Description: 以HTTP POST 檔案
   *
   * @param FileName 檔名
   * @param UpLoadURL 連線網址
   * @return if success to return true.
 */   	
 	public boolean UploadFiles( String FileName, String UpLoadURL ){
		String sRES="";
		String sMsg="";
		// Starts true and turns false on a non-200 status or any exception.
		boolean success = true;
		FileInputStream fileInputStream = null; DataOutputStream dos = null;
		String PD="\r\n";
		String PDD="--";
		// Boundary around the single file part; it must match the one declared in the Content-Type
		// header below.
		String bound="*****";
		String rBS="multipart/form-data;boundary="+bound;	
		try
		   {
			    fileInputStream = new FileInputStream(new File(FileName)) ;	    
			    URL url = new URL(UpLoadURL);
			    HttpURLConnection upCoon = (HttpURLConnection)url.openConnection();
			    /* 允许Input、Output，不使用Cache */
			    upCoon.setDoInput(true);
			    upCoon.setDoOutput(true);
			    upCoon.setUseCaches(false);
			    /* 设置传送的method=POST */
			    upCoon.setRequestMethod("POST");
			    /*
			    * 设置contentType 
			    */
			    upCoon.setRequestProperty( "Connection", "Keep-Alive" ); 	  
			    upCoon.setRequestProperty( "Content-Type", rBS ); //Set content type as Data Stream  
			    
			    dos = new DataOutputStream( upCoon.getOutputStream() );
			    /* 设置首部 */
			    StringBuilder sb=new StringBuilder("");
			    // Writes the part header: --*****, then Content-Disposition naming the field
			    // uploadedfile and the full FileName as filename, then a blank line.
			    sb.append(PDD).
			      append(bound).append(PD);
				sb.append("Content-Disposition: form-data; name=\"").append("uploadedfile").append("\";");  //"uploadedfile" 
			    sb.append("filename=\"").append(FileName).append("\"").append(PD);
			    sb.append(PD);		    
			    dos.writeBytes(sb.toString());
			    int bytesRead, bytesAvailable, bufferSize;
			    // Reads at most 1 MB at a time, sized by what available reports; for a 2.5 MB file
			    // that is 1 MB, 1 MB and 0.5 MB, after which available is 0, read returns 0 and
			    // the loop stops.
			    int maxBufferSize=1*1024*1024;
			    /* 取得流文件的最大可用大小 */
			    bytesAvailable = fileInputStream.available();
			    /* 允许的缓冲区大小 */
			    bufferSize = Math.min(bytesAvailable, maxBufferSize);
			    /* 建立缓冲区的空间 */
			    byte[] buffer =new byte[bufferSize];	
			    /* 读取文件 */  
			    bytesRead = fileInputStream.read(buffer, 0, bufferSize);	   
			    /* 传送文件数据直到完成 */
			    while(bytesRead>0)
			    { 
			    	dos.write(buffer, 0, bytesRead);
			    	bytesAvailable = fileInputStream.available(); 
			    	bufferSize = Math.min(bytesAvailable, maxBufferSize); 
			    	bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			    }		    
			    dos.writeBytes(PD);
			    // Closes the multipart body with --*****-- and CRLF.
			    dos.writeBytes(PDD + bound + PDD + PD);
			    /*
			    * 取得响应信息
			    */
			    int httpCode = upCoon.getResponseCode();
			    // Asking for the response code sends the request and waits for the reply.
			    if (httpCode != HttpURLConnection.HTTP_OK) { success = false; sMsg = "Error Response: " + httpCode; }
			    // sringRegust receives the status reason phrase, such as OK, not the response
			    // body.
			    sRES=upCoon.getResponseMessage();
			   fileInputStream.close();
			   dos.flush(); 
			   dos.close();
		   }
		      catch (Exception e)
		      {
					    success = false; e.printStackTrace();
					    sMsg+=  "Error "+ e.getMessage().toString();
		      }  
		      finally { try { if (fileInputStream != null) fileInputStream.close(); if (dos != null) dos.close(); } catch (IOException e) { } }
       sringRegust=sRES;
       erMsgRegust=sMsg;
	 return  success; 
	}
 	
 	/**
 	 * @Description: Socket Write String
 	 * 
 	 * @param str 傳送的字串 ip 位址 port 連接埠 charest 編碼
 	 * @see Socket
 	 * @return boolean if success to return true.
 	 * @throws IOException
 	 * @throws UnknownHostException 
 	 */ 
 	public static boolean socketStr(Context mActcontext, String str,String ip,int port , String charest) throws UnknownHostException, IOException{
 		// Static helper that connects with a 10-second timeout, writes str in the charset charest
 		// and closes the socket; false means the send failed.
 		boolean snedSuccess = true; 
 		Socket mServer = new Socket();
 		SocketAddress sc_add = new InetSocketAddress(ip,port);
 		try {
			mServer.connect(sc_add, 10000);
			 BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(mServer.getOutputStream(),charest)); 
			 Log.v("socketStr", str);
	         bw.write(str);
	         bw.flush();
	         bw.close();
	         mServer.close();

		} catch (Exception e) {
			// This close sits outside any try, so an IOException from it propagates to the caller.
			mServer.close();
			// The failure text passed to fmod.SetToastMsg includes the string that was being sent.
			fmod.SetToastMsg(e + ", str = " + str, mActcontext);
			snedSuccess = false;
		}
		return snedSuccess;
 	
 	}
 	/**
 	 * Same as socketStr but writes the bytes unchanged, with no charset.
 	 */
 	public static boolean socketByte(Context mActcontext, byte[] str,String ip,int port) throws UnknownHostException, IOException{
 		boolean snedSuccess = true; 
 		Socket mServer = new Socket();
 		SocketAddress sc_add = new InetSocketAddress(ip,port);
 		try {
			mServer.connect(sc_add, 10000);
			 OutputStream wt = mServer.getOutputStream();
		     wt.write(str);
			 wt.flush();
			 wt.close();
		     mServer.close(); 
			     
		} catch (Exception e) {
			mServer.close();
			fmod.SetToastMsg(e + ", str = " + str, mActcontext);
			snedSuccess = false;
		}
		return snedSuccess;
 	
 	}
 	/**
 	 * Returns the output stream of a socket connected with a 10-second timeout; the caller owns
 	 * it, and closing the stream closes the socket. A failed connect returns null.
 	 */
 	public static OutputStream GetSocketOutputStream(Context mActcontext,String ip,int port) throws UnknownHostException, IOException{
 		OutputStream wt = null; 
 		Socket mServer = new Socket();
 		SocketAddress sc_add = new InetSocketAddress(ip,port);
 		try {
			mServer.connect(sc_add, 10000);
			 wt = mServer.getOutputStream();
			
		} catch (Exception e) {
			mServer.close();
			wt = null;
		}
		return wt;
 	
 	}

}
