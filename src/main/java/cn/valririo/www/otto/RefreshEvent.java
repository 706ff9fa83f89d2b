/*
 * Mutable holder for a UI refresh request: an int type code from the TYPE_ constants, plus
 * optional payloads, namely a uid list, a delete flag, lists of products, categories, product
 * options and self-service orders, and a text content. Setters store references unchanged, so
 * every list is shared with the caller and stays null until set. Nothing checks that the type is a
 * listed code or that it matches the payload that was filled.
 */
package cn.valririo.www.otto;

import cn.garravan.valririo.sync.entity.SyncProductOption;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

/**
 * Refresh UI
 */
public class RefreshEvent {
    /**
     * Java serialization never writes static fields, so transient changes nothing here and these
     * behave as ordinary constants.
     */
    public final static transient int TYPE_CTG = 10;
    /**
     * 产品刷新
     */
    public final static transient int TYPE_PRODUCT = 11;
    /**
     * 套餐
     */
    public final static transient int TYPE_COMBO = 12;
    public final static transient int TYPE_GUIDER = 13;
    public final static transient int TYPE_TAG = 14;
    public final static transient int TYPE_CASHIER = 15;
    public final static transient int TYPE_PRODUCT_OPTION = 16;
    public final static transient int TYPE_CTG_OPTION = 17;
    public final static transient int TYPE_CUSTOMER_PAYMETHOD = 18;
    public final static transient int TYPE_MAIN_SHOWED = 19;
    public final static transient int TYPE_CATE = 20;
    public final static transient int TYPE_SELL_CACULATED = 21;
    public final static transient int TYPE_USER_OPTION = 22;
    public final static transient int TYPE_BG_IMAGE = 23;
    public final static transient int TYPE_MODE_TYPE = 24;
    public final static transient int TYPE_TABLE = 25;
    public final static transient int TYPE_AREA_DOMAIN_CONFIG = 26;
    public final static transient int TYPE_CTG_ADD = 27;
    public final static transient int TYPE_AD = 28;
    public final static transient int TYPE_AD_DOWNLOAD_OK = 29;
    /**
     * 刷新所有TAB
     */
    public final static transient int TYPE_REFRESH_ALL_TAB = 30;
    /**
     * 刷新界面类型设置界面
     */
    public final static transient int TYPE_REFRESH_TYPE_SETTING = 31;
    /**
     * 刷新自助点餐订单
     */
    public final static transient int TYPE_REFRESH_SELF_ORDER = 32;
    /**
     * 刷新自助点餐挂单
     */
    public final static transient int TYPE_REFRESH_SELF_ORDER_HANG = 33;
    /**
     * 刷新设置
     */
    public final static transient int TYPE_REFRESH_SETTING = 34;
    public final static transient int TYPE_CALL_NUMBER = 35;
    /**
     * 播放系统提示语音
     */
    public final static transient int TYPE_PLAY_SYSTEM_BROADCAST = 36;
    /**
     * 即时物流 订单取消成功或者异常
     */
    public final static transient int TYPE_DELIVER_CANCELED = 37;
    /**
     * 即时物流订单完成
     */
    public final static transient int TYPE_DELIVER_COMPLETE = 38;
    public final static transient int TYPE_DELIVER_GOODS_SELECT = 39;
    public final static transient int TYPE_DELIVER_TYPE_SELECT = 40;
    /**
     * Codes run from 10 to 41 with no gaps or repeats; a repeated value could not be told apart in
     * the int type field.
     */
    public final static transient int TYPE_UPDATE_TFLITE = 41;

    /**
     * Defaults to 0, below the lowest code of 10, so a new instance matches no TYPE_ constant
     * until setType is called.
     */
    private int type;
    private List<Long> uids;
    /**
     * Starts false explicitly, matching the boolean default; it is read with getIsDelete and
     * written with setIsDelete.
     */
    private boolean isDelete = false;
    private List<SdkProduct> sdkProducts;
    private List<SdkCategory> sdkCategories;
    /**
     * Entity lists from the sync package travel next to the sdk value lists, and each one may be
     * null on its own.
     */
    private List<SyncProductOption> syncProductOptions;
    private List<SyncSelfServiceOrder> syncSelfServiceOrders;
    /**
     * Free-text payload, null until setContent is called.
     */
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Long> getUids() {
        return uids;
    }

    public void setUids(List<Long> uids) {
        this.uids = uids;
    }

    public boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public List<SdkProduct> getSdkProducts() {
        return sdkProducts;
    }

    public void setSdkProducts(List<SdkProduct> sdkProducts) {
        this.sdkProducts = sdkProducts;
    }

    public List<SdkCategory> getSdkCategories() {
        return sdkCategories;
    }

    public void setSdkCategories(List<SdkCategory> sdkCategories) {
        this.sdkCategories = sdkCategories;
    }

    public List<SyncProductOption> getSyncProductOptions() {
        return syncProductOptions;
    }

    public void setSyncProductOptions(List<SyncProductOption> syncProductOptions) {
        this.syncProductOptions = syncProductOptions;
    }

    public List<SyncSelfServiceOrder> getSyncSelfServiceOrders() {
        return syncSelfServiceOrders;
    }

    public void setSyncSelfServiceOrders(List<SyncSelfServiceOrder> syncSelfServiceOrders) {
        this.syncSelfServiceOrders = syncSelfServiceOrders;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
