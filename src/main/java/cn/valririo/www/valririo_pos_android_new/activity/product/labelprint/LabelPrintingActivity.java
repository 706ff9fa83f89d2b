/*
 * Prints barcode labels for every product in the checkout context's product list, as many labels
 * per product as its quantity, and shows each product's progress in a list. Printing is a chain of
 * single jobs. Start or continue queues one LabelPrintJob through PrintService. Each PrintEvent
 * for that product's uid then either queues its next label or moves on to the next product with
 * labels left. isPrinting decides whether a finished event extends the chain, and currentIndex
 * records the product the last event named so that continuing resumes there. The list entries, the
 * adapter rows, the remaining-count text and the visible buttons are all refreshed from the same
 * labelPrintProducts list.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product.labelprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.receipt.LabelPrintJob;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.view.DividerItemDecoration;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.view.BaseRecyclerViewAdapter;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class LabelPrintingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Source list read from GlobalState.checkoutContext.funProducts; it is only used to build
     * labelPrintProducts, in the same order.
     */
    private List<? extends Product> printProducts;
    /**
     * One entry per product; printNum counts labels not yet queued, and status 0 to 4 drives the
     * row display in ProductHolder.updateStatus (wait, start, printing, finished, error).
     */
    private List<LabelPrintProduct> labelPrintProducts;
    private ProductAdapter productAdapter;
    /**
     * Raw map from view id to View, filled lazily by findViewCached; a null lookup is stored too,
     * so findViewById runs again for that id next time.
     */
    private HashMap viewCache;

    /**
     * True from start or continue until pause, finish or cancel; a finished print event queues a
     * further label only while it is set.
     */
    private boolean isPrinting;
    /**
     * Stays -1 until the first start, which sets it to 0; each print event then sets it to the
     * index of the product it names.
     */
    private int currentIndex = -1;
    /**
     * Values passed to updateButtons; they are unrelated to the per-product status codes 0 to 4.
     */
    private final int STATUS_PAUSED = 1;
    private final int STATUS_PRINTING = 0;
    private final int STATUS_COMPLETED = 2;

    /**
     * Memoises view lookups because the same views are touched on every remark and button update.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // A null view leaves id null, so no branch matches and the click is ignored.
        Integer id = null;
        if (v != null) {
            id = v.getId();
        }
        if (id != null && id == R.id.back_iv) {
            back();
        } else if (id != null && id == R.id.set_tv) {
            LabelTemplateSelectDialog.Factory.newInstance().showInActivity(this);
        } else if (id != null && id == R.id.start_btn) {
            // Start needs a label template picked through the set_tv dialog; with an empty list it
            // does nothing and the buttons stay as they are.
            if (AppSettings.barcodeLabelTemplate == null) {
                showShortToastById(R.string.select_label_template_first);
            } else if (labelPrintProducts.size() > 0) {
                startPrinting();
                updateButtons(STATUS_PRINTING);
                // If every product had a zero label count, printFromIndex marks them all finished
                // without queuing anything, so the screen goes straight to the completed buttons.
                if (allPrinted()) {
                    updateButtons(STATUS_COMPLETED);
                }
                updateRemark();
            }
        } else if (id != null && id == R.id.pause_btn) {
            // Only the flag changes: a label already queued still prints, and its finished event
            // updates the row but queues nothing more.
            pausePrinting();
            updateButtons(STATUS_PAUSED);
        } else if (id != null && id == R.id.go_on_btn) {
            if (AppSettings.barcodeLabelTemplate == null) {
                showShortToastById(R.string.select_label_template_first);
            } else if (labelPrintProducts.size() > 0) {
                // Resumes at currentIndex, the product of the last print event, skipping products
                // that have no labels left.
                startPrinting();
                updateButtons(STATUS_PRINTING);
            }
        } else if (id != null && id == R.id.cancel_btn) {
            back();
        } else if (id != null && id == R.id.complete_btn) {
            completeAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_printing);
        // Registers with the event bus so the @Subscribe handler onPrintEvent receives print
        // events for the queued jobs.
        registerBus();

        initProducts();

        initViews();
    }

    //初始化资源
    private void initProducts() {
        // 1、获取商品标签打印列表
        printProducts = GlobalState.checkoutContext.funProducts;

        // 2、转换成LabelPrintProduct
        labelPrintProducts = new ArrayList<>(printProducts.size());
        // intValue drops any fraction of the quantity: qty 2.7 gives 2 labels, and qty 0.5 gives
        // 0, so that product is marked finished without printing once the chain reaches it.
        for (Product p : printProducts) {
            LabelPrintProduct lp = new LabelPrintProduct(p);
            lp.setStatus(0);
            lp.setPrintNum(p.getQty().intValue());
            labelPrintProducts.add(lp);
        }
    }

    private void initViews() {
        findViewCached(R.id.back_iv).setOnClickListener(this);

        findViewCached(R.id.start_btn).setOnClickListener(this);
        findViewCached(R.id.pause_btn).setOnClickListener(this);
        findViewCached(R.id.go_on_btn).setOnClickListener(this);
        findViewCached(R.id.cancel_btn).setOnClickListener(this);
        findViewCached(R.id.complete_btn).setOnClickListener(this);

        findViewCached(R.id.set_tv).setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((RecyclerView) findViewCached(R.id.product_rv)).setLayoutManager(linearLayoutManager);
        ((RecyclerView) findViewCached(R.id.product_rv)).addItemDecoration(new DividerItemDecoration(2, getDimen(R.dimen.dp_16)));

        // The adapter is built on the same list object, so status changes made to entries show
        // after notifyItemChanged.
        productAdapter = new ProductAdapter(labelPrintProducts, (RecyclerView) findViewCached(R.id.product_rv));
        ((RecyclerView) findViewCached(R.id.product_rv)).setAdapter(productAdapter);

        //剩余
        updateRemark();

        ((TextView) findViewCached(R.id.back_text_tv)).setText(getString(R.string.print_batch));
        findViewCached(R.id.title_tv).setVisibility(View.VISIBLE);
        ((TextView) findViewCached(R.id.title_tv)).setText(getString(R.string.print_list));
    }

    /**
     * Counts products, not labels: each entry adds to printedCount if isPrinted reports true,
     * otherwise to totalCount, which therefore holds the remaining products.
     */
    private void updateRemark() {
        int printedCount = 0;
        int totalCount = 0;

        for (LabelPrintProduct lp : labelPrintProducts) {
            if (lp.isPrinted()) {
                printedCount++;
            } else {
                totalCount++;
            }
        }

        // 获取带样式的字符串中的数量部分（即"printNum"和"remainNum"），然后把这个数字设置为红色。
        String printCountStr = getString(R.string.product_print_count_update, printedCount, totalCount);

        // 将这两个部分替换为红色样式
        int printedCountStyleStartIndex = printCountStr.indexOf("" + String.valueOf(printedCount));
        // The printed span starts at the first occurrence of its number's text and the remaining
        // span at the last. With 3 printed and 5 left, the spans cover the "3" and the "5".
        int printedCountStyleLength = String.valueOf(printedCount).length();
        // lastIndexOf keeps the two spans apart when both counts have the same text, such as 2
        // printed and 2 remaining.
        int totalCountStyleStartIndex = printCountStr.lastIndexOf("" + String.valueOf(totalCount));
        int totalCountStyleLength = String.valueOf(totalCount).length();

        SpannableString spanText = new SpannableString(printCountStr);
        spanText.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.themeRed)), printedCountStyleStartIndex, printedCountStyleStartIndex + printedCountStyleLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(ViewUtils.getColor(R.color.themeRed)), totalCountStyleStartIndex, totalCountStyleStartIndex + totalCountStyleLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 设置带样式的string
        ((TextView) findViewCached(R.id.remark_tv)).setText(spanText);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through back() so unfinished printing asks for confirmation;
            // returning true stops the default finish.
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // allPrinted is true for an empty list, so with no products back finishes with RESULT_OK.
        if (allPrinted()) {
            completeAndFinish();
        } else if (labelPrintProducts.size() > 0) {
            WarningDialogFragment dialog = WarningDialogFragment.ofMessage(getString(R.string.cancel_print_warn));
            // Only onResult closes the screen; the two cancel callbacks leave it open, and
            // printing keeps running while the dialog shows.
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onSkipCancel() {
                }

                @Override
                public void onConfirmCancel() {
                }

                @Override
                public void onResult(Intent dataIntent) {
                    closeWithCancel();
                }
            });
            dialog.showInActivity(this);
        } else {
            closeWithCancel();
        }
    }

    /**
     * Removes nothing from the printer queues; the chain simply stops extending itself at the next
     * finished event.
     */
    private void pausePrinting() {
        isPrinting = false;
    }

    private void completeAndFinish() {
        isPrinting = false;
        // Reports RESULT_OK to the activity that started this one for a result, while cancelling
        // reports RESULT_CANCELED.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void closeWithCancel() {
        isPrinting = false;
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Returns at the first entry not yet printed; an empty list yields true.
     */
    private boolean allPrinted() {
        for (LabelPrintProduct lp : labelPrintProducts) {
            if (!lp.isPrinted()) {
                return false;
            }
        }
        return true;
    }

    private void startPrinting() {
        isPrinting = true;

        // With a label still in a printer's queue, its finished event continues the chain.
        if (ListUtil.isNotEmpty(labelPrintProducts) && !labelJobQueued()) {
            // Only the first start sees -1; later starts and continues reuse the index set by
            // print events.
            if (currentIndex == -1) {
                //第一次开始打印
                currentIndex = 0;
            }
            printFromIndex(currentIndex);
        }
    }

    private void printProduct(LabelPrintProduct labelPrintProduct) {
        // printNum drops when a job is queued, not when it finishes. With qty 3: queue (2),
        // finish, queue (1), finish, queue (0), finish, and only then is the product marked
        // finished.
        labelPrintProduct.setPrintNum(labelPrintProduct.getPrintNum() - 1);
        LogUtil2.logError("chl", ">>>>>>>>>>>>>next uid == " + labelPrintProduct.getUid());

        LabelPrintJob labelPrintJob = new LabelPrintJob(labelPrintProduct, false);
        labelPrintJob.setHaveToTrace(true);
        PrintService.getInstance().addJob(labelPrintJob);
    }

    /**
     * A label stays in its printer's queue until it is printed or dropped (a printer that cannot
     * be opened posts no finished event).
     */
    private boolean labelJobQueued() {
        // Any LabelPrintJob in any printer's queue counts, whichever screen queued it; the queue's
        // monitor is held while iterating so the scan does not overlap code that changes the queue
        // under the same lock.
        for (PrinterDriver printer : PrintService.getInstance().getPrinters()) {
            synchronized (printer.getJobQueue()) {
                for (PrintJob job : printer.getJobQueue()) {
                    if (job instanceof LabelPrintJob) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks forward from index, marking products with no labels left as finished, and queues one
     * label of the first product that has some, then stops. With printNums [0, 0, 2] from 0, the
     * first two become status 3 and the third is queued, leaving it at 1.
     */
    private void printFromIndex(int index) {
        for (; index < labelPrintProducts.size(); index++) {
            LabelPrintProduct labelPrintProduct = labelPrintProducts.get(index);
            if (labelPrintProduct.getPrintNum() > 0) {
                printProduct(labelPrintProduct);
                break;
            } else {
                //设置打印完成
                labelPrintProduct.setStatus(3);
                productAdapter.notifyItemChanged(index);
                updateRemark();
            }
        }
    }

    /**
     * Takes one of the STATUS_ constants; the title is reset on every call so the paused suffix
     * disappears when leaving the paused state.
     */
    private void updateButtons(int printCompleted) {
        ((TextView) findViewCached(R.id.title_tv)).setText(getString(R.string.print_list));

        if (printCompleted == STATUS_PRINTING) {
            findViewCached(R.id.start_btn).setVisibility(View.GONE);
            findViewCached(R.id.go_on_btn).setVisibility(View.GONE);
            findViewCached(R.id.cancel_btn).setVisibility(View.GONE);

            findViewCached(R.id.pause_btn).setVisibility(View.VISIBLE);
            findViewCached(R.id.complete_btn).setVisibility(View.GONE);
        } else if (printCompleted == STATUS_PAUSED) {
            findViewCached(R.id.start_btn).setVisibility(View.GONE);
            findViewCached(R.id.go_on_btn).setVisibility(View.VISIBLE);
            findViewCached(R.id.cancel_btn).setVisibility(View.VISIBLE);

            findViewCached(R.id.pause_btn).setVisibility(View.GONE);
            findViewCached(R.id.complete_btn).setVisibility(View.GONE);

            ((TextView) findViewCached(R.id.title_tv)).setText(getString(R.string.print_list) + "(" + getString(R.string.paused) + ")");
        } else if (printCompleted == STATUS_COMPLETED) {
            findViewCached(R.id.start_btn).setVisibility(View.GONE);
            findViewCached(R.id.go_on_btn).setVisibility(View.GONE);

            findViewCached(R.id.cancel_btn).setVisibility(View.GONE);
            findViewCached(R.id.pause_btn).setVisibility(View.GONE);

            findViewCached(R.id.complete_btn).setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onPrintEvent(final PrintEvent event) {
        // The handler touches views and the shared list, so it runs on the UI thread whatever
        // thread posted the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long uid = event.getUid();
                int status = event.getStatus();
                LogUtil2.logError("chl", "onPrintEvent>>>> " + status);
                for (int i = 0, len = labelPrintProducts.size(); i < len; i++) {
                    final LabelPrintProduct labelPrintProduct = labelPrintProducts.get(i);
                    // Events are matched to entries by uid, and the loop stops at the first match.
                    if (labelPrintProduct.getUid() == uid) {
                        //找到找到对应的对象
                        currentIndex = i;

                        // Event status 2 marks the row as printing; the row is redrawn only when
                        // the status actually changes.
                        if (status == 2) { // 打印中
                            if (labelPrintProduct.getStatus() != 2) {
                                labelPrintProduct.setStatus(2);
                                productAdapter.notifyItemChanged(i);
                            }
                        } else if (status == 3) { // 打印完成
                            LogUtil2.logError("chl", "labelPrintProduct.getPrintNum() >>> " + labelPrintProduct.getPrintNum());
                            LogUtil2.logError("chl", ">>>>>>>>>>>>> isPrinting == " + isPrinting);
                            // Since printNum drops at queue time, 0 on a finished event means this
                            // product's last label has just printed.
                            if (labelPrintProduct.getPrintNum() == 0) {
                                //全部完成
                                labelPrintProduct.setStatus(3);
                                productAdapter.notifyItemChanged(i);
                                updateRemark();
                                // Checked here for the case where nothing follows; it is checked
                                // again after printFromIndex because skipping products with no
                                // labels left can also complete the list.
                                if (allPrinted()) {
                                    updateButtons(STATUS_COMPLETED);
                                }
                                // When paused, nothing more is queued; currentIndex stays at i, so
                                // continuing calls printFromIndex(i), which marks this product
                                // finished again and moves on.
                                if (isPrinting) {
                                    printFromIndex(i + 1);

                                    if (allPrinted()) {
                                        updateButtons(STATUS_COMPLETED);
                                    }
                                }
                            } else if (labelPrintProduct.getPrintNum() > 0) {
                                //没完全打印完
                                if (isPrinting) {
                                    // Queues the next label of the same product, which decrements
                                    // printNum again before the job is added.
                                    printProduct(labelPrintProduct);
                                }
                            }
                        } else if (status == 4) { // 打印异常
                            // An error marks the row as failed and queues nothing, so the chain
                            // stops here; continuing resumes at this product and queues its next
                            // label if printNum is still above 0.
                            if (labelPrintProduct.getStatus() != 4) {
                                labelPrintProduct.setStatus(4);
                                productAdapter.notifyItemChanged(i);
                            }

                            if (allPrinted()) {
                                updateButtons(STATUS_COMPLETED);
                            }
                        }
                        break;
                    }
                }
            }
        });

    }

    public final class ProductAdapter extends BaseRecyclerViewAdapter<LabelPrintProduct> {
        public ProductAdapter(List<? extends LabelPrintProduct> dataList, RecyclerView recyclerView) {
            // The cast lets the adapter take the activity's list; bindHolder reads rows through
            // mDataList.
            super((List<LabelPrintProduct>) dataList, recyclerView);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LabelPrintingActivity.this).inflate(R.layout.adapter_label_printing_product, parent, false);
            return new ProductHolder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int pos) {
            if (holder instanceof ProductHolder) {
                ProductHolder productHolder = (ProductHolder) holder;
                productHolder.bind(mDataList.get(pos));
            }
        }

        @Override
        public int getViewType(int pos) {
            // Every row uses the same layout, so a single view type is enough.
            return 1;
        }

        public final class ProductHolder extends RecyclerView.ViewHolder {
            private final View view;
            private final ImageView statusIv;
            private final TextView nameTv;
            private final TextView statusTv;
            private final TextView numTv;

            public ProductHolder(View view) {
                super(view);
                this.view = view;
                statusIv = (ImageView) this.view.findViewById(R.id.status_iv);
                nameTv = (TextView) this.view.findViewById(R.id.name_tv);
                statusTv = (TextView) this.view.findViewById(R.id.status_tv);
                numTv = (TextView) this.view.findViewById(R.id.num_tv);
            }

            public void bind(LabelPrintProduct labelPrintProduct) {
                Product product = labelPrintProduct.getProduct();

                nameTv.setText(SellingManager.getProductName(product.getSdkProduct(), true));

                // Shows the product quantity, not the remaining printNum, so the number does not
                // count down as labels print.
                numTv.setText(NumberUtil.formatNumber(product.getQty()));

                //状态
                updateStatus(labelPrintProduct);
            }

            private void updateStatus(LabelPrintProduct labelPrintProduct) {
                String status = null;
                // Defaults are applied before the switch because holders are recycled; a status
                // outside 0 to 4 leaves the status text null with the default colours.
                int statusTextColor = ViewUtils.getColor(R.color.title_text_new);
                int numTextColor = ViewUtils.getColor(R.color.title_text_new);
                view.setActivated(false);
                statusIv.setVisibility(View.INVISIBLE);

                switch (labelPrintProduct.getStatus()) {
                    case 0:
                        status = ViewUtils.getString(R.string.job_print_wait);
                        statusTextColor = ViewUtils.getColor(R.color.title_text_new);
                        numTextColor = ViewUtils.getColor(R.color.title_text_new);
                        view.setActivated(false);
                        statusIv.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        status = ViewUtils.getString(R.string.job_print_ing);
                        statusTextColor = ViewUtils.getColor(R.color.themeRed);
                        numTextColor = ViewUtils.getColor(R.color.themeRed);
                        view.setActivated(true);
                        statusIv.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        status = ViewUtils.getString(R.string.job_print_finish);
                        statusTextColor = ViewUtils.getColor(R.color.complete_print_text);
                        numTextColor = ViewUtils.getColor(R.color.complete_print_num);
                        view.setActivated(false);
                        statusIv.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        status = ViewUtils.getString(R.string.job_print_error);
                        statusTextColor = ViewUtils.getColor(R.color.error_print_text);
                        numTextColor = ViewUtils.getColor(R.color.error_print_text);
                        view.setActivated(false);
                        statusIv.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        status = ViewUtils.getString(R.string.job_print_start);
                        statusTextColor = ViewUtils.getColor(R.color.themeRed);
                        numTextColor = ViewUtils.getColor(R.color.themeRed);
                        view.setActivated(true);
                        statusIv.setVisibility(View.INVISIBLE);
                        break;
                }
                statusTv.setText(status);
                statusTv.setTextColor(statusTextColor);
                numTv.setTextColor(numTextColor);
            }
        }
    }
}
