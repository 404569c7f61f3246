package kr.co.velnozo.app.screen;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.BaseView;

public interface IntroContract {

    interface View extends BaseView<Presenter> {
        /**
         * response from {@link IntroPresenter#registerGCM()}
         *
         */
        void responseGCM();

        /**
         * response from {@link IntroPresenter#loadThisWeekendInfo()}
         *
         */
        void loadedThisWeekendInfo();

        /**
         * response from {@link IntroPresenter#loadDiscoverInfo()}
         *
         */
        void loadedDiscoverInfo();

        /**
         * call finish method for this view
         */
        void forceFinish();
    }

    interface Presenter extends BasePresenter {

        //Register GCM
        void registerGCM();
        //App check handler
        boolean checkApp();

        /**
         * request get This Weekend Information
         *
         */
        void loadThisWeekendInfo();
        /**
         * request get Discovery Information
         *
         */
        void loadDiscoverInfo();

        //Default weather information
        void getDefaultWeatherInfo();

        //마켓 업데이트 체크
        void getMarketVersion();

        /**
         * request get user information
         *
         */
        void getUserInfo();
    }

}
