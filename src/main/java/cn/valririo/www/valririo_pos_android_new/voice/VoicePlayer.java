/*
 * Plays a payment announcement as a chain of short mp3 assets, one per voice token; the token
 * "shi", for example, plays "audio/voice_shi.mp3". play builds the tokens on the caller's thread
 * and hands playback to a cached thread pool. playAll holds the instance lock for a whole
 * sequence, so announcements requested together play one after another rather than overlapping.
 */
package cn.valririo.www.valririo_pos_android_new.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoicePlayer {

  /**
   * Volatile together with the double check in getInstance ensures at most one instance is created
   * and that other threads see it fully built.
   */
  private volatile static VoicePlayer instance = null;
  private String filePath = "audio/voice_%s.mp3";
  private ExecutorService executor;
  private boolean playing;

  private VoicePlayer() {
    executor = Executors.newCachedThreadPool();
  }

  public static VoicePlayer getInstance() {
    if (instance == null) {
      synchronized (VoicePlayer.class) {
        if (instance == null) {
          instance = new VoicePlayer();
        }
      }
    }
    return instance;
  }

  /**
   * 播报收款
   */
  public void play(final Context context, AnnounceParams params) {
    final List<String> voices = MoneyVoiceHelper.buildVoiceSequence(params);
    if (voices == null || voices.isEmpty()) {
      return;
    }
    executor.execute(new Runnable() {
      @Override
      public void run() {
        playAll(context, voices);
      }
    });
  }

  /**
   * The first clip is prepared asynchronously and started when ready. Each completion resets the
   * player, loads the next clip and prepares it. After the last clip, or on any failure, the
   * player is released and the latch is counted down, letting this pool thread leave the lock.
   */
  private void playAll(final Context context, final List<String> voices) {
    synchronized (this) {
      playing = true;
      final MediaPlayer mediaPlayer = new MediaPlayer();
      final CountDownLatch latch = new CountDownLatch(1);
      try {
        // The index lives in a one-element array because the anonymous listener cannot reassign a
        // local variable.
        final int[] index = {0};
        setAssetSource(context, mediaPlayer, String.format(filePath, voices.get(0)));
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
          }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

          @Override
          public void onCompletion(MediaPlayer mp) {
            // reset returns the player to its idle state, the only state in which a new data
            // source can be set.
            mp.reset();
            index[0]++;
            if (index[0] < voices.size()) {
              try {
                setAssetSource(context, mp, String.format(filePath, voices.get(index[0])));
                mp.prepare();
              } catch (IOException e) {
                e.printStackTrace();
                mp.release();
                playing = false;
                latch.countDown();
              }
            } else {
              mp.release();
              latch.countDown();
              playing = false;
            }
          }
        });
        mediaPlayer.prepareAsync();

      } catch (Exception e) {
        e.printStackTrace();
        mediaPlayer.release();
        latch.countDown();
        playing = false;
      }
      try {
        // Blocks only the pool thread, keeping the lock held until the latch is counted down.
        latch.await();
        notifyAll();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  private void setAssetSource(Context context, MediaPlayer mediaPlayer, String filePath)
      throws IOException {
    // Assets are packed inside the APK, so the clip is addressed by descriptor, offset and length;
    // openFd works only for assets stored uncompressed. Closing the descriptor after setDataSource
    // returns is allowed, because the player no longer needs it.
    AssetFileDescriptor fileDescriptor =
        context.getApplicationContext().getAssets().openFd(filePath);
    try {
      mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
          fileDescriptor.getLength());
    } finally {
      fileDescriptor.close();
    }
  }
}
