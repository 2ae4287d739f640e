// Stand-in for EasyHttp's IRequestApi: a request whose fields are its parameters.
package com.hjq.http.config;

public interface IRequestApi {
    String getApi();
}
