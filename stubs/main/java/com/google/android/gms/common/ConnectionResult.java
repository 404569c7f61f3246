/*
 * Stand-in for Google Play services (com.google.android.gms.common), which cannot run here: a
 * connection failure reason (the stand-in client always connects, so none is made).
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
