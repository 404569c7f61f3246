package kr.or.alvivik.smartcard;

// Stands in for the NFC link to a security token: a Robolectric shadow of IsoDep (registered in
// robolectric.properties) that hands each APDU to the StandInSecurityToken of the tag.

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * IsoDep.get(tag) of a tag made by StandInSecurityToken.tag() talks to that token; any other IsoDep tag is a card
 * without the token applet (select by AID: 6A82, any other command: 6D00). transceive needs connect().
 */
@Implements(IsoDep.class)
public class ShadowTokenIsoDep extends ShadowIsoDep {

    byte[] tagId = new byte[0];

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        tagId = tag.getId();
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] apdu) throws IOException {
        if (!isConnected())
            throw new IOException("not connected");
        StandInSecurityToken token = StandInSecurityToken.of(tagId);
        if (token != null)
            return token.transceive(apdu);
        return StandInSecurityToken.sw(apdu[1] == (byte) 0xA4 ? 0x6A82 : 0x6D00);
    }
}
