// Stand-in for ImmersionBar: applies bar visibility, status-bar font and navigation-bar colour to a window.
package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import androidx.fragment.app.Fragment;

@SuppressWarnings("deprecation")
public final class ImmersionBar {
    private static final int HIDE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private final Activity activity;
    private BarHide barHide;
    private Boolean darkFont;
    private int navigationColorRes;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.requireActivity());
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    public ImmersionBar navigationBarColor(int colorRes) {
        navigationColorRes = colorRes;
        return this;
    }

    // alpha dims the status bar where a dark font is unsupported (before API 23), so it is unused here
    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        darkFont = dark;
        return this;
    }

    // Changes only what this builder set, so a fragment's call keeps its activity's other settings.
    public void init() {
        // ImmersionBar itself also applies its defaults here, such as a transparent status bar
        // that the layout extends under.
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkFont != null) flags = set(flags, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, darkFont);
        if (navigationColorRes != 0) {
            int color = activity.getColor(navigationColorRes);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
            // Dark navigation icons follow the colour's luminance here, while ImmersionBar changes
            // them only through navigationBarDarkIcon or its auto dark mode.
            flags = set(flags, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, Color.luminance(color) > 0.5f);
        }
        if (barHide != null) {
            boolean hide = barHide == BarHide.FLAG_HIDE_BAR;
            flags = set(flags, HIDE_FLAGS, hide);
            if (hide) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        decor.setSystemUiVisibility(flags);
    }

    private static int set(int flags, int bits, boolean on) {
        return on ? flags | bits : flags & ~bits;
    }
}
