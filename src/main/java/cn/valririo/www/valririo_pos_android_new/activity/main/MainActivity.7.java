package cn.valririo.www.valririo_pos_android_new.activity.main;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.ProductFlowEvent;
import cn.valririo.www.otto.ProductOperationEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.valririo_pos_android_new.activity.message.MessageHelper;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeOutOrderFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.TakeoutRefundFragment;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderHelper;
import cn.valririo.www.valririo_pos_android_new.activity.web_order.WebOrderPopup;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.service.clientdisplay.HangMessages;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.verify.WebOrderExecutor;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SyncProductOrderRefundRequest;
import com.squareup.otto.Subscribe;
import hardware.printer.PrinterRegistry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The main screen routes bus events to whichever of the sell, search or takeout fragments is
 * current. It also manages hang results, handover logout and the delayed sync-update warning.
 */
public class MainActivity extends BaseActivity {
    // minimum interval between sync update warnings
    private static final long FLUSH_CHECK_DELAY_MS = 120000L;

    /**
     * This is the base time for the flush check. The warning waits until FLUSH_CHECK_DELAY_MS has
     * passed since this moment.
     */
    private long lastActivityTime;
    /**
     * This gates the UI reactions to self-service orders and the sync warning. When false, counts
     * update but nothing is shown.
     */
    private boolean allowProductAdd = false;
    private String logoutDatetime;
    private WebOrderPopup webOrderHelper;
    /**
     * This is set when a sync data refresh arrives and cleared once the warning has been shown.
     */
    private boolean needsFlushCheck = false;

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        LogUtil2.printLong(event);
        String tag = event.getTag();
        // Only tags registered through addRequestTag are handled. Loading events from other
        // screens pass through untouched.
        if (!requestTags.contains(tag)) {
            return;
        }

        int callBackCode = event.getCallBackCode();
        if (tag.contains("handover")) {
            if (1 == callBackCode) {
                long handoverId = HandoverDao.getInstance().insertHandover(1, logoutDatetime);
                // A negative id means the handover row was not stored. CashierData is skipped, but
                // logout still runs.
                if (handoverId > -1) {
                    CashierData.saveCashierData(handoverId, 1);
                }
                logout();
            }
            // Code 4 records the same handover but saves CashierData with flag 0 instead of 1.
            if (4 == callBackCode) {
                long parseUserId = HandoverDao.getInstance().insertHandover(1, logoutDatetime);
                if (parseUserId > -1) {
                    CashierData.saveCashierData(parseUserId, 0);
                }
                logout();
            }
        }

        // The first two tags match anywhere in the string. The recovery tag must carry this
        // activity's prefix exactly. All three report the same result: ProductOperationEvent type
        // 1, result 1.
        if ((tag.contains("product-check")
                || tag.contains("product-food_check")
                || tag.equals(this.tag + "product-food-check-recovery"))
                && callBackCode == 1) {
            ProductOperationEvent productOperationEvent = new ProductOperationEvent();
            productOperationEvent.setType(1);
            productOperationEvent.setResult(1);
            BusProvider.getInstance().post(productOperationEvent);
        }

        if (tag.contains("product-request") && callBackCode == 1) {
            ProductOperationEvent productOperationEvent = new ProductOperationEvent();
            productOperationEvent.setType(2);
            productOperationEvent.setResult(1);
            BusProvider.getInstance().post(productOperationEvent);
        }

        // Flow-out and flow-in both end in SaleEvent type 5.
        if (tag.contains("flow-out") && callBackCode == 1) {
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(5);
            BusProvider.getInstance().post(saleEvent);
        }

        if (tag.contains("flow-in") && callBackCode == 1) {
            SaleEvent saleEvent = new SaleEvent();
            saleEvent.setType(5);
            BusProvider.getInstance().post(saleEvent);
        }

        if (tag.contains("upload-discard") && callBackCode == 1) {
            ProductOperationEvent productOperationEvent = new ProductOperationEvent();
            productOperationEvent.setType(4);
            productOperationEvent.setResult(1);
            BusProvider.getInstance().post(productOperationEvent);
        }

        // This is an exact match on this activity's prefix, unlike the contains() checks above. On
        // callback 1 the cart is cleared. Otherwise, action code 2 starts the hang-add flow and
        // then records the host order.
        if (tag.equals(this.tag + "clientHang")) {
            LogUtil2.printLong("TAG_HANG");
            if (callBackCode == 1) {
                // getClass() equality is used, so only these exact fragment classes match, never
                // subclasses.
                if (currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment) currentFragment).clearSellingCart();
                }
                if (currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment) currentFragment).clearSellingCart();
                }
            } else if (event.getActionCode() == 2) {
                startClientHangAdd();
                ManagerHangReceipt.addHangHostOrderNow();
            }
        }

        if (tag.equals(this.tag + "clientHangAdd")) {
            LogUtil2.printLong("TAG_HANG_ADD");
            if (event.getCallBackCode() == 1) {
                if (currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment) currentFragment).clearSellingCart();
                }

                if (currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment) currentFragment).clearSellingCart();
                }
            }
        }
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent customerEvent) {
        // Only type 13 is handled. It shows the logged-in member on the sell or search screen.
        if (customerEvent.getType() == 13) {
            if (currentFragment.getClass() == MainSellFragment.class) {
                ((MainSellFragment) currentFragment).showCustomerInfo(GlobalState.checkoutContext.sellingData.loginMember);
            } else if (currentFragment.getClass() == MainSearchFragment.class) {
                ((MainSearchFragment) currentFragment).showCustomerInfo(GlobalState.checkoutContext.sellingData.loginMember);
            }
        }
    }

    private void reloadProductList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The expiry query runs off the UI thread. The window comes from MessageHelper's
                // next reminder days.
                int dayRange = MessageHelper.getNextRemindDays();
                LogUtil2.logError("chl", "dayRange ============== " + dayRange);
                List<SdkProduct> all = ProductDao.getInstance().queryExpiring(dayRange);
                // The same count goes to both the shelf-life counter and its inner copy.
                MessageHelper.updateShelfLifeCount(all.size());
                MessageHelper.updateShelfLifeCountInner(all.size());
                if (currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment) currentFragment).resetHeaderDisplay();
                }
                if (currentFragment.getClass() == MainSearchFragment.class) {
                    ((MainSearchFragment) currentFragment).refreshNoticeCount();
                }
            }
        }).start();
    }

    private void loadStockBelowZeroProducts() {
        // Without user options, or when the option is not 1, the count is forced to 0 and no query
        // runs.
        if (GlobalState.userOption == null || GlobalState.userOption.getStockBelowZero() != 1) {
            MessageHelper.updateStockCount(0);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The low-stock result is kept in GlobalState.cachedSdkProducts and shared
                    // beyond this screen.
                    GlobalState.cachedSdkProducts = ProductDao.getInstance().queryLowStock();
                    MessageHelper.updateStockCount(GlobalState.cachedSdkProducts.size());
                    if (currentFragment.getClass() == MainSellFragment.class) {
                        ((MainSellFragment) currentFragment).resetHeaderDisplay();
                    }
                    if (currentFragment.getClass() == MainSearchFragment.class) {
                        ((MainSearchFragment) currentFragment).refreshNoticeCount();
                    }
                }
            }).start();
        }
    }

    private void handleProductFlowEvent(ProductFlowEvent productFlowEvent) {
        // Type 2 flow events update counts silently. Every other type may play the sync sound.
        if (productFlowEvent.getType() != 2) {
            playSyncSoundIfDue();
        }
        // Counts are refreshed only while the sell or search screen is current. Other screens
        // leave them untouched.
        if (currentFragment.getClass() == MainSellFragment.class) {
            MessageHelper.refreshFlowSyncCount();
            ((MainSellFragment) currentFragment).resetHeaderDisplay();
        }
        if (currentFragment.getClass() == MainSearchFragment.class) {
            MessageHelper.refreshFlowSyncCount();
            ((MainSearchFragment) currentFragment).refreshNoticeCount();
        }
    }

    private void showWebOrderMessage(final String str) {
        // This posts to the UI thread, so it may be called from any bus thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webOrderHelper.showDefault(getWindow().getDecorView(), str);
            }
        });
    }

    private void handleWebOrderRefund(WebOrderEvent webOrderEvent) {
        // Only the first refund request in the event is shown, so the list must hold at least one
        // entry.
        final SyncProductOrderRefundRequest productOrderRefundRequest = webOrderEvent.getProductOrderRefundRequests().get(0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webOrderHelper.showWithListener(getWindow().getDecorView(), getString(R.string.refund_application_coming), new WebOrderPopup.Listener() {
                    @Override
                    public void onViewOrder() {
                        long productOrderId = productOrderRefundRequest.getProductOrderId();
                        ProductOrderAndItems queryById = TakeoutOrderDao.getInstance().queryById(productOrderId);
                        if (queryById != null) {
                            // The refund request is attached to the stored order before it is
                            // opened, so the order screen can show it.
                            queryById.setProductOrderRefundRequest(productOrderRefundRequest);
                            String orderNo = queryById.getOrderNo();
                        }
                        FragmentNavigator.openWebOrder(instance, queryById);
                    }

                    @Override
                    public void onRemindLater() {
                    }
                });
            }
        });
    }

    private void refreshCurrentFragment() {
        playSyncSoundIfDue();
        if (currentFragment.getClass() == MainSellFragment.class) {
            ((MainSellFragment) currentFragment).resetHeaderDisplay();
        }
        if (currentFragment.getClass() == MainSearchFragment.class) {
            ((MainSearchFragment) currentFragment).refreshNoticeCount();
        }
    }

    @Subscribe
    public void onProductFlowEvent(ProductFlowEvent productFlowEvent) {
        LogUtil2.printLong("onProductFlowEvent");
        handleProductFlowEvent(productFlowEvent);
    }

    @Subscribe
    public void onWebOrderEvent(WebOrderEvent webOrderEvent) {
        LogUtil2.printLong("onWebOrderEvent");
        // A type 3 refund notice is not shown while the refund screen is already open. Other types
        // always end with onNewWebOrderArrived, whichever screen is current.
        if (webOrderEvent.getType() == 3) {
            if (currentFragment.getClass() != TakeoutRefundFragment.class) {
                handleWebOrderRefund(webOrderEvent);
            }
        } else {
            playSyncSoundIfDue();
            // Forwarding needs both the exact class and an active fragment. A hidden takeout
            // screen gets nothing.
            if (currentFragment.getClass() == TakeOutOrderFragment.class && currentFragment.isFragmentActive()) {
                ((TakeOutOrderFragment) currentFragment).onWebOrderEvent(webOrderEvent);
            }
            onNewWebOrderArrived();
        }
    }

    @Subscribe
    public void onTakeOutOrderEvent(TakeOutOrderEvent takeOutOrderEvent) {
        LogUtil2.logError("chl", "onTakeOutOrderEvent!!!");
        List<ProductOrderAndItems> localProductOrderAndItems = new ArrayList<>();
        List<ProductOrderAndItems> netProductOrderAndItems = takeOutOrderEvent.getProductOrderAndItemsList();
        List<ProductOrderAndItems> insertProductOrders = null;
        // When the takeout screen is active it receives the orders itself. insertProductOrders
        // then stays null, so no sound or handling happens below.
        if (currentFragment.getClass() == TakeOutOrderFragment.class && currentFragment.isFragmentActive()) {
            ((TakeOutOrderFragment) currentFragment).onNetOrdersReceived(netProductOrderAndItems);
        } else {
            LogUtil2.logError("chl", "net productOrderAndItemses size == " + netProductOrderAndItems.size());
            // localProductOrderAndItems starts empty and goes to insertNewOrders. The cancellation
            // message below appears only if it holds entries afterwards.
            insertProductOrders = WebOrderHelper.insertNewOrders(netProductOrderAndItems, localProductOrderAndItems);
            LogUtil2.logError("chl", "=========TakeOut insertProductOrders size == " + insertProductOrders.size());
        }

        if (ListUtil.isNotEmpty(insertProductOrders)) {
            playSyncSoundIfDue();
            WebOrderHelper.handleNewOrders(insertProductOrders);
            onNewWebOrderArrived();
        } else if (localProductOrderAndItems.size() > 0) {
            showWebOrderMessage(ViewUtils.getString(R.string.deal_with_web_order_canceled));
        }
    }

    @Subscribe
    public void onSericeInitedOK(final InitEvent initEvent) {
        LogUtil2.printLong("DDDDDDDDD onSericeInitedOK");
        int type = initEvent.getType();
        if (type == 0) {
            // Printers are registered only for init type 0.
            PrinterRegistry.registerPrinters();
        }
        if (type == 1) {
            initEvent.getStatus();
        }
    }

    @Subscribe
    public void onHangEvent(final HangEvent hangEvent) {
        // Hang results are turned into LoadingEvents on the UI thread. The loading indicator is
        // always dismissed first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                int type = hangEvent.getType();
                // 112233 marks a successful hang result
                if (hangEvent.getResult() == 112233) {
                    if (type == 0) {
                        String tagClientHang = MainActivity.this.tag + "clientHang";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagClientHang);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.client_hanged));

                        BusProvider.getInstance().post(loadingEvent);
                        // The tag is registered so the later LoadingEvent carrying this tag gets
                        // past the requestTags filter in onLoadingEvent.
                        addRequestTag(tagClientHang);
                    } else if (type == 2) {
                        String tagClientHangAdd = MainActivity.this.tag + "clientHangAdd";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagClientHangAdd);
                        loadingEvent.setStatus(1);
                        loadingEvent.setMsg(ViewUtils.getString(R.string.client_add_to_success));

                        BusProvider.getInstance().post(loadingEvent);
                        addRequestTag(tagClientHangAdd);
                    } else if (type == 3) {
                    } else if (type == 4) {
                    } else if (type == 5) {
                    }
                } else {
                    if (type == 0) {
                        String msg = hangEvent.getMsg();
                        LogUtil2.printLong("XXXXX errorMsg = " + msg + ", ? = " + msg.equals(HangMessages.hangErrorMsg));
                        String tagClientHang = MainActivity.this.tag + "clientHang";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagClientHang);
                        loadingEvent.setStatus(2);
                        // A "repeat" failure is replaced by a message built from the current
                        // markNo and marked type 1. Other failures pass their text through
                        // unchanged.
                        if (msg.equals("repeat")) {
                            loadingEvent.setMsg(getString(R.string.markno_repeat_loading, GlobalState.checkoutContext.markNo));
                            loadingEvent.setType(1);
                        } else {
                            loadingEvent.setMsg(msg);
                        }

                        BusProvider.getInstance().post(loadingEvent);
                        addRequestTag(tagClientHang);
                    } else if (type == 2) {
                        String msg = hangEvent.getMsg();
                        String tagClientHangAdd = MainActivity.this.tag + "clientHangAdd";
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tagClientHangAdd);
                        loadingEvent.setStatus(2);
                        loadingEvent.setMsg(msg);
                        BusProvider.getInstance().post(loadingEvent);
                        addRequestTag(tagClientHangAdd);
                    } else if (type == 3) {
                    } else if (type == 4) {
                    } else if (type == 5) {
                    }
                }
            }
        });
    }

    private void showSyncUpdateWarning() {
        LogUtil2.printLong("syncFlusher");
        // The flag is cleared before the UI work is posted, so a further sync event arms a fresh
        // check.
        needsFlushCheck = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShortToastById(R.string.main_update_warning);
                // A null parent category is passed, so the whole product list is reloaded.
                if (currentFragment != null && currentFragment.getClass() == MainSellFragment.class) {
                    ((MainSellFragment) currentFragment).reloadCategoryProducts(true, null);
                }
            }
        });
    }

    @Subscribe
    public void onRefreshEvent(final RefreshEvent refreshEvent) {
        int type = refreshEvent.getType();
        LogUtil2.printLong("onRefreshEvent type = " + type);
        // A finishing activity ignores every refresh event.
        if (!isFinishing()) {
            // Types 10, 11, 12, 16, 17 and 22 all take the flush-check branch at the bottom. Every
            // other type is dispatched here.
            if (type != 12 && type != 10 && type != 11 && type != 16 && type != 17 && type != 22) {
                if (type == 26) {
                    if (GlobalState.valririoAccount != null && GlobalState.valririoAccount.isCorrect()) {
                        // The area domain is queried only for an account that reports isCorrect.
                        queryAreaDomain(GlobalState.valririoAccount.getAccount());
                    }
                } else if (type == 27) {
                    if (currentFragment != null && currentFragment.getClass() == MainSellFragment.class) {
                        List<SdkCategory> sdkCategories = refreshEvent.getSdkCategories();
                        SdkCategory parentCategory = null;
                        if (ListUtil.isNotEmpty(sdkCategories)) {
                            // Only the first category in the event is used as the parent. An empty
                            // or missing list reloads with no parent.
                            parentCategory = sdkCategories.get(0);
                        }
                        ((MainSellFragment) currentFragment).reloadCategoryProducts(true, parentCategory);
                    }
                } else if (type == 28) {
                    // The ad download runs on its own thread to keep the UI thread free.
                    new Thread() {
                        @Override
                        public void run() {
                            startAdDownload();
                            super.run();
                        }
                    }.start();
                } else {
                    if (type == 32) {
                        // Self-service orders are handled only when defaultPrinterIndex is 1.
                        // Otherwise type 32 does nothing.
                        if (AppSettings.defaultPrinterIndex == 1) {
                            List<SyncSelfServiceOrder> syncSelfServiceOrders = refreshEvent.getSyncSelfServiceOrders();
                            // Entries are removed from the event's own list in place. Orders
                            // without a restaurant table name never raise a notice.
                            Iterator<SyncSelfServiceOrder> it = syncSelfServiceOrders.iterator();
                            // drop self-service orders without a table
                            while (it.hasNext()) {
                                if (it.next().getRestaurantTableName() == null) {
                                    it.remove();
                                }
                            }
                            if (ListUtil.isNotEmpty(syncSelfServiceOrders)) {
                                if (SettingsStore.isSelfServiceOrderAutoAccept()) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            OrderProcessHelper.fillSelfServiceCustomers(refreshEvent.getSyncSelfServiceOrders());
                                        }
                                    }.start();
                                } else {
                                    // The 50 ms delay runs on the application handler.
                                    // allowProductAdd is read again when the runnable fires, not
                                    // when the event arrives.
                                    PosApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (allowProductAdd) {
                                                playSyncSoundIfDue();
                                                if (currentFragment.getClass() == MainSellFragment.class) {
                                                    MessageHelper.refreshSelfServiceOrderCount();
                                                    ((MainSellFragment) currentFragment).resetHeaderDisplay();
                                                }
                                                webOrderHelper.show(getWindow().getDecorView(), getString(R.string.new_self_order_coming), 2);
                                            }
                                        }
                                    }, 50L);
                                }
                            }
                        }
                    } else if (type == 33) {
                        // The self-service count is refreshed in both branches. The header is
                        // redrawn only when products may be added and the sell screen is current.
                        if (allowProductAdd) {
                            if (currentFragment.getClass() == MainSellFragment.class) {
                                MessageHelper.refreshSelfServiceOrderCount();
                                ((MainSellFragment) currentFragment).resetHeaderDisplay();
                            }
                        } else {
                            MessageHelper.refreshSelfServiceOrderCount();
                        }
                    } else if (type == 37) {
                        showWebOrderMessage(ViewUtils.getString(R.string.order_cancel_deliver));
                    } else if (refreshEvent.getType() == 38) {
                        String content = refreshEvent.getContent();
                        // content is matched against logisticsOrderUid. Only the first row of the
                        // result is marked state 2 and passed to WebOrderExecutor.
                        List<ProductOrderAndItems> queryList = TakeoutOrderDao.getInstance().queryList("logisticsOrderUid=?", new String[]{"" + content}, 1);
                        if (ListUtil.isNotEmpty(queryList)) {
                            ProductOrderAndItems productOrderAndItems = queryList.get(0);
                            productOrderAndItems.setState(2);
                            ArrayList<ProductOrderAndItems> productOrderAndItemsList = new ArrayList<>();
                            productOrderAndItemsList.add(productOrderAndItems);
                            WebOrderExecutor.getInstance().addOrders(productOrderAndItemsList);
                        }
                    } else if (refreshEvent.getType() == 39) {
                        chooseShunFengCargoType(refreshEvent.getContent());
                    } else if (refreshEvent.getType() == 40) {
                        chooseDeliveryType(refreshEvent.getContent());
                    }
                }
            } else {
                LogUtil2.printLong("onRefreshEvent currentFragment = " + currentFragment + ", isActive = " + allowProductAdd);
                // The flag is set even when allowProductAdd is false, so the pending check
                // survives until the screen allows it. showSyncUpdateWarning clears it.
                needsFlushCheck = true;
                if (allowProductAdd) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Only the time since lastActivityTime counts. For example, with activity
                    // 45000 ms ago the check is rescheduled for 120000 - 45000 = 75000 ms. Past
                    // 120000 ms the warning shows at once. The difference is at most 120000 in the
                    // else branch, so the int cast cannot overflow.
                    if (currentTimeMillis - lastActivityTime > FLUSH_CHECK_DELAY_MS) {
                        showSyncUpdateWarning();
                    } else {
                        scheduleFlushCheck((int) (FLUSH_CHECK_DELAY_MS - (currentTimeMillis - lastActivityTime)));
                    }
                }
            }
        }
    }

}
