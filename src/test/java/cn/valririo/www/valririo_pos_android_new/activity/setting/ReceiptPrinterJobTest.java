/*
 * Checks what a LoopbackPrinter stub receives from checkout and recharge: the text of printed
 * receipts, and how often drawerPulses finds the cash-drawer command in the raw bytes. setUp makes
 * a new loopback printer before each test. After each test, even a failing one, tearDown closes
 * the pages, unregisters the printers and closes the stub. The first test sets the printer up
 * through the settings pages; the second stores the receipt address in SettingsStore before
 * sign-in. Drawer counts cover every byte the stub has received in the test, so each later check
 * includes the earlier pulses.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.device.LoopbackPrinter;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerRechargeFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 网口收银打印机：设置-小票打印机页填上打印机地址、打印联数选 2 次，回到收银主页时打印机按设置登记；现金卖一单，
 * 销售小票打到这台打印机（回环上的替身），打两份，钱箱开一次（ESC p）；银联卡卖一单，小票照打，钱箱不开。
 * 会员现金充值，勾着打印时打出充值小票、钱箱开一次，不勾时不打小票、钱箱也开一次。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class ReceiptPrinterJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    private final StartDriver host = new StartDriver(false);
    /**
     * Made new in setUp; the tests read both printedText and bytes from it.
     */
    private LoopbackPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = new LoopbackPrinter();
    }

    @After
    public void tearDown() throws Exception {
        host.closeAll();
        StartDriver.removePrinters();
        printer.close();
    }

    /**
     * The settings screen swaps each page into content_ll, so this returns whichever page is
     * current after 700 ms of idling: the printer page or one of its sub-pages.
     */
    private Fragment page(SettingActivity settings) throws Exception {
        host.idle(700);
        return settings.getSupportFragmentManager().findFragmentById(R.id.content_ll);
    }

    @Test
    public void networkReceiptPrinterSetOnItsPagePrintsTheSaleReceipt() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());

        // 主菜单“设置”，左侧“小票打印机”
        main.handleMenuItem(12);
        SettingActivity settings = host.follow(SettingActivity.class, 10000);
        ListView menu = (ListView) settings.findViewById(R.id.menu_list);
        // The row is found by its localized title, and the last match wins.
        int position = -1;
        for (int i = 0; i < menu.getCount(); i++) {
            if (settings.getString(R.string.menu_receipt_printer).equals(menu.getItemAtPosition(i))) {
                position = i;
            }
        }
        menu.performItemClick(null, position, position);
        Fragment receipt = page(settings);
        assertTrue(receipt instanceof ReceiptPrinterFragment);

        // 收银打印机地址
        StartDriver.tap(receipt.getView().findViewById(R.id.ip_ll));
        Fragment ip = page(settings);
        ((EditText) ip.getView().findViewById(R.id.ip_et)).setText("127.0.0.1");
        StartDriver.tap(settings.findViewById(R.id.back_tv));
        host.idle(700);
        // 打印联数：2次
        StartDriver.tap(receipt.getView().findViewById(R.id.printer_num_ll));
        ListView times = (ListView) page(settings).getView().findViewById(R.id.list);
        // Picks row index 2, the third entry in the list of print counts.
        times.performItemClick(null, 2, 2);
        host.idle(700);
        // 返回：保存并退出设置
        StartDriver.tap(settings.findViewById(R.id.back_tv));
        // Leaving settings with back is what saves the values; the test then waits for
        // MainActivity to return.
        host.follow(MainActivity.class, 30000);

        // 薯片 6.50，现金结账，结算页勾上“打印”
        host.scan(main, "6900000000042");
        host.payCash(main, true);
        assertTrue("销售小票；打印机收到：" + printer.printedText(), printer.awaitText("薯片", 30000));
        host.idle(3000);
        // split with limit -1 keeps trailing empty strings, so n occurrences always give n + 1
        // pieces, even when the text ends with the name: two receipts give 3.
        assertEquals("打两份：" + printer.printedText(), 3, printer.printedText().split("薯片", -1).length);
        // One pulse is expected even though two copies were printed.
        assertEquals("现金小票开一次钱箱", 1, drawerPulses());

        // 可乐 3.50，选银联卡（编码 3），勾上“打印”结账：小票照打，钱箱不开
        host.scan(main, "6900000000028");
        StartDriver.tap(main.findViewById(R.id.checkout_ll));
        PayFragment pay = host.shown(main, PayFragment.class);
        host.choosePayMethod(pay, 3);
        // The print box is tapped only when unticked, because tapping a ticked box would turn
        // printing off.
        if (!((Checkable) pay.getView().findViewById(R.id.print_cb)).isChecked()) {
            StartDriver.tap(pay.getView().findViewById(R.id.print_ll));
            host.idle(700);
        }
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        assertTrue("银联卡小票；打印机收到：" + printer.printedText(), printer.awaitText("可乐", 30000));
        // The 3000 ms idle after the text arrives leaves time for a drawer command sent after the
        // receipt to be counted.
        host.idle(3000);
        // Still 1, because the count includes the cash sale's pulse and the card sale adds none.
        assertEquals("银联卡小票不开钱箱", 1, drawerPulses());
    }

    /**
     * 小票打印机已设在回环上的替身：会员页现金充值，勾着打印时打出充值小票、钱箱开一次；不勾时不打小票，钱箱也开一次。
     */
    @Test
    public void cashRechargeOpensTheDrawerOnceWithOrWithoutItsReceipt() throws Exception {
        // The address is stored before sign-in, not entered through the settings pages.
        SettingsStore.setReceiptIp("127.0.0.1");
        MainActivity main = host.signInShopManager(server.getStore());

        // 会员 M0002 在详情页充值 100，默认的现金，勾着“打印”：充值小票打出，钱箱开一次
        StartDriver.tap(host.openMember(main, server, "M0002").getView().findViewById(R.id.recharge_btn));
        View recharge = host.current(main, CustomerRechargeFragment.class).getView();
        assertTrue("打印默认勾着", ((Checkable) recharge.findViewById(R.id.print_cb)).isChecked());
        ((TextView) recharge.findViewById(R.id.recharge_tv)).setText("100");
        host.idle(700);
        StartDriver.tap(recharge.findViewById(R.id.ok_btn));
        assertTrue("充值小票；最后的提示：" + StartDriver.latestToast() + "；页面上是：" + StartDriver.visibleText(main)
                + "；打印机收到：" + printer.printedText(), host.await(() -> printer.printedText().contains("M0002"), 30000));
        host.idle(3000);
        assertEquals("现金充值打小票也开一次钱箱", 1, drawerPulses());

        // 再充 50，不勾“打印”：不打小票，钱箱开一次
        StartDriver.tap(host.current(main, CustomerDetailFragment.class).getView().findViewById(R.id.recharge_btn));
        recharge = host.current(main, CustomerRechargeFragment.class).getView();
        // The print box starts ticked, as checked above, so this tap unticks it for the second
        // recharge.
        StartDriver.tap(recharge.findViewById(R.id.print_cb));
        ((TextView) recharge.findViewById(R.id.recharge_tv)).setText("50");
        host.idle(700);
        StartDriver.tap(recharge.findViewById(R.id.ok_btn));
        host.current(main, CustomerDetailFragment.class);
        host.idle(3000);
        // Cumulative: the first recharge gave 1 pulse, and the second must bring the total to 2.
        assertEquals("不打小票的现金充值开一次钱箱：" + printer.printedText(), 2, drawerPulses());
        // One occurrence of the member code gives 2 pieces, so the second recharge printed nothing
        // that carries the code.
        assertEquals("只打了一张充值小票", 2, printer.printedText().split("M0002", -1).length);
    }

    /**
     * 打印机收到的开钱箱命令（ESC p）次数
     */
    private int drawerPulses() {
        // Tries every start position where the whole command still fits and counts full matches,
        // so overlapping matches each count. With a 5-byte command and 12 received bytes, i runs
        // from 0 to 7; fewer bytes than the command gives 0.
        byte[] b = printer.bytes();
        byte[] pulse = PrinterDriver.cashDrawerCmd;
        int count = 0;
        for (int i = 0; i + pulse.length <= b.length; i++) {
            int j = 0;
            // Compares until the first mismatch; j reaching the command length means every byte
            // matched.
            while (j < pulse.length && b[i + j] == pulse[j]) {
                j++;
            }
            if (j == pulse.length) {
                count++;
            }
        }
        return count;
    }
}
