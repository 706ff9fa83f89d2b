/*
 * Shows customer tag names in a RecyclerView, one name per row, taken from the list given at
 * construction. A null list shows no rows. The overridden create and bind callbacks hand off to
 * the public createHolder and bindHolder methods, which do the inflating and the text setting.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import java.util.List;

public class CustomerTagAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder is the only place this adapter creates holders, and
        // it always makes TagHolders.
        TagHolder productHolder = (TagHolder) viewHolder;
        bindHolder(productHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Kept by reference, not copied, so the caller must notify the adapter after changing the
     * list.
     */
    private List<SyncCustomerTag> tags;


    public CustomerTagAdapter(List<SyncCustomerTag> tags) {
        this.tags = tags;
    }

    public TagHolder createHolder(ViewGroup viewGroup, int i) {
        // Inflated with the parent but not attached to it, because RecyclerView adds the row
        // itself.
        View adapterView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_customer_tag, viewGroup, false);
        return new TagHolder(adapterView);
    }

    public void bindHolder(TagHolder holder, final int position) {
        SyncCustomerTag tag = tags.get(position);
        holder.nameView.setText(tag.getName());
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of failing on size().
        if (tags == null) {
            return 0;
        }
        return tags.size();
    }


    /**
     * Caches the name TextView so bindHolder does not look it up on every bind.
     */
    public class TagHolder extends RecyclerView.ViewHolder {
        TextView nameView;


        public TagHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }


}
