/*
 * Drives the pet-shop screens through StartDriver after signInIndustry(store, 5), against the
 * rule's server. It checks what the store saved, what LoopbackPrinter received and how views sit
 * on screen. All tests share one driver. setUp opens a fresh LoopbackPrinter and saves
 * AppSettings.industryIndex. tearDown closes the driver, runs StartDriver.removePrinters, closes
 * the printer and restores the index. The tests book a boarding with a printed protocol, keep a
 * prepay across a server outage, edit only a pet's remark, and save care records with a photo
 * before listing vaccine reminders. sameLine checks that two views sit side by side in one row.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.stub.device.LoopbackPrinter;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.NetworkPrinter;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PhotoPickerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerPetDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.CustomerServiceFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.ServiceProjectDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.VaccineRemindFragment;
import cn.valririo.www.valririo_pos_android_new.activity.pet.AppointProductSearchFragment;
import cn.valririo.www.valririo_pos_android_new.activity.pet.PetAppointmentDetailActivity;
import cn.valririo.www.valririo_pos_android_new.activity.pet.PetAreaActivity;
import cn.valririo.www.valririo_pos_android_new.activity.pet.PetProtocolActivity;
import cn.valririo.www.valririo_pos_android_new.activity.pet.PopupPetSelector;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductAddActivityTest.Gallery;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.start.OwnServerRule;
import cn.valririo.www.valririo_pos_android_new.start.StartDriver;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 宠物寄养：宠物店收银主页菜单“宠物寄养”（case 21）打开 PetAreaActivity（restaurantArea 里 areaType 为 1 的区域，
 * 各区域未完成的预约数来自 countUnCompleteAppointmentByAreaNumber）；点空笼位 C1 打开寄养单，选会员（会员登录页按会员号查到张三，
 * 详情页“选择”带回会员和他的宠物）、选宠物“旺财”和可预约的项目，确定；addappomient 后服务器存下这条寄养（区域、笼位、宠物），
 * 寄养协议（pet_protocol）打到小票打印机（回环上的替身），回到区域页重新计数、查询（queryUnCompleteAppointmentByAreaNumber）后
 * C1 显示宠物和主人电话，区域显示已用 1/2。
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi")
public class PetBoardingJobTest {
    /**
     * Created with each test instance and closed in tearDown, so the tests never close it
     * themselves.
     */
    private final StartDriver host = new StartDriver(false);
    @Rule
    public final OwnServerRule server = new OwnServerRule();
    /**
     * Opened before each test and closed after it. The booking and care-record tests wait on its
     * received text.
     */
    private LoopbackPrinter printer;
    private int industry;

    @Before
    public void setUp() throws Exception {
        printer = new LoopbackPrinter();
        // Saved here because each test signs in with an industry; tearDown puts the static value
        // back.
        industry = AppSettings.industryIndex;
    }

    @After
    public void tearDown() throws Exception {
        // Order: close the screens first, then remove printers, then close LoopbackPrinter, and
        // restore the static industry index last.
        host.closeAll();
        StartDriver.removePrinters();
        printer.close();
        AppSettings.industryIndex = industry;
    }

    @Test
    public void petBookedIntoAnEmptyHouseIsKeptPrintedAndShownInTheArea() throws Exception {
        // 网口打印机地址（回环上的打印机替身）
        SettingsStore.setTableIp("127.0.0.1");
        // 收银员登录页的行业下拉框选“宠物”
        // 后台设好的寄养区域“猫舍”（areaType 1，两个笼位）和可预约的“抽纸”随首次下载到了本机
        MainActivity main = host.signInIndustry(server.getStore(), 5);

        // 店里接在收银机上的小票打印机（内置或 USB，这里没有）换成回环上的网口打印机：收小票打印机默认收的各类单据，含寄养协议
        PrintService.getInstance().addPrinter(new NetworkPrinter(0) {
            @Override
            public void addStartupTask() {
                addDefaultStartupTask();
            }
        });

        // 有侧边会员栏的宠物店主页：标题栏的消息中心整个在窗口里
        StartDriver.assertOnScreen(main.findViewById(R.id.msg_center_rl));
        // 侧边会员栏：键盘上输入手机号的前十位、确定，查到三位会员时一行一位（头像、姓名、电话、余额），点张三那一行，
        // 侧栏翻到张三的资料页，他成为这单的会员
        View side = main.findViewById(R.id.customer_side_vp);
        // Each digit key is found by the resource name num_ plus the character via getIdentifier,
        // with 100 ms of idling before each tap. Ten digits are entered, a prefix shared by three
        // members.
        StartDriver.tap(side.findViewById(R.id.keyword_tv));
        for (char c : "1390000000".toCharArray()) {
            host.idle(100);
            StartDriver.tap(side.findViewById(main.getResources().getIdentifier("num_" + c, "id", main.getPackageName())));
        }
        host.idle(100);
        // 输入框旁的清空随输入出现，写着“清空”；键盘上的系统键盘键写着“键盘”
        StartDriver.assertOnScreen(side.findViewById(R.id.clear_iv), StartDriver.text((View) side.findViewById(R.id.clear_iv).getParent(), "清空"),
                StartDriver.text((View) side.findViewById(R.id.num_sys_keyboard).getParent(), "键盘"));
        // 收起键盘的“关闭”是蓝底白字：这里不支持人脸，按钮 INVISIBLE，白字落在白底上跟它一起看不见
        assertEquals(View.INVISIBLE, side.findViewById(R.id.num_close).getVisibility());
        // The label is checked for white even though its button is INVISIBLE.
        assertEquals(Color.WHITE, StartDriver.text((View) side.findViewById(R.id.num_close).getParent(), "关闭").getCurrentTextColor());
        StartDriver.tap(side.findViewById(R.id.num_ok));
        final ListView found = (ListView) side.findViewById(R.id.main_customer_list);
        // The list must reach exactly three rows; more or fewer matches fail the wait.
        assertTrue("列出三位会员；最后的提示：" + StartDriver.latestToast(), host.await(() -> found.getChildCount() == 3, 20000));
        View first = found.getChildAt(0);
        TextView firstName = (TextView) first.findViewById(R.id.name_tv);
        assertEquals("张三", firstName.getText().toString());
        StartDriver.assertOnScreen(first.findViewById(R.id.customer_icon_iv), firstName, first.findViewById(R.id.phone_tv),
                first.findViewById(R.id.balance_tv), found.getChildAt(2));
        // The name, phone and balance must share the row.
        sameLine(firstName, first.findViewById(R.id.phone_tv));
        sameLine(firstName, first.findViewById(R.id.balance_tv));
        host.touch(first);
        // 会员页的姓名（搜索结果行里也有 name_tv）
        final TextView name = (TextView) ((View) side.findViewById(R.id.customer_ni).getParent()).findViewById(R.id.name_tv);
        // Both the page name and loginMember must be set, so the boarding that follows starts with
        // this member already chosen.
        assertTrue("侧栏显示会员；页面上是：" + StartDriver.visibleText(side) + "；最后的提示：" + StartDriver.latestToast(), host.await(() ->
                "张三".contentEquals(name.getText()) && GlobalState.checkoutContext.sellingData.loginMember != null, 20000));
        // 侧栏翻到会员页（翻页动画随设备绘制的帧前进，这里只看翻到了哪一页）
        assertEquals(1, ((ViewPager) side).getCurrentItem());
        assertEquals("张三", GlobalState.checkoutContext.sellingData.loginMember.getName());
        // Menu item 21 opens the area activity, which the driver follows for up to 10 seconds.
        main.handleMenuItem(21);
        final PetAreaActivity areas = host.follow(PetAreaActivity.class, 10000);
        final GridView houses = (GridView) areas.findViewById(R.id.grid);
        // The adapter must exist and hold the area's two cages.
        assertTrue("区域页显示笼位；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 2, 20000));
        // 笼位排成网格：C2 在 C1 右边
        host.idle(100);
        // Equal tops for cells 0 and 1 show that the two cages share a grid row.
        assertEquals(houses.getChildAt(0).getTop(), houses.getChildAt(1).getTop());
        // 空笼位写着“新增寄养”
        StartDriver.assertOnScreen(StartDriver.text(houses.getChildAt(0), "新增寄养"));
        // Position 0 is the empty C1; the detail title joins area and cage with a dash.
        houses.performItemClick(null, 0, 0);
        PetAppointmentDetailActivity detail = host.follow(PetAppointmentDetailActivity.class, 10000);
        assertEquals("猫舍-C1", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());

        StartDriver.assertOnScreen(detail.findViewById(R.id.input_customer_phone_ll), detail.findViewById(R.id.choose_pet_project_ll),
                detail.findViewById(R.id.close_btn));
        // 会员、宠物、项目、商品、开始和结束时间各行的行尾写着“选择”
        for (int row : new int[]{R.id.input_customer_phone_ll, R.id.chooset_pet_ll, R.id.choose_pet_project_ll, R.id.choose_pet_product_ll,
                R.id.start_datetime_ll, R.id.end_datetime_ll}) {
            StartDriver.assertOnScreen(StartDriver.text(detail.findViewById(row), "选择"));
        }
        // 选会员：按会员号查到一位时直接到详情页，点“选择”
        StartDriver.tap(detail.findViewById(R.id.input_customer_phone_ll));
        CustomerLoginFragment login = host.current(detail, CustomerLoginFragment.class);
        EditText input = (EditText) login.getView().findViewById(R.id.input_et);
        input.setText("M0001");
        // Enter is sent as a down-and-up pair. The single match opens the member detail without a
        // result list.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        CustomerDetailFragment member = host.current(detail, CustomerDetailFragment.class);
        // 会员页宠物一行的“新增”（新增宠物）
        StartDriver.assertOnScreen(StartDriver.text(member.getView().findViewById(R.id.customer_pets_ll), "新增"));
        // Choosing the member hands it back to the booking and opens that member's pet selector.
        StartDriver.tap(member.getView().findViewById(R.id.choose_ll));
        // 带回会员后打开他的宠物列表，选“旺财”
        PopupPetSelector pets = host.current(detail, PopupPetSelector.class);
        ListView petList = (ListView) pets.getView().findViewById(R.id.pet_list);
        StartDriver.assertOnScreen(pets.getView().findViewById(R.id.back_tv), pets.getView().findViewById(R.id.clear_ib), petList,
                pets.getView().findViewById(R.id.add_btn));
        assertEquals(1, petList.getAdapter().getCount());
        // 列头下每只宠物一行：宠物名、宠物类型、性别
        View pet = petList.getChildAt(0);
        StartDriver.assertOnScreen(StartDriver.text(pets.getView(), "宠物名"), StartDriver.text(pets.getView(), "宠物类型"),
                StartDriver.text(pets.getView(), "性别"), pet);
        TextView petName = StartDriver.text(pet, "旺财");
        // Equal tops put the name, type and sex on one row.
        assertEquals(petName.getTop(), pet.findViewById(R.id.ctg_tv).getTop());
        assertEquals(petName.getTop(), StartDriver.text(pet, "男").getTop());
        // At the mdpi qualifier one dp is one pixel, so a 48-pixel height is 48 dp.
        assertTrue("一行至少 48dp 高", pet.getHeight() >= 48);
        petList.performItemClick(null, 0, 0);
        // The idle lets the selector close and the chosen pet reach the booking form.
        host.idle(700);
        assertEquals("旺财", ((TextView) detail.findViewById(R.id.pet_name_tv)).getText().toString());

        // 寄养项目：在可预约的商品里选“抽纸”
        StartDriver.tap(detail.findViewById(R.id.choose_pet_project_ll));
        AppointProductSearchFragment search = host.current(detail, AppointProductSearchFragment.class);
        ListView products = (ListView) search.getView().findViewById(R.id.product_list);
        StartDriver.assertOnScreen(search.getView().findViewById(R.id.close_ib), search.getView().findViewById(R.id.clear_ib), products);
        // The product is picked by name, so the choice does not depend on its position in the
        // list.
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            if ("抽纸".equals(((SdkProduct) products.getAdapter().getItem(i)).getName())) {
                products.performItemClick(null, i, 0);
                break;
            }
        }
        host.idle(700);
        ((EditText) detail.findViewById(R.id.remark_et)).setText("每天喂两次");
        StartDriver.tap(detail.findViewById(R.id.ok_btn));

        // Up to 30 seconds for exactly one appointment in the store.
        assertTrue("服务器存下寄养；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getAppointments().size() == 1, 30000));
        Map<String, Object> kept = server.getStore().getAppointments().get(0);
        assertEquals("张三", kept.get("customerName"));
        assertEquals("旺财", kept.get("serviceObjectName"));
        // Area and cage numbers are those of C1 in the downloaded area, so the booking carries the
        // cage that was tapped.
        assertEquals(9701L, kept.get("areaNumber"));
        assertEquals(9711L, kept.get("markNumber"));
        assertEquals(1L, kept.get("appointmentType"));
        assertEquals("每天喂两次", kept.get("remarks"));

        // 寄养协议打到小票打印机
        assertTrue("寄养协议；打印机收到：" + printer.printedText(), printer.awaitText("寄养协议", 20000));
        assertTrue(printer.awaitText("旺财", 10000));
        String protocol = printer.printedText();
        // The protocol must also hold the member's name, phone and the shop name. Passing it as
        // the message shows the whole text if it fails.
        assertTrue(protocol, protocol.contains("张三") && protocol.contains("13900000001") && protocol.contains("演示便利店"));

        // 回到区域页：C1 显示旺财和主人电话，区域已用 1/2
        host.follow(PetAreaActivity.class, 20000);
        final ListView areaList = (ListView) areas.findViewById(R.id.area_ls);
        final View[] cell = new View[1];
        // The cell is rebuilt from the adapter on each pass, so it reflects fresh data even before
        // the grid redraws. It is kept in cell[0] for the phone check.
        assertTrue("C1 显示寄养的宠物；页面上是：" + StartDriver.visibleText(areas), host.await(() -> {
            cell[0] = houses.getAdapter().getView(0, null, houses);
            return "旺财".equals(((TextView) cell[0].findViewById(R.id.name_tv)).getText().toString());
        }, 20000));
        assertEquals("13900000001", ((TextView) cell[0].findViewById(R.id.tel_tv)).getText().toString());
        View row = areaList.getAdapter().getView(0, null, areaList);
        // Used and total are separate views, showing 1 and /2 for one of two cages in use.
        assertEquals("1", ((TextView) row.findViewById(R.id.used_tv)).getText().toString());
        assertEquals("/2", ((TextView) row.findViewById(R.id.all_tv)).getText().toString());

        // 再点 C1 打开这条寄养：“修改”后删掉项目“抽纸”，再“取消”，单上仍是存下的项目“抽纸”
        houses.performItemClick(null, 0, 0);
        PetAppointmentDetailActivity booked = host.follow(PetAppointmentDetailActivity.class, 10000);
        ViewGroup projects = (ViewGroup) booked.findViewById(R.id.pet_project_pl);
        assertEquals(1, projects.getChildCount());
        // After modify, removing the only project empties the list. Cancel must rebuild it from
        // the saved booking, giving one project named as before.
        StartDriver.tap(booked.findViewById(R.id.mdf_btn));
        host.idle(100);
        StartDriver.tap(projects.getChildAt(0).findViewById(R.id.iv_close));
        assertEquals(0, projects.getChildCount());
        host.idle(100);
        StartDriver.tap(booked.findViewById(R.id.cancel_btn));
        assertEquals(1, projects.getChildCount());
        assertEquals("抽纸", ((TextView) projects.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        host.idle(100);
        StartDriver.tap(booked.findViewById(R.id.close_btn));
        host.follow(PetAreaActivity.class, 10000);

        // 区域页的“寄养协议”打开协议页：正文、关闭、保存在窗口里
        StartDriver.tap(areas.findViewById(R.id.daily_statement_tv));
        PetProtocolActivity agreement = host.follow(PetProtocolActivity.class, 10000);
        StartDriver.assertOnScreen(agreement.findViewById(R.id.protocolEd), agreement.findViewById(R.id.closeBtn),
                agreement.findViewById(R.id.cancelBtn), agreement.findViewById(R.id.saveBtn));
    }

    @Test
    public void prepayTakenForABoardingTheServerMissedIsNotTakenAgain() throws Exception {
        // Same sign-in and route to the empty C1 as the first test, without the side-bar member
        // search.
        MainActivity main = host.signInIndustry(server.getStore(), 5);
        main.handleMenuItem(21);
        PetAreaActivity areas = host.follow(PetAreaActivity.class, 10000);
        final GridView houses = (GridView) areas.findViewById(R.id.grid);
        assertTrue("区域页显示笼位", host.await(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 2, 20000));
        houses.performItemClick(null, 0, 0);
        final PetAppointmentDetailActivity detail = host.follow(PetAppointmentDetailActivity.class, 10000);
        // 会员张三、宠物旺财、项目抽纸，预付金 10
        StartDriver.tap(detail.findViewById(R.id.input_customer_phone_ll));
        EditText input = (EditText) host.current(detail, CustomerLoginFragment.class).getView().findViewById(R.id.input_et);
        input.setText("M0001");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        StartDriver.tap(host.current(detail, CustomerDetailFragment.class).getView().findViewById(R.id.choose_ll));
        ((ListView) host.current(detail, PopupPetSelector.class).getView().findViewById(R.id.pet_list)).performItemClick(null, 0, 0);
        host.idle(700);
        StartDriver.tap(detail.findViewById(R.id.choose_pet_project_ll));
        ListView products = (ListView) host.current(detail, AppointProductSearchFragment.class).getView().findViewById(R.id.product_list);
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            if ("抽纸".equals(((SdkProduct) products.getAdapter().getItem(i)).getName())) {
                products.performItemClick(null, i, 0);
                break;
            }
        }
        host.idle(700);
        ((EditText) detail.findViewById(R.id.input_prepayamount_et)).setText("10");
        StartDriver.tap(detail.findViewById(R.id.ok_btn));
        // 现金收下预付金时服务器宕机：寄养没有存上
        PayFragment pay = host.current(detail, PayFragment.class);
        host.choosePayMethod(pay, SdkCustomerPayMethod.CODE_CASH);
        // The server stops after cash is chosen and before payment is confirmed, so the money is
        // taken locally while the save fails.
        server.stopServer();
        // The earlier toast is kept. String.valueOf turns a null toast into the text null, so the
        // comparison still works when no toast has shown yet.
        final String before = StartDriver.latestToast();
        StartDriver.tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        // The wait ends once the pay page has gone and a different toast has appeared.
        assertTrue("提示没有存上", host.await(() -> !(detail.currentFragment instanceof PayFragment)
                && !String.valueOf(before).equals(String.valueOf(StartDriver.latestToast())), 30000));
        // 服务器回来后再点确定：不再收一次预付金，寄养带着收下的 10 存上，预付金只记一笔
        server.restartServer();
        host.idle(700);
        // The second confirm must save without opening the pay page again.
        StartDriver.tap(detail.findViewById(R.id.ok_btn));
        assertTrue("服务器存下寄养；页面上是：" + StartDriver.visibleText(detail) + "；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getAppointments().size() == 1, 20000));
        // Exactly one prepay payment of 10 after both confirms shows the second save reused the
        // first payment.
        assertEquals(1, GlobalState.cashierData.getPrepayPayments().size());
        assertEquals(0, new BigDecimal("10").compareTo(GlobalState.cashierData.getPrepayPayments().get(0).getAmount()));
    }

    @Test
    public void editingOnlyAPetsRemarkKeepsItsBirthday() throws Exception {
        MainActivity main = host.signInIndustry(server.getStore(), 5);
        // 会员 → 张三 → 宠物 → 旺财，编辑，只改备注，确定
        host.idle(700);
        StartDriver.tap(main.findViewById(R.id.customer_rl));
        EditText input = (EditText) host.shown(main, CustomerLoginFragment.class).getView().findViewById(R.id.input_et);
        input.setText("M0001");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        CustomerDetailFragment member = host.shown(main, CustomerDetailFragment.class);
        // The pet row is picked from the recycler by its text.
        StartDriver.tap(StartDriver.item((RecyclerView) member.getView().findViewById(R.id.customer_pets_recyclerview), "旺财"));
        View pet = host.shown(main, CustomerPetDetailFragment.class).getView();
        StartDriver.tap(pet.findViewById(R.id.customer_pet_edit_btn));
        host.idle(700);
        ((EditText) pet.findViewById(R.id.customer_pet_detail_remark_tv)).setText("怕打雷");
        StartDriver.tap(pet.findViewById(R.id.customer_pet_confirm_btn));
        // The wait reads the first pet the store holds for customer 3001 until its remark is the
        // new one.
        assertTrue("服务器存下备注；页面上是：" + StartDriver.visibleText(pet) + "；最后的提示：" + StartDriver.latestToast(), host.await(() ->
                "怕打雷".equals(server.getStore().findCustomerPets(3001).get(0).get("remark")), 20000));
        // 生日仍是原来的日期，没有带上页面上显示的年龄
        assertEquals("2024-05-01", server.getStore().findCustomerPets(3001).get(0).get("petBirthDay"));
    }

    @Test
    public void careRecordIsSavedPrintedAndVaccineRemindersListed() throws Exception {
        SettingsStore.setTableIp("127.0.0.1");
        MainActivity main = host.signInIndustry(server.getStore(), 5);
        PrintService.getInstance().addPrinter(new NetworkPrinter(0) {
            @Override
            public void addStartupTask() {
                addDefaultStartupTask();
            }
        });
        // 侧边会员栏查到张三，点“消费记录”
        View side = main.findViewById(R.id.customer_side_vp);
        StartDriver.tap(side.findViewById(R.id.keyword_tv));
        // All eleven digits this time, so the side bar reaches the member page that has the
        // records link.
        for (char c : "13900000001".toCharArray()) {
            host.idle(100);
            StartDriver.tap(side.findViewById(main.getResources().getIdentifier("num_" + c, "id", main.getPackageName())));
        }
        host.idle(100);
        StartDriver.tap(side.findViewById(R.id.num_ok));
        final View records = side.findViewById(R.id.record_tv);
        // The link showing means the member page is up.
        assertTrue("侧栏显示会员；最后的提示：" + StartDriver.latestToast(), host.await(records::isShown, 20000));
        host.idle(700);
        StartDriver.tap(records);
        CustomerServiceFragment service = host.shown(main, CustomerServiceFragment.class);
        StartDriver.tap(service.getView().findViewById(R.id.new_btn));

        // 新增护理记录：每项名称在左、内容在右，下次回访时间点它选，照片一格“添加图片”，底部“打印”的勾、取消、保存
        View page = host.shown(main, ServiceProjectDetailFragment.class).getView();
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.record_detail_rv);
        // By child order, row 0 is the next-visit time and row 1 the nursing content.
        View time = rows.getChildAt(0);
        View nursing = rows.getChildAt(1);
        TextView addPhoto = StartDriver.text(page, "添加图片");
        StartDriver.assertOnScreen(time.findViewById(R.id.type_tv), time.findViewById(R.id.time_tv), nursing.findViewById(R.id.type_tv),
                nursing.findViewById(R.id.content_et), addPhoto, page.findViewById(R.id.print_cb), StartDriver.text(page, "打印"),
                page.findViewById(R.id.save_btn));
        assertEquals("选择时间", ((TextView) time.findViewById(R.id.time_tv)).getHint().toString());
        View label = nursing.findViewById(R.id.type_tv);
        View field = nursing.findViewById(R.id.content_et);
        // The label ends at or before the field starts, and their vertical ranges overlap.
        assertTrue("名称在内容左边的同一行", label.getRight() <= field.getLeft() && label.getTop() < field.getBottom()
                && field.getTop() < label.getBottom());
        // At mdpi, 72 pixels is 72 dp.
        assertTrue("添加图片一格 72dp", addPhoto.getHeight() >= 72);
        EditText content = (EditText) nursing.findViewById(R.id.content_et);
        content.requestFocus();
        content.setText("洗澡");
        // Ticking print makes this save also print the record.
        StartDriver.tap(page.findViewById(R.id.print_cb));
        host.idle(700);
        StartDriver.tap(page.findViewById(R.id.save_btn));
        assertTrue("服务器存下护理记录；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getServiceProjects().size() == 1, 20000));
        // The typed content becomes the record title, saved for customer 3001.
        assertEquals("洗澡", server.getStore().getServiceProjects().get(0).get("title"));
        assertEquals(3001L, server.getStore().getServiceProjects().get(0).get("customerUid"));
        // 勾着“打印”：护理记录打到小票打印机
        assertTrue("护理记录小票；打印机收到：" + printer.printedText(), printer.awaitText("洗澡", 20000));

        // 存好后页面关上；再新增一条带照片的
        final View saved = page;
        // The saved page must detach before the next record is started from the list page.
        assertTrue("护理记录页关上", host.await(() -> !saved.isAttachedToWindow(), 20000));
        StartDriver.tap(host.shown(main, CustomerServiceFragment.class).getView().findViewById(R.id.new_btn));
        page = host.shown(main, ServiceProjectDetailFragment.class).getView();
        content = (EditText) ((RecyclerView) page.findViewById(R.id.record_detail_rv)).getChildAt(1).findViewById(R.id.content_et);
        content.requestFocus();
        content.setText("剪指甲");
        // 点“添加图片”，在相册里勾上一张、确定：照片一格带“删除”，排在“添加图片”前
        File photo = new File(main.getCacheDir(), "bath.jpg");
        // A 64 by 48 RGB JPEG is written to the cache dir, and its path is handed to Gallery.
        // Gallery is then registered as the MediaStore provider, so the picker lists this file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        host.touch(StartDriver.text(page, "添加图片"));
        PhotoPickerActivity picker = host.follow(PhotoPickerActivity.class, 10000);
        final RecyclerView photos = (RecyclerView) picker.findViewById(R.id.rv_photos);
        // The picker is loaded once it shows two tiles; the tile at adapter position 1 is selected
        // below.
        assertTrue("相册载入", host.await(() -> photos.getChildCount() == 2, 10000));
        StartDriver.tap(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.v_selected));
        host.idle(300);
        StartDriver.tap(picker.findViewById(R.id.ok_btn));
        // After OK the main activity is in front again with the record page.
        host.follow(MainActivity.class, 10000);
        ViewGroup tiles = (ViewGroup) page.findViewById(R.id.ll_picture_mdf);
        // Two tiles: the chosen photo, then the add tile after it.
        assertEquals(2, tiles.getChildCount());
        StartDriver.assertOnScreen(tiles.getChildAt(0).findViewById(R.id.iv_product_image), StartDriver.text(tiles.getChildAt(0), "删除"),
                StartDriver.text(tiles.getChildAt(1), "添加图片"));
        StartDriver.tap(page.findViewById(R.id.save_btn));
        assertTrue("服务器存下带照片的护理记录；最后的提示：" + StartDriver.latestToast(),
                host.await(() -> server.getStore().getServiceProjects().size() == 2, 20000));
        Map<String, Object> record = server.getStore().getServiceProjects().get(1);
        assertEquals("剪指甲", record.get("title"));
        // 照片传到了图片存储，记录带着它的地址
        List<?> images = (List<?>) record.get("images");
        assertEquals(1, images.size());
        Map<?, ?> image = (Map<?, ?>) images.get(0);
        // The full URL must end with the stored path, and the bytes the store holds for that path
        // must equal the JPEG written above.
        assertTrue(String.valueOf(image.get("imgFullUrl")), String.valueOf(image.get("imgFullUrl")).endsWith((String) image.get("imgPath")));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.getStore().getFile((String) image.get("imgPath")));

        // 存好后这页也关上，才回到消费记录；疫苗提醒：列头下一行一条（日期、宠物、疫苗）
        final View second = page;
        // The second page must also detach before the list page is used again.
        assertTrue("带照片的护理记录页关上", host.await(() -> !second.isAttachedToWindow(), 20000));
        host.shown(main, CustomerServiceFragment.class);
        // 单选钮没有点击监听（performClick 返回 false），点它切换到疫苗提醒
        View vaccineTab = service.getView().findViewById(R.id.vaccine_rb);
        StartDriver.assertOnScreen(vaccineTab);
        vaccineTab.performClick();
        final VaccineRemindFragment vaccines = host.shown(service, VaccineRemindFragment.class);
        final RecyclerView reminders = (RecyclerView) vaccines.getView().findViewById(R.id.record_list);
        // The result is kept so the failure message can add the visible text and the logged
        // NeedRemind requests.
        boolean listed = host.await(() -> reminders.getChildCount() > 0 && StartDriver.visibleText(reminders.getChildAt(0)).contains("旺财"), 20000);
        assertTrue("列出疫苗提醒；页面上是：" + StartDriver.visibleText(vaccines.getView()) + "；最后的提示：" + StartDriver.latestToast()
                + "；提醒请求：" + server.getRequestLog().stream().filter(r -> r.contains("NeedRemind")).collect(Collectors.toList()), listed);
        View reminder = reminders.getChildAt(0);
        StartDriver.assertOnScreen(StartDriver.text(vaccines.getView(), "日期"), StartDriver.text(vaccines.getView(), "宠物"),
                StartDriver.text(vaccines.getView(), "疫苗"), reminder.findViewById(R.id.date_tv), reminder.findViewById(R.id.pet_tv),
                reminder.findViewById(R.id.vaccine_tv));
        sameLine(reminder.findViewById(R.id.date_tv), reminder.findViewById(R.id.pet_tv));
        sameLine(reminder.findViewById(R.id.date_tv), reminder.findViewById(R.id.vaccine_tv));
        // The date cell shows the full date and time string from the reminder.
        assertEquals("2027-01-05 10:00:00", ((TextView) reminder.findViewById(R.id.date_tv)).getText().toString());
    }

    /**
     * 同一行里并排的两个值：在同一个父视图里，上下有重叠，一个在另一个右边。
     */
    private static void sameLine(View left, View right) {
        // Same parent, overlapping vertical ranges (each top above the other's bottom), and the
        // left view ending at or before the right one starts.
        assertTrue("同一行并排", left.getParent() == right.getParent() && left.getTop() < right.getBottom()
                && right.getTop() < left.getBottom() && left.getRight() <= right.getLeft());
    }
}
