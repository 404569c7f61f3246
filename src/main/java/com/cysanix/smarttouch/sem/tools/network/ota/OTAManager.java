package com.cysanix.smarttouch.sem.tools.network.ota;

import android.content.Context;

import com.google.gson.Gson;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.OpCodeEnum;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STOtaProcException;
import com.cysanix.smarttouch.sem.tools.dao.ConfigDFParamData;
import com.cysanix.smarttouch.sem.tools.dao.CouponIssueData;
import com.cysanix.smarttouch.sem.tools.dao.MembershipIssueData;
import com.cysanix.smarttouch.sem.tools.dao.TicketIssueData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.BodyOfOta;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.DispData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.HeaderOfOta;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IOTAProtocol;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IssueData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OTAWorkerData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaBody;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaHeader;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.ParamData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.Rpdu;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.Network;
import com.cysanix.smarttouch.sem.tools.smartcard.AbstractSmartcard;

import java.util.ArrayList;
import java.util.List;

import kr.co.cymetor.utils.BinaryUtil;
import kr.co.cymetor.utils.LOG;

public class OTAManager {

	private static OTAManager instance = null;
	private final String successCode = "000";
	private final String resultOkCode = "000";
	private final String failCode = "999";
	private static Context appContext = null;
	private final String couponType = "1";
	private final String membershipType = "2";
	private final String ticketType = "3";
	private final String addIssueDel = "1";
	private final String deleteIssueDel = "2";

	/**
	 * Single Tone Constructor
	 */
	private OTAManager() {
		LOG.info(">> OTAManager()");
	}
	
	/**
	 * OTAManager의 인스턴스를 반환한다. 인스턴스가 없으면 새로 생성한다.
	 * 
	 * @param context
	 *            현재 Context
	 * @return OTAManager의 인스턴스
	 */
	public static OTAManager getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]", context);
		
		appContext = context;
		if (instance == null) {
			instance = new OTAManager();
		}

		return instance;
	}

	/**
	 * OTAManager의 인스턴스를 할당해제 한다.
	 */
	public void release() {
		LOG.info(">> release()");
		
		instance = null;
	}

	/** 서버 구분 - "Y": staging, "N": oper */
	private String stagingYn = "N";
	
	/** 오퍼레이션 구분 */
	private APITypeCode apiType = null;
	
	/** worker 인터페이스 */
	private AbstractWorker.OnWorkerListener listener = null;

	/**
	 * 서버 구분을 설정한다.
	 * 
	 * @param yn
	 *            서버 구분 - "Y": staging, "N": oper
	 */
	public void setStagingYn(String yn) {
		LOG.info(">> setStagingYn()");
		LOG.info("++ yn : [%s]", yn);
		
		stagingYn = yn;
	}

	/**
	 * 서버 구분을 반환한다.
	 * 
	 * @return 서버 구분 - "Y": staging, "N": oper
	 */
	public String getStagingYn() {
		return stagingYn;
	}
	
	/**
	 * worker 인터페이스를 설정한다.
	 * 
	 * @param api
	 *            OTA 오퍼레이션 코드
	 * @param listener
	 *            worker 인터페이스
	 */
	public void setOnWorkerListener(APITypeCode api,
			AbstractWorker.OnWorkerListener listener) {
		this.apiType = api;
		this.listener = listener;
	}

	/**
	 * 애플릿을 발급/이행한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            사용자의 iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param tid
	 *            Transaction ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @return 성공/실패 여부
	 */
	public boolean requestIssueApplet(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String tid, String aid, String version) {
		LOG.info(">> requestIssueApplet()");
		LOG.info("++ smartCard : [%s]", smartCard);
		LOG.info("++ nopId : [%s]", nopId);
		LOG.info("++ compId : [%s]", compId);
		LOG.info("++ tid : [%s]", tid);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ version : [%s]", version);
		
		OTAWorkerData otaData = new OTAWorkerData();
		otaData.setOpCode(OpCodeEnum.INSTALL);
		otaData.setNopId(nopId);
		otaData.setCompId(compId);
		otaData.setInstanceAid(aid);
		otaData.setAppletVersion(version);
		otaData.setTid(tid);
		otaData.setIccid(iccid);

		return process(smartCard, otaData);
	}

	/**
	 * 애플릿을 삭제한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param tid
	 *            Transaction ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @return 성공/실패 여부
	 */
	public boolean requestDeleteApplet(AbstractSmartcard smartCard,
			String iccid, String nopId, String compId, String tid, String aid,
			String version) {
		LOG.info(">> requestDeleteApplet()");
		LOG.info("++ smartCard : [%s]", smartCard);
		
		OTAWorkerData otaData = new OTAWorkerData();
		otaData.setOpCode(OpCodeEnum.DELETE);
		otaData.setNopId(nopId);
		otaData.setCompId(compId);
		otaData.setInstanceAid(aid);
		otaData.setAppletVersion(version);
		otaData.setTid(tid);
		otaData.setIccid(iccid);

		return process(smartCard, otaData);
	}

	/**
	 * 애플릿을 잠근다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param tid
	 *            Transaction ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @return 성공/실패 여부
	 */
	public boolean lockApplet(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String tid, String aid, String version) {
		OTAWorkerData otaData = new OTAWorkerData();
		otaData.setOpCode(OpCodeEnum.LOCK);
		otaData.setNopId(nopId);
		otaData.setCompId(compId);
		otaData.setInstanceAid(aid);
		otaData.setAppletVersion(version);
		otaData.setTid(tid);
		otaData.setIccid(iccid);

		return process(smartCard, otaData);
	}

	/**
	 * 애플릿을 잠금 해제한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param tid
	 *            Transaction ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @return 성공/실패 여부
	 */
	public boolean unLockApplet(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String tid, String aid, String version) {
		OTAWorkerData otaData = new OTAWorkerData();
		otaData.setOpCode(OpCodeEnum.UNLOCK);
		otaData.setNopId(nopId);
		otaData.setCompId(compId);
		otaData.setInstanceAid(aid);
		otaData.setAppletVersion(version);
		otaData.setTid(tid);
		otaData.setIccid(iccid);

		return process(smartCard, otaData);
	}

	/**
	 * 애플릿을 사용가능 상태로 만든다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param tid
	 *            Transaction ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @return 성공/실패 여부
	 */
	public boolean enableApplet(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String tid, String aid, String version) {
		OTAWorkerData otaData = new OTAWorkerData();
		otaData.setOpCode(OpCodeEnum.ENABLE);
		otaData.setNopId(nopId);
		otaData.setCompId(compId);
		otaData.setInstanceAid(aid);
		otaData.setAppletVersion(version);
		otaData.setTid(tid);
		otaData.setIccid(iccid);

		return process(smartCard, otaData);
	}

	/**
	 * 애플릿을 블로킹 처리한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param tid
	 *            Transaction ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @return 성공/실패 여부
	 */
	public boolean blockingApplet(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String tid, String aid, String version) {
		OTAWorkerData otaData = new OTAWorkerData();
		otaData.setOpCode(OpCodeEnum.BLOCKING);
		otaData.setNopId(nopId);
		otaData.setCompId(compId);
		otaData.setInstanceAid(aid);
		otaData.setAppletVersion(version);
		otaData.setTid(tid);
		otaData.setIccid(iccid);

		return process(smartCard, otaData);
	}

	/**
	 * PPSE 영역을 이행한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param tid
	 *            Transaction ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @return 성공/실패 여부
	 */
	public boolean requestSetPpse(AbstractSmartcard smartCard,
			String iccid, String nopId, String compId, String tid, String aid,
			String version) {
		LOG.info(">> requestSetPpse()");
		LOG.info("++ smartCard : [%s]", smartCard);
		LOG.info("++ nopId : [%s]", nopId);
		LOG.info("++ compId : [%s]", compId);
		LOG.info("++ tid : [%s]", tid);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ version : [%s]", version);
		
		OTAWorkerData otaData = new OTAWorkerData();
		otaData.setOpCode(OpCodeEnum.SETPPSE);
		otaData.setNopId(nopId);
		otaData.setCompId(compId);
		otaData.setInstanceAid(aid);
		otaData.setAppletVersion(version);
		otaData.setTid(tid);
		otaData.setIccid(iccid);

		return process(smartCard, otaData);
	}

	/**
	 * ConfigDF 영역을 설정한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param tid
	 *            Transaction ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @return 성공/실패 여부
	 */
	public boolean requestSetConfigDF(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String tid, String aid, String version,
			ConfigDFParamData configDF) {
		LOG.info(">> requestSetConfigDF()");
		LOG.info("++ smartCard : [%s]", smartCard);
		LOG.info("++ nopId : [%s]", nopId);
		LOG.info("++ compId : [%s]", compId);
		LOG.info("++ tid : [%s]", tid);
		LOG.info("++ aid : [%s]", aid);
		LOG.info("++ version : [%s]", version);
		
		OTAWorkerData otaData = new OTAWorkerData();
		otaData.setOpCode(OpCodeEnum.SETCONFIGDF);
		otaData.setNopId(nopId);
		otaData.setCompId(compId);
		otaData.setInstanceAid(aid);
		otaData.setAppletVersion(version);
		otaData.setTid(tid);
		otaData.setIccid(iccid);

		ParamData paramData = new ParamData();
		paramData.setCardSpec(configDF.getCardSpec());
		paramData.setSItem(configDF.getSItem());
		paramData.setIDCenter(configDF.getIDCenter());
		paramData.setCommand(configDF.getCommand());
		paramData.setADFAID(configDF.getADFAID());
		paramData.setExtraInfo(configDF.getExtraInfo());
		paramData.setCardType(configDF.getCardType());
		paramData.setExpireDate(configDF.getExpireDate());
		paramData.setCardSerial(configDF.getCardSerial());
		paramData.setManageNumber(configDF.getManageNumber());
		paramData.setPartnerInfo(configDF.getPartnerInfo());

		otaData.setParamData(paramData);

		return process(smartCard, otaData);
	}

	/**
	 * 거래 잠금을 수행한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param tid
	 *            Transaction ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @return 성공/실패 여부
	 */
	public boolean lockTrans(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String tid, String aid, String version) {
		OTAWorkerData otaData = new OTAWorkerData();
		otaData.setOpCode(OpCodeEnum.LOCKTRANS);
		otaData.setNopId(nopId);
		otaData.setCompId(compId);
		otaData.setInstanceAid(aid);
		otaData.setAppletVersion(version);
		otaData.setTid(tid);
		otaData.setIccid(iccid);

		return process(smartCard, otaData);
	}

	/**
	 * 쿠폰을 발급한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @param data
	 *            쿠폰 데이터
	 * @return 성공/실패 여부
	 */
	public boolean requestIsuueCoupon(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String aid, String version,
			CouponIssueData data) {
		OTAWorkerData workerData = new OTAWorkerData();
		workerData.setOpCode(OpCodeEnum.COUPON_ISSUE);
		workerData.setNopId(nopId);
		workerData.setCompId(compId);
		workerData.setInstanceAid(aid);
		workerData.setAppletVersion(version);
		workerData.setTid("");
		workerData.setIccid(iccid);

		IssueData issueData = new IssueData();
		issueData.setPtcode(data.getPtcode());
		issueData.setFsercode(data.getFsercode());
		issueData.setFseecode(data.getFseecode());
		issueData.setCpid(data.getCpid());
		issueData.setProperty(data.getProperty());
		issueData.setValiddate(data.getValiddate());
		issueData.setCpname(data.getCpname());
		issueData.setDcamount(data.getDcamount());
		issueData.setAid(data.getAid());
		issueData.setGuideamount(data.getGuideamount());
		issueData.setAvailablecnt(data.getAvailablecnt());
		issueData.setVerifycode(data.getVerifycode());
		issueData.setExprno(data.getExprno());
		issueData.setStatus(data.getStatus());
		issueData.setExpinfo(data.getExpinfo());

		workerData.setIssueData(issueData);

		workerData.setIssueType(couponType);
		workerData.setIssueDel(addIssueDel);

		return process(smartCard, workerData);
	}

	/**
	 * 쿠폰을 삭제한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @param recordNo
	 *            삭제할 Record No
	 * @return 성공/실패 여부
	 */
	public boolean requestDeleteCoupon(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String aid, String version,
			byte recordNo) {
		OTAWorkerData workerData = new OTAWorkerData();
		workerData.setOpCode(OpCodeEnum.COUPON_DELETE);
		workerData.setNopId(nopId);
		workerData.setCompId(compId);
		workerData.setInstanceAid(aid);
		workerData.setAppletVersion(version);
		workerData.setTid("");
		workerData.setIccid(iccid);
		
		IssueData issueData = new IssueData();
		issueData.setDelrno(BinaryUtil.toHexString(recordNo));
		workerData.setIssueData(issueData);

		workerData.setIssueType(couponType);
		workerData.setIssueDel(deleteIssueDel);

		return process(smartCard, workerData);
	}

	/**
	 * 멤버십을 발급한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @param data
	 *            멤버십 데이터
	 * @return 성공/실패 여부
	 */
	public boolean requestIsuueMembership(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String aid, String version,
			MembershipIssueData data) {
		OTAWorkerData workerData = new OTAWorkerData();
		workerData.setOpCode(OpCodeEnum.MEMBERSHIP_ISSUE);
		workerData.setNopId(nopId);
		workerData.setCompId(compId);
		workerData.setInstanceAid(aid);
		workerData.setAppletVersion(version);
		workerData.setTid("");
		workerData.setIccid(iccid);

		IssueData issueData = new IssueData();
		issueData.setPtcode(data.getPtcode());
		issueData.setFsercode(data.getFsercode());
		issueData.setTrackinfo(data.getTrackinfo());
		issueData.setStatus(data.getStatus());
		issueData.setMsname(data.getMsname());
		issueData.setExpinfo(data.getExpinfo());

		workerData.setIssueData(issueData);

		workerData.setIssueType(membershipType);
		workerData.setIssueDel(addIssueDel);

		return process(smartCard, workerData);
	}

	/**
	 * 멤버십을 삭제한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @param recordNo
	 *            삭제할 Record No
	 * @return 성공/실패 여부
	 */
	public boolean requestDeleteMembership(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String aid, String version,
			byte recordNo) {
		OTAWorkerData workerData = new OTAWorkerData();
		workerData.setOpCode(OpCodeEnum.MEMBERSHIP_DELETE);
		workerData.setNopId(nopId);
		workerData.setCompId(compId);
		workerData.setInstanceAid(aid);
		workerData.setAppletVersion(version);
		workerData.setTid("");
		workerData.setIccid(iccid);
		
		IssueData issueData = new IssueData();
		issueData.setDelrno(BinaryUtil.toHexString(recordNo));
		workerData.setIssueData(issueData);

		workerData.setIssueType(membershipType);
		workerData.setIssueDel(deleteIssueDel);

		return process(smartCard, workerData);
	}

	/**
	 * 티켓을 발급한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @param data
	 *            티켓 데이터
	 * @return 성공/실패 여부
	 */
	public boolean requestIsuueTicket(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String aid, String version,
			TicketIssueData data) {
		OTAWorkerData workerData = new OTAWorkerData();
		workerData.setOpCode(OpCodeEnum.TICKET_ISSUE);
		workerData.setNopId(nopId);
		workerData.setCompId(compId);
		workerData.setInstanceAid(aid);
		workerData.setAppletVersion(version);
		workerData.setTid("");
		workerData.setIccid(iccid);

		IssueData issueData = new IssueData();
		issueData.setPtcode(data.getPtcode());
		issueData.setFsercode(data.getFsercode());
		issueData.setFseecode(data.getFseecode());
		issueData.setBookingno(data.getBookingno());
		issueData.setTitle(data.getTitle());
		issueData.setPavilion(data.getPavilion());
		issueData.setRunningtime(data.getRunningtime());
		issueData.setType(data.getType());
		issueData.setSeatno(data.getSeatno());
		issueData.setTicketid(data.getTicketid());
		issueData.setAuthcode(data.getAuthcode());
		issueData.setStatus(data.getStatus());
		issueData.setExpinfo(data.getExpinfo());
		
		workerData.setIssueData(issueData);

		workerData.setIssueType(ticketType);
		workerData.setIssueDel(addIssueDel);

		return process(smartCard, workerData);
	}

	/**
	 * 티켓을 삭제한다.
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param iccid
	 *            iccid
	 * @param nopId
	 *            노프 ID
	 * @param compId
	 *            company ID
	 * @param aid
	 *            인스턴스 AID
	 * @param version
	 *            애플릿 버전
	 * @param recordNo
	 *            삭제할 Record No
	 * @return 성공/실패 여부
	 */
	public boolean requestDeleteTicket(AbstractSmartcard smartCard, String iccid,
			String nopId, String compId, String aid, String version,
			byte recordNo) {
		OTAWorkerData workerData = new OTAWorkerData();
		workerData.setOpCode(OpCodeEnum.TICKET_DELETE);
		workerData.setNopId(nopId);
		workerData.setCompId(compId);
		workerData.setInstanceAid(aid);
		workerData.setAppletVersion(version);
		workerData.setTid("");
		workerData.setIccid(iccid);
		
		IssueData issueData = new IssueData();
		issueData.setDelrno(BinaryUtil.toHexString(recordNo));
		workerData.setIssueData(issueData);

		workerData.setIssueType(ticketType);
		workerData.setIssueDel(deleteIssueDel);

		return process(smartCard, workerData);
	}

	/**
	 * OTA 작업을 수행한다. <br>
	 * <b>서버와 송수신을 수행합니다.</b>
	 * 
	 * @param smartCard
	 *            AbstractSmartcard를 구현한 객체
	 * @param otaData
	 *            OTA 작업 데이터
	 * @return 성공/실패 여부
	 */
	private boolean process(AbstractSmartcard smartCard, OTAWorkerData otaData) {
		LOG.debug(">> process()");
		
		boolean ret = true;
		int seqNum = 0;
		String initiateUrl = "";
		String url = null;
		
		if (smartCard == null) {
			throw new IllegalArgumentException("***** invaild smartcard");
		}

		RequestBuilder requestBuilder = new RequestBuilder(appContext);
		Gson gson = new Gson();

		try {
			/** 스마트 카드 접촉 */
			int nRet = smartCard.connect();
			if (nRet < 0) {
				throw new STIllegarSmartCardException("***** smartcard connected fail!!");
			}

			/** 초기 요청 */
			LOG.info("##############################################################################");
			LOG.info("## Initialize[%s]", seqNum);
			LOG.info("##############################################################################");
			IOTAProtocol.Request reqData = requestBuilder.buildInitiate(Integer.toString(seqNum), otaData);
			String jsonReqData = gson.toJson(reqData);
			LOG.info("++ jsonOfRequest : [%s]", jsonReqData);
			
			initiateUrl = generateInitiateUrl(otaData.getOpCode());
			
			String jsonResData = Network.getServerMessage(initiateUrl, null, jsonReqData);
			LOG.info("++ jsonOfResponse : [%s]", jsonResData);
			
			IOTAProtocol.Response resData = gson.fromJson(jsonResData, IOTAProtocol.Response.class);

			while (true) {
				/** 응답값을 worker에 전달 */
				sendOnDispatchWorker(resData);

				/** 응답값 검증 */
				validateResponse(resData);

				/** Body 데이터 꺼냄 */
				BodyOfOta bodyOfOta = resData.getBody();

				OtaHeader respHeaderOfOta = bodyOfOta.getOtaHeader();
				OtaBody respBodyOfOta = bodyOfOta.getOtaBody();
				url = respHeaderOfOta.getNextUrl();

				String msgType = respHeaderOfOta.getMsgType();
				if (url == null || url.length() < 1) {
					LOG.info("##############################################################################");
					LOG.info("## 완료 ==> next_url is empty [%s]", seqNum);
					LOG.info("##############################################################################");
					break;
				} else if ("4".equals(msgType)) {
					LOG.info("##############################################################################");
					LOG.info("## 완료 ==> MSG_TYPE_END [%s]", seqNum);
					LOG.info("##############################################################################");
					break;
				}

				seqNum = (int) Float.parseFloat(respHeaderOfOta.getSeqNum());

				/** 스마트 카드에 APDU 전송 수행 */
				List<String> reqApduList = respBodyOfOta.getApduList();
				List<Rpdu> rpduList = null;
				if (reqApduList != null && reqApduList.size() > 0) {
					rpduList = new ArrayList<Rpdu>();
					for (String item : reqApduList) {
						if (item != null) {
							byte[] resApdu = smartCard.transmit(BinaryUtil.parseHexString(item));
							Rpdu rpdu = new Rpdu();
							if (resApdu != null) {
								rpdu.setRespCode(successCode);
							} else {
								rpdu.setRespCode(failCode);
							}
							rpdu.setRpduString(BinaryUtil.toHexString(resApdu));

							rpduList.add(rpdu);
						}
					}
				}

				// 응답의 csn, hrn을 발급 데이터에 반영
				IssueData iData = respBodyOfOta.getIssueData();

				if (iData != null) {
					IssueData ois = otaData.getIssueData();
					ois.setCsn(iData.getCsn());
					ois.setHrn(iData.getHrn());
					otaData.setIssueData(ois);
				}

				LOG.info("##############################################################################");
				LOG.info("## 반복 수행[%s]", seqNum);
				LOG.info("##############################################################################");
				
				reqData = requestBuilder.buildResponse(Integer.toString(seqNum), successCode, "", rpduList, otaData);
				jsonReqData = gson.toJson(reqData);
				LOG.info("++ jsonOfRequest : [%s]", jsonReqData);

				jsonResData = Network.getServerMessage(url, null, jsonReqData);
				LOG.info("++ jsonOfResponse : [%s]", jsonResData);
				
				resData = gson.fromJson(jsonResData, IOTAProtocol.Response.class);
			}

			/** 응답값 검증 */
			validateResponse(resData);
		} catch (STOtaProcException e) {
			LOG.error(e);
			ret = false;
		} catch (Exception e) {
			LOG.error(e);
			ret = false;

			// 수행 실패를 서버에 알린다.
			IOTAProtocol.Request reqData = requestBuilder.buildEnd(Integer.toString(seqNum), failCode, "unknown", null, otaData);
			String jsonReqData = gson.toJson(reqData);

			if(url != null) {
				Network.getServerMessage(url, null, jsonReqData, "POST");
			}
		} finally {
			smartCard.disconnect();
		}

		return ret;
	}

	/**
	 * 서버에 최초 전송할 URL을 반환한다.
	 * 
	 * @param opcode
	 *            OTA 오퍼레이션 코드
	 * @return 조합된 URL
	 */
	private String generateInitiateUrl(OpCodeEnum opcode) {
		LOG.info(">> generateInitiateUrl()");
		LOG.info("++ opcode : [%s]", opcode);
		String url = "";
		
		if (OpCodeEnum.INSTALL.equals(opcode)) {
			url = String.format("%s/api/install?staging=%s", "https://sems.ota-service.example", stagingYn);
		} else if (OpCodeEnum.DELETE.equals(opcode)) {
			url = String.format("%s/api/delete?staging=%s", "https://sems.ota-service.example", stagingYn);
		} else if (OpCodeEnum.LOCK.equals(opcode)) {
			url = String.format("%s/api/lock?staging=%s", "https://sems.ota-service.example", stagingYn);
		} else if (OpCodeEnum.UNLOCK.equals(opcode)) {
			url = String.format("%s/api/unlock?staging=%s", "https://sems.ota-service.example", stagingYn);
		} else if (OpCodeEnum.ENABLE.equals(opcode)) {
			url = String.format("%s/api/enable?staging=%s", "https://sems.ota-service.example", stagingYn);
		} else if (OpCodeEnum.BLOCKING.equals(opcode)) {
			url = String.format("%s/api/blocking?staging=%s", "https://sems.ota-service.example", stagingYn);
		} else if (OpCodeEnum.SETPPSE.equals(opcode)) {
			url = String.format("%s/api/setPpse?staging=%s", "https://sems.ota-service.example", stagingYn);
		} else if (OpCodeEnum.LOCKTRANS.equals(opcode)) {
			url = String.format("%s/api/lockTrans?staging=%s", "https://sems.ota-service.example", stagingYn);
		} else if (OpCodeEnum.SETCONFIGDF.equals(opcode)) {
			url = String.format("%s/api/setConfigDF?staging=%s", "https://sems.ota-service.example", stagingYn);
		} else {
			// 기타 오퍼레이션(쿠폰, 멤버십, 티켓 등)
			url = String.format("%s/seman/issue", "http://coupon.ota-service.example:8080");
		}

		LOG.info("-- returned : [%s]", url);
		return url;
	}

	/**
	 * 서버로부터 전달받은 응답값을 검증한다.
	 * 
	 * @param resData
	 *            서버로부터 전달받은 응답값
	 * @throws STOtaProcException
	 *             검증 실패 시
	 */
	private void validateResponse(IOTAProtocol.Response resData) throws STOtaProcException {
		if (resData == null) {
			throw new STOtaProcException("***** response is empty");
		}

		HeaderOfOta header = resData.getHeader();
		BodyOfOta body = resData.getBody();
		if (header == null) {
			throw new STOtaProcException("***** response.header is empty");
		}
		if (!resultOkCode.equals(header.getResultCode())) {
			throw new STOtaProcException("***** response.header is not '000'");
		}
		if (body == null) {
			throw new STOtaProcException("***** response.body is empty");
		}

		OtaHeader otaHeader = body.getOtaHeader();
		OtaBody otaBody = body.getOtaBody();
		if (otaHeader == null) {
			throw new STOtaProcException("***** response.body.ota_header is empty");
		}
		if (otaBody == null) {
			throw new STOtaProcException("***** response.body.ota_body is empty");
		}
	}

	/**
	 * 서버로부터 전달받은 응답값을 연동된 worker로 반환한다.
	 * 
	 * @param resData
	 *            서버로부터 전달받은 응답값
	 */
	private void sendOnDispatchWorker(IOTAProtocol.Response resData) {
		LOG.info(">> sendOnDispatchWorker()");
		LOG.info("++ response : [%s]", resData);
		
		if (listener == null) {
			LOG.info("-- returned : listener is null");
			return;
		}

		if (resData == null) {
			LOG.info("-- returned : response is null");
			return;
		}

		HeaderOfOta header = resData.getHeader();
		BodyOfOta body = resData.getBody();

		try {
			if (header == null) {
				LOG.error("***** header is null : dispatch data skip...!!");
			} else {
				if (body == null) {
					throw new Exception("***** body is null");
				}

				OtaBody otaBody = body.getOtaBody();
				if (otaBody == null) {
					throw new Exception("***** ota_body is null");
				}

				DispData dispData = otaBody.getDispData();
				if (dispData == null) {
					throw new Exception("***** disp_data is null");
				}

				// 오류 메시지가 있으면 오류 메시지를, 없으면 일반 메시지를 전달한다.
				String dispMsg = (dispData.getDispErr() != null && dispData
						.getDispErr().trim().length() > 0) ? dispData
						.getDispErr() : dispData.getDispMsg();

				listener.onDispatchFromWorker(apiType, otaBody.getDispData()
						.getDispStat(), dispMsg);
			}
		} catch (Exception e) {
			listener.onDispatchFromWorker(apiType, header.getResultCode(),
					header.getResultMsg());
		}
	}

}
