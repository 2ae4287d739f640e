// Stand-in for EasyHttp's HttpRequest: sends an IRequestApi through OkHttp off the main thread, reports on the main thread.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.hjq.http.EasyConfig;
import com.hjq.http.annotation.HttpRename;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import java.io.IOException;
import java.lang.reflect.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okhttp3.*;

public abstract class HttpRequest<T extends HttpRequest<?>> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "EasyHttp");
        t.setDaemon(true);
        return t;
    });

    private final LifecycleOwner owner;
    private IRequestApi api;
    private volatile boolean cancelled;
    private volatile Call call;

    protected HttpRequest(LifecycleOwner owner) { this.owner = owner; }

    @SuppressWarnings("unchecked")
    public T api(IRequestApi api) {
        this.api = api;
        return (T) this;
    }

    protected abstract Request.Builder build(String url, HttpParams params);

    @SuppressWarnings("unchecked")
    public void request(OnHttpListener<?> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() != Looper.getMainLooper()) {
            main.post(() -> request(listener));
            return;
        }
        EasyConfig config = EasyConfig.getInstance();
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) return;
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) cancel();
        };
        lifecycle.addObserver(observer);
        OnHttpListener<Object> callback = (OnHttpListener<Object>) listener;
        callback.onHttpStart(api);
        Type type = resultType(listener.getClass());
        EXECUTOR.execute(() -> {
            Object result = null;
            Throwable error = null;
            try {
                result = execute(config, type);
            } catch (Throwable t) {
                Throwable mapped = cancelled ? t : config.getHandler().requestFail(this, t);
                error = mapped != null ? mapped : t;
            }
            if (cancelled) return;
            Object r = result;
            Throwable e = error;
            main.post(() -> {
                lifecycle.removeObserver(observer);
                if (cancelled || lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) return;
                if (e == null) callback.onHttpSuccess(r);
                else callback.onHttpFail(e);
                callback.onHttpEnd(api);
            });
        });
    }

    private void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) c.cancel();
    }

    private Object execute(EasyConfig config, Type type) throws Throwable {
        HttpParams params = new HttpParams();
        for (Class<?> c = api.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Fields marked with HttpIgnore are still sent here, unlike EasyHttp, which leaves
                // them out of the request.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                HttpRename rename = f.getAnnotation(HttpRename.class);
                String name = rename != null ? rename.value() : f.getName();
                f.setAccessible(true);
                if (params.get(name) == null) params.put(name, f.get(api));
            }
        }
        HttpHeaders headers = new HttpHeaders();
        if (config.getInterceptor() != null) config.getInterceptor().interceptArguments(this, params, headers);
        Headers.Builder hb = new Headers.Builder();
        for (String n : headers.getNames()) hb.addUnsafeNonAscii(n, headers.get(n));
        // The host always comes from the global config, unlike EasyHttp, which takes it from the
        // api when the api also implements IRequestServer.
        String url = config.getServer().getHost() + api.getApi();
        Request request = build(url, params).headers(hb.build()).build();
        if (config.isLogEnabled()) Log.d("EasyHttp", request.method() + " " + request.url());
        for (int attempt = 0; ; attempt++) {
            if (cancelled) throw new IOException("Canceled");
            Response response;
            try {
                call = config.getClient().newCall(request);
                response = call.execute();
            } catch (IOException e) {
                if (cancelled || attempt >= config.getRetryCount()) throw e;
                Thread.sleep(config.getRetryTime());
                continue;
            }
            try (response) {
                return config.getHandler().requestSuccess(this, response, type);
            }
        }
    }

    /** The listener's OnHttpListener type argument; Object if none. */
    private static Type resultType(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            Type found = argument(c.getGenericSuperclass());
            for (Type t : c.getGenericInterfaces()) if (found == null) found = argument(t);
            if (found != null) return found;
        }
        return Object.class;
    }

    private static Type argument(Type t) {
        if (t instanceof ParameterizedType p && p.getRawType() instanceof Class<?> raw
                && OnHttpListener.class.isAssignableFrom(raw)) {
            Type a = p.getActualTypeArguments()[0];
            if (!(a instanceof TypeVariable)) return a;
        }
        return null;
    }
}
