/*
 * Full-screen advertising screen. In onCreate it reads the enable flags for video, picture and
 * audio, scans the configured directories for matching files, then either loops the videos or
 * cycles pictures on a timer. Background audio plays only when video is off. An input field that
 * shows no soft keyboard takes hardware key input; on Enter the cleaned text is returned as the
 * "code" result and the screen closes. A tap on the root layout, or a bus event of type 29, also
 * closes it. Each playlist index wraps to 0 at its list's end, and a file that fails to play is
 * dropped from its list.
 */
package cn.valririo.www.valririo_pos_android_new.activity.mainAD;

import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.GradientColors;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.FullScreenVideoView;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainADActivity extends BaseActivity {
    private RelativeLayout rootRl;

    private EditText keywordEt;
    private ImageView adImageView;
    private FullScreenVideoView adVideoView;
    private TextView exitAdTv;

    // 每张显示多久
    private long imageIntervalMs = 10000;

    /**
     * Filled by the load methods. videoIndex, pictureIndex and audioIndex each point into one of
     * these lists.
     */
    private List<String> picturePaths = new ArrayList<>();
    private List<String> audioPaths = new ArrayList<>();
    private List<String> videoPaths = new ArrayList<>();

    private int videoIndex = 0;
    private int pictureIndex = 0;
    private int audioIndex = 0;
    /**
     * Bitmap on screen now, kept so it can be recycled before the next picture is decoded.
     */
    private Bitmap currentBitmap;

    /**
     * The runnable is posted on rootRl and so already runs on the main thread; runOnUiThread then
     * runs showNextPicture right away.
     */
    private final Runnable nextPictureRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNextPicture();
                }
            });
        }
    };

    /**
     * Static, so the player outlives this activity instance. startAudioPlayback creates no new
     * player while this one is non-null.
     */
    private static MediaPlayer mediaPlayer;

    private boolean useVideo;
    private boolean usePicture;
    private boolean useAudio;

    private int screenWidth;
    private int screenHeight;

    /**
     * Set once when the class loads, from the ad interval setting: indexes 0 to 3 give 1, 3, 5 or
     * 10 minutes, and any other index gives 1 minute.
     */
    private static int videoDurationMs;

    static {
        int position = SettingsStore.getAdIntervalIndex();
        switch (position) {
            case 0:
                // 1分钟
                videoDurationMs = 60000;
                break;
            case 1:
                // 3分钟
                videoDurationMs = 180000;
                break;
            case 2:
                // 5分钟
                videoDurationMs = 300000;
                break;
            case 3:
                // 10分钟
                videoDurationMs = 600000;
                break;
            default:
                videoDurationMs = 60000;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_main);

        registerBus();

        // The screen size is the bound used to downsample pictures larger than the display.
        Point point = KeyboardUtil.getScreenSize(this);
        screenWidth = point.x;
        screenHeight = point.y;

        keywordEt = (EditText) findViewById(R.id.keyword_et);
        rootRl = (RelativeLayout) findViewById(R.id.root_rl);
        adImageView = (ImageView) findViewById(R.id.ad_iv);
        adVideoView = (FullScreenVideoView) findViewById(R.id.ad_video_view);
        exitAdTv = (TextView) findViewById(R.id.exit_ad_tv);

        rootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exitAdTv.setVisibility(View.VISIBLE);
        GradientColors.applyGradient(exitAdTv);

        // The exit hint is hidden for these two company settings values.
        if ("selfhelpH5".equalsIgnoreCase(AppSettings.company) || "selfRetail".equalsIgnoreCase(AppSettings.company)) {
            exitAdTv.setVisibility(View.GONE);
        }

        useVideo = cn.valririo.www.hang.SettingsStore.isAdVideoEnabled();
        usePicture = cn.valririo.www.hang.SettingsStore.isAdPictureEnabled();
        useAudio = cn.valririo.www.hang.SettingsStore.isAdAudioEnabled();

        // The flags must be read before this call, because each loader checks its flag. The lists
        // must be filled before setupMediaView and startAudioPlayback read them.
        loadAdMedia();

        setupMediaView();

        if (!useVideo) {
            startAudioPlayback();
        }

        // TYPE_NULL keeps the soft keyboard from opening while the field still takes hardware key
        // input.
        keywordEt.setInputType(InputType.TYPE_NULL);
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter-type keys are consumed on both down and up, but only key down acts. Other
                // keys return false and reach the field as typed text.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String keyWord = keywordEt.getText().toString().trim();
                        // Quotes, line breaks and all spaces are stripped before escaping. For
                        // example, " AB 12\n" ends up as "AB12".
                        keyWord = keyWord.replace("'", "");
                        keyWord = keyWord.replace("\"", "");
                        keyWord = keyWord.replace("\n", "");
                        keyWord = keyWord.replace("\r", "");

                        keyWord = keyWord.trim();

                        keyWord = keyWord.replace(" ", "");

                        keyWord = StringUtils.escapeSpecialChars(keyWord);

                        LogUtil2.printLong("jjjjjjj--->" + keyWord);

                        // If the cleaned text is not valid, nothing is returned and the screen
                        // stays open.
                        if (StringUtils.isValidString(keyWord)) {
                            Intent intent = new Intent();
                            intent.putExtra("code", keyWord);

                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        return true;
                    } else {
                        return true;
                    }
                }

                return false;
            }
        });
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        int type = event.getType();
        LogUtil2.printLong("onRefreshEvent type = " + type);
        if (isFinishing()) {
            return;
        }
        // Only type 29 closes this screen; other event types are just logged.
        if (type == 29) {
            finish();
        }
    }

    private void showNextPicture() {
        // Removing any pending run first keeps a single timer chain, because onResume calls this
        // method as well.
        rootRl.removeCallbacks(nextPictureRunnable);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // When the device is locked or the activity is inactive, the method returns without
        // rescheduling. The cycle then stops until the next onResume.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }

        if (!active) {
            return;
        }

        // With no pictures, nothing is drawn and no timer is scheduled.
        if (picturePaths.size() > 0) {
            LogUtil2.printLong("KKKKKK MSG_REFRESH_AD");

            // The previous bitmap is recycled before the next decode, so two full bitmaps are not
            // held at once.
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
                currentBitmap = null;
            }

            //强制系统进行内存回收
            System.gc();

            LogUtil2.printLong("释放图片");
            KeyboardUtil.logMemoryInfo();

            LogUtil2.printLong("KKKKKK path = " + picturePaths.get(pictureIndex));

            //解析图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills in outWidth and outHeight; no pixels are loaded.
            options.inJustDecodeBounds = true;

            //判断是不是需要对图片进行压缩
            BitmapFactory.decodeFile(picturePaths.get(pictureIndex), options);
            if (options.outWidth > screenWidth || options.outHeight > screenHeight) {
                // This uses integer division. A 3840x2160 image on a 1920x1080 screen gives max(2,
                // 2) = 2, which halves each side. A 2500x1000 image gives max(1, 0) = 1, which
                // means no reduction.
                options.inSampleSize = Math.max(options.outWidth / screenWidth, options.outHeight / screenHeight);
            }

            options.inJustDecodeBounds = false;
            currentBitmap = BitmapFactory.decodeFile(picturePaths.get(pictureIndex), options);
            LogUtil2.printLong("KKKKKK bmp = " + currentBitmap);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), currentBitmap);
            LogUtil2.printLong("KKKKKK drawable = " + drawable);

            adImageView.setImageDrawable(drawable);
            LogUtil2.printLong("KKKKKK set ok");
            LogUtil2.printLong("加载图片");
            KeyboardUtil.logMemoryInfo();

            // The index advances after each display and wraps. With three pictures, the order is
            // 0, 1, 2, 0.
            pictureIndex++;
            if (pictureIndex >= picturePaths.size()) {
                pictureIndex = 0;
            }

            // Schedules the next picture after imageIntervalMs.
            rootRl.postDelayed(nextPictureRunnable, imageIntervalMs);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();

        // Restarts the picture cycle each time the screen comes back.
        showNextPicture();

        requestKeywordFocus();
    }

    private void requestKeywordFocus() {
        // Posted to the view's message queue, so the focus request runs after onResume returns
        // rather than during it.
        rootRl.post(new Runnable() {
            @Override
            public void run() {
                keywordEt.requestFocus();
            }
        });
        LogUtil2.printLong("keywordEtRequestFocus");
    }

    @Override
    protected void onDestroy() {
        // The player is released unless QR payment is enabled while video is off; in that case the
        // static player is left running.
        if (mediaPlayer != null && (!AppSettings.enableQrPayment || useVideo)) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // stopPlayback runs here only when a video is playing at destroy time.
        if (adVideoView != null && adVideoView.isPlaying()) {
            adVideoView.pause();
            adVideoView.stopPlayback();
        }

        super.onDestroy();
    }

    /**
     * 是不是音频的文件
     *
     * @param f 筛选的文件
     * @return 是不是
     */
    private boolean isAudioFile(File f) {
        // Lower-casing makes the extension check case-insensitive, so "SONG.MP3" matches.
        String fileName = f.getName();
        fileName = fileName.toLowerCase();

        LogUtil2.printLong("DDDDD fileName = " + fileName);

        if (fileName.endsWith(".mp3") || fileName.endsWith(".wav") || fileName.endsWith(".amr") || fileName.endsWith(".ape") || fileName.endsWith(".wav")) {
            LogUtil2.printLong("DDDD isAudio");
            return true;
        }

        return false;
    }

    /**
     * 是不是视频的文件
     *
     * @param f 筛选的文件
     * @return 是不是
     */
    private boolean isVideoFile(File f) {
        String fileName = f.getName();
        fileName = fileName.toLowerCase();

        LogUtil2.printLong("DDDDD fileName = " + fileName);

        if (fileName.endsWith(".avi") || fileName.endsWith(".mp4") || fileName.endsWith(".wmv") || fileName.endsWith(".3gp") || fileName.endsWith(".flv") || fileName.endsWith(".mkv")) {
            LogUtil2.printLong("DDDD isAudio");
            return true;
        }

        return false;
    }

    private void loadAdMedia() {
        // Reads the same interval setting as the static block, but maps it to seconds per picture:
        // indexes 0 to 6 give 5, 10, 15, 30, 60, 90 or 120 seconds. Any other index keeps the
        // default of 10000 ms.
        int position = SettingsStore.getAdIntervalIndex();

        switch (position) {
            case 0:
                imageIntervalMs = 5000;
                break;
            case 1:
                imageIntervalMs = 10000;
                break;
            case 2:
                imageIntervalMs = 15000;
                break;
            case 3:
                imageIntervalMs = 30000;
                break;
            case 4:
                imageIntervalMs = 60000;
                break;
            case 5:
                imageIntervalMs = 90000;
                break;
            case 6:
                imageIntervalMs = 120000;
                break;
            default:
                break;
        }

        LogUtil2.printLong("use video = " + useVideo);
        LogUtil2.printLong("use picture = " + usePicture);
        LogUtil2.printLong("use audio = " + useAudio);

        // A loader whose flag is off leaves its list untouched, which is empty on a fresh
        // activity.
        loadVideoList();
        loadPictureList();
        loadAudioList();
    }

    /**
     * 获取广告制作的视频文件的路径
     */
    private void loadVideoList() {
        if (useVideo) {
            if (ListUtil.isNotEmpty(videoPaths)) {
                // Clearing first keeps a repeated load from adding the same paths twice.
                videoPaths.clear();
            }

            File voiceDirFile = new File(PathConfig.adVideoDir);
            LogUtil2.printLong("DDDD voiceDirFile = " + voiceDirFile);

            if (voiceDirFile.exists() && voiceDirFile.isDirectory()) {
                LogUtil2.printLong("DDDD voiceDirFile ok");
                // listFiles promises no order, so the play order follows whatever the file system
                // returns.
                File[] files = voiceDirFile.listFiles();
                LogUtil2.printLong("DDDD voiceDirFile.files = " + files.length);

                for (File file : files) {
                    LogUtil2.printLong("DDDDDDD file = " + file.getAbsolutePath());
                    if (file.isFile() && isVideoFile(file)) {
                        LogUtil2.printLong("DDDD Exist");
                        videoPaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * 获取广告制作的图像文件的路径
     */
    private void loadPictureList() {
        if (usePicture) {
            if (ListUtil.isNotEmpty(picturePaths)) {
                picturePaths.clear();
            }

            File voiceDirFile = new File(PathConfig.adPictureDir);
            if (voiceDirFile.exists() && voiceDirFile.isDirectory()) {
                File[] files = voiceDirFile.listFiles();
                for (File file : files) {
                    if (file.isFile() && FileUtils.isPicture(file)) {
                        picturePaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * 获取广告制作的音频文件的路径
     */
    private void loadAudioList() {
        if (useAudio) {
            if (ListUtil.isNotEmpty(audioPaths)) {
                audioPaths.clear();
            }

            File voiceDirFile = new File(PathConfig.adAudioDir);
            LogUtil2.printLong("DDDD voiceDirFile = " + voiceDirFile);

            if (voiceDirFile.exists() && voiceDirFile.isDirectory()) {
                LogUtil2.printLong("DDDD voiceDirFile ok");
                File[] files = voiceDirFile.listFiles();
                LogUtil2.printLong("DDDD voiceDirFile.files = " + files.length);

                for (File file : files) {
                    LogUtil2.printLong("DDDDDDD file = " + file.getAbsolutePath());
                    if (file.isFile() && isAudioFile(file)) {
                        LogUtil2.printLong("DDDD Exist");
                        audioPaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * 开始播放声音
     */
    private void startAudioPlayback() {
        // A player is created only when audio is enabled, at least one file was found and no
        // static player exists yet.
        if (useAudio && audioPaths.size() > 0 && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        // A short pause before the next track starts.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Wraps to the first track. With two files, the order is 0, 1, 0.
                    audioIndex++;
                    if (audioIndex >= audioPaths.size()) {
                        audioIndex = 0;
                    }

                    mp.stop();
                    playCurrentAudio();
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    removeFailedAudio();
                    return true;
                }
            });

            playCurrentAudio();
        }
    }

    /**
     * 播放audioIndex指定的声音文件
     */
    private void playCurrentAudio() {
        try {
            LogUtil2.printLong("XXXX audio = " + audioPaths.get(audioIndex));
            // reset returns the player to idle so a new data source is accepted. prepare then
            // loads the file synchronously before start.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioPaths.get(audioIndex));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be prepared is dropped, and the next one is tried.
            removeFailedAudio();
        }
    }

    private void playCurrentVideo() {
        adVideoView.setVideoPath(videoPaths.get(videoIndex));
        adVideoView.start();

        // Focus goes back to the keyword field each time a video starts, so scanner input keeps
        // landing there.
        requestKeywordFocus();
    }

    private void removeFailedVideo() {
        try {
            adVideoView.stopPlayback();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Removing the entry shifts later items down, so the same index now names the next file.
        // For example, with three videos and the failure at index 2, two remain and the index
        // wraps to 0.
        videoPaths.remove(videoIndex);

        if (videoIndex >= videoPaths.size()) {
            videoIndex = 0;
        }

        // When no videos remain, playback simply stops.
        if (videoPaths.size() == 0) {
            return;
        }

        playCurrentVideo();
    }

    private void removeFailedAudio() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        mediaPlayer.reset();

        audioPaths.remove(audioIndex);

        if (audioIndex >= audioPaths.size()) {
            audioIndex = 0;
        }

        // When the last file fails, the player is released and nulled, so startAudioPlayback can
        // create a fresh one later.
        if (audioPaths.size() == 0) {
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        playCurrentAudio();
    }

    /**
     * Picture mode applies only when video is disabled. If video is enabled but no files were
     * found, neither branch runs, so the views keep the visibility set in the layout.
     */
    public void setupMediaView() {
        if (useVideo) {
            if (videoPaths.size() > 0) {
                adImageView.setVisibility(View.GONE);
                adVideoView.setVisibility(View.VISIBLE);

                adVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Advances to the next video, wrapping to the first, and stops the
                        // finished one before setting the new path.
                        videoIndex++;
                        if (videoIndex >= videoPaths.size()) {
                            videoIndex = 0;
                        }

                        adVideoView.stopPlayback();

                        playCurrentVideo();
                    }
                });

                adVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true keeps the completion listener from also firing for the
                        // failed video.
                        removeFailedVideo();
                        return true;
                    }
                });

                playCurrentVideo();
            }
        } else {
            adImageView.setVisibility(View.VISIBLE);
            adVideoView.setVisibility(View.GONE);
        }
    }
}
