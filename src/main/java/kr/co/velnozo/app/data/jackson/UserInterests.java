/*
 * Represents one user interest code and title, bound from JSON and parceled as an element of
 * UserData's interests list. The Parcel constructor and writeToParcel both handle code first and
 * then title, and that order must stay matched.
 */
package kr.co.velnozo.app.data.jackson;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInterests implements Parcelable {
    private String code;
    private String title;

    /**
     * Kept explicit so that Jackson still has a no-argument constructor alongside the Parcel one.
     */
    public UserInterests() {

    }

    protected UserInterests(Parcel in) {
        this.code = in.readString();
        this.title = in.readString();
    }

    public static final Creator<UserInterests> CREATOR = new Creator<UserInterests>() {
        public UserInterests createFromParcel(Parcel in) {
            return new UserInterests(in);
        }

        public UserInterests[] newArray(int size) {
            return new UserInterests[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(title);
    }

    @Override
    public String toString() {
        return "UserInterests{" +
                "code='" + code + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
