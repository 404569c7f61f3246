/*
 * Fetches weather for a sector through NetworkUtil and keeps the last result with its sector id. A
 * repeat request for the same sector is answered from that copy on the caller's thread, without
 * the pre- and post-execute calls.
 */
package kr.co.velnozo.app.data.source.weather;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.jackson.WeatherRootData;
import kr.co.velnozo.app.network.NetworkCallback;
import kr.co.velnozo.app.network.NetworkUtil;

public class WeatherDataRepository implements WeatherRemoteDataSource {

    private static WeatherDataRepository sInstance = null;
    private WeatherRootData mWeatherRootData = null;
    /**
     * Key for mWeatherRootData; both are set together, only on a successful fetch.
     */
    private String mSectorID = null;

    public static synchronized WeatherDataRepository getInstance() {
        if(sInstance == null) {
            sInstance = new WeatherDataRepository();
        }
        return sInstance;
    }

    @Override
    public void clearData() {
        // Clears the cached data but keeps sInstance, unlike the tag repository.
        mWeatherRootData = null;
        mSectorID = null;
    }

    @Override
    public void getWeatherInfo(@NonNull Context context, @NonNull final String sector_id, @NonNull final NetworkCallback callback) {
        // The match ignores case: a cache held for "ab12" answers a request for "AB12"; any other
        // id, or a null one, goes to the network.
        if (mWeatherRootData != null && mSectorID != null
                && sector_id != null && mSectorID.equalsIgnoreCase(sector_id)) {
            if (callback != null)
                callback.onSuccess(mWeatherRootData);
        } else {
            NetworkUtil.getWeatherInfo(context, sector_id, new NetworkCallback<WeatherRootData>() {
                @Override
                public void onSuccess(WeatherRootData response) {
                    // Stored only on success, so a failed request keeps the previous sector's
                    // data.
                    mSectorID = sector_id;
                    mWeatherRootData = response;
                    if (callback != null)
                        callback.onSuccess(mWeatherRootData);
                }

                @Override
                public void onError(int result, String error) {
                    if (callback != null)
                        callback.onError(result, error);
                }

                @Override
                public void onPreExecute() {
                    if (callback != null)
                        callback.onPreExecute();
                }

                @Override
                public void onPostExecute() {
                    if (callback != null)
                        callback.onPostExecute();
                }
            });
        }
    }
}
