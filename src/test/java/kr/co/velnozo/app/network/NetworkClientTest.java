/*
 * Runs NetworkUtil.getUserInfo through NetworkClient against a JDK HttpServer on a free loopback
 * port, set as the system property NetworkClient reads for its API base URL. The server records
 * the last request's path, content type and URL-decoded body, and replies with whatever mReply
 * holds. request starts a call and pumps the main looper until the Recorder has seen success or
 * error. The one test walks sp_rtn 0, -1000, -2 and a body that is not JSON through the callback
 * paths.
 */
package kr.co.velnozo.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.data.jackson.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NetworkUtil requests through NetworkClient against a loopback server standing in for the API host:
 * sp_rtn 0 is success, a negative sp_rtn is the error path with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    private HttpServer mServer;
    /**
     * These fields are volatile because the server's handler thread writes them and the test
     * thread reads them.
     */
    private volatile String mReply;
    private volatile String mRequestPath;
    private volatile String mRequestBody;
    private volatile String mContentType;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and a backlog of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mRequestPath = exchange.getRequestURI().getPath();
            mContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            mRequestBody = read(exchange.getRequestBody());
            // The reply is read when each request arrives, so the test must set mReply before
            // calling request.
            byte[] body = mReply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            // The exact length is sent, so the client reads the body to its end.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        mServer.start();
        System.setProperty(NetworkClient.API_URL_PROPERTY, "http://127.0.0.1:" + mServer.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Cleared so the loopback address does not carry over into other tests in the same JVM.
        System.clearProperty(NetworkClient.API_URL_PROPERTY);
        mServer.stop(0);
    }

    @Test
    public void spRtnDecidesSuccessOrError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZumoSharedPreference.setString(context, "encryption_user_no", "ENC-9");

        // unknown_key shows that unmapped reply fields still parse.
        mReply = "{\"api_ver\":\"1\",\"sp_rtn\":0,\"rtn_message\":\"\",\"user_no\":\"9\",\"name\":\"김주모\",\"unknown_key\":1}";
        Recorder ok = request(context);
        assertEquals("/WebInterface/getMemberInfoByUserNo.zumonew", mRequestPath);
        assertTrue(mContentType.startsWith("application/x-www-form-urlencoded"));
        assertTrue(mRequestBody.contains("encryption_user_no=ENC-9"));
        // The stored encrypted user number is sent along with platform=2.
        assertTrue(mRequestBody.contains("platform=2"));
        assertEquals("9", ((UserData) ok.response).getUser_no());
        assertEquals("김주모", ((UserData) ok.response).getName());
        assertNull(ok.errorMessage);
        // On success, onPreExecute comes first, then onPostExecute, then onSuccess.
        assertEquals("pre,post,success", ok.calls);

        // -1000 comes back as its own code with the server's message, and no response object.
        mReply = "{\"sp_rtn\":-1000,\"rtn_message\":\"update required\"}";
        Recorder update = request(context);
        assertEquals(-1000, update.errorCode);
        assertEquals("update required", update.errorMessage);
        assertNull(update.response);

        mReply = "{\"sp_rtn\":-2,\"rtn_message\":\"invalid account\"}";
        Recorder invalid = request(context);
        assertEquals(-2, invalid.errorCode);
        assertEquals("invalid account", invalid.errorMessage);

        mReply = "not json";
        // A body that is not JSON ends in error code -1.
        assertEquals(-1, request(context).errorCode);
    }

    private Recorder request(Context context) throws InterruptedException {
        Recorder recorder = new Recorder();
        NetworkUtil.getUserInfo(context, recorder);
        // Up to 3000 rounds of 20 ms. The loop stops as soon as the last recorded call is success
        // or error.
        for (int i = 0; i < 3000 && !recorder.calls.endsWith("success") && !recorder.calls.endsWith("error"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recorder;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The whole form body is URL-decoded, so the contains checks see plain key=value pairs.
        return java.net.URLDecoder.decode(out.toString("UTF-8"), "UTF-8");
    }

    /** records the callbacks, which must all come on the main thread */
    private static class Recorder implements NetworkCallback<Object> {
        /**
         * Callback names joined by commas in arrival order, such as pre,post,success.
         */
        String calls = "";
        Object response;
        int errorCode;
        String errorMessage;

        private void record(String call) {
            // A callback that ran off the main looper fails here, and idling the looper surfaces
            // the failure.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            calls += (calls.isEmpty() ? "" : ",") + call;
        }

        @Override
        public void onSuccess(Object response) {
            record("success");
            this.response = response;
        }

        @Override
        public void onError(int result, String resultMsg) {
            record("error");
            errorCode = result;
            errorMessage = resultMsg;
        }

        @Override
        public void onPreExecute() {
            record("pre");
        }

        @Override
        public void onPostExecute() {
            record("post");
        }
    }
}
