/*
 * Contract for the Naver login source: initialize it with a context, then signIn with an activity
 * and a callback; signOut drops the token.
 */
package kr.co.velnozo.app.data.source.sns.naver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.callback.OnSNSLoginResultCallback;
import kr.co.velnozo.app.data.source.BaseDataSource;

public interface NaverRemoteDataSource extends BaseDataSource {
    void signIn(@NonNull Activity activity, @NonNull OnSNSLoginResultCallback callback);
    void initialize(@NonNull Context context);
    void signOut();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
