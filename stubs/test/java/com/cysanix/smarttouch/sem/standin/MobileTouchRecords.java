/*
 * The mobile-touch applet's records on the stand-in USIM (used by Handlers and SemServers).
 */
package com.cysanix.smarttouch.sem.standin;

import com.google.gson.JsonObject;

import java.util.List;

final class MobileTouchRecords {

    private MobileTouchRecords() {
    }

    static List<String> script(JsonObject otaHeader, JsonObject otaBody) {
        return null;
    }
}
