/*
 * The stand-in USIM's applets (used by StandInSE): what a SELECT answers and how each applet answers its
 * commands, computed from the applet's state in the registry. The payment environment 2PAY.SYS.DDF01 is
 * part of the card: ten slots (00 empty, 0F card, FF main card) filled by the PPSE scripts; so is the
 * post-pay transport environment A0000004520001: the ADFs its ConfigDF scripts added (while installed and
 * not locked) and the main one.
 */
package com.cysanix.smarttouch.sem.standin;

import static com.cysanix.smarttouch.sem.standin.StandInSE.answer;
import static com.cysanix.smarttouch.sem.standin.StandInSE.sw;

import com.cysanix.smarttouch.sem.standin.StandInSE.Applet;
import com.cysanix.smarttouch.sem.standin.StandInSE.SeChannel;
import com.cysanix.smarttouch.sem.standin.StandInSE.Selected;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import kr.co.cymetor.utils.BinaryUtil;

final class Handlers {

    static final String PAYMENT_ENV = "325041592E5359532E4444463031", POST_PAY_ENV = "A0000004520001";

    interface Handler {
        byte[] process(StandInSE se, SeChannel channel, byte[] apdu);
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

    /** The command data (Lc bytes after the header); empty for a case-2 command. */
    static byte[] data(byte[] apdu) {
        return apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xFF))) : new byte[0];
    }

    /** SELECT by AID: the installed, not locked applet with its FCI, or null. */
    static Selected select(StandInSE se, String aid) {
        if (PAYMENT_ENV.equals(aid)) {
            byte[] fci = tlv(0x6F, tlv(0x84, BinaryUtil.parseHexString(aid)), se.mainCard == null ? tlv(0xA5)
                    : tlv(0xA5, tlv(0xBF0C, tlv(0x61, tlv(0x4F, BinaryUtil.parseHexString(se.mainCard))))));
            return new Selected(aid, null, answer(fci, 0x9000), Handlers::paymentEnv);
        }
        if (POST_PAY_ENV.equals(aid)) {
            byte[] fci = tlv(0x6F, tlv(0x84, BinaryUtil.parseHexString(aid)), se.mainPostPay == null ? tlv(0xA5)
                    : tlv(0xA5, tlv(0xBF0C, tlv(0x4F, BinaryUtil.parseHexString(se.mainPostPay)))));
            return new Selected(aid, null, answer(fci, 0x9000), Handlers::postPayEnv);
        }
        Applet applet = se.applets.get(aid);
        if (applet == null || StandInSE.LOCKED.equals(applet.lifeCycle)) {
            return null;
        }
        byte[] fci = tlv(0x6F, tlv(0x84, BinaryUtil.parseHexString(aid)));
        return new Selected(aid, applet, answer(fci, 0x9000),
                MobileTouchRecords.AID.equals(aid) ? MobileTouchRecords::process : Handlers::plain);
    }

    /**
     * Any other applet: GET DATA 00CA of a data object it holds, the purse balance 904C0000 (data object
     * "balance", 4 bytes), READ RECORD 00B2 rec (sfi<<3|4) of its record files.
     */
    static byte[] plain(StandInSE se, SeChannel channel, byte[] apdu) {
        Applet applet = channel.selected.applet;
        byte[] value = null;
        if (apdu[0] == 0x00 && apdu[1] == (byte) 0xCA) {
            value = applet.data.get(BinaryUtil.toHexString(apdu, 2, 2));
        } else if (apdu[0] == (byte) 0x90 && apdu[1] == 0x4C) {
            value = applet.data.get("balance");
        } else if (apdu[0] == 0x00 && apdu[1] == (byte) 0xB2) {
            byte[][] records = applet.records.get((apdu[3] & 0xFF) >> 3);
            int record = apdu[2] & 0xFF;
            value = records == null || record < 1 || record > records.length ? null : records[record - 1];
        } else {
            return sw(0x6D00);
        }
        return value == null ? sw(0x6A83) : answer(value, 0x9000);
    }

    /** The post-pay ADFs usable now: added by ConfigDF, still installed and not locked. */
    static java.util.List<String> postPayAdfs(StandInSE se) {
        java.util.List<String> adfs = new java.util.ArrayList<>();
        for (String adf : se.postPay) {
            Applet applet = se.applets.get(adf);
            if (applet != null && !StandInSE.LOCKED.equals(applet.lifeCycle)) {
                adfs.add(adf);
            }
        }
        return adfs;
    }

    /** A0000004520001: list 80420001 ([4F len ADF]..., 6Cxx when Le is not its length), main ADF 80480000 [ADF]. */
    static byte[] postPayEnv(StandInSE se, SeChannel channel, byte[] apdu) {
        if (apdu[0] == (byte) 0x80 && apdu[1] == 0x42) {
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            for (String adf : postPayAdfs(se)) {
                list.writeBytes(tlv(0x4F, BinaryUtil.parseHexString(adf)));
            }
            int le = apdu.length == 5 ? apdu[4] & 0xFF : -1;
            return le != list.size() ? sw(0x6C00 | list.size()) : answer(list.toByteArray(), 0x9000);
        }
        if (apdu[0] == (byte) 0x80 && apdu[1] == 0x48) {
            String adf = BinaryUtil.toHexString(data(apdu));
            if (!postPayAdfs(se).contains(adf)) {
                return sw(0x6A82);
            }
            se.mainPostPay = adf;
            return sw(0x9000);
        }
        return sw(0x6D00);
    }

    /** STORE DATA [ADF] from a ConfigDF script: the installed ADF joins the post-pay environment. */
    static byte[] storePostPay(StandInSE se, byte[] adf) {
        String hex = BinaryUtil.toHexString(adf);
        if (!se.applets.containsKey(hex)) {
            return sw(0x6A88);
        }
        if (!se.postPay.contains(hex)) {
            se.postPay.add(hex);
        }
        return sw(0x9000);
    }

    /**
     * 2PAY.SYS.DDF01: GET DATA 00CA0100 (slot statuses), 00CA01<slot> (the slot's AID in an A5 template;
     * 6Cxx when Le is not its length), PUT DATA 00DA0000 [AID] (main card).
     */
    static byte[] paymentEnv(StandInSE se, SeChannel channel, byte[] apdu) {
        int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        if (ins == 0xCA && p1 == 0x01 && p2 == 0x00) {
            ByteArrayOutputStream status = new ByteArrayOutputStream();
            for (int slot = 0; slot < se.paymentSlots.length; slot++) {
                status.write(slot + 1);
                status.write(se.paymentSlots[slot] == null ? 0x00 : se.paymentSlots[slot].equals(se.mainCard) ? 0xFF : 0x0F);
            }
            return answer(status.toByteArray(), 0x9000);
        }
        if (ins == 0xCA && p1 == 0x01 && p2 <= se.paymentSlots.length) {
            String aid = se.paymentSlots[p2 - 1];
            if (aid == null) {
                return sw(0x6A88);
            }
            byte[] record = tlv(0xA5, tlv(0xBF0C, tlv(0x61, tlv(0x4F, BinaryUtil.parseHexString(aid)))));
            int le = apdu.length == 5 ? apdu[4] & 0xFF : 0;
            return le != record.length ? sw(0x6C00 | record.length) : answer(record, 0x9000);
        }
        if (ins == 0xDA) {
            String aid = BinaryUtil.toHexString(data(apdu));
            if (!Arrays.asList(se.paymentSlots).contains(aid)) {
                return sw(0x6A82);
            }
            se.mainCard = aid;
            return sw(0x9000);
        }
        return sw(0x6D00);
    }

    /** STORE DATA [AID] from a PPSE script: the installed applet takes the first free slot. */
    static byte[] storePpse(StandInSE se, byte[] aid) {
        String hex = BinaryUtil.toHexString(aid);
        if (!se.applets.containsKey(hex)) {
            return sw(0x6A88);
        }
        for (int slot = 0; slot < se.paymentSlots.length; slot++) {
            if (hex.equals(se.paymentSlots[slot])) {
                return sw(0x9000);
            }
        }
        for (int slot = 0; slot < se.paymentSlots.length; slot++) {
            if (se.paymentSlots[slot] == null) {
                se.paymentSlots[slot] = hex;
                return sw(0x9000);
            }
        }
        return sw(0x6A84);
    }
}
