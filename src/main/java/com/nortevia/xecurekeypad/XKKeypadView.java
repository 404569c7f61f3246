/*
 * Shows the secure keypad as its own activity on top of a caller activity. It reads its inputs
 * (caller activity, edit text, core wrapper, logo drawable) from an XKParcelableParams extra. It
 * copies the caller's window flags, adding FLAG_SECURE and a half dim behind the window. It wires
 * the optional top bar's previous and next buttons from the edit text's focus ids, then hands the
 * same objects to the XKKeypad view and shows it. On finish it resizes the caller's view and
 * restores focus before hiding its own views.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class XKKeypadView extends Activity
{
	/**
	 * Id of a view in the caller activity, taken from the edit text; finish re-lays out that view.
	 */
	private int				mLayoutIdentifier 	= 0;
	private Activity		mCallerActivity		= null;
	private Drawable		mBlankLogoImage		= null;
	private XKEditText 		mXKEditText 		= null;
	private XKKeypadTopLayout mKeypadTopViewLayout 	= null;
	private	XKCoreWrapper 	mXKCoreWrapper 		= null;
	
	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);
		
		// Requesting NoTitle
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		// Exchange parameters
		Intent aIntent = getIntent();
		// The getters read static fields, so the values come from the most recently constructed
		// XKParcelableParams whichever way the extra arrives; none constructed means a null
		// activity and a failure at the next line.
		XKParcelableParams aXKParcelableParams = (XKParcelableParams) aIntent
				.getParcelableExtra(XKConstants.XKKeypadParcelableParams);

		mCallerActivity = aXKParcelableParams.getActivity();
		
		// Set Keypad flag
		WindowManager.LayoutParams aCallerLayoutParams = mCallerActivity.getWindow().getAttributes();
		// Starts from default layout params and copies only the caller's flags, so the caller's
		// other window attributes are not carried over.
		WindowManager.LayoutParams aLayoutParams = new WindowManager.LayoutParams();
		aLayoutParams.flags = aCallerLayoutParams.flags;
		aLayoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
		aLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		aLayoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(aLayoutParams);

		// Setting XKVIEW layout
		setContentView(getResources().getIdentifier("xk_keypad_view_activity", "layout",
				getPackageName()));

		mXKEditText = aXKParcelableParams.getXKEditText();
		mXKCoreWrapper = aXKParcelableParams.getXKCoreWrapper();
		mBlankLogoImage = aXKParcelableParams.getBlankLogoImage();
		mLayoutIdentifier = mXKEditText.getLayoutIdentifier();
		
		// The top bar is optional; if the layout lacks this id, findViewById returns null and all
		// button wiring is skipped.
		mKeypadTopViewLayout = (XKKeypadTopLayout)findViewById(getResources().getIdentifier("xk_keypad_top_layout", "id", getPackageName()));
		
		if( mKeypadTopViewLayout != null )
		{
			mKeypadTopViewLayout.initKeypadTopLayout();
			View aViewIncludeEditText = mXKEditText.getViewIncludeEditText();
			int aNextFocusUpID = mXKEditText.getNextFocusUpId();
			int aNextFocusDownID = mXKEditText.getNextFocusDownId();
			
			// View.NO_ID means the edit text has no neighbour above, so the previous button is
			// disabled; when the edit text sits inside a containing view, that view is passed too.
			if( aNextFocusUpID != View.NO_ID )
			{
				if( aViewIncludeEditText != null )
					mKeypadTopViewLayout.setPreviousButtonEvent(this, mCallerActivity, aViewIncludeEditText, aNextFocusUpID);
				else
					mKeypadTopViewLayout.setPreviousButtonEvent(this, mCallerActivity, aNextFocusUpID);
			}
			else
				mKeypadTopViewLayout.setPreviousButtonDisable();
					
			if( aNextFocusDownID != View.NO_ID )
			{
				if( aViewIncludeEditText != null )
					mKeypadTopViewLayout.setNextButtonEvent(this, mCallerActivity, aViewIncludeEditText, aNextFocusDownID);
				else
					mKeypadTopViewLayout.setNextButtonEvent(this, mCallerActivity, aNextFocusDownID);
			}
			else
				mKeypadTopViewLayout.setNextButtonDisable();
			
			// Gives the top bar the keypad's id so it can place itself above the keypad.
			mKeypadTopViewLayout.setAboveKeypad( getResources().getIdentifier("xk_keypad", "id", getPackageName()) );
			mKeypadTopViewLayout.setXKKeypadCustomInterface(mXKEditText.getXKKeypadCustomInterface());
		}
		
		// Registers this activity with the edit text, tying the two together while the keypad is
		// open.
		mXKEditText.setXKKeypadViewActivity(this);

		// The keypad must exist in the layout and gets the same shared objects before showXKKeypad
		// is called.
		XKKeypad aXKKeypad = (XKKeypad) findViewById(getResources().getIdentifier("xk_keypad", "id", getPackageName()));
		aXKKeypad.setXKCoreWrapper(mXKCoreWrapper);
		aXKKeypad.setXKEditText(mXKEditText);
		aXKKeypad.setCallerActivity(mCallerActivity);
		aXKKeypad.setXKBlankLogoImage(mBlankLogoImage);
		aXKKeypad.showXKKeypad();
		
	}//end onCreate
	
	@Override
	public void finish()
	{
		// Lays the caller's view out again with its own left and right but from top 0 down to the
		// full root view height.
		mCallerActivity.findViewById(mLayoutIdentifier).layout(mCallerActivity.findViewById(mLayoutIdentifier).getLeft(), 0,
				mCallerActivity.findViewById(mLayoutIdentifier).getRight(), mCallerActivity.getWindow().getDecorView().getRootView().getHeight());			
		mXKEditText.setFocus();
		
		if(mKeypadTopViewLayout != null)
		{
			mKeypadTopViewLayout.setVisibility(View.INVISIBLE);
			mKeypadTopViewLayout.setEnabled(false);
		}
		
		// The session timer is only ended when the edit text has an E2E URL.
		if(mKeypadTopViewLayout != null && mXKEditText.getE2EURL() != null)
			mKeypadTopViewLayout.endSessionTimer();
		
		XKKeypad aXKKeypad = (XKKeypad) findViewById(getResources().getIdentifier("xk_keypad", "id", getPackageName()));
		if(aXKKeypad != null)
		{
			aXKKeypad.setVisibility(View.INVISIBLE);
			aXKKeypad.setEnabled(false);
		}
		// Called last, after focus is returned and both keypad views are hidden and disabled.
		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back discards the input: the text is emptied and the core wrapper's index cleared before
		// the keypad closes.
		mXKEditText.setText("");
		mXKCoreWrapper.clearIndex();
		finish();
	}
	
}
