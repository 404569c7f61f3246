/*
 * Provides a text field that keeps the system keyboard down and opens a separate keypad activity
 * instead, then reads the entered value back through an XKCoreWrapper. Each instance uses its
 * hashCode as session ID and keeps its wrapper in a map shared by all instances. A click or
 * gaining focus hides the soft keyboard and calls startKeypad. Its DoProgress task shows a
 * progress dialog, packs the wrapper, field and activity into XKParcelableParams, and starts the
 * chosen keypad activity for a result on the host activity. The keypad activity must be registered
 * through setXKKeypadViewActivity before inputComplete or inputCancel can close it.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class XKEditText extends EditText {

	private Activity mActivity			= null;
	private int mXKType				= XKConstants.XKKeypadType.XKKeypadTypeNumber;
	private int mXKViewType			= XKConstants.XKViewType.XKViewTypeNormalView; 
	private int mXKInputMaxLength	= XKConstants.XKKeypadDefaultMaxLength;
	
	private XKCoreWrapper mXKCoreWrapper	= null;
	private String mSessionID				= null;
	private String mE2EURL					= null;
	private Drawable mXKBlankLogoImage		= null;
	private boolean mUseFocus				= true;
	private boolean mUseFocusableInTouchMode = true;
	private boolean	mUseInputButton			= false;
	/**
	 * Static, so wrappers are looked up by session ID across all instances; initialize reuses an
	 * entry with the same ID instead of creating a new one.
	 */
	private static Map<String, XKCoreWrapper> mCoreMap = new HashMap<String, XKCoreWrapper>();
	private Activity mXKKeypadViewActivity = null;
	private int mLayoutIdentifier = -1;
	private int mXKBackgroundID = 0, mXKBackgroundAlpha = -1;
	private String mSubTitle = null;
	private View mViewIncludeEditText = null;
	private XKKeypadCustomInterface mXKKeypadCustomInterface = null;

	public XKEditText(Context context) {
		super(context);
		initialize(context);
	}
	
	public XKEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	public XKEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	/**
	 * The context must be an Activity, since it is cast and later used to launch the keypad and
	 * reach the window. The keypad type is set to qwerty here, replacing the number default from
	 * the field initializer.
	 */
	private void initialize(Context context) {
		mSessionID = String.valueOf(this.hashCode());
		mActivity = (Activity)context;
		mXKType = XKConstants.XKKeypadType.XKKeypadTypeQwerty;
		mXKInputMaxLength = XKConstants.XKKeypadDefaultMaxLength;
		
		// If another field already stored a wrapper under the same hashCode string, that wrapper
		// is shared; otherwise a new one is made and stored.
		mXKCoreWrapper = mCoreMap.get(String.valueOf(mSessionID));
		
		if (mXKCoreWrapper == null) {
			mXKCoreWrapper = new XKCoreWrapper(mSessionID);
		}
	
		if (mCoreMap.containsKey(String.valueOf(mSessionID))) {
			mCoreMap.remove(String.valueOf(mSessionID));
		}
		
		mCoreMap.put(String.valueOf(mSessionID), mXKCoreWrapper);
		mXKCoreWrapper.setUseSessionRefresh(true);
		setEvent();
	}
		
	public void setFocus(){
		setFocusableInTouchMode(mUseFocusableInTouchMode);
		setFocusable(mUseFocus);
	}
	
	private void setEvent() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current focus flags are saved so setFocus can restore them later. A field
				// with both flags off is made focusable and given focus, and the focus listener
				// then opens the keypad; otherwise the keypad opens from here.
				mUseFocus = isFocusable();
				mUseFocusableInTouchMode = isFocusableInTouchMode();
				if (mUseFocus == false  && mUseFocusableInTouchMode == false) {
					setFocusableInTouchMode(true);
					setFocusable(true);
					requestFocus();
				} else {
					hideSoftKeyboard(v);
					startKeypad();
				}
			}
		});
		
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				// 시스템 키보드가 올라오지 않도록 터치 처리 중에는 입력 타입을 0으로 둔다.
				int aInputType = getInputType();
				setInputType(0);
				onTouchEvent(event);
				setInputType(aInputType);
				// Returning true consumes the event, but onTouchEvent above has already run, so
				// click and focus handling still take place.
				return true;
			}
		});

		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					hideSoftKeyboard(v);
					startKeypad();
				}
			}
		});
	}

	public void setXKKeypadCustomInterface(XKKeypadCustomInterface pXKKeypadCustomInterface) {
		mXKKeypadCustomInterface = pXKKeypadCustomInterface;
	}
	
	public XKKeypadCustomInterface getXKKeypadCustomInterface() {
		return mXKKeypadCustomInterface;
	}
	
	public void setXKKeypadViewActivity(Activity pXKKeypadViewActivity) {
		mXKKeypadViewActivity = pXKKeypadViewActivity;
	}
	
	/**
	 * Both this and inputCancel need setXKKeypadViewActivity to have been called first;
	 * inputCancel goes through the keypad activity's back handling instead of just finishing it.
	 */
	public void inputComplete() {
		mXKKeypadViewActivity.finish();
	}
	
	public void inputCancel() {
		mXKKeypadViewActivity.onBackPressed();
	}
	
	public String getKeypadID() {
		return mSessionID;
	}
	
	public void setUseInputButton(boolean pUseInputButton) {
		mUseInputButton = pUseInputButton;
	}
	
	public boolean getUseInputButton() {
		return mUseInputButton;
	}
	
	
	public void setXKKeypadType(int pXKKeypadType) {
		mXKType = pXKKeypadType;
	}
	
	public int getKeypadType() {
		return mXKType;
	}
	
	public void setXKViewType(int pXNKKeypadViewType) {
		mXKViewType = pXNKKeypadViewType;		
	}
	
	public int getKeypadViewType() {
		return mXKViewType;
	}
	
	public void setXKKeypadMaxLength(int pXKKeypadMaxLength) {
		mXKInputMaxLength = pXKKeypadMaxLength;
	}
	
	public int getKeypadMaxLength() {
		return mXKInputMaxLength;
	}
	
	public void setE2EURL(String pE2EURL) {
		mE2EURL	= pE2EURL;
	}
	
	public String getE2EURL() {
		return mE2EURL;
	}
	
	public void setLayoutIdentifier(int pLayoutIdentifier) {
		mLayoutIdentifier = pLayoutIdentifier;
	}
	
	public int getLayoutIdentifier() {
		return mLayoutIdentifier;
	}
	
	public void setViewIncludeEditText(View pViewIncludeEditText) {
		mViewIncludeEditText = pViewIncludeEditText;
	}
	
	public View getViewIncludeEditText() {
		return mViewIncludeEditText;
	}
	
	public void setSubTitle(String pSubTitle) {
		mSubTitle = pSubTitle;
	}
	
	public String getSubTitle() {
		return mSubTitle;
	}
	
	public void setBackground(int pBackgroundID, int pAlpha){ 
		mXKBackgroundID = pBackgroundID;
		mXKBackgroundAlpha = pAlpha;
	}
	
	public int getBackgroundID(){
		return mXKBackgroundID;
	}

	public int getBackgroundAlpha(){
		return mXKBackgroundAlpha;
	}
		
	public void setBlankLogoImage(Drawable pBlankLogoImage) {
		mXKBlankLogoImage = pBlankLogoImage;
	}
	
	/**
	 * Only this field's wrapper is replaced; the entry in mCoreMap keeps the old one.
	 */
	public void setXKCoreWrapper(XKCoreWrapper pXKCoreWrapper) {
		mXKCoreWrapper = pXKCoreWrapper;
	}
	
	/**
	 * Returns an empty string when no wrapper is set, as do getEncryptedData and getDataE2E.
	 */
	public String getData() {
		String aUnpackedData = "";
		
		if (mXKCoreWrapper != null) {
			aUnpackedData = mXKCoreWrapper.getUnpackedData();
		}
		
		return aUnpackedData;
	}
	
	public String getEncryptedData(byte[] pRandomValue) {
		String aEncryptedData = "";
		
		if (mXKCoreWrapper != null) {
			aEncryptedData = mXKCoreWrapper.getEncryptedData(pRandomValue);
		}
		
		return aEncryptedData;
	}
	
	public String getDataE2E() {
		String aPackedData = "";
		
		if (mXKCoreWrapper != null) {
			aPackedData = mXKCoreWrapper.getpackedData();
		}
		
		return aPackedData;
	}
	
	public String getE2ESessionID() {
		return mXKCoreWrapper.getE2ESessionID();
	}
	
	public String getE2EToken() {
		return mXKCoreWrapper.getE2EToken();
	}
	
	@SuppressWarnings("deprecation")
	private void hideSoftKeyboard(View v) {
		// Setting the window's soft input mode to always hidden, in addition to hiding the
		// keyboard now, keeps the window from showing it again on its own.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager) super.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}	
	
	public void startKeypad() {
		@SuppressWarnings("unchecked")
		DoProgress aDoProgress = new DoProgress(this);
		
		// From Honeycomb on, plain execute runs tasks one after another on a single thread, so the
		// thread pool executor is named explicitly; older versions use execute.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB) {
			aDoProgress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
		} else {
			aDoProgress.execute();
		}
	}
	
	private class DoProgress extends AsyncTask<Void, Void, Void> {
		private XKEditText mXKEditText = null;
		private Intent mIntent = null;
		private ProgressDialog mProgressDialog = null;
		
		public DoProgress(XKEditText pXKEditText) {			
			this.mXKEditText = pXKEditText;
		}
		
		@Override
		protected void onPreExecute() {
			this.mProgressDialog = new ProgressDialog(mActivity);
			this.mProgressDialog.setMessage("보안키패드를 호출합니다");
			this.mProgressDialog.setIndeterminate(true);
			this.mProgressDialog.setCanceledOnTouchOutside(false);
			// Cancelling the dialog cancels the task, so onCancelled runs instead of onPostExecute
			// and no keypad is started.
			this.mProgressDialog.setCancelable(true);
			this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					DoProgress.this.cancel(true);
				}
			});
			this.mProgressDialog.show();			
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and only prepares the intent; the launch itself happens in
			// onPostExecute on the UI thread.
			XKParcelableParams aXKParcelableParams = new XKParcelableParams(mXKCoreWrapper, this.mXKEditText, mActivity, mXKBlankLogoImage);
			
            // The full view type opens XKKeypadFullView; any other value opens XKKeypadView.
            if (mXKViewType == XKConstants.XKViewType.XKViewTypeFullView) {
                mIntent = new Intent(mActivity, XKKeypadFullView.class);
            } else {
                mIntent = new Intent(mActivity, XKKeypadView.class);
            }
            
            mIntent.putExtra(XKConstants.XKKeypadParcelableParams, aXKParcelableParams);				
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aResult) {
			// The result goes to the host activity's onActivityResult with request code
			// XKConstants.XKKeypadRequestCode (50000), not to this view.
			mActivity.startActivityForResult(this.mIntent, XKConstants.XKKeypadRequestCode);
			this.mProgressDialog.dismiss();
			this.cancel(true);
			
			super.onPostExecute(aResult);
		}
		
		@Override
		protected void onCancelled() {
			this.mProgressDialog.dismiss();
			this.cancel(true);
			
			super.onCancelled();
		}
	}
}
