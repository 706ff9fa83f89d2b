/*
 * Adapter that draws product tiles with name, price and a cover image found in the local image
 * database, plus a choose/unchoose icon while delete mode is on. Each row keeps a ProductHolder in
 * its tag that remembers the product last bound to it. setDeleteMode only stores state, and the
 * change shows on the next getView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ProductAdapter extends BaseAdapter {

    private List<SdkProduct> products;

    private Context context;
    private LayoutInflater inflater;
    private boolean isDelete = false;
    /**
     * Held by reference; rows test membership with contains, which relies on SdkProduct equality.
     */
    private List<SdkProduct> deleteSelection;

    public ProductAdapter(Context context, List<SdkProduct> products) {
        this.context = context;
        this.products = products;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置删除模式，即是否显示复选框，并设置其复选框状态
     * @param isDelete
     * @param deleteSelection
     */
    public void setDeleteMode(boolean isDelete, List<SdkProduct> deleteSelection) {
        this.isDelete = isDelete;
        this.deleteSelection = deleteSelection;
    }

    @Override
    public int getCount() {
        if (products != null) {
            return products.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {

        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final SdkProduct sdkProduct = products.get(i);

        if (view == null) {
            view = inflater.inflate(R.layout.aicloud_adapter_main_product, viewGroup, false);
        }

        ProductHolder holder = (ProductHolder) view.getTag();
        if (holder == null) {
            holder = new ProductHolder();
        }
        // Rebinds only when the holder last showed a different product object, compared by
        // identity, so redrawing the same row does not reload its image.
        if (holder.sdkProduct == null || holder.sdkProduct != sdkProduct) {
            holder.bindViews(view);
            holder.bind(i,sdkProduct);
            view.setTag(holder);
        }

        // Set on every call, outside the rebind check, so a mode or selection change shows without
        // rebinding.
        if (isDelete) {
            holder.stateIcon.setVisibility(View.VISIBLE);

            if(ListUtil.isNotEmpty(deleteSelection) && deleteSelection.contains(sdkProduct)){
                holder.stateIcon.setImageResource(R.drawable.aicloud_item_choose_icon);
            }else{
                holder.stateIcon.setImageResource(R.drawable.aicloud_item_unchoose_icon);
            }
        } else {
            holder.stateIcon.setVisibility(View.GONE);
        }


        return view;

    }

    private class ProductHolder {
        SdkProduct sdkProduct;
        NetworkImageView pictureView;
        TextView nameView;
        AutofitTextView priceView;
        ImageView stateIcon;

        public void bindViews(View view) {
            pictureView = (NetworkImageView) view.findViewById(R.id.picture_iv);
            nameView = (TextView) view.findViewById(R.id.name_tv);
            priceView = (AutofitTextView) view.findViewById(R.id.price_et);
            stateIcon = (ImageView) view.findViewById(R.id.icon_state);
        }

        public void bind(int position,SdkProduct sdkProduct) {
            this.sdkProduct = sdkProduct;
            nameView.setText(sdkProduct.getName());
            // Text is the currency symbol followed by the price's string form.
            priceView.setText(Constants.currencySymbol + sdkProduct.getSellPrice());
            loadCoverImage(sdkProduct, pictureView);
        }
    }

    /**
     * 加载封面照
     *
     * @param product
     * @param product_iv
     */
    private void loadCoverImage(SdkProduct product, NetworkImageView product_iv) {
        // Queries only rows for this barcode whose isCover is "1".
        List<SdkProductImage> images = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getBarcode(), "1"});
        SdkProductImage coverImage = null;
        if (images.size() > 0) {
            // When several images have a non-empty path, the last one wins, and its path is
            // normalized in place.
            for (SdkProductImage image : images) {
                if (image.getPath() != null && !image.getPath().equals("")) {
                    image.setPath(ImageFileUtils.normalizePath(image.getPath()));
                    coverImage = image;
                }
            }
        }
        // The same background resource serves both as the placeholder while loading and as the
        // image shown on error.
        product_iv.setDefaultImageResId(ViewUtils.getProductBgRes(false));
        product_iv.setErrorImageResId(ViewUtils.getProductBgRes(false));
        if (coverImage != null && coverImage.getPath() != null) {
            // The full URL is the store image base URL followed by the normalized relative path.
            String imgUrl = ApiUrlConfig.getStoreImageUrl() + coverImage.getPath();
            LogUtil2.printLong("imgUrl = " + imgUrl);
            product_iv.setImageUrl(imgUrl, PosApplication.getImageLoader());
        }
        else {
            // A null URL makes NetworkImageView show its default image, so a recycled row does not
            // keep the previous product's picture.
            product_iv.setImageUrl(null, PosApplication.getImageLoader());
        }
    }
}
