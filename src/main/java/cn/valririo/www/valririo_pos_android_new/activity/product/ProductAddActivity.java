/*
 * Shows a form that creates a product or, when an edit_product extra is passed, edits one, and
 * saves it to the server before writing it to the local product table. The barcode field drives
 * most of the flow: after typing stops for one second, a guess request fills in the name and
 * price. Loading an existing product or generating a random barcode suppresses that search, and on
 * save the barcode also becomes the product uid. Saving validates the form, builds a fresh
 * SdkProduct, and posts it. On a successful reply the product is stored locally, any picked photos
 * are uploaded, a cover image may be marked, and finally a success LoadingEvent carrying the save
 * request's tag is posted. Every reply reaches onHttpResponse through the bus and is routed by the
 * suffix of its tag.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CateDao;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ProductUnitDao;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.MultipartRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PhotoPickerActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.EditProductImageResponse;
import cn.valririo.www.vo.ProductUnitDto;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductGuess;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkSupplier;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 新增商品的界面
 */
public class ProductAddActivity extends BaseActivity {

    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.help_tv)
    TextView helpTv;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.tittle_dv)
    View tittleDv;
    @Bind(R.id.picture_mdf_ll)
    LinearLayout pictureMdfLl;
    @Bind(R.id.number_et)
    FormEditText numberEt;
    @Bind(R.id.generate_barcode)
    Button generateBarcode;
    @Bind(R.id.name_et)
    FormEditText nameEt;
    @Bind(R.id.category_tv)
    TextView categoryTv;
    @Bind(R.id.price_et)
    FormEditText priceEt;
    @Bind(R.id.buy_price_et)
    FormEditText buyPriceEt;
    @Bind(R.id.stock_et)
    FormEditText stockEt;
    @Bind(R.id.ext_cb)
    CheckBox extCb;
    @Bind(R.id.enable_cb)
    CheckBox enableCb;
    @Bind(R.id.enable_tv)
    TextView enableTv;
    @Bind(R.id.discount_cb)
    CheckBox discountCb;
    @Bind(R.id.customer_discount_tv)
    TextView customerDiscountTv;
    @Bind(R.id.wholesale_price_et)
    FormEditText wholesalePriceEt;
    @Bind(R.id.customer_price_et)
    FormEditText customerPriceEt;
    @Bind(R.id.pinyin_et)
    FormEditText pinyinEt;
    @Bind(R.id.supply_tv)
    TextView supplyTv;
    @Bind(R.id.mfg_date_tv)
    TextView mfgDateTv;
    @Bind(R.id.exp_date_tv)
    TextView expDateTv;
    @Bind(R.id.stock_max_et)
    FormEditText stockMaxEt;
    @Bind(R.id.stock_min_et)
    FormEditText stockMinEt;
    @Bind(R.id.desc_et)
    FormEditText descEt;
    @Bind(R.id.ext_info_ll)
    LinearLayout extInfoLl;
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
    @Bind(R.id.product_iv)
    NetworkImageView productIv;
    @Bind(R.id.picture_mdf_tv)
    TextView pictureMdfTv;
    @Bind(R.id.weight_cb)
    CheckBox weightCb;
    @Bind(R.id.weight_tv)
    TextView weightTv;
    @Bind(R.id.point_cb)
    CheckBox pointCb;
    @Bind(R.id.point_tv)
    TextView pointTv;
    @Bind(R.id.unit_tv)
    TextView unitTv;

    /**
     * Replaced on every barcode edit, so only the most recently scheduled search can fire.
     * onDestroy cancels it.
     */
    private Timer searchTimer;
    /**
     * The last guess the server returned for the typed barcode.
     */
    private SdkProductGuess productGuess;
    /**
     * One-shot flag. It is set just before the code itself writes the barcode field, so the text
     * change that follows does not start a guess search. The watcher clears it on the next change.
     */
    private boolean skipNextBarcodeSearch = false;
    /**
     * Holds the product being edited when the activity opens with edit_product. On save it is
     * replaced by the product built from the form, and the reply handler stores that one and links
     * uploaded images to it.
     */
    private SdkProduct sdkProduct;

    //用户选择的图片本地路径列表
    private ArrayList<String> selectedPhotoPaths;
    /**
     * Picker ids that come back with the paths. They are sent to the picker again so it can show
     * the current selection.
     */
    private ArrayList<Integer> selectedPhotoIds;
    //当前添加的商品携带的商品图片的本地路径
    private String coverImagePath;
    //当前添加的商品携带的商品图片服务器端的uid
    private long coverImageUid;
    /**
     * Set to true only in onCreate, and only when an edit_product extra was supplied. sdkProduct
     * is therefore non-null whenever this is true.
     */
    private boolean editMode = false;
    /**
     * Shown while the save request runs. It is dismissed directly when the save fails with a
     * network error.
     */
    private LoadingDialog loadingDialog;
    /**
     * Fetched on the first supplier click and reused afterwards. An empty reply leaves it empty,
     * so the next click asks the server again.
     */
    private SdkSupplier[] suppliers;
    private SdkSupplier selectedSupplier;
    /**
     * Saving is refused while this is null. It comes from the category_option extra, from the
     * edited product, or from the category popup.
     */
    private SdkCategoryOption selectedCategoryOption;
    /**
     * Only sent with the product when the extra section is on and a unit was chosen.
     */
    private SyncProductUnit selectedUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and views are bound before anything else, because every step below
        // touches bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_edit);
        ButterKnife.bind(this);
        registerBus();

        if (getIntent() != null) {
            // A preselected category can arrive from the caller. Its display name is shown as is,
            // without the parent prefix the category popup adds.
            selectedCategoryOption = (SdkCategoryOption) getIntent().getSerializableExtra("category_option");
            if (selectedCategoryOption != null) {
                categoryTv.setText(selectedCategoryOption.geteShopDisplayName());
            }

            // The text watcher is not attached yet, so this setText schedules no delayed search.
            // The guess is requested directly instead.
            String defaultBarcode = getIntent().getStringExtra("defaut_barcode");
            if (!TextUtils.isEmpty(defaultBarcode)) {
                numberEt.setText(defaultBarcode);
                guessProductByBarcode();
            }

            // Reading the product here does not switch on edit mode yet. That happens at the end
            // of onCreate, after all listeners are installed.
            sdkProduct = (SdkProduct) getIntent().getSerializableExtra("edit_product");
        }

        // Created before the watcher exists, because the watcher cancels and replaces this timer
        // on every change.
        searchTimer = new Timer("timer-search");


        // 根据商品名称生成各字的拼音首字母（大写）填入拼音框
        pinyinEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil2.printLong("pinyinEt hasFocus = " + hasFocus);
                // This runs each time the pinyin box gains focus and overwrites whatever it held.
                // Each character contributes the first letter of its first non-blank reading, or
                // the character itself when it has no reading. For example, 中国 gives zhong1 and
                // guo2, which become "ZG", while "A1" stays "A1".
                if (hasFocus && nameEt.length() > 0) {
                    String nameStr = nameEt.getText().toString();
                    LogUtil2.printLong("pinyinEt nameStr = " + nameStr);
                    char[] nameChars = nameStr.toCharArray();
                    // Every character appends exactly one character, so the name length is the
                    // final length.
                    StringBuilder pinyin = new StringBuilder(nameEt.length());
                    for (char c : nameChars) {
                        // Returns null for characters without a Hanyu Pinyin reading, such as
                        // digits and Latin letters. A character with several readings returns all
                        // of them, and only the first non-blank one is used.
                        String[] strs = PinyinHelper.toHanyuPinyinStringArray(c);
                        boolean saved = false;
                        if (strs != null && strs.length > 0) {
                            for (String str : strs) {
                                LogUtil2.printLong("str = " + str);
                                if (!StringUtils.isBlank(str)) {
                                    pinyin.append(str.charAt(0));
                                    saved = true;
                                    break;
                                }
                            }
                        }

                        // Characters with no usable reading are kept as they are, so the result
                        // stays the same length as the name.
                        if (!saved) {
                            pinyin.append(c);
                        }
                    }

                    LogUtil2.printLong("pinyinEt pinyin = " + pinyin);
                    pinyinEt.setText(pinyin.toString().toUpperCase());
                }
            }
        });

        extCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Locks or unlocks the optional fields. Unlocking calls
                // setFocusableInTouchMode(true), which also makes a view focusable again, and
                // locking calls setFocusable(false). Date fields and checkboxes are toggled
                // through clickability instead.
                extInfoLl.setEnabled(isChecked);
                if (isChecked) {
                    wholesalePriceEt.setFocusableInTouchMode(true);
                    customerPriceEt.setFocusableInTouchMode(true);
                    pinyinEt.setFocusableInTouchMode(true);
                    supplyTv.setEnabled(true);
                    unitTv.setEnabled(true);
                    stockMaxEt.setFocusableInTouchMode(true);
                    descEt.setFocusableInTouchMode(true);
                    stockMinEt.setFocusableInTouchMode(true);
                    mfgDateTv.setClickable(true);
                    expDateTv.setClickable(true);
                    discountCb.setClickable(true);
                    weightCb.setClickable(true);
                    pointCb.setClickable(true);
                    // In edit mode, a product that already has a base unit keeps its unit field
                    // disabled even when the section is unlocked.
                    if (editMode) {
                        if (sdkProduct.getBaseUnit() != null) {
                            unitTv.setEnabled(false);
                        }
                    }
                } else {
                    // The keyboard is hidden first so that no field that is about to be locked is
                    // left with an open editor.
                    KeyboardUtil.hideKeyboard(nameEt);
                    wholesalePriceEt.setFocusable(false);
                    customerPriceEt.setFocusable(false);
                    pinyinEt.setFocusable(false);
                    supplyTv.setEnabled(false);
                    unitTv.setEnabled(false);
                    stockMaxEt.setFocusable(false);
                    descEt.setFocusable(false);
                    stockMinEt.setFocusable(false);
                    mfgDateTv.setClickable(false);
                    expDateTv.setClickable(false);
                    discountCb.setClickable(false);
                    weightCb.setClickable(false);
                    pointCb.setClickable(false);
                }
            }
        });

        enableCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The label text mirrors the checkbox state. Calling setChecked from code, as
                // fillFormFromProduct does, updates it too.
                enableTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
            }
        });

        weightCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                weightTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
            }
        });

        discountCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                customerDiscountTv.setText(isChecked ? R.string.product_add_join : R.string.product_add_no_join);
            }
        });

        pointCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pointTv.setText(isChecked ? R.string.product_add_join : R.string.product_add_no_join);
            }
        });

        numberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Consumes the flag set by code that writes the barcode itself. Only the first
                // change after the flag is set is skipped.
                if (skipNextBarcodeSearch) {
                    skipNextBarcodeSearch = false;
                    return;
                }

                // No search is scheduled while the inherited isLoading flag is set, so edits made
                // while loading are ignored.
                if (isLoading) {
                    return;
                }

                LogUtil2.printLong("afterTextChanged = " + s);

                // Moves the caret to the end, for example after a guess has replaced the text. An
                // empty field has nothing to move past.
                if (s.length() != 0) {
                    numberEt.setSelection(numberEt.length());
                }

                // 输入停止1秒后再按条码查询商品
                searchTimer.cancel();
                // A cancelled Timer cannot schedule again, so a new one is created each time.
                // Clearing the field cancels any pending search without scheduling another.
                searchTimer = new Timer("timer-search");
                if (numberEt.length() > 0) {
                    searchTimer.schedule(new TimerTask() {
                        public void run() {
                            // The TimerTask runs on the timer's background thread, while
                            // guessProductByBarcode touches views and shows a loading state, so
                            // the call is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    guessProductByBarcode();
                                }
                            });
                        }
                    }, 1000);
                }
            }
        });

        // The form starts with the extra section off. In edit mode, fillFormFromProduct turns it
        // on again.
        extCb.setChecked(false);

        if (sdkProduct != null) {
            // editMode is set before the form is filled, so the extra-section listener fired from
            // fillFormFromProduct already sees edit mode.
            editMode = true;
            fillFormFromProduct();
        }


        if (editMode) {
            // Edit mode uses the edit-style placeholder for both the default and the error image
            // until loadProductImage sets a URL.
            productIv.setDefaultImageResId(ViewUtils.getProductBgRes(true));
            productIv.setErrorImageResId(ViewUtils.getProductBgRes(true));

            pictureMdfTv.setText(R.string.product_image_edit);
            backTv.setText(R.string.menu_product_edit);
            // Without the first cashier permission, the buy price field is disabled and its text
            // drawn in a transparent color, so the value is hidden. The stock field is hidden the
            // same way unless both of the other two permissions are granted.
            if (!GlobalState.checkCashierAuth(1376879633495704861L)) {
                buyPriceEt.setEnabled(false);
                buyPriceEt.setTextColor(getResources().getColor(R.color.transparent));
            }

            if (!GlobalState.checkCashierAuth(1369619075620456481L)
                    || !GlobalState.checkCashierAuth(1369619075620503731L)) {
                stockEt.setEnabled(false);
                stockEt.setTextColor(getResources().getColor(R.color.transparent));
            }
        } else {
            // A new product has no image yet. A null URL clears the view back to its default
            // image.
            productIv.setImageUrl(null, null);
        }
    }

    /**
     * Time of the last click that onClick accepted, shared by all handled ids.
     */
    private long lastClickTime = 0;

    @OnClick({R.id.cancel_btn,
            R.id.ok_btn,
            R.id.back_tv,
            R.id.help_tv,
            R.id.category_tv,
            R.id.exp_date_tv,
            R.id.generate_barcode,
            R.id.mfg_date_tv,
            R.id.picture_mdf_ll,
            R.id.supply_tv,
            R.id.unit_tv})
    public void onClick(View view) {
        // 防止快速重复点击
        if (System.currentTimeMillis() - lastClickTime < 200) {
            // Clicks less than 200 ms after the last accepted click are dropped without updating
            // the time. For example, with clicks at 1000 ms and 1150 ms, the second is ignored and
            // the stored time stays 1000.
            return;
        }

        lastClickTime = System.currentTimeMillis();

        int i = view.getId();
        if (i == R.id.cancel_btn) {
            cancelAndFinish();
        } else if (i == R.id.ok_btn) {
            boolean checkResult = true;
            // The non-short-circuit & makes every field's testValidity run, so each invalid field
            // shows its own error even after an earlier field has failed.
            checkResult = checkResult & numberEt.testValidity();
            LogUtil2.printLong("checkResult = " + checkResult);
            checkResult = checkResult & nameEt.testValidity();
            LogUtil2.printLong("checkResult = " + checkResult);
            checkResult = checkResult & priceEt.testValidity();
            LogUtil2.printLong("checkResult = " + checkResult);
            checkResult = checkResult & buyPriceEt.testValidity();
            LogUtil2.printLong("checkResult = " + checkResult);
            checkResult = checkResult & stockEt.testValidity();
            LogUtil2.printLong("checkResult = " + checkResult);

            // Optional fields are validated only when the section is on and the field is not
            // empty, so an empty optional field always passes.
            if (extCb.isChecked()) {

                if (wholesalePriceEt.length() > 0) {
                    checkResult = checkResult & wholesalePriceEt.testValidity();
                    LogUtil2.printLong("checkResult = " + checkResult);
                }

                if (customerPriceEt.length() > 0) {
                    checkResult = checkResult & customerPriceEt.testValidity();
                    LogUtil2.printLong("checkResult = " + checkResult);
                }

                if (pinyinEt.length() > 0) {
                    checkResult = checkResult & pinyinEt.testValidity();
                    LogUtil2.printLong("checkResult = " + checkResult);
                }

                if (stockMaxEt.length() > 0) {
                    checkResult = checkResult & stockMaxEt.testValidity();
                    LogUtil2.printLong("checkResult = " + checkResult);
                }

                if (stockMinEt.length() > 0) {
                    checkResult = checkResult & stockMinEt.testValidity();
                    LogUtil2.printLong("checkResult = " + checkResult);
                }

                if (descEt.length() > 0) {
                    checkResult = checkResult & descEt.testValidity();
                    LogUtil2.printLong("checkResult = " + checkResult);
                }
            }

            if (checkResult) {
                String barcodeStr = numberEt.getText().toString();
                // Duplicate barcodes are rejected unless the barcode is the edited product's own,
                // since the submitted uid comes from the barcode and would replace the other product.
                if ((!editMode || !barcodeStr.equals(sdkProduct.getBarcode())) && ProductDao.getInstance().existsBarcode(barcodeStr)) {
                    showShortToastById(R.string.has_same_barcode_product);
                    return;
                }

                // Checked after field validation, so a missing category is only reported once the
                // fields are valid.
                if (selectedCategoryOption == null) {
                    showShortToastById(R.string.select_category_first);
                    return;
                }

                // Production and expiry dates are compared as strings. This keeps date order
                // because both pickers write zero-padded year-month-day text. An expiry on the
                // same day as production passes.
                if (expDateTv.length() > 0) {
                    if (mfgDateTv.length() == 0) {
                        showShortToastById(R.string.set_mfg_date_first);
                        return;
                    } else if (expDateTv.getText().toString().compareTo(mfgDateTv.getText().toString()) < 0) {
                        showShortToastById(R.string.exp_less_than_mfg);
                        return;
                    }
                }

                // The old product is kept for the change logs and attribute copy below, because
                // sdkProduct is replaced by a fresh object.
                SdkProduct oldSdkProduct = sdkProduct;
                SdkProduct.ProductSetting ps = new SdkProduct.ProductSetting();
                // The weighing flag lives in the print settings object, and that object is only
                // attached to the product when the extra section is on.
                ps.setIsWeighing(weightCb.isChecked() ? 1 : 0);

                if (editMode) {
                    // In edit mode, printer choices stored for the product are carried over. Each
                    // comma-separated uid string becomes a Long array, so "3,7" gives {3, 7}.
                    List<SyncCate> cates = CateDao.getInstance().queryCates("productUid=?", new String[]{sdkProduct.getUid() + ""});
                    if (cates.size() > 0) {
                        // 01. 商品设置-》打印小票
                        String printerUids = cates.get(0).getPrinterUids();
                        if (!TextUtils.isEmpty(printerUids)) {
                            String[] pus = printerUids.split(",");
                            Long[] ids = new Long[pus.length];
                            for (int i2 = 0; i2 < pus.length; i2++) {
                                ids[i2] = Long.parseLong(pus[i2]);
                            }
                            ps.setPrinterUids(ids);
                        }

                        // 02. 商品设置-》打印标签
                        String labelPrinterUids = cates.get(0).getLabelPrinterUids();
                        if (!TextUtils.isEmpty(labelPrinterUids)) {
                            String[] lpus = labelPrinterUids.split(",");
                            Long[] ids = new Long[lpus.length];
                            for (int i2 = 0; i2 < lpus.length; i2++) {
                                ids[i2] = Long.parseLong(lpus[i2]);
                            }
                            ps.setLabelPrinterUids(ids);
                        }
                    }
                }


                // The uid is derived from the barcode, so saving the same barcode always targets
                // the same product uid.
                long uid = NumberUtil.parseLong(barcodeStr);
                sdkProduct = new SdkProduct(uid);

                BigDecimal sellPrice = NumberUtil.parseDecimal(priceEt.getText().toString());
                BigDecimal buyPrice = NumberUtil.parseDecimal(buyPriceEt.getText().toString());
                BigDecimal stock = NumberUtil.parseDecimal(stockEt.getText().toString());
                if (oldSdkProduct != null) {
                    // Runs before the setters below, so the form values overwrite anything it sets
                    // on the new product.
                    oldSdkProduct.copyAttributes(sdkProduct);

                    // compareTo ignores scale, so a price changed only from 10.0 to 10.00 counts
                    // as equal and is not logged.
                    if (sellPrice.compareTo(oldSdkProduct.getSellPrice()) != 0) {
                        OperateLogger.logSellPriceChange(oldSdkProduct.getBarcode(),
                                NumberUtil.formatDecimal(oldSdkProduct.getSellPrice()), NumberUtil.formatDecimal(sellPrice));
                    }

                    if (buyPrice.compareTo(oldSdkProduct.getBuyPrice()) != 0) {
                        OperateLogger.logPurchasePriceChange(oldSdkProduct.getBarcode(),
                                NumberUtil.formatDecimal(oldSdkProduct.getBuyPrice()), NumberUtil.formatDecimal(buyPrice));
                    }

                    if (stock.compareTo(oldSdkProduct.getStock()) != 0) {
                        OperateLogger.logStockChange(oldSdkProduct.getBarcode(),
                                NumberUtil.formatDecimal(oldSdkProduct.getStock()), NumberUtil.formatDecimal(stock));
                    }
                }

                sdkProduct.setBarcode(barcodeStr);
                sdkProduct.setName(nameEt.getText().toString());
                sdkProduct.setSdkCategory(selectedCategoryOption.getSdkCategory());
                sdkProduct.setSellPrice(sellPrice);
                sdkProduct.setBuyPrice(buyPrice);
                sdkProduct.setStock(stock);
                // Customer discount defaults to on and is overridden only when the extra section
                // is on.
                sdkProduct.setIsCustomerDiscount(1);
                sdkProduct.setEnable(enableCb.isChecked() ? 1 : 0);


                if (extCb.isChecked()) {
                    sdkProduct.setIsCustomerDiscount(discountCb.isChecked() ? 1 : 0);
                    // An empty customer price falls back to the sell price, which was set just
                    // above.
                    if (customerPriceEt.length() > 0) {
                        sdkProduct.setCustomerPrice(NumberUtil.parseDecimal(customerPriceEt.getText().toString()));
                    } else {
                        sdkProduct.setCustomerPrice(sdkProduct.getSellPrice());
                    }

                    if (pinyinEt.length() > 0) {
                        sdkProduct.setPinyin(pinyinEt.getText().toString());
                    }

                    if (mfgDateTv.length() > 0) {
                        sdkProduct.setProductionDate(mfgDateTv.getText().toString());
                    }

                    // The earlier check guarantees a production date whenever an expiry date is
                    // set. If either date fails to parse, the shelf life is left unset.
                    if (expDateTv.length() > 0) {
                        String startDate = mfgDateTv.getText().toString();
                        String endDate = expDateTv.getText().toString();
                        try {
                            int shelfLife = DateUtils.daysBetween(startDate, endDate);
                            sdkProduct.setShelfLife(shelfLife);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    if (stockMaxEt.length() > 0) {
                        sdkProduct.setMaxStock(NumberUtil.parseDecimal(stockMaxEt.getText().toString()));
                    }

                    if (stockMinEt.length() > 0) {
                        sdkProduct.setMinStock(NumberUtil.parseDecimal(stockMinEt.getText().toString()));
                    }

                    if (descEt.length() > 0) {
                        sdkProduct.setDescription(descEt.getText().toString());
                    }

                    // Supplier, wholesale price, print settings and points are sent only from the
                    // extra section. With the section off, the branch below sets points to on.
                    sdkProduct.setSdkSupplier(selectedSupplier);
                    sdkProduct.setSellPrice2(NumberUtil.parseDecimal(wholesalePriceEt.getText().toString()));
                    sdkProduct.setPrintProductSetting(ps);
                    sdkProduct.setIsPoint(pointCb.isChecked() ? 1 : 0);
                    // Units are rebuilt only when a unit was picked in this session. Otherwise the
                    // product carries no unit list from this form.
                    if (selectedUnit != null) {
                        ProductUnitDto productUnitDto = new ProductUnitDto();
                        sdkProduct.setProductUnits(productUnitDto.getBaseProductUnitDtoList(sdkProduct, selectedUnit));
                    }
                } else {
                    // With the section off, the customer price simply equals the sell price.
                    sdkProduct.setCustomerPrice(sdkProduct.getSellPrice());
                    sdkProduct.setIsPoint(1);
                }

                // A new product gets a creation time and an edited one gets an update time. Only
                // one of the two is set.
                if (!editMode) {
                    sdkProduct.setCreatedDatetime(DateUtils.getNowDateTimeString());
                } else {
                    sdkProduct.setUpdatedDatetime(DateUtils.getNowDateTimeString());
                }

                // The product built here stays in the sdkProduct field, and that is what the
                // success reply stores locally.
                submitProduct(sdkProduct);
            }
        } else if (i == R.id.back_tv) {
            KeyboardUtil.hideKeyboard(nameEt);
            cancelAndFinish();
        } else if (i == R.id.help_tv) {
            ViewUtils.showToast(ProductAddActivity.this, R.string.help_hint);
        } else if (i == R.id.mfg_date_tv) {
            // The picker opens at the field's date when one is set, otherwise at today. Calendar
            // months are 0-based, so 1 is subtracted here and added back in onDateSet. A
            // NumberFormatException keeps whichever parts were parsed before it.
            String mfgDate = mfgDateTv.getText().toString();
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            try {
                if (!StringUtils.isBlank(mfgDate)) {
                    String[] dateArray = mfgDate.split("-");
                    year = Integer.parseInt(dateArray[0]);
                    month = Integer.parseInt(dateArray[1]) - 1;
                    day = Integer.parseInt(dateArray[2]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    final DecimalFormat yearFormat = new DecimalFormat("0000");
                    final DecimalFormat monthFormat = new DecimalFormat("00");
                    // The date is written zero-padded, so for example monthOfYear 0 and dayOfMonth
                    // 5 give "-01-05" after the year. The save-time string comparison depends on
                    // this padding.
                    mfgDateTv.setText(yearFormat.format(year) + "-" + monthFormat.format((monthOfYear + 1)) + "-" + monthFormat.format(dayOfMonth));
                }
            }, year, month, day);
            datePickerDialog.setTitle(getString(R.string.mfg_date));
            datePickerDialog.show();
        } else if (i == R.id.exp_date_tv) {
            // Works like the production date picker, except that parsing is attempted only when
            // the field is not blank.
            String expDate = expDateTv.getText().toString();
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            if (!StringUtils.isBlank(expDate)) {
                try {
                    String[] dateArray = expDate.split("-");
                    year = Integer.parseInt(dateArray[0]);
                    month = Integer.parseInt(dateArray[1]) - 1;
                    day = Integer.parseInt(dateArray[2]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    final DecimalFormat yearFormat = new DecimalFormat("0000");
                    final DecimalFormat monthFormat = new DecimalFormat("00");
                    expDateTv.setText(yearFormat.format(year) + "-" + monthFormat.format((monthOfYear + 1)) + "-" + monthFormat.format(dayOfMonth));
                }
            }, year, month, day);
            datePickerDialog.setTitle(getString(R.string.exp_date));
            datePickerDialog.show();
        } else if (i == R.id.category_tv) {
            KeyboardUtil.hideKeyboard(numberEt);
            // The popup opens with the current option preselected. Its result replaces the option
            // and the label.
            PopupProductCategorySelector popupProductCategorySelector = PopupProductCategorySelector.newInstance(selectedCategoryOption);
            popupProductCategorySelector.setListener(new PopupProductCategorySelector.OnCategorySelectedListener() {
                @Override
                public void onCategorySelected(SdkCategoryOption sco) {
                    selectedCategoryOption = sco;

                    // The label shows "Parent>Child" when the category's parent is found in the
                    // local table. A top-level category (parent uid null or 0) or a parent that
                    // cannot be found shows the option name alone.
                    if (selectedCategoryOption.getSdkCategory() != null) {
                        Long parentCateUid = selectedCategoryOption.getSdkCategory().getParentUid();
                        if (parentCateUid == null || parentCateUid == 0) {
                            categoryTv.setText(selectedCategoryOption.geteShopDisplayName());
                        } else {
                            List<SdkCategory> parentCates = CategoryDao.getInstance().queryCategories("uid=?", new String[]{parentCateUid + ""});
                            SdkCategory parentCate = null;
                            if (parentCates.size() > 0) {
                                parentCate = parentCates.get(0);
                            }

                            if (parentCate == null) {
                                categoryTv.setText(selectedCategoryOption.geteShopDisplayName());
                            } else {
                                categoryTv.setText(parentCate.getName() + ">" + selectedCategoryOption.geteShopDisplayName());
                            }
                        }
                    } else {
                        categoryTv.setText(selectedCategoryOption.geteShopDisplayName());
                    }

                }
            });
            addFragment(popupProductCategorySelector);

        } else if (i == R.id.picture_mdf_ll) {
            // An edited product manages its images in a fragment that works on the stored product.
            // A new product only collects local photos, which are uploaded after it is saved.
            if (editMode) {
                KeyboardUtil.hideKeyboard(nameEt);
                ProductImageEditFragment pf = new ProductImageEditFragment();
                Bundle args = new Bundle();
                args.putSerializable("edit_product", sdkProduct);
                pf.setArguments(args);
                addFragment(pf);
            } else {
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                // The picker shows five columns and allows up to four photos, and its result comes
                // back to onActivityResult under request code 1111.
                intent.putExtra("column", 5);
                intent.putExtra("MAX_COUNT", 4);
                intent.putExtra("SHOW_CAMERA", true);
                intent.putExtra("SHOW_GIF", true);
                intent.putExtra("SELECTED_PHOTOS", selectedPhotoPaths);
                intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds);
                startActivityForResult(intent, 1111);
            }
        } else if (i == R.id.unit_tv) {
            ArrayList<SyncProductUnit> availableUnits = ProductUnitDao.getInstance().queryEnabledProductUnits();
            // Units cannot be created here. If no enabled unit exists, the user is told to add one
            // in the cloud and no dialog opens.
            if (!ListUtil.isNotEmpty(availableUnits)) {
                showShortToastText("请先到云端添加单位");
                return;
            }

            ProductUnitSelectorDialog unitSelectorDialog = ProductUnitSelectorDialog.Factory.newInstance(availableUnits, selectedUnit);
            unitSelectorDialog.setOnDataGetListener(new ProductUnitSelectorDialog.OnUnitSelectedListener() {
                @Override
                public void onUnitSelected(SyncProductUnit data) {
                    // A null selection keeps the previously chosen unit.
                    if (data != null) {
                        selectedUnit = data;
                        unitTv.setText(selectedUnit.getName());
                    }
                }
            });
            addFragment(unitSelectorDialog);
        } else if (i == R.id.generate_barcode) {
            // The flag is set before setText, so the generated barcode does not trigger a guess
            // search.
            skipNextBarcodeSearch = true;
            long uid = NumberUtil.generateRandomBarcode();
            numberEt.setText(uid + "");
            numberEt.setSelection(numberEt.length());
        } else if (i == R.id.supply_tv) {
            // Suppliers are fetched only once. Later clicks open the selector from the cached
            // list.
            if (suppliers != null && suppliers.length > 0) {
                showSupplierSelector();
            } else {
                requestSuppliers();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pendingCount is set to 1 when a save failed with a network error while the activity was
        // not active. The warning is shown once on return and the count is reset.
        if (pendingCount == 1) {
            NetWarningDialog.newInstance().showInActivity(this);
            pendingCount = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 matches the photo picker request. A cancelled pick keeps the earlier selection.
        if (requestCode == 1111 && resultCode == RESULT_OK && data != null) {
            selectedPhotoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
            if (ListUtil.isNotEmpty(selectedPhotoPaths)) {
                for (String path : selectedPhotoPaths) {
                    LogUtil2.printLong("path = " + path);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 4 decodes at a quarter of the width and height, which is one
                // sixteenth of the pixels, because only the first photo is shown as a preview.
                options.inSampleSize = 4;

                Bitmap bitmap = BitmapFactory.decodeFile(selectedPhotoPaths.get(0), options);
                productIv.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Deletes every external MediaStore image whose description is "valririoCropCover". It runs from
     * onDestroy, and the cursor is closed even when nothing matched.
     */
    private void deleteCropCoverImages() {
        final String[] projection = new String[]{MediaStore.Images.Media._ID};
        final String[] args = new String[]{"valririoCropCover"};
        final Uri externalImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver resolver = getContentResolver();
        Cursor imagesCursor = resolver.query(externalImagesUri, projection, MediaStore.Images.Media.DESCRIPTION + " = ?", args, null);
        if (imagesCursor != null) {
            // Each matching row is deleted through its id-based content URI while the cursor walks
            // the query result.
            if (imagesCursor.getCount() > 0) {
                imagesCursor.moveToFirst();
                while (!imagesCursor.isAfterLast()) {
                    final long id = imagesCursor.getLong(imagesCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    resolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
                    imagesCursor.moveToNext();
                }
            }
            imagesCursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so no pending barcode search runs after the views are gone.
        searchTimer.cancel();
        deleteCropCoverImages();
        super.onDestroy();
    }

    /**
     * Sends a one-element product list to the insert-or-update endpoint. The shared extras are
     * copied into a new map so this request's entries do not change them. The tag ends in
     * add_product, and both onHttpResponse and notifySaveResult rely on that suffix.
     */
    private void submitProduct(SdkProduct sdkProduct) {
        String productAddUrl = ApiUrlConfig.buildApiUrl("auth/pad/products/insertorupdate/");
        Map<String, Object> formParams = new HashMap<>(ApiUrlConfig.extras);
        List<SdkProduct> sdkProducts = new ArrayList<>(1);
        sdkProducts.add(sdkProduct);
        formParams.put("sdkProducts", sdkProducts);
        String requestTag = tag + "add_product";
        ApiRequest request = new ApiRequest(productAddUrl, formParams, null, requestTag);
        PosApplication.getRequestQueue().add(request);
        // The tag is registered so that onHttpResponse accepts the reply.
        addRequestTag(requestTag);

        // The loading dialog is keyed to the same tag as the request.
        loadingDialog = LoadingDialog.newInstance(requestTag, ViewUtils.getString(R.string.add_product_ing));
        loadingDialog.showInActivity(this);
    }

    private void uploadSelectedImages() {
        String barcodeStr = numberEt.getText().toString();
        // Every selected photo is queued at once under the same tag. Each successful reply removes
        // one entry from selectedPhotoPaths, which is how the handler knows when all uploads are
        // done.
        for (String path : selectedPhotoPaths) {
            //图片的上传
            uploadProductImage(barcodeStr, path);
        }
    }

    /**
     * Uploads one local image file for a barcode. GlobalState.valririoAccount must already be set,
     * since its account goes into the query string.
     */
    private void uploadProductImage(String barcode, String picName) {
        String uploadUrl = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/image/sendproductimage");
        // The barcode goes in both the query string and the form fields. GlobalState.valririoAccount
        // must already be set.
        String params = "barcode=" + barcode + "&account=" + GlobalState.valririoAccount.getAccount();
        String url = uploadUrl + "?" + params;

        Map<String, Object> formParams = new HashMap<>(ApiUrlConfig.extras);
        formParams.put("barcode", barcode);
        String requestTag = tag + "uploadImage";
        MultipartRequest<EditProductImageResponse> request = new MultipartRequest<>(url, formParams, EditProductImageResponse.class, requestTag, params);
        // The file at picName is sent as the multipart part named uploadImage, with a fixed file
        // name and JPEG type.
        request.setFileInfo("uploadImage", "uploadImage.jpg", picName, "image/jpg");
        PosApplication.getRequestQueue().add(request);
        addRequestTag(requestTag);
    }

    private void requestSuppliers() {
        // A loading state is shown until the supplier reply arrives. Both the success and failure
        // branches of the reply handler dismiss it.
        showDefaultLoading();

        String url = ApiUrlConfig.buildApiUrl("auth/suppliers/get/");
        Map<String, Object> formParams = new HashMap<>(ApiUrlConfig.extras);
        String requestTag = tag + "getSupplier";
        ApiRequest request = new ApiRequest<>(url, formParams, SdkSupplier[].class, requestTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(requestTag);
    }

    private void showSupplierSelector() {
        // The selector opens with the current supplier marked. Picking one updates the field and
        // its label.
        PopupProductSupplierSelector popupProductSupplierSelector = PopupProductSupplierSelector.newInstance(suppliers, selectedSupplier);
        popupProductSupplierSelector.setResultCallback(new PopupProductSupplierSelector.OnSupplierSelectedListener() {
            @Override
            public void onSupplierSelected(SdkSupplier sdkSupplier) {
                selectedSupplier = sdkSupplier;
                supplyTv.setText(selectedSupplier.getName());
            }
        });
        addFragment(popupProductSupplierSelector);
    }

    /**
     * Posts a success event carrying the save request's tag, with an edit or add message depending
     * on the mode. It is called when the save has no photos, when the last upload finishes without
     * a cover, after the cover update, and on upload or cover failure.
     */
    private void notifySaveResult() {
        String requestTag;
        requestTag = tag + "add_product";
        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(requestTag);
        loadingEvent.setStatus(LoadingEvent.STATUS_SUCCESS);
        loadingEvent.setType(LoadingEvent.TYPE_NONE);
        if (editMode) {
            loadingEvent.setMsg(ViewUtils.getString(R.string.product_edit_success));
        } else {
            loadingEvent.setMsg(ViewUtils.getString(R.string.add_product_success));
        }

        BusProvider.getInstance().post(loadingEvent);
    }

    /**
     * Replies whose tag this activity did not register are ignored. Branches match on a tag suffix
     * with contains, and both the success and failure paths check every suffix.
     */
    @Subscribe
    public void onHttpResponse(ApiRespondData respondData) {
        String tag = respondData.getTag();
        LogUtil2.printLong("data.tag = " + tag + ", isSuccess = " + respondData.isSuccess());
        if (requestTags.contains(tag)) {
            if (respondData.isSuccess()) {
                // Any network error deferred from an earlier failed save is dropped once a request
                // succeeds.
                pendingCount = 0;
                if (tag.contains("add_product")) {
                    // The product is written to the local table only after the server has accepted
                    // it.
                    ProductDao.getInstance().saveProduct(sdkProduct);

                    if (ListUtil.isNotEmpty(selectedPhotoPaths)) {
                        // The first picked photo is the cover candidate, matching the preview
                        // shown in onActivityResult.
                        coverImagePath = selectedPhotoPaths.get(0);
                        LogUtil2.logError("dev", "add coverImagePath =" + coverImagePath);
                        uploadSelectedImages();
                    } else {
                        notifySaveResult();
                    }
                }

                if (tag.contains("getSupplier")) {
                    // An empty supplier list tells the user to add a supplier first, and leaves
                    // the list empty so the next click fetches it again.
                    suppliers = (SdkSupplier[]) respondData.getResult();
                    if (suppliers == null || suppliers.length == 0) {
                        showShortToastById(R.string.add_supplier_first);
                    } else {
                        showSupplierSelector();
                    }
                    dismissLoading();
                }

                if (tag.contains("uploadImage")) {
                    EditProductImageResponse imageResponse = (EditProductImageResponse) respondData.getResult();
                    SdkProductImage sdkProductImage = new SdkProductImage(imageResponse.getUid());
                    sdkProductImage.setPath(imageResponse.getImagePath());
                    sdkProductImage.setBarcode(sdkProduct.getBarcode());
                    sdkProductImage.setProductName(sdkProduct.getName());
                    sdkProductImage.setSdkProduct(sdkProduct);

                    ProductImageDao.getInstance().insert(sdkProductImage);

                    LogUtil2.logError("dev", "data.requestJsonStr =" + respondData.getRequestJsonStr());
                    String coverImagePathv = coverImagePath;
                    // The cover uid is taken from the reply whose request string equals the cover
                    // photo's path.
                    if (coverImagePathv != null && coverImagePathv.equals(respondData.getRequestJsonStr())) {
                        coverImageUid = imageResponse.getUid();
                    }

                    // 所有图片上传完成后再设置封面
                    selectedPhotoPaths.remove(0);
                    if (ListUtil.isEmpty(selectedPhotoPaths)) {
                        if (coverImageUid > 0) {
                            updateCoverImage(coverImageUid);
                        } else {
                            notifySaveResult();
                        }
                    }

                } else if (tag.contains("guessProduct")) {
                    productGuess = (SdkProductGuess) respondData.getResult();
                    fillFromGuess(productGuess);
                    dismissLoading();
                } else if (tag.contains("updateProductImages")) {
                    notifySaveResult();
                }
            } else {
                if (tag.contains("add_product")) {
                    // A server-side rejection posts a fail event with the server's messages. A
                    // network error instead dismisses the dialog and shows a warning, or sets
                    // pendingCount so onResume shows the warning later.
                    if (respondData.getVolleyError() == null) {
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(LoadingEvent.STATUS_FAIL);
                        loadingEvent.setType(LoadingEvent.TYPE_NONE);
                        loadingEvent.setMsg(respondData.getAllErrorMessage());
                        BusProvider.getInstance().post(loadingEvent);
                    } else {
                        if (active) {
                            loadingDialog.dismissAllowingStateLoss();
                            if (active) {
                                NetWarningDialog.newInstance().showInActivity(ProductAddActivity.this);
                            } else {
                                showShortToastById(R.string.net_error_warning);
                            }
                        } else {
                            pendingCount = 1;
                        }
                    }
                } else {
                    // Any other failing request clears the loading state and shows either the
                    // server message or a network warning.
                    dismissLoading();
                    if (respondData.getVolleyError() == null) {
                        showShortToastText(respondData.getAllErrorMessage());
                    } else if (active) {
                        NetWarningDialog.newInstance().showInActivity(ProductAddActivity.this);
                    } else {
                        showShortToastById(R.string.net_error_warning);
                    }
                }

                // The product itself was already saved, so a failed upload still reports the save
                // after the failure toast.
                if (tag.contains("uploadImage")) {
                    showShortToastById(R.string.upload_image_fail);
                    notifySaveResult();
                }

                if (tag.contains("guessProduct")) {
                    showShortToastById(R.string.guess_product_error);
                }

                if (tag.contains("updateProductImages")) {
                    notifySaveResult();
                }
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        // Success callbacks from the image fragment's add or delete call onBackPressed and then
        // reload the cover image. Any other success callback, including the one from the save,
        // finishes the activity.
        if (loadingEvent.getCallBackCode() == LoadingEvent.CALL_BACK_SUCCESS) {
            if (loadingEvent.getTag().contains("AddProductImages") || loadingEvent.getTag().contains("delProductImages")) {
                onBackPressed();
                loadProductImage();
            } else {
                finish();
            }
        }
    }

    private void guessProductByBarcode() {
        String url = ApiUrlConfig.buildApiUrl("auth/pad/productguess/get/");
        Map<String, Object> formParams = new HashMap<>(ApiUrlConfig.extras);
        // The barcode is read when the request is built, which is after the one-second delay when
        // the call comes from the watcher.
        formParams.put("barcode", numberEt.getText().toString());
        ApiRequest request = new ApiRequest(url, formParams, SdkProductGuess.class, tag + "guessProduct");
        PosApplication.getRequestQueue().add(request);
        addRequestTag(tag + "guessProduct");
        // The guess reply handler dismisses this loading state only after fillFromGuess has run.
        showLoadingRes(R.string.guess_product);
    }

    private void fillFromGuess(SdkProductGuess productGuess) {
        if (productGuess != null) {
            // onHttpResponse calls this before dismissLoading. The barcode written here passes
            // through the watcher, which only moves the caret if no search is scheduled.
            numberEt.setText(productGuess.getBarcode());
            nameEt.setText(productGuess.getProductName());
            priceEt.setText(NumberUtil.formatDecimal(productGuess.getSellPrice()));
            numberEt.setSelection(numberEt.length());
        }
    }

    private void fillFormFromProduct() {
        // The flag is set before the barcode is written, so loading an existing product does not
        // start a guess search.
        skipNextBarcodeSearch = true;
        numberEt.setText(sdkProduct.getBarcode());
        numberEt.setSelection(sdkProduct.getBarcode().length());
        // The generate button is hidden in edit mode, so a random barcode is never offered for an
        // existing product.
        generateBarcode.setVisibility(View.GONE);
        nameEt.setText(sdkProduct.getName());
        SdkCategory sdkCategory = sdkProduct.getSdkCategory();
        if (sdkCategory != null) {
            // A category option is rebuilt from the product's category, so saving works without
            // opening the popup. The label shows only the category name, with no parent prefix.
            selectedCategoryOption = new SdkCategoryOption();
            selectedCategoryOption.setCategoryUid(sdkProduct.getCategoryUid());
            selectedCategoryOption.setSdkCategory(sdkCategory);
            categoryTv.setText(sdkCategory.getName());
        }

        BigDecimal sellPrice = sdkProduct.getSellPrice();
        if (sellPrice != null) {
            priceEt.setText(NumberUtil.formatDecimal(sellPrice));
        }

        BigDecimal buyPrice = sdkProduct.getBuyPrice();
        if (buyPrice != null) {
            buyPriceEt.setText(NumberUtil.formatDecimal(buyPrice));
        }

        BigDecimal stock = sdkProduct.getStock();
        if (stock != null) {
            stockEt.setText(NumberUtil.formatDecimal(stock));
        }

        // Turning the section on fires the extra-section listener, which unlocks the optional
        // fields. Because editMode is already true, it keeps the unit disabled when the product
        // has a base unit.
        extCb.setChecked(true);
        enableCb.setChecked(sdkProduct.getEnable() == 1);
        discountCb.setChecked(sdkProduct.getIsCustomerDiscount() == 1);
        weightCb.setChecked(sdkProduct.isWeighting());
        // A product with no points flag stored counts as joined.
        pointCb.setChecked(sdkProduct.getIsPoint() == null || sdkProduct.getIsPoint() == 1);

        BigDecimal sellPrice2 = sdkProduct.getSellPrice2();
        if (sellPrice2 != null) {
            wholesalePriceEt.setText(NumberUtil.formatDecimal(sellPrice2));
        }

        BigDecimal customerPrice = sdkProduct.getCustomerPrice();
        if (customerPrice != null) {
            customerPriceEt.setText(NumberUtil.formatDecimal(customerPrice));
        }

        if (sdkProduct.getPinyin() != null) {
            pinyinEt.setText(sdkProduct.getPinyin());
        }

        selectedSupplier = sdkProduct.getSdkSupplier();
        if (selectedSupplier != null) {
            supplyTv.setText(selectedSupplier.getName());
        }

        String mfgDateStr = sdkProduct.getProductionDate();
        if (mfgDateStr != null) {
            mfgDateTv.setText(mfgDateStr);
            // The expiry date is not stored. It is rebuilt as the production date plus the shelf
            // life in days, and only when the shelf life is positive.
            int shelfLife = sdkProduct.getShelfLife();
            if (shelfLife > 0) {
                String expDateStr = DateUtils.addDaysToDate(mfgDateStr, shelfLife);
                if (expDateStr != null) {
                    expDateTv.setText(expDateStr);
                }
            }
        }

        BigDecimal stockMax = sdkProduct.getMaxStock();
        if (stockMax != null) {
            stockMaxEt.setText(NumberUtil.formatDecimal(stockMax));
        }

        BigDecimal stockMin = sdkProduct.getMinStock();
        if (stockMin != null) {
            stockMinEt.setText(NumberUtil.formatDecimal(stockMin));
        }

        String desc = sdkProduct.getDescription();
        if (desc != null) {
            descEt.setText(desc);
        }

        // The cover image is loaded from the local image table for this barcode. The base unit
        // label is set afterwards.
        loadProductImage();
        SdkProductUnit baseSdkUnit = sdkProduct.getBaseUnit();
        if (baseSdkUnit != null) {
            unitTv.setText(baseSdkUnit.getSyncProductUnit().getName());
        }
    }

    private void loadProductImage() {
        // The first image is the default. Any later image with a non-empty path and the cover flag
        // replaces it, so when several are marked as cover, the last one wins.
        List<SdkProductImage> productImages = ProductImageDao.getInstance().query("barcode=?", new String[]{sdkProduct.getBarcode()});

        // 默认取第一张，有封面图时取封面图
        SdkProductImage coverImage = null;
        if (productImages.size() > 0) {
            coverImage = productImages.get(0);
            coverImage.setPath(ImageFileUtils.normalizePath(coverImage.getPath()));

            for (SdkProductImage si : productImages) {
                if (!TextUtils.isEmpty(si.getPath()) && si.getIsCover() == 1) {
                    si.setPath(ImageFileUtils.normalizePath(si.getPath()));
                    coverImage = si;
                }
            }
        }

        if (coverImage != null && coverImage.getPath() != null) {
            // The image URL is the store image base followed by the normalized path. An image
            // without a path leaves the placeholder in place.
            String coverImageUrl = ApiUrlConfig.getStoreImageUrl() + coverImage.getPath();
            productIv.setImageUrl(coverImageUrl, PosApplication.getImageLoader());
        }
    }

    /**
     * Marks the uploaded image with the given uid as the product cover. Its reply leads to
     * notifySaveResult whether it succeeds or fails.
     */
    private void updateCoverImage(long newImageUid) {
        String requestTag = tag + "updateProductImages";
        String url = ApiUrlConfig.storeApiUrl + "pos/v1/image/updateProductImage";
        HashMap<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("productImageUid", newImageUid);
        params.put("isCover", true);
        ApiRequest request = new ApiRequest(url, params, null, requestTag);
        PosApplication.getRequestQueue().add(request);
        addRequestTag(requestTag);
    }

}
