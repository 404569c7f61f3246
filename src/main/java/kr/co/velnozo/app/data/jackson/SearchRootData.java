/*
 * Holds one set of search results from listContentsSearch plus the iTotalRecords count, which is a
 * primitive int and so reads 0 when the key is missing.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchRootData extends BaseData {
    private int iTotalRecords;
    private List<SearchData> listContentsSearch;

    public int getiTotalRecords() {
        return iTotalRecords;
    }

    public List<SearchData> getListContentsSearch() {
        return listContentsSearch;
    }
}
