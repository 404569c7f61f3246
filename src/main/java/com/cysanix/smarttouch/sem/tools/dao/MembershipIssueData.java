package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IssueData;

/**
 * Membership to issue through Royalty.requestIssueRoyalty; OTAManager copies every field into the OTA issue_data.
 */
public class MembershipIssueData extends IssueData {

	private static final long serialVersionUID = 1L;
}
