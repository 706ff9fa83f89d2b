/*
 * Shows the appointments for one chosen day as a grid with sixteen hour columns, 08:00 to 23:00,
 * above a row of five day tabs. onCreateView binds the views, builds the tabs, rows and panel
 * adapter, then queues the first query. Each queryAppointments call sends two requests, the
 * appointment list for selectedDate and the counts for the five tab dates, and both answers come
 * back through success. The answers rebuild the grid rows or the tab badges. selectedDate,
 * appointments, dailyCounts and the guiderRows list handed to the adapter are shared state that
 * these callbacks overwrite. Bus events reload the day, and onDestroy posts a SaleEvent unless a
 * detail screen has already returned result 1.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.AppointmentDao;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CountByDate;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.otto.AppointmentEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.panellistlibrary.PanelListLayout;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkGuider;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentFragment extends BaseFragment implements ApiCallback {

    /**
     * Sixteen two-digit hours in the same range and order as the column headers from
     * buildTimeSlots.
     */
    public static String[] hourSlots = {"08", "09", "10", "11", "12", "13", "14", "15",
            "16", "17", "18", "19", "20", "21", "22", "23"};

    //        没有开启导购模式
    public static boolean guiderMode = false;

    protected View rootView;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.clear_ib)
    ImageButton clearIb;
    @Bind(R.id.input_ll)
    RelativeLayout inputLl;
    @Bind(R.id.day_ll)
    LinearLayout dayLl;
    @Bind(R.id.day_select_tv)
    TextView daySelectTv;
    @Bind(R.id.lv_content)
    ListView idLvContent;
    @Bind(R.id.pl_root)
    PanelListLayout plRoot;

    /**
     * A yyyy-MM-dd string; it is compared with entries of dates and split on '-' by the date
     * picker.
     */
    private String selectedDate;
    private List<String> dates;
    /**
     * Null until the first list response arrives; later responses clear and refill the same list.
     */
    List<Appointment> appointments;
    /**
     * Null until the first count response arrives, and refreshDayTabs shows no badges before then.
     */
    List<CountByDate> dailyCounts;
    //    导购模式状态下的所有导购的行数据
    private List<AppointmentGuiderData> guiderRows = new ArrayList<>();
    private List<SdkGuider> sdkGuiders = new ArrayList<>();
    //    防重复点击
    private boolean requestIdle = true;
    /**
     * Set when a detail screen returns result 1; it stops onDestroy from posting its SaleEvent.
     */
    private boolean skipSaleEvent = false;
    /**
     * -123 means no appointment is waiting; a type 1 AppointmentEvent sets a uid, and the next
     * list response saves the matching appointment locally and restores -123.
     */
    private long pendingUid = -123;
    private AppointmentPanelAdapter adapter;
    private AppointmentPanelAdapter.OnAppointmentSelectListener guiderClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_appointment, null, false);
        // Binding must happen before any @Bind field is used below.
        ButterKnife.bind(this, rootView);
        registerBus();

        // Five dates; queryCountByDate reads index 0 and index 4, so this list needs at least five
        // entries.
        dates = DateUtils.getFutureDates(5);
        // Industry index 0 or 1 gives one row per appointment. Any other index takes the guide
        // list from GlobalState and gives one row per guide.
        if (AppSettings.industryIndex == 0 || AppSettings.industryIndex == 1) {
            guiderMode = true;
        } else {
            guiderMode = false;
            sdkGuiders = GlobalState.sdkGuiders;
        }

        selectedDate = dates.get(0);
        // dailyCounts is still null here, so the tabs are drawn without count badges.
        refreshDayTabs();
        // appointments is still null, so this gives one empty row in guider mode, or one empty row
        // per guide otherwise.
        buildGuiderRows();
        guiderClickListener = new AppointmentPanelAdapter.OnAppointmentSelectListener() {
            @Override
            public void onAppointmentSelected(Appointment appointment, SdkGuider guider) {
                AppointmentDetialFragment appointmentDetialFragment = AppointmentDetialFragment.newInstanceForAppointment(appointment, guider);
                appointmentDetialFragment.setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent result) {
                        // On result 1 the result is passed on and this fragment is closed.
                        // skipSaleEvent is set first so the onDestroy that follows does not post a
                        // SaleEvent.
                        if (resultCode == 1) {
                            skipSaleEvent = true;
                            deliverResult(1, null);
                            getActivity().onBackPressed();
                        }
                    }
                });
                ((MainActivity) getActivity()).addFragment(appointmentDetialFragment);
            }
        };


        // The adapter keeps the guiderRows reference, so rows rebuilt later reach it through
        // updateData and notifyDataSetChanged.
        adapter = new AppointmentPanelAdapter(getActivity(), selectedDate, plRoot, idLvContent, guiderRows, R.layout.item_guider, guiderClickListener);
        adapter.setColumnHeaders(buildTimeSlots());

        // Row headers are built only here, from the guide rows that exist at creation, and only
        // when rows belong to guides.
        if (!guiderMode) {
            adapter.setRowHeaders(buildGuiderNames());
        }
        adapter.setTitle(" ");
        adapter.setRowColor("#ffffff");
        adapter.setColumnColor("#ffffff");

        plRoot.setAdapter(adapter);

        inputEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // requestIdle blocks a second Enter, such as the key-up that follows the
                    // key-down, until success or error sets it back. An empty field sends
                    // nothing and leaves it set.
                    if (requestIdle) {
                        String input = inputEt.getText().toString();
                        if (input != null && input.length() > 0) {
                            requestIdle = false;
                            queryAppointments(input, selectedDate);
                        }
                    }
                }

                // Returning false lets the EditText handle the key as well.
                return false;
            }
        });


        // Queued on the view, so the first query runs after onCreateView has returned and the view
        // exists.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // A null key asks for every appointment of the day without a search filter.
                queryAppointments(null, selectedDate);
            }
        });

        return rootView;
    }

    @Subscribe
    public void onAppointmentEvent(AppointmentEvent e) {
        // Types 0, 2 and 3 only reload the day. Type 1 also records the uid that the next list
        // response must save. Other types do nothing.
        switch (e.getType()) {
            case 0:
                queryAppointments(null, selectedDate);
                break;
            case 1:
                pendingUid = e.getUid();
                queryAppointments(null, selectedDate);
                break;
            case 2:
                queryAppointments(null, selectedDate);
                break;
            case 3:
                queryAppointments(null, selectedDate);
                break;
            default:
                break;
        }
    }

    public static AppointmentFragment newInstance() {
        return new AppointmentFragment();
    }

    /**
     * Rebuilds the whole tab row from dates each time it is called, so the badges and the
     * highlight always reflect the current dailyCounts and selectedDate.
     */
    private void refreshDayTabs() {
        dayLl.removeAllViews();

        int selectedIndex = 0;
        for (int i = 0; i < dates.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_day, null);
            TextView dayTt = view.findViewById(R.id.day_tv);
            TextView numTv = view.findViewById(R.id.num_tv);

            String date = dates.get(i);
            if (dailyCounts != null && dailyCounts.size() > 0) {
                for (CountByDate dailyCount : dailyCounts) {
                    // Matching uses contains, so a count whose date string holds the tab date plus
                    // more text still counts for that tab. Every matching entry with a positive
                    // count writes the badge, and the last match wins.
                    if (dailyCount.getDate().contains(date)) {
                        if (dailyCount.getCount() > 0) {
                            numTv.setText(dailyCount.getCount() + "");
                            numTv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            if (date.equalsIgnoreCase(selectedDate)) {
                dayTt.setTextColor(getResources().getColor(R.color.pp_blue));
                // Used as a flag rather than an index: it becomes 1 when any tab equals
                // selectedDate.
                selectedIndex = 1;
            }

            if (i == 0) {
                dayTt.setText(getString(R.string.today));
            } else if (i == 1) {
                dayTt.setText(getString(R.string.tomorrow));
            } else if (i == 2) {
                dayTt.setText(getString(R.string.after_tomorrow));
            } else {
                // Tabs from the fourth onward drop the first five characters, the year and dash of
                // yyyy-MM-dd, and show only month and day.
                dayTt.setText(date.substring(5, date.length()));
            }

            // A final copy, so each click listener keeps its own tab position.
            final int dayIndex = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedDate = dates.get(dayIndex);
                    // The tabs are redrawn so that only the newly chosen day is highlighted.
                    refreshDayTabs();
                    queryAppointments(null, selectedDate);
                }
            });

            dayLl.addView(view);
        }

        // The picker label turns blue only when no tab matched, that is when the date picked in
        // the dialog lies outside the five tabs.
        if (selectedIndex != 0) {
            daySelectTv.setTextColor(getResources().getColor(R.color.title_text));
        } else {
            daySelectTv.setTextColor(getResources().getColor(R.color.pp_blue));
        }

    }

    /**
     * Sixteen headers, one per slot key 0 to 15 in buildGuiderRows; key k holds hour 8 + k.
     */
    private List<String> buildTimeSlots() {
        List<String> result = new ArrayList<>();
        result.add("08:00");
        result.add("09:00");
        result.add("10:00");
        result.add("11:00");
        result.add("12:00");
        result.add("13:00");
        result.add("14:00");
        result.add("15:00");
        result.add("16:00");
        result.add("17:00");
        result.add("18:00");
        result.add("19:00");
        result.add("20:00");
        result.add("21:00");
        result.add("22:00");
        result.add("23:00");
        return result;
    }

    /**
     * Called only when guiderMode is false, where every row carries a guide. The guider-mode
     * branch reads the name alone, while the other branch builds "jobNumber/name".
     */
    private List<String> buildGuiderNames() {
        List<String> result = new ArrayList<>();
        for (AppointmentGuiderData itemData : guiderRows) {
            if (guiderMode) {
                result.add(itemData.getSdkGuider().getName());
            } else {
                result.add(itemData.getSdkGuider().getJobNumber() + "/" + itemData.getSdkGuider().getName());
            }
        }
        return result;
    }

    /**
     * Turns appointments into guiderRows. Each row maps slot keys 0 to 15 to the appointments that
     * occupy that hour, with null for a free hour. In guider mode each appointment gets its own
     * row without a guide. Otherwise each guide gets a row that collects the appointments whose
     * reserved uid equals the guide's uid.
     */
    private void buildGuiderRows() {
        guiderRows.clear();

        if (guiderMode) {
            sdkGuiders.clear();
            if (appointments != null && appointments.size() > 0) {
                Appointment testAppointment = null;
                for (int i = 0; i < appointments.size(); i++) {
                    testAppointment = appointments.get(i);
                    // All sixteen keys are put with null first, so every column has an entry even
                    // when it is free.
                    Map<Integer, List<Appointment>> appointmentsMap = new HashMap<>(16);
                    for (int j = 0; j < 16; j++) {
                        appointmentsMap.put(j, null);
                    }

//                    取空格后的两位小时数
                    String start_time = testAppointment.getBeginDateTime();
                    // Takes the two characters after the first space, the hour of a "date HH:mm"
                    // string. A begin time of "... 09:30" gives "09", then "9", then 9.
                    String start_str = start_time.substring(start_time.indexOf(' ') + 1, start_time.indexOf(' ') + 3);
                    LogUtil2.printLong("hour....start..." + start_str);
                    if (start_str.charAt(0) == '0') {
                        start_str = start_str.substring(1, 2);
                    }
                    String end_time = testAppointment.getEndDateTime();
                    String end_str = end_time.substring(end_time.indexOf(' ') + 1, end_time.indexOf(' ') + 3);
                    LogUtil2.printLong("hour....end..." + end_str);
                    if (end_str.charAt(0) == '0') {
                        end_str = end_str.substring(1, 2);
                    }
                    int start = Integer.parseInt(start_str);
                    // End is exclusive. For 09:30 to 11:00, start is 9 and end is 12, so the loop
                    // fills hours 9, 10 and 11, which are keys 1, 2 and 3.
                    int end = Integer.parseInt(end_str) + 1;
                    // A start before 08, or a start after end, puts the appointment only in key 0.
                    // For example 22:00 to 01:00 gives start 22 and end 2. A start exactly one
                    // hour after the end hour, such as 10 to 09, gives start 10 and end 10 and
                    // fills no slot at all.
                    if (start > end || start <= 7) {
                        List<Appointment> booked_for_all_day = new ArrayList<>(1);
                        booked_for_all_day.add(testAppointment);
                        // Each row here holds a single appointment, so key 0 is replaced without
                        // merging.
                        appointmentsMap.put(0, booked_for_all_day);
                    } else {
                        for (int start_cur_index = start; start_cur_index < end; start_cur_index++) {
                            List<Appointment> booked_for_the_one_hour = new ArrayList<>(1);
                            booked_for_the_one_hour.add(testAppointment);
                            appointmentsMap.put(start_cur_index - 8, booked_for_the_one_hour);
                        }

                    }
                    AppointmentGuiderData guiderRow = new AppointmentGuiderData(null);
                    guiderRow.setAppointmentsByType(appointmentsMap);

                    guiderRows.add(guiderRow);
                }


            } else {
                {
                    // With no appointments, one row of sixteen empty slots is kept.
                    Map<Integer, List<Appointment>> appointmentsMap = new HashMap<>(16);
                    for (int j = 0; j < 16; j++) {
                        appointmentsMap.put(j, null);
                    }
                    AppointmentGuiderData guiderRow = new AppointmentGuiderData(null);
                    guiderRow.setAppointmentsByType(appointmentsMap);

                    guiderRows.add(guiderRow);
                }

            }

        } else {
//            遍历导购
            for (int i = 0; i < sdkGuiders.size(); i++) {
                AppointmentGuiderData guiderRow = new AppointmentGuiderData(sdkGuiders.get(i));

                Map<Integer, List<Appointment>> appointmentsMap = new HashMap<>(16);
                for (int j = 0; j < 16; j++) {
                    appointmentsMap.put(j, null);
                }
//                遍历预约
                if (appointments != null && appointments.size() > 0) {
                    for (int j = 0; j < appointments.size(); j++) {
                        Appointment appointment = appointments.get(j);
                        // Only appointments reserved for this row's guide are placed; the rest are
                        // skipped for this row.
                        if (appointment.getBeReservedorUid() == guiderRow.getSdkGuider().getUid()) {
//                            取空格后的两位小时数
                            String start_time = appointment.getBeginDateTime();
                            String start_str = start_time.substring(start_time.indexOf(' ') + 1, start_time.indexOf(' ') + 3);
                            LogUtil2.printLong("hour....start..." + start_str);
                            if (start_str.charAt(0) == '0') {
                                start_str = start_str.substring(1, 2);
                            }
                            String end_time = appointment.getEndDateTime();
                            String end_str = end_time.substring(end_time.indexOf(' ') + 1, end_time.indexOf(' ') + 3);
                            LogUtil2.printLong("hour....end..." + end_str);
                            if (end_str.charAt(0) == '0') {
                                end_str = end_str.substring(1, 2);
                            }
                            int start = Integer.parseInt(start_str);
                            int end = Integer.parseInt(end_str) + 1;
                            if (start > end || start <= 7) {
                                LogUtil2.printLong("hour.......不在预定时间内的");
                                // Several appointments can share a slot. The new list puts the
                                // current appointment first and then the earlier ones, so the slot
                                // lists the last appointment first.
                                List<Appointment> booked_for_all_day = new ArrayList<>();
                                booked_for_all_day.add(appointment);
                                if (appointmentsMap.get(0) != null) {
                                    booked_for_all_day.addAll(appointmentsMap.get(0));
                                }
                                appointmentsMap.put(0, booked_for_all_day);
                            } else {
                                for (int start_cur_index = start; start_cur_index < end; start_cur_index++) {
                                    List<Appointment> booked_for_the_one_hour = new ArrayList<>();
                                    booked_for_the_one_hour.add(appointment);
                                    if (appointmentsMap.get(start_cur_index - 8) != null) {
                                        booked_for_the_one_hour.addAll(appointmentsMap.get(start_cur_index - 8));
                                    }
                                    // Each hour gets a new list, so the same appointment can occur
                                    // in several hour lists without those lists being shared.
                                    appointmentsMap.put(start_cur_index - 8, booked_for_the_one_hour);
                                }

                            }

                        }
                    }
                }

                guiderRow.setAppointmentsByType(appointmentsMap);
                guiderRows.add(guiderRow);
            }
        }
    }

    @OnClick({R.id.back_tv, R.id.input_et, R.id.clear_ib, R.id.day_ll, R.id.day_select_tv})
    public void onViewClicked(View view) {
        // Clicks on input_et and day_ll reach this method but match no case and do nothing.
        switch (view.getId()) {
            case R.id.back_tv:
                getActivity().onBackPressed();
                break;
            case R.id.clear_ib:
                // Clearing the search also reloads the whole day, not only the text field.
                inputEt.setText("");
                queryAppointments(null, selectedDate);
                break;
            case R.id.day_select_tv:
//                选择日期
                String[] selectedYMD = selectedDate.split("-");   //yyyy-MM-dd
                int year, month, day;
                year = Integer.parseInt(selectedYMD[0]);
                // DatePickerDialog months start at 0, so the parsed month is lowered by one;
                // selectedDate must be in yyyy-MM-dd form for this parsing to work.
                month = Integer.parseInt(selectedYMD[1]) - 1;
                day = Integer.parseInt(selectedYMD[2]);
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                        // Only year, month and day are set on the current time. The formatter
                        // drops the time of day, so the leftover hours do not matter.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, pickedYear);
                        cal.set(Calendar.MONTH, pickedMonth);
                        cal.set(Calendar.DAY_OF_MONTH, pickedDay);
                        Date dateTime = cal.getTime();
                        selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(dateTime.getTime());
                        refreshDayTabs();
                        queryAppointments(null, selectedDate);
                        // refreshDayTabs has already coloured the label, and here it gets the
                        // picked date as month-day.
                        daySelectTv.setText(selectedDate.substring(5, selectedDate.length()));
                    }
                }, year, month, day).show();
                break;
        }
    }


    @Override
    public void success(ApiRespondData resp) {
        // Each query brings two responses, and each of them hides the loading indicator.
        hideLoading();
        int type = resp.getRequestType();
        if (resp.isSuccess()) {
            // Type 2 carries the appointment list and type 6 the per-date counts; any other type
            // is ignored, but requestIdle is still reset.
            switch (type) {
                case 2:
                    if (appointments == null) {
                        appointments = new ArrayList<Appointment>(32);
                    } else {
                        appointments.clear();
                    }
                    List<Appointment> appointmentList = JsonUtils.parseList(resp.getRaw(), "data", Appointment.class);
                    for (Appointment appointment : appointmentList) {
                        // Only product appointments are kept. Others never reach the grid or the
                        // pendingUid check.
                        if (appointment.getAppointmentType() == Appointment.APPOINTMENT_TYPE_PRODUCT) {
                            appointments.add(appointment);
                            if (appointment.getUid() == pendingUid) {
                                // The flagged appointment is saved to AppointmentDao once, and
                                // pendingUid then goes back to -123 so it is not saved again.
                                AppointmentDao.getInstance().save(appointment);
                                pendingUid = -123;
                            }
                        }
                    }
                    // Rows are rebuilt before the adapter gets the new date and list, so the grid
                    // never shows rows from the earlier day's data.
                    buildGuiderRows();
                    adapter.updateData(selectedDate, guiderRows);
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    dailyCounts = JsonUtils.parseList(resp.getRaw(), "data", CountByDate.class);
                    refreshDayTabs();
                    break;
            }

        } else {
            String msg = resp.getAllErrorMessage();
            // A server message is shown when present; otherwise the generic json_error string is
            // shown.
            if (StringUtils.isValidString(msg)) {
                showToast(msg);
            } else {
                showToastRes(R.string.json_error);
            }
        }

        // Reset after the first of the two responses, which allows the next Enter search.
        requestIdle = true;
    }

    @Override
    public void error(ApiRespondData resp) {
        // A failed request also allows searching again and hides loading, and it shows no message.
        requestIdle = true;
        hideLoading();
    }

    /**
     * mkey is the search text, or null for the whole day. The count request always covers tabs 0
     * to 4, whatever date is selected.
     */
    private void queryAppointments(String mkey, String date) {
        showLoadingRes(R.string.query_appointments);
        AppointmentRequests.queryAppointmentsByDate(getActivity(), date, mkey, this);
        queryCountByDate();
    }

    private void queryCountByDate() {
        if (dates != null && dates.size() > 0) {
            String startDate = dates.get(0);
            // Index 4 is the last of the five tab dates.
            String endDate = dates.get(4);
            AppointmentRequests.countAppointmentsByDate(getActivity(), startDate, endDate, this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Outstanding requests for the host activity are cancelled through RequestHelper.
        RequestHelper.cancelAll(getActivity());
        // A SaleEvent of type 5 is posted on every destroy, except after a detail screen has
        // returned result 1.
        if (!skipSaleEvent) {
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(5);
            BusProvider.getInstance().post(saleEvent);
        }
    }
}
