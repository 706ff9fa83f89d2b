/*
 * Mutable holder for one settings change: an int type code from the TYPE_ constants, a uid, a
 * viewId and three value fields of int, String and boolean type. Nothing in the class ties a type
 * code to the value field that gets set, and every setter stores its argument unchanged.
 */
package cn.valririo.www.otto;

public class SettingEvent {

    /**
     * TYPE_FUN is 0, which is also the type of a new instance before setType is called.
     */
    public final static int TYPE_FUN = 0;
    /**
     * 起始号
     */
    public final static int TYPE_START_NUM = 1;
    /**
     * 标签类型
     */
    public final static int TYPE_LABEL_TYPE = 2;
    /**
     * 电子秤类型
     */
    public final static int TYPE_SCALE_TYPE = 3;
    /**
     * 打印机类型
     */
    public final static int TYPE_INNER_PRINTER_TYPE = 4;
    /**
     * 串口打印机波特率
     */
    public final static int TYPE_SERIAL_PRINTER_BAUDRATE = 5;
    /**
     * LED波特率
     */
    public final static int TYPE_LED_DSP_BAUDRATE = 6;
    /**
     * 货币符号
     */
    public final static int TYPE_SYMBOL = 7;
    /**
     * 网络类型
     */
    public final static int TYPE_NET_TYPE = 8;
    /**
     * 电子秤数字
     */
    public final static int TYPE_SCALE_DIGITAL = 9;
    /**
     * 休眠时间
     */
    public final static int TYPE_SLEEP_TIME = 10;
    /**
     * Codes run from 0 to 37 with no gaps or repeats; constants without a doc comment, like this
     * one, are known only by name and value.
     */
    public final static int TYPE_AD_TIME = 11;
    /**
     * 输入IP
     */
    public final static int TYPE_INPUT_IP = 12;
    /**
     * 收银打印小票张数
     */
    public final static int TYPE_RECEIPT_PRINT_TIMES = 13;
    /**
     * 收银打印小票宽度
     */
    public final static int TYPE_RECEIPT_PRINT_WIDTH = 14;
    /**
     * 输入文字类型
     */
    public final static int TYPE_INPUT_TEXT = 15;
    /**
     * 新订单提醒间隔
     */
    public final static int TYPE_NOTIFY_INTERVAL = 16;
    /**
     * 后厨出品打印
     */
    public final static int TYPE_KITCHEN_PRINTER = 17;
    /**
     * 标签打印机纸张宽度和高度
     */
    public final static int TYPE_LABEL_PRINTER_FORMAT = 18;
    /**
     * 标签打印机和打印机选择
     */
    public final static int TYPE_LABEL_PRINTER_SETTING = 19;
    public final static int TYPE_MAIN_PRODUCT_SHOW_TYPE = 20;
    /**
     * Inner printer port setting
     */
    public final static int TYPE_INNER_PRINTER_PORT = 21;
    /**
     * Inner Led port setting
     */
    public final static int TYPE_INNER_LED_PORT = 22;
    /**
     * Inner scale port setting
     */
    public final static int TYPE_INNER_SCALE_PORT = 23;
    /**
     * Input mark number setting
     */
    public final static int TYPE_INPUT_MARKNO = 24;
    /**
     * Input customer birthday range setting
     */
    public final static int TYPE_CUSTOMER_BIRTHDAY_RANGE = 25;
    /**
     * Input shelf life range setting
     */
    public final static int TYPE_SHELF_LIFE_RANGE = 26;
    /**
     * 标签打印小票打印
     */
    public final static int TYPE_RECEIPT_LABEL_PRINT_TEMPLATE = 27;
    /**
     * Input scale barcode setting
     */
    public final static int TYPE_SCALE_BARCODE_SETTING = 28;
    /**
     * 图像识别阈值设置
     */
    public final static int TYPE_IMAGE_THRESHOLD_VALUE = 29;
    /**
     * 设置采集信息类型
     */
    public final static int TYPE_AI_COLLECT_TYPE = 30;
    /**
     * 世界付享钱包laneId
     */
    public final static int TYPE_WORLD_PAY_LANEID = 31;

    public final static int TYPE_TICKET_SAVE_TIME = 32;
    public final static int TYPE_SCALE_UNIT = 33;
    public final static int TYPE_HANG_SPLIT_SETTIN = 34;
    /**
     * 商品标签打印模板
     */
    public final static int TYPE_PRODUCT_LABEL_PRINT_TEMPLATE = 35;
    public final static int TYPE_FACE_IDENTIFY_TIMES = 36;
    /**
     * At 37 this is the highest code; a new code needs a value not yet taken, since the plain int
     * type field cannot tell repeats apart.
     */
    public final static int TYPE_CARD_READ_TYPE = 37;

    /**
     * Plain int with no validation; a value outside 0 to 37 is stored unchanged.
     */
    private int type;
    private long uid;
    private int viewId;
    /**
     * Zero is both the default and a possible real value, so it cannot mark an unset field.
     */
    private int valueInt;
    /**
     * Null until setValueString is called.
     */
    private String valueString;
    /**
     * False by default, so a real false cannot be told apart from a value that was never set.
     */
    private boolean valueBoolean;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValueInt() {
        return valueInt;
    }

    public void setValueInt(int valueInt) {
        this.valueInt = valueInt;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public boolean isValueBoolean() {
        return valueBoolean;
    }

    public void setValueBoolean(boolean valueBoolean) {
        this.valueBoolean = valueBoolean;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
