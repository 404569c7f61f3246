package com.nortevia.xecure.core;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Part of the stand-in for the native crypto core: Robolectric calls the @Resetter methods only
 * of shadows a ShadowProvider names, so this one (listed in META-INF/services) runs
 * ShadowCoreWrapper.reset after each test. The shadow itself stays registered in
 * robolectric.properties.
 */
public class CoreShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowCoreWrapper.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
