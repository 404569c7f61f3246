/*
 * Runs one HTTP API call on a shared cached thread pool and reports back through NetworkCallback
 * on the main thread. request encodes params and either appends them to the URL for GET or writes
 * them as a form body for POST, then hands the open connection to deliver. deliver checks the
 * status, parses the JSON with the shared ObjectMapper and routes the outcome through post, which
 * calls onPostExecute before onError or onSuccess and picks onError for any negative code.
 * MultipartNetworkUtil reuses deliver, post and resolve.
 */
package kr.co.velnozo.app.network;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.velnozo.app.Zlog;
import kr.co.velnozo.app.data.jackson.BaseData;

/**
 * API 요청 하나. 파라미터를 form(application/x-www-form-urlencoded) 으로 보내고, 응답 JSON 을 Jackson 으로
 * type 에 읽는다. 응답의 sp_rtn 이 음수이면 오류 (onError(sp_rtn, rtn_message): -1000 업데이트 필요,
 * -2 계정 무효), 통신/해석 실패는 onError(-1, 메시지). 콜백은 모두 메인 스레드에서 불린다.
 * <p>
 * API 서버 주소(API_HOST, NetworkUtil 의 주소 앞부분)는 시스템 속성 {@value #API_URL_PROPERTY} 가 있으면
 * 그 값으로 바뀐다 (예: http://127.0.0.1:8080 -> http://127.0.0.1:8080/WebInterface/...).
 */
public class NetworkClient<T> {

    public enum REST {
        GET, POST
    }

    public static final String API_HOST = "https://www.api-server.example/";
    public static final String API_URL_PROPERTY = "velnozo.api.url";

    /**
     * Used for connection failures, non-200 statuses and unreadable JSON alike, all in the same
     * negative range that sends server sp_rtn errors to onError.
     */
    public static final int ERROR_NETWORK = -1;

    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent requests do not
     * wait behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Unknown JSON properties are ignored, so extra server fields do not fail parsing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void request(final REST method, String url, final Map<String, String> headers,
                        final Map<String, Object> params, final Class<T> type, final NetworkCallback callback) {
        // Only URLs that begin with API_HOST are rebased; any other URL is used as given.
        final String requestUrl = resolve(url, API_HOST, API_URL_PROPERTY);

        // Because this runs or is posted before the worker starts, onPreExecute always reaches the
        // main thread ahead of the result.
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }
        });

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Keys and values are URL-encoded, so a map iterating a=1 then b="x y" gives
                // "a=1&b=x+y".
                String body = encodeParams(params);
                try {
                    String target = requestUrl;
                    if (method == REST.GET && body.length() > 0) {
                        // Joins with "&" when the URL already has a query, so "list?page=2" with
                        // body "a=1" becomes "list?page=2&a=1".
                        target += (target.contains("?") ? "&" : "?") + body;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(method.name());
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (method == REST.POST) {
                        connection.setDoOutput(true);
                        // Set after the caller's headers, so it replaces any Content-Type they
                        // supplied; the body is written even when empty.
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    deliver(connection, type, callback, mMainHandler);
                } catch (IOException e) {
                    Zlog.e("NetworkClient", requestUrl + " : " + e);
                    // Failures while opening or writing are reported as ERROR_NETWORK;
                    // String.valueOf turns a null exception message into "null".
                    post(mMainHandler, callback, ERROR_NETWORK, String.valueOf(e.getMessage()), null);
                }
            }
        });
    }

    /**
     * 응답을 읽어 type 으로 해석하고 결과 콜백을 메인 스레드로 보낸다.
     */
    static <R> void deliver(HttpURLConnection connection, Class<R> type, NetworkCallback callback, Handler handler) {
        try {
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is reported as "HTTP <code>"
            // without reading the body.
            if (status != HttpURLConnection.HTTP_OK) {
                post(handler, callback, ERROR_NETWORK, "HTTP " + status, null);
                return;
            }
            R response = MAPPER.readValue(readAll(connection.getInputStream()), type);
            // Only BaseData responses are checked: a negative sp_rtn such as -2 goes to onError
            // with the server's code and message, while other types and non-negative codes go to
            // onSuccess.
            if (response instanceof BaseData && ((BaseData) response).getSp_rtn() < 0) {
                BaseData baseData = (BaseData) response;
                post(handler, callback, baseData.getSp_rtn(), baseData.getRtn_message(), null);
            } else {
                post(handler, callback, 0, null, response);
            }
        } catch (IOException e) {
            // Jackson parse errors are IOExceptions too, so malformed JSON also ends here as
            // ERROR_NETWORK.
            post(handler, callback, ERROR_NETWORK, String.valueOf(e.getMessage()), null);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * url 이 host 로 시작하고 시스템 속성 property 가 있으면 host 를 그 값으로 바꾼다.
     */
    static String resolve(String url, String host, String property) {
        String base = System.getProperty(property);
        if (base != null && base.length() > 0 && url.startsWith(host)) {
            return base + url.substring(host.length());
        }
        return url;
    }

    /**
     * Each remaining value goes through String.valueOf, and pairs are joined with '&'; a null or
     * empty map yields "".
     */
    private static String encodeParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // null 값은 보내지 않는다 (예: 비밀번호 없는 SNS 가입)
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this path is not
                    // reached in practice.
                    throw new IllegalStateException(e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reads to end of stream in 8 KB chunks, closes the stream and returns all bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static void post(Handler handler, final NetworkCallback callback, final int result,
                             final String message, final Object response) {
        // With no callback nothing is posted at all.
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPostExecute();
                // A zero or positive result goes to onSuccess with the parsed response; a negative
                // one goes to onError, and response is null on that path.
                if (result < 0) {
                    callback.onError(result, message);
                } else {
                    callback.onSuccess(response);
                }
            }
        });
    }

    private void onMain(Runnable runnable) {
        // Runs inline when already on the main thread, otherwise queues on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
