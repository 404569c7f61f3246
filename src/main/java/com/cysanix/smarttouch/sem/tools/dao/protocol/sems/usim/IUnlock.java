/*
 * Builds the URL for the unlock operation on one USIM applet and models its reply. Response holds
 * a BodyOfIUnlock whose only field is a tid string, and both stay null until their setters run.
 */
package com.cysanix.smarttouch.sem.tools.dao.protocol.sems.usim;

import com.cysanix.smarttouch.sem.tools.dao.AbstractDao;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.AbstractSemsResponse;
import com.cysanix.smarttouch.sem.tools.dao.protocol.sems.NOPAgent;
import com.cysanix.smarttouch.sem.tools.network.NetworkFeatures;

public interface IUnlock {
    public static class Request extends AbstractDao {
        /**
         * Although staging is the first parameter, it is formatted into the query after
         * OP_VERSION, while iccid and appletAid fill the path. Values are inserted as given, with
         * no escaping, and a null nopAgent throws NullPointerException.
         */
        public String generateUrl(String staging, String iccid, String appletAid,
                                  NOPAgent nopAgent) {
            return String.format(
                    NetworkFeatures.OP_DOMAIN_NAME_R + "/nfc/usim/%s/applets/%s/unlock?" +
                            "version=%s&staging=%s&nopAgent=%s",
                    iccid, appletAid, NetworkFeatures.OP_VERSION, staging, nopAgent.toString());
        }
    }

    static class BodyOfIUnlock extends AbstractDao {
        protected String tid = null;

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTid() {
            return tid;
        }

    }

    public static class Response extends AbstractSemsResponse {

        /**
         * getBody returns null if no body was set.
         */
        protected BodyOfIUnlock body = null;

        public void setBody(BodyOfIUnlock body) {
            this.body = body;
        }

        public BodyOfIUnlock getBody() {
            return body;
        }

    }

}
