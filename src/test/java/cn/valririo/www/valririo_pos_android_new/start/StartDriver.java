/*
 * Runs the real app under Robolectric the way a device would. It keeps a stack of activity
 * controllers: open builds a page from an Intent, and transition reacts to pages the app starts or
 * finishes, pausing, stopping and destroying the others in Android's order. idle moves the
 * simulated clock in small steps while sleeping in real time, and calls runServices each step so
 * the app's startService, stopService and stopSelf requests create, start and destroy one instance
 * per service class. Binders registered at launch pass bindService connections to that same
 * instance's onBind. The sign-in, scan, pay and member helpers are built on tap, type, await and
 * follow, and closeAll tears all of it down between tests.
 */
package cn.valririo.www.valririo_pos_android_new.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.stub.server.DemoServer;
import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerDetailFragment;
import cn.valririo.www.valririo_pos_android_new.activity.customer.CustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.AccountLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.CashierLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.IndustrySelectorActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.RevolvingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.WelcomeActivity;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动的宿主：在 Robolectric 里像设备一样运行应用。启动服务器替身，授予权限，从清单的启动页开始，
 * 应用自己打开哪个页面就按那个 Intent 建立哪个页面（前一个页面暂停、停止，已 finish 的销毁），
 * 每个页面存一张 PNG（target/start/）并打印其上可见的文字。应用启动（startService）的本应用服务由宿主建立并交给
 * onStartCommand，应用停止它（stopService、stopSelf）时销毁它，像系统一样每个服务只有一个实例；应用绑定（bindService）
 * 本应用服务时，连接收到的是这个实例 onBind 的返回。
 */
public class StartDriver {
    /**
     * The start.dir system property overrides the folder; target/start is used otherwise.
     */
    public static final File SHOT_DIR = new File(System.getProperty("start.dir", "target/start"));
    /**
     * 收银员登录后的主页（ActivityNavigator.launchHome 在没有 .entry 动作时打开它）
     */
    public static final String HOME = "cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity";

    /**
     * Set only when startServer had to start a stub itself; it lives for the whole JVM and is
     * never stopped here.
     */
    private static DemoServer server;
    /**
     * 正在运行的服务（按类名），测试之间不留：closeAll 时销毁
     */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Incremented for each onStartCommand and never reset, so start ids keep rising across tests
     * in one JVM.
     */
    private static int startId;

    /**
     * Controller of the page on top; null before launch and after closeAll, so current() and the
     * helpers that read it need a launched page.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Every live page in the order it was opened; finishAndDestroy removes entries, and transition
     * uses the second-last entry as the page below.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final boolean print;

    public StartDriver(boolean print) {
        this.print = print;
    }

    /**
     * 服务器替身在本机回环上启动一次（同一 JVM 里共用），应用的所有服务器地址经 valririo.server 指向它。
     */
    public static synchronized String startServer() throws IOException {
        // A set property, whether from OwnServerRule or an earlier call, is reused as is.
        // synchronized keeps two callers from both seeing null and starting two stubs.
        String url = System.getProperty(HttpConfig.SERVER_PROPERTY);
        if (url == null) {
            server = new DemoServer();
            server.start(0);
            url = server.getBaseUrl();
            System.setProperty(HttpConfig.SERVER_PROPERTY, url);
        }
        return url;
    }

    /**
     * 像设备上的用户在系统弹窗里点“允许”一样，授予清单里申请的全部权限和悬浮窗权限。
     */
    public static void grantDevicePermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions, which is null when the manifest asks for
        // none.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        ShadowSettings.setCanDrawOverlays(true);
        // 应用在授予之前已建好；像设备上经权限页授予后那样（WelcomeActivity），应用重建目录和图片加载器
        PosApplication.getInstance().reloadConfig();
    }

    /**
     * 点桌面图标：清单里 MAIN/LAUNCHER 的页面。
     */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when no activity declares MAIN/LAUNCHER.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new AssertionError("清单里没有启动页");
        }
        // Registered before the first page exists, so a bindService from its onCreate already gets
        // a binder.
        bindServicesAsDeclared(app);
        return open(intent);
    }

    /**
     * Robolectric 交给绑定连接的是事先为这个 Intent 登记的 binder（没有登记是 null）：清单里的每个本应用服务登记一个
     * binder，连接用到它时转给服务的 onBind 返回的那个（服务没有在运行就像系统一样先建立它）。
     */
    private static void bindServicesAsDeclared(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo declared : info.services) {
            final Intent intent = new Intent().setClassName(app, declared.name);
            // Each binder is a proxy: the connection gets it, and every call on it reaches the
            // service's own onBind result.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), new Binder() {
                private ServiceController<? extends Service> service;
                private IBinder bound;

                // Looks up the running instance each time and creates it if needed. If the
                // instance changed since the last call (destroyed and rebuilt), onBind is called
                // again on the new one; otherwise the cached binder is reused.
                private IBinder bound() {
                    ServiceController<? extends Service> c = running(intent);
                    if (c != service) {
                        service = c;
                        bound = c.get().onBind(intent);
                    }
                    return bound;
                }

                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    // In-process callers get the service's real interface object this way; null
                    // when onBind returned null.
                    return bound() == null ? null : bound().queryLocalInterface(descriptor);
                }

                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    // Any transaction not served through queryLocalInterface is passed on to the
                    // bound binder unchanged.
                    return bound().transact(code, data, reply, flags);
                }
            });
        }
    }

    /**
     * 按 Intent 建立页面，生命周期与 Android 相同：新页面 create/start/resume 并取得窗口焦点，前一个页面停止，
     * 已 finish 的页面销毁。
     */
    public Activity open(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            // An implicit Intent is resolved to a component first; still null after that means no
            // page takes it.
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        if (intent.getComponent() == null) {
            throw new AssertionError("没有页面处理 " + intent);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> previous = current;
        // A page that is already finishing is not paused here; settle then destroys it, with
        // finishAndDestroy doing pause, stop and destroy.
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent);
        current = next;
        stack.add(next);
        // setup runs create, start, postCreate, resume and visible; window focus is given after
        // that.
        next.setup();
        next.windowFocusChanged(true);
        // The previous page is stopped or destroyed only after the new one has resumed, the same
        // order as on a device.
        if (previous != null) {
            settle(previous);
        }
        // With CLEAR_TOP, every other page of the same class is finished and destroyed. For
        // example, stack [A, B] plus a new B gives [A, B2].
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c != next && c.get().getClass() == cls) {
                    finishAndDestroy(c);
                }
            }
        }
        // Lets messages posted during creation run before the caller looks at the page.
        idle(200);
        return next.get();
    }

    private void settle(ActivityController<? extends Activity> c) {
        if (c.get().isFinishing()) {
            finishAndDestroy(c);
        } else if (!c.get().isDestroyed()) {
            c.stop();
        }
    }

    /**
     * Takes the page through pause, stop and destroy. If that throws IllegalStateException,
     * destroy alone is tried. The entry leaves the stack even when the page was already destroyed.
     */
    private void finishAndDestroy(ActivityController<? extends Activity> c) {
        if (!c.get().isDestroyed()) {
            try {
                c.pause().stop().destroy();
            } catch (IllegalStateException e) {
                c.destroy();
            }
        }
        stack.remove(c);
    }

    /**
     * 测试结束时关掉还开着的页面（它们在 otto 总线上的登记随 onDestroy 取消，不会收到下一个测试的事件）。
     */
    public void closeAll() {
        // Pages close from the top down. Each is finished first, so isFinishing is true while its
        // onDestroy runs.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            try {
                if (!c.get().isDestroyed()) {
                    if (!c.get().isFinishing()) {
                        c.get().finish();
                    }
                    finishAndDestroy(c);
                }
            } catch (RuntimeException e) {
                System.out.println("[start] 关闭 " + c.get().getClass().getSimpleName() + " 时: " + e);
            }
        }
        stack.clear();
        current = null;
        // 页面都关了（收银员登录页不在总线上）再停服务
        for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) {
            try {
                c.destroy();
            } catch (RuntimeException e) {
                System.out.println("[start] 停止 " + c.get().getClass().getSimpleName() + " 时: " + e);
            }
        }
        services.clear();
        // Clears start requests still queued in the shadow application, so the next test's
        // runServices does not act on them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // 下一个测试的第一下点按不受这里最后一次点按的防连点间隔影响
        KeyboardUtil.resetFastClick();
    }

    public Activity current() {
        return current.get();
    }

    /**
     * 让主线程跑完已到期的消息，并让模拟时钟随真实时间前进 ms 毫秒（网络应答在 Volley 线程上真实到达）。
     */
    public void idle(long ms) throws InterruptedException {
        // Each pass moves the simulated clock 20 ms, handles service requests, then sleeps 20 ms
        // of real time. The do-while makes at least one pass even for 0 ms. For example, idle(100)
        // makes about five passes and moves the clock about 100 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // A final idle runs whatever came due in the last pass, and runServices handles what those
        // messages asked for.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    /**
     * 像系统一样处理应用对服务的请求：stopService 和 stopSelf 的服务销毁（onDestroy）；startService 的本应用服务
     * 没有在运行就建立（onCreate），再交给 onStartCommand。清单里没有的服务（别的应用的）照旧只记下。
     */
    public static void runServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Stops are handled before starts. A stop for a service that is not tracked, or an Intent
        // without a component, is drawn from the queue and dropped.
        for (Intent stopped = app.getNextStoppedService(); stopped != null; stopped = app.getNextStoppedService()) {
            ServiceController<? extends Service> c = stopped.getComponent() == null ? null
                    : services.remove(stopped.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
        }
        for (Intent started = app.getNextStartedService(); started != null; started = app.getNextStartedService()) {
            ComponentName component = started.getComponent();
            // Implicit Intents and services this package does not declare are skipped; only
            // declared services get an instance.
            if (component == null || RuntimeEnvironment.getApplication().getPackageManager().resolveService(started, 0) == null) {
                continue;
            }
            ServiceController<? extends Service> c = running(started);
            // Delivers onStartCommand with a fresh start id, unless the service already called
            // stopSelf.
            if (services.get(component.getClassName()) == c && !Shadows.shadowOf(c.get()).isStoppedBySelf()) {
                c.withIntent(started).startCommand(0, ++startId);
            }
        }
        // Services that stopped themselves, including during the onStartCommand just delivered,
        // are removed and destroyed. A copy is iterated because the map changes inside the loop.
        for (ServiceController<? extends Service> c : new ArrayList<>(services.values())) {
            if (Shadows.shadowOf(c.get()).isStoppedBySelf()) {
                services.values().remove(c);
                c.destroy();
            }
        }
    }

    /**
     * 本应用的服务正在运行的那个实例；没有在运行就建立它（onCreate）。
     */
    private static ServiceController<? extends Service> running(Intent intent) {
        // Creates the instance and stores it before create() runs, so a bind or start made during
        // onCreate finds the same controller.
        ComponentName component = intent.getComponent();
        ServiceController<? extends Service> c = services.get(component.getClassName());
        if (c == null) {
            try {
                c = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new AssertionError("清单里的服务没有类：" + component, e);
            }
            services.put(component.getClassName(), c);
            c.create();
        }
        return c;
    }

    /**
     * 正在运行的服务，没有时为 null。
     */
    public static <T extends Service> T service(Class<T> cls) {
        // Looks only at services created through runServices or a bind, not ones the tests built
        // directly.
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : cls.cast(c.get());
    }

    /**
     * 应用打开了新页面就建立它；当前页面自己 finish 了就像返回键一样回到下面的页面（带上它的结果）。
     * 没有变化时返回 null。
     */
    private Activity transition() throws Exception {
        // A newly started page wins over a finishing one: if the app did both, the new page opens
        // and the finish is handled on a later call.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            if (print) {
                System.out.println("[start] " + current.get().getClass().getSimpleName() + " 打开 " + next);
            }
            return open(next);
        }
        // A finishing top page with nothing below it is left as is and null is returned.
        if (current.get().isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> done = current;
            ActivityController<? extends Activity> below = stack.get(stack.size() - 2);
            finishAndDestroy(done);
            current = below;
            if (print) {
                System.out.println("[start] " + done.get().getClass().getSimpleName() + " 结束，回到 "
                        + below.get().getClass().getSimpleName());
            }
            // The page below restarts, gets the result and then resumes, so onActivityResult runs
            // between onStart and onResume as on a device.
            below.restart();
            try {
                Shadows.shadowOf(below.get()).receiveResult(done.get().getIntent(),
                        Shadows.shadowOf(done.get()).getResultCode(), Shadows.shadowOf(done.get()).getResultIntent());
            } catch (RuntimeException notForResult) {
                // 不是 startActivityForResult 打开的页面，没有结果可交
            }
            below.resume();
            below.windowFocusChanged(true);
            idle(200);
            return below.get();
        }
        return null;
    }

    /**
     * 等下一次页面变化（打开或返回），超时返回 null。
     */
    public Activity follow(long timeoutMs) throws Exception {
        // Returns the first page change of any kind; a page the caller did not expect still
        // counts.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle(50);
            Activity a = transition();
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /**
     * 跟着应用的页面变化，直到当前页面是指定的页面；超时算失败。
     */
    public <T extends Activity> T follow(Class<T> expected, long timeoutMs) throws Exception {
        // Pages passed on the way are opened and left behind, not rejected. For example, Welcome
        // can open AccountLogin while the wait looks for IndustrySelector.
        Activity from = current.get();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Only the time left before the deadline is passed down, so the total wait never goes
            // past timeoutMs.
            Activity next = follow(end - System.currentTimeMillis());
            if (expected.isInstance(next)) {
                return expected.cast(next);
            }
        }
        // The seconds are whole seconds from integer division; 30000 ms prints 30. The message
        // also carries the current page, its text and the latest toast.
        throw new AssertionError("从 " + from.getClass().getSimpleName() + " 起 " + timeoutMs / 1000 + " 秒内没有到 "
                + expected.getSimpleName() + "；现在是 " + current.get().getClass().getSimpleName() + "，页面上是："
                + visibleText(current.get()) + "；最后的提示：" + latestToast());
    }

    /**
     * 等到条件成立（主线程照常运行），超时返回 false。
     */
    public boolean await(Condition condition, long timeoutMs) throws Exception {
        // Checks after each 50 ms idle, plus one last check after the deadline, so a condition
        // that becomes true at the end still counts.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (condition.holds()) {
                return true;
            }
        }
        return condition.holds();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * 当前页面上正在显示的对话框（DialogFragment），没有时为 null。
     */
    public <T extends DialogFragment> T dialog(Class<T> cls) {
        // Only the support fragment manager of the top page is searched, and only dialogs that are
        // showing count.
        Activity a = current.get();
        if (!(a instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /**
     * 从点图标到收银员登录页：首次安装时经过商户账号登录（服务器替身演示店的账号）、首次全量下载和行业选择。
     */
    public CashierLoginActivity signInShop(DemoStore shop) throws Exception {
        Activity welcome = launch();
        if (!(welcome instanceof WelcomeActivity)) {
            throw new AssertionError("启动页不是 WelcomeActivity: " + welcome);
        }
        show("01-welcome");

        // Each page change is waited for by class, so the flow works whatever pages open in
        // between.
        AccountLoginActivity login = follow(AccountLoginActivity.class, 30000);
        show("02-account-login");
        type(login, R.id.account_tv, shop.getAccount());
        type(login, R.id.password_tv, shop.getPassword());
        show("03-account-login-filled");
        tap(login.findViewById(R.id.login_btn));

        // 登录后是首次全量下载（AccountLoadingFragment），完成后进入行业选择
        idle(500);
        show("04-first-download");
        IndustrySelectorActivity industry = follow(IndustrySelectorActivity.class, 180000);
        show("05-industry");
        tap(industry.findViewById(R.id.retail_version_ll));

        CashierLoginActivity cashierLogin = follow(CashierLoginActivity.class, 30000);
        show("06-cashier-login");
        return cashierLogin;
    }

    /**
     * 收银员登录：输入工号和密码点登录；新班次先在备用金对话框里记下备用金，然后到收银主页。
     */
    public Activity signInCashier(CashierLoginActivity cashierLogin, String jobNumber, String password, String revolvingAmount)
            throws Exception {
        type(cashierLogin, R.id.account_tv, jobNumber);
        type(cashierLogin, R.id.password_tv, password);
        show("07-cashier-login-filled");
        tap(cashierLogin.findViewById(R.id.login_btn));

        await(new Condition() {
            @Override
            public boolean holds() {
                // Stops waiting on any of three signs: the float dialog, a page change already
                // applied, or a page start still queued that transition has not built yet.
                return dialog(RevolvingDialog.class) != null || !(current.get() instanceof CashierLoginActivity)
                        || Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        }, 60000);
        RevolvingDialog revolving = dialog(RevolvingDialog.class);
        // The float dialog appears only for a new shift; without it the flow goes straight to the
        // home page.
        if (revolving != null) {
            show("08-float");
            ((EditText) revolving.getDialog().findViewById(R.id.money_et)).setText(revolvingAmount);
            tap(revolving.getDialog().findViewById(R.id.confirm_btn));
        }

        // HOME is loaded by name and cast so the wait matches the home page class.
        Activity main = follow(Class.forName(HOME).asSubclass(Activity.class), 60000);
        show("09-home");
        return main;
    }

    /**
     * 授予权限后，从点图标一路登录到收银主页：演示店的第一个收银员（店长）用工号和密码登录，备用金 100。
     */
    public MainActivity signInShopManager(DemoStore shop) throws Exception {
        grantDevicePermissions();
        // The first SyncCashier row is taken as the manager; its job number and password are the
        // login.
        Map<String, Object> manager = shop.getRows("SyncCashier").get(0);
        return (MainActivity) signInCashier(signInShop(shop),
                String.valueOf(manager.get("jobNumber")), String.valueOf(manager.get("password")), "100");
    }

    /**
     * 授予权限后从点图标起登录到收银主页，收银员登录页的行业下拉框选 position 的行业，收银员 1001，备用金 100。
     */
    public MainActivity signInIndustry(DemoStore shop, int position) throws Exception {
        grantDevicePermissions();
        CashierLoginActivity cashierLogin = signInShop(shop);
        ((Spinner) cashierLogin.findViewById(R.id.industry_sp)).setSelection(position);
        // The idle lets the spinner's selection be handled before the login fields are filled.
        idle(100);
        return (MainActivity) signInCashier(cashierLogin, "1001", "1001", "100");
    }

    /**
     * 本版本里没有页面打开、但清单里声明了的页面（如自助收银的主页）：宿主按 Intent 启动它，像其他页面一样建立、
     * 截图并打印，然后像返回键一样关掉它，回到下面的页面。
     */
    public Activity startByIntent(String className, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, className);
        // Fails when the manifest does not declare the page, rather than letting open throw.
        if (app.getPackageManager().resolveActivity(intent, 0) == null) {
            throw new AssertionError("清单里没有声明 " + className);
        }
        Activity page = open(intent);
        show(name);
        // finish followed by transition destroys the page and brings back the one below, including
        // restart, result delivery and resume. The finished page is what is returned.
        page.finish();
        transition();
        return page;
    }

    /**
     * 收银主页扫码：扫码枪把条码打进搜索框再回车，等商品进购物车。
     */
    public void scan(MainActivity main, String barcode) throws Exception {
        final EditText keyword = (EditText) main.findViewById(R.id.keyword_et);
        if (!await(keyword::isEnabled, 30000)) {
            throw new AssertionError("搜索框不可用");
        }
        // The cart line count is taken before the scan, and the wait below requires it to grow.
        final int lines = GlobalState.checkoutContext.sellingData.resultPlus.size();
        keyword.requestFocus();
        keyword.setText(barcode);
        // A key-down and key-up Enter pair, the way a barcode scanner ends its input.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        if (!await(() -> GlobalState.checkoutContext.sellingData.resultPlus.size() > lines, 30000)) {
            throw new AssertionError(barcode + " 没有进购物车；最后的提示：" + latestToast());
        }
    }

    /**
     * 收银主页点“会员”，会员号 number 回车：会员详情页打开，等它的附加信息（queryAttachedInfo）到了再返回详情页。
     */
    public CustomerDetailFragment openMember(MainActivity main, OwnServerRule server, String number) throws Exception {
        // The idles around the steps let the click guard run out between one tap and the next.
        idle(700);
        tap(main.findViewById(R.id.customer_rl));
        EditText input = (EditText) current(main, CustomerLoginFragment.class).getView().findViewById(R.id.input_et);
        input.setText(number);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        CustomerDetailFragment detail = current(main, CustomerDetailFragment.class);
        // Waits for the attached-info call to show up in the stub log; the await result is not
        // checked.
        await(() -> server.getRequestLog().toString().contains("pos/v1/customer/queryAttachedInfo"), 20000);
        idle(700);
        return detail;
    }

    /**
     * 收银主页点“菜单”，在弹出的菜单格里手指点写着 item（字符串资源）的一格。
     */
    public void openMenuItem(MainActivity main, int item) throws Exception {
        tap(main.findViewById(R.id.menu_ll));
        idle(300);
        // The menu grid is read from the latest popup window, which the menu tap just showed.
        View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_gv);
        TextView cell = text(menu, main.getString(item));
        assertOnScreen(cell);
        // touch, not tap, so the click reaches whichever cell hit testing finds at that point.
        touch(cell);
    }

    /**
     * 收银主页上现金结账：点结算，结算页默认选中的现金按确定（实收即应收），等购物车清空。
     */
    public void payCash(MainActivity main) throws Exception {
        payCash(main, null);
    }

    /**
     * 同上，结算页的“打印小票”先勾成 printReceipt（null 时不动）。
     */
    public void payCash(MainActivity main, Boolean printReceipt) throws Exception {
        tap(main.findViewById(R.id.checkout_ll));
        Fragment pay = shown(main, Class.forName("cn.valririo.www.valririo_pos_android_new.activity.checkout.PayFragment")
                .asSubclass(Fragment.class));
        // The row is tapped only when the checkbox differs from the wanted value; null leaves it
        // as it is.
        if (printReceipt != null && ((Checkable) pay.getView().findViewById(R.id.print_cb)).isChecked() != printReceipt) {
            tap(pay.getView().findViewById(R.id.print_ll));
            idle(700);
        }
        // The ok button is looked up inside keyboard_ll, since the same id may occur elsewhere on
        // the page.
        tap(pay.getView().findViewById(R.id.keyboard_ll).findViewById(R.id.ok_btn));
        // An empty cart is the sign that checkout completed.
        if (!await(() -> GlobalState.checkoutContext.sellingData.resultPlus.isEmpty(), 30000)) {
            throw new AssertionError("没有结账；页面上是：" + visibleText(main) + "；最后的提示：" + latestToast());
        }
    }

    /**
     * 页面上正显示的页面片段：等它打开，再等过界面的防连点间隔。
     */
    public <T extends Fragment> T shown(final FragmentActivity page, final Class<T> cls) throws Exception {
        return shown(page.getSupportFragmentManager(), page.getWindow().getDecorView(), cls);
    }

    /**
     * 页面片段里正显示的子页面片段。
     */
    public <T extends Fragment> T shown(Fragment parent, Class<T> cls) throws Exception {
        return shown(parent.getChildFragmentManager(), parent.getView(), cls);
    }

    private <T extends Fragment> T shown(final FragmentManager fragments, View page, final Class<T> cls) throws Exception {
        // A list lets the lambda hand out the fragment it found; only a resumed fragment with a
        // view counts.
        final List<T> found = new ArrayList<>();
        boolean open = await(() -> {
            for (Fragment f : fragments.getFragments()) {
                if (cls.isInstance(f) && f.isResumed() && f.getView() != null) {
                    found.add(cls.cast(f));
                    return true;
                }
            }
            return false;
        }, 30000);
        if (!open) {
            throw new AssertionError(cls.getSimpleName() + " 没有打开；页面上是：" + visibleText(page) + "；最后的提示：" + latestToast());
        }
        // The 700 ms idle is the wait that gets past the click guard before the caller taps
        // inside.
        idle(700);
        return found.get(0);
    }

    /**
     * 页面的当前页面片段（currentFragment；一页换一页时前一页可能还留在页面管理里）：等它打开，再等过防连点间隔。
     */
    public <T extends Fragment> T current(final BaseActivity page, final Class<T> cls) throws Exception {
        // page.currentFragment is checked rather than the manager's list, which can still hold the
        // page being left.
        if (!await(() -> cls.isInstance(page.currentFragment) && page.currentFragment.isResumed(), 30000)) {
            throw new AssertionError(cls.getSimpleName() + " 没有打开；页面上是：" + visibleText(page) + "；最后的提示：" + latestToast());
        }
        idle(700);
        return cls.cast(page.currentFragment);
    }

    /**
     * 结算页上点支付方式列表里编码为 code 的那一项（先滚到它），再等过防连点间隔。
     */
    public void choosePayMethod(Fragment pay, int code) throws Exception {
        RecyclerView methods = (RecyclerView) pay.getView().findViewById(R.id.pay_method_rv);
        List<SdkCustomerPayMethod> offered = GlobalState.getAvailablePayMethods(false);
        int position = -1;
        // The loop does not stop at the first match, so a repeated code picks the last position.
        // For example, codes [1, 2, 2] with code 2 give position 2.
        for (int i = 0; i < offered.size(); i++) {
            if (offered.get(i).getCode() == code) {
                position = i;
            }
        }
        if (position < 0) {
            throw new AssertionError("结算页没有编码 " + code + " 的支付方式");
        }
        // Scrolling and then idling binds a view holder for the position;
        // findViewHolderForAdapterPosition needs that holder.
        methods.scrollToPosition(position);
        idle(100);
        View item = methods.findViewHolderForAdapterPosition(position).itemView;
        assertOnScreen(item);
        tap(item);
        idle(700);
    }

    /**
     * 停下打印队列，去掉登记的打印机：测试登记的回环打印机不留给后面的测试。
     */
    public static void removePrinters() {
        PrintService service = PrintService.getInstance();
        service.stop();
        // Iterates a copy because removePrinter changes the list being read.
        for (PrinterDriver driver : new ArrayList<>(service.getPrinters())) {
            service.removePrinter(driver);
        }
    }

    public static void type(Activity activity, int id, String text) {
        EditText et = (EditText) activity.findViewById(id);
        // Focus comes before the text, as when a user taps the field and types.
        et.requestFocus();
        et.setText(text);
    }

    /**
     * 点一下：与手指点按相同，走 View 的点击监听。用户两次操作之间隔着界面防连点的间隔，上一次的点按时间不算在这一下里。
     */
    public static void tap(View view) {
        KeyboardUtil.resetFastClick();
        // performClick returns false when no click listener is set, which fails here instead of
        // letting the tap pass silently.
        if (!view.performClick()) {
            throw new AssertionError("点击没有反应: " + view);
        }
    }

    /**
     * 手指点在视图中间：按下、抬起两个触摸事件从窗口根视图分发（不是直接调点击监听），落到那一点上接收点按的视图。
     */
    public void touch(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a 60x20 view at (100, 40) is touched at (130, 50). The
        // up event is stamped 80 ms after the down event.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View window = view.getRootView();
        KeyboardUtil.resetFastClick();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /**
     * 用户看得见、点得着：每个视图整块在窗口里（没有被父视图裁掉），宽高不为 0。
     */
    public static void assertOnScreen(View... views) {
        for (View v : views) {
            Rect r = new Rect();
            // The visible rect must match the view's full size. A 200x48 view clipped to 200x30
            // fails, and so does a 0x0 view.
            boolean whole = v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth()
                    && r.height() == v.getHeight() && r.width() > 0 && r.height() > 0;
            if (!whole) {
                // The resource entry name is used when the view has an id; otherwise the view's
                // toString.
                String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
                throw new AssertionError(name + " 不在窗口里：" + r.toShortString() + "，大小 " + v.getWidth() + "x" + v.getHeight());
            }
        }
    }

    /**
     * 存当前页面（及其上的对话框）的 PNG，并打印页面上可见的文字。
     */
    public void show(String name) throws Exception {
        // The 300 ms idle runs even when nothing is printed, so callers get the same timing either
        // way.
        idle(300);
        if (!print) {
            return;
        }
        Activity a = current.get();
        View decor = a.getWindow().getDecorView();
        save(decor, name);
        String text = visibleText(decor);
        List<String> dialogs = new ArrayList<>();
        if (a instanceof FragmentActivity) {
            int i = 0;
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment) {
                    Dialog d = ((DialogFragment) f).getDialog();
                    if (d != null && d.isShowing() && d.getWindow() != null) {
                        View dv = d.getWindow().getDecorView();
                        // Dialog files are named name-dialog, then name-dialog2, name-dialog3: i
                        // is 0 for the first, so its suffix is empty, and later ones print i after
                        // it has gone up.
                        save(dv, name + "-dialog" + (i++ == 0 ? "" : String.valueOf(i)));
                        dialogs.add(f.getClass().getSimpleName() + ": " + visibleText(dv));
                    }
                }
            }
        }
        if (print) {
            System.out.println("[start] ==== " + name + " : " + a.getClass().getSimpleName() + " ====");
            System.out.println("[start] 页面文字: " + text);
            for (String d : dialogs) {
                System.out.println("[start] 对话框 " + d);
            }
            System.out.println("[start] 截图: " + new File(SHOT_DIR, name + ".png").getAbsolutePath());
        }
    }

    private static void save(View view, String name) throws IOException {
        int w = view.getWidth();
        int h = view.getHeight();
        // A view that has not been laid out has no size; nothing is saved for it.
        if (w <= 0 || h <= 0) {
            return;
        }
        SHOT_DIR.mkdirs();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(new File(SHOT_DIR, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static String visibleText(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    /**
     * 视图底色：背景按视图状态（选中与否）画出的那一块的颜色。
     */
    public static int ground(View view) {
        // getCurrent picks the layer for the view's present state, such as selected or not. It
        // must be a GradientDrawable, and the default colour of its colour list is returned.
        return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /**
     * 视图树里文字为 text 的文字视图，没有时为 null。
     */
    public static TextView text(View root, String text) {
        // Matches the whole text exactly, not a substring. The root is checked first, then
        // children depth-first, so the first match in layout order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * 列表里可见文字含 name 的第一项（适配器为那个位置做出并绑定的一项），没有时为 null。
     */
    public static View item(RecyclerView list, String name) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            // Each position gets a new holder that is bound to it, so items scrolled off screen
            // can match too. The returned view is not attached to the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(p));
            adapter.bindViewHolder(holder, p);
            if (visibleText(holder.itemView).contains(name)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * 视图树里可见的文字，按出现顺序，用 " | " 分隔；空输入框显示其提示（方括号内）。
     */
    public static String visibleText(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        StringBuilder sb = new StringBuilder();
        for (String s : out) {
            if (sb.length() > 0) {
                sb.append(" | ");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree. Text is trimmed and its newlines
        // become spaces; an empty EditText adds its hint in brackets.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence t = tv.getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim().replace('\n', ' '));
            } else if (v instanceof EditText && tv.getHint() != null) {
                out.add("[" + tv.getHint() + "]");
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /**
     * 最近一次提示（Toast）的文字；应用的提示用自己的布局，取其中的文字。
     */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // Text given to the toast directly is returned first. The app's toasts use their own
        // layout, so otherwise the text is read from the toast's view, and null is returned when
        // neither exists.
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null && text.length() > 0) {
            return text;
        }
        return toast.getView() == null ? null : visibleText(toast.getView());
    }
}
