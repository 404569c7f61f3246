/*
 * Runs the intro screen. At creation it builds an IntroPresenter, clears the badge, validates the
 * app, and registers for push only if validation passes. After push registration, a stored
 * encrypted user number leads through user info, weekend info and discover info to home; without
 * it, the login screen opens. Each path finishes this activity after a delay.
 */
package kr.co.velnozo.app.screen;

import android.os.Bundle;
import android.os.Handler;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;

/**
 * An Intro activity.
 */
public class IntroActivity extends BaseActivity implements IntroContract.View {

    private IntroContract.Presenter mPresenter;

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
        return R.layout.activity_intro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //GA LOG
        ZumoApplication.sendGA(getString(R.string.ga_intro));
    }

    /**
     * Initialize
     */
    private void initialize() {
        mPresenter = new IntroPresenter(this);
        setBadgeCount(0);

        // App Validation
        if (mPresenter.checkApp()) {
            // Register GCM
            mPresenter.registerGCM();
        }

        // Started without waiting on checkApp, so these requests also run when validation failed
        // and an alert is showing.
        mPresenter.getDefaultWeatherInfo();
        mPresenter.getMarketVersion();
    }

    @Override
    public void responseGCM() {
        String encUserNo = ZumoSharedPreference.getString(getApplicationContext(),
                "encryption_user_no");
        // When StringUtils.checkEmpty accepts the stored value, the user is treated as logged in
        // and the presenter's callbacks drive the next steps.
        if (StringUtils.checkEmpty(encUserNo)) {
            // Login state
            mPresenter.getUserInfo();
        } else {
            // Intro -> Login
            startLoginActivity();
        }
    }

    @Override
    public void loadedThisWeekendInfo() {
        mPresenter.loadDiscoverInfo();
    }

    @Override
    public void loadedDiscoverInfo() {
        // The intro stays on screen 500 ms before home opens; finish keeps back navigation from
        // returning here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Intro -> Home
                ActivityUtils.startHomeActivity(IntroActivity.this);
                IntroActivity.this.finish();
            }
        }, 500);
    }

    @Override
    public void forceFinish() {
        finish();
    }

    private void startLoginActivity() {
        ActivityUtils.startLoginActivity(this,
                findViewById(R.id.logo_imageView),
                findViewById(R.id.title_imageView),
                findViewById(R.id.text_textView));

        // Finishing is delayed 1000 ms rather than done at once, so this activity and the three
        // views passed above still exist after login starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

}
