package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

 /* ***************************************************************************************
 * XecureKeypad View 입니다.
 * ***************************************************************************************/
public class XKKeypad extends RelativeLayout {

	/** XecureKeypad Type **/
	private int mXKType = 0;
	/** XecureKeypad Set LayoutParams ViewType **/
	private int mXKViewType = 0;
	/** XecureKeypad Full View Caller Background Layout ID**/
	private int mLayoutIdentifier = 0;

	/** XecureKeypad QWERTY Keypad Class **/
	private XKQwertyKeypad mXKQwertyKeypad = null;
	/** XecureKeypad Number Keypad Class **/
	private XKNumberKeypad mXKNumberKeypad = null;
	/** XecureKeypad Top Layout Class **/
	private XKKeypadTopLayout mXKKeypadTopLayout = null;
	/** XecureKeypad EdiText **/
	private XKEditText mXKEditText = null;
	/** XecureKeypad Core Class **/
	private XKCoreWrapper mXKCoreWrapper = null;
	/** XecureKeypad Dummy EditText **/
	private EditText mDummyEditText = null;
	/** XecureKeypad Blank Logo Drawable **/
	private Drawable mXKBlankLogoImage = null;
	/** XecureKeypad Caller Activity **/
	private Activity mCallerActivity = null;
	/** Caller layout that holds the global layout listener **/
	private View mCallerLayout = null;
	/** Global layout listener that reapplies the background shift **/
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = null;

	private Context mContext = null;
	private Activity mActivity =null;
	
	/**
	 * XecureKeypad Constructor
	 * 
	 * @param pContext
	 */
	public XKKeypad(Context pContext) {
		
		super(pContext);
		
		mContext = pContext;
		// The context must be an Activity; any other context throws ClassCastException here.
		// mActivity is later used to find the top layout and to finish on failure.
		mActivity = (Activity)mContext;
	}
	
	
	public XKKeypad(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
		
		mContext = pContext;
		// This has the same rule as the one-argument constructor: the context must be an Activity.
		mActivity = (Activity)mContext;
	}

	/**
	 * XecureKeypad 초기화 함수
	 */
	private void initKeypad() {
		/** Keypad Type Get **/
		mXKType = mXKEditText.getKeypadType();
		// The keypad type and view type come from mXKEditText, so setXKEditText must be called
		// before showXKKeypad. This runs from onPreExecute on the UI thread.
		mXKViewType = mXKEditText.getKeypadViewType();
		
		/** BackgroundLayout 의 ID 값 **/
		if(mXKViewType == 0) {
			
			// The caller layout id is read only for view type 0. Only that type moves the caller
			// layout in onPostExecute.
			mLayoutIdentifier = mXKEditText.getLayoutIdentifier();
		}

		// Type 0 is the number keypad and 1 is the QWERTY keypad. Any other type creates no
		// keypad, and every later switch then does nothing.
		switch (mXKType) {
		
		/** 숫자 키패드 **/
		case 0:
			
			mXKNumberKeypad = new XKNumberKeypad(mContext);
			
			mXKNumberKeypad.setXKCoreWrapper(mXKCoreWrapper);
			mXKNumberKeypad.setXKEditText(mXKEditText, mDummyEditText);
			mXKNumberKeypad.setXKBlankLogoImage(mXKBlankLogoImage);
			mXKNumberKeypad.initKeypad();
			break;

		/** 쿼티 키패드 **/
		case 1:
			
			mXKQwertyKeypad = new XKQwertyKeypad(mContext);			
		
			mXKQwertyKeypad.setXKCoreWrapper(mXKCoreWrapper);
			mXKQwertyKeypad.setXKEditText(mXKEditText, mDummyEditText);
			mXKQwertyKeypad.setXKBlankLogoImage(mXKBlankLogoImage);
			mXKQwertyKeypad.initKeypad();
			break;

		default:
			break;
		}
	}

	/**
	 * XecureKeypad 인덱스 생성하는 함수
	 * 
	 * @return 생성 결과 값
	 */
	private int makeXKKeypadIndex() {
		
		// A value of 0 means success, and onPostExecute builds the keypad only on 0. This runs on
		// the background thread from doInBackground.
		int aResult = 0;

		switch (mXKType) {
		
		/** 숫자 키패드 **/
		case 0:
			
			aResult = mXKNumberKeypad.makeXKKeypadIndex();
			break;

		/** 쿼티 키패드 **/
		case 1:
			
			aResult = mXKQwertyKeypad.makeXKKeypadIndex();
			break;

		default:
			break;
		}

		return aResult;
	}

	/**
	 * XecureKeypad 버튼 이미지 설정 함수
	 * 
	 * 사용자가 설정한 버튼 이미지와 Blank Logo 이미지로 설정합니다.
	 */
	private void setXKKeypadButtonImage() {
		
		switch (mXKType) {
		
		/** 숫자 키패드 **/
		case 0:
			
			mXKNumberKeypad.setXKKeypadButtonImage();
			break;

		/** 쿼티 키패드 **/
		case 1:
			
			mXKQwertyKeypad.setXKKeypadButtonImage();
			break;

		default:
			break;
		}
	}

	/**
	 * XecureKeypad 를 생성하는 함수
	 * 
	 * 전체적으로 XecureKeypad를 생성하는 메소드 입니다.
	 * Layout, Button 의 이미지 및 Event, 기타설정을 하게 됩니다. 
	 */
	private void setXKKeypad() {
		
		ArrayList<LinearLayout> aXKKeypadLayoutList = null;

		switch (mXKType) {
		
		/** 숫자 키패드 **/
		case 0:
			
			mXKNumberKeypad.setXKKeypad();
			aXKKeypadLayoutList = mXKNumberKeypad.getXKKeypadLayoutList();
			break;

		/** 쿼티 키패드 **/
		case 1:
			
			mXKQwertyKeypad.setXKKeypad();
			aXKKeypadLayoutList = mXKQwertyKeypad.getXKKeypadLayoutList();
			break;

		default:
			return;
		}

		// The keypad row layouts are added as children in list order, so the list order is the
		// on-screen stacking order.
		for (int aIndexCount = 0; aIndexCount < aXKKeypadLayoutList.size(); aIndexCount++) {
			
			addView(aXKKeypadLayoutList.get(aIndexCount));
		}
		
		// The top layout is looked up by resource name in the owning Activity, not in this view.
		// It must exist in that Activity's content view.
		mXKKeypadTopLayout = ((XKKeypadTopLayout) mActivity.findViewById(getResources().getIdentifier(
				"xk_keypad_top_layout", "id", mActivity.getPackageName())));
		
		/** 이전, 다음, 홈, 완료 버튼이 있는 LinearLayout 을 설정 합니다. **/
		mXKKeypadTopLayout.resizeKeypadTopLayout();
		mXKKeypadTopLayout.setVisibility(View.VISIBLE);
		mXKKeypadTopLayout.setEnabled(true);

		/** 키패드 Visibility 설정 **/
		setVisibility(View.VISIBLE);
		// Being enabled also gates the global layout listener that reapplies
		// resizeBackgroundLayout.
		setEnabled(true);
	}

	/**
	 * 키패드에 에디트 박스가 가려지는 경우 호출한 레이아웃을 위로 이동시키는 함수
	 */
	private void resizeBackgroundLayout() {
		
		// This is the extra gap in pixels kept between the edit box and the keypad. For example,
		// with a window of 1920, a keypad of 700 and a top layout of 100, the usable height is
		// 1120. An edit box at y=1100 with height 100, bottom padding 10 and margin 6 gives
		// 1100+100+10+6+4=1220. The top margin is then 1120-1220=-100, so the layout moves up 100.
		final int XKEDITTEXT_MARGIN = 4;
		
		int aCallerLayoutSize = 0;
		int aXKEditTextBottomMargin = 0;
		int aXKKeypadLocation = 0;
		int aTopLayoutHeight = 0;
		int aXKKeypadHeight = 0;
		int aTopMargin = 0;
		
		/** 에디트 박스 윈도우 좌표 저장 배열 **/
		int[] aXKEditTextLocation = new int[2];
		
		/** 에디트 박스 위치값 **/
		mXKEditText.getLocationInWindow(aXKEditTextLocation);

		MarginLayoutParams aXKEditTextLayoutParams = (MarginLayoutParams) mXKEditText.getLayoutParams();

		if (aXKEditTextLayoutParams != null) {
			
			aXKEditTextBottomMargin = aXKEditTextLayoutParams.bottomMargin;

			/** 키패드 높이 값 **/
			switch (mXKType) {
			
			/** 숫자 키패드 **/
			case 0:
				
				aXKKeypadHeight = mXKNumberKeypad.getXKKeypadHeight();
				break;

			/** 쿼티 키패드 **/
			case 1:
				
				aXKKeypadHeight = mXKQwertyKeypad.getXKKeypadHeight();
				break;

			default:
				break;
			}

			if (mXKKeypadTopLayout != null) {
				
				aTopLayoutHeight = mXKKeypadTopLayout.getLayoutParams().height;
			}

			/** 호출한 레이아웃의 사이즈 **/
			aCallerLayoutSize = mCallerActivity.getWindow().getDecorView().getRootView().getHeight() - aXKKeypadHeight - aTopLayoutHeight;

			/** 에디트 박스의 Y값 + 높이 + 패딩 + 마진값 **/
			aXKKeypadLocation = aXKEditTextLocation[1] + mXKEditText.getHeight() + mXKEditText.getPaddingBottom() + aXKEditTextBottomMargin + XKEDITTEXT_MARGIN;
			// A non-negative result means the edit box already clears the keypad and nothing
			// moves.
			aTopMargin = aCallerLayoutSize - aXKKeypadLocation;
			
			/**현재 레이아웃의 이동시킬 크기 **/
			if (aTopMargin < 0) {
				// layout() shifts the view without changing its LayoutParams, so the next layout
				// pass puts it back. For this reason onPostExecute reapplies the shift after every
				// global layout.
				mCallerActivity.findViewById(mLayoutIdentifier).layout(mCallerActivity.findViewById(mLayoutIdentifier).getLeft(),
						mCallerActivity.findViewById(mLayoutIdentifier).getTop() + aTopMargin,
						mCallerActivity.findViewById(mLayoutIdentifier).getRight(),
						mCallerActivity.findViewById(mLayoutIdentifier).getBottom() + aTopMargin);
			}
		}
	}

	/**
	 * 커서위치를 첫 버튼으로 바꾸는 함수
	 * 
	 * 화면상에서 첫 번째에 오는 버튼으로 포커스를 변경하는 함수입니다.
	 */
	private void setFirstButtonFocus() {
		
		switch (mXKType) {
		
		/** 숫자 키패드 **/
		case 0:
			
			mXKNumberKeypad.setFirstButtonFocus();
			break;

		/** 쿼티 키패드 **/
		case 1:
			
			mXKQwertyKeypad.setFirstButtonFocus();
			break;

		default:
			break;
		}
	}

	/**
	 * onConfigurationChanged 함수
	 * 
	 * 핸드폰 화면 전환시 호출되는 이벤트를 처리하는 함수
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		
		// The keypad is rebuilt for the new configuration first, then the top layout is resized to
		// match it.
		switch (mXKType) {
		
		/** 숫자 키패드 **/
		case 0:
			
			mXKNumberKeypad.changeConfiguration();
			break;

		/** 쿼티 키패드 **/
		case 1:
			
			mXKQwertyKeypad.changeConfiguration();
			break;

		default:
			break;
		}

		if (mXKKeypadTopLayout != null) {
			mXKKeypadTopLayout.resizeKeypadTopLayout();
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * XKEditText 설정 함수
	 * 
	 * Normal View 일 경우 XKEditText 정보를 설정하는 함수입니다.
	 * 
	 * @param pXKEditText
	 *            XKEditText 클래스
	 */
	public void setXKEditText(XKEditText pXKEditText) {
		
		mXKEditText = pXKEditText;
	}

	/**
	 * XKEditText 및 Dummy EditText 설정 함수
	 * 
	 * Full View 일 경우 XKEditText 및 Dummy EditText 정보를 설정하는 함수입니다.
	 * 
	 * @param pXKEditText
	 *            XKEditText 클래스
	 * @param pDummyEditText
	 *            XKEditText 관련 Dummy EditText
	 */
	public void setXKEditText(XKEditText pXKEditText, EditText pDummyEditText) {
		
		mXKEditText = pXKEditText;
		mDummyEditText = pDummyEditText;
	}

	/**
	 * mXKCoreWrapper 설정 함수
	 * 
	 * @param pXKCoreWrapper
	 */
	public void setXKCoreWrapper(XKCoreWrapper pXKCoreWrapper) {
		
		mXKCoreWrapper = pXKCoreWrapper;
	}

	/**
	 * XecureKeypad 가 호출된 Activity 설정 함수
	 * 
	 * @param pCallerActivity
	 *            XecureKeypad 호출한 Activity
	 */
	public void setCallerActivity(Activity pCallerActivity) {
		
		mCallerActivity = pCallerActivity;
	}

	/**
	 * XecureKeypad BlankLogo 정보 설정 함수
	 * 
	 * Used 상태를 표시하는 Blank Logo Drawable 을 설정하는 함수입니다.
	 * 
	 * @param pXKBlankLogoImage
	 *            Blank Logo Drawable
	 */
	public void setXKBlankLogoImage(Drawable pXKBlankLogoImage) {
		
		mXKBlankLogoImage = pXKBlankLogoImage;
	}

	/**
	 * XecureKeypad 를 표시하는 함수
	 * 
	 * 인덱스 생성, 키패드 생성등의 XecureKeypad 생성시 필요한 모든 작업을 수행합니다.
	 */
	public void showXKKeypad() {
		
		XKKeypadIndexTask aXKKeypadIndexTask = new XKKeypadIndexTask();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			// From Honeycomb on, execute() is serial, so the thread pool keeps this task from
			// waiting behind other AsyncTasks.
			aXKKeypadIndexTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			
			aXKKeypadIndexTask.execute();
		}
	}

	/**
	 * XecureKeypad 생성 관련 AsyncTask 클래스
	 */
	private class XKKeypadIndexTask extends AsyncTask<Void, Void, Integer> {
		
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			
			// Keypad views must be created on the UI thread, so this is done here before
			// doInBackground starts.
			initKeypad();

			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("\ubcf4\uc548\ud0a4\ud328\ub4dc\ub97c \uc0dd\uc131\uc911\uc785\ub2c8\ub2e4");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Back can cancel the dialog but an outside touch cannot. Cancelling leads to
			// onCancelled, which finishes the Activity.
			mProgressDialog.setCancelable(true);

			mProgressDialog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
					dialog.dismiss();
					// cancel(true) may interrupt doInBackground. onCancelled then runs instead of
					// onPostExecute.
					XKKeypadIndexTask.this.cancel(true);
				}

			});

			mProgressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			
			return makeXKKeypadIndex();
		}

		@Override
		protected void onPostExecute(Integer aResult) {
			
			// A nonzero result means the index could not be built. The Activity finishes with
			// result code 200000 and its own starting intent.
			if (aResult.intValue() == 0) {
				
				setXKKeypadButtonImage();
				setXKKeypad();
							
				if (mXKViewType == 0) {
					
					resizeBackgroundLayout();
					
					// This listener reapplies the shift after each layout pass while the keypad is
					// enabled, because the earlier layout() offset is lost.
					if (mGlobalLayoutListener != null) {
						mCallerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
					}
					mCallerLayout = mCallerActivity.findViewById(mLayoutIdentifier);
					mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
								
								@Override
								public void onGlobalLayout() {
									
									if(isEnabled()) {	
										resizeBackgroundLayout();
									}
								}

							};
					mCallerLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
				}
			} else {
				/** 인덱스를 받아오지 못한 경우 **/
				
				Intent aIntent = mActivity.getIntent();
				mActivity.setResult(XKConstants.XKKeypadError.MakeIndexError, aIntent);
				mActivity.finish();
			}
			
			// The dialog is dismissed on both the success and the failure path.
			mProgressDialog.dismiss();
			
			setFirstButtonFocus();

			super.onPostExecute(aResult);
		}

		@Override
		protected void onCancelled() {
			
			mProgressDialog.dismiss();
			
			cancel(true);
			
			Intent aIntent = mActivity.getIntent();
			mActivity.setResult(XKConstants.XKKeypadError.MakeIndexError, aIntent);
			mActivity.finish();
			
			super.onCancelled();
		}
	}
}
