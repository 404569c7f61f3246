/*
 * Stand-in for the Kakao SDK's message templates (com.kakao.message.template), which no Maven
 * registry serves: the content block of a feed message.
 */
package com.kakao.message.template;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentObject {
    private final String title;
    private final String imageUrl;
    private final LinkObject link;
    private final int imageWidth;
    private final int imageHeight;

    private ContentObject(Builder builder) {
        title = builder.title;
        imageUrl = builder.imageUrl;
        link = builder.link;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    public LinkObject getLink() {
        return link;
    }

    JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject().put("title", title).put("image_url", imageUrl).put("link", link.toJSONObject());
        if (imageWidth > 0) {
            json.put("image_width", imageWidth);
        }
        if (imageHeight > 0) {
            json.put("image_height", imageHeight);
        }
        return json;
    }

    /**
     * No description can be set here, unlike the Kakao SDK's content builder, which has a
     * description setter.
     */
    public static class Builder {
        private final String title;
        private final String imageUrl;
        private final LinkObject link;
        private int imageWidth;
        private int imageHeight;

        Builder(String title, String imageUrl, LinkObject link) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public Builder setImageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
            return this;
        }

        public Builder setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
