/*
 * Holds one printer-image row; imagePath and localImagePath are two separate Strings, and setting
 * either never touches the other or reads any file.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 printerImage。
 */
public class SyncPrinterImage extends Entity {

    /**
     * An int key alongside the long id; the two are independent fields with their own accessors.
     */
    private int _id;
    private long id;
    private int userId;
    private long uid;
    private String imageName;
    /**
     * Only a path string; the class never opens or checks it, so a path to a missing file is
     * stored as readily as any other.
     */
    private String imagePath;
    private String datetime;
    /**
     * Null until set, even when imagePath has been filled in, so a caller reading it must expect
     * null.
     */
    private String localImagePath;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }
}
