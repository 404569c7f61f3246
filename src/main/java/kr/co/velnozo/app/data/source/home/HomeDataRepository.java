/*
 * Serves the home screen data. Weekend and discover results are held in the singleton after a
 * fetch, while menu info is fetched fresh on every call. getWeekendInfo and getDiscoverInfo answer
 * from the held data when present, and otherwise call NetworkUtil and store whatever arrives.
 * getWeekendInfoIfDifference always fetches, and replaces the weekend data only when the new list
 * looks different. getPopupInfo reads popup fields from the held weekend data, so it returns null
 * until a weekend fetch has stored them; the remove methods make the next get go to the network.
 */
package kr.co.velnozo.app.data.source.home;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.jackson.DiscoverRootData;
import kr.co.velnozo.app.data.jackson.HomeMenuInfoData;
import kr.co.velnozo.app.data.jackson.WeekendRootData;
import kr.co.velnozo.app.network.NetworkCallback;
import kr.co.velnozo.app.network.NetworkUtil;

public class HomeDataRepository implements HomeRemoteDataSource {

    private static HomeDataRepository sInstance = null;

    /**
     * Shared by getWeekendInfo, getWeekendInfoIfDifference and getPopupInfo; it may be left null
     * when a fetch returned a null response.
     */
    private WeekendRootData mWeekendRootData;
    private DiscoverRootData mDiscoverRootData;

    public synchronized static HomeDataRepository getInstance() {
        if (sInstance == null) {
            sInstance = new HomeDataRepository();
        }

        return sInstance;
    }

    @Override
    public void clearData() {
        // The data fields are cleared as well as the reference, so code still holding this
        // instance also loses its data.
        sInstance = null;
        mWeekendRootData = null;
        mDiscoverRootData = null;
    }

    @Override
    public void removeDiscoverData() {
        mDiscoverRootData = null;
    }

    @Override
    public void removeWeekendData() {
        mWeekendRootData = null;
    }

    @Override
    public void getWeekendInfoIfDifference(@NonNull Context context, @NonNull final NetworkCallback callback) {
        // Change detection compares only the list size and the first item's contents number; items
        // further down the list are not compared.
        NetworkUtil.getWeekendInfo(context, new NetworkCallback<WeekendRootData>() {

            @Override
            public void onSuccess(WeekendRootData response) {
                // The change test needs both held and new non-null lists; with no held data this
                // falls through to onError(-1, "") without storing the response, so this method
                // cannot fill an empty cache.
                if (mWeekendRootData != null && mWeekendRootData.getListThisWeekendInfo() != null && response != null && response.getListThisWeekendInfo() != null) {
                    // Sizes differ, for example 3 held items against 4 new ones: the new data
                    // replaces the held data and is reported through onSuccess.
                    if (mWeekendRootData.getListThisWeekendInfo().size() != response.getListThisWeekendInfo().size()) {
                        mWeekendRootData = response;
                        if (callback != null) {
                            callback.onSuccess(mWeekendRootData);
                        }
                        return;
                    } else {
                        // Same size: the first items' contents numbers are compared
                        // case-insensitively, so a held "A12" and a new "a12" count as unchanged.
                        // Two empty lists also skip this check and end in the error below.
                        if (mWeekendRootData.getListThisWeekendInfo().size() > 0 && response.getListThisWeekendInfo().size() > 0) {
                            if (!mWeekendRootData.getListThisWeekendInfo().get(0).getContents_no().equalsIgnoreCase(response.getListThisWeekendInfo().get(0).getContents_no())) {
                                mWeekendRootData = response;
                                if (callback != null) {
                                    callback.onSuccess(mWeekendRootData);
                                }
                                return;
                            }
                        }
                    }
                }

                // No change found and missing data both give -1 with an empty message, while
                // request failures arrive through onError below with NetworkUtil's own code.
                if (callback != null) {
                    callback.onError(-1, "");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    callback.onPostExecute();
                }
            }
        });
    }

    @Override
    public void getWeekendInfo(@NonNull Context context, final @NonNull NetworkCallback callback) {
        // Held data counts only when its list is non-empty, so an empty list causes a refetch. On
        // the held path onSuccess is called synchronously without pre or post callbacks, and
        // callback must not be null because it is not checked here.
        if (mWeekendRootData != null && mWeekendRootData.getListThisWeekendInfo() != null && mWeekendRootData.getListThisWeekendInfo().size() > 0) {
            callback.onSuccess(mWeekendRootData);
        } else {
            NetworkUtil.getWeekendInfo(context, new NetworkCallback<WeekendRootData>() {

                @Override
                public void onSuccess(WeekendRootData response) {
                    // The response is stored before any check; a null response or an empty list is
                    // kept as-is, and the next call fetches again because the test above fails.
                    mWeekendRootData = response;

                    if (callback != null) {
                        callback.onSuccess(mWeekendRootData);
                    }
                }

                @Override
                public void onError(int result, String errorMessage) {
                    if (callback != null) {
                        callback.onError(result, errorMessage);
                    }
                }

                @Override
                public void onPreExecute() {
                    if (callback != null) {
                        callback.onPreExecute();
                    }
                }

                @Override
                public void onPostExecute() {
                    if (callback != null) {
                        callback.onPostExecute();
                    }
                }
            });
        }
    }

    @Override
    public void getDiscoverInfo(@NonNull Context context, final @NonNull NetworkCallback callback) {
        // Any non-null discover object counts as held, whatever it contains; callback must not be
        // null on this path because it is called without a check.
        if (mDiscoverRootData != null) {
            callback.onSuccess(mDiscoverRootData);
        } else {
            NetworkUtil.getDiscoverInfo(context, new NetworkCallback<DiscoverRootData>() {

                @Override
                public void onSuccess(DiscoverRootData response) {
                    // A null response leaves the field null, so the next call fetches again.
                    mDiscoverRootData = response;

                    if (callback != null) {
                        callback.onSuccess(mDiscoverRootData);
                    }
                }

                @Override
                public void onError(int result, String errorMessage) {
                    if (callback != null) {
                        callback.onError(result, errorMessage);
                    }
                }

                @Override
                public void onPreExecute() {
                    if (callback != null) {
                        callback.onPreExecute();
                    }
                }

                @Override
                public void onPostExecute() {
                    if (callback != null) {
                        callback.onPostExecute();
                    }
                }
            });
        }
    }

    @Override
    public String[] getPopupInfo() {
        // Both popup fields must pass StringUtils.checkEmpty; the result is always the pair {image
        // URL, event number} in that order, or null.
        if (mWeekendRootData != null && StringUtils.checkEmpty(mWeekendRootData.getPopu_image_url()) && StringUtils.checkEmpty(mWeekendRootData.getPopu_event_no())) {
            return new String[]{mWeekendRootData.getPopu_image_url(), mWeekendRootData.getPopu_event_no()};
        }

        return null;
    }

    @Override
    public void getMenuInfo(@NonNull Context context, @NonNull final NetworkCallback callback) {
        // Nothing is stored, so every call makes a network request.
        NetworkUtil.getMenuInfo(context, new NetworkCallback<HomeMenuInfoData>() {

            @Override
            public void onSuccess(HomeMenuInfoData response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(int result, String errorMessage) {
                if (callback != null) {
                    callback.onError(result, errorMessage);
                }
            }

            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    callback.onPostExecute();
                }
            }
        });
    }
}
