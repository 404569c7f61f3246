/*
 * Wraps the NoticeData entries bound from the listNoticeInfo key, which stays null if absent.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeRootData extends BaseData {
    private List<NoticeData> listNoticeInfo;

    public List<NoticeData> getListNoticeInfo() {
        return listNoticeInfo;
    }
}
