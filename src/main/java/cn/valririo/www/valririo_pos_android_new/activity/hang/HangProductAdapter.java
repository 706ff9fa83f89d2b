/*
 * Renders hang receipts as an expandable list. Each group is one receipt, and each child is one of
 * that receipt's products, both read straight from the receipts list by position. Group headers
 * show part of the receipt time, a commit or add label and the summed quantity. Product rows show
 * the name, a quantity or elapsed time, unit price, subtotal, remark and tag text, and a kitchen
 * serving state. A row is drawn activated when its ItemKey is in the caller's selectedKeys list,
 * and both setters call notifyDataSetChanged so the list redraws at once.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.List;

public class HangProductAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference from the constructor, and group and child positions index straight into
     * it, so any change to it needs a notifyDataSetChanged call.
     */
    private List<HangReceipt> receipts;
    /**
     * May be null, in which case no row is activated; membership is tested with ItemKey's equals.
     */
    private List<HangGetFragment.ItemKey> selectedKeys;
    private int selectedGroupPos = -1;
    private int selectedChildPos = -1;

    public static final int ITEM_PADDING = ViewUtils.dpToPx(2);

    public HangProductAdapter(List<HangReceipt> receipts) {
        this.receipts = receipts;
    }

    public void setSelectedKeys(List<HangGetFragment.ItemKey> keys) {
        this.selectedKeys = keys;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Reuses convertView and its holder, and rebinds the holder only when the product or its flag
     * changed. It then always refreshes the serving state and the activated mark, which the holder
     * does not cache.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_hang_product, null);
        }


        Product product = receipts.get(groupPosition).getProducts().get(childPosition);

        // A null flag is written back to the product as 0, so the flag comparison and the flag
        // check below never meet null; this changes the shared product object.
        if (product.getFlag() == null) {
            product.setFlag(0);
        }
        LogUtil2.printLong("getChildView product = " + product.getSdkProduct().getName() + ", flag = " + product.getFlag());

        ChildHolder holder = (ChildHolder) convertView.getTag();
        if (holder == null) {
            holder = new ChildHolder(convertView);
        }
        // Rebinding is skipped when the recycled holder already shows this product with the same
        // flag; a change in flag alone also forces a rebind.
        if ((holder.product == null || !holder.product.equals(product)) || !holder.product.getFlag().equals(product.getFlag())) {
            holder.bind(product, receipts.get(groupPosition).getDatetime());
            convertView.setTag(holder);
        }

        // Time-billed products show no serving text, and other products read as served only for
        // flag 1.
        if (product.getSdkProduct().isTimeProduct()) {
            holder.stateView.setText("");
            holder.stateView.setTextColor(ViewUtils.getColor(R.color.clickable_item_text_green));
        } else {
            Integer flag = product.getFlag();

            if (flag != null && flag == 1) {
                holder.stateView.setText(R.string.kitchenServed);
                holder.stateView.setTextColor(ViewUtils.getColor(R.color.clickable_item_text_green));
            } else {
                holder.stateView.setText(R.string.kitchenNotServing);
                holder.stateView.setTextColor(ViewUtils.getColor(R.color.light_clickable_item_text));
            }
        }

        // A new key is built from the two positions on each call, so activation follows position
        // rather than the product.
        HangGetFragment.ItemKey key = new HangGetFragment.ItemKey(groupPosition, childPosition);

        if (selectedKeys != null && selectedKeys.contains(key)) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        LogUtil2.printLong("groupPosition = " + groupPosition + ", getChildrenCount = " + receipts.get(groupPosition).getProducts().size());
        return receipts.get(groupPosition).getProducts().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        LogUtil2.printLong("getGroupCount = " + receipts.size());
        return receipts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context context = parent.getContext();

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_hang_order_title, null);
        }

        GroupHolder holder = (GroupHolder) convertView.getTag();
        if (holder == null) {
            holder = new GroupHolder(convertView);
        }
        // Rebound on every call, since the receipt at a position, its products and its remark can
        // change without the position changing.
        holder.bindGroup(groupPosition);
        convertView.setTag(holder);


        convertView.setEnabled(false);

        return convertView;
    }

    /**
     * Ids are bare positions, which shift when receipts or products are added or removed, so they
     * are declared unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Toggles the chosen row. Passing -1 for either position, or passing the pair already stored,
     * resets both to -1, and any other pair is stored. For example, (1,2) stores 1 and 2, and a
     * second (1,2) resets both to -1.
     */
    public void setDeletePosition(int groupPos, int childPos) {
        LogUtil2.printLong("showDelProduct.groupPos = " + groupPos + ", childPos = " + childPos);
        if (groupPos == -1 || childPos == -1 || (groupPos == selectedGroupPos && childPos == selectedChildPos)) {
            selectedGroupPos = -1;
            selectedChildPos = -1;
        } else {
            this.selectedGroupPos = groupPos;
            this.selectedChildPos = childPos;
        }


        this.notifyDataSetChanged();
    }

    class GroupHolder {
        TextView infoView;
        TextView remarkView;

        GroupHolder(View convertView) {
            infoView = (TextView) convertView.findViewById(R.id.info_tv);
            remarkView = (TextView) convertView.findViewById(R.id.remark_tv);
        }

        void bindGroup(int groupPosition) {
            HangReceipt receipt = receipts.get(groupPosition);

            String commitName = ViewUtils.getString(R.string.hang_list_add);
            // Only the first group gets the commit label, and every later group gets the add
            // label.
            if (groupPosition == 0) {
                commitName = ViewUtils.getString(R.string.hang_list_commit);
            }

            // Quantities are summed as BigDecimal, so fractional amounts keep their scale: 1.5 and
            // 2 give 3.5.
            BigDecimal productCount = BigDecimal.ZERO;
            for (Product product : receipt.getProducts()) {
                productCount = productCount.add(product.getQty());
            }

            // Keeps characters 5 through 15 of the datetime string; a string shorter than 16
            // characters throws StringIndexOutOfBoundsException.
            String description = receipt.getDatetime().substring(5, 16) + commitName + productCount + ViewUtils.getString(R.string.cnt_jian);
            String remark = receipt.getRemark();

            infoView.setText(description);
            if (!StringUtils.isBlank(remark)) {
                remarkView.setText(ViewUtils.getString(R.string.remark) + ": " + remark);
                remarkView.setVisibility(View.VISIBLE);
            } else {
                remarkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds a product row's views plus the product last bound, which getChildView compares against
     * to skip rebinding.
     */
    private class ChildHolder {
        Product product;

        ImageView discountIcon;
        TextView nameView;
        TextView qtyView;
        TextView priceView;
        TextView subtotalView;
        TextView remarkTv;
        TextView stateView;
        View stateDv;

        ChildHolder(View convertView) {
            discountIcon = (ImageView) convertView.findViewById(R.id.discount_icon);
            nameView = (TextView) convertView.findViewById(R.id.name_tv);
            qtyView = (TextView) convertView.findViewById(R.id.qty_tv);
            priceView = (TextView) convertView.findViewById(R.id.price_tv);
            subtotalView = (TextView) convertView.findViewById(R.id.subtotal_tv);
            remarkTv = (TextView) convertView.findViewById(R.id.remark_tv);
            stateView = (TextView) convertView.findViewById(R.id.state_tv);
            stateDv = convertView.findViewById(R.id.state_dv);
        }


        void bind(Product product, String date) {
            // For industryIndex 5 or 3, the serving state and its divider are hidden.
            if (AppSettings.industryIndex == 5 || AppSettings.industryIndex == 3) {
                stateView.setVisibility(View.GONE);
                stateDv.setVisibility(View.GONE);
            }

            // 判断是否打折
            List<DiscountType> discountTypes = product.getDiscountTypes();
            // The discount icon is hidden when there is no discount list or the list holds exactly
            // NONE.
            if (discountTypes == null || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                discountIcon.setVisibility(View.GONE);
            } else {
                discountIcon.setVisibility(View.VISIBLE);
            }

            // 名称
            SdkProduct sdkProduct = product.getSdkProduct();
            // attribute6, when present, is joined to the name with a dash: name "Tea" and
            // attribute6 "Large" give "Tea-Large".
            String name = sdkProduct.getAttribute6();
            StringBuilder sb = new StringBuilder(sdkProduct.getName());
            if (!TextUtils.isEmpty(name)) {
                sb.append("-").append(name);
            }
            nameView.setText(sb.toString());

            // 数量
            if (sdkProduct.isTimeProduct()) {
                // Time-billed products show elapsed time, worked out by the product from the
                // receipt datetime, in place of a quantity.
                qtyView.setText(product.getHangItemPassTime(date));
            } else {
                qtyView.setText(NumberUtil.format(product.getQty()));
            }

            // 单价
            priceView.setText(NumberUtil.format(sdkProduct.getSellPrice()));

            // 小计
            subtotalView.setText(NumberUtil.format(product.getAmount()));

            // 备注
            String remark = product.getRemarks();
            List<SdkProductAttribute> attributes = product.getTags();
            if (!StringUtils.isBlank(remark) || ListUtil.isNotEmpty(attributes)) {
                StringBuffer remarkBuffer = new StringBuffer(20);
                if (ListUtil.isNotEmpty(attributes)) {
                    int size = product.getTags().size();
                    for (int i = 0; i < size; i++) {
                        SdkProductAttribute t = attributes.get(i);

                        // Each tag value is parsed as a price, and a non-numeric value throws
                        // NumberFormatException. A positive price gets a plus sign, a negative one
                        // keeps its own minus, and zero adds no price.
                        BigDecimal attributePrice = new BigDecimal(t.getAttributeValue());
                        String priceTag = "";
                        if (attributePrice.signum() == 1) {
                            priceTag = "(+" + NumberUtil.format(attributePrice) + ")";
                        } else if (attributePrice.signum() == -1) {
                            priceTag = "(" + NumberUtil.format(attributePrice) + ")";
                        }
                        remarkBuffer.append(t.getAttributeName() + priceTag);

                        if (i != size - 1) {
                            remarkBuffer.append(",");
                        }
                    }
                }

                // The free remark comes first, then ", " and the tags; remark "no ice" with tags A
                // and B gives "no ice, A,B" before the remark label is prefixed.
                String sumRemark = (StringUtils.isBlank(remark) ? "" : product.getRemarks() + ", ") + remarkBuffer;
                remarkTv.setText(ViewUtils.getString(R.string.remark) + ": " + sumRemark);
                remarkTv.setVisibility(View.VISIBLE);
            } else {
                remarkTv.setText("");
                remarkTv.setVisibility(View.GONE);
            }

            // Stored only after every view is set, so the cached product always matches what the
            // row shows.
            this.product = product;
        }
    }

}
