/*
 * Collects the name and email that a social-login sign-up still needs, checks them as the user
 * types, and hands them to RequiredInfoPresenter. On create, the presenter reads the launching
 * Intent and calls back setDefaultInformation to prefill the fields, locking the email field when
 * a social email was supplied. Both TextWatchers lead into setChangeDoneColor, which enables the
 * next button only when both fields pass. Tapping that button first checks the terms box and then
 * asks the presenter to sign up. An OK result under RESULT_AFTER_PROFILE_INPUT is passed back to
 * this screen's caller.
 */
package kr.co.velnozo.app.screen.account.information;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.ByteLengthFilter;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomEditText;
import kr.co.velnozo.app.widget.CustomTextView;

/**
 * 자동 소셜 연동 후 없는 이름 또는 이메일만 입력하는 Activity
 * SNS 연동을 통한 회원가입 or SNS 연동 부분.
 * <p>
 * getDefaultInformation() : SNS에서 인계 받은 데이터 처리
 * setChangeDoneColor() : 다음 버튼 활성화 처리
 * checkValidation() : 약관동의 선택확인 단계 체크
 */
public class RequiredInfoActivity extends BaseActivity implements RequiredInfoContract.View, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Created in initialize and detached in onDestroy. The presenter holds this Activity as its
     * view and casts it back to an Activity for navigation.
     */
    private RequiredInfoPresenter mPresenter;

    private CustomEditText mEditTextName;
    private CustomEditText mEditTextEmail;
    private CustomTextView mTextViewErrorName;
    private CustomTextView mTextViewErrorEmail;
    private CustomTextView mTextViewTerms;
    private ImageButton mImageButtonDeleteName;
    private ImageButton mImageButtonDeleteEmail;
    private RelativeLayout mLayoutNext;
    private CheckBox mCheckBoxTerms;

    /**
     * Measures text in bytes rather than characters. The 20-byte name limit is checked against
     * this measure in setDefaultInformation and in the name watcher.
     */
    private ByteLengthFilter mByteFilter;
    /**
     * Decides whether the email delete button may appear. It is set once in setDefaultInformation
     * and stays false if that is never called.
     */
    private boolean mEmailEditable = false;

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.SLIDE_IN;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.INCLUDE_BACK;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_required_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.signup_information));
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen report each time the screen comes to the front, not only on first
        // creation.
        ZumoApplication.sendGA(getString(R.string.ga_input_required_info));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the presenter's view reference, so network callbacks that finish after
        // destruction skip their UI work.
        mPresenter.detachView();
    }

    private void initialize() {
        mPresenter = new RequiredInfoPresenter(this);
        mByteFilter = new ByteLengthFilter();

        mLayoutNext = (RelativeLayout) findViewById(R.id.next_layout);
        mLayoutNext.setOnClickListener(this);
        // Starts disabled; only setChangeDoneColor enables it again, once both fields validate.
        mLayoutNext.setEnabled(false);

        mEditTextName = (CustomEditText) findViewById(R.id.name_editText);
        mEditTextEmail = (CustomEditText) findViewById(R.id.email_editText);
        mTextViewErrorName = (CustomTextView) findViewById(R.id.name_error_textView);
        mTextViewErrorEmail = (CustomTextView) findViewById(R.id.email_error_textView);
        mTextViewTerms = (CustomTextView) findViewById(R.id.terms_textView);
        mImageButtonDeleteName = (ImageButton) findViewById(R.id.delete_name_imageButton);
        mImageButtonDeleteEmail = (ImageButton) findViewById(R.id.delete_email_imageButton);
        mCheckBoxTerms = (CheckBox) findViewById(R.id.terms_checkBox);

        // Both fields get this listener, but onFocusChange acts only for the email field; the name
        // field falls through its switch.
        mEditTextName.setOnFocusChangeListener(this);
        mEditTextEmail.setOnFocusChangeListener(this);

        mEditTextName.addTextChangedListener(mCheckNameTextWatcher);
        mEditTextEmail.addTextChangedListener(mCheckEmailTextWatcher);

        mImageButtonDeleteName.setOnClickListener(this);
        mImageButtonDeleteEmail.setOnClickListener(this);

        // LinkMovementMethod lets the ClickableSpans below receive taps, and the transparent
        // highlight hides the tap flash.
        mTextViewTerms.setMovementMethod(LinkMovementMethod.getInstance());
        mTextViewTerms.setLinkTextColor(getResources().getColor(R.color.black));
        mTextViewTerms.setHighlightColor(getResources().getColor(R.color.transparent));

        // Both spans are placed by searching the same original text, so each call marks its own
        // word within one builder.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mTextViewTerms.getText().toString());
        spannableStringBuilder = StringUtils.addClickablePart(spannableStringBuilder, mTextViewTerms.getText().toString(), getString(R.string.terms), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityUtils.startHtmlActivity(RequiredInfoActivity.this, Constants.TERMS);
            }
        });

        spannableStringBuilder = StringUtils.addClickablePart(spannableStringBuilder, mTextViewTerms.getText().toString(), getString(R.string.condition), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ActivityUtils.startHtmlActivity(RequiredInfoActivity.this, Constants.CONDITION);
            }
        });

        // addClickablePart may return null, in which case the plain terms text is left as it was.
        if (spannableStringBuilder != null) {
            mTextViewTerms.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }

        // 이전 화면에서 넘어온 데이터로 초기 설정
        mPresenter.getDefaultInformation(getIntent());
    }

    /**
     * SNS에서 정보를 인계받아 EditText에 넣어주는 부분
     */
    @Override
    public void setDefaultInformation(@Nullable String name, @Nullable String email) {
        // The name is prefilled only when checkEmpty holds for it. Setting the text runs
        // mCheckNameTextWatcher, whose afterTextChanged replaces an over-20-byte value with the
        // field content saved before the change.
        if (StringUtils.checkEmpty(name)) {
            if (mByteFilter.getByteLength(name) > 20) {
                mTextViewErrorName.setText(getString(R.string.error_name_over_20_bytes));
                mTextViewErrorName.setVisibility(View.VISIBLE);
            }
            mEditTextName.setText(name);
            // Moves the cursor to the end of the prefilled name.
            mEditTextName.setSelection(name.length());
        }

        // SNS 계정 정보에 이메일이 존재하지 않는 경우에만 활성화
        mEmailEditable = !StringUtils.checkEmpty(email);

        // When a social email was supplied (mEmailEditable false), it is shown greyed out in a
        // disabled field. Otherwise the field stays empty and editable.
        if (!mEmailEditable) {
            mEditTextEmail.setTextColor(Color.parseColor("#cccccc"));
            mEditTextEmail.setText(email);
            mEditTextEmail.setEnabled(false);

        }
    }

    /**
     * Email, Name 둘 중 하나라도 정상적으로 입력이 안되면 중간에서 리턴.
     * 입력이 다 되면 변경(Done) 버튼 색상 설정.
     */
    private void setChangeDoneColor() {
        // checkEmailPattern returns a string. As in onFocusChange, checkEmpty holding on that
        // result marks the email as invalid.
        String resultEmail = StringUtils.checkEmailPattern(getApplicationContext(), mEditTextEmail.getText().toString());

        // The button stays grey and disabled unless checkEmpty holds for both field texts and
        // fails for the pattern result. For example, a filled name with an email that yields a
        // pattern message keeps the button grey.
        if (!StringUtils.checkEmpty(mEditTextName.getText().toString()) ||
                !StringUtils.checkEmpty(mEditTextEmail.getText().toString()) ||
                StringUtils.checkEmpty(resultEmail)) {
            mLayoutNext.setBackgroundColor(getResources().getColor(R.color.grey_400));
            mLayoutNext.setEnabled(false);
            return;
        }

        mLayoutNext.setBackgroundColor(getResources().getColor(R.color.done_color));
        mLayoutNext.setEnabled(true);
    }

    /**
     * 이름과 이메일에 대한 x버튼을 클릭하면 텍스트가 사라지게 설정.
     *
     * @param v view
     */
    public void onClick(View v) {
        // Clearing a field through setText fires its TextWatcher, which in turn re-evaluates the
        // next button.
        switch (v.getId()) {
            case R.id.delete_name_imageButton:
                mEditTextName.setText("");
                break;
            case R.id.next_layout:
                // 약관동의 값 Check.
                if (StringUtils.checkEmpty(checkValidation())) {
                    showSimpleAlert(getString(R.string.error_terms_and_condition));
                    return;
                }
                // check Success
                mPresenter.signUp(mEditTextName.getText().toString(), mEditTextEmail.getText().toString());

                break;
            case R.id.delete_email_imageButton:
                mEditTextEmail.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 이메일 입력란에서 포커스가 빠질 때 형식이 맞지 않으면 에러메세지 출력.
     *
     * @param v view
     * @param hasFocus true - 활성화되었을때.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.email_editText:
                // This check runs only when focus leaves the email field, so the error text is
                // never set while the user types; the watcher can only hide it.
                if (!hasFocus) {
                    String result = StringUtils.checkEmailPattern(getApplicationContext(), mEditTextEmail.getText().toString());
                    if (!StringUtils.checkEmpty(result)) {
                        mTextViewErrorEmail.setVisibility(View.GONE);
                    } else {
                        mTextViewErrorEmail.setText(result);
                        mTextViewErrorEmail.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Returns the terms error message when the box is unticked, and null otherwise.
     */
    private String checkValidation() {
        if (!mCheckBoxTerms.isChecked()) {
            return getString(R.string.error_terms_and_condition);
        }

        return null;
    }

    // 이름 입력 TextWatcher
    private TextWatcher mCheckNameTextWatcher = new TextWatcher() {
        // Holds the last name text that was within 20 bytes before an edit. afterTextChanged
        // restores it when an edit pushes the text past the limit.
        String strName;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Receives the text as it was before the change. When that old text is already over 20
            // bytes, the saved value is kept rather than overwritten.
            if (mByteFilter.getByteLength(charSequence.toString()) > 20) {
                mTextViewErrorName.setVisibility(View.VISIBLE);
                mTextViewErrorName.setText(getString(R.string.error_name_over_20_bytes));
            } else {
                strName = charSequence.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The delete button follows checkEmpty on the current text, and the over-limit error
            // is hidden under the same condition.
            mImageButtonDeleteName.setVisibility(StringUtils.checkEmpty(mEditTextName.getText().toString()) ? View.VISIBLE : View.GONE);

            if (StringUtils.checkEmpty(mEditTextName.getText().toString())) {
                mTextViewErrorName.setVisibility(View.GONE);
            }

            setChangeDoneColor();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: a 20-byte name gains a character and becomes 21 bytes, so the text is reset
            // to the saved 20-byte value with the cursor at its end. That setText re-enters this
            // watcher, but the restored text is within the limit, so the nested call stops at this
            // check.
            if (mByteFilter.getByteLength(editable.toString()) > 20) {
                mEditTextName.setText(strName);
                mEditTextName.setSelection(strName.length());
                mTextViewErrorName.setVisibility(View.VISIBLE);
                mTextViewErrorName.setText(getString(R.string.error_name_over_20_bytes));
                setChangeDoneColor();
            }
        }
    };

    // 이메일 입력 TextWatcher .
    private TextWatcher mCheckEmailTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // The delete button is shown only for an editable email field, so a locked social
            // email never gets one.
            if (mEmailEditable) {
                mImageButtonDeleteEmail.setVisibility(StringUtils.checkEmpty(mEditTextEmail.getText().toString()) ? View.VISIBLE : View.GONE);
            } else {
                mImageButtonDeleteEmail.setVisibility(View.GONE);
            }
            // Editing can hide the email error under this checkEmpty condition; showing it again
            // is left to focus loss.
            if (StringUtils.checkEmpty(mEditTextEmail.getText().toString())) {
                mTextViewErrorEmail.setVisibility(View.GONE);
            }

            setChangeDoneColor();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_AFTER_PROFILE_INPUT is handled. On RESULT_OK the returned data is forwarded
        // to this screen's caller and the screen closes; other result codes leave it open.
        switch (requestCode) {
            case Constants.RESULT_AFTER_PROFILE_INPUT:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }
}
