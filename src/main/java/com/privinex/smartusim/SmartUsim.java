/*
 * Wraps two USIM certificate client libraries behind one singleton: Raon_Usim_Api, reached through
 * a bound IRemoteInterface (vendor 1), and the SmartCert client classes (vendor 2). A caller gets
 * the instance, resolves membership and the serving vendor with isMember, isInstalled or install,
 * binds with bindService and waits for the bind callback, then calls isPossibleService to unlock
 * certificate listing, attributes, signing, VID, write, delete and PIN calls. Every public method
 * branches on the shared mServiceVendor field and checks the bind flags. Results go into one
 * shared SmartUsimResultCode read through getLastError. Asynchronous outcomes reach the listener
 * tagged 1 for bind, 2 for join, 3 for install and 4 for a refused join.
 */
package com.privinex.smartusim;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.soltato.usim.smartcert3rd.SmartCertFilterType;
import com.soltato.usim.smartcert3rd.SmartCertInfoType;
import com.soltato.usim.smartcert3rd.SmartCertResult;
import com.soltato.usim.smartcert3rd.SmartCertSignOption;
import com.soltato.usim.smartcert3rd.SmartCertSignType;
import com.soltato.usim.smartcert3rd.client.SmartCertActivity;
import com.soltato.usim.smartcert3rd.client.SmartCertAidl;
import com.soltato.usim.smartcert3rd.client.SmartCertInstall;
import com.soltato.usim.smartcert3rd.client.SmartCertListener;
import com.raon.common.KSBase64;
import com.raon.common.KSHex;
import com.dalleria.api.RaonException;
import com.dalleria.api.RaonLogger;
import com.dalleria.api.Raon_Usim_Api;
import com.dalleria.service.GetCertList;
import com.dalleria.service.GetCertList_Parcel;
import com.dalleria.service.IRemoteInterface;
import com.dalleria.service.KSCertificate;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The singleton is handed to both libraries as their callback target, as SmartCertListener for
 * vendor-2 install and bind results and as ServiceConnection for the vendor-1 binding. Those
 * callbacks therefore write the same fields the public methods read. Only getInstance is
 * synchronized, so nothing else orders calls against callbacks.
 */
public class SmartUsim implements SmartCertListener, ServiceConnection {
	
	// Common
	private static SmartUsim mThis = null;
	/**
	 * Holds the context given when the singleton was first created; later getInstance calls reuse
	 * the instance and do not replace it.
	 */
	private Context mContext = null;
	private SmartUsimListener mSmartUsimListener = null;
	/**
	 * One result object is reused for the singleton's whole life: each call overwrites it, so a
	 * value read through getLastError must be read before the next call.
	 */
	private SmartUsimResultCode mResultCode = null;

	/**
	 * Membership state: 11 is the start value and makes isInstalled and install query membership
	 * first; 12, 13 and 14 are the states isMember maps to true, 2001 and 2004; 15 makes isMember
	 * ask the other vendor.
	 */
	private int mUsimMember = 11;
	/**
	 * Gate value: while it is 1004, most data and signing methods refuse with 1004. Only
	 * isPossibleService sets it to 0, and nothing sets it back.
	 */
	private int mPossibleService = 1004;
	/**
	 * Set when a version or state check reports that the app needs updating; install then
	 * reinstalls even though the app is already present.
	 */
	private boolean mIsUpdateApp = false;
	
	// 인증서 필터 관련
	private Map<Integer, String> mMapFilterCert = new HashMap<Integer, String>();
	/**
	 * Vendor that serves the user: 0 is unresolved, 1 routes to Raon_Usim_Api and 2 to SmartCert.
	 * It is set only by the membership logic, and every public method switches on it.
	 */
	private int mServiceVendor = 0;
	/**
	 * Bit mask of the active filter keys (1, 8, 32, 64), kept in step with mMapFilterCert by
	 * setFilterCert; 0 means no filter.
	 */
	private int mFlagFilterCert = 0;
	
	/**
	 * Vendor the caller asked to query first in isMember (1 or 2, checked in getInstance); it only
	 * orders the queries, while mServiceVendor decides the routing.
	 */
	private int mSelectVendor = 0;
	
	// 드림시큐리티
	private SmartCertInstall dream_Install = null;
	/**
	 * Created by bindService for vendor 2 and nulled by unbindService, so a later bind builds a
	 * new client with the address and port given then.
	 */
	public SmartCertAidl dream_Aidl = null;
	/**
	 * Set by onSmartCertBind on success and cleared on unbind or on any RemoteException from the
	 * vendor-2 client.
	 */
	private Boolean dream_bind = false;
	/**
	 * Site ID used by the vendor-2 membership queries in place of the phone number.
	 */
	private String mSiteID = "";

	// 라온시큐어
	private IRemoteInterface mRemoteInterface = null;
	/**
	 * True only after onServiceConnected got a usable IRemoteInterface; it is cleared on
	 * disconnect, unbind and a failed join.
	 */
	private Boolean flag_mBound = false;
	private String mCpCode = "";
	/**
	 * Certificate count cached by getCertCount; the index-based vendor-1 methods compare it with
	 * the live count to decide whether roomlist is stale.
	 */
	private int mcert_count = 0;
	/**
	 * Maps a list position (the caller's index) to the certificate's certpath parsed as an int.
	 * The vendor-1 sign, VID and delete calls take that slot number, not the position.
	 */
	private int[] roomlist = null;
	/**
	 * Last certificate list fetched for vendor 1, filtered or not; getCertAttributes builds
	 * KSCertificate objects from its entries.
	 */
	private GetCertList mgetcertlist = null;
	
	/**
	 * Set by isPossibleState when the vendor-2 status message carries token 0061;
	 * setMemberUseDreamAPI then routes a 0001 result to vendor 1. No method here clears it, so it
	 * stays set for the singleton's life.
	 */
	private boolean isNoMemberRaon = false;
	
	// 발급기관 이름 변환표 (DN 이름, 표시 이름)
	private final String[][] ISSUERTABLE = {
			{"CROSSCERT", 		"한국전자인증"}, 
			{"KICA", 			"한국정보인증"}, 
			{"SIGNKOREA", 		"코스콤"}, 
			{"TRADESIGN", 		"KT-NET"}, 
			{"YESSIGN", 		"금융결제원"}, 
			{"CertRSA01", 		"KISA"},
			{"KISA RootCA 1", 	"KISA"},
			{"KISA RootCA 4", 	"KISA"}, 
			{"yessignCA Class 1","금융결제원"}, 
			{"yessignCA", 		"금융결제원"}, 
			{"SignKorea CA", 	"코스콤"}, 
			{"signGATE CA", 	"한국정보인증"}, 
			{"signGATE CA2", 	"한국정보인증"},
			{"signGATE FTCA02", "한국정보인증"},
			{"CrossCertCA", 	"한국전자인증"}, 
			{"TradeSignCA", 	"KT-NET"}
	};

	/**
	 * SmartUsim 
	 * 생성자
	 * @param context
	 */
	private SmartUsim(Context context) {
		mContext = context;
		// Created once here; every later outcome is written into this same object.
		mResultCode = new SmartUsimResultCode();
	}
	/**
	 * SmartUsim 
	 * Singleton 형식으로 SmartUsim instance 반환
	 * @param context 현재 Activity의 Context
	 * @param listener SmartUsimListener
	 * @param siteID 사이트 ID(null이나 빈 값이 아니어야함)
	 * @param cpCode CP 코드(null이나 빈 값이 아니어야함)
	 * @param selectVendor 조회 업체 선택(1: 라온시큐어, 2: 드림시큐리티)
	 * @return instance SmartUsim class, 조건에 맞지 않으면 null
	 */
	public static synchronized SmartUsim getInstance(Context context,
			SmartUsimListener listener, String siteID, String cpCode, int selectVendor) {
		// Returns null instead of throwing when an argument is rejected. In that case the shared
		// instance, if any, keeps its previous settings.
		SmartUsim instance = null;
		// Listener, site ID and CP code must all be present, and the IDs non-empty, before
		// anything is created or changed.
		if ((listener != null) && (siteID != null) && (cpCode != null) && (siteID.length() > 0) && (cpCode.length() > 0)) {
			if((selectVendor > 0) && (selectVendor <= 2)) {
				// Reuses the existing instance, so the context passed here only counts on the
				// first successful call.
				if (mThis == null)
					mThis = new SmartUsim(context);
				// Site ID, CP code, vendor choice and listener are overwritten on each successful
				// call, so the latest caller's settings apply to the shared instance.
				mThis.mSiteID = siteID;
				mThis.mCpCode = cpCode;
				mThis.mSelectVendor = selectVendor;
				mThis.setListener(listener);
				instance = mThis;
			}
		}
		return instance;
	}
	
	private void setListener(SmartUsimListener listener) { mSmartUsimListener = listener; }
	@Override
	/* 드림시큐리티 조회서비스용 메쏘드 onSmartCertIntalled 오버라이드 */
	public void onSmartCertIntalled(SmartCertResult result) {
		
		// Completion of the vendor-2 install started by install(); 0 maps to 0 and any other code
		// to 9002 with the vendor code kept, and the outcome is reported to the listener as
		// operation 3.
		if(result.getResultCode() == 0) {
			mResultCode.setResultCode(0, result.getResultCode());
		} else {
			mResultCode.setResultCode(9002, result.getResultCode());
		}
		mSmartUsimListener.onSmartUsimResult(3, mResultCode);
	}
	
	public boolean isInstalled() {
		
		boolean bInstall = false;
		
		// Both install checks run first; isInstall_Dream also creates the shared SmartCertInstall
		// if needed.
		boolean isInstallRaon = isInstall_Raon();
		boolean isInstallDream = isInstall_Dream();
		
		// Membership is queried only while the state is still the start value 11, so later calls
		// reuse the cached state.
		if(mUsimMember == 11) isMember();
		
		// States 12 and 13 both answer true when the serving vendor's app is installed, or when
		// both apps are. For example, vendor 2 with only the vendor-1 app present gives false.
		// State 14, and 11 or 15 left after the query, give false.
		switch (mUsimMember) {
		case 12:		// 가입상태
			if ((mServiceVendor == 1 && isInstallRaon) || (mServiceVendor == 2 && isInstallDream)
					|| (isInstallDream && isInstallRaon)) {
				bInstall = true;	// 조회서비스 앱 설치되어있는지 확인 후 응답
			}
			break;
		case 13:		// 미가입상태(본인인증 필요)
			if ((mServiceVendor == 1 && isInstallRaon) || (mServiceVendor == 2 && isInstallDream)
					|| (isInstallDream && isInstallRaon)) {
				bInstall = true;	// 조회서비스 앱 설치되어있는지 확인 후 응답
			}
			break;
		case 14:		// 오류상태
			bInstall = false;
			break;
		}
		return bInstall;
	}
	
	public void install() {
		int state = 0;
		// Resolves membership first if nothing has been resolved, since the vendor decides which
		// app gets installed.
		if (mServiceVendor == 0 && mUsimMember == 11) {
			isMember();
		}
		
		// With no vendor and an error state, the result left by the membership query is reported
		// to the listener as operation 3 and nothing is installed. With no vendor in any other
		// state, the switch below matches no case and no callback is made.
		if(mServiceVendor == 0 && mUsimMember == 14) {
			mSmartUsimListener.onSmartUsimResult(3, mResultCode);
		} else {
			// Vendor 1 installs synchronously and reports through mResultCode without a callback
			// unless the app was already present. Vendor 2 starts an install whose result arrives
			// later through onSmartCertIntalled.
			switch (mServiceVendor) {
			case 1:
				try {
					// 라온시큐어 조회서비스 APK파일 설치
					if(mIsUpdateApp || !isInstall_Raon()) {
						// Runs when the app is missing or mIsUpdateApp was set by a version or
						// state check.
						Raon_Usim_Api.Raon_Install_Package(mContext);
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
					} else {
						state = 0;
						mResultCode.setResultCode(state, 1);		// 이미 설치됨
						mSmartUsimListener.onSmartUsimResult(3, mResultCode);
					}
				} catch (RaonException e) {
					state = e.getCode();
					// The exception's code is translated by RaonHandleResultCode and also kept as
					// the detail code.
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(state), state);		// 실패
				}
				break;
			case 2:
				if(mIsUpdateApp || !isInstall_Dream()) {
					// Shares the lazily created SmartCertInstall with isInstall_Dream and
					// isMember; this instance is its listener.
					if (dream_Install == null) dream_Install = new SmartCertInstall(mContext, mThis);
					dream_Install.installSmartCert();
				} else {
					state = 0;
					mResultCode.setResultCode(state, 0);		// 이미 설치됨
					mSmartUsimListener.onSmartUsimResult(3, mResultCode);
				}
				break;
			}
		}
	}
	
	/**
	 * In the member
	 * 회원상태 조회, 가입상태일 경우 true 반환
	 * 
	 * @return Boolean(true, false)
	 */
	public boolean isMember() {
		boolean bResult = false;
		String phoneno;
		int telecom;

		// getTelecom returns -1 when neither the operator name nor the model suffix identifies a
		// carrier, and getPhoneNo returns null when no line number is available; either one skips
		// every query and returns false with mResultCode unchanged.
		telecom = getTelecom();
		phoneno = getPhoneNo();
		if((phoneno != null) && (telecom != -1)) {
			
			// 1. 현재 회원상태 아닐 경우에는, 우선 API를 호출하여 상태 확인
			if(mUsimMember != 12) 
			{
				Map<String, Object> resMember;
				
				// 가입자 조회 서비스 시작
				if (mSelectVendor == 1) {
					// Vendor 1 is queried by carrier code and phone number and returns a map whose
					// "usim_member" and "service_vender" entries are Integers copied straight into
					// the state fields.
					try {
						resMember = Raon_Usim_Api.checkService(telecom, phoneno);
						
						// 조회결과 회원상태는 usim_member, 서비스제공자는 service_vender에서 따로 관리
						mUsimMember = (Integer) resMember.get("usim_member");
						// A RaonException is swallowed here, so the previous state stays and the
						// switch below reports from it.
						mServiceVendor  = (Integer) resMember.get("service_vender");
					} catch(RaonException e){
					}
				} else {
					try {
						// 가입자 조회 서비스 시작(전화번호 값 미사용, SiteID 사용)
						if (dream_Install == null) dream_Install = new SmartCertInstall(mContext, mThis);
						// Vendor 2 is queried by site ID only; setMemberUseDreamAPI decodes the
						// returned map into state, vendor and result code.
						resMember = dream_Install.isServiceState(mSiteID);
						
						setMemberUseDreamAPI(resMember);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// 2. 1번 검사결과 다른 업체 조회가 필요한 상태(15)면, 선택하지 않은 업체 API로 다시 확인
			if(mUsimMember == 15) 
			{
				// Runs when the first query (or a state already cached as 15) says the other
				// vendor must answer. The vendor not selected is asked, so each call makes at most
				// two queries.
				Map<String, Object> resMember;
				
				if (mSelectVendor == 1) {
					try {
						if (dream_Install == null) dream_Install = new SmartCertInstall(mContext, mThis);
						resMember = dream_Install.isServiceState(mSiteID);
						setMemberUseDreamAPI(resMember);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						resMember = Raon_Usim_Api.checkService(telecom, phoneno);
						mUsimMember = (Integer) resMember.get("usim_member");
						mServiceVendor  = (Integer) resMember.get("service_vender");
					} catch(RaonException e){
						e.printStackTrace();
					}
				}
			}
			
			// When the state was already 12 on entry, no query runs and this returns true with
			// result 0. States 11 and 15 left here fall to default, keep the result from the last
			// query and return false.
			switch (mUsimMember) {
			
			// 가입상태
			case 12:
				bResult = true;
				mResultCode.setResultCode(0, 0);
				break;
				
			// 본인인증 진행필요
			case 13:
				bResult = false;
				mResultCode.setResultCode(2001, 2001);
				break;
				
			// 에러상태면, 무조건 false 리턴
			case 14:
				bResult = false;
				mResultCode.setResultCode(2004, mUsimMember);
				break;
				
			default:
				break;
			}
		} else {
			// 휴대폰번호 얻지 못할때
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Bind service 
	 * 조회서비스앱 연결
	 * @param serverAddress 서버 주소
	 * @param serverPort 서버 포트
	 */
	public void bindService(String serverAddress, int serverPort) {
		
		// Routes on the resolved vendor, so membership must be resolved first; the address and
		// port are used only by vendor 2.
		switch(mServiceVendor) {
		case 1:
			
			if (!flag_mBound) {
				// Binds with the application context to the service action in the package named by
				// getTokenPackageName. The outcome arrives in onServiceConnected; it is skipped
				// while already bound.
				mContext.getApplicationContext().bindService(new Intent("com.dalleria.Usim_Mobile.SERVICE").setPackage(Raon_Usim_Api.getTokenPackageName(mContext)), mThis, Context.BIND_AUTO_CREATE);
			}
			break;
			
		case 2:
			
			// The client is built only when none exists, so the address and port matter only on
			// the first bind after an unbind. The bind outcome arrives in onSmartCertBind.
			if(dream_Aidl == null) { dream_Aidl = new SmartCertAidl(mContext, mThis, serverAddress, serverPort); }
			dream_Aidl.disableVaccine();
			dream_Aidl.bindSmartCert(true);
			break;
			
		default:
			// No vendor is resolved, so the failure is reported at once to the listener as bind
			// operation 1.
			mResultCode.setResultCode(1001, 1002);
			mSmartUsimListener.onSmartUsimResult(1, mResultCode);
			break;
		}
	}
	
	/**
	 * unbind service 
	 * 조회서비스앱 중단
	 * Context.unBindService
	 * 
	 */
	public void unbindService() {
		
		// Clears the flags without waiting for a callback; an unbound vendor-1 connection also
		// produces no onServiceDisconnected.
		switch(mServiceVendor) {
		case 1:
			flag_mBound = false;
			mContext.getApplicationContext().unbindService(mThis);						
			break;
		case 2:
			dream_Aidl.unbindSmartCert();
			dream_bind = false;
			// Dropping the client forces bindService to construct a new one.
			dream_Aidl = null;
			break;
		}
	}
	
	@Override  
	/* 드림시큐리티 조회서비스용 메쏘드 onSmartCertBind 오버라이드 */
	public void onSmartCertBind(SmartCertResult result) {
		
		// Only a vendor result of 0 marks the binding usable; anything else maps to 1002 with the
		// vendor code kept. Either way the listener hears operation 1.
		if (result.getResultCode() == 0) {
			dream_bind = true;
			mResultCode.setResultCode(0, result.getResultCode());
		} else {
			dream_bind = false;
			mResultCode.setResultCode(1002, result.getResultCode());
		}
		mSmartUsimListener.onSmartUsimResult(1, mResultCode);
	}
	@Override
	/* 라온시큐어 조회서비스용 메쏘드 onServiceConnected 오버라이드 */
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		switch(mServiceVendor) {
		case 1:
			// asInterface yields null for a null binder, and that case counts as a failed bind. A
			// vendor of 0 or 2 ignores the connection entirely.
			mRemoteInterface = IRemoteInterface.Stub.asInterface(service);
			if (mRemoteInterface == null) {
				flag_mBound = false;
			} else
				flag_mBound = true;
			
			if (flag_mBound) mResultCode.setResultCode(0, 1);
			else mResultCode.setResultCode(1002, 1);
			mSmartUsimListener.onSmartUsimResult(1, mResultCode);
			break;
		}
	}
	@Override
	/* 라온시큐어 조회서비스용 메쏘드 onServiceDisconnected 오버라이드 */
	public void onServiceDisconnected(ComponentName name) {
		
		// Only the vendor-1 flag is cleared; the stale mRemoteInterface stays, but every vendor-1
		// path checks flag_mBound first or sits behind the gate.
		switch(mServiceVendor) {
		case 1:
			flag_mBound = false;
			break;
		}
	}
	
	/**
	 * Returns the shared result object itself, not a snapshot.
	 */
	public SmartUsimResultCode getLastError() { return mResultCode; }
	
	
	/**
	 * is Possible Service 
	 * @return bPossibleService
	 */
	public boolean isPossibleService() {
		
		boolean bPossibleService = false;
		int check_version, serviceResult;

		/* 조회서비스 연결상태 확인 */
		if (mServiceVendor == 1 && !flag_mBound) {
			// Any failed connection check here returns false and leaves mPossibleService at its
			// current value.
			mResultCode.setResultCode(1002, 9002);
		} else if (mServiceVendor == 2 && !dream_bind) {
			mResultCode.setResultCode(1002, 9002);
		} else if (!dream_bind && !flag_mBound) {
			mResultCode.setResultCode(1002, 9002);
		} else {
			
			SmartCertResult scResult;
			// Reached when at least one binding is live. With vendor 0 and a live binding, the
			// default case reports 1001.
			switch(mServiceVendor) {
			case 1:
				if (flag_mBound) {
					try {
						// The version check runs before the membership test, so its exception path
						// (which also opens the gate) wins over state 13.
						check_version = Raon_Usim_Api.Raon_Check_Version(mContext, mRemoteInterface);
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
						// A member still needing identity verification is not given service but
						// the gate is opened, so joinService and the other calls can proceed.
						if (mUsimMember == 13) {
							bPossibleService = false;
							serviceResult = 2001;
							mResultCode.setResultCode(serviceResult, 1);
							mPossibleService = 0;
						} else if (check_version == 0) {
							bPossibleService = true;
							mResultCode.setResultCode(0, 1); // Possible
						} else {
							// A nonzero version result flags the update, so a later install()
							// reinstalls the vendor-1 app.
							bPossibleService = false;
							mIsUpdateApp = true;
							mResultCode.setResultCode(3002, 1);
						}
					} catch (RaonException e) {
						bPossibleService = false;
						mPossibleService = 0;
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			case 2:
				try {
					if (dream_bind) {
						// Codes 0 and 5004 are both taken as usable and also mark the member as
						// joined (12), whatever state was cached.
						scResult = dream_Aidl.isServiceValid();
						serviceResult = scResult.getResultCode();
						if (serviceResult == 0 || serviceResult == 5004) {
							bPossibleService = true;
							scResult = dream_Aidl.getResultCode();
							mUsimMember = 12;
							mResultCode.setResultCode(0, scResult.getResultCode());
						} else {
							// Unknown codes go through setMemberState, then setPossibleState, then
							// fall back to 7001. For example, 3001 makes setMemberState set state
							// 13 and result 2001, the chain stops, the check below opens the gate,
							// and the method returns false.
							boolean memberStateResult = setMemberState(serviceResult);
							if(memberStateResult == false) {
								boolean serviceStateREsult = setPossibleState(serviceResult);
								if(serviceStateREsult == false) {
									mResultCode.setResultCode(7001, serviceResult);
								}
							}
						}
					} else {
						mResultCode.setResultCode(1002, 9002);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					dream_bind = false;
					mResultCode.setResultCode(9003, 9002);
				} catch (Exception e) {
					e.printStackTrace();
					mResultCode.setResultCode(7001, 9999);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
			// The gate opens on success or when the result is 2001 (verification needed). All
			// other failures keep it closed, except the vendor-1 ones that already set it.
			if ((bPossibleService != false) || (mResultCode.getResultCode() == 2001)) 
			{
				mPossibleService = 0;
			}
		}
		
		return (bPossibleService);
	}
	/**
	 * join Service
	 * 
	 * 조회서비스 가입신청
	 * @param requestCode 가입화면 요청코드
	 * @return SmartUsimResultCode 
	 */
	public SmartUsimResultCode joinService(int requestCode) {
		// Checks run before the vendor switch: an unresolved vendor or a closed gate is reported
		// to the listener as operation 4 and returned.
		if (mServiceVendor == 0) {
			mResultCode.setResultCode(1001, 1003);
			mSmartUsimListener.onSmartUsimResult(4, mResultCode);
		} else if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1003);
			mSmartUsimListener.onSmartUsimResult(4, mResultCode);
		} else {
			switch (mServiceVendor) {
			case 1:
				if (flag_mBound) {
					try {
						// The join call gets a fixed package string; requestCode is used only by
						// vendor 2.
						Raon_Usim_Api.Raon_Service_Join(mContext, "com.example.app");
						mResultCode.setResultCode(0, 1);
						// After a vendor-1 join the connection is dropped and result 2 is reported
						// as operation 2, so the caller must bind again before using the service.
						unbindService();
						mResultCode.setResultCode(2, 1);
						mSmartUsimListener.onSmartUsimResult(2, mResultCode);
					} catch (RaonException e) {
						flag_mBound = false;
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			case 2:
				if (dream_bind) {
					try {
						// Starts the vendor-2 join screen with the caller's request code; success
						// is returned only, with no listener callback.
						dream_Aidl.startJoinMember(requestCode);
						mResultCode.setResultCode(0, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
						dream_bind = false;
						mResultCode.setResultCode(9003, 9002);
					} catch (Exception e) {
						e.printStackTrace();
						mResultCode.setResultCode(1003, 9999);
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			default:
				mResultCode.setResultCode(7002, 1003);
				mSmartUsimListener.onSmartUsimResult(4, mResultCode);
				break;
			}
		}
		return (mResultCode);
	}
	/**
	 * get Token
	 * @return String(TokenInfo), 실패 시 빈 값 또는 null
	 */
	public String getTokenInfo() {
		
		String tokenInfo = "";
		// Needs some live binding and an open gate; otherwise the token stays empty.
		if (!dream_bind && !flag_mBound) {
			mResultCode.setResultCode(1002, 9002);
		} else if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			SmartCertResult scResult;
			switch (mServiceVendor) {
			case 1:
				try {
					tokenInfo = Raon_Usim_Api.Raon_GetToken(mContext);
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
				} catch (RaonException e) {
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
				}
				break;
			case 2:
				try {
					// Vendor 2 asks for the ICCID token type. A null token is returned as null
					// (not empty) after the failure code is mapped.
					tokenInfo = dream_Aidl.getTokenInfo(SmartCertInfoType.INFO_USIM_ICCID);
					scResult = dream_Aidl.getResultCode();
					// setServiceState translates known service codes; an unknown code becomes 7003
					// with the vendor code kept.
					if (tokenInfo == null) {
						int serviceResult = scResult.getResultCode();
						boolean setStateResult = setServiceState(serviceResult);
						if(setStateResult == false) mResultCode.setResultCode(7003, scResult.getResultCode());
					} else
						mResultCode.setResultCode(0, scResult.getResultCode());
				} catch (RemoteException e) {
					e.printStackTrace();
					tokenInfo = "";
					dream_bind = false;
					mResultCode.setResultCode(9003, 9002);
				} catch (Exception e) {
					e.printStackTrace();
					mResultCode.setResultCode(7003, 9999);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return tokenInfo;
	}
	/**
	 * set Filter Cert
	 * @param key 필터 종류(0: 해제, 1: 정책 OID, 8: 시리얼, 32: 주체, 64: 지정 필터)
	 * @param values 필터 값
	 */
	public void setFilterCert(Integer key, String values) {
		if (!dream_bind && !flag_mBound) {
			mResultCode.setResultCode(1002, 9002);
		} else {
			
			if (mServiceVendor == 0) {
				mResultCode.setResultCode(1001, 1001);
			} else if (mPossibleService == 1004) {
				mResultCode.setResultCode(1004, 1004);
			} else {
				
				// Key 0 drops every filter at once; there is no way to remove a single key other
				// than clearing all.
				if (key == 0) {
					mMapFilterCert.clear();
					mFlagFilterCert = 0;
					mResultCode.setResultCode(0, 0);
				} else {
					switch (key) {
					case 1:
					case 8:
					case 32:
					case 64:
						// Setting a key again overwrites its value; the mask is an OR, so
						// setFilterCert(1,a) then (8,b) gives mask 9 and both filters stay active.
						mMapFilterCert.put(key, values);
						mFlagFilterCert = mFlagFilterCert | key;
						mResultCode.setResultCode(0, 0);
						break;
					// Any other key is rejected with 9001 and leaves the existing filters in
					// place.
					default:
						mResultCode.setResultCode(9001, 9001);
						break;
					}
				}
			}
		}
	}
	/**
	 * get Cert Count
	 * @return 인증서 개수
	 */
	public int getCertCount() {
		
		int nCertCount = -1;
		if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			
			SmartCertResult scResult;
			switch (mServiceVendor) {
			case 1:
				
				if (flag_mBound) {
					// With no filter the count comes straight from the service and no list is
					// cached, so getCertAttributes builds its own list on first use.
					if (mFlagFilterCert == 0) {
						// 필터 적용한게 아무것도 없는 경우
						try {
							nCertCount = Raon_Usim_Api.Raon_GetCertcount(mContext, mRemoteInterface);
							mcert_count = nCertCount;
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
						} catch (RaonException e) {
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
						}
					} else {
						// Serial, OID and subject filters run in that order as separate queries,
						// each replacing nCertCount, mgetcertlist and mcert_count. With several
						// bits set, the last one run (subject over OID over serial) decides the
						// result. A mask holding only 64 runs none of them and returns -1.
						if ((mFlagFilterCert & 8) == 8) {
							// 시리얼 넘버 필터 적용되어 있을 경우
							try {
								GetCertList getcertlist = Raon_Usim_Api.Raon_GetCertlist_Filter_Serial(mContext, mRemoteInterface,
										mMapFilterCert.get(8));
								nCertCount = getcertlist.certlist.size();
								
								mgetcertlist = new GetCertList();
								mgetcertlist = getcertlist;
								mcert_count = nCertCount;
								mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							} catch (RaonException e) {
								nCertCount = 0;
								mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
							}
							// Clearing roomlist forces the index-based methods to rebuild the
							// position-to-slot map from the new list.
							if (roomlist != null)
								roomlist = null;
						}
						if ((mFlagFilterCert & 1) == 1) {
							// 정책 OID 필터 적용되어 있을 경우
							try {
								GetCertList getcertlist = Raon_Usim_Api.Raon_GetCertlist_Filter_OID(mContext, mRemoteInterface,
										mMapFilterCert.get(1));
								nCertCount = getcertlist.certlist.size();
								
								mgetcertlist = new GetCertList();
								mgetcertlist = getcertlist;
								mcert_count = nCertCount;
								mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							} catch (RaonException e) {
								nCertCount = 0;
								mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
							}
							if (roomlist != null)
								roomlist = null;
						}
						if ((mFlagFilterCert & 32) == 32) {
							// 주체 필터 적용되어 있을 경우
							try {
								GetCertList getcertlist = Raon_Usim_Api.Raon_GetCertlist_Opt(mContext, mRemoteInterface,
										mMapFilterCert.get(32));
								nCertCount = getcertlist.certlist.size();
								
								mgetcertlist = new GetCertList();
								mgetcertlist = getcertlist;
								mcert_count = nCertCount;
								mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							} catch (RaonException e) {
								nCertCount = 0;
								mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
							}
							if (roomlist != null)
								roomlist = null;
						}
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			case 2:
				if (dream_bind) {
					
					try {
						// The vendor-2 filter is pushed to the service before each count, since
						// the filter lives only in this object.
						int iFilterResult = setDream_Filter();
						if(iFilterResult != 0) {
							boolean setStateResult = setServiceState(iFilterResult);
							if(setStateResult == false) mResultCode.setResultCode(7004, iFilterResult);
						} else {
							nCertCount = dream_Aidl.getCertCount();
							scResult = dream_Aidl.getResultCode();
							// -1 is the vendor-2 failure return; its result code is then mapped
							// through setServiceState, falling back to 7005.
							if (nCertCount == -1) {
								int serviceResult = scResult.getResultCode();
								boolean setStateResult = setServiceState(serviceResult);
								if(setStateResult == false) mResultCode.setResultCode(7005, scResult.getResultCode());
							} else
								mResultCode.setResultCode(0, scResult.getResultCode());
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						nCertCount = -1;
						dream_bind = false;
						mResultCode.setResultCode(9003, 9002);
					} catch (Exception e) {
						e.printStackTrace();
						mResultCode.setResultCode(7005, 9999);
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return nCertCount;
	}
	/**
	 * get Certificate 
	 * @param index 인증서 인덱스
	 * @return 인증서
	 */
	public byte[] getCertificate(int index) {

		byte[] certficate = null;
		
		if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			
			switch (mServiceVendor) {
			case 1:
				if (flag_mBound) {
					try {
						byte[] temp_candidate = null;
						// Takes the caller's index directly, unlike sign and delete, which map it
						// through roomlist.
						GetCertList getcertlist = Raon_Usim_Api.Raon_GetCert(mContext, mRemoteInterface, index);
						if(getcertlist !=null)
						{
							RaonLogger.printHex("SmartUsim getCertificate getcertlist : ", getcertlist.certlist.get(0).cert);
						}
						if (getcertlist != null) {
							// Only the first entry of the returned list is used, and it is cloned
							// so the caller's array is separate from the list's.
							temp_candidate = getcertlist.certlist.get(0).cert;
							certficate = temp_candidate.clone();
						}
						
						if(certficate !=null)
							RaonLogger.printHex("SmartUsim getCertificate certficate : ", certficate);
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
					} catch (RaonException e) {
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					}
					// A null certificate overrides whatever was set above with 7006 and -213.
					if (certficate == null)
						mResultCode.setResultCode(7006, -213);
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			case 2:
				if (dream_bind) {
					try {
						certficate = dream_Aidl.getCertificate(index);
						SmartCertResult scResult = dream_Aidl.getResultCode();
						if (certficate == null) {
							int serviceResult = scResult.getResultCode();
							boolean setStateResult = setServiceState(serviceResult);
							if(setStateResult == false) mResultCode.setResultCode(7006, scResult.getResultCode());
						} else
							mResultCode.setResultCode(0, scResult.getResultCode());
					} catch (RemoteException e) {
						e.printStackTrace();
						certficate = null;
						dream_bind = false;
						mResultCode.setResultCode(9003, 9002);
					} catch (Exception e) {
						e.printStackTrace();
						mResultCode.setResultCode(7006, 9999);
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return certficate;
	}
	/**
	 * get Cert Attributes 
	 * @param index 인증서 인덱스
	 * @param attribute 속성 종류(1: 시리얼, 2: 발급자DN, 3: 시작일, 4: 만료일, 5: 주체DN, 6: 정책 OID, 7: 발급기관명, 8: 주체명, 9: 정책)
	 * @return 속성 값
	 */
	public String getCertAttributes(int index, int attribute) {
		
		String certAttribute = "";
		if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			
			switch (mServiceVendor) {
			case 1:
				if (flag_mBound) {
					// Unfiltered: the live count is fetched each time so that a change on the USIM
					// triggers a reload of the list.
					if (mFlagFilterCert == 0) {
						int nCertCount = 0;
						try {
							nCertCount = Raon_Usim_Api.Raon_GetCertcount(mContext, mRemoteInterface);
						} catch (RaonException e) {
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
							return certAttribute;
						}
						// The list is reloaded when there is no map, the map length differs from
						// mcert_count, or the live count differs from it. Only getCertCount
						// updates mcert_count, so, for example, with a cached 3 and a live count
						// of 4 the list is fetched again on every call until getCertCount runs.
						if ((roomlist == null) || (roomlist.length != mcert_count) || (nCertCount != mcert_count)) {
							try {
								GetCertList getcertlist = Raon_Usim_Api.Raon_GetCertlist(mContext, mRemoteInterface);
								mgetcertlist = new GetCertList();
								mgetcertlist = getcertlist;
								
								if (getcertlist != null && getcertlist.certlist.size() > 0) {
									roomlist = new int[getcertlist.certlist.size()];
								} else {
									roomlist = new int[0];
								}
								for (int i = 0; i < roomlist.length; i++) {
									// certpath is parsed as an int slot number; a non-numeric
									// value throws NumberFormatException, which is not caught
									// here.
									roomlist[i] = Integer.parseInt(getcertlist.certlist.get(i).certpath);
								}
							} catch (RaonException e) {
								mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
								return certAttribute;
							}
						}
					} else {
						// Filtered: the filtered list is refreshed through getCertCount when it is
						// missing or its size no longer matches the cached count.
						if ((mgetcertlist == null) || (mcert_count != mgetcertlist.certlist.size())) {
							getCertCount();
						}
					}
					KSCertificate bean = null;
					try {
						// An out-of-range index or a missing list throws here and becomes 7006
						// with -204, so no separate bounds check is needed.
						bean = new KSCertificate(mgetcertlist.certlist.get(index).cert, mgetcertlist.certlist.get(index).certpath + "");
					} catch (Exception e) {
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(7006),
								-204);
						return certAttribute;
					}
					if (bean == null) {
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(7006),
								-204);
						return certAttribute;
					}
					// The failure code is preset so it stays unless a case below completes and
					// overwrites it with success.
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(7006), -204);
					try {
						switch (attribute) {
						case 1:		// 시리얼
							certAttribute = bean.getSerialNumberInt();
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							break;
						case 5:		// 주체 DN
							certAttribute = bean.getSubjectDn();
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							break;
						case 8:		// 주체명
							certAttribute = bean.getSubjectName();
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							break;
						case 2:		// 발급자 DN
							certAttribute = bean.getIssuerDn();
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							break;
						case 7:		// 발급기관명
							certAttribute = bean.getIssuerName();
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							break;
						case 6:		// 정책
							certAttribute = bean.getPolicy();
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							break;
						// For vendor 1, attributes 6 and 9 both return getPolicy, while vendor 2
						// distinguishes them by the boolean passed to getCertificatePolicy.
						case 9:		// 정책
							certAttribute = bean.getPolicy();
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							break;
						case 3:		// 유효기간 시작일
							certAttribute = bean.getNotBefore(1);
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							break;
						case 4:		// 유효기간 만료일
							certAttribute = bean.getNotAfter(1);
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							break;
						default:
							mResultCode.setResultCode(9001, -231);
							break;
						}
					} catch (UnsupportedEncodingException e) {
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(7006),
								-204);
						return certAttribute;
					} catch (ParseException e) {
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(7006),
								-204);
						return certAttribute;
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			case 2:
				if (dream_bind) {
					try {
						String temp = "";
						switch (attribute) {
						case 3:		// 유효기간 시작일
							// Vendor-2 dates come as text and are reformatted by
							// changeDateDREAMAPI; a null date leaves the attribute empty.
							temp = dream_Aidl.getValidStartDate(index);
							if (temp != null)
								certAttribute = changeDateDREAMAPI(temp);
							break;
						case 4:		// 유효기간 만료일
							temp = dream_Aidl.getExpiredDate(index);
							if (temp != null)
								certAttribute = changeDateDREAMAPI(temp);
							break;
						case 1:		// 시리얼
							certAttribute = dream_Aidl.getSerialNumber(index);
							break;
						case 5:		// 주체 DN
							certAttribute = dream_Aidl.getSubjectDN(index);
							break;
						case 8:		// 주체명 (대체이름이 없으면 주체 DN의 CN)
							// Without an alternative name, the CN is cut out of the subject DN; a
							// DN with no lowercase "cn=" gives null.
							String subname = dream_Aidl.getSubjectAltName(index);
							if(subname==null)
							{
								String subDN = dream_Aidl.getSubjectDN(index);
								certAttribute = CERT_GeCN(subDN);
							}
							else
							{
								certAttribute = subname;
							}
							break;
						case 2:		// 발급자 DN
							certAttribute = dream_Aidl.getIssuerDN(index);
							break;
						case 7:		// 발급기관명
							temp = dream_Aidl.getIssuerDN(index);
							if (temp != null)
								certAttribute = parseISSUER(temp.split(",")[0].substring(3));;
							break;
						case 6:
							certAttribute = dream_Aidl.getCertificatePolicy(index, true);		// OID를 얻어오는 메쏘드
							break;
						case 9:
							certAttribute = dream_Aidl.getCertificatePolicy(index, false);
							break;
						default:
							mResultCode.setResultCode(9001, 9001);
							break;
						}
						
						// Only a non-empty attribute checks the service result. An empty or null
						// value leaves mResultCode as it was before, and an unknown attribute
						// keeps its 9001.
						if ((certAttribute != null) && (certAttribute.equalsIgnoreCase("") == false)) {
							SmartCertResult scResult = dream_Aidl.getResultCode();
							if (scResult.getResultCode() == 0) {
								mResultCode.setResultCode(0, scResult.getResultCode());			// 성공
							} else {
								// A start date returned with service code 9999 is still accepted
								// as success. Any other nonzero code clears the attribute and maps
								// the failure, falling back to 7007.
								if (attribute == 3 && scResult.getResultCode() == 9999) {
									mResultCode.setResultCode(0, scResult.getResultCode());		// 성공
								} else {
									boolean setStateResult = setServiceState(scResult.getResultCode());
									if(setStateResult == false) mResultCode.setResultCode(7007, scResult.getResultCode());
									certAttribute = "";
								}
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						certAttribute = "";
						dream_bind = false;
						mResultCode.setResultCode(9003, 9002);
					} catch (Exception e) {
						e.printStackTrace();
						mResultCode.setResultCode(7007, 9999);
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return certAttribute;
	}
	/**
	 * sign 
	 * @param index 인증서 인덱스
	 * @param pin PIN
	 * @param signType 서명형식
	 * @param tobeSignData 서명 원문
	 * @param signTime 서명시간(null이면 현재시간)
	 * @return signedData
	 */
	public byte[] sign(int index, byte[] pin, int signType, byte[] tobeSignData, String signTime) {
		
		byte[] signedData = null;
		byte[] temp_pin = null;

		if (!dream_bind && !flag_mBound) {
			mResultCode.setResultCode(1002, 9002);
		} else if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			
			switch (mServiceVendor) {
			case 1:
				int nCertCount = 0;
				// Builds roomlist the same way as getCertAttributes, but an empty certificate list
				// stops the signing with 7006 and -213.
				if (mFlagFilterCert == 0) {
					
					try {
						nCertCount = Raon_Usim_Api.Raon_GetCertcount(mContext, mRemoteInterface);
					} catch (RaonException e) {
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
						return signedData;
					}
					if ((roomlist == null) || (roomlist.length != mcert_count) || (nCertCount != mcert_count)) {
						try {
							GetCertList getcertlist = Raon_Usim_Api.Raon_GetCertlist(mContext, mRemoteInterface);
							mgetcertlist = new GetCertList();
							mgetcertlist = getcertlist;

							if (getcertlist != null && getcertlist.certlist.size() > 0) {
								roomlist = new int[getcertlist.certlist.size()];
							} else {
								mResultCode.setResultCode(7006, -213);
								return signedData;
							}
							for (int i = 0; i < roomlist.length; i++) {
								roomlist[i] = Integer.parseInt(getcertlist.certlist.get(i).certpath);
							}
						} catch (RaonException e) {
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
							return signedData;
						}
					}
				} else {
					// With a filter active, roomlist is rebuilt from the filtered list on every
					// call, so index counts positions within the filtered result.
					if ((mgetcertlist == null) || (mcert_count != mgetcertlist.certlist.size()))
						getCertCount();
					
					if ((mgetcertlist == null) || mgetcertlist.certlist.size() <= 0){;
						mResultCode.setResultCode(7006, -213);
						return signedData;
					} else {
						roomlist = new int[mgetcertlist.certlist.size()];
					}
					for (int i = 0; i < roomlist.length; i++) {
						roomlist[i] = Integer.parseInt(mgetcertlist.certlist.get(i).certpath);
					}
				}
				try {
					// The PIN is checked first using a copy, and the copy is zeroed afterwards. On
					// failure both the copy and the caller's array are zeroed.
					temp_pin = pin.clone();
					Raon_Usim_Api.Raon_CheckPin(mContext, mRemoteInterface, new String(temp_pin));
					for (int i = 0; i < temp_pin.length; i++) {
						temp_pin[i] = 0x00;
					}
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
				} catch (RaonException e) {
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					for (int i = 0; i < temp_pin.length; i++) {
						temp_pin[i] = 0x00;
					}
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
					return signedData;
				}
				// A null signing time becomes the current epoch milliseconds as decimal text,
				// Base64-encoded; the date format object built here is not used for it.
				if(signTime==null)
				{
					SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
					Calendar cal = Calendar.getInstance(Locale.KOREA);
					String time = Long.toString(cal.getTimeInMillis());
					signTime = new String(KSBase64.encode(time.getBytes()));
				}
				
				String result_signedData;
				try {
					temp_pin = pin.clone();
					// roomlist[index] turns the caller's position into the slot number the service
					// signs with. The caller's PIN array is zeroed after success and after
					// failure, so it cannot be reused.
					result_signedData = Raon_Usim_Api.Raon_Sign_P7_AddTime(mContext, mRemoteInterface, 
							tobeSignData, roomlist[index], new String(temp_pin), signTime);
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
					for (int i = 0; i < temp_pin.length; i++) {
						temp_pin[i] = 0x00;
					}
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
				} catch (RaonException e) {
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
					return signedData;
				}
				// The service returns the signed data as Base64 text; it is decoded to the bytes
				// returned to the caller.
				signedData = KSBase64.decode(result_signedData);
				mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
				break;
				
			case 2:
				try {
					// Vendor 2 logs in with the PIN first; a failed login leaves the mapped login
					// code in mResultCode and returns null.
					boolean bLoginResult = getDream_LoginResult(pin);
					if (bLoginResult) {
						// Sign types 1 to 4 map to vendor-2 types; any other value passes null to
						// getSignedData.
						SmartCertSignType dsSignType = getDream_SignType(signType); // 서명형식
						signedData = dream_Aidl.getSignedData(index, dsSignType, SmartCertSignOption.OPTION_NONE, tobeSignData, signTime);
						SmartCertResult scResult = dream_Aidl.getResultCode();
						if ((signedData == null) || (scResult.getResultCode() != 0)) {
							int serviceResult = scResult.getResultCode();
							boolean setStateResult = setServiceState(serviceResult);
							if(setStateResult == false) mResultCode.setResultCode(7008, scResult.getResultCode());
						} else {
							mResultCode.setResultCode(0, scResult.getResultCode());
						}
						// Logout runs after each signing attempt that logged in, and a failed
						// logout overwrites the result with 7015.
						getDream_Logout();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					dream_bind = false;
					mResultCode.setResultCode(9003, 9002);
				} catch (Exception e) {
					e.printStackTrace();
					mResultCode.setResultCode(7008, 9999);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return signedData;
	}
	
	/**
	 * signTime 형식 인자를 받는 sign 오버로드 함수
	 * @param index 인증서 인덱스
	 * @param pin PIN
	 * @param signType 서명형식
	 * @param tobeSignData 서명 원문
	 * @param signTime 서명시간(null이면 현재시간)
	 * @param type_signTime 서명시간 형식
	 * @return signedData
	 */
	public byte[] sign(int index, byte[] pin, int signType, byte[] tobeSignData, String signTime, int type_signTime) {

		byte[] signedData = null;
		
		if (!dream_bind && !flag_mBound) {
			mResultCode.setResultCode(1002, 9002);
		} else if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			
			switch (mServiceVendor) {
			case 1:
				
				// This local map shadows the roomlist field. It is always built from a fresh
				// unfiltered list, so filters and the cached list are ignored and index counts
				// positions in the full list.
				int[] roomlist = null;
				try {
					GetCertList getcertlist = Raon_Usim_Api.Raon_GetCertlist(mContext, mRemoteInterface);

					if (getcertlist != null && getcertlist.certlist.size() > 0) {
						roomlist = new int[getcertlist.certlist.size()];
					} else {
						mResultCode.setResultCode(7006, -213);
						return signedData;
					}

					for (int i = 0; i < roomlist.length; i++) {
						roomlist[i] = Integer.parseInt(getcertlist.certlist.get(i).certpath);
					}

				} catch (RaonException e) {
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					return signedData;
				}

				try {
					// The caller's PIN is used directly, without a copy, and it is zeroed only on
					// failure here and after the signing call.
					Raon_Usim_Api.Raon_CheckPin(mContext, mRemoteInterface, new String(pin));
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
				} catch (RaonException e) {
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
					return signedData;
				}
				if(signTime==null)
				{
					SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
					Calendar cal = Calendar.getInstance(Locale.KOREA);
					String time = Long.toString(cal.getTimeInMillis());
					signTime = new String(KSBase64.encode(time.getBytes()));
				}
				String result_signedData;
				try {
					// type_signTime is passed on to the service. The vendor-2 branch below ignores
					// it and matches the five-argument sign.
					result_signedData = Raon_Usim_Api.Raon_Sign_P7_AddTime(mContext, mRemoteInterface, 
							tobeSignData, roomlist[index], new String(pin), signTime, type_signTime);
					
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
					
				} catch (RaonException e) {
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
					return signedData;
				}
				signedData = KSBase64.decode(result_signedData);
				mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
				break;
				
			case 2:
				try {
					boolean bLoginResult = getDream_LoginResult(pin);
					if (bLoginResult) {
						SmartCertSignType dsSignType = getDream_SignType(signType); // 서명형식
						signedData = dream_Aidl.getSignedData(index, dsSignType, SmartCertSignOption.OPTION_NONE, tobeSignData, signTime);
						SmartCertResult scResult = dream_Aidl.getResultCode();
						if (signedData == null || scResult.getResultCode() != 0) {
							int serviceResult = scResult.getResultCode();
							boolean setStateResult = setServiceState(serviceResult);
							if(setStateResult == false) mResultCode.setResultCode(7008, scResult.getResultCode());
						} else
							mResultCode.setResultCode(0, scResult.getResultCode());
						getDream_Logout();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					dream_bind = false;
					mResultCode.setResultCode(9003, 9002);
				} catch (Exception e) {
					e.printStackTrace();
					mResultCode.setResultCode(7008, 9999);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return signedData;
	}
	/**
	 * add UnSigned Attribute Signed Data
	 * @param signedData 서명 데이터
	 * @param oid 속성 OID
	 * @param oidValue 속성 값
	 * @return byte[]
	 */
	public byte[] addUnSignedAttributeSignedData(byte[] signedData, String oid, byte[] oidValue) {

		byte[] unSignedAttrubuteWithSignedData = null;
		if (!dream_bind && !flag_mBound) {
			mResultCode.setResultCode(1002, 9002);
		} else if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			
			switch (mServiceVendor) {
			case 1:
				try {
					// 서명 데이터는 Base64 문자열로 전달
					String signDataToStr = new String(KSBase64.encode(signedData));
					// The service takes the signed data as Base64 text. The Base64 string it gives
					// back is decoded to bytes, as in sign().
					unSignedAttrubuteWithSignedData = KSBase64.decode(Raon_Usim_Api.Raon_Sign_P7_AddUnAuthAttr(mContext, mRemoteInterface,
							signDataToStr, oid, oidValue));
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
				} catch (RaonException e) {
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
				}
				break;
			case 2:
				try {
					// Vendor 2 needs two calls in order: the attribute is registered first and
					// then applied to the signed data. If the first call fails, the second is
					// skipped with 7009.
					dream_Aidl.addUnSignedAttribute(oid, oidValue);
					SmartCertResult scResult = dream_Aidl.getResultCode();
					if (scResult.getResultCode() == 0) {
						// The bytes come back from the client directly, with no Base64 step as in
						// vendor 1.
						unSignedAttrubuteWithSignedData = dream_Aidl.addUnSignedAttributeWithSignedData(signedData);
						SmartCertResult unAttrubuteResult = dream_Aidl.getResultCode();
						if(unAttrubuteResult.getResultCode() == 0) {
							// setServiceState has no case for 0, so it returns false and the
							// result is set to 0 with the service code.
							boolean setStateResult = setServiceState(unAttrubuteResult.getResultCode());
							if(setStateResult == false) mResultCode.setResultCode(0, unAttrubuteResult.getResultCode());
						} else {
							unSignedAttrubuteWithSignedData = null;
							mResultCode.setResultCode(7009, unAttrubuteResult.getResultCode());
						}
					} else
						mResultCode.setResultCode(7009, scResult.getResultCode());
				} catch (RemoteException e) {
					e.printStackTrace();
					dream_bind = false;
					mResultCode.setResultCode(9003, 9002);
				} catch (Exception e) {
					e.printStackTrace();
					mResultCode.setResultCode(7009, 9999);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return unSignedAttrubuteWithSignedData;
	}
	
	/**
	 * get VID Random
	 * @param index 인증서 인덱스
	 * @param pin PIN
	 * @return byte[]
	 */
	public byte[] getVIDRandom(int index, byte[] pin) {
		
		byte[] RefNum = null;
		if (!dream_bind && !flag_mBound) {
			mResultCode.setResultCode(1002, 9002);
		} else if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			switch (mServiceVendor) {
			case 1:
				
				int nCertCount = 0;
				if (mFlagFilterCert == 0) {
					
					try {
						nCertCount = Raon_Usim_Api.Raon_GetCertcount(mContext, mRemoteInterface);
					} catch (RaonException e) {
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
						return RefNum;
					}
					if ((roomlist == null) || (roomlist.length != mcert_count) || (nCertCount != mcert_count)) {
						try {
							
							GetCertList getcertlist = Raon_Usim_Api.Raon_GetCertlist(mContext, mRemoteInterface);
							mgetcertlist = new GetCertList();
							mgetcertlist = getcertlist;

							if (getcertlist != null && getcertlist.certlist.size() > 0) {
								roomlist = new int[getcertlist.certlist.size()];
							} else {
								mResultCode.setResultCode(7006, -213);
								return RefNum;
							}
							for (int i = 0; i < roomlist.length; i++) {
								roomlist[i] = Integer.parseInt(getcertlist.certlist.get(i).certpath);
							}
						} catch (RaonException e) {
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
							return RefNum;
						}
					}
				} else {
					
					if ((mgetcertlist == null) || (mcert_count != mgetcertlist.certlist.size()))
						getCertCount();
					if ((mgetcertlist == null) || mgetcertlist.certlist.size() <= 0){;
						mResultCode.setResultCode(7006, -213);
						return RefNum;
					} else {
						roomlist = new int[mgetcertlist.certlist.size()];
					}
					for (int i = 0; i < roomlist.length; i++) {
						roomlist[i] = Integer.parseInt(mgetcertlist.certlist.get(i).certpath);
					}
				}
				try {
					// The PIN check and the random fetch share one try, so a PIN failure skips the
					// fetch. The caller's PIN is zeroed on both outcomes.
					Raon_Usim_Api.Raon_CheckPin(mContext, mRemoteInterface, new String(pin));
					// Like sign, the random is fetched by roomlist slot, not by the caller's
					// position.
					RefNum = Raon_Usim_Api.Raon_GetVidRandom(mContext, mRemoteInterface, roomlist[index]);
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
				} catch (RaonException e) {
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
					return RefNum;
				}
				mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
				break;
				
			case 2:
				try {
					boolean bLoginResult = getDream_LoginResult(pin);
					if (bLoginResult) {
						RefNum = dream_Aidl.getVIDRandom(index);
						SmartCertResult scResult = dream_Aidl.getResultCode();
						// Failure is reported only when the random is null and the service code is
						// nonzero. A null with code 0 is reported as success, so callers must
						// check the returned bytes.
						if (RefNum == null && scResult.getResultCode() != 0) {
							int serviceResult = scResult.getResultCode();
							boolean setStateResult = setServiceState(serviceResult);
							if(setStateResult == false) mResultCode.setResultCode(7010, scResult.getResultCode());
						} else
							mResultCode.setResultCode(0, 0);
						getDream_Logout();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					dream_bind = false;
					mResultCode.setResultCode(9003, 9002);
				} catch (Exception e) {
					e.printStackTrace();
					mResultCode.setResultCode(7010, 9999);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return RefNum;
	}
	
	/**
	 * verify VID 
	 * @param index 인증서 인덱스
	 * @param pin PIN
	 * @param ssn 주민등록번호
	 * @return boolean
	 */
	public boolean verifyVID(int index, byte[] pin, byte[] ssn) {

		boolean bVerify = false;
		if (!dream_bind && !flag_mBound) {
			mResultCode.setResultCode(1002, 9002);
		} else if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			switch (mServiceVendor) {
			case 1:
				
				int nCertCount = 0;
				// The ID number bytes are turned into a String with the platform default charset
				// for the vendor-1 call; vendor 2 receives the raw bytes.
				String byteToString_idn = new String(ssn, 0, ssn.length);
				if (mFlagFilterCert == 0) {
					try {
						nCertCount = Raon_Usim_Api.Raon_GetCertcount(mContext, mRemoteInterface);
					} catch (RaonException e) {
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
						return bVerify;
					}
					if ((roomlist == null) || (roomlist.length != mcert_count) || (nCertCount != mcert_count)) {
						try {
							
							GetCertList getcertlist = Raon_Usim_Api.Raon_GetCertlist(mContext, mRemoteInterface);
							mgetcertlist = new GetCertList();
							mgetcertlist = getcertlist;

							if (getcertlist != null && getcertlist.certlist.size() > 0) {
								roomlist = new int[getcertlist.certlist.size()];
							} else {
								mResultCode.setResultCode(7006, -213);
								return bVerify;
							}
							for (int i = 0; i < roomlist.length; i++) {
								roomlist[i] = Integer.parseInt(getcertlist.certlist.get(i).certpath);
							}
						} catch (RaonException e) {
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
							return bVerify;
						}
					}
				} else {
					if ((mgetcertlist == null) || (mcert_count != mgetcertlist.certlist.size()))
						getCertCount();
		
					if ((mgetcertlist == null) || mgetcertlist.certlist.size() <= 0){;
						mResultCode.setResultCode(7006, -213);
						return bVerify;
					} else {
						roomlist = new int[mgetcertlist.certlist.size()];
					}
					for (int i = 0; i < roomlist.length; i++) {
						roomlist[i] = Integer.parseInt(mgetcertlist.certlist.get(i).certpath);
					}
				}
				try {
					// Vendor 1 verifies by slot number and passes the PIN with the verification,
					// with no separate PIN check.
					bVerify = Raon_Usim_Api.Raon_VerifyVID(mContext, mRemoteInterface, roomlist[index], new String(pin), byteToString_idn);
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
				} catch (RaonException e) {
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
					return bVerify;
				}
				break;
				
			case 2:
				try {
					boolean bLoginResult = getDream_LoginResult(pin);
					if (bLoginResult) {
						bVerify = dream_Aidl.verifyID(index, ssn); 
						SmartCertResult scResult = dream_Aidl.getResultCode();
						// A false result with service code 0 is reported as success, so the
						// boolean return, not mResultCode, says whether the ID matched.
						if (bVerify == false && scResult.getResultCode() != 0) {
							int serviceResult = scResult.getResultCode();
							boolean setStateResult = setServiceState(serviceResult);
							if(setStateResult == false) mResultCode.setResultCode(7011, scResult.getResultCode());
						} else
							mResultCode.setResultCode(0, 0);
						
						getDream_Logout();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					dream_bind = false;
					mResultCode.setResultCode(9003, 9002);
				} catch (Exception e) {
					e.printStackTrace();
					mResultCode.setResultCode(7011, 9999);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return bVerify;
	}
	/**
	 * write Cert Usim 
	 * @param pin PIN
	 * @param certificate 인증서
	 * @param priKey 개인키
	 * @param priKeyPassword 개인키 비밀번호
	 */
	public SmartUsimResultCode writeCertUsim(byte[] pin, byte[] certificate, byte[] priKey, byte[] priKeyPassword) {
		
		if (!dream_bind && !flag_mBound) {
			mResultCode.setResultCode(1002, 9002);
		} else if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			
			switch (mServiceVendor) {
			case 1:
				// Certificate and private key are sent as upper-case hex text, and the key
				// password and PIN as Strings.
				String byteToString_Cert = KSHex.encodeUpper(certificate);
				String byteToString_PriKey = KSHex.encodeUpper(priKey);
				try {
					// PIN and key password are zeroed only on success; the failure path leaves
					// them intact.
					Raon_Usim_Api.Raon_PutCert(mContext, mRemoteInterface, byteToString_Cert, byteToString_PriKey, new String(priKeyPassword), new String(pin));
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
					for (int i = 0; i < pin.length; i++) {
						pin[i] = 0x00;
					}
					for (int i = 0; i < priKeyPassword.length; i++) {
						priKeyPassword[i] = 0x00;
					}
				} catch (RaonException e) {
					mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
				}
				break;
			case 2:
				try {
					boolean bLoginResult = getDream_LoginResult(pin);
					if (bLoginResult) {
						SmartCertResult wrResult = dream_Aidl.writeCertAndPriKey(certificate, priKey, priKeyPassword);
						if (wrResult.getResultCode() != 0) {
							// Code 6001 from the write is mapped to 5005 here before
							// setServiceState is consulted, which would otherwise have mapped 6001
							// to 9004.
							if(wrResult.getResultCode() == 6001) {
								mResultCode.setResultCode(5005, wrResult.getResultCode());
							} else {
								boolean setStateResult = setServiceState(wrResult.getResultCode());
								if(setStateResult == false) {
									mResultCode.setResultCode(7012, wrResult.getResultCode());
								}
							}
						} else {
							mResultCode.setResultCode(0, 0);
						}
						getDream_Logout();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					dream_bind = false;
					mResultCode.setResultCode(9003, 9002);
				} catch (Exception e) {
					e.printStackTrace();
					mResultCode.setResultCode(7012, 9999);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return (mResultCode);
	
	}
	/**
	 * delete Cert Usim 
	 * @param index 인증서 인덱스
	 * @param pin PIN(8자리)
	 * @return SmartUsimResultCode
	 */
	public SmartUsimResultCode deleteCertUsim(int index, byte[] pin) {
		
		byte[] temp_pin = null;
		// Unlike most calls, there is no combined bind check up front; each vendor branch checks
		// its own flag.
		if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			switch (mServiceVendor) {
			case 1:
				
				int nCertCount = 0;
				if (flag_mBound) {
					if (mFlagFilterCert == 0) {
						try {
							nCertCount = Raon_Usim_Api.Raon_GetCertcount(mContext, mRemoteInterface);
						} catch (RaonException e) {
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
							return (mResultCode);
						}
						if ((roomlist == null) || (roomlist.length != mcert_count) || (nCertCount != mcert_count)) {
							try {
								
								GetCertList getcertlist = Raon_Usim_Api.Raon_GetCertlist(mContext, mRemoteInterface);
								mgetcertlist = new GetCertList();
								mgetcertlist = getcertlist;

								if (getcertlist != null && getcertlist.certlist.size() > 0) {
									roomlist = new int[getcertlist.certlist.size()];
								} else {
									mResultCode.setResultCode(7006, -213);
									return (mResultCode);
								}
								for (int i = 0; i < roomlist.length; i++) {
									roomlist[i] = Integer.parseInt(getcertlist.certlist.get(i).certpath);
								}
							} catch (RaonException e) {
								mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
								return (mResultCode);
							}
						}
					} else {
						if ((mgetcertlist == null) || (mcert_count != mgetcertlist.certlist.size())) {
							getCertCount();
						}
						if ((mgetcertlist == null) || mgetcertlist.certlist.size() <= 0)
						{
							mResultCode.setResultCode(7006, -213);
							return (mResultCode);
						} else {
							roomlist = new int[mgetcertlist.certlist.size()];
						}
						for (int i = 0; i < roomlist.length; i++) {
							roomlist[i] = Integer.parseInt(mgetcertlist.certlist.get(i).certpath);
						}
					}
					
					// Vendor 1 requires a PIN of exactly 8 bytes, and any other length or null
					// gives 5004. Vendor 2 passes the PIN to login without checking its length.
					if ((pin != null) && (pin.length == 8)) {
						try {
							temp_pin = pin.clone();
							Raon_Usim_Api.Raon_CheckPin(mContext, mRemoteInterface, new String(temp_pin));
							for (int i = 0; i < temp_pin.length; i++) {
								temp_pin[i] = 0x00;
							}
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
						} catch (RaonException e) {
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
							for (int i = 0; i < temp_pin.length; i++) {
								temp_pin[i] = 0x00;
							}
							return (mResultCode);
						}
						try {
							temp_pin = pin.clone();
							// The PIN is checked once more by the delete itself. After a delete,
							// the cached roomlist and mcert_count still describe the old list. The
							// next index-based call reloads the list once the live count differs
							// from mcert_count.
							Raon_Usim_Api.Raon_Delete_Cert(mContext, mRemoteInterface, roomlist[index], new String(pin));
							for (int i = 0; i < temp_pin.length; i++) {
								temp_pin[i] = 0x00;
							}
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
							for (int i = 0; i < pin.length; i++) {
								pin[i] = 0x00;
							}
						} catch (RaonException e) {
							mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
							for (int i = 0; i < temp_pin.length; i++) {
								temp_pin[i] = 0x00;
							}
							for (int i = 0; i < pin.length; i++) {
								pin[i] = 0x00;
							}
							return (mResultCode);
						}
					} else {
						// PIN 길이 오류
						mResultCode.setResultCode(5004, 5004);
						return (mResultCode);
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
				
			case 2:
				if (dream_bind) {
					try {
						boolean bLoginResult = getDream_LoginResult(pin);
						if (bLoginResult) {
							SmartCertResult delResult = dream_Aidl.deleteCertAndPriKey(index);
							if (delResult.getResultCode() != 0) {
								boolean setStateResult = setServiceState(delResult.getResultCode());	
								if(setStateResult == false) mResultCode.setResultCode(7013, delResult.getResultCode());
							} else {
								mResultCode.setResultCode(0, 0);
							}
							getDream_Logout();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						dream_bind = false;
						mResultCode.setResultCode(9003, 9002);
					} catch (Exception e) {
						e.printStackTrace();
						mResultCode.setResultCode(7013, 9999);
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return (mResultCode);
	}
	/**
	 * change PIN
	 * activity-start-activity
	 * @param requestCode PIN 변경화면 요청코드
	 * @return SmartUsimResultCode
	 */
	public SmartUsimResultCode changePIN(int requestCode) {

		if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			
			switch (mServiceVendor) {
			case 1:
				if (flag_mBound) {
					try {
						// Vendor 1 opens the same PIN screen for changePIN and initPIN;
						// requestCode is used only by vendor 2.
						Raon_Usim_Api.Raon_Edit_PinNum(mContext);
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
					} catch (RaonException e) {
						e.printStackTrace();
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			case 2:
				if (dream_bind) {
					try {
						// A new SmartCertActivity helper is created per call and starts the change
						// screen with the caller's request code.
						SmartCertActivity dreamChangePIN = new SmartCertActivity(mContext);
						dreamChangePIN.startChangePIN(requestCode);
						mResultCode.setResultCode(0, 0);
					} catch (Exception e) {
						e.printStackTrace();
						mResultCode.setResultCode(7016, 9999);
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return (mResultCode);
	}
	/**
	 * get Error Status Contact
	 * 에러발생시 고객센터 가져오는 용도 
	 * @return String[] (0: 업체명, 1: 연락처)
	 */
	public String[] getErrorStatusContact() {
		
		// Both entries stay null unless the serving vendor is bound and the gate is open; callers
		// must handle nulls.
		String[] retContact = new String[2];
		for (int i = 0; i < retContact.length; i++) {
			retContact[i] = null;
		}
		if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		} else {
			
			switch (mServiceVendor) {
			case 1:
				// Fixed vendor name and contact number strings are returned; nothing is fetched
				// from the service.
				if (flag_mBound) {
					retContact[0] = "RAON";
					retContact[1] = "1500-0001";
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			case 2:
				if (dream_bind) {
					retContact[0] = "DREAM";
					retContact[1] = "1500-0002";
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			default:
				mResultCode.setResultCode(1001, 1001);
				break;
			}
		}
		return (retContact);
	}
	/**
	 * initPIN
	 * activity-start-activity
	 * @return SmartUsimResultCode
	 */
	public SmartUsimResultCode initPIN() {

		if ((!dream_bind && !flag_mBound)) {
			mResultCode.setResultCode(1002, 9002);
		} else if (mPossibleService == 1004) {
			mResultCode.setResultCode(1004, 1004);
		}
		else {
			
			switch (mServiceVendor) {
			case 1:
				if (flag_mBound) {
					try {
						// Vendor 1 uses the same edit-PIN call as changePIN.
						Raon_Usim_Api.Raon_Edit_PinNum(mContext);
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
					} catch (RaonException e) {
						e.printStackTrace();
						mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
					}
				} else {
					mResultCode.setResultCode(1002, 9002);
				}
				break;
			case 2:
				try {
					// Vendor 2 starts the management screen with a fixed request value and, unlike
					// changePIN, without checking dream_bind.
					SmartCertActivity dreamInitPIN = new SmartCertActivity(mContext);
					dreamInitPIN.startManageCert(72);
					mResultCode.setResultCode(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
					mResultCode.setResultCode(7017, 9999);
				}
				break;
				default:
					mResultCode.setResultCode(1001, 1001);
					break;
			}
		}
		return (mResultCode);
	}
	
	// -- private 메소드 --
	/**
	 * 핸드폰 번호 가져오는 과정
	 */
	private String getPhoneNo() {
		// Reads the SIM line number; it can be null or empty on devices or SIMs that do not expose
		// it, and both cases return null.
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String mPhoneNumber = telManager.getLine1Number();
		
		if(mPhoneNumber != null && !mPhoneNumber.equals("")) {
			if(mPhoneNumber!= null && mPhoneNumber.contains("+82")) {
				// An international prefix is turned into the domestic form, so "+82XXXXXXXX"
				// becomes "0XXXXXXXX".
				mPhoneNumber = mPhoneNumber.replace("+82", "0");
			}
		} else {
			mPhoneNumber = null;
		}
		
		return mPhoneNumber;
	}
	/**
	 * 핸드폰번호 끝자리로 업체 구분(짝수: 1, 홀수: 2, 번호 없음: -1)
	 */
	private int getPhoneUser() {
		int userphone = -1;
		
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String mPhoneNumber = telManager.getLine1Number();
		
		if(mPhoneNumber != null && !mPhoneNumber.equals("")) {
			if(mPhoneNumber!= null && mPhoneNumber.contains("+82")) {
				mPhoneNumber = mPhoneNumber.replace("+82", "0");
			}
			
			// Only the final character is used. For example, a number ending in 7 is odd and gives
			// 2, one ending in 4 gives 1, and a number with no line gives -1. A non-digit last
			// character throws NumberFormatException.
			int lastNum = Integer.parseInt(mPhoneNumber.substring(mPhoneNumber.length()-1));
			if((lastNum % 2) == 0) {
				userphone = 1;
			} else {
				userphone = 2;
			}
		}
		return userphone;
	}
	/**
	 * 통신사 구분(1: LGU+, 2: SK, 3: KT, -1: 확인불가)
	 */
	private int getTelecom() {
		// Starts as 2, so a name containing "sk", or a model ending in S, keeps 2.
		int userTelecom = 2;											// SK
		
		TelephonyManager tm = ((TelephonyManager)mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
		String operatorName = tm.getNetworkOperatorName();
		
		// Matching is case-insensitive and in order: "sk" is tested first, so a name containing
		// both "sk" and "kt" gives 2.
		if(!operatorName.toLowerCase().contains("SK".toLowerCase())) {
			if(operatorName.toLowerCase().contains("KT".toLowerCase()) || 
					operatorName.toLowerCase().contains("olleh".toLowerCase())) {
				userTelecom = 3;						// KT
			} else if(operatorName.toLowerCase().contains("LG".toLowerCase()))			{
				userTelecom = 1;						// LGU+
			} else {
				// 통신사명으로 구분되지 않으면 기기모델명 끝자리(S/K/L)로 구분
				String phoneModel = Build.MODEL;
				// Fallback on the last character of the model name: K gives 3, L gives 1, and
				// anything but S gives -1, which makes isMember skip every query.
				phoneModel = phoneModel.substring(phoneModel.length()-1, phoneModel.length());
				if(!phoneModel.equalsIgnoreCase("S")) {
					if(phoneModel.equalsIgnoreCase("K")) {
						userTelecom = 3;				// KT
					} else if(phoneModel.equalsIgnoreCase("L")) {
						userTelecom = 1;				// LGU+
					} else {
						userTelecom = -1;
					}
				}
			}
		}
		return userTelecom;
	}
	
	/**
	 * 라온시큐어 APK설치 여부 확인
	 */
	private boolean isInstall_Raon() {
		boolean bInstall;
		int result = 0;
		
		try {
			// Only a return value of exactly 1 counts as installed; an exception's code is
			// compared the same way.
			result = Raon_Usim_Api.Raon_Check_Package(mContext);
		} catch (RaonException e) {
			result = e.getCode();
		}
		if (result == 1)	bInstall = true;
		else				bInstall = false;
		
		return bInstall;
	}
	/**
	 * 드림 APK설치 여부 확인
	 */
	private boolean isInstall_Dream() {
		// Creates the shared SmartCertInstall on first use; install and isMember reuse it.
		if (dream_Install == null) dream_Install = new SmartCertInstall(mContext, mThis);
		return dream_Install.isSmartCertInstalled();
	}
	
	/**
	 * 드림시큐리티 조회서비스 가입회원 여부 조회(SiteID사용)
	 */
	private boolean isMemberUseDreamAPI() {		
			
		// 반환값 저장
		boolean bResultMember = false;
		
		mResultCode.setResultCode(0, 0);

		// 조회서비스 시작
		if (dream_Install == null) dream_Install = new SmartCertInstall(mContext, mThis);

		// 조회서비스 가입회원상태 조회
		int telecom = getTelecom();
		// Carrier 1 is sent straight to vendor 1 with state 15, without querying vendor 2.
		if(telecom == 1) {
			// LGU+인 경우, 라온 조회가 필요한 상태로 설정
			mServiceVendor = 1;
			mUsimMember = 15;
		} else {
			// 드림시큐리티 조회서비스 가입회원 여부 조회(SiteID사용) 
			SmartCertResult scResult = dream_Install.isServiceVaild(mSiteID);
			// Code 0 means joined with vendor 2. Other codes go through setMemberState, and a code
			// it does not know gives state 14 with 2004.
			int userResult = scResult.getResultCode();			
			if(userResult == 0) {
				mServiceVendor = 2;
				mUsimMember = 12;
				bResultMember = true;
			} else {
				boolean setMemberResult = setMemberState(userResult);
				if(setMemberResult == false) {
					mResultCode.setResultCode(2004, userResult);
					mUsimMember = 14;
				} else {
					
					// For 3001 (needs verification) the vendor is chosen by carrier: carrier 2
					// uses the phone number's last digit, which can give -1 with no number, and an
					// unidentified carrier leaves the vendor unchanged.
					if(userResult == 3001)
					{
						switch (getTelecom()) {
						// LGU+ -> 라온
						case 1: mServiceVendor = 1; break;
						// SK -> 핸드폰번호 끝자리로 구분
						case 2: mServiceVendor = getPhoneUser(); break;
						// KT -> 드림
						case 3: mServiceVendor = 2; break;
						default: break;
						}
						mUsimMember = 13;
					} else if(userResult == 3002)
					{
						mServiceVendor = 1;
						mUsimMember = 12;
						bResultMember = true;
					}
				}
			}
		}
		
		return (bResultMember);
	}
	/**
	 * 라온시큐어 조회서비스 가입회원 여부 조회
	 */
	private boolean isMemberUseRaonAPI() {
		boolean user_yn = false;
		
		try {
			// Queries vendor 1 membership without the app, passing a single space as the second
			// argument.
			user_yn = Raon_Usim_Api.Raon_Check_User_NoneApp(mContext, " ");
			mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(1), 1);
		} catch (RaonException e) {
			mResultCode.setResultCode(Raon_Usim_Api.RaonHandleResultCode(e.getCode()), e.getCode());
		}
		
		return user_yn;
	}
	/**
	 * 드림시큐리티 조회서비스 상태별 메시지 확인
	 */
	private boolean isPossibleState(String msg) {
		
		boolean isPossible = false;
		// The status message is split on both '|' and '&' by turning one into the other; each
		// token is checked in order.
		String[] defineMSG = msg.replace("|", "&").split("&");
		
		// A later matching token overwrites an earlier one's state and result. Unknown tokens are
		// ignored.
		for(int i = 0; i < defineMSG.length; i++) {
			// 0061: 라온 미가입으로 표시하고 중단
			if(defineMSG[i].equalsIgnoreCase("0061")) {
				// Token 0061 forces false and stops the scan even after earlier error tokens. For
				// example, "0043|0061" first sets state 14 with 2005/3005, then returns false with
				// isNoMemberRaon set and that state and result left in place.
				isPossible = false;
				isNoMemberRaon = true;
				break;
			} else {
				// 상태코드별 오류상태 및 결과코드 설정
				if(defineMSG[i].equalsIgnoreCase("0041")) {
					isPossible = true;
					mUsimMember = 14;
					mResultCode.setResultCode(2010, 3010);
				} else if(defineMSG[i].equalsIgnoreCase("0042")) {
					isPossible = true;
					mUsimMember = 14;
					mResultCode.setResultCode(2009, 3009);
				} else if(defineMSG[i].equalsIgnoreCase("0043")) {
					isPossible = true;
					mUsimMember = 14;
					mResultCode.setResultCode(2005, 3005);
				} else if(defineMSG[i].equalsIgnoreCase("0044")) {
					isPossible = true;
					mUsimMember = 14;
					mResultCode.setResultCode(2006, 3006);
				} else if(defineMSG[i].equalsIgnoreCase("0045")) {
					isPossible = true;
					mUsimMember = 14;
					mResultCode.setResultCode(2007, 3007);
				} else if(defineMSG[i].equalsIgnoreCase("0046")) {
					isPossible = true;
					mUsimMember = 14;
					mResultCode.setResultCode(2004, 38);
				} else if(defineMSG[i].equalsIgnoreCase("0049")) {
					isPossible = true;
					mUsimMember = 14;
					mResultCode.setResultCode(2004, 3004);
				}
			}
		}
		return isPossible;
	}
	/**
	 * 드림시큐리티 조회서비스 회원상태 여부 설정(SiteID사용)
	 */
	private void setMemberUseDreamAPI(Map<String, Object> resMember) throws Exception {
		
		// Starts from a success result so an earlier failure does not carry over when a branch
		// sets no code of its own.
		mResultCode.setResultCode(0, 0);

		// 조회서비스 호출 반환값 전달받음
		String resultCode = (String) resMember.get("resultCode");
		String resultMsg = (String) resMember.get("resultMessage");
		
		// The map carries "resultCode" and "resultMessage" as Strings; codes are compared
		// case-insensitively as text.
		if(resultCode.equalsIgnoreCase("0000")) {
			if(!isPossibleState(resultMsg)) {
				mServiceVendor = 2;
				mUsimMember = 12;
			}
		} else if(resultCode.equalsIgnoreCase("0001")) {						
			// Status 0001 without an error token means not yet verified. The vendor follows the
			// 0061 flag from isPossibleState: vendor 1 when set, else vendor 2.
			if(!isPossibleState(resultMsg)) {
				if(isNoMemberRaon) {
					mServiceVendor = 1;
					mUsimMember = 13;
				} else {
					mServiceVendor = 2;
					mUsimMember = 13;
				}
			}
		} else if(resultCode.equalsIgnoreCase("0002")) {
			// 0002, and any code not listed, mark an error with no vendor; install then reports
			// without installing.
			mServiceVendor = 0;
			mUsimMember = 14;
			mResultCode.setResultCode(2004, 2004);
		} else if(resultCode.equalsIgnoreCase("0003")) {
			mServiceVendor = 1;
			mUsimMember = 12;
		} else if(resultCode.equalsIgnoreCase("1001")) {
			// These codes reset the state to 11, so isInstalled and install query membership again
			// on their next call.
			mServiceVendor = 0;
			mUsimMember = 11;
			mResultCode.setResultCode(3001, 1001);
		} else if(resultCode.equalsIgnoreCase("1002") || resultCode.equalsIgnoreCase("1003") || resultCode.equalsIgnoreCase("1004")) {
			mServiceVendor = 0;
			mUsimMember = 11;
			mResultCode.setResultCode(9001, 9001);
		} else if(resultCode.equalsIgnoreCase("1005")) {
			// 1005 sets state 15 with vendor 1, which makes isMember's second step ask vendor 1.
			mServiceVendor = 1;
			mUsimMember = 15;
		} else if(resultCode.equalsIgnoreCase("9000")) {
			mServiceVendor = 0;
			mUsimMember = 11;
			mResultCode.setResultCode(2004, 9999);
		} else {
			mResultCode.setResultCode(2004, 3004);
			mServiceVendor = 0;
			mUsimMember = 14;
		}
	}
	
	/**
	 * 드림시큐리티 서명타입 설정
	 */
	private SmartCertSignType getDream_SignType(int sign_option) {
		
		SmartCertSignType dsSignType = null;
		
		// Values outside 1 to 4 return null and are passed on as is.
		switch(sign_option) {
		case 1: dsSignType = SmartCertSignType.SIGNEDDATA_CMS; break;			// CMS 서명타입
		case 2: dsSignType = SmartCertSignType.SIGNEDDATA_PKCS7; break;			// PKCS7 서명타입
		case 3: dsSignType = SmartCertSignType.SIGNEDDATA_KOSCOM; break;				// 코스콤
		case 4: dsSignType = SmartCertSignType.SIGNATURE; break;							// 일반 서명
		default: break;
		}
		return dsSignType;
	}
	/**
	 * 드림시큐리티 로그인
	 */
	private boolean getDream_LoginResult(byte[] pin) throws RemoteException {
		boolean result = false;

		// Requires a bound client; on success mResultCode is left untouched for the caller's own
		// result.
		SmartCertResult scResult = dream_Aidl.login(pin); // 로그인
		int loginResult = scResult.getResultCode();
		
		// Vendor login codes are mapped to this class's codes, not passed through. For example,
		// 5002 becomes 5001 and 5001 becomes 5004; unknown codes become 7014.
		if (loginResult == 0) {
			result = true;
		} else if (loginResult == 5002) {
			mResultCode.setResultCode(5001, loginResult);
		} else if (loginResult == 5003) {
			mResultCode.setResultCode(5002, loginResult);
		} else if (loginResult == 5004) {
			mResultCode.setResultCode(5003, loginResult);
		} else if (loginResult == 5001) {
			mResultCode.setResultCode(5004, loginResult);
		} else {
			mResultCode.setResultCode(7014, loginResult);
		}
		
		return result;
	}
	/**
	 * 드림시큐리티 로그아웃
	 */
	private void getDream_Logout() throws RemoteException 
	{
		// The logout outcome is read from the client's last result code.
		dream_Aidl.logout();
		SmartCertResult scResult = dream_Aidl.getResultCode();
		
		int logoutResult = scResult.getResultCode();
		
		// A failed logout replaces whatever result the operation had set with 7015.
		if (logoutResult != 0) {
			mResultCode.setResultCode(7015, logoutResult);
		}
	}
	/**
	 * 드림시큐리티 필터설정
	 */
	private int setDream_Filter() throws RemoteException
	{
		
		// Vendor 2 keeps no filter of its own between calls, so the full filter state is re-sent
		// each time.
		if (mFlagFilterCert == 0)
			dream_Aidl.setFilter(SmartCertFilterType.FILTER_OFF, null);
		else {
			// Active keys are sent as separate setFilter calls in the order OID, specific (64),
			// subject, serial. Subject and serial values are sent as "subject=value" and
			// "serial=value" specific filters, so a mask of 40 sends two specific calls.
			if ((mFlagFilterCert & 1) == 1) {
				// 정책 OID 필터
				dream_Aidl.setFilter(SmartCertFilterType.OID, mMapFilterCert.get(1));
			}
			
			if ((mFlagFilterCert & 64) == 64) {
				// 지정 필터 값 그대로 적용
				dream_Aidl.setFilter(SmartCertFilterType.SPECIFIC, mMapFilterCert.get(64));
			}
			
			if ((mFlagFilterCert & 32) == 32) {
				StringBuffer sbFilter = new StringBuffer();
				sbFilter.append("subject=" + mMapFilterCert.get(32));
				if (sbFilter.length() != 0) {
					dream_Aidl.setFilter(SmartCertFilterType.SPECIFIC, sbFilter.toString());
				}
			}
			
			if ((mFlagFilterCert & 8) == 8) {
				StringBuffer sbFilter = new StringBuffer();
				sbFilter.append("serial=" + mMapFilterCert.get(8));
				if (sbFilter.length() != 0) {
					dream_Aidl.setFilter(SmartCertFilterType.SPECIFIC, sbFilter.toString());
				}
			}
		}
		
		// Only the result of the last setFilter call is returned.
		SmartCertResult scResult = dream_Aidl.getResultCode();
		return scResult.getResultCode();
	}
	
	/**
	 * 드림시큐리티 날짜 변환
	 */
	private String changeDateDREAMAPI(String DateInfo)
	{
		String ChangeStr = null;
		SimpleDateFormat transFormat = null;
		Date transTo = null;
		SimpleDateFormat format = null;
		try {
			// Parses a month/day/year time and reformats it as year, month and day text in the
			// default locale, dropping the time.
			format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			transTo = format.parse(DateInfo);
			transFormat = new SimpleDateFormat("yyyy년 MM월 dd일");
			ChangeStr = transFormat.format(transTo);
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable input is returned unchanged rather than as null.
			ChangeStr = DateInfo;
		}
		
		return ChangeStr;
	}
	
	/**
	 * 드림시큐리티 발급기관 변환
	 */
	private String parseISSUER(String Issuer)
	{
		int nIndex;
		for(nIndex = 0; nIndex < ISSUERTABLE.length; nIndex++)
		{
			// Compares whole names case-insensitively, with no prefix matching; the first matching
			// row wins, and an unknown name is returned unchanged.
			if (ISSUERTABLE[nIndex][0].toLowerCase().equals(Issuer.toLowerCase()))
			{
				Issuer = ISSUERTABLE[nIndex][1];
				break;
			}
			
		}
		return Issuer;
		
	}
	
	/**
	 * Finds the lowercase "cn=" only, case-sensitively, and returns the text up to the next comma
	 * or the end. For example, "ou=x,cn=abc,o=y" yields "abc", and a DN without "cn=" yields null.
	 */
	private String CERT_GeCN(String DN)
	{
        String ret=null;
        String CN = "cn=";
        String pDN = DN;
        int start = pDN.indexOf(CN);
        if(start>=0) {
            start += CN.length();
            int end = pDN.indexOf(",", start);
            if (end<0) {
                pDN.substring(start);
            }
            if (end<0) ret = pDN.substring(start);
            else ret = pDN.substring(start, end);
        }
        return ret;
    }
	
	/**
	 * 회원상태 결과코드 설정
	 */
	private boolean setMemberState(int userResult) {
		// Returns true when the code is one it knows and has mapped into mResultCode. False lets
		// the caller try another mapping or set its own failure code.
		boolean setResult = true;
		switch(userResult) {	
		case 1001:
		case 1004: {
			mResultCode.setResultCode(3001, userResult);
		} break;
		case 3001: {
			// Only 3001 and 3002 change the state fields; the other known codes set just the
			// result code.
			mUsimMember = 13;		
			mResultCode.setResultCode(2001, userResult);	
		} break;
		case 3002: {
			mUsimMember = 12;	
			mServiceVendor = 1;
			mResultCode.setResultCode(2002, userResult);
		} break;
		case 3003: {
			mResultCode.setResultCode(2003, userResult);
		} break;			
		case 3004: {
			mResultCode.setResultCode(2004, userResult);
		} break;
		case 3005: {
			mResultCode.setResultCode(2005, userResult);
		} break;
		case 3006: {
			mResultCode.setResultCode(2006, userResult);
		} break;
		case 3007: {
			mResultCode.setResultCode(2007, userResult);
		} break;
		case 3008: {
			mResultCode.setResultCode(2008, userResult);
		} break;
		case 3009: {
			mResultCode.setResultCode(2009, userResult);
		} break;					
		case 4002: {
			mResultCode.setResultCode(4001, userResult);
		} break;
		
		default: setResult = false; break;
		}
		return setResult;
	}
	/**
	 * 서비스 가능상태 결과코드 설정
	 */
	private boolean setPossibleState(int serviceResult) {
		// Known service-availability codes are mapped, and false is returned for anything else,
		// including 0.
		boolean possibleResult = true;
		switch (serviceResult) {
		case 1001:
		case 1004: {
			mResultCode.setResultCode(3001, serviceResult);
		} break;
		
		case 1015: {
			mResultCode.setResultCode(6004, serviceResult);
		} break;
		
		// 업데이트 필요
		case 2002: {
			// Flags the update so a later install() reinstalls the vendor-2 app.
			mIsUpdateApp = true;
			mResultCode.setResultCode(3002, serviceResult);
		} break;
		
		case 4002: {
			mResultCode.setResultCode(4002, serviceResult);
		} break;
		
		case 4003: {
			mResultCode.setResultCode(4001, serviceResult);
		} break;
		
		case 6001:
		case 6002: {
			mResultCode.setResultCode(9004, serviceResult);
		} break;
		
		default: possibleResult = false; break;
		}
		return possibleResult;
	}
	/**
	 * 서비스 사용 결과코드 설정
	 */
	private boolean setServiceState(int serviceState) {
		// Maps the service codes shared by the data and signing calls. It returns false for 0 and
		// other unlisted codes, so callers fall back to their own operation-specific failure code.
		boolean serviceResult = true;
		switch (serviceState) {
		case 1006: 
			mResultCode.setResultCode(6001, serviceState); break;
		case 1007:
			mResultCode.setResultCode(6002, serviceState); break;
		case 1010:
			mResultCode.setResultCode(1004, serviceState); break;
		case 1013: 
			mResultCode.setResultCode(6003, serviceState); break;	
		case 6001:
		case 6002: 
			mResultCode.setResultCode(9004, serviceState); break;
		case 9001: 
			mResultCode.setResultCode(9001, serviceState); break;
			default: serviceResult = false; break;
		}
		return serviceResult;
	}
}
