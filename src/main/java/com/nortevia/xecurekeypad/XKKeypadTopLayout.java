/*
 * Builds the strip shown above the secure keypad: a previous button, a next button, an image area
 * for the masked input and a session countdown label, laid out horizontally with weights.
 * initKeypadTopLayout must run first, once layout params exist, because it creates the child views
 * that every other method uses. The previous and next handlers move focus to an EditText in the
 * caller Activity, can force the soft keyboard to show, and then finish the current Activity. A
 * nested CountDownTimer updates the label every second. When it expires, it shows an expiry
 * message and notifies the optional XKKeypadCustomInterface.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class XKKeypadTopLayout extends LinearLayout {
	private LinearLayout mImageViewLayout = null;
	
	private ImageButton mPreviousButton = null;
	private ImageButton mNextButton = null;
	private ImageView mInputImageView = null;
	private TextView mTimerTextView = null;
	/**
	 * Created by the first refreshSessionTimer call and reused on later calls.
	 */
	private RestTimeCountDownTimer mSessionTimer = null;
	
	private XKKeypadCustomInterface mXKKeypadCustomInterface = null;
	private Context mContext = null;
	
	/**
	 * Set when the layout already has a fixed height, so that resizeKeypadTopLayout keeps that
	 * height instead of using a fraction of the screen.
	 */
	private boolean mUseDefineHeight = false;
	
	public XKKeypadTopLayout(Context aContext) {
		super(aContext);
		mContext = aContext;
	}
	
	public XKKeypadTopLayout(Context aContext, AttributeSet aAttributeSet) {
		super(aContext, aAttributeSet);
		mContext = aContext;
	}
	
	
	/**
	 * Both buttons start disabled in initKeypadTopLayout. This method enables the previous button
	 * and sets its accessibility label. aEditText must be non-null because the click handler
	 * dereferences it.
	 */
	private void setOnClickPreviousButton(final Activity aCurrentActivity, final Activity aCallerActivity, final EditText aEditText){	
		mPreviousButton.setClickable(true);
		mPreviousButton.setEnabled(true);
		mPreviousButton.setContentDescription("이전");
		mPreviousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getClass().toString() gives a string such as class android.widget.EditText,
				// whose last dot-separated part is EditText. A subclass yields a different simple
				// name, so only a plain EditText gets the keyboard-forcing listener.
				String[] aSplitStringArray = aEditText.getClass().toString().split("\\.");
				String aClassName = aSplitStringArray[aSplitStringArray.length - 1];
				
				aEditText.setFocusableInTouchMode(true);
				aEditText.setFocusable(true);

				if(aClassName.equals("EditText")){
					aEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// hasFocus is ignored, so the soft keyboard is requested through the
							// caller Activity's window and input service on both gaining and
							// losing focus.
							aCallerActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							InputMethodManager aInputMethodManager = (InputMethodManager) aCallerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							aInputMethodManager.showSoftInput(v, 0);
						}
					});
				}
				
				aEditText.requestFocus();
				aCurrentActivity.finish();
			}
		});
	}
	
	/**
	 * Looks up the target field inside aView, whereas the other overload searches the caller
	 * Activity's views.
	 */
	public void setPreviousButtonEvent(final Activity aCurrentActivity, final Activity aCallerActivity, View aView, int aPreviousEditTextID){
		EditText aEditText = (EditText) aView.findViewById(aPreviousEditTextID);
		
		setOnClickPreviousButton(aCurrentActivity, aCallerActivity, aEditText);
	}
	
	public void setPreviousButtonEvent(final Activity aCurrentActivity, final Activity aCallerActivity, int aPreviousEditTextID){
		EditText aEditText = (EditText) aCallerActivity.findViewById(aPreviousEditTextID);
		
		setOnClickPreviousButton(aCurrentActivity, aCallerActivity, aEditText);
	}
	
	/**
	 * Mirrors setOnClickPreviousButton for the next button, with the same requirement that
	 * aEditText be non-null.
	 */
	private void setOnClickNextButton(final Activity aCurrentActivity, final Activity aCallerActivity, final EditText aEditText){
		mNextButton.setClickable(true);
		mNextButton.setEnabled(true);	
		mNextButton.setContentDescription("다음");
		mNextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] aSplitStringArray = aEditText.getClass().toString().split("\\.");
				String aClassName = aSplitStringArray[aSplitStringArray.length - 1];
				
				aEditText.setFocusableInTouchMode(true);
				aEditText.setFocusable(true);

				if(aClassName.equals("EditText")){
					aEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							aCallerActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							InputMethodManager aInputMethodManager = (InputMethodManager) aCallerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							aInputMethodManager.showSoftInput(v, 0);
						}
					});
				}
				
				aEditText.requestFocus();
				aCurrentActivity.finish();
			}
		});
	}
	
	public void setNextButtonEvent(final Activity aCurrentActivity, final Activity aCallerActivity, View aView, int aNextEditTextID){
		EditText aEditText =  (EditText) aView.findViewById(aNextEditTextID);
		
		setOnClickNextButton(aCurrentActivity, aCallerActivity, aEditText);
	}
	
	public void setNextButtonEvent(final Activity aCurrentActivity, final Activity aCallerActivity, int aNextEditTextID){
		EditText aEditText =  (EditText) aCallerActivity.findViewById(aNextEditTextID);
		
		setOnClickNextButton(aCurrentActivity, aCallerActivity, aEditText);
	}
	
	public TextView getTimerTextView(){
		return mTimerTextView;
	}
	
	public ImageView getInputImageView(){
		return mInputImageView;
	}
	
	public ImageButton getPreviousButton(){
		return mPreviousButton;
	}
	
	public ImageButton getNextButton(){
		return mNextButton;
	}
	
	/**
	 * INVISIBLE hides the buttons but keeps their space, so the weighted layout does not shift.
	 */
	public void setButtonInvisible(){
		mPreviousButton.setVisibility(View.INVISIBLE);
		mNextButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Stops clicks and focus and swaps in the disabled image, but leaves the enabled state
	 * unchanged. A later setPreviousButtonEvent call restores clicking but not the normal
	 * background.
	 */
	public void setPreviousButtonDisable(){
		mPreviousButton.setClickable(false);
		mPreviousButton.setFocusable(false);
		mPreviousButton.setFocusableInTouchMode(false);
		
		mPreviousButton.setBackgroundResource(mContext.getResources().getIdentifier("prev_button_disable", "drawable", mContext.getPackageName()));
	}

	public void setNextButtonDisable(){
		mNextButton.setClickable(false);
		mNextButton.setFocusable(false);
		mNextButton.setFocusableInTouchMode(false);
		
		mNextButton.setBackgroundResource(mContext.getResources().getIdentifier("next_button_disable", "drawable", mContext.getPackageName()));
	}
	
	public void setAboveKeypad(int aKeypadID){
		// The parent must be a RelativeLayout, or this cast throws ClassCastException. The rule
		// places this strip directly above the view whose ID is aKeypadID.
		RelativeLayout.LayoutParams aLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		aLayoutParams.addRule(RelativeLayout.ABOVE, aKeypadID);
		setLayoutParams(aLayoutParams);
	}
	
	public void initKeypadTopLayout(){
		// Layout params must already be set here. Any height other than WRAP_CONTENT counts as
		// caller-defined and is kept on resize.
		if(getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT){
			mUseDefineHeight = true;
		}
		
		mPreviousButton = new ImageButton(mContext);
		mNextButton = new ImageButton(mContext);
		// Both buttons share one params object: width 50 and weight 1 each, against weight 8 for
		// the image area, which therefore takes most of the spare width.
		LinearLayout.LayoutParams aLayoutParams = new LayoutParams(50, LayoutParams.MATCH_PARENT, 1.0f);

		//이전 버튼
		mPreviousButton.setLayoutParams(aLayoutParams);
		mPreviousButton.setAdjustViewBounds(true);
		mPreviousButton.setBackgroundResource(mContext.getResources().getIdentifier("prev_button", "drawable", mContext.getPackageName()));
		mPreviousButton.setPadding(0, 0, 0, 0);
		mPreviousButton.setClickable(false);
		mPreviousButton.setEnabled(false);

		//다음 버튼
		mNextButton.setLayoutParams(aLayoutParams);
		mNextButton.setAdjustViewBounds(true);
		mNextButton.setBackgroundResource(mContext.getResources().getIdentifier("next_button", "drawable", mContext.getPackageName()));
		mNextButton.setPadding(0, 0, 0, 0);
		mNextButton.setClickable(false);
		mNextButton.setEnabled(false);
		
		addView(mPreviousButton);
		addView(mNextButton);
		
		//보안 입력 구간 이미지 뷰
		mInputImageView = new ImageView(mContext);
		LinearLayout.LayoutParams aLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mInputImageView.setLayoutParams(aLayoutParams1);
		mImageViewLayout = new LinearLayout(mContext);
		// The wrapper takes weight 8 and centers the input image, which itself stays at its
		// wrapped size.
		LinearLayout.LayoutParams aLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 8.0f);
		mImageViewLayout.setGravity(Gravity.CENTER);
		mImageViewLayout.setLayoutParams(aLayoutParams2);	
		mImageViewLayout.addView(mInputImageView);
	
		addView(mImageViewLayout);
		
		//세션 카운팅 텍스트 뷰
		mTimerTextView = new TextView(mContext);			
		LinearLayout.LayoutParams aLayoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTimerTextView.setLayoutParams(aLayoutParams3);
		mTimerTextView.setTextColor(Color.BLACK);
		// The timer text sits at the bottom right of its own column, after the image area.
		mTimerTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		addView(mTimerTextView);
	}
	
	public void resizeKeypadTopLayout(){
		ViewGroup.LayoutParams aLayoutParams = getLayoutParams();
		
		// If layout params are missing, the NullPointerException is swallowed and the height stays
		// as it was.
		try{
			// Without a defined height, the strip becomes 7 percent of the screen height in
			// integer math. For example, 1920 px gives 1920 * 7 / 100 = 134 px.
			aLayoutParams.height = mUseDefineHeight ? aLayoutParams.height : mContext.getResources().getDisplayMetrics().heightPixels * 7 / 100;
			setLayoutParams(aLayoutParams);
		}catch(NullPointerException aException){

		}
	}
	
	/**
	 * The timer is built only once. Later calls cancel it and restart it with the duration from
	 * the first call, so a different aStartTime has no effect. For example, 300 gives 300000 ms,
	 * ticking every 1000 ms.
	 */
	public void refreshSessionTimer(int aStartTime){
		if(mSessionTimer != null){
			mSessionTimer.cancel();
		}else{
			mSessionTimer = new RestTimeCountDownTimer((aStartTime * 1000), 1000);
		}
		
		mSessionTimer.start();
	}
	
	/**
	 * Does nothing before a timer has been created.
	 */
	public void endSessionTimer(){
		if(mSessionTimer != null){
			mSessionTimer.cancel();
		}	
	}
	
	public void setXKKeypadCustomInterface(XKKeypadCustomInterface aXKKeypadCustomInterface){
		mXKKeypadCustomInterface = aXKKeypadCustomInterface;
	}
	
	private class RestTimeCountDownTimer extends CountDownTimer{

		public RestTimeCountDownTimer(long aStartTime, long aInterval) {
			super(aStartTime, aInterval);
		}
		
		/**
		 * Shows the expiry text, then passes the Context to the interface if one has been set.
		 */
		public void onFinish() {
			mTimerTextView.setText("보안 세션 만료");
			
			if(mXKKeypadCustomInterface != null){
				mXKKeypadCustomInterface.onFinishSessionTime(mContext);
			}
		}

		/**
		 * Receives the remaining milliseconds from CountDownTimer and truncates them to whole
		 * seconds. For example, 125000 gives 2 minutes 5 seconds, shown as 2, a colon and 05,
		 * while 9000 gives 0 minutes and is shown as 09 with the seconds suffix.
		 */
		public void onTick(long aCurrentSecond) {
			String aRestTime = new String();
			int aSecond = (int) (aCurrentSecond / 1000);
			int aMinute = aSecond / 60;
			aSecond %= 60;
			
			aRestTime += "보안 세션 ";
			
			// When minutes remain, the seconds are zero-padded with no suffix, and the suffix is
			// added only in the under-a-minute branch.
			if(aMinute != 0){
				aRestTime += aMinute + " : ";
				
				if(aSecond < 10){
					aRestTime += "0" + aSecond;
				}else{
					aRestTime += aSecond;
				}
			}else{
				if(aSecond < 10){
					aRestTime +="0" + aSecond + "초";
				}else{
					aRestTime += aSecond + "초";
				}
			}
					
			mTimerTextView.setText(aRestTime);
		}
	}
}
