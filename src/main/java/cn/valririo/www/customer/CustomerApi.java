/*
 * Builds and queues the customer requests of a point-of-sale app, such as search, attached info,
 * deposits, coupons, pass products, photos, recharge, service projects and uploads. It also holds
 * the local helpers that match, filter and order a customer's pass products, stored-value cards
 * and coupons. Most request methods copy ApiUrlConfig.extras into a fresh map, add their own keys
 * and add the request to the shared queue from PosApplication, so results arrive later under the
 * given tag, often with a fixed suffix appended. The helpers read shared catalogs in GlobalState.
 * matchPassProducts stores each expiry string in productBarcode, and sortPassProducts and
 * collectUsageLimitedPassUids later read it back as the expiry, so they depend on that call having
 * run first. None of these methods waits for or returns a server reply.
 */
package cn.valririo.www.customer;

import android.content.Context;
import android.text.TextUtils;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.PromotionRuleDao;
import cn.valririo.www.hardware.payment_equipment.PaymentCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentProcessor;
import cn.valririo.www.hardware.payment_equipment.PaymentRequest;
import cn.valririo.www.hardware.receipt.DepositReceipt;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.FileBodyRequest;
import cn.valririo.www.http.MultipartRequest;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.request.SignedRequest;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCustomerProductDeposit;
import cn.valririo.www.mo.SdkProductDeposit;
import cn.valririo.www.mo.SdkProductDepositHistory;
import cn.valririo.www.mo.SdkProductDepositItem;
import cn.valririo.www.mo.SuggestionRefundBalance;
import cn.valririo.www.resource.R;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerHistoryResult;
import cn.valririo.www.vo.CustomerPetReminderResult;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.GiftPackageSellInfo;
import cn.valririo.www.vo.PostBackParameter;
import cn.valririo.www.vo.QueryCustomerServiceProjectsResult;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkWxCustomerQrCode;
import cn.valririo.www.vo.ServiceProject;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import com.android.volley.AuthFailureError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All methods are static, and the class keeps no fields; the shared state it reads lives in
 * GlobalState and AppSettings.
 */
public class CustomerApi {

    /**
     * Queues a paged customer search by number with the one-minute retry policy; the reply is
     * parsed as SdkCustomerSearch and delivered under the caller's tag unchanged.
     */
    public static void searchCustomerByNumber(String searchString, String tag) {
        String url;
        // Search goes to the pet-name endpoint when AppSettings.industryIndex is 5, matching
        // needCustomerPet in queryCustomerAttachedInfo.
        if (AppSettings.industryIndex == 5) {
            url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerPageByPetName");
        } else {
            url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerPage");
        }

        // Copying extras into a new map keeps the shared base parameters untouched while this call
        // adds its own keys; the other request methods use the same step.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("number", searchString);

        ApiRequest request = new ApiRequest<>(url, params, SdkCustomerSearch.class, tag);
        request.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Turns the customer's pass product records into full CustomerPassProduct objects by cloning
     * the matching catalog entry and overlaying the customer's values. It returns an empty list,
     * never null, when the catalog is empty or the input is null or empty, and it drops records
     * with no catalog match. Example: records for pass uids 7 and 9 with only 7 in the catalog
     * give a one-element list.
     */
    public static List<CustomerPassProduct> matchPassProducts(SyncCustomerPassProduct[] customerPassProducts) {
        List<CustomerPassProduct> passProducts = new ArrayList<>();
        if (GlobalState.passProducts.size() > 0 && customerPassProducts != null && customerPassProducts.length > 0) {

            for (SyncCustomerPassProduct cpp : customerPassProducts) {
                long passProductUid = cpp.getPassProductUid();

                for (CustomerPassProduct p : GlobalState.passProducts) {
                    if (p.getUid() == passProductUid) {
                        CustomerPassProduct passProduct = null;
                        try {
                            // The customer's values are set on the clone, so the fields of the
                            // catalog entry, which later matches also start from, are left as they
                            // were.
                            passProduct = (CustomerPassProduct) p.clone();

                            LogUtil2.printLong("passProduct = " + p.getProductName());
                            LogUtil2.printLong("clonePassProduct = " + passProduct.getProductName());

                            passProduct.setAvailableTimes(cpp.getAvailableTimes());
                            passProduct.setCustomerPassProductUid(cpp.getUid());
                            // productBarcode receives the expiry as a string and productSku the
                            // valid start time; sortPassProducts and collectUsageLimitedPassUids
                            // read productBarcode back as the expiry, so changing this mapping
                            // changes their results.
                            passProduct.setProductBarcode(cpp.getExpireDate() == null ? null : cpp.getExpireDate().toString());
                            passProduct.setProductSku(cpp.getValidStartTime() == null ? null : cpp.getValidStartTime().toString());
                            passProduct.setPayMethod(cpp.getPayMethod());
                            passProducts.add(passProduct);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        // The scan stops at the first catalog entry with this uid, so each
                        // customer record yields at most one product.
                        break;
                    }
                }
            }
        }

        return passProducts;
    }

    /**
     * Queues a query for the customer's pass product balances, parsed as a SyncCustomerPassProduct
     * array, which is the input type of matchPassProducts. A delay of 0 adds the request at once;
     * any other value hands it to addRequestDelayed with that delay.
     */
    public static void queryAvailableTimes(long customerUid, String tag, int delay) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/passProduct/queryCardAvailableTimes");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        ApiRequest request = new ApiRequest<>(url, params, SyncCustomerPassProduct[].class, tag);

        if (delay == 0) {
            PosApplication.getRequestQueue().add(request);
        } else {
            PosApplication.getInstance().addRequestDelayed(request, delay);
        }
    }

    /**
     * Sends the same query with no delay.
     */
    public static void queryAvailableTimes(long customerUid, String tag) {
        queryAvailableTimes(customerUid, tag, 0);
    }

    /**
     * Queues the stored-value card query under the same rule: zero sends at once, any other value
     * delays it.
     */
    public static void queryCustomerShoppingCards(long customerUid, String tag, int delay) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/shoppingCard/queryCustomerShoppingCards");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        ApiRequest request = new ApiRequest<>(url, params, SdkShoppingCard[].class, tag);

        if (delay == 0) {
            PosApplication.getRequestQueue().add(request);
        } else {
            PosApplication.getInstance().addRequestDelayed(request, delay);
        }
    }

    /**
     * Sends the card query with no delay.
     */
    public static void queryCustomerShoppingCards(long customerUid, String tag) {
        queryCustomerShoppingCards(customerUid, tag, 0);
    }

    /**
     * Reorders the list in place: valid cards first, sorted by expiry with undated cards after
     * dated ones, then the invalid cards in their earlier relative order. A card is invalid when
     * it is disabled, its balance is zero or less, its start time is still ahead, or its expiry
     * has passed. Example: A expires soon, B has no expiry, C has zero balance and D expires
     * later, giving A, D, B, C.
     */
    public static void sortShoppingCards(List<SdkShoppingCard> shoppingCards) {
        LogUtil2.printLong("sortShoppingCards userId = " + GlobalState.userOption.getUserId());

        // 无效的储值卡移到列表末尾
        List<SdkShoppingCard> invalidShoppingCards = new ArrayList<>();
        String nowTime = DateUtils.getNowDateTimeString();
        for (SdkShoppingCard sc : shoppingCards) {
            LogUtil2.printLong("sortShoppingCards shoppingCard.getShoppingCardRuleUserId() = " + sc.getShoppingCardRuleUserId());

            String expireTime = sc.getExpireDateTime();
            String startTime = sc.getStartUseDateTime();
            // && binds tighter than ||, so each time check applies only when its string is not
            // blank, and a blank start or expiry never makes a card invalid. The checks compare
            // strings, so both sides must share DateUtils' date-time format.
            if (sc.getEnable() == 0 || sc.getBalance().compareTo(BigDecimal.ZERO) <= 0 || !StringUtils
                    .isBlank(startTime) && startTime.compareTo(nowTime) > 0 || !StringUtils
                    .isBlank(expireTime) && expireTime.compareTo(nowTime) < 0) {
                invalidShoppingCards.add(sc);
                LogUtil2.printLong("sortShoppingCards disable");
            }
        }
        // Invalid cards come out before sorting, so the comparator orders only valid ones;
        // removeAll drops every element equal to one in the invalid list.
        shoppingCards.removeAll(invalidShoppingCards);

        Collections.sort(shoppingCards, new Comparator<SdkShoppingCard>() {
            @Override
            public int compare(SdkShoppingCard shoppingCard1, SdkShoppingCard shoppingCard2) {
                String expireTime1 = shoppingCard1.getExpireDateTime();
                String expireTime2 = shoppingCard2.getExpireDateTime();
                // The flag is true when the card has no expiry string; such cards compare greater
                // and sort after cards that have a date.
                boolean isExpired1 = StringUtils.isBlank(expireTime1);
                boolean isExpired2 = StringUtils.isBlank(expireTime2);
                if (isExpired1 && isExpired2) {
                    return 0;
                } else if (isExpired1) {
                    return 1;
                } else if (isExpired2) {
                    return -1;
                } else {
                    // Expiry strings compare character by character, which matches date order for
                    // the fixed-width date-time format.
                    return expireTime1.compareTo(expireTime2);
                }
            }
        });

        // Appending puts the invalid cards back at the end in the order they were collected.
        shoppingCards.addAll(invalidShoppingCards);
    }

    /**
     * Orders pass products valid-first as for cards, with these differences: expiry is read from
     * productBarcode as matchPassProducts fills it, zero or fewer available times marks a product
     * invalid, there is no start-time check, and products without an expiry sort before dated
     * ones.
     */
    public static void sortPassProducts(List<CustomerPassProduct> passProducts) {
        // 无效的次卡移到列表末尾
        List<CustomerPassProduct> invalidPassProducts = new ArrayList<>();
        String nowTime = DateUtils.getNowDateTimeString();
        for (CustomerPassProduct pp : passProducts) {
            String expireTime = pp.getProductBarcode();
            if (pp.getEnable() == 0 || pp.getAvailableTimes() <= 0 || !StringUtils.isBlank(expireTime) && expireTime
                    .compareTo(nowTime) < 0) {
                invalidPassProducts.add(pp);
                LogUtil2.printLong("disableProduct = " + pp.getProductName());
            }
        }
        passProducts.removeAll(invalidPassProducts);

        Collections.sort(passProducts, new Comparator<CustomerPassProduct>() {
            @Override
            public int compare(CustomerPassProduct passProduct1, CustomerPassProduct passProduct2) {
                String expireTime1 = passProduct1.getProductBarcode();
                String expireTime2 = passProduct2.getProductBarcode();
                // True when no expiry is stored; returning -1 for these puts them first, the
                // reverse of the shopping card order.
                boolean isExpired1 = StringUtils.isBlank(expireTime1);
                boolean isExpired2 = StringUtils.isBlank(expireTime2);

                if (isExpired1 && isExpired2) {
                    return 0;
                } else if (isExpired1) {
                    return -1;
                } else if (isExpired2) {
                    return 1;
                } else {
                    return expireTime1.compareTo(expireTime2);
                }
            }
        });

        // 恢复
        passProducts.addAll(invalidPassProducts);

        // Logging only; the list is already in its final order.
        for (CustomerPassProduct c : passProducts) {
            LogUtil2.printLong("order passProduct = " + c.getProductName());
        }
    }

    /**
     * Works like searchCustomerByNumber but calls the exact-match endpoint, ignores industryIndex
     * and uses the 15-second retry policy.
     */
    public static void searchCustomerByEqualNumber(String searchString, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerPageByEqualsCondition");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("number", searchString);

        ApiRequest request = new ApiRequest<>(url, params, SdkCustomerSearch.class, tag);
        request.setRetryPolicy(ApiRequest.createRetryPolicy15s());

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Queues a one-line product deposit. The logged-in cashier, the customer, the current time,
     * the remark and a uid generated on the client go on the deposit, and the product, its
     * quantity and its base unit go on a single item. No response class is given, so nothing is
     * parsed here, and a logged-in cashier must exist in GlobalState.cashierData.
     */
    public static void addProductDeposit(Product product, long customerId, String remark, String tag) {
        SdkProductDeposit deposit = new SdkProductDeposit();
        deposit.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        deposit.setCustomerUid(customerId);
        deposit.setDepositTime(DateUtils.getNowDateTimeString());
        deposit.setUid(NumberUtil.generateUid());
        deposit.setRemark(remark);

        SdkProductDepositItem depositItem = new SdkProductDepositItem();
        depositItem.setProductUid(product.getSdkProduct().getUid());
        depositItem.setRemark(remark);

        // The item carries the product's base unit; 0 is sent when the product has no base unit or
        // that unit has no sync record.
        SyncProductUnit syncProductUnit = findBaseSyncUnit(product.getSdkProduct());
        if (syncProductUnit != null) {
            depositItem.setProductUnitUid(syncProductUnit.getUid());
        } else {
            depositItem.setProductUnitUid(0L);
        }

        depositItem.setDepositQuantity(product.getQty());

        List<SdkProductDepositItem> sdkProductDepositItems = new ArrayList<>(1);
        sdkProductDepositItems.add(depositItem);
        deposit.setItems(sdkProductDepositItems);

        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "/pos/v1/productDeposit/addDeposit");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("deposit", deposit);
        ApiRequest request = new ApiRequest<>(url, params, null, tag);

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Takes out a deposit through the chain-store endpoint. It builds a one-item deposit like
     * addProductDeposit but copies the customer uid and the charge and customer user ids from the
     * existing deposit record, sets no remark, and sends the deposit inside a one-element list
     * under "deposits".
     */
    public static void takeDepositFromChainStore(SdkCustomerProductDeposit customerDeposit, Product p, String tag) {
        SdkProductDeposit deposit = new SdkProductDeposit();
        deposit.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        deposit.setCustomerUid(customerDeposit.getCustomerUid());
        deposit.setDepositTime(DateUtils.getNowDateTimeString());
        deposit.setUid(NumberUtil.generateUid());
        deposit.setChargeUserId(customerDeposit.getChargeUserId());
        deposit.setCustomerUserId(customerDeposit.getCustomerUserId());

        SdkProductDepositItem depositItem = new SdkProductDepositItem();
        depositItem.setProductUid(p.getSdkProduct().getUid());

        SyncProductUnit syncProductUnit = findBaseSyncUnit(p.getSdkProduct());
        if (syncProductUnit != null) {
            depositItem.setProductUnitUid(syncProductUnit.getUid());
        } else {
            depositItem.setProductUnitUid(0L);
        }

        depositItem.setDepositQuantity(p.getQty());

        List<SdkProductDepositItem> sdkProductDepositItems = new ArrayList<>(1);
        sdkProductDepositItems.add(depositItem);
        deposit.setItems(sdkProductDepositItems);

        List<SdkProductDeposit> productDeposits = new ArrayList<>(1);
        productDeposits.add(deposit);

        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "/pos/v1/productDeposit/takeDepositSupportFromChainStore");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("deposits", productDeposits);
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Walks from product to base unit to sync unit and returns null at the first missing link, a
     * null product included; the deposit builders then send 0 as the unit uid.
     */
    public static SyncProductUnit findBaseSyncUnit(SdkProduct sdkProduct) {
        if (sdkProduct != null) {
            SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
            if (sdkProductUnit != null) {
                SyncProductUnit syncProductUnit = sdkProductUnit.getSyncProductUnit();
                if (syncProductUnit != null) {
                    return syncProductUnit;
                }
            }
        }

        return null;
    }

    /**
     * Queues the customer's current deposits, parsed as an SdkCustomerProductDeposit array.
     */
    public static void queryCustomerDeposits(long customerUid, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "/pos/v1/productDeposit/queryCustomerDeposit");
        HashMap<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        ApiRequest request = new ApiRequest<>(url, params, SdkCustomerProductDeposit[].class, tag);
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Queues one page of deposit history; pageStart and pageSize go through as given, and
     * productUid is always 0.
     */
    public static void queryDepositHistory(long customerUid, int pageStart, int pageSize, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "/pos/v1/productDeposit/qureyDepositHistory");
        HashMap<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        params.put("pageStart", pageStart);
        params.put("pageSize", pageSize);
        params.put("productUid", 0);
        ApiRequest request = new ApiRequest<>(url, params, SdkProductDepositHistory[].class, tag);
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Makes no network call: it builds a DepositReceipt from the arguments and adds it to the
     * print service's job queue.
     */
    public static void submitProductTask(Product product, String remark, SdkCustomer customer,
                                         int count, BigDecimal nowTotal) {
        DepositReceipt depositReceipt = new DepositReceipt(product, remark, customer, count, nowTotal);
        PrintService.getInstance().addJob(depositReceipt);
    }

    /**
     * The url argument is a path relative to api2Url and is joined here, so the caller chooses the
     * endpoint; the pet object goes under "petInfo".
     */
    public static void uploadCustomerPet(String url, CustomerPets customerPets, String tag) {
        url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, url);
        HashMap<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("petInfo", customerPets);
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Uses buildApiUrl instead of api2Url, sends the code under "code" and parses the reply as
     * SdkPromotionCoupon.
     */
    public static void validatePromotionCoupon(String authCode, String tag) {
        String url = ApiUrlConfig.buildApiUrl("auth/promotioncoupon/validate/");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("code", authCode);
        ApiRequest request = new ApiRequest<>(url, params, SdkPromotionCoupon.class, tag);

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Marks a coupon code as used for the current checkout, taking the member and the order number
     * from GlobalState.checkoutContext, so it must run after that context holds the sale.
     */
    public static void usePromotionCoupon(CustomerPromotionCoupon promotionCoupon, String tag) {
        String url = ApiUrlConfig.buildApiUrl("auth/promotioncouponcode/use/");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("code", promotionCoupon.getCode());
        // customerUid is 0 when no member is logged in to the sale.
        params.put("customerUid", GlobalState.checkoutContext.sellingData.loginMember == null ? 0L : GlobalState
                .checkoutContext.sellingData.loginMember.getUid());
        params.put("ticketUid", GlobalState.checkoutContext.externalOrderNo);
        params.put("promotionCouponUid", promotionCoupon.getPromotionCouponUid());
        ApiRequest request = new ApiRequest<>(url, params, null, tag);

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Sends only the uids of the given tags; tags must not be null, and an empty list sends an
     * empty uid list.
     */
    public static void pasteCustomerTags(long customerUid, List<SyncCustomerTag> tags, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/pasteTags");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);

        List<Long> tagUids = new ArrayList<>(tags.size());
        for (SyncCustomerTag t : tags) {
            tagUids.add(t.getUid());
        }
        params.put("tagUids", tagUids);
        ApiRequest request = new ApiRequest<>(url, params, null, tag);

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Queues a full-info customer lookup with the 15-second retry policy; the uid travels as a
     * string under the key "customrUid" exactly as written, the same key the async version uses.
     */
    public static void queryCustomerByUid(String customerUid, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerByUid");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("needFullInfo", 1);
        params.put("customrUid", customerUid);

        ApiRequest request = new ApiRequest<>(url, params, SdkCustomer.class, tag);
        request.setRetryPolicy(ApiRequest.createRetryPolicy15s());
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Sends the same lookup through RequestHelper with the caller's context and callback instead
     * of a tag, passing 121111 through as its fixed argument.
     */
    public static void queryCustomerByUidAsync(String customerUid, Context context, ApiCallback callback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerByUid");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("needFullInfo", 1);
        params.put("customrUid", customerUid);

        RequestHelper.send(url, context, params, SdkCustomer.class, 121111, callback);
    }

    /**
     * Queues the attached-info query with each need flag sent as given, and null flags or time
     * bounds go into the map as null values. The reply tag is the caller's tag plus
     * "customerAttachedInfo", so listeners must register for that combined tag.
     */
    public static void queryCustomerAttachedInfo(String tag, long customerUid,
                                                 Integer needPassProduct, Integer needShoppingCard,
                                                 Integer needCouponCode, Integer needCustomerTag,
                                                 Integer needCustomerPet, String countConsumeTimesStartTime,
                                                 String countConsumeTimesEndTime,
                                                 Integer needCustomerArchives) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryAttachedInfo");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        params.put("needPassProduct", needPassProduct);
        params.put("needShoppingCard", needShoppingCard);
        params.put("needCouponCode", needCouponCode);
        params.put("needCustomerTag", needCustomerTag);
        params.put("needCustomerPet", needCustomerPet);
        params.put("countConsumeTimesStartTime", countConsumeTimesStartTime);
        params.put("countConsumeTimesEndTime", countConsumeTimesEndTime);
        params.put("needCustomerArchives", needCustomerArchives);

        ApiRequest request = new ApiRequest<>(url, params, CustomerAttachedInfo.class, tag + "customerAttachedInfo");

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Sends the attached-info query without a consume-count time range.
     */
    public static void queryCustomerAttachedInfo(String tag, long customerUid, Integer needPassProduct,
                                                 Integer needShoppingCard, Integer needCouponCode,
                                                 Integer needCustomerTag, Integer needCustomerPet,
                                                 Integer needCustomerArchives) {
        queryCustomerAttachedInfo(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode, needCustomerTag, needCustomerPet, null, null, needCustomerArchives);
    }

    /**
     * Sets each need flag to 1 from local data: pass products when the catalog is loaded, cards
     * when any shopping card rule row exists, coupons when any stored coupon ends after today,
     * tags and archives when their tables have rows, and pets when industryIndex is 5. Example: no
     * card rules and industry 3 give needShoppingCard 0 and needCustomerPet 0.
     */
    public static void queryCustomerAttachedInfo(String tag, long customerUid, boolean withQueryCount) {
        Integer needPassProduct = GlobalState.passProducts.size() > 0 ? 1 : 0;
        Integer needShoppingCard = EncryptedDbHelper.countRows("shoppingcardrule", null, null) > 0L ? 1 : 0;
        // The coupon count filters in the database by comparing endDate with today's date string.
        Integer needCouponCode = EncryptedDbHelper.countRows("promotionCoupon", "endDate>?", new String[]{DateUtils.getToday()}) > 0L ? 1 : 0;
        Integer needCustomerTag = EncryptedDbHelper.countRows("customertag", null, null) > 0L ? 1 : 0;
        Integer needCustomerPet = AppSettings.industryIndex == 5 ? 1 : 0;
        Integer needCustomerArchives = EncryptedDbHelper.countRows("UserCustomerAttribute", null, null) > 0L ? 1 : 0;

        // With withQueryCount, the consume count covers the last 30 days up to now; otherwise no
        // range is sent.
        if (withQueryCount) {
            queryCustomerAttachedInfo(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode, needCustomerTag, needCustomerPet, DateUtils.getDateTimeByDayOffset(-30), DateUtils.getNowDateTimeString(), needCustomerArchives);
        } else {
            queryCustomerAttachedInfo(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode, needCustomerTag, needCustomerPet, null, null, needCustomerArchives);
        }
    }

    /**
     * The default form sends no consume-count range.
     */
    public static void queryCustomerAttachedInfo(String tag, long customerUid) {
        queryCustomerAttachedInfo(tag, customerUid, false);
    }

    /**
     * Queues the customer's tickets in a time range, across all stores when queryAllStoreConsume
     * asks for it and filtered by product name. postBackParameter passes through as received, and
     * the reply arrives under the tag plus "history_ticket".
     */
    public static void queryCustomerHistoryTickets(long customerUid, String startTime, String endTime, int queryAllStoreConsume, PostBackParameter postBackParameter, String tag, String productName) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/ticket/queryCustomerHistoryTickets");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("queryAllStoreConsume", queryAllStoreConsume);
        params.put("postBackParameter", postBackParameter);
        params.put("productName", productName);

        ApiRequest request = new ApiRequest<>(url, params, CustomerHistoryResult.class, tag + "history_ticket");
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Sends the history query with no product name filter.
     */
    public static void queryCustomerHistoryTickets(long customerUid, String startTime, String endTime, int queryAllStoreConsume, PostBackParameter postBackParameter, String tag) {
        queryCustomerHistoryTickets(customerUid, startTime, endTime, queryAllStoreConsume, postBackParameter, tag, null);
    }

    /**
     * Queues the latest sale ticket in a range under the same "history_ticket" suffix as
     * queryCustomerHistoryTickets, so one listener on that combined tag receives both reply types.
     */
    public static void queryLatestSellTicket(long customerUid, String startTime, String endTime, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/ticket/queryCustomerLatestSellTicketInTimeRange");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        params.put("startTime", startTime);
        params.put("endTime", endTime);

        ApiRequest request = new ApiRequest<>(url, params, SdkTicketAdd.class, tag + "history_ticket");

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Splits customer coupons into valid and invalid using the GlobalState.promotionCoupons
     * catalog. Valid ones are wrapped as CustomerPromotionCoupon in the order met and returned.
     * Invalid ones get setValid(false) and are removed from the caller's list, which is then
     * sorted in place by end date. It returns null when ListUtil.isNotEmpty rejects the input, and
     * an empty list when no coupon is valid.
     */
    public static List<CustomerPromotionCoupon> filterAndSortCoupons(List<CustomerCoupon> customerCoupons) {
        if (ListUtil.isNotEmpty(customerCoupons)) {
            // The ".0" suffix gives the current time the same form as the far-future end-date
            // default in the comparator, so the end-date check lines up.
            String datetime = DateUtils.getNowDateTimeString() + ".0";
            String nowTime = DateUtils.getNowTime();
            List<CustomerPromotionCoupon> customerPromotionCoupons = new ArrayList<>();

            List<CustomerCoupon> invalidCoupons = new ArrayList<>();
            SdkPromotionCoupon promotionCoupon;
            for (CustomerCoupon customerCoupon : customerCoupons) {
                String complatedDateTime = customerCoupon.getExpiredDate();
                // A coupon whose own expiry string is below the current date-time fails before any
                // catalog lookup; this check uses the unsuffixed time.
                if (!TextUtils.isEmpty(complatedDateTime) && DateUtils.getNowDateTimeString().compareTo(complatedDateTime) > 0) {
                    customerCoupon.setValid(false);
                    invalidCoupons.add(customerCoupon);
                    continue;
                }

                promotionCoupon = null;
                // A linear search of the catalog; a coupon whose promotionCouponUid has no entry
                // is marked invalid just below.
                for (SdkPromotionCoupon promotionCoupon2 : GlobalState.promotionCoupons) {
                    if (promotionCoupon2.getUid() == customerCoupon.getPromotionCouponUid()) {
                        promotionCoupon = promotionCoupon2;
                        break;
                    }
                }

                if (promotionCoupon == null) {
                    customerCoupon.setValid(false);
                    invalidCoupons.add(customerCoupon);
                    continue;
                }

                String startDate = promotionCoupon.getStartDate();
                String endDate = promotionCoupon.getEndDate();
                String availableBeginTime = promotionCoupon.getAvaliableBeginTime();
                String availableEndTime = promotionCoupon.getAvaliableEndTime();

                // The catalog end date is compared with the suffixed current time, and a blank end
                // date never fails.
                if (!StringUtils.isBlank(endDate) && endDate.compareTo(datetime) < 0) {
                    customerCoupon.setValid(false);
                    invalidCoupons.add(customerCoupon);
                    continue;
                }

                // The daily window applies only when both times are set; begin below end is a
                // same-day window, and any other pair is handled as a window that wraps past
                // midnight.
                if (!StringUtils.isBlank(availableBeginTime) && !StringUtils.isBlank(availableEndTime)) {
                    if (availableBeginTime.compareTo(availableEndTime) < 0) {
                        //01:00 - 23:00
                        if (availableBeginTime.compareTo(nowTime) > 0 || availableEndTime.compareTo(nowTime) < 0) {
                            customerCoupon.setValid(false);
                            invalidCoupons.add(customerCoupon);
                            continue;
                        }
                    } else {
                        //23:00 - 01:00
                        if ((availableBeginTime.compareTo(nowTime) > 0 || "23:59:59".compareTo(nowTime) < 0) &&
                                ("00:00:00".compareTo(nowTime) > 0 || availableEndTime.compareTo(nowTime) < 0)) {
                            customerCoupon.setValid(false);
                            invalidCoupons.add(customerCoupon);
                            continue;
                        }
                    }
                }

                // Built only for coupons that passed every check, in input order; the sort below
                // does not reorder this list.
                customerPromotionCoupons.add(new CustomerPromotionCoupon.Builder(customerCoupon, promotionCoupon).create());
            }

            // After this step the caller's list holds only the coupons that passed.
            customerCoupons.removeAll(invalidCoupons);

            // Each comparison repeats both catalog lookups. Coupons without an entry sort last,
            // blank end dates count as far future, blank daily end times count as end of day, and
            // ties on end date are broken by the daily end time.
            Collections.sort(customerCoupons, new Comparator<CustomerCoupon>() {
                @Override
                public int compare(CustomerCoupon coupon1, CustomerCoupon coupon2) {
                    SdkPromotionCoupon promotionCoupon1 = null;
                    for (SdkPromotionCoupon promotionCoupon : GlobalState.promotionCoupons) {
                        if (promotionCoupon.getUid() == coupon1.getPromotionCouponUid()) {
                            promotionCoupon1 = promotionCoupon;
                            break;
                        }
                    }

                    SdkPromotionCoupon promotionCoupon2 = null;
                    for (SdkPromotionCoupon promotionCoupon : GlobalState.promotionCoupons) {
                        if (promotionCoupon.getUid() == coupon2.getPromotionCouponUid()) {
                            promotionCoupon2 = promotionCoupon;
                            break;
                        }
                    }

                    if (promotionCoupon1 == null) {
                        return 1;
                    } else if (promotionCoupon2 == null) {
                        return -1;
                    }

                    String endDate1 = promotionCoupon1.getEndDate();
                    String avaliableEndTime1 = promotionCoupon1.getAvaliableEndTime();

                    String endDate2 = promotionCoupon2.getEndDate();
                    String avaliableEndTime2 = promotionCoupon2.getAvaliableEndTime();

                    if (StringUtils.isBlank(endDate1)) {
                        endDate1 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtils.isBlank(avaliableEndTime1)) {
                        avaliableEndTime1 = "23:59:59";
                    }

                    if (StringUtils.isBlank(endDate2)) {
                        endDate2 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtils.isBlank(avaliableEndTime2)) {
                        avaliableEndTime2 = "23:59:59";
                    }

                    int compare = endDate1.compareTo(endDate2);
                    return compare == 0 ? avaliableEndTime1.compareTo(avaliableEndTime2) : compare;
                }
            });

            return customerPromotionCoupons;
        }

        return null;
    }

    /**
     * Sorts already-built coupons in place by the same rule, reading each coupon's attached
     * SdkPromotionCoupon instead of searching the catalog.
     */
    public static void sortCouponsByExpiry(List<CustomerPromotionCoupon> customercoupons) {
        if (ListUtil.isNotEmpty(customercoupons)) {
            Collections.sort(customercoupons, new Comparator<CustomerPromotionCoupon>() {
                @Override
                public int compare(CustomerPromotionCoupon coupon1, CustomerPromotionCoupon coupon2) {
                    SdkPromotionCoupon promotionCoupon1 = coupon1.getPromotionCoupon();

                    SdkPromotionCoupon promotionCoupon2 = coupon2.getPromotionCoupon();

                    if (promotionCoupon1 == null) {
                        return 1;
                    } else if (promotionCoupon2 == null) {
                        return -1;
                    }

                    // Example: equal end dates with daily ends 18:00 and blank put the 18:00
                    // coupon first, because blank becomes 23:59:59.
                    String endDate1 = promotionCoupon1.getEndDate();
                    String avaliableEndTime1 = promotionCoupon1.getAvaliableEndTime();

                    String endDate2 = promotionCoupon2.getEndDate();
                    String avaliableEndTime2 = promotionCoupon2.getAvaliableEndTime();

                    if (StringUtils.isBlank(endDate1)) {
                        endDate1 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtils.isBlank(avaliableEndTime1)) {
                        avaliableEndTime1 = "23:59:59";
                    }

                    if (StringUtils.isBlank(endDate2)) {
                        endDate2 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtils.isBlank(avaliableEndTime2)) {
                        avaliableEndTime2 = "23:59:59";
                    }

                    int compare = endDate1.compareTo(endDate2);
                    return compare == 0 ? avaliableEndTime1.compareTo(avaliableEndTime2) : compare;
                }
            });
        }
    }

    /**
     * Wraps one coupon with its catalog entry; returns null for a null coupon or one whose
     * promotionCouponUid is not in GlobalState.promotionCoupons.
     */
    public static CustomerPromotionCoupon toPromotionCoupon(CustomerCoupon coupon) {
        if (coupon != null) {
            SdkPromotionCoupon promotionCoupon = null;
            for (SdkPromotionCoupon promotionCoupon2 : GlobalState.promotionCoupons) {
                if (promotionCoupon2.getUid() == coupon.getPromotionCouponUid()) {
                    promotionCoupon = promotionCoupon2;
                    break;
                }
            }

            if (promotionCoupon != null) {
                return new CustomerPromotionCoupon.Builder(coupon, promotionCoupon).create();
            }
        }

        return null;
    }

    /**
     * Builds a comma-separated list of localized labels from the first stored rule for the coupon;
     * for example, forShop 1 and forCustomer 1 give the shop label, a comma and the member label.
     * Returns null when there is no rule or no flag equals 1, and flag values other than 1 add
     * nothing.
     */
    public static String describeCouponRules(long promotionCouponUid) {
        String where = "promotionCouponUid=?";
        String[] whereArgs = new String[]{"" + promotionCouponUid};

        List<SdkPromotionRule> rules = PromotionRuleDao.getInstance().query(where, whereArgs);

        StringBuilder stringBuilder = new StringBuilder();
        if (ListUtil.isNotEmpty(rules)) {
            SdkPromotionRule rule = rules.get(0);

            int forShop = rule.getForShop();
            int forEShop = rule.getForEShop();
            int forCustomer = rule.getForCustomer();
            int enjoyCustomerDiscount = rule.getEnjoyCustomerDiscount();

            if (forShop == 1) {
                stringBuilder.append(PosApplication.getInstance().getString(R.string.coupon_for_shop)).append(",");
            }

            if (forEShop == 1) {
                stringBuilder.append(PosApplication.getInstance().getString(R.string.coupon_for_eshop)).append(",");
            }

            if (forCustomer == 1) {
                stringBuilder.append(PosApplication.getInstance().getString(R.string.coupon_for_member)).append(",");
            }

            if (enjoyCustomerDiscount == 1) {
                stringBuilder.append(PosApplication.getInstance().getString(R.string.coupon_enjoy_customer_discount)).append(",");
            }

            // Drops the trailing comma left by the last append.
            if (stringBuilder.toString().length() > 0) {
                return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
            }
        }

        return null;
    }

    /**
     * Uploads a photo as multipart to storeApiUrl with the customer's name and phone and the
     * account and password from GlobalState.valririoAccount. The file part is named "photo" with a
     * fixed file name and a generic binary type, and the reply is parsed as a String under the tag
     * plus "uploadFaceImage".
     */
    public static void uploadFacePhoto(String tag, long customerId, String customerName, String customerTel, String photoPath) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/customer/CreateFacePersonCloud");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerId);
        params.put("customerName", customerName);
        params.put("customerTel", customerTel);
        params.put("isPhoto", 1);
        params.put("account", GlobalState.valririoAccount.getAccount());
        params.put("password", GlobalState.valririoAccount.getPassword());

        MultipartRequest request = new MultipartRequest<>(url, params, String.class, tag + "uploadFaceImage", url);
        request.setFileInfo("photo", "customerPhoto.jpg", photoPath, "application/octet-stream");

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Sends the same kind of upload to the SavePhoto endpoint without name and phone; it shares
     * the "uploadFaceImage" suffix, so listeners can tell the two apart only by the base tag.
     */
    public static void savePhoto(String tag, long customerId, String photoPath) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/customer/SavePhoto");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerId);
        params.put("isPhoto", 1);
        params.put("account", GlobalState.valririoAccount.getAccount());
        params.put("password", GlobalState.valririoAccount.getPassword());

        MultipartRequest request = new MultipartRequest<>(url, params, String.class, tag + "uploadFaceImage", url);
        request.setFileInfo("photo", "customerPhoto.jpg", photoPath, "application/octet-stream");

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Asks the server to validate the given customer pass product uids, the kind of list
     * collectUsageLimitedPassUids builds; the reply is a ValidateCustomerPassProduct array under
     * the tag plus the suffix shown.
     */
    public static void validatePassProducts(String tag, long customerUid, List<Long> passProductUids) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/passProduct/validateCustomerPassProduct");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        params.put("customerPassProductUids", passProductUids);
        params.put("account", GlobalState.valririoAccount.getAccount());

        ApiRequest<ValidateCustomerPassProduct[]> request = new ApiRequest<>(url, params, ValidateCustomerPassProduct[].class, tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Collects customerPassProductUid for the leading valid pass products whose usageLimitType is
     * not 0, which relies on the order sortPassProducts leaves, with invalid entries last. Expiry
     * is compared against today's date string, not the current date-time. Example: valid limited
     * A, valid unlimited B, disabled C and valid limited D give just A.
     */
    public static ArrayList<Long> collectUsageLimitedPassUids(List<CustomerPassProduct> passProducts) {
        ArrayList<Long> uids = new ArrayList(passProducts.size());
        String today = DateUtils.getToday();

        for (int i = 0; i < passProducts.size(); i++) {
            CustomerPassProduct passProduct = passProducts.get(i);
            String expireTime = passProduct.getProductBarcode();

            // Break, not continue: every entry after the first invalid one is skipped, including
            // valid ones.
            if (passProduct.getEnable() == 0 || passProduct.getAvailableTimes() <= 0 || !StringUtils.isBlank(expireTime) && expireTime.compareTo(today) < 0) {
                break;
            }

            if (passProduct.getUsageLimitType() != 0) {
                uids.add(passProducts.get(i).getCustomerPassProductUid());
            }
        }

        return uids;
    }

    /**
     * Requests a member card QR for requestUID, which is sent as a string, and parses the reply as
     * SdkWxCustomerQrCode.
     */
    public static void requestMemberCard(String tag, long requestUID) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1_02/MemberCard/RequestForMemberCard");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("requestUID", "" + requestUID);
        params.put("account", GlobalState.valririoAccount.getAccount());
        ApiRequest<SdkWxCustomerQrCode> request = new ApiRequest<>(url, params, SdkWxCustomerQrCode.class, tag + "REQUEST_FOR_MEMBER_CARD");
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Waits on the server for the card behind the token to be shown; the no-retry policy keeps a
     * timed-out wait from being sent again.
     */
    public static void waitForShowingCard(String tag, String token) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1_02/MemberCard/WaitForShowingCard");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("token", token);
        params.put("account", GlobalState.valririoAccount.getAccount());
        ApiRequest request = new ApiRequest<>(url, params, null, tag + "WAIT_FOR_SHOWING_CARD");
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy30sExtra());
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Starts a payment on the payment hardware with the amount, order number and auth code.
     */
    public static void requestThirdPay(BigDecimal amount, SdkCustomerPayMethod payMethod, long orderNo, String authcode) {
        Integer payMethodCode = payMethod.getCode();
        // 仅支付方式代码 1、2 走第三方支付
        if (payMethodCode.intValue() != 1 && payMethodCode.intValue() != 2) {
            return;
        }

        PaymentRequest request = new PaymentRequest();
        request.setAmount(amount);
        // The order number is sent as its decimal string.
        request.setOrderNo(orderNo + "");
        LogUtil2.logError("chl", "callThirdPay orderNo== " + orderNo);
        request.setAuthCode(authcode);
        request.setPayMethod(payMethod);
        PaymentProcessor processor = PosApplication.hardwareManager.createEquipment(PosApplication.getInstance());
        // When hardwareManager creates no processor, no payment is started and the caller is not
        // told.
        if (processor != null) {
            processor.processPayment(request, new PaymentCallback() {
            });
        }
    }

    /**
     * Asks the server for a suggested refund balance for the customer, parsed as
     * SuggestionRefundBalance.
     */
    public static void calculateRefundBalance(long customerUid, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/calculateSuggestionRefundBalance");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);

        ApiRequest request = new ApiRequest<>(url, params, SuggestionRefundBalance.class, tag);
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Queues a cash recharge with no charge rule and no gift money. The amount is formatted by
     * NumberUtil, the pay method is the localized cash name with code 1, and a client uid
     * identifies the recharge. The map is built once, so a retry under the one-minute policy
     * carries the same uid.
     */
    public static void rechargeCustomer(SdkCustomer customer, BigDecimal rechargeMoney, long guiderUid, String tag) {
        String url = ApiUrlConfig.buildApiUrl("auth/pad/customer/recharge/");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        // Needs a logged-in cashier in GlobalState.cashierData.
        params.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        params.put("chargeRuleUid", 0);
        params.put("customerUid", customer.getUid());
        params.put("datetime", DateUtils.getDateTime());
        params.put("giftMoney", 0);
        params.put("rechargeMoney", NumberUtil.formatDecimal(rechargeMoney));
        params.put("payMethod", PosApplication.getInstance().getString(R.string.pay_type_cash));
        params.put("uid", NumberUtil.generateUid());
        params.put("guiderUid", guiderUid);
        params.put("payMethodCode", 1);

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Looks up a customer by number at the buildApiUrl endpoint with the one-minute retry policy
     * and no response class.
     */
    public static void getCustomerByNumber(String number, String tag) {
        String url = ApiUrlConfig.buildApiUrl("auth/customer/get/");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("number", number);

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());

        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Queues one page of the customer's service projects, with currentPage and pageSize passed as
     * given.
     */
    public static void queryCustomerServiceProjects(long customerUid, int currentPage, int pageSize, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/serviceProject/queryCustomerServiceProjects");
        HashMap<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        ApiRequest request = new ApiRequest<>(url, params, QueryCustomerServiceProjectsResult.class, tag);
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Sends the given service project object under "serviceProject" with no response class.
     */
    public static void addServiceProject(ServiceProject serviceProject, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/serviceProject/addServiceProject");
        HashMap<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("serviceProject", serviceProject);
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Requests an upload authorization for a service image; the tag argument becomes the file
     * name, not a request tag, and the folder is fixed. The map is serialized to JSON and signed
     * with the account password, so the signature covers the map as it stands at that point, and
     * any parameter must be added above the toJson call. The result goes to apiCallback.
     */
    public static void uploadServiceImageAuth(String tag, String fileMd5, ApiCallback apiCallback) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1_02/UpyunUpload/RestApiAuthCode");
        HashMap<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("FilePath", "/ServiceProjectImage/");
        params.put("FileName", tag);
        params.put("ContentMd5", fileMd5);
        LogUtil2.logError("chl", "fileMd5 == " + fileMd5);

        String json = JsonUtil.getInstance().toJson(params);

        String auth = CryptoUtil.sign(json, GlobalState.valririoAccount.getPassword());

        SignedRequest request = new SignedRequest(url, params, null, null, auth, apiCallback);
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Sends the file at filePath as the request body to endPoint, with Content-MD5, the caller's
     * date and authorization, and a mkdir header; apiCallback receives the result.
     */
    public static void uploadFile(String endPoint, String filePath, String contentMd5, String date, String authorization, ApiCallback apiCallback){
        FileBodyRequest fileRequest = new FileBodyRequest<String>(endPoint,null,null,null,apiCallback);
        fileRequest.setFilePath(filePath);
        // getHeaders declares Volley's AuthFailureError; if it is thrown, the remaining headers
        // are skipped, but the request is still queued below.
        try {
            fileRequest.getHeaders().put("mkdir","true");
            fileRequest.getHeaders().put("Content-MD5",contentMd5);
            fileRequest.getHeaders().put("Authorization",authorization);
            fileRequest.getHeaders().put("Date",date);
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        PosApplication.getRequestQueue().add(fileRequest);
    }

    /**
     * Sells a gift package by sending the info object under "giftPackageSellInfo", with no
     * response class.
     */
    public static void buyGiftPackage(GiftPackageSellInfo info,String tag){
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/buyGiftPackage");

        HashMap<String,Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("giftPackageSellInfo",info);

        ApiRequest request = new ApiRequest<>(url,params,null,tag);
        PosApplication.getRequestQueue().add(request);

    }

    /**
     * Queues one page of the customer's reminder tickets with remindType sent as the string "1",
     * parsed as CustomerPetReminderResult.
     */
    public static void queryCustomerRemindTickets(long customerUid, int currentPage, int pageSize, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url,"pos/v1/ticket/queryCustomerNeedRemindTickets");
        HashMap<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("customerUid", customerUid);
        params.put("currentPage", currentPage);
        params.put("pageSize", pageSize);
        params.put("remindType","1");
        ApiRequest request = new ApiRequest<>(url, params, CustomerPetReminderResult.class, tag);
        PosApplication.getRequestQueue().add(request);
    }
}
