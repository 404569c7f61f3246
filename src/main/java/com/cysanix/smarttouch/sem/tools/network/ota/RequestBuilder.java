/*
 * Turns one step of an OTA job into a request object. The three public builders differ only in the
 * msg_type they pass and in whether a result and card answers are given. All of them go through
 * build, which fills a device header, an OtaHeader copied from OTAWorkerData and an OtaBody. The
 * context given at construction supplies the MDN and package name on each call.
 */
package com.cysanix.smarttouch.sem.tools.network.ota;

import android.content.Context;

import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.BodyOfOta;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.HeaderOfOta;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IOTAProtocol;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OTAWorkerData;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaBody;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.OtaHeader;
import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.Rpdu;

import java.util.List;

import kr.co.cymetor.utils.LOG;
import kr.co.cymetor.utils.Telephone;

/**
 * Builds the messages OTAManager posts to the OTA server. Every message carries the device header
 * (client type, MDN, package) and the job of OTAWorkerData in its ota_header; a response or an end
 * also carries the card's answers and the result.
 */
public class RequestBuilder {

	private Context context = null;

	/**
	 * build reads the MDN and package name through this context on every call, so a null context
	 * fails on the first build.
	 */
	public RequestBuilder(Context context) {
		this.context = context;
	}

	/**
	 * 최초 요청 (msg_type 1)
	 */
	public IOTAProtocol.Request buildInitiate(String seq, OTAWorkerData data) {
		LOG.info(">> buildInitiate()");

		// An initiate has no result and no card answers yet, so result_code, result_msg and
		// rpdu_list stay null in its body.
		return build(IOTAProtocol.MSG_TYPE_INITIATE, seq, null, null, null, data);
	}

	/**
	 * 카드 응답 전달 (msg_type 3)
	 */
	public IOTAProtocol.Request buildResponse(String seq, String code, String msg, List<Rpdu> rpduList, OTAWorkerData data) {
		LOG.info(">> buildResponse()");

		return build(IOTAProtocol.MSG_TYPE_RESPONSE, seq, code, msg, rpduList, data);
	}

	/**
	 * 종료 통보 (msg_type 4)
	 */
	public IOTAProtocol.Request buildEnd(String seq, String code, String msg, List<Rpdu> rpduList, OTAWorkerData data) {
		LOG.info(">> buildEnd()");

		// Carries the same content as a response; only the msg_type tells the server the job is
		// ending.
		return build(IOTAProtocol.MSG_TYPE_END, seq, code, msg, rpduList, data);
	}

	private IOTAProtocol.Request build(String msgType, String seq, String code, String msg, List<Rpdu> rpduList, OTAWorkerData data) {

		HeaderOfOta header = new HeaderOfOta();
		header.setClientType(Telephone.isEmulator() ? "EMUL" : "PHONE");
		header.setClientId(Telephone.getMdn(context));
		header.setPackageName(context.getPackageName());

		OtaHeader otaHeader = new OtaHeader();
		otaHeader.setMsgType(msgType);
		otaHeader.setSeqNum(seq);
		// data.getOpCode() must not be null or this line throws; the other fields are copied as
		// they are, nulls included.
		otaHeader.setOpCode(data.getOpCode().getCode());
		otaHeader.setTid(data.getTid());
		otaHeader.setIccid(data.getIccid());
		otaHeader.setNopId(data.getNopId());
		otaHeader.setCompId(data.getCompId());
		otaHeader.setInstanceAid(data.getInstanceAid());
		otaHeader.setAppletVersion(data.getAppletVersion());
		otaHeader.setIssueType(data.getIssueType());
		otaHeader.setIssueDel(data.getIssueDel());

		OtaBody otaBody = new OtaBody();
		otaBody.setResultCode(code);
		otaBody.setResultMsg(msg);
		otaBody.setRpduList(rpduList);
		// param_data and issue_data go on every message type, the initiate included.
		otaBody.setParamData(data.getParamData());
		otaBody.setIssueData(data.getIssueData());

		return new IOTAProtocol.Request(header, new BodyOfOta(otaHeader, otaBody));
	}
}
