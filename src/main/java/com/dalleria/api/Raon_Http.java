/*
 * Sends a form-encoded request to a remote JSON service and returns the reply parsed into a Map.
 * Send_Data turns the numeric request code into a target URL, choosing among three mobile hosts by
 * the "com" entry of the input map, then calls Set_Parameter to build the body from the same map.
 * It writes the body on an HTTP or HTTPS connection with short timeouts, reads the response and
 * parses it with Jackson's ObjectMapper. Steps are traced through RaonLogger, and any failure is
 * rethrown to the caller once the streams are closed.
 */
package com.dalleria.api;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class Raon_Http{
	
	public Activity activity = null;
	
	 
	public Raon_Http(Activity activity) {
		
	}
	
	@SuppressLint("NewApi")
	public static Map<String, Object> Send_Data(String Type_API, Map<String,Object> map_value) throws Exception{
		
		String ServerURL					= "https://mobile-2.service.example/app/mobile/JSONService.do";
		URL url 							= null;
		String jsonStr 						= null;
		BufferedReader in 					= null;
		PrintWriter out 					= null;
		Map map 							= null;
		String parameter					= null;
		
		// Type_API must be a decimal number such as "201" or "1003"; anything else makes parseInt
		// throw NumberFormatException before any connection is made.
		int Http_Int = Integer.parseInt(Type_API);
		// "com" must be a String if present; values other than "1", "2" or "3" keep the default,
		// which is the same host as "2".
		String com = (String)map_value.get("com");
		if(com != null){
			if (com.equals("1")){
				ServerURL = "https://mobile-1.service.example/app/mobile/JSONService.do";
			}else if (com.equals("2")){
				ServerURL = "https://mobile-2.service.example/app/mobile/JSONService.do";
			}else if (com.equals("3")){
				ServerURL = "https://mobile-3.service.example/app/mobile/JSONService.do";
			}
		}

		try
		{
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) { 
		        android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build(); 
		        android.os.StrictMode.setThreadPolicy(policy); 
		    } 
			
			// Code 201 goes to a fixed check host and then reaches default only to log; 1003 uses
			// the host picked from "com"; other codes set no URL here.
			switch(Http_Int){
	
				case 201 :
					url = new URL ("https://check.service.example:9201/app/serviceCheck.do");
					// falls through
				default :	
					RaonLogger.trace("Raon_Http ServerURL : ServerURL_multi");
					break;
				case 1003 :
					url = new URL(ServerURL);
					break;
			}
			// Setting (system property) raon.server.url: the request goes to that base URL, same path.
			if (System.getProperty("raon.server.url") != null)
				url = new URL(System.getProperty("raon.server.url") + url.getPath());
			
			URLConnection conn = null;
			
			// HttpsURLConnection extends HttpURLConnection, so both branches feed the same setup
			// below.
			if ( url.getProtocol().toLowerCase().equals("https") )
	        {
	            HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
	            conn = https;
	        }
	        else
	        {
	            conn = (HttpURLConnection)url.openConnection();
	        }
			
			// Enabling output makes HttpURLConnection send the request as a POST; caching is off
			// so every call reaches the server.
			conn.setDoOutput(true);
			conn.setUseCaches(false); 
			
			// Connect times out after 1000 ms and each read after 5000 ms; the two
			// System.setProperty calls change JVM-wide settings, not just this connection.
			System.setProperty("sun.net.client.defaultConnectTimeout", "1000");
			System.setProperty("sun.net.client.defaultReadTimeout", "5000");
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(5000);
			
			// URLEncoder output is plain ASCII, so the PrintWriter's default charset does not
			// alter the body.
			parameter = Set_Parameter(Type_API, map_value);
			RaonLogger.trace("Raon_Http Send_Data parameter "+parameter);
			
			out = new PrintWriter(conn.getOutputStream()); 
			out.print(parameter); 
			out.flush(); 
			RaonLogger.trace("Raon_Http Send_Data End out Flush");
			InputStream is = conn.getInputStream(); 
			
			in = new BufferedReader(new InputStreamReader(is), 8192);
			RaonLogger.trace("Raon_Http Send_Data End InputStream");
			jsonStr = null;
			
			// only the last line of the response is kept
			String line;
			while((line = in.readLine()) != null){ 
				jsonStr = line;
	        };
	        
	        ObjectMapper om = new ObjectMapper();
			RaonLogger.trace("Raon_Http Send_Data jsonStr jsonStr"+jsonStr);
			// The reply must be a single JSON object; Jackson throws on anything else and the
			// exception propagates out of Send_Data.
			map = om.readValue(jsonStr, new TypeReference<Map<String, Object>>(){});
		}
		catch(Exception e){
			// The callers turn a failed request into their server-connection error.
			throw e;
		}
		finally 
		{
			// Streams are closed whether or not the request succeeded; close errors are ignored so
			// they cannot replace the original exception.
			if (out != null)
				try { out.close(); } catch(Exception ex) {} 
			if (in != null) 
				try { in.close(); } catch(Exception ex) {} 
			
			RaonLogger.trace("Raon_Http Send_Data jsonStr End");
		}
	
		return map;
		
	}
	
	/**
	 * Builds an application/x-www-form-urlencoded body for the given code, encoding every key and
	 * value as UTF-8; for example code 1003 with ctn "X" and com "1" gives
	 * service_tp=1003&ctn=X&flag=2&teletype=1&call_app_pkg= and codes other than 201 and 1003
	 * return null.
	 */
	public static String Set_Parameter(String Type_API, Map<String,Object> map_value){
		
		String parameter = null;

		switch(Integer.parseInt(Type_API)){
	
			
			case 201 : try 
					{
						parameter = URLEncoder.encode("service_tp", "UTF-8")+"="+URLEncoder.encode("201", "UTF-8");
						// Code 201 needs teletype, ctn, sitecode and sms_yn: a missing entry
						// throws NullPointerException from toString or URLEncoder, which is not
						// caught here; teletype and sitecode may be any object, while ctn and
						// sms_yn must be Strings.
						parameter += "&" + URLEncoder.encode("teletype", "UTF-8") +"="+ URLEncoder.encode(map_value.get("teletype").toString(), "UTF-8");
						parameter += "&" + URLEncoder.encode("ctn", "UTF-8") +"="+ URLEncoder.encode((String)map_value.get("ctn"), "UTF-8");
						parameter += "&" + URLEncoder.encode("sitecode", "UTF-8") +"="+ URLEncoder.encode(map_value.get("sitecode").toString(), "UTF-8");
						parameter += "&" + URLEncoder.encode("sms_yn", "UTF-8") +"="+ URLEncoder.encode((String)map_value.get("sms_yn"), "UTF-8");
					}
					catch (UnsupportedEncodingException e) 
					{
						// Java guarantees UTF-8 support, so this handler is not reached in
						// practice.
						RaonLogger.trace("Raon_Http Set_Paramenter Error - Type "+ Type_API + "Message " + e.getMessage());
					} 
					break;
			case 1003 : try
					{
						String call_app_pkg = "";
						RaonLogger.trace(String.valueOf(map_value.get("call_app_pkg")));
						// call_app_pkg is optional and defaults to an empty value, unlike ctn,
						// which must be present.
						if(map_value.get("call_app_pkg")!=null){
							call_app_pkg = map_value.get("call_app_pkg").toString();
						}
						
						parameter = URLEncoder.encode("service_tp", "UTF-8")+"="+URLEncoder.encode("1003", "UTF-8");
						parameter += "&" + URLEncoder.encode("ctn", "UTF-8") +"="+ URLEncoder.encode((String)map_value.get("ctn"), "UTF-8");
						parameter += "&" + URLEncoder.encode("flag", "UTF-8") +"="+ URLEncoder.encode("2", "UTF-8");
						// For code 1003, the teletype field takes its value from the "com" entry
						// (empty when there is none), and flag is always "2".
						parameter += "&" + URLEncoder.encode("teletype", "UTF-8") +"="+ URLEncoder.encode(map_value.get("com")!=null ? (String)map_value.get("com") : "", "UTF-8");
						parameter += "&" + URLEncoder.encode("call_app_pkg", "UTF-8") +"="+ URLEncoder.encode(call_app_pkg, "UTF-8");					
					}
					catch (UnsupportedEncodingException e) 
					{
						RaonLogger.trace("Raon_Http Set_Paramenter Error - Type "+ Type_API + "Message " + e.getMessage());
					} 
					break;
				
		}
		
		return parameter;
		
	}
	
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier()
	{
	    public boolean verify(String hostname, SSLSession session)
	    {
	        return true;
	    }
	};
		
}
