/*
 * Feeds an expandable list with order history: each group is one Ticket, and its children are that
 * ticket's line items, looked up in ticketItemMap by the SdkTicket uid. getGroupCount and
 * getChildrenCount size the list from these two structures, and every ticket's uid needs an entry
 * in the map because the item list is read without a null check. getGroupView and getChildView
 * inflate or reuse a row, keep a holder in the view's tag, and rebind only when the holder's
 * cached position or product differs from the one requested. Child rows turn each SdkTicketItem
 * into a Product through SellingManager, and ProductViewHolder then fills in name, quantity,
 * price, remarks with tag prices, subtotal and guiders.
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
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class HangHistoryAdapter extends BaseExpandableListAdapter {
    /**
     * Groups in display order. GroupViewHolder treats position 0 specially when it picks the date
     * prefix.
     */
    private List<Ticket> tickets;
    /**
     * Items of each ticket, keyed by SdkTicket uid. Each list is indexed by child position, so its
     * order is the row order under that ticket.
     */
    private HashMap<Long, List<SdkTicketItem>> ticketItemMap;

    /**
     * Keeps both references as given. ticketItemMap must not be null, because its size and values
     * are read at once for logging.
     */
    public HangHistoryAdapter(List<Ticket> tickets, HashMap<Long, List<SdkTicketItem>> ticketItemMap) {
        this.tickets = tickets;
        this.ticketItemMap = ticketItemMap;

        LogUtil2.printLong("ticketItemMap.size = " + ticketItemMap.size());

        for (List<SdkTicketItem> items : ticketItemMap.values()) {
            LogUtil2.printLong("items = " + items.size());
        }
    }

    /**
     * Bottom padding in pixels, converted from 6dp once at class load. getChildView gives it only
     * to rows whose remark line is visible.
     */
    public final static int productPaddingBottom = ViewUtils.dpToPx(6);

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Context ct = parent.getContext();

        // Inflation happens only when the list offers no recycled row; a recycled row already
        // carries its holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(ct, R.layout.adapter_history_product, null);
        }
        SdkTicket sdkTicket = tickets.get(groupPosition).getSdkTicket();
        // The child position indexes straight into this ticket's item list, and getChildrenCount
        // supplies the size of that same list as the bound.
        SdkTicketItem sdkTicketItem = ticketItemMap.get(sdkTicket.getUid()).get(childPosition);
        Product product = SellingManager.toProduct(sdkTicketItem);
        ProductViewHolder productViewHolder = (ProductViewHolder) convertView.getTag();

        if (productViewHolder == null) {
            productViewHolder = new ProductViewHolder(convertView);
        }

        // Rebinding is skipped when Product.equals reports the product that the holder last
        // showed. A new holder has a null product, so it always binds. The tag is set on the same
        // path.
        if (productViewHolder.product == null || !productViewHolder.product.equals(product)) {
            productViewHolder.bindProduct(product, groupPosition);
            convertView.setTag(productViewHolder);
        }

        // This runs after the bind step because bindProduct decides the remark visibility. The
        // padding is reset to zero in the other case, so a recycled row does not keep padding from
        // the row it showed before.
        if (productViewHolder.remarkTv.getVisibility() == View.VISIBLE) {
            convertView.setPadding(0, 0, 0, productPaddingBottom);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        SdkTicket sdkTicket = tickets.get(groupPosition).getSdkTicket();
        List<SdkTicketItem> sdkTicketItems = ticketItemMap.get(sdkTicket.getUid());

        int size = sdkTicketItems.size();
        LogUtil2.printLong("getChildrenCount.size = " + size);

        return size;
    }

    @Override
    public int getGroupCount() {
        LogUtil2.printLong("getGroupCount = " + tickets.size());
        return tickets.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context ct = parent.getContext();

        if (convertView == null) {
            convertView = View.inflate(ct, R.layout.adapter_history_order_title, null);
        }

        // A recycled header brings back its GroupViewHolder through the tag; a fresh view gets a
        // new holder.
        GroupViewHolder groupViewHolder = (GroupViewHolder) convertView.getTag();
        if (groupViewHolder == null) {
            groupViewHolder = new GroupViewHolder(convertView);
        }

        // The holder remembers the group position it last bound, and a matching position skips the
        // text update.
        if (groupViewHolder.position != groupPosition) {
            groupViewHolder.bindTicket(groupPosition);
            convertView.setTag(groupViewHolder);
        }

        // This is set on every call, so recycled headers also stay disabled.
        convertView.setEnabled(false);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver click events for every child row.
        return true;
    }

    /**
     * Holds the two text views of a group header and the group position they currently show.
     */
    class GroupViewHolder {
        TextView dateTimeTv;
        TextView infoTv;

        /**
         * -1 matches no real group position, so the first getGroupView call on a new holder always
         * binds.
         */
        int position = -1;

        GroupViewHolder(View convertView) {
            dateTimeTv = convertView.findViewById(R.id.datetime_tv);
            infoTv = convertView.findViewById(R.id.info_tv);
        }

        void bindTicket(int groupPosition) {
            Ticket ticket = tickets.get(groupPosition);
            SdkTicket sdkTicket = ticket.getSdkTicket();

            // Position 0 gets the history_list_add prefix and every later group gets
            // history_list_back; a return ticket (refund flag 1 or 3) reads history_list_back at
            // position 0 too. substring(5, 16) needs a datetime of at least 16 characters. For
            // a value like "2020-01-02 13:45:00" it gives "01-02 13:45".
            String backHintStr = ViewUtils.getString(R.string.history_list_back);
            boolean returnTicket = sdkTicket.getRefund() == 1 || sdkTicket.getRefund() == 3;
            String dateTime = (groupPosition == 0 && !returnTicket ? ViewUtils.getString(R.string.history_list_add) : backHintStr)
                    + sdkTicket.getDatetime().substring(5, 16);

            // The cashier part reads "name(jobNumber)" only when a cashier is attached. Otherwise
            // cashierInfo stays null and the info line shows only the guider part.
            SdkCashier sdkCashier = sdkTicket.getSdkCashier();
            String cashierInfo = null;
            if (sdkCashier != null) {
                cashierInfo = sdkCashier.getName() + "(" + sdkCashier.getJobNumber() + ")";
            }

            SdkGuider sdkGuider = ticket.getSdkGuider();
            String guider = "";

            // A guider whose uid is 0 counts as none, which leaves the guider part empty.
            if (sdkGuider != null && sdkGuider.getUid() != 0L) {
                guider = ViewUtils.getString(R.string.guider) + ":" + sdkGuider.getName() + "(" + sdkGuider.getJobNumber() + ")";
            }

            dateTimeTv.setText(dateTime);
            if (cashierInfo != null) {
                // The guider part and the cashier label are joined by three backspace characters.
                // With no guider, the line begins with those characters.
                infoTv.setText(guider + "\b\b\b" + ViewUtils.getString(R.string.cashier_str) + cashierInfo);
            } else {
                infoTv.setText(guider);
            }

            this.position = groupPosition;
        }
    }

    /**
     * Holds the views of one item row and the Product last bound to them, which getChildView
     * compares against to decide whether to rebind.
     */
    private class ProductViewHolder {
        ImageView discountIcon;

        TextView nameTv;
        TextView qtyTv;

        TextView priceTv;
        TextView subtotalTv;

        TextView remarkTv;
        TextView guiderTv;

        Product product;

        ProductViewHolder(View convertView) {
            discountIcon = convertView.findViewById(R.id.discount_icon);
            nameTv = convertView.findViewById(R.id.name_tv);
            qtyTv = convertView.findViewById(R.id.qty_tv);
            priceTv = convertView.findViewById(R.id.price_tv);
            subtotalTv = convertView.findViewById(R.id.subtotal_tv);
            remarkTv = convertView.findViewById(R.id.remark_tv);
            guiderTv = convertView.findViewById(R.id.guider_tv);
        }

        void bindProduct(Product product, int groupPosition) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            // The icon shows when the list holds anything other than a single NONE. For example,
            // [NONE] hides it, while [NONE, X] and [X] show it. An empty list also shows it, since
            // its size is not 1. A null list hides it.
            if ((discountTypes != null && (discountTypes.size() != 1 || !discountTypes.contains(DiscountType.NONE)))) {
                discountIcon.setVisibility(View.VISIBLE);
            } else {
                discountIcon.setVisibility(View.GONE);
            }

            SdkProduct sdkProduct = product.getSdkProduct();
            Ticket ticket = tickets.get(groupPosition);

            String productName = sdkProduct.getName();
            // The spec description is left off for orders whose source is a takeout source.
            // Otherwise a non-empty spec turns "Name" into "Name(spec)".
            if (!OrderProcessHelper.isTakeoutSource(ticket.getOrderSource())) {
                String description = SellingManager.getSpecDescription(sdkProduct);
                if (!TextUtils.isEmpty(description)) {
                    productName += "(" + description + ")";
                }
            }
            nameTv.setText(productName);

            // covertQty2Time is tried first, and the plain quantity is formatted only when it
            // returns null.
            String productQtyStr = product.covertQty2Time();
            if (productQtyStr == null) {
                productQtyStr = NumberUtil.formatNumber(product.getQty());
            }
            qtyTv.setText(productQtyStr);

            priceTv.setText(NumberUtil.formatNumber(sdkProduct.getSellPrice()));

            BigDecimal tagMoney = BigDecimal.ZERO;
            String remarks = product.getRemarks();
            List<SdkProductAttribute> tags = product.getTags();

            // The remark line appears when there is a non-blank remark or at least one tag, and it
            // is hidden otherwise.
            if (!StringUtils.isBlank(remarks) || ListUtil.isNotEmpty(tags)) {
                StringBuffer tagNames = new StringBuffer(20);
                if (ListUtil.isNotEmpty(tags)) {
                    int tagSize = product.getTags().size();
                    SdkProductAttribute tag;
                    for (int index = 0; index < tagSize; index++) {
                        tag = tags.get(index);
                        // Tags with an empty attribute name add nothing to the text.
                        if (TextUtils.isEmpty(tag.getAttributeName())) {
                            continue;
                        }
                        // attributeValue is the charged price and has to be a decimal string,
                        // because the BigDecimal constructor throws NumberFormatException on
                        // anything else. The base price comes from originalAttributeValue when it
                        // is present and is zero otherwise.
                        BigDecimal payTagMoney = new BigDecimal(tag.getAttributeValue());

                        BigDecimal baseTagMoney = BigDecimal.ZERO;
                        if (!TextUtils.isEmpty(tag.getOriginalAttributeValue())) {
                            baseTagMoney = NumberUtil.parseNumber(tag.getOriginalAttributeValue());
                        }

                        // The text is the base price followed by the difference. For example, base
                        // 2 charged at 3 appends "+" and 1; base 2 charged at 1.5 appends the
                        // formatted -0.5 directly; an equal price shows the base alone.
                        BigDecimal tagMoneyExtra = payTagMoney.subtract(baseTagMoney);
                        StringBuilder tagName = new StringBuilder(32);
                        tagName.append('(').append(NumberUtil.formatNumber(baseTagMoney));
                        if (tagMoneyExtra.compareTo(BigDecimal.ZERO) < 0) {
                            tagName.append(NumberUtil.formatNumber(tagMoneyExtra));
                        } else if (tagMoneyExtra.compareTo(BigDecimal.ZERO) > 0) {
                            tagName.append('+').append(NumberUtil.formatNumber(tagMoneyExtra));
                        }
                        tagName.append(')');
                        tagNames.append(tag.getAttributeName() + tagName);

                        // A comma separates entries by index, with none after the last tag in the
                        // list.
                        if (index != tagSize - 1) {
                            tagNames.append(",");
                        }
                    }
                }

                // The remark text comes first, followed by ", " and then the tag list, all after
                // the remark label.
                String remarkStr = "";
                if (!StringUtils.isBlank(remarks)) {
                    remarkStr = product.getRemarks() + ", ";
                }
                remarkStr += tagNames;
                remarkTv.setText(ViewUtils.getString(R.string.remark) + ": " + remarkStr);
                remarkTv.setVisibility(View.VISIBLE);
            } else {
                // The text is cleared and the view hidden so that a reused row shows no stale
                // remark; getChildView then gives this row zero padding.
                remarkTv.setText("");
                remarkTv.setVisibility(View.GONE);
            }

            tagMoney = tagMoney.multiply(product.getQty());
            BigDecimal subtotal = product.getAmount().add(tagMoney);
            subtotalTv.setText(NumberUtil.formatNumber(subtotal));

            List<SdkGuider> sdkGuiders = product.getSdkGuiders();
            if (ListUtil.isNotEmpty(sdkGuiders)) {
                StringBuilder sb = new StringBuilder(32);
                // Guiders with uid 0 are skipped. Each of the others adds "name(jobNumber), ", and
                // the final two characters remove the trailing ", ". If every guider had uid 0,
                // the builder stays empty and the row is hidden.
                for (SdkGuider sdkGuider : sdkGuiders) {
                    if (sdkGuider.getUid() != 0L) {
                        sb.append(sdkGuider.getName()).append("(").append(sdkGuider.getJobNumber()).append(")").append(", ");
                    }
                }
                if (sb.length() > 0) {
                    sb.delete(sb.length() - 2, sb.length());
                    guiderTv.setText(ViewUtils.getString(R.string.guider) + ":" + sb);
                    guiderTv.setVisibility(View.VISIBLE);
                } else {
                    guiderTv.setVisibility(View.GONE);
                }
            } else {
                guiderTv.setVisibility(View.GONE);
            }

            // Stored last, so the equality check in getChildView sees the product that was
            // actually rendered.
            this.product = product;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds below reports false.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
