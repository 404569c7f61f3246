package com.nortevia.xecure.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a screen from a worker thread (the JavaScript bridge) and blocks that thread until the
 * screen hands back its result. Never call startBlockerActivity on the main thread: the screen it
 * waits for runs there.
 */
public class BlockerActivityUtil {

    public static final String mParamKey = "activity_data_param_key";

    private static final Map<String, BlockerActivityResult> mParams = new HashMap<String, BlockerActivityResult>();
    private static int mSequence = 0;

    public static BlockerActivityResult startBlockerActivity(Context aContext, Intent aIntent) {
        BlockerActivityResult aResult = new BlockerActivityResult();
        String aKey;

        synchronized (mParams) {
            aKey = String.valueOf(++mSequence);
            mParams.put(aKey, aResult);
        }

        aIntent.putExtra(mParamKey, aKey);
        aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        aContext.startActivity(aIntent);

        try {
            aResult.await();
        } catch (InterruptedException e) {
            XSLog.e("BlockerActivityUtil: interrupted while waiting for " + aIntent.getComponent());
            Thread.currentThread().interrupt();
        } finally {
            synchronized (mParams) {
                mParams.remove(aKey);
            }
        }
        return aResult;
    }

    /**
     * The result object the starter waits on. A screen not started as a blocker gets a fresh one,
     * so the result is never null.
     */
    public static BlockerActivityResult getParam(Activity aActivity, Intent aIntent) {
        BlockerActivityResult aResult = null;
        String aKey = aIntent != null ? aIntent.getStringExtra(mParamKey) : null;

        if (aKey != null) {
            synchronized (mParams) {
                aResult = mParams.get(aKey);
            }
        }
        return aResult != null ? aResult : new BlockerActivityResult();
    }

    public static void finishBlockerActivity(BlockerActivityResult aResult) {
        if (aResult != null)
            aResult.release();
    }
}
