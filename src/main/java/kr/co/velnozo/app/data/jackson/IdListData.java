/*
 * Wraps the list of IdInfo entries bound from a response's listId key.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IdListData extends BaseData {
    private List<IdInfo> listId;

    public List<IdInfo> getListId() {
        return listId;
    }
}
