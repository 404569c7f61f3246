package com.nortevia.sample.server;

// Stands in for the certificate-share relay that XCSRelay talks to (setting xcs.relay), with the PC (or other device)
// on its far side: an exporting phone gets a code under which the PC takes its files, an importing phone gets a code
// under which the PC sends a certificate and key.

import java.io.IOException;

/**
 * XCSRelay's lines: EXPORT &lt;signCert&gt; &lt;signKey&gt; &lt;kmCert&gt; &lt;kmKey&gt; and IMPORT give
 * OK &lt;12-digit code&gt;; WAIT gives DONE once the PC took an export, CERT and the four files once the PC sent for
 * an import, ERR when the time is up; anything else ERR.
 */
public class CertShareRelayServer extends LineRelay {

    public CertShareRelayServer() throws IOException {
        super("xcs.relay");
    }

    /** The PC enters the code an exporting phone shows: the files {signCert, signKey, kmCert, kmKey}, or null. */
    public byte[][] pcTakes(String code) {
        Transfer t = transfer(code);
        return t == null || !t.outgoing ? null : t.take();
    }

    /** The PC enters the code an importing phone shows and sends this certificate and key; false when unknown. */
    public boolean pcSends(String code, byte[] cert, byte[] key) {
        Transfer t = transfer(code);
        return t != null && t.put(new byte[][] {cert, key, null, null});
    }

    @Override
    protected String answer(Transfer[] conversation, String[] words) throws InterruptedException {
        if (words[0].equals("EXPORT") && words.length == 5) {
            conversation[0] = open(12, new byte[][] {decode(words[1]), decode(words[2]), decode(words[3]), decode(words[4])});
            return "OK " + conversation[0].number;
        }
        if (words[0].equals("IMPORT")) {
            conversation[0] = open(12, null);
            return "OK " + conversation[0].number;
        }
        if (words[0].equals("WAIT") && conversation[0] != null) {
            if (conversation[0].outgoing)
                return conversation[0].awaitTaken() ? "DONE" : "ERR timeout";
            byte[][] files = conversation[0].awaitFiles();
            return files == null ? "ERR timeout"
                    : "CERT " + encode(files[0]) + " " + encode(files[1]) + " " + encode(files[2]) + " " + encode(files[3]);
        }
        return "ERR unknown";
    }
}
