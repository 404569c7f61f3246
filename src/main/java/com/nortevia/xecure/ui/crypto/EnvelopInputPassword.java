/*
 * Asks for a password of at least eight characters and returns it through the blocker parameter
 * from BlockerActivityUtil rather than through setResult. Both buttons record a result on
 * mBlockerParam before finishing. The overridden finish then releases the blocker.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.sample.R;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

public class EnvelopInputPassword extends Activity {
	public final static int mInputPasswordDialogID = 74000;
	
	public final static String mPasswordKey = "input_password_password_key";
	
	private String mPassword;
	
	private BlockerActivityResult mBlockerParam;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.envelop_input_password);
        
        Intent receivedIntent = getIntent();
        mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
        
        Button aOKButton = (Button)findViewById(R.id.input_password_ok_btn);
        Button aCancelButton = (Button)findViewById(R.id.input_password_cancel_btn);
        
        aOKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
        aCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBlockerParam.setBlockerResult(RESULT_CANCELED);
				finish();
			}
		});
    }
    private void onOKButtonClick(View v) {
    	TextView aPasswordTextView = (TextView)findViewById(R.id.input_password_edittext);
    	mPassword = aPasswordTextView.getText().toString();
    	// Length counts characters: a seven-character entry shows a toast and keeps the screen
    	// open, while eight or more is accepted.
    	if(mPassword==null || mPassword.length() < 8) {
    		Toast.makeText(this, R.string.password_length_error, Toast.LENGTH_SHORT).show();
    	}
    	else {
    		Intent aIntent = new Intent();   		
    		// The caller reads the password from this intent under mPasswordKey.
    		aIntent.putExtra(mPasswordKey, mPassword);
    		
    		mBlockerParam.setBlockerResult(RESULT_OK, aIntent);
    		this.finish();
    	}
    }
    /**
     * Both button paths end here, so the blocker is released carrying whatever result was set just
     * before.
     */
    @Override
    public void finish(){
    	BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
    	super.finish();
    }	
}
