package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.text.TextUtils;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.customer.OnlinePaymentService;
import cn.valririo.www.app.AppManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.activityresult.DownloadFinishedEvent;
import cn.valririo.www.activityresult.DownloadHelper;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.ApiRequester;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.TableCommitInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverCancelDialog2;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.DeliverGoodsTypeDialog;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderHelper;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.cart.TicketUtil;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUpgrade;
import com.squareup.otto.Subscribe;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    private boolean allowProductAdd = false;
    public boolean adVisible = false;
    public boolean fullScreenEnabled = false;
    private SdkCustomer attachedCustomer = null;

    private DownloadHelper apkUpdater;
    boolean quietUpgrade;

    private void attachCustomer(SdkCustomer sdkCustomer) {
        if (sdkCustomer.getEnable() == 0) {
            showShortToastById(R.string.customer_disable);
            clearCustomerInfo();
            if (adVisible || fullScreenEnabled) {
                handleHangReceipts();
                fullScreenEnabled = false;
            }

            return;
        }

        String expireDate = sdkCustomer.getExpiryDate();
        if (!StringUtils.isBlank(expireDate)) {
            if (expireDate.compareTo(DateUtils.getNowDateTimeString()) < 0) {
                showShortToastById(R.string.customer_expired);
                clearCustomerInfo();
                if (adVisible || fullScreenEnabled) {
                    handleHangReceipts();
                    fullScreenEnabled = false;
                }

                return;
            }
        }

        attachedCustomer = sdkCustomer;
        GlobalState.checkoutContext.sellingData.loginMember = sdkCustomer;

        CustomerApi.queryCustomerAttachedInfo(tag, sdkCustomer.getUid());
        addRequestTag(tag + "customerAttachedInfo");

        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(1);
        CDCustomer cdCustomer = new CDCustomer();
        cdCustomer.setId(sdkCustomer.getUid());
        cdCustomer.setName(sdkCustomer.getName());
        cdCustomer.setMoney(sdkCustomer.getMoney());
        cdCustomer.setPoint(sdkCustomer.getPoint());
        cdCustomer.setNumber(sdkCustomer.getNumber());
        clientDisplayEvent.setCDCustomer(cdCustomer);
        BusProvider.getInstance().post(clientDisplayEvent);
        ClientDisplayClient.offerClientDisplayEvent(clientDisplayEvent);
    }

    /**
     * 有新的网络订单的处理
     */
    private void onNewWebOrderArrived() {
        if (currentFragment.getClass() == MainSellFragment.class) {
            MessageHelper.refreshWebOrderCount();
            ((MainSellFragment) currentFragment).resetHeaderDisplay();

            if (SettingsStore.isWebOrderNotifyEnabled()) {
                showWebOrderMessage(ViewUtils.getString(R.string.new_web_order_coming));
            }
        }

        if (currentFragment.getClass() == MainSearchFragment.class) {
            MessageHelper.refreshWebOrderCount();
            ((MainSearchFragment) currentFragment).refreshNoticeCount();

            if (SettingsStore.isWebOrderNotifyEnabled()) {
                showWebOrderMessage(ViewUtils.getString(R.string.new_web_order_coming));
            }
        }
    }

    /**
     * 提交到Host处理
     */
    public void submitCartToHost() {
        if (!AppSettings.enableDelayedPrint) {
            if (AppSettings.managerCommFunction == 0
                    || AppSettings.managerCommFunction == 4) {
                ManagerHangReceipt.addHangReceipt(GlobalState.checkoutContext.hangReceipt, GlobalState.checkoutContext.sellingData, true);

                resetSellState();
                showShortToastById(R.string.host_add_to_success);
            } else {
                ManagerHangReceipt.hangFromReceipt(GlobalState.checkoutContext.hangReceipt, GlobalState.checkoutContext.sellingData);
                showShortToastById(R.string.host_add_to_success);
            }
        } else {
            List<SdkRestaurantTable> tables = GlobalState.checkoutContext.hangReceipt.getSdkRestaurantTables();

            String markNO;
            if (ListUtil.isNotEmpty(tables)) {
                StringBuilder tableNames = new StringBuilder(32);

                tableNames.append(tables.get(0).getRestaurantAreaName());
                tableNames.append(" -- ");

                for (SdkRestaurantTable tmpTable : tables) {
                    tableNames.append(tmpTable.getName());
                    tableNames.append(",");
                }

                if (tableNames.length() > 0) {
                    tableNames.deleteCharAt(tableNames.length() - 1);
                }

                if (!TextUtils.isEmpty(GlobalState.checkoutContext.hangReceipt.getShowName())) {
                    tableNames.append("(");
                    tableNames.append(GlobalState.checkoutContext.hangReceipt.getShowName());
                    tableNames.append(")");
                }

                markNO = tableNames.toString();
            } else {
                markNO = GlobalState.checkoutContext.hangReceipt.getMarkNO();
            }

            final boolean zeroCountEnable = !AppSettings.enableAutoPrintTicket;
            TableCommitInputFragment tableCommitInputFragment = TableCommitInputFragment.newInstance(GlobalState.checkoutContext.hangReceipt.getCnt(), markNO, zeroCountEnable ? 1 : 0);
            //不能修改就餐人数
            tableCommitInputFragment.setPeopleCntEditable(false);
            tableCommitInputFragment.setAllowZeroCount(true);
            tableCommitInputFragment.setWaitFlag(GlobalState.checkoutContext.hangReceipt.getFlag() == 5);

            if (GlobalState.sdkRestaurantAreas.size() == 0) {
                tableCommitInputFragment.setPeopleCntVisible(false);
            }

            tableCommitInputFragment.setResultCallback(new TableCommitInputFragment.CommitListener() {
                @Override
                public void onCommit(int cnt, String remark, SdkGuider chooseGuider, String orderName, boolean waitForFood, boolean quickPrint) {
                    GlobalState.checkoutContext.sellingData.remark = remark;
                    GlobalState.checkoutContext.sellingData.showName = orderName;
                    GlobalState.checkoutContext.sellingData.guider = chooseGuider;

                    for (Product tmpProduct : GlobalState.checkoutContext.sellingData.resultPlus) {
                        List<SdkGuider> guiders = tmpProduct.getSdkGuiders();
                        if (guiders == null) {
                            guiders = new ArrayList<>();
                        }

                        if (chooseGuider != null) {
                            guiders.add(chooseGuider);
                            tmpProduct.setSdkGuiders(guiders);
                        }
                    }


                    if (AppSettings.managerCommFunction == 0
                            || AppSettings.managerCommFunction == 4) {
                        ManagerHangReceipt.addHangReceipt(GlobalState.checkoutContext.hangReceipt, GlobalState.checkoutContext.sellingData, quickPrint);
                        resetSellState();
                        showShortToastById(R.string.host_add_to_success);

                    } else {
                        ManagerHangReceipt.hangFromReceipt(GlobalState.checkoutContext.hangReceipt, GlobalState.checkoutContext.sellingData);
                        showShortToastById(R.string.host_add_to_success);
                    }
                }
            });
            addFragment(tableCommitInputFragment);
        }
    }

    private void chooseShunFengCargoType(final String orderNo) {
        WebOrderHelper.queryCargoTypes("ShunFeng", 104, new ApiCallback() {
            @Override
            public void success(ApiRespondData result) {
                if (!result.isSuccess()) {
                    String[] messages = result.getMessages();
                    LogUtil.logError("chl", " error message : " + Arrays.toString(messages));
                    if (messages != null && messages.length > 0) {
                        AppManager.getInstance().showToast(messages[0]);
                    }
                    return;
                }

                DeliverGoodsType deliverGoodsType = (DeliverGoodsType) result.getResult();

                if (deliverGoodsType != null && !ListUtil.isEmpty(deliverGoodsType.getCargoTypes())) {
                    List<DeliverGoodsType.CargoTypesBean> cargoTypesBeans = deliverGoodsType.getCargoTypes();
                    ArrayList<DeliverGoodsType.CargoTypesBean> tmps = new ArrayList<>();
                    tmps.addAll(cargoTypesBeans);
                    DeliverGoodsTypeDialog deliverGoodsTypeDialog = DeliverGoodsTypeDialog.newInstance(tmps);
                    deliverGoodsTypeDialog.showInActivity(instance);
                    deliverGoodsTypeDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            int cargoTypeId = data.getIntExtra("type_id", -1);
                            List<ProductOrderAndItems> list = TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 1);
                            if (ListUtil.isNotEmpty(list)) {
                                ProductOrderAndItems orderAndItems = list.get(0);
                                orderAndItems.setState(102);
                                orderAndItems.setCargoType(cargoTypeId);

                                ArrayList<ProductOrderAndItems> orders = new ArrayList<>();
                                orders.add(orderAndItems);
                                WebOrderExecutor.getInstance().addOrders(orders);
                            }
                        }

                        @Override
                        public void onSkipCancel() {

                        }

                        @Override
                        public void onConfirmCancel() {

                        }
                    });
                } else {
                    showShortToastById(R.string.can_not_get_message);
                }
            }

            @Override
            public void error(ApiRespondData result) {
            }
        });
    }

    private void chooseDeliveryType(final String orderNo) {
        DeliverCancelDialog2 deliverCancelDialog2 = DeliverCancelDialog2.newInstance(GlobalState.deliverBeans);
        deliverCancelDialog2.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                int typeId = data.getIntExtra("type_id", -1);
                if (typeId == 0 || typeId == 2) {
                    List<ProductOrderAndItems> list = TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 1);
                    if (ListUtil.isNotEmpty(list)) {
                        ProductOrderAndItems orderAndItems = list.get(0);
                        orderAndItems.setState(103);
                        orderAndItems.setCargoType(null);

                        ArrayList<ProductOrderAndItems> orders = new ArrayList<>();
                        orders.add(orderAndItems);
                        WebOrderExecutor.getInstance().addOrders(orders);
                    }
                } else if (typeId == 4) {
                    // 选择顺丰，则展示二级弹框
                    chooseShunFengCargoType(orderNo);
                } else {
                    // 选择其他配送方式
                    List<ProductOrderAndItems> list = TakeoutOrderDao.getInstance().queryList("orderNo=?", new String[]{orderNo}, 1);
                    if (ListUtil.isNotEmpty(list)) {
                        ProductOrderAndItems orderAndItems = list.get(0);
                        orderAndItems.setState(102);
                        orderAndItems.setCargoType(null);

                        ArrayList<ProductOrderAndItems> orders = new ArrayList<>();
                        orders.add(orderAndItems);
                        WebOrderExecutor.getInstance().addOrders(orders);
                    }
                }
            }

            @Override
            public void onSkipCancel() {

            }

            @Override
            public void onConfirmCancel() {

            }
        });
        deliverCancelDialog2.showInActivity(instance);
    }

    private void handlePaymentResult(PaymentResult res, SdkTicketPayment sdkTicketPayment) {
        int sentState = res.getResultCode();

        if (sentState == 0) {
            showShortToastById(R.string.pay_success);
        } else {
            String errorString = res.getErrorMsg();
            if (errorString != null) {
                showShortToastText(errorString);
            } else {
                showShortToastById(R.string.order_pay_unconfirm_warning);
            }
        }

        // 获取第三方支付
        List<SdkThirdPartyPayment> sdkThirdPartyPayments = res.getThirdPartyPayments();
        if (ListUtil.isNotEmpty(sdkThirdPartyPayments)) {
            SdkThirdPartyPayment thirdPartyPayment = sdkThirdPartyPayments.get(0);
            String thirdPaySn = thirdPartyPayment.getSn();
            LogUtil.logError("chl", "thirdPaySn >>> " + thirdPaySn);

            GlobalState.checkoutContext.sellingData.remark = GlobalState.checkoutContext.sellingData.remark != null
                    ? GlobalState.checkoutContext.sellingData.remark + "(" + thirdPaySn + ")" : thirdPaySn;
        }

        // 创建小票Entity
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(1);
        sdkTicketPayments.add(sdkTicketPayment);
        TicketUtil ticketUtil = new TicketUtil(GlobalState.checkoutContext.sellingMode, GlobalState.checkoutContext.sellingData.amount, sdkTicketPayments);
        List<Product> tmpProducts = new ArrayList<>();
        for (Product p : GlobalState.checkoutContext.sellingData.resultPlus) {
            tmpProducts.add(p.deepCopy());
        }

        ticketUtil.setProducts(tmpProducts);

        // 第三方支付
        ticketUtil.setThirdPartyPayments(sdkThirdPartyPayments);

        if (ListUtil.isNotEmpty(sdkTicketPayments) && (sdkTicketPayments.size() == 1
                && (OnlinePaymentService.isVellerelErpPayMethod(sdkTicketPayments.get(0).getPayMethodCode())
                || OnlinePaymentService.isDuplicatePaymentError(sdkTicketPayments.get(0).getPayMethodCode()))
                || OnlinePaymentService.isFuiouPayMethod(sdkTicketPayments.get(0).getPayMethodCode()))) {
            ticketUtil.setChangeAmount(sdkTicketPayments.get(0).getAmount());
        }

        // 设置会员信息
        if (GlobalState.checkoutContext.sellingData.loginMember != null) {
            SdkCustomer customer = null;
            try {
                customer = (SdkCustomer) GlobalState.checkoutContext.sellingData.loginMember.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (customer != null) {
                BigDecimal customerMemberPointCat = GlobalState.checkoutContext.sellingData.appliedCustomerPoint.add(BigDecimal.ZERO);
                BigDecimal customerMoneyCat = GlobalState.checkoutContext.sellingData.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO);
                ticketUtil.setCustomerInfo(customer, BigDecimal.ZERO, customerMemberPointCat, BigDecimal.ZERO, customerMoneyCat);
            }
        }

        // 流水号
        String markNo = GlobalState.checkoutContext.sellingData.markNo;

        if (!AppSettings.enableCardPayment) {
            if (AppSettings.enableTicketPreview) {
                long tmpMarkNo = 1;
                if (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) {
                    tmpMarkNo = GlobalState.cashierSeq + 1;
                }

                DecimalFormat df = new DecimalFormat("00");
                String tmpS = df.format(tmpMarkNo);
                if (AppSettings.managerCommFunction == 4) {
                    tmpS = AppSettings.tableNoText + tmpS;
                }
                markNo = tmpS;
            } else {
                long hangNo = SettingsStore.getNextMarkNo();
                if (GlobalState.cashierName != null && DateUtils.getToday().equals(GlobalState.cashierName)) {
                    hangNo = GlobalState.pendingSyncCount;
                }

                markNo = hangNo + "";
            }
        }

        ticketUtil.setMarkNO(markNo);
        ticketUtil.setRemark(GlobalState.checkoutContext.sellingData.remark);

        if (GlobalState.checkoutContext.sellingData.discountResult != null) {
            ticketUtil.setTaxFee(GlobalState.checkoutContext.sellingData.discountResult.getTaxFee());
            ticketUtil.setServiceFee(GlobalState.checkoutContext.sellingData.discountResult.getServiceFee());
            ticketUtil.setRounding(GlobalState.checkoutContext.sellingData.discountResult.getRounding());
        }

        ticketUtil.setSentState(sentState);
        ticketUtil.checkout();
    }


    /**
     * 检查App更新
     */
    private void checkAppUpdate() {
        Map<String, String> checkAppVarsMap = new HashMap<>(3);
        String clientType = "ANDROID_PAD_" + "aiSelfCheckout".toUpperCase();
        checkAppVarsMap.put("clientType", clientType);
        checkAppVarsMap.put("account", GlobalState.valririoAccount.getAccount());

        String json = JsonUtil.getInstance().toJson(checkAppVarsMap);
        String sign = CryptoUtil.sign(json, GlobalState.valririoAccount.getPassword());

        final String requestUrl = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/version/queryLatestUserUpdateVersion");
        ApiRequester.sendWithSignature(requestUrl, this, checkAppVarsMap, SdkUpgrade.class, null, sign, new ApiCallback() {
            @Override
            public void success(ApiRespondData result) {
                if (result.isSuccess()) {
                    final SdkUpgrade upgrade = (SdkUpgrade) result.getResult();

                    if (upgrade == null) {
                        LogUtil.printLong("云端未配置该账号UserUpdateVersion或该更新已过期");
                        return;
                    }

                    String currentEdition = KeyboardUtil.getVersionName();
                    String expiredDateTime = KeyboardUtil.getNowDateTime();

                    if (upgrade.getEdition().compareTo(currentEdition) <= 0 || upgrade.getExpiredDateTime().compareTo(expiredDateTime) <= 0) {
                        LogUtil.printLong("已经是最新版本了");
                        return;
                    }

                    apkUpdater = new DownloadHelper("cn.valririo.www.valririo_pos_android_new.aiSelfCheckout");

                    // 查询到更新版本
                    if (upgrade.getQuiet() != null && upgrade.getQuiet() == 1) {
                        quietUpgrade = true;
                        apkUpdater.download(upgrade.getUrl(), upgrade.getEdition(), KeyboardUtil.getAppName() + upgrade.getEdition(), KeyboardUtil.getAppName());
                    } else {
                        String message = upgrade.getNews();
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.app_upgrade, KeyboardUtil.getAppName());
                        }

                        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofTitleAndMessage(getString(R.string.title_new_vsesion), message);
                        warningDialogFragment.setOkText(getString(R.string.text_app_upgrade));
                        warningDialogFragment.showInActivity(instance);
                        warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent data) {
                                showShortToastById(R.string.app_updating);

                                apkUpdater.download(upgrade.getUrl(), upgrade.getEdition(), KeyboardUtil.getAppName() + upgrade.getEdition(), KeyboardUtil.getAppName());
                            }

                            @Override
                            public void onSkipCancel() {

                            }

                            @Override
                            public void onConfirmCancel() {

                            }
                        });
                    }
                } else {
                    showShortToastText(getString(R.string.query_new_version_error));
                }
            }

            @Override
            public void error(ApiRespondData result) {
                showShortToastText(getString(R.string.query_new_version_error));
            }
        });
    }

    @Subscribe
    public void onApkDownloadCompleteEvent(DownloadFinishedEvent downloadFinishedEvent) {
        if (!quietUpgrade) {
            apkUpdater.installApk();
        } else {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessage(getString(R.string.message_install_app));
            warningDialogFragment.showInActivity(this);
            warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    apkUpdater.installApk();
                }

                @Override
                public void onSkipCancel() {

                }

                @Override
                public void onConfirmCancel() {

                }
            });
        }
    }

    public void showPassProductUseDialog() {
        LogUtil.logError("chl", "========showPassProductUseDialog==========");
        if (!allowProductAdd || GlobalState.checkoutContext.sellingData.usePassProductOption != 0) {
            return;
        }

        boolean hasPassProductCost = false;
        for (Product p : GlobalState.checkoutContext.sellingData.resultPlus) {
            if (p.getSdkCustomerPassProductCost() != null) {
                hasPassProductCost = true;
                break;
            }
        }

        if (!hasPassProductCost) {
            return;
        }

        WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.confirm_use_pass_product);
        warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                GlobalState.checkoutContext.sellingData.usePassProductOption = 1;
            }

            @Override
            public void onSkipCancel() {
                GlobalState.checkoutContext.sellingData.usePassProductOption = -1;
                GlobalState.checkoutContext.recalculate();
            }

            @Override
            public void onConfirmCancel() {
                GlobalState.checkoutContext.sellingData.usePassProductOption = -1;
                GlobalState.checkoutContext.recalculate();
            }
        });
        warningDialogFragment.showInActivity(instance);
    }
}
