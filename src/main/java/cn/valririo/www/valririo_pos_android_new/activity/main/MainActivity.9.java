package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.AiRecommendDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hardware.payment_equipment.PaymentProcessor;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayEquipmentLauncher;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ProductActionChain;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangMarkNoInputFragment;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableCommitActivity;
import cn.valririo.www.valririo_pos_android_new.activity.hang.HangTableHelper;
import cn.valririo.www.valririo_pos_android_new.activity.hys.HysPayQrcodeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopMultiSpecificationInputFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.ProductUtil;
import cn.valririo.www.vo.AiRecommend;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import java.math.BigDecimal;
import java.util.List;

/**
 * 自助结算器主界面
 * <p>
 * 机器操作界面的入口
 * </p>
 *
 */
public class MainActivity extends BaseActivity {
    ProductDao productQuery;
    /**
     * 记录上次点击时间， 为了规避双击
     */
    private long lastClickTime;

    public ProductActionChain cartManager;

    private int currentProgressPercent;

    private HangTableHelper hangController;


    /**
     * 处理商品点击
     *
     * @param product         要处理的商品，为单一商品
     */
    public void handleProductClick(Product product, boolean canPrintBarcode) {
        int sellMode = GlobalState.checkoutContext.sellMode;
        // Sell modes 1, 6 and 2 are handled entirely inside this block, which ends in a return, so
        // the mode-specific handling further down only runs for other modes.
        if (sellMode == 1 || sellMode == 6 || sellMode == 2) {
            SdkProduct sdkProduct = product.getSdkProduct();
            product.setDisableMergeAndSplit(sdkProduct.ignoreMergeOrSplit() ? 1 : 0);
            BigDecimal miniQty = sdkProduct.getMiniQty();
            // The quantity is raised to the product's minimum and never lowered. For example, qty
            // 0.5 with miniQty 1 becomes 1, while qty 3 stays 3.
            if (product.getQty().compareTo(miniQty) < 0) {
                product.setQty(miniQty);
            }
            // 检查是否是正常销售
            if (((GlobalState.checkoutContext.sellMode == 1) || (GlobalState.checkoutContext.sellMode == 6)) && sdkProduct.isWeighting()) {
                // 是称重商品
                if (currentFragment.getClass() == ProductDetailFragment.class) {
                    cartManager.dispatchDefault(product);
                } else  if (GlobalState.checkoutContext.sellingData.weighAmount != null
                        || GlobalState.checkoutContext.sellingData.weighUnitPrice != null) {
                    // 称重商品的条码标签
                    Product weightedProduct = buildScaleProduct(product.getSdkProduct());
                    if (weightedProduct != null) {
                        cartManager.dispatchDefault(weightedProduct);
                    }
                } else if (GlobalState.checkoutContext.sellingData.scaleWeight != null) {
                    // 称重商品并且已正常获取重量
                    Product weightedProduct = buildWeighedProduct(product.getSdkProduct());
                    if (weightedProduct != null) {
                        cartManager.dispatchDefault(weightedProduct);
                    }
                } else if (AppSettings.businessType == 7) {
                    showShortToastById(R.string.no_scale_data);
                } else {
                    cartManager.dispatchDefault(product);
                }
            } else {
                // 非称重商品
                cartManager.dispatchDefault(product);
            }

            //如果是AI智能识别则需要缓存每个点击的商品
            if(AppSettings.enableAiRecommend && currentFragment.getClass() == MainSellFragment.class && (GlobalState.checkoutContext.sellMode==1)) {
                AiRecommendDao.getInstance().upsert(new AiRecommend(product.getSdkProduct().getName(), GlobalState.checkoutContext.cashierSign, product.getSdkProduct().getBarcode(), 1));
                // A recommendation is shown unless cashierSign is the empty key, in which case the
                // detect view is reset instead. Nothing happens when detectView is null.
                if (((MainSellFragment) currentFragment).detectView != null && GlobalState.checkoutContext.cashierSign != AiRecommendDao.emptyBarcodeKey) {
                    ((MainSellFragment) currentFragment).detectView.showRecommend(product.getSdkProduct());
                } else if (((MainSellFragment) currentFragment).detectView != null && GlobalState.checkoutContext.cashierSign == AiRecommendDao.emptyBarcodeKey) {
                    ((MainSellFragment) currentFragment).detectView.resetRecommend();
                }
            }

            return;
        }

        // Outside modes 1, 6 and 2, picks are accepted only from the main sell or search fragment.
        if (!(currentFragment instanceof MainSellFragment) && !(currentFragment instanceof cn.valririo.www.valririo_pos_android_new.activity.main.MainSearchFragment)) {
            // 其他模式只能在搜索或者主页面选货
            return;
        }

        SdkProduct sdkProduct = product.getSdkProduct();
        // 检查当前的状态
        int currentMode = GlobalState.checkoutContext.sellMode;
        LogUtil2.printLong("currentMode = " + currentMode);

        if (currentMode == 3) {
            // Case products cannot be picked in mode 3. A single-button warning lists their
            // sub-product names instead.
            if (sdkProduct.getIsCaseProduct() == 1) {
                // 装箱商品无法自选
                String tip = getString(R.string.is_case_product_title, sdkProduct.getName());
                List<Product> subProducts = sdkProduct.getCaseProducts();
                StringBuilder builder = new StringBuilder(64);
                for (Product subProduct : subProducts) {
                    builder.append(subProduct.getSdkProduct().getName());
                    builder.append(", ");
                }
                // Each name is followed by ", ", so deleting the last two characters strips the
                // trailing separator. For example, "A, B, " becomes "A, B". An empty sub-product
                // list leaves the builder empty and skips the deletion.
                if (builder.length() > 0) {
                    // 移除末尾的逗号及空格
                    builder.deleteCharAt(builder.length() - 1);
                    builder.deleteCharAt(builder.length() - 1);
                }
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(tip,
                        builder.toString());
                warningDialogFragment.setSingleButton(true);
                warningDialogFragment.showInActivity(this);
            } else {
                // The product goes straight into funProducts only when categories are not
                // combined, checkCount is 1 and the search fragment is showing. Otherwise a count
                // input is shown.
                if ((!GlobalState.checkoutContext.isCategoryCombined)
                        && (AppSettings.checkCount == 1)
                        && (currentFragment instanceof MainSearchFragment)) {
                    GlobalState.checkoutContext.addFunProduct(product);
                    ((MainSearchFragment) currentFragment).refreshProducts(currentMode);
                } else {
                    showCheckInputForProduct(sdkProduct);
                }
            }
            return;
        }

        if (currentMode == 7) {
            showDiscardInputForProduct(sdkProduct);
            return;
        }

        if (currentMode == 10) {
            // Mode 10 allows a single product. The first pick is always accepted. Later picks are
            // accepted only if they equal the first entry and are not scale-weighing.
            if (ListUtil.isNullOrEmpty(GlobalState.checkoutContext.funProducts)) {
                addWeighedProduct(product);
            } else {
                if (GlobalState.checkoutContext.funProducts.get(0).equals(product) && (!product.isScaleWeighing())) {
                    addWeighedProduct(product);
                } else {
                    showShortToastById(R.string.only_one_product_package);
                }
            }
            return;
        }

        if (currentMode == 5 || currentMode == 4 || currentMode == 9 || currentMode == 8) {
            // Only the clicked product is set to 1. An existing entry found below keeps its own
            // quantity.
            product.setQty(BigDecimal.ONE);

            Product pplus = product;
            int pos = -1;
            // The search finds the first entry with the same SdkProduct. When there is none, pos
            // stays -1 and pplus remains the clicked product.
            for (int i = 0, size = GlobalState.checkoutContext.funProducts.size(); i < size; i++) {
                Product tempPlus = GlobalState.checkoutContext.funProducts.get(i);
                if (sdkProduct.equals(tempPlus.getSdkProduct())) {
                    pplus = tempPlus;
                    pos = i;
                    break;
                }
            }

            if (currentMode == 8) {
                // Mode 8 clears the quantity so the label-print input starts empty.
                pplus.setQty(null);

                showLabelPrintInput(pplus, pos);
            } else {
                // A quantity dialog is used in special mode, in mode 5, or when quick add is off.
                // Otherwise the quantity is bumped directly.
                if (isSpecialMode() || currentMode == 5 || AppSettings.enableQuickFlowAdd != 1) {
                    // 弹出对话框输入数量
                    showFlowInput(pplus, pos);
                } else {
                    addProductAtPosition(pplus, pos);
                }
            }
        }
    }

    /**
     * 添加称重商品到选货清单(取自条码秤)
     *
     * @param product 要添加的商品
     */
    private void addWeighedProduct(Product product) {
        // A weighted product needs a live scale weight, or nothing is added. A non-weighted
        // product is always added with qty 1. Both cases post a type 1 event with position -1.
        if (product.getSdkProduct().isWeighting()) {
            if (GlobalState.checkoutContext.sellingData.scaleWeight != null) { // 有获取重量
                Product weighedProduct = buildWeighedProduct(product.getSdkProduct());
                if (weighedProduct != null) {
                    ProductSelectedEvent event = new ProductSelectedEvent();
                    event.setType(1);
                    event.setProduct(weighedProduct);
                    event.setPosition(-1);
                    BusProvider.getInstance().post(event);
                }
            } else {
                showShortToastById(R.string.no_scale_data);
            }
        } else {
            product.setQty(BigDecimal.ONE);

            // 添加到清单中
            ProductSelectedEvent event = new ProductSelectedEvent();
            event.setType(1);
            event.setProduct(product);
            event.setPosition(-1);
            BusProvider.getInstance().post(event);
        }
    }

    /***
     * 在指定位置添加商品
     *
     * @param product 要添加的商品
     */
    private void addProductAtPosition(Product product, int position) {
        // An existing line (position 0 or more) grows by one, e.g. 3 becomes 4. A new line at -1
        // keeps the quantity its caller set.
        if (position > -1) {
            product.setQty(product.getQty().add(BigDecimal.ONE));
        }

        ProductSelectedEvent event = new ProductSelectedEvent();
        event.setType(1);
        event.setProduct(product);
        event.setPosition(position);
        BusProvider.getInstance().post(event);
    }

    /**
     * 创建称重商品
     *
     * @param sdkProduct 商品
     * @return 要加入清单中的商品对象
     */
    private Product buildScaleProduct(SdkProduct sdkProduct) {
        Product product = ProductUtil.createScaleProduct(sdkProduct, GlobalState.checkoutContext.sellingData.weighAmount
                , GlobalState.checkoutContext.sellingData.weighUnitPrice);
        return product;
    }

    /**
     * 创建称重商品
     *
     * @param product 商品
     * @return 要加入清单中的商品对象
     */
    private Product buildWeighedProduct(SdkProduct product) {
        // This returns null, and adds nothing, when there is no weight or the net weight is not
        // positive. A toast is shown only for the zero and negative cases.
        BigDecimal weight = GlobalState.checkoutContext.sellingData.scaleWeight;
        if (weight == null) {
            return null;
        }

        if (AppSettings.enableScaleSearch) {
            // With scale search on, tare is subtracted first. For example, 1.250 gross minus 0.050
            // tare gives 1.200.
            weight = weight.subtract(GlobalState.checkoutContext.sellingData.tareWeight);
        }

        if (weight.signum() == 0) {
            showShortToastById(R.string.no_scale_data);
            return null;
        }

        if (weight.signum() < 0) {
            showShortToastById(R.string.error_scale_data);
            return null;
        }

        return ProductUtil.createUnitProduct(product, weight);
    }

    public void onPluGridClick(int position) {
        LogUtil2.printLong("pluGridClick position = " + position);
        // A repeat click on the same position within 15 ms of lastClickTime is ignored.
        if ((this.currentProgressPercent == position) && (System.currentTimeMillis() - lastClickTime) < 15) {
            return;
        }

        // While the master sale is blocked, no grid click selects anything.
        if (GlobalState.checkoutContext.checkMasterSaleBlocked()) {
            return;
        }

        // 根据当前模式进行不同的手性处理
        Product product = GlobalState.pendingProducts.get(position);
        int sellMode = GlobalState.checkoutContext.sellMode;
        if (sellMode != 1 && sellMode != 6 && sellMode != 2) {
            // For a multi-spec product with noStock 1, every matching sub-product is added to
            // funProducts with qty 0 and a type 5 event is posted. Otherwise the spec picker is
            // opened.
            if (product.isHasMore()) { // 有多个选货规格
                if (product.getSdkProduct().getNoStock() == 1) {
                    String keyword = product.getShowBarcode();

                    String keywordType = product.getSdkProduct().getAttribute5();

                    // When attribute5 is set, the search uses it with type 5. Otherwise it
                    // searches the shown barcode with type 1.
                    List<SdkProduct> subProducts = TextUtils.isEmpty(keywordType) ? GlobalState.checkoutContext.searchProducts(keyword, 1) : GlobalState.checkoutContext.searchProducts(keywordType, 5);
                    for (SdkProduct item : subProducts) {
                        Product newProduct = new Product(item, BigDecimal.ZERO);
                        GlobalState.checkoutContext.funProducts.add(newProduct);
                    }
                    ProductSelectedEvent event = new ProductSelectedEvent();
                    event.setType(5);
                    event.setProduct(product);
                    BusProvider.getInstance().post(event);
                } else {
                    addFragment(PopMultiSpecificationInputFragment.newInstance(product));
                }
            } else { // 只有一种货
                handleProductClick(product, false);
            }
        } else if (product.isHasMore()) {
            String keyword = product.getShowBarcode();

            String keywordType = product.getSdkProduct().getAttribute5();

            if (TextUtils.isEmpty(keywordType)) {
                showProductSelect(keyword, GlobalState.checkoutContext.searchProducts(keyword, 1));
            } else {
                List<SdkProduct> subProducts = GlobalState.checkoutContext.searchProducts(keywordType, 5);
                showProductSelectFragment(1002, product.getSdkProduct().getName(), subProducts);
            }
        } else {
            handleProductClick(product, false);
        }

    }

    public void onProductGridClickByUid(long uid) {
        LogUtil2.printLong("productGridClickByUid uid = " + uid);

        // 防止用户双击选货
        if ((System.currentTimeMillis() - lastClickTime) < 15) {
            return;
        }

        if (GlobalState.checkoutContext.checkMasterSaleBlocked()) {
            return;
        }

        Product product = SellingManager.getProductByUid(uid);
        if (product == null) {
            showShortToastText(getString(R.string.product_not_exist));
            return;
        }

        // 根据当前模式进行不同的手性处理
        int sellMode = GlobalState.checkoutContext.sellMode;
        if (sellMode != 1 && sellMode != 6 && sellMode != 2) {
            if (product.isHasMore()) { // 有多个选货规格
                if (product.getSdkProduct().getNoStock() == 1) {
                    String keyword = product.getShowBarcode();

                    String keywordType = product.getSdkProduct().getAttribute5();

                    List<SdkProduct> subProducts = TextUtils.isEmpty(keywordType) ? GlobalState.checkoutContext.searchProducts(keyword, 1) : GlobalState.checkoutContext.searchProducts(keywordType, 5);
                    for (SdkProduct item : subProducts) {
                        Product newProduct = new Product(item, BigDecimal.ZERO);
                        GlobalState.checkoutContext.funProducts.add(newProduct);
                    }
                    ProductSelectedEvent event = new ProductSelectedEvent();
                    event.setType(5);
                    event.setProduct(product);
                    BusProvider.getInstance().post(event);
                } else {
                    addFragment(PopMultiSpecificationInputFragment.newInstance(product));
                }
            } else { // 只有一种货
                handleProductClick(product, false);
            }
        } else {
            SdkProduct sdkProduct = product.getSdkProduct();
            String barcode = sdkProduct.getFirstPartBarcode();

            String keywordType = product.getSdkProduct().getAttribute5();

            Cursor cursor = null;
            if (!TextUtils.isEmpty(keywordType)) {
                cursor = productQuery.searchCursor(sdkProduct.getAttribute5(), 5, GlobalState.checkoutContext.sellMode);
            } else {
                int type = 1;
                // A barcode without "-" is searched with type 4, and one containing "-" with type
                // 1.
                if (!barcode.contains("-")) {
                    type = 4;
                }
                cursor = productQuery.searchCursor(barcode, type, GlobalState.checkoutContext.sellMode);
            }
            if (cursor != null) {
                LogUtil2.printLong("cursor.getCount() = " + cursor.getCount());
                // More than one match opens a chooser. Zero or one match adds the clicked product
                // directly. A null cursor means nothing happens.
                if (cursor.getCount() > 1) {
                    List<SdkProduct> sdkProducts = productQuery.cursorToProducts(cursor, true);
                    if (TextUtils.isEmpty(keywordType)) {
                        showProductSelect(barcode, sdkProducts);
                    } else {
                        showProductSelectFragment(1002, product.getSdkProduct().getName(), sdkProducts);
                    }
                } else {
                    handleProductClick(product, false);
                }
                cursor.close();
            }
        }
    }

    private void startPayment() {
        // A new externalOrderNo is generated on every attempt, and that same value is passed to
        // startPay. Without a processor or pay method, the code falls through to the toast.
        if ("vellerelERP".equals(AppSettings.company)) {
            PaymentProcessor paymentProcessor = PosApplication.hardwareManager.getPaymentProcessor(this);
            if (paymentProcessor != null) {
                SdkCustomerPayMethod customerPayMethod = paymentProcessor.getCustomerPayMethod();
                if (customerPayMethod != null) {
                    GlobalState.checkoutContext.externalOrderNo = NumberUtil.generateOrderNo();
                    String orderInfo = GlobalState.checkoutContext.buildThirdPayJson(customerPayMethod.getName());

                    LogUtil2.logError("chl", "orderInfo = " +orderInfo);

                    PayEquipmentLauncher.startPay(this, GlobalState.checkoutContext.externalOrderNo, GlobalState.checkoutContext.sellingData.amount, customerPayMethod, GlobalState.checkoutContext.sellingData.remark, orderInfo);
                    return;
                }
            }

            showShortToastText("找不到相关的支付方式!");
        } else {
            Intent intent = new Intent(this, HysPayQrcodeActivity.class);
            // The result returns under request code 12355.
            startActivityForResult(intent, 12355);
        }
    }

    private void showHangMarkDialog() {
        HangMarkNoInputFragment fragment = HangMarkNoInputFragment.newInstance("", "", 1);
        fragment.setResultCallback(new HangMarkNoInputFragment.MarkNoConfirmListener() {
            @Override
            public void onConfirm(String markNo, String remark, SdkGuider guider) {
                GlobalState.checkoutContext.sellingData.markNo = markNo;
                GlobalState.checkoutContext.sellingData.remark = remark;
                // The mark-no dialog is closed before payment starts.
                onBackPressed();
                if (AppSettings.enableKeyboardInput) {
                    startPayment();
                } else {
                    showPayment();
                }
            }
        });

        addFragment(fragment);
    }

    public boolean commitHang() {
        boolean networkAvailable = NetworkUtils.isNetworkAvailable();
        // Without a network connection nothing is hung and false is returned.
        if (!networkAvailable) {
            NetWarningDialog.newInstance().showInActivity(this);
            return false;
        }
        int sellMode = GlobalState.checkoutContext.sellMode;
        // With auto print on, the hang waits until the remark dialog is saved, yet true is
        // returned at once.
        if (sellMode == 6) { // 客户端挂单
            if (AppSettings.enableAutoPrintTicket) {
                PopupRemark fragment = PopupRemark.newInstance("");
                fragment.setResultCallback(new PopupRemark.RemarkListener() {
                    @Override
                    public void onRemarkSaved(String remark) {
                        // The remark is stored before hangFromReceipt, so the reprint data carries
                        // it.
                        startClientHangAdd();

                        // 保存挂单时的备注
                        GlobalState.checkoutContext.sellingData.remark = remark;
                        // 生成挂单重印需要的数据
                        ManagerHangReceipt.hangFromReceipt(GlobalState.checkoutContext.currentHangReceipt, GlobalState.checkoutContext.sellingData);
                    }
                });
                addFragment(fragment);
            } else {
                startClientHangAdd();
                // 生成挂单重印需要的数据
                ManagerHangReceipt.hangFromReceipt(GlobalState.checkoutContext.currentHangReceipt, GlobalState.checkoutContext.sellingData);
            }
        } else {
            // Hanging is refused, returning false, at the first line carrying a point-exchange
            // discount.
            if (GlobalState.checkoutContext.sellingData.usePointEx == 1) {
                // 不允许挂兑换
                for (Product product : GlobalState.checkoutContext.sellingData.resultPlus) {
                    if (product.getDiscountTypes().contains(DiscountType.CUSTOMER_POINT_EXCHANGE_MONEY_DISCOUNT) || product.getDiscountTypes().contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
                        // 积分兑换的不能挂单
                        showShortToastById(R.string.hang_can_not_ex);
                        return false;
                    }
                }
            }

            // When restaurant areas exist, the order always goes through the table flow and true
            // is returned.
            if (GlobalState.sdkRestaurantAreas != null && GlobalState.sdkRestaurantAreas.size() > 0) {// 后台已设置区域
                if (AppSettings.managerCommFunction == 3) {
                    hangController.hangOrder();
                } else {
                    Intent intent = new Intent(this, HangTableCommitActivity.class);
                    startActivityForResult(intent, 12353);
                }

                return true;
            } else {
                if (AppSettings.businessType == 0
                        && AppSettings.enableWeighedTicket) {
                    // 自动生成挂单号, 不需要输入
                    commitHangOrder(HangMarkNoInputFragment.generateMarkNo(), null, null);
                    return true;
                }

                // The third argument is 1 when auto print is off and 0 when it is on.
                HangMarkNoInputFragment fragment = HangMarkNoInputFragment.newInstanceWithGuider("", "", !AppSettings.enableAutoPrintTicket?1:
                        0, true);
                fragment.setResultCallback(new HangMarkNoInputFragment.MarkNoConfirmListener() {
                    @Override
                    public void onConfirm(String markNo, String remark, SdkGuider guider) {
                        commitHangOrder(markNo, remark, guider);
                        onBackPressed();
                    }
                });
                addFragment(fragment);
            }
        }

        return true;
    }

    /**
     * 执行挂单操作
     *
     * @param sellingStatus 挂单号
     * @param guider 服务员
     */
    private void commitHangOrder(String sellingStatus, String remark, SdkGuider guider) {
        startClientHang();

        if (guider != null) {
            GlobalState.checkoutContext.sellingData.guider = guider;
        }

        // 设置挂单号
        GlobalState.checkoutContext.sellingStatus = sellingStatus;
        // 设置挂单时的备注
        GlobalState.checkoutContext.sellingData.remark = remark;
        // 生成挂单重印需要的数据
        ManagerHangReceipt.hangSimple(sellingStatus, GlobalState.checkoutContext.sellingData, 0);
    }
}
