/*
 * Shows a paged list of customers with birthdays. It pages through ordinary birthday results first
 * and, for industries other than 4 and 5, moves on to lunar birthday results once those run out.
 * onCreateView binds the views, sets the header labels, builds the list and requests the first
 * ordinary page. Replies arrive as ApiRespondData bus events, and only tags this fragment recorded
 * in handlerTags are accepted. Each page is appended to customers, which the adapter shares, and
 * the footer is then set to more, end or failed. isLunar decides which request load-more sends,
 * and birthdayPage and lunarPage count the two kinds of pages separately.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 顾客生日列表
 */

public class MessageBirthdayCtgFragment extends BaseFragment {

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and nulled in onDestroyView.
     */
    @Bind(R.id.messages_recycle_view)
    RecyclerView messagesRecycleView;
    @Bind(R.id.msg_null_rl)
    RelativeLayout msgNullRl;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.birthday_tv)
    TextView birthdayTv;
    @Bind(R.id.tel_tv)
    TextView telTv;
    @Bind(R.id.balance_tv)
    TextView balanceTv;

    /**
     * The adapter shows this same customers list, so appending to it and calling
     * notifyDataSetChanged updates the rows.
     */
    private BirthdayCustomerAdapter adapter;
    private List<SdkCustomer> customers;
    /**
     * 生日顾客分页
     */
    private int birthdayPage = 1;
    /**
     * 农历生日顾客分页
     */
    private int lunarPage = 1;
    /**
     * 是否 第一次加载
     */
    private boolean isFirstLoad = true;
    /**
     * 是否是农历
     */
    private boolean isLunar = false;

    public MessageBirthdayCtgFragment() {
    }

    public static MessageBirthdayCtgFragment newInstance() {
        MessageBirthdayCtgFragment fragment = new MessageBirthdayCtgFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_birthday_ctg, container, false);
        ButterKnife.bind(this, rootView);
        // onHttpRespond is an Otto subscriber, so this registration comes before the first request
        // that it must hear back from.
        registerBus();

        // Runs after binding because it writes to the bound header text views.
        updateLabels();

        initRecyclerView();

        // Any reply carrying one of this fragment's tags hides the loading view, whether the
        // request succeeded or failed.
        showDefaultLoading();

        // The first ordinary page is requested at 30 per page. Its tag is recorded just below, so
        // onHttpRespond accepts the reply.
        MessageHelper.requestBirthdayCustomers(birthdayPage, 30,
                tag + "queryCustomerBirthday");
        addHandlerTag(tag + "queryCustomerBirthday");
        MessageHelper.updateBirthdayCount(0);
        return rootView;
    }

    private void initRecyclerView() {
        customers = new ArrayList<>();
        LinearLayoutManager ms = new LinearLayoutManager(getActivity());
        messagesRecycleView.setLayoutManager(ms);
        messagesRecycleView.addItemDecoration(
                new DividerItemDecoration(2, getDimen(R.dimen.dp_20)));

        adapter = new BirthdayCustomerAdapter(customers, messagesRecycleView);
        // The footer shows the load-more state that the reply handler sets with loadMoreSuccess,
        // loadMoreEnd or loadMoreFail.
        adapter.setShowFooter(true);
        adapter.setOnLoadMoreListener(new BaseRecyclerViewAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                LogUtil2.logError("chl", "on load more >>>>>>>>>>>>");
                // The page counter is raised before the request goes out, and a failed reply steps
                // it back. Once isLunar is set, load-more asks only for lunar pages and never
                // returns to ordinary ones.
                adapter.loadMoreStart();
                if (isLunar) {
                    lunarPage++;
                    MessageHelper.requestLunarBirthdayCustomers(lunarPage, 30,
                            tag + "queryCustomerLunarBirthday");
                    addHandlerTag(tag + "queryCustomerLunarBirthday");
                } else {
                    birthdayPage++;
                    MessageHelper.requestBirthdayCustomers(birthdayPage, 30,
                            tag + "queryCustomerBirthday");
                    addHandlerTag(tag + "queryCustomerBirthday");
                }
            }
        });

        messagesRecycleView.setAdapter(adapter);
    }

    /**
     * 更新生日顾客有的表头
     */
    private void updateLabels() {
        // Industry 5 relabels all four columns, industry 4 changes only the birthday column, and
        // any other value keeps the layout's text.
        if (AppSettings.industryIndex == 5) {
            nameTv.setText(R.string.customer_birthday_name_pet);
            birthdayTv.setText(R.string.customer_birthday_pet);
            telTv.setText(R.string.customer_birthday_pet_type);
            balanceTv.setText(R.string.customer_birthday_tel);
        } else if (AppSettings.industryIndex == 4) {
            birthdayTv.setText(R.string.customer_birthday_baby);
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Other requests' replies travel on the same bus, so a tag this fragment never recorded is
        // dropped before the loading view is touched.
        if (!handlerTags.contains(tag)) {
            return;
        }
        hideLoading();
        if (apiRespondData.isSuccess()) {
            if (tag.equals(this.tag + "queryCustomerBirthday")) {
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                if (sdkCustomerSearch != null) {
                    int pageSize = sdkCustomerSearch.getPageSize();
                    List<SdkCustomer> sdkCustomers = sdkCustomerSearch.getSdkCustomers();
                    int resultSize = 0;
                    // A null or empty page adds nothing and leaves resultSize at 0. A non-empty
                    // page is appended and hides the empty-state layout.
                    if (ListUtil.isNotEmpty(sdkCustomers)) {
                        customers.addAll(sdkCustomers);
                        adapter.notifyDataSetChanged();
                        if (msgNullRl.getVisibility() == View.VISIBLE) {
                            msgNullRl.setVisibility(View.GONE);
                        }
                        resultSize = sdkCustomers.size();
                    }
                    if (isFirstLoad && resultSize == 0) {   //第一次加载 无数据
                        isFirstLoad = false;

                        if (AppSettings.industryIndex != 5 && AppSettings.industryIndex != 4) {   //宠物、母婴以外的商户 再查询农历生日
                            isLunar = true;
                            // lunarPage is sent without being raised, so the first lunar request
                            // is page 1. Later lunar pages come from the load-more callback.
                            MessageHelper.requestLunarBirthdayCustomers(lunarPage, 30,
                                    this.tag + "queryCustomerLunarBirthday");
                            addHandlerTag(this.tag + "queryCustomerLunarBirthday");
                        } else {
                            adapter.loadMoreEnd();
                        }
                    } else {
                        // Example: with pageSize 30, a page of 12 means ordinary birthdays are
                        // used up, so industries other than 4 and 5 move on to lunar page 1. A
                        // full page of 30 keeps load-more on ordinary pages.
                        if (resultSize < pageSize) {   //非第一次加载 或者 从第一次加载开始有数据 数据最后没填满一页的请求
                            if (AppSettings.industryIndex != 5 && AppSettings.industryIndex != 4) {   //根据商户类型来加载
                                isLunar = true;
                                MessageHelper.requestLunarBirthdayCustomers(lunarPage, 30,
                                        this.tag + "queryCustomerLunarBirthday");
                                addHandlerTag(this.tag + "queryCustomerLunarBirthday");
                            } else {
                                adapter.loadMoreEnd();
                            }
                        } else {
                            adapter.loadMoreSuccess();
                        }
                    }
                }
            } else if (tag.equals(this.tag + "queryCustomerLunarBirthday")) {
                // Lunar replies are appended the same way. Here the end of the data ends loading
                // for good, because there is no further kind of list to switch to.
                SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                if (sdkCustomerSearch != null) {
                    int pageSize = sdkCustomerSearch.getPageSize();
                    List<SdkCustomer> sdkCustomers = sdkCustomerSearch.getSdkCustomers();
                    int resultSize = 0;
                    if (ListUtil.isNotEmpty(sdkCustomers)) {
                        customers.addAll(sdkCustomers);
                        adapter.notifyDataSetChanged();
                        if (msgNullRl.getVisibility() == View.VISIBLE) {
                            msgNullRl.setVisibility(View.GONE);
                        }
                        resultSize = sdkCustomers.size();
                    }
                    if (isFirstLoad && resultSize == 0) {  //第一次加载 无数据
                        isFirstLoad = false;
                        adapter.loadMoreEnd();
                    } else {
                        if (resultSize < pageSize) {  //非第一次加载 或者 从第一次加载开始有数据 数据最后没填满一页的请求
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreSuccess();
                        }
                    }
                }
            }
        } else {
            // A failure shows the server's error text, steps the failed page back and marks the
            // footer failed, so pulling up loads that page again. The list is left as it is.
            showToast(apiRespondData.getAllErrorMessage());
            // Only a page number above 1 is stepped back, because each kind's first page is sent
            // without being raised. A failed first page therefore keeps its counter at 1.
            if (tag.equals(this.tag + "queryCustomerBirthday") && birthdayPage > 1) {
                birthdayPage--;
            } else if (tag.equals(this.tag + "queryCustomerLunarBirthday") && lunarPage > 1) {
                lunarPage--;
            }
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the six bound view fields. The customers list, the adapter, the page counters and
        // the flags stay on the fragment.
        ButterKnife.unbind(this);
    }
}
