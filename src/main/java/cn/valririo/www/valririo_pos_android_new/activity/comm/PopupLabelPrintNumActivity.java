/*
 * Asks how many labels to print for the products in GlobalState.checkoutContext.funProducts, then
 * queues one label print job per product. Two mutually exclusive options choose between printing
 * each product's own quantity and printing one keypad-typed count for every product, and they are
 * tracked only by the activated state of two text views. Next opens the template dialog. Once a
 * template is chosen, the selected set is printed and the count (or -1 for the per-product option)
 * is returned as the "num" extra with RESULT_OK before the activity finishes.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.LabelPrintTemplateDao;
import cn.valririo.www.hardware.receipt.LabelPrintJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签打印份数
 */
public class PopupLabelPrintNumActivity extends BaseActivity {

    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.flow_in_num_tv)
    TextView flowInNumTv;
    @Bind(R.id.total_num_tv)
    TextView totalNumTv;
    @Bind(R.id.tv_num)
    TextView tvNum;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.next_btn)
    Button nextBtn;
    @Bind(R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;

    /**
     * Created on first use in showNumberInput and rebound on later opens.
     */
    private NumberKeyboardPopup numberInputDialog;
    /**
     * Copies of the funProducts entries that share their SDK product and carry the count for the
     * total option. The list stays empty until the total option or the keypad fills it.
     */
    private List<Product> products;
    private List<SdkLabelPrintingTemplate> labelTemplates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_print_num);
        ButterKnife.bind(this);
        registerBus();
        // The per-product option starts selected.
        flowInNumTv.setActivated(true);
        totalNumTv.setActivated(false);
        products = new ArrayList<>(GlobalState.checkoutContext.funProducts.size());

        labelTemplates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=0", null);
    }

    @OnClick({R.id.close_ib, R.id.flow_in_num_tv, R.id.total_num_tv, R.id.tv_num, R.id.cancel_btn, R.id.next_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                finish();
                break;

            case R.id.flow_in_num_tv:
                flowInNumTv.setActivated(true);
                totalNumTv.setActivated(false);
                break;

            case R.id.total_num_tv:
                flowInNumTv.setActivated(false);
                totalNumTv.setActivated(true);
                // Rebuilds the copies with quantity one, replacing any count set earlier through
                // the keypad.
                products.clear();
                for (Product product : GlobalState.checkoutContext.funProducts) {
                    Product p = new Product(product.getSdkProduct(), BigDecimal.ONE);
                    products.add(p);
                }
                break;

            case R.id.tv_num:
                showNumberInput();
                break;

            case R.id.cancel_btn:
                finish();
                break;

            case R.id.next_btn:
                if (labelTemplates.size() > 0) {
                    final LabelTemplateSelectDialog labelTemplateSelectDialog = LabelTemplateSelectDialog.newInstance(true);
                    labelTemplateSelectDialog.setListener(new LabelTemplateSelectDialog.SelectionListener() {
                        @Override
                        public void onSelectionDone() {
                            Intent intent = new Intent();
                            // The total option prints the copies and returns the typed count. The
                            // per-product option prints funProducts with their own quantities and
                            // returns -1.
                            if (totalNumTv.isActivated()) {
                                printProducts(products);
                                // The returned count is parsed from the tvNum text and truncated
                                // to an int.
                                intent.putExtra("num", NumberUtil.parse(tvNum.getText().toString()).intValue());
                            } else if (flowInNumTv.isActivated()) {
                                printProducts(GlobalState.checkoutContext.funProducts);
                                intent.putExtra("num", -1);
                            }

                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    });
                    labelTemplateSelectDialog.showInActivity(this);
                } else {
                    showShortToastById(R.string.no_product_template_warn);
                }
                break;
        }
    }

    private void printProducts(List<Product> products) {
        // A null or empty list queues nothing and leaves GlobalState.printEvents untouched.
        if (products != null && products.size() > 0) {
            for (Product p : products) {
                // If any product is found in GlobalState.printEvents, the method returns at once,
                // so later products are not queued and printEvents is not cleared.
                if (GlobalState.printEvents.contains(p)) {
                    return;
                }

                LabelPrintProduct labelPrintProduct = new LabelPrintProduct(p);
                // Each job prints the truncated quantity as its label count. For example, 3
                // products with quantity 5 give three jobs of 5 labels each.
                labelPrintProduct.setPrintNum(p.getQty().intValue());
                LabelPrintJob labelPrintJob = new LabelPrintJob(labelPrintProduct, true);
                labelPrintJob.setHaveToTrace(true);
                PrintService.getInstance().addJob(labelPrintJob);
            }

            // Reached only when every product in the list was queued.
            GlobalState.printEvents.clear();
        }
    }

    private void showNumberInput() {
        // The popup is created once with input type 1 and afterwards is only rebound to tvNum.
        if (numberInputDialog == null) {
            numberInputDialog = new NumberKeyboardPopup(tvNum);
            numberInputDialog.setInputType(1);
        } else {
            numberInputDialog.bindInputView(tvNum);
        }

        // The dismiss listener is set again on each open, replacing the previous one.
        numberInputDialog.setDismissListener(new NumberKeyboardPopup.DismissListener() {
            @Override
            public void onDismiss() {
                String qtyStr = tvNum.getText().toString();
                LogUtil2.printLong("keyboard qtyStr = " + qtyStr);
                // A blank entry leaves the copies as they were. Otherwise each funProducts entry
                // is copied with the typed count, truncated, so "4.7" gives quantity 4 for all of
                // them.
                if (!StringUtils.isBlank(qtyStr)) {
                    int qty = NumberUtil.parse(qtyStr).intValue();
                    BigDecimal productQty = new BigDecimal(qty);
                    products.clear();
                    for (Product product : GlobalState.checkoutContext.funProducts) {
                        Product p = new Product(product.getSdkProduct(), productQty);
                        products.add(p);
                    }
                }
            }
        });
        numberInputDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bound views are released after super.onDestroy.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
