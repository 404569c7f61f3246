/*
 * Collects a secret through an on-screen keypad shown in a dialog, without ever keeping the typed
 * text. Each key press becomes a 16-byte block holding the keypad type, the key code and optional
 * random filler. That block is encrypted and appended to the shared TransKeyData record, while the
 * input strip shows key images, empty text views or mask images. Callers construct the dialog,
 * call init with an Intent of options, set listeners and navigation flags, then call showKeypad,
 * whose show() runs onCreate and onStart to build the views and the keypad. Key events arrive
 * through onKey. Completion hands a result Intent from putResultExtras to the action listener;
 * cancellation reports one without input data.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.crypto.Pbkdf2;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Serves as the click listener for the clear button (onClick) and as the keypad's action listener
 * (onKey, onDrawPopup) for every keypad it creates.
 */
public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener {

	private static final String TAG = "TransKeyCtrl";

	/**
	 * Replaced by a new instance on every keypad switch in createKeypad, so its keypadType always
	 * reflects the page on screen.
	 */
	private KeypadViewDialog keypadView;
	/**
	 * Holds one child per entered character; when showCursor is on, it also holds a CursorView
	 * directly followed by an invisible spacer image, and removeCursorView depends on that pair
	 * order.
	 */
	private LinearLayout charContainer;
	private EditText inputEdit;
	private FrameLayout keypadContainer;
	private HorizontalScrollView scrollView;
	private TransKeyCipher cipher;
	private Handler handler = new Handler();
	/**
	 * Posted with a delay of hideDelaySeconds * 1000 ms after each visible character is added, and
	 * removed on delete, clear, finish and cancel so a stale task does not fire.
	 */
	private Runnable hideCursorTask = new InputHideTask(TransKeyDialog.this);
	/**
	 * Created only in readIntentExtras; nearly every method dereferences it, so init must run
	 * before the dialog is shown.
	 */
	private TransKeyData settings = null;
	int keypadType;
	int unusedCount = 0;
	int keypadMargin = 0;
	Toast toast = null;
	ImageButton clearButton = null;
	/**
	 * Shift lock for keypad pages 6 and 8 when useShiftOption is on; while false, storeKeyInput
	 * drops back to the base page after one character.
	 */
	boolean shifted;
	boolean clearButtonEnabled = true;
	boolean preventCapture;
	/**
	 * Delay in seconds before the newest character is masked; 2 gives a 2000 ms post.
	 */
	int hideDelaySeconds = 2;
	boolean reArrangeKeypad = true;
	/**
	 * Receives done and cancel results; onClick also ignores the clear button while this is null.
	 */
	ITransKeyActionListener actionListener;
	/**
	 * Told input(0) after a stored character, input(1) after a delete key and input(2) after the
	 * clear button.
	 */
	ITransKeyActionListenerEx actionListenerEx;

	/**
	 * Set to true on every dismiss path before cancelWithMessage runs, and reset to false after
	 * show, so cancelWithMessage clears stored data only when the dialog is closing.
	 */
	private boolean dismissing = false;

	private final String emptyText = "";
	private final int defaultKeypadWidthDp = 600;
	private final int defaultOneTimePadWidthDp = 300;

	private Context context;
	Resources resources;
	private float scaledDensity;

	/**
	 * Zero means showKeypad must derive the width from the screen; any other value is used as the
	 * keypad width in pixels by createKeypad and onStart.
	 */
	private int keypadWidthPx = 0;

	String unusedLabel;
	String fallbackText;
	/**
	 * Width option in dp from the Intent; showKeypad(int, int) clamps it to 200..400 for type 4
	 * and 500..1000 for the other types.
	 */
	private int keypadWidthDp = 0;

	/**
	 * Resource-name prefixes that restoreCharacterViews picks by character class: index 0 for
	 * lowercase, 1 for uppercase, 2 for digits and key indices 10..20, and 3 for the rest.
	 */
	static String[] keyNamePrefixes = { DataCipher.decode(""), Utils.decode(""), DataCipher.decode(""),
			Utils.decode(""), DataCipher.decode("") };

	/**
	 * Drawable name of the mask image; it is also used for the invisible spacer that follows the
	 * cursor, so the spacer has the size of a masked character.
	 */
	static String inputPasswordResource = "transkey_input_password";

	/**
	 * When true, bytes 2..15 of each key block are random, so pressing the same key twice yields
	 * different plaintext blocks; when false those bytes stay zero.
	 */
	boolean sameKeyEncrypt;
	/**
	 * Byte array read from the Intent; with cryptType 1 it is turned into the secure key through
	 * generateKey.
	 */
	byte externalKey[] = null;

	String unusedString;

	/**
	 * Runs on the first show(), after init has created settings and cipher; it inflates the
	 * layout, wires the views and applies the navigation-button options.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keypad type 4 gets its own layout; every other type shares the second one.
		int layoutId;
		if (keypadType == 4)
			layoutId = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
		else
			layoutId = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());

		setContentView(layoutId);

		int backgroundId = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
		View contentView = findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));
		contentView.setBackgroundResource(backgroundId);

		// initViews must run before setupKeypadState, which uses inputEdit and charContainer found
		// here.
		initViews();
		setupKeypadState();

		// A cipher without a key, or with an empty one, receives a fresh key, so encryption never
		// starts keyless.
		byte[] key = this.cipher.getSecureKey();
		if (key == null || key.length == 0) {
			this.cipher.generateSecureKey();
		}

		// Visibility is set from cancelNaviEnabled only here, so setCancelNaviBtnEnable must be
		// called before the first show to hide or reveal the button; later calls change only its
		// enabled state.
		this.cancelNaviButton = findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));
		if (this.cancelNaviButton != null) {
			this.cancelNaviButton.setEnabled(this.cancelNaviEnabled);

			if (!this.cancelNaviEnabled) {
				this.cancelNaviButton.setVisibility(View.INVISIBLE);
			} else {
				this.cancelNaviButton.setVisibility(View.VISIBLE);
			}
			this.cancelNaviButton.setOnClickListener(cancelClickListener);
		}

		this.completeNaviButton = findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));
		if (this.completeNaviButton != null) {
			this.completeNaviButton.setEnabled(this.completeNaviEnabled);

			if (!this.completeNaviEnabled) {
				this.completeNaviButton.setVisibility(View.INVISIBLE);
			} else {
				this.completeNaviButton.setVisibility(View.VISIBLE);
			}
			this.completeNaviButton.setOnClickListener(completeClickListener);
		}

		// hide the navigation bar when neither navigation button is enabled
		if (!this.completeNaviEnabled && !this.cancelNaviEnabled) {
			RelativeLayout Relative = null;
			Relative = (RelativeLayout) findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));
			if (Relative != null)
				Relative.setVisibility(View.GONE);
		}

		// Navigation button backgrounds per language
		switch (settings.language) {
		// Language values 1 to 7 each pick their own pair of button backgrounds; any other value,
		// including the default 0, keeps the backgrounds from the layout.
		case 1:
			if (completeNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				completeNaviButton.setBackgroundResource(navibtn);
			}
			if (cancelNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				cancelNaviButton.setBackgroundResource(navibtn);
			}

			break;
		case 2:
			if (completeNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				completeNaviButton.setBackgroundResource(navibtn);
			}
			if (cancelNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				cancelNaviButton.setBackgroundResource(navibtn);
			}

			break;
		case 3:
			if (completeNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				completeNaviButton.setBackgroundResource(navibtn);
			}
			if (cancelNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				cancelNaviButton.setBackgroundResource(navibtn);
			}

			break;
		case 4:
			if (completeNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				completeNaviButton.setBackgroundResource(navibtn);
			}
			if (cancelNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				cancelNaviButton.setBackgroundResource(navibtn);
			}

			break;
		case 5:
			if (completeNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				completeNaviButton.setBackgroundResource(navibtn);
			}
			if (cancelNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				cancelNaviButton.setBackgroundResource(navibtn);
			}

			break;
		case 6:
			if (completeNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				completeNaviButton.setBackgroundResource(navibtn);
			}
			if (cancelNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				cancelNaviButton.setBackgroundResource(navibtn);
			}

			break;
		case 7:
			if (completeNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				completeNaviButton.setBackgroundResource(navibtn);
			}

			if (cancelNaviButton != null) {
				int navibtn = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
				cancelNaviButton.setBackgroundResource(navibtn);
			}

			break;
		}

		// The listener is called last, so it receives a fully configured dialog and the top-bar
		// view it can restyle.
		int topbar_id = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
		if (this.dialogListener != null) {
			this.dialogListener.onDialogCreated(this, findViewById(topbar_id));
		}
	}

	/**
	 * These field initializers run before the constructor body, so the listeners exist before
	 * onCreate attaches them.
	 */
	private View.OnClickListener cancelClickListener = new CancelNaviClickListener(TransKeyDialog.this);

	private View.OnClickListener completeClickListener = new CompleteNaviClickListener(TransKeyDialog.this);

	/**
	 * scaledDensity is captured once here and later multiplies the margin extras and text margins
	 * from dp into pixels.
	 */
	public TransKeyDialog(Context context) {
		super(context);
		this.context = context;
		this.resources = context.getResources();
		this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Reads every option from the Intent into a new TransKeyData, validating each value and
	 * replacing bad ones with defaults, and creates the cipher with its key.
	 */
	private void readIntentExtras(Intent intent) {

		settings = new TransKeyData();
		// Only 0 (generate a fresh key) and 1 (use a supplied key) are accepted; any other value
		// falls back to 0.
		int cryptType = intent.getIntExtra("mTK_cryptType", 0);
		if (!(cryptType == 0 || cryptType == 1)) {
			cryptType = 0;
		}

		String cipherAlgo = intent.getStringExtra("mTK_cryptAlgorithm");
		if (cipherAlgo == null) {
			cipherAlgo = "SEED";
		}

		// The algorithm name comes from the Intent, with "SEED" when the extra is absent.
		this.cipher = new TransKeyCipher(cipherAlgo);

		externalKey = intent.getByteArrayExtra("");
		// With cryptType 1 the key comes from externalKey through generateKey when that array is
		// present; otherwise, or when derivation fails, it comes from the mTK_secureKey extra.
		if (cryptType == 0) {
			this.cipher.generateSecureKey();
		} else {
			if (externalKey == null) {
				byte[] keydata = intent.getByteArrayExtra("mTK_secureKey");
				this.cipher.setSecureKey(keydata);
			} else {
				byte[] encAlgo = null;
				// Any exception from generateKey is logged only in debug builds and leaves encAlgo
				// null, which selects the fallback below.
				try {
					encAlgo = generateKey(externalKey);
				} catch (Exception e) {
					if (Global.debug) {
						Log.d(DataCipher.decode(""), e.getStackTrace().toString());
					}
				}

				if (encAlgo != null) {
					this.cipher.setSecureKey(encAlgo);
				} else {
					byte[] keydata = intent.getByteArrayExtra("mTK_secureKey");
					this.cipher.setSecureKey(keydata);
				}
			}
		}

		int keypadType_ = intent.getIntExtra("mTK_keypadType", 5);

		int inputType = intent.getIntExtra("mTK_inputType", 0);
		int maxLength = intent.getIntExtra("mTK_maxLength", 16);
		int minLength = intent.getIntExtra("mTK_minLength", 0);

		String label = intent.getStringExtra("mTK_label");

		boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
		String symbolMsg = intent.getStringExtra("mTK_disableSymbolMessage");

		boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
		boolean sequentialInputMode = intent.getBooleanExtra("mTK_sequencialkey", false);
		boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);

		// Input types outside 0..4 become 0; type 1 shows text views per character, while 0, 2, 3
		// and 4 show key images with different masking rules.
		if (!(inputType == 0 || inputType == 1 || inputType == 2 || inputType == 3 || inputType == 4)) {
			inputType = 0;
		}

		// A maximum of zero or less becomes 16, and a negative minimum becomes 0, so minLength 0
		// disables the minimum-length alert in onKey.
		if (maxLength <= 0) {
			maxLength = 16;
		}
		if (minLength < 0) {
			minLength = 0;
		}
		if (label == null) {
			label = Utils.decode("");
		}

		// Only 1 enables the extra device-token extras in putResultExtras; every other value is
		// stored as 0.
		int secureKeyInputMode = intent.getIntExtra("", 0);
		if (secureKeyInputMode != 1) {
			secureKeyInputMode = 0;
		}

		String hint = intent.getStringExtra("mTK_setHint");
		int hintFontSize = intent.getIntExtra("mTK_setHintTextSize", 0);

		String max = intent.getStringExtra("mTK_maxLengthMessage");
		String min = intent.getStringExtra("mTK_minLengthMessage");

		if (hint == null) {
			hint = DataCipher.decode("");
		}

		int keypadMargin_ = intent.getIntExtra("mTK_SetKeypadMargin", 0);
		int keypadTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
		int keypadHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
		// Margins arrive in dp and are stored in pixels; for example, 10 with scaledDensity 2.75
		// gives 27.5, truncated to 27.
		int keypadMarginPxl = (int) (((float) keypadMargin_ * scaledDensity));
		int keypadTopMarginPxl = (int) (((float) keypadTopMargin * scaledDensity));
		int keypadHighestTopMarginPxl = (int) (((float) keypadHighestTopMargin * scaledDensity));
		int charScaleRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
		// The reduce rate must lie in 30..100; the default 40 passes, while 120 or 10 becomes 30.
		if (charScaleRate < 30 || charScaleRate > 100) {
			charScaleRate = 30;
		}
		boolean useKeySound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);

		int buttonEventListener = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
		boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
		boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
		boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);

		int dialogLanguage = intent.getIntExtra("mTK_Language", 0);
		boolean useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);

		preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
		hideDelaySeconds = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);

		// The default width is 300 dp for keypad type 4 and 600 dp for the others.
		if (keypadType_ == 4) {
			keypadWidthDp = intent.getIntExtra("mTK_Dialog_Keypad_Width", 300);
		} else {
			keypadWidthDp = intent.getIntExtra("mTK_Dialog_Keypad_Width", 600);
		}

		this.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);

		settings.keypadType = keypadType_; // for callback
		settings.inputType = inputType;
		settings.label = label;
		settings.currentKeypadType = keypadType_;
		settings.maxLength = maxLength;
		settings.minLength = minLength;
		settings.secureKeyInputMode = secureKeyInputMode;
		settings.disableSymbol = disableSymbol;
		settings.disableSpace = disableSpace;
		settings.sequentialKey = sequentialInputMode;

		settings.hint = hint;
		settings.hintTextSize = hintFontSize;
		settings.maxLengthMessage = max;
		settings.minLengthMessage = min;

		settings.keypadMargin = keypadMarginPxl;
		settings.keypadTopMargin = keypadTopMarginPxl;
		settings.keypadHighestTopMargin = keypadHighestTopMarginPxl;
		settings.charReduceRate = charScaleRate;
		settings.showCursor = showCursor;
		settings.disableSymbolMessage = symbolMsg;

		settings.playResButtonSound = useKeySound;
		settings.buttonEventListenerType = buttonEventListener;
		settings.useTalkBack = useTalkBack;
		settings.supportSpeakPassword = supportSpeakPassword;
		settings.useShiftOption = useShiftOption;
		settings.language = dialogLanguage;

		settings.useClearButton = useClearButton;

		this.keypadMargin = settings.keypadMargin;

		this.clearButtonEnabled = settings.useClearButton;

		// At this point the views do not exist yet, so this clear only resets the stored data;
		// updateHintAndClearButton skips the null views.
		ClearAllData();

		if (settings.hintTextSize > 0 && this.inputEdit != null) {
			this.inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.hintTextSize);
		}

		if (settings.dummyData.length() > 0)
			if (settings.inputType == 0
					|| settings.inputType == 2
					|| settings.inputType == 3
					|| settings.inputType == 4)
				restoreCharacterViews();
			else
				addMaskedCharacterViews();

		if (this.clearButton != null && this.clearButtonEnabled) {
			this.clearButton.setOnClickListener(this);
		}

		if (!this.clearButtonEnabled && this.clearButton != null) {
			this.clearButton.setVisibility(View.GONE);
		}

		if (this.keypadView != null) {
			this.keypadView.setVisibility(View.INVISIBLE);
		}

		// Loads the key sound only when resource sounds are on; setupKeypadState loads it again
		// during onCreate, and the later pool replaces this one.
		if (settings.playResButtonSound) {
			loadSound(context);
		}
	}

	/**
	 * Every start clears the stored input and builds a fresh keypad, so a dialog shown again
	 * always begins empty.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (this.keypadView != null)
			this.keypadView.setVisibility(View.VISIBLE);

		ClearAllData();
		createKeypad(this.keypadType, keypadWidthPx);

		// The main container gets the keypad width plus a layout margin on each side; for example,
		// a 540 px keypad with a 12 px margin gives a 564 px container.
		int keypadWidth = (int) keypadView.getKeypadWidth();
		if (keypadWidth > 0) {
			int keypadMargin;
			keypadMargin = (int) this.resources.getDimension(this.resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(((int) keypadView.getKeypadWidth()) + (keypadMargin * 2), ViewGroup.LayoutParams.WRAP_CONTENT);
			View maincontainer = findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));
			maincontainer.setLayoutParams(layoutParams);
		} else {
			// When the keypad reports no width, the container falls back to keypadWidthPx chosen
			// in showKeypad.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(keypadWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
			View maincontainer = findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));
			maincontainer.setLayoutParams(layoutParams);

		}

		TextView maintitle = (TextView) findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));
		if (maintitle != null) {
			maintitle.setText(this.settings.label);
		}

		// The cursor is added before the hint update, so the strip starts with a cursor pair when
		// showCursor is on.
		resumeCursor();

		updateHintAndClearButton();

		// If the keypad reports itself as unsupported, the data is cleared again and the hint
		// stays visible.
		if (!this.keypadView.isSupported()) {
			ClearAllData();
		}
	}

	/**
	 * Must be called before showKeypad, because it creates the settings record and the cipher
	 * those methods and onCreate read.
	 */
	public void init(final Intent intent) {
		this.readIntentExtras(intent);

		// FLAG_SECURE blocks screenshots and recordings of this window; it is applied only on API
		// 14 and above.
		if (this.preventCapture) {
			if (Build.VERSION.SDK_INT >= 14) {
				Window mWindow = getWindow();
				mWindow.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}
		}
	}

	/**
	 * Looks up the input-strip views and the keypad container by resource name; when the clear
	 * button is disabled, it is hidden and the scroll view takes 8 dp side margins instead.
	 */
	private void initViews() {
		this.charContainer = (LinearLayout) findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));
		this.inputEdit = (EditText) findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));
		this.scrollView = (HorizontalScrollView) findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));

		int clearBtnId = resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName());
		this.clearButton = (ImageButton) findViewById(clearBtnId);

		if (clearBtnId != 0) {
			if (this.clearButton != null && this.clearButtonEnabled) {
				this.clearButton.setOnClickListener(this);
			}

			if (!this.clearButtonEnabled) {
				if (this.clearButton != null) {
					this.clearButton.setVisibility(View.GONE);
				}
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
				// 8 dp becomes pixels through the display density; at density 3 that is 24 px on
				// each side.
				int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
				params.setMargins(margin, 0, margin, 0);
			}
		}

		this.keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(DataCipher.decode(""), Utils.decode(""), context.getPackageName()));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Dispatches keypad events by key code: -8 delete, -6 page switch, -5 complete, -10 cancel, -1
	 * keypad-family toggle, -2 symbols, -3 back from symbols, -4 space; zero and positive codes
	 * are characters.
	 */
	@Override
	public void onKey(KeyButton key) {

		if (key.keyCode == -8) {
			this.deleteLastCharacter();
			if (actionListenerEx != null) {
				actionListenerEx.input(1);
			}
		} else if (key.keyCode == -6) {
			this.switchKeypadPage();
		} else if (key.keyCode == -5) {
			// For example, with minLength 4 and three characters stored, the alert appears and the
			// dialog stays open with its data intact.
			if (settings.minLength > 0 && settings.dataLength < settings.minLength) {
				showMinLengthAlert();
				return;
			}

			// The cursor pair is removed and dismissing set before dismiss, so finishWithResult
			// sees a strip holding only characters.
			if (settings.showCursor)
				removeCursorView(charContainer);
			dismissing = true;
			dismiss();
			finishWithResult(null);
			// Completion plays its sound after the result is delivered and returns early, skipping
			// the hint update at the end.
			playKeySound(key);
			return;
		} else if (key.keyCode == -10) {
			if (settings.showCursor)
				removeCursorView(charContainer);
			dismissing = true;
			dismiss();
			this.cancelWithMessage(null);
			return;
		} else if (key.keyCode == -1) {
			if (!settings.sequentialKey) {
				// Without sequential mode, -1 rebuilds the current page; with it, pages 5 and 6
				// switch to 7, and pages 7 and 8 switch to 5.
				showKeypadType(this.keypadView.keypadType);
			} else {
				if (this.keypadView.keypadType == 5 || this.keypadView.keypadType == 6) {
					this.showKeypadType(7);
				} else if (this.keypadView.keypadType == 7 || this.keypadView.keypadType == 8) {
					this.showKeypadType(5);
				}
			}
		} else if (key.keyCode == -2) {
			if (!settings.disableSymbol) {
				// The page in use is remembered before moving to symbol page 9, so the back key
				// (-3) can return to it.
				if (this.keypadView.keypadType != 9) {
					settings.previousKeypadType = this.keypadView.keypadType;
					showKeypadType(9);
				}
			} else {
				// With symbols disabled, an alert shows the caller's message when one was given,
				// or else the built-in one.
				final String message = DataCipher.decode("");

				String title;
				if (settings.disableSymbolMessage != null && settings.disableSymbolMessage.length() > 0)
					title = settings.disableSymbolMessage;
				else
					title = message;

				new AlertDialog.Builder(this.context).setTitle(title).setPositiveButton(Utils.decode(""), new SymbolAlertClickListener(TransKeyDialog.this)).show();
			}
		} else if (key.keyCode == -3) {
			// If no page was remembered, the back key falls back to page 5.
			if (settings.previousKeypadType == 0)
				settings.previousKeypadType = 5;
			showKeypadType(settings.previousKeypadType);
		} else {
			if (settings.disableSpace) {
				if (key.keyCode == -4)
					return;
			}

			// Listeners hear input(0) only when storeKeyInput returns true; a full buffer or an
			// encryption failure returns false.
			if (this.storeKeyInput(key)) {
				if (actionListenerEx != null) {
					actionListenerEx.input(0);
				}
			}
		}

		// Page switches and stored characters all end here, so the clear button, the hint and the
		// space key follow the new length.
		playKeySound(key);
		updateHintAndClearButton();

	}

	/**
	 * Stores one character or space as an encrypted 16-byte block, appends a masking character to
	 * dummyData and adds a view to the strip; it returns false when the buffer is full or
	 * encryption fails.
	 */
	private boolean storeKeyInput(KeyButton key) {

		if (key.keyCode >= 0 || key.keyCode == -4) {
			if (this.settings.maxLength <= this.settings.dataLength) {
				if (this.settings.maxLengthMessage != null && this.settings.maxLengthMessage.length() > 0) {
					if (toast != null) {
						toast.setText(this.settings.maxLengthMessage);
					} else {
						toast = Toast.makeText(context, this.settings.maxLengthMessage, Toast.LENGTH_LONG);
					}

					// The toast is raised by a tenth of the keypad display height; a height of
					// 1920 gives an offset of -192.
					int alertVerticalMargin = 0 - (keypadView.displayInfo.height / 10);

					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, alertVerticalMargin);
					toast.show();
				}

				return false;
			}

			// Block layout: byte 0 is the keypad type + 1, byte 1 is the key code + 1, and bytes
			// 2..15 are random filler; for example, key 12 on page 5 gives 6, 13 and the filler.
			byte[] encodeData = new byte[16];
			encodeData[0] = (byte) (this.keypadView.keypadType + 1);
			encodeData[1] = (byte) (key.keyCode + 1);

			if (this.sameKeyEncrypt) {
				try {
					SecureRandom secureRandom = SecureRandom.getInstance(Utils.decode(""));
					byte[] tmp_val = new byte[14];
					secureRandom.nextBytes(tmp_val);

					System.arraycopy(tmp_val, 0, encodeData, 2, tmp_val.length);
				} catch (NoSuchAlgorithmException e1) {
					SecureRandom secureRandom = new SecureRandom();
					byte[] tmp_val = new byte[14];
					secureRandom.nextBytes(tmp_val);

					System.arraycopy(tmp_val, 0, encodeData, 2, tmp_val.length);
					e1.printStackTrace();
				}
			}

			// the space key is stored with a fixed type and code
			if (key.keyCode == -4) {
				// restoreCharacterViews reads these back as resource index 5 and key index 36.
				encodeData[0] = 6;
				encodeData[1] = 37;
			}
			try {
				byte[] encrypted = cipher.encryptData(encodeData, 16);

				// Blocks are appended by copying into a new array; with two blocks stored, a
				// 48-byte array receives the old 32 bytes, then the new block at offset 32.
				if (this.settings.dataLength > 0) {
					byte[] inputCombined = new byte[(this.settings.dataLength + 1) * 16];
					System.arraycopy(this.settings.cipherData, 0, inputCombined, 0, this.settings.cipherData.length);
					System.arraycopy(encrypted, 0, inputCombined, this.settings.cipherData.length, encrypted.length);

					this.settings.cipherData = inputCombined;
				} else {
					this.settings.cipherData = encrypted;
				}

				this.settings.dataLength++;
			} catch (Exception e) {
				// An encryption failure ends the dialog through finishWithResult with the
				// exception message in the error extras.
				finishWithResult(e.getMessage());
				if (Global.debug) {
					Log.d(DataCipher.decode(""), e.getStackTrace().toString());
				}
				return false;
			}

			// The system click sound plays only when resource sounds are off; playKeySound in
			// onKey covers the other case, so exactly one sound plays.
			playSystemClickSound(key);

			// dummyData gains one random printable character per stored block, so its length
			// mirrors dataLength and other methods use it as the input count.
			char randomCharacter = this.randomCharacter(key.keyCode);
			this.settings.dummyData += randomCharacter;

			// Input type 1 shows a text view per character; types 0, 2, 3 and 4 show key images.
			if (this.settings.inputType != 0 && this.settings.inputType != 2
					&& this.settings.inputType != 3 && this.settings.inputType != 4)
				addTextCharacterView(key);
			else
				addKeyImage(key);
		}

		// With shift option on and no lock, pages 6 and 8 act as a one-shot shift and return to
		// pages 5 and 7 after one character.
		if (this.settings.useShiftOption && this.shifted == false) {
			if (this.keypadView.keypadType == 6)
				showKeypadType(5);
			else if (this.keypadView.keypadType == 8)
				showKeypadType(7);
		}

		return true;
	}

	/**
	 * Rebuilds the strip images from cipherData by decrypting each 16-byte block, for example when
	 * the views were recreated; types 2 and 3 show the mask image for every character except the
	 * last.
	 */
	private void restoreCharacterViews() {

		byte[] decodeBuffer = new byte[16];

		if (this.settings.dataLength > 0) {

			int substring_index;
			int substring_size = 16;

			substring_index = 0;

			for (int i = 0; i < this.settings.dataLength; i++) {
				Drawable drawable;
				if ((this.settings.inputType == 2 || this.settings.inputType == 3)
						&& i != this.settings.dataLength - 1) {

					int resourceId = context.getResources().getIdentifier(inputPasswordResource, DataCipher.decode(""), context.getPackageName());
					drawable = context.getResources().getDrawable(resourceId);
				} else {

					// Block i is read from offset i * 16, since substring_index advances by 16 on
					// each pass.
					System.arraycopy(this.settings.cipherData, substring_index, decodeBuffer, 0, substring_size);
					byte[] decrypted = this.cipher.decryptData(decodeBuffer, decodeBuffer.length);

					// Reverses the + 1 offsets written by storeKeyInput, giving back the keypad
					// type and the key code.
					int resource_index = decrypted[0] - 1;
					int key_index = decrypted[1] - 1;

					int encoded_word = 0;
					// Only types 4 to 9 have key tables; any other type leaves encoded_word at 0.
					switch (resource_index) {
					case 4:
						encoded_word = KeypadViewDialog.KEYS_TYPE_4[key_index];
						break;
					case 5:
						encoded_word = KeypadViewDialog.KEYS_TYPE_5[key_index];
						break;
					case 6:
						encoded_word = KeypadViewDialog.KEYS_TYPE_6[key_index];
						break;
					case 7:
						encoded_word = KeypadViewDialog.KEYS_TYPE_7[key_index];
						break;
					case 8:
						encoded_word = KeypadViewDialog.KEYS_TYPE_8[key_index];
						break;
					case 9:
						encoded_word = KeypadViewDialog.KEYS_TYPE_9[key_index];
						break;
					}

					char key = (char) TransKeyCipher.DEC_WORD(encoded_word);

					String key_char = "";
					// Letters map to their alphabet position, so 'c' becomes prefix 0 followed by
					// 2 and 'C' becomes prefix 1 followed by 2; digits use prefix 2 with the key
					// index.
					if (Character.isLowerCase(key)) {
						key_char = keyNamePrefixes[0] + ((int) key - 97);
					} else if (Character.isUpperCase(key)) {
						key_char = keyNamePrefixes[1] + ((int) key - 65);
					} else if (Character.isDigit(key)) {
						key_char = keyNamePrefixes[2] + key_index;
					} else if (Character.isSpace(key)) {
						key_char = Utils.decode("");
					} else if (key_index >= 10 && key_index < 21) {
						key_char = keyNamePrefixes[2] + key_index;
					} else {
						// Key indices from 21 up drop 11, so key index 25 becomes prefix 3
						// followed by 14, while indices below 10 keep their own number.
						int gap = 0;
						if (key_index >= 21) {
							gap = 11;
						}
						key_char = keyNamePrefixes[3] + (key_index - gap);
					}

					int charId = context.getResources().getIdentifier(key_char, DataCipher.decode(""), context.getPackageName());
					drawable = context.getResources().getDrawable(charId);
				}

				ImageView characterView = new RestoredKeyImageView(TransKeyDialog.this, context);

				final int sdk = android.os.Build.VERSION.SDK_INT;
				if (sdk <= android.os.Build.VERSION_CODES.CUPCAKE) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.topMargin = 7;

					characterView.setLayoutParams(params);
				}

				// The size is intrinsic size × (100 - rate) / 100 × the keypad's edit scale; a 60
				// px image at rate 40 and scale 1.0 becomes 36 px.
				if (this.settings.charReduceRate > 0) {

					int width = (int) (drawable.getIntrinsicWidth() * (100 - this.settings.charReduceRate) / 100.0f * this.keypadView.getEditCharScaleRate());
					int height = (int) (drawable.getIntrinsicHeight() * (100 - this.settings.charReduceRate) / 100.0f * this.keypadView.getEditCharScaleRate());

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
					characterView.setLayoutParams(layoutParams);
				}

				characterView.setImageDrawable(drawable);

				charContainer.addView(characterView);

				substring_index += substring_size;
			}
		}
	}

	/**
	 * Appends a 2 px-wide CursorView and then an invisible spacer sized like a masked character;
	 * removeCursorView removes the two as a pair.
	 */
	private void addCursorView(LinearLayout characterContainer, Context context) {

		CursorView cursorView = new CursorView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
		cursorView.setLayoutParams(params);
		characterContainer.addView(cursorView);

		int keyimageId = this.context.getResources().getIdentifier(inputPasswordResource, Utils.decode(""), this.context.getPackageName());
		Drawable cursorDrawable = this.context.getResources().getDrawable(keyimageId);

		ImageView emptyView = new ImageView(context);
		emptyView.setImageDrawable(cursorDrawable);

		if (this.settings.charReduceRate > 0) {

			int cursorWidth = (int) (cursorDrawable.getIntrinsicWidth() * (100 - this.settings.charReduceRate) / 100.0f * this.keypadView.getEditCharScaleRate());
			int cursorHeight = (int) (cursorDrawable.getIntrinsicHeight() * (100 - this.settings.charReduceRate) / 100.0f * this.keypadView.getEditCharScaleRate());

			// Spacers taller than the edit box shrink to 75% of its height; an edit box 80 px high
			// with a 120 px spacer scales by 0.5 to 60 px.
			float emptyViewHeight = this.inputEdit.getHeight();
			if (cursorHeight > emptyViewHeight) {
				float scalerate = (float) ((emptyViewHeight * 0.75) / cursorHeight);
				cursorWidth = (int) (cursorWidth * scalerate);
				cursorHeight = (int) (cursorHeight * scalerate);
			}

			LinearLayout.LayoutParams emptyViewParams = new LinearLayout.LayoutParams(cursorWidth, cursorHeight);
			emptyView.setLayoutParams(emptyViewParams);
		}

		emptyView.setVisibility(View.INVISIBLE);

		characterContainer.addView(emptyView);
	}

	/**
	 * Makes the space key clickable again when input is below the maximum; it is disabled only
	 * when the buffer is full and the keypad is not type 4.
	 */
	private void updateSpaceKey() {

		KeyButton spaceKey = null;
		if (this.keypadView != null && this.settings != null) {
			if (this.keypadView.keypadType != 4 && this.settings.maxLength == this.settings.dataLength) {
				spaceKey = keypadView.getSpaceKey();
				if (spaceKey != null) {
					spaceKey.setClickable(false);
				}
			} else {
				spaceKey = keypadView.getSpaceKey();
				if (spaceKey != null) {
					spaceKey.setClickable(true);
				}
			}
		}
	}

	/**
	 * Public way to close the dialog: true delivers the result as if the complete key were
	 * pressed, false reports a cancel.
	 */
	public void finishTransKey(boolean finish) {

		updateHintAndClearButton();

		dismissing = true;
		dismiss();

		if (finish) {
			finishWithResult(null);
		} else {
			cancelWithMessage(null);
		}
	}

	/**
	 * Adds the image of the pressed key after masking the previous character, so at most the
	 * newest character stays readable; input type 3 shows the mask image at once.
	 */
	private void addKeyImage(KeyButton key) {
		this.maskLastCharacter();

		int keyimageId = 0;
		int keyCode = key.keyCode;
		// The image resource name is worked out from the current page and the key code, so the
		// picture matches the key on the keypad that produced it.
		String keyImageName = ITranskeyCommon.decodeLabel(this.keypadView.keypadType, keyCode);
		keyimageId = context.getResources().getIdentifier(keyImageName, DataCipher.decode(""), context.getPackageName());
		Drawable drawable = context.getResources().getDrawable(keyimageId);

		if (this.settings.inputType == 3) {
			keyimageId = context.getResources().getIdentifier(inputPasswordResource, Utils.decode(""), context.getPackageName());
			drawable = context.getResources().getDrawable(keyimageId);
		}

		// The cursor pair is removed first and added again at the end, so it always stays after
		// the last character.
		if (this.settings.showCursor) {
			removeCursorView(charContainer);
		}

		ImageView characterView = new KeyImageView(TransKeyDialog.this, context);

		final int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk <= android.os.Build.VERSION_CODES.CUPCAKE) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = 7;
			characterView.setLayoutParams(params);
		}

		if (this.settings.charReduceRate > 0) {
			int visibleKeyWidth = (int) (drawable.getIntrinsicWidth() * (100 - this.settings.charReduceRate) / 100.0f * this.keypadView.getEditCharScaleRate());
			int visibleKeyHeight = (int) (drawable.getIntrinsicHeight() * (100 - this.settings.charReduceRate) / 100.0f * this.keypadView.getEditCharScaleRate());

			float InfoareaCharHeight = this.inputEdit.getHeight();
			if (visibleKeyHeight > InfoareaCharHeight) {
				float scalerate = (float) ((InfoareaCharHeight * 0.75) / visibleKeyHeight);
				visibleKeyWidth = (int) (visibleKeyWidth * scalerate);
				visibleKeyHeight = (int) (visibleKeyHeight * scalerate);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(visibleKeyWidth, visibleKeyHeight);
			characterView.setLayoutParams(layoutParams);
		}

		characterView.setImageDrawable(drawable);

		charContainer.addView(characterView);

		// Without immediate masking, any pending mask task is replaced by one delayed
		// hideDelaySeconds; input type 4 schedules none.
		if (this.settings.maskImmediately) {
			maskLastCharacter();
		} else {
			handler.removeCallbacks(this.hideCursorTask);
			if (settings.inputType != 4) {
				handler.postDelayed(this.hideCursorTask, this.hideDelaySeconds * 1000);
			}
		}

		if (this.settings.showCursor) {
			addCursorView(charContainer, context);
		}
	}

	/**
	 * Removes the last character view and the last encrypted block; both input-type branches do
	 * the same view work and keep the cursor pair at the end.
	 */
	private void deleteLastCharacter() {

		if (this.settings.inputType == 0 || this.settings.inputType == 2
				|| this.settings.inputType == 3 || this.settings.inputType == 4) {

			handler.removeCallbacks(this.hideCursorTask);

			if (settings.showCursor) {
				removeCursorView(charContainer);
			}

			// After the cursor pair is removed, the last child is the newest character; with an
			// empty strip only the cursor is put back.
			int childCount = charContainer.getChildCount();

			if (childCount > 0) {
				charContainer.removeViewAt(childCount - 1);
				if (settings.showCursor) {
					addCursorView(charContainer, context);
				}
				scrollToEnd();
			} else if (childCount == 0) {
				if (settings.showCursor) {
					addCursorView(charContainer, context);
				}
			}
		} else {
			handler.removeCallbacks(this.hideCursorTask);

			if (settings.showCursor) {
				removeCursorView(charContainer);
			}

			int childCount = charContainer.getChildCount();

			if (childCount > 0) {
				charContainer.removeViewAt(childCount - 1);
				if (settings.showCursor) {
					addCursorView(charContainer, context);
				}
				scrollToEnd();
			} else if (childCount == 0) {
				if (settings.showCursor) {
					addCursorView(charContainer, context);
				}
			}
		}

		// The buffer shrinks by one block; with three blocks, the first 32 bytes are kept and
		// dataLength becomes 2, while one block resets it to null and 0.
		if (this.settings.dummyData.length() > 0) {
			try {
				if (this.settings.dataLength > 1) {
					byte[] oldBytes = this.settings.cipherData;
					byte[] bytes = new byte[(this.settings.dataLength - 1) * 16];
					System.arraycopy(oldBytes, 0, bytes, 0, (this.settings.dataLength - 1) * 16);
					this.settings.cipherData = bytes;
					this.settings.dataLength--;
				} else {
					this.settings.cipherData = null;
					this.settings.dataLength = 0;
				}
			} catch (Exception e) {
				finishWithResult(e.getMessage());
				if (Global.debug) {
					Log.d(Utils.decode(""), e.getStackTrace().toString());
				}
				return;
			}

			this.settings.dummyData = this.settings.dummyData.substring(0, this.settings.dummyData.length() - 1);
		}
	}

	/**
	 * Shows the hint only while nothing is stored, and shows the clear button only while something
	 * is, if the button is enabled.
	 */
	private void updateHintAndClearButton() {

		if (this.settings.dataLength == 0) {
			if (this.inputEdit != null) {
				this.inputEdit.setHint(this.settings.hint);
			}

			if (this.clearButton != null && this.clearButtonEnabled) {
				this.clearButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if (this.inputEdit != null) {
				this.inputEdit.setHint("");
			}

			if (this.clearButton != null && this.clearButtonEnabled) {
				this.clearButton.setVisibility(View.VISIBLE);
			}
		}

		// The space key is re-checked only while input is below the maximum.
		if (this.settings.maxLength > this.settings.dataLength) {
			updateSpaceKey();
		}
	}

	private void showKeypadType(int type) {
		createKeypad(type, keypadWidthPx);
	}

	/**
	 * Called from onCreate after initViews; it resets the data and applies the hint text size.
	 */
	private void setupKeypadState() {

		ClearAllData();

		if (settings.hintTextSize > 0)
			inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.hintTextSize);

		if (settings.dummyData.length() > 0)
			if (settings.inputType == 0 || settings.inputType == 2
					|| settings.inputType == 3 || settings.inputType == 4)
				restoreCharacterViews();
			else
				addMaskedCharacterViews();

		if (this.keypadView != null) {
			this.keypadView.setVisibility(LinearLayout.INVISIBLE);
		}

		if (settings.playResButtonSound) {
			loadSound(context);
		}
	}

	/**
	 * Builds a new keypad view of the requested type at width w, wires this dialog as its listener
	 * and swaps it into the keypad container.
	 */
	private void createKeypad(int type, int w) {

		// The rearrange option is pushed before every build, so a change from setReArrangeKeapad
		// takes effect on the next page switch.
		Utils.setReArrangeKeypad(context, reArrangeKeypad);

		if (this.keypadView != null) {
			this.keypadView.setVisibility(LinearLayout.INVISIBLE);
		}

		if (type == 4) {
			// Type 4 uses a constructor without margin, symbol or shift arguments and does not
			// update currentKeypadType.
			this.keypadView = new KeypadViewDialog(this.context, 4,
					2, settings.dataLength, settings.sequentialKey, w, settings.playResButtonSound,
					settings.buttonEventListenerType, settings.keypadTopMargin, settings.keypadHighestTopMargin,
					settings.useTalkBack, settings.supportSpeakPassword, settings.language);
			this.keypadView.setKeypadActionListener(this);
			// keypadStates[0] records the layout of types 4 and 5 only; pages 6 to 9 leave it
			// unchanged.
			settings.keypadStates[0] = keypadView.layoutChars;
		} else {
			if (type == 5) {
				this.keypadView = new KeypadViewDialog(this.context, 5,
						5, settings.dataLength, settings.sequentialKey, this.keypadMargin, settings.keypadTopMargin, settings.keypadHighestTopMargin,
						settings.disableSymbol, w, settings.playResButtonSound, settings.buttonEventListenerType,
						settings.useTalkBack, settings.supportSpeakPassword, this.shifted,
						settings.language);
				this.keypadView.setKeypadActionListener(this);
				settings.keypadStates[0] = keypadView.layoutChars;
			} else if (type == 6) {
				this.keypadView = new KeypadViewDialog(this.context, 6, 5,
						settings.dataLength, settings.sequentialKey, this.keypadMargin, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.disableSymbol,
						w, settings.playResButtonSound, settings.buttonEventListenerType, settings.useTalkBack,
						settings.supportSpeakPassword, this.shifted,
						settings.language);
				this.keypadView.setKeypadActionListener(this);
			} else if (type == 7) {
				this.keypadView = new KeypadViewDialog(this.context, 7, 5,
						settings.dataLength, settings.sequentialKey, this.keypadMargin, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.disableSymbol,
						w, settings.playResButtonSound, settings.buttonEventListenerType, settings.useTalkBack,
						settings.supportSpeakPassword, this.shifted,
						settings.language);
				this.keypadView.setKeypadActionListener(this);
			} else if (type == 8) {
				this.keypadView = new KeypadViewDialog(this.context, 8, 5,
						settings.dataLength, settings.sequentialKey, this.keypadMargin, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.disableSymbol,
						w, settings.playResButtonSound, settings.buttonEventListenerType, settings.useTalkBack,
						settings.supportSpeakPassword, this.shifted,
						settings.language);
				this.keypadView.setKeypadActionListener(this);
			} else if (type == 9) {
				this.keypadView = new KeypadViewDialog(this.context, 9, 5,
						settings.dataLength, settings.sequentialKey, this.keypadMargin, settings.keypadTopMargin, settings.keypadHighestTopMargin, settings.disableSymbol,
						w, settings.playResButtonSound, settings.buttonEventListenerType, settings.useTalkBack,
						settings.supportSpeakPassword, this.shifted,
						settings.language);
				this.keypadView.setKeypadActionListener(this);
			}

			this.keypadView.setVisibility(LinearLayout.VISIBLE);
			settings.currentKeypadType = this.keypadView.keypadType;
		}

		// removeAllViews ensures the container holds just the newest keypad.
		if (this.keypadContainer != null) {
			this.keypadContainer.removeAllViews();
			this.keypadContainer.addView(this.keypadView);
		}
	}

	/**
	 * Empties the strip and resets cipherData, dataLength and dummyData together, keeping the
	 * three in step; the views are skipped while they do not exist yet.
	 */
	public void ClearAllData() {
		if (this.charContainer != null) {
			int count = charContainer.getChildCount();
			if (count > 0)
				this.charContainer.removeAllViews();
		}

		settings.cipherData = null;
		settings.dataLength = 0;
		settings.dummyData = "";

		this.updateHintAndClearButton();
	}

	/**
	 * Handles the clear button: it cancels the toast and the pending mask task, wipes the input,
	 * puts the cursor back and tells the extended listener input(2).
	 */
	@Override
	public void onClick(View v) {

		if (this.actionListener != null) {
			if (this.clearButton != null && v.getId() == clearButton.getId()) {

				if (toast != null) {
					toast.cancel();
				}

				handler.removeCallbacks(hideCursorTask);

				this.ClearAllData();

				resumeCursor();

				updateHintAndClearButton();
				if (actionListenerEx != null) {
					actionListenerEx.input(2);
				}
			}
		}
	}

	/**
	 * Finishes input: the cursor is removed and the last character masked, then the listener gets
	 * an Intent with the encrypted data and, after a failure, error extras.
	 */
	private void finishWithResult(String exceptionMsg) {

		if (this.settings.showCursor) {
			removeCursorView(charContainer);
		}

		maskLastCharacter();

		handler.removeCallbacks(hideCursorTask);

		if (this.clearButton != null && this.clearButtonEnabled) {
			this.clearButton.setVisibility(View.INVISIBLE);
		}

		if (this.actionListener != null) {
			Intent results = new Intent();

			// A non-empty message adds mTK_error 0 and the text; normal completion passes null and
			// adds neither.
			if (exceptionMsg != null && exceptionMsg.length() > 0) {
				results.putExtra("mTK_error", 0);
				results.putExtra("mTK_errorMessage", exceptionMsg);
			}

			putResultExtras(results);

			this.actionListener.done(results);
		}
	}

	/**
	 * Moves between paired pages: 5 goes to 6 and 7 goes to 8; on 6 or 8 with shift option on, a
	 * first press locks shift and a second unlocks it and returns to 5 or 7.
	 */
	private void switchKeypadPage() {

		switch (this.keypadView.keypadType) {
		case 5: {
			this.showKeypadType(6);
			break;
		}
		case 6: {
			if (settings.useShiftOption) {
				if (this.shifted == false) {
					this.shifted = true;
					this.showKeypadType(6);
				} else {
					this.shifted = false;
					this.showKeypadType(5);
				}
			} else {
				this.showKeypadType(5);
			}
			break;
		}
		case 7: {
			this.showKeypadType(8);
			break;
		}
		case 8: {
			if (settings.useShiftOption) {
				if (this.shifted == false) {
					this.shifted = true;
					this.showKeypadType(8);
				} else {
					this.shifted = false;
					this.showKeypadType(7);
				}
			} else {
				this.showKeypadType(7);
			}
			break;
		}
		}
	}

	/**
	 * Recreates one empty text view per dummyData character for input type 1, then adds the cursor
	 * pair.
	 */
	private void addMaskedCharacterViews() {

		if (settings.dummyData.length() > 0) {
			for (int i = 0; i < settings.dummyData.length(); i++) {

				TextView textView = new RestoredKeyTextView(TransKeyDialog.this, context);
				textView.setText("");
				textView.setTextColor(Color.BLACK);

				float fTextSize = this.inputEdit.getTextSize();
				if (settings.charReduceRate > 0) {
					// The size is the edit box text size × (100 - rate) / 100 × the keypad scale;
					// 48 at rate 40 and scale 1.0 gives 28.8.
					textView.setTextSize(fTextSize * (100 - settings.charReduceRate) / 100.0f * this.keypadView.getScaleRate());
				} else {
					textView.setTextSize(fTextSize);
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.rightMargin = (int) (3 * scaledDensity);
				textView.setLayoutParams(layoutParams);
				charContainer.addView(textView);
			}

			if (settings.showCursor) {
				addCursorView(charContainer, context);
			}
		}
	}

	/**
	 * Scrolls the strip to its right end so the newest character stays visible.
	 */
	final void scrollToEnd() {
		this.scrollView.fullScroll(View.FOCUS_RIGHT);
	}

	/**
	 * For input types 2, 3 and 4, swaps the last character view for the mask image; it lifts the
	 * cursor pair first so the last child is a character, and puts the pair back only if it was
	 * there.
	 */
	final void maskLastCharacter() {

		if (this.settings.inputType == 2
				|| this.settings.inputType == 3
				|| this.settings.inputType == 4) {

			boolean removed = false;
			if (settings.showCursor) {
				removed = removeCursorView(charContainer);
			}

			int count = charContainer.getChildCount();

			if (count > 0) {
				if (this.settings.inputType == 4) {
					if (count >= 1) {
						charContainer.removeViewAt(count - 1);
					}
				} else {
					charContainer.removeViewAt(count - 1);
				}

				int keyimageId = context.getResources().getIdentifier(inputPasswordResource, Utils.decode(""), context.getPackageName());
				Drawable drawable = context.getResources().getDrawable(keyimageId);

				ImageView characterView = new MaskImageView(TransKeyDialog.this, context);
				if (this.settings.charReduceRate > 0) {

					int width = (int) (drawable.getIntrinsicWidth() * (100 - this.settings.charReduceRate) / 100.0f * this.keypadView.getEditCharScaleRate());
					int height = (int) (drawable.getIntrinsicHeight() * (100 - this.settings.charReduceRate) / 100.0f * this.keypadView.getEditCharScaleRate());

					float emptyViewHeight = this.inputEdit.getHeight();
					if (height > emptyViewHeight) {
						float scalerate = (float) ((emptyViewHeight * 0.75) / height);
						width = (int) (width * scalerate);
						height = (int) (height * scalerate);
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
					characterView.setLayoutParams(layoutParams);
				}

				final int sdk = android.os.Build.VERSION.SDK_INT;
				if (sdk <= android.os.Build.VERSION_CODES.CUPCAKE) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.topMargin = 7;
					characterView.setLayoutParams(params);
				}

				characterView.setImageDrawable(drawable);

				if (this.settings.inputType == 4) {
					if (count >= 1) {
						charContainer.addView(characterView, count - 1);
					}
				} else {
					charContainer.addView(characterView);
				}

				if (this.settings.showCursor) {
					if (removed) {
						addCursorView(this.charContainer, this.context);
					}
				}
			}
		}
	}

	/**
	 * Parses a hex string two digits per byte, so "0aff" gives 0x0a and 0xff; an odd-length string
	 * throws StringIndexOutOfBoundsException on its last character.
	 */
	public byte[] toByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Fills the result Intent: mTK_cipherData is the hex of all blocks, and mTK_cipherDataEx puts
	 * before it the hex of DataCipher.computeMac over the lowercase hex and the secure key.
	 */
	private void putResultExtras(Intent results) {
		if (settings.dummyData.length() > 0) {
			String hexEncodedString = TransKeyCipher.asHexString(settings.cipherData);
			results.putExtra("mTK_cipherData", hexEncodedString);

			byte[] securekey = cipher.getSecureKey();

			byte[] hexEncKey = DataCipher.computeMac(hexEncodedString.toLowerCase(), securekey, 16);

			String cipherKey = TransKeyCipher.asHexString(hexEncKey) + hexEncodedString;

			results.putExtra("mTK_cipherDataEx", cipherKey);

			String paddedHexString = hexEncodedString;

			// pad the data up to the maximum length with random blocks
			if (settings.dataLength > 0 && settings.dataLength < settings.maxLength) {
				// Pads with random blocks up to maxLength so the padded form hides the input
				// length; maxLength 16 with 6 stored adds 10 blocks, for 16 blocks or 512 hex
				// characters.
				int diff = settings.maxLength - settings.dataLength;
				for (int i = 0; i < diff; i++) {
					byte[] encodeData = new byte[16];
					// Padding blocks carry type and code 0, which storeKeyInput never writes, and
					// always get random filler whatever sameKeyEncrypt says.
					encodeData[0] = (byte) (0);
					encodeData[1] = (byte) (0);

					try {
						SecureRandom secureRandom = SecureRandom.getInstance(Utils.decode(""));
						byte[] tmp_val = new byte[14];
						secureRandom.nextBytes(tmp_val);

						System.arraycopy(tmp_val, 0, encodeData, 2, tmp_val.length);
					} catch (NoSuchAlgorithmException e1) {
						SecureRandom secureRandom = new SecureRandom();
						byte[] tmp_val = new byte[14];
						secureRandom.nextBytes(tmp_val);

						System.arraycopy(tmp_val, 0, encodeData, 2, tmp_val.length);
						e1.printStackTrace();
					}

					byte[] encrypted = cipher.encryptData(encodeData, 16);

					String padding = Utils.byteArrayToHex(encrypted);
					paddedHexString = paddedHexString + padding;
				}
			}

			// The padded form gets its own prefix from computeMac over its lowercase hex, so the
			// two extras can be checked independently.
			byte[] hexEncKeyPadding = DataCipher.computeMac(paddedHexString.toLowerCase(), securekey, 16);
			String cipherKeyPadding = TransKeyCipher.asHexString(hexEncKeyPadding) + paddedHexString;

			results.putExtra("mTK_cipherDataExPadding", cipherKeyPadding);

			results.putExtra("mTK_dummyData", settings.dummyData);
			results.putExtra("mTK_secureKey", cipher.getSecureKey());
			results.putExtra("mTK_dataLength", settings.dataLength);

			// mTK_secureData joins a prefix, the hex key and the hex data in that order.
			String securedata = DataCipher.decode("") + TransKeyCipher.asHexString(cipher.getSecureKey()) + TransKeyCipher.asHexString(settings.cipherData);
			results.putExtra("mTK_secureData", securedata);

			// Secure-key input mode 1 adds two more extras: the device token from
			// generateRandomToken and, before that token, the hex of computeMac over it.
			if (this.settings.secureKeyInputMode == 1) {

				String staticKey = generateRandomToken();

				byte[] enckeyMac = DataCipher.computeMac(staticKey.toLowerCase(), securekey, 16);

				String enckey = TransKeyCipher.asHexString(enckeyMac) + staticKey;

				results.putExtra("", staticKey);
				results.putExtra("", enckey);
			}
		} else {
			// With no input, the data extras are empty strings and the length is 0, but the secure
			// key is still returned.
			results.putExtra("mTK_cipherData", "");
			results.putExtra("mTK_secureKey", cipher.getSecureKey());
			results.putExtra("mTK_dummyData", "");
			results.putExtra("mTK_dataLength", 0);

			String securedata = "";
			results.putExtra("mTK_secureData", securedata);
			results.putExtra("mTK_cipherDataEx", "");

			if (this.settings.secureKeyInputMode == 1) {

				byte[] securekey = cipher.getSecureKey();
				String staticKey = generateRandomToken();

				byte[] enckeyMac = DataCipher.computeMac(staticKey.toLowerCase(), securekey, 16);

				String enckey = TransKeyCipher.asHexString(enckeyMac) + staticKey;

				results.putExtra("", staticKey);
				results.putExtra("", enckey);
			}
		}
	}

	/**
	 * Returns a random printable ASCII character from 33 to 125, since nextInt(93) yields 0..92;
	 * if the generator is unavailable it returns character 0, which still counts toward
	 * dummyData's length.
	 */
	private char randomCharacter(int keyCode) {
		char ch = 0;
		try {
			SecureRandom secureRandom = SecureRandom.getInstance(Utils.decode(""));
			ch = (char) (secureRandom.nextInt(93) + 33);
		} catch (NoSuchAlgorithmException e) {
			if (Global.debug) {
				Log.d(DataCipher.decode(""), e.getStackTrace().toString());
			}
		}

		return ch;

	}

	/**
	 * Reports a cancel to the action listener with optional error extras and no input data; stored
	 * input is wiped only when dismissing is set.
	 */
	private void cancelWithMessage(String exceptionMsg) {

		if (this.settings.showCursor) {
			removeCursorView(charContainer);
		}

		handler.removeCallbacks(hideCursorTask);

		if (this.clearButton != null && this.clearButtonEnabled) {
			this.clearButton.setVisibility(View.INVISIBLE);
		}

		if (this.actionListener != null) {
			Intent results = new Intent();

			if (exceptionMsg != null && exceptionMsg.length() > 0) {
				results.putExtra("mTK_error", 0);
				results.putExtra("mTK_errorMessage", exceptionMsg);
			}

			this.actionListener.cancel(results);
		}

		if (dismissing)
			ClearAllData();
	}

	/**
	 * Reports whether the keypad view, rather than the dialog window, is visible; before any
	 * keypad exists it returns false.
	 */
	public boolean isShown() {
		if (this.keypadView != null)
			return keypadView.isShown();
		return false;
	}

	/**
	 * Sets the keypad type and width and then shows the dialog; width is in pixels, and 0 asks for
	 * a width worked out from the screen.
	 */
	@SuppressLint("NewApi")
	public void showKeypad(int keypadType, int width) {

		// init must have run, since the cipher is created in readIntentExtras.
		byte[] key = this.cipher.getSecureKey();
		if (key == null || key.length == 0) {
			this.cipher.generateSecureKey();
		}

		Context mcontext = this.context;

		WindowManager wm = (WindowManager) mcontext.getSystemService(DataCipher.decode(""));
		Display display = wm.getDefaultDisplay();

		int screenWidth = 0;

		this.keypadType = keypadType;
		this.keypadWidthPx = width;

		int keypadWidth = 0;
		if (this.keypadType == 4) {
			// clamp the width to 200..400 dp
			if (this.keypadWidthDp >= 400)
				this.keypadWidthDp = 400;
			else if (this.keypadWidthDp <= 200)
				this.keypadWidthDp = 200;
			// For example, a requested 600 dp on type 4 is cut to 400, and 100 dp is raised to
			// 200.
			keypadWidth = this.keypadWidthDp;
		} else {
			// clamp the width to 500..1000 dp
			if (this.keypadWidthDp >= 1000)
				this.keypadWidthDp = 1000;
			else if (this.keypadWidthDp <= 500)
				this.keypadWidthDp = 500;
			keypadWidth = this.keypadWidthDp;
		}

		if (this.keypadWidthPx == 0) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Utils.decode(""));
			int rotation = windowManager.getDefaultDisplay().getRotation();
			screenWidth = display.getWidth();

			// Starts from 90% of the screen width in dp, then caps it at the clamped width option.
			float networkWidth = (Utils.convertPixelsToDp(screenWidth, this.context) * 0.90f);
			DisplayMetrics metrics = resources.getDisplayMetrics();

			if (this.keypadType == 4) {
				// In landscape, type 4 rescales by the height-to-width ratio: 1080 by 1920 pixels
				// with 576 dp available gives 0.5625 × 0.64 × 576, about 207 dp.
				if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
					keypadWidth = (int) ((float) metrics.heightPixels / metrics.widthPixels * 0.64 * networkWidth);
				}
			}

			if (networkWidth > keypadWidth) {
				networkWidth = keypadWidth;
			}

			this.keypadWidthPx = (int) (Utils.convertDpToPixel(networkWidth, this.context));
		}

		// show() triggers onCreate and onStart, which read keypadType and keypadWidthPx, so both
		// must be set first; dismissing is reset once the dialog is up.
		show();
		dismissing = false;
	}

	/**
	 * sizeType 1 takes width in dp, 0 takes it in pixels, and any other value derives it from the
	 * screen, capped at 300 dp for type 4 or 600 dp otherwise.
	 */
	public void showKeypad(int keypadType, float width, int sizeType) {

		byte[] key = this.cipher.getSecureKey();
		if (key == null || key.length == 0) {
			this.cipher.generateSecureKey();
		}

		Context mcontext = this.context;

		WindowManager wm = (WindowManager) mcontext.getSystemService(DataCipher.decode(""));
		Display display = wm.getDefaultDisplay();
		int screenWidth = 0;

		this.keypadType = keypadType;

		if (sizeType == 1) {
			keypadWidthPx = (int) (Utils.convertDpToPixel(width, this.context));
		} else if (sizeType == 0) {
			keypadWidthPx = (int) width;
		} else {
			int Width = 0;

			if (this.keypadType == 4) {
				Width = 300;
			} else {
				Width = 600;
			}

			// The screen-derived width is computed only while no earlier width is stored; for
			// example, 90% of 360 dp gives 324 dp, under the 600 cap.
			if (this.keypadWidthPx == 0) {
				screenWidth = display.getWidth();

				float networkWidth = (Utils.convertPixelsToDp(screenWidth, this.context) * 0.90f);

				if (networkWidth > Width) {
					networkWidth = Width;
				}

				this.keypadWidthPx = (int) (Utils.convertDpToPixel(networkWidth, this.context));
			}
		}

		show();
		dismissing = false;
	}

	/**
	 * Returns true without adding any view text, so accessibility events from this dialog carry no
	 * typed content.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	public int getInputLength() {
		return settings.dataLength;
	}

	public byte[] getSecureKey() {
		return this.cipher.getSecureKey();
	}

	public void setSecureKey(byte[] keydata) {
		this.cipher.setSecureKey(keydata);
	}

	public boolean isShowKeypad() {
		return this.isShowing();
	}

	/**
	 * After the first show, this changes only the enabled state; visibility is decided once in
	 * onCreate.
	 */
	public void setCompleteNaviBtnEnable(boolean enable) {
		this.completeNaviEnabled = enable;
		if (this.completeNaviButton != null) {
			this.completeNaviButton.setEnabled(completeNaviEnabled);
		}
	}

	/**
	 * Derives the secure key from the given bytes by passing them, a 20-byte array, 1024 and 16 to
	 * Pbkdf2.pbkdf2; readIntentExtras catches any exception and falls back to the supplied key.
	 */
	public byte[] generateKey(byte[] enc_key) throws Exception {

		String password = Utils.decode("");

		// placeholder salt
		byte[] aad = new byte[20];

		byte[] securekeyReal = Pbkdf2.pbkdf2(password, enc_key, aad, 1024, 16);

		return securekeyReal;
	}

	/**
	 * Finds the first CursorView, removes it with the child that follows it (the spacer from
	 * addCursorView) and returns true; it returns false when no cursor is present.
	 */
	private boolean removeCursorView(LinearLayout characterContainer) {
		boolean ret = false;
		int count = characterContainer.getChildCount();

		int counter = 0;
		while (counter < count) {
			View cursorView = characterContainer.getChildAt(counter);
			View emptyView = characterContainer.getChildAt(counter + 1);
			if (cursorView instanceof CursorView) {
				characterContainer.removeView(cursorView);
				if (emptyView != null)
					characterContainer.removeView(emptyView);
				ret = true;
				return ret;
			} else {
				counter++;
			}

		}
		return ret;
	}

	/**
	 * Adds an empty text view for input type 1, keeping the cursor pair last and scheduling the
	 * delayed mask task unless masking is immediate or the type is 4.
	 */
	private void addTextCharacterView(KeyButton key) {

		if (settings.showCursor) {
			removeCursorView(charContainer);
		}

		TextView textView = new KeyTextView(
				TransKeyDialog.this, context);
		textView.setText("");
		textView.setTextColor(Color.BLACK);
		float fTextSize = this.inputEdit.getTextSize();
		if (settings.charReduceRate > 0) {
			textView.setTextSize(fTextSize * (100 - settings.charReduceRate) / 100.0f
					* this.keypadView.getScaleRate());
		} else {
			textView.setTextSize(fTextSize);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = (int) (3 * scaledDensity);
		textView.setLayoutParams(layoutParams);

		charContainer.addView(textView);

		if (settings.showCursor) {
			addCursorView(charContainer, context);
		}

		if (!settings.maskImmediately) {
			handler.removeCallbacks(hideCursorTask);
			if (settings.inputType != 4) {
				handler.postDelayed(hideCursorTask, hideDelaySeconds * 1000);
			}
		}
	}

	/**
	 * Plays the loaded resource sound at full volume with priority 0, no loop and rate 1.0; a
	 * failed load leaves soundId 0 and nothing plays.
	 */
	private void playKeySound(KeyButton key) {

		if (this.settings.playResButtonSound) {
			if (soundId != 0) {
				final float volume = 1.0f;
				soundPool.play(soundId, volume, volume, 0, 0, 1.0f);
			}
		}
	}

	private void playSystemClickSound(KeyButton key) {
		if (!this.settings.playResButtonSound) {
			key.playSoundEffect(SoundEffectConstants.CLICK);
		}
	}

	/**
	 * Only logs in debug builds; no popup is drawn for a key here.
	 */
	@Override
	public void onDrawPopup(KeyButton key) {

		if (Global.debug) {
			Log.d(TAG, DataCipher.decode(""));
		}
	}

	/**
	 * Removes the cursor pair; callers should pair it with resumeCursor, since each resumeCursor
	 * call appends another pair.
	 */
	public void pauseCursor() {
		if (this.settings.showCursor) {
			removeCursorView(charContainer);
		}
	}

	/**
	 * Returns the device key hash for this context; no random source is used here.
	 */
	private String generateRandomToken() {
		return ITranskeyCommon.deviceKeyHash(this.context);
	}

	/**
	 * After the base handling, it removes the cursor, marks the dialog as dismissing and reports a
	 * cancel, which also clears the stored input.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (this.settings.showCursor) {
			removeCursorView(charContainer);
		}

		dismissing = true;
		dismiss();
		this.cancelWithMessage(null);
	}

	/**
	 * Stores the option for createKeypad and applies it to Utils at once.
	 */
	public void setReArrangeKeapad(boolean rearrange) {
		this.reArrangeKeypad = rearrange;
		Utils.setReArrangeKeypad(this.context, rearrange);
	}

	TransKeyDialogListener dialogListener;

	public void setTransKeyDialogListener(
			TransKeyDialogListener listener) {
		this.dialogListener = listener;
	}

	private int soundId;
	private SoundPool soundPool;

	/**
	 * Creates a five-stream SoundPool on the music stream and loads the key sound if its resource
	 * exists; each call replaces the previous pool.
	 */
	private void loadSound(Context context) {
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		Resources activityRes = this.context.getResources();
		int resId = activityRes.getIdentifier(DataCipher.decode(""), Utils.decode(""),
				context.getPackageName());

		if (resId != 0) {
			soundId = soundPool.load(context, resId, 1);
		}
	}

	private void showMinLengthAlert() {

		// Without a custom message, the title is the minimum length followed by fixed text, so
		// minLength 4 starts with "4".
		final String message = settings.minLength + DataCipher.decode("");

		String title;
		if (settings.minLengthMessage != null && settings.minLengthMessage.length() > 0)
			title = settings.minLengthMessage;
		else
			title = message;

		new AlertDialog.Builder(this.context).setTitle(title).setPositiveButton(Utils.decode(""), new MinLengthAlertClickListener(this)).show();
	}

	public void setTransKeyListenerEx(ITransKeyActionListenerEx listenerEx) {
		this.actionListenerEx = listenerEx;
	}

	public void setTransKeyListener(ITransKeyActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Both navigation flags default to false, so unless one is set before the first show, onCreate
	 * hides both buttons and removes their bar.
	 */
	private View cancelNaviButton = null;
	private boolean cancelNaviEnabled = false;

	private View completeNaviButton = null;
	private boolean completeNaviEnabled = false;

	public void setCancelNaviBtnEnable(boolean enable) {
		this.cancelNaviEnabled = enable;
		if (this.cancelNaviButton != null) {
			this.cancelNaviButton.setEnabled(cancelNaviEnabled);
		}
	}

	/**
	 * Appends a cursor pair when showCursor is on; it is called on start, after clear and
	 * publicly.
	 */
	public void resumeCursor() {
		if (this.settings.showCursor) {
			addCursorView(charContainer, context);
		}
	}
}
