/*
 * Keeps the state of one checkout sale and the catalogue lookups around it. Edits to
 * sellingData.products go through recalculateDelayed, which cancels the previous AsyncTask and
 * starts a new one. The new task's background step runs recalcDiscount on a snapshot and then
 * buildSellingList, which turns the calculator's discount result into GroupProduct rows and
 * totals. Its main-thread step then posts a CaculateEvent with the rows. The static fields are
 * shared by all instances, and several methods read GlobalState.checkoutContext instead of this.
 * The rest loads categories, combos, pass products and recommendations from the local database,
 * checks stock, restores or reverses tickets, routes printing and feeds the customer display.
 */
package cn.valririo.www.cart;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.discount.filter.TimeRuleMatcher;
import cn.garravan.valririo.checkout.discount3.BasketHelper;
import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.checkout.promotion2.ProductPointExchange;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountMergeType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hang.TicketSync;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductCheckDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.database.PromotionComboDao;
import cn.valririo.www.database.PromotionComboGroupTable;
import cn.valririo.www.database.PromotionRuleDao;
import cn.valririo.www.database.RecommendationCriteriaDao;
import cn.valririo.www.database.RecommendationProductDao;
import cn.valririo.www.database.RecommendationRuleDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.receipt.KitchenReceiptDispatcher;
import cn.valririo.www.hardware.receipt.ReceiptTextBuilder;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductTagMapping;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRecommenDationCriteria;
import cn.valririo.www.vo.SdkRecommenDationProduct;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serializable, but discountEngine and recalcTask are transient, so after default deserialization
 * both are null; recalcDiscount calls discountEngine, so it has to be set again first.
 */
public class SellingManager implements Serializable {
    private static final long serialVersionUID = 8478252279650498993L;

    /**
     * 当前选择的商品
     */
    public Product currentProduct;
    /**
     * Static, so there is one list for every SellingManager; clearSellingList empties it at the
     * end of each sale.
     */
    public static List<Product> pendingProducts = new LinkedList<Product>();
    public static List<Product> sellProducts = new ArrayList<Product>();
    /**
     * Static list that loadRecommendProducts2 refills with the product uid of every single-product
     * group in groupProducts; the recommendation helpers and the final duplicate filter read it.
     */
    public static List<Long> groupedProductUids = new ArrayList<Long>();
    public static String cashierSign;
    public static int sellIndex = 1;

    /**
     * 是否开启自动重算
     */
    public boolean recalcEnabled;
    public boolean isRecalcEnabled() {
        return recalcEnabled;
    }
    /**
     * With false, recalculateDelayed returns at once, so list edits change sellingData.products
     * but no rows or totals are rebuilt until a recalculation is asked for with the flag on again;
     * recalculateDelayedNoSync does not look at this flag.
     */
    public void setRecalcEnabled(boolean recalcEnabled) {
        this.recalcEnabled = recalcEnabled;
    }

    /**
     * 当前售卖数据，用于存储售卖相关的数据
     */
    public SalesSession sellingData;
    /**
     * 计算组件
     */
    public transient CartCalculator discountEngine;
    /**
     * 售卖模式
     */
    public int sellMode = 1;
    /**
     * Static; set true in onPreExecute and false at the end of onPostExecute of the task started
     * by recalculateDelayed, while recalculateDelayedNoSync never changes it.
     */
    public static boolean recalculating;
    public String sellingStatus;
    /**
     * clearSellingList resets the hang receipt fields to false, 0 and an empty remark, and
     * hasSyncedPay to false.
     */
    public boolean hasHangReceipt;
    public long hangReceiptUid;
    public String hangReceiptRemark;
    public boolean hasSyncedPay;
    /** 支付时写入单据的 needsPayment 标记 */
    public boolean needsPayment;
    /** 外卖订单已在收银台付款（TakeOutPayEvent） */
    private boolean takeOutPaid;

    public void setTakeOutPaid(boolean takeOutPaid) {
        this.takeOutPaid = takeOutPaid;
    }
    /**
     * Temporary prices for the current sale; applyCurrentPrice takes the first entry whose product
     * uid matches, and clearSellingList empties the list so they do not carry over to the next
     * sale.
     */
    public List<SdkCurrentPrice> currentPrices;

    /**
     * Read through GlobalState.checkoutContext by isStockCheckRequired and by loadCategories,
     * where it also turns on the stock view of the category query.
     */
    public boolean isCategoryCombined = false;
    /** 切换语言后界面重建时置位 */
    private boolean localeChanged = false;

    public void setLocaleChanged(boolean localeChanged) {
        this.localeChanged = localeChanged;
    }

    /**
     * Copy of sellingData.products taken at the start of recalcDiscount; buildSellingList builds
     * its rows from this copy, so adding or removing lines while a background run is going does
     * not change the set of lines being priced.
     */
    public List<Product> sellingListSnapshot;
    public HangReceipt currentHangReceipt;
    /**
     * Set to null by clearSellingList.
     */
    public List<HangReceipt> hangReceipts;
    public long sellTicketUid;
    public List<SdkTicketPayment> sellPayments;
    /**
     * Money value from weighing; setCustomerInfo turns it into a quantity and then clears it, and
     * resetScale clears it too.
     */
    public BigDecimal weighAmount;
    /**
     * Filled by loadCategoryOptions only on the shop path; loadCategories checks its size to
     * decide whether the combo category stays.
     */
    public List<SdkPromotionComboGroup> comboGroups;

    /**
     * Replaced on the background thread by buildSellingList and read elsewhere through
     * GlobalState.checkoutContext; as a CopyOnWriteArrayList it can be iterated while another
     * thread clears it without a ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<GroupProduct> groupProducts;
    /**
     * Product list of the function modes; addFunProduct merges equal products into one entry,
     * getFunProductQty sums it, and the clear methods empty it.
     */
    public List<Product> funProducts;
    /**
     * 要货单复用时带入的单号、备注和是否已上传
     */
    public long productRequestUid;
    public String productRequestRemarks;
    public boolean productRequestSent;
    /** 拆零（箱装商品）模式，1 为开启 */
    public int caseProductState;
    /** 为 true 时不清除盘点记录 */
    public boolean checkHistoryDisabled;
    /** 为 true 时结账、挂单不再要求收银员授权 */
    public boolean skipCashierAuth;
    /** 次卡会员提示框关闭后需要重置销售 */
    public boolean sellResetPending;
    /** 正在支付，期间不能再结账或挂单 */
    public static boolean isPaying;
    /** 预约单已预付 */
    private boolean ticketPrepaid;

    public void setTicketPrepaid(boolean ticketPrepaid) {
        this.ticketPrepaid = ticketPrepaid;
    }
    /**
     * Pass product offers loaded by loadPassProductOptions; containsPassProduct and
     * getPassProductUid search this list through GlobalState.checkoutContext.
     */
    public List<Product> passProductItems;
    /**
     * Set by restoreFromTicket from the loaded ticket and reset to false by clearSellingList.
     */
    public boolean fromTicket;
    public boolean isHangTicket;
    /**
     * Holds the result lines between backupSellingState and restoreSellingState;
     * restoreSellingState replaces it with a new empty list afterwards.
     */
    private List<Product> backupProducts;
    public boolean hasAppointment;

    /**
     * -1 means no external order number; buildThirdPayJson sends it as text, so an unset value
     * goes out as "-1".
     */
    public long externalOrderNo;
    /**
     * Only the latest recalculation task is kept here; starting a new one cancels the previous
     * one.
     */
    private transient AsyncTask<Void, Void, List<Product>> recalcTask;

    /**
     * clearSellingList resets lastProduct to null and currentPosition to -1.
     */
    public Product lastProduct;
    public int currentPosition;
    /**
     * Member saved by backupSellingState and put back by restoreSellingState, together with the
     * saved point, pass product and shopping card values below.
     */
    public SdkCustomer backupMember;
    private int savedUsePointEx;
    private int savedUsePassProductOption;
    private int savedPassCount;
    private BigDecimal savedCustomerPoint;
    private List<SdkShoppingCard> savedShoppingCards;
    private ShoppingCard cachedShoppingCard;

    /**
     * Sale total from recalcDiscount: the discounted total with surcharges, less any prepaid
     * appointment payment; buildSellingList subtracts the pass product total from it to get
     * sellingData.amount.
     */
    private BigDecimal amount;
    /**
     * Sum of the row quantities, rebuilt by buildSellingList and copied into
     * sellingData.pendingAmount.
     */
    private BigDecimal totalQty;
    public boolean needRefresh;

    /**
     * Working lists of loadRecommendProducts2, cleared at the start of every call.
     */
    private List<Long> categoryUids = new ArrayList<>();
    private List<SdkProduct> recommendProducts = new ArrayList<>();
    private List<SdkRecommenDationRule> recommendRules = new ArrayList<>();
    private List<Long> productTagUids = new ArrayList<>();

    /**
     * Starts with an empty session, the default calculator and recalculation on; the static lists
     * are not touched, so a new instance still sees what another one left there.
     */
    public SellingManager() {
        hasHangReceipt = false;
        sellingData = new SalesSession();
        groupProducts = new CopyOnWriteArrayList<>();
        funProducts = new LinkedList<>();
        backupProducts = new ArrayList<>();
        discountEngine = CartCalculator.getDefault();
        passProductItems = new ArrayList<Product>();
        sellingStatus = "0";
        amount = BigDecimal.ZERO;
        currentPrices = new ArrayList<>();
        isCategoryCombined = false;
        fromTicket = false;
        isHangTicket = false;
        hasSyncedPay = false;
        hangReceiptRemark = "";
        hangReceiptUid = 0;
        externalOrderNo = -1;
        sellTicketUid = 0;
        recalcEnabled = true;
        hasAppointment = false;
        backupMember = null;
        totalQty = BigDecimal.ZERO;
    }

    /**
     * Merges equal products in the selling list unless they belong to a group or must not be merged.
     */
    private void mergeSamePlu() {
        // Runs only with the touch display setting. Products are matched with Product.equals
        // through indexOf; the first equal product keeps its place and takes the quantity of the
        // later ones. Because temp holds the same objects as the old list, that first product's
        // quantity changes in place. Example: lines A×2, B×1, A×3 become A×5, B×1.
        if (!AppSettings.enableTouchDisplay) {
            return;
        }
        List<Product> temp = new LinkedList<>();
        for (Product salingPlu : sellingData.products) {
            LogUtil2.printLong("XXXXXX salingPlu = " + salingPlu.getSdkProduct().getName());
            // Group members and products with merging disabled are always kept as separate lines.
            if (salingPlu.getGroupUid() > 0 || salingPlu.getDisableMergeAndSplit() == 1) {
                temp.add(salingPlu);
            } else {
                int index = temp.indexOf(salingPlu);
                if (index > -1) {
                    // Same item then merge.
                    Product item = temp.get(index);
                    item.setQty(item.getQty().add(salingPlu.getQty()));
                } else {
                    temp.add(salingPlu);
                }
            }
        }
        // The list is replaced rather than edited, so a caller still holding the old list
        // reference keeps the unmerged lines.
        sellingData.products = temp;
    }

    /**
     * The list gets a deep copy, so later changes to the caller's product do not reach the selling
     * list.
     */
    private void addDeepCopy(Product product) {
        Product copy = product.deepCopy();
        sellingData.products.add(copy);
    }

    /**
     * currentProduct keeps the caller's object while the list stores a deep copy. Wholesale puts
     * the new line at the head so the newest item shows first, and other industries append. Always
     * returns true; rows and totals arrive later through the recalculation task.
     */
    public boolean addProduct(Product product) {
        //普通加菜
        currentProduct = product;
        if (GlobalState.isWholesaleIndustry()) {
            //add top first
            sellingData.products.add(0, product.deepCopy());
        } else {
            sellingData.products.add(product.deepCopy());
        }
        recalculateDelayed();
        return true;
    }

    /**
     * Both branches append deep copies in order, without the wholesale head insert of addProduct.
     * currentProduct ends as the last product given, and one recalculation covers the whole batch,
     * even an empty one.
     */
    public boolean addProducts(List<Product> products) {
        //普通加菜
        Product copy;
        for (Product product : products) {
            LogUtil2.logError("chl","addPlu qty ==" + product.getQty());
            currentProduct = product;
            if (AppSettings.enableTouchDisplay) {
                addDeepCopy(product);
                continue;
            }
            copy = product.deepCopy();
            sellingData.products.add(copy);
        }
        recalculateDelayed();
        return true;
    }

    /**
     * Replaces the line at position with merging and recalculation on; a negative position appends
     * instead.
     */
    public boolean updateProduct(Product product, int position) {
        return setProductAtPosition(product, position, true, true);
    }

    /**
     * The product object itself is stored, not a copy. A negative position appends; otherwise
     * position must be a valid index or List.set throws. With isRefresh false neither merging nor
     * recalculation runs, so the caller has to start one.
     */
    public boolean setProductAtPosition(Product product, int position, boolean isRefresh, boolean isEnableMerge) {
        // With merging on, the product's merge flag is recomputed from its SdkProduct, replacing
        // any value set before.
        if (isEnableMerge) {
            product.setDisableMergeAndSplit((product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0));
        }
        currentProduct = product;
        LogUtil2.printLong("QQQQQ pos = " + position);
        List<Product> temp = sellingData.products;
        if (AppSettings.enableTouchDisplay || sellMode == 3
                || sellMode == 4 || sellMode == 9) {
            if (position > -1) {
                temp.set(position, product);
            } else {
                temp.add(product);
            }
        } else {
            if (position > -1) {
                temp.set(position, product);
            } else {
                temp.add(product);
            }
        }

        // pendingAmount becomes the sum of all line quantities before merging: lines of 1, 2 and
        // 0.5 give 3.5. buildSellingList overwrites it with the row total once the recalculation
        // ends.
        sellingData.pendingAmount = BigDecimal.ZERO;
        for (Product plu : temp) {
            sellingData.pendingAmount = sellingData.pendingAmount.add(plu.getQty());
        }

        if (isRefresh) {
            mergeSamePlu();
            recalculateDelayed();
        }
        return true;
    }

    /**
     * Finds the product at groupIndex in sellingData.products and updates it.
     */
    public boolean updateProductInGroup(Product product, int groupIndex) {
        // groupIndex is the value buildSellingList stamps on each row; the first product carrying
        // it is replaced, and false means no product had it.
        int size = sellingData.products.size();
        for (int i = 0; i < size; i++) {
            Product item = sellingData.products.get(i);
            if (item.getGroupIndex() == groupIndex) {
                return updateProduct(product, i);
            }
        }
        return false;
    }

    /**
     * Like updateProductInGroup, but the product must also match groupPosition, its place inside a
     * combo group, so a single member of a combo can be replaced.
     */
    public boolean updateGroupProduct(Product product, int groupIndex, int position) {
        LogUtil2.printLong("setGroupProduct groupIndex = " + groupIndex +", position = " + position);
        int size = sellingData.products.size();
        for (int i = 0; i < size; i++) {
            Product item = sellingData.products.get(i);
            LogUtil2.printLong("product groupIndex = " + item.getGroupIndex()
                    +", groupPosition = " + item.getGroupPosition());
            if (item.getGroupIndex() == groupIndex && item.getGroupPosition() == position) {
                return updateProduct(product, i);
            }
        }
        return false;
    }

    /**
     * pos must be a valid index. currentProduct is set to the removed product before the list is
     * merged and recalculated.
     */
    public void removeAt(int pos) {
        currentProduct = sellingData.products.get(pos);
        sellingData.products.remove(pos);
        mergeSamePlu();
        recalculateDelayed();
    }

    /**
     * Finds the product at groupIndex in sellingData.products and removes it.
     */
    public void removeGroup(int groupIndex) {
        // Only the first product with this group index is removed, through removeAt;
        // removeGroupProducts removes every member of a group.
        int size = sellingData.products.size();
        for (int i = 0; i < size; i++) {
            Product item = sellingData.products.get(i);
            if (item.getGroupIndex() == groupIndex) {
                removeAt(i);
                break;
            }
        }
    }

    /**
     * Removes all products at groupIndex in sellingData.products.
     */
    public void removeGroupProducts(int groupIndex, boolean refresh) {
        // Positions are collected from the end of the list, so they are in descending order and
        // removing one never shifts another still to be removed: positions 4 and 2 go in that
        // order. The int loop variable makes remove take an index, not an object. With refresh
        // false nothing is merged or recalculated.
        LogUtil2.printLong("delGroup = " + groupIndex);
        List<Integer> pos = new ArrayList<Integer>();
        for (int i = sellingData.products.size() - 1; i > -1; i--) {
            Product item = sellingData.products.get(i);
            if (item.getGroupIndex() == groupIndex) {
                pos.add(i);
            }
        }
        LogUtil2.printLong("delGroup delPositions = " + pos.size());
        if (pos.size() > 0) {
            for (int index : pos) {
                sellingData.products.remove(index);
            }
            if (refresh) {
                mergeSamePlu();
                recalculateDelayed();
            }
        }
    }

    /**
     * Same as recalculateDelayed, so it also does nothing while recalcEnabled is false.
     */
    public void recalculate() {
        recalculateDelayed();
    }

    /**
     * Runs on the background thread of the recalculation task. needRestTip goes straight to the
     * calculator: recalculateDelayed passes true and recalculateDelayedNoSync passes false.
     */
    public void recalcDiscount(boolean needRestTip) {
        sellingListSnapshot = new LinkedList<Product>(sellingData.products);
        // An empty list clears the rows and returns, leaving discountResult and amount at their
        // old values; the empty result then makes onPostExecute zero the totals.
        if (sellingListSnapshot.size() == 0) {
            groupProducts.clear();
            return;
        }

        // Modes other than 1, 2 and 6, the sell modes of isSellModeType, are not priced: the lines
        // are only copied into heldProducts, and buildSellingList returns null for them.
        if (sellMode != 1 && sellMode != 2 && sellMode != 6) {
            sellingData.heldProducts.clear();
            sellingData.heldProducts.addAll(sellingListSnapshot);
            return;
        }

        // The coupons and member go to the calculator with the snapshot; all discount, point and
        // pass product logic happens inside it.
        sellingData.discountResult = discountEngine.calculateDiscount(sellingListSnapshot,
                sellingData.loginMember, sellingData.promotionCoupons, needRestTip);

        // A prepaid appointment payment is taken off the total: a 120.00 total with 50.00 prepaid
        // leaves 70.00.
        amount = sellingData.discountResult.getTotalAmountAfterDiscountAppliedWithAdditionalPrice();
        if (sellingData.ticketPayment != null) {
            amount = amount.subtract(sellingData.ticketPayment.getAmount());
        }
        // Applied points only count with a member; without one both point values are reset to
        // zero.
        if (sellingData.loginMember != null) {
            sellingData.appliedCustomerPoint = sellingData.discountResult.getAppliedCustomerPoint();
            sellingData.appliedMoneyFromCustomerPoint = sellingData.discountResult.getAppliedMoneyFromCustomerPoint();
        } else {
            sellingData.appliedCustomerPoint = BigDecimal.ZERO;
            sellingData.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        }
    }

    /**
     * Converts a discounted basket item back into a selling product.
     */
    public static Product toSellingProduct(BasketItemDiscount discountResult, BasketItem kb, List<Product> shoppingCart, BigDecimal packageCount) {
        // Builds one Product from a basket item and the discount it received. The cart product is
        // found by uid, and null is returned when none matches; callers skip nulls. The new
        // Product wraps the cart's SdkProduct object, whose sell price is overwritten with the
        // basket item price. Amount, tax share, service fee, discount details and pass product use
        // all come from discountResult.
        BigDecimal addPrice = BigDecimal.ZERO;
        BigDecimal addOriginalPrice = BigDecimal.ZERO;
        PropertyBag bag = kb.getPropertyBag();
        // The tags property must hold a list; its size sets the capacity of the copied tag list.
        List<SdkProductAttribute> sdkProductAttributes = (List<SdkProductAttribute>) bag.getProperty("tags");
        List<SdkProductAttribute> tags = new ArrayList<SdkProductAttribute>(sdkProductAttributes.size());

        // Each additional price item's key is an attribute uid in decimal. The matching
        // attribute's value is overwritten with its surcharge after discount, with or without tax
        // by the enableCashAndCard setting, and a deep copy of it is kept as a tag. The attribute
        // objects in the property bag change as well.
        if (ListUtil.isNotEmpty(sdkProductAttributes)) {
            List<AdditionalPriceItem> additionPriceItems = kb.getAdditionalPriceItems();
            for (AdditionalPriceItem priceItem : additionPriceItems) {
                long additionalAttributeUid = Long.parseLong(priceItem.getKey());
                for (SdkProductAttribute sdkProductAttribute : sdkProductAttributes) {
                    if (sdkProductAttribute.getUid() == additionalAttributeUid) {
                        BigDecimal itemAdditionalPrice;
                        if (AppSettings.enableCashAndCard) {
                            itemAdditionalPrice = discountResult.getSingleBasketItemAdditionalPriceAfterDiscountWithTax(kb, priceItem.getKey());
                        } else {
                            itemAdditionalPrice = discountResult.getSingleBasketItemAdditionalPriceAfterDiscountWithoutTax(kb, priceItem.getKey());
                        }
                        sdkProductAttribute.setAttributeValue(NumberUtil.format(itemAdditionalPrice));
                        tags.add(sdkProductAttribute.deepCopy());
                        break;
                    }
                }
            }
        }

        // Hang item and receipt uids, guiders and the hang item flag are carried from the basket
        // item's property bag to the new product.
        Long hangItemUid = (Long) bag.getProperty("hang_item_uid", Integer.valueOf(0));
        Long hangReceiptUid = (Long) bag.getProperty("hang_ticket_uid", Integer.valueOf(0));
        List<SdkGuider> guiders = (List<SdkGuider>) bag.getProperty("guider");
        Integer flag = (Integer) bag.getProperty("hang_item_flag", Integer.valueOf(0));

        SdkProduct product = null;
        boolean isNoCodeSdkProduct = false;
        long promotionPassProductUid = 0;
        // The first cart product with the uid wins, so its no-code flag and pass product uid apply
        // even if other lines of the same product differ.
        for (Product product1 : shoppingCart) {
            if (kb.getProductUid() == product1.getSdkProduct().getUid()) {
                product = product1.getSdkProduct();
                isNoCodeSdkProduct = product1.getIsNoCode();
                promotionPassProductUid = product1.getPromotionPassProductUid();
                break;
            }
        }

        if (product == null) {
            return null;
        }

        product.setSellPrice(kb.getSellPrice());
        BigDecimal qty = kb.getQuantity();
        Product p = new Product(product, qty);
        p.setPromotionPassProductUid(promotionPassProductUid);
        List<DiscountType> discountTypes = discountResult.getDiscountTypes();

        // addPrice sums the discounted surcharges times quantity and goes into the amount;
        // addOriginalPrice sums the original surcharge values times quantity and is used only for
        // the service fee.
        if (ListUtil.isNotEmpty(tags)) {
            for (SdkProductAttribute tag : tags) {
                addPrice = addPrice.add(NumberUtil.toBigDecimal(tag.getAttributeValue()).multiply(qty));
                addOriginalPrice = addOriginalPrice.add(new BigDecimal(tag.getOriginalAttributeValue()).multiply(qty));
            }
        }

        // One discount detail per composite, with amount, rate and type name; the rule uid is set
        // only when the composite has one.
        List<DiscountComposite> discountComposites = discountResult.getDiscountComposites();
        if (ListUtil.isNotEmpty(discountComposites)) {
            List<SdkDiscountDetail> discountDetails = new ArrayList<>(discountComposites.size());
            SdkDiscountDetail detail;
            for (DiscountComposite composite : discountComposites) {
                detail = new SdkDiscountDetail();
                detail.setDiscountAmount(composite.getDiscountPrice());
                detail.setDiscountRate(composite.getDiscount());
                detail.setDiscountType(composite.getDiscountType().name());
                if (composite.getPromotionRuleCredential().getPromotionRuleUid() != null) {
                    detail.setDiscountRuleUid(composite.getPromotionRuleCredential().getPromotionRuleUid());
                }
                discountDetails.add(detail);
            }
            p.setDiscountDetails(discountDetails);
        }

        // The line counts as undiscounted only when every discount type is NONE and the discount
        // is exactly 100; compareTo treats 100 and 100.00 as equal. A null or empty type list also
        // means no discount.
        boolean hasDiscount = false;
        if (discountTypes != null && discountTypes.size() > 0) {
            for (DiscountType dt : discountTypes) {
                if (dt.equals(DiscountType.NONE) && discountResult.getDiscount().compareTo(NumberUtil.HUNDRED) == 0) {
                    continue;
                }
                hasDiscount = true;
                break;
            }
        }
        if (hasDiscount) {
            // The discounted amount is unit price × quantity × discount / 100 plus surcharges:
            // 10.00 × 3 × 80 / 100 + 6.00 = 30.00.
            BigDecimal amount = discountResult.getBasketItemSellPrice().multiply(qty).multiply(discountResult.getDiscount()).divide(NumberUtil.HUNDRED).add(addPrice);
            p.setAmount(amount);
            p.setDiscountTypes(discountTypes);

            // Manual discount comes before pass product discount, which comes before any other
            // type; the pass product amount leaves the surcharges out.
            if (discountTypes.contains(DiscountType.ITEM_MANUAL_DISCOUNT)) {
                p.setManualDiscount(kb.getManualDiscount());
            } else if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                p.setPassProductAmount(amount.subtract(addPrice));
            } else {
                p.setPromotionDiscount(discountResult.getDiscount());
            }

            p.setPromotionUid(discountResult.getPromotionRuleUid() == null ? 0L : discountResult.getPromotionRuleUid().longValue());
            p.setPromotionDiscount(discountResult.getDiscount());
            // For no-code products the buy price becomes the discounted unit price with 9
            // decimals: 12.50 at 80 gives 10.000000000.
            if (isNoCodeSdkProduct) {
                product.setBuyPrice(discountResult.getBasketItemSellPrice().multiply(discountResult.getDiscount()).divide(NumberUtil.HUNDRED, 9, RoundingMode.HALF_UP));
            }
        } else {
            // Without discount the amount is unit price × quantity plus surcharges, with promotion
            // uid 0 and discount 100.
            p.setAmount(discountResult.getBasketItemSellPrice().multiply(qty).add(addPrice));
            p.setDiscountTypes(discountTypes);
            p.setPromotionUid(0L);
            p.setPromotionDiscount(NumberUtil.HUNDRED);
        }

        p.setTags(tags);
        p.setRemarks(bag.getProperty("remarks", String.class));
        p.setHangItemUid(hangItemUid);
        p.setHangReceiptUid(hangReceiptUid);
        p.setSdkGuiders(guiders);
        p.setFlag(flag);
        p.setIsNoCode(isNoCodeSdkProduct);

        // Share the tax of the discount over this item's quantity
        BigDecimal taxFee = discountResult.getTotalBasketItemsPriceAfterDiscount().subtract(discountResult.getTotalBasketItemsPriceAfterDiscountWithoutTax());
        // The tax is the difference between the discount's totals after discount with and without
        // tax, split by quantity share with 5 decimals: a tax of 1.50 over a quantity of 3 gives
        // 1.00000 to a line of 2. When the discount quantity is not above zero the whole tax goes
        // to this line.
        p.setTaxFee(discountResult.getQuantity().compareTo(BigDecimal.ZERO) > 0 ? taxFee.multiply(qty).divide(discountResult.getQuantity(), 5, BigDecimal.ROUND_HALF_EVEN) : taxFee);

        // No rate or a zero rate gives a zero service fee. With serviceFeeBaseOnDiscountResult the
        // base is this line's share of the total after discount without tax, and the fee stays
        // zero when the discount quantity is not above zero. Otherwise the base is the
        // undiscounted price: 20.00 × 2 at a rate of 10 without surcharges gives 4.00000.
        BigDecimal serviceFeeRate = GlobalState.userOption.getServiceFeeRate();
        if (serviceFeeRate != null && serviceFeeRate.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal serviceFee = BigDecimal.ZERO;
            if (AppSettings.serviceFeeBaseOnDiscountResult) {
                if (discountResult.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
                    serviceFee = discountResult.getTotalBasketItemsPriceAfterDiscountWithoutTax().multiply(qty).divide(discountResult.getQuantity(), 5, BigDecimal.ROUND_HALF_EVEN).multiply(serviceFeeRate).divide(NumberUtil.HUNDRED, 5, BigDecimal.ROUND_HALF_EVEN);
                }
            } else {
                serviceFee = kb.getSellPrice().add(addOriginalPrice).multiply(qty)
                        .multiply(serviceFeeRate).divide(NumberUtil.HUNDRED, 5, BigDecimal.ROUND_HALF_EVEN);
            }
            p.setServiceFee(serviceFee);
        } else {
            p.setServiceFee(BigDecimal.ZERO);
        }
        // The merge flag is copied from the basket item, so mergeSamePlu keeps treating the line
        // the same way.
        p.setDisableMergeAndSplit(kb.getDisableMergeAndSplit());
        if (discountResult.getGroupPage() != null) {
            p.setPackageUid(discountResult.getGroupPage().getRulePageInGroup());
        }
        // A pass product used on the line records its uid and use count: the combo count
        // packageCount for combo lines, otherwise the item quantity truncated to an int, so 2.5
        // counts as 2.
        Long appliedCustomerPassProductUid = discountResult.getAppliedCustomerPassProductUid();
        if (appliedCustomerPassProductUid != null && appliedCustomerPassProductUid.longValue() != 0L) {
            SdkCustomerPassProductCost sdkCustomerPassProductCost = new SdkCustomerPassProductCost();
            sdkCustomerPassProductCost.setUid(appliedCustomerPassProductUid);
            if (discountTypes != null && discountTypes.contains(DiscountType.PROMOTION_COMBO)) {
                sdkCustomerPassProductCost.setUseTime(packageCount.intValue());
            } else {
                sdkCustomerPassProductCost.setUseTime(kb.getQuantity().intValue());
            }
            p.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
        }
        p.setScaleWeighing(kb.isScaleWeighing());
        SdkNextConsumptionReminder sdkNextConsumptionReminder = bag.getProperty("consume_reminder", SdkNextConsumptionReminder.class);
        p.setNextConsumptionReminder(sdkNextConsumptionReminder);
        return p;
    }

    /**
     * Runs on the background thread after recalcDiscount and returns the rows for the
     * CaculateEvent. An empty list gives an empty result. Modes outside 1, 2 and 6 give null,
     * which onPostExecute treats like an empty result and zeroes the totals. groupProducts is
     * rebuilt from the stored discount result and the snapshot, and then each group's products are
     * stamped and collected.
     */
    public List<Product> buildSellingList() {
        LogUtil2.printLong("sallingData.salingPlus.size() = " + sellingData.products.size());

        List<Product> result = new LinkedList<>();
        if (sellingData.products.size() == 0) {
            return result;
        }

        if (sellMode != 1 && sellMode != 2 && sellMode != 6) {
            return null;
        }

        groupProducts = buildGroupProducts(sellingData.discountResult, sellingListSnapshot);

        // Stops when the task has been cancelled by a newer edit, before any row is stamped.
        if (recalcTask.isCancelled()) {
            return null;
        }

        // groupIndex numbers the groups from 0 in display order; updateProductInGroup,
        // updateGroupProduct and the remove methods find products by it.
        int groupIndex = 0;
        BigDecimal passProductTotal = BigDecimal.ZERO;
        totalQty = BigDecimal.ZERO;

        Product item;
        for (GroupProduct groupProduct : groupProducts) {
            // A single product is a group of its own at position 0.
            item = groupProduct.getMainProduct();
            if (item != null) {
                item.setGroupIndex(groupIndex);
                item.setGroupPosition(0);
                result.add(item);
                totalQty = totalQty.add(item.getQty());
                BigDecimal passProductAmount = item.getPassProductAmount();
                if (passProductAmount != null && passProductAmount.compareTo(BigDecimal.ZERO) != 0) {
                    passProductTotal = passProductTotal.add(passProductAmount);
                }
            } else {
                List<Product> products = groupProduct.getGroupProducts();
                // Each combo group gets a new batch uid and a random UUID batch id on every
                // rebuild. All its members share them and one ticket package holding the combo
                // group, quantity and subtotal, and they get positions 0, 1, 2 in order.
                long groupBatchUid = NumberUtil.generateUid();
                String promotionComboGroupBatchId = UUID.randomUUID().toString();
                SdkPromotionComboGroup comboGroup = groupProduct.getPromotionComboGroup();
                for (int i = 0; i < products.size(); i++) {
                    item = products.get(i);
                    item.setGroupIndex(groupIndex);
                    item.setGroupPosition(i);
                    item.setGroupUid(groupProduct.getGroupUid());
                    item.setGroupBatchUId(groupBatchUid);
                    item.setTicketItemPackage(TicketItemPackage.createTicketItemPackage(comboGroup,
                            groupProduct.getGroupQty(), promotionComboGroupBatchId, groupProduct.getGroupSubtotal()));
                    result.add(item);
                    totalQty = totalQty.add(item.getQty());
                    BigDecimal passProductAmount = item.getPassProductAmount();
                    if (passProductAmount != null && passProductAmount.compareTo(BigDecimal.ZERO) != 0) {
                        passProductTotal = passProductTotal.add(passProductAmount);
                    }
                }
            }
            groupIndex++;
        }

        // A run whose task has been cancelled returns here without touching the sellingData
        // totals.
        if (recalcTask == null || recalcTask.isCancelled()) {
            return null;
        }
        // The pass product total is rounded to 5 decimals half even and normalized, then taken off
        // the sale: 100.00 with 30.00 of pass products gives an amount of 70.00.
        passProductTotal = NumberUtil.normalize(passProductTotal.setScale(5, RoundingMode.HALF_EVEN));
        sellingData.amount = amount.subtract(passProductTotal);
        sellingData.pendingAmount = totalQty;
        sellingData.passProductAmount = passProductTotal;
        LogUtil2.logError("chl","sellingData.passProductAmount ==" + sellingData.passProductAmount);
        return result;
    }

    /**
     * Products equal by Product.equals are merged by adding the quantity into the stored entry; a
     * new product is stored as the given object, not as a copy.
     */
    public void addFunProduct(Product funProduct) {
        LogUtil2.printLong("CCCCC funProduct.qty = " + funProduct.getQty());
        int index = funProducts.indexOf(funProduct);
        if (index > -1) {
            Product item = funProducts.get(index);
            item.setQty(funProduct.getQty().add(item.getQty()));
        } else {
            funProducts.add(funProduct);
        }
    }

    /**
     * Writes the product as a check record through ProductCheckDao.replace, so an existing record
     * with the same key is overwritten; the two arguments are null here and -1 in
     * saveFunProductDefault.
     */
    public void saveFunProduct(Product funProduct) {
        LogUtil2.printLong("CCCCC saveOrUpdateFunProduct.qty = " + funProduct.getQty());
        SdkProductCK sdkProductCK = funProduct.productConvert2Ck(null, null);
        ProductCheckDao.getInstance().replace(sdkProductCK);
    }

    public void saveFunProductDefault(Product funProduct) {
        LogUtil2.printLong("CCCCC saveOrUpdateFunProduct.qty = " + funProduct.getQty());
        SdkProductCK sdkProductCK = funProduct.productConvert2Ck(-1L, -1L);
        ProductCheckDao.getInstance().replace(sdkProductCK);
    }

    /**
     * Zero when the list is empty.
     */
    public BigDecimal getFunProductQty() {
        BigDecimal qty = BigDecimal.ZERO;
        for (Product funProduct : funProducts) {
            qty = qty.add(funProduct.getQty());
        }
        return qty;
    }

    /**
     * Cancels the running task with interruption and starts a new one, so only the latest edit's
     * rows are posted. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so
     * recalculating stays true until a task that was not cancelled finishes.
     */
    public void recalculateDelayed() {
        if (!recalcEnabled) {
            return;
        }

        LogUtil2.printLong("XXXXXX delayRecaculateDiscount");
        if (recalcTask != null) {
            recalcTask.cancel(true);
        }
        recalcTask = new AsyncTask<Void, Void, List<Product>>() {

            @Override
            protected void onPreExecute() {
                recalculating = true;
                super.onPreExecute();
            }

            @Override
            protected List<Product> doInBackground(Void... params) {
                LogUtil2.printLong("delayRecaculateDiscount doInBackground");
                // Background thread: prices the list, then builds the rows unless the current
                // recalcTask has been cancelled meanwhile.
                recalcDiscount(true);

                return recalcTask == null || recalcTask.isCancelled() ? null : buildSellingList();
            }

            @Override
            protected void onPostExecute(List<Product> result) {
                LogUtil2.printLong("delayRecaculateDiscount onPostExecute");

                // Main thread: a null or empty result means nothing is for sale, so quantity,
                // amount, result lines and cash state are all cleared.
                if (result == null || result.size() == 0) {
                    sellingData.pendingAmount = BigDecimal.ZERO;
                    sellingData.amount = BigDecimal.ZERO;
                    sellingData.resultPlus.clear();
                    clearCashState();
                }

                // Only an uncancelled task posts the rows on the bus.
                if (recalcTask != null && !recalcTask.isCancelled()) {
                    CaculateEvent cEvent = new CaculateEvent(result);
                    BusProvider.getInstance().post(cEvent);
                }
                super.onPostExecute(result);
                recalculating = false;
            }
        };
        recalcTask.execute();
    }

    /**
     * Same pipeline as recalculateDelayed, but it runs even while recalcEnabled is false, passes
     * false for the rest tip, leaves recalculating alone and does not clear the totals on an empty
     * result.
     */
    public void recalculateDelayedNoSync() {
        LogUtil2.logError("chl", "XXXXXX delayRecaculateDiscount");
        if (recalcTask != null) {
            recalcTask.cancel(true);
        }
        recalcTask = new AsyncTask<Void, Void, List<Product>>() {

            @Override
            protected List<Product> doInBackground(Void... params) {

                LogUtil2.printLong("delayRecaculateDiscount doInBackground");

                recalcDiscount(false);

                return recalcTask == null || recalcTask.isCancelled() ? null : buildSellingList();
            }

            @Override
            protected void onPostExecute(List<Product> result) {
                LogUtil2.printLong("delayRecaculateDiscount onPostExecute");
                if (recalcTask != null && !recalcTask.isCancelled()) {
                    CaculateEvent cEvent = new CaculateEvent(result);
                    BusProvider.getInstance().post(cEvent);
                }
                super.onPostExecute(result);
            }
        };
        recalcTask.execute();
    }

    /**
     * The first current price for the product's uid overwrites the SdkProduct's sell price in
     * place; false means no current price applies.
     */
    public boolean applyCurrentPrice(SdkProduct sdkProduct) {
        for (SdkCurrentPrice sdkCurrentPrice : currentPrices) {
            if (sdkCurrentPrice.getProductUid() == sdkProduct.getUid()) {
                sdkProduct.setSellPrice(sdkCurrentPrice.getCurrentPrice());
                return true;
            }
        }

        return false;
    }

    /**
     * Lists the member's pass products usable for this product, empty without a member or checked
     * pass products. Each must match the product uid, be enabled, have at least one use left, be
     * marked usable and not be past its end, and mode 2 never offers any. A pass product with a
     * usage limit also needs fewer uses since the count start than the limit: with a limit of 3,
     * two uses still qualify and three do not.
     */
    public List<CustomerPassProduct> getAvailablePassProducts(SdkProduct sdkProduct) {
        ArrayList<CustomerPassProduct> result = new ArrayList<>(4);
        if (sellingData.loginMember == null) {
            return result;
        }
        List<CheckedPassProduct> checkedPassProducts = sellingData.checkedPassProducts;

        if (checkedPassProducts == null || checkedPassProducts.size() <= 0) {
            return result;
        }

        for (CheckedPassProduct checkedPassProduct : checkedPassProducts) {
            CustomerPassProduct customerPassProduct = checkedPassProduct.getPassProduct();
            String barcodeSet = customerPassProduct.getProductBarcode();
            // The product barcode value, when not blank, is compared as text with the current
            // date-time string and must not be earlier, which only works for values in the same
            // date-time format.
            if (customerPassProduct.getProductUid().longValue() == sdkProduct.getUid()
                    && customerPassProduct.getEnable() == 1
                    && (StringUtils.isBlank(barcodeSet) || barcodeSet.compareTo(DateUtils.getNowDateTimeString()) >= 0)
                    && sellMode != 2
                    && customerPassProduct.getAvailableTimes() >= 1
                    && checkedPassProduct.getCanUse() == 1) {
                if (customerPassProduct.getUsageLimitType() == 0
                        || checkedPassProduct.getUseTimesFromCountStartTime() < customerPassProduct.getUsageLimitTimes().intValue()) {
                    result.add(customerPassProduct);
                }
            }
        }

        return result;
    }

    /**
     * Needs a member, a point setting with exchange limit 1 and exchange type 2, and a balance at
     * least the general per-product exchange points. The first point rule for the product then
     * decides: true when the balance also covers that rule's points. Without a rule for the
     * product the result is false.
     */
    public boolean canExchangeByPoint(SdkProduct sdkProduct) {
        if (sellingData.loginMember != null && GlobalState.pointSetting != null && GlobalState.pointSetting.getExchangeLimitTimes() == 1 && GlobalState.pointSetting.getPointExchangeType() == 2
               && sellingData.loginMember.getPoint().compareTo(GlobalState.pointSetting.getPointExchangeOneProduct()) >= 0) {
            for (ProductPointExchange pr : GlobalState.pointRules) {
                if (pr.getProductUid() == sdkProduct.getUid()) {
                    return sellingData.loginMember.getPoint().compareTo(pr.getPointExchangeOneProduct()) >= 0;
                }
            }
        }
        return false;
    }

    /**
     * A master account may not sell in modes 1, 2 or 6: a toast is shown and true tells the caller
     * to stop.
     */
    public boolean checkMasterSaleBlocked() {
        if ((sellMode == 1 || sellMode == 6 || sellMode == 2)
                && GlobalState.valririoAccount.getIsMaster()) {
            PosApplication.getInstance().showResToastShort(R.string.manager_account_can_not_sale);
            return true;
        }
        return false;
    }

    /**
     * pendingQty is the quantity about to be added; quantities already in sellingData.resultPlus
     * count against the stock too. The stock comparison runs only in modes 1 and 6 with the
     * stockBelowZero option at 1, and any other case that reaches it passes.
     */
    public boolean hasStock(SdkProduct sdkProduct, BigDecimal pendingQty) {
        // Checks run in order. Wholesale and time products always pass. Next, sell state rows
        // block the product when industryIndex is 1. Only after that is stock compared.
        if (GlobalState.isWholesaleIndustry()) {
            return true;
        }

        if (sdkProduct.isTimeProduct()) {
            return true;
        }

        if (AppSettings.industryIndex == 1) {
            // A cate row for the product with sellState 1 blocks the sale.
            if (CateDao.getInstance().queryCates("productUid=? AND sellState=?", new String[]{"" + sdkProduct.getUid(), "1"}).size() > 0) {
                return false;
            }
        }

        if ((sellMode == 1 || sellMode == 6) && GlobalState.userOption.getStockBelowZero() == 1) {
            BigDecimal qtyInResult = getQtyInResult(sdkProduct);
            List<Product> caseProducts = sdkProduct.getCaseProducts();
            if (ListUtil.isNotEmpty(caseProducts)) {
                LogUtil2.printLong("caseProducts = " + caseProducts);
                boolean result;
                for (Product caseProduct : caseProducts) {
                    SdkProduct innerProduct = caseProduct.getSdkProduct();
                    LogUtil2.printLong("caseProduct.getSdkProduct().name = " + innerProduct.getName() + ", stock=" + caseProduct.getSdkProduct().getStock());
                    // Each inner product needs case quantity × pendingQty plus what the result
                    // already holds of it to stay within its stock: 12 × 2 + 5 = 29 passes a stock
                    // of 30. One failing inner product blocks the whole case.
                    result = caseProduct.getQty().multiply(pendingQty).add(getCaseQtyInResult(innerProduct)).compareTo(innerProduct.getStock()) <= 0;
                    LogUtil2.printLong("result = " + result);

                    if (!result) {
                        return false;
                    }
                }
            } else {
                // Products marked noStock pass without a stock check, unless industryIndex
                // is 0 or 2.
                if (AppSettings.industryIndex != 0 && AppSettings.industryIndex != 2 && sdkProduct.getNoStock() == 1) {
                    return true;
                }

                // Direct product: result quantity plus pendingQty must not exceed the stock, and a
                // missing stock value blocks the sale; 3 in the result plus 2 pending against a
                // stock of 4 fails.
                BigDecimal qty = qtyInResult.add(pendingQty);
                if (sdkProduct.getStock() == null || qty.compareTo(sdkProduct.getStock()) > 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the products that would lack stock for the held lines, or null for wholesale and for
     * modes or settings where stock is not checked. Held lines are added up by Product.equals into
     * deep copies, with a case product contributing its inner case products instead of itself.
     * Every total that hasStockFor accepts is then dropped.
     */
    public List<Product> buildCaseDeductProducts() {
        if (GlobalState.isWholesaleIndustry()) {
            return null;
        }
        if ((sellMode == 1 || sellMode == 6) && GlobalState.userOption
                .getStockBelowZero() == 1) {

            List<Product> result = new ArrayList<>(sellingData.heldProducts.size() * 3 / 2);
            for (Product product : sellingData.heldProducts) {
                // Detecting case product
                List<Product> caseProducts = product.getSdkProduct().getCaseProducts();
                if (ListUtil.isEmpty(caseProducts)) {
                    int index = result.indexOf(product);
                    if (index > -1) {
                        Product item = result.get(index);
                        item.setQty(item.getQty().add(product.getQty()));
                    } else {
                        result.add(product.deepCopy());
                    }
                } else {
                    for (Product caseProduct : caseProducts) {
                        int index = result.indexOf(caseProduct);
                        if (index > -1) {
                            Product item = result.get(index);
                            item.setQty(item.getQty().add(caseProduct.getQty()));
                        } else {
                            result.add(caseProduct.deepCopy());
                        }
                    }
                }
            }

            // Walks backwards so removing an entry does not shift the ones still to be checked.
            for (int i = result.size() - 1; i >= 0; i--) {
                Product item = result.get(i);
                if (hasStockFor(item)) {
                    result.remove(i);
                }
            }

            return result;
        }

        return null;
    }

    /**
     * Quantity of the product in the result list, counting it directly or as a case product.
     */
    public BigDecimal getQtyInResult(SdkProduct sdkProduct) {
        // A line of the product itself adds its quantity; a line that holds it as a case product
        // adds case quantity × line quantity, using the first matching case entry only. Example:
        // X×3 plus a case of 12 X on a line of 2 gives 3 + 24 = 27.
        BigDecimal qty = BigDecimal.ZERO;
        for (Product product : sellingData.resultPlus) {
            SdkProduct innerProduct = product.getSdkProduct();
            if (innerProduct.equals(sdkProduct)) {
                qty = qty.add(product.getQty());
            } else {
                List<Product> caseProducts = innerProduct.getCaseProducts();
                if (ListUtil.isNotEmpty(caseProducts)) {
                    for (Product caseProduct : caseProducts) {
                        if (caseProduct.getSdkProduct().equals(sdkProduct)) {
                            qty = qty.add(caseProduct.getQty().multiply(product.getQty()));
                            break;
                        }
                    }
                }
            }
        }

        return qty;
    }

    /**
     * Quantity of the product in the result list, counting case products first.
     */
    public BigDecimal getCaseQtyInResult(SdkProduct sdkProduct) {
        // Unlike getQtyInResult, a line with case products counts only its case entries and never
        // its own product; only lines without case products are compared directly.
        BigDecimal qty = BigDecimal.ZERO;
        List<Product> caseProducts;
        for (Product product : sellingData.resultPlus) {
            caseProducts = product.getSdkProduct().getCaseProducts();
            if (ListUtil.isNotEmpty(caseProducts)) {
                for (Product caseProduct : caseProducts) {
                    if (caseProduct.getSdkProduct().equals(sdkProduct)) {
                        qty = qty.add(caseProduct.getQty().multiply(product.getQty()));
                        break;
                    }
                }
            } else {
                if (sdkProduct.equals(product.getSdkProduct())) {
                    qty = qty.add(product.getQty());
                }
            }
        }
        return qty;
    }

    /**
     * Uses the product's own quantity as the pending quantity, on top of what the result already
     * holds.
     */
    public boolean hasStockFor(Product caseProduct) {
        return hasStock(caseProduct.getSdkProduct(), caseProduct.getQty());
    }

    /**
     * Attribute packages are only considered when managerCommFunction is 4.
     */
    public boolean hasAttributePackages(SdkProduct sdkProduct) {
        if (AppSettings.managerCommFunction != 4) {
            return false;
        }
        return sdkProduct.getAttributePackages().size() > 0;
    }

    /////////////////////////////////////////////
    //////                                 //////
    //////     Category and PassProduct    //////
    //////                                 //////
    /////////////////////////////////////////////

    public List<SdkPromotionComboGroup> loadComboGroups(boolean isOnlyShowInCategory) {
        // Lists the combo groups of enabled promotioncombo rules running now, optionally only
        // those shown in the category view. A group whose rule applies now gets its stored combo
        // price as both minimum and maximum; the others get a price range worked out from their
        // combo products. A group with a combo whose product is missing is left out, and the list
        // is sorted by the rule's sort value.
        Cursor cursor;
        String sql;
        List<SdkPromotionComboGroup> sdkPromotionComboGroupList = new ArrayList<SdkPromotionComboGroup>();

        // Both parameters take the current time, so a rule must have started and not yet ended;
        // the times compare as strings.
        sql = "select * from promotioncombogroup"
                + " inner join promotionrule pr"
                + " where promotionRuleUid = pr.uid "
                + (isOnlyShowInCategory ? "AND showInCategory = 1 " : "")
                + "AND pr.type like 'promotioncombo' AND pr.enable = 1 "
                + "AND pr.startDatetime <= ?"
                + " AND pr.endDatetime >= ?";
        String now = DateUtils.getNowDateTimeString();
        cursor = EncryptedDbHelper.getDatabase().rawQuery(sql, new String[]{now, now});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                boolean comboError;

                PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
                while (!cursor.isAfterLast()) {
                    // Columns are read by position, so the column order of the joined select
                    // decides what each index holds: 1 becomes the group uid, 3 the rule uid, and
                    // 4 to 7 name, price, category flag and image path. Indexes 0 and 2 are read
                    // and ignored.
                    cursor.getLong(0);
                    long comboGroupPromotionRuleUid = cursor.getLong(1);
                    cursor.getLong(2);
                    long promotionRuleUid = cursor.getLong(3);
                    String comboName = cursor.getString(4);
                    String comboPrice = cursor.getString(5);
                    int showInCategory = cursor.getInt(6);
                    String defaultImagePath = cursor.getString(7);
                    LogUtil2.printLong("comboName = " + comboName);

                    // The rule is looked up again through PromotionRuleDao; when none is found it
                    // stays null and the group takes the price range branch.
                    ArrayList<SdkPromotionRule> sdkPromotionRuleList = promotionRuleDao.query("uid=?", new String[]{"" + promotionRuleUid});

                    SdkPromotionRule sdkPromotionRule;
                    if (sdkPromotionRuleList.size() > 0) {
                        sdkPromotionRule = sdkPromotionRuleList.get(0);
                    } else {
                        sdkPromotionRule = null;
                    }

                    SdkPromotionComboGroup sdkPromotionComboGroup = new SdkPromotionComboGroup();
                    sdkPromotionComboGroup.setUid(comboGroupPromotionRuleUid);
                    sdkPromotionComboGroup.setSdkPromotionRule(sdkPromotionRule);
                    sdkPromotionComboGroup.setComboName(comboName);
                    sdkPromotionComboGroup.setShowInCategory(showInCategory);
                    sdkPromotionComboGroup.setComboPrice(new BigDecimal(comboPrice));
                    sdkPromotionComboGroup.setDefaultImagePath(defaultImagePath);
                    LogUtil2.printLong("sdkPromotionRule = " + sdkPromotionRule);

                    PromotionComboDao promotionComboDao = PromotionComboDao.getInstance();

                    // Fixed price path: an enabled rule with no coupon, not for customers only,
                    // whose cron expression and excluded dates match now.
                    if (sdkPromotionRule != null && sdkPromotionRule.getEnable() != 0 && sdkPromotionRule.getPromotionCouponUid() == 0 && sdkPromotionRule.getForCustomer() != 1
                            && TimeRuleMatcher.matchesTimeRule(new Date(), sdkPromotionRule.getCronExpression(), sdkPromotionRule.getExcludeDateTime())) {
                        ArrayList<SdkPromotionCombo> promotionCombos = promotionComboDao.queryPromotionCombos("promotionComboGroupUid=?", new String[]{"" + comboGroupPromotionRuleUid});

                        // A combo whose product is missing can not be offered
                        comboError = false;
                        for (SdkPromotionCombo promotionCombo : promotionCombos) {
                            SdkProduct sdkProduct = promotionCombo.getSdkProduct();
                            if (sdkProduct == null) {
                                comboError = true;
                                break;
                            }
                        }
                        LogUtil2.printLong("comboError 222 = " + comboError);
                        if (comboError) {
                            cursor.moveToNext();
                            continue;
                        }

                        LogUtil2.printLong("canUseRuleAtTheTime");
                        // The stored combo price is both the lowest and the highest price shown.
                        BigDecimal comboPriceMin = new BigDecimal(comboPrice);
                        BigDecimal comboPriceMax = new BigDecimal(comboPrice);

                        sdkPromotionComboGroup.setComboPrice(comboPriceMin);
                        sdkPromotionComboGroup.setComboPriceMax(comboPriceMax);

                        sdkPromotionComboGroupList.add(sdkPromotionComboGroup);
                        cursor.moveToNext();
                    } else {
                        // Price range path: fixed combo products add sell price × product
                        // quantity, and for each option package the cheapest and dearest option
                        // price are multiplied by the package's option quantity. Example: fixed
                        // products worth 20.00 and a package of 2 options priced 5.00 and 8.00
                        // give a range of 30.00 to 36.00.
                        LogUtil2.printLong("!!!canUseRuleAtTheTime");
                        List<SdkPromotionCombo> promtionComboList = promotionComboDao.queryPromotionCombos("promotionComboGroupUid=?", new String[]{"" + comboGroupPromotionRuleUid});

                        //min qty |salePrice
                        Map<SyncPromotionOptionPackage, BigDecimal> minPriceMap = new HashMap<SyncPromotionOptionPackage, BigDecimal>(3);
                        //max qty |salePrice
                        Map<SyncPromotionOptionPackage, BigDecimal> maxPriceMap = new HashMap<SyncPromotionOptionPackage, BigDecimal>(3);
                        BigDecimal limitProductPrice = BigDecimal.ZERO;

                        comboError = false;
                        for (SdkPromotionCombo sdkPromotionCombo : promtionComboList) {
                            SdkProduct sdkProduct = sdkPromotionCombo.getSdkProduct();
                            if (sdkProduct == null) {
                                comboError = true;
                                break;
                            }
                            SyncPromotionOptionPackage syncPromotionOptionPackage = sdkPromotionCombo.getSyncPromotionOptionPackage();
                            // No package, or an option quantity that is null or zero, makes the
                            // combo a fixed product.
                            if (syncPromotionOptionPackage == null || syncPromotionOptionPackage.getOptionQuantity() == null || syncPromotionOptionPackage.getOptionQuantity().intValue() == 0) {
                                limitProductPrice = limitProductPrice.add(sdkProduct.getSellPrice().multiply(sdkPromotionCombo.getProductQuantity()));
                            } else {
                                // Packages are the keys of both maps, so their equals and hashCode
                                // decide which combos share a package.
                                BigDecimal minSdkProductSaleprice = minPriceMap.get(syncPromotionOptionPackage);
                                BigDecimal maxSdkProductSaleprice = maxPriceMap.get(syncPromotionOptionPackage);

                                LogUtil2.printLong("promotionCombo uid = " + sdkPromotionCombo.getUid() + ", sdkProduct = " + sdkProduct);
                                if (minSdkProductSaleprice == null) {
                                    minPriceMap.put(syncPromotionOptionPackage, sdkProduct.getSellPrice());
                                } else if (minSdkProductSaleprice.compareTo(sdkProduct.getSellPrice()) > 0) {
                                    minPriceMap.put(syncPromotionOptionPackage, sdkProduct.getSellPrice());
                                }

                                if (maxSdkProductSaleprice == null) {
                                    maxPriceMap.put(syncPromotionOptionPackage, sdkProduct.getSellPrice());
                                } else if (maxSdkProductSaleprice.compareTo(sdkProduct.getSellPrice()) < 0) {
                                    maxPriceMap.put(syncPromotionOptionPackage, sdkProduct.getSellPrice());
                                }
                            }
                        }
                        LogUtil2.printLong("comboError = " + comboError);
                        if (comboError) {
                            cursor.moveToNext();
                            continue;
                        }

                        // Fixed products plus the cheapest option of each package
                        BigDecimal comboPriceMin = limitProductPrice;
                        if (minPriceMap.keySet().size() > 0) {
                            for (SyncPromotionOptionPackage syncPromotionOptionPackage : minPriceMap.keySet()) {
                                comboPriceMin = comboPriceMin.add(minPriceMap.get(syncPromotionOptionPackage).multiply(new BigDecimal(syncPromotionOptionPackage.getOptionQuantity().intValue())));
                            }
                        }

                        // Fixed products plus the dearest option of each package
                        BigDecimal comboPriceMax = limitProductPrice;
                        if (maxPriceMap.keySet().size() > 0) {
                            for (SyncPromotionOptionPackage syncPromotionOptionPackage : maxPriceMap.keySet()) {
                                comboPriceMax = comboPriceMax.add(maxPriceMap.get(syncPromotionOptionPackage).multiply(new BigDecimal(syncPromotionOptionPackage.getOptionQuantity().intValue())));
                            }
                        }

                        sdkPromotionComboGroup.setComboPrice(comboPriceMin);
                        sdkPromotionComboGroup.setComboPriceMax(comboPriceMax);

                        sdkPromotionComboGroupList.add(sdkPromotionComboGroup);
                        cursor.moveToNext();
                    }
                }
            }
            cursor.close();
        }

        // Ascending by the rule's sort value; a group whose sort value is null is placed first.
        if (ListUtil.isNotEmpty(sdkPromotionComboGroupList)) {
            Collections.sort(sdkPromotionComboGroupList, new Comparator<SdkPromotionComboGroup>() {
                @Override
                public int compare(SdkPromotionComboGroup o1, SdkPromotionComboGroup o2) {
                    Integer o1SortValue = o1.getSdkPromotionRule().getSortValue();
                    Integer o2SortValue = o2.getSdkPromotionRule().getSortValue();

                    if (o1SortValue == null) {
                        return -1;
                    }
                    if (o2SortValue == null) {
                        return 1;
                    }
                    return o1SortValue.intValue() - o2SortValue.intValue();
                }
            });
        }

        return sdkPromotionComboGroupList;
    }

    /**
     * Builds the top category list. On the shop path a synthetic combo category with uid -998 goes
     * first when combo groups exist, and outside mode 2 a pass product category with uid -997
     * follows when pass products exist; both carry category uid 0. The database categories are
     * appended after them, with the cashier permission check result passed to the query.
     */
    public List<SdkCategoryOption> loadCategoryOptions(boolean isRSHop, boolean isStockView) {
        List<SdkCategoryOption> sdkCategoryOptions = new LinkedList<>();

        if (isRSHop) {

            // Side effect: comboGroups is refreshed here and passProductItems below, and
            // loadCategories relies on comboGroups afterwards.
            comboGroups = loadComboGroups(true);
            if (comboGroups.size() > 0) {
                SdkCategory sdkComboCategory = new SdkCategory(-998L);
                sdkComboCategory.setEnable(1);
                sdkComboCategory.setName(PosApplication.getInstance().getString(R.string.combo_ctg));
                SdkCategoryOption sdkCategoryOption = new SdkCategoryOption();
                sdkCategoryOption.setSdkCategory(sdkComboCategory);
                sdkCategoryOption.setDiscount(NumberUtil.HUNDRED);
                sdkCategoryOption.seteShopDisplayName(PosApplication.getInstance().getString(R.string.combo_ctg));
                sdkCategoryOption.setHideFromClient(false);
                sdkCategoryOption.setCategoryOrder(-1);
                sdkCategoryOption.setHideFromEShop(false);
                sdkCategoryOption.setCategoryUid(0L);
                sdkCategoryOptions.add(0, sdkCategoryOption);
            }

            if (sellMode != 2) {
                passProductItems = loadPassProductOptions();
                if (passProductItems.size() > 0) {
                    SdkCategory passProductCategory = new SdkCategory(-997L);
                    passProductCategory.setEnable(1);
                    passProductCategory.setName(PosApplication.getInstance().getString(R.string.pay_type_pass_product));
                    SdkCategoryOption sdkCategoryOption = new SdkCategoryOption();
                    sdkCategoryOption.setSdkCategory(passProductCategory);
                    sdkCategoryOption.setDiscount(NumberUtil.HUNDRED);
                    sdkCategoryOption.seteShopDisplayName(PosApplication.getInstance().getString(R.string.pay_type_pass_product));
                    sdkCategoryOption.setHideFromClient(false);
                    sdkCategoryOption.setCategoryOrder(-1);
                    sdkCategoryOption.setHideFromEShop(false);
                    sdkCategoryOption.setCategoryUid(0L);
                    sdkCategoryOptions.add(sdkCategoryOption);
                }
            }
        }

        List<SdkCategoryOption> onlineCategory = CategoryDao.getInstance().queryDisplayTopOptions(isStockView, GlobalState.checkCashierAuth(1393235727077015344L));
        sdkCategoryOptions.addAll(onlineCategory);

        LogUtil2.printLong("XXXXXXX categoryOptions = " + sdkCategoryOptions.size());
        for (SdkCategoryOption category : sdkCategoryOptions) {
            LogUtil2.printLong("categoryOption = " + category);
            LogUtil2.printLong("categoryOption.category = " + category.getSdkCategory());
            LogUtil2.printLong("categoryOption.category.name = " + category.getSdkCategory().getName());
        }

        return sdkCategoryOptions;
    }

    /**
     * The DAO gets the inverted flag, so showHiddenCategory true asks it not to filter; the result
     * is capped to the first 60 children.
     */
    public List<SdkCategoryOption> loadSubCategoryOptions(long parentId, boolean showHiddenCategory) {
        List<SdkCategoryOption> result = new LinkedList<>();

        List<SdkCategoryOption> onlineCategory = CategoryDao.getInstance().queryChildOptions(parentId, !showHiddenCategory);
        result.addAll(onlineCategory);

        if (result.size() > 60) {
            result = new LinkedList<>(result.subList(0, 60));
        }

        return result;
    }

    /**
     * Fills the shown product list with the products of a category, grouping products of the same series.
     */
    public void loadCategoryProducts(SdkCategoryOption categoryOption, int sellMode) {
        // Fills the shared GlobalState.categoryProducts in place, so each call replaces what the
        // last one loaded. Products of one series, the attribute5 value, or with the same barcode
        // prefix up to the last dash, are shown as one entry with hasMore and a price range. Other
        // products get an entry of their own with quantity 1.
        List<SdkProduct> sdkProductList = ProductDao.getInstance().queryProductsByCategories(sellMode, isStockCheckRequired(), categoryOption.getSdkCategory().getUid());
        List<Product> result = GlobalState.categoryProducts;
        result.clear();

        BigDecimal price;
        for (SdkProduct sdkProduct : sdkProductList) {
            price = sdkProduct.getSellPrice();

            String fullBarcode = sdkProduct.getBarcode();
            // The barcode must not be null; pos is the last dash, and -1 means there is none.
            int pos = fullBarcode.lastIndexOf("-");
            String productSeries = sdkProduct.getAttribute5();

            if (pos > -1 || !TextUtils.isEmpty(productSeries)) {
                int size = result.size();
                boolean newGroup = true;
                for (int i = 0; i < size; i++) {
                    Product item = result.get(i);
                    // Series grouping: every entry of the same series is marked hasMore, and a
                    // product whose attribute7 is "1" takes over the entry, with its price as both
                    // minimum and maximum and its full barcode shown.
                    if (!TextUtils.isEmpty(productSeries)) {
                        String sr = item.getSdkProduct().getAttribute5();
                        String basicUnit = sdkProduct.getAttribute7();
                        if (sr != null && productSeries.equals(sr)) {
                            if (basicUnit != null && basicUnit.equals("1")) {
                                item.setSdkProduct(sdkProduct);
                                item.setShowMinPrice(price);
                                item.setShowMaxPrice(price);
                                item.setShowBarcode(fullBarcode);
                            }
                            item.setHasMore(true);
                            newGroup = false;
                        }
                    } else {
                        // Prefix grouping: the prefix keeps the dash, so A100-S and A100-M share
                        // A100- and the entry shows that prefix. A new price widens the range, so
                        // 10 to 10 with a new 12 becomes 10 to 12, and the first matching entry
                        // ends the search.
                        String barcodePrefix = fullBarcode.substring(0, pos + 1);
                        if (item.getSdkProduct().getBarcode().startsWith(barcodePrefix)) {
                            if (price.compareTo(item.getShowMinPrice()) < 0) {
                                item.setShowMinPrice(price);
                            } else if (price.compareTo(item.getShowMaxPrice()) > 0) {
                                item.setShowMaxPrice(price);
                            }
                            item.setShowBarcode(barcodePrefix);
                            item.setHasMore(true);
                            newGroup = false;
                            break;
                        }
                    }
                }

                // No matching entry: the product starts a new one with its own price and full
                // barcode.
                if (newGroup) {
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    product.setShowMinPrice(price);
                    product.setShowMaxPrice(price);
                    product.setShowBarcode(fullBarcode);
                    product.setHasMore(false);
                    result.add(product);
                }
            } else {
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                product.setShowMinPrice(price);
                product.setShowMaxPrice(price);
                product.setShowBarcode(fullBarcode);
                product.setHasMore(false);
                result.add(product);
            }
        }

        LogUtil2.printLong("result.size = " + result.size());
    }

    /**
     * Clears the sale and the LED display.
     */
    public void clearSellingData(boolean clearLogin) {
        clearSellingList(clearLogin, true);
    }

    /**
     * Resets the sale for the next customer: lines, totals, hang receipt, appointment, points,
     * coupons, combos and cash state, plus the static pendingProducts list. With clearLogin the
     * member data goes and the customer discount returns to 100. The customer display always gets
     * a clear event on the bus and through ClientDisplayClient, while the LED gets the cls command
     * only with syncLed.
     */
    public void clearSellingList(boolean clearLogin, boolean syncLed) {
        LogUtil2.printLong("SellingMrg clearSellingList");
        hasHangReceipt = false;
        fromTicket = false;
        isHangTicket = false;
        sellingData.products = new LinkedList<>();
        sellingData.resultPlus= new LinkedList<>();
        funProducts.clear();
        pendingProducts.clear();
         sellingData.heldProducts = new LinkedList<>();
        currentHangReceipt = null;
        sellingData.pendingAmount = BigDecimal.ZERO;
        sellingData.amount = BigDecimal.ZERO;
         sellingData.flagCode = "0";
        hangReceiptUid = 0;
        hangReceiptRemark = "";
        hasSyncedPay = false;
        // Temporary prices end with the sale.
        currentPrices.clear();

        if (clearLogin) {
            clearLoginMember();
            sellingData.customerDiscount = NumberUtil.HUNDRED;
        }
        currentProduct = null;
         sellingData.sdkRestaurantTables = null;
        sellingData.appliedCustomerPoint = BigDecimal.ZERO;
        sellingData.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        lastProduct = null;
        currentPosition = -1;
         sellingData.usePointEx = 0;
         sellingData.usePassProductOption = 0;
         sellingData.passCount = 0;
        sellingData.passProductAmount = BigDecimal.ZERO;
         sellingData.payPoint = BigDecimal.ZERO;
         sellingData.promotionCoupons = null;
         sellingData.entireDiscount = NumberUtil.HUNDRED;
        externalOrderNo = -1;

         sellingData.promotionCombos = null;
         sellingData.flagCode = "0";
         sellingData.remark = null;
        sellTicketUid = 0;
        sellPayments = new ArrayList<>(2);
         sellingData.bizCode = null;
        groupProducts.clear();
        sellingData.expectPromotions.clear();
         sellingData.cnt = 0;
        sellingData.guider = null;
        clearAppointment();
         sellingData.selectedUids.clear();
         sellingData.selfServiceOrder = null;
         sellingData.expectedEntireTotal = null;
        hangReceipts = null;
        sellingData.shoppingCard = null;

        clearCashState();

        if (syncLed) {
            LedHelper.send("cls", null, null);
        }
        ClientDisplayEvent event = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CLEAR);
        BusProvider.getInstance().post(event);
        ClientDisplayClient.offerClientDisplayEvent(event);
    }

    /**
     * Payable amount, extra charge and discount become null and the service fee zero; also run
     * when a recalculation returns no rows.
     */
    public void clearCashState() {
        sellingData.payableAmount = null;
        sellingData.extraCharge = null;
        sellingData.discountAmount = null;
        sellingData.serviceFeeAmount = BigDecimal.ZERO;
    }

    /**
     * Only the member data and the point and pass product choices are cleared; the customer
     * discount is left to the caller.
     */
    public void clearLoginMember() {
        sellingData.loginMember = null;
        sellingData.checkedPassProducts = null;
        sellingData.sdkShoppingCards = null;
        sellingData.customerCoupons = null;
        sellingData.customerTagMappings = null;
        sellingData.customerPets = null;
        sellingData.usePointEx = 0;
        sellingData.usePassProductOption = 0;
        sellingData.passCount = 0;
    }

    /**
     * Empties the lines and the selected uids but keeps the member, hang receipt and appointment;
     * the LED and customer display are always cleared.
     */
    public void clearSellingListOnly() {
         sellingData.products = new LinkedList<>();
         sellingData.resultPlus = new LinkedList<>();
        funProducts.clear();
         sellingData.heldProducts = new LinkedList<>();
        sellingData.passProductAmount = BigDecimal.ZERO;
         sellingData.selectedUids.clear();
        LedHelper.send("cls", null, null);
        ClientDisplayEvent event = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CLEAR);
        BusProvider.getInstance().post(event);
        ClientDisplayClient.offerClientDisplayEvent(event);
    }

    /**
     * Same as clearSellingListOnly but keeps the selected uids.
     */
    public void clearSellingListSimple() {
         sellingData.products = new LinkedList<>();
         sellingData.resultPlus = new LinkedList<>();
        funProducts.clear();
         sellingData.heldProducts = new LinkedList<>();
        sellingData.passProductAmount = BigDecimal.ZERO;
        LedHelper.send("cls", null, null);
        ClientDisplayEvent event = new ClientDisplayEvent(ClientDisplayEvent.TYPE_CLEAR);
        BusProvider.getInstance().post(event);
        ClientDisplayClient.offerClientDisplayEvent(event);
    }

    /**
     * weighAmount is a money value; the quantity is weighAmount / sell price with 3 decimals half
     * up, so 25.00 at 12.00 gives 2.083. weighAmount must be set and the price non-zero, since
     * BigDecimal division by zero throws. The line is added through addProduct and the value then
     * cleared.
     */
    public void setCustomerInfo(SdkProduct sdkProduct) {
        BigDecimal price = sdkProduct.getSellPrice();
        Product p = new Product(sdkProduct, this.weighAmount.divide(price, 3, RoundingMode.HALF_UP));
        this.addProduct(p);
        this.weighAmount = null;
    }

    /**
     * Searches with GlobalState.checkoutContext's sell mode, not this instance's, passing from
     * through to the DAO.
     */
    public List<SdkProduct> searchProducts(String keyword, int from) {
        return ProductDao.getInstance().searchProductsForSale(keyword, from, 0, GlobalState.checkoutContext.sellMode);
    }

    /**
     * Moves the current result lines aside and saves the member, point and pass product choices,
     * applied points and shopping cards. Lines are appended to backupProducts, so a second backup
     * before a restore keeps both sets. The member stays logged in; only the two lists are
     * emptied.
     */
    public void backupSellingState() {
         List<Product> resultPlus = sellingData.resultPlus;
        //Backup sellingData.
        if (resultPlus != null && resultPlus.size() > 0) {
            for (Product product : resultPlus) {
                backupProducts.add(product);
            }
        }
        backupMember = sellingData.loginMember;

        savedUsePointEx = sellingData.usePointEx;
        savedUsePassProductOption = sellingData.usePassProductOption;
        savedCustomerPoint = sellingData.appliedCustomerPoint;
        savedPassCount = sellingData.passCount;
        savedShoppingCards = sellingData.sdkShoppingCards;

        //cls sellingData.
        sellingData.products.clear();
        sellingData.resultPlus.clear();
        cachedShoppingCard = sellingData.shoppingCard;
    }

    /**
     * Puts the saved result lines back as the editable lines, so they keep their computed amounts
     * until the recalculation at the end replaces them. Member, point and pass product choices,
     * applied points and shopping cards are restored and the backup fields reset.
     */
    public void restoreSellingState() {
         sellingData.products.clear();
         sellingData.resultPlus.clear();

        if (backupProducts.size() > 0) {
            for (Product product : backupProducts) {
                 sellingData.products.add(product);
            }
            backupProducts.clear();
        }

        sellingData.loginMember = backupMember;

         sellingData.usePointEx = savedUsePointEx;
         sellingData.usePassProductOption = savedUsePassProductOption;
        sellingData.appliedCustomerPoint = savedCustomerPoint;
         sellingData.passCount = savedPassCount;
         sellingData.sdkShoppingCards = savedShoppingCards;

        savedCustomerPoint = BigDecimal.ZERO;

        sellingData.shoppingCard = cachedShoppingCard;

        backupProducts = new ArrayList<>();
        backupMember = null;
        savedCustomerPoint = null;
        savedShoppingCards = null;

        // The event carries a copy: its handler clears sellingData.products before it adds the
        // event's lines, which would also empty the same list.
        CaculateEvent cEvent = new CaculateEvent(new ArrayList<>(sellingData.products));
        BusProvider.getInstance().post(cEvent);
        recalculate();
    }

    /**
     * Converts a ticket item into a selling product.
     */
    public static final Product toProduct(SdkTicketItem ticketItem) {
        // Null when the ticket item has no SdkProduct. Amount, tax, service fee, discounts and
        // package come from the stored ticket item, so nothing is recalculated here.
        SdkProduct sdkProduct = ticketItem.getSdkProduct();
        if (sdkProduct != null) {
            // A product without barcode takes the ticket item's name, which renames the SdkProduct
            // object itself.
            if (TextUtils.isEmpty(sdkProduct.getBarcode()) && !TextUtils.isEmpty(ticketItem.getName())) {
                sdkProduct.setName(ticketItem.getName());
            }
            Product product = new Product(sdkProduct, ticketItem.getQuantity());
            product.setAmount(ticketItem.getTotalAmount());
            product.setSdkGuiders(ticketItem.getSdkGuiders());
            List<String> discountTypeNames = ticketItem.getDiscountTypes();
            List<DiscountType> discountTypes = new ArrayList<>();
            // Each stored name must be a DiscountType constant, since Enum.valueOf throws for any
            // other name.
            if (discountTypeNames != null && discountTypeNames.size() > 0) {
                for (int i = 0; i < discountTypeNames.size(); i++) {
                    DiscountType discountType = DiscountType.valueOf(discountTypeNames.get(i));
                    if (discountType != null) {
                        discountTypes.add(discountType);
                    }
                }
            }
            List<SdkDiscountDetail> discountDetails = ticketItem.getDiscountDetails();
            if (ListUtil.isNotEmpty(discountDetails)) {
                product.setDiscountDetails(discountDetails);
            }
            product.setDiscountTypes(discountTypes);
            product.setPromotionDiscount(ticketItem.getDiscount());
            product.setRemarks(ticketItem.getRemarks());
            product.setTags(ticketItem.getSdkProductAttributes());
            product.setSdkCustomerPassProductCost(ticketItem.getSdkCustomerPassProductCost());
            product.setOldQty(ticketItem.getOldQty());
            product.setHangItemUid(ticketItem.getKitchenOrderItemUid());
            product.setTaxFee(ticketItem.getTaxFee());
            product.setServiceFee(ticketItem.getServiceFee());
            product.setPackageUid(ticketItem.getPackageUid());
            List<SdkGuider> sdkGuiders = ticketItem.getSdkGuiders();
            if (ListUtil.isNotEmpty(sdkGuiders)) {
                product.setSdkGuiders(sdkGuiders);
            } else {
                // Resolve the sale guiders against the known guiders
                List<SdkSaleGuider> sdkSaleGuiders = ticketItem.getSdkSaleGuiders();
                // Sale guiders are resolved by uid against GlobalState.sdkGuiders, and uids not
                // found there are dropped. Without sale guiders the product keeps the ticket
                // item's empty or null guider list.
                if (ListUtil.isNotEmpty(sdkSaleGuiders)) {
                    sdkGuiders = new ArrayList<>(sdkSaleGuiders.size());
                    for (SdkSaleGuider saleGuider : sdkSaleGuiders) {
                        for (SdkGuider guider : GlobalState.sdkGuiders) {
                            if (saleGuider.getGuiderUid() == guider.getUid()) {
                                sdkGuiders.add(guider);
                                break;
                            }
                        }
                    }
                }
                product.setSdkGuiders(sdkGuiders);
            }
            return product;
        }
        return null;
    }

    /**
     * Sends the ticket items to the ticket, kitchen and label printers as the print type requires.
     */
    public static void printTicket(Ticket ticket, List<SdkTicketItem> ticketItems, int printType) {
        // Print type 4 skips the ticket copy. The kitchen part below runs for the other types
        // except 0 and 5, sending items to kitchen printers either by product attribute flags or
        // by category printer lists. Each kitchen run ends with a product list receipt and product
        // labels for the same receipt type.
        PrintService printService = PrintService.getInstance();
        if (printType != 4) {
            // Per-category ticket printing: items are grouped by the printer uids of their
            // categories and one ticket job goes to each known printer; otherwise one job carries
            // all items.
            if (AppSettings.managerCommFunction == 4 && SettingsStore.isKitchenPrintByCategory()) {
                CateDao cateDao = CateDao.getInstance();
                Map<Long, List<SdkTicketItem>> printerItemsMap = new HashMap<>();
                for (SdkTicketItem ticketItem : ticketItems) {
                    // Printer uids are comma separated decimal numbers, and Long.parseLong throws
                    // on anything else. An item listed for several printers goes into each
                    // printer's list, and uids with no local printer are skipped.
                    List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{"" + ticketItem.getSdkProduct().getUid()});
                    if (cates.size() > 0) {
                        for (SyncCate cate : cates) {
                            String printerUids = cate.getPrinterUids();
                            if (printerUids != null && !printerUids.equals("")) {
                                String[] uids = printerUids.split(",");
                                for (String uid : uids) {
                                    Long printerUid = Long.parseLong(uid);
                                    List<SdkTicketItem> printerItems = printerItemsMap.get(printerUid);
                                    if (printerItems == null) {
                                        printerItems = new ArrayList<>(5);
                                    }
                                    printerItems.add(ticketItem);
                                    printerItemsMap.put(printerUid, printerItems);
                                }
                            }
                        }
                    }
                }
                for (Long printerUid : printerItemsMap.keySet()) {
                    List<SdkTicketItem> printerItems = printerItemsMap.get(printerUid);
                    if (printerItems != null && printerItems.size() != 0) {
                        for (LocalUserPrinter printer : GlobalState.localUserPrinters) {
                            if (printer.getSyncUserPrinter().getUid() == printerUid.longValue()) {
                                printService.addJob(new TicketPrintFormatter(ticket, printerItems, printType, null, printer.getSyncUserPrinter().getName()));
                                break;
                            }
                        }
                    }
                }
            } else {
                printService.addJob(new TicketPrintFormatter(ticket, ticketItems, printType, null));
            }
        }
        // Kitchen output runs for print types other than 0 and 5; for types 1, 6 and 3 it runs
        // only with retailUseKitchen. Type 6 for a hang receipt stops here.
        if ((printType != 1 && printType != 6 && printType != 3 || AppSettings.retailUseKitchen) && printType != 0 && printType != 5) {
            if (printType == 6 && ticket.getIsHangReceipt() == 1) {
                return;
            }
            int kitchenOrderFlag;
            int receiptType;
            // The print type decides the kitchen order flag and receipt type: 1 is a deletion with
            // receipt 1, 6 a reversal with receipt 1 using the web variant when the ticket has a
            // web order number, 3 a normal order with receipt 8, and any other type a normal order
            // with receipt 0.
            if (printType == 1) {
                kitchenOrderFlag = KitchenOrder.ORDER_STATE_DEL;
                receiptType = 1;
            } else if (printType == 6) {
                kitchenOrderFlag = !TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo()) ? KitchenOrder.ORDER_STATE_REVERSE_WEB : KitchenOrder.ORDER_STATE_REVERSE;
                receiptType = 1;
            } else if (printType == 3) {
                kitchenOrderFlag = KitchenOrder.ORDER_STATE_NORMAL;
                receiptType = 8;
            } else {
                kitchenOrderFlag = KitchenOrder.ORDER_STATE_NORMAL;
                receiptType = 0;
            }
            if (!SettingsStore.isKitchenPrintByCategory()) {
                // Items are routed to kitchen printers 1 to 3 by their attribute flags, all flagged items to printer 0
                List<SdkTicketItem> flaggedItems = new ArrayList<>();
                List<SdkTicketItem> printer1Items = new ArrayList<>();
                List<SdkTicketItem> printer2Items = new ArrayList<>();
                List<SdkTicketItem> printer3Items = new ArrayList<>();
                // A y in attribute2, 3 or 4, in any case, sends the item to kitchen printer 1, 2
                // or 3, and each flagged item goes once into the list for printer 0. An item
                // flagged in attribute2 and attribute4 prints on 1 and 3 and once on 0.
                for (SdkTicketItem ticketItem : ticketItems) {
                    String attribute2 = ticketItem.getSdkProduct().getAttribute2();
                    boolean flagged;
                    if (attribute2 != null && attribute2.equalsIgnoreCase("y")) {
                        printer1Items.add(ticketItem);
                        flaggedItems.add(ticketItem);
                        flagged = true;
                    } else {
                        flagged = false;
                    }
                    String attribute3 = ticketItem.getSdkProduct().getAttribute3();
                    if (attribute3 != null && attribute3.equalsIgnoreCase("y")) {
                        printer2Items.add(ticketItem);
                        if (!flagged) {
                            flaggedItems.add(ticketItem);
                            flagged = true;
                        }
                    }
                    String attribute4 = ticketItem.getSdkProduct().getAttribute4();
                    if (attribute4 != null && attribute4.equalsIgnoreCase("y")) {
                        printer3Items.add(ticketItem);
                        if (!flagged) {
                            flaggedItems.add(ticketItem);
                        }
                    }
                }
                // The same two keys are reused for each index through setIndex. For every index
                // with items, a kitchen order is printed if a kitchen order printer exists and a
                // dispatcher job is queued if a dispatcher printer exists, so both can print.
                SupportPrintType kitchenJobKey = new SupportPrintType(KitchenReceiptDispatcher.class, 1L);
                SupportPrintType kitchenOrderKey = new SupportPrintType(KitchenOrder.class, 1L);
                if (printer1Items.size() > 0) {
                    if (printService.hasPrinter(kitchenOrderKey)) {
                        ManagerHangReceipt.printKitchenOrder(ticket, null, printer1Items, 1L, kitchenOrderFlag, null, null);
                    }
                    if (printService.hasPrinter(kitchenJobKey)) {
                        KitchenReceiptDispatcher kitchenPrintJob = new KitchenReceiptDispatcher(ticket, printer1Items, 1L, true);
                        kitchenPrintJob.setMode(receiptType);
                        printService.addJobAt(kitchenPrintJob, 1L);
                    }
                }
                if (printer2Items.size() > 0) {
                    kitchenJobKey.setIndex(2L);
                    kitchenOrderKey.setIndex(2L);
                    if (printService.hasPrinter(kitchenOrderKey)) {
                        ManagerHangReceipt.printKitchenOrder(ticket, null, printer2Items, 2L, kitchenOrderFlag, null, null);
                    }
                    if (printService.hasPrinter(kitchenJobKey)) {
                        KitchenReceiptDispatcher kitchenPrintJob = new KitchenReceiptDispatcher(ticket, printer2Items, 2L, true);
                        kitchenPrintJob.setMode(receiptType);
                        printService.addJobAt(kitchenPrintJob, 2L);
                    }
                }
                if (printer3Items.size() > 0) {
                    kitchenJobKey.setIndex(3L);
                    kitchenOrderKey.setIndex(3L);
                    if (printService.hasPrinter(kitchenOrderKey)) {
                        ManagerHangReceipt.printKitchenOrder(ticket, null, printer3Items, 3L, kitchenOrderFlag, null, null);
                    }
                    if (printService.hasPrinter(kitchenJobKey)) {
                        KitchenReceiptDispatcher kitchenPrintJob = new KitchenReceiptDispatcher(ticket, printer3Items, 3L, true);
                        kitchenPrintJob.setMode(receiptType);
                        printService.addJobAt(kitchenPrintJob, 3L);
                    }
                }
                if (flaggedItems.size() > 0) {
                    kitchenJobKey.setIndex(0L);
                    kitchenOrderKey.setIndex(0L);
                    if (printService.hasPrinter(kitchenOrderKey)) {
                        ManagerHangReceipt.printKitchenOrder(ticket, null, flaggedItems, 0L, kitchenOrderFlag, null, null);
                    }
                    if (printService.hasPrinter(kitchenJobKey)) {
                        KitchenReceiptDispatcher kitchenPrintJob = new KitchenReceiptDispatcher(ticket, flaggedItems, 0L, true);
                        kitchenPrintJob.setMode(receiptType);
                        printService.addJobAt(kitchenPrintJob, 0L);
                    }
                }
            } else {
                // Category routing for the kitchen: the same grouping as the ticket copy above,
                // after which each printer gets either a dispatcher job or a kitchen order by its
                // device type.
                CateDao cateDao = CateDao.getInstance();
                HashMap<Long, List<SdkTicketItem>> printerItemsMap = new HashMap<>();
                for (SdkTicketItem ticketItem : ticketItems) {
                    List<SyncCate> cates = cateDao.queryCates("productUid=?", new String[]{"" + ticketItem.getSdkProduct().getUid()});
                    if (cates.size() > 0) {
                        for (SyncCate cate : cates) {
                            String printerUids = cate.getPrinterUids();
                            if (printerUids != null && !printerUids.equals("")) {
                                String[] uids = printerUids.split(",");
                                for (String uid : uids) {
                                    Long printerUid = Long.parseLong(uid);
                                    List<SdkTicketItem> printerItems = printerItemsMap.get(printerUid);
                                    if (printerItems == null) {
                                        printerItems = new ArrayList<>(5);
                                    }
                                    printerItems.add(ticketItem);
                                    printerItemsMap.put(printerUid, printerItems);
                                }
                            }
                        }
                    }
                }
                for (Long printerUid : printerItemsMap.keySet()) {
                    List<SdkTicketItem> printerItems = printerItemsMap.get(printerUid);
                    if (printerItems != null && printerItems.size() != 0) {
                        for (LocalUserPrinter printer : GlobalState.localUserPrinters) {
                            long uid = printer.getSyncUserPrinter().getUid();
                            if (uid == printerUid.longValue()) {
                                // Printers of device type 0 get a print job. Others receive the
                                // order through ManagerHangReceipt.printKitchenOrder.
                                if (printer.getDeviceType() == 0) {
                                    KitchenReceiptDispatcher kitchenPrintJob = new KitchenReceiptDispatcher(ticket, printerItems, printerUid.longValue(), true);
                                    kitchenPrintJob.setMode(receiptType);
                                    printService.addJobAt(kitchenPrintJob, printerUid.longValue());
                                    break;
                                }
                                ManagerHangReceipt.printKitchenOrder(ticket, null, printerItems, uid, kitchenOrderFlag, null, null);
                                break;
                            }
                        }
                    }
                }
            }
            // Every item goes on the product list receipt and the labels, whether or not a kitchen
            // printer took it; toProduct gives null for items without SdkProduct.
            List<Product> products = new ArrayList<>(ticketItems.size());
            for (SdkTicketItem ticketItem : ticketItems) {
                products.add(toProduct(ticketItem));
            }
            ReceiptTextBuilder productListPrintJob = new ReceiptTextBuilder(ticket, products, 0L);
            productListPrintJob.setReceiptType(receiptType);
            printService.addJob(productListPrintJob);
            GlobalState.printProductLabels(ticket, products, receiptType);
        }
    }

    /**
     * Loads the items of a ticket into the selling list.
     */
    public void restoreFromTicket(Ticket ticket, List<SdkTicketItem> ticketItems) {
        // Replaces the selling lines with the ticket's items and recalculates, so amounts and
        // discounts are priced again from the carried types, discount, tags and guiders. Tax,
        // service fee and package are not copied; the rows built by the recalculation supply them.
        List<Product> products = new LinkedList<>();
        for (SdkTicketItem ticketItem : ticketItems) {
            Product product = new Product(ticketItem.getSdkProduct(), ticketItem.getQuantity());
            product.setAmount(ticketItem.getTotalAmount());
            List<String> discountTypeNames = ticketItem.getDiscountTypes();
            List<DiscountType> discountTypes = new ArrayList<>();
            if (discountTypeNames != null && discountTypeNames.size() > 0) {
                for (String discountTypeName : discountTypeNames) {
                    DiscountType discountType = DiscountType.valueOf(discountTypeName);
                    if (discountType != null) {
                        discountTypes.add(discountType);
                    }
                }
            }
            product.setDiscountTypes(discountTypes);
            product.setPromotionDiscount(ticketItem.getDiscount());
            product.setRemarks(ticketItem.getRemarks());
            product.setSdkGuiders(ticketItem.getSdkGuiders());
            product.setTags(ticketItem.getSdkProductAttributes());
            product.setDisableMergeAndSplit(ticketItem.getDisableMergeAndSplit());
            product.setPromotionPassProductUid(ticketItem.getPromotionPassProductUid());
            products.add(product);
        }
        // The list is replaced, so lines added before are dropped.
        sellingData.products = products;
        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // Only a ticket customer with a non-zero uid replaces the logged-in member; otherwise the
        // current member stays.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0L) {
            sellingData.loginMember = sdkCustomer;
        }
        fromTicket = true;
        if (ticket.getIsHangReceipt() == 1) {
            isHangTicket = true;
        } else {
            isHangTicket = false;
        }
        // Wholesale tickets also bring back the guider, stock flow type and warehouse user.
        if (GlobalState.isWholesaleIndustry()) {
            sellingData.guider = ticket.getSdkGuider();
            sellingData.stockFlowType = ticket.getStockFlowType();
            sellingData.warehouseUserId = ticket.getWarehouseUserId();
            sellingData.warehouseUserName = ticket.getWarehouseUserName();
        }
        recalculateDelayed();
    }

    /**
     * Reverses a ticket: restores stock, books the reversal and gives back used pass product times.
     */
    public void reverseTicket(Ticket ticket, List<SdkTicketItem> ticketItems) {
        // Returns at once for a ticket already reversed; the flag is set on the in-memory ticket
        // before any other step, so a second call does nothing.
        if (ticket.getSdkTicket().getReversed() == 1) {
            return;
        }
        ticket.getSdkTicket().setReversed(1);
        LogUtil2.printLong("DDDDDD sdkTicketItems.size = " + ticketItems.size());
        // Stock is adjusted for the items, with the refund flag telling TicketSync which way to
        // move it.
        TicketSync.adjustTicketItemStock(ticketItems, ticket.getSdkTicket().getRefund() == 1);
        List<SdkTicketPayment> sdkTicketpayments = ticket.getSdkTicketpayments();
        BigDecimal paidAmount = BigDecimal.ZERO;
        for (SdkTicketPayment payment : sdkTicketpayments) {
            String payMethod = payment.getPayMethod();
            // Payments with either of these two method names are left out of the paid amount
            // booked for the cashier.
            if (!payMethod.equals("\u6b21\u5361") && !payMethod.equals("\u8d4a\u8d26")) {
                paidAmount = paidAmount.add(payment.getAmount());
            }
        }
        SdkTicket sdkTicket = ticket.getSdkTicket();
        // Books the reversal in the cashier data with the paid amount, payments, web order number,
        // tax, service fee and the pass product data of the items.
        GlobalState.cashierData.saveReceiptData(true, sdkTicket.getRefund() == 1, paidAmount, sdkTicketpayments,
                sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket.getServiceFee(), TicketUtil.promotionPassDataFromItems(ticketItems));
        LogUtil2.printLong("DDDDDD uuuu selectedOrder.getSentState() = " + ticket.getSentState());
        ticket.setReverCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        ticket.setReverTime(DateUtils.getNowDateTimeString());
        // sentState 0 becomes 5 and any other value becomes 1; the ticket is saved together with
        // the reversal cashier and time.
        ticket.setSentState(ticket.getSentState() == 0 ? 5 : 1);
        TicketDao.getInstance().updateTicket(ticket);
        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        if (sdkCustomer != null && sdkCustomer.getUid() != 0L) {
            CustomerPassProductTable customerPassProductTable = CustomerPassProductTable.getInstance();
            for (SdkTicketItem ticketItem : ticketItems) {
                List<String> discountTypes = ticketItem.getDiscountTypes();
                // Only items paid with a pass product discount, on a ticket with a real customer,
                // change the pass product's remaining uses.
                if (discountTypes != null && discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                    List<SyncCustomerPassProduct> passProducts = customerPassProductTable.queryPassProducts("uid=?",
                            new String[]{"" + ticketItem.getSdkCustomerPassProductCost().getUid()});
                    if (passProducts.size() > 0) {
                        SyncCustomerPassProduct passProduct = passProducts.get(0);
                        Integer availableTimes = passProduct.getAvailableTimes();
                        if (availableTimes != null) {
                            // Reversing a sale gives the uses back and reversing a refund takes
                            // them again, by the item quantity as an int: 3 left and a line of 2
                            // become 5 after a sale reversal and 1 after a refund reversal. A null
                            // count is left alone.
                            if (ticket.getSdkTicket().getRefund() == 0) {
                                passProduct.setAvailableTimes(availableTimes.intValue() + ticketItem.getQuantity().intValue());
                            } else {
                                passProduct.setAvailableTimes(availableTimes.intValue() - ticketItem.getQuantity().intValue());
                            }
                            customerPassProductTable.update(passProduct);
                        }
                    }
                }
            }
        }
    }

    /**
     * Name with attribute6 in parentheses when set: Tea and Large give Tea(Large).
     */
    public static String getDisplayName(SdkProduct product) {
        StringBuilder builder = new StringBuilder(product.getName());
        if (!TextUtils.isEmpty(product.getAttribute6())) {
            builder.append("(");
            builder.append(product.getAttribute6());
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Examples: attribute1 M and attribute2 Red give M,Red; attribute1 y alone gives an empty
     * string, as does a product with none of attribute1, 2, 4, 5 or 6 set.
     */
    public static String getSpecDescription(SdkProduct product) {
        StringBuilder builder = new StringBuilder(16);
        String attribute6 = product.getAttribute6();
        // Uses attribute6 alone when it is set. Otherwise attribute1 and attribute2 are used
        // unless they hold y/n flags; printTicket reads y in attribute2 as a kitchen printer flag.
        // The article number, from attribute5 or else attribute4, is added only with
        // industryIndex 2 or with showArticleNo in an article number industry. It follows
        // the escaped label when text precedes it.
        if (!StringUtils.isBlank(attribute6)) {
            builder.append(attribute6);
        } else {
            String attribute1 = product.getAttribute1();
            String attribute2 = product.getAttribute2();
            if (attribute1 == null || attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n")) {
                attribute1 = null;
            }
            if (attribute2 == null || attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n")) {
                attribute2 = null;
            }
            String attribute4 = product.getAttribute4();
            String attribute5 = product.getAttribute5();
            if (!StringUtils.isBlank(attribute1) || !StringUtils.isBlank(attribute2) || !TextUtils.isEmpty(attribute4)
                    || !TextUtils.isEmpty(attribute5)) {
                boolean appended = false;
                if (!StringUtils.isBlank(attribute1)) {
                    builder.append(attribute1);
                    appended = true;
                }
                if (!StringUtils.isBlank(attribute2)) {
                    if (appended) {
                        builder.append(",");
                    }
                    builder.append(attribute2);
                }
                if ((AppSettings.industryIndex == 2 || AppSettings.showArticleNo && GlobalState.isFashionMode())
                        && (!TextUtils.isEmpty(attribute5) || !TextUtils.isEmpty(attribute4))) {
                    if (builder.length() > 0) {
                        builder.append(",\u8d27\u53f7\uff1a");
                    }
                    if (!TextUtils.isEmpty(attribute5)) {
                        builder.append(attribute5);
                    } else {
                        builder.append(attribute4);
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * Name only, or with withSpec the spec in parentheses built like getSpecDescription but
     * without the article number: Shirt with attribute1 M and attribute2 y gives Shirt(M).
     */
    public static String getProductName(SdkProduct product, boolean withSpec) {
        StringBuilder builder = new StringBuilder(16);
        builder.append(product.getName());
        if (withSpec) {
            String attribute6 = product.getAttribute6();
            if (!StringUtils.isBlank(attribute6)) {
                builder.append("(");
                builder.append(attribute6);
                builder.append(")");
            } else {
                String attribute1 = product.getAttribute1();
                String attribute2 = product.getAttribute2();
                if (attribute1 == null || attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n")) {
                    attribute1 = null;
                }
                if (attribute2 == null || attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n")) {
                    attribute2 = null;
                }
                if (!StringUtils.isBlank(attribute1) || !StringUtils.isBlank(attribute2)) {
                    builder.append("(");
                    boolean appended = false;
                    if (!StringUtils.isBlank(attribute1)) {
                        builder.append(attribute1);
                        appended = true;
                    }
                    if (!StringUtils.isBlank(attribute2)) {
                        if (appended) {
                            builder.append(",");
                        }
                        builder.append(attribute2);
                    }
                    builder.append(")");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Builds the shown groups from the discount result: combo groups and single products.
     */
    public static CopyOnWriteArrayList<GroupProduct> buildGroupProducts(DiscountCalculation discountResult, List<Product> shoppingCart) {
        LogUtil2.printLong("AppConfig.shoppingCarCombined = " + AppSettings.enableTouchDisplay);
        // Only groups without coupon are shown. A group with no promotion rule yields one
        // single-product group per basket item, merged or split by the touch display setting. A
        // rule group whose discount types include a supported combo type becomes one combo
        // GroupProduct, and any other rule group is split into singles the same way. Basket items
        // without a matching cart product are left out.
        List<BasketItemDiscountGroup> groups = discountResult.getGroupsWithoutCoupon();
        GroupProduct groupProduct;
        CopyOnWriteArrayList<GroupProduct> result = new CopyOnWriteArrayList<>();
        for (BasketItemDiscountGroup g : groups) {
            Long promotionRuleUid = g.getPromotionRuleUid();
            if (promotionRuleUid == null || promotionRuleUid.longValue() == 0L) {
                for (BasketItemDiscount d : g.getBasketItemDiscounts(AppSettings.enableTouchDisplay ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT)) {
                    for (BasketItem kb : d.getBasketItems()) {
                        Product p = toSellingProduct(d, kb, shoppingCart, BigDecimal.ONE);
                        if (p != null) {
                            LogUtil2.printLong("product = " + p.getSdkProduct().getName() + ", qty = " + kb.getQuantity());
                            groupProduct = new GroupProduct();
                            groupProduct.setMainProduct(p);
                            result.add(groupProduct);
                        }
                    }
                }
            } else {
                // Only the first basket item discount's composites decide the combo type.
                List<DiscountComposite> discountComposites = g.getBasketItemDiscounts(AppSettings.enableTouchDisplay ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT).get(0).getDiscountComposites();
                List<SdkPromotionComboGroup> comboGroups = null;
                String discountTypeName = null;
                // The break leaves only the inner loop, so when several supported types match, the
                // last one in supportDiscountTypes order sets the type and the combo group query.
                for (String discountType : GroupProduct.supportDiscountTypes) {
                    for (DiscountComposite composite : discountComposites) {
                        String discountTypeName2 = composite.getDiscountType().name();
                        if (discountType.equals(discountTypeName2)) {
                            comboGroups = PromotionComboGroupTable.getInstance()
                                    .queryComboGroups("promotionRuleUid=?",
                                            new String[]{"" + composite.getPromotionRuleCredential().getPromotionRuleUid()});
                            discountTypeName = discountType;
                            break;
                        }
                    }
                }
                if (discountTypeName != null) {
                    groupProduct = new GroupProduct();
                    // The first combo group row of the rule supplies the uid, name and package
                    // data.
                    SdkPromotionComboGroup sdkPromotionComboGroup = comboGroups.get(0);
                    groupProduct.setGroupUid(sdkPromotionComboGroup.getUid());
                    groupProduct.setGroupName(sdkPromotionComboGroup.getComboName());
                    groupProduct.setPromotionComboGroup(sdkPromotionComboGroup);
                    groupProduct.setGroupType(discountTypeName);
                    groupProduct.setGroupQty(g.getQuantity());
                    groupProduct.setGroupSubtotal(g.getTotalAmountAfterDiscountAppliedWithAdditionalPrice());
                    // Members are always taken merged, whatever the display setting, and each gets
                    // the group quantity as its combo use count.
                    List<BasketItemDiscount> basketItemDiscounts = g.getBasketItemDiscounts(BasketItemDiscountMergeType.MERGE);
                    List<Product> productList = new ArrayList<Product>(basketItemDiscounts.size());

                    // Sum of the attribute surcharges of the group's products
                    BigDecimal totalAttributePrice = BigDecimal.ZERO;
                    for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
                        for (BasketItem kb : basketItemDiscount.getBasketItems()) {
                            Product p = toSellingProduct(basketItemDiscount, kb, shoppingCart, g.getQuantity());
                            if (p != null) {
                                productList.add(p);
                                List<SdkProductAttribute> tags = p.getTags();
                                if (ListUtil.isNotEmpty(tags)) {
                                    for (SdkProductAttribute tag : tags) {
                                        BigDecimal attributeValue = NumberUtil.toBigDecimal(tag.getAttributeValue());
                                        if (attributeValue.compareTo(BigDecimal.ZERO) != 0) {
                                            totalAttributePrice = totalAttributePrice.add(attributeValue.multiply(p.getQty()));
                                        }
                                    }
                                }
                            }
                        }
                        LogUtil2.printLong("subProducts = " + productList.size());
                        groupProduct.setGroupProducts(productList);
                    }

                    // The original price leaves out the members' surcharges: a subtotal of 58.00
                    // with surcharges of 2.00 × 3 gives 52.00.
                    groupProduct.setGroupOriginalPrice(groupProduct.getGroupSubtotal().subtract(totalAttributePrice));

                    result.add(groupProduct);
                } else {
                    for (BasketItemDiscount d : g.getBasketItemDiscounts(AppSettings.enableTouchDisplay ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT)) {
                        for (BasketItem kb : d.getBasketItems()) {
                            Product p = toSellingProduct(d, kb, shoppingCart, BigDecimal.ONE);
                            if (p != null) {
                                groupProduct = new GroupProduct();
                                groupProduct.setMainProduct(p);
                                result.add(groupProduct);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Modes below 3 and mode 6 use the shop path, which also turns on the stock view. The top list
     * and the child map are rebuilt from the database, and under two company settings empty
     * categories are then pruned. Pruning loads each category's products into
     * GlobalState.categoryProducts, which afterwards holds the products of the last category
     * checked.
     */
    public void loadCategories() {
        LogUtil2.printLong("loadCategory");

        int sellMode = GlobalState.checkoutContext.sellMode;
        boolean isRSHop = sellMode < 3 || sellMode == 6;
        GlobalState.categoryOptions = loadCategoryOptions(isRSHop, GlobalState.checkoutContext.isCategoryCombined || isRSHop);

        GlobalState.categoryOptionMap.clear();
        for (Iterator<SdkCategoryOption> iterator = GlobalState.categoryOptions.iterator(); iterator.hasNext(); ) {
            SdkCategoryOption categoryOption = iterator.next();

            loadChildCategories(categoryOption, isRSHop);

            // Only these companies hide empty categories
            List<SdkCategoryOption> childCategories = GlobalState.categoryOptionMap.get(categoryOption.getCategoryUid());
            if (!AppSettings.company.equalsIgnoreCase("elc") && !AppSettings.company.equalsIgnoreCase("tyro")) {
                continue;
            }
            // The combo category stays only while combo groups exist; the pass product category is
            // always dropped on this path.
            if (categoryOption.getSdkCategory().getUid() == -998L) {
                if (comboGroups.size() == 0) {
                    iterator.remove();
                }
                continue;
            }
            if (categoryOption.getSdkCategory().getUid() == -997L) {
                iterator.remove();
                continue;
            }
            // A top category stays if it has products or at least one child with products;
            // children without products are removed from both the list and the map. Only direct
            // children are checked.
            GlobalState.checkoutContext.loadCategoryProducts(categoryOption, GlobalState.checkoutContext.sellMode);
            boolean gotProduct = GlobalState.categoryProducts.size() > 0;
            if (ListUtil.isEmpty(childCategories) && !gotProduct) {
                iterator.remove();
                continue;
            }

            if (ListUtil.isNotEmpty(childCategories)) {
                for (Iterator<SdkCategoryOption> childIterator = childCategories.iterator(); childIterator.hasNext(); ) {
                    SdkCategoryOption childCategoryOption = childIterator.next();
                    GlobalState.checkoutContext.loadCategoryProducts(childCategoryOption, GlobalState.checkoutContext.sellMode);
                    if (GlobalState.categoryProducts.size() > 0) {
                        gotProduct = true;
                    } else {
                        childIterator.remove();
                        GlobalState.categoryOptionMap.remove(childCategoryOption.getCategoryUid());
                    }
                }
                if (!gotProduct) {
                    iterator.remove();
                    GlobalState.categoryOptionMap.remove(categoryOption.getCategoryUid());
                }
            }
        }
    }

    /**
     * Depth first: each level's children are stored under the parent's uid, linked to their
     * parent, and searched in turn; isRSHop is passed to the query as its filter flag.
     */
    private void loadChildCategories(SdkCategoryOption categoryOption, boolean isRSHop) {
        List<SdkCategoryOption> subCategoryOptions = CategoryDao.getInstance().queryChildOptions(categoryOption.getCategoryUid(), isRSHop);
        if (subCategoryOptions.size() > 0) {
            GlobalState.categoryOptionMap.put(categoryOption.getCategoryUid(), subCategoryOptions);
            for (SdkCategoryOption subCategoryOption : subCategoryOptions) {
                subCategoryOption.setParentCategoryOption(categoryOption);
                loadChildCategories(subCategoryOption, isRSHop);
            }
        }
    }

    /**
     * Builds recommendations from the current groups, returning an empty list when no rule exists.
     * The cart's single products, their categories and their tags are collected, and each rule's
     * criteria add products to recommendProducts. Products already in the cart are then skipped,
     * and each remaining one is wrapped with quantity 1 and its sell price. Combo groups have no
     * main product, so their members count neither as cart products nor for categories and tags.
     */
    public List<Product> loadRecommendProducts2() {
        groupedProductUids.clear();
        categoryUids.clear();
        recommendProducts.clear();
        recommendRules.clear();
        productTagUids.clear();

        recommendRules = RecommendationRuleDao.getInstance().query(null, null);
        List<Product> products = new ArrayList<>();
        if (ListUtil.isEmpty(recommendRules)) {
            return products;
        }

        int size = groupProducts.size();
        for (int j = 0; j < size; j++) {
            if (groupProducts.get(j) != null && groupProducts.get(j).getMainProduct() != null) {
                groupedProductUids.add(Long.valueOf(groupProducts.get(j).getMainProduct().getSdkProduct().getUid()));
            }
        }

        for (int i = 0; i < groupProducts.size(); i++) {
            if (groupProducts.get(i) != null && groupProducts.get(i).getMainProduct() != null) {
                long categoryUid = groupProducts.get(i).getMainProduct().getSdkProduct().getCategoryUid();
                if (!categoryUids.contains(categoryUid)) {
                    categoryUids.add(Long.valueOf(categoryUid));
                }
            }
        }

        if (groupedProductUids != null && groupedProductUids.size() > 0) {
            for (int i = 0; i < groupedProductUids.size(); i++) {
                long productUid = groupedProductUids.get(i).longValue();
                // Tag uids may repeat; they are only used with contains.
                for (SdkProductTagMapping converity : ProductTagMappingDao.getInstance().queryProductTagMappings("productUid=?", new String[]{"" + productUid})) {
                    productTagUids.add(Long.valueOf(converity.getProductTagUid()));
                }
            }
        }
        if (recommendRules != null && recommendRules.size() > 0) {
            for (int i = 0; i < recommendRules.size(); i++) {
                SdkRecommenDationRule sdkRecommenDationRule = recommendRules.get(i);
                long ruleUid = sdkRecommenDationRule.getUid();
                List<SdkRecommenDationCriteria> sdkRecommenDationCriterias = RecommendationCriteriaDao.getInstance().query("ruleUid=?", new String[]{"" + ruleUid});
                if (sdkRecommenDationCriterias != null && sdkRecommenDationCriterias.size() > 0) {
                    // All three checks run for every rule, so a rule can fire more than once;
                    // addRecommendRule skips products already collected.
                    addRecommendByProducts(sdkRecommenDationCriterias);
                    addRecommendByCategory(sdkRecommenDationCriterias);
                    addRecommendByTag(sdkRecommenDationCriterias);
                }
            }
        }

        if (recommendProducts != null && recommendProducts.size() > 0) {
            for (SdkProduct sdkProduct : recommendProducts) {
                if (groupedProductUids.contains(sdkProduct.getUid())) {
                    continue;
                }
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                BigDecimal price = sdkProduct.getSellPrice();
                product.setShowMinPrice(price);
                product.setShowMaxPrice(price);
                product.setShowBarcode(sdkProduct.getBarcode());
                product.setHasMore(false);
                products.add(product);
            }
        }
        return products;
    }

    /**
     * For include type 2 productTag criteria, the rule fires when the tag is on no cart product,
     * once per such criterion.
     */
    private void addRecommendByTag(List<SdkRecommenDationCriteria> sdkRecommenDationCriterias) {
        for (int j = 0; j < sdkRecommenDationCriterias.size(); j++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = sdkRecommenDationCriterias.get(j);
            int includeType = sdkRecommenDationCriteria.getIncludeType();
            String entityType = sdkRecommenDationCriteria.getEntityType();
            long entityKey = sdkRecommenDationCriteria.getEntityKey();
            long ruleUid = sdkRecommenDationCriteria.getRuleUid();
            if (includeType == 2) {
                if ("productTag".equalsIgnoreCase(entityType) && !productTagUids.contains(entityKey)) {
                    addRecommendRule(ruleUid);
                }

            }
        }
    }

    /**
     * Same as addRecommendByTag, for category criteria against the cart's category uids.
     */
    private void addRecommendByCategory(List<SdkRecommenDationCriteria> sdkRecommenDationCriterias) {
        for (int j = 0; j < sdkRecommenDationCriterias.size(); j++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = sdkRecommenDationCriterias.get(j);
            int includeType = sdkRecommenDationCriteria.getIncludeType();
            String entityType = sdkRecommenDationCriteria.getEntityType();
            long entityKey = sdkRecommenDationCriteria.getEntityKey();
            long ruleUid = sdkRecommenDationCriteria.getRuleUid();
            if (includeType == 2) {
                if ("category".equalsIgnoreCase(entityType) && !categoryUids.contains(entityKey)) {
                    addRecommendRule(ruleUid);
                }
            }

        }
    }

    /**
     * The rule fires only when every include type 1 product is in the cart: products 5 and 9 with
     * only 5 in the cart do not fire it. ruleUid comes from the last such criterion, and criteria
     * without any do nothing.
     */
    private void addRecommendByProducts(List<SdkRecommenDationCriteria> sdkRecommenDationCriterias) {
        List<Long> productUids = new ArrayList<>();
        long ruleUid = 0;
        for (int j = 0; j < sdkRecommenDationCriterias.size(); j++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = sdkRecommenDationCriterias.get(j);
            int includeType = sdkRecommenDationCriteria.getIncludeType();
            if (includeType == 1) {
                long entityKey = sdkRecommenDationCriteria.getEntityKey();
                productUids.add(Long.valueOf(entityKey));
                ruleUid = sdkRecommenDationCriteria.getRuleUid();
            }
        }

        if (productUids != null && productUids.size() > 0) {
            boolean flag = true;
            for (int k = 0; k < productUids.size(); k++) {
                if (!groupedProductUids.contains(productUids.get(k))) {
                    flag = false;
                }
            }

            if (flag) {
                addRecommendRule(ruleUid);
            }
        }
    }

    /**
     * Adds each enabled product of the rule once, using SdkProduct.equals for the duplicate check.
     */
    private void addRecommendRule(long ruleUid) {
        List<SdkRecommenDationProduct> sdkRecommenDationProducts = RecommendationProductDao.getInstance().query("ruleUid=?", new String[]{"" + ruleUid});
        if (sdkRecommenDationProducts != null && sdkRecommenDationProducts.size() > 0) {
            for (SdkRecommenDationProduct sdkRecommenDationProduct : sdkRecommenDationProducts) {
                LogUtil2.printLong("sdkRecommenDationProduct....." + sdkRecommenDationProduct.toString());
                List<SdkProduct> sdkProducts = ProductDao.getInstance().queryProducts("uid=? AND enable=?", new String[]{"" + sdkRecommenDationProduct.getProductUid(), "1"});
                for (SdkProduct sdkProduct : sdkProducts) {
                    if (1 == sdkProduct.getEnable() && !recommendProducts.contains(sdkProduct)) {
                        recommendProducts.add(sdkProduct);
                    }
                }
            }
        }
    }

    public boolean isStockCheckRequired() {
        // False for industryIndex 0 or 2, or for 1 with sell mode 3 and combined categories.
        // Otherwise true for modes 7 and 3, and for 5, 9 and 4 unless industryIndex is 1.
        return (AppSettings.industryIndex == 0 || AppSettings.industryIndex == 2) || (AppSettings.industryIndex == 1 && sellMode == 3 && GlobalState.checkoutContext.isCategoryCombined) ? false :
                sellMode == 7 || sellMode == 3 || AppSettings.industryIndex != 1 && (sellMode == 5 || sellMode == 9 || sellMode == 4);

    }

    /**
     * Reads every enabled product of an enabled pass product promotion whose pass product is shown
     * in the shop or has no such setting. Each row becomes an SdkProduct through ProductDao with
     * its category cleared, is wrapped with quantity 1 and its sell price, and carries the pass
     * product uid from the joined column.
     */
    public List<Product> loadPassProductOptions() {
        List<Product> result = new ArrayList<Product>();

        String sql = "select product.*, passProductPromotion.passProductUid from passProductPromotion"
                + " INNER JOIN passproduct ON passProductPromotion.passProductUid=passproduct.uid"
                + " INNER JOIN product ON product.uid=passProductPromotion.productUid"
                + " where passProductPromotion.enable=1"
                + " AND (passproduct.showInRshop IS NULL OR passproduct.showInRshop=1)"
                + " AND product.enable=1";

        Cursor cursor = EncryptedDbHelper.getDatabase().rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                LogUtil2.logError("chl", "count >>>>>>>>>>> " + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SdkProduct p = ProductDao.getInstance().readProductRow(cursor, false);
                    long passProductUid = cursor.getLong(cursor.getColumnIndex("passProductUid"));
                    if (p != null) {
                        p.setSdkCategory(null);
                        Product product = new Product(p, BigDecimal.ONE);
                        BigDecimal price = p.getSellPrice();
                        product.setShowMinPrice(price);
                        product.setShowMaxPrice(price);
                        product.setShowBarcode(p.getBarcode());
                        product.setHasMore(false);
                        product.setPromotionPassProductUid(passProductUid);
                        result.add(product);
                    }
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Searches GlobalState.checkoutContext's list, not this instance's, comparing each stored pass
     * product uid with the customer pass product's uid.
     */
    public boolean containsPassProduct(CustomerPassProduct customerPassProduct) {
        if (ListUtil.isNotEmpty(GlobalState.checkoutContext.passProductItems)) {
            for (Product product : GlobalState.checkoutContext.passProductItems) {
                if (product.getPromotionPassProductUid() == customerPassProduct.getUid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pass product uid of the first offer for the product, or 0 when there is none.
     */
    public long getPassProductUid(long productUid) {
        if (ListUtil.isNotEmpty(GlobalState.checkoutContext.passProductItems)) {
            for (Product product : GlobalState.checkoutContext.passProductItems) {
                if (productUid == product.getSdkProduct().getUid()) {
                    return product.getPromotionPassProductUid();
                }
            }
        }
        return 0L;
    }

    /**
     * The coupon list is created on first use, and a coupon already present by equals is not added
     * twice.
     */
    public void addCoupon(CustomerPromotionCoupon promotionCoupon) {
        if (sellingData.promotionCoupons == null) {
            sellingData.promotionCoupons = new ArrayList<>(4);
            sellingData.promotionCoupons.add(promotionCoupon);
        } else {
            if (!sellingData.promotionCoupons.contains(promotionCoupon)) {
                sellingData.promotionCoupons.add(promotionCoupon);
            }
        }
    }

    public static boolean isSellMode() {
        return isSellModeType(GlobalState.checkoutContext.sellMode);
    }

    /**
     * Modes 1, 2 and 6 are the ones priced by recalcDiscount and built into rows by
     * buildSellingList.
     */
    public static boolean isSellModeType(int sellMode) {
        return sellMode == 1 || sellMode == 2 || sellMode == 6;
    }

    /**
     * 从功能模式（盘点、调拨等）的商品列表中移除一个商品
     */
    public void removeProduct(Product product) {
        // Removes the first entry equal by Product.equals.
        funProducts.remove(product);
    }

    /**
     * 待加入的套餐商品中库存不足的商品
     */
    public List<Product> getStockNotEnoughProducts() {
        // Each pending combo product is checked with hasStock, counting what the result already
        // holds.
        List<Product> result = new ArrayList<>();
        for (Product product : sellingData.pendingComboProducts) {
            if (!hasStock(product.getSdkProduct(), product.getQty())) {
                result.add(product);
            }
        }
        return result;
    }

    /**
     * 清除称重读数
     */
    public void resetScale() {
        // Clears the weighed money value and every scale reading.
        weighAmount = null;
        sellingData.weight = null;
        sellingData.scaleWeight = null;
        sellingData.lastScaleWeight = null;
        sellingData.lastScaleQty = null;
    }

    /**
     * 积分兑换失败时撤销本次使用的积分
     */
    public void rollbackPoint() {
        // Only the applied values are reset; the next recalculation sets them again from the
        // discount result.
        sellingData.appliedCustomerPoint = BigDecimal.ZERO;
        sellingData.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
    }

    /**
     * Keeps the uid list free of duplicates.
     */
    public void addSelectedUid(long selectedUid) {
        if (!sellingData.selectedUids.contains(selectedUid)) {
             sellingData.selectedUids.add(Long.valueOf(selectedUid));
        }
    }

    /**
     * Builds the order sent with a third-party payment as JSON: one payment of the full sale
     * amount with the auth code as its name, and one item per result line. Rounding is added only
     * when a discount result exists.
     */
    public String buildThirdPayJson(String authCode) {
         ThirdPayOrderInfo orderInfo = new ThirdPayOrderInfo();

        //设置当前订单信息
        orderInfo.setTicketStoreAppIdOrAccount(GlobalState.valririoAccount.getAccount());
        orderInfo.setDateTime(DateUtils.getNowDateTimeString());
        orderInfo.setTotalAmount(sellingData.amount);
        orderInfo.setExternalOrderNo("" + GlobalState.checkoutContext.externalOrderNo);
        if ( sellingData.discountResult != null) {
             BigDecimal rounding = sellingData.discountResult.getRounding();
            orderInfo.setRounding(rounding);
        }
        orderInfo.setTicketType("SELL");
        orderInfo.setDiscount( sellingData.entireDiscount);

        //设置支付信息
        List<ThirdPayOrderInfo.ThirdPayment> payments = new ArrayList<>(1);
        ThirdPayOrderInfo.ThirdPayment payment = orderInfo.new ThirdPayment();
        payment.setAmount( sellingData.amount);
        payment.setName(authCode);
        payments.add(payment);
        orderInfo.setThirdPayments(payments);

        //设置当前商品信息
        List<ThirdPayOrderInfo.ThirdProductItem> productItems = new ArrayList<>(sellingData.resultPlus.size());
        for ( Product product :  sellingData.resultPlus) {
            SdkProduct sdkProduct = product.getSdkProduct();
            ThirdPayOrderInfo.ThirdProductItem item = orderInfo.new ThirdProductItem();
            item.setName(sdkProduct.getName());
            item.setSellPrice(sdkProduct.getSellPrice());
            item.setQuantity(product.getQty());
            List<SdkDiscountDetail> sdkDiscountDetails = product.getDiscountDetails();
            if (ListUtil.isNotEmpty(sdkDiscountDetails)) {
                // A customer discount detail sets the customer discount and its flag to 1; any
                // other detail sets the item discount, so the last such detail wins.
                for (SdkDiscountDetail detail : sdkDiscountDetails) {
                    String discountType = detail.getDiscountType();
                    if (discountType.equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
                        item.setCustomerDiscount(detail.getDiscountRate());
                        item.setCustomerDiscountFlag(BigDecimal.ONE);
                    } else {
                        item.setDiscount(detail.getDiscountRate());
                    }
                }
            }
            item.setTotalAmount(product.getAmount());
            item.setProductUid(sdkProduct.getUid());
            List<SdkProductAttribute> tags = product.getTags();
            if (ListUtil.isNotEmpty(tags)) {
                List<ThirdPayOrderInfo.ThirdProductItem.ProductAttribute> productAttributes = new ArrayList<>(tags.size());
                for (SdkProductAttribute tag : tags) {
                    ThirdPayOrderInfo.ThirdProductItem.ProductAttribute productAttribute = item.new ProductAttribute();
                    productAttribute.setAttributeName(tag.getAttributeName());
                    productAttribute.setAttributeValue(tag.getAttributeValue());
                    productAttributes.add(productAttribute);
                }
                item.setAttributes(productAttributes);

            }
            productItems.add(item);
        }
        orderInfo.setThirdProductItems(productItems);
        return JsonUtil.getInstance().toJson(orderInfo);
    }

    /**
     * Sends the current groups and total to the customer display, with an empty list when there
     * are no groups. The bus post needs API level 17 or later, while ClientDisplayClient always
     * gets the event.
     */
    public static void notifyClientDisplay() {
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(ClientDisplayEvent.TYPE_SALE);
        if (ListUtil.isNotEmpty( GlobalState.checkoutContext.groupProducts)) {
            List<CDGroupProduct> cdGroupProducts = new ArrayList<>( GlobalState.checkoutContext.groupProducts.size());
            for (int i = 0; i< GlobalState.checkoutContext.groupProducts.size(); i++) {
                CDGroupProduct cdGroupProduct =  GlobalState.checkoutContext.groupProducts.get(i).convert2CDGroupProduct();
                cdGroupProducts.add(cdGroupProduct);
            }
            clientDisplayEvent.setCdGroupProducts(cdGroupProducts);
        } else {
            clientDisplayEvent.setCdGroupProducts(new ArrayList<CDGroupProduct>(0));
        }

        clientDisplayEvent.setTotalAmount( GlobalState.checkoutContext.sellingData.amount);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            BusProvider.getInstance().post(clientDisplayEvent);
        }
        ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);
    }

    /**
     * Null when the product uid is unknown; otherwise the quantity comes from
     * GlobalState.getSaleQuantity and the shown barcode is the first part of the barcode.
     */
    public static Product getProductByUid(long productUid) {
        SdkProduct product = ProductDao.getInstance().getProductByUid(productUid);
        if (product == null) {
            return null;
        }
         String barcode = product.getFirstPartBarcode();
        Product p = new Product(product,  GlobalState.getSaleQuantity(product));
        p.setShowBarcode(barcode);

        return p;
    }

    /**
     * A positive prepay becomes the prepay payment that recalcDiscount takes off the amount; a
     * zero prepay leaves any existing payment in place. A non-empty remark replaces the sale
     * remark.
     */
    public void applyAppointment(Appointment appointment) {
        if (appointment.getPrepayAount().compareTo(BigDecimal.ZERO) > 0) {
            SdkTicketPayment payment = new SdkTicketPayment();
            payment.setAmount(appointment.getPrepayAount());
            payment.setPayMethod("预定金");
            payment.setPayMethodCode(SdkCustomerPayMethod.CODE_PREPAY);
             sellingData.ticketPayment = payment;
        }
        hasAppointment = true;
         sellingData.appointment = appointment;

        if (!TextUtils.isEmpty(appointment.getRemarks())) {
             sellingData.remark = appointment.getRemarks();
        }
    }

    /**
     * appointments must not be empty, since the first becomes the main appointment. Prepays are
     * summed, skipping nulls, into one payment, so 30.00 and 20.00 give 50.00. Remarks are joined,
     * each followed by a line break.
     */
    public void applyAppointments(List<Appointment> appointments) {
         sellingData.appointments = appointments;
         BigDecimal appointmentAmount = BigDecimal.ZERO;
         String remark = "";
        for (Appointment appointment : appointments) {
            if (appointment.getPrepayAount() != null) {
                appointmentAmount = appointmentAmount.add(appointment.getPrepayAount());
            }

            if (!TextUtils.isEmpty(appointment.getRemarks())) {
                remark += appointment.getRemarks() + "\n";
            }
        }

        if (appointmentAmount.compareTo(BigDecimal.ZERO) > 0) {
            SdkTicketPayment appointmentPayment = new SdkTicketPayment();
            appointmentPayment.setPayMethod("预定金");
            appointmentPayment.setPayMethodCode(SdkCustomerPayMethod.CODE_PREPAY);
            appointmentPayment.setAmount(appointmentAmount);
             sellingData.ticketPayment = appointmentPayment;
        }
        hasAppointment = true;
         sellingData.appointment = appointments.get(0);

        if (!TextUtils.isEmpty(remark)) {
             sellingData.remark = remark;
        }
    }

    /**
     * Without the prepay payment recalcDiscount no longer subtracts anything from the amount.
     */
    public void clearAppointment() {
        hasAppointment = false;
         sellingData.ticketPayment = null;
         sellingData.appointment = null;
         sellingData.appointments = null;
    }

    /**
     * Groups combo basket items by their combo batch uid, merging equal products of a batch.
     * A combo bought several times is split into one group per combo.
     */
    public List<PromotionGroup> mergeComboItems(List<BasketItem> basketItems) {
        // Only items with a combo group uid above 0 are grouped, and both uid properties must hold
        // Long values. A later item of a batch with the same product uid is added into the first
        // one and removed from basketItems, so the caller's list changes. With the touch display
        // setting each grouped item's batch uid is set to 0. Groups come out in HashMap order, not
        // input order.
        List<PromotionGroup> result = new ArrayList<>();
        Map<Long, List<BasketItem>> promotionComboGroupBatchUidMap = new HashMap<Long, List<BasketItem>>();
        Iterator<BasketItem> basketItemIterator = basketItems.iterator();
        while (basketItemIterator.hasNext()) {
            BasketItem basketItem = basketItemIterator.next();
            if ((Long) basketItem.getPropertyBag().getProperty("combo_group_uid") > 0L) {
                long promotionComboGroupBatchUid = (Long) basketItem.getPropertyBag().getProperty("combo_group_batch_uid");
                if (promotionComboGroupBatchUidMap.containsKey(promotionComboGroupBatchUid)) {
                    boolean merged = false;
                    if (AppSettings.enableTouchDisplay) {
                        basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);
                    }

                    List<BasketItem> groupList = promotionComboGroupBatchUidMap.get(promotionComboGroupBatchUid);
                    for (BasketItem groupBasketItem : groupList) {
                        if (groupBasketItem.getProductUid() == basketItem.getProductUid()) {
                            groupBasketItem.setQuantity(groupBasketItem.getQuantity().add(basketItem.getQuantity()));
                            basketItemIterator.remove();
                            merged = true;
                            break;
                        }
                    }
                    if (!merged) {
                        groupList.add(basketItem);
                    }
                } else {
                    List<BasketItem> groupList = new ArrayList<BasketItem>();
                    if (AppSettings.enableTouchDisplay) {
                        basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);
                    }
                    groupList.add(basketItem);
                    promotionComboGroupBatchUidMap.put(promotionComboGroupBatchUid, groupList);
                }
            }
        }

        for (List<BasketItem> groupList : promotionComboGroupBatchUidMap.values()) {
            PromotionGroup comboBasketGroup = new PromotionGroup();
            BasketItem firstItem = groupList.get(0);
            TicketItemPackage ticketItemPackage = (TicketItemPackage) firstItem.getPropertyBag().getProperty("combo_group_package");
            BigDecimal comboQty = ticketItemPackage.getQty();
            // A combo bought more than once is divided back into one combo: copies of the items
            // get quantity / combo count with 1 decimal, and the same group object is added once
            // per combo. Two combos holding 4 burgers and 2 drinks give two entries of 2.0 and
            // 1.0.
            if (comboQty.compareTo(BigDecimal.ONE) > 0) {
                List<BasketItem> newBasketItems = BasketHelper.copyAll(groupList);
                for (BasketItem newBasketItem : newBasketItems) {
                    newBasketItem.setQuantity(newBasketItem.getQuantity().divide(comboQty, 1, RoundingMode.HALF_EVEN));
                    firstItem.getPropertyBag().putProperty("combo_group_package", null);
                }
                comboBasketGroup.setPromotionRuleUid(ticketItemPackage.getGroupPromotionRuleUid());
                comboBasketGroup.setBasketItems(newBasketItems);
                for (int i = 0; i < comboQty.intValue(); i++) {
                    result.add(comboBasketGroup);
                }
            } else {
                comboBasketGroup.setPromotionRuleUid(ticketItemPackage.getGroupPromotionRuleUid());
                comboBasketGroup.setBasketItems(groupList);
                result.add(comboBasketGroup);
            }
            // The package property is then cleared on the original items.
            for (BasketItem basketItem : groupList) {
                basketItem.getPropertyBag().putProperty("combo_group_package", null);
            }
        }

        return result;
    }

    /**
     * Customer prices are always turned on. A member whose customer category has a non-zero uid
     * gets the category discount, other members their own discount, and no member gives a discount
     * of 0.
     */
    public void loadDiscountRate() {
        sellingData.customerPriceEnabled = true;

        if (sellingData.loginMember != null) {
             SdkCustomerCategory customerCategory = sellingData.loginMember.getSdkCustomerCategory();
            if (customerCategory != null && customerCategory.getUid() != 0L) {
                 sellingData.customerDiscount = customerCategory.getDiscount();
            } else {
                 sellingData.customerDiscount = sellingData.loginMember.getDiscount();
            }
        } else {
            sellingData.customerDiscount = BigDecimal.ZERO;
        }
    }
}
