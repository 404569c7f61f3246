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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 숫자패드를 화면에 보여주기 위한 기능 클래스<br>
 * 숫자패드에 필요한 액션만 정의해 놓았다<br>
 *
 */
public class XKNumberKeypad
{
	//---------------------------------------------------------
	// 숫자패드에 필요한 기본 정보들
	//---------------------------------------------------------
	private final int NUMBER_KEYPAD_KEY_COUNT = 10;
	/**
	 * Two blank slots are mixed in among the ten digits: 10 + 2 = 12 slots, six per row.
	 */
	private final int NUMBER_KEYPAD_BLANK_COUNT = 2;		// 진짜 숫자 키들 사이에 백지처리할 위치들의 수 (2)
	private final int NUMBER_KEYPAD_FUNCTION_KEY_COUNT = 3;		// 숫자 패드에 필요한 3개의 기능패드(글자지우기, 새로고침, 입력완료)의 개수
	
	private int mXKViewType = 0;		// 키패드 뷰 타입 (1: 풀뷰)
	
	//---------------------------------------------------------
	// 가상키패드 변수
	//---------------------------------------------------------
	private int mKeypadRowCount = 0;									// 가상키패드의 행 개수
	private int mKeypadColumnCount = 0;								// 가상키패드의 열 개수
	
	/**
	 * Holds the ten digits in the order the keypad interface produced them; blanks are not stored
	 * here.
	 */
	private int[] mXKKeypadIndex = null;							// 키패드 인덱스 배열
	private int mXKKeypadHeight = 0;									// 할당된 가상키패드 높이
	
	private int mXKKeyWidth = 0;											// 가상키패드키의 넓이
	private int mXKKeyHeight = 0;											// 가상키패드키의 높이
	
	private int mXKKeyWidthMargin = 0;								// 가상키패드키의 가로 여백
	private int mXKKeyHeightMargin = 0;								// 가상키패드키의 세로 여백
	
	private String[] mXKKeypadIndexText = null;				// 각 버튼의 컨텐트 디스크립션
	
	private ImageView mInputImageView = null;					// 입력값 표시 이미지
	
	private Drawable mXKBlankLogoImage = null;				// 백지로 처리되는 버튼에 들어갈 이미지
	
	//--------------------------------------------------------------------
	// 가상키패드에 필요한 각각의 객체들
	//--------------------------------------------------------------------
	private XKEditText mXKEditText = null;			// XKEditText 객체
	private XKCoreWrapper mXKCoreWrapper = null;		// XKCore 클래스 객체
	private XKKeypadResources mXKKeypadResources = null;				// XKKeypadResources 리소스 클래스 객체	
	private XKKeypadInterface mXKKeypadInterface = null;				// XKKeypadInterface 이미지 변환 클래스
	private XKKeypadTopLayout mXKKeypadTopLayout = null;				// XKKeypadTopLayout
	
	//--------------------------------------------------------------------
	// 가상키패드에 필요한 각각의 타이머
	//--------------------------------------------------------------------
	private Timer mInputKeyTimer = null;											// 키패드 입력시 5초간 누른 버튼 OFF 타이머
	
	//--------------------------------------------------------------------
	// 가상키패드에 필요한 더미 에디트박스
	//--------------------------------------------------------------------
	private EditText mDummyEditText = null;
	/**
	 * One "*" per accepted key in full view, mirrored into mDummyEditText.
	 */
	private StringBuffer mDummyBuffer = new StringBuffer();
	
	//--------------------------------------------------------------------
	// 레이아웃, 그리고 키버튼 리스트 정보들
	//--------------------------------------------------------------------
	private ArrayList<LinearLayout> mKeypadLayoutList = null;							// Keypad 레이아웃을 보유한 레이아웃 리스트
	private ArrayList<XKKeyButton> mXKKeyList = null;										// 키버튼 리스트
	private XKKeyButton mDeleteButton = null;													// 글자 지우기 버튼
	private XKKeyButton mRefreshButton = null;													// 새로고침 버튼
	private XKKeyButton mCompleteButton = null;												// 입력완료 버튼
	
	
	//--------------------------------------------------------------------
	// 액티비티 인스턴스
	//--------------------------------------------------------------------
	private Context mContext = null;																// 액티비티 컨텍스트
	private Activity mActivity = null;
	
	
	//--------------------------------------------------------------------
	// Method : XKNumberKeypad (생성자)
	// Desc : XKNumberKeypad 객체 생성을 담당한다.
	//--------------------------------------------------------------------
	/**
	 * XKNumberKeypad 클래스 생성자<br>
	 * 
	 * @param pContext XKNumberKeypad 객체를 생성할 액티비티 (잘못된 액티비티가 전달될 경우 예상치 못한 에러가 발생될 수 있기 때문에, 무조건 해당 XKKeypadView를 사용하는 액티비티를 전달해야만 한다)<br>
	 *  
	 */
	public XKNumberKeypad(Context pContext)
	{
		mContext = pContext;
		// The context must be an Activity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (Activity)mContext;
	}
	
	//-----------------------------------------------------------------------------
	// Method : initKeypad
	// Desc : 키패드 객체 생성
	//-----------------------------------------------------------------------------
	/**
	 * 각 키보드에 대한 각각의 객체를 생성한다<br>
	 * 
	 */
	public void initKeypad()
	{
		//-------------------------------------------------------------------
		// 키패드 관련 객체 초기화
		//-------------------------------------------------------------------
		mXKViewType = mXKEditText.getKeypadViewType();
		// setXKEditText and setXKCoreWrapper must be called before initKeypad, since both objects
		// are read here.
		mXKKeypadResources = new XKKeypadResources( mActivity );
		mXKKeypadInterface = new XKKeypadInterface( mXKEditText, mXKCoreWrapper );
		// Every keypad starts with no entered input.
		mXKKeypadInterface.clearIndex();
		
		//-------------------------------------------------------------------
		// 상단 레이아웃의 입력값 표시 이미지
		//-------------------------------------------------------------------
		mXKKeypadTopLayout = (XKKeypadTopLayout)mActivity.findViewById( mActivity.getResources().getIdentifier("xk_keypad_top_layout", "id", mActivity.getPackageName()) );
		
		// Without the top layout there is no preview image; every later preview update checks for
		// this.
		if ( mXKKeypadTopLayout != null )
		{			
			mInputImageView = mXKKeypadTopLayout.getInputImageView();
			mInputImageView.setImageResource( mXKKeypadResources.getClickedSpaceImageID() );
		}
		
		//-------------------------------------------------------------------
		// 풀뷰 형식인 경우 닫기 버튼 이벤트 설정
		//-------------------------------------------------------------------
		if ( mXKViewType == 1 )
		{
			ImageButton aCancelButton = (ImageButton)mActivity.findViewById( mActivity.getResources().getIdentifier("cancel_button", "id", mActivity.getPackageName()) );
			
			if ( aCancelButton != null )
			{
				// Gives the close button a spoken label for accessibility.
				aCancelButton.setContentDescription("\ub2eb\uae30");
				aCancelButton.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						inputCancel();
					}
				});
			}
		}
		
		//-------------------------------------------------------------------
		// 키패드 레이아웃 초기화
		//-------------------------------------------------------------------
		mKeypadLayoutList = new ArrayList<LinearLayout>();

		// 키패드 구성변수 초기화 & 키패드의 행, 열 개수 초기화
		mKeypadRowCount = 2;
		mKeypadColumnCount = ( NUMBER_KEYPAD_KEY_COUNT + NUMBER_KEYPAD_BLANK_COUNT ) / mKeypadRowCount;
		// Worked through: 2 provisional rows give (10 + 2) / 2 = 6 columns. The row count then
		// becomes 12 / 6 + 1 = 3: two rows of six digit or blank keys, plus one row for the
		// function keys.
		mKeypadRowCount = ( ( NUMBER_KEYPAD_KEY_COUNT + NUMBER_KEYPAD_BLANK_COUNT ) / mKeypadColumnCount ) + 1;		// 숫자키패드의 경우 가로 기능키가 있으므로 1개 추가한다.

		// Must run after the row and column counts are set, because it divides by both. It must
		// also run before the row loop below, because that loop reads the margins this call
		// computes.
		initKeypadButton();

		for ( int aRowCount = 0; aRowCount < mKeypadRowCount; aRowCount++ )
		{
			LinearLayout aKeypadRowLayout = new LinearLayout( mContext );
			RelativeLayout.LayoutParams aRowLayoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

			// 첫번째 행이 아닌 경우에만 앞 행의 바로 아래로 배치되도록 아래 정렬 위치를 기준으로 맞춘다
			if ( aRowCount != 0 )
			{
				// Row 0 is pinned to the top of the parent. Every later row hangs below the
				// previous one through its id.
				aRowLayoutParams.addRule( RelativeLayout.BELOW, mKeypadLayoutList.get(aRowCount-1).getId() );
			}
			
			aRowLayoutParams.topMargin = mXKKeyHeightMargin;

			// The id comes from the params' hash code. The next row's BELOW rule looks it up, so
			// each row must get its id before the following iteration reads it.
			aKeypadRowLayout.setId( aRowLayoutParams.hashCode() );
			aKeypadRowLayout.setLayoutParams( aRowLayoutParams );
			// 마지막 행인 경우에는 padding_bottom 이 적용
			if ( aRowCount == (mKeypadRowCount-1) )
			{
				// Only the last row adds bottom padding, so the gap below the keypad equals the
				// gaps between rows.
				aKeypadRowLayout.setPadding( mXKKeyWidthMargin, 0, mXKKeyWidthMargin, mXKKeyHeightMargin );
			}
			else
			{
				aKeypadRowLayout.setPadding( mXKKeyWidthMargin, 0, mXKKeyWidthMargin, 0 );
			}

			mKeypadLayoutList.add( aKeypadRowLayout );
		}
	}
	
	//-----------------------------------------------------------------------------
	// Method : initKeypadButton
	// Desc : 키패드 버튼 크기 계산
	//-----------------------------------------------------------------------------
	/**
	 * 각 키버튼의 크기 등을 지정한다
	 * 
	 */
	private void initKeypadButton()
	{
		final float aWidthMarginPercent = 1.5f;
		final float aHeightMarginPercent = 1.0f;
		final int aHeightPercent = 30;
		
		//---------------------------------------------------------------
		// 디바이스의 크기를 가져온다.
		//---------------------------------------------------------------
		DisplayMetrics aDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
		
		int aDeviceWidth = aDisplayMetrics.widthPixels;
		int aDeviceHeight = aDisplayMetrics.heightPixels;
		
		//---------------------------------------------------------------
		// 키 버튼 간의 마진을 계산
		//---------------------------------------------------------------
		mXKKeyWidthMargin = ( (int)((float)aDeviceWidth * aWidthMarginPercent) / 100 );
		// Integer math with the 1.5% and 1.0% factors: on a 1080 x 1920 screen, the width margin
		// is 1620 / 100 = 16 and the height margin is 1920 / 100 = 19.
		mXKKeyHeightMargin = ( (int)((float)aDeviceHeight * aHeightMarginPercent) / 100 );
		
		//---------------------------------------------------------------
		// 키패드가 차지하는 공간 계산
		//---------------------------------------------------------------
		int aXKKeypadHeight = ( (aDeviceHeight * aHeightPercent) / 100 );
		// The reported keypad height is 30% of the screen height, margins included; for example
		// 1920 * 30 / 100 = 576.
		mXKKeypadHeight = aXKKeypadHeight;
		// Three rows need four vertical gaps, one above each row plus one below the last. Example:
		// 576 - 4 * 19 = 500.
		aXKKeypadHeight -= ( mKeypadRowCount + 1 ) * mXKKeyHeightMargin;
		// Example: 500 / 3 = 166 pixels per key row.
		mXKKeyHeight = ( aXKKeypadHeight / mKeypadRowCount );
		
		// 가로 폭 계산
		int aXKKeypadWidth = ( aDeviceWidth - ( ( mKeypadColumnCount + 1 ) * mXKKeyWidthMargin ) ); 
		
		// Six columns need seven horizontal gaps. Example: (1080 - 7 * 16) / 6 = 968 / 6 = 161.
		mXKKeyWidth =	aXKKeypadWidth / mKeypadColumnCount;
		mXKKeyList = new ArrayList<XKKeyButton>();
		
		// 기능키 버튼들의 레이아웃 파라미터를 수정
		LinearLayout.LayoutParams aFunctionKeyButtonLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, mXKKeyHeight );
		// With WRAP_CONTENT width and weight 1, each key in a row gets an equal share of the
		// leftover space.
		aFunctionKeyButtonLayoutParams.weight = 1.0f;
		aFunctionKeyButtonLayoutParams.gravity = Gravity.CENTER;
		
		// 기능키 버튼 생성
		mRefreshButton = new XKKeyButton( mContext );
		mDeleteButton = new XKKeyButton( mContext );
		mCompleteButton = new XKKeyButton( mContext );
		
		// Refresh and delete share this one params object, so any later change made through either
		// button's params applies to both.
		aFunctionKeyButtonLayoutParams.rightMargin = mXKKeyWidthMargin;
		mRefreshButton.setLayoutParams( aFunctionKeyButtonLayoutParams );
		mDeleteButton.setLayoutParams( aFunctionKeyButtonLayoutParams );
		
		LinearLayout.LayoutParams aFunctionKeyButtonLayoutParams1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, mXKKeyHeight );
		aFunctionKeyButtonLayoutParams1.weight = 1.0f;
		aFunctionKeyButtonLayoutParams1.gravity = Gravity.CENTER;
		// The complete button is last in its row, so it gets no right margin; the row's right
		// padding provides the edge.
		aFunctionKeyButtonLayoutParams1.rightMargin = 0;
		mCompleteButton.setLayoutParams( aFunctionKeyButtonLayoutParams1 );

		// 백지 2개를 포함한 12개의 키버튼을 생성한다.
		int aTotalKeySize = NUMBER_KEYPAD_KEY_COUNT + 2;
		
		// Twelve buttons are built: ten digits plus the two blanks. Which slots are blank is
		// decided later by setKeyIndex.
		for ( int aKeyCount = 0; aKeyCount < aTotalKeySize; aKeyCount++ )
		{
			// 키버튼의 레이아웃 파라미터를 생성한다. 폭과 높이는 새로 계산된 값으로 수정한다.
			LinearLayout.LayoutParams aKeyButtonLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, mXKKeyHeight );
			aKeyButtonLayoutParams.weight = 1.0f;
			aKeyButtonLayoutParams.gravity = Gravity.CENTER;

			// 각 행의 첫번째 버튼은 가장 왼쪽의 버튼이므로 좌측 여백을 제거한다.
			if ( ( aKeyCount % mKeypadColumnCount ) == 0 )
			{
				aKeyButtonLayoutParams.leftMargin = 0;
			} 
			else
			{
				aKeyButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
			}
			
			// 각각의 버튼의 레이아웃 파라미터를 조율
			XKKeyButton aXKKeyButton = new XKKeyButton( mContext );
			// Starts each button in its reset state before any index is assigned.
			aXKKeyButton.initKeyButton();
			aXKKeyButton.setLayoutParams( aKeyButtonLayoutParams );
			mXKKeyList.add( aXKKeyButton );
		}
	}
	
	//-----------------------------------------------------------------------------
	// Method : setXKKeypad
	// Desc : 키패드 설정
	//-----------------------------------------------------------------------------
	/**
	 * 각 행 레이아웃에 키들을 추가한다.<br>
	 * 
	 */
	public void setXKKeypad()
	{
		// 숫자 패드의 키 버튼들을 각 행에 맞게 배치한다
		int aRowCount = 0;
		int aIndexCount = 0;
		
		String aE2EURL = mXKEditText.getE2EURL();
		// The session timer is refreshed only when an E2E URL is configured.
		if (aE2EURL != null && mXKKeypadTopLayout != null) mXKKeypadTopLayout.refreshSessionTimer( mXKCoreWrapper.getE2ESessionTime() );
		
		// Slots 0 to 5 go into row 0 and slots 6 to 11 into row 1. The row advances each time the
		// count reaches a multiple of the column count.
		while ( aIndexCount < (NUMBER_KEYPAD_KEY_COUNT + NUMBER_KEYPAD_BLANK_COUNT) )
		{
			LinearLayout aKeypadRowLayout = mKeypadLayoutList.get( aRowCount );
			aKeypadRowLayout.addView( mXKKeyList.get(aIndexCount) );
			
			aIndexCount++;
			
			if ( ( aIndexCount % mKeypadColumnCount ) == 0 )
			{
				aRowCount++;
			}
		}
		
		// 새로고침, 글자지우기, 입력완료 버튼을 세팅한다.
		LinearLayout aKeypadRowLayout = mKeypadLayoutList.get( (mKeypadRowCount-1) );
		// The last row holds only the function keys, in the order refresh, delete, complete.
		aKeypadRowLayout.addView( (View)mRefreshButton );
		aKeypadRowLayout.addView( (View)mDeleteButton );
		aKeypadRowLayout.addView( (View)mCompleteButton );
	}
	
	//---------------------------------------------------------------------------
	// Method : setKeyIndex
	// Desc : 인덱스 배열을 각각의 버튼들에게 세팅한다.
	//---------------------------------------------------------------------------
	/**
	 * 인덱스 배열을 키버튼에 맞게 세팅한다.<br>
	 * 
	 * @param pKeyIndex 숫자가 셋팅되어있는 키인덱스 배열이다. 배열의 크기는 반드시 10 이 되어야만 한다.
	 * 
	 */
	private void setKeyIndex( int[] pKeyIndex )
	{
		// Rule: of the 12 slots exactly two are blank, so exactly 10 entries of pKeyIndex are
		// read. If the blanks coincided or fell outside 0..11, aRealIndex would run past the end
		// of the array.
		int aRealIndex = 0;
		int[] aNumberBlankIndex = new int[ NUMBER_KEYPAD_BLANK_COUNT ];
		
		// 일단 버튼에 설정되어 있는 모든 버튼에 대하여 UI 초기화를 한다.
		for ( int aKeyCount = 0; aKeyCount < mXKKeyList.size(); aKeyCount++ )
		{
			XKKeyButton aXKKeyButton = mXKKeyList.get( aKeyCount );
			// Every button is reset first, so no index from a previous layout survives into the
			// new one.
			aXKKeyButton.initKeyButton();
		}
		
		// 2개의 백지처리할 위치를 정하기 위한 랜덤을 초기화
		mXKKeypadInterface.initRandom();
		
		// 랜덤으로 2개의 백지처리할 위치를 결정한다.
		aNumberBlankIndex[0] = mXKKeypadInterface.getRandom( 0, 5 );
		// One blank comes from getRandom(0, 5) and one from getRandom(6, 11). These ranges are the
		// first and second rows of six, and they cannot overlap, so the two blanks are always
		// distinct.
		aNumberBlankIndex[1] = mXKKeypadInterface.getRandom( 6, 11 );
			
		//--------------------------------------------------------------------------------------
		// 결정된 2개의 위치를 제외시키면서 pKeyIndex 배열에 있는 숫자들을 버튼 리스트에 설정
		// 2개의 백지처리할 위치를 제외한 모든 리스트에 키인덱스를 설정하고, 그렇지 않은 경우 백지 처리
		//--------------------------------------------------------------------------------------
		for ( int aKeyCount = 0; aKeyCount < ( NUMBER_KEYPAD_KEY_COUNT + NUMBER_KEYPAD_BLANK_COUNT ); aKeyCount++ )
		{
			int aIndex = 0;
			
			// keyCount 값이 blank Index 와 동일한 값인지 아닌지를 판단
			if ( isBlankIndex( aNumberBlankIndex, NUMBER_KEYPAD_BLANK_COUNT, aKeyCount ) )
			{
				// -1 marks a blank slot. The image, focus and click code all test for this value.
				aIndex = -1;
			}
			else
			{
				// pKeyIndex 배열의 값들을 하나씩 버튼의 인덱스로 설정한다.
				aIndex = pKeyIndex[ aRealIndex ];
				aRealIndex++;
			}
			
			// keyButton 의 index 를 결정한다.
			XKKeyButton aXKKeyButton = mXKKeyList.get( aKeyCount );
			// The button keeps either a digit from pKeyIndex or -1 for a blank.
			aXKKeyButton.setIndex( aIndex );
		}
	}
	
	//---------------------------------------------------------------------------
	// Method : isBlankIndex
	// Desc : 지정된 백지처리 위치와 동일한지 아닌지를 판단
	//---------------------------------------------------------------------------
	/**
	 * aBlankIndexArray 에 aValue와 동일한 값이 설정되어 있는지를 판단한다.<br>
	 * 
	 * @param aBlankIndexArray 백지처리위치표시 배열
	 * @param aArrayLength 배열의 크기
	 * @param aValue 비교할 값
	 * 
	 * @return boolean
	 * 
	 */
	private boolean isBlankIndex( int[] aBlankIndexArray, int aArrayLength, int aValue )
	{
		// Returns false when aArrayLength is 0. Only the first aArrayLength entries are compared.
		boolean aIsBlank = false;
		
		for ( int aBlankIndexCount = 0; aBlankIndexCount < aArrayLength; aBlankIndexCount++ )
		{
			if ( aBlankIndexArray[ aBlankIndexCount ] == aValue )
			{
				aIsBlank = true;
				break;
			}
		}
		
		return aIsBlank;
	}
	
	//-----------------------------------------------------------------------------
	// Method : setXKKeypadButtonImage
	// Desc : 키패드 버튼 크기에 맞게 이미지 수정
	//-----------------------------------------------------------------------------
	/**
	 * 키버튼의 크기에 맞게 이미지를 세팅한다.<br>
	 * 
	 */
	public void setXKKeypadButtonImage()
	{
		int aRealIndex = 0;

		boolean aUseInputButton = mXKEditText.getUseInputButton();
		
		if ( mXKViewType == 1 && aUseInputButton == true )
		{
			// In full view with input buttons, the complete and cancel buttons are rebuilt on
			// every call. This includes refresh and rotation.
			setButtonLayout();
		}
		
		//---------------------------------------------------------------
		// 정해놓은 인덱스에 해당하는 이미지를 키 버튼에 넣어준다.
		//---------------------------------------------------------------
		int[] aNumberImagesIDs = mXKKeypadResources.getNumberImageIDs();
		int[] aClickedNumberImageIDs = mXKKeypadResources.getClickedNumberImageIDs();
		
		for ( int aIndexCount = 0; aIndexCount < ( NUMBER_KEYPAD_KEY_COUNT + NUMBER_KEYPAD_BLANK_COUNT ); aIndexCount++ )
		{
			// 해당 자판이 백지처리가 되어야 하는 위치라면 (-1) 버튼 사이즈에 맞게 백지 이미지로 처리해준다.
			if ( mXKKeyList.get( aIndexCount ).getIndex() == -1 )
			{
				// Requires makeXKKeypadIndex to have run first, since blank slots are found
				// through getIndex() == -1.
				Drawable aBlankDrawable = null;
				
				// 사용자가 직접 설정한 백지 처리용 이미지가 있다면 그것을 사용하고, 그렇지 않을 경우에는 자체적으로 백지이미지를 키 버튼 사이즈에 맞게 사용한다.
				if ( mXKBlankLogoImage != null )	aBlankDrawable = mXKBlankLogoImage;
				else														aBlankDrawable = resizeBackgroundImage( mXKKeypadResources.getNumberBlankImageID(), mXKKeyWidth, mXKKeyHeight );
				
				// With no drawable, the blank slot is sized explicitly so it still takes up one
				// key's space in the row.
				if ( aBlankDrawable == null )
				{
					mXKKeyList.get( aIndexCount ).setWidth( mXKKeyWidth );
					mXKKeyList.get( aIndexCount ).setHeight( mXKKeyHeight );
				}
				
				mXKKeyList.get( aIndexCount ).setBackgroundDrawable( aBlankDrawable );
				// Blank slots carry no content description, so accessibility services do not
				// announce them.
				mXKKeyList.get( aIndexCount ).setContentDescription( null );
			}
			else
			{
				// aRealIndex advances only on non-blank slots. Image, clicked image and text
				// number i therefore go to the slot that received pKeyIndex[i], and all three
				// arrays need at least 10 entries.
				Drawable aNumberButtonDrawable = resizeBackgroundImage( aNumberImagesIDs[ aRealIndex ], mXKKeyWidth, mXKKeyHeight );
				
				// 백지처리할 위치가 아니라면 pKeyIndex[] 배열의 숫자 순서에 맞게 버튼 이미지를 선정한다.
				mXKKeyList.get( aIndexCount ).setBackgroundDrawable( aNumberButtonDrawable );
				mXKKeyList.get( aIndexCount ).setClickedImageID( aClickedNumberImageIDs[aRealIndex] );
				mXKKeyList.get( aIndexCount ).setContentDescription( mXKKeypadIndexText[ aRealIndex ] );
				aRealIndex++;
			}
		}
		
		DisplayMetrics aDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
		
		// Each function key image is scaled to one third of the screen width; for example 1080 / 3
		// = 360.
		int aFunctionButtonWidth = ( aDisplayMetrics.widthPixels / 3 );
		
		//---------------------------------------------------
		// 3개의 기능키버튼의 백그라운드 이미지를 설정해준다.
		//---------------------------------------------------
		Drawable aFunctionButtonDrawable = resizeBackgroundImage( mXKKeypadResources.getNumberRefreshImageID(), aFunctionButtonWidth, mXKKeyHeight );
		mRefreshButton.setBackgroundDrawable( aFunctionButtonDrawable );
		mRefreshButton.setContentDescription("\ub9ac\ud504\ub808\uc26c");
		
		aFunctionButtonDrawable = resizeBackgroundImage( mXKKeypadResources.getNumberDeleteImageID(), aFunctionButtonWidth, mXKKeyHeight );
		mDeleteButton.setBackgroundDrawable( aFunctionButtonDrawable );
		mDeleteButton.setContentDescription("\ubc31\uc2a4\ud398\uc774\uc2a4");
		
		aFunctionButtonDrawable = resizeBackgroundImage( mXKKeypadResources.getNumberCloseImageID(), aFunctionButtonWidth, mXKKeyHeight );
		mCompleteButton.setBackgroundDrawable( aFunctionButtonDrawable );
		mCompleteButton.setContentDescription("\uc5d4\ud130");
		
		//---------------------------------------------------------------------------------
		// 버튼들의 이벤트를 다시 설정한다.
		//---------------------------------------------------------------------------------
		setClickedEvent();
	}
	
	//-----------------------------------------------------------------------------
	// Method : setButtonLayout
	// Desc : 풀뷰 입력시 버튼 추가
	//-----------------------------------------------------------------------------
	/**
	 * 풀뷰 입력시 버튼을 추가하기 위한 레이아웃을 붙인다<br>
	 * 
	 */
	private void setButtonLayout()
	{
		Configuration aConfiguration = mActivity.getResources().getConfiguration();		// 현재 액티비티의 정보
		
		// 응용 프로그램의 최상단 레이아웃에 버튼 2개를 배치할 레이아웃이 이미 있는지 판단
		LinearLayout aEditTextButtonLayout = (LinearLayout)mActivity.findViewById( mActivity.getResources().getIdentifier("edittext_button_layout", "id", mActivity.getPackageName()) );
		// Any input button layout added by an earlier call is removed first, so repeated calls
		// never stack duplicate layouts.
		View aBeforeLayout = aEditTextButtonLayout.findViewWithTag("input_button_layout");
		
		// 이전에 버튼을 둘 레이아웃이 있다면 제거한다.
		if ( aBeforeLayout != null )
		{
			aEditTextButtonLayout.removeView( aBeforeLayout );
		}
		
		// 입력박스 레이아웃을 가져옴
		LinearLayout aEditTextLayout = (LinearLayout)mActivity.findViewById( mActivity.getResources().getIdentifier("edittext_layout", "id", mActivity.getPackageName()) );
		LinearLayout.LayoutParams aEditTextLayoutParams = (LinearLayout.LayoutParams)aEditTextLayout.getLayoutParams();
		
		// 버튼들을 배치할 레이아웃 생성 및 버튼 2개(입력완료, 취소) 생성
		LinearLayout aInputButtonLayout = new LinearLayout( mActivity );
		aInputButtonLayout.setOrientation( LinearLayout.HORIZONTAL );
		Button aInputCompleteButton = new Button( mActivity );
		Button aInputCancelButton = new Button( mActivity );
		aInputCompleteButton.setTag("input_complete_button");
		aInputCancelButton.setTag("input_cancel_button");
		
		if ( aConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE )		// 가로뷰
		{
			aEditTextButtonLayout.setOrientation( LinearLayout.HORIZONTAL );
			aEditTextLayoutParams.width = 0;				// 가로뷰의 경우 입력박스가 좌측에, 버튼 2개가 우측에 위치하게 되므로 기존에 지정되어 있는 가로폭값을 0으로 만들어준다.
			// In landscape the edit box gets weight 5 and the button layout weight 2, splitting
			// the row 5/7 to 2/7.
			aEditTextLayoutParams.weight = 5.0f;
			aEditTextLayout.setLayoutParams( aEditTextLayoutParams );
			
			// 버튼 2개를 담을 레이아웃(aInputButtonLayout)은 가중치를 2.0f로 지정한다.
			LinearLayout.LayoutParams aInputButtonLayoutParams = new LinearLayout.LayoutParams( 0, aEditTextLayoutParams.height, 2.0f );
			aInputButtonLayoutParams.rightMargin = aEditTextLayoutParams.rightMargin;
			aInputButtonLayout.setLayoutParams( aInputButtonLayoutParams );
			aInputButtonLayout.setGravity( Gravity.CENTER );
			
			// 내부 버튼 2개를 생성한다. 가중치를 각각 1.0f 로 설정하고, 2번째 버튼의 좌측 마진을 5dp(5.0f*density)로 설정한다.
			LinearLayout.LayoutParams aButtonLayoutParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f );
			aInputCompleteButton.setLayoutParams( aButtonLayoutParams );
			LinearLayout.LayoutParams aButtonLayoutParams1 = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f );
			// 5dp between the two buttons; at density 3.0 that is 15 pixels.
			aButtonLayoutParams1.leftMargin = (int)( 5.0f * mActivity.getResources().getDisplayMetrics().density );
			aInputCancelButton.setLayoutParams( aButtonLayoutParams1 );
			
			aInputButtonLayout.addView( aInputCompleteButton );
			aInputButtonLayout.addView( aInputCancelButton );
		}
		else if ( aConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT )		// 세로뷰
		{
			aEditTextButtonLayout.setOrientation( LinearLayout.VERTICAL );
			aEditTextLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			aEditTextLayoutParams.weight = 0.0f;
			aEditTextLayout.setLayoutParams( aEditTextLayoutParams );
			
			LinearLayout.LayoutParams aInputButtonLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, aEditTextLayoutParams.height );
			aInputButtonLayoutParams.leftMargin = aEditTextLayoutParams.leftMargin;
			aInputButtonLayoutParams.rightMargin = aEditTextLayoutParams.rightMargin;
			// 20dp gap above the portrait button row; at density 3.0 that is 60 pixels.
			aInputButtonLayoutParams.topMargin = (int)( 20.0f * mActivity.getResources().getDisplayMetrics().density );
			aInputButtonLayout.setLayoutParams( aInputButtonLayoutParams );
			aInputButtonLayout.setGravity( Gravity.RIGHT );
			
			LinearLayout.LayoutParams aButtonLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			aInputCompleteButton.setLayoutParams( aButtonLayoutParams );
			LinearLayout.LayoutParams aButtonLayoutParams1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			aButtonLayoutParams1.leftMargin = (int)( 5.0f * mActivity.getResources().getDisplayMetrics().density );
			aInputCancelButton.setLayoutParams( aButtonLayoutParams1 );
			
			aInputButtonLayout.addView( aInputCompleteButton );
			aInputButtonLayout.addView( aInputCancelButton );
		}
		
		// 생성한 버튼 레이아웃을 태그처리하고, 메인화면에 레이아웃을 추가한다.
		aInputButtonLayout.setTag("input_button_layout");
		// The tag is how the next call finds this layout and removes it, and how setClickedEvent
		// finds the buttons.
		aEditTextButtonLayout.addView( aInputButtonLayout );
		
		// Must run after the layout params are set, because the landscape width reads the cancel
		// button's left margin.
		setButtonImage( aInputCompleteButton, aInputCancelButton );
	}
	
	//-----------------------------------------------------------------------------
	// Method : setButtonImage
	// Desc : 버튼 추가시 버튼 이미지 설정
	//-----------------------------------------------------------------------------
	/**
	 * 입력완료 버튼과 취소 버튼의 이미지를 설정한다.<br>
	 * 
	 * @param pInputCompleteButton 입력 버튼 객체
	 * @param pInputCancelButton 취소 버튼 객체
	 * 
	 */
	private void setButtonImage( Button pInputCompleteButton, Button pInputCancelButton )
	{
		// 이미지를 적용할 입력박스 레이아웃을 가져온다.
		LinearLayout aEditTextLayout = (LinearLayout)mActivity.findViewById( mActivity.getResources().getIdentifier("edittext_layout", "id", mActivity.getPackageName()) );
		LinearLayout.LayoutParams aEditTextLayoutParams = (LinearLayout.LayoutParams)aEditTextLayout.getLayoutParams();
		
		int aButtonWidth = 0;
		int aButtonHeight = aEditTextLayoutParams.height;
		
		Configuration aConfiguration = mActivity.getResources().getConfiguration();		// 현재 액티비티의 정보
		
		if ( aConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE )		// 가로뷰
		{
			LinearLayout.LayoutParams aButtonLayoutParams = (LinearLayout.LayoutParams)pInputCancelButton.getLayoutParams();
			
			DisplayMetrics aDisplayMetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics( aDisplayMetrics );
			// This 2/7 share matches the weight 2 of 7 given to the button layout in
			// setButtonLayout.
			aButtonWidth = ( aDisplayMetrics.widthPixels * 2 ) / 7;
			// Example: a 1920 wide screen gives 548; with 10 px edit margins and a 10 px gap, (548
			// - 10 - 20 - 10) / 2 = 254 per button.
			aButtonWidth = ( ( ( aButtonWidth - aEditTextLayoutParams.leftMargin ) - ( aEditTextLayoutParams.rightMargin * 2 ) ) - aButtonLayoutParams.leftMargin ) / 2;
		}
		else if ( aConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT )		// 세로뷰
		{
			// Portrait buttons are a fixed 100dp wide, 300 pixels at density 3.0.
			aButtonWidth = ( (int)(100.0f * mActivity.getResources().getDisplayMetrics().density) );
			aButtonHeight = aEditTextLayoutParams.height;
		}
		
		// 리소스로 설정된 이미지들을 가져와서 사용
		Drawable aInputCompleteDrawable = resizeBackgroundImage( mActivity.getResources().getIdentifier("fullview_ok", "drawable", mActivity.getPackageName()), aButtonWidth, aButtonHeight );
		
		// A missing or unscalable image hides the button instead of showing it without a
		// background.
		if ( aInputCompleteDrawable != null )
		{
			pInputCompleteButton.setBackgroundDrawable( aInputCompleteDrawable );
			pInputCompleteButton.setVisibility( Button.VISIBLE );
		}
		else
		{
			pInputCompleteButton.setVisibility( Button.GONE );
		}
		
		Drawable aInputCancelDrawable = resizeBackgroundImage( mActivity.getResources().getIdentifier("fullview_cancel", "drawable", mActivity.getPackageName()), aButtonWidth, aButtonHeight );
		
		if ( aInputCancelDrawable != null )
		{
			pInputCancelButton.setBackgroundDrawable( aInputCancelDrawable );
			pInputCancelButton.setVisibility( Button.VISIBLE );
		}
		else
		{
			pInputCancelButton.setVisibility( Button.GONE );
		}
	}
	
	//-----------------------------------------------------------------------------
	// Method : clearButtonFocus
	// Desc : 버튼의 포커스 제거
	//-----------------------------------------------------------------------------
	/**
	 * 전체 버튼의 포커스를 설정해제한다<br>
	 * 
	 */
	private void clearButtonFocus()
	{
		// Only the number keys lose focus; the function keys are left as they are.
		for ( int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++ )
		{
			XKKeyButton aXKKeyButton = mXKKeyList.get( aIndexCount );
			aXKKeyButton.clearFocus();
		}
	}
	
	//-----------------------------------------------------------------------------
	// Method : setFirstButtonFocus
	// Desc : 첫번째 버튼에 포커스 설정
	//-----------------------------------------------------------------------------
	/**
	 * 백지가 아닌 첫번째 버튼에 포커스를 설정한다
	 * 
	 */
	public void setFirstButtonFocus()
	{
		// Blank slots are skipped because they are not focusable. If every slot were blank, no
		// focus would be set.
		for ( int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++ )
		{
			XKKeyButton aXKKeyButton = mXKKeyList.get( aIndexCount );
			if ( aXKKeyButton.getIndex() != -1 )
			{
				aXKKeyButton.requestFocus();
				break;
			}
		}
	}
	
	//-----------------------------------------------------------------------------
	// Method : setClickedEvent
	// Desc : 버튼 클릭시 이벤트 설정
	//-----------------------------------------------------------------------------
	/**
	 * 버튼 클릭시 이벤트를 설정한다.<br>
	 *  
	 */
	private void setClickedEvent()
	{
		boolean aUseInputButton = mXKEditText.getUseInputButton();
		
		// The complete and cancel buttons exist only when setButtonLayout has run under the same
		// condition.
		if ( mXKViewType == 1 && aUseInputButton == true )
		{
			LinearLayout aEditTextButtonLayout = (LinearLayout)mActivity.findViewById( mActivity.getResources().getIdentifier("edittext_button_layout", "id", mActivity.getPackageName()) );
			Button aInputCompleteButton = (Button)aEditTextButtonLayout.findViewWithTag("input_complete_button");
			Button aInputCancelButton = (Button)aEditTextButtonLayout.findViewWithTag("input_cancel_button");
			
			if ( aInputCompleteButton != null )
			{
				aInputCompleteButton.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick(View pView)
					{
						inputComplete();
					}
				});
			}
			
			if ( aInputCancelButton != null )
			{
				aInputCancelButton.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick(View pView)
					{
						inputCancel();
					}
				});
			}
		}
		
		// Listeners are re-bound on every call because blank positions change with each refresh. A
		// blank slot must lose its listener and its focusability.
		for ( int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++ )
		{
			XKKeyButton aXKKeyButton = mXKKeyList.get( aIndexCount );
			
			if ( aXKKeyButton.getIndex() == -1 )
			{
				// Blank slots get no listener and can neither take focus nor be clicked.
				aXKKeyButton.setOnClickListener( null );
				aXKKeyButton.setFocusable( false );
				aXKKeyButton.setFocusableInTouchMode( false );
				aXKKeyButton.setClickable( false );
			}
			else
			{
				aXKKeyButton.setFocusable( true );
				aXKKeyButton.setFocusableInTouchMode( true );
				aXKKeyButton.setClickable( true );
				
				aXKKeyButton.setOnClickListener( new OnClickListener()
				{
					@Override
					public void onClick(View pView)
					{
						int aKeypadMaxLength = mXKEditText.getKeypadMaxLength();
						
						// 최대 입력개수만큼 키를 누르지 않은 경우에만 버튼에 대한 이벤트 처리
						final Handler aHandler = new Handler();
						XKKeyButton aXKKeyButton = (XKKeyButton)pView;
						
						// Once the core's index count equals the maximum length, further taps are
						// ignored.
						if ( mXKCoreWrapper.getIndexCount() != aKeypadMaxLength )
						{
							//기존에 타이머가 설정되어 실행중이라면 타이머 취소
							if ( mInputKeyTimer != null )
							{
								// Only one reset timer is ever pending. A new tap cancels the
								// previous one, so the preview always clears 5 seconds after the
								// latest tap.
								mInputKeyTimer.cancel();
								mInputKeyTimer.purge();
								mInputKeyTimer = null;
							}
							
							mInputKeyTimer = new Timer();
					
							TimerTask aInputKeyTimerTask = new TimerTask()
							{
								@Override
								public void run()
								{
									// TimerTask runs on a timer thread. The Handler was created in
									// onClick on the UI thread, so the image change is posted back
									// there.
									aHandler.post( new Runnable()
									{
										@Override
										public void run()
										{
											if ( mXKKeypadTopLayout != null )	mInputImageView.setImageResource( mXKKeypadResources.getClickedSpaceImageID() );
										}
									});
								}
							};
							
							// 5 * 1000 ms is 5 seconds, after which the preview returns to the
							// space image.
							mInputKeyTimer.schedule( aInputKeyTimerTask, (5*1000) );
							
							if ( mXKKeypadTopLayout != null )
							{
								mInputImageView.setImageResource( aXKKeyButton.getClickedImageID() );			// 해당 버튼의 클릭 이미지를 표시
							}
							// The tapped button is handed to the keypad interface. The dummy field
							// below only counts taps.
							mXKKeypadInterface.getIndexData( aXKKeyButton );
							
							if ( mXKViewType == 1 )
							{
								// The full-view dummy field shows one "*" per accepted key, never
								// the digit itself.
								mDummyBuffer.append("*");
								mDummyEditText.setText( mDummyBuffer );
							}							
						}
					}
				});
				
				aXKKeyButton.setOnTouchListener( new OnTouchListener()
				{
					@Override
					public boolean onTouch(View pView, MotionEvent pMotionEvent)
					{
						boolean aReturnValue = true;
						XKKeyButton aXKKeyButton = (XKKeyButton)pView;
						
						int aAction = pMotionEvent.getAction();
						
						// 멀티터치는 처리하지 않고, 손을 뗄 때 클릭을 수행한다
						if (pMotionEvent.getPointerCount() > 1)
		        {
		        	// A multi-touch event is returned unconsumed and produces no click.
		        	aReturnValue = false;
		        }
		        else if (aAction == MotionEvent.ACTION_UP)
		        {
		        	// Returning true for a single touch bypasses the button's own click handling.
		        	// performClick here on ACTION_UP is therefore the only click, exactly one per
		        	// tap.
		        	aXKKeyButton.performClick();
		        }

						return 	aReturnValue;
					}
				});
			}
		}
		
		mRefreshButton.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if ( mXKViewType == 1 )
				{
					// Full view clears the masked echo together with the entered input.
					mDummyBuffer.setLength(0);
					mDummyEditText.setText( mDummyBuffer );
				}
				
				// Order matters: the entered input is cleared before a new index is made, and
				// setXKKeypadButtonImage must follow makeXKKeypadIndex because it reads the new
				// blank positions.
				mXKKeypadInterface.clearIndex();
				makeXKKeypadIndex();
				setXKKeypadButtonImage();
				clearButtonFocus();
				setFirstButtonFocus();
				
				if ( mXKKeypadTopLayout != null )
				{
					mInputImageView.setImageResource( mXKKeypadResources.getClickedSpaceImageID() );
					
					String aE2EURL = mXKEditText.getE2EURL();
					if (aE2EURL != null) mXKKeypadTopLayout.refreshSessionTimer( mXKCoreWrapper.getE2ESessionTime() );
				}
			}
		});
		
		mDeleteButton.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if ( mXKViewType == 1 )
				{
					int aInputLength = mDummyBuffer.length();
					
					if ( aInputLength > 0 )
					{
						// The length guard keeps deleteCharAt from running on an empty buffer.
						mDummyBuffer.deleteCharAt( aInputLength-1 );
						mDummyEditText.setText( mDummyBuffer );
					}
				}
				
				mXKKeypadInterface.deleteIndex();
				
				if ( mXKKeypadTopLayout != null )
				{
					mInputImageView.setImageResource( mXKKeypadResources.getClickedSpaceImageID() );
				}
			}
		});
		
		mDeleteButton.setOnLongClickListener( new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if ( mXKViewType == 1 )
				{
					mDummyBuffer.setLength(0);
					mDummyEditText.setText( mDummyBuffer );
				}
				
				if ( mXKKeypadTopLayout != null )
				{
					mInputImageView.setImageResource( mXKKeypadResources.getClickedSpaceImageID() );
				}
				
				mXKKeypadInterface.clearIndex();
				// Returning false leaves the long press unconsumed. The normal click then still
				// fires on release and runs the delete handler against the now empty input.
				return false;
			}
		});
		
		mCompleteButton.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputComplete();
			}
		});
	}
	
	//-----------------------------------------------------------------------------
	// Method : resizeBackgroundImage
	// Desc : 숫자키 버튼 이미지 리사이징
	//-----------------------------------------------------------------------------
	/**
	 * 숫자 키 버튼에 설정된 이미지를 크기로 조정한다.<br>
	 * 
	 * @param pImageID	리사이징할 이미지 id
	 * @param pWidth 가로폭
	 * @param pHeight 세로폭
	 * 
	 * @return Drawable
	 * 
	 */
	private Drawable resizeBackgroundImage( int pImageID, int pWidth, int pHeight )
	{
		Drawable aResizedDrawable = null;
		
		try
		{
			// Decoded with ARGB_8888 so transparent parts of the key images keep their alpha.
			BitmapFactory.Options aBitmapOption = new BitmapFactory.Options();		// 해상도별 리사이징을 위해서는 BitmapOption에 depthPerPixel 값을 조정해야만 한다.
			aBitmapOption.inPreferredConfig = Bitmap.Config.ARGB_8888;						// 투명도를 위해 depthPerPixel 값을 ARGB_8888 포맷으로 설정한다.
			
			Bitmap aResizedBitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource( mActivity.getResources(), pImageID, aBitmapOption), pWidth, pHeight, true);	// 이미지를 해당 사이즈에 맞게 리사이징
			aResizedDrawable = new BitmapDrawable( mActivity.getResources(), aResizedBitmap );
		}
		catch( IllegalArgumentException e )
		{
			// A failed decode reaches createScaledBitmap as a null source and throws
			// NullPointerException. A non-positive width or height throws
			// IllegalArgumentException. In both cases the caller receives null.
			aResizedDrawable = null;
		}
		catch( NullPointerException e )
		{
			aResizedDrawable = null;
		}
		
		// Callers must handle null: setButtonImage hides its button, and the blank-key path sizes
		// the button directly.
		return aResizedDrawable;
	}
	
	//-----------------------------------------------------------------------------
	// Method : changeConfiguration
	// Desc : 디바이스의 스크린 회전시 기존 버튼의 사이즈를 다시 계산한다.
	//-----------------------------------------------------------------------------
	/**
	 * 디바이스의 스크린 회전시 기존 버튼의 사이즈를 다시 계산한다.<br>
	 * 
	 */
	public void changeConfiguration()
	{
		// 화면 스크린의 정보를 다시 가져온다.
		final float aWidthMarginPercent = 1.5f;
		final float aHeightMarginPercent = 1.0f;
		final int aHeightPercent = 30;
		
		DisplayMetrics aDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(aDisplayMetrics);
		
		int aDeviceWidth = aDisplayMetrics.widthPixels;
		int aDeviceHeight = aDisplayMetrics.heightPixels;
		
		// 이전과 동일한 키패드 크기를 설정하기 위해 동일한 이전과 동일한 타입으로 버튼의 크기를 조정한다.
		mXKKeyWidthMargin = ( (int)((float)aDeviceWidth * aWidthMarginPercent) / 100 );
		mXKKeyHeightMargin = ( (int)((float)aDeviceHeight * aHeightMarginPercent) / 100 );
		
		// Same formulas as initKeypadButton, so after rotation the keypad keeps the same
		// proportions of the new screen.
		int aXKKeypadHeight = ( (aDeviceHeight * aHeightPercent) / 100 );
		aXKKeypadHeight -= ( mKeypadRowCount + 1 ) * mXKKeyHeightMargin;
		mXKKeyHeight = ( aXKKeypadHeight / mKeypadRowCount );
		
		// 가로 폭 재계산
		int aXKKeypadWidth = ( aDeviceWidth - ( ( mKeypadColumnCount + 1 ) * mXKKeyWidthMargin ) ); 
		mXKKeyWidth =	aXKKeypadWidth / mKeypadColumnCount;
		
		// 행별로 레이아웃의 토탈 높이와 매 행과 행 사이의 마진값을 다시 지정한다.
		for ( int aRowCount = 0; aRowCount < mKeypadLayoutList.size(); aRowCount++ )
		{
			LinearLayout aKeypadRowLayout = mKeypadLayoutList.get( aRowCount );
			
			RelativeLayout.LayoutParams aRowLayoutParams = (RelativeLayout.LayoutParams)aKeypadRowLayout.getLayoutParams();
			// The row count is unchanged on rotation; only margins and padding are recomputed.
			aRowLayoutParams.topMargin = mXKKeyHeightMargin;
			aKeypadRowLayout.setLayoutParams( aRowLayoutParams );
			
			// 마지막 행인 경우에는 padding_bottom 이 적용
			if ( aRowCount == (mKeypadRowCount-1) )
			{
				aKeypadRowLayout.setPadding( mXKKeyWidthMargin, 0, mXKKeyWidthMargin, mXKKeyHeightMargin );
			}
			else
			{
				aKeypadRowLayout.setPadding( mXKKeyWidthMargin, 0, mXKKeyWidthMargin, 0 );
			}
		}
		
		// 각각의 버튼의 레이아웃 파라미터를 조율
		for ( int aIndexCount = 0; aIndexCount < mXKKeyList.size(); aIndexCount++ )
		{
			LinearLayout.LayoutParams aXKButtonLayoutParams = (LinearLayout.LayoutParams)mXKKeyList.get( aIndexCount ).getLayoutParams();
			aXKButtonLayoutParams.height = mXKKeyHeight;
			
			if ( ( aIndexCount % mKeypadColumnCount ) == 0 )
			{
				aXKButtonLayoutParams.leftMargin = 0;
			} 
			else
			{
				aXKButtonLayoutParams.leftMargin = mXKKeyWidthMargin;
			}
			
			mXKKeyList.get( aIndexCount ).setLayoutParams( aXKButtonLayoutParams );
		}
		
		LinearLayout.LayoutParams aXKButtonLayoutParams = (LinearLayout.LayoutParams)mRefreshButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		// This also changes the delete button, since both share one params object.
		aXKButtonLayoutParams.rightMargin = mXKKeyWidthMargin;
		mRefreshButton.setLayoutParams( aXKButtonLayoutParams );
		
		aXKButtonLayoutParams = (LinearLayout.LayoutParams)mDeleteButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		aXKButtonLayoutParams.rightMargin = mXKKeyWidthMargin;
		mDeleteButton.setLayoutParams( aXKButtonLayoutParams );
		
		aXKButtonLayoutParams =  (LinearLayout.LayoutParams)mCompleteButton.getLayoutParams();
		aXKButtonLayoutParams.height = mXKKeyHeight;
		mCompleteButton.setLayoutParams( aXKButtonLayoutParams );
		
		// Rescales every key image to the new key size. In full view it also rebuilds the input
		// buttons for the new orientation.
		setXKKeypadButtonImage();
	}
	
	//-----------------------------------------------------------------------------
	// Method : makeXKKeypadIndex
	// Desc : 인덱스 배열 생성 및 각 버튼에 할당
	//-----------------------------------------------------------------------------
	/**
	 * 키인덱스를 생성하고 각 버튼에 할당시킨다.<br>
	 * 
	 * @return int
	 * 
	 */
	public int makeXKKeypadIndex()
	{
		int aKeypadType = 0;
		// Ten digit slots, one per real key, without the two blanks.
		mXKKeypadIndex = new int[ NUMBER_KEYPAD_KEY_COUNT ];
		
		String aE2EURL = mXKEditText.getE2EURL();
		int aResult;
		
		// The E2E variant is used only when an E2E URL is configured. Both variants fill
		// mXKKeypadIndex in place.
		if (aE2EURL != null)
		{
			aResult = mXKKeypadInterface.makeIndexE2E(mXKKeypadIndex, mXKKeypadIndex.length, aKeypadType, aE2EURL);
		} 
		else
		{
			aResult = mXKKeypadInterface.makeIndex( mXKKeypadIndex, mXKKeypadIndex.length, aKeypadType );
		}
		
		// Buttons and texts are updated only on 0. Any other result leaves the previous assignment
		// on the buttons.
		if ( aResult == 0 )
		{
			setKeyIndex( mXKKeypadIndex );
			mXKKeypadIndexText = new String[ NUMBER_KEYPAD_KEY_COUNT ];
			aResult = mXKKeypadInterface.getIndexText( mXKKeypadIndexText, mXKKeypadIndexText.length, aKeypadType );
		}
		// Returns the getIndexText result when making the index succeeded, otherwise the
		// index-making result.
		return aResult;
	}
	
	//-----------------------------------------------------------------------------
	// Method : inputComplete
	// Desc : 최종완료시 액티비티 흐름 처리
	//-----------------------------------------------------------------------------
	/**
	 * 입력완료 버튼을 클릭했을 때, 수행해야만 하는 로직<br>
	 * 
	 */
	private void inputComplete()
	{
		if ( mInputKeyTimer != null )
		{
			mInputKeyTimer.cancel();
			mInputKeyTimer.purge();
			mInputKeyTimer = null;
		}
		
		String aE2EURL = mXKEditText.getE2EURL();
		
		if ( mXKKeypadTopLayout != null )
		{			
			// The session timer exists only when a top layout is present and an E2E URL is set.
			if (aE2EURL != null)
			{
				mXKKeypadTopLayout.endSessionTimer();
			}
		}
		
		Intent aIntent = mActivity.getIntent();
		// The activity's own launching intent is returned with RESULT_OK.
		mActivity.setResult( Activity.RESULT_OK, aIntent );
		mActivity.finish();
	}
	
	//-----------------------------------------------------------------------------
	// Method : inputCancel
	// Desc : 입력취소시 액티비티 흐름 처리
	//-----------------------------------------------------------------------------
	/**
	 * 입력을 취소하는 경우, 수행해야만 하는 로직<br>
	 * 
	 */
	private void inputCancel()
	{
		// 기본 타이머가 설정되어 있는 경우 강제로 타이머를 취소시키고 초기화시킴
		if ( mInputKeyTimer != null )
		{
			// The reset timer is cancelled so it cannot post an image change after the activity
			// finishes.
			mInputKeyTimer.cancel();
			mInputKeyTimer.purge();
			mInputKeyTimer = null;
		}
		
		// The entered input is cleared so a cancelled entry leaves nothing behind.
		mXKKeypadInterface.clearIndex();
		
		String aE2EURL = mXKEditText.getE2EURL();
		
		if (aE2EURL != null && mXKKeypadTopLayout != null)
		{
			mXKKeypadTopLayout.endSessionTimer();
		}
		
		Intent aIntent = mActivity.getIntent();
		// The activity's own launching intent is returned with RESULT_CANCELED.
		mActivity.setResult( Activity.RESULT_CANCELED, aIntent );
		mActivity.finish();
	}
	
	//-----------------------------------------------------------------------------
	// Method : getXKKeypadHeight
	// Desc : 가상키패드 높이값 반환
	//-----------------------------------------------------------------------------
	/**
	 * 가상 키패드의 높이값을 반환한다.<br>
	 * 
	 * @return int
	 * 
	 */
	public int getXKKeypadHeight()
	{
		// Set in initKeypadButton; an example value is 576 on a 1920 tall screen.
		return mXKKeypadHeight;
	}
	
	//-----------------------------------------------------------------------------
	// Method : getXKKeypadLayoutList
	// Desc : 가상키패드 행 레이아웃 리스트 반환
	//-----------------------------------------------------------------------------
	/**
	 * 가상키패드 행 레이아웃 리스트를 반환한다.<br>
	 * 
	 * @return ArrayList
	 * 
	 */
	public ArrayList<LinearLayout> getXKKeypadLayoutList()
	{
		return mKeypadLayoutList;
	}
	
	//-----------------------------------------------------------------------------
	// Method : setXKEditText
	// Desc : XKEditText 객체 설정
	//-----------------------------------------------------------------------------
	/**
	 * XKEditText 객체를 설정한다.<br>
	 * 
	 * @param pXKEditText XKEditText
	 * @param pDummyEditText 더미 에디트박스
	 * 
	 */
	public void setXKEditText( XKEditText pXKEditText, EditText pDummyEditText )
	{
		// The dummy field is written only in full view (view type 1).
		mXKEditText = pXKEditText;
		mDummyEditText = pDummyEditText;
	}
	
	//-----------------------------------------------------------------------------
	// Method : setXKCoreWrapper
	// Desc : XKCore 객체 설정
	//-----------------------------------------------------------------------------
	/**
	 * 가상키패드의 XKCore 객체를 설정하기 위한 메소드<br>
	 * 
	 * @param pXKCoreWrapper XKCore
	 * 
	 */
	public void setXKCoreWrapper( XKCoreWrapper pXKCoreWrapper )
	{
		mXKCoreWrapper = pXKCoreWrapper;
	}
	
	//-----------------------------------------------------------------------------
	// Method : setXKBlankLogoImage
	// Desc : 백지로 처리되는 버튼에 들어갈 이미지 설정
	//-----------------------------------------------------------------------------
	/**
	 * 백지처리 버튼에 설정될 이미지를 설정하기 위한 메소드<br>
	 * 
	 * @param pXKBlankLogoImage 백지처리 버튼 이미지
	 * 
	 */
	public void setXKBlankLogoImage( Drawable pXKBlankLogoImage )
	{
		mXKBlankLogoImage = pXKBlankLogoImage;
	}
} // end of class
