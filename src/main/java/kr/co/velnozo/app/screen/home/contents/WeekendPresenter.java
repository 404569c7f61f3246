/*
 * Loads weekend content from HomeDataRepository and sends each successful response to the view and
 * to two adapter model and view pairs, one for weekend items and one for weather, which both get
 * the same list. Weather for an area code comes from WeatherDataRepository and goes straight to
 * the view. The last weekend response is kept in mWeekendRootData, and onPageScrolled reads it to
 * log GA events for the page shown. Both repositories are fetched lazily through getInstance. The
 * view must be a support Fragment, because getActivity casts it to one.
 */
package kr.co.velnozo.app.screen.home.contents;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.adapter.contract.HomeWeatherContract;
import kr.co.velnozo.app.adapter.contract.HomeWeekendContract;
import kr.co.velnozo.app.common.CommonUtils;
import kr.co.velnozo.app.data.jackson.WeatherRootData;
import kr.co.velnozo.app.data.jackson.WeekendRootData;
import kr.co.velnozo.app.data.source.home.HomeDataRepository;
import kr.co.velnozo.app.data.source.weather.WeatherDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class WeekendPresenter implements WeekendContract.Presenter {

    private WeekendContract.View mView;

    /**
     * Holds the last non-null weekend response so that onPageScrolled can look up the item at a
     * page index. It is null until the first load succeeds, and each later success replaces it.
     */
    private WeekendRootData mWeekendRootData;
    private HomeDataRepository mHomeDataRepository;
    private WeatherDataRepository mWeatherDataRepository;

    private HomeWeekendContract.View mAdapterView;
    private HomeWeekendContract.Model mAdapterModel;
    private HomeWeatherContract.View mAdapterWeatherView;
    private HomeWeatherContract.Model mAdapterWeatherModel;

    public WeekendPresenter(@NonNull WeekendContract.View view, HomeWeekendContract.View adapterView, HomeWeekendContract.Model adapterModel, HomeWeatherContract.View adapterWeatherView, HomeWeatherContract.Model adapterWeatherModel) {
        mView = view;

        mAdapterView = adapterView;
        mAdapterModel = adapterModel;
        mAdapterWeatherView = adapterWeatherView;
        mAdapterWeatherModel = adapterWeatherModel;
    }

    @Override
    public void detachView() {
        // Clears the shared repository's data before dropping the reference. The next load gets
        // the instance again through getInstance.
        if (mHomeDataRepository != null) {
            mHomeDataRepository.clearData();
        }
        mHomeDataRepository = null;
    }

    @Override
    public Activity getActivity() {
        // Returns null while the fragment is not attached to an activity.
        return ((Fragment) mView).getActivity();
    }

    @Override
    public Context getContext() {
        // Throws a NullPointerException when the fragment is detached, because getActivity then
        // returns null. The delayed task in refreshWeekendInfo checks getActivity first so that it
        // never reaches this call in that state.
        return getActivity().getApplicationContext();
    }

    @Override
    public void refreshWeekendInfo() {
        // new Handler() binds to the calling thread's Looper, so the caller needs a thread that
        // has one. The fetch starts 500 ms later, and the fragment may be detached by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the fetch once the fragment is detached, which also keeps getContext from
                // dereferencing a null activity.
                if (getActivity() == null) {
                    return;
                }

                if (mHomeDataRepository == null) {
                    mHomeDataRepository = HomeDataRepository.getInstance();
                }

                // The error, pre-execute and post-execute callbacks are empty, so a refresh shows
                // no loading indicator and a failure leaves the current data on screen.
                mHomeDataRepository.getWeekendInfoIfDifference(getContext(), new NetworkCallback<WeekendRootData>() {
                    @Override
                    public void onSuccess(WeekendRootData response) {
                        if (response != null) {
                            mWeekendRootData = response;
                            mView.setWeekendInfo(mWeekendRootData);

                            // Each adapter model is filled before its view is told to redraw, so
                            // the redraw sees the new items.
                            mAdapterModel.setItems(mWeekendRootData.getListThisWeekendInfo());
                            mAdapterView.notifyDataChange();
                            mAdapterWeatherModel.setItems(mWeekendRootData.getListThisWeekendInfo());
                            mAdapterWeatherView.notifyDataChange();
                        }
                    }

                    @Override
                    public void onError(int result, String message) {
                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute() {
                    }
                });
            }
        }, 500);
    }

    @Override
    public void getWeekendInfo() {
        if (mHomeDataRepository == null) {
            mHomeDataRepository = HomeDataRepository.getInstance();
        }

        mHomeDataRepository.getWeekendInfo(getContext(), new NetworkCallback<WeekendRootData>() {
            @Override
            public void onSuccess(WeekendRootData response) {
                // A null response changes nothing: the cached data, the view and both adapters
                // keep their old state.
                if (response != null) {
                    mWeekendRootData = response;
                    mView.setWeekendInfo(mWeekendRootData);

                    mAdapterModel.setItems(mWeekendRootData.getListThisWeekendInfo());
                    mAdapterView.notifyDataChange();
                    mAdapterWeatherModel.setItems(mWeekendRootData.getListThisWeekendInfo());
                    mAdapterWeatherView.notifyDataChange();
                }
            }

            @Override
            public void onError(int result, String message) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
                // Hides the loading dialog when the request ends, whether it succeeded or not. No
                // callback here shows it.
                CommonUtils.showLoadingDialog(getActivity(), false);
            }
        });
    }

    @Override
    public void getWeatherInfo(@NonNull String areaCode) {
        if (mWeatherDataRepository == null) {
            mWeatherDataRepository = WeatherDataRepository.getInstance();
        }

        mWeatherDataRepository.getWeatherInfo(getContext(), areaCode, new NetworkCallback<WeatherRootData>() {
            @Override
            public void onSuccess(WeatherRootData response) {
                if (response != null) {
                    // A null success response makes no view call at all.
                    mView.setWeatherInfo(response.getListWeatherInfo());
                }
            }

            @Override
            public void onError(int result, String message) {
                // On failure the view gets null in place of a list.
                mView.setWeatherInfo(null);
            }

            @Override
            public void onPreExecute() {
                // The view's own loading indicator brackets the request: it is turned on here and
                // off in onPostExecute.
                mView.showLoading(true);
            }

            @Override
            public void onPostExecute() {
                mView.showLoading(false);
            }
        });
    }

    @Override
    public void onPageScrolled(@NonNull int page) {
        // Nothing is sent when no data has loaded yet, the list is null, or the page index is at
        // or past the list size. With three items, page 3 is ignored and page 2 is logged.
        if (mWeekendRootData != null && mWeekendRootData.getListThisWeekendInfo() != null && mWeekendRootData.getListThisWeekendInfo().size() > page) {
            // The item's isCpon_ofer_YN flag chooses which pair of GA string templates is used.
            // Either way two events are sent, one for position and one for title.
            if (mWeekendRootData.getListThisWeekendInfo().get(page).isCpon_ofer_YN()) {
                // The position is reported one-based, so page 0 is formatted as 1.
                ZumoApplication.sendGA(String.format(getContext().getString(R.string.ga_benefit_contents_position), (page + 1)));
                ZumoApplication.sendGA(String.format(getContext().getString(R.string.ga_benefit_contents_title), mWeekendRootData.getListThisWeekendInfo().get(page).getTitle()));
            } else {
                ZumoApplication.sendGA(String.format(getContext().getString(R.string.ga_this_weekend_position), (page + 1)));
                ZumoApplication.sendGA(String.format(getContext().getString(R.string.ga_this_weekend_title), mWeekendRootData.getListThisWeekendInfo().get(page).getTitle()));
            }
        }
    }
}
