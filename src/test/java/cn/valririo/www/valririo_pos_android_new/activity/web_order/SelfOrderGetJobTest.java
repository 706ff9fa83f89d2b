package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.HangReceiptDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.RestaurantAreaDao;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 扫码点餐：同步下来的自助点餐单（selfServiceOrder、selfServiceOrderItem 表）在 SelfOrderGetActivity 里列出
 * （桌号、人数、商品）；收银员点“挂单”，单上的商品按人数挂到同名桌台上（hangOrder），本地的自助单删掉。
 */
@RunWith(RobolectricTestRunner.class)
public class SelfOrderGetJobTest {
    private final StartDriver host = new StartDriver(false);
    private final List<SdkRestaurantArea> previousAreas = GlobalState.sdkRestaurantAreas;

    @After
    public void closePages() {
        shadowOf(Looper.getMainLooper()).idle();
        host.closeAll();
        KeyboardUtil.resetFastClick();
        GlobalState.sdkRestaurantAreas = previousAreas;
    }

    @Test
    public void selfOrderIsListedAndHungOnItsTable() throws Exception {
        PosApplication.initAccountData();
        GlobalState.cashierData = new CashierData(new SdkCashier(7L));
        SyncUserOption userOption = new SyncUserOption();
        userOption.setTaxFeeRate(BigDecimal.ZERO);
        userOption.setServiceFeeRate(BigDecimal.ZERO);
        GlobalState.userOption = userOption;
        GlobalState.initCheckoutPassFilter();
        GlobalState.checkoutContext = new SellingManager();
        // 同步下来的区域、桌台、分类和商品
        SdkRestaurantTable a1 = new SdkRestaurantTable(9411L, 9401L, "A1", "A1", 1, "2026-01-01 09:00:00", "2026-01-01 09:00:00");
        RestaurantAreaDao.getInstance().save(new SdkRestaurantArea(9401L, "大厅", 1001L, 0, new ArrayList<>(Arrays.asList(a1))));
        GlobalState.reloadRamData(false);
        SdkCategory food = new SdkCategory(41L);
        food.setName("面食");
        food.setEnable(1);
        CategoryDao.getInstance().insertCategory(food);
        SdkProduct noodles = new SdkProduct(9421L);
        noodles.setName("牛肉面");
        noodles.setBarcode("2000000094210");
        noodles.setSellPrice(new BigDecimal("18.00"));
        noodles.setCategoryUid(41L);
        noodles.setEnable(1);
        ProductDao.getInstance().insertProduct(noodles, 0, false);

        // 同步把自助单按实体字段名写进同名的列（SyncService.persistSelectResult）
        EncryptedDbHelper.getDatabase().execSQL("insert into selfServiceOrder (orderNo,customerName,customerTel,peopleNum,"
                        + "restaurantAreaName,restaurantTableName,comment,createTime,status) values (?,?,?,?,?,?,?,?,?)",
                new Object[]{"SS20261216001", "孙八", "13900000008", 3, "大厅", "A1", "不要香菜", "2026-12-16 12:00:00", 1});
        EncryptedDbHelper.getDatabase().execSQL("insert into selfServiceOrderItem (id,orderNo,productUid,productName,"
                        + "productQuantity,packageNo) values (?,?,?,?,?,?)",
                new Object[]{94301, "SS20261216001", 9421L, "牛肉面", "2", 0});

        // 收银台 / 取单桌台页打开自助点餐单
        SelfOrderGetActivity page = (SelfOrderGetActivity) host.open(
                new Intent(RuntimeEnvironment.getApplication(), SelfOrderGetActivity.class));
        String table = ((TextView) page.findViewById(R.id.tv_table_name)).getText().toString();
        assertTrue("桌号和人数：" + table, table.startsWith("大厅 A1") && table.contains("3"));
        RecyclerView items = (RecyclerView) page.findViewById(R.id.rv_order_item);
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals("不要香菜", ((TextView) page.findViewById(R.id.tv_customer_remark)).getText().toString());

        StartDriver.tap(page.findViewById(R.id.btn_hang));
        host.idle(200);

        assertEquals("提示：" + StartDriver.latestToast(), 1,
                EncryptedDbHelper.countRows("hangOrder", "tableUids=? AND cnt=?", new String[]{"9411", "3"}));
        HangReceipt hung = HangReceiptDao.getInstance().query("tableUids=?", new String[]{"9411"}).get(0);
        assertEquals(1, hung.getProducts().size());
        assertEquals(9421L, hung.getProducts().get(0).getSdkProduct().getUid());
        assertEquals(0, new BigDecimal("2").compareTo(hung.getProducts().get(0).getQty()));
        assertEquals("本地的自助单已取走", 0, EncryptedDbHelper.countRows("selfServiceOrder", "orderNo=?", new String[]{"SS20261216001"}));
        assertEquals(0, EncryptedDbHelper.countRows("selfServiceOrderItem", "orderNo=?", new String[]{"SS20261216001"}));
        assertEquals("", ((TextView) page.findViewById(R.id.tv_table_name)).getText().toString());
    }
}
