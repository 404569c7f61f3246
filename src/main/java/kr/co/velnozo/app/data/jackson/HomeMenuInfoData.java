/*
 * Carries the home menu response bound by Jackson: the user's name and grade code, a banner event,
 * an app id and two Y/N-style flags, with unknown JSON keys ignored.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import kr.co.velnozo.app.common.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeMenuInfoData extends BaseData {
    private String name;
    private String memr_grad_cd;
    private String bann_event_no;
    private String bann_event_image_url;
    private String push_yn;
    private String appId;
    private String notc_new_yn;

    public String getName() {
        return name;
    }

    public String getMemr_grad_cd() {
        return memr_grad_cd;
    }

    public String getBann_event_no() {
        return bann_event_no;
    }

    public String getBann_event_image_url() {
        return bann_event_image_url;
    }

    /**
     * Both flag getters pass the stored text to StringUtils.checkTrue and return its boolean, so
     * callers never see the raw value.
     */
    public boolean getPush_yn() {
        return StringUtils.checkTrue(push_yn);
    }

    public String getAppId() {
        return appId;
    }

    public boolean getNotc_new_yn() {
        return StringUtils.checkTrue(notc_new_yn);
    }
}
