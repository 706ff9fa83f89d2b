/*
 * Shows a two-level product category picker as a fragment popup and reports the chosen category to
 * a listener. Top-level options are loaded from CategoryDao when the instance is constructed.
 * Tapping an item either selects it or, if the DAO returns child options, replaces the list with
 * those children and shows a return arrow with the parent's name. The header row and the back key
 * both climb back to the top level. The ok button passes selectedOption to
 * OnCategorySelectedListener, then closes through the activity's back press.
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

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.List;

public class PopupProductCategorySelector extends BaseFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.supplier_list)
    ListView categoryList;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    @Bind(R.id.return_iv)
    ImageView returnIv;
    @Bind(R.id.category_name_tv)
    TextView categoryNameTv;
    @Bind(R.id.category_ll)
    LinearLayout categoryLl;

    /**
     * Set by cancel, close and ok so that the back press they trigger is not taken as a request to
     * leave a child level (see onBackPressed).
     */
    private boolean dismissedByUser;
    private List<SdkCategoryOption> rootCategories;
    /**
     * The list currently shown. Positions from onItemClick index into it, so it is always replaced
     * together with the adapter.
     */
    private List<SdkCategoryOption> categories;
    private CategoryAdapter adapter;
    private Long parentUid;
    /**
     * The current choice. It is compared with equals against list items, so SdkCategoryOption
     * equality decides which row is highlighted and which is preselected.
     */
    private SdkCategoryOption selectedOption;
    private OnCategorySelectedListener listener;

    public PopupProductCategorySelector() {
        animType = 1;
        // Top-level options are read once per instance, before any view exists, and reused each
        // time the picker returns to the top level.
        rootCategories = CategoryDao.getInstance().queryTopOptions();
        dismissedByUser = false;
    }

    public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The initial choice travels in the arguments bundle, so SdkCategoryOption must be
     * Serializable. It may be null, meaning nothing is preselected.
     */
    public static PopupProductCategorySelector newInstance(SdkCategoryOption selectedCategoryOption) {
        PopupProductCategorySelector popupProductCategorySelector = new PopupProductCategorySelector();

        Bundle args = new Bundle();
        args.putSerializable("selectedCategoryOption", selectedCategoryOption);
        popupProductCategorySelector.setArguments(args);

        return popupProductCategorySelector;
    }

    /**
     * Swaps in a new adapter over the given list. If the current choice is among the items, it
     * simulates a tap on the first matching position. That tap goes through onItemClick, so a
     * preselected category with children opens its child level, while a leaf is just highlighted.
     */
    private void showCategories(List<SdkCategoryOption> categorise) {
        categories = categorise;
        adapter = new CategoryAdapter(categories);
        categoryList.setAdapter(adapter);

        if (selectedOption != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).equals(selectedOption)) {
                    // Passing a null view works because onItemClick reads only the position.
                    categoryList.performItemClick(null, i, 0);
                    return;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_product_category_selector, container, false);
        ButterKnife.bind(this, rootView);

        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        selectedOption = (SdkCategoryOption) getArguments().getSerializable("selectedCategoryOption");

        // 监听事件
        categoryList.setOnItemClickListener(this);

        // Filling the list is posted to the root view's queue, so it runs after onCreateView has
        // returned and the views are bound.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                showCategories(rootCategories);
            }
        });

        return rootView;
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn, R.id.close_ib, R.id.category_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            // The header row acts only while a child level is shown, that is, while the return
            // arrow is visible. A choice made inside that child level is dropped. A choice not in
            // the child list, such as a top-level one, survives and is highlighted again by
            // showCategories.
            case R.id.category_ll:
                if (returnIv.getVisibility() == View.VISIBLE) {
                    if (categories.contains(selectedOption)) {
                        selectedOption = null;
                    }

                    categoryNameTv.setText(R.string.category);
                    returnIv.setVisibility(View.GONE);
                    showCategories(rootCategories);
                    parentUid = null;
                }
                break;
            case R.id.cancel_btn:
                dismissedByUser = true;
                getActivity().onBackPressed();
                break;
            case R.id.close_ib:
                dismissedByUser = true;
                getActivity().onBackPressed();
                break;
            // The popup closes only when something is selected. Otherwise a toast asks for a
            // choice and the picker stays open.
            case R.id.ok_btn:
                dismissedByUser = true;
                if (selectedOption == null) {
                    showToastRes(R.string.select_category_first);
                } else {
                    if (listener != null) {
                        listener.onCategorySelected(selectedOption);
                    }
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every shown option must have a non-null getSdkCategory, or this line throws.
        parentUid = categories.get(position).getSdkCategory().getUid();
        LogUtil2.printLong("onItemClick position = " + position);
        LogUtil2.printLong("parentUid = " + parentUid);

        // A null or zero uid is treated as having no children. The item becomes the choice without
        // a DAO lookup, and notifyDataSetChanged redraws the rows so only it is activated.
        if (parentUid == null || parentUid.compareTo(0L) == 0) {
            parentUid = null;
            selectedOption = categories.get(position);

            adapter.notifyDataSetChanged();
            return;
        }

        // The child query is filtered by this flag. sellMode 0, 1, 2 or 6 gives true, and 4, for
        // example, gives false.
        boolean isCommon = GlobalState.checkoutContext.sellMode < 3 || GlobalState.checkoutContext.sellMode == 6;
        List<SdkCategoryOption> sco = CategoryDao.getInstance().queryChildOptions(
                parentUid, isCommon);
        // If there are children, the list descends one level and the header shows the parent's
        // display name, but the parent itself is not selected. If there are none, the tapped item
        // is selected like a leaf.
        if (ListUtil.isNotEmpty(sco)) {
            returnIv.setVisibility(View.VISIBLE);
            String s = categories.get(position).geteShopDisplayName();
            categoryNameTv.setText(s);
            showCategories(sco);
        } else {
            selectedOption = categories.get(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press (returns true) only when a child level is shown and the press
        // did not come from cancel, close or ok. It then climbs to the top level like the header
        // row, but keeps selectedOption even if that option sits in the child list. Returning
        // false leaves the press to the caller.
        if (!dismissedByUser && returnIv.getVisibility() == View.VISIBLE) {
            categoryNameTv.setText(R.string.category);
            returnIv.setVisibility(View.GONE);
            showCategories(rootCategories);
            parentUid = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Renders one row per option. The row is activated when it equals the outer selectedOption,
     * and its icon reflects whether the option has children.
     */
    class CategoryAdapter extends BaseAdapter {
        private List<SdkCategoryOption> items;

        CategoryAdapter(List<SdkCategoryOption> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not stay stable when the list is swapped.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_product_category, null);
            }

            // The holder is cached in the row's tag. A fresh row gets a new holder whose position
            // of -1 forces a bind.
            CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new CategoryViewHolder(convertView);
            }
            // A row bound for position 3 and reused at position 7 is rebound. A row redrawn at
            // position 3 after notifyDataSetChanged keeps its text and icon and only has its
            // activated state refreshed below.
            if (holder.position != position) {
                holder.bind(position);
                convertView.setTag(holder);
            }

            SdkCategoryOption item = items.get(position);

            LogUtil2.printLong("position = " + position);
            LogUtil2.printLong("selectedCategoryOption = " + selectedOption);
            // The activated state is recomputed on every call, so moving the highlight needs only
            // notifyDataSetChanged.
            if (null != selectedOption) {
                if (selectedOption.equals(item)) {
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

        class CategoryViewHolder {
            TextView nameTv;
            ImageView stateIv;
            int position = -1;

            CategoryViewHolder(View itemView) {
                nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                stateIv = (ImageView) itemView.findViewById(R.id.state_iv);
            }

            void bind(int position) {
                SdkCategoryOption item = items.get(position);
                nameTv.setText(item.geteShopDisplayName());

                // 判断是不是有子目录 下有就显示箭头
                Long uid = item.getSdkCategory().getUid();
                // The arrow icon comes from GlobalState.categoryOptionMap, not from the DAO query
                // that onItemClick uses. The icon matches the tap behaviour only while that map
                // agrees with the database.
                List<SdkCategoryOption> sdkCategoryOptions = GlobalState.categoryOptionMap.get(uid);
                if (ListUtil.isNotEmpty(sdkCategoryOptions)) {
                    stateIv.setImageResource(R.drawable.setting_arrow_bg);
                } else {
                    stateIv.setImageResource(R.drawable.product_category_radio_button);
                }
                this.position = position;
            }
        }
    }

    /**
     * Called at most once per ok press, with a non-null choice, just before the popup closes.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(SdkCategoryOption category);
    }
}
