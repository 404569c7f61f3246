/*
 * Wraps a list response of header values and WeekendData entries; Jackson reads it from JSON, and
 * it can be passed as a Parcel. writeToParcel and the Parcel constructor share one fixed order in
 * which the list comes last, after the six scalar fields, although it is declared in the middle.
 * Only the fields declared in this class are written to the parcel.
 */
package kr.co.velnozo.app.data.jackson;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeekendRootData extends BaseData implements Parcelable {

    private String cur_ymd;
    /**
     * Count as sent in the response; nothing here ties it to the size of listThisWeekendInfo.
     */
    private int total_list_count;
    private String popu_image_url;
    private String popu_event_no;
    private List<WeekendData> listThisWeekendInfo;
    /**
     * No setters are declared for week_start_ymd and week_end_ymd; the Parcel constructor assigns
     * them directly.
     */
    private String week_start_ymd;
    private String week_end_ymd;

    public WeekendRootData() {
    }

    protected WeekendRootData(Parcel in) {
        cur_ymd = in.readString();
        total_list_count = in.readInt();
        popu_image_url = in.readString();
        popu_event_no = in.readString();
        week_start_ymd = in.readString();
        week_end_ymd = in.readString();
        // Rebuilds each entry with WeekendData.CREATOR; a null list written by writeTypedList
        // comes back as null here.
        listThisWeekendInfo = in.createTypedArrayList(WeekendData.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cur_ymd);
        dest.writeInt(total_list_count);
        dest.writeString(popu_image_url);
        dest.writeString(popu_event_no);
        dest.writeString(week_start_ymd);
        dest.writeString(week_end_ymd);
        // Written last so that it lines up with the read order in the Parcel constructor.
        dest.writeTypedList(listThisWeekendInfo);
    }

    public static final Creator<WeekendRootData> CREATOR = new Creator<WeekendRootData>() {
        @Override
        public WeekendRootData createFromParcel(Parcel in) {
            return new WeekendRootData(in);
        }

        @Override
        public WeekendRootData[] newArray(int size) {
            return new WeekendRootData[size];
        }
    };

    public String getCur_ymd() {
        return cur_ymd;
    }

    public void setCur_ymd(String cur_ymd) {
        this.cur_ymd = cur_ymd;
    }

    public int getTotal_list_count() {
        return total_list_count;
    }

    public void setTotal_list_count(int total_list_count) {
        this.total_list_count = total_list_count;
    }

    public String getPopu_image_url() {
        return popu_image_url;
    }

    public void setPopu_image_url(String popu_image_url) {
        this.popu_image_url = popu_image_url;
    }

    public String getPopu_event_no() {
        return popu_event_no;
    }

    public void setPopu_event_no(String popu_event_no) {
        this.popu_event_no = popu_event_no;
    }

    public List<WeekendData> getListThisWeekendInfo() {
        // Returns the stored list itself, so changes made through it also change this object.
        return listThisWeekendInfo;
    }

    public void setListThisWeekendInfo(List<WeekendData> listThisWeekendInfo) {
        this.listThisWeekendInfo = listThisWeekendInfo;
    }

    public String getWeek_start_ymd() {
        return week_start_ymd;
    }

    public String getWeek_end_ymd() {
        return week_end_ymd;
    }

    @Override
    public String toString() {
        // The list prints through each entry's WeekendData toString.
        return "WeekendRootData{" +
                "cur_ymd='" + cur_ymd + '\'' +
                ", total_list_count=" + total_list_count +
                ", popu_image_url='" + popu_image_url + '\'' +
                ", popu_event_no='" + popu_event_no + '\'' +
                ", week_start_ymd='" + week_start_ymd + '\'' +
                ", week_end_ymd='" + week_end_ymd + '\'' +
                ", listThisWeekendInfo=" + listThisWeekendInfo +
                '}';
    }
}
