/*
 * Client for the self-hosted face service. faceIndentify posts the face bitmap as JPEG, along with
 * the group ids and app id, through ApiRequestValririoFace. It takes the first candidate whose
 * confidence reaches FaceController.DEFAULT_THRESHOLD, announces that person id on the event bus,
 * records the match and uploads the image; in every other case it reports failure and uploads the
 * image under "0". getGroupList fetches the group ids that FaceController filters into its list.
 */
package cn.valririo.www.http.faceDetect;

import android.graphics.Bitmap;

import cn.garravan.valririo.sync.entity.FaceConfigModel;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.config2.R;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.ToastEvent;

import com.android.volley.DefaultRetryPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValririoFaceApi {
    public static final String TAG_FACE_IDENTIFY = "identify";

    public static final String FACE_VALRIRIO_APPID = "YOUR_APP_ID";
    public static final String POAPAL_URL = "http://face-api.example:5050/";

    public static final String URL_PAR_FACE_IDENTIFY = "face/identify";
    public static final String URL_PAR_FACE_GROUPS = "face/getgroupids";

    /**
     * 查询自建人脸识别
     */
    public static final void faceIndentify(Bitmap faceBmp, FaceConfigModel faceConfigModel, final ApiCallback callback) {
        String faceIndentifyUrl = POAPAL_URL + URL_PAR_FACE_IDENTIFY;

        Map<String, Object> params = new HashMap<>();

        // Group ids go as indexed fields group_ids[0], group_ids[1] and so on; the single-id
        // branch produces the same key the loop would.
        if (ListUtil.isNotEmpty(FaceController.group_ids)) {
            if (FaceController.group_ids.size() == 1) {
                params.put("group_ids[0]", FaceController.group_ids.get(0));
            } else {
                for (int i = 0; i < FaceController.group_ids.size(); i++) {
                    params.put("group_ids[" + i + "]", FaceController.group_ids.get(i));
                }
            }
        } else {
            //没有组ID时使用登录用户ID
            params.put("group_ids[0]", GlobalState.userOption.getUserId() + "");
        }

        params.put("appid", FACE_VALRIRIO_APPID);

        ApiRequestValririoFace request = new ApiRequestValririoFace(faceIndentifyUrl, params, ValririoApiRespond.Data.class,
                new ApiCallback() {
                    @Override
                    public void success(ApiRespondData response) {

                        if (response.isSuccess()) {
                            List<ValririoApiRespond.Data.Candidate> candidates = ((ValririoApiRespond.Data) response.getResult()).getCandidates();
                            if (ListUtil.isNotEmpty(candidates)) {

                                // Candidates are checked in reply order and the first at or above
                                // the threshold wins, e.g. with threshold 90 and confidences 85
                                // then 92 the second one is chosen.
                                for (ValririoApiRespond.Data.Candidate candidate : candidates) {
                                    if (candidate.getConfidence() >= FaceController.DEFAULT_THRESHOLD) {
                                        String personId = candidate.getPerson_id();
                                        InputEvent event = new InputEvent();
                                        // Type 8 carries the matched person id to bus subscribers.
                                        event.setType(8);
                                        event.setData(personId);
                                        BusProvider.getInstance().post(event);
                                        // A match returns here, so error is not called for it.
                                        callback.success(response);

                                        FaceController.addCustomerImageRecognition(false, personId, 1);

                                        //上传
                                        ProductImageUploader.uploadFaceImage(personId);
                                        return;
                                    }
                                }
                                // This is logged only when candidates came back and none passed;
                                // an empty candidate list sends no log.
                                FaceController.addCustomerImageRecognition(false, "0", 0);
                            }

                        } else {
                            String errorMsg = response.getAllErrorMessage();
                            // A message mentioning "not exists" is shown as the localized
                            // no-face-data text, and a blank message becomes the interface error
                            // text plus the response message.
                            if (errorMsg != null && errorMsg.contains("not exists")) {
                                errorMsg = PosApplication.getInstance().getString(R.string.no_customer_face_data);
                            }
                            errorMsg = StringUtils.isBlank(errorMsg) ? (PosApplication.getInstance().getString(R.string.interface_error) + response.getMessage()) : errorMsg;

                            ToastEvent event = new ToastEvent();
                            event.setErrorMsg(errorMsg);
                            BusProvider.getInstance().post(event);
                        }
                        // Reached for no match, an empty candidate list and a failed reply alike.
                        callback.error(response);

                        ProductImageUploader.uploadFaceImage("0");
                    }

                    @Override
                    public void error(ApiRespondData response) {
                        String errorMsg = response.getAllErrorMessage();
                        if (errorMsg != null && errorMsg.contains("not exists")) {
                            errorMsg = PosApplication.getInstance().getString(R.string.no_customer_face_data);
                        }
                        errorMsg = StringUtils.isBlank(errorMsg) ? (PosApplication.getInstance().getString(R.string.interface_error) + response.getMessage()) : errorMsg;
                        ToastEvent event = new ToastEvent();
                        event.setErrorMsg(errorMsg);
                        BusProvider.getInstance().post(event);

                        callback.error(response);
                        ProductImageUploader.uploadFaceImage("0");
                    }
                });

        // A null path makes the body use the bitmap, which is recycled once the body has been
        // written.
        request.setFileInfo("image", "test.jpg", null, "image/jpeg");
        request.setBitmap(faceBmp);
        //设置超时
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000, 0, 0.0F)
        );
        // The 10 s, zero-retry policy set just above replaces the constructor's policy. The
        // request is sent asynchronously and its callbacks run later.
        PosApplication.getRequestQueue().add(request);

        LogUtil2.printLong("face---->faceIndentifyUrl=" + faceIndentifyUrl);
    }


    /**
     * 查询组id
     */
    public static void getGroupList(ApiCallback apiCallback) {
        Map<String, Object> params = new HashMap<>();
        // The headers map is sent empty.
        HashMap<String, String> headers = new HashMap<>(1);
        params.put("appid", FACE_VALRIRIO_APPID);

        String faceGroupsUrl = POAPAL_URL + URL_PAR_FACE_GROUPS;
        LogUtil2.printLong("face---->faceGroupsUrl=" + faceGroupsUrl);

        // Asking for ValririoApiRespond.Data as the result class is what lets FaceController cast
        // the result to read its group ids.
        RequestHelper.sendWithHeaders(faceGroupsUrl,
                headers, PosApplication.getInstance(), params, ValririoApiRespond.Data.class, null, null, apiCallback);
    }
}
