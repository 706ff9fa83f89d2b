/*
 * Edits one customer passed in through the intent and returns the updated customer to the caller.
 * When the window first gets focus, the screen fetches customer categories. It drops pay-upgrade
 * categories, puts a placeholder at index 0, and only then fills the form through showCustomer. OK
 * validates the form and posts an update. On success it may compress and upload a picked photo,
 * then reloads the full customer and posts a LoadingEvent; success code 1 makes onLoadingEvent
 * copy the form into the customer and finish with RESULT_OK. Every response arrives on the event
 * bus in onHttpRespond, filtered by request tag, and the steps share the categories, sdkCustomer,
 * selectedPhotoPaths and photoPath fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CustomerUpdate;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PhotoPickerActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.CustomNetworkImageView;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerExt;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 客户编辑界面
 */
public class CustomerEditActivity extends BaseActivity {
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
    @Bind(R.id.sex_down_iv)
    ImageView sexDownIv;
    @Bind(R.id.sex_ll)
    LinearLayout sexLl;
    @Bind(R.id.tel_et)
    FormEditText telEt;
    @Bind(R.id.level_sp)
    Spinner levelSp;
    @Bind(R.id.category_down_iv)
    ImageView categoryDownIv;
    @Bind(R.id.level_ll)
    LinearLayout levelLl;
    @Bind(R.id.pass_product_tv)
    TextView passProductTv;
    @Bind(R.id.pass_product_consume_btn)
    Button passProductConsumeBtn;
    @Bind(R.id.pass_product_detail_btn)
    Button passProductDetailBtn;
    @Bind(R.id.pass_product_check_btn)
    Button passProductCheckBtn;
    @Bind(R.id.discount_tv)
    FormEditText discountTv;
    @Bind(R.id.birthday_tv)
    TextView birthdayTv;
    @Bind(R.id.credit_sp)
    Spinner creditSp;
    @Bind(R.id.credit_down_iv)
    ImageView creditDownIv;
    @Bind(R.id.start_datetime_tv)
    TextView startDatetimeTv;
    @Bind(R.id.expiry_date_tv)
    TextView expiryDateTv;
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
    @Bind(R.id.credit_ll)
    LinearLayout creditLl;
    @Bind(R.id.birthday_clear_iv)
    ImageView birthdayClearIv;
    @Bind(R.id.exp_clear_iv)
    ImageButton expClearIv;
    @Bind(R.id.customer_password_ll)
    LinearLayout passwordLl;
    @Bind(R.id.customer_password_iv)
    ImageView passwordIv;
    @Bind(R.id.customer_password_tv)
    TextView passwordTv;
    @Bind(R.id.face_niv)
    CustomNetworkImageView faceNiv;
    @Bind(R.id.tag_rv)
    RecyclerView tagRv;
    @Bind(R.id.tag_edit_btn)
    Button tagEditBtn;
    @Bind(R.id.customer_tags_ll)
    LinearLayout customerTagsLl;
    @Bind(R.id.lunar_birthday_tv)
    TextView lunarBirthdayTv;
    @Bind(R.id.lunar_birthday_clear_iv)
    ImageView lunarBirthdayClearIv;

    /**
     * Static, and replaced from resources on every onCreate; showCustomer feeds them to the sex
     * and credit spinners.
     */
    public static String[] sexOptions;
    public static String[] creditOptions;

    /**
     * Null until the category response is handled. Index 0 is always the placeholder with uid 0,
     * and spinner position i maps to categories[i]. The level listener, the OK handler and
     * onLoadingEvent all index it directly, so they require that response to have arrived.
     */
    private SdkCustomerCategory[] categories;

    /**
     * The customer being edited, read from the intent extra. The full-info reload may replace it
     * with the server's copy, and it is what gets returned to the caller.
     */
    private SdkCustomer sdkCustomer;

    /**
     * Kept in a field so a failed update or upload can dismiss the same dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Selection from the last photo picker result. Only index 0 is used, and a non-empty list
     * makes the save flow upload that photo.
     */
    private ArrayList<String> selectedPhotoPaths;
    private ArrayList<Integer> selectedPhotoIds;
    /**
     * Server-side path of the current face image. showFaceImage sets it, the upload response
     * replaces it, and it is written back to the customer on success.
     */
    private String photoPath;

    /**
     * Binds the views, loads the option arrays, and reads the customer. It then marks the
     * display-only fields and wires the category listener. The form itself is not filled until
     * categories arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        ButterKnife.bind(this);

        // Responses and loading events reach this activity only as bus events to its @Subscribe
        // methods, so registration must happen before any request goes out.
        registerBus();

        sexOptions = getResources().getStringArray(R.array.sexual);

        creditOptions = getResources().getStringArray(R.array.optional);

        // Cast with no null check. Later code calls methods on sdkCustomer throughout, so the
        // caller must always supply this extra.
        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");

        // Discount, wx, qq, email and credit are shown but cannot be edited. None of them is sent
        // in the update built on OK.
        discountTv.setEnabled(false);
        wxEt.setEnabled(false);
        qqEt.setEnabled(false);
        emailEt.setEnabled(false);
        creditSp.setEnabled(false);
        creditDownIv.setEnabled(false);

        // Keeps the discount text in step with the chosen category by reading
        // categories[position]. It can only fire once showCustomer has set an adapter, by which
        // time categories exists. With nothing selected, the discount shows 100.
        levelSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                discountTv.setText(NumberUtil.formatNumber(categories[position].getDiscount()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                discountTv.setText("100");
            }
        });

        addressEt.setFilters(StringUtils.getInputFilters());
        remarkEt.setFilters(StringUtils.getInputFilters());
    }


    @Override
    protected boolean onFirstWindowFocus() {
        // Categories are requested only on first focus, and the form stays empty until that
        // response is handled.
        requestCustomerCategories();

        return super.onFirstWindowFocus();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1111 is the request code used when the portrait row opens the photo picker; results with
        // other codes or a non-OK result are ignored.
        if (resultCode == RESULT_OK && requestCode == 1111) {
            if (data != null) {
                // The list is stored even when it is empty or null, which clears any earlier pick
                // for the save flow. The displayed image is only replaced when at least one path
                // came back.
                selectedPhotoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (ListUtil.isNotEmpty(selectedPhotoPaths)) {
                    selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
                    showSelectedPhoto();
                }
            }
        }
    }


    /**
     * 显示已选图片
     */
    private void showSelectedPhoto() {
        // Shows only the first path, matching the picker limit of one photo; the two 400 arguments
        // bound the decode size passed to ImageFileUtils.
        faceNiv.setLocalImageBitmap(ImageFileUtils.decodeBitmap(selectedPhotoPaths.get(0), 400, 400));
    }


    /**
     * One handler for all fifteen bound click views; any id not listed falls to default and does
     * nothing.
     */
    @OnClick({R.id.back_tv, R.id.help_tv, R.id.portrait_mdf_ll, R.id.sex_down_iv, R.id.sex_ll, R.id.category_down_iv, R.id.birthday_tv
            , R.id.credit_down_iv, R.id.expiry_date_tv, R.id.cancel_btn, R.id.ok_btn, R.id.birthday_clear_iv, R.id.exp_clear_iv,
            R.id.lunar_birthday_tv, R.id.lunar_birthday_clear_iv
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                // numberEt serves as the anchor view for hiding the soft keyboard; the other cases
                // below use it the same way.
                KeyboardUtil.hideKeyboard(numberEt);
                cancelAndFinish();
                break;
            case R.id.help_tv:
                /*
				 * 帮助
				 */
                ViewUtils.showToast(this, R.string.help_hint);
                break;
            case R.id.sex_ll:
                /*
                 * 性别区域
                 */
                KeyboardUtil.hideKeyboard(numberEt);
                break;
            case R.id.sex_down_iv:
                /*
                 * 性别下拉按钮
                 */
                KeyboardUtil.hideKeyboard(numberEt);
                // Opens the spinner's dropdown as if the spinner itself were tapped. The category
                // and credit arrows below do the same for their spinners.
                sexSp.performClick();
                break;
            case R.id.category_down_iv:
                /*
                 * 顾客分类下拉按钮
                 */
                KeyboardUtil.hideKeyboard(numberEt);
                levelSp.performClick();
                break;
            case R.id.credit_down_iv:
                /*
                 * 信用客户下拉按钮
                 */
                KeyboardUtil.hideKeyboard(numberEt);
                creditSp.performClick();
                break;
            case R.id.birthday_tv:
                /*
                 * 生日
                 */
                int year;
                int month;
                int day;
                // Seeds the picker from the customer's stored birthday, not from the text field. A
                // date picked or cleared earlier in this session is therefore not used as the
                // start value.
                String birthday = sdkCustomer.getBirthday();
                if (!StringUtils.isBlank(birthday)) {
                    // Expects year, month and day separated by dashes. Fewer than three parts, or
                    // a blank value, falls back to year 1990, month index 0, day 1.
                    String[] fields = birthday.split("-");
                    if (fields != null && fields.length > 2) {
                        year = Integer.parseInt(fields[0]);
                        // DatePickerDialog months are zero-based, so a stored month of 07 becomes
                        // 6.
                        month = Integer.parseInt(fields[1]) - 1;
                        String dayStr = fields[2];
                        // A day part that carries a time suffix is cut to its first two
                        // characters, so "23 00:00:00" becomes 23.
                        if (dayStr != null && dayStr.length() > 2) {
                            dayStr = dayStr.substring(0, 2);
                            day = Integer.parseInt(dayStr);
                        } else {
                            day = Integer.parseInt(dayStr);
                        }
                    } else {
                        year = 1990;
                        month = 0;
                        day = 1;
                    }
                } else {
                    year = 1990;
                    month = 0;
                    day = 1;
                }

                DatePickerDialog dateDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {
                                DecimalFormat df4 = new DecimalFormat("0000");
                                DecimalFormat df2 = new DecimalFormat("00");
                                // Formats back as a four-digit year, then a two-digit month and
                                // day, adding 1 to undo the zero-based month. For example,
                                // monthOfYear 6 and dayOfMonth 3 become 07 and 03.
                                String d = df4.format(year) + "-" + df2.format(monthOfYear + 1) + "-"
                                        + df2.format(dayOfMonth);
                                birthdayTv.setText(d);
                                // The clear icon appears once a date is set; the clear case below
                                // empties the text and hides the icon again.
                                birthdayClearIv.setVisibility(View.VISIBLE);
                            }
                        }, year, month, day
                );
                dateDialog.setTitle(R.string.set_birthday);
                dateDialog.show();
                break;
            case R.id.birthday_clear_iv:
                birthdayTv.setText("");
                birthdayClearIv.setVisibility(View.GONE);
                break;
            case R.id.lunar_birthday_tv:
                int lunarYear;
                int lunarMonth;
                int lunarDay;
                // Unlike the birthday, the lunar picker starts from the text field, so a value
                // picked earlier in this session is reused. It expects exactly three
                // dash-separated numeric parts.
                String lunarBirthday = lunarBirthdayTv.getText().toString();
                if (!StringUtils.isBlank(lunarBirthday)) {
                    String[] fields = lunarBirthday.split("-");
                    lunarYear = Integer.parseInt(fields[0]);
                    lunarMonth = Integer.parseInt(fields[1]) - 1;
                    lunarDay = Integer.parseInt(fields[2]);
                } else {
                    lunarYear = 1990;
                    lunarMonth = 0;
                    lunarDay = 1;
                }

                DatePickerDialog lunarDateDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {
                                DecimalFormat df4 = new DecimalFormat("0000");
                                DecimalFormat df2 = new DecimalFormat("00");
                                String d = df4.format(year) + "-" + df2.format(monthOfYear + 1) + "-"
                                        + df2.format(dayOfMonth);
                                lunarBirthdayTv.setText(d);
                                lunarBirthdayClearIv.setVisibility(View.VISIBLE);
                            }
                        }, lunarYear, lunarMonth, lunarDay
                );
                lunarDateDialog.setTitle(ViewUtils.getString(R.string.set_birthday));
                lunarDateDialog.show();
                break;
            case R.id.expiry_date_tv:
                /*
                 * 到期时间
                 */

                String expiryDate = expiryDateTv.getText().toString();
                // Starts from the field when it is set. Otherwise it starts from today moved one
                // year ahead; Calendar.MONTH is already zero-based, so it is passed on unchanged.
                if (!StringUtils.isBlank(expiryDate)) {
                    String[] fields = expiryDate.split("-");
                    year = Integer.parseInt(fields[0]);
                    month = Integer.parseInt(fields[1]) - 1;
                    day = Integer.parseInt(fields[2]);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR) + 1;
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DATE);
                }

                DatePickerDialog expDateDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear,
                                                  int dayOfMonth) {
                                DecimalFormat df4 = new DecimalFormat("0000");
                                DecimalFormat df2 = new DecimalFormat("00");
                                String d = df4.format(year) + "-" + df2.format(monthOfYear + 1) + "-"
                                        + df2.format(dayOfMonth);
                                expiryDateTv.setText(d);
                                expClearIv.setVisibility(View.VISIBLE);
                            }
                        }, year, month, day
                );
                expDateDialog.setTitle(ViewUtils.getString(R.string.set_expiry_date));
                expDateDialog.show();
                break;
            case R.id.exp_clear_iv:
                // Empty text is what gets sent as the expiry on save, because the update reads the
                // field text directly.
                expiryDateTv.setText("");
                expClearIv.setVisibility(View.GONE);
                break;
            case R.id.cancel_btn:
                cancelAndFinish();
                break;
            case R.id.ok_btn:
                // 非短路与：每个输入框都要校验并显示错误
                boolean checkResult = true & numberEt.testValidity();
                LogUtil2.printLong("checkResult = " + checkResult);
                checkResult = checkResult & nameEt.testValidity();
                LogUtil2.printLong("checkResult = " + checkResult);
                checkResult = checkResult & telEt.testValidity();
                LogUtil2.printLong("checkResult = " + checkResult);
                // Address and remark are optional. They are validated only when they are not
                // empty, so an empty one never fails the check.
                if (addressEt.length() > 0) {
                    checkResult = checkResult & addressEt.testValidity();
                    LogUtil2.printLong("checkResult = " + checkResult);
                }
                if (remarkEt.length() > 0) {
                    checkResult = checkResult & remarkEt.testValidity();
                    LogUtil2.printLong("checkResult = " + checkResult);
                }

                // Any failed field stops here before a request is built; the fields show their own
                // errors from testValidity.
                if (checkResult) {
                    CustomerUpdate customerUpdate = new CustomerUpdate();
                    // The update carries only uid, name, tel, category, birthday, expiry date,
                    // address, remarks and lunar birthday. Number, discount, email and the other
                    // display-only fields are not sent.
                    customerUpdate.setCustomerUid(sdkCustomer.getUid());
                    customerUpdate.setName(nameEt.getText().toString());
                    customerUpdate.setTel(telEt.getText().toString());
                    // The placeholder at index 0 sends uid 0 for "no category", unless the customer
                    // is in a hidden pay-upgrade category, which is then kept.
                    SdkCustomerCategory selectedCategory = categories[levelSp.getSelectedItemPosition()];
                    SdkCustomerCategory currentCategory = sdkCustomer.getSdkCustomerCategory();
                    if (levelSp.getSelectedItemPosition() == 0 && currentCategory != null
                            && currentCategory.getPayUpgrade() == 1) {
                        selectedCategory = currentCategory;
                    }
                    customerUpdate.setCustomerCategoryUid(selectedCategory.getUid());
                    customerUpdate.setBirthday(birthdayTv.getText().toString());
                    customerUpdate.setExpiryDate(expiryDateTv.getText().toString());
                    customerUpdate.setAddress(addressEt.getText().toString());
                    customerUpdate.setRemarks(remarkEt.getText().toString());
                    // The lunar birthday travels in a separate extension object attached to the
                    // update, not as a field of the update itself.
                    SdkCustomerExt customerExt = new SdkCustomerExt();
                    customerExt.setLunarBirthday(lunarBirthdayTv.getText().toString());
                    customerUpdate.setCustomerExt(customerExt);
                    submitCustomerUpdate(customerUpdate);
                }
                break;
            case R.id.portrait_mdf_ll:
                //选照片
                Intent photoPickerIntent = new Intent(this, PhotoPickerActivity.class);
                // MAX_COUNT 1 limits the pick to one photo. The current selection's paths and ids
                // are handed back to the picker along with the display options.
                photoPickerIntent.putExtra("column", 5);
                photoPickerIntent.putExtra("MAX_COUNT", 1);
                photoPickerIntent.putExtra("SHOW_CAMERA", true);
                photoPickerIntent.putExtra("SHOW_GIF", true);
                photoPickerIntent.putExtra("SELECTED_PHOTOS", selectedPhotoPaths);
                photoPickerIntent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds);
                photoPickerIntent.putExtra("type", 1);
                // The result comes back to onActivityResult under the same code, 1111.
                startActivityForResult(photoPickerIntent, 1111);
                break;
            default:
                break;
        }
    }

    /**
     * 向服务器请求客户分类
     */
    private void requestCustomerCategories() {
        // The loading indicator shown here is dismissed by dismissLoading when the response
        // reaches onHttpRespond.
        showLoadingRes(R.string.get_customer_category);

        String url = ApiUrlConfig.buildApiUrl("auth/customercategories/get/");
        // Copies the shared extras into a new map, so parameters added for one request never alter
        // ApiUrlConfig.extras.
        Map<String, Object> extraParams = new HashMap<String, Object>(ApiUrlConfig.extras);

        // The tag suffix getCustomerCategories is what onHttpRespond matches on. addRequestTag
        // below registers the tag so the response passes the filter there.
        ApiRequest customerCategoryRequest = new ApiRequest<SdkCustomerCategory[]>(
                url, extraParams, SdkCustomerCategory[].class, tag + "getCustomerCategories");

        PosApplication.getRequestQueue().add(customerCategoryRequest);
        addRequestTag(tag + "getCustomerCategories");
    }


    /**
     * 提交客户修改
     */
    private void submitCustomerUpdate(CustomerUpdate customerUpdate) {
        // The same string is the request tag below and the tag postLoadingEvent uses. One value
        // therefore ties together the dialog, the request and the completion event.
        String dialogTag = tag + "customer-update";
        loadingDialog = LoadingDialog.newInstance(dialogTag, ViewUtils.getString(R.string.customer_edit));
        loadingDialog.showInActivity(this);

        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/updateCustomer");
        Map<String, Object> extraParams = new HashMap<String, Object>(ApiUrlConfig.extras);
        // Flattens the update object into string parameters through KeyboardUtil.toParamMap and
        // lays them over the extras. An update key equal to an extra's key replaces the extra's
        // value.
        Map<String, String> allParams = KeyboardUtil.toParamMap(customerUpdate);
        extraParams.putAll(allParams);

        ApiRequest apiRequest = new ApiRequest(url, extraParams, null, tag + "customer-update");

        PosApplication.getRequestQueue().add(apiRequest);
        addRequestTag(dialogTag);
    }


    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // Every response on the bus arrives here; only tags this activity registered through
        // addRequestTag get past this check.
        String httpTag = respondData.getTag();
        if (!requestTags.contains(httpTag)) {
            return;
        }

        // Dismisses the loading indicator for every accepted response, success or failure, before
        // branching.
        dismissLoading();

        if (respondData.isSuccess()) {
            // Branches match a substring of the tag, and every tag starts with this activity's
            // tag. They are separate ifs, but each registered tag contains only one of the keys,
            // so one branch runs per response.
            if (httpTag.contains("getCustomerCategories")) {
                SdkCustomerCategory[] resultList = (SdkCustomerCategory[]) respondData.getResult();
                // Copies the array into a list so the pay-upgrade entries can be removed through
                // the iterator.
                List<SdkCustomerCategory> tempCategories = new ArrayList<>(resultList.length);
                Collections.addAll(tempCategories, resultList);

                // 不显示付费升级分类
                Iterator<SdkCustomerCategory> iterator = tempCategories.iterator();
                SdkCustomerCategory tempCategory;
                while (iterator.hasNext()) {
                    tempCategory = iterator.next();
                    if (tempCategory.getPayUpgrade() == 1) {
                        iterator.remove();
                    }
                }

                // The array is one longer than the kept list. For example, 5 server categories
                // with 2 pay-upgrade ones leave 3, giving 4 entries with the placeholder at index
                // 0.
                categories = new SdkCustomerCategory[tempCategories.size() + 1];
                // Placeholder with uid 0 and the default discount, standing for no category.
                categories[0] = new SdkCustomerCategory(0L, ViewUtils.getString(R.string.null_str), NumberUtil.DEFAULT_DISCOUNT);
                for (int i = 0; i < tempCategories.size(); i++) {
                    categories[i + 1] = tempCategories.get(i);
                }

                for (SdkCustomerCategory category : categories) {
                    LogUtil2.printLong("category = " + category.getName() + "/" + category.getDiscount());
                }

                // 向服务器请求客户分类成功，设置页面数据
                showCustomer(sdkCustomer);

                // 设置光标
                if (numberEt.length() > 0) {
                    // Puts the cursor at the end of the customer number once the form is filled.
                    numberEt.setSelection(numberEt.length());
                }
            }

            if (httpTag.contains("customer-update")) {
                // With a picked photo, the flow goes update, then upload, then reload. Without
                // one, it goes straight to the reload.
                if (ListUtil.isNotEmpty(selectedPhotoPaths)) {
                    File file = null;
                    try {
                        // Compresses the first picked image into PathConfig.IMAGE_DIR as a JPEG at
                        // quality 85, at most 1200 by 1200 pixels. An IOException leaves file
                        // null.
                        file = new id.zelory.compressor.Compressor(this)
                                .setDestinationDirectoryPath(PathConfig.IMAGE_DIR)
                                .setMaxWidth(1200)
                                .setMaxHeight(1200)
                                .setQuality(85)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .compressToFile(new File(selectedPhotoPaths.get(0)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (file != null) {
                        // Uses the face upload, which also sends name and tel, when FaceController
                        // reports face support; otherwise it saves the image as a plain photo.
                        if (FaceController.isSupportFace()) {
                            CustomerApi.uploadFacePhoto(tag, sdkCustomer.getUid(), nameEt.getText().toString(), telEt.getText().toString(), file.getAbsolutePath());
                        } else {
                            CustomerApi.savePhoto(tag, sdkCustomer.getUid(), file.getAbsolutePath());
                        }
                        // Registers the upload tag so its response passes the filter. The return
                        // defers the reload until the upload reply arrives.
                        addRequestTag(tag + "uploadFaceImage");
                        return;
                    } else {
                        // A failed compression only warns. The update already succeeded, so the
                        // flow goes on to the reload without a photo.
                        showShortToastText("图片出错");
                    }
                }

                CustomerApi.queryCustomerByUid(String.valueOf(sdkCustomer.getUid()), tag + "getCustomerFullInfo");
                addRequestTag(tag + "getCustomerFullInfo");
            }

            if (httpTag.contains("uploadFaceImage")) {
                // 清除旧图片的缓存
                PosApplication.getMemoryLruCache().purge("http://img.vendor.example" + photoPath);
                // The upload result is taken as the new server path; onLoadingEvent later writes
                // it into the returned customer.
                photoPath = (String) respondData.getResult();
                CustomerApi.queryCustomerByUid(String.valueOf(sdkCustomer.getUid()), tag + "getCustomerFullInfo");
                addRequestTag(tag + "getCustomerFullInfo");
                return;
            }

            if (httpTag.contains("getCustomerFullInfo")) {
                SdkCustomer sdkCustomer = (SdkCustomer) respondData.getResult();
                // A null result keeps the customer that was passed in.
                if (sdkCustomer != null) {
                    this.sdkCustomer = sdkCustomer;
                }

                // Success code 1 ends the flow through onLoadingEvent, which closes the screen.
                postLoadingEvent(1, ViewUtils.getString(R.string.customer_edit_ok));
                return;
            }
        } else {
            // Handles update and upload failures. A transport error (VolleyError set) closes the
            // dialog and shows the network warning dialog when active is set, or a toast
            // otherwise. An error reported by the server posts code 2 with its message, so
            // onLoadingEvent does not close the screen.
            if (httpTag.contains("customer-update") || httpTag.endsWith("uploadFaceImage")) {
                if (respondData.getVolleyError() != null) {
                    loadingDialog.dismissAllowingStateLoss();
                    if (active) {
                        NetWarningDialog.newInstance().showInActivity(this);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                    }
                } else {
                    postLoadingEvent(2, respondData.getAllErrorMessage());
                }
            } else if (httpTag.contains("getCustomerFullInfo")) {
                // The update itself went through, so a failed reload still reports success and
                // lets the screen close with the form's values.
                postLoadingEvent(1, ViewUtils.getString(R.string.customer_edit_ok));
            } else {
                // Other failures, such as the category request, only show a toast, and the form
                // stays unfilled.
                showShortToastText(respondData.getAllErrorMessage());
            }
        }
    }

    /**
     * Posts a bus event with the same tag as the update request. Code 1 is the success case that
     * onLoadingEvent acts on; onHttpRespond uses 2 for server errors. The type is always 0 here.
     */
    public void postLoadingEvent(int callbackCode, String msg) {
        LoadingEvent event = new LoadingEvent();
        event.setTag(tag + "customer-update");
        event.setStatus(callbackCode);
        event.setType(0);
        event.setMsg(msg);
        BusProvider.getInstance().post(event);
    }

    /**
     * Acts only on the update tag with code 1; any other code leaves the screen open.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        if (event.getTag().equals(tag + "customer-update")) {
            if (event.getCallBackCode() == 1) {
                Intent intent = new Intent();
                // Copies the edited form values onto the customer, which may be the copy reloaded
                // from the server. The caller thus gets the server's data overlaid with what was
                // typed.
                sdkCustomer.setName(nameEt.getText().toString());
                sdkCustomer.setTel(telEt.getText().toString());
                // A hidden pay-upgrade category was kept on save, so it stays here too.
                SdkCustomerCategory currentCategory = sdkCustomer.getSdkCustomerCategory();
                // categories[...] is applied unless the placeholder is selected while the customer
                // sits in a hidden pay-upgrade category, mirroring the rule used when the update
                // was built.
                if (levelSp.getSelectedItemPosition() != 0 || currentCategory == null
                        || currentCategory.getPayUpgrade() != 1) {
                    sdkCustomer.setSdkCustomerCategory(categories[levelSp.getSelectedItemPosition()]);
                }
                sdkCustomer.setBirthday(birthdayTv.getText().toString());
                sdkCustomer.setExpiryDate(expiryDateTv.getText().toString());
                sdkCustomer.setEmail(emailEt.getText().toString());
                sdkCustomer.setAddress(addressEt.getText().toString());
                sdkCustomer.setRemarks(remarkEt.getText().toString());
                // This is the uploaded path if an upload succeeded, otherwise the path
                // showFaceImage read from the customer.
                sdkCustomer.setPhotoPath(photoPath);

                intent.putExtra("sdkCustomer", sdkCustomer);
                // Returns the updated customer in the same extra key it was received under.
                setResult(RESULT_OK, intent);

                finish();
            }
        }
    }


    /**
     * 设置页面显示
     */
    private void showCustomer(SdkCustomer sdkCustomer) {

        // Runs only after categories are built, because the category adapter and the position
        // search below read that array.
        numberEt.setText(sdkCustomer.getNumber());
        nameEt.setText(sdkCustomer.getName());

        // 将性别选项设置到spinner上
        LogUtil2.printLong("setCustomerData 111");
        // Spinner adapters are set only here, so every spinner stays empty until the category
        // response has been handled.
        SpinnerAdapter adapter = new StringArrayAdapter(this, sexOptions);
        sexSp.setAdapter(adapter);
        LogUtil2.printLong("setCustomerData 222");

        telEt.setText(sdkCustomer.getTel());

        LogUtil2.printLong("setCustomerData 333");
        // 顾客分类贴到spinner上
        SpinnerAdapter categoryAdapter = new CustomerCategoryAdapter(instance, categories);
        levelSp.setAdapter(categoryAdapter);
        LogUtil2.printLong("setCustomerData 444");
        categoryDownIv.setVisibility(View.VISIBLE);

        // Looks for the customer's category with equals, starting at 1 to skip the placeholder;
        // the last match wins. With no match, such as a hidden pay-upgrade category, the
        // placeholder stays selected.
        int position = 0;
        SdkCustomerCategory category = sdkCustomer.getSdkCustomerCategory();
        if (category != null) {
            for (int i = 1; i < categories.length; i++) {
                if (category.equals(categories[i])) {
                    position = i;
                }
            }
        }
        levelSp.setSelection(position);

        LogUtil2.printLong("setCustomerData 555");

        // 折扣率贴到EditText上
        discountTv.setText(category == null ? NumberUtil.formatNumber(sdkCustomer.getDiscount()) : NumberUtil.formatNumber(category.getDiscount()));

        // Each date is cut to its first 10 characters, the year-month-day part, so a stored value
        // with a time suffix shows only the date. Blank or shorter values pass through unchanged.
        String date = sdkCustomer.getCreatedDate();
        if (!StringUtils.isBlank(date) && date.length() > 10) {
            date = date.substring(0, 10);
        }
        startDatetimeTv.setText(date);

        date = sdkCustomer.getBirthday();
        if (!StringUtils.isBlank(date) && date.length() > 10) {
            date = date.substring(0, 10);
        }
        birthdayTv.setText(date);
        // The clear icon tracks whether a birthday is shown; the lunar birthday and expiry blocks
        // below do the same.
        if (StringUtils.isBlank(date)) {
            birthdayClearIv.setVisibility(View.GONE);
        } else {
            birthdayClearIv.setVisibility(View.VISIBLE);
        }

        date = sdkCustomer.getLunarBirthday();
        if (!StringUtils.isBlank(date) && date.length() > 10) {
            date = date.substring(0, 10);
        }
        lunarBirthdayTv.setText(date);
        if (StringUtils.isBlank(date)) {
            lunarBirthdayClearIv.setVisibility(View.GONE);
        } else {
            lunarBirthdayClearIv.setVisibility(View.VISIBLE);
        }

        date = sdkCustomer.getExpiryDate();
        if (!StringUtils.isBlank(date) && date.length() > 10) {
            date = date.substring(0, 10);
        }
        expiryDateTv.setText(date);
        if (StringUtils.isBlank(date)) {
            expClearIv.setVisibility(View.GONE);
        } else {
            expClearIv.setVisibility(View.VISIBLE);
        }

        emailEt.setText(sdkCustomer.getEmail());
        addressEt.setText(sdkCustomer.getAddress());
        remarkEt.setText(sdkCustomer.getRemarks());

        LogUtil2.printLong("setCustomerData 666");
        // 设置信用顾客下拉选项
        SpinnerAdapter adapter2 = new StringArrayAdapter(this, creditOptions);
        ((StringArrayAdapter) adapter2).setDisabled(true);
        creditSp.setAdapter(adapter2);
        // A credit flag of 1 selects index 1 of creditOptions, and any other value selects index
        // 0. The adapter is marked disabled, so the spinner only displays the flag.
        if (sdkCustomer.getCredit() == 1) {
            creditSp.setSelection(1);
        } else {
            creditSp.setSelection(0);
        }
        LogUtil2.printLong("setCustomerData 777");

        qqEt.setText(sdkCustomer.getQq());

        // Only whether a password is set is shown; the icon and text come from fixed resources.
        if (!TextUtils.isEmpty(sdkCustomer.getPassword())) {
            passwordLl.setActivated(true);
            passwordIv.setImageResource(R.drawable.customer_password_big);
            passwordTv.setText(ViewUtils.getString(R.string.customer_has_password));
        } else {
            passwordLl.setActivated(false);
            passwordIv.setImageResource(R.drawable.customer_no_password_big);
            passwordTv.setText(ViewUtils.getString(R.string.customer_no_password));
        }

        // Default and error images are set before loading, so a missing or failed photo shows the
        // customer placeholder drawable.
        faceNiv.setDefaultImageResId(R.drawable.customer_img);
        faceNiv.setErrorImageResId(R.drawable.customer_img);

        showFaceImage(sdkCustomer);
    }

    /**
     * 显示会员头像
     */
    private void showFaceImage(SdkCustomer sdkCustomer) {
        // Stores the path for the upload and return steps. A valid path is loaded from the image
        // host through the shared loader; otherwise a null URL leaves the default image.
        photoPath = sdkCustomer.getPhotoPath();
        if (StringUtils.isValidString(photoPath)) {
            faceNiv.setImageUrl("http://img.vendor.example" + photoPath, PosApplication.getImageLoader());
        } else {
            faceNiv.setImageUrl(null, PosApplication.getImageLoader());
        }
    }
}
