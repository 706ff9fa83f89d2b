/*
 * Gson-mapped page of messages. The JSON key "result" fills the message list, while the post-back
 * parameter and page size come from keys matching their field names. Only getters are exposed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import cn.valririo.www.vo.PostBackParameter;
import cn.valririo.www.vo.SdkMessage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageListResponse {

    @SerializedName("result")
    private List<SdkMessage> messages;

    private PostBackParameter postBackParameter;

    private int pageSize;

    public List<SdkMessage> getMessages() {
        return messages;
    }

    public PostBackParameter getPostBackParameter() {
        return postBackParameter;
    }

    public int getPageSize() {
        return pageSize;
    }
}
