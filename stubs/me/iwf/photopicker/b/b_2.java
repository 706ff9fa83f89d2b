/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which is not served by any registry.
 * This is its PhotoDirectory entity under the obfuscated name the app uses: a picture folder with
 * its name, cover path and photos. aim() = getPhotos(), ain() = getPhotoPaths(),
 * cz(list) = setPhotos(list), hD(path) = setCoverPath(path).
 */
package me.iwf.photopicker.b;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    private String id;

    private String name;

    private String coverPath;

    private List<a_2> photos = new ArrayList<>();

    public b_2() {
    }

    public b_2(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    /** setCoverPath */
    public void hD(String coverPath) {
        this.coverPath = coverPath;
    }

    /** getPhotos：可修改的照片列表 */
    public List<a_2> aim() {
        return photos;
    }

    /** getPhotoPaths：照片路径的新列表 */
    public List<String> ain() {
        List<String> paths = new ArrayList<>(photos == null ? 0 : photos.size());
        if (photos != null) {
            for (a_2 photo : photos) {
                paths.add(photo.getPath());
            }
        }
        return paths;
    }

    /** setPhotos */
    public void cz(List<a_2> photos) {
        this.photos = photos;
    }

    public void addPhoto(int id, String path) {
        photos.add(new a_2(id, path));
    }
}
