/*
 * Shows a custom-layout alert with an optional title, an optional message, a positive button and
 * an optional negative button. Constructors only store texts and listeners. onCreate inflates the
 * layout, and initialize hides each optional view whose text fails StringUtils.checkEmpty. Both
 * buttons are then routed through one shared listener, which dismisses the dialog and then calls
 * the caller's listener for the tapped button, if one was given. The cancelable flag set in every
 * constructor is overridden again in initialize, based on the positive text.
 */
package kr.co.velnozo.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.common.StringUtils;

public class SimpleAlertDialog extends AlertDialog {

    private String mTitle;
    private String mMessage;
    private String mPositive;
    private String mNegative;
    private View.OnClickListener mPositiveClickListener;
    private View.OnClickListener mNegativeClickListener;

    /**
     * Both buttons share this listener and are told apart by view id. dismiss is called before the
     * caller's listener, so a button whose listener is null still closes the dialog.
     */
    private View.OnClickListener mDefaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            switch (view.getId()) {
                case R.id.positive_textView:
                    if (mPositiveClickListener != null) {
                        mPositiveClickListener.onClick(view);
                    }
                    break;
                case R.id.negative_textView:
                    if (mNegativeClickListener != null) {
                        mNegativeClickListener.onClick(view);
                    }
                    break;
            }
        }
    };

    /**
     * One-button form: the positive text is the confirm string resource and no listener is stored,
     * so tapping only closes the dialog. mNegative stays null, which hides the negative button.
     */
    public SimpleAlertDialog(Context context, String message) {
        super(context, R.style.DialogTheme);
        setCancelable(true);
        mMessage = message;
        mPositive = context.getResources().getString(R.string.confirm);
    }

    /**
     * Same as the one-button form, but the given listener runs after the dialog has been
     * dismissed.
     */
    public SimpleAlertDialog(Context context, String message, View.OnClickListener onClickListener) {
        super(context, R.style.DialogTheme);
        setCancelable(true);
        mMessage = message;
        mPositive = context.getResources().getString(R.string.confirm);
        mPositiveClickListener = onClickListener;
    }

    /**
     * 양쪽버튼 있는 알럿
     *
     * @param context
     * @param title
     * @param message
     * @param positive
     * @param negative
     * @param positiveClickListener
     * @param negativeClickListener
     */
    public SimpleAlertDialog(Context context, String title, String message, String positive, String negative, View.OnClickListener positiveClickListener, View.OnClickListener negativeClickListener) {
        super(context, R.style.DialogTheme);
        setCancelable(true);
        mTitle = title;
        mMessage = message;
        mPositive = positive;
        mNegative = negative;
        mPositiveClickListener = positiveClickListener;
        mNegativeClickListener = negativeClickListener;
    }

    /**
     * 양쪽버튼 있는 알럿
     */
    public SimpleAlertDialog(Context context, String message, String positive, String negative, View.OnClickListener positiveClickListener, View.OnClickListener negativeClickListener) {
        super(context, R.style.DialogTheme);
        setCancelable(true);
        // No title is stored here, so mTitle stays null and the title view is hidden unless
        // checkEmpty accepts null.
        mMessage = message;
        mPositive = positive;
        mNegative = negative;
        mPositiveClickListener = positiveClickListener;
        mNegativeClickListener = negativeClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_simple_alert);

        initialize();
    }

    private void initialize() {
        CustomTextView textViewTitle = (CustomTextView) findViewById(R.id.title_textView);
        CustomTextView textViewMessage = (CustomTextView) findViewById(R.id.message_textView);
        CustomTextView textViewPositive = (CustomTextView) findViewById(R.id.positive_textView);
        CustomTextView textViewNegative = (CustomTextView) findViewById(R.id.negative_textView);

        if (StringUtils.checkEmpty(mTitle)) {
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(mTitle);
        } else {
            textViewTitle.setVisibility(View.GONE);
        }

        if (StringUtils.checkEmpty(mMessage)) {
            textViewMessage.setVisibility(View.VISIBLE);
            textViewMessage.setText(mMessage);
        } else {
            textViewMessage.setVisibility(View.GONE);
        }

        // The positive button is never hidden here; only its text comes from mPositive.
        textViewPositive.setText(mPositive);

        if (StringUtils.checkEmpty(mNegative)) {
            textViewNegative.setVisibility(View.VISIBLE);
            textViewNegative.setText(mNegative);
        } else {
            textViewNegative.setVisibility(View.GONE);
        }

        // A non-null positive text makes the dialog not cancelable, replacing the constructors'
        // setCancelable(true). Both one-button forms always take this branch because their text
        // comes from a resource. Only a two-button form given a null positive text stays
        // cancelable.
        if (mPositive != null) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }

        textViewPositive.setOnClickListener(mDefaultClickListener);
        // The listener is attached even when the negative view is GONE; a hidden view receives no
        // taps, so it has no effect then.
        textViewNegative.setOnClickListener(mDefaultClickListener);
    }
}
