/*
 * Represents one interest option that Jackson binds from JSON and that also moves between Android
 * components as a Parcelable. The setters let a caller build an entry or change its selection
 * before passing it on.
 */
package kr.co.velnozo.app.data.jackson;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InterestInfoData implements Parcelable {
    private String code;
    private String title;
    private String selected_YN;

    public InterestInfoData() {
    }

    /**
     * Reads code, title and selected_YN in exactly the order writeToParcel writes them; swapping
     * any two would put values into the wrong fields.
     */
    protected InterestInfoData(Parcel in) {
        this.code = in.readString();
        this.title = in.readString();
        this.selected_YN = in.readString();
    }

    public static final Creator<InterestInfoData> CREATOR = new Creator<InterestInfoData>() {
        public InterestInfoData createFromParcel(Parcel in) {
            return new InterestInfoData(in);
        }

        public InterestInfoData[] newArray(int size) {
            return new InterestInfoData[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only y or Y counts as selected; null, an empty string or any other text gives false.
     */
    public boolean isSelected_YN() {
        return selected_YN == null ? false : selected_YN.equalsIgnoreCase("y");
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected_YN(String selected_YN) {
        this.selected_YN = selected_YN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes in the same order the Parcel constructor reads; the flags argument is not used.
        parcel.writeString(code);
        parcel.writeString(title);
        parcel.writeString(selected_YN);
    }
}
