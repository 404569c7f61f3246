/*
 * Collects the string and integer constants the app's screens and helpers share: intent extra
 * keys, permission and request codes, search and content type codes, relative page paths, font
 * file paths, login type letters and badge broadcast names. Every member is a public static final
 * compile-time constant, so the class holds no state and its values are inlined into each caller,
 * which must be recompiled when a value changes.
 */
package kr.co.velnozo.app.common;

public class Constants {
    
    /**
     * Intent (Extra) ============================================================
     */
    public static final String INTENT_CONTENTS_TYPE = "intent_contents_type";
    public static final String INTENT_SELECTED_DATES = "intent_selected_dates";
    public static final String INTENT_CONTENTS_NO = "intent_contents_number";
    public static final String INTENT_AREA_NO = "intent_area_no";
    public static final String INTENT_AREA_TITLE = "intent_area_title";
    public static final String INTENT_CATEGORY_NO = "intent_category_no";
    public static final String INTENT_CATEGORY_TITLE = "intent_category_title";
    public static final String INTENT_KEYWORD = "intent_keyword";
    public static final String INTENT_TIME_SET = "intent_time_set";
    public static final String INTENT_USER_DATA = "intent_user_data";
    public static final String INTENT_INTEREST_INFO = "intent_interest_info";
    public static final String INTENT_IMAGE_URL = "intent_image_url";
    public static final String INTENT_PUSH = "intent_push";
    public static final String INTENT_TOTAL_COUNT = "intent_total_count";
    public static final String INTENT_SHAREABLE = "intent_shareable";
    public static final String INTENT_NOTICE_DATA = "intent_notice_data";
    public static final String INTENT_HTML_TYPE = "intent_html_type";
    public static final String INTENT_POSITION = "intent_position";
    public static final String INTENT_LIKE = "intent_like";
    public static final String INTENT_TO_LIKE = "intent_to_like";
    public static final String INTENT_LOGIN_ID = "intent_login_id";
    public static final String INTENT_LOGIN_EMAIL = "intent_login_email";
    public static final String INTENT_LOGIN_PASSWORD = "intent_login_password";
    public static final String INTENT_LOGIN_TYPE = "intent_login_type";
    public static final String INTENT_LOGIN_PROFILE_IMAGE = "intent_login_profile_image";
    public static final String INTENT_LOGIN_NAME = "intent_login_name";
    public static final String INTENT_TUTORIAL_TYPE = "intent_tutorial_type";
    public static final String INTENT_HOMEABLE = "intent_homeable";
    public static final String INTENT_ANIMATE = "intent_animate";
    public static final String INTENT_DETAIL_DATA = "intent_detail_data";
    public static final String INTENT_EDITORS_DATA = "intent_editors_data";
    public static final String INTENT_EVENT = "intent_event";
    public static final String INTENT_SUB_TITLE = "intent_sub_title";
    public static final String INTENT_TITLE = "intent_title";
    public static final String INTENT_URL = "intent_url";
    public static final String INTENT_WEB = "intent_web";

    public static final String INTENT_SPECIAL_GROUP = "intent_special_group";
    public static final String INTENT_SPECIAL_FROM_MY = "intent_special_from_my";
    /**
     * Request / Result Code =====================================================
     */
    public static final int PERMISSION_REQUEST_LOCATION = 2001;
    public static final int PERMISSION_REQUEST_STORAGE = 2002;


    /**
     * Fifteen consecutive codes from 3001 to 3015. A new code should take the next free number,
     * 3016, so it does not collide with an existing one.
     */
    public static final int RESULT_AFTER_GOOGLE_AUTH = 3001;
    public static final int RESULT_AFTER_SIGN_IN = 3002;
    public static final int RESULT_AFTER_SIGN_UP = 3003;
    public static final int RESULT_AFTER_SELECT_LOCATION = 3004;
    public static final int RESULT_AFTER_SELECT_TIME = 3005;
    public static final int RESULT_AFTER_PROFILE_INPUT = 3006;
    public static final int RESULT_AFTER_CHANGE_USER_NAME = 3007;
    public static final int RESULT_AFTER_CHANGE_TAG = 3008;
    public static final int RESULT_AFTER_PICK_IMAGE = 3009;
    public static final int RESULT_AFTER_DETAIL = 3010;
    public static final int RESULT_AFTER_TUTORIAL = 3011;
    public static final int RESULT_AFTER_MY_TAG = 3012;
    public static final int RESULT_AFTER_MODIFY_USER_INFO = 3013;
    public static final int RESULT_AFTER_CHANGE_PROFILE = 3014;
    public static final int RESULT_AFTER_SPECIAL_CODE = 3015;

    /**
     * Search type codes are two-digit strings rather than ints, so they have to be compared as
     * text.
     */
    public static final String SEARCH_TYPE_THIS_WEEKEND = "10";
    public static final String SEARCH_TYPE_NEXT_WEEKEND = "11";
    public static final String SEARCH_TYPE_SELECT_DATE = "12";
    public static final String SEARCH_TYPE_SELECT_LOCATION = "13";

    /**
     * These are Korean display labels, not codes, so any comparison against them depends on the
     * exact wording.
     */
    public static final String SEARCH_TYPE_KEYWORD = "키워드 검색";
    public static final String SEARCH_TYPE_TAG = "태그 검색";
    public static final String SEARCH_TYPE_KEYWORD_TAG = "키워드/태그 검색";
    
    /**
     * Number of items per page. At 30 per request, a 95-item list needs four pages (30 + 30 + 30 +
     * 5).
     */
    public static final int DEFAULT_PAGE_SIZE = 30;
    /**
     * Integer selectors 1 to 3 for the three static pages, each named like one of the *_URL paths
     * below.
     */
    public static final int TERMS = 1;
    public static final int CONDITION = 2;
    public static final int INTRODUCE = 3;
    /**
     * Server-relative paths starting with '/'. A base host has to be prepended before these pages
     * can be loaded.
     */
    public static final String TERMS_URL = "/html/provision_new.html";
    public static final String CONDITION_URL = "/html/privacy_policy_new.html";
    public static final String INTRODUCE_URL = "/html/zumo_intro_ad_new.html";
    public static final String INTENT_CONTENTS = "intent_contents";

    public static final String THIS_WEEKEND = "이번주말";
    public static final String NEXT_WEEKEND = "다음주말";
    public static final String SELECT_DATE = "기간지정";
    public static final String SELECT_LOCATION = "지역선택";

    /**
     * Font file paths. The spaces and extensions are part of the file names and must match the
     * packaged files exactly.
     */
    public static final String THIN          = "fonts/Spoqa Han Sans Thin.ttf";
    public static final String REGULAR       = "fonts/Spoqa Han Sans Regular.ttf";
    public static final String LIGHT         = "fonts/Spoqa Han Sans Light.ttf";
    public static final String BOLD          = "fonts/Spoqa Han Sans Bold.ttf";
    public static final String MON_REGULAR     = "fonts/Montserrat-Regular.ttf";
    /**
     * This bold variant is an .otf file, while the other five font entries are .ttf.
     */
    public static final String MON_BOLD        = "fonts/Montserrat-Bold.otf";

    /**
     * Kept as strings so the leading zero survives; parsing "0201" as an int would give 201.
     */
    public static final String DISCOVER_TYPE_MOVIE = "0201";
    public static final String DISCOVER_TYPE_PERFORMANCE = "0202";
    public static final String DISCOVER_TYPE_EXHIBITION = "0203";
    public static final String DISCOVER_TYPE_FESTIVAL = "0204";

    /**
     * Two-character detail-type codes "01" to "04", also strings so the leading zero is kept.
     */
    public static final String TYPE_DETAIL_LISTICLE = "01";
    public static final String TYPE_DETAIL_SIMWHA   = "02";
    public static final String TYPE_DETAIL_LONGTAIL = "03";
    public static final String TYPE_DETAIL_EVENT    = "04";

    /**
     * A distinct single-letter code for each sign-in method; email sign-in is "N".
     */
    public static final String LOGIN_TYPE_EMAIL = "N";
    public static final String LOGIN_TYPE_FACEBOOK = "F";
    public static final String LOGIN_TYPE_NAVER = "V";
    public static final String LOGIN_TYPE_GOOGLE = "G";
    public static final String LOGIN_TYPE_KAKAOTALK = "K";

    /**
     * On/off pairs given as strings: "1"/"2" for the card variant and "6"/"7" for the detail
     * variant.
     */
    public static final String APPFUNTCD_CARD_ZUM_ON = "1";
    public static final String APPFUNTCD_CARD_ZUM_OFF = "2";
    public static final String APPFUNTCD_DETAIL_ZUM_ON = "6";
    public static final String APPFUNTCD_DETAIL_ZUM_OFF = "7";

    public static final String EXERPUTCD_DETAIL = "3";
    public static final String EXERPUTCD_MY = "2";

    public static final String PESO_MEN = "1";
    public static final String PESO_WOMEN = "2";
    public static final String PESO_MARRIED = "3";
    public static final String PESO_COUPLE = "4";

    /**
     * Broadcast action string for badge updates, with the three extra keys on this and the
     * following lines.
     */
    public static final String ACTION_BADGE_COUNT = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String NAME_BADGE_PACKAGE = "badge_count_package_name";
    public static final String NAME_BADGE_CLASS = "badge_count_class_name";
    
    public static final String COUNT_BADGE = "badge_count";
    public static final String URL_MARKET_ZUMO = "market://details?id=kr.co.velnozo.app";
}
