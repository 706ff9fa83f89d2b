/*
 * Adapts a list of recognized products into grid cells that show the name, the price with the
 * currency symbol and a cover image loaded over the network. getView reuses cells and their holder
 * and rebinds only when the cached product object differs from the one at the position. A tap
 * passes the product uid to the hosting MainActivity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud.fresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class FreshProductAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null, in which case getCount reports 0.
     */
    private List<SdkProduct> products;
    private LayoutInflater inflater;


    public FreshProductAdapter(Context context, List<SdkProduct> products) {
        this.context = context;
        this.products = products;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (products != null) {
            return products.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SdkProduct sdkProduct = products.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_ai_fresh_product_picture, parent, false);
        }

        // A reused cell carries its holder as the tag; a newly inflated cell has none and gets a
        // new one.
        ProductHolder holder = (ProductHolder) convertView.getTag();
        if (holder == null) {
            holder = new ProductHolder();
        }

        // Compared by identity. The same product object in a recycled cell skips the view lookups
        // and the image query, while a different or first product rebinds everything.
        if (holder.sdkProduct == null || holder.sdkProduct != sdkProduct) {
            holder.bindViews(convertView);
            holder.bindData(position, sdkProduct);
            convertView.setTag(holder);
        }

        // Set on every call because a recycled cell may now show a different product. The context
        // must be a MainActivity, or the cast fails on tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).onProductGridClickByUid(sdkProduct.getUid());
            }
        });

        return convertView;
    }

    private class ProductHolder {
        SdkProduct sdkProduct;
        NetworkImageView pictureIv;
        TextView nameView;
        AutofitTextView priceView;

        public void bindViews(View convertView) {
            pictureIv = (NetworkImageView) convertView.findViewById(R.id.picture_iv);
            nameView = (TextView) convertView.findViewById(R.id.name_tv);
            priceView = (AutofitTextView) convertView.findViewById(R.id.price_et);
            pictureIv.setDefaultImageResId(ViewUtils.getProductBgRes(false));
        }

        public void bindData(int finalPosition, SdkProduct sdkProduct) {
            this.sdkProduct = sdkProduct;
            nameView.setText(sdkProduct.getName());
            priceView.setText(Constants.currencySymbol + sdkProduct.getSellPrice());
            // Only cover images for this barcode count. The last one with a non-empty path wins,
            // and each such path is converted in place on its image object.
            List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{sdkProduct.getBarcode(), "1"});
            SdkProductImage sdkProductImage = null;
            if (sdkProductImages.size() > 0) {
                for (SdkProductImage p : sdkProductImages) {
                    if (p.getPath() != null && !p.getPath().equals("")) {
                        p.setPath(ImageFileUtils.convertPath(p.getPath()));
                        sdkProductImage = p;
                    }
                }
            }
            // The URL is the store image base followed by the converted path. With no usable
            // image, a null URL leaves the default background set in bindViews.
            if (sdkProductImage != null && sdkProductImage.getPath() != null) {
                String imgUrl = ApiUrlConfig.getStoreImageUrl() + sdkProductImage.getPath();
                LogUtil2.printLong("imgUrl = " + imgUrl);
                pictureIv.setImageUrl(imgUrl, PosApplication.getImageLoader());
            } else {
                pictureIv.setImageUrl(null, PosApplication.getImageLoader());
            }
        }
    }
}
