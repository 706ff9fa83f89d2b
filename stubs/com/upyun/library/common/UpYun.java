// Stand-in for the UpYun Android SDK (com.upyun.library), which no registry serves: the storage client (list, download, delete). The UpYun cloud can't
// be reached from here, so every request fails with UpException, which the callers already handle.
package com.upyun.library.common;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UpYun {
    private final String bucket;
    private final String operator;
    private final String password;

    public UpYun(String bucket, String operator, String password) {
        this.bucket = bucket;
        this.operator = operator;
        this.password = password;
    }

    public List<FolderItem> readDir(String path) throws IOException, UpException {
        throw new UpException("UpYun storage is not reachable: " + bucket + path);
    }

    public boolean readFile(String remotePath, File localFile) throws IOException, UpException {
        throw new UpException("UpYun storage is not reachable: " + bucket + remotePath);
    }

    public boolean deleteFile(String remotePath) throws IOException, UpException {
        throw new UpException("UpYun storage is not reachable: " + bucket + remotePath);
    }

    /**
     * One entry of a folder listing.
     */
    public static class FolderItem {
        public String name;
        /**
         * "Folder" or "File"
         */
        public String type;
        public long size;
        public String date;
    }
}
