/*
 * Builds a face-service request whose outcome is posted to the otto bus instead of being returned
 * to a caller. Successful replies are tagged in place. Errors are copied into a new ApiRespondData
 * that carries status, messages, VolleyError, the query string and the tag.
 */
package cn.valririo.www.http;

import cn.valririo.www.http.faceDetect.ApiRequestValririoFace;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;

import java.util.Map;

/**
 * 上传文件（multipart/form-data）的请求：表单参数加一个文件（setFileInfo），
 * 应答带上tag发到otto总线。
 */
public class MultipartRequest<T> extends ApiRequestValririoFace<T> {

    /**
     * @param query 请求地址上的参数，作为失败应答的requestJsonStr（成功的应答带上传文件的路径）
     */
    @SuppressWarnings("unchecked")
    public MultipartRequest(String url, Map params, Class clazz, final String tag, final String query) {
        // The raw Map is cast without a check, so wrongly typed entries only fail where the
        // superclass reads them.
        super(url, (Map<String, Object>) params, clazz, new ApiCallback() {
            @Override
            public void success(ApiRespondData response) {
                response.setTag(tag);
                BusProvider.getInstance().post(response);
            }

            @Override
            public void error(ApiRespondData response) {
                // The copy keeps only the fields set below; raw, result and errorCode of the
                // failed response are dropped.
                ApiRespondData errorData = new ApiRespondData();
                errorData.setStatus(response.getStatus());
                errorData.setMessages(response.getMessages());
                errorData.setVolleyError(response.getVolleyError());
                errorData.setRequestJsonStr(query);
                errorData.setTag(tag);
                BusProvider.getInstance().post(errorData);
            }
        });
    }
}
