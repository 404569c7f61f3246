/*
 * Represents one notice that Jackson binds from JSON and that moves between Android components as
 * a Parcelable. Its seven strings go through the parcel in a fixed order, which the Parcel
 * constructor and writeToParcel must keep in step. The class has getters only.
 */
package kr.co.velnozo.app.data.jackson;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NoticeData implements Parcelable {
    private String notice_no;
    private String notice_type;
    private String notice_type_name;
    private String title;
    private String text;
    private String ipt_time;
    private String event_YN;

    /**
     * Declared explicitly because the Parcel constructor removes the implicit no-argument one,
     * which Jackson uses to create an instance.
     */
    public NoticeData() {
    }

    /**
     * Each readString call takes the next value that writeToParcel wrote; a new field must go at
     * the same position in both methods.
     */
    protected NoticeData(Parcel in) {
        this.notice_no = in.readString();
        this.notice_type = in.readString();
        this.notice_type_name = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        this.ipt_time = in.readString();
        this.event_YN = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild notices, and arrays of them, from a
     * parcel.
     */
    public static final Creator<NoticeData> CREATOR = new Creator<NoticeData>() {
        public NoticeData createFromParcel(Parcel in) {
            return new NoticeData(in);
        }

        public NoticeData[] newArray(int size) {
            return new NoticeData[size];
        }
    };

    public String getNotice_no() {
        return notice_no;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public String getNotice_type_name() {
        return notice_type_name;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getIpt_time() {
        return ipt_time;
    }

    /**
     * Returns the raw flag text; no Y/N conversion is applied.
     */
    public String getEvent_YN() {
        return event_YN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null strings survive the round trip, because writeString marks them and readString
        // returns null.
        parcel.writeString(notice_no);
        parcel.writeString(notice_type);
        parcel.writeString(notice_type_name);
        parcel.writeString(title);
        parcel.writeString(text);
        parcel.writeString(ipt_time);
        parcel.writeString(event_YN);
    }
}
