/*
 * Tests the function menu on the cashier home page, opened from menu_ll as a popup grid. The pet
 * test signs into the pet industry and checks that the pet entry opens the boarding area page. The
 * language test switches through several languages in a chain. Each switch restarts the app at
 * cashier login, checks the failed-login toast and the page text in the new language, and signs
 * back in. Along the way it pays cash and checks the uploaded tickets. The shared field login
 * holds the latest login page, and a helper checks that every visible text fits its box.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.pet.PetAreaActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopLanguageChooseFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 收银主页的功能菜单（MenuPopup）：按模式和行业列出的各项点开各自的页面。宠物店的菜单有“宠物”，点开寄养区域页；
 * 零售店的菜单有“语言”，点开语言选择；选一种语言，应用重新启动，各页面读作那种语言。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobTest {
    /**
     * Supplies the store that the sign-in helpers and the ticket-upload checks use.
     */
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);
    /**
     * 换了语言、应用重新启动后的收银员登录页
     */
    private CashierLoginActivity login;

    @After
    public void closePages() {
        host.closeAll();
    }

    /**
     * 点收银页上的“菜单”，在弹出的菜单里点 label 那一项；返回菜单列出的各项。
     */
    private List<String> choose(MainActivity main, String label) throws Exception {
        // Robolectric's latest popup window is taken as the menu that this tap opened, so nothing
        // else may open a popup between the tap and the lookup. The labels come from
        // String.valueOf of each adapter item.
        StartDriver.tap(main.findViewById(R.id.menu_ll));
        host.idle(300);
        GridView menu = (GridView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menu_gv);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            items.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        // indexOf takes the first label that matches exactly. The click passes a null view and
        // uses the position as the id.
        int position = items.indexOf(label);
        assertTrue("菜单里有" + label + "：" + items, position >= 0);
        menu.performItemClick(null, position, position);
        return items;
    }

    /**
     * 结算页的实收金额前是货币符号 symbol；键盘上的快捷金额键在各种语言里都读作 50、100、200；页上的字都放得下。返回键盘。
     */
    private static View payKeys(PayFragment pay, String symbol) {
        // The whole pay fragment view is checked for text that fits before the symbol and key
        // labels are asserted. The key labels are the same digits in every language.
        fits(pay.getView());
        assertEquals(symbol, ((TextView) pay.getView().findViewById(R.id.real_take_symbol_tv)).getText().toString());
        View keyboard = pay.getView().findViewById(R.id.keyboard_ll);
        assertEquals("50", ((TextView) keyboard.findViewById(R.id.num_50)).getText().toString());
        assertEquals("100", ((TextView) keyboard.findViewById(R.id.num_100)).getText().toString());
        assertEquals("200", ((TextView) keyboard.findViewById(R.id.num_200)).getText().toString());
        return keyboard;
    }

    @Test
    public void petShopMenuOpensTheBoardingAreas() throws Exception {
        // 收银员登录页的行业下拉框选“宠物”
        MainActivity main = host.signInIndustry(server.getStore(), 5);

        List<String> items = choose(main, main.getString(R.string.menu_pet));
        assertTrue(items.contains(main.getString(R.string.menu_appointment)));
        assertTrue(items.contains(main.getString(R.string.menu_prepaidcard)));
        host.follow(PetAreaActivity.class, 10000);
    }

    /**
     * 菜单里点“语言”（menu 是它在当前语言里的字），在语言选择里点 name：应用重新启动到收银员登录页；
     * 输错密码，提示是 refused；再用工号 1001 登录到收银主页，返回主页。
     */
    private MainActivity restartIn(MainActivity main, String menu, String name, String refused) throws Exception {
        // The menu label must be given in the language currently shown, so calls chain their
        // labels: 语言, Language, 語言, Язык, Idioma, Language.
        choose(main, menu);
        PopLanguageChooseFragment chooser = host.shown(main, PopLanguageChooseFragment.class);
        host.touch(StartDriver.text(chooser.getView(), name));
        login = host.follow(CashierLoginActivity.class, 30000);
        StartDriver.type(login, R.id.account_tv, "1001");
        // This password differs from the correct "1001" used below, so the sign-in is meant to be
        // refused.
        StartDriver.type(login, R.id.password_tv, "10019");
        // The toast count is taken before the tap. The wait then needs a new toast whose text is
        // exactly refused, so an older toast with the same text cannot satisfy it.
        int toasts = ShadowToast.shownToastCount();
        StartDriver.tap(login.findViewById(R.id.login_btn));
        boolean shown = host.await(() -> ShadowToast.shownToastCount() > toasts && refused.equals(StartDriver.latestToast()), 30000);
        assertTrue("收银员登录失败的提示：" + StartDriver.latestToast(), shown);
        return (MainActivity) host.signInCashier(login, "1001", "1001", "100");
    }

    /**
     * 页面上的文字含有 words 的每一个，且每段文字都放得下它的框。
     */
    private static void reads(Activity page, String... words) {
        // Each word must appear somewhere in the page's visible text. After that the whole decor
        // view is checked with fits.
        String shown = StartDriver.visibleText(page);
        for (String w : words) {
            assertTrue(w + "；页面上是：" + shown, shown.contains(w));
        }
        fits(page.getWindow().getDecorView());
    }

    /**
     * view 里显示的每段文字放得下它的框：不在（拼音文字的）词中间换行，最后一行和每行的宽不出框。
     * AlignTextView 自己画字，不看。
     */
    private static void fits(View view) {
        // Walks depth first and visits the children of every ViewGroup before the view itself. So
        // a TextView that is also a container has its children checked too.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fits(((ViewGroup) view).getChildAt(i));
        }
        // Skipped are non-TextViews, AlignTextView, hidden views, and views with no Layout yet
        // (not laid out). Those have no line metrics to check.
        if (!(view instanceof TextView) || view instanceof AlignTextView || !view.isShown() || ((TextView) view).getLayout() == null) {
            return;
        }
        TextView tv = (TextView) view;
        Layout layout = tv.getLayout();
        CharSequence text = layout.getText();
        int last = layout.getLineCount() - 1;
        for (int i = 0; i <= last; i++) {
            int end = layout.getLineEnd(i);
            // A break counts as being inside a word when the characters just before and just at a
            // line end are both letters below U+2E80, where the CJK blocks begin. CJK text may
            // therefore break anywhere. The i < last guard comes first, so charAt(end) is never
            // read past the end of the text.
            assertFalse(text + " 在词中间换行", i < last && Character.isLetter(text.charAt(end - 1)) && text.charAt(end - 1) < 0x2e80
                    && Character.isLetter(text.charAt(end)) && text.charAt(end) < 0x2e80);
            // Each line's width must fit the content width inside the padding. One pixel is
            // allowed for rounding.
            assertTrue(text + " 比框宽", layout.getLineWidth(i) <= tv.getWidth() - tv.getTotalPaddingLeft() - tv.getTotalPaddingRight() + 1);
        }
        // Only the baseline of the last line is checked against the view's height, so descenders
        // below it are not counted.
        assertTrue(text + " 的最后一行出框", tv.getTotalPaddingTop() + layout.getLineBaseline(last) <= tv.getHeight());
    }

    @Test
    public void languageOpensTheLanguageChoice() throws Exception {
        // Signs in as the store manager in the default Chinese.
        MainActivity main = host.signInShopManager(server.getStore());

        // English：收银员登录页、登录失败的提示、收银主页、结算页、设置；现金结账照常上传
        main = restartIn(main, "语言", "English", "Cashier login failed");
        assertEquals("Login", ((TextView) login.findViewById(R.id.login_btn)).getText().toString());
        reads(login, "Cashier Login", "Retail", "Version: ");
        reads(main, "Menu", "Product name", "Select member", "Hold order", "Pay", "Quick checkout");
        // A single scan of this barcode makes a ticket whose total is 6.5, as asserted below.
        host.scan(main, "6900000000042");
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);
        reads(main, "Check out", "Cash", "Received", "OK", "Amount due", "Split payment");
        StartDriver.tap(payKeys(pay, "\uffe5").findViewById(R.id.ok_btn));
        // Waits up to 60 seconds for the first ticket to reach the server after OK is tapped with
        // the default cash amount.
        assertTrue("单据传到服务器；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getTickets().size() == 1, 60000));
        Map<String, Object> ticket = server.getStore().getTickets().get(0);
        // A delta of 0 makes this an exact comparison. The pay method on the server stays the
        // Chinese value even when the UI is in English.
        assertEquals(6.5, ((Number) ticket.get("totalAmount")).doubleValue(), 0);
        assertEquals("现金", ((Map<?, ?>) ((List<?>) ticket.get("ticketpayments")).get(0)).get("payMethod"));
        choose(main, "Settings");
        SettingActivity settings = host.follow(SettingActivity.class, 10000);
        // Gives the settings page time to lay out before its texts are checked for fitting.
        host.idle(700);
        reads(settings, "General", "Functions", "Receipt printer", "Account", "Store name");
        StartDriver.tap(settings.findViewById(R.id.back_tv));
        host.follow(MainActivity.class, 10000);

        // 繁體中文：台灣和香港都是繁体字
        main = restartIn(main, "Language", "繁體中文(台灣)", "收銀員登入失敗");
        reads(main, "選單", "商品名稱", "選擇會員", "掛單");
        main = restartIn(main, "語言", "繁體中文(香港)", "收銀員登入失敗");
        reads(main, "選單", "商品名稱", "選擇會員", "HK$");
        main = restartIn(main, "語言", "Русский", "Ошибка входа кассира");
        reads(login, "Розница", "Версия: ");
        reads(main, "Меню", "Наименование", "Выбрать клиента", "Оплата");
        main = restartIn(main, "Язык", "Português(Brasil)", "Falha no login do caixa");
        reads(login, "Varejo", "Versão: ");
        reads(main, "Nome do produto", "Selecionar membro", "Pagar");
        // 结算页：符号是 R$，键盘上的 50 把实收改成 50；返回，再照常现金结账
        host.scan(main, "6900000000042");
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment unpaid = host.shown(main, PayFragment.class);
        // Tapping the quick key 50 must replace the received amount with exactly "50".
        StartDriver.tap(payKeys(unpaid, "R$").findViewById(R.id.num_50));
        assertEquals("50", ((TextView) unpaid.getView().findViewById(R.id.real_take_et)).getText().toString());
        host.idle(700);
        StartDriver.tap(unpaid.getView().findViewById(R.id.back_tv));
        // The pay page must be fully closed before payCash, which opens its own checkout.
        assertTrue("结算页关上", host.await(() -> !unpaid.isResumed(), 10000));
        host.idle(700);
        host.payCash(main);

        // 再换成 English：货币跟随系统区域，和简体中文之后一样是 ￥
        main = restartIn(main, "Idioma", "English", "Cashier login failed");
        host.scan(main, "6900000000042");
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        StartDriver.tap(payKeys(host.shown(main, PayFragment.class), "\uffe5").findViewById(R.id.ok_btn));
        assertTrue("单据传到服务器；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getTickets().size() == 3, 60000));

        // 简体中文：回到中文
        main = restartIn(main, "Language", "简体中文", "收银员登录失败");
        reads(login, "零售版", "版本: ");
        reads(main, "菜单", "商品名称", "选择会员", "挂单", "支付");
        // Only checks that the menu again offers the Simplified Chinese label. The chooser it
        // opens is not used.
        choose(main, "语言");
    }
}
