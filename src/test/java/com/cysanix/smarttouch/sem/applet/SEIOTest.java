package com.cysanix.smarttouch.sem.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cysanix.smarttouch.sem.SEMTestBed;
import com.cysanix.smarttouch.sem.SEMTestBed.Connection;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import kr.co.cymetor.utils.BinaryUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SEIOTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void connectChannelAtrTransmit() throws Exception {
        try (SEMTestBed bed = new SEMTestBed(Arrays.asList(SEIO.COMPONENT_ID))) {
            SEIO seio = SEIO.getInstance(context);
            Connection conn = new Connection();
            assertEquals("APPLET_SEIO:50", SEMTestBed.initialize(seio, SEMTestBed.NOP_KEY, conn));

            assertEquals(1, seio.connect());
            assertEquals(1, seio.getChannel());
            byte[] atr = new byte[64];
            // getATR fills the caller's 64-byte buffer from the start and returns the ATR length;
            // the bytes past that length are not compared.
            assertEquals(bed.card.atr.length, seio.getATR(atr));
            assertArrayEquals(bed.card.atr, Arrays.copyOf(atr, bed.card.atr.length));

            byte[] rpdu = new byte[32];
            // A SELECT with no response data returns only the two status bytes. A READ BINARY
            // asking for 0A (10) bytes returns those 10 bytes plus the status word, 12 in all.
            assertEquals(2, seio.transmit(BinaryUtil.parseHexString("00A4000C022FE2"), rpdu));
            assertEquals(12, seio.transmit(BinaryUtil.parseHexString("00B000000A"), rpdu));
            // the ICCID file: BCD with the digits of each byte swapped
            assertEquals("982850214365870921439000", BinaryUtil.toHexString(rpdu, 0, 12));

            // refused while a worker holds the card
            CountDownLatch release = new CountDownLatch(1);
            // The worker blocks on the latch and keeps WorkerPoolExecutor busy until countDown, so
            // the next two calls meet a working pool.
            WorkerPoolExecutor.getInstance().execute(new AbstractWorker(context, null, null, null, null, null, null) {
                public void run() {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
            assertEquals(-1, seio.transmit(BinaryUtil.parseHexString("00A4000C022FE2"), rpdu));
            assertEquals(-1, seio.getATR(atr));
            release.countDown();
            // Waiting for isWorking to turn false keeps the retried SELECT from racing the
            // worker's exit.
            SEMTestBed.idleUntil(() -> !WorkerPoolExecutor.getInstance().isWorking());
            assertEquals(2, seio.transmit(BinaryUtil.parseHexString("00A4000C022FE2"), rpdu));

            // After disconnect the channel reads -1.
            assertEquals(0, seio.disconnect());
            assertEquals(-1, seio.getChannel());
            seio.finalize();
        }
    }
}
