/*
 * Shows a pop-up where the user types quantities for each specification variant of one product on
 * an embedded number keyboard, and writes them to the checkout's product list only on confirm.
 * fillProducts deep-copies GlobalState.checkoutContext.funProducts into editedProducts and builds
 * one row per matching variant, seeded with any quantity already in that copy. A runnable posted
 * from onCreateView creates the keyboard, the list and the texts; each keyboard input sets the
 * selected row's qty and merges it into editedProducts through updateCart. Confirming replaces
 * funProducts with editedProducts and posts a ProductSelectedEvent, while closing or Back leaves
 * funProducts untouched.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PopMultiSpecificationInputFragment extends BaseFragment {

    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.spec_tv)
    TextView specTv;
    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.keyboard_ll)
    FrameLayout keyboardLl;

    /**
     * Rows shown in the list, one per variant found by fillProducts; keyboard input edits the
     * entry at selectedPos.
     */
    private List<Product> products;

    /**
     * Working copy of the checkout list; changed by updateCart and copied into funProducts only
     * when the keyboard confirms.
     */
    private List<Product> editedProducts;

    /**
     * 第一次绑定
     */
    private boolean firstBind = true;

    /**
     * 当前选中的位置
     */
    private int selectedPos = -1;

    /**
     * Created inside the posted runnable, so it is null until that runnable runs; onKeyDown checks
     * for that.
     */
    private AppendNumberKeyboard numberKeyboard;

    private SpecAdapter specAdapter;

    /**
     * Stores the product under the "product" key, which onCreateView reads back from getArguments.
     */
    public static PopMultiSpecificationInputFragment newInstance(Product product) {
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        PopMultiSpecificationInputFragment dialog = new PopMultiSpecificationInputFragment();
        dialog.setArguments(args);
        return dialog;
    }

    public PopMultiSpecificationInputFragment() {
        animType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_multi_spec_input, container, false);
        ButterKnife.bind(this, rootView);

        // The variant rows are built before the posted runnable runs, so setupRecyclerView finds
        // products already filled.
        final Product product = (Product) getArguments().getSerializable("product");
        fillProducts(product);

        // Deferred so the setup runs after onCreateView has returned the view; until then
        // numberKeyboard stays null and the list has no adapter.
        rootView.post(new Runnable() {
            @Override
            public void run() {

                numberKeyboard = AppendNumberKeyboard.newInstance();
                numberKeyboard.setResultCallback(new AppendNumberKeyboard.ResultListener() {
                    @Override
                    public boolean onResult(Intent intent) {
                        // 确认
                        getActivity().onBackPressed();

                        // The whole checkout list is replaced by the edited copy, so entries
                        // removed by updateCart leave the cart and products untouched in this
                        // dialog keep their quantities.
                        GlobalState.checkoutContext.funProducts.clear();
                        GlobalState.checkoutContext.funProducts.addAll(editedProducts);

                        ProductSelectedEvent productSelectedEvent = new ProductSelectedEvent();
                        productSelectedEvent.setType(5);
                        // The event carries the product passed to newInstance, not a variant row.
                        productSelectedEvent.setProduct(product);
                        BusProvider.getInstance().post(productSelectedEvent);

                        return true;
                    }
                });

                numberKeyboard.setInputListener(new AppendNumberKeyboard.InputListener() {
                    @Override
                    public boolean onInputChanged(String input) {
                        LogUtil2.logError("chl", "lastSelectPos === " + selectedPos);
                        // Empty input counts as zero, e.g. clearing the field sets the row's qty
                        // to 0, which updateCart treats as a removal outside sell mode 3.
                        BigDecimal productQty = BigDecimal.ZERO;
                        if (!android.text.TextUtils.isEmpty(input)) {
                            productQty = NumberUtil.parseDecimal(input);
                        }

                        // Input that arrives while no row is selected (selectedPos -1) changes
                        // nothing.
                        if (selectedPos != -1) {
                            Product product = products.get(selectedPos);
                            product.setQty(productQty);
                            updateCart(product);
                        }
                        return true;
                    }
                });

                // numberKeyboard is assigned before setupRecyclerView runs, because binding the
                // first row calls attachKeyboard, which dereferences it.
                getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, numberKeyboard).commit();

                setupRecyclerView();

                nameTv.setText(product.getSdkProduct().getName());
                specTv.setText(R.string.specification);

                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
            }
        });

        return rootView;
    }

    /**
     * 初始化商品
     *
     * @param product 商品
     */
    private void fillProducts(Product product) {
        products = new ArrayList<>();
        editedProducts = new ArrayList<>();

        // 深拷贝，存起来，在点击确定的时候才统一处理
        for (Product p : GlobalState.checkoutContext.funProducts) {
            editedProducts.add(p.deepCopy());
        }

        // With an empty attribute5 the variants are searched by the displayed barcode, passing 1
        // as the second argument; otherwise they are searched by attribute5, passing 5.
        String keyword = product.getShowBarcode();
        String inputCode = product.getSdkProduct().getAttribute5();

        List<SdkProduct> specProducts;
        if (TextUtils.isEmpty(inputCode)) {
            specProducts = GlobalState.checkoutContext.searchProducts(keyword, 1);
        } else {
            specProducts = GlobalState.checkoutContext.searchProducts(inputCode, 5);
        }

        // One row per search hit, in search order; an empty result leaves the list empty, so no
        // row is ever selected and input is ignored.
        for (SdkProduct p : specProducts) {
            Product p2 = new Product(p, BigDecimal.ZERO);
            // indexOf matches the fresh zero-qty row against the cart copy through Product.equals;
            // on a match the row starts with that quantity, e.g. a variant already in the cart
            // with qty 2 opens showing 2.
            int index = editedProducts.indexOf(p2);
            if (index > -1) {
                p2.setQty(editedProducts.get(index).getQty());
            }

            products.add(p2);
        }
    }

    /**
     * 设置recyclerView
     */
    private void setupRecyclerView() {
        // Called from the posted runnable once products and numberKeyboard exist, in a vertical
        // list with a divider between rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(1, 0));

        specAdapter = new SpecAdapter(products, recyclerView);
        recyclerView.setAdapter(specAdapter);
    }

    /**
     * Binds one row per variant Product and moves the keyboard between rows, using the fragment's
     * selectedPos as the single source of the selected row.
     */
    class SpecAdapter extends BaseRecyclerViewAdapter<Product> {

        /**
         * Holder whose qty view the keyboard writes to. It is kept out of recycling while attached.
         */
        private Holder attachedHolder;

        public SpecAdapter(List<Product> dataList, RecyclerView recyclerView) {
            super(dataList, recyclerView);
        }

        private void attachKeyboard(Holder h) {
            // Pinning happens only when the holder changes, and the previous holder is released
            // first, so at most one holder is pinned; attachInput still runs on every call, even
            // for the same holder.
            if (attachedHolder != h) {
                if (attachedHolder != null) {
                    attachedHolder.setIsRecyclable(true);
                }
                h.setIsRecyclable(false);
                attachedHolder = h;
            }
            numberKeyboard.attachInput(h.qtyTv);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_multi_spec_input, parent, false);
            return new Holder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof Holder) {
                final Holder h = (Holder) holder;

                // bindProduct clears the selected state; only the selected row gets it back here.
                h.bindProduct(mDataList.get(position));
                if (position == selectedPos) {
                    attachKeyboard(h);
                    h.qtyTv.setSelected(true);
                }
                // The listener captures this bind's position and holder. Tapping another row
                // rebinds the previously selected row through notifyItemChanged, which clears its
                // highlight, then moves the keyboard here; tapping the selected row again only
                // reassigns selectedPos.
                h.qtyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedPos != -1) {
                            if (selectedPos != position) {
                                notifyItemChanged(selectedPos);
                                attachKeyboard(h);
                            }
                        } else {
                            attachKeyboard(h);
                        }

                        selectedPos = position;
                    }
                });

                // firstBind is cleared by whichever row binds first, so row 0 is selected
                // automatically only if it is the first row bound.
                if (firstBind) {
                    firstBind = false;
                    if (position == 0) {
                        // 第一次绑定，将第一个商品选定
                        selectedPos = 0;
                        attachKeyboard(h);
                        h.qtyTv.setSelected(true);
                    }
                }
            }
        }

        /**
         * All rows share one view type.
         */
        @Override
        public int getViewType(int position) {
            return 0;
        }


        class Holder extends RecyclerView.ViewHolder {

            @Bind(R.id.spec_name_tv)
            TextView specNameTv;
            @Bind(R.id.qty_tv)
            AutofitTextView qtyTv;

            public Holder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void bindProduct(Product product) {
                // A quantity of zero or less shows an empty field rather than 0, so a variant not
                // yet in the cart appears blank.
                if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    qtyTv.setText(NumberUtil.formatDecimal(product.getQty()));
                } else {
                    qtyTv.setText("");
                }

                qtyTv.setSelected(false);
                specNameTv.setText(SellingManager.getSpecDescription(product.getSdkProduct()));

            }
        }
    }

    /**
     * Merges one row's quantity into editedProducts. A match by isSameProduct takes the new qty,
     * or is removed when the qty is zero or less and sellMode is not 3; an unmatched row is
     * appended unless it would be removed. E.g. qty 0 for a product not in the list adds nothing,
     * while in sell mode 3 it is appended with qty 0.
     */
    public void updateCart(Product funProduct) {
        LogUtil2.printLong("CCCCC funProduct.qty = " + funProduct.getQty());
        boolean update2Zero = false;
        if (GlobalState.checkoutContext.sellMode != 3 && funProduct.getQty().compareTo(BigDecimal.ZERO) <= 0) {
            // 数量为0，移除
            update2Zero = true;
        }

        // 是否存在购物车中
        int existIndex = -1;
        for (int i = 0; i < editedProducts.size(); i++) {
            Product product = editedProducts.get(i);
            if (product.isSameProduct(funProduct)) {
                // 已存在
                existIndex = i;
                if (update2Zero) {
                    // 数量为0，移除
                    editedProducts.remove(i);
                } else {
                    product.setQty(funProduct.getQty());
                }
                // Only the first match is handled, and breaking right after remove(i) stops the
                // loop from reading the shifted indices.
                break;
            }
        }

        if (!update2Zero && existIndex == -1) {
            // The row object itself is appended, not a copy, so later edits to that row change
            // this entry too.
            editedProducts.add(funProduct);
        }
    }

    /**
     * Closing only goes back, so the edits held in editedProducts never reach funProducts.
     */
    @OnClick({R.id.close_ib})
    public void onClick(View view) {
        LogUtil2.printLong("PopCheckInputFragment onClick = " + view);
        int id = view.getId();

        if (id == R.id.close_ib) {
            getActivity().onBackPressed();
        }
    }

    /**
     * While the keyboard is visible it gets each key first; Back then closes without saving, and
     * other keys fall through to BaseFragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (numberKeyboard != null && numberKeyboard.isVisible()) {
            if (numberKeyboard.handleKeyCode(keyCode)) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
