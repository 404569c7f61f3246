/*
 * Stand-in for the Facebook SDK's Graph API request (com.facebook.GraphRequest), which cannot reach
 * Facebook here. "me" answers, for the signed-in user (see LoginManager), the requested fields of
 * id, name, email and picture (picture.data.url); another token gets an error object.
 * The answer comes on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the SDK, which fetches in the background, executeAsync builds the answer at once on the
 * calling thread; only the callback is queued to the main thread.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean failed = me.has("error");
                // The response keeps the error JSON as its object, where the SDK would give null
                // and report it through getError.
                mCallback.onCompleted(failed ? null : me, new GraphResponse(me));
            }
        });
    }

    private JSONObject answer() {
        JSONObject me = new JSONObject();
        try {
            String[] account = LoginManager.getInstance().getAccount(mAccessToken);
            if (account == null) {
                return me.put("error", new JSONObject().put("code", 190).put("message", "Invalid OAuth access token."));
            }
            String fields = mParameters.getString("fields", "id,name");
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        me.put("id", account[0]);
                        break;
                    case "email":
                        me.put("email", account[1]);
                        break;
                    case "name":
                        me.put("name", account[2]);
                        break;
                    case "picture":
                        me.put("picture", new JSONObject().put("data", new JSONObject().put("url", account[3])));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
