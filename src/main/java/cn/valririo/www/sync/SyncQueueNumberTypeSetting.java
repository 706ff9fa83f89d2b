/*
 * Sync entity for one queue number type: the people range it fits, a table prefix and maximum
 * table count, a project name with its expected time, and a type code. The class declares no
 * getters or setters, so its fields are reached only through reflection or toString.
 */
package cn.valririo.www.sync;

import cn.garravan.valririo.sync.entity.Entity;

public class SyncQueueNumberTypeSetting extends Entity {
    private int id;
    private int userId;
    private long uid;
    //最小容纳用户
    private int minPeopleNumber;
    //最大容纳用户
    private int maxPeopleNumber;

    //桌号前缀
    private String tablePrefix;
    //最大桌号
    private int maxTableCount;
    //项目名称
    private String projectName;
    //预计用时
    private int projectTime;
    private int type;

    /**
     * transient keeps isDelete out of Java serialization, and Gson skips transient fields by
     * default.
     */
    private transient boolean isDelete;
    public SyncQueueNumberTypeSetting() {
    }

    @Override
    public String toString() {
        // Prints every field, including isDelete, which serialization leaves out.
        return "SyncQueueNumberTypeSetting{" +
                "minPeopleNumber=" + minPeopleNumber +
                ", maxPeopleNumber=" + maxPeopleNumber +
                ", tablePrefix='" + tablePrefix + '\'' +
                ", maxTableCount=" + maxTableCount +
                ", projectName='" + projectName + '\'' +
                ", projectTime=" + projectTime +
                ", type=" + type +
                ", id=" + id +
                ", userId=" + userId +
                ", uid=" + uid +
                ", isDelete=" + isDelete +
                '}';
    }
}
