/*
 * Lets the user pick one store account from a server list, optionally toggle a print setting, and
 * hands the choice to a StoreSelectListener. onCreateView binds the views, registers on the event
 * bus and sends the request. The reply arrives in onHttpRespond, which keeps only responses whose
 * tag this fragment registered. A successful reply, minus the logged-in account, becomes the
 * stores array that StoreAdapter and onItemClick both index by position. OK saves the print
 * choice, goes back and reports selectedStore, while cancel and close only go back.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.refactor.library.SmoothCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择门店
 */
public class PopupStoreSelector extends BaseFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.store_list)
    ListView storeList;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;

    private SyncUser[] stores;
    private StoreAdapter storeAdapter;
    private SyncUser selectedStore;
    private StoreSelectListener listener;

    public PopupStoreSelector() {
        animType = 1;
    }

    public static final PopupStoreSelector newInstance() {
        PopupStoreSelector fragment = new PopupStoreSelector();
        return fragment;
    }

    public void setListener(StoreSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_store_selector, container, false);
        ButterKnife.bind(this, rootView);
        // Registration must come before the request goes out so that onHttpRespond receives the
        // reply.
        registerBus();

        // Restores the print choice saved by the last OK.
        printCb.setChecked(SettingsStore.getPrintChecked(), false);

        storeList.setOnItemClickListener(this);

        // onCreateView already runs on the UI thread, so runOnUiThread runs requestStores at once,
        // before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestStores();
            }
        });

        LogUtil2.printLong("PopupGuiderSelector onCreateView");
        return rootView;
    }

    @OnClick({R.id.cancel_btn, R.id.close_ib, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                // OK is refused until a row has been tapped, since selectedStore stays null until
                // onItemClick sets it.
                if (selectedStore != null) {
                    SettingsStore.setPrintChecked(printCb.isChecked());
                    // Back navigation is requested before the listener is notified.
                    getActivity().onBackPressed();
                    if(listener != null) {
                        listener.onStoreSelected(selectedStore);
                    }
                } else {
                    showToastRes(R.string.select_store_first);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same stores array the adapter shows, so the tapped row and
        // selectedStore always match.
        selectedStore = stores[position];
        // Redraws the visible rows so getView moves the highlight to the new selection.
        storeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        LogUtil2.printLong("PopupGuiderSelector onDestroyView");
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        LogUtil2.printLong("PopupGuiderSelector onResume");
        super.onResume();
    }

    /**
     * The adapter is set only once stores is filled; until then the list has no adapter, so
     * getCount is never called on a null array.
     */
    private void initAdapter() {
        storeAdapter = new StoreAdapter();
        storeList.setAdapter(storeAdapter);
    }

    private void requestStores() {
        showDefaultLoading();

        String path = "auth/pad/usergroups/users/get/";
        String url = ApiUrlConfig.buildApiUrl(path);
        // The shared extras map is copied into params, so this request never changes it.
        Map extrasTmp = ApiUrlConfig.extras;

        Map<String, String> params = new HashMap<String, String>(extrasTmp);
        Class clazz = SyncUser[].class;
        // The reply body is parsed into SyncUser[], and the tag ties the reply back to this
        // fragment.
        ApiRequest apiRequest = new ApiRequest(url, params, clazz, tag + "get-stores");
        PosApplication.getRequestQueue().add(apiRequest);

        // Without this tag, onHttpRespond would drop the reply.
        addHandlerTag(tag + "get-stores");
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // The bus delivers every ApiRespondData to every registered subscriber, so replies not
        // requested here are ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }
        hideLoading();
        if (tag.equals(this.tag + "get-stores")) {
            if (apiRespondData.isSuccess()) {
                SyncUser[] serverStores = (SyncUser[]) apiRespondData.getResult();
                // The logged-in account itself is left out of the list
                // The array holds exactly the server entries that are not the account.
                List<SyncUser> others = new ArrayList<SyncUser>();
                // Example: server accounts shopA, shopB and admin, with admin logged in, leave
                // stores as shopA and shopB; the match ignores case.
                for (SyncUser user : serverStores) {
                    if(!user.getAccount().equalsIgnoreCase(GlobalState.valririoAccount.getAccount())) {
                        others.add(user);
                    }
                }
                stores = others.toArray(new SyncUser[others.size()]);

                initAdapter();
            } else {
                // A VolleyError gets the network warning, as a dialog when resumed or a toast
                // otherwise; other failures show the combined error messages.
                if(apiRespondData.getVolleyError() != null) {
                    if(isResumed) {
                        NetWarningDialog.newInstance().showInFragment(this);
                    } else {
                        showToastRes(R.string.net_error_warning);
                    }
                } else {
                    showToast(apiRespondData.getAllErrorMessage());
                }
                // Either way the selector closes on failure: at once when resumed, otherwise by
                // setting popOnResume instead.
                if(isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
            }
        }
    }

    class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stores.length;
        }

        @Override
        public Object getItem(int position) {
            return stores[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled; the holder lives in the view tag and is rebound only when the
            // row position changes.
            if(convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_store, null);
            }

            StoreViewHolder holder = (StoreViewHolder) convertView.getTag();
            if(holder == null) {
                holder = new StoreViewHolder(convertView);
            }

            if(holder.position != position) {
                holder.bindStore(position);
                convertView.setTag(holder);
            }

            // Compared by reference, which works because selectedStore is always an element of
            // stores. This check runs on every call, so notifyDataSetChanged moves the highlight
            // even when bindStore is skipped.
            if(selectedStore == stores[position]) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            return convertView;
        }

        class StoreViewHolder {
            LinearLayout rootLayout;
            TextView nameView;

            /**
             * -1 never equals a real position, so a new holder always binds on first use.
             */
            int position = -1;

            StoreViewHolder(View view) {
                rootLayout = (LinearLayout) view.findViewById(R.id.root_ll);
                nameView = (TextView) view.findViewById(R.id.name_tv);
            }

            void bindStore(int position) {
                LogUtil2.printLong("bindView position = " + position);
                SyncUser user = stores[position];
                nameView.setText(user.getCompany());
                // Matches by account, unlike getView, which matches by reference.
                if(selectedStore != null && user.getAccount().equals(selectedStore.getAccount())) {
                    rootLayout.setActivated(true);
                } else {
                    rootLayout.setActivated(false);
                }
                this.position = position;
            }
        }
    }

    public interface StoreSelectListener {
        public void onStoreSelected(SyncUser store);
    }
}
