/*
 * Login screen offering email sign-in, email sign-up and four social providers. Each provider
 * click sends its own sendGA event, then hands the choice to a LoginPresenter created in onCreate
 * and detached in onDestroy. Results from the sign-in, sign-up and profile-input screens are
 * routed here in onActivityResult to the home, profile-input or welcome screens. Every other
 * request code goes to the presenter so the provider repositories can finish their flows. The
 * presenter treats this activity as its view and casts it back to an Activity, so the view must
 * remain an Activity.
 */
package kr.co.velnozo.app.screen.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.View {

    /**
     * Created in initialize() during onCreate; onPause, onActivityResult and onDestroy all
     * dereference it, so it must be set before any of them run.
     */
    private LoginPresenter mPresenter;

    /**
     * True only during the window after a first back press; the delayed Runnable clears it.
     */
    private boolean mBackward;

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.NONE;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.NONE;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the screen event each time the activity returns to the foreground, not only on
        // creation.
        ZumoApplication.sendGA(getString(R.string.ga_login));
    }

    @Override
    public void onBackPressed() {
        // a second back press within two seconds closes the screen
        if (mBackward)
            finish();
        else {
            mBackward = true;
            showToast(getString(R.string.exit_message));
            // Resets the flag after 2000 ms, so presses at 0 ms and 1500 ms finish the screen,
            // while presses at 0 ms and 2500 ms only show the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackward = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Asks the Google repository to stop its automatic management while this screen is in the
        // background; does nothing if Google login was never started.
        mPresenter.stopAutoManagingGoogle();
    }

    private void initialize() {
        // The presenter keeps this activity as its view; it is created before the listeners are
        // registered, so every click finds mPresenter ready.
        mPresenter = new LoginPresenter(this);

        findViewById(R.id.email_textView).setOnClickListener(this);
        findViewById(R.id.facebook_textView).setOnClickListener(this);
        findViewById(R.id.kakao_textView).setOnClickListener(this);
        findViewById(R.id.naver_textView).setOnClickListener(this);
        findViewById(R.id.google_textView).setOnClickListener(this);
        findViewById(R.id.sign_up_textView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each provider button sends its own sendGA label before delegating; the sign-up button
        // sends none here.
        switch (v.getId()) {
            case R.id.email_textView:
                ZumoApplication.sendGA(getString(R.string.ga_login_email));
                mPresenter.loginWithEmail();
                break;
            case R.id.facebook_textView:
                ZumoApplication.sendGA(getString(R.string.ga_login_facebook));
                mPresenter.loginWithFacebook();
                break;
            case R.id.kakao_textView:
                ZumoApplication.sendGA(getString(R.string.ga_login_kakaotalk));
                mPresenter.loginWithKakaotalk();
                break;
            case R.id.naver_textView:
                ZumoApplication.sendGA(getString(R.string.ga_login_naver));
                mPresenter.loginWithNaver();
                break;
            case R.id.google_textView:
                ZumoApplication.sendGA(getString(R.string.ga_login_google));
                mPresenter.loginWithGoogle();
                break;
            case R.id.sign_up_textView:
                mPresenter.signUpWithEmail();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Back from email sign-in: when checkEmpty on cupl_yn returns true the user goes home
            // and this screen closes. Otherwise profile input opens and this screen stays to
            // receive RESULT_AFTER_PROFILE_INPUT. A non-OK result or a missing user extra leaves
            // the user here.
            case Constants.RESULT_AFTER_SIGN_IN:
                if (resultCode == RESULT_OK) {
                    final UserData userData = data.getParcelableExtra("intent_user_data");
                    if (userData != null) {
                        if (StringUtils.checkEmpty(userData.getCupl_yn())) {
                            ActivityUtils.startHomeActivity(this);
                            finish();
                        } else {
                            ActivityUtils.startProfileInputActivity(this, userData);
                        }
                    }
                }
                break;
            // With user data, the welcome screen opens with the member grade code and false;
            // without it, the user goes straight home. Either way this screen closes.
            case Constants.RESULT_AFTER_SIGN_UP:
                if (resultCode == RESULT_OK) {
                    final UserData userData = data.getParcelableExtra("intent_user_data");
                    if (userData != null) {
                        ActivityUtils.startWelcomeActivity(this, userData.getMemr_grad_cd(), false);
                        finish();
                    } else {
                        ActivityUtils.startHomeActivity(this);
                        finish();
                    }
                }
                break;
            // Same routing as after sign-up, reached when the profile input opened from the
            // sign-in branch above completes.
            case Constants.RESULT_AFTER_PROFILE_INPUT:
                if (resultCode == RESULT_OK) {
                    final UserData userData = data.getParcelableExtra("intent_user_data");
                    if (userData != null) {
                        ActivityUtils.startWelcomeActivity(this, userData.getMemr_grad_cd(), false);
                        finish();
                    } else {
                        ActivityUtils.startHomeActivity(this);
                        finish();
                    }
                }
                break;
            default:
                // Any other request code belongs to a social-login flow the presenter started, so
                // it is passed on unchanged.
                mPresenter.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the presenter's view so late network callbacks return early instead of touching
        // this activity, and clears each started provider repository.
        mPresenter.detachView();
    }

    @Override
    public void forceFinish() {
        // Lets the presenter close this screen after it has launched home itself.
        finish();
    }
}
