/*
 * Holds the my-page response bound by Jackson: name, grade code, id, out_auth_tag, a total count,
 * and lists of interests and MyPageZumInfo entries.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MyPageRootData extends BaseData {
    private String name;
    private String memr_grad_cd;
    private String id;
    private String out_auth_tag;
    /**
     * A primitive int, so it reads 0 when the key is absent; it is bound separately from
     * listZumInfo, and nothing here ties it to that list's size.
     */
    private int total_zum_count;
    private List<InterestInfoData> listInterestsInfo;
    private List<MyPageZumInfo> listZumInfo;

    public String getName() {
        return name;
    }

    public String getMemr_grad_cd() {
        return memr_grad_cd;
    }

    public String getId() {
        return id;
    }

    public String getOut_auth_tag() {
        return out_auth_tag;
    }

    public int getTotal_zum_count() {
        return total_zum_count;
    }

    public List<InterestInfoData> getListInterestsInfo() {
        return listInterestsInfo;
    }

    public List<MyPageZumInfo> getListZumInfo() {
        return listZumInfo;
    }
}
