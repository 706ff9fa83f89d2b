/*
 * Describes one combo package line on a ticket: the promotion rule id, the combo group id, a
 * string uid, a name, a quantity and two prices. Gson's SerializedName maps each field to a
 * capitalised JSON key such as Qty. The only constructor takes the quantity. One static factory
 * fills every field from an SdkPromotionComboGroup plus a given uid and price, and the other sets
 * only the two ids. deepCopy builds a new instance with the same field values.
 */
package cn.valririo.www.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketItemPackage implements Serializable {

    private static final long serialVersionUID = -3004825562160939571L;

    /**
     * Read from and written to the JSON key Id, even though the field holds the group promotion
     * rule uid.
     */
    @SerializedName("Id")
    private long groupPromotionRuleUid;

    @SerializedName("PromotionComboGroupUId")
    private long promotionComboGroupUId;

    @SerializedName("Uid")
    private String uid;

    @SerializedName("Name")
    private String name;

    @SerializedName("Qty")
    private BigDecimal qty;

    @SerializedName("Price")
    private BigDecimal price;

    @SerializedName("SellPrice")
    private BigDecimal sellPrice;

    /**
     * The only constructor, so qty is always supplied; the long ids start at 0 and the other
     * references at null.
     */
    public TicketItemPackage(BigDecimal qty) {
        this.qty = qty;
    }

    public long getGroupPromotionRuleUid() {
        return groupPromotionRuleUid;
    }

    public void setGroupPromotionRuleUid(long groupPromotionRuleUid) {
        this.groupPromotionRuleUid = groupPromotionRuleUid;
    }

    public long getPromotionComboGroupUId() {
        return promotionComboGroupUId;
    }

    public void setPromotionComboGroupUId(long promotionComboGroupUId) {
        this.promotionComboGroupUId = promotionComboGroupUId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    /**
     * Reads the rule uid through getSdkPromotionRule(), so the group must carry a rule. Price and
     * sell price both come from the one price argument, e.g. a price of 12.50 gives Price 12.50
     * and SellPrice 12.50.
     */
    public static TicketItemPackage createTicketItemPackage(SdkPromotionComboGroup sdkPromotionComboGroup, BigDecimal qty, String uid, BigDecimal price) {
        long groupPromotionRuleUid = sdkPromotionComboGroup.getSdkPromotionRule().getUid();
        long promotionComboGroupUId = sdkPromotionComboGroup.getUid();
        String comboName = sdkPromotionComboGroup.getComboName();
        TicketItemPackage ticketItemPackage = new TicketItemPackage(qty);
        ticketItemPackage.setGroupPromotionRuleUid(groupPromotionRuleUid);
        ticketItemPackage.setPromotionComboGroupUId(promotionComboGroupUId);
        ticketItemPackage.setName(comboName);
        ticketItemPackage.setSellPrice(price);
        ticketItemPackage.setPrice(price);
        ticketItemPackage.setUid(uid);
        return ticketItemPackage;
    }

    /**
     * Sets only the two ids and qty; uid, name, price and sellPrice stay null.
     */
    public static TicketItemPackage createTicketItemPackage(long groupPromotionRuleUid, long promotionComboGroupUId, BigDecimal qty) {

        TicketItemPackage ticketItemPackage = new TicketItemPackage(qty);
        ticketItemPackage.setGroupPromotionRuleUid(groupPromotionRuleUid);
        ticketItemPackage.setPromotionComboGroupUId(promotionComboGroupUId);
        return ticketItemPackage;
    }


    /**
     * Copies every field by value; the BigDecimal and String objects are shared with the original,
     * since both types are immutable.
     */
    public TicketItemPackage deepCopy() {
        TicketItemPackage p = new TicketItemPackage(qty);
        p.setUid(uid);
        p.setPromotionComboGroupUId(promotionComboGroupUId);
        p.setGroupPromotionRuleUid(getGroupPromotionRuleUid());
        p.setName(name);
        p.setPrice(price);
        p.setSellPrice(sellPrice);
        return p;
    }

}
