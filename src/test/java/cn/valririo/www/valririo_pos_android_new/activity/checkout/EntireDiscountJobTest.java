/*
 * Checks the whole-order discount popup on the pay page. After one item is scanned and checkout is
 * opened, the discount button shows a popup that is found through Robolectric's application
 * shadow. The 90 cell is clicked through the grid's own item-click path. The page's discount field
 * and discounted amount are then read back from views looked up before the popup opened.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

/**
 * 整单折扣：收银主页扫薯片（6.50），点结账，结算页点“整单折扣”，推荐折扣弹出（标题写明单位 %，折扣率和抹零两行），
 * 点 90，折扣框是 90，折后价是应收的九折 5.85。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class EntireDiscountJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        host.closeAll();
    }

    @Test
    public void recommendedDiscountAppliesToTheOrder() throws Exception {
        // Cleared before the first tap so a guard state left by an earlier test cannot swallow the
        // checkout tap.
        KeyboardUtil.resetFastClick();
        MainActivity main = host.signInShopManager(server.getStore());
        host.scan(main, "6900000000042");
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        View screen = host.shown(main, PayFragment.class).getView();
        StartDriver.assertOnScreen(screen.findViewById(R.id.discount_switch_btn));
        StartDriver.tap(screen.findViewById(R.id.discount_switch_btn));
        host.idle(600);

        // The popup is not in the fragment's view tree, so the test takes the most recent
        // PopupWindow that Robolectric recorded for the application.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView discounts = (GridView) popup.getContentView().findViewById(R.id.discount_gv);
        View ninety = StartDriver.text(discounts, "90");
        StartDriver.assertOnScreen(StartDriver.text(popup.getContentView(), main.getString(R.string.dst_popup_title)), ninety,
                StartDriver.text(discounts, main.getString(R.string.dst_wipe_zero)));
        // performItemClick with the cell's real position runs the grid's item-click listener the
        // way a user tap would.
        discounts.performItemClick(ninety, discounts.getPositionForView(ninety), 0L);
        host.idle(600);

        assertEquals("90", ((TextView) screen.findViewById(R.id.discount_tv)).getText().toString());
        TextView discounted = (TextView) screen.findViewById(R.id.discount_amount_et);
        StartDriver.assertOnScreen(discounted);
        // 折扣一行的选择和取消优惠有字
        View choose = screen.findViewById(R.id.discount_detail_ib);
        View cancel = screen.findViewById(R.id.discount_cancel_ib);
        StartDriver.assertOnScreen(choose, cancel);
        // The labels are searched in each button's parent row rather than in the buttons
        // themselves.
        assertTrue(StartDriver.text((View) choose.getParent(), "选择") != null && StartDriver.text((View) cancel.getParent(), "取消优惠") != null);
        // The single item costs 6.50 and 90 means 90 percent, so 6.50 × 0.90 = 5.85; compareTo
        // also accepts a scale such as 5.850.
        assertEquals(0, new BigDecimal("5.85").compareTo(new BigDecimal(discounted.getText().toString())));
    }
}
