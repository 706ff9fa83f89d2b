/*
 * Identifies a matched marketing rule by its user id and rule uid. Two instances are equal when
 * both numbers match, and hashCode is built from the same two fields, so it agrees with equals.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class MatchSceneMarketingRule implements Serializable {

    private int ruleUserId;

    private long ruleUid;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MatchSceneMarketingRule that = (MatchSceneMarketingRule) o;
        return ruleUserId == that.ruleUserId && ruleUid == that.ruleUid;
    }

    @Override
    public int hashCode() {
        // Folds the long uid into an int by xoring its high and low halves, as Long.hashCode does,
        // then adds 31 times the user id. For example, ruleUserId 2 and ruleUid 5 give 31*2 + 5 =
        // 67.
        return 31 * ruleUserId + (int) (ruleUid ^ (ruleUid >>> 32));
    }
}
