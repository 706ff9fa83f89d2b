/*
 * Shows one product image full screen with a caption and a back arrow. The Factory packs an image
 * URL and a caption into the fragment's arguments. After the view exists, the fragment reads them
 * back, loads the image through the app's shared image loader and sets the caption. View lookups
 * go through an id-to-view map that is filled lazily from getView() and emptied in onDestroyView,
 * so lookups only work between view creation and destruction.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.valririo_pos_android_new.AppResources;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;

import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;

public final class ProductImageFragment extends BaseFragment {
    /**
     * Maps view ids to views so repeated lookups skip findViewById; it is created on first use and
     * cleared when the view hierarchy is destroyed.
     */
    private HashMap _$_findViewCache;
    /**
     * Factory's constructor is private, so this shared instance is the only way to build the
     * fragment with its arguments.
     */
    public static final Factory FACTORY = new Factory();
    private String imageUrl;
    private String imageDesc;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        rootView = paramLayoutInflater.inflate(R.layout.fragment_service_product_image, paramViewGroup, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);
        // Arguments must be read before setupViews, because setupViews reads imageUrl and
        // imageDesc.
        readArguments();
        setupViews();
    }


    private final void readArguments() {
        Bundle localBundle = getArguments();
        // If there are no arguments, both fields stay null, so setupViews makes no image request
        // and leaves the title text as the layout defines it.
        if (localBundle != null) {
            this.imageUrl = localBundle.getString("imageUrl");
            this.imageDesc = localBundle.getString("imageDesc");
        }
    }


    private final void setupViews() {
        NetworkImageView localNetworkImageView = (NetworkImageView) _$_findCachedViewById(AppResources.ViewIds.iv_image);
        // The same background resource is used as the default image and the error image, so it
        // shows both while loading and when loading fails.
        localNetworkImageView.setDefaultImageResId(ViewUtils.getProductBgRes(false));
        localNetworkImageView = (NetworkImageView) _$_findCachedViewById(AppResources.ViewIds.iv_image);
        localNetworkImageView.setErrorImageResId(ViewUtils.getProductBgRes(false));

        String imageUrl = this.imageUrl;
        // With a null URL no image request is made at all.
        if (imageUrl != null) {
            ((NetworkImageView) _$_findCachedViewById(AppResources.ViewIds.iv_image)).setImageUrl(imageUrl, PosApplication.getImageLoader());
        }

        String imageDesc = this.imageDesc;
        if (imageDesc != null) {
            TextView title = (TextView) _$_findCachedViewById(AppResources.ViewIds.title_tv);
            title.setText((CharSequence) imageDesc);
        }

        ImageView back = (ImageView) _$_findCachedViewById(AppResources.ViewIds.back_iv);
        back.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View paramView) {
                // getActivity returns null once the fragment is detached, so a late click does
                // nothing instead of failing.
                FragmentActivity localFragmentActivity = ProductImageFragment.this.getActivity();
                if (localFragmentActivity != null) {
                    localFragmentActivity.onBackPressed();
                }
            }
        });
    }

    public void _$_clearFindViewByIdCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }
    }

    /**
     * Returns the cached view for the id, or finds it in the current root view and stores it.
     * Before onCreateView has produced a view, getView is null and this returns null. For example,
     * the first call for iv_image searches the layout, and the next calls return the stored view.
     */
    public View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View fragmentView = getView();
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed views, so a recreated view is never served views from
        // the old hierarchy.
        _$_clearFindViewByIdCache();
    }


    public static final class Factory {
        private Factory() {
        }


        /**
         * Either argument may be null; the bundle then holds null, and readArguments reads null
         * back.
         */
        public final ProductImageFragment newInstance(String imageUrl, String imageDesc) {
            ProductImageFragment fragment = new ProductImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("imageUrl", imageUrl);
            bundle.putString("imageDesc", imageDesc);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
