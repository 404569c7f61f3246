/*
 * Contract for the tag source: save chosen interest codes, read the interest tags, and read the
 * fixed term and area tags, each through a NetworkCallback.
 */
package kr.co.velnozo.app.data.source.tag;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import kr.co.velnozo.app.data.source.BaseDataSource;
import kr.co.velnozo.app.network.NetworkCallback;

public interface TagRemoteDataSource extends BaseDataSource {
    void setInterestTagInfo(@NonNull Context context, @NonNull List<String> interestsCode, @NonNull NetworkCallback callback);
    void getInterestTagInfo(@NonNull Context context, @NonNull NetworkCallback callback);
    void getTermAndAreaTagInfo(@NonNull NetworkCallback callback);
}
