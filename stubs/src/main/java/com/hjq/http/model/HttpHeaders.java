// Stand-in for EasyHttp's HttpHeaders: the headers of one request, in insertion order.
package com.hjq.http.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class HttpHeaders {
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void put(String name, String value) {
        if (name != null && value != null) headers.put(name, value);
    }

    public String get(String name) { return headers.get(name); }

    public Set<String> getNames() { return headers.keySet(); }
}
