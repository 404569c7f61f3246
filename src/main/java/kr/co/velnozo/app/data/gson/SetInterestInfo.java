/*
 * Wraps one selected category code and turns it into a JSON object whose selected_cd field holds
 * that code as an integer.
 */
package kr.co.velnozo.app.data.gson;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *
 * 관심카테고리 저장을 위한 코드.
 * </pre>
 *
 */
public class SetInterestInfo
{
    private String selected_cd; // 카테고리 정보.

    public SetInterestInfo(@NonNull String cd) {
        this.selected_cd = cd;
    }

    public String getSelected_cd() {
        return selected_cd;
    }

    public JSONObject getJSONObject()
    {
        JSONObject JSON = new JSONObject();

        try {
            // A non-numeric code such as "a1" makes parseInt throw a NumberFormatException, which
            // this catch does not handle.
            JSON.put("selected_cd",Integer.parseInt(selected_cd));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return JSON;
    }
}
