/*
 * Fills the sale list with one row per entry of a copy of the checkout context's group list, taken
 * when the adapter is built. A row shows one of two kinds of entry. An entry with a main product
 * gets its name, spec, quantity, unit price, subtotal and an extra area for discount, tags and
 * remarks. An entry without one is a group, shown with its name, group totals and a nested list of
 * its sub-products. Each row view keeps a GroupViewHolder in its tag, and getView rebinds it only
 * when the view last showed a different entry. The delete button reports the row position to the
 * IndexCallback set by setListener, and taps on a sub-product open a dialog on the hosting
 * MainActivity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SaleGroupAdapter extends BaseAdapter {

    private Context context;

    /**
     * The constructor copies the global group list into this CopyOnWriteArrayList. Entries later
     * added to or removed from GlobalState.checkoutContext.groupProducts appear only in a newly
     * built adapter.
     */
    private List<GroupProduct> groupProducts;

    private LayoutInflater inflater;

    /**
     * The pattern pads to two digits and always shows the decimal point, so row position 0 is
     * numbered "01." and position 11 is "12.".
     */
    private DecimalFormat qtyFormat = new DecimalFormat("00.");
    private String subtotalLabel;
    private String discountLabel;

    /**
     * Receives the row position when that row's delete button is tapped. It may stay null, in
     * which case the tap is ignored.
     */
    private IndexCallback listener;

    public SaleGroupAdapter(Context context) {
        this.context = context;
        groupProducts = new CopyOnWriteArrayList<>();
        groupProducts.addAll(GlobalState.checkoutContext.groupProducts);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both labels are read once here and reused for every row.
        discountLabel = ViewUtils.getString(R.string.discount);
        subtotalLabel = ViewUtils.getString(R.string.subtotal);
    }

    public void setListener(IndexCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groupProducts != null ? groupProducts.size() : 0;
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
    public View getView(final int position, View converView, ViewGroup parent) {
        final GroupProduct groupProduct = groupProducts.get(position);
        LogUtil2.printLong("SaleList3Adapter getView");

        if (converView == null) {
            converView = inflater.inflate(R.layout.adapter_sale_product_new, parent, false);
        }

        // A recycled view carries its holder in its tag, while a freshly inflated view has none,
        // so a new holder is made.
        GroupViewHolder groupViewHolder = (GroupViewHolder) converView.getTag();
        if (groupViewHolder == null) {
            groupViewHolder = new GroupViewHolder();
        }

        // Binding runs only when the holder last showed a different GroupProduct instance,
        // compared by identity. A view already showing this same instance keeps its text, so new
        // data inside that object reaches the screen only when the row is bound again.
        if (groupViewHolder.groupProduct == null || groupViewHolder.groupProduct != groupProduct) {
            groupViewHolder.bindViews(converView);
            groupViewHolder.bind(position, groupProduct);
            converView.setTag(groupViewHolder);
        }

        return converView;
    }

    /**
     * Holds the views of one sale row and the GroupProduct it last showed; getView checks that
     * field to decide whether to rebind.
     */
    private class GroupViewHolder {

        ImageView discountIcon;
        TextView noTv;
        TextView pluNameTv;
        TextView pluNumTv;
        TextView priceTv;
        ImageButton delIb;

        LinearLayout extLl;
        LinearLayout tagLl;
        TextView tagTv;
        LinearLayout discountLl;
        TextView discountTv;
        LinearLayout subtotalLl;
        TextView subtotalTv;

        GroupProduct groupProduct;
        NonScrollListView groupProductLs;
        /**
         * Pixel text size of the quantity view as inflated, used to undo the larger size given to
         * time-priced products.
         */
        float defaultNumSize;

        public void bindViews(View convertView) {
            discountIcon = (ImageView) convertView.findViewById(R.id.discount_icon);
            noTv = (TextView) convertView.findViewById(R.id.no_tv);
            pluNameTv = (TextView) convertView.findViewById(R.id.plu_name_tv);
            pluNumTv = (TextView) convertView.findViewById(R.id.plu_num_tv);
            // Read only on this holder's first bind, before bind can change the size, so later
            // binds of the same view still get the layout's own size.
            if (defaultNumSize == 0) {
                defaultNumSize = pluNumTv.getTextSize();
            }
            priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            delIb = (ImageButton) convertView.findViewById(R.id.del_ib);

            extLl = (LinearLayout) convertView.findViewById(R.id.ext_ll);
            tagLl = (LinearLayout) convertView.findViewById(R.id.tag_ll);
            discountLl = (LinearLayout) convertView.findViewById(R.id.discount_ll);
            subtotalLl = (LinearLayout) convertView.findViewById(R.id.subtotal_ll);

            tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
            discountTv = (TextView) convertView.findViewById(R.id.discount_tv);
            subtotalTv = (TextView) convertView.findViewById(R.id.subtotal_tv);
            groupProductLs = (NonScrollListView) convertView.findViewById(R.id.group_product_ls);
        }

        /**
         * Hides the discount icon and line and returns false when the product has no discount
         * types or only NONE. Otherwise the discount is the amount minus quantity times unit sell
         * price minus the tag surcharge. For example, amount 18, quantity 2, price 10 and tags 0
         * give -2. It returns true so the caller opens the extra area.
         */
        private boolean showDiscount(Product product) {

            List<DiscountType> discountTypes = product.getDiscountTypes();
            if (discountTypes == null || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                discountIcon.setVisibility(View.GONE);
                discountLl.setVisibility(View.GONE);
                return false;
            }

            discountIcon.setImageResource(R.drawable.promotion);
            discountIcon.setVisibility(View.VISIBLE);

            BigDecimal discount = product.getAmount().subtract(product.getQty().multiply(product.getSdkProduct().getSellPrice())).subtract(product.getTagsAmount());
            discountTv.setText(discountLabel + ": " + NumberUtil.formatNumber(discount));
            discountLl.setVisibility(View.VISIBLE);

            return true;
        }

        /**
         * Sets only the icon. The icon and the discount line are hidden when the list is null or
         * holds just PROMOTION_COMBO, and the icon is shown otherwise; unlike showDiscount, no
         * discount text is written.
         */
        private boolean showComboPromotion(Product product) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            if (discountTypes == null || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.PROMOTION_COMBO))) {
                discountIcon.setVisibility(View.GONE);
                discountLl.setVisibility(View.GONE);
                return false;
            }

            discountIcon.setImageResource(R.drawable.promotion);
            discountIcon.setVisibility(View.VISIBLE);
            return true;
        }

        /**
         * Builds one text from remarks and attributes and shows or hides it. When tagLl is null,
         * as for sub-product rows, the TextView itself is toggled instead of its container.
         * Returns whether any text is shown.
         */
        private boolean showTags(Product product, TextView tagTv, LinearLayout tagLl) {
            StringBuffer tagsStr = new StringBuffer(20);
            List<SdkProductAttribute> sdkProductAttributes = product.getTags();
            if (ListUtil.isNotEmpty(sdkProductAttributes)) {
                int length = sdkProductAttributes.size();
                for (int i = 0; i < length; ++i) {
                    SdkProductAttribute tag = sdkProductAttributes.get(i);
                    BigDecimal tagPrice = NumberUtil.parseBigDecimal(tag.getAttributeValue());
                    BigDecimal originalPrice = NumberUtil.parseBigDecimal(tag.getOriginalAttributeValue());
                    // Each attribute reads as its name, then the original value and the signed
                    // difference in parentheses. Original 3 and value 5 give name(3+2), and value
                    // 2 gives name(3-1), the minus coming from the negative number itself. Equal
                    // values give name(3), as NumberUtil formats them.
                    BigDecimal priceDifference = tagPrice.subtract(originalPrice);
                    StringBuilder sb = new StringBuilder(32);
                    sb.
                            append("(").
                            append(NumberUtil.formatNumber(originalPrice));

                    if (priceDifference.compareTo(BigDecimal.ZERO) < 0) {
                        sb.append(NumberUtil.formatNumber(priceDifference));
                    } else if (priceDifference.compareTo(BigDecimal.ZERO) > 0) {
                        sb.append('+').
                                append(NumberUtil.formatNumber(priceDifference));
                    }

                    sb.append(")");

                    tagsStr.append(tag.getAttributeName() + sb);

                    // Attributes are joined with a bare comma, while the remark and the attribute
                    // list are joined with a comma and a space.
                    if (i != length - 1) {
                        tagsStr.append(",");
                    }
                }
            }

            StringBuilder sb = new StringBuilder(20);

            // The remark comes first, then the attribute list.
            String remarkStr = product.getRemarks();
            if (!StringUtils.isBlank(remarkStr)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }

                sb.append(remarkStr);
            }

            if (tagsStr.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }

                sb.append(tagsStr.toString());
            }

            if (sb.length() > 0) {
                tagTv.setText(sb.toString());
                if (tagLl != null) {
                    tagLl.setVisibility(View.VISIBLE);
                } else {
                    tagTv.setVisibility(View.VISIBLE);
                }
                return true;
            } else {
                tagTv.setText("");
                if (tagLl != null) {
                    tagLl.setVisibility(View.GONE);
                } else {
                    tagTv.setVisibility(View.GONE);
                }
                return false;
            }

        }

        /**
         * Fills the holder for one entry. A non-null main product gives a single product row;
         * otherwise the entry is treated as a group and its sub-products are listed below. Each
         * branch sets every view it uses, since a recycled holder may have shown the other kind of
         * entry before.
         */
        public void bind(final int position, final GroupProduct groupProduct) {
            this.groupProduct = groupProduct;
            Product product = groupProduct.getMainProduct();
            noTv.setText("" + qtyFormat.format((position + 1)));
            // The click captures this bind's position. isFastClick drops rapid repeat taps, and
            // the listener gets the position whether the icon shows subtract or delete.
            delIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (KeyboardUtil.isFastClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onIndexChanged(position);
                    }
                }
            });
            if (product != null) {
                boolean show = false;

                // Each call sits before the || so it always runs and updates its views even when
                // show is already true. The extra area opens if a discount or tag text is shown,
                // or if the quantity is not exactly 1.
                show = showDiscount(product) || show;
                show = showTags(product, tagTv, tagLl) || show;
                show = product.getQty().compareTo(BigDecimal.ONE) != 0 || show;

                if (show) {
                    extLl.setVisibility(View.VISIBLE);
                } else {
                    extLl.setVisibility(View.GONE);
                }

                SdkProduct sdkProduct = product.getSdkProduct();
                // A non-empty spec description is appended to the name after a hyphen.
                String comment = SellingManager.getSpecDescription(product.getSdkProduct());

                StringBuilder productSb = new StringBuilder(sdkProduct.getName());
                if (!TextUtils.isEmpty(comment)) {
                    productSb.append("-");
                    productSb.append(comment);
                }
                pluNameTv.setText(productSb.toString());
                // Time-priced products show their quantity as time text at a larger size. Other
                // rows use the layout's original size.
                pluNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultNumSize);
                if (sdkProduct.isTimeProduct()) {
                    pluNumTv.setText(product.covertQty2Time());
                    // This size is in scaled pixels, while the reset above uses raw pixels because
                    // getTextSize returned pixels.
                    pluNumTv.setTextSize(24);
                } else if (AppSettings.industryIndex == 7) {
                    pluNumTv.setText(NumberUtil.formatDecimal(product.getQty(), "0", 3));
                } else {
                    pluNumTv.setText(NumberUtil.formatNumber(product.getQty()));
                }

                priceTv.setText(Constants.currencySymbol +
                        NumberUtil.formatNumber(
                                GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice()));
                // Without a stored amount, the subtotal is quantity times the regular sell price,
                // even in special mode: quantity 3 at 4.5 shows 13.5.
                BigDecimal subtotal = product.getAmount();
                if (subtotal != null) {
                    subtotalTv.setText(subtotalLabel + ": " + Constants.currencySymbol + NumberUtil.formatNumber(subtotal));
                } else {
                    subtotal = product.getQty().multiply(product.getSdkProduct().getSellPrice());
                    subtotalTv.setText(subtotalLabel + ": " + Constants.currencySymbol + NumberUtil.formatNumber(subtotal));
                }
                subtotalLl.setVisibility(View.VISIBLE);

                // Quantities above 1 show a subtract icon, and 1 or less show a delete icon; only
                // the image changes, as the click always goes to the listener.
                if (product.getQty().compareTo(BigDecimal.ONE) > 0) {
                    delIb.setImageResource(R.drawable.qty_subtract);
                } else {
                    delIb.setImageResource(R.drawable.qty_delete);
                }

                // Clears any sub-product list left over from a group entry this recycled view
                // showed before.
                groupProductLs.setAdapter(null);
                groupProductLs.setVisibility(View.GONE);
            } else {
                // The name is held in a final local so the sub-item click handler can pass it on.
                final String groupName = groupProduct.getGroupName();
                pluNameTv.setText(groupName);
                pluNumTv.setText(NumberUtil.formatNumber(groupProduct.getGroupQty()));
                pluNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultNumSize);

                BigDecimal groupOriginalPrice = groupProduct.getGroupOriginalPrice();
                BigDecimal subtotal = groupProduct.getGroupSubtotal();
                priceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(groupOriginalPrice));
                // The subtotal line appears only when the group subtotal differs from the original
                // price, such as 30 against 25. compareTo ignores scale, so 30 and 30.00 count as
                // equal and the line stays hidden.
                if (groupOriginalPrice.compareTo(subtotal) != 0) {
                    subtotalTv.setText(subtotalLabel + ": " + Constants.currencySymbol + NumberUtil.formatNumber(groupProduct.getGroupSubtotal()));
                    subtotalLl.setVisibility(View.VISIBLE);
                } else {
                    subtotalTv.setText("");
                    subtotalLl.setVisibility(View.GONE);
                }

                delIb.setImageResource(R.drawable.qty_delete);

                // A group row always opens the extra area, which holds the nested list, while its
                // tag and discount lines stay hidden.
                tagLl.setVisibility(View.GONE);
                discountLl.setVisibility(View.GONE);
                extLl.setVisibility(View.VISIBLE);

                List<Product> subProducts = groupProduct.getGroupProducts();

                // The promotion icon follows the first sub-product's discount types, so the group
                // must have at least one sub-product here.
                showComboPromotion(subProducts.get(0));

                // A new sub-adapter is made on every bind of a group row, over the group's own
                // list.
                SubProductAdapter subProductAdapter = new SubProductAdapter(subProducts);
                groupProductLs.setAdapter(subProductAdapter);
                groupProductLs.setVisibility(View.VISIBLE);
                // The sub-product is looked up from the group at tap time and passed with its
                // index, the group name and the group row position to the host's dialog. The
                // context must be a MainActivity, or the cast throws.
                groupProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int subPosition, long l) {
                        if (KeyboardUtil.isFastClick()) {
                            return;
                        }

                        Product subProduct = groupProduct.getGroupProducts().get(subPosition);
                        LogUtil2.printLong("subProduct = " + subProduct);
                        ((MainActivity) SaleGroupAdapter.this.context).showMinimalConfirmDialogSplitByGroup(subProduct, subPosition, groupName, position, 0);
                    }
                });
            }
        }

        /**
         * Lists one group's sub-products inside a group row. It reads the list it was given
         * directly and reuses each row's SubProductViewHolder by the same identity rule as the
         * outer adapter.
         */
        class SubProductAdapter extends BaseAdapter {

            private List<Product> products;

            SubProductAdapter(List<Product> products) {
                this.products = products;
            }

            @Override
            public int getCount() {
                return products.size();
            }

            @Override
            public Object getItem(int i) {
                return products.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int position, View converView, ViewGroup parent) {
                Product product = products.get(position);

                if (converView == null) {
                    converView = inflater.inflate(R.layout.adapter_sale_sub_product, parent, false);
                }

                SubProductViewHolder subProductViewHolder = (SubProductViewHolder) converView.getTag();
                if (subProductViewHolder == null) {
                    subProductViewHolder = new SubProductViewHolder();
                }

                if (subProductViewHolder.product == null || subProductViewHolder.product != product) {
                    subProductViewHolder.bindViews(converView);
                    subProductViewHolder.bind(product);
                    converView.setTag(subProductViewHolder);
                }

                LogUtil2.printLong("SubProductAdapter getView");

                // Runs on every call, even when binding was skipped, so remark and attribute text
                // is redrawn each time. Passing null makes showTags toggle the TextView itself.
                GroupViewHolder.this.showTags(product, subProductViewHolder.tagTv, null);

                return converView;
            }

            /**
             * Holds the name, quantity and tag views of one sub-product row and the product it
             * last showed.
             */
            class SubProductViewHolder {

                TextView pluNameTv;
                TextView pluNumTv;
                Product product;
                TextView tagTv;

                public void bindViews(View convertView) {
                    pluNameTv = (TextView) convertView.findViewById(R.id.plu_name_tv);
                    pluNumTv = (TextView) convertView.findViewById(R.id.plu_num_tv);
                    tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
                }

                public void bind(Product product) {
                    this.product = product;

                    pluNameTv.setText(product.getSdkProduct().getName());
                    pluNumTv.setText(NumberUtil.formatNumber(product.getQty()));
                }
            }

        }
    }
}
