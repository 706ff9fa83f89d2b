/*
 * Android service that owns the app's background workers: onCreate goes foreground and starts each
 * Lifecycle worker, keeping only those whose start returned normally, and onDestroy stops the kept
 * ones in reverse order. The LAN order worker depends on managerCommFunction, and any value other
 * than 0 or 1 starts neither LAN worker.
 */
package cn.valririo.www.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.service.clientdisplay.ClientDisplayClient;
import cn.valririo.www.service.clientdisplay.DataUploader;
import cn.valririo.www.service.clientdisplay.FileLogger;
import cn.valririo.www.service.clientdisplay.HangMessages;
import cn.valririo.www.service.clientdisplay.HangSocketClient;
import cn.valririo.www.service.clientdisplay.Lifecycle;
import cn.valririo.www.service.clientdisplay.SocketSyncClient;
import cn.valririo.www.service.sync.SyncManager;

/**
 * 后台总服务：由 PosApplication.startAllService 在收银员登录时启动，
 * 运行各个后台线程(文件日志、数据上传、推送同步、客显、局域网挂单)，停止时一起停止。
 * 运行中时 getInstance() 返回它，销毁后返回 null。
 */
public class SystemService extends Service {

    private static volatile SystemService instance;

    /** 本服务启动的后台任务，停止时逆序关闭 */
    private final List<Lifecycle> workers = new ArrayList<>();

    public static SystemService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.printLong("SystemService onCreate");
        // instance is published before any worker starts.
        instance = this;

        PosApplication.startForegroundNotification(this);

        // 文件日志
        startWorker(FileLogger.getInstance());
        // 上传单据、交班、券码、操作日志
        startWorker(new DataUploader());
        // 服务器推送的同步通道
        startWorker(new SocketSyncClient(this));
        // 外接客显(未设置客显地址时不连接)
        startWorker(new ClientDisplayClient(this));

        // 局域网挂单：0 本机为主机，1 本机连接主机
        if (AppSettings.managerCommFunction == 0) {
            startWorker(new HangMessages(this));
        } else if (AppSettings.managerCommFunction == 1) {
            startWorker(new HangSocketClient(this));
        }
    }

    /**
     * Records the worker only if start() returns without throwing; a failing worker is logged and
     * skipped, so the remaining workers still start and onDestroy never calls stop on it.
     */
    private void startWorker(Lifecycle worker) {
        try {
            worker.start();
            workers.add(worker);
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service if its process is killed, without
        // redelivering the intent.
        return START_STICKY;
    }

    /**
     * 立即向服务器查询待同步的数据(设置-账户里的"同步")。
     * 还没有同步游标时先取初始化数据，收到后再开始轮询。
     */
    public void requestSync() {
        LogUtil2.printLong("SystemService requestSync");
        // TextUtils.isEmpty treats both null and an empty key as no cursor, which leads to
        // fetchPollInitData; any other value goes to queryEntityKeys.
        if (TextUtils.isEmpty(SettingsStore.getPostBackKey())) {
            SyncManager.getInstance().fetchPollInitData();
        } else {
            SyncManager.getInstance().queryEntityKeys();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil2.printLong("SystemService onDestroy");
        // Reverse order undoes startup order, so when every worker started, the LAN worker is
        // stopped first and FileLogger last; one stop that throws is logged and the rest still
        // run.
        for (int i = workers.size() - 1; i >= 0; i--) {
            try {
                workers.get(i).stop();
            } catch (Exception e) {
                LogUtil2.logException(e);
            }
        }
        workers.clear();
        stopForeground(true);
        // instance is cleared before the stop event is posted, so handlers of that event already
        // see getInstance return null.
        instance = null;
        super.onDestroy();

        // 通知各页面后台服务已停止(InitEvent 类型 6)：设置-账户注销等它完成清理，收银员登录页收到后退出进程
        InitEvent stopped = new InitEvent();
        stopped.setType(6);
        BusProvider.getInstance().post(stopped);

        // exitApp 只请求停止本服务，退出进程在这里完成
        if (PosApplication.isExiting()) {
            // The process is killed only after the post, so subscribers receive the stop event
            // before the process ends.
            PosApplication.killProcess();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
