/*
 * Confirms that the user owns a selected certificate by taking a password and an identity number
 * through a two-field secure keypad and passing both to CertMgr.verifyCertOwner. The keypad
 * callbacks fill raw bytes or encrypted strings depending on
 * EnvironmentConfig.mMTransKeyEncryptionUsage, and that flag selects the form used by every later
 * check. For media 401 the password field is hidden and its check skipped, and the owner check
 * waits for PKCS11Password. For other media the password is verified first and the owner check
 * follows directly. The owner check's outcome goes back as RESULT_OK with result key 0, or as 2.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.crypto.PKCS11Password;
import com.nortevia.xecure.ui.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;

public class XecureSmartVerifyVidWithTransKey extends Activity implements TransKeyResultInterface{

    /**
     * Extra keys read in onCreate; a missing media ID becomes -1.
     */
    public static final String mMediaIDKey = "xecure_smart_verify_vid_media_id_key";
    public static final String mSelectedCertDataKey = "xecure_smart_verify_vid_data_key";
    
    public static final int mXecureSmartVerifyVidID = 79000;
    
    private int mMediaID;
    private XDetailData mSelectedData;
    
    private byte[] mPassword = null;
    private byte[] mVid = null;
    private String mEncryptedData = null;
    /**
     * Encrypted identity number from keypad field 1, used instead of mVid when encryption is on.
     */
    private String mVIDEncryptedData = null;
    
    private byte[] mRandomValue = new byte[20];
    
    private XCoreUtil mCoreUtil = new XCoreUtil();
    private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
    /**
     * Starts at -1 and is set to 0 only by returnResult; doNext wipes the byte buffers only once
     * it is 0, so input survives while PKCS11Password is still pending.
     */
    private int mTransKeyComplete = -1;
    
    /**
     * Parallel arrays for two keypad fields: index 0 is the password (up to 150) and index 1 the
     * registration number (up to 13). These indexes match the cases in setTransKeyResult.
     */
    private final static int []mTransKeyTextIds = { 
        R.id.password_edittext, 
        R.id.vid_edittext 
    };
    
    private final static int []mTransKeyTextStrings = { 
        R.string.password, 
        R.string.resident_registration_number 
    };
    
    private final static int []mTransKeyMaxLength = { 
        150, 
        13 
    };
    
    /**
     * Per-field keypad type values passed through to setMTransKey; this screen passes them, while
     * the move screen passes null.
     */
    private final static int []mTransKeyTextKeypadTypes = { 
        5, 
        4 
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crypto_xecure_smart_verify_vid);
        
        mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
        mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);
        // Media 401 hides the password input, and onOKButtonClick skips its check as well.
        if (mMediaID == 401) {
            View aPasswordInputView = findViewById(R.id.password_input_view);
            aPasswordInputView.setVisibility(View.GONE);
        }
        
        ImageView aIcon = (ImageView)findViewById(R.id.icon);
        TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);
        
        if ("0".equals(mSelectedData.getValue(0))) 
            aIcon.setImageResource(R.drawable.cert_state_normal);
        else if ("1".equals(mSelectedData.getValue(0))) 
            aIcon.setImageResource(R.drawable.cert_state_update);
        else if ("2".equals(mSelectedData.getValue(0))) 
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        
        // Unlike the move screen, this shows the whole index-7 value rather than just its CN.
        aMainMsg.setText(mSelectedData.getValue(7));
        aSubMsg1.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
        aSubMsg2.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
        
        final Button aOKButton = (Button)findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
        
        if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
            SecureRandom aSecureRandom = new SecureRandom();
            aSecureRandom.nextBytes(mRandomValue);
            mTransKeyUtil.setRandomValue(mRandomValue);
        }
        mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, mTransKeyTextKeypadTypes);
    }
    
    private void onOKButtonClick(View v) {
        int aVerifyResult;
        String aSubjectRDN;
        boolean aIsEmpty = false;
        CertMgr aCertMgr = CertMgr.getInstance();
        XTopView aTopView = (XTopView)findViewById(R.id.top_view);
        TextView aPasswordTextView = (TextView)findViewById(R.id.password_edittext);
        
        aSubjectRDN = mSelectedData.getValue(7);
        // Cleared so that lastErrCode and lastErrMsg below refer only to this verify call.
        mCoreUtil.resetError();
        
        if (mMediaID != 401) {
            if (EnvironmentConfig.mMTransKeyEncryptionUsage) 
                aIsEmpty = (mEncryptedData == null || mEncryptedData.length() == 0) ? true : false;
            else 
                aIsEmpty = (mPassword == null || mPassword.length == 0) ? true : false;
            
            if (aIsEmpty) {
                aTopView.setDescription(getString(R.string.plugin_input_nothing));
                return;
            }
            
            if (EnvironmentConfig.mMTransKeyEncryptionUsage) 
                aVerifyResult = aCertMgr.verifyPassword(mMediaID, aSubjectRDN, mRandomValue, mEncryptedData);
            else 
                aVerifyResult = aCertMgr.verifyPassword(mMediaID, 14, aSubjectRDN, mPassword);
            
            if (aVerifyResult != 0) {
                // When the error code is 22000015, a failed verify still falls through to the
                // identity check. Any other error shows its message, clears the field view and
                // stops.
                if(mCoreUtil.lastErrCode() != 22000015) {
                    aTopView.setDescription(mCoreUtil.lastErrMsg());
                    aPasswordTextView.setText("");
                    return;
                }
            }
        }
        // Reused for the identity check, so the password result must not carry over.
        aIsEmpty = false;
        
        if (EnvironmentConfig.mMTransKeyEncryptionUsage) 
            aIsEmpty = (mVIDEncryptedData == null || mVIDEncryptedData.length() == 0) ? true : false;
        else 
            aIsEmpty = (mVid == null || mVid.length == 0) ? true : false;
        
        // A missing identity number stops here with the wrong-VID message, before any owner check.
        if (aIsEmpty) {
            aTopView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
        } else {
            // For media 401 the owner check waits until PKCS11Password returns RESULT_OK under
            // request 90000.
            if (mMediaID == 401) {
                startActivityForResult(new Intent(this, PKCS11Password.class), PKCS11Password.mPKCS11PasswordID);
            } else {
                returnResult();
            }
        }
    }

    /**
     * Runs the owner check with the same password form and the identity number, after marking
     * mTransKeyComplete so a later doNext wipes the buffers. Success returns key 0 with RESULT_OK;
     * failure returns 2; both paths close the activity.
     */
    private void returnResult() {
        int aVerifyResult;
        CertMgr aCertMgr = CertMgr.getInstance();
        String aSubjectRDN = mSelectedData.getValue(7);
        mTransKeyComplete = 0;
        Intent aIntent = new Intent(this, XecureSmartCertMgrUser.class);
        
        if (EnvironmentConfig.mMTransKeyEncryptionUsage) 
            aVerifyResult = aCertMgr.verifyCertOwner(mMediaID, aSubjectRDN, mRandomValue, mEncryptedData, mVIDEncryptedData);
        else 
            aVerifyResult = aCertMgr.verifyCertOwner(mMediaID, 14, aSubjectRDN, mPassword, mVid);
        
        if (aVerifyResult == 0) {
            aIntent.putExtra("xecure_smart_cert_mgr_result_key", 0);
            setResult(RESULT_OK, aIntent);
            finish();
        } else {
            setResult(2, aIntent);
        }
        
        finish();
    }
    
    @Override
    public void onBackPressed() {
        // Back skips returnResult, so all three secret buffers are wiped here.
        XUtil.resetByteArray(mPassword, mVid, mRandomValue);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PKCS11Password (request 90000) as in the other keypad versions: RESULT_OK goes on to
        // the owner check, 100 is passed on, anything else closes. Other results go to TransKeyUtil.
        if (requestCode == PKCS11Password.mPKCS11PasswordID) {
            if (resultCode == RESULT_OK) {
                returnResult();
            } else {
                if (resultCode == 100)
                    setResult(resultCode);
                finish();
            }
            return;
        }
        mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
    }

    @Override
    public void setTransKeyResult(int index, byte[] result) {
        switch (index) {
        case 0:
            // Cloned so this activity owns the copy; index 0 is the password and index 1 the
            // identity number, and a null result keeps the previous value.
            if (result != null) 
                mPassword = result.clone();
            break;
        case 1:
            if (result != null) 
                mVid = result.clone();
            break;
        default:
            break;
        }
    }

    @Override
    public void setTransKeyResult(int pIndex, String pEncryptedData) {
        switch (pIndex) {
        // Same index mapping as the byte callback; a null string keeps the earlier encrypted
        // value.
        case 0:
            if (pEncryptedData != null) 
                mEncryptedData = pEncryptedData;
            break;
        case 1:
            if (pEncryptedData != null) 
                mVIDEncryptedData = pEncryptedData;
            break;
        default:
            break;
        }
    }

    @Override
    public void doNext() {
        boolean aExistResult;
        // Both values are handed to isResultsNotEmpty, which decides whether the screen submits as
        // if OK were pressed.
        if (EnvironmentConfig.mMTransKeyEncryptionUsage) 
            aExistResult = mTransKeyUtil.isResultsNotEmpty(mEncryptedData, mVIDEncryptedData);
        else 
            aExistResult = mTransKeyUtil.isResultsNotEmpty(mPassword, mVid);
        
        if (aExistResult) 
            onOKButtonClick(null);
        
        // Wipes only after returnResult has run; if the submit went on to PKCS11Password, the
        // buffers stay until that screen returns.
        if (mTransKeyComplete == 0) 
            XUtil.resetByteArray(mPassword, mVid, mRandomValue);
    }
}
