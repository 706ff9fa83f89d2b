/*
 * Shows a full-screen advertisement screen that plays either a video loop or a picture slideshow,
 * optionally with background audio, and closes when the root layout is tapped. onCreate reads
 * three enable flags. loadConfig then picks the slide interval and scans the configured video,
 * picture and audio folders into path lists, and setupMediaView chooses between the video view and
 * the image view. Audio starts only when video is off. Pictures rotate by refreshAdImage
 * re-posting itself on the root layout, a chain that onResume restarts, while the audio player is
 * a static field that outlives a single activity instance unless releaseAudio is called.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hys;

import android.app.Activity;
import android.app.KeyguardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.view.FullScreenVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * << 客显广告
 *
 */
public class HysADActivity extends BaseActivity {
    private ImageView imageView;
    /**
     * Bitmap currently shown; it is recycled before the next picture is decoded, so only one slide
     * bitmap is held at a time.
     */
    private Bitmap currentBitmap;

    /**
     * Delay between slides in milliseconds; this 10 s default stays only when the stored interval
     * index matches none of loadConfig's cases.
     */
    private long intervalMillis = 10 * 1000;

    /**
     * Absolute paths collected by the folder scans; the error handlers remove entries from the
     * video and audio lists while playing.
     */
    private List<String> picturePaths = new ArrayList<>();
    private List<String> audioPaths = new ArrayList<>();
    private List<String> videoPaths = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this activity; startAudio builds a player only
     * while this is null, and onDestroy may leave it playing.
     */
    private static MediaPlayer audioPlayer;

    private int screenWidth;
    private int screenHeight;
    private RelativeLayout rootRl;
    private FullScreenVideoView videoView;
    private TextView exitAdText;

    private boolean useVideo;
    private boolean usePicture;
    private boolean useAudio;
    /**
     * Position of the next item in each list, wrapped back to 0 when it passes the end.
     */
    private int videoIndex = 0;
    private int pictureIndex = 0;
    private int audioIndex = 0;
    /**
     * Delayed task for the next slide, kept so onResume can cancel it before starting a fresh
     * chain.
     */
    private Runnable pendingRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad_presentation);

        Point point = KeyboardUtil.getScreenSize(this);
        screenWidth = point.x;
        screenHeight = point.y;

        rootRl = findViewById(R.id.root_rl);
        imageView = findViewById(R.id.ad_iv);
        videoView = findViewById(R.id.ad_video_view);
        exitAdText = findViewById(R.id.exit_ad_tv);

        rootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exitAdText.setVisibility(View.VISIBLE);

        // The flags must be set before loadConfig, whose scans read them, and setupMediaView must
        // follow loadConfig because it needs the filled video list.
        useVideo = SettingsStore.isAdVideoEnabled();
        usePicture = SettingsStore.isAdPictureEnabled();
        useAudio = SettingsStore.isAdAudioEnabled();

        loadConfig();

        setupMediaView();

        // Background audio is started only in picture mode; with video enabled no audio player is
        // created here.
        if (!useVideo) {
            startAudio();
        }
    }

    private void refreshAdImage() {
        // Skips the slide while the screen is locked; returning without posting the next task
        // stops the chain until onResume runs again.
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            return;
        }

        // The inherited active flag gates the refresh the same way: an early return also ends the
        // chain.
        if (!active) {
            return;
        }

        // With an empty picture list nothing is shown or scheduled.
        if (picturePaths.size() > 0) {
            LogUtil2.printLong("KKKKKK MSG_REFRESH_AD");

            // Recycling the old bitmap before decoding the new one keeps two full images from
            // being in memory together.
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
                currentBitmap = null;
            }

            // 回收图片
            System.gc();

            LogUtil2.printLong("释放图片");
            KeyboardUtil.logMemoryUsage();

            LogUtil2.printLong("KKKKKK path = " + picturePaths.get(pictureIndex));

            // Two-pass decode: the first pass with inJustDecodeBounds fills only outWidth and
            // outHeight, and the second decodes pixels downsampled by the ratio to the screen.
            // Example: a 3840x2160 file on a 1920x1080 screen gives max(2, 2) = 2, so it loads at
            // 1920x1080, while a 2000x1000 file gives max(1, 0) = 1, so no reduction.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            currentBitmap = BitmapFactory.decodeFile(picturePaths.get(pictureIndex), opts);
            if (opts.outWidth > screenWidth || opts.outHeight > screenHeight) {
                int inSampleSize = Math.max(opts.outWidth / screenWidth, opts.outHeight / screenHeight); // 计算压缩比例.
                opts.inSampleSize = inSampleSize;
            }
            opts.inJustDecodeBounds = false;
            currentBitmap = BitmapFactory.decodeFile(picturePaths.get(pictureIndex), opts);

            LogUtil2.printLong("KKKKKK bmp = " + currentBitmap);

            BitmapDrawable bd = new BitmapDrawable(getResources(), currentBitmap);

            LogUtil2.printLong("KKKKKK drawable = " + bd);

            imageView.setImageDrawable(bd);

            LogUtil2.printLong("KKKKKK set ok");

            LogUtil2.printLong("加载图片");
            KeyboardUtil.logMemoryUsage();

            // Wraps to the first picture after the last, so the slideshow loops.
            pictureIndex++;
            if (pictureIndex >= picturePaths.size()) {
                pictureIndex = 0;
            }

            // The task is posted on rootRl and re-enters refreshAdImage, which posts the next one,
            // forming a loop with one task pending at a time.
            pendingRefresh = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAdImage();
                        }
                    });
                }
            };
            rootRl.postDelayed(pendingRefresh, intervalMillis);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Removing the pending task first keeps a second chain from starting each time the
        // activity resumes.
        rootRl.removeCallbacks(pendingRefresh);
        refreshAdImage();
    }

    /**
     * Static so it can stop the shared player without an instance; nulling the field lets
     * startAudio create a new player later.
     */
    public static void releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // When QR payment is enabled and video is off, the audio is left playing after this
        // activity is destroyed.
        if (!AppSettings.enableQrPayment || useVideo) {
            releaseAudio();
        }
        // Video playback is stopped only if it is currently playing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            videoView.stopPlayback();
        }

        super.onDestroy();
    }

    /**
     * Identifies a file by its first two bytes rather than its name: each byte is read as an
     * unsigned value 0 to 255 and written in decimal, and the digits are joined and parsed as one
     * number. Example: bytes 71 and 73 give "7173", which matches the gif case. Returns a type
     * name, an "unknown type" text, or null when opening or reading throws.
     */
    private String detectFileType(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] b = new byte[2];
            /*
             * int read() 从此输入流中读取一个数据字节。 int read(byte[] b) 从此输入流中将最多 b.length
             * 个字节的数据读入一个 byte 数组中。 int read(byte[] b, int off, int len)
             * 从此输入流中将最多 len 个字节的数据读入一个 byte 数组中。
             */
            String fileCode = "";
            // For an empty file read returns -1 and the switch is skipped, so the returned text
            // matches none of the picture names.
            if (fis.read(b) != -1) {
                for (int i = 0; i < b.length; i++) {
                    fileCode += Integer.toString(b[i] & 0xFF);
                }
                int code = Integer.parseInt(fileCode);
                switch (code) {
                    case 7173:
                        fileCode = "gif";
                        break;
                    case 255216:
                        fileCode = "jpg";
                        break;
                    case 13780:
                        fileCode = "png";
                        break;
                    case 6677:
                        fileCode = "bmp";
                        break;
                    case 7790:
                        fileCode = "exe";
                        break;
                    case 7784:
                        fileCode = "midi";
                        break;
                    case 8297:
                        fileCode = "rar";
                        break;
                    case 8075:
                        fileCode = "zip";
                        break;
                    default:
                        fileCode = "unknown type: " + fileCode;
                        break;
                }
            }
            LogUtil2.printLong(fileCode);
            return fileCode;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Pictures are accepted by content header, so a misnamed file still passes; only the four
     * image types count.
     */
    private boolean isPictureFile(File file) {
        String fileType = detectFileType(file);
        LogUtil2.printLong("DDDDD fileType = " + fileType);
        if (fileType != null && (fileType.equals("jpg") || fileType.equals("bmp")
                || fileType.equals("gif") || fileType.equals("png"))) {
            LogUtil2.printLong("DDDD isPicture");
            return true;
        }

        return false;
    }

    /**
     * Audio, like video, is chosen by file extension only, compared in lower case so .MP3 and .mp3
     * both match.
     */
    private boolean isAudioFile(File file) {
        String fileName = file.getName().toLowerCase();
        LogUtil2.printLong("DDDDD fileName = " + fileName);
        if (fileName.endsWith(".mp3")
                || fileName.endsWith(".wav")
                || fileName.endsWith(".amr")
                || fileName.endsWith(".ape")
                || fileName.endsWith(".wav")) {
            LogUtil2.printLong("DDDD isAudio");
            return true;
        }

        return false;
    }

    /**
     * Accepts the six listed video extensions, case-insensitively; the file contents are not
     * checked.
     */
    private boolean isVideoFile(File file) {
        String fileName = file.getName().toLowerCase();
        LogUtil2.printLong("DDDDD fileName = " + fileName);
        if (fileName.endsWith(".avi")
                || fileName.endsWith(".mp4")
                || fileName.endsWith(".wmv")
                || fileName.endsWith(".3gp")
                || fileName.endsWith(".flv")
                || fileName.endsWith(".mkv")) {
            LogUtil2.printLong("DDDD isAudio");
            return true;
        }

        return false;
    }

    private void loadConfig() {
        // Indexes 0 to 6 map to 5, 10, 15, 30, 60, 90 and 120 seconds; for example, index 5 gives
        // 60 000 + 30 000 = 90 000 ms.
        switch (SettingsStore.getAdIntervalIndex()) {
            case 0:
                intervalMillis = 5 * 1000;
                break;
            case 1:
                intervalMillis = 10 * 1000;
                break;
            case 2:
                intervalMillis = 15 * 1000;
                break;
            case 3:
                intervalMillis = 30 * 1000;
                break;
            case 4:
                intervalMillis = 60 * 1000;
                break;
            case 5:
                intervalMillis = 1 * 60 * 1000 + 30 * 1000;
                break;
            case 6:
                intervalMillis = 2 * 60 * 1000;
                break;
        }

        LogUtil2.printLong("use video = " + useVideo);
        LogUtil2.printLong("use picture = " + usePicture);
        LogUtil2.printLong("use audio = " + useAudio);

        // Each scan runs only if its flag is on; otherwise its list stays empty.
        scanVideoFiles();
        scanPictureFiles();
        scanAudioFiles();
    }

    /**
     * Adds each regular file in the video folder whose extension matches; a missing folder, or a
     * path that is not a directory, leaves the list empty.
     */
    private void scanVideoFiles() {
        if (useVideo) {
            File voiceDirFile = new File(PathConfig.adVideoPath);
            LogUtil2.printLong("DDDD voiceDirFile = " + voiceDirFile);
            if (voiceDirFile.exists() && voiceDirFile.isDirectory()) {
                LogUtil2.printLong("DDDD voiceDirFile ok");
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
     * Same scan for the picture folder, but each candidate is opened and tested by its header
     * bytes.
     */
    private void scanPictureFiles() {
        if (usePicture) {
            File dirFile = new File(PathConfig.adPicturePath);
            if (dirFile.exists() && dirFile.isDirectory()) {
                File[] files = dirFile.listFiles();
                for (File file : files) {
                    if (file.isFile() && isPictureFile(file)) {
                        picturePaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    private void scanAudioFiles() {
        if (useAudio) {
            File voiceDirFile = new File(PathConfig.adAudioPath);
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
     * Creates the shared player only once: if one already exists, even from an earlier instance,
     * nothing new is started. With audio disabled, any existing player is released.
     */
    private void startAudio() {
        if (useAudio) {
            if (audioPaths.size() > 0 && audioPlayer == null) {
                audioPlayer = new MediaPlayer();
                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Advances to the next track with wrap-around, then stops and plays it, so
                        // the audio folder loops continuously.
                        audioIndex++;
                        if (audioIndex >= audioPaths.size()) {
                            audioIndex = 0;
                        }

                        player.stop();

                        playNextAudio();
                    }
                });
                // Returning true marks the error handled; skipAudio drops the failing file so it
                // is not tried again.
                audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        skipAudio();
                        return true;
                    }
                });

                playNextAudio();
            }
        } else {
            releaseAudio();
        }
    }

    /**
     * reset returns the player to idle so a new source can be set; prepare is synchronous, so this
     * call blocks until the file is ready. An IOException drops the file and moves on.
     */
    private void playNextAudio() {
        try {
            LogUtil2.printLong("XXXX audio = " + audioPaths.get(audioIndex));
            audioPlayer.reset();
            audioPlayer.setDataSource(audioPaths.get(audioIndex));
            audioPlayer.prepare();
            audioPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            skipAudio();
        }
    }

    /**
     * Plays the entry at videoIndex; callers only reach this with a non-empty list.
     */
    private void playNextVideo() {
        videoView.setVideoPath(videoPaths.get(videoIndex));
        videoView.start();
    }

    /**
     * Removing the failed entry leaves videoIndex on the item that followed it, and it wraps only
     * when past the end. Example: with three videos, if index 2 fails, the list shrinks to two and
     * playback restarts at index 0. An emptied list ends playback.
     */
    private void skipVideo() {
        try {
            videoView.stopPlayback();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        videoPaths.remove(videoIndex);
        if (videoIndex >= videoPaths.size()) {
            videoIndex = 0;
        }
        if (videoPaths.size() == 0) {
            return;
        } else {
            playNextVideo();
        }
    }

    /**
     * Mirrors skipVideo for audio; when the list empties, the player is also released and the
     * shared field cleared.
     */
    private void skipAudio() {
        try {
            audioPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        audioPlayer.reset();

        audioPaths.remove(audioIndex);
        if (audioIndex >= audioPaths.size()) {
            audioIndex = 0;
        }
        if (audioPaths.size() == 0) {
            audioPlayer.release();
            audioPlayer = null;
        } else {
            playNextAudio();
        }
    }

    /**
     * In video mode the video view replaces the image view only if at least one video was found;
     * with video enabled but none found, neither visibility is changed. Otherwise the image view
     * is shown for the slideshow.
     */
    public void setupMediaView() {
        if (useVideo) {
            if (videoPaths.size() > 0) {
                imageView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        // On completion the next index is chosen with wrap-around, so the videos
                        // loop in list order.
                        videoIndex++;
                        if (videoIndex >= videoPaths.size()) {
                            videoIndex = 0;
                        }

                        videoView.stopPlayback();

                        playNextVideo();
                    }
                });

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        skipVideo();
                        return true;
                    }
                });

                playNextVideo();
            }
        } else {
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        }
    }
}
