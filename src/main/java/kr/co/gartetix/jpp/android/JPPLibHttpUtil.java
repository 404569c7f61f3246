/*
 * Sends the library's push-registration and push-option calls to one server endpoint and
 * interprets the replies. Each action method URL-encodes its arguments into a form body, passes it
 * to httpRequest with an API path, and reads the reply's "result" object, where code "0000" means
 * success. httpRequest posts every call to the configured host's /jpp.jsp, naming the action in a
 * jpp_do field, and parses the whole response body as JSON. Callers share one instance, and the
 * debug flag and last failure message are static, so every caller sees and overwrites the same
 * values.
 */
package kr.co.gartetix.jpp.android;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

class JPPLibHttpUtil {
    private static final String  logTag      = "JPPLib"; 
    /**
     * When true, request bodies, raw responses, outcomes and caught exceptions are written to the
     * Android log under logTag.
     */
    private static  boolean isDebug     = false;
    /**
     * Each action method resets this to an empty string first, then sets it to the server's
     * message or the exception's message on failure; a later call from any caller overwrites it.
     */
    private static  String  message     = "";
    
    /**
     * Created eagerly when the class loads and handed out by getInstance, so all callers share it.
     */
    private static JPPLibHttpUtil _instance = new JPPLibHttpUtil();
    
    protected static JPPLibHttpUtil getInstance() {
        return _instance;
    }
    
    protected void setDebug(boolean debug) {
        isDebug = debug;
    }
    
    protected String getLastMessage() {
        return message;
    }
    
    /**
     * Posts args plus a jpp_do field to the configured host and returns the body parsed as a JSON
     * object. args must already be form-encoded, since it is sent as is. Network, HTTP and parse
     * errors propagate to the caller, and each action method catches them.
     */
    protected JSONObject httpRequest(String api, String args) throws Exception {
        
        if(isDebug) {
            Log.d(logTag, "httpRequest args: " + args);
        }
        
        // The host is read from JPPLib's "jpp_host" property on every call, so a changed property
        // applies to the next request.
        String hosturl = JPPLib.getInstance().getProperty("jpp_host");
        String path    = "/jpp.jsp";
        String ret     = "";
        // Derives the action name from the API path, e.g. "/api/readPush.do" becomes
        // "readPush.do", which the server receives as jpp_do.
        String jpp_do = api.replaceAll("/api/", ""); 
        String reqbody = args + "&jpp_do=" + jpp_do;
        
        // Every action goes to the same path, and only jpp_do tells the actions apart.
        URL obj = new URL(  hosturl + path);
        HttpURLConnection conn  = null;
        if(obj.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection httpsCon = (HttpsURLConnection) obj.openConnection();
            conn = httpsCon;
        }
        else {
            conn = (HttpURLConnection) obj.openConnection();
        }
        
        // Output must be enabled before getOutputStream is called, and all of these settings must
        // be made before the write below opens the connection.
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", Integer.toString(reqbody.length()));

        try {
        // Writes with the platform default charset; closing the writer finishes the request body
        // before the response is read.
        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

        wr.write(reqbody);
        wr.flush();
        wr.close();

        BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
        // Sizes the buffer from the declared Content-Length, or uses 1024 bytes when the server
        // sends none (-1).
        int size = conn.getContentLength();
        if(size==-1) size=1024;
        byte[] buffer = new byte[size];
        
        int read;
        int offset = 0;
        // If this first read already hits end of stream, offset becomes -1, the loop is skipped
        // and the result is an empty string.
        read = in.read(buffer, offset, size);
        offset = read;
        // the final -1 of end of stream is added to offset as well, hence offset+1 below
        while(read>-1){
            read = in.read(buffer, offset, size - offset);
            offset+=read;
            // Grows the buffer by 1024 bytes whenever it is full. For example, with Content-Length
            // 10 and a first read that returns all 10 bytes, offset is 10; the next zero-length
            // read leaves it at 10, so the buffer grows to 1034; end of stream then adds -1,
            // giving 9.
            if(offset == size){
                byte[] tmp = new byte[size+1024];
                System.arraycopy(buffer, 0, tmp, 0, size);
                buffer = tmp;
                size+=1024;
            }
        }
        in.close();
        conn.disconnect(); 
        
        // Decodes offset+1 bytes as UTF-8; in the 10-byte example that is 9+1 = 10 bytes.
        ret = new String(buffer, 0, offset+1, "UTF8");
        } finally {
            // Releases the connection even when writing, reading or decoding throws.
            conn.disconnect();
        }
        
        if(isDebug) {
            Log.d(logTag, "httpRequest ret: " + ret);
        }
        
        // Throws a JSONException if the body is not a JSON object, and an empty body counts as not
        // an object.
        return new JSONObject(ret);
    }
    
    /**
     * Registers a device for an app and user with its OS details and push token. Returns true only
     * when the reply's result code is "0000"; any other code or any exception returns false and
     * leaves the reason for getLastMessage.
     */
    protected boolean registApp(String app_id, String user_id, String udid, String os, String os_version, String token) {
        message = "";
        boolean isok = false;
        try {
            String  args = "";
                    // A null argument makes URLEncoder.encode throw, and the catch below turns
                    // that into a false result.
                    args += "appId="+URLEncoder.encode(app_id, "UTF8");
                    args += "&userId="+URLEncoder.encode(user_id, "UTF8");
                    args += "&udid="+URLEncoder.encode(udid, "UTF8");
                    args += "&os="+URLEncoder.encode(os, "UTF8");
                    args += "&osVersion="+URLEncoder.encode(os_version, "UTF8");
                    args += "&token="+URLEncoder.encode(token, "UTF8");
                    
            // A reply without a result object, code or message throws a JSONException, which also
            // ends in the catch block.
            JSONObject head = httpRequest("/api/registApp.do", args).getJSONObject("result");
            String code = head.getString("code");
            String msg = head.getString("message");
            if(code.equals("0000")) {
                isok = true;
                if(isDebug) Log.d(logTag, "registApp success");                    
            }
            else {
                if(isDebug) Log.d(logTag, "registApp fail, " + msg);
                message = msg;
            }
        }
        catch(Exception e) {
            if(isDebug) Log.e(logTag, "", e);
            // This can be null for exceptions created without a message, so getLastMessage may
            // then return null.
            message = e.getMessage();
        }
        return isok;        
    }
    
    /**
     * Sends the same appId, userId and udid keys as registApp; success and failure are reported
     * the same way.
     */
    protected boolean unregistApp(String app_id, String user_id, String udid) {
        boolean isok = false;
        message = "";
        try {
            String  args = "";
                    args += "appId="+URLEncoder.encode(app_id, "UTF8");
                    args += "&userId="+URLEncoder.encode(user_id, "UTF8");
                    args += "&udid="+URLEncoder.encode(udid, "UTF8");
                    
            JSONObject head = httpRequest("/api/unregistApp.do", args).getJSONObject("result");
            
            String code = head.getString("code");
            String msg = head.getString("message");
            if(code.equals("0000")) {
                isok = true;
                if(isDebug) Log.d(logTag, "unregistApp success");                    
            }
            else {
                if(isDebug) Log.d(logTag, "unregistApp fail, " + msg);
                message = msg;
            }
        }
        catch(Exception e) {
            if(isDebug) Log.e(logTag, "", e);
            message = e.getMessage();
        }
        return isok;        
    }    
    
    /**
     * Returns the data.info object of a "0000" reply, or null on any other code or any exception,
     * with the reason left for getLastMessage.
     */
    protected JSONObject getPushOption(String app_id, String user_id) {
        JSONObject ret = null;
        message = "";
        try {
            String  args = "";
                    args += "appId="+URLEncoder.encode(app_id, "UTF8");
                    args += "&userId="+URLEncoder.encode(user_id, "UTF8");
                    
            JSONObject json = httpRequest("/api/getPushOption.do", args);
            
            JSONObject head = json.getJSONObject("result");
            
            String code = head.getString("code");
            String msg = head.getString("message");
            
            if(code.equals("0000")) {
                // data and info are read only on success, and a success reply missing either one
                // throws and also yields null.
                JSONObject data = json.getJSONObject("data");
                if(isDebug) Log.d(logTag, "getPushOption success");                    
                ret = data.getJSONObject("info");
            }
            else {
                if(isDebug) Log.d(logTag, "getPushOption fail, " + msg);
                message = msg;
            }
        }
        catch(Exception e) {
            if(isDebug) Log.e(logTag, "", e);
            message = e.getMessage();
        }
        return ret;
    }
    
    /**
     * Saves alramtype, the option flags and pushtype for an app user; each value is sent under a
     * camel-case key, e.g. option1yn as option1Yn. The result is reported as in registApp.
     */
    protected boolean savePushOption(String app_id, String user_id, String alramtype, String option1yn, String option2yn, String option3yn, String option4yn, String option5yn, String option6yn, String option7yn, String option8yn, String option9yn, String pushtype) {
        boolean isok = false;
        message = "";
        try {
            String  args = "";
                    args += "appId="+URLEncoder.encode(app_id, "UTF8");
                    args += "&userId="+URLEncoder.encode(user_id, "UTF8");
                    args += "&alramType="+URLEncoder.encode(alramtype, "UTF8");
                    args += "&option1Yn="+URLEncoder.encode(option1yn, "UTF8");
                    args += "&option2Yn="+URLEncoder.encode(option2yn, "UTF8");
                    args += "&option3Yn="+URLEncoder.encode(option3yn, "UTF8");
                    args += "&option4Yn="+URLEncoder.encode(option4yn, "UTF8");
                    args += "&option5Yn="+URLEncoder.encode(option5yn, "UTF8");
                    args += "&option6Yn="+URLEncoder.encode(option6yn, "UTF8");
                    args += "&option7Yn="+URLEncoder.encode(option7yn, "UTF8");
                    args += "&option8Yn="+URLEncoder.encode(option8yn, "UTF8");
                    args += "&option9Yn="+URLEncoder.encode(option9yn, "UTF8");
                    args += "&pushType="+URLEncoder.encode(pushtype, "UTF8");
                    
            JSONObject head = httpRequest("/api/savePushOption.do", args).getJSONObject("result");
            
            String code = head.getString("code");
            String msg = head.getString("message");
            if(code.equals("0000")) {
                isok = true;
                if(isDebug) Log.d(logTag, "savePushOption success");                    
            }
            else {
                if(isDebug) Log.d(logTag, "savePushOption fail, " + msg);
                message = msg;
            }
        }
        catch(Exception e) {
            if(isDebug) Log.e(logTag, "", e);
            message = e.getMessage();
        }
        return isok;
    }
    
    /**
     * Sends the savePushOption fields and the registApp device fields in a single request, so the
     * server answers both with one result code.
     */
    protected boolean savePushOptionAndRegistApp(String app_id, String user_id, String udid, String os, String os_version, String token, String alramtype, String option1yn, String option2yn, String option3yn, String option4yn, String option5yn, String option6yn, String option7yn, String option8yn, String option9yn, String pushtype) {
        boolean isok = false;
        message = "";
        try {
            String  args = "";
                    args += "appId="+URLEncoder.encode(app_id, "UTF8");
                    args += "&userId="+URLEncoder.encode(user_id, "UTF8");
                    args += "&alramType="+URLEncoder.encode(alramtype, "UTF8");
                    args += "&option1Yn="+URLEncoder.encode(option1yn, "UTF8");
                    args += "&option2Yn="+URLEncoder.encode(option2yn, "UTF8");
                    args += "&option3Yn="+URLEncoder.encode(option3yn, "UTF8");
                    args += "&option4Yn="+URLEncoder.encode(option4yn, "UTF8");
                    args += "&option5Yn="+URLEncoder.encode(option5yn, "UTF8");
                    args += "&option6Yn="+URLEncoder.encode(option6yn, "UTF8");
                    args += "&option7Yn="+URLEncoder.encode(option7yn, "UTF8");
                    args += "&option8Yn="+URLEncoder.encode(option8yn, "UTF8");
                    args += "&option9Yn="+URLEncoder.encode(option9yn, "UTF8");
                    args += "&pushType="+URLEncoder.encode(pushtype, "UTF8");
                    args += "&udid="+URLEncoder.encode(udid, "UTF8");
                    args += "&os="+URLEncoder.encode(os, "UTF8");
                    args += "&osVersion="+URLEncoder.encode(os_version, "UTF8");
                    args += "&token="+URLEncoder.encode(token, "UTF8");
                    
            JSONObject head = httpRequest("/api/savePushOptionAndRegistApp.do", args).getJSONObject("result");
            
            String code = head.getString("code");
            String msg = head.getString("message");
            if(code.equals("0000")) {
                isok = true;
                if(isDebug) Log.d(logTag, "savePushOption success");                    
            }
            else {
                if(isDebug) Log.d(logTag, "savePushOption fail, " + msg);
                message = msg;
            }
        }
        catch(Exception e) {
            if(isDebug) Log.e(logTag, "", e);
            message = e.getMessage();
        }
        return isok;
    }    
    
    /**
     * Reports a push as read by its id, sent under the lower-case key pushid; returns true only on
     * code "0000".
     */
    protected boolean readPush(String pushid) {
        boolean isok = false;
        message = "";
        try {
            String  args = "";
            
                    args += "pushid="+URLEncoder.encode(pushid, "UTF8");
                    
            JSONObject head = httpRequest("/api/readPush.do", args).getJSONObject("result");
            String code = head.getString("code");
            String msg = head.getString("message");
            
            if(code.equals("0000")) {
                isok = true;
                if(isDebug) Log.d(logTag, "readPush success");                    
            }
            else {
                if(isDebug) Log.d(logTag, "readPush fail, " + msg);
                message = msg;
            }
        }
        catch(Exception e) {
            if(isDebug) Log.e(logTag, "", e);
            message = e.getMessage();
        }
        return isok;        
    }
}
