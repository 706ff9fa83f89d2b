/*
 * Lets the user pick a pet type from two linked lists: top-level categories on the left, and on
 * the right the types whose parentId matches the selected category. A search box narrows the right
 * list by typeName or pinyin. Choosing a type, or the category with id 1, passes it to
 * PetTypeSelectListener and leaves the screen through onBackPressed. Click handlers, the debounced
 * search and both adapters share state through fields: ctgList, typeList and allTypeList hold the
 * data, and selectedCtg and selectedType decide which rows appear activated.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.database.PetTypeDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkPetType;

import com.andreabaccega.widget.FormEditText;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.grantland.widget.AutofitTextView;

public class CustomerPetTypeFragment extends BaseFragment {

    @Bind(R.id.back_iv)
    ImageView backIv;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.pet_ctg_ls)
    ListView petCtgLs;
    @Bind(R.id.pet_type_ls)
    ListView petTypeLs;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.customer_pet_search_edt)
    FormEditText customerPetSearchEdt;

    private PetCtgAdapter ctgAdapter;
    private PetTypeAdapter typeAdapter;
    /**
     * Holds the categories with ids 1, 2 and 3, ordered by id descending, so when all three exist
     * row 0 is id 3.
     */
    private List<SdkPetType> ctgList;
    /**
     * Backs the right-hand list and is replaced by search results. allTypeList keeps the whole
     * current category, so clearing the search restores it without a query.
     */
    private List<SdkPetType> typeList;
    private List<SdkPetType> allTypeList;
    private SdkPetType selectedType;
    private SdkPetType selectedCtg;

    private PetTypeSelectListener selectListener;

    /**
     * Replaced on every text change, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer searchTimer;

    public void setResultCallback(PetTypeSelectListener resultCallback) {
        this.selectListener = resultCallback;
    }

    /**
     * The pet type goes into the arguments bundle. The listener is kept only in a field, not in
     * the bundle.
     */
    public static CustomerPetTypeFragment newInstance(SdkPetType petType, PetTypeSelectListener listener) {

        CustomerPetTypeFragment fragment = new CustomerPetTypeFragment();
        Bundle args = new Bundle();
        args.putSerializable("customer_pet_type", petType);
        fragment.setArguments(args);
        fragment.setResultCallback(listener);

        return fragment;
    }

    public CustomerPetTypeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_pet_type, container, false);
        ButterKnife.bind(this, rootView);


        // The passed pet type seeds both selections, so a row in either list with the same id
        // starts out activated.
        if (getArguments() != null) {
            selectedCtg = (SdkPetType) getArguments().getSerializable("customer_pet_type");
            selectedType = selectedCtg;
        }

        ctgList = PetTypeDao.getInstance().query("id=? or id=? or id=?", new String[]{"2", "3", "1"}, "id DESC");
        ctgAdapter = new PetCtgAdapter();
        petCtgLs.setAdapter(ctgAdapter);

        typeAdapter = new PetTypeAdapter();
        petTypeLs.setAdapter(typeAdapter);

        petCtgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Refreshing ctgAdapter moves the highlight. Reloading typeList also resets
                // allTypeList, so an earlier search from another category is discarded.
                selectedCtg = ctgList.get(position);
                ctgAdapter.notifyDataSetChanged();

                typeList = PetTypeDao.getInstance().query("parentId=?", new String[]{"" + selectedCtg.getId()}, null);
                allTypeList = typeList;
                typeAdapter.notifyDataSetChanged();
                //其它特殊处理
                if (selectedCtg.getId() == 1 && selectListener != null) {
                    selectListener.onPetTypeSelected(selectedCtg);
                    getActivity().onBackPressed();
                }
            }
        });

        petTypeLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list currently shown, which may be filtered search results
                // rather than allTypeList.
                selectedType = typeList.get(position);
                typeAdapter.notifyDataSetChanged();

                if (selectListener != null) {
                    selectListener.onPetTypeSelected(selectedType);
                    getActivity().onBackPressed();
                }
            }
        });
        // Runs the category listener for row 0 to fill the type list on open. If row 0 is id 1,
        // that same listener hands it back and closes the screen at once.
        if (ctgList.size() > 0) {
            petCtgLs.performItemClick(null, 0, 0L);
        }
        searchTimer = new Timer("timer-search");
        customerPetSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil2.logError("chl", "s ==== " + s);
                // Keeps the cursor at the end of the text.
                if (s.length() > 0) {
                    customerPetSearchEdt.setSelection(customerPetSearchEdt.length());
                }

                // Debounce: only search once typing has paused for 500 ms
                searchTimer.cancel();
                // Each keystroke cancels the pending task and schedules a new one. For example,
                // typing "c" then "a" within 500 ms runs only the second task, 500 ms after "a".
                searchTimer = new Timer("timer-search");
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's background thread, and list updates must
                        // happen on the main thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After onDestroyView the unbind sets this field to null, so a
                                // late task does nothing instead of touching released views.
                                if (customerPetSearchEdt == null) {
                                    return;
                                }
                                filterTypes();
                            }
                        });
                    }
                }, 500L);
            }
        });
        return rootView;

    }

    /**
     * Wraps the escaped keyword as a LIKE pattern and searches only within the selected category.
     * For example, "ca" becomes "%ca%" and matches typeName or pinyin under selectedCtg's id. If
     * the escaped keyword is blank, allTypeList is restored without a query.
     */
    private void filterTypes() {
        String keyword = customerPetSearchEdt.getText().toString();
        LogUtil2.printLong("searchProduct keyword = " + keyword);

        String specialFilter = StringUtils.escapeSpecialChars(keyword);
        String likeFilter = "%" + specialFilter + "%";

        if (!StringUtils.isBlank(specialFilter)) {
            typeList = PetTypeDao.getInstance().query("parentId=? AND (typeName LIKE ? OR pinyin LIKE ?)", new String[]{"" + selectedCtg.getId(), likeFilter, likeFilter}, null);
            typeAdapter.notifyDataSetChanged();
        } else {
            typeList = allTypeList;
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both icons leave the screen the same way.
     */
    @OnClick({R.id.back_iv, R.id.close_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
            case R.id.back_iv:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any scheduled search before the views are released by unbind.
        searchTimer.cancel();
        ButterKnife.unbind(this);
    }

    /**
     * Reads the fragment's ctgList directly, so after notifyDataSetChanged it shows whatever list
     * the field holds at that moment.
     */
    class PetCtgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ctgList == null ? 0 : ctgList.size();
        }

        /**
         * Returns the position, not the item; the click handlers read ctgList themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row's holder from the view tag; a holder is created and stored
            // only for newly inflated rows.
            PetCtgAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_pet_ctg, parent, false);
                holder = new PetCtgAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bindData(ctgList.get(position));
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.pet_ctg_name_tv)
            AutofitTextView petCtgNameTv;
            View view;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
                this.view = view;
            }

            /**
             * Compares ids rather than object identity, so the pet type passed in from outside can
             * still match a row loaded from the database.
             */
            void bindData(SdkPetType ctg) {
                petCtgNameTv.setText(ctg.getTypeName());
                if (selectedCtg != null) {
                    if (selectedCtg.getId() == ctg.getId()) {
                        view.setActivated(true);
                    } else {
                        view.setActivated(false);
                    }
                } else {
                    view.setActivated(false);
                }

            }
        }
    }

    /**
     * Mirrors PetCtgAdapter but reads typeList, so it shows either the full category or the
     * current search results.
     */
    class PetTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return typeList == null ? 0 : typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PetTypeAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_pet_type, parent, false);
                holder = new PetTypeAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bindData(typeList.get(position));
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.pet_type_name_tv)
            AutofitTextView petTypeNameTv;
            View view;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
                this.view = view;
            }

            /**
             * Compares ids against selectedType, so a type row stays activated across searches as
             * long as its id matches.
             */
            void bindData(SdkPetType type) {
                petTypeNameTv.setText(type.getTypeName());
                if (selectedType != null) {
                    if (selectedType.getId() == type.getId()) {
                        view.setActivated(true);
                    } else {
                        view.setActivated(false);
                    }
                } else {
                    view.setActivated(false);
                }
            }
        }
    }

    /**
     * Receives the chosen category or type; the fragment calls onBackPressed right after each
     * call.
     */
    public interface PetTypeSelectListener {
        void onPetTypeSelected(SdkPetType petType);
    }

}
