/*
 * Collects a resident registration number from a secure keypad and passes it on to
 * XecureSmartCertMgrCopy. Keypad results are copied into mVid by setTransKeyResult, and doNext or
 * the OK button validates its length. A valid number starts the copy screen with
 * FLAG_ACTIVITY_FORWARD_RESULT and then finishes this activity. Back press clears the number and
 * sets RESULT_CANCELED with an intent naming TBrowser.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrCopy;
import com.nortevia.xecure.util.XUtil;

public class XecureSmartCertMgrInputVIDWithTransKey extends Activity implements TransKeyResultInterface {
    public static final String mXecureSmartCertMgrInputVIDKey = "xecure_smart_cert_mgr_input_vid_key";
    public static final int mXecureSmartCertMgrInputVidID = 72600;

	/**
	 * Keypad bytes for the number; null or empty means nothing was entered.
	 */
	private byte[] mVid = null;
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
    private final int[] mTransKeyTextIds = {
		R.id.vid_edittext};
    private final int[] mTransKeyTextStrings = {
    	R.string.resident_registration_number};
    /**
     * Keypad limits the number to 13 characters and uses keypad type 4.
     */
    private final int[] mTransKeyMaxLength = {
    	13};
    private final int[] mTransKeyTextKeypadTypes = {
    	4};

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crypto_xecure_smart_cert_mgr_input_vid);

        Button aOKButton = (Button) findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
		mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, mTransKeyTextKeypadTypes);
    }
	
	private void onOKButtonClick(View v) {
		XTopView aTopView = (XTopView) findViewById(R.id.top_view);
		// Checks for missing input ("enter your resident registration number"), then for a short
		// number ("the digit count does not match"). For example, 12 bytes shows the length
		// message, while 13 or more proceed.
		if (mVid == null || mVid.length == 0) {
			aTopView.setDescription("주민등록 번호를 입력하세요");
		} else if (mVid.length < 13) {
			aTopView.setDescription("주민등록 번호 자리수가 맞지 않습니다.");
		} else {
			Intent aIntent = new Intent(this, XecureSmartCertMgrCopy.class);
			// new String(byte[]) decodes with the platform default charset.
			aIntent.putExtra("vid_key", new String(mVid));
	        // The copy screen's result goes straight to this activity's caller, which is why this
	        // activity can finish right away.
	        aIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(aIntent);
			// Resets the bytes only after the string has been built for the intent.
			XUtil.resetByteArray(new byte[][]{mVid});
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    XUtil.resetByteArray(new byte[][]{mVid});
	    Intent aIntent = new Intent(this, TBrowser.class);
	    setResult(RESULT_CANCELED, aIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
	}
	
	@Override
	public void setTransKeyResult(int viewID, byte[] cipherData) {
		switch(viewID) {
		case 0:	// break omitted
			if (cipherData != null) mVid = cipherData.clone();
		default:
			break;
		}
	}

	@Override
	public void setTransKeyResult(int viewID, String decryptData) {
		switch(viewID) {
		case 0:	// break omitted
			// Ignores decryptData and copies the bytes held by TransKeyUtil.
			if (mTransKeyUtil.getDecryptCipherData() != null) mVid = mTransKeyUtil.getDecryptCipherData().clone();
		default:
			break;
		}
	}

	@Override
	public void doNext() {
		// Validates and forwards only when the keypad produced a value, then resets the bytes
		// either way.
		if (mTransKeyUtil.isResultsNotEmpty(new byte[][]{mVid})) {
			onOKButtonClick(null);
		}
		XUtil.resetByteArray(new byte[][]{mVid});
	}
}
