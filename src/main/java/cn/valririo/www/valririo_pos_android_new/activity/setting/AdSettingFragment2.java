/*
 * Drives the advertising settings screen. onCreateView reads the stored wait time, refresh time
 * and media flags into static fields, and onViewCreated binds the views and fills them in. Each of
 * the video, photo and voice sections then shows either the current media or an add tile. Video
 * and song choices come from background scans that post message 111 or 113 to mHandler, which
 * opens a list popup on the handler's thread. saveSettings writes the flags to SettingsStore,
 * copies the chosen media into the PathConfig ad directories, and then sets the photo lists and
 * videoList to null, so later scans and pickers find no list.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Song;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PhotoPickerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.mainAD.AdMediaItem;
import cn.valririo.www.valririo_pos_android_new.activity.mainAD.SongAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.mainAD.VideoAdapter;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.SongUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AdSettingFragment2 extends BaseSettingFragment {

    /**
     * Index into waitTimeItems. It is read from SettingsStore and changed by the wait time dialog.
     * Being static, it is shared by every instance of this fragment and keeps its value after the
     * fragment is gone.
     */
    private static int waitTimeIndex;

    /**
     * Index into refreshTimeItems, read and written like waitTimeIndex but through the refresh
     * time dialog.
     */
    private static int refreshTimeIndex;

    /**
     * The three media flags copy the checkboxes only when saveSettings runs, so toggling a box
     * changes nothing stored until then.
     */
    private static boolean useVideo;

    private static boolean usePicture;

    private static boolean useVoice;

    /**
     * Loaded from and written back to SettingsStore unchanged, since no control on this screen
     * sets it.
     */
    private static boolean showAdFlag;
    private static boolean stillPlayMusic;//无人模式下也正常播放音乐

    private LinearLayout waitTimeLayout;
    private TextView waitTimeText;

    private LinearLayout refreshTimeLayout;
    private TextView refreshTimeText;

    private CheckBox useVideoCheckBox;
    private CheckBox usePictureCheckBox;
    private CheckBox useVoiceCheckBox;
    private CheckBox stillPlayMusicCheckBox;//无人模式下也正常播放音乐

    /**
     * Labels for the wait time dialog; waitTimeIndex must be a valid index into this array or
     * initViews throws.
     */
    private String[] waitTimeItems;

    private String[] refreshTimeItems;

    private final String TAG = getClass().getSimpleName();

    /**
     * Set by loadSettings in onCreateView; saveSettings returns early while it is false.
     */
    private boolean isInited = false;


    /**
     * Set only from the audio popup, so a song merely loaded for display leaves this null and
     * saving keeps the stored audio file as it is.
     */
    private Song selectedSong; //语音
    /**
     * Set only from the video popup; while it is null, saveSettings leaves AD_VIDEO_DIR untouched.
     */
    private AdMediaItem selectedVideo; //视屏

    /**
     * Each container is shown or hidden by its checkbox and holds either an add tile or the chosen
     * media.
     */
    private LinearLayout videoContainer;
    private LinearLayout photoContainer;
    private LinearLayout audioContainer;

    /**
     * Paths shown in the photo section, at most 10. It starts with the files already in
     * AD_PICTURE_DIR and is replaced by the picker's result.
     */
    private ArrayList<String> selectedPhotoPaths = new ArrayList<>();
    /**
     * Snapshot of the files in AD_PICTURE_DIR when the view was built; saveSettings deletes each
     * of these that is no longer in selectedPhotoPaths.
     */
    private ArrayList<String> originalPhotoPaths = new ArrayList<>();
    /**
     * Kept at the same positions as selectedPhotoPaths; files loaded from disk get the hashCode of
     * their path.
     */
    private ArrayList<Integer> selectedPhotoIds = new ArrayList<>();

    /**
     * Filled by VideoScanTask and scanVideoFiles on background threads and read by the popup. Adds
     * and clears happen inside the fragment's monitor.
     */
    private List<AdMediaItem> videoList = new ArrayList<>();
    /**
     * Replaced as a whole by loadAudioList's background thread before message 113 is sent.
     */
    private List<Song> songList = new ArrayList<>();
    /**
     * UI 线程Handler对象
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // A scan can finish after the user has left, so messages that arrive while
            // isFragmentActive() is false are dropped instead of touching the views.
            if (!isFragmentActive()) {
                return;
            }
            switch (msg.what) {
                // Sent by VideoScanTask when it finishes, and also when the MediaStore query
                // returns no cursor, so the loading indicator is hidden either way.
                case 111: {
                    showVideoPicker();
                    break;
                }
                // Sent by loadAudioList once songList has been reassigned.
                case 113: {
                    showAudioPicker();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_ad_main, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();
        // This runs before onViewCreated, so initViews finds the label arrays and indices ready.
        loadSettings();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews has to come first, because initViews dereferences every field that bindViews
        // sets.
        bindViews(rootView);
        initViews();
    }

    @Override
    public synchronized void saveSettings() {
        if (!isInited) {
            return;
        }
        useVideo = useVideoCheckBox.isChecked();
        usePicture = usePictureCheckBox.isChecked();
        useVoice = useVoiceCheckBox.isChecked();
        stillPlayMusic = stillPlayMusicCheckBox.isChecked();

        SettingsStore.setAdWaitTime(waitTimeIndex);
        SettingsStore.setAdRefreshTime(refreshTimeIndex);
        SettingsStore.setShowAd(showAdFlag);
        SettingsStore.setUseAdVideo(useVideo);
        SettingsStore.setUseAdPicture(usePicture);
        SettingsStore.setUseAdVoice(useVoice);
        SettingsStore.setStillPlayMusic(stillPlayMusic);

        //视屏与语音处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (selectedVideo != null && selectedVideo.getPath() != null) {
                    FileUtils.deleteContents(PathConfig.AD_VIDEO_DIR);
                    FileUtils.copyToDir(selectedVideo.getPath(), PathConfig.AD_VIDEO_DIR, true);
                }
                if (selectedSong != null && selectedSong.getFileUrl() != null) {
                    FileUtils.deleteContents(PathConfig.AD_AUDIO_DIR);
                    FileUtils.copyToDir(selectedSong.getFileUrl(), PathConfig.AD_AUDIO_DIR, false);
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {

            }
        }).start();
        //图片处理
        if (selectedPhotoPaths != null) {
            boolean isNoExit = false;
            if (originalPhotoPaths != null && originalPhotoPaths.size() > 0) {
                for (int i = 0; i < originalPhotoPaths.size(); i++) {
                    // isNoExit is reset to true for each original and cleared when any selected
                    // path equals it.
                    isNoExit = true;
                    for (int j = 0; j < selectedPhotoPaths.size(); j++) {
                        if (originalPhotoPaths.get(i).equals(selectedPhotoPaths.get(j))) {
                            isNoExit = false;
                            break;

                        }
                    }
                    if (isNoExit) {
                        FileUtils.deleteFile(originalPhotoPaths.get(i));
                    }
                }
            }

            // The second pass copies each selected path into AD_PICTURE_DIR unless it already
            // names a file there. With originals {a, b} and selection {b, c}, b is kept and only c
            // is copied.
            for (int i = 0; i < selectedPhotoPaths.size(); i++) {
                // mkdir creates only the last directory level, so the parent of AD_PICTURE_DIR
                // must already exist.
                File dir = new File(PathConfig.AD_PICTURE_DIR);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                String filePath = selectedPhotoPaths.get(i);
                // The listing is re-read on every iteration, so files copied earlier in this loop
                // are counted too.
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    boolean isContains = false;
                    for (int j = 0; j < files.length; j++) {
                        // A path already inside the picture directory contains its own file name,
                        // so photos loaded in setupPhotoView are not copied onto themselves. Only
                        // a path naming the same file as an existing one counts as a match.
                        if (new File(filePath).getAbsolutePath().equals(files[j].getAbsolutePath())) {
                            //已存在保留该图片.
                            isContains = true;
                        }
                    }
                    //没有保存
                    if (!isContains) {
                        FileUtils.copyToDir(filePath, PathConfig.AD_PICTURE_DIR, true);
                    }
                } else {
                    FileUtils.copyToDir(filePath, PathConfig.AD_PICTURE_DIR, true);
                }

            }
        }
        // After saving, the photo lists and videoList are set to null. VideoScanTask and
        // scanVideoFiles check videoList for null and stop. They check and add under this
        // fragment's lock, which saveSettings holds, so the list cannot vanish in between.
        if (selectedPhotoPaths != null) {
            selectedPhotoPaths.clear();
            selectedPhotoPaths = null;
        }
        if (selectedPhotoIds != null) {
            selectedPhotoIds.clear();
            selectedPhotoIds = null;
        }
        if (originalPhotoPaths != null) {
            originalPhotoPaths.clear();
            originalPhotoPaths = null;
        }
        // Scan thumbnails are recycled to free their pixel memory before the list is dropped.
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i) != null) {
                    //视屏缩略图.
                    Bitmap bitmap = videoList.get(i).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                }
            }
            videoList.clear();
            videoList = null;
        }

    }

    @Override
    protected void loadSettings() {
        // Set first, so a saveSettings call made after this point writes the values loaded below.
        isInited = true;
        waitTimeItems = getResources().getStringArray(R.array.wait_time_items);
        refreshTimeItems = getResources().getStringArray(R.array.refresh_time_items);
        // Both indices come straight from SettingsStore, so they must fit the arrays loaded just
        // above.
        waitTimeIndex = SettingsStore.getAdWaitTime();
        refreshTimeIndex = SettingsStore.getAdRefreshTime();
        useVideo = SettingsStore.isUseAdVideo();
        usePicture = SettingsStore.isUseAdPicture();
        useVoice = SettingsStore.isUseAdVoice();
        showAdFlag = SettingsStore.isShowAd();
        stillPlayMusic = SettingsStore.isStillPlayMusic();
    }

    protected void bindViews(View view) {
        waitTimeLayout = (LinearLayout) view.findViewById(R.id.wait_time_ll);
        waitTimeText = (TextView) view.findViewById(R.id.wait_time_tv);

        refreshTimeLayout = (LinearLayout) view.findViewById(R.id.frush_time_ll);
        refreshTimeText = (TextView) view.findViewById(R.id.frush_time_tv);

        useVideoCheckBox = (CheckBox) view.findViewById(R.id.use_video_cb);
        usePictureCheckBox = (CheckBox) view.findViewById(R.id.use_picture_cb);
        useVoiceCheckBox = (CheckBox) view.findViewById(R.id.use_voice_cb);
        stillPlayMusicCheckBox = (CheckBox) view.findViewById(R.id.hys_still_play_music);

        videoContainer = (LinearLayout) view.findViewById(R.id.video_mdf_ll);
        photoContainer = (LinearLayout) view.findViewById(R.id.photo_mdf_ll);
        audioContainer = (LinearLayout) view.findViewById(R.id.audio_mdf_ll);
    }

    protected void initViews() {
        // An index outside its array throws ArrayIndexOutOfBoundsException here.
        waitTimeText.setText(waitTimeItems[waitTimeIndex]);
        refreshTimeText.setText(refreshTimeItems[refreshTimeIndex]);
        useVideoCheckBox.setChecked(useVideo);
        usePictureCheckBox.setChecked(usePicture);
        useVoiceCheckBox.setChecked(useVoice);
        stillPlayMusicCheckBox.setChecked(stillPlayMusic);
        // Containers are only made visible here; unchecked sections keep whatever visibility the
        // layout gives them.
        if (useVideoCheckBox.isChecked()) {
            videoContainer.setVisibility(View.VISIBLE);
        }
        if (usePictureCheckBox.isChecked()) {
            photoContainer.setVisibility(View.VISIBLE);
        }
        if (useVoiceCheckBox.isChecked()) {
            audioContainer.setVisibility(View.VISIBLE);
        }
        // Video excludes the other two: checking it unchecks picture and voice, and checking
        // either of those unchecks video, while picture and voice may both be on. Each
        // setChecked(false) that changes a box fires that box's listener, which hides its
        // container.
        useVideoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    usePictureCheckBox.setChecked(false);
                    useVoiceCheckBox.setChecked(false);
                    videoContainer.setVisibility(View.VISIBLE);
                } else {
                    videoContainer.setVisibility(View.GONE);

                }

                LogUtil2.printLong("1111 b = " + isChecked);
            }
        });
        // Checking picture unchecks video, whose listener then hides the video container.
        usePictureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    useVideoCheckBox.setChecked(false);
                    photoContainer.setVisibility(View.VISIBLE);
                } else {
                    photoContainer.setVisibility(View.GONE);
                }

                LogUtil2.printLong("2222 b = " + isChecked);
            }
        });
        // Same rule as picture: voice and video cannot both stay checked.
        useVoiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    useVideoCheckBox.setChecked(false);
                    audioContainer.setVisibility(View.VISIBLE);
                } else {
                    audioContainer.setVisibility(View.GONE);
                }

                LogUtil2.printLong("3333 b = " + isChecked);
            }
        });
        waitTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog preselects the current index. A tap stores the new index and updates
                // the label, but nothing is saved until saveSettings.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.ad_wait_time)
                        .setSingleChoiceItems(waitTimeItems,
                                waitTimeIndex, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        waitTimeIndex = which;
                                        waitTimeText.setText(waitTimeItems[waitTimeIndex]);
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        });

        refreshTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the wait time dialog, with refreshTimeIndex and its label.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.ad_pic_play_time)
                        .setSingleChoiceItems(refreshTimeItems,
                                refreshTimeIndex, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i("abc", "i" + which);
                                        refreshTimeIndex = which;
                                        refreshTimeText.setText(refreshTimeItems[refreshTimeIndex]);
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        });
        // Each setup adds either the current media item or an add tile to its container; video
        // parsing finishes later on a background thread.
        setupVideoView();//视屏.
        setupPhotoView();//图片
        setupAudioView();//语音

    }


    private void setupAudioView() {
        // Exactly one file is shown as the current audio, looked up by its file name through
        // SongUtil. With more than one file the directory is emptied and an add tile shown, and
        // with none only the add tile appears.
        List<File> audioFiles = FileUtils.listRegularFiles(PathConfig.AD_AUDIO_DIR);
        if (audioFiles != null && audioFiles.size() > 0) {
            if (audioFiles.size() == 1) {
                //获取语音详情信息.
                Song song = SongUtil.getSongByName(getActivity(), audioFiles.get(0).getName());
                Log.i("song...", song.toString());
                addAudioItem(audioContainer, song);
            } else {
                FileUtils.deleteContents(PathConfig.AD_AUDIO_DIR);
                addAddButton(audioContainer, 3);
            }
        } else {
            addAddButton(audioContainer, 3);
        }
    }

    private void setupPhotoView() {
        // Existing pictures fill selectedPhotoPaths in listing order, and originalPhotoPaths gets
        // a copy. The copy lets saveSettings tell which stored files the user removed.
        List<File> imageFiles = FileUtils.listRegularFiles(PathConfig.AD_PICTURE_DIR);
        if (imageFiles != null && imageFiles.size() > 0) {
            //存储图片路径集合.
            for (int i = 0; i < imageFiles.size(); i++) {
                String imagePath = imageFiles.get(i).getPath();
                selectedPhotoPaths.add(i, imagePath);
                selectedPhotoIds.add(i, imagePath.hashCode());
            }
            //缓存初始化数据，用于绑定对比.
            originalPhotoPaths.addAll(selectedPhotoPaths);
            refreshPhotoViews();
        } else {
            addAddButton(photoContainer, 2);
        }
    }

    /***
     * 视屏页面.
     */
    private void setupVideoView() {
        // One video file is opened with MediaPlayer on a background thread to read its duration
        // and build a thumbnail. More than one file is treated like the audio case: the directory
        // is wiped and the add tile shown.
        final List<File> fileList = FileUtils.listRegularFiles(PathConfig.AD_VIDEO_DIR);
        LogUtil2.printLong("checkVideoView   fileList  " + fileList.size());
        if (fileList != null && fileList.size() > 0) {
            if (fileList.size() == 1) {
                //解析视屏数据.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        File file = fileList.get(0);
                        final AdMediaItem adMediaItem = new AdMediaItem();
                        try {
                            LogUtil2.printLong("getAbsolutePath   " + file.getAbsolutePath());
                            String filePath = file.getAbsolutePath();
                            mediaPlayer.setDataSource(file.getAbsolutePath());
                            // prepare() must succeed before getDuration() gives a real value; a
                            // failure throws IOException and falls through to the add tile.
                            mediaPlayer.prepare();
                            //视屏时间.
                            adMediaItem.setDurationText(formatDuration(Long.valueOf(mediaPlayer.getDuration())));
                            //视屏路径.
                            adMediaItem.setPath(filePath);
                            //视屏名称.
                            adMediaItem.setDisplayName(file.getName());
                            //视屏缩略图.
                            adMediaItem.setBitmap(ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND));
                            // The item is built off the UI thread, and rootView.post hands the
                            // view change back to the UI thread.
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    addVideoItem(videoContainer, adMediaItem);
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    addAddButton(videoContainer, 1);
                                }
                            });
                        } finally {
                            // The player is released after both outcomes, so each parse frees its
                            // decoder.
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    }
                }).start();
            } else {
                FileUtils.deleteContents(PathConfig.AD_VIDEO_DIR);
                addAddButton(videoContainer, 1);
            }
        } else {
            addAddButton(videoContainer, 1);
        }
    }


    private void showVideoPicker() {
        // Null after saveSettings, or empty after a scan that found nothing; both cases hide the
        // loading indicator and show a toast.
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                LogUtil2.printLong("video..." + videoList.get(i).toString());
            }
            // The popup covers the screen and is modal, so taps outside close it instead of
            // reaching the settings.
            VideoAdapter videoAdapter = new VideoAdapter(videoList);
            final ListPopupWindow popup = new ListPopupWindow(getActivity());
            popup.setWidth(ListPopupWindow.MATCH_PARENT);
            popup.setHeight(ListPopupWindow.MATCH_PARENT);
            popup.setAnchorView(videoContainer);
            popup.setAdapter(videoAdapter);
            popup.setModal(true);
            popup.setDropDownGravity(Gravity.BOTTOM);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popup.dismiss();
                    // position indexes the same list the adapter was built from; the choice
                    // replaces the container's tile and is what saveSettings copies.
                    selectedVideo = videoList.get(position);
                    addVideoItem(videoContainer, selectedVideo);

                }
            });
            popup.show();
            // Closes the loading indicator that the tap on the add tile or the video item opened
            // before the scan started.
            hideLoading();
        } else {
            hideLoading();
            showToastRes(R.string.video_can_not_found);
        }
    }

    private void showAudioPicker() {
        // Mirrors showVideoPicker for songList; a null result from SongUtil also ends in the
        // toast.
        if (songList != null && songList.size() > 0) {
            for (int i = 0; i < songList.size(); i++) {
                Log.i("audioList", songList.get(i).toString());
            }
            SongAdapter songAdapter = new SongAdapter(songList);
            final ListPopupWindow popup = new ListPopupWindow(getActivity());
            popup.setWidth(ListPopupWindow.MATCH_PARENT);
            popup.setHeight(ListPopupWindow.MATCH_PARENT);
            popup.setAnchorView(audioContainer);
            popup.setAdapter(songAdapter);
            popup.setModal(true);
            popup.setDropDownGravity(Gravity.BOTTOM);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popup.dismiss();
                    // The chosen song is what saveSettings copies into AD_AUDIO_DIR.
                    selectedSong = songList.get(position);

                    addAudioItem(audioContainer, songList.get(position));

                }
            });
            popup.show();
            hideLoading();
        } else {
            hideLoading();
            showToastRes(R.string.voice_can_not_found);
        }
    }

    /**
     * type selects the tile: 1 video, 2 photo, 3 voice. Any other value adds a tile with no text,
     * icon or click handler. The container is not cleared here, so callers clear it first when
     * needed.
     */
    private void addAddButton(LinearLayout container, int type) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_view, null, false);
        ImageView iv_ad_icon = (ImageView) view.findViewById(R.id.iv_ad_icon);
        TextView tv_add = (TextView) view.findViewById(R.id.tv_add);
        switch (type) {
            case 1: {
                tv_add.setText(getString(R.string.add_video));
                iv_ad_icon.setBackgroundResource(R.drawable.icon_ad_video);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDefaultLoading();
                        new VideoScanTask().start();

                    }
                });
                break;
            }
            case 2: {
                iv_ad_icon.setBackgroundResource(R.drawable.photo_picker_add_photo);
                if (selectedPhotoPaths != null && selectedPhotoPaths.size() > 0) {
                    // The label shows the count out of the limit, for example "3/10" for three
                    // photos.
                    tv_add.setText(selectedPhotoPaths.size() + "" + "/" + "10");
                } else {
                    tv_add.setText(getString(R.string.add_picture));
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker gets the same 10 limit used in refreshPhotoViews and the
                        // current selection; its result returns with request code 1111 to
                        // onActivityResult.
                        Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
                        intent.putExtra("column", 4);
                        intent.putExtra("MAX_COUNT", 10);
                        intent.putExtra("SHOW_CAMERA", true);
                        intent.putExtra("SHOW_GIF", true);
                        intent.putExtra("SELECTED_PHOTOS", selectedPhotoPaths);
                        intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds);

                        startActivityForResult(intent, 1111);
                    }
                });
                break;
            }
            case 3: {
                tv_add.setText(getString(R.string.add_voice));
                iv_ad_icon.setBackgroundResource(R.drawable.icon_ad_audio);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAudioList();
                    }
                });

                break;
            }
        }
        container.addView(view);
    }

    private void addVideoItem(LinearLayout container, AdMediaItem adMediaItem) {
        // Replaces whatever the container held with a single tile; tapping the tile starts a fresh
        // scan so another video can be picked.
        container.removeAllViews();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ad_single_show, null, false);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout rl_ad_video_bg = (RelativeLayout) view.findViewById(R.id.rl_ad_video_bg);
        RelativeLayout rl_ad_audio_bg = (RelativeLayout) view.findViewById(R.id.rl_ad_audio_bg);
        rl_ad_video_bg.setVisibility(View.VISIBLE);
        rl_ad_audio_bg.setVisibility(View.GONE);
        //视屏显示.
        ImageView iv_ad_bg = (ImageView) view.findViewById(R.id.iv_ad_bg);
        TextView tv_ad_name = (TextView) view.findViewById(R.id.tv_ad_name);
        TextView tv_duratcion = (TextView) view.findViewById(R.id.tv_duratcion);
        iv_ad_bg.setImageBitmap(adMediaItem.getBitmap());
        tv_ad_name.setText(adMediaItem.getDisplayName());
        tv_duratcion.setText(adMediaItem.getDurationText());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefaultLoading();
                new VideoScanTask().start();

            }
        });

        container.addView(view);
    }

    /**
     * 添加音频播放
     */
    private void addAudioItem(LinearLayout container, Song song) {
        container.removeAllViews();
        // Uses the same layout as the video item, with the audio part shown and the video part
        // hidden.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ad_single_show, null, false);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout rl_ad_video_bg = (RelativeLayout) view.findViewById(R.id.rl_ad_video_bg);
        RelativeLayout rl_ad_audio_bg = (RelativeLayout) view.findViewById(R.id.rl_ad_audio_bg);
        rl_ad_video_bg.setVisibility(View.GONE);
        rl_ad_audio_bg.setVisibility(View.VISIBLE);
        //音频播放.
        TextView tv_ad_name = (TextView) view.findViewById(R.id.tv_ad_name);
        TextView tv_duratcion = (TextView) view.findViewById(R.id.tv_audio_duratcion);
        tv_ad_name.setText(song.getTitle());
        // The song duration is passed as milliseconds, so formatDuration renders it as minutes and
        // seconds.
        tv_duratcion.setText(formatDuration(Long.valueOf(song.getDuration())));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAudioList();

            }
        });

        container.addView(view);
    }

    private void loadAudioList() {
        // The song query runs on a new thread; songList is reassigned, not filled, and message 113
        // then opens the popup on the handler's thread.
        showDefaultLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                songList = SongUtil.getLocalSongs(getActivity());
                mHandler.sendEmptyMessage(113);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the photo picker is taken; a cancel keeps the current selection.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Both lists are replaced by the picker's. originalPhotoPaths is left alone, so
                // saveSettings can still find the stored files that were dropped.
                selectedPhotoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
                refreshPhotoViews();
            }
        }
    }

    /**
     * Rebuilds the photo section from scratch: one tile per selected path, then the add tile while
     * there is room.
     */
    private void refreshPhotoViews() {
        if (photoContainer != null) {
            photoContainer.removeAllViews();
        }
        if (ListUtil.isNotEmpty(selectedPhotoPaths)) {
            for (int i = 0; i < selectedPhotoPaths.size(); i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_photo_show_ad, null, false);
                ImageView iv_product_add = (ImageView) view.findViewById(R.id.iv_product_add);
                ImageView iv_product_del = (ImageView) view.findViewById(R.id.iv_product_del);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of the width and height, so a 4000×3000
                // image loads as 1000×750, one sixteenth of the pixels.
                options.inSampleSize = 4;
                LogUtil2.printLong("inSampleSize   " + selectedPhotoPaths.get(i) + "  ");
                iv_product_add.setImageBitmap(BitmapFactory.decodeFile(selectedPhotoPaths.get(i), options));
                // Each tile captures its own index. Every delete rebuilds all tiles, so the
                // captured indices line up with the list again.
                final int index = i;
                iv_product_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPhotoPaths.remove(index);
                        // index is a primitive int, so remove(int) deletes by position here rather
                        // than removing an Integer by value.
                        selectedPhotoIds.remove(index);
                        refreshPhotoViews();
                    }
                });
                photoContainer.addView(view);
            }
        }
        // The add tile shows while fewer than 10 photos are selected, and also when the list is
        // null after a save.
        if (selectedPhotoPaths == null || selectedPhotoPaths.size() < 10) {
            addAddButton(photoContainer, 2);
        }
    }

    public static String formatDuration(Long time) {
        // A new formatter is made on each call, so calls from the scan threads never share one.
        // With GMT+0, a duration in milliseconds is shown with no zone offset: 125000 ms gives
        // "02:05". Minutes roll over at 60, so 3723000 ms gives "02:03".
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(time);
    }

    private void scanVideoFiles(final File srcFile) {
        // Stops at once when saveSettings has nulled the list or the fragment is no longer active,
        // including on each recursive call.
        if (videoList == null || !isFragmentActive()) {
            return;
        }
        if (srcFile == null || srcFile.length() <= 0) {
            return;
        }

        // listFiles is used only to visit entries: matching videos are added to videoList from
        // inside the filter. Each entry with no dot in its name is passed to scanVideoFiles as a
        // folder.
        srcFile.listFiles(new FileFilter() {
            public boolean accept(File file) {
                final String filePath = file.getName();
                // 取得以.为首的扩展名的索引号。
                final int index = filePath.indexOf('.');
                if (index != -1) {
                    // 返回由索引号到路径字符串长度的子字符串，即带有'.'的后缀名。
                    final String extension = filePath.substring(index);
                    if (extension.equalsIgnoreCase(".mp4") || extension.equalsIgnoreCase(".3gp")
                            || extension.equalsIgnoreCase(".flv")
                            || extension.equalsIgnoreCase(".mov")) {
                        AdMediaItem adMediaItem = new AdMediaItem();
                        adMediaItem.setDisplayName(file.getName());
                        adMediaItem.setPath(file.getAbsolutePath());
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(file.getAbsolutePath());
                            mediaPlayer.prepare();

                            adMediaItem.setDurationText(formatDuration(Long.valueOf(mediaPlayer.getDuration())));
                            adMediaItem.setBitmap(ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND));
                            // The null check is repeated under the lock because saveSettings may
                            // have nulled the list while this file was being parsed.
                            synchronized (AdSettingFragment2.this) {
                                if (videoList != null) {
                                    videoList.add(adMediaItem);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                        return true;
                    }

                    return false;
                } else if (file.isDirectory()) {
                    // 以文件夹的路径作递归的参数进行回调。
                    scanVideoFiles(file);
                }
                return false;
            }
        });
    }

    /**
     * 启动线程扫描本地存储与U盘中的视频文件
     */
    class VideoScanTask extends Thread {
        @Override
        public void run() {
            // Without a list or an active fragment the task ends here and sends no message.
            if (videoList == null || !isFragmentActive()) {
                return;
            }

            // Cleared under the lock so each scan rebuilds the list instead of appending to the
            // previous results.
            synchronized (AdSettingFragment2.this) {
                if (ListUtil.isNotEmpty(videoList)) {
                    videoList.clear();
                }
            }
            // 扫描本地存储中视频文件
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Cursor mVideoCursor = null;
                Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                mVideoCursor = PosApplication.getInstance().getContentResolver().query(videoUri, null, null, null, null);
                // A null cursor ends the task after sending 111, so the picker shows and hides the
                // loading indicator, but the USB pass is skipped.
                if (mVideoCursor == null) {
                    mHandler.sendEmptyMessage(111);
                    return;
                }
                mVideoCursor.moveToFirst();
                // The loop also stops when the list is nulled or the fragment becomes inactive.
                while (!mVideoCursor.isAfterLast() && videoList != null && isFragmentActive()) {
                    // 视频名称
                    String name = mVideoCursor.getString(mVideoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    // 视频路径
                    String path = mVideoCursor.getString(mVideoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // 视频时长
                    long duration = mVideoCursor.getInt(mVideoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                    // 实例化视频类对象
                    final AdMediaItem video = new AdMediaItem();
                    video.setDisplayName(name);
                    video.setDurationText(formatDuration(duration));
                    video.setPath(path);
                    // A thumbnail is built for every row on this thread, which makes the scan's
                    // cost grow with the number of videos.
                    video.setBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND));
                    // 添加到视频列表
                    synchronized (AdSettingFragment2.this) {
                        if (videoList != null && isFragmentActive()) {
                            videoList.add(video);
                        } else {
                            // Leaves the while loop; the cursor is still closed just below.
                            break;
                        }
                    }
                    mVideoCursor.moveToNext();
                }
                if (mVideoCursor != null) {
                    mVideoCursor.close();
                }
            }

            // 扫描U盘中视频文件
            List<String> mountPathList = getUsbMountPaths();
            if (mountPathList != null && mountPathList.size() > 0) {
                for (int i = 0; i < mountPathList.size(); i++) {
                    if (mountPathList.get(i).contains("usb") || mountPathList.get(i).contains("USB")) {
                        File f = new File(mountPathList.get(i));
                        scanVideoFiles(f);
                    }
                }
            }
            // Reached after both passes; the handler then opens the picker with whatever videoList
            // holds.
            mHandler.sendEmptyMessage(111);
        }
    }

    /**
     * Runs the shell command "mount" and returns the second space-separated field of each line
     * that contains "fat" (which also matches "vfat") or "fuse". Lines containing "secure" or
     * "asec" are skipped first. If exec or reading fails, the paths gathered so far are returned,
     * possibly an empty list.
     */
    public static List<String> getUsbMountPaths() {

        String cmd = "mount";
        String str = new String();
        List<String> lists = new ArrayList<String>();
        java.io.BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        InputStream is = null;
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            is = p.getInputStream();

            inputStreamReader = new InputStreamReader(is);
            bufferedReader = new BufferedReader(inputStreamReader);
            for (String line = null; (line = bufferedReader.readLine()) != null; ) {
                if (line.contains("secure"))
                    continue;
                if (line.contains("asec"))
                    continue;
                if (line.contains("fat")) {
                    // For a line such as "dev /mnt/usbdisk vfat rw", the split gives
                    // "/mnt/usbdisk" at index 1.
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        str = str.concat(columns[1] + "\n");
                        lists.add(columns[1]);
                    }
                } else if (line.contains("fuse")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        str = str.concat(columns[1] + "\n");
                        lists.add(columns[1]);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader, the stream reader and the raw stream are each closed in turn, and a
            // failure on one does not stop the others.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lists;
    }
}
