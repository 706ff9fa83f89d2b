/*
 * Sends real app requests over loopback to DemoServer. The first test goes through the account
 * login screen and checks the shop download that follows. The second test builds ApiRequests by
 * hand and checks that a request with an expired token is refreshed and resent. The server starts
 * on the first test that runs and stays in a static field, and a system property points every
 * server URL at it. Answers posted on the Otto bus as ApiRespondData are gathered by an anonymous
 * subscriber. waitFor idles the main looper so that Volley's deliveries actually run.
 */
package cn.valririo.www.http;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.valririo.stub.server.DemoServer;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.UserFixedPayMethodDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.AccountLoginActivity;
import cn.valririo.www.valririo_pos_android_new.activity.loginout.IndustrySelectorActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's requests over loopback to the server stand-in (DemoServer), which the system property
 * valririo.server points every server URL at.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLoopbackTest {
    private static DemoServer server;

    /**
     * Answers are kept in delivery order; the token test clears the list between its two requests,
     * so index 0 is the answer to the latest one.
     */
    private final List<ApiRespondData> answers = new ArrayList<>();
    private final Object subscriber = new Object() {
        @Subscribe
        public void onHttpRespond(ApiRespondData respondData) {
            answers.add(respondData);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl carries that port into the
        // property.
        if (server == null) {
            server = new DemoServer();
            server.start(0);
            System.setProperty(HttpConfig.SERVER_PROPERTY, server.getBaseUrl());
        }
    }

    /**
     * Idles the main looper (where Volley delivers) until the condition holds or 30 s pass.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        // Both steps are needed: responses come off the network, but they are delivered only when
        // the paused main looper is idled. After 30 s the loop gives up without failing, and one
        // last idle flushes anything still queued; the caller's assertions then report the
        // timeout.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private interface Condition {
        boolean holds();
    }

    @Test
    public void accountLoginSignsInAndDownloadsTheShop() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // text is entered.
        ActivityController<AccountLoginActivity> controller = Robolectric.buildActivity(AccountLoginActivity.class).setup();
        final AccountLoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.account_tv)).setText("demo");
        ((EditText) activity.findViewById(R.id.password_tv)).setText("demo123");
        activity.findViewById(R.id.login_btn).performClick();

        // A one-element array lets the anonymous Condition hand the started intent out of waitFor.
        final Intent[] next = new Intent[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });

        assertNotNull("the loading screen moves on at 100%", next[0]);
        assertEquals(IndustrySelectorActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("demo", GlobalState.valririoAccount.getAccount());
        // 服务器替身的演示店：3个收银员（2个启用）、12个商品、3种支付方式
        assertEquals(2, CashierDao.getInstance().query("enable=?", new String[]{"1"}).size());
        assertEquals(12, ProductDao.getInstance().queryProducts(null, null).size());
        assertEquals(3, UserFixedPayMethodDao.getInstance().query(null, null).size());
        // 登录页（和它总线上的载入页）不留给后面的测试
        controller.pause().stop().destroy();
    }

    @Test
    public void signedRequestWithExpiredTokenIsRefreshedAndResent() throws Exception {
        // Registers the collector for this test only; the finally block unregisters it even when
        // an assertion fails, so later posts on the shared bus do not reach this list.
        BusProvider.getInstance().register(subscriber);
        try {
            // 账号登录（与AccountLoadingFragment相同的请求）
            Map<String, Object> params = new HashMap<>(3);
            params.put("account", "demo");
            params.put("terminalType", 200);
            params.put("clientDeviceUid", "test-device");
            // The password serves as the encryption key for the JSON body.
            String body = CryptoUtil.encrypt(JsonUtil.getInstance().toJson(params), "demo123");
            PosApplication.getRequestQueue().add(new ApiRequest(ApiUrlConfig.buildApiUrl("auth/user/signin/"), params, null, "t-login", body));
            waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return !answers.isEmpty();
                }
            });
            assertTrue(answers.get(0).isSuccess());
            // The raw answer carries the token as a JSON value under "token", and that value is
            // mapped onto ValririoTocken.
            ValririoTocken token = JsonUtil.getInstance().fromJson(
                    new JSONObject(answers.get(0).getRaw()).getString("token"), ValririoTocken.class);
            String expiredAccessToken = token.getAccessToken();
            // Installs the account with its token globally and adds the account to the shared
            // extras, as a real login does, so the next request is signed with this token.
            ValririoAccount account = new ValririoAccount("demo", "demo123", true);
            account.setValririoTocken(token);
            GlobalState.valririoAccount = account;
            ApiUrlConfig.extras.put("account", "demo");
            answers.clear();

            // Expires the tokens on the server, so the next signed request is refused and the
            // refresh path runs.
            server.getStore().expireAccessTokens();

            // 界面发请求的方式：url、参数、结果类、tag，应答在总线上
            ApiRequest request = new ApiRequest(ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/user/isChildStore"),
                    new HashMap<>(ApiUrlConfig.extras), Integer.class, "t-isChildStore");
            PosApplication.getRequestQueue().add(request);
            waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return !answers.isEmpty();
                }
            });

            // Only one answer reaches the bus: the refusal, the refresh and the resend all happen
            // inside the request path.
            assertEquals(1, answers.size());
            ApiRespondData answer = answers.get(0);
            assertEquals("t-isChildStore", answer.getTag());
            assertTrue(answer.getAllErrorMessage(), answer.isSuccess());
            assertEquals(Integer.valueOf(0), answer.getResult());
            assertNotEquals("the refreshed token is kept", expiredAccessToken,
                    GlobalState.valririoAccount.getValririoTocken().getAccessToken());
            // Counts the request log lines: isChildStore should appear twice, and the token
            // refresh at least once.
            int sent = 0;
            boolean refreshed = false;
            for (String line : server.getRequestLog()) {
                sent += line.contains("pos/v1/user/isChildStore") ? 1 : 0;
                refreshed |= line.contains("auth/user/refreshAccessToken");
            }
            assertTrue(refreshed);
            assertEquals("sent, refused with 1028, sent again", 2, sent);
        } finally {
            BusProvider.getInstance().unregister(subscriber);
        }
    }
}
