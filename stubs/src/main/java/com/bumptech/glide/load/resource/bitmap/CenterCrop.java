// Stand-in for Glide's CenterCrop: scales the bitmap to cover the target size and crops the centre.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CenterCrop extends BitmapTransformation {
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        if (w == outWidth && h == outHeight) return toTransform;
        float scale = Math.max(outWidth / (float) w, outHeight / (float) h);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((outWidth - w * scale) / 2f, (outHeight - h * scale) / 2f);
        Bitmap out = pool.get(outWidth, outHeight, toTransform.getConfig());
        new Canvas(out).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return out;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Glide's CenterCrop feeds its full class name into the key, so the keys made here differ
        // from the library's.
        messageDigest.update("CenterCrop".getBytes(StandardCharsets.UTF_8));
    }
}
