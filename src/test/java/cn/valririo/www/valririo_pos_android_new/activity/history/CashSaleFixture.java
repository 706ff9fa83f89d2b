/*
 * Static helpers that build a finished cash sale for history tests. openShift sets fee-free
 * options, pay methods, cashier 7 and a newly inserted handover, and gives GlobalState an empty
 * SellingManager. stockProduct stores a category and a product holding stock 10. sellForCash adds
 * the product to that cart, waits for the bus-posted recalculation, checks out through TicketUtil
 * and empties the cart. All three work on GlobalState, so openShift has to run before sellForCash,
 * which uses the checkoutContext it creates.
 */
package cn.valririo.www.valririo_pos_android_new.activity.history;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 查历史单据的测试先要有的一笔现金销售：收银员 7（工号 1001）登录开新班，分类和一件商品同步到本地，
 * 加入购物车，后台重算的结果（CaculateEvent）即结账的商品行，现金付清后由 TicketUtil 结账入库。
 */
public final class CashSaleFixture {

    /**
     * Not instantiable; only the static helpers are used.
     */
    private CashSaleFixture() {
    }

    /**
     * 账号登录后 reloadRamData 注册促销库、载入付款方式（不收税费、服务费），收银员登录开新班
     * （CashierLoginActivity.restoreCashierSession：班次数据按付款方式各记一行），购物车为空。
     *
     * @param auths 收银员的权限，没有特别权限时为 null
     */
    public static void openShift(List<SdkCashierAuth> auths) {
        // Zero tax and service rates keep the amount due equal to price × quantity, for example
        // 6.50 × 2 = 13.00, which sellForCash pays in cash.
        SyncUserOption userOption = new SyncUserOption();
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        GlobalState.initCheckoutPassFilter();
        GlobalState.loadPayMethods();
        GlobalState.cashierData = new CashierData(new SdkCashier(7L, auths, "1001", "123456", "收银员", null, 1, 1, 1,
                "2026-01-01 08:00:00", "2026-01-01 08:00:00"));
        GlobalState.cashierData.setLoginDatetime("2026-01-01 08:00:00");
        // Inserts the handover and reads it back by its generated id, so GlobalState.handover
        // holds the stored row.
        long handoverId = HandoverDao.getInstance().insertHandover(0, "2026-01-01 08:00:00");
        GlobalState.handover = HandoverDao.getInstance().queryHandovers("id=?", new String[]{handoverId + ""}).get(0);
        GlobalState.checkoutContext = new SellingManager();
    }

    /**
     * 商品和所属分类已同步到本地，库存 10（按 uid 读商品时要有分类，否则当作已删除的商品，不动库存）。
     *
     * @return 存进 ProductDao 的商品
     */
    public static SdkProduct stockProduct(long categoryUid, String categoryName, long productUid, String name,
                                          String barcode, String sellPrice, String buyPrice) {
        SdkCategory category = new SdkCategory(categoryUid);
        category.setName(categoryName);
        category.setEnable(1);
        CategoryDao.getInstance().insertCategory(category);
        SdkProduct product = new SdkProduct(productUid);
        product.setName(name);
        product.setBarcode(barcode);
        product.setSellPrice(new BigDecimal(sellPrice));
        product.setBuyPrice(new BigDecimal(buyPrice));
        product.setCategoryUid(categoryUid);
        // Stock 10 is the baseline: selling 2 leaves 8, and a reversal brings it back to 10.
        product.setStock(new BigDecimal("10"));
        product.setEnable(1);
        product.setCreatedDatetime("2026-01-01 08:00:00");
        ProductDao.getInstance().insertProduct(product, 0, false);
        return product;
    }

    /**
     * 收银：商品加入购物车，等后台重算的商品行，现金付清应收 amount 结账为单据 saleUid，再清空购物车。
     */
    public static void sellForCash(long saleUid, SdkProduct product, String quantity, String amount)
            throws InterruptedException {
        // Cash with code 1, paying exactly the amount due so the ticket is settled in full.
        SdkTicketPayment cash = new SdkTicketPayment();
        cash.setPayMethodCode(1);
        cash.setPayMethod("Cash");
        cash.setAmount(new BigDecimal(amount));
        // The ticket is built up front with its total and payment; its products come from the
        // recalculation below.
        TicketUtil sale = new TicketUtil(saleUid, new BigDecimal(amount), Collections.singletonList(cash));
        final List<Product> calculated = new ArrayList<>();
        Object saleScreen = new Object() {
            @Subscribe
            public void refrushResult(CaculateEvent event) {
                calculated.addAll(event.getResultPlus());
            }
        };
        BusProvider.getInstance().register(saleScreen);
        GlobalState.checkoutContext.addProduct(new Product(product, new BigDecimal(quantity)));
        // Polls up to 500 rounds, each running the main looper and then sleeping 10 ms, until the
        // first recalculation event arrives.
        for (int i = 0; i < 500 && calculated.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        BusProvider.getInstance().unregister(saleScreen);
        // checkout runs only after the recalculated lines are set on the ticket; clearing with
        // true afterwards leaves an empty cart for any next sale.
        sale.setProducts(calculated);
        sale.checkout();
        GlobalState.checkoutContext.clearSellingData(true);
    }
}
