/*
 * Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient),
 * which cannot run here: build() connects at once (onConnected on the main thread); an auto-managed
 * client is dropped by stopAutoManage.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private FragmentActivity mAutoManageActivity;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.context;
        mCallbacks = builder.callbacks;
        mAutoManageActivity = builder.autoManageActivity;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected;
    }

    void connect() {
        mConnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : mCallbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (mAutoManageActivity == activity) {
            mAutoManageActivity = null;
            disconnect();
        }
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The failure listener is dropped, so this stub never reports a connection failure.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.autoManageActivity = activity;
            return this;
        }

        /**
         * This stub ignores both the API and its options.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /**
         * Unlike the real client, which connects on its own only when auto-managed and otherwise
         * waits for connect(), this stub always connects here.
         */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            client.connect();
            return client;
        }
    }
}
