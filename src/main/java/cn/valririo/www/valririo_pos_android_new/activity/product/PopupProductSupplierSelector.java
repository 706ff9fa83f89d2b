/*
 * Shows a list of suppliers in a popup fragment, lets the user pick one, and hands it to a
 * registered listener when OK is pressed. newInstance stores the supplier array and the current
 * choice as arguments. onCreateView reads them back and, after layout, builds SupplierAdapter and
 * replays a click on the row equal to the current choice so that row starts highlighted. Each row
 * click goes through onItemClick, which sets selectedSupplier and redraws the list, and getView
 * marks the matching row activated. Close and cancel leave without calling the listener.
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

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkSupplier;

/**
 * 选择单品供货商
 */
public class PopupProductSupplierSelector extends BaseFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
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
     * Must be non-null once the view exists, since getCount, getView and onItemClick index it
     * directly.
     */
    private SdkSupplier[] suppliers;
    /**
     * Stays null until a row is chosen or preselected; OK refuses to finish while it is null.
     */
    private SdkSupplier selectedSupplier;
    private SupplierAdapter adapter;
    /**
     * Set through setResultCallback; if it is never set, OK still closes the popup but the choice
     * goes nowhere.
     */
    private OnSupplierSelectedListener listener;

    public PopupProductSupplierSelector() {
        animType = 1;
    }

    public void setResultCallback(OnSupplierSelectedListener listener) {
        this.listener = listener;
    }

    public static PopupProductSupplierSelector newInstance(SdkSupplier[] suppliers, SdkSupplier selectedSupplier) {
        PopupProductSupplierSelector instance = new PopupProductSupplierSelector();
        Bundle args = new Bundle();
        // Both values go in as Serializable and are read back under the same keys in onCreateView,
        // so they survive the fragment being recreated.
        args.putSerializable("suppliers", suppliers);
        args.putSerializable("selectedSupplier", selectedSupplier);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_product_supplier_selector, container, false);
        ButterKnife.bind(this, rootView);

        suppliers = (SdkSupplier[]) getArguments().getSerializable("suppliers");
        selectedSupplier = (SdkSupplier) getArguments().getSerializable("selectedSupplier");

        supplierList.setOnItemClickListener(this);
        // The adapter is assigned only inside this posted runnable, and onItemClick relies on it
        // being set before any row click arrives.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                adapter = new SupplierAdapter();
                supplierList.setAdapter(adapter);

                if (selectedSupplier != null) {
                    // 默认选中
                    for (int i = 0; i < suppliers.length; ++i) {
                        // Matching uses SdkSupplier.equals, so the preselected object need not be
                        // the same instance, and the first equal entry wins. Example: if
                        // selectedSupplier equals suppliers[2], performItemClick(null, 2, 0)
                        // reaches onItemClick with position 2.
                        if (suppliers[i].equals(selectedSupplier)) {
                            supplierList.performItemClick(null, i, 0L);
                            break;
                        }
                    }
                }
            }
        });


        return rootView;
    }

    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                // Close and cancel both leave through the activity's back handling and never
                // notify the listener.
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                if (selectedSupplier == null) {
                    showToastRes(R.string.select_supplier_first);
                } else {
                    if (listener != null) {
                        listener.onSupplierSelected(selectedSupplier);
                    }

                    // Back is pressed only after the listener returns, so the listener sees the
                    // choice while the popup is still showing.
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil2.printLong("onItemClick position = " + position);

        // position indexes suppliers directly, which matches getItemId returning the position.
        selectedSupplier = suppliers[position];
        // Redraw so getView moves the activated state from the old row to the new one.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
    }

    class SupplierAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return suppliers.length;
        }

        @Override
        public Object getItem(int position) {
            return suppliers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are; only a fresh view is inflated from the row
            // layout.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_product_category, null);
            }

            // The holder lives in the view's tag. A fresh view has no tag yet, and its new holder
            // starts at position -1, so it is always bound and tagged below.
            SupplierViewHolder holder = (SupplierViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new SupplierViewHolder(convertView);
            }

            // The name is rebound only when this view last showed another row. The activated state
            // below is recomputed on every call, because the selection can change while the
            // position stays the same.
            if (holder.position != position) {
                holder.bindPosition(position);
                convertView.setTag(holder);
            }

            final SdkSupplier supplier = suppliers[position];

            LogUtil2.printLong("position = " + position);
            LogUtil2.printLong("selectedCategoryOption = " + String.valueOf(selectedSupplier));

            // Only the row whose supplier equals selectedSupplier is activated; with no selection
            // every row is cleared.
            if (selectedSupplier != null) {
                if (selectedSupplier.equals(supplier)) {
                    LogUtil2.printLong("setActivated true");
                    convertView.setActivated(true);
                    LogUtil2.printLong("holder.state.isActivated() = " + holder.stateIv.isActivated());
                } else {
                    LogUtil2.printLong("setActivated false");
                    convertView.setActivated(false);
                }
            } else {
                LogUtil2.printLong("selectedCategoryOption == null");
                convertView.setActivated(false);
            }

            return convertView;
        }

        class SupplierViewHolder {
            /**
             * A value of -1 matches no real row, so the first getView call always binds.
             */
            int position = -1;
            TextView nameTv;
            ImageView stateIv;

            SupplierViewHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                stateIv = (ImageView) convertView.findViewById(R.id.state_iv);
            }

            void bindPosition(int position) {
                SdkSupplier supplier = suppliers[position];
                nameTv.setText(supplier.getName());
                this.position = position;
            }
        }
    }

    public interface OnSupplierSelectedListener {
        void onSupplierSelected(SdkSupplier supplier);
    }

}
