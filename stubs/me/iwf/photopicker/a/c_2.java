/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which is not served by any registry.
 * This is its SelectableAdapter under the obfuscated name the app uses: it holds the picture folders
 * (cqB), the selected photos (cqC) and the index of the folder shown (cqD).
 * aii() = getCurrentPhotos(), aij() = getCurrentPhotoPaths(), aik() = getSelectedPhotos(),
 * aih() = getSelectedItemCount(), a(photo) = isSelected, b(photo) = toggleSelection,
 * kz(index) = setCurrentDirectoryIndex.
 */
package me.iwf.photopicker.a;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.b.a_2;
import me.iwf.photopicker.b.b_2;

public abstract class c_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<b_2> cqB;

    protected List<a_2> cqC = new ArrayList<>();

    public int cqD = 0;

    public boolean a(a_2 photo) {
        return cqC.contains(photo);
    }

    public void b(a_2 photo) {
        if (cqC.contains(photo)) {
            cqC.remove(photo);
        } else {
            cqC.add(photo);
        }
    }

    public int aih() {
        return cqC.size();
    }

    public void kz(int currentDirectoryIndex) {
        this.cqD = currentDirectoryIndex;
    }

    public List<a_2> aii() {
        if (cqB == null || cqD >= cqB.size() || cqB.get(cqD).aim() == null) {
            return new ArrayList<>();
        }
        return cqB.get(cqD).aim();
    }

    public List<String> aij() {
        List<a_2> photos = aii();
        List<String> paths = new ArrayList<>(photos.size());
        for (a_2 photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    public List<a_2> aik() {
        return cqC;
    }
}
