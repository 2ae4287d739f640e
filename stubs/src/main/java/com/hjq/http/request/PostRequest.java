// Stand-in for EasyHttp's PostRequest: sends the parameters as a form body.
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;
import com.hjq.http.model.HttpParams;
import okhttp3.FormBody;
import okhttp3.Request;

public final class PostRequest extends HttpRequest<PostRequest> {
    public PostRequest(LifecycleOwner owner) { super(owner); }

    @Override
    protected Request.Builder build(String url, HttpParams params) {
        // This stub always sends a form body, unlike EasyHttp, where JSON can be chosen instead.
        FormBody.Builder b = new FormBody.Builder();
        for (String n : params.getNames()) b.add(n, String.valueOf(params.get(n)));
        return new Request.Builder().url(url).post(b.build());
    }
}
