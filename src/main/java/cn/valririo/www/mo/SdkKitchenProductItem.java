/*
 * Kitchen-side view of one ordered product line, holding its order and product uids, price,
 * quantity, cooking times and states, and parent/child links for combo items. Two getters fill
 * fields lazily: getOrderProductState turns an unset 0 into the normal state and keeps it, and
 * getRemarksAndAttributes builds and caches the joined remark text from getJointRemarkStr.
 * copyProduct reads through those getters, so copying can change the source's fields. Equality and
 * hashing depend only on uid, so items with the same uid collide in sets and maps whatever their
 * other values.
 */
package cn.valririo.www.mo;

import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProductAttribute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 厨房商品
 *
 */
public class SdkKitchenProductItem implements Serializable {
    private static final long serialVersionUID = -3110843924378905688L;

    private long uid;

    private long productUid;//对应的商品uid
    private long orderUid;//对应订单的uid
    private String name;//商品名称
    private BigDecimal price;//商品单价
    private BigDecimal qty;//商品数量
    private String datetime;
    private String remarks;
    /**
     * Cached joined text; getRemarksAndAttributes rebuilds it from remarks and attribute names
     * when isValidString rejects it.
     */
    private String remarksAndAttributes;
    private List<SdkProductAttribute> sdkProductAttributes;
    private String numberName;
    private long cokingTime;//做菜时间
    private int cookingState;//做菜状态



    /**
     * Order-product state codes; 0, the field default, is not among them and is read back as the
     * normal state by getOrderProductState.
     */
    public static final int ORDER_PRODUCT_NORMAL_STATE = 17;//普通状态
    public static final int ORDER_PRODUCT_DIRVER_STATE = 18;//司机状态
    public static final int ORDER_PRODUCT_FINISH_STATE = 19;//完成状态

    public static final int ORDER_PRODUCT_FINISH_PREPARE_STATE = 191;//完成准备状态
    public static final int ORDER_PRODUCT_FINISH_NORMAL_STATE = 192;
    private int orderProductState;//订单商品状态，未设置时为普通状态

    private int adsFinishProductState;//完成状态
    private String cookStartDatetime;//开始制作时间
    private String cookFinishTime;//制作完成时间
    private String orderProductType;//订单类型

    private long orderUniqueUid;//这是整个父节点的订单的uniqueUid
    private long uniqueUid;//每个订单的uniqueUid
    /**
     * Links a child line to its parent's uniqueUid, while isParent marks the parent itself with an
     * int flag.
     */
    private long parentProductUniqueUid;//如果是子节点时，父节点的uniqueUid
    private int isParent;//是否父节点

    private String comboName;//所属套餐名称

    private boolean isChaseProduct = false;//是否是加菜
    private boolean isQuickProduct = false;//是否是快菜

    private long orderItemId;

    /**
     * Leaves every field at its default, so orderProductState is 0 until getOrderProductState
     * replaces it.
     */
    public SdkKitchenProductItem() {
    }

    //拷贝
    public static SdkKitchenProductItem copyProduct(SdkKitchenProductItem product) {
        // Builds a new item through the full constructor. The attribute list is passed by
        // reference, so both items share it; remarks, orderItemId and socketProduct are not passed
        // and stay at their defaults. Because it calls getRemarksAndAttributes and
        // getOrderProductState, the source may have its cached remark text and a 0 state written
        // before copying.
        return new SdkKitchenProductItem(product.getUid(), product.getProductUid(), product.getOrderUid(), product.getName(), product.getPrice(), product.getQty(), product.getDatetime(), product.getRemarksAndAttributes(), product.getSdkProductAttributes(), product.getNumberName(), product.getCokingTime(), product.getCookingState(), product.getOrderProductState(), product.getAdsFinishProductState(), product.getCookFinishTime(), product.getCookStartDatetime(), product.getOrderProductType(), product.getOrderUniqueUid(), product.getUniqueUid(), product.getParentProductUniqueUid(), product.getIsParent(), product.getComboName(), product.getIsChaseProduct(), product.getIsQuickProduct());
    }

    /**
     * Assigns each argument straight to its field, with no checks or copies; cookFinishTime comes
     * before cookStartDatetime in the parameter list, so callers must keep that order.
     */
    public SdkKitchenProductItem(long uid, long productUid, long orderUid, String name, BigDecimal price, BigDecimal qty, String datetime, String remarksAndAttributes, List<SdkProductAttribute> sdkProductAttributes, String numberName, long cokingTime, int cookingState, int orderProductState, int adsFinishProductState, String cookFinishTime, String cookStartDatetime, String orderProductType, long orderUniqueUid, long uniqueUid, long parentProductUniqueUid, int isParent, String comboName, boolean isChaseProduct, boolean isQuickProduct) {
        this.uid = uid;
        this.productUid = productUid;
        this.orderUid = orderUid;
        this.name = name;
        this.price = price;
        this.qty = qty;
        this.datetime = datetime;
        this.remarksAndAttributes = remarksAndAttributes;
        this.sdkProductAttributes = sdkProductAttributes;
        this.numberName = numberName;
        this.cokingTime = cokingTime;
        this.cookingState = cookingState;
        this.orderProductState = orderProductState;
        this.adsFinishProductState = adsFinishProductState;
        this.cookFinishTime = cookFinishTime;
        this.cookStartDatetime = cookStartDatetime;
        this.orderProductType = orderProductType;
        this.orderUniqueUid = orderUniqueUid;
        this.uniqueUid = uniqueUid;
        this.parentProductUniqueUid = parentProductUniqueUid;
        this.isParent = isParent;
        this.comboName = comboName;

        this.isChaseProduct = isChaseProduct;
        this.isQuickProduct = isQuickProduct;
    }

    public long getOrderUniqueUid() {
        return orderUniqueUid;
    }

    public void setOrderUniqueUid(long orderUniqueUid) {
        this.orderUniqueUid = orderUniqueUid;
    }

    public long getUniqueUid() {
        return uniqueUid;
    }

    public void setUniqueUid(long uniqueUid) {
        this.uniqueUid = uniqueUid;
    }

    public long getParentProductUniqueUid() {
        return parentProductUniqueUid;
    }

    public void setParentProductUniqueUid(long parentProductUniqueUid) {
        this.parentProductUniqueUid = parentProductUniqueUid;
    }

    public int getIsParent() {
        return isParent;
    }

    public void setIsParent(int isParent) {
        this.isParent = isParent;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarksAndAttributes() {
        // When isValidString rejects the cached text, it is rebuilt from attributes and remarks
        // and stored; once a valid string is stored, later changes to remarks or attributes no
        // longer show here. If the rebuilt text is also rejected, the rebuild repeats on each
        // call.
        if (!StringUtils.isValidString(remarksAndAttributes)) {
            remarksAndAttributes = getJointRemarkStr();
        }

        return remarksAndAttributes;
    }

    public void setRemarksAndAttributes(String remarksAndAttributes) {
        this.remarksAndAttributes = remarksAndAttributes;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public long getCokingTime() {
        return cokingTime;
    }

    public void setCokingTime(long cokingTime) {
        this.cokingTime = cokingTime;
    }

    public int getCookingState() {
        return cookingState;
    }

    public void setCookingState(int cookingState) {
        this.cookingState = cookingState;
    }

    public int getOrderProductState() {
        // An unset 0 becomes ORDER_PRODUCT_NORMAL_STATE (17) and is written back, so this getter
        // changes the object; any other value, including codes outside the constants, is returned
        // untouched.
        if (orderProductState == 0) {
            orderProductState = ORDER_PRODUCT_NORMAL_STATE;
        }
        return orderProductState;
    }

    public void setOrderProductState(int orderProductState) {
        this.orderProductState = orderProductState;
    }

    public String getCookStartDatetime() {
        return cookStartDatetime;
    }

    public void setCookStartDatetime(String cookStartDatetime) {
        this.cookStartDatetime = cookStartDatetime;
    }

    public String getCookFinishTime() {
        return cookFinishTime;
    }

    public void setCookFinishTime(String cookFinishTime) {
        this.cookFinishTime = cookFinishTime;
    }

    public int getAdsFinishProductState() {
        return adsFinishProductState;
    }

    public void setAdsFinishProductState(int adsFinishProductState) {
        this.adsFinishProductState = adsFinishProductState;
    }

    public String getOrderProductType() {
        return orderProductType;
    }

    public void setOrderProductType(String orderProductType) {
        this.orderProductType = orderProductType;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public boolean getIsChaseProduct() {
        return isChaseProduct;
    }

    public void setChaseProduct(boolean chaseProduct) {
        isChaseProduct = chaseProduct;
    }

    public boolean getIsQuickProduct() {
        return isQuickProduct;
    }

    public void setQuickProduct(boolean quickProduct) {
        isQuickProduct = quickProduct;
    }

    public long getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(long orderItemId) {
        this.orderItemId = orderItemId;
    }

    @Override
    public String toString() {
        // Reads fields directly rather than through the lazy getters, so it can show
        // orderProductState as 0 and remarksAndAttributes as null before those getters have run.
        return "SdkKitchenProductItem [orderUniqueUid=" + orderUniqueUid + ", uniqueUid=" + uniqueUid + ", parentProductUniqueUid=" + parentProductUniqueUid + ", isParent=" + isParent + ", uid=" + uid + ", productUid=" + productUid + ", orderUid=" + orderUid + ", name=" + name + ", price=" + price + ", qty=" + qty + ", datetime=" + datetime + ", remarks=" + remarks + ", remarksAndAttributes=" + remarksAndAttributes + ", sdkProductAttributes=" + sdkProductAttributes + ", numberName=" + numberName + ", cokingTime=" + cokingTime + ", cookingState=" + cookingState + ", orderProductState=" + orderProductState + ", adsFinishProductState=" + adsFinishProductState + ", cookStartDatetime=" + cookStartDatetime + ", cookFinishTime=" + cookFinishTime + ", orderProductType=" + orderProductType + ", comboName=" + comboName + ", isChaseProduct=" + isChaseProduct + ", isQuickProduct=" + isQuickProduct + ", socketProduct=" + socketProduct + "]";
    }

    private int socketProduct;

    @Override
    public boolean equals(Object o) {
        // Equal only when the other object is this class or a subclass with the same uid; all
        // other fields are ignored.
        if (o == null) {
            return false;
        } else if (o instanceof SdkKitchenProductItem) {
            SdkKitchenProductItem k = (SdkKitchenProductItem) o;

            return k.getUid() == uid;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into 32 bits by XOR of its two halves, the same value Long.hashCode
        // gives, so it agrees with equals.
        return (int) (uid ^ (uid >>> 32));
    }


    /**
     * 获取完整的备注和商品属性拼接，以逗号分隔
     *
     * @return 返回备注
     */
    public String getJointRemarkStr() {
        // Builds the text as attribute names followed by remarks, each with a trailing comma, then
        // trims the final comma; with attributes [spicy, large] and remarks "no ice" it returns
        // "spicy,large,no ice". Returns an empty string when there are no attributes and the
        // remarks are not valid.
        String str = "";

        if (ListUtil.isNotEmpty(sdkProductAttributes) || StringUtils.isValidString(remarks)) {
            // Still needed inside the branch, since the branch can be entered on valid remarks
            // alone while the list is null.
            if (sdkProductAttributes != null) {
                for (SdkProductAttribute attribute : sdkProductAttributes) {
                    // String concatenation turns a null attribute name into the text null.
                    str += attribute.getAttributeName() + ",";
                }
            }

            if (StringUtils.isValidString(remarks)) {
                str += remarks + ",";
            }

            // Removes the comma left by the last appended piece.
            str = str.substring(0, str.length() - 1);
        }

        return str;
    }
}
