/*
 * Lets a cashier reprint one of their past shift handover receipts. The cashier enters a job
 * number and password, and the fetch button is enabled only while both are non-blank after
 * trimming. Pressing fetch checks the credentials with CashierDao and requires one of two
 * permissions, then loads that cashier's handovers with action "1". Tapping a row stores it in
 * selectedHandover, enables print and redraws the list so only that row looks activated. Print
 * builds a HandoverReceipt from the handover's cashier data, with the shift times, and sends it to
 * PrintService.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.hardware.receipt.HandoverReceipt;
import cn.valririo.www.security.cipher.CipherUtil;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.vo.SdkCashier;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史交班打印对话框
 */
public class HistoryHandoverFragment extends BaseFragment {
    @Bind(R.id.cashier_et)
    EditText cashierEt;
    @Bind(R.id.password_et)
    EditText passwordEt;
    @Bind(R.id.get_btn)
    Button getBtn;
    @Bind(R.id.handover_list)
    ListView handoverList;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.print_btn)
    Button printBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    /**
     * A singleton DAO, fetched once when the fragment is constructed.
     */
    private HandoverDao handoverDataSource = HandoverDao.getInstance();
    /**
     * Filled by each successful fetch. HandoverAdapter reads this field directly on every call, so
     * it must be assigned before a new adapter is set on the list.
     */
    private List<SdkHandover> handovers;
    private HandoverAdapter adapter;
    /**
     * Null whenever no row is chosen. Print refuses to run while it is null, and the adapter
     * compares each row to it with equals to decide the activated state.
     */
    private SdkHandover selectedHandover;

    public static final HistoryHandoverFragment newInstance() {
        HistoryHandoverFragment fragment = new HistoryHandoverFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.dialog_history_handover_selector, container, false);
        // Kept in the inherited rootView field, and used again below to post the keyboard request.
        this.rootView = rootView;
        // Binding must happen before the listeners below, because they use the bound fields.
        ButterKnife.bind(this, rootView);

        handoverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same handovers list that the current adapter reads, so
                // the row tapped and the object stored always match.
                selectedHandover = handovers.get(position);
                printBtn.setEnabled(true);

                // A full redraw makes getView recompute the activated state for every visible row,
                // which clears the highlight on the previously chosen row.
                adapter.notifyDataSetChanged();
            }
        });

        cashierEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String jobNo = s.toString().trim();
                String password = passwordEt.getText().toString().trim();

                if (jobNo.length() > 0 && password.length() > 0) {
                    getBtn.setEnabled(true);
                } else {
                    getBtn.setEnabled(false);
                }

            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String jobNo = cashierEt.getText().toString().trim();
                String password = s.toString().trim();

                if (jobNo.length() > 0 && password.length() > 0) {
                    getBtn.setEnabled(true);
                } else {
                    getBtn.setEnabled(false);
                }
            }
        });

        // Posting defers the keyboard request until the view is attached to the window, where the
        // EditText can take focus.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(cashierEt);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden before unbind, while cashierEt is still bound; after unbind the
        // field is null.
        KeyboardUtil.hideKeyboard(cashierEt);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.print_btn, R.id.get_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
            case R.id.close_ib:
                // Cancel and close both just back out of the screen.
                getActivity().onBackPressed();
                break;
            case R.id.get_btn:
                // Unlike the watchers, these values are not trimmed, so any surrounding spaces go
                // into the query.
                String cashierNo = cashierEt.getText().toString();
                String password = passwordEt.getText().toString();
                String encodedPassword;
                try {
                    // If encryption throws, the plain password is used in its place. The query
                    // below accepts a stored password that equals either form and matches only
                    // cashiers whose enable column is "1".
                    encodedPassword = CipherUtil.encrypt(password);
                } catch (Exception e) {
                    LogUtil2.printStackTrace(e);
                    encodedPassword = password;
                }

                ArrayList<SdkCashier> cashiers = CashierDao.getInstance().
                        query("jobNumber=? AND (password=? OR password=?) AND enable=?", new String[]{cashierNo, encodedPassword, password, "1"});
                if (cashiers.size() > 0) {
                    // Only the first matching cashier is used if several share the job number.
                    SdkCashier cashier = cashiers.get(0);

                    // Holding either one of the two permission ids is enough.
                    if (cashier.hasAuth(1369619075620681065L)
                            || cashier.hasAuth(1382324675028873891L)) {
                        KeyboardUtil.hideKeyboard(cashierEt);

                        // The uid is turned into a string by concatenation to fill the "?"
                        // placeholder, and the query selects only rows with action "1".
                        handovers = handoverDataSource.queryHandovers("cashierUid=? AND action=?", new String[]{"" + cashier.getUid(), "1"});

                        // A new fetch resets the selection and disables print. A fresh adapter
                        // makes the list show the new handovers.
                        selectedHandover = null;
                        printBtn.setEnabled(false);
                        adapter = new HandoverAdapter();
                        handoverList.setAdapter(adapter);

                        if (handovers.size() == 0) {
                            // An empty result still installs the adapter, so the list shows no
                            // rows, and a toast explains why.
                            showToastRes(R.string.cashier_has_not_history_handover);
                        }

                    } else {
                        // Without permission, the selection is cleared and the list ends with no
                        // adapter, so nothing from an earlier fetch stays visible.
                        selectedHandover = null;
                        handoverList.setAdapter(adapter);
                        handoverList.setAdapter(null);

                        showToastRes(R.string.cashier_has_auth_to_check_history);
                    }
                } else {
                    // No enabled cashier matched. The list is cleared the same way as in the
                    // permission branch.
                    showToastRes(R.string.cashier_login_error);

                    selectedHandover = null;
                    handoverList.setAdapter(adapter);
                    handoverList.setAdapter(null);
                }

                break;

            case R.id.print_btn:
                // Print is disabled until a row is chosen, but the null check still guards against
                // a click that reaches onClick anyway.
                if (selectedHandover == null) {
                    showToastRes(R.string.not_select_order);
                    return;
                }

                CashierData cashierData = selectedHandover.getCashierData();
                // The cashier data gets the shift's start and end as its login and logout times,
                // so the receipt covers that past shift.
                cashierData.setLoginDatetime(selectedHandover.getStartDatetime());
                cashierData.setLogoutDatetime(selectedHandover.getEndDatetime());
                LogUtil2.printLong("getStartDatetime = " + selectedHandover.getStartDatetime());
                LogUtil2.printLong("getEndDatetime = " + selectedHandover.getEndDatetime());

                HandoverReceipt handoverReceipt = new HandoverReceipt(cashierData);
                handoverReceipt.setHistoryHandover(true);

                PrintService.getInstance().print(handoverReceipt);

                break;

        }
    }

    /**
     * Reads the fragment's handovers field on every call rather than keeping its own list.
     */
    class HandoverAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return handovers.size();
        }

        @Override
        public Object getItem(int position) {
            return handovers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertedView = convertView;

            // A recycled row is reused; a new row is inflated only when none is offered.
            if (convertedView == null) {
                convertedView = View.inflate(parent.getContext(), R.layout.adapter_history_handover, null);
            }

            // After a row's first bind its holder sits in the tag. A freshly inflated row has no
            // tag, so it gets a new holder.
            HandoverViewHolder holder = (HandoverViewHolder) convertedView.getTag();
            if (holder == null) {
                holder = new HandoverViewHolder(convertedView);
            }

            SdkHandover temHandover = handovers.get(position);
            // The holder is rebound only when the row now shows a different handover. A new
            // holder's handover is null, so it always takes this branch and gets stored in the
            // tag.
            if (holder.handover == null || !holder.handover.equals(temHandover)) {
                holder.bind(temHandover);
                convertedView.setTag(holder);
            }

            // The activated state is recomputed on every call, because a recycled row may still
            // carry the highlight of the row it showed before.
            if(temHandover.equals(selectedHandover)) {
                convertedView.setActivated(true);
            }else {
                convertedView.setActivated(false);
            }

            return convertedView;
        }


        class HandoverViewHolder {
            SdkHandover handover;
            ImageView clockIv;
            TextView datetimeTv;
            ImageView checkIv;

            HandoverViewHolder(View view) {
                clockIv = (ImageView) view.findViewById(R.id.clock_iv);
                datetimeTv = (TextView) view.findViewById(R.id.datetime_tv);
                checkIv = (ImageView) view.findViewById(R.id.check_iv);
            }

            void bind(SdkHandover handover) {
                // Shows the shift as start, "--", end.
                datetimeTv.setText(handover.getStartDatetime() + " -- " + handover.getEndDatetime());

                this.handover = handover;
            }
        }
    }

}
