/*
 * Shows a plain message taken from the intent; pressing the top-right button records -1 in the
 * blocker parameter and closes. Every finish call first passes the blocker parameter to
 * BlockerActivityUtil.finishBlockerActivity.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

public class SignMessageConfirm extends Activity
{
	private BlockerActivityResult mBlockerParam;
	
	public static final int mSignMessageConfirmID = 70520;
	
	public static final String mPlainMessageKey = "sign_message_confirm_plain_message_key";
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.sign_message_confirm_window );
		
		TextView message_textview = (TextView) findViewById(R.id.SignMsgTextView);
		message_textview.setText( getIntent().getStringExtra( mPlainMessageKey ));

		Intent receivedIntent = getIntent();
		// Read in onCreate so the parameter exists before any click or finish.
		mBlockerParam = BlockerActivityUtil.getParam(this, receivedIntent);
		
		setTopButtonListner();
	}
	
	private void setTopButtonListner()
	{
		final SignMessageConfirm confirm = this;
		Button imageButton = ( Button )findViewById( R.id.top_right_button );
		imageButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm.onClickTopButton();
			}
		});	
	}
	
	private void onClickTopButton()
	{
		// -1 is the value of Activity.RESULT_OK.
		mBlockerParam.setBlockerResult(-1);
		finish();
	}
	@Override
	public void finish() {
		// Runs before super.finish, including when the activity is closed by other paths such as
		// Back.
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		
		super.finish();
	}
}
