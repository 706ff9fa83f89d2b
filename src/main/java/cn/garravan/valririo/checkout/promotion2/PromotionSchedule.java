/*
 * Holds a promotion schedule: a cron expression and an exclusion string, both kept as raw text
 * with no parsing or validation here, plus a list of targets and a user id.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.util.ArrayList;
import java.util.List;

public class PromotionSchedule {
    private long uid;
    private String cronExpression;
    private String excludeDateTime;
    /**
     * Starts empty and has no setter, so callers add to the list returned by getTargets.
     */
    private List<PromotionTarget> targets = new ArrayList();
    private int userId;

    public PromotionSchedule() {
    }

    public long getUid() {
        return this.uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCronExpression() {
        return this.cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return this.excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public List<PromotionTarget> getTargets() {
        return this.targets;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
