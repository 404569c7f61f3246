/*
 * Describes one list item bound by Jackson: its number, title, subtitle, an expr_YN flag and three
 * nested content lists, with unknown JSON keys skipped.
 */
package kr.co.velnozo.app.data.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemInfo {
    private String list_item_no;
    private String title;
    private String sub_titl_1;
    private String expr_YN;
    private List<ContentsDpenVisual> listContentsDpenVisual;
    private List<ContentsRcmdCaus> listContentsRcmdCaus;
    private List<ContentsDpenDetail> listContentsDpenDetail;

    public String getList_item_no() {
        return list_item_no;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_titl_1() {
        return sub_titl_1;
    }

    /**
     * Returns true only when expr_YN is y or Y in either case; a missing value or any other text
     * counts as false.
     */
    public boolean isExpr_YN() {
        return expr_YN == null ? false : expr_YN.equalsIgnoreCase("y");
    }

    public List<ContentsDpenVisual> getListContentsDpenVisual() {
        return listContentsDpenVisual;
    }

    public List<ContentsRcmdCaus> getListContentsRcmdCaus() {
        return listContentsRcmdCaus;
    }

    public List<ContentsDpenDetail> getListContentsDpenDetail() {
        return listContentsDpenDetail;
    }
}
