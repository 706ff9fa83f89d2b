/*
 * Holds a table's restaurantAreaUid, number, name, enable flag, timestamps and order as private
 * fields on an Entity subclass.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 restaurantTable（区域里的桌台，RestaurantTableDao 读它）。同步按实体名找表，字段即表的列。
 */
public class SyncRestaurantTable extends Entity {

    private long id;
    private long uid;
    private long restaurantAreaUid;
    private String number;
    private String name;
    private int enable;
    /**
     * These timestamps are Strings, not Dates, and tableOrder below is an Integer, so it can be
     * null where the int enable reads 0.
     */
    private String createdDatetime;
    private String updatedDatetime;
    private Integer tableOrder;
}
