/*
 * Shows the details of a certificate passed in the launching intent, takes its password through a
 * secure keypad, checks it against the source medium, and after the user confirms, copies the
 * certificate to the destination medium and deletes it from the source. The keypad returns its
 * input through the two setTransKeyResult callbacks. Depending on
 * EnvironmentConfig.mMTransKeyEncryptionUsage, they fill either raw password bytes or an encrypted
 * string. That same flag then picks the verify and save calls, so the random bytes set in onCreate
 * travel with the encrypted string. Both the OK button and doNext lead to onOKButtonClick, and a
 * successful save and delete ends with RESULT_OK.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;

public class XecureSmartMoveCertificateToAppDataWithTransKey extends Activity implements TransKeyResultInterface {
    
    public static final String mPasswordKey = "sign_cert_password_password_key";
    public static final String mOldPasswordKey = "old_cert_password_password_key";
    /**
     * Key of the string array extra that onCreate wraps in XDetailData; the two media IDs are read
     * under the literal keys "mSrcMediaID" and "mDstMediaID" instead.
     */
    public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
    public static final String mMediaIDKey = "sign_cert_password_media_id_key";
    
    public static final int mXecureSmartMoveCertofocateToAppDataID = 120000;
    /**
     * Sent back after the third wrong password; moveCertificate also sets the same value 2 when
     * saving or deleting fails.
     */
    public static final int RESULT_PASSWD_FAIL = 2;
    
    /**
     * Source and destination media IDs from the intent, each defaulting to 1 when its extra is
     * absent.
     */
    private int mSrcMediaID;
    private int mDstMediaID;
    /**
     * Certificate row: index 0 holds the state code that picks the icon, 4 and 6 are label and
     * value pairs for the sub lines, and 7 is the subject DN used in every CertMgr and CoreWrapper
     * call.
     */
    private XDetailData mSelectedData;
    
    private int mPasswordTryCount;
    
    /**
     * Raw keypad password, filled only when keypad encryption is off; cleared after each failed
     * check.
     */
    private byte[] mPassword = null;
    
    private XCoreUtil mCoreUtil = new XCoreUtil();
    
    private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
    private String mEncryptedData = null;
    
    /**
     * Filled from SecureRandom in onCreate only when keypad encryption is on, then handed to the
     * keypad and later passed with mEncryptedData to verifyPassword and saveCertWithKDF.
     */
    private byte[] mRandomValue = new byte[20];
    
    /**
     * Parallel one-entry arrays describing the single keypad field: view ID, label and a maximum
     * length of 150; setTransKeyResult treats index 0 as this field.
     */
    private final static int []mTransKeyTextIds = { 
        R.id.password_edittext
    };
    private final static int []mTransKeyTextStrings = { 
        R.string.password
    };
    private final static int []mTransKeyMaxLength = { 
        150
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crypto_sign_cert_password_window);
        
        // init
        mPasswordTryCount = 0;
        mSrcMediaID = getIntent().getIntExtra("mSrcMediaID", 1);
        mDstMediaID = getIntent().getIntExtra("mDstMediaID", 1);
        mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);
        
        // find view and set info
        ImageView aIcon = (ImageView)findViewById(R.id.icon);
        TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);
        
        // States "0", "1" and "2" map to the normal, update and revoke icons; any other value
        // leaves the layout's default icon.
        if ("0".equals(mSelectedData.getValue(0))) 
            aIcon.setImageResource(R.drawable.cert_state_normal);
        else if ("1".equals(mSelectedData.getValue(0))) 
            aIcon.setImageResource(R.drawable.cert_state_update);
        else if ("2".equals(mSelectedData.getValue(0))) 
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        
        // The main line shows only the CN taken from the subject RDN, not the whole DN.
        aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
        aSubMsg1.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
        aSubMsg2.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
        
        // set transkey
        if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
            SecureRandom aSecureRandom = new SecureRandom();
            aSecureRandom.nextBytes(mRandomValue);
            mTransKeyUtil.setRandomValue(mRandomValue);
        }
        mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
        
        // set listener
        final Button aOKButton = (Button)findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
    }
    
    private void onOKButtonClick(View v) {
        XTopView aTopView = (XTopView)findViewById(R.id.top_view);
        EditText aPasswordEditText = (EditText)findViewById(R.id.password_edittext);
        
        int aVerifyResult;
        String aSubjectRDN;
        boolean aIsEmpty = false;
        // Cleared first so that lastErrMsg after a failed verify describes this attempt.
        mCoreUtil.resetError();
        
        // Emptiness is judged only on the form the active mode fills, so a stale value in the
        // other field never counts.
        if (EnvironmentConfig.mMTransKeyEncryptionUsage) 
            aIsEmpty = (mEncryptedData == null || mEncryptedData.length() == 0) ? true : false;
        else 
            aIsEmpty = (mPassword == null || mPassword.length == 0) ? true : false;
        
        // Empty input only shows a message; it does not count as a failed try.
        if (aIsEmpty) {
            aTopView.setDescription(getString(R.string.plugin_input_nothing));
        } else {
            CertMgr aCertMgr = CertMgr.getInstance();
            
            aSubjectRDN = mSelectedData.getValue(7);
            if (EnvironmentConfig.mMTransKeyEncryptionUsage) 
                aVerifyResult = aCertMgr.verifyPassword(mSrcMediaID, aSubjectRDN, mRandomValue, mEncryptedData);
            else 
                aVerifyResult = aCertMgr.verifyPassword(mSrcMediaID, 14, aSubjectRDN, mPassword);
            
            // A wrong password clears the entered data and the field so the next try starts empty.
            // The third failure (count 1, 2, 3) closes the activity with RESULT_PASSWD_FAIL.
            if (aVerifyResult != 0) {
                aTopView.setDescription(mCoreUtil.lastErrMsg());
                mPassword = null;
                mEncryptedData = null;
                aPasswordEditText.setText("");
                mPasswordTryCount++;
                if (mPasswordTryCount >= 3) {
                    setResult(RESULT_PASSWD_FAIL);
                    finish();
                }
                return;
            }
            
            // Reached only after the password verifies. YES runs moveCertificate; NO just closes
            // the dialog and keeps the verified input, so pressing OK again reopens it.
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
            aBuilder.setTitle("주의").setMessage("APPDATA로 인증서를 이동시 기존SDCARD의 인증서는 삭제됩니다. 계속하시겠습니까?")
            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    moveCertificate();
                }})
            .setNegativeButton("NO", null).show();
            
        }
    }
    
    /**
     * Saves the certificate to mDstMediaID using the same password data that passed verification,
     * and only if that returns 0 does it delete the copy on mSrcMediaID, so a failed save leaves
     * the source untouched. Either failure shows a message and sets result 2 but keeps the screen
     * open.
     */
    private void moveCertificate() {
        CertMgr aCertMgr = CertMgr.getInstance();
        String aSubjectDN = mSelectedData.getValue(7);
        XTopView aTopView = (XTopView)findViewById(R.id.top_view);
        Intent aIntent = new Intent();
        
        int aResult = 0;
        
        if (EnvironmentConfig.mMTransKeyEncryptionUsage) 
            aResult = CoreWrapper.saveCertWithKDF(aSubjectDN, mRandomValue, mEncryptedData, mSrcMediaID, 3, 14, mDstMediaID);
        else 
            aResult = CoreWrapper.saveCert(aSubjectDN, mPassword, mSrcMediaID, 3, 14, mDstMediaID);
        XSLog.d(getClass().getName() + "::Save to APPDATA Cert result : " + aResult);
        
        if (aResult != 0) {
            aTopView.setDescription("APPDATA로 인증서 이동에 실패하였습니다.");
            // No finish here, so the user can still retry or go back.
            setResult(2, aIntent);
        } else {
            aResult = aCertMgr.deleteCertificateWithSubjectDN(mSrcMediaID, 3, aSubjectDN);
            XSLog.d(getClass().getName() + "::DeleteCert result : " + aResult);
            if (aResult != 0) {
                aTopView.setDescription("인증서 삭제에 실패하였습니다.");
                setResult(2, aIntent);
            } else {
                // On success the caller gets 3 under the result key, and the password and random
                // bytes are wiped before the activity closes.
                aIntent.putExtra("xecure_smart_cert_mgr_result_key", 3);
                XUtil.resetByteArray(mPassword, mRandomValue);
                setResult(RESULT_OK, aIntent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Wipes the secret buffers before leaving, because back bypasses moveCertificate's
        // cleanup.
        XUtil.resetByteArray(mPassword, mRandomValue);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keypad results are forwarded first; afterwards result code 4 closes with RESULT_OK and
        // an empty intent, 6 is passed straight through, and any other code keeps the screen open.
        mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
        Intent aIntent = new Intent();
        
        if (resultCode == 4) {
            setResult(RESULT_OK, aIntent);
            finish();
        } else if (resultCode == 6) {
            setResult(6);
            finish();
        }
    }

    @Override
    public void setTransKeyResult(int index, byte[] result) {
        switch (index) {
        case 0:
            // The array is cloned so this activity holds its own copy; a null result keeps the
            // previous password.
            if (result != null) 
                mPassword = result.clone();
            break;
        default:
            break;
        }
    }

    @Override
    public void setTransKeyResult(int pIndex, String pEncryptedData) {
        switch (pIndex) {
        case 0:
            // A null string keeps the previously entered encrypted data.
            if (pEncryptedData != null) 
                mEncryptedData = pEncryptedData;
            break;
        default:
            break;
        }
    }
    
    /**
     * Called when keypad input ends. It submits as if OK were pressed only when input exists, and
     * otherwise wipes the password and random bytes.
     */
    @Override
    public void doNext() {
        boolean aExistResult;
        if (EnvironmentConfig.mMTransKeyEncryptionUsage) 
            aExistResult = mTransKeyUtil.isResultsNotEmpty(mEncryptedData);
        else 
            aExistResult = mTransKeyUtil.isResultsNotEmpty(mPassword);
        
        if (aExistResult) 
            onOKButtonClick(null);
        else 
            XUtil.resetByteArray(mPassword, mRandomValue);
    }
    
}
