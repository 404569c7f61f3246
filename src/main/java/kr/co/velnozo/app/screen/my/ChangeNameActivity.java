/*
 * Lets the member edit their name, capped at 20 bytes as ByteLengthFilter counts them, and returns
 * the saved name to the caller. On creation it wires up the watcher and the buttons, then asks
 * ChangeNamePresenter to fill the field from the launching Intent. The watcher keeps the byte
 * count, the complete button and the delete button in step with the text. Complete sends the text
 * to the presenter, and its success callback puts the name into the result Intent and finishes.
 */
package kr.co.velnozo.app.screen.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.ByteLengthFilter;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomEditText;
import kr.co.velnozo.app.widget.CustomTextView;

public class ChangeNameActivity extends BaseActivity implements ChangeNameContract.View, View.OnClickListener {

    private CustomEditText mEditTextName;
    private CustomTextView mTextViewCount;
    private CustomTextView mTextViewComplete;
    private ImageButton mImageButtonDelete;
    private ByteLengthFilter mByteFilter;

    private ChangeNameContract.Presenter mPresenter;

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
        return R.layout.activity_change_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.name));

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ZumoApplication.sendGA(getString(R.string.ga_change_name));
    }

    private void initialize() {
        mEditTextName = (CustomEditText) findViewById(R.id.name_editText);
        mTextViewCount = (CustomTextView) findViewById(R.id.count_textView);
        mTextViewComplete = (CustomTextView) findViewById(R.id.complete_textView);
        mImageButtonDelete = (ImageButton) findViewById(R.id.delete_imageButton);

        // mTextWatcher is a field initializer, so it already exists here. Attaching it before
        // getName below means the prefilled name also updates the count and the buttons.
        mEditTextName.addTextChangedListener(mTextWatcher);
        // Must exist before any text change reaches the watcher, which calls it on every edit. The
        // first such change is the prefill from getName.
        mByteFilter = new ByteLengthFilter();

        mEditTextName.requestFocus();

        mTextViewComplete.setOnClickListener(this);
        mImageButtonDelete.setOnClickListener(this);

        /**
         * MVP Initialize.
         */
        mPresenter = new ChangeNamePresenter(this);
        mPresenter.getName(getIntent());
    }

    // Limits the name to 20 bytes, restoring the last valid text when exceeded.
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saves the text as it was before this edit, but only while it fits in 20 bytes, so
            // strName holds the last value that fit.
            if (mByteFilter.getByteLength(s.toString()) <= 20) {
                strName = s.toString();
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = mByteFilter.getByteLength(mEditTextName.getText().toString());
            // The complete button needs 1 to 20 bytes, so an empty field disables it and hides the
            // delete button. The count shows the raw length, so an over-limit edit briefly shows a
            // value such as 22 before afterTextChanged reverts it.
            boolean enable = length > 0 && length <= 20;

            mTextViewComplete.setEnabled(enable);

            mImageButtonDelete.setVisibility(enable ? View.VISIBLE : View.GONE);

            mTextViewCount.setText(String.valueOf(length));
        }

        String strName;

        public void afterTextChanged(Editable s) {
            // Example: 19 bytes are saved, a 3-byte character raises the total to 22, so the field
            // is reset to the saved 19-byte text with the cursor at its end. The reset fires the
            // watcher again, but the restored text is within the limit, so it does not loop.
            if (mByteFilter.getByteLength(s.toString()) > 20) {
                mEditTextName.setText(strName);
                mEditTextName.setSelection(strName.length());
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_imageButton
                    :
                mEditTextName.setText("");
                break;
            case R.id.complete_textView
                    :
                mPresenter.changeUserName(mEditTextName.getText().toString());
                break;
        }
    }

    @Override
    public void setName(@NonNull String name) {
        // Fills the field only when StringUtils.checkEmpty returns true for the name. The
        // selection puts the cursor after the last character.
        if (StringUtils.checkEmpty(name)) {
            mEditTextName.setText(name);
            mEditTextName.setSelection(name.length());
        }
    }

    @Override
    public void successChangeName(@NonNull String name) {
        Intent intent = new Intent();
        // This is the same key the presenter reads in getName, so the caller gets the new name
        // back under the key it used to pass the old one.
        intent.putExtra("intent_login_name", name);
        setResult(RESULT_OK, intent);
        finish();
    }
}
