/*
 * Runs a member face check on an attached USB camera and reports the outcome to the host as a
 * fragment result. On view creation it scans USB cameras that match the device filter for a known
 * product/vendor id pair and starts FaceDetector. Failing a match, it still starts when two or
 * more cameras exist, and otherwise cancels after 500 ms. Detector callbacks are each posted to
 * the UI thread through runOnUiIfBound, which drops them once the views are unbound. A customer
 * number arriving as an otto input event triggers a customer search, whose tagged HTTP reply
 * either logs the member in or shows an error dialog.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.app.GlobalState;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.MessageDialog;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout.FaceDetection.FaceDetectCallback;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment.DialogCallback;
import cn.valririo.www.vo.SdkCustomer;

import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.util.List;

/**
 * 人脸扫描识别
 */
public class FaceScanFragment extends BaseFragment {
    @Bind(R.id.content_rl)
    RelativeLayout contentRl;
    @Bind(R.id.face_uvc)
    UVCCameraTextureView cameraView;
    @Bind(R.id.face_iv)
    ImageView faceIv;
    @Bind(R.id.circle_ll)
    LinearLayout circleLl;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.status_iv)
    ImageView statusIv;
    @Bind(R.id.loading_rl)
    RelativeLayout loadingRl;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.start_tv)
    TextView startTv;
    @Bind(R.id.notice_tv)
    TextView noticeTv;
    /**
     * Holds the time the view was created and is not updated by clicks, so the back button is
     * blocked only for the first two seconds after opening.
     */
    private long lastClickTime;
    /**
     * Set on the first onFaceFetched call and never cleared, so only that first report can swap
     * the start hint for the notice text.
     */
    private boolean hintShown = false;
    private List<UsbDevice> usbDevices;
    FaceDetector faceDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_face_scan, container, false);
        ButterKnife.bind(this, rootView);
        setupFragment();
        lastClickTime = System.currentTimeMillis();
        // Only USB cameras matching the device_filter XML count; a null or empty list goes
        // straight to the fallback.
        usbDevices = DeviceFilter.getCameraDeviceList(getActivity(), R.xml.device_filter);
        int[][] cameraIds = FaceCameraDevices.aiCameraIds;
        boolean hasAI = false;
        if (ListUtil.isNotEmpty(usbDevices)) {
            // look for a known face camera by product and vendor id
            for (UsbDevice uvc : usbDevices) {
                for (int i = 0; i < cameraIds.length; i++) {
                    // Each aiCameraIds row is read as the product id at index 0 and the vendor id
                    // at index 1. The first match on any device stops both loops.
                    if (cameraIds[i][0] == uvc.getProductId() && cameraIds[i][1] == uvc.getVendorId()) {
                        hasAI = true;
                        break;
                    }
                }
                if (hasAI) {
                    break;
                }
            }
            if (hasAI) {
                startFaceDetection();
            } else {
                startCameraOrFail();
            }
        } else {
            startCameraOrFail();
        }
        return rootView;
    }

    private void startCameraOrFail() {
        // Fallback: with no known face camera but at least two filtered cameras, detection still
        // starts. With zero or one camera, the toast and cancel below run instead.
        if (ListUtil.isNotEmpty(usbDevices) && usbDevices.size() >= 2)
            startFaceDetection();
        else {
            // Cancelling runs 500 ms later and is skipped if the fragment is no longer attached
            // then.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null)
                        return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("未检测到人脸摄像头");
                            finishWithResult(Activity.RESULT_CANCELED);
                        }
                    });
                }
            }, 500);
        }
    }

    @com.squareup.otto.Subscribe
    public void onInputEvent(InputEvent inputEvent) {
        // Type 8 is handled as a customer number, as the log text says; other event types are
        // ignored.
        if (inputEvent.getType() == 8) {
            LogUtil2.debug("TYPE_CUSTOMER_UID" + inputEvent.getData());

            String tag = this.tag + "searchCustomers";
            // Parsing to long and back normalizes the number, so "00123" becomes "123". Text that
            // is not a valid long throws NumberFormatException here, before any search is sent.
            CustomerApi.searchCustomerByNumber(Long.parseLong(inputEvent.getData()) + "", tag);
            showLoading(tag);
        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData jsonData) {
        // The tag is built the same way as in onInputEvent, so only replies to this fragment's
        // customer search are handled; all other replies on the bus pass through untouched.
        String tag = this.tag + "searchCustomers";
        if (jsonData.getTag().equals(tag)) {
            SdkCustomer sdkCustomer = (SdkCustomer) jsonData.getResult();
            // If no customer is found, the loading view is hidden and a one-button dialog appears,
            // and every outcome of that dialog cancels. If a customer is found, it is stored as
            // the shared selling state's login member, that state is refreshed and the fragment
            // finishes with success.
            if (sdkCustomer == null) {
                hideLoading();
                showErrorDialog(getString(R.string.search_no_customers));
            } else {
                GlobalState.instance.sellingData.loginMember = sdkCustomer;
                GlobalState.instance.refreshLoginMember();
                finishWithResult(Activity.RESULT_OK);
            }
        }
    }

    public void startFaceDetection() {
        // Each call builds a new detector with the bound preview view and false as the third
        // argument. The preview starts only if the status reads 1 after the callback is set.
        faceDetector = new FaceDetector(getActivity(), cameraView, false);
        faceDetector.initialize();
        faceDetector.setCallback(new FaceDetectCallback() {
            @Override
            public void onRecognizeFailed() {
                runOnUiIfBound(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog("抱歉不认识你，请确认已经上传会员人脸后再来试");
                    }
                });
            }

            @Override
            public void onFaceCaptured(Bitmap bitmap) {
                runOnUiIfBound(new Runnable() {
                    @Override
                    public void run() {
                        loadingRl.setVisibility(View.VISIBLE);
                        faceIv.setVisibility(View.VISIBLE);
                        faceIv.setBackground(new BitmapDrawable(bitmap));
                    }
                });
            }

            @Override
            public void onRecognizeFinished() {
                runOnUiIfBound(new Runnable() {
                    @Override
                    public void run() {
                        loadingRl.setVisibility(View.GONE);
                        faceIv.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onStepChanged(int step) {
                runOnUiIfBound(new Runnable() {
                    @Override
                    public void run() {
                        switch (step) {
                            case 1:
                                noticeTv.setText("请保持脸部在中央");
                                break;
                            case 2:
                                noticeTv.setText("请向前走一点");

                                break;
                            case 3:
                                noticeTv.setText("请向后走一点");
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFaceFetched(boolean fetch) {
                // The flag flips even when fetch is false, and in that case the hint views stay
                // unchanged for the rest of the scan.
                if (!hintShown) {
                    hintShown = true;
                    if (fetch)
                        runOnUiIfBound(new Runnable() {
                            @Override
                            public void run() {
                                noticeTv.setVisibility(View.VISIBLE);
                                startTv.setVisibility(View.GONE);
                            }
                        });
                }
            }

        });
        if (faceDetector.getStatus() == 1)
            faceDetector.startPreview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping and detaching the detector run on a new background thread, while unbinding
        // happens at once on the caller's thread. Any late detector callbacks are then dropped by
        // runOnUiIfBound, since noticeTv is null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (faceDetector != null) {
                    faceDetector.stopPreview();
                    faceDetector.detach();
                    faceDetector = null;
                }
            }
        }).start();
        ButterKnife.unbind(this);
    }

    /**
     * Has two guards: with no attached activity the action is dropped outright, and on the UI
     * thread a null noticeTv drops it too. noticeTv is the only field checked, as the sign that
     * the views are still bound.
     */
    private void runOnUiIfBound(final Runnable action) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (noticeTv != null)
                    action.run();
            }
        });
    }

    private void showErrorDialog(String s) {
        MessageDialog messageDialog = MessageDialog.newInstance(s);
        messageDialog.setOneButton(true);
        // Cancel, confirm and dismiss all finish with RESULT_CANCELED, so closing the dialog in
        // any way leaves the scan.
        messageDialog.setCallback(new DialogCallback() {
            @Override
            public void onCancel() {
                finishWithResult(Activity.RESULT_CANCELED);
            }

            @Override
            public void onConfirm(Intent intent) {
                finishWithResult(Activity.RESULT_CANCELED);
            }

            @Override
            public void onDismiss() {
                finishWithResult(Activity.RESULT_CANCELED);
            }
        });
        messageDialog.show((BaseActivity) getActivity());
    }

    /**
     * Stores the result code with no data for the host, then triggers the host activity's back
     * handling to leave the fragment. This needs an attached activity.
     */
    private void finishWithResult(int resultValue) {
        setFragmentResult(resultValue, null);
        getActivity().onBackPressed();
    }

    @OnClick({R.id.back_tv, R.id.content_rl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                // ignore back within two seconds of opening
                if ((System.currentTimeMillis() - lastClickTime < 2000))
                    return;
                // For example, with the view created at time 0, a tap at 1500 ms is ignored and a
                // tap at 2500 ms cancels.
                finishWithResult(Activity.RESULT_CANCELED);
                break;
            case R.id.content_rl:
                LogUtil2.debug("xyz---->content_rl...click");
                break;
        }
    }
}
