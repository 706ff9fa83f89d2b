/*
 * Shows a list of products with barcode, name, spec text, stock and an editable quantity. Each
 * row's minus and plus buttons and its quantity field carry the row position and an action code in
 * view tags, and each holder's click listener reads them. Every change is written to
 * GlobalState.checkoutContext.funProducts at that position, then the list is redrawn and a
 * SaleEvent of type 4 is posted on the bus. getView fully rebinds a row only when it shows a new
 * product; otherwise it refreshes just the quantity.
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

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class SearchCheckListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<Product> products;

    private DecimalFormat qtyFormat = new DecimalFormat("00.");

    public SearchCheckListAdapter(Context context, List<Product> products) {
        this.context = context;
        // Keeps the caller's list itself, not a copy. Clicks edit GlobalState funProducts by this
        // row's position, so both lists must share one order.
        this.products = products;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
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
    public View getView(int position, View converView, ViewGroup parent) {
        Product product = products.get(position);

        if (converView == null) {
            converView = inflater.inflate(R.layout.adapter_search_sale_product, parent, false);
        }

        SearchProductViewHolder productViewHolder = (SearchProductViewHolder) converView.getTag();
        if (productViewHolder == null) {
            productViewHolder = new SearchProductViewHolder();
        }

        // A recycled view showing a different product is fully rebound. For the same instance, the
        // displayed number is parsed and compared with the product's quantity, so a change made by
        // the buttons or keyboard updates only that number. For example, 2 on screen against a
        // quantity of 3 calls refreshQty.
        if (productViewHolder.product == null || productViewHolder.product != product) {
            productViewHolder.bindViews(converView);
            productViewHolder.bind(position, product);
            converView.setTag(productViewHolder);
        }else {
            BigDecimal qty = NumberUtil.parseBigDecimal(productViewHolder.pluNumTv.getText().toString());
            LogUtil2.printLong("SearchCheckListAdapter qty = " + qty + ", product.getQty() = " + product.getQty());
            if (qty.compareTo(product.getQty()) != 0) {
                productViewHolder.refreshQty(position);
            }
        }
        // The minimum height is given in pixels.
        converView.setMinimumHeight(60);

        return converView;
    }

    /**
     * Holds one row's views and product, the action codes stored in view tags, and the keyboard
     * popup used for typed quantities.
     */
    private class SearchProductViewHolder {

        ImageView discountIcon;
        TextView barcodeTv;
        TextView pluNameTv;
        TextView pluNumTv;
        TextView amountPriceTv;
        TextView remarkTv;
        TextView tagTv;
        TextView pluSellPriceTv;
        TextView discountTv;

        ImageButton subtractIb;
        ImageButton addIb;

        Product product;

        /**
         * Action codes placed in each control's tag_type tag and compared in qtyClickListener: -1
         * subtracts, 0 opens typed input and 1 adds.
         */
        final int typeSubtract = -1;

        final int typeInput = 0;

        final int TYPE_ADD = 1;

        /**
         * Created on this holder's first quantity tap, then pointed at whichever quantity view is
         * tapped next.
         */
        private NumberKeyboardPopup qtyKeyboard;

        public void bindViews(View convertView) {
            discountIcon = (ImageView) convertView.findViewById(R.id.discount_icon);
            barcodeTv = (TextView) convertView.findViewById(R.id.barcode_tv);
            pluNameTv = (TextView) convertView.findViewById(R.id.plu_name_tv);
            pluNumTv = (TextView) convertView.findViewById(R.id.plu_num_tv);
            amountPriceTv = (TextView) convertView.findViewById(R.id.amount_price_tv);
            remarkTv = (TextView) convertView.findViewById(R.id.remark_tv);
            tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
            pluSellPriceTv = (TextView) convertView.findViewById(R.id.plu_sell_price_tv);
            discountTv = (TextView) convertView.findViewById(R.id.plu_dst_tv);

            subtractIb = (ImageButton) convertView.findViewById(R.id.subtract_ib);
            addIb = (ImageButton) convertView.findViewById(R.id.add_ib);
        }

        private void hideDiscountIcon() {
            discountIcon.setVisibility(View.GONE);
        }

        /**
         * Shows the spec description in tagTv and hides it when empty. The remark view is always
         * hidden in this list.
         */
        private void showTag() {
            String comment = SellingManager.getSpecDescription(product.getSdkProduct());
            if (!TextUtils.isEmpty(comment)) {
                tagTv.setText(comment);
                tagTv.setVisibility(View.VISIBLE);
            } else {
                tagTv.setVisibility(View.GONE);
            }

            remarkTv.setVisibility(View.GONE);
        }

        public void bind(final int position, Product product) {
            this.product = product;

            SdkProduct sdkProduct = product.getSdkProduct();

            hideDiscountIcon();
            barcodeTv.setText(sdkProduct.getBarcode());
            pluNameTv.setText(sdkProduct.getName());
            // Stock appears only for a cashier who passes this permission check; anyone else sees
            // asterisks in its place.
            if (GlobalState.checkCashierAuth(1369619075620456481L)) {
                discountTv.setText(NumberUtil.formatNumber(sdkProduct.getStock()));
            } else {
                discountTv.setText("**");
            }

            pluNumTv.setText(NumberUtil.formatNumber(product.getQty()));

            // Position and action code are stored on each control so the shared listener can tell
            // which row and which change a tap means.
            subtractIb.setTag(R.id.tag_position, position);
            subtractIb.setTag(R.id.tag_type, typeSubtract);
            subtractIb.setOnClickListener(qtyClickListener);

            addIb.setTag(R.id.tag_position, position);
            addIb.setTag(R.id.tag_type, TYPE_ADD);
            addIb.setOnClickListener(qtyClickListener);

            pluNumTv.setTag(R.id.tag_position, position);
            pluNumTv.setTag(R.id.tag_type, typeInput);
            pluNumTv.setOnClickListener(qtyClickListener);

            showTag();
        }

        /**
         * A typed-input tap opens the number keyboard, and the other codes step the quantity by
         * one. A tap on a view missing either tag does nothing.
         */
        View.OnClickListener qtyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Integer position = (Integer) view.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }

                Integer type = (Integer) view.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }

                if (type == typeInput) {
                    if (qtyKeyboard == null) {
                        qtyKeyboard = new NumberKeyboardPopup((TextView) view);
                        qtyKeyboard.setInputType(1);
                    } else {
                        qtyKeyboard.bindInputView((TextView) view);
                    }
                    // The dismiss listener is replaced on every tap, so it writes back to the row
                    // tapped last.
                    qtyKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            String qtyStr = ((TextView) view).getText().toString();
                            LogUtil2.printLong("keyboard position = " + String.valueOf(position));
                            LogUtil2.printLong("keyboard qtyStr = " + qtyStr);
                            // On dismiss, the text left in the view becomes the new quantity, so
                            // "2.5" sets 2.5, while blank text sets zero. Both paths redraw the
                            // list and post the same event.
                            if (!StringUtils.isBlank(qtyStr)) {
                                Product product = GlobalState.checkoutContext.funProducts.get(position);
                                product.setQty(NumberUtil.parseBigDecimal(qtyStr));
                                GlobalState.checkoutContext.funProducts.set(position, product);
                                notifyDataSetChanged();

                                SaleEvent saleEvent = new SaleEvent();
                                saleEvent.setType(4);
                                BusProvider.getInstance().post(saleEvent);
                            } else {
                                Product product = GlobalState.checkoutContext.funProducts.get(position);
                                product.setQty(BigDecimal.ZERO);
                                GlobalState.checkoutContext.funProducts.set(position, product);
                                notifyDataSetChanged();

                                SaleEvent saleEvent = new SaleEvent();
                                saleEvent.setType(4);
                                BusProvider.getInstance().post(saleEvent);
                            }
                        }
                    });
                    qtyKeyboard.show();
                } else {
                    // The current quantity is read from funProducts, so each step applies to the
                    // shared checkout state.
                    BigDecimal qty = GlobalState.checkoutContext.funProducts.get(position).getQty();
                    // Subtracting stops at zero: 1 becomes 0, and a quantity below 1 is left
                    // unchanged.
                    if (type == typeSubtract && qty.compareTo(BigDecimal.ONE) >= 0) {
                        qty = qty.subtract(BigDecimal.ONE);
                        Product product = GlobalState.checkoutContext.funProducts.get(position);
                        product.setQty(qty);
                        GlobalState.checkoutContext.funProducts.set(position, product);
                        // notifyDataSetChanged makes getView compare the shown number with the new
                        // quantity and refresh it.
                        notifyDataSetChanged();

                        SaleEvent saleEvent = new SaleEvent();
                        saleEvent.setType(4);
                        BusProvider.getInstance().post(saleEvent);
                    } else if (type == TYPE_ADD) {
                        // The check comes before adding, so only a quantity below MAX_QTY gets
                        // one more. Further taps then do nothing.
                        if (qty.compareTo(NumberUtil.MAX_QTY) < 0) {
                            qty = qty.add(BigDecimal.ONE);
                            Product product = GlobalState.checkoutContext.funProducts.get(position);
                            product.setQty(qty);
                            GlobalState.checkoutContext.funProducts.set(position, product);
                            notifyDataSetChanged();

                            SaleEvent saleEvent = new SaleEvent();
                            saleEvent.setType(4);
                            BusProvider.getInstance().post(saleEvent);
                        }
                    }
                }
            }
        };

        /**
         * Reads from this adapter's list, not from funProducts, so it relies on both holding the
         * same objects in the same order.
         */
        public void refreshQty(int position) {
            Product product = products.get(position);
            // Only the number is rewritten; the other views keep what bind set.
            pluNumTv.setText(NumberUtil.formatNumber(product.getQty()));
        }
    }
}
