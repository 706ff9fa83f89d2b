/*
 * List adapter for customer search results. Each row shows a customer's name, phone number and
 * formatted balance. A row is disabled when the customer is switched off or already expired. The
 * row at selectedPosition shows a progress bar in place of the customer icon. Each row's
 * ViewHolder rides on the view's tag and is reused with recycled views, and text is rebound only
 * when the row shows a different customer object.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;

import java.util.List;

public class SideCustomerSearchAdapter extends BaseAdapter {
    /**
     * Minimum row height, 60dp converted to pixels once when the adapter is created.
     */
    private int itemHeight = ViewUtils.dpToPx(60);
    /**
     * -1 matches no position, so no row shows the spinner until a caller sets one. Rows pick up a
     * new value only the next time getView runs for them.
     */
    private int selectedPosition = -1;
    /**
     * The list is stored as given, so getCount and getView always read the caller's current
     * contents.
     */
    private List<SdkCustomer> sdkCustomers;
    private LayoutInflater inflater;

    public SideCustomerSearchAdapter(Context context, List<SdkCustomer> sdkCustomers) {
        this.sdkCustomers = sdkCustomers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return sdkCustomers.size();
    }

    @Override
    public Object getItem(int position) {
        return sdkCustomers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move with the items whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SdkCustomer sdkCustomer = sdkCustomers.get(position);

        View v = convertView;
        if (v == null) {
            v = inflater.inflate(R.layout.adapter_customer_main, parent, false);
        }

        // A recycled view brings its holder in the tag. A freshly inflated view has no tag, so a
        // new holder binds to it.
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder == null) {
            holder = new ViewHolder(v);
        }

        // This is an identity check: the same object skips rebinding, while an equal but different
        // object is rebound. A new holder has a null customer, so it always passes here and gets
        // stored in the tag.
        if (sdkCustomer != holder.customer) {
            holder.bindCustomer(sdkCustomer);
            v.setTag(holder);
        }

        boolean disabled = sdkCustomer.getEnable() == 0;
        String expiryDate = sdkCustomer.getExpiryDate();
        // The expiry string is compared as text with the current time string. This orders them
        // correctly only when both use the same fixed-width format. A blank expiry never disables
        // the row.
        if (!StringUtils.isBlank(expiryDate) && expiryDate.compareTo(DateUtils.getNowDateTimeString()) < 0) {
            disabled = true;
        }

        // Both branches are needed because a recycled view may still carry the enabled state of
        // the customer it showed before.
        if (disabled) {
            v.setEnabled(false);
        } else {
            v.setEnabled(true);
        }


        v.setMinimumHeight(itemHeight);

        // Runs for every row, so a recycled row that showed the spinner reverts to the icon.
        holder.setLoading(selectedPosition == position);

        return v;
    }


    class ViewHolder {
        @Bind(R.id.customer_icon_iv)
        ImageView customerIconIv;
        @Bind(R.id.progressBar)
        ProgressBar progressBar;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.phone_tv)
        TextView phoneTv;
        @Bind(R.id.balance_tv)
        TextView balanceTv;
        @Bind(R.id.root_rl)
        LinearLayout rootRl;

        SdkCustomer customer;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Stores the customer so getView can tell the next time whether this holder already shows
         * it.
         */
        void bindCustomer(SdkCustomer sdkCustomer) {
            //load customer
            nameTv.setText(sdkCustomer.getName());
            phoneTv.setText(sdkCustomer.getTel());
            balanceTv.setText(NumberUtil.formatAmount(sdkCustomer.getMoney()));
            this.customer = sdkCustomer;
        }

        void setLoading(boolean isLoading) {
            if (isLoading) {
                customerIconIv.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                customerIconIv.setVisibility(View.VISIBLE);
            }
        }
    }
}
