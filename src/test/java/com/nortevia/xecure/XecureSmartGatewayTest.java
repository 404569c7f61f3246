package com.nortevia.xecure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.nortevia.sample.R;
import com.nortevia.sample.server.XgateServer;
import com.nortevia.xecure.ui.browser.TBrowser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JS bridge's block encryption, sessions and file jobs against the loopback security gateway. */
@RunWith(RobolectricTestRunner.class)
public class XecureSmartGatewayTest {

    Application app;
    XecureSmart bridge;
    XgateServer gate;

    /** The bridge as TBrowser registers it ("XecureWeb"), and a gateway. */
    @Before
    public void browserAndGateway() throws Exception {
        Field instance = XecureSmart.class.getDeclaredField("mUniqueXecureSmartInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        TBrowser browser = Robolectric.buildActivity(TBrowser.class).setup().get();
        bridge = (XecureSmart) shadowOf((WebView) browser.findViewById(R.id.browser)).getJavascriptInterface("XecureWeb");
        gate = new XgateServer();
    }

    @After
    public void stopGateway() {
        gate.stop();
    }

    /** What a page does with a block: GET it to the web application behind the gateway (q=), the answer's body. */
    String send(String path, String block, String charset) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(gate.url() + path + "?q=" + URLEncoder.encode(block, "UTF-8")
                + (charset == null ? "" : "&charset=" + charset)).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** Job 1: text and bytes go to the gateway under the agreed session key and its answers come back in plain text. */
    @Test
    public void blocksReachTheGatewayAndItsAnswersOpen() throws Exception {
        String xaddr = gate.xaddr();
        String block = bridge.BlockEnc(xaddr, "/demo/echo.jsp", "abc=안녕", "GET");
        assertTrue(block, block.length() > 0 && !block.contains("abc"));
        String answer = send("/demo/echo.jsp", block, null);
        assertEquals("GET", gate.received.get(0).method);
        assertEquals("/demo/echo.jsp", gate.received.get(0).path);
        assertEquals("abc=안녕", gate.received.get(0).text());
        assertEquals("received abc=안녕", bridge.BlockDec(xaddr, answer));

        answer = send("/demo/form.jsp", bridge.BlockEncEx(xaddr, "/demo/form.jsp", "name=홍길동", "POST", "Test CA Class 1"), "EUC-KR");
        assertEquals("POST", gate.received.get(1).method);
        assertEquals("received name=홍길동", bridge.BlockDecEx(xaddr, answer, "EUC-KR"));

        byte[] bin = "bytes\u0000\u0001 sent".getBytes(StandardCharsets.UTF_8);
        answer = send("/demo/bin.jsp", bridge.BlockEncBin(xaddr, "/demo/bin.jsp", bin, 6, "POST", ""), null);
        assertArrayEquals(java.util.Arrays.copyOf(bin, 6), gate.received.get(2).data);
        assertArrayEquals(("received " + new String(bin, 0, 6, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8), bridge.BlockDecBin(xaddr, answer));
        assertEquals(0, bridge.LastErrCode());
    }
}
