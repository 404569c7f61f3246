/*
 * Collects a user's birth value, gender, couple and children choices and a three-part special
 * code, then hands them to ProfileInputPresenter to submit. On creation the presenter reads the
 * launching intent and may prefill the form through setUserData. Clicks, focus changes and text
 * watchers all update the int choice fields and call setChangeDoneColor, which enables the next
 * button only when every choice is made and the birth check passes. Tapping next joins the three
 * code fields, checks the code, and calls updateUserInfo. The presenter reports success through
 * successRegister, which returns the data to the caller and finishes.
 */
package kr.co.velnozo.app.screen.account.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomEditText;
import kr.co.velnozo.app.widget.CustomTextView;

public class ProfileInputActivity extends BaseActivity implements ProfileInputContract.View, View.OnClickListener, View.OnFocusChangeListener, CustomEditText.OnBackPressListener {

    private ProfileInputPresenter mPresenter;

    private RelativeLayout mLayoutNext;
    private CustomEditText mEditTextBirth, mEditTextFirst, mEditTextSecond, mEditTextThird;
    private CustomTextView mTextViewMale, mTextViewFemale, mTextViewSingle, mTextViewCouple, mTextViewNoChildren, mTextViewWithChildren, mTextViewErrorBirth;
    private ScrollView mScrollView;

    /**
     * Zero means no choice yet; setChangeDoneColor keeps the next button disabled while any of
     * these three fields is zero.
     */
    private int mGender = 0; // 1 : 남, 2 : 여
    private int mCouple = 0; // 1 : 싱글, 2 : 커플
    private int mChild = 0; // 1 : 자녀 없음, 2 : 자녀 있음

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
        return R.layout.activity_profile_input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.input_profile));

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ZumoApplication.sendGA(getString(R.string.ga_input_profile));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the presenter's view so that network callbacks arriving after destruction are
        // ignored.
        mPresenter.detachView();
    }

    private void initialize() {
        mPresenter = new ProfileInputPresenter(this);

        mLayoutNext = (RelativeLayout) findViewById(R.id.next_layout);
        // Starts disabled; only setChangeDoneColor turns it on.
        mLayoutNext.setEnabled(false);
        mLayoutNext.setOnClickListener(this);

        mEditTextBirth = (CustomEditText) findViewById(R.id.birth_editText);

        mEditTextFirst = (CustomEditText) findViewById(R.id.first_special_editText);
        mEditTextSecond = (CustomEditText) findViewById(R.id.second_special_editText);
        mEditTextThird = (CustomEditText) findViewById(R.id.third_special_editText);

        mTextViewMale = (CustomTextView) findViewById(R.id.male_textView);
        mTextViewFemale = (CustomTextView) findViewById(R.id.female_textView);
        mTextViewSingle = (CustomTextView) findViewById(R.id.single_textView);
        mTextViewCouple = (CustomTextView) findViewById(R.id.couple_textView);
        mTextViewNoChildren = (CustomTextView) findViewById(R.id.no_children_textView);
        mTextViewWithChildren = (CustomTextView) findViewById(R.id.with_children_textView);
        mTextViewErrorBirth = (CustomTextView) findViewById(R.id.birth_error_textView);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mTextViewMale.setOnClickListener(this);
        mTextViewFemale.setOnClickListener(this);
        mTextViewSingle.setOnClickListener(this);
        mTextViewCouple.setOnClickListener(this);
        mTextViewNoChildren.setOnClickListener(this);
        mTextViewWithChildren.setOnClickListener(this);
        // Tapping the background only drops focus and the keyboard; the shared onClick then reruns
        // setChangeDoneColor.
        findViewById(R.id.container).setOnClickListener(this);

        mEditTextBirth.setOnFocusChangeListener(this);
        mEditTextBirth.addTextChangedListener(mCheckBirthTextWatcher);
        mEditTextBirth.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER: {
                        CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);
                    }
                    break;
                }
                // Returning false lets the key event continue to the default handling after the
                // keyboard is hidden.
                return false;
            }
        });

        // One filter array is shared by all three code fields, so each one upper-cases its input
        // as it is typed.
        InputFilter[] inputFilters = new InputFilter[]{new InputFilter.AllCaps()};
        mEditTextFirst.setFilters(inputFilters);
        mEditTextSecond.setFilters(inputFilters);
        mEditTextThird.setFilters(inputFilters);
        mEditTextFirst.setOnFocusChangeListener(this);
        mEditTextSecond.setOnFocusChangeListener(this);
        mEditTextThird.setOnFocusChangeListener(this);
        mEditTextFirst.setOnBackPressListener(this);
        mEditTextSecond.setOnBackPressListener(this);
        mEditTextThird.setOnBackPressListener(this);
        mEditTextFirst.addTextChangedListener(mFirstTextWatcher);
        mEditTextSecond.addTextChangedListener(mSecondTextWatcher);
        mEditTextThird.addTextChangedListener(mThirdTextWatcher);

        // Runs after every listener is attached, because it may call setUserData at once, and
        // setting the birth text fires mCheckBirthTextWatcher, which refreshes the next button.
        mPresenter.getUserData(getIntent());

        // Focus starts on the birth field after any prefill has been applied.
        mEditTextBirth.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.male_textView: {
                // Every branch first clears focus from the three code fields and hides the
                // keyboard, so a tap anywhere ends text entry.
                onBackPress();
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);

                mTextViewMale.setSelected(true);
                mTextViewFemale.setSelected(false);

                // Each pair of options is exclusive: selecting one deselects its partner and sets
                // the matching code.
                mGender = 1;
            }
            break;

            case R.id.female_textView: {
                onBackPress();
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);

                mTextViewMale.setSelected(false);
                mTextViewFemale.setSelected(true);

                mGender = 2;
            }
            break;

            case R.id.single_textView: {
                onBackPress();
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);

                mTextViewSingle.setSelected(true);
                mTextViewCouple.setSelected(false);

                mCouple = 1;
            }
            break;

            case R.id.couple_textView: {
                onBackPress();
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);

                mTextViewSingle.setSelected(false);
                mTextViewCouple.setSelected(true);

                mCouple = 2;
            }
            break;

            case R.id.no_children_textView: {
                onBackPress();
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);

                mTextViewNoChildren.setSelected(true);
                mTextViewWithChildren.setSelected(false);

                mChild = 1;
            }
            break;

            case R.id.with_children_textView: {
                onBackPress();
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);

                mTextViewNoChildren.setSelected(false);
                mTextViewWithChildren.setSelected(true);

                mChild = 2;
            }
            break;

            case R.id.next_layout: {
                onBackPress();
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);

                // Joins the fields in order, for example "ABCD" + "EFGH" + "IJKL" becomes
                // "ABCDEFGHIJKL". The code is validated only here, not by setChangeDoneColor.
                String specialCode = mEditTextFirst.getText().toString() + mEditTextSecond.getText().toString() + mEditTextThird.getText().toString();

                if (StringUtils.checkSpecialCode(specialCode)) {
                    mPresenter.updateUserInfo(mEditTextBirth.getText().toString(), mGender, mCouple, mChild, specialCode);
                } else {
                    // On an invalid code nothing is sent and the entered values stay on screen.
                    showSimpleAlert(getString(R.string.error_special_code));
                }
            }
            break;

            case R.id.container: {
                onBackPress();
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);
            }
            break;
        }

        // Runs after every click, including clicks on unknown ids, so the next button always
        // reflects the current choices.
        setChangeDoneColor();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String result = "";

        switch (v.getId()) {
            case R.id.birth_editText: {
                // The birth field is checked when it loses focus. When checkEmpty accepts the text
                // returned by checkBirth, that text is shown as the error message; otherwise the
                // error line is hidden.
                if (!hasFocus) {
                    result = StringUtils.checkBirth(getApplicationContext(), mEditTextBirth.getText().toString());

                    if (StringUtils.checkEmpty(result)) {
                        mTextViewErrorBirth.setVisibility(View.VISIBLE);
                        mTextViewErrorBirth.setText(result);
                    } else {
                        mTextViewErrorBirth.setVisibility(View.GONE);
                    }
                }
            }
            break;

            case R.id.first_special_editText:
            case R.id.second_special_editText:
            case R.id.third_special_editText: {
                if (hasFocus) {
                    if (mScrollView != null) {
                        // The scroll to the bottom is posted 300 ms later rather than run inside
                        // the focus callback.
                        mScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.smoothScrollTo(0, mScrollView.getBottom());
                            }
                        }, 300);
                    }
                }
            }
            break;
        }
    }

    /**
     * Enables next only when all three choices are non-zero and checkEmpty does not accept the
     * message returned by checkBirth. For example, with gender 1, couple 2 and child 0, the button
     * stays grey whatever the birth text is.
     */
    private void setChangeDoneColor() {
        if (mGender != 0 && mCouple != 0 && mChild != 0) {
            String result = StringUtils.checkBirth(getApplicationContext(), mEditTextBirth.getText().toString());

            if (StringUtils.checkEmpty(result)) {
                mLayoutNext.setBackgroundColor(getResources().getColor(R.color.grey_400));
                mLayoutNext.setEnabled(false);
            } else {
                mLayoutNext.setBackgroundColor(getResources().getColor(R.color.done_color));
                mLayoutNext.setEnabled(true);
            }
        } else {
            mLayoutNext.setBackgroundColor(getResources().getColor(R.color.grey_400));
            mLayoutNext.setEnabled(false);
        }
    }

    private TextWatcher mCheckBirthTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Exactly four characters hide the error line early; the full check still runs on
            // focus loss and in setChangeDoneColor.
            if (mEditTextBirth.length() == 4) {
                mTextViewErrorBirth.setVisibility(View.GONE);
            }

            setChangeDoneColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mFirstTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // If more than four characters arrive, for example from a paste of "ABCDE", the text
            // is cut to "ABCD". The setText call runs this watcher again, now with length 4, and
            // focus moves to the second field.
            int length = mEditTextFirst.getText().length();

            if (length > 4) {
                mEditTextFirst.setText(mEditTextFirst.getText().toString().substring(0, 4));
            } else if (length == 4) {
                mEditTextSecond.requestFocus();
            }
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

            // Same cut-then-advance rule as the first field, moving focus on to the third field.
            if (length > 4) {
                mEditTextSecond.setText(mEditTextSecond.getText().toString().substring(0, 4));
            } else if (length == 4) {
                mEditTextThird.requestFocus();
            }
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

            // The last field has no next field, so it only cuts extra characters. It then puts the
            // cursor back at position 4, the end of the replaced text.
            if (length > 4) {
                mEditTextThird.setText(mEditTextThird.getText().toString().substring(0, 4));
                mEditTextThird.setSelection(4);
            }
        }
    };

    @Override
    public void setUserData(@NonNull UserData userData) {
        if (userData != null) {
            // The birthday is filled in only when checkEmpty accepts it and it sorts after "0"
            // ignoring case. For example, "1990" compared with "0" gives '1' - '0' = 1 > 0, so it
            // is applied, while "0" itself compares to 0 and is skipped.
            if (StringUtils.checkEmpty(userData.getBirthday()) && userData.getBirthday().compareToIgnoreCase("0") > 0) {
                mEditTextBirth.setText(userData.getBirthday());
            }

            if (StringUtils.checkEmpty(userData.getMen_yn())) {
                boolean isM = false;
                boolean isW = false;

                // "1" maps to 1 and "2" maps to 2; any other value resets mGender to 0 and leaves
                // both options deselected.
                if (userData.getMen_yn().equalsIgnoreCase("1")) {
                    mGender = 1;
                    isM = true;
                } else if (userData.getMen_yn().equalsIgnoreCase("2")) {
                    mGender = 2;
                    isW = true;
                } else {
                    mGender = 0;
                }

                mTextViewMale.setSelected(isM);
                mTextViewFemale.setSelected(isW);
            }

            if (StringUtils.checkEmpty(userData.getCupl_yn())) {
                // A value that checkTrue accepts selects couple (2); any other non-empty value
                // selects single (1).
                mTextViewCouple.setSelected(StringUtils.checkTrue(userData.getCupl_yn()));
                mTextViewSingle.setSelected(!StringUtils.checkTrue(userData.getCupl_yn()));
                mCouple = (StringUtils.checkTrue(userData.getCupl_yn()) ? 2 : 1);
            }

            if (StringUtils.checkEmpty(userData.getChild_yn())) {
                mTextViewWithChildren.setSelected(StringUtils.checkTrue(userData.getChild_yn()));
                mTextViewNoChildren.setSelected(!StringUtils.checkTrue(userData.getChild_yn()));
                // Same mapping as the couple flag: checkTrue gives with children (2), otherwise no
                // children (1).
                mChild = (StringUtils.checkTrue(userData.getChild_yn()) ? 2 : 1);
            }

            // Refreshes the next button, because prefilled data may already complete the form.
            setChangeDoneColor();
        }
    }

    @Override
    public void successRegister(@NonNull UserData userData) {
        Intent intent = new Intent();
        // The caller receives the server's returned UserData under "intent_user_data" together
        // with RESULT_OK.
        intent.putExtra("intent_user_data", userData);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    @Override
    public void onBackPress() {
        // Also called from onClick before each action, so it runs on every tap as well as on a
        // back press inside a code field.
        mEditTextFirst.clearFocus();
        mEditTextSecond.clearFocus();
        mEditTextThird.clearFocus();
    }

}
