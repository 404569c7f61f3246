/*
 * Stand-in for the Kakao SDK's message templates (com.kakao.message.template), which no Maven
 * registry serves: a text message with a link.
 */
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class TextTemplate extends TemplateParams {
    private final String text;
    private final LinkObject link;

    private TextTemplate(String text, LinkObject link) {
        this.text = text;
        this.link = link;
    }

    public static Builder newBuilder(String text, LinkObject link) {
        return new Builder(text, link);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("object_type", "text").put("text", text).put("link", link.toJSONObject());
    }

    public static class Builder {
        private final String text;
        private final LinkObject link;

        Builder(String text, LinkObject link) {
            this.text = text;
            this.link = link;
        }

        public TextTemplate build() {
            return new TextTemplate(text, link);
        }
    }
}
