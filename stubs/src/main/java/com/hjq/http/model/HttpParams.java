// Stand-in for EasyHttp's HttpParams: the parameters of one request, in insertion order.
package com.hjq.http.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class HttpParams {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public void put(String name, Object value) {
        if (name != null && value != null) params.put(name, value);
    }

    public Object get(String name) { return params.get(name); }

    public Set<String> getNames() { return params.keySet(); }
}
