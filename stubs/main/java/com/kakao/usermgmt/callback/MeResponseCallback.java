/*
 * Stand-in for the Kakao SDK (com.kakao.usermgmt.callback), which no Maven registry serves.
 */
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback extends ResponseCallback<UserProfile> {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onNotSignedUp();
}
