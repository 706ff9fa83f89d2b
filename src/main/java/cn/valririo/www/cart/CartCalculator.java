/*
 * Turns the products of a sale, and an optional logged-in member, into a discount request for
 * DiscountEngine and returns the engine's result. calculateDiscount merges alike product lines,
 * builds one BasketItem per line with buildBasketItem, then fills a DiscountContext from the
 * session values in GlobalState, AppSettings, the given coupons and the member. Each of the four
 * mode instances owns its own Basket and basketItems list, which calculateDiscount clears and
 * refills on every call. buildBasketItem also writes back to the caller's Product: it replaces its
 * tags and, without a member, clears its consumption reminder.
 */
package cn.valririo.www.cart;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.Customer;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.SalesType;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.database.ProductAttributeMappingDao;
import cn.valririo.www.database.ProductCommonAttributeDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttributeMapping;
import cn.valririo.www.vo.SdkProductTagMapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 购物车的计算器。
 * 将 {@link Product} 及 {@link SdkCustomer} 数组封装并转换成 {@link DiscountCalculation}。
 *
 */
public class CartCalculator {

    /**
     * One shared calculator per mode, so each mode keeps its own reusable basket; calls on the
     * same mode instance overwrite each other's basketItems.
     */
    private static CartCalculator instanceDefault = new CartCalculator();
    private static CartCalculator instanceMode1 = new CartCalculator();
    private static CartCalculator instanceMode2 = new CartCalculator();
    private static CartCalculator instanceMode3 = new CartCalculator();

    /**
     * 可重用的购物车对象
     */
    private Basket basket = new Basket();
    /**
     * 可重用的购物项数据
     */
    public ArrayList<BasketItem> basketItems = new ArrayList<>();

    /**
     * Private, so only the four static instances above can exist.
     */
    private CartCalculator() {}

    /**
     * Values 1, 2 and 3 pick their own instance; any other value, including 0 and negatives, gets
     * the default instance.
     */
    public static CartCalculator forMode(int calculatorType) {
        if (calculatorType == 1) {
            return instanceMode1;
        } else if (calculatorType == 2) {
            return instanceMode2;
        } else if (calculatorType == 3) {
            return instanceMode3;
        }else {
            return instanceDefault; }
    }

    public static CartCalculator getDefault() { return forMode(0); }

    /**
     * 返回满足商品属性集与传人属性集重合的属性集合
     */
    private static List<SdkProductAttribute> getEnableTags(SdkProduct sdkProduct, List<SdkProductAttribute> attributes) {
        // Keeps only those attributes from the given list that are mapped to this product, with
        // one mapping query per attribute. For example, attributes with uids 5 and 9, where only 9
        // has a mapping row whose productUid is the product's uid, give [9]. Input order is kept,
        // duplicates in the input stay duplicated, and a null or empty list gives a new empty
        // list.
        LogUtil2.printLong("CCCCCC getEnableTags start");
        if (attributes != null && attributes.size() != 0) {
            List<SdkProductAttribute> productAttributes = new ArrayList<>();
            for (SdkProductAttribute at : attributes) {
                long uid = at.getUid();
                //当前属性所属的所有mapping
                List<SdkProductAttributeMapping> mappings = ProductAttributeMappingDao.getInstance().query("productAttributeUid=?", new String[]{uid + ""});
                int len = mappings.size();
                for (int i = 0; i < len; i++) {
                    SdkProductAttributeMapping m = mappings.get(i);
                    // One matching mapping is enough, so the scan stops there and the attribute is
                    // added at most once for this pass.
                    if (m.getProductUid() == sdkProduct.getUid()) {
                        productAttributes.add(at);
                        break;
                    }
                }
            }
            LogUtil2.printLong("CCCCCC getEnableTags end = " + productAttributes);
            return productAttributes;
        }
        return new ArrayList<>();
    }

    public static BasketItem buildBasketItem(Product product, SdkCustomer loginCustomer) {
        SdkProduct sdkProduct = product.getSdkProduct();

        LogUtil2.printLong("product.getManualDiscount() = " + product.getManualDiscount());
        // A missing manual discount is treated as 100, i.e. no manual reduction, on the same
        // percent scale as the other discounts here.
        BigDecimal productDst = product.getManualDiscount() == null ? NumberUtil.ONE_HUNDRED : product.getManualDiscount();
        LogUtil2.printLong("DDDD productDst = " + productDst);
        // Wholesale and special modes price from sellPrice2; every other mode uses sellPrice.
        BasketItem item = new BasketItem(sdkProduct.getUid(), product.getQty(),
                (GlobalState.isWholesaleIndustry() || GlobalState.isSpecialMode()) ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice(),
                NumberUtil.ONE_HUNDRED, productDst);

        item.setBarcode(sdkProduct.getBarcode());
        item.setIsPoint(sdkProduct.getIsPoint());
        item.setName(sdkProduct.getName());

        BigDecimal rewardPoint = null;
        BigDecimal rewardPointType = null;
        boolean friendPrice = false;
        // Reward points and the customer discount are only set for a member; without one the item
        // keeps whatever the constructor gave it.
        if (loginCustomer != null) {
            List<SyncProductCommonAttribute> productCommonAttributes = ProductCommonAttributeDao.getInstance().queryList("productUid=?", new String[]{sdkProduct.getUid() + ""});
            if (ListUtil.isNotEmpty(productCommonAttributes)) {
                // Only the first common-attribute row for the product is used if several exist.
                rewardPoint = productCommonAttributes.get(0).getRewardPoint();
                rewardPointType = productCommonAttributes.get(0).getRewardPointType();
            }
            item.setRewardPoint(rewardPoint);
            item.setRewardPointType(rewardPointType);

            // The customer discount is chosen in this order: wholesale uses the member's own price
            // row, else the member's discount; otherwise a product flagged for customer discount
            // takes the session-wide rate; otherwise, with customer pricing on, a price row or the
            // product's customerPrice is used; otherwise 100.
            if (GlobalState.isWholesaleIndustry()) {
                // 批发的定制智能价
                SyncProductCustomerPrice cp = GlobalState.getCustomerPrice(sdkProduct, loginCustomer);
                if (cp != null) {
                    friendPrice = true;
                    // A zero sell price cannot yield a price ratio, so the discount is fixed at
                    // 100 instead of being derived from the customer price.
                    if (item.getSellPrice().compareTo(BigDecimal.ZERO) == 0) {
                        item.setCustomerDiscount(NumberUtil.ONE_HUNDRED);
                    } else {
                        item.setCustomerDiscountByPrice(cp.getPrice());
                    }
                }

                if (!friendPrice) {

                    LogUtil2.printLong("loginCustomer.getDiscount()....." + loginCustomer.getDiscount());
                    item.setCustomerDiscount(loginCustomer.getDiscount());
                }
            } else if (sdkProduct.getIsCustomerDiscount() == 1) {
                // Takes the session's customer discount rather than the member's own discount
                // field.
                item.setCustomerDiscount(GlobalState.checkoutContext.sellingData.customerDiscount);
            } else if (GlobalState.checkoutContext.sellingData.customerPriceEnabled) {
                // 通用行业的顾客智能价

                SyncProductCustomerPrice cp = GlobalState.getCustomerPrice(sdkProduct, loginCustomer);
                if (cp != null) {
                    friendPrice = true;
                    if (item.getSellPrice().compareTo(BigDecimal.ZERO) == 0) {
                        item.setCustomerDiscount(NumberUtil.ONE_HUNDRED);
                    } else {
                        item.setCustomerDiscountByPrice(cp.getPrice());
                    }
                }

                if (!friendPrice) {
                    BigDecimal sellPrice = sdkProduct.getSellPrice();
                    BigDecimal customerPrice = sdkProduct.getCustomerPrice();
                    // With no customerPrice, or a zero sellPrice that would make the division
                    // fail, no customer reduction applies.
                    if (sellPrice.compareTo(BigDecimal.ZERO) == 0 || customerPrice == null) {
                        item.setCustomerDiscount(NumberUtil.ONE_HUNDRED);
                    } else {
                        LogUtil2.printLong("CCCCCCPrice = " + customerPrice);
                        // The discount is customerPrice × 100 divided by sellPrice; for example, a
                        // customer price of 8 on a sell price of 10 gives 80.
                        item.setCustomerDiscount(NumberUtil.divide(
                                customerPrice.multiply(NumberUtil.ONE_HUNDRED), sellPrice));
                    }
                }
            } else {
                item.setCustomerDiscount(NumberUtil.ONE_HUNDRED);
            }
        } else {
            // With no member, the reminder is cleared so the "consume_reminder" property stored
            // below is null.
            product.setNextConsumptionReminder(null);
        }

        // Holds the full tag list as it is before getEnableTags replaces it, and this unfiltered
        // list is what goes into the property bag under "tags".
        final List<SdkProductAttribute> tags = product.getTags();
        ProductTagMappingDao tagDao = ProductTagMappingDao.getInstance();
        final ArrayList<SdkProductTagMapping> tagMappings = tagDao.queryProductTagMappings("productUid=?", new String[]{sdkProduct.getUid() + ""});
        final BigDecimal taxFeeRate = sdkProduct.getTaxFeeRate();
        List<Long> productTagUids;
        // The uid list starts with the product's tag-mapping uids; the selected attribute uids are
        // appended to it below, so the engine sees both kinds in one list.
        if (ListUtil.isNotEmpty(tagMappings)) {
            productTagUids = new ArrayList<>(tagMappings.size());
            for (SdkProductTagMapping m : tagMappings) {
                productTagUids.add(m.getProductTagUid());
            }
        } else {
            productTagUids = new ArrayList<>(0);
        }

        item.setTaxFeeRate(taxFeeRate);

        if (ListUtil.isNotEmpty(tags)) {
            for (SdkProductAttribute attr : tags) {
                productTagUids.add(attr.getUid());
                // Each selected attribute adds its own extra price, parsed from its original value
                // and keyed by the attribute uid as text.
                final BigDecimal value = NumberUtil.parseDecimal(attr.getOriginalAttributeValue());
                boolean enjoyDisCount = false;
                // A gift whose manual discount is 0 always counts as discount-eligible; otherwise
                // the attribute's package decides.
                if (sdkProduct.getIsGift() == 1 && productDst.compareTo(BigDecimal.ZERO) == 0) {
                    enjoyDisCount = true;
                } else {
                    for (SyncProductAttributePackage s : GlobalState.productAttributePackages) {
                        // Only the first package with a matching uid is consulted; if none
                        // matches, the extra price stays excluded from discounts.
                        if (s.getUid() == attr.getPackageUid()) {
                            if (s.getEnjoyDiscount() == 1) {
                                enjoyDisCount = true;
                            }

                            break;
                        }
                    }
                }

                item.addAdditionalPriceItems(attr.getUid() + "", value, enjoyDisCount);
            }
        }

        item.setDisableEntireDiscount(sdkProduct.isDisableDiscountProduct());

        // This overwrites the caller's Product tags with only the attributes mapped to this
        // product, so later merges and calls see the filtered list.
        List<SdkProductAttribute> sdkProductAttributes = getEnableTags(product.getSdkProduct(), product.getTags());
        product.setTags(sdkProductAttributes);

        PropertyBag property = new PropertyBag();
        property.putProperty("remarks", product.getRemarks());
        property.putProperty("tags", tags);
        property.putProperty("hang_item_uid", product.getHangItemUid());
        property.putProperty("hang_ticket_uid", product.getHangReceiptUid());
        property.putProperty("guider", product.getSdkGuiders());
        property.putProperty("hang_item_flag", product.getFlag());
        property.putProperty("combo_group_uid", product.getGroupUid());
        property.putProperty("combo_group_batch_uid", product.getGroupBatchUId());
        property.putProperty("combo_group_package", product.getTicketItemPackage());
        property.putProperty("consume_reminder", product.getNextConsumptionReminder());

        item.setPropertyBag(property);
        item.setSellPriceContainsTaxFee(AppSettings.enableCashAndCard);

        SdkCategory sdkCategory = sdkProduct.getSdkCategory();
        if (sdkCategory != null) {
            item.setCategoryUid(sdkCategory.getUid());
        } else {
            // Uncategorised products are sent with category uid 0.
            item.setCategoryUid(0L);
        }

        item.setGift(sdkProduct.getIsGift() == 1);
        item.setProductTagUids(productTagUids);

        item.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        item.setScaleWeighing(product.isScaleWeighing());

        return item;
    }

    /**
     * calculate promotion
     *
     * @param products             当前正在购买的产品列表。
     * @param loginCustomer        登录用户。如果之前已经登录会员，此值不为 null，否则为 null。
     * @param promotionCouponCodes 使用的优惠券，可为 null
     * @param entireDiscount       整单折扣
     * @param useAppointmentCharge 为 true 时计入服务费
     * @return 促销计算结果
     */
    public DiscountCalculation calculateDiscount(List<Product> products, SdkCustomer loginCustomer, boolean isAppoint,
            List<CustomerPromotionCoupon> promotionCouponCodes, BigDecimal entireDiscount, boolean useAppointmentCharge) {
        // Clears the reused list first so that items from the previous call on this instance are
        // not counted again.
        basketItems.clear();
        List<Product> mergeProducts = mergeProducts(products);

        int cnt = mergeProducts.size();
        for (int i = 0; i < cnt; i++) {
            Product p = mergeProducts.get(i);

            // Skips null entries in the merged list instead of building an item for them.
            if (p == null) {
                continue;
            }

            BasketItem item = buildBasketItem(p, loginCustomer);
            basketItems.add(item);
        }

        basket.setBasketItems(basketItems);

        DiscountContext context = new DiscountContext();
        context.setUserId(GlobalState.userOption.getUserId());
        context.setBasket(basket);

        // Customer points are applied only when a point setting exists with an exchange limit of
        // 1. Exchange type 1 then requires a positive payPoint; any other type requires usePointEx
        // to be 1.
        if (GlobalState.pointSetting != null && GlobalState.pointSetting.getExchangeLimitTimes() == 1) {
            if (GlobalState.pointSetting.getPointExchangeType() == 1) {
                if (GlobalState.checkoutContext.sellingData.payPoint.compareTo(BigDecimal.ZERO) > 0) {
                    context.setApplyCustomerPoint(true);
                } else {
                    context.setApplyCustomerPoint(false);
                }
            } else {
                if (GlobalState.checkoutContext.sellingData.usePointEx == 1) {
                    context.setApplyCustomerPoint(true);
                } else {
                    context.setApplyCustomerPoint(false);
                }
            }
        } else {
            context.setApplyCustomerPoint(false);
        }

        // Pass products are applied unless the option is exactly -1, so 0 and positive values both
        // enable them.
        context.setApplyPassProduct(GlobalState.checkoutContext.sellingData.usePassProductOption != -1);
        context.setEntireDiscount(entireDiscount);
        LogUtil2.logError("chl","entireDiscount === " + entireDiscount);
        context.setRoundingType(GlobalState.roundingType);

        if (promotionCouponCodes != null) {
            for (CustomerPromotionCoupon couponCode : promotionCouponCodes) {
                Date date = null;
                // A coupon expires on its own expiry date when it has one, falls back to the
                // promotion's end date, and has no date when both are missing.
                if (couponCode.getExpiredDate() != null) {
                    date = DateUtils.parseDateTime(couponCode.getExpiredDate());
                } else if (couponCode.getPromotionCoupon().getEndDate() != null) {
                    date = DateUtils.parseDateTime(couponCode.getPromotionCoupon().getEndDate());
                }
                context.getDiscountCredential().addCouponCode(couponCode.getPromotionCoupon().getUid(),
                        couponCode.getCode(), date);
                LogUtil2.logError("chl", "couponUid === " + couponCode.getPromotionCoupon().getUid());
            }
        }

        if (loginCustomer != null) {
            Customer customer = new Customer();
            customer.setCustomerNumber(loginCustomer.getNumber());
            customer.setUid(loginCustomer.getUid());

            LogUtil2.printLong("RamStatic.sellingMrg.sellingData.payPoint = " + GlobalState.checkoutContext.sellingData.payPoint);
            // A positive payPoint from the session overrides the member's stored point balance.
            if (GlobalState.checkoutContext.sellingData.payPoint.compareTo(BigDecimal.ZERO) > 0) {
                customer.setPoint(GlobalState.checkoutContext.sellingData.payPoint);
            } else {
                customer.setPoint(loginCustomer.getPoint());
            }

            SdkCustomerCategory sdkCustomerCategory = loginCustomer.getSdkCustomerCategory();
            // A member with no category, or with category uid 0, is sent as category 0 with points
            // enabled (1); for a real category a null isPoint becomes 0.
            if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
                customer.setCustomerCategoryIsPoint(1);
                customer.setCustomerCategoryUid(0L);
            } else {
                final Integer isPoint = sdkCustomerCategory.getIsPoint();
                customer.setCustomerCategoryIsPoint(isPoint == null ? 0 : isPoint);
                customer.setCustomerCategoryUid(sdkCustomerCategory.getUid());
            }

            customer.setBirthday(loginCustomer.getBirthday());

            context.setCustomer(customer);
        }

        // Explicit pass-product choices turn off automatic pass-product matching; when the list is
        // empty the context keeps its own default.
        if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.expectedPassProductUids)) {
            context.setExpectedCustomerPassProductUids(GlobalState.checkoutContext.sellingData.expectedPassProductUids);
            context.setPassProductShallAutoMatch(false);
        }

        context.setTaxFeeRate(GlobalState.userOption.getTaxFeeRate());

        // Without the appointment charge the service-fee rate is forced to zero rather than left
        // to a default.
        if (useAppointmentCharge) {
            context.setServiceFeeRate(GlobalState.userOption.getServiceFeeRate());
        } else {
            context.setServiceFeeRate(BigDecimal.ZERO);
        }

        context.setServiceFeeLevyTax(AppSettings.enableCrossShop);

        // A zero surcharge adds no "surcharge" price item at all.
        if (GlobalState.checkoutContext.sellingData.surchargeAmount.compareTo(BigDecimal.ZERO) != 0) {
            context.setAdditionalRatePriceItem("surcharge", GlobalState.checkoutContext.sellingData.surchargeAmount);
        }

        List<PromotionGroup> expectPromotions;
        // When the session already names the expected promotions, every item's combo batch uid and
        // package are reset to 0 and null. Otherwise the groups are derived from the freshly built
        // basketItems by mergeComboItems.
        if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.expectPromotions)) {
            expectPromotions = GlobalState.checkoutContext.sellingData.expectPromotions;
            // 将 batch uid 和 package 设为 0 和 null
            for (BasketItem bi : basketItems) {
                bi.getPropertyBag().putProperty("combo_group_batch_uid", 0); // 组合销售批次uid
                bi.getPropertyBag().putProperty("combo_group_package", null); // 组合销售套餐信息
            }
        } else {
            expectPromotions = GlobalState.checkoutContext.mergeComboItems(basketItems);
        }

        if (expectPromotions.size() > 0) {
            for (PromotionGroup promotion : expectPromotions) {
                LogUtil2.printLong("expectPromotion:" + JsonUtil.getInstance().toJson(promotion.getBasketItems()));
                // Registers each group as an expected match of its promotion rule over that
                // group's basket items.
                context.getExpectedPromotionRule().addExpectMatch(promotion.getPromotionRuleUid(),
                        promotion.getBasketItems());
            }
        }

        // Sell mode 2 is sent as a refund; any other mode is a sale.
        context.setSalesType(GlobalState.checkoutContext.sellMode
                == 2 ? SalesType.REFUND : SalesType.SALE);

        context.setServiceFeeBaseOnDiscountResult(AppSettings.serviceFeeBaseOnDiscountResult);

        context.setExpectedEntireTotalAmountWithAdditionalPrice(GlobalState.checkoutContext.sellingData.expectedEntireTotal);

        // Combos are matched automatically only in fashion mode.
        context.setComboShallAutoMatch(GlobalState.isFashionMode());

        if (GlobalState.checkoutContext.sellingData.shoppingCard != null) {
            context.getDiscountCredential().setApplyShoppingCard(true);
            context.getDiscountCredential().addShoppingCard(GlobalState.checkoutContext.sellingData.shoppingCard);
        }

        context.setRewardRandomCoupon(AppSettings.enableAutoScan);

        // A new engine is created for every calculation, and the elapsed time of the calculation
        // is logged.
        DiscountEngine engine = new DiscountEngine();
        long startTs = System.currentTimeMillis();
        DiscountCalculation calculation = engine.calculate(context);
        LogUtil2.logError("chl","类库促销耗时：" + (System.currentTimeMillis() - startTs));
        return calculation;
    }

    /**
     * 计算整单促销
     *
     * @param products      当前正在购买的产品列表。
     * @param loginCustomer 登录用户。如果之前已经登录会员，此值不为 null，否则为 null。
     * @return 整单促销计算结果
     */
    public DiscountCalculation calculateDiscount(List<Product> products, SdkCustomer loginCustomer, boolean isAppoint) {
        // Uses no coupons and the session's entire-order discount, and always includes the service
        // fee.
        return calculateDiscount(products, loginCustomer, isAppoint, null,
                GlobalState.checkoutContext.sellingData.entireDiscount, true);
    }

    /**
     * 计算整单促销
     *
     * @param products      当前正在购买的产品列表。
     * @param loginCustomer 登录用户。如果之前已经登录会员，此值不为 null，否则为 null。
     * @return 整单促销计算结果
     */
    public DiscountCalculation calculateDiscount(List<Product> products, SdkCustomer loginCustomer, List<CustomerPromotionCoupon> validDiscountCoupons, boolean isAppoint) {
        // Passes AppSettings.enableTouchDisplay as the isAppoint argument and the caller's
        // isAppoint as useAppointmentCharge, together with the session's entire-order discount.
        return calculateDiscount(products, loginCustomer, AppSettings.enableTouchDisplay, validDiscountCoupons,
                GlobalState.checkoutContext.sellingData.entireDiscount, isAppoint);
    }

    /**
     * Collapses lines that findMergeableIndex considers equal into one line with the summed
     * quantity, keeping first-seen order. For example, two plain lines of the same product with
     * quantities 2 and 3 become one line with quantity 5, built from a copy of the first line.
     * Lines with a group uid above 0 are always kept as separate lines.
     */
    private List<Product> mergeProducts(List<Product> source) {
        List<Product> products = new LinkedList<>();
        for (Product product : source) {
            if (product.getGroupUid() > 0) {
                products.add(product);
                continue;
            }

            int idx = findMergeableIndex(products, product);
            if (idx > -1) {
                // The quantity is added onto a copy of the earlier line, so the caller's Product
                // keeps its own quantity across repeated calculations.
                Product mergedProduct = products.get(idx).deepCopy();
                mergedProduct.setQty(mergedProduct.getQty().add(product.getQty()));
                products.set(idx, mergedProduct);
            } else {
                products.add(product);
            }
        }

        return products;
    }

    /**
     * Returns the first index in the list whose product has the same uid, hang receipt uid, tags,
     * remarks and guiders and an equal manual discount, or -1 when nothing matches. The discount
     * is compared with compareTo, so 80 and 80.00 count as equal.
     */
    private int findMergeableIndex(List<Product> list, Product product) {
        for (int i = 0; i < list.size(); i++) {
            Product p = list.get(i);

            if (p.getSdkProduct().getUid() == product.getSdkProduct().getUid()) {
                /**
                 * 该商品
                 * productUId 相同
                 * 来源id 相同
                 * 规格 相同
                 * 备注 相同
                 * 开单员 相同
                 * 手动折扣率 相同
                 */
                if (p.getHangReceiptUid() == product.getHangReceiptUid()
                        && p.isTagEquals(product.getTags()) && p.isRemarksEquals(product.getRemarks())
                        && p.isGuidersEquals(product)
                        && p.getManualDiscount().compareTo(product.getManualDiscount()) == 0) {
                    return i;
                }
            }
        }

        return -1;
    }
}
