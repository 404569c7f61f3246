/*
 * Checks whether the calling app's license allows the USIM certificate service, and starts
 * installation of the carrier-specific certificate apps. The license checks build a JSON request
 * from the license, this app's package name, the network operator name and the line number, POST
 * it over HTTPS through getResFromRestFull, and turn the reply into a SmartCertResult code or a
 * two-entry map. installSmartCert picks a carrier index with getTelecom, then uses
 * SmartCertAidl.isUpdateState to choose between opening a downloaded APK URL and launching an
 * agent install. Each launched install sets the static isAPKInstall flag and posts a delayed
 * message on the shared static handler, which clears the flag after InstallTimeOut. Most text
 * constants are built at runtime by decodeString from the static stringTable.
 */
package com.soltato.usim.smartcert3rd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.soltato.usim.smartcert3rd.client.SmartCertAidl;
import com.soltato.usim.smartcert3rd.client.SmartCertInstalledListener;
import com.soltato.usim.smartcert3rd.client.SmartCertListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartUsimInstallFunc {

	/**
	 * Instance field initializers call decodeString, which reads the static stringTable; class
	 * initialization runs before any instance exists, so the table is ready here.
	 */
	private String TAG = decodeString(54645, stringTable[69], stringKey|512);

	private Context mContext = null;

	private String SKT_Package = decodeString(54629, stringTable[377], stringKey|136);	
	private String SKT_SEIO_AGENT = decodeString(54629, stringTable[43], 665);	
	private String KT_Package = decodeString(54629, stringTable[286], 338);
	private String KT_UFIN_AGENT = decodeString(54629, -stringTable[27], stringKey|400);
	/**
	 * Check_user and Check_policy are set in the constructor and serve as the request paths for
	 * isServiceVaild and isServiceState respectively.
	 */
	private String Check_user;
	private String Check_policy;

	private String USIM_MOBILE_TOKEN_PACKAGENAME = decodeString(54629, -stringTable[27], 477);
	private String USIM_MOBILE_TOKEN_SETCLASS = decodeString(54629, stringTable[162], 455);
	/**
	 * getApplicationURL fetches this address with getList, and APK_DownURL splits the response
	 * into one entry per carrier index.
	 */
	private String USIM_DOWN_APP_LIST = decodeString(54624, stringTable[252]-1, 851);

	public SmartCertListener mUsimMobileListener = null;
	/**
	 * Static, so each constructor call replaces it and all instances share the latest one;
	 * installSmartCert registers the current instance's listener and context on it before
	 * installing.
	 */
	public static SmartCertInstalledListener scInstall = null; 

	/**
	 * Set to true when an install activity is launched, and back to false by setServiceTimeOut or
	 * by the handler's timeout message.
	 */
	public static boolean isAPKInstall = false;
	/**
	 * Delay in milliseconds before the timeout message clears isAPKInstall; 240000 ms is four
	 * minutes.
	 */
	private int InstallTimeOut;
	/**
	 * Created on first use by setServiceTimeOut and shared by every instance; the install methods
	 * post to it, so it must exist before they run.
	 */
	public static Handler mTimeOutHandler = null;

	public SmartUsimInstallFunc(Context context,SmartCertListener getListener) {

		Check_user = decodeString(54624, -stringTable[497], -stringTable[497]|898);
		Check_policy = decodeString(54624, stringTable[294], stringTable[239]);		
		InstallTimeOut = 240000;
		mContext = context;
		mUsimMobileListener = getListener;

		scInstall = new SmartCertInstalledListener();
	}


	public String getAppVersion() {
		String rtn = null;

		try{
			PackageInfo packageInfo = null;
			// The SKT package is checked first, so if both carrier apps are present the SKT
			// version is reported.
			if(isPackageInstalled(SKT_Package)){
				Log.d(TAG,decodeString(54645, stringTable[256], 274));
				packageInfo = mContext.getPackageManager().getPackageInfo(SKT_Package, 0); 
			}else if(isPackageInstalled(KT_Package)){
				Log.d(TAG, decodeString(54653, stringTable[256], 167));
				packageInfo = mContext.getPackageManager().getPackageInfo(KT_Package, 0);
			}

			// When neither package is installed, a decoded default string is returned. If an
			// exception is thrown, rtn keeps its initial null.
			rtn = packageInfo == null ? decodeString(54644, stringTable[256], 304) : packageInfo.versionName;

		}catch(Exception e){
		}

		return rtn;
	}

	private SmartCertResult getSmartCertResult(String msg, int resultCode) {

		SmartCertResult result = new SmartCertResult(msg, resultCode);
		return result;
	}

	/**
	 * Returns a map with two keys: the same key parseResMsg reads the result code from, and a
	 * second key that holds the message. Only JSONException is caught; other exceptions reach the
	 * caller.
	 */
	public Map<String, Object> isServiceState(String license) {

		Map<String, Object> resultObj = new Hashtable<String, Object>();

		try {

			// An empty or missing license fills both entries with the same decoded value and sends
			// no request.
			if ((license == null) || (license.equalsIgnoreCase(""))) {
				resultObj.put(decodeString(54614, stringTable[32], 314), decodeString(54671, stringTable[7], stringTable[7]|728));
				resultObj.put(decodeString(54614, stringTable[69], 210), decodeString(54671, stringTable[7], stringTable[7]|728));
				return resultObj;
			}

			String phoneNumber = getPhoneNumber(mContext);
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getApplicationContext().getSystemService(decodeString(54616, stringTable[50], 1035));
			String network_operator = telephonyManager.getNetworkOperatorName();

			String node = license;

			String requstJson = makeReqJsonMsg(network_operator, phoneNumber, node);

			String r = getResFromRestFull(Check_policy, decodeString(stringKey|54544, stringTable[50], 697), requstJson);
			// getResFromRestFull returns null when any step of the request fails, so null and an
			// empty body are both treated as no answer.
			if ((r == null) || (r.equalsIgnoreCase(""))) {
				resultObj.put(decodeString(54614, stringTable[32], 314), decodeString(54676, stringTable[7], 872));
				resultObj.put(decodeString(54614, stringTable[69], 210), decodeString(54676, stringTable[7], 872));
			}
			else 
			{
				resultObj = parseResMsgAtSertvicePolicy(r);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();

			resultObj.put(decodeString(54614, stringTable[32], 314), decodeString(54671, stringTable[7], stringTable[73]));
			resultObj.put(decodeString(54614, stringTable[69], 210), decodeString(54671, stringTable[7], stringTable[73]));
		}

		return resultObj;

	}




	public SmartCertResult isServiceVaild(String license) {

		// Starts with code 0 and a decoded message; this value is returned unchanged when the
		// server reports the success code.
		SmartCertResult result = getSmartCertResult(decodeString(5271, stringTable[34], 378), 0);

		try {

			// A missing or empty license returns 9001 without any network call.
			if ((license == null) || (license.equalsIgnoreCase(""))) {
				result = getSmartCertResult(decodeString(3524, stringTable[130], stringTable[781]), 9001);
				return result;
			}
			String phoneNumber = getPhoneNumber(mContext);
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getApplicationContext().getSystemService(decodeString(54616, stringTable[50], 1035));
			String network_operator = telephonyManager.getNetworkOperatorName();

			String node = license;

			String requstJson = makeReqJsonMsg(network_operator, phoneNumber, node);

			String r = getResFromRestFull(Check_user, decodeString(stringKey|54544, stringTable[50], 697), requstJson);
			if ((r == null) || (r.equalsIgnoreCase(""))) {
				// No reply, or an empty one, gives code 4002.
				result = getSmartCertResult(decodeString(5292, stringTable[130], stringKey|900), 4002);
			}
			else
			{
				result = parseResMsg(r);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
			// A reply that is not valid JSON, or lacks the expected fields, gives code 9999.
			result = getSmartCertResult(decodeString(4220, stringTable[43], 368), 9999);
		}

		return result;

	}

	@Deprecated
	public SmartCertResult isServiceVaild() {
		// Passing null always takes the empty-license branch, so this overload returns the 9001
		// result.
		return isServiceVaild(null);
	}


	private SmartCertResult parseResMsg(String resMsg) throws JSONException {

		SmartCertResult result = getSmartCertResult(decodeString(5271, stringTable[34], 378), 0);

		JSONObject rjson = new JSONObject(resMsg);

		String resultcode = "";

		// The server may send the code as a JSON string or a number; both become text, so a number
		// 5 and a string "5" compare the same way below.
		if(rjson.get(decodeString(54614, stringTable[32], 314)) instanceof java.lang.String )
			resultcode = rjson.getString(decodeString(54614, stringTable[32], 314));
		else
			resultcode = Integer.toString(rjson.getInt(decodeString(54614, stringTable[32], 314)));

		String resultmsg = rjson.getString(decodeString(54614, stringTable[37], 775));

		// Any code other than the decoded success value is mapped by user_sate; the success value
		// keeps the code-0 result built above.
		if (!resultcode.equalsIgnoreCase(decodeString(54680, stringTable[7], 677))) {
			result = user_sate(resultcode, resultmsg);
		} 

		return result;
	}

	private Map<String, Object> parseResMsgAtSertvicePolicy(String resMsg) throws JSONException {
		Map<String, Object> resultObj = new Hashtable<String, Object>();

		JSONObject rjson = new JSONObject(resMsg);

		String resultCode = "";
		if(rjson.get(decodeString(54614, stringTable[32], 314)) instanceof java.lang.String )
			resultCode = rjson.getString(decodeString(54614, stringTable[32], 314));
		else
			resultCode = Integer.toString(rjson.getInt(decodeString(54614, stringTable[32], 314)));
		String resultMsg = rjson.getString(decodeString(54614, stringTable[37], 775));

		resultObj.put(decodeString(54614, stringTable[32], 314), resultCode);
		resultObj.put(decodeString(54614, stringTable[69], 210), resultMsg);

		return resultObj;
	}

	/**
	 * Maps a server code, and for one code also the state text, to a fixed result code; unmatched
	 * input keeps the default 3004.
	 */
	private SmartCertResult user_sate(String rescode, String state) {
		SmartCertResult result = getSmartCertResult(decodeString(6216, stringTable[256], 105), 3004);
		if (rescode.equalsIgnoreCase(decodeString(54680, stringTable[7], 680))) {
			result = getSmartCertResult(decodeString(5292, stringTable[43], 756), 3001);

		}
		else if (rescode.equalsIgnoreCase(decodeString(54680, stringTable[7], stringTable[7]|668))) {
			result = getSmartCertResult(decodeString(3752, stringTable[151], stringTable[75]), 3003);
		} else if (rescode.equalsIgnoreCase(decodeString(54680, stringTable[7], 674))) {
			// Only this branch passes the server's own message through as the result text.
			result = getSmartCertResult(state, 3002);

		} else if (rescode.equalsIgnoreCase(decodeString(54680, stringTable[7], 693))) {
			// For this code the state field picks the result: 1003, 3010, 3009, 3005, 3006, 3007,
			// 3011, 49 or 3004, and any other state keeps 3004.
			if (state.equalsIgnoreCase(decodeString(54680, stringTable[7], 250))) {
				result = getSmartCertResult(decodeString(3664, stringTable[257], 197), 1003);
			} else if (state.equalsIgnoreCase(decodeString(54680, stringTable[7], stringTable[7]|244))) {
				result = getSmartCertResult(decodeString(3080, stringTable[171], 357), 3010);
			} else if (state.equalsIgnoreCase(decodeString(54680, stringTable[7], stringTable[7]|280))) {
				result = getSmartCertResult(decodeString(3080, stringTable[14], 596), 3009);
			} else if (state.equalsIgnoreCase(decodeString(54680, stringTable[7], 253))) {
				result = getSmartCertResult(decodeString(1043, stringTable[49], 725), 3005);
			} else if (state.equalsIgnoreCase(decodeString(54680, stringTable[7], 629))) {
				result = getSmartCertResult(decodeString(3660, stringTable[69], 146), 3006);
			} else if (state.equalsIgnoreCase(decodeString(54680, stringTable[7], 614))) {
				result = getSmartCertResult(decodeString(5288, stringTable[43], stringTable[43]|756), 3007);
			} else if (state.equalsIgnoreCase(decodeString(54680, stringTable[7], stringTable[7]|596))) {
				result = getSmartCertResult(decodeString(6608, stringTable[37], 982), 3011);
			} else if (state.equalsIgnoreCase(decodeString(54680, stringTable[7], 745))) {
				result = getSmartCertResult(decodeString(7756, stringTable[14], 898), 49);
			} else if (state.equalsIgnoreCase(decodeString(54680, stringTable[7], 668))) {
				result = getSmartCertResult(decodeString(6216, stringTable[256], 105), 3004);
			}
		}
		else if (rescode.equalsIgnoreCase(decodeString(54679, stringTable[7], 1038))){
			result = getSmartCertResult(decodeString(stringTable[35], stringTable[45], 869), 1001);
		}
		else if (rescode.equalsIgnoreCase(decodeString(54679, stringTable[7], 1038))){
			result = getSmartCertResult(decodeString(stringTable[35], stringTable[45], 869), 1001);
		}
		else if (rescode.equalsIgnoreCase(decodeString(54671, stringTable[7], 742))){
			result = getSmartCertResult(decodeString(1043, stringTable[14], 712), 9999);
		}

		return result;

	}



	/**
	 * Builds the request body by string concatenation, with three fields in a fixed order:
	 * license, operator, phone number.
	 */
	private String makeReqJsonMsg(String operator, String phone_num, String license) {

		StringBuffer data = new StringBuffer();
		String packageanme = mContext.getApplicationContext().getPackageName();
		// The license value sent is the caller's license, then a decoded separator, then this
		// app's package name, so the server sees which app is asking.
		String licens = license + decodeString(54604, stringTable[35], stringTable[781]) + packageanme;

		data.append(decodeString(54605, stringTable[5], 785) + licens + decodeString(54694, stringTable[34], 974))
				.append(decodeString(54694, stringTable[37], 244) + operator + decodeString(54694, stringTable[34], 974))
				.append(decodeString(54694, stringTable[151], stringTable[151]|785) + phone_num + decodeString(54694, stringTable[34], stringTable[34]|304));

		return data.toString();

	}

	public boolean isSmartCertInstalled() {

		boolean bInstalled = false;

		// Only carrier indexes 0 and 1 can report true; index 2 and any other value fall to
		// default and return false.
		switch (getTelecom(mContext)) {
		case 0:	// SKT

			if (isPackageInstalled(SKT_Package) && isSEIOInstalled()) {
				bInstalled = true;
			} 

			break;
		case 1:	// KT

			if (isPackageInstalled(KT_Package) && isMOCAInstalled()) {
				bInstalled = true;
			} 

			break;
		default:
			break;
		}

		return bInstalled;

	}

	public void installSmartCert() {

		String download_URL = null;

		try {

			// Runs first so the shared handler exists and any pending timeout is cancelled before
			// a new install is launched.
			setServiceTimeOut();

			// The listener that is passed on must be registered before any install activity
			// starts.
			scInstall.setUSimInstallCallback(mUsimMobileListener, mContext);

			int telecom = getTelecom(mContext);

			// State 2 launches the agent install directly, so it skips the network lookup of the
			// download list.
			if (SmartCertAidl.isUpdateState != 2) {
				download_URL = getApplicationURL(telecom);
			}

			if (SmartCertAidl.isUpdateState == 0) {

				// getApplicationURL returns null for a carrier index with no fallback URL; this is
				// reported to the listener as code 9999.
				if (download_URL == null) {
					mUsimMobileListener.onSmartCertIntalled(getSmartCertResult(decodeString(4220, stringTable[43], 368), 9999));
				} 
				else {
					install_normal(mUsimMobileListener, telecom, download_URL);
				}
			} 
			else if (SmartCertAidl.isUpdateState == 1) {

				if (download_URL == null) {
					mUsimMobileListener.onSmartCertIntalled(getSmartCertResult(decodeString(4220, stringTable[43], 368), 9999));
				} 
				else {
					// State 1 opens the downloaded APK URL whether or not the carrier app is
					// already installed. Any other state value launches nothing.
					Install_UsimToken(download_URL);
				}  
			} 
			else if (SmartCertAidl.isUpdateState == 2) {

				switch (telecom) {
				case 0:
					install_SKT_SEIOAgent();
					break;
				case 1:
					install_KT_UFINAgent();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mUsimMobileListener.onSmartCertIntalled(getSmartCertResult(decodeString(4220, stringTable[43], 368), 9999));
		}

	}


	/**
	 * If both the carrier app and its agent are already installed, nothing is launched and the
	 * listener is not called.
	 */
	private void install_normal(SmartCertListener scListener, int telecom, String download_URL) {

		try {

			switch (telecom) {
			case 0:
				// When the carrier app is present but its agent is missing, the agent install runs
				// instead of the APK download.
				if(isPackageInstalled(SKT_Package)){
					if(!isSEIOInstalled())
						install_SKT_SEIOAgent();
				}
				else {
					Install_UsimToken(download_URL);
				}
				break;
			case 1:
				if(isPackageInstalled(KT_Package)){
					if(!isMOCAInstalled())
						install_KT_UFINAgent();
				}
				else {
					Install_UsimToken(download_URL);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			scListener.onSmartCertIntalled(getSmartCertResult(decodeString(4220, stringTable[43], 368), 9999));
		}
	}


	private String getApplicationURL(int telecom) {

		String downloadURL = null;

		try {
			// Reads the list with a 30000 ms connect and read timeout.
			String buffer = getList(USIM_DOWN_APP_LIST, decodeString(stringKey|54544, stringTable[50], 697), 30000);
			downloadURL = APK_DownURL(telecom, buffer);

		} catch (Exception e) {

			if (telecom == 0) {
				downloadURL = decodeString(54624, -stringTable[31], 519);
			}
			else if (telecom == 1) {
				downloadURL = decodeString(54624, -stringTable[31], 581);
			}
		}

		return downloadURL;
	}

	/**
	 * Does not call setServiceTimeOut itself, so the caller must already have created
	 * mTimeOutHandler.
	 */
	private void Install_UsimToken(String url) throws Exception {
		isAPKInstall = true;
		Intent install = new Intent(decodeString(stringKey|54532, stringTable[377], 561));
		Uri uri = Uri.parse(url);

		// Data is set only when the URL contains one of two decoded markers, the second also
		// adding a category; otherwise the intent starts with no data.
		if (url.toLowerCase().contains(decodeString(54624, stringTable[8], 280).toLowerCase()) && url != null) {
			install.setData(uri);
		}
		else if (url.toLowerCase().contains(decodeString(54619, stringTable[37], stringKey|640).toLowerCase()) && url != null) {
			install.addCategory(decodeString(stringKey|54532, stringTable[433], 1068));
			install.setData(uri);
		}

		mContext.startActivity(install);

		// Message 0 is what the handler's timeout check clears the flag on.
		mTimeOutHandler.sendEmptyMessageDelayed(0, InstallTimeOut);
	}

	private boolean isSEIOInstalled() {
		return isPackageInstalled(SKT_SEIO_AGENT);
	}

	private boolean isMOCAInstalled() {
		return isPackageInstalled(KT_UFIN_AGENT);
	}

	/**
	 * Any exception counts as not installed. This covers an unknown package and also a null name,
	 * which makes trim throw.
	 */
	public boolean isPackageInstalled(String packagename) {
		boolean rtn = false;
		try {
			ApplicationInfo localApplicationInfo = null;
			localApplicationInfo = mContext.getPackageManager().getPackageInfo(packagename.trim(), PackageManager.GET_META_DATA).applicationInfo;

			rtn = true;
		} catch (PackageManager.NameNotFoundException e) {
			rtn = false;
		} catch (Exception ex) {
			rtn = false;
		}

		return rtn;
	}


	public void install_SKT_SEIOAgent() {

		// Cancels any earlier pending timeout and resets the flag before this launch sets it
		// again.
		setServiceTimeOut();

		isAPKInstall = true;

		Intent in = new Intent();

		in.setClassName(USIM_MOBILE_TOKEN_PACKAGENAME, USIM_MOBILE_TOKEN_SETCLASS); 
		in.setAction(decodeString(54661, stringTable[69], 626));
		// FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that is
		// not an Activity.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// getBytes uses the platform default charset to turn the decoded text into the byte-array
		// extra.
		in.putExtra(decodeString(54629, stringTable[171], stringTable[171]|392), decodeString(54648, 32, 1031).getBytes()); 
		in.putExtra(decodeString(54629, stringTable[377], 654), decodeString(54663, stringTable[32], 881)); 

		mContext.startActivity(in);

		mTimeOutHandler.sendEmptyMessageDelayed(0, InstallTimeOut);
	}


	public void install_KT_UFINAgent() {

		setServiceTimeOut();

		isAPKInstall = true;

		Intent install = new Intent(decodeString(stringKey|54532, stringTable[377], 561));

		// The target URI is a decoded prefix followed by the agent's package name.
		Uri uri = Uri.parse(new StringBuilder(decodeString(54619, stringTable[171], 124)).append(KT_UFIN_AGENT).toString());

		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setData(uri);

		mContext.startActivity(install);

		mTimeOutHandler.sendEmptyMessageDelayed(0, InstallTimeOut);

	}


	/**
	 * Returns 0, 1 or 2. Substring tests against the operator name come first, and the last
	 * character of the device model is used when none of them matches.
	 */
	private int getTelecom(Context ctx) {

		int nTelecom = 0;

		TelephonyManager telephonyManager = (TelephonyManager)ctx.getApplicationContext().getSystemService(decodeString(54616, stringTable[50], 1035));
		String network_operator = telephonyManager.getNetworkOperatorName();

		// Both sides are lowercased, so the match ignores case.
		if (network_operator.toLowerCase().contains(decodeString(54645, stringTable[34], 236).toLowerCase())) {
			nTelecom = 0;
		} 
		else if (network_operator.toLowerCase().contains(decodeString(54653, stringTable[34], stringKey<<1).toLowerCase()) || network_operator.toLowerCase().contains(decodeString(54617, stringTable[50], stringTable[35]).toLowerCase())) {
			nTelecom = 1;
		}
		else if (network_operator.toLowerCase().contains(decodeString(54652, stringTable[34], stringTable[34]).toLowerCase())) {
			nTelecom = 2;
		}
		else {

			final String model = Build.MODEL;
			// Takes the last character of Build.MODEL, so the model string must not be empty.
			String simNum = model.substring(model.length() - 1, model.length());

			if (simNum.equalsIgnoreCase(decodeString(54645, stringTable[35], stringTable[35]|314))) {
				nTelecom = 0;
			}
			else if (simNum.equalsIgnoreCase(decodeString(54653, stringTable[35], stringTable[35]|368))) {
				nTelecom = 1;
			}
			else if (simNum.equalsIgnoreCase(decodeString(54652, stringTable[35], stringTable[35]|377))) {
				nTelecom = 2;
			}
			else {
				// Any other final character falls back to index 0.
				nTelecom = 0;	// default value
			}
		}

		return nTelecom;
	}


	/**
	 * Uses the carrier index as the entry index in the split list and removes a fixed prefix: 4
	 * characters for entries 0 and 2, 3 for entry 1. For example, if entry 1 were "abcURL", the
	 * result would be "URL". Indexes above 2 return null.
	 */
	private String APK_DownURL(int telecom, String str) throws Exception {
		String rtnURL = null;

		// This is the same decoded separator that getResFromRestFull appends after each line.
		String[] urlList = str.split(decodeString(54718, stringTable[35], stringTable[35]|881));

		switch (telecom) {
		case 0:
			rtnURL = urlList[telecom].substring(4, urlList[telecom].length());
			break;
		case 1:
			rtnURL = urlList[telecom].substring(3, urlList[telecom].length());
			break;
		case 2:
			rtnURL = urlList[telecom].substring(4, urlList[telecom].length());
			break;
		default:
			break;
		}

		return rtnURL;
	}

	/**
	 * Makes a plain GET through URLConnection and decodes the body with charset ch. It returns
	 * null on any exception.
	 */
	private String getList(String _path, String ch, int timeoutMs) {
		String buffer = "";
		URL url = null;
		URLConnection urlConn = null;
		InputStream in = null;

		try {
			url = new URL(_path);
			urlConn = url.openConnection();

			urlConn.setConnectTimeout(timeoutMs);
			urlConn.setReadTimeout(timeoutMs);

			in = urlConn.getInputStream();

			InputStreamReader inputReader = new InputStreamReader(in, ch);

			BufferedReader buffreader = new BufferedReader(inputReader);

			String line = null;

			while ((line = buffreader.readLine()) != null) {
				// Each line gets "\n" appended, so a non-empty result ends with a newline and an
				// empty body returns "".
				buffer += line + "\n";
			}

			buffreader.close();

			return buffer;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Static, so it can be used without an instance. It returns the body text, or null on any
	 * failure, and the callers treat null like an empty reply.
	 */
	@SuppressLint("NewApi")
	public static String getResFromRestFull(String path, String ch, String message) {

		BufferedReader in = null;
		String buffer = "";
		HttpsURLConnection conn = null;

		try {

			// permitAll lifts the StrictMode thread checks, so the blocking network I/O below can
			// run on the calling thread, including the main thread.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			conn = ssl_connect(path);
			conn.setInstanceFollowRedirects(true);
			// The request method comes from a decoded constant; output must be enabled, which
			// ssl_connect does, before getOutputStream is called.
			conn.setRequestMethod(decodeString(54648, stringTable[7], 170));

			OutputStreamWriter outStream = new OutputStreamWriter(conn.getOutputStream());
			outStream.write(message);
			outStream.flush();

			InputStream inputstream = conn.getInputStream();

			InputStreamReader inputReader = new InputStreamReader(inputstream, ch);

			in = new BufferedReader(inputReader);

			String line = null;

			while ((line = in.readLine()) != null) {
				// Each line is followed by a decoded separator rather than "\n".
				buffer += line + decodeString(54718, stringTable[35], stringTable[35]|881);
			}

			return buffer;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// The finally block runs on both success and failure, so the reader is closed and the
			// connection released in either case.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}


	/**
	 * Sets a 15 s connect and 30 s read timeout, enables request and response bodies, and sets
	 * three decoded request headers.
	 */
	public static HttpsURLConnection ssl_connect(String path) throws IOException {
		final HttpsURLConnection conn = (HttpsURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestProperty(decodeString(54661, stringTable[43], 422), decodeString(stringKey|54532, stringTable[14], 534));
		conn.setRequestProperty(decodeString(54619, stringTable[5], 134), decodeString(stringKey|54552, stringTable[5], 690));
		conn.setRequestProperty(decodeString(54661, stringTable[32], stringTable[32]|368), decodeString(54629, stringTable[50], 803));

		try {
			// The protocol name is decoded. If it is unsupported or init fails, the error is only
			// printed and the connection keeps its default socket factory.
			SSLContext context = SSLContext.getInstance(decodeString(54644, stringTable[19], stringTable[19]|881));
			// default key and trust managers: the server certificate and host name are verified
			context.init(null, null, null);

			conn.setSSLSocketFactory(context.getSocketFactory());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return conn;
	}

	/**
	 * May return null when the line number is unavailable; makeReqJsonMsg then concatenates it as
	 * the text "null".
	 */
	private String getPhoneNumber(Context ctx) {

		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(decodeString(54616, stringTable[50], 1035));
		String rtnNum = tm.getLine1Number();

		// When the number contains a decoded substring, every occurrence of it is replaced with
		// another decoded string.
		if ((rtnNum != null) && (rtnNum.contains(decodeString(54685, stringTable[19], 536)))) {
			rtnNum = rtnNum.replace(decodeString(54685, stringTable[19], 536), decodeString(54680, stringTable[35], stringTable[35]|581));
		}

		return rtnNum;
	}


	private void setServiceTimeOut() {
		// The handler is created once and then reused; later calls only cancel the pending timeout
		// and reset the flag.
		if (mTimeOutHandler == null) {

			try {
				setHandler();
			} catch (Exception ex) {
				// When the exception message contains a decoded text, a Looper is prepared on the
				// current thread and creation is tried once more. Any other failure returns
				// without cancelling anything.
				if (ex.getMessage().contains(decodeString(54652, stringTable[14], 973))) {
					Looper.prepare();
					setHandler();
				}
				else {
					return;
				}
			}

		}

		// Removes a pending timeout so an earlier install cannot clear the flag for the one about
		// to start.
		mTimeOutHandler.removeMessages(0);
		isAPKInstall = false;
	}

	private void setHandler() {
		// Bound to the main looper, so the timeout callback runs on the main thread whichever
		// thread posted it.
		mTimeOutHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 0) {
					isAPKInstall = false;
				}
			}
		};
	}

	// builds a string from a start character and a run of differences in stringTable
	private static String decodeString(int k, int s, int i) {
		short[] table = stringTable;
		// pos counts back from index 1072, so i selects where the difference run starts; for
		// example i = 1038 starts at index 34.
		int pos = 1072 - i;
		// The result has s + 1 characters, so s + 1 must not be negative, and pos plus s must stay
		// inside the table.
		char[] o = new char[s + 1];
		int last = o.length - 1;
		// The first character's code is 54728 - k; for example k = 54628 gives 100.
		int c = 54728 - k;
		// Only runs if the table is null: it shifts the start index and lowers the first code by
		// the last index.
		if (table == null) {
			pos++;
			c += -last;
		}
		for (int j = 0; ; j++) {
			o[j] = (char) c;
			if (j == last) return new String(o).intern();
			// Each following character is the previous code minus the next table entry. For
			// example, starting at 100 with entries 1 and -2 gives codes 100, 99, 101; the cast
			// keeps only the low 16 bits.
			c += -table[pos++];
		}
	}
	/**
	 * Some call sites OR this value into an argument, for example stringKey|512 is 611 and
	 * stringKey<<1 is 198, so changing it changes those decoded strings.
	 */
	private static int stringKey=99; 
	private static final short[] stringTable={89,-107,107,-101,-13,10,-14,3,6,5,54,-59,-5,-6,15,-9,-6,70,-53,2,-19,15,-2,-8,-3,-7,75,-22,-1,-1,5,-20,9,-8,1,0,-1,8,-7,1,9,-2,3,11,-17,18,-17,-11,9,13,4,-18,40,-1,0,0,0,-3,-6,2,-2,9,-2,3,-1,1,-33,15,-24,12,8,-9,-6,728,-1120,392,1176,-17308,14896,6464,-6432,-14928,15676,-4164,-560,3928,843,4077,-28,-19786,-1337,4077,-5708,-14480,14491,5309,-28,-19786,-10,-35,0,-1,11,-13,68,-66,-2,13,-11,15,-17,13,61,-1,-12,0,4,-3,57,11,0,-72,0,0,73,-69,6,12,-17,-2,17,-2,-13,-2,70,-53,-12,65,-61,-7,56,9,1,-4,0,1,4,-67,13,-14,-1,14,-15,9,61,-67,13,-12,-4,16,-14,-1,33,-18,-13,-4,13,6,-2,18,-33,19,-19,15,-3756,-276,3808,-18372,21536,-7045,-3567,4088,-15012,10952,8900,-19852,16244,-1533,-231,8,-7,17,0,0,-42,42,0,0,-4,4,4,0,-2,10696,-2072,-5544,-13920,15062,-502,-14560,14956,-3928,7008,-5460,1932,1564,-16072,14491,5309,-28,-19786,-12,0,4,54,11,0,-68,6,12,-17,-2,17,-2,-13,-2,70,-61,-7,67,-62,-2,13,-7,-3,7,54,-36,-26,12,-17,-2,49,-34,-13,-2,21,27,-43,-8,9,2,-3,14,-3,54,-70,-4,4,-9,-3,-4,14,-78,8,-7,1,9,-9,-7,8,11,-3,-13,80,-24,24,89,-81,10,-11,15,-4,5,66,-24,24,13,-14,-2,9,-8,39,-38,12,920,-5736,-11312,21536,-7045,-11,-14480,14491,5309,-28,-19786,728,-1120,-15740,17448,4088,-7045,-11,11,5309,-28,-19786,0,-6,5,9,0,0,12,-17,7,6,-15,58,11,0,9,0,-1,0,0,0,3797,564,-16244,21536,-7045,-11,7056,-21536,15068,4715,17,-28,-19786,3797,564,-16244,14256,-3612,-10644,15676,-4164,-11512,10952,3928,843,4077,-28,-19786,1,14,25,-11,0,0,-4,-34,13,-7,-3,7,17,-27,4,6,-9,0,0,-1,0,0,0,0,0,-3,0,0,-2,0,-4,-5,-12,2,63,-69,8,-5,66,-69,14,-4,-6,-12,2,63,-69,8,-9,70,-69,8,10,-5,56,-21,-12,3,30,-36,13,-12,-4,16,-14,-1,15,-13,0,-4,0,-12,3,0,11,-1,-29,30,-2,-17,11,-6,1,0,-4,-1,-26,12,-17,-2,49,-34,-13,-2,21,44,-63,14,0,-4,-2,752,-3720,2968,-13920,15062,4790,-19852,19768,-1768,2976,-20976,14491,5309,-28,-19786,-12,0,4,54,11,0,-60,61,-69,6,12,-17,-2,17,-2,-13,-2,70,-61,-7,-13,10,-14,3,6,5,54,-59,-5,-6,15,-9,-6,70,-51,-2,-17,11,-6,1,64,-40,13,4,-18,-13,6,-15,0,4,3,6,2,-19,11,-6,1,63,-59,-9,4,1,-12,0,4,54,11,0,-68,69,-69,6,12,-17,-2,17,-2,-13,-2,70,-61,-7,-12,2,63,-61,-9,70,-65,3,0,7,-3,-13,2,10,-4,0,12,-13,13,-6,2,-13,-12,2,63,-69,8,-9,70,-69,8,10,-5,56,-19,17,0,0,-42,42,0,0,-4,4,-12,2,63,-69,8,-9,70,-69,8,10,-5,56,-19,17,0,0,-42,42,0,0,-4,4,2,-19,17,0,0,-42,42,0,0,-4,4,-44,1,-6,15,-9,-6,71,-39,-37,9,11,-12,2,63,-69,8,-9,70,-69,8,10,-5,56,-21,-12,3,30,-39,3,9,1652,-16244,16132,728,-1120,-15740,21536,-7045,-11,-14480,14491,5309,-28,-19786,5180,-44,1,0,9,2,-17,11,-6,1,820,-15880,14938,4914,-19852,14844,3276,-3629,5309,-28,-19786,752,-3720,2968,-13920,15062,4790,-19852,-53,2,10,-4,45,17784,1840,-19624,14491,5309,-28,-19786,-12,2,63,-54,-14,13,4,-12,-6,14,2,-18,3,9,-11,-5,75,-61,-9,70,-71,2,10,-4,13,-14,-2,9,-8,49,-44,11,-1,-91,-20,3,69,-33,-47,0,80,-73,-10,83,-78,-1,-5,84,-69,-19,5,10,-11,15,1,0,-4,2,-12,0,4,54,11,0,8,43,-52,-17,-7,7,2,-12,2,77,-33,-47,0,4,3,6,2,-19,11,-6,1,0,-4,1,0,-4,4,0,-4,3,-82,15,-7,9,-12,77,-24,24,8,-12,2,63,-54,-14,13,4,-12,-6,14,2,-18,3,9,-11,-5,75,-69,8,-9,70,-71,2,10,-4,13,-14,-2,9,-8,39,-24,-14,0,18,-6,2,-9,-549,2177,-16132,17412,3603,-21015,20976,-1141,-5279,-14556,13920,752,-3720,2968,-13920,15062,4790,-19852,-53,2,10,-4,45,14491,5309,-28,-19786,1,-4,-1,-9,52,-52,-17,-7,7,2,-12,2,77,-33,-47,0,4,3,6,2,-19,11,-6,1,1184,-1337,-427,-13920,19768,-1768,2976,-20976,14491,5309,-28,-19786,-2,13,-7,-3,7,-15,5,4,6,-9,12,-17,7,6,-15,58,11,0,-53,-1,-15,19,-8,-3,-7,52,-42,5,39,4480,-21536,16132,728,-1120,-15740,21536,-7045,-14491,10944,-10944,15880,-15880,14938,4914,-19852,11312,3179,5309,-28,-19786,5400,-19764,14504,-24,7038,-7010,-14508,14836,2584,672,-4172,-13920,15062,661,4077,-28,-19786,-12,0,4,-3,57,11,0,-72,0,0,73,-69,6,12,-17,-2,17,-2,-13,-2,70,-53,-12,65,-61,-7,56,9,1,-4,0,1,4,-67,13,-14,-1,14,-15,9,61,-67,13,-12,-4,16,-14,-1,33,-18,-13,-4,13,6,-2,18,-33,19,-19,15,21,-31,3,3,6,-22,5,3,0,7,-3};
}
