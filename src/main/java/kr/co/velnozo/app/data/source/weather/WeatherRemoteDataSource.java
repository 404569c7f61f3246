/*
 * Contract for the weather source: get weather for a sector id through a NetworkCallback.
 */
package kr.co.velnozo.app.data.source.weather;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.source.BaseDataSource;
import kr.co.velnozo.app.network.NetworkCallback;

public interface WeatherRemoteDataSource extends BaseDataSource {
    void getWeatherInfo(@NonNull Context context, @NonNull String sector_id, @NonNull NetworkCallback callback);
}
