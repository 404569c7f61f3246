/*
 * Plain carrier for one OTA job's settings, with no checks of its own. Each field is null until
 * its setter runs, and nothing here requires any field to be set before use. paramData and
 * issueData are kept by reference, so later changes made by the caller to those objects show up
 * here.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.ota;

import com.cysanix.smarttouch.sem.tools.common.OpCodeEnum;
import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;

/**
 * One OTA job as OTAManager sets it up: the operation, its subject and its data. RequestBuilder
 * copies it into every message of the session.
 */
public class OTAWorkerData extends AbstractDao {

	/**
	 * A fixed serialVersionUID keeps serialized objects readable as long as the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * May remain null, and no setter here rejects null or checks that fields agree.
	 */
	private OpCodeEnum opCode = null;
	private String nopId = null;
	private String compId = null;
	private String instanceAid = null;
	private String appletVersion = null;
	private String tid = null;
	private String iccid = null;
	/**
	 * The reference is stored as given, with no copy, so the caller and this job share one object.
	 */
	private ParamData paramData = null;
	/**
	 * Shared by reference like paramData, so edits to the passed object after setIssueData still
	 * show up here.
	 */
	private IssueData issueData = null;
	/**
	 * Stored apart from issueData; nothing here ties the two together.
	 */
	private String issueType = null;
	private String issueDel = null;

	public void setOpCode(OpCodeEnum opCode) { this.opCode = opCode; }
	public OpCodeEnum getOpCode() { return this.opCode; }

	public void setNopId(String nopId) { this.nopId = nopId; }
	public String getNopId() { return this.nopId; }

	public void setCompId(String compId) { this.compId = compId; }
	public String getCompId() { return this.compId; }

	public void setInstanceAid(String instanceAid) { this.instanceAid = instanceAid; }
	public String getInstanceAid() { return this.instanceAid; }

	public void setAppletVersion(String appletVersion) { this.appletVersion = appletVersion; }
	public String getAppletVersion() { return this.appletVersion; }

	public void setTid(String tid) { this.tid = tid; }
	public String getTid() { return this.tid; }

	public void setIccid(String iccid) { this.iccid = iccid; }
	public String getIccid() { return this.iccid; }

	public void setParamData(ParamData paramData) { this.paramData = paramData; }
	public ParamData getParamData() { return this.paramData; }

	public void setIssueData(IssueData issueData) { this.issueData = issueData; }
	public IssueData getIssueData() { return this.issueData; }

	public void setIssueType(String issueType) { this.issueType = issueType; }
	public String getIssueType() { return this.issueType; }

	public void setIssueDel(String issueDel) { this.issueDel = issueDel; }
	public String getIssueDel() { return this.issueDel; }
}
