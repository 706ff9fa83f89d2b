/*
 * Lets the user pick a product from quick-cash categories and hands the chosen product back to the
 * fragment's caller. refreshCategories loads the stored categories, deletes those no longer
 * present in the cashier category table, and may put a high-frequency entry first, built from
 * recent recommendations. It then selects the first entry. selectCategory fills sdkProducts and
 * rebuilds the product grid; tapping a product delivers RESULT_OK with it and pops the fragment.
 * The other buttons return RESULT_FIRST_USER or RESULT_CANCELED, or open a category chooser whose
 * result runs refreshCategories again.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.AiQuickCashCategoryDao;
import cn.valririo.www.database.AiRecommendDao;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AiQuickCashCategory;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.AiRecommend;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class AiQuickCashFragment2 extends BaseFragment {

    @Bind(R.id.empty_ll)
    LinearLayout emptyLl;
    @Bind(R.id.cash_icon_ll)
    LinearLayout cashIconLl;
    @Bind(R.id.add_ll)
    LinearLayout addLl;
    @Bind(R.id.clear_up_ll)
    LinearLayout clearUpLl;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.category_gv)
    GridView categoryGv;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.go_all_tv)
    TextView goAllTv;
    @Bind(R.id.content_rl)
    RelativeLayout contentRl;

    private LayoutInflater inflater;
    /**
     * Backs CategoryAdapter and the category click listener; position in this list is the grid
     * position.
     */
    private List<AiQuickCashCategory> categories;
    private CategoryAdapter categoryAdapter;
    private ProductAdapter productAdapter;
    /**
     * Read by CategoryAdapter.getView through equals, so it must be set before the category grid
     * draws its rows.
     */
    private AiQuickCashCategory selectedCategory;
    /**
     * Backs ProductAdapter; it is either the same list object as products or a fresh query result
     * for the chosen category.
     */
    private List<SdkProduct> sdkProducts;
    boolean isHighFrequency;
    /**
     * Products gathered for the high-frequency entry; rebuilt on each refreshCategories.
     */
    List<SdkProduct> products;

    public static AiQuickCashFragment2 newInstance() {
        return new AiQuickCashFragment2();
    }

    public AiQuickCashFragment2() {
        animType = 4;
        isHighFrequency = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ai_quick_cash2, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        // Both adapters inflate their rows with this inflater, so it is set before
        // refreshCategories installs them.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        refreshCategories();

        return rootView;
    }

    private void refreshCategories() {
        //高频商品栏目默认添加
        AiQuickCashCategory highFrequencyCash = null;
        // Only recommendations with the empty-barcode key that were updated within the last 14
        // days qualify for the high-frequency entry.
        String daysAgo = DateUtils.getDateTimeDaysAgo(14);
        List<AiRecommend> aiRecommends = AiRecommendDao.getInstance().queryRecommends("barcode=? AND updatedDatetime>=?", new String[]{AiRecommendDao.emptyBarcodeKey, daysAgo});
        if (aiRecommends != null && aiRecommends.size() > 0) {
            highFrequencyCash = new AiQuickCashCategory();
            highFrequencyCash.setName(getString(R.string.aicloud_high_frequency));

            if (products != null) {
                products.clear();
            }
            products = new ArrayList<>();
            for (int i = 0; i < aiRecommends.size(); i++) {
                // At most the first 20 recommendations are used; for 35 matches, indexes 20 to 34
                // are skipped. Each one can add zero or several products, because every product
                // whose barcode equals the recommendation's replacement barcode is added.
                if (i == 20) {
                    break;
                }
                AiRecommend commend = aiRecommends.get(i);
                LogUtil2.printLong("推荐的商品=" + commend.getName() + ",条码=" + commend.getReplaceBarcode() + ",推荐过的次数=" + commend.getReplaceCount());
                List<SdkProduct> sdkProductsWithEmptyBarcode = ProductDao.getInstance().queryProducts("barcode=?", new String[]{commend.getReplaceBarcode()});
                products.addAll(sdkProductsWithEmptyBarcode);
            }
        }

        categories = AiQuickCashCategoryDao.getInstance().queryCategories(null, null);
        List<AiQuickCashCategory> deletedCategoryList = new ArrayList<>();
        //判断栏目是否存在于收银台，若不存在则将其删掉
        if (ListUtil.isNotEmpty(categories)) {
            for (AiQuickCashCategory tmpCate : categories) {
                boolean exists = CategoryDao.getInstance().categoryExists(tmpCate.getUid());
                if (!exists) {
                    deletedCategoryList.add(tmpCate);
                }
            }
            if (ListUtil.isNotEmpty(deletedCategoryList)) {
                for (AiQuickCashCategory tmpCate : deletedCategoryList) {
                    AiQuickCashCategoryDao.getInstance().deleteByUid(tmpCate.getUid() + "");
                    categories.remove(tmpCate);
                }
            }
        }

        if (highFrequencyCash != null) {
            // Inserted at index 0 so the automatic click on position 0 below selects the
            // high-frequency entry when it exists.
            categories.add(0, highFrequencyCash);
        }
        categoryAdapter = new CategoryAdapter();
        categoryGv.setAdapter(categoryAdapter);
        categoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before notifyDataSetChanged so the redraw highlights the new selection.
                selectedCategory = categories.get(position);
                categoryAdapter.notifyDataSetChanged();
                selectCategory(selectedCategory);
            }
        });
        if (ListUtil.isEmpty(categories)) {
            emptyLl.setVisibility(View.VISIBLE);
            categoryGv.setVisibility(View.GONE);
            productGv.setVisibility(View.GONE);
        } else {
            // performItemClick calls the listener above at once, which sets selectedCategory and
            // fills the product grid before any category row is drawn. The listener ignores the
            // null view argument.
            categoryGv.performItemClick(null, 0, 0);
            emptyLl.setVisibility(View.GONE);
            categoryGv.setVisibility(View.VISIBLE);
            productGv.setVisibility(View.VISIBLE);
        }
    }

    private void selectCategory(AiQuickCashCategory category) {
        // The high-frequency entry has no uid and is recognised only by its name. A stored
        // category whose name equals this string takes the same branch.
        if (getString(R.string.aicloud_high_frequency).equals(category.getName())) {
            isHighFrequency = true;

            sdkProducts = products;
        } else {
            isHighFrequency = false;
            sdkProducts = ProductDao.getInstance().queryProductsByCategories(1, false, category.getUid());
        }
        productAdapter = new ProductAdapter();
        productGv.setAdapter(productAdapter);
        productGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isHighFrequency) {
                    // This static flag is raised only when the pick comes from the high-frequency
                    // list.
                    AiDetectView.replaceDone = true;
                }

                SdkProduct sdkProduct = sdkProducts.get(position);
                // A recommendation with count 1 is upserted only under these two company settings.
                if ("aiSelfCheckout".equals(AppSettings.company) || "aiTflite".equals(AppSettings.company)) {
                    AiRecommendDao.getInstance().upsert(new AiRecommend(sdkProduct.getName(), GlobalState.checkoutContext.cashierSign, sdkProduct.getBarcode(), 1));
                }
                Intent intent = new Intent();
                intent.putExtra("sdkProduct", sdkProduct);
                // The result is delivered before onBackPressed pops this fragment, so the caller
                // receives the product as the picker closes.
                deliverResult(Activity.RESULT_OK, intent);
                getActivity().onBackPressed();
            }
        });
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int i) {
            return categories.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused instead of inflating a new one.
            if (view == null) {
                view = inflater.inflate(R.layout.aicloud_adapter_category2, viewGroup, false);
            }

            CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
            if (holder == null) {
                holder = new CategoryViewHolder();
            }

            AiQuickCashCategory category = categories.get(i);
            // Row views are looked up again on every call, even when the holder came from the tag.
            holder.bindViews(view);
            // Both branches set background and text colour, because a recycled row may still carry
            // the other style.
            if (selectedCategory.equals(category)) {
                holder.rootRl.setBackground(getResources().getDrawable(R.color.themeRed));
                holder.nameTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.rootRl.setBackground(getResources().getDrawable(R.color.white));
                holder.nameTv.setTextColor(getResources().getColor(R.color.black));
            }
            holder.nameTv.setText(category.getName());

            view.setTag(holder);
            return view;
        }

        private class CategoryViewHolder {
            RelativeLayout rootRl;
            TextView nameTv;

            public void bindViews(View view) {
                rootRl = (RelativeLayout) view.findViewById(R.id.root_rl);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
            }
        }
    }

    private class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sdkProducts.size();
        }

        @Override
        public Object getItem(int i) {
            return sdkProducts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.aicloud_adapter_main_product, viewGroup, false);
            }

            ProductViewHolder holder = (ProductViewHolder) view.getTag();
            if (holder == null) {
                holder = new ProductViewHolder();
            }

            SdkProduct sdkProduct = sdkProducts.get(i);
            // Rebinding is skipped only when the holder already shows this exact product instance
            // (a reference comparison), which avoids reloading its image on every redraw.
            if (holder.sdkProduct == null || holder.sdkProduct != sdkProduct) {
                holder.bindViews(view);
                holder.bind(i, sdkProduct);
                view.setTag(holder);
            }
            return view;
        }

        private class ProductViewHolder {
            NetworkImageView pictureIv;
            TextView nameTv;
            AutofitTextView priceTv;
            SdkProduct sdkProduct;

            public void bindViews(View view) {
                pictureIv = (NetworkImageView) view.findViewById(R.id.picture_iv);
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                priceTv = (AutofitTextView) view.findViewById(R.id.price_et);
            }

            public void bind(int i, SdkProduct sdkProduct) {
                this.sdkProduct = sdkProduct;

                nameTv.setText(sdkProduct.getName());
                // The price text is the currency symbol followed by the string form of the sell
                // price, with no further formatting.
                priceTv.setText(Constants.currencySymbol + sdkProduct.getSellPrice());
                loadProductImage(sdkProduct, pictureIv);
            }
        }
    }

    private void loadProductImage(SdkProduct sdkProduct, NetworkImageView networkImageView) {
        SdkProductImage sdkProductImage = null;
        // Only cover images for the product's barcode are considered.
        List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{sdkProduct.getBarcode(), "1"});
        if (sdkProductImages.size() > 0) {
            for (SdkProductImage sdkProductImage2 : sdkProductImages) {
                if (sdkProductImage2.getPath() == null || sdkProductImage2.getPath().equals("")) {
                    continue;
                }
                // The loop does not stop at a match, so the last entry with a non-empty path wins.
                // With paths "", "a" and "b", "b" is used. Each chosen entry's path is replaced in
                // place by its full form.
                sdkProductImage = sdkProductImage2;
                sdkProductImage.setPath(ImageFileUtils.toFullPath(sdkProductImage.getPath()));
            }
        }

        // Default and error images are the same background, so a missing or failed image looks
        // alike.
        networkImageView.setDefaultImageResId(ViewUtils.getProductBgRes(false));
        networkImageView.setErrorImageResId(ViewUtils.getProductBgRes(false));

        if (sdkProductImage != null && sdkProductImage.getPath() != null) {
            String imgUrl = ApiUrlConfig.getStoreImageUrl() + sdkProductImage.getPath();
            LogUtil2.printLong("imgUrl = " + imgUrl);
            networkImageView.setImageUrl(imgUrl, PosApplication.getImageLoader());
        } else {
            // A null URL clears any image a recycled view was still showing from an earlier
            // product.
            networkImageView.setImageUrl(null, PosApplication.getImageLoader());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view fields once the view hierarchy is gone.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.cash_icon_ll, R.id.add_ll, R.id.close_iv, R.id.go_all_tv, R.id.content_rl})
    public void onViewClicked(View view) {
        // clearUpLl is bound but has no case here. cash_icon_ll and add_ll open the chooser.
        // go_all_tv returns RESULT_FIRST_USER, and content_rl or close_iv cancel; both pop the
        // fragment after delivering.
        switch (view.getId()) {
            case R.id.cash_icon_ll:
            case R.id.add_ll:
                openCategoryChooser();
                break;
            case R.id.go_all_tv:
                deliverResult(Activity.RESULT_FIRST_USER, null);
                getActivity().onBackPressed();
                break;
            case R.id.content_rl:
            case R.id.close_iv:
                deliverResult(Activity.RESULT_CANCELED, null);
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Whatever the chooser's result code, the callback rebuilds both adapters and selects the
     * first category again.
     */
    private void openCategoryChooser() {
        AiCategoryChooseFragment f = AiCategoryChooseFragment.newInstance();
        f.setResultCallback(new BaseFragment.ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                //当从栏目选择出来之后，强制刷新一下数据
                refreshCategories();
            }
        });
        ((BaseActivity) getActivity()).startFragmentInContent(f, false);
    }
}
