/*
 * Lists candidate products in a ListView, one row per SdkProduct. Each row shows the barcode, an
 * optional goods number, the name, the spec description and the price with a time unit. Holders
 * are stored in the row view's tag and rebound on every getView call. In two sell modes a row is
 * enabled only when one unit is in stock. Display switches come from GlobalState: the full-feature
 * mode shows the goods number, and the special mode chooses which price is shown.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

public class SelectProductAdapter extends BaseAdapter {
    private List<SdkProduct> products;

    public SelectProductAdapter(List<SdkProduct> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_select_product, null);
        }
        // A recycled view carries its holder in its tag, so the view lookups happen only once for
        // each inflated row.
        SelectProductViewHolder holder = (SelectProductViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new SelectProductViewHolder(convertView);
        }
        // Rebound on every call, since the product at a position changes when the list does.
        holder.bindProduct(position);
        convertView.setTag(holder);
        SdkProduct cachedProduct = products.get(position);
        LogUtil2.printLongStr("sdkProduct = " + cachedProduct.getName() + ", stock = " + cachedProduct.getStock());

        // Only in sell modes 1 and 6 is the row enabled according to hasStock for one unit. In
        // other modes the view's enabled state is not changed here.
        if (GlobalState.checkoutContext.sellMode == 1 || GlobalState.checkoutContext.sellMode == 6) {
            if (GlobalState.checkoutContext.hasStock(cachedProduct, BigDecimal.ONE)) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }
        }
        return convertView;
    }

    class SelectProductViewHolder {
        TextView barcodeTv, nameTv, attrTv, sellPriceTv, goodsNumberTv;

        SelectProductViewHolder(View convertView) {
            barcodeTv = (TextView) convertView.findViewById(R.id.barcode_tv);
            nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            attrTv = (TextView) convertView.findViewById(R.id.attr_tv);
            sellPriceTv = (TextView) convertView.findViewById(R.id.sell_price_tv);
            goodsNumberTv = (TextView) convertView.findViewById(R.id.goods_number_tv);
            // This is decided once, when the holder is created, so a recycled row keeps the mode
            // that was active when it was inflated.
            goodsNumberTv.setVisibility(GlobalState.isFullFeatureMode() ? View.VISIBLE : View.GONE);
        }

        void bindProduct(int position) {
            SdkProduct product = products.get(position);
            barcodeTv.setText(product.getBarcode());
            // When attribute4 is null, the text is set to a single space.
            goodsNumberTv.setText(product.getAttribute4() == null ? " " : product.getAttribute4());
            nameTv.setText(product.getName());

            //规格
            String description = SellingManager.getSpecDescription(product);
            // The spec line is hidden with GONE when there is no description, so the row closes
            // up.
            if (!TextUtils.isEmpty(description)) {
                attrTv.setText(description);
                attrTv.setVisibility(View.VISIBLE);
            } else {
                attrTv.setText("");
                attrTv.setVisibility(View.GONE);
            }

            // The time unit is added to the price only for products that have a time attribute.
            // For example, 60 minutes gives "/小时", 1440 gives "/天", and 30 gives "/30分钟".
            String tempUnit = null;
            SyncProductCommonAttribute productCommonAttribute = product.getTimeAttribute();
            if (productCommonAttribute != null) {
                Integer minutesForSalePrice = productCommonAttribute.getMinutesForSalePrice();
                if (minutesForSalePrice == 60) {
                    tempUnit = "小时";
                } else if (minutesForSalePrice == 60 * 24) {
                    tempUnit = "天";
                } else {
                    tempUnit = minutesForSalePrice + "分钟";
                }
            }

            // Special mode shows sellPrice2 and every other mode shows sellPrice, each after the
            // currency symbol and followed by the optional unit.
            if (GlobalState.isSpecialMode()) {
                sellPriceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(product.getSellPrice2()) + (tempUnit == null ? "" : "/" + tempUnit));
            } else {
                sellPriceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(product.getSellPrice()) + (tempUnit == null ? "" : "/" + tempUnit));
            }
        }
    }
}
