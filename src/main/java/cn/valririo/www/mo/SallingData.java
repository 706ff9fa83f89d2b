/*
 * Carries a computed basket in public mutable fields: two product lists, the discount calculation,
 * per-item discounts, a total amount and the logged-in customer.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.valririo.www.vo.SdkCustomer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 计算过后的购物车商品信息数据
 */

public class SallingData implements Serializable {
    private static final long serialVersionUID = -1707676622788465873L;

    public ArrayList<Product> salingPlus = new ArrayList<>();
    public ArrayList<Product> resultPlus = new ArrayList<>();
    public DiscountCalculation discountResult;
    /**
     * Starts at zero, not null, unlike discountResult, loginMember and results.
     */
    public BigDecimal amount = BigDecimal.ZERO;
    public SdkCustomer loginMember;

    public ArrayList<BasketItemDiscount> results;
}
