/*
 * Uploads one image file together with a user number as a hand-built multipart/form-data POST on a
 * new thread. After the body is written, the open connection goes to NetworkClient.deliver, so the
 * response is parsed into BaseData and reported on the main thread exactly like other API calls.
 * onPreExecute runs on the calling thread before the worker starts, and any I/O failure ends as
 * ERROR_NETWORK.
 */
package kr.co.velnozo.app.network;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.velnozo.app.Zlog;
import kr.co.velnozo.app.data.jackson.BaseData;

/**
 * 프로필 사진 업로드. multipart/form-data 로 user_no 와 파일(profile_image, 이름 &lt;user_no&gt;.jpg)을
 * IMAGE_UPLOAD 서버에 보낸다. 서버는 사진을 .../resource/profile/&lt;user_no&gt;.jpg 로 내어 준다.
 * 응답은 BaseData (sp_rtn 규칙은 NetworkClient 와 같다), 콜백은 메인 스레드.
 * 업로드 서버 주소는 시스템 속성 {@value #UPLOAD_URL_PROPERTY} 로 바꿀 수 있다.
 */
public class MultipartNetworkUtil {

    public static final String UPLOAD_PATH = "/api/profile/upload";
    public static final String UPLOAD_URL_PROPERTY = "velnozo.upload.url";

    /**
     * Written before each part and, followed by "--", after the last one; the part bodies must not
     * contain this string.
     */
    private static final String BOUNDARY = "----ZumoProfileBoundary";
    private static final String LINE_END = "\r\n";

    public static void upload(final String userNo, final String filePath, final NetworkCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // IMAGE_UPLOAD is passed as both the url and the host, so a set system property replaces
        // the whole base address; UPLOAD_PATH is appended either way.
        final String url = NetworkClient.resolve(NetworkConfig.IMAGE_UPLOAD, NetworkConfig.IMAGE_UPLOAD, UPLOAD_URL_PROPERTY) + UPLOAD_PATH;

        if (callback != null) {
            callback.onPreExecute();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStream out = null;
                InputStream in = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

                    out = connection.getOutputStream();
                    // Writes the user_no text part and then the headers of the file part; each
                    // header block ends with an empty line (two CRLFs) before its content.
                    out.write(("--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"user_no\"" + LINE_END + LINE_END
                            + userNo + LINE_END
                            + "--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"profile_image\"; filename=\"" + userNo + ".jpg\"" + LINE_END
                            + "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
                    in = new FileInputStream(new File(filePath));
                    // Streams the file in 8 KB chunks instead of loading it whole into memory.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    // A CRLF ends the file data and the boundary followed by "--" ends the body;
                    // closing the output stream finishes the request so deliver can read the
                    // response code.
                    out.write((LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
                    out.close();

                    NetworkClient.deliver(connection, BaseData.class, callback, handler);
                } catch (IOException e) {
                    // A missing file also arrives here as FileNotFoundException, so it is reported
                    // as ERROR_NETWORK with the exception message.
                    Zlog.e("MultipartNetworkUtil", url + " : " + e);
                    NetworkClient.post(handler, callback, NetworkClient.ERROR_NETWORK, String.valueOf(e.getMessage()), null);
                } finally {
                    // On success the streams are already closed and closing again does nothing
                    // here; on failure this releases whichever was left open.
                    closeQuietly(in);
                    closeQuietly(out);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Close errors are swallowed so they cannot replace the outcome already reported.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
