/*
 * Wraps Glide request chains so a screen can load a URL or a drawable resource into an ImageView
 * with one static call. Every request caches source data on disk (DiskCacheStrategy.SOURCE). The
 * methods differ in four ways: whether GIFs decode as animations, whether images are
 * center-cropped with a cross-fade, whether a fallback resource shows while loading and on error,
 * and whether a circular crop is applied. The circle and profile loaders fall back to the
 * resource-only loadCircleImage when StringUtils.checkEmpty rejects the URL.
 */
package kr.co.velnozo.app.image;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

import kr.co.velnozo.app.ZumoSharedPreference;
import kr.co.velnozo.app.common.StringUtils;
import kr.co.velnozo.app.custom.transform.CropCircleTransformation;

/**
 * Zumo image Manager Util
 */
public class GlideUtil {
    /**
     * GIF detection is a plain suffix check. "a.gif" and "a.GIF" take the animated branch, while
     * "a.Gif" or a URL with a query after the extension takes the other branch, where Glide picks
     * the decode type itself.
     */
    public static void loadImageAnimate(@NonNull Context context, @NonNull String imageUrl,
                                        @NonNull ImageView imageView) {
        if (imageUrl.endsWith("gif") ||
                imageUrl.endsWith("GIF")) {
            Glide.with(context)
                    .load(imageUrl)
                    .asGif()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(imageUrl)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * Unlike loadImageAnimate, neither branch crops or transforms. Non-GIF URLs are forced through
     * asBitmap, so they are drawn as still bitmaps at the view's own scale type.
     */
    public static void loadImage(@NonNull Context context, @NonNull String imageUrl,
                                 @NonNull ImageView imageView) {
        if (imageUrl.endsWith("gif") ||
                imageUrl.endsWith("GIF")) {
            Glide.with(context)
                    .load(imageUrl)
                    .asGif()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(imageUrl)
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
    }

    /**
     * Only the disk cache strategy is set; decode type, transformation and animation are left to
     * Glide's defaults.
     */
    public static void defaultLoadImage(@NonNull Context context, @NonNull String imageUrl,
                                        @NonNull ImageView imageView) {
        Glide.with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * There is no suffix check here: asBitmap always applies, so a GIF URL shows a single still
     * frame.
     */
    public static void loadImageWithoutGif(@NonNull Context context, @NonNull String imageUrl,
                                           @NonNull ImageView imageView) {
        Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Same split as loadImageAnimate, with defaultRes shown as the placeholder while loading and
     * as the error image on failure.
     */
    public static void loadImage(@NonNull Context context, @NonNull String imageUrl,
                                 @NonNull int defaultRes, @NonNull ImageView imageView) {
        if (imageUrl.endsWith("gif") ||
                imageUrl.endsWith("GIF")) {
            Glide.with(context)
                    .load(imageUrl)
                    .asGif()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(defaultRes)
                    .placeholder(defaultRes)
                    .centerCrop()
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(imageUrl)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(defaultRes)
                    .placeholder(defaultRes)
                    .centerCrop()
                    .into(imageView);
        }
    }

    /**
     * The listener receives Glide's success and failure events, and its boolean returns decide
     * whether Glide still updates imageView itself.
     */
    public static void loadImage(@NonNull Context context, @NonNull String imageUrl,
                                 @NonNull ImageView imageView,
                                 @NonNull RequestListener listener) {
        Glide.with(context)
                .load(imageUrl)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .listener(listener)
                .into(imageView);
    }

    /**
     * Loads a drawable resource rather than a URL and crops it to a circle; the URL-based circle
     * and profile loaders use it as their fallback.
     */
    public static void loadCircleImage(Context context, int defaultRes, ImageView imageView) {
        Glide.with(context)
                .load(defaultRes)
                .bitmapTransform(new CropCircleTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(imageView);
    }

    public static void loadCircleImage(@NonNull Context context, @NonNull String imageUrl,
                                       @NonNull ImageView imageView) {
        Glide.with(context)
                .load(imageUrl)
                .bitmapTransform(new CropCircleTransformation(context))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(imageView);
    }

    public static void loadCircleImage(@NonNull Context context, @NonNull String imageUrl,
                                       @NonNull int defaultRes, @NonNull ImageView imageView) {
        if (StringUtils.checkEmpty(imageUrl)) {
            Glide.with(context)
                    .load(imageUrl)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(defaultRes)
                    .placeholder(defaultRes)
                    .centerCrop()
                    .into(imageView);
        } else {
            GlideUtil.loadCircleImage(context, defaultRes, imageView);
        }
    }

    /**
     * Load profile image by hash key
     *
     * @param context    application context
     * @param imageUrl   load image url
     * @param defaultRes defalt resource id
     * @param imageView  resource of image
     */
    public static void loadProfileImage(@NonNull final Context context, @NonNull String imageUrl,
                                        @NonNull final int defaultRes,
                                        @NonNull final ImageView imageView) {
        if (StringUtils.checkEmpty(imageUrl)) {
            // The signature ties cached entries to the string stored under
            // "profile_image_invalidate", so changing that stored value makes the same URL miss
            // the cache and be fetched again.
            Glide.with(context)
                    .load(imageUrl)
                    .signature(new StringSignature(
                            ZumoSharedPreference.getString(context,
                                    "profile_image_invalidate")))
                    .bitmapTransform(new CropCircleTransformation(context))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(defaultRes)
                    .placeholder(defaultRes)
                    .centerCrop()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // On failure, this retries with the URL saved under "profile_url" if it is
                        // accepted and differs from the failed model. If that stored URL also
                        // fails, model equals it and the chain stops. Returning true tells Glide
                        // the failure is handled, so the error resource is not drawn and the
                        // placeholder stays.
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            String profileImage =
                                    ZumoSharedPreference.getString(context,
                                            "profile_url");
                            if (StringUtils.checkEmpty(profileImage) && !profileImage.equals(model)) {
                                loadProfileImage(context, profileImage, defaultRes, imageView);
                            }
                            return true;
                        }

                        // Returning true stops Glide from handing the resource to the target, so
                        // the drawable is set here by hand and no cross-fade runs.
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            imageView.setImageDrawable(resource);
                            return true;
                        }
                    })
                    .into(imageView);
        } else {
            GlideUtil.loadCircleImage(context, defaultRes, imageView);
        }
    }
}
