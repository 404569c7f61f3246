package com.nortevia.sample.server;

// Stands in for the relay, and the PC program on its far side, of the simple PC-to-phone certificate import that
// KSICRProtocol talks to (setting ks.icrp.relay): the phone gets a number, the user enters it on the PC, and the
// certificate and key the PC sends under it go to the phone.

import java.io.IOException;

/**
 * KSICRProtocol's lines: IMPORT1 gives SC200 &lt;8-digit number&gt;; IMPORT2 gives SC201 &lt;cert&gt; &lt;key&gt;
 * once the PC has sent under that number, or EC002 and a message when the time is up; anything else EC003.
 */
public class IcrpRelayServer extends LineRelay {

    public IcrpRelayServer() throws IOException {
        super("ks.icrp.relay");
    }

    /** The user enters on the PC the number the phone shows and sends this certificate and key; false when unknown. */
    public boolean pcSends(String number, byte[] cert, byte[] key) {
        Transfer t = transfer(number);
        return t != null && t.put(new byte[][] {cert, key});
    }

    @Override
    protected String answer(Transfer[] conversation, String[] words) throws InterruptedException {
        if (words[0].equals("IMPORT1")) {
            conversation[0] = open(8, null);
            return "SC200 " + conversation[0].number;
        }
        if (words[0].equals("IMPORT2") && conversation[0] != null) {
            byte[][] files = conversation[0].awaitFiles();
            return files == null ? "EC002 no certificate came from the PC" : "SC201 " + encode(files[0]) + " " + encode(files[1]);
        }
        return "EC003 unknown request";
    }
}
