/*
 * Lists the products of a sale as ListView rows, each with a row number, a name, a quantity and
 * unit, a tag line and a delete button. getView reuses row views through a holder kept in the view
 * tag. The name and the delete handler are bound again only when the row's Product instance
 * changes, while quantity and tag are refreshed on every call. Sell mode 7 in
 * GlobalState.checkoutContext adds attribute6 to the name and shows the product's discard reason
 * as the tag; other modes show the spec description. Delete taps report the row position to the
 * IndexCallback.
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

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.text.DecimalFormat;
import java.util.List;

public class SaleProductAdapter extends BaseAdapter {
    private Context context;

    /**
     * The list is held by reference, so the caller's changes show after the adapter is notified.
     */
    private List<Product> products;

    private IndexCallback itemDeleteListener;
    private LayoutInflater inflater;

    /**
     * Formats the one-based row number with at least two digits and a trailing dot: position 0
     * shows 01., position 11 shows 12., and position 99 shows 100.
     */
    private DecimalFormat indexFormat = new DecimalFormat("00.");

    /**
     * Row holder kept in the row view's tag; product records which Product the views were last
     * bound to.
     */
    private class ProductViewHolder {
        TextView noTv;
        TextView nameTv;
        TextView qtyTv;
        TextView amountTv;
        TextView remarkTv;
        TextView tagTv;
        ImageView discountIcon;
        ImageButton deleteButton;

        Product product;

        public void bindViews(View view) {
            discountIcon = (ImageView) view.findViewById(R.id.discount_icon);

            noTv = (TextView) view.findViewById(R.id.no_tv);
            nameTv = (TextView) view.findViewById(R.id.plu_name_tv);
            qtyTv = (TextView) view.findViewById(R.id.plu_num_tv);
            amountTv = (TextView) view.findViewById(R.id.amount_price_tv);
            remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            tagTv = (TextView) view.findViewById(R.id.tag_tv);
            deleteButton = (ImageButton) view.findViewById(R.id.del_ib);
        }

        private void hideDiscountIcon() {
            discountIcon.setVisibility(View.GONE);
        }

        /**
         * Reads the holder's product, so it gives a valid result only after bindProduct has run
         * for this row.
         */
        private void updateTagView() {
            // 模式7时显示手工作废的原因至Tag上

            if (GlobalState.checkoutContext.sellMode == 7) {
                SyncDiscardReason discardReason = product.getSyncDiscardReason();
                if (discardReason != null) {
                    tagTv.setText(discardReason.getDetail());
                    tagTv.setVisibility(View.VISIBLE);
                } else {
                    tagTv.setText("");
                    tagTv.setVisibility(View.GONE);
                }
            } else {
                // 其他模式显示商品说明至Tag上
                String description = SellingManager.getSpecDescription(product.getSdkProduct());
                // When the spec description from SellingManager is empty the tag view is hidden,
                // and its old text is left in place since it is not shown.
                if (!TextUtils.isEmpty(description)) {
                    tagTv.setText(description);
                    tagTv.setVisibility(View.VISIBLE);
                } else {
                    tagTv.setVisibility(View.GONE);
                }

                remarkTv.setVisibility(View.GONE);
            }

            // 不展示商品备注
            remarkTv.setVisibility(View.GONE);
        }

        public void bindProduct(final int position, Product promotionProduct) {
            product = promotionProduct;
            final SdkProduct sdkProduct = promotionProduct.getSdkProduct();

            hideDiscountIcon();

            noTv.setText(indexFormat.format(position + 1) + "");

            if (GlobalState.checkoutContext.sellMode == 7) {
                // In mode 7 a non-empty attribute6 is appended in parentheses, so name N with
                // attribute6 A shows as N(A).
                if (!TextUtils.isEmpty(sdkProduct.getAttribute6())) {
                    nameTv.setText(sdkProduct.getName() + "(" + sdkProduct.getAttribute6() + ")");
                } else {
                    nameTv.setText(sdkProduct.getName());
                }
            } else {
                nameTv.setText(sdkProduct.getName());
            }

            // The quantity view is cleared here; bindAmountView shows the quantity and unit in
            // amountTv instead.
            qtyTv.setText("");
            deleteButton.setImageResource(R.drawable.qty_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after the row
                    // was bound still receives the click. When KeyboardUtil.isFastClick() is true
                    // the click is dropped. The index reported is the position captured when the
                    // row was bound.
                    if (itemDeleteListener != null) {
                        if (KeyboardUtil.isFastClick()) {
                            return;
                        }
                        itemDeleteListener.onIndexChanged(position);
                    }
                }
            });
        }
    }


    /**
     * Gets the LayoutInflater from the context's LAYOUT_INFLATER_SERVICE once, for all rows.
     */
    public SaleProductAdapter(Context c, List<Product> products) {
        this.context = c;
        this.products = products;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItemDeleteListener(IndexCallback itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (products != null) {
            return products.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    // 绑定数量及单位
    private void bindAmountView(ProductViewHolder holder, Product promotionProduct) {
        // Builds the formatted quantity followed directly by the unit name, with no separator; a
        // blank unit name adds nothing.
        StringBuilder sb = new StringBuilder(6);
        sb.append(NumberUtil.formatDecimal(promotionProduct.getQty()));

        if (!StringUtils.isBlank(promotionProduct.getProductUnitName())) {
            sb.append(promotionProduct.getProductUnitName());
        }

        // 设置amountTv
        holder.amountTv.setText(sb.toString());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder = null;
        View view = convertView;
        Product promotionProduct = products.get(position);
        // A new row is inflated only when there is no view to reuse. A reused view brings its
        // holder back from the tag, and a missing holder is created.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_sale_product, parent, false);
            view = convertView;
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        if (holder == null) {
            holder = new ProductViewHolder();
        }

        // Views are looked up and the row bound again only when the holder has no product yet or
        // shows a different Product instance, compared by identity. The holder is stored in the
        // tag at that point.
        if (holder.product == null || holder.product != promotionProduct) {
            holder.bindViews(convertView);
            holder.bindProduct(position, promotionProduct);
            view.setTag(holder);
        }

        // Quantity and tag text are refreshed on every call, so changes to the same Product
        // instance show without the full bind above.
        bindAmountView(holder, promotionProduct);
        holder.updateTagView();

        // setMinimumHeight takes pixels, so this is 60 px regardless of screen density.
        view.setMinimumHeight(60);
        return view;
    }

}
