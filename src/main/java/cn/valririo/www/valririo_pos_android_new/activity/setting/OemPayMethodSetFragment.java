/*
 * Shows the OEM pay methods stored with enable 1 or 5 as a list of names with radio buttons, and
 * lets a tap flip a method between those two states. loadSettings fills the payMethods list from
 * the table and copies the display name id and API name from the merged OEM methods. The adapter
 * and the click handler both read that list, so it must be loaded before the adapter is set. A tap
 * writes the new state to the table and copies it into GlobalState.payMethods. It then rebuilds
 * the cashier's ticket payments so they follow the global method list while keeping earlier
 * amounts and counts.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CustomPayMethodTable;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OemPayMethodSetFragment extends BaseSettingFragment {

    @Bind(R.id.list)
    ListView listView;

    private List<SdkCustomerPayMethod> payMethods;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_method_set, container, false);
        ButterKnife.bind(this, rootView);
        ((SettingActivity) getActivity()).showReturnButton();
        // This must run before the adapter is attached, because getCount reads payMethods and
        // would fail while it is still null.
        loadSettings();

        final PayMethodAdapter adapter = new PayMethodAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkCustomerPayMethod payMethod = payMethods.get(position);
                // Enable 1 shows as checked, and any other value becomes 1 on a tap, so a method
                // loaded as 5 toggles to 1 and then back to 5.
                if (payMethod.getEnable() == 1) {
                    payMethod.setEnable(5);
                } else {
                    payMethod.setEnable(1);
                }

                // The change is saved to the table first, then the list redraws so the radio
                // button shows the new state.
                CustomPayMethodTable.getInstance().update(payMethod);

                adapter.notifyDataSetChanged();

                // Only the first global method with the same code gets the new state; if none
                // matches, the global list is left unchanged.
                for (SdkCustomerPayMethod payMethod2 : GlobalState.payMethods) {
                    if (payMethod2.getCode().equals(payMethod.getCode())) {
                        payMethod2.setEnable(payMethod.getEnable());
                        break;
                    }
                }

                // 更新旧数据的支付方式
                List<CashierTicketPayment> checkedCashierTicketPayments = GlobalState.cashierData.getCashierTicketPayments();
                // The list is rebuilt in the order of GlobalState.payMethods. For each method it
                // holds a payment with amount zero, or with the amount and count of the first
                // existing payment whose method code matches. For example, if the old payments
                // hold cash 20 and another method has just been enabled, the new list has cash 20
                // and that method 0. Payments whose code is not in the global list are dropped.
                List<CashierTicketPayment> cashierTicketPayments = new ArrayList<>(GlobalState.payMethods.size());
                for (SdkCustomerPayMethod payMethod2 : GlobalState.payMethods) {
                    CashierTicketPayment cashierTicketPayment = new CashierTicketPayment();
                    cashierTicketPayment.setSdkCustomerPayMethod(payMethod2);
                    // 默认都为0，正确赋值
                    cashierTicketPayment.setAmount(BigDecimal.ZERO);
                    for (CashierTicketPayment checkedCashierTicketPayment : checkedCashierTicketPayments) {
                        if (payMethod2.getCode().equals(checkedCashierTicketPayment.getSdkCustomerPayMethod().getCode())) {
                            cashierTicketPayment.setAmount(checkedCashierTicketPayment.getAmount());
                            cashierTicketPayment.setCount(checkedCashierTicketPayment.getCount());
                            break;
                        }
                    }
                    cashierTicketPayments.add(cashierTicketPayment);
                }
                GlobalState.cashierData.setCashierTicketPayments(cashierTicketPayments);
            }
        });

        return rootView;
    }

    class PayMethodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return payMethods.size();
        }

        @Override
        public Object getItem(int position) {
            return payMethods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                Context context = parent.getContext();
                convertView = View.inflate(context, R.layout.adapter_oem_pay_method, null);
            }

            ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
            if (holder2 == null) {
                holder2 = new ViewHolder2(convertView);
            }

            // A new holder starts at position -1, so it always binds; the check skips rebinding
            // only when a holder already shows this position.
            if (holder2.position != position) {
                holder2.bindPosition(position);
            }

            return convertView;
        }

        class ViewHolder2 {
            TextView nameView;
            RadioButton radioButton;
            private int position = -1;

            ViewHolder2(View view) {
                this.nameView = (TextView) view.findViewById(R.id.value_tv);
                this.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
            }

            void bindPosition(int position) {
                SdkCustomerPayMethod payMethod = payMethods.get(position);
                nameView.setText(payMethod.getName());
                if (payMethod.getEnable() == 1) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                this.position = position;
            }
        }
    }

    @Override
    protected void loadSettings() {
        // The selection arguments fill the placeholders in order: isOem=1 and enable=1 or
        // enable=5. Methods with any other enable value are not listed.
        payMethods = CustomPayMethodTable.getInstance().queryPayMethods("isOem=? AND (enable=? OR enable=?)", new String[]{"1", "1", "5"});

        for (SdkCustomerPayMethod payMethod1 : payMethods) {
            // Each loaded method takes its display name id and API name from the first merged OEM
            // method with the same code; a method with no match keeps its stored values.
            for (SdkCustomerPayMethod payMethod2 : GlobalState.mergeOemPayMethods()) {
                if (payMethod1.getCode().equals(payMethod2.getCode())) {
                    payMethod1.setDisplayNameId(payMethod2.getDisplayNameId());
                    payMethod1.setApiName(payMethod2.getApiName());
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears listView after the base teardown so the fragment holds no reference to the
        // destroyed list.
        ButterKnife.unbind(this);
    }

    /**
     * Left empty because each tap already saves its change to the table.
     */
    @Override
    protected void saveSettings() {
    }
}
