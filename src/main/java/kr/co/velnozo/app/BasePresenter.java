/*
 * Presenter contract: release its view, and supply its Context and Activity.
 */
package kr.co.velnozo.app;

import android.app.Activity;
import android.content.Context;

public interface BasePresenter {
    void detachView();

    Context getContext();

    Activity getActivity();
}
