/*
 * Carries one page of sync results: a list of key and datetime pairs, a page-level key and
 * datetime, a post-back key, and an int that tells whether another page should be fetched. Each
 * entry in the list is a SyncEntityKeysBean.
 */
package cn.valririo.www.vo;

import java.util.List;

public class SyncEntityKeys {
    /**
     * An int rather than a boolean. This class does not restrict which values it may hold.
     */
    private int needQueryNextPage;
    private String key;
    /**
     * Null until set. The list reference is stored as given, not copied.
     */
    private List<SyncEntityKeysBean> syncEntityKeys;
    private String datetime;
    private String postBackKey;

    public int getNeedQueryNextPage() {
        return needQueryNextPage;
    }

    public void setNeedQueryNextPage(int needQueryNextPage) {
        this.needQueryNextPage = needQueryNextPage;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<SyncEntityKeysBean> getSyncEntityKeys() {
        return syncEntityKeys;
    }

    public void setSyncEntityKeys(List<SyncEntityKeysBean> syncEntityKeys) {
        this.syncEntityKeys = syncEntityKeys;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPostBackKey() {
        return postBackKey;
    }

    public void setPostBackKey(String postBackKey) {
        this.postBackKey = postBackKey;
    }

    /**
     * Static, so entries can be created without an outer SyncEntityKeys instance. Each entry holds
     * just a key and a datetime string.
     */
    public static class SyncEntityKeysBean {
        private String key;
        private String datetime;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

    }
}
