/*
 * Lets the user type a price for an item without a barcode and adds it to the checkout as one
 * unit. The embedded number keyboard writes into priceTv. When it reports a result, the callback
 * parses that text and rejects blank, zero or failing input with a toast, keeping the dialog open.
 * Otherwise it builds a new SdkProduct with a fresh uid, adds it through
 * checkoutContext.addProduct and closes. Tapping the root layout forwards Enter to the keyboard.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

import me.grantland.widget.AutofitTextView;

public class PopNoCodeProduct extends BaseFragment {

    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.price_tv)
    AutofitTextView priceTv;
    @Bind(R.id.current_stock_ll)
    LinearLayout currentStockLl;
    @Bind(R.id.keyboard_ll)
    FrameLayout keyboardLl;

    private AppendNumberKeyboard numberKeyboard;

    public PopNoCodeProduct() {
        animType = 1;
    }

    public static PopNoCodeProduct create() {
        return new PopNoCodeProduct();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_no_code_product, container, false);
        ButterKnife.bind(this, rootView);

        // Unlike the spec dialog, the keyboard is created directly in onCreateView, so it is
        // already set when root clicks or key events arrive.
        numberKeyboard = AppendNumberKeyboard.newInstance();
        numberKeyboard.setInputType(4);
        numberKeyboard.attachInput(priceTv);
        numberKeyboard.setResultCallback(new AppendNumberKeyboard.ResultListener() {
            @Override
            public boolean onResult(Intent resultIntent) {
                String priceStr = priceTv.getText().toString();
                // Each rejected path returns false and keeps the dialog open; only a successful
                // add returns true.
                if (!StringUtils.isBlank(priceStr)) {

                    try {
                        BigDecimal price = NumberUtil.parseDecimal(priceStr);
                        // Only an exact zero is refused, e.g. "0" or "0.00" both compare equal to
                        // zero.
                        if (price.compareTo(BigDecimal.ZERO) == 0) {
                            // 不能为0

                            showToastRes(R.string.no_code_product_not_free);

                            return false;
                        }

                        // Each confirm creates a new SdkProduct with its own uid; sell and buy
                        // price are both the entered price, the barcode is empty and stock is one.
                        SdkProduct sdkProduct = new SdkProduct(NumberUtil.generateUid());

                        sdkProduct.setName(getString(R.string.no_code_product));
                        sdkProduct.setSellPrice(price);
                        sdkProduct.setBuyPrice(price);
                        sdkProduct.setBarcode("");
                        sdkProduct.setIsPoint(0);
                        sdkProduct.setStock(BigDecimal.ONE);

                        Product product = new Product(sdkProduct, BigDecimal.ONE);
                        product.setIsNoCode(true);

                        GlobalState.checkoutContext.addProduct(product);
                        // The dialog closes only after addProduct returns, so an exception from it
                        // lands in the catch below instead of closing.
                        getActivity().onBackPressed();

                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();

                        showToastRes(R.string.price_error);
                    }
                } else {
                    showToastRes(R.string.input_first);
                }

                return false;
            }
        });

        getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, numberKeyboard).commit();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Root clicks reach the keyboard as KEYCODE_ENTER only while it is visible; otherwise the tap
     * does nothing.
     */
    @OnClick({R.id.close_ib, R.id.root_ll})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_ib) {
            getActivity().onBackPressed();
        } else if (id == R.id.root_ll) {
            if (numberKeyboard != null && numberKeyboard.isVisible()) {
                numberKeyboard.handleKeyCode(KeyEvent.KEYCODE_ENTER);
            }
        }
    }

    /**
     * Same order as the spec dialog: the visible keyboard gets each key first, Back closes when an
     * activity is attached, and other keys go to BaseFragment.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (numberKeyboard != null && numberKeyboard.isVisible()) {
            if (numberKeyboard.handleKeyCode(keyCode)) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
