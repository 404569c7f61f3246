/*
 * Collects a twelve-character code as three four-character fields and submits it through
 * SpecialCodePresenter. Each field is upper-cased and cut back to four characters, and each of the
 * first two passes focus to the next field once it is full. Every text change re-runs
 * checkValidation, which enables the complete button only when all three fields hold exactly four
 * characters. On success the welcome screen opens with the returned group value, RESULT_OK is set
 * for the caller and this screen closes.
 */
package kr.co.velnozo.app.screen.my;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomEditText;
import kr.co.velnozo.app.widget.CustomTextView;

/**
 * 스페셜 코드 삽입 화면
 */
public class SpecialCodeActivity extends BaseActivity implements SpecialCodeContract.View, View.OnClickListener {

    private CustomEditText mEditTextFirst, mEditTextSecond, mEditTextThird;
    private CustomTextView mTextViewComplete;
    private SpecialCodeContract.Presenter mPresenter;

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
        return R.layout.activity_special_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.insert_special_code_title));
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZumoApplication.sendGA(getString(R.string.ga_insert_special_code));
    }

    /**
     * Activity의 초기화를 담당한다.
     */
    private void initialize() {
        mEditTextFirst = (CustomEditText) findViewById(R.id.first_special_editText);
        mEditTextSecond = (CustomEditText) findViewById(R.id.second_special_editText);
        mEditTextThird = (CustomEditText) findViewById(R.id.third_special_editText);
        mTextViewComplete  = (CustomTextView) findViewById(R.id.complete_textView);
        mTextViewComplete.setOnClickListener(this);
        // One shared filter array upper-cases input in all three fields.
        InputFilter[] inputFilters = new InputFilter[]{new InputFilter.AllCaps()};
        mEditTextFirst.setFilters(inputFilters);
        mEditTextSecond.setFilters(inputFilters);
        mEditTextThird.setFilters(inputFilters);
        mEditTextFirst.addTextChangedListener(mFirstTextWatcher);
        mEditTextSecond.addTextChangedListener(mSecondTextWatcher);
        mEditTextThird.addTextChangedListener(mThirdTextWatcher);
        mPresenter = new SpecialCodePresenter(this);
    }

    /**
     * The watchers are field initializers, so they exist before onCreate calls initialize and
     * registers them.
     */
    private TextWatcher mFirstTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = mEditTextFirst.getText().length();
            // Calling setText here re-enters this watcher, and the second pass sees length 4 and
            // moves focus. For example, pasting ABCDE leaves ABCD, and focus then goes to the
            // second field.
            if( length> 4) {
                mEditTextFirst.setText( mEditTextFirst.getText().toString().substring( 0,4));
            } else if(length == 4){
                mEditTextSecond.requestFocus();
            }
            checkValidation();
        }
    };

    private TextWatcher mSecondTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = mEditTextSecond.getText().length();
            if( length> 4) {
                // Same trim-and-advance rule as the first field, but it advances to the third
                // field.
                mEditTextSecond.setText( mEditTextSecond.getText().toString().substring( 0,4));
            } else if(length == 4){
                mEditTextThird.requestFocus();
            }
            checkValidation();
        }
    };

    private TextWatcher mThirdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = mEditTextThird.getText().length();
            if( length> 4) {
                mEditTextThird.setText( mEditTextThird.getText().toString().substring( 0,4));
                // The third field has no next field, so after trimming, the cursor is put back
                // after the four characters.
                mEditTextThird.setSelection(4);
            }
            checkValidation();
        }
    };

    @Override
    public void successSetSpecialCode(@NonNull String groupName) {
        ActivityUtils.startWelcomeActivity(this, groupName, true);
        // The result is set before finish so that the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    private void checkValidation() {
        String firstSpecialCode = mEditTextFirst.getText().toString();
        String secondSpecialCode = mEditTextSecond.getText().toString();
        String thirdSpecialCode = mEditTextThird.getText().toString();
        // Each field must pass StringUtils.checkEmpty and be exactly four characters long; any
        // other state disables the button.
        boolean isEnabled = StringUtils.checkEmpty(firstSpecialCode) && firstSpecialCode.length() == 4 && StringUtils.checkEmpty(secondSpecialCode) && secondSpecialCode.length() == 4 && StringUtils.checkEmpty(thirdSpecialCode) && thirdSpecialCode.length() == 4;
        mTextViewComplete.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete_textView :
                // The fields are joined in order with no separators, so ABCD, EFGH and IJKL become
                // ABCDEFGHIJKL.
                mPresenter.setSpecialCode(mEditTextFirst.getText().toString() + mEditTextSecond.getText().toString() + mEditTextThird.getText().toString());
                break;
           default:
               break;
        }
    }
}
