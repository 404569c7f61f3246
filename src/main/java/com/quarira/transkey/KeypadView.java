/*
 * Builds an on-screen keypad as a RelativeLayout of image buttons, one per entry of a key code
 * table, with blank dummy keys mixed in. setupKeypad copies the table for the keypad type into
 * keyCodes, initReArrange inserts dummy spaces at random or previously saved positions, then a
 * layout is inflated and createKeyboardLayOut measures the screen in DetectResolution and adds the
 * keys. It lays out three character rows on the numeric pad and four on the others, followed by a
 * row of function keys taken from one of the LAYOUT_ tables. Each character key's position is
 * stored by KeyInfoAddList in keyInfoMap. In touchMode 0, onInterceptTouchEvent hit-tests those
 * positions and drives popups and key events on the IKeypadActionListener; in touchMode 1, and for
 * function keys, input arrives through onClick.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The view is its own click and touch listener: function keys, and character keys in touchMode 1,
 * call onClick, while dummy keys and character keys in touchMode 0 call onTouch.
 */
public class KeypadView extends RelativeLayout 
	implements View.OnClickListener, View.OnTouchListener{
	private static final String	TAG = "";
	private static final String	SUB_TAG = "";
	/**
	 * Negative codes mark function and dummy keys. A character key's keyCode is its running index,
	 * starting at 0, so applyKeyImage can tell the two kinds apart with keyCode >= 0.
	 */
	public static final int		KEY_BACK = -2;
	public static final int		KEY_SPACE = -4;
	public static final int 	KEY_DONE = -7;
	public static final int		KEY_DEL = -8;
	public static final int		KEY_CAPS = -1;	
	public static final int		KEY_CLEAR = -3;
	public static final int		KEY_SHIFT = -6; 
	public static final int		KEY_ENTER = -5;
	public static final int		KEY_SPECIAL = -10;
	public static final int 	KEY_NEG_NINE = -9;
	public static final int		ONE_KEY = 1;
	public static final int 	SEVEN_KEY = 7;
	public static final int 	NINE_KEY = 9;
	public static final int 	FIVE_KEY = 5;
	public static final String LABEL_DEFAULT = "";
	public static final String LABEL_INPUT = "";
	public static final String LABEL_LOWER = "";
	public static final String LABEL_NUMBER = "";
	public static final String LABEL_NAME = "";
	public static final String LABEL_OPTION = "";
	public static final String LABEL_UPPER = "";
	public static final String LABEL_WORD = "";
	public static final String LABEL_ALPHA = "";
	public static final String LABEL_ADD = "";
	public static final String LABEL_CHAR = "";
	public static final String LABEL_HINT = "";
	public static final String LABEL_ICON = "";
	public static final String LABEL_ROW = "";
	public static final String LABEL_ROW_BUTTON = "";
	public static final String LABEL_UNIT = "";
	public static final String LABEL_WIDE = "";
	public static final String LABEL_EXTRA = "";
	
	public static final int ONE_FLAG = 1;
	public static final int THREE_FLAG = 3;
	public static final int ZERO_OFFSET = 0;
	
	public static final int KEY_TYPE_ONE = 1;
	public static final int ZERO_CODE = 0;
	public static final int ONE_CODE = 1;

	public static final int INDEX_START = 0;
	public static final int FOUR_ROWS = 4;
	public static final int INDEX_J = 0;
	
	public static final int COLUMN_COUNT_MAX = 4;
	public static final int ROW_MAX = 4;
	 
	/**
	 * Mutable and shared by every instance. The values 0 and 1 make createKeyboardLayOut and
	 * SetCompleteButton show a toast instead of keys on some screens. A value of 1 together with
	 * screenMode 8 also changes the width used for scaling and the names of some function key
	 * images.
	 */
	protected static int GALAXY_TAB_MODE = 2;
	
	public static final int MODE_ALPHA 		= 2;
	public static final int MODE_NUMBER 	= 1;
	public static final int MODE_DEFAULT 	= 0;
	public static final int MODE_SYMBOL 	= 3;
	public static final int MODE_SYMBOL_SHIFT 	= 2;
	public static final int MODE_TEXT		= 6;
	public static final int MODE_FULL		= 8;
	
	/**
	 * Resource names of the row containers: indices 0 to 3 are the character rows filled in the
	 * main loop, and index FOUR_ROWS (4) is the function key row.
	 */
	static final String[] ROW_IDS = {Utils.decode(""), DisplayInfo.decode(""), Utils.decode("")
		, DisplayInfo.decode(""), Utils.decode("")};

	// Keyboard Layout Description: {image number, key code}
	static final int[][] LAYOUT_NORMAL = { 
		{1, KEY_SHIFT}, {0, KEY_DEL},
		{3, KEY_CAPS},  {2, KEY_BACK}, {4, KEY_SPACE},
		{9, KEY_SPECIAL}, {5, KEY_ENTER}
	};
	
	/**
	 * Function row used for keypad type 9 when the layout is not compact; it has KEY_CLEAR where
	 * LAYOUT_NORMAL has KEY_BACK.
	 */
	static final int[][] LAYOUT_ALT = { 
		{1, KEY_SHIFT}, {0, KEY_DEL},
		{3, KEY_CAPS},  {7, KEY_CLEAR},
		{4, KEY_SPACE}, 
		{9, KEY_SPECIAL}, {5, KEY_ENTER}
	};

	/**
	 * Function row of the numeric pad (type 4). That pad stops before row 3, so no shift or delete
	 * key is placed earlier, funcKeyCnt stays 0 and every entry here is used.
	 */
	static final int[][] LAYOUT_NUMBER = { 
		{0, KEY_DEL},
		{9, KEY_SPECIAL}, {5, KEY_ENTER}
	};
	
	/**
	 * Compact function row for all types except 4 and 9. It has no special or enter entry, and its
	 * first two entries are skipped when shift and delete were already placed in row 3.
	 */
	static final int[][] LAYOUT_TEXT = { 
		{1, KEY_SHIFT}, {0, KEY_DEL},
		{3, KEY_CAPS},  {2, KEY_BACK},
		{4, KEY_SPACE}, 
	};

	/**
	 * Compact function row for keypad type 9; it is the same as LAYOUT_TEXT except that KEY_CLEAR
	 * replaces KEY_BACK.
	 */
	static final int[][] LAYOUT_SYMBOL_ALT = { 
		{1, KEY_SHIFT}, {0, KEY_DEL},
		{3, KEY_CAPS},  {7, KEY_CLEAR},
		{4, KEY_SPACE}, 
	};
	
	/**
	 * Used by the compact numeric pad, so its function row loop runs zero times and adds no keys.
	 */
	static final int[][] LAYOUT_EMPTY = {		
	};	

	/**
	 * Per-type character tables. setupKeypad appends each value to keyCodes as a char, and
	 * createKeyboardLayOut uses the same table's length as the most character keys it will place.
	 * The fields are public and not final, so they can be replaced before a view is built.
	 */
	public static int[] NUMBER_KEY_CODES 	= {
	};
	
	public static int[] ROW_KEY_CODES = {
	};	
	
	public static int[] TEXT_KEY_CODES 	= {
	};
	
	public static int[] SYMBOL_KEY_CODES 	= {
	};
	
	public static int[] FULL_KEY_CODES		= {
	};	

	public static int[] SPECIAL_KEY_CODES = {
	};
	
	/**
	 * Image name given to dummy keys: SPACE_LABEL on the numeric pad, SPACE_LABEL_ALT on every
	 * other type.
	 */
	static String SPACE_LABEL 						= "";
	static String SPACE_LABEL_ALT 					= "";
	
	/**
	 * Indices into LABEL_PREFIXES. An image resource name is a prefix followed by a number, such
	 * as a letter offset, a key index or a layout image number.
	 */
	static int PREFIX_LOWER				= 0;
	static int PREFIX_UPPER				= 1;
	static int PREFIX_DIGIT				= 2;
	static int PREFIX_SYMBOL			= 3;
	
	static int PREFIX_NUMBER_ALT		= 4;
	static int PREFIX_SPECIAL			= 5;
	static int PREFIX_FUNC				= 6;
	
	static String[] LABEL_PREFIXES		= {
		DisplayInfo.decode(""), Utils.decode(""), DisplayInfo.decode(""), Utils.decode(""),
		DisplayInfo.decode(""), Utils.decode(""), DisplayInfo.decode("")
	};
	
	/**
	 * Filled once, when the class loads, from the table lengths at that moment. Assigning new
	 * tables later does not change these sizes.
	 */
	static int[] KEY_SET_SIZES = {ROW_KEY_CODES.length, TEXT_KEY_CODES.length, SYMBOL_KEY_CODES.length, FULL_KEY_CODES.length, SPECIAL_KEY_CODES.length};

	Context context;
	
	Resources resources;
	LayoutInflater inflater;
	String packageName;
	View keypadLayout;
	
	/**
	 * Maps each placed character key's decoded character to its KeyButton; dummy and function keys
	 * are not added. A character that appears twice replaces the earlier entry, so only the last
	 * of the two can be found by hit testing.
	 */
	Map<Integer, Object> keyInfoMap = new HashMap<Integer, Object>(); 
	
	/**
	 * Scaled size of one character key, measured once from the first key registered and then used
	 * for every hit rectangle. This assumes all character key images have the same size.
	 */
	int keyImageWidth = 0;
	int keyImageHeight = 0;
	/**
	 * Scaled width of the shift key placed at the start of row 3. KeyInfoAddList compares it with
	 * keyImageWidth to tell whether shift covers one column or two.
	 */
	int keyWidthPx = 0;
	IKeypadActionListener actionListener;
	
	/**
	 * Last touch point and the key under it. previousKeyId lets the popup be redrawn only when the
	 * finger moves onto a different key; 0 means no key.
	 */
	int touchX = 0;
	int touchY = 0;
	int previousKeyId = 0;
	int currentKeyId = 0;
	
	public int keypadType;
	/**
	 * Set from permutedLayout. When true, initReArrange generates fresh random dummy positions
	 * instead of loading saved ones, and then clears the flag.
	 */
	boolean needsReinit = false;
	private final int columnCount;
	Context appContext;

	private int keyBackgroundNormal;
	private int keyBackgroundNormalZ4;
	private int keyBackgroundSpecial;
	private int keyBackgroundPressed;
	private int keyBackgroundPressedZ4;
	/**
	 * Fixed gap sizes in image pixels, before scaling. DetectResolution picks from them by screen
	 * mode, keypad type and the alternate spacing flag.
	 */
	private final int spacing4;
	private final int gap3;
	private final int gapSmall;
	private final int margin7;
	private final int pad4;
	private final int pad4b;
	private final int gap12;
	private final int pad4c;
	private final int gap3b;
	private final int pad4d;
	boolean showFnKey = false;

	/**
	 * Row 3 bottom margin. In portrait it is clamped to the range -5..50 during layout, and the
	 * clamped value is written back to this field.
	 */
	private int bottomMarginAdjust = 0;
	private int rowTopOffset = 0;
	private int topOffset = 0;
	private boolean useDescriptions = false;
	private boolean flagCc = false;
	boolean lockPressed = false;
	/**
	 * Maps column numbers 1..n to the right edge, in screen pixels, of that many keys and the gaps
	 * between them, measured from the row start. snapToColumn rounds key widths to these edges.
	 */
	Map<Integer, Integer> columnBounds;

	boolean soundEnabled = false;
	/**
	 * 0 means touches are hit-tested in onInterceptTouchEvent; 1 means the framework's own click
	 * handling is used, and keys get pressed-state drawables.
	 */
	int touchMode = 0;
	/**
	 * Number of dummy keys to insert. setupKeypad overwrites it with the constructor argument
	 * before any dummy is placed.
	 */
	int dummyCount = 4;

	int screenWidth = 0;
	int screenHeight = 0;
	float density = 0.0f;
	float scaleFactor = 1.0f;

	int topMargin = 0;
	int verticalGap = 0;
	int horizontalStart = 0;
	int horizontalGap = 0;
	int gapRowNumber = 0;
	int gapRowSymbol = 0;
	int extraPadding = 0;
	int extraOffset = 0;
	
	boolean flagH = false;
	boolean useSpecialLayout = false;
	boolean isSmallLayout = false;
	int labelMode = 0;
	/**
	 * Ratio from image pixels to screen pixels, set by DetectResolution. Every key width and
	 * height and every hit position is multiplied by it.
	 */
	private float pixelScale = 0.0f;
	/**
	 * Key sequence laid out left to right and row by row. A ' ' entry marks a dummy key; every
	 * other entry is decoded with TransKeyCipher.DEC_WORD before use.
	 */
	StringBuffer keyCodes;

	DisplayInfo displayInfo;
	
	/**
	 * Full constructor. Note that rowOff comes before topPad here, while the last constructor
	 * takes them in the opposite order.
	 */
	public KeypadView(	Context context,
				   		int kbdType, 
				   		int mDummy, 
				   		StringBuffer prefix, 
				   		int addOff, 
				   		boolean addH, 
				   		int bttmMgn, 
				   		int rowOff, 
				   		int topPad, 
				   		boolean lockEnabled, 
				   		boolean sndOn, 
				   		int dynamicMode, 
				   		int sidePad, 
				   		boolean sepLabels, 
				   		boolean secureCc, 
				   		int labelFlags, 
				   		boolean specialLayout, 
				   		boolean permutedLayout, 
				   		boolean compactLayout, 
				   		boolean fnKeyVisible) {
		super(context);
		this.columnCount = 11;
		this.spacing4 = 4;
		this.gap3 = 3;
		this.gapSmall = 4;
		this.margin7 = 7;
		this.pad4 = 4;
		this.pad4b = 4;
		this.gap12 = 12;
		this.pad4c = 4;
		this.gap3b = 3;
		this.pad4d = 4;
		this.keyCodes = new StringBuffer(50);

		this.context = context;
		this.appContext = context;
		this.isSmallLayout = compactLayout;
		// Bias applied to the caller's margin, for example a bttmMgn of 20 is stored as 15. Values
		// above 50 are later clamped to 50.
		this.bottomMarginAdjust = bttmMgn - 5;

		this.lockPressed = lockEnabled;
		this.rowTopOffset = topPad - 2;
		this.topOffset = rowOff;

		this.extraPadding = sidePad + 2;
		this.useDescriptions = sepLabels;
		this.flagCc = secureCc;
		this.labelMode = labelFlags;
		this.useSpecialLayout = specialLayout;
		this.needsReinit = permutedLayout;
		this.showFnKey = fnKeyVisible;
		
		// Must run last, because setupKeypad reads fields set above: needsReinit in initReArrange,
		// isSmallLayout in layout, and extraPadding in DetectResolution.
		setupKeypad(kbdType, mDummy, prefix, addOff, addH, sndOn, dynamicMode);
	}

	/**
	 * Constructor without bottom margin, side padding or lock flag. lockPressed stays false and no
	 * prefix is applied.
	 */
	public KeypadView(Context context, 
			int kbdType, 
			int mDummy, 
			int addOff, 
			boolean addH, 
			boolean sndOn, 
			int dynamicMode, 
			int topPad,
			int rowOff, 
			boolean sepLabels, 
			boolean secureCc, 
			int labelFlags, 
			boolean specialLayout, 
			boolean permutedLayout, 
			boolean compactLayout, 
			boolean fnKeyVisible) {
		super(context);

		this.columnCount = 11;
		this.spacing4 = 4;
		this.gap3 = 3;
		this.gapSmall = 4;
		this.margin7 = 7;
		this.pad4 = 4;
		this.pad4b = 4;
		this.gap12 = 12;
		this.pad4c = 4;
		this.gap3b = 3;
		this.pad4d = 4;

		// These fields start at 0 in this constructor, so the results are bottomMarginAdjust -5
		// and extraPadding 2. keyCodes is allocated later by setupKeypad.
		this.bottomMarginAdjust -= 5;
		this.extraPadding += 2;
		this.rowTopOffset = topPad - 2;
		this.topOffset = rowOff;
		this.useDescriptions = sepLabels;
		this.flagCc = secureCc;
		this.labelMode = labelFlags;
		this.useSpecialLayout = specialLayout;
		this.needsReinit = permutedLayout;
		this.context = context;
		this.isSmallLayout = compactLayout;
		this.showFnKey = fnKeyVisible;
		this.appContext = context;
		
		setupKeypad(kbdType, mDummy, null, addOff, addH, sndOn, dynamicMode);
		
	} 
	
	/**
	 * Constructor with a prefix but no margins. topOffset stays 0, and the adjustments below turn
	 * the zeroed fields into -5, 2 and -2.
	 */
	public KeypadView(	Context context,
						int kbdType, 
				   		int mDummy, 
				   		StringBuffer prefix, 
				   		int addOff, 
				   		boolean addH, 
				   		boolean sndOn, 
				   		int dynamicMode, 
				   		boolean sepLabels, 
				   		boolean secureCc,
				   		int labelMode,
				   		boolean specialLayout,
				   		boolean permutedLayout,
				   		boolean compactLayout,
				   		boolean fnKeyVisible) {
		super(context);
		this.columnCount = 11;
		this.spacing4 = 4;
		this.gap3 = 3;
		this.gapSmall = 4;
		this.margin7 = 7;
		this.pad4 = 4;
		this.pad4b = 4;
		this.gap12 = 12;
		this.pad4c = 4;
		this.gap3b = 3;
		this.pad4d = 4;
		this.keyCodes = new StringBuffer(50);

		this.context = context;
		this.appContext = context;
		this.isSmallLayout = compactLayout;

		this.useDescriptions = sepLabels;
		
		this.bottomMarginAdjust -= 5;

		this.extraPadding += 2;
		this.rowTopOffset -= 2;
		
		this.flagCc = secureCc;
		this.labelMode = labelMode;
		this.useSpecialLayout = specialLayout;
		this.needsReinit = permutedLayout;
		this.showFnKey = fnKeyVisible;

		setupKeypad(kbdType, mDummy, prefix, addOff, addH, sndOn, dynamicMode);
		
	} 
	
	/**
	 * Same settings as the first constructor, without a prefix. Note the parameter order differs:
	 * topPad comes before rowOff, and specialLayout before labelFlags.
	 */
	public KeypadView(	Context context,
			int kbdType, 
	   		int mDummy, 
	   		int addOff, 
	   		boolean addH, 
	   		int bttmMgn, 
	   		int topPad, 
	   		int rowOff, 
	   		boolean lockEnabled, 
	   		boolean sndOn, 
	   		int dynamicMode,
	   		int sidePad,
	   		boolean sepLabels,
	   		boolean secureCc,
	   		boolean specialLayout, 
	   		int labelFlags,
	   		boolean permutedLayout, 
	   		boolean compactLayout,
	   		boolean fnKeyVisible) {
		super(context);
		
		this.columnCount = 11;
		this.spacing4 = 4;
		this.gap3 = 3;
		this.gapSmall = 4;
		this.margin7 = 7;
		this.pad4 = 4;
		this.pad4b = 4;
		this.gap12 = 12;
		this.pad4c = 4;
		this.gap3b = 3;
		this.pad4d = 4;
		this.keyCodes = new StringBuffer(50);
		this.context = context;
		this.appContext = context;
		this.isSmallLayout = compactLayout;
		this.bottomMarginAdjust = bttmMgn - 5;
		this.lockPressed = lockEnabled;
		this.rowTopOffset = topPad - 2;
		this.topOffset = rowOff;
		this.extraPadding = sidePad + 2;
		this.useDescriptions = sepLabels;
		this.flagCc = secureCc;
		this.labelMode = labelFlags;
		this.useSpecialLayout = specialLayout;
		this.needsReinit = permutedLayout;
		this.showFnKey = fnKeyVisible;
		setupKeypad(kbdType, mDummy, null, addOff, addH, sndOn, dynamicMode);
	}

	/**
	 * Chooses between fresh random dummy positions and replaying saved ones. It reads the
	 * keypadType field, not kbdType, so setupKeypad must assign that field first. A random layout
	 * is used when needsReinit is set, when Utils.getReArrangeKeypad reports true, or when the
	 * saved list for this type is empty.
	 */
	public void initReArrange(int kbdType){
		
	 		if(needsReinit != true){
		 		if(Utils.getReArrangeKeypad(appContext) != true){
		 			
		 			ArrayList<Integer> dummyIndexList = new ArrayList<Integer>();
		 			
			 		// Saved dummy positions are kept in three lists: types 5 to 8 share the text
			 		// list, types 2, 3 and 9 share the symbol list, and every other type,
			 		// including 4, uses the number list.
			 		if(keypadType == 6 || keypadType == 5 
			 				|| keypadType == 8 || keypadType == 7){
			 			dummyIndexList = Utils.loadDummyTextIndexList(appContext);		 		
			 		}else if(keypadType == 2 || keypadType == 3 
			 				|| keypadType == 9 ){
		 			 dummyIndexList = Utils.loadDummySymbolIndexList(appContext);
			 		}else{
			 			 dummyIndexList = Utils.loadDummyNumberIndexList(appContext);
			 		}
		 			
			 		if(dummyIndexList.size() == 0){
			 			shuffleKeyLayout(appContext);			
			 		}else{
			 			shuffleByIndices(appContext, dummyIndexList);
			 		}
					
		 		}else{
		 			shuffleKeyLayout(appContext);
		 		}
	 		}else{
	 			shuffleKeyLayout(appContext);
	 		}
			
			// Cleared so that a later call, when getReArrangeKeypad is false, replays the
			// positions saved by this call.
			needsReinit = false;
	}
	
	// Inserts dummy blank keys at random positions and remembers where they went.
	private void shuffleKeyLayout(Context context){
	// Length before any insert. targetCount sets how many dummies the loops below add, since each
	// insert grows the buffer by one.
	int codeCount = keyCodes.length();
	int targetCount = codeCount + dummyCount;
	ArrayList<Integer> dummyIndexList = new ArrayList<Integer>();

	try {
		SecureRandom dummyIndexrandom = SecureRandom.getInstance(Utils.decode(""));

		// Each insert shifts every later character right by one, so each offset refers to the
		// buffer after the earlier inserts. The list stores the raw random values, not absolute
		// positions, so shuffleByIndices must add the same offsets in the same order.
		switch (keypadType) {
		// Types 5 and 6 always get exactly five dummies, whatever dummyCount is. The ranges are
		// 0..10, 11..21, 22..31, 22..32 and 33..40; for example a draw of 5 for the second dummy
		// puts a space at index 16.
		case 5:
		case 6:
			int dummyIndex0 = dummyIndexrandom.nextInt(11);
			keyCodes.insert(dummyIndex0 + 0, ' ');

			dummyIndexList.add(dummyIndex0);

			int dummyIndex1 = dummyIndexrandom.nextInt(11);
			keyCodes.insert(dummyIndex1 + 11, ' ');

			dummyIndexList.add(dummyIndex1);

			int dummyIndex2 = dummyIndexrandom.nextInt(10);
			keyCodes.insert(dummyIndex2 + 22, ' ');

			dummyIndexList.add(dummyIndex2);

			int dummyIndex3 = dummyIndexrandom.nextInt(11);
			keyCodes.insert(dummyIndex3 + 22,	' ');

			dummyIndexList.add(dummyIndex3);

			int dummyIndex4 = dummyIndexrandom.nextInt(8);
			keyCodes.insert(dummyIndex4 + 33,	' ');

			dummyIndexList.add(dummyIndex4);
			
			break;
		case 7:
		case 8:
			// One dummy is placed in the first eleven slots, and the rest go at 11 or later.
			// maxPos is taken from the length before any insert, so the table needs more than 11
			// codes or nextInt throws IllegalArgumentException.
			int dummyIndex0_ = dummyIndexrandom.nextInt(11);
			keyCodes.insert(dummyIndex0_ + 0, ' ');
			dummyIndexList.add(dummyIndex0_);

			int maxPos = codeCount - 11;
			int keyset_ = codeCount;

			// codeCount is still the original length on the first pass, but becomes original+2
			// after it, because of the insert above. So the loop runs dummyCount-1 times, giving
			// dummyCount dummies in total; with 4, that is one in row 0 and three after it.
			while (codeCount < targetCount) {
				int KeyCodeIndex_ = dummyIndexrandom.nextInt(maxPos);
				keyCodes.insert(KeyCodeIndex_ + 11, ' ');

				dummyIndexList.add(KeyCodeIndex_);
				codeCount = keyCodes.length();

				if (keyset_ >= codeCount) {
					codeCount = keyset_;
				}
				keyset_ = codeCount;
			}
			break;

		default:
			// Spreads dummyCount spaces anywhere in the buffer, and the range grows by one with
			// each insert. For example, 10 codes with 4 dummies draw from nextInt(10),
			// nextInt(11), nextInt(12) and nextInt(13). An empty buffer with any dummies would
			// make nextInt(0) throw.
			while (codeCount < targetCount) {
				int keyIndex__ = dummyIndexrandom.nextInt(codeCount);
				keyCodes.insert(keyIndex__, ' ');

				dummyIndexList.add(keyIndex__);
				int curLength_ = keyCodes.length();

				if (codeCount < curLength_) {
					codeCount = curLength_;
				}
			}
			break;
		}

	}catch(NoSuchAlgorithmException nsae){

		// If the generator is unavailable, nothing is inserted, and the empty list saved below
		// makes the next call generate positions again.
		if(Global.debug){
			Log.d(DisplayInfo.decode(""), nsae.getStackTrace().toString());
		}
	}
	
	// The tail for type 9 is appended after dummy placement, so it stays at the end and is never
	// split by a dummy.
	if(keypadType == 9){
	 	keyCodes.append(Utils.decode(""));
	}
	
	// Positions are saved only in the mode where initReArrange reloads them. They go to the same
	// type category list that initReArrange reads.
	if(Utils.getReArrangeKeypad(this.context) != true){
		
 		if(keypadType == 6 || keypadType == 5 
 				|| keypadType == 8 || keypadType == 7){
				 Utils.saveDummyTextIndexList(this.context, dummyIndexList);

		}else if(keypadType == 2 || keypadType == 3 
 				|| keypadType == 9 ){
			 Utils.saveDummySymbolIndexList(this.context, dummyIndexList);
 		}else{
 			 Utils.saveDummyNumberIndexList(this.context, dummyIndexList);
 		}

	} 
	
}

	/**
	 * Builds every key button inside the inflated rows, or only shows a toast on the unsupported
	 * screen and mode combinations. Character rows are filled first, and they consume keyCodes
	 * through codePos; the function key row follows.
	 */
	@SuppressLint("InlinedApi")
	protected void createKeyboardLayOut() {
		int keyCnt = 0;
		int codePos = 0;

		// Must come first: it sets displayInfo, pixelScale, the gaps, horizontalStart and
		// columnBounds, which everything below reads.
		DetectResolution();

		if((displayInfo.deviceMode == 3) && 
				(GALAXY_TAB_MODE == 0 
				|| GALAXY_TAB_MODE == 1)){
			Toast.makeText(context, Utils.decode(""), Toast.LENGTH_LONG).show();
		}else if((((screenWidth == 1024 && screenHeight == 600) ||
				(screenWidth == 600 && screenHeight == 1024) ||
						(screenWidth == 800 && screenHeight == 600) ||
						(screenWidth == 600 && screenHeight == 800)) && 
				(GALAXY_TAB_MODE == 0))){
	
			Toast.makeText(context, DisplayInfo.decode(""), Toast.LENGTH_LONG).show();
		}else{	

			int[][] layoutData = null;

			int[][] tempNormalData = LAYOUT_NORMAL;
			
			// A compact layout swaps in the tables that lack the special and enter keys.
			if(isSmallLayout == true){
				tempNormalData = LAYOUT_TEXT;
			}else{
				tempNormalData = LAYOUT_NORMAL;
			}
	
			int maxKeySize = 0;
			int totalRowControl = 0;
			
			// The numeric pad has 4 columns per row, while every other type has 11;
			// totalRowControl is the column loop bound.
			if (keypadType == 4) {
			
				layoutData = isSmallLayout ? LAYOUT_EMPTY		:	LAYOUT_NUMBER;

				resources.getIdentifier(SPACE_LABEL, Utils.decode(""),
						packageName);

				totalRowControl = 4;
			} else {
			
				if (keypadType == 9) {
					layoutData = isSmallLayout ? LAYOUT_SYMBOL_ALT	:	LAYOUT_ALT;	

				} else {
					layoutData = tempNormalData;	
				}

				resources.getIdentifier(SPACE_LABEL_ALT, DisplayInfo.decode(""),
						packageName);

				totalRowControl = 11;
			}

			// The length of the same table setupKeypad copied caps the number of character keys.
			// Dummy keys do not count toward this cap.
			switch (keypadType) {
			case 4:
				maxKeySize = NUMBER_KEY_CODES.length;
				break;
			case 5:
				maxKeySize = ROW_KEY_CODES.length;
				break;
			case 6:
				maxKeySize = TEXT_KEY_CODES.length;
				break;
			case 7:
				maxKeySize = SYMBOL_KEY_CODES.length;
				break;
			case 8:
				maxKeySize = FULL_KEY_CODES.length;
				break;
			case 9:
				maxKeySize = SPECIAL_KEY_CODES.length;
				break;
			default:
				maxKeySize = 0;
				break;
			}

			String imageIdentifier = null;

			int row = 0;
			// number of function keys already placed in the fourth row
			int funcKeyCnt = 0;
			// The background ids must be resolved before applyKeyImage runs for any character key.
			loadKeyBackgrounds();
			for (; row < ROW_MAX; row++) {
				// The numeric pad has only rows 0 to 2; its delete key comes from LAYOUT_NUMBER in
				// the function row.
				if ((keypadType == 4) && (row == 3)) {
					break;
				}				

				LinearLayout rowLayout = (LinearLayout) findViewById(resources.getIdentifier(ROW_IDS[row], Utils.decode(""),
						packageName));

				int col = 0;
				for (col = 0; col < totalRowControl; col++) { 

					// keyParams sizes the shift and delete keys in row 3, and keyParams1 sizes
					// character and dummy keys. Only keyParams1 gets the extra topOffset on row 0.
					LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					LinearLayout.LayoutParams keyParams1 = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
					if(displayInfo.isPortrait() == true){
						keyParams1.topMargin = verticalGap + rowTopOffset;
					}else{
						keyParams1.topMargin = verticalGap;						
					}

					keyParams1.bottomMargin = 0;
					if(displayInfo.isPortrait() == true){
						keyParams.topMargin = verticalGap + rowTopOffset;
					}else{
						keyParams.topMargin = verticalGap;						
					}
					
					if(row ==0){
						keyParams1.topMargin += topOffset;						
					}
					
					keyParams.bottomMargin = 0;

					// On row 3, for types other than 4, shift comes before the first character, so
					// that character gets the normal gap instead of the row's leading margin.
					if (col == 0) {
						keyParams.leftMargin		= horizontalStart;
						keyParams.rightMargin	= 0;

						if (row == 3 && keypadType != 4) {
							keyParams1.leftMargin	= horizontalGap;
							keyParams1.rightMargin = 0;
						} else {
							keyParams1.leftMargin	= horizontalStart;
							keyParams1.rightMargin = 0;
						}

					} else {
						if (keypadType == 4) {
							keyParams1.leftMargin		= gapRowNumber;
							keyParams1.rightMargin	= 0;

							keyParams.leftMargin		= gapRowSymbol;
							keyParams.rightMargin	= 0;
							
							// The compact numeric pad adds a fixed 15 pixel bottom margin under
							// row 2, since it has no function row.
							if(isSmallLayout == true){
								if(row == 2){
									keyParams1.bottomMargin = 15;
								}							
							}							
							
						} else {
							keyParams1.leftMargin	= horizontalGap;
							keyParams1.rightMargin = 0;
							
							keyParams.leftMargin		= gapRowSymbol;
							keyParams.rightMargin	= 0;
						}
					}

					if (row == 3) {
						if (Global.debug) {
							Log.d(TAG, DisplayInfo.decode("") + screenWidth + Utils.decode("") + screenHeight + DisplayInfo.decode("") +
									bottomMarginAdjust);
						}
						
						// Clamping only applies in portrait with a known screen size. For example,
						// bttmMgn 80 becomes 75 and is then clamped to 50, while -20 becomes -25
						// and is clamped to -5. A value of exactly 0 leaves both margins at 0.
						if(displayInfo.isPortrait() == true){
							if((screenHeight != 0) && (screenWidth != 0)){
								if(bottomMarginAdjust >= 1){
									if(bottomMarginAdjust >= 50){
										bottomMarginAdjust = 50;
										if(Global.debug){
											Log.d(TAG, Utils.decode("") + bottomMarginAdjust);
										}
										
										keyParams1.bottomMargin = bottomMarginAdjust;
										keyParams.bottomMargin = bottomMarginAdjust;										
									}else{
										if(Global.debug){
											Log.d(TAG, DisplayInfo.decode("") + bottomMarginAdjust);
										}
										keyParams1.bottomMargin = bottomMarginAdjust;
										keyParams.bottomMargin = bottomMarginAdjust;
									}
								}else if(bottomMarginAdjust < 0){						
									if(bottomMarginAdjust < -5){
										bottomMarginAdjust = -5;
									}

									keyParams1.bottomMargin = bottomMarginAdjust;
									keyParams.bottomMargin = bottomMarginAdjust;
								}
							}
						}

						// Shift takes column 0 of row 3. No break or continue follows, so the same
						// iteration then also places the first character key after it.
						if (col == 0) {
							if ((keypadType == 6) || (keypadType == 8)) {

								if(useSpecialLayout){
									imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + Utils.decode("");									
								}else{
									imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + "";									
								}
								
							} else {
								imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + DisplayInfo.decode("");
							}

							// The code always comes from LAYOUT_NORMAL, even when layoutData is a
							// different table, so this key is always KEY_SHIFT.
							final int DrawableStatus = LAYOUT_NORMAL[0][1];
							final KeyButton button0 = new KeyButton( context, DrawableStatus );
				
							Rect imageBound = applyKeyImage(button0, imageIdentifier, imageIdentifier + Utils.decode(""));

							button0.setOnClickListener( this );
							
							// Width is snapped to a column edge so that wide keys line up with the
							// character grid; height is only scaled.
							keyParams.width = snapToColumn(Math.round(imageBound.right * pixelScale));
							keyParams.height = Math.round(imageBound.bottom * pixelScale);
							button0.setLayoutParams(keyParams);
							
							button0.setFocusable(false);
			
							if ((keypadType == 6) || (keypadType == 8)) {
								button0.setContentDescription(DisplayInfo.decode(""));
							}
							else{
								button0.setContentDescription(Utils.decode(""));
							}
							
							rowLayout.addView( button0 );
			
							if (soundEnabled) {

								if (Global.debug)
									Log.d(DisplayInfo.decode(""),
										Utils.decode(""));

								button0.setSoundEffectsEnabled(false);
							}

							funcKeyCnt += 1;

							getImageSize(imageIdentifier);

							// Recorded so KeyInfoAddList can shift row 3 hit positions by one or
							// two columns.
							keyWidthPx = Math.round((imageBound.right - imageBound.left) * pixelScale);

						}

						// Delete is placed before any character would go in column 8, so row 3
						// holds character or dummy keys only in columns 0 to 7. Its image number
						// comes from LAYOUT_NORMAL[1][0].
						if (col == 8) {
							imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL]
							                  		+ LAYOUT_NORMAL[1][0];

							final int DrawableStatus_ = LAYOUT_NORMAL[1][1];
							final KeyButton button8 = new KeyButton( context, DrawableStatus_ );
							
							Rect imageBound = applyKeyImage(button8, imageIdentifier, imageIdentifier + DisplayInfo.decode(""));

							button8.setOnClickListener( this );
							
							keyParams.width = snapToColumn(Math.round(imageBound.right * pixelScale));
							keyParams.height = Math.round(imageBound.bottom * pixelScale);
							button8.setLayoutParams(keyParams);
							
							button8.setFocusable(false);
							
							if (useDescriptions)
								button8.setContentDescription(Utils.decode(""));
							else
								button8.setContentDescription(DisplayInfo.decode("")); 
							
							rowLayout.addView( button8 );
			
							if (soundEnabled) {

								if (Global.debug)
									Log.d(Utils.decode(""),
										DisplayInfo.decode(""));

								button8.setSoundEffectsEnabled(false);
							}
							// Counts toward the number of leading entries the function row loop
							// skips.
							funcKeyCnt += 1;
							// the delete key ends the last character row
							break;
							
						}
					}

					// Ends only the current row. Later rows also break at once, but row 3 still
					// gets its shift key first, because that key is placed before this check.
					if (codePos >= keyCodes.length())
						break;

					char rowKeyChar = keyCodes.charAt(codePos);
					codePos += 1;

					// Dummy keys get the blank image and a negative code, and are never registered
					// in keyInfoMap, so hit testing ignores them. They also do not advance keyCnt,
					// so they use neither the key cap nor an image index.
					if (rowKeyChar == ' ') {
						KeyButton space_button = new KeyButton( context, KEY_NEG_NINE );
						if (keypadType == 4)
							imageIdentifier = SPACE_LABEL;
						else
							imageIdentifier = SPACE_LABEL_ALT;

						Rect imageBound = applyKeyImage(space_button, imageIdentifier, imageIdentifier );

						space_button.setOnTouchListener(this);
						keyParams1.width	= snapToColumn(Math.round(imageBound.right * pixelScale));
						keyParams1.height = Math.round(imageBound.bottom * pixelScale);
						space_button.setLayoutParams(keyParams1);

						if (useDescriptions)
							space_button.setContentDescription("");
						else
							space_button.setContentDescription("");
						
						rowLayout.addView(space_button);
							
						continue;
					} 

					if (maxKeySize <= keyCnt)
						break;

					// The value stored in keyCodes is turned into the displayed character here,
					// before it picks the image and is registered for hit testing.
					rowKeyChar = (char) TransKeyCipher.DEC_WORD(rowKeyChar);

					// Letters use their alphabet offset, for example 'c' gives 2 and 'C' gives 2.
					// Digits and symbols use the running key index instead. Symbols at index 10 to
					// 20 take the digit prefix; from 21 they use index-11, so index 25 gives
					// symbol image 14. A whitespace character other than the dummy marker keeps
					// the previous key's image name.
					if (Character.isLowerCase(rowKeyChar)) {
						imageIdentifier = LABEL_PREFIXES[PREFIX_LOWER]
								+ (rowKeyChar - 97);
					}
					else if (Character.isUpperCase(rowKeyChar)) {

						imageIdentifier = LABEL_PREFIXES[PREFIX_UPPER]
								+ (rowKeyChar - 65);
					}
					else if (Character.isDigit(rowKeyChar)) {
						if (keypadType == 4) {
							imageIdentifier = LABEL_PREFIXES[PREFIX_NUMBER_ALT]
									+ keyCnt;
						} else {
							imageIdentifier = LABEL_PREFIXES[PREFIX_DIGIT] + keyCnt;
						}
					}
					else if (!Character.isSpace(rowKeyChar)) {
						// symbols
						if ((keyCnt >= 10) && (keyCnt < 21)) {
							imageIdentifier = LABEL_PREFIXES[PREFIX_DIGIT] + keyCnt;
						} else {
							int idx = (keyCnt >= 21) ? (keyCnt - 11) : keyCnt;
							imageIdentifier = LABEL_PREFIXES[PREFIX_SYMBOL] + idx;
						}
					}	
				
					// The running index becomes keyCode, which is always 0 or more, so
					// applyKeyImage treats this as a character key.
					KeyButton button = new KeyButton(context, keyCnt);
					
					button.setClickable(true);	
					if (useDescriptions)
						button.setContentDescription(localizeLabel(String.valueOf(rowKeyChar)));
					else
						button.setContentDescription(Utils.decode(""));
					
					Rect imageBound = applyKeyImage(button, 
								imageIdentifier, 
								imageIdentifier + DisplayInfo.decode(""));

					// In touchMode 0, onTouch does not consume the event, and
					// onInterceptTouchEvent handles input by position; in touchMode 1, the button
					// reports through onClick.
					if (touchMode == 0)
						button.setOnTouchListener(this);
					else
						button.setOnClickListener(this);

					keyParams1.width = snapToColumn(Math.round(imageBound.right * pixelScale));
					keyParams1.height = Math.round(imageBound.bottom * pixelScale);
					
					button.setLayoutParams(keyParams1);
					button.setFocusable(false);

					rowLayout.addView(button);

					keyCnt += 1;
					
					// Passes col rather than keyCnt, so dummy slots count toward the column used
					// for the hit position.
					KeyInfoAddList(button, rowKeyChar, imageIdentifier,
							row, col);

				}
			}

			// FOURTH LINE
			LinearLayout row10_1 = (LinearLayout) findViewById(resources.getIdentifier(ROW_IDS[FOUR_ROWS], Utils.decode(""),
					packageName));
			
			// Only the first key in the function row gets the leading margin horizontalStart.
			int jj = INDEX_J;
			// Starts after the entries already placed in row 3. If the character row ended before
			// column 8, only shift was placed, funcKeyCnt is 1, and the delete entry at index 1 is
			// added to this row instead.
			for (int i = funcKeyCnt; i < layoutData.length; i++) {
				// Skipping moves i past the special entry to the next one, which relies on
				// KEY_SPECIAL never being the last entry. That holds in every table above.
				if(displayInfo.screenMode == 8 && GALAXY_TAB_MODE == 1){
					if (layoutData[i][ONE_FLAG] == KEY_SPECIAL) {
						i += ONE_FLAG;
					}
				}else{
					// The numeric pad hides its special key unless showFnKey is set.
					if (keypadType == 4 && showFnKey != true)
						if (layoutData[i][ONE_FLAG] == KEY_SPECIAL)
							i += ONE_FLAG; 							
				}		

				LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				// The compact numeric pad gets no vertical margins here.
				if(isSmallLayout == true){
					if (keypadType != 4) { 
						keyParams.topMargin = verticalGap;
						keyParams.bottomMargin = verticalGap;			
					}						
				}else{
					keyParams.topMargin = verticalGap;
					keyParams.bottomMargin = verticalGap;					
				}

				if (jj == 0) {
					jj += ONE_FLAG;
					keyParams.leftMargin		= horizontalStart;
					keyParams.rightMargin	= 0;

				} else {
					if (keypadType == 4) {
						keyParams.leftMargin		= gapRowNumber;
						keyParams.rightMargin	= 0;
					} else {
						keyParams.leftMargin		= gapRowSymbol;
						keyParams.rightMargin	= 0;
					}

					jj += ONE_FLAG;

				}

				if (layoutData[i][0] == 11 && extraOffset > 0) {
					layoutData[i][0] = 12;
				}

				// The seven tests all combine KEY_DEL with screenMode >= 1 through >= 8, so
				// together they mean delete on any screenMode of 1 or more. The compact numeric
				// pad leaves the name unset, but its table, LAYOUT_EMPTY, has no entries.
				if (keypadType == 4) {	

					if (!isSmallLayout) {
						if (   ((layoutData[i][KEY_TYPE_ONE] == KEY_DEL) 			&& (displayInfo.screenMode >= 8))
							   || ((layoutData[i][KEY_TYPE_ONE] == KEY_DEL) 			&& (displayInfo.screenMode >= 1))
							   || ((layoutData[i][KEY_TYPE_ONE] == KEY_DEL) 			&& (displayInfo.screenMode >= 2))
							   ||  ((layoutData[i][KEY_TYPE_ONE] == KEY_DEL) 			&& (displayInfo.screenMode >= 3))
							   ||  ((layoutData[i][KEY_TYPE_ONE] == KEY_DEL) 			&& (displayInfo.screenMode >= 4))
							   ||  ((layoutData[i][KEY_TYPE_ONE] == KEY_DEL) 			&& (displayInfo.screenMode >= 5))
							   ||  ((layoutData[i][KEY_TYPE_ONE] == KEY_DEL) 			&& (displayInfo.screenMode >= 6))
							)  
						{

							if (showFnKey) {
								if(displayInfo.screenMode == 8 && GALAXY_TAB_MODE == 1){
									imageIdentifier = LABEL_PREFIXES[PREFIX_FUNC] + layoutData[i][0];
								}else{
									imageIdentifier = LABEL_PREFIXES[PREFIX_FUNC] + layoutData[i][0] + DisplayInfo.decode("");
								}

							} else {
								imageIdentifier = LABEL_PREFIXES[PREFIX_FUNC] + layoutData[i][0];
							}
						}
						else {
							imageIdentifier = LABEL_PREFIXES[PREFIX_FUNC] + layoutData[i][0];
						}
					}
				} else if((layoutData[i][KEY_TYPE_ONE] == KEY_SPACE) && (displayInfo.screenMode >= 8)){

					if(displayInfo.screenMode == 8 && GALAXY_TAB_MODE == 1){
						if (isSmallLayout) {
							imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + layoutData[i][0] + Utils.decode("");
						}else{
							imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + layoutData[i][0];
						}

					}else if (isSmallLayout) {
						imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + layoutData[i][0] + DisplayInfo.decode("");
					}else{
						imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + layoutData[i][0] + Utils.decode("");
					}
				}
				else if(displayInfo.screenMode < 8){ 

					imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + layoutData[i][0];	
					if(imageIdentifier.equals(DisplayInfo.decode(""))){
						if (isSmallLayout) {
							imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + layoutData[i][0] + Utils.decode("");
						}else{
							imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + layoutData[i][0] + DisplayInfo.decode("");
						}
					}
					
				}else{
					imageIdentifier = LABEL_PREFIXES[PREFIX_SPECIAL] + layoutData[i][0];
					
					if (imageIdentifier.equals(Utils.decode("")) && isSmallLayout){
						imageIdentifier = imageIdentifier + DisplayInfo.decode("");
					}
				}

				KeyButton button = new KeyButton( context, layoutData[i][1] );

				// For the listed names, labelMode 1 to 7 appends a variant suffix; 0 or any other
				// value keeps the base name.
				if (imageIdentifier.equals(Utils.decode("")) || imageIdentifier.equals(DisplayInfo.decode(""))
						|| imageIdentifier.equals(Utils.decode("")) || imageIdentifier.equals(DisplayInfo.decode(""))
						|| imageIdentifier.equals(Utils.decode("")) || imageIdentifier.equals(DisplayInfo.decode(""))
						|| imageIdentifier.equals(Utils.decode("")) || imageIdentifier.equals(DisplayInfo.decode(""))
						|| imageIdentifier.equals(Utils.decode("")) || imageIdentifier.equals(DisplayInfo.decode(""))) {

					switch (labelMode) {
					case 1:
						imageIdentifier += Utils.decode("");
						break;
					case 2:
						imageIdentifier += DisplayInfo.decode("");
						break;
					case 3:
						imageIdentifier += Utils.decode("");
						break;
					case 4:
						imageIdentifier += Utils.decode("");
						break;
					case 5:
						imageIdentifier += Utils.decode("");
						break;
					case 6:
						imageIdentifier += DisplayInfo.decode("");        
						break;
					case 7:	
						imageIdentifier += DisplayInfo.decode("");
						break;
					default:
						break;
					}
				}

				// Function keys are negative codes, so they get a state list with the base image
				// for normal and the second name for pressed.
				Rect cframe = applyKeyImage(button, imageIdentifier, imageIdentifier + DisplayInfo.decode(""));
				
				button.setOnClickListener(this);
				
				keyParams.width	= snapToColumn(Math.round(cframe.right * pixelScale));
				keyParams.height = Math.round(cframe.bottom * pixelScale);
				
				button.setLayoutParams(keyParams);
				button.setFocusable(false);
				
				// Accessibility text is chosen by key code. In the compact layout, only shift,
				// back and clear get specific text here.
				if(isSmallLayout){			
						if ( button.keyCode == -1 )
							button.setContentDescription(Utils.decode(""));
						else if ( button.keyCode == -2 )
							button.setContentDescription(DisplayInfo.decode(""));
						else if ( button.keyCode == -3 )
							button.setContentDescription(Utils.decode(""));
				}else{					
						if ( button.keyCode == -1 )
							button.setContentDescription(DisplayInfo.decode(""));
						else if ( button.keyCode == -2 )
							button.setContentDescription(Utils.decode(""));
						else if ( button.keyCode == -3 )
							button.setContentDescription(DisplayInfo.decode(""));
						else if ( button.keyCode == -5 )
							button.setContentDescription(Utils.decode(""));
						else if ( button.keyCode == -10 )
							button.setContentDescription(DisplayInfo.decode(""));
						else if ( button.keyCode == -8 )
							button.setContentDescription(Utils.decode(""));
				}
			
		        // Without useDescriptions, every key not already described above gets the same
		        // generic description.
		        if ( useDescriptions ) {
		        	if ( button.keyCode == -4 )
		        		button.setContentDescription(DisplayInfo.decode(""));
		          
		        } else if ( button.keyCode != -1 && button.keyCode != -2 && button.keyCode != -3 &&
		        			button.keyCode != -5 && button.keyCode != -10 &&  button.keyCode != -8){
		        	button.setContentDescription(DisplayInfo.decode(""));
		        }
				
				// In the compact layout, enter, special and delete are built but not added to the
				// row.
				if(isSmallLayout){
					if((button.keyCode != -5) && (button.keyCode != -10) && (button.keyCode !=-8)){
						row10_1.addView(button);
					}
				}else{
					row10_1.addView(button);	
				}

				// Long clicks are enabled only on delete; what a long click does is up to the
				// listener.
				if(layoutData[i][KEY_TYPE_ONE] == KEY_DEL) {
				button.setLongClickable(true);
				
				}
				
				if (soundEnabled) {

					if (Global.debug)
						Log.d(Utils.decode(""),
							DisplayInfo.decode(""));

					button.setSoundEffectsEnabled(false);
				}
		
			}

		}
	}
	   
	/**
	 * Fills keyCodes and places the dummies before inflating, because createKeyboardLayOut
	 * consumes keyCodes. Also attaches the inflated layout before building keys, since
	 * findViewById searches this view's children.
	 */
	private void setupKeypad(int kbdType, 
					   int mDummy, 
					   StringBuffer prefix, 
					   int addOff, 
					   boolean addH, 
					   boolean sndOn, 
					   int dynamicMode) {
		keypadType = kbdType;
		dummyCount = mDummy;
		// Replaces the buffer any constructor allocated, so every constructor starts from an empty
		// sequence.
		keyCodes = new StringBuffer(50);
		extraOffset = addOff;

		flagH = addH;
		soundEnabled = sndOn;
		touchMode = dynamicMode;

		int num = INDEX_START;
		
		// A keypad type with no table leaves keyCodes empty, so no character keys are placed.
		switch (kbdType) {
		
		case 4:
			for (num = INDEX_START; num < NUMBER_KEY_CODES.length; ) {
			
				keyCodes.append((char) NUMBER_KEY_CODES[num++]);
			}
			break;
		
		case 5:
			for (num = INDEX_START; num < ROW_KEY_CODES.length; ) {
			
				keyCodes.append((char) ROW_KEY_CODES[num++]);
			}
		
			break;
		
		case 6:
			for (num = INDEX_START; num < TEXT_KEY_CODES.length; ) {
			
				keyCodes.append((char) TEXT_KEY_CODES[num++]);
			}
			break;
		case 7:
			for (num = INDEX_START; num < SYMBOL_KEY_CODES.length; ) {
			
				keyCodes.append((char) SYMBOL_KEY_CODES[num++]);
			}
			
			break;
		
		case 8:
               	for (num = INDEX_START; num < FULL_KEY_CODES.length; ) {
	
               		keyCodes.append((char) FULL_KEY_CODES[num++]);
	          	}
               	break;
		case 9:
			for (num = INDEX_START; num < SPECIAL_KEY_CODES.length; ) {
			
				keyCodes.append((char) SPECIAL_KEY_CODES[num++]);
			}
		
			break;
		
		default:
			break;
		}
		
		// Runs before resources is assigned; this works because initReArrange and the shuffle
		// methods use only appContext and keyCodes.
		initReArrange(kbdType);

		// Copies the caller's space positions into the sequence after the dummies are placed, one
		// inserted space per space in the prefix.
		if ((prefix != null) && (prefix.length() > INDEX_START)) { 
			copySpaces(prefix, keyCodes);
		}

		resources = getResources();
		packageName = context.getPackageName();

		int keypadView = resources.getIdentifier(Utils.decode(""), DisplayInfo.decode(""),
				packageName);
		
		inflater = (LayoutInflater) context.getSystemService(Utils.decode("")); 

		// Inflated without a parent, then attached below, so its row ids can be found from this
		// view.
		keypadLayout = inflater.inflate(keypadView, null);

		int keyView = resources.getIdentifier(DisplayInfo.decode(""), Utils.decode(""), 
		                                       packageName);

		keypadLayout.setBackgroundResource(keyView);

		addView(keypadLayout);

		createKeyboardLayOut();

		setOnTouchListener(this);
		
	}

	/**
	 * Loads a resource bitmap and rounds its corners with a 12 pixel radius. The source can be
	 * recycled because the result is a separate bitmap drawn from it.
	 */
	public static Drawable getRoundedDrawable(Resources resources, int hollow){
		Bitmap img_bitmap = BitmapFactory.decodeResource(resources, hollow);	
		Bitmap rounded_bitmap = getRoundedCornerBitmap(img_bitmap, 12.0f);						
		BitmapDrawable img_drawable = new BitmapDrawable(resources, rounded_bitmap); 
		img_bitmap.recycle();
		
		return img_drawable;
	}
	
	/**
	 * Sets the key's images and returns their intrinsic size as a Rect at the origin, so right and
	 * bottom are the width and height used for layout. A name that does not resolve gives id 0,
	 * and getDrawable then throws Resources.NotFoundException rather than returning null.
	 */
	private Rect applyKeyImage(KeyButton button, 
					String imageIdentifier, 
					String imageIdentifier_) {
		Drawable pressedDrawable = null;

		int res = resources.getIdentifier(imageIdentifier, DisplayInfo.decode(""),
				packageName);

		Drawable normalDrawable = resources.getDrawable(res);		
		Rect bounds;
		
		if (normalDrawable == null) {
			bounds = null;
		} else {
			// Character keys draw their image in front of a shared key background; function and
			// dummy keys use their own images as a pressed-state background.
			if (button.keyCode >= 0) {
				// character keys: background behind the key image
				if (keypadType == 4) {
					Drawable background = resources.getDrawable(keyBackgroundNormalZ4);
					// Only touchMode 1 needs a pressed background, because in touchMode 0 the
					// buttons never see a press; the popup serves as feedback instead.
					if (touchMode == 1) {
						Drawable pressed = resources.getDrawable(keyBackgroundPressedZ4);
						StateListDrawable states = new StateListDrawable();
						states.addState(new int[]
								{-android.R.attr.state_pressed}, background);
						states.addState(new int[] 
								{android.R.attr.state_pressed}, pressed);
						button.setBackgroundDrawable(states);
					} else {
						button.setBackgroundDrawable(background);
					}
				} else {
					// Type 9 keys, and keys with an index of 10 or more, use the special
					// background. For example, on type 6, index 3 gets the normal background and
					// index 12 the special one.
					int backgroundId = (keypadType != 9 && button.keyCode < 10) ? keyBackgroundNormal : keyBackgroundSpecial;
					Drawable background = resources.getDrawable(backgroundId);
					if (touchMode == 1) {
						Drawable pressed = resources.getDrawable(keyBackgroundPressed);
						StateListDrawable states = new StateListDrawable();
						states.addState(new int[]
								{-android.R.attr.state_pressed}, background);
						states.addState(new int[] 
								{android.R.attr.state_pressed}, pressed);
						button.setBackgroundDrawable(states);
					} else {
						button.setBackgroundDrawable(background);
					}
				}
				
				button.setImageDrawable(normalDrawable);
			} else {							
				
				StateListDrawable states = new StateListDrawable();		

				int res_ = resources.getIdentifier(imageIdentifier_, Utils.decode(""),
						packageName);

				normalDrawable = resources.getDrawable(res);		
				// The pressed image is optional; an unresolved second name gives id 0 and no
				// pressed state.
				if (res_ != 0) {
					pressedDrawable = resources.getDrawable(res_);
				}
				
				if (normalDrawable != null) {				
					states.addState(new int[] {-android.R.attr.state_pressed}, normalDrawable);
				} 
				// With lockPressed set, the back key keeps its normal image while pressed.
				if ((!lockPressed || (button.keyCode != KEY_BACK)) && pressedDrawable != null) {
					states.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);										
				}

				button.setBackgroundDrawable(states);

			}
			
			bounds = new Rect(0, 0, normalDrawable.getIntrinsicWidth(),
					normalDrawable.getIntrinsicHeight());
		}
		
		return bounds;
	}

	// Re-inserts dummy blank keys at previously saved positions.
	private void shuffleByIndices(Context context, 
						   ArrayList<Integer> dummyIndexList) {
		// Replays a list written by shuffleKeyLayout, using the same offsets and order, so the
		// buffer ends up laid out as before. The list must match the current type: types 5 and 6
		// read five entries, and a shorter list throws IndexOutOfBoundsException.
		int codeCount = keyCodes.length();

		try {

			SecureRandom.getInstance(DisplayInfo.decode(""));

			int num = INDEX_START;
			switch (keypadType) {
			case 5:
			case 6:

				int dummyIndex0 = dummyIndexList.get(0);
				keyCodes.insert(dummyIndex0 + 0, ' ');

				int dummyIndex1 = dummyIndexList.get(1);
				keyCodes.insert(dummyIndex1 + 11, ' ');

				int dummyIndex2 = dummyIndexList.get(2);
				keyCodes.insert(dummyIndex2 + 22, ' ');

				int dummyIndex3 = dummyIndexList.get(3);
				keyCodes.insert(dummyIndex3 + 22, ' ');

				int dummyIndex4 = dummyIndexList.get(4);
				keyCodes.insert(dummyIndex4 + 33, ' ');

				break;
			case 7:
			case 8:
				
				// The first saved value is an absolute index within the first eleven slots, and
				// every later value is relative to index 11, just as when they were drawn.
				int dummyIndex0_ = dummyIndexList.get(0);
				keyCodes.insert(dummyIndex0_ + 0, ' ');

				for (num = KEY_TYPE_ONE; num < dummyIndexList.size();) {
					int dummyIndex_ = dummyIndexList.get(num);
					
					keyCodes.insert(dummyIndex_ + 11, ' ');

					num += KEY_TYPE_ONE;
				}
				
				break;

			default:
				
				// The raw indices are applied in saved order; each one refers to the buffer after
				// the earlier inserts, so changing the order would move the dummies.
				for (num = 0; num < dummyIndexList.size();) {
					int keyIndex__ = dummyIndexList.get(num);
					keyCodes.insert(keyIndex__, ' ');

					num += ONE_KEY;
				}
				break;
			}
		} catch (NoSuchAlgorithmException ne) {
			if (Global.debug) {
				Log.d(Utils.decode(""), ne.getStackTrace().toString());
			}
		}

		// The type 9 tail is appended after the dummies here too, to match shuffleKeyLayout.
		if(keypadType == 9){
		 	keyCodes.append(DisplayInfo.decode(""));
		}
	}

	/**
	 * Turns a key's character into its spoken description by walking a fixed table of string
	 * pairs. Characters missing from the first table are checked against a second table, which
	 * builds the text from the character plus suffixes; anything unmatched is returned as given.
	 */
	private String localizeLabel(String char_label) {

		if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");
		else if (char_label.equals(Utils.decode(""))) char_label = DisplayInfo.decode("");

		else {

			// Built before the checks and used only when one of the comparisons below matches.
			String suffixed = char_label + Utils.decode("");
			if (char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode("")) || char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode("")) || char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode("")) || char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode("")) || char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode("")) || char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode("")) || char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode("")) || char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode("")) || char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode("")) || char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode("")) || char_label.equals(DisplayInfo.decode(""))) char_label = suffixed + Utils.decode("");
			else if (char_label.equals(DisplayInfo.decode("")) || char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");
			else if (char_label.equals(Utils.decode(""))) char_label = suffixed + DisplayInfo.decode("");

		}

		return char_label;
}

	/**
	 * Inserts dummies into keyCodes with the same scheme as shuffleKeyLayout, including the type 9
	 * tail, but does not save any positions.
	 */
	private List<Integer> buildDummyList() {
		ArrayList<Integer> dummyIndexList = new ArrayList<Integer>();
		int codeCount = keyCodes.length();

		int dummyCount_ = this.dummyCount;
		try {

			int targetCount = codeCount + dummyCount_;

			SecureRandom dummyIndexrandom = SecureRandom.getInstance(Utils.decode(""));

			switch (keypadType) {
			case 5:
			case 6:
				int dummyIndex0 = dummyIndexrandom.nextInt(11);
				keyCodes.insert(dummyIndex0 + 0, ' ');

				int dummyIndex1 = dummyIndexrandom.nextInt(11);
				keyCodes.insert(dummyIndex1 + 11, ' ');

				int dummyIndex2 = dummyIndexrandom.nextInt(10);
				keyCodes.insert(dummyIndex2 + 22, ' ');

				int dummyIndex3 = dummyIndexrandom.nextInt(11);
				keyCodes.insert(dummyIndex3 + 22,	' ');

				int dummyIndex4 = dummyIndexrandom.nextInt(8);
				keyCodes.insert(dummyIndex4 + 33,	' ');

				break;
			case 7:
			case 8:
				int dummyIndex0_ = dummyIndexrandom.nextInt(11);
				keyCodes.insert(dummyIndex0_ + 0, ' ');

				int maxPos = codeCount - 11;
				int keyset_ = codeCount;

				while (codeCount < targetCount) {
					int KeyCodeIndex_ = dummyIndexrandom.nextInt(maxPos);
					keyCodes.insert(KeyCodeIndex_ + 11, ' ');

					codeCount = keyCodes.length();

					if (keyset_ >= codeCount) {
						codeCount = keyset_;
					}
					keyset_ = codeCount;
				}
				break;

			default:
				while (codeCount < targetCount) {
					int keyIndex__ = dummyIndexrandom.nextInt(codeCount);
					keyCodes.insert(keyIndex__, ' ');

					int curLength_ = keyCodes.length();

					if (codeCount < curLength_) {
						codeCount = curLength_;
					}
				}
				break;
			}

		} catch (NoSuchAlgorithmException nsae) {

			if (Global.debug) {
				Log.d(DisplayInfo.decode(""), nsae.getStackTrace().toString());
			}
		}

		if (keypadType == 9) {
			keyCodes.append(Utils.decode(""));
		}
		
		return dummyIndexList;
	}
	
	/**
	 * Repeats the unsupported-screen checks from createKeyboardLayOut. It needs DetectResolution
	 * to have run first, since displayInfo and the screen size are set there.
	 */
	public void SetCompleteButton(boolean visible)
	{
		
		if((displayInfo.deviceMode == 3) && 
				(GALAXY_TAB_MODE == 0 
				|| GALAXY_TAB_MODE == 1)){
			Toast.makeText(context, Utils.decode(""), Toast.LENGTH_LONG).show();
		}else if((((screenWidth == 1024 && screenHeight == 600) ||
				(screenWidth == 600 && screenHeight == 1024) ||
						(screenWidth == 800 && screenHeight == 600) ||
						(screenWidth == 600 && screenHeight == 800)) && 
				(GALAXY_TAB_MODE == 0))){

			Toast.makeText(context, DisplayInfo.decode(""), Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Must be set before the first touch in touchMode 0, because onInterceptTouchEvent calls the
	 * listener without a null check; onClick does check for null.
	 */
	public void setKeypadActionListener(IKeypadActionListener actionListener)
	{
		this.actionListener = actionListener;
	}

	public int getKeypadType()
	{
		return keypadType;
	}
	
	/**
	 * Draws an opaque rounded rectangle, then draws the source with SRC_IN, so only pixels inside
	 * the rounded shape survive and the corners stay transparent. Only the alpha of the fill
	 * colour matters.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
			
		Canvas canvas = new Canvas(canvasBitmap); 
		
		final Paint paint = new Paint(); 
		
		final Rect rect = new Rect(0, 0, width, height); 
		
		final RectF rectF = new RectF(rect);
		
		paint.setAntiAlias(true); 
		// Clears the new bitmap to fully transparent, so the corners outside the rounded shape
		// stay empty.
		canvas.drawARGB(0, 0, 0, 0); 
		paint.setColor(0xff424242); 
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint); 
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));     
		canvas.drawBitmap(bitmap, rect, rect, paint); 
		
		return canvasBitmap;     
	}
	
	/**
	 * Builds the version text around Global.CMVP_MODULE_SUPPORT_MODE.
	 */
	public static String getVersion() {
		return DisplayInfo.decode("") + Global.CMVP_MODULE_SUPPORT_MODE + Utils.decode("") + "" + DisplayInfo.decode("") + "";
	}
	
	/**
	 * Returning false leaves the event unconsumed, so the button's own handling still runs; in
	 * touchMode 0 the actual key input comes from onInterceptTouchEvent.
	 */
	@Override
	public boolean onTouch(View button, MotionEvent event) {

		return false;
	}

	/**
	 * Inserts a space into target at each index where source has one, working left to right. For
	 * example, source "a b" puts a space at index 1. An index beyond the target's current length
	 * throws StringIndexOutOfBoundsException.
	 */
	private void copySpaces(StringBuffer source, StringBuffer target) {
		int sLen = source.length();
		for (int i = INDEX_START; i < sLen; i++) {
			if (source.charAt(i )== ' ') {
				target.insert(i, ' ');
			}
		}
	}

	/**
	 * Computes the key's hit rectangle origin from its row and column alone, not from the laid-out
	 * view, and stores the button in keyInfoMap under its character.
	 */
	public void KeyInfoAddList(KeyButton button, 	
							   int keyValue, 
							   String imageIdentifier, int rowNum, int keyCnt) {
		
		int keyPosx1, keyPosy1;
		
		// Measured from the first registered key; if that image name does not resolve,
		// getImageSize returns null and this throws NullPointerException.
		if ((keyImageWidth == 0) || (keyImageHeight == 0)) {
			Rect targetRect = getImageSize(imageIdentifier);
			keyImageWidth = targetRect.right - targetRect.left;
			keyImageHeight = targetRect.bottom - targetRect.top;
			keyImageWidth = Math.round(keyImageWidth * pixelScale);
			keyImageHeight = Math.round(keyImageHeight * pixelScale);
		}
		
		if (rowNum == 3) {
			// skip the shift key (one or two columns wide) at the start of the last row
			keyCnt += 1;
			// For example, with keyWidthPx 150 and keyImageWidth 80, 150 > 120, so shift counts as
			// two columns and column 0 maps to column 2.
			if ((float) (keyWidthPx) > keyImageWidth * 1.5f) {
				keyCnt += 1;
			}
		}

		// Each column moves right by one key width plus one gap. With horizontalStart 10, width
		// 60, gap 4 and column 3, the result is 10 + 180 + 12 = 202.
		if (keypadType == 4) {
			keyPosx1 = horizontalStart + (keyImageWidth * keyCnt) + (gapRowNumber * keyCnt);
		} else {
			keyPosx1 = horizontalStart + (keyImageWidth * keyCnt) + (horizontalGap * keyCnt);
		}

		// Each row moves down by one key height plus one gap. With gap 8, height 100, row 2 and
		// topMargin 0, the result is 8 + 200 + 16 = 224; in portrait, a rowTopOffset of 3 adds 3 *
		// 3 = 9, giving 233.
		keyPosy1 = topMargin + verticalGap + (rowNum * keyImageHeight) + (rowNum * verticalGap) ;
		if(displayInfo.isPortrait() == true){
			keyPosy1 += rowTopOffset * (rowNum+1);
		}

		if (displayInfo.isPortrait() == true) {
			if (rowNum > 3) {
				keyPosy1 = keyPosy1 + bottomMarginAdjust;
			}
		}
		
		keyPosy1 = keyPosy1 + topOffset;
		button.setInfo(keyValue,
				keyPosx1, 
				keyPosy1, 
				keyImageWidth, 
				keyImageHeight, 
				rowNum, keyCnt);

		// A repeated character overwrites the earlier key's entry.
		keyInfoMap.put(new Integer(keyValue), button );

	}

	/**
	 * Finds a scale that makes numberOfKeys key images plus gaps fill the usable width, then
	 * centres the row on the real screen. For example: width 1080, extraPadding 2, scaleFactor 3,
	 * image width 90 and gap 4 give a gap of 8, a start of 6, and a scale of 1068 / 1070, about
	 * 0.998. The gap then becomes 7, and the start is (1080 - 1060) / 2 = 10.
	 */
	protected int DetectResolution() {

		displayInfo = new DisplayInfo();
		displayInfo.init(context);
		displayInfo.detect();

		screenHeight = displayInfo.getHeight();
		screenWidth = displayInfo.getWidth();
		density = displayInfo.getDensity();
		
		scaleFactor = displayInfo.getScaleFactor();

		int desiredWidth = 4;
		int numberOfKeys = 11;

		// A negative extraPadding keeps the default leading width of 4.
		if (extraPadding >= 0) {
			desiredWidth = extraPadding;
		}

		if (keypadType == 4) {
			numberOfKeys = 4;
		}

		int newGap = 3; 

		if (displayInfo.screenMode >= 9 && scaleFactor < 2.0) {
			if (keypadType == 4) {
				if (displayInfo.alternateSpacing != true) {
					newGap = gap3b;
				} else {
					newGap = pad4b;
				}
			} else {
				if (displayInfo.alternateSpacing != true) {
					newGap = gap12;
				} else {
					newGap = pad4c;
				}
			}

		} else {
			// On the numeric pad, the 7 is kept only when alternateSpacing is true; otherwise pad4
			// replaces it.
			if (keypadType == 4) {
				newGap = 7;
				if (displayInfo.alternateSpacing != true) {
					newGap = pad4;
				}
			} else {
				if (displayInfo.alternateSpacing != true) {
					newGap = pad4;
				} else {
					newGap = gap3;
				}
			}
		}

		horizontalGap = (int) ((newGap * scaleFactor) / 1.5f);
		horizontalStart = (int) (desiredWidth * scaleFactor);
			
		int targetId = 0;
		if (keypadType == 4) {
			targetId = resources.getIdentifier(LABEL_PREFIXES[PREFIX_NUMBER_ALT] + Utils.decode(""), DisplayInfo.decode(""), packageName);
		} else {
			targetId = resources.getIdentifier(LABEL_PREFIXES[PREFIX_DIGIT] + Utils.decode(""), DisplayInfo.decode(""), packageName);
		}

		Drawable drawable = resources.getDrawable(targetId);
		int keyImgWidth = drawable.getIntrinsicWidth();
		int actualWidth = 0;
		
		actualWidth = screenWidth;

		// Some modes scale against a fixed width instead of the real one. The centring step below
		// still uses the real screenWidth, so the narrower row sits in the middle of the screen.
		if ((displayInfo.screenMode == 2 || displayInfo.screenMode == 3) && displayInfo.isCompactScreen() == true) {
			actualWidth = 320;
		}else if (displayInfo.screenMode == 6 && displayInfo.isCompactScreen() == true) {
			actualWidth = 800;
		}else if((displayInfo.screenMode == 8) && (GALAXY_TAB_MODE == 1)){
			if(displayInfo.isPortrait() == true){
				actualWidth = 480;	
			}else{
				actualWidth = 800;
			}
		}
		
		pixelScale = (actualWidth - 0.0f * 2 - horizontalStart * 2);
		pixelScale = pixelScale / (keyImgWidth * numberOfKeys + horizontalGap * (numberOfKeys - 1));
	
		// Recomputed with the scale, so the gaps shrink or grow along with the keys.
		horizontalGap = (int) ((newGap * pixelScale * scaleFactor) / 1.5f);
		
		// Portrait screens with screenMode 5 or more get double the vertical gap between rows.
		if(displayInfo.screenMode >= 5 && displayInfo.isPortrait() == true){
			verticalGap = horizontalGap * 2;
		}else{
			verticalGap = horizontalGap;
		}
		
		gapRowSymbol = horizontalGap;
		gapRowNumber = horizontalGap;

		// Centres the row: the space left after the scaled keys and gaps is split evenly between
		// the two sides.
		horizontalStart = (this.screenWidth - (Math.round(keyImgWidth * pixelScale) * numberOfKeys + horizontalGap * (numberOfKeys - 1))) / 2;

		int _keyWidthPx = Math.round(keyImgWidth * pixelScale);
		// Column k's edge is k key widths plus (k-1) gaps. With a key width of 90 and a gap of 7,
		// columns 1, 2 and 3 end at 90, 187 and 284.
		columnBounds = new HashMap<Integer, Integer>();
		for (int ik = 0 ; ik < numberOfKeys; ik++) {
			columnBounds.put(ik + 1, Math.round( (ik+1) * _keyWidthPx + (ik * horizontalGap)) );
		}

		return this.screenWidth;

	}

	// Snaps a key width to the nearest column boundary.
	private int snapToColumn(int rawPos) {
		// Returns the nearer of the two edges around rawPos, taking the lower edge on a tie, or
		// the first edge if rawPos is not past it. With edges 90, 187 and 284: 80 becomes 90, 95
		// becomes 90, and 150 becomes 187. Widths above the edge of column size-1, or any width
		// when columnBounds is null, come back unchanged.
		int snapPos = rawPos;
		if (columnBounds != null) {
			for (int cc = 1; cc < columnBounds.size(); cc += 1) {
					if ((columnBounds.get(cc) != null) && (columnBounds.get(cc) >= rawPos) ) {
						if (cc == 1) {
							snapPos = columnBounds.get(cc);
							break;
						}	

						int trailing = columnBounds.get(cc) - rawPos;
						int leading = rawPos - columnBounds.get(cc-1);
							if (trailing < leading) {
								snapPos = columnBounds.get(cc);
							} else {
								snapPos = columnBounds.get(cc - 1);
							}

							break;
					}

			}
		}	

		return snapPos;
	}
	
	/**
	 * Returns the intrinsic size of a drawable by name as a Rect at the origin, or null when the
	 * name does not resolve.
	 */
	public Rect getImageSize(String resName) {

		Rect viewsize = null;
        int targetId = resources.getIdentifier(resName, DisplayInfo.decode(""), getContext().getPackageName());
		
		if(targetId != 0){
	        Drawable drawable = resources.getDrawable(targetId);		        
	        
	        if (drawable != null) {
				viewsize = new Rect();
				viewsize.left = 0;
				viewsize.right = drawable.getIntrinsicWidth();

				viewsize.top = 0;
				viewsize.bottom = drawable.getIntrinsicHeight();
			}
		}
        
		return viewsize;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// In touchMode 1 the buttons handle their own clicks, so events pass through untouched.
		if (touchMode == 1)
			return super.onInterceptTouchEvent(event);

		// DOWN falls through to MOVE, so pressing and dragging both track the key under the
		// finger. UP sends onKey for the key there, if any, and resets the tracking. Touch
		// coordinates are in this view's space and are compared against the positions stored by
		// KeyInfoAddList.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

		case MotionEvent.ACTION_MOVE:

			touchX = (int) event.getX();
			touchY = (int) event.getY();
			KeyButton button = GetCurrentKeyInfo(touchX, touchY);
			if (button != null) { 
				
				currentKeyId = button.keyValue;
				// The popup is redrawn only when the finger reaches a different key, and cleared
				// with null when it leaves every key.
				if(previousKeyId != currentKeyId)	{
					previousKeyId = currentKeyId;

					int[] pos = new int[2];
					button.getLocationInWindow(pos);
					// The key's window location is given to the button so the popup can be placed
					// above it.
					button.setBallonPos(pos[0], pos[1]);

					actionListener.onDrawPopup(button);
				}

			} else { 
				previousKeyId = 0; 
				currentKeyId = 0;

				actionListener.onDrawPopup(null);				
			}
			break;
		case MotionEvent.ACTION_UP:
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			KeyButton button_ = GetCurrentKeyInfo(touchX, touchY);

			if (button_ != null) 
				actionListener.onKey(button_);

			previousKeyId = 0;
			currentKeyId = 0;
			break;
		}
		// Always defers to the parent result, so this method never intercepts and the child
		// buttons still receive the events.
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Scans the function row for the first child whose code is KEY_SPACE and returns null if there
	 * is none. Every child is cast to KeyButton.
	 */
	protected KeyButton getSpaceKey() {
		int targetKeyId = resources.getIdentifier(ROW_IDS[FOUR_ROWS], DisplayInfo.decode(""), packageName);

		LinearLayout row = (LinearLayout) findViewById(targetKeyId);
		KeyButton retKey = null;

		int rowCount = row.getChildCount();
		int p = INDEX_START;
		for (; p < rowCount; p++) {
			KeyButton key = (KeyButton) row.getChildAt(p);
			
			if (key.keyCode == KEY_SPACE) {
				retKey = key;
				break;
			}
		}

		return retKey;
	}

	/**
	 * Resolves the five background ids that applyKeyImage uses for character keys: normal, special
	 * and pressed, plus the normal and pressed variants for the numeric pad.
	 */
	private void loadKeyBackgrounds() {

	keyBackgroundNormal = resources.getIdentifier(Utils.decode(""), 
										DisplayInfo.decode(""), 
										packageName);
	
	keyBackgroundSpecial = resources.getIdentifier(Utils.decode(""), 
	DisplayInfo.decode(""), packageName);
	
	keyBackgroundPressed = resources.getIdentifier(Utils.decode(""), 
	DisplayInfo.decode(""), packageName);
	
	keyBackgroundNormalZ4 = resources.getIdentifier(Utils.decode(""), 
	DisplayInfo.decode(""), packageName);
	
	keyBackgroundPressedZ4 = resources.getIdentifier(Utils.decode(""), 
	DisplayInfo.decode(""), packageName);
	}

	/**
	 * Receives function keys in every mode, and character keys in touchMode 1; anything that is
	 * not a KeyButton is ignored.
	 */
	@Override
	public void onClick(View v) {
		
		if ( actionListener != null )
		{
			if ( v instanceof KeyButton ) 
			{
				KeyButton button = (KeyButton)v;
				actionListener.onKey(button);	
			}	
		}
	}
	
	/**
	 * Linear scan of keyInfoMap for the first rectangle that contains the point, with inclusive
	 * edges. The map is a HashMap, so when rectangles overlap, which key wins is not fixed.
	 * Returns null when the point is on no character key, which includes dummy keys.
	 */
	public KeyButton GetCurrentKeyInfo(int positionX, int positionY)
	{
		KeyButton button = null;
		
		Set<Map.Entry<Integer, Object>> keyset = keyInfoMap.entrySet();
		Iterator<Map.Entry<Integer, Object>> it = keyset.iterator();
		
		while ( it.hasNext() )
		{
			Map.Entry<Integer, Object> current = it.next();
			KeyButton key_ = (KeyButton)current.getValue();
			
			if (positionX < key_.keyLeft)
				continue;
			
			if (positionX > key_.keyRight)
				continue;

			if (positionY < key_.keyTop)
				continue;
			
			if (positionY > key_.keyBottom)
				continue;
			
			if (Global.debug) {
				Log.i("",
						Utils.decode("")	+ key_.keyValue + DisplayInfo.decode("") 
						+ (char) key_.keyValue + Utils.decode("") + DisplayInfo.decode("") 
						+ key_.rowIndex
						+ Utils.decode("") + key_.columnIndex);
			}

			if (Global.debug) {
				Log.i("", 
				DisplayInfo.decode("") + key_.keyLeft + Utils.decode("")
				+ key_.keyTop + DisplayInfo.decode("") + key_.keyRight
				+ Utils.decode("") + key_.keyBottom);
			}
			
			button = key_;
			break;
	
		}
		
		return button;
	}

	/**
	 * 0 until DetectResolution has run; afterwards this is the image-to-screen pixel ratio applied
	 * to every key.
	 */
	public float getScaleRate(){
		return pixelScale;
	}

	/**
	 * Reports the shared tab mode that changes the screen checks and the widths in this class.
	 */
	public static int getGalaxyTabSupport(){
		return GALAXY_TAB_MODE;
	}

}
