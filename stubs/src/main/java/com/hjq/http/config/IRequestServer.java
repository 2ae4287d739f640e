// Stand-in for EasyHttp's IRequestServer: supplies the base URL.
package com.hjq.http.config;

public interface IRequestServer {
    String getHost();
}
