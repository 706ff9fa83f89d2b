/*
 * Settings screen for AI-related options. It reads stored flags and indices from SettingsStore
 * into fields, then shows or hides rows depending on face support, cloud engine configuration and
 * company. saveSettings writes the checkbox states, chosen indices, threshold and phone password
 * flag back. List choices go out to a ValueSelector fragment and return as SettingEvent messages
 * on the bus. Model and code updates run as a chain: a row tap sets downloadTarget and asks for
 * confirmation, confirming registers usbDownloadCallback with UsbHostManager, a connected stick
 * and plugin open a ModelDownloadDialog, and modelFileCallback installs the downloaded files and
 * updates the status rows.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.database.AiCalculateRodsTable;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AiModelFile;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DownloadEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiDetectView;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.ModelDownloadDialog;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.UsbHostManager;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

import com.serenegiant.usb.DeviceFilter;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Date;
import java.util.List;

public class AI extends BaseSettingFragment {

    @Bind(R.id.general_ll)
    LinearLayout generalLl;
    @Bind(R.id.side_customer_cb)
    CheckBox sideCustomerCb;
    @Bind(R.id.side_customer_ll)
    LinearLayout sideCustomerLl;
    @Bind(R.id.aicloud_ll)
    LinearLayout aicloudLl;
    @Bind(R.id.aicloud_cb)
    CheckBox aicloudCb;
    @Bind(R.id.ai_presentation_ll)
    LinearLayout aiPresentationLl;
    @Bind(R.id.ai_presentation_cb)
    CheckBox aiPresentationCb;
    @Bind(R.id.ai_collect_ll)
    LinearLayout aiCollectLl;
    @Bind(R.id.ai_collect_tv)
    TextView aiCollectTv;
    @Bind(R.id.face_identify_times_ll)
    LinearLayout faceIdentifyTimesLl;
    @Bind(R.id.face_identify_times_tv)
    TextView faceIdentifyTimesTv;
    @Bind(R.id.calculate_rods_ll)
    LinearLayout calculateRodsLl;
    @Bind(R.id.calculate_rods_cb)
    CheckBox calculateRodsCb;
    @Bind(R.id.model_download_ll)
    LinearLayout modelDownloadLl;
    @Bind(R.id.model_download_tv)
    TextView modelDownloadTv;
    @Bind(R.id.code_download_ll)
    LinearLayout codeDownloadLl;
    @Bind(R.id.code_download_tv)
    TextView codeDownloadTv;
    @Bind(R.id.product_camera_tv)
    TextView productCameraTv;
    @Bind(R.id.product_camera_ll)
    LinearLayout productCameraLl;
    @Bind(R.id.threshold_value_ll)
    LinearLayout thresholdValueLl;
    @Bind(R.id.threshold_value_et)
    EditText thresholdValueEt;
    @Bind(R.id.phone_psw_ll)
    LinearLayout phonePswLl;
    @Bind(R.id.phone_psw_cb)
    CheckBox phonePswCb;

    /**
     * Index into productCameraNames of the selected camera. It stays 0 when the stored camera name
     * matches none of the detected devices.
     */
    private int productCameraIndex = 0;
    /**
     * Built by detectProductCameras with one "ProductId=<id>,VendorId=<id>" string per detected
     * USB camera. The selected string itself is what gets stored.
     */
    private String[] productCameraNames;
    /**
     * Display names from the ai_collect_type array. collectTypeIndex and the values carried by
     * SettingEvent type 30 index into it.
     */
    private String[] collectTypeNames;
    private String[] faceIdentifyTimesNames;

    /**
     * Working copies of the stored flags: loadSettings reads them, refreshViews pushes them into
     * the checkboxes, and saveSettings refreshes them from the checkboxes before writing.
     */
    private boolean sideCustomerEnabled;
    private boolean aicloudEnabled;
    private boolean calculateRodsEnabled;
    private boolean presentationEnabled;

    private int collectTypeIndex;
    private int faceIdentifyTimesIndex;
    /**
     * Set in loadSettings. saveSettings returns early while it is false, so the default values of
     * these fields never overwrite stored settings when loadSettings has not run.
     */
    private boolean isInited = false;
    /**
     * Non-null while the insert-stick warning is on screen, which stops repeated connection
     * callbacks from stacking several warnings. Every dialog outcome clears it, so a later failure
     * can warn again.
     */
    private WarningDialogFragment pendingDialog;
    /**
     * Set only in modelFileCallback.onSuccess. Once true, later taps on the matching row show a
     * toast instead of starting another update for this fragment instance.
     */
    private boolean modelDownloaded = false;
    private boolean codeDownloaded = false;

    // 1：更新模型，2：更新代码
    private int downloadTarget = 1;

    /**
     * Registered with UsbHostManager by showUpdateConfirm. When both USB storage and the OTG
     * plugin are connected, it downloads files for downloadTarget as it stands at that moment, so
     * the last row confirmed decides between model and code. If the plugin is missing it shows one
     * warning asking for the USB compute stick. If only storage is missing, nothing happens.
     */
    private UsbHostManager.UsbConnectionCallback usbDownloadCallback = new UsbHostManager.UsbConnectionCallback() {
        @Override
        public void onConnectionChanged(final boolean isUsbStorageConnected, final boolean isOtgPluginConnected) {
            if (isUsbStorageConnected && isOtgPluginConnected) {
                UsbHostManager.getInstance().downloadModels(downloadTarget, new UsbHostManager.ModelListener() {

                    @Override
                    public void onModelsLoaded(final List<AiModelFile> models) {
                        LogUtil2.printLong("dbg----->goDownload" + models.size());
                        // The dialog is built inside runOnUiThread, since onModelsLoaded may
                        // arrive on another thread. It receives modelFileCallback, so its results
                        // come back to this fragment.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ModelDownloadDialog modelDownloadDialog = new ModelDownloadDialog(getActivity(), models, true, R.style.TransParentDialogStyle, modelFileCallback);
                                modelDownloadDialog.show();
                            }
                        });
                    }
                });
            } else if (!isOtgPluginConnected && pendingDialog == null) {
                pendingDialog = WarningDialogFragment.ofMessage("请先插入usb计算棒再下载模型");
                pendingDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        pendingDialog = null;
                    }

                    @Override
                    public void onConfirmCancel() {
                        pendingDialog = null;
                    }

                    @Override
                    public void onSkipCancel() {
                        pendingDialog = null;
                    }
                });
                pendingDialog.showInActivity(((BaseActivity) getActivity()));
            }
        }
    };

    /**
     * Receives results from ModelDownloadDialog. onSuccess and onFailure switch to the UI thread
     * before touching views. onAllDownloaded decides what to send to the stick from the downloaded
     * file names.
     */
    private ModelDownloadDialog.DownloadCallback modelFileCallback = new ModelDownloadDialog.DownloadCallback() {
        @Override
        public void onSuccess(final String msg) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = "模型更新成功";
                    // A non-empty msg from the dialog replaces the default model-success text. The
                    // text is then matched on the Chinese words for model and code to pick which
                    // flag and status row to update. If both words appear, the model branch wins;
                    // if neither appears, only the message dialog is shown.
                    if (StringUtils.isValidString(msg)) {
                        message = msg;
                    }
                    if (message != null){
                        if (message.contains("模型")) {
                            modelDownloaded =true;
                            modelDownloadTv.setText(AiCalculateRodsTable.getInstance().getRknnStatusText());
                        }else if (message.contains("代码")){
                            codeDownloaded = true;
                            codeDownloadTv.setText(AiCalculateRodsTable.getInstance().getCodeLastModifiedTime());
                        }
                    }
                    WarningDialogFragment.ofMessage(message).showInActivity((BaseActivity) getActivity());
                }
            });
        }

        @Override
        public void onFailure(final String message) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WarningDialogFragment.ofMessage("更新失败：" + message).showInActivity((BaseActivity) getActivity());
                }
            });
        }

        @Override
        public void onAllDownloaded(final List<AiModelFile> models) {
            // Scans the downloaded list by exact file name. If the rknn model is present, the
            // label pbtxt and the model are installed together, and the code zip is skipped even
            // if it was also downloaded. For example, [frozen_inference_graph.rknn,
            // pspl_libusb.zip] leads only to installModelAndCode. The zip is installed only when
            // the model file is absent from the list.
            boolean isModelReady = false;
            boolean isCodeReady = false;
            for (AiModelFile file : models){
                if ("frozen_inference_graph.rknn".equals(file.getFileName())){
                    isModelReady = true;
                }
                if ("pspl_libusb.zip".equals(file.getFileName())){
                    isCodeReady = true;
                }
            }
            
            if (isModelReady){
                File pbtxtFile = new File(PathConfig.modelDir + "label_rknn.pbtxt");
                File rknnFile = new File(PathConfig.modelDir + "frozen_inference_graph.rknn");
                LogUtil2.printLong("dbg---->pbtxtFile.lastModified = " + new Date(pbtxtFile.lastModified()));
                LogUtil2.printLong("dbg---->rknnFile.lastModified = " + new Date(rknnFile.lastModified()));

                // Posts a progress event with zero counts before the transfer starts, so bus
                // listeners can show the preparing message.
                BusProvider.getInstance().post(new DownloadEvent("准备传输数据给计算棒...", 0, 0));
                UsbHostManager.getInstance().installModelAndCode(UsbHostManager.toUsbFile(pbtxtFile), UsbHostManager.toUsbFile(rknnFile));
            }else if (isCodeReady){
                File zip = new File(PathConfig.modelDir + "pspl_libusb.zip");
                UsbHostManager.getInstance().installPluginZip(UsbHostManager.toUsbFile(zip));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. Views must be bound before loadSettings touches them, and
        // loadSettings must fill the name arrays and indices before refreshViews reads them.
        rootView = inflater.inflate(R.layout.fragment_setting_ai, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        loadSettings();

        refreshViews();

        return rootView;
    }

    @Override
    public boolean validateSelection() {
        return true;
    }

    /**
     * Runs after loadSettings has attached the checkbox listeners, so each setChecked here fires
     * them when the state actually changes. Restoring AI cloud as checked resets collectTypeIndex
     * to 0 and checks presentation. Restoring calculate rods as checked shows both download rows
     * and sets AiDetectView.usbCalcEnabled. aiPresentationCb is set after aicloudCb, so the stored
     * presentation flag overrides what the listener set.
     */
    protected void refreshViews() {
        aiCollectTv.setText(collectTypeNames[collectTypeIndex]);
        sideCustomerCb.setChecked(sideCustomerEnabled);
        aicloudCb.setChecked(aicloudEnabled);
        calculateRodsCb.setChecked(calculateRodsEnabled);
        aiPresentationCb.setChecked(presentationEnabled);
        faceIdentifyTimesTv.setText(faceIdentifyTimesNames[faceIdentifyTimesIndex]);
    }

    @Override
    protected void loadSettings() {
        // Retaining the instance keeps fields such as modelDownloaded and codeDownloaded across
        // configuration changes.
        setRetainInstance(true);
        isInited = true;
        collectTypeNames = getResources().getStringArray(R.array.ai_collect_type);
        faceIdentifyTimesNames = getResources().getStringArray(R.array.face_identify_times);

        collectTypeIndex = SettingsStore.getCollectTypeIndex();
        sideCustomerEnabled = SettingsStore.isSideCustomerEnabled();
        aicloudEnabled = SettingsStore.isAicloudEnabled();
        calculateRodsEnabled = SettingsStore.isCalculateRodsEnabled();
        presentationEnabled = SettingsStore.isPresentationEnabled();
        // The side-customer and face-identify-times rows appear only when face detection is
        // supported and managerCommFunction is neither 3 nor 4.
        boolean isFaceCompany = FaceController.isSupportFace() && (AppSettings.managerCommFunction != 3) && (AppSettings.managerCommFunction != 4);
        if (isFaceCompany) {
            sideCustomerLl.setVisibility(View.VISIBLE);
            faceIdentifyTimesLl.setVisibility(View.VISIBLE);
        } else {
            sideCustomerLl.setVisibility(View.GONE);
            faceIdentifyTimesLl.setVisibility(View.GONE);
        }

        // A cloud engine configuration shows the AI cloud, presentation, collect and
        // calculate-rods rows, and only in that case are the model and code status texts filled.
        if (ProductImageUploader.findCloudEngineConfig() != null) {
            aicloudLl.setVisibility(View.VISIBLE);
            aiPresentationLl.setVisibility(View.VISIBLE);
            aiCollectLl.setVisibility(View.VISIBLE);
            calculateRodsLl.setVisibility(View.VISIBLE);
            modelDownloadTv.setText(AiCalculateRodsTable.getInstance().getRknnModelText());
            codeDownloadTv.setText(AiCalculateRodsTable.getInstance().getCodeLastModifiedTime());
        } else {
            aicloudLl.setVisibility(View.GONE);
            aiPresentationLl.setVisibility(View.GONE);
            aiCollectLl.setVisibility(View.GONE);
            calculateRodsLl.setVisibility(View.GONE);
        }
        // The company checks run after the cloud block, so their visibility settings win. For
        // aiTflite, the calculate-rods row stays hidden even when a cloud configuration exists.
        if ("aiSelfCheckout".equals(AppSettings.company)) {
            generalLl.setVisibility(View.GONE);
            phonePswLl.setVisibility(View.VISIBLE);
            phonePswCb.setChecked(SettingsStore.isPhonePswEnabled());
        }
        //开启tf版本相关
        if ("aiTflite".equals(AppSettings.company)) {
            generalLl.setVisibility(View.GONE);
            calculateRodsLl.setVisibility(View.GONE);
            thresholdValueLl.setVisibility(View.VISIBLE);
            // The stored threshold is shown as text and focused for direct editing. saveSettings
            // reads it back as a string.
            thresholdValueEt.setText(""+SettingsStore.getThresholdValue());
            thresholdValueEt.requestFocus();
        }

        detectProductCameras();
        // Checking AI cloud forces the collect type back to the first entry and turns presentation
        // on. Unchecking turns presentation off and hides its row. Together with onSettingEvent,
        // which unchecks AI cloud for any non-zero collect type, this keeps AI cloud on only with
        // collect type 0.
        aicloudCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    collectTypeIndex = 0;
                    aiCollectTv.setText(collectTypeNames[collectTypeIndex]);
                    aiPresentationCb.setChecked(true);
                    aiPresentationLl.setVisibility(View.VISIBLE);
                } else {
                    aiPresentationCb.setChecked(false);
                    aiPresentationLl.setVisibility(View.GONE);
                }
            }
        });

        //计算棒算法
        calculateRodsCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The static AiDetectView.usbCalcEnabled flag changes as soon as the box is
                // toggled, not in saveSettings. The model and code download rows follow the box.
                if (isChecked){
                    modelDownloadLl.setVisibility(View.VISIBLE);
                    codeDownloadLl.setVisibility(View.VISIBLE);
                    AiDetectView.usbCalcEnabled = true;
                }else {
                    modelDownloadLl.setVisibility(View.GONE);
                    codeDownloadLl.setVisibility(View.GONE);
                    AiDetectView.usbCalcEnabled = false;
                }
            }
        });
        // Read last, but still before refreshViews, which indexes faceIdentifyTimesNames with it.
        faceIdentifyTimesIndex = SettingsStore.getFaceIdentifyTimesIndex();
    }

    @Override
    public void saveSettings() {
        if (!isInited) {
            return;
        }

        // The flags are taken from the checkboxes rather than the fields, because the listeners
        // and onSettingEvent change the boxes directly.
        sideCustomerEnabled = sideCustomerCb.isChecked();
        aicloudEnabled = aicloudCb.isChecked();
        calculateRodsEnabled = calculateRodsCb.isChecked();
        presentationEnabled = aiPresentationCb.isChecked();

        SettingsStore.setSideCustomerEnabled(sideCustomerEnabled);
        SettingsStore.setAicloudEnabled(aicloudEnabled);
        SettingsStore.setCalculateRodsEnabled(calculateRodsEnabled);
        SettingsStore.setPresentationEnabled(presentationEnabled);
        SettingsStore.setCollectTypeIndex(collectTypeIndex);
        SettingsStore.setFaceIdentifyTimesIndex(faceIdentifyTimesIndex);
        String thresholdValue = thresholdValueEt.getText().toString();
        // An empty field is stored as "70"; any other text is stored as typed, without parsing
        // here. For example, "" is stored as "70" and "85" is stored as "85".
        SettingsStore.setThresholdValue(TextUtils.isEmpty(thresholdValueEt.getText().toString()) ? "70" : thresholdValue);
        KeyboardUtil.hideKeyboard(thresholdValueEt);
        SettingsStore.setPhonePswEnabled(phonePswCb.isChecked());
    }

    @OnClick({R.id.ai_collect_ll, R.id.face_identify_times_ll, R.id.product_camera_ll, R.id.model_download_ll, R.id.code_download_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens a ValueSelector with the names and the current index. The choice returns as a
            // SettingEvent with the same type passed here, 30 for collect mode and 36 for face
            // identify times, which onSettingEvent handles.
            case R.id.ai_collect_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.aicollect_mode);
                ValueSelector valueSelector = ValueSelector.newInstance(30, collectTypeNames, collectTypeIndex);
                ((SettingActivity) getActivity()).replaceFragment(valueSelector);
                break;
            case R.id.face_identify_times_ll:
                ((SettingActivity) getActivity()).setTitle(R.string.face_identify_times);
                ValueSelector valueSelector2 = ValueSelector.newInstance(36, faceIdentifyTimesNames, faceIdentifyTimesIndex);
                ((SettingActivity) getActivity()).replaceFragment(valueSelector2);
                break;
            case R.id.model_download_ll:
                // Fast repeated taps are dropped before any dialog opens. A row already updated in
                // this fragment shows a toast instead.
                if (KeyboardUtil.isFastClick()){
                    return;
                }
                if (modelDownloaded){
                    showToastRes(R.string.model_is_updated);
                    return;
                }
                // Set before the confirmation, because usbDownloadCallback reads it only later,
                // when the connection is reported.
                downloadTarget = 1;
                showUpdateConfirm(getString(R.string.confirm_update_model));
                break;
            case R.id.code_download_ll:
                if (KeyboardUtil.isFastClick()){
                    return;
                }
                if (codeDownloaded){
                    showToastRes(R.string.code_is_updated);
                    return;
                }
                downloadTarget = 2;
                showUpdateConfirm(getString(R.string.confirm_update_code));
                break;
            case R.id.product_camera_ll:
                // The single-choice dialog marks the current productCameraIndex. Picking an entry
                // updates the label, stores the name string at once rather than in saveSettings,
                // and closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.choose_product_camera)
                        .setSingleChoiceItems(productCameraNames, productCameraIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("abc", "i" + which);
                                productCameraIndex = which;
                                productCameraTv.setText(productCameraNames[productCameraIndex]);
                                SettingsStore.setProductCamera(productCameraNames[productCameraIndex]);
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Only confirming registers usbDownloadCallback with UsbHostManager. Both cancel paths
     * register nothing, so no download starts.
     */
    private void showUpdateConfirm(String message){
        WarningDialogFragment rodsModelDialog = WarningDialogFragment.ofMessage(message);
        rodsModelDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                UsbHostManager.getInstance().setCallback(usbDownloadCallback);
            }

            @Override
            public void onConfirmCancel() {

            }

            @Override
            public void onSkipCancel() {

            }
        });
        rodsModelDialog.showInActivity(((BaseActivity) getActivity()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls all bound view fields, so view access after this point needs a new onCreateView.
        ButterKnife.unbind(this);
    }

    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        LogUtil2.printLong("General onSettingEvent");
        int mode = event.getType();
        switch (mode) {
            case 30:
                collectTypeIndex = event.getValueInt();
                aiCollectTv.setText(collectTypeNames[collectTypeIndex]);
                if (collectTypeIndex != 0) {
                    aicloudCb.setChecked(false);
                }
                break;
            case 36:
                faceIdentifyTimesIndex = event.getValueInt();
                faceIdentifyTimesTv.setText(faceIdentifyTimesNames[faceIdentifyTimesIndex]);
                break;
        }


    }

    /**
     * Lists attached cameras that match the device_filter XML. If none match, nothing is changed.
     * Each name looks like "ProductId=1234,VendorId=5678". The stored camera string is compared
     * with each name, and the last match sets productCameraIndex.
     */
    private void detectProductCameras() {
        List<UsbDevice> usbDevices = DeviceFilter.getCameraDeviceList(getActivity(), R.xml.device_filter);
        if (ListUtil.isNotEmpty(usbDevices)) {
            productCameraLl.setVisibility(View.VISIBLE);
            String camera = SettingsStore.getProductCamera();
            productCameraNames = new String[usbDevices.size()];
            for (int i = 0; i < usbDevices.size(); i++) {
                String name = "ProductId=" + usbDevices.get(i).getProductId() + ",VendorId=" + usbDevices.get(i).getVendorId();
                productCameraNames[i] = name;
                if (name.equals(camera)) {
                    productCameraIndex = i;
                }
            }
            if (productCameraNames.length > 0) {
                productCameraTv.setText(productCameraNames[productCameraIndex]);
            }
        }
    }

}
