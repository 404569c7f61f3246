/*
 * Checks GlideUtil.loadProfileImage's fallback. When the profile URL fails, it tries once more
 * with the URL stored under profile_url, and stops when that fails too. Every GlideUrl load is
 * routed to a fetcher that records its URL and throws, so the recorded list gives the exact
 * requests in order.
 */
package kr.co.velnozo.app.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.velnozo.app.R;
import kr.co.velnozo.app.ZumoSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideUtilTest {

    /** A profile photo that cannot be had falls back to the stored SNS photo once, and no more when that fails too. */
    @Test
    public void failingProfilePhotoFallsBackOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Fetchers run on Glide's worker threads, hence the synchronized list.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // every image request fails here (no host is contacted)
        Glide.get(context).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (model, width, height) -> new DataFetcher<InputStream>() {
                    @Override
                    public InputStream loadData(Priority priority) throws IOException {
                        asked.add(model.toStringUrl());
                        throw new IOException("no photo");
                    }

                    @Override
                    public void cleanup() {
                    }

                    @Override
                    public String getId() {
                        // Glide uses the fetcher id in its cache key, so each URL keys its own
                        // entry.
                        return model.toStringUrl();
                    }

                    @Override
                    public void cancel() {
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
        ZumoSharedPreference.setString(context, "profile_url", "http://sns.example/me.jpg");
        ImageView view = new ImageView(context);
        // Fixed 40x40 layout params give Glide a target size without a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));

        GlideUtil.loadProfileImage(context, "http://photo.example/1001.jpg", R.mipmap.img_side_photo_default, view);
        // Runs at least 50 rounds so a third request would still be caught. It goes up to 3000
        // rounds while fewer than two URLs have been asked.
        for (int i = 0; i < 50 || (asked.size() < 2 && i < 3000); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Exactly two requests, the given photo and then the stored SNS photo.
        assertEquals(List.of("http://photo.example/1001.jpg", "http://sns.example/me.jpg"), asked);
    }
}
