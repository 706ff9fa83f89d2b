/*
 * Shows one web order for verification, found by the code it was given, and completes it on a
 * confirm tap or automatically. onCreateView sends the queryOrderByNo request, and the reply
 * reaches onHttpRespond over the event bus. onHttpRespond renders the order and, when
 * auto-verification is on, calls verifyOrder. verifyOrder refuses cancelled orders, already
 * verified orders and, with auto-receive on, orders missing locally; otherwise it sends
 * completeOrder. A completed order either ends as a success at once or, with auto-receive on, goes
 * to OrderVerifyDispatcher, whose outcome comes back as a TakeOutOrderAutoEvent.
 */
package cn.valririo.www.valririo_pos_android_new.activity.verification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment.DialogCallback;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.MediaUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.verify.OrderVerifyDispatcher;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.VerificationOrderDetial;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebOrderVerificationDetailFragment extends BaseFragment {

    @Bind(R.id.order_time_tv)
    TextView orderTimeTv;
    @Bind(R.id.order_content_tv)
    TextView orderContentTv;
    @Bind(R.id.confirm_tv)
    TextView confirmTv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.order_dayseq)
    TextView orderDayseq;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.content_ll)
    LinearLayout contentLl;
    @Bind(R.id.fram_fl)
    FrameLayout framFl;

    /**
     * orderNo holds the code from the arguments, which may match either an order number or a day
     * sequence locally. orderDetail stays null until the query reply is parsed, and verifyOrder
     * dereferences it.
     */
    private String orderNo;
    VerificationOrderDetial orderDetail;

    public WebOrderVerificationDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The code is kept under the key "code" and read back in onCreateView.
     */
    public static WebOrderVerificationDetailFragment newInstance(String orderNo) {
        WebOrderVerificationDetailFragment fragment = new WebOrderVerificationDetailFragment();
        Bundle args = new Bundle();
        args.putString("code", orderNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_weborder_verification_detail, container, false);
        ButterKnife.bind(this, rootView);

        // The bus is registered before the request goes out, so the reply and the dispatcher
        // events can reach the @Subscribe methods.
        registerBus();

        orderNo = (String) getArguments().get("code");

        queryOrder(orderNo);

        return rootView;
    }

    /**
     * The auto-receive path in onHttpRespond hands the order to the dispatcher and then waits for
     * this event. The failure branch switches to the UI thread before showing a dialog. The
     * success branch calls onVerificationSuccess on whatever thread delivered the event. Any other
     * state is ignored, and the loading indicator stays up.
     */
    @Subscribe
    public void onTakeOutAutoEvent(TakeOutOrderAutoEvent event) {
        LogUtil2.logError("dev", "onTakeOutAutoEvent >>>> " + event.getState());

        if (event.getState() == 43821) {
            // 订单核销失败
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(getString(R.string.verification_fails_contact_staff));
                }
            });
        } else if (event.getState() == 543133) {
            // 核销成功
            onVerificationSuccess();
        }
    }

    /**
     * The request carries a copy of the shared extras plus orderNo, so the shared map is left
     * unchanged. Registering the tag with addHandlerTag is what lets onHttpRespond accept the
     * reply.
     */
    private void queryOrder(String code) {
        String orderNoResTag = tag + "queryOrderByNo";
        String urlStr = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/productOrder/queryOrderByNo");
        Map<String, Object> extras = new HashMap<>(ApiUrlConfig.extras);
        extras.put("orderNo", code);
        ApiRequest request = new ApiRequest(urlStr, extras, null, orderNoResTag);
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy30s());
        PosApplication.getRequestQueue().add(request);
        addHandlerTag(orderNoResTag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespond) {
        // hideLoading runs for every response on the bus, even ones this fragment ignores. A reply
        // is handled only when its tag was added with addHandlerTag, and the branch is then picked
        // by a substring of that tag.
        String tag = apiRespond.getTag();
        LogUtil2.printLong("net---->" + tag + ", isSuccess = " + apiRespond.isSuccess());
        LogUtil2.printLong("net---->" + apiRespond.getRaw());
        this.hideLoading();
        if (handlerTags.contains(tag)) {
            if (tag.contains("queryOrderByNo")) {
                if (apiRespond.isSuccess()) {
                    orderDetail = JsonUtils.parseObjectAt(apiRespond.getRaw(), "data", VerificationOrderDetial.class);
                    LogUtil2.printLong("orderDetial...." + orderDetail.getDaySeq());
                    showOrderDetail(orderDetail);
                    // With auto-verification on, verifyOrder runs straight away. If auto-receive
                    // is also on, an order with no local copy stops here with an error dialog,
                    // which verifyOrder would also show for the same reason.
                    if (SettingsStore.isAutoVerification()) {
                        if (SettingsStore.isAutoReceive()) {
                            // ✅ 检查本地是否已接单
                            List<ProductOrderAndItems> localOrders = queryLocalOrders(orderNo);
                            if (ListUtil.isNullOrEmpty(localOrders)) {
                                showErrorDialog(getString(R.string.order_not_received));
                                return;
                            }
                        }
                        // 开启自动核销 到核销接口
                        verifyOrder();
                    }
                } else {
                    // 播放错误音
                    MediaUtils.playShortMedia(getActivity(), "audio/verification_error.mp3");

                    showToast(apiRespond.getAllErrorMessage() + "");
                    finish();
                }
            } else if (tag.contains("completeOrder")) {
                // 核销订单接口

                if (apiRespond.isSuccess()) {
                    // 核销成功，检查是否需要接单

                    if(SettingsStore.isAutoReceive()) {
                        // 核销成功后进行接单
                        List<ProductOrderAndItems> productOrderAndItemList = queryLocalOrders(orderNo);
                        if (4 != productOrderAndItemList.get(0).getState()) {
                            showLoadingRes(R.string.verification_goin);
                            OrderVerifyDispatcher.getInstance().addOrders(productOrderAndItemList);
                        } else {
                            onVerificationSuccess();
                        }
                    } else {
                        onVerificationSuccess();
                    }
                } else {
                    showToast(apiRespond.getAllErrorMessage());
                    // 播放错误音
                    MediaUtils.playShortMedia(getActivity(), "audio/verification_error.mp3");
                    finish();
                }
            }
        }
    }

    private void onVerificationSuccess() {
        hideLoading();
        // 播放正确音
        MediaUtils.playShortMedia(getActivity(), "audio/verification_success.mp3");
        showToast(getString(R.string.verification_success));

        finish();
    }

    /**
     * The same value is bound to both placeholders, so a code matches whether it is an order
     * number or a day sequence. With auto-receive on, an empty result counts as not yet received.
     */
    private List<ProductOrderAndItems> queryLocalOrders(String orderNo) {
        TakeoutOrderDao dao = TakeoutOrderDao.getInstance();
        // 按OrderNo或DaySeq匹配
        return dao.queryList("orderNo=? OR daySeq=?", new String[]{orderNo, orderNo}, 1);
    }

    /**
     * Builds one HTML string for all items. Each line holds the product name, then "x" with the
     * formatted quantity, then every attribute whose name is not empty, and ends with <br>. For an
     * item Latte with one attribute Large, the line is Latte and the quantity in dark grey, then "
     * Large" in the lighter attribute colour, each part wrapped in &nbsp.
     */
    private void showOrderDetail(VerificationOrderDetial orderDetial) {
        contentLl.setVisibility(View.VISIBLE);
        orderDayseq.setText(orderDetial.getDaySeq());
        orderTimeTv.setText(orderDetial.getTime());
        List<VerificationOrderDetial.Item> items = orderDetial.items;

        StringBuffer buffer = new StringBuffer();
        for (VerificationOrderDetial.Item itemE : items) {

            buffer.append(formatItemName(itemE.getProductName()));
            buffer.append(formatItemName("x" + NumberUtil.formatQuantity(itemE.getProductQuantity(), "0", 0)));

            // 规格
            List<VerificationOrderDetial.Item.Attr> attrs = itemE.getAttrs();
            if (ListUtil.hasItems(attrs)) {
                for (VerificationOrderDetial.Item.Attr attr : attrs) {
                    if (!TextUtils.isEmpty(attr.getAttributeName())) {
                        buffer.append(formatAttrName(" " + attr.getAttributeName()));
                    }
                }
            }
            buffer.append("<br>");
        }
        // Kds states 15 or 16 are checked before state 3 for the label, so an order in both reads
        // as already verified. verifyOrder checks state 3 first.
        orderContentTv.setText(Html.fromHtml(buffer.toString()));

        // 已核销的订单
        if (orderDetial.getKdsState() == 15 || orderDetial.getKdsState() == 16) {
            confirmTv.setText(getString(R.string.already_verification));
        } else {
            // 已取消的订单
            if (orderDetial.getState() == 3) {
                confirmTv.setText(getString(R.string.invalid_orders));
            } else {
                confirmTv.setText(getString(R.string.confirm_verification));
            }
        }
    }

    /**
     * Dark grey font, with &nbsp on both sides so adjacent parts do not run together.
     */
    private String formatItemName(String name) {
        return "&nbsp<font color=\"#434343\">" + name + "&nbsp</font>";
    }

    /**
     * Uses the same wrapping as formatItemName but a lighter grey. Callers add a leading space to
     * separate attributes.
     */
    private String formatAttrName(String name) {
        return "&nbsp<font color=\"#878787\">" + name + "&nbsp</font>";
    }

    @Override
    public void onDestroyView() {
        // Views are unbound before the base teardown, and the bound fields are null from then on.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }


    @OnClick({R.id.close_ib, R.id.confirm_tv, R.id.fram_fl})
    public void onClick(View v) {
        // Close and the outer frame both leave the screen. Confirm runs the same checks as the
        // automatic path.
        switch (v.getId()) {
            case R.id.close_ib:
            case R.id.fram_fl:
                finish();
                break;
            case R.id.confirm_tv:
                verifyOrder();
                break;
        }
    }

    /**
     * The checks run in order: state 3, then kds states 15 or 16, then a missing local order when
     * auto-receive is on. With auto-verification on, the first two end the screen with a sound and
     * a toast; otherwise they show an error dialog. The request sends orderDetail's own order
     * number rather than the scanned code, so a day-sequence scan still completes the matching
     * order.
     */
    private void verifyOrder() {
        // 禁止和关闭状态的订单不允许核销
        if (orderDetail.getState() == 3) {
            // 自动核销时播放错误音并提示
            if (SettingsStore.isAutoVerification()) {
                // 播放错误音
                MediaUtils.playShortMedia(getActivity(), "audio/verification_error.mp3");
                showToast(getString(R.string.the_order_has_been_cancelled));
                finish();
            } else {
                showErrorDialog(getString(R.string.the_order_has_been_cancelled));
            }
        } else if (orderDetail.getKdsState() == 15 || orderDetail.getKdsState() == 16) {
            if (SettingsStore.isAutoVerification()) {
                // 播放错误音
                MediaUtils.playShortMedia(getActivity(), "audio/verification_error.mp3");
                showToast(getString(R.string.the_order_has_been_verification));
                finish();
            } else {
                showErrorDialog(getString(R.string.the_order_has_been_verification));
            }
        } else if (SettingsStore.isAutoReceive() && ListUtil.isNullOrEmpty(queryLocalOrders(orderNo))) {
            // 自动接单时本地未接单的订单不允许核销
            showErrorDialog(getString(R.string.order_not_received));
        } else {
            showLoading(getString(R.string.verification_goin));
            String orderNoResTag = tag + "completeOrder";
            String urlStr = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/productOrder/completeOrder");
            Map<String, Object> extras = new HashMap<>(ApiUrlConfig.extras);
            extras.put("orderNo", orderDetail.getOrderNo());
            ApiRequest request = new ApiRequest(urlStr, extras, null, orderNoResTag);
            request.setRetryPolicy(ApiRequest.createNoRetryPolicy30s());
            PosApplication.getRequestQueue().add(request);
            addHandlerTag(orderNoResTag);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back also reports RESULT_OK. Returning super's value leaves the rest of the key
                // handling to the base class.
                deliverResult(Activity.RESULT_OK, null);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports RESULT_OK first, then relies on the activity's back handling to close this screen.
     */
    private void finish() {
        deliverResult(Activity.RESULT_OK, null);
        getActivity().onBackPressed();
    }

    /**
     * The error sound plays before the dialog appears. Each of the three callbacks calls finish,
     * so answering the dialog ends the screen.
     */
    private void showErrorDialog(String msg) {
        MediaUtils.playShortMedia(getActivity(), "audio/verification_error.mp3");

        WarningDialogFragment dialogFragment = WarningDialogFragment.ofMessage(msg);
        dialogFragment.setCallback(new DialogCallback() {
            @Override
            public void onConfirmCancel() {
                finish();
            }

            @Override
            public void onResult(Intent result) {
                finish();
            }

            @Override
            public void onSkipCancel() {
                finish();
            }
        });
        dialogFragment.showInFragment(WebOrderVerificationDetailFragment.this);
    }
}
