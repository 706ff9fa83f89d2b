package cn.garravan.valririo.sync.entity;

import java.io.Serializable;

/**
 * 同步实体的基类。每个 Sync* 实体对应本地一张表，类名（getSimpleName）即同步定义里的 entityName。
 */
public abstract class Entity implements Serializable {
}
