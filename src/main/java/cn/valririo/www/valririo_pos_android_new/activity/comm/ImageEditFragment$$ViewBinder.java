/*
 * Binds the six views of ImageEditFragment's layout to its fields. Clicks on the cover label and
 * on the OK, back and cancel controls all go to the one onClick(View), which tells them apart by
 * the clicked view's id. ButterKnife.bind invokes bind with the root view, and unbind clears the
 * same fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.refactor.library.SmoothCheckBox;

import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * findRequiredView throws when an id is missing, so every id here must exist in
 * fragment_image_edit. That includes checkbox, the support library's id merged into the app's R.
 */
public class ImageEditFragment$$ViewBinder<T extends ImageEditFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // cropImageView and checkbox get no listeners here; the fragment installs the checkbox's
        // change listener itself after binding.
        target.cropImageView = (CropImageView) finder.castView((View) finder.findRequiredView(source, R.id.cropImageView, "field 'cropImageView'"),
                R.id.cropImageView, "field 'cropImageView'");
        target.checkbox = (SmoothCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'"),
                R.id.checkbox, "field 'checkbox'");
        View view = (View) finder.findRequiredView(source, R.id.cover_tv, "field 'coverTv' and method 'onClick'");
        target.coverTv = (TextView) finder.castView(view, R.id.cover_tv, "field 'coverTv'");
        // The clicked view p0 is passed through so the fragment's switch on getId can pick the
        // action. The four listeners differ only in the view they sit on.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields releases the destroyed view tree; the fragment triggers this from
        // onDestroyView.
        target.cropImageView = null;
        target.checkbox = null;
        target.coverTv = null;
        target.okBtn = null;
        target.backTv = null;
        target.cancelBtn = null;
    }
}
