package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hardware.display.ClientDisplayAdapter;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.product.SearchStoreStockFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import hardware.secondary_display.PresentationService;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static cn.valririo.www.config.GlobalState.checkoutContext;

public class MainActivity extends BaseActivity {

    @Bind(R.id.ll_progress)
    LinearLayout llProgress;
    @Bind(R.id.percent_tv)
    TextView percentTv;

    private void decreaseSelectedProductQty() {
        int position = getSelectedPosition();
        if (position == -1) {
            showShortToastById(R.string.not_select_product);
        } else {
            if (!(currentFragment instanceof MainSellFragment)) {
                if (position < checkoutContext.sellingData.products.size()) {
                    BigDecimal oldQty = checkoutContext.sellingData.products.get(position).getQty();
                    BigDecimal newQty = oldQty.subtract(BigDecimal.ONE);
                    if (oldQty.compareTo(BigDecimal.ONE) >= 0) {

                        if (newQty.compareTo(BigDecimal.ZERO) == 0) {
                            checkoutContext.removeAt(position);
                        } else {
                            Product p = checkoutContext.sellingData.products.get(position);
                            p.setQty(newQty);
                            checkoutContext.setProductAtPosition(p, position, true, true);
                        }
                    }
                }
            } else {
                if (position < checkoutContext.groupProducts.size()) {
                    Product mainProduct = checkoutContext.groupProducts.get(position).getMainProduct();
                    if (mainProduct != null) {
                        BigDecimal qty = mainProduct.getQty();
                        if (qty.compareTo(BigDecimal.ONE) > 0) {
                            mainProduct.setQty(qty.subtract(BigDecimal.ONE));
                            checkoutContext.updateProductInGroup(mainProduct, position);
                        } else {
                            checkoutContext.removeGroup(position);
                        }
                    } else {
                        checkoutContext.removeGroupProducts(position, true);
                    }
                }
            }
        }
    }

    private char lastKeyChar;
    private long lastKeyTime;
    private int keyRepeatIntervalMs; // 定义的最小重复按键间隔，单位ms
    private Handler mHandler;
    private Runnable runnable;
    private StringBuffer sb;

    private boolean allowProductAdd = false;
    private List<Long> downloadedTags;
    List<BaseDownloadTask> adDownloadTasks;
    Handler downloadHandler;
    private int downloadedCount;

    private boolean isKeyRepeatAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastKeyTime > keyRepeatIntervalMs) {
            lastKeyTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public void clearKeyBuffer() {
        mHandler.removeCallbacks(runnable);
        if (sb.length() > 0) {
            sb.delete(0, sb.length());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (currentFragment != null && currentFragment instanceof MainSellFragment && currentFragment.isVisible()) {
            // sell mode
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (currentFragment.currentFragment != null && currentFragment.currentFragment instanceof SearchFragment) {
                    return super.dispatchKeyEvent(event);
                }

                ((MainSellFragment) currentFragment).dispatchCharInput('\n');
                return true;
            }

            if (handleComboKey(event)) return true;
        } else if (currentFragment != null && currentFragment instanceof MainSearchFragment && currentFragment.isVisible()) {
            // product search mode
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (((MainSearchFragment) currentFragment).findSideCustomerKey('\n') == 2) { return true; }
            }

            if (handleComboKey(event)) return true;

            if (event.getDeviceId() == 1) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int k = event.getKeyCode();
                    if (k >= 7 && k <= 16) {
                        ((MainSearchFragment) currentFragment).appendDigitKey(k);
                        return true;
                    } else if (k >= 29 && k <= 54) {
                        LogUtil2.printLong("A..Z");
                        return true;
                    } else if (k == KeyEvent.KEYCODE_ENTER || k == KeyEvent.KEYCODE_NUMPAD_ENTER || k == KeyEvent.KEYCODE_DPAD_CENTER) {
                        ((MainSearchFragment) currentFragment).searchCurrentKeyword();
                        return true;
                    }
                }

            }
        } else if (currentFragment != null && currentFragment instanceof TakeOutOrderFragment) {
            // 网络订单
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private int ctrlKeyState;

    private int key134State;

    private int displayMode;

    private boolean handleComboKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // 检测组合键
        if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT) {
            if (action == KeyEvent.ACTION_DOWN) {
                ctrlKeyState = 0;
            } else if (action == KeyEvent.ACTION_UP) {
                ctrlKeyState = 1;
            }
        } else if (keyCode == 134) {
            if (action == KeyEvent.ACTION_DOWN) {
                key134State = 0;
            } else if (action == KeyEvent.ACTION_UP) {
                key134State = 1;
            }
        } else if (keyCode == 135) {
            if (action == KeyEvent.ACTION_DOWN) {
                displayMode = 0;
            } else if (action == KeyEvent.ACTION_UP) {
                displayMode = 1;
            }
        }

        if (ctrlKeyState == 0 && key134State == 0) {
            LogUtil2.logError("chl", "组合键  CTRL + F4");

            if (currentFragment instanceof SearchStoreStockFragment) {

            }

            return true;
        }

        if (ctrlKeyState == 0 && displayMode == 0) {
            dispatchFragmentAction();
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (currentFragment == null) {
            return super.onKeyDown(keyCode, event);
        }

        if ((currentFragment instanceof MainSellFragment || currentFragment instanceof MainSearchFragment) && currentFragment.isVisible()) {
            if (keyCode < 131 || keyCode > 142) {
                if (keyCode >= 144 && keyCode <= 153) {
                    return true;
                }
            } else {
                if (isKeyRepeatAllowed()) {
                    lastKeyTime = System.currentTimeMillis();

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_F1:
                            if (checkoutContext.sellMode == 1) {
                                if (checkoutContext.sellingData.resultPlus.size() > 0) {
                                    showShortToastById(R.string.selling_warning);
                                } else {
                                    showMenuPopup();
                                }
                            } else {
                                showShortToastById(R.string.need_sell_mode);
                            }

                            break;
                        case KeyEvent.KEYCODE_F2:
                            if (SellingManager.isSellModeType(checkoutContext.sellMode)) {
                                changeSelectedQty();
                            }

                            break;
                        case KeyEvent.KEYCODE_F3:
                            if (SellingManager.isSellModeType(checkoutContext.sellMode)) {
                                changeSelectedPrice();
                            }

                            break;
                        case KeyEvent.KEYCODE_F4:
                            if (SellingManager.isSellModeType(checkoutContext.sellMode)) {
                                changeSelectedDiscount();
                            }

                            break;
                        case 135:
                            if (currentFragment instanceof MainSellFragment ||
                                    (currentFragment instanceof MainSearchFragment && (checkoutContext.sellMode == 1 || checkoutContext.sellMode == 6) && checkoutContext.sellingData.resultPlus.size() > 0)) {

                                if (checkoutContext.hasHangReceipt) {
                                    showShortToastById(R.string.hang_repeat_warn);
                                } else {
                                    if (AppSettings.managerCommFunction == 1 || AppSettings.managerCommFunction == 3) {
                                        commitHang();
                                    } else {
                                        hangOrder();
                                    }
                                }
                            }

                            break;
                        case 136:
                            if ((currentFragment instanceof MainSellFragment || currentFragment instanceof MainSearchFragment)
                                    && (AppSettings.managerCommFunction == 0 || AppSettings.managerCommFunction == 1)
                                    && checkoutContext.sellMode == 1
                                    && checkoutContext.sellingData.resultPlus.size() == 0) {
                                openHangOrTable();
                            }

                            break;
                        case KeyEvent.KEYCODE_F7:
                            handleMenuItem(1);
                            break;
                        case KeyEvent.KEYCODE_F8:
                            if (checkoutContext.sellMode == 1) {
                                if (ListUtil.isNullOrEmpty(checkoutContext.sellingData.products)) {
                                    handleMenuItem(3);
                                } else {
                                    showShortToastById(R.string.selling_warning);
                                }
                            } else {
                                showShortToastById(R.string.need_sell_mode);
                            }

                            break;
                        case KeyEvent.KEYCODE_F9:
                            if (checkoutContext.sellMode == 1) {
                                if (checkoutContext.sellingData.loginMember != null) {
                                    FragmentNavigator.openCustomerDetail(this, checkoutContext.sellingData.loginMember);
                                } else {
                                    FragmentNavigator.openDefaultLogin(this);
                                }

                            } else {
                                showShortToastById(R.string.need_sell_mode);
                            }

                            break;
                        case KeyEvent.KEYCODE_F10:
                            if (checkoutContext.sellMode == 1) {
                                if (ListUtil.isNullOrEmpty(checkoutContext.sellingData.products)) {
                                    handleMenuItem(4);
                                } else {
                                    showShortToastById(R.string.selling_warning);
                                }
                            } else {
                                showShortToastById(R.string.need_sell_mode);
                            }

                            break;
                        case KeyEvent.KEYCODE_F11:
                            if (checkoutContext.sellMode == 1) {
                                if (ListUtil.isNullOrEmpty(checkoutContext.sellingData.products)) {
                                    handleMenuItem(2);
                                } else {
                                    showShortToastById(R.string.selling_warning);
                                }
                            } else {
                                showShortToastById(R.string.need_sell_mode);
                            }

                            break;
                        case KeyEvent.KEYCODE_F12:
                            if (checkoutContext.sellingData.resultPlus.size() > 0 || checkoutContext.funProducts.size() > 0) {
                                WarningDialogFragment dialogFragment = WarningDialogFragment.ofResIds(R.string.warning, R.string.clear_product_warning);
                                dialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                                    @Override
                                    public void onConfirm(Intent result) {
                                        resetSellState();
                                    }

                                    @Override
                                    public void onConfirmCancel() {
                                    }

                                    @Override
                                    public void onSkipCancel() {
                                    }
                                });

                                dialogFragment.showInActivity(this);
                            }

                            break;
                        default:
                            break;
                    }
                }

                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_SPACE) {
                if (!KeyboardUtil.isInputBlocked()) {
                    checkout();
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                if (isKeyRepeatAllowed()) {
                    deleteSelectedProduct();
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MINUS || keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
                if (sb.length() > 0) {
                    sb.append('-');
                    return true;
                }

                if (isKeyRepeatAllowed()) {
                    decreaseSelectedProductQty();
                }

                return true;
            } else if (keyCode != KeyEvent.KEYCODE_EQUALS && keyCode != KeyEvent.KEYCODE_PLUS && keyCode != KeyEvent.KEYCODE_NUMPAD_ADD) {
                if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
                    lastKeyChar = (char) (keyCode + 'a' - KeyEvent.KEYCODE_A);
                } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    lastKeyChar = (char) (keyCode + '0' - KeyEvent.KEYCODE_0);
                } else if (keyCode != KeyEvent.KEYCODE_PERIOD) {
                    if (keyCode != KeyEvent.KEYCODE_BACKSLASH) {
                        if (keyCode != KeyEvent.KEYCODE_SLASH) {
                            lastKeyChar = '\u0000';
                        } else {
                            lastKeyChar = '/';
                        }
                    } else {
                        lastKeyChar = 92;
                    }
                } else {
                    lastKeyChar = '.';
                }

                if (lastKeyChar != '\u0000') {
                    if (currentFragment instanceof MainSellFragment) {
                        // sell mode
                        if (((MainSellFragment) currentFragment).dispatchCharInput(lastKeyChar) == 0) {
                            sb.append(lastKeyChar);
                            mHandler.removeCallbacks(runnable);
                            mHandler.postDelayed(runnable, 500L);
                        }

                        return true;
                    } else if (currentFragment instanceof MainSearchFragment) {
                        if (((MainSearchFragment) currentFragment).findSideCustomerKey(lastKeyChar) == 0) {
                            sb.append(lastKeyChar);
                            LogUtil2.printLong("MainSearchFragment append char: " + sb);
                            mHandler.removeCallbacks(runnable);

                            mHandler.postDelayed(runnable, 500L);
                        }

                        return true;
                    }
                }
            } else {
                if (isKeyRepeatAllowed()) {
                    increaseSelectedQty();
                }

                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    private void sendSecondScreenRefresh() {
        OperateLogger.logHangReceiptChange(3, checkoutContext.hangReceipt, null, null, null, null, null);
    }

    private void checkAdDownloadResult() {
        boolean isCompleted = adDownloadTasks.size() == downloadedCount;
        if (isCompleted) {
            llProgress.setVisibility(View.GONE);
            if (ListUtil.isNotNullOrEmpty(downloadedTags)) {
                // 下载中存在文件未成功，提示下载失败
                StringBuilder sb = new StringBuilder(64);
                for (Long download_tag : downloadedTags) {
                    for (SyncSecondScreenAD syncSecondScreenAD : GlobalState.secondScreenAds) {
                        if (syncSecondScreenAD.getUid() == download_tag) {
                            sb.append("\"").append(syncSecondScreenAD.getTitle()).append('"').append(',');
                        }
                    }
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                String msg = getString(R.string.ad_download_fail, sb.toString());
                if (allowProductAdd) {
                    WarningDialogFragment fragment = WarningDialogFragment.ofMessage(msg);
                    fragment.setSingleButton(true);
                    fragment.setClosable(false);
                    fragment.showInActivity(MainActivity.this);
                } else {
                    showShortToastText(msg);
                }
            } else {
                // 下载完成，重新加载文件
                showShortToastById(R.string.download_file_ok);
                loadBackgroundImage();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                LogUtil2.printLong("PresentationService start");
                stopService(new Intent(this, PresentationService.class));
                startService(new Intent(this, PresentationService.class));
            }

            if (GlobalState.displayDevice.getClass() != ClientDisplayAdapter.class) {
                GlobalState.displayDevice.stop();
                GlobalState.displayDevice.init();
                GlobalState.displayDevice.start();
            }

        }
    }

    private void startAdDownload() {
        downloadedCount = 0;
        if (downloadedTags != null) {
            downloadedTags.clear();
        }

        if (adDownloadTasks != null) {
            adDownloadTasks.clear();
        }

        boolean deleted = false;

        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            protected void a(BaseDownloadTask task) {
            }

            @Override
            protected void a(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void b(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                LogUtil2.printLong("queueTarget progress task = " + task + ", soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable e, int retry_times, int total) {
                LogUtil2.printLong("queueTarget retry = " + retry_times);

            }

            @Override
            protected void b(BaseDownloadTask task) {
                LogUtil2.printLong("queueTarget completed = " + task);
                Message message = Message.obtain();
                message.what = 1;
                downloadHandler.sendMessage(message);
            }


            @Override
            protected void c(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                LogUtil2.printLong("queueTarget paused = " + task);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                LogUtil2.printLong("queueTarget error = " + e);
                Message message = Message.obtain();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putLong("tag", (Long) task.getTag());
                message.setData(bundle);
                downloadHandler.sendMessage(message);
            }

            @Override
            protected void c(BaseDownloadTask task) {
                LogUtil2.printLong("queueTarget warn = " + task);
                Message message = Message.obtain();
                message.what = -1;
                downloadHandler.sendMessage(message);
            }
        };

        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(downloadListener);

        adDownloadTasks.clear();
        // 删除云端已不存在的本地广告图片
        File fileFolder = new File(PathConfig.adImagePath);
        if (fileFolder.exists() && fileFolder.isDirectory()) {
            File[] files = fileFolder.listFiles();
            for (File file : files) {
                if (file.isFile() && FileUtils.isPicture(file)) {
                    String path = file.getAbsolutePath();
                    LogUtil2.printLong("startADDownload...本地存在的图片=" + path);

                    boolean bfound = false;
                    for (SyncSecondScreenAD ssad : GlobalState.secondScreenAds) {
                        String netFile = StringUtils.getFileName(ssad.getFileUrl());
                        if (ssad.getAdType() == 0 && ssad.getRangeType() == 0) {
                            LogUtil2.printLong("startADDownload...云端存在的图片路径=" + netFile);
                            if (path.contains(netFile)) {
                                bfound = true;
                                break;
                            }

                        }
                    }

                    if (!bfound) {
                        LogUtil2.printLong("startADDownload...云端不存在的图片路径=" + path);
                        file.delete();
                        deleted = true;
                    }
                }
            }

        }

        if (deleted) {
            ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(3);
            BusProvider.getInstance().post(clientDisplayEvent);
            ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);
        }

        for (SyncSecondScreenAD syncSecondScreenAD : GlobalState.secondScreenAds) {
            String imgUrl = syncSecondScreenAD.getFileUrl();
            String downloadPath;
            if (syncSecondScreenAD.getAdType() == 0) {
                downloadPath = PathConfig.adImagePath + StringUtils.getFileName(imgUrl);
            } else {
                downloadPath = PathConfig.adFilePath + StringUtils.getFileName(imgUrl);
            }

            String fullUrl = ApiUrlConfig.getStoreImageUrl() + imgUrl;
            LogUtil2.printLong("startADDownload...url = " + fullUrl);
            LogUtil2.printLong("startADDownload...path = " + downloadPath);
            File file4 = new File(downloadPath);
            if (syncSecondScreenAD.getEnabled() == 1 && syncSecondScreenAD.getRangeType() == 0) {
                if (!file4.exists() || file4.isDirectory()) {
                    BaseDownloadTask task = FileDownloader.getImpl()
                            .create(fullUrl)
                            .gF(downloadPath)
                            .setTag(syncSecondScreenAD.getUid());
                    adDownloadTasks.add(task);
                }
            } else if (file4.exists()) {
                file4.delete();
            }
        }

        if (ListUtil.isNotNullOrEmpty(adDownloadTasks)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    llProgress.setVisibility(View.VISIBLE);
                    percentTv.setText(getString(R.string.download_second_ad_resourse) + "0%");
                }

            });

            queueSet.abA();
            queueSet.iL(1);
            LogUtil2.printLong("start download ads");
            FileDownloader.ab(this);
            queueSet.cp(adDownloadTasks);
            downloadedTags = new ArrayList<>(adDownloadTasks.size() / 2);
            queueSet.start();

        }
    }

}
