/*
 * Lists the enabled income/expense styles and reports the one the user picks. newInstance puts the
 * current selection into the arguments, and onCreateView reads it back so that style's row starts
 * highlighted. Row taps replace selectedStyle and redraw the list. OK passes the choice to the
 * listener given to setResultCallback and closes the screen. Styles are queried in the
 * constructor, so the list reflects the database when the fragment is created.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.database.CashIncomeExpenseStyleDao;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;

import java.util.List;

public class PopCashIncomeExpenseStyleSelector extends BaseFragment implements AdapterView.OnItemClickListener {

    @Bind(R.id.return_iv)
    ImageView returnIv;
    @Bind(R.id.category_name_tv)
    TextView categoryNameTv;
    @Bind(R.id.category_ll)
    LinearLayout categoryLl;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.supplier_list)
    ListView supplierList;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    /**
     * Shared by reference with StyleAdapter, so the positions given to onItemClick index the same
     * list the rows display.
     */
    private List<SdkSyncIncomeExpenseStyle> styleList;
    private StyleAdapter adapter;
    private SdkSyncIncomeExpenseStyle selectedStyle;

    private PopCashIncomeExpenseStyleSelector.OnStyleSelectedListener listener;

    public PopCashIncomeExpenseStyleSelector() {
        animType = 1;
        // The query runs in the constructor, so it also runs whenever the fragment is instantiated
        // again.
        styleList = CashIncomeExpenseStyleDao.getInstance().queryStyles(
                "enable=?", new String[]{"1"}
        );
    }

    /**
     * The listener is kept only in this field, not in the arguments; an instance created without
     * this call sends no result, and OK then just closes.
     */
    public void setResultCallback(OnStyleSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnStyleSelectedListener {
        void onSelected(SdkSyncIncomeExpenseStyle style);
    }

    public static PopCashIncomeExpenseStyleSelector newInstance(SdkSyncIncomeExpenseStyle style) {
        PopCashIncomeExpenseStyleSelector fragment = new PopCashIncomeExpenseStyleSelector();
        Bundle bundle = new Bundle();
        // A null style is allowed and leaves nothing preselected.
        bundle.putSerializable("select_style", style);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_product_category_selector, container, false);
        ButterKnife.bind(this, rootView);
        if (getArguments() != null) {
            selectedStyle = (SdkSyncIncomeExpenseStyle) getArguments().getSerializable("select_style");
        }
        // If no adapter is set because the list is empty, there are no rows, so onItemClick cannot
        // run with a null adapter.
        supplierList.setOnItemClickListener(this);

        if (ListUtil.isNotEmpty(styleList)) {
            adapter = new StyleAdapter(styleList);
            supplierList.setAdapter(adapter);
        }

        return rootView;
    }

    @OnClick({R.id.cancel_btn, R.id.close_ib, R.id.ok_btn, R.id.category_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                // Pressing OK with no choice shows a warning and keeps the selector open.
                if (selectedStyle == null) {
                    showToastRes(R.string.cash_income_expense_warning);
                    return;
                }

                if (listener != null) {
                    listener.onSelected(selectedStyle);
                }
                getActivity().onBackPressed();
                break;
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position maps directly into styleList because the adapter shows that list in
        // order with no header.
        selectedStyle = styleList.get(position);
        // Redraws every visible row so the activated highlight moves to the new choice.
        adapter.notifyDataSetChanged();
    }

    /**
     * 收支类型适配器
     */
    class StyleAdapter extends BaseAdapter {
        private List<SdkSyncIncomeExpenseStyle> styleList;

        StyleAdapter(List<SdkSyncIncomeExpenseStyle> styleList) {
            this.styleList = styleList;
        }

        @Override
        public int getCount() {
            return styleList.size();
        }

        @Override
        public Object getItem(int position) {
            return styleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = View.inflate(parent.getContext(), R.layout.adapter_product_category, null);
            }

            // The holder lives in the view's tag; a new holder has position -1, so it is always
            // bound and tagged on first use.
            StyleViewHolder holder = (StyleViewHolder) v.getTag();
            if (holder == null) {
                holder = new StyleViewHolder(v);
            }

            // Rebinds the name only when a recycled row moves to a different position.
            // Highlighting below runs on every call because the selection can change without the
            // position changing.
            if (holder.position != position) {
                holder.bindPosition(position);
                v.setTag(holder);
            }

            SdkSyncIncomeExpenseStyle style = styleList.get(position);
            // Styles are matched with equals, not identity, so the style restored from the
            // arguments highlights a row only if equals treats it as the same style.
            if (selectedStyle != null) {
                if (selectedStyle.equals(style)) {
                    v.setActivated(true);
                } else {
                    v.setActivated(false);
                }
            } else {
                v.setActivated(false);
            }

            return v;
        }

        class StyleViewHolder {
            TextView nameTv;
            ImageView stateIv;
            int position = -1;

            StyleViewHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                stateIv = (ImageView) convertView.findViewById(R.id.state_iv);
            }

            /**
             * Reads from the adapter's list, the same list getView uses for highlighting.
             */
            void bindPosition(int i) {
                SdkSyncIncomeExpenseStyle supplier = styleList.get(i);
                nameTv.setText(supplier.getContent());
                position = i;
            }

        }
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields after the view hierarchy is destroyed.
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

}
