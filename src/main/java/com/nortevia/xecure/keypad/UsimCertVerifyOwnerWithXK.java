/*
 * Checks that a certificate on a SmartUsim belongs to the user by sending its password and an
 * identification number to verifyVID. onCreate reads the SmartUsim, the position and the detail
 * strings from the Intent, shows the certificate summary and configures two XK keypad fields. If
 * there is no SmartUsim, it cancels immediately. onOKButtonClick requires both fields to be
 * filled, runs the check, and on failure reads getLastError to choose the result value sent back
 * under "xecure_smart_cert_mgr_result_key". Both byte arrays stay in fields until finish or Back
 * resets them together.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privinex.smartusim.SmartUsim;
import com.privinex.smartusim.SmartUsimResultCode;
import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

public class UsimCertVerifyOwnerWithXK extends Activity
{
    public static final int mXecureSmartVerifyOwnerCertoUsimID = 150000;
    public static final String mParsedXDetailDataKey =  "parsed_xdetail_data_key";
    
    private SmartUsim mSmartUsim = null;
    /**
     * Replaced in onCreate by the "Position" extra, which defaults to 0 when the extra is missing.
     */
    private int mCertPosition = -1;
    private byte[] mSmartPassword = null;
    /**
     * Identification-number bytes taken from the keypad on OK. They are reset together with the
     * password in finish and onBackPressed.
     */
    private byte[] mVid = null;
    
    private XDetailData mSelectedData = null;
    
    private XKEditText mPasswordTextView = null;
    private XKEditText mVidNumberView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usim_cert_verify_vid_xk);
        
        Intent aIntent = getIntent();
        SmartUsimParcelable aSmartUsimParcelable = aIntent.getParcelableExtra("SmartUsim");
        mSmartUsim = (aSmartUsimParcelable != null) ? aSmartUsimParcelable.getSmartUsim() : null;
        if (mSmartUsim == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        
        mCertPosition = aIntent.getIntExtra("Position", 0);
        String []aStringArrayExtra = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
        mSelectedData = new XDetailData(aStringArrayExtra, 4);
        
        ImageView aIcon = (ImageView) findViewById(R.id.icon);
        TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);
        
        // Status value "0", "1" or "2" chooses the normal, update or revoke icon; other values
        // leave the layout icon unchanged.
        if("0".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_normal);
        else if("1".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_update);
        else if("2".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        
        
        // The headline comes from XUtil.getCNFromRDN applied to value 2; values 6 and 5 fill the
        // two "label : value" lines.
        aMainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(2)));
        aSubMsg1.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
        aSubMsg2.setText(mSelectedData.getKeyText(5) + " : " + mSelectedData.getValue(5));
        
        //keypad setting;
        setKeyPad();
        
        Button aOKButton = (Button) findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOKButtonClick(v);
            }
        });
    }

    private void setKeyPad()
    {
        int aKeypadViewType = 0;
        
        mPasswordTextView = (XKEditText) findViewById(R.id.smart_password_edittext);
        mVidNumberView = (XKEditText) findViewById(R.id.vid_edittext);
        
        // Both fields share the same view type and layout anchor, so the full and normal modes
        // switch for the password and the identification number together. If neither flag is set,
        // both fields stay at type 0 without a layout identifier.
        if(EnvironmentConfig.mXecureKeypadFullViewUsage)
        {
            aKeypadViewType = 1;
            mPasswordTextView.setSubTitle("비밀번호");
            mVidNumberView.setSubTitle("주민등록번호");
        }
        else if(EnvironmentConfig.mXecureKeypadNormalViewUsage)
        {
            aKeypadViewType = 0;
            mPasswordTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
            mVidNumberView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
        }

        // The password uses keypad type 1 and the identification number uses type 0, so each field
        // gets its own keypad layout.
        int aInputPasswordKeypadType = 1;
        int aInputVidKeypadType = 0;
        
        mPasswordTextView.setXKViewType(aKeypadViewType);
        mPasswordTextView.setXKKeypadType(aInputPasswordKeypadType);
        
        mVidNumberView.setXKViewType(aKeypadViewType);
        mVidNumberView.setXKKeypadType(aInputVidKeypadType);
        
        // In view type 1 each field gets its own input button, and the resource-string subtitles
        // are applied last, after the view and keypad types are set.
        if(aKeypadViewType == 1)
        {
            mPasswordTextView.setUseInputButton(true);
            mVidNumberView.setUseInputButton(true);    
            mPasswordTextView.setSubTitle(getString(R.string.password));
            mVidNumberView.setSubTitle(getString(R.string.identification_number));
        }
        // The identification field is capped at 13 characters.
        mVidNumberView.setXKKeypadMaxLength(13);
    }
    
    private void onOKButtonClick(View v)
    {
        XTopView aTopView = (XTopView) findViewById(R.id.top_view);

        mSmartPassword = mPasswordTextView.getData().getBytes();
        mVid = mVidNumberView.getData().getBytes();
        
        Intent aIntent = new Intent();

        // If either field is empty, the user stays on the screen with the nothing-entered message
        // and verifyVID is not called.
        if(mSmartPassword == null || mSmartPassword.length == 0 || mVid == null || mVid.length == 0)
        {
            aTopView.setDescription(getString(R.string.plugin_input_nothing));
            return;
        }
        
        // verifyVID returns only a boolean, so the reason for a failure is read afterwards from
        // getLastError.
        if(mSmartUsim.verifyVID(mCertPosition, mSmartPassword, mVid) == false )
        {
            SmartUsimResultCode aResultCode = mSmartUsim.getLastError();
            // Code 7011 and any unlisted code both return 11. Code 5001 keeps the screen open for
            // another try with the incorrect-PIN message. Code 5002 returns 4 and 5003 returns 5,
            // as in the delete screen.
            if(aResultCode.getResultCode() == 7011)
            {
                aIntent.putExtra("xecure_smart_cert_mgr_result_key", 11);
            }
            else if(aResultCode.getResultCode() == 5001 )
            {
                aTopView.setDescription(getString(R.string.message_password_pin_incorrect));
                return;
            }
            else if(aResultCode.getResultCode() == 5002 )
            {
                aIntent.putExtra("xecure_smart_cert_mgr_result_key", 4);
            }
            else if(aResultCode.getResultCode() == 5003)
            {
                aIntent.putExtra("xecure_smart_cert_mgr_result_key", 5);
            }
            else
            {
                aIntent.putExtra("xecure_smart_cert_mgr_result_key", 11);
            }
        }
        else
        {
            // A successful check returns 10, also under RESULT_OK.
            aIntent.putExtra("xecure_smart_cert_mgr_result_key", 10);
        }
        setResult(Activity.RESULT_OK, aIntent);
        finish();
    }
    
    @Override
    public void finish()
    {
        // Resets the password and the identification number in one call on each finish, including
        // the early cancel in onCreate.
        XUtil.resetByteArray(mSmartPassword, mVid);
        super.finish();
    }
    
    @Override
    public void onBackPressed()
    {
        // Back clears both inputs as well, so nothing typed survives an exit without confirming.
        XUtil.resetByteArray(mSmartPassword, mVid);
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Shows a toast only for the keypad's MakeIndexError on the keypad request code.
        if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == XKConstants.XKKeypadError.MakeIndexError)
        {
            Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
