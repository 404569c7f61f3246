/*
 * Binds one search result: sequence and content numbers, content type, name, subtitle, image URL
 * and three flags, with unknown JSON keys ignored.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import kr.co.velnozo.app.common.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchData {
    private String seq_no;
    private String cnts_no;
    private String cnts_dvsn;
    private String cnts_name;
    private String sub_titl_1;
    private String imag_url;
    private String zum_yn;
    private String event_yn;
    private String cpon_ofer_yn;

    public String getSeq_no() {
        return seq_no;
    }

    public String getCnts_no() {
        return cnts_no;
    }

    public String getCnts_dvsn() {
        return cnts_dvsn;
    }

    public String getCnts_name() {
        return cnts_name;
    }

    public String getSub_titl_1() {
        return sub_titl_1;
    }

    public String getImag_url() {
        return imag_url;
    }

    /**
     * Only zum_yn is converted, by passing it to StringUtils.checkTrue; event_yn and cpon_ofer_yn
     * come back as raw strings.
     */
    public boolean getZum_yn() {
        return StringUtils.checkTrue(zum_yn);
    }

    public String getEvent_yn() {
        return event_yn;
    }

    public String getCpon_ofer_yn() {
        return cpon_ofer_yn;
    }
}
