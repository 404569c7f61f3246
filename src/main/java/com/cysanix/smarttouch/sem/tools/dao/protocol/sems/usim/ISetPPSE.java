/*
 * Builds the URL for the setPpse operation on one applet of one USIM and models its reply. Request
 * formats the address, and Response wraps a BodyOfISetPPSE that holds a single tid string, which
 * is null until set.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;

public interface ISetPPSE {
    public static class Request extends AbstractDao {
        /**
         * The path takes iccid and then appletAid, and the query takes OP_VERSION, staging and
         * then nopAgent.toString(). For example, iccid "89", appletAid "A0" and staging "true"
         * give ".../usim/89/applets/A0/setPpse?version=1&staging=true&nopAgent=...".
         */
        public String generateUrl(String staging, String iccid, String appletAid,
                                  NOPAgent nopAgent) {
            // A null nopAgent throws NullPointerException here.
            return String.format(
                    NetworkFeatures.OP_DOMAIN_NAME_R + "/nfc/usim/%s/applets/%s/setPpse?" +
                            "version=%s&staging=%s&nopAgent=%s",
                    iccid, appletAid, NetworkFeatures.OP_VERSION, staging, nopAgent.toString());
        }
    }

    static class BodyOfISetPPSE extends AbstractDao {
        protected String tid = null;

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTid() {
            return tid;
        }
    }

    public static class Response extends AbstractSemsResponse {

        protected BodyOfISetPPSE body = null;

        public void setBody(BodyOfISetPPSE body) {
            this.body = body;
        }

        public BodyOfISetPPSE getBody() {
            return body;
        }

    }
}
