/*
 * Asks the user for a VID and returns it to the caller through the blocker result held in
 * mBlockerParam. The OK button sends the typed text as bytes with RESULT_OK, while back sends an
 * empty string with RESULT_CANCELED; both paths end in finish, which calls finishBlockerActivity
 * before closing.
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
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

public class XecureSmartInputVID extends Activity {

	
	public static final int mXecureSmartInputVidID = 80000;
	public static final String mXecureSmartInputVidKey = "xecure_smart_input_vid_key";
	
	private BlockerActivityResult mBlockerParam;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent aIntent = getIntent();

		mBlockerParam = BlockerActivityUtil.getParam(this, aIntent);
		
		setContentView(R.layout.crypto_xecure_smart_input_vid);
		
		
		Button aOKButton = (Button)findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
	}
	private void onOKButtonClick(View v) {
		XTopView aTopView = (XTopView)findViewById(R.id.top_view);
		TextView aVidTextView = (TextView)findViewById(R.id.vid_edittext);
		String aVid = aVidTextView.getText().toString();
		// An empty entry only shows an error in the top view and keeps the screen open.
		if(aVid.length() == 0){
			aTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
		}else{
			Intent aIntent = new Intent(this,XecureSmartInputVID.class);
			// Stored as a byte array encoded with the platform default charset, whereas the cancel
			// path stores a String under the same key.
			aIntent.putExtra("vid_key", aVid.getBytes());
			mBlockerParam.setBlockerResult(RESULT_OK, aIntent);
			finish();
		}
	}



	@Override
	public void onBackPressed() {
		Intent aIntent = new Intent(this, XecureSmartInputVID.class);
		aIntent.putExtra("vid_key", "");
		mBlockerParam.setBlockerResult(RESULT_CANCELED, aIntent);
		// The default back handling calls finish, so finishBlockerActivity still runs after the
		// canceled result is set.
		super.onBackPressed();
	}

	
	public void finish() {
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}
}
