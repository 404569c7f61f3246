/*
 * Shows a timed confirmation screen either after sign-up or after a special-group code is
 * confirmed, chosen by the "intent_special_from_my" extra. Both the confirm button and a delayed
 * Handler message leave the screen: in the code-confirmation case it just closes, otherwise it
 * opens home first. The message code 1 or 2 carries that choice into the Handler. finish removes
 * both codes, so a pending message cannot act after the screen has closed.
 */
package kr.co.velnozo.app.screen.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;
import kr.co.velnozo.app.widget.CustomTextView;

public class WelcomeActivity extends BaseActivity {
    /**
     * what 1 marks the special-code case and only closes; any other value opens home, then closes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                finish();
            } else {
                ActivityUtils.startHomeActivity(WelcomeActivity.this);
                finish();
            }
        }
    };

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.SLIDE_IN;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.NONE;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWelcomeInformation(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * fromMy defaults to false when the extra is absent, which selects the sign-up welcome layout.
     */
    private void getWelcomeInformation(@NonNull Intent intent) {
        final String groupName = intent.getStringExtra("intent_special_group");
        final boolean fromMy = intent.getBooleanExtra("intent_special_from_my", false);

        // When checkEmpty(groupName) returns true, the sign-up case shows the group name as a
        // title.
        final boolean isSpecial = StringUtils.checkEmpty(groupName);

        // The two layouts are exclusive: exactly one is visible for a given fromMy.
        findViewById(R.id.special_layout).setVisibility(fromMy ? View.VISIBLE : View.GONE);
        findViewById(R.id.welcome_layout).setVisibility(fromMy ? View.GONE : View.VISIBLE);

        CustomTextView textViewNext = (CustomTextView) findViewById(R.id.next_textView);
        textViewNext.setText(getString(R.string.confirm));
        textViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromMy) {
                    finish();
                } else {
                    ActivityUtils.startHomeActivity(WelcomeActivity.this);
                    finish();
                }
            }
        });

        CustomTextView textViewTitle = (CustomTextView) findViewById(R.id.title_textView);
        if (fromMy) {
            ZumoApplication.sendGA(getString(R.string.ga_success_certification_special_code));

            CustomTextView textViewSpecial = (CustomTextView) findViewById(R.id.special_textView);
            // groupName fills the format placeholder in success_special_message.
            textViewSpecial.setText(String.format(getString(R.string.success_special_message), groupName));
        } else {
            ZumoApplication.sendGA(getString(R.string.ga_success_sign_up));

            if (isSpecial) {
                textViewTitle.setVisibility(View.VISIBLE);
                // Appends a Korean honorific address for the member directly after the group name.
                textViewTitle.setText(groupName + " 회원님,");
            } else {
                textViewTitle.setVisibility(View.GONE);
            }
        }

        // leave the screen automatically after three seconds
        mHandler.sendEmptyMessageDelayed(fromMy ? 1 : 2, 3000);
    }

    /**
     * Back is ignored, so the screen is left only through the button or the timer.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        // Overriding finish covers both the button and the timer. Removing messages 1 and 2 stops
        // the Handler from finishing again or opening home a second time.
        super.finish();
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
        }
    }
}
