/*
 * Shows the self-checkout basket: each row gives a line's name, quantity, subtotal, unit price and
 * discount, with minus and plus buttons and a discount icon. getView binds rows from the adapter's
 * products list. The buttons act on GlobalState.checkoutContext.sellingData.products at the tagged
 * position, so that list and the adapter's list must share the same order. Quantity changes go
 * through checkoutContext.removeAt or setProductAtPosition. A successful increase is also passed
 * to SelfMainActivity.uploadSweepCode.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.List;

//自助收银每个商品的显示
public class SelfSaleProductAdapter extends BaseAdapter {
    private Context context;
    /**
     * Rows are read from this list by position in getView, so getItem and getItemId do not return
     * items.
     */
    private List<Product> products;
    private LayoutInflater inflater;

    public SelfSaleProductAdapter(Context context, List<Product> products) {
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Views are looked up once per holder, and the row is rebound on every call. The discount icon
     * is refreshed on every call.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Product product = products.get(position);// 一个商品对象
        if (view == null) {//不存在与缓存中需要创建
            view = inflater.inflate(R.layout.adapter_self_sale_product, parent, false);
        }
        SelfSaleViewHolder holder = (SelfSaleViewHolder) view.getTag();
        if (holder == null) {
            holder = new SelfSaleViewHolder();
        }

        // A new holder has no product until bind() sets one, so a null product marks a holder
        // whose views still need looking up and that still has to be stored in the view's tag.
        if (holder.product == null) {
            holder.bindViews(view);
            view.setTag(holder);
        }
        holder.bind(position, product);

        holder.updateDiscountIcon(product);

        return view;
    }

    private class SelfSaleViewHolder {
        /**
         * 表示减号的type
         */
        final int TYPE_SUB = -1;
        /**
         * 表示加号的type
         */
        final int TYPE_ADD = 1;

        TextView nameTv,// 名称
                qtyTv,// 数量
                subtotalTv, priceTv, discountTv;// 总价
        ImageView subIv,// 减
                addIv,// 加
                discountIv;
        Product product;

        public void bindViews(View convertView) {
            nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            qtyTv = (TextView) convertView.findViewById(R.id.num_tv);
            subtotalTv = (TextView) convertView.findViewById(R.id.subtotal_tv);
            priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            discountTv = (TextView) convertView.findViewById(R.id.discount_tv);

            subIv = (ImageView) convertView.findViewById(R.id.sub_tv);
            addIv = (ImageView) convertView.findViewById(R.id.add_tv);
            discountIv = (ImageView) convertView.findViewById(R.id.discount_iv);
        }

        public void bind(int position, Product product) {
            this.product = product;
            SdkProduct sp = product.getSdkProduct();
            nameTv.setText(product.getSdkProduct().getName());
            qtyTv.setText(product.getQty() + "");

            // When no amount is set, the subtotal is quantity times sell price. For example, 3 at
            // 2.50 gives 7.50 before formatting.
            BigDecimal amount = product.getAmount();
            String subtotalStr;
            if (amount != null) {
                subtotalStr = NumberUtil.formatNumber(amount);
                subtotalTv.setText(Constants.currencySymbol + subtotalStr);
            } else {
                subtotalStr = NumberUtil.formatNumber(product.getQty().multiply(product.getSdkProduct().getSellPrice()));
                subtotalTv.setText(Constants.currencySymbol + subtotalStr);
            }

            priceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(sp.getSellPrice()));
            discountTv.setText(NumberUtil.formatDiscount(KeyboardUtil.normalizeDiscount(product.getPromotionDiscount()), "100"));

            // 为减号ImageView设置数据
            subIv.setTag(R.id.tag_position, Integer.valueOf(position));
            subIv.setTag(R.id.tag_type, TYPE_SUB);
            subIv.setOnClickListener(clickListener);

            // 为加号ImageView设置数据
            addIv.setTag(R.id.tag_position, Integer.valueOf(position));
            addIv.setTag(R.id.tag_type, TYPE_ADD);
            addIv.setOnClickListener(clickListener);
        }

        private boolean updateDiscountIcon(Product product) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            // The icon shows unless the list is null or is exactly [NONE]. For example, [NONE]
            // hides it, [NONE, another type] shows it, and an empty list shows it because its size
            // is not 1.
            if (discountTypes != null && (discountTypes.size() != 1 || !discountTypes.contains(DiscountType.NONE))) {
                // 有员工打折
                // 有活动
                discountIv.setVisibility(View.VISIBLE);
                return true;
            } else {
                discountIv.setVisibility(View.GONE);
                return false;
            }
        }

        /**
         * Created once per holder and shared by both buttons, which are told apart by their tag
         * values.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come too quickly in a row are ignored, so a double tap does not
                // change the quantity twice.
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }

                Integer tag = (Integer) v.getTag(R.id.tag_type);
                if (tag == null) {
                    return;
                }

                // Quantity is read from the basket entry at the tagged position, not from the
                // holder's product. Minus needs a quantity of at least 1, and plus needs a
                // quantity below NumberUtil.MAX_QTY.
                BigDecimal qty = GlobalState.checkoutContext.sellingData.products.get(position).getQty();

                if (tag == TYPE_SUB) {
                    // 减
                    if (qty.compareTo(BigDecimal.ONE) >= 0) {
                        qty = qty.subtract(BigDecimal.ONE);
                        // 数量1个时，再减去只有删除商品
                        if (qty.compareTo(BigDecimal.ZERO) == 0) {
                            GlobalState.checkoutContext.removeAt(position);
                        } else {
                            Product product = GlobalState.checkoutContext.sellingData.products.get(position);
                            product.setQty(qty);
                            GlobalState.checkoutContext.setProductAtPosition(product, position, true, true);
                        }
                    }
                } else if (tag == TYPE_ADD) {
                    // 加
                    if (qty.compareTo(NumberUtil.MAX_QTY) < 0) {
                        // 对商品进行修改 更新到购物篮
                        Product product = GlobalState.checkoutContext.sellingData.products.get(position);
                        // The stock check asks for one more unit. Only when it passes is the
                        // quantity raised, written back and uploaded.
                        if (GlobalState.checkoutContext.hasStock(product.getSdkProduct(), BigDecimal.ONE)) {
                            product.setQty(qty.add(BigDecimal.ONE));
                            GlobalState.checkoutContext.setProductAtPosition(product, position, true, true);

                            SelfMainActivity.uploadSweepCode(product, context);
                        } else {
                            qty = qty.add(BigDecimal.ONE);
                            product.deepCopy().setQty(qty);
                            // When stock runs short, the basket line is not written back and a
                            // short stock-not-enough toast is shown.
                            PosApplication.getInstance().showResToastShort(R.string.stock_not_enough);
                        }
                    }
                }
            }
        };
    }
}
