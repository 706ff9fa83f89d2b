/*
 * Shows one product in a popup where the cashier sets how many labels to print, using an embedded
 * number keypad on the quantity field. onCreateView reads the product and its list position from
 * the arguments and fills the name, quantity and template texts, then defers building the keypad.
 * Confirming on the keypad writes the typed quantity back into the product, posts it on the event
 * bus with its position, queues a label print job and closes the popup. The template row opens a
 * selection dialog, and both the template text and the confirm check read
 * AppSettings.barcodeLabelTemplate.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.LabelPrintTemplateDao;
import cn.valririo.www.hardware.receipt.LabelPrintJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;

import java.math.BigDecimal;
import java.util.List;

public class PopupLabelPrintInputFragment extends BaseFragment {

    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.template_tv)
    TextView templateTv;
    @Bind(R.id.keyboard_ll)
    FrameLayout keyboardLl;
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.notice_tv)
    TextView noticeTv;
    @Bind(R.id.mark_tv)
    TextView markTv;

    /**
     * Restored from the arguments. Its quantity is overwritten on confirm, and this same object is
     * posted in ProductSelectedEvent.
     */
    private Product product;
    /**
     * Position of the product in the caller's list, sent back unchanged in the event.
     */
    private int position = -1;
    private AppendNumberKeyboard keyboard;
    private List<SdkLabelPrintingTemplate> labelTemplates;
    private BigDecimal qty;
    private boolean stockAsDefaultQty = false;


    /**
     * Both values travel in the arguments Bundle so onCreateView can read them back, with the
     * product stored through putSerializable.
     */
    public static final PopupLabelPrintInputFragment newInstance(Product product, int position) {
        PopupLabelPrintInputFragment fragment = new PopupLabelPrintInputFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public PopupLabelPrintInputFragment() {
        this.animType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_label_print_input, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        Bundle args = getArguments();
        product = (Product) args.getSerializable("product");
        position = args.getInt("position");
        nameTv.setText(product.getSdkProduct().getName());
        qty = product.getQty();

        // When this cashier check passes and the product has no quantity yet, the stock count is
        // offered as the default instead of 1.
        stockAsDefaultQty = GlobalState.checkCashierAuth(1369619075620456481L);
        String qtyStr;
        if (qty == null) {
            if (stockAsDefaultQty) {
                BigDecimal stock = product.getSdkProduct().getStock();
                // Stock is truncated to an int and is used only when positive: stock 12.5 gives
                // "12", while stock 0 or -3 gives "1".
                qtyStr = stock.compareTo(BigDecimal.ZERO) > 0 ? stock.intValue() + "" : "1";
            } else {
                qtyStr = "1";
            }
        } else {
            qtyStr = NumberUtil.format(qty);
        }
        qtyTv.setText(qtyStr);

        refreshTemplateText();

        // Posted so the keypad fragment and its transaction are created after onCreateView has
        // returned rootView, which contains keyboard_ll.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                keyboard = AppendNumberKeyboard.newInstance();
                keyboard.setInputType(0);
                // The keypad edits qtyTv directly, and the confirm branch reads the quantity back
                // from that text.
                keyboard.attachInput(qtyTv);
                keyboard.setResultCallback(new AppendNumberKeyboard.ResultListener() {
                    @Override
                    public boolean onResult(Intent data) {
                        // A null Intent is handled as confirmation. Any non-null Intent skips the
                        // update and the print and only closes the popup.
                        if (data == null) {
                            if (AppSettings.barcodeLabelTemplate == null) {
                                showToastRes(R.string.select_template_warn);
                                // Without a chosen template, nothing is saved or printed and the
                                // popup stays open.
                                return false;
                            }

                            //更新商品
                            BigDecimal qty = NumberUtil.parse(qtyTv.getText().toString());
                            product.setQty(qty);

                            // The event carries the same product object, now holding the typed
                            // quantity, together with its original position.
                            ProductSelectedEvent event = new ProductSelectedEvent();
                            event.setType(1);
                            event.setProduct(product);
                            event.setPosition(position);
                            BusProvider.getInstance().post(event);

                            //标签打印
                            printLabel();
                        }

                        // Reached for a non-null Intent and after a successful confirm, but not in
                        // the missing-template case.
                        getActivity().onBackPressed();
                        return true;
                    }
                });
                // The keypad is hosted as a child fragment inside keyboard_ll. Focus is then
                // requested on rootView in touch mode.
                getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, keyboard).commit();
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
            }
        });

        // Only templates with labelType=0 are loaded. onClick uses the size of this list to decide
        // whether the template dialog can open.
        labelTemplates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=0", null);

        return rootView;
    }

    /**
     * Must run after product.setQty, because the label count comes from the quantity just
     * confirmed. intValue truncates, so a quantity of 2.9 prints 2 labels.
     */
    private void printLabel() {
        LabelPrintProduct lpp = new LabelPrintProduct(product);
        lpp.setPrintNum(product.getQty().intValue());
        LabelPrintJob lpj = new LabelPrintJob(lpp, true);
        lpj.setHaveToTrace(true);
        PrintService.getInstance().addJob(lpj);

        // Posts the queued job on the bus with the product uid and the same truncated count used
        // for the job.
        PrintEvent printEvent = new PrintEvent();
        printEvent.setUid(product.getSdkProduct().getUid());
        printEvent.setClazz(LabelPrintJob.class);
        printEvent.setQty(BigDecimal.valueOf(product.getQty().intValue()));
        printEvent.setIndex(0);
        printEvent.setStatus(0);
        BusProvider.getInstance().post(printEvent);
    }

    @OnClick({R.id.template_ll, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.template_ll:
                // With no labelType=0 templates, a toast is shown instead of the dialog.
                if (labelTemplates.size() > 0) {
                    LabelTemplateSelectDialog labelTemplateSelectDialog = LabelTemplateSelectDialog.newInstance(false);
                    labelTemplateSelectDialog.setListener(new LabelTemplateSelectDialog.SelectionListener() {
                        @Override
                        public void onSelectionDone() {
                            // Refreshes the template text from AppSettings.barcodeLabelTemplate
                            // after a selection is made.
                            refreshTemplateText();
                        }
                    });
                    labelTemplateSelectDialog.showInFragment(this);
                } else {
                    showToastRes(R.string.no_product_template_warn);
                }
                break;

            case R.id.close_ib:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 4397 also refreshes the template text, and other codes are ignored.
            case 4397:
                refreshTemplateText();
                break;

            default:
                break;
        }
    }

    private void refreshTemplateText() {
        // With no template set, the text keeps its current value.
        if (AppSettings.barcodeLabelTemplate != null) {
            templateTv.setText(AppSettings.barcodeLabelTemplate.getTitle());
        }
    }

    @Override
    public void onDestroyView() {
        LogUtil2.printLong("PopupGuiderSelector onDestroyView");
        super.onDestroyView();
        // Unbinding after super clears the eight bound view fields.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        LogUtil2.printLong("PopupGuiderSelector onResume");
        super.onResume();
    }
}
