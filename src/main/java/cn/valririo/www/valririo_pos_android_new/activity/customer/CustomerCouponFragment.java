/*
 * Lets the cashier pick which of a customer's coupons apply to the current sale. newInstance
 * places the coupon list in the arguments; onCreateView reads it back, filters and sorts it, and
 * seeds the selection from the sale's existing promotion coupons in GlobalState. Tapping a valid
 * row toggles its converted coupon in selectedCoupons and redraws that row, while the adapter
 * reads the same selectedCoupons and GlobalState.promotionCoupons to draw each row. OK writes the
 * selection into the sale, posts a SaleEvent on the bus and goes back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration;
import cn.valririo.www.valririo_pos_android_new.view.EmptyView;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerCouponFragment extends BaseFragment {

    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.coupon_content_ll)
    LinearLayout couponContentLl;
    @Bind(R.id.coupon_recycler_view)
    RecyclerView couponsRecyclerView;
    @Bind(R.id.input_tv)
    TextView inputTv;
    @Bind(R.id.empty_view)
    EmptyView emptyView;

    private List<CustomerCoupon> customerCoupons;
    /**
     * Shared by the row click listener and CouponViewHolder.bindData. contains and remove compare
     * with equals, and the objects compared are built anew on each tap and each bind.
     */
    private List<CustomerPromotionCoupon> selectedCoupons = new ArrayList<>(1);

    private CouponAdapter couponAdapter;

    /**
     * The cast to Serializable needs a list type that implements it, such as ArrayList; any other
     * list type throws ClassCastException here.
     */
    public static CustomerCouponFragment newInstance(List<CustomerCoupon> customerCoupons) {
        CustomerCouponFragment fragment = new CustomerCouponFragment();
        Bundle args = new Bundle();
        args.putSerializable("customerCoupons", (Serializable) customerCoupons);
        fragment.setArguments(args);
        return fragment;
    }

    public CustomerCouponFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_coupon, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        // getArguments is non-null only when the fragment was made through newInstance; the plain
        // constructor leaves it null and this line would throw.
        customerCoupons = (List<CustomerCoupon>) getArguments().getSerializable("customerCoupons");

        setupEmptyView();

        if (ListUtil.isNotEmpty(customerCoupons)) {
            // Any return value is not used. The adapter is given this same list object afterwards.
            CustomerApi.filterAndSortCoupons(customerCoupons);

            // Coupons already attached to the sale start out selected, so reopening this screen
            // shows them as activated.
            if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.promotionCoupons)) {
                selectedCoupons.addAll(GlobalState.checkoutContext.sellingData.promotionCoupons);
            }

            setupRecyclerView();
        } else {
            // A null or empty list gets the empty view and no adapter, so the click listener and
            // adapter are never created.
            emptyView.setVisibility(View.VISIBLE);
            couponContentLl.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        couponsRecyclerView.setLayoutManager(linearLayoutManager);
        couponsRecyclerView.addItemDecoration(new DividerItemDecoration(2, 0));
        couponAdapter = new CouponAdapter(customerCoupons, couponsRecyclerView);
        couponAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes customerCoupons, the same list passed to the adapter, so
                // rows and coupons stay in step.
                CustomerCoupon customerCoupon = customerCoupons.get(position);
                // Only isValid is checked here. A coupon whose start is still ahead can still be
                // toggled even though its row is shown disabled.
                if (customerCoupon.isValid()) {
                    CustomerPromotionCoupon cpc = CustomerApi.toPromotionCoupon(customerCoupon);
                    if (cpc != null) {
                        // A first tap on a row adds its coupon and a second tap on the same row
                        // removes it, as long as the two converted objects are equal.
                        if (selectedCoupons.contains(cpc)) {
                            selectedCoupons.remove(cpc);
                        } else {
                            selectedCoupons.add(cpc);
                        }
                        // Only this row is rebound, which refreshes its activated state from
                        // selectedCoupons.
                        couponAdapter.notifyItemChanged(position);
                    }
                }
            }
        });
        couponsRecyclerView.setAdapter(couponAdapter);
    }

    private void setupEmptyView() {
        emptyView.setEmptyImageResource(R.drawable.empty);
        emptyView.setEmptyText(getString(R.string.customer_no_coupon_tip));
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields before the base class tears the view down.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.back_tv, R.id.cancel_btn, R.id.help_tv, R.id.ok_btn, R.id.input_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.cancel_btn: {
                getActivity().onBackPressed();
                break;
            }
            case R.id.ok_btn: {
                // The sale receives this list object itself rather than a copy, so it holds
                // exactly what was selected when OK was pressed.
                GlobalState.checkoutContext.sellingData.promotionCoupons = selectedCoupons;

                // Type 2 is posted when at least one coupon is chosen and type 3 when none is.
                // Deselecting every coupon and pressing OK therefore empties the sale's coupons
                // and posts 3.
                if (selectedCoupons.size() > 0) {
                    SaleEvent saleEvent = new SaleEvent();
                    saleEvent.setType(2);
                    BusProvider.getInstance().post(saleEvent);
                } else {
                    SaleEvent saleEvent = new SaleEvent();
                    saleEvent.setType(3);
                    BusProvider.getInstance().post(saleEvent);
                }
                getActivity().onBackPressed();
                break;
            }
            case R.id.help_tv: {
                ViewUtils.showToast((BaseActivity) getActivity(), R.string.help_hint);
                break;
            }
            case R.id.input_tv: {
                FragmentNavigator.openCouponSelect((BaseActivity) getActivity());
                break;
            }
        }
    }

    /**
     * The start is the later of the coupon's start date and the customer coupon's created time,
     * and the end is the earlier of the coupon's end date and the expiry date. Both are compared
     * as strings, so they order correctly only when they share one fixed-width layout. Each value
     * is cut to its first 10 characters, so "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd".
     */
    private String formatValidity(CustomerPromotionCoupon customerPromotionCoupon) {
        SdkPromotionCoupon promotionCoupon = customerPromotionCoupon.getPromotionCoupon();
        String startDate = promotionCoupon.getStartDate();
        String createdDateTime = customerPromotionCoupon.getCreatedDateTime();
        if (!StringUtils.isBlank(createdDateTime)) {
            if (createdDateTime.compareTo(startDate) > 0) {
                startDate = createdDateTime;
            }
        }
        if (!StringUtils.isBlank(startDate) && startDate.length() > 10) {
            startDate = startDate.substring(0, 10);
        }

        String endDate = promotionCoupon.getEndDate();
        String expiredDate = customerPromotionCoupon.getExpiredDate();

        if (!TextUtils.isEmpty(expiredDate)) {
            // A null end date is simply replaced by the expiry date; otherwise the earlier of the
            // two strings wins.
            if (endDate == null || endDate.compareTo(expiredDate) > 0) {
                endDate = expiredDate;
            }
        }
        if (!StringUtils.isBlank(endDate) && endDate.length() > 10) {
            endDate = endDate.substring(0, 10);
        }
        // A string resource sits between the two dates. A null end date with no expiry date prints
        // as "null".
        return startDate + getString(R.string.takeout_order_zhi) + endDate;
    }


    class CouponAdapter extends BaseRecyclerViewAdapter<CustomerCoupon> {

        public CouponAdapter(List<CustomerCoupon> mDataList, RecyclerView mRecyclerView) {
            super(mDataList, mRecyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_customer_new, parent, false);
            CouponViewHolder couponViewHolder = new CouponViewHolder(view);
            return couponViewHolder;
        }

        @Override
        public int getViewType(int position) {
            // Every row uses one layout, so a single view type is enough.
            return 0;
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position) {
            CustomerCoupon customerCoupon = mDataList.get(position);
            CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
            couponViewHolder.bindData(customerCoupon);
        }


        class CouponViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            ImageView selectIv;
            TextView nameTv;
            TextView descTv;
            TextView dateTv;
            LinearLayout couponContentLl;

            public CouponViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                selectIv = (ImageView) itemView.findViewById(R.id.select_iv);
                nameTv = (TextView) itemView.findViewById(R.id.coupon_name_tv);
                descTv = (TextView) itemView.findViewById(R.id.coupon_desc_tv);
                dateTv = (TextView) itemView.findViewById(R.id.coupon_date_tv);
                couponContentLl = (LinearLayout) itemView.findViewById(R.id.coupon_content_ll);
            }

            /**
             * Draws one of three states: a valid coupon with a matching promotion, a valid coupon
             * with no match, and an invalid coupon.
             */
            public void bindData(CustomerCoupon customerCoupon) {
                if (customerCoupon.isValid()) {
                    SdkPromotionCoupon promotionCoupon = null;
                    // The first promotion whose uid matches is used. If no uid matches,
                    // promotionCoupon stays null and the row is drawn as invalid.
                    for (SdkPromotionCoupon tmSdkPromotionCoupon : GlobalState.promotionCoupons) {
                        if (tmSdkPromotionCoupon.getUid() == customerCoupon.getPromotionCouponUid()) {
                            promotionCoupon = tmSdkPromotionCoupon;
                            break;
                        }
                    }
                    if (promotionCoupon != null) {
                        CustomerPromotionCoupon backCpc = new CustomerPromotionCoupon.Builder(customerCoupon, promotionCoupon).create();
                        // The current time gets a ".0" suffix and is compared with startDate as
                        // text, so both need the same layout for the order to hold.
                        String today = DateUtils.getNowDateTimeString() + ".0";
                        String startDate = promotionCoupon.getStartDate();
                        String createdDateTime = backCpc.getCreatedDateTime();
                        // This uses the same later-of-two rule as formatValidity, so the "not
                        // started" test matches the start date the row displays.
                        if (!StringUtils.isBlank(createdDateTime)) {
                            if (createdDateTime.compareTo(startDate) > 0) {
                                startDate = createdDateTime;
                            }
                        }
                        StringBuilder couponName = new StringBuilder();
                        // A coupon whose validity has not started yet is marked invalid and cannot be selected
                        if (startDate != null && startDate.compareTo(today) > 0) {
                            couponName.append("[").append(getString(R.string.invalid)).append("] ");
                            couponName.append(promotionCoupon.getName()).append("(");
                            couponName.append(customerCoupon.getCode()).append(")");
                            // The row is disabled and its tick hidden, but the fragment's click
                            // listener still checks only isValid.
                            itemView.setEnabled(false);
                            selectIv.setVisibility(View.GONE);
                        } else {
                            couponName.append(promotionCoupon.getName()).append("(");
                            couponName.append(customerCoupon.getCode()).append(")");
                            itemView.setEnabled(true);
                            selectIv.setVisibility(View.VISIBLE);
                        }

                        // The activated state follows whether a freshly built coupon equals an
                        // entry in selectedCoupons, which lets rows seeded from the sale show as
                        // selected.
                        if (selectedCoupons.contains(backCpc)) {
                            selectIv.setActivated(true);
                            itemView.setActivated(true);
                        } else {
                            selectIv.setActivated(false);
                            itemView.setActivated(false);
                        }

                        nameTv.setText(couponName.toString());

                        // The rules text is shown only when it is non-empty; otherwise the
                        // description line is hidden.
                        String useDesc = CustomerApi.describeCouponRules(promotionCoupon.getUid());

                        if (!TextUtils.isEmpty(useDesc)) {
                            descTv.setVisibility(View.VISIBLE);
                            descTv.setText(useDesc);
                        } else {
                            descTv.setVisibility(View.GONE);
                        }

                        String validityPeriod = formatValidity(backCpc);
                        String timeSpanBegin = promotionCoupon.getAvaliableBeginTime();
                        String timeSpanEnd = promotionCoupon.getAvaliableEndTime();
                        // The time window is appended only when both ends exist, giving "validity
                        // begin -- end"; if only one end is present, just the validity period is
                        // shown.
                        if (timeSpanBegin != null && timeSpanEnd != null) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(validityPeriod).append("    ").append(timeSpanBegin).append(" -- ").append(timeSpanEnd);
                            validityPeriod = sb.toString();
                        }
                        dateTv.setText(validityPeriod);
                    } else {
                        // No matching promotion was found, so the row shows the invalid text with
                        // the coupon code in the date line and cannot be tapped.
                        itemView.setActivated(false);
                        selectIv.setVisibility(View.GONE);
                        nameTv.setText(R.string.coupon_invalid);
                        descTv.setVisibility(View.GONE);
                        descTv.setVisibility(View.GONE);
                        dateTv.setText(customerCoupon.getCode());
                        itemView.setEnabled(false);
                    }
                } else {
                    // An invalid coupon also shows the invalid text and its code. The row is not
                    // disabled here, but the fragment's click listener ignores invalid coupons.
                    selectIv.setVisibility(View.GONE);
                    itemView.setActivated(false);
                    dateTv.setText(customerCoupon.getCode());
                    selectIv.setVisibility(View.GONE);
                    nameTv.setText(R.string.coupon_invalid);
                    descTv.setVisibility(View.GONE);
                }
            }
        }

    }
}
