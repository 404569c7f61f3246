/*
 * Visual item holding a type code and an image link, mapped from JSON.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ContentsDpenVisual
{
    private String type; // 이미지(1)/동영상(2)
    private String image_link;

    public enum TYPE {
        IMAGE,
        MOVIE,
    }

    /**
     * "2" gives MOVIE and any other value gives IMAGE; a null type throws.
     */
    public TYPE getType() {
        return type.equalsIgnoreCase("2") ? TYPE.MOVIE : TYPE.IMAGE;
    }

    public String getImage_link() {
        return image_link;
    }

}
