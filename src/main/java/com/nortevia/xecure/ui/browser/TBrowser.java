/*
 * The main browser screen: a WebView exposed to page JavaScript through the XecureSmart object, a
 * navigation bar bound to that WebView, and startup of the certificate-sharing and keypad native
 * libraries. Results from launched certificate import and export screens come back through
 * onActivityResult, where an integer stored under mOperationResultKey is mapped to a message shown
 * in an alert. The back key always opens an exit confirmation, and confirming clears cookies,
 * shuts down the core and kills the process. Page load progress drives the title-bar progress and
 * spinner through the inner chrome client.
 */
package com.nortevia.xecure.ui.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nortevia.sample.R;
import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurecertshare.client.XCSInitialize;
import com.nortevia.xecurekeypad.XKCoreWrapperToJni;

@SuppressWarnings("deprecation")
public class TBrowser extends Activity
{
	/**
	 * Intent extra key under which launched screens return one of the result codes below.
	 */
	public static final String mOperationResultKey = "xecure_smart_result_key";

	public static final int mResultForImportCertOK = 2;
	public static final int mResultForImportCertFail = 3;
	public static final int mResultForImportCertCancel = 4;
	public static final int mResultForImportCertCopyFail = 5;

	public static final int mResultForImportCertNotExistSDCard = 6;
	public static final int mResultForImportCertCopyingFail = 7;
	public static final int mResultForImportCertCreateCNumFail = 8;
	public static final int mResultForImportCertConnectionDone = 9;
	public static final int mResultForImportCertWrongVID = 10;
	public static final int mResultForImportCertNetworkError = 11;

	public static final int mResultForExportCertOK = 12;
	public static final int mResultForExportCertFail = 13;

	public static final int mResultForImportCertByXCSOK = 32;
	public static final int mResultForImportCertByXCSFail = 33;
    public static final int mResultForImportCertByXCSCreateCNumFail = 34;
    
	public static final int mResultForExportCertByXCSOK = 22;
    public static final int mResultForExportCertByXCSFail = 23;
	public static final int mResultForExportCertByXCSCancel = 24;
	public static final int mResultForExportCertByXCSCreateCNumFail = 25;

	private XecureSmart mXecureSmart;
	private XNavigator mXNavigator;
	private static WebView mWebView;
	private boolean mProgressBarTurnedOn = false;
	
	ProgressDialog mProgrssBarDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.browser_layout);

		mWebView = (WebView) findViewById(R.id.browser);
		mXNavigator = (XNavigator) findViewById(R.id.xNavigator);
		// The navigator gets the WebView before initializeWebView runs, because that method clicks
		// the navigator's home button.
		mXNavigator.setWebView(mWebView);

		mXecureSmart = XecureSmart.getInstance();
		initializeWebView();

		XUtil.initializeXecureCoreConfig(getApplicationContext());
		XCSInitialize xcsInit = null;
		// A failure to load either native library is only logged, so the browser still opens
		// without that library.
		try{
			xcsInit = new XCSInitialize();
			xcsInit.setPackageName(getPackageName());
			xcsInit.initializeLibrary();
		}catch(UnsatisfiedLinkError e){
			XSLog.e("[XecureSmart][libXCSAndroid.so load failed.]");
		}
		
		try {
			XKCoreWrapperToJni.initializeLibrary(this);
		}catch(UnsatisfiedLinkError e){
			XSLog.e("[XecureSmart][libXKCore_jni.so load failed.]");
		}	
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initializeWebView() {
		WebSettings webSettings = mWebView.getSettings();
		// Pages that declare no charset are decoded as MS949.
		webSettings.setDefaultTextEncodingName("MS949");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		mWebView.clearCache(true);
		mWebView.setWebChromeClient(new BrowserChromeClient());
		// Page scripts reach mXecureSmart through the global name "XecureWeb".
		mWebView.addJavascriptInterface(mXecureSmart, "XecureWeb");

		// Simulates a tap on the navigator's home button.
		mXNavigator.getHomeImgBtn().performClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean aResult = false;
		// The back key is always consumed and routed to the exit confirmation; every other key
		// returns false as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			aResult = true;
			onBackPressed();
		}
		return aResult;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays -1 when no data intent comes back, which matches no code and so shows nothing
		// unless the result was cancelled.
		int aResultFromThat = -1;
		if (data != null) {
			aResultFromThat = data.getIntExtra(mOperationResultKey, -1);
		}
		String aMessage = "";
		// A cancelled result takes priority over any code in the extras. Several codes share one
		// message, for example 2 and 32 both report a successful copy.
		if (resultCode == RESULT_CANCELED) {
			aMessage = getString(R.string.requested_task_canceled);
		} else if (aResultFromThat == mResultForImportCertOK) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_ok);
		} else if (aResultFromThat == mResultForImportCertFail) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_fail);
		} else if (aResultFromThat == mResultForImportCertCancel) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_cancel);
		} else if (aResultFromThat == mResultForImportCertCopyFail) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_fail);
		} else if (aResultFromThat == mResultForImportCertNotExistSDCard) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_not_exist_sdcard);
		} else if (aResultFromThat == mResultForImportCertCopyingFail) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_copying_fail);
		} else if (aResultFromThat == mResultForImportCertCreateCNumFail) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_create_cnum_fail);
		} else if (aResultFromThat == mResultForImportCertConnectionDone) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_connection_done);
		} else if (aResultFromThat == mResultForImportCertWrongVID) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid);
		} else if (aResultFromThat == mResultForImportCertNetworkError) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_network_error);
		} else if (aResultFromThat == mResultForImportCertByXCSOK) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_ok);
		} else if (aResultFromThat == mResultForImportCertByXCSFail) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_fail);
		} else if (aResultFromThat == mResultForImportCertByXCSCreateCNumFail) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_create_cnum_fail);
		} else if (aResultFromThat == mResultForExportCertOK) {
			aMessage = getString(R.string.export_certificate_ok);
		} else if (aResultFromThat == mResultForExportCertFail) {
			aMessage = getString(R.string.export_certificate_fail);
		} else if (aResultFromThat == mResultForExportCertByXCSOK) {
			aMessage = getString(R.string.export_certificate_ok);
		} else if (aResultFromThat == mResultForExportCertByXCSFail) {
			aMessage = getString(R.string.export_certificate_fail);
		} else if (aResultFromThat == mResultForExportCertByXCSCreateCNumFail) {
			aMessage = getString(R.string.xecure_smart_cert_mgr_copy_create_cnum_fail);
		}

		// Unknown codes leave the message empty, so no alert appears.
		if (aMessage.length() > 0) {
			new AlertDialog.Builder(TBrowser.this).setTitle("알림").setPositiveButton("확인", null)
				.setMessage(aMessage).show();
		}
	}

	/**
	 * Back 키를 눌렀을 경우 종료 dialog를 보여준 후 종료시킨다.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(TBrowser.this).setTitle(getString(R.string.xbrowser_exit_confirm))
			.setPositiveButton(
				getString(R.string.xbrowser_exit_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cookies are cleared and the core destroyed before the process is killed,
						// since nothing runs after killProcess.
						CookieManager.getInstance().removeAllCookie();
						XUtil.destroyXecureCore();
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton(getString(R.string.xbrowser_exit_no), null).show();
	}

	/**
	 * WebView Progress Bar 작업을 위한 class
	 */
	private class BrowserChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			// WebView reports 0 to 100 while the window progress bar runs from 0 to 10000, so 45
			// becomes 4500.
			setProgress(newProgress * 100);
			
			// The flag turns the spinner on only at the first value strictly between 0 and 100,
			// instead of on every update; reaching 100 resets it for the next load.
			if (0 != newProgress && 100 != newProgress && !mProgressBarTurnedOn) {
				setProgressBarIndeterminateVisibility(true);
				mProgressBarTurnedOn = true;
			} else if (100 == newProgress) {
				mProgressBarTurnedOn = false;
				setProgressBarIndeterminateVisibility(false);
			}
		}
	}
}
