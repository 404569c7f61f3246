/*
 * Shows one certificate's status icon, subject, issuer and expiry line, then checks a smart
 * password and VID against it with SmartUsim.verifyVID. The SmartUsim arrives as the parcelable
 * "SmartUsim" extra and the certificate index as "Position"; onCreate must set both before the OK
 * button handler runs. Outcomes go back as RESULT_OK with an int under
 * "xecure_smart_cert_mgr_result_key", except a wrong password, which keeps the screen open for
 * another try.
 */
package com.nortevia.xecure.usim;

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

public class UsimCertVerifyOwner extends Activity {

    //UI Component : specific id number
    public static final int mXecureSmartVerifyOwnerCertoUsimID = 150000;
    //Specific key : parsed xdetail data
    public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
    //Private member objectSmartUsim
    private SmartUsim mSmartUsim = null;
    //Private member variable : certificate position
    private int mCertPosition = -1;
    //Private member variable : selected certificate details
    private XDetailData mSelectedData = null;
    //XS UI (top area) : description object
    XTopView mTopView = null;
    //Private member variable : smart password
    private byte[] mSmartPassword = null;
    //Private member variable : VID input
    private byte[] mVid = null;
    //Private member xdetailcertificate subject key
    private int mDetailDataCertSubjectKey = 2;
    //Private member xdetailcertificate issuer key
    private int mDetailDataCertIssuerKey = 6;
    //Private member xdetailcertificate notto key
    private int mDetailDataCertToKey = 5;
    
    /**
     * Without a SmartUsim the screen cancels at once; the return is needed because finish() does
     * not stop this method, so the views and listener would otherwise still be set up.
     */
    @Override
    protected void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.usim_cert_verify_vid);
        
        Intent aIntent = getIntent();
        SmartUsimParcelable aSmartUsimParcelable = aIntent.getParcelableExtra("SmartUsim");
        mSmartUsim = (aSmartUsimParcelable != null) ? aSmartUsimParcelable.getSmartUsim() : null;
        if (mSmartUsim == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // A missing "Position" extra defaults to 0, the first certificate, replacing the field's
        // initial -1.
        mCertPosition = aIntent.getIntExtra("Position", 0);

        String[] aStringArrayExtra = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
        mSelectedData = new XDetailData(aStringArrayExtra, 4);

        // Value 0 holds the status code, "0", "1" or "2", the same codes UsimUtil.getCertStatus
        // builds; any other value leaves the layout's default icon.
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
        // Each sub-line reads "label : value" from getKeyText and getValue at the same index.
        aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
        aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
        aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));
        
        Button aOKButton = (Button)findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View pView)
            {
                onOKButtonClick(pView);
             }
        }); 
    }
    
    /**
     * Reads both inputs again on every tap, so the fields always hold the latest text before
     * verifyVID is tried.
     */
    private void onOKButtonClick(View pView)
    {
        
        mTopView = (XTopView)findViewById(R.id.top_view);
        EditText  aSmartPasswordEditText = (EditText)findViewById(R.id.smart_password_edittext);
        EditText  aVidEditText = (EditText)findViewById(R.id.vid_edittext);

        // Emptiness is tested on byte length, so a field holding only spaces still counts as
        // input; the bytes use the platform default charset.
        mSmartPassword = aSmartPasswordEditText.getText().toString().getBytes();
        mVid = aVidEditText.getText().toString().getBytes();

        Intent aIntent = new Intent();

        // If either field is empty the SmartUsim is never called and the screen stays open with a
        // prompt.
        if(mSmartPassword.length == 0 || mVid.length == 0)
        {
        	mTopView.setDescription(getString(R.string.plugin_input_nothing));
        }
        else{
        	boolean bVerifyVIDResult = mSmartUsim.verifyVID(mCertPosition, mSmartPassword, mVid);
	        
	        if(bVerifyVIDResult){
	            aIntent.putExtra("xecure_smart_cert_mgr_result_key", 10);
	            setResult(Activity.RESULT_OK, aIntent);
	            finish();
	        }else{
	        	// The reason comes from getLastError: 7011 and any unlisted code give 11, 5002
	        	// gives 4, 5003 gives 5, all sent as RESULT_OK, so the caller must read the extra
	        	// to tell success (10) from failure.
	        	SmartUsimResultCode aSmartUsimResultCode = mSmartUsim.getLastError();
	        	if(aSmartUsimResultCode.getResultCode() == 7011){
	        		
	        		aIntent.putExtra("xecure_smart_cert_mgr_result_key", 11);
                    setResult(Activity.RESULT_OK, aIntent);
                    finish();
	        	}else if(aSmartUsimResultCode.getResultCode() == 5002){
	        		aIntent.putExtra("xecure_smart_cert_mgr_result_key", 4);
                    setResult(Activity.RESULT_OK, aIntent);
                    finish();
	        	}else if(aSmartUsimResultCode.getResultCode() == 5001){
	        		// 5001 is the only failure that keeps the screen open; no try limit applies
	        		// here, so the user may retry any number of times.
	        		mTopView.setDescription(getString(R.string.message_password_pin_incorrect));
	        	}else if(aSmartUsimResultCode.getResultCode() == 5003){
	        		aIntent.putExtra("xecure_smart_cert_mgr_result_key", 5);
                    setResult(Activity.RESULT_OK, aIntent);
                    finish();
	        	}
	        	else{
	        		aIntent.putExtra("xecure_smart_cert_mgr_result_key", 11);
                    setResult(Activity.RESULT_OK, aIntent);
                    finish();
	        	}
	        }
        }
    }

}
