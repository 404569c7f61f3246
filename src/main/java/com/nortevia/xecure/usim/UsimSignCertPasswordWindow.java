package com.nortevia.xecure.usim;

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
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

/**
 * Signs the "sign_plain_text_data" extra with the certificate at "Position" using the entered
 * smart password. It returns the hex signature under mUsimCertSignResultKey.
 */
public class UsimSignCertPasswordWindow extends Activity {

    //UI Component : specific id number
    public static final int mSignCertPasswordWindowUsimID = 160000;
    //Specific key : sign usim cert result
    public static final String mUsimCertSignResultKey = "sign_usim_cert_result";
    //Specific key : parsed xdetail data
    public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
    //Result value is password fail
    public static final int RESULT_PASSWD_FAIL = 0x00000003;
    //Private member objectSmartUsim
    private SmartUsim mSmartUsim = null;
    //Private member variable : certificate position
    private int mCertPosition = -1;
    //Private member variable : smart password
    private byte[] mSmartPassword = null;
    //XS UI (top area) : description object
    XTopView mTopView = null;
    //Private member variable : raw sign result
    private byte[] mUsimCertSignResult;
    //Private member variable : sign plain data
    private String mPlainText;
    //Private member variable : count password wrong case
    private int mPasswordTryCount = 0;
    //Private member variable : sign result as hex string
    private String mUsimCertSignResultString;
    //Private member variable : selected certificate details
    private XDetailData mSelectedData = null;
    //Private member xdetailcertificate subject key
    private int mDetailDataCertSubjectKey = 2;
    //Private member xdetailcertificate issuer key
    private int mDetailDataCertIssuerKey = 6;
    //Private member xdetailcertificate notto key
    private int mDetailDataCertToKey = 5;
    
    @Override
    protected void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.usim_sign_cert_password_window);
        
        //Get intent
        Intent aIntent = getIntent();
        //Parcelable object - object has to implement to Parcelable
        SmartUsimParcelable aSmartUsimParcelable = aIntent.getParcelableExtra("SmartUsim");
        //Get objectSmartUsim in intent
        mSmartUsim = (aSmartUsimParcelable != null) ? aSmartUsimParcelable.getSmartUsim() : null;
        if (mSmartUsim == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        //Get position in intent
        mCertPosition = aIntent.getIntExtra("Position", 0);
        //Set plain text
        mPlainText = aIntent.getStringExtra("sign_plain_text_data");  
        
        String[] aStringArrayExtra = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
        mSelectedData = new XDetailData(aStringArrayExtra, 4);

        ImageView aIcon = (ImageView)findViewById(R.id.icon);
        TextView aMainMsg = (TextView)findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView)findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView)findViewById(R.id.sub_msg2);
        //Certificate Status
        if("0".equals(mSelectedData.getValue(0))){
            aIcon.setImageResource(R.drawable.cert_state_normal);
        }
        else if("1".equals(mSelectedData.getValue(0))){
            aIcon.setImageResource(R.drawable.cert_state_update);
        }
        else if("2".equals(mSelectedData.getValue(0))){
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        }
        aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
        aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
        aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));
        
        //Add event handler
        Button aOKButton = (Button)findViewById(R.id.top_right_button);
        //Set click event listener
        aOKButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View pView)
            {
                onOKButtonClick(pView);
             }
        }); 
    }
    

    @SuppressLint("NewApi")
	private void onOKButtonClick(View pView)
    {
        //Set xs top view
        mTopView = (XTopView)findViewById(R.id.top_view);
        //Setting edittext ID
        EditText  aSmartPasswordEditText = (EditText)findViewById(R.id.smart_password_edittext);
        // getBytes uses the platform default charset, so the password bytes passed to sign depend
        // on it.
        mSmartPassword = aSmartPasswordEditText.getText().toString().getBytes();

        // An empty password shows a message without calling sign and does not count as an attempt.
        // A non-empty one needs the "sign_plain_text_data" extra, because getBytes is called on
        // it.
        if(mSmartPassword.length == 0)
        {
            mTopView.setDescription(getString(R.string.plugin_input_nothing));
        }
        else{
            //Sign the plain text with the selected certificate and smart password
            mUsimCertSignResult = mSmartUsim.sign(mCertPosition, mSmartPassword, 2, mPlainText.getBytes(), null);
            
            // The hex string is built before the length check, so an empty array still yields a
            // string. It is then treated as a failure below.
            if(mUsimCertSignResult != null)
            {
                mUsimCertSignResultString = XUtil.asHex(mUsimCertSignResult);
            }
            
            // A null or empty signature both count as a failed attempt.
            if(mUsimCertSignResult == null || mUsimCertSignResult.length < 1)
            {
                //Get error code
                SmartUsimResultCode failResult = mSmartUsim.getLastError();
                
                // Both branches behave the same, so every failure code counts toward the
                // three-attempt limit, not only 5001.
                if(failResult.getResultCode() == 5001)
                {
                    //Display error message
                    mTopView.setDescription(getString(R.string.message_password_pin_incorrect));
                    //When incorrect password count
                    mPasswordTryCount = mPasswordTryCount + 1;
                    
                    // After three failed attempts, give up with a failure result
                    if(mPasswordTryCount >= 3)
                    {
                        //Set result
                        setResult(RESULT_PASSWD_FAIL);
                        // The service is unbound only on the paths that also finish the activity.
                        // Retries keep the binding for the next sign call.
                        endUnBind();
                        finish();
                    }
                }
                else
                {
                    //When incorrect password count
                    mPasswordTryCount = mPasswordTryCount + 1;
                    //Display error message
                    mTopView.setDescription(getString(R.string.message_password_pin_incorrect));
                    // After three failed attempts, give up with a failure result
                    if(mPasswordTryCount >= 3)
                    {
                        //Set result
                        setResult(RESULT_PASSWD_FAIL);
                        endUnBind();
                        finish();
                    }
                }
            }
            else
            {
                //Result intent
                Intent aIntent = new Intent();
                //Put sign result string
                aIntent.putExtra(mUsimCertSignResultKey, mUsimCertSignResultString);
                //Set OK
                setResult(Activity.RESULT_OK, aIntent);
                endUnBind();
                finish();
            }
        }
    }
    
    /**
     * Called only just before finish(), after which mSmartUsim is not used again.
     */
    private void endUnBind(){
        mSmartUsim.unbindService();
    }
}
