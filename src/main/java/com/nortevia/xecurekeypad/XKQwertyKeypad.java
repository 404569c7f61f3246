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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 쿼티 키패드를 구성하고 터치나 클릭 이벤트를 처리하는 클래스. 
 */
public class XKQwertyKeypad {

	/**	Shift 키 인덱스	*/
	private final int QWERTY_KEYPAD_SHIFT_INDEX = 33;
	/**	스페이스 키 인덱스	*/
	private final int QWERTY_KEYPAD_SPACE_INDEX = 42;
	/**	백스페이스 키 인덱스	*/
	private final int QWERTY_KEYPAD_DELETE_INDEX = 43;
	/**	리프레쉬 키 인덱스	*/
	private final int QWERTY_KEYPAD_REFRESH_INDEX = 44;
	/**	특수문자 키 인덱스	*/
	private final int QWERTY_KEYPAD_SYMBOL_INDEX = 45;
	/**	완료 키 인덱스	*/
	private final int QWERTY_KEYPAD_COMPLETE_INDEX = 47;

	/**	총 기능키 수	*/
	private final int QWERTY_KEYPAD_FUNCTION_KEY_COUNT = 6;
	/**	총 숫자키 수	*/
	private final int QWERTY_KEYPAD_NUMBER_KEY_COUNT = 10;
	/**	총 소문자 키 수	*/
	private final int QWERTY_KEYPAD_QWERTY_KEY_COUNT = 26;
	/**	총 특수문자 키 수	*/
	private final int QWERTY_KEYPAD_SYMBOL_KEY_COUNT = 32;

	/**	숫자 키 중  공백 키 수	*/
	private final int QWERTY_KEYPAD_NUMBER_BLANK_COUNT = 1;
	/**	소문자 키 중 공백 키 수	*/
	private final int QWERTY_KEYPAD_QWERTY_BLANK_COUNT = 5;
	/**	특수문자 키 중 공백 키 수	*/
	private final int QWERTY_KEYPAD_SYMBOL_BLANK_COUNT = 10;

	/**	총 키 수	*/
	private final int QWERTY_KEYPAD_KEY_COUNT = 
			QWERTY_KEYPAD_NUMBER_KEY_COUNT
			+ QWERTY_KEYPAD_QWERTY_KEY_COUNT;

	/**	총 공백 키 수	*/
	private final int QWERTY_KEYPAD_BLANK_COUNT = 
			QWERTY_KEYPAD_NUMBER_BLANK_COUNT
			+ QWERTY_KEYPAD_QWERTY_BLANK_COUNT;
	
	/**	입력기의 형태	*/
	private int mXKViewType = 0;
	
	/**	키패드 row 수	*/
	private int mKeypadRowCount = 0;

	/**	키패드 column 수	*/
	private int mKeypadColumnCount = 0;

	/**	키패드 인덱스	*/
	private int[] mXKKeypadIndex = null;

	/**	키패드 높이	*/
	private int mXKKeypadHeight = 0;

	/**	각 키의 너비	*/
	private int mXKKeyWidth = 0;

	/**	각 키의 높이	*/
	private int mXKKeyHeight = 0;

	/**	각 키의 가로 간격	*/
	private int mXKKeyWidthMargin = 0;

	/**	각 키의 세로 간격	*/
	private int mXKKeyHeightMargin = 0;

	/**	팝업 윈도우 배경 이미지 아이디	*/
	private int mPopupWindowBackgroundID = 0;

	/**	키패드 인덱스에 대한 텍스트 값	*/
	private String[] mXKKeypadIndexText = null;

	/**	키패드 모드(false - qwerty, true - symbol)	*/
	private boolean mSymbolMode = false;

	/**	쉬프트 모드(false - lowercase, true - uppercase)	*/
	private boolean mShiftMode = false;

	/**	입력 키 이미지를 표시할 이미지 뷰	*/
	private ImageView mInputImageView = null;

	/**	E2E 입력기의 공백 키 로고	*/
	private Drawable mXKBlankLogoImage = null;

	/**	XKEditText 클래스	*/
	private XKEditText mXKEditText = null;
	
	/**	Dummy EditText 클래스(Full View 전용)	*/
	private EditText mDummyEditText = null;
	
	/**	Dummy Buffer(Full View 전용)	*/
	private StringBuffer mDummyBuffer = new StringBuffer();

	/**	XKCoreWrapper 클래스	*/
	private XKCoreWrapper mXKCoreWrapper = null;

	/**	XKKeypadInterface 클래스	*/
	private XKKeypadInterface mXKKeypadInterface = null;

	/**	XKKeypadResources 클래스	*/
	private XKKeypadResources mXKKeypadResources = null;

	/**	XKKeypadTopLayout 클래스	*/
	private XKKeypadTopLayout mXKKeypadTopLayout = null;

	/**	입력 키 이미지를 복귀시키기 위한 타이머	*/
	private Timer mInputKeyTimer = null;

	/**	버튼의 팝업 윈도우	*/
	private PopupWindow mXKPopupWindow = null;

	/**	키패드 컨테이너	*/
	private ArrayList<LinearLayout> mKeypadLayoutList = null;

	/**	키 버튼	*/
	private ArrayList<XKKeyButton> mXKKeyList = null;

	/**	쉬프트 버튼	*/
	private XKKeyButton mShiftButton = null;

	/**	백스페이스 버튼	*/
	private XKKeyButton mDeleteButton = null;

	/**	리프레쉬 버튼	*/
	private XKKeyButton mRefreshButton = null;

	/**	특수문자 버튼	*/
	private XKKeyButton mSymbolButton = null;

	/**	완료 버튼	*/
	private XKKeyButton mCompleteButton = null;

	/**	콘텍스트 객체	*/
	private Context mContext = null;

	/**	액티비티 객체	*/
	private Activity mActivity = null;

	/**
	* XKQwertyKeypad 생성자.
	*/
	public XKQwertyKeypad(Context pContext) {
		mContext = pContext;
		// The context must be an Activity; otherwise this cast throws ClassCastException.
		mActivity = (Activity)mContext;
	}

	/**
	 * 쿼티 키패드의 각 화면 요소를 생성하고 초기화한다.
	 */
	public void initKeypad() {
		
		// setXKEditText and setXKCoreWrapper must be called first, since both fields are used
		// here. The row and column counts must be set before initKeypadButton, which divides by
		// them.
		mXKViewType = mXKEditText.getKeypadViewType();
		
		// XKKeypadResources 클래스를 초기화한다.
		mXKKeypadResources = new XKKeypadResources(mActivity);

		// XKKeypadInterface 클래스를 초기화한다.
		mXKKeypadInterface = new XKKeypadInterface(mXKEditText, mXKCoreWrapper);

		// 인덱스 버퍼와 텍스트 배열을 클리어한다.
		mXKKeypadInterface.clearIndex();

		// StatusBar 역할을 하는 레이아웃
		mXKKeypadTopLayout = (XKKeypadTopLayout)mActivity.findViewById(
				mActivity.getResources().getIdentifier(
						"xk_keypad_top_layout", 
						"id", 
						mActivity.getPackageName()));
		// The top layout is optional. mInputImageView is set only here, so every later use checks
		// mXKKeypadTopLayout for null first.
		if(mXKKeypadTopLayout != null) {
			mInputImageView = mXKKeypadTopLayout.getInputImageView();
			mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
		}
		
		// Full View인 경우
		if(mXKViewType == 1) {
			ImageButton aCancelButton = (ImageButton)mActivity.findViewById(
					mActivity.getResources().getIdentifier(
							"cancel_button", 
							"id", 
							mActivity.getPackageName()));
			if(aCancelButton != null) {
				aCancelButton.setContentDescription("닫기");
				aCancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						inputCancel();
					}
					
				});
			}
		}
		
		// 키패드의 각 행을 담을 레이아웃 리스트를 생성한다.
		mKeypadLayoutList = new ArrayList<LinearLayout>();

		// 키패드의 row 수는 5로 고정한다.
		mKeypadRowCount = 5;

		// 키패드의 column 수는 11(공백 키가 하나의 키 공간을 차지하므로 11개)
		mKeypadColumnCount = 11;

		// 키패드의 각 버튼들을 초기화한다.
		initKeypadButton();

		// 키패드의 row 수 만큼 LinearLayout을 생성하여 ArrayList에 추가한다.
		for(int aRowCount = 0; aRowCount < mKeypadRowCount; aRowCount++) {
			LinearLayout aKeypadRowLayout = new LinearLayout(mContext);

			RelativeLayout.LayoutParams aRowLayoutParams = 
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

			// 첫 번째 행을 제외한 나머지 행의 경우, 윗쪽 행을 참조하여 레이아웃 위치를 정한다.
			if(aRowCount != 0) {
				// Each row is placed below the previous one by id; that id was set in the earlier
				// iteration.
				aRowLayoutParams.addRule(
						RelativeLayout.BELOW, 
						mKeypadLayoutList.get(aRowCount - 1).getId());
			}

			// 행 간격을 정한다.
			aRowLayoutParams.topMargin = mXKKeyHeightMargin;

			// 레이아웃 ID를 생성한다.
			aKeypadRowLayout.setId(aKeypadRowLayout.hashCode());
			// 레이아웃 파라미터를 설정한다.
			aKeypadRowLayout.setLayoutParams(aRowLayoutParams);
			// Padding을 설정한다(마지막 행의 하단부 부분의 padding만 설정)
			if(aRowCount == mKeypadRowCount - 1) {
				// Only the last row gets bottom padding. With the five top margins, this makes the
				// six vertical gaps the key height formula subtracts.
				aKeypadRowLayout.setPadding(
						mXKKeyWidthMargin, 
						0, 
						mXKKeyWidthMargin, 
						mXKKeyHeightMargin);
			} else {
				aKeypadRowLayout.setPadding(
						mXKKeyWidthMargin, 
						0, 
						mXKKeyWidthMargin, 
						0);
			}

			// 레이아웃을 ArrayList에 추가한다.
			mKeypadLayoutList.add(aKeypadRowLayout);
		}
	}

	/**
	 * 키패드의 각 키들을 생성하고 초기화한다.
	 */
	private void initKeypadButton() {
		// 화면 너비 대비 키 사이 가로 간격의 비율(%)
		float aWidthMarginPercent = 1.0f;
		// 화면 높이 대비 키 사이 세로 간격의 비율(%)
		float aHeightMarginPercent = 0.5f;
		// 화면 높이 대비 키패드 높이의 비율(%)
		int aHeightPercent = 38;

		// XKKeyboard 크기 설정

		// 전체 가로/세로 크기를 구한다.
		DisplayMetrics aDisplayMetrics = new DisplayMetrics();
		// Example at 1080x1920: the gaps are 10 and 9, the keypad is 729 high, the key height is
		// (729 - 6 * 9) / 5 = 135 and the key width is (1080 - 12 * 10) / 11 = 87. The +1 covers
		// the outer gaps. Vertically, five row top margins plus the last row's bottom padding make
		// six. Horizontally, two row side paddings plus ten left margins make twelve.
		// mKeypadRowCount and mKeypadColumnCount must already be set, since both are divisors.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
		int aDeviceWidth = aDisplayMetrics.widthPixels;
		int aDeviceHeight = aDisplayMetrics.heightPixels;

		// 키 사이의 간격 값을 구한다.
		mXKKeyWidthMargin = (int) (aDeviceWidth * aWidthMarginPercent) / 100;
		// The cast applies to the product only: (int)(1920 * 0.5) = 960, then integer division by
		// 100 gives 9.
		mXKKeyHeightMargin = (int) (aDeviceHeight * aHeightMarginPercent) / 100;

		// 실제 키패드의 세로 길이를 구한다.
		mXKKeypadHeight = aDeviceHeight * aHeightPercent / 100;

		// 키패드에서 ROW의 간격을 제외한 순수 키패드 길이를 구한다.
		// 키 높이는 키패드 높이에서 row 수만큼 세로 간격을 제외한 길이를 row 수로 나눈다.
		// row 수에 1을 더하는 이유는 키패드의 맨 윗쪽 ROW가 세로 간격을 필요로 하기 때문이다.
		//   (키패드 길이 - (((키패드 row 수 + 1) * 세로 간격)) / 키패드 row 수
		mXKKeyHeight = (mXKKeypadHeight - ((mKeypadRowCount + 1) * mXKKeyHeightMargin)) / mKeypadRowCount;

		// 키 너비는 전체 너비에서 (column 수 + 1)만큼의 가로 간격을 제외한 길이를 column 수로 나눈다.
		mXKKeyWidth = (aDeviceWidth - ((mKeypadColumnCount + 1) * mXKKeyWidthMargin)) / mKeypadColumnCount;

		// 키 버튼의 ArrayList를 생성한다.
		mXKKeyList = new ArrayList<XKKeyButton>();

		// 기능키 버튼에 대한 LayoutParams 설정
		LinearLayout.LayoutParams aFunctionKeyButtonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, mXKKeyHeight);
		// 버튼의 너비 비율을 1로 설정한다.
		aFunctionKeyButtonLayoutParams.weight = 1;
		// 버튼의 정렬 방향을 설정한다.
		aFunctionKeyButtonLayoutParams.gravity = Gravity.CENTER;

		// 버튼을 생성한다.
		mRefreshButton = new XKKeyButton(mContext);
		mDeleteButton = new XKKeyButton(mContext);
		mCompleteButton = new XKKeyButton(mContext);
		mShiftButton = new XKKeyButton(mContext);
		mSymbolButton = new XKKeyButton(mContext);

		// 버튼의 LayoutParams를 설정한다.
		aFunctionKeyButtonLayoutParams.rightMargin = mXKKeyWidthMargin;

		// 리프레쉬, Shift, 특수기호의 버튼의 오른쪽에 키 간격을 둔다.
		mRefreshButton.setLayoutParams(aFunctionKeyButtonLayoutParams);
		// Refresh, Shift and Symbol share this one LayoutParams instance, so a change made through
		// any of them applies to all three.
		mShiftButton.setLayoutParams(aFunctionKeyButtonLayoutParams);
		mSymbolButton.setLayoutParams(aFunctionKeyButtonLayoutParams);

		// Delete, Complete 버튼의 왼쪽에 키 간격을 둔다.
		aFunctionKeyButtonLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, mXKKeyHeight);
		aFunctionKeyButtonLayoutParams.weight = 1;
		aFunctionKeyButtonLayoutParams.gravity = Gravity.CENTER;
		aFunctionKeyButtonLayoutParams.rightMargin = 0;
		aFunctionKeyButtonLayoutParams.leftMargin = mXKKeyWidthMargin;

		// 기능키(Delete, Complete) 버튼의 Layout Params를 재설정한다.
		mCompleteButton.setLayoutParams(aFunctionKeyButtonLayoutParams);
		// Complete and Backspace likewise share one LayoutParams instance.
		mDeleteButton.setLayoutParams(aFunctionKeyButtonLayoutParams);

		// 43 keys = 10 numbers + 1 blank + 26 letters + 5 blanks + the space bar, which also
		// equals 32 symbols + 10 blanks + the space bar. One button list therefore serves both
		// modes.
		int aTotalKeySize = 43;

		// 키 버튼들을 생성하초 초기화한다.
		for(int aKeyCount = 0; aKeyCount < aTotalKeySize; aKeyCount++) {

			LinearLayout.LayoutParams aKeyButtonLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, mXKKeyHeight);

			// 버튼의 너비 비율을 1로 설정한다.
			aKeyButtonLayoutParams.weight = 1;
			// 버튼의 정렬 방향을 설정한다.
			aKeyButtonLayoutParams.gravity = Gravity.CENTER;

			// The margin depends on the key-list position. List 33 has 33 % 11 == 0 but sits right
			// of Shift, whose right margin already supplies the gap. The space bar (list 42)
			// follows Symbol, which also has a right margin. Backspace and Complete carry a left
			// margin, so no key needs a right one.
			if(aKeyCount % mKeypadColumnCount != 0 && aKeyCount != QWERTY_KEYPAD_SPACE_INDEX) {
				aKeyButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
			} else {
				aKeyButtonLayoutParams.leftMargin = 0;
			}

			XKKeyButton aXKKeyButton = new XKKeyButton(mContext);
			aXKKeyButton.initKeyButton();
			aXKKeyButton.setLayoutParams(aKeyButtonLayoutParams);
			// 생성된 버튼을 리스트에 추가한다.
			mXKKeyList.add(aXKKeyButton);
		}
	}

	/**
	 * 키패드를 화면에 그리고 각 화면 요소를 설정한다.
	 */
	public void setXKKeypad() {

		// This walks 48 grid slots, 11 per row, while mXKKeyList holds only the 43 character keys,
		// so aRealIndexCount lags aIndexCount. Slot 33 holds Shift, and slots 43..47 hold
		// Backspace, Refresh, Symbol, the space bar and Complete. For example, grid slot 34 shows
		// list key 33. Each view can have only one parent, so this must run once per set of row
		// layouts.
		int aRowCount = 0;

		// 이미 생성된 버튼에 인덱스나 크기가 설정되므로
		// 키 버튼(mXKKeyList)의 순서는 인덱스(mXKKeypadIndex)의 순서와 같게 된다.
		// 따라서, 키 버튼의 인덱스도 0부터 순차적으로 가져온다.
		int aRealIndexCount = 0;

		int aIndexCount = 0;

		// The session timer is refreshed only for E2E input with a top layout.
		if(mXKKeypadTopLayout != null && mXKEditText.getE2EURL() != null) {
			mXKKeypadTopLayout.refreshSessionTimer(mXKCoreWrapper.getE2ESessionTime());
		}

		// 키패드를 화면에 그린다.
		while(aIndexCount < 48) {

			LinearLayout aKeypadRowLayout = mKeypadLayoutList.get(aRowCount);

			// aIndexCount is a grid slot while QWERTY_KEYPAD_SPACE_INDEX is a list position, hence
			// the +4 that places the space bar in slot 46.
			if(aIndexCount == QWERTY_KEYPAD_SHIFT_INDEX) {
				aKeypadRowLayout.addView(mShiftButton);
			} else if(aIndexCount == QWERTY_KEYPAD_SPACE_INDEX + 4) {
				// 스페이스 바는 4개의 키 공간을 할당
				aKeypadRowLayout.addView(mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX));
				// The space bar is drawn from mXKKeyList, so the list counter moves past it like
				// any character key.
				aRealIndexCount++;
			} else if(aIndexCount == QWERTY_KEYPAD_DELETE_INDEX) {
				aKeypadRowLayout.addView(mDeleteButton);
			} else if(aIndexCount == QWERTY_KEYPAD_REFRESH_INDEX) {
				aKeypadRowLayout.addView(mRefreshButton);
			} else if(aIndexCount == QWERTY_KEYPAD_SYMBOL_INDEX) {
				aKeypadRowLayout.addView(mSymbolButton);
			} else if(aIndexCount == QWERTY_KEYPAD_COMPLETE_INDEX) {
				aKeypadRowLayout.addView(mCompleteButton);
			} else {
				aKeypadRowLayout.addView(mXKKeyList.get(aRealIndexCount));
				aRealIndexCount++;
			}

			aIndexCount++;

			// Rows change every 11 slots. The last row holds only slots 44..47, and 48 % 11 is not
			// 0, so aRowCount never goes past 4.
			if(aIndexCount % mKeypadColumnCount == 0) {
				// 다음 Row로 이동
				aRowCount++;
			}
		}
	}

	/**
	 * 설정된 키의 인덱스를 이용하여 실제 그려질 키의 이미지를 설정한다.
	 */
	public void setXKKeypadButtonImage() {

		// 자판을 선택해야하는 버튼 사용 여부
		boolean aUseInputButton = mXKEditText.getUseInputButton();
		
		// Full View인 경우는 자판 선택해야하는 버튼을 설정한다.
		if(mXKViewType == 1) {
			if(aUseInputButton) {
				setButtonLayout();
			}
		}
		
		// In symbol mode, list keys 0..41 all take symbol images, so the number and character
		// setters are skipped. setFunctionButtonImages runs in both modes because it also draws
		// the space bar.
		if(mSymbolMode) {
			// 특수문자 키패드의 이미지를 설정한다.
			setSymbolButtonImages();
			setFunctionButtonImages();
		} else {
			// 소문자 키패드의 이미지를 설정한다.
			setNumberButtonImages();
			setCharacterButtonImages();
			setFunctionButtonImages();
		}

		// Listeners are reset after setSymbolMode and setShiftMode above, so the blank check in
		// setClickedEvent sees the mode now drawn.
		setClickedEvent();
	}

	/**
	 * 모든 버튼의 포커스를 삭제한다.
	 */
	private void clearButtonFocus() {
		// Only character keys lose focus here; the function buttons are not in mXKKeyList.
		for(int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++) {
			XKKeyButton aXKKeyButton = mXKKeyList.get(aIndexCount);
			aXKKeyButton.clearFocus();
		}
	}

	/**
	 * 키 버튼중 공백 버튼이 아닌 첫 번째 버튼에 포커스를 지정한다.
	 */
	public void setFirstButtonFocus() {
		for(int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++) {
			XKKeyButton aXKKeyButton = mXKKeyList.get(aIndexCount);
			// -1 marks a key that is blank in the current mode.
			if(aXKKeyButton.getIndex() != -1) {
				aXKKeyButton.requestFocus();
				break;
			}
		}
	}

	/**
	 * 키패드의 각 버튼에 대한 클릭 이벤트 핸들러를 설정한다.
	 */
	private void setClickedEvent() {
		
		// 자판을 선택해야하는 버튼 사용 여부
		boolean aUseInputButton = mXKEditText.getUseInputButton();
		
		// Full View인 경우는 자판 선택해야하는 버튼을 설정한다.
		if(mXKViewType == 1) {
			if(aUseInputButton) {
				LinearLayout aEditTextButtonLayout = (LinearLayout)mActivity.findViewById(
						mActivity.getResources().getIdentifier(
								"edittext_button_layout", 
								"id", 
								mActivity.getPackageName()));
				Button aInputCompleteButton = (Button)aEditTextButtonLayout.findViewWithTag("input_complete_button");
				Button aInputCancelButton = (Button)aEditTextButtonLayout.findViewWithTag("input_cancel_button");
				if(aInputCompleteButton != null) {
					aInputCompleteButton.setOnClickListener(new View.OnClickListener() {
								
						@Override
						public void onClick(View v) {
							inputComplete();
						}
								
					});	
				}
				
				if(aInputCancelButton != null) {
					aInputCancelButton.setOnClickListener(new View.OnClickListener() {
								
						@Override
						public void onClick(View v) {
							inputCancel();
						}
								
					});
				}
			}
		}
		
		// 각 키 버튼의 클릭 이벤트 핸들러를 설정한다.
		for(int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++) {
			XKKeyButton aXKKeyButton = mXKKeyList.get(aIndexCount);
			// A key that is blank in the current mode gets no click handler and cannot be clicked.
			// This runs after every image change, so clickability follows the mode now shown.
			if(aXKKeyButton.getIndex() == -1) {

				aXKKeyButton.setOnClickListener(null);
				aXKKeyButton.setClickable(false);

			} else {

				aXKKeyButton.setClickable(true);

				// 버튼에 대한 클릭 이벤트 핸들러를 설정한다.
				aXKKeyButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View pView) {
						
						int aXKInputMaxLength = mXKEditText.getKeypadMaxLength();
						
						// 타이머 작업에서 사용할 Handler
						final Handler aHandler = new Handler();

						// 클릭된 버튼의 정보를 가져온다.
						final XKKeyButton aXKKeyButton = (XKKeyButton)pView;

						// 입력 버퍼가 맥스값까지 입력되지 않았을 경우에만 클릭 이벤트 리스너의 내용을 수행
						if(mXKCoreWrapper.getIndexCount() != aXKInputMaxLength) {

							// 사용자의 입력을 받을 때 하단부에 입력 키를 표시하기 위해서 타이머를 사용한다.
							// 기존의 타이머에 작업이 할당되어 있므른 클리어한다.
							if(mInputKeyTimer != null) {
								// Cancelling the previous Timer means only the newest key press
								// starts the restore, so an earlier press cannot clear a later
								// press's image early. Each Timer owns a thread, so the old one is
								// stopped rather than left running.
								mInputKeyTimer.cancel();
								mInputKeyTimer.purge();

								mInputKeyTimer = null;
							}

							// 새로운 타이머를 생성한다.
							mInputKeyTimer = new Timer();

							// 이미지를 복귀시키기 위한 타이머 작업
							TimerTask aInputKeyTimerTask = new TimerTask() {

								@Override
								public void run() {
									// The timer task runs on the Timer's own thread. The Handler
									// was created in onClick on the UI thread, so posting to it
									// moves the image change back there.
									aHandler.post(new Runnable() {

										@Override
										public void run() {
											if(mXKKeypadTopLayout != null) {
												mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
											}
										}
									});
								}
							};

							// The pressed key's image stays in the top bar for five seconds after
							// the last press.
							mInputKeyTimer.schedule(aInputKeyTimerTask, 5000L);

							// 입력 버튼의 이미지를 표시할 레이아웃이 있는경우에만 이미지 변경 작업을 수행한다.
							// 하단부의 레이아웃인 mXKKeypadTopLayout가 없는 경우 스페이스 키의 이미지를 그대로 사용한다.
							if(mXKKeypadTopLayout != null) {
								// 클릭된 버튼의 이미지를 하단부 이미지로 설정한다.
								mInputImageView.setImageResource(aXKKeyButton.getClickedImageID());
							}
							
							// 인덱스와 인덱스 텍스트 값을 버퍼에 추가한다.
							mXKKeypadInterface.getIndexData(aXKKeyButton);
							
							// Full View인 경우 더미 버퍼에 길이만큼 * 문자 추가
							if(mXKViewType == 1) {
								// The dummy field shows one '*' per press. Backspace removes one
								// and Refresh or a long press clears it, which keeps it the same
								// length as the stored input. mDummyEditText must have been given
								// through the two-argument setXKEditText for view type 1.
								mDummyBuffer.append("*");
								mDummyEditText.setText(mDummyBuffer);
							}
						}
					}
				});

				// 버튼에 대한 터치 이벤트 핸들러를 설정한다.
				aXKKeyButton.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View pView, MotionEvent pMotionEvent) {

						// 클릭된 버튼의 정보를 가져온다.
						XKKeyButton aXKKeyButton = (XKKeyButton)pView;

						int aAction = pMotionEvent.getAction();
						// Blank keys get no popup. The popup is closed on ACTION_UP.
						if(aAction == MotionEvent.ACTION_DOWN && aXKKeyButton.getIndex() != -1) {
							// 버튼을 눌렀을 때의 팝업 윈도우를 보여준다.
							aXKKeyButton.showPopupWindow();
						} else if(aAction == MotionEvent.ACTION_UP) {
							// 터치이벤트가 종료되었을 때 팝업 윈도우의 종료작업을 수행한다.
							aXKKeyButton.dismissPopupWindow();
						}

						// 클릭 이벤트도 처리되도록 false를 반환한다.
						return false;
					}
				});
			}
		}

		// 리프레쉬 버튼에 대한 클릭 이벤트 핸들러를 설정한다.
		mRefreshButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if(mXKViewType == 1) {
							// The order matters: the buffer is cleared, a new index is made with
							// new blank positions and texts, and only then are images and
							// listeners redrawn from it.
							mDummyBuffer.setLength(0);
							mDummyEditText.setText(mDummyBuffer);
						}
						
						// 키패드 인덱스 버퍼를 클리어하고 텍스트 값도 클리어한다.
						mXKKeypadInterface.clearIndex();

						// 키패드 인덱스를 생성하여 키에 설정한다.
						if(makeXKKeypadIndex() != 0) {
							return;
						}

						// 버튼의 이미지를 설정한다.
						setXKKeypadButtonImage();

						// 모든 버튼의 포커스를 삭제한다.
						clearButtonFocus();

						// 첫 번째 버튼에 포커스를 지정한다.
						setFirstButtonFocus();

						// 하단 이미지 설정
						if(mXKKeypadTopLayout != null) {
							mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());

							// E2E 리프레쉬시 세션 타이머 리프레쉬
							if(mXKEditText.getE2EURL() != null) {
								mXKKeypadTopLayout.refreshSessionTimer(mXKCoreWrapper.getE2ESessionTime());
							}
						}
					}
				});

		// 백스페이스 버튼에 대한 클릭 이벤트 핸들러를 설정한다.
		mDeleteButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if(mXKViewType == 1) {
							// The length check keeps deleteCharAt from getting -1 on an empty
							// buffer.
							int aInputLength = mDummyBuffer.length();
							if(aInputLength > 0) {
								mDummyBuffer.deleteCharAt(aInputLength - 1);
								mDummyEditText.setText(mDummyBuffer);
							}
						}
						
						// 인덱스와 인덱스 텍스트 값을 버퍼에서 삭제한다.
						mXKKeypadInterface.deleteIndex();

						// 하단 이미지 설정
						if(mXKKeypadTopLayout != null) {
							mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
						}
					}
				});

		// 백스페이스 키에 대한 롱 클릭 리스너를 설정한다.
		mDeleteButton.setOnLongClickListener(
				new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						
						if(mXKViewType == 1) {
							mDummyBuffer.setLength(0);
							mDummyEditText.setText(mDummyBuffer);
						}
						
						// 하단 이미지 설정
						if(mXKKeypadTopLayout != null) {
							mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
						}

						// 키패드 인덱스 버퍼를 클리어한다.
						mXKKeypadInterface.clearIndex();

						// Returning false lets the normal click fire on release as well, so
						// deleteIndex() also runs on the already-cleared buffer.
						return false;
					}
				});

		// 완료 버튼에 대한 클릭 이벤트 핸들러를 설정한다.
		mCompleteButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						inputComplete();
					}
				});

		// Shift 버튼에 대한 클릭 이벤트 핸들러를 설정한다.
		mShiftButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 특수문자 키패드 모드일 때는 shift 키가 아무런 동작을 하지 않게 한다.
						if(!mSymbolMode) {
							// Shift is ignored in symbol mode and its state is kept, so leaving
							// symbol mode shows the case chosen before.
							mShiftMode = !mShiftMode;

							setXKKeypadButtonImage();

							// 하단 이미지 설정
							if(mXKKeypadTopLayout != null) {
								mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
							}
						}
					}
				});

		// 특수문자 버튼에 대한 클릭 이벤트 핸들러를 설정한다.
		mSymbolButton.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 현재 모드를 반대로 변경한다.
						mSymbolMode = !mSymbolMode;

						// 버튼 이미지를 설정한다.
						setXKKeypadButtonImage();

						// 모든 버튼의 포커스를 삭제한다.
						clearButtonFocus();

						// 첫 번째 버튼에 포커스를 지정한다.
						setFirstButtonFocus();

						// 하단 이미지 설정
						if(mXKKeypadTopLayout != null) {
							mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
						}
					}
				});
	}

	/**
	 * 키에 대한 PopupWindow를 생성하고 초기화한다.
	 * @param pXKKeyButton 인덱스가 부여된 키 버튼
	 */
	private void setPopupWindow(XKKeyButton pXKKeyButton) {

		// aIndex is the key-list position. The space bar (list 42) gets no popup.
		int aIndex = mXKKeyList.indexOf(pXKKeyButton);
		if(aIndex == QWERTY_KEYPAD_SPACE_INDEX) {
			return;
		}

		// 팝업 윈도우에 들어갈 레이아웃을 생성하고 기본 설정을 수행한다.
		LinearLayout aPopupWindowLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams aLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		aPopupWindowLayout.setLayoutParams(aLayoutParams);
		aPopupWindowLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// This padding is 10 raw pixels, not scaled by density.
		aPopupWindowLayout.setPadding(0, 10, 0, 0);

		// 팝업 윈도우에 들어갈 키에 대한 이미지를 생성한다.

		// 버튼의 클릭되었을 때의 이미지를 가져온다.
		Drawable aClickedImage = resizeBackgroundImage(pXKKeyButton.getClickedImageID(), mXKKeyWidth, mXKKeyHeight);

		// 이미지뷰를 생성해서 이미지를 설정한다.
		ImageView aClickedImageView = new ImageView(mContext);
		LinearLayout.LayoutParams aImageViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		aClickedImageView.setLayoutParams(aImageViewLayoutParams);
		aClickedImageView.setBackgroundDrawable(aClickedImage);
		// 팝업 윈도우 레이아웃에 이미지뷰를 추가한다.
		aPopupWindowLayout.addView(aClickedImageView);

		// 팝업 윈도우를 생성한다.
		mXKPopupWindow = new PopupWindow(aPopupWindowLayout);

		int aOrientation = mActivity.getResources().getConfiguration().orientation;

		int aPopupKeyHeight = 0;
		int aPopupKeyWidth = 0;
		int aPopupPositionX = 0;
		int aPopupPositionY = 0;

		if(aOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			aPopupKeyHeight = mXKKeyHeight * 2;

			// The landscape popup is 1.65 key widths wide; for example, a 100-pixel key gives 165.
			aPopupKeyWidth = mXKKeyWidth * 65 / 100;
			aPopupKeyWidth += mXKKeyWidth;	// 버튼의 너비와 버튼의 너비 65%를 더한 크기가 팝업윈도우의 너비가 된다.
		} else {
			aPopupKeyHeight = mXKKeyHeight * 2;
			aPopupKeyWidth = mXKKeyWidth * 2;
		}

		// 자판의 아래쪽에 위치할 경우 아래쪽에 팝업 윈도우를 표시할 공간이 없기 때문에 무조건 위로 표시하게 한다.
		aPopupPositionY = 0 - aPopupKeyHeight;

		// The popup sits one popup height (two key heights) above the key in every row.
		mXKPopupWindow.setHeight(aPopupKeyHeight);
		mXKPopupWindow.setWidth(aPopupKeyWidth);

		// 키의 위치에 따라서 알맞은 팝업 윈도우 배경 이미지와 위치를 정한다.
		if(aIndex % mKeypadColumnCount == 0 && aIndex != QWERTY_KEYPAD_SHIFT_INDEX) {
			// 키의 좌측에 위치해 있는 경우
			mPopupWindowBackgroundID = mXKKeypadResources.getQwertyLeftMagImageID();
			// Column tests use list positions. List 33 gives 33 % 11 == 0 but sits right of Shift,
			// so it is excluded from the left-edge case. 10, 21 and 32 end their rows, while list
			// 41 falls in the middle case because Backspace is on its right.
			aPopupPositionX = 0;
		} else if(aIndex % mKeypadColumnCount == mKeypadColumnCount - 1) {
			// 키의 우측에 위치해 있는 경우
			mPopupWindowBackgroundID = mXKKeypadResources.getQwertyRightMagImageID();
			if(aOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 팝업 윈도우의 오른쪽 끝을 버튼의 오른쪽 끝에 맞춘다.
				aPopupPositionX = 0 - (aPopupKeyWidth - mXKKeyWidth);
			} else {
				// The portrait popup is two keys wide, so moving it one key left puts its right
				// edge on the key's right edge.
				aPopupPositionX = 0 - mXKKeyWidth;
			}
		} else {
			// 중간에 위치해 있는 경우
			mPopupWindowBackgroundID = mXKKeypadResources.getQwertyCenterMagImageID();
			if(aOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// A centred popup shifts left by half its overhang; with a 100-pixel key, -(165 -
				// 100) / 2 = -32.
				aPopupPositionX = 0 - ((aPopupKeyWidth - mXKKeyWidth) / 2);
			} else {
				// The portrait overhang is one key width, so half of it centres the popup.
				aPopupPositionX = 0 - (mXKKeyWidth / 2);
			}
		}

		// 팝업 윈도우의 배경을 설정한다.
		Drawable aBackgrounImage = resizeBackgroundImage(mPopupWindowBackgroundID, aPopupKeyWidth, aPopupKeyHeight);
		aPopupWindowLayout.setBackgroundDrawable(aBackgrounImage);

		// 레이아웃과 버튼의 정보를 설정한다.
		mXKPopupWindow.setContentView(aPopupWindowLayout);

		// 팝업 윈도우의 등장/퇴장 Animation을 설정한다.
		int aAnimationStyle = mActivity.getResources().getIdentifier("XKKeypadAnimations.PopupWindow", "style", mActivity.getPackageName());
		// getIdentifier returns 0 when the style is not in the package.
		mXKPopupWindow.setAnimationStyle(aAnimationStyle);

		// 버튼의 팝업 윈도우 정보를 설정한다.
		pXKKeyButton.setPopupWindow(mXKPopupWindow, aPopupPositionX, aPopupPositionY);
	}
	
	/**
	 * 입력 버튼을 설정한다.
	 */
	private void setButtonLayout() {
		
        Configuration aConfiguration = mActivity.getResources().getConfiguration();
		
        // EditText의 버튼 레이아웃
		LinearLayout aEditTextButtonLayout = (LinearLayout)mActivity.findViewById(
				mActivity.getResources().getIdentifier(
						"edittext_button_layout", 
						"id", 
						mActivity.getPackageName()));
		
		// 버튼 레이아웃이 이전에 만들어진 경우가 있으면 삭제한다.
		View aBeforeLayout = aEditTextButtonLayout.findViewWithTag("input_button_layout");
		// Removing the earlier row by its tag stops repeated calls, one per image redraw in full
		// view, from stacking buttons.
		if(aBeforeLayout != null) {
			aEditTextButtonLayout.removeView(aBeforeLayout);
		}
		
		// EditText의 레이아트와 레이아웃 파라미터를 구한다.
		LinearLayout aEditTextLayout = (LinearLayout)mActivity.findViewById(
				mActivity.getResources().getIdentifier(
						"edittext_layout", 
						"id", 
						mActivity.getPackageName()));
		LinearLayout.LayoutParams aEditTextLayoutParams = (LinearLayout.LayoutParams)aEditTextLayout.getLayoutParams();
		
		// 입력 버튼이 담길 레이아웃
		LinearLayout aInputButtonLayout = new LinearLayout(mActivity);
		aInputButtonLayout.setOrientation(LinearLayout.HORIZONTAL);

		// 레이아웃에 추가할 버튼
		Button aInputCompleteButton = new Button(mActivity);
		Button aInputCancelButton = new Button(mActivity);
		
		aInputCompleteButton.setTag("input_complete_button");
		aInputCancelButton.setTag("input_cancel_button");
		
        if (aConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	
        	// EditText 버튼 레이아웃의 오리엔테이션을 설정한다.
        	aEditTextButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        	
        	// EditText 레이아웃의 레이아웃 파라미터를 수정한다.
        	aEditTextLayoutParams.width = 0;
			// The edit field gets weight 5 and the button row weight 2, so the buttons take 2/7 of
			// the width, the same fraction setButtonImage sizes them from.
			aEditTextLayoutParams.weight = 5;
			aEditTextLayout.setLayoutParams(aEditTextLayoutParams);
        	
			// 입력 버튼이 담길 레이아웃의 레이아웃 파라미터를 설정한다.
			LinearLayout.LayoutParams aInputButtonLayoutParams = 
					new LinearLayout.LayoutParams(0, aEditTextLayoutParams.height, 2);
			aInputButtonLayoutParams.rightMargin = aEditTextLayoutParams.rightMargin;
			aInputButtonLayout.setLayoutParams(aInputButtonLayoutParams);
			// 레이아웃의 Gravity를 설정한다.
			aInputButtonLayout.setGravity(Gravity.CENTER);
			
			// 입력 버튼의 파라미터를 설정한다.
			LinearLayout.LayoutParams aButtonLayoutParams = 
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			aInputCompleteButton.setLayoutParams(aButtonLayoutParams);
			LinearLayout.LayoutParams aButtonLayoutParams1 = 
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			// A 5 dp gap, converted to pixels with the display density.
			aButtonLayoutParams1.leftMargin = (int)(5 * mActivity.getResources().getDisplayMetrics().density);
			aInputCancelButton.setLayoutParams(aButtonLayoutParams1);
			
			// 만들어진 버튼을 레이아웃에 추가한다.
			aInputButtonLayout.addView(aInputCompleteButton);
			aInputButtonLayout.addView(aInputCancelButton);
        } else if(aConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT){
        	// EditText 버튼 레이아웃의 오리엔테이션을 설정한다.
        	aEditTextButtonLayout.setOrientation(LinearLayout.VERTICAL);
        	
        	// EditText 레이아웃의 레이아웃 파라미터를 수정한다.
        	aEditTextLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			aEditTextLayoutParams.weight = 0;
			aEditTextLayout.setLayoutParams(aEditTextLayoutParams);
        	
			// 입력 버튼이 담길 레이아웃의 레이아웃 파라미터를 설정한다.
			LinearLayout.LayoutParams aInputButtonLayoutParams = 
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 
							aEditTextLayoutParams.height);
			aInputButtonLayoutParams.leftMargin = aEditTextLayoutParams.leftMargin;
			aInputButtonLayoutParams.rightMargin = aEditTextLayoutParams.rightMargin;
			// A 20 dp gap above the button row, converted to pixels.
			aInputButtonLayoutParams.topMargin = (int)(20 * mActivity.getResources().getDisplayMetrics().density);
			aInputButtonLayout.setLayoutParams(aInputButtonLayoutParams);
			// 레이아웃의 Gravity를 설정한다.
			aInputButtonLayout.setGravity(Gravity.RIGHT);
			
			// 입력 버튼의 파라미터를 설정한다.
			LinearLayout.LayoutParams aButtonLayoutParams = 
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
			aInputCompleteButton.setLayoutParams(aButtonLayoutParams);
			LinearLayout.LayoutParams aButtonLayoutParams1 = 
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
			aButtonLayoutParams1.leftMargin = (int)(5 * mActivity.getResources().getDisplayMetrics().density);
			aInputCancelButton.setLayoutParams(aButtonLayoutParams1);
			
			// 만들어진 버튼을 레이아웃에 추가한다.
			aInputButtonLayout.addView(aInputCompleteButton);
			aInputButtonLayout.addView(aInputCancelButton);
        }
        
        aInputButtonLayout.setTag("input_button_layout");
        
		aEditTextButtonLayout.addView(aInputButtonLayout);
		
		// setButtonImage reads the layout params set above, so it must run after them.
		setButtonImage(aInputCompleteButton, aInputCancelButton);
	}

	/**
	 * 입력 완료 및 입력 취소 버튼의 이미지를 설정한다.
	 * @param pInputCompleteButton 입력 완료 버튼
	 * @param pInputCancelButton 입력 취소 버튼
	 */
	private void setButtonImage(Button pInputCompleteButton, Button pInputCancelButton) {

		int aButtonWidth = 0;
		int aButtonHeight = 0;
		
		// EditText 레이아웃
		LinearLayout aEditTextLayout = (LinearLayout)mActivity.findViewById(
				mActivity.getResources().getIdentifier(
						"edittext_layout", 
						"id", 
						mActivity.getPackageName()));
		// EditText 레이아웃 파라미터
		LinearLayout.LayoutParams aEditTextLayoutParams = (LinearLayout.LayoutParams)aEditTextLayout.getLayoutParams();
		// The height is the edit field's layout height. If that is WRAP_CONTENT or MATCH_PARENT
		// the value is negative, scaling throws IllegalArgumentException inside
		// resizeBackgroundImage, and both buttons end up GONE.
		aButtonHeight = aEditTextLayoutParams.height;

		Configuration aConfiguration = mActivity.getResources().getConfiguration();

		if (aConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// 입력 취소 버튼의 레이아웃 파라미터를 가져온다.
			LinearLayout.LayoutParams aButtonLayoutParams = (LinearLayout.LayoutParams)pInputCancelButton.getLayoutParams();
			
			DisplayMetrics aDisplayMetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
			
			// 화면이 가로 모드일 때 화면 너비의 2/7로 설정
			aButtonWidth = aDisplayMetrics.widthPixels * 2 / 7;
			
			// 마진만큼의 너비를 제외한다.
			aButtonWidth = aButtonWidth - aEditTextLayoutParams.leftMargin - (aEditTextLayoutParams.rightMargin * 2) - aButtonLayoutParams.leftMargin;
			// 버튼의 너비는 남은 공간의 길이를 2등분한 크기이다.
			aButtonWidth = aButtonWidth / 2;
		} else if (aConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			aButtonWidth = (int)(100 * mActivity.getResources().getDisplayMetrics().density);
			
			aButtonHeight = aEditTextLayoutParams.height; // 높이는 EditText 레이아웃의 높이와 동일하게 설정한다.
		}

		// 입력 완료 버튼의 이미지를 설정한다.
		Drawable aInputCompleteDrawable = resizeBackgroundImage(
						mActivity.getResources().getIdentifier(
								"fullview_ok", 
								"drawable", 
								mActivity.getPackageName()), 
						aButtonWidth, 
						aButtonHeight);

		// A null drawable hides the button instead of showing it without an image.
		if(aInputCompleteDrawable != null) {
			pInputCompleteButton.setBackgroundDrawable(aInputCompleteDrawable);
			pInputCompleteButton.setVisibility(Button.VISIBLE);
		} else {
			pInputCompleteButton.setVisibility(Button.GONE);
		}
		
		// 입력 취소 버튼의 이미지를 설정한다.
		Drawable aInputCancelDrawable = resizeBackgroundImage(
				mActivity.getResources().getIdentifier(
						"fullview_cancel", 
						"drawable", 
						mActivity.getPackageName()), 
				aButtonWidth, 
				aButtonHeight);

		if(aInputCancelDrawable != null) {
			pInputCancelButton.setBackgroundDrawable(aInputCancelDrawable);
			pInputCancelButton.setVisibility(Button.VISIBLE);
		} else {
			pInputCancelButton.setVisibility(Button.GONE);
		}
	}
	
	/**
	 * 10개의 숫자 키의 이미지를 설정한다.
	 */
	private void setNumberButtonImages() {

		// 이미 생성된 버튼에 인덱스나 크기가 설정되므로
		// 키 버튼(mXKKeyList)의 순서는 인덱스(mXKKeypadIndex)의 순서와 같게 된다.
		// 따라서, 키 버튼의 인덱스도 0부터 순차적으로 가져온다.
		int aRealIndex = 0;

		// 숫자 키 이미지를 가져온다.
		int[] aNumberQwertyImagesIDs = mXKKeypadResources.getNumberQwertyImageIDs();
		// 숫자 키의 클릭된 이미지를 가져온다.
		int[] aClickedNumberQwertyImageIDs = mXKKeypadResources.getClickedNumberQwertyImageIDs();

		// 숫자 키 버튼의 이미지를 설정한다.
		for(int aIndexCount = 0; aIndexCount < QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_NUMBER_BLANK_COUNT; aIndexCount++) {

			// List 0..10 is the number row: 10 numbers and one blank. aRealIndex counts only
			// non-blank keys, so the image arrays and text entries 0..9 are read with no gap at
			// the blank.
			mXKKeyList.get(aIndexCount).setSymbolMode(mSymbolMode);

			if(mXKKeyList.get(aIndexCount).getIndex() == -1) {

				// 공백 버튼 이미지를 버튼 크기에 맞도록 재사이징한다.
				Drawable aBlankDrawable = null;
				// The logo drawable is used unscaled, and the same instance goes on every blank
				// key.
				if(mXKBlankLogoImage != null) {
					aBlankDrawable = mXKBlankLogoImage;
				} else {
					aBlankDrawable = resizeBackgroundImage(
							mXKKeypadResources.getBlankImageID(),
							mXKKeyWidth, 
							mXKKeyHeight);
				}
				
				// Without a drawable, the button is given an explicit key size so the blank still
				// takes one key's space.
				if(aBlankDrawable == null) {
					mXKKeyList.get(aIndexCount).setWidth(mXKKeyWidth);
					mXKKeyList.get(aIndexCount).setHeight(mXKKeyHeight);
				}
				mXKKeyList.get(aIndexCount).setBackgroundDrawable(aBlankDrawable);
				mXKKeyList.get(aIndexCount).setContentDescription(null);

			} else {

				// 키 이미지를 버튼 크기에 맞도록 재사이징한다.
				Drawable aNumberButtonDrawable = resizeBackgroundImage(
						aNumberQwertyImagesIDs[aRealIndex],
						mXKKeyWidth, 
						mXKKeyHeight);
				mXKKeyList.get(aIndexCount).setBackgroundDrawable(aNumberButtonDrawable);
				// 버튼의 클릭되었을 때의 이미지를 지정한다.
				mXKKeyList.get(aIndexCount).setClickedImageID(aClickedNumberQwertyImageIDs[aRealIndex]);
				// 버튼의 Description 설정(TTS 사용시)
				mXKKeyList.get(aIndexCount).setContentDescription(mXKKeypadIndexText[aRealIndex]);

				aRealIndex++;
			}

			// 각 버튼에 대한 팝업 윈도우를 설정한다.
			// 스페이스 키에 대한 팝업 윈도우는 생성하지 않는다.
			setPopupWindow(mXKKeyList.get(aIndexCount));
		}
	}

	/**
	 * 26개의 문자 키의 이미지를 설정한다.
	 */
	private void setCharacterButtonImages() {

		// 이미 생성된 버튼에 인덱스나 크기가 설정되므로
		// 키 버튼(mXKKeyList)의 순서는 인덱스(mXKKeypadIndex)의 순서와 같게 된다.
		// 따라서, 키 버튼의 인덱스도 0부터 순차적으로 가져온다.
		int aRealIndex = 0;

		// 키 텍스트 배열의 인덱스
		int aRealTextIndex = 0;

		// 키 이미지 아이디 배열
		int[] aXKQwertyImageIDs = null;
		// 키가 눌렸을 때의 키 이미지 아이디 배열
		int[] aXKClickedQwertyImageIDs = null;

		if(mShiftMode) {
			// 대문자 자판용 키 이미지를 가져온다.
			aXKQwertyImageIDs = mXKKeypadResources.getUpperQwertyImageIDs();
			// 대문자 자판용 클릭된 키 이지미를 가져온다.
			aXKClickedQwertyImageIDs = mXKKeypadResources.getClickedUpperQwertyImageIDs();
			
			// Text entries 36..61 hold the uppercase keys and 10..35 the lowercase ones.
			// aRealIndex still starts at 0 because the image arrays hold letters only.
			aRealTextIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT + QWERTY_KEYPAD_QWERTY_KEY_COUNT;
		} else { 
			// 소문자 자판용 키 이미지를 가져온다.
			aXKQwertyImageIDs = mXKKeypadResources.getLowerQwertyImageIDs();
			// 소문자 자판용 클릭된 키 이미지를 가져온다.
			aXKClickedQwertyImageIDs = mXKKeypadResources.getClickedLowerQwertyImageIDs();
			
			aRealTextIndex = QWERTY_KEYPAD_NUMBER_KEY_COUNT;
		}

		// 문자 키 버튼의 이미지를 설정한다.
		for(int aIndexCount = QWERTY_KEYPAD_NUMBER_KEY_COUNT + 1; aIndexCount < QWERTY_KEYPAD_SPACE_INDEX; aIndexCount++) {

			// List 11..41 holds 26 letters and 5 blanks. The space bar at 42 is drawn by
			// setFunctionButtonImages.
			mXKKeyList.get(aIndexCount).setShiftMode(mShiftMode);
			mXKKeyList.get(aIndexCount).setSymbolMode(mSymbolMode);

			if(mXKKeyList.get(aIndexCount).getIndex() == -1) {
				// 공백 버튼 이미지를 버튼 크기에 맞도록 재사이징한다.
				Drawable aBlankDrawable = null;
				if(mXKBlankLogoImage != null) {
					aBlankDrawable = mXKBlankLogoImage;
				} else {
					aBlankDrawable = resizeBackgroundImage(
							mXKKeypadResources.getBlankImageID(),
							mXKKeyWidth, 
							mXKKeyHeight);
				}
				
				if(aBlankDrawable == null) {
					mXKKeyList.get(aIndexCount).setWidth(mXKKeyWidth);
					mXKKeyList.get(aIndexCount).setHeight(mXKKeyHeight);
				}
				mXKKeyList.get(aIndexCount).setBackgroundDrawable(aBlankDrawable);
				mXKKeyList.get(aIndexCount).setContentDescription(null);
			} else {

				// 키 이미지를 버튼 크기에 맞도록 재사이징한다.
				Drawable aCharaterButtonDrawable = resizeBackgroundImage(
						aXKQwertyImageIDs[aRealIndex], 
						mXKKeyWidth, 
						mXKKeyHeight);
				mXKKeyList.get(aIndexCount).setBackgroundDrawable(aCharaterButtonDrawable);
				// 버튼의 클릭되었을 때의 이미지를 지정한다.
				mXKKeyList.get(aIndexCount).setClickedImageID(
						aXKClickedQwertyImageIDs[aRealIndex]);
				// 버튼의 Description 설정(TTS 사용시)
				mXKKeyList.get(aIndexCount).setContentDescription(mXKKeypadIndexText[aRealTextIndex]);

				aRealIndex++;
				aRealTextIndex++;
			}

			// 각 버튼에 대한 팝업 윈도우를 설정한다.
			// 스페이스 키에 대한 팝업 윈도우는 생성하지 않는다.
			setPopupWindow(mXKKeyList.get(aIndexCount));
		}
	}

	/**
	 * 32개의 특수문자 키의 이미지를 설정한다.
	 */
	private void setSymbolButtonImages() {

		// 이미 생성된 버튼에 인덱스나 크기가 설정되므로
		// 키 버튼(mXKKeyList)의 순서는 인덱스(mXKKeypadIndex)의 순서와 같게 된다.
		// 따라서, 키 버튼의 인덱스도 0부터 순차적으로 가져온다.
		int aRealIndex = 0;

		// 특수문자 자판용 키 이미지를 가져온다.
		int[] aSymbolImageIDs = mXKKeypadResources.getSymbolImageIDs();
		// 특수문자 자판용 클릭된 키 이미지를 가져온다.
		int[] aClickedSymbolImageIDs = mXKKeypadResources.getClickedSymbolImageIDs();

		// 키 텍스트 배열에서 특수문자의 시작 인덱스
		int aRealTextIndex = 62; 

		// 특수문자 키 버튼의 이미지를 설정한다.
		for(int aIndexCount = 0; aIndexCount < QWERTY_KEYPAD_SPACE_INDEX; aIndexCount++) {

			// List 0..41 holds 32 symbols and 10 blanks, with text entries starting at 62.
			mXKKeyList.get(aIndexCount).setSymbolMode(mSymbolMode);

			if(mXKKeyList.get(aIndexCount).getIndex() == -1) {

				// 공백 버튼 이미지를 버튼 크기에 맞도록 재사이징한다.
				Drawable aBlankDrawable = null;
				if(mXKBlankLogoImage != null) {
					aBlankDrawable = mXKBlankLogoImage;
				} else {
					aBlankDrawable = resizeBackgroundImage(
							mXKKeypadResources.getBlankImageID(),
							mXKKeyWidth, 
							mXKKeyHeight);
				}
				
				if(aBlankDrawable == null) {
					mXKKeyList.get(aIndexCount).setWidth(mXKKeyWidth);
					mXKKeyList.get(aIndexCount).setHeight(mXKKeyHeight);
				}
				mXKKeyList.get(aIndexCount).setBackgroundDrawable(aBlankDrawable);
				mXKKeyList.get(aIndexCount).setContentDescription(null);
			} else {

				// 키 이미지를 버튼 크기에 맞도록 재사이징한다.
				Drawable aSymbolButtonDrawable = resizeBackgroundImage(aSymbolImageIDs[aRealIndex], mXKKeyWidth, mXKKeyHeight);
				mXKKeyList.get(aIndexCount).setBackgroundDrawable(aSymbolButtonDrawable);
				// 버튼의 클릭되었을 때의 이미지를 지정한다.
				mXKKeyList.get(aIndexCount).setClickedImageID(aClickedSymbolImageIDs[aRealIndex]);
				// 버튼의 Description 설정(TTS 사용시)
				mXKKeyList.get(aIndexCount).setContentDescription(mXKKeypadIndexText[aRealTextIndex]);

				aRealIndex++;
				aRealTextIndex++;
			}

			// 각 버튼에 대한 팝업 윈도우를 설정한다.
			// 스페이스 키에 대한 팝업 윈도우는 생성하지 않는다.
			setPopupWindow(mXKKeyList.get(aIndexCount));
		}
	}

	/**
	 * 기능 버튼의 이미지를 설정한다.
	 */
	private void setFunctionButtonImages() {

		// 리프레쉬 버튼의 이미지를 설정한다.
		// 리프레쉬 버튼은 두 개의 키가 차지하는 용량으로 처리한다.
		int aFunctionButtonWidth = mXKKeyWidth * 2 + mXKKeyWidthMargin;

		// Example with key 87 and gap 10: Refresh and Symbol are 184, Complete is 281 and the
		// space bar is 378. With their three 10-pixel margins and 20 of row padding, the last row
		// totals 1077, the same as an eleven-key row (11 * 87 + 10 * 10 + 20). Buttons use
		// WRAP_CONTENT with equal weight, so the drawable size sets each width.
		Drawable aFunctionButtonDrawable = resizeBackgroundImage(mXKKeypadResources.getRefreshImageID(),
				aFunctionButtonWidth, mXKKeyHeight);
		mRefreshButton.setBackgroundDrawable(aFunctionButtonDrawable);
		mRefreshButton.setContentDescription("리프레쉬");

		// 특수문자 버튼 이미지를 설정한다.
		// 특수문자 버튼은 두 개의 키가 차지하는 용량으로 처리한다.
		aFunctionButtonDrawable = resizeBackgroundImage(mXKKeypadResources.getSymbolImageID(),
				aFunctionButtonWidth, mXKKeyHeight);
		mSymbolButton.setBackgroundDrawable(aFunctionButtonDrawable);
		mSymbolButton.setContentDescription("특수문자 전환");

		// 완료 버튼의 이미지를 설정한다.
		// 완료 버튼은 세 개의 키가 차지하는 용량으로 처리한다.
		aFunctionButtonWidth = mXKKeyWidth * 3 + mXKKeyWidthMargin * 2;
		aFunctionButtonDrawable = resizeBackgroundImage(mXKKeypadResources.getCloseImageID(),
				aFunctionButtonWidth, mXKKeyHeight);
		mCompleteButton.setBackgroundDrawable(aFunctionButtonDrawable);
		mCompleteButton.setContentDescription("엔터");

		// 스페이스 바의 이미지와 클릭된 이미지를 설정한다.
		aFunctionButtonWidth = mXKKeyWidth * 4 + mXKKeyWidthMargin * 3;
		aFunctionButtonDrawable = resizeBackgroundImage(mXKKeypadResources.getSpaceImageID(),
				aFunctionButtonWidth, mXKKeyHeight);
		mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX).setBackgroundDrawable(aFunctionButtonDrawable);
		// The clicked image of the space bar is the same image the top bar shows when idle.
		mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX).setClickedImageID(mXKKeypadResources.getClickedSpaceImageID());
		mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX).setContentDescription("스페이스");

		// Shift 버튼 이미지를 설정한다.
		aFunctionButtonDrawable = resizeBackgroundImage(mXKKeypadResources.getShiftImageID(), mXKKeyWidth, mXKKeyHeight);
		mShiftButton.setBackgroundDrawable(aFunctionButtonDrawable);
		mShiftButton.setContentDescription("대소문자 전환");

		// 백스페이스 이미지를 설정한다.
		aFunctionButtonDrawable = resizeBackgroundImage(mXKKeypadResources.getDeleteImageID(), mXKKeyWidth, mXKKeyHeight);
		mDeleteButton.setBackgroundDrawable(aFunctionButtonDrawable);
		mDeleteButton.setContentDescription("백스페이스");
	}

	/**
	 * 리소스에서 이미지를 가져와서 원하는 크기에 맞게 재조정한다.
	 * @param pImageID 이미지 아이디
	 * @param pWidth 이미지 너비
	 * @param pHeight 이미지 높이
	 * @return 리사이징된 이미지를 포함하는 Drawable 객체
	 */
	private Drawable resizeBackgroundImage(int pImageID, int pWidth, int pHeight) {

		Drawable aResizedDrawable = null;

		try {
			// 원본 이미지를 가져온 후 Bitmap으로 변환한다.
			BitmapFactory.Options aBitmapOption = new BitmapFactory.Options();
			aBitmapOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// decodeResource gives null for an id it cannot decode, and createScaledBitmap then
			// throws NullPointerException. A width or height of zero or less throws
			// IllegalArgumentException. Both cases return null, which callers treat as no image.
			Bitmap aResizedBitmap =  Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(mActivity.getResources(), pImageID, aBitmapOption), 
					pWidth, 
					pHeight, 
					true);
			aResizedDrawable = new BitmapDrawable(mActivity.getResources(), aResizedBitmap);

		} catch (IllegalArgumentException e) {
			aResizedDrawable = null;
		} catch (NullPointerException e) {
			aResizedDrawable = null;
		}

		return aResizedDrawable;
	}

	/**
	 * 키패드내의 소문자키, 대문자키, 특수문자키의 인덱스를 설정하고 공백이 들어갈 위치도 설정한다.
	 * @param pKeyIndex 생성된 실제 인덱스 값의 배열
	 */
	private void setQwertyKeyIndex(int[] pKeyIndex) {

		// 숫자, 문자 키 인덱스의 위치
		int aRealIndex = 0;
		// Shift 모드에서 사용할 인덱스
		int aShiftOffIndex = 0;
		
		// 소문자, 대문자 자판 중 공백이 들어갈 위치를 저장할 변수
		int[] aQwertyBlankIndex = new int[QWERTY_KEYPAD_QWERTY_BLANK_COUNT + QWERTY_KEYPAD_NUMBER_BLANK_COUNT];
		// 특수문자 자판 중 공백이 들어갈 위치를 저장할 변수
		int[] aSymbolBlankIndex = new int[QWERTY_KEYPAD_SYMBOL_BLANK_COUNT];
		
		// 기본 키 버튼을 초기화한다.
		for(int aKeyCount = 0; aKeyCount < mXKKeyList.size(); aKeyCount++) {
			// Every button is reset before new indices are assigned.
			mXKKeyList.get(aKeyCount).initKeyButton();
		}
		
		// The random source is initialised before any blank position is drawn.
		mXKKeypadInterface.initRandom();
		
		// 소문자, 대문자 자판 중 공백이 들어갈 위치 설정
		aQwertyBlankIndex[0] = mXKKeypadInterface.getRandom(0, 10);
		aQwertyBlankIndex[1] = mXKKeypadInterface.getRandom(11, 21);
		aQwertyBlankIndex[2] = mXKKeypadInterface.getRandom(22, 32);
		// The retry keeps the two blanks of a row distinct. isBlankIndex only tests membership, so
		// a repeated value would leave one blank fewer and one extra real key, and aRealIndex
		// would run past the 36 number and letter entries.
		do {
			aQwertyBlankIndex[3] = mXKKeypadInterface.getRandom(22, 32);
		} while(aQwertyBlankIndex[3] == aQwertyBlankIndex[2]);
		aQwertyBlankIndex[4] = mXKKeypadInterface.getRandom(33, 41);
		do {
			aQwertyBlankIndex[5] = mXKKeypadInterface.getRandom(33, 41);
		} while(aQwertyBlankIndex[5] == aQwertyBlankIndex[4]);
		
		// 특수문자 자판 중 공백이 들어갈 위치 설정
		aSymbolBlankIndex[0] = mXKKeypadInterface.getRandom(0, 10);
		aSymbolBlankIndex[1] = mXKKeypadInterface.getRandom(11, 21);
		do {
			aSymbolBlankIndex[2] = mXKKeypadInterface.getRandom(11, 21);
		} while(aSymbolBlankIndex[2] == aSymbolBlankIndex[1]);
		do {
			aSymbolBlankIndex[3] = mXKKeypadInterface.getRandom(11, 21);
		} while(aSymbolBlankIndex[3] == aSymbolBlankIndex[1] || aSymbolBlankIndex[3] == aSymbolBlankIndex[2]);
		aSymbolBlankIndex[4] = mXKKeypadInterface.getRandom(22, 32);
		do {
			aSymbolBlankIndex[5] = mXKKeypadInterface.getRandom(22, 32);
		} while(aSymbolBlankIndex[5] == aSymbolBlankIndex[4]);
		do {
			aSymbolBlankIndex[6] = mXKKeypadInterface.getRandom(22, 32);
		} while(aSymbolBlankIndex[6] == aSymbolBlankIndex[4] || aSymbolBlankIndex[6] == aSymbolBlankIndex[5]);
		aSymbolBlankIndex[7] = mXKKeypadInterface.getRandom(33, 41);
		do {
			aSymbolBlankIndex[8] = mXKKeypadInterface.getRandom(33, 41);
		} while(aSymbolBlankIndex[8] == aSymbolBlankIndex[7]);
		do {
			aSymbolBlankIndex[9] = mXKKeypadInterface.getRandom(33, 41);
		} while(aSymbolBlankIndex[9] == aSymbolBlankIndex[7] || aSymbolBlankIndex[9] == aSymbolBlankIndex[8]);
		
		// 특수문자 키 인덱스의 시작 위치
		int aSymbolRealIndex = 62;

		// 스페이스 키를 포함한 43개의 키에 대하여
		for(int aKeyCount = 0; aKeyCount < QWERTY_KEYPAD_SPACE_INDEX + 1; aKeyCount++) {

			int aTempQwertyIndex;
			int aTempSymbolIndex;
			
			// 빈 칸을 추가할 위치라면 
			if(isBlankIndex(aQwertyBlankIndex, QWERTY_KEYPAD_QWERTY_BLANK_COUNT + QWERTY_KEYPAD_NUMBER_BLANK_COUNT, aKeyCount)) {
				aTempQwertyIndex = -1;
				aShiftOffIndex = -1;
			} else if(aKeyCount == QWERTY_KEYPAD_SPACE_INDEX) {
				// 스페이스 키는 특수문자 인덱스 다음 위치의 값을 사용한다.
				aTempQwertyIndex = pKeyIndex[aSymbolRealIndex]; 
			} else {
				// 현재 키의 기본 인덱스와 Shift 모드 인덱스를 설정하고 위치를 이동한다.
				aTempQwertyIndex = pKeyIndex[aRealIndex];
				// For a letter at aRealIndex r (10..35), the shifted value is read 26 entries
				// further on. Lowercase entries 10..35 therefore pair with uppercase entries
				// 36..61 of the 95-entry index array.
				aShiftOffIndex = pKeyIndex[aRealIndex + QWERTY_KEYPAD_QWERTY_KEY_COUNT];

				aRealIndex++;
			}
			
			// 빈 칸을 추가할 위치라면 
			if(isBlankIndex(aSymbolBlankIndex, QWERTY_KEYPAD_SYMBOL_BLANK_COUNT, aKeyCount)) {
				aTempSymbolIndex = -1;
			} else {
				// 특수문자 키를 설정
				aTempSymbolIndex = pKeyIndex[aSymbolRealIndex];
				aSymbolRealIndex++;
			}
			
			// Each key stores three values: the number or lowercase index, the shift index and the
			// symbol index. A value of -1 marks the key as blank in that mode. For the space bar
			// (list 42), the qwerty branch reads pKeyIndex[aSymbolRealIndex] before the symbol
			// branch advances it, so both values are entry 94, the last of the 95.
			mXKKeyList.get(aKeyCount).setIndex(
					aTempQwertyIndex, 
					aShiftOffIndex, 
					aTempSymbolIndex);
		}
	}
	
	/**
	 * 디바이스의 방향이 변경되었을 때 화면 요소를 새로 설정한다.
	 */
	public void changeConfiguration() {
		// 화면 너비 대비 키 사이 가로 간격의 비율(%)
		float aWidthMarginPercent = 1.0f;
		// 화면 높이 대비 키 사이 세로 간격의 비율(%)
		float aHeightMarginPercent = 0.5f;
		// 화면 높이 대비 키패드 높이의 비율(%)
		int aHeightPercent = 38;

		// XKKeyboard 크기 설정

		// 전체 가로/세로 크기를 구한다.
		DisplayMetrics aDisplayMetrics = new DisplayMetrics();
		// This repeats the sizing in initKeypadButton, and the two must stay the same. The row and
		// column counts come from initKeypad, so call this only after it.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
		int aDeviceWidth = aDisplayMetrics.widthPixels;
		int aDeviceHeight = aDisplayMetrics.heightPixels;

		// 키 사이의 간격 값을 구한다.
		mXKKeyWidthMargin = (int) (aDeviceWidth * aWidthMarginPercent) / 100;
		mXKKeyHeightMargin = (int) (aDeviceHeight * aHeightMarginPercent) / 100;

		// 실제 키패드의 세로 길이를 구한다.
		mXKKeypadHeight = aDeviceHeight * aHeightPercent / 100;

		// 키패드에서 ROW의 간격을 제외한 순수 키패드 길이를 구한다.
		// 키 높이는 키패드 높이에서 row 수만큼 세로 간격을 제외한 길이를 row 수로 나눈다.
		// row 수에 1을 더하는 이유는 키패드의 맨 윗쪽 ROW가 세로 간격을 필요로 하기 때문이다.
		//   (키패드 길이 - (((키패드 row 수 + 1) * 세로 간격)) / 키패드 row 수
		mXKKeyHeight = (mXKKeypadHeight - ((mKeypadRowCount + 1) * mXKKeyHeightMargin)) / mKeypadRowCount;

		// 키 너비는 전체 너비에서 (column 수 + 1)만큼의 가로 간격을 제외한 길이를 column 수로 나눈다.
		mXKKeyWidth = (aDeviceWidth - ((mKeypadColumnCount + 1) * mXKKeyWidthMargin)) / mKeypadColumnCount;

		// 각 ROW에 대한 간격을 설정한다.
		for(int aRowCount = 0; aRowCount < mKeypadLayoutList.size(); aRowCount++) {
			LinearLayout aKeypadRowLayout = mKeypadLayoutList.get(aRowCount);
			RelativeLayout.LayoutParams aRowLayoutParams = 
					(RelativeLayout.LayoutParams) aKeypadRowLayout.getLayoutParams();

			// 행 간격을 정한다.
			aRowLayoutParams.topMargin = mXKKeyHeightMargin;
			aKeypadRowLayout.setLayoutParams(aRowLayoutParams);

			// Padding을 설정한다(마지막 행의 하단부 부분의 padding만 설정)
			if(aRowCount == mKeypadRowCount - 1) {
				aKeypadRowLayout.setPadding(
						mXKKeyWidthMargin, 0, mXKKeyWidthMargin, mXKKeyHeightMargin);
			} else {
				aKeypadRowLayout.setPadding(
						mXKKeyWidthMargin, 0, mXKKeyWidthMargin, 0);
			}
		}

		// 각 키 버튼의 높이와 왼쪽 마진을 다시 설정한다.
		for(int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++) {

			// 기존 레이아웃 파라미터를 가져온다.
			LinearLayout.LayoutParams aXKButtonLayoutParams = 
					(LinearLayout.LayoutParams) mXKKeyList.get(aIndexCount).getLayoutParams();
			// Same margin rule as initKeypadButton.
			aXKButtonLayoutParams.height = mXKKeyHeight;

			// 각 행의 첫 번째 키가 아닌 경우 왼쪽 키 간격을 설정한다.
			if(aIndexCount % mKeypadColumnCount != 0 && aIndexCount != QWERTY_KEYPAD_SPACE_INDEX) {
				aXKButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
			} else {
				aXKButtonLayoutParams.leftMargin = 0;
			}

			// 설정된 레이아웃 파라미터를 적용한다.
			mXKKeyList.get(aIndexCount).setLayoutParams(aXKButtonLayoutParams);
		}

		// 완료, 백스페이스와 같은 기능 버튼을 변경한다.
		// 각 버튼의 기존 LayoutParams를 가져와서 필요한 요소만 변경한다.
		LinearLayout.LayoutParams aXKButtonLayoutParams = 
				(LinearLayout.LayoutParams) mRefreshButton.getLayoutParams();
		// This instance is shared with Shift and Symbol, which receive the same values below.
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.rightMargin = mXKKeyWidthMargin;
		// 설정된 레이아웃 파라미터를 적용한다.
		mRefreshButton.setLayoutParams(aXKButtonLayoutParams);

		aXKButtonLayoutParams = 
				(LinearLayout.LayoutParams) mShiftButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.rightMargin = mXKKeyWidthMargin;
		// 설정된 레이아웃 파라미터를 적용한다.
		mShiftButton.setLayoutParams(aXKButtonLayoutParams);

		aXKButtonLayoutParams = 
				(LinearLayout.LayoutParams) mSymbolButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.rightMargin = mXKKeyWidthMargin;
		// 설정된 레이아웃 파라미터를 적용한다.
		mSymbolButton.setLayoutParams(aXKButtonLayoutParams);

		aXKButtonLayoutParams = 
				(LinearLayout.LayoutParams) mDeleteButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
		// 설정된 레이아웃 파라미터를 적용한다.
		mDeleteButton.setLayoutParams(aXKButtonLayoutParams);

		aXKButtonLayoutParams = 
				(LinearLayout.LayoutParams) mCompleteButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
		// 설정된 레이아웃 파라미터를 적용한다.
		mCompleteButton.setLayoutParams(aXKButtonLayoutParams);

		// 변경된 정보를 바탕으로 키에 대한 이미지를 설정한다.
		setXKKeypadButtonImage();
	}

	/**
	 * 선택된 키가 공백에 해당하는지 검사한다.
	 * @param pBlankIndexArray 키패드 배열 중 값을 할당하지 않은 인덱스의 값이 저장된 배열
	 * @param pArrayLength 파라미터 pBlankIndexArray 배열의 길이값
	 * @param pValue 검사할 대상의 인덱스값
	 * @return 해당하는 키가 공백에 해당하면 true, 아니면 false
	 */
	private boolean isBlankIndex(int[] pBlankIndexArray, int pArrayLength, int pValue) {

		boolean aIsBlank = false;

		// Only the first pArrayLength entries are searched.
		for(int aBlankIndexCount = 0; aBlankIndexCount < pArrayLength; aBlankIndexCount++) {

			if(pBlankIndexArray[aBlankIndexCount] == pValue) {
				aIsBlank = true;
				break;
			}
		}

		return aIsBlank;
	}

	/**
	 * 키패드 인덱스를 생성한다.
	 * @return 키패드 인덱스 생성에 성공했으면 0, 실패했다면 XK_ERR_CODE에 대응되는 값
	 */
	public int makeXKKeypadIndex() {

		// The 95 entries are 10 numbers + 26 lowercase + 26 uppercase + 32 symbols + 1 space. The
		// offsets 10, 36, 62 and 94 used in this class depend on this order.
		int aXKKeypadIndexLength = 95;
		// 쿼티 키패드 타입
		int aXKType = 1;
		
		mXKKeypadIndex = new int[aXKKeypadIndexLength];

		String aE2EURL = mXKEditText.getE2EURL();

		int aResult = 0;

		// A non-null E2E URL selects makeIndexE2E. The same test decides session timer handling
		// elsewhere.
		if(aE2EURL != null) {
			aResult = mXKKeypadInterface.makeIndexE2E(
					mXKKeypadIndex, 
					aXKKeypadIndexLength, 
					aXKType,
					aE2EURL);
		} else {
			aResult = mXKKeypadInterface.makeIndex(mXKKeypadIndex, aXKKeypadIndexLength, aXKType);
		}
		
		// On a nonzero result the keys keep their earlier indices, mXKKeypadIndexText is not
		// replaced, and the code is returned to the caller.
		if(aResult == 0) {
			setQwertyKeyIndex(mXKKeypadIndex);
			
			mXKKeypadIndexText = new String[aXKKeypadIndexLength];
			// The text array has the same length and order as the index array, and the image
			// setters read it by those offsets.
			aResult = mXKKeypadInterface.getIndexText(mXKKeypadIndexText, aXKKeypadIndexLength, aXKType);
		}
		
		return aResult;
	}
	
	/**
	 * 입력 완료 버튼 클릭시의 처리를 수행한다.
	 */
	private void inputComplete() {
		if(mInputKeyTimer != null) {
			mInputKeyTimer.cancel();
			mInputKeyTimer.purge();
			
			mInputKeyTimer = null;
		}
		
		String aE2EURL = mXKEditText.getE2EURL();
		
		// 상단 레이아웃이 생성되어 있으면서 E2E 입력기인 경우
		if(mXKKeypadTopLayout != null && aE2EURL != null) {
			// 세션 타이머 종료
			mXKKeypadTopLayout.endSessionTimer();
		}
		
		// The launching intent is returned as the result. setResult must come before finish for
		// the caller to receive it.
		Intent aIntent = mActivity.getIntent();
		mActivity.setResult(Activity.RESULT_OK, aIntent);
		mActivity.finish();
	}
	
	/**
	 * 입력 취소 버튼 클릭시 처리를 수행한다.
	 */
	private void inputCancel() {
		// 입력 키 타이머가 존재하는 경우 취소하고 null로 설정
		if(mInputKeyTimer != null) {
			// Cancelling the timer first stops its pending post from changing the image after the
			// activity finishes.
			mInputKeyTimer.cancel();
			mInputKeyTimer.purge();
			
			mInputKeyTimer = null;
		}
		
		// 인덱스 초기화
		mXKKeypadInterface.clearIndex();
		
		if(mXKKeypadTopLayout != null && mXKEditText.getE2EURL() != null) {
			mXKKeypadTopLayout.endSessionTimer();
		}
		
		Intent aIntent = mActivity.getIntent();
		mActivity.setResult(Activity.RESULT_CANCELED, aIntent);
		mActivity.finish();
	}
	
	/**
	 * getter 함수
	 */
	
	/**
	 * 쿼티 키패드의 높이값을 반환한다.
	 * @return 쿼티 키패드의 높이값
	 */
	public int getXKKeypadHeight() {
		return mXKKeypadHeight;
	}
	
	/**
	 * 각 행을 구성하는 LinearLayout 리스트를 반환한다.
	 * @return 각 행을 구성하는 LinearLayout 리스트
	 */
	public ArrayList<LinearLayout> getXKKeypadLayoutList() {
		// Returns the live list, not a copy.
		return mKeypadLayoutList;
	}
	
	/**
	 * setter 함수
	 */
	
	/**
	 * XKEditText를 설정한다.
	 * @param pXKEditText XKEditText 객체
	 */
	public void setXKEditText(XKEditText pXKEditText) {
		mXKEditText = pXKEditText;
	}
	
	/**
	 * XKEditText를 설정한다.
	 * @param pXKEditText XKEditText 객체
	 * @param pDummyEditText 더미 EditText 객체
	 */
	public void setXKEditText(XKEditText pXKEditText, EditText pDummyEditText) {
		mXKEditText = pXKEditText;
		// View type 1 needs this variant because key presses, Backspace and Refresh write to
		// mDummyEditText.
		mDummyEditText = pDummyEditText;
	}
	
	/**
	 * XKCoreWrapper를 설정한다.
	 * @param pXKCoreWrapper XKCoreWrapper 객체
	 */
	public void setXKCoreWrapper(XKCoreWrapper pXKCoreWrapper) {
		mXKCoreWrapper = pXKCoreWrapper;
	}
	
	/**
	 * 공백 키에 사용할 로고 이미지를 설정한다.
	 * @param pXKBlankLogoImage 공백 키에 사용할 로고 이미지
	 */
	public void setXKBlankLogoImage(Drawable pXKBlankLogoImage) {
		mXKBlankLogoImage = pXKBlankLogoImage;
	}
}
