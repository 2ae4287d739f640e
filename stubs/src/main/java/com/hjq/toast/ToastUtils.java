// Stand-in for hjq Toaster's ToastUtils: shows a platform Toast whose view the style builds.
package com.hjq.toast;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.hjq.toast.config.IToastInterceptor;
import com.hjq.toast.config.IToastStyle;

public final class ToastUtils {
    private static IToastInterceptor interceptor;
    private static Application app;
    private static IToastStyle<?> style;
    private static boolean debug;

    private ToastUtils() {}

    // initialises with the application and a view style
    public static void init(Application application, IToastStyle<?> toastStyle) {
        app = application;
        style = toastStyle;
    }

    // debug mode: showing before init() throws instead of being dropped
    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    // the interceptor asked before each toast
    public static void setInterceptor(IToastInterceptor toastInterceptor) {
        interceptor = toastInterceptor;
    }

    public static void show(int id) {
        if (app != null) show(app.getText(id));
    }

    public static void show(CharSequence text) {
        if (app == null) {
            if (debug) throw new IllegalStateException("ToastUtils.init was not called");
            return;
        }
        if (text == null || text.length() == 0 || (interceptor != null && interceptor.intercept(text))) return;
        if (Looper.myLooper() == Looper.getMainLooper()) make(text).show();
        else new Handler(Looper.getMainLooper()).post(() -> make(text).show());
    }

    @SuppressWarnings("deprecation")
    private static Toast make(CharSequence text) {
        View view = style.createView(app);
        TextView tv = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
        if (tv != null) tv.setText(text);
        Toast toast = new Toast(app);
        // From API 30 a toast keeps a text set before setView (unused once a view is set); tools read it.
        if (Build.VERSION.SDK_INT >= 30) toast.setText(text);
        toast.setView(view);
        toast.setDuration(text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return toast;
    }
}
