/*
 * A plain holder for an image's id, file path and type, passed as a bus event; id may be null,
 * while type defaults to 0.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

/**
 * 裁剪得到的图片(封面图等)，由 ImageEditFragment 发到总线，PhotoPickerFragment 接收。
 * type 1 为封面图。
 */
public class CoverImageInfo {

    private Integer id;

    private String path;

    private int type;

    public CoverImageInfo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
