/*
 * Declares Kakao login and sharing: session setup and result forwarding, sign-in reported through
 * an OnSNSLoginResultCallback, removal of the session callback, and three sharing actions for a
 * content detail, a plain URL and an app recommendation.
 */
package kr.co.velnozo.app.data.source.sns.kakaotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import kr.co.velnozo.app.callback.OnSNSLoginResultCallback;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.data.source.BaseDataSource;

public interface KakaoRemoteDataSource extends BaseDataSource {
    void initialize();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 세션이 열려 있으면 암묵적 오픈, 아니면 카카오 로그인 실행
     *
     * @param activity
     * @param callback
     */
    void signIn(@NonNull Activity activity, @NonNull OnSNSLoginResultCallback callback);

    void removeCallback();

    void shareContents(@NonNull Context context, @NonNull DetailRootData rootData);

    void shareUrl(@NonNull Context context, @NonNull String linkUrl);

    void recommendZumo(@NonNull Context context);
}
