/*
 * Drives a customer-facing second screen shown on a separate Display. On create it binds the
 * views, reads the ad settings, scans local folders for ad videos, pictures and audio, and starts
 * looping them. Events posted on the Otto bus reach offerClientDisplayEvent and go into a static
 * concurrent queue. The worker loop in run polls that queue and posts each event to the UI thread,
 * where dispatchEvent switches between the sale list, customer, payment, QR code, coupon and
 * lottery views. The static fields lastSaleEvent, lastCustomerEvent and payData keep the latest
 * state so the public refresh methods can redraw it. onStart registers with the bus and starts the
 * worker, and onStop undoes both, so the two calls must stay paired.
 */
package hardware.secondary_display;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Presentation;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.Constants;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.otto.data.CDPaymentData;
import cn.valririo.www.otto.data.CDProduct;
import cn.valririo.www.otto.data.CDQrCodeData;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.CustomNetworkImageView;
import cn.valririo.www.view.FullScreenVideoView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.grantland.widget.AutofitTextView;

/**
 * The Runnable side of this class is the event-polling loop, which runs on workerThread rather
 * than on the UI thread.
 */
@TargetApi(17)
public class SecondaryDisplayPresentation extends Presentation implements Runnable {
    // 广告轮播间隔
    private long adIntervalMs = 10000;
    /**
     * Shared by the ad audio playlist and the lottery music. It is null until audio or the lottery
     * first needs it, and again after onStop or after every ad audio file has failed.
     */
    private MediaPlayer audioPlayer;
    // 优惠券
    private CouponView couponView;
    /**
     * Static, so it outlives this instance. showSaleState overwrites it on every sale event, and
     * refreshSaleEvent redraws from it.
     */
    private static ClientDisplayEvent lastSaleEvent;
    private static ClientDisplayEvent lastCustomerEvent;
    /**
     * Written by showPayData and nulled by clearPayData. refreshPayData and onQrCodeResetEvent
     * show it again without needing a new event.
     */
    public static CDPaymentData payData;

    /**
     * A value of -1 means no video was paused for the lottery. playLotteryMusicStart stores the
     * paused position here, and resumeMedia seeks back to it and then resets it to -1.
     */
    private int videoSeekPosition = -1;

    // 二维码
    private CDQrCodeData qrCodeData;
    /**
     * 消息队列
     */
    protected static Queue<ClientDisplayEvent> eventQueue = new ConcurrentLinkedQueue<>();
    /**
     * Master ad switch. When it is false, loadMediaConfig loads no media lists, startPlayback does
     * nothing, and the ad views are never shown.
     */
    private boolean adAtSale;
    /**
     * When true, the ad views stay visible while the sale list shows items.
     */
    private boolean adAtBilling;
    /**
     * Decides whether the sale panel stays visible when the cart is empty.
     */
    private boolean leftShoppingArea;
    /**
     * In startPlayback a video playlist excludes pictures and audio. Pictures and audio only run
     * when this is false.
     */
    private boolean useVideo;
    private boolean usePicture;
    private boolean useAudio;
    /**
     * 事件线程是否有效
     */
    protected boolean isRunning = true;
    /**
     * 事件处理线程
     */
    private Thread workerThread;

    /**
     * Absolute paths rebuilt by loadPictureFiles. The slideshow reads pictureIndex from it and
     * wraps back to 0 at the end.
     */
    private List<String> pictureNames = new ArrayList<>();
    private List<String> audioNames = new ArrayList<>();
    private List<String> videoNames = new ArrayList<>();


    /**
     * Position in videoNames. Completion wraps it, and onVideoError pulls it back to 0 when it
     * runs past the shortened list.
     */
    private int videoIndex = 0;
    private int pictureIndex = 0;
    private int audioIndex = 0;

    /**
     * Kept so the previous slideshow bitmap can be recycled before the next one is decoded, and
     * again in onStop.
     */
    private Bitmap currentBitmap;


    /**
     * The no-argument Handler binds to the looper of the thread that builds this presentation. Its
     * callbacks touch views, so that thread must be the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One slideshow tick. Each handled message schedules the next one after
                // adIntervalMs, so a single pending message keeps the loop going. removeMessages
                // before each send stops two loops from running at once.
                case 98703:
                    // 如果屏幕正在锁定
                    KeyguardManager km = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
                    // While the keyguard is up, the tick is only retried after the interval.
                    // pictureIndex does not advance, so the same picture comes up next.
                    if (km.inKeyguardRestrictedInputMode()) {
                        handler.removeMessages(98703);
                        handler.sendEmptyMessageDelayed(98703, adIntervalMs);
                        return;
                    }
                    // With no pictures, the else branch clears the view and does not reschedule,
                    // so the slideshow stops until startPlayback sends the message again.
                    if (pictureNames != null && pictureNames.size() > 0) {
                        LogUtil2.printLong("KKKKKK MSG_REFRESH_AD");

                        // The view is detached from the old bitmap before recycle, so it never
                        // tries to draw a recycled bitmap.
                        if (currentBitmap != null && !currentBitmap.isRecycled()) {
                            adImageView.setImageResource(0);
                            currentBitmap.recycle();
                            currentBitmap = null;
                        }
                        System.gc();

                        String path = pictureNames.get(pictureIndex);
                        LogUtil2.printLong("KKKKKK path = " + path);


                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // This first pass only fills outWidth and outHeight. It returns no pixels,
                        // so currentBitmap holds nothing usable until the second decode.
                        option.inJustDecodeBounds = true;
                        currentBitmap = BitmapFactory.decodeFile(path, option);
                        //计算缩放比
                        if ((adImageView.getWidth() > 0 && adImageView.getHeight() > 0) && ((option.outWidth > adImageView.getWidth()) || (option.outHeight > adImageView.getHeight()))) {
                            int widthScale = option.outWidth / adImageView.getWidth();
                            int heightScale = option.outHeight / adImageView.getHeight();
                            //按比例较大的进行缩放
                            int scale = Math.max(widthScale, heightScale);
                            option.inSampleSize = scale;
                        }
                        option.inJustDecodeBounds = false;
                        // 根据options参数，减少所需要的内存
                        currentBitmap = BitmapFactory.decodeFile(path, option);

                        LogUtil2.printLong("KKKKKK bmp = " + currentBitmap);
                        // The picture is decoded on every tick, but it is only shown while picture
                        // ads are on. The index advances either way.
                        if (adAtSale && usePicture) {
                            adImageView.setLocalImageBitmap(currentBitmap);
                        }
                        LogUtil2.printLong("KKKKKK set ok");
                        pictureIndex++;
                        if (pictureIndex >= pictureNames.size()) {
                            pictureIndex = 0;
                        }
                        handler.removeMessages(98703);
                        handler.sendEmptyMessageDelayed(98703, adIntervalMs);
                    } else {
                        LogUtil2.printLong("KKKKKK bmp size = 0 ");
                        adImageView.setLocalImageBitmap(null);
                        if (currentBitmap != null) {
                            currentBitmap.recycle();
                            currentBitmap = null;
                        }
                    }
                    break;
                // The message carries an image URL in msg.obj. The Volley ImageLoader fetches it,
                // and both listener callbacks only log, so the only effect is loading the image
                // into the loader's cache.
                case 1:
                    final String cpf = (String) msg.obj;
                    PosApplication.getImageLoader().get(cpf, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean c) {
                            LogUtil2.printLong("onResponse url = " + cpf);
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            LogUtil2.printLong("onErrorResponse url = " + cpf);
                            LogUtil2.printLong("error = " + volleyError);
                        }
                    });
                    break;

            }

            super.handleMessage(msg);
        }
    };
    /**
     * 屏幕
     */
    RelativeLayout rootLl;
    /**
     * Filled once in onCreate by loadBgImage, if the synced ads hold a matching background entry.
     */
    NetworkImageView bgImageView;
    /**
     * 销售状态
     */
    RelativeLayout saleStateRl;
    /**
     * 销售信息ListView
     */
    ListView saleLs;
    /**
     * 顾客姓名
     */
    TextView customerNameTv;
    /**
     * 顾客余额
     */
    TextView customerBalanceTv;
    /**
     * 顾客积分
     */
    TextView customerPointTv;
    /**
     * 金额
     */
    TextView amountTv;
    /**
     * 货币标示
     */
    TextView symbolTv;
    /**
     * 产品名称
     */
    TextView nameTv;
    /**
     * Bound to the same view id as nameTv. Shows the current product or group name, or the welcome
     * text.
     */
    AutofitTextView productNameTv;

    /**
     * 产品图片
     */
    CustomNetworkImageView productImageView;
    private int productImageWidth;
    private int productImageHeight;
    /**
     * The target of the picture slideshow driven by the handler.
     */
    CustomNetworkImageView adImageView;

    /**
     * 视频播放器
     */
    FullScreenVideoView videoView;
    /**
     * Ad video visibility is switched on this container, not on videoView itself.
     */
    RelativeLayout videoViewRl;

    /**
     * 支付状态
     */
    LinearLayout payLl;
    /**
     * 支付总金额
     */
    TextView payAmountTv;
    /**
     * 支付信息
     */
    TextView payInfoTv;
    /**
     * 找零金额
     */
    TextView chargePayTv;

    /**
     * 二维码状态
     */
    LinearLayout qrCodeLl;
    /**
     * Holds the shop QR bitmap built in showPayData.
     */
    ImageView qrCodeIv;

    /**
     * Scan-to-pay panel. showQrCode fills it and hideQrCode empties and hides it.
     */
    LinearLayout scanPaymentLl;
    ImageView scanPaymentIv;
    ImageView payTypeIv;
    TextView hintTv;

    LinearLayout aiContainerLl;
    /**
     * Null unless the AI view is enabled in onCreate. Every use checks for null before calling
     * showStage or refreshSale.
     */
    private AiPresentationView aiPresentationView;

    // 红包控件
    RelativeLayout lotteryRl;

    /**
     * The stored language is applied to the context before onCreate inflates any layout, so the
     * view strings come out in that language.
     */
    public SecondaryDisplayPresentation(Context outerContext, Display display) {
        super(outerContext, display);
        GlobalState.loadLocalLanguage(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again here because a stopped presentation left it false.
        isRunning = true;
        setContentView(R.layout.activity_main_presentation);


        rootLl = (RelativeLayout) findViewById(R.id.root_ll);
        bgImageView = (NetworkImageView) findViewById(R.id.bg_iv);
        saleLs = (ListView)findViewById(R.id.sale_ls);
        customerNameTv = (TextView) findViewById(R.id.customer_name_tv);
        customerBalanceTv = (TextView) findViewById(R.id.customer_balance_tv);
        customerPointTv = (TextView) findViewById(R.id.customer_point_tv);
        symbolTv = (TextView) findViewById(R.id.symbol_tv);
        amountTv = (TextView) findViewById(R.id.amount_tv);
          nameTv = (TextView) findViewById(R.id.product_name_tv);
        productNameTv = (AutofitTextView) findViewById(R.id.product_name_tv);
        productImageView = (CustomNetworkImageView) findViewById(R.id.product_iv);
        videoView = (FullScreenVideoView) findViewById(R.id.video_view);
        // The currency symbol is set once. The amount text set later by showSaleState holds only
        // the number.
        symbolTv.setText(Constants.currencySymbol);

        payLl = (LinearLayout) findViewById(R.id.pay_ll);
        payAmountTv = (TextView) findViewById(R.id.pay_amount_tv);
        payInfoTv = (TextView) findViewById(R.id.pay_info_tv);
        chargePayTv = (TextView) findViewById(R.id.charge_pay_tv);
        qrCodeLl = (LinearLayout) findViewById(R.id.qrcode_ll);
        qrCodeIv = (ImageView) findViewById(R.id.qrcode_iv);
        scanPaymentLl = (LinearLayout) findViewById(R.id.scan_payment_ll);
        scanPaymentIv = (ImageView) findViewById(R.id.scan_payment_iv);
        payTypeIv = (ImageView) findViewById(R.id.pay_type_iv);
        hintTv = (TextView) findViewById(R.id.hint_tv);
        couponContentLl = (LinearLayout) findViewById(R.id.coupon_content_ll);
        lotteryRl = (RelativeLayout) findViewById(R.id.lottery_rl);
        lotteryResultRl = (RelativeLayout) findViewById(R.id.lottery_result_rl);
        hongbaoBgLl = (LinearLayout) findViewById(R.id.hongbao_bg_ll);
        lotteryRunRl = (RelativeLayout) findViewById(R.id.lottery_run_rl);
        luckyPanel = (LuckyMonkeyPanelView) findViewById(R.id.lucky_panel);
        actionBtn = (Button) findViewById(R.id.btn_action);
        couponNameTv = (AutofitTextView) findViewById(R.id.coupon_name_tv);
        adImageView = (CustomNetworkImageView) findViewById(R.id.ad_civ);
        saleStateRl = (RelativeLayout) findViewById(R.id.sale_state_rl);
        videoViewRl = (RelativeLayout) findViewById(R.id.video_view_rl);

        aiContainerLl = (LinearLayout) findViewById(R.id.ll_content);
        // When the spin stops, a roll of 0 to 99 below AppSettings.maxPrintCopies counts as a win.
        // With a value of 30, rolls 0 to 29 win, so about 30% of spins win. A win also posts a
        // SaleEvent of type 6 on the bus.
        luckyPanel.setRunningListener(new LuckyMonkeyPanelView.RunningListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                if ((int) (Math.random() * 100) < AppSettings.maxPrintCopies) {
                    showLotteryResult(true);


                    SaleEvent saleEvent = new SaleEvent();
                    saleEvent.setType(6);
                    BusProvider.getInstance().post(saleEvent);
                } else {
                    showLotteryResult(false);
                }
            }
        });

        // A tap only starts a spin if none is running. After 3000 ms the panel stops at a random
        // cell from 0 to 7, which fires the onStop listener above.
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!luckyPanel.isRunning()) {
                    luckyPanel.start();

                    luckyPanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Random random = new Random();
                            int index = random.nextInt(8);
                            luckyPanel.stopAt(index);
                        }
                    }, 3000);
                }
            }
        });


        // The overlay only closes by tap once a result is showing, so a spin cannot be dismissed
        // halfway.
        lotteryRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lotteryResultRl.getVisibility() == View.VISIBLE) {
                    lotteryRl.setVisibility(View.GONE);
                }
            }
        });


        // The flags must be read before loadMediaConfig and startPlayback, because both branch on
        // them.
        loadBgImage();
        adAtSale = SettingsStore.getAdAtSale();
        useVideo = SettingsStore.getUseVideo();
        usePicture = SettingsStore.getUsePicture();
        useAudio = SettingsStore.getUseAudio();
        adAtBilling = SettingsStore.getAdAtBilling();
        leftShoppingArea = SettingsStore.getLeftShoppingArea();


        loadMediaConfig();

        LogUtil2.printLong("ValririoPresentationJava....adAtSale=" + adAtSale + ",adBilling=" + adAtBilling + ",leftShoppingArea=" + leftShoppingArea + ",useVideo=" + useVideo + ",usePicture=" + usePicture);

        // Video takes precedence over pictures. Each branch only switches views when its target is
        // currently GONE, and the sale panel follows leftShoppingArea. Without sale ads, the
        // product image is shown instead.
        if (adAtSale && useVideo) {
            if (videoViewRl.getVisibility() == View.GONE) {
                videoViewRl.setVisibility(View.VISIBLE);
                adImageView.setVisibility(View.GONE);
            }
            saleStateRl.setVisibility(leftShoppingArea ? View.VISIBLE : View.GONE);
        } else if (adAtSale && usePicture) {
            if (adImageView.getVisibility() == View.GONE) {
                adImageView.setVisibility(View.VISIBLE);
                videoViewRl.setVisibility(View.GONE);
            }
            saleStateRl.setVisibility(leftShoppingArea ? View.VISIBLE : View.GONE);
        } else if (productImageView.getVisibility() == View.GONE) {
            productImageView.setVisibility(View.VISIBLE);
            videoViewRl.setVisibility(View.GONE);
            adImageView.setVisibility(View.GONE);
        }

        // The media lists are filled by now, so playback can pick its first item.
        startPlayback();

        // Posted so the sizes are read after the first layout. Before layout, getWidth and
        // getHeight return 0.
        rootLl.post(new Runnable() {
            @Override
            public void run() {
                productImageWidth = productImageView.getWidth();
                productImageHeight = productImageView.getHeight();
            }
        });

        // 初始化ai厨显控件
        if (AppSettings.enableKitchenCopy && SettingsStore.getAiPresentationEnabled()) {
            showAiPresentation();
        } else {
            aiContainerLl.setVisibility(View.GONE);
        }
    }

    /**
     * Registers for bus events and starts a fresh worker. On the first start workerThread is still
     * null, so playback begins only from onCreate and is not started twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
        isRunning = true;
        if (workerThread != null) {
            // A later start brings back the ads that the previous onStop ended.
            startPlayback();
        }
        // A new Thread is created each time because a finished Thread cannot be started again.
        workerThread = new Thread(this);
        workerThread.start();
    }

    @Override
    public void onStop() {
        // Clearing the flag ends the worker loop within one 300 ms sleep and makes
        // offerClientDisplayEvent drop any new events.
        isRunning = false;
        BusProvider.getInstance().unregister(this);
        // Cancels the pending slideshow tick. startPlayback posts a new one on the next start.
        handler.removeMessages(98703);

        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            adImageView.setImageResource(0);
            currentBitmap.recycle();
            currentBitmap = null;
        }

        // SystemClock.sleep ignores interrupts, so the worker actually exits through isRunning.
        // The interrupt only marks the thread.
        if (workerThread != null && !workerThread.isInterrupted()) {
            try {
                workerThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The player is released and nulled, so startPlayback or the lottery builds a new one
        // later.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }

        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            videoView.stopPlayback();
        }

        // The queue is static. Clearing it keeps a later instance from replaying events queued
        // before this stop.
        eventQueue.clear();

        System.gc();

        super.onStop();

    }

    /**
     * Uses the first synced ad with type 0 and the title "bg2", matched case-insensitively. Its
     * relative file URL is prefixed with the file host. With no match or an empty URL, the
     * background is left as the layout set it.
     */
    private void loadBgImage() {
        String url = null;
        if (ListUtil.isNotEmpty(GlobalState.secondScreenAds)) {
            for (SyncSecondScreenAD ad : GlobalState.secondScreenAds) {
                if (ad.getAdType() == 0 && ad.getTitle() != null
                        && ad.getTitle().equalsIgnoreCase("bg2")) {
                    url = ad.getFileUrl();
                    break;
                }

            }
        }


        if (!StringUtils.isNullOrEmpty(url)) {
            url = ApiUrlConfig.getFileHost() + url;
            bgImageView.setImageUrl(url, PosApplication.getImageLoader());
        }
    }

    /**
     * Otto calls this on the posting thread, so it only enqueues and never touches views. Events
     * that arrive while stopped are dropped.
     */
    @Subscribe
    public void offerClientDisplayEvent(ClientDisplayEvent clientDisplayEvent) {
        LogUtil2.printLong("InnerSecondDsp offerClientDisplayEvent");
        if (eventQueue != null && isRunning) {
            eventQueue.offer(clientDisplayEvent);
        }
    }


    /**
     * Matches by extension on the lower-cased name, so "SONG.MP3" counts as audio.
     */
    private boolean isAudioFile(File file) {
        String fileName = file.getName().toLowerCase();

        LogUtil2.printLong("DDDDD fileName = " + fileName);

        if (fileName.endsWith(".mp3") || fileName.endsWith(".wav") || fileName.endsWith(".amr") || fileName.endsWith(".ape") || fileName.endsWith(".wav")) {
            LogUtil2.printLong("DDDD isAudio");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same extension check as isAudioFile, but with the video extensions.
     */
    private boolean isVideoFile(File file) {
        String fileName = file.getName().toLowerCase();
        LogUtil2.printLong("DDDDD fileName = " + fileName);

        if (fileName.endsWith(".avi") || fileName.endsWith(".mp4")
                || fileName.endsWith(".wmv") || fileName.endsWith(".3gp")
                || fileName.endsWith(".flv") || fileName.endsWith(".mkv")) {
            LogUtil2.printLong("DDDD isAudio");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 加载音频视频配置
     */
    private void loadMediaConfig() {
        int delay = SettingsStore.getAdIntervalType();
        switch (delay) {
            case 0:
                adIntervalMs = 5 * 1000;
                break;

            case 1:
                adIntervalMs = 10 * 1000;
                break;

            case 2:
                adIntervalMs = 15 * 1000;
                break;

            case 3:
                adIntervalMs = 30 * 1000;
                break;

            case 4:
                adIntervalMs = 60 * 1000;
                break;

            case 5:
                adIntervalMs = 90 * 1000;
                break;

            case 6:
                adIntervalMs = 120 * 1000;
                break;
        }

        LogUtil2.printLong("use video = " + useVideo);
        LogUtil2.printLong("use picture = " + usePicture);
        LogUtil2.printLong("use audio = " + useAudio);


        // Without sale ads, the lists keep whatever they held before.
        if (adAtSale) {
            // 加载视频文件
            loadVideoFiles();
            // 加载图片
            loadPictureFiles();
            // 加载音频文件
            loadAudioFiles();
        }

    }

    /**
     * 初始化视频文件
     */
    private void loadVideoFiles() {
        if (useVideo) {
            videoIndex = 0;
            videoNames.clear();
            final File voiceDirFile = new File(PathConfig.adVideoDir);
            LogUtil2.printLong("DDDD voiceDirFile = " + voiceDirFile);

            if (voiceDirFile != null && voiceDirFile.exists() && voiceDirFile.isDirectory()) {
                LogUtil2.printLong("DDDD voiceDirFile ok");
                File[] files = voiceDirFile.listFiles();
                LogUtil2.printLong("DDDD voiceDirFile.files = " + files.length);
                for (File file : files) {
                    LogUtil2.printLong("DDDDDDD file = " + file.getAbsolutePath());
                    if (file.isFile() && isVideoFile(file)) {
                        LogUtil2.printLong("DDDD Exist");
                        videoNames.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Same pattern as loadVideoFiles for adPictureDir, with FileUtils.isPicture deciding which
     * files count.
     */
    private void loadPictureFiles() {
        if (usePicture) {
            pictureIndex = 0;
            pictureNames.clear();

            File pictureDir = new File(PathConfig.adPictureDir);
            if (pictureDir.exists() && pictureDir.isDirectory()) {
                File[] pictureFiles = pictureDir.listFiles();
                for (File pictureFile : pictureFiles) {
                    if (pictureFile.isFile() && FileUtils.isPicture(pictureFile)) {
                        pictureNames.add(pictureFile.getAbsolutePath());
                    }
                }
            }
            LogUtil2.printLong("KKKKKK  pictureNames.size = " + pictureNames.size());
        }
    }


    /**
     * Same pattern as loadVideoFiles for adAudioDir, using the audio extensions.
     */
    private void loadAudioFiles() {
        if (useAudio) {
            audioIndex = 0;
            audioNames.clear();
            final File voiceDirFile = new File(PathConfig.adAudioDir);
            LogUtil2.printLong("DDDD voiceDirFile = " + voiceDirFile);

            if (voiceDirFile != null && voiceDirFile.exists() && voiceDirFile.isDirectory()) {
                LogUtil2.printLong("DDDD voiceDirFile ok");
                File[] files = voiceDirFile.listFiles();
                LogUtil2.printLong("DDDD voiceDirFile.files = " + files.length);
                for (File file : files) {
                    LogUtil2.printLong("DDDDDDD file = " + file.getAbsolutePath());
                    if (file.isFile() && isAudioFile(file)) {
                        LogUtil2.printLong("DDDD Exist");
                        audioNames.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }


    /**
     * Starts whichever ads the flags allow: the video playlist alone, or else the picture
     * slideshow and the audio playlist together. Empty lists start nothing.
     */
    private void startPlayback() {
        if (adAtSale) {
            productNameTv.setText(R.string.dsp_welcome);
            if (useVideo) {
                if (videoNames.size() > 0) {
                    // After each video there is a 50 ms pause, then the index advances and wraps,
                    // so the playlist loops without end.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            videoIndex++;
                            if (videoIndex >= videoNames.size()) {
                                videoIndex = 0;
                            }
                            videoView.stopPlayback();

                            playCurrentVideo();
                        }
                    });

                    // The failing file is dropped from the list. Returning true marks the error as
                    // handled, so the completion listener does not also fire for it.
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            onVideoError();
                            return true;
                        }
                    });

                    playCurrentVideo();
                }
            } else {
                if (usePicture) {
                    // Only kicks off the slideshow. The handler reschedules itself from then on.
                    handler.sendEmptyMessage(98703);
                }
                if (useAudio && audioNames.size() > 0) {
                    // A new player is made on each call. onStop has already released and nulled
                    // the previous one.
                    audioPlayer = new MediaPlayer();
                    audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            audioIndex++;
                            if (audioIndex >= audioNames.size()) {
                                audioIndex = 0;
                            }
                            // The player is stopped here, and playCurrentAudio then resets it
                            // before loading the next file.
                            mp.stop();

                            playCurrentAudio();
                        }
                    });

                    audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            onAudioError();
                            return true;
                        }
                    });

                    playCurrentAudio();
                }
            }
        }
    }

    /**
     * reset, setDataSource, prepare, start is the order the MediaPlayer state machine requires.
     * prepare is synchronous, so it blocks the calling thread while the file opens. On an
     * IOException the file is removed through onAudioError.
     */
    private void playCurrentAudio() {
        try {
            LogUtil2.printLong("XXXX audio = " + audioNames.get(audioIndex));
            audioPlayer.reset();
            audioPlayer.setDataSource(audioNames.get(audioIndex));
            audioPlayer.prepare();
            audioPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            onAudioError();
        }
    }

    /**
     * Drops the current file and keeps going with the rest. For example, with [a,b,c] and index 2
     * failing, c is removed, index 2 is no longer below size 2, so it resets to 0 and a plays.
     * Once the list is empty, the player is released and nulled.
     */
    private void onAudioError() {
        try {
            audioPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        audioPlayer.reset();

        // After the removal, the same index already points at the file that followed the failed
        // one.
        audioNames.remove(audioIndex);
        if (audioIndex >= audioNames.size()) {
            audioIndex = 0;
        }

        if (audioNames.size() == 0) {
            audioPlayer.release();
            audioPlayer = null;
        } else {
            playCurrentAudio();
        }
    }

    private void playCurrentVideo() {
        videoView.setVideoPath(videoNames.get(videoIndex));
        videoView.start();
    }

    /**
     * Same recovery as onAudioError. When the last video fails, playback simply stops and the list
     * stays empty until loadMediaConfig refills it.
     */
    private void onVideoError() {
        try {
            videoView.stopPlayback();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        videoNames.remove(videoIndex);
        if (videoIndex >= videoNames.size()) {
            videoIndex = 0;
        }

        if (videoNames.size() == 0) {
            return;
        }

        playCurrentVideo();
    }


    /**
     * A public hook that redraws the stored payment state. With sale ads on, the ad views are
     * hidden first so the payment panel is visible.
     */
    public void refreshPayData() {
        LogUtil2.logError("chl", "====payData = " + payData);

        if (payData != null) {
            if (adAtSale) {
                videoViewRl.setVisibility(View.GONE);
                adImageView.setVisibility(View.GONE);
            }
            ClientDisplayEvent ev = new ClientDisplayEvent();
            ev.setPayData(payData);
            showPayData(ev);
        }
    }


    /**
     * Redraws the stored sale with clear=false, so a payment panel already on screen stays.
     */
    public void refreshSaleEvent() {
        if (lastSaleEvent != null) {
            if (adAtSale) {
                videoViewRl.setVisibility(View.GONE);
                adImageView.setVisibility(View.GONE);
            }

            showSaleState(lastSaleEvent, false);
        }
    }

    /**
     * Redraws the stored customer in the same way, also keeping any payment panel.
     */
    public void refreshCustomerEvent() {
        if (lastCustomerEvent != null) {
            if (adAtSale) {
                videoViewRl.setVisibility(View.GONE);
                adImageView.setVisibility(View.GONE);
            }

            showCustomerState(lastCustomerEvent, false);
        }
    }

    /**
     * Stores the event's payment data in the static field and fills the pay panel. The info line
     * reads like "Cash: <symbol><amount> + Card: <symbol><amount>", followed by the points text
     * when there is one.
     */
    private void showPayData(ClientDisplayEvent clientDisplayEvent) {
        payData = clientDisplayEvent.getPaymentData();
        if (payLl.getVisibility() == View.GONE) {
            payLl.setVisibility(View.VISIBLE);
        }
        String sn = null;
        if (payData != null) {
            payAmountTv.setText(Constants.currencySymbol + NumberUtil.format(payData.getPayAmount()));
            StringBuilder sb = new StringBuilder(32);
            sb.append(payData.getFirstPayName());
            sb.append(": ");
            sb.append(Constants.currencySymbol);
            sb.append(NumberUtil.format(payData.getFirstPayAmount()));

            String ss = payData.getSecondPayName();
            if (StringUtils.isNotNullOrEmpty(ss)) {
                sb.append(" + ");
                sb.append(ss);
                sb.append(": ");
                sb.append(Constants.currencySymbol);
                sb.append(NumberUtil.format(payData.getSecondPayAmount()));
            }

            String ps = payData.getPointExStr();
            if (StringUtils.isNotNullOrEmpty(ps)) {
                sb.append(ViewUtils.getString(R.string.point_ex_money_str) + ps);
            }

            payInfoTv.setText(sb.toString());
            chargePayTv.setText(Constants.currencySymbol + payData.getChangMoney().toPlainString());
            sn = payData.getSn();
        }
        // With scan pay on and a sale number present, the shop QR is built from a URL template
        // with the account and the sale number filled in. The QR panel still shows when there is
        // no sale number, keeping whatever image it held before.
        if (AppSettings.enableScanPay) {
            if (StringUtils.isNotNullOrEmpty(sn)) {
                String url = "http://shop.example/l?a=##ACCOUNT##&sn=##SN##";
                url = url.replace("##ACCOUNT##", GlobalState.valririoAccount.getAccount());
                url = url.replace("##SN##", sn);
                // 生成支付二维码
                Bitmap qrBmp = QuickQRcodeEncoder.gl(url);
                if (qrBmp != null) {
                    qrCodeIv.setImageBitmap(qrBmp);
                } else {
                    qrCodeIv.setImageBitmap(null);
                }
            }

            qrCodeLl.setVisibility(View.VISIBLE);
        } else {
            qrCodeLl.setVisibility(View.GONE);
        }
    }

    /**
     * Nulls the static payData, so a later refreshPayData shows nothing.
     */
    private void clearPayData() {
        LogUtil2.logError("chl", "====clearPayData");
        payData = null;
        if (payLl.getVisibility() == View.VISIBLE) {
            payLl.setVisibility(View.GONE);
        }
    }

    /**
     * 显示销售状态
     *
     * @param clientDisplayEvent 客显事件
     */
    private void dispatchEventSale(ClientDisplayEvent clientDisplayEvent) {
        showSaleState(clientDisplayEvent, true);
    }

    /**
     * The last group in the list drives the headline. Its main product supplies the name and
     * image; without one, the group's own name and default image are used. An empty cart restores
     * the welcome text and the ads, and moves the AI view to stage 1. Otherwise the AI view goes
     * to stage 2 and the ads hide unless adAtBilling is set.
     */
    private void showSaleState(ClientDisplayEvent clientDisplayEvent, boolean clear) {
        if (clear) {
            clearPayData();
        }

        lastSaleEvent = clientDisplayEvent;

        List<CDGroupProduct> groupProducts = clientDisplayEvent.getCdGroupProducts();

        if (ListUtil.isNotEmpty(groupProducts)) {
            CDGroupProduct groupProduct = groupProducts.get(groupProducts.size() - 1);
            CDProduct product = groupProduct.getMainCDProduct();
            if (product != null) {
                productNameTv.setText(product.getName());

                showProductImage(product);
            } else {
                productNameTv.setText(groupProduct.getGroupName());

                showGroupImage(groupProduct);
            }
        } else {
            productNameTv.setText(R.string.dsp_welcome);
            showProductImage((CDProduct) null);
        }

        String amountStr = NumberUtil.format(clientDisplayEvent.getTotalAmount());
        amountTv.setText(amountStr);

        // A new adapter is built for each event rather than updating the old one.
        final SaleListAdapter adapter = new SaleListAdapter(getContext(), clientDisplayEvent.getCdGroupProducts());
        saleLs.setAdapter(adapter);

        // Posted so the selection applies after the ListView has taken the new adapter, scrolling
        // to the last row.
        saleLs.post(new Runnable() {
            @Override
            public void run() {
                saleLs.setSelection(adapter.getCount() - 1);
            }
        });

        if (ListUtil.isNotEmpty(groupProducts)) {
            saleStateRl.setVisibility(View.VISIBLE);
            if (!adAtBilling) {
                videoViewRl.setVisibility(View.GONE);
                adImageView.setVisibility(View.GONE);
            }

            if (aiPresentationView != null) {
                aiPresentationView.showStage(2);
                aiPresentationView.refreshSale(clientDisplayEvent);
            }
        } else {
            saleStateRl.setVisibility(leftShoppingArea ? View.VISIBLE : View.GONE);

            if (adAtSale) {
                videoViewRl.setVisibility(useVideo ? View.VISIBLE : View.GONE);
                adImageView.setVisibility(usePicture ? View.VISIBLE : View.GONE);
            }
            if (aiPresentationView != null) {
                aiPresentationView.showStage(1);
            }
        }
    }

    private void dispatchEventCustomer(ClientDisplayEvent clientDisplayEvent) {
        showCustomerState(clientDisplayEvent, true);
    }

    /**
     * Stores the event for refreshCustomerEvent. A null customer blanks all three text fields.
     */
    private void showCustomerState(ClientDisplayEvent clientDisplayEvent, boolean clear) {
        if (clear) {
            clearPayData();
        }

        lastCustomerEvent = clientDisplayEvent;
        CDCustomer customer = clientDisplayEvent.getCDCustomer();

        if (customer != null) {
            // The name is shown as "<name>  NO.<number>".
            customerNameTv.setText(customer.getName() + "  " + "NO." + customer.getNumber());
            customerBalanceTv.setText(ViewUtils.getString(R.string.main_customer_balance, Constants.currencySymbol + NumberUtil.format(customer.getMoney())));
            customerPointTv.setText(ViewUtils.getString(R.string.main_customer_point, NumberUtil.format(customer.getPoint())));
        } else {
            customerNameTv.setText("");
            customerBalanceTv.setText("");
            customerPointTv.setText("");
        }
    }

    /**
     * Resets every panel to its idle state and restores the ad views that are switched on. A
     * checkout moves the AI view to stage 3, and any other clear moves it to stage 1.
     */
    private void clear(int type) {
        customerNameTv.setText("");
        customerBalanceTv.setText("");
        customerPointTv.setText("");
        amountTv.setText("");
        saleLs.setAdapter(null);
        productNameTv.setText(R.string.dsp_welcome);
        productImageView.setImageResource(0);

        hideQrCode();
        clearPayData();

        saleStateRl.setVisibility(leftShoppingArea ? View.VISIBLE : View.GONE);
        if (adAtSale) {
            videoViewRl.setVisibility(useVideo ? View.VISIBLE : View.GONE);
            adImageView.setVisibility(usePicture ? View.VISIBLE : View.GONE);
        }

        if (aiPresentationView != null) {
            if (type == ClientDisplayEvent.TYPE_CHECKOUT) {
                aiPresentationView.showStage(3);
            } else {
                aiPresentationView.showStage(1);
            }
        }
    }

    /**
     * A null product or an empty image path passes a null URL, which clears the image. A relative
     * path is turned into a full URL by ImageFileUtils.
     */
    private void showProductImage(CDProduct cdProduct) {
        if (cdProduct == null) {
            productImageView.setImageUrl(null, PosApplication.getImageLoader());
        } else {
            String imgPath = cdProduct.getImgPath();
            LogUtil2.printLong("imgPath = " + imgPath);
            if (StringUtils.isNotNullOrEmpty(imgPath)) {
                imgPath = ImageFileUtils.getImageUrl(imgPath);
                productImageView.setImageUrl(imgPath, PosApplication.getImageLoader());
            } else {
                productImageView.setImageUrl(null, PosApplication.getImageLoader());
            }
        }
    }

    /**
     * The tag keeps the unresolved default path, or null when there is none.
     */
    private void showGroupImage(CDGroupProduct cdGroupProduct) {
        String defaultImgPath = cdGroupProduct.getDefaultImagePath();
        if (StringUtils.isNullOrEmpty(defaultImgPath)) {
            productImageView.setImageUrl(null, PosApplication.getImageLoader());
            productImageView.setTag(null);
        } else {
            defaultImgPath = ImageFileUtils.getImageUrl(defaultImgPath);
            productImageView.setImageUrl(defaultImgPath, PosApplication.getImageLoader());
            productImageView.setTag(cdGroupProduct.getDefaultImagePath());
        }
    }

    /**
     * qrCodeData must be set and its payment method non-null. dispatchEvent assigns it just before
     * calling this. A dotted method name is reduced to its middle part when it has three parts,
     * and to its first part otherwise: "x.y.z" gives "y" and "x.y" gives "x".
     */
    public void showQrCode() {
        String qrToString = qrCodeData.getQrCodeData();
        String paymethod = qrCodeData.getPaymethod();
        if (paymethod.contains(".")) {
            String[] ss = paymethod.split("\\.");
            if (ss.length == 3) {
                paymethod = ss[1];
            } else {
                paymethod = ss[0];
            }
        }

        LogUtil2.printLong("TYPE_QRCODE_SHOW = " + qrToString);

        if (!StringUtils.isNullOrEmpty(qrToString)) {
            int payName = 0;
            int iconId = 0;

            // Known payment labels or client-scan codes choose a hint string and an icon. Any
            // other label leaves both at 0, which shows the generic scan hint and clears the icon.
            if (paymethod.equals("支付宝") || paymethod.equals("clientScanAliPay")) {
                payName = R.string.scan_zfb;
                iconId = R.drawable.zfb;
            } else if (paymethod.equals("微信") || paymethod.equals("clientScanWxPay")) {
                payName = R.string.scan_weixin;
                iconId = R.drawable.weixin;
            } else if (paymethod.contains("京东钱包") || paymethod.equals("clientScanJdPay")) {
                payName = R.string.scan_jd;
                iconId = R.drawable.jingdong;
            } else if (paymethod.contains("微信会员")) {
                payName = R.string.scan_wx_customer;
                iconId = R.drawable.weixin;
            }

            // The QR bitmap is 250 in size. It is also written to payQrcode.jpg in imageDir,
            // overwriting the previous one, and a failed save is only logged.
            Bitmap qrCodeBmp = QuickQRcodeEncoder.s(qrToString, 250);
            final String qrCodeImagePath = PathConfig.imageDir + "payQrcode.jpg";
            try {
                ImageFileUtils.saveBitmap(qrCodeBmp, qrCodeImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String hint = payName == 0 ? ViewUtils.getString(R.string.scan_qr_code) : ViewUtils.getString(payName);
            hintTv.setText(hint);
            payTypeIv.setImageResource(iconId);
            scanPaymentIv.setImageBitmap(qrCodeBmp);

            scanPaymentLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the scan panel's text and images and hides it.
     */
    private void hideQrCode() {
        hintTv.setText("");
        payTypeIv.setImageResource(0);
        scanPaymentIv.setImageResource(0);
        scanPaymentLl.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread through run. If the lottery overlay is open, any type below 11 other
     * than 2, 4 and 9 closes it, resets the sale session and resumes the ads first. Types 2, 4, 9
     * and 11 or above leave it open.
     */
    private void dispatchEvent(ClientDisplayEvent clientDisplayEvent) {
        int type = clientDisplayEvent.getType();
        LogUtil2.printLong("InnerSecondDsp clientDisplayEvent.getType = " + type);
        // 如果已经退出了红包活动
        if (type < 11 && type != 4 && type != 9 && type != 2
                && lotteryRl.getVisibility() == View.VISIBLE) {
            lotteryRl.setVisibility(View.GONE);
            // 重置红包参数
            GlobalState.resetSaleSession();
            resumeMedia();
        }

        switch (type) {
            case ClientDisplayEvent.TYPE_AD:
                // Reloads the interval and the media lists from the current settings.
                loadMediaConfig();
                break;

            case ClientDisplayEvent.TYPE_SALE:
                dispatchEventSale(clientDisplayEvent);
                break;

            case ClientDisplayEvent.TYPE_CLEAR:
            // Both types share clear, which uses the type to pick the AI stage.
            case ClientDisplayEvent.TYPE_CHECKOUT: {
                clear(type);
                break;
            }

            case ClientDisplayEvent.TYPE_CUSTOMER:
                dispatchEventCustomer(clientDisplayEvent);
                break;

            case ClientDisplayEvent.TYPE_PAY:
                showPayData(clientDisplayEvent);
                break;

            // 收到二维码 显示
            case ClientDisplayEvent.TYPE_QRCODE_SHOW:
            // Both QR types store their data before showQrCode reads it.
            case ClientDisplayEvent.TYPE_WX_CUSTOMER_QRCODE_SHOW:
                qrCodeData = clientDisplayEvent.getCDQrCodeData();
                showQrCode();
                break;

            case ClientDisplayEvent.TYPE_QRCODE_PAY_SUCCESS:
                onQrCodeHideEvent();
                break;
            // 显示收款信息界面
            case ClientDisplayEvent.TYPE_QRCODE_PAY_FAIL:
            case ClientDisplayEvent.TYPE_QRCODE_CLEAR:
            case ClientDisplayEvent.TYPE_WX_CUSTOMER_QRCODE_CLEAR:
                onQrCodeResetEvent();
                break;

            // 优惠券
            case ClientDisplayEvent.TYPE_COUPON_VIEW_SHOW:
                showCoupon();
                break;

            // 显示红包抽奖页面
            case ClientDisplayEvent.TYPE_COUPON_LOTTERY:
                showLottery();
                break;

            default:
                break;
        }
    }

    /**
     * Any earlier coupon view is removed, and a freshly inflated one takes its place.
     */
    private void showCoupon() {
        couponContentLl.removeAllViews();
        couponView = (CouponView) LayoutInflater.from(getContext()).inflate(R.layout.coupon_view, null);
        couponView.setup(getContext(), couponContentLl);
        couponContentLl.addView(couponView);
    }

    /**
     * 初始化ai厨显控件
     */
    private void showAiPresentation() {
        if (aiPresentationView != null) {
            aiPresentationView.unregisterBus();
            aiPresentationView = null;
        }
        aiContainerLl.removeAllViews();

        aiContainerLl.setVisibility(View.VISIBLE);
        aiPresentationView = (AiPresentationView) LayoutInflater.from(getContext()).inflate(R.layout.activity_ai_presentation, null);
        //初始化，传入上下文
        aiPresentationView.initView(getContext(), aiPresentationView);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        aiPresentationView.setLayoutParams(params);
        aiContainerLl.addView(aiPresentationView);

    }

    /**
     * These views are bound in onCreate together with the ones declared above.
     */
    LinearLayout couponContentLl;
    RelativeLayout lotteryResultRl;
    LinearLayout hongbaoBgLl;
    RelativeLayout lotteryRunRl;
    LuckyMonkeyPanelView luckyPanel;
    Button actionBtn;
    AutofitTextView couponNameTv;

    /**
     * Hides any earlier result, shows the overlay, and starts the lottery music, which also pauses
     * a playing ad video.
     */
    private void showLottery() {
        lotteryResultRl.setVisibility(View.GONE);
        lotteryRl.setVisibility(View.VISIBLE);

        playLotteryMusicStart();
    }

    /**
     * The won look is only shown when a coupon is pending in the sale session. A win without one
     * falls back to the loss display. resumeMedia then stops the lottery music and brings back the
     * ads.
     */
    private void showLotteryResult(boolean win) {
        lotteryResultRl.setVisibility(View.VISIBLE);

        if (win && GlobalState.saleSession.pendingCoupon != null) {
            hongbaoBgLl.setBackgroundResource(R.drawable.lottery_won_bg);

            couponNameTv.setText(GlobalState.saleSession.pendingCoupon.getPromotionCoupon().getName());
            couponNameTv.setTextColor(ViewUtils.getColor(R.color.themeRed));

        } else {
            hongbaoBgLl.setBackgroundResource(R.drawable.lottery_loss_bg);

            couponNameTv.setText("您与奖品擦身而过");
            couponNameTv.setTextColor(ViewUtils.getColor(R.color.black));
        }

        resumeMedia();
    }

    private void onQrCodeHideEvent() {
        hideQrCode();
    }

    /**
     * Hides the scan panel and shows the stored payData again in the pay panel.
     */
    private void onQrCodeResetEvent() {
        hideQrCode();
        ClientDisplayEvent cdpdc = new ClientDisplayEvent(ClientDisplayEvent.TYPE_PAY);
        cdpdc.setPayData(payData);
        showPayData(cdpdc);
    }

    /**
     * At most one event is taken per 300 ms pass, so bursts are spread out: five queued events
     * take about 1.5 s to reach the screen. Each dispatch is posted to rootLl so views are only
     * touched on the UI thread.
     */
    @Override
    public void run() {
        while (isRunning) {
            if (!eventQueue.isEmpty()) {
                final ClientDisplayEvent cph = eventQueue.poll();

                rootLl.post(new Runnable() {
                    @Override
                    public void run() {
                        // poll returns null on an empty queue, so the null check guards the
                        // dispatch.
                        if (cph != null) {
                            dispatchEvent(cph);
                        }
                    }
                });
            }

            SystemClock.sleep(300);
        }
    }

    /**
     * 播放红包音乐
     */
    private void playLotteryMusicStart() {
        if (videoView.getVisibility() == View.VISIBLE && videoView.isPlaying()) {
            videoSeekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }

        try {
            if (audioPlayer == null) {
                audioPlayer = new MediaPlayer();
            } else {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.stop();
                }
                audioPlayer.reset();
            }
            AssetFileDescriptor afd = getResources().openRawResourceFd(
                    R.raw.lottery_bg_x8);
            if (afd != null) {
                audioPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                audioPlayer.prepare();
                // The descriptor is closed only after prepare, once the player has read the data
                // source.
                afd.close();
                audioPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
            onAudioError();
        }
    }

    /**
     * Stops the lottery audio. If a video was paused for the lottery, it seeks back to the saved
     * spot and continues. Otherwise the audio playlist restarts its current track from the
     * beginning.
     */
    private void resumeMedia() {
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        if (useVideo && videoSeekPosition >= 0) {
            videoView.seekTo(videoSeekPosition);
            videoView.start();
            videoSeekPosition = -1;
        } else if (useAudio && audioNames.size() > 0) {
            playCurrentAudio();
        }
    }
}
