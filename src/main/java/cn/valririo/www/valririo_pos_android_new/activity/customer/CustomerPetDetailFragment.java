/*
 * Shows a customer's pet and lets the user view it read-only, edit it, add a new one or delete it,
 * then sends the result to the server. onCreateView reads the arguments written by newInstance,
 * and applyEditMode fills the views from pet and switches them between read-only and editable.
 * onClick changes editMode, opens the type and date pickers, or calls submitPet. submitPet copies
 * the view state into pet and uploads it under a request tag. onHttpRespond and onLoadingEvent
 * then follow that tag through the bus until the screen closes and a CustomerEvent announces the
 * change. pet, petType, petBirthDay, editMode and addMode are the state shared between these
 * steps.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkPetType;
import cn.refactor.library.SmoothCheckBox;

import com.andreabaccega.widget.FormEditText;

import java.text.DecimalFormat;

/**
 * 宠物详情
 */


public class CustomerPetDetailFragment extends BaseFragment {

    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.customer_pet_detail_name_edt)
    FormEditText customerPetDetailNameEdt;
    @Bind(R.id.customer_pet_type_tv)
    TextView customerPetTypeTv;
    @Bind(R.id.pet_male_tv)
    TextView petMaleTv;
    @Bind(R.id.pet_male_cb)
    SmoothCheckBox petMaleCb;
    @Bind(R.id.pet_sex_divider)
    View petSexDivider;
    @Bind(R.id.pet_female_tv)
    TextView petFemaleTv;
    @Bind(R.id.pet_female_cb)
    SmoothCheckBox petFemaleCb;
    @Bind(R.id.customer_pet_birth_tv)
    TextView customerPetBirthTv;
    @Bind(R.id.sterilisation_yes_tv)
    TextView sterilisationYesTv;
    @Bind(R.id.pet_sterilisation_yes_cb)
    SmoothCheckBox petSterilisationYesCb;
    @Bind(R.id.pet_sterilisation_divider)
    View petSterilisationDivider;
    @Bind(R.id.sterilisation_no_tv)
    TextView sterilisationNoTv;
    @Bind(R.id.pet_sterilisation_no_cb)
    SmoothCheckBox petSterilisationNoCb;
    @Bind(R.id.customer_pet_detail_remark_tv)
    FormEditText customerPetDetailRemarkTv;
    @Bind(R.id.customer_pet_delete_btn)
    Button customerPetDeleteBtn;
    @Bind(R.id.customer_pet_confirm_btn)
    Button customerPetConfirmBtn;
    @Bind(R.id.customer_pet_cancel_btn)
    Button customerPetCancelBtn;
    @Bind(R.id.customer_pet_detail_opera_ll)
    RelativeLayout customerPetDetailOperaLl;
    @Bind(R.id.customer_pet_edit_btn)
    Button customerPetEditBtn;
    @Bind(R.id.customer_pet_type_arrow)
    ImageView customerPetTypeArrow;
    @Bind(R.id.customer_pet_birth_arrow)
    ImageView customerPetBirthArrow;
    @Bind(R.id.customer_pet_title_tv)
    TextView customerPetTitleTv;

    /**
     * The record being shown; null when the fragment is opened without one, in which case
     * submitPet creates it on first submit.
     */
    private CustomerPets pet;
    /**
     * The currently selected type. The type picker replaces it, and cancelling an edit restores it
     * from the arguments.
     */
    private SdkPetType petType;
    /**
     * Birthday as a yyyy-MM-dd string from either the pet or the date picker; submitPet copies it
     * into pet only when it is non-empty.
     */
    private String petBirthDay;
    /**
     * Owner id taken from the arguments; submitPet applies it only when the pet does not already
     * carry a customer uid.
     */
    private long customerUid;
    private boolean editMode = false;
    private boolean addMode = false;
    private LoadingDialog loadingDialog;

    /**
     * The Bundle keys written here must match the ones read in onCreateView and in the cancel
     * branch of onClick, or the values come back as null, zero or false.
     */
    public static CustomerPetDetailFragment newInstance(CustomerPets customerPets, SdkPetType petType, long customerUid, boolean addMode) {
        CustomerPetDetailFragment fragment = new CustomerPetDetailFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("customer_pet", customerPets);
        arg.putSerializable("customer_pet_type", petType);
        arg.putLong("customer_uid", customerUid);
        arg.putBoolean("customer_pet_add", addMode);
        fragment.setArguments(arg);
        return fragment;
    }

    public CustomerPetDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_pet_detail, container, false);
        ButterKnife.bind(this, rootView);
        // Done before the arguments are read so that onHttpRespond and onLoadingEvent, the two
        // subscriber methods, can be reached through registration for as long as this fragment is
        // registered.
        registerBus();
        if (getArguments() != null) {
            pet = (CustomerPets) getArguments().getSerializable("customer_pet");
            petType = (SdkPetType) getArguments().getSerializable("customer_pet_type");
            customerUid = getArguments().getLong("customer_uid");
            addMode = getArguments().getBoolean("customer_pet_add", false);
            // Adding starts editable; viewing an existing pet starts read-only until the edit
            // button is pressed.
            editMode = addMode;//添加模式直接使能编辑
            if (addMode) {
                customerPetDeleteBtn.setVisibility(View.GONE);
            }
            applyEditMode(editMode);
        } else {
            // Without arguments, applyEditMode is not called, so the check boxes, arrows and
            // buttons keep whatever state the layout defines.
            customerPetTitleTv.setText(R.string.customer_add_pet);//若是新增，标题显示为新增
        }
        return rootView;
    }

    /**
     * 根据编辑模式调整界面显示
     */
    private void applyEditMode(boolean editMode) {
        // Builds the whole screen from pet and petType and then from editMode, so calling it again
        // discards any unsubmitted edits to name, remark, birthday, sex and sterilisation. When
        // pet is null, it shows male and sterilised as defaults. A birthday such as 2014-01-01 is
        // shown with the age text in brackets after it, or without brackets when the age text is
        // empty.
        int petSex;
        int petSterilisation;
        if (pet != null) {
            customerPetDetailNameEdt.setText(pet.getPetName());
            if (petType != null) {
                customerPetTypeTv.setText(petType.getTypeName());
            }
            if (pet.getPetBirthDay() != null) {
                String ageText = DateUtils.getPetAgeText(pet.getPetBirthDay());
                if (!TextUtils.isEmpty(ageText)) {
                    ageText = "(" + ageText + ")";
                }
                customerPetBirthTv.setText(pet.getPetBirthDay() + ageText);
                petBirthDay = pet.getPetBirthDay();
            } else {
                customerPetBirthTv.setText("");
                petBirthDay = null;
            }
            customerPetDetailRemarkTv.setText(pet.getRemark());
            petSex = pet.getPetSex();
            petSterilisation = pet.getBeSterilized();
        } else {
            petSex = CustomerPets.MALE;
            petSterilisation = CustomerPets.STERILIZED;
        }
        updateSexViews(petSex, editMode);
        updateSterilisationViews(petSterilisation, editMode);

        // The title is set here for both branches, so in add mode the edit title is shown.
        if (editMode) {
            customerPetTitleTv.setText(R.string.customer_pet_detail_edit);
            customerPetDetailNameEdt.setEnabled(true);
            customerPetTypeArrow.setVisibility(View.VISIBLE);
            customerPetBirthArrow.setVisibility(View.VISIBLE);
            customerPetDetailRemarkTv.setEnabled(true);
            customerPetEditBtn.setVisibility(View.GONE);
            customerPetDetailOperaLl.setVisibility(View.VISIBLE);
        } else {
            customerPetTitleTv.setText(R.string.customer_pet_detail);
            customerPetDetailNameEdt.setEnabled(false);
            customerPetTypeArrow.setVisibility(View.GONE);
            customerPetBirthArrow.setVisibility(View.GONE);
            customerPetDetailRemarkTv.setEnabled(false);
            customerPetEditBtn.setVisibility(View.VISIBLE);
            customerPetDetailOperaLl.setVisibility(View.GONE);
        }
    }

    /**
     * 依据编辑模式更新性别选择部分视图
     */
    private void updateSexViews(int petSex, boolean editMode) {
        // In edit mode both options and their check boxes are shown, with exactly one checked. In
        // read-only mode only the label that matches the sex remains. Any value other than MALE is
        // treated as female in both branches.
        if (editMode) {
            petMaleTv.setVisibility(View.VISIBLE);
            petMaleCb.setVisibility(View.VISIBLE);
            petSexDivider.setVisibility(View.VISIBLE);
            petFemaleTv.setVisibility(View.VISIBLE);
            petFemaleCb.setVisibility(View.VISIBLE);
            if (petSex == CustomerPets.MALE) {//默认雄性
                petMaleCb.setChecked(true);
                petFemaleCb.setChecked(false);
            } else {
                petMaleCb.setChecked(false);
                petFemaleCb.setChecked(true);
            }
        } else {
            if (petSex == CustomerPets.MALE) {//默认雄性
                petMaleTv.setVisibility(View.VISIBLE);
                petFemaleTv.setVisibility(View.GONE);
            } else {
                petMaleTv.setVisibility(View.GONE);
                petFemaleTv.setVisibility(View.VISIBLE);
            }
            petMaleCb.setVisibility(View.GONE);
            petSexDivider.setVisibility(View.GONE);
            petFemaleCb.setVisibility(View.GONE);
        }
    }

    /**
     * 依据编辑模式更新绝育选择部分视图
     */
    private void updateSterilisationViews(int petSterilisation, boolean editMode) {
        // Mirrors updateSexViews: any value other than STERILIZED is shown as not sterilised, and
        // read-only mode hides the check boxes and divider.
        if (editMode) {
            sterilisationYesTv.setVisibility(View.VISIBLE);
            petSterilisationYesCb.setVisibility(View.VISIBLE);
            petSterilisationDivider.setVisibility(View.VISIBLE);
            sterilisationNoTv.setVisibility(View.VISIBLE);
            petSterilisationNoCb.setVisibility(View.VISIBLE);
            if (petSterilisation == CustomerPets.STERILIZED) {
                petSterilisationYesCb.setChecked(true);
                petSterilisationNoCb.setChecked(false);
            } else {
                petSterilisationYesCb.setChecked(false);
                petSterilisationNoCb.setChecked(true);
            }
        } else {
            if (petSterilisation == CustomerPets.STERILIZED) {
                sterilisationYesTv.setVisibility(View.VISIBLE);
                sterilisationNoTv.setVisibility(View.GONE);
            } else {
                sterilisationYesTv.setVisibility(View.GONE);
                sterilisationNoTv.setVisibility(View.VISIBLE);
            }
            petSterilisationYesCb.setVisibility(View.GONE);
            petSterilisationDivider.setVisibility(View.GONE);
            petSterilisationNoCb.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.pet_male_cb, R.id.pet_female_cb, R.id.pet_sterilisation_yes_cb, R.id.pet_sterilisation_no_cb,
            R.id.customer_pet_delete_btn, R.id.customer_pet_confirm_btn, R.id.customer_pet_cancel_btn, R.id.customer_pet_edit_btn,
            R.id.customer_pet_detail_type_ll, R.id.customer_pet_birth_ll, R.id.close_iv})
    public void onClick(View view) {
        // Every id listed in the @OnClick annotation needs a case here; an unmatched id falls
        // through the switch and does nothing.
        switch (view.getId()) {
            //性别选择
            case R.id.pet_male_cb:
                // Nothing happens when the box is already checked, so tapping the selected option
                // cannot leave both boxes unchecked; the pair behaves like a radio group.
                if (!petMaleCb.isChecked()) {
                    petMaleCb.setChecked(true, true);
                    petFemaleCb.setChecked(false, true);
                }
                break;
            case R.id.pet_female_cb:
                if (!petFemaleCb.isChecked()) {
                    petMaleCb.setChecked(false, true);
                    petFemaleCb.setChecked(true, true);
                }
                break;
            case R.id.pet_sterilisation_yes_cb:
                // The sterilisation boxes are set unconditionally, which gives the same one-of-two
                // result as the sex boxes.
                petSterilisationYesCb.setChecked(true, true);
                petSterilisationNoCb.setChecked(false, true);
                break;
            case R.id.pet_sterilisation_no_cb:
                petSterilisationYesCb.setChecked(false, true);
                petSterilisationNoCb.setChecked(true, true);
                break;
            case R.id.customer_pet_detail_type_ll:
                // Uses petTag as the key for a fast double-click check, so two quick taps cannot
                // open two type pickers.
                if (KeyboardUtil.isFastDoubleClick(petTag)) {
                    return;
                }
                if (editMode) {
                    showPetTypePicker(petType, petTypeListener);
                }
                break;
            case R.id.customer_pet_birth_ll:
                if (editMode) {
                    showBirthDatePicker();
                }
                break;
            case R.id.customer_pet_edit_btn://编辑
                editMode = true;
                applyEditMode(editMode);
                break;
            case R.id.customer_pet_cancel_btn://取消编辑
                // In add mode, cancelling leaves the screen. Otherwise it restores the original
                // type from the arguments and redraws from pet, which drops unsaved changes to the
                // type and the other fields.
                if (addMode) {
                    getActivity().onBackPressed();
                } else {
                    editMode = false;
                    if (getArguments() != null) {
                        petType = (SdkPetType) getArguments().getSerializable("customer_pet_type");
                    }
                    applyEditMode(editMode);
                }
                break;
            case R.id.customer_pet_confirm_btn://确认编辑
                // Add and update differ only in endpoint, tag and loading text; the tag later
                // selects the success message in onHttpRespond.
                if (addMode)//确认添加宠物
                    submitPet("pos/v1/customer/addPet", "pet_add", getString(R.string.customer_pet_adding));
                else
                    submitPet("pos/v1/customer/updatePet", "pet_update", getString(R.string.customer_pet_updating));
                break;
            case R.id.customer_pet_delete_btn://删除宠物
                // Deleting also goes through submitPet, so the same name and type checks must pass
                // before the delete request is sent.
                submitPet("pos/v1/customer/delPet", "pet_delete", getString(R.string.customer_pet_deleting));
                break;
            case R.id.close_iv:
                getActivity().onBackPressed();
                break;
        }
    }

    public void showPetTypePicker(SdkPetType petType, CustomerPetTypeFragment.PetTypeSelectListener petTypeListener) {
        // The picker reports back through petTypeListener, which only updates petType and its
        // label; pet changes only on submit.
        CustomerPetTypeFragment petTypeFragment = CustomerPetTypeFragment.newInstance(petType, petTypeListener);
        ((BaseActivity) getActivity()).addFragment(petTypeFragment);
    }

    private void showBirthDatePicker() {
        int year;
        int month;
        int day;
        // Without a stored birthday the dialog opens at 1 January 2014; DatePickerDialog months
        // are zero-based, so 0 is January.
        if (pet == null || TextUtils.isEmpty(pet.getPetBirthDay())) {
            year = 2014;
            month = 0;
            day = 1;
        } else {
            // Parses the pet's saved birthday rather than petBirthDay, so reopening the picker
            // after choosing a date starts from the saved value again. For 2019-03-05 this gives
            // year 2019, month 2 and day 5. A value that does not split into three numeric parts
            // makes this throw.
            String[] dateString = pet.getPetBirthDay().split("-");
            year = Integer.parseInt(dateString[0]);
            month = Integer.parseInt(dateString[1]) - 1;
            day = Integer.parseInt(dateString[2]);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                DecimalFormat df = new DecimalFormat("0000");
                DecimalFormat df2 = new DecimalFormat("00");
                // Converts back to one-based months with zero padding: year 2019, month 2 and day
                // 5 become 2019-03-05. The label gets only the date, without the bracketed age
                // that applyEditMode adds.
                petBirthDay = df.format(year) + "-" + df2.format(month + 1) + "-" + df2.format(dayOfMonth);
                customerPetBirthTv.setText(petBirthDay);
            }
        }, year, month, day);
        datePickerDialog.setTitle(R.string.set_birthday);
        datePickerDialog.show();
    }

    private CustomerPetTypeFragment.PetTypeSelectListener petTypeListener = new CustomerPetTypeFragment.PetTypeSelectListener() {

        @Override
        public void onPetTypeSelected(SdkPetType type) {
            // Replaces the selection for the next submit and refreshes the label.
            petType = type;
            LogUtil2.logError("chl", ">>>> " + type.getTypeName());
            customerPetTypeTv.setText(petType.getTypeName());
        }
    };

    /**
     * 提交服务端修改宠物信息
     */
    private void submitPet(String url, String tag, String attach) {
        // Validates, then copies the on-screen values into pet, then uploads; the two checks
        // return before anything is sent, so no request or loading dialog appears on invalid
        // input.
        if (pet == null) {
            pet = new CustomerPets();
        }
        if (TextUtils.isEmpty(customerPetDetailNameEdt.getText())) {
            showToastRes(R.string.customer_pet_name_warning);
            return;
        }
        pet.setPetName(customerPetDetailNameEdt.getText().toString());
        if (petType != null) {
            pet.setPetType(petType.getId());
        } else {
            showToastRes(R.string.customer_pet_type_warning);
            return;
        }
        if (petMaleCb.isChecked()) {
            pet.setPetSex(CustomerPets.MALE);
        } else {
            pet.setPetSex(CustomerPets.FEMALE);
        }
        // An empty petBirthDay leaves any birthday already on pet untouched instead of clearing
        // it.
        if (!TextUtils.isEmpty(petBirthDay)) {
            pet.setPetBirthDay(petBirthDay);
        }
        if (petSterilisationYesCb.isChecked()) {
            pet.setBeSterilized(CustomerPets.STERILIZED);
        } else {
            pet.setBeSterilized(CustomerPets.UNSTERILIZED);
        }
        if (customerPetDetailRemarkTv.getText() != null) {
            pet.setRemark(customerPetDetailRemarkTv.getText().toString().trim());
        }
        pet.setEnable(1);
        // Fields that already hold values are kept: the cashier, creation time, owner and uid are
        // filled only when they are zero or empty. A new pet therefore gets a client-generated uid
        // and the same creation and update time.
        if (pet.getCashierUid() == 0 && GlobalState.cashierData != null) {
            pet.setCashierUid(GlobalState.cashierData.getLoginCashier().getUid());
        }
        if (TextUtils.isEmpty(pet.getCreateDateTime())) {
            pet.setCreateDateTime(DateUtils.getNowDateTimeString());
            pet.setUpdateDateTime(DateUtils.getNowDateTimeString());
        }

        if (pet.getCustomerUid() == 0) {
            pet.setCustomerUid(customerUid);
        }

        if (pet.getUid() == 0) {
            pet.setUid(NumberUtil.generateUid());
        }
        // Existing pets always get a fresh update time, while new pets keep the one set alongside
        // the creation time.
        if (!addMode) {
            pet.setUpdateDateTime(DateUtils.getNowDateTimeString());
        }
        CustomerApi.uploadCustomerPet(url, pet, tag);
        // The tag is recorded so that onHttpRespond accepts this response; the loading dialog is
        // created with the same tag.
        handlerTags.add(tag);
        loadingDialog = LoadingDialog.newInstance(tag, attach);
        loadingDialog.showInFragment(CustomerPetDetailFragment.this);
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // Responses to requests this fragment did not make are ignored by matching the tag against
        // handlerTags.
        String tag = apiRespondData.getTag();
        if (!handlerTags.contains(tag))
            return;
        // Success is reported as a status 1 LoadingEvent, carrying the tag-specific message and
        // the updated pet.
        if (apiRespondData.isSuccess()) {
            LoadingEvent myLoadingEvent = new LoadingEvent();
            myLoadingEvent.setTag(tag);
            myLoadingEvent.setStatus(1);
            if ("pet_add".equals(tag)) {
                myLoadingEvent.setMsg(getString(R.string.customer_pet_add_success));
            } else if ("pet_update".equals(tag)) {
                myLoadingEvent.setMsg(getString(R.string.customer_pet_update_success));
            } else if ("pet_delete".equals(tag)) {
                myLoadingEvent.setMsg(getString(R.string.customer_pet_delete_success));
            }
            myLoadingEvent.setAttachTag(pet);
            BusProvider.getInstance().post(myLoadingEvent);
        } else {
            // A network error closes the loading dialog directly and warns with a dialog when the
            // fragment is resumed, or with a toast otherwise. Other failures are posted as a
            // status 2 event carrying the server's error text.
            if (apiRespondData.getVolleyError() != null) {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                if (isResumed) {
                    NetWarningDialog.newInstance().showInFragment(CustomerPetDetailFragment.this);
                } else {
                    showToastRes(R.string.net_error_warning);
                }
            } else {
                LoadingEvent myLoadingEvent = new LoadingEvent();
                myLoadingEvent.setTag(tag);
                myLoadingEvent.setStatus(2);
                myLoadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(myLoadingEvent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields through the generated binder, so no view field may be used
        // after this point.
        ButterKnife.unbind(this);
    }

    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag = loadingEvent.getTag();
        LogUtil2.logError("chl", "*************** " + tag);
        // Only the three tags used by submitPet are handled, and only a callback code of 1 leads
        // to any action.
        if ("pet_add".equals(tag) || "pet_update".equals(tag) || "pet_delete".equals(tag)) {
            if (loadingEvent.getCallBackCode() == 1) {
                // When resumed, it leaves the screen and posts a pet-update CustomerEvent carrying
                // pet. Otherwise the event is stored in the loadingEvent field instead of being
                // acted on.
                if (isResumed) {
                    getActivity().onBackPressed();
                    CustomerEvent customerEvent = new CustomerEvent();
                    customerEvent.setType(CustomerEvent.TYPE_PET_UPDATE);
                    customerEvent.setAttachTag(pet);
                    BusProvider.getInstance().post(customerEvent);
                } else {
                    this.loadingEvent = loadingEvent;
                }
            }
        }
    }

    /**
     * The key used with isFastDoubleClick to guard the type row.
     */
    private final String petTag = "tag_customer_pet";
}
