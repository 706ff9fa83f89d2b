/*
 * Carries one server reply in the same shape for success and failure, filled by JSON parsing or by
 * request code. Success is judged only by status being equal to success. errorCode stays null when
 * the reply has none, so callers must null-check it before unboxing. The two message getters fall
 * back between the array and the single message in opposite directions.
 */
package cn.valririo.www.http.vo;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器应答：status、messages、result、errorCode 由服务器JSON填充；
 * tag、raw、volleyError、requestType、requestJsonStr 由请求在本地设置，不参与序列化。
 */
public class ApiRespondData<T> {
    private String status;
    private String[] messages;
    private String message;
    private T result;
    private Integer errorCode;

    private transient String tag;
    private transient String raw;
    private transient VolleyError volleyError;
    private transient Integer requestType;
    private transient String requestJsonStr;

    public ApiRespondData() {
    }

    public boolean isSuccess() {
        // A null status, or any status other than success (error included), counts as failure.
        return "success".equals(status);
    }

    /**
     * 所有错误信息以逗号连接；没有messages时返回message。
     */
    public String getAllErrorMessage() {
        // For example, ["a", null, "b"] gives a,b: nulls are skipped without an extra comma. An
        // array holding only nulls gives an empty string, not message.
        if (messages != null && messages.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String m : messages) {
                if (m == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(m);
            }
            return builder.toString();
        }
        // With no messages, the single message is returned, possibly null.
        return message;
    }

    public JSONObject getRawJson() {
        // Only responses that stored raw text can be re-read; missing text or text that is not a
        // JSON object gives null.
        if (raw == null) {
            return null;
        }
        try {
            // Parses again on every call and returns a new JSONObject each time.
            return new JSONObject(raw);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String[] getMessages() {
        return messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    public String getMessage() {
        // The single message wins; otherwise the first array entry is returned, even if that entry
        // is null.
        if (message == null && messages != null && messages.length > 0) {
            return messages[0];
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public String getRequestJsonStr() {
        return requestJsonStr;
    }

    public void setRequestJsonStr(String requestJsonStr) {
        this.requestJsonStr = requestJsonStr;
    }
}
