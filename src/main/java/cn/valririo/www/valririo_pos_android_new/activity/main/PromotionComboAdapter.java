/*
 * Adapts a list of promotion combo groups to RecyclerView cells that show the combo name, its
 * price or price range, and a network image. pictureMode picks the cell layout and sizing. Modes
 * other than 2 get a fixed row height from a dimension, while mode 2 sizes the picture from the
 * grid width given to setAvailableWidth. A tap on a cell or on its picture area sends the adapter
 * position to the KeyHandler. Each holder keeps the last image path in the picture view's tag so
 * the same image is not loaded again.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.KeyHandler;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 套餐适配器
 */
public class PromotionComboAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private List<SdkPromotionComboGroup> comboGroups;
    private int pictureMode;//图片模式//0-默认无图，1-商品小图，2-商品大图
    private KeyHandler comboClickListener;
    private int itemHeight;//商品项高度
    private int productImageHeight;//商品图片高度
    private int availableWidth;//有效宽度

    /**
     * For every mode other than 2, the row height is fixed here at the productItemImageWidth
     * dimension plus one pixel. In mode 2 itemHeight stays 0 until setAvailableWidth runs.
     */
    public PromotionComboAdapter(Activity activity, int pictureMode, List<SdkPromotionComboGroup> comboGroups, KeyHandler comboClickListener) {
        this.activity = activity;
        this.pictureMode = pictureMode;
        this.comboGroups = comboGroups;
        this.comboClickListener = comboClickListener;

        // 初始化商品项高度
        if (pictureMode != 2) {
            itemHeight = ViewUtils.dimensionToPixelSize(activity, R.dimen.productItemImageWidth) + 1;
            LogUtil2.printLong("realHeight = " + itemHeight);
        }

    }

    /**
     * Derives the big-picture image height from the grid width. The width of one column is the
     * available width minus columns + 1 margins, divided by the column count, and the image takes
     * 0.75 of that. With availableWidth 1050, a 10 px margin and 4 columns: (1050 - 10 × 5) / 4 ×
     * 0.75 = 187.5, which the cast turns into 187. This method overwrites itemHeight in every
     * mode, and it must run before binding for mode 2 pictures to get a non-zero height.
     */
    public void setAvailableWidth(int availableWidth) {
        this.availableWidth = availableWidth;

        productImageHeight = (int) ((availableWidth - ViewUtils.dimensionToPixelSize(
                activity, R.dimen.sell_product_margin) * (SellFragment.productColumns + 1))
                / SellFragment.productColumns * 0.75);

        itemHeight = productImageHeight + ViewUtils.dimensionToPixelSize(activity,
                R.dimen.productItemImageWidth) + 1;
        LogUtil2.printLong("realHeight = " + itemHeight);
    }

    /**
     * Fills one cell from the combo group at position: the name, the price or price range, the
     * sizes, the image and both click handlers.
     */
    public void bindComboItem(ComboViewHolder holder, final int position) {
        SdkPromotionComboGroup promotionComboGroup = comboGroups.get(position);
        BigDecimal comboPrice = promotionComboGroup.getComboPrice();
        BigDecimal comboPriceMax = promotionComboGroup.getComboPriceMax();
        String comboPriceStr = NumberUtil.formatDecimal(comboPrice);

        holder.nameTv.setText(promotionComboGroup.getComboName());

        // Prices are compared by value only, so 2.0 and 2.00 show a single price.
        if (comboPrice.compareTo(comboPriceMax) != 0) {
            // When the lowest and highest combo prices differ, the cell shows a range such as
            // symbol 12 ~ symbol 15; equal prices show a single formatted price.
            holder.priceTv.setText(Constants.currencySymbol + NumberUtil.formatDecimal(comboPrice) + "~" + Constants.currencySymbol + NumberUtil.formatDecimal(comboPriceMax));
        } else {
            holder.priceTv.setText(Constants.currencySymbol + comboPriceStr);
        }

        // 为大图模式的商品项的ImageView设置合适的高度
        ViewGroup.LayoutParams layoutParams = null;
        TableRow.LayoutParams params = null;

        // In big-picture mode the picture gets the height computed in setAvailableWidth and the
        // row wraps its content. In the other modes the whole row is pinned to itemHeight.
        if (pictureMode == 2) {
            layoutParams = holder.pictureIv.getLayoutParams();
            layoutParams.height = productImageHeight;
            holder.pictureIv.setLayoutParams(layoutParams);

            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        }

        // Layout params are set again on every bind because a holder is reused for other
        // positions.
        holder.itemView.setLayoutParams(params);
        holder.itemView.setActivated(true);
        //加载图片
        holder.loadImage(promotionComboGroup);

        // The handler captures the position at bind time and passes it to the KeyHandler as the
        // combo index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comboClickListener.handleKey(position);
            }
        });

        // The picture area gets the same handler, so a tap on it reports the same position as a
        // tap elsewhere on the cell.
        holder.pictureRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comboClickListener.handleKey(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createComboViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComboItem((ComboViewHolder) holder, position);
    }

    /**
     * Inflates the no-picture, small-picture or big-picture layout for pictureMode 0, 1 or 2.
     */
    public ComboViewHolder createComboViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View view = null;
        if (pictureMode == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_main_product_no_picture, parent, false);
        } else if (pictureMode == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_main_product_mini_picture, parent, false);
        } else if (pictureMode == 2) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_main_product_big_picture, parent, false);
        }

        return new ComboViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return comboGroups.size();
    }


    /**
     * Caches the cell's views, looked up by id once when the layout is inflated, so binding does
     * not search the view tree again.
     */
    public class ComboViewHolder extends RecyclerView.ViewHolder {
        TextView priceTv;
        ImageView detailIv;
        TextView nameTv;
        NetworkImageView pictureIv;
        ImageView soldOutIv;
        RelativeLayout pictureRl;

        public ComboViewHolder(View convertView) {
            super(convertView);
            pictureIv = (NetworkImageView) convertView.findViewById(R.id.picture_iv);
            nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            priceTv = (TextView) convertView.findViewById(R.id.price_et);
            detailIv = (ImageView) convertView.findViewById(R.id.detail_iv);
            soldOutIv = (ImageView) convertView.findViewById(R.id.sold_out_iv);
            pictureRl = (RelativeLayout) convertView.findViewById(R.id.picture_rl);

        }

        /**
         * Modes 1 and 2 set the small or the large combo background as both the placeholder and
         * the error image; mode 0 sets neither.
         */
        public void loadImage(SdkPromotionComboGroup promotionComboGroup) {
            String imageUrl = promotionComboGroup.getDefaultImagePath();
            if (pictureMode == 1) {
                pictureIv.setDefaultImageResId(ViewUtils.getComboBgRes(false));
                pictureIv.setErrorImageResId(ViewUtils.getComboBgRes(false));
            } else if (pictureMode == 2) {
                pictureIv.setDefaultImageResId(ViewUtils.getComboBgRes(true));
                pictureIv.setErrorImageResId(ViewUtils.getComboBgRes(true));
            }

            // Tag保存上次加载的图片路径，避免重复加载
            String lastStr = (String) pictureIv.getTag();
            // A blank path clears the picture and forgets the tag, so the next non-blank path
            // always loads.
            if (StringUtils.isBlank(imageUrl)) {
                pictureIv.setImageUrl(null, PosApplication.getImageLoader());
                pictureIv.setTag(null);
            } else if (StringUtils.isBlank(lastStr) || !lastStr.equals(imageUrl)) {
                // Loading happens only when the path differs from the one held in the tag, so
                // rebinding the same combo does not start the request again. The full URL joins
                // the store image base with the formatted path, while the tag keeps the raw path
                // used for that comparison.
                String fullUrl = ApiUrlConfig.getStoreImageUrl() + ImageFileUtils.formatImagePath(imageUrl);

                pictureIv.setImageUrl(fullUrl, PosApplication.getImageLoader());
                pictureIv.setTag(imageUrl);
            }
        }
    }
}
