package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.widget.FrameLayout;

import butterknife.Bind;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableHelper;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;
import java.math.BigDecimal;
import java.util.List;

public class MainActivity extends BaseActivity {
    private MenuPopup menuPopup;
    private boolean memberShownAfterModeSwitch = false;
    public boolean memberReloaded = false;
    public boolean memberReloadedOnReturn = false;
    /**
     * Snapshot of the mode when the activity was built. It is used to detect a mode change after
     * settings return.
     */
    public int lastManagerCommFunction = AppSettings.managerCommFunction;
    @Bind(R.id.content_ll)
    FrameLayout contentLayout;
    // When set, returning from the settings screen does not reload the category products
    private boolean skipCategoryReload = false;
    private HangTableHelper hangController;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil2.printLong("requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 12345) {
            if (resultCode == 9870) {
                if (GlobalState.checkoutContext.cart.loginMember != null) {
                    this.searchCustomer(GlobalState.checkoutContext.cart.loginMember.getNumber());
                } else {
                    this.clearLoginMember();
                }
                this.memberReloaded = true;
            } else if (resultCode == 9871) {
                GlobalState.checkoutContext.hangReceipt = (HangReceipt)data.getSerializableExtra("addHangReceipt");
                // The receipt's customer replaces the login member only when it has one. Otherwise
                // the current member stays.
                if (GlobalState.checkoutContext.hangReceipt.getSdkCustomer() != null) {
                    GlobalState.checkoutContext.cart.loginMember = GlobalState.checkoutContext.hangReceipt.getSdkCustomer();
                }

                GlobalState.checkoutContext.cart.entireDiscount = GlobalState.checkoutContext.hangReceipt.getDiscount();
                // getClass() equality matches only the exact fragment class, so a subclass would
                // not be switched. The two checks are independent ifs, and at most one can match.
                if (this.currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment)this.currentFragment).switchMode(6);
                }

                if (this.currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment)this.currentFragment).switchMode(6);
                }
            } else if (resultCode == 1) {
                this.resetSellState();
            } else if (resultCode == 9874) {
                this.resetSellState();
            } else if (resultCode == 9869) {
                this.handleMemberResult();
            }
        } else if (requestCode == 12352) {
            if (resultCode == 9870) {
                if (GlobalState.checkoutContext.cart.loginMember != null) {
                    this.searchCustomer(GlobalState.checkoutContext.cart.loginMember.getNumber());
                } else {
                    this.clearLoginMember();
                }

                this.memberReloaded = true;
            } else if (resultCode == 9873) {
                if (data != null) {
                    // A takeout payment opened from this result always starts with a zero price.
                    this.showDeliveryPayment(data.getStringExtra("hangWeborderNO"), data.getStringExtra("hangRemark"), (SdkTicketDeliveryType)data.getSerializableExtra("hangDelivery"), data.getStringExtra("hangWebReservationTime"), BigDecimal.ZERO);
                }
            } else if (resultCode == 9871) {
                // Under this request only the receipt's discount is copied. Unlike request 12345,
                // the receipt's customer is not set as the login member.
                GlobalState.checkoutContext.hangReceipt = (HangReceipt)data.getSerializableExtra("addHangReceipt");
                GlobalState.checkoutContext.cart.entireDiscount = GlobalState.checkoutContext.hangReceipt.getDiscount();
                if (this.currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment)this.currentFragment).switchMode(6);
                }

                if (this.currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment)this.currentFragment).switchMode(6);
                }
            } else if (resultCode == 9874) {
                this.resetSellState();
            } else if (resultCode == 9875) {
                SdkCustomer attachedCustomer = (SdkCustomer)data.getSerializableExtra("args_customer");
                if (attachedCustomer != null) {
                    this.attachCustomer(attachedCustomer);
                }
            } else if (resultCode == 9869) {
                this.handleMemberResult();
            }
        } else if (requestCode == 12353) {
            if (resultCode == -1) {
                this.resetSellState();
            }
        } else if (requestCode == 12346) {
            if (resultCode == -1) {
                // The login screen is started before this activity finishes. The session is marked
                // inactive last.
                Intent intent = new Intent(this, CashierLoginActivity.class);
                intent.putExtra("from", 1);
                this.startActivity(intent);
                this.finish();
                GlobalState.sessionActive = false;
            }
        } else if (requestCode == 12349) {
            if (resultCode == -1) {
                // Mode 4 only refreshes the currency symbol and display state. It skips the
                // category reload, weight page and header refresh done for other modes.
                if (AppSettings.managerCommFunction == 4) {
                    if (this.currentFragment.getClass() == MainSellFragment.class) {
                        MainSellFragment fragment = (MainSellFragment)this.currentFragment;
                        // The hang helper is dropped before the fragment switches display mode. If
                        // the mode is still 3, it is rebuilt further down.
                        if (this.hangController != null) {
                            this.hangController.unregisterFromBus();
                            this.hangController = null;
                        }
                        fragment.refreshCurrencySymbol();
                        fragment.setDisplayMode(AppSettings.managerCommFunction);
                    } else if (this.currentFragment.getClass() == MainSearchFragment.class) {
                        MainSearchFragment fragment = (MainSearchFragment)this.currentFragment;
                        fragment.refreshCurrencySymbol();
                        fragment.setPageState(AppSettings.managerCommFunction);
                    }
                } else {
                    LogUtil2.printLong("onActivityResult SettingActivity currentFragment = " + this.currentFragment);
                    if (this.currentFragment.getClass() == MainSellFragment.class) {
                        if (this.hangController != null) {
                            this.hangController.unregisterFromBus();
                            this.hangController = null;
                        }
                        ((MainSellFragment)this.currentFragment).refreshCurrencySymbol();
                        ((MainSellFragment)this.currentFragment).setDisplayMode(AppSettings.managerCommFunction);
                        if (!this.skipCategoryReload) {
                            ((MainSellFragment)this.currentFragment).reloadCategoryProducts(false, null);
                        }

                        ((MainSellFragment)this.currentFragment).refreshWeightPage();
                        ((MainSellFragment)this.currentFragment).applyModeToHeader();
                    }

                    if (this.currentFragment.getClass() == MainSearchFragment.class) {
                        ((MainSearchFragment)this.currentFragment).refreshCurrencySymbol();
                        ((MainSearchFragment)this.currentFragment).setPageState(AppSettings.managerCommFunction);
                        ((MainSearchFragment)this.currentFragment).refreshWholesaleMode();
                    }
                }

                // Compared with the mode captured when the activity was built or at the last
                // settings return. A change forces a full category reload and drops the cached
                // menu popup so it is rebuilt for the new mode.
                if (AppSettings.managerCommFunction != this.lastManagerCommFunction) {
                    if (this.currentFragment.getClass() == MainSellFragment.class) {
                        ((MainSellFragment)this.currentFragment).reloadCategoryProducts(true, null);
                    }

                    // Updated only after the reload, so the next settings return compares against
                    // the mode now in effect.
                    this.lastManagerCommFunction = AppSettings.managerCommFunction;
                    this.menuPopup = null;
                }

                // hangController exists only while the mode is 3. It is created lazily here and
                // torn down for any other mode.
                if (AppSettings.managerCommFunction == 3) {
                    if (this.hangController == null) {
                        this.hangController = new HangTableHelper(this);
                    }
                } else if (this.hangController != null) {
                    this.hangController.unregister();
                    this.hangController = null;
                }
            }

            // Checked apart from the -1 branch. The activity finishes, and the welcome screen
            // starts with the relogin flag.
            if (resultCode == -12345) {
                this.finish();
                Intent i = new Intent(this, WelcomeActivity.class);
                i.putExtra("relogin", true);
                this.startActivity(i);
            }
        } else if (requestCode == 12347) {
            if (resultCode == 1110) {
                if (this.currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment)this.currentFragment).switchMode(2);
                } else if (this.currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment)this.currentFragment).switchMode(2);
                }
            }

            if (resultCode == 1111) {
                if (this.currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment)this.currentFragment).switchMode(1);
                } else if (this.currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment)this.currentFragment).switchMode(1);
                }

                // After switching to mode 1, the logged-in member is shown again in the new layout
                // and the flag records that this happened.
                if (GlobalState.checkoutContext.cart.loginMember != null) {
                    this.memberShownAfterModeSwitch = true;
                    if (this.currentFragment.getClass() == MainSellFragment.class) {
                        ((MainSellFragment)this.currentFragment).showCustomerInfo(GlobalState.checkoutContext.cart.loginMember);
                    } else if (this.currentFragment.getClass() == MainSearchFragment.class) {
                        ((MainSearchFragment)this.currentFragment).showCustomerInfo(GlobalState.checkoutContext.cart.loginMember);
                    }
                }
            }
        } else if (requestCode == 12355) {
            // After a successful customer payment the cart is cleared, and a sell fragment also
            // reloads its category products.
            if (resultCode == -1) {
                this.showShortToastById(R.string.customer_pay_success);
                this.resetSellState();
                if (this.currentFragment instanceof MainSellFragment) {
                    ((MainSellFragment)this.currentFragment).reloadCategoryProducts(false, null);
                }
            } else if (resultCode == 0) {
                this.showShortToastById(R.string.pay_fail);
            }
        } else if (requestCode == 1070) {
            if (resultCode == -1) {
                // Defaults to 0 when the extra is absent. Only a positive count lowers the system
                // message counter.
                int readCnt = data.getIntExtra("readCount", 0);
                LogUtil2.printLong("MessageCenterActivity readCnt = " + readCnt);
                if (readCnt > 0) {
                    MessageHelper.decrementSystemCount(readCnt);
                }
            } else if (resultCode == 1001) {
                // Posted so the menu action runs after onActivityResult returns, on the UI
                // thread's message queue.
                this.contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.handleMenuItem(16);
                    }
                });
            }
        } else if (requestCode == 12348) {
            if (resultCode == -1) {
                CustomerEvent event = new CustomerEvent();
                event.setType(0);
                event.setLoginByCustomerAdd(true);
                BusProvider.getInstance().post(event);
            }
        } else if (requestCode == 1090) {
            if (resultCode == 0) {
                this.resetSellState();
            } else if (resultCode == 1) {
                // Posted. The customer's phone number is read when the runnable runs, not when the
                // result arrives.
                this.contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.searchCustomer(GlobalState.checkoutContext.cart.customer.getCustomerTel());
                    }
                });
            }
        } else if (requestCode == 6324) {
            if (resultCode == -1) {
                SdkCustomer attachedCustomer = (SdkCustomer)data.getSerializableExtra("args_customer");
                if (attachedCustomer != null) {
                    this.attachCustomer(attachedCustomer);
                }
            }
        } else if (requestCode == 16841) {
            LogUtil2.printLong("resultCode = " + resultCode);
            // Read before the result code is checked, so failure still shows the error text
            // carried by the payment result.
            PaymentResult paymentResult = (PaymentResult)data.getSerializableExtra("payResultData");
            if (resultCode == -1) {
                SdkTicketPayment payType = (SdkTicketPayment)data.getSerializableExtra("pay_type");
                this.handlePaymentResult(paymentResult, payType);
                this.resetSellState();
            } else {
                this.showShortToastText(paymentResult.getErrorMsg());
                // A failed payment gets a fresh order number, so the next attempt does not reuse
                // the failed one.
                GlobalState.checkoutContext.orderNo = NumberUtil.generateOrderNo();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void handleMemberResult() {
        if (GlobalState.checkoutContext.cart.loginMember != null) {
            this.searchCustomer(GlobalState.checkoutContext.cart.loginMember.getNumber());
        } else {
            this.clearLoginMember();
        }

        this.memberReloadedOnReturn = true;
    }

    /**
     * The pending payment, remark, guider and discount are cleared in every case. The discount
     * goes back to zero, not null. The visible cart is cleared only while the current fragment is
     * active.
     */
    public void resetSellState() {
        GlobalState.checkoutContext.cart.pendingPayments = null;
        GlobalState.checkoutContext.cart.pendingRemark = null;
        GlobalState.checkoutContext.cart.pendingGuider = null;
        GlobalState.checkoutContext.cart.pendingDiscount = BigDecimal.ZERO;
        if (this.currentFragment.isFragmentActive()) {
            if (this.currentFragment.getClass() == MainSellFragment.class) {
                ((MainSellFragment)this.currentFragment).clearSellingCart();
            }

            if (this.currentFragment.getClass() == MainSearchFragment.class) {
                ((MainSearchFragment)this.currentFragment).clearSellingCart();
            }
        }

    }

    @Override
    public void onBackPressed() {
        LogUtil2.printLong("MainActivity onBackPressed");
        LogUtil2.printLong("getBackStackEntryCount = " + this.getSupportFragmentManager().getBackStackEntryCount());
        // One back stack entry means only the root fragment is shown. That fragment gets the first
        // chance to handle back.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            LogUtil2.printLong("onBackPressed currentFragment = " + this.currentFragment);
            if (!this.currentFragment.onBackPressed()) {
                LogUtil2.printLong("222 onBackPressed currentFragment = " + this.currentFragment);
                // A non-empty cart blocks the handover with a warning.
                if (GlobalState.checkoutContext.cart.resultPlus.size() > 0) {
                    this.showShortToastById(R.string.selling_warning);
                } else if (AppSettings.managerCommFunction != 3 && AppSettings.managerCommFunction != 4) {
                    this.startHandover(GlobalState.cashierData.getLoginCashier());
                } else {
                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(-1L);
                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onCashierVerified(SdkCashier cashier) {
                            MainActivity.this.startHandover(cashier);
                        }

                        // Cancelling leaves the cashier on the main screen.
                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.showInActivity(this);
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    public void showSellFragment() {
        this.replaceFragment(MainSellFragment.create());
    }

    public void showSearchFragment() {
        this.replaceFragment(MainSearchFragment.newInstance());
    }

    /**
     * pendingAction tells the detail fragment what to do after confirmation. The group variant
     * passes 0.
     */
    public void showMinimalConfirmDialog(Product product, int source, String title, int groupPosition, int comboType, int pendingAction) {
        ProductDetailFragment fragment = ProductDetailFragment.newInstance(product, source);
        fragment.setProduct(product);
        fragment.setPosition(source);
        fragment.setGroupName(title);
        fragment.setGroupPosition(groupPosition);
        fragment.setComboType(comboType);
        fragment.setPendingAction(pendingAction);
        this.addFragment(fragment);
    }

    public void showMinimalConfirmDialogSplitByGroup(Product product, int source, String title, int groupPosition, int comboType) {
        this.showMinimalConfirmDialog(product, source, title, groupPosition, comboType, 0);
    }

    /**
     * A plain confirm has no group title, uses group position -1 and combo type 0.
     */
    public void showConfirmDialog(Product product, int source, int sellType) {
        this.showMinimalConfirmDialog(product, source, null, -1, 0, sellType);
    }

    public void showConfirmDialogSplitByGroup(Product product, int source) {
        this.showConfirmDialog(product, source, 0);
    }

    /**
     * The combo list is stored in shared cart state rather than passed to the fragment. Each call
     * overwrites the previous list.
     */
    public ComboSelectFragment findPromotionSelector(String comboName, List<SdkPromotionCombo> combos, BigDecimal price, BigDecimal discount, int index) {
        GlobalState.checkoutContext.cart.promotionCombos = combos;
        ComboSelectFragment fragment = ComboSelectFragment.newInstance(comboName, price, discount);
        fragment.setGroupPosition(index);
        this.addFragment(fragment);
        return fragment;
    }

    public void showPayment() {
        // Available pay methods are filtered by whether posMode is 2. With none, payment is
        // refused with a toast.
        if (GlobalState.getAvailablePayMethods(GlobalState.checkoutContext.posMode == 2).size() <= 0) {
            this.showShortToastById(R.string.payment_null_toast);
        } else if (this.currentFragment == null || !(this.currentFragment instanceof PayFragment)) {
            this.replaceFragment(PayFragment.newInstance());
            KeyboardUtil.hideKeyboard(this.contentLayout);
        }
    }

    public void showPayFragment(boolean isDeposit, BigDecimal amount) {
        if (GlobalState.getAvailablePayMethods(GlobalState.checkoutContext.posMode == 2).size() <= 0) {
            this.showShortToastById(R.string.payment_null_toast);
        } else {
            PayFragment payFragment = PayFragment.newDepositInstance(isDeposit, amount);
            // The amount is written to the cart before the pay screen is shown.
            GlobalState.checkoutContext.cart.amount = amount;
            this.replaceFragment(payFragment);
        }

    }

    public void showDeliveryPayment(String number, String remark, SdkTicketDeliveryType delivery, String reservationTime, BigDecimal price) {
        if (GlobalState.getAvailablePayMethods(GlobalState.checkoutContext.posMode == 2).size() <= 0) {
            this.showShortToastById(R.string.payment_null_toast);
        } else {
            this.replaceFragment(PayFragment.newTakeoutInstance(number, remark, delivery, reservationTime, price));
        }

    }

    public void showGuiderSelector(BaseFragment parent, List<SdkGuider> guiders, PopupGuiderSelector.OnGuidersSelectedListener listener, boolean useOrderNumberFirst) {
        PopupGuiderSelector popup = PopupGuiderSelector.newInstance(guiders, useOrderNumberFirst);
        popup.setListener(listener);
        // With no parent, the popup is added at activity level. Otherwise it is placed inside the
        // parent fragment.
        if (parent == null) {
            this.addFragment(popup);
        } else {
            parent.addContent(popup);
        }

    }

    public void showRemarkPopup(BaseFragment parent, String remark, PopupRemark.RemarkListener callback) {
        PopupRemark popup = PopupRemark.newInstance(remark);
        popup.setResultCallback(callback);
        if (parent == null) {
            this.addFragment(popup);
        } else {
            parent.addContent(popup);
        }

    }
}
