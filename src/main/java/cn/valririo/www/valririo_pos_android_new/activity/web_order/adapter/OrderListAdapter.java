/*
 * Builds a sectioned order list in which each order group is a header row and its children are
 * title, product or refund rows. The base adapter asks getParentType and getChildType for view
 * types and isSectionHeader for which type is a header. The create methods inflate a layout for
 * that type, and the bind methods pass the item to the matching holder by its class. Only refund
 * rows receive the refund fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeoutRefundFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseGroupViewHolder;
import cn.valririo.www.valririo_pos_android_new.view.section.BaseSectionAdapter;
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseViewHolder;

import java.util.List;

public final class OrderListAdapter extends BaseSectionAdapter<OrderGroupItem, OrderChildItem, BaseGroupViewHolder<OrderGroupItem, OrderChildItem>, BaseViewHolder<?>> {

    private LayoutInflater mInflater;
    private List<OrderGroupItem> orderList;
    private final TakeoutRefundFragment webOrderFragment;

    public OrderListAdapter(Context context, TakeoutRefundFragment fragment, List<OrderGroupItem> orderList) {
        super(orderList);
        this.webOrderFragment = fragment;
        // getParentType and getChildType index this same list reference, so the positions the base
        // adapter reports must match its current contents.
        this.orderList = orderList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseGroupViewHolder<OrderGroupItem, OrderChildItem> onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        View orderView = mInflater.inflate(R.layout.takeout_order_item_layout, parentViewGroup, false);
        return new OrderViewHolder2(orderView);
    }

    @Override
    public BaseViewHolder<?> onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        // Child type 1 gives a title row and 2 a product row; any other value falls through to a
        // refund row, including the -1 that getChildType returns for a bad position.
        switch (viewType) {
            case 1: {
                View titleView = mInflater.inflate(R.layout.takeout_order_detail_title_item, childViewGroup, false);
                return new OrderEmptyViewHolder(titleView);
            }
            case 2: {
                View productView = mInflater.inflate(R.layout.takeout_order_detail_product_item, childViewGroup, false);
                return new OrderDetailProductViewHolder(productView);
            }
        }
        View refundView = mInflater.inflate(R.layout.takeout_order_detail_refund_item, childViewGroup, false);
        return new WebOrderViewHolder(refundView, webOrderFragment);
    }

    @Override
    public void bindParentViewHolder(BaseGroupViewHolder<OrderGroupItem, OrderChildItem> parentViewHolder, int parentPosition, OrderGroupItem parent) {
        // A holder of any other class is left unbound instead of failing on the cast.
        if (parentViewHolder instanceof OrderViewHolder2) {
            ((OrderViewHolder2) parentViewHolder).bindOrder(parent);
        }
    }

    @Override
    public void bindChildViewHolder(BaseViewHolder<?> childViewHolder, int parentPosition, int childPosition, OrderChildItem child) {
        if (childViewHolder instanceof OrderEmptyViewHolder) {
            ((OrderEmptyViewHolder) childViewHolder).bindItem(child);
        } else if (childViewHolder instanceof OrderDetailProductViewHolder) {
            ((OrderDetailProductViewHolder) childViewHolder).bindItem(child);
        } else if (childViewHolder instanceof WebOrderViewHolder) {
            ((WebOrderViewHolder) childViewHolder).bindOrder(child);
        }
    }

    @Override
    public int getParentType(int parentPosition) {
        // A position past the end yields 0, which isSectionHeader treats as a header; for example,
        // position 5 in a three-order list gives 0.
        try {
            return orderList.get(parentPosition).getType();
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }

    @Override
    public int getChildType(int parentPosition, int childPosition) {
        // A bad group index or a bad child index yields -1, which no case in
        // onCreateChildViewHolder matches, so a refund row is made.
        try {
            return orderList.get(parentPosition).getChildren().get(childPosition).getType();
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    /**
     * Only type 0 marks a header, so group items must report 0 from getType for their rows to show
     * as headers.
     */
    @Override
    public boolean isSectionHeader(int viewType) {
        return viewType == 0;
    }
}
