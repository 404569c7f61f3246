package com.nortevia.xecure.core;

// Stands in for the USIM that the two vendors' USIM token apps keep certificates on (rooms, PIN, signing, owner check).

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;

/**
 * Stands in for the USIM behind the two vendors' token apps (their service stand-ins talk to it): certificate rooms
 * (certificate + private key), an 8-character PIN with its count of wrong tries (locked at 10), signing and the owner check,
 * and the PIN screen the token apps show for it.
 */
public class StandInUsim {

    public static final int ROOMS = 4, LOCK = 10;
    public static final int OK = 0, NO_ROOM = -1, BAD_PASSWORD = -2, BAD_CERT = -3, STORED = -4;

    final X509Certificate[] certs = new X509Certificate[ROOMS];
    final PrivateKeyInfo[] keys = new PrivateKeyInfo[ROOMS];
    String pin;
    int wrongTries;

    public StandInUsim(String pin) {
        this.pin = pin;
    }

    /** 0 when the PIN opens the card, else the wrong tries so far (LOCK and above: locked, even for the right PIN). */
    public int checkPin(String given) {
        if (wrongTries >= LOCK)
            return wrongTries;
        if (pin.equals(given)) {
            wrongTries = 0;
            return 0;
        }
        return ++wrongTries;
    }

    /** Replaces the PIN when the old one opens the card and the new one has 8 characters; as checkPin, -1 for a bad new PIN. */
    public int changePin(String old, String now) {
        if (now == null || now.length() != 8)
            return -1;
        int r = checkPin(old);
        if (r == 0)
            pin = now;
        return r;
    }

    /** The occupied rooms, in order. */
    public List<Integer> rooms() {
        List<Integer> r = new ArrayList<Integer>();
        for (int i = 0; i < ROOMS; i++)
            if (certs[i] != null)
                r.add(i);
        return r;
    }

    public X509Certificate cert(int room) {
        return room >= 0 && room < ROOMS ? certs[room] : null;
    }

    /**
     * Stores a certificate and its NPKI-encrypted key, opened with the certificate password: the room, or NO_ROOM /
     * BAD_PASSWORD / BAD_CERT, or STORED when the card already holds that certificate.
     */
    public int put(byte[] certDer, byte[] keyFile, byte[] password) {
        X509Certificate c;
        try {
            c = SoftCertStore.cert(certDer);
        } catch (Exception e) {
            return BAD_CERT;
        }
        PrivateKeyInfo k;
        try {
            k = SoftCertStore.decryptKey(keyFile, password);
        } catch (SoftCertStore.BadPassword e) {
            return BAD_PASSWORD;
        }
        for (int r : rooms())
            if (certs[r].equals(c))
                return STORED;
        for (int i = 0; i < ROOMS; i++)
            if (certs[i] == null) {
                certs[i] = c;
                keys[i] = k;
                return i;
            }
        return NO_ROOM;
    }

    public boolean delete(int room) {
        if (cert(room) == null)
            return false;
        certs[room] = null;
        keys[room] = null;
        return true;
    }

    /** PKCS#7 SignedData (attached) over the content with the room's key, signed at the given time; null for an empty room. */
    public byte[] sign(int room, byte[] content, Date time) throws Exception {
        if (cert(room) == null)
            return null;
        AttributeTable signingTime = new AttributeTable(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(time))));
        return SoftCms.signedData(certs[room], SoftCertStore.privateKey(keys[room]), content, signingTime, true, true, null);
    }

    public java.security.PrivateKey privateKey(int room) throws Exception {
        return SoftCertStore.privateKey(keys[room]);
    }

    /** The key's random value (VID random), or null. */
    public byte[] vidRandom(int room) {
        return cert(room) == null ? null : SoftCertStore.randomNum(keys[room]);
    }

    /** Whether the ID number and the key's random value give the certificate's VID. */
    public boolean verifyVid(int room, String idn) throws Exception {
        return cert(room) != null && SoftCertStore.ownerMatches(certs[room], idn, vidRandom(room));
    }

    public int wrongTries() {
        return wrongTries;
    }

    /**
     * A token app's PIN screen (vendor 1 sends type 1002 to it, vendor 2 its CHANGE_PIN action): the current PIN
     * (view id 1) and a new one of 8 characters (2), OK (3).
     */
    public static class PinScreen extends Activity {
        static StandInUsim sUsim;

        /** Makes the screen the one that answers the action, over this card. */
        public static void register(Application app, StandInUsim usim, String action) {
            sUsim = usim;
            ComponentName screen = new ComponentName(app, PinScreen.class);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            final TextView message = new TextView(this);
            final EditText old = new EditText(this), now = new EditText(this);
            Button ok = new Button(this);
            ok.setText("OK");
            old.setId(1);
            now.setId(2);
            ok.setId(3);
            layout.addView(message);
            layout.addView(old);
            layout.addView(now);
            layout.addView(ok);
            setContentView(layout);
            ok.setOnClickListener(v -> {
                int r = sUsim.changePin(old.getText().toString(), now.getText().toString());
                if (r == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    message.setText(r < 0 ? "PIN은 8자리입니다." : r >= StandInUsim.LOCK ? "PIN이 잠겼습니다." : "PIN 오류 " + r + "회");
                }
            });
        }
    }
}
