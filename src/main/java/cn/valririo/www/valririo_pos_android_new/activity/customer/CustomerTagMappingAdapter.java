/*
 * Shows a customer's tag mappings in a RecyclerView, one row per mapping, using the same row
 * layout as the tag list. Each bind resolves the mapping's tag uid to a tag name through
 * CustomerTagDao. When no tag matches, the row shows the tag_not_found string. A null mapping list
 * shows no rows.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.database.CustomerTagDao;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerTagMappingAdapter extends RecyclerView.Adapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder always returns a TagMappingHolder.
        TagMappingHolder productHolder = (TagMappingHolder) viewHolder;
        bindHolder(productHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    private List<CustomerTagMapping> customerTagMappings;


    public CustomerTagMappingAdapter(List<CustomerTagMapping> customerTagMappings) {
        this.customerTagMappings = customerTagMappings;
    }

    public TagMappingHolder createHolder(ViewGroup viewGroup, int i) {
        View adapterView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_customer_tag, viewGroup, false);
        return new TagMappingHolder(adapterView);
    }

    public void bindHolder(TagMappingHolder holder, final int position) {
        CustomerTagMapping tagMapping = customerTagMappings.get(position);

        // Runs a database query on every bind, including each time a row scrolls back into view.
        // The uid is passed as a string selection argument.
        ArrayList<SyncCustomerTag> tags = CustomerTagDao.getInstance().query("uid=?", new String[]{tagMapping.getCustomerTagUid() + ""});
        // If several tags share the uid, only the first result's name is shown.
        if (tags.size() > 0) {
            holder.nameView.setText(tags.get(0).getName());
        } else {
            // Sets the text from a string resource id instead of a literal, so the message follows
            // the app's resources.
            holder.nameView.setText(R.string.tag_not_found);
        }
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (customerTagMappings == null) {
            return 0;
        }
        return customerTagMappings.size();
    }


    public class TagMappingHolder extends RecyclerView.ViewHolder {
        TextView nameView;


        public TagMappingHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }


}
