/*
 * Builds and sends the app's server calls: each public static method assembles a parameter map,
 * picks one endpoint path, and hands both to a fresh NetworkClient as a POST whose reply is
 * decoded into a chosen data type. Every method starts from getDefaultParam, which gathers the
 * shield session id and token, device and connection details, the push token and any stored user
 * numbers, so each request carries the same identity fields. Methods then add their own keys on
 * top and pass the caller's NetworkCallback through, except setLog, which passes none. Results
 * reach the caller only through that callback, never as a return value.
 */
package kr.co.velnozo.app.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.nortevia.xas.XecureAppShield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.common.Constants;
import kr.co.velnozo.app.common.DeviceInfo;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.data.gson.SetInterestInfo;
import kr.co.velnozo.app.data.jackson.BaseData;
import kr.co.velnozo.app.data.jackson.ContentsInfoRootData;
import kr.co.velnozo.app.data.jackson.DetailRootData;
import kr.co.velnozo.app.data.jackson.DiscoverRootData;
import kr.co.velnozo.app.data.jackson.HomeMenuInfoData;
import kr.co.velnozo.app.data.jackson.IdListData;
import kr.co.velnozo.app.data.jackson.InterestRootData;
import kr.co.velnozo.app.data.jackson.MyPageRootData;
import kr.co.velnozo.app.data.jackson.NoticeRootData;
import kr.co.velnozo.app.data.jackson.SearchRootData;
import kr.co.velnozo.app.data.jackson.SpecialRootData;
import kr.co.velnozo.app.data.jackson.UserData;
import kr.co.velnozo.app.data.jackson.WeatherRootData;
import kr.co.velnozo.app.data.jackson.WeekendRootData;

/**
 * Holds no state of its own: every method is static and creates its own parameter map and client,
 * so calls made back to back share no request data, though all of them read the same shield
 * session and stored preferences.
 */
public class NetworkUtil {

    /**
     * Endpoint paths, each appended to the same server base string inside the method that uses it;
     * each path is used by exactly one method except URL_SIGN_UP, which both signUp overloads
     * share.
     */
    private static final String URL_FIND_ID = "/WebInterface/getFindId.zumonew";
    private static final String URL_FIND_PW = "/WebInterface/getPassWord.zumonew";
    private static final String URL_SIGN_IN = "/WebInterface/getMemberInfoByIdPasswordNUKP.zumonew";
    private static final String URL_SIGN_OUT = "/WebInterface/setLogout.zumonew";
    private static final String URL_WITHDRAW = "/WebInterface/setWithDraw.zumonew";
    private static final String URL_SIGN_UP = "/WebInterface/setMemberJoin.zumonew";
    private static final String URL_SIGN_UP_OLD = "/WebInterface/setMemberInfoNUKP.zumonew";
    private static final String URL_CHECK_MEMBER = "/WebInterface/isEmailValidCheck.zumonew";
    private static final String URL_GET_USER_INFO = "/WebInterface/getMemberInfoByUserNo.zumonew";
    private static final String URL_MODIFY_MEMBER_INFO = "/WebInterface/setMemberInfoModify.zumonew";
    private static final String URL_GET_WEEKEND_INFO = "/WebInterface/getThisWeekendNotInWeatherInfoList.zumonew";
    private static final String URL_GET_WEATHER_INFO = "/WebInterface/getWeatherInfo.zumonew";

    private static final String URL_GET_DISCOVER_INFO = "/WebInterface/getZDiscHomeInfo.zumonew";

    private static final String URL_GET_INTEREST_INFO = "/WebInterface/getInterestsInfoList.zumonew";
    private static final String URL_GET_MENU_INFO = "/WebInterface/getMenuHomeInfo.zumonew";

    private static final String URL_GET_EDITORS_INFO = "/WebInterface/getEdrcContentsInfoList.zumonew";
    private static final String URL_GET_CATEGORY_INFO = "/WebInterface/getCategoryContentsInfoList.zumonew";
    private static final String URL_GET_CONTENTS_DETAIL = "/WebInterface/getContentsDetailAddLongTail.zumonew";
    private static final String URL_SET_CONTENTS_ZUM = "/WebInterface/setContentsZum.zumonew";
    private static final String URL_SET_INTEREST_INFO = "/WebInterface/setUserInterestsList.zumonew";
    private static final String URL_GET_SEARCH_CONTENTS = "/WebInterface/getSearchedContentsNew.zumonew";

    private static final String URL_GET_MY_PAGE_INFO = "/WebInterface/getMypageHomeInfo.zumonew";
    private static final String URL_UPDATE_PASSWORD = "/WebInterface/setPassWordNUKP.zumonew";
    private static final String URL_UPDATE_MEMBER_NAME = "/WebInterface/updateMemberName.zumonew";

    private static final String URL_SET_SPECIAL_CODE = "/WebInterface/setUserSpecialCodeInfo.zumonew";
    private static final String URL_GET_NOTICE_INFO = "/WebInterface/getNoticeInfoList.zumonew";

    private static final String URL_SET_LOG = "/WebInterface/setLog.zumonew";

    //key name
    private static final String SESSION_ID = "session_id";
    /**
     * The values of these key constants are the literal field names the server receives; changing
     * a value changes the request, while renaming a constant only touches this class.
     */
    private static final String XAS_TOKEN = "xas_token";
    private static final String XKPD_SESSION_ID = "xkpd_session_id";
    private static final String XKPD_TOKEN = "xkpd_token";
    private static final String XKPD_INDEXED = "xkpd_indexed";
    private static final String PLATFORM = "platform";
    private static final String PLATFORM_VERSION = "platform_ver";
    private static final String CONN_MAC_ADDR = "conn_mac_addr";
    private static final String CONN_IP_ADDR = "conn_ip_addr";
    private static final String CORP_DVSN = "corp_dvsn";
    private static final String CONN_DVSN = "conn_dvsn";
    private static final String APP_VER_INFO = "app_ver_info";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String USER_NO = "user_no";
    private static final String ID = "id";
    private static final String PASSWORD = "password";
    /**
     * Serves twice: as the preference key read in getDefaultParam and as the request field the
     * stored value is sent under.
     */
    private static final String ENC_USER_NO = "encryption_user_no";
    private static final String NAME = "name";
    private static final String EXE_ROUT_CD = "exe_rout_cd";
    private static final String APP_FUNT_CD = "app_funt_cd";
    private static final String SEARCH_TYPE = "srch_type";
    private static final String PAGE_NO = "page_no";
    private static final String LIST_COUNT = "list_count";
    private static final String CONTENTS_NO = "contents_no";
    private static final String INTR_CNTS_NO = "intr_cnts_no";
    private static final String IS_CANCEL = "is_cancel";
    private static final String PROFILE_IMAGE = "profile_image_path";
    private static final String NEW_PASSWORD = "new_password";
    private static final String NEW_RE_PASSWORD = "new_password2";

    /**
     * The wire names here differ from the constant names, so when tracing a field seen in a
     * request, search by the string rather than the Java name.
     */
    private static final String GENDER = "men_yn";
    private static final String COUPLE = "cupl_yn";
    private static final String CHILDREN = "child_yn";
    private static final String SPECIALCODE = "memr_grcd_no";

    private static final String BIRTHDAY = "birthday";
    private static final String EDRC_NO = "edrc_no";
    /**
     * The sign-up methods send their loginType and loginId arguments under these two keys.
     */
    private static final String LOGIN_TYPE = "out_auth_tag";
    private static final String LOGIN_ID = "out_auth_serial_no";
    private static final String MAIN_SECTOR_ID = "main_sector_id";
    private static final String CATEGORY_NO = "category_no";
    private static final String AREA_NO = "area_no";
    private static final String SEARCH_KEYWORD = "keyword_search";
    private static final String SEARCH_TAG = "intr_cd_search";
    private static final String SEARCH_AREA = "scrt_search";
    private static final String SEARCH_TIME = "time_search";
    private static final String LIST_INTEREST_INFO = "listInterestsInfo";

    /**
     * Returns a new HashMap on each call, so a method may add keys without touching any other
     * request. A key that a caller puts later replaces the default of the same name, since
     * HashMap.put keeps only the last value.
     */
    private static Map<String, Object> getDefaultParam(Context context) {
        // Both values are read from the shield singleton at call time, so each request carries
        // whatever session id and token it holds at that moment; nothing here stores them between
        // calls.
        String session_id = XecureAppShield.getInstance().getSID();
        String xas_token = XecureAppShield.getInstance().getToken();
        String encUserNo = ZumoSharedPreference.getString(context, ENC_USER_NO);
        // The plain user number is read from the preference key user_number, which is a different
        // string from the user_no field it is sent under.
        String userNo = ZumoSharedPreference.getString(context, "user_number");


        Map<String, Object> params = new HashMap<>();
        params.put(SESSION_ID, session_id);
        params.put(XAS_TOKEN, xas_token);

        // The platform value is a fixed literal, identical on every request.
        params.put(PLATFORM, "2");
        params.put(PLATFORM_VERSION, DeviceInfo.getPlatformVersion());
        params.put(CONN_MAC_ADDR, DeviceInfo.getMacAddress(context));
        params.put(CONN_IP_ADDR, DeviceInfo.getLocalIpAddress());
        params.put(CORP_DVSN, DeviceInfo.getCorpDvsn(context));
        // The map holds Object values, so this entry keeps whatever type isWifiConnect returns
        // rather than a string.
        params.put(CONN_DVSN, DeviceInfo.isWifiConnect(context));
        params.put(APP_VER_INFO, DeviceInfo.getAppVersion(context));
        // The push token is read with the three-argument getString, naming a separate preference
        // group and key from the ones used for the user numbers.
        params.put(DEVICE_TOKEN, ZumoSharedPreference.getString(context, "JPP_GCM_Property", "prefGCMRegsterID"));
        // Both user numbers are optional: when StringUtils.checkEmpty does not accept a stored
        // value, its key is left out entirely instead of being sent blank.
        if (StringUtils.checkEmpty(encUserNo)) {
            params.put(ENC_USER_NO, encUserNo);
        }
        if (StringUtils.checkEmpty(userNo)) {
            params.put(USER_NO, userNo);
        }
        return params;
    }

    /**
     * Sends the typed id and password next to the default fields and asks for a UserData reply,
     * handed to the caller's callback.
     */
    public static void signIn(@NonNull Context context, @NonNull String id, @NonNull String password, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        // The same base string is repeated in every method, so pointing the app at another server
        // means editing each one.
        String url = "https://www.api-server.example/" + URL_SIGN_IN;

        Map<String, Object> params = getDefaultParam(context);
        params.put(ID, id);
        params.put(PASSWORD, password);

        NetworkClient<UserData> getClient = new NetworkClient<>();
        // The client's type parameter and the class argument name the same reply type, UserData
        // here; keep them in step if a method's reply type changes.
        getClient.request(method, url, null, params, UserData.class, callback);

    }

    /**
     * Carries only the default fields, so the stored user numbers and the shield session are the
     * only identity it sends.
     */
    public static void signOut(@NonNull Context context, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_SIGN_OUT;

        Map<String, Object> params = getDefaultParam(context);

        NetworkClient<UserData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, UserData.class, callback);
    }

    /**
     * Like signOut, sends nothing beyond the default fields and expects a UserData reply.
     */
    public static void withdraw(@NonNull Context context, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_WITHDRAW;

        Map<String, Object> params = getDefaultParam(context);

        NetworkClient<UserData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, UserData.class, callback);
    }

    /**
     * Fullest sign-up form: sends the account, the external login pair and the profile answers to
     * the same endpoint as the shorter overload. password may be null and is still put under its
     * key, since HashMap accepts null values.
     */
    public static void signUp(@NonNull Context context, @NonNull String loginType,@NonNull String loginId, @NonNull String name, @NonNull String id,
                              @Nullable String password, @NonNull String birthday, @NonNull String gender, @NonNull String couple, @NonNull String children, @Nullable String specialCode,
                              @NonNull String profileImage, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_SIGN_UP;

        Map<String, Object> params = getDefaultParam(context);
        params.put(NAME, name);
        params.put(ID, id);
        params.put(PASSWORD, password);
        params.put(LOGIN_TYPE, loginType);
        params.put(LOGIN_ID, loginId);
        params.put(BIRTHDAY, birthday);
        params.put(GENDER, gender);
        params.put(COUPLE, couple);
        params.put(CHILDREN, children);
        // The image path is sent only when checkEmpty accepts it; otherwise the field is left out
        // rather than sent with the rejected value.
        if (StringUtils.checkEmpty(profileImage)) {
            params.put(PROFILE_IMAGE, profileImage);
        }
        // The special code is sent only if checkEmpty accepts it and it is exactly 12 characters:
        // a 12-character code is included, while an 11- or 13-character one is dropped and the
        // request goes ahead without it. checkEmpty runs first, so length() is only reached for
        // values it accepts.
        if (StringUtils.checkEmpty(specialCode) && specialCode.length() == 12) {
            params.put(SPECIALCODE, specialCode);
        }

        NetworkClient<UserData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, UserData.class, callback);
    }

    /**
     * Older sign-up endpoint: sends name, id and the external login pair with no password or
     * profile answers, and applies the same optional image rule as signUp.
     */
    public static void signUpOld(@NonNull Context context, @NonNull String loginType,@NonNull String loginId, @NonNull String name, @NonNull String id,
                              @NonNull String profileImage, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_SIGN_UP_OLD;

        Map<String, Object> params = getDefaultParam(context);
        params.put(NAME, name);
        params.put(ID, id);
        params.put(LOGIN_TYPE, loginType);
        params.put(LOGIN_ID, loginId);
        if (StringUtils.checkEmpty(profileImage)) {
            params.put(PROFILE_IMAGE, profileImage);
        }

        NetworkClient<UserData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, UserData.class, callback);
    }

    /**
     * Shorter overload on the same endpoint as the full signUp; it sends no birthday, gender,
     * couple, children or special code keys.
     */
    public static void signUp(@NonNull Context context, @NonNull String loginType,@NonNull String loginId, @NonNull String name, @NonNull String id,
                              @Nullable String password, @NonNull String profileImage, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_SIGN_UP;

        Map<String, Object> params = getDefaultParam(context);
        params.put(NAME, name);
        params.put(ID, id);
        params.put(PASSWORD, password);
        params.put(LOGIN_TYPE, loginType);
        params.put(LOGIN_ID, loginId);
        params.put(LOGIN_ID, loginId);
        if (StringUtils.checkEmpty(profileImage)) {
            params.put(PROFILE_IMAGE, profileImage);
        }

        NetworkClient<UserData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, UserData.class, callback);
    }

    /**
     * Looks up accounts by name, birth date and gender, sending birth under birthday and gender
     * under men_yn, and expects an IdListData reply.
     */
    public static void FindId(@NonNull Context context, @NonNull String name, @NonNull String birth, @NonNull String gender, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_FIND_ID;

        Map<String, Object> params = getDefaultParam(context);
        params.put(NAME, name);
        params.put(BIRTHDAY, birth);
        params.put(GENDER, gender);

        NetworkClient<IdListData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, IdListData.class, callback);
    }

    /**
     * The email argument goes under the generic id key, the same key signIn uses for its id; the
     * reply is decoded only as BaseData.
     */
    public static void FindPw(@NonNull Context context, @NonNull String name, @NonNull String email, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_FIND_PW;

        Map<String, Object> params = getDefaultParam(context);
        params.put(NAME, name);
        params.put(ID, email);

        NetworkClient<BaseData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, BaseData.class, callback);
    }

    /**
     * Sends the email under the id key and decodes the reply only as BaseData, so whatever it says
     * about the address must come from BaseData's fields.
     */
    public static void checkMemberByEmail(@NonNull Context context, @NonNull String email, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_CHECK_MEMBER;

        Map<String, Object> params = getDefaultParam(context);
        params.put(ID, email);

        NetworkClient<BaseData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, BaseData.class, callback);
    }

    /**
     * Sends only the default fields, so the user it asks about is whichever user numbers
     * getDefaultParam found in preferences, if any.
     */
    public static void getUserInfo(@NonNull Context context, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_USER_INFO;

        Map<String, Object> params = getDefaultParam(context);

        NetworkClient<UserData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, UserData.class, callback);
    }

    /**
     * No parameters beyond the defaults; the reply is decoded as WeekendRootData.
     */
    public static void getWeekendInfo(@NonNull Context context, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_WEEKEND_INFO;

        Map<String, Object> params = getDefaultParam(context);

        NetworkClient<WeekendRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, WeekendRootData.class, callback);
    }

    public static void getWeatherInfo(@NonNull Context context, @NonNull String sector_id, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_WEATHER_INFO;

        String id = sector_id;
        // When checkEmpty rejects sector_id, the default_main_sector_id string resource is sent
        // instead, so the request always carries a sector; an accepted value is sent as given.
        if (!StringUtils.checkEmpty(sector_id)) {
            id = context.getString(R.string.default_main_sector_id);
        }

        Map<String, Object> params = getDefaultParam(context);
        params.put(MAIN_SECTOR_ID, id);

        NetworkClient<WeatherRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, WeatherRootData.class, callback);
    }

    public static void getDiscoverInfo(@NonNull Context context, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_DISCOVER_INFO;

        Map<String, Object> params = getDefaultParam(context);

        NetworkClient<DiscoverRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, DiscoverRootData.class, callback);
    }

    /**
     * Sends the profile answers and an optional special code under the same keys, and with the
     * same 12-character rule, as the full signUp, expecting BaseData back.
     */
    public static void modifyMemberInfo(@NonNull Context context, @NonNull String birthday, @NonNull String gender, @NonNull String couple, @NonNull String children, @Nullable String specialCode, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_MODIFY_MEMBER_INFO;

        Map<String, Object> params = getDefaultParam(context);
        params.put(BIRTHDAY, birthday);
        params.put(GENDER, gender);
        params.put(COUPLE, couple);
        params.put(CHILDREN, children);
        if (StringUtils.checkEmpty(specialCode) && specialCode.length() == 12) {
            params.put(SPECIALCODE, specialCode);
        }

        NetworkClient<BaseData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, BaseData.class, callback);
    }

    /**
     * The only method here whose callback is typed, as NetworkCallback<DetailRootData>, matching
     * the client's type parameter; the others take a raw NetworkCallback.
     */
    public static void getContentsDetail(@NonNull Context context, @NonNull String contentsNo, @NonNull NetworkCallback<DetailRootData> callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_CONTENTS_DETAIL;

        Map<String, Object> params = getDefaultParam(context);
        params.put(CONTENTS_NO, contentsNo);

        NetworkClient<DetailRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, DetailRootData.class, callback);
    }

    public static void getInterestInfo(@NonNull Context context, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_INTEREST_INFO;

        Map<String, Object> params = getDefaultParam(context);

        NetworkClient<InterestRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, InterestRootData.class, callback);
    }

    public static void setInterestInfo(@NonNull Context context, @NonNull List<String> interestCode, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_SET_INTEREST_INFO;

        Map<String, Object> params = getDefaultParam(context);

        org.json.JSONArray jsonArray = new org.json.JSONArray();
        List<SetInterestInfo> setInterestInfosList = new ArrayList<>();

        // Each code becomes one SetInterestInfo, and the objects are collected in order into the
        // list that Gson serializes below.
        for (String code : interestCode) {
            SetInterestInfo setInterestInfo = new SetInterestInfo(code);
            jsonArray.put(setInterestInfo.getJSONObject());
            setInterestInfosList.add(setInterestInfo);
        }

        Gson gson = new Gson();

        // Gson turns the list into a single JSON array string, for example two codes give a
        // two-element array and an empty list gives an empty array.
        String param = gson.toJson(setInterestInfosList);

        // The whole array travels as one string value under listInterestsInfo rather than as
        // separate fields per interest.
        params.put(LIST_INTEREST_INFO, param);

        NetworkClient<BaseData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, BaseData.class, callback);
    }

    /**
     * Paged list: page is the caller's page number, and list_count is always
     * Constants.DEFAULT_PAGE_SIZE, so callers cannot choose the page size.
     */
    public static void getEditorsPick(@NonNull Context context, @NonNull String edrc_no, @NonNull int page, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_EDITORS_INFO;

        Map<String, Object> params = getDefaultParam(context);
        params.put(EDRC_NO, edrc_no);
        params.put(PAGE_NO, page);
        params.put(LIST_COUNT, Constants.DEFAULT_PAGE_SIZE);

        NetworkClient<ContentsInfoRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, ContentsInfoRootData.class, callback);
    }

    /**
     * Paged like getEditorsPick but filtered by category and area numbers; both strings are sent
     * as given, with the same fixed page size.
     */
    public static void getCategoryInfo(@NonNull Context context, @NonNull String category_no, @NonNull String areaNo, @NonNull int page,
                                       @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_CATEGORY_INFO;

        Map<String, Object> params = getDefaultParam(context);
        params.put(CATEGORY_NO, category_no);
        params.put(AREA_NO, areaNo);
        params.put(PAGE_NO, page);
        params.put(LIST_COUNT, Constants.DEFAULT_PAGE_SIZE);

        NetworkClient<ContentsInfoRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, ContentsInfoRootData.class, callback);
    }

    /**
     * Defaults only; the reply is decoded as HomeMenuInfoData.
     */
    public static void getMenuInfo(@NonNull Context context, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_MENU_INFO;

        Map<String, Object> params = getDefaultParam(context);

        NetworkClient<HomeMenuInfoData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, HomeMenuInfoData.class, callback);
    }

    /**
     * searchType, page and the fixed page size are always sent; each of the four filters is added
     * only when checkEmpty accepts it, so a search with just a keyword sends keyword_search and no
     * tag, area or time field.
     */
    public static void getSearchContents(@NonNull Context context, @NonNull String searchType, @NonNull int page, @Nullable String keyword, @Nullable String tags, @Nullable String location, @Nullable String time,
                                         @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_SEARCH_CONTENTS;

        Map<String, Object> params = getDefaultParam(context);
        params.put(SEARCH_TYPE, searchType);
        params.put(PAGE_NO, page);
        params.put(LIST_COUNT, Constants.DEFAULT_PAGE_SIZE);
        if (StringUtils.checkEmpty(keyword)) {
            params.put(SEARCH_KEYWORD, keyword);
        }
        if (StringUtils.checkEmpty(tags)) {
            params.put(SEARCH_TAG, tags);
        }
        if (StringUtils.checkEmpty(location)) {
            params.put(SEARCH_AREA, location);
        }
        if (StringUtils.checkEmpty(time)) {
            params.put(SEARCH_TIME, time);
        }

        NetworkClient<SearchRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, SearchRootData.class, callback);
    }

    /**
     * Sends lastContentsNo under contents_no and lastCntsNo under intr_cnts_no alongside the page
     * number and fixed page size; all four keys go in every request.
     */
    public static void getMyPageHomeInfo(@NonNull Context context, @NonNull int page, @NonNull String lastContentsNo, @NonNull String lastCntsNo, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_MY_PAGE_INFO;

        Map<String, Object> params = getDefaultParam(context);
        params.put(CONTENTS_NO, lastContentsNo);
        params.put(INTR_CNTS_NO, lastCntsNo);
        params.put(PAGE_NO, page);
        params.put(LIST_COUNT, Constants.DEFAULT_PAGE_SIZE);

        NetworkClient<MyPageRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, MyPageRootData.class, callback);
    }

    /**
     * Sends the new name and decodes the reply with the same MyPageRootData type that
     * getMyPageHomeInfo uses.
     */
    public static void updateMemberName(@NonNull Context context, @NonNull String name, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_UPDATE_MEMBER_NAME;

        Map<String, Object> params = getDefaultParam(context);
        params.put(NAME, name);

        NetworkClient<MyPageRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, MyPageRootData.class, callback);
    }

    /**
     * The current password goes under the same password key signIn uses; the new value and its
     * repeat are both sent as given, and this method does not compare them.
     */
    public static void updatePassword(@NonNull Context context, @NonNull String currentPassword, @NonNull String newPassword, @NonNull String newRePassword,
                                      @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_UPDATE_PASSWORD;

        Map<String, Object> params = getDefaultParam(context);
        params.put(PASSWORD, currentPassword);
        params.put(NEW_PASSWORD, newPassword);
        params.put(NEW_RE_PASSWORD, newRePassword);

        NetworkClient<BaseData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, BaseData.class, callback);
    }

    /**
     * Sends the special code as given, with no length check, unlike signUp and modifyMemberInfo;
     * the reply is decoded as SpecialRootData.
     */
    public static void setSpecialCode(@NonNull Context context, @NonNull String specialCode, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_SET_SPECIAL_CODE;

        Map<String, Object> params = getDefaultParam(context);
        params.put(SPECIALCODE, specialCode);

        NetworkClient<SpecialRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, SpecialRootData.class, callback);
    }

    public static void setLike(@NonNull Context context, @NonNull String contentsNo, @NonNull boolean like, @NonNull String exeRoute, @NonNull String appFunt,
                               @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_SET_CONTENTS_ZUM;

        Map<String, Object> params = getDefaultParam(context);
        params.put(CONTENTS_NO, contentsNo);
        // The flag is inverted into is_cancel: like true sends N and like false sends Y, both on
        // the same endpoint, with the route and function codes passed through unchanged.
        params.put(IS_CANCEL, like ? "N" : "Y");
        params.put(EXE_ROUT_CD, exeRoute);
        params.put(APP_FUNT_CD, appFunt);

        NetworkClient<BaseData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, BaseData.class, callback);
    }

    /**
     * Paged the same way as the other list calls, with the caller's page number and the fixed page
     * size.
     */
    public static void getNoticeInfo(@NonNull Context context, @NonNull int page, @NonNull NetworkCallback callback) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_GET_NOTICE_INFO;

        Map<String, Object> params = getDefaultParam(context);

        params.put(PAGE_NO, page);
        params.put(LIST_COUNT, Constants.DEFAULT_PAGE_SIZE);

        NetworkClient<NoticeRootData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, NoticeRootData.class, callback);
    }

    /**
     * Sends only the default fields and passes null as the callback, so the caller gets no result
     * or error back from this call.
     */
    public static void setLog(@NonNull Context context) {
        NetworkClient.REST method = NetworkClient.REST.POST;
        String url = "https://www.api-server.example/" + URL_SET_LOG;

        Map<String, Object> params = getDefaultParam(context);

        NetworkClient<BaseData> getClient = new NetworkClient<>();
        getClient.request(method, url, null, params, BaseData.class, null);
    }


}
