/*
 * Lists the pet areas (area type "1") and shows the houses of the chosen area in a grid, marking
 * those that hold uncompleted appointments. From there the user can open or create an appointment,
 * move one to a free house, or combine several appointments of one customer into checkout. On
 * first window focus it asks for per-area counts (response type 8). That response redraws the area
 * list and clicks the selected or first area. The click fetches that area's appointments (type 9)
 * only when its count is positive, otherwise it redraws the grid at once. operationMode,
 * changingAppointment and combiningAppointments are shared by the click handlers and the grid
 * adapter, which highlights the current selection.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.AppointmentDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.ApProduct;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.PetAreaStatus;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.AppointmentRequests;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 宠物区域
 */

public class PetAreaActivity extends BaseActivity implements ApiCallback {
    @Bind(R.id.area_ls)
    ListView areaLs;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.grid)
    GridView grid;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.change_table_btn)
    Button changeTableBtn;
    @Bind(R.id.combined_ticket_btn)
    Button combinedTicketBtn;

    /**
     * Created on the first grid redraw and reused afterwards; the cancel handler calls it
     * directly.
     */
    private PetHouseAdapter houseAdapter;
    private AreaAdapter areaAdapter;
    private LayoutInflater inflater;
    /**
     * Loaded once in onCreate from the local area table and never reloaded, so the area list and
     * its indexes stay fixed for the screen's life.
     */
    private List<SdkRestaurantArea> areaList;
    /**
     * Per-area counts of uncompleted appointments, replaced on each type 8 response; an area
     * without an entry counts as zero.
     */
    private List<PetAreaStatus> areaStatuses;
    /**
     * Appointments of the selected area only; cleared on every area click and replaced by the type
     * 9 response.
     */
    private List<Appointment> appointments;
    /**
     * Replaced with the selected area's table list on each area click; the grid's positions index
     * into this list.
     */
    private List<SdkRestaurantTable> selectedTables;
    private SdkRestaurantArea selectedArea;
    // 操作模式 0: 普通；1换台；2并台
    private int operationMode = 0;
    // 待换台的预约单
    private Appointment changingAppointment = null;
    // 待合并的预约单
    private List<Appointment> combiningAppointments = new ArrayList<>();

    /**
     * The lists start empty so that the adapters and click handlers can iterate them before any
     * response has arrived; areaList is assigned only in onCreate.
     */
    public PetAreaActivity() {
        areaStatuses = new ArrayList<>();
        appointments = new ArrayList<>();
        selectedTables = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_area);
        // Binding must come before any use of the view fields below.
        ButterKnife.bind(this);

        registerBus();

        // With no pet area there is nothing to show, so the screen toasts and finishes; the early
        // return skips listener setup, and onFirstWindowFocus then skips its request because the
        // activity is finishing.
        areaList = RestaurantAreaDao.getInstance().query("areaType=?", new String[]{"1"});
        if (ListUtil.isEmpty(areaList)) {
            showShortToastById(R.string.set_pet_area_first);
            finish();
            return;
        }

        areaLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first so the grid never pairs the new area's houses with the previous
                // area's appointments.
                appointments.clear();
                selectedArea = areaList.get(position);
                areaAdapter.notifyDataSetChanged();
                selectedTables = selectedArea.getSdkRestaurantTables();

                // Finds the status entry of the clicked area. A positive count sends a request and
                // returns; the grid is redrawn later in the type 9 success branch. A zero count,
                // or no entry at all, falls through to redraw immediately with the empty
                // appointment list. For example, an area whose status count is 0 shows every house
                // with the add icon.
                for (PetAreaStatus status : areaStatuses) {
                    if (selectedArea.getUid() == status.getAreaNumber()) {
                        if (status.getCount() > 0) {
                            showDefaultLoading();
                            AppointmentRequests.queryUncompleteAppointmentsByArea(PetAreaActivity.this,
                                    status.getAreaNumber() + "", PetAreaActivity.this);
                            return;
                        }
                        break;
                    }
                }

                setupHouseAdapter();
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes selectedTables, the same list the grid adapter reads, so it
                // refers to the tapped house.
                SdkRestaurantTable table = selectedTables.get(position);
                // A house is occupied when an appointment's mark number equals its uid; this is
                // the same match the grid adapter uses when drawing.
                for (Appointment appointment : appointments) {
                    if (appointment.getMarkNumber() == table.getUid()) {
                        switch (operationMode) {
                            case 1:
                                toggleChangeSelection(appointment);
                                break;
                            case 2:
                                toggleCombineSelection(appointment);
                                break;
                            default:
                                openAppointmentDetail(appointment, table);
                                break;
                        }
                        return;
                    }
                }

                // Reached only for a free house. In change mode, the picked appointment is moved
                // here by setting its area and mark number and sending an update; the screen
                // refreshes when the type 3 response arrives. Combine mode rejects free houses,
                // and normal mode opens a blank appointment for this house.
                switch (operationMode) {
                    case 1:
                        if (changingAppointment != null) {
                            changingAppointment.setAreaNumber(table.getRestaurantAreaUid());
                            changingAppointment.setMarkNumber(table.getUid());
                            AppointmentRequests.updateAppointmentFromObject(instance, changingAppointment, PetAreaActivity.this);
                        } else {
                            showShortToastById(R.string.pet_need_change_table);
                        }
                        break;
                    case 2:
                        showShortToastById(R.string.pet_need_combine_table);
                        break;
                    default:
                        openNewAppointment(table);
                        break;
                }
            }
        });

        // Set before any adapter exists, because both adapters are created only later in response
        // handlers, and their getView uses this inflater.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    /**
     * In change mode, the first tap on an occupied house picks its appointment to move, and
     * tapping the same appointment again (matched by uid) drops it. Tapping another occupied house
     * while one is picked only shows a toast, since the destination must be a free house.
     */
    private void toggleChangeSelection(Appointment appointment) {
        if (changingAppointment == null) {
            changingAppointment = appointment;
            houseAdapter.notifyDataSetChanged();
        } else if (changingAppointment.getUid() == appointment.getUid()) {
            changingAppointment = null;
            houseAdapter.notifyDataSetChanged();
        } else {
            showShortToastById(R.string.pet_table_used_choose_other);
        }
    }

    /**
     * Combine mode keeps a multi-selection whose members all share the first selection's customer
     * phone. If the first has phone A, tapping an appointment with phone B toasts and returns
     * without a redraw. Tapping an already selected appointment removes it, so emptying the list
     * lets any customer start a new group.
     */
    private void toggleCombineSelection(Appointment appointment) {
        if (combiningAppointments.contains(appointment)) {
            combiningAppointments.remove(appointment);
        } else if (ListUtil.isNotEmpty(combiningAppointments)) {
            Appointment first = combiningAppointments.get(0);
            if (first.getCustomerTel().equals(appointment.getCustomerTel())) {
                combiningAppointments.add(appointment);
            } else {
                showShortToastById(R.string.pet_not_belong_one_customer);
                return;
            }
        } else {
            combiningAppointments.add(appointment);
        }
        houseAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the results of the two requests started by openAppointmentDetail (1087) and
     * openNewAppointment (1086). RESULT_OK posts a recount onto the grid's message queue, which in
     * turn reloads the selected area. A result of 1 is passed on to this screen's caller, and the
     * screen finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1087:
            case 1086:
                if (resultCode == RESULT_OK) {
                    grid.post(new Runnable() {
                        @Override
                        public void run() {
                            showDefaultLoading();
                            AppointmentRequests.countUncompleteAppointmentsByArea(PetAreaActivity.this, PetAreaActivity.this);
                        }
                    });
                } else if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void openAppointmentDetail(Appointment appointment, SdkRestaurantTable table) {
        Intent intent = new Intent(this, PetAppointmentDetailActivity.class);
        // The detail screen receives both the appointment and its house; the new-appointment path
        // below sends only the house.
        intent.putExtra("PET_APPOINTMENT", appointment);
        intent.putExtra("PET_HOUSE", table);
        startActivityForResult(intent, 1087);
    }

    private void openNewAppointment(SdkRestaurantTable table) {
        Intent intent = new Intent(this, PetAppointmentDetailActivity.class);
        intent.putExtra("PET_HOUSE", table);
        startActivityForResult(intent, 1086);
    }

    /**
     * Sends the first count request when the window first gains focus; the isFinishing check
     * covers the empty-area case from onCreate.
     */
    @Override
    protected boolean onFirstWindowFocus() {
        if (!isFinishing()) {
            showDefaultLoading();
            AppointmentRequests.countUncompleteAppointmentsByArea(PetAreaActivity.this, PetAreaActivity.this);
        }
        return super.onFirstWindowFocus();
    }

    /**
     * The cancel branch restores normal mode from either special mode: it drops the pending
     * selections, shows the mode buttons again and redraws the grid so highlights vanish.
     * Change-house enters mode 1. The combine button enters mode 2 on its first press and,
     * relabelled, submits the selection on the next press.
     */
    @OnClick({R.id.back_tv, R.id.cancel_btn, R.id.change_table_btn, R.id.combined_ticket_btn, R.id.daily_statement_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                onBackPressed();
                break;
            case R.id.cancel_btn:
                switch (operationMode) {
                    case 1:
                        changingAppointment = null;
                        cancelBtn.setVisibility(View.GONE);
                        changeTableBtn.setVisibility(View.VISIBLE);
                        combinedTicketBtn.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        combiningAppointments.clear();
                        cancelBtn.setVisibility(View.GONE);
                        changeTableBtn.setVisibility(View.VISIBLE);
                        combinedTicketBtn.setVisibility(View.VISIBLE);
                        // Only combine mode relabels this button, so only this branch restores its
                        // text.
                        combinedTicketBtn.setText(getString(R.string.pet_combine_ticket));
                        break;
                    default:
                        break;
                }
                // Reset after the inner switch so every cancel, from any mode, ends in normal
                // mode.
                operationMode = 0;
                houseAdapter.notifyDataSetChanged();
                break;
            case R.id.change_table_btn:
                operationMode = 1;
                cancelBtn.setVisibility(View.VISIBLE);
                changeTableBtn.setVisibility(View.GONE);
                combinedTicketBtn.setVisibility(View.GONE);
                break;
            case R.id.combined_ticket_btn:
                if (operationMode == 2) {
                    if (combiningAppointments.isEmpty()) {
                        showShortToastById(R.string.pet_need_combine_table);
                    } else {
                        List<Product> goodsList = new ArrayList<>();
                        List<Product> service = new ArrayList<>();
                        List<Product> checkoutProduct = new ArrayList<>();

                        // Builds checkout lines from every selected appointment. Products missing
                        // from the local product table are skipped. Each line is priced by
                        // AppointmentPriceCalculator from the product and its appointment. Any
                        // appointment discount is scaled by NumberUtil.DISCOUNT_MULTIPLIER. The
                        // guider whose uid equals the appointment's beReservedorUid is attached,
                        // and type 2 items go to the service list while all other items go to the
                        // goods list.
                        for (Appointment appointment : combiningAppointments) {
                            List<ApProduct> appointProducts = appointment.getProducts();
                            if (ListUtil.isNotEmpty(appointProducts)) {
                                for (ApProduct apProduct : appointProducts) {
                                    SdkProduct sdkProduct = ProductDao.getInstance().getProductByUid(apProduct.getProductUid());
                                    if (sdkProduct != null) {
                                        BigDecimal sellPrice = cn.valririo.www.valririo_pos_android_new.activity.pet.AppointmentPriceCalculator.calculatePrice(sdkProduct, appointment);
                                        Product product = new Product(sdkProduct, sellPrice);
                                        if (apProduct.getAppointDiscount() != null) {
                                            product.setManualDiscount(apProduct.getAppointDiscount().multiply(NumberUtil.DISCOUNT_MULTIPLIER));
                                        }
                                        if (appointment.getBeReservedorUid() != 0) {
                                            for (SdkGuider guider : GlobalState.sdkGuiders) {
                                                if (guider.getUid() == appointment.getBeReservedorUid()) {
                                                    List<SdkGuider> guiderList = new ArrayList<>(1);
                                                    guiderList.add(guider);
                                                    product.setSdkGuiders(guiderList);
                                                    break;
                                                }
                                            }
                                        }
                                        if (apProduct.getProductType() == 2) {
                                            service.add(product);
                                        } else {
                                            goodsList.add(product);
                                        }
                                    }
                                }
                            }
                        }

                        // Services are added ahead of goods, so checkout lists them first whatever
                        // the appointment order was.
                        checkoutProduct.addAll(service);
                        checkoutProduct.addAll(goodsList);

                        if (checkoutProduct.isEmpty()) {
                            showShortToastById(R.string.pet_combine_ticket_product_not_exist);
                        } else {
                            // The screen stays open after handing over; it saves and closes only
                            // when a type 19 RefreshEvent arrives while still in combine mode.
                            GlobalState.checkoutContext.applyAppointments(combiningAppointments);
                            GlobalState.checkoutContext.addProducts(checkoutProduct);
                        }
                    }
                } else {
                    operationMode = 2;
                    combinedTicketBtn.setText(getString(R.string.ok));
                    cancelBtn.setVisibility(View.VISIBLE);
                    changeTableBtn.setVisibility(View.GONE);
                }
                break;
            case R.id.daily_statement_tv:
                startActivity(new Intent(this, PetProtocolActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Posted to the UI thread before touching state. It does nothing when active is false or when
     * the mode is no longer combine. Otherwise it saves each combined appointment to the local
     * appointment table and finishes with result 1, the same code that onActivityResult passes
     * upward.
     */
    @Subscribe
    public void onRefrushEvent(RefreshEvent event) {
        if (event.getType() == 19) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        return;
                    }

                    if (operationMode != 2) {
                        return;
                    }

                    for (Appointment appointment : combiningAppointments) {
                        AppointmentDao.getInstance().save(appointment);
                    }

                    PetAreaActivity.this.setResult(1);
                    finish();
                }
            });
        }
    }

    /**
     * Dispatches on the request type: 9 carries an area's appointments, 8 carries per-area counts,
     * and 3 is handled as a completed house change.
     */
    @Override
    public void success(ApiRespondData respondData) {
        int tag = respondData.getRequestType();
        if (respondData.isSuccess()) {
            switch (tag) {
                case 9:
                    appointments = JsonUtils.parseList(respondData.getRaw(), "data", Appointment.class);
                    setupHouseAdapter();
                    break;
                case 8:
                    areaStatuses = JsonUtils.parseList(respondData.getRaw(), "data", PetAreaStatus.class);
                    setupAreaAdapter();

                    // Re-selects the previously chosen area by uid, or index 0 on the first load
                    // or when it is not found. For example, if the selected area matches areaList
                    // index 2, position 2 is clicked. The synthetic click runs the area handler,
                    // so the grid reloads for that area.
                    int selectIndex = 0;
                    if (selectedArea != null) {
                        for (int i = 0; i < areaList.size(); i++) {
                            if (selectedArea.getUid() == areaList.get(i).getUid()) {
                                selectIndex = i;
                                break;
                            }
                        }
                    }
                    areaLs.performItemClick(null, selectIndex, 0);
                    break;
                case 3:
                    // Refreshes counts so the moved appointment appears in its new house, then
                    // leaves change mode with the same state and button reset as cancel.
                    AppointmentRequests.countUncompleteAppointmentsByArea(PetAreaActivity.this, PetAreaActivity.this);
                    showShortToastById(R.string.pet_change_table_success);
                    operationMode = 0;
                    changingAppointment = null;
                    cancelBtn.setVisibility(View.GONE);
                    combinedTicketBtn.setVisibility(View.VISIBLE);
                    changeTableBtn.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            // The server message is shown when present, otherwise a generic error. Loading is
            // dismissed on this path too.
            dismissLoading();
            String errorMsg = respondData.getAllErrorMessage();
            if (StringUtils.isValidString(errorMsg)) {
                showShortToastText(errorMsg);
            } else {
                showShortToastById(R.string.json_error);
            }
        }
    }

    /**
     * Any request error dismisses loading and leaves the screen.
     */
    @Override
    public void error(ApiRespondData respondData) {
        dismissLoading();
        onBackPressed();
    }

    /**
     * Created on the first type 8 response; later responses only notify, since getView reads
     * areaList and areaStatuses directly.
     */
    private void setupAreaAdapter() {
        if (areaAdapter == null) {
            areaAdapter = new AreaAdapter();
            areaLs.setAdapter(areaAdapter);
        } else {
            areaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dismisses loading here because this is where both area-click paths end: straight from a
     * zero-count click, or after the type 9 response.
     */
    private void setupHouseAdapter() {
        dismissLoading();
        if (houseAdapter == null) {
            houseAdapter = new PetHouseAdapter();
            grid.setAdapter(houseAdapter);
        } else {
            houseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows come straight from areaList; getView reads selectedArea and areaStatuses at draw time,
     * so notifying is enough after either one changes.
     */
    class AreaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public Object getItem(int i) {
            return areaList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_table_area, viewGroup, false);
            }
            // Recycled rows carry their holder in the view tag; a new holder is tagged only when
            // bindArea runs below, which it always does on first use.
            AreaHolder holder = (AreaHolder) view.getTag();
            if (holder == null) {
                holder = new AreaHolder(view);
            }

            SdkRestaurantArea area = areaList.get(i);
            if (holder.area == null || !holder.area.equals(area)) {
                holder.bindArea(area);
                view.setTag(holder);
            }

            // Shows used over total, with used taken from the matching status entry or 0. For
            // example, a count of 3 and ten tables displays "3" and "/10".
            int usedCount = 0;
            for (PetAreaStatus status : areaStatuses) {
                if (status.getAreaNumber() == area.getUid()) {
                    usedCount = status.getCount();
                    break;
                }
            }

            holder.usedTv.setText(usedCount + "");
            holder.allTv.setText("/" + area.getSdkRestaurantTables().size());

            // Activation marks the selected area's row; every row is set each time because rows
            // are recycled.
            if (area.equals(selectedArea)) {
                view.setActivated(true);
            } else {
                view.setActivated(false);
            }

            return view;
        }

        /**
         * Caches the bound area so a recycled row showing the same area skips setting its name
         * again.
         */
        class AreaHolder {
            TextView nameTv;
            TextView usedTv;
            TextView allTv;

            SdkRestaurantArea area;

            AreaHolder(View view) {
                nameTv = (TextView) view.findViewById(R.id.name_tv);
                usedTv = (TextView) view.findViewById(R.id.used_tv);
                allTv = (TextView) view.findViewById(R.id.all_tv);
            }

            void bindArea(SdkRestaurantArea area) {
                LogUtil2.printLong("restaurantArea.name = " + area.getName());
                nameTv.setText(area.getName());
                this.area = area;
            }
        }
    }

    /**
     * Draws one cell per house of the selected area, showing the occupying appointment or an add
     * icon. In change or combine mode it activates cells whose appointment is currently selected.
     */
    class PetHouseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selectedTables.size();
        }

        @Override
        public Object getItem(int i) {
            return selectedTables.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_pet_house, viewGroup, false);
            }

            Holder holder = (PetAreaActivity.PetHouseAdapter.Holder) view.getTag();
            if (holder == null) {
                holder = new Holder(view);
            }

            SdkRestaurantTable table = selectedTables.get(i);
            holder.setHouseName(table.getName());

            // Cleared first because recycled cells may still be activated from an earlier
            // selection.
            view.setActivated(false);

            boolean exist = false;
            for (Appointment appointment : appointments) {
                if (appointment.getMarkNumber() == table.getUid()) {
                    exist = true;
                    holder.bindAppointment(appointment);

                    if (operationMode == 1 && changingAppointment != null
                            && appointment.getUid() == changingAppointment.getUid()) {
                        view.setActivated(true);
                    } else if (operationMode == 2 && !combiningAppointments.isEmpty()
                            && combiningAppointments.contains(appointment)) {
                        view.setActivated(true);
                    }

                    break;
                }
            }

            // Free houses show only the add icon, with the warning hidden; for occupied houses,
            // bindAppointment sets the warning's visibility.
            if (!exist) {
                holder.petInfoLl.setVisibility(View.GONE);
                holder.addIv.setVisibility(View.VISIBLE);
                holder.warningIv.setVisibility(View.GONE);
            } else {
                holder.addIv.setVisibility(View.GONE);
                holder.petInfoLl.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * Fields are filled through ButterKnife.bind in the constructor; appointment holds the
         * last one drawn, so redrawing the same object skips rebinding.
         */
        class Holder {
            @Bind(R.id.house_name_tv)
            TextView houseNameTv;
            @Bind(R.id.tel_tv)
            TextView telTv;
            @Bind(R.id.warning_iv)
            ImageView warningIv;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.date_tv)
            TextView dateTv;
            @Bind(R.id.project_name_tv)
            TextView projectNameTv;
            @Bind(R.id.money_tv)
            TextView moneyTv;
            @Bind(R.id.pet_info_ll)
            LinearLayout petInfoLl;
            @Bind(R.id.add_iv)
            ImageView addIv;

            Appointment appointment;

            Holder(View view) {
                ButterKnife.bind(this, view);
            }

            void setHouseName(String name) {
                houseNameTv.setText(name);
            }

            void bindAppointment(Appointment appointment) {
                if (this.appointment != appointment) {
                    this.appointment = appointment;
                    telTv.setText(appointment.getCustomerTel());
                    nameTv.setText(appointment.getServiceObjectName());

                    // The dates show as begin~end in month-day form. The warning appears when the
                    // end string sorts before the current date-time string, which relies on both
                    // strings using the same fixed-width format.
                    String bt = appointment.getBeginDateTime();
                    String et = appointment.getEndDateTime();
                    StringBuilder dateBuilder = new StringBuilder(16);
                    dateBuilder.append(DateUtils.formatMonthDay(bt));
                    dateBuilder.append("~");
                    dateBuilder.append(DateUtils.formatMonthDay(et));

                    String now = DateUtils.getNowDateTimeString();
                    if (et.compareTo(now) < 0) {
                        warningIv.setVisibility(View.VISIBLE);
                    } else {
                        warningIv.setVisibility(View.GONE);
                    }

                    dateTv.setText(dateBuilder.toString());

                    // Shows the prepaid amount after the all-amount label and the configured
                    // currency symbol.
                    moneyTv.setText(getString(R.string.all_str) + Constants.currencySymbol + NumberUtil.formatAmount(appointment.getPrepayAount()));

                    // The project name comes from the first product only; an id missing from the
                    // local table shows the not-this-product text.
                    List<ApProduct> products = appointment.getProducts();
                    if (ListUtil.isNotEmpty(products)) {
                        ApProduct apProduct = products.get(0);
                        long productUid = apProduct.getProductUid();
                        SdkProduct sdkProduct = ProductDao.getInstance().getProductByUid(productUid);
                        if (sdkProduct != null) {
                            projectNameTv.setText(sdkProduct.getName());
                        } else {
                            projectNameTv.setText(R.string.not_this_product);
                        }
                    }
                }
            }
        }
    }
}
