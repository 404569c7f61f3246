package com.nortevia.xecure.certshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.nortevia.sample.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.TestCerts;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportCertWithCertShareTest {

    private final List<String> mRelayLines = new ArrayList<String>();

    /** A loopback relay that answers the phone's lines in order. */
    private void startRelay(final String... aReplies) throws Exception {
        final ServerSocket aServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("xcs.relay", "127.0.0.1:" + aServer.getLocalPort());
        new Thread() {
            public void run() {
                try (Socket aSocket = aServer.accept(); ServerSocket aClose = aServer) {
                    BufferedReader aIn = new BufferedReader(new InputStreamReader(aSocket.getInputStream(), StandardCharsets.UTF_8));
                    Writer aOut = new OutputStreamWriter(aSocket.getOutputStream(), StandardCharsets.UTF_8);
                    for (String aReply : aReplies) {
                        mRelayLines.add(aIn.readLine());
                        aOut.write(aReply + "\n");
                        aOut.flush();
                    }
                } catch (Exception e) {
                    // the test fails on the missing lines
                }
            }
        }.start();
    }

    private ImportCertWithCertShare runScreen() throws InterruptedException {
        ImportCertWithCertShare aScreen = Robolectric.buildActivity(ImportCertWithCertShare.class).setup().get();
        long aEnd = System.currentTimeMillis() + 5000;
        while (!aScreen.isFinishing() && System.currentTimeMillis() < aEnd) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return aScreen;
    }

    @After
    public void clearRelay() {
        System.clearProperty("xcs.relay");
    }

    @Test
    public void showsTheRelayCodeAndImportsWhatTheOtherDeviceSent() throws Exception {
        String[] aFiles = TestCerts.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pc"), "CN=user,O=testca,C=KR", 7, "pass1234!");
        startRelay("OK 123456789012", "CERT " + XCSRelay.encode(Files.readAllBytes(Paths.get(aFiles[0]))) + " "
                + XCSRelay.encode(Files.readAllBytes(Paths.get(aFiles[1]))) + " - -");
        ImportCertWithCertShare aScreen = runScreen();

        assertEquals(List.of("IMPORT", "WAIT"), mRelayLines);
        assertEquals("1234", ((TextView) aScreen.findViewById(R.id.GetAuthenticationcode_Import1)).getText().toString());
        assertEquals("9012", ((TextView) aScreen.findViewById(R.id.GetAuthenticationcode_Import3)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(aScreen).getResultCode());
        assertEquals(32, shadowOf(aScreen).getResultIntent().getIntExtra("xecure_smart_result_key", -1));
        assertTrue(CertMgr.getInstance().hasCertificate("CN=user,O=testca,C=KR"));
        assertFalse(new File(aScreen.getCacheDir(), "certshare/SignPri.key").exists());
    }

    @Test
    public void noCodeFromTheRelayGives34() throws Exception {
        startRelay("ERR busy");
        ImportCertWithCertShare aScreen = runScreen();

        assertEquals(34, shadowOf(aScreen).getResultIntent().getIntExtra("xecure_smart_result_key", -1));
    }
}
