/*
 * Shared base for the app's screens: it places each subclass layout inside a common frame with a
 * toolbar, and applies enter and exit window animations chosen by the subclass. onCreate runs in a
 * fixed order: it applies the enter transition from getTransitionType, sets the base layout,
 * inflates the subclass layout from getContentViewResource into its container, then configures the
 * toolbar from getToolbarType. finish reads getTransitionType again to pick the matching exit
 * animation, so enter and exit only pair up if the subclass returns the same type throughout.
 * Dialog and toast helpers pass this activity to CommonUtils and CustomToast.
 */
package kr.co.velnozo.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomTextView;
import kr.co.velnozo.app.widget.CustomToast;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Toolbar location button, assigned in initializeToolbar during onCreate, so it is null before
     * that; this code makes it visible only for the CATEGORY toolbar type, and it is public so
     * subclasses can attach their own handling.
     */
    public ImageButton mImageButtonLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView and uses the intent that launched this activity;
        // overridePendingTransition here sets the animation for entering this screen.
        initializeTransition(getIntent());

        setContentView(R.layout.activity_base);
        // Subclass content must be inflated after setContentView, because it is added into the
        // container view that activity_base provides.
        initializeContentView();
        initializeToolbar();
    }

    /**
     * Read both on create and in finish, so the enter and exit animations come from the same
     * value.
     */
    protected abstract ActivityTransitionType getTransitionType();

    protected abstract ToolBarType getToolbarType();

    public void showLoadingDialog(final boolean isShow) {
        CommonUtils.showLoadingDialog(this, isShow);
    }

    public void showSimpleAlert(final String msg) {
        CommonUtils.showSimpleAlertDialog(this, msg);
    }

    public void showSimpleAlert(final String msg, final View.OnClickListener okClickListener) {
        CommonUtils.showSimpleAlertDialog(this, msg, okClickListener);
    }

    public void showSimpleAlert(final String msg, final String positiveTxt,
                                final String negativeTxt, View.OnClickListener positiveListener,
                                View.OnClickListener negativeListener) {
        CommonUtils.showSimpleAlertDialog(this, msg, positiveTxt, negativeTxt,
                positiveListener, negativeListener);
    }

    public void showSimpleAlert(final String title, final String msg,
                                final String positiveTxt, final String negativeTxt,
                                View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        CommonUtils.showSimpleAlertDialog(this, title, msg, positiveTxt,
                negativeTxt, positiveListener, negativeListener);
    }

    public void showToast(final String msg) {
        CustomToast.show(getApplicationContext(), msg);
    }

    public void showErrorAlert(@NonNull String retCode, @NonNull String retMessage) {

    }

    /**
     * Maps the transition type to an enter/exit animation pair, where 0 in a slot means no
     * animation for it. For DETAIL, the intent_animate extra defaults to true; true gives no
     * window animation and false gives the slide-in pair. An unlisted or null type makes no
     * override, leaving the system default.
     */
    private void initializeTransition(@NonNull final Intent intent) {
        if (getTransitionType() == ActivityTransitionType.NONE) {
            overridePendingTransition(0, 0);
        } else if (getTransitionType() == ActivityTransitionType.SLIDE_IN) {
            // transition - 무조건 슬라이드 인
            overridePendingTransition(R.anim.activity_transition_slide_in_new, R.anim.activity_transition_fade_out_prev);
        } else if (getTransitionType() == ActivityTransitionType.FADE_IN) {
            // transition - 무조건 페이드인
            overridePendingTransition(android.R.anim.fade_in, 0);
        } else if (getTransitionType() == ActivityTransitionType.SLIDE_UP) {
            // transition - 무조건 업 - 에니메이션 처리는 각 Activity에서 직접 하도록 변경
            overridePendingTransition(0, 0);
        } else if (getTransitionType() == ActivityTransitionType.DETAIL) {
            boolean isAnimate = intent.getBooleanExtra("intent_animate", true);
            if (isAnimate) {
                overridePendingTransition(0, 0);
            } else {
                overridePendingTransition(R.anim.activity_transition_slide_in_new, R.anim.activity_transition_fade_out_prev);
            }
        }
    }

    /**
     * Looks up the toolbar views from activity_base and sets their visibility by toolbar type:
     * INCLUDE_BACK shows back, CATEGORY shows back and location, TITLE changes nothing, and any
     * other value, null included, hides the whole toolbar and its shadow.
     */
    private void initializeToolbar() {
        final RelativeLayout layoutToolBar = (RelativeLayout) findViewById(R.id.base_toolbar_layout);
        final ImageButton imageButtonBack = (ImageButton) findViewById(R.id.base_back_imageButton);
        mImageButtonLocation = (ImageButton) findViewById(R.id.base_location_imageButton);
        final View viewShadow = findViewById(R.id.base_shadow_view);

        // The listener is attached for every type; it is a field initialised at construction, so
        // it already exists when onCreate reaches here.
        imageButtonBack.setOnClickListener(mBaseOnClickListener);

        if (getToolbarType() == ToolBarType.INCLUDE_BACK) {
            imageButtonBack.setVisibility(View.VISIBLE);
        } else if (getToolbarType() == ToolBarType.TITLE){
            // title only: toolbar stays as laid out
        } else if (getToolbarType() == ToolBarType.CATEGORY) {
            imageButtonBack.setVisibility(View.VISIBLE);
            mImageButtonLocation.setVisibility(View.VISIBLE);
        } else {
            layoutToolBar.setVisibility(View.GONE);
            viewShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the back button; clicks from any other view id fall through the switch with no
     * effect.
     */
    private View.OnClickListener mBaseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.base_back_imageButton:
                    // finishAfterTransition exists from API 21 onward; older devices call finish
                    // directly.
                    if (Build.VERSION.SDK_INT >= 21) {
                        finishAfterTransition();
                    } else {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * A layout id of 0 means no subclass content and leaves the container empty; otherwise the
     * layout is inflated with attachToRoot true, so its views become children of
     * base_container_layout.
     */
    private void initializeContentView() {
        final int layoutResourceID = getContentViewResource();

        if (layoutResourceID != 0) {
            final RelativeLayout container_relativeLayout = (RelativeLayout) findViewById(R.id.base_container_layout);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            inflater.inflate(layoutResourceID, container_relativeLayout, true);
        }
    }

    /**
     * Return a layout resource id to fill the base container, or 0 for none.
     */
    protected abstract int getContentViewResource();

    /**
     * Overloads rather than overrides Activity.setTitle, since the parameter is String; it writes
     * to the toolbar title view in activity_base.
     */
    protected void setTitle(String title) {
        ((CustomTextView)findViewById(R.id.base_title_textView)).setText(title);
    }

    @Override
    public void finish() {
        // overridePendingTransition only affects the exit animation when called after finish, so
        // the superclass call comes first.
        super.finish();
        if (getTransitionType() == ActivityTransitionType.NONE) {
            overridePendingTransition(0, 0);
        } else if (getTransitionType() == ActivityTransitionType.SLIDE_IN) {
            overridePendingTransition(R.anim.activity_transition_back_to_prev, R.anim.activity_transition_slide_out_new);
        } else if (getTransitionType() == ActivityTransitionType.FADE_IN) {
            overridePendingTransition(0, android.R.anim.fade_out);
        } else if (getTransitionType() == ActivityTransitionType.SLIDE_UP) {
            overridePendingTransition(0, android.R.anim.fade_out);
        } else if (getTransitionType() == ActivityTransitionType.DETAIL) {
            overridePendingTransition(R.anim.activity_transition_back_to_prev, R.anim.activity_transition_slide_out_new);
        }
    }

    /**
     * Broadcasts the count with this activity's package and class name under the
     * BADGE_COUNT_UPDATE action, for any receiver of that action to update an icon badge; nothing
     * here checks whether a receiver exists.
     */
    public void setBadgeCount(int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");

        intent.putExtra("badge_count_package_name", getComponentName().getPackageName());
        intent.putExtra("badge_count_class_name", getComponentName().getClassName());

        intent.putExtra("badge_count", count);

        sendBroadcast(intent);
    }

}
