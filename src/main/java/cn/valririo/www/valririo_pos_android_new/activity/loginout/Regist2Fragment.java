/*
 * Second step of store registration: it collects store name, email, industry, area and street
 * address, then sends them, encrypted with the account password, to the user-info update endpoint.
 * The host builds it through newInstance, and onCreateView reads those arguments back into
 * account, password and tel. Industry and area are picked in one shared selector panel whose first
 * list serves both modes; selectorLevel tells onClick which mode is open, and finish_btn copies
 * the picked item into the matching text view. The confirm button validates the form and calls
 * submitInfo. The reply arrives on the event bus in onHttpRespond, which notifies the
 * RegisterCallback and lets the back button through.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Area;
import cn.valririo.www.mo.City;
import cn.valririo.www.mo.County;
import cn.valririo.www.mo.Province;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.CityUtils;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkVersion;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册页面2
 */
public class Regist2Fragment extends BaseFragment {

    @Bind(R.id.close_ib)
    ImageButton closeIb;

    @Bind(R.id.store_name_et)
    FormEditText storeNameEt;
    @Bind(R.id.email_et)
    FormEditText emailEt;
    @Bind(R.id.industry_tv)
    TextView industryTv;
    @Bind(R.id.industry_ll)
    LinearLayout industryLl;
    @Bind(R.id.city_tv)
    TextView cityTv;
    @Bind(R.id.city_ll)
    LinearLayout cityLl;
    @Bind(R.id.address_et)
    FormEditText addressEt;

    @Bind(R.id.confirm_btn)
    Button confirmBtn;
    @Bind(R.id.single_btn_ll)
    LinearLayout singleBtnLl;
    @Bind(R.id.selector_title_tv)
    TextView selectorTitleTv;
    @Bind(R.id.finish_btn)
    Button finishBtn;

    @Bind(R.id.level_1_ls)
    ListView level1Ls;
    @Bind(R.id.level_2_ls)
    ListView level2Ls;
    @Bind(R.id.level_3_ls)
    ListView level3Ls;
    @Bind(R.id.selector_ll)
    LinearLayout selectorLl;
    @Bind(R.id.dv1)
    View dv1;
    @Bind(R.id.dv2)
    View dv2;

    /**
     * Filled from the arguments in onCreateView. account and tel go into the request; password is
     * the encryption key and is handed to the callback.
     */
    private String account;
    private String password;
    private String tel;
    private RegisterCallback listener;

    public void setListener(RegisterCallback listener) {
        this.listener = listener;
    }

    /**
     * These keys must match the ones read in onCreateView; keeping the values in arguments
     * preserves them when the fragment is re-created.
     */
    public static Regist2Fragment newInstance(String account, String password, String tel) {

        Regist2Fragment fragment = new Regist2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("password", password);
        bundle.putString("tel", tel);

        fragment.setArguments(bundle);
        return fragment;
    }

    public Regist2Fragment() {
        animType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_regist_2, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        // The arguments are dereferenced without a check, so the fragment has to be created
        // through newInstance or be given the same three keys.
        Bundle args = getArguments();
        account = args.getString("account");
        password = args.getString("password");
        tel = args.getString("tel");

        // Shared by the three text fields. Focusing any of them closes an open selector panel and
        // discards the unconfirmed pick, because only finish_btn saves it.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil2.printLong("onFocusChange v = " + v + ", hasFocus = " + hasFocus);
                if (hasFocus && selectorLl.getVisibility() == View.VISIBLE) {
                    selectorLl.setVisibility(View.GONE);
                }
            }
        };
        storeNameEt.setOnFocusChangeListener(focusListener);
        emailEt.setOnFocusChangeListener(focusListener);
        addressEt.setOnFocusChangeListener(focusListener);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Runs before unbind, which nulls storeNameEt.
        KeyboardUtil.hideKeyboard(storeNameEt);

        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        KeyboardUtil.showKeyboard(storeNameEt);
    }

    /**
     * Indices confirmed by finish_btn. The selectors reopen on these values, which start at the
     * first entry.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private int countyIndex = 0;
    private int industryIndex = 0;
    private String[] industryNames;
    private ArrayList<Province> provinces;
    private ArrayList<City> cities;
    private ArrayList<County> counties;

    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter;
    private IndustryAdapter industryAdapter;

    // 0: industry selector, 1: area selector
    private int selectorLevel = 0;

    /**
     * Switches the panel to three linked lists: province, city and county. Each click listener
     * fills the next list and clicks its first row, so choosing a province moves to that
     * province's first city and that city's first county.
     */
    private void showAreaSelector() {
        selectorTitleTv.setText(R.string.select_area);
        level2Ls.setVisibility(View.VISIBLE);
        level3Ls.setVisibility(View.VISIBLE);
        dv1.setVisibility(View.VISIBLE);
        dv2.setVisibility(View.VISIBLE);
        selectorLevel = 1;
        selectorLl.setVisibility(View.VISIBLE);

        // The province list is loaded once and kept for later openings.
        if (provinces == null) {
            provinces = CityUtils.loadCityList(getContext());
            LogUtil2.printLong("load provinces = " + provinces);
            provinceAdapter = new AreaAdapter(provinces);
        }
        LogUtil2.printLong("provinces.size = " + provinces.size());

        // Set again on every opening because showIndustrySelector installs its own listener on
        // this shared list.
        level1Ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Posted so the scroll runs after the click has been handled; it brings the
                // clicked row into view.
                level1Ls.post(new Runnable() {
                    @Override
                    public void run() {
                        level1Ls.setSelection(position);
                    }
                });
                // This only highlights the row; the confirmed provinceIndex changes on finish_btn.
                provinceAdapter.setSelectedIndex(position);
                // cities is shared with the city listener and with finish_btn, so it follows the
                // last province clicked.
                cities = provinces.get(position).getCities();
                LogUtil2.printLong("province = " + provinces.get(position).getAreaName());
                LogUtil2.printLong("cities = " + cities);
                for (City city : cities) {
                    LogUtil2.printLong("city = " + city.getAreaName());
                }
                cityAdapter = new AreaAdapter(cities);
                level2Ls.setAdapter(cityAdapter);
                // A null view is enough because these listeners use only the position.
                level2Ls.performItemClick(null, 0, 0);
            }
        });

        level2Ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                level2Ls.post(new Runnable() {
                    @Override
                    public void run() {
                        level2Ls.setSelection(position);
                    }
                });
                cityAdapter.setSelectedIndex(position);
                counties = cities.get(position).getCounties();
                LogUtil2.printLong("city = " + cities.get(position).getAreaName());
                LogUtil2.printLong("counties = " + counties);
                for (County county : counties) {
                    LogUtil2.printLong("county = " + county.getAreaName());
                }
                countyAdapter = new AreaAdapter(counties);
                level3Ls.setAdapter(countyAdapter);
                level3Ls.performItemClick(null, 0, 0);
            }
        });

        level3Ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                level3Ls.post(new Runnable() {
                    @Override
                    public void run() {
                        level3Ls.setSelection(position);
                    }
                });
                countyAdapter.setSelectedIndex(position);
            }
        });

        // Deferred until after the panel is laid out, so AreaAdapter can read level1Ls's measured
        // height. The saved choice is restored by clicking the three lists in order. For saved
        // indices 3, 2, 1, the province click sets city 0 and county 0. The city click then moves
        // to city 2 with county 0, and the last click sets county 1.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                provinceAdapter = new AreaAdapter(provinces);
                level1Ls.setAdapter(provinceAdapter);

                level1Ls.performItemClick(null, provinceIndex, 0);
                level2Ls.performItemClick(null, cityIndex, 0);
                level3Ls.performItemClick(null, countyIndex, 0);
            }
        });
    }

    /**
     * Industry mode uses only the first list and hides the other two lists and their dividers.
     */
    private void showIndustrySelector() {
        selectorTitleTv.setText(R.string.select_industry);
        level2Ls.setVisibility(View.GONE);
        level3Ls.setVisibility(View.GONE);
        dv1.setVisibility(View.GONE);
        dv2.setVisibility(View.GONE);
        selectorLevel = 0;
        selectorLl.setVisibility(View.VISIBLE);

        rootView.post(new Runnable() {
            @Override
            public void run() {
                industryAdapter = new IndustryAdapter();
                level1Ls.setAdapter(industryAdapter);

                // Replaces the province listener that showAreaSelector set on the same list.
                level1Ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        industryAdapter.setSelectedIndex(position);
                    }
                });

                // Reselects the last confirmed industry, or the first one if none has been
                // confirmed yet.
                level1Ls.performItemClick(null, industryIndex, 0);
            }
        });
    }

    @OnClick({R.id.close_ib, R.id.industry_ll, R.id.city_ll, R.id.confirm_btn, R.id.finish_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.industry_ll:
                LogUtil2.printLong("Regist2Fragment industry_ll");
                // Rebuilds only when the panel is hidden or in area mode, so a second tap while it
                // is open keeps the current unconfirmed pick.
                if (selectorLl.getVisibility() != View.VISIBLE || selectorLevel != 0) {
                    showIndustrySelector();
                }
                KeyboardUtil.hideKeyboard(storeNameEt);
                break;
            case R.id.city_ll:
                LogUtil2.printLong("Regist2Fragment city_ll");
                if (selectorLl.getVisibility() != View.VISIBLE || selectorLevel != 1) {
                    showAreaSelector();
                }
                KeyboardUtil.hideKeyboard(storeNameEt);
                break;
            case R.id.confirm_btn:
                boolean isAllVaried = true;
                // &= evaluates both testValidity calls, so both fields show their errors together
                // instead of stopping at the first failure.
                isAllVaried &= storeNameEt.testValidity();
                isAllVaried &= emailEt.testValidity();
                // Industry and area are checked only when name and email passed. If either is
                // missing, a toast is shown instead of submitting, and the address is not tested.
                if (isAllVaried) {
                    if (industryTv.length() == 0) {
                        showToastRes(R.string.select_industry_first);
                        break;
                    } else if (cityTv.length() == 0) {
                        showToastRes(R.string.select_area_first);
                        break;
                    }
                }
                // The address is validated even when earlier fields failed, so its error also
                // shows.
                isAllVaried &= addressEt.testValidity();
                if (isAllVaried) {
                    // Area text and street address are joined without a separator into one address
                    // value.
                    submitInfo(storeNameEt.getText().toString(), emailEt.getText().toString(), industryTv.getText().toString(),
                            cityTv.getText().toString() + addressEt.getText().toString());
                }
                break;
            case R.id.finish_btn:
                if (selectorLevel == 0) {
                    // Saves the highlighted row, so the selector reopens on it.
                    industryIndex = industryAdapter.getSelectedIndex();
                    industryTv.setText(industryNames[industryIndex]);
                    selectorLl.setVisibility(View.GONE);
                } else if (selectorLevel == 1) {
                    provinceIndex = provinceAdapter.getSelectedIndex();
                    cityIndex = cityAdapter.getSelectedIndex();
                    countyIndex = countyAdapter.getSelectedIndex();
                    // The province is left out when its name contains 市 or equals 其他. Province P,
                    // city C and county D give "PCD", while a province named "X市" gives just "CD".
                    StringBuilder builder = new StringBuilder(12);
                    String provinceName = provinces.get(provinceIndex).getAreaName();
                    if (!provinceName.contains("市") && !provinceName.equals("其他")) {
                        builder.append(provinceName);
                    }
                    builder.append(cities.get(cityIndex).getAreaName()).append(counties.get(countyIndex).getAreaName());
                    cityTv.setText(builder.toString());
                    selectorLl.setVisibility(View.GONE);
                }
                break;
        }
    }

    private boolean finished = false;

    @Override
    public boolean onBackPressed() {
        // Back is consumed with a reminder until the update has succeeded.
        if (finished) {
            return false;
        } else {
            showToastRes(R.string.finish_data_first);
            return true;
        }
    }

    /**
     * The map is serialized to JSON and encrypted with the account password; the request receives
     * both the plain map and the encrypted body. The tag is recorded through addHandlerTag so
     * onHttpRespond can pick out this reply.
     */
    private void submitInfo(String companyName, String email, String industry, String address) {
        String urlStr = ApiUrlConfig.buildApiUrl("auth/user/update/info/");
        Class respondClass = SdkVersion.class;
        Map<String, String> params = new HashMap<>(4);
        params.put("account", account);
        params.put("tel", tel);
        params.put("company", companyName);
        params.put("email", email);
        params.put("industry", industry);
        params.put("address", address);
        params.put("source", "android_pos_" + AppSettings.company);

        String requestData = JsonUtil.getInstance().toJson(params);
        requestData = CryptoUtil.encrypt(requestData, password);
        String tag = this.tag + "updateUser";
        ApiRequest request = new ApiRequest(urlStr, params, respondClass, tag, requestData);

        PosApplication.getRequestQueue().add(request);

        addHandlerTag(tag);
        showDefaultLoading();
    }

    /**
     * Receives every API response posted on the bus; only responses whose tag is in handlerTags
     * are handled.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String respondTag = respondData.getTag();
        LogUtil2.printLong("onHttpRespond respondTag = " + respondTag);
        if (handlerTags.contains(respondTag)) {
            hideLoading();
            if (respondData.isSuccess()) {
                // Set before leaving, so this fragment's onBackPressed no longer blocks back.
                finished = true;
                if (listener != null) {
                    listener.onRegistered(account, password);
                }
                // While the fragment is not resumed, popOnResume is set instead of calling into
                // the activity now.
                if (isResumed) {
                    getActivity().onBackPressed();
                } else {
                    popOnResume = true;
                }
            } else {
                showToast(respondData.getAllErrorMessage());
            }
        }
    }

    /**
     * Lists industry names from a string array, which is loaded on the first construction and kept
     * in industryNames, and marks one row as activated.
     */
    class IndustryAdapter extends BaseAdapter {
        /**
         * -1 marks no row until setSelectedIndex runs.
         */
        private int selectedIndex = -1;
        private int itemHeight;

        public IndustryAdapter() {
            if (industryNames == null) {
                industryNames = ViewUtils.getStringArray(R.array.industry_versions);
            }

            // Each row gets a fifth of the list's measured height, so five rows fill it; for a 500
            // px list, each row is 100 px.
            itemHeight = level1Ls.getMeasuredHeight() / 5;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // notifyDataSetChanged redraws the rows so the activated mark moves.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return industryNames.length;
        }

        @Override
        public Object getItem(int position) {
            return industryNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given. Only new rows get style and height; every
            // row then gets its text and its activated state.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(getContext());
                textView.setTextSize(20);
                textView.setSingleLine(true);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(ViewUtils.getColor(R.color.clickable_item_text_blue));
                textView.setBackgroundResource(R.drawable.clickable_item_bg);
                textView.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
            }

            textView.setText(industryNames[position]);
            if (position == selectedIndex) {
                textView.setActivated(true);
            } else {
                textView.setActivated(false);
            }

            return textView;
        }
    }

    /**
     * Same row style as IndustryAdapter, but over any list of Area items; it serves provinces,
     * cities and counties.
     */
    class AreaAdapter extends BaseAdapter {
        private int selectedIndex = -1;
        private List<? extends Area> data;
        private int itemHeight;

        public AreaAdapter(List<? extends Area> data) {
            this.data = data;

            itemHeight = level1Ls.getMeasuredHeight() / 5;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(getContext());
                textView.setTextSize(20);
                textView.setSingleLine(true);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(ViewUtils.getColor(R.color.clickable_item_text_blue));
                textView.setBackgroundResource(R.drawable.clickable_item_bg);
                textView.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
            }

            textView.setText(data.get(position).getAreaName());
            if (position == selectedIndex) {
                textView.setActivated(true);
            } else {
                textView.setActivated(false);
            }

            return textView;
        }
    }

    /**
     * Called after the info update succeeds, with the account and password from the arguments.
     */
    public interface RegisterCallback {

        void onRegistered(String account, String password);
    }
}
