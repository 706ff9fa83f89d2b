/*
 * Turns a list of Product into cart rows for a ListView. getView inflates or reuses a row and
 * hands it to ViewHolder2, which looks up the child views and fills in the row number, name,
 * stock, quantity with unit, and spec tag. The delete button reports the row's position through
 * IndexCallback. The global checkout context and cashier permission decide whether the stock
 * column is visible and whether it shows a number.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 商品信息列表适配器
 */
public class ProductListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept by reference, not copied, so rows show the list's contents at the moment getView runs;
     * a null list yields zero rows.
     */
    private List<Product> products;

    /**
     * Pattern "00." pads to two digits and adds a dot: position 0 shows "01.", position 11 shows
     * "12.", position 99 shows "100.".
     */
    private DecimalFormat indexFormat = new DecimalFormat("00.");
    /**
     * Receives the position of a row whose delete button was pressed; while null, clicks do
     * nothing.
     */
    private IndexCallback itemListener;

    public ProductListAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItemListener(IndexCallback itemListener) {
        this.itemListener = itemListener;
    }

    public int getCount() {
        if (null != products) {
            return products.size();
        }
        return 0;
    }

    /**
     * 使用viewHolder优化
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position must be valid for products, since the lookup happens before any view work.
        Product product = products.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_sale_product, parent, false);
        }

        ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder2();
        }

        // Rebound on every call, since the row number, quantity and delete position must follow
        // the product now at this position. The holder is stored as the tag after binding.
        viewHolder.bindViews(convertView);
        viewHolder.bind(position, product);
        convertView.setTag(viewHolder);

        // The value is in pixels and is applied to every row, new or recycled.
        convertView.setMinimumHeight(60);
        return convertView;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Every bind resets the discount icon, stock visibility, tag and remark, so a recycled row
     * never keeps state from the product it showed before.
     */
    private class ViewHolder2 {
        public ImageView discountIcon;
        public TextView noText;
        public TextView nameText;
        public TextView tagText;
        public TextView qtyText;
        public TextView amountText;
        public TextView remarkText;
        public ImageButton deleteButton;

        public void bindViews(View view) {
            discountIcon = (ImageView) view.findViewById(R.id.discount_icon);
            noText = (TextView) view.findViewById(R.id.no_tv);
            nameText = (TextView) view.findViewById(R.id.plu_name_tv);
            qtyText = (TextView) view.findViewById(R.id.plu_num_tv);
            amountText = (TextView) view.findViewById(R.id.amount_price_tv);
            remarkText = (TextView) view.findViewById(R.id.remark_tv);
            tagText = (TextView) view.findViewById(R.id.tag_tv);
            deleteButton = (ImageButton) view.findViewById(R.id.del_ib);
        }



        private void hideDiscountIcon() {
            discountIcon.setVisibility(View.GONE);
        }

        /**
         * The spec text is shown only when non-empty, and TextUtils.isEmpty also treats null as
         * empty; the remark line is hidden on every bind.
         */
        private void showTag(SdkProduct sdkProduct) {
            String tag = SellingManager.getSpecDescription(sdkProduct);
            if (!TextUtils.isEmpty(tag)) {
                tagText.setText(tag);
                tagText.setVisibility(View.VISIBLE);
            } else {
                tagText.setVisibility(View.GONE);
            }
            remarkText.setVisibility(View.GONE);
        }


        public void bind(final int position, Product product) {
            final SdkProduct sdkProduct = product.getSdkProduct();
            hideDiscountIcon();
            noText.setText("" + indexFormat.format(position+1));
            nameText.setText(sdkProduct.getName());
            // Sell mode 3 with combined categories hides the stock column. INVISIBLE keeps its
            // space so the other columns stay aligned, and the text below is still set.
            if (GlobalState.checkoutContext.sellMode == 3 &&
                    GlobalState.checkoutContext.isCategoryCombined) {
                qtyText.setVisibility(View.INVISIBLE);
            } else {
                qtyText.setVisibility(View.VISIBLE);
            }
            // Stock is shown only if the cashier passes this permission check; otherwise the
            // column reads "**".
            if (GlobalState.checkCashierAuth(1369619075620456481L)) {
                qtyText.setText(NumberUtil.formatNumber(sdkProduct.getStock()));
            } else {
                qtyText.setText("**");
            }
            Integer flag = product.getFlag();
            // For this flag value the amount column shows the recovery string instead of quantity
            // and unit.
            if (flag != null && flag == -993684) {
                amountText.setText(R.string.recovery);
            } else {
                // The unit follows the quantity with no space and is left out when blank, e.g.
                // quantity 2 and unit "kg" give "2kg"; the 6 is only the starting capacity.
                StringBuilder amountSb = new StringBuilder(6);
                amountSb.append(NumberUtil.formatNumber(product.getQty()));
                if (!StringUtils.isBlank(product.getProductUnitName())) {
                    amountSb.append(product.getProductUnitName());
                }
                amountText.setText(amountSb.toString());
            }
            deleteButton.setImageResource(R.drawable.qty_delete);
            // A fresh listener is set on each bind, so the captured position follows the row's
            // current place in the list.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onIndexChanged(position);
                    }
                }
            });
            showTag(sdkProduct);


        }
    }


}
