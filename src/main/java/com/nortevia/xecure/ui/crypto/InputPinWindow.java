/*
 * Prompts for the PIN of a selected IC-card certificate and returns it to the caller. onCreate
 * reads the certificate row and the card index from the intent and fills the header. The OK button
 * rejects an empty entry and otherwise returns the PIN as bytes, together with the unchanged card
 * index, under RESULT_OK.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

public class InputPinWindow extends Activity {
	public final static int mSignICCardCertPasswordWindowID = 70600;

	public final static String mPasswordKey = "sign_cert_password_password_key";

	public final static String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";

	public final static String mSelectICCertificateIndex = "sign_cert_index";

	private XDetailData mSelectedData;

	private String mPassword = null;

	private int mSelectICCardIndex;

	public final static int RESULT_PASSWD_FAIL = 2;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crypto_sign_cert_password_window);

        // Offset 3 is passed to XDetailData here. Index 0 picks the status icon, 2 gives the main
        // line, and 3 and 4 give the sub lines. The card index defaults to -1 when the extra is
        // absent.
        mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 3);
		mSelectICCardIndex = getIntent().getIntExtra(mSelectICCertificateIndex, -1);

        ImageView aIcon = (ImageView)findViewById(R.id.icon);
        TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);

		// Values other than "0", "1" or "2" keep the layout's default icon.
		if ("0".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_normal);
		} else if ("1".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_update);
		} else if ("2".equals(mSelectedData.getValue(0))) {
			aIcon.setImageResource(R.drawable.cert_state_revoke);
		}
		aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(2)));
		aSubMsg1.setText(mSelectedData.getKeyText(3) + " : " + mSelectedData.getValue(3));
		aSubMsg2.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
		
		Button aOKButton = (Button)findViewById(R.id.top_right_button);
		aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    onOKButtonClick(v);
			}
		});
    }    
	
	private void onOKButtonClick(View v) {
		EditText aPasswordEditText = (EditText)findViewById(R.id.password_edittext);
		XTopView aTopView = (XTopView)findViewById(R.id.top_view);
		
    	mPassword = aPasswordEditText.getText().toString();
    	
    	// An empty entry only updates the top view's description and leaves the activity open,
    	// with no result set.
    	if (mPassword.length() == 0)
    		aTopView.setDescription(getString(R.string.plugin_input_nothing));
    	else {
    		Intent aIntent = new Intent();

    		// The PIN travels as a byte array from String.getBytes(), so the platform default
    		// charset applies. The card index is echoed back so the caller can match the PIN to
    		// its card.
    		aIntent.putExtra(mPasswordKey, mPassword.getBytes());
    		aIntent.putExtra(mSelectICCertificateIndex, mSelectICCardIndex);

			setResult(RESULT_OK, aIntent);
			finish();
    	}
    }
}
