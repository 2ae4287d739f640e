// Helper of the hjq Shape stand-ins: a rounded fill that is light, or accented while the view is selected.
package com.hjq.shape;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

public final class ShapeFill {
    private ShapeFill() {}

    public static void apply(View view) {
        if (view.getBackground() != null) return;
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, fill(view, 0xFFFFF1E0, 0xFFFF8A00));
        states.addState(new int[0], fill(view, 0xFFF5F5F5, 0xFFE0E0E0));
        view.setBackground(states);
    }

    private static Drawable fill(View view, int color, int stroke) {
        float dp = view.getResources().getDisplayMetrics().density;
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setStroke(Math.round(dp * 1.5f), stroke);
        d.setCornerRadius(dp * 8);
        return d;
    }
}
