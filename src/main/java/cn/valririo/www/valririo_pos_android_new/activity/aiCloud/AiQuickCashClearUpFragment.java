/*
 * Lets the user pick products from a list passed in the arguments, then delete them or move them
 * to the front, saving the outcome through NoBarcodeProductDao. Grid taps toggle products in
 * selectedProducts, which is the list handed to the adapter for marking chosen cells, and both
 * counter labels follow its size. Delete and move rebuild the adapter and clear the selection.
 * Back, close, the content area and the back key all deliver RESULT_OK with no data and then close
 * the fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.database.NoBarcodeProductDao;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;

public class AiQuickCashClearUpFragment extends BaseFragment {


    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.gridview)
    GridView gridview;
    @Bind(R.id.choose_num_tv)
    TextView chooseNumTv;
    @Bind(R.id.move_tv)
    TextView moveTv;
    @Bind(R.id.delete_tv)
    TextView deleteTv;
    @Bind(R.id.content_rl)
    RelativeLayout contentRl;
    private ProductAdapter clearUpAdapter;
    private List<SdkProduct> sdkProducts;
    /**
     * This list is created once and only ever cleared, never replaced, so the click handler and
     * the labels can rely on it being non-null.
     */
    private List<SdkProduct> selectedProducts = new ArrayList<>();


    public AiQuickCashClearUpFragment() {
        animType = 4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ai_quick_cash_clear_up, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        deleteTv.setText(getString(R.string.aicloud_delete, 0));
        chooseNumTv.setText(getString(R.string.aicloud_has_choose, 0));
        // Requires an arguments bundle with a serialized product list under "sdkProducts"; the
        // cast is unchecked.
        sdkProducts = (List<SdkProduct>) getArguments().getSerializable("sdkProducts");

        clearUpAdapter = new ProductAdapter(getActivity(), sdkProducts);
        clearUpAdapter.setDeleteMode(true, selectedProducts);
        gridview.setAdapter(clearUpAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkProduct sdkProduct = sdkProducts.get(position);
                // contains and remove go through SdkProduct.equals, so tapping a chosen product
                // again unselects it. For example, tapping A, then B, then A leaves only B and
                // sets both labels to 1.
                if (selectedProducts.contains(sdkProduct)) {
                    selectedProducts.remove(sdkProduct);
                } else {
                    selectedProducts.add(sdkProduct);
                }
                clearUpAdapter.setDeleteMode(true, selectedProducts);
                clearUpAdapter.notifyDataSetChanged();

                deleteTv.setText(getString(R.string.aicloud_delete, selectedProducts.size()));
                chooseNumTv.setText(getString(R.string.aicloud_has_choose, selectedProducts.size()));
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.back_tv, R.id.close_iv, R.id.content_rl, R.id.delete_tv, R.id.move_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                finishWithResult();
                break;
            case R.id.close_iv:
                finishWithResult();
                break;
            case R.id.delete_tv:
                if (selectedProducts != null && selectedProducts.size() > 0) {
                    // When every product is selected, the stored rows are cleared with
                    // deleteAllData. refreshProducts would skip replaceAll for the now empty list
                    // and leave the old rows in place.
                    if (sdkProducts.size() == selectedProducts.size()) {
                        sdkProducts.removeAll(selectedProducts);

                        clearUpAdapter = new ProductAdapter(getActivity(), sdkProducts);
                        clearUpAdapter.setDeleteMode(true, null);
                        gridview.setAdapter(clearUpAdapter);

                        NoBarcodeProductDao.getInstance().deleteAllData();
                    } else {
                        sdkProducts.removeAll(selectedProducts);
                        refreshProducts(sdkProducts);
                    }
                    selectedProducts.clear();
                    deleteTv.setText(getString(R.string.aicloud_delete, 0));

                    showToastRes(R.string.no_barcode_delete_success);
                } else {
                    showToastRes(R.string.no_barcode_choose_first);
                }
                // The count label is reset on both paths: after a delete, and after the prompt to
                // choose first.
                chooseNumTv.setText(getString(R.string.aicloud_has_choose, 0));
                break;
            case R.id.move_tv:
                if (selectedProducts != null && selectedProducts.size() > 0) {
                    // Builds the new order with the chosen products first, in tap order, followed
                    // by the rest in their previous order. For example, with [A, B, C, D],
                    // choosing D and then B gives [D, B, A, C].
                    List<SdkProduct> newProducts = new ArrayList<>(sdkProducts.size());
                    newProducts.addAll(selectedProducts);
                    sdkProducts.removeAll(selectedProducts);
                    newProducts.addAll(sdkProducts);
                    // The grid's item listener reads this field when tapped, so later positions
                    // index the reordered list.
                    sdkProducts = newProducts;
                    refreshProducts(sdkProducts);

                    selectedProducts.clear();
                    deleteTv.setText(getString(R.string.aicloud_delete, 0));

                    showToastRes(R.string.no_barcode_move_success);
                } else {
                    showToastRes(R.string.no_barcode_choose_first);
                }
                chooseNumTv.setText(getString(R.string.aicloud_has_choose, 0));
                break;
            case R.id.content_rl:
                finishWithResult();
                break;
        }
    }

    /**
     * The parameter shadows the field, and both callers pass the field itself. The list is written
     * back with replaceAll only when it is non-empty.
     */
    private void refreshProducts(List<SdkProduct> sdkProducts) {
        clearUpAdapter = new ProductAdapter(getActivity(), sdkProducts);
        clearUpAdapter.setDeleteMode(true, null);
        gridview.setAdapter(clearUpAdapter);

        if (sdkProducts != null && sdkProducts.size() > 0) {
            NoBarcodeProductDao.getInstance().replaceAll(sdkProducts);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so keys other than back are reported as handled without
        // doing anything.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return true;
    }

    private void finishWithResult() {
        // RESULT_OK goes out with no intent whether or not anything was deleted or moved, and the
        // fragment is closed only after the result has been delivered.
        deliverResult(Activity.RESULT_OK, null);
        getActivity().onBackPressed();
    }
}
