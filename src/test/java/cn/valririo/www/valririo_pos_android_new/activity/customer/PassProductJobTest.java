/*
 * Buys a pass product for a member with cash through the detail page and checks the outcome on
 * both sides: the server must record the member's new pass with its times, and the local pass
 * product table must hold a matching row. A second pass product is added to the store before the
 * first download, so the list offers two and the test can check the layout with more than one row.
 * The member is opened straight from store data converted to SdkCustomer, without searching by
 * member number. The driver is created inside the test and closed in a finally block, so pages
 * close even when an assertion fails.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCustomer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 购买次卡：会员详情点“购买次卡”打开 BuyPassProductFragment，选次卡（抽纸10次卡），现金支付（buyPassProduct），
 * 然后重新查询会员的次卡（queryCardAvailableTimes）；服务器上会员有了这张次卡的 10 次，本地次卡表也记下。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class PassProductJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();

    @Test
    public void passProductBoughtForCashGivesTheMemberItsTimes() throws Exception {
        // Created per test, so the finally block below can close exactly the pages this test
        // opened.
        final StartDriver host = new StartDriver(false);
        try {
            final DemoStore shop = server.getStore();
            // 后台另有一张巧克力5次卡（首次下载前加上）
            shop.addLater("SyncPassProduct");
            // 店长在后台拥有会员充值类权限（购买次卡也要它）
            final MainActivity main = host.signInShopManager(shop);

            // 会员登录找到的会员（张三，还没有次卡）
            final long memberUid = 3001L;
            // The member must start with no pass product, so the single entry later can only come
            // from this purchase.
            assertEquals(0, shop.findCustomerPassProducts(memberUid).size());
            // The store's member map goes through JSON into an SdkCustomer, the object
            // FragmentNavigator needs to open the detail page.
            SdkCustomer member = JsonUtil.getInstance().fromJson(
                    JsonUtil.getInstance().toJson(shop.findCustomer(memberUid)), SdkCustomer.class);
            FragmentNavigator.openCustomerDetail(main, member);
            host.idle(600);
            StartDriver.tap(main.currentFragment.getView().findViewById(R.id.buy_pass_product_btn));
            final BuyPassProductFragment buy = host.current(main, BuyPassProductFragment.class);

            ListView list = (ListView) buy.getView().findViewById(R.id.pass_product_list);
            // Two pass products: the one that is always there and the chocolate card added before
            // download.
            assertEquals(2, list.getCount());
            // 第二张次卡、支付方式（现金）和确定都在窗口里，互不遮挡
            assertTrue(StartDriver.visibleText(list.getChildAt(1)).contains("巧克力5次卡"));
            RecyclerView payMethods = (RecyclerView) buy.getView().findViewById(R.id.pay_method_rv);
            StartDriver.assertOnScreen(list.getChildAt(1), payMethods.getChildAt(0), buy.getView().findViewById(R.id.ok_btn));
            // Picks the first pass product, the 10-times card; the price is shown only after a
            // pick.
            list.performItemClick(list.getChildAt(0), 0, 0);
            host.idle(600);
            // 选了次卡，应付金额显示出来
            StartDriver.assertOnScreen(buy.priceTv);
            // The payable amount for the 10-times card reads 120.00.
            assertEquals("120.00", buy.priceTv.getText().toString());
            StartDriver.tap(buy.getView().findViewById(R.id.ok_btn));

            // Polls until the store lists one pass product for the member, since the purchase
            // completes asynchronously.
            assertTrue("服务器上会员有了次卡；最后的提示：" + StartDriver.latestToast(),
                    host.await(() -> shop.findCustomerPassProducts(memberUid).size() == 1, 30000));
            Map<String, Object> bought = shop.findCustomerPassProducts(memberUid).get(0);
            assertEquals(3601L, ((Number) bought.get("passProductUid")).longValue());
            assertEquals(10, ((Number) bought.get("availableTimes")).intValue());
            // 本地次卡表：购买时记下，再按服务器的查询结果更新
            final long boughtUid = ((Number) bought.get("uid")).longValue();
            assertTrue("本地记下次卡", host.await(() -> CustomerPassProductTable.getInstance()
                    .queryPassProducts("uid=?", new String[]{"" + boughtUid}).size() == 1, 20000));
            List<SyncCustomerPassProduct> local = CustomerPassProductTable.getInstance()
                    .queryPassProducts("uid=?", new String[]{"" + boughtUid});
            assertEquals(memberUid, local.get(0).getCustomerUid().longValue());
            // The local row must belong to the member and carry the same 10 available times as the
            // server.
            assertEquals(10, local.get(0).getAvailableTimes().intValue());
        } finally {
            // Lets pending work on the main looper run before the pages are closed.
            host.idle(100);
            host.closeAll();
        }
    }
}
