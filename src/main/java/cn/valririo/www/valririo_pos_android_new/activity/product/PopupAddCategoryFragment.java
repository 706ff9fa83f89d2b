/*
 * Popup fragment where the user collects new product category names and saves them in one batch.
 * Names enter categoryNames from the text box (add_ll) or by toggling recommended chips chosen by
 * industry. CateAdapter lists the names with a remove icon on each row. ok_btn turns the names
 * into request maps and matching SdkCategory objects and posts them to batchAddCategory. On
 * success the fragment stores those objects locally, closes the popup and posts a RefreshEvent; a
 * response that arrives while the fragment is not resumed is held in pendingData and replayed from
 * onFragmentResume.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkCategory;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PopupAddCategoryFragment extends BaseFragment {

    public static PopupAddCategoryFragment newInstance() {
        PopupAddCategoryFragment fragment = new PopupAddCategoryFragment();
        return fragment;
    }

    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.add_ll)
    LinearLayout addLl;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.quick_add_pl)
    PredicateLayout quickAddPl;
    @Bind(R.id.quick_add_ll)
    LinearLayout quickAddLl;
    @Bind(R.id.quick_add_btn)
    StateButton quickAddBtn;

    /**
     * Chosen names in the order they were added, shared by CateAdapter, the chips and the save
     * request; a name typed twice into the text box is kept twice.
     */
    private List<String> categoryNames = new ArrayList<String>();
    /**
     * Refilled by buildCategoryParams on each save; on success these objects are written to
     * CategoryDao and carried by the RefreshEvent.
     */
    private List<SdkCategory> sdkCategories = new ArrayList<SdkCategory>();
    private CateAdapter adapter;
    private String[] recommendCategories;
    /**
     * Kept in a field so onFragmentResume can replay a held response through the same callback.
     */
    private ApiCallback apiCallback;
    /**
     * Response that arrived while the fragment was not resumed; mIndex records whether it came
     * through success (0) or error (2).
     */
    private ApiRespondData pendingData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is also where onFragmentResume posts the replay of a held response.
        rootView = inflater.inflate(R.layout.fragment_add_category, container, false);
        // Binding must come before buildQuickAddItems, which uses quickAddPl and quickAddBtn.
        ButterKnife.bind(this, rootView);
        // The adapter is attached to ctgLs only when the first name is added.
        adapter = new CateAdapter();
        buildQuickAddItems();
        return rootView;
    }


    @OnClick({R.id.close_ib, R.id.ok_btn, R.id.add_ll, R.id.quick_add_btn, R.id.cancel_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.add_ll:
                // Empty text shows a hint toast. Otherwise the text is appended as is, with no
                // trimming or duplicate check.
                if (inputEt.getText().toString() != null && inputEt.getText().toString().length() > 0) {
                    categoryNames.add(inputEt.getText().toString());
                    // Setting the adapter again both attaches it the first time and redraws the
                    // list with the new name.
                    ctgLs.setAdapter(adapter);
                    inputEt.setText("");
                } else {
                    showToast(getString(R.string.add_category_input));
                }
                break;
            case R.id.ok_btn:
                // Nothing is sent when no name has been chosen.
                if (categoryNames != null && categoryNames.size() > 0) {
                    showDefaultLoading();
                    String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "/pos/v1/product/batchAddCategory");
                    // Puts the request keys into a new HashMap copy, so ApiUrlConfig.extras itself
                    // gets no new keys.
                    Map<String, Object> datas = new HashMap<>(ApiUrlConfig.extras);
                    // buildCategoryParams also refills sdkCategories, so the objects saved on
                    // success carry the same uids as this request.
                    datas.put("productCategorys", buildCategoryParams(categoryNames));
                    datas.put("account", GlobalState.valririoAccount.getAccount());
                    apiCallback = new ApiCallback() {
                        @Override
                        public void success(final ApiRespondData data) {
                            LogUtil2.printLong("success...state.." + data.getStatus() + "...errormessage=" + data.getAllErrorMessage()
                                    + "...message=" + data.getMessage());
                            // Keep the result until the fragment is resumed
                            if (!isResumed) {
                                // A held success is marked with mIndex 0. onFragmentResume calls
                                // this same method again, and once the fragment is resumed it
                                // takes the branches below.
                                mIndex = 0;
                                pendingData = data;
                                return;
                            }

                            // A status of "error", in any letter case, counts as failure even
                            // though the call arrived at success. The popup stays open and the
                            // names are kept.
                            if ("error".equalsIgnoreCase(data.getStatus())) {
                                showToast(data.getAllErrorMessage());
                                hideLoading();
                            } else {
                                // Local rows are written only after the server accepts the batch,
                                // and they reuse the uids sent in the request.
                                for (SdkCategory category : sdkCategories) {
                                    CategoryDao.getInstance().insertCategory(category);
                                }
                                hideLoading();
                                // The popup is closed first; the event then hands the new
                                // categories to bus subscribers.
                                getActivity().onBackPressed();
                                RefreshEvent event=new RefreshEvent();
                                event.setType(RefreshEvent.TYPE_CTG_ADD);
                                event.setSdkCategories(sdkCategories);
                                BusProvider.getInstance().post(event);
                            }
                        }

                        @Override
                        public void error(final ApiRespondData data) {
                            LogUtil2.printLong("error...state.." + data.getStatus() + "...RequestJsonStr..." + data.getRequestJsonStr());
                            // Keep the result until the fragment is resumed
                            if (!isResumed) {
                                // A held error is marked with mIndex 2; onFragmentResume replays
                                // any non-zero value as an error.
                                mIndex = 2;
                                pendingData = data;
                                return;
                            }
                            // On an error that arrives while resumed, only the loading indicator
                            // is hidden; no message is shown and the names stay for another try.
                            hideLoading();
                        }
                    };

                    RequestHelper.send(url, getActivity(), datas, null, null, apiCallback);
                } else {
                    showToast(getString(R.string.add_category_pls));
                }
                break;
            case R.id.quick_add_btn:
                // Toggles the recommendation panel and swaps the button label to match.
                if (quickAddLl.getVisibility() == View.VISIBLE) {
                    quickAddLl.setVisibility(View.GONE);
                    quickAddBtn.setText(R.string.add_category_quick);
                } else {
                    quickAddLl.setVisibility(View.VISIBLE);
                    quickAddBtn.setText(R.string.add_category_quick_close);
                }
                break;
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Deliver a result that arrived while the fragment was not resumed
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // A null apiCallback means no save was started; a null pendingData means nothing
                // is held.
                if (apiCallback != null && pendingData != null) {
                    if (mIndex == 0) {
                       apiCallback.success(pendingData);
                    } else {
                        apiCallback.error(pendingData);
                    }
                    // Cleared after the replay so a later resume does not deliver the same
                    // response again.
                    pendingData = null;
                    mIndex = 0;
                }
            }
        });
    }

    /**
     * Gives each name a request map and a matching SdkCategory that share one uid from
     * NumberUtil.generateUid. Each category is top level (parent 0), enabled (1) and has order 0.
     * sdkCategories is cleared first, so it reflects only the latest call. Example: ["Tea",
     * "Snacks"] yields two maps and two SdkCategory objects in that order, each with its own uid;
     * an empty list yields an empty list.
     */
    private List buildCategoryParams(List<String> categoryNames) {

        List<Map<String, Object>> resultMaps = new ArrayList<>();
        sdkCategories.clear();
        for (String cateName : categoryNames) {

            Map<String, Object> cateMap = new HashMap<String, Object>();

            long categoryUid = NumberUtil.generateUid();
            cateMap.put("categoryUid", categoryUid);
            cateMap.put("categoryParentUid", 0);
            cateMap.put("categoryName", cateName);
            cateMap.put("enable", 1);
            cateMap.put("categoryOrder", 0);
            resultMaps.add(cateMap);

            SdkCategory category = new SdkCategory(categoryUid);
            category.setParentUid(0L);
            category.setName(cateName);
            category.setEnable(1);
            category.setCategoryOrder(0);
            // Created and updated times are equal, and the time is read again for each name.
            String currentDatetime = DateUtils.getNowDateTimeString();
            category.setCreatedDatetime(currentDatetime);
            category.setUpdatedDatetime(currentDatetime);

            sdkCategories.add(category);
        }

        return resultMaps;
    }

    /**
     * Chooses the recommended names by AppSettings.industryIndex. Only 0, 1, 2, 4 and 5 have
     * a list; any other value hides the quick-add button. The chips are rebuilt from scratch, so
     * this can be called again to resync their selection with categoryNames.
     */
    private void buildQuickAddItems() {
        switch (AppSettings.industryIndex) {
            case 0:
                recommendCategories = getResources().getStringArray(R.array.ctg_recommend_retail);
                break;
            case 1:
                recommendCategories = getResources().getStringArray(R.array.ctg_recommend_food);
                break;
            case 2:
                recommendCategories = getResources().getStringArray(R.array.ctg_recommend_cloth);
                break;
            case 4:
                recommendCategories = getResources().getStringArray(R.array.ctg_recommend_baby);
                break;
            case 5:
                recommendCategories = getResources().getStringArray(R.array.ctg_recommend_pet);
                break;
            default:
                recommendCategories = null;
                break;
        }

        if (recommendCategories == null) {
            quickAddBtn.setVisibility(View.GONE);
            return;
        }

        quickAddPl.removeAllViews();
        for (final String recommendName : recommendCategories) {
            // Inflated with a null root, so no parent's layout params are applied to the chip
            // here.
            View item = getActivity().getLayoutInflater().inflate(R.layout.category_add_item, null);
            final TextView nameTv = (TextView) item.findViewById(R.id.name_tv);
            nameTv.setText(recommendName);

            // A chip starts selected when its name is already chosen, for example after the list
            // is rebuilt because a row was removed.
            if (categoryNames.contains(recommendName)) {
                nameTv.setSelected(true);
            } else {
                nameTv.setSelected(false);
            }

            nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // has is true when the name is already chosen. remove(Object) then drops only
                    // its first occurrence, so a name also typed in by hand can stay listed once.
                    boolean has = false;
                    for (String ctgName : categoryNames) {
                        if (recommendName.equals(ctgName)) {
                            has = true;
                            break;
                        }
                    }
                    if (has) {
                        categoryNames.remove(recommendName);
                        nameTv.setSelected(false);
                    } else {
                        categoryNames.add(recommendName);
                        nameTv.setSelected(true);
                    }
                    // Redraws the name list after the toggle.
                    ctgLs.setAdapter(adapter);
                }
            });

            quickAddPl.addView(item);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields bound in onCreateView.
        ButterKnife.unbind(this);
    }

    /**
     * Shows categoryNames as rows, each with a close icon. getItem returns null, so a row's name
     * is read from categoryNames, not from the adapter.
     */
    class CateAdapter extends BaseAdapter {

        /**
         * Resolved when the adapter is built in onCreateView, so an activity must be attached at
         * that point.
         */
        private LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return categoryNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_ctg_add, parent, false);
            }

            // Reuses a holder stored as the view's tag; otherwise a new holder is bound to this
            // row view.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // A new holder has position -1, so its first pass always calls bindItem; a holder
            // already showing this position skips rebinding.
            if (holder.position != position) {
                holder.bindItem(position);
            }

            // The listener is replaced on each call because it captures this row's position.
            // Example: with [A, B, C], closing row 1 removes B and leaves [A, C]. The rows are
            // then redrawn, and the chips are rebuilt so that B's chip is no longer selected.
            holder.closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryNames.remove(position);
                    notifyDataSetChanged();
                    buildQuickAddItems();
                }
            });

            return convertView;
        }


        class ViewHolder {
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.close_iv)
            ImageView closeIv;

            /**
             * -1 means the holder is not yet bound to any row.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindItem(int position) {
                // position must be below categoryNames.size(), which getCount guarantees for rows
                // the list asks for.
                nameTv.setText(categoryNames.get(position));
                this.position = position;
            }
        }
    }
}
