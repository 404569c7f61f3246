/*
 * Parcelable day value compared by year, month and day together, so two separately built objects
 * for the same day are equal in lists, sets and maps. The parcel constructor and writeToParcel
 * must keep the same field order, year, month, day, or values come back swapped.
 */
package kr.co.velnozo.app.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 달력의 하루. month 는 Calendar.MONTH 처럼 0 부터 센다. 빈 칸은 year 0.
 * 같은 날짜는 equals 로 같다 (선택 목록의 contains/remove 에 쓰인다).
 */
public class CustomDate implements Parcelable {

    private int year;
    private int month;
    private int day;

    public CustomDate() {
    }

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side without the other
     * silently swaps fields.
     */
    protected CustomDate(Parcel in) {
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomDate)) return false;
        CustomDate other = (CustomDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // Combines all three fields, so equal dates always hash alike; for year 1, month 2, day 3
        // it gives (1*12+2)*31+3 = 437.
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
    }

    /**
     * Required by the Parcelable mechanism to rebuild objects and arrays from a parcel.
     */
    public static final Creator<CustomDate> CREATOR = new Creator<CustomDate>() {
        @Override
        public CustomDate createFromParcel(Parcel in) {
            return new CustomDate(in);
        }

        @Override
        public CustomDate[] newArray(int size) {
            return new CustomDate[size];
        }
    };
}
