/*
 * Screen for editing the birth field, gender, relationship and children status. initialize binds
 * the views, creates a ChangeProfilePresenter and asks it to load the user, which comes back
 * through setUserInfo to prefill the fields and the three choice codes. Toggle clicks and
 * birth-text changes update those codes and re-run setChangeDoneColor, which enables the complete
 * button. The complete button sends the birth text and codes to the presenter, and successModify
 * then returns RESULT_OK and closes.
 */
package kr.co.velnozo.app.screen.my;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.home.HomeDataRepository;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomEditText;
import kr.co.velnozo.app.widget.CustomTextView;

public class ChangeProfileActivity extends BaseActivity implements ChangeProfileContract.View, View.OnClickListener, View.OnFocusChangeListener {

    private CustomEditText mEditTextBirth;
    private CustomTextView mTextViewComplete;

    private CustomTextView mTextViewMale, mTextViewFemale;
    private CustomTextView mTextViewSingle, mTextViewCouple;
    private CustomTextView mTextViewNoChildren, mTextViewWithChildren;
    private CustomTextView mTextViewErrorBirth;

    private ChangeProfileContract.Presenter mPresenter;

    /**
     * Choice codes shared by onClick, setUserInfo and setChangeDoneColor: 0 means nothing chosen
     * yet, 1 is the first option of each pair (male, single, no children) and 2 the second
     * (female, couple, with children).
     */
    private int mGender = 0;
    private int mCouple = 0;
    private int mChild = 0;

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
        return R.layout.activity_change_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.profile_information));
        initialize();
    }

    /**
     * Called from onCreate after super.onCreate. The presenter is created and queried last, so
     * setUserInfo finds every view and listener already bound.
     */
    private void initialize() {
        mEditTextBirth = (CustomEditText) findViewById(R.id.birth_editText);
        mTextViewMale = (CustomTextView) findViewById(R.id.male_textView);
        mTextViewFemale = (CustomTextView) findViewById(R.id.female_textView);
        mTextViewSingle = (CustomTextView) findViewById(R.id.single_textView);
        mTextViewCouple = (CustomTextView) findViewById(R.id.couple_textView);
        mTextViewNoChildren = (CustomTextView) findViewById(R.id.no_children_textView);
        mTextViewWithChildren = (CustomTextView) findViewById(R.id.with_children_textView);
        mTextViewErrorBirth = (CustomTextView) findViewById(R.id.birth_error_textView);
        mTextViewComplete = (CustomTextView) findViewById(R.id.complete_textView);

        mTextViewMale.setOnClickListener(this);
        mTextViewFemale.setOnClickListener(this);
        mTextViewSingle.setOnClickListener(this);
        mTextViewCouple.setOnClickListener(this);
        mTextViewNoChildren.setOnClickListener(this);
        mTextViewWithChildren.setOnClickListener(this);
        mTextViewComplete.setOnClickListener(this);

        mEditTextBirth.setOnFocusChangeListener(this);
        // The watcher is an instance field, set when the activity object is constructed, so it is
        // already non-null here.
        mEditTextBirth.addTextChangedListener(mCheckBirthTextWatcher);

        // Background taps reach the container case of onClick, which only hides the keyboard and
        // refreshes the button state.
        findViewById(R.id.container_layout).setOnClickListener(this);

        mPresenter = new ChangeProfilePresenter(this);
        mPresenter.getUserInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.male_textView:
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);
                mTextViewMale.setSelected(true);
                mTextViewFemale.setSelected(false);
                mGender = 1;
                break;
            case R.id.female_textView:
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);
                mTextViewMale.setSelected(false);
                mTextViewFemale.setSelected(true);
                mGender = 2;
                break;
            case R.id.single_textView:
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);
                mTextViewSingle.setSelected(true);
                mTextViewCouple.setSelected(false);
                mCouple = 1;
                break;
            case R.id.couple_textView:
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);
                mTextViewSingle.setSelected(false);
                mTextViewCouple.setSelected(true);
                mCouple = 2;
                break;
            case R.id.no_children_textView:
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);
                mTextViewNoChildren.setSelected(true);
                mTextViewWithChildren.setSelected(false);
                mChild = 1;
                break;
            case R.id.with_children_textView:
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);
                mTextViewNoChildren.setSelected(false);
                mTextViewWithChildren.setSelected(true);
                mChild = 2;
                break;
            case R.id.container_layout:
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);
                break;
            case R.id.complete_textView:
                ZumoApplication.sendGA(getString(R.string.ga_change_profile));
                CommonUtils.hideKeyboard(getApplicationContext(), mEditTextBirth);
                // The birth text goes out as typed; it reaches here only when setChangeDoneColor
                // has enabled the button.
                mPresenter.modifyUserInfo(mEditTextBirth.getText().toString(), mGender, mCouple, mChild);
                break;
        }
        setChangeDoneColor();
    }

    @Override
    public void setUserInfo(@NonNull UserData userData) {
        if (userData != null) {
            // The comparison with "0" is lexicographic: "1990" compares greater and fills the
            // field, while "0" compares equal and leaves it blank.
            if (StringUtils.checkEmpty(userData.getBirthday()) && userData.getBirthday().compareToIgnoreCase("0") > 0) {
                mEditTextBirth.setText(userData.getBirthday());
            }
            if (StringUtils.checkEmpty(userData.getMen_yn())) {
                // Only "1" and "2" are accepted; any other value resets the code to 0, which
                // deselects both views and keeps the button disabled.
                if (userData.getMen_yn().equalsIgnoreCase("1")) {
                    mGender = 1;
                } else if (userData.getMen_yn().equalsIgnoreCase("2")) {
                    mGender = 2;
                } else {
                    mGender = 0;
                }
                mTextViewMale.setSelected(mGender == 1);
                mTextViewFemale.setSelected(mGender == 2);
            }
            if (StringUtils.checkEmpty(userData.getCupl_yn())) {
                // When checkTrue passes, couple is selected and the code is 2; otherwise single is
                // selected and the code is 1. The children block below works the same way.
                mTextViewCouple.setSelected(StringUtils.checkTrue(userData.getCupl_yn()));
                mTextViewSingle.setSelected(!StringUtils.checkTrue(userData.getCupl_yn()));
                mCouple = StringUtils.checkTrue(userData.getCupl_yn()) ? 2 : 1;
            }
            if (StringUtils.checkEmpty(userData.getChild_yn())) {
                mTextViewWithChildren.setSelected(StringUtils.checkTrue(userData.getChild_yn()));
                mTextViewNoChildren.setSelected(!StringUtils.checkTrue(userData.getChild_yn()));
                mChild = !StringUtils.checkTrue(userData.getChild_yn()) ? 1 : 2;
            }
            // The codes changed without a click, so the button state must be recomputed here.
            setChangeDoneColor();
        }
    }

    @Override
    public void successModify() {
        // Drops the repository's cached discover data before closing; RESULT_OK tells the caller
        // that the profile was saved.
        HomeDataRepository.getInstance().removeDiscoverData();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.birth_editText:
                if (!hasFocus) {
                    String birthError = StringUtils.checkBirth(getApplicationContext(), mEditTextBirth.getText().toString());
                    if (StringUtils.checkEmpty(birthError)) {
                        mTextViewErrorBirth.setVisibility(View.VISIBLE);
                        mTextViewErrorBirth.setText(birthError);
                    } else {
                        mTextViewErrorBirth.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Uses the inverse of the error-label test from onFocusChange, so the button is enabled only
     * when that label would be hidden and all three codes are non-zero. Example: gender 1, couple
     * 2, child 0 keeps it disabled whatever the birth text.
     */
    private void setChangeDoneColor() {
        String birthError = StringUtils.checkBirth(getApplicationContext(), mEditTextBirth.getText().toString());
        boolean enable = (mGender != 0 && mCouple != 0 && mChild != 0) && !StringUtils.checkEmpty(birthError);
        mTextViewComplete.setEnabled(enable);
    }

    private TextWatcher mCheckBirthTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Hides a stale error label as soon as the text is exactly four characters; other
            // lengths leave the label as it was until focus is lost.
            if (mEditTextBirth.length() == 4) {
                mTextViewErrorBirth.setVisibility(View.GONE);
            }
            setChangeDoneColor();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
