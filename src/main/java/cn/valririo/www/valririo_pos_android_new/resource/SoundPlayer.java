/*
 * Plays a short audio asset through a new MediaPlayer on each call. A static timestamp shared by
 * all callers drops any request that arrives within 1800 ms of the last accepted one. Each player
 * is released when playback completes or when loading fails.
 */
package cn.valririo.www.valririo_pos_android_new.resource;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import cn.valririo.www.log.LogUtil2;

import java.io.IOException;

/**
 * 播放声音工具
 */

public class SoundPlayer {

    private static long lastPlayTimeMillis = 0;

    /**
     * 播放声音
     */
    public static void playShort(Context context, String filepath) {
        if (isThrottled()) {
            return;
        }

        LogUtil2.printLong("playShortMedia.....start");
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(filepath);
            LogUtil2.printLong("playShortMedia.....afd");
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Closed in finally so the asset descriptor is freed even if setDataSource throws;
                // the player no longer needs it once that call returns.
                afd.close();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.start();
            LogUtil2.printLong("jcs---> mediaPlayer.start()");
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtil2.printLong("jcs---> onCompletion");
                    if (mp != null) {
                        mp.release();
                    }
                }
            });
        } catch (IOException e) {
            // Loading failed, for example because the asset could not be opened as a descriptor,
            // so the unused player is released here.
            mediaPlayer.release();
            e.printStackTrace();
            Log.e("jcs---> IOException", e.toString());
        }

    }

    /**
     * 距上次播放不足1800毫秒时返回true，否则记录本次时间
     */
    public static boolean isThrottled() {
        long now = System.currentTimeMillis();
        // Throttled calls leave the timestamp unchanged: with the last play at 10000, a call at
        // 11000 is dropped, while a call at 11800 passes and becomes the new reference. A zero or
        // negative gap is never throttled.
        if (0 < now - lastPlayTimeMillis && now - lastPlayTimeMillis < 1800) {
            return true;
        }
        lastPlayTimeMillis = now;
        return false;
    }
}
