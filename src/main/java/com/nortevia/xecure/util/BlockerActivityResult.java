package com.nortevia.xecure.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;

/**
 * Result of a screen started with BlockerActivityUtil.startBlockerActivity. The screen sets it and
 * releases the waiting thread with BlockerActivityUtil.finishBlockerActivity. A screen left with
 * Back never sets it, so the result starts as RESULT_CANCELED.
 */
public class BlockerActivityResult {

    private int mResultCode = Activity.RESULT_CANCELED;
    private Intent mData = null;
    private final CountDownLatch mLatch = new CountDownLatch(1);

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }

    public void setBlockerResult(int aResultCode) {
        setBlockerResult(aResultCode, null);
    }

    /**
     * The intent is copied through a Parcel: screens wipe their password byte arrays right after
     * handing them over, and the copy keeps those wipes from reaching the caller.
     */
    public void setBlockerResult(int aResultCode, Intent aData) {
        mResultCode = aResultCode;
        mData = null;
        if (aData != null) {
            Parcel aParcel = Parcel.obtain();
            try {
                aData.writeToParcel(aParcel, 0);
                aParcel.setDataPosition(0);
                mData = Intent.CREATOR.createFromParcel(aParcel);
            } finally {
                aParcel.recycle();
            }
        }
    }

    void await() throws InterruptedException {
        mLatch.await();
    }

    // Counting down an open latch does nothing, so a screen may finish twice.
    void release() {
        mLatch.countDown();
    }
}
