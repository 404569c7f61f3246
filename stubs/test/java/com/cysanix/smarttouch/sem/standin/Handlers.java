/*
 * The stand-in USIM's applets (used by StandInSE): what a SELECT answers and how each applet answers its
 * commands, computed from the applet's state in the registry.
 */
package com.cysanix.smarttouch.sem.standin;

import static com.cysanix.smarttouch.sem.standin.StandInSE.answer;
import static com.cysanix.smarttouch.sem.standin.StandInSE.sw;

import com.cysanix.smarttouch.sem.standin.StandInSE.Applet;
import com.cysanix.smarttouch.sem.standin.StandInSE.SeChannel;
import com.cysanix.smarttouch.sem.standin.StandInSE.Selected;

import java.io.ByteArrayOutputStream;

import kr.co.cymetor.utils.BinaryUtil;

final class Handlers {

    interface Handler {
        byte[] process(StandInSE se, SeChannel channel, int cla, int ins, int p1, int p2, byte[] body);
    }

    private Handlers() {
    }

    static byte[] tlv(int tag, byte[]... values) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] v : values) {
            value.writeBytes(v);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag & 0xFF);
        out.write(value.size());
        out.writeBytes(value.toByteArray());
        return out.toByteArray();
    }

    /** SELECT by AID: the installed, not locked applet with its FCI, or null. */
    static Selected select(StandInSE se, String aid) {
        Applet applet = se.applets.get(aid);
        if (applet == null || StandInSE.LOCKED.equals(applet.lifeCycle)) {
            return null;
        }
        byte[] fci = tlv(0x6F, tlv(0x84, BinaryUtil.parseHexString(aid)));
        return new Selected(aid, applet, answer(fci, 0x9000), Handlers::plain);
    }

    /** An applet without own commands: GET DATA of a data object the applet holds. */
    static byte[] plain(StandInSE se, SeChannel channel, int cla, int ins, int p1, int p2, byte[] body) {
        if (ins == 0xCA) {
            byte[] value = channel.selected.applet.data.get(String.format("%02X%02X", p1, p2));
            return value == null ? sw(0x6A88) : answer(value, 0x9000);
        }
        return sw(0x6D00);
    }

    /** STORE DATA [AID] from a PPSE script: the applet enters the payment environment's card list. */
    static byte[] storePpse(StandInSE se, byte[] aid) {
        return se.applets.containsKey(BinaryUtil.toHexString(aid)) ? sw(0x9000) : sw(0x6A88);
    }
}
