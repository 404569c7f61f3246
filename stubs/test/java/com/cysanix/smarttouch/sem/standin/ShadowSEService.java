/*
 * Stand-in for the platform's secure element service behind android.se.omapi.SEService (Robolectric
 * shadow, registered in robolectric.properties): it connects at once and offers one reader "SIM1"
 * over the stand-in USIM in `card` (StandInSE); without a card it offers no reader.
 */
package com.cysanix.smarttouch.sem.standin;

import android.content.Context;
import android.se.omapi.ISecureElementReader;
import android.se.omapi.Reader;
import android.se.omapi.SEService;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(SEService.class)
public class ShadowSEService {

    /** The USIM in the device; null when none is inserted. */
    public static volatile StandInSE card = null;

    @RealObject
    private SEService real;
    private boolean connected = false;

    @Implementation
    protected void __constructor__(Context context, Executor executor, SEService.OnConnectedListener listener) {
        connected = true;
        executor.execute(listener::onConnected);
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    @Implementation
    protected Reader[] getReaders() {
        StandInSE se = card;
        if (!connected || se == null) {
            return new Reader[0];
        }
        return new Reader[] {ReflectionHelpers.callConstructor(Reader.class,
                ClassParameter.from(SEService.class, real), ClassParameter.from(String.class, "SIM1"),
                ClassParameter.from(ISecureElementReader.class, se))};
    }

    @Implementation
    protected void shutdown() {
        connected = false;
    }
}
