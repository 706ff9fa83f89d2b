/*
 * Receives a request's outcome, either success or error, as ApiRespondData in both cases.
 */
package cn.valririo.www.http.request;

import cn.valririo.www.http.vo.ApiRespondData;

/**
 * 请求结果回调
 */
public interface ApiCallback {
    void success(ApiRespondData response);

    void error(ApiRespondData response);
}
