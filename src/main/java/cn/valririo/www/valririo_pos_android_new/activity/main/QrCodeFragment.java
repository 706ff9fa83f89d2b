/*
 * A camera barcode and QR scanner that reports each decoded text on the event bus. onCreateView
 * reads resultType and depositType, adjusts the layout, hides controls the device or mode cannot
 * use, and arms a single decode. CaptureManager is kept in step with the fragment's resume, pause
 * and destroy. Each result beeps and posts either a SearchEvent, for deposit types 1 and 2, or an
 * InputEvent of type 7. With resultType 0 the scanner re-arms after two seconds through
 * RestartScanHandler; any other resultType pops the page. A ProductSelectedEvent also re-arms the
 * scanner after half a second.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.otto.SearchEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 二维码识别页面
 */

public class QrCodeFragment extends BaseFragment implements DecoratedBarcodeView.TorchListener {

    @Bind(R.id.barcodeView)
    CompoundBarcodeView barcodeView;
    @Bind(R.id.change_camera_ib)
    ImageButton changeCameraIb;
    @Bind(R.id.flash_ib)
    ImageButton flashIb;
    @Bind(R.id.search_ib)
    ImageButton searchIb;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.title_ll)
    LinearLayout titleLl;
    @Bind(R.id.change_camera_dv)
    View changeCameraDv;
    @Bind(R.id.flash_dv)
    View flashDv;
    @Bind(R.id.search_dv)
    View searchDv;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.qr_ll)
    LinearLayout qrLL;

    private com.journeyapps.barcodescanner.CaptureManager captureManager;
    /**
     * Created in onCreateView; until then restartScanDelayed does nothing.
     */
    private RestartScanHandler restartHandler;
    private BeepManager beepManager;
    /**
     * 0 keeps scanning after each result; any other value closes the page after one result. The
     * values 1, 3, 4, 5 and 6 also hide the search button.
     */
    private int resultType;
    /**
     * Torch state is tracked here and changed only by the flash button, since the torch callbacks
     * are empty.
     */
    private boolean flashOn = false;

    /**
     * 1 or 2 select deposit search mode: a dimmed backdrop with a white scan box, SearchEvent
     * results, and a search button that only closes the page. The value is 0 when the argument is
     * absent.
     */
    private int depositType;

    /**
     * decodeSingle delivers one result and then stops decoding, so each further scan needs
     * decodeSingle to be called again.
     */
    private com.journeyapps.barcodescanner.BarcodeCallback barcodeCallback = new com.journeyapps.barcodescanner.BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            beepManager.playBeepSoundAndVibrate();
            String keyword = result.getText();
            LogUtil2.printLong("BarcodeCallback keyword = " + keyword);
            // A null text still beeps but posts nothing, and neither re-arms the scanner nor
            // closes the page.
            if (keyword != null) {
                if (depositType == 1 || depositType == 2) {
                    SearchEvent event = new SearchEvent();
                    event.setKeyWord(keyword);
                    event.setType(depositType);
                    BusProvider.getInstance().post(event);
                } else {
                    InputEvent event = new InputEvent();
                    event.setType(7);
                    event.setData(keyword);
                    event.setResultType(resultType);
                    BusProvider.getInstance().post(event);
                }

                if (resultType == 0) {
                    restartScanDelayed(2000);
                } else {
                    getActivity().onBackPressed();
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * depositType is not stored, so it reads back as 0.
     */
    public static QrCodeFragment newInstance(int resultType) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle args = new Bundle();
        args.putInt("resultType", resultType);
        fragment.setArguments(args);
        return fragment;
    }

    public static QrCodeFragment newInstanceWithDepositType(int resultType, int depositType) {
        QrCodeFragment fragment = new QrCodeFragment();
        Bundle args = new Bundle();
        args.putInt("resultType", resultType);
        args.putInt("depositType", depositType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_qrcode, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        beepManager = new BeepManager(getActivity());
        resultType = getArguments().getInt("resultType", 0);
        depositType = getArguments().getInt("depositType", 0);

        if (depositType == 1 || depositType == 2) {
            contentLl.setBackgroundResource(R.color.dim_bg);
            qrLL.setBackgroundResource(R.color.white);

            // Only the left and right margins change, on the existing params object; top and
            // bottom become 0.
            FrameLayout.LayoutParams qrLayoutParams = (FrameLayout.LayoutParams) qrLL.getLayoutParams();
            int margin = getDimen(R.dimen.customer_deposit_search_margin);
            qrLayoutParams.setMargins(margin, 0, margin, 0);
        }

        restartHandler = new RestartScanHandler(this);

        // The flash button and its divider are shown or hidden together, depending on whether the
        // device has a flash.
        if (KeyboardUtil.hasFlash()) {
            flashIb.setVisibility(View.VISIBLE);
            flashDv.setVisibility(View.VISIBLE);
        } else {
            flashIb.setVisibility(View.GONE);
            flashDv.setVisibility(View.GONE);
        }

        // Switching cameras is offered only when there is more than one camera.
        int cameraCount = KeyboardUtil.getCameraCount();
        if (cameraCount > 1) {
            changeCameraIb.setVisibility(View.VISIBLE);
            changeCameraDv.setVisibility(View.VISIBLE);
        } else {
            changeCameraIb.setVisibility(View.GONE);
            changeCameraDv.setVisibility(View.GONE);
        }

        //以下扫码结果类型不显示搜索按钮
        if (resultType == 1 || resultType == 3
                || resultType == 4 || resultType == 5
                || resultType == 6) {
            searchIb.setVisibility(View.GONE);
            searchDv.setVisibility(View.GONE);
        }

        barcodeView.setTorchListener(this);

        // Arms the first decode; later decodes are armed by RestartScanHandler.
        barcodeView.decodeSingle(barcodeCallback);
        captureManager = new com.journeyapps.barcodescanner.CaptureManager(getActivity(), barcodeView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Nulls barcodeView, which RestartScanHandler checks before re-arming.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    /**
     * Toggles the requested camera id: 0 becomes 1, and any other id becomes 0. An active preview
     * is paused before the settings change, and the view is resumed afterwards.
     */
    private void switchCamera() {
        com.journeyapps.barcodescanner.camera.CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();
        if (barcodeView.getBarcodeView().isPreviewActive()) {
            barcodeView.pause();
        }
        LogUtil2.printLong("switchCamera settings.getRequestedCameraId() = " + settings.getRequestedCameraId());
        if (settings.getRequestedCameraId() == 0) {
            settings.setRequestedCameraId(1);
        } else {
            settings.setRequestedCameraId(0);
        }
        barcodeView.getBarcodeView().setCameraSettings(settings);
        barcodeView.resume();
    }

    @OnClick({R.id.change_camera_ib, R.id.flash_ib, R.id.search_ib, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_camera_ib:
                switchCamera();
                break;
            case R.id.flash_ib:
                // The button's selected state mirrors flashOn.
                if (flashOn) {
                    barcodeView.setTorchOff();
                    flashOn = false;
                    flashIb.setSelected(false);
                } else {
                    barcodeView.setTorchOn();
                    flashOn = true;
                    flashIb.setSelected(true);
                }
                break;
            case R.id.search_ib:
                // In deposit mode search just closes the page. Otherwise the parent fragment must
                // be a MainSellFragment, or the cast throws.
                if (depositType == 1 || depositType == 2) {
                    getActivity().onBackPressed();
                } else {
                    ((MainSellFragment) getParentFragment()).showSearchPage();
                }
                break;
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the camera follows the fragment's lifecycle.
        captureManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    /**
     * Queues message 98765, the only one the handler acts on; each queued message re-arms decoding
     * when it runs.
     */
    public void restartScanDelayed(int delay) {
        if (restartHandler != null) {
            restartHandler.sendEmptyMessageDelayed(98765, delay);
        }
    }

    /**
     * Any ProductSelectedEvent re-arms the scanner after 500 ms, including the null-product event
     * sent when ProductSelectFragment is closed.
     */
    @Subscribe
    public void onProductSelected(ProductSelectedEvent event) {
        restartScanDelayed(500);
    }

    /**
     * Uses the looper of the thread that creates it, which is the main thread in onCreateView.
     */
    protected class RestartScanHandler extends Handler {
        protected final WeakReference<BaseFragment> fragmentRef;

        public RestartScanHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing is done once the referenced fragment has been collected.
            if (fragmentRef.get() == null) {
                return;
            }

            // Re-arms only while the fragment is added, visible and still bound. A message that
            // arrives after onDestroyView finds barcodeView null and is dropped.
            if (msg.what == 98765 && isAdded() && isVisible() && barcodeView != null) {
                barcodeView.decodeSingle(barcodeCallback);
            }
        }
    }
}
