package com.nortevia.xecure.ui.crypto;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects handed from one screen to the next that an Intent cannot carry (e.g. the CallBack that
 * PKCS11Password runs). The starter puts them under a key it passes in the Intent; the started
 * screen takes them out.
 */
public class ActivityData {
    public static Map<String, Object> parameters = new HashMap<String, Object>();
}
