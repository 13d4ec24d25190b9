/*
 * Wraps one SQLite table so rows can be synced from a server and exported as JSON. The constructor
 * reads the table's column names and primary-key columns once. UpdateByModiDate posts a request
 * through HttpHelper and parses the reply as a JSON array. Inside one transaction, it then
 * inserts, updates or deletes local rows, depending on whether the key already exists locally and
 * on each row's LastState value. Check_PK and Get_str_PK turn a JSON row into a key lookup. The
 * cursor converters turn query results into a JSONArray or JSON text. The public l_cursor field is
 * overwritten by every GetBySql call.
 */
package tw.com.jalmerex.FIGapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import cc.tool.HttpHelper;
import cc.tool.fmod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTableFactory {
    /**
     * Holds the parsed reply of the latest UpdateByModiDate call; it is reset to null first and
     * stays null if the reply does not parse.
     */
    public JSONArray array = null;
	/**
	 * Used both as the JSON key read from each server row and as the local column that
	 * UpdateByState writes and DeleteByState matches.
	 */
	String str_modiState = "LastState";//A :建檔 M:修改 D:刪除

	private String iv_table;	
	private HttpHelper httpHelper ;
	String[] PKcolumns ;
	
	public SQLiteDatabase sql;
	public Cursor l_cursor;
	/**
	 * Captured at construction; UpdateByModiDate reads exactly these keys from every JSON row, so
	 * the server rows must carry each local column.
	 */
	String[] columns;
	
	
	/**
	 * The SELECT is run only to learn the column names and is closed at once; the table name is
	 * concatenated into SQL as given.
	 */
	public CTableFactory(Context context, SQLiteDatabase sq, String TABLE) {
		iv_table = TABLE;
		sql = sq;		
		httpHelper = new HttpHelper(context,null);
		l_cursor = sql.rawQuery("SELECT * FROM " + TABLE, null);
		columns = l_cursor.getColumnNames();
		l_cursor.close();
		PKcolumns =GetPRIMARYKEY(iv_table).split(",");
	}
	
	
	/**
	 * Replaces l_cursor with the new cursor; the caller owns it and must close it. WHERE supplies
	 * values for ? placeholders and may be null.
	 */
	public Cursor GetBySql(String sql_T ,String[] WHERE ) {		
		Log.v("GetBySql", sql_T);
    	l_cursor = sql.rawQuery(sql_T, WHERE);
		return l_cursor;
	}
	/**
	 * Reads every column with getString, so numbers come back as JSON strings, and a SQL NULL is
	 * put as null, which org.json treats as removing the key. An empty cursor yields an empty
	 * array. Unlike the other converters, this one closes the cursor.
	 */
	public JSONArray cur2Json(Cursor cursor) {
	    JSONArray resultSet      = new JSONArray();

	    cursor.moveToFirst() ;
	    while (!cursor.isAfterLast()) {
	        int totalColumn      = cursor.getColumnCount();
	        JSONObject rowObject = new JSONObject();
	        for ( int i = 0 ;  i< totalColumn ; i++ ) {
	            if( cursor.getColumnName(i) != null ) {
	                try {
	                    rowObject.put( cursor.getColumnName(i) ,  cursor.getString(i) );              
	                }catch ( Exception e ) {
	                	Log.d("CTableFactory", e.getMessage()  );
	                }
	            }
	        }
	        resultSet.put(rowObject) ;
	        cursor.moveToNext() ;
	    }            
	    cursor.close() ;

	    return resultSet ;
	}
	/**
	 * Keeps SQLite types: blobs become Base64 text without line breaks, reals become doubles and
	 * integers become longs. A JSON exception on one column only drops that column. The cursor is
	 * left open for the caller.
	 */
	public String cursorToString(Cursor cursor){
	    JSONArray resultSet      = new JSONArray();
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	        int counts = cursor.getColumnCount();
	        JSONObject row       = new JSONObject();
	        for (int i = 0; i < counts; i++) {
	            String columnName=cursor.getColumnName(i);
	            if( columnName != null ) {
	                try{
	                    switch (cursor.getType(i)) {
	                        case android.database.Cursor.FIELD_TYPE_BLOB:
	                            row.put(columnName,Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
	                            break;
	                        case android.database.Cursor.FIELD_TYPE_FLOAT:
	                            row.put(columnName,cursor.getDouble(i));
	                            break;
	                        case android.database.Cursor.FIELD_TYPE_INTEGER:
	                            row.put(columnName,cursor.getLong(i));
	                            break;
	                        case android.database.Cursor.FIELD_TYPE_NULL:
	                            // Putting null removes the key in org.json, so NULL columns are
	                            // absent from the row object.
	                            row.put(columnName, null);
	                            break;
	                        case android.database.Cursor.FIELD_TYPE_STRING:
	                            row.put(columnName,cursor.getString(i));
	                            break;
	                        default:
	                            break;
	                    }
	                }catch (JSONException e){
	                }
	            }
	        }
	        resultSet.put(row);
	        if(!cursor.moveToNext())
	            break;
	    }
	    return resultSet.toString();
	}

	/**
	 * Builds the JSON text by hand, so, unlike cursorToString, NULL columns are kept as literal
	 * null. Strings are escaped through JSONObject.quote. Each field is written with a trailing
	 * comma that is trimmed after the row; an exception on a column just omits it.
	 */
	public String cursorToJsonString(Cursor cursor){
	    StringBuilder resultSet      = new StringBuilder("[");
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	        resultSet.append("{");
	        int counts = cursor.getColumnCount();
	        for (int i = 0; i < counts; i++) {
	            String columnName=cursor.getColumnName(i);
	            if( columnName != null ) {
	                try{	                	
	                    switch (cursor.getType(i)) {
	                        case android.database.Cursor.FIELD_TYPE_BLOB:
	                            resultSet.append("\"" +columnName + "\":\"" + Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP) + "\",");
	                            break;
	                        case android.database.Cursor.FIELD_TYPE_FLOAT:
	                            resultSet.append("\"" + columnName + "\":" + cursor.getDouble(i) + ",");
	                            break;
	                        case android.database.Cursor.FIELD_TYPE_INTEGER:
	                            resultSet.append("\"" + columnName + "\":" +  cursor.getLong(i) + ",");
	                            break;
	                        case android.database.Cursor.FIELD_TYPE_NULL:
	                            resultSet.append("\"" + columnName + "\":" + "null,");
	                            break;
	                        case android.database.Cursor.FIELD_TYPE_STRING:
	                            resultSet.append("\"" + columnName + "\":" + JSONObject.quote(cursor.getString(i)) + ",");
	                            break;
	                        default:
	                        	resultSet.append("\"" + columnName + "\":\"" +cursor.getString(i)+ "\",");
	                            break;
	                    }
	                }catch (Exception e){

	                }

	                
	            }
	        }
	        // Drops the comma after the last field, so {"a":1, becomes {"a":1 before the closing
	        // brace is added.
	        resultSet.deleteCharAt(resultSet.length() - 1);
	        
	        resultSet.append("},");
	        
	        if(!cursor.moveToNext())
	            break;         
	        
	    }
	    // A length above 1 means at least one row was written; the trailing comma after its brace
	    // is removed. An empty cursor leaves "[" and returns "[]".
	    if(resultSet.length()>1)
	    	resultSet.deleteCharAt(resultSet.length() - 1);
	    resultSet.append("]");
	    return resultSet.toString();
	}
	
	
	
	private String GetPRIMARYKEY(String TABLE) {
		StringBuilder PRIMARYKEY = new StringBuilder("");
		Cursor cursor = sql.rawQuery("PRAGMA table_info(" + TABLE + ")", null);		
        
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String pk = fmod.GetDataVal(cursor,"pk");
            if( pk.equals("0") == false )
            	PRIMARYKEY.append(name.trim()+",");                                   
        }
        cursor.close();
        if( PRIMARYKEY.length() > 0 )
        	PRIMARYKEY.delete( PRIMARYKEY.length() -1, PRIMARYKEY.length());
        return PRIMARYKEY.toString();
	}
	/**
	 * Returns 0 when the server answers "None". It returns -1 when the post fails, when the reply
	 * has five characters or fewer, or when the reply does not parse as a JSON array. Otherwise it
	 * returns how many rows were handled without a JSONException. isService must be true for
	 * inserts and deletes to happen, and for updates of rows whose state is null.
	 */
	public int UpdateByModiDate(String svrurl,String svrprc	, String str_data,boolean isService) {
		array=null;
		String rt ="";
		String data = str_data ;
		boolean bln = httpHelper.HttpWebResponsePost(svrurl+svrprc, data, "UTF-8", "");
      	int count = 0;
		if (bln){	
			// After a successful post, HttpHelper leaves the reply body in its sringRegust field.
			rt = httpHelper.sringRegust;
			Log.v("CTableFactory", rt);
			if("None".equals(rt.trim() ) ){
				return 0;
			}
            if (rt != null && rt.length() > 5) {
                try {
                    array = new JSONArray(rt);
                } catch (JSONException e) {
                	Log.v("CTableFactory",""+ e);
                    e.printStackTrace();
                }
            }else{
                return -1;
            }
			if( array != null ){
				int i = 0;
				// All rows share one transaction. A JSONException only skips its row. Any other
				// exception, such as the SQLException from insertOrThrow, leaves the loop before
				// setTransactionSuccessful, so endTransaction rolls back every row of the batch.
				sql.beginTransaction();					
				try {
				for( i = 0; i < array.length(); i++ ){
	                try {
	                    JSONObject js = array.getJSONObject(i);
	                    
	                    ContentValues cv = new ContentValues();
	                    // getString throws if a local column is missing from the JSON row, which
	                    // skips the whole row without counting it.
	                    for( int index = 0; index < columns.length ; index++ ){
	                    // A column counts as a datetime if its name contains "Date" or its value
	                    // contains 'T', '-' and ':'. Every 'T' in such a value is then replaced by
	                    // a space to fit SQLite's text date form.
	                    if( (columns[index].indexOf("Date")  > -1  ) || ( js.getString(columns[index]).indexOf('T') > -1 && js.getString(columns[index]).indexOf('-') > -1 && js.getString(columns[index]).indexOf(':') > -1 )){ 
	                        if( js.getString(columns[index]).indexOf('T') > -1 ){
	                        	cv.put(columns[index],js.getString(columns[index]).replace("T", " "));
	                        }else{
	                        	cv.put(columns[index],js.getString(columns[index]));
	                        }
	                    }else{
	    					Object value = js.get(columns[index]);
	    					// Other values keep their JSON type: integral numbers are stored as
	    					// long, decimals as double, JSON null as SQL NULL, and anything else
	    					// as text.
	    					if( value instanceof Integer || value instanceof Long ){
	    						cv.put( columns[index],js.getLong(columns[index]));	
	    					}else if ( value instanceof Boolean ){
	    						cv.put( columns[index],js.getBoolean(columns[index]));	
	    					}else if ( value instanceof Float || value instanceof Double ){
	    						cv.put( columns[index],js.getDouble(columns[index]));
	    					}else if (JSONObject.NULL.equals(value)) {
	    						cv.putNull( columns[index]);
	    					}else {
	                            cv.put(columns[index], js.getString(columns[index]));
	    					}
	                    }
	                }
	                    // Null means the lookup query threw, and it is handled the same as no
	                    // matching row.
	                    Cursor cursor = Check_PK( PKcolumns, js);
	                if( cursor  == null || cursor .getCount() == 0){//沒這筆
	                    	// A row missing locally is inserted only in service mode, and only
	                    	// when its state is A, M or blank. Rows marked D that are not present
	                    	// locally are ignored.
	                    	if( (  js.getString(str_modiState).trim().equalsIgnoreCase( "A" ) 
	                               || js.getString(str_modiState).trim().equalsIgnoreCase( "M" ) 
	                               || js.getString(str_modiState).trim().equalsIgnoreCase("")
	                             || js.getString(str_modiState) == null )
	                             && isService )
	                           {
	                            sql.insertOrThrow(iv_table, null, cv);
	                        }
	                        
	                    }else{ //有這筆資料
	                        
	                    // Update and delete run only when exactly one local row matches the key;
	                    // two or more matches leave the table unchanged, though the row is still
	                    // counted.
	                    if( cursor.getCount() == 1){
	                            String where = Get_str_PK( PKcolumns,js);
	                            // A, M or blank state updates the row even when isService is
	                            // false; D deletes it only in service mode.
	                            if( js.getString(str_modiState).trim().equalsIgnoreCase("A") 
	                                 || js.getString(str_modiState).trim().equalsIgnoreCase("M")
	                                 || js.getString(str_modiState).trim().equalsIgnoreCase("")
	                                    || ( js.getString(str_modiState) == null && isService ))
	                            {
	                            	sql.update( iv_table, cv, where, null );
	                            }else if(js.getString(str_modiState).trim().equalsIgnoreCase("D")  && isService){
	                                sql.delete(iv_table, where, null);
	                            }
	                        }                         
	                    }
	                if( cursor != null ) cursor.close();
	                 // Counts every row that got this far, including rows for which no insert,
	                 // update or delete was run.
	                 count++;	                 
	                } catch (JSONException e) {
	                   Log.v("JSONException",""+ e);
	                    e.printStackTrace();
	                }					
				}
					sql.setTransactionSuccessful();
				} finally {
					sql.endTransaction();											
				}
				return count;
			}else{
				return -1;	
			}	
		}else{
			return -1;
		}
	}
	
	
	/**
	 * Sets each slot of the given array to null in place; the array's length is unchanged.
	 */
	private void ReSet(String[] e_str) {
		for (int i = 0; i < e_str.length; i++) {
			e_str[i] = null;
		}
	}
	/**
	 * Joins key conditions with "and" and doubles single quotes. For keys ShopID and MachineID
	 * with values 001 and x'y, it builds " and ShopID = '001' and MachineID = 'x''y'". Deleting
	 * the first four characters then leaves " ShopID = '001' and MachineID = 'x''y'".
	 */
	private String Get_str_PK( String[] PKcolumns, JSONObject js) {
		StringBuilder PRIMARYKEY = new StringBuilder("");
		for (int i = 0; i < PKcolumns.length; i++) {
			// quotes in key values are doubled so they stay inside the SQL literal
			PRIMARYKEY.append(" and "+PKcolumns[i]+" = '"+String.valueOf(fmod.GetDataVal(js,PKcolumns[i],"")).replace("'", "''")+"'");
		}       
        if( PRIMARYKEY.length() > 0 )
        	PRIMARYKEY.delete( 0, 4);        
        return PRIMARYKEY.toString();
	}
	   /**
	    * The returned cursor also becomes l_cursor through GetBySql. The caller must close it, as
	    * UpdateByModiDate does after each row.
	    */
	   public Cursor Check_PK( String[] PKcolumns, JSONObject js) {
		   try{
	        	String sql_str = "Select * FROM "+iv_table+" WHERE ";     
	            String where = Get_str_PK( PKcolumns, js);
	            return GetBySql(sql_str  +   where, null);
	    	} catch (Exception e) {
				return null;
          }  
	    }
	
	/**
	 * With a null where clause, the state is written to every row of the table.
	 */
	public void UpdateByState(String State ) {
		ContentValues cv = new ContentValues();
		cv.put( str_modiState, State );
		sql.update( iv_table, cv, null, null );
	}
	/**
	 * The state is bound as a parameter, so only rows whose LastState equals it exactly are
	 * deleted.
	 */
	public void DeleteByState(String State) {		
		sql.delete(iv_table, str_modiState+"=?", new String[] {State });		
	}
	/**
	 * Returns null instead of throwing if the query fails; otherwise the caller must close the
	 * cursor.
	 */
	public Cursor GetByAll() {
		try {
			return  GetBySql("SELECT * FROM " + iv_table, null);
		}catch (Exception e){
			return null;
		}
	}
}
