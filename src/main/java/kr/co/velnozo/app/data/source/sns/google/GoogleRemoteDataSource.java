package kr.co.velnozo.app.data.source.sns.google;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;

import kr.co.velnozo.app.callback.OnSNSLoginResultCallback;
import kr.co.velnozo.app.data.source.BaseDataSource;

/**
 * Contract for Google sign-in bound to an activity. That activity must forward onActivityResult
 * for the sign-in result to arrive.
 */
public interface GoogleRemoteDataSource extends BaseDataSource {
    /**
     * 새로운 구글 세션 생성
     *
     * @param activity
     * @param callback
     */
    void initialize(@NonNull Activity activity, @NonNull OnSNSLoginResultCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 로그아웃
     *
     * @param resultCallback
     */
    void signOut(@NonNull ResultCallback resultCallback);

    /**
     * 로그아웃 후 구글 로그인 화면 실행
     *
     * @param activity
     * @param callback
     */
    void signIn(@NonNull Activity activity, @NonNull OnSNSLoginResultCallback callback);

    /**
     * Releases the client from the given activity's lifecycle and disconnects it.
     */
    void stopAutoManaging(@NonNull Activity activity);
}
