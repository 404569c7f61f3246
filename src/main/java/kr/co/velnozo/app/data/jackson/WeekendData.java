/*
 * Carries one content entry, filled by Jackson through its setters and passed between Android
 * components as a Parcel. All ten fields are Strings, and three Y/N flags are exposed as booleans
 * through isX methods while their setters still take the raw String. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, so a new field has to go into both at
 * the same place in the sequence.
 */
package kr.co.velnozo.app.data.jackson;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WeekendData implements Parcelable {

    /**
     * Raw values as received; none is checked or trimmed, and any of them may be null.
     */
    private String contents_no;
    private String title;
    private String sub_titl_1;
    private String sub_titl_2;
    private String image_url;
    private String popu_YN;
    private String popu_image_url;
    private String contents_dvsn;
    private String event_YN;
    private String cpon_ofer_YN;

    /**
     * No-argument constructor for Jackson, which then fills the fields through the setters.
     */
    public WeekendData() {
    }

    /**
     * Reads the ten Strings in exactly the order writeToParcel wrote them; a mismatch would shift
     * values into the wrong fields without any error.
     */
    protected WeekendData(Parcel in) {
        contents_no = in.readString();
        title = in.readString();
        sub_titl_1 = in.readString();
        sub_titl_2 = in.readString();
        image_url = in.readString();
        popu_YN = in.readString();
        popu_image_url = in.readString();
        contents_dvsn = in.readString();
        event_YN = in.readString();
        cpon_ofer_YN = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only Strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contents_no);
        dest.writeString(title);
        dest.writeString(sub_titl_1);
        dest.writeString(sub_titl_2);
        dest.writeString(image_url);
        dest.writeString(popu_YN);
        dest.writeString(popu_image_url);
        dest.writeString(contents_dvsn);
        dest.writeString(event_YN);
        dest.writeString(cpon_ofer_YN);
    }

    /**
     * Parcelable needs this to rebuild instances, and WeekendRootData also passes it to
     * createTypedArrayList to rebuild its list.
     */
    public static final Creator<WeekendData> CREATOR = new Creator<WeekendData>() {
        @Override
        public WeekendData createFromParcel(Parcel in) {
            return new WeekendData(in);
        }

        @Override
        public WeekendData[] newArray(int size) {
            return new WeekendData[size];
        }
    };

    public String getContents_no() {
        return contents_no;
    }

    public void setContents_no(String contents_no) {
        this.contents_no = contents_no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_titl_1() {
        return sub_titl_1;
    }

    public void setSub_titl_1(String sub_titl_1) {
        this.sub_titl_1 = sub_titl_1;
    }

    public String getSub_titl_2() {
        return sub_titl_2;
    }

    public void setSub_titl_2(String sub_titl_2) {
        this.sub_titl_2 = sub_titl_2;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public boolean isPopu_YN() {
        // True only when the raw value equals "y" ignoring case: "Y" gives true, while "N", "yes"
        // or null give false.
        return popu_YN == null ? false: popu_YN.equalsIgnoreCase("y");
    }

    public void setPopu_YN(String popu_YN) {
        this.popu_YN = popu_YN;
    }

    public String getPopu_image_url() {
        return popu_image_url;
    }

    public void setPopu_image_url(String popu_image_url) {
        this.popu_image_url = popu_image_url;
    }

    public String getContents_dvsn() {
        return contents_dvsn;
    }

    public void setContents_dvsn(String contents_dvsn) {
        this.contents_dvsn = contents_dvsn;
    }

    public boolean isEvent_YN() {
        // Same rule as isPopu_YN: null or any value other than y or Y yields false.
        return event_YN == null ? false :event_YN.equalsIgnoreCase("y");
    }

    public void setEvent_YN(String event_YN) {
        this.event_YN = event_YN;
    }

    public boolean isCpon_ofer_YN() {
        // Same null-safe y/Y check as the other two flags.
        return cpon_ofer_YN == null ? false :cpon_ofer_YN.equalsIgnoreCase("y");
    }

    public void setCpon_ofer_YN(String cpon_ofer_YN) {
        this.cpon_ofer_YN = cpon_ofer_YN;
    }

    @Override
    public String toString() {
        // Prints the raw flag Strings, not the booleans that the isX methods return.
        return "WeekendData{" +
                "contents_no='" + contents_no + '\'' +
                ", title='" + title + '\'' +
                ", sub_titl_1='" + sub_titl_1 + '\'' +
                ", sub_titl_2='" + sub_titl_2 + '\'' +
                ", image_url='" + image_url + '\'' +
                ", popu_YN='" + popu_YN + '\'' +
                ", popu_image_url='" + popu_image_url + '\'' +
                ", contents_dvsn='" + contents_dvsn + '\'' +
                ", event_YN='" + event_YN + '\'' +
                ", cpon_ofer_YN='" + cpon_ofer_YN + '\'' +
                '}';
    }
}
