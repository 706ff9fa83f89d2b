/*
 * JUnit rule that gives each test its own DemoServer. before() starts it on a port the system
 * picks (start(0)) and points the server property at its base URL, keeping the old value; after()
 * stops it and restores or clears that property. stopServer and restartServer stand in for an
 * outage: the port is recorded at stop so the restart reuses it. getStore and getRequestLog
 * forward to the stub.
 */
package cn.valririo.www.valririo_pos_android_new.start;

import cn.valririo.stub.server.DemoServer;
import cn.valririo.stub.server.DemoStore;
import cn.valririo.www.http.HttpConfig;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.List;

/**
 * 每个测试自己的服务器替身：测试前在本机回环上启动（端口由系统分配），应用的服务器地址（valririo.server）指向它；
 * 测试后（测试类的 @After 之后）停掉它，地址恢复为原来的值（原来没有就清除）。替身的库在规则建立时就有，
 * 测试类的字段初始化里就能取。
 */
public class OwnServerRule extends ExternalResource {
    private final DemoServer server = new DemoServer();
    private String previousServer;
    private int port;

    @Override
    protected void before() throws Throwable {
        server.start(0);
        // Null when no address was set before this test; after() then clears the property instead
        // of setting it.
        previousServer = System.getProperty(HttpConfig.SERVER_PROPERTY);
        System.setProperty(HttpConfig.SERVER_PROPERTY, server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        if (previousServer == null) {
            System.clearProperty(HttpConfig.SERVER_PROPERTY);
        } else {
            System.setProperty(HttpConfig.SERVER_PROPERTY, previousServer);
        }
    }

    /**
     * 服务器宕机：替身停下，推送连接随之断开；restartServer 在原来的端口上再启动它。
     */
    public void stopServer() {
        // The port is saved before stopping because start(0) chose it. If stopServer never ran,
        // port stays 0 and restartServer lets the system pick a new one.
        port = server.getPort();
        server.stop();
    }

    public void restartServer() throws IOException {
        server.start(port);
    }

    public DemoStore getStore() {
        return server.getStore();
    }

    public List<String> getRequestLog() {
        return server.getRequestLog();
    }
}
