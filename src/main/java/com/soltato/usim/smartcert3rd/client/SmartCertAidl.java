package com.soltato.usim.smartcert3rd.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.soltato.usim.smartcert3rd.SmartCertBag;
import com.soltato.usim.smartcert3rd.SmartCertFilterType;
import com.soltato.usim.smartcert3rd.SmartCertInfoType;
import com.soltato.usim.smartcert3rd.SmartCertKeyPairAlg;
import com.soltato.usim.smartcert3rd.SmartCertResult;
import com.soltato.usim.smartcert3rd.SmartCertSignAlg;
import com.soltato.usim.smartcert3rd.SmartCertSignOption;
import com.soltato.usim.smartcert3rd.SmartCertSignType;

/**
 * 스마트인증 서비스 중개 라이브러리 클래스
 * <p>
 * 연동 애플리케이션에서 스마트 인증 서비스 관련 API를 사용하기 위한 클래스.
 */
public class SmartCertAidl {

	/**
	 * Entries here are both decoded text and plain numbers: encodedData[0], [3], [27], [29], [52],
	 * [94] and [95] are also read as seeds, offsets or lengths for other strings, so editing one
	 * entry can change several decoded names at once.
	 */
	private static final short[] encodedData  = ((short[] ) (((new short[] {
		12, 113, 64, 33, 206, 191, 199, 207, 213, 196, 190, 208, 192, 200, 221, 179, 186, 206, 186, 200, 261,
		144, 184, 211, 202, 186, 192, 212, 200, 180, 201, 207, 187, 193, 273, 127, 200, 208, 194, 261, 129, 204,
		210, 181, 196, 215, 196, 185, 196, 263, 135, 212, 252, 179, 151, 198, 194, 203, 244, 151, 198, 245, 190,
		203, 190, 191, 180, 185, 194, 211, 204, 196, 206, 191, 199, 207, 221, 159, 206, 209, 195, 185, -3730, 7206,
		-5262, 2130, 1762, -15874, 14549, 1866, -15821, 15874, -3966, 188, 228, 168, 212, 213, 187, 196, 198, 192,
		193, 207, 212, 189, 208, 233, 190, 203, 190, 185, 204, 186, 200, 261, 144, 184, 211, 202, 186, 192, 212,
		200, 180, 201, 207, 187, 193, 273, 127, 200, 208, 194, 261, 129, 204, 210, 181, 196, 215, 196, 185, 196,
		263, 135, 212, 252, 179, 151, 198, 194, 203, 244, 151, 198, 245, 190, 203, 190, 191, 180, 185, 194, 211,
		204, 196, 253, 178, 191, 193, 208, 188, 230, 180, 185, 194, 211, 204, 196, 232, 154, 209, 197, 186, 200,
		261, 144, 184, 211, 202, 186, 192, 212, 200, 180, 201, 207, 187, 193, 273, 127, 200, 208, 194, 261, 170,
		193, 204, 193, 199, 206, 190, 209, 195, 185, 209, 191, 190, 239, 165, 193, 209, 201, 195, 204, 200, 179,
		209, 192, 199, 186, 200, 261, 144, 184, 211, 202, 186, 192, 212, 200, 180, 201, 207, 187, 193, 273, 137,
		189, 268, 127, 200, 208, 194, 206, 186, 200, 261, 144, 184, 211, 202, 186, 192, 212, 200, 180, 201, 207,
		187, 193, 273, 129, 206, 189, 268, 127, 200, 208, 194, 189, 193, 204, 193, 223, 201, 204, 209, 194, 206,
		220, 160, 199, 203, 201, 198, 205, 195
	} ))));

	/**
	 * Read by the field initializers and by bindSmartCert as the base for seeds, offsets and
	 * lengths; changing it changes every name decoded from it.
	 */
	private static int decodeKey = 57;
	/**
	 * Static and shared by every instance; each isServiceValid call overwrites it with the
	 * service's latest update state.
	 */
	public static int isUpdateState = 0;

	/** 인증서비스 Main Package name */
	private final String primaryPackageName =
		decodeString(decodeKey - 1, encodedData[94] - 1, decodeKey & 0x5e);
	/** 인증서비스 Sub Package name */
	private final String secondaryPackageName = decodeString(decodeKey - 1, encodedData[52], decodeKey & 0x5f);
	/** 인증서비스 Main Component name */
	private final ComponentName primaryComponent =
		new ComponentName(decodeString(decodeKey - 1, encodedData[94] - 1, decodeKey & 0x5e), decodeString(decodeKey - 1
			, (decodeKey - 1 >>> 2), decodeKey - 3));
	/** 인증서비스 Sub Component name */
	private final ComponentName secondaryComponent =
		new ComponentName(decodeString(decodeKey - 1, encodedData[52], decodeKey & 0x5f), decodeString(decodeKey - 1
			, (decodeKey - 1 >>> 2), decodeKey - 3));
	/** message callback 받을 Activity */
	public Context mContext = null;
	/** RemoteService 연결 상태를 처리할 ServiceConnection */
	public RemoteServiceConnection mServiceConnection = null;
	/** RemoteService 연결 후 service 에서의 callback 처리 callback listener */
	public SmartCertListener mUsimAIDLCallback = null;
	/** 보안Agent 연동 사용 여부 */
	private boolean vaccineEnabled = true;
	/** Package name  */
    private String packageName = null;

	/** 스마트 인증서 서비스 환경 설정 값 */
	private String serviceParam = "";
	/** 스마트 인증서 서비스 환경 설정 rule */
	private int serviceOption;
	/** 스마트폰 인증서 결과값 */
	private SmartCertResult lastResult = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * class must be constructed on a thread with a Looper, normally the main thread; the toast in
	 * isServiceValid is posted there.
	 */
	private Handler handler= new Handler();

	/**
	 * 생성자
	 * 스마트폰 인증서 모듈을 바인드하고 이벤트를 처리할 Activity 와 listener 를 넘겨받아 멤버변수에 초기화 한다.
	 *
	 * @param context -  스마트폰 인증서 Remoteservice 를 호출하는 Activity
	 * @param usimAIDLCallback - 스마트폰인증서 이벤트 처리를 담당할 listener
	 */
	public SmartCertAidl(Context context, SmartCertListener usimAIDLCallback) {
		mContext = context;
		mUsimAIDLCallback = usimAIDLCallback;
		// packageName stays null until bindSmartCert sets it just before binding, so it is already
		// set by the time any service call can pass the connection check.
		packageName = null;
		// The listener is handed to the connection too, so bind callbacks from the connection and
		// the failure report below reach the same listener.
		mServiceConnection = new RemoteServiceConnection(mUsimAIDLCallback);
	}

	/**
	 * 생성자
	 * 스마트폰 인증서 모듈을 바인드하고 이벤트를 처리할 Activity 와 listener 를 넘겨받아 멤버변수에 초기화 한다.
	 *
	 * @param context -  스마트폰 인증서 Remoteservice 를 호출하는 Activity
	 * @param usimAIDLCallback - 스마트폰인증서 이벤트 처리를 담당할 listener
	 * @param option - 스마트폰 인증서 환경설정 rule parameter
	 */
	public SmartCertAidl(Context context, SmartCertListener usimAIDLCallback, String pkgName, int option) {
		mContext = context;
		mUsimAIDLCallback = usimAIDLCallback;
		// This constructor also supplies serviceParam and serviceOption; the two-argument form
		// leaves them as "" and 0, and both are sent on every isServiceValid call.
		packageName = null;
		mServiceConnection = new RemoteServiceConnection(mUsimAIDLCallback);
		serviceParam = pkgName;
		serviceOption = option;
	}

	/***
	 * 스마트폰 인증서 보안REMOTESERVICE 와 연결한다.
	 *
	 * @param activityMode -  스마트폰 인증서 보안 3rd service 호출 방식
	 */
	public void bindSmartCert(boolean activityMode) {

		// An unknown operator gives an empty name, which matches none of the checks below and
		// falls through to the model-name test.
		String nwType = ((TelephonyManager) mContext.getApplicationContext()
				.getSystemService(decodeString(69, 0, 4))).getNetworkOperatorName();
		int serviceID = 0;

		// 통신사 이름으로 연결할 서비스를 고르고, 판별되지 않으면 모델명의 마지막 글자로 고른다.
		if (!nwType.toLowerCase().contains(decodeString((decodeKey & 0xee)
			, (decodeKey & 0xee) | 0xd3, ((decodeKey & 0xee) | 0xd3) & 5).toLowerCase())) {
			if (nwType.toLowerCase().contains(decodeString(decodeKey & 0xe0, 277, 1).toLowerCase()) ||
				nwType.toLowerCase().contains(decodeString(68, 291, 4).toLowerCase())) {
				serviceID = 1;
			}
			else if (nwType.toLowerCase().contains(decodeString(encodedData[3], 290, decodeKey & 0x7).toLowerCase())) {
				serviceID = 2;
			} else {
				// The last character of the model name decides the target when the operator name
				// does not.
				String modelStr = Build.MODEL;
				String galaxyNumber = modelStr.substring(modelStr.length() - 1, modelStr.length());
				// The same decoded value as the first operator check; on a match serviceID also
				// stays 0.
				if (!galaxyNumber.equalsIgnoreCase(decodeString((decodeKey & 0xee), (decodeKey & 0xee)
						| 0xd3, 0))) {
					if (galaxyNumber.equalsIgnoreCase(decodeString((decodeKey & 0xe0), encodedData[27], 0)))
						serviceID = 1;
					else if (galaxyNumber.equalsIgnoreCase(decodeString(encodedData[3], encodedData[29], 0)))
						serviceID = 2;
				}
			}
		}

		// serviceID 0 and 1 bind to an explicit component; 2 binds by action, leaving the system
		// to resolve the target package.
		Intent intent = new Intent();
		// Recorded before binding because the service calls pass it as the caller's package.
		packageName = mContext.getApplicationContext().getPackageName();
		if( serviceID == 0 )
			intent.setComponent(secondaryComponent);
		else if( serviceID == 1 )
			intent.setComponent(primaryComponent);
		else if( serviceID == 2 )
			intent.setAction(decodeString(decodeKey - 1, 109, decodeKey + 2));
		else
			intent.setAction(decodeString(decodeKey - 1, 109, decodeKey + 2));

		// Sends activityMode to the service under a decoded extra key.
		intent.putExtra(decodeString((72), encodedData[27], 15), activityMode);
		// mContext must be an Activity or this cast throws ClassCastException. The binding is made
		// through the application context, so unbindSmartCert must unbind through the same
		// context, which it does.
		if ( !(((Activity) mContext).getApplication().getApplicationContext().bindService
				(intent, mServiceConnection,Context.BIND_AUTO_CREATE)) ) {
			// Only a failed bindService call is reported from here, as a result with code 9002.
			SmartCertResult result =
					new SmartCertResult(decodeString(50569, 78, encodedData[0] - 1), 9002);
			mUsimAIDLCallback.onSmartCertBind(result);
		}
	}

	/***
	 * 스마트폰 인증서 보안REMOTESERVICE 와 연결을 해제한다.
	 */
	public void unbindSmartCert() {
		// mServiceConnection is always set by the constructors, so this check never skips.
		// Unbinding a connection that was never bound makes Android throw
		// IllegalArgumentException, so call this only after a successful bind.
		if (mServiceConnection != null)
			((Activity) mContext).getApplication().getApplicationContext().unbindService(mServiceConnection);
	}

	/**
	 * 리턴코드를 넘겨받는다.
	 */
	public SmartCertResult getResultCode() throws RemoteException {
		// A null service means the connection is not up yet or was lost; this and the other
		// service-backed methods then throw a RemoteException with no message instead of calling
		// through.
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getResultCode();
	}

	/**
	 * 보안 Agent 연동을 비활성화 한다.
	 */
	public void disableVaccine() {
		vaccineEnabled = false;
	}

	/***
	 * 서비스 접근 가능 여부를 체크 한다.
	 *
	 * <p>비밀번호가 초기화 상태이면 안내 메시지를 표시한다.
	 */
	public synchronized SmartCertResult isServiceValid() throws RemoteException {
		// synchronized so lastResult and isUpdateState are written by one call at a time.
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		// The result is kept in lastResult because startJoinMember reads its code later.
		lastResult = mServiceConnection.mUSimCertAidlService.isServiceValid(vaccineEnabled,packageName,serviceParam,serviceOption);
		boolean isInitPin = mServiceConnection.mUSimCertAidlService.isInitPin();
		isUpdateState = mServiceConnection.mUSimCertAidlService.getUpdateState();
		if( isInitPin )
		{
			// Posted to the handler's thread because Toast must be shown from a Looper thread, and
			// this method may be called from a worker thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try
					{
						// The two toasts queue one after the other, so the notice stays up for two
						// LENGTH_LONG periods.
						Toast.makeText(mContext, "스마트인증 비밀번호가 초기화 되어 있습니다.\n" +
								"스마트공인인증을 실행하여 비밀번호를 설정하여 주세요.", Toast.LENGTH_LONG).show();
						Toast.makeText(mContext, "스마트인증 비밀번호가 초기화 되어 있습니다.\n" +
								"스마트공인인증을 실행하여 비밀번호를 설정하여 주세요.", Toast.LENGTH_LONG).show();
					}
					catch (Exception e) {
							// A toast failure is only logged, so isServiceValid still returns its
							// result.
							e.printStackTrace();
					}
				}
			});
		}
		return lastResult;
	}

	/***
	 * 회원가입 전용 페이지 호출 한다.
	 *
	 * @param requestCode - Activity 호출의 결과를 받기위한 request code
	 */
	public void startJoinMember(int requestCode) throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		// Requires an earlier isServiceValid call; otherwise lastResult is null and this line
		// throws NullPointerException.
		int resultCode = lastResult.getResultCode();
		String appName = mContext.getApplicationContext().getPackageName();
		Intent intent = new Intent()
			.setAction(decodeString(decodeKey - 1, encodedData[29], encodedData[29] & 0x68));

		TelephonyManager phoneMgr = (TelephonyManager) mContext.getSystemService(decodeString(69, 0, 4));
		String phoneNum = phoneMgr.getLine1Number();

		// Rewrites one decoded prefix of the line number into another before it is sent.
		if( phoneNum.contains(decodeString(0, 107, 2)) )
			phoneNum =  phoneNum.replace(decodeString(0, 107, 2), decodeString(5, 107, 0));
		intent.putExtra(decodeString(69, 68, 10), phoneNum);
		intent.putExtra(decodeString(72, 100, 7), true);
		intent.putExtra(decodeString(decodeKey + 5, encodedData[95], encodedData[0]), resultCode);
		intent.putExtra(decodeString(decodeKey | 6, 278, 6), mServiceConnection.mUSimCertAidlService.getRegisterURL());
		// The service value is multiplied by 1000 before it is sent, so 300 goes out as 300000.
		intent.putExtra(decodeString(73, 284, 6), mServiceConnection.mUSimCertAidlService.getRegisterSessionTimout() * 1000);
		// Sends whether the security agent is used, as set by disableVaccine.
		intent.putExtra(decodeString(decodeKey + 5, 89, encodedData[0] - 1), vaccineEnabled);
		// Sends the calling app's package name to the launched activity.
		intent.putExtra(decodeString(69, 4, 10), appName);
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}

	/**
	 * USIM내에 저장되어 있는 인증서의 개수를 넘겨받는다.
	 *
	 * @return 인증서 개수
	 */
	public int getCertCount() throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getCertCount(packageName);
	}

	/**
	 *	특정 subject, 시리얼 번호, issuer를 가지는 인증서의 index를 알려준다.
	 *
	 * @param	pszSubjectDN		subjectDN
	 * @param 	pszSN				인증서 시리얼 번호
	 * @param	pszIssuerDN		issuerDN
	 * @return	인증서의 index
	 */
	public int findCertIndex(String pszSubjectDN, String pszSN, String pszIssuerDN) throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.findCertIndex(pszSubjectDN, pszSN, pszIssuerDN, packageName);
	}

	/**
	 *	저장될 수 있는 인증서의 최대 개수를 넘겨받는다.
	 *
	 * @return 최대 인증서 개수
	 */
	public int getMaxCertCount() throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getMaxCertCount();
	}

	/**
	 * 인증서의 정보를 바이너리형태로 넘겨받는다
	 *
	 * @param index 인증서 번호
	 * @return 인증서 정보 byte array
	 */
	public byte[] getCertificate(int index) throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getCertificate(index, packageName);
	}

	/**
	 * 인증서의 Issuer DN을 넘겨받는다.
	 *
	 * @param index 인증서 번호
	 * @return 인증서 Issuer DN
	 */
	public String getIssuerDN(int index)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getIssuerDN(index, packageName);
	}

	/**
	 *	DN(Distinguished Name)으로부터 특정 Attribute value를 추출한다.
	 *
	 * @param pszDN    : 검색의 대상이 되는 DN(Distinguished Name)
	 * @param pszAttrType : 추출할 Attribute type
	 * @return         해당하는 Attribute type의 value
	 */
	public String getDNAttributeValue(String pszDN, String pszAttrType)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getDNAttributeValue(pszDN, pszAttrType);
	}

	/**
	 *	DN(Distinguished Name)으로부터 특정 Attribute values 들을 추출한다.
	 *
	 * @param pszDN    : 검색의 대상이 되는 DN(Distinguished Name)
	 * @param pszAttrType : 추출할 Attribute type
	 * @return         해당하는 Attribute type의 value 들
	 */
	public String[] getDNAttributeValues(String pszDN, String pszAttrType)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getDNAttributeValues(pszDN, pszAttrType);
	}

	/**
	 * 인증서의 일련번호를 넘겨받는다.
	 *
	 * @param index 인증서 번호
	 * @return 인증서의 일련번호
	 */
	public String getSerialNumber(int index)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getSerialNumber(index, packageName);
	}

	/**
	 * 인증서의 Subject DN을 넘겨받는다.
	 *
	 * @param index 인증서 번호
	 * @return 인증서의 Subject DN
	 */
	public String getSubjectDN(int index) throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getSubjectDN(index, packageName);
	}

	/**
	 * 인증서의 SubjectAlternativeNames을 넘겨받는다.
	 *
	 * @param index 인증서 번호
	 * @return 인증서의 SubjectAlternativeNames
	 */
	public String getSubjectAltName(int index) throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getSubjectAltName(index, packageName);
	}

	/**
	 * 인증서의 유효기간 시작시점을 넘겨받는다.
	 *
	 * @param index 인증서 번호
	 * @return 인증서 유효기간의 시작시간
	 */
	public String getValidStartDate(int index) throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getValidStartDate(index, packageName);
	}

	/**
	 * 인증서의 유효기간 만료시점을 넘겨받는다.
	 *
	 * @param index  인증서 번호
	 * @return  인증서 유효기간의 만료시간
	 */
	public String getExpiredDate(int index) throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getExpiredDate(index, packageName);
	}

	/**
	 * 인증서의 정책 정보를 추출한다.
	 *
	 * @param index 인증서 번호
	 * @return 인증서의 정책 정보
	 */
	public String getCertificatePolicy(int index, boolean pszPolicy) throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getCertificatePolicy(index, pszPolicy, packageName);
	}

	/**
	 * 사용자 인증에 사용되는 비밀번호의 최대 길이를 넘겨받는다.
	 *
	 * @return PIN의 최대 길이
	 */
	public int getMaxPinLen() throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getMaxPinLen();
	}

	/**
	 * 토큰의 정보를 "문자열" 형태로  넘겨받는다.
	 *
	 * @param TypeOfInfo : 정보 타입
	 * @return 지정된 토큰 정보의 문자열
	 */
	public String getTokenInfo( SmartCertInfoType TypeOfInfo )  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getTokenInfo(TypeOfInfo);
	}
	
	/**
	 * 사용자 인증에 사용되는 비밀번호의 최소 길이를 넘겨받는다.
	 *
	 * 서비스에 조회는 하지만 그 값과 관계없이 항상 8을 리턴 한다.
	 *
	 * @return PIN의 최소 길이 (8)
	 */
	public int getMinPinLen() throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

        // The result is ignored, but the call is kept so the method still fails with
        // RemoteException when the service is unreachable.
        mServiceConnection.mUSimCertAidlService.getMinPinLen();

		return 8;
	}

	/**
	 *  PIN LOCK 상태 확인
	 *
	 * @return PinLock 상태 [True : Lock 상태, False : Lock 해제 상태]
	 */
	public boolean isPinLocked() throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.isPinLocked();
	}

	/**
	 *   비밀번호 재입력 횟수를 넘겨받는다.
	 *
	 * @return 비밀번호 재입력 횟수
	 */
	public int getRetryPinCount() throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getRetryPinCount();
	}

	/**
	 * USIM 대칭키로 인증함
	 *
	 * @param pbUsimpin_sym 대칭키
	 * @return 인증결과
	 */
	public SmartCertResult login(byte[] pbUsimpin_sym) throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.login(pbUsimpin_sym);
	}

	/**
	 * 대칭키 로그 아웃
	 */
	public void logout() throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		mServiceConnection.mUSimCertAidlService.logout();
	}

	/**
	 * 전자 서명값의 추가 정보를 첨부하기 위해 attribute 값을 설정한다.
	 *
	 * @param pszOID OID 값
	 * @param pszUnSignedAttr OID에 해당하는 값
	 */
	public void addUnSignedAttribute(String pszOID, byte[] pszUnSignedAttr) throws RemoteException {
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		mServiceConnection.mUSimCertAidlService.addUnSignedAttribute(pszOID, pszUnSignedAttr);
	}

	/**
	 * 전자 서명값을 만들기 위한 함수
	 *
	 * @param index 인증서 번호
	 * @param SmartCertSignType 전자서명 타입
	 * @param nSigningOption 출력 포맷
	 * @param pbData 전자서명 대상 원문 메시지
	 * @param pszSenderID 서버에서 생성한 값
	 * @return 생성된 전자 서명값
	 */
	public byte[] getSignedData(int index, SmartCertSignType SmartCertSignType, SmartCertSignOption nSigningOption, byte[] pbData, String pszSenderID)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getSignedData(index, SmartCertSignType, nSigningOption, pbData, pszSenderID, packageName);
	}

	/**
	 * 전자 서명값을 만들기 위한 함수.
	 *
	 * getSignedData와 동일하지만 결과를 BASE64 문자열로 받는다.
	 *
	 * @param index 인증서 번호
	 * @param SmartCertSignType 전자서명 타입
	 * @param nSigningOption 출력 포맷
	 * @param pbData 전자서명 대상 원문 메시지
	 * @param pszSenderID 서버에서 생성한 값
	 * @return BASE64 인코딩 된 전자서명값
	 */
	public String getSignedDataBase64(int index, SmartCertSignType SmartCertSignType, SmartCertSignOption nSigningOption, byte[] pbData, String pszSenderID)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getSignedDataBase64(index, SmartCertSignType, nSigningOption, pbData, pszSenderID, packageName);
	}

	/**
	 * 설정된 Attribute가 추가된 전자서명값을 생성 한다.
	 *
	 * @param pbSignedData 전자서명값
	 * @return Attribute가 추가된 전자서명값
	 */
	public byte[] addUnSignedAttributeWithSignedData(byte[] pbSignedData)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.addUnSignedAttributeWithSignedData(pbSignedData);
	}

	/**
	 * 가명본인확인값 생성을 위한 함수
	 *
	 * @param index 인증서 번호
	 * @return 가명본인확인값
	 */
	public byte[] getVIDRandom(int index)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getVIDRandom(index, packageName);
	}

	/**
	 * 가명본인확인값 생성 하기 위한 함수(BASE64 인코딩)
	 *
	 * @param index 인증서 번호
	 * @return 가명본인확인값을 Base64 인코딩 한 값
	 */
	public String getVIDRandomBase64(int index)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getVIDRandomBase64(index, packageName);
	}

	/**
	 * pszVID 파라미터 값을 검증하는 함수
	 *
	 * @param index 인증서 번호
	 * @param pszVID 가명본인확인값 byte array
	 * @return 검증 결과
	 */
	public boolean verifyID(int index, byte[] pszVID)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.verifyID(index, pszVID, packageName);
	}

	/**
	 * 인증서와 개인키를 USIM 카드에 write 처리
	 *
	 * @param pbCert 인증서
	 * @param pbPriKey 개인키
	 * @param pbPassword 비밀번호
	 * @return 저장 결과
	 */
	public SmartCertResult writeCertAndPriKey( byte[] pbCert, byte[] pbPriKey, byte[] pbPassword)
			throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.writeCertAndPriKey( pbCert, pbPriKey,
				pbPassword, packageName);
	}

	/**
	 * USIM의 특정 index에 해당하는 인증서와 개인키 삭제
	 *
	 * @param index 인증서 번호
	 * @return  삭제 결과
	 */
	public SmartCertResult deleteCertAndPriKey( int index )  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.deleteCertAndPriKey(index, packageName);
	}

	/**
	 * USIM 에서 키생성이 가능한지 여부를 확인할 수 있는 함수
	 *
	 * @return 키생성 가능 여부
	 */
	public boolean possibleKeyGen()  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.possibleKeyGen();
	}

	/**
	 * USIM 카드 내의 키 생성 기능
	 *
	 * @param SmartCertKeyPairAlg 키 생성 알고리즘
	 * @return 생성된 키의 공개키
	 */
	public byte[] genKeyPair( SmartCertKeyPairAlg SmartCertKeyPairAlg)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.genKeyPair(SmartCertKeyPairAlg);
	}

	/**
	 * 공개키를 추출하는 함수
	 *
	 * @param pbCert 인증서 정보
	 * @return 공개키
	 */
	public byte[] getPublicKey(byte[] pbCert)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getPublicKey(pbCert);
	}

	/**
	 * USIM 카드 내의 개인키를 통한 전자서명 산출 함수
	 *
	 * @param pbData : 서명대상 데이터
	 * @param pSignAlgorithm : 서명에 사용할 알고리즘
	 * @param pbPassword : 개인키에 설정된 비밀번호
	 * @return 서명대상데이터에 해당하는 전자서명
	 */
	public byte[] getSignature(byte[] pbData, SmartCertSignAlg pSignAlgorithm, byte[] pbPassword)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.getSignature(pbData, pSignAlgorithm, pbPassword);
	}

	/**
	 *	USIM카드에 인증서 저장
	 *
	 * @param pbCert 추가할 인증서 정보
	 * @param pbPassword 비밀번호
	 * @return 저장 결과
	 */
	public SmartCertResult writeCertificate(byte[] pbCert, byte[] pbPassword)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.writeCertificate(pbCert, pbPassword, packageName);
	}

	/**
	 * addUnSignedAttributeWithSignedData(byte[] pbData) 함수의 Base64 문자열 버전
	 *
	 * @param pbData : Base64 인코딩 된 전자서명값
	 * @return Attribute가 추가된 전자서명값의 Base64 문자열
	 */
	public String addUnSignedAttributeWithSignedDataBase64(String pbData)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.addUnSignedAttributeWithSignedDataBase64(pbData);
	}

	/**
	 * SDCARD에 저장되어 있는 인증서 읽기
	 *
	 * @param pszFileName 읽을 파일이름
	 * @return bag으로 묶인 인증서
	 */
	public SmartCertBag readCertFromSD(String pszFileName)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.readCertFromSD(pszFileName);
	}


	/**
	 * SDCARD에 저장되어 있는 인증서 삭제
	 *
	 * @param pszFileName 삭제 할 파일 이름
	 * @return 삭제결과
	 */
	public SmartCertResult deleteSDMemoryCert(String pszFileName)  throws RemoteException{
		if (mServiceConnection.mUSimCertAidlService == null) throw new RemoteException();

		return mServiceConnection.mUSimCertAidlService.deleteSDMemoryCert(pszFileName);
	}

	/**
	 * 인증서를 OID 정책을 기반으로 필터링 할수 있도록 OID 값들을 설정 하기 위한 함수
	 *
	 * @param pszPolicyOID filtering될 정책 OID 값 목록
	 */
	@Deprecated
	public void setOIDPolicy(String pszPolicyOID)  throws RemoteException {
		mServiceConnection.mUSimCertAidlService.setOIDPolicy(pszPolicyOID , packageName);
	}

	/**
	 * 인증서 필터 설정 함수
	 *
	 * @param SmartCertFilterType 필터 타입
	 * @param policyValue 설정 값
	 */
	public void setFilter(SmartCertFilterType SmartCertFilterType, String policyValue)  throws RemoteException {
		mServiceConnection.mUSimCertAidlService.setFilter(SmartCertFilterType, policyValue, packageName);
	}

	/**
	 * encodedData 의 offset 위치부터 문자를 차례로 풀어낸다.
	 * 첫 문자는 seed 로부터 만들고, 이후 문자는 앞 문자와 테이블 값으로 계산한다.
	 */
	private static String decodeString(int seed, int offset, int lastIndex) {
		// The first four table entries are never read as deltas, because reading starts at offset
		// + 4.
		int index = offset + 4;
		// lastIndex is the index of the last character, so the string is lastIndex + 1 characters
		// long; lastIndex 0 gives one character built from the seed alone, with no table read.
		int length = lastIndex + 1;
		short[] data = encodedData;
		// The first character is seed + 43, so seed 0 gives code 43. The value is cast to char, so
		// only its low 16 bits count.
		int value = seed + 43;
		char[] temp = new char[length];
		int last = length - 1;
		int pos;
		if (data == null) {
			pos = -1;
			value = -value + last + 198;
			index++;
		} else {
			pos = -1;
		}
		// The loop reads lastIndex table entries, starting at offset + 4, so offset + 4 +
		// lastIndex - 1 must stay inside encodedData.
		while (true) {
			pos++;
			temp[pos] = (char) value;
			if (pos == last)
				return new String(temp).intern();
			// Each next character is the previous code minus the table entry plus 198: an entry of
			// 198 repeats the previous character, and an entry of 200 lowers it by 2.
			value = -data[index] + value + 198;
			index++;
		}
	}
}
