/*
 * Plays a short sound from the app's assets, using a new MediaPlayer on each call. The asset
 * descriptor is closed once the data source is set. Playback starts right after prepare. The
 * player releases itself when playback completes or when an IOException is caught.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.valririo.www.log.LogUtil2;

import java.io.IOException;

public class MediaUtils {

    public static void playShortMedia(Context context, String mediaName) {
        LogUtil2.printLong("playShortMedia.....start");

        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(mediaName);
            LogUtil2.printLong("playShortMedia.....afd");
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks until the media is ready, so the calling thread waits while it loads.
            mediaPlayer.prepare();
            mediaPlayer.start();

            LogUtil2.printLong("playShortMedia.....ok");

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                }
            });
        } catch (IOException e) {
            mediaPlayer.release();
            e.printStackTrace();
        }
    }
}
