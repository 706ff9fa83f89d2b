/*
 * Robolectric tests of editing and adding products against the OwnServerRule store. The first test
 * keys a barcode on the search page and opens the edit page. It then opens and closes the unit and
 * picture panels, and picks a photo from a ContentProvider registered under MediaStore.AUTHORITY.
 * After marking a cropped cover, it expects two stored images, exactly one of them the cover,
 * whose bytes equal the file written through CoverGallery. The second test changes prices and the
 * point flag of two products, checks the server and local rows, sees a duplicate barcode refused,
 * then sells tissues at the new price. The third test builds ProductAddActivity directly with
 * account, token and checkout state set by hand. It submits a new product and pumps the main
 * looper until the local row appears and the barcode-guess request has been sent.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.cart.SellingManager;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.ImageEditFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PhotoPickerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 编辑商品：收银主页菜单“编辑商品”（25）打开搜索页，右边数字键盘输入条码后确定，只搜到一件时直接打开它的编辑页；
 * 编辑页的图片面板点“添加图片”从设备相册选一张图片、再从它裁出一张设为封面，两张回到面板上；面板确定后两张逐张传到服务器
 * （pos/v1/image/sendproductimage），裁出的那张标为封面（pos/v1/image/updateProductImage），面板关上。
 * 新增商品（ProductAddActivity）：点分类一栏在盖上来的分类列表里选分类，填好条码、名称、价格、库存，确定后提交到服务器
 * （auth/pad/products/insertorupdate/），服务器接受后商品写进本地 product 表（启用，属所选分类）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class ProductAddActivityTest {
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Shared UI driver; closePages closes the pages it opened after each test.
     */
    private final StartDriver host = new StartDriver(false);

    @After
    public void closePages() {
        host.closeAll();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void productKeyedOnTheEditSearchOpensForEditing() throws Exception {
        // The key ids are indexed by c - '0', so each barcode character picks its digit key; for
        // example, '6' maps to index 6, R.id.num_6.
        int[] digits = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7,
                R.id.num_8, R.id.num_9};
        MainActivity main = host.signInShopManager(server.getStore());
        main.handleMenuItem(25);
        // follow waits up to 10 s for the new activity and returns it; the later steps use its
        // views.
        ProductSearchActivity search = host.follow(ProductSearchActivity.class, 10000);
        for (char c : "6900000000028".toCharArray()) {
            View key = search.findViewById(digits[c - '0']);
            StartDriver.assertOnScreen(key);
            StartDriver.tap(key);
        }
        StartDriver.assertOnScreen(search.findViewById(R.id.keywordEt), search.findViewById(R.id.ok_btn),
                StartDriver.text((View) search.findViewById(R.id.clear_ib).getParent(), "清空"));
        StartDriver.tap(search.findViewById(R.id.ok_btn));
        ProductAddActivity edit = host.follow(ProductAddActivity.class, 10000);
        assertEquals("可乐330ml", ((EditText) edit.findViewById(R.id.name_et)).getText().toString());

        // 单位和图片各盖上一个面板：列表（图片一排）、确定和带字的关闭在窗口里；点关闭回到编辑页
        for (int[] ids : new int[][]{{R.id.unit_tv, R.id.unit_lv, R.id.close_ib}, {R.id.picture_mdf_ll, R.id.ll_picture_mdf, R.id.close_btn}}) {
            StartDriver.tap(edit.findViewById(ids[0]));
            host.idle(300);
            View panel = edit.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView();
            View close = panel.findViewById(ids[2]);
            StartDriver.assertOnScreen(panel.findViewById(ids[1]), panel.findViewById(R.id.ok_btn), close);
            assertEquals("关闭", StartDriver.visibleText((View) close.getParent()));
            StartDriver.tap(close);
            host.idle(300);
            assertTrue(edit.getSupportFragmentManager().findFragmentById(R.id.content_ll) == null);
        }

        // 图片面板的“添加图片”打开选择图片（相册里有一张图）：页头有标题，第一格是拍照，图片格子下是带字的勾，勾上的一格看得出选中
        File photo = new File(edit.getCacheDir(), "tea.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Must be set before the picker opens, because Gallery.query reads this static field for
        // the DATA column.
        Gallery.path = photo.getAbsolutePath();
        // Registers CoverGallery for the MediaStore authority, so the picker's image queries and
        // any later image insert under that authority reach this provider.
        Robolectric.setupContentProvider(CoverGallery.class, MediaStore.AUTHORITY);
        StartDriver.tap(edit.findViewById(R.id.picture_mdf_ll));
        host.idle(300);
        ViewGroup tiles = (ViewGroup) edit.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView()
                .findViewById(R.id.ll_picture_mdf);
        // At this point the last tile in the panel is the one that opens the photo picker.
        StartDriver.tap(tiles.getChildAt(tiles.getChildCount() - 1));
        PhotoPickerActivity picker = host.follow(PhotoPickerActivity.class, 10000);
        final RecyclerView photos = (RecyclerView) picker.findViewById(R.id.rv_photos);
        // Two children are expected: the camera cell at position 0 and the single gallery photo at
        // position 1.
        assertTrue("相册载入", host.await(() -> photos.getChildCount() == 2, 10000));
        View tick = photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_selected);
        int unchosen = StartDriver.ground(tick);
        StartDriver.assertOnScreen(StartDriver.text(picker.getWindow().getDecorView(), "选择图片"),
                StartDriver.text(photos.findViewHolderForAdapterPosition(0).itemView, "拍照"), tick,
                StartDriver.text((View) tick.getParent(), "选择"));
        StartDriver.tap(tick);
        host.idle(300);
        // The tick is looked up again through the view holder after the tap instead of reusing the
        // earlier reference.
        tick = photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_selected);
        assertTrue(tick.isSelected());
        assertTrue("选中看得出", unchosen != StartDriver.ground(tick));

        // 点图片打开查看页：勾旁写着“设为封面”；点它再点确定，裁出的封面图也选上；选择页点确定，两张图片回到图片面板，带字的删除
        StartDriver.tap(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo));
        View image = host.shown(picker, ImageEditFragment.class).getView();
        StartDriver.assertOnScreen(image.findViewById(R.id.checkbox), image.findViewById(R.id.cover_tv));
        assertEquals(edit.getString(R.string.cover_image_set), ((TextView) image.findViewById(R.id.cover_tv)).getText().toString());
        StartDriver.tap(image.findViewById(R.id.cover_tv));
        host.idle(300);
        StartDriver.tap(image.findViewById(R.id.ok_btn));
        host.idle(300);
        StartDriver.tap(picker.findViewById(R.id.ok_btn));
        host.follow(ProductAddActivity.class, 10000);
        View tile = tiles.getChildAt(0);
        StartDriver.assertOnScreen(tile.findViewById(R.id.iv_product_image), StartDriver.text(tile, "删除"));
        assertEquals(3, tiles.getChildCount());

        // 面板点确定：两张图片存到服务器这件商品下，裁出的那张是封面；面板关上
        StartDriver.tap(edit.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView().findViewById(R.id.ok_btn));
        // Waits up to 20 s because both uploads and the cover update must finish before the panel
        // closes.
        assertTrue("面板关上", host.await(() -> edit.getSupportFragmentManager().findFragmentById(R.id.content_ll) == null, 20000));
        // removeIf changes the list in place, keeping only entries whose isCover equals Integer 1.
        // One of two must remain, and its stored bytes must equal the file CoverGallery.insert
        // created.
        List<Map<String, Object>> kept = server.getStore().findProductImages("6900000000028");
        assertEquals(2, kept.size());
        kept.removeIf(img -> !Integer.valueOf(1).equals(img.get("isCover")));
        assertEquals(1, kept.size());
        assertArrayEquals(Files.readAllBytes(CoverGallery.added.toPath()), server.getStore().getFile((String) kept.get(0).get("path")));
    }

    @Test
    public void demoProductEditedFromTheMenuKeepsItsOwnUid() throws Exception {
        MainActivity main = host.signInShopManager(server.getStore());
        // 点“菜单”、点“编辑商品”，数字键打抽纸的条码确定：编辑页打开，积分一栏勾着、写着参与；售价改 9.9 确定，提示商品修改成功，页面关上回到搜索页
        host.openMenuItem(main, R.string.menu_product_edit);
        ProductSearchActivity search = host.follow(ProductSearchActivity.class, 10000);
        // Each openEdit call keys the barcode on the same search page and waits for a new edit
        // page.
        ProductAddActivity edit = openEdit(search, "6900000000066");
        assertEquals("参与", point(edit, false));
        assertEquals(main.getString(R.string.product_edit_success), savePrice(edit, "9.9"));
        host.follow(ProductSearchActivity.class, 10000);
        // 服务器上 uid 6900000000066 的售价是 9.9、仍参与积分；收银机上抽纸只有一行，9.9、参与积分
        assertEquals(0, new BigDecimal("9.9").compareTo(new BigDecimal(String.valueOf(server.getStore().findProductByBarcode("6900000000066").get("sellPrice")))));
        // The server row keeps uid 6900000000066, the same number as the barcode, after the edit.
        assertEquals(6900000000066L, ((Number) server.getStore().findProductByBarcode("6900000000066").get("uid")).longValue());
        // Exactly one local row named 抽纸 shows that the edit updated the existing row instead of
        // adding a second one.
        List<SdkProduct> tissues = ProductDao.getInstance().queryProducts("name=?", new String[]{"抽纸"});
        assertEquals(1, tissues.size());
        assertEquals(0, new BigDecimal("9.9").compareTo(tissues.get(0).getSellPrice()));
        assertEquals(1, ((Number) server.getStore().findProductByBarcode("6900000000066").get("isPoint")).intValue());
        assertEquals(Integer.valueOf(1), tissues.get(0).getIsPoint());

        // 苹果（七位条码 2000001）点掉积分（写着不参与）、改价 13.5：服务器上 uid 2000001 是 13.5、不参与积分，收银机上也是
        edit = openEdit(search, "2000001");
        // point(edit, true) toggles the box; the returned label confirms it now reads 不参与.
        assertEquals("不参与", point(edit, true));
        assertEquals(main.getString(R.string.product_edit_success), savePrice(edit, "13.5"));
        host.follow(ProductSearchActivity.class, 10000);
        assertEquals(0, new BigDecimal("13.5").compareTo(new BigDecimal(String.valueOf(server.getStore().findProductByBarcode("2000001").get("sellPrice")))));
        assertEquals(2000001L, ((Number) server.getStore().findProductByBarcode("2000001").get("uid")).longValue());
        assertEquals(0, ((Number) server.getStore().findProductByBarcode("2000001").get("isPoint")).intValue());
        assertEquals(Integer.valueOf(0), ProductDao.getInstance().queryProducts("name=?", new String[]{"苹果"}).get(0).getIsPoint());
        // 再打开苹果：积分不勾、写着不参与；改价 14 后服务器上仍不参与积分
        edit = openEdit(search, "2000001");
        assertEquals("不参与", point(edit, false));
        assertEquals(main.getString(R.string.product_edit_success), savePrice(edit, "14"));
        host.follow(ProductSearchActivity.class, 10000);
        assertEquals(0, ((Number) server.getStore().findProductByBarcode("2000001").get("isPoint")).intValue());

        // 抽纸的条码改成可乐的 6900000000028，等查条码的加载框过去再点确定：提示已存在相同条码的商品，编辑页不关，服务器上可乐不变
        edit = openEdit(search, "6900000000066");
        StartDriver.type(edit, R.id.number_et, "6900000000028");
        // Idles and then waits for any loading dialog to go, so the OK tap is not handled while
        // the barcode check is still open.
        host.idle(1500);
        assertTrue(host.await(() -> host.dialog(LoadingDialog.class) == null, 10000));
        StartDriver.tap(edit.findViewById(R.id.ok_btn));
        // The duplicate is refused on the client side: the toast shows the message, the page stays
        // open and the server's cola name is unchanged.
        assertEquals(main.getString(R.string.has_same_barcode_product), StartDriver.latestToast());
        assertTrue(!edit.isFinishing());
        assertEquals("可乐330ml", server.getStore().findProductByBarcode("6900000000028").get("name"));
        host.idle(300);
        StartDriver.tap(edit.findViewById(R.id.cancel_btn));
        host.follow(ProductSearchActivity.class, 10000);

        // 回收银页扫抽纸现金结账：上传的单据里抽纸 9.9
        StartDriver.tap(search.findViewById(R.id.back_iv));
        host.follow(MainActivity.class, 10000);
        // Scanning the tissue barcode and paying cash uploads one ticket; its first item must
        // carry the 9.9 set earlier.
        host.scan(main, "6900000000066");
        host.payCash(main);
        assertTrue("单据上传到服务器", host.await(() -> server.getStore().getTickets().size() == 1, 30000));
        Map<?, ?> item = (Map<?, ?>) ((List<?>) server.getStore().getTickets().get(0).get("ticketItems")).get(0);
        assertEquals(0, new BigDecimal("9.9").compareTo(new BigDecimal(String.valueOf(item.get("sellPrice")))));
    }

    /**
     * 搜索页数字键打条码、确定，打开编辑页。
     */
    private ProductAddActivity openEdit(ProductSearchActivity search, String barcode) throws Exception {
        // Same digit mapping as the first test; barcode must contain only the characters 0–9, or
        // the index falls outside the array.
        int[] digits = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7,
                R.id.num_8, R.id.num_9};
        for (char c : barcode.toCharArray()) {
            StartDriver.tap(search.findViewById(digits[c - '0']));
        }
        StartDriver.tap(search.findViewById(R.id.ok_btn));
        return host.follow(ProductAddActivity.class, 10000);
    }

    /**
     * 编辑页滑到积分一栏（tap 时点一下它的勾选框）：返回旁边写的参与/不参与，勾着时写参与。
     */
    private String point(ProductAddActivity edit, boolean tap) {
        CheckBox box = (CheckBox) edit.findViewById(R.id.point_cb);
        // With immediate set to true, the scroll happens without animation, so the checks that
        // follow see the box at its new position.
        box.requestRectangleOnScreen(new Rect(0, 0, box.getWidth(), box.getHeight()), true); // 页面往下滑到积分一栏
        StartDriver.assertOnScreen(box, edit.findViewById(R.id.point_tv));
        if (tap) {
            box.performClick(); // 勾选框没有点击监听，StartDriver.tap 会报没反应
        }
        String shown = ((TextView) edit.findViewById(R.id.point_tv)).getText().toString();
        // Ties the box to its label: checked if and only if the label reads 参与, so the returned
        // text also shows the box's state.
        assertEquals(box.isChecked(), "参与".equals(shown));
        return shown;
    }

    /**
     * 已打开的编辑页售价框填 price 点确定，返回加载框显示的结果。
     */
    private String savePrice(ProductAddActivity edit, String price) throws Exception {
        StartDriver.assertOnScreen(edit.findViewById(R.id.price_et), edit.findViewById(R.id.ok_btn));
        StartDriver.type(edit, R.id.price_et, price);
        StartDriver.tap(edit.findViewById(R.id.ok_btn));
        // A one-element array lets the lambda keep the last status view it saw. Once the dialog is
        // dismissed, the ternary keeps the earlier view, so a result shown just before dismissal
        // is still read.
        final TextView[] status = new TextView[1];
        assertTrue("加载框显示结果", host.await(() -> {
            LoadingDialog loading = host.dialog(LoadingDialog.class);
            status[0] = loading == null ? status[0] : (TextView) loading.getDialog().findViewById(R.id.status_tv);
            // Done once the text is no longer the in-progress string, whatever result it shows.
            return status[0] != null && !status[0].getText().toString().equals(edit.getString(R.string.add_product_ing));
        }, 20000));
        StartDriver.assertOnScreen(status[0]);
        return status[0].getText().toString();
    }

    /**
     * 设备相册（MediaStore 的图片表）：只有 path 这一张图片，在“商品图片”相册里。
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself; the test sets it before the
         * provider is registered.
         */
        public static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Map<String, Object> photo = new HashMap<>();
            photo.put(MediaStore.Images.Media._ID, 7001);
            photo.put(MediaStore.Images.Media.DATA, path);
            photo.put(MediaStore.Images.Media.BUCKET_ID, "7");
            photo.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "商品图片");
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                row.add(photo.get(column));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void newProductLandsInTheProductTableOnceTheServerAcceptsIt() throws Exception {
        // Builds the signed-in state by hand instead of going through host.signInShopManager.
        PosApplication.initAccountData();
        // 已登录的账号（令牌由服务器替身签发）
        ValririoAccount account = new ValririoAccount("demo", "demo123", true);
        // The session token is turned into JSON and parsed back, converting the store's token
        // object into a ValririoTocken.
        account.setValririoTocken(JsonUtil.getInstance().fromJson(
                JsonUtil.getInstance().toJson(server.getStore().openSession().toToken()), ValririoTocken.class));
        GlobalState.valririoAccount = account;
        ApiUrlConfig.extras.put("account", "demo");
        // 收银员登录后的收银状态（分类列表按收银模式查子分类）
        GlobalState.checkoutContext = new SellingManager();

        // The barcode also serves as the uid; asserting no row exists first proves the row found
        // later comes from this submit.
        long barcode = 6909876543210L;
        assertNull(ProductDao.getInstance().getProductByUid(barcode));
        // 所选分类已在本地（商品查询要连分类表）
        SdkCategory category = new SdkCategory(11L);
        category.setName("茶饮");
        category.setEnable(1);
        CategoryDao.getInstance().insertCategory(category);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductAddActivity.class);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // for the on-screen checks.
        ProductAddActivity activity = Robolectric.buildActivity(ProductAddActivity.class, intent).setup().get();
        StartDriver.assertOnScreen(activity.findViewById(R.id.number_et), activity.findViewById(R.id.name_et),
                activity.findViewById(R.id.category_tv), activity.findViewById(R.id.price_et),
                activity.findViewById(R.id.buy_price_et), activity.findViewById(R.id.stock_et),
                activity.findViewById(R.id.enable_cb), activity.findViewById(R.id.ok_btn));

        // 点分类：分类列表盖在页面上（content_ll），选“茶饮”后确定
        activity.findViewById(R.id.category_tv).performClick();
        // Running the main looper's pending tasks lets the category fragment transaction commit
        // before content_ll is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment picker = activity.getSupportFragmentManager().findFragmentById(R.id.content_ll);
        assertTrue("分类列表打开", picker instanceof PopupProductCategorySelector);
        ListView categories = (ListView) picker.getView().findViewById(R.id.supplier_list);
        View close = picker.getView().findViewById(R.id.close_ib);
        StartDriver.assertOnScreen(categories, picker.getView().findViewById(R.id.ok_btn), close);
        assertEquals("关闭", StartDriver.visibleText((View) close.getParent()));
        // Stays -1 if 茶饮 is missing; when several entries match, the last one wins.
        int tea = -1;
        for (int i = 0; i < categories.getCount(); i++) {
            if ("茶饮".equals(((SdkCategoryOption) categories.getItemAtPosition(i)).geteShopDisplayName())) {
                tea = i;
            }
        }
        categories.performItemClick(null, tea, tea);
        picker.getView().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("茶饮", ((TextView) activity.findViewById(R.id.category_tv)).getText().toString());
        Thread.sleep(250);

        ((EditText) activity.findViewById(R.id.number_et)).setText(String.valueOf(barcode));
        ((EditText) activity.findViewById(R.id.name_et)).setText("茉莉花茶");
        ((EditText) activity.findViewById(R.id.price_et)).setText("4.5");
        ((EditText) activity.findViewById(R.id.buy_price_et)).setText("2.8");
        ((EditText) activity.findViewById(R.id.stock_et)).setText("12");
        ((CheckBox) activity.findViewById(R.id.enable_cb)).setChecked(true);
        activity.findViewById(R.id.ok_btn).performClick();

        // 应答由 Volley 在主线程送到总线
        SdkProduct saved = null;
        // One deadline, 30 s from here, is shared by both polling loops, so they never wait longer
        // than that together.
        long end = System.currentTimeMillis() + 30000;
        // Each pass runs the main looper and then rereads the row, so a response delivered on the
        // main thread gets the chance to write it.
        while (saved == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            saved = ProductDao.getInstance().getProductByUid(barcode);
        }

        // 输入条码1秒后界面按条码查商品：等它应答完，界面的任务不留到下一个测试
        boolean guessed = false;
        // Checks the request log for the productguess call; the |= keeps guessed true once any log
        // line matches.
        while (!guessed && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : server.getRequestLog()) {
                guessed |= line.contains("auth/pad/productguess/get");
            }
        }
        // A last pause and looper run lets that call's reply be handled inside this test.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // Asserted only after both loops, so pending UI work is drained even when the save failed.
        assertNotNull("saved after the server accepted it", saved);
        assertEquals("茉莉花茶", saved.getName());
        assertEquals(0, new BigDecimal("4.5").compareTo(saved.getSellPrice()));
        assertEquals(0, new BigDecimal("12").compareTo(saved.getStock()));
        assertEquals(11L, saved.getSdkCategory().getUid());
    }

    /**
     * 相册加上应用存进来的图片（MediaStore.Images.Media.insertImage）：新的一行 7002，字节写进 openFile 给的文件 added。
     */
    public static class CoverGallery extends Gallery {
        /**
         * Static, so the test can read the created file after the provider has written it.
         */
        static File added;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new file is named by the DISPLAY_NAME the caller passed, and it sits in the
            // directory of the gallery photo.
            added = new File(new File(path).getParentFile(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            return ContentUris.withAppendedId(uri, 7002);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens added with the caller's mode string, so bytes written through this descriptor
            // end up in the file the test later compares.
            return ParcelFileDescriptor.open(added, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only uri 7002 gets the DATA path of added; any other uri gets the base gallery row.
            if (!"7002".equals(uri.getLastPathSegment())) {
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{added.getPath()});
            return cursor;
        }
    }
}
