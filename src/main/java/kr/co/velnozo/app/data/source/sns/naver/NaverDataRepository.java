/*
 * Signs a user in through the Naver login SDK, reads their profile from the Naver open API and
 * hands it to a callback. initialize must run before signIn, because it sets the OAuthLogin
 * instance and context that every other method reads. signIn clears any token and opens the login
 * screen, and the SDK then reports to mOAuthLoginHandler. On success that handler starts
 * NaverRequestApiTask, which loads the profile off the main thread and parses it back on the main
 * thread. It then calls onResult or onFail on the stored callback, and finally signOut deletes the
 * token in the background.
 */
package kr.co.velnozo.app.data.source.sns.naver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.velnozo.app.Zlog;
import kr.co.velnozo.app.callback.OnSNSLoginResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NaverDataRepository implements NaverRemoteDataSource {

    /**
     * Client id, secret and name are passed to OAuthLogin.init in initialize.
     */
    private final String OAUTH_CLIENT_ID = "YOUR_NAVER_CLIENT_ID";
    private final String OAUTH_CLIENT_SECRET = "YOUR_NAVER_CLIENT_SECRET";
    private final String OAUTH_CLIENT_NAME = "ZUMO";
    /**
     * Created by getInstance on first use. clearData drops only this reference, so the next
     * getInstance builds a new object that needs initialize again.
     */
    private static NaverDataRepository sInstance = null;

    private OAuthLogin mNaverOAuthLoginInstance;
    private Context mContext;
    private OnSNSLoginResultCallback mOnSNSLoginResultCallback;

    public static NaverDataRepository getInstance() {
        if (sInstance == null)
            sInstance = new NaverDataRepository();

        return sInstance;
    }

    @Override
    public void clearData() {
        sInstance = null;
    }

    @Override
    public void signIn(@NonNull Activity activity, @NonNull OnSNSLoginResultCallback callback) {
        // Kept in a field because the outcome arrives later, through mOAuthLoginHandler and the
        // profile task; a second signIn replaces the earlier callback.
        mOnSNSLoginResultCallback = callback;
        // Removes any stored token so each sign-in goes through the login screen again; without
        // initialize first, mNaverOAuthLoginInstance is null here.
        mNaverOAuthLoginInstance.logoutAndDeleteToken(mContext);
        mNaverOAuthLoginInstance.startOauthLoginActivity(activity, mOAuthLoginHandler);
    }

    @Override
    public void signOut() {
        // Runs the token deletion through NaverRequestLogoutApiTask and returns before it
        // finishes.
        new NaverRequestLogoutApiTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void initialize(Context context) {
        // Reused by every token read in the handler and in both tasks.
        mContext = context;
        mNaverOAuthLoginInstance = OAuthLogin.getInstance();
        mNaverOAuthLoginInstance.init(context, OAUTH_CLIENT_ID, OAUTH_CLIENT_SECRET, OAUTH_CLIENT_NAME);
        // Drops any token left from an earlier session at startup.
        mNaverOAuthLoginInstance.logoutAndDeleteToken(context);
    }

    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            // Only success leads to the profile fetch; on failure onFail gets the error description.
            if (success) {
                // Expiry, token type and state are read only to be logged.
                long expiresAt = mNaverOAuthLoginInstance.getExpiresAt(mContext);
                String tokenType = mNaverOAuthLoginInstance.getTokenType(mContext);
                Zlog.d("myLog","String.valueOf(expiresAt)  "+String.valueOf(expiresAt));
                Zlog.d("myLog","tokenType  "+tokenType);
                Zlog.d("myLog","mOAuthLoginInstance.getState(mContext).toString()  "+mNaverOAuthLoginInstance.getState(mContext).toString());
                getUserInformation();
            } else {
                mNaverOAuthLoginInstance.getLastErrorCode(mContext).getCode();
                mNaverOAuthLoginInstance.getLastErrorDesc(mContext);
                if (mOnSNSLoginResultCallback != null)
                    mOnSNSLoginResultCallback.onFail(mNaverOAuthLoginInstance.getLastErrorDesc(mContext));
            }
        }
    };

    /**
     * Returns at once; the callback hears back only when NaverRequestApiTask ends.
     */
    private void getUserInformation() {
        new NaverRequestApiTask().execute();
    }

    private class NaverRequestApiTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
         */
        private String result;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String at = mNaverOAuthLoginInstance.getAccessToken(mContext);
            result = getNaverProfile(at);
            Zlog.e("qsef","res = "+result);

            return null;
        }

        /**
         * Returns the raw body; on any exception it returns whatever was appended so far, often an
         * empty string.
         */
        private String getNaverProfile(String at){
            StringBuffer response = new StringBuffer();
            String token = at;// 네이버 로그인 접근 토큰;
            // A token "abc" gives the header value "Bearer abc".
            String header = "Bearer " + token; // Bearer 다음에 공백 추가

            HttpURLConnection con = null;
            BufferedReader br = null;
            try {
                // The profile API host can be pointed elsewhere (e.g. a local server) by the system
                // property "velnozo.naver.api.url".
                String apiURL = System.getProperty("velnozo.naver.api.url", "https://openapi.naver.com") + "/v1/nid/me";
                java.net.URL url = new URL(apiURL);
                con = (HttpURLConnection)url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Authorization", header);
                int responseCode = con.getResponseCode();
                if(responseCode==200) { // 정상 호출
                    br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                } else {  // 에러 발생
                    // Reading the error body lets onPostExecute pass the server's error text to
                    // onFail; if there is no error stream, the reader constructor throws and an
                    // empty string results.
                    br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                }
                String inputLine;
                // Lines are joined without separators, which leaves the JSON parseable.
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
                System.out.println(response.toString());
            } catch (Exception e) {
                System.out.println(e);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ignored) {
                    }
                }
                if (con != null) con.disconnect();
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(Void content) {
            String email = "";
            String name = "";
            String id = "";
            String profile_image = "";
            try {
                // A body without a "response" key (an error reply), or an empty string (a network
                // failure), throws JSONException here; onFail then gets that body. Any single
                // missing key stays "".
                JSONObject resOb = (JSONObject) new JSONObject(result).get("response");
                if (resOb.has("email"))         email            = resOb.getString("email");
                if (resOb.has("name"))           name             = resOb.getString("name");
                if (resOb.has("id"))                 id         = resOb.getString("id");
                if (resOb.has("profile_image"))profile_image = resOb.getString("profile_image");
            } catch (JSONException e) {
                e.printStackTrace();
                if (mOnSNSLoginResultCallback != null)
                    mOnSNSLoginResultCallback.onFail(result);
                signOut();
                return;
            }

            //프로필 조회 결과를 callback 으로 전달
            if (mOnSNSLoginResultCallback != null)
                mOnSNSLoginResultCallback.onResult("V", id, email, name, profile_image);

            signOut();
        }
    }

    private class NaverRequestLogoutApiTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Guards a signOut that runs before initialize has created the instance.
            if (mNaverOAuthLoginInstance != null) {
                mNaverOAuthLoginInstance.logoutAndDeleteToken(mContext);
            }
            return null;
        }
    }


}
