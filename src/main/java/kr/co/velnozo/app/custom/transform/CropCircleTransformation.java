/*
 * Glide bitmap transformation that cuts the largest centered square out of the source and draws it
 * as an anti-aliased circle on a square ARGB_8888 bitmap. The requested outWidth and outHeight are
 * not used: the result's side is always the source's shorter edge.
 */
package kr.co.velnozo.app.custom.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 3 변환: 이미지 가운데를 정사각형으로 잘라 원 모양으로 그린다 (프로필 사진, 이벤트 팝업).
 */
public class CropCircleTransformation extends BitmapTransformation {

    public CropCircleTransformation(Context context) {
        super(Glide.get(context).getBitmapPool());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // For a 400x300 source, size is 300, dx 50 and dy 0, so the middle 300 columns are kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int dx = (source.getWidth() - size) / 2;
        int dy = (source.getHeight() - size) / 2;

        // A pooled bitmap of the right size is reused when one is available; otherwise a new one
        // is allocated.
        Bitmap bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            // Shifting the shader by the negative offset puts the crop's top-left pixel at the
            // canvas origin.
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return bitmap;
    }

    @Override
    public String getId() {
        // Used as the cache key; the transformation has no parameters, so every instance shares
        // this id and its cached results.
        return "CropCircleTransformation()";
    }
}
