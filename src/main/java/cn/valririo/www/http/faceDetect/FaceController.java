/*
 * Keeps the face recognition settings and the list of face group ids the device may search, and
 * sends each face search to one of two back ends. faceDetectInit runs on a new thread: initConfig
 * reads the first local sync config of type 1001 into faceConfigModel, then
 * queryCustomerShareUserIds loads the share user ids, and faceGroupSwitch clears group_ids and
 * refills it through getFaceGroups. searchFaces checks isSupportFace and the stored
 * remaining-recognition count before calling the platform-1 client or ValririoFaceApi.
 * addCustomerImageRecognition reports results and refreshes that count. All state is static and is
 * written from callbacks and worker threads.
 */
package cn.valririo.www.http.faceDetect;

import android.graphics.Bitmap;
import android.os.Build;

import cn.garravan.valririo.sync.entity.FaceConfigModel;
import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.database.SyncApiConfigDao;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.faceTencent.GroupListResponse;
import cn.valririo.www.http.faceTencent.TencentFaceApi;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.config2.R;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.mo.RecognitionRemainingTime;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.vo.FaceRecognitionLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceController {
    /**
     * Null until initConfig finds a config. getFaceGroups reads its platform without a null check,
     * so it relies on that load having run.
     */
    public static FaceConfigModel faceConfigModel;

    /**
     * Paging cursor for the platform-1 group listing, advanced by 1000 for each non-empty page.
     */
    private static int offset;
    /**
     * faceGroupSwitch replaces it with an empty list and getFaceGroups worker threads append to
     * it. ValririoFaceApi reads it for each identify request and falls back to the user id when it
     * is empty.
     */
    public static List<String> group_ids;

    /*
     * 客户分享人员ID
     * */
    private static List<Integer> shareUserIds;

    public static int MARGIN_MIN_DIV = 8;
    public static final int TARGET_WIDTH = 1280;
    public static final int TARGET_HEIGHT = 720;
    public static final double THRESHOLD_CAPTURE_WIDTH_DIV = 0.2d;
    public static int DETECT_PHOTO_CNT = 3;
    /**
     * initConfig replaces it with the configured default threshold, and a candidate needs a
     * confidence at least this high to count as a match.
     */
    public static float DEFAULT_THRESHOLD = 90f;

    /**
     * 搜索人脸
     *
     * @param faceBmp     人脸图片
     * @param apiCallback 回调
     */
    public static void searchFaces(String groupId, Bitmap faceBmp, ApiCallback apiCallback) {

        // Each failure branch posts a toast and calls error with a null response, so callers'
        // callbacks must accept null.
        if (isSupportFace()) {
            if (SettingsStore.getImageRecognitionRemainingTimes() > 0) {
                // groupId is passed on only to platform 1; the other service takes its groups from
                // group_ids.
                ProductImageUploader.saveFacePhoto(faceBmp);

                if (faceConfigModel.getFacePlatform() == 1) {
                    TencentFaceApi.searchFaces(groupId, faceBmp, faceConfigModel, apiCallback);
                } else {
                    ValririoFaceApi.faceIndentify(faceBmp, faceConfigModel, apiCallback);
                }
            } else {
                // With ignore true no log entry is sent, so this call only fetches the server's
                // remaining count again.
                FaceController.addCustomerImageRecognition(true, "0", 0);
                ToastEvent event = new ToastEvent();
                event.setErrorMsg(PosApplication.getInstance().getString(R.string.recognition_times_have_run_out));
                BusProvider.getInstance().post(event);
                apiCallback.error(null);
            }
        } else {
            ToastEvent event = new ToastEvent();
            event.setErrorMsg(PosApplication.getInstance().getString(R.string.face_service_shut_down));
            BusProvider.getInstance().post(event);
            apiCallback.error(null);
        }
    }

    public static void faceDetectInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // On an x86 device that is not an emulator, the config is never loaded, so
                // isSupportFace stays false; the toast appears only if a face config record
                // exists.
                if (Build.CPU_ABI.contains("x86") && !KeyboardUtil.isEmulator()) {
                    List<SyncApiConfig> templateConfigs = SyncApiConfigDao.getInstance().queryConfigs("typeNumber=?", new String[]{"1001"});
                    if (ListUtil.isNotEmpty(templateConfigs)) {

                        ToastEvent event = new ToastEvent();
                        event.setErrorMsg(PosApplication.getInstance().getString(R.string.cpu_not_support));
                        BusProvider.getInstance().post(event);
                    }
                } else {
                    initConfig();
                    // Share user ids and groups are fetched only once a config is loaded, since
                    // getFaceGroups reads its platform.
                    if (faceConfigModel != null) {
                        queryCustomerShareUserIds();
                    }
                }
            }
        }).start();
    }

    public static void queryCustomerShareUserIds() {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerShareUserIds");
        HashMap<String, Object> map = new HashMap<>(ApiUrlConfig.extras);


        RequestHelper.send(url, PosApplication.getInstance(), map, null, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData response) {
                // Whether the query succeeds or fails, the chain goes on to faceGroupSwitch; after
                // a failure shareUserIds keeps its previous value, null at first.
                if (response.isSuccess()) {

                    LogUtil2.printLong("face----->" + response.getRaw());
                    shareUserIds = JsonUtils.parseList(response.getRaw(), "data", Integer.class);
                }
                faceGroupSwitch();
            }

            @Override
            public void error(ApiRespondData response) {
                LogUtil2.printLong("face----->" + response.getRaw());
                faceGroupSwitch();
            }
        });
    }

    public static void faceGroupSwitch() {
        offset = 0;
        group_ids = new ArrayList<>();
        getFaceGroups();
    }

    /**
     * Platform 1 lists groups one page at a time from offset, while the other service returns all
     * ids in one reply. The error handlers are empty, so a failure leaves group_ids as gathered so
     * far.
     */
    public static void getFaceGroups() {
        if (faceConfigModel.getFacePlatform() == 1) {
            TencentFaceApi.getGroupList(offset, faceConfigModel,
                    new ApiCallback() {
                        @Override
                        public void success(ApiRespondData response) {
                            final GroupListResponse groupListResponse = JsonUtils.parseObjectAt(response.getRaw(), "Response", GroupListResponse.class);
                            if (groupListResponse != null && ListUtil.isNotEmpty(groupListResponse.GroupInfos)) {
                                // Filtering runs on a new thread, and for platform 1 the next page
                                // request also starts from that thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<String> groupIds = new ArrayList<>();

                                        if (ListUtil.isNotEmpty(shareUserIds)) {
                                            for (GroupListResponse.GroupInfo groupInfo : groupListResponse.GroupInfos) {

                                                for (Integer userId : shareUserIds) {
                                                    // A group is kept when its id starts with a share
                                                    // user id written in decimal. The break stops one
                                                    // group being added once per matching id.
                                                    if (groupInfo.GroupId.startsWith(userId + "")) {
                                                        LogUtil2.printLong("face---->group_id=" + groupInfo.GroupId);
                                                        groupIds.add(groupInfo.GroupId);
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            // When shareUserIds is null or empty, only groups
                                            // whose id starts with the logged-in user's id are
                                            // kept.
                                            String userId = GlobalState.userOption.getUserId() + "";
                                            for (GroupListResponse.GroupInfo groupInfo : groupListResponse.GroupInfos) {
                                                if (groupInfo.GroupId.startsWith(userId)) {
                                                    LogUtil2.printLong("face---->group_id=" + groupInfo.GroupId);
                                                    groupIds.add(groupInfo.GroupId);
                                                }

                                            }
                                        }
                                        FaceController.group_ids.addAll(groupIds);


                                        // Example: a GroupNum of 2500 fetches offsets 0, 1000 and
                                        // 2000; after the third page offset is 3000 and paging
                                        // stops. A null GroupNum stops after the first page.
                                        FaceController.offset += 1000;
                                        if (groupListResponse.GroupNum != null && groupListResponse.GroupNum > FaceController.offset) {
                                            getFaceGroups();
                                        }
                                    }
                                }).start();
                            }
                        }

                        @Override
                        public void error(ApiRespondData response) {

                        }
                    });
        } else {

            ValririoFaceApi.getGroupList(new ApiCallback() {
                @Override
                public void success(ApiRespondData response) {
                    if (response.isSuccess()) {
                        // The cast holds because ValririoFaceApi.getGroupList asks for
                        // ValririoApiRespond.Data as the result class.
                        final List<String> responseGroupIds = ((ValririoApiRespond.Data) (response.getResult())).getGroup_ids();
                        if (ListUtil.isNotEmpty(responseGroupIds)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<String> groupIds = new ArrayList<>();
                                    if (ListUtil.isNotEmpty(shareUserIds)) {
                                        for (String groupId : responseGroupIds) {

                                            for (Integer userId : shareUserIds) {
                                                if (groupId.startsWith(userId + "")) {
                                                    LogUtil2.printLong("face---->group_id=" + groupId);
                                                    groupIds.add(groupId);
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        String userId = GlobalState.userOption.getUserId() + "";
                                        for (String groupId : responseGroupIds) {
                                            if (groupId.startsWith(userId)) {
                                                LogUtil2.printLong("face---->group_id=" + groupId);
                                                groupIds.add(groupId);
                                            }
                                        }
                                    }
                                    FaceController.group_ids.addAll(groupIds);
                                }
                            }).start();
                        }
                    }
                }

                @Override
                public void error(ApiRespondData response) {
                }
            });

        }

    }


    public static void initConfig() {
        List<SyncApiConfig> templateConfigs = SyncApiConfigDao.getInstance().queryConfigs("typeNumber=?", new String[]{"1001"});
        // Only the first matching record is used. With no record or a blank custom JSON,
        // faceConfigModel keeps whatever it held before.
        if (ListUtil.isNotEmpty(templateConfigs)) {
            SyncApiConfig syncApiConfig = templateConfigs.get(0);
            String customJson = syncApiConfig.getCustomJson();
            if (StringUtils.isValidString(customJson)) {
                faceConfigModel = JsonUtil.getInstance().fromJson(customJson, FaceConfigModel.class);

                if (faceConfigModel != null) {
                    // The match threshold follows the config each time one is parsed.
                    DEFAULT_THRESHOLD = faceConfigModel.getDefaultThreshold();

                    LogUtil2.printLong("face---->IsOpen= " + faceConfigModel.getIsOpen() + "FacePlatform= " + faceConfigModel.getFacePlatform());
                }
            }
        }
    }

    public static boolean isSupportFace() {
        // Face features are on only when a config is loaded and its open flag equals 1.
        return (faceConfigModel != null && faceConfigModel.getIsOpen() == 1);
    }

    /**
     * 判断客户端是否支持注册人脸
     *
     * @return boolean
     */
    public static boolean isClientRegisterFace() {
        // Register types 1 and 2 allow client registration; any other value does not.
        return isSupportFace() && (faceConfigModel.getRegisterType() == 1 || faceConfigModel.getRegisterType() == 2);
    }

    /**
     * 添加人脸识别记录
     */
    public static void addCustomerImageRecognition(boolean ignore, final String groupId, final int resultCode) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/imageRecognition/addCustomerImageRecognition");
        Map<String, Object> map = new HashMap<>(ApiUrlConfig.extras);
        // With ignore false, one log entry is sent holding groupId as the customer uid, the result
        // code, the current time, the user id and a fresh uid. Callers pass 1 for a match and 0
        // for none.
        if (!ignore) {
            List<FaceRecognitionLog> recognitionLogs = new ArrayList<>();
            FaceRecognitionLog log = new FaceRecognitionLog();
            log.setCustomerUid(groupId);
            log.setResultCode(resultCode);
            log.setDatetime(DateUtils.getNowDateTimeString());
            log.setUserId(String.valueOf(GlobalState.userOption.getUserId()));
            log.setUid(NumberUtil.generateUid());
            recognitionLogs.add(log);
            map.put("logs", recognitionLogs);
        }

        RequestHelper.send(url, PosApplication.getInstance(), map,
                RecognitionRemainingTime.class, null, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData response) {
                        // The server replies with the remaining recognition count, which is stored
                        // and checked by searchFaces before the next search.
                        RecognitionRemainingTime result = (RecognitionRemainingTime) response.getResult();
                        if (result != null) {
                            SettingsStore.setImageRecognitionRemainingTimes(result.getImageRecognitionRemainingTimes());
                            LogUtil2.printLong("addCustomerImageRecognition....response = " + result.getImageRecognitionRemainingTimes());
                        }
                    }

                    @Override
                    public void error(ApiRespondData response) {
                        LogUtil2.printLong("addCustomerImageRecognition....response = " + response.getRaw());
                    }
                });
    }

}
