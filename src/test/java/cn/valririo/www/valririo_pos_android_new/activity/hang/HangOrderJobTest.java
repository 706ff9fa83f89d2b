package cn.valririo.www.valririo_pos_android_new.activity.hang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;

import android.os.Looper;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * 挂单与取单：收银台挂单（MainActivity 的 hangSimple），重启后从库里读回，取单（HangGetFragment 的
 * resumeHangReceipts），结账后挂单删除（PayFragment 的 flushPendingReceipts）。
 */
@RunWith(RobolectricTestRunner.class)
public class HangOrderJobTest {

    @Test
    public void hungSaleIsStoredResumedAndClearedAfterCheckout() throws InterruptedException {
        PosApplication.initAccountData();
        AppSettings.managerCommFunction = 0;
        GlobalState.cashierData = new CashierData(new SdkCashier(7L));
        SyncUserOption userOption = new SyncUserOption();
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        // 账号登录后 reloadRamData 注册促销库并载入挂单
        GlobalState.initCheckoutPassFilter();
        HangReceiptDao.getInstance().initCache();
        GlobalState.checkoutContext = new SellingManager();
        SellingManager selling = GlobalState.checkoutContext;

        SdkProduct tea = new SdkProduct(9001L);
        tea.setName("冰红茶");
        tea.setSellPrice(new BigDecimal("3.50"));
        // 加入购物车后后台重算，结果经 CaculateEvent 回到售卖界面（MainSearchFragment.refrushResult）
        final List<Product> calculated = new ArrayList<>();
        Object saleScreen = new Object() {
            @Subscribe
            public void refrushResult(CaculateEvent event) {
                calculated.addAll(event.getResultPlus());
            }
        };
        BusProvider.getInstance().register(saleScreen);
        selling.addProduct(new Product(tea, new BigDecimal("2")));
        for (int i = 0; i < 500 && calculated.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        BusProvider.getInstance().unregister(saleScreen);
        selling.sellingData.resultPlus.addAll(calculated);

        ManagerHangReceipt.hangSimple("8", selling.sellingData, 0);
        selling.clearSellingData(true);

        // 重新从数据库载入（应用启动时 reloadRamData 的做法）
        HangReceiptDao.getInstance().initCache();
        assertEquals(1, GlobalState.hangReceipts.size());
        HangReceipt hung = GlobalState.hangReceipts.get(0);
        assertEquals("8", hung.getMarkNO());
        assertEquals(1, hung.getProducts().size());
        assertEquals(9001L, hung.getProducts().get(0).getSdkProduct().getUid());
        assertEquals(0, new BigDecimal("2").compareTo(hung.getProducts().get(0).getQty()));

        ManagerHangReceipt.resumeHangReceipts(new ArrayList<>(GlobalState.hangReceipts));
        assertTrue(selling.hasHangReceipt);
        assertEquals(1, selling.hangReceipts.size());
        assertEquals(9001L, selling.hangReceipts.get(0).getProducts().get(0).getSdkProduct().getUid());

        ManagerHangReceipt.flushPendingReceipts();
        HangReceiptDao.getInstance().initCache();
        assertTrue(GlobalState.hangReceipts.isEmpty());
    }
}
