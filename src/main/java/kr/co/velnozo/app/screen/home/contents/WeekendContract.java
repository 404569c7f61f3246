/*
 * Declares the contract between the weekend home screen and its presenter: the presenter loads or
 * refreshes weekend data, fetches weather for a code and logs page views, while the view receives
 * the data, weather list, scroll target and loading state.
 */
package kr.co.velnozo.app.screen.home.contents;

import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.BasePresenter;
import kr.co.velnozo.app.data.jackson.WeatherInfoData;
import kr.co.velnozo.app.data.jackson.WeekendRootData;

public interface WeekendContract {
    interface View {
        void setWeekendInfo(@NonNull WeekendRootData data);
        void setWeatherInfo(@NonNull List<WeatherInfoData> listWeatherInfo);
        void scrollToPosition (@NonNull int position);
        void showLoading(@NonNull boolean show);
    }

    interface Presenter extends BasePresenter {
        void getWeekendInfo();
        void refreshWeekendInfo();
        void getWeatherInfo(@NonNull String sectorCode);
        void onPageScrolled(@NonNull int page);
    }
}
