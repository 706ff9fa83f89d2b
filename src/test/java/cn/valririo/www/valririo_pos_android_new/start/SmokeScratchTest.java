package cn.valririo.www.valririo_pos_android_new.start;

import android.app.Activity;
import android.content.Intent;

import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SmokeScratchTest {
    static final String P = "cn.valririo.www.valririo_pos_android_new.";

    private Intent it(String cls) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), Class.forName(cls));
    }

    @Test
    public void smoke() throws Exception {
        StartDriver.startServer();
        StartDriver.grantDevicePermissions();
        DemoStore shop = DemoStore.loadDefault();
        StartDriver host = new StartDriver(false);
        CashierLoginActivity cashierLogin = host.signInShop(shop);
        Map<String, Object> cashier = shop.getRows("SyncCashier").get(0);
        host.signInCashier(cashierLogin, String.valueOf(cashier.get("jobNumber")), String.valueOf(cashier.get("password")), "100");

        List<Intent> list = new ArrayList<>();
        Intent i;
        i = it(P + "activity.checkout.OuterCustomerActivity"); list.add(i);
        i = it(P + "activity.checkout.PopupPayQrCodeActivity"); i.putExtra("qrcode", "https://qr.example/abc"); i.putExtra("paymethodCode", 14); list.add(i);
        list.add(it(P + "activity.checkout.WaitOnlinePayScannerActivity"));
        i = it(P + "activity.customer.CustomerAddActivity"); i.putExtra("customerTel", "13800000000"); list.add(i);
        i = it(P + "activity.customer.CustomerEditActivity"); i.putExtra("sdkCustomer", cust()); list.add(i);
        i = it(P + "activity.customer.CustomerHistoryOrderActivityNew"); i.putExtra("customer", cust()); list.add(i);
        i = it(P + "activity.customer.CustomerHistoryOrderActivity"); i.putExtra("customer", cust()); list.add(i);
        i = it(P + "activity.customer.CustomerPasswordSettingActivity"); i.putExtra("password", "123456"); list.add(i);
        i = it(P + "activity.customer.PopTagSelectActivity"); i.putExtra("customer_tag_selected", new ArrayList<>()); list.add(i);
        list.add(it(P + "activity.product.ProductAddActivity"));
        i = it(P + "activity.product.ProductAddActivity"); i.putExtra("defaut_barcode", "6901234567892"); list.add(i);
        list.add(it(P + "activity.product.ProductSearchActivity"));
        list.add(it(P + "activity.product.ProductFlowInActivity"));
        list.add(it(P + "activity.product.ProductFlowInSettingActivity"));
        list.add(it(P + "activity.product.FlowRequestListActivity"));
        list.add(it(P + "activity.product.FlowSyncListActivity"));
        list.add(it(P + "activity.product.labelprint.LabelPrintMenuActivity"));
        list.add(it(P + "activity.product.labelprint.LabelPrintItemSearchActivity"));
        i = it(P + "activity.product.labelprint.LabelPrintProductSelectActivity"); i.putExtra("intentType", 3); i.putExtra("startTime", "2026-12-16 00:00:00"); list.add(i);
        list.add(it(P + "activity.product.labelprint.PopCategoryMultiSelectActivity"));
        list.add(it(P + "activity.product.labelprint.PopStockFlowListSelectActivity"));
        list.add(it(P + "activity.product.labelprint.LabelPrintingActivity"));
        list.add(it(P + "activity.price_label_mode.PackagePrintLabelModeActivity"));
        i = it(P + "activity.price_label_mode.PopPackageLabelTextEditorActivity"); cn.valririo.www.vo.PackageLabelText plt = new cn.valririo.www.vo.PackageLabelText(); plt.setParameter("name"); plt.setPrefix("品名:"); plt.setEnable(true); i.putExtra("labelText", plt); list.add(i);
        i = it(P + "activity.comm.PhotoPickerActivity"); i.putExtra("column", 5); i.putExtra("MAX_COUNT", 1); i.putExtra("SHOW_CAMERA", true); i.putExtra("SHOW_GIF", true); list.add(i);
        i = it(P + "activity.comm.camera.InnerCameraActivity"); i.putExtra("path", "/tmp/smoke.jpg"); list.add(i);
        i = it(P + "activity.comm.camera.InnerCameraActivityByUsb"); i.putExtra("path", "/tmp/smoke.jpg"); list.add(i);
        i = it(P + "activity.comm.PopupFlowInRemarkActivity"); i.putExtra("remark", "r"); list.add(i);
        list.add(it(P + "activity.comm.PopupLabelPrintNumActivity"));
        list.add(it(P + "activity.comm.PopupLabelPrintAccordingTimeActivity"));
        list.add(it(P + "activity.comm.PopupLabelPrintRemarkActivity"));
        list.add(it(P + "activity.setting.SettingActivity"));
        i = it(P + "activity.setting.SettingActivity"); i.putExtra("target", 1001); list.add(i);
        list.add(it(P + "activity.setting.PaySettingActivity"));
        list.add(it(P + "activity.setting.bluetooth_printer.ActivityPairedDevice"));
        i = it(P + "activity.setting.usb_printer.UsbPrinterAddActivity"); i.putExtra("addType", 0); list.add(i);
        i = it(P + "activity.setting.usb_printer.UsbPrinterAddActivity"); i.putExtra("addType", 1); list.add(i);
        i = it(P + "activity.setting.card_read_type.PopSingleItemSelectorActivity"); i.putExtra("title", "t"); i.putExtra("values", new String[]{"a", "b"}); i.putExtra("defaultPosition", 0); list.add(i);
        i = it(P + "base.PermissionsActivity"); i.putExtra("requestMessage", "m"); i.putExtra("requestPermission", new String[]{"android.permission.CAMERA"}); list.add(i);
        i = it(P + "base.WarningActivity"); i.putExtra("msg", "m"); i.putExtra("show_type", 2); i.putExtra("cancel_text", "c"); i.putExtra("ok_text", "o"); list.add(i);
        i = it("hardware.my_payment_equipment.ActivityPayEquipment"); i.putExtra("operation", 16847); list.add(i);
        i = it("hardware.my_card_reader.NFCCheckActivity"); list.add(i);

        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        List<String> fails = new ArrayList<>();
        final cn.valririo.www.valririo_pos_android_new.base.BaseActivity main = (cn.valririo.www.valririo_pos_android_new.base.BaseActivity) host.current();
        final cn.valririo.www.vo.SdkCustomer cu = (cn.valririo.www.vo.SdkCustomer) cust();
        String[] steps = {"pay", "ticketTag", "prepaid", "prepaidPay", "verification", "verifyDetail", "verifySetting", "recharge", "login", "detail", "detailEdit", "buyCard", "buyPass", "cardList", "passList", "deposit", "depositHistory", "couponList", "couponSelect", "update", "pointEx", "customerPanel"};
        for (String st : steps) {
            try {
                switch (st) {
                    case "pay": {
                        android.widget.EditText keyword = (android.widget.EditText) main.findViewById(cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.keyword_et);
                        keyword.requestFocus();
                        keyword.setText(String.valueOf(shop.getRows("SyncProduct").get(0).get("barcode")));
                        keyword.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
                        keyword.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
                        host.idle(3000);
                        System.out.println("[smoke] cart " + cn.valririo.www.config.GlobalState.checkoutContext.sellingData.resultPlus.size() + " dr=" + cn.valririo.www.config.GlobalState.checkoutContext.sellingData.discountResult);
                        main.getClass().getMethod("showPayment").invoke(main); break;
                    }
                    case "ticketTag": ((cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment) main.currentFragment).showTicketTagInput(1); break;
                    case "prepaidPay": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.showPrepaidCardPay(main, null, java.math.BigDecimal.TEN); break;
                    case "verifyDetail": { Object vf = main.currentFragment; while (!(vf instanceof cn.valririo.www.valririo_pos_android_new.activity.verification.VerificationFragment)) { main.onBackPressed(); host.idle(200); vf = main.currentFragment; }
                        java.lang.reflect.Method m = vf.getClass().getDeclaredMethod("openDetail", String.class); m.setAccessible(true); m.invoke(vf, "88880001"); break; }
                    case "verifySetting": { main.onBackPressed(); host.idle(200); Object vf = main.currentFragment; System.out.println("[smoke] vf=" + vf);
                        java.lang.reflect.Method m = cn.valririo.www.valririo_pos_android_new.activity.verification.VerificationFragment.class.getDeclaredMethod("showSettings"); m.setAccessible(true); m.invoke(vf); break; }
                    case "prepaid": { java.lang.reflect.Method m = main.getClass().getDeclaredMethod("showPrepaidCard"); m.setAccessible(true); m.invoke(main); break; }
                    case "verification": { java.lang.reflect.Method m = main.getClass().getDeclaredMethod("showVerification"); m.setAccessible(true); m.invoke(main); break; }
                    case "login": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openDefaultLogin(main); break;
                    case "detail": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openCustomerDetail(main, cu); break;
                    case "detailEdit": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openCustomerDetailEdit(main, cu); break;
                    case "recharge": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openRecharge(main, cu, new ArrayList<>()); break;
                    case "buyCard": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openBuyShoppingCard(main, cu); break;
                    case "buyPass": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openBuyPassProduct(main, cu); break;
                    case "cardList": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openShoppingCardList(main, cu, new ArrayList<>()); break;
                    case "passList": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openPassProductList(main, cu, new ArrayList<>()); break;
                    case "deposit": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openDeposit(main, cu); break;
                    case "depositHistory": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openDepositHistory(main, 1L); break;
                    case "couponList": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openCouponList(main, new ArrayList<>()); break;
                    case "couponSelect": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openCouponSelect(main); break;
                    case "update": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.openCustomerUpdate(main, cu); break;
                    case "pointEx": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.showPopPointExProduct(main, cu); break;
                    case "customerPanel": cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator.showCustomerPanel(main, cu, null); break;
                }
                host.idle(400);
                System.out.println("[smoke] OK frag " + st + " -> " + main.currentFragment + " all=" + main.getSupportFragmentManager().getFragments() + " toast=" + StartDriver.latestToast());
            } catch (Throwable t) {
                fails.add("frag " + st);
                System.out.println("[smoke] FAIL frag " + st);
                t.printStackTrace(System.out);
            }
        }
        // 其余片段：有无参 newInstance() 或无参构造的，各放进一个新的 SettingActivity（有 content_ll）
        for (String fn : new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/smokeA-frags.txt")), "UTF-8").split("\n")) {
            if (fn.trim().isEmpty()) continue;
            Object f = null;
            ActivityController<? extends Activity> hc = null;
            try {
                Class<?> fc = Class.forName(fn.trim());
                if (java.lang.reflect.Modifier.isAbstract(fc.getModifiers())) continue;
                try { java.lang.reflect.Method ni = fc.getMethod("newInstance"); if (java.lang.reflect.Modifier.isStatic(ni.getModifiers()) && ni.getParameterCount() == 0) f = ni.invoke(null); } catch (NoSuchMethodException e) { }
                if (f == null) { try { f = fc.getConstructor().newInstance(); } catch (NoSuchMethodException e) { System.out.println("[smoke] SKIP " + fn); continue; } }
                if (fn.contains(".activity.setting.") && cn.valririo.www.valririo_pos_android_new.activity.setting.BaseSettingFragment.class.isAssignableFrom(fc)) {
                    hc = Robolectric.buildActivity(Class.forName(P + "activity.setting.SettingActivity").asSubclass(Activity.class), it(P + "activity.setting.SettingActivity")).setup();
                } else {
                    hc = Robolectric.buildActivity(Host.class).setup();
                }
                cn.valririo.www.valririo_pos_android_new.base.BaseActivity ha = (cn.valririo.www.valririo_pos_android_new.base.BaseActivity) hc.get();
                if (f instanceof android.support.v4.app.DialogFragment) {
                    ((android.support.v4.app.DialogFragment) f).show(ha.getSupportFragmentManager(), fn);
                } else if (f instanceof cn.valririo.www.valririo_pos_android_new.base.BaseFragment) {
                    ha.addFragment((cn.valririo.www.valririo_pos_android_new.base.BaseFragment) f);
                } else { System.out.println("[smoke] SKIP2 " + fn); continue; }
                ha.getSupportFragmentManager().executePendingTransactions();
                host.idle(600);
                System.out.println("[smoke] OK any " + fn);
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null && c.getCause() != c) c = c.getCause();
                String where = "";
                for (StackTraceElement e : c.getStackTrace()) { if (e.getClassName().startsWith("cn.valririo") || e.getClassName().startsWith("hardware")) { where = e.toString(); break; } }
                System.out.println("[smoke] FAIL any " + fn + " :: " + c + " @ " + where);
            }
            try { if (hc != null) hc.pause().stop().destroy(); } catch (Throwable t) { }
        }
        // 设置页：逐项点左侧菜单
        try {
            ActivityController<? extends Activity> sc = Robolectric.buildActivity(Class.forName(P + "activity.setting.SettingActivity").asSubclass(Activity.class), it(P + "activity.setting.SettingActivity"));
            sc.setup();
            sc.windowFocusChanged(true);
            host.idle(300);
            android.widget.ListView ml = (android.widget.ListView) sc.get().findViewById(cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.menu_list);
            int n = ml.getAdapter().getCount();
            for (int k = 0; k < n; k++) {
                try {
                    { java.lang.reflect.Field kf = cn.valririo.www.util.KeyboardUtil.class.getDeclaredField("keyboardShowing"); kf.setAccessible(true); kf.set(null, false); }
                    ml.performItemClick(null, k, 0);
                    host.idle(400);
                    System.out.println("[smoke] OK setting " + k + " " + ml.getAdapter().getItem(k) + " -> " + ((cn.valririo.www.valririo_pos_android_new.base.BaseActivity) sc.get()).currentFragment);
                } catch (Throwable t) {
                    fails.add("setting " + k + " " + ml.getAdapter().getItem(k));
                    System.out.println("[smoke] FAIL setting " + k + " " + ml.getAdapter().getItem(k));
                    t.printStackTrace(System.out);
                }
            }
        } catch (Throwable t) {
            System.out.println("[smoke] FAIL settingActivity");
            t.printStackTrace(System.out);
        }

        for (Intent in : list) {
            String name = in.getComponent().getShortClassName() + " " + in.getExtras();
            ActivityController<? extends Activity> c = null;
            try {
                c = Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in);
                c.setup();
                host.idle(300);
                System.out.println("[smoke] OK " + name);
            } catch (Throwable t) {
                fails.add(name);
                System.out.println("[smoke] FAIL " + name);
                t.printStackTrace(System.out);
            }
            try {
                if (c != null) c.pause().stop().destroy();
            } catch (Throwable t) {
                System.out.println("[smoke] destroy fail " + name + " " + t);
            }
        }
        System.out.println("[smoke] FAILS " + fails);
    }

    public static class Host extends cn.valririo.www.valririo_pos_android_new.base.BaseActivity {
        @Override
        protected void onCreate(android.os.Bundle b) {
            super.onCreate(b);
            android.widget.FrameLayout fl = new android.widget.FrameLayout(this);
            fl.setId(cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R.id.content_ll);
            setContentView(fl);
        }
    }

    private static java.io.Serializable cust() {
        cn.valririo.www.vo.SdkCustomer c = new cn.valririo.www.vo.SdkCustomer(1L);
        c.setName("张三");
        c.setTel("13800000000");
        return c;
    }
}
