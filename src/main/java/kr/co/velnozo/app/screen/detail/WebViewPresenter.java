/*
 * Reads "intent_url" and "intent_shareable" from the launching Intent and passes them straight to
 * the view's setUrl. Shareable defaults to true when the extra is missing. The view must be an
 * Activity, because getActivity casts it, and detachView clears it.
 */
package kr.co.velnozo.app.screen.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public class WebViewPresenter implements WebViewContract.Presenter {
    private WebViewContract.View mView;

    public WebViewPresenter(@NonNull WebViewContract.View view){
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void getContentsData(@NonNull Intent intent) {
        String url = intent.getStringExtra("intent_url");
        boolean shareable = intent.getBooleanExtra("intent_shareable", true);

        // Calls back synchronously, so the view must have its widgets ready before calling
        // getContentsData.
        mView.setUrl(url, shareable);
    }

    @Override
    public Activity getActivity() {
        return (Activity)mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }
}
