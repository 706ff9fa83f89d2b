/*
 * Lets a cashier pick a date, lists products whose createdDatetime compares greater than that
 * date, adjusts how many labels each gets, and queues one label print job per product.
 * loadProductsByDate fills labelProducts when a date is picked or stock mode is turned on;
 * quantities depend on whether tvTotalNum is activated and on the stock permission read in
 * onCreate. Row buttons, the per-row keyboard and the bulk keyboard all change quantities in that
 * shared list, which the adapter reads directly. Next drops zero quantities, prints the rest and
 * returns the shown date to the caller.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.LabelPrintTemplateDao;
import cn.valririo.www.database.ProductDao;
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
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PopupLabelPrintAccordingTimeActivity extends BaseActivity {
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.ll_date_time)
    LinearLayout llDateTime;
    @Bind(R.id.tv_date_time)
    TextView tvDateTime;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.product_lv)
    ListView productLv;
    @Bind(R.id.tv_stock_num)
    TextView tvStockNum;
    @Bind(R.id.tv_total_num)
    TextView tvTotalNum;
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
     * labelProducts wraps each queried SdkProduct with a label quantity and is the list the
     * adapter, both keyboards and Next read and change; it stays null until the first load.
     */
    List<SdkProduct> sdkProducts;
    List<Product> labelProducts;

    /**
     * 是否有库存启用权限
     */
    private boolean useStockQty = false;

    ProductAdapter productAdapter;
    /**
     * One keyboard popup serves both the bulk field tvNum and every row's quantity view; each
     * caller rebinds the input view and replaces the dismiss listener before showing it.
     */
    NumberKeyboardPopup numericKeyboard;

    private List<SdkLabelPrintingTemplate> templates;

    /**
     * The selected date starts as today; month is zero-based, as Calendar and DatePickerDialog use
     * it.
     */
    int year;
    int month;
    int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_print_according_time);
        ButterKnife.bind(this);

        registerBus();

        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        useStockQty = GlobalState.checkCashierAuth(1369619075620456481L);
        // Stock mode starts selected, but no list is loaded until a date is picked or the toggle
        // is turned off and on again.
        tvStockNum.setActivated(true);

        // Templates are read once; Next stops with a toast when this list is empty.
        templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=0", null);
    }

    @OnClick({R.id.cancel_btn, R.id.close_ib, R.id.ll_date_time, R.id.next_btn, R.id.tv_stock_num, R.id.tv_total_num, R.id.tv_num})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
            case R.id.close_ib:
                finish();
                break;
            case R.id.ll_date_time:
                showDialog(datePickerDialogId);
                break;
            case R.id.tv_stock_num:
                // Turning stock mode off does not reload, so current quantities stay. Turning it
                // on deselects total mode and reloads, so quantities are recomputed.
                if (tvStockNum.isActivated()) {
                    tvStockNum.setActivated(false);
                } else {
                    tvStockNum.setActivated(true);
                    tvTotalNum.setActivated(false);
                    loadProductsByDate();
                }

                break;
            case R.id.tv_total_num:
                // Selecting total mode deselects stock mode and opens the bulk keyboard, whose
                // dismissal writes the entered number onto every loaded product.
                if (tvTotalNum.isActivated()) {
                    tvTotalNum.setActivated(false);
                } else {
                    tvTotalNum.setActivated(true);
                    tvStockNum.setActivated(false);

                    showQtyKeyboard();
                }
                break;
            case R.id.tv_num:
                showQtyKeyboard();
                break;
            case R.id.next_btn:
                if (!(templates.size() > 0)) {
                    showShortToastById(R.string.no_product_template_warn);
                    return;
                }

                LabelTemplateSelectDialog labelTemplateSelectDialog = LabelTemplateSelectDialog.newInstance(true);
                labelTemplateSelectDialog.setListener(new LabelTemplateSelectDialog.SelectionListener() {
                    @Override
                    public void onSelectionDone() {
                        // Products with zero or negative quantity are gathered first and removed
                        // afterwards, because removing from labelProducts inside the for-each loop
                        // would throw ConcurrentModificationException.
                        if (labelProducts != null && labelProducts.size() > 0) {
                            List<Product> needToRemovedProducts = new ArrayList<>();
                            for (Product product : labelProducts) {
                                BigDecimal qty = product.getQty();
                                if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                                    needToRemovedProducts.add(product);
                                }
                            }
                            if (needToRemovedProducts.size() > 0) {
                                for (Product product : needToRemovedProducts) {
                                    labelProducts.remove(product);
                                }
                            }

                            // Only products left with a positive quantity go to funProducts and
                            // are printed; if none remain, nothing prints but the screen still
                            // closes with a result.
                            if (labelProducts.size() > 0) {
                                GlobalState.checkoutContext.funProducts.addAll(labelProducts);
                                printLabels(labelProducts);
                            }

                        }

                        // After a load, the caller receives the year-month-day string built in
                        // loadProductsByDate.
                        Intent intent = new Intent();
                        intent.putExtra("date", tvDateTime.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                labelTemplateSelectDialog.showInActivity(this);
                break;
        }
    }

    /**
     * Queues one job per product, printing as many labels as the integer part of its quantity; a
     * quantity of 3 prints three labels. Each job is marked for tracing before PrintService gets
     * it.
     */
    private void printLabels(List<Product> products) {
        for (Product p : products) {
            LabelPrintProduct lpp = new LabelPrintProduct(p);
            lpp.setPrintNum(p.getQty().intValue());

            LabelPrintJob lpj = new LabelPrintJob(lpp, true);
            lpj.setHaveToTrace(true);
            PrintService.getInstance().addPrintJob(lpj);
        }

    }

    /**
     * On dismiss, a non-blank entry is parsed, truncated to an int and set on every product;
     * entering 4 makes every row 4. A blank entry or an empty list leaves quantities unchanged.
     */
    private void showQtyKeyboard() {
        if (numericKeyboard == null) {
            numericKeyboard = new NumberKeyboardPopup(tvNum);
            numericKeyboard.setInputType(1);
        } else {
            numericKeyboard.bindInputView(tvNum);
        }
        numericKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
            @Override
            public void onDismiss() {
                String qtyStr = tvNum.getText().toString();
                LogUtil2.printLong("keyboard qtyStr = " + qtyStr);
                if (!StringUtils.isBlank(qtyStr)) {
                    int qty = NumberUtil.parseNumber(qtyStr).intValue();

                    BigDecimal bigDecimalQty = new BigDecimal(qty);
                    if (labelProducts != null && labelProducts.size() > 0) {
                        for (Product product : labelProducts) {
                            product.setQty(bigDecimalQty);
                        }

                        // productAdapter is set here because labelProducts only becomes non-empty
                        // in the same branch of loadProductsByDate that creates the adapter.
                        productAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        numericKeyboard.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must stay a compile-time constant, a final field with a literal value, to serve as a case
     * label in onCreateDialog.
     */
    final int datePickerDialogId = 1;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case datePickerDialogId:
                return new DatePickerDialog(this, dateSetListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int yearSelected, int monthOfYear, int dayOfMonth) {
            year = yearSelected;
            month = monthOfYear;
            day = dayOfMonth;
            loadProductsByDate();
        }
    };

    /**
     * Builds year-MM-dd with two-digit month and day, shows it and queries products newer than it.
     * Month is zero-based: index 8 appends 0 then 9, giving 09, while index 9 goes to the else
     * branch and appends 10. Day 5 becomes 05.
     */
    private void loadProductsByDate() {
        StringBuffer sqlSB = new StringBuffer();
        sqlSB.append(year);
        sqlSB.append("-");
        if (month < 9) {
            sqlSB.append(0);
            sqlSB.append(month + 1);
        } else {
            sqlSB.append(month + 1);
        }
        if (day < 10) {
            sqlSB.append("-").append(0).append(day);
        } else {
            sqlSB.append("-").append(day);
        }

        tvDateTime.setText(sqlSB.toString());

        String where = "createdDatetime > ?";
        String[] whereArgs = {sqlSB.toString()};
        sdkProducts = ProductDao.getInstance().queryProductsOrdered(where, whereArgs);
        // The old list is emptied even when the new query finds nothing, so a later Next cannot
        // print products from the previous date.
        if (labelProducts != null) {
            labelProducts.clear();
        }
        if (sdkProducts != null && sdkProducts.size() > 0) {
            labelProducts = new ArrayList<>(sdkProducts.size());
            boolean qtyChanged = false;
            int qty = 1;
            // In total mode every product gets the number in tvNum, or 1 when it is blank.
            if (tvTotalNum.isActivated()) {
                qtyChanged = true;
                String qtyStr = tvNum.getText().toString();
                if (!StringUtils.isBlank(qtyStr)) {
                    qty = NumberUtil.parseNumber(qtyStr).intValue();
                }
            }

            Product p;
            for (SdkProduct sdkProduct : sdkProducts) {
                if (qtyChanged) {
                    p = new Product(sdkProduct, new BigDecimal(qty));
                } else {
                    // This branch runs whenever total mode is off, whether or not stock mode is
                    // selected. With the permission, quantity is the integer part of positive
                    // stock and 0 otherwise: stock 2.6 gives 2, and stock -1 gives 0. Without it,
                    // each product gets 1.
                    if (useStockQty) {
                        BigDecimal stock = sdkProduct.getStock();
                        qty = 0;
                        if (stock.compareTo(BigDecimal.ZERO) > 0) {
                            qty = stock.intValue();
                        }
                    } else {
                        qty = 1;
                    }

                    p = new Product(sdkProduct, new BigDecimal(qty));
                }
                labelProducts.add(p);
            }

            // A new adapter is attached on each non-empty load; it reads the labelProducts field
            // directly.
            productAdapter = new ProductAdapter();
            productLv.setAdapter(productAdapter);
            productLv.setVisibility(View.VISIBLE);
        } else {
            productLv.setVisibility(View.GONE);
            showShortToastText(getString(R.string.label_print_date_product_null));
        }

    }

    /**
     * Shows one row per labelProducts entry. All rows share clickListener, which finds the product
     * through tags on the clicked view.
     */
    class ProductAdapter extends BaseAdapter {
        /**
         * These are stored under tag_type to tell the three clickable parts of a row apart.
         */
        final int TYPE_SUBTRACT = -1, TYPE_INPUT = 0, TYPE_ADD = 1;

        @Override
        public int getCount() {
            return labelProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return labelProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: the layout is inflated only when no view is supplied, and each
            // view gets its holder once and is rebound on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(PopupLabelPrintAccordingTimeActivity.this).inflate(R.layout.adapter_label_print_item, parent, false);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            viewHolder.bindData(labelProducts.get(position), position);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.tv_name)
            TextView tvName;
            @Bind(R.id.subtract_ib)
            ImageButton subtractIb;
            @Bind(R.id.dv1)
            View dv1;
            @Bind(R.id.qty_tv)
            TextView qtyTv;
            @Bind(R.id.dv2)
            View dv2;
            @Bind(R.id.add_ib)
            ImageButton addIb;
            @Bind(R.id.qty_ll)
            LinearLayout qtyLl;

            Product product = null;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Re-tags the three clickable views with the current position on every bind, since a
             * recycled row may have shown another product before.
             */
            void bindData(Product product, int position) {
                this.product = product;
                SdkProduct sdkProduct = product.getSdkProduct();

                tvName.setText(sdkProduct.getName());
                qtyTv.setText(product.getQty() + "");

                subtractIb.setTag(R.id.tag_position, position);
                subtractIb.setTag(R.id.tag_type, TYPE_SUBTRACT);
                subtractIb.setOnClickListener(clickListener);

                addIb.setTag(R.id.tag_position, position);
                addIb.setTag(R.id.tag_type, TYPE_ADD);
                addIb.setOnClickListener(clickListener);

                qtyTv.setTag(R.id.tag_position, position);
                qtyTv.setTag(R.id.tag_type, TYPE_INPUT);
                qtyTv.setOnClickListener(clickListener);
            }
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Integer position = (Integer) view.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }
                Integer type = (Integer) view.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }

                // Tapping the quantity opens the shared keyboard on that row's text. On dismiss, a
                // non-blank entry is truncated to an int and stored on the product at the captured
                // position; the list is not redrawn because the view already shows the typed text.
                if (type == TYPE_INPUT) {
                    if (numericKeyboard == null) {
                        numericKeyboard = new NumberKeyboardPopup((TextView) view);
                        numericKeyboard.setInputType(0);
                    } else {
                        numericKeyboard.bindInputView((TextView) view);
                    }
                    numericKeyboard.setDismissListener(new NumberKeyboardPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            String qtyStr = ((TextView) view).getText().toString();
                            LogUtil2.printLong("keyboard position = " + String.valueOf(position));
                            LogUtil2.printLong("keyboard qtyStr = " + qtyStr);
                            if (!StringUtils.isBlank(qtyStr)) {
                                int qty = NumberUtil.parseNumber(qtyStr).intValue();
                                labelProducts.get(position).setQty(new BigDecimal(qty));
                            }
                        }
                    });
                    numericKeyboard.show();
                    return;
                } else if (type == TYPE_SUBTRACT) {
                    // Subtracting stops at zero: 1 becomes 0, and 0 stays 0.
                    if (labelProducts.get(position).getQty().compareTo(BigDecimal.ZERO) > 0) {
                        labelProducts.get(position).setQty(labelProducts.get(position).getQty().subtract(BigDecimal.ONE));
                    }

                } else if (type == TYPE_ADD) {
                    labelProducts.get(position).setQty(labelProducts.get(position).getQty().add(BigDecimal.ONE));
                }

                // Redraws the rows so the new quantity shows; the input case has already returned.
                productAdapter.notifyDataSetChanged();
            }
        };
    }
}
