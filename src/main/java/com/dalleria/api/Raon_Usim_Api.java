/*
 * Client-side facade over a bound token service and a carrier-dependent token app. It classifies
 * the SIM operator into a telecom code, picks and checks the matching package, and forwards
 * certificate, PIN and signing requests to an IRemoteInterface that answers with result maps.
 * Binding is asynchronous: doBindService asks the system to connect, and mConnection stores the
 * interface and the bound flag once the service answers, while the static operations take the
 * interface as a parameter. Each remote wrapper first requires CheckPackage to return RESULT_OK,
 * then calls the service and turns a null interface, a RemoteException, a null map or a map whose
 * code is not 1 into a RaonException with a numeric code. A few paths post to a server through
 * Raon_Http instead, and RaonHandleResultCode folds the many internal codes into a small
 * caller-facing set.
 */
package com.dalleria.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.raon.common.KSBase64;
import com.raon.common.KSHex;
import com.raon.ks.KSSha1;
import com.dalleria.service.GetCertList;
import com.dalleria.service.IRemoteInterface;
import com.cysanix.smarttouch.sem.telco.SEUtility;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Only binding uses instance state; every other method is static and reads no field, so the static
 * calls need the caller to pass a connected interface, such as the mRemoteInterface of a bound
 * instance.
 */
public class Raon_Usim_Api {
	/**
	 * RESULT_OK is both CheckPackage's success value and the code the service map must carry for
	 * success; every remote wrapper below throws on any other code. RESULT_FAIL only seeds local
	 * variables before they are overwritten.
	 */
	public static final int RESULT_FAIL = 0;
	public static final int RESULT_OK = 1;

	/**
	 * SU_ codes are the output side of RaonHandleResultCode and invert the sense of RESULT_OK and
	 * RESULT_FAIL: here success is 0 and failure is 1, so the two pairs must not be mixed when
	 * comparing results.
	 */
	public static final int SU_RESULT_OK = 0;
	public static final int SU_RESULT_FAIL = 1;

	/**
	 * RaonHandleResultCode folds 1001 to 1009 into RESULT_PW_PIN_INCORRECT and 1010 into
	 * RESULT_PW_PIN_LOCK. Some of these numbers are shared with other constants below (1001 to
	 * 1004), and a Java switch accepts each value only once, so only one name per value can appear
	 * as a case.
	 */
	public static final int RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_1 = 1001;
	public static final int RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_2 = 1002;
	public static final int RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_3 = 1003;
	public static final int RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_4 = 1004;
	public static final int RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_5 = 1005;
	public static final int RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_6 = 1006;
	public static final int RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_7 = 1007;
	public static final int RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_8 = 1008;
	public static final int RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_9 = 1009;
	public static final int RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_10_ANN_INIT_PASSWORD = 1010;
	public static final int RESULT_BIND_FAIL = 1002;

	/**
	 * Codes 7001 to 7017; of these, RaonHandleResultCode in this class produces
	 * RESULT_GETCERTIFICATE_FAIL, RESULT_GET_VID_RANDOM_FAIL and RESULT_DELETE_CERT_USIM_FAIL.
	 */
	public static final int RESULT_ISPOSSIBLESERVICE_FAIL = 7001;
	public static final int RESULT_JOINSERVICE_FAIL = 7002;
	public static final int RESULT_GETTOKENINFO_FAIL = 7003;
	public static final int RESULT_SETFILTER_FAIL = 7004;
	public static final int RESULT_GET_CERT_COUNT_FAIL = 7005;
	public static final int RESULT_GETCERTIFICATE_FAIL = 7006;
	public static final int RESULT_GET_ATTRIBUTES_FAIL = 7007;
	public static final int RESULT_CHANGEPIN_FAIL = 7016;

	public static final int RESULT_SIGN_FAIL = 7008;
	public static final int RESULT_ADD_UNSIGNED_ATTRIBUTE_SIGNEDDDATA_FAIL = 7009;
	public static final int RESULT_GET_VID_RANDOM_FAIL = 7010;
	public static final int RESULT_VERIFY_VID_FAIL = 7011;

	public static final int RESULT_WRITE_CERT_USIM_FAIL = 7012;
	public static final int RESULT_DELETE_CERT_USIM_FAIL = 7013;

	public static final int RESULT_LOGIN_FAIL = 7014;
	public static final int RESULT_LOGOUT_FAIL = 7015;

	public static final int RESULT_INITPIN_FAIL = 7017;

	public static final int RESULT_NETWORK_CONNECT = 4001;

	public static final int RESULT_NETWORK_ERROR = 4002;

	public static final int RESULT_IMPOSSIBLE_SERVICE = 1004;

	public static final int RESULT_IS_MEMBER = 1001;

	public static final int RESULT_NOT_EXIST_VID_RANDOM = 6001;
	public static final int RESULT_NOT_EXIST_FILTER_CERT = 6002;
	public static final int RESULT_NOT_ENOUGH_CERT_STORAGE = 6003;

	public static final int RESULT_NOT_SUPPORTED_ROOTING = 6004;

	public static final int RESULT_JOIN_FAIL = 1003;
    public static final int RESULT_USER_NO_MEMBER = 2001;

	public static final int RESULT_USER_USIM_MEMBER = 2002;

	public static final int RESULT_USER_SIMILAR_MEMBER = 2003;

	public static final int RESULT_USER_IMPOSSIBLE_MEMBER = 2004;

	public static final int RESULT_USER_NOT_TELECOM_MEMBER = 2005;

	public static final int RESULT_USER_SERVICE_STATUS_STOP = 2006;

	public static final int RESULT_USER_NOT_SUPPORTED_MEMBER = 2007;

	public static final int RESULT_USER_NOT_OPEN_USIM = 2008;

	public static final int RESULT_USER_NOT_SUPPORTED_DEVICE = 2009;

	public static final int RESULT_USER_NOT_SUPPORTED_USIM = 2010;

	/**
	 * RESULT_PW_PIN_INCORRECT and RESULT_PW_PIN_LOCK are what RaonHandleResultCode returns for
	 * wrong-PIN and locked-PIN inputs respectively.
	 */
	public static final int RESULT_PW_PIN_INCORRECT = 5001;

	public static final int RESULT_PW_PIN_LOCK = 5002;

	public static final int RESULT_PW_PIN_INIT_STATE = 5003;

	public static final int RESULT_PW_PIN_INVALID_LENGTH = 5004;

	public static final int RESULT_PW_CERT_INCORRECT = 5005;

	/**
	 * -303, -301 and -302 are how ChecPhoneState's 102, 100 and 101 (unknown operator, SIM absent,
	 * empty operator string) surface in CheckPackage, Raon_Check_User_NoneApp and Raon_GetToken.
	 */
	public static final int RESULT_ERROR_NOT_SUPPORT_AGENCY = -303;

	public static final int RESULT_ERROR_USIM_NOT_EXIST = -301;
	public static final int RESULT_ERROR_GET_USIMINFO_FAILED = -302;
	
	/**
	 * -100 is CheckPackage's result when the package manager cannot find the token app;
	 * RaonHandleResultCode maps -101 to 3001 and -102 to 2001.
	 */
	public static final int RESULT_ERROR_NOT_INSTALLED_PACKAGE = -100;
	public static final int RESULT_ERROR_NOT_ALLOWED_APP_ACCESS = -101;
	public static final int RESULT_ERROR_NOT_MEMBER_ACCESS = -102;
	public static final int RESULT_ERROR_MEMBER_CHECK = -103;
 
	public static final int RESULT_ERROR_NOT_INSTALLED_SEIO_AGENT = -228;
	public static final int RESULT_APP_NOT_SUPPORT = 3001;
	public static final int RESULT_APP_REQUIED_UPDATE = 3002;
	
	/**
	 * -226 is thrown when Raon_Http.Send_Data fails with any exception, -227 when the reply lacks
	 * a non-empty retcode or, in Raon_GetToken, a usim_serial, and -229 when Raon_GetToken ends up
	 * with no identifier to hash.
	 */
	public static final int RESULT_ERROR_CHECK_VERSION_ERROR = -225;
	public static final int RESULT_ERROR_INITIALZED_NEED_RESET_PASSWORD = -230;
	public static final int RESULT_ERROR_RECEIVED_DEVICE_SERIAL_ERROR = -229;
	public static final int RESULT_ERROR_SERVER_CONNECTION_ERROR_WHILE_CHECK_MEMBER = -226;
	public static final int RESULT_ERROR_SERVER_RESPONSE_ERROR_WHILE_CHECK_MEMBER = -227;

	
	/**
	 * -201 to -224 come back from the service in the map's code. -206 gets special treatment in
	 * Raon_CheckPin and in the P7, delete and VID wrappers, which replace it with the map's
	 * pwd_cnt before throwing.
	 */
	public static final int RESULT_ERROR_USIM_CONNECT = -201;
	public static final int RESULT_ERROR_USIM_DISCONNECT = -202;
	public static final int RESULT_ERROR_USIM_GET_CERTLIST_COUNT = -203;
	public static final int RESULT_ERROR_USIM_GET_CERT = -204;
	public static final int RESULT_ERROR_USIM_GET_EMPTYROOM_COUNT = -205;
	public static final int RESULT_ERROR_USIM_VERIFY_PIN = -206;
	/**
	 * -2060 is thrown locally by Raon_CheckPin when the PIN is not exactly 8 characters, before
	 * the service is contacted.
	 */
	public static final int RESULT_ERROR_USIM_VERIFY_PIN_DIGIT = -2060;
	public static final int RESULT_ERROR_USIM_ISSUE_CERT = -207;
	public static final int RESULT_ERROR_USIM_PKCS1_SIGNEX = -208;
	public static final int RESULT_ERROR_USIM_LOGOUT = -209;
	public static final int RESULT_ERROR_USIM_DELETE_CERT_AND_KEY = -210;
	public static final int RESULT_ERROR_USIM_GET_VID_RANDOM = -211;
	public static final int RESULT_ERROR_USIM_PUT_CERT = -212;
	public static final int RESULT_ERROR_USIM_GET_CERTLIST = -213;
	public static final int RESULT_ERROR_USIM_GET_CERTLIST_IN_USIM = -214;
	public static final int RESULT_ERROR_USIM_DELETE_CERT = -215;
	public static final int RESULT_ERROR_USIM_PKCS7_SIGN = -216;
	public static final int RESULT_ERROR_USIM_PKCS7_SIGN_TIME = -217;
	public static final int RESULT_ERROR_USIM_ADD_UNAUTH_ATTRIBUTE = -218;
	public static final int RESULT_ERROR_USIM_ADD_UNAUTH_ATTRIBUTES_WITH_SIGNED_DATABASE64 = -219;
	public static final int RESULT_ERROR_USIM_GET_KS_CERTIFICATE = -220;
	public static final int RESULT_ERROR_USIM_VERIFY_VID = -221;
	public static final int RESULT_ERROR_RAON_SIGN_P7_KOSCOM = -222;
	public static final int RESULT_ERROR_RAON_SIGN_P7_KOSCOM_SIMPLE = -223;
	public static final int RESULT_ERROR_USIM_SIGN_P1_MAP = -224;
	
	public static final int RESULT_ERROR_USIM_PUTCERT_CERT_DATA_ERROR = -2121;
	public static final int RESULT_ERROR_USIM_PUTCERT_PRVKEY_DATA_ERROR = -2122;
	public static final int RESULT_ERROR_USIM_PUTCERT_PASSWORD_IS_NULL = -2123;
	public static final int RESULT_ERROR_USIM_CHECK_CERT_PASSWORD = -2124;
	public static final int RESULT_ERROR_USIM_PUTCERT_VERIFY_PASSWORD_FAILED = -2125;

	/**
	 * Of these, the wrappers below throw 9003 for any RemoteException from a remote call, -998 for
	 * a null result map and -999 for a null interface argument.
	 */
	public static final int RESULT_CODE_INSTALL_APP_FAIL = 9002;
	public static final int RESULT_INVALID_PARAM = 9001;
	public static final int RESULT_REMOTE_EXCEPTION = 9003;
	public static final int RESULT_CORE_INIT_FAIL = 9004;
	public static final int RESULT_ERROR_INVALID_PARAM = -231;
	public static final int RESULT_ERROR_NOT_MATCH_AIDL = -998;
	public static final int RESULT_ERROR_SERVICE_BIND_FAILED = -999;
	
	/**
	 * Context used for bindService, unbindService and getTokenPackageName; set once by the private
	 * constructor.
	 */
	private Context mContext = null;

	/**
	 * Set in onServiceConnected. It stays null until the asynchronous bind completes, so reading
	 * it right after doBindService returns still yields null.
	 */
	IRemoteInterface mRemoteInterface = null;
	/**
	 * True only between an onServiceConnected that produced a non-null interface and the next
	 * onServiceDisconnected.
	 */
	Boolean flag_mBound = false;

	/**
	 * Starts an asynchronous bind to the token service in the package chosen by
	 * getTokenPackageName. setPackage limits the action to that one package, and BIND_AUTO_CREATE
	 * creates the service if it is not running. The connection result arrives later through
	 * mConnection, not as a return value of this call.
	 */
	public void doBindService() {
		RaonLogger.trace("Raon_Usim_Api doBindService Start");
		Intent intent = new Intent("com.dalleria.Usim_Mobile.SERVICE");
		intent.setPackage(getTokenPackageName(mContext));
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Maps the telecom code to a package: 2 and 3 get their own packages, and 1 as well as the SIM
	 * error codes 100 to 102 fall through to the default package. CheckPackage, by contrast,
	 * rejects those error codes before looking up any package.
	 */
	public static String getTokenPackageName(Context ctx) {
		int telecom = ChecPhoneState(ctx);
		if (telecom == 2) {
			return "com.lguplus.mobiletoken";
		} else if (telecom == 3) {
			return "com.dalleria.ktmobiletoken";
		}
		return "com.dalleria.mobiletoken";
	}

	/**
	 * Releases the binding made with the same mConnection object. It must follow a doBindService
	 * on this instance, because unbindService throws IllegalArgumentException for a connection the
	 * system does not know.
	 */
	public void doUnBindService() {
		RaonLogger.trace("Raon_Usim_Api doUnBindService Start");
		mContext.unbindService(mConnection);
	}

	/**
	 * Callback object shared by doBindService and doUnBindService; the same instance must reach
	 * both calls for the unbind to match the bind.
	 */
	ServiceConnection mConnection = new ServiceConnection() {
		// Runs on the main thread once the system has bound the service; asInterface wraps the
		// binder as a local object or a proxy and returns null only for a null binder.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			RaonLogger.trace("Raon_Usim_Api onServiceConnected Start");
			mRemoteInterface = IRemoteInterface.Stub.asInterface(service);

			// A null interface keeps flag_mBound false, so a caller who checks the flag does not
			// go on to use a missing proxy.
			if (mRemoteInterface == null) {
				RaonLogger.trace("Raon_Usim_Api onServiceConnected mRemoteInterface null");
				flag_mBound = false;
			} else {
				RaonLogger.trace("Raon_Usim_Api onServiceConnected mRemoteInterface not null");
				flag_mBound = true;
			}
		}

		// Called when the service process goes away. Only the flag is cleared and mRemoteInterface
		// keeps the old proxy, so calls through it fail with a RemoteException, which the static
		// wrappers turn into RESULT_REMOTE_EXCEPTION.
		@Override
		public void onServiceDisconnected(ComponentName className) {
			RaonLogger.trace("Raon_Usim_Api onServiceDisconnected");
			flag_mBound = false;
		}
	};

	/**
	 * Private constructor; the stored context is the one the binding lives on, so binding and
	 * unbinding both go through it.
	 */
	private Raon_Usim_Api(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Runs first in each remote wrapper and in the join and PIN-edit launchers. It classifies the
	 * SIM with ChecPhoneState and maps 100, 101 and 102 to -301, -302 and -303; otherwise it asks
	 * the package manager for the carrier's token app. It returns 1 when the package exists, -100
	 * when it does not, and -997 for any other exception. An installed but disabled app still
	 * counts as present, because appInfo.enabled is only logged.
	 */
	public static int CheckPackage(Context ctx) {
		RaonLogger.trace("Raon_Usim_Api CheckPackage");
		
		int telecom = ChecPhoneState(ctx);
		String CHECK_PACKAGE_NAME = null;
		int ret = -304;
		if (telecom == 1) {
			CHECK_PACKAGE_NAME = "com.dalleria.mobiletoken";
		} else if (telecom == 2) {
			CHECK_PACKAGE_NAME = "com.lguplus.mobiletoken";
		}else if(telecom == 3){
			CHECK_PACKAGE_NAME = "com.dalleria.ktmobiletoken";
		}else {
			if(telecom == 100){
				return RESULT_ERROR_USIM_NOT_EXIST;
			}else if(telecom == 101){
				return RESULT_ERROR_GET_USIMINFO_FAILED;
			}else if(telecom == 102){
				return RESULT_ERROR_NOT_SUPPORT_AGENCY;
			}
			return ret;
		}

		if(CHECK_PACKAGE_NAME == null){
			CHECK_PACKAGE_NAME = "com.dalleria.mobiletoken";
		}
		
		RaonLogger.trace("CheckPackage bindService");

		try {
			PackageManager pm = ctx.getPackageManager();
			// trim removes stray spaces from the name. GET_META_DATA is requested, but only the
			// package's existence and its enabled flag are used afterwards.
			PackageInfo pi = pm.getPackageInfo(CHECK_PACKAGE_NAME.trim(),
					PackageManager.GET_META_DATA);
			ApplicationInfo appInfo = pi.applicationInfo;

			RaonLogger.trace("패키지가 설치 되어 있습니다.");
			RaonLogger.trace("Enabled value = " + appInfo.enabled);
			// Literal 1 equals RESULT_OK, the value every caller compares against.
			ret = 1;
		} catch (PackageManager.NameNotFoundException e) {
			RaonLogger.trace("패키지가 설치 되어 있지 않습니다.");
			ret = RESULT_ERROR_NOT_INSTALLED_PACKAGE;
		}catch(Exception e) {
			RaonLogger.trace("알 수 없는 오류");
			ret = -997;
		}

		return ret;
	}
	
	

	/**
	 * Classifies the SIM. It returns 100 when the SIM is absent, 101 when the operator string is
	 * null or empty, 1, 2 or 3 for the recognised operator codes, and 102 for anything else.
	 * Absence is tested first, so a device with no SIM reports 100 even though its operator string
	 * is also empty. Example: "45008" yields 3, while "45005" and "45002" both yield 1.
	 */
	private static int ChecPhoneState(Context ctx){
		int result = 1;
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number needs the app's phone permissions; without them a SecurityException
		// escapes from here before any classification happens.
		tm.getLine1Number();
		String simOperator = tm.getSimOperator();
		RaonLogger.trace("통신사 확인 = "+simOperator);
		
		if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT ){
			RaonLogger.trace("ChecPhoneState ChecPhoneState SIM_STATE_ABSENT");
			result = 100;
		}else if(simOperator == null || simOperator.length() <= 0){
			RaonLogger.trace("ChecPhoneState ChecPhoneState 통신사 조회중 오류");
			result = 101;
		}else if(simOperator.equals("45006")){
			RaonLogger.trace("ChecPhoneState ChecPhoneState LGU+");
			result = 2;
		}else if( simOperator.equals("45005") || simOperator.equals("45002"))	{
			RaonLogger.trace("ChecPhoneState ChecPhoneState SKT");
			result = 1;
		}else if ( simOperator.equals("45008"))
		{
			RaonLogger.trace("ChecPhoneState ChecPhoneState KT");
			result = 3;
		}else{
			result = 102;
		}
		
		return result;
	}

	/**
	 * Throwing form of CheckPackage: it returns 1 on success and otherwise throws a RaonException
	 * carrying CheckPackage's result, for example -100 for a missing app or -301 for an absent
	 * SIM.
	 */
	public static int Raon_Check_Package(Context ctx) throws RaonException {
		RaonLogger.trace("Start Raon_Check_Package");
		int ret_check_package = RESULT_FAIL;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Check_Package CheckPackage Fail");
			throw new RaonException(ret_check_package, "Check Packag Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Check_Package CheckPackage Success");
		}
		return ret_check_package;
	}
	
	/**
	 * Asks the server whether the calling package pkg may use the service for this line, without
	 * going through the token app. The telecom code is renumbered for the server (1 becomes "2", 2
	 * becomes "1", 3 stays "3") and sent with the phone number under request type "1003". The
	 * answer is true only when svc_auth is exactly "1", and a missing svc_auth gives false rather
	 * than an exception.
	 */
	public static boolean Raon_Check_User_NoneApp(Context ctx, String pkg) throws RaonException
	{
		boolean result = true;
		String tel = null;
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> httpdata = new HashMap<String, Object>();
		int telecom = ChecPhoneState(ctx);
		
		String phonenum = null;
		if (telecom == 1) {
			tel = "2";
		} else if (telecom == 2) {
			tel = "1";
		} else if (telecom == 3) {
			tel = "3";
		}else {
			// SIM errors end the call here, before any network traffic, using the same -301 to
			// -303 codes as CheckPackage.
			if(telecom == 100){ 
				throw new RaonException(RESULT_ERROR_USIM_NOT_EXIST, "Not Exist USIM");
			}else if(telecom == 101){
				throw new RaonException(RESULT_ERROR_GET_USIMINFO_FAILED, "Not Exist Com");
			}else if(telecom == 102){
				throw new RaonException(RESULT_ERROR_NOT_SUPPORT_AGENCY, "Unknown Com");
			}
		}
		
		// May be null when the SIM exposes no number; the value is put into the request as it is.
		phonenum = ReadPhoneNumber(ctx);	
		
		try {
			httpdata.clear();
			httpdata.put("ctn", phonenum);
			httpdata.put("com", tel);
			httpdata.put("call_app_pkg", pkg);
			map = Raon_Http.Send_Data("1003", httpdata);
		} catch (Exception e) {
			// Every failure of Send_Data, whatever its type, becomes -226, so callers see only
			// that code and not the underlying exception.
			throw new RaonException(
					Raon_Usim_Api.RESULT_ERROR_SERVER_CONNECTION_ERROR_WHILE_CHECK_MEMBER,
					"Error Server Connect");
		}

		// Only the presence of a non-empty retcode is checked here; its value does not decide the
		// result, svc_auth does.
		Map<String, Object> resHttp = map;
		// 리턴값에 오류가 있는지 확인
		if (resHttp.get("retcode") == null
				|| resHttp.get("retcode").toString()
						.length() < 1) {
			throw new RaonException(
					Raon_Usim_Api.RESULT_ERROR_SERVER_RESPONSE_ERROR_WHILE_CHECK_MEMBER,
					"Error Server Response");
		}
		
		
		if(resHttp.get("svc_auth") == null || !resHttp.get("svc_auth").toString().equals("1")) {
			result = false;
		}
		 
		return result;
	}

	/**
	 * Returns true only when the SEIO agent is installed and SEUtility reports no upgrade needed
	 * for the version arguments 1 and 0. Not installed and upgrade needed both give false, so the
	 * boolean alone does not say which case occurred.
	 */
	public static boolean Raon_Check_SeioAgent(Context ctx) throws RaonException {
		boolean result = false;
		RaonLogger.trace("Start Raon_Check_Package");
		boolean ret = false;
		if(SEUtility.isInstalledSeioAgent(ctx.getApplicationContext()) == false) {
			RaonLogger.trace("SeioAgent Check isInstalled false");
		} 
		else {
			RaonLogger.trace("SeioAgent Check isInstalled true");
			ret = SEUtility.isNeedUpgradeSEIOAgent(ctx.getApplicationContext(), 1, 0);
			if(ret == true){
				RaonLogger.trace("SeioAgent Check isupdate true");
			}
			else {
				RaonLogger.trace("SeioAgent Check isupdate false");
				result = true;
			}
		}
		return result;
	}	
	

	/**
	 * Opens an installer activity for the SEIO agent only when telecom is 1, passing a product
	 * path and a requester as extras. Every other telecom value, including the SIM error codes 100
	 * to 102, throws a RaonException whose code is the raw telecom value rather than a -30x code.
	 */
	public static int Raon_Install_SeioAgent(Context ctx) throws RaonException {
		RaonLogger.trace("Start Raon_Install_Package");
		int ret_check_package = RESULT_OK;
		int telecom = ChecPhoneState(ctx);
		if (telecom == 1) {
			Intent intent = new Intent();
			// NEW_TASK lets the launch work from a non-Activity context; SINGLE_TOP reuses an
			// instance already at the top of the task instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setClassName("com.skt.skaf.A000Z00040", 
					"com.skt.skaf.A000Z00040.A000Z00040");

			intent.setAction("COLLAB_ACTION");
			// The URI extra is put as a byte array, not a String, so the receiving activity sees
			// it under the byte-array type for that key.
			intent.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/0000397902/0/PAYMENT".getBytes());
			intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");

			ctx.startActivity(intent);
		} else if (telecom == 2) {
			
			throw new RaonException(telecom,
					"지원하지 않는 통신사");
		}else if (telecom == 3) {
			
			throw new RaonException(telecom,
					"지원하지 않는 통신사");
		} else {
			throw new RaonException(telecom,
					"지원하지 않는 통신사");
		}

		return ret_check_package;
	}

	/**
	 * Opens the store page for the carrier's token app through ACTION_VIEW, using the same
	 * telecom-to-package pairing as CheckPackage. Any other telecom value throws with that raw
	 * value as its code. The returned RESULT_OK only means the view was launched, not that the app
	 * got installed.
	 */
	public static int Raon_Install_Package(Context ctx) throws RaonException {
		RaonLogger.trace("Start Raon_Install_Package");
		int ret_check_package = RESULT_OK;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		int telecom = ChecPhoneState(ctx);
		if (telecom == 1 ) {
			intent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.dalleria.mobiletoken&hl=ko"));
		} else if (telecom == 2) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lguplus.mobiletoken"));
		}else if (telecom == 3) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dalleria.ktmobiletoken&hl=ko"));
		} else {
			throw new RaonException(telecom, "Check com fail");
		}

		// startActivity throws ActivityNotFoundException if nothing on the device handles
		// ACTION_VIEW for the URL.
		ctx.startActivity(intent);

		return ret_check_package;
	}

	/**
	 * Asks the bound service whether the current line belongs to a registered user. On code 1 the
	 * map's Boolean user_yn is returned. Any other code is thrown with the service's ret_msg as
	 * is; unlike the later wrappers, this one does not default a null message to "Error".
	 */
	public static boolean Raon_Check_User(Context ctx,
			IRemoteInterface mRemoteInterface) throws RaonException {
		Map<String, Object> retmap = new HashMap<String, Object>();
		boolean user_yn = false;

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Check_User CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Check_User CheckPackage Success");
		}
		try {

			// A null interface means the caller passed nothing connected yet, for example the
			// instance field read before onServiceConnected ran.
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Check_User();
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		// A null map is treated as the service speaking a different AIDL contract, reported as
		// -998.
		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		// The map must carry code as an Integer, since a missing key fails at unboxing with
		// NullPointerException instead of a RaonException.
		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		} else {
			user_yn = (Boolean) retmap.get("user_yn");
		}

		return user_yn;
	}
	
	/**
	 * Same gate and error handling as Raon_Check_User, but on success it returns the Integer
	 * check_version from Check_App_Version unchanged; this method attaches no meaning to the
	 * number.
	 */
	public static int Raon_Check_Version(Context ctx,IRemoteInterface mRemoteInterface) throws RaonException
	{
		Map<String, Object> retmap = new HashMap<String, Object>();
		int version_info = 0;
		
		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Check_User CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Check_User CheckPackage Success");
		}
		try {

			if (mRemoteInterface != null) {
				RaonLogger
				.trace("Raon_Usim_Api Raon_Check_Version Start Check_App_Version");
				retmap = mRemoteInterface.Check_App_Version();
				RaonLogger
				.trace("Raon_Usim_Api Raon_Check_Version End Check_App_Version");
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		} else {
			version_info = (Integer) retmap.get("check_version");
			RaonLogger.trace("check_version "+version_info);
		}

		return version_info;
		
	}

	/**
	 * Hands joining over to another app through an implicit activity intent. Both this method and
	 * Raon_Edit_PinNum send the same action; this one sets the type extra to "1001" and adds
	 * join_code carrying pkg_name. Nothing is returned, so the outcome is visible only in the
	 * launched app.
	 */
	public static void Raon_Service_Join(Context ctx, String pkg_name)
			throws RaonException {
		// pkg is used as the intent action. No package or component is set, so Android resolves
		// the action among all activities that declare it.
		String pkg = "com.android.intentsender.sendintent";
		int ret_check_package = RESULT_FAIL;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Check_User CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			Intent intent = new Intent();
			intent.setAction(pkg);
			intent.putExtra("type", "1001");
			intent.putExtra("join_code", pkg_name);
			// No NEW_TASK flag is added here, so ctx must be an Activity context for this launch
			// to succeed.
			ctx.startActivity(intent);
		}
	}

	/**
	 * Same launch as Raon_Service_Join with type "1002" and no join code; it too runs CheckPackage
	 * first, so the intent is sent only when the token app is installed.
	 */
	public static void Raon_Edit_PinNum(Context ctx) throws RaonException {
		String pkg = "com.android.intentsender.sendintent";
		int ret_check_package = RESULT_FAIL;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Edit_PinNum CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			Intent intent = new Intent();
			intent.setAction(pkg);
			intent.putExtra("type", "1002");
			ctx.startActivity(intent);
		}
	}

	/**
	 * Derives a 16-character device token from a carrier-specific identifier. For telecom 1 the
	 * identifier is usim_serial fetched from the server with request type "1003". For 2 and 3 it
	 * is the SIM serial read locally, or the subscriber ID when the serial is null. The
	 * identifier's bytes are hashed with SHA-1, Base64-encoded and cut to the first 16 characters.
	 */
	public static String Raon_GetToken(Context ctx) throws RaonException {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> httpdata = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetToken CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetToken CheckPackage Success");
		}

		String phonenum = null;
		String simSerialNumber = null;
		String get_token = null;
		int telecom = ChecPhoneState(ctx);
		// Read for every telecom value, but only the telecom 1 branch puts it into a request.
		phonenum = ReadPhoneNumber(ctx);
		if (telecom == 1) {
			try {
				httpdata.clear();
				httpdata.put("ctn", phonenum);
				// com is fixed at "2", the same value Raon_Check_User_NoneApp sends for telecom 1,
				// and call_app_pkg goes out empty.
				httpdata.put("com", "2");
				httpdata.put("call_app_pkg", "");
				map = Raon_Http.Send_Data("1003", httpdata);
			} catch (Exception e) {
				throw new RaonException(
						Raon_Usim_Api.RESULT_ERROR_SERVER_CONNECTION_ERROR_WHILE_CHECK_MEMBER,
						"Error Server Connect");
			}

			Map<String, Object> resHttp = map;
			// 리턴값에 오류가 있는지 확인
			if (resHttp.get("retcode") == null
					|| resHttp.get("retcode").toString()
							.length() < 1) {
				throw new RaonException(
						Raon_Usim_Api.RESULT_ERROR_SERVER_RESPONSE_ERROR_WHILE_CHECK_MEMBER,
						"Error Server Response");
			}
			
			
			if(resHttp.get("svc_auth") != null) {
				resHttp.get("svc_auth").toString().equals("1");
			}
			
			// An absent or empty usim_serial counts as a broken reply (-227), so telecom 1 never
			// falls back to local identifiers.
			if (resHttp.get("usim_serial") != null
					&& resHttp.get("usim_serial").toString().length() > 0) {
				simSerialNumber = resHttp.get("usim_serial").toString();
				RaonLogger.trace("Raon_Usim_Api simSerialNumber SKT : "
						+ simSerialNumber);
			} else {
				throw new RaonException(
						Raon_Usim_Api.RESULT_ERROR_SERVER_RESPONSE_ERROR_WHILE_CHECK_MEMBER,
						"Error Server Response");
			}

			get_token = simSerialNumber;

		} else if (telecom == 2) {
			// getSimSerialNumber and getSubscriberId need phone permissions, and recent Android
			// versions limit these identifiers to privileged apps, where the calls throw
			// SecurityException instead of returning a value.
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Serial이 null일 경우 IMSI 사용
			simSerialNumber = telephonyManager.getSimSerialNumber();
			// If the subscriber ID is also null, get_token stays null and the length check after
			// the branches throws -229.
			if (simSerialNumber == null) {
				simSerialNumber = telephonyManager.getSubscriberId();
				if (simSerialNumber != null) {
					get_token = simSerialNumber;
				}
			} else {
				get_token = simSerialNumber;
				RaonLogger.trace("Raon_Usim_Api simSerialNumber"
						+ simSerialNumber);
				RaonLogger.trace("Raon_Usim_Api imsi"
						+ telephonyManager.getSubscriberId());
			}
		}else if(telecom == 3){
			// Same local lookup and fallback as the telecom 2 branch.
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Serial이 null일 경우 IMSI 사용
			simSerialNumber = telephonyManager.getSimSerialNumber();
			if (simSerialNumber == null) {
				simSerialNumber = telephonyManager.getSubscriberId();
				if (simSerialNumber != null) {
					get_token = simSerialNumber;
				}
			} else {
				get_token = simSerialNumber;
				RaonLogger.trace("Raon_Usim_Api simSerialNumber"
						+ simSerialNumber);
				RaonLogger.trace("Raon_Usim_Api imsi"
						+ telephonyManager.getSubscriberId());
			}
		}  else {
			// Reached only if the SIM state changed after CheckPackage ran, because that call
			// already rejects these three codes.
			if(telecom == 100){
				throw new RaonException(RESULT_ERROR_USIM_NOT_EXIST, "Not Exist USIM");
			}else if(telecom == 101){
				throw new RaonException(RESULT_ERROR_GET_USIMINFO_FAILED, "Not Exist Com");
			}else if(telecom == 102){
				throw new RaonException(RESULT_ERROR_NOT_SUPPORT_AGENCY, "Unknown Com");
			}
		}

		// An empty string counts as missing, so an empty serial from the device or server also
		// ends in -229.
		if (get_token == null || get_token.length() < 1) {
			throw new RaonException(
					Raon_Usim_Api.RESULT_ERROR_RECEIVED_DEVICE_SERIAL_ERROR,
					"Error Server Response");
		}

		// Worked lengths: SHA-1 gives 20 bytes, Base64 turns them into 28 characters ending in one
		// '=', and substring keeps characters 0 to 15, which carry 96 bits of the hash.
		KSSha1 sha1 = new KSSha1();
		byte[] byte_token = sha1.digest(get_token.getBytes());
		get_token = new String(KSBase64.encode(byte_token)).substring(0, 16);

		return get_token;
	}

	/**
	 * Boolean form of CheckPackage that never throws despite its throws clause: true for RESULT_OK
	 * and false for any other result, so the reason (missing app or SIM error) is not passed on.
	 */
	public static boolean Raon_CheckPackage(Context ctx) throws RaonException {
		boolean ret;

		int ret_check_package = RESULT_FAIL;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package == RESULT_OK) {
			ret = true;
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		} else {
			ret = false;
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
		}

		return ret;
	}

	/**
	 * Verifies a PIN through the service. After the package gate, the PIN must be exactly 8
	 * characters; a null pin throws NullPointerException at the length test. The method returns
	 * true on code 1. On -206 the thrown code becomes the map's pwd_cnt, so callers get that value
	 * instead of -206; any other failure code is thrown as is.
	 */
	public static boolean Raon_CheckPin(Context ctx,
			IRemoteInterface mRemoteInterface, String pin) throws RaonException {
		Map<String, Object> retmap = new HashMap<String, Object>();
		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		if (pin.length() != 8) {
			throw new RaonException(RESULT_ERROR_USIM_VERIFY_PIN_DIGIT,
					"Pin length is wrong.");
		}

		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.check_pin_map(pin);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}
		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		// A null ret_msg is replaced, so the exception always carries some text.
		if (ret_msg == null) {
			ret_msg = "Error";
		}
		RaonLogger.trace("Raon_CheckPin ret_code = " + ret_code);

		if (ret_code == RESULT_OK) {
			return true;
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_CheckPin ret_code != 1 : "
							+ (String) retmap
									.get("err_msg"));
			// pwd_cnt must be present as an Integer whenever the service answers -206, because it
			// is unboxed without a check.
			if (ret_code == RESULT_ERROR_USIM_VERIFY_PIN) {
				ret_code = (Integer) retmap
						.get("pwd_cnt");
				RaonLogger.trace("Raon_CheckPin ret_code2 = " + ret_code);
				throw new RaonException(ret_code, ret_msg);
			} else {
				throw new RaonException(ret_code, ret_msg);
			}
		}
	}

	/**
	 * Returns the Integer cert_count from the service after the standard gate and checks; zero
	 * comes back as an ordinary count, not an error.
	 */
	public static int Raon_GetCertcount(Context ctx,
			IRemoteInterface mRemoteInterface) throws RaonException {
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertcount CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertcount CheckPackage Success");
		}

		try {

			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.getCertCount_map();
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		int count = (Integer) retmap.get("cert_count");
		return count;
	}

	/**
	 * Fetches every certificate as one GetCertList stored under ret in the map. The GetCertList
	 * created at the start is replaced by the map value, which is null if the service omits ret.
	 */
	public static GetCertList Raon_GetCertlist(Context ctx,
			IRemoteInterface mRemoteInterface) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist Start");
		Map<String, Object> retmap = new HashMap<String, Object>();

		GetCertList certlist = new GetCertList();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}

		try {

			if (mRemoteInterface != null) {
				RaonLogger
						.trace("Raon_Usim_Api Raon_GetCertlist mRemoteInterface.getCertList_map Start");
				retmap = mRemoteInterface.getCertList_map();
				RaonLogger
						.trace("Raon_Usim_Api Raon_GetCertlist mRemoteInterface.getCertList_map End");
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			RaonLogger
					.trace("GetCertList Raon_GetCertlist retmap == null");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		certlist = (GetCertList) retmap.get("ret");
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist End");
		return certlist;
	}
	
	/**
	 * Filtered listing that matches on serial, issuer DN and subject DN together through
	 * getCertList_Filter_map; the result checks and the ret key follow Raon_GetCertlist.
	 */
	public static GetCertList Raon_GetCertlist_Opt(Context ctx,
			IRemoteInterface mRemoteInterface, String SerialNumber, String cert_issuerDn, String subjectDn)
			throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt");
		Map<String, Object> retmap = new HashMap<String, Object>();

		GetCertList certlist = new GetCertList();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Success");
		}
		
		// The serial is read as hexadecimal and sent as decimal text: " 1A2B" trims to "1A2B",
		// which is 6699 and is sent as "6699". It must fit a signed 32-bit int, because parseInt
		// throws NumberFormatException for values above 7FFFFFFF or non-hex text, and that
		// exception is not converted to a RaonException.
		String serial_int = String.valueOf(Integer.parseInt(SerialNumber.trim(), 16));

		try {

			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.getCertList_Filter_map(serial_int, cert_issuerDn, subjectDn);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		certlist = (GetCertList) retmap.get("ret");

		return certlist;
	}
	
	/**
	 * Overload filtering by subject DN alone. It calls the same remote method as
	 * Raon_GetCertlist_Filter_SubjectDN and behaves the same apart from its log text.
	 */
	public static GetCertList Raon_GetCertlist_Opt(Context ctx,
			IRemoteInterface mRemoteInterface, String subjectDn)
			throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt");
		Map<String, Object> retmap = new HashMap<String, Object>();

		GetCertList certlist = new GetCertList();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Success");
		}

		try {

			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.getCertList_Filter_SubjectDn(subjectDn);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		certlist = (GetCertList) retmap.get("ret");

		return certlist;
	}
	
	/**
	 * Subject-DN filter; subjectDn is passed through unchanged, so how names are matched is
	 * decided by the service.
	 */
	public static GetCertList Raon_GetCertlist_Filter_SubjectDN(Context ctx,
			IRemoteInterface mRemoteInterface, String subjectDn)
			throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt");
		Map<String, Object> retmap = new HashMap<String, Object>();

		GetCertList certlist = new GetCertList();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Success");
		}

		try {

			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.getCertList_Filter_SubjectDn(subjectDn);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		certlist = (GetCertList) retmap.get("ret");

		return certlist;
	}
	
	/**
	 * Serial filter that, unlike the five-argument Raon_GetCertlist_Opt, passes serial exactly as
	 * given with no hex-to-decimal conversion, so callers must supply whatever form
	 * getCertList_Filter_Serial expects.
	 */
	public static GetCertList Raon_GetCertlist_Filter_Serial(Context ctx,
			IRemoteInterface mRemoteInterface, String serial)
			throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Filter_Serial");
		Map<String, Object> retmap = new HashMap<String, Object>();

		GetCertList certlist = new GetCertList();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Success");
		}
		
		try {

			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.getCertList_Filter_Serial(serial);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		certlist = (GetCertList) retmap.get("ret");

		return certlist;
	}
	
	/**
	 * Filters by the given OID string, passed unchanged to getCertList_Filter_Oid; result checks
	 * and the ret key match Raon_GetCertlist.
	 */
	public static GetCertList Raon_GetCertlist_Filter_OID(Context ctx,
			IRemoteInterface mRemoteInterface, String OID)
			throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt");
		Map<String, Object> retmap = new HashMap<String, Object>();

		GetCertList certlist = new GetCertList();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_Opt CheckPackage Success");
		}

		try {

			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.getCertList_Filter_Oid(OID);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		certlist = (GetCertList) retmap.get("ret");
		
		return certlist;
	}
	
	/**
	 * Lists certificates through getCertList_SD_map. The gate, error handling and the ret key are
	 * the same as in Raon_GetCertlist.
	 */
	public static GetCertList Raon_GetCertlist_SD(Context ctx,
			IRemoteInterface mRemoteInterface) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist_Opt");
		Map<String, Object> retmap = new HashMap<String, Object>();

		GetCertList certlist = new GetCertList();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_SD CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist_SD CheckPackage Success");
		}

		try {

			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.getCertList_SD_map();
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			RaonLogger
					.trace("GetCertList Raon_GetCertlist retmap == null");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		certlist = (GetCertList) retmap.get("ret");

		return certlist;
	}

	/**
	 * Returns empty_room_count from the service as given, after the standard gate and code check.
	 */
	public static int Raon_GetEmptyRoom(Context ctx,
			IRemoteInterface mRemoteInterface) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}

		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.getEmptyRoom_map();
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		int empty_room_count = (Integer) retmap
				.get("empty_room_count");
		return empty_room_count;
	}

	/**
	 * Asks the service to issue a certificate, passing ca, ip, port, ref, authcode and pin through
	 * unchanged. It returns the roomnum the service reports, the same kind of number that
	 * Raon_GetCert, the signing calls, Raon_VerifyVID and Raon_Delete_Cert take to address a
	 * certificate.
	 */
	public static int Raon_IssueCert(Context ctx,
			IRemoteInterface mRemoteInterface, int ca, String ip, int port,
			String ref, String authcode, String pin) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}

		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Usim_Issue_Cert_map(ca, ip, port,
						ref, authcode, pin);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		int roomnum = (Integer) retmap
				.get("roomnum");
		return roomnum;
	}

	/**
	 * Stores a supplied certificate and private key through putcert_map along with cert_pwd and
	 * the PIN. The str_ variables are the same references as the parameters, not copies of the
	 * text. Every failure is an exception, so a normal return is always true.
	 */
	public static boolean Raon_PutCert(Context ctx,
			IRemoteInterface mRemoteInterface, String cert, String prvKey,
			String cert_pwd, String pinnum) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_PutCert");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;

		String str_cert = cert;
		String str_prvKey = prvKey;
		String str_cert_pwd = cert_pwd;
		String str_pin = pinnum;

		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger.trace("Raon_Usim_Api Raon_PutCert CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_PutCert CheckPackage Success");
		}

		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.putcert_map(str_cert, str_prvKey,
						str_cert_pwd, str_pin);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		return true;
	}

	/**
	 * Variant that passes certpath instead of the certificate contents; the path string goes to
	 * the service unchanged, and the same checks and true-only return apply as in Raon_PutCert.
	 */
	public static boolean Raon_PutCert_Filepath(Context ctx,
			IRemoteInterface mRemoteInterface, String certpath,
			String cert_pwd, String pinnum) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_PutCert_Filepath");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;

		
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger.trace("Raon_Usim_Api Raon_PutCert_Filepath CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_PutCert_Filepath CheckPackage Success");
		}

		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.putcert_filepath_map(certpath, cert_pwd, pinnum);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		return true;
	}
	
	/**
	 * Fetches one certificate by roomnum. Unlike the list calls, its result sits under the cert
	 * key instead of ret, though it is still cast to GetCertList.
	 */
	public static GetCertList Raon_GetCert(Context ctx,
			IRemoteInterface mRemoteInterface, int roomnum)
			throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCert Start");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		try {
			if (mRemoteInterface != null) {
				RaonLogger
						.trace("Raon_Usim_Api Raon_GetCertlist mRemoteInterface.getCert_map Start");
				retmap = mRemoteInterface.getCert_map(roomnum);
				RaonLogger
						.trace("Raon_Usim_Api Raon_GetCertlist mRemoteInterface.getCert_map End");
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}
		GetCertList cert = (GetCertList) retmap.get("cert");

		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist End");
		return cert;
	}

	/**
	 * Returns the vidrandom value for the certificate at roomnum, Base64-decoded from the string
	 * the service sends; the map must contain that string on success.
	 */
	public static byte[] Raon_GetVidRandom(Context ctx,
			IRemoteInterface mRemoteInterface, int roomnum)
			throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetVidRandom");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}

		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.getVidRandom_map(roomnum);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		String str_vidrandom = (String) retmap
				.get("vidrandom");
		byte[] byte_vidrandom = KSBase64.decode(str_vidrandom);

		return byte_vidrandom;
	}

	/**
	 * Signs the plain String as given and returns the service's signed string. Unlike the
	 * byte-array signing calls it does no hex encoding, and a -206 answer is thrown as -206 rather
	 * than as pwd_cnt.
	 */
	public static String Raon_Sign(Context ctx,
			IRemoteInterface mRemoteInterface, String plain, int roomnum,
			String pin) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}

		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Usim_Sign_map(plain, roomnum, pin);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		String signed = (String) retmap.get("signed");

		return signed;
	}

	public static String Raon_Sign_P1(Context ctx,
			IRemoteInterface mRemoteInterface, byte[] plain, int roomnum,
			String pin) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_GetCertlist");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_GetCertlist CheckPackage Success");
		}
		// Bytes go to the service as uppercase hex, two characters per byte: 0x0A, 0xFF becomes
		// "0AFF". As in Raon_Sign, -206 is not swapped for pwd_cnt.
		String str_plain = KSHex.encodeUpper(plain);
		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Usim_Sign_P1_map(str_plain, roomnum,
						pin);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			throw new RaonException(ret_code, ret_msg);
		}

		String signed = (String) retmap.get("signed");

		return signed;
	}

	/**
	 * Hex-encodes the input like Raon_Sign_P1 and calls Usim_Sign_P7_map. On a -206 failure the
	 * exception code is the map's pwd_cnt, which must therefore be present; the signed string is
	 * returned on code 1.
	 */
	public static String Raon_Sign_P7(Context ctx,
			IRemoteInterface mRemoteInterface, byte[] plain, int roomnum,
			String pin) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7 CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7 CheckPackage Success");
		}
		String str_plain = KSHex.encodeUpper(plain);
		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Usim_Sign_P7_map(str_plain, roomnum,
						pin);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7 ret_code != 1 : "
							+ (String) retmap
									.get("err_msg"));
			if (ret_code == RESULT_ERROR_USIM_VERIFY_PIN) {
				ret_code = (Integer) retmap
						.get("pwd_cnt");
				throw new RaonException(ret_code, ret_msg);
			} else {
				throw new RaonException(ret_code, ret_msg);
			}
		}
		
		String signed = (String) retmap.get("signed");

		return signed;
	}
	
	/**
	 * Same flow as Raon_Sign_P7 but calls Usim_Sign_P7_Koscom; its failure log still names
	 * Raon_Sign_P7.
	 */
	public static String Raon_Sign_P7_Koscom(Context ctx,
			IRemoteInterface mRemoteInterface, byte[] plain, int roomnum,
			String pin) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_Koscom");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_Koscom CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_Koscom CheckPackage Success");
		}
		
		String str_plain = KSHex.encodeUpper(plain);
	
		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Usim_Sign_P7_Koscom(str_plain, roomnum,
						pin);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7 ret_code != 1 : "
							+ (String) retmap
									.get("err_msg"));
			if (ret_code == RESULT_ERROR_USIM_VERIFY_PIN) {
				ret_code = (Integer) retmap
						.get("pwd_cnt");
				throw new RaonException(ret_code, ret_msg);
			} else {
				throw new RaonException(ret_code, ret_msg);
			}
		}
		
		String signed = (String) retmap.get("signed");

		return signed;
	}
	
	/**
	 * Same flow, calling Usim_Sign_P1_Koscom_Simple. Its entry log names Raon_Sign_P7_Koscom, so
	 * the logs alone do not tell the two methods apart.
	 */
	public static String Raon_Sign_P1_Koscom_Simple(Context ctx,
			IRemoteInterface mRemoteInterface, byte[] plain, int roomnum,
			String pin) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_Koscom");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P1_Koscom_Simple CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P1_Koscom_Simple CheckPackage Success");
		}
		
		String str_plain = KSHex.encodeUpper(plain);
		
		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Usim_Sign_P1_Koscom_Simple(str_plain, roomnum,
						pin);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7 ret_code != 1 : "
							+ (String) retmap
									.get("err_msg"));
			if (ret_code == RESULT_ERROR_USIM_VERIFY_PIN) {
				ret_code = (Integer) retmap
						.get("pwd_cnt");
				throw new RaonException(ret_code, ret_msg);
			} else {
				throw new RaonException(ret_code, ret_msg);
			}
		}
		
		String signed = (String) retmap.get("signed");

		return signed;
	}
	
	/**
	 * Passes time straight to Usim_Sign_P7_addTime_map without decoding or checking it; the
	 * overload below decodes it, shifts it and encodes it again first.
	 */
	public static String Raon_Sign_P7_AddTime(Context ctx,
			IRemoteInterface mRemoteInterface, byte[] plain, int roomnum,
			String pin, String time) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddTime");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_AddTime CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_AddTime CheckPackage Success");
		}
		
		String str_plain = KSHex.encodeUpper(plain);
		
		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Usim_Sign_P7_addTime_map(str_plain, roomnum,
						pin,time);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_AddTime ret_code != 1 : "
							+ (String) retmap
									.get("err_msg"));
			if (ret_code == RESULT_ERROR_USIM_VERIFY_PIN) {
				ret_code = (Integer) retmap
						.get("pwd_cnt");
				throw new RaonException(ret_code, ret_msg);
			} else {
				throw new RaonException(ret_code, ret_msg);
			}
		}
		
		String signed = (String) retmap.get("signed");

		return signed;
	}
	
	/**
	 * Here time must be Base64 of a decimal millisecond count. A value that does not decode to
	 * digits makes parseLong throw NumberFormatException, which is not wrapped in a RaonException.
	 */
	public static String Raon_Sign_P7_AddTime(Context ctx,
			IRemoteInterface mRemoteInterface, byte[] plain, int roomnum,
			String pin, String time,int type_time) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddTime");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_AddTime CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_AddTime CheckPackage Success");
		}
		
		String str_plain = KSHex.encodeUpper(plain);
		String str_end_after_Time = "";
		
		// Example: with type_time 1 and time decoding to "0", the calendar moves to 32400000 ms (9
		// x 3600000), and the service receives Base64 of "32400000"; type 2 would give 64800000.
		byte[] byte_dec_Origin_Time = KSBase64.decode(time);
		
		long long_Origin_Time = Long.parseLong(new String(byte_dec_Origin_Time));
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(long_Origin_Time);
		
		// shift the decoded time by 0, 9 or 18 hours
		switch (type_time){
		   case 0 : cal.add(Calendar.HOUR,0);
		   		 break;
		   case 1 : cal.add(Calendar.HOUR,9);
			 break;
		   case 2 : cal.add(Calendar.HOUR,18);
			 break;
		   
		   // Unknown type_time values behave like 0, so the time is decoded and re-encoded but not
		   // shifted.
		   default : cal.add(Calendar.HOUR,0);
		     break;
		   }
		
		byte[] byte_end_after_Time = KSBase64.encode(String.valueOf(cal.getTimeInMillis()).getBytes());
		
		str_end_after_Time = new String(byte_end_after_Time);
		
		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Usim_Sign_P7_addTime_map(str_plain, roomnum,
						pin,str_end_after_Time);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_AddTime ret_code != 1 : "
							+ (String) retmap
									.get("err_msg"));
			if (ret_code == RESULT_ERROR_USIM_VERIFY_PIN) {
				ret_code = (Integer) retmap
						.get("pwd_cnt");
				throw new RaonException(ret_code, ret_msg);
			} else {
				throw new RaonException(ret_code, ret_msg);
			}
		}
		
		String signed = (String) retmap.get("signed");

		return signed;
	}

	/**
	 * Adds an attribute identified by oid to signedmsg through
	 * addUnAuthAttributesWithSignedDataBase64. The value bytes are Base64-encoded before sending,
	 * and the updated message comes back under the signed key.
	 */
	public static String Raon_Sign_P7_AddUnAuthAttr(Context ctx,
			IRemoteInterface mRemoteInterface, String signedmsg, String oid,
			byte[] value) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_Sign_P7_AddUnAuthAttr");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_AddUnAuthAttr CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_AddUnAuthAttr CheckPackage Success");
		}
		String str_value = new String(KSBase64.encode(value));
		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.addUnAuthAttributesWithSignedDataBase64(signedmsg,
						oid, str_value);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Sign_P7_AddUnAuthAttr ret_code != 1 : "
							+ (String) retmap
									.get("err_msg"));
			if (ret_code == RESULT_ERROR_USIM_VERIFY_PIN) {
				ret_code = (Integer) retmap
						.get("pwd_cnt");
				throw new RaonException(ret_code, ret_msg);
			} else {
				throw new RaonException(ret_code, ret_msg);
			}
		}
		
		String signed = (String) retmap.get("signed");

		return signed;
	}

	/**
	 * Deletes the certificate at roomnum, authorised by pin. A normal return is always true; on
	 * -206 the code becomes pwd_cnt, as in the P7 signing calls.
	 */
	public static boolean Raon_Delete_Cert(Context ctx,
			IRemoteInterface mRemoteInterface, int roomnum, String pin)
			throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_Delete_Cert");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Delete_Cert CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Delete_Cert CheckPackage Success");
		}

		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Delete_Cert_map(roomnum, pin);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Delete_Cert ret_code != 1 : "
							+ (String) retmap
									.get("err_msg"));
			if (ret_code == RESULT_ERROR_USIM_VERIFY_PIN) {
				ret_code = (Integer) retmap
						.get("pwd_cnt");
				throw new RaonException(ret_code, ret_msg);
			} else {
				throw new RaonException(ret_code, ret_msg);
			}
		}

		return true;
	}

	/**
	 * Asks the service to verify the VID of the certificate at roomnum for idn with the PIN, and
	 * returns the service's Boolean ret_verifyvid. A false answer is a normal return; only
	 * transport failures and non-1 codes throw.
	 */
	public static boolean Raon_VerifyVID(Context ctx,
			IRemoteInterface mRemoteInterface, int roomnum, String pin,
			String idn) throws RaonException {
		RaonLogger.trace("Raon_Usim_Api Raon_Check_Vid");
		Map<String, Object> retmap = new HashMap<String, Object>();

		int ret_check_package = RESULT_FAIL;
		int ret_code = 0;
		String ret_msg = null;
		ret_check_package = Raon_Usim_Api.CheckPackage(ctx);
		if (ret_check_package != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Check_Vid CheckPackage Fail");
			throw new RaonException(ret_check_package, "CheckPackage Fail");
		} else {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Check_Vid CheckPackage Success");
		}

		try {
			if (mRemoteInterface != null) {
				retmap = mRemoteInterface.Verify_VID(roomnum, pin, idn);
			} else {
				throw new RaonException(RESULT_ERROR_SERVICE_BIND_FAILED,
						"mRemoteInterface is null");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RaonException(RESULT_REMOTE_EXCEPTION, "Remote Exception");
		}

		if (retmap == null) {
			throw new RaonException(RESULT_ERROR_NOT_MATCH_AIDL,
					"Not Match aidl");
		}

		ret_code = (Integer) retmap.get("code");
		ret_msg = (String) retmap.get("ret_msg");
		if (ret_msg == null) {
			ret_msg = "Error";
		}

		if (ret_code != RESULT_OK) {
			RaonLogger
					.trace("Raon_Usim_Api Raon_Check_Vid ret_code != 1 : "
							+ (String) retmap
									.get("err_msg"));
			if (ret_code == RESULT_ERROR_USIM_VERIFY_PIN) {
				ret_code = (Integer) retmap
						.get("pwd_cnt");
				throw new RaonException(ret_code, ret_msg);
			} else {
				throw new RaonException(ret_code, ret_msg);
			}
		}

		// ret_verifyvid must be present whenever code is 1, because a null Boolean cannot be
		// unboxed.
		return (Boolean) retmap.get("ret_verifyvid");
	}
	
	/**
	 * Returns the line number in domestic form when it starts with '+': "+821000000000" becomes
	 * "01000000000". A number with another prefix, such as "+1...", contains no "+82" and stays as
	 * it is, and so do empty strings and null.
	 */
	private static String ReadPhoneNumber(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		String src = tm.getLine1Number();
		
		RaonLogger.trace("Raon_Http ReadPhoneNumber Start");
		if (src != null && src.length() != 0 && src.charAt(0) == '+') {
			src = src.replace("+82", "0");
		}
		RaonLogger.trace("Raon_Http ReadPhoneNumber Phone Number " + src);

		return src;
	}
	
	/**
	 * Folds internal and service codes into caller-facing ones. 1 becomes SU_RESULT_OK (0); -206,
	 * -2060 and 1001 to 1009 become 5001, and 1010 becomes 5002. -101, -102, -215, -211 and -204
	 * get their own codes, and every other value, listed or not, becomes SU_RESULT_FAIL (1).
	 */
	public static int RaonHandleResultCode(int raon_resultcode)
	{
		int commonResultCode;
		
		switch (raon_resultcode) {
			case RESULT_OK :		// 1
				commonResultCode = SU_RESULT_OK;
				break;
				
			// -2060, the local length failure, is folded together with real wrong-PIN answers, so
			// after mapping a short PIN looks the same as a wrong one.
			case RESULT_ERROR_USIM_VERIFY_PIN :		// -206
			case RESULT_ERROR_USIM_VERIFY_PIN_DIGIT:  // -2060
			case RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_1 :
			case RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_2 :
			case RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_3 :
			case RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_4 :
			case RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_5 :
			case RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_6 : 
			case RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_7 : 
			case RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_8 : 
			case RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_9 : 
				commonResultCode = RESULT_PW_PIN_INCORRECT;
				break;
				
			case RESULT_ERROR_WRONG_PASSWORD_REQ_COUNT_10_ANN_INIT_PASSWORD :	// 1010
				commonResultCode = RESULT_PW_PIN_LOCK;
				break;
				
			case RESULT_ERROR_NOT_ALLOWED_APP_ACCESS:	// -101
				commonResultCode = RESULT_APP_NOT_SUPPORT;
				break;
			case RESULT_ERROR_NOT_MEMBER_ACCESS:	// -102
				commonResultCode = RESULT_USER_NO_MEMBER;
				break;
			case RESULT_ERROR_USIM_DELETE_CERT :	// -215 등록된 인증서 삭제 실패
				commonResultCode = RESULT_DELETE_CERT_USIM_FAIL;
				break;
			case RESULT_ERROR_USIM_GET_VID_RANDOM :	// -211
				commonResultCode = RESULT_GET_VID_RANDOM_FAIL;
				break;
			case RESULT_ERROR_USIM_GET_CERT :	// -204 인증서 가져오기 실패
				commonResultCode = RESULT_GETCERTIFICATE_FAIL;
				break;
				
			// This long list ends in the same value as default, so adding or removing a code here
			// changes nothing unless that code gets its own branch.
			case RESULT_ERROR_SERVICE_BIND_FAILED:		// -999
			case RESULT_ERROR_NOT_MATCH_AIDL :			// -998
			case RESULT_ERROR_NOT_INSTALLED_PACKAGE:		// -100
			case RESULT_ERROR_MEMBER_CHECK :				// -103
			case RESULT_ERROR_USIM_NOT_EXIST :		// -301
			case RESULT_ERROR_GET_USIMINFO_FAILED :	// -302
			case RESULT_ERROR_NOT_SUPPORT_AGENCY :	// -303
			case RESULT_ERROR_INITIALZED_NEED_RESET_PASSWORD :	// -230
			case RESULT_ERROR_RECEIVED_DEVICE_SERIAL_ERROR : // -229
			case RESULT_ERROR_NOT_INSTALLED_SEIO_AGENT :	// -228
			case RESULT_ERROR_SERVER_RESPONSE_ERROR_WHILE_CHECK_MEMBER :  // -227
			case RESULT_ERROR_SERVER_CONNECTION_ERROR_WHILE_CHECK_MEMBER : // -226
			case RESULT_ERROR_CHECK_VERSION_ERROR :			// -225
			case RESULT_ERROR_USIM_CONNECT :	// -201
			case RESULT_ERROR_USIM_DISCONNECT : // -202
			case RESULT_ERROR_USIM_GET_CERTLIST_COUNT :	//-203
			case RESULT_ERROR_USIM_GET_EMPTYROOM_COUNT :	//-205
			case RESULT_ERROR_USIM_ISSUE_CERT :	//-207
			case RESULT_ERROR_USIM_PKCS1_SIGNEX :	//-208
			case RESULT_ERROR_USIM_LOGOUT :	//-209		
			case RESULT_ERROR_USIM_DELETE_CERT_AND_KEY :	//-210
			case RESULT_ERROR_USIM_PUT_CERT :	//-212
			case RESULT_ERROR_USIM_GET_CERTLIST :	//-213
			case RESULT_ERROR_USIM_GET_CERTLIST_IN_USIM :	//-214
			case RESULT_ERROR_USIM_PKCS7_SIGN :	//-216
			case RESULT_ERROR_USIM_PKCS7_SIGN_TIME :	//-217
			case RESULT_ERROR_USIM_ADD_UNAUTH_ATTRIBUTE :	//-218  
			case RESULT_ERROR_USIM_ADD_UNAUTH_ATTRIBUTES_WITH_SIGNED_DATABASE64 :	//-219 	
			case RESULT_ERROR_USIM_GET_KS_CERTIFICATE :	//-220
			case RESULT_ERROR_USIM_VERIFY_VID :	//-221
			case RESULT_ERROR_RAON_SIGN_P7_KOSCOM :	//-222
			case RESULT_ERROR_RAON_SIGN_P7_KOSCOM_SIMPLE :	//-223
			case RESULT_ERROR_USIM_SIGN_P1_MAP :	//-224
			case RESULT_ERROR_USIM_PUTCERT_CERT_DATA_ERROR :	// -2121 
			case RESULT_ERROR_USIM_PUTCERT_PRVKEY_DATA_ERROR :	// -2122 
			case RESULT_ERROR_USIM_PUTCERT_PASSWORD_IS_NULL :	// -2123 
			case RESULT_ERROR_USIM_CHECK_CERT_PASSWORD :	// -2124 
			case RESULT_ERROR_USIM_PUTCERT_VERIFY_PASSWORD_FAILED :	// -2125 
				commonResultCode = SU_RESULT_FAIL;
				break;
			default:
				commonResultCode = SU_RESULT_FAIL;
				break;
		}
		return commonResultCode;
	}
	
	/**
	 * Serialises a Parcelable to raw bytes using a pooled Parcel, which is recycled before
	 * returning. Parcel.marshall hands back its own array, so the bytes stay valid after the
	 * recycle. A null parceable throws NullPointerException before the Parcel is recycled.
	 */
	public static byte[] marshall( Parcelable parceable ){
	      Parcel parcel = Parcel.obtain();
	      parceable.writeToParcel( parcel, 0 );
	      byte[] bytes = parcel.marshall();
	      parcel.recycle();
	      return bytes;
	}
	
	/**
	 * Queries the server with request type 201 for membership of phoneno under the given telecom
	 * value. It returns a map with two ints: service_vender parsed from join_cp_cd and usim_member
	 * coded 11 to 15. Unlike the other server calls, it takes the telecom value and phone number
	 * from the caller instead of reading the SIM.
	 */
	public static Map<String, Object> checkService(int telecom, String phoneno)	throws RaonException {
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> httpdata = new HashMap<String, Object>();
		Map<String, Object>	retValue = new HashMap<String, Object>();
		httpdata.clear();
		
		int service_tp = 0;
		int service_vender = 0;
		int usim_member = 0;
		
		
		// service_tp is both the request field and, through String.valueOf, the request type
		// passed to Send_Data, so the two always agree.
		service_tp = 201;
		try {

			httpdata.put("service_tp", service_tp);
			httpdata.put("teletype", telecom);
			httpdata.put("ctn", phoneno);
			httpdata.put("sitecode", "YOUR_SITE_CODE");
			httpdata.put("sms_yn", "N");

			map = Raon_Http.Send_Data(String.valueOf(service_tp), httpdata);

		} catch (Exception e) {
			throw new RaonException(Raon_Usim_Api.RESULT_ERROR_SERVER_CONNECTION_ERROR_WHILE_CHECK_MEMBER, "Error Server Connect");
		}

		Map<String, Object> resHttp = map;
		
		// 리턴값에 오류가 있는지 확인
		if (resHttp.get("retcode") == null || resHttp.get("retcode").toString().length() < 1) {
			throw new RaonException(Raon_Usim_Api.RESULT_ERROR_SERVER_RESPONSE_ERROR_WHILE_CHECK_MEMBER, "Error Server Response");
		}
		
		// equals is called on the stored object, so success needs retcode to be the String "000".
		// Any other value, including a number 0, takes the failure branch, which gives vender 0
		// and member 11.
		if(resHttp.get("retcode").equals("000")){	// 성공
			if(resHttp.get("join_cp_cd") != null && resHttp.get("join_cp_cd").toString().length() > 0){
				String vendercode = (String) resHttp.get("join_cp_cd");
				// parseInt needs join_cp_cd to hold decimal digits: "007" gives 7, while
				// non-numeric text throws NumberFormatException, which is not converted here.
				service_vender = Integer.parseInt(vendercode);
			}					
			// join_yn must be present on success, because equals is called on it directly. Y maps
			// to 12, N to 13, U to 15, and P or any other value to 14.
			if ( resHttp.get("join_yn").equals("Y")){
				usim_member = 12;		//USIM 가입
			} else if ( resHttp.get("join_yn").equals("N")){
				usim_member = 13;			//미가입
			} else if ( resHttp.get("join_yn").equals("U")){
				usim_member = 15;
			} else if ( resHttp.get("join_yn").equals("P")){
				usim_member = 14;	//가입중
			}else{
				usim_member = 14;	
			}
		}else{												// 실패
			// A non-success retcode is not an exception: the caller gets an ordinary map with
			// vender 0 and member code 11.
			service_vender =0;
			usim_member = 11;
		}
		
		
		retValue.put("service_vender", service_vender);
		retValue.put("usim_member", usim_member);
		
		return retValue;
		
	}
}
