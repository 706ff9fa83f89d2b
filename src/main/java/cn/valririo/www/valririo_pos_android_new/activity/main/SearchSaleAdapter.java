/*
 * Lists cart lines found by a product search, one row per Product, with controls to step or type a
 * quantity and to type a per-unit discounted price. Each click reads the row's position and action
 * type from view tags and edits the line at that position in the global checkout context rather
 * than in the adapter's own list. When stock is short, the change is handed to the main activity
 * to deduct from a case product. Price edits are limited by the logged-in cashier's price
 * authority and lowest discount and price; a cashier authorisation dialog can supply another
 * cashier's limits, after which the edit is retried.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class SearchSaleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Product> products;
    private DecimalFormat numberFormat = new DecimalFormat("00.");
    /**
     * True when the login cashier holds either of the two price authorities; a cashier verified
     * through the auth dialog can later set it to true for this adapter.
     */
    private boolean hasDiscountAuth;
    /**
     * Limits taken from the login cashier and replaced by whichever cashier passes an
     * authorisation dialog; null turns off the matching check on discounted prices.
     */
    private Integer lowestDiscount;
    private BigDecimal lowestPrice;

    public SearchSaleAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SdkCashier supervisor = GlobalState.cashierData.getLoginCashier();
        boolean hasOrderPricePermission = supervisor.hasAuth(1356752322002306705L);
        boolean hasItemPricePermission = supervisor.hasAuth(1356752328991462543L);
        // The non-short-circuit OR means both authority lookups always run.
        hasDiscountAuth = hasOrderPricePermission | hasItemPricePermission;

        lowestDiscount = GlobalState.cashierData.getLoginCashier().getLowestDiscount();
        lowestPrice = GlobalState.cashierData.getLoginCashier().getLowestPrice();
    }

    @Override
    public int getCount() {
        // A null product list is shown as empty.
        return products != null ? products.size() : 0;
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
        Product product = products.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_search_sale_product, parent, false);
        }

        SearchSaleViewHolder holder = (SearchSaleViewHolder) convertView.getTag();
        if(holder == null){
            holder = new SearchSaleViewHolder();
        }

        // Rebinding happens only when the holder's product reference differs, and each rebind
        // looks up the row views again.
        if (holder.product == null || holder.product != product) {
            holder.findViews(convertView);
            holder.bind(position, product);
            convertView.setTag(holder);
        }

        // setMinimumHeight takes pixels, so this floor does not scale with screen density.
        int itemHeight = 60;
        convertView.setMinimumHeight(itemHeight);

        return convertView;
    }

    private class SearchSaleViewHolder{
        TextView barcodeTv;
        TextView nameTv;
        TextView qtyTv;
        TextView amountPriceTv;

        TextView remarkTv;
        TextView tagTv;

        TextView sellPriceTv;
        TextView dstTv;

        View subtractV;
        View addV;
        View qtyV;

        ImageButton subtractIb;
        ImageButton addIb;

        TextView discountPriceTv;
        View discountFl;

        ImageView discountIconIv;

        Product product;

        /**
         * One popup per holder, shared by the quantity and discount-price editors; each opening
         * rebinds it to the field being edited and replaces its dismiss listener.
         */
        private NumberKeyboardPopup numberKeyboard;

        /**
         * Action codes stored under R.id.tag_type by bind and read back in the click listener.
         */
        final int TYPE_SUBTRACT = -1;
        final int TYPE_KEYBOARD = 0;
        final int TYPE_ADD = 1;
        final int TYPE_DISCOUNT = 2;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                // Position and type are the tags bind set on the clicked view; a view without them
                // is ignored.
                Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) return;

                Integer type = (Integer) v.getTag(R.id.tag_type);
                if (type == null) return;

                if (type == TYPE_KEYBOARD) {//数量栏Editext,弹出数字键盘
                    if (numberKeyboard == null) {
                        numberKeyboard = new NumberKeyboardPopup(qtyTv);
                        numberKeyboard.setInputType(InputType.TYPE_NULL);//禁用输入法
                    } else {
                        numberKeyboard.bindInputView(qtyTv);
                    }

                    numberKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            // The dismiss runs later, so the position is checked against the
                            // checkout list's current size, which may have shrunk meanwhile.
                            if (position < GlobalState.checkoutContext.sellingData.products.size()) {
                                String qtyStr = qtyTv.getText().toString();

                                LogUtil2.printLong("keyboard position = " + String.valueOf(position));
                                LogUtil2.printLong("keyboard qtyStr = " + qtyStr);

                                // A cleared field removes the line, but only while the checkout
                                // list and this adapter's list have the same length, so the
                                // position still refers to the same line.
                                if (StringUtils.isNullOrEmpty(qtyStr)) {
                                    if (GlobalState.checkoutContext.sellingData.products.size() == products.size()) {
                                        GlobalState.checkoutContext.removeAt(position);
                                    }
                                } else {
                                    Product product = GlobalState.checkoutContext.sellingData.products.get(position);
                                    BigDecimal qty = NumberUtil.parseDecimal(qtyStr);

                                    if (qty.compareTo(BigDecimal.ZERO) == 0) {
                                        GlobalState.checkoutContext.removeAt(position);
                                    } else {
                                        // The stock check covers only the change: going from 3 to
                                        // 5 asks for 2 more, and going down gives a negative
                                        // delta.
                                        BigDecimal deltaQty = qty.subtract(product.getQty());
                                        if (GlobalState.checkoutContext.hasStock(product.getSdkProduct(), deltaQty)) {
                                            product.setQty(qty);
                                            GlobalState.checkoutContext.setProductAtPosition(product, position, true, true);
                                        } else {
                                            // When stock is short, a copy carrying the new
                                            // quantity is offered to the activity to take from a
                                            // case product while the line itself is left
                                            // unchanged; if the activity declines, a toast shows
                                            // and the field gets back the text it had when the
                                            // keyboard opened.
                                            Product deductProduct = product.deepCopy();
                                            deductProduct.setQty(qty);
                                            if (!((MainActivity) context).deductFromCaseProduct(deductProduct, position, deltaQty)) {
                                                PosApplication.getInstance().showResToastShort(R.string.stock_not_enough);
                                                qtyTv.setText(numberKeyboard.getOriginalText());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    numberKeyboard.show();
                } else if (type == TYPE_DISCOUNT) {//优惠价编辑Editor,弹出数字键盘
                    // Without price authority, a cashier who passes the item-price authorisation
                    // unlocks editing for this adapter and brings their own limits, and the click
                    // is replayed on the discount field to open the keyboard.
                    if (!hasDiscountAuth) {
                        CashierAuthDialog dialog = CashierAuthDialog.newInstance(1356752328991462543L);
                        dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier cashier) {
                                hasDiscountAuth = true;
                                lowestDiscount = cashier.getLowestDiscount();
                                lowestPrice = cashier.getLowestPrice();
                                onClick(discountPriceTv);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.showInActivity((BaseActivity) context);
                        return;
                    }

                    SdkProduct sdkProduct = product.getSdkProduct();
                    // Special mode uses the second sell price, matching the unit price bind shows.
                    final BigDecimal sellPrice = GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice();
                    final BigDecimal sellPriceAuth = sellPrice.add(BigDecimal.ZERO);
                    // A zero price is refused before the keyboard opens; this price is also the
                    // divisor of the discount computed on dismiss.
                    if (sellPriceAuth.compareTo(BigDecimal.ZERO) == 0) {
                        PosApplication.getInstance().showResToastShort(R.string.price_zero_can_not_discount);
                        return;
                    }

                    if (numberKeyboard == null) {
                        numberKeyboard = new NumberKeyboardPopup(discountPriceTv);
                        numberKeyboard.setInputType(InputType.TYPE_NULL);//禁用输入法
                    } else {
                        numberKeyboard.bindInputView(discountPriceTv);
                    }

                    numberKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            if (position < GlobalState.checkoutContext.sellingData.products.size()) {
                                String discountPriceEt = discountPriceTv.getText().toString();
                                BigDecimal discountPrice = NumberUtil.parseDecimal(discountPriceEt);
                                // discount is the typed price as a percentage of the sell price at
                                // scale 5: a price of 20 typed as 15 gives 1500 / 20 = 75.00000;
                                // amount is the cut per unit, 20 - 15 = 5.
                                BigDecimal discount = discountPrice.multiply(NumberUtil.HUNDRED).divide(sellPriceAuth, 5, BigDecimal.ROUND_HALF_UP);
                                BigDecimal amount = sellPriceAuth.subtract(discountPrice);

                                // With lowestDiscount 80, a 75 discount is below the floor and
                                // alerts; with lowestPrice 3, a cut of 5 exceeds it and alerts.
                                // The discount check is tested first, so at most one dialog opens.
                                boolean needDiscountAlert = lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0/*{discount < lowestDiscount}*/;
                                boolean needPriceAlert = lowestPrice != null && amount.compareTo(lowestPrice) > 0/*{amount > lowestPrice}*/;

                                if (needDiscountAlert) {//需要权限
                                    String content = ViewUtils.getString(R.string.lowest_discount_warning, "" + String.valueOf(lowestDiscount), NumberUtil.formatDecimal(discount));
                                    PosApplication.getInstance().showToastShort(content);

                                    // The dialog gets the computed value as its threshold; a
                                    // verifying cashier's limit replaces the current one and the
                                    // editor reopens for another try, while cancelling restores
                                    // the text the field had before the keyboard opened.
                                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(222222L);
                                    dialog.setThreshold(discount);
                                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                                        @Override
                                        public void onVerified(SdkCashier cashier) {
                                            lowestDiscount = cashier.getLowestDiscount();
                                            onClick(discountPriceTv);
                                        }

                                        @Override
                                        public void onCancel() {
                                            discountPriceTv.setText(numberKeyboard.getOriginalText());
                                        }
                                    });
                                    dialog.showInActivity((BaseActivity) context);
                                } else if (needPriceAlert) {//需要权限
                                    String content = ViewUtils.getString(R.string.lowest_price_warning, "" + String.valueOf(lowestPrice), NumberUtil.formatDecimal(amount));
                                    PosApplication.getInstance().showToastShort(content);

                                    CashierAuthDialog dialog = CashierAuthDialog.newInstance(222223L);
                                    dialog.setThreshold(amount);
                                    dialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                                        @Override
                                        public void onVerified(SdkCashier cashier) {
                                            lowestPrice = cashier.getLowestPrice();
                                            onClick(discountPriceTv);
                                        }

                                        @Override
                                        public void onCancel() {
                                            discountPriceTv.setText(numberKeyboard.getOriginalText());
                                        }
                                    });
                                    dialog.showInActivity((BaseActivity) context);
                                } else {
                                    // Within both limits the percentage is stored on this row's
                                    // bound product, not on one looked up from the checkout list,
                                    // and pushed back at the same position.
                                    product.setManualDiscount(discount);
                                    GlobalState.checkoutContext.setProductAtPosition(product, position, true, true);
                                }
                            }
                        }
                    });
                    numberKeyboard.show();
                } else {
                    // Guards against a position left over from a list that has since shrunk.
                    if (position >= GlobalState.checkoutContext.sellingData.products.size()) {
                        return;
                    }

                    BigDecimal qtyPlus, qty = GlobalState.checkoutContext.sellingData.products.get(position).getQty();

                    if (type == TYPE_SUBTRACT) {
                        // Subtracting needs a quantity of at least 1, so 0.5 is left as is;
                        // reaching exactly 0 removes the line instead of keeping a zero-quantity
                        // line.
                        if (qty.compareTo(BigDecimal.ONE) >= 0) {
                            qtyPlus = qty.subtract(BigDecimal.ONE);

                            if (qtyPlus.compareTo(BigDecimal.ZERO)== 0) {
                                GlobalState.checkoutContext.removeAt(position);
                            } else {
                                Product product = GlobalState.checkoutContext.sellingData.products.get(position);
                                product.setQty(qtyPlus);
                                GlobalState.checkoutContext.setProductAtPosition(product, position, true, true);
                            }
                        }
                    } else if (type == TYPE_ADD) {
                        // Adding stops at NumberUtil.MAX_QTY; beyond stock, a copy with quantity +
                        // 1 goes to the activity's case-product deduction with a delta of 1, and a
                        // refusal only shows the toast.
                        if (qty.compareTo(NumberUtil.MAX_QTY) < 0) {
                            Product product = GlobalState.checkoutContext.sellingData.products.get(position);
                            if (GlobalState.checkoutContext.hasStock(product.getSdkProduct(), BigDecimal.ONE)) {
                                product.setQty(qty.add(BigDecimal.ONE));
                                GlobalState.checkoutContext.setProductAtPosition(product, position, true, true);
                            } else {
                                BigDecimal posProductQty =  qty.add(BigDecimal.ONE);
                                Product posProduct = product.deepCopy();
                                posProduct.setQty(posProductQty);
                                if (!((MainActivity) context).deductFromCaseProduct(posProduct, position, BigDecimal.ONE)) {
                                    PosApplication.getInstance().showResToastShort(R.string.stock_not_enough);
                                }
                            }
                        }
                    }
                }
            }
        };

        public void findViews(View convertView) {
            discountIconIv = convertView.findViewById(R.id.discount_icon);
            barcodeTv = convertView.findViewById(R.id.barcode_tv);
            nameTv = convertView.findViewById(R.id.plu_name_tv);
            qtyTv = convertView.findViewById(R.id.plu_num_tv);
            amountPriceTv = convertView.findViewById(R.id.amount_price_tv);

            remarkTv = convertView.findViewById(R.id.remark_tv);
            tagTv = convertView.findViewById(R.id.tag_tv);

            sellPriceTv = convertView.findViewById(R.id.plu_sell_price_tv);
            dstTv = convertView.findViewById(R.id.plu_dst_tv);

            subtractIb = convertView.findViewById(R.id.subtract_ib);
            addIb = convertView.findViewById(R.id.add_ib);
            subtractV = convertView.findViewById(R.id.subtract_v);
            addV = convertView.findViewById(R.id.add_v);
            qtyV = convertView.findViewById(R.id.plu_num_v);

            discountPriceTv = convertView.findViewById(R.id.discount_price_tv);

            discountFl = convertView.findViewById(R.id.discount_fl);
            // The discount frame is made visible on every rebind.
            discountFl.setVisibility(View.VISIBLE);
        }

        private void loadDiscountIcon() {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            //没有折扣类型或只有NONE时不显示图标
            if(discountTypes == null || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))){
                discountIconIv.setVisibility(View.GONE);
                LogUtil2.printLong("FFFFF 111 = " + product.getDiscountTypes());
            } else{
                discountIconIv.setImageResource(R.drawable.promotion);
                discountIconIv.setVisibility(View.VISIBLE);
            }
        }

        private void loadRemarks() {
            tagTv.setVisibility(View.GONE);

            // The remark view shows when there is a non-empty remark or at least one tag.
            if ((product.getRemarks() != null && !product.getRemarks().equals(""))
                    || (product.getTags() != null && product.getTags().size() > 0)) {
                StringBuffer tagStr = new StringBuffer(20);

                if (product.getTags() != null && product.getTags().size() > 0) {
                    int size = product.getTags().size();
                    for (int i = 0; i < size; i++) {
                        SdkProductAttribute tag = product.getTags().get(i);

                        // Each attribute value is parsed as a BigDecimal, so a non-numeric value
                        // throws NumberFormatException here; positive values get a leading plus in
                        // parentheses, negatives keep their own sign, and zero adds nothing, as in
                        // sugar(+2),size.
                        BigDecimal attr = new BigDecimal(tag.getAttributeValue());
                        String str = "";
                        if (attr.signum() == 1) {
                            str = "(+" + NumberUtil.formatDecimal(attr) + ")";
                        } else if (attr.signum() == -1) {
                            str = "(" + NumberUtil.formatDecimal(attr) + ")";
                        }

                        tagStr.append(tag.getAttributeName() + str);

                        if (i != size - 1) {
                            tagStr.append(",");
                        }
                    }
                }

                //备注，属性
                String remark = ((product.getRemarks() != null && !product.getRemarks().equals(""))
                        ? product.getRemarks() + ", " : "")
                        + tagStr;

                remarkTv.setText(remark);
                remarkTv.setVisibility(View.VISIBLE);
            } else{
                remarkTv.setText("");
                remarkTv.setVisibility(View.GONE);
            }
        }

        public void bind(int position, Product product) {
            this.product = product;

            SdkProduct sdkProduct = product.getSdkProduct();

            // 加载折扣图标
            loadDiscountIcon();

            barcodeTv.setText(sdkProduct.getBarcode());

            String description = SellingManager.getSpecDescription(product.getSdkProduct());
            StringBuilder productName = new StringBuilder(sdkProduct.getName());
            if (!TextUtils.isEmpty(description)) {
                productName.append("-");
                productName.append(description);
            }
            nameTv.setText(productName.toString());

            qtyTv.setText("" + product.getQty());

            BigDecimal amount = product.getAmount();
            // A null amount falls back to quantity times the regular sell price.
            if (amount != null) {
                String amountStr = NumberUtil.formatDecimal(amount);
                amountPriceTv.setText(amountStr);
            } else {
                String amountStr = NumberUtil.formatDecimal(product.getQty().multiply(product.getSdkProduct().getSellPrice()));
                amountPriceTv.setText(amountStr);
            }

            //单价
            sellPriceTv.setText(NumberUtil.formatDecimal(GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice()));
            // The promotion discount is shown as a ratio over 100, with null treated as zero.
            dstTv.setText(NumberUtil.formatRatio(KeyboardUtil.nullToZero(product.getPromotionDiscount()), "100"));
            // The discount field shows the effective per-unit price, amount divided by quantity at
            // scale 5: an amount of 45 over 3 units shows 15. A zero or negative quantity skips
            // the division and shows the raw amount.
            if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal unitAmount = amount != null ? amount : product.getQty().multiply(product.getSdkProduct().getSellPrice());
                discountPriceTv.setText(NumberUtil.formatDecimal(unitAmount.divide(product.getQty(), 5, BigDecimal.ROUND_HALF_UP)));
            } else {
                discountPriceTv.setText(NumberUtil.formatDecimal(product.getAmount()));
            }

            // These tags are the only link from a click to its row and action; they are rewritten
            // on every bind so a recycled view points at its new position.
            subtractV.setTag(R.id.tag_position, position);
            subtractV.setTag(R.id.tag_type, TYPE_SUBTRACT);
            subtractV.setOnClickListener(clickListener);

            addV.setTag(R.id.tag_position, position);
            addV.setTag(R.id.tag_type, TYPE_ADD);
            addV.setOnClickListener(clickListener);

            qtyV.setTag(R.id.tag_position, position);
            qtyV.setTag(R.id.tag_type, TYPE_KEYBOARD);
            qtyV.setOnClickListener(clickListener);

            discountPriceTv.setTag(R.id.tag_position, position);
            discountPriceTv.setTag(R.id.tag_type, TYPE_DISCOUNT);
            discountPriceTv.setOnClickListener(clickListener);

            loadRemarks();
        }
    }
}
