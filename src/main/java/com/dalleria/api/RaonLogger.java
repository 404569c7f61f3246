/*
 * Static logging helpers for an Android app. Messages go to logcat under one fixed tag when mode
 * is set, and to append-only text files under /sdcard when ex_Log_flag or de_Log_flag is set. The
 * three public flags are shared global switches read on every call, so setting one anywhere
 * changes logging for all callers at once. trace and trace_dialog feed both logcat and the debug
 * file, while d, e, v and error reach only logcat. printHex renders byte arrays as a hex dump with
 * forDigit and isISOControl, and sends its rows to the file through write_de, which stamps each
 * line with getCurrentTime.
 */
package com.dalleria.api;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class RaonLogger 
{

	/**
	 * Gates every logcat call; printHex also checks it before any file output, so with mode false
	 * a hex dump reaches neither logcat nor the debug file.
	 */
	public static boolean mode 			= false;  // For Android, true일 경우 로깅을 하고 false일때는 로깅을 하지 않음
	/**
	 * Read only by write_ex; when false, service messages are dropped before any file is opened.
	 */
	public static boolean ex_Log_flag 	= true;	  // 서비스 로그
	/**
	 * trace reaches the debug file whenever this is true, even if mode is false.
	 */
	public static boolean de_Log_flag 	= false;  // 디버그 로그 , true 일때만 파일에 로깅

	private static final String LOGKEY = "smartcert"; // For Android
	
	// USIMCert
	public static char forDigit(int digit, int radix) 
	{ 
		// Digits outside 0..radix-1 and radixes outside Character's 2..36 both yield the NUL char
		// instead of an exception; digits 10 and up map to lowercase letters, e.g. 11 in radix 16
		// gives 'b'.
		if ((digit >= radix) || (digit < 0)) 
		{ 
			return '\0'; 
		} 
		if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) 
		{ 
			return '\0'; 
		} 
		if (digit < 10) 
		{ 
			return (char)('0' + digit); 
		} 
		return (char)('a' + digit - 10); 
	} 
	
	public static boolean isISOControl(char ch) 
	{ 
		// True for C0 controls 0x00-0x1F and for DEL plus C1 controls 0x7F-0x9F; printHex shows
		// these as '.'.
		return (ch <= 0x9F && (ch <= 0x1F || ch >= 0x7F)); 
	 } 
	
	public static void d(String message ) 
	{
        if (mode) 
        {
           android.util.Log.d(RaonLogger.LOGKEY, message);
        }
    }
	
	public static void e(String message ) 
	{
        if (mode) 
        {
           android.util.Log.e(RaonLogger.LOGKEY, message);
        }
    }
	
	public static void v(String label, String message) 
	{
        if (mode) 
        {
           android.util.Log.v(RaonLogger.LOGKEY, message);
        }
    }   
	
	public static void trace(String message) 
	{
        if (mode) 
        {
           android.util.Log.v(RaonLogger.LOGKEY, message);
        }
        
       // Runs regardless of mode, since write_de checks only de_Log_flag.
       write_de(message);
    }
	
	public static void trace_dialog (String message) 
	{
        if (mode) 
        {
           android.util.Log.v(RaonLogger.LOGKEY, message);
        }
        
       write_de(message);
    }
	
	public static void error(String message) 
	{
        // Logs at verbose level like trace, but never touches the files.
        if (mode) 
        {
           android.util.Log.v(RaonLogger.LOGKEY, message);
        }
    }
		
	public static void printHex(final String label, final byte[] input) 
	{
        if (mode) 
        {
            android.util.Log.v(RaonLogger.LOGKEY, "> [" + label + "] " + input.length + "바이트");
            printHex(input);
        }
    }

    public static void printHex(final String label, final byte[] input, int inOff, int len)
    {
        if (mode) 
        {
            android.util.Log.v(RaonLogger.LOGKEY, "> [" + label + "] " + len + "바이트");

            // The slice is copied so the single-argument dump can index from zero;
            // System.arraycopy throws IndexOutOfBoundsException if inOff+len runs past input.
            byte[] tmp = new byte[len];
            System.arraycopy(input, inOff, tmp, 0, len);

            printHex(tmp);
        }
    }

    public static void printHex(final byte[] input) 
    { 
    	
    	if (mode) 
        {
    		int length		= input.length; 
    		int line 	= input.length / 16;
    		
    		android.util.Log.v(RaonLogger.LOGKEY, "> 00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15    0123456789abcdef");
    		android.util.Log.v(RaonLogger.LOGKEY, "> ===============================================    ================");
    		
    		// The column header goes to the debug file directly, with its own timestamp, before
    		// any row.
    		if (de_Log_flag){
  	    		 //파일에 로깅
  	  	      	
  	    		String _strMessage = "> 00 01 02 03 04 05 06 07 08 09 10 11 12 13 14 15    0123456789abcdef\n> ===============================================    ================";
  	      		_strMessage = getCurrentTime() +" "+ _strMessage;
  	      		try
  	      		{
  	      			String file_de_path = "/sdcard/usimcertlg_de.txt";
  	    				
  	    			BufferedWriter file = new BufferedWriter(new FileWriter(file_de_path, true));
  					      	 
  					try
  					{
  						file.write(_strMessage);
  						file.newLine();
  					}
  					finally
  					{
  						file.close();
  					}
  	    		 } 
  	    		  catch (IOException e)
  	    		  {
  	    			  
  	    		  }
  	    	 }
    		
    		
    		char hex; 
    		char chr; 
    		
    		for (int lineCount = 0; lineCount <= line; lineCount++)
    		{ 
    			StringBuffer displayBuffer = new StringBuffer(83);
    			
    			// Bytes on this row: 16 for full rows, the remainder on the last one.
    			int limit = Math.min(16, length - lineCount * 16); 
    			
    			for (int i = 0; i < limit; i++) 
    			{ 
    				// Upper and lower nibbles; the & 0xF drops the sign extension of negative
    				// bytes, so 0xA7 becomes 'A' and '7'.
    				hex = RaonLogger.forDigit(((int)input[ ( lineCount * 16 ) + i ] >> 4 ) & 0xF, 16); 
    				chr = RaonLogger.forDigit(((int)input[ ( lineCount * 16 ) + i ]) & 0xF, 16); 
    				displayBuffer.append(Character.toUpperCase(hex)).append(Character.toUpperCase(chr)).append(':'); 
    			} 
    			
    			// Adds 17-limit blanks of three spaces each, so the text column always starts 51
    			// characters in: 16 bytes give 48+3, 4 bytes give 12+39.
    			for (int j = 16; j >= limit; j--)  
    			displayBuffer.append("   "); 
    			
    			for (int i = 0; i < limit; i++) 
    			{  
    				// Casting a byte to char sign-extends, so bytes 0x80-0xFF become
    				// 0xFF80-0xFFFF, which isISOControl does not flag, and they are appended as
    				// they are.
    				chr = (char)input[ ( lineCount * 16 ) + i ]; 
    				if (RaonLogger.isISOControl(chr)) displayBuffer.append('.'); 
    				else displayBuffer.append((char)input[ ( lineCount * 16 ) + i ]);
    			}
    			
    			android.util.Log.v(RaonLogger.LOGKEY, "> " + displayBuffer); 
    			
    			if (de_Log_flag){
    	    		 //파일에 로깅
    	  	      	
    	  	      		String _strMessage = displayBuffer.toString();
    	  	      		
    	  	      		if (de_Log_flag){
    	  	      			// Each row becomes one separately timestamped line in the debug file.
    	  	      			RaonLogger.write_de (_strMessage);
    	  	      		}
    	  	      	
    	  	    	 }
    		} 
    	} 
    }
	
    //파일에 로깅관련 추가 start
    
    public static void write_ex (String strMessage) {
    	if( ex_Log_flag ){
  	      if(strMessage != null) {
  	    	// Null and empty messages are skipped, so no bare timestamp lines are written.
  	    	if ( strMessage.length() == 0 ) return ;
  	      		String _strMessage = strMessage;
  	      		_strMessage = getCurrentTime() +" "+ _strMessage;
  	      		try
  	      		{
  	      			String file_ex_path = "/sdcard/usimcertlg_ex.txt";
  	    				
  	    			// The file is opened in append mode and closed after every message, so nothing
  	    			// stays buffered between calls; any IOException, such as an unwritable
  	    			// /sdcard, is swallowed and that message is lost.
  	    			BufferedWriter file = new BufferedWriter(new FileWriter(file_ex_path, true));
  					      	 
  					try
  					{
  						file.write(_strMessage);
  						file.newLine();
  					}
  					finally
  					{
  						file.close();
  					}
  	    		 } 
  	    		  catch (IOException e)
  	    		  {
  	    			  
  	    		  }
  	      	 }
  	      }
    }
    
    public static void write_de (String strMessage) {
  	    // Same scheme as write_ex, but gated by de_Log_flag and writing to the debug file that
  	    // printHex also uses.
  	    if( de_Log_flag ){
  	    	if(strMessage != null) {
  	    		if ( strMessage.length() == 0 ) return ;
  	      		String _strMessage = strMessage;
  	      		_strMessage = getCurrentTime() +" "+ _strMessage;
  	      		try
  	      		{
  	      			String file_de_path = "/sdcard/usimcertlg_de.txt";
  	    				
  	    			BufferedWriter file = new BufferedWriter(new FileWriter(file_de_path, true));
  					      	 
  					try
  					{
  						file.write(_strMessage);
  						file.newLine();
  					}
  					finally
  					{
  						file.close();
  					}
  	    		 } 
  	    		  catch (IOException e)
  	    		  {
  	    			  
  	    		  }
  	         }
  	    }
    }
    
    //파일에 로깅관련 추가 end
    
    private static String getCurrentTime() {
  	  Calendar calendar = Calendar.getInstance();
  	  // Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so minute 7 prints
  	  // as 7, not 07.
  	  String strTime = String.format("%d-%d-%d %d:%d:%d",
  	  calendar.get(Calendar.YEAR),  calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
  	  
  	  return strTime;
    }
    
}
