/*
 * Stand-in for Google Play services (com.google.android.gms.common.api), which cannot run here.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
