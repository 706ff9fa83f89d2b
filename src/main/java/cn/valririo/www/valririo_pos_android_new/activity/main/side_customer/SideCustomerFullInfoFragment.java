/*
 * Renders sellingData.customer into the side panel and lets the user attach that customer to the
 * sale or detach them. The host calls setSelectHeight before the view exists, then calls
 * showCustomer once the view is bound. showCustomer reads everything from
 * GlobalState.checkoutContext.sellingData, fills couponItems and productItems, and gives them to
 * the two inner adapters, which read those lists directly. Selection goes through onViewClicked
 * (from bound clicks, performClick or performSelect), which writes loginMember and calls
 * recalculateDelayed. Tapping a product cell also sets loginMember, then passes that product to
 * addProduct.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.CustomerTagDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketAddItem;
import cn.refactor.library.SmoothCheckBox;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Side-panel card for GlobalState.checkoutContext.sellingData.customer. Shows the balance,
 * points, tags, up to 4 usable coupons and up to 6 products from the last ticket. The checkbox row
 * copies customer into loginMember, or clears it.
 */
public class SideCustomerFullInfoFragment extends BaseFragment {
    /**
     * Filled by showCustomer and read by CouponAdapter on every getCount and getView. The loop
     * caps it at four entries.
     */
    private ArrayList<CustomerCoupon> couponItems = new ArrayList<>(4);
    /**
     * Filled by showLastTicket with at most six products. ProductAdapter and the product grid's
     * click listener read it by position.
     */
    private ArrayList<Product> productItems = new ArrayList<>(6);

    @Bind(R.id.detail_tv)
    TextView detailTv;
    @Bind(R.id.select_ll)
    LinearLayout selectLl;
    @Bind(R.id.customer_ni)
    NetworkImageView customerNi;
    @Bind(R.id.level_tv)
    TextView levelTv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.balance_tv)
    TextView balanceTv;
    @Bind(R.id.point_tv)
    TextView pointTv;
    @Bind(R.id.tag_tv)
    TextView tagTv;
    @Bind(R.id.cnt_tv)
    TextView cntTv;
    @Bind(R.id.coupon_gv)
    GridView couponGv;
    @Bind(R.id.history_summary_tv)
    TextView historySummaryTv;
    @Bind(R.id.history_last_tv)
    TextView historyLastTv;
    @Bind(R.id.product_gv)
    GridView productGv;
    /**
     * showCustomer resets it to unchecked and makes it non-clickable. From then on its state
     * changes only through onViewClicked and the product grid listener.
     */
    @Bind(R.id.cb)
    SmoothCheckBox cb;
    @Bind(R.id.coupon_ll)
    LinearLayout couponLl;
    @Bind(R.id.cancel_dv)
    View cancelDv;
    @Bind(R.id.select_rl)
    RelativeLayout selectRl;
    @Bind(R.id.bottom_dv)
    View bottomDv;
    @Bind(R.id.coupon_dv)
    View couponDv;
    @Bind(R.id.record_tv)
    TextView recordTv;
    @Bind(R.id.record_dv)
    View recordDv;

    /**
     * Set on each showCustomer call. When true, selecting or deselecting in onViewClicked leaves
     * saleCountC and its saved copy untouched.
     */
    private boolean fromFaceDetect = false;
    /**
     * Read only in onCreateView, so setSelectHeight must be called before the view is created; a
     * later call takes effect only when the view is recreated. The value 0 keeps the layout's own
     * height.
     */
    private int selectHeight = 0;

    public static SideCustomerFullInfoFragment newInstance() {
        SideCustomerFullInfoFragment fragment = new SideCustomerFullInfoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_customer_full_rl, container, false);
        // Binding must come before the selectRl and recordTv uses below, because those fields stay
        // null until ButterKnife fills them.
        ButterKnife.bind(this, rootView);
        registerBus();

        if (selectHeight > 0) {
            ViewGroup.LayoutParams lp = selectRl.getLayoutParams();
            if (lp.height != selectHeight) {
                lp.height = selectHeight;
                selectRl.setLayoutParams(lp);
            }
        }

        // The record row and its divider are made visible only when industryIndex is 5. Otherwise
        // they keep the visibility set in the layout.
        if (AppSettings.industryIndex == 5) {
            recordTv.setVisibility(View.VISIBLE);
            recordDv.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Call only while the view is bound, after onCreateView and before onDestroyView.
     * customer must be non-null because it is dereferenced at once. Each call re-registers
     * the grid listeners and rebuilds every section.
     */
    public void showCustomer(boolean fromFaceDetect) {
        this.fromFaceDetect = fromFaceDetect;
        couponGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        productGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击单品，那么选上会员
                if (!cb.isChecked()) {
                    // Unlike the select_ll path, this sets loginMember without calling
                    // loadDiscountRate or recalculateDelayed, and it leaves saleCountC unchanged.
                    // If the box is already checked, the code goes straight to addProduct.
                    cb.setChecked(true);
                    GlobalState.checkoutContext.sellingData.loginMember = GlobalState.checkoutContext.sellingData.customer;
                }
                GlobalState.checkoutContext.addProduct(productItems.get(position));
            }
        });

        // Despite the local name, this holds sellingData.customer, the customer shown on the card.
        // It is not sellingData.loginMember, which may still be null here.
        SdkCustomer loginMember = GlobalState.checkoutContext.sellingData.customer;
        nameTv.setText(loginMember.getName());
        balanceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(loginMember.getMoney()));
        pointTv.setText(NumberUtil.formatNumber(loginMember.getPoint()));
        SdkCustomerCategory category = loginMember.getSdkCustomerCategory();
        levelTv.setText(category == null ? ViewUtils.getString(R.string.null_str) : category.getName());

        // Each mapping's tag uid is looked up in CustomerTagDao, and mappings with no stored tag
        // are skipped. Example: mappings that resolve to A and B build "A, B, ", and the delete
        // below trims the trailing ", " to give "A, B".
        StringBuilder tagbuilder = new StringBuilder(64);
        if (ListUtil.isNotEmpty( GlobalState.checkoutContext.sellingData.customerTagMappings)) {
            for ( CustomerTagMapping mapping : GlobalState.checkoutContext.sellingData.customerTagMappings) {
                ArrayList<SyncCustomerTag> tags = CustomerTagDao.getInstance().query("uid=?", new String[]{mapping.getCustomerTagUid() + ""});
                if (ListUtil.isNotEmpty(tags)) {
                    tagbuilder.append(tags.get(0).getName()).append(", ");
                }
            }
            // Without this guard, an empty builder (no mapping resolved) would call delete(-2, 0)
            // and throw.
            if (tagbuilder.length() > 0) {
                tagbuilder.delete(tagbuilder.length() - 2, tagbuilder.length());
            }
        }

        tagTv.setText(tagbuilder.toString());

        // Both branches pass 30 as the first format argument. Missing statistics show a count of 0
        // and an amount made of the currency symbol followed by "0".
        if ( GlobalState.checkoutContext.sellingData.consumeStatistics == null) {
            historySummaryTv.setText(getString(R.string.customer_consume_statistics, 30, 0, Constants.currencySymbol + "0"));
        } else {
            historySummaryTv.setText(getString(R.string.customer_consume_statistics, 30,  GlobalState.checkoutContext.sellingData.consumeStatistics.getConsumeTimes(), Constants.currencySymbol + NumberUtil.formatAmount(GlobalState.checkoutContext.sellingData.consumeStatistics.getAverageAmount())));
        }

        // These are set before loadPhoto, so a pending or failed network load shows customer_img.
        customerNi.setDefaultImageResId(R.drawable.customer_img);
        customerNi.setErrorImageResId(R.drawable.customer_img);

        loadPhoto(loginMember);

        // Read once, so every coupon in this pass is checked against the same time.
        String nowTime = DateUtils.getNowTime();
        String today = DateUtils.getToday();
        couponItems.clear();
        if (ListUtil.isNotEmpty( GlobalState.checkoutContext.sellingData.customerCoupons)) {
            // The shared customerCoupons list goes to CustomerApi.filterAndSortCoupons first, so
            // the loop walks the list in whatever state that call leaves it.
            CustomerApi.filterAndSortCoupons( GlobalState.checkoutContext.sellingData.customerCoupons);
            for ( CustomerCoupon coupon :  GlobalState.checkoutContext.sellingData.customerCoupons) {
                SdkPromotionCoupon promotionCoupon = null;

                // Linear search by uid. A customer coupon with no matching promotion is skipped
                // and does not count toward the cap.
                for (SdkPromotionCoupon p : GlobalState.promotionCoupons) {
                    if (p.getUid() == coupon.getPromotionCouponUid()) {
                        promotionCoupon = p;
                        break;
                    }
                }

                if (promotionCoupon != null) {
                    // Values longer than ten characters are cut to their first ten, so the
                    // comparison with today uses only that prefix.
                    String startDate = promotionCoupon.getStartDate();
                    if (!StringUtils.isBlank(startDate) && startDate.length() > 10) {
                        startDate = startDate.substring(0, 10);
                    }
                    String endDate = promotionCoupon.getEndDate();
                    if (!StringUtils.isBlank(endDate) && endDate.length() > 10) {
                        endDate = endDate.substring(0, 10);
                    }
                    String avaliableBeginTime = promotionCoupon.getAvaliableBeginTime();
                    String avaliableEndTime = promotionCoupon.getAvaliableEndTime();

                    // A coupon is kept when enable is 1 and it falls inside both windows, with
                    // both ends inclusive. These are plain string comparisons, so they rely on
                    // today, nowTime and the stored values sharing one fixed-width format. A blank
                    // bound disables its whole window: a coupon with a blank endDate passes the
                    // date test whatever its startDate is.
                    if (promotionCoupon.getEnable() == 1 &&
                            (StringUtils.isBlank(startDate) || StringUtils.isBlank(endDate) || (startDate.compareTo(today) <= 0 && endDate.compareTo(today) >= 0)) &&
                            (StringUtils.isBlank(avaliableBeginTime) || StringUtils.isBlank(avaliableEndTime) || (avaliableBeginTime.compareTo(nowTime) <= 0 && avaliableEndTime.compareTo(nowTime) >= 0))) {

                        couponItems.add(coupon);
                    }

                    // The loop stops as soon as the fourth usable coupon is added.
                    if (couponItems.size() >= 4) {
                        break;
                    }
                }
            }
            // The section is shown whenever the customer has any coupons, even if none passed the
            // filter; in that case the grid is empty. A new adapter is built because CouponAdapter
            // reads couponItems directly.
            couponGv.setAdapter(new CouponAdapter());
            couponLl.setVisibility(View.VISIBLE);
            couponGv.setVisibility(View.VISIBLE);
            couponDv.setVisibility(View.VISIBLE);
        } else {
            couponLl.setVisibility(View.GONE);
            couponGv.setVisibility(View.GONE);
            couponDv.setVisibility(View.GONE);
        }

        // Resets the box for the newly shown customer without touching loginMember.
        cb.setChecked(false);
        cb.setClickable(false);

        showLastTicket( GlobalState.checkoutContext.sellingData.latestTicket);

        // 如果是通过人脸识别进入，那么默认选中使用会员
        if (fromFaceDetect) {
            // performClick goes through select_ll's debounced listener into onViewClicked. Because
            // cb was just unchecked, it takes the selecting branch, and fromFaceDetect being true
            // skips the counter.
            selectLl.performClick();
        }
    }

    public void loadPhoto(SdkCustomer customer) {
        String path = customer.getPhotoPath();
        // A valid path is appended to ApiUrlConfig.IMAGE_URL and loaded through the application's
        // Volley ImageLoader. Otherwise the placeholder is set directly.
        if (StringUtils.isValidString(path)) {
            customerNi.setImageUrl(ApiUrlConfig.IMAGE_URL + path, PosApplication.getImageLoader());
        } else {
            customerNi.setImageResource(R.drawable.customer_img);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        LogUtil2.printLong("SideCustomerFullInfoFragment onFragmentResume");
    }

    public void showLastTicket(SdkTicketAdd lastTicket) {
        // When the ticket is null, the last-ticket line is hidden and the grid's adapter is
        // removed. productItems keeps its old entries, but the grid no longer shows them.
        if (lastTicket != null) {
            historyLastTv.setText(getString(R.string.customer_consume_last_ticket, DateUtils.formatDate(lastTicket.getDatetime(), "MD"), Constants.currencySymbol + NumberUtil.formatNumber(lastTicket.getTotalAmount())));
            historyLastTv.setVisibility(View.VISIBLE);

            // Items whose product uid is not found in ProductDao are skipped, and the loop stops
            // at six products. Example: eight items where the second is unknown yield items 1, 3,
            // 4, 5, 6 and 7.
            productItems.clear();
            for (SdkTicketAddItem item : lastTicket.getTicketItems()) {
                SdkProduct product = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{item.getProductUid() + ""});
                if (product != null) {
                    productItems.add(new Product(product, BigDecimal.ONE));
                }

                if (productItems.size() >= 6) {
                    break;
                }
            }
            productGv.setAdapter(new ProductAdapter());
        } else {
            historyLastTv.setVisibility(View.GONE);
            productGv.setAdapter(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, every bound field is null, so showCustomer, showLastTicket, loadPhoto and
        // performSelect throw NullPointerException if called.
        ButterKnife.unbind(this);
    }

    /**
     * select_ll toggles loginMember between customer and null. The other ids open screens
     * for customer.
     */
    @OnClick({R.id.detail_tv, R.id.select_ll, R.id.customer_ni, R.id.record_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.record_tv:
                FragmentNavigator.openSideCustomer((BaseActivity)getActivity(),  GlobalState.checkoutContext.sellingData.customer);
                break;
            case R.id.select_ll:
                if (!cb.isChecked()) {
                    // Only manual selections are counted. saleCountC goes up on select and down on
                    // deselect, and each new value is saved through SettingsStore, so a select
                    // followed by a deselect leaves the saved count where it started.
                    if (!fromFaceDetect) {
                        GlobalState.saleCountC++;
                        LogUtil2.printLong("saveFaceDetectUsedCnt = " +  GlobalState.saleCountC);
                        SettingsStore.saveFaceDetectUsedCnt(GlobalState.saleCountC);
                    }

                    cb.setChecked(true);
                     GlobalState.checkoutContext.sellingData.loginMember = GlobalState.checkoutContext.sellingData.customer;
                     // loginMember must be assigned before loadDiscountRate and the recalculation
                     // notification read it.
                     GlobalState.checkoutContext.loadDiscountRate();
                     GlobalState.checkoutContext.recalculateDelayed();
                } else {
                    if (!fromFaceDetect) {
                        GlobalState.saleCountC--;
                        LogUtil2.printLong("saveFaceDetectUsedCnt = " +  GlobalState.saleCountC);
                        SettingsStore.saveFaceDetectUsedCnt(GlobalState.saleCountC);
                    }

                    cb.setChecked(false);
                     // Deselecting clears loginMember and notifies, without calling
                     // loadDiscountRate.
                     GlobalState.checkoutContext.sellingData.loginMember = null;
                     GlobalState.checkoutContext.recalculateDelayed();
                }
                break;
            case R.id.customer_ni:
            case R.id.detail_tv:
                FragmentNavigator.openCustomerDetail((BaseActivity)getActivity(), GlobalState.checkoutContext.sellingData.customer);
                break;
        }
    }

    /**
     * Reads productItems directly rather than a copy, which is why showLastTicket builds a new
     * adapter after changing the list. getItemId returns the position.
     */
    class ProductAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public ProductAdapter() {
            // getActivity() is read here, so the adapter must be created while the fragment is
            // attached to an activity.
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return productItems.size();
        }

        @Override
        public Object getItem(int position) {
            return productItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.main_customer_product_adapter, parent, false);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
            }
            holder.bindProduct(productItems.get(position));

            return view;
        }


        /**
         * 商品
         */
        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindProduct(Product product) {
                nameTv.setText(product.getSdkProduct().getName());
            }

        }
    }

    /**
     * Like ProductAdapter, it reads couponItems directly and must be created while the fragment is
     * attached. Each row resolves its promotion again in bindCoupon.
     */
    class CouponAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public CouponAdapter() {
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return couponItems.size();
        }

        @Override
        public Object getItem(int position) {
            return couponItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.main_customer_coupon_adapter, parent, false);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
            }
            holder.bindCoupon(couponItems.get(position));

            return view;
        }


        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.datetime_tv)
            TextView datetimeTv;
            @Bind(R.id.out_date_iv)
            ImageView outDateIv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindCoupon(CustomerCoupon customerCoupon) {
                // Repeats the uid search from showCustomer. If no promotion matches, the row's
                // views are left as they were.
                SdkPromotionCoupon promotionCoupon = null;
                for (SdkPromotionCoupon p : GlobalState.promotionCoupons) {
                    if (p.getUid() == customerCoupon.getPromotionCouponUid()) {
                        promotionCoupon = p;
                        break;
                    }
                }

                if (promotionCoupon != null) {
                    nameTv.setText(promotionCoupon.getName());
                    String endDate = promotionCoupon.getEndDate();
                    if (!StringUtils.isBlank(endDate) && endDate.length() > 10) {
                        endDate = endDate.substring(0, 10);
                    }
                    datetimeTv.setText(endDate + ViewUtils.getString(R.string.customer_coupon_expire_time));
                    try {
                        // A daysFromToday result of 30 or less shows outDateIv, and a larger one
                        // hides it. On ParseException the icon keeps its current visibility and
                        // the trace is printed.
                        if (DateUtils.daysFromToday(endDate) <= 30) {
                            outDateIv.setVisibility(View.VISIBLE);
                        } else {
                            outDateIv.setVisibility(View.GONE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Calls the select_ll toggle directly, without the debounced listener, so it runs even right
     * after a tap. Because it flips the selection, two calls undo each other.
     */
    public void performSelect() {
        onViewClicked(selectLl);
    }

    public void setSelectHeight(int selectHeight) {
        this.selectHeight = selectHeight;
    }
}
