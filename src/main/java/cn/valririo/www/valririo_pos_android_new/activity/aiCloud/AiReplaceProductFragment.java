/*
 * Recommendation panel that shows a grid of products and reports the user's choice to a callback.
 * newInstance packs isReplace, a barcode and the product list into arguments, and onCreateView
 * reads them back, lays out the grid and picks the toast and title text by isReplace. Tapping a
 * product tells the listener, upserts an AiRecommend record that pairs the argument barcode with
 * the picked product's barcode, and pops the fragment. Go-all tells the listener and pops, while
 * close and root only pop. setResultCallback has to set listener before a product or go-all tap,
 * since those taps call it directly.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.database.AiRecommendDao;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.vo.AiRecommend;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;
import java.util.List;

public class AiReplaceProductFragment extends BaseFragment {
    @Bind(R.id.content_ll)
    LinearLayout contentLl;
    /**
     * Picks between replace and add wording for the toast and title.
     */
    private boolean isReplace;
    @Bind(R.id.gridview)
    GridView gridview;

    private ProductSelectListener listener;
    @Bind(R.id.go_all_tv)
    TextView goAllTv;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.root_ll)
    RelativeLayout rootLl;

    public void setResultCallback(ProductSelectListener listener) {
        this.listener = listener;
    }

    public AiReplaceProductFragment() {
        animType = 4;
    }

    /**
     * The argument barcode, stored in each AiRecommend record next to the picked product's
     * barcode.
     */
    private String barcode;

    /**
     * The list is cast to Serializable, so a list type that does not implement it throws
     * ClassCastException here.
     */
    public static AiReplaceProductFragment newInstance(boolean isReplace, String barcode, List<SdkProduct> recommendPlus) {
        AiReplaceProductFragment fragment = new AiReplaceProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("barcode", barcode);
        bundle.putBoolean("isReplace", isReplace);
        bundle.putSerializable("recommendPlus", (Serializable) recommendPlus);
        fragment.setArguments(bundle);
        return fragment;
    }

    private List<SdkProduct> recommendProducts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ai_replace_product, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();
        // The arguments must come from newInstance: with no arguments these reads fail, and a null
        // list fails at size() below.
        isReplace = getArguments().getBoolean("isReplace");
        barcode = getArguments().getString("barcode");
        recommendProducts = (List<SdkProduct>) getArguments().getSerializable("recommendPlus");


        // With six or more products the panel takes the item-width dimension, sits against the
        // right edge and shows 4 columns; five or fewer keep the layout's own settings.
        if (recommendProducts.size() > 5) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(getDimen(R.dimen.aicloud_item_width), RelativeLayout.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            contentLl.setLayoutParams(rlp);
            gridview.setNumColumns(4);
        }

        LogUtil2.printLong("recommendPlus...." + recommendProducts.size());

        ProductAdapter productAdapter = new ProductAdapter(getActivity(), recommendProducts);
        gridview.setAdapter(productAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap that KeyboardUtil.isFastClick flags is ignored, so one choice is not
                // reported twice.
                if (KeyboardUtil.isFastClick()) {
                    return;
                }
                listener.onProductSelected(recommendProducts.get(position));
                // Records the pairing of the argument barcode with the picked product, together
                // with its name and the value 1.
                AiRecommendDao.getInstance().upsert(new AiRecommend(
                        recommendProducts.get(position).getName(),
                        barcode,
                        recommendProducts.get(position).getBarcode(),
                        1
                ));

                // The fragment pops only after the listener and the database have both been
                // updated.
                getActivity().onBackPressed();
            }
        });

        showToast(getString(isReplace ? R.string.aicloud_choose_replace_plu : R.string.aicloud_choose_add_plu));

        titleTv.setText(isReplace ? R.string.aicloud_last_replace : R.string.aicloud_high_frequency);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_iv, R.id.go_all_tv, R.id.root_ll})
    public void onViewClicked(View view) {
        // The switch has no default case, so ids other than these three are ignored.
        switch (view.getId()) {
            case R.id.close_iv:
                getActivity().onBackPressed();
                break;
            case R.id.go_all_tv:
                // The listener is told before the fragment pops.
                listener.onGoAllSelected();
                getActivity().onBackPressed();
                break;
            case R.id.root_ll:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * SDKProduct 选中接口
     */
    public interface ProductSelectListener {
        void onProductSelected(SdkProduct sdkProduct);

        void onGoAllSelected();
    }
}
