/*
 * Runs a whole sale through StartDriver, signed in to the store that the OwnServerRule gives, with
 * an extra external display added through ShadowDisplayManager, and checks what the
 * SecondaryDisplayPresentation dialog on that display shows. The test finds the presentation among
 * the shown dialogs, then reads its views, waiting through host.await wherever the screen is
 * updated after the action that caused it.
 */
package hardware.secondary_display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * 客显：收银机接着第二块屏（Robolectric 提供的外接屏），收银员登录时应用启动的 PresentationService 在它上面显示副屏，
 * 收银主页扫进的商品和合计显示在副屏上；现金结账后副屏放上优惠券面板，取到优惠券才显示。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class PresentationServiceTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        // @After runs even when the test fails, so pages that host opened do not carry over into
        // later tests.
        host.closeAll();
    }

    @Test
    public void saleShowsOnCustomerDisplay() throws Exception {
        // 接上一块外接（HDMI）客显屏
        int displayId = ShadowDisplayManager.addDisplay("w480dp-h800dp", Display.TYPE_EXTERNAL);
        MainActivity main = host.signInShopManager(server.getStore());
        assertNotNull("副屏服务在运行", StartDriver.service(PresentationService.class));

        // Keeps the last showing SecondaryDisplayPresentation in ShadowDialog's list; if none is
        // showing, shown stays null and the next assertion fails.
        SecondaryDisplayPresentation shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SecondaryDisplayPresentation && dialog.isShowing()) {
                shown = (SecondaryDisplayPresentation) dialog;
            }
        }
        assertNotNull("副屏显示着", shown);
        // Checks that the presentation sits on the display added above, not on the default
        // display.
        assertEquals(displayId, shown.getDisplay().getDisplayId());

        // 收银主页扫进矿泉水，收银界面每次重算后把购物车推给客显
        host.scan(main, "6900000000011");
        final TextView amountTv = (TextView) shown.findViewById(R.id.amount_tv);
        // contentEquals compares the text itself, since getText may return a Spannable rather than
        // a String; the failure message prints all visible text on the secondary screen.
        assertTrue("副屏合计；副屏上是：" + StartDriver.visibleText(shown.getWindow().getDecorView()),
                host.await(() -> "2".contentEquals(amountTv.getText()), 10000));
        assertEquals("矿泉水550ml", ((TextView) shown.findViewById(R.id.product_name_tv)).getText().toString());
        assertEquals(1, ((ListView) shown.findViewById(R.id.sale_ls)).getAdapter().getCount());
        // Lets the list lay out first, because getChildAt(0) gives null until the row view has
        // been created.
        host.idle(100);
        View row = ((ListView) shown.findViewById(R.id.sale_ls)).getChildAt(0);
        StartDriver.assertOnScreen(row, amountTv, row.findViewById(R.id.plu_name_tv), row.findViewById(R.id.plu_num_tv),
                row.findViewById(R.id.price_tv));
        // 名称、数量、单价在一行；没有优惠的商品不显示折扣
        assertEquals(row.findViewById(R.id.plu_name_tv).getBottom(), row.findViewById(R.id.price_tv).getBottom());
        assertFalse(row.findViewById(R.id.discount_tv).isShown());

        // 现金结账：结算页提交单据时向客显发出状态 11，副屏放上优惠券面板（CouponView）
        host.payCash(main);
        final LinearLayout couponPanel = (LinearLayout) shown.findViewById(R.id.coupon_content_ll);
        // The coupon panel is filled after payment, so the test waits until it has at least one
        // child.
        assertTrue("副屏的优惠券面板", host.await(() -> couponPanel.getChildCount() > 0, 10000));
        assertTrue(couponPanel.getChildAt(0) instanceof CouponView);
        // 演示店没有联盟优惠券：面板不出现，副屏上没有孤零零的“返回”
        assertFalse(couponPanel.isShown());
        assertTrue(shown.isShowing());

        // 再接上一块屏：不是客显那块屏的事件不动副屏，收银机仍然知道客显开着
        ShadowDisplayManager.addDisplay("w480dp-h800dp", Display.TYPE_EXTERNAL);
        // Lets the display-change callbacks run before the presentation is checked again.
        host.idle(100);
        assertTrue(shown.isShowing());
        // GlobalState.cloudSyncEnabled is the field checked as the customer-display flag; it must
        // stay true after the unrelated display event.
        assertTrue("客显开着的标志", GlobalState.cloudSyncEnabled);
    }
}
