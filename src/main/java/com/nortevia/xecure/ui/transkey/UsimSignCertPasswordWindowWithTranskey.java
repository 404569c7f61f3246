/*
 * Collects a USIM certificate password from a secure keypad and signs the caller's plain text with
 * the SmartUsim passed in the launching intent. onCreate reads the SmartUsim, certificate
 * position, text and parsed certificate details, shows a status icon and three text lines, and
 * registers the single password field with TransKeyUtil. Keypad results reach mSmartPassword
 * through setTransKeyResult. doNext or the OK button then runs onOKButtonClick, which returns the
 * hex signature with RESULT_OK, or counts failures and ends with RESULT_PASSWD_FAIL on the third.
 * The service is unbound on success, on the third failure and on back press.
 */
package com.nortevia.xecure.ui.transkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privinex.smartusim.SmartUsim;
import com.privinex.smartusim.SmartUsimResultCode;
import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

public class UsimSignCertPasswordWindowWithTranskey extends Activity implements TransKeyResultInterface {
    public static final int mSignCertPasswordWindowUsimID = 160000;
    public static final String mUsimCertSignResultKey = "sign_usim_cert_result";
    public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
    /**
     * Custom result code for three failed password attempts, distinct from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_PASSWD_FAIL = 3;
	/**
	 * Keypad output for the password, where null or empty means nothing was entered; being static,
	 * it is shared by every instance of this activity until cleared.
	 */
	private static byte[] mSmartPassword = null;
    private XDetailData mSelectedData;
    private SmartUsim mSmartUsim = null;
    private int mCertPosition = -1;
    XTopView mTopView = null;
    private String mPlainText;
    private byte[] mUsimCertSignResult;
    private String mUsimCertSignResultString;
    private int mPasswordTryCount = 0;

    /**
     * Indexes into mSelectedData for the main line (2), the first sub line (6) and the second sub
     * line (5).
     */
    private int mDetailDataCertSubjectKey = 2;
    private int mDetailDataCertIssuerKey = 6;
    private int mDetailDataCertToKey = 5;

	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
    /**
     * Parallel single-entry arrays describing the one secure field: its view id, its label and a
     * maximum length of 150.
     */
    private final int[] mTransKeyTextIds = {
		R.id.smart_password_edittext};
    private final int[] mTransKeyTextStrings = {
    	R.string.smart_password};
    private final int[] mTransKeyMaxLength = {
    	150};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usim_sign_cert_password_window);

        Intent aIntent = getIntent();
        SmartUsimParcelable aSmartUsimParcelable = (SmartUsimParcelable) aIntent.getParcelableExtra("SmartUsim");
        mSmartUsim = (aSmartUsimParcelable != null) ? aSmartUsimParcelable.getSmartUsim() : null;
        // Nothing can be signed without a SmartUsim, so the activity ends as cancelled and the
        // return skips all view setup.
        if (mSmartUsim == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
 
        mCertPosition = aIntent.getIntExtra("Position", 0);
        mPlainText = aIntent.getStringExtra("sign_plain_text_data");
        String[] aStringArrayExtra = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
        mSelectedData = new XDetailData(aStringArrayExtra, 4);

        ImageView aIcon = (ImageView) findViewById(R.id.icon);
        TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);
        // Value 0 picks the icon: "0" normal, "1" update, "2" revoke; any other value keeps the
        // layout's default image.
        if ("0".equals(mSelectedData.getValue(0))) {
            aIcon.setImageResource(R.drawable.cert_state_normal);
        } else if ("1".equals(mSelectedData.getValue(0))) {
            aIcon.setImageResource(R.drawable.cert_state_update);
        } else if ("2".equals(mSelectedData.getValue(0))) {
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        }
        aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
        // Shows the label and value together, for example "label : value", for detail index 6; the
        // next line does the same for index 5.
        aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
        aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));

        Button aOKButton = (Button) findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
        // Null keypad types, unlike the VID screen, which passes an explicit type.
        mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
    }

    @SuppressLint("NewApi")
	private void onOKButtonClick(View v) {
        mTopView = (XTopView) findViewById(R.id.top_view);
        EditText aSmartPasswordEditText = (EditText) findViewById(R.id.smart_password_edittext);
        
        // An empty password only shows a prompt and never reaches sign().
        if (mSmartPassword == null || mSmartPassword.length == 0) {
            mTopView.setDescription(getString(R.string.plugin_input_nothing));
        } else {
            mUsimCertSignResult = mSmartUsim.sign(mCertPosition, mSmartPassword, 2, mPlainText.getBytes(), null);
            
            // The hex string is built only for a non-null result, and a zero-length array is
            // treated as a failure below.
            if (mUsimCertSignResult != null) {
	            mUsimCertSignResultString = XUtil.asHex(mUsimCertSignResult);
            }

            if (mUsimCertSignResult != null && mUsimCertSignResult.length >= 1) {
                Intent aIntent = new Intent();
                aIntent.putExtra(mUsimCertSignResultKey, mUsimCertSignResultString);
                setResult(RESULT_OK, aIntent);
                endUnBind();
                finish();
            } else {
                SmartUsimResultCode failResult = mSmartUsim.getLastError();
                // Result code 5001 also clears the stored password and the field, so the next
                // attempt starts empty; other codes keep the password. Both paths count the try:
                // the first two failures only show a message, and the third (count reaches 3) ends
                // the activity.
                if (failResult.getResultCode() == 5001) {
                	mTopView.setDescription(getString(R.string.message_password_pin_incorrect));
                    mSmartPassword = null;
                    aSmartPasswordEditText.setText("");
                    if (++mPasswordTryCount >= 3) {
                        setResult(RESULT_PASSWD_FAIL);
                        endUnBind();
            finish();
                    }
                } else {
                	 mTopView.setDescription(getString(R.string.message_password_pin_incorrect));
                     if (++mPasswordTryCount >= 3) {
                         setResult(RESULT_PASSWD_FAIL);
                         endUnBind();
                 finish();
                     }
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
		// Passes the password to XUtil.resetByteArray, then drops the static reference so a later
		// instance starts with no password.
		XUtil.resetByteArray(new byte[][]{mSmartPassword});
		mSmartPassword = null;
		endUnBind();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result, whatever its request code, to TransKeyUtil together with
		// the field ids.
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
    }
    
    private void endUnBind() {
    	mSmartUsim.unbindService();
    }
    
	@Override
	public void setTransKeyResult(int viewID, byte[] cipherData) {
		switch(viewID) {
		case 0:	// break omitted
			// Cloning keeps a separate copy that the keypad code cannot change later.
			if (cipherData != null) mSmartPassword = cipherData.clone();
		default:
			break;
		}
	}

	@Override
	public void setTransKeyResult(int viewID, String decryptData) {
		switch(viewID) {
		case 0:	// break omitted
			// Ignores decryptData and copies the bytes held by TransKeyUtil instead.
			if (mTransKeyUtil.getDecryptCipherData() != null) mSmartPassword = mTransKeyUtil.getDecryptCipherData().clone();
		default:
			break;
		}
	}

	@Override
	public void doNext() {
		// Signs only when the keypad produced a value. The password is cleared afterwards either
		// way, so a later OK press shows the "nothing entered" prompt until the keypad supplies a
		// new value.
		if (mTransKeyUtil.isResultsNotEmpty(new byte[][]{mSmartPassword})) {
		    onOKButtonClick(null);
		}
		XUtil.resetByteArray(new byte[][]{mSmartPassword});
		mSmartPassword = null;
	}
}
