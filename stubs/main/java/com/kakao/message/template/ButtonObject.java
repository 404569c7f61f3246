/*
 * Stand-in for the Kakao SDK's message templates (com.kakao.message.template), which no Maven
 * registry serves: a button of a message.
 */
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ButtonObject {
    private final String title;
    private final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }

    JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("title", title).put("link", link.toJSONObject());
    }
}
