/*
 * Stand-in for the Kakao SDK's message templates (com.kakao.message.template), which no Maven
 * registry serves: a message as the JSON the KakaoLink request carries.
 */
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TemplateParams {
    public abstract JSONObject toJSONObject() throws JSONException;
}
