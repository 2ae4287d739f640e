// Stand-in for EasyHttp's IRequestInterceptor: adds parameters and headers to each request.
package com.hjq.http.config;

import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import com.hjq.http.request.HttpRequest;

public interface IRequestInterceptor {
    void interceptArguments(HttpRequest<?> request, HttpParams params, HttpHeaders headers);
}
