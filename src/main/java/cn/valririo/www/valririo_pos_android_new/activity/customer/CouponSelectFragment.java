/*
 * Shows the coupons available for the current checkout, lets the cashier tick them on and off, and
 * accepts extra coupon codes typed in, entered on an on-screen keypad or scanned. Starting data
 * comes from the shared GlobalState.checkoutContext.sellingData: its customer coupons fill the
 * list and its promotionCoupons start out selected. A code is sent to CustomerApi for validation
 * under a tag, and onHttpRespond, reached over the event bus, adds the accepted coupon to both the
 * list and the selection. OK writes the selection back into sellingData, Cancel clears it, and
 * both post a SaleEvent and go back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.QrCodeFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration;
import cn.valririo.www.valririo_pos_android_new.view.EmptyView;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;

import com.squareup.otto.Subscribe;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券输入界面
 */
public class CouponSelectFragment extends BaseFragment {

    /**
     * Views filled in by ButterKnife.bind in onCreateView and set back to null in onDestroyView;
     * outside that span they are null.
     */
    @Bind(R.id.coupon_selected_count_tv)
    TextView couponSelectedCountTv;
    @Bind(R.id.coupons_recycle_view)
    RecyclerView couponsRecycleView;
    @Bind(R.id.empty_view)
    EmptyView emptyView;
    @Bind(R.id.select_customer_tv)
    TextView selectCustomerTv;
    @Bind(R.id.input_tv)
    EditText inputTv;
    @Bind(R.id.scan_ll)
    LinearLayout scanLl;
    @Bind(R.id.cancel_btn)
    StateButton cancelBtn;
    @Bind(R.id.ok_btn)
    StateButton okBtn;
    @Bind(R.id.select_customer_btn)
    StateButton selectCustomerBtn;
    @Bind(R.id.bottom_rl)
    RelativeLayout bottomRl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.back_iv)
    ImageView backIv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.coupon_select_ll)
    LinearLayout couponSelectLl;
    @Bind(R.id.coupon_detail_code_tv)
    TextView couponDetailCodeTv;
    @Bind(R.id.coupon_detail_name_tv)
    TextView couponDetailNameTv;
    @Bind(R.id.coupon_detail_expiry_date_tv)
    TextView couponDetailExpiryDateTv;
    @Bind(R.id.coupon_detail_rang_tv)
    TextView couponDetailRangTv;
    @Bind(R.id.coupon_detail_desc_tv)
    TextView couponDetailDescTv;
    @Bind(R.id.coupon_detail_sv)
    ScrollView couponDetailSv;

    /**
     * Created once in setupRecyclerView. The coupons field can be replaced by a new list, so
     * refreshView and onHttpRespond hand the adapter the current list through setDataList.
     */
    private CouponAdapter couponAdapter;
    // 列表中显示的促销券
    private List<CustomerPromotionCoupon> coupons = new ArrayList<>();
    // 已选择的促销券
    private List<CustomerPromotionCoupon> selectedCoupons = new ArrayList<>(1);
    // 会员的优惠券
    private List<CustomerCoupon> customerCoupons = new ArrayList<>();

    /**
     * 优惠券选择后的回调
     */
    public interface OnCouponConfirmListener {
        void onConfirm();
    }

    /**
     * Optional; called only when OK is pressed, after the selection is written to sellingData and
     * before the SaleEvent is posted.
     */
    private OnCouponConfirmListener selectListener;

    public void setSelectListener(OnCouponConfirmListener selectListener) {
        this.selectListener = selectListener;
    }

    public static CouponSelectFragment newInstance() {
        return new CouponSelectFragment();
    }

    /**
     * Binding must come first because setupRecyclerView, setupEmptyView and refreshView all use
     * bound views. setupRecyclerView must also run before refreshView, which hands the coupons to
     * the adapter it creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon_select, container, false);
        ButterKnife.bind(this, rootView);

        registerBus();

        setupRecyclerView();
        setupEmptyView();

        refreshView();

        inputTv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While isLoading is set, every key is swallowed, ordinary characters included, so
                // the field cannot change during a request.
                if (isLoading) {
                    return true;
                }

                // Enter-like keys are consumed on both press and release, but only the press
                // submits, so one key stroke sends one validation request.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == 23
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        submitInput();
                    }
                    return true;
                }

                return false;
            }
        });

        inputTv.requestFocus();
        return rootView;
    }

    /**
     * Trims the text, then strips single quotes, double quotes and line breaks anywhere in it; a
     * field holding 12"34 with spaces around it yields 1234. When StringUtils.isValidString
     * rejects the result, a toast asks for input and nothing is sent.
     */
    private void submitInput() {
        String input = inputTv.getText().toString().trim()
                .replace("\'", "")
                .replace("\"", "")
                .replace("\n", "")
                .replace("\r", "");
        if (StringUtils.isValidString(input)) {
            keyboardFl.setVisibility(View.GONE);
            // onHttpRespond builds the coupon from the field, so it gets the cleaned code too.
            inputTv.setText(input);
            validateCoupon(input);
        } else {
            showToastRes(R.string.input_first);
        }
    }

    /**
     * Configures the placeholder for a member with no usable coupons; refreshView and
     * onHttpRespond later swap its image and text.
     */
    private void setupEmptyView() {
        emptyView.setEmptyBgColor(R.color.white);
        emptyView.setEmptyImageResource(R.drawable.empty);
        emptyView.setEmptyText(getString(R.string.customer_no_coupon_tip));
        emptyView.setEmptyTextColor(R.color.title_text);
        emptyView.setEmptyTextSize(20.0F);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        couponsRecycleView.setLayoutManager(layoutManager);
        couponAdapter = new CouponAdapter(coupons, couponsRecycleView);
        couponsRecycleView.addItemDecoration(new DividerItemDecoration(2, ViewUtils.dpToPx(60)));
        couponAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clicking a row toggles it in selectedCoupons. The row is first passed through
                // CustomerApi.toPromotionCoupon, and a null result ignores the click. contains and
                // remove compare with equals, so the toggle depends on the converted coupon
                // equalling the one already stored.
                CustomerPromotionCoupon coupon = CustomerApi.toPromotionCoupon(coupons.get(position));
                if (coupon != null) {
                    if (selectedCoupons.contains(coupon)) {
                        selectedCoupons.remove(coupon);
                    } else {
                        selectedCoupons.add(coupon);
                    }

                    // Only the clicked row is redrawn, which refreshes its tick through
                    // bindCoupon's selectedCoupons check.
                    couponAdapter.notifyItemChanged(position);
                    updateSelectedCount();
                }
            }
        });

        couponsRecycleView.setAdapter(couponAdapter);
    }

    private void refreshView() {
        // The scan entry is offered only when logging is off and a camera is reported available;
        // onClick repeats the same test before opening the scanner.
        if (!Defaults.enableLogging && KeyboardUtil.isCameraAvailable()) {
            scanLl.setVisibility(View.VISIBLE);
        } else {
            scanLl.setVisibility(View.GONE);
        }

        keyboardFl.setVisibility(View.GONE);

        boolean hasManualAddedCoupons = false;

        // Coupons chosen earlier in this sale start out selected.
        if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.promotionCoupons)) {
            hasManualAddedCoupons = true;
            selectedCoupons.addAll(GlobalState.checkoutContext.sellingData.promotionCoupons);
        }

        // With no earlier selection and no logged-in member there is nothing to list, so only the
        // prompt and button for choosing a member are shown.
        if (!(hasManualAddedCoupons || GlobalState.checkoutContext.sellingData.loginMember != null)) {
            couponsRecycleView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            bottomRl.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            okBtn.setVisibility(View.GONE);
            selectCustomerTv.setVisibility(View.VISIBLE);
            selectCustomerBtn.setVisibility(View.VISIBLE);
            keyboardFl.setVisibility(View.GONE);
        } else {
            selectCustomerTv.setVisibility(View.GONE);
            selectCustomerBtn.setVisibility(View.GONE);

            if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.customerCoupons)) {
                customerCoupons.addAll(GlobalState.checkoutContext.sellingData.customerCoupons);
            }

            // filterAndSortCoupons returns a new list that replaces the coupons field, and that
            // list is then ordered by expiry; the adapter keeps the old list until setDataList
            // below.
            if (ListUtil.isNotEmpty(customerCoupons)) {
                coupons = CustomerApi.filterAndSortCoupons(GlobalState.checkoutContext.sellingData.customerCoupons);
                CustomerApi.sortCouponsByExpiry(coupons);
            }

            // Runs after the member's coupons are loaded, so earlier picks are placed on top of
            // the replacement list instead of being lost when it is assigned.
            mergeManualCoupons();

            // An empty list hides the whole buttons row, so OK and Cancel cannot be reached until
            // a code is validated.
            if (coupons.size() > 0) {
                couponsRecycleView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                bottomRl.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                okBtn.setVisibility(View.VISIBLE);
                couponAdapter.setDataList(coupons);
                couponsRecycleView.setAdapter(couponAdapter);
            } else {
                couponsRecycleView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setEmptyImageResource(R.drawable.empty);
                emptyView.setEmptyText(getString(R.string.customer_no_coupon_tip));
                bottomRl.setVisibility(View.GONE);
            }

            updateSelectedCount();
        }

        // Runs on both branches, so the input field ends up empty and focused for a scanner or
        // keypad.
        clearInput();
    }

    /**
     * 清空输入框
     */
    public void clearInput() {
        inputTv.setText("");
        inputTv.requestFocus();
        inputTv.setSelection(0);
        inputTv.requestFocus();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        clearInput();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            LogUtil2.printLong("onHiddenChanged requestFocus");
            clearInput();
        }
    }

    // 将已选的优惠券并入列表顶部
    private void mergeManualCoupons() {
        // Each qualifying coupon is inserted at index 0, so they end up above the member's coupons
        // in reverse order: earlier picks A then B appear as B, A. A coupon already in the list is
        // skipped, so it does not appear twice.
        if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.promotionCoupons)) {
            for (CustomerPromotionCoupon coupon : GlobalState.checkoutContext.sellingData.promotionCoupons) {
                // 优惠券列表不包含该券 && (该券手动新增的 || 未选择会员)
                if ((!coupons.contains(coupon))
                        && (coupon.isManualAdd() || GlobalState.checkoutContext.sellingData.loginMember == null)) {
                    coupons.add(0, coupon);
                }
            }
        }

    }

    /**
     * With nothing selected the label is blank; otherwise the count is formatted into
     * R.string.select_coupon_count, so 2 selections give that text with 2.
     */
    private void updateSelectedCount() {
        int selectedCount = selectedCoupons.size();
        if (selectedCount == 0) {
            couponSelectedCountTv.setText("");
        } else {
            couponSelectedCountTv.setText(getString(R.string.select_coupon_count, selectedCount));
        }
    }

    /**
     * Switches between the list and the detail page within the same screen. A null coupon with
     * showDetail true opens the detail page with every field blank. showDetail false hides the
     * back arrow, which the arrow click in CouponAdapter shows again.
     */
    private void showCouponDetail(boolean showDetail, CustomerPromotionCoupon coupon) {
        if (showDetail) {
            couponSelectLl.setVisibility(View.GONE);
            couponDetailSv.setVisibility(View.VISIBLE);
            if (coupon != null) {
                SdkPromotionCoupon promotionCoupon = coupon.getPromotionCoupon();
                couponDetailCodeTv.setText(coupon.getCode());
                couponDetailNameTv.setText(promotionCoupon.getName());

                // A null rule description is shown as empty text.
                String ruleDesc = CustomerApi.describeCouponRules(promotionCoupon.getUid());
                couponDetailRangTv.setText(ruleDesc == null ? "" : ruleDesc);
                if(promotionCoupon.getDescription() != null){
                    couponDetailDescTv.setText(promotionCoupon.getDescription());
                } else {
                    couponDetailDescTv.setText("");
                }
                couponDetailExpiryDateTv.setText(buildValidDateText(coupon));
            } else {
                couponDetailCodeTv.setText("");
                couponDetailNameTv.setText("");
                couponDetailExpiryDateTv.setText("");
                couponDetailRangTv.setText("");
                couponDetailDescTv.setText("");
            }
        } else {
            backIv.setVisibility(View.GONE);
            couponSelectLl.setVisibility(View.VISIBLE);
            couponDetailSv.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.clear_ib, R.id.search_btn, R.id.select_customer_btn, R.id.cancel_btn, R.id.ok_btn, R.id.scan_ll,
            R.id.close_iv, R.id.back_iv})
    public void onClick(View view) {
        // Every bound click arrives here and is told apart by view id.
        switch (view.getId()) {
            case R.id.cancel_btn:
                // Cancel discards the whole selection for the sale, including coupons picked
                // before this screen opened, then posts the SaleEvent and leaves.
                GlobalState.checkoutContext.sellingData.promotionCoupons = null;
                SaleEvent saleEvent = new SaleEvent();
                saleEvent.setType(2);
                BusProvider.getInstance().post(saleEvent);
                ((MainActivity) getActivity()).onBackPressed();
                break;
            case R.id.ok_btn:
                // OK stores this fragment's selectedCoupons list object itself in sellingData, so
                // later changes to that list are seen through sellingData too.
                GlobalState.checkoutContext.sellingData.promotionCoupons = selectedCoupons;
                if (selectListener != null) {
                    selectListener.onConfirm();
                }
                saleEvent = new SaleEvent();
                saleEvent.setType(2);
                BusProvider.getInstance().post(saleEvent);
                ((MainActivity) getActivity()).onBackPressed();
                break;
            case R.id.select_customer_btn:
                ((MainActivity) getActivity()).onBackPressed();
                FragmentNavigator.openDefaultLogin((BaseActivity) getActivity());
                break;
            case R.id.close_iv:
                // Close first steps back from the detail page; only from the list does it hide the
                // soft keyboard and leave.
                if (couponDetailSv.getVisibility() == View.VISIBLE) {
                    showCouponDetail(false, null);
                } else {
                    // 关闭键盘
                    KeyboardUtil.hideKeyboard(inputTv);
                    ((MainActivity) getActivity()).onBackPressed();
                }
                break;
            case R.id.back_iv:
                // Back restores the list title and the selection count that the detail page hid.
                titleTv.setText(getString(R.string.select_coupon));
                couponSelectedCountTv.setVisibility(View.VISIBLE);
                updateSelectedCount();
                showCouponDetail(false, null);
                break;
            case R.id.clear_ib:
                inputTv.setText("");
                break;
            case R.id.scan_ll:
                // This check comes before the camera test, so the toast is shown even on devices
                // where a camera is available.
                if (AppSettings.enableTakeoutCash) {
                    // 相机被人脸识别占用
                    showToastRes(R.string.face_detect_lock_camera);
                    return;
                }
                if (!Defaults.enableLogging && KeyboardUtil.isCameraAvailable()) {
                    addContent(QrCodeFragment.newInstance(3));
                } else {
                    showToastRes(R.string.camera_not_working);
                }
                break;
            case R.id.search_btn:
                submitInput();
                break;
            default:
        }
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent inputEvent) {
        switch (inputEvent.getType()) {
            case 4:
                if (!isVisible() || !isResumed) {
                    return;
                }

                String key = inputEvent.getData();

                if (key == null) {
                    return;
                }

                // DEL removes the last character, so 123 becomes 12; on an empty field it does
                // nothing.
                if (key.equals("DEL")) {
                    if (inputTv.length() > 0) {
                        inputTv.setText(inputTv.getText().subSequence(0, inputTv.length() - 1));
                    }
                } else if (key.equals("OK")) {
                    keyboardFl.setVisibility(View.GONE);

                    validateCoupon(inputTv.getText().toString());
                } else {
                    // Any other key string is appended at the end, so 12 followed by key 3 gives
                    // 123.
                    key = inputTv.getText() + key;
                    inputTv.setText(key);
                }
                break;
            case 7:
                // Only scan results of result type 3 are taken, and only while visible. The
                // scanned text is put into the field before validating because onHttpRespond
                // builds the coupon from the field.
                if (inputEvent.getResultType() != 3) {
                    return;
                }

                if (!isVisible()) {
                    return;
                }

                String qrCode = inputEvent.getData();
                inputTv.setText(qrCode);
                validateCoupon(qrCode);
                break;
            default:
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        if (!handlerTags.contains(respondData.getTag())) {
            return;
        }
        hideLoading();

        if (respondData.isSuccess()) {
            SdkPromotionCoupon sdkPromotionCoupon = (SdkPromotionCoupon) respondData.getResult();
            LogUtil2.logError("chl", "sdkPromotionCoupon  ====== " + sdkPromotionCoupon.getName());
            // The coupon is built from the current field text, not from the reply, so the field
            // must still hold the submitted code when the reply arrives.
            CustomerPromotionCoupon customerPromotionCoupon = new CustomerPromotionCoupon.Builder(true,
                    inputTv.getText().toString(), sdkPromotionCoupon)
                    .create();

            // A code not yet in the list is inserted and preselected at the top. If the list was
            // hidden, the buttons row is shown and the member prompt hidden so that OK can confirm
            // it.
            if (!coupons.contains(customerPromotionCoupon)) {
                if (couponsRecycleView.getVisibility() != View.VISIBLE) {
                    couponsRecycleView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    bottomRl.setVisibility(View.VISIBLE);
                    cancelBtn.setVisibility(View.VISIBLE);
                    okBtn.setVisibility(View.VISIBLE);
                    selectCustomerBtn.setVisibility(View.GONE);
                    selectCustomerTv.setVisibility(View.GONE);
                }

                coupons.add(0, customerPromotionCoupon);
                selectedCoupons.add(0, customerPromotionCoupon);
                updateSelectedCount();
                couponAdapter.setDataList(coupons);
                couponsRecycleView.setAdapter(couponAdapter);
                inputTv.setText("");
            } else {
                // A code already listed is selected if it was not, and the list scrolls to it
                // either way; when it was already selected, the field text is left in place.
                if (!selectedCoupons.contains(customerPromotionCoupon)) {
                    selectedCoupons.add(0, customerPromotionCoupon);
                    updateSelectedCount();
                    couponAdapter.notifyDataSetChanged();
                    inputTv.setText("");
                }

                int index = coupons.indexOf(customerPromotionCoupon);
                LogUtil2.logError("chl", "coupon index ===" + index);
                if (index != -1) {
                    couponsRecycleView.smoothScrollToPosition(index);
                }
            }
        } else {
            // Any failure empties the field. A network error shows a fixed message; otherwise the
            // server message is toasted and, when neither the list nor the empty view is showing,
            // also shown in the empty view with a warning image.
            inputTv.setText("");

            if (respondData.getVolleyError() != null) {
                showToastRes(R.string.net_error_warning);
            } else {
                showToast(respondData.getAllErrorMessage());

                if (couponsRecycleView.getVisibility() == View.GONE
                        && emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setEmptyImageResource(R.drawable.warning);
                    emptyView.setEmptyText(respondData.getAllErrorMessage());
                }
            }
        }
    }

    /**
     * Each request uses the fragment tag plus a fixed suffix and registers it in handlerTags,
     * which onHttpRespond checks. The loading indicator stays until a matching reply calls
     * hideLoading.
     */
    private void validateCoupon(String couponCode) {
        String tag = this.tag + "valid-coupon";
        CustomerApi.validatePromotionCoupon(couponCode, tag);
        addHandlerTag(tag);
        showDefaultLoading();
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields once the view is destroyed, so no field may be read between
        // here and the next onCreateView.
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Builds the validity text: the start is the later of the coupon's start date and the customer
     * coupon's creation time, and the end is the earlier of the two end dates. They are compared
     * as strings, which orders them by time only when both share the same layout. Each is cut to
     * its first 10 characters, so a 19-character date-time keeps its leading 10. The two parts are
     * joined with R.string.takeout_order_zhi.
     */
    private String buildValidDateText(CustomerPromotionCoupon coupon) {
        SdkPromotionCoupon promotionCoupon = coupon.getPromotionCoupon();
        String beginDate = promotionCoupon.getStartDate();
        String beginDate2 = coupon.getCreatedDateTime();  // 开始时间取两者中较晚的
        if (!StringUtils.isBlank(beginDate2) && beginDate2.compareTo(beginDate) > 0) {
            beginDate = beginDate2;
        }
        if (!StringUtils.isBlank(beginDate) && beginDate.length() > 10) {
            beginDate = beginDate.substring(0, 10);
        }
        String endDate = promotionCoupon.getEndDate();
        String endDate2 = coupon.getExpiredDate();  // 结束时间取两者中较早的
        if (!TextUtils.isEmpty(endDate2) && endDate.compareTo(endDate2) > 0) {
            endDate = endDate2;
        }
        if (!StringUtils.isBlank(endDate) && endDate.length() > 10) {
            endDate = endDate.substring(0, 10);
        }
        String validDate = beginDate + PosApplication.getInstance().getString(R.string.takeout_order_zhi) + endDate;

        return validDate;
    }

    /**
     * Works on the fragment's own lists: rows read selectedCoupons to draw the tick, and the arrow
     * click reads coupons.
     */
    class CouponAdapter extends BaseRecyclerViewAdapter<CustomerPromotionCoupon> {

        public CouponAdapter(List<CustomerPromotionCoupon> dataList, RecyclerView recyclerView) {
            super(dataList, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_coupon, parent, false);
            RecyclerView.ViewHolder holder = new CouponViewHolder(view);
            return holder;
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, final int position) {
            CustomerPromotionCoupon coupon = mDataList.get(position);
            CouponViewHolder couponHolder = (CouponViewHolder) holder;
            couponHolder.bindCoupon(coupon);
            // The position is captured when the row is bound, and the detail page is filled from
            // coupons at that position.
            couponHolder.arrowRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backIv.setVisibility(View.VISIBLE);
                    couponSelectedCountTv.setVisibility(View.GONE);
                    titleTv.setText(getString(R.string.coupon_detail_title));
                    showCouponDetail(true, coupons.get(position));
                }
            });
        }

        @Override
        public int getViewType(int position) {
            // Every row uses the same layout.
            return 0;
        }

        class CouponViewHolder extends RecyclerView.ViewHolder {

            ImageView selectIv;
            TextView nameTv;
            TextView descTv;
            TextView dateTv;
            LinearLayout couponContentLl;
            RelativeLayout arrowRl;

            public CouponViewHolder(View rootView) {
                super(rootView);

                selectIv = (ImageView) rootView.findViewById(R.id.select_iv);
                nameTv = (TextView) rootView.findViewById(R.id.coupon_name_tv);
                descTv = (TextView) rootView.findViewById(R.id.coupon_desc_tv);
                dateTv = (TextView) rootView.findViewById(R.id.coupon_date_tv);
                couponContentLl = (LinearLayout) rootView.findViewById(R.id.coupon_content_ll);
                arrowRl = (RelativeLayout) rootView.findViewById(R.id.arrow_rl);
            }

            /**
             * A coupon with no promotion data is shown as an invalid row with the tick hidden and
             * no description or dates.
             */
            public void bindCoupon(CustomerPromotionCoupon coupon) {
                SdkPromotionCoupon promotionCoupon = coupon.getPromotionCoupon();

                if (promotionCoupon != null) {
                    // The current time gets ".0" appended before the string comparison; if the
                    // start equals the current time without that suffix, it sorts before the
                    // suffixed string and still counts as valid.
                    String nowDateTime = DateUtils.getNowDateTimeString() + ".0";
                    String beginDate = promotionCoupon.getStartDate();
                    String beginDate2 = coupon.getCreatedDateTime();
                    if (!StringUtils.isBlank(beginDate2) && beginDate2.compareTo(beginDate) > 0) {
                        beginDate = beginDate2;
                    }

                    // A start later than the current time marks the row as not yet usable: the
                    // name gets an invalid prefix, the row is disabled, and the tick is hidden but
                    // keeps its space.
                    boolean valid = !(beginDate.compareTo(nowDateTime) > 0);
                    StringBuilder sb = new StringBuilder();
                    if (valid) {
                        sb.append(promotionCoupon.getName()).append("(")
                                .append(coupon.getCode()).append(")");
                        itemView.setEnabled(true);
                        selectIv.setVisibility(View.VISIBLE);
                    } else {
                        sb.append("[").append(getString(R.string.invalid)).append("] ")
                                .append(promotionCoupon.getName()).append("(")
                                .append(coupon.getCode()).append(")");
                        itemView.setEnabled(false);
                        selectIv.setVisibility(View.INVISIBLE);
                    }

                    dateTv.setVisibility(View.VISIBLE);
                    // The tick shows selection through the activated state, matched with equals
                    // against selectedCoupons.
                    if (selectedCoupons.contains(coupon)) {
                        selectIv.setActivated(true);
                    } else {
                        selectIv.setActivated(false);
                    }

                    nameTv.setText(sb.toString());

                    String ruleDesc = CustomerApi.describeCouponRules(promotionCoupon.getUid());
                    if (!TextUtils.isEmpty(ruleDesc)) {
                        descTv.setVisibility(View.VISIBLE);
                        descTv.setText(ruleDesc);
                    } else {
                        descTv.setVisibility(View.GONE);
                    }

                    String validDate = buildValidDateText(coupon);
                    String availableBeginTime = promotionCoupon.getAvaliableBeginTime();
                    String availableEndTime = promotionCoupon.getAvaliableEndTime();

                    // The daily time window is added after the validity period only when both its
                    // begin and end times are present.
                    if (availableBeginTime != null && availableEndTime != null) {
                        validDate += "    " + availableBeginTime + " -- " + availableEndTime;
                    }
                    dateTv.setText(validDate);
                } else {
                    selectIv.setVisibility(View.INVISIBLE);
                    nameTv.setText(R.string.coupon_invalid);
                    descTv.setVisibility(View.GONE);
                    dateTv.setVisibility(View.GONE);
                }
            }
        }
    }

}
