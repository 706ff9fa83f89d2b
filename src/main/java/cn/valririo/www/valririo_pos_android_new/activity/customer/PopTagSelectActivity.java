/*
 * Lets the user choose up to five tags and returns them to the calling activity. onCreate reads
 * the current selection from the "customer_tag_selected" intent extra, loads every tag from
 * CustomerTagDao and shows them in a grid, where a tap toggles a tag in selectedTags. OK returns
 * the edited list under the same extra key with RESULT_OK, while cancel and close return
 * RESULT_CANCELED. Unlike PopTagEditFragment, nothing is sent to the server, and the selection
 * holds the tag objects rather than mappings.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.database.CustomerTagDao;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 设置会员标签
 */
public class PopTagSelectActivity extends BaseActivity {

    @Bind(R.id.name_tv)
    TextView nameTv;//会员名字

    @Bind(R.id.tag_gv)
    GridView tagGv;//标签表格

    @Bind(R.id.cancel_btn)
    Button cancelBtn;//取消按钮
    @Bind(R.id.ok_btn)
    Button okBtn;//确定按钮

    private List<SyncCustomerTag> allTags;//所有标签
    /**
     * Working selection taken from the caller's intent and edited in place by grid taps; a tag
     * counts as selected by matching uid, not by object equality.
     */
    private List<SyncCustomerTag> selectedTags;

    private SelectTagAdapter tagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same dialog_tag_edit layout as PopTagEditFragment; its close_ib view is bound
        // only to onClick, not to a field.
        setContentView(R.layout.dialog_tag_edit);
        ButterKnife.bind(this);


        selectedTags = (List<SyncCustomerTag>) getIntent().getSerializableExtra("customer_tag_selected");
        // 读取所有标签
        allTags = CustomerTagDao.getInstance().query(null, null);

        tagGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SyncCustomerTag tag = allTags.get(position);
                int index = -1;
                // 循环依次查询已选中的
                for (int i = 0; i < selectedTags.size(); i++) {
                    if (selectedTags.get(i).getUid() == tag.getUid()) {
                        index = i;
                        break;
                    }

                }

                if (index > -1) {//已存在，则删除此项
                    selectedTags.remove(index);
                } else {
                    // Capped at five: adding a sixth removes index 0, the earliest added. For
                    // example, A,B,C,D,E plus F gives B,C,D,E,F.
                    if (selectedTags.size() == 5) {
                        selectedTags.remove(0);
                    }
                    //未存在，则添加
                    selectedTags.add(tag);
                }
                tagAdapter.notifyDataSetChanged();
            }
        });
        // The adapter is set synchronously here, so it exists before any click can reach
        // notifyDataSetChanged.
        tagAdapter = new SelectTagAdapter();
        tagGv.setAdapter(tagAdapter);
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                // Cancel and close share this branch through the fall-through and return no data
                // intent.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.ok_btn:
                Intent intent = new Intent();
                // The result uses the same key as the incoming extra, so a caller can pass the
                // returned list straight back in next time.
                intent.putExtra("customer_tag_selected", (Serializable) selectedTags);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    class SelectTagAdapter extends BaseAdapter {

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
            SelectTagViewHolder holder = (SelectTagViewHolder) view.getTag();
            if (holder == null) {
                holder = new SelectTagViewHolder(view);
            }

            // bindTag sets the name text only when the holder's recorded position differs; a fresh
            // holder starts at -1 and so is always bound.
            if (holder.position != position) {
                holder.bindTag(position);
            }

            // 判断此标签是否已被选中
            boolean hasPasted = false;
            // Selection is recomputed by uid from selectedTags on each call, so highlights follow
            // list edits after notifyDataSetChanged.
            for (SyncCustomerTag ctm : selectedTags) {
                if (ctm.getUid() == allTags.get(position).getUid()) {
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

        class SelectTagViewHolder {
            TextView nameView;
            int position = -1;

            SelectTagViewHolder(View itemView) {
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
