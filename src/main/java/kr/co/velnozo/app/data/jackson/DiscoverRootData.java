/*
 * Holds the Discover response that Jackson binds from JSON: a month and week range, one banner
 * event, a code field and four nested lists of discover, editor, interest and category entries.
 * Unknown JSON keys are skipped instead of failing the bind. The class has getters only, so its
 * API offers no way to change the fields after binding.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoverRootData extends BaseData {
    private String month;
    private String week_no;
    /**
     * The week start and end are kept as raw strings; no date parsing happens here, so any format
     * check is left to the caller.
     */
    private String week_start_ymd;
    private String week_end_ymd;
    private String bann_event_no;
    private String bann_event_image_url;
    private String peso_cd;
    /**
     * Each list stays null when its key is absent from the JSON, because nothing here initialises
     * these fields.
     */
    private List<DiscoverInfoData> listDiscInfo;
    private List<DiscoverEditorsData> listEdrcInfo;
    private List<InterestInfoData> listInterestsInfo;
    private List<CategoryData> listCategoryInfo;

    public String getMonth() {
        return month;
    }

    public String getWeek_no() {
        return week_no;
    }

    public String getWeek_start_ymd() {
        return week_start_ymd;
    }

    public String getWeek_end_ymd() {
        return week_end_ymd;
    }

    public String getBann_event_no() {
        return bann_event_no;
    }

    public String getBann_event_image_url() {
        return bann_event_image_url;
    }

    public String getPeso_cd() {
        return peso_cd;
    }

    public List<DiscoverInfoData> getListDiscInfo() {
        return listDiscInfo;
    }

    public List<DiscoverEditorsData> getListEdrcInfo() {
        return listEdrcInfo;
    }

    public List<InterestInfoData> getListInterestsInfo() {
        return listInterestsInfo;
    }

    public List<CategoryData> getListCategoryInfo() {
        return listCategoryInfo;
    }
}
