/*
 * Stand-in for Google Play services (com.google.android.gms.common.api), which cannot run here: an
 * API a client is built with, by name.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
