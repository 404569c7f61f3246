package kr.co.velnozo.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

import java.util.UUID;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import kr.co.gartetix.jpp.android.JPPLib;

/**
 * 앱 시작 시 푸시 라이브러리(JPPLib)와 분석 트래커를 준비하고, 앱이 백그라운드에서 돌아왔는지 추적한다.
 */
public class ZumoApplication extends Application {

    // Google Analytics tracking id (placeholder, like the GCM sender id)
    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private static Tracker sTracker;

    /** 화면에 시작된(onStart) 액티비티 수 */
    private int mStartedCount = 0;
    /** 모든 액티비티가 멈춘 적이 있는지 (백그라운드로 간 적) */
    private boolean mWentBackground = false;
    /** 마지막으로 시작된 액티비티가 백그라운드에서 돌아오며 시작되었는지 */
    private boolean mReturnedForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // 푸시 라이브러리: 설정(xml)과 context, 단말 식별자
        JPPLib.init(this, R.xml.jppconfig);
        String udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (udid == null) {
            // 기기 ID 가 없으면 한 번 만든 값을 계속 쓴다
            udid = ZumoSharedPreference.getString(this, "JPP_GCM_Property", "udid");
            udid = udid != null ? udid : UUID.randomUUID().toString();
        }
        JPPLib.getInstance().setUDID(udid);

        sTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                mReturnedForeground = mStartedCount == 0 && mWentBackground;
                mStartedCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedCount--;
                if (mStartedCount <= 0) {
                    mStartedCount = 0;
                    mWentBackground = true;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 지금 시작된 화면이 앱이 백그라운드에서 돌아오며 시작된 것이면 true.
     */
    public boolean isReturnedForeground() {
        return mReturnedForeground;
    }

    /**
     * 화면/이벤트 이름을 분석 서버로 보낸다.
     */
    public static void sendGA(String name) {
        if (sTracker == null) {
            return;
        }
        sTracker.setScreenName(name);
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
