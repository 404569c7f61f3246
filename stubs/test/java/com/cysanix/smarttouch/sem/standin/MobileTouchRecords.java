/*
 * The mobile-touch applet of the stand-in USIM (used by Handlers and SemServers): record files SFI 1
 * memberships (31 x 44 bytes, record n = partner n), SFI 2 coupons (20 x 69), SFI 5 tickets (20 x 94); a
 * free record is all FF. It answers READ RECORD 00B2 rec (sfi<<3|4), UPDATE RECORD 00DC, APPEND RECORD
 * 00E2 (first free record), SEARCH A0A2 sfi type [n criteria] (partner, status, affiliate at the offsets
 * the records have: status 22 / 62 / 92) and VERIFY 0020000A of the admin PIN. The OTA server's
 * /seman/issue scripts are built here from the issue data, in the layout the library's parsers read.
 */
package com.cysanix.smarttouch.sem.standin;

import static com.cysanix.smarttouch.sem.standin.StandInSE.answer;
import static com.cysanix.smarttouch.sem.standin.StandInSE.sw;

import com.cysanix.smarttouch.sem.standin.StandInSE.Applet;
import com.cysanix.smarttouch.sem.standin.StandInSE.SeChannel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.cymetor.utils.BinaryUtil;

public final class MobileTouchRecords {

    public static final String AID = "D4100000114B54100001010001";
    public static final int MEMBERSHIP = 1, COUPON = 2, TICKET = 5;
    private static final int[][] FILES = {{MEMBERSHIP, 31, 44, 22}, {COUPON, 20, 69, 62}, {TICKET, 20, 94, 92}};
    private static final byte[] ADMIN_PIN = new byte[8];

    private MobileTouchRecords() {
    }

    private static int[] file(int sfi) {
        for (int[] file : FILES) {
            if (file[0] == sfi) {
                return file;
            }
        }
        return null;
    }

    /** Installs the applet with empty record files. */
    public static Applet install(StandInSE se) {
        Applet applet = se.install(AID, "1.0");
        for (int[] file : FILES) {
            byte[][] records = new byte[file[1]][file[2]];
            for (byte[] record : records) {
                Arrays.fill(record, (byte) 0xFF);
            }
            applet.records.put(file[0], records);
        }
        return applet;
    }

    static byte[] process(StandInSE se, SeChannel channel, byte[] apdu) {
        Applet applet = channel.selected.applet;
        int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        byte[] data = Handlers.data(apdu);
        if (apdu[0] == 0x00 && ins == 0x20) {                                   // VERIFY admin PIN
            return Arrays.equals(data, ADMIN_PIN) ? sw(0x9000) : sw(0x63C0);
        }
        if (apdu[0] == (byte) 0xA0 && ins == 0xA2) {                            // SEARCH
            return search(applet.records.get(p1), file(p1), p2, apdu.length > 5 ? data : new byte[0]);
        }
        int sfi = p2 >> 3;
        byte[][] records = applet.records.get(sfi);
        // Only absolute record addressing is accepted here, with P2's low three bits 100 and the
        // record number in P1. ISO 7816-4 also defines modes such as first, last, next and
        // previous, and this stub answers every one of them 6A82. The same check covers UPDATE
        // RECORD and APPEND RECORD too, so an APPEND whose P2 ends in 000 is also refused.
        if (records == null || (p2 & 0x07) != 4) {
            return sw(0x6A82);
        }
        switch (ins) {
            case 0xB2:
                return p1 < 1 || p1 > records.length ? sw(0x6A83) : answer(records[p1 - 1], 0x9000);
            case 0xDC:
                if (p1 < 1 || p1 > records.length) {
                    return sw(0x6A83);
                }
                if (data.length != records[p1 - 1].length) {
                    return sw(0x6700);
                }
                records[p1 - 1] = data;
                return sw(0x9000);
            // ISO 7816-4 APPEND RECORD writes a new record at the end of a linear file. This stub
            // instead reuses the first record whose first byte is FF. For example, if records 1
            // and 3 are used, the data lands in record 2. When no record is free the file does not
            // grow, and the answer is 6A84.
            case 0xE2:
                if (data.length != records[0].length) {
                    return sw(0x6700);
                }
                for (int i = 0; i < records.length; i++) {
                    if (records[i][0] == (byte) 0xFF) {
                        records[i] = data;
                        return sw(0x9000);
                    }
                }
                return sw(0x6A84);
            default:
                return sw(0x6D00);
        }
    }

    /** Record numbers of the used records matching the criteria (type 1 partner, 2 status, 3 both, 4 partner+affiliate, 5 all three). */
    private static byte[] search(byte[][] records, int[] file, int type, byte[] criteria) {
        if (records == null) {
            return sw(0x6A82);
        }
        ByteArrayOutputStream found = new ByteArrayOutputStream();
        for (int i = 0; i < records.length; i++) {
            byte[] r = records[i];
            boolean used = r[0] != (byte) 0xFF;
            boolean match;
            switch (type) {
                case 0: found.write(used ? i + 1 : 0xFF); continue;
                case 1: match = r[0] == criteria[0]; break;
                case 2: match = r[file[3]] == criteria[0]; break;
                case 3: match = r[0] == criteria[0] && r[file[3]] == criteria[1]; break;
                case 4: match = r[0] == criteria[0] && r[1] == criteria[1]; break;
                case 5: match = r[0] == criteria[0] && r[1] == criteria[1] && r[file[3]] == criteria[2]; break;
                default: return sw(0x6A86);
            }
            if (used && match) {
                found.write(i + 1);
            }
        }
        return answer(found.toByteArray(), 0x9000);
    }

    // ---- OTA /seman/issue -----------------------------------------------------------------------

    private static String text(JsonObject issue, String name) {
        JsonElement value = issue.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A text field of `size` bytes, padded with `pad`. */
    private static byte[] field(String text, int size, int pad) {
        byte[] out = new byte[size];
        Arrays.fill(out, (byte) pad);
        byte[] bytes = text.getBytes(Charset.forName("KSC5601"));
        System.arraycopy(bytes, 0, out, 0, Math.min(size, bytes.length));
        return out;
    }

    /** A hex field of `size` bytes, left-padded with zeros. */
    private static byte[] hex(String text, int size) {
        StringBuilder padded = new StringBuilder(text);
        while (padded.length() < size * 2) {
            padded.insert(0, '0');
        }
        return BinaryUtil.parseHexString(padded.substring(padded.length() - size * 2));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    private static String apdu(String header, byte[] data) {
        return header + String.format("%02X", data.length) + BinaryUtil.toHexString(data);
    }

    /** SELECT of the applet, then the record written (issue_del 1) or cleared (2); null for bad data. */
    static List<String> script(JsonObject otaHeader, JsonObject otaBody) {
        JsonObject issue = otaBody == null ? null : otaBody.getAsJsonObject("issue_data");
        if (issue == null || !AID.equals(text(otaHeader, "instance_aid"))) {
            return null;
        }
        String type = text(otaHeader, "issue_type"), del = text(otaHeader, "issue_del");
        int sfi = "2".equals(type) ? MEMBERSHIP : "3".equals(type) ? TICKET : COUPON;
        int[] file = file(sfi);
        String p2 = String.format("%02X", sfi << 3 | 4);
        List<String> script = new ArrayList<>();
        script.add(apdu("00A40400", BinaryUtil.parseHexString(AID)));
        if ("2".equals(del)) {
            byte[] free = new byte[file[2]];
            Arrays.fill(free, (byte) 0xFF);
            script.add(apdu("00DC" + text(issue, "delrno") + p2, free));
            return script;
        }
        byte[] record;
        if (sfi == MEMBERSHIP) {
            record = concat(hex(text(issue, "ptcode"), 1), hex(text(issue, "fsercode"), 1), hex(text(issue, "trackinfo"), 20),
                    hex(text(issue, "status"), 1), field(text(issue, "msname"), 20, ' '), new byte[1]);
            script.add(apdu("00DC" + String.format("%02X", record[0]) + p2, record));
        } else if (sfi == TICKET) {
            record = concat(hex(text(issue, "ptcode"), 1), hex(text(issue, "fsercode"), 1), hex(text(issue, "fseecode"), 10),
                    field(text(issue, "bookingno"), 6, 0), field(text(issue, "title"), 40, 0), field(text(issue, "pavilion"), 4, 0),
                    hex(text(issue, "runningtime"), 5), hex(text(issue, "type"), 1), hex(text(issue, "seatno"), 8),
                    hex(text(issue, "ticketid"), 8), hex(text(issue, "authcode"), 8), hex(text(issue, "status"), 1), new byte[1]);
            script.add(apdu("00E200" + p2, record));
        } else {
            return null;
        }
        return script;
    }
}
