/*
 * Static helpers that build customer, pet, coupon, payment and order fragments through their
 * factory methods and hand them to a BaseActivity; the class keeps no state of its own. Some
 * screens take the place of the current fragment through replaceFragment, while others, including
 * every popup, go through addFragment, and the password panel shows itself with showInActivity.
 * Several purchase, recharge and update screens first ask GlobalState.collectPayMethods for a
 * non-empty list and show a toast instead when it is empty. A few helpers read
 * activity.currentFragment and return early when a fragment of the target class is already
 * showing. Each listener is attached to its fragment before the fragment is handed over.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.valririo_pos_android_new.activity.customer.BuyGiftPackageFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.BuyPassProductFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.BuyShoppingCardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CardToCardRechargeFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CouponSelectFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerCouponFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDepositFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDepositHistoryFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPassProductFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPasswordDialog;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPetDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerRechargeFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerShoppingCardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerUpdateFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.PopPassProductUseFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.PopPointExProductFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.PopShoppingCardFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.ShoppingCardPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.VideoSurveillanceFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.CustomerServiceFragment;
import cn.valririo.www.valririo_pos_android_new.activity.prepaidCard.PrepaidCardPayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.HeXiaoInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeoutRefundFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPetType;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.ShoppingCardCost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment 导航器，管理 Fragment 切换和添加
 */
public class FragmentNavigator {

    // 基础导航方法

    public static void openLogin(BaseActivity activity, int loginType) {
        // The login type is handed to the fragment's factory, and the new login screen takes the
        // place of the current fragment rather than being added on top.
        CustomerLoginFragment loginFragment = CustomerLoginFragment.newInstanceFrom(loginType);
        activity.replaceFragment(loginFragment);
    }

    /**
     * Same as openLogin except that the no-argument factory is used, so no login type is passed.
     */
    public static void openDefaultLogin(BaseActivity activity) {
        CustomerLoginFragment loginFragment = CustomerLoginFragment.newInstance();
        activity.replaceFragment(loginFragment);
    }

    public static void openCustomerDetail(BaseActivity activity, SdkCustomer customer) {
        CustomerDetailFragment detailFragment = CustomerDetailFragment.newInstance(customer);
        activity.replaceFragment(detailFragment);
    }

    /**
     * Differs from openCustomerDetail only in calling newInstanceWithPet with a true flag instead
     * of the plain newInstance.
     */
    public static void openCustomerDetailEdit(BaseActivity activity, SdkCustomer customer) {
        CustomerDetailFragment detailFragment = CustomerDetailFragment.newInstanceWithPet(customer, true);
        activity.replaceFragment(detailFragment);
    }

    /**
     * If the current fragment is already a CustomerRechargeFragment the call does nothing, so a
     * repeated call does not replace the open recharge screen with a fresh one. A null
     * currentFragment fails the instanceof test and lets the screen open.
     */
    public static void openRecharge(BaseActivity activity, SdkCustomer customer, List<SdkShoppingCard> rechargeCards) {
        if (activity.currentFragment != null && activity.currentFragment instanceof CustomerRechargeFragment) {
            return;
        }

        // The recharge screen opens only when GlobalState.collectPayMethods returns a non-empty
        // list; it is called with an amount of BigDecimal.ONE, a new empty list and true. An empty
        // result shows the payment_null_toast message instead, and nothing is replaced. The same
        // gate guards the other buy, recharge and update helpers below.
        if (GlobalState.collectPayMethods(BigDecimal.ONE, new ArrayList<>(10), true).size() > 0) {
            CustomerRechargeFragment rechargeFragment = CustomerRechargeFragment.createWithShoppingCards(customer, rechargeCards);
            activity.replaceFragment(rechargeFragment);
        } else {
            activity.showShortToastById(R.string.payment_null_toast);
        }
    }

    /**
     * Unlike openRecharge, this does not check for an already open recharge screen. The scanned
     * barCode goes to the createForRefund factory instead of a card list.
     */
    public static void openRechargeWithCode(BaseActivity activity, SdkCustomer customer, String barCode) {
        if (GlobalState.collectPayMethods(BigDecimal.ONE, new ArrayList<>(10), true).size() > 0) {
            CustomerRechargeFragment rechargeFragment = CustomerRechargeFragment.createForRefund(customer, barCode);
            activity.replaceFragment(rechargeFragment);
        } else {
            activity.showShortToastById(R.string.payment_null_toast);
        }
    }

    public static void openBuyShoppingCard(BaseActivity activity, SdkCustomer customer) {
        if (GlobalState.collectPayMethods(BigDecimal.ONE, new ArrayList<>(10), true).size() > 0) {
            BuyShoppingCardFragment buyFragment = BuyShoppingCardFragment.newInstance(customer);
            activity.replaceFragment(buyFragment);
        } else {
            activity.showShortToastById(R.string.payment_null_toast);
        }
    }

    /**
     * The gate here passes false as the last collectPayMethods argument, unlike the true used by
     * openRecharge, openBuyShoppingCard and openCustomerUpdate. openShoppingCardPanel also passes
     * false.
     */
    public static void openBuyPassProduct(BaseActivity activity, SdkCustomer customer) {
        if (GlobalState.collectPayMethods(BigDecimal.ONE, new ArrayList<>(10), false).size() > 0) {
            BuyPassProductFragment buyFragment = BuyPassProductFragment.newInstance(customer);
            activity.replaceFragment(buyFragment);
        } else {
            activity.showShortToastById(R.string.payment_null_toast);
        }
    }

    /**
     * The caller supplies the card list; nothing is loaded here before the list screen replaces
     * the current fragment.
     */
    public static void openShoppingCardList(BaseActivity activity, SdkCustomer customer, List<SdkShoppingCard> cards) {
        CustomerShoppingCardFragment cardFragment = CustomerShoppingCardFragment.newInstance(customer, cards);
        activity.replaceFragment(cardFragment);
    }

    /**
     * Shows the shopping card popup through addFragment. The balance listener is attached before
     * the fragment is handed to the activity, and forMainSell goes straight to the factory.
     */
    public static void showPopShoppingCard(BaseActivity activity, SdkCustomer customer, String barCode,
                                             List<SdkCategory> categories, SdkShoppingCard card,
                                             PopShoppingCardFragment.OnBalanceChangedListener listener, boolean forMainSell) {
        PopShoppingCardFragment popFragment = PopShoppingCardFragment.newInstance(customer, barCode, categories, card, forMainSell);
        popFragment.setListener(listener);
        activity.addFragment(popFragment);
    }

    public static void openPassProductList(BaseActivity activity, SdkCustomer customer, List<CheckedPassProduct> products) {
        CustomerPassProductFragment passFragment = CustomerPassProductFragment.newInstance(customer, products);
        activity.replaceFragment(passFragment);
    }

    /**
     * Returns early when the current fragment's class is exactly PopPassProductUseFragment, so a
     * second call cannot stack another copy. The test uses class equality, so a subclass would not
     * count as a match. Otherwise the surplus count, product and callback go to a new popup that
     * is added.
     */
    public static void showPopPassProductUse(BaseActivity activity, SdkCustomer customer, int surplus,
                                               CheckedPassProduct product, PopPassProductUseFragment.UseTimesChangedListener listener, boolean forMainSell) {
        // 避免重复显示
        if (activity.currentFragment.getClass() == PopPassProductUseFragment.class) {
            return;
        }

        PopPassProductUseFragment useFragment = PopPassProductUseFragment.newInstance(customer, surplus, product, forMainSell);
        useFragment.setResultCallback(listener);
        activity.addFragment(useFragment);
    }

    /**
     * Uses the same exact-class guard as showPopPassProductUse, here checked against
     * PopPointExProductFragment.
     */
    public static void showPopPointExProduct(BaseActivity activity, SdkCustomer customer) {
        // 避免重复显示
        if (activity.currentFragment.getClass() == PopPointExProductFragment.class) {
            return;
        }

        PopPointExProductFragment exFragment = PopPointExProductFragment.newInstance(customer);
        activity.addFragment(exFragment);
    }

    public static void openDeposit(BaseActivity activity, SdkCustomer customer) {
        CustomerDepositFragment depositFragment = CustomerDepositFragment.newInstance(customer);
        activity.replaceFragment(depositFragment);
    }

    /**
     * Search goes through addFragment, as the popups do, rather than replaceFragment.
     */
    public static void openSearch(BaseActivity activity, int searchType) {
        SearchFragment searchFragment = SearchFragment.newInstance(searchType);
        activity.addFragment(searchFragment);
    }

    /**
     * While AppSettings.enableTakeoutCash is set, no QR code screen opens; the
     * face_detect_lock_camera toast is shown and the method returns.
     */
    public static void openQrCode(BaseActivity activity, int qrCodeType, int depositType) {
        if (AppSettings.enableTakeoutCash) {
            activity.showShortToastById(R.string.face_detect_lock_camera);
            return;
        }

        QrCodeFragment qrCodeFragment = QrCodeFragment.newInstanceWithDepositType(qrCodeType, depositType);
        activity.addFragment(qrCodeFragment);
    }

    /**
     * Only the customer uid is passed, not the SdkCustomer, and the history screen is added rather
     * than swapped in.
     */
    public static void openDepositHistory(BaseActivity activity, long customerUid) {
        CustomerDepositHistoryFragment historyFragment = CustomerDepositHistoryFragment.newInstance(customerUid);
        activity.addFragment(historyFragment);
    }

    public static void openCouponList(BaseActivity activity, List<CustomerCoupon> coupons) {
        CustomerCouponFragment couponFragment = CustomerCouponFragment.newInstance(coupons);
        activity.replaceFragment(couponFragment);
    }

    /**
     * The long click value and the quickBuy flag are passed through unchanged, together with the
     * pet and its type.
     */
    public static void openPetDetail(BaseActivity activity, CustomerPets pet, SdkPetType petType, long click, boolean quickBuy) {
        CustomerPetDetailFragment petFragment = CustomerPetDetailFragment.newInstance(pet, petType, click, quickBuy);
        activity.addFragment(petFragment);
    }

    /**
     * Opens coupon selection with no listener; openCouponSelectWithListener attaches one before
     * the fragment is added.
     */
    public static void openCouponSelect(BaseActivity activity) {
        CouponSelectFragment selectFragment = CouponSelectFragment.newInstance();
        activity.addFragment(selectFragment);
    }

    public static void openCouponSelectWithListener(BaseActivity activity, CouponSelectFragment.OnCouponConfirmListener listener) {
        CouponSelectFragment selectFragment = CouponSelectFragment.newInstance();
        selectFragment.setSelectListener(listener);
        activity.addFragment(selectFragment);
    }

    /**
     * The password dialog is not routed through replaceFragment or addFragment. It shows itself
     * with showInActivity after the listener is set.
     */
    public static void showCustomerPanel(BaseActivity activity, SdkCustomer customer, CustomerPasswordDialog.PasswordDialogListener listener) {
        CustomerPasswordDialog dialog = CustomerPasswordDialog.newInstance(customer);
        dialog.setCallback(listener);
        dialog.showInActivity(activity);
    }

    /**
     * Builds the same pet detail fragment as openPetDetail, but with a null pet and pet type.
     * petUid goes in the long position that openPetDetail fills with click, and quickBuy is set to
     * true.
     */
    public static void openPetDetailById(BaseActivity activity, long petUid) {
        CustomerPetDetailFragment petFragment = CustomerPetDetailFragment.newInstance(null, null, petUid, true);
        activity.addFragment(petFragment);
    }

    /**
     * The amount goes to the pay fragment's factory, and the payment callback is set before the
     * fragment is added.
     */
    public static void showPrepaidCardPay(BaseActivity activity, PrepaidCardPayFragment.PaymentCallback callback, BigDecimal amount) {
        PrepaidCardPayFragment payFragment = PrepaidCardPayFragment.newInstance(amount);
        payFragment.setResultCallback(callback);
        activity.addFragment(payFragment);
    }

    /**
     * The input listener is given to the factory itself; every other helper here that takes a
     * listener attaches it with a setter after creating the fragment.
     */
    public static void showHeXiaoInput(BaseActivity activity, HeXiaoInputFragment.OnInputListener listener) {
        HeXiaoInputFragment inputFragment = HeXiaoInputFragment.newInstance(listener);
        activity.addFragment(inputFragment);
    }

    /**
     * Customer update uses the same collectPayMethods gate with true as openRecharge does, and
     * shows the same toast when the result is empty.
     */
    public static void openCustomerUpdate(BaseActivity activity, SdkCustomer customer) {
        if (GlobalState.collectPayMethods(BigDecimal.ONE, new ArrayList<>(10), true).size() > 0) {
            CustomerUpdateFragment updateFragment = CustomerUpdateFragment.newInstance(customer);
            activity.replaceFragment(updateFragment);
        } else {
            activity.showShortToastById(R.string.payment_null_toast);
        }
    }

    public static void openSideCustomer(BaseActivity activity, SdkCustomer customer) {
        CustomerServiceFragment serviceFragment = CustomerServiceFragment.newInstance(customer);
        activity.addFragment(serviceFragment);
    }

    /**
     * The ProductOrderAndItems value opens TakeoutRefundFragment in place of the current screen.
     */
    public static void openWebOrder(BaseActivity activity, ProductOrderAndItems orderItems) {
        TakeoutRefundFragment refundFragment = TakeoutRefundFragment.newInstance(orderItems);
        activity.replaceFragment(refundFragment);
    }

    public static void openVideoSurveillance(BaseActivity activity, long id) {
        VideoSurveillanceFragment videoFragment = VideoSurveillanceFragment.newInstance(id);
        activity.addFragment(videoFragment);
    }

    /**
     * Opens CardToCardRechargeFragment for the customer, replacing the current screen.
     */
    public static void openCustomerInfo(BaseActivity activity, SdkCustomer customer) {
        CardToCardRechargeFragment rechargeFragment = CardToCardRechargeFragment.newInstance(customer);
        activity.replaceFragment(rechargeFragment);
    }

    /**
     * The only helper that returns the fragment it opened, so the caller can keep a reference
     * after the fragment has been swapped in. param goes to newInstanceWithUid together with
     * loginType.
     */
    public static CustomerLoginFragment createLoginFragment(BaseActivity activity, int loginType, long param) {
        CustomerLoginFragment loginFragment = CustomerLoginFragment.newInstanceWithUid(loginType, param);
        activity.replaceFragment(loginFragment);
        return loginFragment;
    }

    /**
     * Opens BuyGiftPackageFragment behind the collectPayMethods gate with false, as
     * openBuyPassProduct does.
     */
    public static void openShoppingCardPanel(BaseActivity activity, SdkCustomer customer) {
        if (GlobalState.collectPayMethods(BigDecimal.ONE, new ArrayList<>(10), false).size() > 0) {
            BuyGiftPackageFragment packageFragment = BuyGiftPackageFragment.newInstance(customer);
            activity.replaceFragment(packageFragment);
        } else {
            activity.showShortToastById(R.string.payment_null_toast);
        }
    }

    /**
     * The cost list and the starting amount go to the factory, the result callback is set next,
     * and then the panel goes through addFragment.
     */
    public static void showCostPanel(BaseActivity activity, ArrayList<ShoppingCardCost> costs, BigDecimal initialAmount,
                                     ShoppingCardPayFragment.Callback callback) {
        ShoppingCardPayFragment payFragment = ShoppingCardPayFragment.newInstance(initialAmount, costs);
        payFragment.setResultCallback(callback);
        activity.addFragment(payFragment);
    }

}
