/*
 * Checks a secure session by posting session_id, auth_data and the app id and version from the
 * XecureAppShield singleton as a UTF-8 form to its checkSecureSession URL. The verdict comes only
 * from response headers: checkResult decides success, while code and msge are stored for the
 * getters. Call CSSProcess first, then read getResponseCode and getResponseMsg. setXASContext must
 * already have set the domain, because the URL getter returns null without it.
 */
package com.nortevia.xas;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CheckSecureSession {
    private String mResponseCode = "";
    private String mResponseMsg = "";
    private boolean loginSuccess = false;

    public boolean CSSProcess(String aSessionId, String aAuthData, String aUserId, String aUserPassword) {
        HttpClient http = new DefaultHttpClient();
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("session_id", aSessionId));
            nameValuePairs.add(new BasicNameValuePair("auth_data", aAuthData));
            nameValuePairs.add(new BasicNameValuePair("app_id", XecureAppShield.getInstance().getAppId()));
            nameValuePairs.add(new BasicNameValuePair("app_ver", XecureAppShield.getInstance().getAppver()));
            HttpParams params = http.getParams();
            // Connect and read timeouts are both 5000 ms, so a silent server makes execute throw,
            // and the catch turns that into false.
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            HttpPost httpPost = new HttpPost(XecureAppShield.getInstance().getCheckSecureSessioinUrl());

            UrlEncodedFormEntity entRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            httpPost.setEntity(entRequest);

            HttpResponse response = http.execute(httpPost);
            Header header[] = response.getAllHeaders();

            String result = null;

            // Header names match exactly and case-sensitively, and a repeated name keeps its last
            // value. Code and message are not reset per call, so they keep earlier values when
            // their headers are absent.
            for (int i = 0; i < header.length; i++) {
                if (header[i].getName().equals("checkResult")) {
                    result = header[i].getValue();
                } else if (header[i].getName().equals("code")) {
                    mResponseCode = header[i].getValue();
                } else if (header[i].getName().equals("msge")) {
                    mResponseMsg = header[i].getValue();
                }
            }
            // Only the exact value "OK" counts as success; a missing checkResult leaves result
            // null, and the resulting exception is caught as a failure.
            if (result.equals("OK")) {
                loginSuccess = true;
            } else {
                loginSuccess = false;
            }
        } catch (Exception e) {
            loginSuccess = false;
        } finally {
            // Shutting down in finally releases the connection on every path, including failures.
            http.getConnectionManager().shutdown();
        }

        return loginSuccess;
    }

    public String getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMsg() {
        return mResponseMsg;
    }
}
