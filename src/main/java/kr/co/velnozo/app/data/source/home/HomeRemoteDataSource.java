/*
 * Contract for the home repository: lookups of weekend, discover and menu data, a weekend refresh
 * that reports detected changes, popup fields returned as a two-element string array, and calls
 * that drop the weekend or discover data.
 */
package kr.co.velnozo.app.data.source.home;

import android.content.Context;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.data.source.BaseDataSource;
import kr.co.velnozo.app.network.NetworkCallback;

public interface HomeRemoteDataSource extends BaseDataSource {
    public void removeDiscoverData();
    public void removeWeekendData();
    public void getWeekendInfoIfDifference(@NonNull Context context, @NonNull NetworkCallback callback);
    public void getWeekendInfo(@NonNull Context context, @NonNull NetworkCallback callback);
    public void getDiscoverInfo(@NonNull Context context, @NonNull NetworkCallback callback);
    public String[] getPopupInfo();
    public void getMenuInfo(@NonNull Context context, @NonNull NetworkCallback callback);
}
