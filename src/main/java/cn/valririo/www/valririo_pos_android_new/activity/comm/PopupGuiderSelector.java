/*
 * Shows the guiders held in the shared GlobalState.sdkGuiders list, filters them by a keyword
 * typed into the search box, and hands the chosen guiders to a listener when OK is pressed.
 * newInstance packs the initial selection and the single/multi mode into the arguments, and
 * onCreateView unpacks them into a private copy before it installs the adapter and text watcher.
 * Item clicks edit selectedGuiders, and the adapter marks a row activated by checking membership
 * in that same list. The first global entry is special: every filter keeps it, and in multi-select
 * mode it cannot be selected together with other guiders.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkGuider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PopupGuiderSelector extends BaseFragment implements AdapterView.OnItemClickListener {

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.supplier_list)
    ListView guiderList;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.search_dv)
    View searchDv;

    private List<SdkGuider> selectedGuiders;
    private boolean singleSelect = false;

    private GuiderAdapter guiderAdapter;
    private OnGuidersSelectedListener listener;
    private List<SdkGuider> shownGuiders;

    public PopupGuiderSelector() {
        animType = 1;
    }

    public void setListener(OnGuidersSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The cast throws ClassCastException if the passed list is not Serializable; a null list
     * passes and becomes an empty selection in onCreateView.
     */
    public static PopupGuiderSelector newInstance(List<SdkGuider> guiders, boolean singleSelect) {
        PopupGuiderSelector selector = new PopupGuiderSelector();
        Bundle args = new Bundle();
        args.putSerializable("selectedGuiders", (Serializable) guiders);
        // This is stored as a boxed Boolean, which getBoolean in onCreateView reads back as the
        // same value.
        args.putSerializable("singleSelect", singleSelect);
        selector.setArguments(args);

        return selector;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.dialog_guider_selector, container, false);
        ButterKnife.bind(this, rootView);

        // getArguments() is dereferenced directly, so the fragment has to be created through
        // newInstance.
        List<SdkGuider> selectedTmp = (List<SdkGuider>) getArguments().getSerializable("selectedGuiders");
        this.singleSelect = getArguments().getBoolean("singleSelect");
        if (selectedTmp == null) {
            selectedGuiders = new ArrayList<>(4);
        } else {
            // Copies the caller's list so that toggling here never changes it; the listener later
            // receives this copy.
            selectedGuiders = new ArrayList<>(selectedTmp);
        }

        guiderList.setOnItemClickListener(this);
        // shownGuiders aliases the global list rather than copying it, and onItemClick indexes
        // into it by the clicked position.
        shownGuiders = GlobalState.sdkGuiders;
        guiderAdapter = new GuiderAdapter(shownGuiders);
        guiderList.setAdapter(guiderAdapter);

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String keyword = editable.toString();
                if (TextUtils.isEmpty(keyword)) {
                    // 搜索条件为空
                    shownGuiders = GlobalState.sdkGuiders;
                    // The adapter and shownGuiders are replaced together, so click positions keep
                    // matching the rows on screen.
                    guiderAdapter = new GuiderAdapter(GlobalState.sdkGuiders);
                    guiderList.setAdapter(guiderAdapter);
                } else {
                    // 进行过滤
                    shownGuiders = new ArrayList<>(GlobalState.sdkGuiders.size());

                    // 第一项始终保留
                    shownGuiders.add(GlobalState.sdkGuiders.get(0));

                    // Starts at 1 because index 0 was added unconditionally above; that get(0)
                    // call requires the global list to be non-empty.
                    for (int i = 1; i < GlobalState.sdkGuiders.size(); i++) {
                        SdkGuider guider = GlobalState.sdkGuiders.get(i);
                        // Case-sensitive substring match on job number, name or phone, so all
                        // three getters must return non-null values. Example: with keyword "55", a
                        // guider with job number "007" and phone "555" is kept together with the
                        // first entry.
                        if (guider.getJobNumber().contains(keyword) ||
                                guider.getName().contains(keyword) ||
                                guider.getTel().contains(keyword)) {
                            shownGuiders.add(guider);
                        }
                    }

                    guiderAdapter = new GuiderAdapter(shownGuiders);
                    guiderList.setAdapter(guiderAdapter);
                }
            }
        });


        LogUtil2.printLong("PopupGuiderSelector onCreateView");
        return rootView;
    }


    @OnClick({R.id.close_ib, R.id.clear_ib, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                // Close and cancel both leave without notifying the listener.
                getActivity().onBackPressed();
                break;
            case R.id.clear_ib:
                inputEt.setText("");
                break;
            case R.id.ok_btn:
                // With an empty selection, OK shows a toast and the popup stays open. The listener
                // is optional, but the popup closes either way.
                if (ListUtil.isNotEmpty(selectedGuiders)) {
                    if (listener != null) {
                        listener.onGuidersSelected(selectedGuiders);
                    }

                    getActivity().onBackPressed();
                } else {
                    showToastRes(R.string.select_guider_first);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The position refers to shownGuiders, the list the current adapter was built from.
        SdkGuider guider = shownGuiders.get(position);

        // In single mode, a click replaces the selection, so clicking the selected guider again
        // keeps it selected instead of toggling it off.
        if (singleSelect) {
            selectedGuiders.clear();
            selectedGuiders.add(guider);
        } else {
            // Position 0 is always the first global entry, even when the list is filtered;
            // choosing it discards every other selection.
            if (position == 0) {
                selectedGuiders.clear();
                selectedGuiders.add(guider);
            } else {
                // Drops the first entry when it is the sole selection, before toggling another
                // guider. Example: with [first] selected, a click on position 2 gives [guider2],
                // and a second click on it gives [].
                if (selectedGuiders.size() == 1 && selectedGuiders.get(0).equals(shownGuiders.get(0))) {
                    selectedGuiders.remove(0);
                }

                // contains and remove rely on SdkGuider.equals to match guiders.
                if (selectedGuiders.contains(guider)) {
                    selectedGuiders.remove(guider);
                } else {
                    selectedGuiders.add(guider);
                }
            }
        }

        // Redraws the visible rows so getView recomputes each row's activated state from the new
        // selection.
        guiderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        LogUtil2.printLong("PopupGuiderSelector onDestroyView");
        super.onDestroyView();
        // Runs after super.onDestroyView and nulls the bound view fields.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        LogUtil2.printLong("PopupGuiderSelector onResume");
        super.onResume();
    }

    /**
     * Renders whichever list it was given, but reads the outer selectedGuiders to decide which
     * rows are highlighted.
     */
    class GuiderAdapter extends BaseAdapter {
        private List<SdkGuider> guiders;

        public GuiderAdapter(List<SdkGuider> guiders) {
            this.guiders = guiders;
        }

        @Override
        public int getCount() {
            return guiders.size();
        }

        @Override
        public Object getItem(int i) {
            return guiders.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_guider, null);
            }

            // The holder is cached in the view's tag so that recycled rows skip the findViewById
            // lookups.
            holder = (ViewHolder2) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder2(convertView);
            }
            // The row texts are rewritten only when the holder's recorded position differs from
            // the requested one. The activated state below is set on every call.
            if (holder.position != position) {
                holder.bindPosition(position);
                convertView.setTag(holder);
            }

            SdkGuider guider = guiders.get(position);
            if (selectedGuiders.contains(guider)) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class ViewHolder2 {
            LinearLayout rootLayout;
            TextView jobNumberView;
            TextView nameView;
            TextView telView;

            /**
             * Starts at -1, which no row uses, so the first getView on a new holder always fills
             * in the texts.
             */
            int position = -1;

            ViewHolder2(View view) {
                rootLayout = (LinearLayout) view.findViewById(R.id.root_ll);
                jobNumberView = (TextView) view.findViewById(R.id.job_number_tv);
                nameView = (TextView) view.findViewById(R.id.name_tv);
                telView = (TextView) view.findViewById(R.id.tel_tv);
            }

            void bindPosition(int position) {
                LogUtil2.printLong("bindView position = " + position);
                SdkGuider guider = guiders.get(position);
                jobNumberView.setText(guider.getJobNumber());
                nameView.setText(guider.getName());
                telView.setText(guider.getTel());


                this.position = position;
            }
        }
    }

    /**
     * Receives the fragment's own selection list, not the list passed to newInstance.
     */
    public interface OnGuidersSelectedListener {
        void onGuidersSelected(List<SdkGuider> guiders);
    }
}
