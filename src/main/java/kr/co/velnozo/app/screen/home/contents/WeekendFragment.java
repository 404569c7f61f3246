/*
 * Builds the home weekend tab: a ViewPager of weekend content cards kept in step with a horizontal
 * weather RecyclerView, plus a date-range label and a weather text. One presenter holds both
 * adapters, each passed in two slots. It starts loading in onViewCreated and calls back through
 * setWeekendInfo, setWeatherInfo, scrollToPosition and showLoading. Weather is requested with the
 * nearest area's sector id once a location fix arrives, or with an empty id if the permission is
 * refused. Taps on a card or a weather item open the detail screen.
 */
package kr.co.velnozo.app.screen.home.contents;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.adapter.HomeWeatherAdapter;
import kr.co.velnozo.app.adapter.HomeWeekendAdapter;
import kr.co.velnozo.app.callback.OnLocationListener;
import kr.co.velnozo.app.callback.OnWeekendClickListener;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.GPSUtils;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.custom.transform.ExpandingViewPagerTransformer;
import kr.co.velnozo.app.data.jackson.WeatherInfoData;
import kr.co.velnozo.app.data.jackson.WeekendData;
import kr.co.velnozo.app.data.jackson.WeekendRootData;
import kr.co.velnozo.app.screen.location.LocationSelectActivity;
import kr.co.velnozo.app.widget.CustomTextView;

/**
 * 홈의 "이번 주말" 탭: 주말 컨텐츠 카드(ViewPager)와 같은 목록의 날씨 줄(RecyclerView), 현재 위치의 날씨.
 * 위치 권한(2001)이 있으면 가장 가까운 지역의 날씨를, 없거나 거절되면 기본 지역의 날씨를 받는다.
 */
public class WeekendFragment extends Fragment implements WeekendContract.View {

    private WeekendPresenter mPresenter;

    private ViewPager mViewPager;
    private RecyclerView mRecyclerView;
    private CustomTextView mTextViewDate;
    private CustomTextView mTextViewWeather;
    private View mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weekend, container, false);

        mTextViewDate = (CustomTextView) rootView.findViewById(R.id.date_textView);
        mTextViewWeather = (CustomTextView) rootView.findViewById(R.id.weather_textView);
        mProgressBar = rootView.findViewById(R.id.progressBar);

        HomeWeekendAdapter weekendAdapter = new HomeWeekendAdapter(getContext(), mOnWeekendClickListener);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // false means pages are drawn in normal order while the transformer animates them.
        mViewPager.setPageTransformer(false, new ExpandingViewPagerTransformer());
        mViewPager.setAdapter(weekendAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 날씨 줄은 앞뒤에 빈 칸이 하나씩 있다
                mRecyclerView.smoothScrollToPosition(position + 1);
                // The presenter learns the new page index after the weather list has started
                // scrolling.
                mPresenter.onPageScrolled(position);
            }
        });

        HomeWeatherAdapter weatherAdapter = new HomeWeatherAdapter(getContext(), mOnWeekendClickListener);
        // Each blank cell is half the screen wide; on a 1080 px screen that is 540 px.
        weatherAdapter.setBlankWidth(CommonUtils.getScreenWidth(getContext()) / 2);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(weatherAdapter);

        // Created last; the page listener above reads mPresenter only when a page is selected.
        mPresenter = new WeekendPresenter(this, weekendAdapter, weekendAdapter, weatherAdapter, weatherAdapter);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here rather than in onCreateView, so every view field is already assigned
        // when the presenter calls back.
        mPresenter.getWeekendInfo();
        requestLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the fragment is destroyed without ever creating its view. Detaching happens in
        // onDestroy, not onDestroyView.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /**
     * 홈의 탭 재선택, 포그라운드 복귀 시.
     */
    public void refresh() {
        // No null check: calling this before onCreateView throws a NullPointerException.
        mPresenter.refreshWeekendInfo();
    }

    private void requestLocation() {
        // Only coarse location is checked here, while the request below asks for both coarse and
        // fine.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            new GPSUtils(getContext(), mOnLocationListener).getLocation();
        } else {
            // 결과는 홈 화면 -> HomePresenter -> HomeBaseAdapter -> onRequestPermissionsResult
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.PERMISSION_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores other request codes, and results arriving for a fragment whose view was never
        // created.
        if (requestCode != Constants.PERMISSION_REQUEST_LOCATION || mPresenter == null) {
            return;
        }
        // Only grantResults[0], the coarse permission requested first, decides; the fine result is
        // not looked at.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new GPSUtils(getContext(), mOnLocationListener).getLocation();
        } else {
            // 기본 지역 (NetworkUtil 이 R.string.default_main_sector_id 로 바꾼다)
            mPresenter.getWeatherInfo("");
        }
    }

    private OnLocationListener mOnLocationListener = new OnLocationListener() {
        @Override
        public void onLocation(double latitude, double longitude) {
            // The fix arrives asynchronously, so the fragment may have been removed by then; in
            // that case the result is dropped.
            if (mPresenter != null && isAdded()) {
                // getNearestArea never returns the nationwide entry, so a real regional sector id
                // is sent.
                mPresenter.getWeatherInfo(LocationSelectActivity.getNearestArea(latitude, longitude).getMain_sector_id());
            }
        }
    };

    private OnWeekendClickListener mOnWeekendClickListener = new OnWeekendClickListener() {
        @Override
        public void onClick(WeekendData weekendData, View view) {
            // Passes position -1, whereas the editor's-pick list passes the row position.
            ActivityUtils.startDetailActivity(getActivity(), weekendData.getContents_no(), weekendData.getImage_url(), view, false, -1);
        }
    };

    @Override
    public void setWeekendInfo(@NonNull WeekendRootData data) {
        // Both ends go through StringUtils.getMonthDay, joined by " ~ ".
        mTextViewDate.setText(StringUtils.getMonthDay(data.getWeek_start_ymd()) + " ~ " + StringUtils.getMonthDay(data.getWeek_end_ymd()));
    }

    /**
     * 날씨 목록 (날짜별 한 줄). null 이면 (오류) 날씨를 감춘다.
     */
    @Override
    public void setWeatherInfo(List<WeatherInfoData> listWeatherInfo) {
        // An empty list is hidden the same way as null.
        if (listWeatherInfo == null || listWeatherInfo.isEmpty()) {
            mTextViewWeather.setVisibility(View.GONE);
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (WeatherInfoData weatherInfoData : listWeatherInfo) {
            // The newline goes before every entry but the first, so two entries give "date1
            // w1\ndate2 w2" with no trailing newline.
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(StringUtils.getMonthDay(weatherInfoData.getRecv_ymd())).append(' ').append(weatherInfoData.getWeather());
        }
        mTextViewWeather.setText(sb.toString());
        // Made visible again in case an earlier empty result hid it.
        mTextViewWeather.setVisibility(View.VISIBLE);
    }

    @Override
    public void scrollToPosition(int position) {
        // Guards against a call before onCreateView; the move is animated.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position, true);
        }
    }

    @Override
    public void showLoading(boolean show) {
        // Needs onCreateView to have run, because mProgressBar is assigned there.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
