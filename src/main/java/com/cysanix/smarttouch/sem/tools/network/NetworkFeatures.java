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
}
