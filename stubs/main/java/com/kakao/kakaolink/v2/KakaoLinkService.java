/*
 * Stand-in for the Kakao SDK's KakaoLink (com.kakao.kakaolink.v2.KakaoLinkService), which no Maven
 * registry serves. Like the real one it hands the message to the KakaoTalk app through a
 * "kakaolink://send" intent; when no installed app takes that intent it reports a failure
 * (KakaoTalk not installed). Callbacks come on the calling thread.
 */
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.message.template.TemplateParams;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import org.json.JSONException;

public class KakaoLinkService {

    private static final KakaoLinkService sInstance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return sInstance;
    }

    public void sendDefault(Context context, TemplateParams params, ResponseCallback<KakaoLinkResponse> callback) {
        String templateJson;
        try {
            templateJson = params.toJSONObject().toString();
        } catch (JSONException e) {
            callback.onFailure(new ErrorResult(-500, "invalid template: " + e.getMessage()));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("kakaolink://send"));
        intent.setPackage("com.kakao.talk");
        intent.putExtra("template_json", templateJson);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            callback.onFailure(new ErrorResult(-777, "KakaoTalk is not installed."));
            return;
        }
        context.startActivity(intent);
        callback.onSuccess(new KakaoLinkResponse());
    }
}
