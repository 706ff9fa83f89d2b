/*
 * Tests the product-grid home pages, signing in with industry indexes 1 and 7 through the
 * own-server rule. It taps cells in the grid and checks what lands in the cart through
 * GlobalState.checkoutContext. The weighed test writes scale readings into a file in a temporary
 * folder, which is set as the serial port. The attribute test picks options on the product detail
 * fragment. The combo tests pick options and quantities in ComboSelectFragment and reopen the
 * combo from the cart. setUp and tearDown save and restore the static industry and the scale
 * settings, so tests do not leak state into one another. Cart contents are compared through
 * lines(), which renders each item as name x whole quantity.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品格子（餐饮、烘焙、生鲜的收银主页）：点一件商品，它进购物车；称重商品按秤上的重量 × 单价卖；
 * 有必选属性包的商品先打开商品详情选属性，购物车这一行带着选中的属性和加价；套餐的可选商品点一下选中、定数量，添加后购物车里是这份套餐。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class ProductGridJobTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final StartDriver host = new StartDriver(false);
    /**
     * Holds the static industry index as it was before the test, so tearDown can put it back.
     */
    private int industry;

    @Before
    public void setUp() {
        industry = AppSettings.industryIndex;
        // Resets KeyboardUtil's fast-click state at the start of every test. editFirstCartLine
        // resets it again just before its own click.
        KeyboardUtil.resetFastClick();
    }

    @After
    public void tearDown() {
        host.closeAll();
        AppSettings.industryIndex = industry;
        // Both the stored scale settings and the in-memory AppSettings.scaleType go back to 0 and
        // an empty port. The weighed test changes the stored ones before sign-in.
        SettingsStore.setScaleType(0);
        SettingsStore.setSerialScalePort("");
        AppSettings.scaleType = 0;
    }


    /**
     * 商品格子（当前分类）里名为 name 的一格：格子的适配器为每个位置做出的那一格（格子排不下时也一样能点）。
     */
    private View cell(MainActivity main, String name) {
        // StartDriver.item finds the cell through the grid's adapter, so cells that are not laid
        // out can be found and tapped too.
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.product_rv);
        assertNotNull("主页有商品格子；页面上是：" + StartDriver.visibleText(main), grid);
        View cell = StartDriver.item(grid, name);
        assertNotNull("格子里没有 " + name, cell);
        return cell;
    }

    /**
     * 点分类格子里名为 name 的分类。
     */
    private void chooseCategory(MainActivity main, String name) throws Exception {
        // Each category view is built fresh from the adapter with no convertView. The first
        // category whose visible text contains name is clicked, so a longer category name that
        // contains it would also match.
        GridView categories = (GridView) main.findViewById(R.id.category_gv);
        for (int p = 0; p < categories.getAdapter().getCount(); p++) {
            View view = categories.getAdapter().getView(p, null, categories);
            if (StartDriver.visibleText(view).contains(name)) {
                categories.performItemClick(view, p, categories.getAdapter().getItemId(p));
                host.idle(300);
                return;
            }
        }
        throw new AssertionError("分类里没有 " + name);
    }

    @Test
    public void productTappedOnTheFoodHomeGoesIntoTheCart() throws Exception {
        MainActivity main = host.signInIndustry(server.getStore(), 1);
        // 分类栏四个分类后的“添加分类”一格：加号下有字
        View add = ((GridView) main.findViewById(R.id.category_gv)).getChildAt(4);
        assertTrue(add.findViewById(R.id.name_tv).getVisibility() == View.INVISIBLE && StartDriver.text(add, "添加分类") != null);
        StartDriver.tap(cell(main, "可乐330ml"));
        assertTrue("可乐进了购物车；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 30000));
        Product line = GlobalState.checkoutContext.sellingData.resultPlus.get(0);
        assertEquals("可乐330ml", line.getSdkProduct().getName());
        assertEquals(0, BigDecimal.ONE.compareTo(line.getQty()));
        // 购物车那一行的删除有字
        host.idle(300);
        View del = ((ListView) main.findViewById(R.id.sale_ls)).getChildAt(0).findViewById(R.id.del_ib);
        StartDriver.assertOnScreen(del);
        assertNotNull(StartDriver.text((View) del.getParent(), "删除"));
    }

    @Test
    public void weighedProductIsSoldAtItsWeightTimesPrice() throws Exception {
        // 外设页存下的电子秤：大华电子秤（类型 1）接在串口上（这里是一个文件）；秤上放着 1.25 千克
        File port = folder.newFile("ttyS4");
        // Writes three readings into the file that stands for the serial port before sign-in, so
        // the scale has data as soon as it opens.
        try (FileOutputStream out = new FileOutputStream(port)) {
            out.write("\n\r00125\n\r00125\n\r00125".getBytes("US-ASCII"));
        }
        // Type 1 and the port are stored before sign-in so that the home page opens this scale.
        SettingsStore.setScaleType(1);
        SettingsStore.setSerialScalePort(port.getAbsolutePath());
        MainActivity main = host.signInIndustry(server.getStore(), 7);
        // 秤一直在发读数：主页打开秤后清零重量的早晚随机器快慢，只在打开时那几帧读数可能先到被清掉
        assertTrue("秤的重量稳定在 1.25；最后的提示：" + StartDriver.latestToast(), host.await(() -> {
            // Each poll appends one more reading. Readings that arrive after the home page clears
            // the weight on open then still bring the weight to 1.25.
            Files.write(port.toPath(), "\n\r00125".getBytes("US-ASCII"), StandardOpenOption.APPEND);
            return GlobalState.checkoutContext.sellingData.scaleWeight != null
                    && new BigDecimal("1.25").compareTo(GlobalState.checkoutContext.sellingData.scaleWeight) == 0;
        }, 30000));

        // 生鲜分类里的车厘子（称重商品，68.00/千克）
        chooseCategory(main, "生鲜");
        StartDriver.tap(cell(main, "车厘子"));
        assertTrue("车厘子进了购物车；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 30000));
        Product line = GlobalState.checkoutContext.sellingData.resultPlus.get(0);
        assertEquals("车厘子", line.getSdkProduct().getName());
        // The line quantity is the weight, 1.25. The total is 1.25 × 68.00 = 85.00.
        assertEquals(0, new BigDecimal("1.25").compareTo(line.getQty()));
        assertEquals(0, new BigDecimal("85.00").compareTo(GlobalState.checkoutContext.sellingData.amount));
    }

    @Test
    public void productWithAttributePackagesOffersItsChoicesAndTheLineCarriesThem() throws Exception {
        MainActivity main = host.signInIndustry(server.getStore(), 1);
        // 奶茶 12.00 有两个属性包：甜度（必选：全糖、半糖）和加料（珍珠 +2、椰果 +1.5）
        StartDriver.tap(cell(main, "奶茶"));
        assertTrue("打开商品详情选属性；页面上是：" + StartDriver.visibleText(main) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> main.currentFragment instanceof ProductDetailFragment, 30000));
        host.idle(500);
        View detail = main.currentFragment.getView();
        RecyclerView packages = (RecyclerView) detail.findViewById(R.id.tag_rcv);
        List<String> offered = new ArrayList<>();
        // A holder is created and bound for every package position instead of reading the visible
        // children, so packages that are off screen are checked too. Options that appear are
        // tapped on these freshly bound holders.
        for (int p = 0; p < packages.getAdapter().getItemCount(); p++) {
            RecyclerView.ViewHolder holder = packages.getAdapter().createViewHolder(packages, packages.getAdapter().getItemViewType(p));
            packages.getAdapter().bindViewHolder(holder, p);
            offered.add(StartDriver.visibleText(holder.itemView));
            // The second label includes the add-on price exactly as the option shows it.
            for (String choice : new String[]{"半糖", "珍珠￥2"}) {
                if (StartDriver.text(holder.itemView, choice) != null) {
                    StartDriver.tap(StartDriver.text(holder.itemView, choice));
                }
            }
            // 选中的半糖与没选的全糖画得不同（底色、字色）
            TextView full = StartDriver.text(holder.itemView, "全糖");
            if (full != null) {
                TextView half = StartDriver.text(holder.itemView, "半糖");
                assertTrue(half.isSelected() && !full.isSelected());
                assertNotEquals(full.getBackground().getCurrent().getConstantState(), half.getBackground().getCurrent().getConstantState());
                assertNotEquals(full.getCurrentTextColor(), half.getCurrentTextColor());
                // 选中的字在选中的底上读得清（对比度不低于 4.5:1）
                int fill = StartDriver.ground(half);
                assertTrue(ColorUtils.calculateContrast(half.getCurrentTextColor(), fill) >= 4.5);
            }
        }
        // There must be exactly two packages: the first with the sweetness choices and the second
        // with the add-ons.
        assertEquals(2, offered.size());
        assertTrue(offered.toString(), offered.get(0).contains("甜度") && offered.get(0).contains("全糖") && offered.get(0).contains("半糖"));
        assertTrue(offered.toString(), offered.get(1).contains("加料") && offered.get(1).contains("椰果"));

        // 确定一行和数量的减一、加一在窗口里（不被裁掉）
        StartDriver.assertOnScreen(detail.findViewById(R.id.add_ll), detail.findViewById(R.id.subtract_ib), detail.findViewById(R.id.add_ib));
        StartDriver.tap(detail.findViewById(R.id.add_ll));
        assertTrue("奶茶进了购物车；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 30000));
        Product line = GlobalState.checkoutContext.sellingData.resultPlus.get(0);
        List<String> chosen = new ArrayList<>();
        for (SdkProductAttribute tag : line.getTags()) {
            chosen.add(tag.getAttributeName());
        }
        // The cart line must carry exactly the two chosen attributes, so the unpicked coconut is
        // absent.
        assertTrue(chosen.toString(), chosen.contains("半糖") && chosen.contains("珍珠") && chosen.size() == 2);
        // Base price plus the pearl add-on: 12.00 + 2 = 14.00. Choosing half sugar adds nothing.
        assertEquals(0, new BigDecimal("14.00").compareTo(GlobalState.checkoutContext.sellingData.amount));
    }


    @Test
    public void comboOptionIsChosenByTapWithItsQuantity() throws Exception {
        // 后台在首次下载前设好套餐“巧克力饮料套餐”（12.00）：巧克力 1 件，加“饮料任选”里任选 2 件（五种饮料）
        server.getStore().addLater("SyncPromotionRule", "SyncPromotionOptionPackage", "SyncPromotionComboGroup", "SyncPromotionCombo");
        MainActivity main = host.signInIndustry(server.getStore(), 1);
        chooseCategory(main, "套餐");
        StartDriver.tap(cell(main, "巧克力饮料套餐"));
        assertTrue("打开选套餐；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> main.currentFragment instanceof ComboSelectFragment, 30000));
        host.idle(500);
        View combo = main.currentFragment.getView();
        GridView options = (GridView) combo.findViewById(R.id.option_gv);
        View cola = null;
        // Every one of the five option cells must be on screen, across two rows. The cola cell is
        // remembered for the quantity steps.
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            // 五种饮料两行，每一格都在窗口里
            StartDriver.assertOnScreen(option);
            if (StartDriver.text(option, "可乐330ml") != null) {
                cola = option;
            }
        }
        assertEquals(5, options.getChildCount());
        assertNotNull(cola);

        // 点可乐：弹出数量加减，加到 2 件，点别处收起
        host.touch(cola);
        // The latest popup is taken as the quantity picker opened by the touch. The touch selects
        // the cola and one add makes it 2, which qty_tv must show after the popup closes.
        PopupWindow qty = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("点可乐弹出数量", qty);
        assertTrue(qty.isShowing());
        StartDriver.tap(qty.getContentView().findViewById(R.id.add_tv));
        // Dismissing the popup stands in for a tap elsewhere. The idle lets the cell redraw before
        // its quantity is read.
        qty.dismiss();
        host.idle(300);
        StartDriver.assertOnScreen(cola.findViewById(R.id.qty_rl));
        assertEquals("2", ((TextView) cola.findViewById(R.id.qty_tv)).getText().toString());

        StartDriver.assertOnScreen(combo.findViewById(R.id.add_tv));
        StartDriver.tap(combo.findViewById(R.id.add_tv));
        assertTrue("套餐进了购物车；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !GlobalState.checkoutContext.groupProducts.isEmpty(), 30000));
        GroupProduct group = GlobalState.checkoutContext.groupProducts.get(0);
        assertEquals("PROMOTION_COMBO", group.getGroupType());
        List<String> lines = lines(group.getGroupProducts());
        assertTrue(lines.toString(), lines.contains("巧克力x1") && lines.contains("可乐330mlx2") && lines.size() == 2);
        // The cart total is the combo price of 12.00, whatever its parts cost separately.
        assertEquals(0, new BigDecimal("12.00").compareTo(GlobalState.checkoutContext.sellingData.amount));
    }

    /**
     * 后台在首次下载前设好套餐“巧克力饮料套餐”；登录后选巧克力 1 件、可乐 2 瓶加进购物车，等它算好。
     */
    private MainActivity signInWithColaCombo() throws Exception {
        // Follows the same steps as the combo test without its layout checks. It also waits for
        // SellingManager.recalculating to clear, so callers start from a settled cart.
        server.getStore().addLater("SyncPromotionRule", "SyncPromotionOptionPackage", "SyncPromotionComboGroup", "SyncPromotionCombo");
        MainActivity main = host.signInIndustry(server.getStore(), 1);
        chooseCategory(main, "套餐");
        StartDriver.tap(cell(main, "巧克力饮料套餐"));
        assertTrue(host.await(() -> main.currentFragment instanceof ComboSelectFragment, 30000));
        host.idle(500);
        GridView options = (GridView) main.currentFragment.getView().findViewById(R.id.option_gv);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (StartDriver.text(options.getChildAt(i), "可乐330ml") != null) {
                host.touch(options.getChildAt(i));
            }
        }
        PopupWindow qty = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StartDriver.tap(qty.getContentView().findViewById(R.id.add_tv));
        qty.dismiss();
        host.idle(300);
        StartDriver.tap(main.currentFragment.getView().findViewById(R.id.add_tv));
        assertTrue("套餐进了购物车；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> !GlobalState.checkoutContext.groupProducts.isEmpty() && !SellingManager.recalculating, 30000));
        host.idle(300);
        return main;
    }

    /**
     * 点购物车第一行（套餐）打开改套餐，返回改套餐页。
     */
    private View editFirstCartLine(MainActivity main) throws Exception {
        ListView sale = (ListView) main.findViewById(R.id.sale_ls);
        KeyboardUtil.resetFastClick();
        // The click on cart row 0 comes right after the earlier taps. The fast-click state is
        // therefore cleared just before it.
        sale.performItemClick(sale.getChildAt(0), 0, sale.getAdapter().getItemId(0));
        assertTrue(host.await(() -> main.currentFragment instanceof ComboSelectFragment, 30000));
        host.idle(500);
        return main.currentFragment.getView();
    }

    /**
     * 名为 name x 数量（取整）的各行。
     */
    private static List<String> lines(List<Product> products) {
        // intValue drops the fraction, so 2.00 reads as "x2" but a weighed 1.25 would read as
        // "x1". These lines are only meant for whole-number combo parts.
        List<String> lines = new ArrayList<>();
        for (Product p : products) {
            lines.add(p.getSdkProduct().getName() + "x" + p.getQty().intValue());
        }
        return lines;
    }

    @Test
    public void comboInTheCartIsEditedAndAddedBack() throws Exception {
        MainActivity main = signInWithColaCombo();
        // 改购物车里的套餐：已选的巧克力和 2 瓶可乐都带进来，不改直接添加，回到收银，购物车里仍是这一份套餐
        StartDriver.tap(editFirstCartLine(main).findViewById(R.id.add_tv));
        // Three conditions must hold together: the edit page has closed, recalculation has
        // finished, and there is still exactly one combo.
        assertTrue("改好的套餐存回购物车；最后的提示：" + StartDriver.latestToast(), host.await(() ->
                !(main.currentFragment instanceof ComboSelectFragment) && !SellingManager.recalculating
                        && GlobalState.checkoutContext.groupProducts.size() == 1, 30000));
        List<String> lines = lines(GlobalState.checkoutContext.groupProducts.get(0).getGroupProducts());
        assertTrue(lines.toString(), lines.contains("巧克力x1") && lines.contains("可乐330mlx2") && lines.size() == 2);
    }

    @Test
    public void editedComboShortOfStockStaysInTheCart() throws Exception {
        // 可乐只剩 3 瓶：购物车里的套餐占 2 瓶，改套餐时再算一遍 2 瓶就不够了
        server.getStore().changeProductStock(6900000000028L, new BigDecimal("3"), true);
        MainActivity main = signInWithColaCombo();
        View edit = editFirstCartLine(main);
        // 添加两次：每次都提示可乐库存不足，原来那份套餐一直在购物车里
        for (int i = 0; i < 2; i++) {
            StartDriver.tap(edit.findViewById(R.id.add_tv));
            host.idle(300);
            assertEquals(main.getString(R.string.products_stock_not_enough, "可乐330ml"), StartDriver.latestToast());
            List<String> lines = lines(GlobalState.checkoutContext.sellingData.products);
            assertTrue(lines.toString(), lines.contains("巧克力x1") && lines.contains("可乐330mlx2") && lines.size() == 2);
        }
    }
}
