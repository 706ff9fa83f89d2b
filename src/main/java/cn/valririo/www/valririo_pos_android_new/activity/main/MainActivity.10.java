package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.os.Bundle;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.PromotionComboDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.manager.NetworkUtil;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupFlowInConfirmFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupStoreSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangMarkNoInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableCommitActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopNoCodeProduct;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.DiscardInventoryItem;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductRequest;
import cn.valririo.www.vo.SdkProductRequestItem;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    public static String hangMarkNo = "";

    private boolean birthdayQueryEnabled;
    private boolean autoRefreshEnabled = true;

    /**
     * 结算或提交当前单据，按收银模式和单据类型分别处理
     */
    public void goToPay() {
        // Cart and selection are both empty. Only sell modes 3, 7, 4 and 5 show a message here;
        // any other mode does nothing.
        if (GlobalState.checkoutContext.cart.resultPlus.size() <= 0 && GlobalState.checkoutContext.selectedProducts.size() <= 0) {
            if (GlobalState.checkoutContext.selectedProducts.size() == 0) {
                if (GlobalState.checkoutContext.sellMode == 3) {
                    if (GlobalState.checkoutContext.zeroCar) {
                        showShortToastById(R.string.check_zero_car_empty);
                    } else {
                        showShortToastById(R.string.check_car_empty);
                    }
                } else if (GlobalState.checkoutContext.sellMode == 7) {
                    showShortToastById(R.string.discard_car_empty);
                } else if (GlobalState.checkoutContext.sellMode == 5 || GlobalState.checkoutContext.sellMode == 4) {
                    showShortToastById(R.string.flow_car_empty);
                }
            }
        } else {
            // Mode 4 always returns from this block and never reaches the sell-mode handling
            // below. A non-positive amount or no network stops it before any payment screen.
            if (AppSettings.managerCommFunction == 4) {
                if (GlobalState.checkoutContext.cart.amount.compareTo(BigDecimal.ZERO) <= 0) {
                    showShortToastById(R.string.hys_money_more_than_zero);
                    return;
                }
                if (!NetworkUtil.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    return;
                }
                LogUtil2.printLong("1111 AppConfig.helpYourselfInitiative = " + AppSettings.helpYourselfInitiative);
                LogUtil2.printLong("1111 AppConfig.hysNoInput = " + AppSettings.hysNoInput);
                if (!AppSettings.helpYourselfInitiative) {
                    // With offline pay disabled, at least one online pay method is required.
                    if (!AppSettings.hysOfflinePayEnabled && GlobalState.onlinePayMethods.size() == 0) {
                        showShortToastById(R.string.no_online_pay_error);
                        return;
                    }
                    if (AppSettings.hysNoInput) {
                        startHysQuickPay();
                    } else {
                        startPayment();
                    }
                } else {
                    // The "vellerelERP" company setting is exempt from the empty pay-method check.
                    if (GlobalState.hysPayMethods.size() == 0 && !AppSettings.hysOfflinePayEnabled
                            && !"vellerelERP".equals(AppSettings.company)) {
                        showShortToastById(R.string.hys_no_payments);
                        return;
                    }
                    if (AppSettings.hysNoInput) {
                        startHysQuickPay();
                    } else {
                        startHysPay();
                    }
                }
                return;
            }
            if (!GlobalState.checkoutContext.skipCashierAuth && AppSettings.managerCommFunction == 1 || AppSettings.managerCommFunction == 3) {
                commitBySelf();
                return;
            }
            if (AppSettings.managerCommFunction == 3) {
                if (NetworkUtil.isNetworkAvailable()) {
                    LogUtil2.printLong("YYYYYY FUN_BYS ");
                    showLoadingDialog(R.string.bys_sending);
                    ManagerHangReceipt.hangSimple("" + new DecimalFormat("000").format(GlobalState.bysMarkNo),
                            GlobalState.checkoutContext.cart, 0);
                    LogUtil2.printLong("YYYYYY end FUN_BYS ");
                } else {
                    NetWarningDialog.newInstance().showInActivity(this);
                }
                return;
            }
            int sellMode = GlobalState.checkoutContext.sellMode;
            // Modes 1 and 2 go to payment in the else branch below; every other mode submits a
            // document instead of taking payment.
            if (sellMode != 1 && sellMode != 2) {
                if (sellMode == 6) {
                    // Adding to a hung order needs at least one cart result. Preparing must come
                    // before committing.
                    if (GlobalState.checkoutContext.cart.resultPlus.size() == 0) {
                        showShortToastById(R.string.no_hang_add_product);
                    } else {
                        prepareHangAdd();
                        commitHangAdd();
                    }
                } else if (sellMode == 3) {
                    if (GlobalState.checkoutContext.zeroCar) {
                        showCheckWarning();
                    } else if (GlobalState.checkCashierAuth(1473430314500210940L)) {
                        WarningDialogFragment warningDialog = WarningDialogFragment.ofMessageId(R.string.check_commit_auth_warning);
                        warningDialog.setTitle(getString(R.string.cashier_auth_title));
                        warningDialog.setConfirmText(getString(R.string.save));
                        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onConfirmCancel() {
                                // Cancelling the warning refreshes the sell page only when it is
                                // the current page.
                                if (MainActivity.this.currentFragment.getClass() == MainSellFragment.class) {
                                    MainActivity.this.refreshSellFragment();
                                }
                            }

                            @Override
                            public void onResult(Intent intent) {
                                CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1473430314500210940L);
                                cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                                    @Override
                                    public void onVerified(SdkCashier authCashier) {
                                        MainActivity.this.showCheckWarning();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                cashierAuthDialog.showInActivity(MainActivity.this);
                            }

                            @Override
                            public void onSkipCancel() {
                            }
                        });
                        warningDialog.showInActivity(this);
                    } else {
                        showCheckWarning();
                    }
                } else if (sellMode == 4) {
                    PopupStoreSelector selector = PopupStoreSelector.newInstance();
                    selector.setStoreSelectedListener(new PopupStoreSelector.StoreSelectedListener() {
                        @Override
                        public void onStoreSelected(SyncUser user) {
                            // The chosen store receives a "flow-out" submission with verification
                            // on, no remark and a zero input amount.
                            MainActivity.this.submitStockFlowsIn(true, user, "flow-out", null, BigDecimal.ZERO, GlobalState.checkoutContext.sessionUid);
                        }
                    });
                    addFragment(selector);
                } else if (sellMode == 9) {
                    submitRequestOrder();
                } else if (sellMode == 5) {
                    List<SdkProductRequestItem> list = new ArrayList<>();
                    // Every selected product needs an SDK supplier; a null supplier throws
                    // NullPointerException here.
                    for (Product product : GlobalState.checkoutContext.selectedProducts) {
                        SdkProduct sdkProduct = product.getSdkProduct();
                        SdkProductRequestItem item = new SdkProductRequestItem(sdkProduct.getUid(), product.getQty(),
                                sdkProduct.getSdkSupplier().getUid(), sdkProduct.getName(), sdkProduct.getAttribute1(),
                                sdkProduct.getAttribute2(), sdkProduct.getBuyPrice(), sdkProduct.getSellPrice());
                        item.setProductUnitUid(product.getProductUnitUid());
                        item.setProductUnitName(product.getProductUnitName());
                        list.add(item);
                    }
                    submitProductRequest(new SdkProductRequest(NumberUtil.generateUid(), DateUtil.getDateTimeStr(), "", list, 0));
                } else if (sellMode == 7) {
                    // The discard list is built only after the remark is entered, so it reflects
                    // the selection at that moment.
                    showRemarkInput(null, "", new PopupRemark.RemarkListener() {
                        @Override
                        public void onRemarkInput(String remark) {
                            long uid = GlobalState.cashierData.getLoginCashier().getUid();
                            List<DiscardInventoryItem> list = new ArrayList<>();
                            for (Product product : GlobalState.checkoutContext.selectedProducts) {
                                DiscardInventoryItem item = new DiscardInventoryItem();
                                SdkProduct sdkProduct = product.getSdkProduct();
                                item.setProductUid(sdkProduct.getUid());
                                item.setBarcode(sdkProduct.getBarcode());
                                item.setName(sdkProduct.getName());
                                item.setBuyPrice(sdkProduct.getBuyPrice());
                                item.setSellPrice(sdkProduct.getSellPrice());
                                // Every product needs an SDK category; a null one throws
                                // NullPointerException.
                                item.setCategory(sdkProduct.getSdkCategory().getName());
                                item.setQuantity(product.getQty());
                                SyncDiscardReason syncDiscardReason = product.getSyncDiscardReason();
                                // Reason and reason uid stay unset for products without a discard
                                // reason.
                                if (syncDiscardReason != null) {
                                    item.setReason(syncDiscardReason.getDetail());
                                    item.setReasonUid(syncDiscardReason.getUid());
                                }
                                list.add(item);
                            }
                            MainActivity.this.submitDiscard(uid, remark, DateUtil.getDateTimeStr(), list);
                        }
                    });
                }
            } else {
                // Unless auth is skipped or the cashier has authFrontend 1, payment waits for
                // verification under permission 222221. Cancelling leaves the cart as it is.
                if (!GlobalState.checkoutContext.skipCashierAuth && GlobalState.cashierData.getLoginCashier().getAuthFrontend() != 1) {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(222221L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier authCashier) {
                            // When handledBeforePay returns true, payment is not started.
                            if (!MainActivity.this.handledBeforePay()) {
                                MainActivity.this.startPayment();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierAuthDialog.showInActivity(this);
                } else if (!handledBeforePay()) {
                    startPayment();
                }
                // This is logged even when payment is still waiting on the auth dialog.
                LogUtil2.printLong("has go2Pay");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is saved with every instance state, so a restore from this bundle can be told
        // apart from a fresh start.
        outState.putBoolean("destroyBySystem", true);
    }

    /**
     * 处理“免条码商品”获取权限
     */
    public void addNoCodeProduct() {
        // The same permission uid is both checked and passed to the auth dialog. Cancelling the
        // dialog adds nothing.
        if (GlobalState.checkCashierAuth(1369635735297559806L)) {
            CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1369635735297559806L);
            cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {

                @Override
                public void onVerified(SdkCashier authCashier) {
                    PopNoCodeProduct popNoCodeProduct = PopNoCodeProduct.create();
                    addFragment(popNoCodeProduct);
                }

                @Override
                public void onCancel() {

                }
            });
            cashierAuthDialog.showInActivity(this);
        } else {
            addFragment(PopNoCodeProduct.create());
        }
    }

    /**
     * 挂单码重复时交给当前页面处理
     *
     * @param markNo 挂单码
     * @param remark 挂单备注
     */
    private void updateCurrentFragment(String markNo, String remark) {
        // Pages other than the sell and search pages ignore a repeated mark number.
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).onMarkNoRepeat(markNo, remark);
        } else if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).confirmHangRepeat(markNo, remark);
        }
    }

    /**
     * 挂单准备
     */
    public void hangOrder() {
        // An empty cart makes this a no-op.
        if (GlobalState.checkoutContext.cart.resultPlus.size() > 0) {
            // When restaurant areas exist, hanging goes through table selection instead, with
            // request code 12353.
            if (GlobalState.sdkRestaurantAreas.size() > 0) {
                Intent intent = new Intent(MainActivity.this, HangTableCommitActivity.class);
                startActivityForResult(intent, 12353);
            } else {
                // With printer index 0 or 7 and weighed tickets enabled, the mark-number input is
                // skipped and a generated mark number is hung at once.
                if (AppSettings.defaultPrinterIndex == 0 || AppSettings.defaultPrinterIndex == 7) {
                    if (AppSettings.enableWeighedTicket) {
                        commitHang(HangMarkNoInputFragment.generateMarkNo(), null, null);
                        return;
                    }
                }
                // Type is 1 when automatic ticket printing is off, otherwise 0.
                int type = !AppSettings.enableAutoPrintTicket ? 1 : 0;
                HangMarkNoInputFragment r = HangMarkNoInputFragment.newInstanceWithGuider("", hangMarkNo, type, true);
                r.setResultCallback(new HangMarkNoInputFragment.MarkNoConfirmListener() {

                    @Override
                    public void onConfirm(String markNo, String remark, SdkGuider sdkGuider) {
                        // The back press runs before commitHang so the input page is dismissed
                        // before the hang is committed.
                        onBackPressed();
                        commitHang(markNo, remark, sdkGuider);
                    }
                });
                addFragment(r);
            }
        }
    }

    /**
     * @param markNo 挂单码
     */
    private void commitHang(String markNo, String remark, SdkGuider guider) {
        // A null guider keeps the guider already on the cart.
        if (guider != null) {
            GlobalState.checkoutContext.cart.guider = guider;
        }

        // Only in mode 0 is the mark number checked for duplicates, case-insensitively, against
        // the held receipts. On the first match nothing is hung: the match is stored in
        // matchedReceipt and the current page decides what to do.
        if (AppSettings.managerCommFunction == 0) {
            boolean mark = false;
            for (HangReceipt hangReceipt : GlobalState.hangReceipts) {
                if (hangReceipt.getMarkNO().equalsIgnoreCase(markNo)) {
                    GlobalState.checkoutContext.matchedReceipt = hangReceipt;
                    updateCurrentFragment(markNo, remark);
                    mark = true;
                    break;
                }
            }

            if (!mark) {
                // The remark must be on the cart before hangSimple so the hung receipt carries it.
                GlobalState.checkoutContext.cart.remark = remark;
                ManagerHangReceipt.hangSimple(markNo, GlobalState.checkoutContext.cart, 0);
                showShortToastById(R.string.hang_myself_success);
                resetSellState();
            }
        } else {
            GlobalState.checkoutContext.cart.remark = remark;
            ManagerHangReceipt.hangSimple(markNo, GlobalState.checkoutContext.cart, 0);
            onHangCommitted();
        }
    }

    /**
     * 当前页面选中的商品位置，未选中为 -1
     */
    private int getSelectedPosition() {
        // Returns -1 unless the current page is the sell or search page.
        int selectedPosition = -1;
        if (currentFragment.getClass() == MainSellFragment.class) {
            selectedPosition = ((MainSellFragment) currentFragment).getSelectedPosition();
        }
        if (currentFragment.getClass() == MainSearchFragment.class) {
            selectedPosition = ((MainSearchFragment) currentFragment).getSelectedPosition();
        }
        return selectedPosition;
    }

    /**
     * @param editType 编辑类型
     */
    private void editSelectedProduct(int editType) {
        int position = this.getSelectedPosition();
        if (position == -1) {
            showShortToastById(R.string.not_select_product);//未选择商品
            return;
        }

        if (currentFragment instanceof MainSellFragment) {
            // An index past the grouped rows is ignored silently.
            if (position >= GlobalState.checkoutContext.groupProducts.size()) {

                return;
            }
            GroupProduct groupProduct = GlobalState.checkoutContext.groupProducts.get(position);
            final Product child = groupProduct.getMainProduct();
            if (child != null) {
                showProductDetailAt(child, position, editType);//跳到 编辑商品 editProduct
            } else if (groupProduct.getGroupType().equals("PROMOTION_COMBO")) {
                Long ruleUid = groupProduct.getGroupUid();
                SdkPromotionComboGroup selected = null;
                for (SdkPromotionComboGroup comboGroup : GlobalState.checkoutContext.promotionComboGroups) {
                    if (comboGroup.getSdkPromotionRule().getUid() == ruleUid.longValue()) {
                        selected = comboGroup;
                        break;
                    }
                }

                if (selected == null) {
                    showShortToastById(R.string.combo_not_exist);
                    return;
                }
                // The combos are read from the database by rule uid and stored on the cart before
                // the selector opens.
                List combos = PromotionComboDao.getInstance().queryPromotionCombos("promotionRuleUid=?", new String[]{"" + ruleUid});
                if (combos.size() == 0) {
                    showShortToastById(R.string.combo_product_not_exist);
                    return;
                }

                LogUtil2.printLong("comboGroup = " + selected);
                GlobalState.checkoutContext.cart.promotionCombos = combos;
                showComboSelect(selected.getComboName(), combos, selected.getComboPrice(), selected.getComboPriceMax(), position);
            }
        } else {
            // Outside the sell page the position indexes cart products, not grouped rows.
            Product child = GlobalState.checkoutContext.cart.cartProducts.get(position);
            showProductDetailAt(child, position, editType);//跳到 editProduct
        }

    }

    /**
     * 改数量
     */
    private void changeSelectedQty() {
        // Edit type 1 is quantity, 2 is price and 3 is discount.
        this.editSelectedProduct(1);
    }

    /**
     * 改价格
     */
    private void changeSelectedPrice() {
        this.editSelectedProduct(2);
    }

    /**
     * 改折扣
     */
    private void changeSelectedDiscount() {
        this.editSelectedProduct(3);
    }

    /**
     * 删除选择的
     */
    private void deleteSelectedProduct() {
        int position = this.getSelectedPosition();
        if (position == -1) {
            showShortToastById(R.string.not_select_product);
            return;
        }
        if (position >= GlobalState.checkoutContext.groupProducts.size()) {
            return;
        }
        GroupProduct groupProduct = GlobalState.checkoutContext.groupProducts.get(position);
        Product child = groupProduct.getMainProduct();
        // A single-product row removes just that product; a group row is removed as a whole.
        if (child != null) {
            GlobalState.checkoutContext.removeProductAt(position);
        } else {
            GlobalState.checkoutContext.removeGroupAt(position, true);
        }
    }

    /**
     * 数量 加
     */
    private void increaseSelectedQty() {
        int position = this.getSelectedPosition();
        if (position == -1) {
            showShortToastById(R.string.not_select_product);
            return;
        }
        BigDecimal qty;
        SdkProduct sdkProduct;
        if (currentFragment instanceof MainSellFragment) {
            if (position >= GlobalState.checkoutContext.groupProducts.size()) {
                return;
            }
            GroupProduct groupProduct = GlobalState.checkoutContext.groupProducts.get(position);
            Product child = groupProduct.getMainProduct();
            if (child != null) {
                sdkProduct = child.getSdkProduct();
                // A stock shortfall shows a toast and leaves the quantity unchanged. Otherwise the
                // quantity goes up by exactly one.
                if (!GlobalState.checkoutContext.hasEnoughStock(sdkProduct, sdkProduct.getSellMiniQty())) {
                    PosApplication.getInstance().showResToastShort(R.string.stock_not_enough);
                    return;
                }
                child.setQty(child.getQty().add(BigDecimal.ONE));
                GlobalState.checkoutContext.updateProduct(child, position);
            } else {
                // A group row is increased by adding its products again.
                GlobalState.checkoutContext.addGroupProducts(groupProduct.getGroupProducts());
            }
        } else {
            qty = GlobalState.checkoutContext.cart.cartProducts.get(position).getQty();
            if (qty.compareTo(NumberUtil.minQtyThreshold) > 0) {
                return;
            }
            Product child = GlobalState.checkoutContext.cart.cartProducts.get(position);
            sdkProduct = child.getSdkProduct();
            if (!GlobalState.checkoutContext.hasEnoughStock(sdkProduct, sdkProduct.getSellMiniQty())) {
                PosApplication.getInstance().showResToastShort(R.string.stock_not_enough);
                return;
            }
            child.setQty(qty.add(BigDecimal.ONE));
            GlobalState.checkoutContext.updateCartProduct(child, position, true, true);
        }
    }

    /**
     * 盘点提交前的确认提示
     */
    private void showCheckWarning() {
        String message = GlobalState.checkoutContext.zeroCar ?
                ViewUtils.getString(R.string.check_zero_warning) :
                ViewUtils.getString(R.string.check_warning);
        WarningDialogFragment r = WarningDialogFragment.ofMessage(message);
        r.setPrintOption(true);
        r.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                // When the result carries no "need_print" extra it counts as true. A null result
                // keeps the current value.
                if (data != null) {
                    autoRefreshEnabled = data.getBooleanExtra("need_print", true);
                }
                // With printer index 1 and a zero cart, the estimated stock is checked first
                // instead of building the stock-taking directly.
                if (AppSettings.defaultPrinterIndex == 1 && GlobalState.checkoutContext.zeroCar) {
                    checkEstimateProductStock();
                } else {
                    buildStockTaking(GlobalState.checkoutContext.zeroCar, false);
                }
            }

            @Override
            public void onConfirmCancel() {
            }

            @Override
            public void onSkipCancel() {
            }
        });
        r.showInActivity(this);
    }

    /**
     * 流入 确认
     */
    private void showFlowInConfirm(final BigDecimal inputSum, final String remark) {
        // Cost total is the sum of buy price × qty over the selected products, e.g. 2 × 3.50 + 1 ×
        // 10.00 = 17.00.
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : GlobalState.checkoutContext.selectedProducts) {
            total = total.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
        }
        // The cost total is shown with the currency symbol only when checkCashierAuth returns
        // true; otherwise it is masked as "***".
        String message = GlobalState.checkCashierAuth(1376879633495704861L)
                ? getString(R.string.flow_in_commit_affirm, "" + GlobalState.checkoutContext.selectedProducts.size(), GlobalState.checkoutContext.getSelectedTotal(), Constants.currencySymbol + total)
                : getString(R.string.flow_in_commit_affirm, "" + GlobalState.checkoutContext.selectedProducts.size(), GlobalState.checkoutContext.getSelectedTotal(), "***");
        PopupFlowInConfirmFragment resultFragment = PopupFlowInConfirmFragment.newInstanceWithNotice(message);
        resultFragment.setResultCallback(new PopupFlowInConfirmFragment.ConfirmListener() {
            @Override
            public void onConfirmed(boolean enableSignIn) {
                // The verification flag is the inverse of the same kind of permission check.
                boolean needVerification = !GlobalState.checkCashierAuth(1356752396878970742L);
                submitStockFlowsIn(needVerification, null, "flow-in", remark, inputSum, GlobalState.checkoutContext.sessionUid);
            }
        });

        addFragment(resultFragment);
    }
}
