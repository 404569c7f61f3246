/*
 * Starts the content app's loopback server stand-ins (app shield, push, content API and store page,
 * Naver profile API) and points the app at them through its settings: the system properties
 * NetworkClient.API_URL_PROPERTY, "velnozo.store.url", MultipartNetworkUtil.UPLOAD_URL_PROPERTY,
 * NaverProfileServer.API_URL_PROPERTY and ShadowXecureAppShield.SERVER_PROPERTY, and the push library's "jpp_host"
 * preference; image URLs (whatever their host) go to the content server through a Glide URL
 * loader registered in place of Glide's HTTP one. The installed APK is registered at the app-shield server as the released build of the
 * app's version. Repositories keep their data in static fields, so a start also drops what an
 * earlier run of the app left there.
 */
package kr.co.velnozo.app.server;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.nortevia.xas.ShadowXecureAppShield;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;

import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.data.source.account.AccountDataRepository;
import kr.co.velnozo.app.data.source.common.CommonDataRepository;
import kr.co.velnozo.app.data.source.home.HomeDataRepository;
import kr.co.velnozo.app.data.source.weather.WeatherDataRepository;
import kr.co.velnozo.app.network.MultipartNetworkUtil;
import kr.co.velnozo.app.network.NetworkClient;

public final class LocalServers implements Closeable {

    public static final String STORE_PROPERTY = "velnozo.store.url";

    public final XasServer xas;
    public final JppServer jpp;
    public final ContentServer content;
    public final NaverProfileServer naver;

    private LocalServers(Context context) throws IOException {
        xas = new XasServer();
        jpp = new JppServer();
        content = new ContentServer(xas);
        naver = new NaverProfileServer();
        try {
            xas.release(context.getPackageName(),
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
                    Paths.get(context.getApplicationInfo().publicSourceDir));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
        System.setProperty(NetworkClient.API_URL_PROPERTY, content.url());
        System.setProperty(STORE_PROPERTY, content.url());
        System.setProperty(MultipartNetworkUtil.UPLOAD_URL_PROPERTY, content.url());
        System.setProperty(NaverProfileServer.API_URL_PROPERTY, naver.url());
        System.setProperty(ShadowXecureAppShield.SERVER_PROPERTY, xas.url());
        ZumoSharedPreference.setString(context, "JPP_GCM_Property", "jpp_host", jpp.url());
        Glide.get(context).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (model, width, height) -> new HttpUrlFetcher(new GlideUrl(content.url() + java.net.URI.create(model.toStringUrl()).getRawPath()));
            }

            @Override
            public void teardown() {
            }
        });

        AccountDataRepository.getInstance().clearData();
        HomeDataRepository.getInstance().clearData();
        WeatherDataRepository.getInstance().clearData();
        CommonDataRepository.getInstance().clearData();
    }

    public static LocalServers start(Context context) throws IOException {
        return new LocalServers(context);
    }

    @Override
    public void close() {
        System.clearProperty(NetworkClient.API_URL_PROPERTY);
        System.clearProperty(STORE_PROPERTY);
        System.clearProperty(MultipartNetworkUtil.UPLOAD_URL_PROPERTY);
        System.clearProperty(NaverProfileServer.API_URL_PROPERTY);
        System.clearProperty(ShadowXecureAppShield.SERVER_PROPERTY);
        content.close();
        naver.close();
        jpp.close();
        xas.close();
    }
}
