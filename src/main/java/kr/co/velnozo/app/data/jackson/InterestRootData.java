/*
 * Wraps the interest options bound from the listInterestsInfo key; the list stays null when that
 * key is missing.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InterestRootData extends BaseData {
    private List<InterestInfoData> listInterestsInfo;

    public List<InterestInfoData> getListInterestsInfo() {
        return listInterestsInfo;
    }
}
