/*
 * Stand-in for the Facebook SDK (com.facebook.CallbackManager), which cannot sign in here. The
 * stand-in login answers without an activity result, so nothing arrives here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
