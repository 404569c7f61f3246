/*
 * Editor's-pick entry with a number, title, banner image URL and cover image URL. It is mapped
 * from JSON and is Parcelable. All four fields are written and read in the same order, so a copy
 * rebuilt from a parcel matches the original.
 */
package kr.co.velnozo.app.data.jackson;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoverEditorsData implements Parcelable
{

    public DiscoverEditorsData() { }

    /**
     * The read order must match writeToParcel; a mismatch would swap values without any error,
     * since strings carry no names.
     */
    protected DiscoverEditorsData(Parcel in)
    {
        edrc_no = in.readString();
        title = in.readString();
        bann_image_url = in.readString();
        covr_image_url = in.readString();
    }

    /**
     * The framework looks up CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<DiscoverEditorsData> CREATOR = new Creator<DiscoverEditorsData>() {
        @Override
        public DiscoverEditorsData createFromParcel(Parcel in) {
            return new DiscoverEditorsData(in);
        }

        @Override
        public DiscoverEditorsData[] newArray(int size) {
            return new DiscoverEditorsData[size];
        }
    };



    private String edrc_no;
    private String title;
    private String bann_image_url;
    private String covr_image_url;

    public String getEdrc_no() {
        return edrc_no;
    }

    public String getTitle() {
        return title;
    }

    public String getBann_image_url() {
        return bann_image_url;
    }

    public String getCovr_image_url() {
        return covr_image_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the number, title, banner URL and cover URL, in that order, for the Parcel
     * constructor to read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(edrc_no);
        dest.writeString(title);
        dest.writeString(bann_image_url);
        dest.writeString(covr_image_url);
    }
}
