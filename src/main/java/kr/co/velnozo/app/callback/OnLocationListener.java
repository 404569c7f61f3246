/*
 * Callback receiving a single location as a latitude and longitude pair.
 */
package kr.co.velnozo.app.callback;


/**
 * 위치 수신.
 */
public interface OnLocationListener {
    void onLocation(double latitude, double longitude);
}
