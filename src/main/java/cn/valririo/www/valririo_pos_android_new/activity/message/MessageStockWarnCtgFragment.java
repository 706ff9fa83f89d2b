/*
 * Shows the products in the shared GlobalState.cachedSdkProducts list as selectable rows and lets
 * the user act on the selection. Tapping a row toggles it in the adapter's selected list, and the
 * select-all icon selects or clears all rows. The left and right buttons are enabled only while
 * something is selected. The left button removes the selected products from the shared list and
 * reports the new size to MessageCenterActivity. The right button turns the selection into Product
 * entries in GlobalState.cachedProducts, sets result 1001 and finishes the activity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkProduct;

import deadline.statebutton.StateButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MessageStockWarnCtgFragment extends BaseFragment {

    @Bind(R.id.title_ll)
    LinearLayout titleLl;
    @Bind(R.id.select_all_iv)
    ImageView selectAllIv;
    @Bind(R.id.divider)
    View divider;
    @Bind(R.id.messages_recycle_view)
    RecyclerView messagesRecycleView;
    @Bind(R.id.left_btn)
    StateButton leftBtn;
    @Bind(R.id.right_btn)
    StateButton rightBtn;
    @Bind(R.id.msg_null_tv)
    TextView msgNullTv;
    @Bind(R.id.msg_null_rl)
    RelativeLayout msgNullRl;
    /**
     * Holds the selection list that the click handlers read and change.
     */
    private StockWarnAdapter warnAdapter;

    public static MessageStockWarnCtgFragment newInstance() {
        return new MessageStockWarnCtgFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_stock_warn_ctg, container, false);
        // Binding comes first because initRecycleView and init use the bound fields.
        ButterKnife.bind(this, rootView);
        initRecycleView();
        init();
        return rootView;
    }

    private void initRecycleView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        messagesRecycleView.setLayoutManager(linearLayoutManager);
        messagesRecycleView.addItemDecoration(new DividerItemDecoration(2, getDimen(R.dimen.dp_20)));
        warnAdapter = new StockWarnAdapter(GlobalState.cachedSdkProducts, messagesRecycleView);
        messagesRecycleView.setAdapter(warnAdapter);
        warnAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row position is used directly as an index into
                // GlobalState.cachedSdkProducts, so the adapter must show that list in the same
                // order.
                SdkProduct sdkProduct = GlobalState.cachedSdkProducts.get(position);
                List<SdkProduct> sdkProducts = warnAdapter.getSelectedProducts();
                // contains and remove rely on SdkProduct equality, so a second tap on the same row
                // deselects it.
                if (!sdkProducts.contains(sdkProduct)) {
                    sdkProducts.add(sdkProduct);
                } else {
                    sdkProducts.remove(sdkProduct);
                }

                // Only the tapped row is redrawn to show its new selection state.
                warnAdapter.notifyItemChanged(position);

                if (warnAdapter.getSelectedProducts().size() > 0) {
                    setButtonsEnabled(true);
                } else {
                    setButtonsEnabled(false);
                }
            }
        });
    }

    private void init() {
        // Hides the empty placeholder when products exist. With an empty list, the placeholder
        // keeps the visibility set in the layout.
        if (ListUtil.isNotEmpty(GlobalState.cachedSdkProducts) && msgNullRl.getVisibility() == View.VISIBLE) {
            msgNullRl.setVisibility(View.GONE);
        }

        // Opening this screen resets the stock counter to 0.
        MessageHelper.updateStockCount(0);
    }

    @OnClick({R.id.left_btn, R.id.right_btn, R.id.select_all_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all_iv:
                // With no products the tap does nothing, and the icon stays as it is.
                if (ListUtil.isNotEmpty(GlobalState.cachedSdkProducts)) {
                    if (selectAllIv.isActivated()) {
                        selectAllIv.setActivated(false);
                        warnAdapter.getSelectedProducts().clear();
                        setButtonsEnabled(false);
                    } else {
                        selectAllIv.setActivated(true);
                        // Clearing before addAll keeps rows that were already selected from
                        // appearing twice.
                        warnAdapter.getSelectedProducts().clear();
                        warnAdapter.getSelectedProducts().addAll(GlobalState.cachedSdkProducts);
                        setButtonsEnabled(true);
                    }

                    warnAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.left_btn: {
                List<SdkProduct> outProducts = warnAdapter.getSelectedProducts();
                LogUtil2.logError("chl", ">>>>>>>>> outProducts size== " + outProducts.size());
                if (ListUtil.isNotEmpty(outProducts)) {
                    // removeAll drops every element equal to a selected product. The selection is
                    // then cleared and the buttons disabled before the adapter is given the
                    // shortened list.
                    GlobalState.cachedSdkProducts.removeAll(outProducts);
                    outProducts.clear();
                    setButtonsEnabled(false);
                    warnAdapter.setDataList(GlobalState.cachedSdkProducts);

                    // The cast needs the host to be MessageCenterActivity and fails with any other
                    // activity.
                    MessageCenterActivity messageCenterActivity = (MessageCenterActivity) getActivity();
                    messageCenterActivity.updateStockWarnCount(GlobalState.cachedSdkProducts.size());
                }
            }
            break;
            case R.id.right_btn: {
                List<SdkProduct> inSdkProducts = warnAdapter.getSelectedProducts();
                LogUtil2.logError("chl", ">>>>>>>>> inSdkProducts size== " + inSdkProducts.size());
                if (ListUtil.isNotEmpty(inSdkProducts)) {
                    List<Product> products = new ArrayList<>(inSdkProducts.size());
                    for (SdkProduct sdkProduct : inSdkProducts) {
                        // Each selected product is wrapped together with BigDecimal.ONE.
                        products.add(new Product(sdkProduct, BigDecimal.ONE));
                    }

                    // The previous contents of GlobalState.cachedProducts are replaced, not added
                    // to.
                    GlobalState.cachedProducts.clear();
                    GlobalState.cachedProducts.addAll(products);
                    inSdkProducts.clear();
                    setButtonsEnabled(false);
                    // The calling activity receives result code 1001, with no data intent, before
                    // this activity closes.
                    getActivity().setResult(1001);
                    getActivity().finish();
                }
            }
            break;
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        leftBtn.setEnabled(enabled);
        rightBtn.setEnabled(enabled);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view is gone.
        ButterKnife.unbind(this);
    }
}
