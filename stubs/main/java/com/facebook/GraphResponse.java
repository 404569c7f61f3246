/*
 * Stand-in for the Facebook SDK (com.facebook.GraphResponse), which cannot reach the Graph API
 * here: the answer's JSON.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJSONObject;

    public GraphResponse(JSONObject jsonObject) {
        mJSONObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }
}
