/*
 * Models a user profile that Jackson fills from JSON, skipping unknown keys, and that then moves
 * between Android components through a Parcel. The Parcel constructor and writeToParcel must
 * handle the 28 strings and then the interests list in exactly the same order. Setters let callers
 * change values in place. Three Y/N flags are read back as booleans, while the rest come back as
 * stored text. Only fields declared here are parceled, because writeToParcel never calls into
 * BaseData.
 */
package kr.co.velnozo.app.data.jackson;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData extends BaseData implements Parcelable {
    /**
     * Every field is a String, including count, born_year and the time values, so this class does
     * no numeric or date parsing.
     */
    private String user_no;
    private String id;
    private String name;
    private String born_year;
    private String encryption_user_no;
    private String cupl_yn;
    private String agre_dttm;
    private String men_yn;
    private String memr_grad_cd;
    private String area;
    private String birthday;
    private String child_yn;
    private String member_state;
    private String etc;
    private String out_auth_tag;
    private String ipt_time;
    private String login_time;
    private String profile_image_path;
    private String out_auth_access_token;
    private String out_auth_serial_no;
    private String device_token;
    /**
     * push_yn, read_yn and notc_new_yn are stored as text but exposed as booleans through their
     * is-getters, while their setters still take the raw string.
     */
    private String push_yn;
    private String platform;
    private String logout_yn;
    private String count;
    private String read_yn;
    private String notc_new_yn;
    private String user_grad_name;

    /**
     * Parceled last, after all the strings, as a typed list of UserInterests.
     */
    private List<UserInterests> listUserInterests;

    /**
     * Declared explicitly because adding the Parcel constructor removes the implicit no-argument
     * one, which Jackson uses to create an instance before filling the fields.
     */
    public UserData() {
    }

    /**
     * Rebuilds a user by reading the 28 strings in the order writeToParcel wrote them, then the
     * list through UserInterests.CREATOR. Reading one value out of order shifts every later field;
     * for example, skipping id would put the name into id, the birth year into name, and so on
     * down the list.
     */
    protected UserData(Parcel in) {
        user_no = in.readString();
        id = in.readString();
        name = in.readString();
        born_year = in.readString();
        encryption_user_no = in.readString();
        cupl_yn = in.readString();
        agre_dttm = in.readString();
        men_yn = in.readString();
        memr_grad_cd = in.readString();
        area = in.readString();
        birthday = in.readString();
        child_yn = in.readString();
        member_state = in.readString();
        etc = in.readString();
        out_auth_tag = in.readString();
        ipt_time = in.readString();
        login_time = in.readString();
        profile_image_path = in.readString();
        out_auth_access_token = in.readString();
        out_auth_serial_no  = in.readString();
        device_token = in.readString();
        push_yn = in.readString();
        platform = in.readString();
        logout_yn = in.readString();
        count = in.readString();
        read_yn = in.readString();
        notc_new_yn = in.readString();
        user_grad_name = in.readString();
        // createTypedArrayList returns null when the writer stored a null list, so
        // listUserInterests can be null after unparceling as well.
        listUserInterests = in.createTypedArrayList(UserInterests.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_no);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(born_year);
        dest.writeString(encryption_user_no);
        dest.writeString(cupl_yn);
        dest.writeString(agre_dttm);
        dest.writeString(men_yn);
        dest.writeString(memr_grad_cd);
        dest.writeString(area);
        dest.writeString(birthday);
        dest.writeString(child_yn);
        dest.writeString(member_state);
        dest.writeString(etc);
        dest.writeString(out_auth_tag);
        dest.writeString(ipt_time);
        dest.writeString(login_time);
        dest.writeString(profile_image_path);
        dest.writeString(out_auth_access_token);
        dest.writeString(out_auth_serial_no);
        dest.writeString(device_token);
        dest.writeString(push_yn);
        dest.writeString(platform);
        dest.writeString(logout_yn);
        dest.writeString(count);
        dest.writeString(read_yn);
        dest.writeString(notc_new_yn);
        dest.writeString(user_grad_name);
        // Each element is written through its own UserInterests.writeToParcel.
        dest.writeTypedList(listUserInterests);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to recreate UserData objects, and arrays of them,
     * from a parcel.
     */
    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /**
     * The setters assign values as given, with no validation or trimming.
     */
    public String getUser_no() {
        return user_no;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBorn_year() {
        return born_year;
    }

    public void setBorn_year(String born_year) {
        this.born_year = born_year;
    }

    public String getEncryption_user_no() {
        return encryption_user_no;
    }

    public void setEncryption_user_no(String encryption_user_no) {
        this.encryption_user_no = encryption_user_no;
    }

    public String getCupl_yn() {
        return cupl_yn;
    }

    public void setCupl_yn(String cupl_yn) {
        this.cupl_yn = cupl_yn;
    }

    public String getAgre_dttm() {
        return agre_dttm;
    }

    public void setAgre_dttm(String agre_dttm) {
        this.agre_dttm = agre_dttm;
    }

    public String getMen_yn() {
        return men_yn;
    }

    public void setMen_yn(String men_yn) {
        this.men_yn = men_yn;
    }

    public String getMemr_grad_cd() {
        return memr_grad_cd;
    }

    public void setMemr_grad_cd(String memr_grad_cd) {
        this.memr_grad_cd = memr_grad_cd;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getChild_yn() {
        return child_yn;
    }

    public void setChild_yn(String child_yn) {
        this.child_yn = child_yn;
    }

    public String getMember_state() {
        return member_state;
    }

    public void setMember_state(String member_state) {
        this.member_state = member_state;
    }

    public String getEtc() {
        return etc;
    }

    public void setEtc(String etc) {
        this.etc = etc;
    }

    public String getOut_auth_tag() {
        return out_auth_tag;
    }

    public void setOut_auth_tag(String out_auth_tag) {
        this.out_auth_tag = out_auth_tag;
    }

    public String getIpt_time() {
        return ipt_time;
    }

    public void setIpt_time(String ipt_time) {
        this.ipt_time = ipt_time;
    }

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public String getProfile_image_path() {
        return profile_image_path;
    }

    public void setProfile_image_path(String profile_image_path) {
        this.profile_image_path = profile_image_path;
    }

    public String getOut_auth_access_token() {
        return out_auth_access_token;
    }

    public void setOut_auth_access_token(String out_auth_access_token) {
        this.out_auth_access_token = out_auth_access_token;
    }

    public String getOut_auth_serial_no() {
        return out_auth_serial_no;
    }

    public void setOut_auth_serial_no(String out_auth_serial_no) {
        this.out_auth_serial_no = out_auth_serial_no;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    /**
     * Returns true only for y or Y; null and any other text, including N or an empty string, give
     * false. isRead_yn and isNotc_new_yn follow the same rule.
     */
    public boolean isPush_yn() {
        return push_yn == null ? false : push_yn.equalsIgnoreCase("y");
    }

    /**
     * Stores the raw text unchanged, and isPush_yn reads it on each call; setting yes would read
     * back as false, because only a single y matches.
     */
    public void setPush_yn(String push_yn) {
        this.push_yn = push_yn;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Unlike the three flags with is-getters, logout_yn is returned as raw text.
     */
    public String getLogout_yn() {
        return logout_yn;
    }

    public void setLogout_yn(String logout_yn) {
        this.logout_yn = logout_yn;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isRead_yn() {
        return read_yn == null ? false : read_yn.equalsIgnoreCase("y");
    }

    public void setRead_yn(String read_yn) {
        this.read_yn = read_yn;
    }

    public boolean isNotc_new_yn() {
        return notc_new_yn == null ? false : notc_new_yn.equalsIgnoreCase("y");
    }

    public void setNotc_new_yn(String notc_new_yn) {
        this.notc_new_yn = notc_new_yn;
    }

    public List<UserInterests> getListUserInterests() {
        return listUserInterests;
    }

    /**
     * Assigns the given reference without copying it, so later changes to that list show through
     * getListUserInterests.
     */
    public void setListUserInterests(List<UserInterests> listUserInterests) {
        this.listUserInterests = listUserInterests;
    }

    public String getUser_grad_name() {
        return user_grad_name;
    }

    public void setUser_grad_name(String user_grad_name) {
        this.user_grad_name = user_grad_name;
    }

    /**
     * Builds a one-line string of the field values with each string quoted, so a null value prints
     * as id='null'; listUserInterests is rendered by the list's own toString, which calls
     * UserInterests.toString for each element.
     */
    @Override
    public String toString() {
        return "UserData{" +
                "user_no='" + user_no + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", born_year='" + born_year + '\'' +
                ", encryption_user_no='" + encryption_user_no + '\'' +
                ", cupl_yn='" + cupl_yn + '\'' +
                ", agre_dttm='" + agre_dttm + '\'' +
                ", men_yn='" + men_yn + '\'' +
                ", memr_grad_cd='" + memr_grad_cd + '\'' +
                ", area='" + area + '\'' +
                ", birthday='" + birthday + '\'' +
                ", child_yn='" + child_yn + '\'' +
                ", member_state='" + member_state + '\'' +
                ", etc='" + etc + '\'' +
                ", out_auth_tag='" + out_auth_tag + '\'' +
                ", ipt_time='" + ipt_time + '\'' +
                ", login_time='" + login_time + '\'' +
                ", profile_image_path='" + profile_image_path + '\'' +
                ", out_auth_access_token='" + out_auth_access_token + '\'' +
                ", out_auth_serial_no='" + out_auth_serial_no + '\'' +
                ", device_token='" + device_token + '\'' +
                ", push_yn='" + push_yn + '\'' +
                ", platform='" + platform + '\'' +
                ", logout_yn='" + logout_yn + '\'' +
                ", count='" + count + '\'' +
                ", read_yn='" + read_yn + '\'' +
                ", notc_new_yn='" + notc_new_yn + '\'' +
                ", listUserInterests=" + listUserInterests +
                '}';
    }
}
