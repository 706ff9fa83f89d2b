/*
 * Shows a payment QR code on screen until a payment event arrives or the user closes it. onCreate
 * reads the "qrcode" and "paymethodCode" extras and calls showQrCode. showQrCode picks a
 * payment-type icon and hint for codes 15 and 14, takes a bitmap from QuickQRcodeEncoder.s with
 * the code and 250, saves it as payQrcode.jpg under PathConfig.imageDir and displays it. An
 * OnlinePayEvent from the bus ends the screen with result 1, and the close button goes through
 * cancelAndFinish.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.otto.OnlinePayEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.StringUtils;

import com.squareup.otto.Subscribe;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;

public class PopupPayQrCodeActivity extends BaseActivity {

    @Bind(R.id.pay_code_iv)
    ImageView payCodeIv;
    @Bind(R.id.hint_tv)
    TextView hintTv;
    @Bind(R.id.pay_type_iv)
    ImageView payTypeIv;

    private String qrCode;
    private int payMethodCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_qrcode);
        ButterKnife.bind(this);
        registerBus();

        if (getIntent() != null) {
            qrCode = getIntent().getStringExtra("qrcode");
            // A missing extra gives 0, which selects neither icon and leads to the generic scan
            // hint.
            payMethodCode = getIntent().getIntExtra("paymethodCode", 0);
            showQrCode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    @OnClick(R.id.close_ll)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ll:
                cancelAndFinish();
                break;
        }
    }

    public void showQrCode() {
        // A blank or missing code leaves all three views as they were inflated.
        if (!StringUtils.isBlank(qrCode)) {
            int payTypeResId = 0;
            int hintResId = 0;
            if (payMethodCode == 15) {
                payTypeResId = R.drawable.zfb;
                hintResId = R.string.scan_zfb;
            } else if (payMethodCode == 14) {
                payTypeResId = R.drawable.weixin;
                hintResId = R.string.scan_weixin;
            }

            Bitmap qrCodeBm = QuickQRcodeEncoder.s(qrCode, 250);

            //存储二维码到文件
            String qrCodeFilePath = PathConfig.imageDir + "payQrcode.jpg";
            try {
                // A failed save is only logged, and the code is still displayed.
                ImageFileUtils.saveBitmap(qrCodeBm, qrCodeFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Codes other than 15 and 14 keep hintResId and payTypeResId at 0. The hint then falls
            // back to scan_qr_code, and setImageResource receives 0.
            String hintStr = hintResId == 0 ? ViewUtils.getString(R.string.scan_qr_code) : ViewUtils.getString(hintResId);
            hintTv.setText(hintStr);
            payTypeIv.setImageResource(payTypeResId);
            payCodeIv.setImageBitmap(qrCodeBm);
        }
    }

    @Subscribe
    public void onOnlinePayEvent(OnlinePayEvent event) {
        // Result 1 tells the caller that an OnlinePayEvent arrived while the code was shown; the
        // close path leaves the result to cancelAndFinish.
        setResult(1);
        finish();
    }
}
