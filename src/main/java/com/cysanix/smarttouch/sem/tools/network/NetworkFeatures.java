package com.cysanix.smarttouch.sem.tools.network;

public interface NetworkFeatures {
    /**
     * Concatenated into String.format patterns, so this must contain no '%'.
     */
    String OP_DOMAIN_NAME_R = "https://api.operator.example";
    String OP_DOMAIN_NAME_D = "https://203.0.113.1";

    String OTA_DOMAIN_NAME_R = "https://ota.service.example";
    String OTA_DOMAIN_NAME_D = "http://203.0.113.2";

    String NRMS_DOMAIN_NAME_R = "https://reports.service.example:8443";
    String NRMS_DOMAIN_NAME_D = "https://203.0.113.3:8443";

    String COUPON_DOMAIN_NAME_R = "http://vouchers.service.example:8080";
    String COUPON_DOMAIN_NAME_D = "http://203.0.113.4:9092";

    /**
     * Sent as the version parameter of every usim request.
     */
    String OP_VERSION = "1";

    /**
     * Setting (system property): when set to a base URL (e.g. "http://127.0.0.1:8080"), Network sends
     * every request of the library there instead of to the request's own scheme, host and port.
     */
    String SERVER_URL_PROPERTY = "sem.server.url";
}
