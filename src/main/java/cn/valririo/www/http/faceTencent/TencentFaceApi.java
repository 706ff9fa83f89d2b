/*
 * Builds signed form-encoded requests for a cloud face-recognition HTTP API and sends them through
 * the application's request queue. searchFaces and getGroupList each fill an action-specific
 * parameter map and pass it to formatRequestData. That method adds nonce, timestamp, version and
 * the secret id, signs the sorted parameters with TencentSign, and returns the URL-encoded body.
 * searchFaces wraps the caller's callback so it can pick a matching candidate, post bus events and
 * toasts, log recognition counts and trigger a face image upload. It reads the shared group id
 * list in FaceController.
 */
package cn.valririo.www.http.faceTencent;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import cn.garravan.valririo.sync.entity.FaceConfigModel;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.HttpRequest;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.resource.R;
import cn.valririo.www.security.cipher.CipherHelper;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class TencentFaceApi {
    public static final String HOST = "iai.tencentcloudapi.com";
    private static final String REQ_POST = "POST";
    /**
     * The same host is used both in this URL and in the signed plain text, so the two must stay in
     * step or the signature will not match.
     */
    public static final String URL = "https://" + HOST + "/";
    public static final String TAG_TENCENT_SEARCHFACEA = "tencentSearchFaces";
    public static final String TAG_TENCENT_GETGROUPLIST = "tencentGetGroupList";
    public static final int LIMIT = 1000;//每次请求返回的人员分组数量

    /**
     * Searches the captured face against up to 100 person groups; the wrapped callback calls
     * listener.success only for a candidate at or above FaceController.DEFAULT_THRESHOLD, and
     * listener.error on every other outcome.
     */
    public static void searchFaces(String tag, Bitmap bitmap, FaceConfigModel config, final ApiCallback listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Action", "SearchFaces");
        //最多传入100个人员库ID
        if (ListUtil.isNotEmpty(FaceController.group_ids)) {
            // The i <= 99 bound caps the keys at GroupIds.0 to GroupIds.99, so a list of 150 ids
            // sends only the first 100.
            for (int i = 0; i < FaceController.group_ids.size() && i <= 99; i++) {
                params.put("GroupIds." + i, FaceController.group_ids.get(i));
            }
        } else {
            // With no cached group ids, initialisation is started and this request falls back to a
            // single group named by the current user id.
            FaceController.faceDetectInit();
            params.put("GroupIds.0", GlobalState.userOption.getUserId() + "");
        }
        // A null bitmap gives a null value here, which would make formatRequestData fail when it
        // calls toString on it.
        params.put("Image", bitmapToBase64(bitmap));
        String body = formatRequestData(params, config);

        // The caller's tag is prefixed so that requests from different screens get distinct tags.
        String requestTag = tag + TAG_TENCENT_SEARCHFACEA;

        LogUtil2.printLong("jcs---->SearchFaces === URL=" + URL);
        HttpRequest request = new HttpRequest(URL, body, requestTag, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                // An empty raw body is treated like a network timeout and handled by the else
                // branch below.
                if (StringUtils.isValidString(respondData.getRaw())) {
                    SearchFacesResponse response = JsonUtils.parseObjectAt(respondData.getRaw(),
                            "Response", SearchFacesResponse.class);
                    List<SearchFacesResponse.Result> results = response.Results;
                    System.out.println("TakePhotoCallbackByUsb-->RequestId = " + response.RequestId);
                    if (ListUtil.isNotEmpty(results)) {
                        List<SearchFacesResponse.Result.Candidate> candidates = results.get(0).Candidates;
                        if (ListUtil.isNotEmpty(candidates)) {
                            for (SearchFacesResponse.Result.Candidate candidate : candidates) {
                                // Candidates are checked in the order returned, and the first one
                                // reaching the threshold wins; later candidates are ignored.
                                if (candidate.Score >= FaceController.DEFAULT_THRESHOLD) {
                                    String customerUid = candidate.PersonId;
                                    // Only the part before the first underscore is used as the
                                    // customer uid, e.g. a PersonId of "1024_3" gives "1024".
                                    if (customerUid.contains("_")) {
                                        customerUid = customerUid.substring(0, customerUid.indexOf("_"));
                                    }
                                    InputEvent inputEvent = new InputEvent();
                                    inputEvent.setType(8);
                                    inputEvent.setData(customerUid);
                                    BusProvider.getInstance().post(inputEvent);
                                    listener.success(respondData);
                                    //添加顾客画像识别人次日志
                                    FaceController.addCustomerImageRecognition(false, customerUid, 1);
                                    ProductImageUploader.uploadFaceImage(customerUid);
                                    // Returning here is what keeps the matched path away from
                                    // listener.error and the "0" upload at the end of success.
                                    return;
                                }
                            }
                            //不满足阈值
                            FaceController.addCustomerImageRecognition(false, "0", 0);
                        }
                    } else {
                        // With no Results, the API error message is shown if there is one;
                        // otherwise the identification-failure text plus the RequestId is shown.
                        if (response.Error != null) {
                            ToastEvent event = new ToastEvent();
                            String message = response.Error.Message;
                            // This one API message is replaced by the local no-customer-face-data
                            // resource string.
                            if (message != null && message.contains("人员库ID不存在")) {
                                message = PosApplication.getInstance().getString(R.string.no_customer_face_data);
                            }
                            event.setErrorMsg(message);
                            BusProvider.getInstance().post(event);
                        } else {
                            ToastEvent event = new ToastEvent();
                            event.setErrorMsg(PosApplication.getInstance().getString(R.string.identification_failure) + response.RequestId);
                            BusProvider.getInstance().post(event);
                        }
                    }

                } else {
                    ToastEvent event = new ToastEvent();
                    event.setErrorMsg(PosApplication.getInstance().getString(R.string.time_out_pls_check_net));
                    BusProvider.getInstance().post(event);
                }
                // Every path that does not return on a match ends here, so the caller sees error
                // for no match, an API error or an empty body.
                listener.error(respondData);
                ProductImageUploader.uploadFaceImage("0");
            }

            @Override
            public void error(ApiRespondData respondData) {
                ToastEvent event = new ToastEvent();
                event.setErrorMsg(PosApplication.getInstance().getString(R.string.time_out_pls_check_net));
                BusProvider.getInstance().post(event);
                listener.error(respondData);
                ProductImageUploader.uploadFaceImage("0");
            }
        });
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Fetches one page of person groups starting at offset, at most LIMIT per page; paging is left
     * to the caller, and the raw response goes straight to the listener.
     */
    public static void getGroupList(int offset, FaceConfigModel config, ApiCallback listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Action", "GetGroupList");
        params.put("Offset", offset);
        params.put("Limit", LIMIT);
        String body = formatRequestData(params, config);
        HttpRequest request = new HttpRequest(URL, body, TAG_TENCENT_GETGROUPLIST, null, listener);
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Encodes the bitmap as full-quality JPEG, then as Base64 without line breaks; returns null
     * for a null bitmap or an IOException.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes, and the second close in finally is harmless.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Completes and signs the parameter map in place and returns the POST body; the map passed in
     * gains Nonce, Timestamp, Version and SecretId.
     */
    private static String formatRequestData(HashMap<String, Object> params, FaceConfigModel config) {
        String secretKey;
        String secretId;
        params.put("Nonce", String.valueOf(Math.abs(new Random().nextInt())));
        // The timestamp is in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        params.put("Timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        params.put("Version", "2018-03-01");

        secretId = config.getTecentCloudConfig().getSecretId();
        secretKey = config.getTecentCloudConfig().getSecretKey();
        // When the config is marked encrypted, decrypted values are used only if both come back
        // non-empty; an empty result or an exception leaves the stored values in place.
        if (config.getIsEncrypt() == 1) {
            try {
                String decryptSecretId = CipherHelper.getInstance().decrypt(secretId);
                String decryptSecretKey = CipherHelper.getInstance().decrypt(secretKey);
                if (!TextUtils.isEmpty(decryptSecretId) && !TextUtils.isEmpty(decryptSecretKey)) {
                    secretId = decryptSecretId;
                    secretKey = decryptSecretKey;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The secret key is never added to the parameters; it is used only as the HMAC key below.
        params.put("SecretId", secretId);

        // The signed text needs keys in sorted order, so a TreeMap copy is signed while the body
        // below iterates the HashMap in its own order.
        TreeMap<String, Object> treeMap = new TreeMap<>(params);
        String plainText = TencentSign.makeSignPlainText(treeMap, REQ_POST, HOST, "/");
        String hmacSHA1 = TencentSign.sign(secretKey, plainText, "HmacSHA1");

        String queryStr = "";
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                queryStr += (URLEncoder.encode(entry.getKey(), "utf-8") + "="
                        + URLEncoder.encode(entry.getValue().toString(), "utf-8") + "&");
            }
            // The signature is appended last and is not part of the signed text; it is Base64, so
            // URL encoding is needed for characters such as '+', '/' and '='.
            queryStr += "Signature=" + URLEncoder.encode(hmacSHA1, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        return queryStr;
    }
}
