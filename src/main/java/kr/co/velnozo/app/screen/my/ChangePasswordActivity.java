/*
 * Collects the current password, a new one and its repeat, and enables the complete button only
 * when checkValidation accepts all three. Each field has its own watcher that toggles that field's
 * delete button and reruns checkValidation on every edit. Complete passes the three raw strings to
 * ChangePasswordPresenter. On success the screen shows an alert and finishes only when the user
 * dismisses it.
 */
package kr.co.velnozo.app.screen.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomEditText;
import kr.co.velnozo.app.widget.CustomTextView;

public class ChangePasswordActivity extends BaseActivity implements ChangePasswordContract.View, View.OnClickListener {

    private CustomEditText mEditTextCurrentPW;
    private CustomEditText mEditTextNewPW;
    private CustomEditText mEditTextNewRePW;
    private CustomTextView mTextViewComplete;
    private ImageButton mImageButtonDeleteCurrentPW;
    private ImageButton mImageButtonDeleteNewPW;
    private ImageButton mImageButtonDeleteNewRePW;

    private ChangePasswordContract.Presenter mPresenter;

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
        return R.layout.activity_change_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.change_password));

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ZumoApplication.sendGA(getString(R.string.ga_change_password));
    }

    private void initialize() {
        mEditTextCurrentPW = (CustomEditText) findViewById(R.id.current_pw_editText);
        mEditTextNewPW = (CustomEditText) findViewById(R.id.new_pw_editText);
        mEditTextNewRePW = (CustomEditText) findViewById(R.id.new_re_pw_editText);
        // The watchers are field initializers, so they exist before onCreate. They use the delete
        // buttons and the complete view, which are looked up below; this works only because no
        // text changes before those lookups run.
        mEditTextCurrentPW.addTextChangedListener(mTextWatcherCurrentPW);
        mEditTextNewPW.addTextChangedListener(mTextWatcherNewPW);
        mEditTextNewRePW.addTextChangedListener(mTextWatcherNewRePW);

        mImageButtonDeleteCurrentPW = (ImageButton) findViewById(R.id.current_pw_delete_imageButton);
        mImageButtonDeleteNewPW = (ImageButton) findViewById(R.id.new_pw_delete_imageButton);
        mImageButtonDeleteNewRePW = (ImageButton) findViewById(R.id.new_re_pw_delete_imageButton);
        mImageButtonDeleteCurrentPW.setOnClickListener(this);
        mImageButtonDeleteNewPW.setOnClickListener(this);
        mImageButtonDeleteNewRePW.setOnClickListener(this);

        mTextViewComplete = (CustomTextView) findViewById(R.id.complete_textView);
        mTextViewComplete.setOnClickListener(this);

        mEditTextCurrentPW.requestFocus();

        /**
         * MVP Initialize.
         */
        mPresenter = new ChangePasswordPresenter(this);
    }

    private TextWatcher mTextWatcherCurrentPW = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The delete button is visible while StringUtils.checkEmpty returns true for this
            // field's text, and hidden otherwise.
            mImageButtonDeleteCurrentPW.setVisibility(StringUtils.checkEmpty(mEditTextCurrentPW.getText().toString()) ? View.VISIBLE : View.GONE);
        }

        public void afterTextChanged(Editable s) {
            // Every edit in any field re-checks all three, so the button state depends on the
            // whole form, not only the field just edited.
            checkValidation();
        }
    };

    private TextWatcher mTextWatcherNewPW = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as the current-password field, applied to the new password.
            mImageButtonDeleteNewPW.setVisibility(StringUtils.checkEmpty(mEditTextNewPW.getText().toString()) ? View.VISIBLE : View.GONE);
        }

        public void afterTextChanged(Editable s) {
            // An edit here can change whether the new password matches its repeat, so the complete
            // button may turn on or off.
            checkValidation();
        }
    };

    private TextWatcher mTextWatcherNewRePW = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as the other two fields, applied to the repeated password.
            mImageButtonDeleteNewRePW.setVisibility(StringUtils.checkEmpty(mEditTextNewRePW.getText().toString()) ? View.VISIBLE : View.GONE);
        }

        public void afterTextChanged(Editable s) {
            // Typing the repeat is usually what makes the two new passwords match and turns the
            // complete button on.
            checkValidation();
        }
    };

    // Enables the complete button only when all passwords pass the check and the new ones match.
    private void checkValidation() {
        String text1 = mEditTextCurrentPW.getText().toString();
        String text2 = mEditTextNewPW.getText().toString();
        String text3 = mEditTextNewRePW.getText().toString();

        String checkText1 = StringUtils.checkPassword(getApplicationContext(), text1);
        String checkText2 = StringUtils.checkPassword(getApplicationContext(), text2);
        String checkText3 = StringUtils.checkPassword(getApplicationContext(), text3);

        // The comparison is exact and case-sensitive.
        boolean isSamePassword = text2.equals(text3);
        // Example: if all three checkPassword results pass the checkEmpty test but the new
        // password is "abc1" and its repeat is "abc2", the mismatch keeps the button disabled.
        boolean checkEnable = isSamePassword && !StringUtils.checkEmpty(checkText1)
                && !StringUtils.checkEmpty(checkText2)
                && !StringUtils.checkEmpty(checkText3);
        mTextViewComplete.setEnabled(checkEnable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.complete_textView
                    :
                mPresenter.changePassword(mEditTextCurrentPW.getText().toString(), mEditTextNewPW.getText().toString(), mEditTextNewRePW.getText().toString());
                break;

            case R.id.current_pw_delete_imageButton
                    :
                mEditTextCurrentPW.setText("");
                break;

            case R.id.new_pw_delete_imageButton
                    :
                mEditTextNewPW.setText("");
                break;

            case R.id.new_re_pw_delete_imageButton
                    :
                mEditTextNewRePW.setText("");
                break;
        }
    }

    @Override
    public void successChangePassword() {
        // finish runs inside the alert's click listener, so the screen stays open until the alert
        // is dismissed.
        showSimpleAlert(getString(R.string.changed_password_message), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
