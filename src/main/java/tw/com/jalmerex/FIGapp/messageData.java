/*
 * Plain holder for one pushed message's text, flag, sender, title and picture URL.
 */
package tw.com.jalmerex.FIGapp;

public class messageData {
	public String message;
	public String Push_flag;
	public String FromMobileNo;
	public String Title;
	public String Content;
	public String PicUrl;
}
