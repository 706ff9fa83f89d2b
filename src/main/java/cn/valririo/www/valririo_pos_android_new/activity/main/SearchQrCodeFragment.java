/*
 * Runs a camera barcode scanner inside a fragment and posts each decoded text on the event bus.
 * onCreateView shows the flash and camera-switch buttons only when the hardware has a flash or
 * more than one camera, starts a single-shot decode, and after layout moves to camera id 1 when
 * there are several cameras. Each result beeps and is posted as an InputEvent. Then scanning is
 * re-armed after 2 s when resultType is 0, or the fragment leaves through a back press for any
 * other value. Re-arming goes through FragmentHandler message 98765, which is also sent 500 ms
 * after a ProductSelectedEvent, and the CaptureManager follows the fragment's resume, pause and
 * destroy.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchQrCodeFragment extends BaseFragment implements DecoratedBarcodeView.TorchListener {
    /**
     * Read from the arguments in onCreateView: 0 keeps scanning after each result, and any other
     * value closes the screen after the first one.
     */
    private int resultType;
    /**
     * Created in onCreateView; before that it is null, and resumeScanDelayed ignores requests.
     */
    private FragmentHandler weakHandler;
    /**
     * Tracks the torch state as last set by the flash button. It changes only in onClick, so the
     * first tap always turns the torch on.
     */
    private boolean torchOn = false;
    private CaptureManager captureManager;
    private BeepManager beepManager;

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
    @Bind(R.id.root_ll)
    LinearLayout rootLl;

    /**
     * The value goes into the arguments Bundle, so it is read back in onCreateView and not kept in
     * a field set here.
     */
    public static SearchQrCodeFragment newInstance(int resultType) {
        SearchQrCodeFragment fragment = new SearchQrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resultType", resultType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_search_qrcode, container, false);
        ButterKnife.bind(this, rootView);
        // Registration is what lets onProductSelected receive ProductSelectedEvent from the bus.
        registerBus();

        beepManager = new BeepManager(getActivity());

        Bundle bundle = getArguments();
        // Expects the fragment to have been built through newInstance; without arguments
        // getArguments returns null and this line throws.
        resultType = bundle.getInt("resultType", 0);

        weakHandler = new FragmentHandler(this);

        if (KeyboardUtil.hasFlashLight()) {
            //有闪光灯
            flashIb.setVisibility(View.VISIBLE);
            flashDv.setVisibility(View.VISIBLE);
        } else {
            flashIb.setVisibility(View.GONE);
            flashDv.setVisibility(View.GONE);
        }

        if (KeyboardUtil.getCameraCount() > 1) {
            //多个摄像头时显示切换按钮
            changeCameraIb.setVisibility(View.VISIBLE);
            changeCameraDv.setVisibility(View.VISIBLE);
        } else {
            changeCameraIb.setVisibility(View.GONE);
            changeCameraDv.setVisibility(View.GONE);
        }

        // The search button and its divider are hidden whatever the hardware, and onClick has no
        // case for search_ib.
        searchIb.setVisibility(View.GONE);
        searchDv.setVisibility(View.GONE);

        barcodeView.setTorchListener(this);
        // decodeSingle delivers one result and then stops decoding, so barcodeCallback receives
        // nothing more until decodeSingle is called again through the handler.
        barcodeView.decodeSingle(barcodeCallback);

        captureManager = new CaptureManager(getActivity(), barcodeView);

        // Posting defers the camera switch until the root view has been attached and laid out,
        // after the CaptureManager above exists.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                selectSecondCamera();
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * With more than one camera, requests id 1, pauses a running preview, applies the settings and
     * resumes so the camera reopens with that id. With one camera nothing changes.
     */
    private void selectSecondCamera() {
        if (KeyboardUtil.getCameraCount() > 1) {
            CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();
            if (settings.getRequestedCameraId() != 1) {
                settings.setRequestedCameraId(1);
            }

            if (barcodeView.getBarcodeView().isPreviewActive()) {
                barcodeView.pause();
            }


            barcodeView.getBarcodeView().setCameraSettings(settings);
            barcodeView.resume();
        }
    }

    /**
     * Toggles between ids 0 and 1: a requested id of 0 becomes 1, and any other id, such as 1,
     * becomes 0. The preview is paused first and resumed after the settings are applied.
     */
    private void switchCamera() {
        CameraSettings settings = barcodeView.getBarcodeView().getCameraSettings();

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

    @OnClick({R.id.close_ib, R.id.search_ib, R.id.flash_ib, R.id.change_camera_ib})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_camera_ib:
                switchCamera();
                break;
            case R.id.flash_ib:
                // torchOn and the button's selected state change only here, because the overridden
                // onTorchOn and onTorchOff are empty.
                if (torchOn) {
                    barcodeView.setTorchOff();
                    torchOn = false;
                    flashIb.setSelected(false);
                } else {
                    barcodeView.setTorchOn();
                    torchOn = true;
                    flashIb.setSelected(true);
                }
                break;
            case R.id.close_ib:
                // The close button leaves through the activity's back handling and does not remove
                // the fragment directly.
                getActivity().onBackPressed();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding the lifecycle lets the CaptureManager resume the camera here and pause it in
        // onPause; these calls rely on onCreateView having created it.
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

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    /**
     * Schedules message 98765 after delay milliseconds, and FragmentHandler then restarts a single
     * decode.
     */
    public void resumeScanDelayed(int delay) {
        if (weakHandler != null) {
            weakHandler.sendEmptyMessageDelayed(98765, delay);
        }
    }

    @com.squareup.otto.Subscribe
    public void onProductSelected(ProductSelectedEvent event) {
        resumeScanDelayed(500);
    }

    /**
     * Holds the fragment through a WeakReference and stops if it has been collected.
     */
    protected class FragmentHandler extends Handler {
        protected final WeakReference<BaseFragment> fragmentRef;

        public FragmentHandler(BaseFragment fragment) {
            this.fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment baseFragment = fragmentRef.get();
            if (baseFragment == null) {
                return;
            }

            if (msg.what == 98765) {
                // The message can arrive after the view is gone; these checks skip the decode when
                // the fragment is detached or hidden, or when unbind has nulled barcodeView.
                if (isAdded() && isVisible() && barcodeView != null) {
                    barcodeView.decodeSingle(barcodeCallback);
                }
            }
        }
    }

    /**
     * possibleResultPoints is left empty, so only full decodes have any effect.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }

        @Override
        public void barcodeResult(BarcodeResult result) {
            // The beep plays before the null check, so a result with no text still beeps but posts
            // nothing and does not re-arm scanning.
            beepManager.playBeepSoundAndVibrate();
            String keyword = result.getText();
            LogUtil2.printLong("BarcodeCallback keyword = " + keyword);
            if (keyword != null) {
                InputEvent inputEvent = new InputEvent();
                // The event carries the decoded text as its data, type 7, and this fragment's
                // resultType.
                inputEvent.setType(7);
                inputEvent.setData(keyword);
                inputEvent.setResultType(resultType);

                BusProvider.getInstance().post(inputEvent);

                // Example: resultType 0 → decoding restarts 2000 ms later; resultType 1 → the back
                // press runs right after the event is posted.
                if (resultType == 0) {
                    resumeScanDelayed(2000);
                } else {
                    getActivity().onBackPressed();
                }
            }
        }
    };
}
