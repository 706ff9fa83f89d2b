/*
 * Lets the user crop one image from a list of file paths, optionally as a fixed square cover, and
 * hands the result back. newInstance packs the paths, the selected index and a face flag into
 * arguments, and onCreateView reads them back before loading the image into the cropper. With the
 * checkbox ticked, OK saves the square crop to the cover folder and the media store and posts a
 * CoverImageInfo on the bus. With the box unticked, OK only tells the hosting PhotoPickerActivity
 * which index was chosen. Every exit goes through the activity's back handling.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ImageFileUtils;
import cn.refactor.library.SmoothCheckBox;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageEditFragment extends BaseFragment {
    @Bind(R.id.cropImageView)
    CropImageView cropImageView;
    @Bind(R.id.checkbox)
    SmoothCheckBox checkbox;
    @Bind(R.id.cover_tv)
    TextView coverTv;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.back_tv)
    TextView backTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;

    private ArrayList<String> imagePaths;
    private int currentItem = 0;
    private int aspectRatioSize = 200;
    private boolean isFace;
    private String coverPath;


    /**
     * These bundle keys must match the ones read in onCreateView. The list is copied into a String
     * array because that is the form the bundle stores.
     */
    public static final ImageEditFragment newInstance(List<String> paths, int currentItem, boolean isFace) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("PATHS", paths.toArray(new String[paths.size()]));
        bundle.putInt("ARG_CURRENT_ITEM", currentItem);
        bundle.putBoolean("ARG_IS_FACE", isFace);
        ImageEditFragment fragment = new ImageEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_image_edit, container, false);
        ButterKnife.bind(this, rootView);

        imagePaths = new ArrayList<>();
        String[] arrays = null;
        // 判断传入是否为空
        Bundle bundle = getArguments();
        // Without arguments the list stays empty and currentItem stays 0, so the get below throws.
        // The fragment must be created through newInstance with currentItem inside the list.
        if (bundle != null) {
            arrays = bundle.getStringArray("PATHS");
            imagePaths.clear();
            if (arrays != null) {
                imagePaths = new ArrayList<>(Arrays.asList(arrays));
            }
            currentItem = bundle.getInt("ARG_CURRENT_ITEM");
            isFace = bundle.getBoolean("ARG_IS_FACE");
        }

        // This listener is registered before the runnable below is posted, so that runnable's
        // setChecked(true) in face mode also applies the square ratio and shows the overlay.
        checkbox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    cropImageView.setAspectRatio(aspectRatioSize, aspectRatioSize);
                    cropImageView.setFixedAspectRatio(true);
                    cropImageView.setShowCropOverlay(true);
                } else {
                    cropImageView.clearAspectRatio();
                    cropImageView.setShowCropOverlay(false);
                }
            }
        });

        String path = imagePaths.get(currentItem);
        System.out.println("path = " + path);
        Uri uri = Uri.parse("file://" + path);
        cropImageView.setImageUriAsync(uri);
        // The overlay starts hidden to match an unchecked box.
        cropImageView.setShowCropOverlay(false);

        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                // In face mode the square crop is forced: the box is checked, and both it and the
                // cover label are disabled, so the user cannot switch back.
                if (isFace) {
                    checkbox.setChecked(true);
                    checkbox.setEnabled(false);
                    coverTv.setEnabled(false);
                    coverTv.setText("选为头像");
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }


    @OnClick({R.id.back_tv, R.id.cancel_btn, R.id.cover_tv, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cover_tv:
                // Tapping the label toggles the box as if the box itself were tapped, which fires
                // the listener above.
                checkbox.performClick();
                break;
            case R.id.back_tv:
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                // 可以获取裁剪后的图片
                if (checkbox.isChecked()) {
                    String oldPath = imagePaths.get(currentItem);
                    LogUtil2.printLong("oldPath = " + oldPath);

                    // The new name keeps the original base name and extension and inserts the last
                    // four digits of the current millisecond time. For example, photo.jpg at a
                    // time ending in 3456 becomes photo_3456_cover.jpg. The original name must
                    // contain a dot.
                    String oldFileName = oldPath.substring(oldPath.lastIndexOf('/') + 1);
                    int index = oldFileName.lastIndexOf('.');
                    long timeStamp = System.currentTimeMillis();
                    int stamp = (int) (timeStamp % 10000);
                    String newFileName = oldFileName.substring(0, index) + "_" + stamp + "_cover" + oldFileName.substring(index);
                    LogUtil2.printLong("newFileName = " + newFileName);

                    File dir = new File(PathConfig.basePath + "cover/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    coverPath = PathConfig.basePath + "cover/" + newFileName;
                    LogUtil2.printLong("coverPath = " + coverPath);

                    cropImageView.setShowProgressBar(true);
                    Bitmap croppedBitmap = cropImageView.getCroppedImage(600, 600);
                    try {
                        ImageFileUtils.saveBitmap(croppedBitmap, coverPath);

                        int lastIndex = coverPath.lastIndexOf('/');
                        String fileName = coverPath.substring(lastIndex + 1);

                        // The returned content URI ends in the media store row id; for example, a
                        // URI ending in /42 gives id 42. That id and the resolved file path go
                        // into the CoverImageInfo.
                        String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), coverPath, fileName, "valririoCropCover");
                        LogUtil2.printLong("url = " + url);

                        String realPath = ImageFileUtils.getRealPathFromUri(url);
                        LogUtil2.printLong("realPath = " + realPath);

                        cropImageView.setShowProgressBar(false);
                        CoverImageInfo coverImageInfo = new CoverImageInfo();
                        String idStr = url.substring(url.lastIndexOf('/') + 1);

                        int coverImageId = Integer.parseInt(idStr);
                        coverImageInfo.setId(Integer.valueOf(coverImageId));
                        coverImageInfo.setPath(realPath);
                        coverImageInfo.setType(1);

                        BusProvider.getInstance().post(coverImageInfo);
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.printLong("保存图片失败");
                        cropImageView.setShowProgressBar(false);
                        showToastRes(R.string.save_fail);
                    }
                } else {
                    // Without cropping, the host must be a PhotoPickerActivity. It is only told
                    // the chosen index, and no file is written.
                    PhotoPickerActivity activity = (PhotoPickerActivity) getActivity();
                    activity.setPickerState(currentItem);
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }
}
