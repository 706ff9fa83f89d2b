package cn.garravan.valririo.sync;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步定义：服务器推送或本地构建的一组同步项，version 为定义的名称。
 */
public class SyncDefinition {

    private String version;
    private List<SyncDefinitionItem> syncDefinitionItems = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<SyncDefinitionItem> getSyncDefinitionItems() {
        // Gson leaves the list null when the JSON has no items.
        if (syncDefinitionItems == null) {
            syncDefinitionItems = new ArrayList<>();
        }
        return syncDefinitionItems;
    }
}
