/*
 * Builds the rows of a sale list from CDGroupProduct entries held by reference, so the caller's
 * list decides what is shown. A group with a main product becomes a single-product row: position,
 * name, quantity, price and subtotal, plus an extra area for discount and flavor. Otherwise the
 * row shows the group's name, its original price, a subtotal only when it differs, and a nested
 * non-scrolling list of its products. ProductViewHolder fills the views and owns
 * SubProductAdapter, which reuses its flavor logic for the nested rows. Label strings are read
 * once at construction.
 */
package hardware.secondary_display;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.config.Constants;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.otto.data.CDProduct;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.NonScrollListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class SaleListAdapter extends BaseAdapter {


    private Context context;
    /**
     * The pattern always shows the decimal point, so positions print as at least two digits and a
     * dot: row 0 shows "01." and row 11 shows "12.".
     */
    private DecimalFormat numberFormat = new DecimalFormat("00.");
    private LayoutInflater inflater;
    private List<CDGroupProduct> cdGroupProducts;
    private String discountLabel;
    private String subtotalLabel;


    public SaleListAdapter(Context context, List<CDGroupProduct> cdGroupProducts) {
        this.context = context;
        this.cdGroupProducts = cdGroupProducts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        discountLabel = ViewUtils.getString(R.string.discount);
        subtotalLabel = ViewUtils.getString(R.string.subtotal);
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        if (cdGroupProducts != null) {
            return cdGroupProducts.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Rows are not exposed as items; getView reads the list directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil2.printLong("SaleList3Adapter getView");
        // position comes from within getCount, which is the list size.
        CDGroupProduct cdGroupProduct = cdGroupProducts.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_aicloud_sale_product_dsp, parent, false);
        }

        // A recycled view carries its holder in the tag, and a new view gets a new holder.
        ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ProductViewHolder();
        }
        // ProductViewHolder.bind does not assign product, so this test always passes and every
        // call re-finds the views and rebinds the row.
        if (holder.product == null || holder.product != cdGroupProduct) {
            holder.bindViews(convertView);
            holder.bind(position, cdGroupProduct);
            convertView.setTag(holder);
        }

        return convertView;
    }

    private class ProductViewHolder {
        public CDGroupProduct product;

        TextView noTv;
        TextView pluNameTv;
        TextView pluNumTv;
        TextView priceTv;
        TextView subtotalTv;
        LinearLayout tagLl;
        NonScrollListView groupProductList;
        TextView tagTv;
        TextView discountTv;
        ImageView discountIcon;
        LinearLayout extLl;
        LinearLayout subtotalLl;
        LinearLayout discountLl;

        public void bindViews(View convertView) {
            discountIcon = (ImageView) convertView.findViewById(R.id.discount_icon);
            noTv = (TextView) convertView.findViewById(R.id.no_tv);
            pluNameTv = (TextView) convertView.findViewById(R.id.plu_name_tv);
            pluNumTv = (TextView) convertView.findViewById(R.id.plu_num_tv);
            priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            extLl = (LinearLayout) convertView.findViewById(R.id.ext_ll);
            tagLl = (LinearLayout) convertView.findViewById(R.id.tag_ll);
            discountLl = (LinearLayout) convertView.findViewById(R.id.discount_ll);
            subtotalLl = (LinearLayout) convertView.findViewById(R.id.subtotal_ll);
            tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
            discountTv = (TextView) convertView.findViewById(R.id.discount_tv);
            subtotalTv = (TextView) convertView.findViewById(R.id.subtotal_tv);
            groupProductList = (NonScrollListView) convertView.findViewById(R.id.group_product_ls);
        }

        /**
         * Shows the discount row for discounted products and returns whether it is shown. The
         * amount is the stored subtotal minus quantity × price, minus quantity × the sum of the
         * original tag amounts. For example, subtotal 18, quantity 2, price 10 and one tag of 0.5
         * give 18 - 20 - 1 = -3.
         */
        private boolean applyDiscount(CDProduct cdProduct) {
            if (cdProduct.isDiscount()) {
                discountIcon.setImageResource(R.drawable.promotion);
                discountIcon.setVisibility(View.VISIBLE);
                BigDecimal subtotal = cdProduct.getSubtotal();
                BigDecimal calSubtotal = cdProduct.getQuantity().multiply(cdProduct.getPrice());
                subtotal = subtotal.subtract(calSubtotal);
                // Sum of the product's original tag amounts, per unit times quantity
                Map<String, BigDecimal> tags = cdProduct.getOriginalTags();
                BigDecimal tagAmount = BigDecimal.ZERO;
                if (tags != null && tags.size() > 0) {
                    for (String key : tags.keySet()) {
                        tagAmount = tagAmount.add(tags.get(key));
                    }
                    tagAmount = tagAmount.multiply(cdProduct.getQuantity());
                }
                BigDecimal discountValue = subtotal.subtract(tagAmount);
                discountTv.setText(discountLabel + ": " + NumberUtil.format(discountValue));
                discountLl.setVisibility(View.VISIBLE);
                return true;
            } else {
                discountIcon.setVisibility(View.GONE);
                discountLl.setVisibility(View.GONE);
                return false;
            }
        }

        /**
         * Puts the flavor into layout and toggles the container when one is given, otherwise the
         * text view itself. A flavor that fails StringUtils.isValidString clears the text, so a
         * recycled view keeps no old value. Returns whether the flavor is shown.
         */
        private boolean applyFlavor(CDProduct cdProduct, TextView layout, LinearLayout linearLayout) {
            String flavor = cdProduct.getFlavor();
            if (StringUtils.isValidString(flavor)) {
                layout.setText(flavor);

                if (linearLayout != null) {
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                }

                return true;

            } else {
                layout.setText("");
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.GONE);
                }
                return false;
            }
        }

        public void bind(int pos, CDGroupProduct cdGroupProduct) {
            CDProduct cdProduct = cdGroupProduct.getMainCDProduct();
            // pos + 1 makes numbering start at 1.
            noTv.setText("" + numberFormat.format(pos + 1));
            if (cdProduct != null) {
                boolean ext = false;
                // ext |= always runs each call even once ext is true, so every part sets its own
                // visibility.
                ext |= applyDiscount(cdProduct);
                ext |= applyFlavor(cdProduct, tagTv, tagLl);
                BigDecimal pluNum = cdProduct.getQuantity();
                // compareTo ignores scale, so a quantity of 1.000 still counts as one and does not
                // open the extra area.
                ext |= pluNum.compareTo(BigDecimal.ONE) != 0;
                if (ext) {
                    extLl.setVisibility(View.VISIBLE);
                } else {
                    extLl.setVisibility(View.GONE);
                }
                pluNameTv.setText(cdProduct.getName());
                // Printed as the BigDecimal's own string, so its scale stays, e.g. 2.50 shows as
                // 2.50.
                pluNumTv.setText(pluNum + "");
                priceTv.setText(Constants.currencySymbol + NumberUtil.format(cdProduct.getPrice()));
                BigDecimal subtotal = cdProduct.getSubtotal();
                if (subtotal != null) {
                    subtotalTv.setText(subtotalLabel + ": " + Constants.currencySymbol + NumberUtil.format(subtotal));
                } else {
                    // Without a stored subtotal, it is rebuilt as quantity × price, e.g. 3 × 2.50
                    // = 7.50.
                    BigDecimal price = cdProduct.getPrice();
                    BigDecimal subtotalValue = pluNum.multiply(price);
                    subtotalTv.setText(subtotalLabel + ": " + Constants.currencySymbol + NumberUtil.format(subtotalValue));
                }
                subtotalLl.setVisibility(View.VISIBLE);
                // The nested adapter is cleared because the recycled view may have shown a group
                // before.
                groupProductList.setAdapter(null);
                groupProductList.setVisibility(View.GONE);

            } else {
                String groupName = cdGroupProduct.getGroupName();
                pluNameTv.setText(groupName);
                // A group always shows a quantity of one.
                pluNumTv.setText("1");
                BigDecimal orignalPrice = cdGroupProduct.getGroupOriginalPrice();
                BigDecimal groupSubtotal = cdGroupProduct.getGroupSubtotal();
                priceTv.setText(Constants.currencySymbol + NumberUtil.format(orignalPrice));

                // The subtotal line appears only when the two amounts differ by value, e.g.
                // original 30 and subtotal 25; compareTo ignores scale.
                if (orignalPrice.compareTo(groupSubtotal) != 0) {
                    subtotalTv.setText(subtotalLabel + ": " + Constants.currencySymbol + NumberUtil.format(cdGroupProduct.getGroupSubtotal()));
                    subtotalLl.setVisibility(View.VISIBLE);
                } else {
                    subtotalTv.setText("");
                    subtotalLl.setVisibility(View.GONE);
                }
                // Group rows hide the tag and discount rows and list their sub products instead
                tagLl.setVisibility(View.GONE);
                discountIcon.setVisibility(View.GONE);
                discountLl.setVisibility(View.GONE);
                extLl.setVisibility(View.VISIBLE);
                List<CDProduct> cdProducts = cdGroupProduct.getCdProducts();
                // Each bind builds a new nested adapter over the group's product list.
                SubProductAdapter subProductAdapter = new SubProductAdapter(cdProducts);
                groupProductList.setAdapter(subProductAdapter);
                groupProductList.setVisibility(View.VISIBLE);
            }
        }

        class SubProductAdapter extends BaseAdapter {

            private List<CDProduct> products;

            SubProductAdapter(List<CDProduct> products) {
                this.products = products;
            }

            @Override
            public int getCount() {
                // The group's product list must not be null here.
                return products.size();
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
                CDProduct product = products.get(position);

                if (convertView == null) {
                    // inflater is the outer adapter's, shared by the nested rows.
                    convertView = inflater.inflate(R.layout.adapter_sale_sub_product, parent, false);
                }

                SubProductViewHolder holder = (SubProductViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new SubProductViewHolder();
                }
                // Unlike the outer holder, this bind stores product, so a recycled view already
                // showing the same product skips rebinding.
                if (holder.product == null || holder.product != product) {
                    holder.bindViews(convertView);
                    holder.bind(product);
                    convertView.setTag(holder);
                }
                LogUtil2.printLong("SubProductAdapter getView");
                // Show the sub product's flavor
                applyFlavor(product, holder.tagTv, null);

                return convertView;
            }

            class SubProductViewHolder {

                public CDProduct product;

                TextView pluNameTv;
                TextView pluNumTv;
                TextView tagTv;

                public void bindViews(View convertView) {
                    pluNameTv = (TextView) convertView.findViewById(R.id.plu_name_tv);
                    pluNumTv = (TextView) convertView.findViewById(R.id.plu_num_tv);
                    tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
                }

                public void bind(CDProduct product) {
                    this.product = product;
                    pluNameTv.setText(product.getName());
                    // Quantity goes through NumberUtil.format here, unlike the quantity in main
                    // rows.
                    pluNumTv.setText(NumberUtil.format(product.getQuantity()));
                }
            }
        }
    }
}
