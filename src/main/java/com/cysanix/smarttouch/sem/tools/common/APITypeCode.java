/*
 * Enumerates API calls, each as a component ID plus a method name and a flag saying whether the
 * call is asynchronous. Entries given two arguments default to asynchronous, and those passing
 * false are synchronous. The group comments mark which component each block belongs to. Callers
 * read the three values through the getters; nothing here dispatches a call.
 */
package com.cysanix.smarttouch.sem.tools.common;

public enum APITypeCode {
	/**
	 * NONE uses "NONE" for both fields and, like every two-argument entry, is marked asynchronous.
	 */
	NONE("NONE", "NONE"),
	
	/** NRMS COMPONENT */
	NRMS_GET_PACKAGE_ALL_RIGHT("NRMS", "GetPackageAllRight"),
	
	/** APPLET INFO COMPONENT */
	APPLET_INFO_GET_APPLET_INFO("APPLET_INFO", "getAppletInfo"),
	APPLET_INFO_GET_APPLET_LIFE_CYCLE("APPLET_INFO", "getAppletLifeCycle"),
	APPLET_INFO_GET_APPLET_VERSION("APPLET_INFO", "getAppletVersion"),
	
	/** APPLET PERSO COMPONENT */
	APPLET_PERSO_GET_INSTALLABLE_YN("APPLET_PERSO", "getInstallableYn"),
	APPLET_PERSO_GET_FIRST_PERSO_STATUS("APPLET_PERSO", "getFirstPersoStatus"),
	APPLET_PERSO_REQUEST_ISSUE_APPLET("APPLET_PERSO", "requestIssueApplet"),
	APPLET_PERSO_REQUEST_DELETE_APPLET("APPLET_PERSO", "requestDeleteApplet"),
	APPLET_PERSO_POST_SECOND_PERSO_RESULT("APPLET_PERSO", "postSecondPersoResult"),
	
	/** MGR_APPLET COMPONENT */
	MGR_APPLET_REQUEST_LOCK_APPLET("MGR_APPLET", "requestLockApplet"),
	MGR_APPLET_REQUEST_UNLOCK_APPLET("MGR_APPLET", "requestUnLockApplet"),
	MGR_APPLET_REQUEST_ENABLE_APPLET("MGR_APPLET", "requestEnableApplet"),
	MGR_APPLET_REQUEST_BLOCKING_APPLET("MGR_APPLET", "requestBlockingApplet"),
	
	/** MGR_USIM COMPONENT */
	MGR_USIM_GET_USIM_INFO("MGR_USIM", "getUsimInfo"),
	MGR_USIM_GET_APPLET_LIST_BY_ALL("MGR_USIM", "getAppletListByAll"),
	
	/** STD_CPN COMPONENT */
	STD_CPN_REQUEST_DELETE_COUPON("STD_CPN", "requestDeleteCoupon"),
	STD_CPN_REQUEST_ISSUE_COUPON("STD_CPN", "requestIssueCoupon"),
	/**
	 * The explicit false makes isAsync return false for this entry; entries without the third
	 * argument return true.
	 */
	STD_CPN_GET_COUPONS_INFO_BY_PARTNER("STD_CPN", "getCouponsInfoByPartner", false),
	STD_CPN_GET_COUPONS_INFO_BY_PARTNER_AFFILIATE("STD_CPN", "getCouponsInfoByPartnerAffiliate", false),
	
	/** STD_CRD COMPONENT */
	STD_CRD_GET_CREDIT_CARDS("STD_CRD", "getCreditCards", false),
	STD_CRD_GET_MAIN_CARD("STD_CRD", "getMainCard", false),
	STD_CRD_SET_MAIN_CARD("STD_CRD", "setMainCard", false),
	/**
	 * Unlike the three STD_CRD entries above it, this one takes the default and is asynchronous.
	 * STD_CRD also appears again further down for requestIssueMCard.
	 */
	STD_CRD_REQUEST_SET_PPSE("STD_CRD", "requestSetPPSE"),
	
	/** STD_MBT COMPONENT */
	STD_MBT_GET_MEMBERSHIP_BY_ALL("STD_MBT", "getMembershipByAll", false),
	STD_MBT_GET_COUPON_BY_ALL("STD_MBT", "getCouponByAll", false),
	STD_MBT_GET_TICKET_BY_ALL("STD_MBT", "getTicketByAll", false),
	
	/** STD_RYT COMPONENT */
	STD_RYT_REQUEST_ISSUE_ROYALTY("STD_RYT", "requestIssueRoyalty"),
	STD_RYT_REQUEST_DELETE_ROYALTY("STD_RYT", "requestDeleteRoyalty"),
	/**
	 * The method string ends in Num while the constant ends in NUN; getMethodName returns the
	 * string exactly, so any lookup must use that text.
	 */
	STD_RYT_GET_ROYALTY_BY_NUN("STD_RYT", "getRoyaltyByNum", false),
	
	/** STD_TKT COMPONENT */
	STD_TKT_REQUEST_ISSUE_TICKET("STD_TKT", "requestIssueTicket"),
	STD_TKT_REQUEST_DELETE_TICKET("STD_TKT", "requestDeleteTicket"),
	STD_TKT_GET_TICKET("STD_TKT", "getTicket", false),
	
	/** STD_CRD COMPONENT */
	STD_CRD_REQUEST_ISSUE_MOBILE_CARD("STD_CRD", "requestIssueMCard"),
	
	/** STD_TRP COMPONENT */
	STD_TRP_GET_BALANCE("STD_TRP", "getBalance", false),
	/**
	 * The method strings in this group, such as getTranitpassYn and reqeustTransportationEnable,
	 * do not follow the constant names letter for letter, and getMethodName returns them exactly
	 * as written.
	 */
	STD_TRP_GET_TRANSITPASS_YN("STD_TRP", "getTranitpassYn", false),
	STD_TRP_REQUEST_TRANSPORTATION_ENABLE("STD_TRP", "reqeustTransportationEnable"),
	STD_TRP_REQUEST_LOCK_TMONEY("STD_TRP", "requestLockTmoney"),
	STD_TRP_REQUEST_LOCK_CASHBEE("STD_TRP", "requestLockCashbee"),
	STD_TRP_REQUEST_IS_TRANS_ISSUED("STD_TRP", "requestIsTransIssued"),
	STD_TRP_REQUEST_ISSUE_TRANSPORTATION("STD_TRP", "requestIssueTransportation"),
	STD_TRP_REQUEST_LOCK_TRANSPORTATION("STD_TRP", "requestLockTransportation"),
	STD_TRP_REQUEST_ENABLE_TRANSPORTATION("STD_TRP", "requestEnableTransportation"),
	STD_TRP_REQUEST_DELETE_POST_PAY("STD_TRP", "requestDeletePostPay"),
	STD_TRP_REQUEST_SET_CONFIGDF("STD_TRP", "requestSetConfigDF"),
	STD_TRP_REQUEST_TRANSPORTATION_LIST("STD_TRP", "requestTransportationList"),
	
	/** NFC_AUTH COMPONENT */
	NFC_AUTH_AUTH_NFC_YN("NFC_AUTH", "authNfcYn"),
	
	/** TELCO_AUTH COMPONENT */
	TELCO_AUTH_AUTH_TELCO_USER("TELCO_AUTH", "authTelcoUser"),
	/**
	 * The lone semicolon closes the constant list after the trailing comma and before the fields.
	 */
	;
	
	private String compId;
	private String methodName;
	/**
	 * Set once by a constructor and never changed afterwards; the two-argument constructor sets it
	 * to true.
	 */
	private boolean async;
	
	/// <summary>Type: constructor Desc: constructor</summary>
	APITypeCode(String compId, String methodName){
		this.compId = compId;
		this.methodName = methodName;
		this.async = true;
	}
	
	/// <summary>Type: constructor Desc: constructor</summary>
	APITypeCode(String compId, String methodName, boolean bAsync){
		this.compId = compId;
		this.methodName = methodName;
		this.async = bAsync;
	}
	
	/// <summary>Type: getter Desc: get componentID</summary>
	public String getCompId() {
		return compId;
	}
	
	/// <summary>Type: getter Desc: get method name</summary>
	public String getMethodName() {
		return methodName;
	}
	
	/// <summary>Type: getter Desc: async status</summary>
	public boolean isAsync() {
		return async;
	}
	
}
