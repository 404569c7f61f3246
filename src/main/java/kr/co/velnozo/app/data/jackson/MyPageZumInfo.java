/*
 * Binds one entry of the my-page list: content numbers and type, title, subtitle, image URL and
 * two flag strings, all kept as raw text.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPageZumInfo {
    private String intr_cnts_no;
    private String contents_no;
    private String contents_dvsn;
    private String title;
    private String sub_titl_1;
    private String image_url;
    private String event_yn;
    private String cpon_ofer_yn;

    public String getIntr_cnts_no() {
        return intr_cnts_no;
    }

    public String getContents_no() {
        return contents_no;
    }

    public String getContents_dvsn() {
        return contents_dvsn;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_titl_1() {
        return sub_titl_1;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * event_yn and cpon_ofer_yn come back unconverted, with no Y/N-to-boolean step, so callers
     * must read the text themselves.
     */
    public String getEvent_yn() {
        return event_yn;
    }

    public String getCpon_ofer_yn() {
        return cpon_ofer_yn;
    }
}
