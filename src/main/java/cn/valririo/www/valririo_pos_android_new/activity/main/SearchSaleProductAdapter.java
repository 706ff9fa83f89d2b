/*
 * Lists the products being sold, each with barcode, name, quantity, spec tag and either a unit
 * name or a discard reason. The user changes a quantity with the minus and plus buttons or by
 * tapping the quantity to type on a NumberKeyboardPopup. Every change writes to
 * GlobalState.checkoutContext.funProducts at the row's position and removes the product when its
 * quantity reaches zero. It then calls notifyDataSetChanged and posts a SaleEvent of type 4 on the
 * bus. Rows are drawn from the adapter's own products list while edits index funProducts, so the
 * two lists must match position for position.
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
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.cart.SellingManager;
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

public class SearchSaleProductAdapter extends BaseAdapter {

    private Context context;
    private List<Product> products;
    private LayoutInflater inflater;
    private DecimalFormat numberFormat = new DecimalFormat("00.");

    public SearchSaleProductAdapter(Context context, List<Product> products) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SearchSaleViewHolder viewHolder;
        // getCount returns 0 for a null list, so this is only reached with a non-null list.
        Product product = products.get(position);

        if (convertView == null) {
            view = inflater.inflate(R.layout.adapter_search_sale_product, parent, false);
        } else {
            view = convertView;
        }

        // The holder lives in the row's tag; a newly inflated view has none and gets a fresh one.
        viewHolder = (SearchSaleViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SearchSaleViewHolder();
        }
        // 只刷新qty
        if (viewHolder.product != null && viewHolder.product == product) {
            // This is the same Product instance as last time (compared by identity), so only the
            // quantity text and the position tags can be stale. compareTo ignores scale, so a text of "2" matches a
            // quantity of 2.00 and skips the refresh.
            BigDecimal viewQty = NumberUtil.parseBigDecimal(viewHolder.pluNumTv.getText().toString());
            // refreshQty reads the quantity from products at this position, which in this branch
            // is the same object as the holder's product.
            if (viewQty.compareTo(product.getQty()) != 0) {
                viewHolder.refreshQty(position);
            }
            // The position tags are refreshed even when the quantity is unchanged, because a
            // removal above this row shifts its index and the click listener reads the index from
            // these tags.
            viewHolder.subtractButton.setTag(R.id.tag_position, position);
            viewHolder.addButton.setTag(R.id.tag_position, position);
            viewHolder.pluNumTv.setTag(R.id.tag_position, position);
        } else {
            // A new view or a different product needs the full bind, which also sets the type tags
            // and the click listener, before the holder is attached to the view.
            viewHolder.bindViews(view);
            viewHolder.bind(position, product);
            view.setTag(viewHolder);
        }
        // The tag and the unit or discard-reason text are recomputed on every call, including the
        // quantity-only path.
        viewHolder.bindTag();
        viewHolder.bindUnitName();

        // The value is in pixels.
        view.setMinimumHeight(60);

        return view;
    }

    private class SearchSaleViewHolder {
        Product product;
        TextView barcodeTv;
        TextView pluNameTv;
        TextView pluNumTv;
        TextView amountPriceTv;
        TextView tagTv;
        TextView remarkTv;
        ImageButton subtractButton;
        ImageButton addButton;
        ImageView discountIcon;
        TextView sellPriceTv;
        TextView dstTv;

        /**
         * These values go into the tag_type tag of the minus button, the quantity text and the
         * plus button, and the click listener uses them to pick the action.
         */
        final int TYPE_SUBTRACT = -1;
        final int TYPE_EDIT = 0;
        final int TYPE_ADD = 1;
        /**
         * One popup per holder, created on the first quantity tap and then pointed at whichever
         * quantity view is tapped.
         */
        private NumberKeyboardPopup keyboard;
        /**
         * Shared by the three clickable views of the row; all the state it needs comes from the
         * clicked view's tags.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Integer position = (Integer) v.getTag(R.id.tag_position);
                // A missing position, or one at or past the end of the list after a removal,
                // ignores the click.
                if (position == null || position >= products.size()) {
                    return;
                }
                Integer type = (Integer) v.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }

                if (type == TYPE_EDIT) {
                    if (keyboard == null) {
                        keyboard = new NumberKeyboardPopup((TextView) v);
                        keyboard.setInputType(0);
                    } else {
                        keyboard.bindInputView((TextView) v);
                    }
                    // The dismiss listener is replaced on each tap so it captures the view and
                    // position of this tap, not an earlier one.
                    keyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // On dismiss, blank text or a value that compares equal to zero
                            // removes the product, and any other value becomes its quantity; for
                            // example "3" sets the quantity to 3, while "0" or "0.00" removes the
                            // row.
                            String qtyStr = ((TextView) v).getText().toString();
                            LogUtil2.printLong("keyboard position = " + position);
                            LogUtil2.printLong("keyboard qtyStr = " + qtyStr);
                            if (!StringUtils.isBlank(qtyStr)) {
                                BigDecimal qty = NumberUtil.parseBigDecimal(qtyStr);
                                if (qty.compareTo(BigDecimal.ZERO) == 0) {
                                    // intValue() makes Java pick List.remove(int), which removes
                                    // by index, instead of remove(Object), which would look for an
                                    // Integer element.
                                    GlobalState.checkoutContext.funProducts.remove(position.intValue());
                                } else {
                                    Product product = GlobalState.checkoutContext.funProducts.get(position);
                                    product.setQty(qty);
                                    // setQty has already changed the object in the list; the set
                                    // puts the same object back at the same index.
                                    GlobalState.checkoutContext.funProducts.set(position, product);
                                }
                                // The list is refreshed before the event is posted, so listeners
                                // run after the rows have been redrawn from the updated data.
                                SearchSaleProductAdapter.this.notifyDataSetChanged();
                                SaleEvent saleEvent = new SaleEvent();
                                saleEvent.setType(4);
                                BusProvider.getInstance().post(saleEvent);
                            } else {
                                GlobalState.checkoutContext.funProducts.remove(position.intValue());
                                SearchSaleProductAdapter.this.notifyDataSetChanged();
                                SaleEvent saleEvent = new SaleEvent();
                                saleEvent.setType(4);
                                BusProvider.getInstance().post(saleEvent);
                            }
                        }
                    });
                    // The return keeps the minus and plus logic below from running for a quantity
                    // tap.
                    keyboard.show();
                    return;
                }

                // The current quantity is read from funProducts, the same list the update below
                // writes to.
                final BigDecimal adjustQty = GlobalState.checkoutContext.funProducts.get(position).getQty();

                if (type == TYPE_SUBTRACT) {
                    // Minus works only when the quantity is at least 1; for example 3 becomes 2, 1
                    // becomes 0 and the product is removed, and 0.5 is left unchanged.
                    if (adjustQty.compareTo(BigDecimal.ONE) >= 0) {
                        final BigDecimal subtractQty = adjustQty.subtract(BigDecimal.ONE);
                        if (subtractQty.compareTo(BigDecimal.ZERO) == 0) {
                            GlobalState.checkoutContext.funProducts.remove(position.intValue());
                        } else {
                            Product product = GlobalState.checkoutContext.funProducts.get(position);
                            product.setQty(subtractQty);
                            GlobalState.checkoutContext.funProducts.set(position, product);
                        }
                        SearchSaleProductAdapter.this.notifyDataSetChanged();
                        SaleEvent saleEvent = new SaleEvent();
                        saleEvent.setType(4);
                        BusProvider.getInstance().post(saleEvent);
                    }
                } else if (type == TYPE_ADD) {
                    // Add is allowed while qty < MAX_QTY.
                    if (adjustQty.compareTo(NumberUtil.MAX_QTY) < 0) {
                        // Adds exactly one, so a quantity of 2.5 becomes 3.5; the check above runs
                        // on the value before the addition.
                        final BigDecimal addQty = adjustQty.add(BigDecimal.ONE);
                        Product product = GlobalState.checkoutContext.funProducts.get(position);
                        product.setQty(addQty);
                        GlobalState.checkoutContext.funProducts.set(position, product);
                        SearchSaleProductAdapter.this.notifyDataSetChanged();
                        SaleEvent saleEvent = new SaleEvent();
                        saleEvent.setType(4);
                        BusProvider.getInstance().post(saleEvent);
                    }
                }
            }
        };

        /**
         * Must run before bind, bindTag or bindUnitName, since they all write to the views found
         * here.
         */
        public void bindViews(View view) {
            discountIcon = (ImageView) view.findViewById(R.id.discount_icon);
            barcodeTv = (TextView) view.findViewById(R.id.barcode_tv);
            pluNameTv = (TextView) view.findViewById(R.id.plu_name_tv);
            pluNumTv = (TextView) view.findViewById(R.id.plu_num_tv);
            amountPriceTv = (TextView) view.findViewById(R.id.amount_price_tv);
            remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            tagTv = (TextView) view.findViewById(R.id.tag_tv);
            sellPriceTv = (TextView) view.findViewById(R.id.plu_sell_price_tv);
            dstTv = (TextView) view.findViewById(R.id.plu_dst_tv);
            subtractButton = (ImageButton) view.findViewById(R.id.subtract_ib);
            addButton = (ImageButton) view.findViewById(R.id.add_ib);
        }

        private void hideDiscountIcon() {
            discountIcon.setVisibility(View.GONE);
        }

        /**
         * TextUtils.isEmpty treats null as empty, so a product without a spec description hides
         * the tag; the remark view is always hidden.
         */
        private void bindTag() {
            String description = SellingManager.getSpecDescription(product.getSdkProduct());
            if (!TextUtils.isEmpty(description)) {
                tagTv.setText(description);
                tagTv.setVisibility(View.VISIBLE);
            } else {
                tagTv.setVisibility(View.GONE);
            }
            remarkTv.setVisibility(View.GONE);
        }

        /**
         * When there is no value, each branch clears the text as well as hiding the view, so a
         * recycled row does not keep the previous product's text.
         */
        private void bindUnitName() {
            // sell mode 7 shows the discard reason in place of the unit name
            if (GlobalState.checkoutContext.sellMode == 7) {
                SyncDiscardReason discardReason = product.getSyncDiscardReason();
                if (discardReason != null) {
                    dstTv.setText(discardReason.getDetail());
                    dstTv.setVisibility(View.VISIBLE);
                } else {
                    dstTv.setText("");
                    dstTv.setVisibility(View.GONE);
                }
            } else {
                String unitName = product.getProductUnitName();
                if (StringUtils.isBlank(unitName)) {
                    dstTv.setText("");
                    dstTv.setVisibility(View.GONE);
                } else {
                    dstTv.setText(unitName);
                    dstTv.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Binds the whole row, tags each of the three clickable views with its position and action
         * type, and attaches the shared listener.
         */
        public void bind(int position, Product product) {
            this.product = product;
            SdkProduct sdkProduct = product.getSdkProduct();
            hideDiscountIcon();

            barcodeTv.setText(sdkProduct.getBarcode());
            pluNameTv.setText(sdkProduct.getName());
            // NumberUtil.format writes the text that getView later parses back to decide whether
            // the quantity needs a refresh.
            pluNumTv.setText(NumberUtil.format(product.getQty()));

            subtractButton.setTag(R.id.tag_position, position);
            subtractButton.setTag(R.id.tag_type, TYPE_SUBTRACT);
            subtractButton.setOnClickListener(clickListener);

            addButton.setTag(R.id.tag_position, position);
            addButton.setTag(R.id.tag_type, TYPE_ADD);
            addButton.setOnClickListener(clickListener);

            pluNumTv.setTag(R.id.tag_position, position);
            pluNumTv.setTag(R.id.tag_type, TYPE_EDIT);
            pluNumTv.setOnClickListener(clickListener);
        }

        /**
         * Only the quantity text changes here; the position tags are updated separately in
         * getView.
         */
        public void refreshQty(int position) {
            Product product1 = products.get(position);
            pluNumTv.setText(NumberUtil.format(product1.getQty()));
        }
    }

}
