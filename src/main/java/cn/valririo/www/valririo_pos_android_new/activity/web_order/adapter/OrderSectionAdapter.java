/*
 * Turns a list of order groups into a sectioned list whose group rows are orders and whose child
 * rows are title, product or checkout details. Each item's own getType value chooses which holder
 * and layout are built, and binding then dispatches on the holder's class. The groups list goes to
 * the base adapter and is also kept here for type lookups, and only the first group can expand.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseGroupViewHolder;
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseSectionAdapter;
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseViewHolder;

import java.util.List;

public class OrderSectionAdapter extends BaseSectionAdapter<OrderGroupItem, OrderChildItem, BaseGroupViewHolder, BaseViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<OrderGroupItem> orders;
    private TakeOutOrderFragment fragment;

    public OrderSectionAdapter(Context context, TakeOutOrderFragment fragment, List<OrderGroupItem> groups) {
        super(groups);
        mContext = context;
        this.fragment = fragment;
        this.orders = groups;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public BaseGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        OrderViewHolder holder = null;
        // Only group type 0 builds a holder, inflating the order row layout and passing the
        // context, the fragment and this adapter to it; any other type returns null.
        if (viewType == 0) {
            final View root = mInflater.inflate(R.layout.takeout_order_item_layout, parent, false);
            holder = new OrderViewHolder(root, mContext, fragment, this);
        }
        return holder;
    }

    @Override
    public BaseViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Child type 1 maps to the title layout with OrderEmptyViewHolder, 2 to a product row and
        // 3 to a checkout row; the checkout row is the only one that also gets the context and
        // fragment, and other types return null.
        switch (viewType) {
            case 1: {
                View root = mInflater.inflate(R.layout.takeout_order_detail_title_item, parent, false);
                return new OrderEmptyViewHolder(root);
            }

            case 2: {
                View root = mInflater.inflate(R.layout.takeout_order_detail_product_item, parent, false);
                return new OrderDetailProductViewHolder(root);
            }

            case 3: {
                View root = mInflater.inflate(R.layout.takeout_order_detail_checkout_item, parent, false);
                return new OrderDetailCheckoutViewHolder(mContext, fragment, root);
            }

            default:
                return null;
        }
    }

    @Override
    public void onBindGroupViewHolder(BaseGroupViewHolder holder, int groupPosition, OrderGroupItem group) {
        if (holder instanceof OrderViewHolder) {
            ((OrderViewHolder) holder).bindData(group);
        }
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition, OrderChildItem child) {
        // Checkout holders use bind and the other two use bindItem; a holder of any other class is
        // left unbound.
        if (holder instanceof OrderEmptyViewHolder) {
            ((OrderEmptyViewHolder) holder).bindItem(child);
        } else if (holder instanceof OrderDetailProductViewHolder) {
            ((OrderDetailProductViewHolder) holder).bindItem(child);
        } else if (holder instanceof OrderDetailCheckoutViewHolder) {
            ((OrderDetailCheckoutViewHolder) holder).bind(child);
        }
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // A group position outside the list falls back to 0, the order row type.
        try {
            return orders.get(groupPosition).getType();
        } catch (IndexOutOfBoundsException e) {
            return 0;
        }
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // An index outside either the group list or that group's children gives -1, which
        // onCreateChildViewHolder maps to null.
        try {
            return orders.get(groupPosition).getChildren().get(childPosition).getType();
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    @Override
    public boolean isExpandableGroup(int groupPosition) {
        // Only the group at position 0 reports itself expandable.
        return groupPosition == 0;
    }
}
