/*
 * Lets the user override one product's sell price and pushes the new price to the product store,
 * the checkout context and the event bus. newInstance packs the product and an action type into
 * arguments. onCreateView reads them back, shows the name and price, and then opens an on-screen
 * number pad bound to the price field. onClick handles every button: confirm parses the field,
 * rejects bad input, closes the screen and publishes the change. onKeyDown offers hardware keys to
 * the open pad first.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

public class CurrentPriceFragment extends BaseFragment {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.original_subtotal_tv)
    TextView originalPriceTv;
    @Bind(R.id.current_price_et)
    TextView currentPriceEt;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.current_price_ll)
    LinearLayout currentPriceLl;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;

    /**
     * A new pad is created on each tap of the price area. It is kept here so that Enter, Back and
     * root taps can reach it while it is shown.
     */
    private NumberKeyboardPopup numericKeypad;
    private SdkProduct sdkProduct;
    /**
     * On confirm, 0 selects event type 3 and any other value selects type 4.
     */
    private int type = 0;

    public static CurrentPriceFragment newInstance(SdkProduct sdkProduct, int type) {
        CurrentPriceFragment fragment = new CurrentPriceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sdkProduct", sdkProduct);
        bundle.putInt("actionType", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.dialog_current_price, null, false);
        ButterKnife.bind(this, rootView);

        sdkProduct = (SdkProduct) getArguments().getSerializable("sdkProduct");
        type = getArguments().getInt("actionType");
        titleTv.setText(sdkProduct.getName());
        originalPriceTv.setText(NumberUtil.formatNumber(sdkProduct.getSellPrice()));
        // TYPE_NULL keeps the system soft keyboard from opening, so digits come only through the
        // number pad.
        currentPriceEt.setInputType(InputType.TYPE_NULL);
        currentPriceEt.setText(NumberUtil.formatNumber(sdkProduct.getSellPrice()));
        // Posting defers the click until after layout. The null check covers the case where the
        // view is destroyed and unbound before the runnable runs.
        currentPriceEt.post(new Runnable() {
            @Override
            public void run() {
                if (currentPriceEt != null) {
                    rootView.setFocusableInTouchMode(true);
                    rootView.requestFocus();
                    currentPriceEt.performClick();
                }
            }
        });

        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Close and cancel both leave through the activity's back handling without saving anything. A
     * tap on the price field or on its row builds a new pad each time.
     */
    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn, R.id.current_price_et, R.id.current_price_ll, R.id.root_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            // 打开数字键盘
            case R.id.current_price_ll:
            case R.id.current_price_et:
                numericKeypad = new NumberKeyboardPopup(currentPriceEt);
                numericKeypad.show();
                break;
            // Text such as "12.50" parses to 12.50. Input of "-1", or an empty or non-numeric
            // string, shows the price error and returns with the screen still open. Zero is
            // accepted.
            case R.id.ok_btn:
                String newCnt = currentPriceEt.getText().toString();
                LogUtil2.printLong("newCnt = " + newCnt);
                BigDecimal currentPrice = BigDecimal.ZERO;

                try {
                    currentPrice = new BigDecimal(newCnt);

                    if (currentPrice.compareTo(BigDecimal.ZERO) < 0) {
                        showToast(getString(R.string.price_error));
                        return;
                    }
                } catch (Exception ex) {
                    LogUtil2.logException(ex);
                    showToast(getString(R.string.price_error));
                    return;
                }

                getActivity().onBackPressed();

                LogUtil2.printLong("XXXXXXXX currentPrice = " + currentPrice);

                // The old price is read before it is overwritten so that the record built below
                // keeps both values.
                BigDecimal oldPrice = sdkProduct.getSellPrice();
                sdkProduct.setSellPrice(currentPrice);
                ProductDao.getInstance().updateProduct(sdkProduct, 0);

                SdkCurrentPrice sdkCurrentPrice = new SdkCurrentPrice();
                sdkCurrentPrice.setProductUid(sdkProduct.getUid());
                sdkCurrentPrice.setProductBarcode(sdkProduct.getBarcode());
                sdkCurrentPrice.setOldPrice(oldPrice);
                sdkCurrentPrice.setCurrentPrice(currentPrice);

                // Every confirm appends a record, so confirming the same product twice leaves two
                // entries in the list.
                GlobalState.checkoutContext.currentPrices.add(sdkCurrentPrice);

                ProductSelectedEvent productSelectedEvent = new ProductSelectedEvent();

                if (type == 0) {
                    productSelectedEvent.setType(3);
                } else {
                    productSelectedEvent.setType(4);
                }

                // The product is sent with quantity one together with its new price.
                productSelectedEvent.setProduct(new Product(sdkProduct, BigDecimal.ONE));
                BusProvider.getInstance().post(productSelectedEvent);
                break;
            // Tapping the background sends Enter to the pad when it is open. Otherwise it acts
            // exactly like pressing OK.
            case R.id.root_ll:
                if (numericKeypad != null && numericKeypad.isShown()) {
                    numericKeypad.handleKeyCode(KeyEvent.KEYCODE_ENTER);
                } else {
                    onClick(okBtn);
                }
                break;
        }
    }

    /**
     * When the pad is shown and does not consume Back, Back only dismisses the pad. When no pad is
     * shown, Back leaves through the activity. Other keys the pad does not take fall through to
     * the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (numericKeypad != null && numericKeypad.isShown()) {
            if (numericKeypad.handleKeyCode(keyCode)) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                numericKeypad.dismiss();
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
