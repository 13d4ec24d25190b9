/*
 * Binds each cursor row to an inflated row layout, turning small text specs in from into the
 * strings shown in the TextViews listed in to. getView moves the shared cursor to the requested
 * row and fills from[1..] into to[0..], applying optional colour, width and font size. It then
 * stores the row's key values from from[0] as a tag on to[0] and on any buttons, and toggles
 * paired buttons or layouts from a column value. The public fields and listeners are read on every
 * getView call, so they should be set before the list is drawn.
 */
package cc.tool;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tw.com.jalmerex.FIGapp.R;

public class MsgDataCursorListAdapter extends BaseAdapter {
    public  Cursor data;
    /**
     * to[i-1] receives the text built from from[i], so to holds one entry fewer than from; to[0]
     * also carries the row tag.
     */
    public  int[]  to         =null;
    /**
     * FontSize and width are indexed like to; a zero entry leaves that view's size unchanged.
     */
    public  int[]  FontSize   =null;
    public  int[]  objLLIDs   =null;	//Layout ID 陣列,這兩個Layout選其中一個來顯示
	public  String LLChkFname =null;	//用來判斷是顯示哪一個Layout 的欄位名稱
    public  String LLChkVul   =null;	//要有哪此值就顯示哪一個Layout
    public  int[]  objBtnIDs  =null;	//Button ID 陣列
	public  String BtnChkFname=null;   	//用來判斷是顯示哪一個按鈕 的欄位名稱
    /**
     * Zero means no single button; otherwise it is the view ID of a button that gets
     * mOnButtonClick and the row tag.
     */
    public  int    btnID      =0;
    public  int[]  width      =null;    //各欄要設定之寬度
    /**
     * otherwidth[i] is applied to the view otherobj[i], so the two arrays are read in parallel and
     * otherobj needs at least as many entries.
     */
    public  int[]  otherwidth =null;    //其它欄位要設定之寬度
    public  int[]  otherobj   =null;    //其它欄位 ID
    public  int[]  objColorIDs=null;    //有資料的那一欄,字體顏色要改成<紅色或深綠色或黑色> (-1:表示所有的欄位)
    private View.OnClickListener mOnButtonClick;
    private View.OnClickListener mOnChkButtonClick;
    public  LayoutInflater  inflater;
    public  int             layout;
    public  String[]        from; 
    Resources				rs;
    
    /**
     * Keyed by the full column spec containing "E.", with each inner map giving the text for a row
     * position; the caller fills it before rows are drawn.
     */
    public HashMap<String, Map<Integer,String>> ExtenCols;
    
    public MsgDataCursorListAdapter(Context context,int layout,Cursor data,String[] from,int[] to){
    	this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout  =layout;
        this.data    =data;
        this.from    =from;
        this.to      =to;

    	rs           =context.getResources();

        ExtenCols=new HashMap<String, Map<Integer, String>>();
    }
    
    public void setOnButtonClickListener( View.OnClickListener L ) {
        mOnButtonClick = L;
    }
    public void setOnChkButtonClickListener( View.OnClickListener L ) {
        mOnChkButtonClick = L;
    }
 
    @Override
    public int getCount()  {
        return data.getCount();
    }
    @Override
    public Object getItem(int position)  {
        // Leaves the cursor on that row and returns whether the move succeeded, boxed as a
        // Boolean.
        return data.moveToPosition(position);
    }
    @Override
    public long getItemId(int position)  {
        return 0;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parents) {
        View v=convertView;
        // A recycled view keeps its earlier text, colours and visibility; only the properties set
        // below change per row.
        if(v==null)v=inflater.inflate(layout,null);

        data.moveToPosition(position);          //移動到特定的記錄位置
        // Index 0 is skipped because from[0] holds the tag columns handled after this loop.
        for(int i=1;i<from.length;i++){
            TextView tView=((TextView)v.findViewById(to[i-1]));
            String fromData=from[i];
        	if(fromData.equals("GONE")) tView.setVisibility(View.GONE);
        	else
        	if(fromData.equals("INVISIBLE")) tView.setVisibility(View.INVISIBLE);
        	else {
        		StringBuilder sTxt=new StringBuilder(""); 
	        	// A spec is one or more "prefix|column" pieces joined by ";"; for example
	        	// "No.|RECNO; |name" on row 0 shows "No.1 " followed by the name value.
	        	String[] sx=fromData.split("\\;");
	        	// With "~", exactly three pieces are read: the first is shown as prefix plus
	        	// value, and the other two form a pair. Values "A" and "B" give
	        	// prefix2+"A"+prefix3+"B". Equal values, or one empty value, show only one of
	        	// them: the second piece's value without its prefix, or else the third with its
	        	// prefix.
	        	if (fromData.indexOf("~")>=0 ){	//有此符號者表示要把二欄顯示在同一格
	        		String[] xs=sx[0].split("\\|");
	            	sTxt.append(xs[0] + fmod.GetDataVal(data,xs[1]));
	            	
	            	xs=sx[1].split("\\|");
	            	String[] fs=sx[2].split("\\|");
	            	String s1=fmod.GetDataVal(data,xs[1]);
	            	String s2=fmod.GetDataVal(data,fs[1]);
	            	if(s1.equals(s2)||s1.length()==0||s2.length()==0) {
	            		if(s1.length()!=0) sTxt.append(s1);
	            		else
	            		if(s2.length()!=0) sTxt.append(fs[0] + s2);
	            	}
	            	else
	            		sTxt.append(xs[0] + s1 + fs[0] + s2);
	        	}
	        	else
		        {
		        	for(String fx:sx){
		        	  String[] xs=fx.split("\\|");
		        	  // A piece with no "|" adds nothing.
		        	  if(xs.length>1){
		        		if(xs[1].equals("RECNO")) sTxt.append(xs[0] + (position+1));	//取目前是第幾筆,從1開始
		        		else{
		        		  if(xs[1].indexOf("E.")>=0){
		        			// The inner map is keyed by the list position, not by a cursor column.
		        			String tmpStr=ExtenCols.get(xs[1]).get(position);
		        			sTxt.append(xs[0] + tmpStr);
		        		  }
        				  else
        			      if (xs[1].indexOf(":")>=0 ) {
        					// A column part containing ":" is read as "column,Date,outputPattern".
        					// The stored value has "T" replaced by a space, is parsed as
        					// yyyy-MM-dd HH:mm:ss and is then reformatted; a second part other
        					// than "Date" adds nothing.
        					String[] zx=xs[1].split("\\,");
        					String sDate=fmod.GetDataVal(data,zx[0]).trim();
        					if(zx[1].equals("Date")) {
        						Date mdate=fmod.CDate(sDate.replace("T"," "), "yyyy-MM-dd HH:mm:ss");
        						sTxt.append(xs[0] + fmod.getDateTime(mdate, zx[2]));
        					}
        			      }
		        		  else
	        		      {
		        			sTxt.append(xs[0] + fmod.GetDataVal(data,xs[1]));
		        		  }
		        		}
		        	  }
		        	}
		        }
            
		  	    tView.setText(sTxt.toString());
		  	    
		  	    if (objColorIDs!=null){
	        		for(int j:objColorIDs){
	        			// A zero entry is ignored. A matching view turns dark green when its text
	        			// starts with "-", red when it starts with "+", and black otherwise.
	        			if(j!=0&&(j==to[i-1]||j==-1)){
	    				  if (sTxt.indexOf("-")==0)
	    				      tView.setTextColor(rs.getColor(R.color.darkgreen));//深綠色 FONT Color
	    				  else
	    			      if (sTxt.indexOf("+")==0)
	    				      tView.setTextColor(Color.RED)    ;
				  	      else
	    				      tView.setTextColor(rs.getColor(R.color.black));//黑色 FONT Color
	        			}
		  		    }
		        }
        	}
		  	    
	  	    if (width!=null){
        		if(width[i-1]!=0){
        			 // The pixel value is written straight into the view's existing layout params.
        			 v.findViewById(to[i-1]).getLayoutParams().width=width[i-1];
        		}
	        }
	  	    
	  	    if(FontSize!=null)
	  	    {
	  	    	if(FontSize[i-1]!=0){
        			  ((TextView)v.findViewById(to[i-1])).setTextSize(FontSize[i-1]);
	  	    	}
	  	    }
        }
        if (otherwidth!=null){
           for(int i=0;i<otherwidth.length;i++)
        	   v.findViewById(otherobj[i]).getLayoutParams().width=otherwidth[i];
        }
        
        TextView itemTxt=(TextView)v.findViewById(to[0]);
        // from[0] names one or more "|"-separated columns whose values are joined with "|"; values
        // X and Y give the tag "X|Y".
        String[] zs=from[0].split("\\|");
        StringBuilder DataTag=new StringBuilder(""); 
        for(String x:zs){
           DataTag.append(fmod.GetDataVal(data,x)+"|");
        }
        DataTag.delete(DataTag.length()-1, DataTag.length()); //去掉最後一個 "|"
        itemTxt.setTag(DataTag.toString());        //指定此筆值的TAG
        
        if(btnID!=0){//在 Button 上放
           Button btn=(Button)v.findViewById(btnID); //指定此筆值的按鈕  
           btn.setOnClickListener(mOnButtonClick);
           btn.setTag(DataTag.toString());        //指定此筆值的TAG
        }
        
        // Both buttons share mOnChkButtonClick and the same tag, so a listener tells them apart by
        // view ID. An empty BtnChkFname value shows the second button, and any other value shows
        // the first.
        if( (objBtnIDs!=null)&&(BtnChkFname!=null) ){ //有二個按鈕
        	Button btn1=(Button)v.findViewById(objBtnIDs[0]);
        	btn1.setOnClickListener(mOnChkButtonClick);
        	btn1.setTag(DataTag.toString());   //指定此筆值的TAG
        	Button btn2=(Button)v.findViewById(objBtnIDs[1]);
        	btn2.setOnClickListener(mOnChkButtonClick);
        	btn2.setTag(DataTag.toString());   //指定此筆值的TAG
        	
           if( fmod.GetDataVal(data,BtnChkFname).length()==0){
              btn1.setVisibility(Button.GONE); 
              btn2.setVisibility(Button.VISIBLE); 
           }
           else{
              btn1.setVisibility(Button.VISIBLE); 
              btn2.setVisibility(Button.GONE); 
           }
        }
        
        if( (objLLIDs!=null)&&(LLChkFname!=null) ){ //有二個Layout
        	LinearLayout ll1=(LinearLayout)v.findViewById(objLLIDs[0]);
        	LinearLayout ll2=(LinearLayout)v.findViewById(objLLIDs[1]);
        	
           // A column value equal to LLChkVul shows the second layout; any other value shows the
           // first.
           if( fmod.GetDataVal(data,LLChkFname).equals(LLChkVul)){
        	  ll1.setVisibility(LinearLayout.GONE); 
              ll2.setVisibility(LinearLayout.VISIBLE); 
           }
           else{
	          ll1.setVisibility(LinearLayout.VISIBLE); 
	          ll2.setVisibility(LinearLayout.GONE); 
           }
        }
        
       return v;
    }
}
