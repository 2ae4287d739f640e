/*
 * Runs a short scale pulse on a like icon and then a callback, so the caller can change state once
 * the pulse is over.
 */
package com.jalrilio.duanju.ui.home.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView

object LikeAnimationUtils {
    /** Pops the icon up (like) or shrinks it (unlike), then runs [onEnd], also when cut short. */
    fun playLikeAnimation(view: ImageView, like: Boolean, onEnd: () -> Unit) {
        // A like swells past full size and an unlike dips below it; both start and end at 1f.
        val peak = if (like) 1.3f else 0.8f
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, peak, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, peak, 1f)
            )
            // Both axes run together for 300 ms, so the icon keeps its shape.
            duration = 300
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }
            })
            start()
        }
    }
}
