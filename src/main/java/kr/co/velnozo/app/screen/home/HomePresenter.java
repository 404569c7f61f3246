/*
 * Drives the home screen by fetching data through repository singletons and returning results to
 * the view from asynchronous NetworkCallback handlers. List actions such as scrolling, refreshing
 * and permission results are forwarded to the adapter's view and model. The view passed in must
 * itself be an Activity, since getActivity casts it and getContext takes the application context
 * from it. Most callbacks skip view updates once detachView has cleared mView. The account
 * repository is fetched lazily on the first profile or push call and reused after that.
 */
package kr.co.velnozo.app.screen.home;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.adapter.contract.HomeBaseContract;
import kr.co.velnozo.app.common.ActivityUtils;
import kr.co.velnozo.app.data.jackson.HomeMenuInfoData;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.data.source.home.HomeDataRepository;
import kr.co.velnozo.app.data.source.sns.kakaotalk.KakaoDataRepository;
import kr.co.velnozo.app.network.NetworkCallback;

public class HomePresenter implements HomeContract.Presenter {

    private HomeContract.View mView;
    private HomeBaseContract.Model mAdapterModel;
    private HomeBaseContract.View mAdapterView;

    private AccountDataRepository mAccountDataRepository;

    /**
     * The adapter model may be null; in that case permission results and section refreshes are not
     * forwarded.
     */
    public HomePresenter(@NonNull HomeContract.View view, @NonNull HomeBaseContract.View adapterView, HomeBaseContract.Model adapterModel) {
        mView = view;
        mAdapterModel = adapterModel;
        mAdapterView = adapterView;
    }

    @Override
    public void detachView() {
        // Clearing the view makes the callbacks that check for null drop their results instead of
        // reaching a finished screen.
        mView = null;
    }

    @Override
    public Activity getActivity() {
        // This cast succeeds only when the view implementation is an Activity; otherwise a
        // ClassCastException is thrown.
        return (Activity) mView;
    }

    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void updateProfile() {
        // The shared repository is fetched once here, and the same instance then serves the
        // profile and push calls too.
        if( mAccountDataRepository == null ) {
            mAccountDataRepository = AccountDataRepository.getInstance();
        }

        mAccountDataRepository.getUserInformation(getContext(), new NetworkCallback<UserData>() {
            @Override
            public void onSuccess(UserData response) {
                if( response != null && mView != null ) {
                    mView.setProfile(response);
                }
            }

            @Override
            public void onError(int result, String error) {
                // Result code -2 is handled as a lost account. Saved account info is deleted right
                // away. After the user dismisses the alert, all preferences are cleared, the intro
                // screen starts and this screen is forced to finish.
                if (result == -2) {
                    AccountDataRepository.getInstance().deleteSavedAccountInfo(getContext());
                    mView.showSimpleAlert( error, new View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View view) {
                            ZumoSharedPreference.clearAll(getContext());
                            ActivityUtils.startIntroActivity(getActivity());
                            mView.forceFinish();
                        }
                    });
                } else {
                    // Any other error only shows the message that came back from the repository.
                    mView.showSimpleAlert( error );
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
    public void scrollToPosition(@NonNull int position) {
        mAdapterView.scrollToPosition(position);
    }

    @Override
    public void getPushInfo() {
        if( mAccountDataRepository == null ) {
            mAccountDataRepository = AccountDataRepository.getInstance();
        }

        mAccountDataRepository.getPushStatus(getContext(), new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                // The push status arrives untyped and is unboxed here, so the repository must
                // deliver a Boolean.
                boolean push = (Boolean) response;
                if( mView != null ) {
                    mView.setPushInfo(push);
                }
            }

            // A failed read of the push status is ignored, leaving the view's current switch state
            // as it was.
            @Override
            public void onError(int result, String error) {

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
    public void setPushInfo(@NonNull boolean push) {
        if( mAccountDataRepository == null ) {
            mAccountDataRepository = AccountDataRepository.getInstance();
        }

        // Only failure is reported back, through failUpdatePush; a successful update leaves the
        // view untouched.
        mAccountDataRepository.updatePushStatus(getContext(), push, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {

            }

            @Override
            public void onError(int result, String error) {
                if( mView != null ) {
                    mView.failUpdatePush();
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
    public void getPopUpInfo() {
        // The popup info is read synchronously and used only when it has exactly two entries.
        // Index 0 is passed as the link and index 1 as the HTML.
        String[] popUpInfo = HomeDataRepository.getInstance().getPopupInfo();
        if (popUpInfo != null && popUpInfo.length == 2) {
            mView.setPopUpInfo(popUpInfo[0], popUpInfo[1]);
        }
    }

    @Override
    public void getMenuInfo() {
        // Menu errors are dropped; the view is updated only with a non-null response while it is
        // still attached.
        HomeDataRepository.getInstance().getMenuInfo(getContext(), new NetworkCallback<HomeMenuInfoData>() {
            @Override
            public void onSuccess(HomeMenuInfoData response) {
                if( response != null && mView != null ) {
                    mView.setMenuInfo(response);
                }
            }

            @Override
            public void onError(int result, String error) {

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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are handed to the adapter model, but only when one was supplied.
        if( mAdapterModel != null ) {
            mAdapterModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void refreshWeekend() {
        if( mAdapterModel != null ) {
            mAdapterView.refreshWeekend();
        }
    }


    @Override
    public void refreshDiscover() {
        if( mAdapterModel != null ) {
            mAdapterView.refreshDiscover();
        }
    }

    @Override
    public void recommendZumoAtKakao(@NonNull Context context) {
        // The caller's own context is passed on here, rather than the application context used by
        // the other calls.
        KakaoDataRepository.getInstance().recommendZumo(context);
    }


}
