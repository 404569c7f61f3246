/*
 * Obtains one latitude/longitude pair from the platform location service and passes it to an
 * OnLocationListener; it can also reverse-geocode coordinates into a region name. getLocation
 * picks a source. A cached network fix is delivered at once; otherwise the object registers itself
 * for network and/or GPS updates, and onLocationChanged delivers the first update and unregisters.
 * If both providers are off, the only outcome is a dialog offering the system location settings.
 * locationManager is assigned only inside getLocation, so getLocation must run before any update
 * can arrive.
 */
package kr.co.velnozo.app.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import kr.co.velnozo.app.callback.OnLocationListener;

public class GPSUtils implements LocationListener {

    private final Context mContext;

    /**
     * Assigned by getLocation and reused by onLocationChanged to unregister this listener.
     */
    protected LocationManager locationManager;

    /**
     * Receives each delivered fix, either synchronously from getLocation or later through
     * onLocationChanged.
     */
    private OnLocationListener mOnLocationListener;

    /**
     * Both thresholds are passed to each requestLocationUpdates call below.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute


    public GPSUtils(Context context, OnLocationListener onLocationListener) {
        this.mContext = context;
        this.mOnLocationListener = onLocationListener;
    }

    public void getLocation() {

        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Location location = null;
        // With both providers disabled, nothing is requested and the listener is never called.
        if (!isGPSEnabled && !isNetworkEnabled) {
            // no network Provider is enabled
            showSettingsAlert();

        } else {
            if (isNetworkEnabled) {

                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // TODO: Consider calling
                    //    ActivityCompat#requestPermissions
                    // here to request the missing permissions, and then overriding
                    //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                    //                                          int[] grantResults)
                    // to handle the case where the user grants the permission. See the documentation
                    // for ActivityCompat#requestPermissions for more details.
                }
                // A cached network fix ends the method right away, so GPS is not consulted at all
                // in that case.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    mOnLocationListener.onLocation(location.getLatitude(), location.getLongitude());
                    return;
                } else {
                    // With no cached fix, this registers for network updates and then falls
                    // through, so the GPS branch can still try its own cache or register too.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                }
            }

            if (isGPSEnabled) {
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location != null) {
                        // A cached GPS fix is delivered directly. Removing updates first cancels
                        // the network registration made above, so the listener is not called a
                        // second time.
                        locationManager.removeUpdates(this);
                        mOnLocationListener.onLocation(location.getLatitude(), location.getLongitude());
                    } else {
                        // At this point both providers may be registered. Whichever reports first
                        // reaches onLocationChanged, and its removeUpdates drops both
                        // registrations.
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                    }
                }
            }
        }
    }

    public void showSettingsAlert() {
        CommonUtils.showSimpleAlertDialog(
                mContext,
                "GPS 사용유무셋팅",
                "GPS 셋팅이 되지 않았을수도 있습니다.\n 설정창으로 가시겠습니까?",
                "Settings",
                "Cancel",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The positive button opens the system location-source settings screen;
                        // the negative button does nothing.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(intent);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
    }


    /**
     * Reports the first fix to the OnLocationListener and unregisters from every provider, so each
     * registration yields at most one update.
     */
    @Override
    public void onLocationChanged(Location location) {
        locationManager.removeUpdates(this);
        mOnLocationListener.onLocation(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    public String getAddress(double latitude, double longitude) {

        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

        String result = "";
        try {
            if (geocoder != null) {

                // Requests at most one result. The admin area is preferred, then the locality. An
                // empty string comes back if neither is set, no address is found, or the geocoder
                // throws IOException.
                List<Address> address = geocoder.getFromLocation(latitude, longitude, 1);
                if (address != null && address.size() > 0) {
                    if (StringUtils.checkEmpty(address.get(0).getAdminArea())) {
                        result = address.get(0).getAdminArea();
                    } else if (StringUtils.checkEmpty(address.get(0).getLocality())) {
                        result = address.get(0).getLocality();
                    }
                }
            }
        } catch (IOException e) {
            result = "";
        }

        return result;
    }

}
