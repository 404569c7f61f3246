/*
 * Declares Facebook login and sharing: setup, forwarding of activity results, sign-in reported
 * through an OnSNSLoginResultCallback, sign-out, and sharing either a content detail or a plain
 * URL from an activity.
 */
package kr.co.velnozo.app.data.source.sns.facebook;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.callback.OnSNSLoginResultCallback;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.data.source.BaseDataSource;

public interface FacebookRemoteDataSource extends BaseDataSource {
    void initialize();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void signIn(@NonNull Activity activity, @NonNull OnSNSLoginResultCallback callback);

    void signOut();

    void shareContents(@NonNull Activity activity, @NonNull DetailRootData detailRootData);

    void shareUrl(@NonNull Activity activity, @NonNull String url);
}
