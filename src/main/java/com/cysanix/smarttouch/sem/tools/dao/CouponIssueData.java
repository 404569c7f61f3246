package com.cysanix.smarttouch.sem.tools.dao;

import com.cysanix.smarttouch.sem.tools.dao.protocol.ota.IssueData;

/**
 * Coupon to issue through WorkerToRequestIssueCoupon; OTAManager copies every field into the OTA issue_data.
 */
public class CouponIssueData extends IssueData {

	private static final long serialVersionUID = 1L;
}
