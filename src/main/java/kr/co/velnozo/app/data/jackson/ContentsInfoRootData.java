/*
 * List response that adds a total count and one list of ContentsInfo items to BaseData's status
 * fields.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ContentsInfoRootData extends BaseData
{
    private int total_list_count;


    /**
     * The getter returns this stored list itself, so changes made by callers show here.
     */
    private List<ContentsInfo> listContentsInfo;


    public int getTotal_list_count() {
        return total_list_count;
    }

    public List<ContentsInfo> getListContentsInfo() {
        return listContentsInfo;
    }
}
