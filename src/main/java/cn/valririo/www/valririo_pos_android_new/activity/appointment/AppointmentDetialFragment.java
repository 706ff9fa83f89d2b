/*
 * Screen for creating a new appointment or viewing and editing an existing one. A new appointment
 * starts from a guider, day and start hour; an existing one is rebuilt from its stored products.
 * The OK button checks the form, then either updates, creates directly, or first collects a
 * prepayment through MainActivity; a later PrepayEvent on the bus triggers the create. Every
 * server reply comes back through success or error. The in-store button pushes the appointment's
 * products and customer into GlobalState.checkoutContext. onDestroyView clears that selling data
 * unless saveAndClose has set saved.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.AppointmentDao;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hardware.receipt.AppointmentReceiptJob;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.ApProduct;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductAttribute;
import cn.valririo.www.otto.AppointmentEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketPayment;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预约下单界面
 */
public class AppointmentDetialFragment extends BaseFragment implements ApiCallback, AppointmentDatePickerDialog.AppointmentDialogListener {

    /**
     * Bound views are filled by the generated binder inside onCreateView and set to null in
     * onDestroyView, so callbacks that arrive after the view is gone see null fields.
     */
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_btn)
    ImageButton closeBtn;
    @Bind(R.id.product_content_ll)
    LinearLayout productContentLl;
    @Bind(R.id.choose_guider_et)
    EditText chooseGuiderEt;
    @Bind(R.id.input_prepayamount_et)
    EditText inputPrepayamountEt;
    @Bind(R.id.choose_time_et)
    EditText chooseTimeEt;
    @Bind(R.id.input_customer_phone_et)
    EditText inputCustomerPhoneEt;
    @Bind(R.id.input_customer_name_et)
    EditText inputCustomerNameEt;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.delete_btn)
    Button deleteBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.add_pro_tv)
    TextView addProTv;
    @Bind(R.id.symbol_tv)
    TextView symbolTv;
    @Bind(R.id.add_appointment_ll)
    LinearLayout addAppointmentLl;
    @Bind(R.id.edit_btn)
    Button editBtn;
    @Bind(R.id.instore_btn)
    Button instoreBtn;
    @Bind(R.id.edit_appointment_ll)
    LinearLayout editAppointmentLl;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_view_line)
    View guiderViewLine;

    /**
     * Kept so onConfirm can read the range the user picked from the same dialog instance that was
     * shown.
     */
    private AppointmentDatePickerDialog timePicker;

    protected View rootView;

    /**
     * The products listed on the form. The same list is rendered by refreshProductList, edited by
     * the quantity buttons, sent with create or update, and added to the checkout.
     */
    private List<Product> products = new ArrayList<>();

    /**
     * Holds at most the one guider passed in, until the selector replaces the whole list. The OK
     * button requires exactly one entry unless AppointmentFragment.guiderMode is set.
     */
    private List<SdkGuider> selectedGuiders = new ArrayList<>(1);

    /**
     * Both strings use the "yyyy-MM-dd HH:mm" layout, since the OK check parses them with that
     * pattern and formatTimeRange splits endDate at its first space.
     */
    private String beginDateTime;
    private String endDate;
    String customerPhone;
    String remark;
    String customerName;

    /**
     * Set from the prepay field on OK. It is read later when the prepay event arrives and when the
     * receipt is printed, so it must survive between those calls.
     */
    private BigDecimal prepayAmount = BigDecimal.ZERO;

    /**
     * True when an appointment was passed in. It locks product editing, and it switches OK from
     * create to update.
     */
    private boolean existingAppointment = false;

    /**
     * True for a stored appointment whose status is 1. The in-store button then only closes the
     * screen.
     */
    private boolean completed = false;

    private Appointment appointment;

    /**
     * Set only by saveAndClose. While false, onDestroyView discards the checkout selling data.
     */
    private boolean saved = false;

    /**
     * Customer found by phone lookup. It is kept only if not disabled, and it becomes the
     * checkout's login member on prepay or in-store.
     */
    private SdkCustomer sdkCustomer;

    private String startHour; // 开始时间的小时

    /**
     * The argument keys must match those read in onCreateView, including the spelling
     * "seletedGuider".
     */
    public static AppointmentDetialFragment newInstanceForSlot(SdkGuider sdkGuider, String date, String startHour) {
        AppointmentDetialFragment fragment = new AppointmentDetialFragment();
        Bundle bundle = new Bundle();
        bundle.putString("selectedDay", date);
        bundle.putString("startHour", startHour);
        bundle.putSerializable("seletedGuider", sdkGuider);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * No day or hour is passed here; onCreateView takes the time range from the appointment
     * itself.
     */
    public static AppointmentDetialFragment newInstanceForAppointment(Appointment appointment, SdkGuider sdkGuider) {
        AppointmentDetialFragment fragment = new AppointmentDetialFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("appointment", appointment);
        bundle.putSerializable("seletedGuider", sdkGuider);
        fragment.setArguments(bundle);
        return fragment;
    }

    public AppointmentDetialFragment() {
    }

    /**
     * The layout is bound, then the bus registered, before any argument handling, since the later
     * steps write to the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not applied against the
        // container.
        rootView = inflater.inflate(R.layout.activity_appointment_detial, null, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        // When industryIndex is 0 or 1, the guider row and its divider are hidden.
        if (AppSettings.industryIndex == 0
                || AppSettings.industryIndex == 1) {
            guiderLl.setVisibility(View.GONE);
            guiderViewLine.setVisibility(View.GONE);
        }

        // Two paths follow. A non-null "appointment" argument fills the form from it; otherwise a
        // fresh form is built from the day and hour.
        Bundle bundle = getArguments();
        if (bundle != null) {
            appointment = (Appointment) bundle.getSerializable("appointment");
            SdkGuider sdkGuider = (SdkGuider) bundle.getSerializable("seletedGuider");
            if (sdkGuider != null) {
                selectedGuiders.add(sdkGuider);
                chooseGuiderEt.setText(sdkGuider.getJobNumber() + "/" + sdkGuider.getName());
            }
            if (appointment != null) {
                existingAppointment = true;
                // A missing prepay amount is replaced with zero. The later formatAmount call and
                // the delete branch's compareTo then always get a value.
                if (appointment.getPrepayAount() == null) {
                    appointment.setPrepayAount(BigDecimal.ZERO);
                }

                // A status of 1 makes the screen read-only and skips the customer lookup. Any
                // other status looks up the customer by the stored phone, so sdkCustomer is ready
                // for the in-store step.
                if (appointment.getStatus() == 1) {
                    completed = true;
                    deleteBtn.setVisibility(View.GONE);
                    editBtn.setVisibility(View.GONE);
                    instoreBtn.setText(R.string.complete_iknow);
                } else {
                    showDefaultLoading();
                    AppointmentRequests.queryCustomerByNumber(getActivity(), appointment.getCustomerTel(), this);
                }
                // The first 16 characters are kept, which is the "yyyy-MM-dd HH:mm" part, dropping
                // anything after the minutes. A shorter string makes substring throw.
                beginDateTime = appointment.getBeginDateTime().substring(0, 16);
                endDate = appointment.getEndDateTime().substring(0, 16);
                // Each stored line is turned back into a Product from the local product table.
                // Lines whose product is no longer there are skipped with a toast, so the list can
                // be shorter than the stored appointment.
                for (ApProduct apProduct : appointment.getProducts()) {
                    SdkProduct sdkProduct = ProductDao.getInstance().getProductByUid(apProduct.getProductUid());
                    if (sdkProduct == null) {
                        showToastRes(R.string.product_not_exist);
                        continue;
                    }

                    Product product = new Product(sdkProduct, apProduct.getQuantity());
                    List<ProductAttribute> productAttributes = apProduct.getAttributes();
                    if (productAttributes != null && productAttributes.size() > 0) {
                        List<SdkProductAttribute> attributes = new ArrayList<>(productAttributes.size());
                        for (ProductAttribute productAttribute : productAttributes) {
                            SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
                            sdkProductAttribute.setAttributeGroup(productAttribute.getAttributeGroup());
                            sdkProductAttribute.setAttributeName(productAttribute.getAttributeName());
                            sdkProductAttribute.setAttributeValue(productAttribute.getAttributeValue());
                            // The original attribute value starts equal to the stored value.
                            sdkProductAttribute.setOriginalAttributeValue(productAttribute.getAttributeValue());
                            sdkProductAttribute.setPackageUid(productAttribute.getPackageUid());
                            sdkProductAttribute.setUid(productAttribute.getProductAttributeUid());
                            attributes.add(sdkProductAttribute);
                        }

                        product.setTags(attributes);
                    }

                    products.add(product);
                }

                inputPrepayamountEt.setText(NumberUtil.formatAmount(appointment.getPrepayAount()));
                inputCustomerPhoneEt.setText(appointment.getCustomerTel());
                inputCustomerNameEt.setText(appointment.getCustomerName());
                remarkEt.setText(appointment.getRemarks());

                titleTv.setText(R.string.appointment_msg);
                addProTv.setVisibility(View.INVISIBLE);

                // In edit mode, prepay, phone, name and guider stay locked for good.
                // setEditMode(false) later unlocks only the time and remark fields.
                inputPrepayamountEt.setEnabled(false);
                inputCustomerPhoneEt.setEnabled(false);
                inputCustomerNameEt.setEnabled(false);
                chooseGuiderEt.setEnabled(false);

                setEditMode(true);
            } else {
                // A new slot has no end time yet, so the end is set equal to the begin. For an
                // hour of 9 both become the day, a space and "9:00" until the user picks a range.
                String selectedDay = bundle.getString("selectedDay");
                startHour = bundle.getString("startHour");
                beginDateTime = selectedDay + " " + startHour + ":00";
                endDate = beginDateTime;
            }
        }
        //价格符号
        chooseTimeEt.setText(formatTimeRange());
        symbolTv.setText(Constants.currencySymbol);
        // Removing the input type and cursor keeps the soft keyboard away. These two fields are
        // changed only through the popups opened in onViewTouch.
        chooseGuiderEt.setCursorVisible(false);
        chooseGuiderEt.setInputType(InputType.TYPE_NULL);
        chooseTimeEt.setCursorVisible(false);
        chooseTimeEt.setInputType(InputType.TYPE_NULL);
        inputCustomerPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lookup starts only once the field holds exactly 11 characters. Retyping the
                // number already matched is ignored. Any other new number cancels pending requests
                // and clears the old customer before asking again.
                if (s.length() > 0) {
                    String phone = inputCustomerPhoneEt.getText().toString();
                    if (phone.length() == 11) {
                        if (sdkCustomer != null && sdkCustomer.getTel().compareTo(phone) == 0) {
                            return;
                        }
                        RequestHelper.cancelAll(getActivity());
                        sdkCustomer = null;
                        AppointmentRequests.queryCustomerByNumber(getActivity(), phone, AppointmentDetialFragment.this);
                    }
                }
            }
        });

        // Builds the product rows once the list is filled. For a new slot the list is empty, so
        // this shows the placeholder row.
        refreshProductList();
        return rootView;
    }

    /**
     * isEdit true means read-only view mode: time and remark are locked and the edit button row is
     * shown. false unlocks them and shows the add row with OK and cancel.
     */
    private void setEditMode(boolean isEdit) {
        chooseTimeEt.setEnabled(!isEdit);
        remarkEt.setEnabled(!isEdit);
        addAppointmentLl.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        editAppointmentLl.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    /**
     * The date is shown once and only the end's time is appended. A begin of "X 09:00" and an end
     * of "X 10:30" give "X 09:00-10:30".
     */
    private String formatTimeRange() {
        return beginDateTime + "-" + endDate.substring(endDate.indexOf(' ') + 1, endDate.length());
    }

    /**
     * Returns false in every case, so the touch still reaches the EditText. A fast repeat touch
     * opens nothing.
     */
    @OnTouch({R.id.choose_guider_et, R.id.choose_time_et})
    public boolean onViewTouch(View view) {
        switch (view.getId()) {
            case R.id.choose_guider_et:
                if (KeyboardUtil.isFastClick()) {
                    return false;
                }
                // The selector starts from the current selection. Its callback replaces the whole
                // list, and the text shows the first entry as job number and name.
                PopupGuiderSelector popupGuiderSelector = PopupGuiderSelector.newInstance(selectedGuiders, true);
                popupGuiderSelector.setListener(new PopupGuiderSelector.OnGuidersSelectedListener() {
                    @Override
                    public void onGuidersSelected(List<SdkGuider> sdkGuiders) {
                        selectedGuiders = sdkGuiders;
                        if (selectedGuiders != null && selectedGuiders.size() > 0) {
                            chooseGuiderEt.setText(selectedGuiders.get(0).getJobNumber() + "/" + selectedGuiders.get(0).getName());
                        }
                    }
                });
                addContent(popupGuiderSelector);
                break;
            case R.id.choose_time_et:
                if (KeyboardUtil.isFastClick()) {
                    return false;
                }
                // The dialog gets the current range as its start values. The new range is read
                // back in onConfirm through this fragment as listener.
                timePicker = new AppointmentDatePickerDialog(getActivity(), beginDateTime, endDate, AppointmentDetialFragment.this);
                timePicker.show();
                break;
        }
        return false;
    }

    /**
     * Copies the picked range from the dialog before refreshing the text. formatTimeRange reads
     * the fields, not the dialog.
     */
    @Override
    public void onConfirm() {
        beginDateTime = timePicker.getBeginDateTime();
        endDate = timePicker.getEndDateTime();
        chooseTimeEt.setText(formatTimeRange());
    }

    @Override
    public void onCancel() {

    }

    /**
     * All of these ids reach this method through debounced click listeners. The four text fields
     * listed do nothing here, since no case matches them.
     */
    @OnClick({R.id.ok_btn, R.id.cancel_btn, R.id.delete_btn, R.id.close_btn, R.id.add_pro_tv, R.id.instore_btn, R.id.edit_btn, R.id.input_prepayamount_et, R.id.input_customer_phone_et, R.id.input_customer_name_et, R.id.remark_et})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ok_btn:
                // Checks run in a fixed order and stop at the first failure with a toast. The
                // order is: products, guider, prepay amount, time order, phone present, phone
                // valid, name present.
                if (products == null || products.size() <= 0) {
                    showToastRes(R.string.pls_add_product_appointment);
                    return;
                }

                SdkGuider guider = null;
                // With guiderMode set, no guider is checked and guider stays null for the request.
                if (!AppointmentFragment.guiderMode) {
                    if (selectedGuiders == null || selectedGuiders.size() != 1) {
                        showToastRes(R.string.pls_add_guider);
                        return;
                    } else {
                        guider = selectedGuiders.get(0);
                    }
                }

                String prepayAmountStr = inputPrepayamountEt.getText().toString();

                // An empty prepay counts as 0. Non-numeric text is refused with a message.
                prepayAmountStr = prepayAmountStr == null || prepayAmountStr.length() <= 0 ? "0" : prepayAmountStr;
                try {
                    prepayAmount = new BigDecimal(prepayAmountStr);
                } catch (NumberFormatException e) {
                    showToastRes(R.string.money_error);
                    return;
                }
                // Only an end strictly before the begin is refused, so equal times pass. If either
                // string fails to parse, the check is skipped and the flow goes on.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date endDateTime = sdf.parse(endDate);
                    Date beginDate = sdf.parse(beginDateTime);
                    if (endDateTime.before(beginDate)) {
                        showToastRes(R.string.end_time_can_no_big);
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                customerPhone = inputCustomerPhoneEt.getText().toString();
                if (customerPhone == null || customerPhone.length() <= 0) {
                    showToastRes(R.string.phone_can_not_null);
                    return;
                }

                boolean isLegal = NumberUtil.isLegalPhone(customerPhone);

                if (!isLegal) {
                    showToastRes(R.string.phone_not_legal);
                    return;
                }

                customerName = inputCustomerNameEt.getText().toString();

                if (TextUtils.isEmpty(customerName)) {
                    showToastRes(R.string.pls_enter_customer_name);
                    return;
                }

                remark = remarkEt.getText().toString();

                // An existing appointment goes straight to update with no payment. A new one
                // branches on the prepay amount.
                if (existingAppointment) {
                    showDefaultLoading();
                    AppointmentRequests.updateAppointmentShort(getActivity(), prepayAmount, null, customerName, customerPhone, remark, guider, beginDateTime, endDate, products, appointment, this);
                } else {
                    // A positive prepay opens the pay screen with the found customer as member.
                    // Creation then waits for PREPAY_SUCCESS in onPrepayEvent, which rereads the
                    // fields and sends the create.
                    if (prepayAmount.compareTo(BigDecimal.ZERO) > 0) {
                        GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
                        ((MainActivity) getActivity()).showPayFragment(true, prepayAmount);
                    } else {
                        showDefaultLoading();
                        // A zero prepay is created at once, with customer uid 0 and no payment
                        // attached.
                        AppointmentRequests.addAppointmentShort(getActivity(), 0L, prepayAmount, null, customerName, customerPhone, remark, guider, beginDateTime, endDate, products, this);
                    }
                }
                break;
            // For an existing appointment, cancel only returns to view mode without undoing field
            // edits; for a new one it leaves the screen.
            case R.id.cancel_btn:
                if (existingAppointment) {
                    setEditMode(true);
                } else {
                    getActivity().onBackPressed();
                }
                break;

            case R.id.delete_btn:
                // Deletion waits for confirmation in the warning dialog. The result is handled in
                // the delete branch of success.
                final WarningDialogFragment dialog1 = WarningDialogFragment.ofResIds(R.string.warning, R.string.confirm_del_appointment);
                dialog1.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirmCancel() {

                    }

                    @Override
                    public void onSkipCancel() {

                    }

                    @Override
                    public void onResult(Intent data) {
                        dialog1.dismiss();
                        showLoadingRes(R.string.delete_going);
                        AppointmentRequests.deleteAppointment(getActivity(), appointment, AppointmentDetialFragment.this);
                    }
                });
                dialog1.showInFragment(this);
                break;

            case R.id.close_btn:
                getActivity().onBackPressed();
                break;
            case R.id.add_pro_tv:
                openProductSearch();
                break;
            // A completed appointment just closes. Otherwise a pending hang receipt for this
            // appointment blocks the step with a warning.
            case R.id.instore_btn:
                if (completed) {
                    getActivity().onBackPressed();
                    return;
                }
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                if (ListUtil.isNotEmpty(HangReceiptDao.getInstance().queryByAppointmentUid(appointment.getUid()))) {
                    showHangingWarning();
                    return;
                }

                // Every product is tagged with the current guider list before it reaches the
                // checkout.
                if (selectedGuiders != null && selectedGuiders.size() > 0) {
                    for (Product product : products) {
                        product.setSdkGuiders(selectedGuiders);
                    }
                }

                GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;

                // If the checkout already holds products, the appointment's products are not
                // added. Only the member, the appointment and the local save are applied.
                if (GlobalState.checkoutContext.sellingData.products.size() > 0) {
                    saveAndClose();
                } else {
                    GlobalState.checkoutContext.addProducts(products);
                    saveAndClose();
                }
                break;

            // Editing is refused while a hang receipt exists for this appointment, the same rule
            // the in-store button uses.
            case R.id.edit_btn:
                if (ListUtil.isNotEmpty(HangReceiptDao.getInstance().queryByAppointmentUid(appointment.getUid()))) {
                    showHangingWarning();
                    return;
                }
                setEditMode(false);
                break;
        }
    }

    /**
     * Single-button warning that only closes itself; the user must go to the hang page on their
     * own.
     */
    private void showHangingWarning() {
        final WarningDialogFragment dialog = WarningDialogFragment.ofResIds(R.string.warning, R.string.is_hanging_pls_go_hangpage);
        dialog.setSingleButton(true);
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onConfirmCancel() {

            }

            @Override
            public void onSkipCancel() {

            }

            @Override
            public void onResult(Intent data) {
                dialog.dismiss();
            }
        });
        dialog.showInFragment(AppointmentDetialFragment.this);
    }

    /**
     * Rebuilds every row from products on each call, so row positions always match list indexes.
     * With an empty list, one grey placeholder row opens the product search instead.
     */
    private void refreshProductList() {
        productContentLl.removeAllViews();
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.appointment_pro_item, null);

                TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
                TextView attrTv = (TextView) view.findViewById(R.id.attr_tv);
                LinearLayout numLl = (LinearLayout) view.findViewById(R.id.num_ll);
                TextView pluNumTv = (TextView) view.findViewById(R.id.plu_num_tv);
                ImageButton subtractBtn = (ImageButton) view.findViewById(R.id.subtract_ib);
                ImageButton addBtn = (ImageButton) view.findViewById(R.id.add_ib);

                nameTv.setText(product.getSdkProduct().getName());
                numLl.setVisibility(View.VISIBLE);
                List<SdkProductAttribute> attributes = product.getTags();
                if (attributes != null && attributes.size() > 0) {
                    int number = attributes.size();
                    StringBuffer sb = new StringBuffer();
                    for (int j = 0; j < number; j++) {
                        sb.append(attributes.get(j).getAttributeName());
                        if (j != number - 1) {
                            sb.append(",");
                        }
                    }

                    attrTv.setText("(" + sb.toString() + ")");
                    attrTv.setVisibility(View.VISIBLE);
                }
                pluNumTv.setText(product.getQty() + "");
                // Position and action type are stored as view tags, so one shared listener can
                // serve every row's buttons.
                subtractBtn.setTag(R.id.tag_position, i);
                subtractBtn.setTag(R.id.tag_type, TYPE_SUBTRACT);
                subtractBtn.setOnClickListener(quantityClickListener);
                addBtn.setTag(R.id.tag_position, i);
                addBtn.setTag(R.id.tag_type, TYPE_ADD);
                addBtn.setOnClickListener(quantityClickListener);
                productContentLl.addView(view);
            }
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.appointment_pro_item, null);
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            nameTv.setText(getString(R.string.pls_add_pro));
            nameTv.setTextColor(Color.parseColor("#FFCCCCCC"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProductSearch();
                }
            });
            productContentLl.addView(view);
        }
    }

    /**
     * Does nothing for an existing appointment, so neither the add link nor the placeholder can
     * change its products.
     */
    private void openProductSearch() {
        if (existingAppointment) {
            return;
        }
        AppointmentProductSearchFragment appointmentProductSearchFragment = AppointmentProductSearchFragment.newInstance();
        appointmentProductSearchFragment.setResultCallback(new AppointmentProductSearchFragment.OnProductSelectListener() {
            @Override
            public void onProductSelected(Product product) {
                if (product != null) {
                    boolean isExisting = false;
                    // A product equal to one already listed raises that line's quantity by one
                    // instead of adding a second line.
                    for (int i = 0; i < products.size(); i++) {
                        if (product.equals(products.get(i))) {
                            products.get(i).setQty(products.get(i).getQty().add(BigDecimal.ONE));
                            isExisting = true;
                            break;
                        }
                    }
                    if (!isExisting) {
                        products.add(product);
                    }
                    refreshProductList();
                }
            }
        });
        addContent(appointmentProductSearchFragment);
    }

    /**
     * 添加或减掉商品数量按钮被点击
     */
    View.OnClickListener quantityClickListener = new View.OnClickListener() {
        // Ignored for existing appointments and fast repeats. Rows without both tags are also
        // ignored.
        @Override
        public void onClick(View v) {
            if (KeyboardUtil.isFastClick() || existingAppointment) {
                return;
            }
            Integer itemIndex = (Integer) v.getTag(R.id.tag_position);
            if (itemIndex == null) {
                return;
            }
            Integer clickType = (Integer) v.getTag(R.id.tag_type);
            if (clickType == null) {
                return;
            }

            Product product = products.get(itemIndex);
            if (product != null) {
                if (clickType == TYPE_SUBTRACT) {
                    // Subtracting from a quantity of exactly 1 removes the line, so quantities
                    // never reach zero. For example, 2 becomes 1, then the next tap removes the
                    // row.
                    if (product.getQty().compareTo(BigDecimal.ONE) == 0) {
                        products.remove(product);
                    } else {
                        products.get(itemIndex).setQty(product.getQty().subtract(BigDecimal.ONE));
                    }
                } else if (clickType == TYPE_ADD) {
                    products.get(itemIndex).setQty(product.getQty().add(BigDecimal.ONE));
                }
                refreshProductList();
            }
        }
    };

    /**
     * Tag values stored on the quantity buttons and compared in quantityClickListener.
     */
    final int TYPE_SUBTRACT = -1;
    final int TYPE_NONE = 0;
    final int TYPE_ADD = 1;

    /**
     * saved is set before the back press, since leaving runs onDestroyView, which would otherwise
     * clear the selling data just filled. The appointment is applied to the checkout and saved
     * locally, then result 1 is delivered.
     */
    private void saveAndClose() {
        saved = true;
        GlobalState.checkoutContext.applyAppointment(appointment);
        AppointmentDao.getInstance().save(appointment);
        deliverResult(1, null);
        getActivity().onBackPressed();
    }

    /**
     * The payment from PREPAY_SUCCESS. It is used when the create succeeds and cleared on every
     * create success or failure.
     */
    SdkTicketPayment sdkTicketPayment;
    /**
     * While true, onBackPressed swallows back presses so the screen cannot close mid-create. It is
     * reset in every branch that ends the prepaid create.
     */
    boolean prepayInProgress = false;

    /**
     * Receives bus events after registerBus in onCreateView. The payment and ticket steps report
     * back here instead of returning directly.
     */
    @Subscribe
    public void onPrepayEvent(PrepayEvent event) {
        int type = event.getType();
        // Blocks back before the request starts, and rereads the form fields because the user may
        // have edited them while paying. The 200 ms delayed message shows a loading text only if
        // no reply has arrived by then.
        if (type == PrepayEvent.PREPAY_SUCCESS) {
            prepayInProgress = true;
            sdkTicketPayment = event.getSdkTicketPayment();
            customerName = inputCustomerNameEt.getText().toString();
            customerPhone = inputCustomerPhoneEt.getText().toString();
            remark = remarkEt.getText().toString();
            long customerUid = event.getCustomerUid();
            SdkGuider guider = selectedGuiders == null || selectedGuiders.size() <= 0 ? null : selectedGuiders.get(0);
            handler.sendEmptyMessageDelayed(prepayTimeoutMessage, 200L);
            AppointmentRequests.addAppointmentShort(getActivity(), customerUid, prepayAmount, sdkTicketPayment, customerName, customerPhone, remark, guider, beginDateTime, endDate, products, this);
        } else if (type == PrepayEvent.TICKET_ADD_SUCCESS) {
            AppointmentRequests.completeAppointment(getActivity(), Long.valueOf(appointment.getUid()), Long.valueOf(event.getTicketUid()), this);
        }
    }

    /**
     * Message id for the delayed loading text. It is removed by id in success and error so the
     * text does not appear after a fast reply.
     */
    private final int prepayTimeoutMessage = 111;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            showLoadingRes(R.string.adding_appointment_information);
        }
    };

    /**
     * Returns true while a prepaid create is pending, which keeps the screen open until a reply
     * clears the flag.
     */
    @Override
    public boolean onBackPressed() {
        if (prepayInProgress) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Loading is hidden first for every reply. The request type then picks the branch on success,
     * and any failure shows the server's message or a generic error.
     */
    @Override
    public void success(ApiRespondData apiRespondData) {
        hideLoading();
        int requestType = apiRespondData.getRequestType();
        if (apiRespondData.isSuccess()) {
            switch (requestType) {
                // Clears the back block before the final back press, or that press would be
                // swallowed. Then it posts a refresh event, records the prepay, prints a receipt
                // and closes the screen.
                case 1:
                    prepayInProgress = false;
                    showToast(getString(R.string.appointment_success));

                    BusProvider.getInstance().post(new AppointmentEvent(0));
                    String paymentMethod = null;
                    // The payment is recorded only when one came from the prepay flow and the
                    // amount is positive. The listed pay method codes print a fixed wallet name;
                    // any other code prints the payment's own name.
                    if (sdkTicketPayment != null && prepayAmount.signum() > 0) {
                        GlobalState.cashierData.savePrepayPayment(sdkTicketPayment, prepayAmount, false);
                        int payCode = sdkTicketPayment.getPayMethodCode();
                        if (payCode == 11 || payCode == 15 || payCode == -10000) {
                            paymentMethod = getString(R.string.alipay);
                        } else if (payCode == 13 || payCode == 14) {
                            paymentMethod = getString(R.string.wxpay);
                        } else {
                            paymentMethod = sdkTicketPayment.getName();
                        }
                    }
                    sdkTicketPayment = null;
                    String day = formatTimeRange();
                    AppointmentReceiptJob receiptJob = new AppointmentReceiptJob(products, day, customerName, customerPhone, NumberUtil.formatAmount(prepayAmount), paymentMethod, remark);
                    PrintService.getInstance().addJob(receiptJob);
                    handler.removeMessages(prepayTimeoutMessage);
                    getActivity().onBackPressed();
                    break;
                // After an update, the event carries the appointment uid so listeners can refresh
                // that one entry.
                case 3:
                    showToastRes(R.string.update_success);
                    BusProvider.getInstance().post(new AppointmentEvent(1, appointment.getUid()));
                    getActivity().onBackPressed();
                    break;
                // After a delete, a positive stored prepay is recorded with the appointment's pay
                // method code and the flag true, before the screen closes.
                case 4:
                    showToastRes(R.string.delete_success);
                    BusProvider.getInstance().post(new AppointmentEvent(2));
                    if (BigDecimal.ZERO.compareTo(appointment.getPrepayAount()) < 0) {
                        SdkTicketPayment payment = new SdkTicketPayment();
                        payment.setPayMethodCode(appointment.getPayMethodCode());
                        GlobalState.cashierData.savePrepayPayment(payment, appointment.getPrepayAount(), true);
                    }
                    getActivity().onBackPressed();
                    break;
                // Posts event 3 and closes; no local data is touched here.
                case 5:
                    BusProvider.getInstance().post(new AppointmentEvent(3));
                    getActivity().onBackPressed();
                    break;
                // Only the first search hit is used, and only when getEnable is not 0. For an
                // existing appointment the name field is left as stored, since it is locked.
                case 7:
                    SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) apiRespondData.getResult();
                    if (sdkCustomerSearch != null) {
                        List<SdkCustomer> sdkCustomers = sdkCustomerSearch.getSdkCustomers();
                        if (sdkCustomers != null && sdkCustomers.size() > 0) {
                            SdkCustomer sdkCustomer = sdkCustomers.get(0);
                            if (sdkCustomer.getEnable() != 0) {
                                //没有禁用
                                this.sdkCustomer = sdkCustomer;
                                if (!existingAppointment) {
                                    inputCustomerNameEt.setText(sdkCustomer.getName());
                                }
                            }
                        }
                    }
                    break;
            }
        } else {
            String msg = apiRespondData.getAllErrorMessage();
            if (StringUtils.isValidString(msg)) {
                showToast(msg);
            } else {
                showToastRes(R.string.json_error);
            }
            // A failed type-1 request undoes the prepay state: payment cleared, back unblocked and
            // the delayed loading text cancelled.
            if (requestType == 1) {
                this.sdkTicketPayment = null;
                prepayInProgress = false;
                handler.removeMessages(prepayTimeoutMessage);
            }
        }
    }

    /**
     * Transport errors get the same type-1 reset as server failures. The "" prefix turns a null
     * message into the text "null" rather than failing.
     */
    @Override
    public void error(ApiRespondData apiRespondData) {
        hideLoading();
        showToast("" + apiRespondData.getAllErrorMessage());
        if (apiRespondData.getRequestType() == 1) {
            this.sdkTicketPayment = null;
            prepayInProgress = false;
            handler.removeMessages(prepayTimeoutMessage);
        }
    }

    /**
     * Leaving without saveAndClose clears the selling data, drops the member and schedules a
     * recalculation. This undoes what the in-store or prepay paths put into the checkout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil2.printLong("AppointmentDetialFragment......onDestroyView");
        if (!saved) {
            GlobalState.checkoutContext.clearSellingData(false);
            GlobalState.checkoutContext.sellingData.loginMember = null;
            GlobalState.checkoutContext.recalculateDelayed();
        }

        ButterKnife.unbind(this);
    }
}
