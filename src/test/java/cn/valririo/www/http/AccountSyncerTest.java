package cn.valririo.www.http;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPetDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPetTypeFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 首次下载带到本机的店铺数据（服务器替身演示店的数据，经 pos/v1/sync/sync）：收银员权限、店铺选项、在线支付开关、
 * 宠物类型，各自让用到它们的工作走得通。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class AccountSyncerTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * The demo shop's data comes from the rule's server, so each test instance gets the shop of
     * its own rule.
     */
    private final DemoStore shop = server.getStore();
    private final StartDriver host = new StartDriver(false);

    @Before
    public void resetClicks() {
        KeyboardUtil.resetFastClick();
    }

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * 收银员小王（1002）登录：店长在后台给他的权限比店长少。
     */
    private MainActivity signInCashier() throws Exception {
        // Device permissions are granted before sign-in, so the login flow runs without a
        // permission step.
        StartDriver.grantDevicePermissions();
        return (MainActivity) host.signInCashier(host.signInShop(shop), "1002", "1002", "100");
    }

    private void authorize(CashierAuthDialog dialog, String job) throws Exception {
        ((EditText) dialog.getDialog().findViewById(R.id.job_number_tv)).setText(job);
        EditText password = (EditText) dialog.getDialog().findViewById(R.id.password_tv);
        password.setText(job);
        // Idles 100 ms so the password field is laid out before its drawn text is read.
        host.idle(100);
        // 密码框画出的是圆点，不露出密码
        StartDriver.assertOnScreen(password);
        // Four typed digits must be drawn as four bullet characters, which shows the field masks
        // the password.
        assertEquals("\u2022\u2022\u2022\u2022", password.getLayout().getText().toString());
        StartDriver.tap(dialog.getDialog().findViewById(R.id.ok_btn));
        // Idles after OK, so the result of the check (a toast or a change of sell mode) is handled
        // before the caller asserts.
        host.idle(300);
    }

    @Test
    public void returnIsRefusedToTheCashierAndOpenedOnTheManagersRight() throws Exception {
        MainActivity main = signInCashier();
        // 功能菜单“退货”：小王没有退货权限，要有权限的人验证
        main.handleMenuItem(2);
        // The auth dialog can appear after handleMenuItem returns, so this waits up to 10 s for
        // it.
        assertTrue("要验证权限", host.await(() -> host.dialog(CashierAuthDialog.class) != null, 10000));
        CashierAuthDialog dialog = host.dialog(CashierAuthDialog.class);
        // 标题行的关闭写着“关闭”
        View close = dialog.getDialog().findViewById(R.id.close_ib);
        StartDriver.assertOnScreen(close, StartDriver.text((View) close.getParent(), "关闭"));
        authorize(dialog, "1002");
        // The cashier's own job number is refused: the toast carries the no-rights message and
        // sellMode stays 1.
        assertEquals(main.getString(R.string.cashier_has_no_auth), StartDriver.latestToast());
        assertEquals(1, GlobalState.checkoutContext.sellMode);

        // 店长（1001）验证：退货权限随首次下载到本机，进入退货模式
        host.idle(700);
        // The same dialog is reused. Manager 1001's return right came with the download, so this
        // time sellMode moves from 1 to 2.
        authorize(dialog, "1001");
        assertEquals(2, GlobalState.checkoutContext.sellMode);
    }

    @Test
    public void shopOptionsStartTheSyncPollAndTheTakeOutPoll() throws Exception {
        // 外卖设置页上打开的“外卖轮询”
        SettingsStore.setTakeOutPolling(true);
        // Take-out polling is switched on before the shop manager signs in, so the main page finds
        // it already set when it starts.
        host.signInShopManager(shop);

        // 店铺选项 506 开同步轮询，501 开库存预警（外卖轮询要它）
        assertTrue(AppSettings.enableCashierShift);
        assertTrue(AppSettings.enableStockWarning);
        assertTrue("同步轮询已开始", host.await(() -> SyncManager.getInstance().isPolling(), 30000));
        assertTrue(server.getRequestLog().toString().contains("pos/v1/sync/querySyncEntityKeys"));
        // 收银主页启动的外卖轮询服务在运行
        assertTrue("外卖轮询服务", StartDriver.service(TakeOutPollingService.class) != null);
    }

    @Test
    public void payScreenOffersTheOnlinePayMethod() throws Exception {
        MainActivity main = host.signInShopManager(shop);
        // Scans one item of the demo shop into the sale and idles so the item is added before
        // checkout is tapped.
        host.scan(main, "6900000000042");
        host.idle(700);
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);

        // 后台开通的微信收款（顾客出示付款码，收银机扫码）在结算页的支付方式里
        List<SdkCustomerPayMethod> offered = GlobalState.getAvailablePayMethods(false);
        // Holds the index of the online pay method in the list the pay screen offers; it stays -1
        // if that method is missing.
        int position = -1;
        for (int i = 0; i < offered.size(); i++) {
            if (SdkCustomerPayMethod.NAME_WXPAY.equals(offered.get(i).getName())) {
                position = i;
            }
        }
        assertTrue("结算页有微信收款", position >= 0);
        RecyclerView methods = (RecyclerView) pay.getView().findViewById(R.id.pay_method_rv);
        // RecyclerView binds only rows near the screen, so the row is scrolled to and idled before
        // its view holder is requested; the test relies on the adapter order matching
        // getAvailablePayMethods(false).
        methods.scrollToPosition(position);
        host.idle(100);
        String shown = StartDriver.visibleText(methods.findViewHolderForAdapterPosition(position).itemView);
        assertTrue(shown, shown.contains(main.getString(R.string.wxpay)));
    }

    @Test
    public void petTypePickerListsTheDownloadedTypes() throws Exception {
        // 收银员登录页的行业下拉框选“宠物”
        MainActivity main = host.signInIndustry(shop, 5);

        // 会员张三的详情页，添加宠物，点宠物类型
        CustomerDetailFragment detail = host.openMember(main, server, "M0001");
        // Adds a pet on the member's detail page, then opens the type picker from the pet page.
        StartDriver.tap(detail.getView().findViewById(R.id.customer_pet_add));
        CustomerPetDetailFragment pet = host.shown(main, CustomerPetDetailFragment.class);
        StartDriver.tap(pet.getView().findViewById(R.id.customer_pet_detail_type_ll));
        CustomerPetTypeFragment types = host.shown(main, CustomerPetTypeFragment.class);

        // 左边是大类（狗、猫、其它），右边是第一个大类“狗”的品种
        ListView categories = (ListView) types.getView().findViewById(R.id.pet_ctg_ls);
        // Three downloaded top-level categories fill the left list. The visible text must also
        // include breeds of the first category, which the right list shows without any tap.
        assertEquals(3, categories.getAdapter().getCount());
        String shown = StartDriver.visibleText(types.getView());
        assertTrue(shown, shown.contains("狗") && shown.contains("猫") && shown.contains("金毛") && shown.contains("柯基"));
    }
}
