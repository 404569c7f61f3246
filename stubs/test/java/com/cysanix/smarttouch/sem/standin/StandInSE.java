/*
 * Stand-in for the USIM reached through android.se.omapi: the service side of a reader
 * (ISecureElementReader/Session/Channel) over an in-memory card. State: the ICCID (EF 2FE2), the ATR and
 * the applet registry (AID -> version, life cycle, the applet's files); answers are computed from it.
 * SELECT by AID opens the applet when it is installed and not locked, else NO_SUCH_ELEMENT (6A82). The
 * OTA server's scripts change the registry with: 80E60C00 install [len AID][len version] (6A84 when full),
 * 80E40000 delete [4F len AID], 80F040<life cycle> set status [AID], 80E20000 store [AID] in PPSE, 80E20100 [ADF] into post-pay.
 */
package com.cysanix.smarttouch.sem.standin;

import android.os.ServiceSpecificException;
import android.se.omapi.ISecureElementChannel;
import android.se.omapi.ISecureElementListener;
import android.se.omapi.ISecureElementSession;
import android.se.omapi.ISecureElementReader;
import android.se.omapi.SEService;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.cymetor.utils.BinaryUtil;

public class StandInSE extends ISecureElementReader.Stub {

    public static final String SELECTABLE = "07", PERSONALIZED = "0F", LOCKED = "83";

    /** An installed applet: version, life cycle, and its files (record files by SFI, data objects). */
    public static class Applet {
        public String version;
        public String lifeCycle = SELECTABLE;
        public final Map<Integer, byte[][]> records = new LinkedHashMap<>();
        public final Map<String, byte[]> data = new LinkedHashMap<>();

        Applet(String version) {
            this.version = version;
        }
    }

    public final String iccid;
    /** how many applets the card's memory holds; an INSTALL beyond it answers 6A84 */
    public int capacity = 8;
    public final byte[] atr;
    /** AID (upper-case hex) -> applet, in install order. */
    public final Map<String, Applet> applets = new LinkedHashMap<>();
    /** the payment environment's ten slots (AID or null) and its main card */
    public final String[] paymentSlots = new String[10];
    public String mainCard = null;
    /** the post-pay environment's ADFs (as ConfigDF scripts added them) and its main ADF */
    public final java.util.List<String> postPay = new java.util.ArrayList<>();
    public String mainPostPay = null;

    public StandInSE(String iccid) {
        this.iccid = iccid;
        // historical bytes carry the ICCID's issuer part
        this.atr = BinaryUtil.parseHexString("3B9F96801F" + iccid.substring(0, 8));
    }

    public synchronized Applet install(String aid, String version) {
        Applet applet = new Applet(version);
        applets.put(aid.toUpperCase(), applet);
        return applet;
    }

    public synchronized Applet applet(String aid) {
        return applets.get(aid.toUpperCase());
    }

    /** EF ICCID: ten bytes of BCD with the digits of each byte swapped, padded with F. */
    byte[] iccidFile() {
        StringBuilder padded = new StringBuilder(iccid);
        while (padded.length() < 20) {
            padded.append('F');
        }
        StringBuilder swapped = new StringBuilder();
        for (int i = 0; i < 20; i += 2) {
            swapped.append(padded.charAt(i + 1)).append(padded.charAt(i));
        }
        return BinaryUtil.parseHexString(swapped.toString());
    }

    static byte[] answer(byte[] data, int sw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (data != null) {
            out.writeBytes(data);
        }
        out.write(sw >> 8);
        out.write(sw & 0xFF);
        return out.toByteArray();
    }

    static byte[] sw(int sw) {
        return answer(null, sw);
    }

    /** One command APDU on a channel whose selected applet is `selected` (null: the card itself). */
    synchronized byte[] process(SeChannel channel, byte[] apdu) {
        if (apdu.length < 4) {
            return sw(0x6700);
        }
        int cla = apdu[0] & 0xFF, ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] body = Handlers.data(apdu);
        if (cla == 0x00 && ins == 0xA4 && p1 == 0x00) {                     // SELECT by file id
            channel.file = BinaryUtil.toHexString(body);
            return "2FE2".equals(channel.file) ? sw(0x9000) : sw(0x6A82);
        }
        if (cla == 0x00 && ins == 0xB0 && channel.selected == null) {          // READ BINARY
            return "2FE2".equals(channel.file) ? answer(iccidFile(), 0x9000) : sw(0x6986);
        }
        if (cla == 0x80 && channel.selected == null) {                        // the card manager
            return card(ins, p1, p2, body);
        }
        if (channel.selected != null) {
            return channel.selected.handler.process(this, channel, apdu);
        }
        return sw(0x6D00);
    }

    /** The card manager's commands, as the OTA scripts send them. */
    private byte[] card(int ins, int p1, int p2, byte[] body) {
        if (ins == 0xE6 && p1 == 0x0C) {                                     // INSTALL
            String aid = BinaryUtil.toHexString(body, 1, body[0]);
            String version = new String(body, 2 + body[0], body[1 + body[0]]);
            if (applets.containsKey(aid)) {
                return sw(0x6985);
            }
            if (applets.size() >= capacity) {
                return sw(0x6A84);
            }
            install(aid, version);
            return sw(0x9000);
        }
        if (ins == 0xE4 && body.length > 2 && body[0] == 0x4F) {            // DELETE
            return applets.remove(BinaryUtil.toHexString(body, 2, body[1])) != null ? sw(0x9000) : sw(0x6A88);
        }
        if (ins == 0xF0 && p1 == 0x40) {                                      // SET STATUS
            Applet applet = applets.get(BinaryUtil.toHexString(body));
            if (applet == null) {
                return sw(0x6A88);
            }
            applet.lifeCycle = String.format("%02X", p2);
            return sw(0x9000);
        }
        if (ins == 0xE2) {                                                    // STORE DATA into the PPSE / post-pay
            return p1 == 0x01 ? Handlers.storePostPay(this, body) : Handlers.storePpse(this, body);
        }
        return sw(0x6D00);
    }

    @Override
    public boolean isSecureElementPresent() {
        return true;
    }

    @Override
    public ISecureElementSession openSession() {
        return new SeSession();
    }

    @Override
    public void closeSessions() {
    }

    @Override
    public boolean reset() {
        return false;
    }

    @Override
    public int getInterfaceVersion() {
        return VERSION;
    }

    @Override
    public String getInterfaceHash() {
        return HASH;
    }

    class SeSession extends ISecureElementSession.Stub {
        private boolean closed = false;

        @Override
        public byte[] getAtr() {
            return atr.clone();
        }

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public void closeChannels() {
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public ISecureElementChannel openBasicChannel(byte[] aid, byte p2, ISecureElementListener listener) {
            return aid == null ? new SeChannel(null, true) : openLogicalChannel(aid, p2, listener);
        }

        @Override
        public ISecureElementChannel openLogicalChannel(byte[] aid, byte p2, ISecureElementListener listener) {
            synchronized (StandInSE.this) {
                String hex = aid == null ? null : BinaryUtil.toHexString(aid);
                if (hex == null) {
                    return new SeChannel(null, false);
                }
                Selected selected = Handlers.select(StandInSE.this, hex);
                if (selected == null) {
                    throw new ServiceSpecificException(SEService.NO_SUCH_ELEMENT_ERROR, "applet " + hex + " not selectable");
                }
                return new SeChannel(selected, false);
            }
        }

        @Override
        public int getInterfaceVersion() {
            return VERSION;
        }

        @Override
        public String getInterfaceHash() {
            return HASH;
        }
    }

    /** A selected applet: its select answer and who answers its commands. */
    static class Selected {
        final String aid;
        final Applet applet;
        final byte[] response;
        final Handlers.Handler handler;

        Selected(String aid, Applet applet, byte[] response, Handlers.Handler handler) {
            this.aid = aid;
            this.applet = applet;
            this.response = response;
            this.handler = handler;
        }
    }

    class SeChannel extends ISecureElementChannel.Stub {
        final Selected selected;
        final boolean basic;
        String file = null;
        private boolean closed = false;

        SeChannel(Selected selected, boolean basic) {
            this.selected = selected;
            this.basic = basic;
        }

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public boolean isBasicChannel() {
            return basic;
        }

        @Override
        public byte[] getSelectResponse() {
            return selected == null ? null : selected.response.clone();
        }

        @Override
        public byte[] transmit(byte[] command) {
            return process(this, command);
        }

        @Override
        public boolean selectNext() {
            return false;
        }

        @Override
        public int getInterfaceVersion() {
            return VERSION;
        }

        @Override
        public String getInterfaceHash() {
            return HASH;
        }
    }
}
