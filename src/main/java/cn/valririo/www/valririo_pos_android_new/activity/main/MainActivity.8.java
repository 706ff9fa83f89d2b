package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.media.AudioManager;
import android.media.SoundPool;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ProductActionChain;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.ProductUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    /**
     * 消息提醒间隔（毫秒），-1 表示关闭
     */
    private int defaultIdleTimeoutMs = 3 * 60 * 1000;
    /**
     * 上次播放提示音的时间
     */
    private long lastIdleResetTime = 0;
    private TimerTask flushTimerTask;
    private Timer flushTimer;
    private LoadingDialog loadingDialog;

    public ProductActionChain cartManager;

    private SoundPool soundPool;
    private int soundId;
    private boolean haveToPlay = false;

    /**
     * 处理挂单
     */
    public void handleHangReceipts() {
        if (GlobalState.checkoutContext.hangReceipts == null
                || GlobalState.checkoutContext.hangReceipts.size() == 0) {
            // With no hang receipts the cart is left unchanged.
            return;
        }

        if (GlobalState.checkoutContext.cart.loginMember != null) {
            if (currentFragment.getClass() == MainSellFragment.class) {
                ((MainSellFragment) currentFragment).showCustomerInfo(GlobalState.checkoutContext.cart.loginMember);
            } else if (currentFragment.getClass() == MainSearchFragment.class) {
                ((MainSearchFragment) currentFragment).showCustomerInfo(GlobalState.checkoutContext.cart.loginMember);
            }
        }

        LogUtil2.printLong("XXXXXX handleHangReceipts");
        GlobalState.checkoutContext.hangLoaded = true;

        List<Product> products = new ArrayList<>();
        List<SdkRestaurantTable> tables = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal qty = BigDecimal.ZERO;
        GlobalState.checkoutContext.cart.expectPromotions = new ArrayList<>(8);
        int totalCnt = 0;
        int multipleCustomerCount = 0;
        String lastDateTime = null;
        SdkCustomer loginMember = null;
        for (HangReceipt a : GlobalState.checkoutContext.hangReceipts) {
            List<Product> temp = a.getProducts();
            for (Product t : temp) {
                // The hang uids are reset before the merge comparison and the copy, so merged
                // lines and copies carry 0 as well.
                t.setHangItemUid(0);
                t.setHangReceiptUid(0);
                qty = qty.add(t.getQty());
                // Separate-bill mode merges equal lines into deep copies, so adding quantities
                // never changes the receipt's own Product objects. Otherwise the receipt's objects
                // go into the cart as they are.
                if (AppSettings.enableSeparateBill) {
                    int pos = -1;
                    for (int i = 0; i < products.size(); i++) {
                        if (products.get(i).isHangMergeEquals(t)) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos != -1) {
                        products.get(pos).setQty(products.get(pos).getQty().add(t.getQty()));
                    } else {
                        products.add(t.deepCopy());
                    }
                } else {
                    products.add(t);
                }
            }

            if (a.getSdkRestaurantTables() != null) {
                tables.addAll(a.getSdkRestaurantTables());
            }

            // Once two different customers are seen, the flag stays set and later receipts no
            // longer affect the member, so the merged cart gets no member from the receipts.
            if (multipleCustomerCount == 0 && a.getSdkCustomer() != null) {
                if (loginMember == null) {
                    loginMember = a.getSdkCustomer();
                    if (lastDateTime == null) {
                        lastDateTime = a.getDatetime();
                    }
                } else if (!loginMember.equals(a.getSdkCustomer())) {
                    loginMember = null;
                    lastDateTime = null;
                    multipleCustomerCount = 1;
                } else if (lastDateTime.compareTo(a.getDatetime()) < 0) {
                    lastDateTime = a.getDatetime();
                }
            }

            totalCnt += a.getCnt();
            amount = amount.add(a.getAmount());

            ManagerHangReceipt.mergeExpectPromotions(a);

            // 设置导购员
            SdkGuider g = a.getSdkGuider();
            // The last receipt with a guider sets it.
            if (g != null) {
                GlobalState.checkoutContext.cart.guider = g;
            }
        }

        // One receipt uses its single table number, or its mark number when it has no table.
        // Several tables or several receipts get the merged-table label.
        if (GlobalState.checkoutContext.hangReceipts.size() == 1) {
            if (ListUtil.isNotEmpty(tables)) {
                if (tables.size() == 1) {
                    GlobalState.checkoutContext.cart.orderNo = tables.get(0).getNumber();
                } else {
                    GlobalState.checkoutContext.cart.orderNo = "并桌";
                }
            } else {
                GlobalState.checkoutContext.cart.orderNo = GlobalState.checkoutContext.hangReceipts.get(0).getMarkNO();
            }
        } else if (GlobalState.checkoutContext.hangReceipts.size() > 1) {
            GlobalState.checkoutContext.cart.orderNo = "并桌";
        }

        GlobalState.checkoutContext.cart.totalQty = qty;
        GlobalState.checkoutContext.cart.amount = amount;
        GlobalState.checkoutContext.cart.hangProducts.clear();
        GlobalState.checkoutContext.cart.hangProducts.addAll(products);
        GlobalState.checkoutContext.cart.resultPlus.clear();
        GlobalState.checkoutContext.cart.resultPlus.addAll(products);
        // A null result keeps whatever member the cart already had, such as the one shown above.
        if (loginMember != null) {
            GlobalState.checkoutContext.cart.loginMember = loginMember;
        }

        GlobalState.checkoutContext.cart.cnt = totalCnt;
        GlobalState.checkoutContext.cart.sdkRestaurantTables = tables;

        // Only the first receipt's whole-order discount is used.
        GlobalState.checkoutContext.cart.entireDiscount = GlobalState.checkoutContext.hangReceipts.get(0).getDiscount();

        if (loginMember != null && lastDateTime != null) {
            long lastTime = DateUtils.parseToUnixSeconds(lastDateTime);
            long curTime = System.currentTimeMillis() / 1000;

            // 挂单超过6小时，重新查询会员
            if (curTime - lastTime > 6 * 60 * 60) {
                searchCustomerByNumber(loginMember.getNumber());
            } else {
                // A recent hang pushes the stored member to the customer display without a new
                // lookup.
                ClientDisplayEvent event = new ClientDisplayEvent(1);
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(loginMember.getUid());
                cdCustomer.setName(loginMember.getName());
                cdCustomer.setMoney(loginMember.getMoney());
                cdCustomer.setPoint(loginMember.getPoint());
                cdCustomer.setNumber(loginMember.getNumber());
                event.setCDCustomer(cdCustomer);

                BusProvider.getInstance().post(event);
                ClientDisplayClient.offerClientDisplayEvent(event);
            }
        } else {
            // With no single member, this sends a null customer to clear the display.
            ClientDisplayEvent event = new ClientDisplayEvent(1);
            event.setCDCustomer(null);

            BusProvider.getInstance().post(event);
            ClientDisplayClient.offerClientDisplayEvent(event);
        }

        showLoadingById(R.string.handle_hang_order);
        GlobalState.checkoutContext.refreshCart();
    }

    /**
     * 开始请求保存新增的挂单任务
     */
    public void startClientHang() {
        // The dialog and the request tag share this string so they can be matched.
        String tag = this.tag + "clientHang";
        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.client_hanging));
        loadingDialog.showInActivity(this);
        addRequestTag(tag);
    }

    /**
     * 开始请求保存添加到已有挂单的任务
     */
    public void startClientHangAdd() {
        String tag = this.tag + "clientHangAdd";
        loadingDialog = LoadingDialog.newInstance(tag, ViewUtils.getString(R.string.client_hang_adding));
        loadingDialog.showInActivity(this);
        addRequestTag(tag);
    }

    /**
     * 开启待处理消息监测任务
     */
    public void startCheckSyncTask() {
        LogUtil2.printLong("checkSyncTask");
        int type = SettingsStore.getSyncIntervalOption();
        // Options map to 0 off, 1 one minute, 2 two, 3 three, 4 five, 5 ten. Any other value keeps
        // the current interval, which starts at 3 minutes.
        switch (type) {
            case 0:
                defaultIdleTimeoutMs = -1;
                // Off returns before any timer is created.
                return;
            case 1:
                defaultIdleTimeoutMs = 1 * 60 * 1000;
                break;
            case 2:
                defaultIdleTimeoutMs = 2 * 60 * 1000;
                break;
            case 3:
                defaultIdleTimeoutMs = 3 * 60 * 1000;
                break;
            case 4:
                defaultIdleTimeoutMs = 5 * 60 * 1000;
                break;
            case 5:
                defaultIdleTimeoutMs = 10 * 60 * 1000;
                break;
        }

        LogUtil2.printLong("notifyIntervalTime = " + defaultIdleTimeoutMs);
        if (defaultIdleTimeoutMs != -1) {
            flushTimer = new Timer("check-sync", true);
            flushTimerTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil2.printLong("timerTask run");
                    MessageHelper.refreshWebOrderCount();
                    int webOrderCount = GlobalState.pendingMessages.getMsgWebOrderCount();
                    LogUtil2.logError("chl", "timerTask run + web count " + webOrderCount);
                    int flowCount = GlobalState.pendingMessages.getMsgFlowSyncCount();
                    LogUtil2.logError("chl", "timerTask run + flow  count " + flowCount);
                    int selfServiceCount = GlobalState.pendingMessages.getmMsgSelfServiceOrderCount();
                    if (webOrderCount > 0 || flowCount > 0 || selfServiceCount > 0) {

                        if (soundPool != null) {
                            soundPool.play(soundId, 1, 1, 0, 0, 1);
                            // This flag covers a play attempted before the sample loaded; the load
                            // listener replays it.
                            haveToPlay = true;
                            LogUtil2.printLong("checkSyncTask play");
                            // This records the time of this play so playSyncSoundIfDue can avoid
                            // playing again within 3 s of it.
                            lastIdleResetTime = System.currentTimeMillis();
                            if (currentFragment.getClass() == MainSellFragment.class) {
                                ((MainSellFragment) currentFragment).refreshHeaderModeView();
                            }
                            if (currentFragment.getClass() == MainSearchFragment.class) {
                                ((MainSearchFragment) currentFragment).shakeNotice();
                            }
                        }
                    }
                }
            };

            // The task runs on a daemon timer thread, first after 1 s and then every interval,
            // with fixed delay between runs.
            flushTimer.schedule(flushTimerTask, 1000, defaultIdleTimeoutMs);
        }
    }

    /**
     * 准备提示音资源
     */
    public void prepareCheckSyncSound() {
        LogUtil2.printLong("prepareCheckSyncSound");
        // This allows up to 3 simultaneous streams on the notification stream. The load is
        // asynchronous, so soundId is valid before the sample is ready.
        soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
        soundId = soundPool.load(this, R.raw.dingdong, 0);

        LogUtil2.printLong("checkSyncTask soundId = " + soundId);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                LogUtil2.printLong("checkSyncTask haveToPlay = " + haveToPlay);
                // play() does nothing until the sample has finished loading. haveToPlay lets a
                // play requested during loading happen here once loading completes.
                if (haveToPlay) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    haveToPlay = false;
                }
            }
        });
    }

    /**
     * 停止提示音播放
     */
    private void stopCheckSyncSound() {
        LogUtil2.printLong("stopCheckSyncSound");
        if (soundPool != null) {
            soundPool.stop(soundId);
            soundPool.release();
            // The null lets the timer task skip playing after release.
            soundPool = null;
        }
    }

    /**
     * 关闭监测任务
     */
    public void stopCheckSyncTask() {
        LogUtil2.printLong("stopCheckSyncTask");
        // A cancelled Timer cannot be rescheduled, so startCheckSyncTask always builds a new one.
        if (flushTimerTask != null) flushTimerTask.cancel();
        if (flushTimer != null) flushTimer.cancel();
        // This stops a later load completion from playing the sound.
        haveToPlay = false;
    }

    /**
     * 手动播放声音
     */
    public void playSyncSoundIfDue() {
        // Only a value of 0 allows a manual play.
        if (AppSettings.managerCommFunction != 0) {
            return;
        }

        long timeMillis = System.currentTimeMillis();
        LogUtil2.printLong("playSyncTaskCurrent lastPlayTime = " + lastIdleResetTime);
        LogUtil2.printLong("playSyncTaskCurrent notifyIntervalTime = " + defaultIdleTimeoutMs);
        LogUtil2.printLong("playSyncTaskCurrent timeMillis = " + timeMillis);
        // Play only if the last play is more than 3 s ago and the next timer play is more than 3 s
        // away, or if nothing has played yet. Example with a 60000 ms interval and the last play
        // at 0: this plays only for now between 3000 and 57000.
        if ((timeMillis - lastIdleResetTime > 3000 && lastIdleResetTime + defaultIdleTimeoutMs - timeMillis > 3000)
                || lastIdleResetTime == 0) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
            haveToPlay = true;
            lastIdleResetTime = timeMillis;
        }
    }

    /**
     * 处理称重条码
     */
    public boolean handleScaleBarcode(String barcode) {
        // Scale barcodes are handled only in sale modes 1, 2 and 6.
        if (GlobalState.checkoutContext.saleMode != 1
                && GlobalState.checkoutContext.saleMode != 2
                && GlobalState.checkoutContext.saleMode != 6) {
            return false;
        }

        // If the setting equals the first default string, scale barcode handling is off.
        if (ProductUtil.getDefaultStrings()[0].equals(AppSettings.scaleBaudRate)) {
            return false;
        }

        // Only 13- and 18-character codes are accepted. Formats ending in NNNNNC or EEEEEC without
        // a third field need 13 characters, and the three-field formats need 18.
        if (barcode == null || (barcode.length() != 13 && barcode.length() != 18)) {
            return false;
        }

        // 条码长度与条码格式不符
        if ("FFWWWWWEEEEEC".equals(AppSettings.scaleBaudRate)
                || "FFWWWWWNNNNNC".equals(AppSettings.scaleBaudRate)) {
            if (barcode.length() == 18) {
                return false;
            }

        } else if ("FFWWWWWNNNNNEEEEEC".equals(AppSettings.scaleBaudRate)
                || "FFWWWWWEEEEENNNNNC".equals(AppSettings.scaleBaudRate)) {
            if (barcode.length() == 13) {
                return false;
            }
        }

        // Chars 2-7 are the WWWWW product code. A fuzzy search matches it anywhere in a stored
        // barcode. For 2012345001508 it searches %12345%, while accurate search requires the exact
        // first 7 chars, 2012345.
        String realBarcode = "%" + barcode.substring(2, 7) + "%";
        String selection = "barcode like ? AND enable=?";
        if (AppSettings.isScaleAccurateSearch) {
            realBarcode = barcode.substring(0, 7);
            selection = "barcode=? AND enable=?";
        }

        LogUtil2.printLong("realBarcode = " + realBarcode);

        List<SdkProduct> products = ProductDao.getInstance().queryProducts(selection, new String[]{realBarcode, "1"});
        // 如果找不到商品，则不作任何处理直接往下走
        if (products.size() < 1) {
            return false;
        }

        // The variable names follow the 13-digit layout only: weight always holds chars 7-12 and
        // originPrice chars 12-17, and each format below decides whether a field means weight or
        // price. In FFWWWWWNNNNNEEEEEC the first field becomes scalePrice and the second becomes
        // weight.
        String weight = barcode.substring(7, 12);
        String originPrice = null;

        // 18位条码
        if (barcode.length() == 18) {
            originPrice = barcode.substring(12, 17);
        }

        if ("FFWWWWWEEEEEC".equals(AppSettings.scaleBaudRate)) {
            try {
                GlobalState.checkoutContext.cart.weight = new BigDecimal(weight);
            } catch (Exception e) {
                e.printStackTrace();
                GlobalState.checkoutContext.cart.weight = null;
                showToastById(R.string.scale_barcode_error);
                return false;
            }
        } else if ("FFWWWWWNNNNNC".equals(AppSettings.scaleBaudRate)
                || "FFWWWWWNNNNNEEEEEC".equals(AppSettings.scaleBaudRate)) {
            try {
                GlobalState.checkoutContext.cart.scalePrice = new BigDecimal(weight);
            } catch (Exception e) {
                e.printStackTrace();
                GlobalState.checkoutContext.cart.scalePrice = null;
                showToastById(R.string.scale_barcode_error);
                return false;
            }

            if (originPrice != null) {
                try {
                    GlobalState.checkoutContext.cart.weight = new BigDecimal(originPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalState.checkoutContext.cart.weight = null;
                    GlobalState.checkoutContext.cart.scalePrice = null;
                    showToastById(R.string.scale_barcode_error);
                    return false;
                }
            }
        } else if ("FFWWWWWEEEEENNNNNC".equals(AppSettings.scaleBaudRate)) {
            try {
                GlobalState.checkoutContext.cart.weight = new BigDecimal(weight);
            } catch (Exception e) {
                e.printStackTrace();
                GlobalState.checkoutContext.cart.weight = null;
                showToastById(R.string.scale_barcode_error);
                return false;
            }

            if (originPrice != null) {
                try {
                    GlobalState.checkoutContext.cart.scalePrice = new BigDecimal(originPrice);
                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalState.checkoutContext.cart.weight = null;
                    GlobalState.checkoutContext.cart.scalePrice = null;
                    showToastById(R.string.scale_barcode_error);
                    return false;
                }
            }
        }

        // 重量和价格必须大于零
        if ((GlobalState.checkoutContext.cart.weight != null && GlobalState.checkoutContext.cart.weight.compareTo(BigDecimal.ZERO) <= 0)
                || (GlobalState.checkoutContext.cart.scalePrice != null && GlobalState.checkoutContext.cart.scalePrice.compareTo(BigDecimal.ZERO) <= 0)) {
            GlobalState.checkoutContext.cart.weight = null;
            GlobalState.checkoutContext.cart.scalePrice = null;
            showToastById(R.string.scale_barcode_error);
            return false;
        }

        // Raw digits are divided by the configured scales to get units.
        if (GlobalState.checkoutContext.cart.weight != null) {
            GlobalState.checkoutContext.cart.weight = GlobalState.checkoutContext.cart.weight.divide(NumberUtil.weightScale);
        }
        if (GlobalState.checkoutContext.cart.scalePrice != null) {
            GlobalState.checkoutContext.cart.scalePrice = GlobalState.checkoutContext.cart.scalePrice.divide(NumberUtil.moneyScale);
        }

        // 如果码能匹配到多个商品，进入商品选择界面
        if (products.size() == 1) {
            Product p = buildScaleProduct(products.get(0));
            GlobalState.checkoutContext.cart.weight = null;
            GlobalState.checkoutContext.cart.scalePrice = null;
            if (p == null) {
                return false;
            }

            cartManager.dispatchDefault(p);
        } else {
            showProductSelect(barcode, products);
        }
        // This returns true whenever any product matched, including when the choice is left to the
        // selection screen.
        return true;
    }

}
