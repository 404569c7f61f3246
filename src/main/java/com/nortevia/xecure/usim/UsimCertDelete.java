/*
 * Deletes one certificate from the USIM using a SmartUsim instance handed over by the caller.
 * onCreate reads the SmartUsimParcelable extra, the certificate position and the detail strings,
 * and fills the header views. The OK button sends the position and the smart-certificate password
 * to deleteCertUsim and reports the outcome as a numeric code in the result Intent.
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

public class UsimCertDelete extends Activity {
    public static final int mXecureSmartDeleteCertoUsimID = 140000;
    
    public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
    
    private SmartUsim mSmartUsim		= null;
    /**
     * Stays -1 until onCreate reads the "Position" extra, which falls back to 0 when absent.
     */
    private int		  mCertPosition		= -1;
   
    private XDetailData mSelectedData;
    
    XTopView mTopView	= null;
    
    private byte[] mSmartPassword	= null;
    
    /**
     * These indices differ from the ones CopyCertToUsim uses and go with the XDetailData type
     * argument 4 used here.
     */
    private int mDetailDataCertSubjectKey = 2;
    private int mDetailDataCertIssuerKey = 6; 
    private int mDetailDataCertToKey = 5;
    
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {        
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.usim_cert_delete);
        
        Intent aIntent = this.getIntent();
        
        SmartUsimParcelable aSmartUsimParcelable = aIntent.getParcelableExtra("SmartUsim");
        mSmartUsim = (aSmartUsimParcelable != null) ? aSmartUsimParcelable.getSmartUsim() : null;
        // With a missing extra or no wrapped instance, the activity cancels and returns before the
        // views are filled and the OK listener is set.
        if (mSmartUsim == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        
        // Intent
        mCertPosition = aIntent.getIntExtra("Position", 0);  
        
        String[] aStringArrayExtra = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
        mSelectedData = new XDetailData(aStringArrayExtra, 4);
        ImageView aIcon = (ImageView) findViewById(R.id.icon);
        TextView aMainMsg = (TextView) findViewById(R.id.main_msg);
        TextView aSubMsg1 = (TextView) findViewById(R.id.sub_msg1);
        TextView aSubMsg2 = (TextView) findViewById(R.id.sub_msg2);
        
        // The value at index 0 picks the status icon for "0", "1" or "2"; any other value keeps
        // the layout's image.
        if ("0".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_normal);
        else if ("1".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_update);
        else if ("2".equals(mSelectedData.getValue(0)))
            aIcon.setImageResource(R.drawable.cert_state_revoke);
        
        
        // 달라지는 부분에 대해 설정
        aMainMsg.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));         
        aSubMsg1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " +
                mSelectedData.getValue(mDetailDataCertIssuerKey));
        aSubMsg2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));
        
        Button aOKButton = (Button)findViewById(R.id.top_right_button);
        aOKButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
    }

    private void onOKButtonClick(View v) {        
        mTopView = (XTopView)findViewById(R.id.top_view);        
        
        EditText aSmartPasswordEditText = (EditText) findViewById(R.id.smart_password_edittext);
        this.mSmartPassword = aSmartPasswordEditText.getText().toString().getBytes();
        
        // An empty password only shows a message; nothing is sent to the USIM.
        if (this.mSmartPassword.length == 0) {
            mTopView.setDescription(getString(R.string.plugin_input_nothing));
            return;
        } else {

        	Intent aIntent = new Intent();
        	
        	// The password bytes use the platform default charset; the position is whatever the
        	// caller passed.
        	SmartUsimResultCode delResult = mSmartUsim.deleteCertUsim(mCertPosition, mSmartPassword);
        	// Code 5001 keeps the activity open with the PIN message; 5002 returns key 4 and 5003
        	// returns 5, the same as in the copy flow, while other failures return 9 and success
        	// returns 8. No path here unbinds the service.
        	if (delResult.getResultCode() != 0){
                if (delResult.getResultCode() == 5001) {
                	mTopView.setDescription(getString(R.string.message_password_pin_incorrect));
                } else if (delResult.getResultCode() == 5002) {
                	aIntent.putExtra("xecure_smart_cert_mgr_result_key", 4);
                	setResult(Activity.RESULT_OK, aIntent);
                	finish();
                } else if (delResult.getResultCode() == 5003) {
                	aIntent.putExtra("xecure_smart_cert_mgr_result_key", 5);
                	setResult(Activity.RESULT_OK, aIntent);
                	finish();
                } else {
                	aIntent.putExtra("xecure_smart_cert_mgr_result_key", 9);
                	setResult(Activity.RESULT_OK, aIntent);
                	finish();
                }
            } else {
            	aIntent.putExtra("xecure_smart_cert_mgr_result_key", 8);
            	setResult(Activity.RESULT_OK, aIntent);
            	finish();
            }
        }
    }
}
