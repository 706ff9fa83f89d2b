/*
 * Covers the member screens reached from the checkout page. These tests search a member by number
 * and pick them for the sale, then take that member off again. They also recharge a balance and
 * add a new member when the search finds nothing. Each test signs in against the store behind its
 * own server rule, drives the views through StartDriver and the local touch and showing helpers,
 * and checks both GlobalState.checkoutContext and the store's records. Before each test device
 * permissions are granted, and after each test every page is closed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCustomer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 会员：收银主页点会员进入会员登录（CustomerLoginFragment），按会员号查找（queryCustomerPage）、在详情页选为本单会员；
 * 在详情页充值（auth/pad/customer/recharge/）；查不到时新增会员（CustomerAddActivity → auth/pad/customer/add/）。
 * 每个测试用自己的服务器替身，检查替身的库里留下的结果。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class CustomerJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * The store is captured when the test instance is created, so every test sees the same store
     * the rule's server uses.
     */
    private final DemoStore shop = server.getStore();
    private final StartDriver host = new StartDriver(false);

    @Before
    public void grantPermissions() throws Exception {
        // Permissions are granted before each test, so signing in and the screens it opens start
        // with them already in place.
        StartDriver.grantDevicePermissions();
    }

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * 两次点按之间等过防连点的间隔（500 毫秒）。
     */
    private void settle() throws InterruptedException {
        // Waiting 700 ms leaves a 200 ms margin over the 500 ms guard, so the next tap is not
        // dropped as a repeat.
        host.idle(700);
    }

    /**
     * 收银主页点“会员”，在会员登录页输入号码回车查找。
     */
    private CustomerLoginFragment searchMember(MainActivity main, String text) throws Exception {
        // The wait comes first, so a search can follow any earlier tap without being treated as a
        // repeat.
        settle();
        StartDriver.tap(main.findViewById(R.id.customer_rl));
        // The login fragment is returned so callers can read the result list. When the number
        // matches exactly one member, callers skip the list and read CustomerDetailFragment
        // directly.
        CustomerLoginFragment login = host.current(main, CustomerLoginFragment.class);
        // 读卡器、扫码枪或键盘输入号码后回车
        EditText input = (EditText) login.getView().findViewById(R.id.input_et);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return login;
    }

    /**
     * 手指点在 target 的中央：触摸事件从窗口根视图分发，落到那一点上接收点按的视图。
     */
    private static void touch(Activity activity, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Searches depth first through each manager's fragments and then their child managers, but
     * only for fragments that are added. It returns the first instance of the class whose dialog
     * exists and is showing, or null if there is none.
     */
    private static <T extends DialogFragment> T showing(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return cls.cast(f);
            }
            T inner = f.isAdded() ? showing(f.getChildFragmentManager(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void memberFoundByNumberBecomesTheSaleMember() throws Exception {
        final MainActivity main = host.signInShopManager(shop);
        Map<String, Object> member = shop.findCustomers("M0001").get(0);

        // 查到几位会员时一行一位列出（会员号、姓名、电话、余额），点张三那一行进入详情页
        CustomerLoginFragment login = searchMember(main, "M000");
        final android.widget.ListView rows = (android.widget.ListView) login.getView().findViewById(R.id.customer_ls);
        assertTrue("列出三位会员；页面上是：" + StartDriver.visibleText(main),
                host.await(() -> rows.getAdapter() != null && rows.getChildCount() == 3, 20000));
        View row = rows.getChildAt(0);
        StartDriver.assertOnScreen(login.getView().findViewById(R.id.input_et), login.getView().findViewById(R.id.clear_ib),
                login.getView().findViewById(R.id.search_ib), row.findViewById(R.id.card_number_tv), row.findViewById(R.id.name_tv),
                row.findViewById(R.id.phone_tv), row.findViewById(R.id.balance_tv), rows.getChildAt(2));
        assertEquals("M0001", ((TextView) row.findViewById(R.id.card_number_tv)).getText().toString());
        // The row is touched through the window rather than clicked directly, so the test also
        // proves nothing on screen covers it.
        touch(main, row);
        // 详情页上点“选择”把会员放到本单
        CustomerDetailFragment detail = host.current(main, CustomerDetailFragment.class);
        View choose = detail.getView().findViewById(R.id.choose_btn);
        StartDriver.assertOnScreen(detail.getView().findViewById(R.id.number_tv), detail.getView().findViewById(R.id.name_tv),
                detail.getView().findViewById(R.id.balance_tv), detail.getView().findViewById(R.id.point_tv), choose);
        assertEquals(main.getString(R.string.select_customer), ((TextView) choose).getText().toString());
        // 手指点在看得见的“选择会员”上
        touch(main, choose);
        host.idle(300);

        // The chosen member is read from the global checkout context, and their uid and name must
        // match the store record for M0001.
        SdkCustomer loginMember = GlobalState.checkoutContext.sellingData.loginMember;
        assertEquals(((Number) member.get("uid")).longValue(), loginMember.getUid());
        assertEquals(member.get("name"), loginMember.getName());
        assertTrue(StartDriver.visibleText(main), StartDriver.visibleText(main).contains(String.valueOf(member.get("name"))));
        // The request log must show that the search went through queryCustomerPage.
        assertTrue(server.getRequestLog().toString().contains("pos/v1/customer/queryCustomerPage"));
    }

    @Test
    public void memberChosenAgainIsTakenOffTheSale() throws Exception {
        final MainActivity main = host.signInShopManager(shop);
        CustomerDetailFragment detail = host.openMember(main, server, "M0001");
        // Tapping choose_ll picks the member. The same control then works as a toggle once the
        // button text reads cancel_selection.
        StartDriver.tap(detail.getView().findViewById(R.id.choose_ll));
        settle();
        assertTrue(GlobalState.checkoutContext.sellingData.loginMember != null);

        // 本单会员再点“会员”进入他的详情页，点“取消选择”：本单不再有会员
        StartDriver.tap(main.findViewById(R.id.customer_rl));
        detail = host.current(main, CustomerDetailFragment.class);
        assertEquals(main.getString(R.string.cancel_selection), ((TextView) detail.getView().findViewById(R.id.choose_btn)).getText().toString());
        settle();
        StartDriver.tap(detail.getView().findViewById(R.id.choose_ll));
        settle();
        assertEquals(null, GlobalState.checkoutContext.sellingData.loginMember);
    }

    @Test
    public void rechargeGrowsTheMemberBalance() throws Exception {
        // 店长在后台拥有“会员充值”权限（随首次下载到本机）；后台另有一条充 500 送礼包的规则（首次下载前加上）
        shop.addLater("SyncChargeRule", "SyncChargeRuleGiftItem");
        final MainActivity main = host.signInShopManager(shop);
        Map<String, Object> member = shop.findCustomers("M0002").get(0);
        // The expected balance is the stored money plus 100. For example, a stored 20.5 would have
        // to show 120.5 afterwards.
        final BigDecimal expected = new BigDecimal(String.valueOf(member.get("money"))).add(new BigDecimal("100"));

        searchMember(main, "M0002");
        CustomerDetailFragment detail = host.current(main, CustomerDetailFragment.class);
        StartDriver.assertOnScreen(detail.getView().findViewById(R.id.recharge_btn));
        StartDriver.tap(detail.getView().findViewById(R.id.recharge_btn));
        CustomerRechargeFragment recharge = host.current(main, CustomerRechargeFragment.class);
        TextView amount = (TextView) recharge.getView().findViewById(R.id.recharge_tv);
        StartDriver.assertOnScreen(recharge.getView().findViewById(R.id.recharge_ll), amount, recharge.getView().findViewById(R.id.ok_btn));
        // 金额一栏开始是空的（只有提示），不把别的字当金额发出去
        assertEquals("", amount.getText().toString());
        // 送礼包的规则一行，行尾“查看礼包”列出礼包里的东西
        android.widget.ListView rules = (android.widget.ListView) recharge.getView().findViewById(R.id.pass_product_list);
        // Exactly one rule row is expected, the one added before sign-in.
        assertTrue("列出充值规则", host.await(() -> rules.getChildCount() == 1, 10000));
        View more = rules.getChildAt(0).findViewById(R.id.ll_more);
        StartDriver.assertOnScreen(more, StartDriver.text(more, "查看礼包"));
        // With the mdpi qualifier, 48 pixels equals 48 dp, so the raw height can be compared
        // directly.
        assertTrue("查看礼包 48dp 高", more.getHeight() >= 48);
        touch(main, more);
        PopupChargeRuleGiftItems gifts = host.current(main, PopupChargeRuleGiftItems.class);
        assertTrue(StartDriver.visibleText(gifts.getView()), StartDriver.visibleText(gifts.getView()).contains("200"));
        // Back closes the gift popup. The recharge fragment is fetched again before typing the
        // amount and tapping OK.
        main.onBackPressed();
        recharge = host.current(main, CustomerRechargeFragment.class);
        amount.setText("100");
        settle();
        StartDriver.tap(recharge.getView().findViewById(R.id.ok_btn));

        // 充值成功后回到详情页，重新查询会员，余额随之更新
        final CustomerDetailFragment back = host.current(main, CustomerDetailFragment.class);
        // The shown text is checked for being non-empty before parsing, because new BigDecimal("")
        // would throw while the balance is still blank during the reload.
        assertTrue("详情页余额 " + expected, host.await(new StartDriver.Condition() {
            @Override
            public boolean holds() {
                String shown = ((TextView) back.getView().findViewById(R.id.balance_tv)).getText().toString();
                return shown.length() > 0 && new BigDecimal(shown).compareTo(expected) == 0;
            }
        }, 20000));
        Map<String, Object> after = shop.findCustomers("M0002").get(0);
        assertEquals(0, expected.compareTo(new BigDecimal(String.valueOf(after.get("money")))));
        List<Map<String, Object>> recharges = shop.getRecharges();
        // Exactly one recharge record must exist, and its amount must compare equal to 100.
        assertEquals(1, recharges.size());
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) recharges.get(0).get("rechargeMoney")));
    }

    @Test
    public void unknownPhoneIsAddedAsANewMemberThatSearchFinds() throws Exception {
        final MainActivity main = host.signInShopManager(shop);
        String tel = "13911112222";

        searchMember(main, tel);
        // 查不到会员时提示新增；确定后打开新增会员页，号码和手机号已带入
        final FragmentManager fm = main.getSupportFragmentManager();
        // The warning dialog is looked up with showing() through nested managers, and up to 20 s
        // is allowed for the search reply to trigger it.
        assertTrue("提示新增会员；最后的提示：" + StartDriver.latestToast(), host.await(new StartDriver.Condition() {
            @Override
            public boolean holds() {
                return showing(fm, WarningDialogFragment.class) != null;
            }
        }, 20000));
        StartDriver.tap(showing(fm, WarningDialogFragment.class).getDialog().findViewById(R.id.ok_btn));
        // follow() waits up to 20 s for the add activity and returns it, so its fields can be
        // filled.
        CustomerAddActivity add = host.follow(CustomerAddActivity.class, 20000);
        settle();
        StartDriver.assertOnScreen(add.findViewById(R.id.number_et), add.findViewById(R.id.name_et), add.findViewById(R.id.tel_et),
                add.findViewById(R.id.ok_btn));
        StartDriver.type(add, R.id.name_et, "赵新");
        // 地址、备注收下普通文字，表情（基本平面以外的字符）不收
        StartDriver.type(add, R.id.address_et, "东门路12号");
        ((EditText) add.findViewById(R.id.address_et)).append("\uD83D\uDE00");
        StartDriver.type(add, R.id.remark_et, "爱喝茶");
        // 有效期：选了日期，旁边出现有字的“清空”；点它清掉日期，“清空”随按钮一起不见
        StartDriver.tap(add.findViewById(R.id.expiry_date_tv));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        View expClear = add.findViewById(R.id.exp_clear_iv);
        TextView expClearWord = StartDriver.text((View) expClear.getParent(), add.getString(R.string.clear));
        StartDriver.assertOnScreen(expClear, expClearWord);
        StartDriver.tap(expClear);
        settle();
        assertEquals("", ((TextView) add.findViewById(R.id.expiry_date_tv)).getText().toString());
        // Both checks must hold: the clear icon is no longer shown, and its label takes zero
        // height.
        assertTrue("清空随按钮不见", !expClear.isShown() && expClearWord.getHeight() == 0);
        // 导购一栏：选导购的页面盖在新增页上（content_ll），返回关掉它
        StartDriver.tap(add.findViewById(R.id.guider_ll));
        settle();
        // The guider selector must be the fragment in content_ll of the add activity, and back
        // must close it before the password field is tapped.
        assertTrue("选导购的页面打开", add.getSupportFragmentManager().findFragmentById(R.id.content_ll) instanceof PopupGuiderSelector);
        add.onBackPressed();
        settle();
        // 密码一栏：设置密码页的六个格子随按键显示点，确定交回密码
        StartDriver.tap(add.findViewById(R.id.customer_password_ll));
        CustomerPasswordSettingActivity password = host.follow(CustomerPasswordSettingActivity.class, 20000);
        settle();
        View keys = password.findViewById(R.id.keyboard_ll);
        StartDriver.assertOnScreen(password.findViewById(R.id.close_ib), keys.findViewById(R.id.num_1), keys.findViewById(R.id.ok_btn));
        // The 1 key is pressed six times, with 100 ms between presses. After that, the password5
        // box must be on screen before OK returns to the add activity.
        for (int i = 0; i < 6; i++) {
            StartDriver.tap(keys.findViewById(R.id.num_1));
            host.idle(100);
        }
        StartDriver.assertOnScreen(password.findViewById(R.id.password5));
        StartDriver.tap(keys.findViewById(R.id.ok_btn));
        host.follow(CustomerAddActivity.class, 20000);
        settle();
        // Back on the add page, the password row must read customer_has_password.
        assertEquals(add.getString(R.string.customer_has_password), ((TextView) add.findViewById(R.id.customer_password_tv)).getText().toString());
        StartDriver.tap(add.findViewById(R.id.ok_btn));

        // 新增成功后回到收银主页，新会员即本单会员
        host.follow(MainActivity.class, 20000);
        host.idle(500);
        SdkCustomer loginMember = GlobalState.checkoutContext.sellingData.loginMember;
        assertEquals(tel, loginMember.getTel());
        assertEquals("赵新", loginMember.getName());
        List<Map<String, Object>> found = shop.findCustomers(tel);
        assertEquals(1, found.size());
        assertEquals("赵新", found.get(0).get("name"));
        assertEquals("东门路12号", found.get(0).get("address"));
        assertEquals("爱喝茶", found.get(0).get("remarks"));
        assertEquals(loginMember.getUid(), ((Number) found.get(0).get("uid")).longValue());
    }
}
