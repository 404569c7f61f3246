/*
 * Collects a name, a four-character birth value and a gender choice, then passes them to
 * FindIDPresenter to look up matching IDs. Text watchers, the gender views and the clear buttons
 * all lead into setChangeDoneColor. That method recolors the next layout and enables it only once
 * every field passes its check. The presenter is created in initialize from onCreate and detached
 * in onDestroy, so replies that arrive after the screen is gone are dropped there. Throughout this
 * screen, a true StringUtils.checkEmpty result is treated as "the field has text".
 */
package kr.co.velnozo.app.screen.account.find_id;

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

public class FindIDActivity extends BaseActivity implements FindIDContract.View, View.OnClickListener,
																								View.OnFocusChangeListener {

	/**
	 * Gender picked with the two toggle views: 0 until one is tapped, 1 for the male view, 2 for
	 * the female view. It reaches the presenter as its decimal string.
	 */
	private int mGender = 0;

	private FindIDPresenter mPresenter;

	private RelativeLayout mLayoutNext;
	private CustomEditText mEditTextName;
	private CustomEditText mEditTextBirth;
	private CustomTextView mTextViewErrorName;
	private CustomTextView mTextViewErrorBirth;
	private ImageButton mImageButtonDeleteName;
	private ImageButton mImageButtonDeleteBirth;
	private CustomTextView mTextViewMale;
	private CustomTextView mTextViewFemale;

	/**
	 * On each name edit, shows the clear button while there is text and hides a pending error as
	 * soon as text appears, then re-checks the next layout.
	 */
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
	 * Works like the name watcher, except the birth error hides only once the field holds exactly
	 * four characters, the same length setChangeDoneColor requires.
	 */
	private TextWatcher mCheckBirthTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mImageButtonDeleteBirth.setVisibility(StringUtils.checkEmpty(mEditTextBirth.getText().toString()) ? View.VISIBLE : View.GONE);
			if (mEditTextBirth.length() == 4) {
				mTextViewErrorBirth.setVisibility(View.GONE);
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
	protected int getContentViewResource() { return R.layout.activity_find_id; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.find_id));
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen from another one reports it again.
		ZumoApplication.sendGA(getString(R.string.ga_find_id));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the presenter's view reference so network callbacks that finish later skip their
		// UI updates for this activity.
		mPresenter.detachView();
	}

	private void initialize() {
		mPresenter = new FindIDPresenter(this);

		mLayoutNext = (RelativeLayout) findViewById(R.id.next_layout);
		// Starts disabled; only setChangeDoneColor turns it on, after a field edit or a gender
		// tap.
		mLayoutNext.setEnabled(false);
		mLayoutNext.setOnClickListener(this);
		mEditTextName = (CustomEditText) findViewById(R.id.name_editText);
		mEditTextBirth = (CustomEditText) findViewById(R.id.birth_editText);
		mTextViewErrorName = (CustomTextView) findViewById(R.id.name_error_textView);
		mTextViewErrorBirth = (CustomTextView) findViewById(R.id.birth_error_textView);
		mImageButtonDeleteName = (ImageButton) findViewById(R.id.delete_name_imageButton);
		mImageButtonDeleteBirth = (ImageButton) findViewById(R.id.delete_birth_imageButton);
		mTextViewMale = (CustomTextView) findViewById(R.id.male_textView);
		mTextViewFemale = (CustomTextView) findViewById(R.id.female_textView);

		// Focus listeners show the empty-field errors when the user leaves a field, and the text
		// watchers hide them again while typing.
		mEditTextName.setOnFocusChangeListener(this);
		mEditTextBirth.setOnFocusChangeListener(this);
		mEditTextName.addTextChangedListener(mCheckNameTextWatcher);
		mEditTextBirth.addTextChangedListener(mCheckBirthTextWatcher);
		mImageButtonDeleteName.setOnClickListener(this);
		mImageButtonDeleteBirth.setOnClickListener(this);
		mTextViewMale.setOnClickListener(this);
		mTextViewFemale.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.male_textView:
				// Selecting one gender view deselects the other, so at most one shows as selected.
				mTextViewMale.setSelected(true);
				mTextViewFemale.setSelected(false);
				mGender = 1;
				setChangeDoneColor();
				break;
			case R.id.female_textView:
				mTextViewFemale.setSelected(true);
				mTextViewMale.setSelected(false);
				mGender = 2;
				setChangeDoneColor();
				break;
			case R.id.delete_name_imageButton:
				// setText also fires the name watcher, which hides the clear button for the now
				// empty field.
				mEditTextName.setText("");
				setChangeDoneColor();
				break;
			case R.id.delete_birth_imageButton:
				mEditTextBirth.setText("");
				setChangeDoneColor();
				break;
			case R.id.next_layout:
				// Gender goes out as "1" or "2", because setChangeDoneColor keeps this layout
				// disabled while mGender is still 0.
				mPresenter.findID(mEditTextName.getText().toString(), mEditTextBirth.getText().toString(), String.valueOf(mGender));
				break;
		}
	}

	/**
	 * Enables the layout only when the name has text, the birth has exactly four characters and a
	 * gender is picked. For example, name "abc", birth "199" and male stay grey and disabled, and
	 * typing a fourth digit switches the layout to the done color.
	 */
	private void setChangeDoneColor() {
		if (StringUtils.checkEmpty(mEditTextName.getText().toString()) &&
				StringUtils.checkEmpty(mEditTextBirth.getText().toString()) && mEditTextBirth.getText().toString().length() == 4 && mGender != 0) {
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
				// Errors appear only on focus loss and only for an empty field. A short birth such
				// as "199" shows no error here; it only keeps the next layout disabled.
				if (!hasFocus) {
					mTextViewErrorName.setVisibility(StringUtils.checkEmpty(mEditTextName.getText().toString()) ? View.GONE : View.VISIBLE);
				}
				break;
			case R.id.birth_editText:
				if (!hasFocus) {
					mTextViewErrorBirth.setVisibility(StringUtils.checkEmpty(mEditTextBirth.getText().toString()) ? View.GONE : View.VISIBLE);
				}
				break;
		}
	}
}
