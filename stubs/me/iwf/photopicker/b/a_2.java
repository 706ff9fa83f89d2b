/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which is not served by any registry.
 * The app's code uses it under its obfuscated names; this is the library's Photo entity
 * (entity.Photo): a picture's MediaStore id and file path. Two photos are equal when their paths are.
 */
package me.iwf.photopicker.b;

public class a_2 {

    private int id;

    private String path;

    public a_2(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof a_2)) {
            return false;
        }
        a_2 other = (a_2) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
