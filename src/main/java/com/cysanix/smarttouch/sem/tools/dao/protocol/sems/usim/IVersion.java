/*
 * Builds the URL that asks for one USIM applet's version and models the reply, whose body is an
 * STAppletVersion that stays null until setBody is called.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletVersion;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;

public interface IVersion {
    public static class Request extends AbstractDao {
        /**
         * This URL has the same shape as the setPpse and unlock URLs: iccid and appletAid go in
         * the path, then version, staging and nopAgent go in the query. For example, staging
         * "false" gives "...?version=1&staging=false&nopAgent=...".
         */
        public String generateUrl(String staging, String iccid, String appletAid,
                                  NOPAgent nopAgent) {
            return String.format(
                    NetworkFeatures.OP_DOMAIN_NAME_R + "/nfc/usim/%s/applets/%s/version?" +
                            "version=%s&staging=%s&nopAgent=%s",
                    iccid, appletAid, NetworkFeatures.OP_VERSION, staging, nopAgent.toString());
        }

    }

    public static class Response extends AbstractSemsResponse {

        protected STAppletVersion body = null;

        public void setBody(STAppletVersion body) {
            this.body = body;
        }

        public STAppletVersion getBody() {
            return body;
        }
    }

}
