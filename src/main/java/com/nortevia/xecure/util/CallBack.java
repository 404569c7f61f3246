package com.nortevia.xecure.util;

/**
 * Work a screen runs once it is done (e.g. PKCS11Password runs the delete that waited for the PIN).
 */
public interface CallBack {
    void onCallBack();
}
