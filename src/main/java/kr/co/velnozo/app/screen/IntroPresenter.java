/*
 * Drives the intro sequence for an IntroContract.View that must be an Activity. checkApp validates
 * the app synchronously and shows a finishing alert on failure. The other steps report back to the
 * view, which calls the next one: GCM, user info, weekend info, discover info. Weekend and
 * discover failures still advance the chain; getUserInfo halts it only for result -1000.
 */
package kr.co.velnozo.app.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;

import com.nortevia.xas.XecureAppShield;

import kr.co.gartetix.jpp.android.JPPLib;
import kr.co.velnozo.app.R;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.common.DeviceInfo;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.data.source.common.CommonDataRepository;
import kr.co.velnozo.app.data.source.home.HomeDataRepository;
import kr.co.velnozo.app.data.source.weather.WeatherDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class IntroPresenter implements IntroContract.Presenter {

    private IntroContract.View mView;

    public IntroPresenter(@NonNull IntroContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void registerGCM() {
        // The no-argument Handler binds to the calling thread's looper, so handleMessage runs
        // there. Any message, whatever its content, triggers responseGCM.
        JPPLib.getInstance().registGcm(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mView.responseGCM();
            }
        }, true);
    }

    @Override
    public boolean checkApp() {
        boolean isSuccess = false;

        // setXASContext configures the shield with package name and app version and must run
        // before checkApp below.
        XecureAppShield.getInstance().setXASContext(
                "http://www.service.example/xas-server/", DeviceInfo.getPackageName(getContext()),
                DeviceInfo.getAppVersion(getContext()), false);

        int result = XecureAppShield.getInstance().checkApp(getContext());

        // Only 0 counts as success. Every other result shows an alert whose button calls
        // forceFinish: one message for the three listed codes, one for the two server-check codes,
        // and a generic message otherwise. False is returned at once, so the caller skips GCM
        // registration.
        if (result == 0) {
            isSuccess = true;
        } else if (result == 70001 ||
                result == 70002 ||
                result == 70003) {
            // app rejected by the app shield
            mView.showSimpleAlert(getContext().getString(R.string.error_app_shield),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mView.forceFinish();
                        }
                    });
        } else if (result == 40001 ||
                result == 40007) {
            // app shield server could not be checked
            mView.showSimpleAlert(getContext().getString(R.string.error_network_check),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mView.forceFinish();
                        }
                    });
        } else {
            String strResult = getContext().getResources().getString(R.string.error_app_shield_etc);
            mView.showSimpleAlert(strResult, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mView.forceFinish();
                }
            });
        }

        return isSuccess;
    }

    @Override
    public void loadThisWeekendInfo() {
        // Both outcomes call loadedThisWeekendInfo, so a failed load never stalls the intro; the
        // response itself is not used.
        HomeDataRepository.getInstance().getWeekendInfo(getContext(), new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                mView.loadedThisWeekendInfo();
            }

            @Override
            public void onError(int result, String error) {
                mView.loadedThisWeekendInfo();
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {

            }
        });
    }

    @Override
    public void loadDiscoverInfo() {
        // Same pattern: either outcome lets the view move on to the home screen.
        HomeDataRepository.getInstance().getDiscoverInfo(getContext(), new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                mView.loadedDiscoverInfo();
            }

            @Override
            public void onError(int result, String error) {
                mView.loadedDiscoverInfo();
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {

            }
        });
    }

    @Override
    public void getDefaultWeatherInfo() {
        // No callback object is passed, so nothing in this presenter waits on or reacts to this
        // result; getMarketVersion below does the same.
        WeatherDataRepository.getInstance().getWeatherInfo(getContext(), "",
                null);
    }

    @Override
    public void getMarketVersion() {
        CommonDataRepository.getInstance().getMarketVersion(getContext(), null);
    }

    @Override
    public void getUserInfo() {
        // Success continues to loadThisWeekendInfo. Result -1000 shows the repository's message,
        // and its button opens the app's store page and finishes the view. Any other error
        // continues as success does.
        AccountDataRepository.getInstance().getUserInformation(getContext(), new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                loadThisWeekendInfo();
            }

            @Override
            public void onError(int result, final String error) {
                // market update required
                if (result == -1000) {
                    mView.showSimpleAlert(error, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityUtils.startActionView(getActivity(),
                                    "market://details?id=kr.co.velnozo.app");
                            mView.forceFinish();
                        }
                    });
                } else {
                    // other errors go on to home like the loads below (home deals with an invalid account)
                    loadThisWeekendInfo();
                }
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {

            }
        });
    }

    @Override
    public Activity getActivity() {
        // The cast throws ClassCastException if the view is not an Activity; IntroActivity
        // satisfies it.
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        // Repositories and string lookups get the application context, not the activity; dialogs
        // go through mView instead.
        return getActivity().getApplicationContext();
    }
}
