/*
 * Shows and edits one checkout cart line in a detail panel: quantity, price or percentage
 * discount, attribute tags, guiders, remark, gift and an optional pet follow-up reminder. On
 * confirm it writes the edits back into the Product and hands it to the cart, a combo group or the
 * hosting MainActivity. onCreateView reads the Product from the arguments, loads tags and related
 * variants, may start a scale, and calls refreshViews. refreshViews fills the widgets and installs
 * text watchers that keep price, discount and subtotal in step, guarded by the calculating flag.
 * Taps and hardware keys all go through onClick, whose add_ll case validates and saves, and
 * several branches open a CashierAuthDialog and re-enter onClick once authorised. Scale readings,
 * tag refreshes, case stock updates and HTTP replies arrive as Otto bus events and update the same
 * fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ProductReminderDao;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaseProductItemEvent;
import cn.valririo.www.otto.ComboProductEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.CashierAuthDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.toolbox.NetworkImageView;

import hardware.scale.ScaleFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Create instances through newInstance so the product and position travel in the arguments bundle.
 * onCreateView reads both from there and overwrites anything set earlier through setProduct or
 * setPosition.
 */
public class ProductDetailFragment extends BaseFragment {
    private Product product;
    private SdkProduct sdkProduct;

    /**
     * -1 means a new line is being added. A value of 0 or more is the index of an existing cart
     * line being modified, which changes the confirm text to modify and puts a number in front of
     * the title.
     */
    private int position;
    /**
     * The pattern always shows the trailing separator, so position 0 is rendered as 01. and
     * position 11 as 12. in front of the product name.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00.");

    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.detail_rl)
    RelativeLayout detailRl;
    @Bind(R.id.close_ll)
    LinearLayout closeLl;
    @Bind(R.id.add_tv)
    TextView addTv;
    @Bind(R.id.picture_iv)
    NetworkImageView pictureIv;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.price_symbol_tv)
    TextView priceSymbolTv;
    @Bind(R.id.percent_symbol_tv)
    TextView percentSymbolTv;
    @Bind(R.id.qty_et)
    TextView qtyEt;
    @Bind(R.id.discount_tv)
    TextView discountEt;
    @Bind(R.id.add_ib)
    ImageButton addIb;
    @Bind(R.id.subtract_ib)
    ImageButton subtractIb;
    @Bind(R.id.peeling_tv)
    TextView peelingTv;
    @Bind(R.id.stock_tv)
    TextView stockTv;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.add_ll)
    LinearLayout addLl;
    @Bind(R.id.tag_rcv)
    RecyclerView tagRcv;
    @Bind(R.id.price_et)
    TextView priceEt;
    @Bind(R.id.clear_tv)
    TextView clearTv;
    @Bind(R.id.stock_ll)
    LinearLayout stockLl;
    @Bind(R.id.subtotal_tv)
    TextView subtotalTv;
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.original_subtotal_tv)
    TextView originalPriceTv;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.divider)
    View divider;
    @Bind(R.id.price_after_discount_tv)
    TextView priceAfterDiscountTv;
    @Bind(R.id.time_unit_tv)
    TextView timeUnitTv;
    @Bind(R.id.price_ll)
    LinearLayout priceLl;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    @Bind(R.id.qty_ll)
    LinearLayout qtyLl;
    @Bind(R.id.qty_rl)
    RelativeLayout qtyRl;
    @Bind(R.id.symbol_tv)
    TextView symbolTv;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.remark_tv)
    TextView remarkEt;
    @Bind(R.id.sell_price_time_unit_tv)
    TextView sellPriceTimeUnitTv;
    @Bind(R.id.discount_switch_tv)
    TextView discountSwitchTv;
    @Bind(R.id.discount_rl)
    LinearLayout discountRl;
    @Bind(R.id.discount_arrow_iv)
    ImageView discountArrowIv;
    @Bind(R.id.discount_str_tv)
    TextView discountStrTv;
    @Bind(R.id.gift_btn)
    Button giftBtn;
    @Bind(R.id.pet_ll)
    LinearLayout petLl;
    @Bind(R.id.pet_remine_ll)
    LinearLayout petRemindLl;
    @Bind(R.id.pet_select_ll)
    LinearLayout petSelectLl;
    @Bind(R.id.pet_select_sp)
    Spinner petSelectSp;
    @Bind(R.id.next_consume_et)
    FormEditText nextConsumeEt;
    /**
     * Copied from the SdkProduct in onCreateView. Only when it is true is a scale opened and are
     * scale events turned into quantity text.
     */
    private boolean weighting;

    /**
     * Working copies of the product's tags, edited by the attribute adapter and copied back into
     * the product only when the line is confirmed, so backing out leaves the product's own tags
     * untouched.
     */
    private List<SdkProductAttribute> selectedTags;
    private List<SdkProductAttribute> allTags;
    private List<SyncProductAttributePackage> attributePackages;
    private List<SdkGuider> guiders;
    private String remark;
    private String groupName;
    private int groupPosition;
    /**
     * Only read when groupName is set. A value of 1 sends the edited product out as a
     * ComboProductEvent; any other value updates the group line in the checkout context directly.
     */
    private int comboType = 0;
    /**
     * Toggled by discount_switch_tv and tells that case whether the next tap opens or closes the
     * discount panel.
     */
    private boolean discountApplied = false;
    /**
     * Percentage of the sell price that is charged, so 100 means no discount and 0 means free. The
     * text field shows this value passed through KeyboardUtil.convertDiscount, and each
     * calculation converts back the same way.
     */
    private BigDecimal discount = NumberUtil.HUNDRED;
    /**
     * Re-entrancy guard. Each calculate method edits the other field's text, and without the flag
     * that field's watcher would recalculate in turn and the two would keep triggering each other.
     */
    private boolean calculating = false;
    private SyncProductCommonAttribute timeAttribute;
    private boolean discountAuthorized = false;
    private boolean giftAuthorized = false;
    /**
     * The discount the line carried on entry. refreshViews uses a value other than 100 to reopen
     * the discount panel and restore the price.
     */
    private BigDecimal originalManualDiscount;
    /**
     * 0 when the discount was last derived from the discount field, 1 when it was derived from a
     * typed price. It is stored on the product when the line is confirmed.
     */
    private int manualDiscountType = 0;
    /**
     * Set by the caller to jump straight into an editor after the view is built: 1 opens price
     * editing, 2 discount editing and 3 quantity editing. It is reset to 0 once handled.
     */
    private int pendingAction = 0;
    /**
     * Cashier floors checked in the add_ll case. A discount below lowestDiscount, or a price cut
     * larger than lowestPrice, requires another cashier's authorisation.
     */
    private Integer lowestDiscount;
    private BigDecimal lowestPrice;
    /**
     * Quantity in display units. For timed products this is minutes; toChargeQty converts it to
     * the charge units stored on the product.
     */
    private BigDecimal inputQty;
    /**
     * Amount that the plus and minus buttons move the quantity. It is 1 normally and the pricing
     * block length in minutes for timed products priced per block of minutes.
     */
    private BigDecimal stepQty = BigDecimal.ONE;
    /**
     * Factor between displayed minutes and charge units. It stays 1 unless the time attribute
     * prices per hour or per day, in which case refreshViews sets the matching NumberUtil
     * constant.
     */
    private BigDecimal priceUnitRatio = BigDecimal.ONE;
    /**
     * Lower bound for the minus button and starting quantity for a new non-weighed line. For timed
     * products it is the minimum billable time rounded up to whole pricing blocks.
     */
    private BigDecimal miniQty = BigDecimal.ONE;
    private NumberKeyboardPopup keyboardPopup;
    private SdkNextConsumptionReminder nextConsumptionReminder;
    private List<CustomerPets> customerPets = new ArrayList<>();
    private List<SdkProduct> relatedProducts;
    /**
     * lastWeight is the raw last reading, used to ignore repeated identical events. scaleWeight is
     * that reading after subtracting any previous item's weight. When scaleWeight is non-zero,
     * manual quantity edits are refused.
     */
    private BigDecimal lastWeight = BigDecimal.ZERO;
    private BigDecimal scaleWeight = BigDecimal.ZERO;
    private ScaleDriver scaleDevice;
    /**
     * Name and uid of the product's base unit. They are filled only for industryIndex 7 and used
     * for the unit label, weight conversion and the unit written back to the product.
     */
    private String baseUnitName;
    private long baseUnitUid;

    /**
     * The product is passed as a Serializable argument, so the fragment works on the instance that
     * comes back out of the bundle rather than the caller's reference.
     */
    public static ProductDetailFragment newInstance(Product product, int position) {
        ProductDetailFragment instance = new ProductDetailFragment();
        Bundle args = new Bundle();
        LogUtil2.printLong("ProductDetailFragment getInstance product = " + product);
        args.putSerializable("product", product);
        args.putInt("position", position);
        instance.setArguments(args);

        LogUtil2.printLong("RamStatic.productAttributePackages = " + GlobalState.productAttributePackages);
        return instance;
    }

    /**
     * Permissions are read once per instance from the logged-in cashier. The discount editors are
     * open if either of two permission ids passes. giftAuthorized is the negation of the check on
     * the id that the zero-price and gift dialogs later request.
     */
    public ProductDetailFragment() {
        discountAuthorized = GlobalState.checkCashierAuth(1356752322002306705L) | GlobalState.checkCashierAuth(1356752328991462543L);
        giftAuthorized = !GlobalState.checkCashierAuth(1473430314500210927L);
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setComboType(int comboType) {
        this.comboType = comboType;
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Copies field by field, so the working tag list and the product's tag list never share
     * attribute objects. Only these seven fields are carried over; any other field of
     * SdkProductAttribute starts at its default.
     */
    private SdkProductAttribute copyAttribute(SdkProductAttribute sdkProductAttribute) {
        SdkProductAttribute copiedValue = new SdkProductAttribute();
        copiedValue.setUid(sdkProductAttribute.getUid());
        copiedValue.setPackageUid(sdkProductAttribute.getPackageUid());
        copiedValue.setAttributeGroup(sdkProductAttribute.getAttributeGroup());
        copiedValue.setAttributeName(sdkProductAttribute.getAttributeName());
        copiedValue.setAttributeValue(sdkProductAttribute.getAttributeValue());
        copiedValue.setSortValue(sdkProductAttribute.getSortValue());
        copiedValue.setOriginalAttributeValue(sdkProductAttribute.getOriginalAttributeValue());
        return copiedValue;
    }

    /**
     * Must run before refreshViews, which passes attributePackages, allTags and selectedTags to
     * the attribute adapter. A null tag list on the product is replaced by an empty list so this
     * loop and the add_ll case can iterate and clear it.
     */
    private void initTags(SdkProduct sdkProduct) {
        attributePackages = sdkProduct.getAttributePackages();
        allTags = sdkProduct.getAttributes();
        selectedTags = new ArrayList<>();
        if (product.getTags() == null) {
            product.setTags(new ArrayList<SdkProductAttribute>());
        }

        LogUtil2.printLong("QQQQQQPP attributePackages = " + attributePackages.size());
        LogUtil2.printLong("QQQQQQPP allTags = " + allTags.size());
        LogUtil2.printLong("QQQQQQPP tag = " + product.getTags().size());
        LogUtil2.printLong("QQQQQQPP mDist = " + product.getManualDiscount());
        for (SdkProductAttribute sp : product.getTags()) {

            selectedTags.add(copyAttribute(sp));
        }
    }

    /**
     * Runs at the end of onCreateView. Which path it takes depends on whether the discount panel
     * is already open; refreshViews opens it when the line enters with a discount other than 100.
     */
    private void applyPendingAction() {
        if (pendingAction != 0) {
            if (pendingAction == 3) {
                // For quantity editing with a discount already on the line, the popup is opened in
                // a posted Runnable so it anchors after the first layout pass. Without a discount
                // it opens right away.
                if (discount.compareTo(NumberUtil.HUNDRED) != 0) {
                    discountSwitchTv.post(new Runnable() {
                        @Override
                        public void run() {
                            onClick(qtyEt);
                            pendingAction = 0;
                        }
                    });
                } else {
                    onClick(qtyEt);
                    pendingAction = 0;
                }
            } else {
                // The panel is already visible, so only the chosen editor has to be opened after
                // layout.
                if (discount.compareTo(NumberUtil.HUNDRED) != 0) {
                    discountSwitchTv.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingAction == 1) {
                                onClick(priceLl);
                            } else if (pendingAction == 2) {
                                onClick(discountLl);
                            }

                            pendingAction = 0;
                        }
                    });
                } else {
                    // The panel is closed, so the switch is toggled first. If the cashier lacks
                    // discount permission, that click shows an auth dialog instead and the panel
                    // stays hidden. The posted check then leaves pendingAction set, and the
                    // switch's verified path later handles it.
                    onClick(discountSwitchTv);
                    discountSwitchTv.post(new Runnable() {
                        @Override
                        public void run() {
                            if (discountRl.getVisibility() == View.VISIBLE) {
                                if (pendingAction == 1) {
                                    onClick(priceLl);
                                } else if (pendingAction == 2) {
                                    onClick(discountLl);
                                }

                                pendingAction = 0;
                            }

                        }
                    });
                }
            }
        }


    }

    /**
     * The order matters: bind views, read arguments, load tags and related products, open the
     * scale, fill views through refreshViews, read cashier floors, then apply any pending action
     * that needs the built views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_search_product, container, false);
        // On a restored instance no views are bound and null is returned, so none of the code
        // below runs.
        if (isRestored) {
            return null;
        }

        ButterKnife.bind(this, rootView);
        registerBus();

        Bundle args = getArguments();
        product = (Product) args.getSerializable("product");

        position = args.getInt("position");
        // A new line works on product.deepCopy(), so edits and the cancel path leave the caller's
        // object alone. An existing line (position 0 or more) is edited on the deserialised
        // argument itself.
        if (position == -1) {
            product = product.deepCopy();
        }

        // Captured before refreshViews, because refreshViews overwrites both manualDiscountType
        // and the working discount.
        originalManualDiscount = product.getManualDiscount();
        manualDiscountType = product.getManualDiacountType();
        guiders = product.getSdkGuiders();
        LogUtil2.printLong("ProductDetailFragment onCreateView product = " + product);


        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) detailRl.getLayoutParams();
        if (AppSettings.enableTakeoutCash) {
            layoutParams.leftMargin = getDimen(R.dimen.main_left_width_face_detect);
            detailRl.setLayoutParams(layoutParams);
        }

        sdkProduct = product.getSdkProduct();
        LogUtil2.printLong("ProductDetailFragment onCreateView sdkProduct = " + sdkProduct);
        initTags(sdkProduct);

        loadRelatedProducts();

        rootLl.setFocusableInTouchMode(true);
        rootLl.requestFocus();

        weighting = sdkProduct.isWeighting();
        // The scale is only opened for sell modes 1 and 6 and for weighed products. Its readings
        // reach onScaleEvent over the bus, and onDestroyView stops it.
        if (GlobalState.checkoutContext.sellMode == 1 || GlobalState.checkoutContext.sellMode == 6) {
            if (weighting) {
                scaleDevice = ScaleFactory.createScale();
                if (scaleDevice != null) {
                    scaleDevice.startReading();
                }
            }
        }

        refreshViews();

        // Runs after refreshViews has restored the line's discount. If the restored discount is
        // already below the cashier's floor, the floor is lowered to just below it so that
        // confirming the unchanged line asks for no authorisation. For example, discount 80 and
        // floor 90 give 80 - 0.5 = 79.5, and intValue gives 79.
        lowestDiscount = GlobalState.cashierData.getLoginCashier().getLowestDiscount();
        if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0) {
            lowestDiscount = discount.subtract(new BigDecimal("0.5")).intValue();
        }
        lowestPrice = GlobalState.cashierData.getLoginCashier().getLowestPrice();

        applyPendingAction();


        return rootView;
    }

    private void refreshViews() {
        // The zero and tare buttons are shown only for weighed products with an open scale outside
        // industryIndex 7, each gated by one bit of the driver's precision value.
        if (AppSettings.industryIndex != 7 && weighting && scaleDevice != null) {
            int precision = scaleDevice.getPrecision();
            // bit 2: zeroing supported, bit 1: tare supported
            if ((precision & 2) == 2) {
                clearTv.setVisibility(View.VISIBLE);
            } else {
                clearTv.setVisibility(View.GONE);
            }

            if ((precision & 1) == 1) {
                peelingTv.setVisibility(View.VISIBLE);
            } else {
                peelingTv.setVisibility(View.GONE);
            }

        } else {
            clearTv.setVisibility(View.GONE);
            peelingTv.setVisibility(View.GONE);
        }

        // Timed products hide stock and count in minutes. ceilMinutes is atLeastMinutes divided by
        // minutesForSalePrice, rounded up. For example, a minimum of 45 minutes with 30-minute
        // blocks gives 45/30 = 1 plus 1 for the remainder, so 2 blocks.
        timeAttribute = sdkProduct.getTimeAttribute();
        if (timeAttribute != null) {
            stockLl.setVisibility(View.GONE);
            Integer minutesForSalePrice = timeAttribute.getMinutesForSalePrice();
            Integer atLeastMinutes = timeAttribute.getAtLeastMinutes();
            int ceilMinutes = atLeastMinutes / minutesForSalePrice + (atLeastMinutes % minutesForSalePrice == 0 ? 0 : 1);
            // Pricing per hour or per day counts in whole units of that size. priceUnitRatio then
            // converts those units back to minutes when toChargeQty divides by
            // minutesForSalePrice.
            if (minutesForSalePrice == 60) {
                priceUnitRatio = NumberUtil.MINUTES_PER_HOUR;
                stepQty = BigDecimal.ONE;
                timeUnitTv.setText("小时");
            } else if (minutesForSalePrice == 60 * 24) {
                priceUnitRatio = NumberUtil.MINUTES_PER_DAY;
                stepQty = BigDecimal.ONE;
                timeUnitTv.setText("天");
            } else {
                priceUnitRatio = BigDecimal.ONE;
                stepQty = new BigDecimal(timeAttribute.getMinutesForSalePrice());
                timeUnitTv.setText(R.string.minute);
                ceilMinutes = ceilMinutes * minutesForSalePrice;
            }
            timeUnitTv.setVisibility(View.VISIBLE);
            miniQty = new BigDecimal(ceilMinutes);
        } else {
            // Outside timed pricing, only industryIndex 7 shows a unit label, taken from the base
            // unit's synced name. Other industries clear the unit fields so nothing stale is
            // written back on confirm.
            if (AppSettings.industryIndex == 7) {
                SdkProductUnit baseUnit = sdkProduct.getBaseUnit();

                if (baseUnit == null || baseUnit.getSyncProductUnit() == null || !StringUtils.isValidString(baseUnit.getSyncProductUnit().getName())) {
                    timeUnitTv.setVisibility(View.GONE);
                } else {
                    baseUnitName = baseUnit.getSyncProductUnit().getName();
                    baseUnitUid = baseUnit.getSyncProductUnit().getUid();
                    timeUnitTv.setText(baseUnitName);
                    timeUnitTv.setVisibility(View.VISIBLE);
                }
            } else {
                baseUnitName = null;
                baseUnitUid = 0;
                timeUnitTv.setVisibility(View.GONE);
            }
        }

        // A new weighed line starts at zero so the scale can fill it in. Other new lines start at
        // the minimum quantity.
        if (position == -1) {
            if (sdkProduct.isWeighting()) {
                inputQty = BigDecimal.ZERO;
            } else {
                inputQty = miniQty;
            }
        } else {
            // Adding zero gives a separate BigDecimal for display. For timed lines the stored
            // charge units are turned back into display minutes. For example, 2 stored blocks of
            // 30 minutes with ratio 1 become 2 × 30 / 1 = 60.
            inputQty = product.getQty().add(BigDecimal.ZERO);
            if (timeAttribute != null) {
                inputQty = inputQty.multiply(new BigDecimal(timeAttribute.getMinutesForSalePrice())).divide(priceUnitRatio, 0, BigDecimal.ROUND_HALF_EVEN);
            }
        }


        // Setting these texts fires no calculation yet, because the watchers are only attached
        // further down.
        discountEt.setText(NumberUtil.formatNumber(KeyboardUtil.convertDiscount(discount)));
        qtyEt.setText(NumberUtil.formatNumber(inputQty));

        if (position > -1) {
            addTv.setText(R.string.modify);
        }

        // Looks up cover images by barcode. Each entry with a non-empty path has its path
        // resolved, and the last such entry wins. If no entry qualifies, a null URL is set so the
        // default image shows.
        SdkProductImage sdkProductImage = null;
        List<SdkProductImage> sdkProductImages = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getSdkProduct().getBarcode(), "1"});
        if (sdkProductImages.size() > 0) {
            for (SdkProductImage sp : sdkProductImages) {
                if (sp.getPath() != null && !sp.getPath().equals("")) {
                    sp.setPath(ImageFileUtils.resolvePath(sp.getPath()));
                    sdkProductImage = sp;
                }

            }
        }
        if (sdkProductImage != null && sdkProductImage.getPath() != null) {
            String imgUrl = ApiUrlConfig.getStoreImageUrl() + sdkProductImage.getPath();
            pictureIv.setImageUrl(imgUrl, PosApplication.getImageLoader());
        } else {
            pictureIv.setImageUrl(null, PosApplication.getImageLoader());
        }
        pictureIv.setDefaultImageResId(ViewUtils.getProductBgRes(true));
        pictureIv.setErrorImageResId(ViewUtils.getProductBgRes(true));

        symbolTv.setText(Constants.currencySymbol);
        priceSymbolTv.setText(Constants.currencySymbol);
        // Special mode prices from getSellPrice2 instead of getSellPrice. The same choice is
        // repeated in every price calculation below.
        originalPriceTv.setText(NumberUtil.formatNumber(GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice()));
        if (timeAttribute != null) {
            String timeUnit = DateUtils.formatDuration(timeAttribute.getMinutesForSalePrice());
            sellPriceTimeUnitTv.setText("/" + timeUnit);
            sellPriceTimeUnitTv.setVisibility(View.VISIBLE);
        } else if (StringUtils.isValidString(baseUnitName)) {
            sellPriceTimeUnitTv.setText("/" + baseUnitName);
            sellPriceTimeUnitTv.setVisibility(View.VISIBLE);
        } else {
            sellPriceTimeUnitTv.setVisibility(View.GONE);
        }

        originalPriceTv.getPaint().setAntiAlias(true);
        barcodeTv.setText(getString(R.string.product_barcode) + ": " + sdkProduct.getBarcode());


        // Stock is masked as ** unless the cashier passes this permission check.
        if (GlobalState.checkCashierAuth(1369619075620456481L)) {
            stockTv.setText(NumberUtil.formatStock(sdkProduct.getStock()));
        } else {
            stockTv.setText("**");
        }
        // InputType.TYPE_NULL keeps the soft keyboard closed. Values are entered only through
        // NumberKeyboardPopup, the plus and minus buttons or the scale.
        priceEt.setInputType(InputType.TYPE_NULL);
        discountEt.setInputType(InputType.TYPE_NULL);
        qtyEt.setInputType(InputType.TYPE_NULL);

        remark = product.getRemarks();
        remarkEt.setText(remark);

        // Guider names are joined with commas, and the trailing comma is removed. The list is
        // non-empty in this branch, so the deletion always has a character to remove.
        if (ListUtil.isNotEmpty(guiders)) {
            StringBuilder guiderStringBuilder = new StringBuilder(32);
            for (SdkGuider guider : guiders) {
                guiderStringBuilder.append(guider.getName()).append(",");
            }
            guiderStringBuilder.deleteCharAt(guiderStringBuilder.length() - 1);
            guiderTv.setText(guiderStringBuilder.toString());
        } else {
            guiderTv.setText("");
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagRcv.setLayoutManager(linearLayoutManager);

        // The adapter edits selectedTags in place and may offer relatedProducts as alternatives to
        // the current product.
        ProductAttributeAdapter productAttributeAdapter = new ProductAttributeAdapter(getActivity(), attributePackages, allTags, selectedTags, relatedProducts, product);
        tagRcv.setAdapter(productAttributeAdapter);
        // Picking a related product replaces the product being edited. Only price, barcode and
        // stock labels are refreshed here, while the quantity, discount and tags already entered
        // stay as they are.
        productAttributeAdapter.setOnProductChangeListener(new ProductAttributeAdapter.OnProductChangeListener() {
            @Override
            public void onProductChanged(Product product) {
                ProductDetailFragment.this.product = product;
                sdkProduct = ProductDetailFragment.this.product.getSdkProduct();
                originalPriceTv.setText(NumberUtil.formatNumber(GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice()));
                barcodeTv.setText(getString(R.string.product_barcode) + ": " + sdkProduct.getBarcode());
                stockTv.setText(NumberUtil.formatNumber(sdkProduct.getStock()));
            }

        });

        discountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recalculates only after resume and only when the text was not changed by a
                // calculation, so programmatic updates while the view is being built or
                // recalculated are ignored.
                if (isResumed && !calculating) {
                    calculateByDiscount();
                }
            }
        });

        priceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isResumed && !calculating) {
                    calculateByPrice();
                }
            }
        });

        // Unlike the price and discount watchers, this one always refreshes inputQty from the
        // text. Scale and keyboard input therefore reach inputQty even when no subtotal is
        // recalculated.
        qtyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil2.printLong("afterTextChanged = " + s);
                LogUtil2.printLong("isCaculating = " + calculating);
                inputQty = NumberUtil.parseDecimal(s.toString());
                if (!calculating) {
                    calculateByDiscount();
                }
            }
        });


        // Discount switch, gift button and guider row are offered only for managerCommFunction 0
        // or 1. The gift button is then hidden again when the product is not marked as a gift
        // product.
        if (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1) {
            discountSwitchTv.setVisibility(View.VISIBLE);
            giftBtn.setVisibility(View.VISIBLE);
            guiderLl.setVisibility(View.VISIBLE);
        } else {
            discountSwitchTv.setVisibility(View.GONE);
            giftBtn.setVisibility(View.GONE);
            guiderLl.setVisibility(View.GONE);
        }

        if (sdkProduct.getIsGift() == 0) {
            giftBtn.setVisibility(View.GONE);
        }

        // Outside a combo group, existing lines are numbered with the 01. style prefix.
        if (StringUtils.isBlank(groupName)) {
            if (position == -1) {
                nameTv.setText(sdkProduct.getName());
            } else {
                nameTv.setText(decimalFormat.format(position + 1) + sdkProduct.getName());
            }

        } else {
            nameTv.setText(sdkProduct.getName());
            discountSwitchTv.setVisibility(View.INVISIBLE);
            giftBtn.setVisibility(View.INVISIBLE);
            if (groupPosition == -1) {
                barcodeTv.setText(getString(R.string.come_from, groupName));
            } else {
                String tmpName = decimalFormat.format(groupPosition + 1) + groupName;
                barcodeTv.setText(getString(R.string.come_from, tmpName));
            }
            guiderTv.setText(R.string.select_guider_in_combo);
            qtyLl.setVisibility(View.INVISIBLE);
            guiderLl.setEnabled(false);
        }


        // A line that enters with a discount reopens the discount panel. discountAuthorized is
        // forced true first, so the switch opens without a dialog.
        if (originalManualDiscount.compareTo(NumberUtil.HUNDRED) != 0) {
            discountAuthorized = true;
            discountSwitchTv.performClick();
            // The switch click resets the discount to 100, so the stored discount is assigned only
            // afterwards. calculating stays true while the price and discount texts are set, so
            // their watchers do not derive the discount again from rounded text.
            discount = originalManualDiscount;
            calculating = true;
            manualDiscountType = 0;
            BigDecimal tmpsp = GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice();
            BigDecimal tmpDiscountPrice = tmpsp.multiply(discount).divide(NumberUtil.HUNDRED);
            priceEt.setText(NumberUtil.formatNumber(tmpDiscountPrice));
            discountEt.setText(NumberUtil.formatNumber(KeyboardUtil.convertDiscount(discount)));
            if (discount.compareTo(NumberUtil.HUNDRED) < 0) {
                symbolTv.setEnabled(false);
                originalPriceTv.setEnabled(false);
                originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            calculating = false;

            // The temporary authorisation is replaced by the logged-in cashier's real permission,
            // so later edits still go through the dialog when needed.
            SdkCashier sdkCashier = GlobalState.cashierData.getLoginCashier();
            discountAuthorized = sdkCashier.hasAuth(1356752322002306705L) | sdkCashier.hasAuth(1356752328991462543L);
        }

        // Initial subtotal: sell price × discount / 100 × charge quantity. For example, 20 × 80 /
        // 100 × 3 = 48.
        BigDecimal afterDmp = GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice();
        afterDmp = afterDmp.multiply(discount).divide(NumberUtil.HUNDRED).multiply(toChargeQty(inputQty));
        subtotalTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(afterDmp));


        // The pet reminder block appears only in sell mode 1 with industryIndex 5 when the product
        // has a reminder configured. Cycle days come from the line's own reminder if set,
        // otherwise from the product's reminder.
        SyncProductReminder productReminder = ProductReminderDao.getInstance().getByProductUid(product.getSdkProduct().getUid());

        if (GlobalState.checkoutContext.sellMode == 1 && AppSettings.industryIndex == 5 && productReminder != null) {
            petLl.setVisibility(View.VISIBLE);
            petRemindLl.setVisibility(View.VISIBLE);
            nextConsumptionReminder = product.getNextConsumptionReminder();
            String cycleDays = null;
            if (nextConsumptionReminder != null && nextConsumptionReminder.getCycleDays() != null) {
                cycleDays = String.valueOf(nextConsumptionReminder.getCycleDays());
            }

            if (TextUtils.isEmpty(cycleDays)) {
                cycleDays = String.valueOf(productReminder.getCycleDays());
            }
            nextConsumeEt.setText(cycleDays);


            setupPetSpinner();
        } else {
            petLl.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 of customerPets is always a placeholder prompt, so the member's pets start at index
     * 1. Without a logged-in member the spinner is disabled and gets no adapter.
     */
    private void setupPetSpinner() {
        SdkCustomer loginCustomer = GlobalState.checkoutContext.sellingData.loginMember;
        if (loginCustomer == null) {
            petSelectSp.setEnabled(false);
            return;
        }

        CustomerPets emptyPet = new CustomerPets();
        emptyPet.setPetName(getString(R.string.please_select_pet));

        customerPets.add(emptyPet);
        // Pets cached in the selling data are used directly. Otherwise they are fetched, and
        // onHttpResponse appends them, sets the adapter and restores the selection.
        if (ListUtil.isNotEmpty(GlobalState.checkoutContext.sellingData.customerPets)) {
            customerPets.addAll(GlobalState.checkoutContext.sellingData.customerPets);
            PetAdapter petAdapter = new PetAdapter(customerPets);
            petSelectSp.setAdapter(petAdapter);

            // Selects the pet the line's reminder refers to. Every match calls setSelection, so
            // with duplicate uids the last match wins.
            if (nextConsumptionReminder != null && nextConsumptionReminder.getPetUid().longValue() != 0) {
                for (int i = 0; i < customerPets.size(); i++) {
                    if (nextConsumptionReminder.getPetUid().longValue() == customerPets.get(i).getUid()) {
                        petSelectSp.setSelection(i);
                    }
                }
            }
        } else {
            // The tag given here with the customerAttachedInfo suffix is registered so that
            // onHttpResponse accepts the reply and knows which request it answers.
            CustomerApi.queryCustomerAttachedInfo(tag, GlobalState.checkoutContext.sellingData.loginMember.getUid(), 0, 0, 0, 0, 1, 0);
            addHandlerTag(tag + "customerAttachedInfo");
            showDefaultLoading();
        }
    }


    /**
     * Converts displayed minutes to charge units: quantity × priceUnitRatio / minutesForSalePrice,
     * rounded half-even to a whole number. For example, 60 minutes with ratio 1 and 30-minute
     * blocks gives 2. Non-timed quantities are returned as they are.
     */
    public BigDecimal toChargeQty(BigDecimal originalQty) {
        if (timeAttribute != null) {
            return originalQty.multiply(priceUnitRatio).divide(new BigDecimal(timeAttribute.getMinutesForSalePrice()), 0, BigDecimal.ROUND_HALF_EVEN);
        }

        return originalQty;
    }

    /**
     * Stops the scale so it no longer reads or posts events once the view is gone. Clearing
     * selectedTags is harmless because the product received copies.
     */
    @Override
    public void onDestroyView() {
        LogUtil2.printLong("ProductDetailFragment onDestroyView");
        ButterKnife.unbind(this);
        selectedTags.clear();

        if (scaleDevice != null) {
            scaleDevice.stopReading();
            scaleDevice = null;
        }

        super.onDestroyView();
    }


    /**
     * Reads the quantity text itself rather than trusting inputQty. Empty text or a lone point
     * counts as 0, and .5 is read as 0.5. Any other text goes to the BigDecimal constructor, which
     * throws NumberFormatException on non-numeric input.
     */
    private void readQtyInput() {
        String qtyInput = qtyEt.getText().toString();
        if (qtyInput.equals("") || qtyInput.equals(".")) {
            inputQty = BigDecimal.ZERO;
        } else {
            if (qtyInput.startsWith(".")) {
                qtyInput = "0" + qtyInput;
            }
            inputQty = new BigDecimal(qtyInput);
        }
    }

    /**
     * Price = sell price × discount / 100. Dividing by 100 always terminates, so the unscaled
     * divide cannot throw. For example, 20 at 75 gives 15. Writing priceEt would fire the price
     * watcher, which calculating suppresses.
     */
    private void calculateByDiscount() {
        LogUtil2.printLong("caculateDiscount");
        calculating = true;
        manualDiscountType = 0;
        discount = NumberUtil.parseDecimal(discountEt.getText().toString());
        discount = KeyboardUtil.convertDiscount(discount);
        BigDecimal tmpsp = GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice();
        BigDecimal tmpDiscountPrice = tmpsp.multiply(discount).divide(NumberUtil.HUNDRED);
        priceEt.setText(NumberUtil.formatNumber(tmpDiscountPrice));
        // Any discount below 100 dims the currency symbol and strikes through the original price.
        // At 100 or above both are restored.
        if (discount.compareTo(NumberUtil.HUNDRED) < 0) {
            symbolTv.setEnabled(false);
            originalPriceTv.setEnabled(false);
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            symbolTv.setEnabled(true);
            originalPriceTv.setEnabled(true);
            originalPriceTv.getPaint().setFlags(0);
        }

        // Subtotal = discounted unit price × charge quantity, so timed lines are priced per block
        // and not per minute.
        BigDecimal afterDmp = tmpDiscountPrice.multiply(toChargeQty(inputQty));
        subtotalTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(afterDmp));
        calculating = false;
    }

    /**
     * Derives the discount from a typed unit price. The price editor only opens when the sell
     * price is non-zero, which keeps the division below defined.
     */
    private void calculateByPrice() {
        calculating = true;
        manualDiscountType = 1;
        BigDecimal rawPrice = (GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice()).add(BigDecimal.ZERO);
        BigDecimal discountPrice = NumberUtil.parseDecimal(priceEt.getText().toString());
        // Discount = price × 100 / sell price, kept to 5 decimals. For example, price 15 on sell
        // price 20 gives 75.00000, and 13 on 15 gives 86.66667.
        discount = discountPrice.multiply(NumberUtil.HUNDRED).divide(rawPrice, 5, BigDecimal.ROUND_HALF_UP);
        discountEt.setText(NumberUtil.formatNumber(KeyboardUtil.convertDiscount(discount)));
        if (discount.compareTo(NumberUtil.HUNDRED) < 0) {
            symbolTv.setEnabled(false);
            originalPriceTv.setEnabled(false);
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            symbolTv.setEnabled(true);
            originalPriceTv.setEnabled(true);
            originalPriceTv.getPaint().setFlags(0);
        }

        BigDecimal afterDmp = discountPrice.multiply(toChargeQty(inputQty));
        subtotalTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(afterDmp));
        calculating = false;
    }


    /**
     * The popup writes into priceEt, whose watcher recalculates the discount on each change. The
     * dismiss check only covers a price of zero.
     */
    private void showPricePopup() {
        keyboardPopup = new NumberKeyboardPopup(priceEt);
        keyboardPopup.setAnchorView(priceLl);
        keyboardPopup.setDismissListener(new NumberKeyboardPopup.DismissListener() {
            @Override
            public void onDismiss() {
                if (isFragmentActive()) {
                    BigDecimal finalPrice = NumberUtil.parseDecimal(priceEt.getText().toString());
                    // A final price of zero makes the line free, so a cashier without this
                    // permission must authorise. Cancelling puts the full sell price back, and the
                    // watcher then resets the discount to 100.
                    if (finalPrice.compareTo(BigDecimal.ZERO) == 0 && !giftAuthorized) {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1473430314500210927L);
                        cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier sdkCashier) {
                                giftAuthorized = true;
                            }

                            @Override
                            public void onCancel() {
                                if (isFragmentActive()) {
                                    priceEt.setText(NumberUtil.formatNumber(GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice()));
                                }
                            }
                        });
                        cashierAuthDialog.showInFragment(ProductDetailFragment.this);
                    }
                }
            }
        });
        keyboardPopup.show();
    }


    /**
     * Same flow as showPricePopup, but it edits the discount text. A zero discount needs the same
     * authorisation, and cancelling sets the text back to 100.
     */
    private void showDiscountPopup() {
        keyboardPopup = new NumberKeyboardPopup(discountEt);
        keyboardPopup.setAnchorView(discountLl);
        keyboardPopup.setDismissListener(new NumberKeyboardPopup.DismissListener() {
            @Override
            public void onDismiss() {
                if (isFragmentActive()) {
                    BigDecimal finalDiscount = NumberUtil.parseDecimal(discountEt.getText().toString());
                    if (finalDiscount.compareTo(BigDecimal.ZERO) == 0 && !giftAuthorized) {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1473430314500210927L);
                        cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier sdkCashier) {
                                giftAuthorized = true;
                            }

                            @Override
                            public void onCancel() {
                                if (isFragmentActive()) {
                                    discountEt.setText(NumberUtil.formatNumber(NumberUtil.HUNDRED));
                                }
                            }
                        });
                        cashierAuthDialog.showInFragment(ProductDetailFragment.this);
                    }
                }
            }
        });
        keyboardPopup.show();
    }

    /**
     * One entry point for taps, hardware keys, auth callbacks and posted actions. Several cases
     * call it again with another view after a dialog succeeds, so every case must be safe to run
     * more than once.
     */
    @OnClick({R.id.picture_iv, R.id.close_ll, R.id.add_ll, R.id.add_ib, R.id.subtract_ib, R.id.peeling_tv
            , R.id.guider_ll, R.id.root_ll, R.id.price_ll, R.id.discount_ll, R.id.discount_switch_tv, R.id.remark_ll
            , R.id.qty_et, R.id.qty_rl, R.id.clear_tv, R.id.gift_btn})
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Auth dialogs and posted Runnables can call back after the fragment has left the screen,
        // so nothing runs unless the fragment is still active.
        if (!isFragmentActive()) {
            return;
        }

        switch (view.getId()) {
            case R.id.close_ll:
                getActivity().onBackPressed();
                break;
            // Confirms the line. Checks run in a fixed order: master sale block, required tags,
            // stock, discount floor, price floor, positive quantity. Only then is the product
            // changed and handed on.
            case R.id.add_ll:
                if (GlobalState.checkoutContext.checkMasterSaleBlocked()) {
                    return;
                }

                // Each attribute package of type greater than 2 needs at least one selected tag
                // from that package. The first package without one shows a toast and stops the
                // save.
                for (SyncProductAttributePackage sp : attributePackages) {
                    if (sp.getPackageType() > 2) {
                        boolean hasSelected = false;
                        long identifier = sp.getUid();
                        for (SdkProductAttribute t : selectedTags) {
                            long tmpUid = t.getPackageUid();
                            if (tmpUid == identifier) {
                                hasSelected = true;
                                break;
                            }
                        }

                        if (!hasSelected) {
                            showToast(getString(R.string.tag_must_be_selected_str, sp.getPackageName()));
                            return;
                        }
                    }
                }

                readQtyInput();

                // When modifying, only the increase over the stored quantity is checked against
                // stock. For example, stored 3 and input 5 check 2, and lowering the quantity
                // gives a negative difference.
                if (position > -1) {// 修改
                    BigDecimal diffQty = inputQty.subtract(product.getQty());

                    if (!GlobalState.checkoutContext.hasStock(sdkProduct, diffQty)) {
                        // If stock is short, MainActivity tries to take the quantity from a case
                        // product, using a copy that carries the new quantity. Either way this
                        // click ends here; onCaseProductItemEvent triggers the click again when
                        // that succeeds.
                        Product copiedProduct = product.deepCopy();
                        copiedProduct.setQty(inputQty);
                        if (!((MainActivity) getActivity()).deductFromCaseProduct(copiedProduct, position, diffQty)) {
                            showToastRes(R.string.stock_not_enough);
                        }
                        return;
                    }
                } else {
                    if (!GlobalState.checkoutContext.hasStock(sdkProduct, inputQty)) {
                        Product copiedProduct = product.deepCopy();
                        copiedProduct.setQty(inputQty);
                        if (!((MainActivity) getActivity()).deductFromCaseProduct(copiedProduct, position, inputQty)) {
                            showToastRes(R.string.stock_not_enough);
                        }
                        return;
                    }
                }


                BigDecimal discountedPrice = NumberUtil.parseDecimal(priceEt.getText().toString());

                BigDecimal priceDecrease = (GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice()).subtract(discountedPrice);

                // Discount floor check: a floor of 90 with discount 80 needs authorisation.
                boolean toAuthDiscount = lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0;

                // Price floor check on the cut per unit. For example, sell price 50, price 30 and
                // floor 10 give a cut of 20, which needs authorisation. A zero price is excluded
                // because it goes through the gift permission instead.
                boolean toAuthPrice = lowestPrice != null && discountedPrice.compareTo(BigDecimal.ZERO) > 0 && priceDecrease.compareTo(lowestPrice) > 0;

                if (toAuthDiscount) {
                    String deDiscount = "" + NumberUtil.formatNumber(discount);
                    showToast(getString(R.string.lowest_discount_warning, "" + lowestDiscount, deDiscount));
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(222222L);
                    cashierAuthDialog.setThreshold(discount);
                    // The authorising cashier's own floor replaces the current one, and the whole
                    // save runs again. If that floor is still above the discount, the dialog
                    // appears again.
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier sdkCashier) {
                            lowestDiscount = sdkCashier.getLowestDiscount();
                            onClick(addLl);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                    return;
                } else if (toAuthPrice) {
                    String dePrice = "" + NumberUtil.formatNumber(priceDecrease);

                    showToast(ViewUtils.getString(R.string.lowest_price_warning, "" + lowestPrice, dePrice));
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(222223L);
                    cashierAuthDialog.setThreshold(priceDecrease);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier sdkCashier) {
                            lowestPrice = sdkCashier.getLowestPrice();
                            onClick(addLl);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                    return;
                }

                LogUtil2.printLong("inputQty = " + inputQty);
                LogUtil2.printLong("groupName = " + groupName);
                LogUtil2.printLong("groupPosition = " + groupPosition);
                // Zero or negative quantities are refused with a toast and the panel stays open.
                if (inputQty.signum() == 1) {
                    if (timeAttribute != null) {
                        // Timed lines store charge units, so the displayed minutes are converted
                        // with the same formula as toChargeQty before being saved.
                        inputQty = inputQty.multiply(priceUnitRatio).divide(new BigDecimal(timeAttribute.getMinutesForSalePrice()), 0, BigDecimal.ROUND_HALF_EVEN);
                    }
                    product.setQty(inputQty);
                    // The product's tags are rebuilt from fresh copies of the working selection,
                    // so later edits to selectedTags cannot leak into the saved line.
                    product.getTags().clear();
                    for (SdkProductAttribute t : selectedTags) {
                        LogUtil2.printLong("add_tv tag = " + t.getAttributeName());
                        product.getTags().add(copyAttribute(t));
                    }
                    product.setManualDiacountType(manualDiscountType);
                    product.setManualDiscount(discount);
                    String remarkText = remarkEt.getText().toString().trim();
                    product.setRemarks(remarkText);
                    product.setSdkGuiders(guiders);
                    product.setDisableMergeAndSplit(sdkProduct.ignoreMergeOrSplit() ? 1 : 0);

                    if (AppSettings.industryIndex == 7 && AppSettings.enableSpecialPrice) {
                        product.setProductUnitName(baseUnitName);
                        product.setProductUnitUid(baseUnitUid);
                    }

                    // With a logged-in member in this sell mode and industry, a reminder is set
                    // for now plus the cycle days, with empty text meaning 0. In every other case
                    // any earlier reminder is removed from the line.
                    if (GlobalState.checkoutContext.sellMode == 1 && AppSettings.industryIndex == 5 && GlobalState.checkoutContext.sellingData.loginMember != null) {
                        if (nextConsumptionReminder == null) {
                            nextConsumptionReminder = new SdkNextConsumptionReminder();
                        }

                        String cycleDaysStr = nextConsumeEt.getText().toString();
                        int cycleDays;
                        if (TextUtils.isEmpty(cycleDaysStr)) {
                            cycleDays = 0;
                        } else {
                            cycleDays = Integer.parseInt(cycleDaysStr);
                        }

                        String nextConsumptionTime = DateUtils.addToDate(DateUtils.getNowDateTimeString(), "yyyy-MM-dd HH:mm:ss", Calendar.DATE, cycleDays);
                        nextConsumptionReminder.setCycleDays(cycleDays);
                        nextConsumptionReminder.setNextconsumptiontime(nextConsumptionTime);
                        nextConsumptionReminder.setRemindType(1);
                        // The pet fields are set only for a real pet with a positive uid. Choosing
                        // the placeholder keeps whatever pet the reminder already had.
                        int selectedPetIndex = petSelectSp.getSelectedItemPosition();
                        if (selectedPetIndex != AdapterView.INVALID_POSITION) {
                            long petUID = customerPets.get(selectedPetIndex).getUid();
                            if (petUID > 0) {
                                nextConsumptionReminder.setPetName(customerPets.get(selectedPetIndex).getPetName());
                                nextConsumptionReminder.setPetUid(petUID);
                            }
                        }
                        product.setNextConsumptionReminder(nextConsumptionReminder);
                    } else {
                        product.setNextConsumptionReminder(null);
                    }

                    // The weight just used is stored so that, with scale search enabled,
                    // onScaleEvent subtracts it from the next reading and the next item on the
                    // same platter gets only its own weight.
                    if (AppSettings.industryIndex == 7 && AppSettings.enableScaleSearch && scaleDevice != null) {
                        GlobalState.checkoutContext.sellingData.lastScaleQty = lastWeight;
                    }
                    // A new plain line goes to MainActivity and an existing one is updated at its
                    // index. Group lines go to the combo event or to the group update, depending
                    // on comboType.
                    if (StringUtils.isBlank(groupName)) {
                        if (position == -1) {
                            ((MainActivity) getActivity()).handleProductClick(product, false);
                        } else {
                            GlobalState.checkoutContext.updateProduct(product, position);
                        }

                    } else {
                        if (comboType == 1) {
                            ComboProductEvent event = new ComboProductEvent();
                            event.setPosition(position);
                            event.setProduct(product);
                            BusProvider.getInstance().post(event);
                        } else {
                            GlobalState.checkoutContext.updateGroupProduct(product, groupPosition, position);
                        }

                    }
                    getActivity().onBackPressed();
                    return;
                } else {
                    showToastRes(R.string.qty_error);
                }
                break;
            case R.id.subtract_ib:
                // Manual quantity changes are refused while the scale reports a non-zero weight,
                // so the typed value cannot disagree with the platter.
                if (scaleWeight.compareTo(BigDecimal.ZERO) != 0) {
                    showToastRes(R.string.mdf_qty_on_scaling);
                    return;
                }

                if (AppSettings.enableTouchDisplay) {
                    readQtyInput();
                    // The minus button only steps down while the quantity is above miniQty. With
                    // miniQty 60 and step 30, a quantity of 90 becomes 60, and a further tap at 60
                    // does nothing.
                    if (inputQty.compareTo(miniQty) > 0) {
                        inputQty = inputQty.subtract(stepQty);
                        qtyEt.setText(NumberUtil.formatNumber(inputQty));
                    }
                } else {
                    showToastRes(R.string.split_mode_can_not_mdf_qty);
                }

                break;
            case R.id.add_ib:
                if (scaleWeight.compareTo(BigDecimal.ZERO) != 0) {
                    showToastRes(R.string.mdf_qty_on_scaling);
                    return;
                }
                if (AppSettings.enableTouchDisplay) {
                    readQtyInput();
                    inputQty = inputQty.add(stepQty);
                    qtyEt.setText(NumberUtil.formatNumber(inputQty));
                } else {
                    showToastRes(R.string.split_mode_can_not_mdf_qty);
                }
                break;
            // These buttons are visible only when refreshViews found an open scale with the
            // matching precision bit, so scaleDevice is set while they can be tapped.
            case R.id.clear_tv:
                scaleDevice.supportsZero();
                break;
            case R.id.peeling_tv:
                scaleDevice.supportsTare();
                break;
            case R.id.guider_ll:
                ((MainActivity) getActivity()).showGuiderSelector(null, guiders, new PopupGuiderSelector.OnGuidersSelectedListener() {
                    @Override
                    public void onGuidersSelected(List<SdkGuider> sdkGuiders) {
                        guiders = sdkGuiders;
                        if (ListUtil.isNotEmpty(guiders)) {
                            StringBuilder guiderStringBuilder = new StringBuilder(32);
                            for (SdkGuider guider : guiders) {
                                guiderStringBuilder.append(guider.getName()).append(",");
                            }
                            guiderStringBuilder.deleteCharAt(guiderStringBuilder.length() - 1);
                            guiderTv.setText(guiderStringBuilder.toString());
                        } else {
                            guiderTv.setText("");
                        }
                    }
                }, false);
                break;
            // Tapping the background confirms an open keyboard with Enter, or otherwise confirms
            // the whole line.
            case R.id.root_ll:
                LogUtil2.printLong("rootLl Click");
                if (keyboardPopup != null && keyboardPopup.isShown()) {
                    keyboardPopup.handleKeyCode(KeyEvent.KEYCODE_ENTER);
                } else {
                    onClick(addLl);
                }

                break;
            case R.id.price_ll:
                // A product priced at zero has nothing to discount, so the price editor does not
                // open and the division in calculateByPrice is never reached from here.
                if ((GlobalState.isSpecialMode() ? sdkProduct.getSellPrice2() : sdkProduct.getSellPrice()).compareTo(BigDecimal.ZERO) == 0) {
                    return;
                }

                // Without discount permission a cashier must authorise once. The flag then stays
                // true for the rest of this fragment, covering the price editor, the discount
                // editor and the switch.
                if (!discountAuthorized) {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1356752328991462543L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier sdkCashier) {
                            discountAuthorized = true;
                            showPricePopup();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                } else {
                    showPricePopup();
                }

                break;
            case R.id.discount_ll:
                if (sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) == 0) {
                    return;
                }

                if (!discountAuthorized) {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1356752328991462543L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier sdkCashier) {
                            discountAuthorized = true;
                            showDiscountPopup();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                } else {
                    showDiscountPopup();
                }

                break;
            case R.id.discount_switch_tv:
                if (sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) == 0) {
                    showToastRes(R.string.price_zero_can_not_discount);
                    return;
                }
                LogUtil2.printLong("useDiscount = " + discountApplied);
                LogUtil2.printLong("hasMdfAuth = " + discountAuthorized);
                // Opening the panel resets the discount to 100, runs one calculation, and then
                // opens whatever editor pendingAction asks for. This is how a pending action
                // finishes after an auth dialog.
                if (!discountApplied) {
                    if (!discountAuthorized) {
                        CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1356752328991462543L);
                        cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                            @Override
                            public void onVerified(SdkCashier sdkCashier) {
                                discountAuthorized = true;
                                onClick(discountSwitchTv);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        cashierAuthDialog.showInFragment(this);
                    } else {
                        discountArrowIv.setVisibility(View.VISIBLE);
                        discountRl.setVisibility(View.VISIBLE);
                        discountSwitchTv.setText(R.string.cancel_discount);
                        discountEt.setText(NumberUtil.formatNumber(KeyboardUtil.convertDiscount(NumberUtil.HUNDRED)));
                        discount = NumberUtil.HUNDRED;
                        calculateByDiscount();
                        discountApplied = true;

                        if (pendingAction == 1) {
                            onClick(priceLl);
                        } else if (pendingAction == 2) {
                            onClick(discountLl);
                        } else if (pendingAction == 3) {
                            onClick(qtyEt);
                        }
                        pendingAction = 0;
                    }
                } else {
                    // Closing the panel resets the discount to 100, so removing the panel also
                    // removes the discount.
                    discountArrowIv.setVisibility(View.GONE);
                    discountRl.setVisibility(View.GONE);
                    discountSwitchTv.setText(R.string.product_discount);
                    discountEt.setText(NumberUtil.formatNumber(KeyboardUtil.convertDiscount(NumberUtil.HUNDRED)));
                    discount = NumberUtil.HUNDRED;
                    calculateByDiscount();
                    discountApplied = false;
                }
                break;
            case R.id.gift_btn:
                if (!giftAuthorized) {
                    CashierAuthDialog cashierAuthDialog = CashierAuthDialog.newInstance(1473430314500210927L);
                    cashierAuthDialog.setCallback(new CashierAuthDialog.CashierAuthCallback() {
                        @Override
                        public void onVerified(SdkCashier sdkCashier) {
                            giftAuthorized = true;
                            onClick(giftBtn);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    cashierAuthDialog.showInFragment(this);
                } else {
                    // A gift sets the discount to 0 and saves at once. The add_ll checks still
                    // run, but the price floor check ignores a zero price only when priceEt itself
                    // shows zero.
                    discount = BigDecimal.ZERO;
                    onClick(addLl);
                }
                break;
            case R.id.remark_ll:

                ((MainActivity) getActivity()).showRemarkPopup(null, remark, new PopupRemark.RemarkListener() {
                    @Override
                    public void onRemarkSaved(String remark) {
                        ProductDetailFragment.this.remark = remark;
                        remarkEt.setText(ProductDetailFragment.this.remark);
                    }
                });
                break;
            case R.id.qty_et:
            case R.id.qty_rl:
                if (scaleWeight.compareTo(BigDecimal.ZERO) != 0) {
                    showToastRes(R.string.mdf_qty_on_scaling);
                    return;
                }

                // Timed quantities come only from the minimum-time setup and the plus and minus
                // buttons, never from the keyboard.
                if (timeAttribute != null) {
                    showToast("计时商品无法修改数量");
                    return;
                }

                if (AppSettings.enableTouchDisplay) {
                    keyboardPopup = new NumberKeyboardPopup(qtyEt);
                    // Lines linked to a promotion pass product switch the keyboard to input type 1
                    // before it opens.
                    if (product.getPromotionPassProductUid() > 0) {
                        keyboardPopup.setInputType(1);
                    }
                    keyboardPopup.setAnchorView(qtyRl);
                    keyboardPopup.show();
                } else {
                    showToastRes(R.string.split_mode_can_not_mdf_qty);
                }

                break;
        }
    }

    /**
     * Bus events may arrive off the UI thread, so the reading is checked here and the widgets are
     * touched only inside runOnUiThread.
     */
    @com.squareup.otto.Subscribe
    public void onScaleEvent(ScaleEvent event) {
        if (scaleDevice == null) {
            return;
        }

        BigDecimal tmpLastWeight = event.getWeight();
        LogUtil2.printLong("ScaleEvent = " + tmpLastWeight);
        // Null readings and repeats of the last reading are dropped, so the quantity text changes
        // only when the weight changes.
        if (tmpLastWeight != null && tmpLastWeight.compareTo(lastWeight) != 0) {
            if (weighting) {
                lastWeight = tmpLastWeight;
                LogUtil2.printLong("ScaleEvent lastWeight= " + lastWeight);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isResumed) {
                            scaleWeight = lastWeight;

                            if (AppSettings.enableScaleSearch) {
                                LogUtil2.printLong("realWeight = " + scaleWeight + ", lastScaleQty = " + GlobalState.checkoutContext.sellingData.lastScaleQty);
                                // With scale search, the weight of the item confirmed before is
                                // subtracted. For example, a reading of 1.5 after a 0.6 item
                                // leaves 0.9.
                                scaleWeight = scaleWeight.subtract(GlobalState.checkoutContext.sellingData.lastScaleQty);

                            }
                            BigDecimal targetWeight = convertWeightUnit(scaleWeight);
                            // Setting the text fires the quantity watcher, which updates inputQty
                            // and the subtotal. industryIndex 7 always shows three decimals.
                            if (AppSettings.industryIndex == 7) {
                                qtyEt.setText(NumberUtil.formatDecimal(targetWeight, "0", 3));
                            } else {
                                qtyEt.setText(NumberUtil.formatNumber(targetWeight));
                            }
                        }
                    }
                });
            }
        }
    }


    // Converts the scale reading into the product's base unit (grams per unit name).
    private BigDecimal convertWeightUnit(BigDecimal weight) {
        // The conversion applies only for industryIndex 7 with special pricing and a known base
        // unit; otherwise the reading is returned as it is.
        if (AppSettings.industryIndex == 7 && AppSettings.enableSpecialPrice && !TextUtils.isEmpty(baseUnitName)) {

            int unit = -1;
            // The name is lower-cased first, so KG and Kg match too. A name not listed leaves unit
            // at -1 and the weight unchanged.
            switch (baseUnitName.toLowerCase()) {
                case "g":
                case "克":
                    unit = 1;
                    break;
                case "500g":
                case "斤":
                    unit = 500;
                    break;
                case "50g":
                case "两":
                    unit = 50;
                    break;
                case "kg":
                case "公斤":
                case "千克":
                    unit = 1000;
                    break;
            }
            // The reading is multiplied by the grams-per-kg or grams-per-jin constant, depending
            // on maxOrderItems, and divided by the unit's gram count, rounded half-up to 3
            // decimals. Other maxOrderItems values leave the weight unchanged.
            if (unit > -1) {
                if (AppSettings.maxOrderItems == 0) {
                    weight = weight.multiply(NumberUtil.GRAMS_PER_KG).divide(new BigDecimal(unit), 3, BigDecimal.ROUND_HALF_UP);
                } else if (AppSettings.maxOrderItems == 1) {
                    weight = weight.multiply(NumberUtil.GRAMS_PER_JIN).divide(new BigDecimal(unit), 3, BigDecimal.ROUND_HALF_UP);
                }
            }
        }

        return weight;
    }

    @com.squareup.otto.Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        // Type 14 means the product's tags changed. A resumed panel shows a toast and closes at
        // once. Otherwise popOnResume asks BaseFragment to close it later, and only the toast is
        // shown now.
        if (event.getType() == 14) {
            if (isResumed) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastRes(R.string.product_tag_changed);
                        getActivity().onBackPressed();
                    }
                });
            } else {
                popOnResume = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastRes(R.string.product_tag_changed);
                    }
                });
            }

        }
    }

    /**
     * Hardware keys are handled in order: an open keyboard gets the first chance, then the
     * shortcut keys, back, and confirm keys. Anything else goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil2.printLong("ProductDetailFragment onKeyDown event = " + event);
        if (!isFragmentActive()) {
            return false;
        }

        if (keyboardPopup != null && keyboardPopup.isShown()) {
            if (keyboardPopup.handleKeyCode(keyCode)) {
                return true;
            }
        }

        // Key codes 132, 133 and 134 close any open keyboard and jump to price, discount and
        // quantity editing through onClick, so the same permission checks apply.
        if (keyCode == 132) {
            if (keyboardPopup != null && keyboardPopup.isShown()) {
                keyboardPopup.dismiss();
            }
            onClick(priceLl);
            return true;
        }

        if (keyCode == 133) {
            if (keyboardPopup != null && keyboardPopup.isShown()) {
                keyboardPopup.dismiss();
            }
            onClick(discountLl);
            return true;
        }

        if (keyCode == 134) {
            if (keyboardPopup != null && keyboardPopup.isShown()) {
                keyboardPopup.dismiss();
            }
            onClick(qtyRl);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(closeLl);
            return true;
        }

        // Enter, numpad Enter and Space act like a background tap: they confirm the keyboard if it
        // is open, otherwise the line.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (keyboardPopup != null && keyboardPopup.isShown()) {
                keyboardPopup.handleKeyCode(KeyEvent.KEYCODE_ENTER);
            } else {
                onClick(addLl);
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Answers the case deduction started in the add_ll case. The stock reported by the event is
     * copied onto the product, and the save is clicked again so the stock check passes with the
     * new figure.
     */
    @com.squareup.otto.Subscribe
    public void onCaseProductItemEvent(CaseProductItemEvent event) {
        if (event != null && event.getProduct() != null) {
            product.getSdkProduct().setStock(event.getProduct().getSdkProduct().getStock());
            addLl.performClick();
        }
    }

    /**
     * Every bus response is delivered here. Only tags this fragment registered with addHandlerTag
     * are handled, and loading is hidden on both success and failure.
     */
    @com.squareup.otto.Subscribe
    public void onHttpResponse(ApiRespondData respondData) {
        String respondTag = respondData.getTag();
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        LogUtil2.printLong("data.tag = " + respondTag + ", isSuccess = " + respondData.isSuccess());
        if (respondData.isSuccess()) {
            hideLoading();
            if (respondTag.equals(tag + "customerAttachedInfo")) {
                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) respondData.getResult();
                List<CustomerPets> pets = customerAttachedInfo.getCustomerPets();
                // The fetched pets are cached in the selling data so the next panel skips the
                // request. They are then appended after the placeholder already in customerPets.
                GlobalState.checkoutContext.sellingData.customerPets = pets;

                customerPets.addAll(pets);
                PetAdapter petAdapter = new PetAdapter(customerPets);
                petSelectSp.setAdapter(petAdapter);


                if (nextConsumptionReminder != null && nextConsumptionReminder.getPetUid().longValue() != 0) {
                    for (int i = 0; i < customerPets.size(); i++) {
                        if (nextConsumptionReminder.getPetUid().longValue() == customerPets.get(i).getUid()) {
                            petSelectSp.setSelection(i);
                        }
                    }
                }
            }
        } else {
            hideLoading();

            if (respondData.getVolleyError() != null) {
                showToastRes(R.string.net_error_warning);
            } else {
                showToast(respondData.getAllErrorMessage());
            }
        }
    }

    /**
     * Finds sibling products for the attribute adapter. A barcode with a dash is searched by its
     * prefix up to and including the last dash, for example A100-RED by A100-, with mode 1. A
     * non-empty attribute5 is searched with mode 5.
     */
    private void loadRelatedProducts() {
        String barcode = sdkProduct.getBarcode();
        String match = sdkProduct.getAttribute5();
        int linkAt = barcode.lastIndexOf("-");
        if (linkAt > -1 || !TextUtils.isEmpty(match)) {
            if (linkAt > -1) {
                String tagPrefix = barcode.substring(0, linkAt + 1);
                relatedProducts = GlobalState.checkoutContext.searchProducts(tagPrefix, 1);
            } else {
                relatedProducts = GlobalState.checkoutContext.searchProducts(match, 5);
            }
        }

        // This runs after the dash search, so when both apply, the attribute5 results replace the
        // prefix results. With neither, relatedProducts stays null.
        if (!TextUtils.isEmpty(match)) {
            relatedProducts = GlobalState.checkoutContext.searchProducts(match, 5);
        }
    }

    /**
     * Spinner adapter that shows only pet names and keeps a reference to the fragment's
     * customerPets list, so items appended to that list show up in the spinner.
     */
    class PetAdapter extends BaseAdapter {
        private List<CustomerPets> customerPets;

        private int selectedPosition = -1;

        public PetAdapter(List<CustomerPets> customerPets) {
            this.customerPets = customerPets;
        }

        @Override
        public int getCount() {
            return customerPets.size();
        }

        @Override
        public Object getItem(int position) {
            return customerPets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as it is, and only its text is reset. Style and activated
            // state are set once, when the view is created.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setBackgroundResource(R.drawable.clickable_item_bg);
                textView.setTextColor(ViewUtils.getColor(R.color.pet_reminder_clickable_item_text));
                textView.setMinHeight(ViewUtils.dpToPx(50));
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                textView.setTextSize(16);
                textView.setPadding(0, 0, ViewUtils.dpToPx(16), 0);

                if (position == selectedPosition) {
                    textView.setActivated(true);
                } else {
                    textView.setActivated(false);
                }
            }

            textView.setText(customerPets.get(position).getPetName());
            return textView;
        }


    }

}
