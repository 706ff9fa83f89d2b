/*
 * Holds the starting data for sync polling: a maximum size for key-based sync queries and a
 * post-back key.
 */
package cn.valririo.www.vo;

public class SyncPollInitData {
    /**
     * A primitive int that defaults to 0 when never set. This class does not enforce it as a limit
     * anywhere.
     */
    private int maxSizeOfQuerySyncByEntityKeys;
    private String postBackKey;

    public int getMaxSizeOfQuerySyncByEntityKeys() {
        return maxSizeOfQuerySyncByEntityKeys;
    }

    public void setMaxSizeOfQuerySyncByEntityKeys(int maxSizeOfQuerySyncByEntityKeys) {
        this.maxSizeOfQuerySyncByEntityKeys = maxSizeOfQuerySyncByEntityKeys;
    }

    public String getPostBackKey() {
        return postBackKey;
    }

    public void setPostBackKey(String postBackKey) {
        this.postBackKey = postBackKey;
    }
}
