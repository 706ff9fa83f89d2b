/*
 * Gift package record: a uid, an owning userId, a name, a sell price, two visibility flags, its
 * list of SdkGiftPackageItem entries and an optional SdkGuider. Setters fill the fields with no
 * checks, and the item list is kept by reference. Each item carries its own giftPackageUid, and
 * this class never compares that value with its own uid.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.List;

public class SdkGiftPackage {
    private BigDecimal sellPrice;
    private long uid;
    private int userId;
    private String name;
    /**
     * showInEshop and showInRshop are plain ints, so an unset flag reads as 0.
     */
    private int showInEshop;
    private int showInRshop;
    private List<SdkGiftPackageItem> giftPackageItems;
    /**
     * Null when no guider is set; the getter returns the stored object directly.
     */
    private SdkGuider guider;

    public SdkGiftPackage() {
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShowInEshop() {
        return showInEshop;
    }

    public void setShowInEshop(int showInEshop) {
        this.showInEshop = showInEshop;
    }

    public int getShowInRshop() {
        return showInRshop;
    }

    public void setShowInRshop(int showInRshop) {
        this.showInRshop = showInRshop;
    }

    public List<SdkGiftPackageItem> getGiftPackageItems() {
        return giftPackageItems;
    }

    public void setGiftPackageItems(List<SdkGiftPackageItem> giftPackageItems) {
        this.giftPackageItems = giftPackageItems;
    }

    public SdkGuider getGuider() {
        return guider;
    }

    public void setGuider(SdkGuider guider) {
        this.guider = guider;
    }
}
