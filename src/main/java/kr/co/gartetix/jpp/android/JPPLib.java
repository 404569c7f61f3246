/*
 * Keeps one shared instance that reads push settings from an XML resource and stores them in the
 * private SharedPreferences file "JPP_GCM_Property". It also runs push requests off the calling
 * thread. `init` or `initWithDebug` must run first, because `getProperty` returns null and the GCM
 * methods call `context.getApplicationContext()` until a Context is set. The GCM methods register
 * or unregister through `GCMRegistrar` and then poll the stored "prefGCMRegsterID" on a Timer
 * thread. The server methods read the stored ids when called, call `JPPLibHttpUtil` on a new Timer
 * thread, and report back through the caller's Handler.
 */
package kr.co.gartetix.jpp.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JPPLib {
	
	private final static String logTag = "JPPLib";
	
	// 메시지
	public final static int GCM_REGIST_REQUEST = 10000;		// GCM 등록관련
	/**
	 * Each request code is sent back as `Message.arg1`. `arg2` is 0 on success and -1 on failure,
	 * and `obj` carries a result or an error text where one exists.
	 */
	public final static int JPP_REGIST_REQUEST = 10001;		// JPP 등록관련
	public final static int GET_PUSH_OPTION_REQUEST = 10002;
	public final static int SAVE_PUSH_OPTION_REQUEST = 10003;
	public final static int READ_PUSH_REQUEST = 10004;
	public final static int JPP_UNREGIST_REQUEST = 10005;	// JPP 등록해제 관련
	public final static int GCM_UNREGIST_REQUEST = 10006;	// GCM 등록해제 관련
	public final static int SAVE_PUSH_OPTION_AND_REGIST_APP_REQUEST = 10007;
	
	// static 관련
	private static JPPLib m_propertyUtil = new JPPLib();
	/**
	 * Only gates logging in `init`. Only `initWithDebug` sets it, and nothing resets it, so once
	 * set it stays true for the process.
	 */
	private boolean isDebug	= false;
	public static synchronized void initWithDebug(Context ctx,int xml_jppconfig){
		m_propertyUtil.isDebug = true;
		init(ctx,xml_jppconfig);
		JPPLibHttpUtil.getInstance().setDebug(true);
		// Written after `init` returns because `init` always stores "false" under "isdebug" as its
		// last step; reversing the order would leave "false" stored.
		m_propertyUtil.setProperty("isdebug","true");
	}
	
	private Context context	= null;
	private JPPLib(){		
	}	
	
	/**
	 * Scans the XML for the text of the appid, projectid and hosturl elements and saves them. The
	 * Context is stored first so the `setProperty` calls at the end are not skipped.
	 */
	public static synchronized void init(Context ctx,int xml_jppconfig){
		m_propertyUtil.setContext(ctx);
	
		// getting property
		String APPID = "";
		String projectID = "";
		String HOSTURL = "";
		
		// Selects which variable the next TEXT event fills. It starts at 0, so text seen before
		// any recognized tag is taken as the appid.
		int tag = 0;
		
		Resources res = ctx.getResources();
		XmlResourceParser xrp = res.getXml(xml_jppconfig);
	
		try{
			// Moves past START_DOCUMENT before the loop reads the event type.
			xrp.next();
			
			int eventType = xrp.getEventType();
			
			while(eventType!= XmlPullParser.END_DOCUMENT){
			
				if(eventType == XmlPullParser.START_DOCUMENT){
					
				}else if(eventType == XmlPullParser.START_TAG){
					
					// A start tag with any other name leaves `tag` unchanged. Any END_TAG sets it
					// to -1, so text after a closing tag is ignored until a known tag opens.
					if(xrp.getName().equals("appid")){
						tag = 0;
					}else if(xrp.getName().equals("projectid")){
						tag = 1;
					}else if(xrp.getName().equals("hosturl")){
						tag = 2;
					}
					
				}else if(eventType == XmlPullParser.END_TAG){
					
					tag = -1;
					
				}else if(eventType == XmlPullParser.TEXT){
					switch(tag){
					case 0:
						APPID = xrp.getText();
						break;
					case 1:
						projectID = xrp.getText();
						break;
					case 2:
						HOSTURL = xrp.getText();
						break;
					default:
						break;
					}
				}
				
				eventType = xrp.next();
			}
			if(m_propertyUtil.isDebug){
				 Log.d(logTag,"appid=" + APPID);
				 Log.d(logTag,"projectID=" + projectID);
				 Log.d(logTag,"hosturl=" + HOSTURL);
			}
			
		}catch(XmlPullParserException e1){
			if(m_propertyUtil.isDebug){
				Log.e(logTag,"",e1);
			}
		}catch(IOException e2){
			if(m_propertyUtil.isDebug){
				Log.e(logTag,"",e2);
			}
		}finally{
			xrp.close();
		}
		
		
		// Runs even after a parse or IO error. Values not yet read are then saved as empty
		// strings, which overwrite whatever an earlier `init` stored.
		m_propertyUtil.setJPPHostURL(HOSTURL);
		m_propertyUtil.setProperty("projectid", projectID);
		m_propertyUtil.setProperty("appid", APPID);
		
		// app 환경설정
		m_propertyUtil.setProperty("appid", APPID); 
		m_propertyUtil.setProperty("isdebug","false");
	}
	
	public static synchronized JPPLib getInstance(){
		return m_propertyUtil;
	}
	
	/* ====================================================== */
	/* SharedPreference	 */
	protected String getProperty(String key){
		// Returns null when no Context has been set or when the key was never stored.
		String s = null;
		
		if(this.context==null) return s;
		
		SharedPreferences prefs =
				context.getSharedPreferences("JPP_GCM_Property", Context.MODE_PRIVATE);

		s = prefs.getString(key, null);
		return s;
	}

	/**
	 * Uses `commit()`, so the write has finished before the method returns. The polling tasks
	 * below rely on reads made after it.
	 */
	protected void setProperty(String key,String value){
		if(this.context==null) return;
		
		SharedPreferences prefs =
				context.getSharedPreferences("JPP_GCM_Property", Context.MODE_PRIVATE);
		
	     SharedPreferences.Editor editor = prefs.edit();
	     editor.putString(key, value);
	     editor.commit();
	}
	
	/**
	 * Public writer for "udid", which `registApp`, `unregistApp` and `savePushOptionAndRegistApp`
	 * read when they are called.
	 */
	public void setUDID(String value){
		if(this.context==null) return;
		SharedPreferences prefs =
				context.getSharedPreferences("JPP_GCM_Property", Context.MODE_PRIVATE);
		
	     SharedPreferences.Editor editor = prefs.edit();
	     editor.putString("udid", value);
	     editor.commit();
	}
	
	protected void removeProperty(String key){
		if(this.context==null) return;
		
		SharedPreferences prefs =
				context.getSharedPreferences("JPP_GCM_Property", Context.MODE_PRIVATE);

	     SharedPreferences.Editor editor = prefs.edit();
	     editor.remove(key);
	     editor.commit();
	}
	
	/* ====================================================== */
	/* GCM Based Public Methods	 */
	/**
	 * GCM 등록하는 구문.
	 */
	public void registGcm(final Handler mHandler){
		// A non-empty cached id is reported at once as success, without contacting GCM.
		String sRegId = getProperty("prefGCMRegsterID");
		
		if(sRegId!=null && !sRegId.equals("") ){
			Message msg = mHandler.obtainMessage(); 
			msg.arg1 = GCM_REGIST_REQUEST; 
			msg.arg2 = 0;
			msg.obj = sRegId;
			mHandler.sendMessageDelayed(msg, 100); 
			
			return;
		}
		
		GCMRegistrar.checkDevice(context.getApplicationContext());
		GCMRegistrar.checkManifest(context.getApplicationContext());
		
		final String regId = GCMRegistrar.getRegistrationId(context.getApplicationContext());
	     // `getRegistrationId` returns "" when GCM holds no id. Only then is a registration
	     // started and its result awaited.
	     if ("".equals(regId)) {
	    	 
	    		// 새로운 regId를 받은 경우 
				removeProperty("prefGCMRegsterID");
				
				// The project number comes from what `init` stored. This class does not write
				// "prefGCMRegsterID" on this path, so the task below waits for other code to store
				// it.
				GCMRegistrar.register(context.getApplicationContext(), getProperty("projectid"));
				
				// 등록 ID가 저장될 때까지 1초 간격으로 최대 약 20초간 대기
				TimerTask myTask = new TimerTask() { 
			        public void run() { 
			        	String sRegId = null;
			        	int cnt = 0;
						
			        	// Reads, sleeps one second if still empty, and gives up once `cnt` exceeds
			        	// 20. Traced: `cnt` runs from 0 to 21, giving 22 reads and 22 sleeps,
			        	// about 22 seconds. The last sleep is followed by no further read.
			        	while(true){
							sRegId = getProperty("prefGCMRegsterID");
							if(sRegId==null || sRegId.equals("")){
								// time Out 설정
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								break;
							}
							
							if(cnt>20) {
								break;
							}
							cnt++;
						}
						// Failure is reported with `arg2` -1 and no `obj`.
						if(sRegId==null || sRegId.equals("")){
							Message msg = mHandler.obtainMessage();
							msg.arg1 = GCM_REGIST_REQUEST; 
				 			msg.arg2 = -1;
				 			mHandler.sendMessageDelayed(msg, 100); 
							return;
						}
						
						Message msg = mHandler.obtainMessage(); 
			 			msg.arg1 = GCM_REGIST_REQUEST; 
			 			msg.arg2 = 0;
			 			msg.obj = sRegId;
			 			mHandler.sendMessageDelayed(msg, 100); 
			        } 
			    }; 
			    // Each call starts its own Timer thread. The task begins 100 ms later, and the
			    // Timer is never cancelled.
			    Timer timer = new Timer(); 
			    timer.schedule(myTask, 100);
	     }else { 
	    	 // Already Registered 
	    	 setProperty("prefGCMRegsterID", regId);
	    	 
	    	 Message msg = mHandler.obtainMessage(); 
			 msg.arg1 = GCM_REGIST_REQUEST; 
			 msg.arg2 = 0;
			 msg.obj = regId;
			 mHandler.sendMessageDelayed(msg, 100); 
	     }	
	}
	
	/**
	 * If overwrite is true, the stored GCM id is discarded and registered anew.
	 */
	public void registGcm(final Handler mHandler,final boolean overwrite){
		String sRegId = getProperty("prefGCMRegsterID");
		
		// Clearing the cached id forces the `GCMRegistrar` path below. If GCM still has an id,
		// that id is stored again and reported rather than replaced by a new one.
		if(overwrite) {
			removeProperty("prefGCMRegsterID");
			sRegId = null;
		}
		
		if(sRegId!=null && !sRegId.equals("") ){
			Message msg = mHandler.obtainMessage(); 
			msg.arg1 = GCM_REGIST_REQUEST; 
			msg.arg2 = 0;
			msg.obj = sRegId;
			mHandler.sendMessageDelayed(msg, 100); 
			
			return;
		}
		
		GCMRegistrar.checkDevice(context.getApplicationContext());
		GCMRegistrar.checkManifest(context.getApplicationContext());
		
		final String regId = GCMRegistrar.getRegistrationId(context.getApplicationContext());
	     if ("".equals(regId)) {
	    	 
	    		// 새로운 regId를 받은 경우 
				removeProperty("prefGCMRegsterID");
				GCMRegistrar.register(context.getApplicationContext(), getProperty("projectid"));
				
				// 등록 ID가 저장될 때까지 1초 간격으로 최대 약 20초간 대기
				TimerTask myTask = new TimerTask() { 
			        public void run() { 
			        	String sRegId = null;
			        	int cnt = 0;
						
			        	// Same bounded polling as the single-argument version: up to 22 one-second
			        	// waits before failure is reported.
			        	while(true){
							sRegId = getProperty("prefGCMRegsterID");
							if(sRegId==null || sRegId.equals("")){
								// time Out 설정
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else{
								break;
							}
							
							if(cnt>20) {
								break;
							}
							cnt++;
						}
						if(sRegId==null || sRegId.equals("")){
			        		
			        		Message msg = mHandler.obtainMessage();
							msg.arg1 = GCM_REGIST_REQUEST; 
				 			msg.arg2 = -1;
				 			mHandler.sendMessageDelayed(msg, 100); 
							return;
						}
						
						Message msg = mHandler.obtainMessage(); 
			 			msg.arg1 = GCM_REGIST_REQUEST; 
			 			msg.arg2 = 0;
			 			msg.obj = sRegId;
			 			mHandler.sendMessageDelayed(msg, 100); 
			        } 
			    }; 
			    Timer timer = new Timer(); 
			    timer.schedule(myTask, 100);
	     }else { 
	    	 // Already Registered 
	    	 setProperty("prefGCMRegsterID", regId);
	    	 
	    	 Message msg = mHandler.obtainMessage(); 
			 msg.arg1 = GCM_REGIST_REQUEST; 
			 msg.arg2 = 0;
			 msg.obj = regId;
			 mHandler.sendMessageDelayed(msg, 100); 

	     }	
	}
	
	/**
	 * GCM 등록해체하는 구문
	 */
	public void unregistGcm(final Handler mHandler){
		String sRegId = getProperty("prefGCMRegsterID");
	
		// With no stored id there is nothing to remove, so success is reported without calling
		// GCM.
		if(sRegId==null || sRegId.equals("")){
			Message msg = mHandler.obtainMessage(); 
			msg.arg1 = GCM_UNREGIST_REQUEST; 
			msg.arg2 = 0;
			mHandler.sendMessageDelayed(msg, 100); 
			return;
		}

		GCMRegistrar.checkDevice(context.getApplicationContext());
		GCMRegistrar.checkManifest(context.getApplicationContext());
		
		// The task below reports success only once the stored id has been cleared from preferences. It
		// sleeps one second between checks, with no limit on attempts.
		GCMRegistrar.unregister(context.getApplicationContext());
				
		// 저장된 등록 ID가 삭제될 때까지 1초 간격으로 대기
		TimerTask myTask = new TimerTask() { 
	        public void run() { 
	        	String sRegId = null;
				// Success is sent once, when the id is found empty, and then the loop exits. While
				// the id stays stored the task thread keeps sleeping.
				while(true){
					sRegId = getProperty("prefGCMRegsterID");
					if(sRegId==null || sRegId.equals("")){
						Message msg = mHandler.obtainMessage(); 
						msg.arg1 = GCM_UNREGIST_REQUEST; 
		    			msg.arg2 = 0;
		    			mHandler.sendMessageDelayed(msg, 100); 
		    			break;
					}else{
						// time Out 설정
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
	             
	        } 
	    }; 
	    Timer timer = new Timer(); 
	    timer.schedule(myTask, 100);
		
	}
	

	
	/* ====================================================== */
	/* JPP Based Public Methods	 */
	/**
	 * 디바이스를 기록한다.
	 */
	public void registApp(String userID,final Handler mHandler){
		// The OS name is fixed as "android" and the version comes from `Build.VERSION.RELEASE`.
		// Both are sent with the stored ids.
		String os = "android";
		String os_version = android.os.Build.VERSION.RELEASE;
		
		final String fAPP_ID = getProperty("appid");
		final String fuserID = userID;
		final String fudid = getProperty("udid");
		final String fos = os;
		final String fos_version = os_version;
		// Read now, on the calling thread. If GCM registration has not yet stored an id, the token
		// sent is null.
		final String ftoken = getProperty("prefGCMRegsterID");
		
		TimerTask myTask = new TimerTask() { 
	        public void run() {
	        	// The network call runs on the Timer thread. On failure the text from
	        	// `getLastMessage` is passed as `msg.obj`.
	        	boolean res = JPPLibHttpUtil.getInstance().registApp(fAPP_ID, fuserID, fudid, fos, fos_version, ftoken);
				if(res){
		 			Message msg = mHandler.obtainMessage(); 
		 			msg.arg1 = JPP_REGIST_REQUEST; 
	    			msg.arg2 = 0;
		 			mHandler.sendMessageDelayed(msg, 100); 
				}else{
					Message msg = mHandler.obtainMessage(); 
					msg.arg1 = JPP_REGIST_REQUEST; 
		 			msg.arg2 = -1;
		 			msg.obj = JPPLibHttpUtil.getInstance().getLastMessage();
		 			mHandler.sendMessageDelayed(msg, 100);
				}
	        } 
	    }; 
	    Timer timer = new Timer(); 
	    timer.schedule(myTask, 100);
	}
	
	/**
	 * 디바이스를 DB에서 삭제한다.
	 */
	public void unregistApp(String userID,final Handler mHandler){
		// `m_propertyUtil` and `this` are the same single instance, so this reads the same
		// preferences as `getProperty`.
		final String fAPP_ID = m_propertyUtil.getProperty("appid");
		final String fuserID = userID;
		final String fudid = m_propertyUtil.getProperty("udid");
		
		TimerTask myTask = new TimerTask() { 
	        public void run() {
	        	// Sends appid, user id and udid only; no token or OS details.
	        	boolean res = JPPLibHttpUtil.getInstance().unregistApp(fAPP_ID, fuserID, fudid);
				if(res){
		 			Message msg = mHandler.obtainMessage(); 
		 			msg.arg1 = JPP_UNREGIST_REQUEST; 
	    			msg.arg2 = 0;
		 			mHandler.sendMessageDelayed(msg, 100); 
				}else{
					Message msg = mHandler.obtainMessage(); 
					msg.arg1 = JPP_UNREGIST_REQUEST; 
		 			msg.arg2 = -1;
		 			msg.obj = JPPLibHttpUtil.getInstance().getLastMessage();
		 			mHandler.sendMessageDelayed(msg, 100);
				}
	        } 
	    }; 
	    Timer timer = new Timer(); 
	    timer.schedule(myTask, 100);
	}
	
	/**
	 * 푸시 옵션을 조회한다.
	 */
	public void getPushOption(String userID,final Handler mHandler){
		
		final String fAPP_ID = m_propertyUtil.getProperty("appid");;
		final String fuserID = userID;
		
		TimerTask myTask = new TimerTask() {
			public void run() {
				
				JSONObject res = JPPLibHttpUtil.getInstance()
						.getPushOption(fAPP_ID, fuserID);
				
				// A null JSON result means the request failed, and `getLastMessage` supplies the
				// reason.
				if (res != null) {
					try {
						// `getString` throws if any of these eleven keys is missing. The catch
						// below then reports `arg2` -1 with the exception message.
						String alramtype = res.getString("alramtype");
						String option1yn = res.getString("option1yn");
						String option2yn = res.getString("option2yn");
						String option3yn = res.getString("option3yn");
						String option4yn = res.getString("option4yn");
						String option5yn = res.getString("option5yn");
						String option6yn = res.getString("option6yn");
						String option7yn = res.getString("option7yn");
						String option8yn = res.getString("option8yn");
						String option9yn = res.getString("option9yn");
						String pushtype = res.getString("pushtype");
						
						// 사용자나 유효한 토큰이 없으면 모든 옵션을 N으로 처리
						if(!res.has("userid2")
								|| res.getString("userid2")==null
								|| res.getString("userid2").equals("")
								|| res.getString("userid2").equals("null")){
							option1yn = "N";
							option2yn = "N";
							option3yn = "N";
							option4yn = "N";
							option5yn = "N";
							option6yn = "N";
							option7yn = "N";
							option8yn = "N";
							option9yn = "N";
						}
						// Any token under 50 characters counts as invalid. For example,
						// "simulator" or a 20-character token turns all nine options to "N".
						// `alramtype` and `pushtype` keep their server values either way.
						if(!res.has("token")
								|| res.getString("token")==null
								|| res.getString("token").equals("")
								|| res.getString("token").equals("null")
								|| res.getString("token").equals("-1")
								|| res.getString("token").equals("none")
								|| res.getString("token").equals("simulator")
								|| res.getString("token").length()<50 ){
							option1yn = "N";
							option2yn = "N";
							option3yn = "N";
							option4yn = "N";
							option5yn = "N";
							option6yn = "N";
							option7yn = "N";
							option8yn = "N";
							option9yn = "N";
						}
	
						// Sent as `msg.obj` with `arg2` 0, so the handler receives a
						// `JPPLibPushOptionData`, not the raw JSON.
						JPPLibPushOptionData data = new JPPLibPushOptionData(
								alramtype, option1yn, option2yn, option3yn,
								option4yn, option5yn, option6yn, option7yn,
								option8yn, option9yn, pushtype);
						Message msg = mHandler.obtainMessage();
						msg.arg1 = GET_PUSH_OPTION_REQUEST;
						msg.arg2 = 0;
						msg.obj = data;
						mHandler.sendMessageDelayed(msg, 100);
	
					} catch (Exception ex) {
						Message msg = mHandler.obtainMessage();
						msg.arg1 = GET_PUSH_OPTION_REQUEST;
						msg.arg2 = -1;
						msg.obj = ex.getMessage();
						mHandler.sendMessageDelayed(msg, 100);
					}
	
				} else {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = GET_PUSH_OPTION_REQUEST;
					msg.arg2 = -1;
					msg.obj = JPPLibHttpUtil.getInstance().getLastMessage();
					mHandler.sendMessageDelayed(msg, 100);
				}
			} // run()
		}; // TimerTask
	
		Timer timer = new Timer();
		timer.schedule(myTask, 100);
	}
	
	/**
	 * 푸시 옵션을 저장한다.
	 */
	public void savePushOption(String userID,final JPPLibPushOptionData option,final Handler mHandler){
		
		// The option getters run later, on the Timer thread, so `option` must be non-null and its
		// values are the ones it holds at that time.
		final String fAPP_ID = m_propertyUtil.getProperty("appid");
		final String fuserID = userID;
		final JPPLibPushOptionData foption = option;
		
		TimerTask myTask = new TimerTask() { 
	        @Override 
	        public void run() {
	        	boolean res = JPPLibHttpUtil.getInstance().savePushOption(
	        			fAPP_ID,
	        			fuserID,
	        			foption.getAlramtype(),
	        			foption.getOption1yn(),
	        			foption.getOption2yn(),
	        			foption.getOption3yn(),
	        			foption.getOption4yn(),
	        			foption.getOption5yn(),
	        			foption.getOption6yn(),
	        			foption.getOption7yn(),
	        			foption.getOption8yn(),
	        			foption.getOption9yn(),
	        			foption.getPushtype());
				if(res){
		 			// Only a successful save updates the locally stored "alramtype". On failure
		 			// the previous value is kept.
		 			m_propertyUtil.setProperty("alramtype",foption.getAlramtype());
		 			Message msg = mHandler.obtainMessage(); 
		 			msg.arg1 = SAVE_PUSH_OPTION_REQUEST; 
	    			msg.arg2 = 0;
		 			mHandler.sendMessageDelayed(msg, 100); 
				}else{
					Message msg = mHandler.obtainMessage(); 
					msg.arg1 = SAVE_PUSH_OPTION_REQUEST; 
		 			msg.arg2 = -1;
		 			msg.obj = JPPLibHttpUtil.getInstance().getLastMessage();
		 			mHandler.sendMessageDelayed(msg, 100);
				}
	        } 
	    }; 
	    Timer timer = new Timer(); 
	    timer.schedule(myTask, 100);
	}
	
	/**
	 * Registers device with options
	 */
	public void savePushOptionAndRegistApp(String userID,final JPPLibPushOptionData option,final Handler mHandler){
		// Combines the device data sent by `registApp` with the option values sent by
		// `savePushOption` in one request. All values are captured now except the option getters,
		// which run on the Timer thread.
		String os = "android";
		String os_version = android.os.Build.VERSION.RELEASE;
		
		// member variables
		final String fAPP_ID = getProperty("appid");
		final String fuserID = userID;
		final String fudid = getProperty("udid");
		final String fos = os;
		final String fos_version = os_version;
		final String ftoken = getProperty("prefGCMRegsterID");
		
		final JPPLibPushOptionData foption = option;
		
		// delayed post
		TimerTask myTask = new TimerTask() { 
	        @Override 
	        public void run() {
	        	boolean res = JPPLibHttpUtil.getInstance().savePushOptionAndRegistApp(
	        			fAPP_ID, fuserID, fudid, fos, fos_version, ftoken,
	        			foption.getAlramtype(),
	        			foption.getOption1yn(),
	        			foption.getOption2yn(),
	        			foption.getOption3yn(),
	        			foption.getOption4yn(),
	        			foption.getOption5yn(),
	        			foption.getOption6yn(),
	        			foption.getOption7yn(),
	        			foption.getOption8yn(),
	        			foption.getOption9yn(),
	        			foption.getPushtype()
	        	);
				// Like `savePushOption`, a successful save stores "alramtype" locally before the
				// handler is told.
				if(res){
					// function call
		 			m_propertyUtil.setProperty("alramtype",foption.getAlramtype());
		 			
		 			// handler message
		 			Message msg = mHandler.obtainMessage(); 
		 			msg.arg1 = SAVE_PUSH_OPTION_AND_REGIST_APP_REQUEST; 
	    			msg.arg2 = 0;
		 			mHandler.sendMessageDelayed(msg, 100); 
				}else{
					Message msg = mHandler.obtainMessage(); 
					msg.arg1 = SAVE_PUSH_OPTION_AND_REGIST_APP_REQUEST; 
		 			msg.arg2 = -1;
		 			msg.obj = JPPLibHttpUtil.getInstance().getLastMessage();
		 			mHandler.sendMessageDelayed(msg, 100);
				}
	        } 
	    }; 
	    Timer timer = new Timer(); 
	    timer.schedule(myTask, 100);
	}
	
	/**
	 * 푸시를 읽은경우라고 보낸다.
	 */
	public void readPush(String pushId,final Handler mHandler){
		// Needs no stored property, so it works even when no Context was set.
		final String fpushId = pushId;

		TimerTask myTask = new TimerTask() {	 
	        @Override 
	        public void run() {
	        	// Success and failure both reply with `READ_PUSH_REQUEST`. Only failure carries
	        	// `getLastMessage()` in `obj`.
	        	boolean res = JPPLibHttpUtil.getInstance().readPush(fpushId);
				if(res){
		 			Message msg = mHandler.obtainMessage(); 
		 			msg.arg1 = READ_PUSH_REQUEST; 
	    			msg.arg2 = 0;
		 			mHandler.sendMessageDelayed(msg, 100); 
				}else{
					Message msg = mHandler.obtainMessage(); 
					msg.arg1 = READ_PUSH_REQUEST; 
		 			msg.arg2 = -1;
		 			msg.obj = JPPLibHttpUtil.getInstance().getLastMessage();
		 			mHandler.sendMessageDelayed(msg, 100);
				}
	        } 
	    }; 
	    Timer timer = new Timer(); 
	    timer.schedule(myTask, 100);
	}
	
	/* ====================================================== */
	/* Getter/Setter	 */
	protected void setJPPHostURL(String url){
		// Stored under "jpp_host". `init` calls this with the hosturl read from the XML.
		setProperty("jpp_host", url);
	}
	
	
	protected Context getContext(){
		return context;
	}
	/**
	 * Set by `init`. Every preference access depends on it and returns or does nothing while it is
	 * null.
	 */
	protected void setContext(Context context){
		this.context = context;
	}
}
