/*
 * Printer image record built in one step from six values. Afterwards only imagePath and imageName
 * can be read or changed; id, userId, uid and datetime keep their constructor values and have no
 * getters.
 */
package cn.valririo.www.vo;

public class SdkPrinterImage {
    private String imagePath;
    private String imageName;
    private int id;
    private int userId;
    private long uid;
    private String datetime;

    /**
     * The parameters list imageName before imagePath, the reverse of the field order, so the two
     * String arguments are easy to swap.
     */
    public SdkPrinterImage(int id, int userId, long uid, String imageName, String imagePath, String datetime) {
        this.id = id;
        this.userId = userId;
        this.uid = uid;
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.datetime = datetime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
