/*
 * Screen for creating a pet appointment on a table, or for viewing, changing, deleting, printing
 * or checking out an existing one. The intent decides the mode: with an appointment extra the
 * inputs start locked, and without one they start open. Customer and pet arrive through otto
 * events and selector popups, and project (type 1) and product (type 2) lists feed both the shown
 * amount and the ApProduct list. Submitting builds or updates an Appointment. A positive prepay
 * goes through PayFragment first, and server replies come back through success/error keyed by
 * request type. Shared checkout state lives in GlobalState.checkoutContext, which several exits
 * clear or fill.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.AppointmentDao;
import cn.valririo.www.database.PetTypeDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hardware.receipt.PetProtocol;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.ApProduct;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductAttribute;
import cn.valririo.www.otto.AppointmentEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.PrepayEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.AppointmentDateTimeDialog;
import cn.valririo.www.valririo_pos_android_new.activity.appointment.AppointmentRequests;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.FragmentNavigator;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPetType;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.refactor.library.SmoothCheckBox;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PetAppointmentDetailActivity extends BaseActivity implements ApiCallback, AppointmentDateTimeDialog.OnDateTimeConfirmListener {

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_btn)
    ImageButton closeBtn;
    @Bind(R.id.input_customer_phone_ll)
    LinearLayout inputCustomerPhoneLl;
    @Bind(R.id.input_customer_phone_tv)
    TextView inputCustomerPhoneTv;
    @Bind(R.id.input_customer_phone_iv)
    ImageView inputCustomerPhoneIv;
    @Bind(R.id.input_customer_name_tv)
    TextView inputCustomerNameTv;
    @Bind(R.id.choose_pet_project_ll)
    LinearLayout choosePetProjectLl;
    @Bind(R.id.choose_pet_product_ll)
    LinearLayout choosePetProductLl;
    @Bind(R.id.symbol_tv)
    TextView symbolTv;
    @Bind(R.id.input_prepayamount_et)
    EditText inputPrepayamountEt;
    @Bind(R.id.choose_guider_tv)
    TextView chooseGuiderTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_view_line)
    View guiderViewLine;
    @Bind(R.id.remark_et)
    EditText remarkEt;
    @Bind(R.id.tag_pl)
    PredicateLayout tagPl;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.add_appointment_ll)
    LinearLayout addAppointmentLl;
    @Bind(R.id.mdf_btn)
    Button mdfBtn;
    @Bind(R.id.delete_btn)
    Button deleteBtn;
    @Bind(R.id.print_btn)
    Button printBtn;
    @Bind(R.id.finish_btn)
    Button finishBtn;
    @Bind(R.id.edit_appointment_ll)
    LinearLayout editAppointmentLl;
    @Bind(R.id.pet_name_tv)
    TextView petNameTv;
    @Bind(R.id.chooset_pet_ll)
    LinearLayout choosetPetLl;
    @Bind(R.id.start_datetime_tv)
    TextView startDatetimeTv;
    @Bind(R.id.start_datetime_ll)
    LinearLayout startDatetimeLl;
    @Bind(R.id.end_datetime_tv)
    TextView endDatetimeTv;
    @Bind(R.id.end_datetime_ll)
    LinearLayout endDatetimeLl;
    @Bind(R.id.original_amount_tv)
    TextView originalAmountTv;
    @Bind(R.id.pet_name_iv)
    ImageView petNameIv;
    @Bind(R.id.choose_time_ll)
    LinearLayout chooseTimeLl;
    @Bind(R.id.choose_pet_project_iv)
    ImageView choosePetProjectIv;
    @Bind(R.id.choose_guider_iv)
    ImageView chooseGuiderIv;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.print_cb)
    SmoothCheckBox printCb;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.pet_project_pl)
    PredicateLayout petProjectPl;
    @Bind(R.id.pet_product_pl)
    PredicateLayout petProductPl;
    @Bind(R.id.choose_pet_product_iv)
    ImageView choosePetProductIv;

    /**
     * Items saved with product type 1. submitAppointment refuses to save while this list is empty.
     */
    private List<Product> projects = new ArrayList<>();
    /**
     * Items saved with product type 2. Unlike projects, these show a quantity and can be edited by
     * tapping their name.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * Comes from the PET_HOUSE extra. It supplies the title, plus the area and mark numbers of a
     * new appointment.
     */
    private SdkRestaurantTable restaurantTable;
    /**
     * Only the first guider is ever stored on the appointment, shown, or passed to checkout.
     */
    private List<SdkGuider> guiders = new ArrayList<>(1);


    /**
     * Needs sdkCustomer, selectedPet and restaurantTable to be set, and needs customerName,
     * customerTel and prepayAmount to have been filled by submitAppointment first. Each call
     * replaces appointment with a new object that has a fresh uid. onPrepayEvent and success then
     * act on that latest object.
     */
    public void buildAppointment() {
        appointment = new Appointment();
        appointment.setUid(NumberUtil.generateUid());
        appointment.setCustomerUid(sdkCustomer.getUid());
        appointment.setPrepayAount(prepayAmount);
        appointment.setCustomerName(customerName);
        appointment.setCustomerTel(customerTel);
        appointment.setRemarks(remark);
        // A guider uid of 0 stands for no guider, and fillAppointmentView skips the lookup for 0.
        appointment.setBeReservedorUid(ListUtil.isNotEmpty(guiders) ? guiders.get(0).getUid() : 0);
        appointment.setCreatedDatetime(DateUtils.getNowDateTimeString());
        appointment.setBeginDateTime(beginDateTime);
        appointment.setEndDateTime(endDate);
        // Done before the other fields because buildApProducts reads only projects and products,
        // not appointment.
        appointment.setProducts(buildApProducts());
        appointment.setAppointmentType(Appointment.APPOINTMENT_TYPE_PET);
        appointment.setAreaNumber(restaurantTable.getRestaurantAreaUid());
        appointment.setMarkNumber(restaurantTable.getUid());
        // The pet's name, sex, uid and the looked-up type name are stored as the service object,
        // so updatePetInfo must have run for petTypeName to be set.
        appointment.setServiceObjectName(selectedPet.getPetName());
        appointment.setServiceObjectSex(selectedPet.getPetSex());
        appointment.setServiceObjectTypeName(petTypeName);
        appointment.setServiceObjectEntityKey(selectedPet.getUid());
    }

    /**
     * Projects are written first with type 1, then products with type 2. fillAppointmentView reads
     * type 2 back into products and any other type into projects, so an edit round trip keeps the
     * split. Each entry gets a new uid, so an update sends new line uids every time.
     */
    private List<ApProduct> buildApProducts() {
        List<ApProduct> result = new ArrayList<>(projects.size());
        for (Product p : projects) {
            ApProduct apProduct = new ApProduct();
            apProduct.setUid(NumberUtil.generateUid());
            apProduct.setProductUid(p.getSdkProduct().getUid());
            apProduct.setQuantity(p.getQty());
            apProduct.setProductType(1);
            // A discount equal to PERCENT_BASE means full price, and nothing is stored for it.
            // Otherwise the amount is the one-unit sell price times discount over base, and the
            // stored discount is a fraction. Example: with a discount of half the base on a sell
            // price of 50, the amount is 25 and the discount is 0.5. Quantity is stored separately
            // and not applied here.
            if (p.getManualDiscount().compareTo(NumberUtil.PERCENT_BASE) != 0) {
                apProduct.setAppointAmount(p.getSdkProduct().getSellPrice().multiply(p.getManualDiscount()).divide(NumberUtil.PERCENT_BASE));
                apProduct.setAppointDiscount(p.getManualDiscount().divide(NumberUtil.PERCENT_BASE));
            }

            // Selected attributes are copied field by field into ProductAttribute. With no tags,
            // the attribute list is left unset.
            if (ListUtil.isNotEmpty(p.getTags())) {
                List<ProductAttribute> productAttributes = new ArrayList<>();
                for (SdkProductAttribute a : p.getTags()) {
                    ProductAttribute pa = new ProductAttribute();
                    pa.setProductAttributeUid(a.getUid());
                    pa.setAttributeGroup(a.getAttributeGroup());
                    pa.setAttributeName(a.getAttributeName());
                    pa.setAttributeValue(a.getAttributeValue());
                    pa.setPackageUid(a.getPackageUid());
                    productAttributes.add(pa);
                }

                apProduct.setAttributes(productAttributes);
            }

            result.add(apProduct);
        }

        // Same conversion as the loop above, except these lines get product type 2.
        for (Product p : products) {
            ApProduct apProduct = new ApProduct();
            apProduct.setUid(NumberUtil.generateUid());
            apProduct.setProductUid(p.getSdkProduct().getUid());
            apProduct.setQuantity(p.getQty());
            apProduct.setProductType(2);
            if (p.getManualDiscount().compareTo(NumberUtil.PERCENT_BASE) != 0) {
                apProduct.setAppointAmount(p.getSdkProduct().getSellPrice().multiply(p.getManualDiscount()).divide(NumberUtil.PERCENT_BASE));
                apProduct.setAppointDiscount(p.getManualDiscount().divide(NumberUtil.PERCENT_BASE));
            }

            if (ListUtil.isNotEmpty(p.getTags())) {
                List<ProductAttribute> productAttributes = new ArrayList<>();
                for (SdkProductAttribute a : p.getTags()) {
                    ProductAttribute pa = new ProductAttribute();
                    pa.setProductAttributeUid(a.getUid());
                    pa.setAttributeGroup(a.getAttributeGroup());
                    pa.setAttributeName(a.getAttributeName());
                    pa.setAttributeValue(a.getAttributeValue());
                    pa.setPackageUid(a.getPackageUid());
                    productAttributes.add(pa);
                }

                apProduct.setAttributes(productAttributes);
            }

            result.add(apProduct);
        }

        return result;
    }

    /**
     * ButterKnife.bind must come right after setContentView, since everything below touches bound
     * views. registerBus comes before any state so that events can reach the subscriber methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_pet);
        ButterKnife.bind(this);
        applyImmersiveMode();
        registerBus();

        // The presence of PET_APPOINTMENT alone selects edit mode.
        appointment = (Appointment) getIntent().getSerializableExtra("PET_APPOINTMENT");
        restaurantTable = (SdkRestaurantTable) getIntent().getSerializableExtra("PET_HOUSE");
        // 如果为新建预约,隐藏删除按钮
        if (appointment != null) {
            editMode = true;
            addAppointmentLl.setVisibility(View.GONE);
            editAppointmentLl.setVisibility(View.VISIBLE);
        } else {
            editAppointmentLl.setVisibility(View.GONE);
            addAppointmentLl.setVisibility(View.VISIBLE);
        }

        // Reads restaurantTable unconditionally, so the PET_HOUSE extra must be present.
        titleTv.setText(restaurantTable.getRestaurantAreaName() + "-" + restaurantTable.getName());

        symbolTv.setText(Constants.currencySymbol);

        // Printing after a successful add is on by default.
        printCb.setChecked(true);

        // Must come before the two refresh calls: in edit mode it fills projects and products from
        // the stored appointment, and the refreshes build the chips from those lists.
        fillAppointmentView();


        // Also in edit mode the tag row is built here, but setInputsEnabled(true) has already made
        // it invisible.
        initTagViews();

        refreshProjectViews();

        refreshProductViews();
    }

    @Override
    protected boolean onFirstWindowFocus() {
        return super.onFirstWindowFocus();
    }

    /**
     * In edit mode, copies the stored appointment into the views and rebuilds projects, products
     * and guiders from it, then locks the inputs. In add mode, it sets both times to now and
     * unlocks the inputs. restoreViewMode calls it again after clearing the lists, since this
     * method only appends.
     */
    private void fillAppointmentView() {
        if (editMode) {
            editMode = true;
            // A null prepay becomes zero so that NumberUtil.format below, and the zero comparison
            // after a delete, always get a value.
            if (appointment.getPrepayAount() == null) {
                appointment.setPrepayAount(BigDecimal.ZERO);
            }
            inputCustomerPhoneTv.setText(appointment.getCustomerTel());
            inputCustomerNameTv.setText(appointment.getCustomerName());
            petNameTv.setText(appointment.getServiceObjectName());
            beginDateTime = appointment.getBeginDateTime();
            endDate = appointment.getEndDateTime();
            startDatetimeTv.setText(DateUtils.formatMonthDayTime(beginDateTime));
            endDatetimeTv.setText(DateUtils.formatMonthDayTime(endDate));

            List<ApProduct> apProducts = appointment.getProducts();
            inputPrepayamountEt.setText(NumberUtil.format(appointment.getPrepayAount()));
            if (ListUtil.isNotEmpty(apProducts)) {
                for (ApProduct ap : apProducts) {
                    // Items are resolved through the local ProductDao. An item whose uid is not
                    // found is left out of the lists, and so also out of the next update's
                    // buildApProducts.
                    SdkProduct sdkProduct = ProductDao.getInstance().getProductByUid(ap.getProductUid());
                    if (sdkProduct != null) {
                        // The quantity comes from calculatePrice for this product and appointment,
                        // not from the quantity stored on the ApProduct.
                        BigDecimal qty = AppointmentPriceCalculator.calculatePrice(sdkProduct, appointment);
                        LogUtil2.log("appoint", "appoint qty ===" + qty);

                        Product product = new Product(sdkProduct, qty);
                        if (ap.getAppointDiscount() != null) {
                            // Turns the stored fraction back into the PERCENT_BASE scale used by
                            // Product, which reverses the division in buildApProducts.
                            product.setManualDiscount(ap.getAppointDiscount().multiply(NumberUtil.PERCENT_BASE));
                        }

                        if (ap.getProductType() == 2) {
                            products.add(product);
                        } else {
                            projects.add(product);
                        }
                    }
                }
            }

            updateOriginalAmount();

            // 指定服务员
            long guiderUid = appointment.getBeReservedorUid();
            // The guider is searched among GlobalState.sdkGuiders. A uid not found there leaves
            // both the label and the guiders list empty.
            if (guiderUid != 0) {
                for (SdkGuider sdkGuider : GlobalState.sdkGuiders) {
                    if (sdkGuider.getUid() == guiderUid) {
                        chooseGuiderTv.setText(sdkGuider.getJobNumber() + "/" + sdkGuider.getName());
                        guiders.add(sdkGuider);
                    }
                }
            }

            remark = appointment.getRemarks();
            remarkEt.setText(remark);

            // Per the note on setInputsEnabled, true locks: an existing appointment opens
            // read-only until modify is tapped.
            setInputsEnabled(true);
        } else {
            editMode = false;
            // A new appointment starts with begin equal to end. The end-before-begin check in
            // submitAppointment uses a strict before, so equal times pass it.
            beginDateTime = DateUtils.getNowDateTimeString();
            endDate = beginDateTime;
            startDatetimeTv.setText(DateUtils.formatMonthDayTime(beginDateTime));
            endDatetimeTv.setText(DateUtils.formatMonthDayTime(endDate));
            setInputsEnabled(false);
        }
    }

    /**
     * Sums sell price times quantity times discount over PERCENT_BASE across projects and
     * products. Entries with no SdkProduct are skipped. Example: 2 units at 30 at full discount
     * plus 1 unit at 20 at half the base gives 60 + 10 = 70, shown after the label and currency
     * symbol. A total of zero or less shows empty text.
     */
    private void updateOriginalAmount() {
        List<Product> total = new ArrayList<>();
        total.addAll(projects);
        total.addAll(products);

        BigDecimal amount = BigDecimal.ZERO;
        for (Product product : total) {
            if (product.getSdkProduct() != null) {
                amount = amount.add(product.getSdkProduct().getSellPrice().multiply(product.getQty()).multiply(product.getManualDiscount().divide(NumberUtil.PERCENT_BASE)));
            }
        }

        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            originalAmountTv.setText(getString(R.string.web_order_amount_str) + Constants.currencySymbol + NumberUtil.format(amount));
        } else {
            originalAmountTv.setText("");
        }
    }

    // true locks the inputs and hides their selection icons
    private void setInputsEnabled(boolean enabled) {
        inputCustomerPhoneLl.setEnabled(!enabled);
        inputCustomerPhoneIv.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        choosetPetLl.setEnabled(!enabled);
        startDatetimeLl.setEnabled(!enabled);
        endDatetimeLl.setEnabled(!enabled);
        choosePetProjectLl.setEnabled(!enabled);
        choosePetProductLl.setEnabled(!enabled);
        inputPrepayamountEt.setEnabled(!enabled);
        guiderLl.setEnabled(!enabled);
        remarkEt.setEnabled(!enabled);
        // INVISIBLE keeps the tag row and the icons taking up their space, so locking does not
        // shift the layout.
        tagPl.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        petNameIv.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        choosePetProjectIv.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        choosePetProductIv.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        chooseGuiderIv.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Filled either by the TYPE_LOGIN event or by a reload after TYPE_PET_UPDATE. While it is
     * empty, the pet row opens pet detail instead of the selector.
     */
    private List<CustomerPets> customerPets;
    private PopupPetSelector petSelector;
    /**
     * Begin and end are kept as strings. submitAppointment parses them with the pattern yyyy-MM-dd
     * HH:mm, and DateUtils formats them for display.
     */
    private String beginDateTime;
    private String endDate;
    /**
     * Set from the prepay field only when a new appointment is submitted. It is never rebuilt from
     * the stored appointment in edit mode.
     */
    private BigDecimal prepayAmount = BigDecimal.ZERO;
    private SdkCustomer sdkCustomer;
    private CustomerPets selectedPet;
    private Appointment appointment;
    /**
     * Stays true for the whole life of an existing appointment, including after modify is tapped.
     * So cancel then restores the view and OK sends an update.
     */
    private boolean editMode = false;
    private boolean reserved = false;
    private String petTypeName = null;
    /**
     * The pet carried by the last TYPE_PET_UPDATE event. onHttpResponse uses it to select the
     * matching pet in the reloaded list.
     */
    private CustomerPets attachedPet;

    /**
     * The ids listed here are the same 14 that the view binder connects to this method.
     */
    @OnClick({R.id.cancel_btn, R.id.choose_pet_project_ll, R.id.guider_ll, R.id.input_customer_phone_ll, R.id.mdf_btn, R.id.delete_btn, R.id.start_datetime_ll, R.id.end_datetime_ll, R.id.close_btn, R.id.finish_btn, R.id.print_btn, R.id.chooset_pet_ll, R.id.ok_btn, R.id.choose_pet_product_ll})
    public void onViewClicked(View view) {
        // A second rapid tap is dropped here as well as by the binder's debounce.
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.cancel_btn:
                // The cancel button only shows in add mode or after modify. In edit mode it
                // returns to the locked view; in add mode it leaves with RESULT_CANCELED and keeps
                // the checkout selling data.
                if (editMode) {
                    restoreViewMode();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            case R.id.choose_pet_product_ll:
                KeyboardUtil.hideKeyboard(inputPrepayamountEt);
                // Hiding the keyboard from the prepay field first keeps it from covering the
                // search popup.
                showProductSearch(2);
                break;
            case R.id.choose_pet_project_ll:
                KeyboardUtil.hideKeyboard(inputPrepayamountEt);
                showProductSearch(1);
                break;
            case R.id.chooset_pet_ll:
                showPetSelector();
                break;
            case R.id.close_btn:
                // Unlike cancel in add mode, close also clears the checkout selling data, passing
                // true, before leaving.
                GlobalState.checkoutContext.clearSellingData(true);
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.delete_btn:
                // 删除当前预约
                final WarningDialogFragment warningDialog = WarningDialogFragment.ofResIds(R.string.warning, R.string.pet_appointment_delete);
                // Only a confirmed dialog sends the delete. The reply arrives in success, where it
                // records the prepay and finishes.
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {

                    @Override
                    public void onResult(Intent data) {
                        warningDialog.dismiss();
                        showLoadingRes(R.string.delete_going);
                        AppointmentRequests.deleteAppointment(instance, appointment, PetAppointmentDetailActivity.this);
                    }

                    @Override
                    public void onConfirmCancel() {

                    }

                    @Override
                    public void onSkipCancel() {

                    }
                });
                warningDialog.showInActivity(instance);

                break;
            case R.id.end_datetime_ll:
                // pickingStartTime tells onConfirm which of the two times the dialog result
                // belongs to.
                pickingStartTime = false;
                dateTimePicker = new AppointmentDateTimeDialog(this, endDate, this);
                dateTimePicker.show();
                break;
            case R.id.finish_btn:
                // Hands the appointment to checkout: the first guider, the customer, then
                // applyAppointment. If checkout already holds products, this screen saves the
                // appointment and finishes at once. Otherwise it adds its own items and waits for
                // a RefreshEvent of type 19, handled in onRefrushEvent, before finishing.
                if (guiders != null && guiders.size() > 0) {
                    GlobalState.checkoutContext.sellingData.guider = guiders.get(0);
                }
                GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
                GlobalState.checkoutContext.applyAppointment(appointment);
                if (GlobalState.checkoutContext.sellingData.products.size() > 0) {
                    finishWithResult();
                } else {
                    submitPending = true;
                    List<Product> allProducts = new ArrayList<>();
                    allProducts.addAll(projects);
                    allProducts.addAll(products);
                    GlobalState.checkoutContext.addProducts(allProducts);
                }
                break;
            case R.id.guider_ll:
                KeyboardUtil.hideKeyboard(inputPrepayamountEt);
                PopupGuiderSelector guiderSelector = PopupGuiderSelector.newInstance(guiders, true);
                guiderSelector.setListener(new PopupGuiderSelector.OnGuidersSelectedListener() {
                    @Override
                    public void onGuidersSelected(List<SdkGuider> selectedGuiders) {
                        // The selection replaces guiders as a whole. The label only changes when
                        // at least one guider is returned, and it shows the first.
                        guiders = selectedGuiders;
                        if (guiders != null && guiders.size() > 0) {
                            chooseGuiderTv.setText(guiders.get(0).getJobNumber() + "/" + guiders.get(0).getName());
                        }
                    }
                });
                addFragment(guiderSelector);
                break;
            case R.id.input_customer_phone_ll:
                // sdkCustomer is set only by a TYPE_LOGIN CustomerEvent, so opening login is how a
                // customer gets onto a new appointment.
                if (sdkCustomer == null) {
                    FragmentNavigator.openLogin(this, 2);
                } else {
                    FragmentNavigator.openCustomerDetail(this, sdkCustomer);
                }
                break;
            case R.id.mdf_btn:
                enterEditMode();
                break;
            case R.id.ok_btn:
                // 保存并提交到云端
                submitAppointment();
                break;
            case R.id.print_btn:
                // Prints only an existing appointment, and prints it as stored, not the edits
                // shown on screen.
                if (editMode) {
                    PetProtocol protocol = new PetProtocol(appointment);
                    PrintService.getInstance().print(protocol);
                }
                break;
            case R.id.start_datetime_ll:
                // The dialog opens at the current begin time, and onConfirm writes the chosen
                // value back to beginDateTime.
                pickingStartTime = true;
                dateTimePicker = new AppointmentDateTimeDialog(this, beginDateTime, this);
                dateTimePicker.show();
                break;
            default:
        }
    }

    /**
     * The checkout selling data is cleared only when no fragment is showing. With a popup open,
     * back goes straight to the base handling and keeps that data.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == null) {
            GlobalState.checkoutContext.clearSellingData(true);

            LogUtil2.printLong("PetAppointmentDetailActivity clear");
        }

        super.onBackPressed();
    }

    /**
     * With pets loaded, opens the selector, and a pick becomes selectedPet and updates the label.
     * With no pets but a customer, opens pet detail for that customer. With neither, only shows a
     * toast.
     */
    private void showPetSelector() {
        KeyboardUtil.hideKeyboard(inputPrepayamountEt);
        if (ListUtil.isNotEmpty(customerPets)) {
            petSelector = PopupPetSelector.newInstance(customerPets, selectedPet, sdkCustomer);
            petSelector.setResultCallback(new PopupPetSelector.PetSelectListener() {
                @Override
                public void onPetSelected(CustomerPets pet) {
                    PetAppointmentDetailActivity.this.selectedPet = pet;
                    updatePetInfo();
                }
            });
            addFragment(petSelector);
        } else {
            if (sdkCustomer != null) {
                FragmentNavigator.openPetDetailById(this, sdkCustomer.getUid());
            } else {
                showShortToastById(R.string.select_customer_first);
            }
        }
    }

    /**
     * Needs selectedPet to be set. The type name is found by matching the pet's type id against
     * every stored pet type, with a fixed fallback string when none matches. The name found is
     * what buildAppointment stores as the service object type name.
     */
    public void updatePetInfo() {
        petTypeName = null;

        List<SdkPetType> petTypes = PetTypeDao.getInstance().query(null, null, "id DESC");
        for (SdkPetType petType : petTypes) {
            if (petType.getId() == selectedPet.getPetType()) {
                petTypeName = petType.getTypeName();
                break;
            }
        }

        if (petTypeName == null) {
            petTypeName = "未知";
        }

        petNameTv.setText(selectedPet.getPetName());
    }

    /**
     * Kept as a field so onConfirm can read the chosen time from the dialog that was last opened.
     */
    private AppointmentDateTimeDialog dateTimePicker;
    String customerName;
    String customerTel;
    /**
     * Set only by the finish button while checkout still lacks products. onRefrushEvent clears it,
     * so the finish happens once.
     */
    private boolean submitPending = false;
    /**
     * The prepay payment taken for the current new appointment. It is held until an add succeeds,
     * then recorded and cleared in success.
     */
    SdkTicketPayment sdkTicketPayment;
    /**
     * Also changed by the tag buttons, which append to it. On submit it is always re-read from
     * remarkEt.
     */
    String remark = "";

    /**
     * Checks the time order first, then that at least one project is chosen; both checks apply in
     * both modes. In edit mode only the times, remark and items are sent, and the customer, pet,
     * prepay and guider stay as stored. In add mode it also needs a customer, a pet and a valid
     * prepay.
     */
    public void submitAppointment() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            // An end of 09:30 with a begin of 10:00 on the same day is refused. Text that does not
            // fit the pattern throws ParseException, which is only printed, so the check is
            // skipped and submission goes on.
            if (simpleDateFormat.parse(endDate).before(simpleDateFormat.parse(beginDateTime))) {
                showShortToastById(R.string.end_time_can_no_big);
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (ListUtil.isEmpty(projects)) {
            showShortToastById(R.string.choose_project_first);
            return;
        }

        remark = remarkEt.getText().toString();
        if (editMode) {
            showDefaultLoading();
            // The changes are written onto the loaded appointment object itself, so it carries
            // them even if the update request fails.
            appointment.setBeginDateTime(beginDateTime);
            appointment.setEndDateTime(endDate);
            appointment.setRemarks(remark);
            appointment.setProducts(buildApProducts());

            AppointmentRequests.updateAppointmentFromObject(this, appointment, this);
        } else {
            if (sdkCustomer == null) {
                showShortToastById(R.string.select_customer_first);
                return;
            }

            if (selectedPet == null) {
                showShortToastById(R.string.choose_pet_first);
                return;
            }

            // Empty input counts as zero. Any other text that is not a decimal number, such as a
            // lone ".", is refused with a message.
            String tmpDeposit = inputPrepayamountEt.getText().toString();
            if (tmpDeposit == null || tmpDeposit.length() <= 0) {
                tmpDeposit = "0";
            }
            try {
                prepayAmount = new BigDecimal(tmpDeposit);
            } catch (NumberFormatException e) {
                showShortToastById(R.string.money_error);
                return;
            }

            // Taken from the customer now, and buildAppointment below copies them into the
            // appointment.
            customerTel = sdkCustomer.getTel();
            customerName = sdkCustomer.getName();

            buildAppointment();
            // A positive prepay goes through payment first, and onPrepayEvent sends the
            // appointment once payment succeeds. A prepay already taken for an add that failed
            // is not taken again: the appointment is sent with it. Zero or a negative amount is
            // sent at once.
            if (sdkTicketPayment != null) {// 预付金已收
                PrepayEvent paid = new PrepayEvent();
                paid.setSdkTicketPayment(sdkTicketPayment);
                onPrepayEvent(paid);
            } else if (prepayAmount.compareTo(BigDecimal.ZERO) > 0) {// 有预付金
                // Puts the customer on the checkout selling data before the payment screen opens.
                GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;
                showPayment(true, prepayAmount);
            } else {
                showDefaultLoading();
                AppointmentRequests.addAppointmentFromObject(this, appointment, this);
            }
        }
    }

    /**
     * Saves the appointment locally and returns RESULT_FIRST_USER. Unlike finishWithSuccess, it
     * leaves the checkout selling data that the finish button just filled.
     */
    public void finishWithResult() {
        AppointmentDao.getInstance().save(this.appointment);

        setResult(Activity.RESULT_FIRST_USER);
        finish();
    }

    /**
     * Opens the payment only when at least one pay method is available for the current sell mode,
     * and sets the selling amount to the prepay first. With no pay method there is only a toast,
     * nothing is sent, and sdkTicketPayment stays null.
     */
    public void showPayment(boolean deposit, BigDecimal amount) {
        if (GlobalState.getAvailablePayMethods(GlobalState.checkoutContext.sellMode == 2).size() > 0) {
            PayFragment payFragment = PayFragment.newDepositInstance(deposit, amount);
            GlobalState.checkoutContext.sellingData.amount = amount;
            replaceFragment(payFragment);
        } else {
            showShortToastById(R.string.payment_null_toast);
        }
    }

    @com.squareup.otto.Subscribe
    public void onPrepayEvent(PrepayEvent prepayEvent) {
        // Type 0 means the prepay was taken. The payment is held in sdkTicketPayment so success
        // can record it once the add succeeds, and the prepay amount is locked to what was paid.
        // Type 1 completes the stored appointment with the event's ticket uid.
        int type = prepayEvent.getType();
        if (type == PrepayEvent.PREPAY_SUCCESS) {
            // 支付成功
            sdkTicketPayment = prepayEvent.getSdkTicketPayment();
            inputPrepayamountEt.setEnabled(false);
            Integer payMethodCode = sdkTicketPayment.getPayMethodCode();
            // Two pay method codes get a fixed label. Any other payment keeps its own method name.
            String payMethod = payMethodCode == SdkCustomerPayMethod.CODE_WXPAY || payMethodCode == SdkCustomerPayMethod.CODE_WXPAY_SCAN ? "微信支付" : sdkTicketPayment.getPayMethod();
            appointment.setPayMethod(payMethod);
            appointment.setPayMethodCode(sdkTicketPayment.getPayMethodCode());
            // Loading is shown after the add is sent. It is dismissed in either success or error.
            AppointmentRequests.addAppointmentFromObject(this, appointment, this);
            showDefaultLoading();
        } else if (type == PrepayEvent.TICKET_ADD_SUCCESS) {// 交款
            // Sends a completion request for the stored appointment uid, using the ticket uid the
            // event carries.
            AppointmentRequests.completeAppointment(this, appointment.getUid(), prepayEvent.getTicketUid(), this);
        }
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        // Loading is dismissed before any branch, so failed replies clear it too.
        dismissLoading();
        int type = apiRespondData.getRequestType();
        if (apiRespondData.isSuccess()) {
            switch (type) {
                case 1:
                    showShortToastById(R.string.pet_appointment_success);
                    BusProvider.getInstance().post(new AppointmentEvent(0));
                    // The prepay is recorded only when a payment is held and the amount is
                    // positive, passing false. Clearing sdkTicketPayment afterwards stops a later
                    // add from reusing it.
                    if (sdkTicketPayment != null && prepayAmount.signum() > 0) {
                        GlobalState.cashierData.savePrepayPayment(sdkTicketPayment, prepayAmount, false);
                    }

                    sdkTicketPayment = null;

                    if (printCb.isChecked()) {
                        PetProtocol protocol = new PetProtocol(appointment);
                        PrintService.getInstance().print(protocol);
                    }

                    finishWithSuccess();
                    break;
                case 4:
                    showShortToastById(R.string.delete_success);
                    OperateLogger.logCode9001(getString(R.string.pet_appointment_delete_log));
                    BusProvider.getInstance().post(new AppointmentEvent(2));
                    // A positive stored prepay is recorded again, passing true. The new payment
                    // object carries only the appointment's pay method code.
                    if (BigDecimal.ZERO.compareTo(appointment.getPrepayAount()) < 0) {
                        SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
                        sdkTicketPayment.setPayMethodCode(appointment.getPayMethodCode());
                        GlobalState.cashierData.savePrepayPayment(sdkTicketPayment, appointment.getPrepayAount(), true);
                    }
                    finishWithSuccess();
                    break;
                case 3:
                    showShortToastById(R.string.update_success);
                    BusProvider.getInstance().post(new AppointmentEvent(1));
                    finishWithSuccess();
                    break;
                case 5:
                    // This branch shows no toast; it only posts AppointmentEvent(3) and finishes.
                    BusProvider.getInstance().post(new AppointmentEvent(3));
                    finishWithSuccess();
                    break;
                default:
            }
        } else {
            String errorMsg = apiRespondData.getAllErrorMessage();
            if (StringUtils.isValidString(errorMsg)) {
                showShortToastText(errorMsg);
            } else {
                showShortToastById(R.string.json_error);
            }

            // After a failed type 1 request the held payment is kept, so OK sends the add again
            // with it instead of taking the prepay a second time.
        }
    }

    /**
     * Clears the checkout selling data with true, then returns RESULT_OK. All successful replies
     * end through here.
     */
    public void finishWithSuccess() {
        GlobalState.checkoutContext.clearSellingData(true);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void error(ApiRespondData apiRespondData) {
        // Leaves every field and sdkTicketPayment as they were, so the user can submit again.
        dismissLoading();

        showShortToastText(apiRespondData.getAllErrorMessage() + "");
    }

    /**
     * Starts true, but the date buttons always set it before a dialog opens.
     */
    private boolean pickingStartTime = true;

    /**
     * Builds one chip per entry of the pet_tags array. A tap re-reads the current remark text, so
     * manual edits are kept, then appends the tag and a full-width comma and moves the cursor to
     * the end.
     */
    private void initTagViews() {
        String[] tags = getResources().getStringArray(R.array.pet_tags);
        tagPl.removeAllViews();
        for (final String tag : tags) {
            View convertView = getLayoutInflater().inflate(R.layout.adapter_pet_appointment_tag, null);
            TextView tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
            tagTv.setText(tag);
            tagTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remark = remarkEt.getText().toString();
                    remark += tag + "，";
                    remarkEt.setText(remark);
                    remarkEt.setSelection(remarkEt.length());
                }
            });

            tagPl.addView(convertView);
        }
    }

    @Override
    public void onConfirm() {
        // Writes the dialog's time to whichever field the last date button chose, then recomputes
        // the amount shown.
        if (pickingStartTime) {
            beginDateTime = dateTimePicker.getDateTime();
            startDatetimeTv.setText(DateUtils.formatMonthDayTime(beginDateTime));
        } else {
            endDate = dateTimePicker.getDateTime();
            endDatetimeTv.setText(DateUtils.formatMonthDayTime(endDate));
        }
        updateOriginalAmount();
    }

    @Override
    public void onCancel() {

    }

    @com.squareup.otto.Subscribe
    public void onRefrushEvent(RefreshEvent event) {
        // Acts only on type 19, and only after the finish button set submitPending. The save and
        // finish run on the UI thread through runOnUiThread.
        if (event.getType() == 19) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (submitPending) {
                        submitPending = false;
                        finishWithResult();
                    }
                }
            });
        }
    }


    /**
     * Rebuilds every project chip from projects. A remove tap works only while choosePetProjectLl
     * is enabled, so chips in the locked view ignore it. remove uses Product.equals and drops the
     * first equal entry.
     */
    private void refreshProjectViews() {
        petProjectPl.removeAllViews();
        for (final Product product : projects) {
            View convertView = getLayoutInflater().inflate(R.layout.adapter_pet_appointment_projects, null);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            ImageView ivClose = (ImageView) convertView.findViewById(R.id.iv_close);
            nameTv.setText(product.getSdkProduct().getName());
            nameTv.setEnabled(false);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choosePetProjectLl.isEnabled()) {
                        projects.remove(product);
                        refreshProjectViews();
                        updateOriginalAmount();
                    }
                }
            });

            petProjectPl.addView(convertView);
        }
    }

    /**
     * Same rebuild for products, with a quantity in each label. Tapping a name opens the edit
     * fragment, but only while the product picker is enabled. Its callback updates that one label
     * and the amount instead of rebuilding the row.
     */
    private void refreshProductViews() {
        petProductPl.removeAllViews();
        for (final Product product : products) {
            View convertView = getLayoutInflater().inflate(R.layout.adapter_pet_appointment_projects, null);
            final TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            ImageView ivClose = (ImageView) convertView.findViewById(R.id.iv_close);
            nameTv.setText(product.getSdkProduct().getName() + " x " + NumberUtil.format(product.getQty()));
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choosePetProductLl.isEnabled()) {
                        products.remove(product);
                        refreshProductViews();
                        updateOriginalAmount();
                    }
                }
            });
            nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choosePetProductLl.isEnabled()) {
                        final AppointProductEditFragment productEditFragment = AppointProductEditFragment.newInstance(product);
                        productEditFragment.setListener(new AppointProductEditFragment.OnProductEditedListener() {
                            @Override
                            public void onProductEdited(Product product) {
                                updateOriginalAmount();
                                nameTv.setText(product.getSdkProduct().getName() + " x " + NumberUtil.format(product.getQty()));
                            }
                        });

                        addFragment(productEditFragment);
                    }
                }
            });

            petProductPl.addView(convertView);
        }
    }

    /**
     * Type 1 adds to projects and any other type to products. List.contains finds duplicates, so
     * Product.equals decides. A product already listed keeps its quantity and only the views
     * refresh. For a new appointment, appointment is still null when passed to calculatePrice.
     */
    private void showProductSearch(final int type) {
        AppointProductSearchFragment searchFragment = AppointProductSearchFragment.newInstance(type);
        searchFragment.setResultCallback(new AppointProductSearchFragment.ProductSelectListener() {
            @Override
            public void onProductSelected(Product product) {
                if (product != null) {
                    if (type == 1) {
                        if (!projects.contains(product)) {
                            product.setQty(AppointmentPriceCalculator.calculatePrice(product.getSdkProduct(), appointment));
                            projects.add(product);
                        }

                        refreshProjectViews();
                    } else {
                        if (!products.contains(product)) {
                            product.setQty(AppointmentPriceCalculator.calculatePrice(product.getSdkProduct(), appointment));
                            products.add(product);
                        }
                        refreshProductViews();
                    }

                    // Runs even when the product was already listed, because the views were
                    // refreshed anyway.
                    updateOriginalAmount();
                }

            }
        });
        addFragment(searchFragment);
    }

    @com.squareup.otto.Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        // Only replies whose tag was registered with addRequestTag get past this check. Failed
        // replies are ignored.
        String tag = apiRespondData.getTag();
        if (!requestTags.contains(tag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            if (tag.equals(this.tag + "customerAttachedInfo")) {
                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) apiRespondData.getResult();
                customerPets = customerAttachedInfo.getCustomerPets();

                // The reloaded list holds new objects, so the held pet is matched by equals. If
                // nothing matches, selectedPet stays null and the old pet label is left as it was.
                selectedPet = null;
                if (attachedPet != null) {
                    for (CustomerPets cp : customerPets) {
                        if (cp.equals(attachedPet)) {
                            selectedPet = cp;
                            break;
                        }
                    }
                }

                // If the pet selector is on top, it gets the new list in place. Otherwise the
                // label is refreshed only when a pet was matched.
                if (petSelector != null && currentFragment == petSelector) {
                    petSelector.setPets(customerPets);
                } else if (selectedPet != null) {
                    updatePetInfo();
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        // Events arriving while the activity is finishing are ignored, so no views are updated
        // after finish.
        if (isFinishing()) {
            return;
        }

        int type = customerEvent.getType();
        if (type == CustomerEvent.TYPE_LOGIN) {
            // A login replaces the customer and pet list from the checkout selling data and clears
            // any chosen pet. It then opens the pet selector through choosetPetLl.post, so the
            // popup appears after this event has been handled.
            sdkCustomer = GlobalState.checkoutContext.sellingData.loginMember;
            inputCustomerPhoneTv.setText(sdkCustomer.getTel());
            inputCustomerNameTv.setText(sdkCustomer.getName());
            customerPets = GlobalState.checkoutContext.sellingData.customerPets;
            petNameTv.setText("");
            selectedPet = null;
            petTypeName = null;
            // 选中宠物
            choosetPetLl.post(new Runnable() {
                @Override
                public void run() {
                    showPetSelector();
                }
            });
        } else if (type == CustomerEvent.TYPE_LOGOUT) {
            sdkCustomer = null;
            inputCustomerPhoneTv.setText("");
            inputCustomerNameTv.setText("");
            if (customerPets != null) {
                customerPets.clear();
                customerPets = null;
            }
            petNameTv.setText("");
            selectedPet = null;
            petTypeName = null;
        } else if (type == CustomerEvent.TYPE_PET_UPDATE) {
            if (this.sdkCustomer != null) {
                attachedPet = (CustomerPets) customerEvent.getAttachTag();
                // The reply comes back through onHttpResponse, which only accepts tags that
                // addRequestTag has registered.
                CustomerApi.queryCustomerAttachedInfo(tag + "customerAttachedInfo", this.sdkCustomer.getUid(), 0, 0, 0, 0, 1, 0);
                addRequestTag(tag + "customerAttachedInfo");
            }
        }
    }

    /**
     * Unlocks only the times, the remark with its tags, and the project and product pickers. The
     * customer, pet, prepay and guider stay locked. The cancel and OK row replaces the edit row,
     * and the print row is hidden. Because editMode stays true, OK sends an update.
     */
    private void enterEditMode() {
        startDatetimeLl.setEnabled(true);
        endDatetimeLl.setEnabled(true);
        remarkEt.setEnabled(true);
        tagPl.setVisibility(View.VISIBLE);
        editAppointmentLl.setVisibility(View.GONE);
        addAppointmentLl.setVisibility(View.VISIBLE);
        printLl.setVisibility(View.GONE);
        choosePetProjectLl.setEnabled(true);
        choosePetProductLl.setEnabled(true);
        choosePetProjectIv.setVisibility(View.VISIBLE);
        choosePetProductIv.setVisibility(View.VISIBLE);
    }

    /**
     * Relocks what enterEditMode unlocked and shows the stored times, remark and items again.
     */
    private void restoreViewMode() {
        startDatetimeLl.setEnabled(false);
        endDatetimeLl.setEnabled(false);
        remarkEt.setEnabled(false);
        tagPl.setVisibility(View.INVISIBLE);
        startDatetimeTv.setText(DateUtils.formatMonthDayTime(appointment.getBeginDateTime()));
        endDatetimeTv.setText(DateUtils.formatMonthDayTime(appointment.getEndDateTime()));
        remarkEt.setText(appointment.getRemarks());
        addAppointmentLl.setVisibility(View.GONE);
        editAppointmentLl.setVisibility(View.VISIBLE);
        choosePetProjectLl.setEnabled(false);
        choosePetProductLl.setEnabled(false);
        choosePetProjectIv.setVisibility(View.INVISIBLE);
        choosePetProductIv.setVisibility(View.INVISIBLE);
        // The lists must be emptied before fillAppointmentView, because it appends; without this,
        // every item and guider would appear twice.
        projects.clear();
        products.clear();
        guiders.clear();
        fillAppointmentView();
        refreshProjectViews();
        refreshProductViews();
    }
}
