/*
 * Static helpers that read device and app facts from Android system services: phone identifier,
 * Wi-Fi MAC address, network operator type, local IPv4 address, OS release, app version, package
 * name and connection type. The private constructor prevents instances, and no fields change, so
 * every call is independent. Each method takes a Context where it needs one and returns a plain
 * value. Several fall back to an empty string, null or a fixed default when the lookup yields
 * nothing.
 */
package kr.co.velnozo.app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import kr.co.velnozo.app.R;

public class DeviceInfo {

  private DeviceInfo() {

  }

  /**
   * Return values of isWifiConnect. Wi-Fi takes precedence over mobile when both are up.
   */
  public final static int CONNECT_NO = 0;
  public final static int CONNECT_MOBILE = 1;
  public final static int CONNECT_WIFI = 2;


  /**
   * Return values of getCorpDvsn, which returns 0 instead when the operator name is empty.
   */
  public final static int SKT = 1;
  public final static int OLLEH = 2;
  public final static int LGU = 3;


  public static String getIMEI(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // getDeviceId requires the phone-state permission; without it the platform throws a
    // SecurityException.
    String imei = telephonyManager.getDeviceId();

    return imei;
  }


  public static String getMacAddress(Context context) {
    String rtn = "";

    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    final String macAddress = wifiInfo.getMacAddress();
    if (StringUtils.checkEmpty(macAddress)) {
      // Only a non-empty address is used, with its colons removed, so "aa:bb:cc:dd:ee:ff" becomes
      // "aabbccddeeff". A missing address leaves the empty string.
      rtn = macAddress.replace(":", "");
    }

    return rtn;
  }

  public static int getCorpDvsn(Context context) {
    int corpType = -1;
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String corpDvsn = telephonyManager.getNetworkOperatorName();

    if (!TextUtils.isEmpty(corpDvsn)) {
      // The name is lowercased before comparison, so the two resource strings must be lowercase to
      // match. Any other non-empty operator name falls through to LGU.
      String temp = corpDvsn.toLowerCase();
      if (temp.equals(context.getString(R.string.skt))) corpType = SKT;
      else if (temp.equals(context.getString(R.string.olleh))) corpType = OLLEH;
      else corpType = LGU;
    } else {
      corpType = 0;
    }

    return corpType;
  }


  public static String getLocalIpAddress() {
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
        NetworkInterface intf = en.nextElement();
        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          // Returns the first non-loopback address whose text has no ':', which rules out IPv6
          // forms. If none qualifies, or the enumeration throws, the result is null.
          if (!inetAddress.isLoopbackAddress() && !inetAddress.getHostAddress().contains(":")) {
            return inetAddress.getHostAddress();
          }
        }
      }
    } catch (SocketException ex) {
      return null;
    }
    return null;
  }


  public static String getPlatformVersion() {
    return Build.VERSION.RELEASE.toString();
  }

  public static String getAppVersion(Context context) {
    String result = "";

    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      result = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // Looks up the app's own package. If the lookup fails, the fixed "1.0.0" is reported
      // instead.
      result = "1.0.0";
    }
    return result;
  }

  public static String getPackageName(Context context) {
    String result = "";
    try {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      result = packageInfo.packageName;
    } catch (PackageManager.NameNotFoundException e) {
      // Same lookup as getAppVersion. On failure it returns the literal package id also used in
      // Constants.URL_MARKET_ZUMO.
      result = "kr.co.velnozo.app";
    }
    return result;
  }

  public static int isWifiConnect(Context context) {
    int connectType = CONNECT_NO;
    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    // wifi
    NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

    // CONNECTING counts as connected, so a Wi-Fi link still being set up already reports
    // CONNECT_WIFI and mobile is never checked.
    if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
      return CONNECT_WIFI;
    } else {
      // mobile
      NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      // getNetworkInfo may return null here; a null state matches neither branch and leaves the
      // result at CONNECT_NO.
      NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

      if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
        connectType = CONNECT_MOBILE;
      }
    }
    return connectType;
  }


}
