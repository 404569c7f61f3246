/*
 * Defines the home screen's presenter and view roles. The presenter starts loads and updates:
 * menu, profile, popup, push setting, list scrolling, section refresh and the Kakao
 * recommendation. The view receives each result, learns when a push update fails, and can be told
 * to close.
 */
package kr.co.velnozo.app.screen.home;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;
import kr.co.velnozo.app.data.jackson.HomeMenuInfoData;
import kr.co.velnozo.app.data.jackson.UserData;

public interface HomeContract {

    interface Presenter extends BasePresenter {
        void getMenuInfo();

        void updateProfile();

        void getPopUpInfo();

        void getPushInfo();
        void setPushInfo(@NonNull boolean push);

        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

        void scrollToPosition(@NonNull int position);

        void refreshWeekend();
        void refreshDiscover();

        void recommendZumoAtKakao(@NonNull Context context);
    }

    interface View extends BaseView<Presenter> {
        void setMenuInfo(@NonNull HomeMenuInfoData menuInfo);

        void setProfile(@NonNull UserData userData);

        /**
         * The link and HTML arrive as two separate strings, taken in that order from the popup
         * info.
         */
        void setPopUpInfo(@NonNull String link, @NonNull String html);

        void setPushInfo(@NonNull boolean value);
        void failUpdatePush();

        void forceFinish();
    }
}
