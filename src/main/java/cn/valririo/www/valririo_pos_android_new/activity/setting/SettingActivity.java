/*
 * Hosts the POS settings screen: a left menu of setting categories, a content area that shows the
 * chosen BaseSettingFragment, and a title bar with back, return, help and Bluetooth buttons.
 * onCreate picks the menu array once, from Defaults.enablePrinting. MenuAdapter hides some entries
 * by drawing an empty row, depending on company, industry, manager mode or configuration. The menu
 * click handler, startFragmentInContent and onBackPressed keep selectedIndex and currentFragment
 * in step. Backing out of the last back-stack entry saves the page and calls exitSettings, which
 * reloads the account and restarts services and displays on a worker thread, then finishes with
 * RESULT_OK.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.OptionStore;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.display.ClientDisplayAdapter;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;

import hardware.factory.HardwareFactory;
import hardware.secondary_display.PresentationService;

import me.grantland.widget.AutofitTextView;

public class SettingActivity extends BaseActivity {
    /**
     * Mode value copied from AppSettings in onCreate, or set later through setManagerCommFunction.
     * It is passed to the General page and the receipt and kitchen printer pages, and MenuAdapter
     * uses it to choose between the ad entry and the second-display entry.
     */
    private int managerCommFunction = 0;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.menu_list)
    ListView menuList;
    @Bind(R.id.menu_ll)
    LinearLayout menuLl;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.return_tv)
    TextView returnTv;
    @Bind(R.id.bluetooth_tv)
    TextView bluetoothEnter;

    private MenuAdapter menuAdapter;
    /**
     * Menu titles. Both the click handler and MenuAdapter compare them with string resources, so
     * which page opens depends on the title text, not on the row position.
     */
    protected String[] menuItems;
    protected BaseSettingFragment currentFragment;
    /**
     * Evaluated once, when the activity is constructed; when false, the web entry is drawn as an
     * empty row.
     */
    private boolean webEnabled = !GlobalState.checkCashierAuth(1369619075620833381L);
    /**
     * -1 means no entry has been opened yet; in that state the keyboard check in the click handler
     * is skipped.
     */
    protected int selectedIndex = -1;
    /**
     * Guard so exitSettings starts its background work only once, even if back is pressed again
     * while it runs.
     */
    private boolean exiting = false;
    /**
     * Taken from the "target" intent extra, defaulting to 0; onFirstWindowFocus uses it to choose
     * which menu row opens first.
     */
    private int targetCode;

    public SettingActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        // Must follow ButterKnife.bind, since the menu views used below are only set by the bind
        // call.
        targetCode = getIntent().getIntExtra("target", 0);
        managerCommFunction = AppSettings.managerCommFunction;

        // 根据版本选择菜单
        if (Defaults.enablePrinting == true) {
            menuItems = getResources().getStringArray(R.array.oem_setting_menu);
        } else {
            menuItems = getResources().getStringArray(R.array.setting_menu);
        }

        // The adapter reads menuItems, so the menu array has to be chosen before the adapter is
        // attached.
        menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while the BaseActivity active flag is false.
            if (!active) {
                return;
            }

            // Once a page is open, switching is refused while the soft keyboard is showing.
            if (selectedIndex != -1 && KeyboardUtil.isKeyboardShowing()) {
                return;
            }

            LogUtil2.printLong("menuList position = " + position);
            // Tapping the entry that is already open does nothing, so that page is not rebuilt.
            if (selectedIndex == position) {
                return;
            }

            // The redraw happens on a later layout pass; by then selectedIndex has been set to
            // this position at the end of the handler, so the highlight moves to the tapped row.
            menuAdapter.notifyDataSetChanged();
            String title = menuItems[position];
            titleTv.setText(title);

            // When a page is already open, currentFragment is re-read from the container and the
            // back stack is unwound. If more than one entry is stacked, meaning a sub-page is
            // open, onBackPressed pops it first; popBackStackImmediate then removes the page
            // itself before the new one is added.
            if (currentFragment != null) {
                FragmentManager fm = SettingActivity.this.getSupportFragmentManager();
                currentFragment = (BaseSettingFragment) fm.findFragmentById(R.id.content_ll);
                LogUtil2.printLong("fm.getBackStackEntryCount() = " + fm.getBackStackEntryCount());
                if (fm.getBackStackEntryCount() > 1) {
                    onBackPressed();
                }
                fm.popBackStackImmediate();
            }

            // Each title is matched against its string resource in turn. A title with no match
            // leaves the content empty but still records the position.
            if (title.equals(SettingActivity.this.getString(R.string.menu_gen))) {
                General general = new General();
                // The General page receives the manager mode as its page index.
                general.setPageIndex(managerCommFunction);
                replaceFragment(general);
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_fun))) {
                FunSettingFragment funSettingFragment = new FunSettingFragment();
                replaceFragment(funSettingFragment);
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_receipt_printer))) {
                ReceiptPrinterFragment receiptPrinterFragment = new ReceiptPrinterFragment();
                receiptPrinterFragment.setPrinterMode(managerCommFunction);
                replaceFragment(receiptPrinterFragment);
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_kitchen_printer))) {
                KitchenPrinterSettingFragment kitchenPrinterSettingFragment = new KitchenPrinterSettingFragment();
                kitchenPrinterSettingFragment.setPrinterMode(managerCommFunction);
                replaceFragment(kitchenPrinterSettingFragment);
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_label_printer))) {
                LabelPrinterFragment labelPrinterFragment = new LabelPrinterFragment();
                replaceFragment(labelPrinterFragment);
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_order_info))) {
                Order order = new Order();
                replaceFragment(order);
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_device))) {
                SettingDeviceFragment settingDeviceFragment = new SettingDeviceFragment();
                replaceFragment(settingDeviceFragment);
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_ad))) {
                // The "selfSale" company gets AdSettingFragment2; every other company gets
                // AdSettingFragment.
                if ("selfSale".equals(AppSettings.company)) {
                    AdSettingFragment2 adSettingFragment = new AdSettingFragment2();
                    replaceFragment(adSettingFragment);
                } else {
                    AdSettingFragment adSettingFragment = new AdSettingFragment();
                    replaceFragment(adSettingFragment);
                }
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_second_dsp))) {
                SecondDspSettingFragment secondDspSettingFragment = new SecondDspSettingFragment();
                replaceFragment(secondDspSettingFragment);
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_account))) {
                Account account = new Account();
                replaceFragment(account);
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_web))) {
                // The web entry opens no setting page of its own; openWebsite shows a blank page
                // and hands the URL to the browser.
                openWebsite();
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_about))) {
                About about = new About();
                replaceFragment(about);
            } else if (title.equals(SettingActivity.this.getString(R.string.advanced_settings))) {
                AdvanceSetting advanceSetting = new AdvanceSetting();
                replaceFragment(advanceSetting);
            } else if (title.equals(SettingActivity.this.getString(R.string.menu_ai))) {
                AI ai = new AI();
                replaceFragment(ai);
            }

            // Set only after the page swap, so the checks above still compare against the
            // previously opened position.
            selectedIndex = position;
            }
        });
    }

    @Override
    protected boolean onFirstWindowFocus() {
        //首次窗口焦点
        if (targetCode == 1001) {
            // When launched with target 1001, the row at position 4 opens instead of row 0.
            // performItemClick with a null view runs the same handler as a tap, and the page
            // reached depends on which menu array onCreate chose.
            menuList.performItemClick(null, 4, 0);
        } else {
            menuList.performItemClick(null, 0, 0);
        }

        return super.onFirstWindowFocus();
    }

    //打开网站
    private void openWebsite() {
        try {
            // A blank page replaces the content before the browser opens. If no app can handle the
            // URL, startActivity throws and a toast is shown instead.
            BlankFragment blankFragment = new BlankFragment();
            replaceFragment(blankFragment);
            String url = getString(R.string.web_site);
            Uri uri = Uri.parse(url);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(webIntent);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToastText(getString(R.string.open_web_error));
        }
    }

    @Override
    public void startFragmentInContent(BaseFragment fragment, boolean addToBackStack) {
        super.startFragmentInContent(fragment, addToBackStack);
        // Every fragment started in the content area is cast to BaseSettingFragment, so only
        // setting fragments may be passed here; any other type throws ClassCastException.
        currentFragment = (BaseSettingFragment) fragment;
    }

    /**
     * The current page gets the first chance to handle back. If it declines, or there is no page,
     * a single back-stack entry means the top-level page is showing, so its settings are saved and
     * the screen exits. With more entries, the sub-page is popped, currentFragment is re-read from
     * the container, the title returns to the selected menu entry and the return button is hidden.
     */
    @Override
    public void onBackPressed() {
        // Every back press shows the help button and hides the Bluetooth shortcut;
        // setHelpVisible(false) has to be called again to bring the shortcut back.
        setHelpVisible(true);

        LogUtil2.printLong("SettingActivity onBackPressed = " + currentFragment);
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            FragmentManager fm = SettingActivity.this.getSupportFragmentManager();
            int backStackEntryCount = fm.getBackStackEntryCount();
            LogUtil2.printLong("SettingActivity backStackEntryCount = " + backStackEntryCount);

            if (backStackEntryCount == 1) {
                currentFragment.saveSettings();
                exitSettings();
            } else {
                fm.popBackStackImmediate();
                currentFragment = (BaseSettingFragment) fm.findFragmentById(R.id.content_ll);
                // Needs selectedIndex to be a valid row, which it is once any entry has been
                // opened.
                titleTv.setText(menuItems[selectedIndex]);
                returnTv.setVisibility(View.GONE);
            }
        }
        // 此时的currentFragment是back之后弹回去的fragment，更新相关界面或UI
        if(currentFragment != null){
            // Printer pages that come back to the front refresh their Bluetooth state here,
            // whichever path the back press took above.
            if(currentFragment instanceof ReceiptPrinterFragment){
                ((ReceiptPrinterFragment) currentFragment).updateBluetoothState();
            }else if(currentFragment instanceof LabelPrinterFragment){
                ((LabelPrinterFragment) currentFragment).updateBluetoothState();
            }
        }
    }

    /**
     * The back and return buttons both go through onBackPressed, help shows a toast, and the
     * Bluetooth button opens the system Bluetooth settings, where a failure is only printed.
     */
    @OnClick({R.id.back_tv, R.id.return_tv, R.id.help_tv, R.id.bluetooth_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                onBackPressed();
                break;
            case R.id.help_tv:
                ViewUtils.showToast(this, R.string.help_hint);
                break;
            case R.id.return_tv:
                onBackPressed();
                break;
            case R.id.bluetooth_tv:
                try {
                    // 尝试打开蓝牙设置
                    Intent i = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The help button and the Bluetooth shortcut are never shown at the same time.
     */
    public void setHelpVisible(boolean visible) {
        if (visible) {
            helpTv.setVisibility(View.VISIBLE);
            bluetoothEnter.setVisibility(View.GONE);
        } else {
            bluetoothEnter.setVisibility(View.VISIBLE);
            helpTv.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the menu so the ad and second-display rows follow the new mode; pages that are
     * already open keep the value they were given.
     */
    public void setManagerCommFunction(int managerCommFunction) {
        this.managerCommFunction = managerCommFunction;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setTitle(int titleId) {
        titleTv.setText(titleId);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * Hidden again by onBackPressed when it pops back to the selected entry's page.
     */
    public void showReturnButton() {
        returnTv.setVisibility(View.VISIBLE);
    }

    /**
     * Hidden menu entries return this empty row instead of disappearing, so list positions stay
     * aligned with menuItems indexes.
     */
    public View createEmptyView(ViewGroup parent) {
        View view = View.inflate(parent.getContext(), R.layout.null_item, null);
        return view;
    }

    private void exitSettings() {
        if (exiting) {
            //退出中，不再执行
            return;
        }

        // Shows a loading indicator, then does its work on a new thread. OptionStore is
        // re-initialised and the account reloaded. Only when an account exists does it reload
        // account data, start services, restart PresentationService, clear the LED, fetch the
        // hardware and restart the display. After a pause it finishes the activity on the UI
        // thread.
        exiting = true;
        showDefaultLoading();

        new Thread(new Runnable() {
            @Override
            public void run() {
                OptionStore.init(getApplicationContext());

                GlobalState.valririoAccount = SettingsStore.loadAccount();

                if (GlobalState.valririoAccount != null) {
                    PosApplication.initAccountData();
                    PosApplication.getInstance().startAllService();
                    // PresentationService is stopped and started again only on API 17 or later,
                    // the level where Android's Presentation API is available.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        SettingActivity.this.stopService(new Intent(SettingActivity.this, PresentationService.class));
                        SettingActivity.this.startService(new Intent(SettingActivity.this, PresentationService.class));
                    }

                    LedHelper.clear();
                    GlobalState.hardwareDevice = HardwareFactory.getHardware();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A display device whose class is exactly ClientDisplayAdapter keeps
                            // running; a device of any other class, subclasses included, is
                            // stopped, re-initialised and started again, all on the UI thread.
                            if (GlobalState.displayDevice.getClass() != ClientDisplayAdapter.class) {
                                GlobalState.displayDevice.stop();
                                GlobalState.displayDevice.init();
                                GlobalState.displayDevice.start();
                            }
                        }
                    });
                }

                LogUtil2.printLong("######");
                try {
                    // Fixed 456 ms pause before closing. The display restart posted above is
                    // queued on the UI thread before the finish runnable below, so it runs first.
                    Thread.sleep(456);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Redraws the menu so that rows whose visibility depends on settings changed elsewhere update.
     */
    public void refreshMenu() {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Lists every entry of menuItems, hidden ones included, so getCount equals the array length
     * and each position maps to the same array index. A new row is created on every call, and
     * convertView is not reused.
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.length;
        }

        @Override
        public Object getItem(int position) {
            return menuItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;

            String text = menuItems[position];
            // 不满足条件的菜单项显示为空视图
            if (text.equals(SettingActivity.this.getString(R.string.menu_kitchen_printer))) {
                // The kitchen printer entry shows only when industryIndex is 1, or when it
                // is 0 with enableQuickPay on.
                if (AppSettings.industryIndex != 1 && !(AppSettings.industryIndex == 0 && AppSettings.enableQuickPay)) {
                    View emptyView = createEmptyView(parent);
                    return emptyView;
                }
            } else if (text.equals(SettingActivity.this.getString(R.string.menu_ad))) {
                // The ad row shows only in mode 4 or for the "selfSale" company, and the
                // second-display row below uses the exact opposite test, so exactly one of the two
                // is ever visible.
                if (managerCommFunction != 4 && !"selfSale".equals(AppSettings.company)) {
                    View emptyView = createEmptyView(parent);
                    return emptyView;
                }
            } else if (text.equals(SettingActivity.this.getString(R.string.menu_second_dsp))) {
                if (managerCommFunction == 4 || "selfSale".equals(AppSettings.company)) {
                    View emptyView = createEmptyView(parent);
                    return emptyView;
                }
            } else if (text.equals(SettingActivity.this.getString(R.string.menu_web))) {
                if (!webEnabled) {
                    View emptyView = createEmptyView(parent);
                    return emptyView;
                }
            } else if (text.equals(SettingActivity.this.getString(R.string.advanced_settings))) {
                // Advanced settings appear only for the "selfSale", "aiSelfCheckout" and
                // "aiTflite" companies.
                if (!AppSettings.company.equals("selfSale")
                        && !AppSettings.company.equals("aiSelfCheckout")
                        && !AppSettings.company.equals("aiTflite")) {
                    View emptyView = createEmptyView(parent);
                    return emptyView;
                }
            } else if (text.equals(SettingActivity.this.getString(R.string.menu_ai))) {
                // The AI row appears only when ProductImageUploader reports an identification
                // configuration.
                if (!ProductImageUploader.hasIdentificationConfig()) {
                    View emptyView = createEmptyView(parent);
                    return emptyView;
                }
            }

            textView = new TextView(SettingActivity.this, null, R.style.ClickableText);
            textView.setBackgroundResource(R.drawable.setting_menu_bg);
            textView.setTextColor(ViewUtils.getColor(R.color.setting_menu_item_text));

            textView.setTextSize(20);
            textView.setMinHeight(getDimen(R.dimen.setting_left_item_min_height));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(getDimen(R.dimen.setting_left_item_text_size), 0, 0, 0);
            textView.setText(menuItems[position]);

            // Only the row at selectedIndex is marked activated; with selectedIndex at -1, no row
            // is.
            if (selectedIndex == position) {
                textView.setActivated(true);
            } else {
                textView.setActivated(false);
            }
            return textView;
        }

    }
}
