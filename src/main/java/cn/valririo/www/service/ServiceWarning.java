/*
 * Plays a bundled alert sound and shows a top-centred toast when a check message reaches its
 * handler, then re-checks after three minutes. Each re-check counts stored takeout orders whose
 * state is neither 3 nor 4 and notifies again only if that count is above zero. Notifications are
 * throttled to one per five seconds, and re-checks need both feature settings to match and the
 * rewarning option to allow them. The handler, timer task and player callbacks share the destroyed
 * flag, the pending-replay flag and the last-notify time.
 */
package cn.valririo.www.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.log.LogUtil2;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 叮叮声提醒
 */
public class ServiceWarning extends Service {
    /**
     * 通知消息间隔
     */
    private final int throttleInterval = 1000 * 5;
    /**
     * 重新开始提醒的延时时长(毫秒)
     */
    private final int warningDelay = 60 * 3 * 1000;

    /**
     * Checked by the timer task, which runs on the timer's own thread, so a re-check that fires
     * after onDestroy does nothing.
     */
    private boolean destroyed = false;
    /**
     * Null if the sound resource could not be loaded; playSound then does nothing.
     */
    private MediaPlayer alertPlayer;

    /**
     * 提醒完该订单消息之后，经过一段时间之后，如果该单还要待处理状态，就再次进行提醒
     */
    private Timer warningTimer;


    /**
     * 上次发出通知的时间
     * 通过该字段限制通知频率
     */
    private long lastNotifyTime = 0;

    private static ServiceWarning instance;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil2.printLong("QQQQQ start warning onCreate");
        warningTimer = new Timer();
        alertPlayer = createPlayer(this);
        // Stored statically and cleared in onDestroy.
        instance = this;
        LogUtil2.printLong("QQQQQ has warning");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil2.printLong("QQQQQ start warning onDestroy");
        destroyed = true;
        instance = null;
        // Cancels any scheduled re-check so no task posts to the handler after destruction.
        warningTimer.cancel();
        if (alertPlayer != null) {
            alertPlayer.release();
        }
        alertPlayer = null;

        super.onDestroy();
    }

    /**
     * Loads the raw dingdong resource and prepares it asynchronously, so the player cannot start
     * until onPrepared runs and posts MSG_SOUND_READY. On IOException the method returns null
     * instead of a player.
     */
    private MediaPlayer createPlayer(Context context) {
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds after each play so the next start() begins from the beginning.
                mp.seekTo(0);
            }
        });

        Resources resources = context.getResources();
        AssetFileDescriptor file = resources.openRawResourceFd(R.raw.dingdong);
        try {
            player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            player.setVolume(0.8f, 0.8f);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    handler.sendEmptyMessage(MSG_SOUND_READY);
                }
            });
        } catch (IOException e) {
            player = null;
        }
        return player;
    }

    /**
     * Set when a play is requested while the sound is still playing; the MSG_SOUND_READY handler
     * clears it and runs the check path instead of returning.
     */
    boolean pendingReplay = false;

    private void playSound() {
        if (alertPlayer != null) {
            // A request that arrives mid-play does not restart the sound; it only records that
            // another play was wanted.
            if (!alertPlayer.isPlaying()) {
                alertPlayer.start();
            } else {
                pendingReplay = true;
            }
        }
    }

    private final int MSG_CHECK_ORDERS = 111222;
    private final int MSG_SOUND_READY = 111223;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MSG_CHECK_ORDERS always falls through to the check below.
                case 111222:
                    break;
                // MSG_SOUND_READY goes on to the check only when a replay is pending, and consumes
                // that flag.
                case 111223:
                    if (pendingReplay)
                        pendingReplay = false;
                    else
                        return;
                    break;
                default:
                    return;
            }
            LogUtil2.printLong("QQQQQ has warning 222");
            // Alerts only when local backup is off and managerCommFunction is 0.
            if (AppSettings.enableLocalBackup == false
                    && AppSettings.managerCommFunction == 0) {
                if (notifyNewOrder()) {
                    // A null user option counts as rewarning enabled, so the three-minute re-check
                    // is scheduled.
                    if (GlobalState.userOption == null || GlobalState.userOption.getWebOrderRewarning() == 1) {
                        scheduleRecheck();
                    }
                }
            }
        }
    };

    /**
     * 发出新订单通知（声音和提示），两次通知之间至少间隔 throttleInterval
     *
     * @return 是否播放通知声音，有的话需要对声音继续播放处理
     */
    private boolean notifyNewOrder() {

        LogUtil2.printLong("KKKKKK notifyNetOrderComing");
        // Example: last notify at 10000 ms and now at 14000 ms gives 4000, which is not above
        // 5000, so nothing plays and false is returned. The initial value 0 lets the first call
        // through.
        long now = System.currentTimeMillis();

        if (now - lastNotifyTime > throttleInterval) {
            LogUtil2.printLong("KKKKKK notifyNetOrderComing11111");
            playSound();
            LogUtil2.logError("chl", "ServiceWarning playsound!!!!!!!!!!!!!!!");
            LogUtil2.printLong("KKKKKK notifyNetOrderComing2222");
            Toast toast = new Toast(this);
            View toastView = View.inflate(this, R.layout.toast, null);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);//top居中 ，默认是bottom居中
            toast.show();
            lastNotifyTime = now;
            return true;
        }
        return false;
    }


    /**
     * 安排再次提醒
     */
    private void scheduleRecheck() {
        // A cancelled Timer accepts no new tasks, so a new daemon timer replaces it; this also
        // drops any earlier pending re-check, leaving at most one.
        warningTimer.cancel();
        warningTimer = new Timer(true);

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!destroyed) {
                    // Runs off the main thread, so it only posts MSG_CHECK_ORDERS and leaves sound
                    // and toast work to the handler.
                    long count = TakeoutOrderDao.getInstance().countRows("state!=? and state!=?", new String[]{"4", "3"});
                    if (count > 0) {
                        //有待处理订单,继续提醒
                        handler.sendEmptyMessage(MSG_CHECK_ORDERS);
                    }
                }
            }
        };
        warningTimer.schedule(task, warningDelay);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
