/*
 * Builds and runs an on-screen QWERTY keypad with a switchable symbol layer. It sizes keys from
 * the display metrics, creates six row layouts, 54 grid keys and five function buttons, and places
 * them into an 11-column grid. makeXKKeypadIndex gets a 95-entry index set and its texts from
 * XKKeypadInterface, then scatters random blank cells per row and gives each key its letter-layer
 * and symbol-layer indices. setXKKeypadButtonImage draws the current layer and rewires every
 * listener, so it must run after makeXKKeypadIndex. Key presses go to XKKeypadInterface, with a
 * magnified popup, a five-second preview reset and, in view type 1, a masked dummy EditText as
 * feedback; complete and cancel finish the Activity.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class XKQwertySymbolKeypad {
	
	/**
	 * Positions counted as if there were no extra top row; the code adds mAddSymbolCount to each.
	 * With 11 added, shift is grid cell 44, delete 54, refresh 55, symbol 56, space 57
	 * (SYMBOL_INDEX + 1) and complete 58, while SPACE_INDEX + 11 = 53 is the space key's slot in
	 * mXKKeyList.
	 */
	private final int QWERTY_KEYPAD_SHIFT_INDEX								= 33;
	private final int QWERTY_KEYPAD_SPACE_INDEX								= 42;
	private final int QWERTY_KEYPAD_DELETE_INDEX							= 43;
	private final int QWERTY_KEYPAD_REFRESH_INDEX							= 44;
	private final int QWERTY_KEYPAD_SYMBOL_INDEX							= 45;
	private final int QWERTY_KEYPAD_COMPLETE_INDEX							= 47;
	
	private final int QWERTY_KEYPAD_FUNCTION_KEY_COUNT						= 6;
	private final int QWERTY_KEYPAD_NUMBER_KEY_COUNT						= 10;
	private final int QWERTY_KEYPAD_QWERTY_KEY_COUNT						= 26;
	private final int QWERTY_KEYPAD_SYMBOL_KEY_COUNT						= 32;
	
	/**
	 * Blank counts per region: with 11 cells in each row, 11 − 1 leaves 10 digits and 31 − 5
	 * leaves 26 letters. SYMBOL_BLANK_COUNT covers list slots 11–52, where 42 cells less 10 blanks
	 * leave 32 symbols.
	 */
	private final int QWERTY_KEYPAD_NUMBER_BLANK_COUNT						= 1;
	private final int QWERTY_KEYPAD_QWERTY_BLANK_COUNT						= 5;
	private final int QWERTY_KEYPAD_SYMBOL_FIRST_LINE_BLANK_COUNT			= 1;
	private final int QWERTY_KEYPAD_SYMBOL_SECOND_LINE_BLANK_COUNT			= 3;
	private final int QWERTY_KEYPAD_SYMBOL_THIRD_LINE_BLANK_COUNT			= 3;
	private final int QWERTY_KEYPAD_SYMBOL_FOURTH_LINE_BLANK_COUNT			= 3;
	private final int QWERTY_KEYPAD_SYMBOL_BLANK_COUNT						= 10;
	private final int QWERTY_KEYPAD_KEY_COUNT								= QWERTY_KEYPAD_NUMBER_KEY_COUNT +
																				QWERTY_KEYPAD_QWERTY_KEY_COUNT;
	private final int QWERTY_KEYPAD_BLANK_COUNT								= QWERTY_KEYPAD_NUMBER_BLANK_COUNT +
																				QWERTY_KEYPAD_QWERTY_BLANK_COUNT;
	
	/**
	 * Read from the XKEditText; value 1 turns on the cancel button handler and the '*' mirror in
	 * mDummyEditText.
	 */
	private int mXKViewType													= 0;
	
	/**
	 * Fixed at 6 rows by 11 columns in initKeypad, before initKeypadButton divides by them.
	 */
	private int mKeypadRowCount												= 0;
	private int mKeypadColumnCount											= 0;
	/**
	 * 95 entries. This class reads the text array as digits at 0–9, the two letter cases at 10–35
	 * and 36–61, and symbols from 62. It reads the index array with the same offsets and gives
	 * entry 94 to the space key.
	 */
	private int[] mXKKeypadIndex											= null;
	private int mXKKeypadHeight												= 0;
	private int mXKKeyWidth													= 0;
	private int mXKKeyHeight												= 0;
	private int mXKKeyWidthMargin											= 0;
	private int mXKKeyHeightMargin											= 0;
	private int mPopupWindowBackgroundID									= 0;
	private String[] mXKKeypadIndexText										= null;
	
	/**
	 * Symbol mode swaps in the symbol layer and blocks shift; shift mode picks the upper-case
	 * image and text set for the letters.
	 */
	private boolean mSymbolMode												= false;
	private boolean mShiftMode												= false;
	/**
	 * Shows the last pressed key's image and is reset to the space image by most actions; it is
	 * set only when the top layout exists.
	 */
	private ImageView mInputImageView										= null;
	/**
	 * When set, this same drawable instance goes on every blank cell instead of the scaled blank
	 * resource.
	 */
	private Drawable mXKBlankLogoImage										= null;
	
	private XKEditText mXKEditText											= null;
	private EditText mDummyEditText											= null;
	/**
	 * In view type 1 this holds one '*' per accepted key, kept in step with delete and clear, and
	 * is copied into mDummyEditText.
	 */
	private StringBuffer mDummyBuffer										= new StringBuffer ();
	private XKCoreWrapper mXKCoreWrapper									= null;
	private XKKeypadInterface mXKKeypadInterface							= null;
	private XKKeypadResources mXKKeypadResources							= null;
	private XKKeypadTopLayout mXKKeypadTopLayout							= null;
	
	/**
	 * At most one pending timer; each accepted press cancels it and schedules a fresh five-second
	 * reset of the preview image.
	 */
	private Timer mInputKeyTimer											= null;
	/**
	 * Non-null only between a single-finger ACTION_DOWN and the next ACTION_UP, which stops a
	 * second popup from opening.
	 */
	private PopupWindow	mXKPopupWindow										= null;
	
	private ArrayList<LinearLayout> mKeypadLayoutList						= null;
	private ArrayList<XKKeyButton> mXKKeyList								= null;
	
	private String mAddSymbolLine											= null;
	/**
	 * Cell count of the extra top row (one full row of 11); it offsets every *_INDEX constant and
	 * the region bounds used by the image setters.
	 */
	private int mAddSymbolCount												= 11;
	private XKKeyButton mShiftButton										= null;
	private XKKeyButton	mDeleteButton										= null;
	private XKKeyButton	mRefreshButton										= null;
	private XKKeyButton mSymbolButton										= null;
	private XKKeyButton	mCompleteButton										= null;
	
	private Context mContext												= null;
	private Activity mActivity												= null;
	
	/**
	 * The Context must be an Activity, or the cast fails; the Activity supplies views, resources,
	 * display metrics and the result on finish.
	 */
	public XKQwertySymbolKeypad(Context pContext) {
		mContext = pContext;
		mActivity = (Activity)mContext;
	}
	
	/**
	 * Needs setXKEditText and setXKCoreWrapper first, since both are used at once. Creates the
	 * resource and interface helpers and clears stored input. In view type 1 it wires the cancel
	 * button. It then sizes and creates all buttons and builds the six empty rows that setXKKeypad
	 * fills.
	 */
	public void initKeypad() {
		mXKViewType = mXKEditText.getKeypadViewType();
		
		mXKKeypadResources = new XKKeypadResources(mActivity);
		mXKKeypadInterface = new XKKeypadInterface(mXKEditText, mXKCoreWrapper);
		mXKKeypadInterface.clearIndex();
		
		// Keypad Top Layout
		mXKKeypadTopLayout = (XKKeypadTopLayout)mActivity.findViewById(
				mActivity.getResources().getIdentifier("xk_keypad_top_layout", "id", mActivity.getPackageName()));
		
		// The top layout is optional; every later use of mInputImageView sits behind this same
		// null check.
		if(mXKKeypadTopLayout != null) {
			mInputImageView = mXKKeypadTopLayout.getInputImageView();
			mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
		}
		
		if(mXKViewType == 1) {
			ImageButton aCancelButton = (ImageButton)mActivity.findViewById(
					mActivity.getResources().getIdentifier("cancel_button", "id", mActivity.getPackageName()));
			
			if(aCancelButton != null) {
				aCancelButton.setContentDescription("닫기");
				aCancelButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel the pending preview reset before leaving.
						if(mInputKeyTimer != null) {
							mInputKeyTimer.cancel();
							mInputKeyTimer.purge();
							mInputKeyTimer = null;
						}
						
						// Stored input is cleared, then the Activity finishes with RESULT_CANCELED
						// and hands back its own starting Intent.
						mXKKeypadInterface.clearIndex();
						
						if(mXKEditText.getE2EURL() != null) {
							mXKKeypadTopLayout.endSessionTimer();
						}
						
						Intent aIntent = mActivity.getIntent();
						
						mActivity.setResult(Activity.RESULT_CANCELED, aIntent);
						mActivity.finish();
					}
					
				});
			}
		}
		
		// 행 Layout 생성
		mKeypadLayoutList = new ArrayList<LinearLayout> ();
		
		// Must be set before initKeypadButton, which divides by both counts.
		mKeypadRowCount = 6;
		mKeypadColumnCount = 11;
		
		initKeypadButton();
		
		// Each row is placed BELOW the previous row by id, so rows are created in order and each
		// id is set before the next row refers to it.
		for(int aRowCount = 0; aRowCount < mKeypadRowCount; aRowCount++) {
			LinearLayout aKeypadRowLayout = new LinearLayout(mContext);
			RelativeLayout.LayoutParams aRowLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			if(aRowCount != 0) {
				aRowLayoutParams.addRule(RelativeLayout.BELOW,
						mKeypadLayoutList.get(aRowCount - 1).getId());
			}
			aRowLayoutParams.topMargin = mXKKeyHeightMargin;
			
			// The id comes from the params object's hashCode so the next row's BELOW rule can
			// reference this row.
			aKeypadRowLayout.setId(aRowLayoutParams.hashCode());
			aKeypadRowLayout.setLayoutParams(aRowLayoutParams);
			
			// Every row gets a width margin on both sides; only the last row also gets bottom
			// padding, which closes the keypad with one height margin.
			if(aRowCount == mKeypadRowCount - 1) {
				aKeypadRowLayout.setPadding(
						mXKKeyWidthMargin, 0, mXKKeyWidthMargin, mXKKeyHeightMargin);
			} else {
				aKeypadRowLayout.setPadding(
						mXKKeyWidthMargin, 0, mXKKeyWidthMargin, 0);
			}
			
			mKeypadLayoutList.add(aKeypadRowLayout);
		}
	}
	
	/**
	 * Derives margins and key size from the display, then creates the function buttons and the
	 * grid keys. Example for a 1080×1920 display: width margin 10, height margin 9, keypad height
	 * 864, key height (864 − 7·9)/6 = 133, key width (1080 − 12·10)/11 = 87. The 7 and 12 are the
	 * row and column counts plus one.
	 */
	private void initKeypadButton() {
		float aWidthMarginPercent = 1.0f;
		float aHeightMarginPercent = 0.5f;
		int aHeightPercent = 45;	// 45%
		
		DisplayMetrics aDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
		
		int aDeviceWidth = aDisplayMetrics.widthPixels;
		int aDeviceHeight = aDisplayMetrics.heightPixels;
		
		// The int cast happens before the division by 100, so both margins are whole pixels
		// rounded down.
		mXKKeyWidthMargin = (int)(aDeviceWidth * aWidthMarginPercent) / 100;
		mXKKeyHeightMargin = (int)(aDeviceHeight * aHeightMarginPercent) / 100;
		mXKKeypadHeight = ((aDeviceHeight * aHeightPercent) / 100);
		
		int aXKKeypadHeight = mXKKeypadHeight - ((mKeypadRowCount + 1) * mXKKeyHeightMargin);
		
		mXKKeyHeight = aXKKeypadHeight / mKeypadRowCount;
		
		int aXKKeypadWidth = aDeviceWidth - ((mKeypadColumnCount + 1) * mXKKeyWidthMargin);
		
		mXKKeyWidth = aXKKeypadWidth / mKeypadColumnCount;
		
		mXKKeyList = new ArrayList<XKKeyButton> ();
		
		// Button Init - mRefreshButton, mShiftButton, mSymbolButton
		LinearLayout.LayoutParams aFunctionKeyButtonLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, mXKKeyHeight);
		
		aFunctionKeyButtonLayoutParams.weight = (float)1.0;
		aFunctionKeyButtonLayoutParams.gravity = Gravity.CENTER;
		
		mRefreshButton = new XKKeyButton(mContext);
		mDeleteButton = new XKKeyButton(mContext);
		mCompleteButton = new XKKeyButton(mContext);
		
		mShiftButton = new XKKeyButton(mContext);
		mSymbolButton = new XKKeyButton(mContext);
		
		// Refresh, shift and symbol share this one params object, so any change reaches all three;
		// each sits left of a key and carries the gap on its right.
		aFunctionKeyButtonLayoutParams.rightMargin = mXKKeyWidthMargin;
		
		mRefreshButton.setLayoutParams(aFunctionKeyButtonLayoutParams);
		mShiftButton.setLayoutParams(aFunctionKeyButtonLayoutParams);
		mSymbolButton.setLayoutParams(aFunctionKeyButtonLayoutParams);
		
		// Complete and delete share a second params object with the gap on their left, since each
		// follows a key.
		aFunctionKeyButtonLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, mXKKeyHeight);
		
		aFunctionKeyButtonLayoutParams.weight = (float)1.0;
		aFunctionKeyButtonLayoutParams.gravity = Gravity.CENTER;
		aFunctionKeyButtonLayoutParams.rightMargin = 0;
		aFunctionKeyButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
		
		mCompleteButton.setLayoutParams(aFunctionKeyButtonLayoutParams);
		mDeleteButton.setLayoutParams(aFunctionKeyButtonLayoutParams);
		
		// Button Init - mXKKeyButton
		int aTotalKeySize = QWERTY_KEYPAD_DELETE_INDEX + mAddSymbolCount;
		// 54 grid keys: slots 0–52 hold characters, digits and symbols, and slot 53 is space.
		int aSpaceButtonIndex = QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount;
			
		for(int aKeyCount = 0; aKeyCount < aTotalKeySize; aKeyCount++) {
			LinearLayout.LayoutParams aKeyButtonLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, mXKKeyHeight);
			
			aKeyButtonLayoutParams.weight = (float)1.0;
			aKeyButtonLayoutParams.gravity = Gravity.CENTER;
			
			// No left gap for the first key of each list row of 11 or for space. List slot 44
			// follows the shift button and space follows the symbol button, and their right
			// margins already give the gap.
			if(aKeyCount % mKeypadColumnCount == 0 || aKeyCount == aSpaceButtonIndex) {
				aKeyButtonLayoutParams.leftMargin = 0;
			} else {
				aKeyButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
			}
			
			XKKeyButton aXKKeyButton = new XKKeyButton(mContext);
			aXKKeyButton.initKeyButton();
			aXKKeyButton.setLayoutParams(aKeyButtonLayoutParams);
			
			mXKKeyList.add(aXKKeyButton);
		}
		
	}
	
	/**
	 * Adds every view to the rows, walking 59 cells (47 + 1 + 11) and moving to the next row every
	 * 11 cells. Cells 44, 54, 55, 56 and 58 take shift, delete, refresh, symbol and complete, and
	 * cell 57 takes space from list slot 53. All other cells take the next list key, so row 4
	 * reads shift, keys 44–52, delete. A view that already has a parent cannot be added again, so
	 * this runs once per keypad.
	 */
	public void setXKKeypad() {
		int aRowCount = 0;
		int aRealIndexCount = 0;
		int aIndexCount = 0;
		
		// In E2E mode the top layout's session timer restarts with the time from the core wrapper.
		if(mXKEditText.getE2EURL() != null) {
			mXKKeypadTopLayout.refreshSessionTimer(mXKCoreWrapper.getE2ESessionTime());
		}
		
		int aAddSymbolButtonCount = mAddSymbolCount;
		int aTotalCount = QWERTY_KEYPAD_COMPLETE_INDEX + 1 + aAddSymbolButtonCount;
		
		while(aIndexCount < aTotalCount) {
			LinearLayout aKeypadRowLayout = mKeypadLayoutList.get(aRowCount);
			
			if(aIndexCount == QWERTY_KEYPAD_SHIFT_INDEX + aAddSymbolButtonCount) {
				aKeypadRowLayout.addView(mShiftButton);
			} else if(aIndexCount == QWERTY_KEYPAD_SYMBOL_INDEX + 1 + aAddSymbolButtonCount) {
				aKeypadRowLayout.addView(mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX + aAddSymbolButtonCount));
				aRealIndexCount++;
			} else if(aIndexCount == QWERTY_KEYPAD_DELETE_INDEX + aAddSymbolButtonCount) {
				aKeypadRowLayout.addView(mDeleteButton);
			} else if(aIndexCount == QWERTY_KEYPAD_REFRESH_INDEX + aAddSymbolButtonCount) {
				aKeypadRowLayout.addView(mRefreshButton);
			} else if(aIndexCount == QWERTY_KEYPAD_SYMBOL_INDEX + aAddSymbolButtonCount) {
				aKeypadRowLayout.addView(mSymbolButton);
			} else if(aIndexCount == QWERTY_KEYPAD_COMPLETE_INDEX + aAddSymbolButtonCount) {
				aKeypadRowLayout.addView(mCompleteButton);
			} else {
				aKeypadRowLayout.addView(mXKKeyList.get(aRealIndexCount));
				aRealIndexCount++;
			}
			
			aIndexCount++;
			// The row check uses the count after incrementing, so cells 0–10 go to row 0, 11–21 to
			// row 1, and 55–58 to row 5.
			if(aIndexCount % mKeypadColumnCount == 0) {
				aRowCount++;
			}
		}
		
	}
	
	/**
	 * Symbol mode fills list slots 0–10 with digits and 11–52 with symbols. Letter mode fills 0–10
	 * with symbols, 11–21 with digits and 22–52 with letters. Both modes then draw the function
	 * buttons and space and call setClickedEvent, so listeners follow the new blank cells. Needs
	 * makeXKKeypadIndex first, since key indices and texts are read here.
	 */
	public void setXKKeypadButtonImage(){
		if(mSymbolMode == true){
			setNumberButtonImages();
			setSymbolButtonImages();
			setFunctionButtonImages();
		} else {
			setSymbolButtonImages();
			setNumberButtonImages();
			setCharacterButtonImages();
			setFunctionButtonImages();
		}
		
		setClickedEvent();
	}
	
	// 모든 키 버튼의 focus 해제
	private void clearButtonFocus(){
		for(int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++){
			XKKeyButton aXKKeyButton = mXKKeyList.get(aIndexCount);
			aXKKeyButton.clearFocus();
		}
	}
	
	// 빈 칸이 아닌 첫 번째 키버튼에 Focus 셋팅함
	public void setFirstButtonFocus(){
		for(int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++) {
        	XKKeyButton aXKKeyButton = mXKKeyList.get(aIndexCount);
        	if(aXKKeyButton.getIndex() != -1) {
            	aXKKeyButton.requestFocus();
        		break;
        	}
		}
	}
	
	// 버튼 클릭 이벤트
	private void setClickedEvent(){
		// Listeners are rebuilt on every call. Blank keys (index −1) lose their click listener and
		// become unfocusable and unclickable; every other key gets new click and touch listeners.
		for(int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++) {
			XKKeyButton aXKKeyButton = mXKKeyList.get(aIndexCount);
			
			if(aXKKeyButton.getIndex() == -1) {
				aXKKeyButton.setOnClickListener(null);
				aXKKeyButton.setFocusable(false);
				aXKKeyButton.setFocusableInTouchMode(false);
				aXKKeyButton.setClickable(false);
			} else {
				aXKKeyButton.setFocusable(true);
				aXKKeyButton.setFocusableInTouchMode(true);
				aXKKeyButton.setClickable(true);
				aXKKeyButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View pView) {
						// A press is accepted only while the core's count is not equal to the edit
						// text's maximum length; at the maximum it is ignored with no feedback.
						int aXKInputMaxLength = mXKEditText.getKeypadMaxLength();
						// The Handler is created on the thread running onClick, so the timer
						// thread can post the image reset back to it.
						final Handler aHandler = new Handler();
						XKKeyButton aXKKeyButton = (XKKeyButton)pView;
						 
						if(mXKCoreWrapper.getIndexCount() != aXKInputMaxLength) {
							if(mInputKeyTimer != null) {
								mInputKeyTimer.cancel();
								mInputKeyTimer.purge();
								mInputKeyTimer = null;
							}
							
							// Replacing the timer keeps one reset pending, so while typing the
							// preview stays on the latest key until five seconds after the last
							// press.
							mInputKeyTimer = new Timer();
							
							TimerTask aInputKeyTimerTask = new TimerTask() {
								@Override
								public void run() {
									aHandler.post(new Runnable(){
										@Override
										public void run() {
											if(mXKKeypadTopLayout != null) {
												mInputImageView.setImageResource(
														mXKKeypadResources.getClickedSpaceImageID());
											}
										}
									});
								}
							};
							mInputKeyTimer.schedule(aInputKeyTimerTask, 5000L);
							
							if(mXKKeypadTopLayout != null) {
								mInputImageView.setImageResource(
										aXKKeyButton.getClickedImageID());
							}
							
							// The pressed button itself goes to the interface; the '*' below only
							// mirrors that a key was accepted.
							mXKKeypadInterface.getIndexData(aXKKeyButton);
							
							if(mXKViewType == 1) {
								mDummyBuffer.append("*");
								mDummyEditText.setText(mDummyBuffer);
							}
						}
					}
				});
				
				aXKKeyButton.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View pView, MotionEvent pMotionEvent) {
						// This flag is the return value. It is false for multi-pointer events,
						// which are left to the button's default handling. It is true for
						// single-pointer events, which consumes them, so the click comes only from
						// performClick on ACTION_UP.
						boolean aIsMultiTouch = true;
						XKKeyButton aXKKeyButton = (XKKeyButton)pView;
						
						int aAction = pMotionEvent.getAction();
						
						if(pMotionEvent.getPointerCount() > 1) {			// 멀티터치
							aIsMultiTouch = false;
						} else {											// 일반터치
							// The popup opens only for non-blank keys and only when none is open.
							if(aAction == MotionEvent.ACTION_DOWN && aXKKeyButton.getIndex() != -1) {
								if(mXKPopupWindow == null) {
		           					showPopupWindow(aXKKeyButton);
								}
							} else if(aAction == MotionEvent.ACTION_UP) {
								if(mXKPopupWindow != null) {
		           					mXKPopupWindow.dismiss();
		           					mXKPopupWindow = null;
								}
								
								// Every single-pointer ACTION_UP dismisses the popup and fires the
								// click, so the press is counted here rather than by the
								// framework's own click detection.
								aXKKeyButton.performClick();
							}
						}
						
						return aIsMultiTouch;
					}
				});
			}
		}
		
		// Reshuffles the keypad: drops the typed input and the '*' mask, draws new blanks and
		// indices, redraws the current layer, and focuses the first non-blank key. It also resets
		// the preview and, in E2E mode, restarts the session timer.
		mRefreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mXKViewType == 1) {
					mDummyBuffer.setLength(0);
					mDummyEditText.setText(mDummyBuffer);
				}
				
				// Stored input is cleared before new indices are made.
				mXKKeypadInterface.clearIndex();
				makeXKKeypadIndex();
				setXKKeypadButtonImage();
				clearButtonFocus();
				
		        setFirstButtonFocus();
				
				if(mXKKeypadTopLayout != null) {
					mInputImageView.setImageResource(
							mXKKeypadResources.getClickedSpaceImageID());
					
					if(mXKEditText.getE2EURL() != null) {
						mXKKeypadTopLayout.refreshSessionTimer(mXKCoreWrapper.getE2ESessionTime());
					}
				}
			}
		});
		
		// Removes the last '*' if there is one and asks the interface to delete the last input; an
		// empty mask is left as is.
		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mXKViewType == 1) {
					int aInputLength = mDummyBuffer.length();
					
					if(aInputLength > 0) {
						mDummyBuffer.deleteCharAt(aInputLength-1);
						mDummyEditText.setText(mDummyBuffer);
					}
				}
				
				mXKKeypadInterface.deleteIndex();
				
				if(mXKKeypadTopLayout != null) {
					mInputImageView.setImageResource(
							mXKKeypadResources.getClickedSpaceImageID());
				}
			}
		});
		
		// A long press clears all input and the mask; returning false leaves the long press
		// unconsumed.
		mDeleteButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(mXKViewType == 1) {
					mDummyBuffer.setLength(0);
					mDummyEditText.setText(mDummyBuffer);
				}
				
				if(mXKKeypadTopLayout != null) {
					mInputImageView.setImageResource(
							mXKKeypadResources.getClickedSpaceImageID());
				}
				
				mXKKeypadInterface.clearIndex();
				return false;
			}
		});
		
		// Stops the preview timer and, in E2E mode, the session timer, then finishes with
		// RESULT_OK and the Activity's own Intent; unlike cancel, it does not clear the input.
		mCompleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String aE2EURL = mXKEditText.getE2EURL();
				
				if(mInputKeyTimer != null) {
					mInputKeyTimer.cancel();
					mInputKeyTimer.purge();
					mInputKeyTimer = null;
				}
				
				if(mXKKeypadTopLayout != null && aE2EURL != null) {
					mXKKeypadTopLayout.endSessionTimer();
				}
				
				Intent aIntent = mActivity.getIntent();
				
				mActivity.setResult(Activity.RESULT_OK, aIntent);
				mActivity.finish();
			}
		});
		
		// Shift toggles only in letter mode; in symbol mode the press does nothing.
		mShiftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSymbolMode == false) {
					mShiftMode = !mShiftMode;
					
					setXKKeypadButtonImage();
					
					if(mXKKeypadTopLayout != null) {
						mInputImageView.setImageResource(
								mXKKeypadResources.getClickedSpaceImageID());
					}
				}
			}
		});
		
		// Switching layers redraws every key and moves focus, since the blank cells differ between
		// the two layers.
		mSymbolButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSymbolMode = !mSymbolMode;
				
				setXKKeypadButtonImage();
				clearButtonFocus();
				
		        setFirstButtonFocus();
				
				if(mXKKeypadTopLayout != null) {
					mInputImageView.setImageResource(
							mXKKeypadResources.getClickedSpaceImageID());
				}
			}
		});
	}
	
	// 클릭시 확대 이미지 표시함
	private void showPopupWindow(XKKeyButton pXKKeyButton) {
		// The position comes from the key's list slot, not its grid cell; the space key (slot 53)
		// never gets a popup.
		int aIndex = mXKKeyList.indexOf(pXKKeyButton);
		
		if(aIndex != QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount) {
			LinearLayout aPopupWindowLayout = new LinearLayout(mContext);
			LayoutParams aLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			aPopupWindowLayout.setLayoutParams(aLayoutParams);
			
			aPopupWindowLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			aPopupWindowLayout.setPadding(0, 10, 0, 0);
			
			Drawable aClickedImage = resizeBackgroundImage(pXKKeyButton.getClickedImageID(),
					mXKKeyWidth, mXKKeyHeight);
			ImageView aClickedImageView = new ImageView(mContext);
			LinearLayout.LayoutParams aImageViewLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			aClickedImageView.setLayoutParams(aImageViewLayoutParams);
			aClickedImageView.setBackgroundDrawable(aClickedImage);
			aPopupWindowLayout.addView(aClickedImageView);
			
			mXKPopupWindow = new PopupWindow(aPopupWindowLayout);
			int aPopupKeyHeight, aPopupKeyWidth;
			
			// The popup is two keys tall. It is two keys wide in portrait and 1.65 keys in
			// landscape, so a key width of 87 gives 174, or 87·65/100 + 87 = 56 + 87 = 143.
			int aOrientation = mActivity.getResources().getConfiguration().orientation;
			
			if(aOrientation == Configuration.ORIENTATION_LANDSCAPE)	{
				aPopupKeyHeight = mXKKeyHeight * 2;
				aPopupKeyWidth = (mXKKeyWidth * 65) / 100;
				aPopupKeyWidth += mXKKeyWidth;
			} else {
				aPopupKeyHeight = mXKKeyHeight * 2;
				aPopupKeyWidth = mXKKeyWidth * 2;
			}
			
			int aPopupPositionX, aPopupPositionY;
            // showAsDropDown places the popup below the key, so an offset of minus its full height
            // lifts it until its bottom meets the key's bottom edge.
            aPopupPositionY = 0 - aPopupKeyHeight;
			// Column 0 slots get a left-aligned popup, except slot 44, which sits one cell right
			// of the shift button and so falls through to the centred case. Column 10 slots (10,
			// 21, 32, 43) line up the popup's right edge with the key's. All other keys are
			// centred, e.g. portrait offset −87/2 = −43.
			if(aIndex % mKeypadColumnCount == 0 && aIndex != QWERTY_KEYPAD_SHIFT_INDEX + mAddSymbolCount) {
				mPopupWindowBackgroundID = mXKKeypadResources.getQwertyLeftMagImageID();
				aPopupPositionX = 0;
			} else if(aIndex % mKeypadColumnCount == mKeypadColumnCount - 1) {
				mPopupWindowBackgroundID = mXKKeypadResources.getQwertyRightMagImageID();
				
				if(aOrientation == Configuration.ORIENTATION_LANDSCAPE)
					aPopupPositionX = 0 - (aPopupKeyWidth - mXKKeyWidth);
				else
					aPopupPositionX = 0 - mXKKeyWidth ;
			} else {
				mPopupWindowBackgroundID = mXKKeypadResources.getQwertyCenterMagImageID();
				
				if(aOrientation == Configuration.ORIENTATION_LANDSCAPE)
					aPopupPositionX = 0 - (aPopupKeyWidth - mXKKeyWidth) / 2;
				else
					aPopupPositionX = 0 - mXKKeyWidth / 2;
			}
			
			// The magnifier frame is scaled to the popup size and used as the background, with the
			// key's pressed image at the top, 10 pixels down.
			Drawable aBackgrounImage = resizeBackgroundImage(mPopupWindowBackgroundID,
					aPopupKeyWidth, aPopupKeyHeight);
			
			aPopupWindowLayout.setBackgroundDrawable(aBackgrounImage);
			mXKPopupWindow.setContentView(aPopupWindowLayout);
			
			mXKPopupWindow.setHeight(aPopupKeyHeight);
			mXKPopupWindow.setWidth(aPopupKeyWidth);
			
			// The style is looked up by name, and a missing style gives 0.
			int aAnimationStyle = mActivity.getResources().getIdentifier("XKKeypadAnimations.PopupWindow", "style", mActivity.getPackageName());
			mXKPopupWindow.setAnimationStyle(aAnimationStyle);
			
			mXKPopupWindow.showAsDropDown(pXKKeyButton, aPopupPositionX, aPopupPositionY);
		}
	}
	
	// 숫자버튼 배열
	private void setNumberButtonImages() {
		// aRealIndex walks the image arrays and aRealTextIndex the text array. Both advance only
		// on non-blank keys, so the ten digits stay in order around the one blank.
		int aRealIndex = 0;
		int aRealTextIndex = 0;
		int aStartIndex, aEndIndex;
		
		// Digits take list slots 0–10 in symbol mode and 11–21 otherwise: 11 cells, one of them
		// blank.
		if(mSymbolMode == true){
			aStartIndex = 0;
    		aEndIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_NUMBER_BLANK_COUNT;
		} else {
			aStartIndex = mAddSymbolCount;
    		aEndIndex = mAddSymbolCount + QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_NUMBER_BLANK_COUNT;
		}
		
		int[] aNumberQwertyImagesIDs = mXKKeypadResources.getNumberQwertyImageIDs();
		int[] aClickedNumberQwertyImageIDs = mXKKeypadResources.getClickedNumberQwertyImageIDs();
		
		for(int aIndexCount = aStartIndex; aIndexCount < aEndIndex; aIndexCount++) {
        	mXKKeyList.get(aIndexCount).setSymbolMode(mSymbolMode);
        	
        	if(mXKKeyList.get(aIndexCount).getIndex() == -1) {
        		Drawable aBlankDrawable;
				
				if(mXKBlankLogoImage != null) {
					aBlankDrawable = mXKBlankLogoImage;
				} else {
					aBlankDrawable = resizeBackgroundImage(
							mXKKeypadResources.getBlankImageID(), mXKKeyWidth, mXKKeyHeight);
				}
				
				// With no drawable at all, the key gets an explicit key size so the blank cell
				// still fills one cell.
				if(aBlankDrawable == null) {
					mXKKeyList.get(aIndexCount).setWidth(mXKKeyWidth);
	        		mXKKeyList.get(aIndexCount).setHeight(mXKKeyHeight);
				}
				
        		mXKKeyList.get(aIndexCount).setBackgroundDrawable(aBlankDrawable);
        		// Blank cells get no content description, so accessibility services have nothing
        		// to read for them.
        		mXKKeyList.get(aIndexCount).setContentDescription(null);
        	} else {
        		Drawable aNumberButtonDrawable = resizeBackgroundImage(
        				aNumberQwertyImagesIDs[aRealIndex], mXKKeyWidth, mXKKeyHeight);
        		
        		mXKKeyList.get(aIndexCount).setBackgroundDrawable(aNumberButtonDrawable);
        		mXKKeyList.get(aIndexCount).setClickedImageID(
        				aClickedNumberQwertyImageIDs[aRealIndex]);
        		mXKKeyList.get(aIndexCount).setContentDescription(
        				mXKKeypadIndexText[aRealTextIndex]);
        		
        		aRealIndex++;
        		aRealTextIndex++;
        	}
		}
	}
	
	// 기본 쿼티 배열
	private void setCharacterButtonImages() {
		// Letters fill list slots 22–52: 31 cells, five blank, 26 letters. Texts start at 10
		// without shift and at 36 with shift, 26 entries apart.
		int aRealIndex = 0;
		int aRealTextIndex;
		int aStartIndex = mAddSymbolCount + QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_NUMBER_BLANK_COUNT;
		int aEndIndex = mAddSymbolCount + QWERTY_KEYPAD_QWERTY_KEY_COUNT + QWERTY_KEYPAD_QWERTY_BLANK_COUNT
				+ QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_NUMBER_BLANK_COUNT;
		int[] aQwertyImageIDs, aClickedQwertyImageIDs;
		
		if(mShiftMode == true) {
			aQwertyImageIDs = mXKKeypadResources.getUpperQwertyImageIDs();
			aClickedQwertyImageIDs = mXKKeypadResources.getClickedUpperQwertyImageIDs();
			aRealTextIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT
					+ QWERTY_KEYPAD_QWERTY_KEY_COUNT;
		} else {
			aQwertyImageIDs = mXKKeypadResources.getLowerQwertyImageIDs();
			aClickedQwertyImageIDs = mXKKeypadResources.getClickedLowerQwertyImageIDs();
			aRealTextIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT;
		}
		
		// Both flags go to every key in the range, blanks included.
		for(int aIndexCount = aStartIndex; aIndexCount < aEndIndex; aIndexCount++) {
			mXKKeyList.get(aIndexCount).setShiftMode(mShiftMode);
			mXKKeyList.get(aIndexCount).setSymbolMode(mSymbolMode);
        	
        	if(mXKKeyList.get(aIndexCount).getIndex() == -1) {
        		Drawable aBlankDrawable;
				
				if(mXKBlankLogoImage != null) {
					aBlankDrawable = mXKBlankLogoImage;
				} else {
					aBlankDrawable = resizeBackgroundImage(
							mXKKeypadResources.getBlankImageID(), mXKKeyWidth, mXKKeyHeight);
				}
				
				if(aBlankDrawable == null) {
					mXKKeyList.get(aIndexCount).setWidth(mXKKeyWidth);
	        		mXKKeyList.get(aIndexCount).setHeight(mXKKeyHeight);
				}
				
        		mXKKeyList.get(aIndexCount).setBackgroundDrawable(aBlankDrawable);
        		mXKKeyList.get(aIndexCount).setContentDescription(null);
        	} else {
        		Drawable aCharaterButtonDrawable = resizeBackgroundImage(
        				aQwertyImageIDs[aRealIndex], mXKKeyWidth, mXKKeyHeight);
        		
        		mXKKeyList.get(aIndexCount).setBackgroundDrawable(aCharaterButtonDrawable);
        		mXKKeyList.get(aIndexCount).setClickedImageID(aClickedQwertyImageIDs[aRealIndex]);
        		mXKKeyList.get(aIndexCount).setContentDescription(mXKKeypadIndexText[aRealTextIndex]);
        		
        		aRealIndex++;
        		aRealTextIndex++;
        	}
		}
	}
	
	// 특수문자 버튼 배열
	private void setSymbolButtonImages() {
		int aRealIndex = 0;
		int aRealTextIndex;
		int aStartIndex;
		int aEndIndex;
		
		// Symbol mode fills slots 11–52 (42 cells, 10 blank, 32 symbols); letter mode shows
		// symbols only in the top row, slots 0–10. Texts start at 62 = 26·2 + 10 in both cases.
		if(mSymbolMode == true){
			aStartIndex = mAddSymbolCount;
			aEndIndex = mAddSymbolCount + QWERTY_KEYPAD_SYMBOL_KEY_COUNT + QWERTY_KEYPAD_SYMBOL_BLANK_COUNT;
		} else {
			aStartIndex = 0;
			aEndIndex = mAddSymbolCount;
		}
		
		aRealTextIndex = QWERTY_KEYPAD_QWERTY_KEY_COUNT * 2
				+ QWERTY_KEYPAD_NUMBER_KEY_COUNT;
		
		int[] aSymbolImageIDs = mXKKeypadResources.getSymbolImageIDs();
		int[] aClickedSymbolImageIDs = mXKKeypadResources.getClickedSymbolImageIDs();
		
		for(int aIndexCount = aStartIndex; aIndexCount < aEndIndex; aIndexCount++) {
			mXKKeyList.get(aIndexCount).setSymbolMode(mSymbolMode);
        	
			if(mXKKeyList.get(aIndexCount).getIndex() == -1) {
				Drawable aBlankDrawable;
				
				if(mXKBlankLogoImage != null) {
					aBlankDrawable = mXKBlankLogoImage;
				} else {
					aBlankDrawable = resizeBackgroundImage(
							mXKKeypadResources.getBlankImageID(), mXKKeyWidth, mXKKeyHeight);
				}
				
				if(aBlankDrawable == null) {
					mXKKeyList.get(aIndexCount).setWidth(mXKKeyWidth);
					mXKKeyList.get(aIndexCount).setHeight(mXKKeyHeight);
				}
				
				mXKKeyList.get(aIndexCount).setBackgroundDrawable(aBlankDrawable);
        		mXKKeyList.get(aIndexCount).setContentDescription(null);
        		
			} else {
				Drawable aSymbolButtonDrawable = resizeBackgroundImage(
						aSymbolImageIDs[aRealIndex], mXKKeyWidth, mXKKeyHeight);
				
        		mXKKeyList.get(aIndexCount).setBackgroundDrawable(aSymbolButtonDrawable);
        		mXKKeyList.get(aIndexCount).setClickedImageID(aClickedSymbolImageIDs[aRealIndex]);
        		mXKKeyList.get(aIndexCount).setContentDescription(mXKKeypadIndexText[aRealTextIndex]);
        		
        		aRealIndex++;
        		aRealTextIndex++;
			}
		}
	}
	
	// 기능 버튼 배열
	private void setFunctionButtonImages() {
		// Function images span several cells so the last row fills 11 columns: refresh and symbol
		// are two keys plus one gap, complete three plus two, space four plus three (2 + 2 + 3 + 4
		// = 11). With key 87 and gap 10 that gives 184, 281 and 378 pixels.
		int aFunctionButtonWidth = (mXKKeyWidth * 2) + mXKKeyWidthMargin;
        Drawable aFunctionButtonDrawable = resizeBackgroundImage(
        		mXKKeypadResources.getRefreshImageID(), aFunctionButtonWidth, mXKKeyHeight);
        
        mRefreshButton.setBackgroundDrawable(aFunctionButtonDrawable);
        mRefreshButton.setContentDescription("리프레쉬");
        
        aFunctionButtonDrawable = resizeBackgroundImage(
        		mXKKeypadResources.getSymbolImageID(), aFunctionButtonWidth, mXKKeyHeight);
        
        mSymbolButton.setBackgroundDrawable(aFunctionButtonDrawable);
        mSymbolButton.setContentDescription("특수문자 전환");
        
        aFunctionButtonWidth = (mXKKeyWidth * 3) + (mXKKeyWidthMargin * 2);
        
        aFunctionButtonDrawable = resizeBackgroundImage(
        		mXKKeypadResources.getCloseImageID(), aFunctionButtonWidth, mXKKeyHeight);
        
        mCompleteButton.setBackgroundDrawable(aFunctionButtonDrawable);
        mCompleteButton.setContentDescription("엔터");
        
        aFunctionButtonWidth = (mXKKeyWidth * 4) + (mXKKeyWidthMargin * 3);
        
        aFunctionButtonDrawable = resizeBackgroundImage(
        		mXKKeypadResources.getSpaceImageID(), aFunctionButtonWidth, mXKKeyHeight);
        
        mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount).setBackgroundDrawable(aFunctionButtonDrawable);
        mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount).setClickedImageID(mXKKeypadResources.getClickedSpaceImageID());
        mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount).setContentDescription("스페이스");
        
        // Shift and delete are one key wide, so row 4 (shift, nine keys, delete) also fills 11
        // columns.
        aFunctionButtonDrawable = resizeBackgroundImage(
        		mXKKeypadResources.getShiftImageID(), mXKKeyWidth, mXKKeyHeight);
        
        mShiftButton.setBackgroundDrawable(aFunctionButtonDrawable);
        mShiftButton.setContentDescription("대소문자 전환");
        
        aFunctionButtonDrawable = resizeBackgroundImage(
        		mXKKeypadResources.getDeleteImageID(), mXKKeyWidth, mXKKeyHeight);
        
        mDeleteButton.setBackgroundDrawable(aFunctionButtonDrawable);
        mDeleteButton.setContentDescription("백스페이스");
	}
	
	// 이미지 사이즈 조절
	private Drawable resizeBackgroundImage(int pImageID, int pWidth, int pHeight) {
		Drawable aResizedDrawable = null;
		
		// Decodes the resource as ARGB_8888 and scales it with filtering to exactly pWidth ×
		// pHeight. If the resource cannot be decoded, decodeResource gives null and the
		// NullPointerException becomes a null return, which the blank-key code handles by sizing
		// the button. A width or height of zero or less throws from createScaledBitmap and is not
		// caught.
		try {
			BitmapFactory.Options aBitmapOption =  new BitmapFactory.Options();
			aBitmapOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			Bitmap aResizedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
					mActivity.getResources(), pImageID, aBitmapOption), pWidth, pHeight, true);
			
			aResizedDrawable = new BitmapDrawable(mActivity.getResources(), aResizedBitmap);
		} catch(NullPointerException e) {
			aResizedDrawable = null;
		}
		return aResizedDrawable;
	}
	
	// 쿼티키패드 인덱스 얻기
	public int makeXKKeypadIndex() {
		// Uses the E2E variant when the edit text has an E2E URL. Returns whatever getIndexText
		// returns. Must run before setXKKeypadButtonImage, which reads both arrays.
		int aXKType = 0;
		int aXKKeypadIndexLength = 95;
		mXKKeypadIndex = new int[aXKKeypadIndexLength];
		
		String aE2EURL = mXKEditText.getE2EURL();
		
		if(aE2EURL != null) {
			mXKKeypadInterface.makeIndexE2E(mXKKeypadIndex, aXKKeypadIndexLength, aXKType, aE2EURL);
		} else {
			mXKKeypadInterface.makeIndex(mXKKeypadIndex, aXKKeypadIndexLength, aXKType);
		}
		
		int aReturnValue = -1;
		
		// Key indices are assigned before the texts are fetched; the image setters later read the
		// texts by the same offsets.
		setQwertySymbolKeyIndex(mXKKeypadIndex);
		mXKKeypadIndexText = new String[aXKKeypadIndexLength];

		aReturnValue = mXKKeypadInterface.getIndexText(mXKKeypadIndexText, aXKKeypadIndexLength, aXKType);
		
		return aReturnValue;
	}
	
	// 쿼티&특수문자 버튼 인덱스 배열
	private void setQwertySymbolKeyIndex(int[] pKeyIndex) {
		// Resets every key and picks random blank cells for both layers. It then walks list slots
		// 0–53 and gives each key a letter index, a second letter-layer index and a symbol index,
		// with −1 marking a blank.
		int aBlankIndex = 0;
		int aRealIndex = 0;
		int aAddNumberRealIndex = 0;
		int aShiftOffIndex = 0;
		// Both symbol cursors start at entry 62, after 10 digits and 52 letters: one feeds the top
		// row in letter mode, the other the symbol layer.
		int aAddSymbolRealIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_QWERTY_KEY_COUNT * 2;
		int aSymbolRealIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_QWERTY_KEY_COUNT * 2;
		int aAddBlankCount = 1;
		
		// Seven letter-layer blanks (6 + 1) and eleven symbol-layer blanks (10 + 1); the extra one
		// in each is for the top row.
		int[] aQwertyBlankIndex = new int[QWERTY_KEYPAD_BLANK_COUNT + aAddBlankCount];
		int[] aSymbolBlankIndex = new int[QWERTY_KEYPAD_SYMBOL_BLANK_COUNT + aAddBlankCount];
		
		for(int aKeyCount = 0; aKeyCount < mXKKeyList.size(); aKeyCount++) {
			mXKKeyList.get(aKeyCount).initKeyButton();
		}
		
		// initRandom runs before every getRandom call below. Letter-layer blanks are drawn one
		// each from rows 0–10, 11–21 and 22–32 and two each from 33–43 and 44–52; slot 53 (space)
		// is never in a range.
		mXKKeypadInterface.initRandom();
		
		// 한 행 11칸 단위로 빈 칸 위치 선택 (마지막 행은 Space 키 앞까지)
		setBlankIndex(aQwertyBlankIndex, 0, 10, aBlankIndex, aAddBlankCount);
		aBlankIndex += aAddBlankCount;
		setBlankIndex(aQwertyBlankIndex, 11, 21, aBlankIndex, 1);
		aBlankIndex++;
		setBlankIndex(aQwertyBlankIndex, 22, 32, aBlankIndex, 1);
		aBlankIndex++;
		setBlankIndex(aQwertyBlankIndex, 33, 43, aBlankIndex, 2);
		aBlankIndex += 2;
		setBlankIndex(aQwertyBlankIndex, 44, 52, aBlankIndex, 2);
		
		// Symbol-layer blanks are one in each of the first two rows and three distinct ones in
		// each later row; each retry loop rejects a value already picked in that row.
		aSymbolBlankIndex[0] = mXKKeypadInterface.getRandom(0, 10);
		aSymbolBlankIndex[1] = mXKKeypadInterface.getRandom(11, 21);
		aSymbolBlankIndex[2] = mXKKeypadInterface.getRandom(22, 32);
		do {
			aSymbolBlankIndex[3] = mXKKeypadInterface.getRandom(22, 32);
		} while(aSymbolBlankIndex[3] == aSymbolBlankIndex[2]);
		do {
			aSymbolBlankIndex[4] = mXKKeypadInterface.getRandom(22, 32);
		} while(aSymbolBlankIndex[4] == aSymbolBlankIndex[2] || aSymbolBlankIndex[4] == aSymbolBlankIndex[3]);
		aSymbolBlankIndex[5] = mXKKeypadInterface.getRandom(33, 43);
		do {
			aSymbolBlankIndex[6] = mXKKeypadInterface.getRandom(33, 43);
		} while(aSymbolBlankIndex[6] == aSymbolBlankIndex[5]);
		do {
			aSymbolBlankIndex[7] = mXKKeypadInterface.getRandom(33, 43);
		} while(aSymbolBlankIndex[7] == aSymbolBlankIndex[5] || aSymbolBlankIndex[7] == aSymbolBlankIndex[6]);
		aSymbolBlankIndex[8] = mXKKeypadInterface.getRandom(44, 52);
		do {
			aSymbolBlankIndex[9] = mXKKeypadInterface.getRandom(44, 52);
		} while(aSymbolBlankIndex[9] == aSymbolBlankIndex[8]);
		do {
			aSymbolBlankIndex[10] = mXKKeypadInterface.getRandom(44, 52);
		} while(aSymbolBlankIndex[10] == aSymbolBlankIndex[8] || aSymbolBlankIndex[10] == aSymbolBlankIndex[9]);
		
		// Covers list slots 0–53, the last being space.
		int aKeyTotalCount = QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount + 1;
		
		for(int aKeyCount = 0; aKeyCount < aKeyTotalCount; aKeyCount++) {
			int aIndex, aSymbolIndex;
			
			// Space 키는 직전 키의 Shift 해제 인덱스를 그대로 사용함
			if(isBlankIndex(aQwertyBlankIndex, QWERTY_KEYPAD_BLANK_COUNT + aAddBlankCount, aKeyCount) == true) {
				// A blank letter cell also gets −1 as its second index.
				aIndex = -1;
				aShiftOffIndex = -1;
			} else if(aKeyCount == QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount) {
				// Space takes the symbol cursor's entry, 62 + 32 = 94 once every symbol is placed;
				// the symbol branch below then reads the same entry.
				aIndex = pKeyIndex[aSymbolRealIndex];
			} else if(aKeyCount < mAddSymbolCount) {
				// In letter mode the top-row keys take symbol entries 62–71 for both letter-layer
				// indices.
				aIndex = pKeyIndex[aAddSymbolRealIndex];
				aShiftOffIndex = pKeyIndex[aAddSymbolRealIndex];
				aAddSymbolRealIndex++;
			} else {
				// Other keys take entries 0–35 in order (10 digits, then 26 letters). The second
				// index is 26 entries on, so the first letter gets 10 and 36.
				aIndex = pKeyIndex[aRealIndex];
				aShiftOffIndex = pKeyIndex[aRealIndex + QWERTY_KEYPAD_QWERTY_KEY_COUNT];
				aRealIndex++;
			}
			
			if(isBlankIndex(aSymbolBlankIndex, QWERTY_KEYPAD_SYMBOL_BLANK_COUNT + aAddBlankCount, aKeyCount) == true) {
				aSymbolIndex = -1;
			} else if(aKeyCount < mAddSymbolCount) {
				// In the symbol layer the top row takes digit entries 0–9.
				aSymbolIndex = pKeyIndex[aAddNumberRealIndex];
				aAddNumberRealIndex++;
			} else {
				// The other symbol-layer keys take 62–93 in order.
				aSymbolIndex = pKeyIndex[aSymbolRealIndex];
				aSymbolRealIndex++;
			}
			
			mXKKeyList.get(aKeyCount).setIndex(aIndex, aShiftOffIndex, aSymbolIndex);
		}
	}
	
	/**
	 * Writes pCount distinct random values from the range into pBlankIndexArray, starting at
	 * pStartIndex. Each draw is retried until it is new, so pCount must not exceed the number of
	 * values getRandom can return for that range, or the loop never ends.
	 */
	private void setBlankIndex(int[] pBlankIndexArray, int pStartNumber, int pEndNumber, int pStartIndex, int pCount) {
		ArrayList<Integer> aBlankIdexArray = new ArrayList<Integer>();
		int aRandomNumber;
		
		for(int aIndexCount = 0; aIndexCount < pCount; aIndexCount++) {
			do {
				aRandomNumber = mXKKeypadInterface.getRandom(pStartNumber, pEndNumber);
				
			} while(aBlankIdexArray.indexOf(aRandomNumber) != -1);
			
			aBlankIdexArray.add(aRandomNumber);
		}
		
		for(int aIndexCount = 0; aIndexCount < pCount; aIndexCount++) {
			pBlankIndexArray[pStartIndex + aIndexCount] = aBlankIdexArray.get(aIndexCount);
		}
	}

	/**
	 * Recomputes margins and key sizes with the same formula as initKeypadButton, so the two must
	 * stay identical. It then updates the existing row and button params and redraws all images at
	 * the new size; widths come from the rescaled images and the weights.
	 */
	public void changeConfiguration() {
		float aWidthMarginPercent = 1.0f;
		float aHeightMarginPercent = 0.5f;
		int aHeightPercent = 45;	// 45%
		
		DisplayMetrics aDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
		
		int aDeviceWidth = aDisplayMetrics.widthPixels;
		int aDeviceHeight = aDisplayMetrics.heightPixels;
		
		mXKKeyWidthMargin = (int)(aDeviceWidth * aWidthMarginPercent) / 100;
		mXKKeyHeightMargin = (int)(aDeviceHeight * aHeightMarginPercent) / 100;
		mXKKeypadHeight = ((aDeviceHeight * aHeightPercent) / 100);
		
		int aXKKeypadHeight = mXKKeypadHeight - ((mKeypadRowCount + 1) * mXKKeyHeightMargin);
		
		mXKKeyHeight = aXKKeypadHeight / mKeypadRowCount;
		
		int aXKKeypadWidth = aDeviceWidth - ((mKeypadColumnCount + 1) * mXKKeyWidthMargin);
		
		mXKKeyWidth = aXKKeypadWidth / mKeypadColumnCount;
		
		// LinearLayout height change
		for(int aRowCount = 0; aRowCount < mKeypadLayoutList.size(); aRowCount++) {
			// Rows keep their BELOW rules; only the top margin and the padding change.
			LinearLayout aKeypadRowLayout = mKeypadLayoutList.get(aRowCount);
			RelativeLayout.LayoutParams aRowLayoutParams =
					(RelativeLayout.LayoutParams)aKeypadRowLayout.getLayoutParams();
			aRowLayoutParams.topMargin = mXKKeyHeightMargin;
			aKeypadRowLayout.setLayoutParams(aRowLayoutParams);
			
			if(aRowCount == mKeypadRowCount - 1) {
				aKeypadRowLayout.setPadding(
						mXKKeyWidthMargin, 0, mXKKeyWidthMargin, mXKKeyHeightMargin);
			} else {
				aKeypadRowLayout.setPadding(
						mXKKeyWidthMargin, 0, mXKKeyWidthMargin, 0);
			}
		}
		
		// Key Button height change
		for(int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++) {
			LinearLayout.LayoutParams aXKButtonLayoutParams = 
					(LinearLayout.LayoutParams)mXKKeyList.get(aIndexCount).getLayoutParams();
			
			aXKButtonLayoutParams.height = mXKKeyHeight;
			
			// Left gaps follow the same rule as in initKeypadButton.
			if(aIndexCount % mKeypadColumnCount == 0 ||
					aIndexCount == QWERTY_KEYPAD_SPACE_INDEX + mAddSymbolCount) {
				aXKButtonLayoutParams.leftMargin = 0;
			} else {
				aXKButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
			}
			
			mXKKeyList.get(aIndexCount).setLayoutParams(aXKButtonLayoutParams);
		}
		
		// Function Button height change
		LinearLayout.LayoutParams aXKButtonLayoutParams = 
				(LinearLayout.LayoutParams)mRefreshButton.getLayoutParams();
		// Refresh, shift and symbol share one params object, so these three updates touch the same
		// instance; delete and complete share the other.
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.rightMargin = mXKKeyWidthMargin;
		mRefreshButton.setLayoutParams(aXKButtonLayoutParams);
		
		aXKButtonLayoutParams = (LinearLayout.LayoutParams)mShiftButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.rightMargin = mXKKeyWidthMargin;
		mShiftButton.setLayoutParams(aXKButtonLayoutParams);
		
		aXKButtonLayoutParams = (LinearLayout.LayoutParams)mSymbolButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.rightMargin = mXKKeyWidthMargin;
		mSymbolButton.setLayoutParams(aXKButtonLayoutParams);
		
		aXKButtonLayoutParams = (LinearLayout.LayoutParams)mDeleteButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
		mDeleteButton.setLayoutParams(aXKButtonLayoutParams);
		
		aXKButtonLayoutParams = (LinearLayout.LayoutParams)mCompleteButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
		mCompleteButton.setLayoutParams(aXKButtonLayoutParams);
		
		// Rescales every image to the new key size; this also rebinds all listeners.
		setXKKeypadButtonImage();
	}
	
	/**
	 * Linear search of the first aArrayLength entries; true when aValue appears.
	 */
	private boolean isBlankIndex(int[] aBlankIndexArray, int aArrayLength, int aValue) {
		boolean aIsBlank = false;
		
		for(int aBlankIndexCount = 0; aBlankIndexCount < aArrayLength; aBlankIndexCount++) {
			if(aBlankIndexArray[aBlankIndexCount] == aValue) {
				aIsBlank = true;
				break;
			}
		}
		
		return aIsBlank;
	}
	
	/**
	 * 45% of the display height, from the most recent size calculation.
	 */
	public int getXKKeypadHeight() {
		return mXKKeypadHeight;
	}
	
	/**
	 * The live row list built by initKeypad.
	 */
	public ArrayList<LinearLayout> getXKKeypadLayoutList() {
		return mKeypadLayoutList;
	}
	
	// 보안키보드를 출력하는 EditText 클래스 저장
	public void setXKEditText(XKEditText pXKEditText) {
		// Must be set before initKeypad, which reads the view type from it. View type 1 writes to
		// mDummyEditText, which only the two-argument overload sets.
		mXKEditText = pXKEditText;
	}
	
	// 보안키보드를 출력하는 EditText 클래스 및 더미 EditText 저장
	public void setXKEditText(XKEditText pXKEditText, EditText pDummyEditText) {
		mXKEditText = pXKEditText;
		mDummyEditText = pDummyEditText;
	}
	
	/**
	 * Needed before initKeypad, which hands it to XKKeypadInterface, and by key presses, which
	 * check its count.
	 */
	public void setXKCoreWrapper(XKCoreWrapper pXKCoreWrapper) {
		mXKCoreWrapper = pXKCoreWrapper;
	}
	
	/**
	 * Takes effect on the next image redraw; null falls back to the scaled blank resource.
	 */
	public void setXKBlankLogoImage(Drawable pXKBlankLogoImage) {
		mXKBlankLogoImage = pXKBlankLogoImage;
	}
}
