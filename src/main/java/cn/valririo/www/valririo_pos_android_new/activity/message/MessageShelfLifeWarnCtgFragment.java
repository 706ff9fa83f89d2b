/*
 * Lists products whose shelf life is close to expiry. onCreateView binds the views, attaches an
 * adapter that starts with no data, and then queries the product table on a background thread. The
 * query window comes from MessageHelper.getNextRemindDays. Results are posted to the main handler;
 * when any products are found, they fill the list, the pending shelf-life count is reset to 0, and
 * the empty-state layout is hidden.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

public class MessageShelfLifeWarnCtgFragment extends BaseFragment {
    @Bind(R.id.shelf_life_tv)
    TextView shelfLifeTv;
    @Bind(R.id.shelf_life_remain_tv)
    TextView shelfLifeRemainTv;
    @Bind(R.id.price_tv)
    TextView priceTv;
    @Bind(R.id.title_ll)
    LinearLayout titleLl;
    @Bind(R.id.divider)
    View divider;
    @Bind(R.id.messages_recycle_view)
    RecyclerView messagesRecycleView;
    @Bind(R.id.msg_null_tv)
    TextView msgNullTv;
    @Bind(R.id.msg_null_rl)
    RelativeLayout msgNullRl;

    /**
     * Assigned on the background thread and read in the posted runnable on the main thread. It is
     * null until the query finishes.
     */
    private List<SdkProduct> sdkProducts;
    private ShelfLifeAdapter shelfLifeAdapter;

    public static MessageShelfLifeWarnCtgFragment newInstance() {
        MessageShelfLifeWarnCtgFragment fragment = new MessageShelfLifeWarnCtgFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inflated with attachToRoot false because the fragment manager attaches it to
        // the container.
        rootView = inflater.inflate(R.layout.fragment_message_shelf_life_warn_ctg, container, false);
        ButterKnife.bind(this, rootView);

        setupRecyclerView();
        loadShelfLifeProducts();

        return rootView;
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        messagesRecycleView.setLayoutManager(linearLayoutManager);
        messagesRecycleView.addItemDecoration(new DividerItemDecoration(2, getDimen(R.dimen.dp_20)));

        // The adapter is built before the load starts and receives the real list later through
        // setDataList.
        shelfLifeAdapter = new ShelfLifeAdapter(sdkProducts, messagesRecycleView);
        messagesRecycleView.setAdapter(shelfLifeAdapter);
    }

    private void loadShelfLifeProducts() {
        showDefaultLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The window in days passed to queryExpiring. The disk query runs off the main
                // thread to keep the UI responsive.
                int dayRange = MessageHelper.getNextRemindDays();
                LogUtil2.logError("chl", "dayRange ============== " + dayRange);
                sdkProducts = ProductDao.getInstance().queryExpiring(dayRange);
                PosApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A null msgNullRl means onDestroyView has already unbound the views, so
                        // the result is dropped. An empty result leaves the empty-state layout as
                        // the XML defines it and leaves the count unchanged.
                        if (msgNullRl != null && ListUtil.isNotEmpty(sdkProducts)) {
                            shelfLifeAdapter.setDataList(sdkProducts);
                            // The count is cleared only after the list has actually been shown.
                            MessageHelper.updateShelfLifeCount(0);
                            if (msgNullRl.getVisibility() == View.VISIBLE) {
                                msgNullRl.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views. This is the signal the posted loader callback checks before it
        // touches the UI.
        ButterKnife.unbind(this);
    }
}
