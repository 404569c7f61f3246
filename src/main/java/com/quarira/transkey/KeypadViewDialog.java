/*
 * Builds an on-screen keypad as a RelativeLayout made of image-only KeyButtons. init fills
 * layoutChars with the key codes for the chosen keypad type, then adds blank cells to it, either
 * at SecureRandom positions or copied from a supplied layout. It then inflates a row layout, and
 * createKeyboardLayOut turns each cell into a button, sized by the keyScale and column bounds that
 * DetectResolution derives from the screen width. Character keys get hit rectangles from
 * KeyInfoAddList, which onInterceptTouchEvent tests against to press, release and report keys.
 * Function keys, and character keys when touchMode is not 0, reach the IKeypadActionListener
 * through onClick instead.
 */
package com.quarira.transkey;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.util.TextCodec;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both click and touch listener, but onTouch always returns false. Finger tracking for
 * character keys therefore happens in onInterceptTouchEvent, not in the children.
 */
public class KeypadViewDialog extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
  
  	
    private static final String TAG = "";
    
    public static final String LABEL_Q  = "";
    public static final String LABEL_S  = "";
    public static final String LABEL_SA  = "";
    public static final String LABEL_XA  = "";
    public static final String LABEL_NAME  = "";
    public static final String LABEL_ND  = "";
    public static final String LABEL_MA  = "";
    public static final String LABEL_GB = "";
    public static final String LABEL_FA = "";
  
    public static final int KEY_COUNT_TWO = 2;

    public static final int KEY_COUNT_THREE = 3;

    public static final int KEY_COUNT_FOUR = 4;

    public static final int KEY_COUNT_FIVE = 5;	

    public static final int KEY_COUNT_SIX = 6;

    public static final int KEY_COUNT_SEVEN = 7;

    public static final int KEY_COUNT_EIGHT = 8;
    
    public static final int KEY_COUNT_NINE = 9;
    
    public static final String HINT_TEXT = "";
    /**
     * Per-type key code sequences. init copies the one matching keypadType into layoutChars one
     * char per code, and createKeyboardLayOut uses its length as the cap on how many character
     * keys it builds.
     */
    public static int[] KEYS_TYPE_4 = {};
    public static int[] KEYS_TYPE_5 = {};
    public static int[] KEYS_TYPE_6 = {};
    public static int[] KEYS_TYPE_7 = {};
    public static int[] KEYS_TYPE_8 = {};
    public static int[] KEYS_TYPE_9 = {};
    private static final String DEFAULT_LABEL = "";
    public static final String LABEL_A = "";
    public static final String LABEL_SHIFT = "";
    public static final String LABEL_NUMBER = "";
    public static final String LABEL_DELETE = "";
    public static final String LABEL_ALT = "";
    public static final String LABEL_ENTER = "";
    public static final String LABEL_CLEAR = "";
    public static final String LABEL_SPACE = "";
    public static final int TYPE_ONE = 0x01;
    public static final int TYPE_ALPHA = 0x01;
    public static final int DIGIT_TYPE = 0x02;
    public static final int SHIFT_STATE = 0x01;
    public static final int STATE_ONE = 0x01;
    /**
     * Names of the row LinearLayouts in the inflated layout, resolved with getIdentifier. Indexes
     * 0 to 3 hold the character rows and index 4 (ROW_THREE + 1) the bottom button row.
     */
    static final String[] ROW_IDS = {TextCodec.decode(""), DisplayInfo.decode(""), TextCodec.decode(""),
            DisplayInfo.decode(""), TextCodec.decode("")};
    public static final int MODE_ZERO = 0x00;
    public static final int MODE_SHIFT = 0x01;
    /**
     * Negative codes mark function keys. Character keys get non-negative codes equal to their
     * running index, and applyKeyImage, applyKeyBackground and setKeyPressed all branch on code >=
     * 0.
     */
    public static final int CODE_CAPS = -1;
    public static final int INDEX_J = 0;
    public static final int CODE_ENTER = -2;
    public static final int CODE_SYMBOL = -3;
    public static final int CODE_SPACE = -4;
    public static final int CODE_SPACE_BAR = -9;
    public static final int CODE_BACKSPACE = -5;
    public static final int CODE_CANCEL = -6;
    public static final int CODE_ALT = -7;
	public static final int CODE_LONG = -8;
    
    public static final int CODE_ZERO = 0;
    public static final int CODE_NONE = 0;
    public static final int INDEX_START = 0;
    /**
     * Bottom-row entries with this code are skipped by the loop in createKeyboardLayOut, so such
     * an entry must never be the last one in a bottom layout table.
     */
    public static final int SPECIAL_CHAR_BACKSPACE = -10;
	
    /**
     * Drawable names for blank cells: SPACE_LABEL_4 is used for keypad type 4 and SPACE_LABEL for
     * every other type.
     */
    static String SPACE_LABEL_4 ="";
    static String SPACE_LABEL = "";
        
    public static final int MAX_COLUMNS = 4;
    public static final int ROW_COUNT = 4;
    public static final int ROW_THREE = 3;
    
    /**
     * Indexes into PREFIXES that choose the drawable name prefix for each kind of key: lower case,
     * upper case, digit, symbol, number pad, function key and type-4 bottom key.
     */
    static int LOWER_INDEX = 0;
    static int UPPER_INDEX = 1;
    static int DIGIT_INDEX = 2;
    static int SYMBOL_INDEX = 3;
    static int NUMPAD_INDEX = 4;
    static int SPECIAL_INDEX = 5;
    static int BOTTOM_INDEX = 6;
    static String PREFIXES[] = { DisplayInfo.decode(""), TextCodec.decode(""), DisplayInfo.decode(""),
            TextCodec.decode(""), DisplayInfo.decode(""), TextCodec.decode(""), DisplayInfo.decode("") };
    static int[] KEY_SET_SIZES = {KEYS_TYPE_5.length, KEYS_TYPE_6.length, KEYS_TYPE_7.length, KEYS_TYPE_8.length,KEYS_TYPE_9.length};
 
    Resources resources;
    Context context;
    /**
     * Ordered cell sequence that createKeyboardLayOut consumes left to right, row by row. A ' '
     * becomes a blank cell, and any other char is a key code, so the position of each char decides
     * where its key appears.
     */
    StringBuffer layoutChars;
    /**
     * Key currently drawn as pressed while a finger moves across the keypad. It is cleared on
     * ACTION_UP or when the finger leaves every key.
     */
    private KeyButton pressedKey = null;

    // Bottom row buttons: { image index, key code }
    static final int[][] LAYOUT_DEFAULT = { 
        { 1, -6 },
        { 0, -8 },
        { 3, -1 },
        { 2, -2 },
        { 4, -4 },
        { 9, -10 },
        { 5, -5 },
    };
 
    /**
     * Same as LAYOUT_DEFAULT except for the fourth entry, which gives keypad type 9 a CODE_SYMBOL
     * key in place of CODE_ENTER.
     */
    static final int[][] LAYOUT_NINE = { 
        { 1, -6 },
        { 0, -8 },
        { 3, -1 },
        { 7, -3 },
        { 4, -4 },
        { 9, -10 },
        { 5, -5 },
    };
    
    /**
     * Keypad type 4 stops before row 3, so button_col stays 0 and all three entries are built in
     * the bottom row.
     */
    static final int[][] LAYOUT_TYPE4 = { 
        { 0, -8 },
        { 9, -10 },
        { 5, -5 },
    };

    private final int keysPerRow;
    private final int rowCount4;
    private final int spacing;
    private final int padding;
    private final int threshold;
    /**
     * Divisors for editCharScaleRate in DetectResolution. Landscape divides the screen width by
     * 480 and portrait by 800, so a 1080 px portrait width gives 1.35.
     */
    private final float referenceWidth;
    private final float referenceHeight;
		
	/**
	 * Maps a 1-based column count n to the pixel width taken by n keys plus n - 1 gaps.
	 * DetectResolution fills it and snapToColumn reads it.
	 */
	Map<Integer, Integer> columnBounds;

	/**
	 * One of the KEY_COUNT_* values. It selects the key set, bottom layout table, column count (4
	 * or 11), background drawables and how blanks are scattered.
	 */
	public int keypadType = 0;

	View layoutView;

	/**
	 * Drawable resource ids set by loadKeyResources. They stay 0 until it runs, so it must run
	 * before any key image or background is applied.
	 */
	private int normalBg4;
	private int pressedBg4;
	
	DisplayInfo displayInfo;
	LayoutInflater inflater;
    
    private int normalBg;
    private int wideBg;
    private int pressedBg;
	private boolean smallLayout;
	IKeypadActionListener actionListener;
	String packageName;
	/**
	 * Character keys keyed by the character value passed to KeyInfoAddList as id. A later key with
	 * the same value replaces the earlier one, and GetCurrentKeyInfo scans these entries for hit
	 * testing.
	 */
	Map<Integer, Object> keyButtons = new HashMap<Integer, Object>();
	/**
	 * Scaled width and height of one character key, cached by the first KeyInfoAddList call and
	 * reused for every later rectangle.
	 */
	int keyImageWidth = 0;
	int keyImageHeight = 0;
	/**
	 * Scaled width of the leading function key in row 3. KeyInfoAddList compares it with
	 * keyImageWidth to decide how many columns to shift row-3 keys.
	 */
	int firstKeyWidth = 0;
	int touchX = 0;
	int touchY = 0;	
	/**
	 * Id of the key last pressed and of the key now under the finger, with 0 meaning none.
	 * Backgrounds change only when these differ.
	 */
	int previousKeyId = 0;
	int currentKeyId = 0;	
	/**
	 * Becomes false when createKeyboardLayOut declines to build the keypad; isSupported reports
	 * it.
	 */
	private boolean supported = true;
	int spaceCount = 4;
	int screenWidth = 0;
	
	
	int screenDpi = 0;
	float density = (float) 0.0;
    float displayScale = (float) 1.0;
    
    /**
     * Ratio of on-screen size to a drawable's intrinsic size. Every button width and height is
     * that drawable dimension multiplied by this value.
     */
    float keyScale = (float) 0.0;
    private float editCharScaleRate = 0.0f;
    private float keypadWidth = 0.0f;

	int topPadding = 0;
	int keyMargin = 0;
	int edgeMargin = 0;
	int keyGap = 0;
	int keyGap4 = 0;
	int keyGapOther = 0;
	int maxKeyCount = 0;
	boolean useSpecialLayout = false;
	int bottomExtraMargin = 0;
    boolean hideCancelPressed = false;
    int keyboardWidth = 0;
    private int rowGap = 0;
    private int extraTopMargin = 0;
    boolean muteSound = false;
    /**
     * At 1, onInterceptTouchEvent defers to the superclass and character keys use click listeners.
     * At 0, character keys get this as touch listener and the parent's interception does the hit
     * testing.
     */
    int touchMode = 0;
    boolean appendSpaceSuffix = false;
  	int labelMode = 0;
  	private boolean useDescriptions = false;

	/**
	 * Leaves the layout out, so init scatters blanks at random; bottomExtraMargin and
	 * hideCancelPressed keep their defaults of 0 and false.
	 */
	public KeypadViewDialog(Context context, int type, int spaceCount,
			int maxKeyCount, boolean useSpecialLayout, int keyboardWidth,
			boolean muteSound, int touchMode,int gap, int gap_top, boolean useDescriptions, boolean smallLayout, int labelMode) {
		super(context);
        // The final metrics are set in every constructor before init. init reaches
        // DetectResolution, which reads spacing, padding and the reference sizes.
        keysPerRow = 11;
        rowCount4 = 4;
        spacing = 4;
        padding = 4;
        threshold = 10;
        referenceWidth = 480.0f;
        referenceHeight = 800.0f;
        this.keyboardWidth = keyboardWidth;
        this.rowGap = gap;
        this.extraTopMargin = gap_top;
        this.extraTopMargin = gap_top;
        this.useDescriptions = useDescriptions;
        this.smallLayout = smallLayout;
    	this.labelMode = labelMode;
    	init(type, spaceCount, null, maxKeyCount, useSpecialLayout,muteSound, touchMode);
	}
	
	/**
	 * Takes an existing layout, so blanks are placed at the same indexes as in that buffer rather
	 * than at random. The description, small-layout and label-mode options keep their defaults.
	 */
	public KeypadViewDialog(Context context, int type, int spaceCount, StringBuffer layout,
			int maxKeyCount, boolean useSpecialLayout, int keyboardWidth, boolean muteSound, int touchMode) {
		super(context);
        keysPerRow = 11;
        rowCount4 = 4;
        spacing = 4;
        padding = 4;
        threshold = 10;
        referenceWidth = 480.0f;
        referenceHeight = 800.0f;
        this.keyboardWidth = keyboardWidth;
		init(type, spaceCount, layout, maxKeyCount, useSpecialLayout, muteSound, touchMode);
	}
	
	/**
	 * Also takes the bottom-row extra margin (gap), the per-row gap and whether CODE_ENTER omits
	 * its pressed image; blank positions are copied from layout.
	 */
	public KeypadViewDialog(Context context, int type, int spaceCount, StringBuffer layout,
			int maxKeyCount, boolean useSpecialLayout, int gap, int rowGap, boolean hideCancelPressed, int keyboardWidth, boolean muteSound, int touchMode) {
		super(context);
        keysPerRow = 11;
        rowCount4 = 4;
        spacing = 4;
        padding = 4;
        threshold = 10;
        referenceWidth = 480.0f;
        referenceHeight = 800.0f;
        this.bottomExtraMargin = gap;
        this.hideCancelPressed = hideCancelPressed;
        this.rowGap = rowGap;
        this.keyboardWidth = keyboardWidth;
		init(type, spaceCount, layout, maxKeyCount, useSpecialLayout, muteSound, touchMode);
	}
	
	/**
	 * Takes every option and scatters blanks at random because no layout is passed.
	 */
	public KeypadViewDialog(Context context, int type, int spaceCount,
			int maxKeyCount, boolean useSpecialLayout, int gap, int rowGap, int topGap, boolean hideCancelPressed,
			int keyboardWidth, boolean muteSound, int touchMode, boolean useDescriptions, boolean smallLayout,
			boolean appendSpaceSuffix, int labelMode) {
		super(context);
        keysPerRow = 11;
        rowCount4 = 4;
        spacing = 4;
        padding = 4;
        threshold = 10;
        referenceWidth = 480.0f;
        referenceHeight = 800.0f;
        this.bottomExtraMargin = gap;
        this.hideCancelPressed = hideCancelPressed;
        this.rowGap = rowGap;
        this.extraTopMargin = topGap;
        this.useDescriptions = useDescriptions;
        this.smallLayout = smallLayout;
        this.labelMode = labelMode;
        this.appendSpaceSuffix = appendSpaceSuffix;
        this.keyboardWidth = keyboardWidth;
		init(type, spaceCount, null, maxKeyCount, useSpecialLayout,muteSound, touchMode);
	}

	/**
	 * The steps run in order: the key sequence is built before blanks are added, context,
	 * resources and packageName are set before any getIdentifier lookup, and the inflated view is
	 * attached before createKeyboardLayOut, whose findViewById calls search that tree.
	 */
	private void init(int type, int spaceCount, StringBuffer layout,
			int maxKeyCount, boolean useSpecialLayout,boolean muteSound, int touchMode) {
		int i;
		
		this.keypadType = type;
		this.spaceCount = spaceCount;
		// 50 is only the starting capacity; the buffer grows as codes and blanks are added.
		this.layoutChars = new StringBuffer(50);
		this.maxKeyCount = maxKeyCount;
		this.useSpecialLayout = useSpecialLayout;
		this.muteSound = muteSound;
		this.touchMode = touchMode;
		
		// A type with no case here, such as 2 or 3, leaves layoutChars empty before blanks are
		// added.
		switch (keypadType) {
		case KEY_COUNT_FOUR:
			for (i = 0; i < (KEYS_TYPE_4.length); i++)
				layoutChars.append((char) KEYS_TYPE_4[i]);
			break;
		case KEY_COUNT_FIVE:
			for (i = 0; i < (KEYS_TYPE_5.length); i++)
				layoutChars.append((char) KEYS_TYPE_5[i]);
			break;
		case KEY_COUNT_SIX:
			for (i = 0; i < (KEYS_TYPE_6.length); i++)
				layoutChars.append((char) KEYS_TYPE_6[i]);
			break;
		case KEY_COUNT_SEVEN:
			for (i = 0; i < (KEYS_TYPE_7.length); i++)
				layoutChars.append((char) KEYS_TYPE_7[i]);
			break;
		case KEY_COUNT_EIGHT:
			for (i = 0; i < (KEYS_TYPE_8.length); i++)
				layoutChars.append((char) KEYS_TYPE_8[i]);
			break;
		case KEY_COUNT_NINE:
			for (i = 0; i < (KEYS_TYPE_9.length); i++)
				layoutChars.append((char) KEYS_TYPE_9[i]);
			break; 
		}
		context = getContext();
		resources = getResources();
		packageName = context.getPackageName();
		if (layout == null) addRandomSpaces();
		else copySpaces(layout, layoutChars);
		this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		// getIdentifier returns 0 when the layout name is not found in this package.
		int inf_id = resources.getIdentifier(TextCodec.decode(""), DisplayInfo.decode(""), packageName);		
		this.inflater = (LayoutInflater) context.getSystemService(TextCodec.decode(""));
        this.layoutView = inflater.inflate(inf_id, null);
    	this.addView(layoutView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    
		createKeyboardLayOut();
		
		// This listener's onTouch returns false, so it never consumes events aimed at the layout
		// itself.
		this.setOnTouchListener(this);
	}
	
    public float getKeypadWidth() {
        return keypadWidth;}
    
	protected void createKeyboardLayOut() 
	{
		// currentIndex is the next position in layoutChars, and currentKey counts the character
		// keys built, which is also each key's code. button_col counts the extra row-3 keys, which
		// shift the start of the bottom table; button_row counts the bottom buttons built.
		int currentIndex = 0, currentKey = 0, button_col = 0;	
		int button_row = 0;

		String currentLabel = null;
		KeyButton currentButton;
		Rect szSpaceBitmap;
		LinearLayout layout;
		LinearLayout.LayoutParams layBtnParams;
		LinearLayout.LayoutParams layParams;
		
		int[][] layoutD;
		int columnCount;

		// Must run first: keyScale, every margin and columnBounds used by the sizing below are set
		// there.
		DetectResolution();		// Set keyScale
		// Only when KeypadView.GALAXY_TAB_MODE equals 2 is the keypad built; otherwise the else
		// branch shows a toast and marks it unsupported.
		if(KeypadView.GALAXY_TAB_MODE == 2){
			
			if (keypadType == KEY_COUNT_FOUR) {
				layoutD = LAYOUT_TYPE4;					
				resources.getIdentifier(SPACE_LABEL_4, DisplayInfo.decode(""), packageName);
				columnCount = 4;
			} else if (keypadType == KEY_COUNT_NINE) {
				layoutD = LAYOUT_NINE;	
				
				resources.getIdentifier(SPACE_LABEL, TextCodec.decode(""), packageName);
				columnCount = 11;
			} else {							
				layoutD = LAYOUT_DEFAULT;
				
				resources.getIdentifier(SPACE_LABEL, TextCodec.decode(""), packageName);
				columnCount = 11;
			}
			
			// Caps the character keys: once currentKey reaches this size, the next non-blank cell
			// ends its row with a break.
			int keySetSize=0;
			switch (keypadType) {
					case KEY_COUNT_FOUR:
						keySetSize = KEYS_TYPE_4.length;
						break;
					case KEY_COUNT_FIVE:
							keySetSize = KEYS_TYPE_5.length;
							break;						
					case KEY_COUNT_SIX:
						keySetSize = KEYS_TYPE_6.length;
						break;
					case KEY_COUNT_SEVEN:
						keySetSize = KEYS_TYPE_7.length;
						break;
					case KEY_COUNT_EIGHT:
							keySetSize = KEYS_TYPE_8.length;
							break;
					case KEY_COUNT_NINE:
							keySetSize = KEYS_TYPE_9.length;
							break;
				}

			// Loads the background ids before applyKeyImage, which calls setKeyPressed or
			// applyKeyBackground on each character key.
			loadKeyResources();
			char charCode;
			// Here we are going to match each key item and its position.
			for (int i = 0; i  < MAX_COLUMNS; i++) {
				if (keypadType == KEY_COUNT_FOUR && i == ROW_THREE)
					break;
				layout = (LinearLayout) findViewById(resources.getIdentifier(ROW_IDS[i], DisplayInfo.decode(""), packageName));
	
				for (int j = 0; j < columnCount; j++) {
			        layBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);              
			        layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);              
	
					// Cell margins are reset for every column, since the first column, row 0 and
					// row 3 each get different values.
					applyMargins(layBtnParams, layParams, j, i);
					
					// Add extra keys at columns 0 and 8 of the fourth row.
					if (i == ROW_THREE)
					{
						// Column 0 of row 3 gets an extra function key with LAYOUT_DEFAULT[0]'s
						// code (CODE_CANCEL) ahead of its cell. It consumes no layoutChars entry,
						// so a cell is still built for column 0 after it.
						if (j == 0)
	                    {
	                           if (keypadType == KEY_COUNT_SIX || keypadType == KEY_COUNT_EIGHT)
	                           {
	                        	   if (appendSpaceSuffix == true) 
	                        		   currentLabel = PREFIXES[SPECIAL_INDEX] + TextCodec.decode("");
	                        	   else currentLabel = PREFIXES[SPECIAL_INDEX] + "";
	                           }
	                           else
	                           {
	                        	   currentLabel = PREFIXES[SPECIAL_INDEX] + DisplayInfo.decode("");
	                           }
	                           
	                           currentButton = new KeyButton(context, LAYOUT_DEFAULT[INDEX_START][1]);
	                           szSpaceBitmap = applyKeyImage(currentButton, currentLabel, currentLabel+TextCodec.decode(""));
	                           currentButton.setOnClickListener(this);
	                           // Snapping makes this key as wide as a whole number of character
	                           // columns, keeping the rest of row 3 in line with the rows above.
	                           layBtnParams.width = snapToColumn(Math.round((float) szSpaceBitmap.right * keyScale));
	                            	                          
	                           layBtnParams.height = Math.round((float) szSpaceBitmap.bottom * keyScale);
	                           
	                           currentButton.setLayoutParams(layBtnParams);
	                           
	                           currentButton.setFocusable(false);
	                           
	                           if (keypadType == KEY_COUNT_SIX || keypadType == KEY_COUNT_EIGHT)
	                                   currentButton.setContentDescription(DisplayInfo.decode(""));
	                           else
	                           {
	                        	   currentButton.setContentDescription(TextCodec.decode(""));
	                           }
	
	                           layout.addView(currentButton);
	                           
	                           if (muteSound) currentButton.setSoundEffectsEnabled(false);
	                           
	                           button_col++;
	                           // KeyInfoAddList later shifts every row-3 character rectangle one
	                           // or two columns right depending on this width.
	                           firstKeyWidth = Math.round((float) (szSpaceBitmap.right - szSpaceBitmap.left) * keyScale);
	                    }
						// Column 8 of row 3 gets the LAYOUT_DEFAULT[1] key (CODE_LONG), and the
						// break ends the row there, so row 3 never holds more than column 8's
						// worth of cells.
						if ((j == 8)) {
							currentLabel = PREFIXES[SPECIAL_INDEX] + LAYOUT_DEFAULT[1][0];
							currentButton = new KeyButton(context, LAYOUT_DEFAULT[1][1]);
							szSpaceBitmap = applyKeyImage(currentButton, currentLabel, currentLabel+DisplayInfo.decode(""));
							currentButton.setOnClickListener(this);
							layBtnParams.width = snapToColumn(Math.round((float) szSpaceBitmap.right * keyScale));
							layBtnParams.height = Math.round((float) szSpaceBitmap.bottom * keyScale);
							currentButton.setLayoutParams(layBtnParams);
							currentButton.setFocusable(false);
							if (useDescriptions) currentButton.setContentDescription(TextCodec.decode(""));
							else currentButton.setContentDescription(DisplayInfo.decode(""));
							layout.addView(currentButton);
							if (muteSound) currentButton.setSoundEffectsEnabled(false);
	
			            	button_col++;break;
						}
					}
					// When the sequence runs out, the rest of the row is left empty.
					if(currentIndex >= layoutChars.length()) break;
					charCode = layoutChars.charAt(currentIndex++);
					// A blank cell gets CODE_SPACE_BAR and is never added to keyButtons, so
					// touches on it match no key and release the pressed one instead.
					if (charCode == ' ') {
						currentButton = new KeyButton(context, CODE_SPACE_BAR);
						if (keypadType == KEY_COUNT_FOUR) {
							currentLabel = SPACE_LABEL_4;
						} else {
							currentLabel = SPACE_LABEL;
						}
	
						szSpaceBitmap = applyKeyImage(currentButton, currentLabel, currentLabel);
						currentButton.setOnTouchListener(this);
						
						// Blank widths are snapped to column bounds, while character key widths
						// below are not, because every character key uses the same reference
						// drawable width.
						layParams.width = snapToColumn(Math.round((float) szSpaceBitmap.right * keyScale));

						layParams.height = Math.round((float) szSpaceBitmap.bottom * keyScale);
						
						currentButton.setLayoutParams(layParams);
						if (useDescriptions) currentButton.setContentDescription("");
						else currentButton.setContentDescription("");
						layout.addView(currentButton);
					} else { 
						if(keySetSize > currentKey){
							// The cell code goes through TransKeyCipher.DEC_WORD and the resulting
							// character chooses the drawable. Letters use their offset from 'a' or
							// 'A', so 'c' gives the lower prefix plus 2. Digits use the running
							// key index, not their value.
							char currentCharacter = (char) TransKeyCipher.DEC_WORD(charCode);
							if (Character.isLowerCase(currentCharacter)) {
								currentLabel = PREFIXES[LOWER_INDEX] + (currentCharacter - 'a');
							} else if (Character.isUpperCase(currentCharacter)) {
								currentLabel = PREFIXES[UPPER_INDEX] + (currentCharacter - 'A');
							} else if (Character.isDigit(currentCharacter)) {
								if (keypadType == KEY_COUNT_FOUR) {
									currentLabel = PREFIXES[NUMPAD_INDEX] + currentKey;
								} else {
									currentLabel = PREFIXES[DIGIT_INDEX] + currentKey;
								}
							} else if (Character.isSpace(currentCharacter)) {
								;
							} else {
								// Other characters are named by position: indexes 10 to 20 use the
								// digit prefix, and 21 or more use the symbol prefix with 11
								// subtracted, so index 25 gives symbol 14. Indexes below 10 use
								// the symbol prefix unchanged.
								if(currentKey>=10&&currentKey<21) 
									currentLabel = PREFIXES[DIGIT_INDEX] + currentKey;
								else {		
									int symbolIndex = currentKey >= 21 ? currentKey - 11 : currentKey;
									currentLabel = PREFIXES[SYMBOL_INDEX] + symbolIndex;
								}
							}
	
							// The code is the running index 0, 1, 2 and so on. setKeyPressed and
							// applyKeyBackground use code < 10 to choose the narrow or wide
							// background.
							currentButton = new KeyButton(context, currentKey);
							currentButton.setClickable(true);
							// Set Content Description of each keypad.
							if (useDescriptions) currentButton.setContentDescription(localizeLabel(String.valueOf(currentCharacter)));
							else currentButton.setContentDescription(TextCodec.decode(""));
							szSpaceBitmap = applyKeyImage(currentButton, currentLabel, currentLabel+DisplayInfo.decode(""));
	                        // With touchMode 0 the parent intercepts and hit-tests, and this
	                        // listener returns false; otherwise the key fires through onClick.
	                        if (touchMode == 0) currentButton.setOnTouchListener(this);
	                        else currentButton.setOnClickListener(this);
							layParams.width = Math.round((float) szSpaceBitmap.right * keyScale);
							layParams.height = Math.round((float) szSpaceBitmap.bottom * keyScale);
							currentButton.setLayoutParams(layParams);
							
							currentButton.setFocusable(false);
							
                             layout.addView(currentButton);
							currentKey++;
							// Records the key's hit rectangle from its row i and column j, keyed
							// by the character, for onInterceptTouchEvent.
							KeyInfoAddList(currentButton, currentCharacter, currentLabel, i, j);
						} else {
							break;
						}
						
					}
				}
			}
		
			// Bottom Button Row
			layout = (LinearLayout) findViewById(resources.getIdentifier(ROW_IDS[ROW_THREE+1], TextCodec.decode(""), packageName));
			// Starts at button_col to skip table entries already used as row-3 extras. With both
			// extras built, button_col is 2 and LAYOUT_DEFAULT starts at {3, -1}; type 4 starts at
			// 0.
			for (int j = button_col; j < layoutD.length; j++) {
				// Skipping moves j to the next entry: in LAYOUT_DEFAULT, {9, -10} at index 5 is
				// skipped and {5, -5} is built in its place.
				if (layoutD[j][1] == SPECIAL_CHAR_BACKSPACE) {
					j++;
				}
				
				layBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layBtnParams.topMargin = this.keyMargin;
				layBtnParams.bottomMargin = this.keyMargin;
				// Only the first bottom button gets edgeMargin on the left; the others are spaced
				// by the type-4 gap or the general gap.
				if (button_row == 0) {
				
					layBtnParams.leftMargin = edgeMargin;
					
					layBtnParams.rightMargin = 0;

				} else {
					if (keypadType == 4) {
						layBtnParams.leftMargin = keyGap4;
						layBtnParams.rightMargin = 0;
					} else {
						layBtnParams.leftMargin = keyGapOther;
						layBtnParams.rightMargin = 0;
					}
				}
				button_row++;
				

				// Type 4 names its bottom images with the BOTTOM_INDEX prefix, and other types
				// with the SPECIAL_INDEX prefix plus the table's image index.
				if (keypadType == 4)
					currentLabel = PREFIXES[BOTTOM_INDEX] + layoutD[j][INDEX_START];
				else
					currentLabel = PREFIXES[SPECIAL_INDEX] + layoutD[j][INDEX_START];
				
				currentButton = new KeyButton(context, layoutD[j][1]);
				// Only the listed image names take a suffix chosen by labelMode 1 to 7; any other
				// labelMode, or any other name, keeps the plain label.
				if (
            	(currentLabel.equals(DisplayInfo.decode("")) || (currentLabel.equals(TextCodec.decode(""))) || 
    	        (currentLabel.equals(DisplayInfo.decode(""))) || (currentLabel.equals(TextCodec.decode(""))) || 
    	        (currentLabel.equals(DisplayInfo.decode(""))) || (currentLabel.equals(TextCodec.decode(""))) || 
    	        (currentLabel.equals(DisplayInfo.decode(""))) || (currentLabel.equals(TextCodec.decode(""))) || 
    	        (currentLabel.equals(DisplayInfo.decode(""))) || (currentLabel.equals(TextCodec.decode("")))) 
				) {
					switch(labelMode) {
					case 1:
						currentLabel += DisplayInfo.decode("");
						break;
					case 2:
						currentLabel += TextCodec.decode("");
						break;
					case 3:		
					  	currentLabel += DisplayInfo.decode("");
					  	break;					
					case 4:									
				  		currentLabel += DisplayInfo.decode("");
				  		break;
					case 5:					
				  		currentLabel += DisplayInfo.decode("");
				  		break;			
					case 6:
				  		currentLabel += TextCodec.decode("");
				  		break;
					case 7:						
						currentLabel += TextCodec.decode("");
					  	break;
					}
				}
				
				// The pressed-state drawable name is the chosen label plus a fixed suffix, so each
				// bottom image needs a matching pressed resource.
				szSpaceBitmap = applyKeyImage(currentButton, currentLabel, currentLabel+TextCodec.decode(""));
				currentButton.setOnClickListener(this);

					// Only the last table entry gets the right edge margin, balancing edgeMargin
					// on the first button.
					if (j == (layoutD.length - 1))
						layBtnParams.rightMargin = edgeMargin;
		           	layBtnParams.width = snapToColumn(Math.round((float) szSpaceBitmap.right * keyScale)) ;
		            	layBtnParams.height = Math.round((float) szSpaceBitmap.bottom * keyScale);
				currentButton.setLayoutParams(layBtnParams);

				currentButton.setFocusable(false);
				
				// Gives the listed function codes their own descriptions. The block below then
				// either overrides only the CODE_SPACE key (when useDescriptions is true) or gives
				// every other code a shared description.
				if (currentButton.code == CODE_CAPS) {
					currentButton.setContentDescription(DisplayInfo.decode(""));
				}
				else if (currentButton.code == CODE_ENTER){
					currentButton.setContentDescription(TextCodec.decode(""));
				}
				else if (currentButton.code == CODE_SYMBOL){
					
					currentButton.setContentDescription(DisplayInfo.decode(""));
				}
				else if (currentButton.code == CODE_BACKSPACE){
					currentButton.setContentDescription(TextCodec.decode(""));
				}
				else if (currentButton.code == SPECIAL_CHAR_BACKSPACE){
					
					currentButton.setContentDescription(DisplayInfo.decode(""));
				}
				else if (currentButton.code == CODE_LONG){
					
					currentButton.setContentDescription(TextCodec.decode(""));
				}
				if (useDescriptions) {
					if (currentButton.code == CODE_SPACE) {
						currentButton.setContentDescription(DisplayInfo.decode(""));
					}
				} else {
					if ((currentButton.code != CODE_CAPS) && (currentButton.code != CODE_ENTER) && (currentButton.code != CODE_SYMBOL) && 
							(currentButton.code != CODE_BACKSPACE) && (currentButton.code != SPECIAL_CHAR_BACKSPACE) && (currentButton.code != CODE_LONG))
						currentButton.setContentDescription(DisplayInfo.decode(""));
				}
									
				layout.addView(currentButton);
				
				// Only the CODE_LONG key is made long-clickable; no long-click listener is set in
				// this class.
				if (layoutD[j][1] == CODE_LONG) {
					currentButton.setLongClickable(true);
				}
				
				if (muteSound) currentButton.setSoundEffectsEnabled(false);
			}
		} else {
			String msg = TextCodec.decode("");
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			supported = false;
		}
	}
	
    /**
     * Rounds a width to the nearer of the two column bounds around it, with ties going to the
     * smaller. With bounds 100 and 210, a suggested 150 is 60 from the upper and 50 from the
     * lower, so it returns 100. The loop stops before the last key, so anything above the
     * second-last bound comes back unchanged, as does everything when columnBounds is null.
     */
    private int snapToColumn(int suggestedValue) {
        int value = suggestedValue;
        int column; 
        
        if (columnBounds != null) {
            for (column = 1; column < columnBounds.size(); column++) {
                if (columnBounds.get(column) != null) {
	                if (columnBounds.get(column) >= suggestedValue) {
	                    if (column == 1) {
	                        value = columnBounds.get(column);
	                    } else if ((columnBounds.get(column) - value) < (value - columnBounds.get(column - 1))) {
	                        value = columnBounds.get(column);
	                    } else {
	                        value = columnBounds.get(column - 1);
	                    }
	                    break;
	                }
                }
            }
        }
        return value;
    }

	/*
	 * Apply margin values.
	 */
	private void applyMargins(android.widget.LinearLayout.LayoutParams layBtnParams,
			android.widget.LinearLayout.LayoutParams layParams, int j, int button_row) {
		// layParams sizes character and blank cells, and layBtnParams sizes row-3 function keys.
		// Both get keyMargin plus rowGap on top, but only cells in row 0 get the extra top margin.
		layParams.topMargin = this.keyMargin+rowGap;
		layParams.bottomMargin = 0;
		layBtnParams.topMargin = this.keyMargin+rowGap;
		layBtnParams.bottomMargin = 0;
		if(button_row == 0){
			layParams.topMargin += extraTopMargin;
		}

		if (j == 0) {
			layBtnParams.leftMargin = edgeMargin;
			layBtnParams.rightMargin = 0;
			// In row 3 of non-type-4 keypads, the leading function key sits before column 0, so
			// the cell there uses a key gap instead of the edge margin.
			if(button_row == ROW_THREE && keypadType != KEY_COUNT_FOUR) layParams.leftMargin = keyGap;
			else layParams.leftMargin = edgeMargin;
			layParams.rightMargin = 0;
		} else {
			if (keypadType == 4) {
				layParams.leftMargin = keyGap4;
				layParams.rightMargin = 0;
				layBtnParams.leftMargin = keyGapOther;
				layBtnParams.rightMargin = 0;
			} else {
				layParams.leftMargin = keyGap;
				layParams.rightMargin = 0;
				layBtnParams.leftMargin = keyGapOther;
				layBtnParams.rightMargin = 0;
			}
		}
		// Apply the bottom margin below the fourth row.
		if(button_row == ROW_THREE){			
		if (Global.debug) Log.d(TAG, TextCodec.decode("") + screenWidth + DisplayInfo.decode("") + screenDpi + TextCodec.decode("") + bottomExtraMargin);
				// The extra margin applies only when DetectResolution has set both screen metrics
				// and the margin is at least 1. Values of 50 or more are capped by overwriting the
				// field, so 80 becomes 50, and later layout uses the capped value.
				if(screenDpi!=0&&screenWidth!=0&&this.bottomExtraMargin >= 1){
					if ((bottomExtraMargin >= 50)) {
						bottomExtraMargin = 50;
						if (Global.debug) Log.d(TAG, DisplayInfo.decode("")+String.valueOf(this.bottomExtraMargin));
						layParams.bottomMargin = this.bottomExtraMargin;
						layBtnParams.bottomMargin = this.bottomExtraMargin;
					} 
					else {
						if (Global.debug) Log.d(TAG, TextCodec.decode("")+String.valueOf(this.bottomExtraMargin));
						layParams.bottomMargin = this.bottomExtraMargin;
						layBtnParams.bottomMargin = this.bottomExtraMargin;
					}		
				}				
		}
	}
	
	
	/**
	 * Scans the bottom row's children for the CODE_SPACE code and returns null if none is found;
	 * each child is cast to KeyButton, so the row must hold only KeyButtons.
	 */
	protected KeyButton getSpaceKey() {
		LinearLayout row = (LinearLayout) findViewById(resources.getIdentifier(ROW_IDS[ROW_THREE+1], DisplayInfo.decode(""), packageName));

		for (int i = 0; i < row.getChildCount(); i++) if (((KeyButton) row.getChildAt(i)).code == CODE_SPACE) return (KeyButton) row.getChildAt(i);
		return null;
	}
	
    /**
     * Maps a one-character string to a spoken description for accessibility; the first match wins,
     * and input that matches nothing is returned as is.
     */
    private String localizeLabel(String content) {
        
        String descriptor = content;

        if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        } else if (descriptor.equals(DisplayInfo.decode(""))) {
            descriptor=TextCodec.decode("");
        }

        return descriptor;
    }


	/**
	 * Reads screen metrics, then solves for keyScale so that a row of reference keys, their gaps,
	 * both edge margins and an allowance of displayScale × 20 fit in keyboardWidth. For example,
	 * width 1080, displayScale 3, a 90 px drawable and 11 columns give (1080 − 60 − 8) / (990 +
	 * 40) ≈ 0.98.
	 */
	protected int DetectResolution() {
        displayInfo = new DisplayInfo();
        displayInfo.init(context);
        displayInfo.detect();
        
        this.screenDpi = displayInfo.getDpi();
        this.screenWidth = displayInfo.getWidth();
        this.density = displayInfo.getDensity();
        this.displayScale = displayInfo.getScaleFactor();

		if (this.displayInfo.isLandscape()) {
			this.editCharScaleRate = this.screenWidth / this.referenceWidth;
		}
		else {
			this.editCharScaleRate = this.screenWidth / this.referenceHeight;
		}
		
		int desiredColumnCount = 0;
		int screenSize = displayInfo.screenSize;

		if (keypadType == KEY_COUNT_FOUR) {
			desiredColumnCount = 4;
		} else {
			desiredColumnCount = 11;
		}

		this.keyGap = (int) (this.spacing * this.displayScale / 1.5f);	// The gap between keys.
		this.edgeMargin = this.padding;	// The margin either side of the keypad.
		
		// A width of 0, or one wider than the screen, falls back to the full screen width.
		this.keyboardWidth = (this.keyboardWidth == 0 || this.keyboardWidth > this.screenWidth) ? this.screenWidth : this.keyboardWidth;
		
		this.keyGap = this.spacing;
		
		int suggestedBtnWidth=0;
		
		int keyDrawableId = 0;
		
		if (keypadType == 4) {
			// The reference drawable decides the unscaled key width. Resources.getDrawable throws
			// if the identifier lookup returns 0.
			keyDrawableId = resources.getIdentifier(PREFIXES[NUMPAD_INDEX] + TextCodec.decode(""), DisplayInfo.decode(""), packageName);
		}
		else {
			keyDrawableId = resources.getIdentifier(PREFIXES[DIGIT_INDEX] + TextCodec.decode(""), DisplayInfo.decode(""), packageName);
						
		}
		
		Drawable btnImage = resources.getDrawable(keyDrawableId);

    	float numdalcoDiff = (displayScale *10f)*2;
        		
        keyScale = (this.keyboardWidth - numdalcoDiff - (2 * this.edgeMargin)) / ((float)(btnImage.getIntrinsicWidth() * desiredColumnCount) + (this.keyGap * (desiredColumnCount - 1)));
        
		
		// The gaps are recomputed at the new scale so margins shrink or grow with the keys. In the
		// 0.98 example, round(4 × 0.98) = 4.
		this.keyGap = Math.round(this.spacing * keyScale);					
        this.keyMargin = this.keyGap;
        this.keyGapOther = this.keyGap;
        this.keyGap4 = this.keyGap;

		suggestedBtnWidth = Math.round(btnImage.getIntrinsicWidth() * keyScale);		
		
		// set column bounds for snapToColumn mechanism
		columnBounds = new HashMap<Integer, Integer>();
		
		for (int i = 0; i < desiredColumnCount; i++) {
			// Bound n is n keys plus n − 1 gaps. With an 88 px key and a 4 px gap, bounds run 88,
			// 180, 272 and so on.
			columnBounds.put(i + 1, Math.round(((float) (i + 1) * suggestedBtnWidth) + (i * this.keyGap)));
		}
		
		// calculate the desired keypad width in pixels
		this.keypadWidth = (desiredColumnCount - 1) * this.keyGap + suggestedBtnWidth * desiredColumnCount + 2 * this.edgeMargin;
		
		return this.screenWidth;
	}
	
	// Sets a normal/pressed state background on a character key.
	  private void applyKeyBackground(KeyButton button) {
		    // Used only in touchMode 1 and only for character keys. Type 4 always uses its own
		    // pair of images; others use the narrow image for codes 0 to 9 and the wide one for 10
		    // and above, and type 9 always uses the wide one.
		    if ((button != null) && (button.code >= 0)) {
		      Drawable normalImage=null;
		      Drawable pressedImage=null;
		      Drawable buttonBg=null;
		      
		      if (keypadType == KEY_COUNT_FOUR){
		          normalImage = this.resources.getDrawable(normalBg4);
		          pressedImage = this.resources.getDrawable(pressedBg4);
		      }else{
		          int normalId = keypadType!=9 && button.code < 10 ? this.normalBg : this.wideBg;
		          normalImage = this.resources.getDrawable(normalId);
		          pressedImage = this.resources.getDrawable(pressedBg);
		      }
		      // Each button gets its own StateListDrawable. The negated attribute entry matches
		      // when the view is not pressed, and the positive one when it is.
		      buttonBg = new StateListDrawable();
		      ((StateListDrawable)buttonBg).addState(new int[] { - 16842919 }, normalImage);
		      ((StateListDrawable)buttonBg).addState(new int[] { 16842919 }, pressedImage);
		      button.setBackgroundDrawable(buttonBg);
		    }
		  }
	  
	
   /**
    * Unless touchMode is 1, this tracks the finger against the rectangles in keyButtons, pressing
    * the key under it on down or move and firing onKey on up. It always returns the superclass
    * result, so children still receive the events. x and y are relative to this view, matching the
    * rectangles from KeyInfoAddList.
    */
   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {       
   
       if (Global.debug) Log.i("",TextCodec.decode("")+event);
       
       if(touchMode == 1)
           return super.onInterceptTouchEvent(event);
          
       
       switch(event.getAction()) {
              case MotionEvent.ACTION_DOWN:
              case MotionEvent.ACTION_MOVE:
                  touchX = (int)event.getX(); touchY = (int)event.getY();                 
                  KeyButton key = GetCurrentKeyInfo(touchX, touchY);               
             
                   if(key != null) {
                       currentKeyId = key.id;
                       
                       // Backgrounds change only when the finger reaches a different key, so
                       // moving within one key causes no redraws.
                       if(previousKeyId != currentKeyId) {
                       	previousKeyId = currentKeyId;
                       	
                       	setKeyPressed(pressedKey, false);
                       	setKeyPressed(key, true);
                       	pressedKey = key;
                       }
                   } else {
                       // Leaving every key releases the pressed one; an up outside all keys then
                       // reports nothing.
                       previousKeyId = 0; currentKeyId = 0;     
                       
                       setKeyPressed(pressedKey, false);
                       pressedKey = null;
                   }
                
                break;

              case MotionEvent.ACTION_UP:
              touchX = (int)event.getX(); touchY = (int)event.getY();
              	KeyButton buttonUp = GetCurrentKeyInfo(touchX, touchY);            
            	if (buttonUp != null) {
            		// The key reported is the one under the finger when it lifts, not the one
            		// where the touch began.
            		if (actionListener != null) actionListener.onKey(buttonUp);
            		
            		setKeyPressed(buttonUp, false);       
            		pressedKey = null;
		           
            	} else {
            		setKeyPressed(pressedKey, false);            
            		pressedKey = null;
            	}
            	previousKeyId = 0;currentKeyId= 0;
        	break;
       }       
              return super.onInterceptTouchEvent(event);
   }  

	/**
	 * Inserts blank cells into layoutChars. Types 5 and 6 get five blanks at offsets tied to
	 * 11-cell rows, counted after earlier inserts. Types 7 and 8 get one blank in the first 11
	 * cells, then the rest at 11 plus a random value below the starting length minus 11;
	 * spaceCount 4 gives four blanks in total. Other types get spaceCount blanks anywhere.
	 */
	private void addRandomSpaces() {
		int currentLength = layoutChars.length();
		int totalLength = currentLength + this.spaceCount;
		try {
			// If the named algorithm is unavailable, getInstance throws before any insert, so no
			// blanks are added; the type-9 suffix is still appended after the catch.
			SecureRandom random = SecureRandom.getInstance(DisplayInfo.decode(""));
			int updatedLength = 0;
			int pos = 0;

			switch (keypadType) {
			case KEY_COUNT_FIVE:
			case KEY_COUNT_SIX:
				pos = random.nextInt(11);
				layoutChars.insert(INDEX_START + pos, ' ');
				pos = random.nextInt(11);
				layoutChars.insert(11 + pos, ' ');
				pos = random.nextInt(10);
				layoutChars.insert(22 + pos, ' ');
				pos = random.nextInt(11);
				layoutChars.insert(22 + pos, ' ');
				pos = random.nextInt(8);
				layoutChars.insert(33 + pos, ' ');
				break;
			case KEY_COUNT_SEVEN:
			case KEY_COUNT_EIGHT:
				pos = random.nextInt(11);
				layoutChars.insert(INDEX_START + pos, ' ');
				int range = currentLength - 11;
				updatedLength = currentLength;
				while (currentLength < totalLength) {
					pos = random.nextInt(range);
					layoutChars.insert(11 + pos, ' ');
					currentLength = layoutChars.length();
					// Each insert adds one char, so this guard never fires and currentLength
					// simply follows the buffer's length.
					if (updatedLength >= currentLength) {
						currentLength = updatedLength;
					}
					updatedLength = currentLength;
				}
				break;
			default:
				while (currentLength < totalLength) {
					pos = random.nextInt(currentLength);
					layoutChars.insert(INDEX_START + pos, ' ');
					updatedLength = layoutChars.length();
					if (currentLength < updatedLength) {
						currentLength = updatedLength;
					}
				}
				break;
			}

		} catch (NoSuchAlgorithmException e) {
			if (Global.debug) Log.d(TextCodec.decode(""), e.getStackTrace().toString());
		}
		// Type 9 gets a fixed suffix after the blanks, so its last cells come after every random
		// blank.
		if (keypadType == KEY_COUNT_NINE ) layoutChars.append(DisplayInfo.decode(""));
		}
	
	public float getEditCharScaleRate() {
		return editCharScaleRate;
	}

	/**
	 * Character keys show the image as foreground, and their background comes from
	 * applyKeyBackground or setKeyPressed. Function keys get a background state list of the normal
	 * and pressed images. The returned Rect holds the image's intrinsic size, and callers scale
	 * its right and bottom as width and height.
	 */
	private Rect applyKeyImage(KeyButton kbutton, String imgName, String pressedImgName) {
		int drawId = resources.getIdentifier(imgName, DisplayInfo.decode(""), packageName);
		Drawable mainImage = resources.getDrawable(drawId);
		Rect bitmapSize = null;
		Drawable background;

		if (mainImage == null) {
			return null;
		}
		if (kbutton.code >= 0) {
			if (touchMode == 1) applyKeyBackground(kbutton);
			else setKeyPressed(kbutton, false);

			kbutton.setImageDrawable(mainImage);
		} else {
			background = new StateListDrawable();

			// Function keys need a pressed drawable named pressedImgName; the identifier lookup
			// returns 0 if that name is missing.
			int pressedId = resources.getIdentifier(pressedImgName, TextCodec.decode(""), packageName);
			Drawable pressedImage = resources.getDrawable(pressedId);
			
			if (mainImage != null) {
				((StateListDrawable) background).addState(new int[] { -android.R.attr.state_pressed }, mainImage);
			}
			
			// Optionally skip the pressed image for the enter key.
			if (hideCancelPressed && kbutton.code == CODE_ENTER) {
			} else if (pressedImage != null) {
				((StateListDrawable) background).addState(new int[] { android.R.attr.state_pressed }, pressedImage);
			}

			kbutton.setBackgroundDrawable(background);
		}
		// The size always comes from the normal image, so pressed images should share its
		// dimensions.
		bitmapSize = new Rect(0, 0, mainImage.getIntrinsicWidth(),mainImage.getIntrinsicHeight());
		
		return bitmapSize;
	}
	
  /**
   * Returns the first stored key whose rectangle contains the point, with edges inclusive, or
   * null. HashMap order is unspecified, so on a shared edge either neighbour may be returned.
   */
  public KeyButton GetCurrentKeyInfo(int x, int y)
  {
    for (Map.Entry<Integer, Object> entry : this.keyButtons.entrySet()) {
      KeyButton keyInfo = (KeyButton)entry.getValue();
      if (x < keyInfo.left) continue;
      if (x > keyInfo.right) continue;
      if (y < keyInfo.top) continue;
      if (y > keyInfo.bottom) continue;
      if (Global.debug) {
    	  Log.i("", DisplayInfo.decode("") + TextCodec.decode("") + DisplayInfo.decode("") + TextCodec.decode("") +
    	    	 				keyInfo.row+DisplayInfo.decode("")+keyInfo.column);
    	  Log.i("", TextCodec.decode("")+keyInfo.left+DisplayInfo.decode("")+keyInfo.top + TextCodec.decode("")+keyInfo.right + DisplayInfo.decode("")+keyInfo.bottom);
      }
      return keyInfo;
    }
    return null;
  }
	
	/**
	 * Walks src left to right and inserts a blank into dst at each index where src has one.
	 * Because earlier inserts shift dst, blanks land at the same indexes as in src; src "ab c" and
	 * dst "xyz" give "xy z".
	 */
	private void copySpaces(StringBuffer src, StringBuffer dst) {
		int currentIndex = 0 ;
		int currentLength = src.length();

		while (currentIndex < currentLength) {
			if (src.charAt(currentIndex) == ' ') {
				dst.insert(currentIndex, ' ');
			}
			currentIndex++;
		}
	}
	
	/**
	 * Computes the key's hit rectangle from its grid position instead of reading view bounds, so
	 * it must stay in step with the margins set in applyMargins and DetectResolution.
	 */
	public void KeyInfoAddList(KeyButton keyButton, int id, String label, int row, int column ) {
		// One key image size storing for total layout. We do not need more.
		if(keyImageWidth==0 || keyImageHeight==0){
			Rect size = getImageSize(label);
			keyImageWidth = size.right - size.left;
			keyImageHeight = size.bottom - size.top;
			
			keyImageWidth = Math.round((float) keyImageWidth * keyScale);
			keyImageHeight = Math.round((float) keyImageHeight * keyScale);
		}
		// Detect spacebar's column.
		if (row == 3)	
		if ((float) firstKeyWidth > (float) keyImageWidth * 1.5f) column += 2;
		else column += 1;
		// Left is the edge margin plus column × (key width + gap); with margin 4, key 88 and gap
		// 4, column 2 starts at 188.
		int tempLeft = keypadType == 4 ? (this.edgeMargin + (keyImageWidth * column) + (keyGap4 * column)) : 
			(this.edgeMargin + (keyImageWidth * column) + (keyGap * column));
		// Top is keyMargin plus row × (key height + keyMargin) plus rowGap for every row up to
		// this one. Row 1 with height 120, margin 4 and no gaps gives 128.
		int tempTop = topPadding + keyMargin+(keyImageHeight * row) + (this.keyMargin * row)+rowGap*(row+1);
		
		if(row>3) tempTop += bottomExtraMargin;
		
		tempTop += extraTopMargin;
		
		keyButton.setInfo(id, tempLeft, tempTop, keyImageWidth,
				keyImageHeight, row, column);
		this.keyButtons.put(new Integer(id), keyButton);
		
	}
	

	/**
	 * Resolves the narrow, wide and pressed backgrounds, plus the type-4 normal and pressed pair;
	 * a name that is not found gives id 0.
	 */
	private void loadKeyResources(){
	      this.normalBg  = resources.getIdentifier(TextCodec.decode(""), DisplayInfo.decode(""), this.packageName);
	      this.wideBg  = resources.getIdentifier(TextCodec.decode(""), DisplayInfo.decode(""), this.packageName);
	      this.pressedBg  = resources.getIdentifier(TextCodec.decode(""), DisplayInfo.decode(""), this.packageName);
	      this.normalBg4 = resources.getIdentifier(TextCodec.decode(""), DisplayInfo.decode(""), this.packageName);
	      this.pressedBg4 = resources.getIdentifier(TextCodec.decode(""), DisplayInfo.decode(""), this.packageName);
	    }
    /**
     * Returns the drawable's intrinsic size as a Rect at the origin, or null when the name is not
     * found in this package.
     */
    public Rect getImageSize(String label){
        Rect size=null;
        
        int imgRes = resources.getIdentifier( label, DisplayInfo.decode(""), getContext().getPackageName());
        if(imgRes!=0){
        Drawable img = resources.getDrawable(imgRes);
        
        if(img != null){
        	size = new Rect();
        	size.left = 0;
        	size.right = img.getIntrinsicWidth();
        	size.top = 0;
        	size.bottom = img.getIntrinsicHeight();
        }
        }
        return size;
    }

    public int getKeypadType() {
        return keypadType;
 
      }
	
	/**
	 * Decodes the resource, rounds its corners with a 12 px radius and wraps the result. The
	 * source bitmap is recycled because roundCorners draws into a separate bitmap.
	 */
	public static Drawable loadRoundedDrawable(Resources resources, int id) {
		Drawable savedDrawable = null;
		Bitmap mBitmap = BitmapFactory.decodeResource(resources, id);
		
		Bitmap rounded = roundCorners(mBitmap, (float) 12.0);
		savedDrawable = new BitmapDrawable(resources, rounded);
		mBitmap.recycle();
		return savedDrawable;
	}
	
	// Returns a copy of the bitmap with rounded corners.
	static public Bitmap roundCorners(Bitmap tmp, float cornerRoundA) {
		
		int picWidth = tmp.getWidth();
		int picHeight = tmp.getHeight();
		// ARGB_8888 keeps an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, picWidth, picHeight);
		RectF rectF = new RectF(rect);
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Only the mask's coverage matters: SRC_IN then keeps source pixels only where the rounded
		// rectangle was drawn, leaving the corners transparent.
		paint.setColor(0xFF424242);
		canvas.drawRoundRect(rectF, cornerRoundA, cornerRoundA, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(tmp, rect, rect, paint);
		return output;
	}

	/**
	 * Ignores null and function keys. Pressed keys use the pressed image (the type-4 one for type
	 * 4); released keys follow the narrow or wide rule of applyKeyBackground.
	 */
	private void setKeyPressed(KeyButton button, boolean presed) {
		
		if ((button == null) || (button.code < 0)) {
			
			return;
		}

		if (presed) {
			if (keypadType == KEY_COUNT_FOUR) {
				button.setBackgroundResource(pressedBg4);
			} else {
				button.setBackgroundResource(pressedBg);
			}
		} else {				
			if (keypadType == KEY_COUNT_FOUR) {
				button.setBackgroundResource(normalBg4);
			} 
			else if (keypadType != 9 && button.code < 10) {
				button.setBackgroundResource(normalBg);
			}
			else {
				button.setBackgroundResource(wideBg);
			}
		}
		
	}
	
    /**
     * Forwards any clicked KeyButton to the listener. In touchMode 0 character keys have no click
     * listener and are reported from onInterceptTouchEvent instead.
     */
    @Override
    public void onClick(View v) {

		if (actionListener != null) {
	            
			if (v instanceof KeyButton) {
				KeyButton key = (KeyButton) v;
		        	actionListener.onKey(key);
			}	

		}	
    }

	public boolean isSupported() {
		return this.supported;
	}
	
	public void setKeypadActionListener(IKeypadActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public float getScaleRate() {
		return keyScale;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returning false leaves the event unconsumed, so the superclass and children go on handling
	 * it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
