/*
 * Read-only holder for one image link, mapped from JSON with unknown keys ignored.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ContentsImage {

    private String image_link;

    public String getImage_link() {
        return image_link;
    }

}
