/*
 * Collects keypad input in an Android view while keeping typed keys only as encrypted 16-byte
 * blocks, and shows images, masks or empty text views for each entry. Construction packs the
 * options into a TransKeyData, inflates one of two layouts, builds the starting keypad and wires
 * the done, cancel and clear buttons; keypads then report presses back through onKey and
 * onDrawPopup. Each accepted key appends an encrypted block to cipherData, a random printable
 * character to dummyText and one view to imageKeyContainer, and backspace and clear undo all three
 * together, so cipherData holds inputCount blocks and dummyText holds inputCount characters. Done
 * and cancel hand an Intent filled by setIntentData to the listener set with setTransKeyListener,
 * and setWindow must be called before the first key popup is drawn.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Acts as the click listener for its own buttons and as the action listener of every keypad it
 * creates, so all input flows back into this class.
 */
public class TransKeyView extends LinearLayout 
                implements View.OnClickListener, IKeypadActionListener {
        
        /**
         * Supplies the hint shown while nothing is entered, and the text size and height used to
         * size the entry views; entries themselves go into imageKeyContainer, never into this
         * field's text.
         */
        private EditText editText; 
        /**
         * Screen scaledDensity, set in init; it multiplies the stored padding values and the
         * 3-unit right margin of text entries, e.g. 2.0 turns a margin of 3 into 6 pixels.
         */
        private float m_iScale; 
        /**
         * Frame that holds the active keypad; showKeypad adds each new keypad here and removes the
         * previous curKeyPad.
         */
        private FrameLayout keypadContainer;
        /**
         * Container for the key zoom popup, looked up by getPopupRes; its children carry Integer
         * tags 0 (popup background) and 1 (key image) so TouchZoomDown can find and reuse them.
         * While it is null no popup is shown.
         */
        private RelativeLayout m_containerZoom;
        private Drawable m_dNumberPopup;        // popup background of the number keypad
        private Drawable m_dLeftQuertyPopup;    // popup backgrounds of the qwerty keypads
        private Drawable m_dMidQuertyPopup;
        private Drawable m_dRightQuertyPopup;
        /**
         * Row of entries: one view per input, plus a CursorView and an invisible placeholder image
         * right after it when showCursor is set. Backspace removes the last child, so the cursor
         * pair is taken out first to leave a real entry at the end.
         */
        private LinearLayout imageKeyContainer;
        /**
         * Scroll view around imageKeyContainer; setScroll moves it fully right so the newest entry
         * stays visible, and it gets side margins when the clear button is off.
         */
        private HorizontalScrollView keyscrollView;
        /**
         * Clear-all button; visible only while at least one entry exists (see FetchComplete), and
         * a click wipes all input state.
         */
        private ImageButton m_btnClearAll = null;
        /**
         * Done and cancel buttons; onClick tells them apart by comparing view ids.
         */
        ImageButton m_buttonDone = null;
        ImageButton m_buttonCancel = null;
        /**
         * Preview of the most recent key, filled from a resource named
         * m_CustomNaviLastInputImage_Prefix plus the key image name; emptied on backspace, clear,
         * done and cancel.
         */
        private ImageView m_lastInputView = null;
        /**
         * Keypad on screen. Its keypadType (4 for the number keypad, 5 to 9 for those built by
         * showKeypad) decides shift targets, popup style and the first byte of every encrypted
         * block.
         */
        private KeypadView curKeyPad;
        /**
         * One slot per keypad type 5 to 9, indexed by keypadType - 5; showKeypad replaces a slot
         * each time it builds that keypad.
         */
        private KeypadView[] normalKeypad;
        /**
         * Created by loadSound only when useSound is set; soundid stays 0 if the sound resource
         * cannot be found, and playBtnEffectOnlyResSound skips playing then.
         */
        private SoundPool sound_pool;
        private int soundid;
        Context context;
        Resources resources;
        private static final String LOG_TAG = "";
        final private String passwordChar = "";
        /**
         * Drawable name of the mask image that replaces hidden entries and fills the cursor
         * placeholder.
         */
        static String KEY_PRE_STRING_INPUT_PASSWORD = "";
        /**
         * Image name prefixes used by DisplayImage when rebuilding entries: index 0 for lowercase
         * letters, 1 for uppercase letters, 2 for digits and for key offsets 10 to 20, 3 for the
         * other symbol keys; a letter index or key offset is appended to the prefix.
         */
        static String[] KEY_PRE_STRING_INPUT = {DataCipher.decode(""),
                        StringDecoder.decode(""),
                        DataCipher.decode(""),
                        StringDecoder.decode(""),
                        DataCipher.decode("")};
        /**
         * All input state for this view, including inputCount, cipherData and dummyText. init
         * keeps the passed object itself, so the TransKeyData given to copyFromData is shared with
         * the new view rather than duplicated.
         */
        TransKeyData transKeyViewData;
        /**
         * Encrypts each 16-byte block in handleCharacter, decrypts stored blocks in DisplayImage
         * and supplies the secure key used for every HMAC in setIntentData.
         */
        TransKeyCipher transKeyCipher;
        /**
         * Receives done and cancel Intents. handleClose and handleCancel check it for null,
         * completeTranskey calls it directly, and onClick ignores all buttons while it is null.
         */
        ITransKeyActionListener listener;
        /**
         * Window set through setWindow; getStatusBarHeight dereferences it the first time
         * onDrawPopup runs, so it must be set before then.
         */
        Window kWindow = null;
        /**
         * Status bar height in pixels, measured once by getStatusBarHeight (guarded by
         * m_isGetStatusBar) and subtracted from popup positions.
         */
        int  m_iStatusBarHeight = 0;
        boolean m_isGetStatusBar = false;
        String  m_CustomNaviLastInputImage_Prefix = ""; // prefix of the image names shown in the last input view
        /**
         * Locked-uppercase state for one-shot shift. Field initializers run before the
         * constructors call init, so the value copied into new data there is false; the copy path
         * restores it from the saved data instead.
         */
        public boolean m_isUpperFixMode = false;
        /**
         * Copied from the data in init; when false the clear button is removed from the layout and
         * the input row gets side margins instead.
         */
        boolean m_useClearButton = true;
        String m_lastImageStr = null; // name of the last input image, used to reload the last input view
        
        int m_hideTimerDelay = 2;   // seconds before the last input is masked
        boolean m_SameKeyEncryptEnable = false; // fill each key block with random bytes so equal keys encrypt differently
        boolean m_UseNumpadCancelBtn = false;   // show a cancel button on the number keypad
        /**
         * When not empty, dialogs use this as their title and the message as their body; when
         * empty, the message itself becomes the title.
         */
        String popupTitleMsg = "";
        
        /**
         * Short-form setup: copies the given options into a fresh TransKeyData and hands it to the
         * main init, leaving every option not set here at its TransKeyData default. currentKeypad
         * starts equal to inputType so the main init opens that keypad.
         */
        private void init(TransKeyCipher transKeyCipher, int inputType, int maskingType,
                String title, int maxLength, int minLength, int uniqueIdMode,
                boolean symbolLocked, boolean ignoreFunctionKey, boolean useAltLanguage,
                String hint, String maxLengthMessage, String minLengthMessage,
                boolean sameKeyEncrypt, String popupTitle) throws Exception {
                TransKeyData tmpData = new TransKeyData();
                tmpData.inputType = inputType;
                tmpData.maskingType = maskingType;
                tmpData.title = title;
                tmpData.currentKeypad = inputType;
                tmpData.maxLength = maxLength;
                tmpData.minLength = minLength;
                tmpData.uniqueIdMode = uniqueIdMode;
                tmpData.symbolLocked = symbolLocked;
                tmpData.ignoreFunctionKey = ignoreFunctionKey;
                tmpData.useAltLanguage = useAltLanguage;
                tmpData.hint = hint;
                tmpData.maxLengthMessage = maxLengthMessage;
                tmpData.minLengthMessage = minLengthMessage;
                tmpData.upperFixMode = m_isUpperFixMode;
                tmpData.sameKeyEncrypt = sameKeyEncrypt;
                tmpData.popupTitle = popupTitle;
                
                this.init(transKeyCipher, tmpData);
        }
        
        /**
         * Full constructor: every layout, sound, theme and behaviour option is passed explicitly
         * and stored in a new TransKeyData before the view is built.
         */
        public TransKeyView(Context context, TransKeyCipher transKeyCipher, int inputType, int maskingType,
                        String title, int maxLength, int minLength, int uniqueIdMode,
                        boolean symbolLocked, boolean ignoreFunctionKey, boolean useAltLanguage,
                        String hint, String maxLengthMessage, String minLengthMessage,
                        int line3Padding, int topPadding, int highestTopPadding, int shrinkPercent,
                        boolean showCursor, String symbolLockedMessage, int textSize, boolean useSound,
                        int keyStyle, int keypadMode, boolean keypadFlag, boolean keypadOption,
                        boolean oneShotShift, int colorTheme, boolean useClearButton,
                        boolean useNumpadCancel, boolean sameKeyEncrypt, String popupTitle) throws Exception {
                
                // super must come first; init then reads getContext and getResources, which depend
                // on the context given to the view.
                super(context); 
                init(transKeyCipher, inputType, maskingType, title, maxLength, minLength, 
                                uniqueIdMode, symbolLocked, ignoreFunctionKey, useAltLanguage,
                                hint, maxLengthMessage, minLengthMessage, line3Padding,
                                topPadding, highestTopPadding, shrinkPercent, showCursor,
                                symbolLockedMessage, textSize, useSound, keyStyle,
                                keypadMode, keypadFlag, keypadOption, oneShotShift,
                                colorTheme, useClearButton, useNumpadCancel, sameKeyEncrypt, popupTitle);
        }
        
        /**
         * Reduced constructor for the common options; the rest keep the TransKeyData defaults.
         */
        public TransKeyView(Context context, TransKeyCipher transKeyCipher, int inputType, int maskingType,
                        String title, int maxLength, int minLength, int uniqueIdMode,
                        boolean symbolLocked, boolean ignoreFunctionKey, boolean useAltLanguage,
                        String hint, String maxLengthMessage, String minLengthMessage,
                        boolean sameKeyEncrypt, String popupTitle) throws Exception {
                super(context);
                init(transKeyCipher, inputType, maskingType, title, maxLength, minLength, uniqueIdMode,
                                symbolLocked, ignoreFunctionKey, useAltLanguage, hint,
                                maxLengthMessage, minLengthMessage, sameKeyEncrypt, popupTitle);
        }
        
        /**
         * Creates a view from saved TransKey data.
         */
        TransKeyView(Context context, TransKeyCipher transKeyCipher, TransKeyData transkeyData) 
                                throws Exception {
                super(context);
                // Passing true takes the copy path, which restores the upper-lock state from the
                // data and generates a fresh number keypad layout.
                init(transKeyCipher, transkeyData, true);
        }
        
        /**
         * Rebuilds a view around previously saved input data. The Serializable is cast straight to
         * TransKeyData, so any other type throws ClassCastException, and DisplayImage decrypts the
         * stored blocks with the given cipher during construction.
         */
        public static TransKeyView copyFromData(Context context, TransKeyCipher transKeyCipher, 
                        Serializable transkeyData) throws Exception {
                
            TransKeyView tKeyView =  new TransKeyView(context, transKeyCipher, (TransKeyData)transkeyData);
            
            return tKeyView;
        }
        
        /**
         * Long-form setup: copies every option into a fresh TransKeyData, including paddings,
         * cursor, text size, sound, theme and button flags, then runs the main init.
         */
        private void init(TransKeyCipher transKeyCipher, int inputType, int maskingType,
                        String title, int maxLength, int minLength, int uniqueIdMode,
                        boolean symbolLocked, boolean ignoreFunctionKey, boolean useAltLanguage,
                        String hint, String maxLengthMessage, String minLengthMessage,
                        int line3Padding, int topPadding, int highestTopPadding, int shrinkPercent,
                        boolean showCursor, String symbolLockedMessage, int textSize, boolean useSound,
                        int keyStyle, int keypadMode, boolean keypadFlag, boolean keypadOption,
                        boolean oneShotShift, int colorTheme, boolean useClearButton,
                        boolean useNumpadCancel, boolean sameKeyEncrypt, String popupTitle) throws Exception {
                
                TransKeyData tmpData = new TransKeyData();
                tmpData.inputType = inputType; 
                tmpData.maskingType = maskingType;
                tmpData.title = title;
                tmpData.currentKeypad = inputType;
                tmpData.maxLength = maxLength;
                tmpData.minLength = minLength;
                tmpData.uniqueIdMode = uniqueIdMode;
                tmpData.symbolLocked = symbolLocked;
                tmpData.ignoreFunctionKey = ignoreFunctionKey;
                tmpData.useAltLanguage = useAltLanguage;
                tmpData.hint = hint;
                tmpData.maxLengthMessage = maxLengthMessage;
                tmpData.minLengthMessage = minLengthMessage;
                tmpData.line3Padding = line3Padding;
                tmpData.topPadding = topPadding;
                tmpData.highestTopPadding = highestTopPadding;
                tmpData.shrinkPercent = shrinkPercent;
                tmpData.showCursor = showCursor;
                tmpData.symbolLockedMessage = symbolLockedMessage;
                tmpData.textSize = textSize; 
                tmpData.useSound = useSound;    
                tmpData.keyStyle = keyStyle;
                tmpData.keypadMode = keypadMode;
                tmpData.keypadFlag = keypadFlag;
                tmpData.keypadOption = keypadOption;
                tmpData.oneShotShift = oneShotShift;
                tmpData.colorTheme = colorTheme;
                tmpData.useClearButton = useClearButton;
                
                tmpData.upperFixMode = m_isUpperFixMode;
                
                tmpData.useNumpadCancel = useNumpadCancel;
                tmpData.sameKeyEncrypt = sameKeyEncrypt;
                
                tmpData.popupTitle = popupTitle;
                                
                this.init(transKeyCipher, tmpData);
        }

        /**
         * Main build sequence. Data and cipher are stored first because every later step reads
         * them; the layout is inflated before any findViewById; the keypad is created before
         * entries are restored because sizing uses curKeyPad.getScaleRate(); the cursor and
         * FetchComplete come last so hint, clear button and space key reflect any restored
         * entries.
         */
        private void init(TransKeyCipher transKeyCipher, TransKeyData transkeyData) 
                                                throws Exception {
                this.transKeyViewData = transkeyData;
                this.transKeyCipher = transKeyCipher;
    
                this.context = this.getContext();
                this.resources = this.getResources();
                
                String packageName = context.getPackageName();
                // Optional background image; getIdentifier returns 0 when no such resource exists,
                // so the background is set only when one is found.
                int rId = resources.getIdentifier(StringDecoder.decode(""),
        			DataCipher.decode(""), packageName);
                if(rId > 0) {
                	this.setBackgroundResource(rId);
                }
                
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(StringDecoder.decode(""));
                // StringDecoder, loaded with the context, decides which of the two layouts is
                // inflated; the chosen one is added as this LinearLayout's child.
                StringDecoder tk = new StringDecoder();
                tk.load(context);
                boolean useAlternateLayout = tk.isAlternateLayout();
                if(useAlternateLayout) {
                	this.addView(inflater.inflate(resources.getIdentifier(DataCipher.decode(""), 
                			StringDecoder.decode(""), packageName), null));
                } else {
                	this.addView(inflater.inflate(resources.getIdentifier(DataCipher.decode(""),
				    		 StringDecoder.decode(""), packageName), null));
                }
                
                // Read before the buttons are wired, since it decides whether the clear button is
                // shown.
                m_useClearButton = transKeyViewData.useClearButton;
                
                // scale according to the physical screen density
                m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;
                
                // Stored paddings are multiplied by scaledDensity and truncated to pixels, e.g.
                // 2.0 × 5 gives 10 and 1.5 × 5 gives 7; these pixel values go to the keypads built
                // in showKeypad.
                m_line3Padding = (int) (m_iScale*this.transKeyViewData.line3Padding);
                m_topPadding = (int) (m_iScale*this.transKeyViewData.topPadding);
                m_highestTopPadding = (int) (m_iScale*this.transKeyViewData.highestTopPadding);   
                
                // Copied to fields because showKeypad and handleCharacter read the fields, not the
                // data.
                m_UseNumpadCancelBtn = transkeyData.useNumpadCancel;
                m_SameKeyEncryptEnable = transkeyData.sameKeyEncrypt;
                
                keypadContainer = (FrameLayout) 
                    findViewById(resources.getIdentifier(DataCipher.decode(""), 
                        StringDecoder.decode(""), packageName));
                // Five slots, one per keypad type 5 to 9.
                normalKeypad = new KeypadView[5];
                
                // Kept for the dialogs built later in showMinMessageDialog and onKey, which choose
                // their title style from it.
                popupTitleMsg = transkeyData.popupTitle;
                
                // Input type 4 builds its keypad here rather than through showKeypad. When
                // keypadLayouts[0] already holds a layout it is passed to the keypad, otherwise a
                // new one is generated; either way the keypad's layoutData is written back so a
                // later rebuild can pass it again.
                if(transKeyViewData.inputType == 4) {
                    
                    // Loads the popup container and backgrounds before any key can request a
                    // popup.
                    getPopupRes();
                    
                    if(transKeyViewData.keypadLayouts[0] == null)
                    {
                        this.curKeyPad = new KeypadView(context, 4, 2, 
                                       transKeyViewData.inputCount, transKeyViewData.useAltLanguage,  transKeyViewData.useSound,  transKeyViewData.keyStyle, 
                                       transKeyViewData.topPadding,  transKeyViewData.highestTopPadding,  transKeyViewData.keypadFlag, 
                                       transKeyViewData.keypadOption,    transKeyViewData.colorTheme, m_isUpperFixMode, 
                                       false, false, m_UseNumpadCancelBtn);
                    }
                    else
                    {
                        this.curKeyPad = new KeypadView(context, 4, 2, transKeyViewData.keypadLayouts[0], 
                                transKeyViewData.inputCount, transKeyViewData.useAltLanguage,  transKeyViewData.useSound,  transKeyViewData.keyStyle, 
                                 transKeyViewData.keypadFlag, transKeyViewData.keypadOption,    transKeyViewData.colorTheme, m_isUpperFixMode,
                                 false, false, m_UseNumpadCancelBtn);
                    }
                    // Routes this keypad's key presses and popup requests to onKey and
                    // onDrawPopup.
                    this.curKeyPad.setKeypadActionListener(this);
                    
                    // keep the number keypad layout for later reuse
                    transKeyViewData.keypadLayouts[0] = this.curKeyPad.layoutData;
                    
                    this.keypadContainer.addView(this.curKeyPad);
                } else {
                    // Other input types open on the keypad named by currentKeypad; a value outside
                    // 5 to 9 makes showKeypad return early and leaves curKeyPad null.
                    this.showKeypad(transKeyViewData.currentKeypad);
                }
                
                TextView title = (TextView) 
                    findViewById(resources.getIdentifier(DataCipher.decode(""), 
                        StringDecoder.decode(""), packageName));
                title.setText(transKeyViewData.title);
                
                // The done button is set up only if the layout has it (id not 0). Its image name
                // is a base name plus a suffix chosen by colorTheme; a theme outside 1 to 7 keeps
                // the bare base name.
                int rButtonClosed = resources.getIdentifier(DataCipher.decode(""), 
                        StringDecoder.decode(""), packageName);
                if(rButtonClosed != 0) {
                	m_buttonDone = (ImageButton)findViewById(rButtonClosed);
                	String rButtonClosedImgName = DataCipher.decode("");
                		switch (transkeyData.colorTheme) 
                		{
                			case 1 :
                				rButtonClosedImgName += StringDecoder.decode(""); 
                				break;
                			case 2 : 
                				rButtonClosedImgName += DataCipher.decode(""); 
                				break;
                			case 3 : 
                				rButtonClosedImgName += StringDecoder.decode(""); 
                				break;
                			case 4 : 
                				rButtonClosedImgName += StringDecoder.decode(""); 
                				break;
                			case 5 : 
                				rButtonClosedImgName += DataCipher.decode(""); 
                				break;
                			case 6 :
                				rButtonClosedImgName += StringDecoder.decode("");
                				break;
                			case 7 : 
                				rButtonClosedImgName += DataCipher.decode(""); 
                				break;
                		}
                		// The composed name is resolved through getIdentifier and the result
                		// replaces the button id as the image id.
                		rButtonClosed = resources.getIdentifier(rButtonClosedImgName, DataCipher.decode(""), 
                        		packageName);
                	if(m_buttonDone != null) 
                	{
                		m_buttonDone.setBackgroundResource(rButtonClosed);
                		m_buttonDone.setOnClickListener(this);
                	}
                }
                
                
                // Cancel button follows the same pattern: set up only when its id resolves, image
                // chosen by a colorTheme suffix, themes outside 1 to 7 keeping the base name.
                int rButtonCanceled = resources.getIdentifier(StringDecoder.decode(""), 
                                DataCipher.decode(""), packageName);
                if(rButtonCanceled != 0) {
                	m_buttonCancel = (ImageButton)findViewById(rButtonCanceled);
                	String rButtonCanceledImgName = StringDecoder.decode("");
                		switch (transkeyData.colorTheme) 
                		{
                			case 1 :
                				rButtonCanceledImgName += DataCipher.decode(""); 
                				break;
                			case 2 : 
                				rButtonCanceledImgName += StringDecoder.decode(""); 
                				break;
                			case 3 : 
                				rButtonCanceledImgName += DataCipher.decode(""); 
                				break;
                			case 4 : 
                				rButtonCanceledImgName += DataCipher.decode(""); 
                				break;
                			case 5 : 
                				rButtonCanceledImgName += StringDecoder.decode(""); 
                				break;
                			case 6 : 
                				rButtonCanceledImgName += DataCipher.decode(""); 
                				break;
                			case 7 : 
                				rButtonCanceledImgName += StringDecoder.decode(""); 
                				break;
                		}
                		rButtonCanceled = resources.getIdentifier(rButtonCanceledImgName, StringDecoder.decode(""), 
                				packageName);
                	if(m_buttonCancel != null)
                	{
                		m_buttonCancel.setBackgroundResource(rButtonCanceled);
                		m_buttonCancel.setOnClickListener(this);
                	}
                }
                
                // When clearing is disabled the button is set to GONE, so it takes no space in the
                // row; otherwise this view handles its clicks.
                int clearBtn = resources.getIdentifier(DataCipher.decode(""), 
                		StringDecoder.decode(""), packageName);
                m_btnClearAll = (ImageButton) this.findViewById(clearBtn);
                if(clearBtn != 0)
                {
                	if(m_useClearButton) 
                	{
                		m_btnClearAll.setOnClickListener(this);
                	}
                	else
                	{
                		m_btnClearAll.setVisibility(View.GONE);
                	}
                }
                
                // Found before entries are redrawn, because displayText and addCursorView read its
                // text size and height.
                editText = 
                    (EditText) findViewById(resources.getIdentifier(DataCipher.decode(""), 
                    StringDecoder.decode(""), packageName));
                
                // A positive textSize overrides the layout's size, in sp; 0 or less keeps the
                // layout value, which also becomes the base size for text entries.
                if(transkeyData.textSize > 0) 
                {
                	editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transkeyData.textSize);
                }
                
                // Optional preview of the last key; later uses check it for null, except
                // reloadLastInput.
                m_lastInputView = (ImageView)
                    findViewById(resources.getIdentifier(DataCipher.decode(""), 
                    StringDecoder.decode(""), packageName));
                
                // Entries, cursor pairs and placeholders all live in this row.
                imageKeyContainer = (LinearLayout) 
                    findViewById(resources.getIdentifier(DataCipher.decode(""), 
                        StringDecoder.decode(""), packageName));
               
                keyscrollView = (HorizontalScrollView)findViewById(resources.getIdentifier(DataCipher.decode(""), 
                                                StringDecoder.decode(""), packageName));
                
                // without the clear button the input row gets side margins
                if(!m_useClearButton) 
                {
                        // 8 dp converted to pixels, e.g. 24 px at density 3.0, placed left and
                        // right of the scroll view so the input row keeps a gap from the edges
                        // when the clear button is absent.
                        ViewGroup.MarginLayoutParams scroll = 
                        		(ViewGroup.MarginLayoutParams) keyscrollView.getLayoutParams();
                        
                        int px = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics());
                        
                        scroll.setMargins(px, 0, px, 0);
                }
                
                // Non-empty dummyText means the data already holds input, since it grows with
                // inputCount, so the existing entries are redrawn before the cursor is placed.
                if(this.transKeyViewData.dummyText.length() > 0) 
                {
                	if(this.transKeyViewData.maskingType != 0 && 
                	   	this.transKeyViewData.maskingType != 1 && 
                		this.transKeyViewData.maskingType != 2 && 
                		this.transKeyViewData.maskingType != 3 &&
                		this.transKeyViewData.maskingType == 4) 
                	{
                		this.displayText();
                    } 
                	else 
                    {
                        this.DisplayImage();
                    }
                }
                
                // Any cursor pair left by the redraw is removed and a new one is added at the end,
                // so exactly one pair follows the last entry.
                removeCursorView(this.imageKeyContainer);
                resumeCursor();
                
                // Sets the hint, clear button visibility and space key state for the current
                // count.
                FetchComplete();
                
                // The SoundPool exists only when useSound is set; playBtnEffectOnlyResSound checks
                // the same flag before touching it.
                if (this.transKeyViewData.useSound) {
                        this.loadSound(context);
                }

        }
        
        /**
         * Copy-path setup used by the saved-data constructor. It follows the main init but
         * restores m_isUpperFixMode from the data, passes useNumpadCancel from the data directly
         * to the number keypad, and empties the last-input preview at the end.
         */
        private void init(TransKeyCipher transKeyCipher, TransKeyData transkeyData, boolean isCopy) 
                                                throws Exception {
                this.transKeyViewData = transkeyData;
                this.transKeyCipher = transKeyCipher;
    
                this.context = this.getContext();
                this.resources = this.getResources();
                
                String packageName = context.getPackageName();
                int rId = resources.getIdentifier(StringDecoder.decode(""),
        			DataCipher.decode(""), packageName);
                if(rId > 0) {
                	this.setBackgroundResource(rId);
                }
                
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(StringDecoder.decode(""));
                StringDecoder tk = new StringDecoder();
                tk.load(context);
                boolean useAlternateLayout = tk.isAlternateLayout();
                if(useAlternateLayout) {
                	this.addView(inflater.inflate(resources.getIdentifier(DataCipher.decode(""), 
                			StringDecoder.decode(""), packageName), null));
                } else {
                	this.addView(inflater.inflate(resources.getIdentifier(DataCipher.decode(""),
				    		 StringDecoder.decode(""), packageName), null));
                }
                
                m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;
                
                m_line3Padding = (int) (m_iScale*this.transKeyViewData.line3Padding);
                m_topPadding = (int) (m_iScale*this.transKeyViewData.topPadding);
                m_highestTopPadding = (int) (m_iScale*this.transKeyViewData.highestTopPadding);   
                
                m_useClearButton = transKeyViewData.useClearButton;
                m_SameKeyEncryptEnable = transKeyViewData.sameKeyEncrypt;
                
                keypadContainer = (FrameLayout) 
                    findViewById(resources.getIdentifier(DataCipher.decode(""), 
                        StringDecoder.decode(""), packageName));
                normalKeypad = new KeypadView[5];
                // Restored before any keypad is built, because showKeypad passes this flag to
                // every keypad it creates.
                m_isUpperFixMode = transKeyViewData.upperFixMode;
                
                popupTitleMsg = transkeyData.popupTitle;
                
                if(transKeyViewData.inputType == 4) {
                    getPopupRes();
                    // With isCopy set, the number keypad gets a freshly generated layout instead
                    // of keypadLayouts[0], and the new layout then replaces the saved one.
                    if(isCopy)
                    {
                        this.curKeyPad = new KeypadView(context, 4, 2, 
                                       transKeyViewData.inputCount, transKeyViewData.useAltLanguage,  transKeyViewData.useSound,  transKeyViewData.keyStyle, 
                                       transKeyViewData.topPadding,  transKeyViewData.highestTopPadding,  transKeyViewData.keypadFlag, 
                                       transKeyViewData.keypadOption,    transKeyViewData.colorTheme, transKeyViewData.upperFixMode, 
                                       false, false, transKeyViewData.useNumpadCancel);
                    }
                    else
                    {
                        this.curKeyPad = new KeypadView(context, 4, 2, transKeyViewData.keypadLayouts[0], 
                                transKeyViewData.inputCount, transKeyViewData.useAltLanguage,  transKeyViewData.useSound,  transKeyViewData.keyStyle, 
                                 transKeyViewData.keypadFlag, transKeyViewData.keypadOption,    transKeyViewData.colorTheme, transKeyViewData.upperFixMode,
                                 false, false, transKeyViewData.useNumpadCancel);
                    }
                    this.curKeyPad.setKeypadActionListener(this);
                    transKeyViewData.keypadLayouts[0] = this.curKeyPad.layoutData;
                    this.keypadContainer.addView(this.curKeyPad);
                } else {
                    this.showKeypad(transKeyViewData.currentKeypad);
                }
                
                TextView title = (TextView) 
                    findViewById(resources.getIdentifier(DataCipher.decode(""), 
                        StringDecoder.decode(""), packageName));
                title.setText(transKeyViewData.title);
                
                int rButtonClosed = resources.getIdentifier(DataCipher.decode(""), 
                        StringDecoder.decode(""), packageName);
                if(rButtonClosed != 0) {
                	m_buttonDone = (ImageButton)findViewById(rButtonClosed);
                	String rButtonClosedImgName = DataCipher.decode("");
                		switch (transKeyViewData.colorTheme) 
                		{
                			case 1 :
                				rButtonClosedImgName += StringDecoder.decode(""); 
                				break;
                			case 2 : 
                				rButtonClosedImgName += DataCipher.decode(""); 
                				break;
                			case 3 : 
                				rButtonClosedImgName += StringDecoder.decode(""); 
                				break;
                			case 4 : 
                				rButtonClosedImgName += StringDecoder.decode(""); 
                				break;
                			case 5 : 
                				rButtonClosedImgName += DataCipher.decode(""); 
                				break;
                			case 6 :
                				rButtonClosedImgName += StringDecoder.decode("");
                				break;
                			case 7 : 
                				rButtonClosedImgName += DataCipher.decode(""); 
                				break;
                		}
                	rButtonClosed = resources.getIdentifier(rButtonClosedImgName, DataCipher.decode(""), 
                        		packageName);
                	m_buttonDone.setBackgroundResource(rButtonClosed);
                }
                m_buttonDone.setOnClickListener(this);
                
                String backImgName = StringDecoder.decode("");
                switch (transKeyViewData.colorTheme) 
                {
                	case 1 :
                		backImgName += DataCipher.decode(""); 
                		break;
                }
                int backId = resources.getIdentifier(backImgName, StringDecoder.decode(""), packageName);
                ImageView backView = (ImageView) findViewById(rButtonClosed);
                if(backView != null)
                {
                	backView.setBackgroundResource(backId);
                }
                
                int rButtonCanceled = resources.getIdentifier(DataCipher.decode(""), 
                                StringDecoder.decode(""), packageName);
                // Cancel button image chosen the same way as the done button's, by a colorTheme
                // suffix; themes outside 1 to 7 keep the base name.
                if(rButtonCanceled != 0) {
                	m_buttonCancel = (ImageButton)findViewById(rButtonCanceled);
                	String rButtonCanceledImgName = DataCipher.decode("");
                		switch (transKeyViewData.colorTheme) 
                		{
                			case 1 :
                				rButtonCanceledImgName += StringDecoder.decode(""); 
                				break;
                			case 2 : 
                				rButtonCanceledImgName += DataCipher.decode(""); 
                				break;
                			case 3 : 
                				rButtonCanceledImgName += StringDecoder.decode(""); 
                				break;
                			case 4 : 
                				rButtonCanceledImgName += StringDecoder.decode(""); 
                				break;
                			case 5 : 
                				rButtonCanceledImgName += DataCipher.decode(""); 
                				break;
                			case 6 : 
                				rButtonCanceledImgName += StringDecoder.decode(""); 
                				break;
                			case 7 : 
                				rButtonCanceledImgName += DataCipher.decode(""); 
                				break;
                		}
                	int rCanceledImg = resources.getIdentifier(rButtonCanceledImgName, DataCipher.decode(""), 
                				packageName);
                	m_buttonCancel.setBackgroundResource(rCanceledImg);
                	m_buttonCancel.setOnClickListener(this);
                }
                
                int clearBtn = resources.getIdentifier(StringDecoder.decode(""), 
                		DataCipher.decode(""), packageName);
                m_btnClearAll = (ImageButton) this.findViewById(clearBtn);
                if(clearBtn != 0)
                {
                	if(m_useClearButton) 
                	{
                		m_btnClearAll.setOnClickListener(this);
                	}
                	else
                	{
                		m_btnClearAll.setVisibility(View.GONE);
                	}
                }
                
                editText = 
                    (EditText) findViewById(resources.getIdentifier(StringDecoder.decode(""), 
                    DataCipher.decode(""), packageName));
                
                if(transKeyViewData.textSize > 0) 
                {
                	editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, transKeyViewData.textSize);
                }
                
                m_lastInputView = (ImageView)
                    findViewById(resources.getIdentifier(StringDecoder.decode(""), 
                    DataCipher.decode(""), packageName));
                
                imageKeyContainer = (LinearLayout) 
                    findViewById(resources.getIdentifier(StringDecoder.decode(""), 
                        DataCipher.decode(""), packageName));
               
                keyscrollView = (HorizontalScrollView)findViewById(resources.getIdentifier(StringDecoder.decode(""), 
                                                DataCipher.decode(""), packageName));
                
                if(!m_useClearButton) 
                {
                        ViewGroup.MarginLayoutParams scroll = 
                        		(ViewGroup.MarginLayoutParams) keyscrollView.getLayoutParams();
                        
                        int px = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 8.0F, getResources().getDisplayMetrics());
                        
                        scroll.setMargins(px, 0, px, 0);
                }
                
                // Entries are redrawn only when input exists: masking types other than 0, 2, 3 and
                // 4 (for example 1) are shown as text views, the rest are rebuilt from the
                // decrypted blocks.
                if(this.transKeyViewData.dummyText.length() > 0) 
                {
                	if(this.transKeyViewData.maskingType != 0 && 
                		this.transKeyViewData.maskingType != 2 && 
                		this.transKeyViewData.maskingType != 3 &&
                		this.transKeyViewData.maskingType != 4) 
                	{
                		this.displayText();
                    } 
                	else 
                    {
                        this.DisplayImage();
                    }
                }
                
                removeCursorView(this.imageKeyContainer);
                resumeCursor();
                
                FetchComplete();
                
                if (this.transKeyViewData.useSound) {
                        this.loadSound(context);
                }
                
                // Emptied after the redraw, since DisplayImage leaves the preview on the last
                // restored key.
                if(m_lastInputView != null) 
                {
                        m_lastInputView.setImageDrawable(null);
                }
        }
        
        /**
         * Builds a new keypad of the given type on every call, adds it to the container, then
         * removes the previous one and makes the new one current; type 7 lands in normalKeypad[2],
         * for example. Only the type 5 keypad records its layout in keypadLayouts[0]. Types
         * outside 5 to 9 return before anything is removed, so the current keypad stays.
         */
        private void showKeypad(int keypadType) {
                
                // Popup resources are loaded here for keypads 5 to 9; init loads them separately
                // for the number keypad.
                getPopupRes();
                if (keypadType == 5) {
                        // m_isUpperFixMode is read when the keypad is built, so callers set it
                        // before asking for a keypad.
                        this.normalKeypad[0] = new KeypadView(context, 5, 5, 
                                transKeyViewData.inputCount, transKeyViewData.useAltLanguage,  m_line3Padding, m_topPadding, m_highestTopPadding, transKeyViewData.symbolLocked, 
                                transKeyViewData.useSound,  transKeyViewData.keyStyle, transKeyViewData.keypadMode, transKeyViewData.keypadFlag, 
                                transKeyViewData.keypadOption, m_isUpperFixMode, transKeyViewData.colorTheme, false, false, m_UseNumpadCancelBtn );

                        this.normalKeypad[0].setKeypadActionListener(this);     
                        
                        transKeyViewData.keypadLayouts[0] = this.normalKeypad[0].layoutData;
                        
                        this.keypadContainer.addView(this.normalKeypad[0]);
                        
                }
                else if (keypadType == 6) {
                        this.normalKeypad[1] = new KeypadView(context, 6, 5, 
                                transKeyViewData.inputCount, transKeyViewData.useAltLanguage,  m_line3Padding, m_topPadding, m_highestTopPadding, transKeyViewData.symbolLocked, 
                                transKeyViewData.useSound,  transKeyViewData.keyStyle, transKeyViewData.keypadMode, transKeyViewData.keypadFlag, 
                                transKeyViewData.keypadOption, m_isUpperFixMode, transKeyViewData.colorTheme, false, false, m_UseNumpadCancelBtn );
                        
                        this.normalKeypad[1].setKeypadActionListener(this);     
                        this.keypadContainer.addView(this.normalKeypad[1]);     
                        
                }
                else if (keypadType == 7) {
                        this.normalKeypad[2] = new KeypadView(context, 7, 5, 
                                transKeyViewData.inputCount, transKeyViewData.useAltLanguage,  m_line3Padding, m_topPadding, m_highestTopPadding, transKeyViewData.symbolLocked, 
                                transKeyViewData.useSound,  transKeyViewData.keyStyle, transKeyViewData.keypadMode, transKeyViewData.keypadFlag, 
                                transKeyViewData.keypadOption, m_isUpperFixMode, transKeyViewData.colorTheme, false, false, m_UseNumpadCancelBtn );
                        
                        this.normalKeypad[2].setKeypadActionListener(this);     
                        this.keypadContainer.addView(this.normalKeypad[2]);     
                        
                }
                else if (keypadType == 8) {
                        this.normalKeypad[3] = new KeypadView(context, 8, 5, 
                                transKeyViewData.inputCount, transKeyViewData.useAltLanguage,  m_line3Padding, m_topPadding, m_highestTopPadding, transKeyViewData.symbolLocked, 
                                transKeyViewData.useSound,  transKeyViewData.keyStyle, transKeyViewData.keypadMode, transKeyViewData.keypadFlag, 
                                transKeyViewData.keypadOption, m_isUpperFixMode, transKeyViewData.colorTheme, false, false, m_UseNumpadCancelBtn );
                        
                        this.normalKeypad[3].setKeypadActionListener(this);     
                        this.keypadContainer.addView(this.normalKeypad[3]);
                } 
                else if (keypadType == 9) {
                        this.normalKeypad[4] = new KeypadView(context, 9, 5, 
                            transKeyViewData.inputCount, transKeyViewData.useAltLanguage,  m_line3Padding, m_topPadding, m_highestTopPadding, transKeyViewData.symbolLocked, 
                            transKeyViewData.useSound,  transKeyViewData.keyStyle, transKeyViewData.keypadMode, transKeyViewData.keypadFlag, 
                            transKeyViewData.keypadOption, m_isUpperFixMode, transKeyViewData.colorTheme, false, false, m_UseNumpadCancelBtn );
                        
                        this.normalKeypad[4].setKeypadActionListener(this);     
                        this.keypadContainer.addView(this.normalKeypad[4]);
                } 
                else {
                        return;
                }
                // The old keypad is removed only after the new one is in the container; on the
                // first call curKeyPad is still null.
                if(curKeyPad != null) { 
                        this.keypadContainer.removeView(curKeyPad);
                }
                // keypadType - 5 maps type 5 to slot 0 through type 9 to slot 4.
                curKeyPad = this.normalKeypad[keypadType - 5];
                curKeyPad.setVisibility(View.VISIBLE);
                
                // currentKeypad is saved so a view rebuilt from this data opens on the same
                // keypad, and FetchComplete reapplies the space key state to the new keypad.
                this.transKeyViewData.currentKeypad = curKeyPad.keypadType;
                FetchComplete();
        }

        /**
         * Appends a 2 px wide, full-height CursorView (-1 is MATCH_PARENT) followed by an
         * invisible copy of the mask image. The image is INVISIBLE rather than GONE, so it still
         * takes space and the row keeps the height of a masked entry; removeCursorView removes the
         * two together.
         */
        private void addCursorView(LinearLayout layout){
                CursorView cv = new CursorView(context);
                cv.setLayoutParams(new LinearLayout.LayoutParams(2, -1));
                
                layout.addView(cv);
                int rId = context.getResources().getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, 
                                StringDecoder.decode(""), context.getPackageName());
                Drawable pwdImg = context.getResources().getDrawable(rId);
                ImageView img = new ImageView(context);
                img.setImageDrawable(pwdImg);
                
                // shrink the placeholder image by the configured percentage
                if(transKeyViewData.shrinkPercent > 0)
                {
                	// Size = intrinsic × (100 − shrinkPercent) / 100 × keypad scale; e.g. 40 px
                	// wide, 25 % shrink and scale 1.5 give 40 × 75 = 3000, / 100 = 30, × 1.5 = 45.
                	int parentWidth = (int)(pwdImg.getIntrinsicWidth() * (100 - transKeyViewData.shrinkPercent) / 100f * curKeyPad.getScaleRate());
                	int parentHeight = (int)(pwdImg.getIntrinsicHeight() * (100 - transKeyViewData.shrinkPercent) / 100f * curKeyPad.getScaleRate());
                
                	float editHeight = editText.getHeight();
                	// If the result is taller than the edit text, both sides shrink so the height
                	// becomes 75 % of it: height 60 against an edit height of 40 gives rate 0.5,
                	// so 60 becomes 30 and the width halves as well.
                	if(parentHeight > editHeight) 
                	{
                		float rate = (float)(editHeight * 0.75 / parentHeight);
                		parentWidth = (int)( parentWidth * rate );
                		parentHeight = (int)( parentHeight * rate );
                	}
                	img.setLayoutParams(new LinearLayout.LayoutParams( parentWidth, parentHeight) ); 
                }
                img.setVisibility(View.INVISIBLE);
                layout.addView(img);
        }
        
        /*
         * Shows the zoom popup above a pressed key.
         * @param	rPopupBack	drawable id of the key image
         * @param	btnPopup	pressed key
         */
        public void TouchZoomDown(int rPopupBack, KeyButton btnPopup) {
        
        	int lCursorX = btnPopup.centerX;
        	int lCursorY= btnPopup.y;
        	int lQuertyScope = btnPopup.position;		// 0: left edge, 10: right edge
        	
        	Drawable imgPopupImg;
        	// The number keypad always uses its own popup background; qwerty keys pick the left,
        	// right or middle background by their position.
        	if(curKeyPad.keypadType == 4)
        	{
           		imgPopupImg = m_dNumberPopup;
        	}
        	else
        	{
        		switch (lQuertyScope) 
        		{
            		case 0:	// Left
            			imgPopupImg = m_dLeftQuertyPopup;
            			break;
            		case 10: // Right
            			imgPopupImg = m_dRightQuertyPopup;
            			break;
            		default:
            			imgPopupImg = m_dMidQuertyPopup;
            			break;
        		}
        	}
        	    
			if(m_containerZoom != null) 
			{
				// Reuses the background view from an earlier touch if the container already has
				// one, since TouchZoomUp only hid it.
				Button lZoomText = null;
				
				// reuse the existing popup background view (tag 0)
				int childCount = m_containerZoom.getChildCount();
				if(childCount > 0)
				{
					for (int i = 0; i < childCount; i++) 
					{
						View v = m_containerZoom.getChildAt(i);
						Object tag = v.getTag();
						if(tag != null)
						{
							if((Integer)tag == 0) 
							{
								lZoomText = (Button) v;
								lZoomText.setVisibility(View.VISIBLE);
							}
						}
					}
				}

				// First touch: a new background view is created and added further down, when the
				// container turned out empty.
				if(lZoomText == null) 
				{
					lZoomText = new Button(context);
					lZoomText.setTag((int) 0);	// 0 : popup background
				}

				// Without a background drawable nothing is placed or moved.
				if(imgPopupImg != null) 
				{
					lZoomText.setBackgroundDrawable(imgPopupImg );
                    
                    RelativeLayout.LayoutParams containerLayoutparam = 
                    		new RelativeLayout.LayoutParams( 
                    			RelativeLayout.LayoutParams.WRAP_CONTENT, 
                     			RelativeLayout.LayoutParams.WRAP_CONTENT );
					
					int orgWidth = imgPopupImg.getIntrinsicWidth();
					int orgHeight = imgPopupImg.getIntrinsicHeight();
					
					// Popup size is the drawable's intrinsic size times the keypad scale, e.g. 100
					// × 120 at 1.5 gives 150 × 180.
					int containerWidth = (int) (orgWidth * curKeyPad.getScaleRate());
					int containerHeight = (int)(orgHeight * curKeyPad.getScaleRate());        					

					int containerX;
					// Raises the popup so 80 % of its height sits above the key's y, and removes
					// the status bar height; e.g. y 500, height 180, status bar 60 gives 500 − 144
					// − 60 = 296.
					int containerY = lCursorY - (int)(containerHeight * 0.8) - m_iStatusBarHeight;
                    
					// Edge keys keep the popup inside the keypad: left-edge popups share the key's
					// left side, right-edge popups share its right side, others are centered, e.g.
					// centerX 300 and width 150 give 225.
					if(lQuertyScope == 0) // Left
					{
						  containerX = btnPopup.left;
					}
                    else if(lQuertyScope == 10) // Right
					{
						  containerX = btnPopup.right - containerWidth;
					}
					else // Center
					{
						  containerX = lCursorX - containerWidth / 2; 
					}             
					
					// number keypad
					if(curKeyPad.keypadType == 4) 
					{
						// The number keypad popup is not raised: it starts at the key's top-left
						// corner, less the status bar height.
						containerX = btnPopup.left;
						containerY  = lCursorY - m_iStatusBarHeight;
						
						containerLayoutparam.width = containerWidth;
						containerLayoutparam.height = containerHeight;
						containerLayoutparam.setMargins(containerX, containerY, 0, 0);
						
						// childCount was read before the background could be created, so 0 means
						// the view is new and must be added; otherwise only its layout changes.
						if(childCount == 0) 		m_containerZoom.addView(lZoomText, containerLayoutparam);
						else						lZoomText.setLayoutParams(containerLayoutparam);
					}
					else // qwerty keypads
					{
						containerLayoutparam.width = containerWidth;
						containerLayoutparam.height = containerHeight;
						containerLayoutparam.setMargins(containerX, containerY, 0, 0);
						
						if(childCount == 0) 	m_containerZoom.addView(lZoomText, containerLayoutparam);
						else					lZoomText.setLayoutParams(containerLayoutparam);
						

						// reuse the existing key image view (tag 1)
						Button lImgCharText = null;
						
						// Counted again because the background may have been added just above; the
						// key image is the second child.
						int childCount2 = m_containerZoom.getChildCount();
						if(childCount2 > 0)
						{
							for (int i = 0; i < childCount2; i++) {
								View v2 = m_containerZoom.getChildAt(i);
								Object tag2 = v2.getTag();
								if(tag2 != null) 
								{
									if((Integer)tag2 == 1) {
										lImgCharText = (Button) v2;
										lImgCharText.setVisibility(View.VISIBLE);
									}
								}
							}
						}
						
						// Created on the first qwerty touch; later touches find it by tag 1.
						if(lImgCharText == null) 
						{
							lImgCharText = new Button(context);
							lImgCharText.setTag((int)1);	// 1 : key image
						}
						
						RelativeLayout.LayoutParams imgLayoutParam = 
							new RelativeLayout.LayoutParams( 
                                RelativeLayout.LayoutParams.WRAP_CONTENT, 
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						
					    // The pressed key's image is drawn at 1.5 × its intrinsic size and then
					    // scaled, e.g. 20 × 30 becomes 30 × 45 and, at scale 1.5, 45 × 67 after
					    // truncation.
					    Drawable lImgCharTextTmp = resources.getDrawable(rPopupBack);

						lImgCharText.setBackgroundDrawable(lImgCharTextTmp);
						
						int imgWidth = (int)(lImgCharTextTmp.getIntrinsicWidth() * 1.5);
						int imgHeight = (int)(1.5 * lImgCharTextTmp.getIntrinsicHeight());	        					

						imgWidth = (int)(imgWidth * curKeyPad.getScaleRate());
						imgHeight = (int) (imgHeight * curKeyPad.getScaleRate());
						
						imgLayoutParam.width = imgWidth;
						imgLayoutParam.height = imgHeight;
						
						// center the key image inside the popup
						int imgLeft = 0;
						double adjustLeft, adjustRight, adjustTop;
						Configuration config = context.getResources().getConfiguration();
						// Landscape and portrait use different factors for the horizontal shift
						// inside edge popups and for the vertical offset.
						if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
						{
						    adjustLeft = 0.7;
						    adjustRight = 0.3;
						    adjustTop = 1.1;
						} 
						else 
						{
						    adjustLeft = 0.65;
						    adjustRight = 0.38;
						    adjustTop = 1.5;
						}
							
						// Edge popups center the image within a fraction of the width. Portrait,
						// width 150, image 45: (int)(150 × 0.65 − 45) = 52, / 2 = 26 for the left
						// popup; the right popup adds (int)(150 × 0.38) = 57 for 83; a middle
						// popup uses (150 − 45) / 2 = 52.
						if(imgPopupImg == m_dLeftQuertyPopup || imgPopupImg == m_dRightQuertyPopup) 
						{
							imgLeft = (int)(containerWidth * adjustLeft - imgWidth) / 2;
						}
						else 
						{
							imgLeft = (containerWidth - imgWidth) / 2;
						}
						// The top offset comes from the width difference scaled by adjustTop, e.g.
						// (150 − 45) / 2 = 52, × 1.5 gives 78 below the popup's top.
						int imgTop2 = (containerWidth - imgWidth) / 2;
						
						if(imgPopupImg == m_dRightQuertyPopup) 
						{
							imgLeft += (int)(containerWidth * adjustRight);
						}
						
						imgLayoutParam.setMargins(containerX + imgLeft, 
												containerY + (int)(imgTop2 * adjustTop), 
												0, 0);
						
						// A count of 1 means only the background was present, so the image view is
						// new and added; with two children it is only moved.
						if(childCount2 == 1) 	m_containerZoom.addView(lImgCharText, imgLayoutParam);
						else					lImgCharText.setLayoutParams(imgLayoutParam);
					}

				}
			}
        }
        
        /**
         * Hides every popup child instead of removing it, so the next TouchZoomDown finds the
         * tagged views again and only repositions them.
         */
        public void TouchZoomUp()
        {
                if(m_containerZoom != null) 
                {
                    int childCount = m_containerZoom.getChildCount();
                    int i = 0;
                    while(i < childCount) 
                    {
                        View v = m_containerZoom.getChildAt(i++);
                        v.setVisibility(View.INVISIBLE);
                    }
                }
        }
        
        /**
         * Returns true as soon as any child is a CursorView; a null layout gives false.
         */
        private boolean existCursorView(LinearLayout layout){
        
                boolean ret = false;
                if(layout != null)
                {
                        int childCount = layout.getChildCount();
                        int i = 0;
                        while ( i < childCount ) {
                                View cv = layout.getChildAt(i++);
                                if(cv instanceof CursorView){
                                        return true;
                                }
                        }
                }
                return ret;
        }
        
        // Removes the cursor and the placeholder image that follows it.
        private boolean removeCursorView(LinearLayout layout){
                boolean ret = false;
                
                int childCount = layout.getChildCount();
                int i = 0;
                while ( i < childCount ) {
                        View cv = layout.getChildAt(i++);
                        // The next child is fetched before removal; it is the placeholder
                        // addCursorView put right after the cursor. getChildAt returns null past
                        // the end, so a trailing cursor is removed alone, and only the first
                        // cursor found is removed.
                        View cv2 = layout.getChildAt(i);
                        if(cv instanceof CursorView){
                                layout.removeView(cv);
                                if(cv2 != null)
                                        layout.removeView(cv2);
                                return true;
                        }
                }
                return ret;
        }

        /**
         * Sets the text of the info label if the layout has one; otherwise the message is dropped.
         */
        public void setInfoMessage(String msg){
                
                String packageName = context.getPackageName();
                int rId = resources.getIdentifier(DataCipher.decode(""), 
                    StringDecoder.decode(""), packageName);
                
                TextView tv = (TextView) findViewById(rId);
                if(tv!= null) {
                        tv.setText(msg);
                }
        }
        
        /**
         * Same as setInfoMessage but for the notice label.
         */
        public void setNoticeMessage(String msg){
                
                String packageName = context.getPackageName();
                int rId = resources.getIdentifier(DataCipher.decode(""), 
                    StringDecoder.decode(""), packageName);
                
                TextView tv = (TextView) findViewById(rId);
                if(tv!= null) {
                        tv.setText(msg);
                }
        }
        
        /**
         * Pool of up to 5 streams on the music stream. soundid stays 0 when the sound resource is
         * missing, and playback checks for that.
         */
        private void loadSound(Context context) {
                
                sound_pool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
                int id = resources.getIdentifier(DataCipher.decode(""), 
                                StringDecoder.decode(""), context.getPackageName());
                if(id != 0)
                        soundid = sound_pool.load(context, id, 1);
        }

        /**
         * Plays the view's own click effect only when resource sound is off, so the two sound
         * paths never both play for one key; effect 0 is the standard click.
         */
        private void playBtnEffectOnlyInternalSound(KeyButton kButton) {
        
                if (!transKeyViewData.useSound) {
                    if(Global.debug)
                    {
                        Log.d(StringDecoder.decode(""), DataCipher.decode(""));
                    }
                    kButton.playSoundEffect(0);
                }
        }
        
        /**
         * Plays the loaded resource sound only when useSound is set, which is also the only case
         * in which loadSound created the pool.
         */
        private void playBtnEffectOnlyResSound(KeyButton kButton) {
        
                if (this.transKeyViewData.useSound) {
                    if(Global.debug)
                    {
                        Log.d(DataCipher.decode(""), StringDecoder.decode(""));
                    }
                    if(soundid != 0)
                        sound_pool.play(soundid, 1, 1, 0, 0, 1);
                }
        }
        
        /**
         * Builds the done Intent and hands it to the listener; with no listener nothing is sent. A
         * non-empty message, as passed after a cipher failure, adds an int 0 and the message as
         * extras before setIntentData adds the input data.
         */
        private void handleClose(String closeMessage) {
        
                if(listener != null) {
                        Intent intent = new Intent();
                        if(closeMessage != null && closeMessage.length() > 0){
                                intent.putExtra("", 0);
                                intent.putExtra("", closeMessage);
                        }
                        this.setIntentData(intent); 
                        listener.done(intent);
                }
        }

        /**
         * Same as handleClose but reports through listener.cancel; the input data is still
         * attached.
         */
        private void handleCancel(String closeMessage) {
        
                if(listener != null) {
                        Intent intent = new Intent();
                        if(closeMessage != null && closeMessage.length() > 0){
                                intent.putExtra("", 0);
                                intent.putExtra("", closeMessage);
                        }
                        this.setIntentData(intent);
                        listener.cancel(intent);
                }
        }
        
        /**
         * Switches between lower and upper keypads, 5 with 6 and 7 with 8; other keypads ignore
         * shift. Without one-shot shift it is a plain toggle. With it, shift on 5 shows 6 for one
         * key (handleCharacter drops back afterwards), a second shift on 6 locks uppercase and
         * rebuilds 6, and a third unlocks and returns to 5.
         */
        private void handleShift(){
                
                switch (curKeyPad.keypadType) 
                {
                        case 5:
                                showKeypad(6);
                                break;
                                
                        case 6:
                        {
                                // with one-shot shift a second press fixes the upper mode
                                if(transKeyViewData.oneShotShift)
                                {
                                        if(m_isUpperFixMode == false){
                                                // The flag is set before showKeypad so the rebuilt
                                                // keypad is created in locked mode; it is also saved
                                                // to the data for a view rebuilt later.
                                                m_isUpperFixMode = true;
                                                transKeyViewData.upperFixMode = true;
                                                showKeypad(6);
                                        } else {
                                                m_isUpperFixMode = false;
                                                transKeyViewData.upperFixMode = false;
                                                showKeypad(5);
                                        }
                                }
                                else
                                {
                                        showKeypad(5);
                                }
                        }
                                break;
                                
                        case 7:
                                showKeypad(8);
                                break;
                                
                        case 8:
                        {
                                if(transKeyViewData.oneShotShift)
                                {
                                        if(m_isUpperFixMode == false){
                                                m_isUpperFixMode = true;
                                                showKeypad(8);
                                        } else {
                                                m_isUpperFixMode = false;
                                                showKeypad(7);
                                        }
                                }
                                else
                                {
                                        showKeypad(7);
                                }
                        }
                                break;
                }
        }

        /**
         * Removes the newest entry from the row and from the input state. The pending hide task
         * (threadTask) is cancelled first so it cannot act on a view about to go. The cursor pair
         * is removed before counting so the last child is a real entry, and it is added back
         * afterwards.
         */
        private void handleBackspace() {
                
                if(this.transKeyViewData.maskingType != 0 && 
                   this.transKeyViewData.maskingType != 2 &&
                   this.transKeyViewData.maskingType != 3 && 
			       this.transKeyViewData.maskingType != 4) 
                {
                        handler.removeCallbacks(threadTask);
                        
                        if(this.transKeyViewData.showCursor) {
                                removeCursorView(this.imageKeyContainer);
                        }
                        // With the cursor pair gone, the last child is the newest entry.
                        int count = this.imageKeyContainer.getChildCount();
                        if(count > 0) {
                        	int tempCount = count - 1;
                            this.imageKeyContainer.removeViewAt(tempCount);
                            
                            if(this.transKeyViewData.showCursor) 
                            {
                                addCursorView(this.imageKeyContainer);  
                            }
                            setScroll();    
                        }
                        else if(count == 0) {
                                // Nothing to delete: only the cursor taken out above is restored.
                                resumeCursor();
                        }
                } 
                else
                {
                        handler.removeCallbacks(threadTask);
                        
                        if(this.transKeyViewData.showCursor) 
                        {
                                removeCursorView(this.imageKeyContainer);
                        }
                        int count = this.imageKeyContainer.getChildCount();
                        if(count > 0) 
                        {
                        	int tempCount = count - 1;
                        	this.imageKeyContainer.removeViewAt(tempCount);
                        	resumeCursor();
                        	setScroll();
                        } else if (count == 0) {
                        	resumeCursor();
                        }
                }
                // The encrypted state shrinks only when input exists: the first (inputCount − 1) ×
                // 16 bytes are copied into a new array, e.g. 3 blocks of 48 bytes become 32, and
                // removing the only entry leaves cipherData null and the count 0.
                if(transKeyViewData.dummyText.length() > 0){
                        try {
                                byte[] secureCipher = null;
                                if(transKeyViewData.inputCount > 1){
                                        byte[] cipher = new byte[ (transKeyViewData.inputCount -1)* 16];
                                        System.arraycopy(transKeyViewData.cipherData, 0, cipher, 0, (transKeyViewData.inputCount -1)*16 );
                                        secureCipher = cipher;
                                        this.transKeyViewData.cipherData = secureCipher;
                                        this.transKeyViewData.inputCount--;                              
                                }else {
                                        this.transKeyViewData.cipherData = null;
                                        this.transKeyViewData.inputCount = 0;
                                }
                        } catch (Exception e) {
                                // A failure is reported through the done path, and dummyText keeps
                                // its length.
                                handleClose(e.getMessage());
                                if(Global.debug){ 
                                        Log.d(DataCipher.decode(""), e.getStackTrace().toString());
                                }
                                return ;
                        }                       
                        // dummyText loses its last character only after the blocks shrank, keeping
                        // one character per block.
                        this.transKeyViewData.dummyText = this.transKeyViewData.dummyText.substring(0, transKeyViewData.dummyText.length() - 1);
                        
                }
                // Reset Last Input Image.
                if(m_lastInputView != null) 
                {
                        m_lastInputView.setImageDrawable(null);
                }
        }
        
        
        /**
         * Returns a random printable character for dummyText: nextInt(93) gives 0 to 92, plus 33
         * gives codes 33 to 125, e.g. 32 + 33 = 65 ('A'). If the random algorithm is unavailable
         * the result is the character 0.
         */
        private char createDummy(int key){
        
                SecureRandom random;
                char dummy = 0;
                try {
                        random = SecureRandom.getInstance(DataCipher.decode(""));
                
                        int nd = random.nextInt(93) + 33;
                        dummy = (char) nd;
                } catch (NoSuchAlgorithmException e) {
                        if(Global.debug) {
                                Log.d(StringDecoder.decode(""), e.getStackTrace().toString());
                        }
                }
                return dummy;
        }

        /**
         * For masking types 2, 3 and 4, replaces the newest entry with the mask image: the cursor
         * pair is taken out, the last child removed and an AsteriskImageView put in its place
         * (with 3 entries, at index 2), then the cursor is restored. Other masking types only hide
         * the popup. Called before each new image entry and when maskImmediately is set.
         */
        final void ReplaceLastCharToAsterisk() {
        	
        	if(this.transKeyViewData.maskingType == 2 || 
        			this.transKeyViewData.maskingType == 3 || 
        			this.transKeyViewData.maskingType == 4){ 
        		if(this.transKeyViewData.showCursor) {
        			removeCursorView(this.imageKeyContainer);
        		}
        		int count = this.imageKeyContainer.getChildCount();
        		if(count > 0) {	
        	
        			String DRAWABLE = DataCipher.decode("");
        			boolean bLastKept = ( this.transKeyViewData.maskingType == 4 );
        		
        			if(bLastKept == false) 	{ this.imageKeyContainer.removeViewAt(count - 1); }
        			else 				{ if(count >= 1) {this.imageKeyContainer.removeViewAt(count - 1);} }
        		String packageName = getContext().getPackageName();
        		int rId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, DRAWABLE, packageName);
        		Drawable pwdImg = resources.getDrawable(rId);
        		ImageView img = new AsteriskImageView(this, getContext());
        		// On API level 3 and below the mask gets explicit wrap-content params with a 7 px
        		// top margin.
        		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) 
        		{
        			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
        					LinearLayout.LayoutParams.WRAP_CONTENT,
        					LinearLayout.LayoutParams.WRAP_CONTENT);
        			param.topMargin = 7;
        			img.setLayoutParams(param);
        		}
                
                // Sized from the mask image's intrinsic size with the same shrink formula as the
                // other entries.
                if(transKeyViewData.shrinkPercent > 0)
                {
                	int parentWidth = (int)(pwdImg.getIntrinsicWidth() * (100 - transKeyViewData.shrinkPercent) / 100f * curKeyPad.getScaleRate());
                	int parentHeight = (int)(pwdImg.getIntrinsicHeight() * (100 - transKeyViewData.shrinkPercent) / 100f * curKeyPad.getScaleRate());
                
                	img.setLayoutParams(new LinearLayout.LayoutParams( parentWidth, parentHeight) );          
                }               
                
        		img.setImageDrawable(pwdImg);
                      
              	if (bLastKept) {
              		if(count >= 1) 
              			this.imageKeyContainer.addView(img, count - 1 );
              	}
                else {
              		this.imageKeyContainer.addView(img);
              	}
                
                resumeCursor();
			}
        	}
        	// The popup is hidden on every call, whatever the masking type.
        	TouchZoomUp();
        }
        
        
        /**
         * fullScroll to the right keeps the newest entry in view after the row changes.
         */
        final void setScroll() {
        
                keyscrollView.fullScroll(View.FOCUS_RIGHT);
        }
        
        
        /**
         * Rebuilds the row from cipherData when a view is created from existing data. Each 16-byte
         * block is decrypted and its first two bytes, stored by handleCharacter as keypad type + 1
         * and key code + 1, choose the image; e.g. a block starting 6, 11 means keypad 5, key 10,
         * looked up in LOWER_KEYS. Masking types 2 and 3 show the mask without decrypting.
         * Decryption errors propagate to the caller.
         */
        private void DisplayImage() throws Exception {
        
                String naviImgStr = null;
                
                // Buffer for one block at a time; block i starts at byte i × 16, e.g. the third
                // entry at 32.
                byte[] encryptedString = new byte[16];
                if(this.transKeyViewData.inputCount > 0 )
                {
                	for(int i = 0; i < this.transKeyViewData.inputCount; i++) {

                		Drawable img;
                		if((this.transKeyViewData.maskingType != 2 && this.transKeyViewData.maskingType != 3) ||
                				i == this.transKeyViewData.inputCount)
                		{
                			// decrypt the stored block to find the keypad and key of this input
                			System.arraycopy(this.transKeyViewData.cipherData, i*16, encryptedString, 0, 16);
                			byte[] key = this.transKeyCipher.decryptData(encryptedString, 16);
                        
                			// Undo the +1 applied when the block was built.
                			int line =  key[0]-1;
                			int offset = key[1]-1;
                        
                			int keyPos;
                			switch (line) 
                			{
                				case 4:
                					keyPos = KeypadView.NUMBER_KEYS[offset];
                					break;
                				case 5:
                					keyPos = KeypadView.LOWER_KEYS[offset];
                					break;
                				case 6:
                					keyPos = KeypadView.UPPER_KEYS[offset];
                					break;
                				case 7:
                					keyPos = KeypadView.ALT_LOWER_KEYS[offset];
                					break;
                				case 8:
                					keyPos = KeypadView.ALT_UPPER_KEYS[offset];
                					break;
                				case 9:
                					keyPos = KeypadView.SYMBOL_KEYS[offset];
                					break;
                				// An unknown keypad type maps to key position 0.
                				default :
                					keyPos = 0;
                					break;
                			}
                			// DEC_WORD turns the key position into a character whose kind (letter
                			// case, digit, whitespace) selects the image prefix.
                			char keyChar = (char) TransKeyCipher.DEC_WORD(keyPos);
                		
                			// Letters use their alphabet index, e.g. 'c' gives 2 after prefix 0,
                			// and 'C' gives 2 after prefix 1.
                			if(Character.isLowerCase(keyChar)){
                				int idx = keyChar - 'a';
                				naviImgStr = KEY_PRE_STRING_INPUT[0] + idx;
                			}
                			else if(Character.isUpperCase(keyChar)){
                				int idx = keyChar - 'A';
                				naviImgStr = KEY_PRE_STRING_INPUT[1] + idx;
                			}
                			else if(Character.isDigit(keyChar)){
                				// Digits use the key offset rather than the digit's value.
                				naviImgStr = KEY_PRE_STRING_INPUT[2] + offset;
                			}
                			else if (Character.isWhitespace(keyChar)) {
                				naviImgStr = DataCipher.decode("");
                			}
                			else if(offset >= 10 && offset < 21)
                			{
                				naviImgStr = KEY_PRE_STRING_INPUT[2] + offset;
                			}
                			else 
                			{
                				// Offsets 10 to 20 that are not letters, digits or whitespace
                				// share the digit prefix above; the rest use prefix 3, with
                				// offsets of 21 and above lowered by 11, e.g. 25 becomes 14 while
                				// 7 stays 7.
                				int oft = (offset >= 21 )?(offset - 11):(offset);
                				naviImgStr = KEY_PRE_STRING_INPUT[3] + oft;
                			}
                		
                			int rId = resources.getIdentifier(naviImgStr,   
                					StringDecoder.decode(""), context.getPackageName());
                			img = resources.getDrawable(rId);
                		}
                		else
                		{
                			// Masked types use the mask image and leave naviImgStr null, so the
                			// preview lookup below is skipped.
                			img = resources.getDrawable(resources.getIdentifier( 
                				KEY_PRE_STRING_INPUT_PASSWORD, StringDecoder.decode(""), getContext().getPackageName()));
                		}
                        
                        // Remembered as the last image name, which stays null for masked entries.
                        m_lastImageStr = naviImgStr;
                        
                		// Restored entries use PasswordImageView, while entries added by addImage
                		// use KeyImageView.
                		ImageView imgView = new PasswordImageView(this, getContext());
                		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) 
                		{
                			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                					LinearLayout.LayoutParams.WRAP_CONTENT,
                					LinearLayout.LayoutParams.WRAP_CONTENT);
                			param.topMargin = 7;
                			imgView.setLayoutParams(param);
                		}
                        
                        if(transKeyViewData.shrinkPercent > 0)
                        {
                        	int parentWidth = (int)(img.getIntrinsicWidth() * (100 - transKeyViewData.shrinkPercent) / 100f * curKeyPad.getScaleRate());
                        	int parentHeight = (int)(img.getIntrinsicHeight() * (100 - transKeyViewData.shrinkPercent) / 100f * curKeyPad.getScaleRate());
                        
                        	imgView.setLayoutParams(new LinearLayout.LayoutParams( parentWidth, parentHeight) );
                        }           
                        
                		imgView.setImageDrawable(img);
                		imageKeyContainer.addView(imgView);
                        
                        // The preview ends on the last restored entry, since each pass overwrites
                        // it.
                        if(m_lastInputView != null)
                        {
                            int rId = resources.getIdentifier( m_CustomNaviLastInputImage_Prefix + naviImgStr,   
                                    DataCipher.decode(""), context.getPackageName());
                            
                            if(naviImgStr != null)
                            {
                                Drawable lastImg = resources.getDrawable(rId);
                                m_lastInputView.setImageDrawable(lastImg);
                            }
                        }
                	}
                	
                	resumeCursor();
                }
        }

        /**
         * On every keypad except type 4, the space key stops responding once inputCount reaches
         * maxLength and responds again below it. Does nothing before a keypad or data exists.
         */
        private void setSpaceKeyClickable() 
        {
            if(curKeyPad != null && transKeyViewData != null)
            {
                if (curKeyPad.keypadType != 4 && this.transKeyViewData.maxLength == this.transKeyViewData.inputCount) {
                        KeyButton key = curKeyPad.getSpaceKey();
                        if(key != null)
                                key.setClickable(false);
                }else {
                        KeyButton key = curKeyPad.getSpaceKey();
                        if(key != null) 
                                key.setClickable(true);
                }
            }
        }
        
        /**
         * Tells the user the minimum length is not reached: the default message is minLength
         * followed by a fixed suffix, replaced by minLengthMessage when that is set. With a popup
         * title the message is the dialog body; without one it becomes the title.
         */
        private void showMinMessageDialog()
        {
        	String msg = ( this.transKeyViewData.minLength + StringDecoder.decode(""));
                
            	if(transKeyViewData.minLengthMessage!= null && transKeyViewData.minLengthMessage.length() > 0 ) {
        		msg = transKeyViewData.minLengthMessage;
            	}
                
                if(popupTitleMsg != null && popupTitleMsg.length() > 0) 
                {
                    new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(msg).setPositiveButton(DataCipher.decode(""), new MinMessageClickListener(this)).show();
                }
                else 
                {
                    new AlertDialog.Builder(context).setTitle(msg).setPositiveButton(StringDecoder.decode(""), new ConfirmClickListener(this)).show();
                }
            }
        
        /**
         * One Toast reused for the max-length message, so repeated presses update it instead of
         * queuing new ones; setIntentData and clear cancel it.
         */
        Toast m_toast = null;
        
        /**
         * Encrypts and records one key. Only key codes 0 and above and -4 produce input; other
         * codes reach only the one-shot shift check at the end. Input stops at maxLength. The
         * block [keypad type + 1, key code + 1, 14 more bytes] is encrypted, appended to
         * cipherData and only then counted, so a cipher failure leaves all state unchanged and is
         * reported through handleClose.
         */
        private void handleCharacter(KeyButton kButton) {
            
            if(kButton.keyCode >= 0 ||
                kButton.keyCode == -4 ) {       
                
                if(this.transKeyViewData.maxLength <= this.transKeyViewData.inputCount) 
                {
                    // Without a message the key is silently ignored at the limit.
                    if(this.transKeyViewData.maxLengthMessage == null || 
                            this.transKeyViewData.maxLengthMessage.length() == 0) 
                    {
                        return;
                    }
                    if(m_toast != null) 
                    {
                        m_toast.setText(this.transKeyViewData.maxLengthMessage);
                    }
                    else 
                    {
                        m_toast = Toast.makeText(context, this.transKeyViewData.maxLengthMessage, Toast.LENGTH_LONG);
                    }
                    // The toast is raised by a tenth of the keypad's screen height, e.g. 1920
                    // gives an offset of -192.
                    int y = 0 - (curKeyPad.screenInfo.height / 10); 
                    m_toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, y);
                    m_toast.show();
                    TouchZoomUp();
                    return ;
                }
                byte[] intputCipher = new byte[16];

                // Bytes 0 and 1 identify the key, e.g. lower keypad 5 and key code 10 give 6 and
                // 11; DisplayImage subtracts 1 again. Without sameKeyEncrypt, bytes 2 to 15 stay
                // zero.
                intputCipher[0] = (byte) (curKeyPad.keypadType + 1);
                intputCipher[1] = (byte) (kButton.keyCode + 1);
                
                // fill the rest of the block with random bytes
                if(m_SameKeyEncryptEnable)
                {
                	try {
                            SecureRandom random = SecureRandom.getInstance(StringDecoder.decode(""));
                            byte[] dummyData = new byte[14];
                            random.nextBytes(dummyData);
                            System.arraycopy(dummyData, 0, intputCipher, 2, dummyData.length);
                	} 
                        catch (NoSuchAlgorithmException e1) {
                                // If the named algorithm is unavailable, the default SecureRandom
                                // fills the bytes instead, so the block is still randomized.
                                SecureRandom random = new SecureRandom();
                                byte[] dummyData = new byte[14];
                                random.nextBytes(dummyData);
                                System.arraycopy(dummyData, 0, intputCipher, 2, dummyData.length);
                                e1.printStackTrace();
                        }
                }
                
                // Code -4 is stored as the fixed pair 6 and 37 whatever keypad is showing.
                if(kButton.keyCode == -4){
                    intputCipher[0] = 6;
                    intputCipher[1] = 37;
                }
                
                byte[] encCipher = null;
                try {
                        // encryptData gets the plain block and its length 16.
                        encCipher = this.transKeyCipher.encryptData(intputCipher, 16);
                        
                        if(this.transKeyViewData.inputCount > 0 ) {
                                byte[] secureCipher = null;
                                // New array of (inputCount + 1) × 16 bytes, old blocks first and
                                // the new block last, e.g. 2 stored blocks of 32 bytes plus 16
                                // make 48.
                                byte[] combinedCipher = new byte[(this.transKeyViewData.inputCount+1) * 16];
                                System.arraycopy(this.transKeyViewData.cipherData, 0, combinedCipher, 0, this.transKeyViewData.cipherData.length  );
                                System.arraycopy(encCipher, 0, combinedCipher, this.transKeyViewData.cipherData.length, encCipher.length); 
                            
                                secureCipher = combinedCipher;
                                this.transKeyViewData.cipherData = secureCipher;
                        }
                        else{
                                this.transKeyViewData.cipherData = encCipher;
                        }
                        // Counted only after encryption and appending succeed.
                        this.transKeyViewData.inputCount++;
                } catch (Exception e) {
                        handleClose(e.getMessage());
                        if(Global.debug){ 
                                Log.d(DataCipher.decode(""), e.getStackTrace().toString());
                        }
                        return ;
                }
                
                if(Global.debug) 
                {
                        Log.d(StringDecoder.decode(""), DataCipher.decode(""));
                }
                // Code -4 gets no system click.
                if( kButton.keyCode != -4 ) {
                        playBtnEffectOnlyInternalSound(kButton); 
                }
                
                // only a random dummy character is kept in plain text
                char dummy = createDummy(kButton.keyCode);
                
                transKeyViewData.dummyText += dummy;  
                // Masking types other than 0, 2, 3 and 4 show a text entry; those four show image
                // entries through addImage.
                if(this.transKeyViewData.maskingType != 0 && 
                                this.transKeyViewData.maskingType != 2 && 
                                this.transKeyViewData.maskingType != 3 && 
				                this.transKeyViewData.maskingType != 4) {
                    addText(kButton);
                }else {
                    addImage(kButton);
                }
            }
            // One-shot shift: after a key, an unlocked upper keypad (6 or 8) returns to its lower
            // keypad (5 or 7). Not reached when the key was refused at maxLength.
            if(this.transKeyViewData.oneShotShift && m_isUpperFixMode == false )
            {
                    if(curKeyPad.keypadType == 6) 
                    {
                        showKeypad(5);
                    } 
                    else if(curKeyPad.keypadType == 8){
                        showKeypad(7);
                    }
            }
        }
        
        /**
         * Adds one empty DisplayTextView per dummyText character, sized from the edit text and
         * shrunk by shrinkPercent and the keypad scale (e.g. 40 × 75 / 100 × 1.2 = 36), then
         * restores the cursor.
         */
        private void displayText() {
        	
            if (transKeyViewData.dummyText.length() > 0) {
                int index = 0;
                while (index < transKeyViewData.dummyText.length()) {
                	TextView tv = new DisplayTextView(this, getContext());
                    
                    tv.setText("");
                    tv.setTextColor(Color.BLACK);
                    float basicTextSize = editText.getTextSize();
                    
                    if(transKeyViewData.shrinkPercent > 0)
                    {
                    	float tSize = basicTextSize * (100 - transKeyViewData.shrinkPercent) / 100f * curKeyPad.getScaleRate();
                    	tv.setTextSize(tSize);
                    }
                    else
                    {
                    	tv.setTextSize(basicTextSize);
                    }
                    	
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Right margin of 3 scaled by density, e.g. 6 px at 2.0, separates entries.
                    params.rightMargin = (int) (m_iScale * 3.0F);
                    tv.setLayoutParams(params);
                    imageKeyContainer.addView(tv);
                    
                    String keyValue = "";
                    int rId = context.getResources().getIdentifier(keyValue, 
                                    DataCipher.decode(""), context.getPackageName());
                    Drawable img = context.getResources().getDrawable(rId);
                    
                    if(m_lastInputView != null)
                    {
                        m_lastInputView.setImageDrawable(img);
                    }
                    index++;
                }
                resumeCursor();
            }
        }
        
        /**
         * Adds an image entry for the pressed key. For masking types 2, 3 and 4 the previous entry
         * is masked first, so only the newest can show its key image; type 3 shows the mask at
         * once. The preview shows the prefixed key image when that resource exists. The new entry
         * is then masked immediately or, except for type 4, after m_hideTimerDelay seconds.
         */
        private void addImage(KeyButton kButton) { 
        	ReplaceLastCharToAsterisk();

                int idx = (int)kButton.keyCode;
                String keyName = ITranskeyCommon.getKeyImageName(curKeyPad.keypadType, idx);
                
                int rId = resources.getIdentifier(keyName, 
                            StringDecoder.decode(""), getContext().getPackageName());
                
                Drawable img = resources.getDrawable(rId);
                
                // show the password image instead of the key
                if(this.transKeyViewData.maskingType == 3 ) {          
                    rId = resources.getIdentifier( KEY_PRE_STRING_INPUT_PASSWORD, 
                                DataCipher.decode(""), getContext().getPackageName());
                    img = resources.getDrawable(rId);
                }
                
                if(transKeyViewData.showCursor) {
                    removeCursorView(imageKeyContainer);
                }
                
                ImageView imgView = new KeyImageView(this, getContext());
                
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) 
                {
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                        param.topMargin = 7;
                        imgView.setLayoutParams(param);
                }           
                
                if(transKeyViewData.shrinkPercent > 0)
                {
                	int parentWidth = (int)(img.getIntrinsicWidth() * (100 - transKeyViewData.shrinkPercent) / 100f * curKeyPad.getScaleRate());
                	int parentHeight = (int)(img.getIntrinsicHeight() * (100 - transKeyViewData.shrinkPercent) / 100f * curKeyPad.getScaleRate());
                
                	imgView.setLayoutParams(new LinearLayout.LayoutParams( parentWidth, parentHeight) );
                }               
                
                imgView.setImageDrawable(img);
                imageKeyContainer.addView(imgView);

                m_lastImageStr = keyName;
                if(m_lastInputView != null)
                {
                        Drawable lastImg = null;
                        rId = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + keyName, 
                                StringDecoder.decode(""), getContext().getPackageName());
                        
                        // A missing prefixed image (id 0) leaves the preview unchanged.
                        if(rId != 0)
                        {
                                lastImg = resources.getDrawable(rId);
                        }
                        if(lastImg != null)
                        {
                                m_lastInputView.setImageDrawable(lastImg);
                        }
                }       
                // maskImmediately masks the new entry at once; otherwise any earlier timer is
                // cancelled and one is posted for this entry, e.g. 2 × 1000 = 2000 ms with the
                // default delay. Type 4 posts no timer, so the newest entry stays visible until
                // the next key masks it.
                if(transKeyViewData.maskImmediately == true) 
                {
                        ReplaceLastCharToAsterisk();
                }
                else 
                {
                        // mask the last input after the delay
                        handler.removeCallbacks(threadTask);
                        if(transKeyViewData.maskingType != 4)
                        {
                                handler.postDelayed(threadTask, m_hideTimerDelay*1000);
                        }
                }
                
                resumeCursor();
        }
        
        /**
         * Adds one empty InputTextView entry sized like displayText's entries, updates the
         * preview, restores the cursor and hides the popup. Unless maskImmediately is set, the
         * pending hide task is replaced by one due after m_hideTimerDelay seconds, except for
         * masking type 4.
         */
        private void addText(KeyButton kButton) {
            
            if(transKeyViewData.showCursor) {
              removeCursorView(imageKeyContainer);
            }
            
            TextView tv = new InputTextView(this, getContext());    
            
            tv.setText("");
            
            tv.setTextColor(Color.BLACK);
            float basicTextSize = editText.getTextSize();
            
            if(transKeyViewData.shrinkPercent > 0)
            {
                 	float tSize = basicTextSize * (100 - transKeyViewData.shrinkPercent) / 100f * curKeyPad.getScaleRate(); 
                    	tv.setTextSize(tSize);
            }
            else
            {
                    tv.setTextSize(basicTextSize);
            }

            LinearLayout.LayoutParams params = 
                    new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = (int) (m_iScale * 3.0F);
            
            tv.setLayoutParams(params);
            
            imageKeyContainer.addView(tv);
            
            String keyValue = "";
            int rId = context.getResources().getIdentifier(keyValue, 
                            DataCipher.decode(""), context.getPackageName());
            
            Drawable img = context.getResources().getDrawable(rId);
            
            if(m_lastInputView != null)
            {
                m_lastInputView.setImageDrawable(img);
            }
            
            resumeCursor();
            
            TouchZoomUp();
            
            if(transKeyViewData.maskImmediately==false) 
            {
                    handler.removeCallbacks(threadTask);
                if(transKeyViewData.maskingType != 4)
                {
                        handler.postDelayed(threadTask, m_hideTimerDelay*1000);
                }
            }
        }

        /**
         * Dispatches every key from the keypads. Code -9 is ignored entirely; -8 deletes, -6
         * shifts, -5 finishes (or shows the minimum-length dialog), -10 cancels, -1 switches
         * alphabets, -2 opens and -3 leaves the symbol keypad, and other codes go to
         * handleCharacter. Except for -5, -10 and an ignored -4, which return early, each press
         * then plays the resource sound and runs FetchComplete.
         */
        @Override
        public void onKey(KeyButton kButton) {
        
                if(kButton.keyCode != -9) {
                        if(kButton.keyCode == -8) {
                                handleBackspace();
                        } else if(kButton.keyCode == -6) {
                                handleShift();
                        } else {
                                if(kButton.keyCode == -5) {
                                        if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputCount < this.transKeyViewData.minLength) {
                                                showMinMessageDialog();
                                        } else {
                                                handleClose(null);
                                        }
                                        if(Global.debug) {
                                                Log.d(DataCipher.decode(""), StringDecoder.decode(""));
                                        }
                                        playBtnEffectOnlyResSound(kButton);
                                        return;
                                }
                                if(kButton.keyCode == -10) {
                                        handleCancel(null);
                                        return;
                                }
                                // Code -1: without an alternate language the current keypad is
                                // rebuilt; with one, either keypad of one alphabet switches to the
                                // lower keypad of the other (5 or 6 to 7, 7 or 8 to 5).
                                if(kButton.keyCode == -1) {
                                        // switch between the two alphabet keypads
                                        if(!transKeyViewData.useAltLanguage) {
                                                showKeypad(curKeyPad.keypadType);
                                        } else if(curKeyPad.keypadType == 5 || curKeyPad.keypadType == 6) {
                                                showKeypad(7);
                                        } else if(curKeyPad.keypadType == 7 || curKeyPad.keypadType == 8) {
                                                showKeypad(5);
                                        }
                                } else if(kButton.keyCode == -2) {
                                        // The keypad in use is remembered before opening symbols
                                        // so -3 can return to it; -2 on the symbol keypad does
                                        // nothing. When symbols are locked a dialog shows
                                        // symbolLockedMessage, or a default text, instead.
                                        if(!transKeyViewData.symbolLocked) {
                                                if(curKeyPad.keypadType != 9) {
                                                        transKeyViewData.previousKeypad = curKeyPad.keypadType;
                                                        showKeypad(9);
                                                }
                                        } else {
                                                String msg = DataCipher.decode("");
                                                if(transKeyViewData.symbolLockedMessage != null && transKeyViewData.symbolLockedMessage.length() > 0) {
                                                        msg = transKeyViewData.symbolLockedMessage;
                                                }
                                                if(popupTitleMsg != null && popupTitleMsg.length() > 0) {
                                                        new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(msg)
                                                                .setPositiveButton(StringDecoder.decode(""), new SymbolLockedClickListener(this)).show();
                                                } else {
                                                        new AlertDialog.Builder(context).setTitle(msg)
                                                                .setPositiveButton(DataCipher.decode(""), new SymbolLockedConfirmListener(this)).show();
                                                }
                                        }
                                } else if(kButton.keyCode == -3) {
                                        // return from the symbol keypad
                                        if(!transKeyViewData.symbolLocked) {
                                                // previousKeypad 0 means none was recorded, so the
                                                // lower keypad 5 is used; e.g. entering symbols from
                                                // 7 and pressing -3 returns to 7.
                                                if(transKeyViewData.previousKeypad == 0) {
                                                        transKeyViewData.previousKeypad = 5;
                                                }
                                                showKeypad(transKeyViewData.previousKeypad);
                                        }
                                } else {
                                        // With ignoreFunctionKey set, code -4 is dropped with no
                                        // sound or refresh.
                                        if(transKeyViewData.ignoreFunctionKey && kButton.keyCode == -4) {
                                                return;
                                        }
                                        handleCharacter(kButton);
                                }
                        }
                        if(Global.debug) {
                                Log.d(StringDecoder.decode(""), DataCipher.decode(""));
                        }
                        playBtnEffectOnlyResSound(kButton);
                        FetchComplete();
                }
        }

        public void setTransKeyListener(ITransKeyActionListener listener){
        
                this.listener = listener;
        }

        /**
         * Fills an Intent with the result. With input: the hex of cipherData, that hex prefixed by
         * its HMAC under the secure key, a version padded with encrypted dummy blocks up to
         * maxLength and prefixed by its own HMAC, dummyText, the secure key, inputCount, and a
         * fixed prefix plus key hex plus cipher hex. uniqueIdMode 1 adds GetUniqueID's value and
         * its HMAC. Without input, empty strings, the key and count 0 are sent.
         */
        public void setIntentData(Intent data) {
        
            // Any max-length toast is dismissed as the input is handed over.
            if(m_toast != null) 
            {
                m_toast.cancel();
            }
            
            if(transKeyViewData.dummyText.length() > 0 ) 
            {
                // Hex of all stored blocks; each HMAC below is taken over the lowercase form of
                // the hex text.
                String tmps1 = TransKeyCipher.asHexString( this.transKeyViewData.cipherData );
                data.putExtra("", tmps1);
                byte[] transSeed = this.transKeyCipher.getSecureKey();
                
                String hmacHex = TransKeyCipher.asHexString(DataCipher.hmac(tmps1.toLowerCase(), transSeed, 16));
                data.putExtra("", hmacHex + tmps1);
                
                // pad with encrypted dummy blocks up to the maximum length
                if(transKeyViewData.inputCount > 0 && transKeyViewData.inputCount < transKeyViewData.maxLength) 
                {
                  // e.g. maxLength 8 and inputCount 5 add 3 blocks, each [0, 0, 14 random bytes],
                  // encrypted and appended as hex. At inputCount equal to maxLength nothing is
                  // added, so the padded and unpadded hex are the same.
                  int emptyCnt = transKeyViewData.maxLength - transKeyViewData.inputCount;
                  
                  int i = 0;
                  while ( i < emptyCnt )
                  {
                	  byte[] tmps0 = new byte[ 16 ];
                	  tmps0[0] = (byte) 0;
                	  tmps0[1] = (byte) 0;
                	  try {
                          SecureRandom random = SecureRandom.getInstance(DataCipher.decode(""));
                          byte[] dummyData = new byte[14];
                          random.nextBytes(dummyData);
                          System.arraycopy(dummyData, 0, tmps0, 2, dummyData.length);
                	  } 
                	  catch (NoSuchAlgorithmException e1) 
                	  {
                          SecureRandom random = new SecureRandom();
                          byte[] dummyData = new byte[14];
                          random.nextBytes(dummyData);
                          System.arraycopy(dummyData, 0, tmps0, 2, dummyData.length);
                          e1.printStackTrace();
                	  }
                	  
                	  tmps1 += Utils.byteArrayToHex(this.transKeyCipher.encryptData(tmps0, 16));
                	  i++;
                  }
                }
                // This HMAC covers the padded hex, lowercased like the unpadded one.
                String allHmacHex = TransKeyCipher.asHexString(DataCipher.hmac(tmps1.toLowerCase(), transSeed, 16));
                data.putExtra("", allHmacHex + tmps1);
                
                data.putExtra("", this.transKeyViewData.dummyText);
                data.putExtra("", this.transKeyCipher.getSecureKey());
                data.putExtra("", this.transKeyViewData.inputCount);
                data.putExtra("", StringDecoder.decode("") + TransKeyCipher.asHexString(this.transKeyCipher.getSecureKey()) + 
                               TransKeyCipher.asHexString(this.transKeyViewData.cipherData));
                
                // uniqueIdMode 1 adds the unique ID and an HMAC of its lowercase form under the
                // same secure key.
                if(this.transKeyViewData.uniqueIdMode == 1) 
                {
                    String uniqueID = GetUniqueID();

                    String uniqueHmacHex = TransKeyCipher.asHexString(DataCipher.hmac(uniqueID.toLowerCase(), transSeed, 16));
                    data.putExtra("", uniqueID);
                    data.putExtra("", uniqueHmacHex + uniqueID);
                }
            }
            else
            {
                data.putExtra("", "");
                data.putExtra("", this.transKeyCipher.getSecureKey());
                data.putExtra("", "");
                data.putExtra("", 0);
                data.putExtra("", "");
                data.putExtra("", "");
                if(this.transKeyViewData.uniqueIdMode == 1) 
                {
                    byte[] transSeed = this.transKeyCipher.getSecureKey();
                    String uniqueID = GetUniqueID();
                    
                    String uniqueHmacHex = TransKeyCipher.asHexString(DataCipher.hmac(uniqueID.toLowerCase(), transSeed, 16));
                    data.putExtra("", uniqueID);
                    data.putExtra("", uniqueHmacHex + uniqueID);
                }
            }
        }

        // Returns the length of input data
        public int getInputLength() {
        
                return this.transKeyViewData.inputCount;
        }
        
        /**
         * Public done path: enforces minLength, otherwise empties the preview and reports the
         * input. Unlike handleClose it calls the listener without a null check.
         */
        public void completeTranskey() {
        
                if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputCount < this.transKeyViewData.minLength) {
                        showMinMessageDialog();
                } else {
                        if(m_lastInputView != null) 
                        {
                            m_lastInputView.setImageDrawable(null);
                        }
                        Intent intent = new Intent();                   
                        setIntentData(intent); 
                        listener.done(intent);
                }
        }

        /**
         * Ends input from outside: true reports done, false reports cancel, and both show the
         * minimum-length dialog instead when fewer than minLength keys were entered.
         */
        public void finishTransKey(boolean isClosed) {
        
                if (isClosed) {
                        if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputCount < this.transKeyViewData.minLength) {
                                showMinMessageDialog();
                        } else {
                                handleClose(null);
                        }
                } else {
                    if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputCount < this.transKeyViewData.minLength) {
                            showMinMessageDialog();
                    } else {
                            handleCancel(null);
                    }
                }
                FetchComplete();
        }
        
        /**
         * Updates controls for the current count: with no input the hint shows and the clear
         * button is INVISIBLE (4); with input the hint is cleared and the button VISIBLE (0). The
         * space key state is refreshed only while below maxLength.
         */
        public void FetchComplete() {
                if(this.transKeyViewData.inputCount == 0){
                        if(editText != null) 
                                editText.setHint(this.transKeyViewData.hint);
                        
                        if(m_btnClearAll!= null) 
                        {
                        	if(m_useClearButton) m_btnClearAll.setVisibility(4);
                        }
                        
                }else{
                        if(editText != null)
                                editText.setHint("");        
                        
                        if(m_btnClearAll != null) 
                        {
                        	if(m_useClearButton) m_btnClearAll.setVisibility(0);
                        }
                }

                if( this.transKeyViewData.maxLength > this.transKeyViewData.inputCount )
                        setSpaceKeyClickable();
        }

        /**
         * Delegates to ITranskeyCommon.getUniqueId with this view's context; setIntentData uses it
         * when uniqueIdMode is 1.
         */
        public String GetUniqueID(){
                
                return ITranskeyCommon.getUniqueId(context);
        }       
        
        /**
         * Appends a cursor pair without checking for an existing one, which is why init removes
         * one before calling it after a redraw.
         */
        public void resumeCursor() {
        
                if(this.transKeyViewData.showCursor) {
                        addCursorView(imageKeyContainer);
                }
        }

        /**
         * Button clicks do nothing until a listener is set. Clear resets cipherData, inputCount
         * and dummyText together and cancels the pending hide task; done enforces minLength;
         * cancel reports the input without that check.
         */
        @Override
        public void onClick(View v) {
        
                if(this.listener != null ) 
                {
                        if(m_btnClearAll != null){
                            // The clear button is checked first, and its branch returns before the
                            // done and cancel checks.
                            if(v.getId() == m_btnClearAll.getId()) {    
                                if(m_lastInputView != null) 
                                {
                                    m_lastInputView.setImageDrawable(null);
                                }
                                // Every entry view goes, including the cursor pair, which
                                // resumeCursor then adds back.
                                imageKeyContainer.removeAllViews();
                                transKeyViewData.cipherData = null;
                                transKeyViewData.inputCount = 0;
                                transKeyViewData.dummyText = "";
                                if(m_toast != null) 
                                {
                                    m_toast.cancel();
                                }
                                handler.removeCallbacks( threadTask );
                                resumeCursor();
                                FetchComplete();
                                return;
                            }   
                        }
                        
                    if( v.getId() == m_buttonDone.getId() ){
                        if (this.transKeyViewData.minLength > 0 && this.transKeyViewData.inputCount < this.transKeyViewData.minLength) {
                                showMinMessageDialog();
                        } else {
                                if(m_lastInputView != null) 
                                {
                                    m_lastInputView.setImageDrawable(null);
                                }
                                Intent intent = new Intent();                   
                                setIntentData(intent); 
                                listener.done(intent);
                        }
                    }else if( v.getId() == m_buttonCancel.getId() ){
                        if(m_lastInputView != null) 
                        {
                            m_lastInputView.setImageDrawable(null);
                        }
                        Intent intent = new Intent();                   
                        setIntentData(intent); 
                        listener.cancel(intent);
                    }
                }
        }
        
        /**
         * Called by a keypad to show a key popup. The status bar is measured on the first call,
         * any visible popup is hidden, and a new one is shown only while another key can still be
         * entered, so no popup appears once maxLength is reached. A null button only hides the
         * popup.
         */
        @Override
        public void onDrawPopup(KeyButton lButton) 
        {
            getStatusBarHeight();

            TouchZoomUp();
            
            if (lButton != null && transKeyViewData.maxLength > transKeyViewData.inputCount)
            {
                int idx = (int)lButton.keyCode;
                String imageName = ITranskeyCommon.getKeyImageName(curKeyPad.keypadType, idx);
                                                
                int rId = resources.getIdentifier( imageName, DataCipher.decode(""), 
                        getContext().getPackageName() );
                    
                TouchZoomDown(rId, lButton);
            }
        }
        
        /**
         * A non-empty prefix gets a fixed suffix appended before it is used in preview image
         * names; null or empty removes the prefix.
         */
        public void setCustumNaviImagePrefix(String prefix)
        {
            if(prefix != null && prefix.length() != 0)
            {
                m_CustomNaviLastInputImage_Prefix = prefix + StringDecoder.decode("");
            }
            else
            {
                m_CustomNaviLastInputImage_Prefix = "";
            }
        }
        
        /**
         * Shows the preview for the given image name with the current prefix; null is ignored.
         * Unlike the other preview updates this does not check m_lastInputView for null.
         */
        public void reloadLastInput(String lastImgName) 
        {
            if(lastImgName != null) 
            {
                m_lastImageStr = lastImgName;       
                
                String keyName = m_lastImageStr;
                
                int rId = resources.getIdentifier(m_CustomNaviLastInputImage_Prefix + keyName,       
                                        StringDecoder.decode(""), context.getPackageName());
                if(m_lastImageStr != null)
                {
                    Drawable lastImg = resources.getDrawable(rId);
                    m_lastInputView.setImageDrawable(lastImg);
                }   
            }   
        }
        
        /**
         * Looks up the popup container and the four popup backgrounds by resource name; called
         * again on each keypad switch.
         */
        private void getPopupRes()
        {
            String packageName = context.getPackageName();
            m_containerZoom = (RelativeLayout) findViewById(
                        resources.getIdentifier(DataCipher.decode(""), 
                        StringDecoder.decode(""), packageName));
            
            int rId = resources.getIdentifier((DataCipher.decode("")),
                    StringDecoder.decode(""), packageName);
            m_dNumberPopup = resources.getDrawable(rId);
            
            int rId2 = resources.getIdentifier((DataCipher.decode("")),
                    StringDecoder.decode(""), packageName);
            m_dLeftQuertyPopup = resources.getDrawable(rId2);
            
            int rId3 = resources.getIdentifier((DataCipher.decode("")),
                    StringDecoder.decode(""), packageName);
            m_dMidQuertyPopup = resources.getDrawable(rId3);
            
            int rId4 = resources.getIdentifier((DataCipher.decode("")),
                    StringDecoder.decode(""), packageName);
            m_dRightQuertyPopup = resources.getDrawable(rId4);
        }
        
        /**
         * Created when the view is constructed, so posted tasks run on the Looper of the
         * constructing thread.
         */
        private Handler handler = new Handler();
        // masks the last input after m_hideTimerDelay seconds
        private Runnable threadTask = new HideTask(this);
        
        /**
         * Measures the status bar once from the window's visible display frame. Its top is used as
         * the height, except that a frame with a non-zero left edge and a top above 50 counts as
         * 0; e.g. top 63 with left 0 gives 63, top 63 with left 48 gives 0. kWindow must be set
         * first.
         */
        public void getStatusBarHeight()
        {       
            if(m_isGetStatusBar == false)
            {
                m_isGetStatusBar = true;
                
                Rect rect = new Rect();
                Window win = kWindow;
                win.getDecorView().getWindowVisibleDisplayFrame(rect);
                
                int statusBarHeight = rect.top;
                
                if(rect.left != 0)
                {
                    if(statusBarHeight > 50)
                    {
                        m_iStatusBarHeight = 0;
                    }
                    else
                    {
                        m_iStatusBarHeight = statusBarHeight;
                    }
                }
                else
                {
                    m_iStatusBarHeight = statusBarHeight;
                }
            }
        }
        
        public void setWindow(Window window)
        {
            kWindow = window;
        }
        
        /**
         * Pixel paddings computed in init from the stored values and scaledDensity, passed to
         * every keypad built by showKeypad.
         */
        int m_line3Padding = 0;
        int m_topPadding = 0;
        int m_highestTopPadding = 0;
}
