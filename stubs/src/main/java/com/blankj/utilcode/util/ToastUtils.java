// Stand-in for AndroidUtilCode's ToastUtils: platform text toasts at a set position.
package com.blankj.utilcode.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private static final ToastUtils DEFAULT = new ToastUtils();
    private int gravity = -1;
    private int xOffset;
    private int yOffset;

    private ToastUtils() {}

    // the default toast maker; its settings apply to later toasts
    public static ToastUtils getDefaultMaker() {
        return DEFAULT;
    }

    public ToastUtils setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    public static void showShort(CharSequence text) {
        DEFAULT.show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        DEFAULT.show(text, Toast.LENGTH_LONG);
    }

    private void show(CharSequence text, int duration) {
        Runnable r = () -> {
            // Each call makes a new Toast and leaves any earlier one showing, whereas
            // AndroidUtilCode's ToastUtils cancels the previous toast before showing the next.
            Toast t = Toast.makeText(Utils.app(), text, duration);
            if (gravity != -1) t.setGravity(gravity, xOffset, yOffset);
            t.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
