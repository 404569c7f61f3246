/*
 * Runs a popover keypad whose key presses are each encrypted into a 16-byte block, while a
 * container beside an EditText shows only masked views or images. Either init overload stores the
 * views and calls loadSettings, which reads the options from an Intent into a TransKeyData and
 * sets up the cipher key. showKeypad then builds a KeypadViewPopover inside a QuickAction, and
 * onKey turns presses into appends, deletes, layout switches, or finish and cancel. TransKeyData's
 * cipherData, dataLength and dummyData grow and shrink together, one block and one random
 * character per key. init must run first, since settings, cipher and the views are set there.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public class TransKeyPopOver
  implements View.OnClickListener, IKeypadActionListener
{
  /**
   * Drawable name for the masked-character image, used by the masking, cursor-spacer and rebuild
   * paths.
   */
  static String passwordResName = "transkey_input_password";
  /**
   * addKeyImages uses indexes 0 to 3, joining a prefix with a number to form a drawable resource
   * name.
   */
  static String[] charPrefixes = { StringDecoder.decode(""), Utils.decodeString(""), StringDecoder.decode(""), Utils.decodeString(""), StringDecoder.decode("") };
  private static final String logTag = "TransKeyCtrl";
  /**
   * changeOrientation repeats the values 700 and 200 as literal dp caps on the default keypad
   * width.
   */
  private final int maxKeypadWidth = 700;
  private final int minKeypadWidth = 200;
  private Context context;
  private EditText editText;
  private LinearLayout dotContainer;
  private KeypadViewPopover keypadView;
  private int soundId;
  private QuickAction popover;
  private TransKeyCipher cipher;
  private TransKeyData settings = null;
  int counter = 0;
  /**
   * Pixel margin copied from settings.keypadMargin in loadSettings and passed to every non-number
   * keypad constructor.
   */
  int keypadMargin = 0;
  /**
   * Sticky-shift state, used only with useShiftOption: toggleShift flips it, and while it is false
   * appendKey drops back to the lower-case layout after one character.
   */
  boolean shiftOn = false;
  Resources resources;
  /**
   * Kept so repeated max-length warnings reuse one Toast instead of stacking new ones; onClick
   * cancels it.
   */
  Toast toast = null;
  private int keypadType;
  private int animStyle;
  ImageButton clearButton = null;
  /**
   * Mirrors settings.useClearButton and gates both the click listener and every visibility change
   * made to the clear button.
   */
  boolean clearButtonVisible = true;
  /**
   * When true, init sets window flag 8192 (FLAG_SECURE) on the host Activity, on API 14 and later
   * only.
   */
  boolean preventCapture = false;
  /**
   * Seconds before hideRunnable fires after a character is shown, multiplied by 1000 for
   * postDelayed.
   */
  int hideDelay = 2;
  /**
   * Passed to Utils.setReArrangeKeypad before each keypad build, so it takes effect on the next
   * createKeypad.
   */
  boolean reArrangeKeypad = true;
  /**
   * Set true just before this class dismisses the popover and false after it shows;
   * cancelWithMessage clears the entered data only when it is true.
   */
  boolean keypadDismissed = false;
  /**
   * Pixel width of the keypad; 0 passed to showKeypad or changeOrientation means a default is
   * computed from the screen width.
   */
  private int keypadWidth = 0;
  /**
   * When true, bytes 2 to 15 of each key block are filled from SecureRandom; when false they stay
   * zero.
   */
  private boolean sameKeyEncrypt = false;
  private boolean hideInputLabel = false;
  /**
   * scaledDensity, used to turn the margin extras and the 3-unit gap between shown characters into
   * pixels.
   */
  private float density;
  /**
   * When non-null and crypt type is 1, loadSettings derives the cipher key from these bytes
   * through generateKey.
   */
  byte[] keyMaterial = null;
  String dialogTitle = "";
  private final String emptyValue = "";
  private SoundPool soundPool;
  private Handler handler = new Handler();
  /**
   * Posted hideDelay seconds after a character appears; each new character, delete, clear, finish
   * and cancel removes the pending post first.
   */
  private Runnable hideRunnable = new HideRunnable(this);
  private HorizontalScrollView scrollView;
  ITransKeyActionListener transKeyListener;
  ITransKeyActionListenerEx transKeyListenerEx;

  /**
   * Reads every option from the Intent and writes it to a new TransKeyData, then resets the shown
   * input. It touches editText, scrollView, clearButton and dotContainer, so the init overloads
   * assign them before calling it.
   */
  private void loadSettings(Intent paramIntent)
  {
    this.settings = new TransKeyData();
    // Crypt type 0 generates a fresh key and type 1 uses a supplied key; any other value is
    // treated as 0.
    int n = paramIntent.getIntExtra("mTK_cryptType", 0);
    if ((n != 0) && (n != 1))
      n = 0;
    String algorithm = paramIntent.getStringExtra("mTK_cryptAlgorithm");
    if (algorithm == null)
      algorithm = "SEED";
    this.cipher = new TransKeyCipher(algorithm);
    if (n == 0)
    {
      this.cipher.generateSecureKey();
    }
    else if (this.keyMaterial == null)
    {
      byte[] key = paramIntent.getByteArrayExtra("mTK_secureKey");
      this.cipher.setSecureKey(key);
    }
    else
    {
      byte[] key = null;
      try
      {
        key = generateKey(this.keyMaterial);
      }
      catch (Exception localException)
      {
        if (Global.debug)
          Log.d(StringDecoder.decode(""), localException.getStackTrace().toString());
      }
      if (key != null)
      {
        this.cipher.setSecureKey(key);
      }
      else
      {
        key = paramIntent.getByteArrayExtra("mTK_secureKey");
        this.cipher.setSecureKey(key);
      }
    }
    // Keypad types handled by createKeypad are 4 to 9; 5 is the default here.
    int keypadType = paramIntent.getIntExtra("mTK_keypadType", 5);
    int inputType = paramIntent.getIntExtra("mTK_inputType", 0);
    int maxLength = paramIntent.getIntExtra("mTK_maxLength", 16);
    int minLength = paramIntent.getIntExtra("mTK_minLength", 0);
    String label = paramIntent.getStringExtra("mTK_label");
    boolean disableSymbol = paramIntent.getBooleanExtra("mTK_disableSymbol", false);
    String symbolMessage = paramIntent.getStringExtra("mTK_disableSymbolMessage");
    boolean disableSpace = paramIntent.getBooleanExtra("mTK_disableSpace", false);
    boolean sequencialKey = paramIntent.getBooleanExtra("mTK_sequencialkey", false);
    boolean showCursor = paramIntent.getBooleanExtra("mTK_showCursor", false);
    // Out-of-range values are replaced rather than rejected: maxLength 0 or less becomes 16, a
    // negative minLength becomes 0, and an input type outside 0 to 4 becomes 0.
    if (maxLength <= 0)
      maxLength = 16;
    if (minLength < 0)
      minLength = 0;
    if ((inputType != 0) && (inputType != 1) && (inputType != 2) && (inputType != 3) && (inputType != 4))
      inputType = 0;
    if (label == null)
      label = Utils.decodeString("");
    int type = paramIntent.getIntExtra("", 0);
    if (type != 1)
      type = 0;
    String hint = paramIntent.getStringExtra("mTK_setHint");
    int hintTextSize = paramIntent.getIntExtra("mTK_setHintTextSize", 0);
    String maxLengthExitMessage = paramIntent.getStringExtra("mTK_maxLengthMessage");
    String minLengthExitMessage = paramIntent.getStringExtra("mTK_minLengthMessage");
    if (hint == null)
      hint = StringDecoder.decode("");
    int setKeypadMargin = paramIntent.getIntExtra("mTK_SetKeypadMargin", 0);
    int setKeypadTopMargin = paramIntent.getIntExtra("mTK_SetKeypadTopMargin", 0);
    int setKeypadHighestTopMargin = paramIntent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
    // Margin extras are scaled by scaledDensity and truncated to pixels; for example 10 at a
    // density of 2.5 gives 25 px.
    int convertKeypadMargin = (int)(setKeypadMargin * this.density);
    int convertKeypadTopMargin = (int)(setKeypadTopMargin * this.density);
    int convertKeypadHighestTopMargin = (int)(setKeypadHighestTopMargin * this.density);

    int editCharReduceRate = paramIntent.getIntExtra("mTK_SetEditCharReduceRate", 40);
    // A reduce rate outside 30 to 100 is reset to 30, not to the default 40; for example 20
    // becomes 30 and 40 is kept. This keeps the rate above 0, so the scaling branches in the
    // view-building methods always run.
    if ((editCharReduceRate < 30) || (editCharReduceRate > 100))
      editCharReduceRate = 30;
    boolean resButtonSound = paramIntent.getBooleanExtra("mTK_PlayResButtonSound", false);
    int buttonListenerType = paramIntent.getIntExtra("mTK_ButtonEventListenerType", 0);
    boolean useTalkBack = paramIntent.getBooleanExtra("mTK_UseTalkBack", false);
    boolean supportSpeakingPassword = paramIntent.getBooleanExtra("mTK_SupportSpeakPassword", false);
    boolean useShiftOption = paramIntent.getBooleanExtra("mTK_UseShiftOption", false);
    int language = paramIntent.getIntExtra("mTK_Language", 0);
    boolean clearButton = paramIntent.getBooleanExtra("mTK_Use_ClearButton", true);
    this.hideInputLabel = paramIntent.getBooleanExtra("mTK_popover_inputLabel_hide", false);
    this.preventCapture = paramIntent.getBooleanExtra("mTK_Prevent_Capture", false);
    this.hideDelay = paramIntent.getIntExtra("mTK_Hide_Timer_Delay", 2);
    // Per-key random fill is on unless the Intent turns it off.
    this.sameKeyEncrypt = paramIntent.getBooleanExtra("mTK_SameKeyEncrypt", true);

    this.dialogTitle = paramIntent.getStringExtra("mTK_alertdialog_title");

    this.settings.keypadType = keypadType;
    this.settings.inputType = inputType;
    this.settings.label = label;
    this.settings.currentKeypadType = keypadType;
    this.settings.maxLength = maxLength;
    this.settings.minLength = minLength;
    this.settings.extraDataType = type;
    this.settings.disableSymbol = disableSymbol;
    this.settings.disableSpace = disableSpace;
    this.settings.sequentialKey = sequencialKey;
    this.settings.hint = hint;
    this.settings.hintTextSize = hintTextSize;
    this.settings.maxLengthMessage = maxLengthExitMessage;
    this.settings.minLengthMessage = minLengthExitMessage;
    this.settings.keypadMargin = convertKeypadMargin;

    this.settings.keypadTopMargin = convertKeypadTopMargin;
    this.settings.keypadHighestTopMargin = convertKeypadHighestTopMargin;
    this.settings.editCharReduceRate = editCharReduceRate;

    this.settings.showCursor = showCursor;
    this.settings.disableSymbolMessage = symbolMessage;
    this.settings.playResButtonSound = resButtonSound;
    this.settings.buttonEventListenerType = buttonListenerType;
    this.settings.useTalkBack = useTalkBack;
    this.settings.supportSpeakPassword = supportSpeakingPassword;
    this.settings.useShiftOption = useShiftOption;
    this.settings.alertDialogTitle = this.dialogTitle;

    this.settings.language = language;
    this.settings.useClearButton = clearButton;
    this.clearButtonVisible = this.settings.useClearButton;

    this.keypadMargin = this.settings.keypadMargin;
    // Resets the container, cipherData, dataLength and dummyData, and updates the hint and
    // clear-button visibility, before the views are configured.
    ClearAllData();
    if (this.settings.hintTextSize > 0)
      this.editText.setTextSize(2, this.settings.hintTextSize);
    if (this.settings.dummyData.length() > 0)
    {
      if ((inputType == 0) || (inputType == 2) || (inputType == 3) || (inputType == 4))
        addKeyImages();
      else
        addBlankViews();
    }
    // The clear button's click listener is registered only when the button is meant to be shown;
    // onClick then matches on its id.
    if ((this.clearButton != null) && (this.clearButtonVisible))
      this.clearButton.setOnClickListener(this);

    // With no clear button, the button is removed from layout and the scroll view gets 8 dp side
    // margins (applyDimension unit 1 is dip) in place of the space it used.
    if (!this.clearButtonVisible)
    {
      if (this.clearButton != null)
        this.clearButton.setVisibility(View.GONE);
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)this.scrollView.getLayoutParams();
      int val0 = (int) TypedValue.applyDimension(1, 8.0F, this.context.getResources().getDisplayMetrics());
      lp.setMargins(val0, 0, val0, 0);
    }

    // An earlier keypad stays hidden until showKeypad or createKeypad makes one visible.
    if (this.keypadView != null)
      this.keypadView.setVisibility(View.INVISIBLE);
    // The resource sound is loaded only when requested; otherwise playClickSound uses the system
    // click.
    if (this.settings.playResButtonSound)
      loadKeySound(this.context);
  }

  /**
   * Stores the context, which init and changeOrientation later cast to Activity, reads
   * scaledDensity, and creates the QuickAction popover with a DismissListener bound to this
   * instance.
   */
  public TransKeyPopOver(Context paramContext)
    throws Exception
  {
    this.context = paramContext;
    this.resources = paramContext.getResources();
    this.density = paramContext.getResources().getDisplayMetrics().scaledDensity;
    this.popover = new QuickAction(paramContext);
    this.popover.setOnDismissListener(new DismissListener(this));
  }

  /**
   * Takes the views directly, stores them before loadSettings, which reads them, then applies the
   * capture flag.
   */
  public void init(Intent paramIntent, EditText paramEditText, HorizontalScrollView paramHorizontalScrollView, LinearLayout paramLinearLayout, ImageButton paramImageButton)
  {
    this.editText = paramEditText;
    this.dotContainer = paramLinearLayout;
    this.scrollView = paramHorizontalScrollView;
    this.clearButton = paramImageButton;

    loadSettings(paramIntent);

    if ((this.preventCapture) && (Build.VERSION.SDK_INT >= 14))
      ((Activity)this.context).getWindow().setFlags(8192, 8192);
  }

  /**
   * Looks the views up by id in the host Activity: the second int is the scroll view, the third
   * the container and the fourth the clear button. Otherwise it behaves like the view-taking
   * overload.
   */
  public void init(Intent paramIntent, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    EditText localEditText = (EditText)((Activity)this.context).findViewById(paramInt1);
    LinearLayout localLinearLayout = (LinearLayout)((Activity)this.context).findViewById(paramInt3);
    HorizontalScrollView localHorizontalScrollView = (HorizontalScrollView)((Activity)this.context).findViewById(paramInt2);
    ImageButton localImageButton = (ImageButton)((Activity)this.context).findViewById(paramInt4);
    this.editText = localEditText;
    this.dotContainer = localLinearLayout;
    this.scrollView = localHorizontalScrollView;
    this.clearButton = localImageButton;
    loadSettings(paramIntent);
    if ((this.preventCapture) && (Build.VERSION.SDK_INT >= 14))
      ((Activity)this.context).getWindow().setFlags(8192, 8192);
  }

  public byte[] getSecureKey()
  {
    return this.cipher.getSecureKey();
  }

  /**
   * Builds and shows the keypad anchored to a view. Any typed data is kept unless clearAllData is
   * true, and keypadType and animStyle are stored for changeOrientation.
   */
  public void showKeypad(int keypadType, int keypadWidth, View anchor, int xOffset, int animStyle, boolean clearAllData)
  {
    // A missing or empty key, for example after crypt type 1 with no key extra, is replaced by a
    // generated one before any key is encrypted.
    byte[] secureKey = this.cipher.getSecureKey();
    if ((secureKey == null) || (secureKey.length == 0))
      this.cipher.generateSecureKey();
    if (this.keypadView != null)
      this.keypadView.setVisibility(View.VISIBLE);
    if (clearAllData)
      ClearAllData();
    this.keypadType = keypadType;
    this.animStyle = animStyle;
    WindowManager wm = (WindowManager)this.context.getSystemService(StringDecoder.decode(""));
    Display display = wm.getDefaultDisplay();
    this.keypadWidth = keypadWidth;
    // l is a dimension looked up by resource name, and k, twice it, caps the default width; keypad
    // type 4 uses a different dimension.
    int l = (int)this.context.getResources().getDimension(this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.context.getPackageName()));
    int k = l * 2;
    if (keypadType == 4)
    {
      l = (int)this.context.getResources().getDimension(this.resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), this.context.getPackageName()));
      k = l * 2;
    }
    // Default width: 90% of the screen, limited to the dimension above
    if(this.keypadWidth == 0)
    {
      // Default width is 90% of the screen in dp, truncated, capped at k, then converted back to
      // pixels; for a 360 dp screen that gives 324 dp unless k is smaller.
      float f1 = (int)(Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9F);
      if (f1 > k)
        f1 = k;
      f1 = (int)Utils.convertDpToPixel(f1, this.context);
      this.keypadWidth = (int)f1;
    }
    // createKeypad must run before resumeCursor, because addCursorView reads the keypad's scale
    // rate and the reduce rate is always above 0.
    createKeypad(keypadType, this.keypadWidth);
    resumeCursor();
    refreshHint();

    // Only styles 1 to 5 are passed on; any other value leaves the popover's current animation.
    if ((animStyle >= 1) && (animStyle <= 5))
      this.popover.setAnimStyle(animStyle);

    // If the new keypad reports it is unsupported, input is cleared and the popover is not shown.
    if (!this.keypadView.isSupported())
    {
      ClearAllData();
    }
    else
    {
      // The label TextView is found by resource name inside the popover. With hideInputLabel it
      // still gets the label text but is set GONE.
      int k0 = resources.getIdentifier(Utils.decodeString(""), StringDecoder.decode(""), this.context.getPackageName());
      TextView v0 = (TextView) this.popover.getRootView().findViewById(k0);
      if (this.hideInputLabel)
      {
        if (v0 != null)
        {
          v0.setText(this.settings.label);
          v0.setVisibility(View.GONE);
        }
      }
      else
      {
        if (v0 != null)
          v0.setText(this.settings.label);
      }

      this.popover.show(anchor, xOffset, this.keypadWidth);
      this.keypadDismissed = false;
    }
  }

  public void setTransKeyListener(ITransKeyActionListener paramITransKeyActionListener)
  {
    this.transKeyListener = paramITransKeyActionListener;
  }

  public void setSecureKey(byte[] paramArrayOfByte)
  {
    this.cipher.setSecureKey(paramArrayOfByte);
  }

  public void setTransKeyListenerEx(ITransKeyActionListenerEx paramITransKeyActionListenerEx)
  {
    this.transKeyListenerEx = paramITransKeyActionListenerEx;
  }

  /**
   * Fills the result Intent read by the listener's done or cancel. Non-empty dummyData means at
   * least one key block is stored.
   */
  private void putResultData(Intent paramIntent)
  {
    if (this.settings.dummyData.length() > 0)
    {
      // mTK_cipherData is the hex form of all key blocks in order, one 16-byte block per key.
      String str1 = TransKeyCipher.asHexString(this.settings.cipherData);
      paramIntent.putExtra("mTK_cipherData", str1);
      byte[] secureKey = this.cipher.getSecureKey();
      // mTK_cipherDataEx puts the hex of an encryption of the lower-cased cipher hex, under the
      // secure key, in front of that same hex.
      String str2 = TransKeyCipher.asHexString(DataCipher.encrypt(str1.toLowerCase(), secureKey, 16));
      str2 = str2 + str1;
      paramIntent.putExtra("mTK_cipherDataEx", str2);
      // Pad the cipher data up to the maximum length with random blocks
      if ((this.settings.dataLength > 0) && (this.settings.dataLength < this.settings.maxLength))
      {
        int i = this.settings.maxLength - this.settings.dataLength;
        int j = 0;
        while (j < i)
        {
          byte[] arr = new byte[16];
          arr[0] = 0;
          arr[1] = 0;
          try
          {
            // If the named SecureRandom algorithm is unavailable, the default SecureRandom fills
            // the same 14 bytes.
            SecureRandom localSecureRandom = SecureRandom.getInstance(StringDecoder.decode(""));
            byte[] arrayOfByte = new byte[14];
            localSecureRandom.nextBytes(arrayOfByte);
            System.arraycopy(arrayOfByte, 0, arr, 2, arrayOfByte.length);
          }
          catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
          {
            Random localRandom = new SecureRandom();
            byte[] localObject = new byte[14];
            localRandom.nextBytes(localObject);
            System.arraycopy(localObject, 0, arr, 2, localObject.length);
            localNoSuchAlgorithmException.printStackTrace();
          }
          byte[] arrayOfByte1 = this.cipher.encryptData(arr, 16);
          String str3 = Utils.byteArrayToHex(arrayOfByte1);
          str1 = str1 + str3;

          j += 1;
        }
      }
      // Built like mTK_cipherDataEx, but over the hex that includes the padding blocks.
      String str4 = TransKeyCipher.asHexString(DataCipher.encrypt(str1.toLowerCase(), secureKey, 16));
      str4 = str4 + str1;
      paramIntent.putExtra("mTK_cipherDataExPadding", str4);
      paramIntent.putExtra("mTK_dummyData", this.settings.dummyData);
      // The secure key is returned alongside the ciphertext, so the receiver can decrypt the
      // blocks.
      paramIntent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
      paramIntent.putExtra("mTK_dataLength", this.settings.dataLength);
      paramIntent.putExtra("mTK_secureData", Utils.decodeString("") + TransKeyCipher.asHexString(this.cipher.getSecureKey()) + TransKeyCipher.asHexString(this.settings.cipherData));
      // With extra-data type 1, the common label and its encrypted-and-plain form are added too.
      if (this.settings.extraDataType == 1)
      {
        String str5 = commonLabel();
        String str6 = TransKeyCipher.asHexString(DataCipher.encrypt(str5.toLowerCase(), secureKey, 16));
        str6 = str6 + str5;
        paramIntent.putExtra("", str5);
        paramIntent.putExtra("", str6);
      }
    }
    else
    {
      // With no input every data extra is blank or 0, but the secure key is still returned;
      // mTK_cipherDataExPadding is not set in this branch.
      paramIntent.putExtra("mTK_cipherData", "");
      paramIntent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
      paramIntent.putExtra("mTK_dummyData", "");
      paramIntent.putExtra("mTK_dataLength", 0);
      paramIntent.putExtra("mTK_secureData", "");
      paramIntent.putExtra("mTK_cipherDataEx", "");
      if (this.settings.extraDataType == 1)
      {
        byte[] secureData = this.cipher.getSecureKey();
        String str5 = commonLabel();
        String str4 = TransKeyCipher.asHexString(DataCipher.encrypt(str5.toLowerCase(), secureData, 16));
        str4 = str4 + str5;
        paramIntent.putExtra("", str5);
        paramIntent.putExtra("", str4);
      }
    }
  }

  /**
   * Adds one BlankCharView per stored character, with a cursor at the end when enabled.
   */
  private void addBlankViews()
  {
    if (this.settings.dummyData.length() > 0)
    {
      int index = 0;
      while (index < this.settings.dummyData.length())
      {
        TextView localTextView = new BlankCharView(this, this.context);
        localTextView.setText("");
        // -16777216 is opaque black (0xFF000000).
        localTextView.setTextColor(-16777216);
        float size = this.editText.getTextSize();
        // The text size shrinks by the reduce rate and the keypad's scale rate; for example 48 at
        // rate 40 and scale 1 gives 28.8.
        if (this.settings.editCharReduceRate > 0)
          localTextView.setTextSize((size * (100 - this.settings.editCharReduceRate) / 100.0F * keypadView.getScaleRate()));
        else
          localTextView.setTextSize(size);
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        // Roughly 3 density units of gap after each character.
        localLayoutParams.rightMargin = (int)(this.density * 3.0F);
        localTextView.setLayoutParams(localLayoutParams);

        this.dotContainer.addView(localTextView);
        index += 1;
      }

      if (this.settings.showCursor)
        addCursorView(this.dotContainer, this.context);
    }
  }

  /**
   * Dispatches on keyCode. Negative codes are control keys; non-negative codes and -4 (space) go
   * to appendKey. Branches that end or leave the keypad return before the shared sound and hint
   * refresh at the end.
   */
  @Override
  public void onKey(KeyButton paramKeyButton)
  {
    // Backspace, reported to the extended listener as input(1).
    if (paramKeyButton.keyCode == -8)
    {
      deleteLastChar();
      if (this.transKeyListenerEx != null)
        this.transKeyListenerEx.input(1);
    }
    else if (paramKeyButton.keyCode == -6)
    {
      toggleShift();
    }
    else if (paramKeyButton.keyCode == -5)
    {
      // Done is refused while fewer than minLength keys are stored; for example minLength 6 with 4
      // keys shows the dialog and the keypad stays open.
      if ((this.settings.minLength > 0) && (this.settings.dataLength < this.settings.minLength))
      {
        showLengthDialog();
        return;
      }

      if (this.settings.showCursor)
        removeCursorView(this.dotContainer);
      // Marked dismissed before dismiss() and before the result is sent.
      this.keypadDismissed = true;
      this.popover.dismiss();
      finishWithMessage(null);
      playKeySound(paramKeyButton);
      return;
    }
    else if (paramKeyButton.keyCode == -10)
    {
      if (this.settings.showCursor)
        removeCursorView(this.dotContainer);
      // Setting keypadDismissed makes cancelWithMessage clear the stored input after reporting it.
      this.keypadDismissed = true;
      this.popover.dismiss();
      cancelWithMessage(null);
      return;
    }
    else if (paramKeyButton.keyCode == -1)
    {
      // Without sequential keys this rebuilds the same type; with sequential keys it swaps between
      // the 5/6 and 7/8 families, always landing on the lower-case type 5 or 7.
      if (!this.settings.sequentialKey)
      {
        recreateKeypad(this.keypadView.keypadType);
      }
      else if ((this.keypadView.keypadType == 5) || (this.keypadView.keypadType == 6))
      {
        recreateKeypad(7);
      }
      else if ((this.keypadView.keypadType == 7) || (this.keypadView.keypadType == 8))
      {
        recreateKeypad(5);
      }
    }
    else if (paramKeyButton.keyCode == -2)
    {
      if (!this.settings.disableSymbol)
      {
        // The type before entering symbols is remembered so -3 can return to it; pressing symbols
        // while already on type 9 does nothing.
        if (this.keypadView.keypadType != 9)
        {
          this.settings.previousKeypadType = this.keypadView.keypadType;
          recreateKeypad(9);
        }
      }
      else
      {
        // When symbols are disabled, a dialog shows the default message or the custom
        // disableSymbolMessage, either as message under dialogTitle or as the title itself.
        String str = Utils.decodeString("");
        if ((this.settings.disableSymbolMessage != null) && (this.settings.disableSymbolMessage.length() > 0))
          str = this.settings.disableSymbolMessage;

        if ((this.dialogTitle != null) && (this.dialogTitle.length() > 0))
          new AlertDialog.Builder(this.context)
            .setTitle(this.dialogTitle).setMessage(str)
            .setPositiveButton(StringDecoder.decode(""), new TitledPositiveListener(this))
            .show();
        else
          new AlertDialog.Builder(this.context)
            .setTitle(str)
            .setPositiveButton(Utils.decodeString(""), new PositiveListener(this))
            .show();
      }
    }
    else if (paramKeyButton.keyCode == -3)
    {
      // With no remembered type, for example when -3 arrives before any -2, it returns to type 5.
      if (this.settings.previousKeypadType == 0)
        this.settings.previousKeypadType = 5;
      recreateKeypad(this.settings.previousKeypadType);
    }
    else
    {
      // Space is dropped without sound or hint refresh when disabled.
      if ((this.settings.disableSpace) && (paramKeyButton.keyCode == -4))
        return;
      // appendKey returns false only at max length or on an encryption failure, so input(0) is not
      // sent in those cases.
      if ((appendKey(paramKeyButton)) && (this.transKeyListenerEx != null))
        this.transKeyListenerEx.input(0);
    }
    playKeySound(paramKeyButton);
    refreshHint();
  }

  /**
   * Removes the last shown view and the last stored block and dummy character. The cursor is taken
   * out first so the last child is a character, then put back at the end.
   */
  private void deleteLastChar()
  {
    if ((this.settings.inputType == 0) || (this.settings.inputType == 2) || (this.settings.inputType == 3) || (this.settings.inputType == 4))
    {
      this.handler.removeCallbacks(hideRunnable);
      if (this.settings.showCursor)
        removeCursorView(this.dotContainer);
      int i = this.dotContainer.getChildCount();
      if (i > 0)
      {
        this.dotContainer.removeViewAt(i - 1);
        if (this.settings.showCursor)
          addCursorView(this.dotContainer, this.context);
        scrollToEnd();
      }
      else if ((i == 0) && (this.settings.showCursor))
      {
        addCursorView(this.dotContainer, this.context);
      }
    }
    else
    {
      this.handler.removeCallbacks(hideRunnable);
      if (this.settings.showCursor)
        removeCursorView(this.dotContainer);
      int i = this.dotContainer.getChildCount();
      if (i > 0)
      {
        this.dotContainer.removeViewAt(i - 1);
        if (this.settings.showCursor)
          addCursorView(this.dotContainer, this.context);
        scrollToEnd();
      }
      else if ((i == 0) && (this.settings.showCursor))
      {
        addCursorView(this.dotContainer, this.context);
      }
    }
    // Shrinks cipherData by one 16-byte block; for example dataLength 3 keeps the first 32 of 48
    // bytes. With one block left it becomes null.
    if (this.settings.dummyData.length() > 0)
    {
      try
      {
        if (this.settings.dataLength > 1)
        {
          byte[] arrayOfByte = new byte[(this.settings.dataLength - 1) * 16];
          System.arraycopy(this.settings.cipherData, 0, arrayOfByte, 0, (this.settings.dataLength - 1) * 16);
          this.settings.cipherData = arrayOfByte;
          TransKeyData localTransKeyData1 = this.settings;
          localTransKeyData1.dataLength -= 1;
        }
        else
        {
          this.settings.cipherData = null;
          this.settings.dataLength = 0;
        }
      }
      catch (Exception localException)
      {
        finishWithMessage(localException.getMessage());
        if (Global.debug)
          Log.d(Utils.decodeString(""), localException.getStackTrace().toString());
        return;
      }
      TransKeyData localTransKeyData2 = this.settings;
      // dummyData loses its last character so its length keeps matching dataLength.
      localTransKeyData2.dummyData = localTransKeyData2.dummyData.substring(0, this.settings.dummyData.length() - 1);
    }
  }

  /**
   * Returns a random printable ASCII character from 33 to 125 (nextInt(93) plus 33), unrelated to
   * the key pressed. If the algorithm is unavailable it returns '\0'.
   */
  private char randomChar(int paramInt)
  {
    char c = '\000';
    try
    {
      c = (char)(SecureRandom.getInstance(StringDecoder.decode("")).nextInt(93) + 33);
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      if (Global.debug)
        Log.d(Utils.decodeString(""), localNoSuchAlgorithmException.getStackTrace().toString());
    }
    return c;
  }

  /**
   * Replaces the popover content with a new KeypadViewPopover of the given type. For a type
   * outside 4 to 9 no new view is built, and the previous view, just hidden, is made visible
   * again.
   */
  private void createKeypad(int keypadType, int paramInt2)
  {
    Utils.setReArrangeKeypad(this.context, this.reArrangeKeypad);
    if (this.keypadView != null)
      this.keypadView.setVisibility(View.INVISIBLE);
    if (keypadType == 4)
    {
      // The number keypad (type 4) uses a shorter constructor without margin, symbol or shift
      // arguments, and does not update currentKeypadType.
      this.keypadView = new KeypadViewPopover(this.context, 4, 2, this.settings.dataLength, this.settings.sequentialKey, paramInt2, this.settings.playResButtonSound, this.settings.buttonEventListenerType, this.settings.keypadTopMargin, this.settings.keypadHighestTopMargin, this.settings.useTalkBack, this.settings.supportSpeakPassword, this.settings.language);
      this.keypadView.setKeypadActionListener(this);
      this.settings.keyLayouts[0] = this.keypadView.keyLayout;
    }
    else
    {
      if (keypadType == 5)
      {
        // Types 5 to 9 share one constructor shape; only types 4 and 5 record their key layout in
        // keyLayouts[0].
        this.keypadView = new KeypadViewPopover(this.context, 5, 5, this.settings.dataLength, this.settings.sequentialKey, this.keypadMargin, this.settings.keypadTopMargin, this.settings.keypadHighestTopMargin, this.settings.disableSymbol, paramInt2, this.settings.playResButtonSound, this.settings.buttonEventListenerType, this.settings.useTalkBack, this.settings.supportSpeakPassword, this.shiftOn, this.settings.language);
        this.keypadView.setKeypadActionListener(this);
        this.settings.keyLayouts[0] = this.keypadView.keyLayout;
      }
      else if (keypadType == 6)
      {
        this.keypadView = new KeypadViewPopover(this.context, 6, 5, this.settings.dataLength, this.settings.sequentialKey, this.keypadMargin, this.settings.keypadTopMargin, this.settings.keypadHighestTopMargin, this.settings.disableSymbol, paramInt2, this.settings.playResButtonSound, this.settings.buttonEventListenerType, this.settings.useTalkBack, this.settings.supportSpeakPassword, this.shiftOn, this.settings.language);
        this.keypadView.setKeypadActionListener(this);
      }
      else if (keypadType == 7)
      {
        this.keypadView = new KeypadViewPopover(this.context, 7, 5, this.settings.dataLength, this.settings.sequentialKey, this.keypadMargin, this.settings.keypadTopMargin, this.settings.keypadHighestTopMargin, this.settings.disableSymbol, paramInt2, this.settings.playResButtonSound, this.settings.buttonEventListenerType, this.settings.useTalkBack, this.settings.supportSpeakPassword, this.shiftOn, this.settings.language);
        this.keypadView.setKeypadActionListener(this);
      }
      else if (keypadType == 8)
      {
        this.keypadView = new KeypadViewPopover(this.context, 8, 5, this.settings.dataLength, this.settings.sequentialKey, this.keypadMargin, this.settings.keypadTopMargin, this.settings.keypadHighestTopMargin, this.settings.disableSymbol, paramInt2, this.settings.playResButtonSound, this.settings.buttonEventListenerType, this.settings.useTalkBack, this.settings.supportSpeakPassword, this.shiftOn, this.settings.language);
        this.keypadView.setKeypadActionListener(this);
      }
      else if (keypadType == 9)
      {
        this.keypadView = new KeypadViewPopover(this.context, 9, 5, this.settings.dataLength, this.settings.sequentialKey, this.keypadMargin, this.settings.keypadTopMargin, this.settings.keypadHighestTopMargin, this.settings.disableSymbol, paramInt2, this.settings.playResButtonSound, this.settings.buttonEventListenerType, this.settings.useTalkBack, this.settings.supportSpeakPassword, this.shiftOn, this.settings.language);
        this.keypadView.setKeypadActionListener(this);
      }
      this.keypadView.setVisibility(View.VISIBLE);
      this.settings.currentKeypadType = this.keypadView.keypadType;
    }

    // The popover holds only the current keypad, so older views are removed before the new one is
    // added.
    this.popover.removeAllActionItem();
    this.popover.addActionItem(this.keypadView);
  }

  /**
   * Shift maps lower-case type 5 to 6 and 7 to 8. From 6 or 8, useShiftOption makes the first
   * press sticky (shiftOn, same type rebuilt) and the second press returns to lower case. Other
   * types ignore shift.
   */
  private void toggleShift()
  {
    switch (this.keypadView.keypadType)
    {
      case 5:
        recreateKeypad(6);
        break;

      case 6:
        if (this.settings.useShiftOption)
        {
          if (!this.shiftOn)
          {
            this.shiftOn = true;
            recreateKeypad(6);
          }
          else
          {
            this.shiftOn =false;
            recreateKeypad(5);
          }
        }
        else
        {
          recreateKeypad(5);
        }
        break;

      case 7:
        recreateKeypad(8);
        break;

      case 8:
        if (this.settings.useShiftOption)
        {
          if (!this.shiftOn)
          {
            this.shiftOn = true;
            recreateKeypad(8);
          }
          else
          {
            this.shiftOn = false;
            recreateKeypad(7);
          }
        }
        else
        {
          recreateKeypad(7);
        }
        break;
    }
  }

  /**
   * Rebuilds and reshows the keypad after a rotation, using the keypadType and animStyle stored by
   * showKeypad, so showKeypad must have run first. Entered data is kept unless the keypad is
   * unsupported.
   */
  public void changeOrientation(View anchor, int xOffset, int paramInt2)
  {
    WindowManager wm = (WindowManager)this.context.getSystemService(StringDecoder.decode(""));
    int i0 = wm.getDefaultDisplay().getWidth();
    int j0 = wm.getDefaultDisplay().getHeight();
    if (Global.debug)
      Log.d(Utils.decodeString(""), StringDecoder.decode("") + i0 + Utils.decodeString("") + j0);
    byte[] key = this.cipher.getSecureKey();
    if ((key == null) || (key.length == 0))
      this.cipher.generateSecureKey();
    if (this.keypadView != null)
      this.keypadView.setVisibility(View.VISIBLE);
    WindowManager localWindowManager1 = (WindowManager)this.context.getSystemService(StringDecoder.decode(""));
    Display display = localWindowManager1.getDefaultDisplay();
    // Caps the default width at 700 dp, or 200 dp for the number keypad, in place of showKeypad's
    // resource-based cap.
    int k = 700;
    this.keypadWidth = paramInt2;
    if (this.keypadType == 4)
      k = 200;
    if(this.keypadWidth == 0)
    {
      float f1 = (int)(Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9F);
      if (f1 > k)
        f1 = k;
      f1 = (int)Utils.convertDpToPixel(f1, this.context);
      this.keypadWidth = (int)f1;
    }
    createKeypad(this.keypadType, this.keypadWidth);

    resumeCursor();
    refreshHint();
    if ((this.animStyle >= 1) && (this.animStyle <= 5))
      this.popover.setAnimStyle(this.animStyle);

    if (!this.keypadView.isSupported())
    {
      ClearAllData();
    }
    else
    {
      int j1 = this.resources.getIdentifier(Utils.decodeString(""), StringDecoder.decode(""), this.context.getPackageName());
      ((TextView)this.popover.getRootView().findViewById(j1)).setText(this.settings.label);

      this.popover.show(anchor, xOffset, this.keypadWidth);
      this.keypadDismissed = false;
    }
  }

  /**
   * Encrypts one key press into a block and appends it. Only non-negative codes and -4 (space)
   * store data; any other code skips to the shift reset and returns true.
   */
  private boolean appendKey(KeyButton paramKeyButton)
  {
    boolean bool = false;
    if ((paramKeyButton.keyCode >= 0) || (paramKeyButton.keyCode == -4))
    {
      // At max length a long toast (duration 1) shows maxLengthMessage, if set, shifted up by a
      // tenth of the keyboard height; for example a height of 600 gives a y offset of -60. It then
      // returns false.
      if (this.settings.maxLength <= this.settings.dataLength)
      {
        if ((this.settings.maxLengthMessage != null) && (this.settings.maxLengthMessage.length() != 0))
        {
          if (this.toast != null)
            this.toast.setText(this.settings.maxLengthMessage);
          else
            this.toast = Toast.makeText(this.context, this.settings.maxLengthMessage, 1);
          int i = 0 - this.keypadView.keyboard.height / 10;
          this.toast.setGravity(1, 0, i);
          this.toast.show();
        }
        return bool;
      }

      // Block layout: keypad type + 1, key index + 1, then random filler
      byte[] arr = new byte[16];
      // Byte 0 is keypadType + 1 and byte 1 is keyCode + 1, so type 5 with key 0 gives 6, 1;
      // addKeyImages subtracts 1 from each to decode.
      arr[0]  = (byte)(this.keypadView.keypadType + 1);
      arr[1]  = (byte)(paramKeyButton.keyCode + 1);
      if(sameKeyEncrypt){
        try {
          SecureRandom localSecureRandom = SecureRandom.getInstance(Utils.decodeString(""));
          byte[] arrayOfByte = new byte[14];
          localSecureRandom.nextBytes(arrayOfByte);
          System.arraycopy(arrayOfByte, 0, arr, 2, arrayOfByte.length);
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
          Random localRandom = new SecureRandom();
          byte[] localObject = new byte[14];
          localRandom.nextBytes(localObject);
          System.arraycopy(localObject, 0, arr, 2, localObject.length);
          localNoSuchAlgorithmException.printStackTrace();
        }
      }
      // Space is stored as type byte 6 and index 37, which addKeyImages decodes as type 5, index
      // 36.
      if (paramKeyButton.keyCode == -4)
      {
        arr[0] = 6;
        arr[1] = 37;
      }

      byte[] arrayOfByte1 = null;
      try {
        // The new block is appended after the existing cipherData; with two blocks stored, the
        // result is 48 bytes. dataLength is increased only after this succeeds.
        arrayOfByte1 = this.cipher.encryptData(arr, 16);
        if (this.settings.dataLength > 0)
        {
          byte[] arrayOfByte2 = new byte[(this.settings.dataLength + 1) * 16];
          System.arraycopy(this.settings.cipherData, 0, arrayOfByte2, 0, this.settings.cipherData.length);
          System.arraycopy(arrayOfByte1, 0,
                  arrayOfByte2, this.settings.cipherData.length, arrayOfByte1.length);
          this.settings.cipherData = arrayOfByte2;
        }
        else
        {
          this.settings.cipherData = arrayOfByte1;
        }
        TransKeyData localTransKeyData = this.settings;
        localTransKeyData.dataLength += 1;

      } catch(Exception exception) {
        finishWithMessage(exception.getMessage());
        if (Global.debug)
          Log.d(StringDecoder.decode(""), exception.getStackTrace().toString());
        return bool;
      }

      // The system click plays only when the resource sound is off; onKey plays the resource
      // sound.
      playClickSound(paramKeyButton);
      // A random character, not the key, is stored, so dummyData only tracks the count.
      char c = randomChar(paramKeyButton.keyCode);
      TransKeyData dataTransKeyData = this.settings;
      String str = dataTransKeyData.dummyData;
      dataTransKeyData.dummyData = (str +c);

      // Input types 0, 2, 3 and 4 show key images; type 1 shows blank text views.
      if ((this.settings.inputType == 0) || (this.settings.inputType == 2) ||
              (this.settings.inputType == 3) || (this.settings.inputType == 4))
        addKeyImage(paramKeyButton);
      else
        addCharView(paramKeyButton);

    }

    // Without sticky shift, one upper-case character returns the keypad to its lower-case type.
    if ((this.settings.useShiftOption) && (!this.shiftOn))
    {
      if (this.keypadView.keypadType == 6)
        recreateKeypad(5);
      else if (this.keypadView.keypadType == 8)
        recreateKeypad(7);
    }

    bool = true;

    return bool;
  }

  /**
   * Appends a blank CharTextView sized like addBlankViews, keeping the cursor last.
   */
  private void addCharView(KeyButton paramKeyButton)
  {
    if (this.settings.showCursor)
      removeCursorView(this.dotContainer);

    TextView charTextView = new CharTextView(this, this.context);
    charTextView.setText("");
    charTextView.setTextColor(-16777216);
    float size = this.editText.getTextSize();
    if (this.settings.editCharReduceRate > 0)
      charTextView.setTextSize(size * (100 - settings.editCharReduceRate) / 100.0F * keypadView.getScaleRate());
    else
      charTextView.setTextSize(size);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams.rightMargin = ((int)(this.density * 3.0F));
    charTextView.setLayoutParams(localLayoutParams);
    this.dotContainer.addView(charTextView);

    if (this.settings.showCursor)
      addCursorView(this.dotContainer, this.context);
    // Removing pending posts first restarts the timer; with hideDelay 2, two keys one second apart
    // fire it two seconds after the second. Type 4 never starts the timer.
    if (!this.settings.hideInstantly)
    {
      this.handler.removeCallbacks(this.hideRunnable);
      if (this.settings.inputType != 4)
        this.handler.postDelayed(this.hideRunnable, this.hideDelay * 1000);
    }
  }

  /**
   * Masks the previous character, for input types 2 to 4, then appends an image of the pressed
   * key. Type 3 always uses the masked drawable.
   */
  private void addKeyImage(KeyButton paramKeyButton)
  {
    replaceLastWithImage();
    int i = paramKeyButton.keyCode;
    String str = ITranskeyCommon.getKeyImageName(this.keypadView.keypadType, i);
    int j = this.context.getResources().getIdentifier(str, Utils.decodeString(""), this.context.getPackageName());
    Drawable localDrawable = this.context.getResources().getDrawable(j);
    if (this.settings.inputType == 3)
    {
      int k = this.context.getResources().getIdentifier(passwordResName, StringDecoder.decode(""), this.context.getPackageName());
      localDrawable = this.context.getResources().getDrawable(k);
    }
    int imgwidth = localDrawable.getIntrinsicWidth();
    int imgheight = localDrawable.getIntrinsicHeight();

    if (this.settings.showCursor)
      removeCursorView(this.dotContainer);
    ImageView imageview = new KeyImageView(this, this.context);

    // On API 3 and below, a 7 px top margin is applied; the reduce-rate branch after it replaces
    // these layout params.
    if (Build.VERSION.SDK_INT <= 3)
    {
      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
      localLayoutParams.topMargin = 7;
      imageview.setLayoutParams(localLayoutParams);
    }

    // Scales the image by the reduce rate and the keypad's scale rate, then fits it to the
    // EditText. For example 60x80 at rate 40 and scale 1 is 36x48; with a 40 px field, the factor
    // 0.75*40/48 = 0.625 gives 22x30.
    if (settings.editCharReduceRate > 0)
    {
      imgwidth = (int)(imgwidth * (100 - settings.editCharReduceRate) / 100.0F * keypadView.getEditCharScaleRate());
      imgheight = (int)(imgheight * (100 - settings.editCharReduceRate) / 100.0F * keypadView.getEditCharScaleRate());
      float ft = editText.getHeight();
      if (imgheight > ft)
      {
        float ft1 = (float)(ft * 0.75D / imgheight);
        imgwidth = (int)(imgwidth * ft1);
        imgheight = (int)(imgheight * ft1);
      }
      imageview.setLayoutParams(new android.widget.LinearLayout.LayoutParams(imgwidth, imgheight));
    }
    imageview.setImageDrawable(localDrawable);
    dotContainer.addView(imageview);

    // With hideInstantly the new image is masked at once; otherwise hideRunnable is restarted,
    // except for input type 4.
    if (settings.hideInstantly)
    {
      replaceLastWithImage();
    }
    else
    {
      handler.removeCallbacks(this.hideRunnable);
      if (settings.inputType != 4)
        handler.postDelayed(this.hideRunnable, hideDelay * 1000);
    }
    if (settings.showCursor)
      addCursorView(dotContainer, context);
  }

  /**
   * Adds a 2 px wide, full-height CursorView, followed by an invisible masked-image spacer scaled
   * and fitted like the key images. removeCursorView removes both views as a pair.
   */
  private void addCursorView(LinearLayout paramLinearLayout, Context paramContext)
  {
    CursorView localCursorView = new CursorView(paramContext);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(2, -1);
    localCursorView.setLayoutParams(localLayoutParams);

    paramLinearLayout.addView(localCursorView);
    int i = this.context.getResources().getIdentifier(passwordResName, Utils.decodeString(""), this.context.getPackageName());
    Drawable localDrawable = this.context.getResources().getDrawable(i);
    int imgwidth = localDrawable.getIntrinsicWidth();
    int imgheight = localDrawable.getIntrinsicHeight();
    ImageView localImageView = new ImageView(paramContext);
    localImageView.setImageDrawable(localDrawable);
    if (this.settings.editCharReduceRate > 0)
    {
      imgwidth = (int)(imgwidth * (100 - this.settings.editCharReduceRate) / 100.0F * this.keypadView.getEditCharScaleRate());
      imgheight = (int)(imgheight * (100 - this.settings.editCharReduceRate) / 100.0F * this.keypadView.getEditCharScaleRate());
      float f = this.editText.getHeight();
      if (imgheight > f)
      {
        float f2 = (float)(f * 0.75D / imgheight);
        imgwidth = (int)(imgwidth * f2);
        imgheight = (int)(imgheight * f2);
      }
      LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(imgwidth, imgheight);
      localImageView.setLayoutParams(localLayoutParams2);
    }
    // Invisible spacer keeps the cursor at the height of an input character
    localImageView.setVisibility(View.INVISIBLE);
    paramLinearLayout.addView(localImageView);
  }

  /**
   * Disables the space key when input is full on any keypad but the number keypad, and re-enables
   * it otherwise.
   */
  private void updateSpaceKey()
  {
    if ((this.keypadView != null) && (this.settings != null))
      if ((this.keypadView.keypadType != 4) && (this.settings.maxLength == this.settings.dataLength))
      {
        KeyButton localKeyButton = this.keypadView.getSpaceKey();
        if (localKeyButton != null)
          localKeyButton.setClickable(false);
      }
      else
      {
        KeyButton localKeyButton = this.keypadView.getSpaceKey();
        if (localKeyButton != null)
          localKeyButton.setClickable(true);
      }
  }

  /**
   * Derives the cipher key from keyMaterial by passing 1024 and 16 to KeyDeriver.deriveKey.
   * loadSettings catches any exception and falls back to the mTK_secureKey extra.
   */
  public byte[] generateKey(byte[] paramArrayOfByte)
          throws Exception {
    String ltrlStr = Utils.decodeString("");
    // Placeholder salt bytes
    byte[] arr = new byte[20];

    return com.quarira.transkey.crypto.KeyDeriver.deriveKey(ltrlStr, paramArrayOfByte, arr, 1024, 16);
  }

  /**
   * Public way to close the keypad: true reports through done and false through cancel. Because
   * keypadDismissed is set, the cancel path also clears the input.
   */
  public void finishTransKey(boolean paramBoolean)
  {
    refreshHint();
    this.keypadDismissed = true;
    this.popover.dismiss();
    if (paramBoolean)
      finishWithMessage(null);
    else
      cancelWithMessage(null);
  }

  /**
   * Masks the last character and stops the hide timer before building the result. Error extras are
   * added only for a non-empty message, and nothing is sent when no listener is set. Stored data
   * is not cleared here.
   */
  private void finishWithMessage(String paramString)
  {
    if (this.settings.showCursor)
      removeCursorView(this.dotContainer);
    replaceLastWithImage();
    this.handler.removeCallbacks(this.hideRunnable);
    if (this.transKeyListener != null)
    {
      Intent localIntent = new Intent();
      if ((paramString != null) && (paramString.length() > 0))
      {
        localIntent.putExtra("mTK_error", 0);
        localIntent.putExtra("mTK_errorMessage", paramString);
      }
      putResultData(localIntent);
      this.transKeyListener.done(localIntent);
    }
  }

  public boolean isShowKeypad()
  {
    return this.popover.isShowing();
  }

  /**
   * Removes every shown view, including any cursor; callers that want the cursor back call
   * resumeCursor afterwards.
   */
  public void ClearAllData()
  {
    if (this.dotContainer.getChildCount() > 0)
      this.dotContainer.removeAllViews();
    this.settings.cipherData = null;
    this.settings.dataLength = 0;
    this.settings.dummyData = "";
    refreshHint();
  }

  /**
   * Rebuilds the shown characters by decrypting each stored block and mapping it to a key image.
   * Input types 2 and 3 decrypt only the last block and mask the rest.
   */
  private void addKeyImages()
  {
    byte[] arr = new byte[16];
    int i = 0;
    if (this.settings.dataLength > 0)
    {
      while (i < this.settings.dataLength)
      {
        String str;
        Drawable localDrawable;
        // Input types 2 and 3 show only the last character as a key image
        if (((this.settings.inputType != 2) && (this.settings.inputType != 3)) || (i == this.settings.dataLength - 1))
        {
          System.arraycopy(this.settings.cipherData, i * 16, arr, 0, 16);
          byte[] arrayOfByte = this.cipher.decryptData(arr, 16);
          // k is the keypad type and m the key index, both undoing appendKey's +1; an unknown type
          // gives character 0.
          int k = arrayOfByte[0] - 1;
          int m = arrayOfByte[1] - 1;
          int n;
          switch (k)
          {
            case 4:
              n = KeypadViewPopover.NUMBER_KEY_CODES[m];
              break;

            case 5:
              n = KeypadViewPopover.LOWER_KEY_CODES[m];
              break;

            case 6:
              n = KeypadViewPopover.UPPER_KEY_CODES[m];
              break;

            case 7:
              n = KeypadViewPopover.SEQ_LOWER_KEY_CODES[m];
              break;

            case 8:
              n = KeypadViewPopover.SEQ_UPPER_KEY_CODES[m];
              break;

            case 9:
              n = KeypadViewPopover.SYMBOL_KEY_CODES[m];
              break;

            default:
              n = 0;
              break;
          }
          n = (char) TransKeyCipher.DEC_WORD(n);

          char localChar = (char)n;

          // Letters are named by offset from 'a' or 'A', so 'c' gives index 2. Digits use the key
          // index m, not the digit value.
          if (Character.isLowerCase(localChar))
          {
            n -= 97;
            str = charPrefixes[0] + n;
          }
          else if (Character.isUpperCase(localChar))
          {
            n -= 65;
            str = charPrefixes[1] + n;
          }
          else if (Character.isDigit(localChar))
          {
            str = charPrefixes[2] + m;
          }
          else if (Character.isSpace(localChar))
          {
            str = Utils.decodeString("");
          }
          else if ((m >= 10) && (m < 21))
          {
            str = charPrefixes[2] + m;
          }
          else
          {
            int symbolIndex = m >= 21 ? m - 11 : m;
            str = charPrefixes[3] + symbolIndex;
          }

          int j = this.context.getResources().getIdentifier(str, StringDecoder.decode(""), this.context.getPackageName());
          localDrawable = this.context.getResources().getDrawable(j);
        }
        else
        {
          int j = this.context.getResources().getIdentifier(passwordResName, StringDecoder.decode(""), this.context.getPackageName());
          localDrawable = this.context.getResources().getDrawable(j);
        }
        ImageView localImageView = new PlaceholderImageView(this, this.context);

        if (Build.VERSION.SDK_INT <= 3)
        {
          LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
          localLayoutParams.topMargin = 7;
          localImageView.setLayoutParams(localLayoutParams);
        }

        // Unlike addKeyImage, these images are scaled but not fitted to the EditText height.
        if (this.settings.editCharReduceRate > 0)
        {
          int imgwidth = localDrawable.getIntrinsicWidth();
          int imgheight = localDrawable.getIntrinsicHeight();
          imgwidth = (int)(imgwidth * (100 - this.settings.editCharReduceRate) / 100.0F * this.keypadView.getEditCharScaleRate());
          imgheight = (int)(imgheight * (100 - this.settings.editCharReduceRate) / 100.0F * this.keypadView.getEditCharScaleRate());
          localImageView.setLayoutParams(new LinearLayout.LayoutParams(imgwidth, imgheight));
        }
        localImageView.setImageDrawable(localDrawable);
        this.dotContainer.addView(localImageView);
        i += 1;
      }
    }
  }

  /**
   * Plays only when the resource sound is enabled and loadKeySound found the resource (soundId not
   * 0).
   */
  private void playKeySound(KeyButton paramKeyButton)
  {
    if ((this.settings.playResButtonSound) && (this.soundId != 0))
      this.soundPool.play(this.soundId, 1.0F, 1.0F, 0, 0, 1.0F);
  }

  // Removes the cursor view and the spacer image that follows it
  private boolean removeCursorView(LinearLayout paramLinearLayout)
  {
    boolean bool = false;
    int i = 0;
    int count = paramLinearLayout.getChildCount();
    while (i < count)
    {
      View localView1 = paramLinearLayout.getChildAt(i);
      View localView2 = paramLinearLayout.getChildAt(i + 1);
      if ((localView1 instanceof CursorView))
      {
        paramLinearLayout.removeView(localView1);
        if (localView2 != null)
          paramLinearLayout.removeView(localView2);
        bool = true;
        break;
      }
      i += 1;
    }
    return bool;
  }

  final void scrollToEnd() {
    // 66 is View.FOCUS_RIGHT, so the newest character stays in view.
    this.scrollView.fullScroll(66);
  }

  /**
   * Shows minLength plus a fixed suffix, or minLengthMessage when one is set, either as a message
   * under dialogTitle or as the title itself.
   */
  private void showLengthDialog()
  {
    String str = this.settings.minLength + Utils.decodeString("");
    if ((this.settings.minLengthMessage != null) && (this.settings.minLengthMessage.length() > 0))
      str = this.settings.minLengthMessage;

    if ((this.dialogTitle != null) && (this.dialogTitle.length() > 0))
      new AlertDialog.Builder(this.context)
        .setTitle(this.dialogTitle).setMessage(str)
        .setPositiveButton(StringDecoder.decode(""), new TitledLengthListener(this)).show();
    else
      new AlertDialog.Builder(this.context)
        .setTitle(str)
        .setPositiveButton(Utils.decodeString(""), new LengthListener(this))
        .show();
  }

  /**
   * For input types 2 to 4, replaces the last shown character with the masked image; types 0 and 1
   * are left unchanged. The cursor comes out first so the last child is a character, and goes back
   * only if it was present.
   */
  final void replaceLastWithImage() {
    boolean bool = false;

    if ((this.settings.inputType == 2) || (this.settings.inputType == 3) || (this.settings.inputType == 4))
    {
      if (this.settings.showCursor)
        bool = removeCursorView(this.dotContainer);
      int k = this.dotContainer.getChildCount();
      if (k > 0)
      {
        // For type 4 the view is removed and the image inserted at the same index k - 1, which
        // keeps it in the last position.
        if (this.settings.inputType == 4)
        {
          if (k >= 1)
            this.dotContainer.removeViewAt(k - 1);
        }
        else
        {
          this.dotContainer.removeViewAt(k - 1);
        }
        int j = this.context.getResources().getIdentifier(passwordResName,
                Utils.decodeString(""), this.context.getPackageName());
        Drawable localDrawable = this.context.getResources().getDrawable(j);
        ImageView localImageView = new BackspaceImageView(this, this.context);
        if (this.settings.editCharReduceRate > 0)
        {
          int imgwidth = localDrawable.getIntrinsicWidth();
          int imgheight = localDrawable.getIntrinsicHeight();
          imgwidth = (int)(imgwidth * (100 - this.settings.editCharReduceRate) / 100.0F * this.keypadView.getEditCharScaleRate());
          imgheight = (int)(imgheight * (100 - this.settings.editCharReduceRate) / 100.0F * this.keypadView.getEditCharScaleRate());
          float f = this.editText.getHeight();
          if (imgheight > f)
          {
            float f2 = (float)(f * 0.75D / imgheight);
            imgwidth = (int)(imgwidth * f2);
            imgheight = (int)(imgheight * f2);
          }
          LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(imgwidth, imgheight);
          localImageView.setLayoutParams(localLayoutParams2);
        }

        if (Build.VERSION.SDK_INT <= 3)
        {
          LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
          localLayoutParams.topMargin = 7;
          localImageView.setLayoutParams(localLayoutParams);
        }

        localImageView.setImageDrawable(localDrawable);
        if (this.settings.inputType == 4)
        {
          if (k >= 1)
            this.dotContainer.addView(localImageView, k - 1);
        }
        else
        {
          this.dotContainer.addView(localImageView);
        }
        if ((this.settings.showCursor) && (bool))
          addCursorView(this.dotContainer, this.context);
      }
    }
  }

  /**
   * Reports the current input to the listener's cancel without masking the last character. Data is
   * cleared afterwards only when this class dismissed the popover.
   */
  private void cancelWithMessage(String paramString)
  {
    if (this.settings.showCursor)
      removeCursorView(this.dotContainer);
    this.handler.removeCallbacks(this.hideRunnable);
    if (this.transKeyListener != null)
    {
      Intent localIntent = new Intent();
      if ((paramString != null) && (paramString.length() > 0))
      {
        localIntent.putExtra("mTK_error", 0);
        localIntent.putExtra("mTK_errorMessage", paramString);
      }
      putResultData(localIntent);
      this.transKeyListener.cancel(localIntent);
    }
    if (this.keypadDismissed)
      ClearAllData();
  }

  /**
   * Empty input shows the hint and hides the clear button with INVISIBLE, keeping its space. Any
   * input clears the hint and shows the button.
   */
  private void refreshHint() {
    if (this.settings.dataLength == 0) {
      if (this.editText != null)
        this.editText.setHint(this.settings.hint);
      if ((this.clearButton != null) && (this.clearButtonVisible)) {
        this.clearButton.setVisibility(View.INVISIBLE);
      }
    } else {
      if (this.editText != null)
        this.editText.setHint("");
      if ((this.clearButton != null) && (this.clearButtonVisible)) {
        this.clearButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.settings.maxLength > this.settings.dataLength)
      updateSpaceKey();
  }

  /**
   * Parses hex two characters per byte, so "0aff" gives 0x0a and (byte)0xff. An odd-length string
   * makes the final charAt(j + 1) throw.
   */
  public byte[] toByteArray(String paramString)
  {
    int i = paramString.length();
    byte[] arrayOfByte = new byte[i / 2];
    int j = 0;
    int k = 0;
    while (j < i)
    {
      arrayOfByte[(k / 2)] = ((byte)((Character.digit(paramString.charAt(j), 16) << 4) + Character
        .digit(paramString.charAt(j + 1), 16)));

      j += 2;
      k = j;
    }
    return arrayOfByte;
  }

  /**
   * Acts only on the clear button, and only while a transKeyListener is set. It cancels the toast
   * and timer, wipes input, re-adds the cursor and reports input(2).
   */
  @Override
  public void onClick(View paramView)
  {
    if ((this.transKeyListener != null) &&
            (this.clearButton != null) &&
            (paramView.getId() == this.clearButton.getId())) {
      if (this.toast != null) {
        this.toast.cancel();
      }
      this.handler.removeCallbacks(this.hideRunnable);
      ClearAllData();
      resumeCursor();
      refreshHint();
      if (this.transKeyListenerEx != null)
        this.transKeyListenerEx.input(2);
    }
  }

  /**
   * Creates a 5-stream SoundPool on stream type 3 (STREAM_MUSIC). soundId stays 0 when the
   * resource name is not found.
   */
  private void loadKeySound(Context paramContext)
  {
    this.soundPool = new SoundPool(5, 3, 0);
    int i = this.context.getResources().getIdentifier(Utils.decodeString(""), StringDecoder.decode(""), paramContext.getPackageName());
    if (i != 0)
      this.soundId = this.soundPool.load(paramContext, i, 1);
  }

  /**
   * Applies the setting at once and stores it, since createKeypad reapplies it on every build.
   */
  public void setReArrangeKeapad(boolean paramBoolean)
  {
    this.reArrangeKeypad = paramBoolean;
    Utils.setReArrangeKeypad(this.context, paramBoolean);
  }

  /**
   * Rebuilds with the current keypadWidth, so layout switches keep the width chosen in showKeypad
   * or changeOrientation.
   */
  private void recreateKeypad(int paramInt)
  {
    createKeypad(paramInt, this.keypadWidth);
  }

  public int getInputLength() {
    return this.settings.dataLength;
  }

  @Override
  public void onDrawPopup(KeyButton key)
  {
    if (Global.debug)
    {
      Log.d(logTag, StringDecoder.decode(""));
    }
  }

  private void playClickSound(KeyButton paramKeyButton)
  {
    // Effect 0 is SoundEffectConstants.CLICK.
    if (!this.settings.playResButtonSound)
      paramKeyButton.playSoundEffect(0);
  }

  /**
   * Reports the keypad view's own shown state, and false before any keypad exists.
   */
  public boolean isShown()
  {
    if (this.keypadView != null)
      return this.keypadView.isShown();
    return false;
  }

  public void pauseCursor()
  {
    if (this.settings.showCursor)
      removeCursorView(this.dotContainer);
  }

  private String commonLabel()
  {
    return ITranskeyCommon.getCommonLabel(this.context);
  }

  /**
   * Each call appends a cursor and spacer, so calls should pair with pauseCursor to avoid a second
   * cursor.
   */
  public void resumeCursor()
  {
    if (this.settings.showCursor)
      addCursorView(this.dotContainer, this.context);
  }
}
