/*
 * Registers a new shop through the two registration fragments hosted by AccountLoginActivity, then
 * follows the app through industry selection to cashier login. The fill helper focuses each field
 * before setting its text. The test checks that key widgets are on screen and accepts the first
 * entry in the industry and area lists. At the end it inspects the shop recorded by the server
 * store, looks for a sign-in request for the new account in the server's request log, and confirms
 * the local cashier table is empty.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * 注册新商户：商户登录页点“注册”，第一步填账号、密码和手机（mobile/user/add），查到区域域名后第二步填店名、邮箱、
 * 行业、地区和地址（auth/user/update/info），完成后应用用新账号登录、首次下载，进入行业选择和收银员登录。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class RegistrationJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * Requires the fragment's view to exist already. Focusing first mirrors a user moving into the
     * field before typing.
     */
    private static void fill(Fragment page, int id, String text) {
        EditText field = (EditText) page.getView().findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    @Test
    public void newShopRegistersAndSignsIn() throws Exception {
        StartDriver.grantDevicePermissions();
        host.launch();
        AccountLoginActivity login = host.follow(AccountLoginActivity.class, 30000);
        // Cleared before the first tap so that a click time recorded during launch cannot block
        // the registration tap.
        KeyboardUtil.resetFastClick();
        StartDriver.tap(login.findViewById(R.id.regist_ll));

        // 第一步：账号、两次密码、手机
        Regist1Fragment first = host.shown(login, Regist1Fragment.class);
        View close = first.getView().findViewById(R.id.close_ib);
        StartDriver.assertOnScreen(close, first.getView().findViewById(R.id.tel_et), first.getView().findViewById(R.id.confirm_btn));
        // The close button's parent is expected to show only the close label, so its whole visible
        // text must equal that word.
        assertEquals("关闭", StartDriver.visibleText((View) close.getParent()));
        fill(first, R.id.account_et, "xinkai");
        fill(first, R.id.password_et, "xk8899");
        fill(first, R.id.confirm_password_et, "xk8899");
        fill(first, R.id.tel_et, "13800000099");
        StartDriver.tap(first.getView().findViewById(R.id.confirm_btn));

        // 第二步：店名、邮箱，行业和地区从列表里选（打开时选中第一项），地址
        Regist2Fragment second = host.shown(login, Regist2Fragment.class);
        fill(second, R.id.store_name_et, "新开便利店");
        fill(second, R.id.email_et, "xinkai@shop.example");
        View page = second.getView();
        StartDriver.assertOnScreen(page.findViewById(R.id.industry_ll), page.findViewById(R.id.city_ll),
                page.findViewById(R.id.address_et), page.findViewById(R.id.confirm_btn));
        // （ButterKnife 的点击监听在主线程下一轮之前不接受第二次点击）
        for (int id : new int[]{R.id.industry_ll, R.id.finish_btn, R.id.city_ll, R.id.finish_btn}) {
            StartDriver.tap(page.findViewById(id));
            host.idle(300);
            if (id != R.id.finish_btn) {
                // 选择列表的第一行和“完成”在窗口里
                StartDriver.assertOnScreen(((ListView) page.findViewById(R.id.level_1_ls)).getChildAt(0), page.findViewById(R.id.finish_btn));
            }
        }
        // The area label is read back after selection because the server stores the address as
        // this area text followed by the street.
        String area = ((TextView) second.getView().findViewById(R.id.city_tv)).getText().toString();
        fill(second, R.id.address_et, "新街1号");
        StartDriver.tap(second.getView().findViewById(R.id.confirm_btn));

        // 用新账号登录，首次下载后选行业，到收银员登录
        IndustrySelectorActivity industry = host.follow(IndustrySelectorActivity.class, 180000);
        StartDriver.tap(industry.findViewById(R.id.retail_version_ll));
        host.follow(CashierLoginActivity.class, 30000);
        assertEquals("xinkai", GlobalState.valririoAccount.getAccount());

        Map<String, Object> shop = server.getStore().findRegisteredShop("xinkai");
        assertNotNull(shop);
        assertEquals("新开便利店", shop.get("company"));
        assertEquals("xinkai@shop.example", shop.get("email"));
        assertEquals("零售版", shop.get("industry"));
        assertEquals(area + "新街1号", shop.get("address"));
        assertEquals("13800000099", shop.get("tel"));
        // 新账号登录后首次下载的是新商户自己的数据（还没有收银员）
        boolean signedIn = false;
        for (String request : server.getRequestLog()) {
            // Scans every logged request for a sign-in whose JSON body carries the new account.
            signedIn |= request.contains("auth/user/signin") && request.contains("\"account\":\"xinkai\"");
        }
        assertTrue(signedIn);
        assertEquals(0, CashierDao.getInstance().query(null, null).size());
    }
}
