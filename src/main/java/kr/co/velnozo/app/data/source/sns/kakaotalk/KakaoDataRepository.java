/*
 * Handles Kakao login and KakaoLink sharing through the Kakao SDK's current Session. initialize
 * registers a fresh session callback. signIn stores the caller's login callback and then opens the
 * session, or re-checks one that is already open. The host activity must pass results to
 * onActivityResult so the SDK can finish the login. When the session opens, getUserInformation
 * requests the profile. On success it reports the profile to the login callback and unregisters
 * the session callback, so initialize must run again before the next login can report anything.
 * The sharing methods each build a message template and send it through KakaoLinkService without
 * touching the login state.
 */
package kr.co.velnozo.app.data.source.sns.kakaotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.TextTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;

import java.util.ArrayList;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.Zlog;
import kr.co.velnozo.app.ZumoApplication;
import kr.co.velnozo.app.callback.OnSNSLoginResultCallback;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.widget.CustomToast;

public class KakaoDataRepository implements KakaoRemoteDataSource {

    private static KakaoDataRepository sInstance = null;

    /**
     * The session callback this repository registered; null until initialize runs, and still set
     * after removeCallback.
     */
    private KakaoSessionCallback mKakaoCallbackManager;
    private OnSNSLoginResultCallback mOnSNSLoginResultCallback;

    public static KakaoDataRepository getInstance() {
        if (sInstance == null) {
            sInstance = new KakaoDataRepository();
        }

        return sInstance;
    }

    /**
     * The session callback is unregistered before the singleton is dropped, so the abandoned
     * instance stops reacting to session events.
     */
    public void clearData() {
        removeCallback();
        sInstance = null;
    }

    @Override
    public void signIn(@NonNull Activity activity, @NonNull OnSNSLoginResultCallback callback) {
        mOnSNSLoginResultCallback = callback;

        // A session that is already open is re-checked with checkAndImplicitOpen instead of being
        // reopened. Otherwise the login flow starts with AuthType.KAKAO_LOGIN_ALL from the given
        // activity.
        if (Session.getCurrentSession().isOpened()) {
            Session.getCurrentSession().checkAndImplicitOpen();
        }

        else {
            Session.getCurrentSession().open(AuthType.KAKAO_LOGIN_ALL, activity);
        }
    }

    @Override
    public void initialize() {
        // The earlier press's callback is removed first, so only the latest one stays registered.
        removeCallback();
        mKakaoCallbackManager = new KakaoSessionCallback();
        Session.getCurrentSession().addCallback(mKakaoCallbackManager);
    }

    /**
     * Links session events to this repository. An opened session leads to the profile request. A
     * failed open is received but produces no call on the login callback.
     */
    private class KakaoSessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            //사용자 정보 요청
            getUserInformation();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            if (exception != null) {
                if (mOnSNSLoginResultCallback != null) {
                }
            }
        }
    }

    /**
     * 사용자의 정보를 요청합니다.
     */
    private void getUserInformation() {
        // These keys name the profile properties asked for: email, nickname and the two image
        // fields.
        ArrayList<String> propertyKeys = new ArrayList<>();
        propertyKeys.add("kaccount_email");
        propertyKeys.add("nickname");
        propertyKeys.add("profile_image");
        propertyKeys.add("thumbnail_image");

        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                String message = "failed to get user info. msg=" + errorResult;
                Logger.d(message);

                // An error code equal to -777 is passed over without logging, and any other code
                // logs a failure. In neither case is the login callback told.
                int ErrorCode = errorResult.getErrorCode();
                int ClientErrorCode = -777;

                if (ErrorCode == ClientErrorCode) {
                } else {
                    Zlog.d("TAG", "오류로 카카오로그인 실패 ");
                }
            }

            // The session-closed and not-signed-up outcomes are ignored, so the login callback
            // gets nothing for them.
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
            }

            @Override
            public void onNotSignedUp() {
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                Logger.d("UserProfile : " + userProfile);

                String email = userProfile.getEmail();
                String profile_image = userProfile.getProfileImagePath();
                // The numeric user id is converted with String.valueOf, so the callback receives a
                // string id like the other fields.
                String id = String.valueOf(userProfile.getId());
                String name = userProfile.getNickname();

                Zlog.d("asdf", "profileUrl = " + profile_image + " : userId = " + id + " : " + email + " = " + name);

                if (mOnSNSLoginResultCallback != null) {
                    // The callback receives the literal "K", then the id, email, nickname and
                    // profile image path, in that order.
                    mOnSNSLoginResultCallback.onResult("K", id, email, name, profile_image);
                }

                // Unregistering here means a later session open does not repeat the profile
                // request until initialize adds a new callback.
                removeCallback();
            }
        }, propertyKeys, false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The session handles only results that belong to its login flow; anything else passes
        // through with no effect.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    public void removeCallback() {
        // Removes whatever mKakaoCallbackManager currently holds. It is called before initialize
        // adds a new callback, after a successful profile fetch, and from clearData.
        Session.getCurrentSession().removeCallback(mKakaoCallbackManager);
    }

    /**
     * 컨텐츠 내용 공유하기
     *
     * @param context
     * @param rootData
     */
    public void shareContents(@NonNull final Context context,
                              @NonNull DetailRootData rootData) {
        String linkUrl;

        // Content with a coupon offer links to the shared event page without a content number; all
        // other content links to a page built from its content number.
        if( rootData.isCpon_ofer_YN() ) {
            linkUrl = "http://www.sharehost.example:8080/api/contents/sharedEvent/";
        } else {
            linkUrl = "http://www.sharehost.example:8080/api/contents/sharedInfoNew/A" + rootData.getContents_no() + "/Y";
        }

        // The feed shows the title and the representative image, whose path is appended to a fixed
        // image host. The content tap and the first button open the same web link. The second
        // button passes execution parameters built from the content number to the app on Android
        // and iOS.
        FeedTemplate params = FeedTemplate
                .newBuilder(ContentObject.newBuilder(rootData.getTitle(),
                        "http://image.cdnhost.example" + rootData.getRprs_image_url(),
                        LinkObject.newBuilder().setWebUrl(linkUrl)
                                .setMobileWebUrl(linkUrl).build()).build())
                .addButton(new ButtonObject("웹페이지에서 보기", LinkObject.newBuilder()
                        .setWebUrl(linkUrl)
                        .setMobileWebUrl(linkUrl)
                        .build()))
                .addButton(new ButtonObject("ZUMO앱으로 보기", LinkObject.newBuilder()
                        .setAndroidExecutionParams("contentsNo=" + rootData.getContents_no() + "&category=" + rootData.getContents_no())
                        .setIosExecutionParams("contentsNo=" + rootData.getContents_no() + "&category=" + rootData.getContents_no()).build())).build();

        KakaoLinkService.getInstance().sendDefault(context, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Zlog.e(getClass().getSimpleName(), errorResult.toString());
                // A send failure is logged and shown to the user as a toast with the SDK's error
                // message.
                CustomToast.show(context, errorResult.getErrorMessage());
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
                // 템플릿 밸리데이션과 쿼터 체크가 성공적으로 끝남. 톡에서 정상적으로 보내졌는지 보장은 할 수 없다. 전송 성공 유무는 서버콜백 또는 클라이언트 로깅으로 확인할 필요가 있음.
            }
        });
    }

    /**
     * 카카오톡으로 링크 텍스트 공유하기
     *
     * @param context
     * @param linkUrl
     */
    public void shareUrl(@NonNull final Context context,
                         @NonNull final String linkUrl) {
        // The link URL itself is the message text; the attached LinkObject has no URLs set.
        TextTemplate params = TextTemplate
                .newBuilder(linkUrl,
                        LinkObject.newBuilder().build()).build();

        KakaoLinkService.getInstance().sendDefault(context, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                // Failures here are only logged, with no toast shown to the user.
                Logger.e(errorResult.toString());
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {

            }
        });
    }

    /**
     * 카카오톡으로 zumo 추천하기
     *
     * @param context
     */
    public void recommendZumo(@NonNull final Context context) {
        // The analytics event is sent before the message is built, so it is counted even when
        // sending fails.
        ZumoApplication.sendGA(context.getString(R.string.ga_recommend_kakaotalk));

        ContentObject contentObject = ContentObject.newBuilder("새로운 주말의 발견!\n놓쳐서는 안될 이번 주 놀거리, 할거리, 먹거리를 ZUMO에서 찾아보세요.\n요즘 가장 핫한 여가 트렌드를 알려드립니다.\n모르면 손해 주말 가이드 APP",
                "http://203.0.113.64/assets/img/app/zumo_kakao_img.jpg",
                LinkObject.newBuilder().setWebUrl("http://sharehost.example").setMobileWebUrl("http://sharehost.example").build())
                .setImageHeight(453).setImageWidth(1000).build();

        Log.i("TAG", contentObject.getLink().getMobileWebUrl() + ", " + contentObject.getLink().getWebUrl());

        // The single button opens the app with fixed execution parameters and no content number.
        FeedTemplate params = FeedTemplate
                .newBuilder(contentObject)
                .addButton(new ButtonObject("ZUMO 시작하기", LinkObject.newBuilder()
                        .setAndroidExecutionParams("contentsNo=&category=normal")
                        .setIosExecutionParams("contents=android&contentsNo=android&contentsType=").build()))
                .build();

        KakaoLinkService.getInstance().sendDefault(context, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Zlog.e(getClass().getSimpleName(), errorResult.toString());
                // As in shareContents, a failure is logged and shown to the user as a toast.
                CustomToast.show(context, errorResult.getErrorMessage());
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {
                // 템플릿 밸리데이션과 쿼터 체크가 성공적으로 끝남. 톡에서 정상적으로 보내졌는지 보장은 할 수 없다. 전송 성공 유무는 서버콜백 또는 클라이언트 로깅으로 확인할 필요가 있음.
            }
        });
    }
}
