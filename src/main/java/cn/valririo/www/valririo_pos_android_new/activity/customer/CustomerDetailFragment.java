/*
 * Shows one customer's profile on a point-of-sale screen and launches the member actions that
 * start from it: recharge, buying cards, pass products or gift packages, deposits, pets, tags,
 * editing and returning a card. onCreateView fills the views from the customer passed in the
 * arguments. It then either reuses the lists cached in GlobalState.checkoutContext.sellingData or
 * requests them from the server. Server replies and events from other screens arrive on the shared
 * bus; onHttpResponse acts only on reply tags this fragment has registered through addHandlerTag,
 * so every request must register its tag. Choosing the customer copies the loaded lists into the
 * selling data and posts a CustomerEvent. Returning a card chains startReturnCard,
 * showRefundSuggestion, an optional guider choice, and a negative recharge whose reply prints a
 * receipt.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.CustomerPassProductTable;
import cn.valririo.www.database.CustomerTagDao;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hardware.receipt.RechargeReceipt;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SuggestionRefundBalance;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.SearchEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.BlindHandoverDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.InputDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.MessageDialog2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ActivityNavigator;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.DividerDecoration;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPetType;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerDetailFragment extends BaseFragment {

    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.edit_tv)
    TextView editTv;
    @Bind(R.id.history_tv)
    TextView historyTv;
    @Bind(R.id.exchange_btn)
    Button exchangeBtn;
    @Bind(R.id.coupon_check_btn)
    Button couponCheckBtn;
    @Bind(R.id.pass_product_consume_btn)
    Button passProductConsumeBtn;
    @Bind(R.id.pass_product_detail_btn)
    Button passProductDetailBtn;
    @Bind(R.id.pass_product_check_btn)
    Button passProductCheckBtn;
    @Bind(R.id.shopping_card_consume_btn)
    Button shoppingCardConsumeBtn;
    @Bind(R.id.shopping_card_detail_btn)
    Button shoppingCardDetailBtn;
    @Bind(R.id.shopping_card_check_btn)
    Button shoppingCardCheckBtn;
    @Bind(R.id.buy_shopping_card_btn)
    Button buyShoppingCardBtn;
    @Bind(R.id.buy_pass_product_btn)
    Button buyPassProductBtn;
    @Bind(R.id.recharge_btn)
    Button rechargeBtn;
    @Bind(R.id.choose_btn)
    Button chooseBtn;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.phone_tv)
    TextView phoneTv;
    @Bind(R.id.balance_tv)
    TextView balanceTv;
    @Bind(R.id.point_tv)
    TextView pointTv;
    @Bind(R.id.coupon_tv)
    TextView couponTv;
    @Bind(R.id.level_sp)
    TextView levelTv;
    @Bind(R.id.pass_product_tv)
    TextView passProductTv;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.shopping_card_tv)
    TextView shoppingCardTv;
    @Bind(R.id.birthday_tv)
    TextView birthdayTv;
    @Bind(R.id.start_datetime_tv)
    TextView startDatetimeTv;
    @Bind(R.id.expiry_date_tv)
    TextView expiryDateTv;
    @Bind(R.id.wx_number_tv)
    TextView wxNumberTv;
    @Bind(R.id.qq_tv)
    TextView qqTv;
    @Bind(R.id.email_tv)
    TextView emailTv;
    @Bind(R.id.address_tv)
    TextView addressTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.detail_ll)
    LinearLayout detailLl;
    @Bind(R.id.action_ll)
    LinearLayout actionLl;
    @Bind(R.id.credit_sp)
    TextView creditTv;
    @Bind(R.id.title_ll)
    LinearLayout titlell;
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.tag_rv)
    RecyclerView tagRv;
    @Bind(R.id.tag_edit_btn)
    Button tagEditBtn;
    @Bind(R.id.bottom_dv)
    View bottomDv;
    @Bind(R.id.customer_password_iv)
    ImageView passwordIv;
    @Bind(R.id.deposit_qty_tv)
    TextView mDepositQtyTv;
    @Bind(R.id.customer_detail_deposit_in)
    Button mCustomerDetailDepositIn;
    @Bind(R.id.customer_detail_deposit_out)
    Button mCustomerDetailDepositOut;
    @Bind(R.id.customer_detail_deposit_ll)
    LinearLayout mCustomerDetailDepositLl;
    @Bind(R.id.deposit_divider)
    View mDepositDivider;
    @Bind(R.id.customer_pets_divider)
    View customerPetsDivider;
    @Bind(R.id.customer_pets_recyclerview)
    RecyclerView customerPetsRecyclerview;
    @Bind(R.id.customer_pet_add)
    ImageView customerPetAdd;
    @Bind(R.id.customer_pets_ll)
    LinearLayout customerPetsLl;
    @Bind(R.id.customer_add_pet_tv)
    TextView customerAddPetTv;
    @Bind(R.id.customer_niv)
    NetworkImageView customerNiv;
    @Bind(R.id.choose_ll)
    LinearLayout chooseLl;
    @Bind(R.id.return_card_btn)
    Button returnCardBtn;
    @Bind(R.id.update_btn)
    Button updateBtn;
    @Bind(R.id.video_surveillance_tv)
    TextView videoSurveillanceTv;
    @Bind(R.id.card2card_tv)
    TextView card2cardTv;

    /**
     * Besides holding the divider image, a non-null value marks that the tag list already has its
     * spacing decoration, so updateTagView adds it only once.
     */
    private Drawable tagDividerDrawable;

    /**
     * After a server load, shoppingCards can be null when the customer has none; passProducts is
     * then empty. Each update*View method treats null and empty the same way.
     */
    public List<CheckedPassProduct> passProducts;
    public List<SdkShoppingCard> shoppingCards;
    /**
     * Replaced either by the coupons in the attached info or by the separate coupon query that
     * runs after a recharge.
     */
    public List<CustomerCoupon> coupons;
    public List<CustomerTagMapping> customerTagMappings;
    //客户专属宠物
    public List<CustomerPets> customerPets;
    /**
     * Created only when industryIndex is 5, where the pet section is shown.
     */
    private CustomerPetAdapter petAdapter;
    /**
     * Holds the matched pass products between the attached-info reply and the validation reply.
     * The validation branch rebuilds passProducts from this list.
     */
    private List<CustomerPassProduct> checkoutPassProducts;
    /**
     * These three flags gate the end of loading. Loading is hidden, and lastUpdateTime stamped,
     * only once attachedInfoLoaded and passProductsLoaded are both true.
     */
    private boolean attachedInfoLoaded = false;
    private boolean passProductsLoaded = false;
    private boolean couponsLoaded = false;

    private SdkCustomer sdkCustomer;
    /**
     * Static, so the five-minute reuse window in onCreateView spans every instance of this
     * fragment. Its initial value of 0 means the first detail screen opened always loads from the
     * server.
     */
    private static long lastUpdateTime;

    /**
     * Evaluated once, when the fragment is constructed. When it is false, the purchase and
     * recharge actions first show a CashierAuthDialog for the same permission id and continue only
     * in onVerified.
     */
    private boolean directActionAllowed = GlobalState.checkCashierAuth(1376285462371437378L);

    /**
     * The customer is stored as a Serializable under "sdkCustomer". onCreateView reads the
     * arguments without a null check, so the fragment must be created through this factory or
     * newInstanceWithPet.
     */
    public static CustomerDetailFragment newInstance(SdkCustomer sdkCustomer) {
        CustomerDetailFragment fragment = new CustomerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sdkCustomer", sdkCustomer);
        fragment.setArguments(bundle);

        return fragment;
    }

    //增加进入宠物列表的字段
    public static CustomerDetailFragment newInstanceWithPet(SdkCustomer sdkCustomer, boolean isPet) {
        CustomerDetailFragment fragment = new CustomerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sdkCustomer", sdkCustomer);
        bundle.putBoolean("sdkCustomer_pet", isPet);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_detail, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        sdkCustomer = (SdkCustomer) getArguments().getSerializable("sdkCustomer");
        //点击新增宠物的字段
        boolean isPet = getArguments().getBoolean("sdkCustomer_pet");
        // The customer from the arguments is shown at once. Server replies or a TYPE_REFRUSH event
        // can later replace the displayed data.
        setCustomerData(sdkCustomer);
        //显示定金入口
        if (AppSettings.enableMemberDiscount || AppSettings.industryIndex == 4 || AppSettings.industryIndex == 5) {
            mCustomerDetailDepositLl.setVisibility(View.VISIBLE);
            mDepositDivider.setVisibility(View.VISIBLE);
        }
        //宠物开
        if (AppSettings.industryIndex == 5) {
            customerPetsLl.setVisibility(View.VISIBLE);
            customerPetsDivider.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            customerPetsRecyclerview.setLayoutManager(linearLayoutManager);
            petAdapter = new CustomerPetAdapter();
            petAdapter.setOnPetClickListener(petClickListener);
            customerPetsRecyclerview.setAdapter(petAdapter);
            videoSurveillanceTv.setVisibility(View.VISIBLE);
        } else {
            videoSurveillanceTv.setVisibility(View.GONE);
            customerPetsLl.setVisibility(View.GONE);
            customerPetsDivider.setVisibility(View.GONE);
        }

        // The tag list scrolls horizontally; its adapter is set later, in updateTagView.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagRv.setLayoutManager(linearLayoutManager);

        // 已选会员且5分钟内刷新过,直接使用缓存数据
        if (sdkCustomer.equals(GlobalState.checkoutContext.sellingData.loginMember)
                && (GlobalState.checkoutContext.sellingData.loginMember == null || sdkCustomer.equals(GlobalState.checkoutContext.sellingData.loginMember))
                && System.currentTimeMillis() - lastUpdateTime <= 5 * 60 * 1000) {

            // A missing or empty cached list is replaced by a new empty list, so the update
            // methods show the empty state.
            if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.checkedPassProducts)) {
                passProducts = GlobalState.checkoutContext.sellingData.checkedPassProducts;
            } else {
                passProducts = new ArrayList<>(0);
            }
            if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.sdkShoppingCards)) {
                shoppingCards = GlobalState.checkoutContext.sellingData.sdkShoppingCards;
            } else {
                shoppingCards = new ArrayList<>(0);
            }

            if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.customerCoupons)) {
                // Coupons are copied element by element into a new list, so changes made to this
                // fragment's list leave the cached list alone. The pass-product, card and pet
                // lists are shared with the selling data by reference.
                int size = GlobalState.checkoutContext.sellingData.customerCoupons.size();
                coupons = new ArrayList<>(size);

                CustomerCoupon tempCustomerCoupon;
                for (int i = 0; i < size; i++) {
                    tempCustomerCoupon = GlobalState.checkoutContext.sellingData.customerCoupons.get(i);
                    coupons.add(tempCustomerCoupon);
                }
            } else {
                coupons = new ArrayList<>(0);
            }

            customerTagMappings = GlobalState.checkoutContext.sellingData.customerTagMappings;
            //使用缓存的宠物
            if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.customerPets)) {
                customerPets = GlobalState.checkoutContext.sellingData.customerPets;
            } else {
                customerPets = new ArrayList<>(0);
            }
            updatePassProductView();
            updateShoppingCardView();
            updateCouponView();
            updateTagView();
            updatePetView();
        } else {
            // A null amount in arrears is taken to mean that only partial customer data is
            // present, so the full record is fetched. Its reply replaces sdkCustomer, or sets the
            // amount to zero when the server returns nothing.
            if (sdkCustomer.getAmountInArrear() == null) {
                String getFullInfoTag = tag + "getCustomerFullInfo";
                CustomerApi.queryCustomerByUid(sdkCustomer.getUid() + "", getFullInfoTag);
                addHandlerTag(getFullInfoTag);
            }

            // The request is given the base tag, while the handler registers tag +
            // "customerAttachedInfo", the tag under which onHttpResponse expects this reply. The
            // loading indicator stays up until the reply completes the load flags.
            CustomerApi.queryCustomerAttachedInfo(tag, sdkCustomer.getUid());
            addHandlerTag(tag + "customerAttachedInfo");
            showDefaultLoading();
        }

        // Lets a long remark scroll inside its own TextView rather than expanding the layout.
        remarkTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        //点击新增宠物的判断
        if (isPet) {
            //点击新增宠物按钮
            customerPetAdd.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard();
                    customerPetAdd.performClick();
                }
            });
        }
        // The card-to-card entry is shown only when the logged-in cashier holds this permission.
        // The check is made each time the view is created.
        if (GlobalState.checkCashierAuth(1546936744130384099L)) {
            card2cardTv.setVisibility(View.VISIBLE);
        } else {
            card2cardTv.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Nulls the bound view fields before the base class tears the view down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil2.printLong("CustomerDetailFragment onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 12354 && resultCode == Activity.RESULT_OK) {
            sdkCustomer = (SdkCustomer) data.getSerializableExtra("sdkCustomer");
            CustomerEvent customerEvent = new CustomerEvent();
            customerEvent.setType(CustomerEvent.TYPE_REFRUSH);
            customerEvent.setSdkCustomer(sdkCustomer);
            BusProvider.getInstance().post(customerEvent);
        }
    }

    /**
     * Uses its parameter and not the field of the same name, so a caller can show a customer
     * without replacing this.sdkCustomer. When the customer has a category, the discount shown is
     * the category's, not the customer's own.
     */
    private void setCustomerData(SdkCustomer sdkCustomer) {
        LogUtil2.printLong("setCustomerData = " + sdkCustomer);

        numberTv.setText(sdkCustomer.getNumber());
        nameTv.setText(sdkCustomer.getName());
        phoneTv.setText(sdkCustomer.getTel());
        balanceTv.setText(NumberUtil.formatNumber(sdkCustomer.getMoney()));
        pointTv.setText(NumberUtil.formatNumber(sdkCustomer.getPoint()));
        SdkCustomerCategory customerCategory = sdkCustomer.getSdkCustomerCategory();
        levelTv.setText(customerCategory == null ? ViewUtils.getString(R.string.null_str) : customerCategory.getName());
        discountTv.setText(customerCategory == null ? NumberUtil.formatNumber(sdkCustomer.getDiscount()) : NumberUtil.formatNumber(customerCategory.getDiscount()));
        String birthday = sdkCustomer.getBirthday();
        // Keeps only the first 10 characters of a longer value, so a 19-character date-time string
        // shows just its leading date part. Blank values and values of 10 characters or fewer pass
        // through unchanged.
        birthday = StringUtils.isBlank(birthday) || (birthday.length() <= 10) ? birthday : birthday.substring(0, 10);
        birthdayTv.setText(birthday);
        String expiryDate = sdkCustomer.getExpiryDate();
        expiryDate = StringUtils.isBlank(expiryDate) || (expiryDate.length() <= 10) ? expiryDate : expiryDate.substring(0, 10);
        expiryDateTv.setText(expiryDate);
        String datetime = sdkCustomer.getCreatedDate();
        if (datetime != null) {
            // Shows the text before the first space of the creation time, and an empty string when
            // it is null.
            startDatetimeTv.setText(datetime.split(" ")[0]);
        } else {
            startDatetimeTv.setText("");
        }
        emailTv.setText(sdkCustomer.getEmail());
        addressTv.setText(sdkCustomer.getAddress());
        remarkTv.setText(sdkCustomer.getRemarks());

        // Only a credit value of exactly 1 shows the "allow" text; any other value shows "not
        // allow".
        creditTv.setText(ViewUtils.getString(sdkCustomer.getCredit() == 1 ? R.string.allow : R.string.not_allow));
        qqTv.setText(sdkCustomer.getQq());

        // The button label follows the selection state that the choose_ll handler toggles: "cancel
        // selection" when this customer is the sale's member.
        if (sdkCustomer.equals(GlobalState.checkoutContext.sellingData.loginMember)) {
            chooseBtn.setText(R.string.cancel_selection);
        } else {
            chooseBtn.setText(R.string.select_customer);
        }

        // The points-exchange button is shown only when the point setting is loaded, its exchange
        // type is 2 and the customer has more than zero points. INVISIBLE keeps the button's space
        // in the layout.
        if (GlobalState.pointSetting != null && GlobalState.pointSetting.getPointExchangeType() == 2 && sdkCustomer.getPoint().compareTo(BigDecimal.ZERO) > 0) {
            exchangeBtn.setVisibility(View.VISIBLE);
        } else {
            exchangeBtn.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(sdkCustomer.getPassword())) {
            passwordIv.setImageResource(R.drawable.customer_password_small);
        }

        // The default image is shown while the photo loads or when there is no URL, and the same
        // image replaces a failed load.
        customerNiv.setDefaultImageResId(R.drawable.customer_img);
        customerNiv.setErrorImageResId(R.drawable.customer_img);
        loadCustomerPhoto(sdkCustomer);

        updateReturnCardButton();
    }

    private void loadCustomerPhoto(SdkCustomer customer) {
        String photoPath = customer.getPhotoPath();
        // A valid photo path is appended to a fixed image host prefix and loaded through the
        // shared image loader. Otherwise the URL is set to null, which leaves the default image
        // from setCustomerData in place.
        if (StringUtils.isValidString(photoPath)) {
            String imageUrl = "http://images.example" + photoPath;
            customerNiv.setImageUrl(imageUrl, PosApplication.getImageLoader());
        } else {
            customerNiv.setImageUrl(null, PosApplication.getImageLoader());
        }
    }

    /**
     * The result comes back to onActivityResult under request code 12354.
     */
    public void startEditActivity(SdkCustomer sdkCustomer) {
        Intent intent = new Intent(getActivity(), CustomerEditActivity.class);
        intent.putExtra("sdkCustomer", sdkCustomer);
        startActivityForResult(intent, 12354);
    }

    /**
     * Both are filled while a deposit is entered: depositProduct by onSearchEvent and
     * depositInputResult by the remark dialog. The addDeposit reply reads both of them.
     */
    private String depositInputResult;
    private Product depositProduct;

    @OnClick({R.id.back_tv, R.id.help_tv, R.id.edit_tv, R.id.history_tv, R.id.exchange_btn, R.id.coupon_check_btn,
            R.id.pass_product_consume_btn, R.id.pass_product_detail_btn, R.id.pass_product_check_btn,
            R.id.shopping_card_consume_btn, R.id.shopping_card_detail_btn, R.id.shopping_card_check_btn,
            R.id.buy_shopping_card_btn, R.id.buy_pass_product_btn, R.id.recharge_btn, R.id.tag_edit_btn,
            R.id.customer_detail_deposit_in, R.id.customer_detail_deposit_out, R.id.customer_pet_add,
            R.id.customer_pets_ll, R.id.choose_ll, R.id.return_card_btn, R.id.update_btn, R.id.video_surveillance_tv,
            R.id.card2card_tv, R.id.buy_gift_package_btn})
    public void onClick(View view) {
        // isFastClick adds a further guard against repeated taps, on top of the debouncing
        // listeners that deliver these clicks.
        if (KeyboardUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            //添加宠物
            case R.id.customer_pet_add:
            case R.id.customer_pets_ll:
                // A new pet is opened with a null pet and pet type and the final flag true.
                // petClickListener opens an existing pet with the flag false.
                FragmentNavigator.openPetDetail((BaseActivity) getActivity(), null, null, sdkCustomer.getUid(),true);
                break;
            case R.id.customer_detail_deposit_in:
                // Opens product search in mode 2. The product picked there comes back as a
                // SearchEvent of type 2, which starts the deposit dialogs in onSearchEvent.
                FragmentNavigator.openSearch((BaseActivity) getActivity(), 2);
                break;
            case R.id.customer_detail_deposit_out:
                FragmentNavigator.openDeposit((BaseActivity) getActivity(), sdkCustomer);
                break;
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.help_tv:
                ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
                break;
            case R.id.edit_tv:
                // 功能未开通时提示没有权限
                if (!AppSettings.enableServiceFee) {
                    showToast(getString(R.string.has_no_auth));
                    return;
                }
                if (GlobalState.cashierData.getLoginCashier().hasAuth(1369619075620716937L)) {
                    startEditActivity(sdkCustomer);
                } else {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1369619075620716937L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier sdkCashier) {
                            startEditActivity(sdkCustomer);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                }
                break;
            case R.id.history_tv:
                ActivityNavigator.openCustomerHistory(getActivity(), sdkCustomer);
                break;
            case R.id.exchange_btn:
                FragmentNavigator.showPopPointExProduct((BaseActivity) getActivity(), sdkCustomer);
                break;
            case R.id.coupon_check_btn:
                // Passes whatever coupon list is currently held; it can still be null if no load
                // has finished.
                FragmentNavigator.openCouponList((BaseActivity) getActivity(), coupons);
                break;
            case R.id.pass_product_detail_btn:
            case R.id.pass_product_check_btn:
                FragmentNavigator.openPassProductList((BaseActivity) getActivity(), sdkCustomer, passProducts);
                break;
            case R.id.shopping_card_detail_btn:
            case R.id.shopping_card_check_btn:
                FragmentNavigator.openShoppingCardList((BaseActivity) getActivity(), sdkCustomer, shoppingCards);
                break;
            // This case and the next three share one pattern: act at once when
            // directActionAllowed, otherwise only after CashierAuthDialog verifies a cashier.
            // Cancelling the dialog does nothing.
            case R.id.buy_gift_package_btn:
                if (directActionAllowed) {
                    FragmentNavigator.openShoppingCardPanel((BaseActivity) getActivity(), sdkCustomer);
                } else {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1376285462371437378L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier sdkCashier) {
                            FragmentNavigator.openShoppingCardPanel((BaseActivity) getActivity(), sdkCustomer);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                }
                break;
            case R.id.buy_shopping_card_btn:
                if (directActionAllowed) {
                    FragmentNavigator.openBuyShoppingCard((BaseActivity) getActivity(), sdkCustomer);
                } else {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1376285462371437378L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier sdkCashier) {
                            FragmentNavigator.openBuyShoppingCard((BaseActivity) getActivity(), sdkCustomer);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                }
                break;
            case R.id.buy_pass_product_btn:
                if (directActionAllowed) {
                    FragmentNavigator.openBuyPassProduct((BaseActivity) getActivity(), sdkCustomer);
                } else {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1376285462371437378L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier sdkCashier) {
                            FragmentNavigator.openBuyPassProduct((BaseActivity) getActivity(), sdkCustomer);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                }
                break;
            case R.id.recharge_btn:
                if (directActionAllowed) {
                    FragmentNavigator.openRecharge((BaseActivity) getActivity(), sdkCustomer, shoppingCards);
                } else {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1376285462371437378L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier sdkCashier) {
                            FragmentNavigator.openRecharge((BaseActivity) getActivity(), sdkCustomer, shoppingCards);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                }
                break;
            case R.id.choose_ll:
                CustomerEvent customerEvent = new CustomerEvent();
                // Deselecting clears the sale customer only when no side-panel customer is set;
                // otherwise the side panel's select box clears it. Either way, a type 1 event is
                // posted.
                if (sdkCustomer.equals(GlobalState.checkoutContext.sellingData.loginMember)) {
                    if (GlobalState.checkoutContext.sellingData.customer == null) {
                        GlobalState.checkoutContext.clearLoginMember();
                    }
                    customerEvent.setType(CustomerEvent.TYPE_LOGOUT);
                } else {
                    // Copies the loaded lists into the selling data, so a later visit within five
                    // minutes can take the cache path in onCreateView. A null card, coupon or pet
                    // list leaves the previous cached value in place.
                    GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
                    GlobalState.checkoutContext.sellingData.checkedPassProducts = passProducts;
                    GlobalState.checkoutContext.sellingData.customerTagMappings = customerTagMappings;
                    if (shoppingCards != null) {
                        GlobalState.checkoutContext.sellingData.sdkShoppingCards = shoppingCards;
                    }
                    if (coupons != null) {
                        GlobalState.checkoutContext.sellingData.customerCoupons = coupons;
                    }
                    //缓存宠物
                    if (customerPets != null) {
                        GlobalState.checkoutContext.sellingData.customerPets = customerPets;
                    }
                    customerEvent.setType(CustomerEvent.TYPE_LOGIN);
                }
                // The screen is popped before the event is posted, so subscribers react after this
                // fragment has been removed.
                getActivity().onBackPressed();
                BusProvider.getInstance().post(customerEvent);
                break;
            case R.id.tag_edit_btn:
                // The tag editor opens only when at least one tag is defined. Its callback writes
                // the new mappings into the selling data whether or not this customer is selected.
                if (CustomerTagDao.getInstance().getCount() > 0) {
                    PopTagEditFragment popTagEditFragment = PopTagEditFragment.newInstance(sdkCustomer, customerTagMappings);
                    popTagEditFragment.setResultCallback(new PopTagEditFragment.OnTagsChangedListener() {
                        @Override
                        public void onTagsChanged(List<CustomerTagMapping> customerTagMappings) {
                            CustomerDetailFragment.this.customerTagMappings = customerTagMappings;
                            GlobalState.checkoutContext.sellingData.customerTagMappings = CustomerDetailFragment.this.customerTagMappings;
                            updateTagView();
                        }
                    });
                    ((BaseActivity) getActivity()).addFragment(popTagEditFragment);
                } else {
                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.tag_hint);
                    warningDialogFragment.setSingleButton(true);
                    warningDialogFragment.showInFragment(this);
                }

                break;
            case R.id.return_card_btn:
                startReturnCard();
                break;
            case R.id.update_btn:
                FragmentNavigator.openCustomerUpdate((BaseActivity) getActivity(), sdkCustomer);
                break;
            case R.id.video_surveillance_tv:
                FragmentNavigator.openVideoSurveillance((BaseActivity) getActivity(), sdkCustomer.getUid());
                break;
            case R.id.card2card_tv:
                FragmentNavigator.openCustomerInfo((BaseActivity) getActivity(), sdkCustomer);
                break;
        }
    }

    /**
     * Shows the count followed by the unit string, so 3 products show as "3" plus that unit. Only
     * the check button is ever shown; the consume and detail buttons are hidden in both branches.
     */
    private void updatePassProductView() {
        if (passProducts == null || passProducts.size() == 0) {
            passProductTv.setText(R.string.null_str);
            passProductCheckBtn.setVisibility(View.GONE);
            passProductConsumeBtn.setVisibility(View.GONE);
            passProductDetailBtn.setVisibility(View.GONE);
        } else {
            passProductTv.setText(passProducts.size() + ViewUtils.getString(R.string.unit_zhang));
            passProductCheckBtn.setVisibility(View.VISIBLE);
            passProductConsumeBtn.setVisibility(View.GONE);
            passProductDetailBtn.setVisibility(View.GONE);
        }
    }

    private void updateShoppingCardView() {
        if (shoppingCards == null || shoppingCards.size() == 0) {
            shoppingCardTv.setText(R.string.null_str);
            shoppingCardCheckBtn.setVisibility(View.GONE);
            shoppingCardConsumeBtn.setVisibility(View.GONE);
            shoppingCardDetailBtn.setVisibility(View.GONE);
        } else {
            shoppingCardTv.setText(shoppingCards.size() + ViewUtils.getString(R.string.unit_zhang));
            shoppingCardCheckBtn.setVisibility(View.VISIBLE);
            shoppingCardConsumeBtn.setVisibility(View.GONE);
            shoppingCardDetailBtn.setVisibility(View.GONE);
        }
    }

    /**
     * With no coupons the count shows "0" and the check button turns INVISIBLE, so the row keeps
     * its width.
     */
    private void updateCouponView() {
        if (ListUtil.isNotEmpty(coupons)) {
            couponTv.setText(coupons.size() + "");
            couponCheckBtn.setVisibility(View.VISIBLE);
        } else {
            couponTv.setText("0");
            couponCheckBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A new adapter is set on every call, so the list always reflects the current mappings. The
     * spacing decoration is added only on the first call, because RecyclerView adds another
     * decoration each time addItemDecoration is called.
     */
    private void updateTagView() {
        CustomerTagMappingAdapter customerTagMappingAdapter = new CustomerTagMappingAdapter(customerTagMappings);
        tagRv.setAdapter(customerTagMappingAdapter);
        if (tagDividerDrawable == null) {
            tagDividerDrawable = getActivity().getResources().getDrawable(R.drawable.rc_space);
            DividerDecoration divider = new DividerDecoration(getActivity(), 0, tagDividerDrawable);
            tagRv.addItemDecoration(divider);
        }
    }
    /**
     * petAdapter is used only when there are pets. With none, the list is hidden and the "add pet"
     * hint is shown.
     */
    private void updatePetView() {
        if (ListUtil.isNotEmpty(customerPets)) {
            customerPetsRecyclerview.setVisibility(View.VISIBLE);
            petAdapter.setCustomerPets(customerPets);
            customerAddPetTv.setVisibility(View.GONE);
        } else {
            customerPetsRecyclerview.setVisibility(View.GONE);
            customerAddPetTv.setVisibility(View.VISIBLE);
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String dataTag = apiRespondData.getTag();

        if (!handlerTags.contains(dataTag)) {
            return;
        }

        LogUtil2.printLong("data.tag = " + dataTag + ", isSuccess = " + apiRespondData.isSuccess());

        if (apiRespondData.isSuccess()) {
            // This reply answers requestCoupons, which runs after a recharge. The array is copied
            // into a modifiable list before being filtered and sorted in place.
            if (dataTag.equals(tag + "getCoupon")) {
                couponsLoaded = true;
                CustomerCoupon[] coupons = (CustomerCoupon[]) apiRespondData.getResult();
                this.coupons = new ArrayList<>(Arrays.asList(coupons));
                CustomerApi.filterAndSortCoupons(this.coupons);

                updateCouponView();
                if (attachedInfoLoaded && passProductsLoaded) {
                    hideLoading();
                    lastUpdateTime = System.currentTimeMillis();
                }
            }

            // The local variable shadows the field, so setCustomerData redraws from the new data
            // while this.sdkCustomer is replaced only when the posted TYPE_REFRUSH event comes
            // back to onCustomerEvent.
            if (dataTag.equals(tag + "searchCustomers")) {
                hideLoading();
                SdkCustomer sdkCustomer = (SdkCustomer) apiRespondData.getResult();
                if (sdkCustomer == null) {
                    hideLoading();
                    showToastRes(R.string.search_no_customers);
                    return;
                }
                setCustomerData(sdkCustomer);
                CustomerEvent customerEvent = new CustomerEvent();
                customerEvent.setType(CustomerEvent.TYPE_REFRUSH);
                customerEvent.setSdkCustomer(sdkCustomer);
                BusProvider.getInstance().post(customerEvent);
            }

            // endsWith matches both the fragment's own attached-info tag and
            // "exPassProductcustomerAttachedInfo" from onLoadingEvent. attachedInfoLoaded is reset
            // to false and becomes true again only once the pass products are final, either below
            // or in the validation reply.
            if (dataTag.endsWith("customerAttachedInfo")) {
                attachedInfoLoaded = false;
                couponsLoaded = true;
                passProductsLoaded = true;
                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) apiRespondData.getResult();

                List<SyncCustomerPassProduct> syncCustomerPassProducts = customerAttachedInfo.getPassProducts();
                if (ListUtil.isNotEmpty(syncCustomerPassProducts)) {
                    SyncCustomerPassProduct[] syncCustomerPassProductArray = new SyncCustomerPassProduct[syncCustomerPassProducts.size()];
                    for (int i = 0; i < syncCustomerPassProducts.size(); i++) {
                        // Each pass product from the server is also saved to the local
                        // CustomerPassProductTable as it is copied into the array.
                        syncCustomerPassProductArray[i] = syncCustomerPassProducts.get(i);

                        CustomerPassProductTable.getInstance().save(syncCustomerPassProductArray[i]);
                    }
                    checkoutPassProducts = CustomerApi.matchPassProducts(syncCustomerPassProductArray);
                    CustomerApi.sortPassProducts(checkoutPassProducts);
                    passProducts = new ArrayList<>(checkoutPassProducts.size());
                    // Pass products with usage limits need a server check first. In that case
                    // passProducts stays empty and the loading indicator stays up until the
                    // VALIDATE_CUSTOMER_PASS_PRODUCT reply fills them.
                    ArrayList<Long> validatePids = CustomerApi.collectUsageLimitedPassUids(checkoutPassProducts);
                    if (ListUtil.isNotEmpty(validatePids)) {
                        CustomerApi.validatePassProducts(tag, sdkCustomer.getUid(), validatePids);
                        addHandlerTag(tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                    } else {
                        for (CustomerPassProduct passProduct : checkoutPassProducts) {
                            CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                            checkedPassProduct.setPassProduct(passProduct);
                            // With no limited products to check, every product is marked usable
                            // (canUse 1).
                            checkedPassProduct.setCanUse(1);
                            passProducts.add(checkedPassProduct);
                        }
                        attachedInfoLoaded = true;
                        updatePassProductView();
                    }
                } else {
                    passProducts = new ArrayList<>(0);
                    attachedInfoLoaded = true;
                    updatePassProductView();
                }

                List<SdkShoppingCard> sdkShoppingCards = customerAttachedInfo.getSdkShoppingCards();
                LogUtil2.printLong("sdkShoppingCards.szie = " + sdkShoppingCards);
                if (ListUtil.isNotEmpty(sdkShoppingCards)) {
                    CustomerApi.sortShoppingCards(sdkShoppingCards);
                    shoppingCards = sdkShoppingCards;
                } else {
                    shoppingCards = null;
                }

                // The coupon list is filtered and sorted in place, on the list object taken from
                // the reply.
                coupons = customerAttachedInfo.getCustomerCoupons();
                CustomerApi.filterAndSortCoupons(coupons);

                customerTagMappings = customerAttachedInfo.getCustomerTagMappings();
                if (customerTagMappings == null) {
                    customerTagMappings = new ArrayList<>(0);
                }

                // May be null; updatePetView treats null like an empty list.
                customerPets = customerAttachedInfo.getCustomerPets();

                updateShoppingCardView();
                updateCouponView();
                updateTagView();
                updatePetView();
                // This is false while a pass-product validation is pending, so the loading
                // indicator stays until that reply arrives.
                if (attachedInfoLoaded && passProductsLoaded) {
                    hideLoading();
                    lastUpdateTime = System.currentTimeMillis();
                }
            }


            if (dataTag.equals(tag + "addDeposit")) {
                hideLoading();
                // The success toast joins quantity, unit and product name; a quantity of 2 with no
                // unit name uses the default unit string. The screen is then popped and the
                // deposit is submitted as a product task with the remark stored earlier.
                if (depositProduct != null) {
                    StringBuilder builder = new StringBuilder();
                    String productUnitName = depositProduct.getProductUnitName();
                    if (TextUtils.isEmpty(productUnitName)) {
                        productUnitName = getString(R.string.cnt_jian);
                    }
                    showToast(getString(R.string.deposit_product_add_success, builder.append(NumberUtil.formatNumber(depositProduct.getQty())).append(productUnitName).append(depositProduct.getSdkProduct().getName()).toString()));
                    getActivity().onBackPressed();
                    CustomerApi.submitProductTask(depositProduct, depositInputResult, sdkCustomer, 1, BigDecimal.ZERO);
                }
                return;
            }

            if (dataTag.equals(tag + "getCustomerFullInfo")) {
                SdkCustomer sdkCustomer = (SdkCustomer) apiRespondData.getResult();
                // A returned record replaces sdkCustomer and reloads the photo. A null result sets
                // the current customer's arrears to zero, so a later onCreateView with this same
                // object skips the full query, and the raw reply is logged.
                if (sdkCustomer != null) {
                    this.sdkCustomer = sdkCustomer;
                    loadCustomerPhoto(this.sdkCustomer);
                } else {
                    this.sdkCustomer.setAmountInArrear(BigDecimal.ZERO);
                    String msg = "会员详情返回null，返回：" + apiRespondData.getRaw();
                    OperateLogger.logCode9001(msg);
                }

                return;
            }

            if (dataTag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                ValidateCustomerPassProduct[] validateCustomerPassProducts = (ValidateCustomerPassProduct[]) apiRespondData.getResult();
                // Products with a non-zero usage-limit type take canUse and the counting fields
                // from the validation entry that has the same customer pass-product uid. Products
                // with type 0 are marked usable.
                for (CustomerPassProduct passProduct : checkoutPassProducts) {
                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(passProduct);
                    if (passProduct.getUsageLimitType() != 0) {
                        for (ValidateCustomerPassProduct vcp : validateCustomerPassProducts) {
                            if (vcp.getCustomerPassproductUid() == passProduct.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(vcp.getCanUse());
                                checkedPassProduct.setCountStartTime(vcp.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(vcp.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        checkedPassProduct.setCanUse(1);
                    }
                    passProducts.add(checkedPassProduct);
                }
                updatePassProductView();

                attachedInfoLoaded = true;
                hideLoading();
                lastUpdateTime = System.currentTimeMillis();
                return;
            }

            // Answers the request from startReturnCard and shows the suggested refund for
            // confirmation.
            if (dataTag.equals(tag + "CAL_SUGGEST_REFUND_BALANCE")) {
                hideLoading();
                showRefundSuggestion((SuggestionRefundBalance) apiRespondData.getResult());
                return;
            }

            if (dataTag.equals(tag + "customerRecharge")) {
                // For a card return, rechargeMoney is the negated remaining money. With a balance
                // of 50 and 50 remaining, the recharge is -50 and the new balance is 0. The
                // receipt receives the balance from before this change, because the addition
                // happens afterwards. updateReturnCardButton then hides the button, since the
                // balance is no longer positive.
                GlobalState.cashierData.chargeCustomerMoney(rechargeMoney, BigDecimal.ZERO, "现金");
                RechargeReceipt rechargeReceipt = new RechargeReceipt(GlobalState.cashierData, sdkCustomer, sdkCustomer.getMoney(), rechargeMoney, BigDecimal.ZERO);
                rechargeReceipt.setPayType("现金");
                rechargeReceipt.setSdkGuiders(guiders);
                PrintService.getInstance().print(rechargeReceipt);
                sdkCustomer.setMoney(sdkCustomer.getMoney().add(rechargeMoney));
                balanceTv.setText(NumberUtil.formatNumber(sdkCustomer.getMoney()));
                hideLoading();
                showToastRes(R.string.customer_balance_return_success);
                updateReturnCardButton();
            }
        } else {
            // Network errors show NetWarningDialog while the fragment is resumed; whichever way it
            // closes, the screen is popped only for a failed attached-info load. If not resumed, a
            // toast is shown and popOnResume defers the pop. Server-side errors show their message
            // and always pop the screen, or defer that.
            hideLoading();
            if (apiRespondData.getVolleyError() != null) {
                if (isResumed) {
                    NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
                    netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onConfirmCancel() {
                            if (dataTag.contains("customerAttachedInfo")) {
                                getActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onResult(Intent data) {
                            if (dataTag.contains("customerAttachedInfo")) {
                                getActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onSkipCancel() {
                            if (dataTag.contains("customerAttachedInfo")) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                    netWarningDialog.showInFragment(this);
                } else {
                    showToastRes(R.string.net_error_warning);
                    popOnResume = true;
                }
            } else {
                showToast(apiRespondData.getAllErrorMessage());

                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        int eventType = customerEvent.getType();

        if (eventType == CustomerEvent.TYPE_RECHARGE) {
            // After a recharge, the customer is re-queried at once, and the coupons 500 ms later
            // through refreshHandler.
            CustomerApi.queryCustomerByUid(sdkCustomer.getUid() + "", tag + "searchCustomers");
            addHandlerTag(tag + "searchCustomers");
            refreshHandler.sendEmptyMessageDelayed(refreshMessageWhat, 500);
        } else if (eventType == CustomerEvent.TYPE_BUY_SHOPPING_CARD) {
            shoppingCards = customerEvent.getSdkShoppingCards();
            updateShoppingCardView();
        } else if (eventType == CustomerEvent.TYPE_BUY_PASS_PRODUCT || eventType == CustomerEvent.TYPE_UPDATE_PASS_PRODUCT) {
            List<CheckedPassProduct> eventPassProducts = customerEvent.getPassProducts();
            if (eventPassProducts != null) {
                passProducts = eventPassProducts;
                if (GlobalState.checkoutContext.sellingData.loginMember != null
                        && GlobalState.checkoutContext.sellingData.loginMember.equals(sdkCustomer)) {
                    GlobalState.checkoutContext.sellingData.checkedPassProducts = passProducts;
                }
            }
            updatePassProductView();
        } else if (eventType == CustomerEvent.TYPE_REFRUSH) {
            SdkCustomer sdkCustomer = customerEvent.getSdkCustomer();
            if (sdkCustomer != null) {
                this.sdkCustomer = sdkCustomer;
                setCustomerData(this.sdkCustomer);
            }
        } else if (eventType == CustomerEvent.TYPE_PET_UPDATE) {
            // Reloads the attached info after a pet change. The flag arguments differ from the
            // call in onCreateView, but the reply takes the same customerAttachedInfo branch.
            CustomerApi.queryCustomerAttachedInfo(tag, this.sdkCustomer.getUid(), 0, 0, 0, 0, 1, 0);
            addHandlerTag(tag + "customerAttachedInfo");
            showDefaultLoading();
        } else if (eventType == CustomerEvent.TYPE_UPGRADE) {
            // An upgrade reloads both the customer record and the attached info under the usual
            // tags.
            CustomerApi.queryCustomerByUid(sdkCustomer.getUid() + "", tag + "searchCustomers");
            addHandlerTag(tag + "searchCustomers");
            CustomerApi.queryCustomerAttachedInfo(tag, sdkCustomer.getUid());
            addHandlerTag(tag + "customerAttachedInfo");
            showDefaultLoading();
        }
    }

    @com.squareup.otto.Subscribe
    public void onSaleEvent(SaleEvent saleEvent) {
        LogUtil2.printLong("CustomerDetailFragment onSaleEvent.type = " + saleEvent.getType());

        int eventType = saleEvent.getType();
        // Sale event type 2 pops this screen. If no member is selected yet, this customer is
        // selected the way choose_ll does it, except that the pet list is not copied into the
        // selling data.
        if (eventType == 2) {
            getActivity().onBackPressed();
            if (GlobalState.checkoutContext.sellingData.loginMember == null) {
                CustomerEvent customerEvent = new CustomerEvent();

                GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
                GlobalState.checkoutContext.sellingData.checkedPassProducts = passProducts;
                if (shoppingCards != null) {
                    GlobalState.checkoutContext.sellingData.sdkShoppingCards = shoppingCards;
                }

                if (coupons != null) {
                    GlobalState.checkoutContext.sellingData.customerCoupons = coupons;
                }
                GlobalState.checkoutContext.sellingData.customerTagMappings = customerTagMappings;


                customerEvent.setType(CustomerEvent.TYPE_LOGIN);
                BusProvider.getInstance().post(customerEvent);
            }
        }
    }

    private void requestCoupons(long customerId) {

        // The extras are copied into a new map, so adding customerUid does not change
        // ApiUrlConfig.extras. The reply comes back tagged tag + "getCoupon".
        String queryCustomerCouponCodeUrl = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/promotionCoupon/queryCustomerCouponCode");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);

        params.put("customerUid", customerId);

        ApiRequest apiRequest = new ApiRequest(queryCustomerCouponCodeUrl, params, CustomerCoupon[].class, tag + "getCoupon");
        PosApplication.getRequestQueue().add(apiRequest);
        addHandlerTag(tag + "getCoupon");
    }


    @Override
    public boolean onBackPressed() {
        // Returns false for every back press, so the fragment adds no back handling of its own.
        return false;
    }

    /**
     * The Handler is created on the thread that constructs the fragment. handleMessage does not
     * look at what, so any message it receives requests coupons for the current sdkCustomer.
     */
    int refreshMessageWhat = 4396;
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            requestCoupons(sdkCustomer.getUid());
        }
    };

    @com.squareup.otto.Subscribe
    public void onSearchEvent(SearchEvent event) {
        LogUtil2.logError("dev", ">>>>type === " + event.getType());
        int type = event.getType();
        switch (type) {
            // Type 2 is the reply to the deposit-in search. The flow is a quantity dialog, then
            // the remark dialog, then the addDeposit request, and finally the addDeposit branch in
            // onHttpResponse.
            case 2:
                Product product = event.getProduct();
                if (product != null) {
                    depositProduct = product;
                    BlindHandoverDialogFragment inputQuotaTemporaryDialog = BlindHandoverDialogFragment.newInstanceWithMessage(depositProduct.getSdkProduct().getName(), getString(R.string.deposit_product_qty), new BlindHandoverDialogFragment.OnBlindHandoverListener() {
                        @Override
                        public void onConfirm(String amount) {
                            LogUtil2.logError("dev", "qty == " + amount);
                            // The entered text becomes the quantity. The unit name is taken from
                            // the product's base unit when one is found; otherwise the addDeposit
                            // toast falls back to a default unit.
                            depositProduct.setQty(NumberUtil.toBigDecimal(amount));
                            //获取当前的商品的单位
                            SyncProductUnit productUnitByUid = CustomerApi.findBaseSyncUnit(depositProduct.getSdkProduct());
                            if (productUnitByUid != null) {
                                depositProduct.setProductUnitName(productUnitByUid.getName());
                            }
                            showDepositRemarkDialog();
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    inputQuotaTemporaryDialog.setTitleTextSize(getDimen(R.dimen.dp_16));
                    inputQuotaTemporaryDialog.setAmountColor(R.color.color_red);
                    inputQuotaTemporaryDialog.setDefaultAmount(getString(R.string.input_qty_warning));
                    inputQuotaTemporaryDialog.showInFragment(this);
                }
                break;
        }
    }

    /**
     * The remark is kept in depositInputResult because the addDeposit reply needs it again for
     * submitProductTask. Cancelling the dialog sends nothing.
     */
    private void showDepositRemarkDialog() {
        InputDialog dialog = new InputDialog();
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                String result = data.getStringExtra("input_result");
                depositInputResult = result;
                String depositTag = tag + "addDeposit";
                CustomerApi.addProductDeposit(depositProduct, sdkCustomer.getUid(), result, depositTag);
                addHandlerTag(depositTag);
                showDefaultLoading();
            }

            @Override
            public void onConfirmCancel() {

            }

            @Override
            public void onSkipCancel() {

            }
        });
        dialog.showInFragment(this);
    }

    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String cancelTag = event.getTag();
        LogUtil2.logError("dev", "*************** " + cancelTag);
        // Only the "exPassProduct" tag triggers a reload. It registers
        // "exPassProductcustomerAttachedInfo", which the endsWith check in onHttpResponse accepts.
        if ("exPassProduct".equals(cancelTag)) {
            CustomerApi.queryCustomerAttachedInfo(cancelTag, sdkCustomer.getUid(), 1, 0, 0, 0, 0, 0);
            addHandlerTag(cancelTag + "customerAttachedInfo");
            showDefaultLoading();
        }
    }

    /**
     * Set just before a recharge request is sent and read in its reply, so only one return can be
     * in flight at a time.
     */
    private BigDecimal rechargeMoney;

    /**
     * Opens an existing pet for viewing or editing, with the flag false.
     */
    private CustomerPetAdapter.PetClickListener petClickListener = new CustomerPetAdapter.PetClickListener() {
        @Override
        public void onPetClick(CustomerPets pets, SdkPetType sdkPetType) {
            LogUtil2.logError("dev","pet onClick  === " + pets.getPetName());
            FragmentNavigator.openPetDetail((BaseActivity) getActivity(), pets, sdkPetType, sdkCustomer.getUid(), false);
        }
    };

    /**
     * Used when the balance is not positive: the amount is shown as a formatted string in the
     * recharge screen. Permission handling is the same as for the other purchase actions.
     */
    private void runWithCashierAuth(final String tempMoney) {
        if (directActionAllowed) {
            FragmentNavigator.openRechargeWithCode((BaseActivity) getActivity(), sdkCustomer, tempMoney);
        } else {
            CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1376285462371437378L);
            cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                @Override
                public void onVerified(SdkCashier sdkCashier) {
                    FragmentNavigator.openRechargeWithCode((BaseActivity) getActivity(), sdkCustomer, tempMoney);
                }

                @Override
                public void onCancel() {
                }
            });
            cashierAuthDialog.showInFragment(this);
        }
    }

    private void updateReturnCardButton() {
        // Nothing changes while enableVipPrice is off. With it on, a balance of 30 shows an
        // enabled "return card" button; -20 with credit 1 relabels it "payment". A zero balance, a
        // null balance, or a negative balance without credit hides it.
        if (AppSettings.enableVipPrice) {
            returnCardBtn.setVisibility(View.VISIBLE);
            returnCardBtn.setText(R.string.return_card);
            BigDecimal customerMoney = sdkCustomer.getMoney();
            if (customerMoney == null) {
                returnCardBtn.setVisibility(View.INVISIBLE);
            } else if (customerMoney.compareTo(BigDecimal.ZERO) > 0) {
                returnCardBtn.setEnabled(true);
            } else if (sdkCustomer.getCredit() == 1 && customerMoney.compareTo(BigDecimal.ZERO) < 0) {
                returnCardBtn.setEnabled(true);
                returnCardBtn.setText(R.string.payment);
            } else {
                returnCardBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void startReturnCard() {
        BigDecimal customerMoney = sdkCustomer.getMoney();

        // A positive balance asks the server for a refund suggestion. Otherwise the balance is
        // negative, and its absolute value opens a recharge, so -20 opens the recharge screen with
        // 20.
        if (customerMoney.compareTo(BigDecimal.ZERO) > 0) {
            showDefaultLoading();
            CustomerApi.calculateRefundBalance(sdkCustomer.getUid(), tag + "CAL_SUGGEST_REFUND_BALANCE");
            addHandlerTag(tag + "CAL_SUGGEST_REFUND_BALANCE");
        } else {
            runWithCashierAuth(NumberUtil.formatNumber(sdkCustomer.getMoney().abs()));
        }
    }

    private void showRefundSuggestion(final SuggestionRefundBalance srb) {
        String msg;
        // Refund type 1 picks one description text and every other value picks the other. Both
        // show the suggested amount after the currency symbol.
        if (srb.getRefundType() == 1) {
            msg = getString(R.string.return_card_desc, getString(R.string.return_card_type_1), Constants.currencySymbol + ": " + NumberUtil.formatNumber(srb.getSuggestionRefundAmount()));
        } else {
            msg = getString(R.string.return_card_desc, getString(R.string.return_card_type_0), Constants.currencySymbol + ": " + NumberUtil.formatNumber(srb.getSuggestionRefundAmount()));
        }

        final MessageDialog2 messageDialog = MessageDialog2.newInstance(getString(R.string.return_card_warn), msg);
        messageDialog.setCancelText(getString(R.string.return_card_cancel));
        messageDialog.setMiddleText(getString(R.string.select_guider));
        messageDialog.setOkText(getString(R.string.return_card_now));
        messageDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                // OK returns the remaining money as a negative recharge with guider uid 0. The
                // middle button goes through showGuiderSelector, which sends the same request with
                // the chosen guider.
                BigDecimal money = srb.getCustomerRemainingMoney();
                rechargeMoney = money.negate();
                showLoadingRes(R.string.return_card_ing);
                String tagRecharge = tag + "customerRecharge";
                CustomerApi.rechargeCustomer(sdkCustomer, rechargeMoney, 0, tagRecharge);
                addHandlerTag(tag + "customerRecharge");
            }

            @Override
            public void onConfirmCancel() {

            }

            @Override
            public void onSkipCancel() {

            }
        });
        // This second setCallback takes a different listener type and sets the middle-button
        // handler; it does not replace the OK callback above.
        messageDialog.setCallback(new MessageDialog2.MiddleButtonListener() {
            @Override
            public void onMiddleButtonClick() {
                showGuiderSelector(srb);
            }
        });
        messageDialog.showInFragment(this);
    }

    /**
     * Set when guiders are chosen in showGuiderSelector and printed on the recharge receipt. It
     * stays null, or keeps an earlier choice, when OK is pressed without choosing.
     */
    private List<SdkGuider> guiders;

    /**
     * Only the first selected guider's uid goes into the recharge request, or 0 when none is
     * selected. The whole list is kept for the receipt.
     */
    private void showGuiderSelector(final SuggestionRefundBalance srb) {
        PopupGuiderSelector guiderSelector = PopupGuiderSelector.newInstance(null, !AppSettings.enableServiceFeeBase);
        guiderSelector.setListener(new PopupGuiderSelector.OnGuidersSelectedListener() {
            @Override
            public void onGuidersSelected(List<SdkGuider> guiders) {
                CustomerDetailFragment.this.guiders = guiders;

                SdkGuider guider = ListUtil.isNotEmpty(guiders) ? guiders.get(0) : null;

                BigDecimal money = srb.getCustomerRemainingMoney();
                rechargeMoney = money.negate();
                showLoadingRes(R.string.return_card_ing);
                String tagRecharge = tag + "customerRecharge";
                CustomerApi.rechargeCustomer(sdkCustomer, rechargeMoney, guider == null ? 0 : guider.getUid(), tagRecharge);
                addHandlerTag(tag + "customerRecharge");
            }
        });

        ((BaseActivity) getActivity()).addFragment(guiderSelector);
    }
}
