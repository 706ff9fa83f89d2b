/*
 * Lists customers with their name, card number, phone and balance. A row is disabled when the
 * customer's enable flag is 0 or when its expiry date string sorts before the current date-time
 * string. Row views are recycled with a holder stored in the view tag. The holder rebinds its text
 * only when a different customer object lands in that row. The enabled state and the minimum
 * height are recomputed on every call, so recycled rows do not keep stale values.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;

import java.util.List;

public class CustomerAdapter extends BaseAdapter {
    private List<SdkCustomer> sdkCustomers;
    private LayoutInflater inflater;
    /**
     * The 60 dp minimum row height is converted to pixels once, when the adapter is created, and
     * then applied to every row in getView.
     */
    private int itemHeight = ViewUtils.dpToPx(60);

    public CustomerAdapter(Context context, List<SdkCustomer> sdkCustomers) {
        this.sdkCustomers = sdkCustomers;
        // The inflater is taken from the given context once and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SdkCustomer sdkCustomer = sdkCustomers.get(position);
        if (convertView == null) {
            // Passing the parent with attach set to false lets the row get layout params from the
            // ListView without adding it to the list.
            convertView = inflater.inflate(R.layout.adapter_customer, parent, false);
        }
        CustomerHolder customerHolder = (CustomerHolder) convertView.getTag();
        if (customerHolder == null) {
            customerHolder = new CustomerHolder(convertView);
        }
        //避免不需要的刷新
        if (sdkCustomer != customerHolder.customer) {
            customerHolder.bind(sdkCustomer);
            convertView.setTag(customerHolder);
        }

        // Only an enable value of exactly 0 counts as disabled. Any other value leaves the row
        // enabled, unless the expiry check below applies.
        boolean disabled = sdkCustomer.getEnable() == 0;

        String expiryDatetime = sdkCustomer.getExpiryDate();
        // A blank expiry string means the customer does not expire, so only the enable flag
        // decides.
        if (!StringUtils.isBlank(expiryDatetime)) {
            //已到期
            if (expiryDatetime.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                disabled = true;
            }
        }

        // Both branches are needed because a recycled view may still hold the enabled state of
        // another customer.
        if (disabled) {
            convertView.setEnabled(false);
        } else {
            convertView.setEnabled(true);
        }

        convertView.setMinimumHeight(itemHeight);
        return convertView;
    }

    class CustomerHolder {
        TextView nameView;
        TextView cardNumberView;
        TextView phoneView;
        TextView balanceView;
        /**
         * Kept so getView can skip rebinding when the same customer object is shown again in this
         * row.
         */
        SdkCustomer customer;


        CustomerHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.name_tv);
            cardNumberView = (TextView) convertView.findViewById(R.id.card_number_tv);
            phoneView = (TextView) convertView.findViewById(R.id.phone_tv);
            balanceView = (TextView) convertView.findViewById(R.id.balance_tv);
        }


        void bind(SdkCustomer customer) {
            nameView.setText(customer.getName());
            cardNumberView.setText(customer.getNumber());
            phoneView.setText(customer.getTel());
            // The balance is formatted without a currency symbol.
            balanceView.setText(NumberUtil.formatAmount(customer.getMoney()));
            this.customer = customer;
        }
    }
}
