/*
 * Runs the sign-up form for name, email and password. Text watchers re-check the fields on every
 * edit, keep the name within 20 bytes and toggle the next button through setChangeDoneColor, while
 * losing focus shows email and password errors. Pressing next goes through an optional
 * domain-correction dialog. signUp then checks the terms checkbox and the password rule before
 * SignUpPresenter sends the request. On successSignUp the profile input screen starts, and only
 * when it returns OK does this screen pass its UserData back to its own caller and finish.
 */
package kr.co.velnozo.app.screen.account.sign_up;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.ByteLengthFilter;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomEditText;
import kr.co.velnozo.app.widget.CustomTextView;

public class SignUpActivity extends BaseActivity implements SignUpContract.View, View.OnClickListener, View.OnFocusChangeListener
{
    private SignUpPresenter mPresenter;
    private RelativeLayout mLayoutNext;
    private CustomEditText mEditTextName;
    private CustomEditText mEditTextEmail;
    private CustomEditText mEditTextPassword;
    private CustomTextView mTextViewErrorName;
    private CustomTextView mTextViewErrorEmail;
    private CustomTextView mTextViewErrorPassword;
    private ImageButton mImageButtonDeleteName;
    private ImageButton mImageButtonDeleteEmail;
    private ImageButton mImageButtonDeletePassword;
    /**
     * Measures the name in bytes for the 20-byte limit that mCheckNameTextWatcher enforces.
     */
    private ByteLengthFilter mByteFilter;

    private CheckBox mCheckBoxTerms;
    private CustomTextView mTextViewTerms;

    @Override
    protected ActivityTransitionType getTransitionType()
    {
        return ActivityTransitionType.SLIDE_IN;
    }

    @Override
    protected ToolBarType getToolbarType()
    {
        return ToolBarType.INCLUDE_BACK;
    }

    @Override
    protected int getContentViewResource()
    {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.signup_information));

        initialize();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the presenter's view reference so that a late sign-up response does not reach
        // this finished activity.
        mPresenter.detachView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void initialize()
    {
        mPresenter = new SignUpPresenter(this);
        mByteFilter = new ByteLengthFilter();

        mLayoutNext = (RelativeLayout) findViewById(R.id.next_layout);
        mLayoutNext.setOnClickListener(this);
        // Starts disabled and stays so until setChangeDoneColor accepts every field, so an empty
        // form cannot reach the sign-up flow.
        mLayoutNext.setEnabled(false);

        mEditTextName = (CustomEditText) findViewById(R.id.name_editText);
        mEditTextEmail = (CustomEditText) findViewById(R.id.email_editText);
        mEditTextPassword = (CustomEditText) findViewById(R.id.password_editText);
        mTextViewErrorName = (CustomTextView) findViewById(R.id.name_error_textView);
        mTextViewErrorEmail = (CustomTextView) findViewById(R.id.email_error_textView);
        mTextViewErrorPassword = (CustomTextView) findViewById(R.id.password_error_textView);
        mImageButtonDeleteName = (ImageButton) findViewById(R.id.delete_name_imageButton);
        mImageButtonDeleteEmail = (ImageButton) findViewById(R.id.delete_email_imageButton);
        mImageButtonDeletePassword = (ImageButton) findViewById(R.id.delete_password_imageButton);
        mCheckBoxTerms = (CheckBox) findViewById(R.id.terms_checkBox);
        mTextViewTerms = (CustomTextView) findViewById(R.id.terms_textView);

        mEditTextName.setOnFocusChangeListener(this);
        mEditTextEmail.setOnFocusChangeListener(this);
        mEditTextPassword.setOnFocusChangeListener(this);

        mEditTextName.addTextChangedListener(mCheckNameTextWatcher);
        mEditTextEmail.addTextChangedListener(mCheckEmailTextWatcher);
        mEditTextPassword.addTextChangedListener(mCheckPasswordTextWatcher);

        mImageButtonDeleteName.setOnClickListener(this);
        mImageButtonDeleteEmail.setOnClickListener(this);
        mImageButtonDeletePassword.setOnClickListener(this);

        // LinkMovementMethod lets the ClickableSpans added below receive taps, and the transparent
        // highlight colour leaves no visible block while a link is pressed.
        mTextViewTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mTextViewTerms.setLinkTextColor(getResources().getColor(R.color.black));
        mTextViewTerms.setHighlightColor(getResources().getColor(R.color.transparent));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mTextViewTerms.getText().toString());

        // Each addClickablePart call receives the builder returned by the previous call, so the
        // terms span and the condition span build up on the same text.
        spannableStringBuilder = StringUtils.addClickablePart(spannableStringBuilder,
                mTextViewTerms.getText().toString(), getString(R.string.terms), new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        ActivityUtils.startHtmlActivity(SignUpActivity.this, Constants.TERMS);
                    }
                });

        spannableStringBuilder = StringUtils.addClickablePart(spannableStringBuilder,
                mTextViewTerms.getText().toString(), getString(R.string.condition), new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        ActivityUtils.startHtmlActivity(SignUpActivity.this, Constants.CONDITION);
                    }
                });

        // If addClickablePart returns null, the text view keeps its original text without links.
        if (spannableStringBuilder != null)
        {
            mTextViewTerms.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Stricter than the sign-in check. Besides a valid email, the name must be non-empty, the
     * password must have at least 10 characters, and checkPassword, given both the password and
     * the email, must return no message. For example, a 9-character password keeps the button grey
     * even when checkPassword accepts it.
     */
    private void setChangeDoneColor()
    {
        String resultEmail = StringUtils.checkEmailPattern(getApplicationContext(), mEditTextEmail.getText().toString());
        String resultPassword = StringUtils.checkPassword(getApplicationContext(),
                mEditTextPassword.getText().toString(),
                mEditTextEmail.getText().toString());

        if (!StringUtils.checkEmpty(resultEmail)
                && !StringUtils.checkEmpty(resultPassword)
                && StringUtils.checkEmpty(mEditTextName.getText().toString())
                && StringUtils.checkEmpty(mEditTextPassword.getText().toString())
                && mEditTextPassword.getText().toString().length() > 9)
        {
            mLayoutNext.setBackgroundColor(getResources().getColor(R.color.done_color));
            mLayoutNext.setEnabled(true);
        }
        else
        {
            mLayoutNext.setBackgroundColor(getResources().getColor(R.color.grey_400));
            mLayoutNext.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.delete_name_imageButton:
                mEditTextName.setText("");
                mTextViewErrorName.setVisibility(View.GONE);
                break;
            case R.id.next_layout:
                // Next does not sign up directly: it first offers a domain correction, and each
                // dialog button path and the no-suggestion path end in signUp.
                checkEmailDomain();
                break;

            case R.id.delete_email_imageButton:
                mEditTextEmail.setText("");
                mTextViewErrorEmail.setVisibility(View.GONE);
                break;

            case R.id.delete_password_imageButton:
                mEditTextPassword.setText("");
                mTextViewErrorPassword.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * CommonUtils.checkDomain yields a suggested domain for the typed address; only a non-empty
     * suggestion opens the dialog.
     */
    private void checkEmailDomain()
    {
        final String email = mEditTextEmail.getText().toString();
        final String possibleDomain = CommonUtils.checkDomain(email);

        if (StringUtils.checkEmpty(possibleDomain))
        {
            CommonUtils.showEmailDialog(this, possibleDomain, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        // The negative button keeps the address exactly as typed.
                        case DialogInterface.BUTTON_NEGATIVE:

                            signUp();

                            break;

                        case DialogInterface.BUTTON_POSITIVE:

                            // replace the domain part with the suggested one
                            String[] emails = email.split("@");
                            String modifiedEmail = emails[0] + "@" + possibleDomain;

                            mEditTextEmail.setText(modifiedEmail);

                            signUp();
                            break;

                        default:
                            break;
                    }
                }
            });
        }
        else
        {
            signUp();
        }

    }

    /**
     * Last check before the request. The terms checkbox is checked first, and then checkPassword
     * runs again against the current email, which the domain dialog may have just changed.
     */
    private void signUp()
    {
        // checkValidation gives a message only when the terms box is unchecked, and the alert
        // shows that same message.
        if (StringUtils.checkEmpty(checkValidation()))
        {
            showSimpleAlert(getString(R.string.error_terms_and_condition));
        }
        else
        {
            String result = StringUtils.checkPassword(getApplicationContext(),
                    mEditTextPassword.getText().toString(),
                    mEditTextEmail.getText().toString());

            if (StringUtils.checkEmpty(result))
            {
                showSimpleAlert(result);
            }
            else
            {
                mPresenter.signUp(mEditTextName.getText().toString(),
                        mEditTextEmail.getText().toString(),
                        mEditTextPassword.getText().toString());
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Errors are shown only when a field loses focus. The name field is registered for focus
        // changes but has no case here, so its errors come from the name watcher.
        switch (v.getId())
        {
            case R.id.email_editText:
                if (!hasFocus)
                {
                    String result = StringUtils.checkEmailPattern(getApplicationContext(), mEditTextEmail.getText().toString());

                    if (StringUtils.checkEmpty(result))
                    {
                        mTextViewErrorEmail.setText(result);
                        mTextViewErrorEmail.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mTextViewErrorEmail.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.password_editText:
                if (!hasFocus)
                {
                    // checkPassword takes the email as well, so the same password can pass or fail
                    // depending on the email entered.
                    String result = StringUtils.checkPassword(getApplicationContext(),
                            mEditTextPassword.getText().toString(),
                            mEditTextEmail.getText().toString());

                    if (StringUtils.checkEmpty(result))
                    {
                        mTextViewErrorPassword.setText(result);
                        mTextViewErrorPassword.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mTextViewErrorPassword.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the terms box is checked, and the terms error message otherwise.
     */
    private String checkValidation()
    {
        String result = null;

        if (!mCheckBoxTerms.isChecked())
        {
            result = getString(R.string.error_terms_and_condition);
        }

        return result;
    }

    @Override
    public void forceFinish()
    {
        finish();
    }

    /**
     * Enforces a 20-byte name limit. beforeTextChanged records the last text within the limit in
     * strName, and afterTextChanged puts that text back whenever an edit pushes the byte length
     * over 20.
     */
    private TextWatcher mCheckNameTextWatcher = new TextWatcher()
    {
        // Last name seen within the limit; it is left unchanged when the text before an edit is
        // already over 20 bytes.
        String strName;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            int byteLen = mByteFilter.getByteLength(s.toString());

            if (byteLen > 20)
            {
                mTextViewErrorName.setVisibility(View.VISIBLE);
                mTextViewErrorName.setText(getString(R.string.error_name_over_20_bytes));
            }
            else
            {
                strName = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The clear button is visible only while the name has text.
            mImageButtonDeleteName.setVisibility(StringUtils.checkEmpty(mEditTextName.getText().toString()) ? View.VISIBLE : View.GONE);

            // A non-empty name hides any earlier error, including the 20-byte message, until
            // afterTextChanged shows that message again.
            if (StringUtils.checkEmpty(mEditTextName.getText().toString()))
            {
                mTextViewErrorName.setVisibility(View.GONE);
            }

            setChangeDoneColor();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            int byteLen = mByteFilter.getByteLength(s.toString());

            if (byteLen > 20)
            {
                // setText re-enters this watcher with the restored text. Because that text is
                // within 20 bytes, afterTextChanged does nothing on that pass, and onTextChanged
                // hides the error for a non-empty name; the lines below then show it again.
                mEditTextName.setText(strName);
                // Places the cursor after the restored text.
                mEditTextName.setSelection(strName.length());
                mTextViewErrorName.setVisibility(View.VISIBLE);
                mTextViewErrorName.setText(getString(R.string.error_name_over_20_bytes));

                // Re-evaluates the next button against the restored name.
                setChangeDoneColor();
            }
        }
    };

    private TextWatcher mCheckEmailTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // The clear button is visible only while the email field has text.
            mImageButtonDeleteEmail.setVisibility(StringUtils.checkEmpty(mEditTextEmail.getText().toString()) ? View.VISIBLE : View.GONE);

            // Editing a non-empty email hides an earlier focus-loss error until the next focus
            // loss.
            if (StringUtils.checkEmpty(mEditTextEmail.getText().toString()))
            {
                mTextViewErrorEmail.setVisibility(View.GONE);
            }

            setChangeDoneColor();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    private TextWatcher mCheckPasswordTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Password errors stay hidden below 10 characters and are checked live from 10
            // characters on, the same threshold as setChangeDoneColor. An empty field leaves the
            // error view as it is.
            if (StringUtils.checkEmpty(mEditTextPassword.getText().toString()))
            {
                if (mEditTextPassword.getText().toString().length() < 10)
                {
                    mTextViewErrorPassword.setVisibility(View.GONE);
                }
                else
                {
                    String error = StringUtils.checkPassword(getApplicationContext(), mEditTextPassword.getText().toString(), mEditTextEmail.getText().toString());

                    if (StringUtils.checkEmpty(error))
                    {
                        mTextViewErrorPassword.setText(error);
                        mTextViewErrorPassword.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mTextViewErrorPassword.setVisibility(View.GONE);
                    }
                }
            }

            // The clear button is visible only while the password field has text.
            mImageButtonDeletePassword.setVisibility(StringUtils.checkEmpty(mEditTextPassword.getText().toString()) ? View.VISIBLE : View.GONE);

            setChangeDoneColor();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    @Override
    public void successSignUp(@NonNull String name, @NonNull String email, @NonNull String password)
    {
        // Sign-up continues on the profile input screen with the entered name, email and password.
        // The email fills two parameters and the remaining arguments are fixed literals, and the
        // outcome comes back through onActivityResult.
        ActivityUtils.startProfileInputActivity(this, "N", email, email, name, password, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // profile input screen
            case Constants.RESULT_AFTER_PROFILE_INPUT:
                // On OK, the profile screen's UserData is forwarded under the same
                // intent_user_data key that SignInActivity uses, and this screen closes. Any other
                // result code leaves the user on this form.
                if (resultCode == RESULT_OK)
                {
                    UserData userData = data.getParcelableExtra("intent_user_data");

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("intent_user_data", userData);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
