/*
 * Serializable holder for a periodic-consumption reminder: the next consumption time as text, the
 * pet's name and uid, a reminder type and a cycle length in days, each with a plain getter and
 * setter.
 */
package cn.valririo.www.mo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 周期消耗商品，容器
 */

public class SdkNextConsumptionReminder implements Serializable {
    private String nextconsumptiontime;//下次消耗时间
    private String petName;//宠物名称
    private Long petUid;//宠物id
    private int remindType;//提醒类型
    @Expose(serialize = false, deserialize = false)
    private Integer cycleDays;//周期天数

    public String getNextconsumptiontime() {
        return nextconsumptiontime;
    }

    public void setNextconsumptiontime(String nextconsumptiontime) {
        this.nextconsumptiontime = nextconsumptiontime;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public Long getPetUid() {
        return petUid;
    }

    public void setPetUid(Long petUid) {
        this.petUid = petUid;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public Integer getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(Integer cycleDays) {
        this.cycleDays = cycleDays;
    }
}
