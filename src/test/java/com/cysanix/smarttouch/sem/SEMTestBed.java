package com.cysanix.smarttouch.sem;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysanix.smarttouch.sem.standin.SemServers;
import com.cysanix.smarttouch.sem.standin.ShadowSEService;
import com.cysanix.smarttouch.sem.standin.StandInSE;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The device's USIM and the library's servers as a caller meets them; shared by the component tests. */
public class SEMTestBed implements Closeable {

    public static final String APP_KEY = "appKey-1", NOP_KEY = "nop-1", ICCID = "89820512345678901234";

    /** Records every callback of a component. */
    public static class Connection implements SEManagerConnection {
        public final List<String> states = new ArrayList<>();
        public final List<SEMResultData> results = new ArrayList<>();
        public final List<SEMDispatchData> dispatches = new ArrayList<>();
        public void onServiceConnected(String compId) { states.add(compId + ":50"); }
        public void onServiceDisconnected(String compId, int state) { states.add(compId + ":" + state); }
        public void onResultAPI(SEMResultData result) { results.add(result); }
        public void onDispatchAPI(SEMDispatchData dispatch) { dispatches.add(dispatch); }

        /** The n-th result (0-based), once it has arrived. */
        public SEMResultData result(int n) throws InterruptedException {
            idleUntil(() -> results.size() > n);
            return results.get(n);
        }
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                Thread.sleep(20);
            }
        }
    }

    public final StandInSE card = new StandInSE(ICCID);
    public final SemServers servers;

    /** A card in the device, the servers started, NOP_KEY granted the components and AIDs given. */
    public SEMTestBed(List<String> components, String... aids) throws Exception {
        ShadowSEService.card = card;
        servers = new SemServers().start();
        servers.cards.put(ICCID, card);
        servers.appKeys.add(APP_KEY);
        servers.rights.put(NOP_KEY, new SemServers.Rights(components, Arrays.asList(aids), new ArrayList<>()));
    }

    /** initialize(APP_KEY, nopKey, conn) as a caller does it; returns the state reported. */
    public static String initialize(AbstractSEM component, String nopKey, Connection conn) throws InterruptedException {
        int before = conn.states.size();
        component.initialize(APP_KEY, nopKey, conn);
        idleUntil(() -> conn.states.size() > before);
        return conn.states.get(before);
    }

    @Override
    public void close() {
        servers.close();
        ShadowSEService.card = null;
    }
}
