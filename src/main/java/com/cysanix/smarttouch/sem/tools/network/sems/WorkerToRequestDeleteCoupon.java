/*
 * Deletes a stored coupon record through the OTA manager alone, with no SEMS server request before
 * it. run() sends the ICCID, operator key, company id, the fixed SmartPay applet AID in hex and
 * the coupon's record index to OTAManager.requestDeleteCoupon. The worker's listener is attached
 * to the manager only during that call. The final callback returns the caller's coupon id.
 */
package com.cysanix.smarttouch.sem.tools.network.sems;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.AppletFeatures;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.ota.OTAManager;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

/**
 * 쿠폰 삭제 요청 Worker Class
 */
public class WorkerToRequestDeleteCoupon extends AbstractWorker {
	
	/** 사용자 정의 API  구분 코드  */
	private final APITypeCode apiType = APITypeCode.STD_CPN_REQUEST_DELETE_COUPON;
	
	/**	스마트카드 객체 */
	private AbstractSmartcard smartcard = null;
	
	/** 쿠폰 삭제 요청 완료시 리턴 */
	private String couponId = null;
	
	/** Coupon Record Number */
	private int index = -1;
	
	/**
	 * 생성자
	 * @param oContext - 컨텍스트 객체
	 * @param smartcard - 스마트카드 객체
	 * @param compId : manufacturer id
	 * @param index : 쿠폰 저장 인덱스
	 * @param onListener : 이벤트 리스너
	 * */
	public WorkerToRequestDeleteCoupon(
			Context oContext,
			AbstractSmartcard smartcard,
			String strAppKey,
			String strNopKey,
			String strICCID,
			String strPkgName,
			String compId,
			String couponId,
			int index,
			OnWorkerListener onListener) {
		
		super(	oContext,
				strAppKey,
				strNopKey, 
				strICCID, 
				strPkgName,
				compId,
				onListener);
		
		this.smartcard = smartcard;
		// The coupon id is not sent to the OTA manager. It is only echoed back in the final
		// callback.
		this.couponId = couponId;
		this.index = index;
		
	}
	
	@Override
	public void run() {
		
		APIResultCode code	= APIResultCode.SUCCESS;
		OTAManager otaMgr	= null;
		
		try {
			otaMgr = OTAManager.getInstance(m_oContext);
			otaMgr.setOnWorkerListener(apiType, m_onListener);
			// The AID here is the fixed SmartPay constant, not a value from the caller. The cast
			// keeps only the low 8 bits of index, so 3 is sent as 0x03 and 258 as 0x02.
			boolean bRet = otaMgr.requestDeleteCoupon(
					smartcard,
					m_strICCID,
					m_strNopKey,
					m_strCompId,
					BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY),
					"",
					(byte)index);
			// Detaching here and again in finally means no path leaves this worker's listener
			// attached once the manager was obtained.
			otaMgr.setOnWorkerListener(null, null);
			
			if( !bRet )
			{
				throw new Exception("***** coupon server interaction fail !!");
			}
			
		} catch (Exception e) {
			LOG.error(e);
			// Every failure, including a false return, is reported as a coupon interaction failure
			// with no error message.
			code = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
		} finally {
			if (null != otaMgr)
				otaMgr.setOnWorkerListener(null, null);
			// This is in finally, so the listener gets one callback on every path.
			if (null != m_onListener)
				m_onListener.onTerminateFromWorker(apiType, code, couponId);
		}
	}
}
