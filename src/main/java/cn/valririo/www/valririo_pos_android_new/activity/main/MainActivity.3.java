package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.widget.FrameLayout;

import butterknife.Bind;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.receipt.NullPrintProtocol;
import cn.valririo.www.customer.CashierHandover;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.AppointmentFragment;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PopPointExMoneyFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.BlindHandoverDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupLabelPrintInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangGetActivity;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableGetActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.HandoverActivity;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageCenterActivity;
import cn.valririo.www.valririo_pos_android_new.activity.pet.PetAreaActivity;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.FlowRequestListActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.FlowSyncListActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopCashIncomeExpenseFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopCheckInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopDiscardInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopFlowInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopProduceFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductFlowInActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.labelprint.LabelPrintMenuActivity;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopLanguageChooseFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.SettingActivity;
import cn.valririo.www.valririo_pos_android_new.activity.verification.VerificationFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.SelfOrderGetActivity;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment.DialogCallback;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment.ResultCallback;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.hardware.HardwareService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CashierInputAmount;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private boolean okFlag;
    private MenuPopup adStatusHelper;
    private LoadingDialog loadingDialog;
    @Bind(R.id.content_ll)
    FrameLayout contentLayout;
    private String logoutDatetime;
    private boolean allowProductAdd = false;

    // 收银员交班
    public void startHandover(final SdkCashier sdkCashier) {
        LogUtil2.printLong("go2Handover");

        // The normal handover permission is checked first, so a cashier holding both permissions
        // gets the normal handover. A null cashier skips both branches and gets the warning
        // dialog.
        if (sdkCashier != null && sdkCashier.hasAuth(1369619075620681065L)) {
            // 走普通交班
            Intent intent = new Intent(this, HandoverActivity.class);
            startActivityForResult(intent, 12346);
        } else if (sdkCashier != null && sdkCashier.hasAuth(1382324675028873891L)) {
            // 走盲交班
            BlindHandoverDialogFragment.setCallback(new BlindHandoverDialogFragment.OnBlindHandoverListener() {
                @Override
                public void onConfirm(String amount) {
                    LogUtil2.logError("dev", "amount == " + amount);
                    //记录该收银员的当前实收金额
                    GlobalState.cashierData.setRealCash(NumberUtil.parseDecimal(amount));

                    //标记为盲交班
                    GlobalState.cashierData.setBlindHandover(true);
                    // The logout time is taken when the amount is confirmed, not when the dialog
                    // opened. It is then passed to the upload as the end of the shift.
                    logoutDatetime = DateUtils.getNowDateTimeString();
                    final String tag = MainActivity.this.tag + "handover";
                    // The tag is registered, and the loading dialog is created with the same tag.
                    // Every event posted below carries this tag, so it reaches that dialog.
                    addRequestTag(tag);

                    loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.handover_ing));
                    loadingDialog.showInActivity(MainActivity.this);

                    // With no network, nothing is uploaded. Only an event with the offline-success
                    // message is posted, and the method returns.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(3);
                        event.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(event);
                        return;
                    }

                    // 判断是否有发送未完成的小票
                    if (cn.valririo.www.database.EncryptedDbHelper.countRows(
                            "ticket",
                            "sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=?",
                            new String[]{"1", "3", "5", "6", "7", "8"}) > 0L) {
                        showToastById(R.string.receipt_update_next_time, 1);

                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(3);
                        event.setMsg(ViewUtils.getString(R.string.receipt_update_next_time));
                        BusProvider.getInstance().post(event);
                    } else {
                        // 请求交班
                        CashierData cashierData = GlobalState.cashierData;
                        // The entered amount is sent as a one-item list with type 1. This is the
                        // only difference from the normal upload below.
                        CashierInputAmount cashierInputAmount = new CashierInputAmount(1, NumberUtil.parseDecimal(amount));
                        List<CashierInputAmount> cashierInputAmountList = new ArrayList<>(1);
                        cashierInputAmountList.add(cashierInputAmount);
                        CashierHandover.uploadHandover(cashierData.getLoginCashier().getUid(), cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(), logoutDatetime, tag, cashierInputAmountList);
                    }

                }

                @Override
                public void onClose() {
                    LogUtil2.logError("dev", "close click!!!");
                }
            }).showInActivity(this);

        } else {
            // Reached when the cashier is null or lacks both permissions. The handover runs only
            // from onResult; both cancel callbacks do nothing.
            WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessageRes(R.string.handover_warning);
            dialogFragment.setCallback(new DialogCallback() {
                @Override
                public void onResult(Intent intent) {
                    logoutDatetime = DateUtils.getNowDateTimeString();
                    final String tag = MainActivity.this.tag + "handover";
                    addRequestTag(tag);

                    loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.handover_ing));
                    loadingDialog.showInActivity(MainActivity.this);

                    if (!NetworkUtils.isNetworkAvailable()) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(3);
                        event.setMsg(ViewUtils.getString(R.string.offline_handover_success));
                        BusProvider.getInstance().post(event);
                        return;
                    }

                    // 判断是否有发送未完成的小票
                    if (cn.valririo.www.database.EncryptedDbHelper.countRows(
                            "ticket",
                            "sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=? OR sentState=?",
                            new String[]{"1", "3", "5", "6", "7", "8"}) > 0L) {
                        showToastById(R.string.receipt_update_next_time, 1);

                        LoadingEvent event = new LoadingEvent();
                        event.setTag(tag);
                        event.setStatus(3);
                        event.setMsg(ViewUtils.getString(R.string.receipt_update_next_time));
                        BusProvider.getInstance().post(event);
                    } else {
                        // 请求交班
                        CashierData cashierData = GlobalState.cashierData;

                        CashierHandover.uploadHandover(cashierData.getLoginCashier().getUid(), cashierData.getRevolvingAmount(), cashierData.getLoginDatetime(), logoutDatetime, tag);
                    }

                }

                @Override
                public void onConfirmCancel() {

                }

                @Override
                public void onSkipCancel() {

                }
            });
            dialogFragment.showInActivity(this);
        }
    }

    public void restartHardwareService() {
        // Restarts the hardware service with the null print protocol.
        HardwareService.getInstance().restart(NullPrintProtocol.getInstance());
    }

    // 生产
    public void showProduceFragment() {
        addContent(new PopProduceFragment(), false);
    }

    // 进入商品选择界面
    public void showProductSelect(String type, List<SdkProduct> sdkProducts) {
        // Uses 1001 as the default request code for product selection.
        showProductSelectFragment(1001, type, sdkProducts);
    }

    // 进入商品选择界面
    public void showProductSelectFragment(int requestCode, String type, List<SdkProduct> sdkProducts) {
        // Repeated taps under the "go2ProductSelect" key are dropped, so only one selection
        // fragment is added.
        if (KeyboardUtil.isFastClick("go2ProductSelect")) {
            return;
        }

        ProductSelectFragment fragment = ProductSelectFragment.newInstance(requestCode, type, sdkProducts);
        addFragment(fragment);
    }

    // 进入一个商品的填写数量界面
    public void showCheckInputForProduct(SdkProduct sdkProduct) {
        // Compares exact classes, so the same popup is not stacked twice, though a subclass would
        // not match. currentFragment must be non-null here.
        if (currentFragment.getClass() == PopCheckInputFragment.class) {
            return;
        }

        Product product = new Product(sdkProduct, BigDecimal.ZERO);

        // 寻找BOM中原本这个商品的数量
        for (Product item : GlobalState.checkoutContext.bom) {
            if (item.getSdkProduct().equals(sdkProduct)) {
                product.setQty(item.getQty());
            }
        }

        // For products with getNoStock() == 1 the quantity popup is skipped. A selection event
        // with flag 0 and position -1 is posted at once instead.
        if (sdkProduct.getNoStock() == 1) {
            product.setFlag(0);

            ProductSelectedEvent selectedEvent = new ProductSelectedEvent();
            selectedEvent.setType(1);
            selectedEvent.setProduct(product);
            selectedEvent.setPosition(-1);
            BusProvider.getInstance().post(selectedEvent);
        } else {
            PopCheckInputFragment popCheckInputFragment = PopCheckInputFragment.newInstance(product, -1);

            addFragment(popCheckInputFragment);
        }
    }

    // 进入填写确认数量界面
    public void showCheckInput(Product product, int run) {
        if (currentFragment.getClass() == PopCheckInputFragment.class) {
            return;
        }
        addFragment(PopCheckInputFragment.newInstance(product, run));
    }

    // 进入一个商品的报损功能
    public void showDiscardInputForProduct(SdkProduct sdkProduct) {
        if (currentFragment.getClass() == PopDiscardInputFragment.class) {
            return;
        }
        LogUtil2.printLong("XXX go2DiscardInput");

        // Discard entry starts at quantity one, while check entry starts at zero or the BOM
        // quantity.
        Product product = new Product(sdkProduct, BigDecimal.ONE);

        addFragment(PopDiscardInputFragment.newInstance(product, -1));
    }

    // 进入填写报损商品数量界面
    public void showDiscardInput(Product product, int run) {
        if (currentFragment.getClass() == PopDiscardInputFragment.class) {
            return;
        }
        LogUtil2.printLong("XXX go2DiscardInput");
        addFragment(PopDiscardInputFragment.newInstance(product, run));
    }

    // 进入填写商品标签打印数量界面
    public void showLabelPrintInput(Product product, int run) {
        if (currentFragment.getClass() == PopupLabelPrintInputFragment.class) {
            return;
        }
        addFragment(PopupLabelPrintInputFragment.newInstance(product, run));
    }

    public void showFlowInput(Product product, int run) {
        LogUtil2.printLong("XXX go2FlowInput");
        if (currentFragment.getClass() == PopFlowInputFragment.class) {
            return;
        }
        addFragment(PopFlowInputFragment.newInstance(product, run));
    }

    public void openHangOrTable() {
        if (GlobalState.sdkRestaurantAreas.size() > 0) {
            // Shortcut: with printer index 7 and print-after-pay, if there is exactly one area
            // holding exactly one table, that table's hang receipts are resumed without opening
            // the table list.
            if (AppSettings.defaultPrinterIndex == 7 && AppSettings.enablePrintAfterPay &&
                    GlobalState.tableUidMap != null && GlobalState.tableUidMap.size() == 1 &&
                    GlobalState.tableUidMap.get(GlobalState.tableUidMap.keySet().iterator().next()).size() == 1) {
                // 只有一个区域，并且只有一个餐桌
                Long sameId = GlobalState.tableUidMap.get(GlobalState.tableUidMap.keySet().iterator().next()).get(0);

                ManagerHangReceipt.resumeHangReceipts(GlobalState.sameIdMap.get(sameId));

                handleMemberResult();
            } else {
                Intent intent = new Intent(this, HangTableGetActivity.class);
                startActivityForResult(intent, 12352);
            }
        } else {
            // Under printer index 7 an empty hang list only shows a toast. The next branch
            // therefore always sees at least one receipt.
            if (AppSettings.defaultPrinterIndex == 7 && ListUtil.isEmpty(GlobalState.hangReceipts)) {
                showShortToastById(R.string.no_hang_receipt);
            } else if (AppSettings.defaultPrinterIndex == 7 && AppSettings.enablePrintAfterPay &&
                    GlobalState.hangReceipts.size() > 0) {

                HangReceipt receipt0 = GlobalState.hangReceipts.get(0);
                List<HangReceipt> hangReceiptList = new LinkedList<>();

                // 所有挂单的牌号相同时直接取单，否则进入挂单列表
                for (HangReceipt receipt : GlobalState.hangReceipts) {
                    // A null mark on a later receipt throws here. A null on the first receipt
                    // alone just makes the comparison false.
                    if (receipt.getMarkNO().equalsIgnoreCase(receipt0.getMarkNO())) {
                        hangReceiptList.add(receipt);
                    } else {
                        hangReceiptList.clear();
                        openHangGetActivity();
                        return;
                    }
                }

                ManagerHangReceipt.resumeHangReceipts(hangReceiptList);

                handleMemberResult();
            } else {
                openHangGetActivity();
            }
        }
    }

    public void openHangGetActivity() {
        Intent intent = new Intent(this, HangGetActivity.class);

        startActivityForResult(intent, 12345);
    }

    // 进入一个用于填写可以兑换金额的积分数的界面
    public void showPointExMoney(float costPoint, BigDecimal maxExMoney, BigDecimal maxPoint, final PopPointExMoneyFragment.ExMoneyCallback callback) {
        if (currentFragment.getClass() == PopPointExMoneyFragment.class) {
            return;
        }
        PopPointExMoneyFragment popPointExMoneyFragment = PopPointExMoneyFragment.newInstance(costPoint);
        popPointExMoneyFragment.setMaxExMoney(maxExMoney);
        popPointExMoneyFragment.setMaxPoint(maxPoint);
        popPointExMoneyFragment.setExMoneyCallback(callback);

        addFragment(popPointExMoneyFragment);
    }

    // 外卖订单弹出层
    public void showTakeOutOrder() {
        if (currentFragment.getClass() == TakeOutOrderFragment.class) {
            return;
        }
        // The takeout page replaces the current fragment rather than stacking on it. The class
        // check prevents replacing it with itself.
        replaceFragment(TakeOutOrderFragment.newInstance());
    }

    // 自助网购订单页面
    public void openSelfOrderActivity() {
        Intent intent = new Intent(this, SelfOrderGetActivity.class);
        startActivityForResult(intent, 6324);
    }

    // 进入二维码弹出层，相机不可用时提示
    public void showQrCode(int status) {
        if (currentFragment.getClass() == QrCodeFragment.class) {
            return;
        }

        // The QR fragment opens only when logging is off and a camera is available. Either
        // condition failing shows the camera toast.
        if (!Defaults.enableLogging && KeyboardUtil.isCameraAvailable()) {
            addFragment(QrCodeFragment.newInstance(status));
        } else {
            showShortToastById(R.string.camera_not_working);
        }
    }

    // 检查是否有积分兑换商品
    // 如果有返回true, 没有返回false
    public boolean checkPointExProducts() {
        // Returns true when a confirmation dialog was shown. In that case checkout does not go on
        // here but from the dialog callback.
        for (Product product : GlobalState.checkoutContext.sellingData.productItems) {
            SdkProduct sdkProduct = product.getSdkProduct();

            // A usePointEx of 0 means the question is still open. Each answer sets it to 1 or -1
            // and rescans. The rescan then finds it nonzero and reaches proceedCheckout, so the
            // dialog appears once per open question.
            if (GlobalState.checkoutContext.isPointExProduct(sdkProduct) && GlobalState.checkoutContext.sellingData.usePointEx == 0) {
                WarningDialogFragment dialogFragment = WarningDialogFragment.ofResIds(R.string.warning, R.string.confirm_use_ex_product);
                dialogFragment.setCallback(new DialogCallback() {
                    @Override
                    public void onResult(Intent intent) {
                        GlobalState.checkoutContext.sellingData.usePointEx = 1;
                        checkPointExProducts();
                    }

                    @Override
                    public void onSkipCancel() {
                        GlobalState.checkoutContext.sellingData.usePointEx = -1;
                        checkPointExProducts();
                    }

                    @Override
                    public void onConfirmCancel() {
                        GlobalState.checkoutContext.sellingData.usePointEx = -1;
                        checkPointExProducts();
                    }
                });
                dialogFragment.showInActivity(this);
                return true;
            }
        }

        GlobalState.checkoutContext.proceedCheckout();

        return false;
    }

    private void resetSearchFragment() {
        // currentFragment may be null here. Refocusing applies only when its nested fragment is a
        // SearchFragment.
        if (currentFragment != null && currentFragment.currentFragment != null &&
                currentFragment.currentFragment instanceof SearchFragment) {
            ((SearchFragment) currentFragment.currentFragment).requestSearchFocus();
        }
    }

    // 没有找到对应条码的商品
    public void showProductNotFound(final String barcode) {
        LogUtil2.printLong("showNoSearchProduct");
        // The scanned barcode is written to the operation log before any dialog or toast.
        OperateLogger.logCode4001("找不到条码(" + barcode + ")对应的商品");

        // Only when allowProductAdd is true does the dialog offer adding the product. With
        // managerCommFunction 3 or 4 it has a single button and no add option.
        if (allowProductAdd) {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.product_not_found);
            if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                warningDialogFragment.setSingleButton(true);
            } else {
                warningDialogFragment.setCancelText(getString(R.string.menu_product_add));
            }
            warningDialogFragment.setCallback(new DialogCallback() {
                @Override
                public void onResult(Intent intent) {
                    resetSearchFragment();
                }

                @Override
                public void onSkipCancel() {
                    resetSearchFragment();
                }

                @Override
                public void onConfirmCancel() {
                    // The cancel callback opens product add for the unknown barcode. The other two
                    // callbacks only refocus the search.
                    MainActivity.this.openProductAdd(barcode);
                }
            });
            warningDialogFragment.showInActivity(this);
        } else {
            showShortToastById(R.string.product_not_found);
        }
    }

    private void setSellStateTwo() {
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).switchMode(2);
        } else if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).switchMode(2);
        }
    }

    private void setSellStateThreeWithFlag(boolean test) {
        // The flag is stored before the mode switch, so it is already in place when mode 3 is
        // entered.
        GlobalState.checkoutContext.sellStateFlag = test;
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).switchMode(3);
        } else if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).switchMode(3);
        }

    }

    private void openFlowRequestList() {
        // Only acts from the main sell or search fragment. Starting from the fragment sends the
        // result to that fragment's onActivityResult.
        if (currentFragment.getClass() == MainSellFragment.class || currentFragment.getClass() == MainSearchFragment.class) {
            Intent intent = new Intent(this, FlowRequestListActivity.class);
            currentFragment.startActivityForResult(intent, 12350);
        }
    }

    private void setSellStateSeven() {
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).switchMode(7);
        } else if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).switchMode(7);
        }
    }

    // 设置面板
    private void openSettingActivity() {
        {
            // A sale event of type 1 is posted before the settings activity starts.
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(1);
            BusProvider.getInstance().post(saleEvent);
        }
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, 12349);
    }

    // 商品入库
    private void openProductFlowIn() {
        if (currentFragment.getClass() == MainSellFragment.class) {
            // In the sell fragment, printer index 5 opens a separate activity. Otherwise, and
            // always in the search fragment, the fragment switches to mode 9.
            if (AppSettings.defaultPrinterIndex == 5) {
                Intent intent = new Intent(this, ProductFlowInActivity.class);
                startActivity(intent);
            } else {
                ((MainSellFragment) currentFragment).switchMode(9);
            }
        } else if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).switchMode(9);
        }
    }

    // 显示菜单
    public void showMenuPopup() {
        // The menu popup is built once, on first use, and reused afterwards.
        if (adStatusHelper == null) {
            adStatusHelper = new MenuPopup(this, new MenuPopup.OnMenuItemListener() {
                @Override
                public void onMenuItemSelected(int position) {
                    LogUtil2.printLong("onMenuItemClick = " + position);

                    MainActivity.this.handleMenuItem(position);
                }
            });
        }

        adStatusHelper.show();
    }

    // 关闭菜单
    public boolean closeMenuPopupIfShown() {
        // Returns true only when a shown menu was actually closed.
        if (adStatusHelper != null && adStatusHelper.isShown()) {
            adStatusHelper.close();
            return true;
        }

        return false;
    }

    // 打开消息中心
    public void openMessageCenter() {
        Intent intent = new Intent(this, MessageCenterActivity.class);
        startActivityForResult(intent, 1070);
    }

    public void openMessageCenterWithType(int msgType) {
        Intent intent = new Intent(this, MessageCenterActivity.class);
        intent.putExtra("msgType", msgType);
        startActivityForResult(intent, 1070);
    }

    public void openFlowSyncList() {
        Intent intent = new Intent(this, FlowSyncListActivity.class);
        startActivity(intent);
    }

    public void showCashIncomeExpense() {
        addContent(new PopCashIncomeExpenseFragment(), false);
    }

    public void showLanguageChoose() {
        addContent(new PopLanguageChooseFragment(), false);
    }

    public void showAppointment() {
        if (currentFragment.getClass() == AppointmentFragment.class) {
            return;
        }

        AppointmentFragment appointmentFragment = AppointmentFragment.newInstance();
        appointmentFragment.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(int requestCode, Intent intent) {
                // Request code 1 means the appointment's customer phone is used to look up the
                // member.
                if (requestCode == 1) {
                    // 按预约客户的电话搜索会员
                    contentLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            searchCustomerByNumber(GlobalState.checkoutContext.sellingData.appointment.getCustomerTel());
                        }
                    });

                }
            }
        });

        replaceFragment(appointmentFragment);
    }

    // 宠物管家
    public void openPetArea() {
        Intent intent = new Intent(this, PetAreaActivity.class);
        startActivityForResult(intent, 1090);
    }

    private void showPrepaidCard() {
        replaceFragment(PrepaidCardFragment.newInstance());
    }

    private void showVerification() {
        replaceFragment(VerificationFragment.newInstance());
    }

    // 商品标签打印
    private void openLabelPrintMenu() {
        Intent intent = new Intent(this, LabelPrintMenuActivity.class);
        startActivity(intent);
    }

}
