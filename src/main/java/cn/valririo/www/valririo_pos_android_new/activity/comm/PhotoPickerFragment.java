/*
 * Shows the device's photos in a grid, one folder at a time, and lets the user switch folders from
 * a drop-down, take a new picture with an in-app camera and mark photos up to a maximum count
 * before the host activity collects the result. onCreate reads the arguments from newInstance and
 * starts the folder load. That load's callback refills the shared folders list, which the grid
 * adapter and the folder adapter both read. onCreateView builds the views and wires listeners
 * whose behaviour depends on type, so setType must be called before the view is created. Photos
 * from the camera (onActivityResult) or from bus events (onImageGot) are added to the first folder
 * or to the adapter's photo list, and onDetach empties every folder.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.camera.InnerCameraActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.camera.InnerCameraActivityByUsb;
import cn.valririo.www.valririo_pos_android_new.activity.main.side_customer.SideCustomerLoginFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment manages each single photo folder
 */
public class PhotoPickerFragment extends BaseFragment {
    /**
     * Index-aligned with photoIds: entry i of each describes the same preselected photo, and
     * onCreateView pairs them by index.
     */
    private ArrayList<String> photoPaths;
    private ArrayList<Integer> photoIds;
    /**
     * Created in onCreate, it supplies the file for each camera capture, and its state is saved
     * and restored with the fragment's instance state.
     */
    private me.iwf.photopicker.d.a_2 cameraHelper;
    private android.widget.Button folderButton;
    private PhotoPickerAdapter photoAdapter;
    private me.iwf.photopicker.a.b_2 folderAdapter;

    /**
     * The keys written here are read back in onCreate and onCreateView. isVeg is stored under
     * "gif" and later forwarded to the media-store query as SHOW_GIF.
     */
    public static PhotoPickerFragment newInstance(boolean showCamera, boolean isVeg, int column, int maxCount, ArrayList<String> photoPaths, ArrayList<Integer> photoIds) {
        Bundle args = new Bundle();
        args.putBoolean("camera", showCamera);
        args.putBoolean("gif", isVeg);
        args.putInt("column", column);
        args.putInt("count", maxCount);
        args.putIntegerArrayList("photoIds", photoIds);
        args.putStringArrayList("photos", photoPaths);
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read in onCreateView, so it must be set before the view exists. Value 1 installs the
     * edit-on-check listener, 2 installs no item click listener, and any other value uses the
     * counting check listener. ImageEditFragment also receives whether it equals 1.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folders = new ArrayList<>();
        // The defaults of 5 and 3 only apply when the keys are absent, and newInstance always
        // writes both.
        maxCount = getArguments().getInt("count", 5);
        column = getArguments().getInt("column", 3);
        boolean showCamera = getArguments().getBoolean("camera", true);
        photoPaths = getArguments().getStringArrayList("photos");
        photoIds = getArguments().getIntegerArrayList("photoIds");
        // The adapter is handed this same list instance, so later in-place changes to folders
        // reach it without rebinding.
        photoAdapter = new PhotoPickerAdapter(getContext(), folders, column);
        photoAdapter.setShowCamera(showCamera);

        Bundle mediaStoreArgs = new Bundle();
        mediaStoreArgs.putBoolean("SHOW_GIF", getArguments().getBoolean("gif"));
        me.iwf.photopicker.d.b_2.a(getActivity(), mediaStoreArgs, new me.iwf.photopicker.d.b_2.b_3() {
            @Override
            public void bj(List<me.iwf.photopicker.b.b_2> folders) {
                // The list is changed in place rather than replaced because both adapters hold a
                // reference to it. A new list object would leave them showing old data.
                PhotoPickerFragment.this.folders.clear();
                PhotoPickerFragment.this.folders.addAll(folders);
                photoAdapter.notifyDataSetChanged();
                folderAdapter.notifyDataSetChanged();
            }
        });

        cameraHelper = new me.iwf.photopicker.d.a_2(getActivity());
    }

    private List<me.iwf.photopicker.b.b_2> folders;

    private static final int SPAN_COUNT = 5;
    private TextView backTv;
    private android.widget.Button okBtn;

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps fields such as folders, type and gotImage across a
        // configuration change instead of rebuilding them from the arguments.
        setRetainInstance(true);
        final View rootView = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        registerBus();

        folderAdapter = new me.iwf.photopicker.a.b_2(folders);
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        // The grid uses the column argument for its span count, and the decoration reads that span
        // count back from this manager for its last-column test.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), column);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(photoAdapter);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addItemDecoration(new SpaceItemDecoration());

        backTv = (TextView) rootView.findViewById(R.id.back_tv);
        folderButton = (android.widget.Button) rootView.findViewById(R.id.button);
        okBtn = (android.widget.Button) rootView.findViewById(R.id.ok_btn);

        final android.support.v7.widget.ListPopupWindow popupWindow = new android.support.v7.widget.ListPopupWindow(getActivity());
        popupWindow.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnchorView(folderButton);
        popupWindow.setAdapter(folderAdapter);
        popupWindow.setModal(true);
        popupWindow.setDropDownGravity(Gravity.BOTTOM);

        popupWindow.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();

                // The popup list position indexes folders directly. currentIndex keeps it so
                // toggleSelectionAt can find the photos of the folder on screen.
                me.iwf.photopicker.b.b_2 folder = folders.get(position);
                folderButton.setText(folder.getName());
                photoAdapter.kz(position);
                photoAdapter.notifyDataSetChanged();
                currentIndex = position;
            }
        });

        if (type != 2) {
            // 假如是检货照片，那么点击之后不做任何事情
            photoAdapter.setItemClickListener(new me.iwf.photopicker.c.b_2() {
                @Override
                public void b(View photoView, int position, boolean showCamera) {
                    // Opening the editor is refused with a toast once the value from aih() has
                    // reached maxCount.
                    if (photoAdapter.aih() >= maxCount) {
                        showToast(getString(R.string.__picker_over_max_count_tips, maxCount));
                    } else {
                        openImageEdit(position, showCamera);
                    }
                }
            });
        }

        // 拍照
        photoAdapter.setCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception here, whether from creating the file or from starting the
                    // activity, is caught and shown as the camera_not_working toast. The file path
                    // goes to the camera activity as the "path" extra, and request code 1 is
                    // matched in onActivityResult.
                    File photoFile = cameraHelper.aip();
                    Intent intent;
                    if (SideCustomerLoginFragment.hasUsbCamera) {
                        intent = new Intent(getContext(), InnerCameraActivityByUsb.class);
                    } else {
                        intent = new Intent(getContext(), InnerCameraActivity.class);
                    }
                    intent.putExtra("path", photoFile.getAbsolutePath());
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastRes(R.string.camera_not_working);
                }
            }
        });

        // 返回按钮
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else if (!getActivity().isFinishing()) {
                    // The popup is sized at 80% of the fragment's root height each time it opens;
                    // for example, a 1000 px root gives an 800 px popup. The isFinishing check
                    // keeps it from showing on an activity that is closing.
                    popupWindow.setHeight(Math.round(rootView.getHeight() * 0.8f));
                    popupWindow.show();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PhotoPickerActivity) getActivity()).returnResult();
            }
        });

        // Kept as a final local so the anonymous check listeners below can read it.
        final int maxCountArg = getArguments().getInt("count");
        if (type == 1) {
            // 检货选照片
            photoAdapter.setCheckListener(new me.iwf.photopicker.c.a_2() {
                @Override
                public boolean a(int position, me.iwf.photopicker.b.a_2 photo, boolean isChecked, int selectedItemCount) {
                    // Only a tap on an unchecked photo is handled. Over the limit it shows a
                    // toast; otherwise it opens the editor with showCamera true, which shifts the
                    // position down by one. In both branches photo is passed to photoAdapter.b. A
                    // checked photo falls straight through to return true.
                    if (!isChecked) {
                        if (photoAdapter.aih() >= maxCountArg) {
                            showToast(getString(R.string.__picker_over_max_count_tips, maxCountArg));
                            photoAdapter.b(photo);
                        } else {
                            openImageEdit(position, true);
                            photoAdapter.b(photo);
                        }
                    }

                    return true;
                }
            });
        } else {
            photoAdapter.setCheckListener(new me.iwf.photopicker.c.a_2() {
                @Override
                public boolean a(int position, me.iwf.photopicker.b.a_2 photo, boolean isChecked, int selectedItemCount) {
                    // isChecked is the state before the tap, so count is the selection size after
                    // it. With 2 selected, tapping an unchecked photo gives 3, and tapping a
                    // checked one gives 1.
                    int count = selectedItemCount + (isChecked ? -1 : 1);
                    okBtn.setEnabled(count > 0);

                    // Single-pick mode, for a limit of 0 or 1: tapping a photo not already in the
                    // list clears the list and gotImage, so the new tap replaces the old choice,
                    // and the toggle is always allowed.
                    if (maxCountArg <= 1) {
                        List<me.iwf.photopicker.b.a_2> photos = photoAdapter.aik();
                        if (!photos.contains(photo)) {
                            photos.clear();
                            gotImage = null;
                            photoAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }

                    // Returning false refuses the toggle. For example, with a limit of 3 and 3
                    // selected, tapping an unchecked photo gives a count of 4, which shows the
                    // toast and is rejected.
                    if (count > maxCountArg) {
                        showToast(getString(R.string.__picker_over_max_count_tips, maxCountArg));
                        return false;
                    } else {
                        okBtn.setText(getString(R.string.__picker_done_with_count, count, maxCountArg));
                        return true;
                    }
                }
            });
        }

        // Glide image loads pause while a single scroll step moves more than scrollThreshold
        // pixels vertically. They resume on slower steps and again when scrolling stops.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (!getActivity().isFinishing()) {
                    if (Math.abs(dy) > scrollThreshold) {
                        Glide.with(getActivity()).pauseRequests();
                    } else {
                        Glide.with(getActivity()).resumeRequests();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!getActivity().isFinishing()) {
                        Glide.with(getActivity()).resumeRequests();
                    }
                }
            }
        });

        // Preselected photos are rebuilt from the two argument lists by shared index, so photoIds
        // needs at least as many entries as photoPaths.
        if (photoPaths != null && photoPaths.size() > 0) {
            for (int i = 0; i < photoPaths.size(); i++) {
                me.iwf.photopicker.b.a_2 photo = new me.iwf.photopicker.b.a_2(photoIds.get(i), photoPaths.get(i));
                photoAdapter.aik().add(photo);
            }

            photoAdapter.notifyDataSetChanged();
            updateOkButton(photoAdapter.aih());
        }

        return rootView;
    }

    int currentIndex = 0;

    private void openImageEdit(int position, boolean showCamera) {
        // With the camera cell shown, adapter position 0 is the camera, so photo positions shift
        // by one: position 4 becomes index 3 in paths.
        int i = showCamera ? position - 1 : position;
        List<String> paths = photoAdapter.aij();
        // When aij() returns null or an empty list, no editor is opened.
        if (ListUtil.isNotNullOrEmpty(paths)) {
            ImageEditFragment imageEditFragment = ImageEditFragment.newInstance(paths, i, type == 1);
            ((PhotoPickerActivity) getActivity()).replaceFragment(imageEditFragment);
        }
    }

    private void updateOkButton(int count) {
        // A count of zero or less leaves the button disabled and at half opacity.
        if (count > 0) {
            okBtn.setAlpha(1.0f);
            okBtn.setEnabled(true);
        } else {
            okBtn.setAlpha(0.5f);
            okBtn.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the camera launch in the camera click listener. Cancelled or
        // failed captures are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            cameraHelper.aiq();

            // Nothing is added until the folders have loaded. The capture goes to the front of the
            // first folder with an id taken from its path's hashCode(), and the view index is
            // reset to that folder.
            if (folders.size() > 0) {
                String captured = cameraHelper.air();

                me.iwf.photopicker.b.b_2 folder = folders.get(0);
                folder.aim().add(0, new me.iwf.photopicker.b.a_2(captured.hashCode(), captured));

                folder.hD(captured);
                photoAdapter.notifyDataSetChanged();
                currentIndex = 0;
            }
        }
    }

    /**
     * Returns the most recent cover-type image received by onImageGot, or null if there is none or
     * single-pick mode has cleared it.
     */
    public CoverImageInfo getGotImage() {
        return gotImage;
    }

    private CoverImageInfo gotImage;

    // 获取到图片
    @SuppressWarnings("unused")
    @com.squareup.otto.Subscribe
    public void onImageGot(CoverImageInfo coverImageInfo) {
        // Events that arrive before any folder has loaded are dropped.
        if (folders.size() > 0) {
            int id = coverImageInfo.getId();
            String path = coverImageInfo.getPath();
            me.iwf.photopicker.b.a_2 photo = new me.iwf.photopicker.b.a_2(id, path);
            // This local shadows the fragment's type field: it is the event's own type, not the
            // picker mode.
            int type = coverImageInfo.getType();

            LogUtil2.printLong("onImageGot id = " + photo.getId() + ", path = " + photo.getPath());

            // Only one cover is kept. The previous cover's photo is found by path equality and
            // removed before the new one is appended. Other event types are simply appended.
            if (type == 1) {
                // 封面图
                if (gotImage != null) {
                    List<me.iwf.photopicker.b.a_2> photoList = photoAdapter.aik();
                    me.iwf.photopicker.b.a_2 oldPhoto = null;
                    for (me.iwf.photopicker.b.a_2 extraPhoto : photoList) {
                        if (extraPhoto.getPath().equals(gotImage.getPath())) {
                            oldPhoto = extraPhoto;
                            break;
                        }
                    }

                    if (oldPhoto != null) {
                        photoAdapter.aik().remove(oldPhoto);
                    }
                }

                gotImage = coverImageInfo;
            }

            photoAdapter.aik().add(photo);
            photoAdapter.notifyDataSetChanged();

            // The label pairs the selected-path count with maxCount, e.g. 2 of 5.
            int count = photoAdapter.getSelectedPaths().size();
            okBtn.setText(getString(R.string.__picker_done_with_count, count, maxCount));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera helper's state is stored with the fragment's state, and onViewStateRestored
        // hands the same bundle back to it when the fragment is recreated.
        cameraHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        cameraHelper.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    public ArrayList<String> getSelectedPaths() {
        return photoAdapter.getSelectedPaths();
    }

    /**
     * Ids follow the order of the list from aik(). add(i, ...) with i equal to the current size
     * appends.
     */
    public ArrayList<Integer> getSelectedIds() {
        List<me.iwf.photopicker.b.a_2> photoList = photoAdapter.aik();
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < photoList.size(); i++) {
            ids.add(i, photoList.get(i).getId());
        }

        return ids;
    }

    int maxCount;
    int column;
    /**
     * Measured in pixels per onScrolled call (dy), not as a total distance.
     */
    private int scrollThreshold = 200;

    @Override
    public void onDetach() {
        super.onDetach();

        // folders is set to null below, so this guard stops a second detach from failing.
        if (folders == null) {
            return;
        }

        for (me.iwf.photopicker.b.b_2 folder : folders) {
            folder.ain().clear();
            folder.aim().clear();
            folder.cz(null);
        }
        folders.clear();
        folders = null;
    }

    public void toggleSelectionAt(int position) {
        // position indexes the photo list of the folder chosen in the popup, with no camera-cell
        // offset applied.
        photoAdapter.b(folders.get(currentIndex).aim().get(position));
    }

    /**
     * Adds a right and a bottom gap to each grid cell. The last cell in a row gets the leftover
     * width computed in the constructor instead of the 5 dp gap.
     */
    class SpaceItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {

        int spaceWidth;

        /**
         * spaceWidth is the remainder of the content width divided by SPAN_COUNT. For example, a
         * 993 px content width gives itemWidth 198 and 198 × 5 = 990, so spaceWidth is 3. The
         * value always lies between 0 and 4 px.
         */
        public SpaceItemDecoration() {
            Point point = KeyboardUtil.getScreenSize(getActivity());
            LogUtil2.printLong("windowPar.x = " + point.x);
            int contentWidth = point.x - ViewUtils.dpToPx(30);
            LogUtil2.printLong("contentWidth = " + contentWidth);
            int itemWidth = contentWidth / SPAN_COUNT;
            LogUtil2.printLong("itemWidth = " + itemWidth);
            spaceWidth = contentWidth - itemWidth * SPAN_COUNT;
            LogUtil2.printLong("spaceWidth = " + spaceWidth);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // If the view has no adapter position (-1), (−1 + 1) % spanCount is 0, so it is
            // treated as being in the last column.
            int position = parent.getChildAdapterPosition(view);

            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

            if (isLastColumn(spanCount, position)) {
                outRect.right = spaceWidth;
            } else {
                outRect.right = ViewUtils.dpToPx(5);
            }
            outRect.bottom = ViewUtils.dpToPx(5);
        }

        private boolean isLastColumn(int spanCount, int position) {
            // This assumes every item takes one span. With 3 columns, positions 2, 5 and 8 end a
            // row.
            if ((position + 1) % spanCount == 0) {
                return true;
            }

            return false;
        }
    }
}
