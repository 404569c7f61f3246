/*
 * Hosts the certificate manager as three tabs, and each tab runs its own activity. The class also
 * holds the numeric constants that the other screens pass to CertMgr calls and to Intent extras.
 * Tabs are added in the order of mTABS, whose strings serve as the tab tags.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.nortevia.sample.R;

public class XecureSmartCertMgr extends TabActivity {

	public static final int mXecureSmartCertMgrID = 72000;

	/**
	 * Content levels for CertMgr calls; the detail screen verifies with the full level, 0.
	 */
	public static final int mCERT_CONTENT_LEVEL_SIMPLE_LIST = 5;
	public static final int mCERT_CONTENT_LEVEL_FULL = 0;

	public static final int mCERT_SEARCH_TYPE_ISSUERRDN_CN = 20;
	/**
	 * Search types; the export screen finds the certificate for verifyPassword by its full subject
	 * RDN, using 14.
	 */
	public static final int mCERT_SEARCH_TYPE_SUBJECTRDN_FULL = 14;
	public static final int mCERT_SEARCH_TYPE_ANY = 0;
	public static final int mCERT_SEARCH_TYPE_PRIVATE_ANY = 50;
	public static final int mCERT_SEARCH_TYPE_ANY_EXCLUDE_EXPIRE = 25;
	public static final int mCERT_SEARCH_TYPE_OFFICAIL_ANY = 30;

	public static final int mCERT_TYPE_CA = 1;
	public static final int mCERT_TYPE_ROOT = 0;
	public static final int mCERT_TYPE_USER = 2;
	/**
	 * Certificate types; the detail screen passes 3 to verifyCert.
	 */
	public static final int mCERT_TYPE_ALL = 3;

	public static final int mCERT_LOCATION_ICCARD = 903;
	public static final int mCERT_LOCATION_ICCARD_COPY = 904;
	/**
	 * Storage locations; 101 is the detail screen's default when the caller gives no location
	 * extra.
	 */
	public static final int mCERT_LOCATION_SDCARD = 101;
	public static final int mCERT_LOCATION_HDD = 1;
	public static final int mCERT_LOCATION_APPDATA = 1401;
	public static final int mCERT_LOCATION_PKCS11 = 401;

	public static final int mCERT_DREAMSECURE_USIM = 901;
	public static final int mCERT_DALLERIA_USIM = 902;


	private static final String[] mTABS = new String[] {
		"XecureSmartCertMgrUser"
		, "XecureSmartCertMgrPublic"
		, "XecureSmartCertMgrRoot"
	};

	/**
	 * Result codes run from 0 to 11 with no repeats, so a receiver can tell every outcome apart by
	 * value.
	 */
	public static final int mResultForVerifyOwner = 0;
	public static final int mResultForChangePassword = 1;
	public static final int mResultForInputVID = 2;
	public static final int mResultForMoveCertificateAppData = 3;
	public static final int mResultPwPinLock = 4;
	public static final int mResultPwPinInitState = 5;
	public static final int mResultCopyCertToUsim = 6;
	public static final int mResultCopyCertToUsimFail = 7;
	public static final int mResultDeleteUsimCertSuccess= 8;
	public static final int mResultDeleteUsimCertFail= 9;
	public static final int mResultVerifyCertOwnerSuccess = 10;
	public static final int mResultVerifyCertOwnerFail= 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_xecure_smart_cert_mgr);

		// Selects tab 0, which is the first tab added below, the personal certificate tab.
		setDefaultTab(0);
		Resources aRes = getResources();
		TabHost aTabHost = getTabHost();
		TabHost.TabSpec aSpec;  // Reusable TabSpec for each tab
		Intent aIntent;  // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		aIntent = new Intent().setClass(this, XecureSmartCertMgrUser.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		aSpec = aTabHost.newTabSpec(mTABS[0]).setIndicator("개인인증서", aRes.getDrawable(R.drawable.tabbar_user_on)).setContent(aIntent);
		// Each tab gets its own Intent naming a different activity class, so switching tabs shows
		// that activity's content.
		aTabHost.addTab(aSpec);

		// Do the same for the other tabs
		aIntent = new Intent().setClass(this, XecureSmartCertMgrPublic.class);
		// Second tab, labelled for accredited certification authorities.
		aSpec = aTabHost.newTabSpec(mTABS[1]).setIndicator("공인인증기관", aRes.getDrawable(R.drawable.tabbar_public_on)).setContent(aIntent);
		aTabHost.addTab(aSpec);

		aIntent = new Intent().setClass(this, XecureSmartCertMgrRoot.class);
		// Third tab, labelled for top-level (root) certification authorities.
		aSpec = aTabHost.newTabSpec(mTABS[2]).setIndicator("최상위인증기관", aRes.getDrawable(R.drawable.tabbar_root_on)).setContent(aIntent);
		aTabHost.addTab(aSpec);

	}

}
