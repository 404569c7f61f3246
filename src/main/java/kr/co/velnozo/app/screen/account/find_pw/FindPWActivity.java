/*
 * Collects a name and an email and hands them to FindPWPresenter, which requests a temporary
 * password. Each text watcher updates its field's clear button and error label, then calls
 * setChangeDoneColor. That method enables the next layout only when the name has text and
 * StringUtils.checkEmailPattern accepts the email. The presenter is built in initialize during
 * onCreate and detached in onDestroy. A true StringUtils.checkEmpty result is treated here as "the
 * field has text".
 */
package kr.co.velnozo.app.screen.account.find_pw;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomEditText;
import kr.co.velnozo.app.widget.CustomTextView;

public class FindPWActivity extends BaseActivity implements FindPWContract.View, View.OnClickListener,
																									 View.OnFocusChangeListener {

	private FindPWPresenter mPresenter;


	private RelativeLayout mLayoutNext;
	private CustomEditText mEditTextName;
	private CustomEditText mEditTextEmail;
	private CustomTextView mTextViewErrorName;
	private CustomTextView mTextViewErrorEmail;
	private ImageButton mImageButtonDeleteName;
	private ImageButton mImageButtonDeleteEmail;

	private TextWatcher mCheckNameTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mImageButtonDeleteName.setVisibility(StringUtils.checkEmpty(mEditTextName.getText().toString()) ? View.VISIBLE : View.GONE);
			if (StringUtils.checkEmpty(mEditTextName.getText().toString())) {
				mTextViewErrorName.setVisibility(View.GONE);
			}
			setChangeDoneColor();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Hides the email error as soon as the field has any text, even if the address is still
	 * malformed; the format error returns on the next focus loss.
	 */
	private TextWatcher mCheckEmailTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mImageButtonDeleteEmail.setVisibility(StringUtils.checkEmpty(mEditTextEmail.getText().toString()) ? View.VISIBLE : View.GONE);
			if (StringUtils.checkEmpty(mEditTextEmail.getText().toString())) {
				mTextViewErrorEmail.setVisibility(View.GONE);
			}
			setChangeDoneColor();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected ActivityTransitionType getTransitionType() { return ActivityTransitionType.SLIDE_IN; }

	@Override
	protected ToolBarType getToolbarType() {
		return ToolBarType.INCLUDE_BACK;
	}

	@Override
	protected int getContentViewResource() { return R.layout.activity_find_pw; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.find_pw));
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen to analytics on each resume, not only the first.
		ZumoApplication.sendGA(getString(R.string.ga_find_pw));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the presenter's view reference so requests that finish after destruction do not
		// update this activity.
		mPresenter.detachView();
	}

	private void initialize() {
		mPresenter = new FindPWPresenter(this);

		mLayoutNext = (RelativeLayout) findViewById(R.id.next_layout);
		// Stays disabled until setChangeDoneColor sees a name and a valid email.
		mLayoutNext.setEnabled(false);
		mLayoutNext.setOnClickListener(this);
		mEditTextName = (CustomEditText) findViewById(R.id.name_editText);
		mEditTextEmail = (CustomEditText) findViewById(R.id.email_editText);
		mTextViewErrorName = (CustomTextView) findViewById(R.id.name_error_textView);
		mTextViewErrorEmail = (CustomTextView) findViewById(R.id.email_error_textView);
		mImageButtonDeleteName = (ImageButton) findViewById(R.id.delete_name_imageButton);
		mImageButtonDeleteEmail = (ImageButton) findViewById(R.id.delete_email_imageButton);

		mEditTextName.setOnFocusChangeListener(this);
		mEditTextEmail.setOnFocusChangeListener(this);

		mEditTextName.addTextChangedListener(mCheckNameTextWatcher);
		mEditTextEmail.addTextChangedListener(mCheckEmailTextWatcher);

		mImageButtonDeleteName.setOnClickListener(this);
		mImageButtonDeleteEmail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_name_imageButton:
				// setText fires the name watcher, which hides the clear button and re-runs
				// setChangeDoneColor, so no separate call is needed; the email clear works the
				// same way.
				mEditTextName.setText("");
				break;
			case R.id.next_layout:
				// Reached only while the layout is enabled, that is, after setChangeDoneColor has
				// accepted both fields.
				mPresenter.findPW(mEditTextName.getText().toString(), mEditTextEmail.getText().toString());
				break;
			case R.id.delete_email_imageButton:
				mEditTextEmail.setText("");
				break;
		}
	}

	private void setChangeDoneColor() {
		// checkEmailPattern returns a message string. The button is enabled only when checkEmpty
		// reports that message as empty, and onFocusChange shows the same message as the email
		// error text.
		String resultEmail = StringUtils.checkEmailPattern(getApplicationContext(), mEditTextEmail.getText().toString());
		if (StringUtils.checkEmpty(mEditTextName.getText().toString()) &&
				StringUtils.checkEmpty(mEditTextEmail.getText().toString()) && !StringUtils.checkEmpty(resultEmail)) {
			mLayoutNext.setBackgroundColor(getResources().getColor(R.color.done_color));
			mLayoutNext.setEnabled(true);
		} else {
			mLayoutNext.setBackgroundColor(getResources().getColor(R.color.grey_400));
			mLayoutNext.setEnabled(false);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.name_editText:
				if (!hasFocus) {
					// The name error shows only when the field is left empty.
					mTextViewErrorName.setVisibility(StringUtils.checkEmpty(mEditTextName.getText().toString()) ? View.GONE : View.VISIBLE);
				}
				break;
			case R.id.email_editText:
				if (!hasFocus) {
					// On leaving the email field, the message from checkEmailPattern becomes the
					// error label's text, so its wording comes from StringUtils and not from the
					// layout.
					String result = StringUtils.checkEmailPattern(getApplicationContext(), mEditTextEmail.getText().toString());
					if (StringUtils.checkEmpty(result)) {
						mTextViewErrorEmail.setText(result);
						mTextViewErrorEmail.setVisibility(View.VISIBLE);
					} else {
						mTextViewErrorEmail.setVisibility(View.GONE);
					}
				}
				break;
		}
	}
}
