/*
 * Full detail response for one content item; it extends BaseData, is mapped from JSON, and can be
 * passed between Android components as a Parcelable. Only the 24 string fields cross a parcel:
 * writeToParcel writes them and the Parcel constructor reads them back in the same order. The
 * lists and BaseData's status fields are not written, so a copy rebuilt from a parcel has null
 * lists, a null version and message, and a return code of 0. Flag strings are exposed as booleans
 * that are true only for "y" in either case.
 */
package kr.co.velnozo.app.data.jackson;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailRootData extends BaseData implements Parcelable
{

    /**
     * This no-argument constructor lets Jackson create the object; in that case contents_dvsn
     * starts as an empty string rather than null.
     */
    public DetailRootData() { }

    /**
     * 역직렬화를 구현한 함수입니다.
     * @param in _in
     */
    protected DetailRootData(Parcel in)
    {
        // Reads must follow writeToParcel's order exactly. Parcel strings carry no names, so
        // adding or moving a field on only one side shifts every later value into the wrong field.
        // A null string written out comes back as null, replacing contents_dvsn's empty-string
        // default.
        contents_dvsn = in.readString();
        contents_no = in.readString();
        title = in.readString();
        sub_titl_1 = in.readString();
        sub_titl_2 = in.readString();
        detail_info = in.readString();
        tip1 = in.readString();
        tip2 = in.readString();
        tip3 = in.readString();
        tel = in.readString();
        homepage = in.readString();
        address = in.readString();
        cpon_ofer_YN = in.readString();
        dpen_url = in.readString();
        dpen_button_name = in.readString();
        zum_YN = in.readString();
        event_YN = in.readString();
        mapx = in.readString();
        mapy = in.readString();
        rprs_image_url = in.readString();
        expr_YN = in.readString();
        bann_event_no = in.readString();
        bann_event_image_url = in.readString();
        event_url = in.readString();
    }

    /**
     * The framework finds CREATOR by name to rebuild single instances from a parcel through the
     * Parcel constructor, and to size arrays of them.
     */
    public static final Creator<DetailRootData> CREATOR = new Creator<DetailRootData>() {
        @Override
        public DetailRootData createFromParcel(Parcel in) {
            return new DetailRootData( in );
        }

        @Override
        public DetailRootData[] newArray(int size) {
            return new DetailRootData[size];
        }
    };


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * 직렬화를 구현한 함수 입니다.
     * @param dest _dest
     * @param flags _flags (useless)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor; the lists and BaseData's fields are
        // left out.
        dest.writeString(contents_dvsn);
        dest.writeString(contents_no);
        dest.writeString(title);
        dest.writeString(sub_titl_1);
        dest.writeString(sub_titl_2);
        dest.writeString(detail_info);
        dest.writeString(tip1);
        dest.writeString(tip2);
        dest.writeString(tip3);
        dest.writeString(tel);
        dest.writeString(homepage);
        dest.writeString(address);
        dest.writeString(cpon_ofer_YN);
        dest.writeString(dpen_url);
        dest.writeString(dpen_button_name);
        dest.writeString(zum_YN);
        dest.writeString(event_YN);
        dest.writeString(mapx);
        dest.writeString(mapy);
        dest.writeString(rprs_image_url);
        dest.writeString(expr_YN);
        dest.writeString(bann_event_no);
        dest.writeString(bann_event_image_url);
        dest.writeString(event_url);
    }


    // <editor-fold desc="Member Value">
    private String contents_dvsn = "";
    private String contents_no;
    private String title;
    private String sub_titl_1;
    private String sub_titl_2;
    private String detail_info;
    private String tip1;
    private String tip2;
    private String tip3;
    private String tel;
    private String homepage;
    private String address;
    private String cpon_ofer_YN;    // 쿠폰 제공여부
    private String dpen_url;
    private String dpen_button_name;
    private String zum_YN;
    private String event_YN;
    private String mapx;
    private String mapy;
    private String rprs_image_url;  // 대표 이미지 url
    private String expr_YN; // 만료여부

    private String bann_event_no;   // 배너이벤트 번호
    private String bann_event_image_url; // 배너 이벤트 이미지 주소
    private String event_url;       // 이벤트 url

    /**
     * These lists hold nested arrays from the JSON; none of them is parcelled, so they are lost
     * when the object crosses a parcel.
     */
    private List<ContentsImage> listContentsImage;

    private List<ContentsDpenVisual> listContentsDpenVisual;

    private List<ContentsRcmdCaus> listContentsRcmdCaus;

    private List<ContentsDpenDetail> listContentsDpenDetail;

    private List<ItemInfo> listItemInfo;
    private List<ContentsTag> listContentsTag;
    private List<CategoryRelContents> listCategoryRelContents;
    /**
     * This is the only list with a setter; DataParsingUtils.parseLongTailData uses that setter to
     * put in its merged list.
     */
    private List<DetailInfo> detail_info_list;

    // </editor-fold>

    // <editor-fold desc="Getter Setter">

    public String getContents_no() {
        return contents_no;
    }

    public String getTitle() {
        return title;
    }

    public String getSub_titl_1() {
        return sub_titl_1;
    }

    public String getSub_titl_2() {
        return sub_titl_2;
    }

    public String getDetail_info() {
        return detail_info;
    }

    public String getTip1() {
        return tip1;
    }

    public String getTip2() {
        return tip2;
    }

    public String getTip3() {
        return tip3;
    }

    public String getTel() {
        return tel;
    }

    public String getHomepage() {
        return homepage;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Null gives false and only "y" or "Y" gives true; isZum_YN, isEvent_YN and isExpr_YN use the
     * same rule.
     */
    public boolean isCpon_ofer_YN() {
        return  ( null == cpon_ofer_YN ) ? false : cpon_ofer_YN.equalsIgnoreCase("y");
    }

    public String getDpen_url() {
        return dpen_url;
    }

    public String getDpen_button_name() {
        return dpen_button_name;
    }


    public boolean isZum_YN() {
        return  ( null == zum_YN ) ? false : zum_YN.equalsIgnoreCase("y");
    }

    public boolean isEvent_YN() {
        return  ( null == event_YN ) ? false : event_YN.equalsIgnoreCase("y");
    }

    /**
     * The coordinates are returned as raw strings, with no numeric parsing.
     */
    public String getMapx() {
        return mapx;
    }

    public String getMapy() {
        return mapy;
    }

    public String getRprs_image_url() {
        return rprs_image_url;
    }

    public List<ContentsImage> getListContentsImage() {
        return listContentsImage;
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

    public List<ItemInfo> getListItemInfo() {
        return listItemInfo;
    }

    public List<ContentsTag> getListContentsTag() {
        return listContentsTag;
    }

    public List<CategoryRelContents> getListCategoryRelContents() {
        return listCategoryRelContents;
    }

    public boolean isExpr_YN()
    {
        return  ( null == expr_YN ) ? false : expr_YN.equalsIgnoreCase("y");
    }

    public String getContents_dvsn() {
        return contents_dvsn;
    }

    public String getBann_event_no() {
        return bann_event_no;
    }

    public String getBann_event_image_url() {
        return bann_event_image_url;
    }

    public String getEvent_url() {
        return event_url;
    }



    /**
     * Null until set; when it is null, parseLongTailData returns the object without changes.
     */
    public List<DetailInfo> getDetail_info_list() {
        return detail_info_list;
    }


    public void setDetail_info_list(List<DetailInfo> detail_info_list)
    {
        this.detail_info_list = detail_info_list;
    }
    // </editor-fold>
}
