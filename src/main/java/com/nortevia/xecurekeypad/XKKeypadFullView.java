package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

 /* ***************************************************************************************
 * XecureKeypad 를 Full View 로 표시하는 Activity 입니다. 
 * ***************************************************************************************/
public class XKKeypadFullView extends Activity{
	
	/** XecureKeypad 호출한 Activity */
	private Activity mCallerActivity = null;

	/** XecureKeypad Blank Logo Drawable */
	private Drawable mBlankLogoImage = null;
	
	/** XecureKeypad EditText Dummy EditText */
	private EditText mDummyText = null;
	
	private XKEditText mXKEditText = null;
	private XKKeypadTopLayout mKeypadTopViewLayout = null;
	
	/** XecureKeypad Core Class */
	private XKCoreWrapper mXKCoreWrapper = null;
	
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		
		/** 타이틀 바 제거 **/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/** 현재 액티비티가 받은 인텐트를 얻음 **/
		Intent aIntent = getIntent();
		
		/** XKParcelableParams 로 저장했던 데이터를 읽어 옵니다. **/
		XKParcelableParams aXKParcelableParams = aIntent.getParcelableExtra(XKConstants.XKKeypadParcelableParams);

		// The intent must carry XKParcelableParams. The caller Activity taken from it supplies the
		// window flags below.
		mCallerActivity = aXKParcelableParams.getActivity();
		
		/** 호출한 Activity 의 Window flag 에 화면 캡처 방지 flag 추가 **/
		WindowManager.LayoutParams aCallerLayoutParams = mCallerActivity.getWindow().getAttributes();
		WindowManager.LayoutParams aLayoutParams = new WindowManager.LayoutParams();
		// The caller's window flags are copied so this window behaves like the caller's.
		// FLAG_SECURE is then added so the keypad cannot appear in screenshots or on non-secure
		// displays.
		aLayoutParams.flags = aCallerLayoutParams.flags;
		aLayoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
		// A fresh LayoutParams is applied, so every attribute other than flags goes back to its
		// default.
		getWindow().setAttributes(aLayoutParams);
		
		/** Keypad Full Activity Layout 설정 **/
		setContentView(getResources().getIdentifier("xk_keypad_fullview_activity", "layout", getPackageName()));
		
		/** XecureKeypad EditText 설정 **/
		mXKEditText = aXKParcelableParams.getXKEditText();
		/** XecureKeypad Core 설정 **/
		mXKCoreWrapper = aXKParcelableParams.getXKCoreWrapper();
		
		/** 블랭크 로고 이미지 설정**/
		mBlankLogoImage = aXKParcelableParams.getBlankLogoImage();
		
		/** Dummy EditText 설정 **/
		mDummyText = (EditText)findViewById(getResources().getIdentifier("xk_keypad_fullview_edittext", "id", getPackageName()));
		// The dummy box is disabled and not focusable, so the system keyboard never opens for it.
		// Only the keypad updates it.
		mDummyText.setEnabled(false);
		mDummyText.setFocusable(false);
		mDummyText.setFocusableInTouchMode(false);
		
		/** Dummy EditText Focus 시 Keyboard 가 보여지는 경우, 숨기기 처리 **/
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// This hides a system keyboard that may already be showing from the caller.
		InputMethodManager imm = (InputMethodManager) super.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mDummyText.getWindowToken(), 0);
		
		/** 서브타이틀 설정 **/
		String aSubTitle = mXKEditText.getSubTitle();
		// A null or empty subtitle leaves the layout's own text as it is.
		if (aSubTitle != null && aSubTitle.length() > 0) {
			
			TextView aSubTitleTextView = (TextView)findViewById(getResources().getIdentifier("xk_keypad_fullview_subtitle", "id", getPackageName()));
			aSubTitleTextView.setText(aSubTitle);
		}

		/** Full View Layout 의 백그라운드 이미지 할당 **/
		int aBackgroundID = mXKEditText.getBackgroundID();
		// A background id of 0 means none is set. An alpha of -1 or lower keeps the drawable's own
		// alpha, and otherwise Drawable alpha uses 0 to 255.
		if (aBackgroundID != 0) {
			
			Drawable aBackgroundImage = getResources().getDrawable(aBackgroundID);
			if(mXKEditText.getBackgroundAlpha() > -1) {
				aBackgroundImage.setAlpha(mXKEditText.getBackgroundAlpha());
			}
			
			LinearLayout aBackgroundLayout = (LinearLayout)findViewById(getResources().getIdentifier("xk_keypad_fullview_layout", "id", getPackageName()));
			aBackgroundLayout.setBackgroundDrawable(aBackgroundImage);
		}
		
		/** Keypad Top View Layout 설정 **/
		mKeypadTopViewLayout = ((XKKeypadTopLayout)findViewById(getResources().getIdentifier("xk_keypad_top_layout", "id", getPackageName())));
		
		// The top layout is optional. Without it, the previous and next buttons and the custom
		// interface are not set up.
		if (mKeypadTopViewLayout != null) {
			
			mKeypadTopViewLayout.initKeypadTopLayout();
			
			/** Top Layout 의 이전, 다음 버튼에 대한 동작 모드 설정 **/
			View aViewIncludeEditText = mXKEditText.getViewIncludeEditText();
			int aNextFocusUpID = mXKEditText.getNextFocusUpId();
			int aNextFocusDownID = mXKEditText.getNextFocusDownId();
			
			/** 이전 버튼 설정 **/
			if (aNextFocusUpID != View.NO_ID) {
				
				if(aViewIncludeEditText != null) {
					mKeypadTopViewLayout.setPreviousButtonEvent(this, mCallerActivity, aViewIncludeEditText, aNextFocusUpID);
				} else {
					mKeypadTopViewLayout.setPreviousButtonEvent(this, mCallerActivity, aNextFocusUpID);
				}
			} else {
				
				mKeypadTopViewLayout.setPreviousButtonDisable();
			}

			/** 다음 버튼 설정 **/
			if (aNextFocusDownID != View.NO_ID) {
				
				if(aViewIncludeEditText != null) {
					mKeypadTopViewLayout.setNextButtonEvent(this, mCallerActivity, aViewIncludeEditText, aNextFocusDownID);
				} else {
					mKeypadTopViewLayout.setNextButtonEvent(this, mCallerActivity, aNextFocusDownID);
				}
			} else {
				
				mKeypadTopViewLayout.setNextButtonDisable();
			}

			/** Top Layout Above 설정 **/
			mKeypadTopViewLayout.setAboveKeypad(getResources().getIdentifier("xk_keypad", "id", getPackageName()));
			/** XecureKeypad Top Layout Custom Interface 설정 **/
			mKeypadTopViewLayout.setXKKeypadCustomInterface(mXKEditText.getXKKeypadCustomInterface());
		}
		
		// The edit text is given this Activity before the keypad starts, so it is set before any
		// keypad input reaches it.
		mXKEditText.setXKKeypadViewActivity(this);
		
		XKKeypad aXKKeypad = (XKKeypad)findViewById(getResources().getIdentifier("xk_keypad", "id", getPackageName()));

		// The two-argument setter is the full-view form, which makes the keypad also fill the
		// dummy box.
		aXKKeypad.setXKEditText(mXKEditText, mDummyText);
		aXKKeypad.setXKCoreWrapper(mXKCoreWrapper);
		aXKKeypad.setXKBlankLogoImage(mBlankLogoImage);
		aXKKeypad.showXKKeypad();
	}
	
	public void finish() {
		
		// The session timer is stopped only when an E2E URL is set and the top layout exists, and
		// focus then returns to the edit text.
		if (mKeypadTopViewLayout != null && mXKEditText.getE2EURL() != null) {
			
			mKeypadTopViewLayout.endSessionTimer();
		}
		mXKEditText.setFocus();

		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		
		// Back clears both the shown text and the stored index, so no partial input is left
		// behind.
		mXKEditText.setText("");
		mXKCoreWrapper.clearIndex();
		
		finish();
	}

}
