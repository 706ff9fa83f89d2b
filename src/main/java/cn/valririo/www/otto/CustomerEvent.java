/*
 * Mutable holder for a customer event: an int type code from the TYPE_ constants, the customer,
 * lists of checked pass products and shopping cards, a login flag and an untyped attachment.
 * Setters store references unchanged, so each list is shared with the caller and stays null until
 * set. Nothing ties a type code to the payloads that should be present.
 */
package cn.valririo.www.otto;

import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;

import java.util.List;

/**
 * 客户
 */
public class CustomerEvent {
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_LOGOUT = 1;
    public static final int TYPE_NOT_LOGIN = 2;
    public static final int TYPE_RECHARGE = 3;
    public static final int TYPE_POINT_EX = 4;
    public static final int TYPE_BUY_PASS_PRODUCT = 5;
    public static final int TYPE_BUY_SHOPPING_CARD = 6;
    public static final int TYPE_REFRUSH = 7;
    public static final int TYPE_UPDATE_PASS_PRODUCT = 8;
    public static final int TYPE_CLEAR = 9;
    public static final int TYPE_PASS_PRODUCT_BACK = 10;
    public static final int TYPE_RECOMMEND = 11;
    public static final int TYPE_PET_UPDATE = 12;
    public static final int TYPE_REUSE = 13;
    /**
     * Codes run from 0 to 14 without gaps; type starts at 0, which equals TYPE_LOGIN, until
     * setType changes it.
     */
    public static final int TYPE_UPGRADE = 14;

    private int type;
    private SdkCustomer sdkCustomer;
    private List<CheckedPassProduct> passProducts;
    private List<SdkShoppingCard> sdkShoppingCards;
    /**
     * Starts false explicitly, the same as the boolean default, so only a call to
     * setLoginByCustomerAdd(true) turns it on.
     */
    private boolean loginByCustomerAdd = false;
    /**
     * Untyped attachment; a reader must cast it back to whatever type the sender stored.
     */
    private Object attachTag;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public List<CheckedPassProduct> getPassProducts() {
        return passProducts;
    }

    public void setPassProducts(List<CheckedPassProduct> passProducts) {
        this.passProducts = passProducts;
    }

    public List<SdkShoppingCard> getSdkShoppingCards() {
        return sdkShoppingCards;
    }

    public void setSdkShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        this.sdkShoppingCards = sdkShoppingCards;
    }

    public boolean isLoginByCustomerAdd() {
        return loginByCustomerAdd;
    }

    public void setLoginByCustomerAdd(boolean loginByCustomerAdd) {
        this.loginByCustomerAdd = loginByCustomerAdd;
    }

    public Object getAttachTag() {
        return attachTag;
    }

    public void setAttachTag(Object attachTag) {
        this.attachTag = attachTag;
    }
}
