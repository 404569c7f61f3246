/*
 * Permission name strings as constants: external storage write, and the app-specific C2D_MESSAGE
 * permission used for push messaging.
 */
package kr.co.velnozo.app;

public final class Manifest {
  public static final class permission {
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String C2D_MESSAGE = "kr.co.velnozo.app.permission.C2D_MESSAGE";
  }
}
