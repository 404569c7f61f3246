/*
 * Runs the email sign-in screen. Two text watchers re-check the inputs on every edit and switch
 * the next button between an enabled done colour and a disabled grey. Losing focus on a field
 * shows its error text, and a click on the enabled button hands the email and password to
 * SignInPresenter. The presenter calls back successSignIn, which returns the UserData to the
 * calling activity as an OK result and closes the screen. The presenter is created in initialize
 * during onCreate and detached in onDestroy.
 */
package kr.co.velnozo.app.screen.account.sign_in;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomEditText;
import kr.co.velnozo.app.widget.CustomTextView;

public class SignInActivity extends BaseActivity implements SignInContract.View, View.OnClickListener, View.OnFocusChangeListener
{
    /**
     * Created in initialize and detached in onDestroy; onClick expects it to be set before any
     * click arrives.
     */
    private SignInPresenter mPresenter;
    private RelativeLayout mLayoutNext;
    private CustomEditText mEditTextEmail;
    private CustomEditText mEditTextPassword;
    private CustomTextView mTextViewErrorEmail;
    private CustomTextView mTextViewErrorPassword;
    private ImageButton mImageButtonDeleteEmail;
    private ImageButton mImageButtonDeletePassword;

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
        return R.layout.activity_sign_in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.sing_in_with_email));

        initialize();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the presenter's view reference so that a sign-in response arriving after
        // destruction is not delivered to this finished activity.
        mPresenter.detachView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void initialize()
    {
        mPresenter = new SignInPresenter(this);

        mLayoutNext = (RelativeLayout) findViewById(R.id.next_layout);
        // Starts disabled and stays so until setChangeDoneColor accepts both fields, so an empty
        // form cannot send a sign-in request.
        mLayoutNext.setEnabled(false);
        mLayoutNext.setOnClickListener(this);
        findViewById(R.id.find_id_textView).setOnClickListener(this);
        findViewById(R.id.find_pw_textView).setOnClickListener(this);

        mEditTextEmail = (CustomEditText) findViewById(R.id.email_editText);
        mEditTextPassword = (CustomEditText) findViewById(R.id.password_editText);
        mTextViewErrorEmail = (CustomTextView) findViewById(R.id.email_error_textView);
        mTextViewErrorPassword = (CustomTextView) findViewById(R.id.password_error_textView);
        mImageButtonDeleteEmail = (ImageButton) findViewById(R.id.delete_email_imageButton);
        mImageButtonDeletePassword = (ImageButton) findViewById(R.id.delete_password_imageButton);

        mEditTextEmail.setOnFocusChangeListener(this);
        mEditTextPassword.setOnFocusChangeListener(this);

        mEditTextEmail.addTextChangedListener(mCheckEmailTextWatcher);
        mEditTextPassword.addTextChangedListener(mCheckPasswordTextWatcher);

        mImageButtonDeleteEmail.setOnClickListener(this);
        mImageButtonDeletePassword.setOnClickListener(this);
    }

    /**
     * Recomputes the next button state from the current contents of both fields; both text
     * watchers call it, so it reflects whichever field changed last.
     */
    private void setChangeDoneColor()
    {
        String resultEmail = StringUtils.checkEmailPattern(getApplicationContext(), mEditTextEmail.getText().toString());

        // StringUtils.checkEmpty is read throughout as true when the string has content. The
        // button is enabled only when the password has at least 8 characters (length 8 passes, 7
        // fails), the email is non-empty and checkEmailPattern returned no error message.
        if (StringUtils.checkEmpty(mEditTextPassword.getText().toString())
                && mEditTextPassword.getText().toString().length() > 7
                && StringUtils.checkEmpty(mEditTextEmail.getText().toString())
                && !StringUtils.checkEmpty(resultEmail))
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
            case R.id.next_layout:
                // Reachable only while the button is enabled, that is after setChangeDoneColor
                // accepted both fields.
                mPresenter.signIn(mEditTextEmail.getText().toString(), mEditTextPassword.getText().toString());
                break;

            case R.id.delete_email_imageButton:
                mEditTextEmail.setText("");
                break;

            case R.id.delete_password_imageButton:
                mEditTextPassword.setText("");
                break;

            case R.id.find_id_textView:
                ActivityUtils.startFindIdActivity(this);
                break;

            case R.id.find_pw_textView:
                ActivityUtils.startFindPWActivity(this);
                break;

            default:
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Validation messages are shown only when a field loses focus; in this screen the text
        // watchers can only hide them, never show them.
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
                    // Unlike the email branch, no message text is set here. The error view keeps
                    // the text it already has and is shown only when the password field is empty.
                    mTextViewErrorPassword.setVisibility(!StringUtils.checkEmpty(mEditTextPassword.getText()
                            .toString()) ? View.VISIBLE : View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void successSignIn(@NonNull UserData userData)
    {
        Intent resultIntent = new Intent();
        // SignUpActivity forwards its result under the same intent_user_data key, so a caller can
        // read either screen's result the same way.
        resultIntent.putExtra("intent_user_data", userData);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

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

            // Editing a non-empty email hides an earlier focus-loss error; it can appear again
            // only on the next focus loss.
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
            // The clear button is visible only while the password field has text.
            mImageButtonDeletePassword.setVisibility(StringUtils.checkEmpty(mEditTextPassword.getText().toString()) ? View.VISIBLE : View.GONE);

            // Hides the password error once the password reaches 8 characters, the same threshold
            // that setChangeDoneColor uses.
            if (mEditTextPassword.length() > 7)
            {
                mTextViewErrorPassword.setVisibility(View.GONE);
            }

            setChangeDoneColor();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
}
