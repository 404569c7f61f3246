/*
 * Looks up the app's version as listed on its store page, and keeps it in the singleton after the
 * first successful scrape. getMarketVersion answers from that field when StringUtils.checkEmpty
 * accepts it. Otherwise it starts an AsyncGetMarketVersion task, which reads the page with Jsoup
 * on a background thread and sets both the shared field and its own result. The task's
 * onPostExecute then reports onPostExecute, followed by onSuccess with the version or onError(-1,
 * "").
 */
package kr.co.velnozo.app.data.source.common;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.IOException;

import kr.co.velnozo.app.common.DeviceInfo;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.network.NetworkCallback;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CommonDataRepository implements CommonRemoteDataSource {

    private static CommonDataRepository sInstance = null;

    /**
     * Written by the background task and read by getMarketVersion; stays null until a scrape finds
     * a version element, so failed scrapes are retried on the next call.
     */
    private String mMarketVersion;

    public synchronized static CommonDataRepository getInstance() {
        if (sInstance == null) {
            sInstance = new CommonDataRepository();
        }

        return sInstance;
    }

    @Override
    public void clearData() {
        sInstance = null;
    }

    @Override
    public void getMarketVersion(@NonNull Context context, @NonNull NetworkCallback callback) {
        // The cached path calls only onSuccess, synchronously and before this method returns, with
        // no onPreExecute or onPostExecute around it.
        if (StringUtils.checkEmpty(mMarketVersion)) {
            if (callback != null) {
                callback.onSuccess(mMarketVersion);
            }
        } else {
            // Each call without a cached value starts its own task, so two quick calls scrape the
            // page twice.
            new AsyncGetMarketVersion(context, callback).execute();
        }
    }

    private class AsyncGetMarketVersion extends AsyncTask<Void, Void, Void> {

        private Context mContext;
        private NetworkCallback mCallback;
        /**
         * Per-task result, kept apart from the shared field; null means the page failed to load or
         * had no matching element, which onPostExecute turns into onError(-1, "").
         */
        private String mVersion;

        public AsyncGetMarketVersion(@NonNull Context context, @NonNull NetworkCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mCallback != null) {
                mCallback.onPreExecute();
            }
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            if (mCallback != null) {
                // The caller sees onPostExecute before the result, so anything it hides or resets
                // there happens before it handles the version.
                mCallback.onPostExecute();
                if (mVersion != null) {
                    mCallback.onSuccess(mVersion);
                } else {
                    mCallback.onError(-1, "");
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Scrapes the public store page for this package. The onSuccess and onError calls
                // are made from onPostExecute on the main thread. The store host can be
                // pointed elsewhere (e.g. a local server) by the system property "velnozo.store.url".
                Document doc = Jsoup.connect(System.getProperty("velnozo.store.url", "https://play.google.com") + "/store/apps/details?id=" + DeviceInfo.getPackageName(mContext)).get();
                // Only the first .content element whose itemprop is softwareVersion is used; its
                // trimmed text becomes the version and the remaining elements are not examined.
                Elements metaElems = doc.select(".content");
                for (Element metaElem : metaElems) {
                    if (metaElem.attr("itemprop").equals("softwareVersion")) {
                        mMarketVersion = metaElem.text().trim();
                        mVersion = mMarketVersion;

                        return null;
                    }
                }
            } catch (IOException e) {
                // An IOException from the connection or parse leaves mVersion null, which is
                // reported as an error in onPostExecute.
                return null;
            }

            return null;
        }
    }
}
