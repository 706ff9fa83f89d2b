/*
 * Lets staff enter a new member, submit it to the server and hand the created member to the
 * current checkout. onCreate binds the views, fills the option spinners, starts a USB card reader
 * and requests customer categories, whose reply fills the level spinner through onHttpRespond.
 * Pressing OK validates the form, builds an SdkCustomer and posts it; each successful reply in
 * onHttpRespond then starts the next step, optionally attaching tags and a photo before a final
 * query of the saved customer. The chain ends by posting a LoadingEvent with this screen's
 * addCustomer tag, and when such an event carries callback code 1, onLoadingEvent makes the
 * customer the checkout's member and finishes with RESULT_OK. Photo, password and tag choices come
 * back from child activities through onActivityResult, keyed by the request codes used in onClick.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCustomerManagement;
import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.CustomerManagementTable;
import cn.valririo.www.database.CustomerTagDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PhotoPickerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.DividerDecoration;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.CustomNetworkImageView;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerExt;
import cn.valririo.www.vo.SdkGuider;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import hardware.my_card_reader.UsbCardReader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on inherited members not declared here, such as tag, requestTags, addRequestTag, active,
 * timestamp, cardReaderStopped, instance and dismissLoading.
 */
public class CustomerAddActivity extends BaseActivity {

    /**
     * The view fields below are filled by ButterKnife.bind in onCreate and stay null before that
     * call.
     */
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.portrait_mdf_ll)
    LinearLayout portraitMdfLl;
    @Bind(R.id.number_et)
    FormEditText numberEt;
    @Bind(R.id.name_et)
    FormEditText nameEt;
    @Bind(R.id.sex_sp)
    Spinner sexSp;
    @Bind(R.id.sex_ll)
    LinearLayout sexLl;
    @Bind(R.id.tel_et)
    FormEditText telEt;
    @Bind(R.id.level_sp)
    Spinner levelSp;
    @Bind(R.id.pass_product_consume_btn)
    Button passProductConsumeBtn;
    @Bind(R.id.pass_product_detail_btn)
    Button passProductDetailBtn;
    @Bind(R.id.pass_product_check_btn)
    Button passProductCheckBtn;
    @Bind(R.id.discount_tv)
    FormEditText discountEt;
    @Bind(R.id.birthday_tv)
    TextView birthdayTv;
    @Bind(R.id.wx_et)
    FormEditText wxEt;
    @Bind(R.id.qq_et)
    FormEditText qqEt;
    @Bind(R.id.email_et)
    FormEditText emailEt;
    @Bind(R.id.address_et)
    FormEditText addressEt;
    @Bind(R.id.remark_et)
    FormEditText remarkEt;
    @Bind(R.id.detail_ll)
    LinearLayout detailLl;
    @Bind(R.id.bottom_dv)
    View bottomDv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.action_ll)
    LinearLayout actionLl;
    @Bind(R.id.pass_product_tv)
    TextView passProductTv;
    @Bind(R.id.credit_sp)
    Spinner creditSp;
    @Bind(R.id.start_datetime_tv)
    TextView startDatetimeTv;
    @Bind(R.id.expiry_date_tv)
    TextView expiryDateTv;
    @Bind(R.id.level_ll)
    LinearLayout levelLl;
    @Bind(R.id.category_down_iv)
    ImageView categoryDownIv;
    @Bind(R.id.sex_down_iv)
    ImageView sexDownIv;
    @Bind(R.id.credit_down_iv)
    ImageView creditDownIv;
    @Bind(R.id.birthday_clear_iv)
    ImageView birthdayClearIv;
    @Bind(R.id.credit_ll)
    LinearLayout creditLl;
    @Bind(R.id.exp_clear_iv)
    ImageButton expClearIv;
    @Bind(R.id.customer_password_ll)
    LinearLayout passwordLl;
    @Bind(R.id.customer_password_iv)
    ImageView passwordIv;
    @Bind(R.id.customer_password_tv)
    TextView passwordTv;
    @Bind(R.id.tag_rv)
    RecyclerView tagRv;
    @Bind(R.id.customer_tags_ll)
    LinearLayout customerTagsLl;
    @Bind(R.id.face_niv)
    CustomNetworkImageView faceNiv;
    @Bind(R.id.tag_edit_btn)
    Button tagEditBtn;
    @Bind(R.id.lunar_birthday_tv)
    TextView lunarBirthdayTv;
    @Bind(R.id.lunar_birthday_clear_iv)
    ImageView lunarBirthdayClearIv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;


    /**
     * Static and reassigned from resources on every onCreate, so all instances share the latest
     * arrays.
     */
    public static String[] sexOptions;
    public static String[] creditOptions;
    /**
     * Null until the categories reply arrives; once set, index 0 is a local placeholder and later
     * entries follow the server order, matching levelSp positions one to one.
     */
    private SdkCustomerCategory[] categories;
    /**
     * Built when OK passes validation, read by each later step of the submit chain, and replaced
     * by the server copy if the final query returns one.
     */
    private SdkCustomer sdkCustomer;
    private LoadingDialog loadingDialog;
    private boolean initialized;
    /**
     * Null or empty means no password; only a non-empty value from the password screen is copied
     * onto the customer.
     */
    private String password = null;
    /**
     * Started in onCreate and stopped in onDestroy.
     */
    private UsbCardReader cardReader;

    /**
     * Replaced wholesale by the tag picker's result; when non-empty, the tag step runs after the
     * customer is added.
     */
    private List<SyncCustomerTag> selectedTags = new ArrayList<>(5);
    /**
     * Also serves as a marker that the divider decoration has already been added to tagRv.
     */
    private Drawable tagDivider;
    /**
     * Time of the latest onResume, used to ignore back taps that land within a second of it.
     */
    private long lastResumeTime = 0;
    /**
     * Paths from the photo picker; only the first is shown and uploaded, and the list is handed
     * back to the picker so it can show the previous choice.
     */
    private ArrayList<String> selectedPhotos;
    private ArrayList<Integer> selectedPhotoIds;
    /**
     * Set by the guider picker; only the first guider's uid is stored on the customer.
     */
    private List<SdkGuider> guiders;


    /**
     * Views are bound before anything configures them, and registerBus runs before
     * requestCategories so the reply can reach onHttpRespond.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        ButterKnife.bind(this);
        registerBus();

        sexOptions = this.getResources().getStringArray(R.array.sexual);
        creditOptions = this.getResources().getStringArray(R.array.optional);

        // The start date always shows today and is disabled, while the expiry date stays editable
        // through its picker.
        startDatetimeTv.setText(DateUtils.getToday());
        creditSp.setEnabled(true);
        startDatetimeTv.setEnabled(false);
        expiryDateTv.setEnabled(true);

        backTv.setText(R.string.customer_add);
        okBtn.setText(R.string.new_add);
        numberEt.setEnabled(true);
        if (numberEt.length() > 0) {
            numberEt.setSelection(numberEt.length());
        }
        // Disabled until the categories reply fills and re-enables it, so no position can be
        // chosen before categories exists.
        levelSp.setEnabled(false);
        levelSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes categories directly; index 0 is the placeholder, so only that
                // entry lets staff type a discount, while a real category fills in and locks its
                // own discount.
                discountEt.setText(NumberUtil.formatDecimal(categories[position].getDiscount()));
                if (position == 0) {
                    discountEt.setEnabled(true);
                } else {
                    discountEt.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the discount text falls back to 100.
                discountEt.setText("100");
            }
        });

        sexSp.setAdapter(new StringArrayAdapter(this, sexOptions));
        creditSp.setAdapter(new StringArrayAdapter(this, creditOptions));

        // Asynchronous; the spinner is filled later in onHttpRespond, and a failed reply closes
        // the activity.
        requestCategories();

        initialized = true;

        addressEt.setFilters(StringUtils.getInputFilters());
        remarkEt.setFilters(StringUtils.getInputFilters());

        // All local tags are loaded only to decide whether the tag row is shown; the adapter
        // holding the chosen tags is set later in refreshTagList.
        List<SyncCustomerTag> tags = CustomerTagDao.getInstance().query(null, null);
        if(ListUtil.isNotEmpty(tags)){
            customerTagsLl.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            tagRv.setLayoutManager(layoutManager);
        }

        faceNiv.setDefaultImageResId(R.drawable.customer_img);
        faceNiv.setErrorImageResId(R.drawable.customer_img);
        // A null URL leaves the default customer image showing until a photo is chosen.
        faceNiv.setImageUrl(null, PosApplication.getImageLoader());


        Intent intent = getIntent();
        // A phone number passed by the caller prefills both the phone and the member number, with
        // the cursor moved to the end of the number.
        String number = intent.getStringExtra("customerTel");
        if (StringUtils.isValidString(number)) {
            telEt.setText(number);
            numberEt.setText(number);
            numberEt.setSelection(number.length());
        }

        cardReader = new UsbCardReader();
        cardReader.startRead();
    }

    /**
     * Records the resume time that the back_tv case compares against.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lastResumeTime = System.currentTimeMillis();
    }


    /**
     * Builds a fresh adapter from selectedTags on every call; the divider is added only the first
     * time, since each addItemDecoration call adds another decoration.
     */
    private void refreshTagList() {
        CustomerTagAdapter customerTagAdapter = new CustomerTagAdapter(selectedTags);
        tagRv.setAdapter(customerTagAdapter);

        if (tagDivider == null) {
            tagDivider = getResources().getDrawable(R.drawable.rc_space);
            tagRv.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.HORIZONTAL, tagDivider));
        }
    }

    /**
     * Only RESULT_OK is handled, and the request code tells which child screen answered: 1111 the
     * photo picker, 1001 the password screen, 137 the tag picker, as launched in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1111) {
                if (data != null) {

                    // An empty list still replaces selectedPhotos but leaves the shown face image
                    // as it was.
                    selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (ListUtil.isNotEmpty(selectedPhotos)) {
                        selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
                        loadSelectedFace();
                    }
                }

            } else if (requestCode == 1001) {
                if (data != null) {
                    // An empty password from the screen clears the indicator, and the same empty
                    // value later leaves the customer's password blank.
                    password = data.getStringExtra("password");

                    // Logs only whether a password is set, never its text.
                    LogUtil2.logError("dev", "password set = " + !TextUtils.isEmpty(password));
                    if (!TextUtils.isEmpty(password)) {
                        passwordLl.setActivated(true);
                        passwordIv.setImageResource(R.drawable.customer_password_big);
                        passwordTv.setText(ViewUtils.getString(R.string.customer_has_password));
                    } else {
                        passwordLl.setActivated(false);
                        passwordIv.setImageResource(R.drawable.customer_no_password_big);
                        passwordTv.setText(ViewUtils.getString(R.string.customer_no_password));
                    }
                }
            } else if (requestCode == 137) {
                // The tag picker returns the full selection, which replaces selectedTags before
                // the list is redrawn.
                selectedTags = (List<SyncCustomerTag>) data.getSerializableExtra("customer_tag_selected");
                refreshTagList();
            }
        }
    }

    /**
     * Shows the first chosen photo; inSampleSize 4 decodes at a quarter of the width and height,
     * so a 4000×3000 file becomes 1000×750 in memory.
     */
    private void loadSelectedFace() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap selectedFaceBitmap = BitmapFactory.decodeFile(selectedPhotos.get(0), options);
        faceNiv.setLocalImageBitmap(selectedFaceBitmap);
    }

    /**
     * Each of these ids also gets a forwarding listener in the view binder, so one switch on the
     * view id handles every click.
     */
    @OnClick({R.id.back_tv, R.id.exp_clear_iv, R.id.customer_password_ll, R.id.credit_down_iv, R.id.sex_down_iv, R.id.portrait_mdf_ll, R.id.birthday_clear_iv, R.id.ok_btn, R.id.cancel_btn, R.id.expiry_date_tv, R.id.category_down_iv, R.id.birthday_tv, R.id.guider_ll, R.id.help_tv, R.id.sex_ll, R.id.tag_edit_btn, R.id.lunar_birthday_tv, R.id.lunar_birthday_clear_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guider_ll:
                showGuiderPicker();
                break;
            case R.id.portrait_mdf_ll:
                // Asks for at most one photo and passes the earlier choice back so the picker
                // starts from it; the result returns under request code 1111.
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                intent.putExtra("column", 5);
                intent.putExtra("MAX_COUNT", 1);
                intent.putExtra("SHOW_CAMERA", true);
                intent.putExtra("SHOW_GIF", true);
                intent.putExtra("SELECTED_PHOTOS", selectedPhotos);
                intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1111);
                break;

            case R.id.back_tv:
                // Back taps within 1000 ms of onResume are ignored, e.g. resumed at 5000 ms and
                // tapped at 5600 ms gives 600 < 1000, so nothing happens.
                if (System.currentTimeMillis() - lastResumeTime < 1000) {
                    break;
                }

                KeyboardUtil.hideKeyboard(numberEt);
                cancelAndFinish();
                break;
            case R.id.ok_btn:
                KeyboardUtil.hideKeyboard(numberEt);
                // &= evaluates testValidity on every field even after one fails, so each invalid
                // field shows its error at once rather than only the first.
                boolean checkResult = true;
                checkResult &= numberEt.testValidity();
                LogUtil2.log("checkResult = " + checkResult);
                checkResult &= nameEt.testValidity();
                LogUtil2.log("checkResult = " + checkResult);
                checkResult &= telEt.testValidity();
                LogUtil2.log("checkResult = " + checkResult);
                checkResult &= discountEt.testValidity();
                LogUtil2.log("checkResult = " + checkResult);

                // Optional fields are checked only when they contain text, so leaving them empty
                // never blocks the submit.
                if (qqEt.length() > 0) {
                    checkResult &= qqEt.testValidity();
                    LogUtil2.log("qq checkResult = " + checkResult);
                }

                if (emailEt.length() > 0) {
                    checkResult &= emailEt.testValidity();
                    LogUtil2.log("email checkResult = " + checkResult);
                }

                if (addressEt.length() > 0) {
                    checkResult &= addressEt.testValidity();
                    LogUtil2.log("checkResult = " + checkResult);
                }

                if (remarkEt.length() > 0) {
                    checkResult &= remarkEt.testValidity();
                    LogUtil2.log("checkResult = " + checkResult);
                }

                if (checkResult) {
                    // uid is also kept in its own field, because the photo upload later passes
                    // that field while the tag and query steps read sdkCustomer's uid.
                    sdkCustomer = new SdkCustomer(0);
                    uid = NumberUtil.generateUid();
                    sdkCustomer.setUid(uid);
                    sdkCustomer.setNumber(numberEt.getText().toString());
                    sdkCustomer.setName(nameEt.getText().toString());
                    sdkCustomer.setTel(telEt.getText().toString());

                    // The levelSp position picks the same index in categories; with no categories
                    // loaded the customer gets no category and category uid 0.
                    if (categories != null && categories.length > 0) {
                        SdkCustomerCategory sctg = categories[levelSp.getSelectedItemPosition()];
                        sdkCustomer.setSdkCustomerCategory(sctg);
                        sdkCustomer.setCustomerCategoryUid(sctg.getUid());
                    } else {
                        sdkCustomer.setSdkCustomerCategory(null);
                        sdkCustomer.setCustomerCategoryUid(0);
                    }

                    sdkCustomer.setDiscount(NumberUtil.parseDecimal(discountEt.getText().toString()));
                    String birthday = birthdayTv.getText().toString();
                    // A blank birthday is stored as null rather than an empty string.
                    sdkCustomer.setBirthday(StringUtils.isBlank(birthday) ? null : birthday);
                    // Credit is stored as the spinner position in creditOptions, not as its text.
                    sdkCustomer.setCredit(creditSp.getSelectedItemPosition());
                    sdkCustomer.setCreatedDate(DateUtils.getNowDateTimeString());

                    String expiryDate = expiryDateTv.getText().toString();
                    // The picker's date-only text gets a midnight time appended, so a chosen date
                    // is saved as that date plus " 00:00:00"; blank means no expiry.
                    if (!StringUtils.isBlank(expiryDate)) {
                        expiryDate += " 00:00:00";
                        sdkCustomer.setExpiryDate(expiryDate);
                    } else {
                        sdkCustomer.setExpiryDate(null);
                    }

                    sdkCustomer.setQq(qqEt.getText().toString());
                    sdkCustomer.setEmail(emailEt.getText().toString());
                    sdkCustomer.setAddress(addressEt.getText().toString());
                    sdkCustomer.setRemarks(remarkEt.getText().toString());
                    sdkCustomer.setName(nameEt.getText().toString());
                    // Blank by default; overwritten below only when the password screen returned a
                    // non-empty value.
                    sdkCustomer.setPassword("");

                    //默认启用
                    sdkCustomer.setEnable(1);
                    // A new member starts with zero points and zero money.
                    sdkCustomer.setPoint(BigDecimal.ZERO);
                    sdkCustomer.setMoney(BigDecimal.ZERO);

                    if (!TextUtils.isEmpty(password)) {
                        sdkCustomer.setPassword(password);
                    }

                    String lunarBirthday = lunarBirthdayTv.getText().toString();
                    // Extra info is attached only when a lunar birthday was picked.
                    if(!TextUtils.isEmpty(lunarBirthday)) {
                        SdkCustomerExt customerExt = new SdkCustomerExt();
                        customerExt.setLunarBirthday(lunarBirthday);
                        sdkCustomer.setExtInfo(customerExt);
                    }

                    // Only the first selected guider is saved, though the guider text shows all of
                    // them.
                    if (ListUtil.isNotEmpty(guiders)) {
                        sdkCustomer.setGuiderUid(guiders.get(0).getUid());
                    }

                    // Starts the request chain; the flow continues in onHttpRespond.
                    submitCustomer(sdkCustomer);
                }

                break;
            case R.id.cancel_btn:
                cancelAndFinish();
                break;
            case R.id.category_down_iv:
                // While categories is still null the spinner has no adapter, so a toast is shown
                // instead of opening it.
                if (categories == null) {
                    showShortToastById(R.string.customer_ctg_loading);
                } else {
                    KeyboardUtil.hideKeyboard(numberEt);
                    levelSp.performClick();
                }
                break;
            case R.id.sex_down_iv:
                KeyboardUtil.hideKeyboard(numberEt);
                sexSp.performClick();
                break;
            case R.id.credit_down_iv:
                KeyboardUtil.hideKeyboard(numberEt);
                creditSp.performClick();
                break;
            case R.id.birthday_clear_iv:
                birthdayTv.setText("");
                birthdayClearIv.setVisibility(View.GONE);
                break;
            case R.id.birthday_tv:
                String dateStr = birthdayTv.getText().toString();
                // Defaults to year 1990, month index 0, day 1 when empty; otherwise the text,
                // written as year-month-day, is split on "-" and its month turned back into the
                // zero-based index the dialog expects.
                int year = 1990;
                int month = 0;
                int day = 1;

                if (!StringUtils.isBlank(dateStr)) {
                    String[] pics = dateStr.split("-");
                    year = Integer.parseInt(pics[0]);
                    month = Integer.parseInt(pics[1]) - 1;
                    day = Integer.parseInt(pics[2]);
                }

                DatePickerDialog dpDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                DecimalFormat df1 = new DecimalFormat("0000");
                                DecimalFormat df2 = new DecimalFormat("00");
                                // Pads each part and shifts the month back to one-based, so year
                                // 1990, monthOfYear 2 and day 5 become 1990-03-05, the same form
                                // the split above reads again.
                                birthdayTv.setText(df1.format(year) + "-" + df2.format(monthOfYear + 1) + "-" + df2.format(dayOfMonth));
                                birthdayClearIv.setVisibility(View.VISIBLE);
                            }
                        }, year, month, day);
                dpDialog.setTitle(ViewUtils.getString(R.string.set_birthday));
                dpDialog.show();
                break;
            case R.id.expiry_date_tv:
                dateStr = expiryDateTv.getText().toString();
                year = 1990;
                month = 0;
                day = 1;

                if (!StringUtils.isBlank(dateStr)) {
                    String[] pics = dateStr.split("-");
                    year = Integer.parseInt(pics[0]);
                    month = Integer.parseInt(pics[1]) - 1;
                    day = Integer.parseInt(pics[2]);
                } else {
                    // A blank expiry opens the picker at the same month and day one year ahead.
                    Calendar c = Calendar.getInstance();
                    year = c.get(Calendar.YEAR) + 1;
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                }

                dpDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                DecimalFormat df1 = new DecimalFormat("0000");
                                DecimalFormat df2 = new DecimalFormat("00");
                                expiryDateTv.setText(df1.format(year) + "-" + df2.format(monthOfYear + 1) + "-" + df2.format(dayOfMonth));
                                expClearIv.setVisibility(View.VISIBLE);
                            }
                        }, year, month, day);

                dpDialog.setTitle(ViewUtils.getString(R.string.set_expiry_date));
                dpDialog.show();
                break;

            case R.id.exp_clear_iv:
                expiryDateTv.setText("");
                expClearIv.setVisibility(View.GONE);
                break;

            // This row only hides the keyboard; the spinner is opened by its arrow.
            case R.id.sex_ll:
                KeyboardUtil.hideKeyboard(numberEt);
                break;

            case R.id.customer_password_ll:
                Intent pwIntent = new Intent(this, CustomerPasswordSettingActivity.class);
                // An existing password is passed on so the setting screen can start from it; the
                // answer comes back under request code 1001.
                if (!TextUtils.isEmpty(password)) {
                    pwIntent.putExtra("password", password);
                }
                startActivityForResult(pwIntent, 1001);
                break;

            case R.id.tag_edit_btn:
                Intent intentTag = new Intent(this, PopTagSelectActivity.class);
                // Sends the current selection so the picker can mark it; the result comes back
                // under 137.
                intentTag.putExtra("customer_tag_selected", (Serializable) selectedTags);
                startActivityForResult(intentTag, 137);
                break;

            case R.id.help_tv:
                ViewUtils.showToast(this, R.string.help_hint);
                break;

            case R.id.lunar_birthday_tv:
                // Uses the same defaults, parsing and formatting as the birthday field; the value
                // comes from an ordinary date picker and is kept as text.
                String lunarDateStr = lunarBirthdayTv.getText().toString();
                year = 1990;
                month = 0;
                day = 1;

                if (!StringUtils.isBlank(lunarDateStr)) {
                    String[] pics = lunarDateStr.split("-");
                    year = Integer.parseInt(pics[0]);
                    month = Integer.parseInt(pics[1]) - 1;
                    day = Integer.parseInt(pics[2]);
                }

                DatePickerDialog lunarDpDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                DecimalFormat df1 = new DecimalFormat("0000");
                                DecimalFormat df2 = new DecimalFormat("00");
                                lunarBirthdayTv.setText(df1.format(year) + "-" + df2.format(monthOfYear + 1) + "-" + df2.format(dayOfMonth));
                                lunarBirthdayClearIv.setVisibility(View.VISIBLE);
                            }
                        }, year, month, day);
                lunarDpDialog.setTitle(ViewUtils.getString(R.string.set_birthday));
                lunarDpDialog.show();
                break;

            case R.id.lunar_birthday_clear_iv:
                lunarBirthdayTv.setText("");
                lunarBirthdayClearIv.setVisibility(View.GONE);
                break;
        }
    }

    // 获取会员分类
    private void requestCategories() {
        // The reply is matched in onHttpRespond by the getCustomerCategories suffix, and the same
        // tag goes to addRequestTag because onHttpRespond ignores tags missing from requestTags.
        String url = ApiUrlConfig.buildApiUrl("auth/customercategories/get/");
        Map<String, Object> extras = new HashMap<String, Object>(ApiUrlConfig.extras);
        ApiRequest request = new ApiRequest(url, extras, SdkCustomerCategory[].class, this.tag + "getCustomerCategories");
        PosApplication.getRequestQueue().add(request);
        addRequestTag(this.tag + "getCustomerCategories");
    }

    /**
     * Set when OK builds the customer and passed to the photo upload calls.
     */
    private long uid;


    /**
     * 提交新会员
     */
    private void submitCustomer(SdkCustomer sdkCustomer) {
        // The loading dialog shares this request tag, and postLoadingStatus later posts its events
        // under the same this.tag + "addCustomer".
        String url = ApiUrlConfig.buildApiUrl("auth/pad/customer/add/");
        Map<String, Object> extras = new HashMap<String, Object>(ApiUrlConfig.extras);
        extras.put("sdkCustomer", sdkCustomer);
        String requestTag = this.tag + "addCustomer";
        ApiRequest request = new ApiRequest(url, extras, null, requestTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(requestTag);

        loadingDialog = LoadingDialog.newInstance(requestTag, ViewUtils.getString(R.string.customer_add_ing));
        loadingDialog.showInActivity(this);
    }

    /**
     * Handles only tags in requestTags; the branch is chosen by the suffix the tag contains, and
     * each success branch registers the tag of the next request, so the steps run one after
     * another.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respond) {
        String requestTag = respond.getTag();
        if (requestTags.contains(requestTag)) {
            dismissLoading();
            if (respond.isSuccess()) {
                if (requestTag.contains("getCustomerCategories")) {
                    //获取会员等级信息成功
                    SdkCustomerCategory[] sdkCustomerCategoryList = (SdkCustomerCategory[]) respond.getResult();

                    // Categories with payUpgrade equal to 1 are removed, so they never appear in
                    // the spinner.
                    List<SdkCustomerCategory> list = new ArrayList<>(sdkCustomerCategoryList.length);
                    Collections.addAll(list, sdkCustomerCategoryList);
                    Iterator<SdkCustomerCategory> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        SdkCustomerCategory item = iterator.next();
                        if (item.getPayUpgrade() == 1) {
                            iterator.remove();
                        }
                    }

                    // The array is one longer than the kept list, with the placeholder first, e.g.
                    // five server categories with two removed leave three and an array of four.
                    categories = new SdkCustomerCategory[list.size() + 1];
                    SdkCustomerCategory noneCategory = new SdkCustomerCategory(0);
                    noneCategory.setName(ViewUtils.getString(R.string.null_str));
                    noneCategory.setDiscount(NumberUtil.DEFAULT_DISCOUNT);
                    categories[0] = noneCategory;
                    for (int i = 0; i < list.size(); i++) {
                        categories[i + 1] = list.get(i);
                    }

                    levelSp.setAdapter(new CustomerCategoryAdapter(instance, categories));
                    // Only the placeholder is present, so the arrow that opens the spinner is
                    // hidden.
                    if (categories.length == 1) {
                        categoryDownIv.setVisibility(View.GONE);
                    } else {
                        categoryDownIv.setVisibility(View.VISIBLE);
                    }
                    // Starts on the placeholder, then moves to the client default category from
                    // the first local management record if that uid is among the categories;
                    // otherwise the placeholder stays selected.
                    levelSp.setSelection(0);
                    levelSp.setEnabled(true);

                    List<SyncCustomerManagement> customerManagements = CustomerManagementTable.getInstance().queryManagements(null, null);
                    if (ListUtil.isNotEmpty(customerManagements)) {
                        Long defaultUid = customerManagements.get(0).getDefaultCategoryUidForClient();
                        for (int i = 0; i < categories.length; i++) {
                            if (defaultUid != null) {
                                // defaultUid is a Long unboxed for this comparison, which the null
                                // check just above keeps from failing.
                                if (categories[i].getUid() == defaultUid) {
                                    levelSp.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                } else if (requestTag.contains("addCustomer")) {
                    // The mappings are reset before the optional steps so only this customer's
                    // tags end up in them.
                    GlobalState.checkoutContext.sellingData.customerTagMappings = new ArrayList<>();

                    // The next step depends on what was chosen: tags first if any, otherwise a
                    // photo if any, otherwise straight to the final query.
                    if (ListUtil.isNotEmpty(selectedTags)) {
                        CustomerApi.pasteCustomerTags(sdkCustomer.getUid(), selectedTags, this.tag + "pasteTag");
                        addRequestTag(this.tag + "pasteTag");
                    } else if (ListUtil.isNotEmpty(selectedPhotos)) {
                        // Face-capable devices send the name and phone with the photo; others only
                        // save the photo against uid.
                        if (FaceController.isSupportFace()) {
                            CustomerApi.uploadFacePhoto(this.tag, uid, nameEt.getText().toString(),
                                    telEt.getText().toString(), selectedPhotos.get(0));
                        } else {
                            CustomerApi.savePhoto(this.tag, uid, selectedPhotos.get(0));
                        }

                        // Both upload paths are expected to answer under this.tag +
                        // "uploadFaceImage", so one registered tag covers both.
                        addRequestTag(this.tag + "uploadFaceImage");
                    } else {
                        CustomerApi.queryCustomerByUid(String.valueOf(sdkCustomer.getUid()), this.tag + "getCustomerFullInfo");
                        addRequestTag(this.tag + "getCustomerFullInfo");
                    }
                } else if (requestTag.contains("pasteTag")) {
                    LogUtil2.logError("dev", "新增标签成功！！");

                    // Records a mapping for each selected tag against the new customer's uid for
                    // the checkout.
                    for (SyncCustomerTag tag : selectedTags) {
                        CustomerTagMapping temp = new CustomerTagMapping();
                        temp.setUserId(tag.getUserId());
                        temp.setCustomerTagUid(tag.getUid());
                        temp.setCustomerUid(sdkCustomer.getUid());
                        LogUtil2.logError("dev", "userId == " + temp.getUserId() + " ; tagId == " + temp.getCustomerTagUid() + " ; customerUid == " + temp.getCustomerUid());
                        GlobalState.checkoutContext.sellingData.customerTagMappings.add(temp);
                    }

                    if (ListUtil.isNotEmpty(selectedPhotos)) {
                        if (FaceController.isSupportFace()) {
                            CustomerApi.uploadFacePhoto(this.tag, uid, nameEt.getText().toString(),
                                    telEt.getText().toString(), selectedPhotos.get(0));
                        } else {
                            CustomerApi.savePhoto(this.tag, uid, selectedPhotos.get(0));
                        }

                        addRequestTag(this.tag + "uploadFaceImage");
                    } else {
                        CustomerApi.queryCustomerByUid(String.valueOf(sdkCustomer.getUid()), this.tag + "getCustomerFullInfo");
                        addRequestTag(this.tag + "getCustomerFullInfo");
                    }
                } else if (requestTag.contains("uploadFaceImage")) {
                    // The upload reply's result is taken as the customer's photo path.
                    sdkCustomer.setPhotoPath((String) respond.getResult());
                    CustomerApi.queryCustomerByUid(String.valueOf(sdkCustomer.getUid()), this.tag + "getCustomerFullInfo");
                    addRequestTag(this.tag + "getCustomerFullInfo");
                } else if (requestTag.contains("getCustomerFullInfo")) {
                    // If the query returns nothing, the locally built customer is kept.
                    SdkCustomer queriedCustomer = (SdkCustomer) respond.getResult();
                    if (queriedCustomer != null) {
                        sdkCustomer = queriedCustomer;
                    }

                    // Status 1 on the addCustomer tag ends the chain.
                    postLoadingStatus(1, ViewUtils.getString(R.string.add_customer_success));
                }
            } else {
                // Failures of the three write steps: a network error closes the dialog and warns,
                // with a dialog only while the activity is active; a server error is reported as
                // status 2 with the server's messages.
                if (requestTag.contains("addCustomer") || requestTag.endsWith("pasteTag") || requestTag.endsWith("uploadFaceImage")) {
                    if (respond.getVolleyError() != null) {
                        loadingDialog.dismissAllowingStateLoss();
                        if (active) {
                            NetWarningDialog.newInstance().showInActivity(this);
                        } else {
                            showShortToastById(R.string.net_error_warning);
                        }
                    } else {
                        postLoadingStatus(2, respond.getAllErrorMessage());
                    }
                }

                // Without categories the form cannot be filled, so a failed load closes the
                // screen.
                if (requestTag.contains("getCustomerCategories")) {
                    cancelAndFinish();
                }

                // The customer already exists by this step, so a failed re-query is still reported
                // as success and the local copy is used.
                if (requestTag.contains("getCustomerFullInfo")) {
                    postLoadingStatus(1, ViewUtils.getString(R.string.add_customer_success));
                }
            }
        }
    }

    /**
     * Always tagged with this.tag + "addCustomer", the tag of the loading dialog and the one
     * onLoadingEvent checks; type is always 0.
     */
    public void postLoadingStatus(int status, String errMsg) {
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag + "addCustomer");
        event.setStatus(status);
        event.setType(0);
        event.setMsg(errMsg);
        BusProvider.getInstance().post(event);
    }

    /**
     * 显示导航人员选取
     */
    private void showGuiderPicker() {
        // Starts from the current selection so the picker shows it as checked.
        List<SdkGuider> checkedGuiders = new ArrayList<>(1);
        if (ListUtil.isNotEmpty(guiders)) {
            checkedGuiders.addAll(guiders);
        }

        PopupGuiderSelector popupGuiderSelector = PopupGuiderSelector.newInstance(checkedGuiders, true);
        popupGuiderSelector.setListener(new PopupGuiderSelector.OnGuidersSelectedListener() {
            @Override
            public void onGuidersSelected(List<SdkGuider> selectedGuider) {
                guiders = selectedGuider;
                if (ListUtil.isNotEmpty(selectedGuider)) {
                    StringBuilder stringBuilder = new StringBuilder(32);
                    for (SdkGuider guider : selectedGuider) {
                        stringBuilder.append(guider.getName()).append("(").append(guider.getJobNumber()).append(")").append(',').append(" ");
                    }
                    // Each guider adds "name(job number), ", so the last two characters are cut,
                    // e.g. "A(7), B(9), " becomes "A(7), B(9)"; this runs only when the list is
                    // non-empty.
                    int delLen = stringBuilder.length();
                    stringBuilder.delete(delLen - 2, delLen);
                    guiderTv.setText(stringBuilder.toString());
                } else {
                    guiderTv.setText("");
                }
            }
        });
        addFragment(popupGuiderSelector);
    }

    /**
     * Acts only on callback code 1 for this screen's addCustomer tag; it resets coupons and
     * shopping cards, copies the tag mappings into a new list and sets the member before returning
     * RESULT_OK.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (event.getTag().equals(tag + "addCustomer")) {
            if (event.getCallBackCode() == 1) {
                GlobalState.checkoutContext.sellingData.customerCoupons = new ArrayList<>();
                GlobalState.checkoutContext.sellingData.customerTagMappings = new ArrayList<>(GlobalState.checkoutContext.sellingData.customerTagMappings);
                GlobalState.checkoutContext.sellingData.sdkShoppingCards = new ArrayList<>();

                // sdkCustomer here is the server copy when the final query returned one, otherwise
                // the one built on OK.
                GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;

                setResult(RESULT_OK);
                finish();
            }
        }
    }

    //扫卡
    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        // Ignored while the activity is not active.
        if (!active) {
            return;
        }

        String result = event.getData();
        int type = event.getType();

        // Only input types 1, 5 and 0 are read as member numbers.
        if (type == 1 || type == 5 || type == 0) {
            if (cardReaderStopped) {
                return;
            }


            // Events closer than 500 ms to the last accepted one are dropped, e.g. one at 2000 ms
            // then one at 2300 ms gives 300 < 500; timestamp moves only when an event passes this
            // check.
            if (System.currentTimeMillis() - timestamp < 500) {
                return;
            }
            timestamp = System.currentTimeMillis();
            // Empty values and values equal to the current number are skipped, and the text is set
            // on the UI thread because views must be changed there.
            if (result != null && !result.equals("") && !numberEt.getText().toString().equals(result)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        numberEt.setText(result);
                        if (numberEt.length() > 0) {
                            numberEt.setSelection(numberEt.length());
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader started in onCreate.
        cardReader.stopRead();
    }
}
