/*
 * Deletes a stored prepaid ticket record through the OTA manager, with no SEMS server request.
 * run() calls OTAManager.requestDeleteTicket with the ICCID, operator key, company id, the fixed
 * SmartPay applet AID in hex and the record number. The worker's listener is attached to the
 * manager only around that call. The final callback returns the record number.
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
 * 선불 티켓 삭제 요청 Worker Class 
 */
public class WorkerToRequestDeleteTicket extends
		AbstractWorker {
	
	/** 사용자 정의 API  구분 코드  */
	private APITypeCode apiType = APITypeCode.STD_TKT_REQUEST_DELETE_TICKET;
	
	/** 스마트카드 객체 */
	private AbstractSmartcard smartcard = null;
	
	/** Record Number of Eticket */
	private int recordNo = -1;
	
	/**
	 * 생성자 함수
	 * @param oContext - 컨텍스트 객체
	 * @param smartcard - 스마트카드 객체
	 * @param compId : manufacter id
	 * @param onListener : 이벤트 리스너
	 * */
	public WorkerToRequestDeleteTicket(
			Context oContext,
			AbstractSmartcard smartcard,
			String strAppKey,
			String strNopKey,
			String strICCID,
			String strPkgName,
			String compId,
			int recordNo,
			OnWorkerListener onListener) {
		
		super(	oContext,
				strAppKey,
				strNopKey, 
				strICCID, 
				strPkgName,
				compId,
				onListener);
		
		this.smartcard = smartcard;
		// Kept as an int and narrowed to a byte only when sent, so the listener gets the value it
		// was given.
		this.recordNo = recordNo;
		
	}

	@Override
	public void run() {
		
		APIResultCode code	= APIResultCode.SUCCESS;
		OTAManager otaMgr	= null;
		
		try {
			otaMgr = OTAManager.getInstance(m_oContext);
			otaMgr.setOnWorkerListener(apiType, m_onListener);
			// The cast keeps only the low 8 bits of recordNo, so 7 is sent as 0x07 and 263 also as
			// 0x07.
			boolean bRet = otaMgr.requestDeleteTicket(
					smartcard,
					m_strICCID,
					m_strNopKey,
					m_strCompId,
					BinaryUtil.toHexString(AppletFeatures.AID_MOBILETOUCH_SMARTPAY),
					"",
					(byte)recordNo);
			// Detaching here and again in finally means no path leaves this listener attached to
			// the manager.
			otaMgr.setOnWorkerListener(null, null);
			
			if( !bRet )
			{
				throw new Exception("***** coupon server interaction fail !!");
			}
			
		} catch (Exception e) {
			LOG.error(e);
			// Every failure here is reported with the coupon interaction failure code and no
			// message.
			code = APIResultCode.ERROR_COUPON_INTERACTION_FAIL;
		} finally {
			if (null != otaMgr)
				otaMgr.setOnWorkerListener(null, null);
			// Runs in finally, so the listener gets one callback whether the deletion succeeded or
			// failed.
			if (null != m_onListener)
				m_onListener.onTerminateFromWorker(apiType, code, recordNo);
		}
	}
}
