/*
 * A Glide BitmapTransformation that paints the source through a BitmapShader into a transparent
 * ARGB_8888 bitmap of the same size, shaped as a rounded rectangle. The radius is also written
 * into the disk-cache key.
 */
package com.jalrilio.duanju.other

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Rounds the bitmap's corners by [radius] px. */
class RoundedCornersTransform(context: Context, private val radius: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = toTransform.width
        val h = toTransform.height
        // Sized to the source, not to outWidth and outHeight, so any scaling is left to other
        // transformations; a pooled bitmap is reused when one is available.
        val result = pool.get(w, h, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        // A pooled bitmap may hold old pixels, so it is cleared first; otherwise they would show
        // in the corners.
        result.eraseColor(Color.TRANSPARENT)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        Canvas(result).drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radius, radius, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The radius is part of the key, so the same image rounded by 8 and by 12 is cached
        // separately.
        messageDigest.update("RoundedCornersTransform:$radius".toByteArray())
    }
}
