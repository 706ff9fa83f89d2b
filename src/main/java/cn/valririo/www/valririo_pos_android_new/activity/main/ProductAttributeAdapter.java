/*
 * Builds the product-options list: an optional first row of spec variants, then one row per
 * attribute package with its attribute tags as selectable chips. The constructor groups the
 * attributes by package uid once, and each package row reads its tags from that map. Tag clicks
 * change the shared selectedAttributes list in place and toggle the chips' selected state, so the
 * caller reads the list back afterwards. A spec click replaces the product field and passes the
 * new Product to the listener. Whether the spec row exists depends only on products being
 * non-empty, and getItemCount, getItemViewType and onBindViewHolder all make the same check.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.valririo.www.config.Constants;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//选择商品标签
public class ProductAttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    private List<SyncProductAttributePackage> attributePackages;
    /**
     * Keyed by the package objects from attributePackages, so bind() finds a package's tags only
     * when it looks them up with an object from that same list.
     */
    private Map<SyncProductAttributePackage, List<SdkProductAttribute>> packageAttributesMap;
    /**
     * This list is the caller's own, not a copy: clicks add to it and remove from it directly, and
     * its contents at bind time decide which chips start out selected.
     */
    private List<SdkProductAttribute> selectedAttributes;

    /**
     * These two values are compared with getPackageType() in the tag click handler. In packages of
     * either type, selecting a tag first clears every other selection in that package.
     */
    private int packageTypeMultiple = 2;
    private int packageTypeOptional = 4;

    private List<SdkProduct> products;
    private Product product;

    /**
     * May stay null; it is only notified from the spec row, when a different spec is picked.
     */
    private OnProductChangeListener listener;

    public ProductAttributeAdapter(Activity activity, List<SyncProductAttributePackage> attributePackages, List<SdkProductAttribute> attributes, List<SdkProductAttribute> selectedAttributes, List<SdkProduct> products, Product product) {
        this.activity = activity;
        this.attributePackages = attributePackages;
        this.selectedAttributes = selectedAttributes;
        // Each package gets a list, even an empty one, so map.get in bind() never returns null for
        // a listed package. For example, a package with uid 7 collects every attribute whose
        // getPackageUid() is 7. Attributes whose package uid matches no package are left out.
        packageAttributesMap = new HashMap<>(5);
        for (SyncProductAttributePackage syncProductAttributePackage : attributePackages) {
            long packageUid = syncProductAttributePackage.getUid();
            List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>(5);
            for (SdkProductAttribute attribute : attributes) {
                if (packageUid == attribute.getPackageUid()) {
                    sdkProductAttributes.add(attribute);
                }
            }
            packageAttributesMap.put(syncProductAttributePackage, sdkProductAttributes);
        }
        this.products = products;
        this.product = product;
    }

    public void setOnProductChangeListener(OnProductChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 2: 规格行
        if (viewType == 2) {
            // Type 2 comes from getItemViewType, and only position 0 gets it when products is
            // non-empty.
            View convertView = activity.getLayoutInflater().inflate(R.layout.adapter_multi_attr_product, null);
            return new SpecViewHolder(convertView);
        }
        View convertView = activity.getLayoutInflater().inflate(R.layout.adapter_tag_package, null);
        return new AttributePackageViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // When the spec row takes position 0, the package rows move down by one. For example,
        // adapter position 3 shows attributePackages.get(2).
        if (holder instanceof AttributePackageViewHolder) {
            if (ListUtil.isNotEmpty(products)) {
                ((AttributePackageViewHolder) holder).bind(position - 1);
            } else {
                ((AttributePackageViewHolder) holder).bind(position);
            }
        } else if (holder instanceof SpecViewHolder) {
            ((SpecViewHolder) holder).bindSpecs();
        }
    }

    @Override
    public int getItemCount() {
        // With 3 packages and a non-empty products list, this returns 4: three package rows plus
        // the spec row.
        int count = attributePackages.size();
        if (ListUtil.isNotEmpty(products)) {
            return ++count;
        } else {
            return count;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (ListUtil.isNotEmpty(products)) {
            return position == 0 ? 2 : 1;
        } else {
            return 1;
        }
    }

    public class SpecViewHolder extends RecyclerView.ViewHolder {
        private TextView attrTv;
        private PredicateLayout attrPl;

        public SpecViewHolder(View view) {
            super(view);
            attrTv = (TextView) view.findViewById(R.id.attr_tv);
            attrPl = (PredicateLayout) view.findViewById(R.id.attr_pl);
        }

        public void bindSpecs() {
            attrTv.setText(R.string.specification);
            // The holder may be reused, so the old chips are cleared first; otherwise each rebind
            // would add another set of tags.
            attrPl.removeAllViews();
            for (final SdkProduct sdkProduct : products) {
                View tagView = activity.getLayoutInflater().inflate(R.layout.adapter__oval_tag, null);
                final TextView productTagTv = (TextView) tagView.findViewById(R.id.tag_tv);
                String description = SellingManager.getSpecDescription(sdkProduct);
                if (TextUtils.isEmpty(description)) {
                    description = sdkProduct.getName();
                }
                // The label is the spec description, or the product name when the description is
                // empty, followed by the currency symbol and the formatted sell price.
                productTagTv.setText(description + Constants.currencySymbol + NumberUtil.formatNumber(sdkProduct.getSellPrice()));
                // The variant that matches the current product's uid starts selected. The
                // comparison uses the product field, which spec clicks replace.
                if (product.getSdkProduct().getUid() == sdkProduct.getUid()) {
                    productTagTv.setSelected(true);
                }

                productTagTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the variant that is already current does nothing, so the
                        // listener is not called and the quantity and tags are not rebuilt.
                        if (product.getSdkProduct().getUid() == sdkProduct.getUid()) {
                            return;
                        }

                        // Every chip in this row is deselected before the clicked one is marked,
                        // so only one spec shows as selected.
                        int childCount = attrPl.getChildCount();
                        for (int index = 0; index < childCount; index++) {
                            View childView = attrPl.getChildAt(index);
                            TextView tv = (TextView) childView.findViewById(R.id.tag_tv);
                            tv.setSelected(false);
                        }
                        productTagTv.setSelected(true);
                        // The quantity and tags move to the new Product. Assigning the field makes
                        // later binds and clicks compare against the new variant's uid.
                        List<SdkProductAttribute> tempTags = product.getTags();
                        product = new Product(sdkProduct, product.getQty());
                        product.setTags(tempTags);
                        if (listener != null) {
                            listener.onProductChanged(product);
                        }
                    }
                });
                attrPl.addView(tagView);
            }
        }
    }

    public class AttributePackageViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private TextView requiredTv;
        private PredicateLayout tagPl;
        public View itemView;

        public AttributePackageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bindViews();
        }

        public void bindViews() {
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            requiredTv = (TextView) itemView.findViewById(R.id.required_tv);
            tagPl = (PredicateLayout) itemView.findViewById(R.id.tag_pl);
        }

        public void bind(int position) {
            final SyncProductAttributePackage attributePackage = attributePackages.get(position);
            nameTv.setText(attributePackage.getPackageName());
            // The required label is shown only when the package type is greater than 2.
            requiredTv.setVisibility(attributePackage.getPackageType() > 2 ? View.VISIBLE : View.GONE);
            LogUtil2.printLongStr("getPackageName = " + attributePackage.getPackageName());
            tagPl.removeAllViews();

            for (final SdkProductAttribute attribute : packageAttributesMap.get(attributePackage)) {
                View tagView = activity.getLayoutInflater().inflate(R.layout.adapter_tag, null);
                final TextView attributeTv = (TextView) tagView.findViewById(R.id.tag_tv);
                String name = attribute.getAttributeName();
                // A zero value leaves just the name. A non-zero value is added after the currency
                // symbol using String.valueOf, not NumberUtil.formatNumber.
                BigDecimal price = NumberUtil.toBigDecimal(attribute.getAttributeValue());
                if (price.compareTo(BigDecimal.ZERO) != 0) {
                    name += Constants.currencySymbol + String.valueOf(price);
                }
                attributeTv.setText(name);

                // A chip starts selected when any selected attribute equals it, so this depends on
                // SdkProductAttribute.equals.
                for (SdkProductAttribute selectedAttribute : selectedAttributes) {
                    if (selectedAttribute.equals(attribute)) {
                        attributeTv.setSelected(true);
                        break;
                    }
                }

                attributeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a chip toggles it: an attribute already in selectedAttributes
                        // is removed and its chip is deselected; otherwise it is added.
                        int hasSelectedIndex = -1;//已经被选中的attribute下标
                        for (int index = 0; index < selectedAttributes.size(); index++) {
                            if (selectedAttributes.get(index).equals(attribute)) {
                                hasSelectedIndex = index;
                                break;
                            }
                        }

                        if (hasSelectedIndex > -1) {
                            selectedAttributes.remove(hasSelectedIndex);
                            attributeTv.setSelected(false);
                        } else {
                            //已经选中的标签中相同packageUid的全部移除
                            if (attributePackage.getPackageType() == packageTypeMultiple || attributePackage.getPackageType() == packageTypeOptional) {
                                List<SdkProductAttribute> delAttributes = new ArrayList<SdkProductAttribute>(5);
                                long packageUid = attributePackage.getUid();
                                LogUtil2.printLongStr("packageUid = " + packageUid);

                                for (SdkProductAttribute selectedAttribute : selectedAttributes) {
                                    if (selectedAttribute.getPackageUid() == packageUid) {
                                        delAttributes.add(selectedAttribute);
                                    }
                                }
                                LogUtil2.printLongStr("delAttributes.size = " + delAttributes.size());
                                selectedAttributes.removeAll(delAttributes);
                                int tagCount = tagPl.getChildCount();
                                for (int index = 0; index < tagCount; index++) {
                                    View childView = tagPl.getChildAt(index);
                                    TextView tv = (TextView) childView.findViewById(R.id.tag_tv);
                                    tv.setSelected(false);
                                }
                            }
                            // Sets sortValue on the attribute object itself, which is also the
                            // instance held in packageAttributesMap.
                            attribute.setSortValue(0);//默认 sortValue = 0
                            selectedAttributes.add(attribute);
                            attributeTv.setSelected(true);
                        }
                    }
                });

                tagPl.addView(tagView);
            }
        }
    }

    /**
     * The only callback is onProductChanged, which is called with the newly built Product after a
     * different spec chip is clicked.
     */
    interface OnProductChangeListener {
        void onProductChanged(Product product);
    }
}
