package com.nortevia.xecure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.sample.server.XgateServer;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;
import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.ui.crypto.SignCertPasswordWindow;
import com.nortevia.xecure.ui.crypto.SignCertSelectWindow;
import com.nortevia.xecure.ui.crypto.XecureSmartCertDetailInfo;
import com.nortevia.xecure.ui.crypto.EnvelopInputPassword;
import com.nortevia.xecure.ui.crypto.XecureSmartFileDeenvelopWithCert;
import com.nortevia.xecure.ui.crypto.XecureSmartFileDeenvelopWithPasswd;
import com.nortevia.xecure.ui.crypto.XecureSmartFileDownload;
import com.nortevia.xecure.ui.crypto.XecureSmartFileEnvelopWithCert;
import com.nortevia.xecure.ui.crypto.XecureSmartFileEnvelopWithPEM;
import com.nortevia.xecure.ui.crypto.XecureSmartFileEnvelopWithPasswd;
import com.nortevia.xecure.ui.crypto.XecureSmartFileSign;
import com.nortevia.xecure.ui.crypto.XecureSmartFileUpload;
import com.nortevia.xecure.ui.crypto.XecureSmartSessionDetail;
import com.nortevia.xecure.ui.crypto.XecureSmartSessionList;
import com.nortevia.xecure.ui.menu.XGridMenuView;
import com.nortevia.xecure.util.EnvironmentConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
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

    static final String USER = "CN=Hong Gildong()0001,OU=personal,O=testca,C=KR";
    static final String PASSWORD = "pass1234!";

    Application app;
    TBrowser browser;
    XecureSmart bridge;
    XgateServer gate;

    /** The bridge as TBrowser registers it ("XecureWeb"), and a gateway. */
    @Before
    public void browserAndGateway() throws Exception {
        Field instance = XecureSmart.class.getDeclaredField("mUniqueXecureSmartInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        browser = Robolectric.buildActivity(TBrowser.class).setup().get();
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

    static <T> FutureTask<T> call(Callable<T> page) {
        FutureTask<T> task = new FutureTask<T>(page);
        new Thread(task).start();
        return task;
    }

    Intent next(Class<?> screen) throws InterruptedException {
        Intent started;
        long end = System.currentTimeMillis() + 60000;
        while ((started = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** A stored certificate in app data, chosen in the selection window of the call and opened with its password. */
    void chooseCertificate() throws Exception {
        SignCertSelectWindow select = Robolectric.buildActivity(SignCertSelectWindow.class, next(SignCertSelectWindow.class)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(select.getListView()).performItemClick(0);
        Intent started = shadowOf(select).getNextStartedActivity();
        SignCertPasswordWindow window = Robolectric.buildActivity(SignCertPasswordWindow.class, started).setup().get();
        ((EditText) window.findViewById(R.id.password_edittext)).setText(PASSWORD);
        window.findViewById(R.id.top_right_button).performClick();
        shadowOf(select).receiveResult(started, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
    }

    /** A user session with the gateway: the certificate chosen for a signature is kept for the address (sec_option 0x200). */
    void userSession(String xaddr) throws Exception {
        bridge.SetAttribute("sec_option", "512:hard:iccard");
        FutureTask<String> page = call(() -> bridge.SignDataCMS(xaddr, "Test CA Class 1", "login", 0, "", 3));
        chooseCertificate();
        assertTrue(page.get(60, TimeUnit.SECONDS).length() > 0);
        assertTrue(bridge.BlockEnc(xaddr, "/login.jsp", "y=2", "GET").length() > 0);
    }

    byte[] userCert;

    void importUser() throws Exception {
        String[] files = TestCerts.write(new File(app.getCacheDir(), "in"), USER, 0x1001L, PASSWORD);
        userCert = Files.readAllBytes(new File(files[0]).toPath());
        assertEquals(0, CertMgr.getInstance().importCert(1401, null, null, null, files[0], files[1], null, null));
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

    static String row(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Job 2: the slide menu's session list shows the sessions block calls opened, an anonymous one and a user one (a
     * certificate kept for the gate address by sec_option 0x200); the detail shows the gateway's and the user's
     * certificate, deleting removes the row, and EndSession ends a session: its blocks no longer open, the next call
     * agrees a new one.
     */
    @Test
    public void sessionListShowsTheGatewaySessions() throws Exception {
        importUser();
        XgateServer userGate = new XgateServer();
        try {
            String anonymous = bridge.BlockEnc(gate.xaddr(), "/a.jsp", "x=1", "GET");
            userSession(userGate.xaddr());

            browser.findViewById(R.id.xbrowser_toolbar_client_sm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            XGridMenuView grid = (XGridMenuView) ((LinearLayout) browser.findViewById(R.id.menu_layout)).getChildAt(0);
            int index = 0;
            while (EnvironmentConfig.mSlideMenuButtons[index] != 0)
                index++;
            grid.getMenuItems().get(index).performClick();
            XecureSmartSessionList list = Robolectric.buildActivity(XecureSmartSessionList.class,
                    shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
            ListView rows = list.getListView();
            assertEquals(2, rows.getAdapter().getCount());
            assertEquals("CN=xgate.standin,O=Nortevia Test,C=KR", row(rows, 0, R.id.dn_value));
            assertEquals(list.getString(R.string.anonymous_user), row(rows, 0, R.id.user_value));
            assertEquals("Hong Gildong()0001", row(rows, 1, R.id.user_value));

            shadowOf(rows).performItemClick(1);
            Intent started = shadowOf(list).getNextStartedActivity();
            assertEquals(userGate.xaddr(), started.getStringExtra("xgate_key"));
            XecureSmartSessionDetail detail = Robolectric.buildActivity(XecureSmartSessionDetail.class, started).setup().get();
            for (int i = 2; i <= 3; i++) {
                shadowOf(detail.getListView()).performItemClick(i);
                XecureSmartCertDetailInfo cert = Robolectric.buildActivity(XecureSmartCertDetailInfo.class,
                        shadowOf(detail).getNextStartedActivity()).setup().get();
                assertEquals(i == 2 ? "CN=xgate.standin,O=Nortevia Test,C=KR" : USER, ((TextView) cert.findViewById(R.id.main_msg)).getText().toString());
            }
            detail.findViewById(R.id.top_right_button).performClick();
            shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
            assertEquals(1, list.getListView().getAdapter().getCount());

            String answer = send("/a.jsp", anonymous, null);
            assertEquals(0, bridge.EndSession(gate.xaddr()));
            assertEquals("", bridge.BlockDec(gate.xaddr(), answer));
            assertEquals(10000201, bridge.LastErrCode());
            String again = bridge.BlockEnc(gate.xaddr(), "/a.jsp", "x=2", "GET");
            assertNotEquals(anonymous.substring(0, anonymous.indexOf(':')), again.substring(0, again.indexOf(':')));
            assertEquals("received x=2", bridge.BlockDec(gate.xaddr(), send("/a.jsp", again, null)));
        } finally {
            userGate.stop();
        }
    }

    /** Runs the progress screen the call started until it closes. */
    Activity progress(Class<? extends Activity> screen) throws Exception {
        Activity a = Robolectric.buildActivity(screen, next(screen)).setup().get();
        for (long end = System.currentTimeMillis() + 60000; !a.isFinishing() && System.currentTimeMillis() < end;) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        return a;
    }

    static byte[] randomFile(File f, int size) throws Exception {
        byte[] b = new byte[size];
        new java.util.Random(size).nextBytes(b);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
        return b;
    }

    /** Job 4: both forms of FileUpload leave the file with the gateway, both forms of FileDownload bring back the same bytes. */
    @Test
    public void filesGoUpToTheGatewayAndComeBack() throws Exception {
        File report = new File(app.getFilesDir(), "up/report.bin"), memo = new File(app.getFilesDir(), "up/memo.txt");
        byte[] reportBytes = randomFile(report, 100000), memoBytes = randomFile(memo, 300);
        FutureTask<String> up = call(() -> bridge.FileUpload(gate.xaddr(), "/upload.jsp", "dir=docs", "127.0.0.1", gate.port(), report.getPath(), ""));
        progress(XecureSmartFileUpload.class);
        assertEquals("OK report.bin 100000", up.get(60, TimeUnit.SECONDS));
        assertArrayEquals(reportBytes, gate.files.get("report.bin"));
        assertEquals("dir=docs", gate.received.get(0).text());
        up = call(() -> bridge.FileUpload(gate.xaddr(), "/upload.jsp", "dir=docs", "127.0.0.1", gate.port(), memo.getPath(), "JSESSIONID=7", ""));
        progress(XecureSmartFileUpload.class);
        assertEquals("OK memo.txt 300", up.get(60, TimeUnit.SECONDS));

        File down = new File(app.getFilesDir(), "down");
        down.mkdirs();
        FutureTask<Integer> get = call(() -> bridge.FileDownload(gate.xaddr(), "/download.jsp", "dir=docs", "127.0.0.1", gate.port(), "report.bin", down.getPath()));
        progress(XecureSmartFileDownload.class);
        assertEquals(0, (int) get.get(60, TimeUnit.SECONDS));
        assertArrayEquals(reportBytes, Files.readAllBytes(new File(down, "report.bin").toPath()));
        assertEquals("dir=docs&filename=report.bin", gate.received.get(2).text());
        get = call(() -> bridge.FileDownload(gate.xaddr(), "/download.jsp", "dir=docs", "127.0.0.1", gate.port(), "memo.txt", down.getPath(), "JSESSIONID=7"));
        progress(XecureSmartFileDownload.class);
        assertEquals(0, (int) get.get(60, TimeUnit.SECONDS));
        assertArrayEquals(memoBytes, Files.readAllBytes(new File(down, "memo.txt").toPath()));

        get = call(() -> bridge.FileDownload(gate.xaddr(), "/download.jsp", "dir=docs", "127.0.0.1", gate.port(), "missing.bin", down.getPath()));
        progress(XecureSmartFileDownload.class);
        assertEquals(-1, (int) get.get(60, TimeUnit.SECONDS));
        assertTrue(!new File(down, "missing.bin").exists());
    }

    void envelopePassword(String password) throws Exception {
        EnvelopInputPassword window = Robolectric.buildActivity(EnvelopInputPassword.class, next(EnvelopInputPassword.class)).setup().get();
        ((EditText) window.findViewById(R.id.input_password_edittext)).setText(password);
        window.findViewById(R.id.input_password_ok_btn).performClick();
    }

    /** FileDeEnvelop of an envelope to the stored certificate: chosen, its password typed; the opened file's bytes. */
    byte[] deEnvelopeWithCertificate(String envelope, File out) throws Exception {
        out.delete();
        FutureTask<Integer> job = call(() -> bridge.FileDeEnvelop(gate.xaddr(), "Test CA Class 1", envelope, 0, "", 3));
        chooseCertificate();
        progress(XecureSmartFileDeenvelopWithCert.class);
        assertEquals(0, (int) job.get(60, TimeUnit.SECONDS));
        return Files.readAllBytes(out.toPath());
    }

    /**
     * Job 3: a file enveloped under a password, to the session's user certificate and to a PEM opens back to the same
     * bytes (the output named from the envelope), and FileSign with the certificate kept for the gate address gives a
     * SignedData over the file that BouncyCastle verifies.
     */
    @Test
    public void fileEnvelopesOpenBackAndTheSignedFileVerifies() throws Exception {
        importUser();
        userSession(gate.xaddr());
        File plan = new File(app.getFilesDir(), "docs/plan.pdf"), box = new File(app.getFilesDir(), "box"), opened = new File(box, "plan.pdf");
        byte[] bytes = randomFile(plan, 70000);
        box.mkdirs();

        String env = new File(box, "plan.env").getPath();
        FutureTask<Integer> job = call(() -> bridge.FileEnvelopWithPasswd(plan.getPath(), env));
        envelopePassword("secret123");
        progress(XecureSmartFileEnvelopWithPasswd.class);
        assertEquals(0, (int) job.get(60, TimeUnit.SECONDS));
        job = call(() -> bridge.FileDeEnvelop(gate.xaddr(), "Test CA Class 1", env, 0, "", 3));
        envelopePassword("secret123");
        progress(XecureSmartFileDeenvelopWithPasswd.class);
        assertEquals(0, (int) job.get(60, TimeUnit.SECONDS));
        assertArrayEquals(bytes, Files.readAllBytes(opened.toPath()));

        String toCert = new File(box, "plan.cert").getPath();
        job = call(() -> bridge.FileEnvelopWithCert(gate.xaddr(), "Test CA Class 1", plan.getPath(), toCert, 0, ""));
        SignCertSelectWindow select = Robolectric.buildActivity(SignCertSelectWindow.class, next(SignCertSelectWindow.class)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(select.getListView()).performItemClick(0);
        progress(XecureSmartFileEnvelopWithCert.class);
        assertEquals(0, (int) job.get(60, TimeUnit.SECONDS));
        assertArrayEquals(bytes, deEnvelopeWithCertificate(toCert, opened));

        String toPem = new File(box, "plan.pem.env").getPath();
        String pem = "-----BEGIN CERTIFICATE-----\n" + java.util.Base64.getMimeEncoder().encodeToString(userCert) + "\n-----END CERTIFICATE-----";
        job = call(() -> bridge.FileEnvelopWithPEM(plan.getPath(), toPem, pem, ""));
        progress(XecureSmartFileEnvelopWithPEM.class);
        assertEquals(0, (int) job.get(60, TimeUnit.SECONDS));
        assertArrayEquals(bytes, deEnvelopeWithCertificate(toPem, opened));

        FutureTask<String> sign = call(() -> bridge.FileSign(gate.xaddr(), "Test CA Class 1", plan.getPath(), box.getPath(), 0, "", "", 1401, "", 3));
        progress(XecureSmartFileSign.class);
        String signed = sign.get(60, TimeUnit.SECONDS);
        assertEquals(new File(box, "plan.pdf.p7s").getPath(), signed);
        CMSSignedData data = new CMSSignedData(Files.readAllBytes(new File(signed).toPath()));
        assertArrayEquals(bytes, (byte[]) data.getSignedContent().getContent());
        SignerInformation signer = data.getSignerInfos().iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(new X509CertificateHolder(userCert))));
    }

    /** The de-envelope to the certificate shows the name of an envelope that holds a ';' while it runs, and opens it. */
    @Test
    public void deEnvelopeShowsANameWithASemicolon() throws Exception {
        importUser();
        userSession(gate.xaddr());
        File plan = new File(app.getFilesDir(), "docs/plan.pdf"), box = new File(app.getFilesDir(), "box"), opened = new File(box, "plan.pdf");
        byte[] bytes = randomFile(plan, 70000);
        box.mkdirs();
        String toCert = new File(box, "plan.cert").getPath();
        FutureTask<Integer> job = call(() -> bridge.FileEnvelopWithCert(gate.xaddr(), "Test CA Class 1", plan.getPath(), toCert, 0, ""));
        SignCertSelectWindow select = Robolectric.buildActivity(SignCertSelectWindow.class, next(SignCertSelectWindow.class)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(select.getListView()).performItemClick(0);
        progress(XecureSmartFileEnvelopWithCert.class);
        assertEquals(0, (int) job.get(60, TimeUnit.SECONDS));

        // the envelope comes down a stream, so the screen polls its name before the job ends
        File stream = new File(box, "plan;v2.cert");
        assertEquals(0, new ProcessBuilder("mkfifo", stream.getPath()).start().waitFor());
        Intent intent = new Intent(app, XecureSmartFileDeenvelopWithCert.class)
                .putExtra(XecureSmartFileDeenvelopWithCert.mInFilePathKey, stream.getPath())
                .putExtra(XecureSmartFileDeenvelopWithCert.mOutFilePathKey, opened.getPath())
                .putExtra(XecureSmartFileDeenvelopWithCert.mMediaIDKey, 1401)
                .putExtra(XecureSmartFileDeenvelopWithCert.mSubjectDNKey, USER)
                .putExtra(XecureSmartFileDeenvelopWithCert.mPasswordKey, PASSWORD.getBytes(StandardCharsets.UTF_8));
        Activity screen = Robolectric.buildActivity(XecureSmartFileDeenvelopWithCert.class, intent).setup().get();
        TextView name = (TextView) screen.findViewById(R.id.file_progress_name);
        try (java.io.FileOutputStream feed = new java.io.FileOutputStream(stream)) {
            for (long end = System.currentTimeMillis() + 60000; name.length() == 0 && System.currentTimeMillis() < end;) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("plan;v2.cert", name.getText().toString());
            assertEquals("0%", ((TextView) screen.findViewById(R.id.file_progress_percent)).getText().toString());
            feed.write(Files.readAllBytes(new File(toCert).toPath()));
        }
        for (long end = System.currentTimeMillis() + 60000; !screen.isFinishing() && System.currentTimeMillis() < end;) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(bytes, Files.readAllBytes(opened.toPath()));
    }

    /**
     * The error paths the jobs check: a wrong de-envelope password, an input outside the app's files, a gateway that
     * refuses the session key, and Cancel on a running file job (the screen shows the file it works on; nothing is left).
     */
    @Test
    public void fileJobsRefuseAndCancel() throws Exception {
        File in = new File(app.getFilesDir(), "note.txt"), env = new File(app.getFilesDir(), "box/note.env");
        randomFile(in, 1000);
        env.getParentFile().mkdirs();
        FutureTask<Integer> job = call(() -> bridge.FileEnvelopWithPasswd(in.getPath(), env.getPath()));
        envelopePassword("secret123");
        progress(XecureSmartFileEnvelopWithPasswd.class);
        assertEquals(0, (int) job.get(60, TimeUnit.SECONDS));
        job = call(() -> bridge.FileDeEnvelop(gate.xaddr(), "", env.getPath(), 0, "", 3));
        envelopePassword("wrong1234");
        progress(XecureSmartFileDeenvelopWithPasswd.class);
        assertEquals(-1, (int) job.get(60, TimeUnit.SECONDS));
        assertEquals(10000302, bridge.LastErrCode());
        assertFalse(new File(env.getParentFile(), "note.txt").exists());

        File outside = new File(app.getCacheDir(), "note.env");
        Files.copy(env.toPath(), outside.toPath());
        assertEquals(-1, bridge.FileDeEnvelop(gate.xaddr(), "", outside.getPath(), 0, "", 3));
        assertEquals(-1, bridge.FileDeEnvelop(gate.xaddr(), "", app.getFilesDir() + "/../cache/note.env", 0, "", 3));
        assertNull(shadowOf(app).getNextStartedActivity());

        gate.refuseKeys = true;
        assertEquals("", bridge.BlockEnc(gate.xaddr(), "/a.jsp", "x=1", "GET"));
        assertEquals(10000203, bridge.LastErrCode());
        assertEquals("", bridge.FileUpload(gate.xaddr(), "/upload.jsp", "", "127.0.0.1", gate.port(), in.getPath(), ""));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(gate.files.isEmpty() && gate.received.isEmpty());

        // a job on a stream that is still being written: Cancel stops it at its next step
        File stream = new File(app.getFilesDir(), "stream.bin"), out = new File(app.getFilesDir(), "stream.env");
        assertEquals(0, new ProcessBuilder("mkfifo", stream.getPath()).start().waitFor());
        job = call(() -> bridge.FileEnvelopWithPasswd(stream.getPath(), out.getPath()));
        envelopePassword("secret123");
        Activity screen = Robolectric.buildActivity(XecureSmartFileEnvelopWithPasswd.class, next(XecureSmartFileEnvelopWithPasswd.class)).setup().get();
        TextView name = (TextView) screen.findViewById(R.id.file_progress_name);
        try (java.io.FileOutputStream feed = new java.io.FileOutputStream(stream)) {
            feed.write(new byte[20000]);
            for (long end = System.currentTimeMillis() + 60000; !"stream.bin".equals(name.getText().toString()) && System.currentTimeMillis() < end;) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("stream.bin", name.getText().toString());
            assertEquals("0%", ((TextView) screen.findViewById(R.id.file_progress_percent)).getText().toString());
            screen.findViewById(R.id.file_progress_cancel_btn).performClick();
            feed.write(new byte[20000]);
        } catch (java.io.IOException closed) {
            // the job may already have stopped reading
        }
        for (long end = System.currentTimeMillis() + 60000; !screen.isFinishing() && System.currentTimeMillis() < end;) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(-1, (int) job.get(60, TimeUnit.SECONDS));
        assertEquals(10000205, bridge.LastErrCode());
        assertFalse(out.exists());
    }
}
