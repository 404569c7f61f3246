/*
 * Collects a VID typed by the user and rejects it when shorter than 13 characters; otherwise it
 * starts XecureSmartCertMgrCopy with the VID and closes itself.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.browser.TBrowser;

public class XecureSmartCertMgrInputVID extends Activity {
	public static final int mXecureSmartCertMgrInputVidID = 72600;
	public static final String mXecureSmartCertMgrInputVIDKey = "xecure_smart_cert_mgr_input_vid_key";

	private String mVid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crypto_xecure_smart_cert_mgr_input_vid);

		Button aOKButton = (Button) findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				onOKButtonClick(pView);
			}
		});
	}

	private void onOKButtonClick(View pView) {
		XTopView aTopView = (XTopView) findViewById(R.id.top_view);
		TextView aVidTextView = (TextView) findViewById(R.id.vid_edittext);

		mVid = aVidTextView.getText().toString();

		// Empty and short input get the same message: a 12-character VID is rejected and a
		// 13-character one passes. Nothing checks the characters themselves.
		if(mVid.length() == 0) {
			aTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
		} else if (mVid.length() < 13) {
			aTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
		} else {
			final Intent aIntent = new Intent(this, XecureSmartCertMgrCopy.class);
			aIntent.putExtra("vid_key", mVid);
			// With FLAG_ACTIVITY_FORWARD_RESULT, the result XecureSmartCertMgrCopy sets goes to
			// whoever started this screen, so this screen can finish straight away.
			aIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(aIntent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Back reports RESULT_CANCELED with an intent aimed at TBrowser, after super.onBackPressed
		// has run.
		Intent aIntent = new Intent(this, TBrowser.class);
		setResult(RESULT_CANCELED, aIntent);
	}
}
