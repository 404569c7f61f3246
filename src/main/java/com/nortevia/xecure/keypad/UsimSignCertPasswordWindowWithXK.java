/*
 * Signs the text passed in "sign_plain_text_data" with a certificate on a SmartUsim after the user
 * enters its password on the XK keypad. onCreate reads the SmartUsim, position, plain text and
 * detail strings from the Intent, shows the certificate summary and configures the keypad. If
 * there is no SmartUsim, it cancels at once. onOKButtonClick calls sign, returns the signature as
 * a hex string under mUsimCertSignResultKey, and counts failed attempts. The success path, the
 * give-up path and Back all call unbindService through endUnBind.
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
import com.nortevia.sample.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

public class UsimSignCertPasswordWindowWithXK extends Activity
{
    public static final int mSignCertPasswordWindowUsimID = 160000;
    
    public static final String mParsedXDetailDataKey =  "parsed_xdetail_data_key";
    public static final String mUsimCertSignResultKey = "sign_usim_cert_result";
    
    /**
     * Result code sent back after three failed signing attempts, without a data Intent.
     */
    public static final int RESULT_PASSWD_FAIL = 3;
    
    private SmartUsim mSmartUsim = null;
    private int mCertPosition = -1;
    private byte[] mSmartPassword = null;
    /**
     * Failed attempts in this activity instance. It only increases, and it triggers the give-up
     * path when it reaches 3.
     */
    private int mPasswordTryCount = 0;
    /**
     * Text from the "sign_plain_text_data" extra. Its default-charset bytes are what gets signed.
     */
    private String mPlainText = null;
    
    private XDetailData mSelectedData = null;
    /**
     * Raw signature from sign. mUsimCertSignResultString holds the same bytes converted by
     * XUtil.asHex for the result Intent.
     */
    private byte[] mUsimCertSignResult = null;
    private String mUsimCertSignResultString = null;
    
    private XKEditText mSmartPasswordTextView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usim_sign_cert_password_window_xk);
        
        Intent aIntent = getIntent();
        SmartUsimParcelable aSmartUsimParcelable = aIntent.getParcelableExtra("SmartUsim");
        mSmartUsim = (aSmartUsimParcelable != null) ? aSmartUsimParcelable.getSmartUsim() : null;
        if (mSmartUsim == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        
        mCertPosition = aIntent.getIntExtra("Position", 0);
        mPlainText = aIntent.getStringExtra("sign_plain_text_data");
        
        String []aStringArrayExtra = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
        mSelectedData = new XDetailData(aStringArrayExtra, 4);
        
        ImageView aIcon = (ImageView) findViewById(R.id.icon);
        TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);
        
        // Status value "0", "1" or "2" picks the normal, update or revoke icon; other values keep
        // the default.
        if("0".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_normal);
        else if("1".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_update);
        else if("2".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        
        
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
        
        mSmartPasswordTextView = (XKEditText) findViewById(R.id.smart_password_edittext);
        
        // View type 1 is used only when mXecureKeypadFullViewUsage is set; otherwise the normal
        // keypad is anchored in xk_keypad_root_layout if that flag is on.
        if(EnvironmentConfig.mXecureKeypadFullViewUsage)
        {
            aKeypadViewType = 1;
            mSmartPasswordTextView.setSubTitle("스마트인증 비밀번호");
        }
        else if(EnvironmentConfig.mXecureKeypadNormalViewUsage)
        {
            aKeypadViewType = 0;
            mSmartPasswordTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
        }
        
        if(aKeypadViewType == 1)
        {
            mSmartPasswordTextView.setUseInputButton(true);
            mSmartPasswordTextView.setSubTitle(getString(R.string.smart_password));
        }
        
        // The password keypad uses type 1, the same as the delete screen's password field.
        int aKeypadType = 1;
        mSmartPasswordTextView.setXKViewType(aKeypadViewType);
        mSmartPasswordTextView.setXKKeypadType(aKeypadType);
    }
    
    private void onOKButtonClick(View v)
    {
        XTopView aTopView = (XTopView) findViewById(R.id.top_view);
        mSmartPassword = mSmartPasswordTextView.getData().getBytes();
        
        // An empty password shows the nothing-entered message and does not count as a failed
        // attempt.
        if(mSmartPassword == null || mSmartPassword.length == 0)
        {
            aTopView.setDescription(getString(R.string.plugin_input_nothing));
            return;
        }
        
        // The signature is requested for the plain text's bytes with parameter 2 and a null final
        // argument passed through unchanged.
        mUsimCertSignResult = mSmartUsim.sign(mCertPosition, mSmartPassword, 2, mPlainText.getBytes(), null);
        
        if(mUsimCertSignResult != null)
            mUsimCertSignResultString = XUtil.asHex(mUsimCertSignResult);
        
        // Only a non-null signature with at least one byte counts as success. It is returned with
        // RESULT_OK, and the service is unbound before finish.
        if(mUsimCertSignResult != null && mUsimCertSignResult.length >= 1)
        {
            Intent aIntent = new Intent();
            aIntent.putExtra(mUsimCertSignResultKey, mUsimCertSignResultString);
            setResult(Activity.RESULT_OK, aIntent);
            endUnBind();
            finish();
        }
        else
        {
            // A null or empty signature with a non-zero last error shows the incorrect-PIN message
            // and adds one attempt. For example, the first and second failures leave the screen
            // open, and the third sets RESULT_PASSWD_FAIL (3), unbinds and finishes.
            if(mSmartUsim.getLastError().getResultCode() != 0)
            {
                aTopView.setDescription(getString(R.string.message_password_pin_incorrect));
                
                mPasswordTryCount++;
                if(mPasswordTryCount >= 3)
                {
                    setResult(RESULT_PASSWD_FAIL);
                    endUnBind();
                    finish();
                }
            }
        }
    }
    
    /**
     * Unbinds the SmartUsim service. It is called before each finish in onOKButtonClick and on
     * Back, but not on the early cancel in onCreate, where no SmartUsim exists.
     */
    private void endUnBind()
    {
        mSmartUsim.unbindService();
    }
    
    @Override
    public void finish()
    {
        // Resets the password bytes on every finish, whether after success, after the third
        // failure or on the onCreate cancel.
        XUtil.resetByteArray(mSmartPassword);
        super.finish();
    }
    
    @Override
    public void onBackPressed()
    {
        XUtil.resetByteArray(mSmartPassword);
        // Back resets the password and unbinds the service before the default Back handling closes
        // the activity.
        endUnBind();
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A toast is shown only when the keypad request reports MakeIndexError; all other activity
        // results are ignored.
        if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == XKConstants.XKKeypadError.MakeIndexError)
        {
            Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }
    
}
