/*
 * Reads the tutorial type from the intent, has the view show it, and on confirm stores "OK" in
 * shared preferences with that type as the key. getType must run before confirm, since confirm
 * writes under the stored mType.
 */
package kr.co.velnozo.app.screen.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.ZumoSharedPreference;

public class TutorialPresenter implements TutorialContract.Presenter {

    private TutorialContract.View mView;

    private String mType;

    public TutorialPresenter(@NonNull TutorialContract.View view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

    @Override
    public void getType(@NonNull Intent intent) {
        mType = intent.getStringExtra( "intent_tutorial_type" );

        // Update View
        mView.showTutorial( mType );
    }

    @Override
    public void confirm() {
        ZumoSharedPreference.setString(getContext(), mType, "OK");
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
