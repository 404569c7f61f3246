/*
 * Holds a list of CustomDate values behind a getter and setter; the list is null until set and is
 * stored as passed.
 */
package kr.co.velnozo.app.data;

import java.util.List;

public class RootCustomDate {

    private List<CustomDate> customDateList;

    public List<CustomDate> getCustomDateList() {
        return customDateList;
    }

    public void setCustomDateList(List<CustomDate> customDateList) {
        this.customDateList = customDateList;
    }

}
