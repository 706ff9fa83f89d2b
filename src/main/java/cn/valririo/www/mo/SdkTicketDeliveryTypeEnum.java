/*
 * Maps numeric ticket delivery codes to SdkTicketDeliveryType objects whose display names come
 * from the application's string resources. Each constant builds its object once, when the enum
 * class first loads. The static lookup turns an int code into one of those shared objects.
 */
package cn.valririo.www.mo;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.vo.SdkTicketDeliveryType;

public enum SdkTicketDeliveryTypeEnum {
    /**
     * The label is resolved through PosApplication.getInstance() during enum initialization, so
     * the application object must exist before this enum is first used. The label is read once and
     * kept, with its resource id stored next to it.
     */
    SEND(new SdkTicketDeliveryType(1L, PosApplication.getInstance().getString(R.string.delivery_type_send), R.string.delivery_type_send)),
    TAKE(new SdkTicketDeliveryType(2L, PosApplication.getInstance().getString(R.string.delivery_type_take), R.string.delivery_type_take)),
    CURRENT(new SdkTicketDeliveryType(3L, PosApplication.getInstance().getString(R.string.delivery_type_current), R.string.delivery_type_current)),
    HANG(new SdkTicketDeliveryType(4L, PosApplication.getInstance().getString(R.string.delivery_type_get_hang), R.string.delivery_type_get_hang)),
    WEB_ORDER(new SdkTicketDeliveryType(5L, PosApplication.getInstance().getString(R.string.delivery_type_web_order), R.string.delivery_type_web_order)),
    TAKEOUT_ORDER(new SdkTicketDeliveryType(6L, PosApplication.getInstance().getString(R.string.delivery_takeout_order), R.string.delivery_takeout_order)),
    SELF_ORDER(new SdkTicketDeliveryType(7L, PosApplication.getInstance().getString(R.string.delivery_self), R.string.delivery_self)),
    SUBSCRIBE_ORDER(new SdkTicketDeliveryType(8L, PosApplication.getInstance().getString(R.string.delivery_subscribe), R.string.delivery_subscribe)),
    INSTORE_ORDER(new SdkTicketDeliveryType(9L, PosApplication.getInstance().getString(R.string.instore), R.string.instore)),
    KOUBEI_ORDER(new SdkTicketDeliveryType(10L, PosApplication.getInstance().getString(R.string.koubei_order), R.string.koubei_order)),
    /**
     * Holds no object, so NULL.getSdkTicketDeliveryType() returns null.
     */
    NULL(null);

    SdkTicketDeliveryType sdkTicketDeliveryType;

    SdkTicketDeliveryTypeEnum(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }

    /**
     * Codes 1 to 8 return the matching shared object. Every other code, 9 and 10 included, reaches
     * the default branch and returns null, so callers need a null check. For example, 3 returns
     * CURRENT's object, while 0 returns null.
     */
    public static SdkTicketDeliveryType getSdkTicketDeliveryType(int type) {
        switch (type) {
            case 1:
                return SEND.getSdkTicketDeliveryType();
            case 2:
                return TAKE.getSdkTicketDeliveryType();
            case 3:
                return CURRENT.getSdkTicketDeliveryType();
            case 4:
                return HANG.getSdkTicketDeliveryType();
            case 5:
                return WEB_ORDER.getSdkTicketDeliveryType();
            case 6:
                return TAKEOUT_ORDER.getSdkTicketDeliveryType();
            case 7:
                return SELF_ORDER.getSdkTicketDeliveryType();
            case 8:
                return SUBSCRIBE_ORDER.getSdkTicketDeliveryType();
            default:
                return NULL.getSdkTicketDeliveryType();
        }
    }
}
