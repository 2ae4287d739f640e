// Stand-in for EasyHttp's IRequestHandler: turns a response into the listener's type, and maps failures.
package com.hjq.http.config;

import com.hjq.http.request.HttpRequest;
import java.lang.reflect.Type;
import okhttp3.Response;

public interface IRequestHandler {
    Object requestSuccess(HttpRequest<?> request, Response response, Type type) throws Throwable;

    Throwable requestFail(HttpRequest<?> request, Throwable throwable);
}
