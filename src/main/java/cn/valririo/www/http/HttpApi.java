/*
 * Keeps the older class name and exposes ApiHeaders' default headers alongside ApiUrlConfig.
 */
package cn.valririo.www.http;

import java.util.Map;

/**
 * 旧名称，同ApiUrlConfig
 */
public class HttpApi extends ApiUrlConfig {
    public static final Map<String, String> DEFAULT_HEADERS = ApiHeaders.DEFAULT_HEADERS;
}
