/*
 * Shows a picker of product categories and their products from the local database, and hands the
 * tapped product back to whoever opened it. onCreateView binds the views and keeps an inflater,
 * then loadCategories fills the category grid and simulates a tap on the first entry. Each
 * category tap sets selectedCategory, redraws the highlight and calls loadProducts, which puts in
 * a new product adapter for that category. A product tap closes the picker and passes the product
 * to deliverResult under the key "sdkProduct". Both inner adapters read the fragment's fields
 * directly, so categories, sdkProducts, selectedCategory and layoutInflater must be set before
 * their grids draw.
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

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class AiProductChooseFragment extends BaseFragment {

    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.category_gv)
    GridView categoryGv;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.left_ll)
    LinearLayout leftLl;

    private List<SdkCategoryOption> categories;

    private CategoryAdapter categoryAdapter;
    private ProductGridAdapter productAdapter;
    private SdkCategoryOption selectedCategory;
    private List<SdkProduct> sdkProducts;
    private LayoutInflater layoutInflater;

    public AiProductChooseFragment() {
        animType = 4;
    }

    /**
     * Sets no arguments bundle; the picker loads everything it shows from the database itself.
     */
    public static AiProductChooseFragment newInstance() {
        AiProductChooseFragment fragment = new AiProductChooseFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ai_product_choose, container, false);

        // Binding has to come before loadCategories, which uses categoryGv and productGv straight
        // away.
        ButterKnife.bind(this, rootView);
        registerBus();

        // Both adapters inflate their cells through this field, so it must be set before
        // loadCategories gives the grid its first adapter.
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        loadCategories();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound view fields are null after this, so nothing that runs later may touch them.
        ButterKnife.unbind(this);
    }

    private void loadCategories() {
        categories = CategoryDao.getInstance().queryAllOptions();
        // Nothing is set up unless ListUtil.isNotNull accepts the list; the empty check further
        // down then decides whether the two grids are shown.
        if (ListUtil.isNotNull(categories)) {
            categoryAdapter = new CategoryAdapter();
            categoryGv.setAdapter(categoryAdapter);
            categoryGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes categories directly because CategoryAdapter shows that list
                    // in the same order.
                    selectedCategory = categories.get(position);
                    // Redraws every cell so that getView moves the red highlight to the newly
                    // chosen category.
                    categoryAdapter.notifyDataSetChanged();

                    loadProducts(selectedCategory);
                }
            });

            if (ListUtil.isEmpty(categories)) {
                categoryGv.setVisibility(View.GONE);
                productGv.setVisibility(View.GONE);
            } else {
                // Runs the listener above for position 0 with no view, so selectedCategory is set
                // and the first category's products load before the grid draws. Without it,
                // selectedCategory would still be null when CategoryAdapter.getView calls equals
                // on it.
                categoryGv.performItemClick(null, 0, 0);
                categoryGv.setVisibility(View.VISIBLE);
                productGv.setVisibility(View.VISIBLE);
            }

        }
    }

    private void loadProducts(SdkCategoryOption selectedCategory) {
        // Replaces sdkProducts with the products of the chosen category's uid. ProductGridAdapter
        // and the click listener below both read this field.
        sdkProducts = ProductDao.getInstance().queryProductsByCategories(1, false, selectedCategory.getSdkCategory().getUid());
        // A new adapter for each category rebuilds the grid from scratch, so cells recycled from
        // the previous category are not reused.
        productAdapter = new ProductGridAdapter();
        productGv.setAdapter(productAdapter);
        productGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getActivity().onBackPressed();

                // position maps straight onto sdkProducts because ProductGridAdapter shows that
                // list in order.
                SdkProduct sdkProduct = sdkProducts.get(position);
                Intent intent = new Intent();
                intent.putExtra("sdkProduct", sdkProduct);

                deliverResult(Activity.RESULT_OK, intent);
            }
        });
    }

    @OnClick({R.id.close_iv, R.id.left_ll})
    public void onViewClicked(View view) {
        // Both ids only close the picker and never call deliverResult, so no product is handed
        // back.
        switch (view.getId()) {
            case R.id.close_iv:
            case R.id.left_ll:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Renders categories in list order. The cell equal to selectedCategory gets a red background
     * with white text, and every other cell gets white with black text.
     */
    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.aicloud_adapter_category2, parent, false);
            }
            // The holder is cached in the view's tag, but bindViews still runs on every call, so
            // the cache only saves creating a new holder.
            CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new CategoryViewHolder();
            }
            SdkCategoryOption item = categories.get(position);
            holder.bindViews(convertView);
            // Requires selectedCategory to be non-null. For example, after a tap on the third
            // category only position 2 turns red, and a redraw resets the recycled cells to white.
            if (selectedCategory.equals(item)) {
                holder.rootRl.setBackground(getResources().getDrawable(R.color.themeRed));
                holder.nameTv.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.rootRl.setBackground(getResources().getDrawable(R.color.white));
                holder.nameTv.setTextColor(getResources().getColor(R.color.black));
            }
            holder.nameTv.setText(item.getSdkCategory().getName());
            convertView.setTag(holder);
            return convertView;
        }

        private class CategoryViewHolder {
            RelativeLayout rootRl;
            TextView nameTv;

            public void bindViews(View convertView) {
                rootRl = convertView.findViewById(R.id.root_rl);
                nameTv = convertView.findViewById(R.id.name_tv);
            }
        }
    }

    /**
     * Renders sdkProducts in order, showing each product's name, price and cover image.
     */
    private class ProductGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sdkProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.aicloud_adapter_main_product, parent, false);
            }
            ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ProductViewHolder();
            }
            SdkProduct sdkProduct = sdkProducts.get(position);
            // Rebinds only when this cell last showed a different product object, and the check
            // compares references. If the grid asks for position 0 again with the cell that
            // already shows it, the cell comes back unchanged and no image query runs.
            if (holder.sdkProduct == null || holder.sdkProduct != sdkProduct) {
                holder.bindViews(convertView);
                holder.bindData(position, sdkProduct);
                convertView.setTag(holder);
            }
            return convertView;
        }

        private class ProductViewHolder {
            NetworkImageView pictureIv;
            TextView nameTv;
            AutofitTextView priceTv;
            SdkProduct sdkProduct;

            public void bindViews(View convertView) {
                pictureIv = convertView.findViewById(R.id.picture_iv);
                nameTv = convertView.findViewById(R.id.name_tv);
                priceTv = convertView.findViewById(R.id.price_et);
            }

            public void bindData(int position, SdkProduct sdkProduct) {
                this.sdkProduct = sdkProduct;

                nameTv.setText(sdkProduct.getName());
                // The price is the currency symbol joined to getSellPrice as Java converts it to a
                // string, with no further formatting.
                priceTv.setText(Constants.currencySymbol + sdkProduct.getSellPrice());
                loadProductImage(sdkProduct, pictureIv);
            }
        }
    }

    /**
     * Looks up the product's cover images by barcode and loads one of them from the store image
     * URL. If no usable path is found, the default background is shown.
     */
    private void loadProductImage(SdkProduct sdkProduct, NetworkImageView productIv) {
        List<SdkProductImage> images = ProductImageDao.getInstance().query("barcode=? AND isCover=?",
                new String[]{sdkProduct.getBarcode(), "1"});

        SdkProductImage image = null;
        if (images.size() > 0) {
            // Each image with a non-empty path is reformatted and replaces the earlier pick, so
            // the last such row wins. For example, with three cover rows where only the first two
            // have paths, the second row's image is loaded.
            for (SdkProductImage i : images) {
                if (i.getPath() != null && !i.getPath().equals("")) {
                    i.setPath(ImageFileUtils.formatPath(i.getPath()));
                    image = i;
                }
            }
        }

        // The default and error images are set before any URL, so the background shows while the
        // picture loads or if loading fails.
        productIv.setDefaultImageResId(ViewUtils.getProductBgRes(false));
        productIv.setErrorImageResId(ViewUtils.getProductBgRes(false));

        if (image != null && image.getPath() != null) {
            String imgUrl = ApiUrlConfig.getStoreImageUrl() + image.getPath();
            LogUtil2.printLong("imgUrl = " + imgUrl);
            productIv.setImageUrl(imgUrl, PosApplication.getImageLoader());
        } else {
            // A null URL clears whatever a recycled cell showed before, so a product without a
            // cover shows the default image rather than another product's picture.
            productIv.setImageUrl(null, PosApplication.getImageLoader());
        }
    }
}
