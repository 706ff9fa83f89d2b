/*
 * Builds the default header map once at class load and exposes it as an unmodifiable view, so put
 * on DEFAULT_HEADERS throws UnsupportedOperationException and extra headers require a copy.
 */
package cn.valririo.www.http;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 所有请求共用的默认请求头
 */
public class ApiHeaders {
    public static final Map<String, String> DEFAULT_HEADERS;

    static {
        Map<String, String> headers = new HashMap<>(4);
        headers.put("Accept", "application/json");
        headers.put("Accept-Encoding", "gzip,deflate");
        headers.put("Content-Type", "application/json; charset=utf-8");
        DEFAULT_HEADERS = Collections.unmodifiableMap(headers);
    }
}
