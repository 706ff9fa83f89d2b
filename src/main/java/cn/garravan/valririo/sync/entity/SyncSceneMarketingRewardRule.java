/*
 * Holds one reward of a scene marketing rule on an Entity subclass: its rule by ruleUserId and
 * ruleUid, a giftType code, the gift's own giftUserId and giftUid, and a giftQuantity, all behind
 * direct getters and setters.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 SceneMarketingRewardRule。
 */
public class SyncSceneMarketingRewardRule extends Entity {

    private long id;
    private long uid;
    private int ruleUserId;
    private long ruleUid;
    /**
     * giftType is a plain int, and nothing here links its value to giftUserId or giftUid.
     */
    private int giftType;
    private int giftUserId;
    private long giftUid;
    /**
     * giftQuantity is a BigDecimal, so a fractional amount such as 1.5 is kept exactly; it reads
     * null until set, while every other field here reads 0.
     */
    private BigDecimal giftQuantity;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getRuleUserId() {
        return ruleUserId;
    }

    public void setRuleUserId(int ruleUserId) {
        this.ruleUserId = ruleUserId;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getGiftUserId() {
        return giftUserId;
    }

    public void setGiftUserId(int giftUserId) {
        this.giftUserId = giftUserId;
    }

    public long getGiftUid() {
        return giftUid;
    }

    public void setGiftUid(long giftUid) {
        this.giftUid = giftUid;
    }

    public BigDecimal getGiftQuantity() {
        return giftQuantity;
    }

    public void setGiftQuantity(BigDecimal giftQuantity) {
        this.giftQuantity = giftQuantity;
    }
}
