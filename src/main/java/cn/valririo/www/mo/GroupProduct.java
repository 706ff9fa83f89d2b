/*
 * Models a cart entry that is either a single main product or a bundle of component products with
 * a group-level name, type, uid, quantity, subtotal, original price and position.
 * convert2CDGroupProduct turns it into a CDGroupProduct, converting each Product through
 * convert2CDProduct. For a bundle whose type is the combo discount type, it also searches
 * GlobalState.checkoutContext.comboGroups for the matching combo group to attach a picture path,
 * so that global list must be filled before conversion. supportDiscountTypes is a shared static
 * list built once when the class is loaded.
 */
package cn.valririo.www.mo;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.otto.data.CDProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GroupProduct {

    /**
     * Declared next to the combo type but not added to supportDiscountTypes by the static block,
     * so a contains check on that list returns false for it.
     */
    public static final String DISCOUNT_TYPE_PROMOTION_CASH_BACK = "PromotionCashBack";

    public static final String DISCOUNT_TYPE_PROMOTION_COMBO = "PROMOTION_COMBO";

    //支持的折扣类型
    public static final List<String> supportDiscountTypes = new ArrayList<>();

    static {
        // After class initialization the list holds exactly one entry, the combo type; it is a
        // public mutable ArrayList, so other code can add to it.
        supportDiscountTypes.add(DISCOUNT_TYPE_PROMOTION_COMBO);
    }
    //主商品
    private Product mainProduct;

    //组合单品
    private List<Product> groupProducts = new ArrayList<>();

    //组合单品大类名称
    private String groupName;

    //组合单品大类类型
    private String groupType;

    //组合单品大类uid
    private Long groupUid;

    //组合单品数量
    private BigDecimal groupQty;

    //组合单品小计
    private BigDecimal groupSubtotal;

    /**
     * Copied as is into the converted bundle; it stays 0 unless set.
     */
    private int index;

    //组合单品原价
    private BigDecimal groupOriginalPrice;

    private SdkPromotionComboGroup promotionComboGroup;

    public Product getMainProduct() {
        return mainProduct;
    }

    public void setMainProduct(Product mainProduct) {
        this.mainProduct = mainProduct;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<Product> getGroupProducts() {
        return groupProducts;
    }

    public void setGroupProducts(List<Product> groupProducts) {
        this.groupProducts = groupProducts;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public BigDecimal getGroupQty() {
        return groupQty;
    }

    public void setGroupQty(BigDecimal groupQty) {
        this.groupQty = groupQty;
    }

    public BigDecimal getGroupSubtotal() {
        return groupSubtotal;
    }

    public void setGroupSubtotal(BigDecimal groupSubtotal) {
        this.groupSubtotal = groupSubtotal;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public BigDecimal getGroupOriginalPrice() {
        return groupOriginalPrice;
    }

    public void setGroupOriginalPrice(BigDecimal groupOriginalPrice) {
        this.groupOriginalPrice = groupOriginalPrice;
    }

    public SdkPromotionComboGroup getPromotionComboGroup() {
        return promotionComboGroup;
    }

    public void setPromotionComboGroup(SdkPromotionComboGroup promotionComboGroup) {
        this.promotionComboGroup = promotionComboGroup;
    }

    /**
     * Works in one of two ways: with a main product, only that product is converted and no group
     * field or component is copied; without one, each component is converted and every group field
     * is copied over, plus a picture path for a matching combo.
     */
    public CDGroupProduct convert2CDGroupProduct() {
        CDGroupProduct cdgroupProduct = new CDGroupProduct();
        if (this.mainProduct != null) {
            cdgroupProduct.setMainCDProduct(mainProduct.convert2CDProduct());
        } else {
            cdgroupProduct.setMainCDProduct(null);
            // The list is presized to the component count. groupProducts must not be null here,
            // and an empty list yields an empty, not null, list of converted items.
            List<CDProduct> cdProducts = new ArrayList<>(this.groupProducts.size());
            //转换组合单品
            for (Product item : groupProducts) {
                cdProducts.add(item.convert2CDProduct());
            }
            cdgroupProduct.setCdProducts(cdProducts);

            //设置组合信息
            cdgroupProduct.setGroupUid(this.groupUid);
            cdgroupProduct.setGroupName(this.groupName);
            cdgroupProduct.setGroupType(this.groupType);
            cdgroupProduct.setGroupQty(this.groupQty);
            cdgroupProduct.setGroupSubtotal(this.groupSubtotal);
            cdgroupProduct.setIndex(this.index);
            cdgroupProduct.setGroupOriginalPrice(this.groupOriginalPrice);
            //设置套餐图片
            if (groupUid != null && groupUid != 0L && cdgroupProduct.getGroupType().equals(DISCOUNT_TYPE_PROMOTION_COMBO)) {
                for (SdkPromotionComboGroup sdkPromotionComboGroup : GlobalState.checkoutContext.comboGroups) {
                    // The first combo group whose promotion rule uid equals groupUid wins, and the
                    // method returns at once; if none matches, the result has no picture path and
                    // falls through to the final return.
                    if (sdkPromotionComboGroup.getSdkPromotionRule().getUid() == groupUid) {
                        // The group's stored path is appended directly to the store image base URL
                        // with no separator added, so it must already be shaped to follow that
                        // base.
                        cdgroupProduct.setDefaultImagePath(ApiUrlConfig.getStoreImageUrl()+sdkPromotionComboGroup.getDefaultImagePath());
                        return cdgroupProduct;
                    }
                }
            }
        }
        return cdgroupProduct;
    }
}
