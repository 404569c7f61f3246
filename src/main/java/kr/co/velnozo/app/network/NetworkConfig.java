/*
 * Holds compile-time constants: base URLs for the app's remote services, CDN, share and detail
 * endpoints, plus one boolean switch. No logic lives here.
 */
package kr.co.velnozo.app.network;

public class NetworkConfig {

    /**
     * Being static final, its false value is inlined at compile time, so flipping it requires
     * rebuilding every class that reads it.
     */
    public static final boolean ACTIVE_PARAM_ENC = false;
    
    /**
     * IntroPresenter.checkApp passes its own literal with the same value to setXASContext, so
     * editing this constant does not change that call.
     */
    public static final String APP_SHIELD_URL = "http://www.service.example/xas-server/";

    // WEATHER API
    public static final String WEATHER_API_MAIN_URL = "http://www.service.example/";

    public static final String SERVICE_API_MAIN_URL = "http://www.service.example/";

    public static final String SERVICE_MAINTANACE_URL = "http://www.service.example:8080";

    // CDN URL
    public static final String CDN_CONTENT_IMAGE_URL = "http://image.cdn.example";

    //보안키패드 Encryption main Url
    public static final String KEYPAD_URL = "http://www.service.example/xkservice";

    //이미지 업로드
    public static final String IMAGE_UPLOAD = "http://www.service.example:8080";

    //X-secureNGX
    public static final String XECURE_URL = "www.service.example:1443:28080";

    public static final String ZUMO_MAIN_URL = "http://www.service.example";

    //프로필 Resource
    public static final String PROFILE_MAIN_URL = "http://www.service.example/resource/profile/";

    // 컨텐츠 Intent share, Content Id
    public static final String ZUMO_SHARE_URL = "http://www.service.example:8080/api/contents/sharedInfoNew/";
    public static final String ZUMO_SHARE_IMAGE_URL = "http://www.service.example";

    public static final String ZUMO_SHARE_EVENT_URL = "http://www.service.example:8080/api/contents/sharedEvent/";

    // 장소 상세 정보 URL
    public static final String CONTENT_MAIN_URL = "http://www.service.example:8080/api/contents/detailInfo/";

}
