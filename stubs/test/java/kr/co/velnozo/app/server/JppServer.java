/*
 * Stand-in for the push server's jpp.jsp (the push library's <hosturl>/jpp.jsp, action in jpp_do),
 * with the actions the app calls: registApp.do (keeps the device: udid, OS, push token, per app id
 * and user id), getPushOption.do and savePushOption.do (the user's alarm type, nine option flags and
 * push type; a new registration starts with alarm "S", all options "N", push type "P"). Answers
 * {"result":{"code","message"}[,"data":{"info":{...}}]}: "0000" done, "1001" a parameter missing,
 * "2001" device not registered, "9999" unknown action.
 */
package kr.co.velnozo.app.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JppServer extends FormServer {

    private static final String[] DEVICE = {"appId", "userId", "udid", "os", "osVersion", "token"};
    private static final String[] OPTIONS = {"alramType", "option1Yn", "option2Yn", "option3Yn", "option4Yn",
            "option5Yn", "option6Yn", "option7Yn", "option8Yn", "option9Yn", "pushType"};

    private final ObjectMapper mMapper = new ObjectMapper();
    /** "appId|userId" -> the device's fields and its push options */
    private final Map<String, Map<String, String>> mDevices = new HashMap<>();

    public JppServer() throws IOException {
    }

    /** The registration of a user's device, or null. */
    public synchronized Map<String, String> device(String appId, String userId) {
        return mDevices.get(appId + "|" + userId);
    }

    @Override
    protected synchronized Reply handle(String method, String path, Map<String, String> form) {
        if (!path.endsWith("/jpp.jsp")) {
            return Reply.status(404);
        }
        String action = String.valueOf(form.get("jpp_do"));
        String key = form.get("appId") + "|" + form.get("userId");
        switch (action) {
            case "registApp.do": {
                if (missing(form, DEVICE)) {
                    return result("1001", "parameter missing");
                }
                Map<String, String> device = mDevices.computeIfAbsent(key, k -> defaultOptions());
                for (String name : DEVICE) {
                    device.put(name, form.get(name));
                }
                return result("0000", "success");
            }
            case "getPushOption.do": {
                Map<String, String> device = mDevices.get(key);
                if (device == null) {
                    return result("2001", "not registered");
                }
                ObjectNode answer = resultNode("0000", "success");
                ObjectNode info = answer.putObject("data").putObject("info");
                for (String name : OPTIONS) {
                    info.put(name.toLowerCase(), device.get(name));
                }
                info.put("userid2", device.get("userId"));
                info.put("token", device.get("token"));
                return Reply.json(answer.toString());
            }
            case "savePushOption.do": {
                Map<String, String> device = mDevices.get(key);
                if (device == null) {
                    return result("2001", "not registered");
                }
                if (missing(form, OPTIONS)) {
                    return result("1001", "parameter missing");
                }
                for (String name : OPTIONS) {
                    device.put(name, form.get(name));
                }
                return result("0000", "success");
            }
            default:
                return result("9999", "unknown action " + action);
        }
    }

    private static Map<String, String> defaultOptions() {
        Map<String, String> device = new HashMap<>();
        for (String name : OPTIONS) {
            device.put(name, "N");
        }
        device.put("alramType", "S");
        device.put("pushType", "P");
        return device;
    }

    private static boolean missing(Map<String, String> form, String[] names) {
        for (String name : names) {
            if (form.get(name) == null || form.get(name).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private ObjectNode resultNode(String code, String message) {
        ObjectNode answer = mMapper.createObjectNode();
        answer.putObject("result").put("code", code).put("message", message);
        return answer;
    }

    private Reply result(String code, String message) {
        return Reply.json(resultNode(code, message).toString());
    }
}
