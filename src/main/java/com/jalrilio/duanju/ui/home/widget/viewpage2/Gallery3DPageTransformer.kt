/*
 * Scales and turns each ViewPager2 page by its offset from the centre.
 */
package com.jalrilio.duanju.ui.home.widget.viewpage2

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** 3D gallery: pages beside the centre one are scaled down and turned towards it. */
class Gallery3DPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // Clamped, so pages two or more away look like the neighbours. At 0.5 the scale is 0.925
        // and the rotation -12.5 degrees.
        val p = position.coerceIn(-1f, 1f)
        val scale = 1f - 0.15f * abs(p)
        page.cameraDistance = 8000 * page.resources.displayMetrics.density
        // Each side page turns about the edge nearest the centre page.
        page.pivotX = if (p < 0) page.width.toFloat() else 0f
        page.pivotY = page.height / 2f
        page.scaleX = scale
        page.scaleY = scale
        page.rotationY = -25f * p
    }
}
