package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.text.TextUtils;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hardware.receipt.PackageLabelProtocol;
import cn.valririo.www.hardware.receipt.ProductReceiptJob;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerAddActivity;
import cn.valririo.www.valririo_pos_android_new.activity.history.HistoryOrderActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.FlowSyncListActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductAddActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductSearchActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkStockTaking;
import cn.valririo.www.vo.SdkStockTakingItem;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the main menu. Each entry may first check the network, a settings switch or a cashier
 * permission. When the logged-in cashier lacks the permission, a CashierAuthDialog is shown for
 * that permission id, and the action runs only from onVerified. Cancelling any of these dialogs
 * does nothing.
 */
public class MainActivity extends BaseActivity {
    private LoadingDialog loadingDialog;

    /**
     * Any index outside 0 to 26 falls through the switch and does nothing.
     */
    public void handleMenuItem(int index) {
        switch (index) {
            case 0:
                // When managerCommFunction is 3 or 4, the logged-in cashier is not used. Someone
                // must verify in a dialog created with -1L, and the verified cashier is passed on
                // instead.
                if (AppSettings.managerCommFunction != 3 && AppSettings.managerCommFunction != 4) {
                    onCashierSelected(GlobalState.cashierData.getLoginCashier());
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(-1L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { onCashierSelected(cashier); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            case 1:
                // If the logged-in cashier has this permission, the page opens directly. Otherwise
                // another cashier who holds it must verify.
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1356752315528154852L)) {
                    openAuthorizedPage();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1356752315528154852L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { openAuthorizedPage(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            case 2:
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1382324675028800625L)) {
                    setSellStateTwo();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1382324675028800625L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { setSellStateTwo(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            case 3: {
                // This entry is blocked by the enableTakeoutAuto switch before any permission
                // check.
                if (!AppSettings.enableTakeoutAuto) {
                    showShortToastText(getString(R.string.has_no_auth));
                    break;
                }
                // Here a true result from checkCashierAuth leads to the auth dialog, and false
                // opens the page directly.
                if (GlobalState.checkCashierAuth(1369619075620716938L)) {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1369619075620716938L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) {
                            Intent addIntent = new Intent(MainActivity.this, CustomerAddActivity.class);
                            // Both paths use request code 12348, so results arrive the same way
                            // whether or not a dialog was shown.
                            startActivityForResult(addIntent, 12348);
                        }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                } else {
                    Intent addIntent = new Intent(this, CustomerAddActivity.class);
                    startActivityForResult(addIntent, 12348);
                }
                break;
            }
            case 4: { // 历史订单
                // Only managerCommFunction 4 requires verification here. That path also passes the
                // verified cashier as "currentCashier". The direct path sends no cashier extra.
                if (AppSettings.managerCommFunction == 4) {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(-1L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) {
                            Intent it = new Intent(MainActivity.this, HistoryOrderActivity.class);
                            it.putExtra("currentCashier", cashier);
                            startActivityForResult(it, 12347);
                        }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                } else {
                    startActivityForResult(new Intent(this, HistoryOrderActivity.class), 12347);
                }
                break;
            }
            case 5: { // 商品录入
                openProductAdd(null);
                break;
            }
            case 6: {
                // Network is checked before the unsent-ticket count, so an offline device only
                // ever sees the network warning.
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                // While countSentTickets is above zero, only a single-button warning is shown. Its
                // callbacks do nothing, so the ticket action is not run at all.
                if (EncryptedDbHelper.countSentTickets() > 0L) {
                    WarningDialogFragment dialog = WarningDialogFragment.ofMessageRes(R.string.ticket_not_upload_warning);
                    dialog.setSingleButton(true);
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override public void onResult(Intent intent) {}
                        @Override public void onConfirmCancel() {}
                        @Override public void onSkipCancel() {}
                    });
                    dialog.showInActivity(this);
                    break;
                }
                // Cases 6 and 7 differ only in this flag, which doTicketAction passes to
                // setSellStateThreeWithFlag.
                doTicketAction(false);
                break;
            }
            case 7: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                if (EncryptedDbHelper.countSentTickets() > 0L) {
                    WarningDialogFragment dialog = WarningDialogFragment.ofMessageRes(R.string.ticket_not_upload_warning);
                    dialog.setSingleButton(true);
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override public void onResult(Intent intent) {}
                        @Override public void onConfirmCancel() {}
                        @Override public void onSkipCancel() {}
                    });
                    dialog.showInActivity(this);
                    break;
                }
                doTicketAction(true);
                break;
            }
            case 8: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1393235742745002815L)) {
                    openFlowRequestList();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1393235742745002815L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { openFlowRequestList(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            }
            case 9: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1369620170904171735L)) {
                    // This is an exact class match, so subclasses of either fragment are ignored.
                    // Any other current fragment is left unchanged.
                    if (currentFragment.getClass() == MainSellFragment.class) {
                        ((MainSellFragment) currentFragment).switchMode(4);
                    } else if (currentFragment.getClass() == MainSearchFragment.class) {
                        ((MainSearchFragment) currentFragment).switchMode(4);
                    }
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1369620170904171735L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) {
                            // The check is repeated inside the callback so it uses whatever
                            // fragment is current when verification finishes.
                            if (currentFragment.getClass() == MainSellFragment.class) {
                                ((MainSellFragment) currentFragment).switchMode(4);
                            } else if (currentFragment.getClass() == MainSearchFragment.class) {
                                ((MainSearchFragment) currentFragment).switchMode(4);
                            }
                        }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            }
            case 10: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                showProduceFragment();
                break;
            }
            case 11: {
                // A true result from checkCashierAuth shows the dialog first. False switches state
                // directly.
                if (GlobalState.checkCashierAuth(1401955886445701772L)) {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1401955886445701772L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { setSellStateSeven(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                } else {
                    setSellStateSeven();
                }
                break;
            }
            case 12: {
                // With managerCommFunction 3 or 4, settings always need verification, even for a
                // cashier with backend access. Otherwise an authBackend value of 1 opens settings
                // directly.
                if (AppSettings.managerCommFunction == 3 || AppSettings.managerCommFunction == 4) {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(222220L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { openSettingActivity(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                } else if (GlobalState.cashierData.getLoginCashier().getAuthBackend() == 1) {
                    openSettingActivity();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(222220L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { openSettingActivity(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            }
            case 13: // 流水同步
                startActivity(new Intent(this, FlowSyncListActivity.class));
                break;
            case 14:
                showTakeOutOrder();
                break;
            case 15:
                openMessageCenter();
                break;
            case 16: {
                if (!NetworkUtils.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showInActivity(this);
                    break;
                }
                // Here a true result from checkCashierAuth opens the page directly. Only false
                // asks for verification.
                if (GlobalState.checkCashierAuth(1393235742745002816L)) {
                    openProductFlowIn();
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(1393235742745002816L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override public void onVerified(SdkCashier cashier) { openProductFlowIn(); }
                        @Override public void onCancel() {}
                    });
                    dialog.showInActivity(this);
                }
                break;
            }
            case 17: // 标签打印
                // The label menu needs a device for ProductReceiptJob. Case 26 checks
                // PackageLabelProtocol instead, and both check the device with key 0L.
                if (PrintService.getInstance().hasDevice(ProductReceiptJob.class, 0L)) {
                    openLabelPrintMenu();
                } else {
                    showShortToastById(R.string.set_label_printer_first);
                }
                break;
            case 18:
                showCashIncomeExpense();
                break;
            case 19:
                showLanguageChoose();
                break;
            case 20:
                showAppointment();
                break;
            case 21:
                openPetArea();
                break;
            case 22:
                showPrepaidCard();
                break;
            case 23:
                dispatchFragmentAction();
                break;
            case 24:
                showVerification();
                break;
            case 25: // 商品搜索
                openProductSearch();
                break;
            case 26:
                if (PrintService.getInstance().hasDevice(PackageLabelProtocol.class, 0L)) {
                    updateSellFragment();
                } else {
                    showShortToastById(R.string.set_label_printer_first);
                }
                break;
        }
    }

    private void dispatchFragmentAction() {
        // Unlike case 9, instanceof is used here, so subclasses also match. MainSearchFragment is
        // tested first.
        if (GlobalState.cashierData.getLoginCashier().hasAuth(1369619075620456481L)) {
            if (currentFragment instanceof MainSearchFragment) {
                ((MainSearchFragment) currentFragment).refreshStock();
            } else if (currentFragment instanceof MainSellFragment) {
                ((MainSellFragment) currentFragment).refreshStockIfNeeded();
            }
        } else {
            CashierAuthDialog dialog = CashierAuthDialog.newInstance(1369619075620456481L);
            dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override public void onVerified(SdkCashier cashier) {
                    if (currentFragment instanceof MainSearchFragment) {
                        ((MainSearchFragment) currentFragment).refreshStock();
                    } else if (currentFragment instanceof MainSellFragment) {
                        ((MainSellFragment) currentFragment).refreshStockIfNeeded();
                    }
                }
                @Override public void onCancel() {}
            });
            dialog.showInActivity(this);
        }
    }

    public void openProductAdd(String barcode) {
        // The enableTakeoutPackaging switch is checked before any permission, so a disabled switch
        // never shows the auth dialog.
        if (!AppSettings.enableTakeoutPackaging) {
            showShortToastText(getString(R.string.has_no_auth));
            return;
        }
        if (GlobalState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            Intent it = new Intent(this, ProductAddActivity.class);
            // A null or empty barcode adds no extra. The key "defaut_barcode" is what
            // ProductAddActivity receives, so it must stay spelled as it is.
            if (!TextUtils.isEmpty(barcode)) {
                it.putExtra("defaut_barcode", barcode);
            }
            startActivity(it);
        } else {
            CashierAuthDialog dialog = CashierAuthDialog.newInstance(1393235727077015344L);
            dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override public void onVerified(SdkCashier cashier) {
                    Intent it = new Intent(MainActivity.this, ProductAddActivity.class);
                    if (!TextUtils.isEmpty(barcode)) {
                        it.putExtra("defaut_barcode", barcode);
                    }
                    startActivity(it);
                }
                @Override public void onCancel() {}
            });
            dialog.showInActivity(this);
        }
    }

    private void openProductSearch() {
        // Gated by enableDiscountBase. It uses the same permission id as openProductAdd.
        if (!AppSettings.enableDiscountBase) {
            showShortToastText(getString(R.string.has_no_auth));
            return;
        }
        if (GlobalState.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            startActivity(new Intent(this, ProductSearchActivity.class));
        } else {
            CashierAuthDialog dialog = CashierAuthDialog.newInstance(1393235727077015344L);
            dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override public void onVerified(SdkCashier cashier) {
                    Intent it = new Intent(MainActivity.this, ProductSearchActivity.class);
                    startActivity(it);
                }
                @Override public void onCancel() {}
            });
            dialog.showInActivity(this);
        }
    }

    private void updateSellFragment() {
        // Only an exact MainSellFragment is switched, to mode 10. Any other fragment ignores the
        // request.
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).switchMode(10);
        }
    }

    private void doTicketAction(boolean isPrintTicket) {
        // The flag is captured so the same value reaches setSellStateThreeWithFlag after a
        // deferred verification.
        if (GlobalState.cashierData.getLoginCashier().hasAuth(1393235705915497972L)) {
            setSellStateThreeWithFlag(isPrintTicket);
        } else {
            CashierAuthDialog dialog = CashierAuthDialog.newInstance(1393235705915497972L);
            dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override public void onVerified(SdkCashier cashier) {
                    setSellStateThreeWithFlag(isPrintTicket);
                }
                @Override public void onCancel() {}
            });
            dialog.showInActivity(this);
        }
    }

    /**
     * Builds one stock-taking item per product in stockTakingProducts and submits them all. An
     * empty list still submits a stock taking with no items. The Product objects themselves are
     * changed: their qty, and possibly their flag and unit, are overwritten.
     */
    public void buildStockTaking(boolean isZeroCheck, boolean isRandom) {
        SdkStockTaking sdkStockTaking = new SdkStockTaking();
        sdkStockTaking.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        List<SdkStockTakingItem> items = new ArrayList<>(GlobalState.checkoutContext.stockTakingProducts.size());
        for (Product product : GlobalState.checkoutContext.stockTakingProducts) {
            SdkStockTakingItem item = new SdkStockTakingItem();
            item.setProductUid(product.getSdkProduct().getUid());
            product.getFlag();
            BigDecimal newStock = BigDecimal.ZERO;
            // Only a zero check that is also random uses soldOutStock and marks the product with
            // flag -993684. A zero check without isRandom still takes the base-unit quantity
            // below.
            if (isZeroCheck && isRandom) {
                newStock = NumberUtil.soldOutStock;
                product.setFlag(-993684);
            } else {
                newStock = product.getBaseUnitQty();
                // The product's unit name and uid are replaced by the first base unit found. If no
                // unit is marked as base, the product keeps its previous unit fields, and those go
                // into the item.
                for (SdkProductUnit unit : product.getSdkProduct().getSdkProductUnits()) {
                    if (unit.isBase()) {
                        SyncProductUnit syncUnit = unit.getSyncProductUnit();
                        product.setProductUnitName(syncUnit.getName());
                        product.setProductUnitUid(syncUnit.getUid());
                        break;
                    }
                }
            }
            // The product's qty is set to the value that is sent, so the list mirrors what was
            // submitted.
            product.setQty(newStock);
            item.setNewStock(newStock);
            item.setTakingStockUnitUid(product.getProductUnitUid());
            item.setProductUnitName(product.getProductUnitName());
            // For a zero check, the same remark goes on every item and on the header below.
            if (isZeroCheck) {
                item.setRemark("沽清");
            }
            items.add(item);
        }
        sdkStockTaking.setSdkStockTakingItems(items);
        if (isZeroCheck) {
            sdkStockTaking.setRemark("沽清");
        }
        submitStockTaking(sdkStockTaking);
    }

    public void submitStockTaking(SdkStockTaking stocktaking) {
        // The service extras are copied into a new map, so adding sdkStockTaking does not change
        // ApiUrlConfig.extras.
        String requestUrl = ApiUrlConfig.buildApiUrl("auth/pad/stocktaking/add/");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("sdkStockTaking", stocktaking);
        // The same tag is used for the request, the activity's tag registry and the loading
        // dialog, so a response under this tag belongs to this submission.
        String reqTag = tag + "product-check";
        ApiRequest request = new ApiRequest<>(requestUrl, params, null, reqTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(reqTag);
        // The dialog text follows GlobalState.checkoutContext.zeroCheck, not the isZeroCheck
        // passed to buildStockTaking. Each call replaces the stored loadingDialog reference.
        loadingDialog = LoadingDialog.newInstance(reqTag, ViewUtils.getString(GlobalState.checkoutContext.zeroCheck ? R.string.check_zero_ing : R.string.check_ing));
        loadingDialog.showInActivity(this);
    }

}
