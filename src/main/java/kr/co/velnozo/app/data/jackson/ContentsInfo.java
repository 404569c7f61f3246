/*
 * List item for one content: a number, division, title, subtitle, representative image URL and
 * three flag strings. It is mapped from JSON and can also be filled through setters. The zum flag
 * is read as a boolean through StringUtils.checkTrue, while the event and coupon flags come back
 * as raw strings.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import kr.co.velnozo.app.common.StringUtils;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ContentsInfo {

    private String contents_no;
    private String contents_dvsn;
    private String title;
    private String sub_titl_1;
    private String rprs_image_url; // 대표이미지
    private String zum_YN;
    private String event_yn;
    private String cpon_ofer_yn;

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

    public String getRprs_image_url() {
        return rprs_image_url;
    }

    /**
     * The getter returns a boolean while setZum_YN takes the raw string, so a value that is set
     * and then read back passes through checkTrue.
     */
    public boolean getZum_YN() {
        return StringUtils.checkTrue(zum_YN);
    }


    public void setContents_no(String contents_no) {
        this.contents_no = contents_no;
    }

    public void setContents_dvsn(String contents_dvsn) {
        this.contents_dvsn = contents_dvsn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSub_titl_1(String sub_titl_1) {
        this.sub_titl_1 = sub_titl_1;
    }

    public void setRprs_image_url(String rprs_image_url) {
        this.rprs_image_url = rprs_image_url;
    }

    public void setZum_YN(String zum_YN) {
        this.zum_YN = zum_YN;
    }

    public String getEvent_yn() {
        return event_yn;
    }

    public void setEvent_yn(String event_yn) {
        this.event_yn = event_yn;
    }

    /**
     * Unlike CategoryRelContents, this class returns the coupon flag unconverted, so callers must
     * interpret the string themselves.
     */
    public String getCpon_ofer_yn() {
        return cpon_ofer_yn;
    }

    public void setCpon_ofer_yn(String cpon_ofer_yn) {
        this.cpon_ofer_yn = cpon_ofer_yn;
    }
}
