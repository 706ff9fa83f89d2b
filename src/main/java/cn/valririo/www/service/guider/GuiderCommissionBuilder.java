/*
 * Turns selected guiders into sale guider records for a checkout and, when asked, attaches one
 * commission entry per guider. The entry type depends on the product. buildCommissions starts from
 * product sale, switches to service work in the beauty industry for a customer-pass discount or a
 * product with noStock 1, and switches back to product sale when the product was added through a
 * promotion pass. buildCommissionsFromTicketItem rebuilds a Product from a ticket item so that the
 * same rule applies.
 */
package cn.valririo.www.service.guider;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.CommissionRuleSourceType;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketAddItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** 将导购员信息转化为 SdkSaleGuider 的类 */
public class GuiderCommissionBuilder {
    public ArrayList<SdkSaleGuider> toSaleGuidersWithCommission(List<SdkGuider> sdkGuiders, Product product) {
        return buildSaleGuiders(sdkGuiders, true, product);
    }

    public ArrayList<SdkSaleGuider> toSaleGuiders(List<SdkGuider> sdkGuiders) {
        return buildSaleGuiders(sdkGuiders, false, null);
    }

    /**
     * A null or empty guider list yields an empty list. Every guider is marked RANDOM with append
     * mode 0, and when commissions are requested each one gets its own list built from the same
     * product.
     */
    public ArrayList<SdkSaleGuider> buildSaleGuiders(List<SdkGuider> sdkGuiders, boolean isAddCommission, Product product) {
        ArrayList<SdkSaleGuider> sdkSaleGuiders = new ArrayList<>();
        if (!ListUtil.isNotEmpty(sdkGuiders)) {
            return sdkSaleGuiders;
        }

        for (SdkGuider sdkGuider : sdkGuiders) {
            SdkSaleGuider sdkSaleGuider = new SdkSaleGuider();
            sdkSaleGuider.setGuiderUid(sdkGuider.getUid());
            sdkSaleGuider.setGuiderName(sdkGuider.getName());
            sdkSaleGuider.setGuiderJobNumber(sdkGuider.getJobNumber());
            sdkSaleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
            sdkSaleGuider.setAppendMode(0);

            if (isAddCommission) {
                sdkSaleGuider.setSdkSchemeCommissions(buildCommissions(product));
            }
            sdkSaleGuiders.add(sdkSaleGuider);
        }

        return sdkSaleGuiders;
    }

    /** 通过它来判断是否使用了回收商品的活动抵扣 */
    public ArrayList<SdkSchemeCommission> buildCommissionsFromTicketItem(SdkTicketAddItem item) {
        SdkProduct sdkProduct = ProductDao.getInstance().getProductByUid(item.getProductUid());
        Product product = new Product(sdkProduct, BigDecimal.ZERO);
        product.setDiscountDetails(item.getDiscountDetails());
        product.setPromotionPassProductUid(item.getPromotionPassProductUid());
        return buildCommissions(product);
    }

    /**
     * Always returns a one-element list; the later checks override earlier ones.
     */
    public ArrayList<SdkSchemeCommission> buildCommissions(Product product) {
        boolean isUseCustomerPassDiscount = false;
        if (product != null) {
            List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
            if (ListUtil.isNotEmpty(discountDetails)) {
                // Stops at the first customer-pass discount, since one is enough to mark the item.
                for (SdkDiscountDetail discountDetail : discountDetails) {
                    //如果是用的回收抵扣活动，则归类为业绩类型“服务工作量”
                    if (discountDetail.getDiscountType().equals(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.toString())) {
                        isUseCustomerPassDiscount = true;
                        break;
                    }
                }
            }
        }
        SdkSchemeCommission sdkSchemeCommission = new SdkSchemeCommission();
        sdkSchemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
        sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.PRODUCT_SELL.toString());

        //美业行业：服务工作量还是商品销售
        if (GlobalState.isBeautyIndustry()) {
            //是否使用回收商品不可以判断 要判断使用的是回收抵扣活动
            if (isUseCustomerPassDiscount) {
                sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.SERVICE_WORK.toString());
            }
            if (product != null && product.getSdkProduct() != null && product.getSdkProduct().getNoStock() == 1) {
                sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.SERVICE_WORK.toString());
            }
        }

        //当前添加商品是通过回收选择回来的，业绩归为商品销售
        if (product.getPromotionPassProductUid() != 0L) {
            sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.PRODUCT_SELL.toString());
        }
        ArrayList<SdkSchemeCommission> commissions = new ArrayList<>(1);
        commissions.add(sdkSchemeCommission);
        return commissions;
    }
}
