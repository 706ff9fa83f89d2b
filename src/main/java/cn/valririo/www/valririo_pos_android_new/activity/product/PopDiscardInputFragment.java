/*
 * Shows a popup for entering a discard quantity and picking a discard reason for one product. The
 * product and its list position come in through the arguments bundle, and onCreateView fills the
 * name, the quantity and the reason before adding a number keyboard child fragment that edits the
 * quantity text. When the keyboard reports a result, the fragment closes itself with a back press
 * and posts a ProductSelectedEvent carrying the product and position. Reasons come from the shared
 * GlobalState.discardReasons list, which the header, the drop-down list and its adapter all index
 * directly.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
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

import java.math.BigDecimal;

/**
 * 废物处理录入 弹出框
 */
public class PopDiscardInputFragment extends BaseFragment {
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.discard_tv)
    TextView discardTv;
    @Bind(R.id.discard_ll)
    LinearLayout discardLl;
    @Bind(R.id.reason_tv)
    TextView reasonTv;
    @Bind(R.id.reason_ll)
    LinearLayout reasonLl;
    @Bind(R.id.reason_dv)
    View reasonDv;
    @Bind(R.id.keyboard_ll)
    FrameLayout keyboardLl;

    /**
     * Edited quantity and reason are handed back to listeners through the posted event.
     */
    private Product product;
    /**
     * Read from the arguments in onCreateView and returned unchanged in the event.
     */
    private int position = -1;
    /**
     * Stays null only when the product has no reason and no reasons are configured.
     */
    private SyncDiscardReason selectedReason;
    private PopupWindow reasonPopup;

    public PopDiscardInputFragment() {
        animType = 1;
    }

    /**
     * The arguments must be set here, because onCreateView reads them without a null check.
     */
    public static PopDiscardInputFragment newInstance(Product product, int position) {
        PopDiscardInputFragment fragment = new PopDiscardInputFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("product", product);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_discard_input, container, false);
        ButterKnife.bind(this, rootView);

        Bundle bundle = getArguments();
        product = (Product) bundle.getSerializable("product");
        position = bundle.getInt("position");

        SdkProduct sdkProduct = product.getSdkProduct();
        nameTv.setText(SellingManager.getProductName(sdkProduct, true));

        BigDecimal qty = product.getQty();
        // A null quantity only shows "1"; the product keeps null until the keyboard confirms and
        // the text is parsed.
        discardTv.setText(qty == null ? "1" : NumberUtil.decimalToString(qty));

        selectedReason = product.getSyncDiscardReason();
        // With reasons configured, a product that has none gets the first one. For example, with a
        // list of [A, B], A is shown and is saved on confirm. With an empty list the reason row
        // and its divider are hidden.
        if (GlobalState.discardReasons.size() > 0) {
            if (selectedReason == null) {
                selectedReason = GlobalState.discardReasons.get(0);

                reasonTv.setText(selectedReason.getDetail());
            } else {
                reasonTv.setText(selectedReason.getDetail());
            }

            reasonDv.setVisibility(View.VISIBLE);
            reasonLl.setVisibility(View.VISIBLE);
        } else {
            reasonDv.setVisibility(View.GONE);
            reasonLl.setVisibility(View.GONE);
        }

        // Deferred to the main thread's queue, so the keyboard is added after onCreateView has
        // returned and keyboard_ll is part of the view.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                AppendNumberKeyboard keyboard = AppendNumberKeyboard.newInstance();
                keyboard.setInputType(0);
                keyboard.attachInput(discardTv);
                keyboard.setResultCallback(new AppendNumberKeyboard.ResultListener() {
                    @Override
                    public boolean onResult(Intent data) {
                        // 0 means confirmed and 1 means cancelled. Only a null result saves the
                        // typed quantity and the selected reason onto the product.
                        int type = 0;
                        if (data == null) {
                            BigDecimal qty = NumberUtil.stringToDecimal(discardTv.getText().toString());
                            product.setQty(qty);
                            product.setSyncDiscardReason(selectedReason);
                        } else {
                            int action = data.getIntExtra("actionType", 0);
                            // An actionType of -1 marks cancellation; any other non-null result
                            // leaves type at 0.
                            if (action == -1) {
                                type = 1;
                            }
                        }

                        // The popup is closed before the event is posted.
                        getActivity().onBackPressed();

                        // 1: input confirmed, -1: input cancelled
                        ProductSelectedEvent productSelectedEvent = new ProductSelectedEvent();
                        // Maps the internal code onto the event code: 0 becomes 1 and 1 becomes
                        // -1.
                        productSelectedEvent.setType(type == 0 ? 1 : -1);
                        productSelectedEvent.setProduct(product);
                        productSelectedEvent.setPosition(position);
                        BusProvider.getInstance().post(productSelectedEvent);

                        return true;
                    }
                });

                getChildFragmentManager().beginTransaction()
                        .add(R.id.keyboard_ll, keyboard)
                        .commit();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissed before unbinding so the popup does not stay on screen after its anchor view is
        // gone.
        if (reasonPopup != null && reasonPopup.isShowing()) {
            reasonPopup.dismiss();
        }

        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    private void showReasonPopup() {
        LogUtil2.printLong("showReason");

        // Prevents a second popup from stacking on top of one that is already showing.
        if (reasonPopup != null && reasonPopup.isShowing()) {
            return;
        }

        reasonPopup = new ActivityPopupWindow(getActivity());

        View contentView = View.inflate(getActivity(), R.layout.pop_discard_reason_selector, null);
        ListView reasonListLv = (ListView) contentView.findViewById(R.id.reason_list);
        reasonListLv.setAdapter(new ReasonAdapter());
        reasonListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row index is also the index into discardReasons, because the adapter
                // reads from that same list.
                selectedReason = GlobalState.discardReasons.get(position);
                reasonTv.setText(selectedReason.getDetail());
                reasonPopup.dismiss();
            }
        });

        reasonPopup.setContentView(contentView);
        reasonPopup.setWidth(ViewUtils.dpToPx(180));
        reasonPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        reasonPopup.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.white_rect));
        // Together with the background drawable, this lets a tap outside the popup close it.
        reasonPopup.setOutsideTouchable(true);

        // Anchored directly below the reason row.
        reasonPopup.showAsDropDown(reasonLl);

        LogUtil2.printLong("showReason end");
    }

    @OnClick({R.id.close_ib, R.id.discard_ll, R.id.reason_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on the quantity row does nothing, since the attached keyboard does the
            // editing.
            case R.id.discard_ll:
                break;
            case R.id.reason_ll:
                showReasonPopup();
                break;
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Lists the shared discard reasons, one text row each, backed directly by
     * GlobalState.discardReasons.
     */
    class ReasonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return GlobalState.discardReasons.size();
        }

        @Override
        public Object getItem(int position) {
            return GlobalState.discardReasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            ReasonHolder specHolder;
            // A recycled row keeps its holder in the view tag, so the layout is inflated and
            // looked up only once per row view.
            if (v == null) {
                v = View.inflate(parent.getContext(), R.layout.adapter_text, null);
            }
            specHolder = (ReasonHolder) v.getTag();
            if (specHolder == null) {
                specHolder = new ReasonHolder(v);
            }

            // A holder starts at position -1, so the first bind always happens; after that it
            // rebinds only when the row is reused for a different index.
            if (specHolder.position != position) {
                specHolder.bindReason(position);
                v.setTag(specHolder);
            }

            return v;
        }

        class ReasonHolder {
            TextView textTv;
            int position = -1;

            ReasonHolder(View view) {
                textTv = (TextView) view.findViewById(R.id.text_tv);
            }

            void bindReason(int position) {
                // Reads the reason live from the global list, so the index must be within its
                // current size.
                SyncDiscardReason reason = GlobalState.discardReasons.get(position);

                textTv.setText(reason.getDetail());

                // Remembers the bound index so getView can skip redundant rebinding.
                this.position = position;
            }
        }
    }
}
