/*
 * Farewell screen shown after leaving the service, with no toolbar and a fade-in transition; its
 * one button restarts the app from the intro screen.
 */
package kr.co.velnozo.app.screen.account;

import android.os.Bundle;
import android.view.View;

import kr.co.velnozo.app.BaseActivity;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.enums.ActivityTransitionType;
import kr.co.velnozo.app.enums.ToolBarType;

/**
 * 탈퇴 후 작별 화면. 확인을 누르면 앱을 처음(인트로 -> 로그인)부터 다시 시작한다.
 */
public class UnWelcomeActivity extends BaseActivity {

    @Override
    protected ActivityTransitionType getTransitionType() {
        return ActivityTransitionType.FADE_IN;
    }

    @Override
    protected ToolBarType getToolbarType() {
        return ToolBarType.NONE;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_unwelcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.next_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intro screen is started first and this one finished right after, so pressing
                // back from the intro does not return here.
                ActivityUtils.startIntroActivity(UnWelcomeActivity.this);
                finish();
            }
        });
    }
}
