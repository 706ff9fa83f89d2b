/*
 * Lets the user fill one promotion combo and put it in the cart, either as a new combo or in place
 * of an existing cart group. onCreateView splits the global promotion combos into regular items
 * with fixed quantities and option packages. Each option package is an always-expanded group whose
 * single child is a grid of choices. The adapters hold the per-slot selections, and a detail
 * dialog sends edits back as an Otto ComboProductEvent routed by currentOptionPackage. The add
 * button checks counts, tags and stock, links the chosen products with shared group, batch and
 * package data, and moves them into the selling data before recalculating.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.promotion2.CustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.ComboProductEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupGuiderSelector;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.activity.comm.QtyEditPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.OnItemMaybeClickListener;
import cn.valririo.www.view.StaticExpandableListView;
import cn.valririo.www.view.StaticGridView;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.TicketItemPackage;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.grantland.widget.AutofitTextView;

public class ComboSelectFragment
        extends BaseFragment {

    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.symbol_tv)
    AlignTextView symbolTv;
    @Bind(R.id.original_subtotal_tv)
    AlignTextView originalPriceTv;
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.close_ll)
    LinearLayout closeLl;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.add_tv)
    Button addTv;
    @Bind(R.id.regular_tv)
    TextView regularTv;
    @Bind(R.id.regular_gv)
    StaticGridView regularGv;
    @Bind(R.id.option_combo_elv)
    StaticExpandableListView optionComboElv;
    @Bind(R.id.remark_tv)
    TextView remarkEt;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    private String groupName;
    private BigDecimal minPrice;
    private BigDecimal maxPrice;
    private List<SdkGuider> guiders;
    /**
     * The pattern pads the 1-based group number to at least two digits for the title, so group
     * index 4 shows as 05, followed by the pattern's separator and then the name.
     */
    private DecimalFormat priceFormat = new DecimalFormat("00.");

    private RegularProductAdapter regularAdapter;
    private OptionPackageAdapter optionAdapter;
    /**
     * Sentinel key for combos that have no usable option package. It is compared by reference both
     * during the split and in onComboProductEvent, so it must stay the same object for the
     * fragment's whole life.
     */
    private SyncPromotionOptionPackage defaultPackage = new SyncPromotionOptionPackage();
    /**
     * Every combo keyed by its package, with regular ones under defaultPackage.
     * optionPackageComboMap holds the same entries minus that key.
     */
    private Map<SyncPromotionOptionPackage, List<SdkPromotionCombo>> allPackageComboMap = new HashMap<>(3);
    private Map<SyncPromotionOptionPackage, List<SdkPromotionCombo>> optionPackageComboMap = new HashMap<>(3);
    /**
     * One adapter per entry of optionPackages, at the same index. An entry stays null until its
     * group's child view is first built.
     */
    private List<OptionProductAdapter> optionProductAdapters;
    /**
     * Filled and sorted by uid in OptionPackageAdapter's constructor. An index here is both the
     * list group position and the index into optionProductAdapters.
     */
    private List<SyncPromotionOptionPackage> optionPackages;
    /**
     * Set by a detail click just before the product dialog opens, so the next ComboProductEvent
     * reaches the adapter that opened it.
     */
    private SyncPromotionOptionPackage currentOptionPackage;
    private List<Product> groupProducts;
    /**
     * -1 means a new combo. A value of 0 or more edits the cart group at that index: its products
     * prefill the adapters and are replaced on add.
     */
    private int groupPosition = -1;

    private List<SdkPromotionCombo> combos;
    /**
     * Set by the remark popup. On add it is applied only to products whose own remarks are blank.
     */
    private String remark;

    public ComboSelectFragment() {
        animType = 3;
        optionPackages = new ArrayList<>(5);
    }

    /**
     * Must be called before onCreateView, because the adapters built there read groupProducts to
     * prefill their slots. Without a call, groupProducts stays null and every adapter starts from
     * its defaults.
     */
    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
        if (groupPosition > -1) {
            groupProducts = GlobalState.checkoutContext.groupProducts.get(groupPosition).getGroupProducts();
            LogUtil2.printLong("hasSelectedProducts = " + groupProducts.size());
        }
    }

    /**
     * The prices travel as Serializable arguments. onCreateView reads all three back and compares
     * min to max to choose between a single price and a range.
     */
    public static ComboSelectFragment newInstance(String groupName, BigDecimal minPrice, BigDecimal maxPrice) {
        ComboSelectFragment f = new ComboSelectFragment();
        Bundle b = new Bundle();
        b.putString("groupName", groupName);
        b.putSerializable("minPrice", minPrice);
        b.putSerializable("maxPrice", maxPrice);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When isRestored is set, no view is built and none of the setup below runs.
        if (isRestored) {
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_main_select_combo, container, false);
        ButterKnife.bind(this, rootView);

        // onComboProductEvent is an Otto @Subscribe method. Registration happens here, before any
        // detail dialog can be opened.
        registerBus();

        Bundle bundle = getArguments();
        groupName = bundle.getString("groupName");
        minPrice = (BigDecimal) bundle.getSerializable("minPrice");
        maxPrice = (BigDecimal) bundle.getSerializable("maxPrice");
        // The combos come from the global selling data, not from the arguments.
        combos = GlobalState.checkoutContext.sellingData.promotionCombos;
        bundle.remove("combos");

        // With nothing to show, the fragment leaves at once and returns no view.
        if (combos == null || combos.size() == 0) {
            showToastRes(R.string.combo_error);
            getActivity().onBackPressed();
            return null;
        }

        allPackageComboMap.clear();
        optionPackageComboMap.clear();
        // Split example: combo A with no package, B and C with equal package keys P of
        // optionQuantity 2, and D whose package has optionQuantity 0 give defaultPackage→[A, D]
        // and P→[B, C].
        for (SdkPromotionCombo sdkPromotionCombo : combos) {
            SyncPromotionOptionPackage currentPackage = sdkPromotionCombo.getSyncPromotionOptionPackage();
            LogUtil2.printLong("currentPackage = " + currentPackage);
            if (currentPackage == null || currentPackage.getOptionQuantity() == null || currentPackage.getOptionQuantity() == 0) {
                currentPackage = defaultPackage;
            }

            // The lookup by key uses the package class's equals and hashCode, so combos share a
            // list only when their packages compare equal.
            List<SdkPromotionCombo> packageCombos = allPackageComboMap.get(currentPackage);
            if (packageCombos == null) {
                packageCombos = new ArrayList<>();
            }
            packageCombos.add(sdkPromotionCombo);
            allPackageComboMap.put(currentPackage, packageCombos);
        }

        // The reference comparison drops only the sentinel itself, leaving the real option
        // packages.
        for (SyncPromotionOptionPackage option : allPackageComboMap.keySet()) {
            if (option != defaultPackage) {
                optionPackageComboMap.put(option, allPackageComboMap.get(option));
            }
        }
        LogUtil2.printLong("ComboSelectFragment allPackageComboMap.size = " + allPackageComboMap.size());
        LogUtil2.printLong("ComboSelectFragment optionPackageComboMap.size = " + optionPackageComboMap.size());

        // Widens contentLl's left margin to main_left_width_face_detect when enableTakeoutCash is
        // set.
        if (AppSettings.enableTakeoutCash) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLl.getLayoutParams();
            layoutParams.leftMargin = getDimen(R.dimen.main_left_width_face_detect);
            contentLl.setLayoutParams(layoutParams);
        }

        List<SdkPromotionCombo> regularCombos = allPackageComboMap.get(defaultPackage);
        // Without regular combos, both the heading and the grid are hidden and regularAdapter
        // stays null, which the add handler checks for.
        if (regularCombos == null || regularCombos.size() == 0) {
            regularTv.setVisibility(View.GONE);
            regularGv.setVisibility(View.GONE);
        } else {
            regularAdapter = new RegularProductAdapter(allPackageComboMap.get(defaultPackage));
            regularGv.setAdapter(regularAdapter);
            regularTv.setVisibility(View.VISIBLE);
            regularGv.setVisibility(View.VISIBLE);
        }

        symbolTv.setText(Constants.currencySymbol);

        // A new combo shows the name alone. Editing group index 0 prefixes the name with 01 and
        // the pattern's separator.
        if (groupPosition == -1) {
            nameTv.setText(groupName);
        } else {
            nameTv.setText(priceFormat.format(groupPosition + 1) + groupName);
        }

        // compareTo ignores scale, so 10 and 10.00 count as one price and print once. Otherwise
        // the range prints as min~max, each with the currency symbol.
        if (minPrice.compareTo(maxPrice) != 0) {
            originalPriceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(minPrice) + "~" + Constants.currencySymbol + NumberUtil.formatNumber(maxPrice));
        } else {
            originalPriceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(minPrice));
        }

        optionComboElv.setGroupIndicator(null);
        // Building the adapter fills optionPackages and optionProductAdapters. Every group is then
        // expanded, and the listener below consumes group clicks, so no package grid can be
        // collapsed.
        optionAdapter = new OptionPackageAdapter();
        optionComboElv.setAdapter(optionAdapter);

        int groupCount = optionComboElv.getCount();
        for (int i = 0; i < groupCount; ++i) {
            optionComboElv.expandGroup(i);
        }

        optionComboElv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound view fields once the layout is gone.
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.add_tv, R.id.close_ll, R.id.remark_ll, R.id.guider_ll})
    public void onClick(View view) {
        // All four clickable views land here and are told apart by id.
        switch (view.getId()) {
            case R.id.add_tv:
                // Validation runs in stages: regular slots, option counts, tags, then stock. Any
                // failure returns with a toast before the cart is touched.
                List<Product> selectedProducts = new ArrayList<>();
                // A null regular slot means that, when editing, no group product matched that
                // combo, so the combo cannot be completed.
                if (regularAdapter != null) {
                    List<Product> regularProducts = regularAdapter.getProducts();
                    for (Product product : regularProducts) {
                        if (product == null) {
                            showToastRes(R.string.stock_not_enough);
                            return;
                        }
                    }
                    selectedProducts.addAll(regularProducts);
                }

                List<OptionProductAdapter> productAdapters = optionAdapter.getOptionProductAdapters();
                if (productAdapters != null) {
                    for (OptionProductAdapter product : productAdapters) {
                        // A null adapter means that package's grid was never built, so nothing was
                        // chosen there.
                        if (product == null) {
                            showToastRes(R.string.combo_not_select);
                            return;
                        }
                        List<Product> select = product.getSelectedProducts();
                        int count = 0;
                        for (Product selectProduct : select) {
                            selectedProducts.add(selectProduct);
                            count += selectProduct.getQty().intValue();
                        }

                        // Quantities must add up to exactly the package's optionQuantity. With
                        // optionQuantity 3, A×2 plus B×1 passes, while A×2 alone fails and clears
                        // everything gathered so far.
                        if (count != product.optionQuantity) {
                            selectedProducts.clear();
                            SyncPromotionOptionPackage optionPackage = product.getSyncPromotionOptionPackage();
                            String name = optionPackage.getPackageName();
                            showToast(getString(R.string.option_combo) + (name == null ? "" : name) + getString(R.string.qty_error));
                            return;
                        }
                    }
                }

                // An empty list for a new combo. When editing, it holds the group's current cart
                // products, which are used below both for stock checks and to restore the cart on
                // failure.
                List<Product> originProducts = new ArrayList<>(8);
                if (groupPosition > -1) {
                    originProducts = GlobalState.checkoutContext.groupProducts.get(groupPosition).getGroupProducts();
                }
                int totalCount = selectedProducts.size();
                for (Product product : selectedProducts) {
                    LogUtil2.printLong("checkProduct = " + product);
                    SdkProduct sdkProduct = product.getSdkProduct();

                    if (product.tagHas2Select() && !ListUtil.isNotNullOrEmpty(product.getTags())) {
                        showToast(getString(R.string.select_product_tag_first, sdkProduct.getName()));
                        return;
                    }

                    // Stock is checked only for the quantity beyond what the edited group already
                    // holds, because those products are removed below. Selecting 3 of a product
                    // the group already has 1 of checks stock for 2.
                    BigDecimal qty = product.getQty();
                    if (ListUtil.isNotNullOrEmpty(originProducts)) {
                        for (Product hasAdd : originProducts) {
                            if (product.isSameProduct(hasAdd)) {
                                qty = qty.subtract(hasAdd.getQty());
                                break;
                            }
                        }
                    }

                    if (!GlobalState.checkoutContext.hasStock(sdkProduct, qty)) {
                        showToast(getString(R.string.products_stock_not_enough, sdkProduct.getName()));
                        selectedProducts.clear();
                        return;
                    }
                }

                // The old group leaves the cart only after every per-product check passes. The
                // later stock failure puts its products back.
                if (groupPosition > -1) {
                    GlobalState.checkoutContext.removeGroupProducts(groupPosition, false);
                }

                // The group uid and combo price come from the first combo's group.
                SdkPromotionComboGroup sdkPromotionComboGroup = combos.get(0).getSdkPromotionComboGroup();
                long groupUid = sdkPromotionComboGroup.getUid();
                // One batch uid and one ticket package, with quantity one and the group's combo
                // price, are shared by every product added in this pass, linking them as one combo
                // line.
                long groupBatchUid = NumberUtil.generateUid();

                String uid = UUID.randomUUID().toString();
                TicketItemPackage ticketItemPackage = TicketItemPackage.createTicketItemPackage(sdkPromotionComboGroup, BigDecimal.ONE, uid, sdkPromotionComboGroup.getComboPrice());
                for (int j = 0; j < totalCount; ++j) {
                    Product selectedProduct = selectedProducts.get(j);
                    // guiders is set on every product, even when null. The shared remark only
                    // fills blank remarks, so a remark given in the product dialog takes
                    // precedence.
                    selectedProduct.setSdkGuiders(guiders);
                    if (StringUtils.isBlank(selectedProduct.getRemarks())) {
                        selectedProduct.setRemarks(remark);
                    }
                    selectedProduct.setGroupUid(groupUid);
                    selectedProduct.setGroupBatchUId(groupBatchUid);
                    selectedProduct.setTicketItemPackage(ticketItemPackage);
                    // The flag is 1 when the product's SdkProduct reports ignoreMergeOrSplit,
                    // otherwise 0.
                    selectedProduct.setDisableMergeAndSplit(selectedProduct.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
                    GlobalState.checkoutContext.sellingData.pendingComboProducts.add(selectedProduct);
                }

                // Products are staged in pendingComboProducts so that this check can see them. On
                // failure they are cleared, an edited group's old products go back into the cart,
                // and the names are joined with ", ". The last separator is then cut off.
                List<Product> errorProducts = GlobalState.checkoutContext.getStockNotEnoughProducts();
                if (ListUtil.isNotNullOrEmpty(errorProducts)) {
                    GlobalState.checkoutContext.sellingData.pendingComboProducts.clear();
                    GlobalState.checkoutContext.sellingData.products.addAll(originProducts);
                    StringBuilder sb = new StringBuilder(64);
                    for (Product errorProduct : errorProducts) {
                        sb.append(errorProduct.getSdkProduct().getName());
                        sb.append(", ");
                    }
                    sb.delete(sb.length() - 2, sb.length());
                    showToast(getString(R.string.products_stock_not_enough, sb.toString()));
                    return;
                }

                // From here the add cannot fail: the pending products move into the cart and the
                // staging list is emptied.
                GlobalState.checkoutContext.sellingData.products.addAll(GlobalState.checkoutContext.sellingData.pendingComboProducts);
                GlobalState.checkoutContext.sellingData.pendingComboProducts.clear();
                // Customer pass products tied to this combo's promotion rule, taken from the first
                // combo, are marked selected before the totals are recalculated. A null rule uid
                // never matches.
                long ruleUid = combos.get(0).getSdkPromotionRule().getUid();
                if (ListUtil.isNotNullOrEmpty(GlobalState.checkoutContext.sellingData.checkedPassProducts)) {
                    for (CheckedPassProduct checkedPassProduct : GlobalState.checkoutContext.sellingData.checkedPassProducts) {
                        CustomerPassProduct customerPassProduct = checkedPassProduct.getPassProduct();
                        if (customerPassProduct.getPromotionRuleUid() != null && customerPassProduct.getPromotionRuleUid().longValue() == ruleUid) {
                            GlobalState.checkoutContext.addSelectedUid(customerPassProduct.getCustomerPassProductUid());
                        }
                    }
                }
                GlobalState.checkoutContext.recalculate();

                getActivity().onBackPressed();
                deliverResult(Activity.RESULT_OK, null);
                break;
            // Closing leaves the cart untouched and delivers RESULT_CANCELED.
            case R.id.close_ll:
                getActivity().onBackPressed();
                deliverResult(Activity.RESULT_CANCELED, null);
                break;
            case R.id.remark_ll:
                ((MainActivity) getActivity()).showRemarkPopup(this, remark, new PopupRemark.RemarkListener() {
                    @Override
                    public void onRemarkSaved(String remarkEt) {
                        remark = remarkEt;
                        LogUtil2.printLong("remark = " + remark);
                        ComboSelectFragment.this.remarkEt.setText(remark);
                    }
                });
                break;
            case R.id.guider_ll:
                ((MainActivity) getActivity()).showGuiderSelector(this, guiders, new PopupGuiderSelector.OnGuidersSelectedListener() {
                    @Override
                    public void onGuidersSelected(List<SdkGuider> records) {
                        // Selected guiders are shown as names joined by "," with the trailing
                        // comma removed, so guiders A and B show as A,B. An empty or null
                        // selection clears the text.
                        guiders = records;
                        if (ListUtil.isNotNullOrEmpty(guiders)) {
                            StringBuilder sb = new StringBuilder(32);
                            for (SdkGuider gRecord : guiders) {
                                sb.append(gRecord.getName());
                                sb.append(",");
                            }
                            sb.deleteCharAt(sb.length() - 1);
                            guiderTv.setText(sb.toString());
                        } else {
                            guiderTv.setText("");
                        }
                    }
                }, false);
                break;
        }
    }

    @Subscribe
    public void onComboProductEvent(ComboProductEvent comboProductEvent) {
        if (currentOptionPackage == defaultPackage) {
            LogUtil2.printLong("onComboProductEvent index = -1");
            regularAdapter.setProduct(comboProductEvent.getPosition(), comboProductEvent.getProduct());
        } else {
            int index = optionPackages.indexOf(currentOptionPackage);
            LogUtil2.printLong("onComboProductEvent index = " + index);
            if (index > -1) {
                optionProductAdapters.get(index).setProduct(comboProductEvent.getPosition(), comboProductEvent.getProduct());
            }
        }
    }

    /**
     * Fixed items of the combo: one grid cell per regular combo. products runs parallel to combos
     * and holds the Product to add, or null, for each slot.
     */
    class RegularProductAdapter
            extends BaseAdapter {
        private List<SdkPromotionCombo> combos;
        private List<Product> products;

        public RegularProductAdapter(List<SdkPromotionCombo> combos) {
            this.combos = combos;
            products = new ArrayList<>(combos.size());
            LogUtil2.printLong("RegularProductAdapter combos.size = " + combos.size());
            // Edit mode: each combo takes a copy of the first group product with the same
            // product uid.
            if (ListUtil.isNotNullOrEmpty(groupProducts)) {
                for (int i = 0; i < combos.size(); ++i) {
                    SdkProduct sdkProduct = combos.get(i).getSdkProduct();
                    boolean hasAdd = false;
                    for (int j = 0; j < groupProducts.size(); ++j) {
                        // Every candidate goes through deepCopy before the uid comparison. Only
                        // the matching result is kept, and a combo with no match gets a null slot
                        // that blocks add.
                        Product product = groupProducts.get(j).deepCopy();
                        if (sdkProduct != null && product.getSdkProduct().getUid() == sdkProduct.getUid()) {
                            products.add(product);
                            hasAdd = true;
                            LogUtil2.printLong("hasAdd = " + product.getRemarks());
                            break;
                        }
                    }

                    if (!hasAdd) {
                        products.add(null);
                    }
                }
            } else {
                // For a new combo, each combo with a product starts filled with its product
                // quantity. A combo without an SdkProduct adds no slot.
                for (int i = 0; i < combos.size(); ++i) {
                    SdkPromotionCombo combo = combos.get(i);
                    SdkProduct sdkProduct = combo.getSdkProduct();
                    if (sdkProduct != null) {
                        LogUtil2.printLong("sdkProduct = " + sdkProduct.getName());
                        Product product = new Product(sdkProduct, combo.getProductQuantity());
                        products.add(product);
                        if (GlobalState.checkoutContext.hasStock(sdkProduct, combo.getProductQuantity())) {
                            LogUtil2.printLong("hasAdd = " + sdkProduct.getName());
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return combos.size();
        }

        @Override
        public Object getItem(int position) {
            return combos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.adapter_main_combo_select, null);
            }
            LinearLayout rootRl = (LinearLayout) view.findViewById(R.id.root_rl);
            RelativeLayout qtyRl = (RelativeLayout) view.findViewById(R.id.qty_rl);
            TextView qtyTv = (TextView) view.findViewById(R.id.qty_tv);
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            TextView attrsTv = (TextView) view.findViewById(R.id.attrs_tv);
            TextView priceTv = (TextView) view.findViewById(R.id.price_tv);
            ImageView detailIv = (ImageView) view.findViewById(R.id.detail_iv);

            SdkPromotionCombo combo = combos.get(position);
            SdkProduct sdkProduct = combo.getSdkProduct();
            nameTv.setText(sdkProduct.getName());
            priceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(sdkProduct.getSellPrice()));

            // A filled slot shows the combo's required quantity, not the Product's own quantity,
            // and marks qtyRl selected.
            if (position < products.size() && products.get(position) != null) {
                qtyTv.setText(combo.getProductQuantity().intValue() + "");
                qtyRl.setSelected(true);
            } else {
                qtyTv.setText("");
                qtyRl.setSelected(false);
            }

            Product product = products.get(position);
            if (product != null) {
                if (GlobalState.checkoutContext.hasStock(product.getSdkProduct(), product.getQty())) {
                    rootRl.setActivated(true);
                } else {
                    rootRl.setActivated(false);
                }

                bindAttrs(product, attrsTv);
            } else {
                attrsTv.setText("");
            }

            // This runs after the product's own check and so decides the final activated state:
            // activated when one unit of the combo's product is in stock.
            if (GlobalState.checkoutContext.hasStock(sdkProduct, BigDecimal.ONE)) {
                rootRl.setActivated(true);
            } else {
                rootRl.setActivated(false);
            }

            // The tag carries the position for the shared clickListener.
            detailIv.setTag(position);
            detailIv.setOnClickListener(clickListener);

            return view;
        }

        /**
         * Opens the product dialog for a filled slot, while an empty slot gives a stock_not_enough
         * toast. Setting currentOptionPackage to the sentinel first makes the dialog's
         * ComboProductEvent return here through setProduct.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer position = (Integer) view.getTag();
                if (position == null || position <= -1) {
                    return;
                }

                Product product = products.get(position);
                if (product == null) {
                    showToastRes(R.string.stock_not_enough);
                    return;
                }

                currentOptionPackage = defaultPackage;
                ((MainActivity) getActivity()).showMinimalConfirmDialogSplitByGroup(products.get(position), position, groupName, groupPosition, 1);
            }
        };

        public List<Product> getProducts() {
            return products;
        }

        /**
         * Called from onComboProductEvent. Replaces the slot with whatever the dialog returned and
         * redraws the grid.
         */
        public void setProduct(int position, Product product) {
            LogUtil2.printLong("setProduct position = " + position + ", product = " + product);
            products.set(position, product);
            notifyDataSetChanged();
        }
    }

    /**
     * One group per option package, in uid order, and each group has exactly one child: a grid
     * holding that package's combos. The constructor appends to the fragment's optionPackages and
     * replaces optionProductAdapters with one null per package.
     */
    class OptionPackageAdapter
            extends BaseExpandableListAdapter {

        public OptionPackageAdapter() {
            for (SyncPromotionOptionPackage option : optionPackageComboMap.keySet()) {
                optionPackages.add(option);
            }
            // Sorting by uid gives a fixed group order whatever the HashMap iteration order: uids
            // 30, 12, 20 become 12, 20, 30.
            Collections.sort(optionPackages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByUid((SyncPromotionOptionPackage) o1, (SyncPromotionOptionPackage) o2);
                }


                public int compareByUid(SyncPromotionOptionPackage o1, SyncPromotionOptionPackage o2) {
                    return o1.getUid() > o2.getUid() ? 1 : o1.getUid() < o2.getUid() ? -1 : 0;
                }
            });

            optionProductAdapters = new ArrayList<>(optionPackages.size());
            for (int i = 0; i < optionPackages.size(); ++i) {
                optionProductAdapters.add(null);
            }
        }

        @Override
        public int getGroupCount() {
            return optionPackages.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return optionPackages.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The only child index is 0, so this returns the package's first combo.
            return optionPackageComboMap.get(optionPackages.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition * 25452484 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The header view is inflated fresh on each call. For 4 combos with optionQuantity 2,
            // an unnamed package shows 4, the choose text, then 2; a package named X shows the
            // same inside X(…).
            View view = getActivity().getLayoutInflater().inflate(R.layout.adapter_combo_option_package, null);

            String packageName = optionPackages.get(groupPosition).getPackageName();
            String text;
            if (packageName == null) {
                text = optionPackageComboMap.get(optionPackages.get(groupPosition)).size() + ViewUtils.getString(R.string.choose) + optionPackages.get(groupPosition).getOptionQuantity();
            } else {
                text = packageName + "(" + optionPackageComboMap.get(optionPackages.get(groupPosition)).size() + ViewUtils.getString(R.string.choose) + optionPackages.get(groupPosition).getOptionQuantity() + ")";
            }

            ((TextView) view.findViewById(R.id.info_tv)).setText(text);

            view.setEnabled(false);

            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.adapter_combo_product_gridview, null);

                StaticGridView optionGv = (StaticGridView) convertView.findViewById(R.id.option_gv);

                // The OptionProductAdapter is created lazily and kept in optionProductAdapters, so
                // selections survive the child view being rebuilt.
                if (optionProductAdapters.get(groupPosition) == null) {
                    OptionProductAdapter adapter = new OptionProductAdapter(optionPackages.get(groupPosition), optionPackageComboMap.get(optionPackages.get(groupPosition)));
                    optionProductAdapters.set(groupPosition, adapter);
                }
                optionGv.setAdapter(optionProductAdapters.get(groupPosition));
                optionGv.setOnItemMaybeClickListener(new OnItemMaybeClickListener() {
                    @Override
                    public void onItemMaybeClick(int position) {
                        LogUtil2.printLong("onItemMaybeClick000 position = " + position);
                        if (position < 0) {
                            return;
                        }

                        SdkProduct sdkProduct = optionPackageComboMap.get(optionPackages.get(groupPosition)).get(position).getSdkProduct();
                        // Every tap first needs one unit of the tapped product in stock.
                        if (!GlobalState.checkoutContext.hasStock(sdkProduct, BigDecimal.ONE)) {
                            String message = sdkProduct.getName() + getString(R.string.stock_not_enough);
                            showToast(message);
                            return;
                        }

                        int optionQuantity = optionPackages.get(groupPosition).getOptionQuantity();
                        // A single-choice package toggles one selection. A multi-choice package
                        // opens a quantity popup anchored on the tapped cell, starting at the
                        // slot's current quantity or at 1, and the chosen value goes through
                        // setProductQty.
                        if (optionQuantity == 1) {
                            optionProductAdapters.get(groupPosition).selectOnly(position);
                        } else if (optionQuantity > 1) {
                            OptionProductAdapter optionProductAdapter = optionProductAdapters.get(groupPosition);
                            View optionView = optionProductAdapter.getItemView(position, optionGv);
                            Product product = optionProductAdapter.products.get(position);
                            int initQty = product != null ? product.getQty().intValue() : 1;

                            new QtyEditPopup(optionView, initQty, optionQuantity, new QtyEditPopup.QtyChangeListener() {
                                @Override
                                public void onQtyChanged(int qty) {
                                    optionProductAdapter.setProductQty(groupPosition, position, qty);
                                }
                            }).show();
                        }
                    }
                });
                convertView.setTag(groupPosition * 1000 + childPosition);
            } else if (convertView.getTag() == null || ((int) convertView.getTag()) != (groupPosition * 1000 + childPosition)) {
                StaticGridView optionGv = (StaticGridView) convertView.findViewById(R.id.option_gv);

                if (optionProductAdapters.get(groupPosition) == null) {
                    OptionProductAdapter adapter = new OptionProductAdapter(optionPackages.get(groupPosition), optionPackageComboMap.get(optionPackages.get(groupPosition)));
                    optionProductAdapters.set(groupPosition, adapter);
                }
                optionGv.setAdapter(optionProductAdapters.get(groupPosition));
                optionGv.setOnItemMaybeClickListener(new OnItemMaybeClickListener() {
                    @Override
                    public void onItemMaybeClick(int position) {
                        LogUtil2.printLong("onItemMaybeClick111 position = " + position);
                        if (position < 0) {
                            return;
                        }

                        SdkProduct sdkProduct = optionPackageComboMap.get(optionPackages.get(groupPosition)).get(position).getSdkProduct();
                        if (!GlobalState.checkoutContext.hasStock(sdkProduct, BigDecimal.ONE)) {
                            showToastRes(R.string.stock_not_enough);
                            return;
                        }

                        int optionQuantity = optionPackages.get(groupPosition).getOptionQuantity();
                        if (optionQuantity == 1) {
                            optionProductAdapters.get(groupPosition).selectOnly(position);
                        } else if (optionQuantity > 1) {
                            OptionProductAdapter optionProductAdapter = optionProductAdapters.get(groupPosition);
                            View optionView = optionProductAdapter.getItemView(position, optionGv);
                            Product product = optionProductAdapter.products.get(position);
                            int initQty = product != null ? product.getQty().intValue() : 0;
                            initQty = initQty > 0 ? initQty : 1;
                            new QtyEditPopup(optionView, initQty, optionQuantity, new QtyEditPopup.QtyChangeListener() {
                                @Override
                                public void onQtyChanged(int qty) {
                                    optionProductAdapter.setProductQty(groupPosition, position, qty);
                                }
                            }).show();
                        }
                    }
                });
                convertView.setTag(groupPosition * 1000 + childPosition);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        public List<OptionProductAdapter> getOptionProductAdapters() {
            return optionProductAdapters;
        }
    }

    /**
     * Builds the detail line under a product name as attributes, remark and tags, skipping empty
     * parts, and hides attrsTv when nothing remains. Returns whether any text was shown. Attribute
     * values that are empty, "y" or "n" (any case) count as absent.
     */
    private boolean bindAttrs(Product product, TextView attrsTv) {
        String attr1 = product.getSdkProduct().getAttribute1();
        String attr2 = product.getSdkProduct().getAttribute2();

        if (attr1 == null || attr1.equals("") || attr1.equalsIgnoreCase("y") || attr1.equalsIgnoreCase("n")) {
            attr1 = "";
        }
        // attr2 ends up holding the combined attribute text. Both present gives "a1, a2", only one
        // gives that one, and neither gives an empty string.
        if (attr2 == null || attr2.equals("") || attr2.equalsIgnoreCase("y") || attr2.equalsIgnoreCase("n")) {
            attr2 = attr1;
        } else if (!StringUtils.isBlank(attr1)) {
            attr2 = attr1 + ", " + attr2;
        }

        StringBuffer tagBuf = new StringBuffer(20);
        List<SdkProductAttribute> tags = product.getTags();
        if (ListUtil.isNotNullOrEmpty(tags)) {
            for (int i = 0, size = tags.size(); i < size; i++) {
                SdkProductAttribute tag = tags.get(i);
                // A positive tag value is appended as (+value) and a negative one as (value),
                // while zero adds nothing after the name. Tags are joined with "," without a
                // space, unlike the ", " between the three parts.
                BigDecimal attrValueD = new BigDecimal(tag.getAttributeValue());
                String attrValue = "";
                if (attrValueD.signum() == 1) {
                    attrValue = "(+" + NumberUtil.formatNumber(attrValueD) + ")";
                } else if (attrValueD.signum() == -1) {
                    attrValue = "(" + NumberUtil.formatNumber(attrValueD) + ")";
                }
                tagBuf.append(tag.getAttributeName() + attrValue);
                if (i != size - 1) {
                    tagBuf.append(",");
                }
            }
        }
        StringBuilder attrsTxtSb = new StringBuilder(20);
        if (attr2.length() > 0) {
            attrsTxtSb.append(attr2);
        }
        String remark = product.getRemarks();
        if (!StringUtils.isBlank(remark)) {
            if (attrsTxtSb.length() > 0) {
                attrsTxtSb.append(", ");
            }
            attrsTxtSb.append(remark);
        }
        if (tagBuf.length() > 0) {
            if (attrsTxtSb.length() > 0) {
                attrsTxtSb.append(", ");
            }
            attrsTxtSb.append(tagBuf.toString());
        }

        if (attrsTxtSb.length() > 0) {
            attrsTv.setText(attrsTxtSb.toString());
            attrsTv.setVisibility(View.VISIBLE);

            return true;
        } else {
            attrsTv.setText("");
            attrsTv.setVisibility(View.GONE);


            return false;
        }
    }

    /**
     * Choices of one option package. products runs parallel to combos; a non-null slot with a
     * positive quantity is a choice whose quantity counts toward optionQuantity. The add handler
     * requires those quantities to add up exactly to optionQuantity.
     */
    class OptionProductAdapter
            extends BaseAdapter {

        private SyncPromotionOptionPackage optionPackage;
        private List<SdkPromotionCombo> combos;
        private List<Product> products;
        private int optionQuantity;

        public OptionProductAdapter(SyncPromotionOptionPackage optionPackage, List<SdkPromotionCombo> combos) {
            this.optionPackage = optionPackage;
            this.combos = combos;
            LogUtil2.printLong("OptionProductAdapter combos.size = " + combos.size());
            // Packages that reach this adapter have a non-null, non-zero optionQuantity, because
            // the split in onCreateView sends all others to the sentinel.
            optionQuantity = optionPackage.getOptionQuantity();
            products = new ArrayList<>(combos.size());
            if (ListUtil.isNotNullOrEmpty(groupProducts)) {
                for (int i = 0; i < combos.size(); ++i) {
                    SdkProduct sdkProduct = combos.get(i).getSdkProduct();
                    boolean hasAdd = false;
                    for (int j = 0; j < groupProducts.size(); ++j) {
                        Product product = groupProducts.get(j).deepCopy();
                        if (sdkProduct != null && product.getSdkProduct().getUid() == sdkProduct.getUid()) {
                            products.add(product);
                            hasAdd = true;
                            break;
                        }
                    }

                    if (!hasAdd) {
                        products.add(null);
                    }
                }
            } else {
                // For a new combo, only the first combo in list order with stock for the whole
                // optionQuantity is preselected, at that quantity. With optionQuantity 2, where A
                // lacks stock and B has it, the slots are [null, B×2, null…]. If no combo has
                // stock, every slot is empty.
                boolean needAdd = true;

                for (int i = 0; i < combos.size(); ++i) {
                    SdkProduct sdkProduct = combos.get(i).getSdkProduct();
                    if (needAdd) {
                        if (GlobalState.checkoutContext.hasStock(sdkProduct, new BigDecimal(optionQuantity))) {
                            Product product = new Product(sdkProduct, new BigDecimal(optionQuantity));
                            products.add(product);
                            needAdd = false;
                        } else {
                            products.add(null);
                        }
                    } else {
                        products.add(null);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return combos.size();
        }

        @Override
        public Object getItem(int position) {
            return combos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.adapter_main_combo_select, parent, false);
            }
            // The holder is read from the view's tag, and a new one binds the cell's views when
            // none is found. bindData runs when the holder's position differs from this one; a new
            // holder starts at -1, so it always binds.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(view);
            }
            if (viewHolder.position != position) {
                viewHolder.bindData(position);
            }

            Product product = products.get(position);
            if (product != null) {
                SdkProduct sdkProduct = product.getSdkProduct();
                bindAttrs(product, viewHolder.attrsTv);
                // The quantity shows only when above zero. The sold-out mark appears when stock
                // does not cover the selected quantity.
                if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    viewHolder.qtyTv.setText(NumberUtil.formatNumber(product.getQty()));
                    viewHolder.qtyRl.setSelected(true);
                } else {
                    viewHolder.qtyTv.setText("");
                    viewHolder.qtyRl.setSelected(false);
                }

                if (GlobalState.checkoutContext.hasStock(sdkProduct, product.getQty())) {
                    viewHolder.soldOutIv.setVisibility(View.GONE);
                } else {
                    viewHolder.soldOutIv.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.attrsTv.setText("");
                viewHolder.qtyTv.setText("");
                viewHolder.qtyRl.setSelected(false);
                viewHolder.soldOutIv.setVisibility(View.GONE);
            }

            // The activated state depends on one unit of the combo's product, whatever is
            // selected.
            if (GlobalState.checkoutContext.hasStock(combos.get(position).getSdkProduct(), BigDecimal.ONE)) {
                viewHolder.rootRl.setActivated(true);
            } else {
                viewHolder.rootRl.setActivated(false);
            }

            return view;
        }

        class ViewHolder {
            @Bind(R.id.qty_tv)
            TextView qtyTv;
            @Bind(R.id.qty_rl)
            RelativeLayout qtyRl;
            @Bind(R.id.name_tv)
            AutofitTextView nameTv;
            @Bind(R.id.attrs_tv)
            TextView attrsTv;
            @Bind(R.id.price_tv)
            TextView priceTv;
            @Bind(R.id.detail_iv)
            ImageView detailIv;
            @Bind(R.id.detail_ll)
            LinearLayout detailLl;
            @Bind(R.id.root_rl)
            LinearLayout rootRl;
            @Bind(R.id.sold_out_iv)
            ImageView soldOutIv;
            @Bind(R.id.picture_rl)
            RelativeLayout pictureRl;
            /**
             * Stays -1 until bindData has run.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindData(int position) {
                this.position = position;


                SdkProduct sdkProduct = combos.get(position).getSdkProduct();

                nameTv.setText(sdkProduct.getName());
                priceTv.setText(Constants.currencySymbol + NumberUtil.formatNumber(sdkProduct.getSellPrice()));

                // Both the detail icon and the quantity badge carry the position in their tag for
                // subClickListener.
                detailIv.setTag(position);
                detailIv.setOnClickListener(subClickListener);
                qtyRl.setTag(position);
                qtyRl.setOnClickListener(subClickListener);
            }
        }

        /**
         * The detail icon opens the product dialog, with a fresh one-unit product when the slot is
         * empty, and points currentOptionPackage at this package so the result returns here. The
         * quantity badge removes one unit: 3 becomes 2, while 1 clears the slot through
         * setProduct. A badge tap on an empty slot does nothing.
         */
        View.OnClickListener subClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer position = (Integer) view.getTag();
                LogUtil2.printLong("subProductClickListener position = " + position);
                if (position == null || position <= -1) {
                    return;
                }

                Product product = products.get(position);

                if (view.getId() == R.id.detail_iv) {
                    if (product == null) {
                        SdkPromotionCombo sdkPromotionCombo = combos.get(position);
                        LogUtil2.printLong("subProductClickListener sdkPromotionCombo = " + sdkPromotionCombo);
                        product = new Product(sdkPromotionCombo.getSdkProduct(), BigDecimal.ONE);
                    }
                    currentOptionPackage = optionPackage;
                    ((MainActivity) getActivity()).showMinimalConfirmDialogSplitByGroup(product, position, groupName, groupPosition, 1);
                } else if (view.getId() == R.id.qty_rl && product != null) {
                    BigDecimal qty = product.getQty();
                    if (qty != null) {
                        if (qty.compareTo(BigDecimal.ONE) > 0) {
                            product.setQty(qty.subtract(BigDecimal.ONE));
                            setProduct(position, product);
                        } else {
                            setProduct(position, null);
                        }
                    }
                }
            }
        };

        /**
         * Finds the cell view for a grid position, to anchor the quantity popup. With first
         * visible position 4 and 6 children the visible range is 4 to 9, so position 6 is child 2.
         * An off-screen position gets a newly built view from the adapter that is not attached to
         * the grid.
         */
        public View getItemView(int position, GridView gridView) {
            final int firstListItemPosition = gridView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + gridView.getChildCount() - 1;

            if (position < firstListItemPosition || position > lastListItemPosition) {
                return gridView.getAdapter().getView(position, null, gridView);
            } else {
                final int childIndex = position - firstListItemPosition;
                return gridView.getChildAt(childIndex);
            }
        }

        public SyncPromotionOptionPackage getSyncPromotionOptionPackage() {
            return optionPackage;
        }


        /**
         * Single-choice toggle. Tapping an empty slot clears all slots and fills that one with one
         * unit; tapping the filled slot empties it, leaving no choice.
         */
        public void selectOnly(int position) {
            LogUtil2.printLong("setOnlyOnePosition = " + position);

            Product select = products.get(position);
            if (select == null) {
                for (int i = 0; i < products.size(); ++i) {
                    products.set(i, null);
                }
                SdkPromotionCombo sdkPromotionCombo = combos.get(position);
                select = new Product(sdkPromotionCombo.getSdkProduct(), BigDecimal.ONE);
                products.set(position, select);
            } else {
                products.set(position, null);
            }

            notifyDataSetChanged();
        }

        /**
         * Sets a slot to qty units, then takes the overflow from other slots so the total stays
         * within the package's optionQuantity. A qty above optionQuantity, or one without stock,
         * is refused with a toast. The slot gets a new Product object in place of any earlier one.
         * groupPosition must be the package's index in optionPackages, as getChildView passes it.
         */
        public void setProductQty(int groupPosition, int position, int qty) {
            LogUtil2.printLong("setProductQty position = " + position + ", qty = " + qty);
            int optionQty = optionPackages.get(groupPosition).getOptionQuantity();
            if (optionQty < qty) {
                showToastRes(R.string.qty_error);
                return;
            }

            SdkProduct sdkProduct = optionPackageComboMap.get(optionPackages.get(groupPosition)).get(position).getSdkProduct();
            if (!GlobalState.checkoutContext.hasStock(sdkProduct, new BigDecimal(qty))) {
                String message = sdkProduct.getName() + getString(R.string.stock_not_enough);
                showToast(message);
                return;
            }

            Product select = new Product(combos.get(position).getSdkProduct(), new BigDecimal(qty));
            products.set(position, select);

            int allCnt = 0;
            for (Product product : products) {
                if (product != null) {
                    allCnt += product.getQty().intValue();
                }
            }

            // Overflow is taken from the other slots in index order: the first slot holding more
            // than the overflow is shrunk, and slots holding no more are cleared. With
            // optionQuantity 3 and A=2, B=1, setting C to 2 gives overflow 2 and clears A; setting
            // B to 2 instead gives overflow 1 and shrinks A to 1.
            int subCnt = allCnt - optionQty;
            LogUtil2.printLong("setProductQty allCnt = " + allCnt + ", optionQty = " + optionQty + ", subCnt = " + subCnt);
            if (subCnt > 0) {
                for (int i = 0; i < products.size(); ++i) {
                    if (position == i) {
                        continue;
                    }
                    Product product = products.get(i);
                    if (product == null) {
                        continue;
                    }

                    int productQty = product.getQty().intValue();
                    if (subCnt < productQty) {
                        int pQty = product.getQty().intValue() - subCnt;
                        product.setQty(new BigDecimal(pQty));
                        LogUtil2.printLong("setProductQty i = " + i + ", end");
                        break;
                    } else {
                        products.set(i, null);
                        subCnt -= productQty;
                        LogUtil2.printLong("setProductQty i = " + i + ", productQty = " + productQty + ", subCnt = " + subCnt);
                        if (subCnt == 0) {
                            break;
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * A single-choice package keeps only the slot set here. Other packages accept it alongside
         * their existing choices without trimming, and the add handler checks the total.
         */
        public void setProduct(int position, Product product) {
            LogUtil2.printLong("setProduct position = " + position + ", product = " + product);

            if (optionPackage.getOptionQuantity() == 1) {
                for (int i = 0; i < products.size(); ++i) {
                    products.set(i, null);
                }
                products.set(position, product);
            } else {
                products.set(position, product);
            }

            notifyDataSetChanged();
        }

        /**
         * Only slots with a positive quantity count as selected, and a new list is built on each
         * call.
         */
        public List<Product> getSelectedProducts() {
            List<Product> selectedProduct = new ArrayList<>(optionQuantity);
            for (Product product : products) {
                if (product != null && product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    selectedProduct.add(product);
                }
            }

            return selectedProduct;
        }
    }
}
