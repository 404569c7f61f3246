/*
 * Display operations a view offers its presenter: a loading indicator, alert dialogs with optional
 * buttons and listeners, toasts and error alerts. BaseActivity has methods with these signatures
 * but does not declare this interface.
 */
package kr.co.velnozo.app;

import android.support.annotation.NonNull;
import android.view.View;

public interface BaseView<T> {
    void showLoadingDialog(final boolean isShow);

    void showSimpleAlert(final String msg);

    void showSimpleAlert(final String msg, final View.OnClickListener okClickListener);

    void showSimpleAlert(final String msg, final String positiveTxt,
                         final String negativeTxt, View.OnClickListener positiveListener,
                         View.OnClickListener negativeListener);

    void showToast(final String msg);

    void showErrorAlert(@NonNull String retCode, @NonNull String retMessage);
}
