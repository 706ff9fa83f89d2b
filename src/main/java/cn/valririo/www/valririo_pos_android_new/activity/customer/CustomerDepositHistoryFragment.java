/*
 * Shows a customer's deposit and take-out history as a paged list that loads more rows as the user
 * scrolls. onCreateView wires the list, a footer view and the adapter, then sends the first query
 * through CustomerApi. Replies arrive over the event bus at onHttpResponse, which acts only on
 * tags added earlier with addHandlerTag. Each page is completed with product names and cashier
 * records from the local database, merged into depositHistories, re-sorted and drawn by
 * DepositHistoryAdapter. The scroll listener and the response handler share pageIndex and hasMore:
 * the listener asks for the next page, and the handler stops paging once a short or empty page
 * comes back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkProductDepositHistory;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerDepositHistoryFragment extends BaseFragment {
    @Bind(R.id.deposit_list)
    ListView depositList;
    @Bind(R.id.close_ib)
    ImageButton closeIb;

    /**
     * The visible part of the load-more footer, shown while more pages may exist and hidden once
     * hasMore turns false.
     */
    private View footLayout;
    /**
     * Every row loaded so far across all pages; the adapter reads this list directly, so each
     * change is followed by notifyDataSetChanged.
     */
    private List<SdkProductDepositHistory> depositHistories = new ArrayList<>();
    private DepositHistoryAdapter depositAdapter;
    private View loadMoreView;
    /**
     * Position of the last list item on screen, footer included, kept current by onScroll.
     */
    private int lastVisibleIndex;
    private long customerUid;
    /**
     * Used both as the page size of each request and as the threshold that decides whether another
     * page may exist.
     */
    private final int pageSize = 30;
    private int pageIndex = 0;
    /**
     * Cleared when a page comes back with fewer than pageSize rows or with none; after that,
     * scrolling no longer requests anything.
     */
    private boolean hasMore = true;

    /**
     * The uid goes into the arguments bundle, and onCreateView reads it from there when it builds
     * the view.
     */
    public static CustomerDepositHistoryFragment newInstance(long customerUid) {
        CustomerDepositHistoryFragment customerDepositHistoryFragment = new CustomerDepositHistoryFragment();
        Bundle args = new Bundle();
        args.putLong("customerUid", customerUid);
        customerDepositHistoryFragment.setArguments(args);
        return customerDepositHistoryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deposit_history, container, false);
        ButterKnife.bind(this, rootView);

        // Registers for bus events so that onHttpResponse receives the replies to the queries sent
        // below.
        registerBus();
        loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more_layout, null);
        footLayout = loadMoreView.findViewById(R.id.foot_ll);
        footLayout.setVisibility(View.GONE);
        // The footer is added before setAdapter, and ListView places it at position getCount(),
        // after all data rows.
        depositList.addFooterView(loadMoreView);
        depositAdapter = new DepositHistoryAdapter();
        depositList.setAdapter(depositAdapter);

        // Without a network no query is sent; the warning dialog shown instead takes the user back
        // from every one of its buttons.
        if (NetworkUtils.isNetworkAvailable()) {
            if (getArguments() != null) {
                customerUid = getArguments().getLong("customerUid");
                // The first request passes pageIndex, which is 0 here, as its offset argument; the
                // tag is registered so the reply is not ignored.
                CustomerApi.queryDepositHistory(customerUid, pageIndex, pageSize, tag + "queryDepositHistory");
                addHandlerTag(tag + "queryDepositHistory");
                showDefaultLoading();
            }

        } else {
            showExitDialog();
        }

        depositList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Once a short page has arrived, scroll events only log and return.
                if (!hasMore) {
                    LogUtil2.logError("chl", "加载完了呵呵呵呵呵呵");
                    return;
                }
                footLayout.setVisibility(View.VISIBLE);
                // The footer sits at index getCount(), so equality means the footer is on screen.
                // Example: with 30 rows, rows 25 to 29 plus the footer visible give
                // lastVisibleIndex 30, so pageIndex becomes 1 and the request asks for offset 1 *
                // 30 = 30.
                if (lastVisibleIndex == depositAdapter.getCount()) {
                    pageIndex++;
                    CustomerApi.queryDepositHistory(customerUid, pageIndex * pageSize, pageSize,
                            tag + "queryDepositHistory");
                    addHandlerTag(tag + "queryDepositHistory");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 25 and visibleItemCount 6 give 25 + 6 - 1 = 30.
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        return rootView;
    }

    /**
     * Every way the dialog can close calls onBackPressed, so showing it always ends with leaving
     * this screen.
     */
    public void showExitDialog() {
        NetWarningDialog netWarningDialog = NetWarningDialog.newInstance();
        netWarningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                getActivity().onBackPressed();
            }

            @Override
            public void onSkipCancel() {
                getActivity().onBackPressed();
            }

            @Override
            public void onConfirmCancel() {
                getActivity().onBackPressed();
            }
        });
        netWarningDialog.show(getFragmentManager(), "netWarningDialog");
    }

    @OnClick({R.id.close_ib})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
        }
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String httpTag = apiRespondData.getTag();
        // Bus events meant for other screens carry tags this fragment never registered, so they
        // are dropped here.
        if (!handlerTags.contains(httpTag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            if (httpTag.equals(tag + "queryDepositHistory")) {
                SdkProductDepositHistory[] histories = (SdkProductDepositHistory[]) apiRespondData.getResult();
                // The result array is copied into a modifiable list before the rows are filled in
                // and merged.
                List<SdkProductDepositHistory> historList = new ArrayList<>(Arrays.asList(histories));
                if (ListUtil.isNotEmpty(historList)) {
                    // 补全必要的信息
                    for (SdkProductDepositHistory item : historList) {
                        long productUid = item.getProductUid();
                        // Product names are looked up in the local product table by uid; if there
                        // is no match, the row keeps whatever name it already had.
                        SdkProduct sdkProduct = ProductDao.getInstance().queryOneProduct("uid=?", new String[]{productUid + ""});
                        if (sdkProduct != null) {
                            item.setProductName(sdkProduct.getName());
                        }

                        // Only the first cashier matching the uid is attached; with no match the
                        // row shows an empty guide column.
                        List<SdkCashier> sdkCashiers = CashierDao.getInstance().query("uid=?", new String[]{item.getCashierUid() + ""});
                        if (ListUtil.isNotEmpty(sdkCashiers)) {
                            item.setSdkCashier(sdkCashiers.get(0));
                        }
                    }

                    hideLoading();
                    depositHistories.addAll(historList);
                    // The whole list is re-sorted after every page, so rows merged from several
                    // pages stay in one order by deposit time.
                    Collections.sort(depositHistories, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            SdkProductDepositHistory first = (SdkProductDepositHistory) o1;
                            SdkProductDepositHistory second = (SdkProductDepositHistory) o2;
                            return compareDepositTime(first, second);
                        }

                        /**
                         * 按寄存时间倒序排列
                         */
                        public int compareDepositTime(SdkProductDepositHistory o1, SdkProductDepositHistory o2) {
                            // The arguments are swapped (o2 before o1), which turns compareTo's
                            // ascending order into descending, newest first.
                            return o2.getDepositTime().compareTo(o1.getDepositTime());
                        }
                    });
                    depositAdapter.notifyDataSetChanged();
                    // Example: a full page of 30 leaves hasMore true; a page of 12 clears it and
                    // hides the footer.
                    if (historList.size() < pageSize) {
                        hasMore = false;
                        footLayout.setVisibility(View.GONE);
                    }
                } else {
                    // An empty page also ends paging and dismisses the loading indicator that the
                    // first request showed.
                    hasMore = false;
                    footLayout.setVisibility(View.GONE);
                    hideLoading();
                }
            }
        } else {
            hideLoading();

            // A non-null volley error means a transport failure, which gets the exit dialog; any
            // other failure shows the server's message and leaves the screen.
            if (apiRespondData.getVolleyError() != null) {
                // If the fragment is not resumed, popOnResume is set so the exit is deferred until
                // it resumes.
                if (isResumed) {
                    showExitDialog();
                } else {
                    showToastRes(R.string.net_error_warning);
                    popOnResume = true;
                }

                return;
            } else {
                showToast(apiRespondData.getAllErrorMessage());
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }

                return;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields once the view hierarchy is gone.
        ButterKnife.unbind(this);
    }

    /**
     * The adapter keeps no data of its own; it renders depositHistories at each position.
     */
    class DepositHistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return depositHistories.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the history object.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row gets a ViewHolder stored in its tag; a recycled row reuses that holder and
            // only has its texts replaced.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_deposit_history, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.bindData(depositHistories.get(i));
            return view;
        }

        class ViewHolder {
            @Bind(R.id.deposit_tv)
            TextView depositTv;
            @Bind(R.id.product_name_tv)
            TextView productNameTv;
            @Bind(R.id.deposit_qty_tv)
            TextView depositQtyTv;
            @Bind(R.id.deposit_time_tv)
            TextView depositTimeTv;
            @Bind(R.id.deposit_guider_tv)
            TextView depositGuiderTv;
            @Bind(R.id.store_name_tv)
            TextView storeNameTv;
            @Bind(R.id.remark_tv)
            TextView remarkTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            public void bindData(SdkProductDepositHistory depositHistory) {
                // Any type other than TYPE_DEPOSIT_ADD is shown with the take-out label.
                if (depositHistory.getDepositType() == SdkProductDepositHistory.TYPE_DEPOSIT_ADD) {
                    // 1寄存 2提取
                    depositTv.setText(getString(R.string.deposit_add));
                } else {
                    depositTv.setText(getString(R.string.deposit_take));
                }

                productNameTv.setText(depositHistory.getProductName());
                depositQtyTv.setText(NumberUtil.formatNumber(depositHistory.getDepositQuantity()));
                depositTimeTv.setText(depositHistory.getDepositTime());
                if (depositHistory.getSdkCashier() != null) {
                    // The cashier's name and job number are shown on two lines in the same cell.
                    depositGuiderTv.setText(depositHistory.getSdkCashier().getName() + "\n" +
                            depositHistory.getSdkCashier().getJobNumber());
                } else {
                    depositGuiderTv.setText("");
                }

                // Null fields are written as empty strings so that a recycled row does not keep
                // text from an earlier item.
                if (depositHistory.getOperateUserCompany() != null) {
                    storeNameTv.setText(depositHistory.getOperateUserCompany());
                } else {
                    storeNameTv.setText("");
                }

                if (depositHistory.getRemark() != null) {
                    remarkTv.setText(depositHistory.getRemark());
                } else {
                    remarkTv.setText("");
                }
            }
        }
    }
}
