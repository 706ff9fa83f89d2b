package hardware.secondary_display;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.receipt.PromotionCouponReceipt;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.view.AvatarView;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Panel that loads promotion coupons from each alliance distributor and lets the customer claim
 * one as a printed receipt. setup stores the context and panel, sends one signed list request
 * (type 1) per entry in GlobalState.allianceDistributeInfos with this view as callback, and wires
 * the back button. Each answer to a type 1 request, whether success, unsuccessful response or
 * error, is counted; when the count reaches the total, up to three enabled coupons with stock are
 * drawn and the panel is shown, then hidden by a handler message after 60 s. A claim click sends a
 * signed type 2 request whose returned code is printed.
 */
public class CouponView extends LinearLayout implements ApiCallback {

    private Context mContext;
    /**
     * Collects the coupons from every list answer in arrival order; card order and colours follow
     * it.
     */
    private List<AlliancePromotionCoupon> promotionCoupons;
    private LinearLayout couponPanel, couponLl;
    /**
     * Every answered list load, success or failure, advances finishedRequests. The answer that
     * brings it up to totalRequests shows the panel if any coupons were collected.
     */
    private int totalRequests = 0;
    private int finishedRequests = 0;
    /**
     * Shared by all claim buttons: while one claim request is in flight, clicks on any button are
     * ignored.
     */
    private boolean receiving = false;
    private TextView backTv;

    public CouponView(Context context) {
        super(context);
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        // Only type 1 answers are handled here; claim answers go to their own callback. A
        // successful answer whose data holds no coupon list still counts as finished.
        if (apiRespondData.isSuccess()) {
            if (apiRespondData.getRequestType() == 1) {
                finishedRequests++;
                List<AlliancePromotionCoupon> coupons = JsonUtils.parseList(apiRespondData.getRaw(), "data", AlliancePromotionCoupon.class);
                if (coupons != null) {
                    promotionCoupons.addAll(coupons);

                }

                // The coupons collected so far may come from only some distributors; failed ones
                // simply add nothing.
                if (finishedRequests >= totalRequests) {
                    if (promotionCoupons != null && promotionCoupons.size() > 0) {
                        showCoupons(promotionCoupons);
                        couponPanel.setVisibility(View.VISIBLE);
                        // 60秒后自动隐藏
                        scheduleHide();
                    }
                }
            }
        } else {
            // An unsuccessful response counts toward completion the same way, so one failing
            // distributor does not stop the others' coupons from showing.
            if (apiRespondData.getRequestType() == 1) {
                finishedRequests++;
                if (finishedRequests >= totalRequests) {
                    if (promotionCoupons != null && promotionCoupons.size() > 0) {
                        showCoupons(promotionCoupons);
                        couponPanel.setVisibility(View.VISIBLE);
                        scheduleHide();
                    }
                }
            }
        }
    }

    @Override
    public void error(ApiRespondData apiRespondData) {
        LogUtil2.printLong("error..." + apiRespondData);
        // Same counting as success: with two distributors, one error and one answer holding
        // coupons reach 2 of 2 and show the panel.
        if (apiRespondData.getRequestType() == 1) {
            finishedRequests++;
            if (finishedRequests >= totalRequests) {
                if (promotionCoupons != null && promotionCoupons.size() > 0) {
                    showCoupons(promotionCoupons);
                    couponPanel.setVisibility(View.VISIBLE);
                    scheduleHide();
                }
            }
        }
    }

    private void showCoupons(List<AlliancePromotionCoupon> promotionCoupons) {
        // Rebuilds couponLl from scratch on each call.
        couponLl.removeAllViews();
        for (int i = 0; i < promotionCoupons.size(); i++) {
            // Only indices 0 to 2 are considered; a skipped coupon still uses one of these three
            // slots, so fewer than three cards may appear.
            if (i > 2) {
                break;
            }

            final AlliancePromotionCoupon coupon = promotionCoupons.get(i);

            // A card is shown only when enabled ("1", any case) and with stock left, e.g. quantity
            // 10 with 10 already created gives 0 and is skipped.
            int remain = coupon.getCommissionQuantity() - coupon.getCommissionCreatedQuantity();
            if (!(coupon.getEnable().equalsIgnoreCase("1") && remain > 0)) {
                continue;
            }

            View view = LayoutInflater.from(mContext).inflate(R.layout.hys_coupon_item, null);

            RelativeLayout bgRl = (RelativeLayout) view.findViewById(R.id.bg_rl);
            TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
            TextView availableTimeTv = (TextView) view.findViewById(R.id.avaliable_time_tv);
            TextView addressTv = (TextView) view.findViewById(R.id.address_tv);
            TextView companyTv = (TextView) view.findViewById(R.id.company_tv);
            NetworkImageView ivv = (NetworkImageView) view.findViewById(R.id.iv);
            AvatarView logo = (AvatarView) view.findViewById(R.id.logo_img);
            final Button receiveBtn = (Button) view.findViewById(R.id.receive_btn);

            ivv.setImageUrl(coupon.getDefaultImagePath(), PosApplication.getImageLoader());
            logo.setImageUrl(coupon.getCompanyLogo(), PosApplication.getImageLoader());

            // Colour follows the list index, not the shown position, so if coupon 0 is skipped the
            // first card shown is yellow.
            switch (i) {
                case 0:
                    bgRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_red));
                    break;
                case 1:
                    bgRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_yellow));
                    break;
                default:
                    bgRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_green));
                    break;
            }

            // Computed once per card and captured for the receipt, so the printed date range
            // matches the card.
            final String dateRange = formatDate(coupon.getStartDate()) + "-" + formatDate(coupon.getEndDate());
            nameTv.setText(coupon.getName());
            addressTv.setText(coupon.getAddress());
            companyTv.setText(coupon.getCompany());
            availableTimeTv.setText(dateRange);
            receiveBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked button stays disabled and dimmed even after its request ends,
                    // while the flag is cleared so the other buttons work again.
                    if (receiving) {
                        return;
                    }
                    receiving = true;
                    receiveBtn.setEnabled(false);
                    receiveBtn.setAlpha(0.5f);

                    String url = coupon.getGenerateCodeUrl();
                    // The extras map is copied so adding commissionUid and codeNum leaves the
                    // shared ApiUrlConfig.extras unchanged.
                    HashMap<String, Object> map = new HashMap<>(ApiUrlConfig.extras);
                    map.put("commissionUid", coupon.getCommissionUid());
                    map.put("codeNum", 1);
                    // The signature covers the JSON of the full request map with the account
                    // password as key, so it must be computed after the last put.
                    String sign = CryptoUtil.sign(JsonUtil.getInstance().toJson(map), GlobalState.valririoAccount.getPassword());

                    // Request type 2 with its own callback keeps claim answers out of the list
                    // counting in success and error.
                    RequestHelper.sendWithSignature(url, mContext, map, null, 2, sign, new ApiCallback() {
                        @Override
                        public void success(ApiRespondData apiRespondData) {
                            AlliancePromotionCode code = JsonUtils.parseObjectAt(apiRespondData.getRaw(),
                                    "data", AlliancePromotionCode.class);
                            // No parseable code means nothing prints, but receiving is still reset
                            // below.
                            if (code != null) {
                                PromotionCouponReceipt receipt = new PromotionCouponReceipt(code, coupon, dateRange);
                                PrintService.getInstance().printReceipt(receipt);

                                // With a single collected coupon a further 60 s hide is queued;
                                // earlier pending hide messages stay queued too, so the first to
                                // fire still closes the panel.
                                if (promotionCoupons.size() < 2) {
                                    scheduleHide();
                                }

                            }

                            receiving = false;

                        }

                        @Override
                        public void error(ApiRespondData apiRespondData) {
                            if (apiRespondData.getAllErrorMessage() != null) {
                                Toast.makeText(mContext,apiRespondData.getAllErrorMessage(),Toast.LENGTH_LONG).show();
                            }

                            receiving = false;
                        }
                    });

                }
            });

            couponLl.addView(view);
        }
    }

    /**
     * Message 666 is the auto-hide signal; it only hides the panel and leaves the coupon cards in
     * place.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666) {
                couponPanel.setVisibility(View.GONE);
            }
        }
    };

    private void scheduleHide() {
        // 60秒后自动隐藏
        handler.sendEmptyMessageDelayed(666, 60000);
    }

    /**
     * Must run after the layout is inflated, since coupon_ll and coupon_back are found among this
     * view's children. With no distributor entries no request is sent and this view never shows
     * the panel.
     */
    public void setup(final Context context, final LinearLayout couponPanel) {
        mContext = context;
        this.couponPanel = couponPanel;
        promotionCoupons = new ArrayList<>();
        couponLl = (LinearLayout) findViewById(R.id.coupon_ll);
        if (ListUtil.isNotEmpty(GlobalState.allianceDistributeInfos)) {
            totalRequests = GlobalState.allianceDistributeInfos.size();
            for (AllianceDistributeInfo distributeInfo : GlobalState.allianceDistributeInfos) {
                HashMap<String, Object> map = new HashMap<>(ApiUrlConfig.extras);
                String sign = CryptoUtil.sign(JsonUtil.getInstance().toJson(map), GlobalState.valririoAccount.getPassword());
                RequestHelper.sendWithSignature(distributeInfo.getLoadCouponDetailUrl(), mContext, map, null, 1, sign, this);
            }
        }

        backTv = (TextView) findViewById(R.id.coupon_back);
        backTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops every pending auto-hide along with closing the panel by hand.
                handler.removeMessages(666);
                couponPanel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into "yyyy.MM.dd", keeping only the day; text that
     * fails to parse is returned unchanged.
     */
    public String formatDate(String dates) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date2 = null;
        try {
            date2 = sf.parse(dates);
        } catch (ParseException e) {
            e.printStackTrace();
            return dates;
        }
        long ts1 = date2.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

        Date date = new Date(ts1);
        return sdf.format(date);

    }

}
