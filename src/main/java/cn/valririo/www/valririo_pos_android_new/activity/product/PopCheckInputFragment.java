/*
 * Shows a popup for entering a quantity for one product, with an optional unit choice, and reports
 * the result on the event bus. newInstance stores the product and its list position in the
 * arguments; onCreateView reads them back, runs setProduct to pick the unit, and fills the name,
 * original-stock and quantity views. It then posts the setup of an AppendNumberKeyboard that types
 * into the quantity view. When the keyboard reports a result, the fragment asks the activity to
 * handle back and posts a ProductSelectedEvent with a new Product built from the input, the chosen
 * unit and the position. Root clicks and hardware keys reach the keyboard first.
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
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.LogUtil2;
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
import java.util.List;

public class PopCheckInputFragment extends BaseFragment {

    private Product product;

    private SdkProduct sdkProduct;

    @Bind(R.id.original_stock_tv)
    TextView originalStockTv;

    @Bind(R.id.close_ib)
    ImageButton closeIb;

    @Bind(R.id.qty_tv)
    TextView currentStockTv;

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

    /**
     * Quantity already recorded on the incoming product; null means none was set, which changes
     * how the initial input is chosen.
     */
    private BigDecimal qty;
    /**
     * An empty list hides the unit row and leaves selectedUnit null, so no unit name or uid is put
     * on the result.
     */
    private List<SdkProductUnit> productUnits;
    private SdkProductUnit selectedUnit;
    /**
     * Kept so showUnitPopup can refuse to open a second popup while one is showing.
     */
    private PopupWindow unitPopup;
    /**
     * Stays null until the runnable posted in onCreateView runs, which is why the click and key
     * handlers check it first.
     */
    private AppendNumberKeyboard numberKeyboard;
    /**
     * Overwritten from the arguments in onCreateView; -1 only remains if the fragment is built
     * without newInstance.
     */
    private int position = -1;

    /**
     * Decided once, in the constructor, from a cashier permission check; when false the original
     * stock shows as "**" and the current stock is never used as the starting input.
     */
    private boolean stockVisible = false;

    /**
     * 设置商品信息
     *
     * @param product 商品信息
     */
    public void setProduct(Product product) {
        this.product = product;
        sdkProduct = product.getSdkProduct();

        qty = product.getQty();
        productUnits = sdkProduct.getSdkProductUnits();

        // 关联计量单位
        if (productUnits.size() > 0) {
            // A uid of null or 0 both mean no unit was chosen; a uid such as 5 that matches no
            // unit in the list also falls back to getBaseUnit(). With an empty unit list nothing
            // here runs and selectedUnit keeps its earlier value.
            Long unitUid = product.getProductUnitUid();

            // 如果指定了计量单位
            if (unitUid != null && unitUid != 0) {
                for (SdkProductUnit unit : productUnits) {
                    if (unit.getSyncProductUnit().getUid() == unitUid) {
                        selectedUnit = unit;

                        break;
                    }
                }

                // 如果未找到指定的计量单位则该值为null，采用商品的基础计量单位
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getBaseUnit();
                }
            } else {
                // 如果未指定计量单位则采用商品的基础计量单位
                selectedUnit = sdkProduct.getBaseUnit();
            }
        }
    }

    /**
     * The permission is checked when the fragment object is created, not each time its view is
     * rebuilt.
     */
    public PopCheckInputFragment() {
        animType = 1;
        stockVisible = GlobalState.checkCashierAuth(1369619075620456481L);
    }

    /**
     * onCreateView reads the product and position back under these same two keys, so the keys must
     * stay in step.
     */
    public static PopCheckInputFragment newInstance(Product product, int position) {
        PopCheckInputFragment fragment = new PopCheckInputFragment();

        Bundle args = new Bundle();
        args.putSerializable("product", product);
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_stock_input, container, false);
        ButterKnife.bind(this, rootView);

        // The arguments are required here; the fragment must be created through newInstance for
        // this read to find them.
        Bundle args = getArguments();
        product = (Product) args.getSerializable("product");
        position = args.getInt("position");
        setProduct(product);

        // The unit row and its divider are shown or hidden together; when units exist, the name
        // shown is the unit setProduct picked.
        if (productUnits.size() == 0) {
            dv.setVisibility(View.GONE);
            unitLl.setVisibility(View.GONE);
        } else {
            unitTv.setText(selectedUnit.getSyncProductUnit().getName());
            dv.setVisibility(View.VISIBLE);
            unitLl.setVisibility(View.VISIBLE);
        }

        String fullName = SellingManager.getProductName(sdkProduct, true);
        nameTv.setText(fullName);

        if (stockVisible) {
            // The original stock is read fresh from the database by uid rather than from
            // sdkProduct; if no row is found the text keeps its layout default.
            List<SdkProduct> sdkProductList = ProductDao.getInstance().queryProducts("uid=?", new String[]{sdkProduct.getUid() + ""});
            if (sdkProductList.size() > 0) {
                BigDecimal original = sdkProductList.get(0).getStock();
                originalStockTv.setText(ViewUtils.getString(R.string.stock_original) + ": " + NumberUtil.formatNumber(original));
            }
        } else {
            originalStockTv.setText(ViewUtils.getString(R.string.stock_original) + ": **");
        }

        // A recorded quantity always wins, e.g. qty 2.5 starts the input at formatNumber(2.5).
        // Without one, category-combined mode starts at 0, otherwise visible stock starts at the
        // product's current stock and hidden stock starts at 0.
        String input;
        if (qty == null) {
            if (GlobalState.checkoutContext.isCategoryCombined) {
                input = "0";
            } else if (stockVisible) {
                input = NumberUtil.formatNumber(sdkProduct.getStock());
            } else {
                input = "0";
            }
        } else {
            input = NumberUtil.formatNumber(qty);
        }

        LogUtil2.printLong("input = " + input);
        currentStockTv.setText(input);

        // The keyboard setup runs on a later pass of the main thread, after onCreateView has
        // returned the view.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                numberKeyboard = AppendNumberKeyboard.newInstance();
                if (GlobalState.checkoutContext.isCategoryCombined) {
                    numberKeyboard.setInputType(3);
                } else {
                    numberKeyboard.setInputType(0);
                }

                // The keyboard edits currentStockTv directly, so the callback below reads the
                // typed value from that view.
                numberKeyboard.attachInput(currentStockTv);
                numberKeyboard.setResultCallback(new AppendNumberKeyboard.ResultListener() {
                    @Override
                    public boolean onResult(Intent data) {
                        // A new zero-quantity Product is built for the result instead of changing
                        // the one passed in.
                        Product product = new Product(sdkProduct, BigDecimal.ZERO);
                        product.setFlag(0);

                        boolean addShoppingCart = true;
                        // Non-null data carries an actionType: 1 puts the forced quantity and a
                        // special flag on the result, -1 marks it as not added, and any other
                        // value keeps quantity zero. Null data means a normal entry: typed text
                        // "3" becomes qty 3, plus the selected unit's name and uid when one
                        // exists.
                        if (data != null) {
                            int actionType = data.getIntExtra("actionType", 0);
                            if (actionType == 1) {
                                product.setQty(NumberUtil.FORCED_QTY);
                                product.setFlag(-993684);
                            } else if (actionType == -1) {
                                addShoppingCart = false;
                            }
                        } else {
                            String input = currentStockTv.getText().toString();
                            BigDecimal qty = NumberUtil.stringToBigDecimal(input);
                            product.setQty(qty);
                            LogUtil2.printLong("PopCheckInputFragment qty = " + qty);

                            if (selectedUnit != null) {
                                product.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                                product.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                            }
                        }

                        // The event is posted after asking the activity to handle back, whichever
                        // kind of result arrived.
                        getActivity().onBackPressed();

                            ProductSelectedEvent productSelectedEvent = new ProductSelectedEvent();
                            // Type 1 means add and -1 means the keyboard reported actionType -1;
                            // the position lets subscribers find the original entry.
                            productSelectedEvent.setType(addShoppingCart ? 1 : -1);
                            productSelectedEvent.setProduct(product);
                            productSelectedEvent.setPosition(position);
                            BusProvider.getInstance().post(productSelectedEvent);

                        return true;
                    }
                });

                // The keyboard is a child fragment placed in the keyboard_ll container of this
                // layout.
                getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, numberKeyboard).commit();

                // The root view takes focus so key input is directed to this popup.
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * 显示计量单位选择弹窗
     */
    private void showUnitPopup() {
        // A popup that is already showing is left alone; a dismissed one is replaced by a new
        // instance.
        if (unitPopup != null && unitPopup.isShowing()) {
            return;
        }

        unitPopup = new ActivityPopupWindow(getActivity());
        // The list layout is reused from the discard reason selector, so its list id is
        // reason_list.
        View unitView = View.inflate(getActivity(), R.layout.pop_discard_reason_selector, null);
        ListView unitLv = (ListView) unitView.findViewById(R.id.reason_list);
        unitLv.setAdapter(new UnitAdapter());

        unitLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the tapped row, not the fragment's field; rows map straight to
                // productUnits because the adapter uses list order.
                selectedUnit = productUnits.get(position);
                unitTv.setText(selectedUnit.getSyncProductUnit().getName());

                unitPopup.dismiss();
            }
        });

        unitPopup.setContentView(unitView);
        unitPopup.setWidth(ViewUtils.dpToPx(180));
        unitPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        unitPopup.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_rect));
        // Together with the background drawable, this lets a touch outside the popup dismiss it.
        unitPopup.setOutsideTouchable(true);
        unitPopup.showAsDropDown(unitLl);
    }

    /**
     * 计量单位弹窗适配器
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

            // The holder rides on the view's tag, so a recycled row reuses its holder instead of
            // calling findViewById again.
            UnitViewHolder vh = (UnitViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new UnitViewHolder(convertView);
            }

            // A new holder starts at position -1, so its first bind always runs; a recycled view
            // already showing this row skips setText.
            if (vh.position != position) {
                vh.bindUnit(position);
                convertView.setTag(vh);
            }

            return convertView;
        }

        class UnitViewHolder {

            TextView unitTv;
            int position = -1;

            UnitViewHolder(View view) {
                unitTv = (TextView) view.findViewById(R.id.text_tv);
            }

            void bindUnit(int position) {
                SdkProductUnit unit = productUnits.get(position);
                unitTv.setText(unit.getSyncProductUnit().getName());

                this.position = position;
            }
        }
    }

    /**
     * The current-stock row consumes its click without action; a root click acts as pressing Enter
     * on the keyboard, once the keyboard exists and is visible.
     */
    @OnClick({R.id.close_ib, R.id.root_ll, R.id.unit_ll, R.id.current_stock_ll})
    public void onClick(View v) {
        LogUtil2.printLong("PopCheckInputFragment onClick = " + v);
        switch (v.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.current_stock_ll:
                break;
            case R.id.root_ll:
                if (numberKeyboard != null && numberKeyboard.isVisible()) {
                    numberKeyboard.handleKeyCode(KeyEvent.KEYCODE_ENTER);
                }

                break;
            case R.id.unit_ll:
                showUnitPopup();

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The keyboard gets the first chance at every key; only keys it does not consume fall
        // through, with Back asking the activity to handle back and any other key going to the
        // base class.
        if (numberKeyboard != null && numberKeyboard.isVisible() && numberKeyboard.handleKeyCode(keyCode)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
