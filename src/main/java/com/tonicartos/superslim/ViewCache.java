package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Local view cache. A simple wrapper around clean access to the view cache.
 */
public class ViewCache {
    /**
     * Package holder for view information. cached is set to true if it is a view fetched from the view cache.
     */
    public static class CachedView {
        public final boolean cached;

        public final View    view;

        public CachedView(View view, boolean cached) {
            this.view = view;
            this.cached = cached;
        }

        /**
         * The cast assumes the view carries this package's LayoutParams; any other params type
         * throws ClassCastException.
         */
        public LayoutManager.LayoutParams getLayoutParams() {
            return (LayoutManager.LayoutParams)view.getLayoutParams();
        }
    }

    public final SparseArray<View>         attachedViews;

    public final boolean                   ltr;

    public final RecyclerView.Recycler     recycler;

    private final RecyclerView.State       state;

    /**
     * Creates a view cache which manages caching a set of views for one pass of the layout algorithm.
     *
     * @param manager
     *            manager for the owning layout manager.
     * @param recycler
     *            recycler for the owning layout manager.
     */
    public ViewCache(RecyclerView.LayoutManager manager, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Keyed by adapter position, sized from the current child count because at most those
        // views start out attached.
        this.attachedViews = new SparseArray<View>(manager.getChildCount());
        this.state = state;
        this.recycler = recycler;
        // Layout direction 0 is left-to-right.
        ltr = manager.getLayoutDirection() == 0;
    }

    /**
     * Store a reference to an attached view in the cache.
     *
     * @param position
     *            adapter position for which this is a view.
     * @param view
     *            view attached and managed by the view cache.
     */
    public void attachView(int position, View view) {
        // A second view for the same position replaces the first.
        attachedViews.put(position, view);
    }

    /**
     * Remove a view from the attached cache. This should be called when the view is being detached from it's parent.
     */
    public void detachView(int position) {
        // Removing a position that is not present does nothing.
        attachedViews.remove(position);
    }

    /**
     * Get a reference to an attached view.
     *
     * @param position
     *            adapter position for which this is a view.
     * @return attached view if one exists or null if a view needs to be fetched from the recycler.
     */
    public View getView(int position) {
        // SparseArray returns null for a missing key, which obtainView reads as "fetch from the
        // recycler".
        return attachedViews.get(position);
    }

    public RecyclerView.State getState() {
        return state;
    }

    /**
     * Retrieve a view, attempting to use a cached view to avoid superfluous work or fetching a view from the recycler.
     *
     * @param position
     *            to fetch a view for.
     * @return View if no appropriate cached view is available a view from the recycler is returned.
     */
    public CachedView obtainView(int position) {
        final View attachedView = getView(position);
        final boolean cached;
        final View view;

        // cached is true only when the view came from the attached map, so the caller can tell an
        // already attached view from a fresh recycler view.
        if (attachedView == null) {
            cached = false;
            view = recycler.getViewForPosition(position);
        } else {
            cached = true;
            view = attachedView;
        }

        return new CachedView(view, cached);
    }

    /**
     * Recycle all views managed by the cache.
     */
    public void recycleViews() {
        // Recycles every view still in the map, meaning those that were not detached during the
        // pass.
        for (int i = 0; i < attachedViews.size(); i++) {
            recycler.recycleView(attachedViews.valueAt(i));
        }
    }
}
