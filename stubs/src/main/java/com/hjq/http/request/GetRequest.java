// Stand-in for EasyHttp's GetRequest: sends the parameters as a query string.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;
import com.hjq.http.model.HttpParams;
import okhttp3.HttpUrl;
import okhttp3.Request;

public final class GetRequest extends HttpRequest<GetRequest> {
    public GetRequest(LifecycleOwner owner) { super(owner); }

    @Override
    protected Request.Builder build(String url, HttpParams params) {
        HttpUrl.Builder b = HttpUrl.get(url).newBuilder();
        for (String n : params.getNames()) b.addQueryParameter(n, String.valueOf(params.get(n)));
        return new Request.Builder().url(b.build());
    }
}
