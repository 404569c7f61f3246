/*
 * Read-only related-contents entry: a number, title, image URL, division and coupon flag, mapped
 * from JSON with unknown keys ignored.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import kr.co.velnozo.app.common.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryRelContents
{

    private String contents_no;
    private String title;
    private String rprs_image_url;
    private String cpon_ofer_yn;
    private String contents_dvsn;

    public String getContents_no() {
        return contents_no;
    }

    public String getTitle() {
        return title;
    }

    public String getRprs_image_url() {
        return rprs_image_url;
    }

    public String getContents_dvsn() {
        return contents_dvsn;
    }

    /**
     * Turns the raw flag string into a boolean through StringUtils.checkTrue, which decides what
     * counts as true.
     */
    public boolean getCpon_ofer_yn() {
        return StringUtils.checkTrue(cpon_ofer_yn);
    }

}
