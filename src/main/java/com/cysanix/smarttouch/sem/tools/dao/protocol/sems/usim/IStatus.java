/*
 * Builds the URL for reading one USIM applet's status and models the reply, whose body is an
 * STAppletStatus that stays null until setBody is called.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;

public interface IStatus {
    public static class Request extends AbstractDao {
        /**
         * Unlike the setPpse, unlock and version requests, this one has no staging parameter. The
         * iccid and appletAid fill the path, and the query carries only OP_VERSION and nopAgent,
         * as in "?version=1&nopAgent=...".
         */
        public String generateUrl(String iccid, String appletAid, NOPAgent nopAgent) {
            return String.format(
                    NetworkFeatures.OP_DOMAIN_NAME_R + "/nfc/usim/%s/applets/%s/status?" +
                            "version=%s&nopAgent=%s",
                    iccid, appletAid, NetworkFeatures.OP_VERSION, nopAgent.toString());
        }

    }

    public static class Response extends AbstractSemsResponse {

        protected STAppletStatus body = null;

        public void setBody(STAppletStatus body) {
            this.body = body;
        }

        public STAppletStatus getBody() {
            return body;
        }

    }
}
