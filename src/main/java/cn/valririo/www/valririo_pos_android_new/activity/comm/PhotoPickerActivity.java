/*
 * Hosts PhotoPickerFragment, passes it the picker options read from the launching intent, and
 * returns the fragment's selection as the activity result. onCreate reads the extras, builds the
 * fragment and shows it with replaceFragment. returnResult collects the selected paths, ids and
 * optional cover path and then finishes. The back key leads to returnResult once the back stack
 * has a single entry.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;

import java.util.ArrayList;

/**
 * 照片选取页面
 * <p/>
 * Intent extra:
 * 1.SHOW_CAMERA（是否需要拍照）
 * 2.MAX_COUNT（最大可选数量） * 3.SELECTED_PHOTOS
 * <p/>
 * Return result:
 * 1.SELECTED_PHOTOS
 */
public class PhotoPickerActivity extends BaseActivity {
    private PhotoPickerFragment photoFragment;
    private int maxCount = 9;
    /**
     * 是否显示摄像的按钮
     */
    private boolean showCamera = false;

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    /**
     * Forwards the state directly to the fragment, so it may only be called after onCreate has
     * created photoFragment.
     */
    public void setPickerState(int state) {
        photoFragment.toggleSelectionAt(state);
    }

    /**
     * 是否展示动图
     */
    private boolean showGif = false;
    private int columnCount = 3;
    /**
     * 默认选中的图片
     */
    private ArrayList<String> selectedPhotos;
    private ArrayList<Integer> selectedPhotoIds;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera option defaults to true when the extra is missing, even though the field's
        // initial value is false.
        showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
        showGif = getIntent().getBooleanExtra("SHOW_GIF", false);
        setShowGif(showGif);

        setContentView(R.layout.activity_photo_picker);

        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        columnCount = getIntent().getIntExtra("column", 3);
        selectedPhotos = getIntent().getStringArrayListExtra("SELECTED_PHOTOS");
        selectedPhotoIds = getIntent().getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
        type = getIntent().getIntExtra("type", 0);

        // The selected lists come straight from the intent and are null when the caller sent no
        // such extras.
        photoFragment = PhotoPickerFragment.newInstance(showCamera, showGif, columnCount, maxCount, selectedPhotos, selectedPhotoIds);
        photoFragment.setType(type);
        replaceFragment(photoFragment);
    }

    /**
     * 返回结果
     */
    public void returnResult() {
        ArrayList<String> selectedPhotos = photoFragment.getSelectedPaths();
        ArrayList<Integer> selectedPhotoIds = photoFragment.getSelectedIds();
        CoverImageInfo coverImageInfo = photoFragment.getGotImage();
        String coverImagePath = null;
        if (coverImageInfo != null) {
            coverImagePath = coverImageInfo.getPath();
        }

        Intent intent = new Intent();
        LogUtil2.logError("dev", "coverImagePath==" + coverImagePath);
        // The cover path extra is added only when the fragment reports a cover image that has a
        // path. Callers must therefore handle COVER_PHOTO_PATH being absent.
        if (coverImagePath != null) {
            intent.putExtra("COVER_PHOTO_PATH", coverImagePath);
        }
        intent.putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotos);
        intent.putIntegerArrayListExtra("SELECTED_PHOTO_IDS", selectedPhotoIds);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The current fragment may consume the back press first. Otherwise, with a single back
        // stack entry the activity returns its result and finishes. With more entries it pops one
        // and points the inherited currentFragment at whatever now fills content_ll.
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 1) {
                returnResult();
            } else {
                fm.popBackStackImmediate();
                currentFragment = (BaseFragment) fm.findFragmentById(R.id.content_ll);
            }
        }
    }
}
