/*
 * Lets staff pick up to five tags for one customer and save them to the server. newInstance packs
 * the customer and the tags it already holds into the arguments, and onCreateView reads them back
 * and loads every tag from CustomerTagDao into a grid. A tap on a cell toggles that tag in
 * customerTagMappings and refreshes the adapter. OK calls submitTags, which posts the customer uid
 * and the selected tag uids and records the request tag. onHttpResponse receives responses over
 * the event bus registered in onCreateView and matches that tag, then reports the list to the
 * listener and closes, or shows a network or server error.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.database.CustomerTagDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkCustomer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置会员标签
 */
public class PopTagEditFragment extends BaseFragment {

    public PopTagEditFragment() {
        animType = 1;
    }

    /**
     * holdTags is cast to Serializable to fit in the Bundle, so the list passed in must be a
     * Serializable implementation or the cast throws ClassCastException.
     */
    public static final PopTagEditFragment newInstance(SdkCustomer sdkCustomer, List<CustomerTagMapping> holdTags) {
        PopTagEditFragment fragment = new PopTagEditFragment();
        Bundle args = new Bundle();
        args.putSerializable("sdkCustomer", sdkCustomer);
        args.putSerializable("holdTags", (Serializable) holdTags);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is optional because onHttpResponse checks it for null; without one, a
     * successful save still closes the fragment but nothing is told the new tags.
     */
    public void setResultCallback(OnTagsChangedListener listener) {
        this.listener = listener;
    }

    @Bind(R.id.name_tv)
    TextView nameTv;//会员名字
    @Bind(R.id.close_ib)
    ImageButton closeIb;//关闭
    @Bind(R.id.tag_gv)
    GridView tagGv;//标签表格

    @Bind(R.id.cancel_btn)
    Button cancelBtn;//取消按钮
    @Bind(R.id.ok_btn)
    Button okBtn;//确定按钮

    private SdkCustomer sdkCustomer;
    private List<SyncCustomerTag> allTags;//所有标签
    /**
     * Holds the working selection: grid taps add and remove entries here, getView reads it to mark
     * selected cells, and submitTags sends its tag uids.
     */
    private List<CustomerTagMapping> customerTagMappings;//对此会员的数据

    private OnTagsChangedListener listener;
    private EditTagAdapter tagAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_tag_edit, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        sdkCustomer = (SdkCustomer) getArguments().getSerializable("sdkCustomer");
        customerTagMappings = (List<CustomerTagMapping>) getArguments().getSerializable("holdTags");
        // A missing or empty argument is replaced by a fresh ArrayList, so the later add, remove
        // and loop calls always have a list to work on.
        if (!ListUtil.isNotNullOrEmpty(customerTagMappings)) {
            customerTagMappings = new ArrayList<>();
        }
        // 读取所有标签
        allTags = CustomerTagDao.getInstance().query(null, null);

        tagGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SyncCustomerTag tag = allTags.get(position);
                int index = -1;
                // 循环依次查询已选中的
                for (int i = 0; i < customerTagMappings.size(); i++) {
                    if (customerTagMappings.get(i).getCustomerTagUid() == tag.getUid()) {
                        index = i;
                        break;
                    }

                }

                if (index > -1) {//已存在，则删除此项
                    customerTagMappings.remove(index);
                } else {
                    // At most five tags are kept, so adding a sixth drops the entry at index 0,
                    // the earliest added. For example, with A,B,C,D,E selected, tapping F gives
                    // B,C,D,E,F. Removing a selected tag needs no such check.
                    if (customerTagMappings.size() == 5) {
                        customerTagMappings.remove(0);
                    }
                    //未存在，则添加
                    CustomerTagMapping customerTagMapping = new CustomerTagMapping();
                    customerTagMapping.setUserId(tag.getUserId());
                    customerTagMapping.setCustomerTagUid(tag.getUid());
                    customerTagMappings.add(customerTagMapping);
                }
                tagAdapter.notifyDataSetChanged();
            }
        });

        // The adapter is attached through post on a later message-queue turn. Grid cells, and so
        // clicks, exist only after it is set, which means tagAdapter is non-null by the time the
        // click listener calls notifyDataSetChanged.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                tagAdapter = new EditTagAdapter();
                tagGv.setAdapter(tagAdapter);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            // Close and cancel fall through to the same back-press, dropping any edits to the
            // selection; only OK sends anything.
            case R.id.close_ib:
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                submitTags();
                break;
        }
    }


    private void submitTags() {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/pasteTags");
        // Starts from a copy of ApiUrlConfig.extras, so putting customerUid and tagUids here does
        // not change the shared map.
        Map<String, Object> bodyMaps = new HashMap<>(ApiUrlConfig.extras);
        bodyMaps.put("customerUid", sdkCustomer.getUid());
        // The whole current selection is sent rather than a difference, so an empty list goes out
        // when every tag was deselected.
        List<Long> tagUids = new ArrayList<>(customerTagMappings.size());
        for (CustomerTagMapping cust : customerTagMappings) {
            tagUids.add(Long.valueOf(cust.getCustomerTagUid()));
        }
        bodyMaps.put("tagUids", tagUids);

        // Appending "pasteTag" to the fragment's tag labels this request; addHandlerTag records
        // that label so onHttpResponse accepts the matching response.
        String addTag = tag + "pasteTag";
        ApiRequest addrequest = new ApiRequest(url, bodyMaps, null, addTag);
        PosApplication.getRequestQueue().add(addrequest);
        addHandlerTag(addTag);
        showDefaultLoading();
    }

    interface OnTagsChangedListener {
        void onTagsChanged(List<CustomerTagMapping> tags);
    }


    @com.squareup.otto.Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String dataTag = apiRespondData.getTag();

        // Every ApiRespondData posted on the bus reaches this method, so responses whose tag this
        // fragment did not register are dropped before the loading indicator is touched.
        if (!handlerTags.contains(dataTag)) {
            return;
        }

        hideLoading();
        LogUtil2.printLong("data.tag = " + dataTag + ", isSuccess = " + apiRespondData.isSuccess());

        if (apiRespondData.isSuccess()) {
            if (listener != null) {
                // The listener receives the same list object the grid edited, not a copy.
                listener.onTagsChanged(customerTagMappings);
            }

            // The back-press happens only while resumed; otherwise the popOnResume flag is set
            // instead of touching the activity.
            if (isResumed) {
                getActivity().onBackPressed();
            } else {
                popOnResume = true;
            }

        } else if (apiRespondData.getVolleyError() != null) {
            if (isResumed) {
                NetWarningDialog.newInstance().showInFragment(this);
            } else {
                showToastRes(R.string.net_error_warning);
            }
        } else {
            showToast(apiRespondData.getAllErrorMessage());
        }

    }

    class EditTagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allTags.size();
        }

        @Override
        public Object getItem(int position) {
            return allTags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = View.inflate(parent.getContext(), R.layout.adapter_customer_tag_edit, null);
            } else {
                view = convertView;
            }
            // Uses a holder stored in the view's tag if there is one, else makes a new one. A new
            // holder starts at position -1, so bindTag always sets its name text.
            EditTagViewHolder holder = (EditTagViewHolder) view.getTag();
            if (holder == null) {
                holder = new EditTagViewHolder(view);
            }

            if (holder.position != position) {
                holder.bindTag(position);
            }

            // 判断此会员是否已经贴了此标签
            boolean hasPasted = false;
            // Selection is recomputed by uid from customerTagMappings on every call, so a recycled
            // cell never keeps a stale highlight.
            for (CustomerTagMapping ctm : customerTagMappings) {
                if (ctm.getCustomerTagUid() == allTags.get(position).getUid()) {
                    hasPasted = true;
                    break;
                }
            }
            if (hasPasted) {
                holder.nameView.setSelected(true);
            } else {
                holder.nameView.setSelected(false);
            }

            return view;
        }

        class EditTagViewHolder {
            TextView nameView;
            int position = -1;

            EditTagViewHolder(View itemView) {
                nameView = (TextView) itemView.findViewById(R.id.name_tv);
            }

            void bindTag(int position) {
                SyncCustomerTag tag = allTags.get(position);
                nameView.setText(tag.getName());
                this.position = position;
            }

        }
    }


}
