/*
 * Shows a pop-up keypad for one product, where the cashier enters a quantity and, with permission,
 * a buy price, and can switch between the product's units. The product and its list position come
 * in as arguments; onCreateView passes the product to setProduct to choose a starting unit and
 * then fills the name, quantity, unit and price views. After the view is built, a posted task adds
 * an AppendNumberKeyboard into keyboard_ll, with qtyTv as its first input. The keyboard's result
 * callback writes quantity, buy price and unit back onto the product, closes the screen, and posts
 * a ProductSelectedEvent carrying the position. Choosing a different unit from the popup converts
 * the price shown, using SdkProduct's conversion method.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.ActivityPopupWindow;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PopFlowInputFragment extends BaseFragment {

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.current_stock_ll)
    LinearLayout currentStockLl;
    @Bind(R.id.text_tv)
    TextView unitTv;
    @Bind(R.id.unit_ll)
    LinearLayout unitLl;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.keyboard_ll)
    FrameLayout keyboardLl;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.price_tv)
    AutofitTextView priceTv;
    @Bind(R.id.current_price_ll)
    LinearLayout currentPriceLl;
    @Bind(R.id.dv2)
    View dv2;

    /**
     * Kept so that a second tap on the unit row does not open a second popup while one is still
     * showing.
     */
    private PopupWindow unitPopup;

    /**
     * Stays -1 until onCreateView reads the "position" argument; it is then returned unchanged in
     * the ProductSelectedEvent.
     */
    private int position = -1;
    private SdkProduct sdkProduct;
    private Product product;
    /**
     * Null when the product had no quantity yet; onCreateView then shows the stock or "0" instead
     * of a value.
     */
    private BigDecimal qty;
    /**
     * Non-null only when priceTv was first filled with buy price times quantity; on confirm, the
     * shown price is divided by this quantity to get back a unit price.
     */
    private BigDecimal shownTotalQty;
    private List<SdkProductUnit> productUnits;
    private AppendNumberKeyboard numberKeyboard;

    /**
     * Null only when the product has no units; otherwise setProduct always falls back to the base
     * unit.
     */
    private SdkProductUnit selectedUnit;
    /**
     * Decides whether an empty quantity starts from the product's stock or from zero.
     */
    private boolean stockQtyEnabled = false;

    /**
     * The product goes into the Bundle as Serializable, so the fragment works on the copy read
     * back in onCreateView and not on the caller's object.
     */
    public static PopFlowInputFragment newInstance(Product product, int position) {
        PopFlowInputFragment fragment = new PopFlowInputFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);

        return fragment;
    }

    public PopFlowInputFragment() {
        animType = 1;
    }

    /**
     * 设置商品数据
     * 并默认选中商品单位（有的话）
     */
    public void setProduct(Product product) {
        this.product = product;
        sdkProduct = product.getSdkProduct();
        qty = product.getQty();

        productUnits = sdkProduct.getSdkProductUnits();

        // The unit is chosen in this order: the unit whose uid matches the one stored on the
        // product, then the default for the sell mode, then the base unit. A uid of null or 0
        // counts as none stored.
        if (productUnits.size() > 0) {
            Long productUnitUid = product.getProductUnitUid();
            if (productUnitUid != null && productUnitUid != 0) {
                for (SdkProductUnit productUnit : productUnits) {
                    if (productUnit.getSyncProductUnit().getUid() == productUnitUid) {
                        selectedUnit = productUnit;
                        break;
                    }
                }

                // A stored uid that matches none of the units is treated like no stored uid.
                if (selectedUnit == null) {
                    resolveDefaultUnit();
                }
            } else {
                resolveDefaultUnit();
            }

            // Covers a request unit that is null in sell mode 5.
            if (selectedUnit == null) {
                selectedUnit = sdkProduct.getBaseUnit();
            }
        }
    }

    private void resolveDefaultUnit() {
        // Sell mode 5 starts on the request unit and every other mode starts on the base unit.
        if (GlobalState.checkoutContext.sellMode == 5) {
            selectedUnit = sdkProduct.getRequestUnit();
        } else {
            selectedUnit = sdkProduct.getBaseUnit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_flow_input, container, false);
        ButterKnife.bind(this, rootView);

        // Read once per view creation; it only affects the initial quantity text.
        stockQtyEnabled = GlobalState.checkCashierAuth(1369619075620456481L);

        Bundle bundle = getArguments();
        product = (Product) bundle.getSerializable("product");
        position = bundle.getInt("position");
        // Must run before the lines below, because they read productUnits, selectedUnit,
        // sdkProduct and qty, which setProduct fills in.
        setProduct(product);

        // The unit row and its divider dv are hidden when there is nothing to choose.
        boolean noUnitVisibility = productUnits.size() == 0 || selectedUnit == null;
        if (noUnitVisibility) {
            dv.setVisibility(View.GONE);
            unitLl.setVisibility(View.GONE);
        } else {
            unitTv.setText(selectedUnit.getSyncProductUnit().getName());
            dv.setVisibility(View.VISIBLE);
            unitLl.setVisibility(View.VISIBLE);
        }

        nameTv.setText(SellingManager.getProductName(sdkProduct, true));

        // Example: with no quantity and the permission granted, a stock of 12 shows "12"; without
        // the permission it shows "0".
        if (qty == null) {
            qtyTv.setText(stockQtyEnabled ? NumberUtil.formatDecimal(sdkProduct.getStock()) : "0");
        } else {
            qtyTv.setText(NumberUtil.formatDecimal(qty));
        }

        boolean exist = false;
        // funProducts is searched by SdkProduct.equals; the first match ends the loop.
        for (Product p : GlobalState.checkoutContext.funProducts) {
            if (p.getSdkProduct().equals(product.getSdkProduct())) {
                exist = true;
                break;
            }
        }

        // A total is shown only for a product not yet in funProducts that already has a qty;
        // otherwise the unit buy price is shown. Example: buy price 2.50 and qty 4 show 10.00. On
        // confirm, priceTv text is parsed back and a shown total is divided by that qty to give the
        // buy price.
        BigDecimal price;
        if (!exist && qty != null) {
            // Reads the same quantity already held in qty, and keeps it as the divisor used on
            // confirm.
            BigDecimal qt = product.getQty();
            price = product.getSdkProduct().getBuyPrice().multiply(qt);
            shownTotalQty = qt;
        } else {
            price = product.getSdkProduct().getBuyPrice();
        }

        priceTv.setText(NumberUtil.formatDecimal(price));

        // In sell mode 9 the dividers are rearranged: dv comes back when there are no units, and
        // dv2 shows whenever there are units. The price row is then hidden when the cashier lacks
        // the price permission.
        if (GlobalState.checkoutContext.sellMode == 9) {
            if (productUnits.size() == 0) {
                dv.setVisibility(View.VISIBLE);
                dv2.setVisibility(View.GONE);
            } else {
                dv2.setVisibility(View.VISIBLE);
            }

            if (GlobalState.checkCashierAuth(1376879633495704861L)) {
                currentPriceLl.setVisibility(View.VISIBLE);
            } else {
                currentPriceLl.setVisibility(View.GONE);
                dv2.setVisibility(View.GONE);
            }
        }

        // Posted so the child fragment transaction and keyboard setup run after onCreateView has
        // returned the view, rather than while it is still being built.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                numberKeyboard = AppendNumberKeyboard.newInstance();
                numberKeyboard.setInputType(0);
                numberKeyboard.attachInput(qtyTv);
                numberKeyboard.setResultCallback(new AppendNumberKeyboard.ResultListener() {
                    @Override
                    public boolean onResult(Intent data) {
                        boolean cancel = false;
                        // A null result means confirm; the views' text, not the fields, is the
                        // source of quantity and price.
                        if (data == null) {
                            BigDecimal qty = NumberUtil.parseDecimal(qtyTv.getText().toString());
                            product.setQty(qty);
                            BigDecimal buyPrice = NumberUtil.parseDecimal(priceTv.getText().toString());
                            // Example: a shown total of 10.00 with shownTotalQty 4 stores a buy
                            // price of 2.5. DECIMAL64 limits the division to 16 significant
                            // digits, so a value such as 10 / 3 ends instead of throwing.
                            if (shownTotalQty != null && shownTotalQty.signum() != 0) {
                                buyPrice = buyPrice.divide(shownTotalQty, MathContext.DECIMAL64);
                            }
                            product.getSdkProduct().setBuyPrice(buyPrice);

                            // The unit is written back only when one was chosen; products with no
                            // units keep their existing unit name and uid.
                            if (selectedUnit != null) {
                                product.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                                product.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                            }
                        } else {
                            // actionType 1 marks the product discarded using NumberUtil.discardQty
                            // and a fixed flag, and -1 cancels. Any other value changes nothing
                            // but is still reported as type 1.
                            int action = data.getIntExtra("actionType", 0);
                            if (action == 1) {
                                product.setQty(NumberUtil.discardQty);
                                product.setFlag(-993684);
                            } else if (action == -1) {
                                cancel = true;
                            }
                        }

                        // The screen is closed before the event is posted, so subscribers handle
                        // it with this fragment already leaving.
                        getActivity().onBackPressed();

                        ProductSelectedEvent event = new ProductSelectedEvent();
                        // Discards and plain confirms both report type 1; only an actionType of -1
                        // reports -1.
                        event.setType(cancel ? -1 : 1);
                        event.setProduct(product);
                        event.setPosition(position);
                        BusProvider.getInstance().post(event);
                        return true;
                    }
                });
                // The keyboard fills keyboard_ll and is added through the child fragment manager,
                // so it belongs to this fragment.
                getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, numberKeyboard).commit();

                // Takes focus so that key input goes to this fragment's view.
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view is destroyed.
        ButterKnife.unbind(this);
    }

    private void showUnitPopup() {
        if (unitPopup != null && unitPopup.isShowing()) {
            return;
        }

        unitPopup = new ActivityPopupWindow(getActivity());
        View contentView = View.inflate(getActivity(), R.layout.pop_discard_reason_selector, null);
        ListView listView = (ListView) contentView.findViewById(R.id.reason_list);
        UnitAdapter adapter = new UnitAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no unit selected, the request unit is taken as the unit the current price
                // is in.
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getRequestUnit();
                }
                // The from-uid must be read before selectedUnit is replaced, because the
                // conversion needs both the old and the new unit.
                Long fromUnitUid = selectedUnit.getSyncProductUnit().getUid();

                selectedUnit = productUnits.get(position);
                Long toUnitUid = selectedUnit.getSyncProductUnit().getUid();

                // The conversion starts from whatever priceTv shows, including any text typed on
                // the keypad.
                BigDecimal buyPrice = NumberUtil.parseDecimal(priceTv.getText().toString());
                buyPrice = sdkProduct.getConvertUnitBuyPrice(fromUnitUid, toUnitUid, buyPrice);

                unitTv.setText(selectedUnit.getSyncProductUnit().getName());
                priceTv.setText(NumberUtil.formatDecimal(buyPrice));

                unitPopup.dismiss();
            }
        });
        unitPopup.setContentView(contentView);
        unitPopup.setWidth(ViewUtils.dpToPx(180));
        unitPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        unitPopup.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_rect));
        // Together with the background drawable, this lets a touch outside the popup dismiss it.
        unitPopup.setOutsideTouchable(true);
        unitPopup.showAsDropDown(unitLl);
    }

    /**
     * Every id listed here is also given a click listener by the ViewBinder.
     */
    @OnClick({R.id.current_stock_ll, R.id.close_ib, R.id.unit_ll, R.id.root_ll, R.id.current_price_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.current_price_ll:
                // Editing the price needs a separate cashier permission. With it, the keypad
                // switches to priceTv and the two rows swap their highlight; without it, the
                // keypad stays on quantity and a toast is shown.
                if (GlobalState.checkCashierAuth(1350603183915852799L)) {
                    numberKeyboard.attachInput(priceTv);
                    currentStockLl.setSelected(false);
                    qtyTv.setActivated(false);
                    currentPriceLl.setSelected(true);
                    priceTv.setActivated(true);
                } else {
                    showToastRes(R.string.no_edit_jurisdiction);
                }
                break;
            case R.id.current_stock_ll:
                // Switching back to quantity needs no permission, and the highlight moves back to
                // the stock row.
                numberKeyboard.attachInput(qtyTv);
                currentStockLl.setSelected(true);
                qtyTv.setActivated(true);
                currentPriceLl.setSelected(false);
                priceTv.setActivated(false);
                break;
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.unit_ll:
                showUnitPopup();
                break;
            case R.id.root_ll:
                // A tap on the root area acts as the keypad's Enter, which can trigger the result
                // callback; before the posted setup runs, numberKeyboard is still null and the tap
                // does nothing.
                if (numberKeyboard != null && numberKeyboard.isVisible()) {
                    numberKeyboard.handleKeyCode(KeyEvent.KEYCODE_ENTER);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The keypad sees each key first; only a key it does not handle reaches the Back check.
        if (numberKeyboard != null && numberKeyboard.isVisible()) {
            if (numberKeyboard.handleKeyCode(keyCode)) {
                return true;
            }
        }

        // Back closes the screen without calling the result callback, so no ProductSelectedEvent
        // is posted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Backs the unit popup with productUnits, in list order, so a row's position is also its index
     * for onItemClick. The item id is simply that position.
     */
    class UnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productUnits.size();
        }

        @Override
        public Object getItem(int position) {
            return productUnits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_text, null);
            }

            // A recycled row keeps its holder as the view tag; the name text is rebound only when
            // the row now stands for a different position.
            ProductUnitHolder holder = (ProductUnitHolder) convertView.getTag();
            if (holder == null) {
                holder = new ProductUnitHolder(convertView);
            }
            if (holder.position != position) {
                holder.bindUnit(position);
                convertView.setTag(holder);
            }

            return convertView;
        }
    }

    class ProductUnitHolder {
        /**
         * Starts at -1 so that the first getView call always binds a unit.
         */
        int position = -1;
        TextView unitText;

        ProductUnitHolder(View convertView) {
            unitText = (TextView) convertView.findViewById(R.id.text_tv);
        }

        void bindUnit(int position) {
            SdkProductUnit productUnit = productUnits.get(position);
            unitText.setText(productUnit.getSyncProductUnit().getName());
            this.position = position;
        }
    }
}
