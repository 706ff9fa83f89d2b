/*
 * Serves pages to a ViewPager from a list the caller owns, in list order. The list is kept by
 * reference, so it is not copied.
 */
package cn.valririo.www.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：按给定列表的顺序显示各页。
 */
public class AppFragmentPageAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public AppFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages. getItem has no null check of its own.
        return fragments == null ? 0 : fragments.size();
    }
}
