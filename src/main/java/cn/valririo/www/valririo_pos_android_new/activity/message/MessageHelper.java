/*
 * Keeps the counters in GlobalState.pendingMessages current and sends the message-center requests
 * to the server. Each update and refresh method writes one counter, either from a value the caller
 * passes or from a count over a local table, and getTotalMessageCount reads the combined total
 * back. The request methods build a parameter map from ApiUrlConfig.extras plus their own fields
 * and add an ApiRequest to the shared request queue, so nothing is returned to the caller.
 * Birthday requests choose their endpoint from AppSettings.industryIndex, the same setting
 * BirthdayCustomerAdapter uses to lay out its rows.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.MessageStatusDao;
import cn.valririo.www.database.SelfServiceOrderDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.mo.MessageStatus;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.PostBackParameter;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHelper {
    public static void updateBirthdayCount(int count) {
        GlobalState.pendingMessages.setMsgBirthdayCount(count);
    }

    public static void updateBirthdayCountInner(int count) {
        GlobalState.pendingMessages.setMsgBirthdayCountInner(count);
    }

    public static void updateShelfLifeCount(int count) {
        GlobalState.pendingMessages.setMsgShelfLifeCount(count);
    }

    public static void updateShelfLifeCountInner(int count) {
        GlobalState.pendingMessages.setMsgShelfLifeCountInner(count);
    }

    public static void updateStockCount(int count) {
        GlobalState.pendingMessages.setMsgStockCount(count);
    }

    /**
     * Whenever the current value exceeds count, lowers the system counter by one, not by count;
     * otherwise sets it to 0. A current value of 5 with count 2 gives 4, while 2 with 2 gives 0.
     */
    public static void decrementSystemCount(int count) {
        int systemCount = GlobalState.pendingMessages.getMsgSystemCount();
        if (systemCount > count) {
            systemCount--;
            GlobalState.pendingMessages.setMsgSystemCount(systemCount);
        } else {
            GlobalState.pendingMessages.setMsgSystemCount(0);
        }
    }

    public static void updateSystemCount(int count) {
        GlobalState.pendingMessages.setMsgSystemCount(count);
    }

    public static void refreshWebOrderCount() {
        int webOrderCount = 0;

        // Web orders are counted only when managerCommFunction is 0. In any other mode the counter is set
        // to 0.
        if (AppSettings.managerCommFunction == 0) {
            // Counts takeout rows whose state is neither "4" nor "3". The two strings fill the
            // placeholders in order.
            webOrderCount = TakeoutOrderDao.getInstance().countRows("state!=? and state!=?", new String[]{"4", "3"});
        }

        GlobalState.pendingMessages.setmMsgWebOrderCount(webOrderCount);
    }

    public static void refreshFlowSyncCount() {
        // Counts sync rows still marked confirmed = 0.
        int pendingTransferCount = SyncDao.getInstance().count("confirmed=?", new String[]{"0"});

        GlobalState.pendingMessages.setMsgFlowSyncCount(pendingTransferCount);
    }

    public static int getTotalMessageCount() {
        // Returns 0 instead of failing when the shared counter holder has not been created.
        if (GlobalState.pendingMessages != null) {
            return GlobalState.pendingMessages.getTotalCount();
        }

        return 0;
    }

    public static void refreshSelfServiceOrderCount() {
        // Loads every row that has a table name and uses the size of that list as the count.
        int count = SelfServiceOrderDao.getInstance().query("restaurantTableName IS NOT NULL", null).size();
        GlobalState.pendingMessages.setmMsgSelfServiceOrderCount(count);
    }

    /**
     * 查询消息
     */
    public static void queryMessages(String startTime, PostBackParameter postBackParameter, String tag) {
        String queryCategorys = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/notifiCation/queryNotifiCations");
        // Copies the shared extras into a new map, so the keys added below do not change
        // ApiUrlConfig.extras.
        Map<String, Object> parameters = new HashMap<>(ApiUrlConfig.extras);
        parameters.put("startTime", startTime);
        parameters.put("postBackParameter", postBackParameter);

        // The request tag is the caller's tag with "searchMessage" appended, and the response is
        // parsed as MessageListResponse.
        ApiRequest apiRequest = new ApiRequest<>(queryCategorys, parameters, MessageListResponse.class, tag + "searchMessage");
        apiRequest.setRetryPolicy(ApiRequest.createNoRetryPolicy5s());
        PosApplication.getRequestQueue().add(apiRequest);
    }

    /**
     * 请求生日会员
     */
    public static void requestBirthdayCustomers(int currentPage, int pageSize, String tag) {
        // days is the stored option after the mapping in getBirthdayDays.
        int days = getBirthdayDays();

        String queryCategorys;
        if (AppSettings.industryIndex == 5) {
            queryCategorys = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryBirthdayCustomerPetDtos");
        } else if (AppSettings.industryIndex == 4) {
            queryCategorys = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customerBaby/queryBirthdayCustomerBabyDtos");
        } else {
            queryCategorys = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryBirthdayCustomers");
        }

        Map<String, Object> parameters = new HashMap<>(ApiUrlConfig.extras);
        parameters.put("currentPage", currentPage);
        parameters.put("days", days);
        parameters.put("pageSize", pageSize);

        // All three endpoints are parsed into SdkCustomerSearch, so each one must return that
        // shape.
        ApiRequest apiRequest = new ApiRequest<>(queryCategorys, parameters, SdkCustomerSearch.class, tag);
        apiRequest.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());
        PosApplication.getRequestQueue().add(apiRequest);
    }

    /**
     * 请求农历生日会员
     */
    public static void requestLunarBirthdayCustomers(int currentPage, int pageSize, String tag) {
        int days = getBirthdayDays();

        // Unlike requestBirthdayCustomers, this endpoint does not depend on industryIndex.
        String queryCategorys = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryLunarBirthdayCustomers");

        Map<String, Object> parameters = new HashMap<>(ApiUrlConfig.extras);
        parameters.put("currentPage", currentPage);
        parameters.put("days", days);
        parameters.put("pageSize", pageSize);

        ApiRequest apiRequest = new ApiRequest<>(queryCategorys, parameters, SdkCustomerSearch.class, tag);
        apiRequest.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());
        PosApplication.getRequestQueue().add(apiRequest);
    }

    private static int getBirthdayDays() {
        int days = SettingsStore.getBirthdayDaysOption();

        // 8,9 值对应 未来10天和未来15天的生日
        if (days == 8) {
            days = 10;
        } else if (days == 9) {
            days = 15;
        }

        // Any option other than 8 or 9 is sent unchanged, so option 3 asks for 3 days.
        return days;
    }

    // 7 和 8 分别对应 10 天和 15 天，其余选项加 1
    public static int getNextRemindDays() {
        int remindDays = SettingsStore.getRemindDaysOption();

        if (remindDays == 7) {
            remindDays = 10;
        } else if (remindDays == 8) {
            remindDays = 15;
        } else {
            remindDays = remindDays + 1;
        }

        // For example, option 0 gives 1 and option 6 gives 7.
        return remindDays;
    }

    /** 获取未读消息数目 */
    public static int countUnreadMessages(List<SdkMessage> messages) {
        int count = 0;
        // All stored statuses are loaded once and then scanned again for each message.
        ArrayList<MessageStatus> messageStatuses = MessageStatusDao.getInstance().queryStatuses(null, null);
        // A null or empty list gives 0.
        if (ListUtil.isNotEmpty(messages)) {
            for (SdkMessage message : messages) {
                boolean readed = false;
                for (MessageStatus status : messageStatuses) {
                    // Only the first status with a matching uid decides the result. A message with
                    // no status, or whose status is not 1, counts as unread. For three messages,
                    // where one has status 1, one has status 0 and one has none, the result is 2.
                    if (message.getUid() == status.getMsgUid()) {
                        if (status.getStatus() == 1) {
                            readed = true;
                        }
                        break;
                    }
                }

                if (!readed) {
                    count++;
                }
            }
        }

        return count;
    }
}
