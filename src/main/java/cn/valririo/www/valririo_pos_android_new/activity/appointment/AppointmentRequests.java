/*
 * Builds request bodies for appointment and customer endpoints under ApiUrlConfig.api2Url and
 * passes them to RequestHelper.send along with the caller's callback. No method returns the
 * server's answer; results arrive only through the callback. Every top-level body starts as a copy
 * of ApiUrlConfig.extras. The add and update paths turn form fields and a product list into an
 * "appointment" map, and buildProductParams and buildAttributeParams supply the nested product and
 * attribute lists. The Short variants fill the queue fields with zeros and nulls, and the
 * FromObject variants send a ready Appointment instead.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.content.Context;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约相关接口请求
 */
public class AppointmentRequests {
    /**
     * 增加预约
     */
    public static void addAppointmentShort(Context context, long customerUid, BigDecimal prepayAmount, SdkTicketPayment payMethod, String customerName,
                                           String customerTel, String remarks, SdkGuider sdkGuider, String beginTime, String endTime, List<Product> productList, ApiCallback callback) {
        // The queue fields are all zero or null here: type 0, area 0, mark 0, object name null,
        // sex 0, type name null, entity key 0.
        addAppointment(context, customerUid, prepayAmount, payMethod, customerName, customerTel, remarks, sdkGuider,
                beginTime, endTime, productList, 0, 0L, 0L, null, 0, null, 0L, callback);
    }

    /**
     * 增加排队预约
     */
    public static void addAppointment(Context context, long customerUid, BigDecimal prepayAmount, SdkTicketPayment payMethod, String customerName,
                                      String customerTel, String remarks, SdkGuider sdkGuider, String beginTime, String endTime, List<Product> productList,
                                      int appointmentType, long areaNumber,long markNumber, String serviceObjectName, int serviceObjectSex,
                                      String serviceObjectTypeName, long serviceObjectEntityKey, ApiCallback callback) {
        // This endpoint is shared with addAppointmentFromObject.
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/appointment/addappomient");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);

        // The inner map is also copied from extras, so the appointment carries those entries plus
        // the fields set below. A put with the same key replaces the extras entry.
        Map<String, Object> appointmentData = new HashMap(ApiUrlConfig.extras);
        // The uid is generated on the client for each new appointment, whereas the update path
        // reuses appointment.getUid().
        appointmentData.put("uid", NumberUtil.generateUid());
        appointmentData.put("customerUid", customerUid);
        if (sdkGuider != null) {
            // A guider whose job number is null is sent as 0 instead of its uid. With a null
            // guider, the key is left out entirely.
            long beReservedorUid = sdkGuider.getJobNumber() == null ? 0L : sdkGuider.getUid();
            appointmentData.put("beReservedorUid", beReservedorUid);
        }
        // Callers pass "yyyy-MM-dd HH:mm", the same form the date dialog produces. Appending ":00"
        // adds seconds, so "... 14:00" becomes "... 14:00:00".
        appointmentData.put("beginDateTime", beginTime + ":00");
        appointmentData.put("endDateTime", endTime + ":00");
        appointmentData.put("customerName", customerName);
        appointmentData.put("customerTel", customerTel);
        appointmentData.put("remarks", remarks);
        // The creation time is taken from the device clock and formatted with seconds.
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        String createdDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        appointmentData.put("createdDatetime", createdDatetime);
        appointmentData.put("prepayAount", prepayAmount);

        if (payMethod != null) {
            Integer code = payMethod.getPayMethodCode();
            // 支付方式代码13、14统一记为微信支付
            if (code.intValue() != 13 && code.intValue() != 14) {
                appointmentData.put("payMethod", payMethod.getPayMethod());
            } else {
                appointmentData.put("payMethod", "微信支付");
            }
        }

        // The amount is the sum of getOriginalAmount over every product and is independent of
        // prepayAmount; for example, 30 and 45 give 75. A null element, or a null amount, throws
        // NullPointerException here, even though buildProductParams skips null elements.
        BigDecimal appointAmount = BigDecimal.ZERO;
        for (Product product : productList) {
            appointAmount = appointAmount.add(product.getOriginalAmount());
        }
        appointmentData.put("appointAmount", appointAmount);

        // productList must be non-empty, because get(0) throws IndexOutOfBoundsException on an
        // empty list. Only the first product's name goes at this level; every product's name also
        // appears inside "products".
        appointmentData.put("ProductName", productList.get(0).getSdkProduct().getName());
        // A cashier must be logged in, because the uid is read from GlobalState.
        appointmentData.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        appointmentData.put("products", buildProductParams(productList));

        appointmentData.put("appointmentType", appointmentType);
        appointmentData.put("areaNumber", areaNumber);
        appointmentData.put("markNumber", markNumber);
        appointmentData.put("serviceObjectName", serviceObjectName);
        appointmentData.put("serviceObjectSex", serviceObjectSex);
        appointmentData.put("serviceObjectTypeName", serviceObjectTypeName);
        appointmentData.put("serviceObjectEntityKey", serviceObjectEntityKey);

        postParams.put("appointment", appointmentData);

        // The number 1 is passed to RequestHelper as given and is also used by
        // addAppointmentFromObject. The null sits where queryCustomerByNumber passes
        // SdkCustomerSearch.class.
        RequestHelper.send(url, context, postParams, null, 1, callback);
    }

    /**
     * 构建商品参数项
     */
    public static List buildProductParams(List<Product> productList) {
        // The result is a raw list of maps. Null products are skipped, so it can be shorter than
        // the input, and each entry gets its own freshly generated uid.
        List products = new ArrayList<>();
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            if (product != null) {
                SdkProduct sdkProduct = product.getSdkProduct();
                Map map = new HashMap<String, Object>();
                map.put("uid", NumberUtil.generateUid());
                map.put("productUid", sdkProduct.getUid());
                map.put("quantity", product.getQty()); // 数量
                map.put("ProductName", sdkProduct.getName());
                // The "attributes" key is present only when the product has at least one tag.
                if (product.getTags() != null && product.getTags().size() > 0) {
                    List tags = buildAttributeParams(product);
                    map.put("attributes", tags);
                }
                products.add(map);
            }
        }
        return products;
    }

    /**
     * 构建商品属性参数项
     */
    public static List buildAttributeParams(Product product) {
        // One map is built per tag, in list order, with packageUid passed through as stored on the
        // attribute.
        List tagList = new ArrayList();
        List<SdkProductAttribute> sdkProductAttributes = product.getTags();
        for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
            Map attrMap = new HashMap<String, Object>();
            attrMap.put("productAttributeUid", sdkProductAttribute.getUid());
            attrMap.put("attributeGroup", sdkProductAttribute.getAttributeGroup());
            attrMap.put("attributeName", sdkProductAttribute.getAttributeName());
            attrMap.put("attributeValue", sdkProductAttribute.getAttributeValue());
            attrMap.put("packageUid", sdkProductAttribute.getPackageUid());
            tagList.add(attrMap);
        }
        return tagList;
    }

    /**
     * 增加预约
     */
    public static void addAppointmentFromObject(Context context, Appointment appointment, ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/appointment/addappomient");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);
        // The whole Appointment object goes under "appointment"; how it is serialised is left to
        // RequestHelper.
        postParams.put("appointment", appointment);
        RequestHelper.send(url, context, postParams, null, 1, callback);
    }

    /**
     * 修改预约
     */
    public static void updateAppointmentShort(Context context, BigDecimal prepayAmount, SdkTicketPayment payMethod, String customerName,
                                              String customerTel, String remarks, SdkGuider sdkGuider, String beginTime, String endTime, List<Product> productList, Appointment appointment, ApiCallback callback) {
        // As with addAppointmentShort, all queue fields are sent as zeros and nulls.
        updateAppointment(context, prepayAmount, payMethod, customerName, customerTel, remarks, sdkGuider, beginTime,
                endTime, productList, appointment, 0, 0L, 0L, null, 0, null, 0L, callback);
    }

    /**
     * 修改预约
     */
    public static void updateAppointment(Context context, BigDecimal prepayAmount, SdkTicketPayment payMethod, String customerName,
                                         String customerTel, String remarks, SdkGuider sdkGuider, String beginTime, String endTime,
                                         List<Product> productList, Appointment appointment,int appointmentType, long areaNumber
                                         ,long markNumber, String serviceObjectName, int serviceObjectSex,
                                         String serviceObjectTypeName, long serviceObjectEntityKey, ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/appointment/updateAppointment");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);

        Map<String, Object> appointmentData = new HashMap(ApiUrlConfig.extras);
        // Both uid and customerUid come from the existing appointment, so this path cannot move an
        // appointment to another customer.
        appointmentData.put("uid", appointment.getUid());

        appointmentData.put("customerUid", appointment.getCustomerUid());
        if (sdkGuider != null) {
            // Unlike the add path, the guider's uid is sent without checking its job number.
            appointmentData.put("beReservedorUid", sdkGuider.getUid());
        }
        appointmentData.put("beginDateTime", beginTime + ":00");
        appointmentData.put("endDateTime", endTime + ":00");
        appointmentData.put("customerName", customerName);
        appointmentData.put("customerTel", customerTel);
        appointmentData.put("remarks", remarks);
        // createdDatetime is regenerated from the current time on every update.
        String createdDatetime = DateUtils.getNowDateTimeString();
        appointmentData.put("createdDatetime", createdDatetime);
        appointmentData.put("prepayAount", prepayAmount);
        if (payMethod != null) {
            // The method name is sent as given, without the code 13/14 mapping used when adding.
            appointmentData.put("payMethod", payMethod.getPayMethod());
        }

        BigDecimal appointAmount = BigDecimal.ZERO;
        for (Product product : productList) {
            appointAmount = appointAmount.add(product.getOriginalAmount());
        }
        appointmentData.put("appointAmount", appointAmount);

        // The same non-empty productList precondition applies as in addAppointment.
        appointmentData.put("ProductName", productList.get(0).getSdkProduct().getName());
        appointmentData.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        appointmentData.put("products", buildProductParams(productList));

        appointmentData.put("appointmentType", appointmentType);
        appointmentData.put("areaNumber", areaNumber);
        appointmentData.put("markNumber", markNumber);
        appointmentData.put("serviceObjectName", serviceObjectName);
        appointmentData.put("serviceObjectSex", serviceObjectSex);
        appointmentData.put("serviceObjectTypeName", serviceObjectTypeName);
        appointmentData.put("serviceObjectEntityKey", serviceObjectEntityKey);

        postParams.put("appointment", appointmentData);

        // The number 3 is shared with updateAppointmentFromObject.
        RequestHelper.send(url, context, postParams, null,
                3, callback);
    }

    /**
     * 修改预约
     */
    public static void updateAppointmentFromObject(Context context, Appointment appointment, ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/appointment/updateAppointment");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);
        postParams.put("appointment", appointment);
        RequestHelper.send(url, context, postParams, null,
                3, callback);
    }

    /**
     * 按日期、顾客电话或姓名查询预约
     */
    public static void queryAppointmentsByDate(Context context, String date, String keyword,
                                               ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/appointment/queryappointment");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);
        // Unlike most bodies here, the condition map is not seeded from extras; it holds only the
        // time range and the optional keyword.
        Map<String, Object> conditionMap = new HashMap(3);
        // 当天0点到23点的预约
        String beginDateTime = date + " 00:00:00";
        conditionMap.put("beginDateTime", beginDateTime);
        // date must be the day part alone. The two suffixes then cover the whole day down to its
        // last second.
        String endDateTime = date + " 23:59:59";
        conditionMap.put("endDateTime", endDateTime);

        // The search text, a customer's phone or name, goes in customerTel. When keyword is null,
        // the condition holds only the time range.
        if (keyword != null) {
            conditionMap.put("customerTel", keyword);
        }
        postParams.put("condition", conditionMap);

        RequestHelper.send(url, context, postParams, null, 2, callback);
    }

    /**
     * 按时间段统计预约
     */
    public static void countAppointmentsByDate(Context context, String startTime, String endTime,
                                               ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/appointment/countByDate");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);
        // Both times go as top-level keys, unchanged and without a condition wrapper; unlike the
        // add path, no seconds are appended.
        postParams.put("startTime", startTime);
        postParams.put("endTime", endTime);

        RequestHelper.send(url, context, postParams, null, 6, callback);
    }

    /**
     * 取消预约
     */
    public static void deleteAppointment(Context context, Appointment appointment, ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/appointment/delAppointment");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);
        // This condition map is copied from extras as well, so it carries those entries alongside
        // uid.
        Map<String, Object> conditionMap = new HashMap(ApiUrlConfig.extras);
        // Only the uid is read from the appointment; no other field is sent.
        conditionMap.put("uid", appointment.getUid());
        postParams.put("condition", conditionMap);

        RequestHelper.send(url, context, postParams, null, 4, callback);
    }

    /**
     * 根据号码查询客户
     */
    public static void queryCustomerByNumber(Context context, String customerNumber, ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url,
                "pos/v1/customer/queryCustomerPageByEqualsCondition");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);
        // The number is sent as a top-level key, and SdkCustomerSearch.class is passed for the
        // response.
        postParams.put("number", customerNumber);
        RequestHelper.send(url, context, postParams, SdkCustomerSearch.class,
                7, callback);
    }

    /**
     * 完成预约
     */
    public static void completeAppointment(Context context, Long uid, Long ticketUid, ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/appointment/completeAppointment");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);
        // uid and ticketUid are boxed Longs and are put in as given, with no extras in the
        // condition.
        Map<String, Object> conditionMap = new HashMap(2);
        conditionMap.put("uid", uid);
        conditionMap.put("ticketUid", ticketUid);
        postParams.put("condition", conditionMap);

        RequestHelper.send(url, context, postParams, null,
                5, callback);
    }

    /**
     * 统计未完成排队预约
     */
    public static void countUncompleteAppointmentsByArea(Context context,
                                                         ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/appointment/countUnCompleteAppointmentByAreaNumber");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);
        // The body holds only the extras entries; no filter is sent.
        RequestHelper.send(url, context, postParams, null, 8, callback);
    }
    /**
     * 查询未完成排队预约
     */
    public static void queryUncompleteAppointmentsByArea(Context context, String areaNumber, ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/appointment/queryUnCompleteAppointmentByAreaNumber");
        Map<String, Object> postParams = new HashMap(ApiUrlConfig.extras);
        // areaNumber is a String here, while addAppointment takes it as a long.
        postParams.put("areaNumber", areaNumber);
        RequestHelper.send(url, context, postParams, null, 9, callback);
    }
}
