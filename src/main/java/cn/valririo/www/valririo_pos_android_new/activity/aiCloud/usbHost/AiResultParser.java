/*
 * Turns a batch of raw records from the AI stick into one flat list of AiResult, in record order.
 * Each non-empty record is decoded as UTF-8 and parsed with Gson. An object with a result key is
 * read as AiDetect and its list appended; any other object is read as one AiResult; a top-level
 * array is read element by element. A record that throws while parsing is logged and skipped, and
 * the results from other records stay in the list.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.AiDetect;
import cn.valririo.www.vo.AiResult;

/**
 * 解析计算棒的识别结果。每条记录是 UTF-8 的 JSON，格式与云端识别相同：
 * 单个结果 {category, confidence, location{x,y,width,height}}，或 {result:[...]}。
 * 解析不了的记录跳过。
 */
public class AiResultParser {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private AiResultParser() {
    }

    public static List<AiResult> parse(List<byte[]> records) {
        List<AiResult> results = new ArrayList<>();
        // null input gives an empty list rather than null.
        if (records == null) {
            return results;
        }
        for (byte[] record : records) {
            if (record == null || record.length == 0) {
                continue;
            }
            try {
                // A bare JSON primitive or null parses, but it matches neither branch below and
                // adds nothing.
                JsonElement element = new JsonParser().parse(new String(record, UTF_8));
                if (element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    if (object.has("result")) {
                        AiDetect detect = JsonUtil.getInstance().fromJson(object, AiDetect.class);
                        // An AiDetect whose result list is null adds nothing, without an error.
                        if (detect != null && detect.getResult() != null) {
                            results.addAll(detect.getResult());
                        }
                    } else {
                        results.add(JsonUtil.getInstance().fromJson(object, AiResult.class));
                    }
                } else if (element.isJsonArray()) {
                    for (JsonElement item : element.getAsJsonArray()) {
                        results.add(JsonUtil.getInstance().fromJson(item, AiResult.class));
                    }
                }
            } catch (RuntimeException e) {
                LogUtil2.logError("AiResultParser", "bad record: " + e.getMessage());
            }
        }
        return results;
    }

    public static List<AiResult> parseResults(List<byte[]> records) {
        return parse(records);
    }
}
