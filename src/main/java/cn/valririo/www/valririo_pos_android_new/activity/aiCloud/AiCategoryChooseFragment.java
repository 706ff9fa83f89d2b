/*
 * Lets the user choose which product categories appear in AI quick-cash mode, then stores that
 * choice. onCreateView loads every category option from CategoryDao and seeds the selection from
 * the rows already stored in AiQuickCashCategoryDao. Tapping a grid cell toggles that category by
 * uid and redraws the grid, and the adapter highlights the cells whose uid is in the selection. On
 * OK the stored table is emptied and refilled from the selection, the host gets RESULT_OK and the
 * screen closes. Close and cancel leave the stored table untouched.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.database.AiQuickCashCategoryDao;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.mo.AiQuickCashCategory;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.List;

public class AiCategoryChooseFragment extends BaseFragment {

    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.gridview)
    GridView gridview;
    @Bind(R.id.cancel_tv)
    TextView cancelTv;
    @Bind(R.id.ok_tv)
    TextView okTv;
    @Bind(R.id.content_rl)
    RelativeLayout contentRl;
    @Bind(R.id.empty_tv)
    TextView emptyTv;
    @Bind(R.id.btn_ll)
    LinearLayout btnLl;


    private AiCategoryChooseFragment.CategoryAdapter categoryAdapter;
    /**
     * The cell inflater, set in onCreateView; the adapter uses it, so onCreateView must run before
     * the grid draws.
     */
    private LayoutInflater inflater;
    /**
     * Every category option, in the order CategoryDao returns them. Grid positions index straight
     * into this list.
     */
    private List<SdkCategoryOption> sdkCategoryOptions;
    /**
     * The current selection, matched by uid only. Seeded from the stored rows, it may hold uids
     * missing from sdkCategoryOptions, and those are still written back on OK.
     */
    private List<SdkCategoryOption> selectedOptions = new ArrayList<>();

    public AiCategoryChooseFragment() {
        animType = 4;
    }

    public static AiCategoryChooseFragment newInstance() {
        AiCategoryChooseFragment chooseFragment = new AiCategoryChooseFragment();
        return chooseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ai_category_choose, container, false);
        // bind must run before any bound field is used below; the matching unbind is in
        // onDestroyView.
        ButterKnife.bind(this, rootView);  //绑定fragment
        registerBus();
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //获取所有类别
        sdkCategoryOptions = CategoryDao.getInstance().queryAllOptions();
        // With no categories the screen shows only the empty message. The adapter and item
        // listener are never created in this case, so categoryAdapter stays null.
        if (ListUtil.isEmpty(sdkCategoryOptions)) {
            emptyTv.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
            btnLl.setVisibility(View.GONE);
        } else {
            //查询当前选中的
            SdkCategoryOption sdkCategoryOption;
            // Each stored row is rebuilt into an option holding only uid, order and name. That is
            // enough for the uid checks in the grid and for writing the row back on OK.
            List<AiQuickCashCategory> aiQuickCashCategories = AiQuickCashCategoryDao.getInstance().queryCategories(null,null);
            for (AiQuickCashCategory aiQuickCashCategory : aiQuickCashCategories) {
                sdkCategoryOption = new SdkCategoryOption();
                SdkCategory sdkCategory = new SdkCategory(aiQuickCashCategory.getUid());
                sdkCategory.setCategoryOrder(aiQuickCashCategory.getCategoryOrder());
                sdkCategory.setName(aiQuickCashCategory.getName());
                sdkCategoryOption.setSdkCategory(sdkCategory);
                selectedOptions.add(sdkCategoryOption);
            }

            categoryAdapter = new AiCategoryChooseFragment.CategoryAdapter();
            gridview.setAdapter(categoryAdapter);

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes sdkCategoryOptions, the same list the adapter draws from.
                    SdkCategoryOption sdkCategoryOption = sdkCategoryOptions.get(position);
                    boolean isContains = false;
                    // Toggles by uid. For example, if the selection holds uids 3 and 7, tapping
                    // uid 7 removes it and tapping uid 5 adds it. The break right after remove
                    // leaves the for-each before its iterator advances again.
                    for (SdkCategoryOption categoryOption : selectedOptions) {
                        if (categoryOption.getSdkCategory().getUid() == sdkCategoryOption.getSdkCategory().getUid()) {
                            selectedOptions.remove(categoryOption);
                            isContains = true;
                            break;
                        }
                    }
                    if (!isContains) {
                        selectedOptions.add(sdkCategoryOption);
                    }

                    // Redraws every visible cell so its colours follow the new selection.
                    categoryAdapter.notifyDataSetChanged();

                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_iv, R.id.cancel_tv, R.id.ok_tv, R.id.empty_tv})
    public void onViewClicked(View view) {
        // Close and cancel go back without saving, and a click on the empty message does nothing.
        switch (view.getId()) {
            case R.id.close_iv:
            case R.id.cancel_tv:
                getActivity().onBackPressed();
                break;
            case R.id.empty_tv:
                break;
            case R.id.ok_tv:
                //清空数据库
                AiQuickCashCategoryDao.getInstance().deleteAllData();
                //存入新的分类
                AiQuickCashCategory aiQuickCashCategory;
                for (SdkCategoryOption sdkCategoryOption : selectedOptions) {
                    aiQuickCashCategory = new AiQuickCashCategory();
                    aiQuickCashCategory.setCategoryOrder(0);
                    aiQuickCashCategory.setName(sdkCategoryOption.getSdkCategory().getName());
                    aiQuickCashCategory.setUid(sdkCategoryOption.getSdkCategory().getUid());
                    AiQuickCashCategoryDao.getInstance().insertIfAbsent(aiQuickCashCategory);
                }
                // The result is delivered before the fragment is popped by onBackPressed.
                deliverResult(Activity.RESULT_OK, null);
                getActivity().onBackPressed();
                break;

        }

    }

    /**
     * Draws one cell per entry of sdkCategoryOptions, using the position as the item id.
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sdkCategoryOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkCategoryOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused. Its ViewHolder comes from the tag and is created only if
            // absent, but bindViews still runs on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.aicloud_adapter_category, parent, false);
            }
            ViewHolder holder = ((ViewHolder) convertView.getTag());
            if (holder == null) {
                holder = new ViewHolder();
            }
            SdkCategoryOption sdkCategoryOption = sdkCategoryOptions.get(position);
            holder.bindViews(convertView);
            boolean isContains = false;
            // The selection is scanned by uid for every cell drawn, so each getView call costs one
            // pass over selectedOptions.
            for (SdkCategoryOption categoryOption : selectedOptions) {
                if (categoryOption.getSdkCategory().getUid() == sdkCategoryOption.getSdkCategory().getUid()) {
                    isContains = true;
                    break;
                }
            }
            // Both branches set text colour, icon and background, so a recycled cell never keeps
            // the look of its previous position.
            if (isContains) {
                holder.nameTv.setTextColor(getResources().getColor(R.color.white));
                holder.stateIv.setBackground(getResources().getDrawable(R.drawable.aicloud_category_choose));
                holder.rootRl.setBackground(getResources().getDrawable(R.color.themeRed));
            } else {
                holder.nameTv.setTextColor(getResources().getColor(R.color.black));
                holder.stateIv.setBackground(getResources().getDrawable(R.drawable.aicloud_category_unchoose));
                holder.rootRl.setBackground(getResources().getDrawable(R.color.white));
            }
            holder.nameTv.setText(sdkCategoryOption.getSdkCategory().getName());


            convertView.setTag(holder);

            return convertView;
        }


        /**
         * Holds the three child views of one category cell, found again by bindViews for each
         * getView call.
         */
        private class ViewHolder {

            RelativeLayout rootRl;
            TextView nameTv;
            ImageView stateIv;

            public void bindViews(View root) {
                rootRl = (RelativeLayout) root.findViewById(R.id.root_rl);
                nameTv = (TextView) root.findViewById(R.id.name_tv);
                stateIv = (ImageView) root.findViewById(R.id.state_iv);

            }
        }


    }

}
