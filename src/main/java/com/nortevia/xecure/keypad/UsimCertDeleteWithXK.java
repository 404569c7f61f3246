/*
 * Deletes one certificate stored on a SmartUsim after the user enters its password on the XK
 * keypad. onCreate reads the SmartUsim, the certificate position and the parsed detail strings
 * from the launching Intent, shows a summary of the certificate and sets up the keypad field. If
 * there is no SmartUsim, it cancels at once. The OK button leads to onOKButtonClick, which calls
 * deleteCertUsim and returns an integer under "xecure_smart_cert_mgr_result_key". The password
 * bytes stay in mSmartPassword from the click until finish or Back clears them.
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

public class UsimCertDeleteWithXK extends Activity
{
    public static final int mXecureSmartDeleteCertoUsimID = 140000;
    public static final String mParsedXDetailDataKey =  "parsed_xdetail_data_key";
    
    private SmartUsim mSmartUsim = null;
    /**
     * Index of the certificate on the USIM. onCreate overwrites it with the "Position" extra,
     * which falls back to 0, not -1, when the extra is absent.
     */
    private int mCertPosition = -1;
    /**
     * Holds the keypad text as bytes from the OK click until finish or Back resets it. It is still
     * null if the activity closes before any click.
     */
    private byte[] mSmartPassword = null;
    
    private XDetailData mSelectedData;
    
    private XKEditText mSmartPasswordEditText = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usim_cert_delete_xk);
        
        Intent aIntent = getIntent();
        SmartUsimParcelable aSmartUsimParcelable = aIntent.getParcelableExtra("SmartUsim");
        // A missing parcelable and a parcelable that holds no SmartUsim are handled the same way:
        // the activity returns RESULT_CANCELED before any view is touched.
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
        
        // Value 0 of the detail data picks the status icon. "0", "1" and "2" select the normal,
        // update and revoke drawables; any other value, including null, keeps the layout's default
        // image.
        if("0".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_normal);
        else if("1".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_update);
        else if("2".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        
        
        // Value 2 goes through XUtil.getCNFromRDN for the headline, and entries 6 and 5 are shown
        // as "label : value" lines.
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
         // View type 1 is used only when mXecureKeypadFullViewUsage is set, and it also turns on
         // the input button and the resource subtitle. If neither EnvironmentConfig flag is set,
         // the type stays 0 and no layout identifier is assigned.
         int aKeypadViewType = 0;

        
        mSmartPasswordEditText = (XKEditText) findViewById(R.id.smart_password_edittext);
        if(EnvironmentConfig.mXecureKeypadFullViewUsage)
        {
            aKeypadViewType = 1;
            mSmartPasswordEditText.setSubTitle("스마트인증 비밀번호");
        }
        else if(EnvironmentConfig.mXecureKeypadNormalViewUsage)
        {
            aKeypadViewType = 0;
            mSmartPasswordEditText.setLayoutIdentifier(R.id.xk_keypad_root_layout);
        }
        
        if(aKeypadViewType == 1)
        {
            mSmartPasswordEditText.setUseInputButton(true);
            mSmartPasswordEditText.setSubTitle(getString(R.string.smart_password));
        }
        
        // The password field uses keypad type 1, while the identification-number fields in this
        // package use type 0.
        int aKeypadType = 1;
        mSmartPasswordEditText.setXKViewType(aKeypadViewType);
        mSmartPasswordEditText.setXKKeypadType(aKeypadType);
    }
    
    private void onOKButtonClick(View v)
    {
        XTopView aTopView = (XTopView) findViewById(R.id.top_view);
        
        mSmartPassword = mSmartPasswordEditText.getData().getBytes();
        // An empty entry keeps the screen open with the nothing-entered message and never reaches
        // the USIM.
        if(mSmartPassword == null || mSmartPassword.length == 0)
        {
            aTopView.setDescription(getString(R.string.plugin_input_nothing));
            return;
        }
        
        Intent aIntent = new Intent();
        
        // Code 0 returns 8. Code 5001 keeps the screen open with the incorrect-PIN message so the
        // user can retry. Code 5002 returns 4, 5003 returns 5, and any other code returns 9. All
        // of these go out with RESULT_OK, so callers must read the extra to tell success from
        // failure.
        SmartUsimResultCode aResultCode = mSmartUsim.deleteCertUsim(mCertPosition, mSmartPassword);
        if(aResultCode.getResultCode() != 0 )
        {
            if(aResultCode.getResultCode() == 5001)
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
                aIntent.putExtra("xecure_smart_cert_mgr_result_key", 9);
            }
        }
        else
        {
            aIntent.putExtra("xecure_smart_cert_mgr_result_key", 8);
        }
        setResult(Activity.RESULT_OK, aIntent);
        finish();
    }
    
    @Override
    public void finish()
    {
        // Each exit through finish, including the early cancel in onCreate, resets the password
        // bytes first.
        XUtil.resetByteArray(mSmartPassword);
        super.finish();
    }
    
    @Override
    public void onBackPressed()
    {
        // Back resets the password too, so leaving without confirming also clears what was typed.
        XUtil.resetByteArray(mSmartPassword);
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A toast appears only for MakeIndexError on the keypad request code; all other activity
        // results are ignored.
        if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == XKConstants.XKKeypadError.MakeIndexError)
        {
            Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
