package hardware.secondary_display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.math.BigDecimal;

/**
 * 客显：PresentationService 在第二块屏（Robolectric 提供的外接屏）上显示副屏，收银加入的商品经总线显示在副屏上；
 * 结账时副屏放上优惠券面板。
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationServiceTest {

    private ServiceController<PresentationService> service;
    private Object sellScreen;

    @After
    public void tearDown() {
        if (sellScreen != null) {
            BusProvider.getInstance().unregister(sellScreen);
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void saleShowsOnCustomerDisplay() throws Exception {
        // 接上一块外接（HDMI）客显屏
        int displayId = ShadowDisplayManager.addDisplay("w480dp-h800dp", Display.TYPE_EXTERNAL);
        // 收银员登录后 CashierLoginActivity 启动副屏服务
        service = Robolectric.buildService(PresentationService.class).create().startCommand(0, 1);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof SecondaryDisplayPresentation);
        assertTrue(shown.isShowing());
        assertEquals(displayId, ((SecondaryDisplayPresentation) shown).getDisplay().getDisplayId());

        // 收银界面（MainSellFragment）在每次重算完成后把购物车推给客显
        sellScreen = new Object() {
            @Subscribe
            public void onCalculated(CaculateEvent event) {
                SellingManager.notifyClientDisplay();
            }
        };
        BusProvider.getInstance().register(sellScreen);

        PosApplication.initAccountData();
        SyncUserOption userOption = new SyncUserOption();
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        GlobalState.initCheckoutPassFilter();
        GlobalState.checkoutContext = new SellingManager();

        SdkProduct sdkProduct = new SdkProduct(9101L);
        sdkProduct.setName("矿泉水550ml");
        sdkProduct.setBarcode("6901285991219");
        sdkProduct.setSellPrice(new BigDecimal("3.50"));
        sdkProduct.setBuyPrice(new BigDecimal("1.20"));
        sdkProduct.setEnable(1);
        sdkProduct.setCategoryUid(11L);
        GlobalState.checkoutContext.addProduct(new Product(sdkProduct, new BigDecimal("3")));

        TextView amountTv = (TextView) shown.findViewById(R.id.amount_tv);
        long end = System.currentTimeMillis() + 10000;
        while (!"10.5".contentEquals(amountTv.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("10.5", amountTv.getText().toString());
        assertEquals("矿泉水550ml", ((TextView) shown.findViewById(R.id.product_name_tv)).getText().toString());
        assertEquals(1, ((ListView) shown.findViewById(R.id.sale_ls)).getAdapter().getCount());

        // 结账：收银页（PayFragment）提交单据时向客显发出状态 11，副屏放上优惠券面板（CouponView）
        BusProvider.getInstance().post(new ClientDisplayEvent(11));
        LinearLayout couponPanel = (LinearLayout) shown.findViewById(R.id.coupon_content_ll);
        end = System.currentTimeMillis() + 10000;
        while (couponPanel.getChildCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(couponPanel.getChildAt(0) instanceof CouponView);
        assertEquals("返回", ((TextView) couponPanel.findViewById(R.id.coupon_back)).getText().toString());
        assertTrue(shown.isShowing());
    }
}
