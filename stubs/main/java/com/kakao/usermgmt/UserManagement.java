/*
 * Stand-in for the Kakao SDK's user API (com.kakao.usermgmt.UserManagement), which no Maven
 * registry serves: "me" answers the account the open Session signed in (see Session), or reports
 * the session closed. Callbacks come on the main thread.
 */
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.List;

public class UserManagement {

    public static void requestMe(final MeResponseCallback callback, List<String> propertyKeys, boolean secureResource) {
        final String[] account = Session.getCurrentSession().getAccount();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
                    return;
                }
                long id;
                try {
                    id = Long.parseLong(account[0]);
                } catch (NumberFormatException e) {
                    callback.onFailure(new ErrorResult(-777, "invalid user id: " + account[0]));
                    return;
                }
                callback.onSuccess(new UserProfile(id, account[1], account[2], account[3]));
            }
        });
    }
}
