package kr.co.velnozo.app.callback;


/**
 * 권한 요청 결과.
 */
public interface OnRequestPermissionListener {
    void onPermissionGranted(boolean granted);
}
