// Stand-in for Glide's RequestBuilder: loads a URL off the main thread, transforms it and sets it on an ImageView.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import com.bumptech.glide.load.Transformation;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RequestBuilder<T> {
    private static final int TAG_PENDING = 0x0f1a0001; // view tag key: the view's current load
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "Glide");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final String url;
    private Transformation<Bitmap> transformation;
    private int placeholder;
    private int error;

    RequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public RequestBuilder<T> transform(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
        return this;
    }

    public RequestBuilder<T> placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public RequestBuilder<T> error(int resId) {
        error = resId;
        return this;
    }

    public void into(ImageView view) {
        Object token = new Object();
        view.setTag(TAG_PENDING, token);
        if (placeholder != 0) view.setImageResource(placeholder);
        else view.setImageDrawable(null);
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bitmap result = null;
            try {
                result = load(view);
            } catch (Exception | OutOfMemoryError e) {
                Log.w("Glide", "Load failed for " + url, e);
            }
            Bitmap bitmap = result;
            main.post(() -> {
                // A newer into call on the same view only discards this result; the older load
                // still runs to the end, whereas Glide cancels the earlier request.
                if (view.getTag(TAG_PENDING) != token) return;
                view.setTag(TAG_PENDING, null);
                if (bitmap != null) view.setImageBitmap(bitmap);
                else if (error != 0) view.setImageResource(error);
            });
        });
    }

    private Bitmap load(ImageView view) throws IOException {
        Glide glide = Glide.get(context);
        Bitmap source = glide.cached(url);
        if (source == null) {
            URLConnection connection = new java.net.URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            try (InputStream in = connection.getInputStream()) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) throw new IOException("Cannot decode " + url);
            // Only the decoded source is cached, so the transformation runs again on every hit;
            // there is also no disk cache, unlike Glide.
            glide.cache(url, source);
        }
        if (transformation == null) return source;
        // If the view has not been laid out yet, the source size is used, whereas Glide waits for
        // layout to learn the target size.
        int width = view.getWidth() > 0 ? view.getWidth() : source.getWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : source.getHeight();
        return transformation.transform(context, source, width, height);
    }
}
