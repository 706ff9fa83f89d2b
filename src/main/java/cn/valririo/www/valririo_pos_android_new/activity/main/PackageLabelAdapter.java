/*
 * Shows a five-row print panel for the first product in GlobalState.checkoutContext.funProducts:
 * four read-only rows (name, unit price, quantity, subtotal) and a fifth row that edits how many
 * package labels to print, from 1 to 5. The adapter caches that product and its SdkProduct, and
 * the constructor and notifyDataSetChanged refresh the cache from the shared list in the same way.
 * When the print count drops to zero or below, the print-count row removes the product from
 * funProducts and calls notifyDataSetChanged. The panel then shows the next product, or becomes
 * empty once the list runs out.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

/**
 * A single-product adapter whose row count is fixed, so getView chooses each row's layout and
 * content from the position alone.
 */
public class PackageLabelAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Both cached fields are null exactly when funProducts is empty, and getCount then returns 0,
     * so getView never reads them while they are null.
     */
    private Product product;
    private SdkProduct sdkProduct;

    public PackageLabelAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (ListUtil.isNotEmpty(GlobalState.checkoutContext.funProducts)) {
            product = GlobalState.checkoutContext.funProducts.get(0);
            sdkProduct = product.getSdkProduct();
        } else {
            product = null;
            sdkProduct = null;
        }
    }

    @Override
    public int getCount() {
        // Four info rows plus one print-count row; nothing is shown when there is no product.
        return product == null ? 0 : 5;
    }

    @Override
    public Object getItem(int position) {
        // The item is just the boxed position, because every row describes the same cached
        // product.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Rows 0 to 3 share one key/value layout, and row 4 uses the print-count layout.
        if (position < 4) {
            view = inflater.inflate(R.layout.adapter_package_label_print, parent, false);

            TextView keyTv = view.findViewById(R.id.key_tv);
            TextView valueTv = view.findViewById(R.id.value_tv);

            switch (position) {
                case 0:
                    keyTv.setText(R.string.product_name);
                    valueTv.setText(sdkProduct.getName());
                    break;
                case 1:
                    keyTv.setText(R.string.self_sell_price);
                    String baseUnitName = null;
                    // The "/unit" suffix appears only when industryIndex is 7. Otherwise
                    // baseUnitName stays null and the price shows bare.
                    if (AppSettings.industryIndex == 7) {
                        baseUnitName = product.getBaseUnitName();
                    }
                    valueTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(sdkProduct.getSellPrice()) + (StringUtils.isBlank(baseUnitName) ? "" : ("/" + baseUnitName)));
                    break;
                case 2:
                    keyTv.setText(R.string.qty);
                    valueTv.setText(NumberUtil.formatNumber(product.getQty()));
                    break;
                case 3:
                    keyTv.setText(R.string.subtotal);
                    // The subtotal is the cart quantity times the sell price, for example 2 × 3.50
                    // = 7.00, passed through NumberUtil.formatNumber. Unlike row 1, it never shows
                    // a unit suffix.
                    valueTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(product.getQty().multiply(sdkProduct.getSellPrice())));
                    break;
            }
        } else {
            view = inflater.inflate(R.layout.adapter_package_label_print_qty, parent, false);
            ImageButton subtractIb = view.findViewById(R.id.subtract_ib);
            ImageButton addIb = view.findViewById(R.id.add_ib);
            final TextView qtyTv = view.findViewById(R.id.qty_tv);
            // The counter starts from the product's stored print count. From here on the TextView
            // text is what each click parses, and setPrintCnt keeps the product in step with it.
            qtyTv.setText(String.valueOf(product.getPrintCnt()));

            // One listener serves the minus button, the plus button and the count text; a tap on
            // the text falls into the last branch.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.subtract_ib) {
                        try {
                            // Unparseable text makes Integer.valueOf throw. The catch then resets
                            // both the text and the product to 1.
                            Integer qty = Integer.valueOf(qtyTv.getText().toString());
                            // Going below 1 removes the product instead of showing 0; for example,
                            // "1" becomes removal, while "3" becomes 2.
                            if (qty <= 1) {
                                // Index 0 is the product this adapter shows, because the
                                // constructor and notifyDataSetChanged always read get(0).
                                GlobalState.checkoutContext.funProducts.remove(0);
                                notifyDataSetChanged();
                            } else {
                                qty = qty - 1;
                                product.setPrintCnt(qty);
                                qtyTv.setText(String.valueOf(qty));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            PosApplication.getInstance().showResToastShort(R.string.qty_error);
                            qtyTv.setText("1");
                            product.setPrintCnt(1);
                        }
                    } else if (v.getId() == R.id.add_ib) {
                        try {
                            // The increment is checked before it is stored, so "5" would become 6.
                            // That is refused with a toast, and the text and count stay at 5.
                            Integer qty = Integer.valueOf(qtyTv.getText().toString()) + 1;
                            if (qty > 5) {
                                PosApplication.getInstance().showResToastShort(R.string.pack_label_print_max_cnt);
                                return;
                            }

                            product.setPrintCnt(qty);

                            qtyTv.setText(String.valueOf(qty));
                        } catch (Exception e) {
                            e.printStackTrace();
                            PosApplication.getInstance().showResToastShort(R.string.qty_error);
                            qtyTv.setText("1");
                            product.setPrintCnt(1);
                        }
                    } else {
                        NumberKeyboardPopup pop = new NumberKeyboardPopup(qtyTv);
                        pop.setInputType(1);
                        // The keyboard writes into qtyTv, and the typed value is read back only
                        // when the popup closes.
                        pop.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                            @Override
                            public void onDismiss() {
                                try {
                                    Integer qty = Integer.valueOf(qtyTv.getText().toString());
                                    if (qty > 0) {
                                        // Larger inputs are clamped, not rejected; for example,
                                        // typing 8 stores and shows 5.
                                        if (qty > 5) {
                                            PosApplication.getInstance().showResToastShort(R.string.pack_label_print_max_cnt);
                                            qty = 5;
                                            qtyTv.setText(String.valueOf(qty));
                                        }
                                        product.setPrintCnt(qty);
                                    } else {
                                        GlobalState.checkoutContext.funProducts.remove(0);
                                        notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    PosApplication.getInstance().showResToastShort(R.string.input_error);
                                    qtyTv.setText("1");
                                    product.setPrintCnt(1);
                                }
                            }
                        });
                        pop.setAnchorView(qtyTv);
                        pop.show();
                    }
                }
            };

            subtractIb.setOnClickListener(onClickListener);
            addIb.setOnClickListener(onClickListener);
            qtyTv.setOnClickListener(onClickListener);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        if(ListUtil.isNotEmpty(GlobalState.checkoutContext.funProducts)){
            product = GlobalState.checkoutContext.funProducts.get(0);
            sdkProduct = product.getSdkProduct();
        } else {
            product = null;
            sdkProduct = null;
        }

        super.notifyDataSetChanged();
    }
}
