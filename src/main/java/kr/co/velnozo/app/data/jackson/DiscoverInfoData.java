/*
 * Read-only discovery entry: a display order number, content number, title, content type code and
 * name, and banner image URL, mapped from JSON with unknown keys ignored.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class DiscoverInfoData
{
    /**
     * Because this is an int, it stays 0 if never set, which cannot be told apart from a real
     * order of 0.
     */
    private int order_num;

    private String contents_no;
    private String title;
    private String contents_type;
    private String contents_type_name;
    private String bann_image_url;

    public String getContents_no() {
        return contents_no;
    }

    public String getTitle() {
        return title;
    }

    public String getContents_type() {
        return contents_type;
    }

    public String getContents_type_name() {
        return contents_type_name;
    }

    public String getBann_image_url() {
        return bann_image_url;
    }

    public int getOrder_num() {
        return order_num;
    }
}
