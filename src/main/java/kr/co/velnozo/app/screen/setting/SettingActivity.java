/*
 * Runs the settings screen: a push-notification switch, the installed version, an update link and
 * rows that open info pages, clear the cache or share a recommendation. The switch is first drawn
 * from the "intent_push" extra, and the presenter's server lookup may then replace it. A tap
 * stores the requested state as a Boolean in the knob's tag. setPushOn compares that tag with
 * mEnablePush, redraws and slides the knob, and sends user changes to the presenter, which calls
 * failUpdatePush to roll back when the server rejects them.
 */
package kr.co.velnozo.app.screen.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.DeviceInfo;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomTextView;

public class SettingActivity extends BaseActivity implements SettingContract.View, View.OnClickListener {

    private SettingContract.Presenter mPresenter;

    /**
     * The state the switch currently shows; setPushOn acts only when the knob's tag differs from
     * it.
     */
    private boolean mEnablePush = false;
    /**
     * Knob image that slides sideways; its tag, once set, holds the requested push state as a
     * Boolean.
     */
    private ImageView mImageViewPush;
    private ImageView mImageViewPushBack;
    /**
     * Update link, shown or removed by setMarketVersion once the store version arrives.
     */
    private CustomTextView mTextViewUpdate;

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
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_e));

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to this screen reports it again.
        ZumoApplication.sendGA(getString(R.string.ga_setting));
    }

    private void initialize() {
        // A missing extra counts as off.
        mEnablePush = getIntent().getBooleanExtra("intent_push", false);

        mImageViewPush = (ImageView) findViewById(R.id.push_imageView);
        mImageViewPushBack = (ImageView) findViewById(R.id.push_back_imageView);
        mTextViewUpdate = (CustomTextView) findViewById(R.id.update_textView);

        findViewById(R.id.introduce_textView).setOnClickListener(this);
        findViewById(R.id.terms_textView).setOnClickListener(this);
        findViewById(R.id.condition_textView).setOnClickListener(this);
        findViewById(R.id.recommend_textView).setOnClickListener(this);
        findViewById(R.id.push_layout).setOnClickListener(this);
        findViewById(R.id.delete_cache_textView).setOnClickListener(this);
        findViewById(R.id.update_textView).setOnClickListener(this);

        mImageViewPushBack.setImageResource(mEnablePush ? R.mipmap.btn_side_menu_bar : R.mipmap.btn_side_menu_bar_off);
        mImageViewPush.setImageResource(mEnablePush ? R.mipmap.btn_side_menu_radius : R.mipmap.btn_side_menu_radius_off);

        TranslateAnimation translateAnimation;
        // RELATIVE_TO_SELF values are fractions of the knob's own width: on moves it from 0 to 0.7
        // widths to the right, off moves it from 0.7 back to 0. With a 40 px knob the on position
        // is 28 px to the right.
        if (mEnablePush)
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        else
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        // Zero duration with fill-after makes the knob jump to its end position and stay there;
        // without fill-after the view would return to its laid-out spot when the animation ends.
        translateAnimation.setDuration(0);
        translateAnimation.setFillAfter(true);

        mImageViewPush.startAnimation(translateAnimation);

        // Created only after the views are bound, because its callbacks update them through
        // setPushInfo and setMarketVersion.
        mPresenter = new SettingPresenter(this);
        // The server state arrives later through setPushInfo and is applied without animation and
        // without a write back.
        mPresenter.getPushInfo();
        mPresenter.getMarketVersion();

        CustomTextView textViewVersion = (CustomTextView) findViewById(R.id.version_textView);
        String appVersion = DeviceInfo.getAppVersion(getApplicationContext());
        textViewVersion.setText(appVersion);

    }

    /**
     * Posts to the UI thread so the visibility change happens there, whichever thread the
     * presenter calls from. Only equality is checked, not which version is newer.
     */
    @Override
    public void setMarketVersion(@NonNull final String marketVersion) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String appVersion = DeviceInfo.getAppVersion(getApplicationContext());
                // This is a case-insensitive string comparison. The update link shows only when
                // the store string differs from the installed one; otherwise the link is removed
                // from the layout.
                mTextViewUpdate.setVisibility(!marketVersion.equalsIgnoreCase(appVersion) ? View.VISIBLE : View.GONE);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Views without a matching case are ignored.
        switch (view.getId()) {
            // Terms, introduction and conditions open the same HTML screen with a different
            // Constants key.
            case R.id.terms_textView:
                ActivityUtils.startHtmlActivity(this, Constants.TERMS);
                break;
            case R.id.introduce_textView:
                ActivityUtils.startHtmlActivity(this, Constants.INTRODUCE);
                break;
            case R.id.condition_textView:
                ActivityUtils.startHtmlActivity(this, Constants.CONDITION);
                break;
            case R.id.push_layout:
                // the requested push state is kept in the knob's tag
                mImageViewPush.setTag(mImageViewPush.getTag() != null ? !(boolean) mImageViewPush.getTag() : !mEnablePush);
                // Example: with the tag null and mEnablePush false, the tag becomes true, so
                // setPushOn(false) slides the knob over 300 ms and sends true; a second tap flips
                // the tag to false and sends that.
                setPushOn(false);
                break;
            case R.id.delete_cache_textView:
                askDeleteCache();
                break;
            case R.id.recommend_textView:
                // Uses the application context rather than the activity.
                mPresenter.recommendZumoAtKakao(getApplicationContext());
                break;
            case R.id.update_textView:
                // Hands the store URI for this package to ActivityUtils.startActionView.
                ActivityUtils.startActionView(this, "market://details?id=kr.co.velnozo.app");
                break;
        }
    }

    /**
     * Applies the state in the knob's tag, with null counting as off. When it equals mEnablePush
     * nothing happens, so calling again with the same tag does nothing. Otherwise mEnablePush,
     * both images and the knob position are updated. forced marks a state that came from the
     * server or a rollback: it skips the animation time and the server write, so applying it
     * cannot start another request.
     */
    private void setPushOn(boolean forced) {
        boolean push = mImageViewPush.getTag() != null ? (boolean) mImageViewPush.getTag() : false;
        if (push != mEnablePush) {
            mEnablePush = push;
            mImageViewPushBack.setImageResource(push ? R.mipmap.btn_side_menu_bar : R.mipmap.btn_side_menu_bar_off);
            mImageViewPush.setImageResource(push ? R.mipmap.btn_side_menu_radius : R.mipmap.btn_side_menu_radius_off);

            TranslateAnimation translateAnimation;
            if (push)
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            else
                translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

            translateAnimation.setDuration(forced ? 0 : 300);
            translateAnimation.setFillAfter(true);

            mImageViewPush.startAnimation(translateAnimation);

            // Only user taps reach the server; forced calls carry server data or a rollback, so
            // writing them back would echo them.
            if(!forced) {
                mPresenter.setPushInfo(push);
            }
        }
    }

    /**
     * Writes the server's value into the tag before applying it, so the next tap starts from that
     * value.
     */
    @Override
    public void setPushInfo(@NonNull boolean push) {
        mImageViewPush.setTag(push);
        setPushOn(true);
    }

    /**
     * Called by the presenter when the server rejects a push change.
     */
    @Override
    public void failUpdatePush() {
        // Flips the tag back to the state before the failed change and applies it without
        // animation and without sending it back to the server.
        mImageViewPush.setTag(!mEnablePush);
        setPushOn(true);
    }

    /**
     * Confirms before clearing: the delete button clears the cache and shows a toast, and the
     * cancel listener does nothing.
     */
    private void askDeleteCache() {
        showSimpleAlert(getString(R.string.cache_delete_message), getString(R.string.delete), getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.deleteCache(SettingActivity.this);
                showToast(getString(R.string.cache_delete_complete));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

}
