/*
 * Decides from upload error text alone whether the server reports a record that already exists.
 */
package cn.valririo.www.error;

/**
 * 上传失败时服务器返回的错误信息
 */
public class ErrorMessageUtil {

    /**
     * 服务器已经有这条记录（重复提交）时为 true：本地当作已上传，不再重发
     */
    public static boolean isRetryableError(String errorMessage) {
        if (errorMessage == null) {
            return false;
        }
        // Chinese phrases are matched as written and English ones case-insensitively, so
        // "Duplicate entry" gives true; null gives false.
        return errorMessage.contains("已存在") || errorMessage.contains("重复")
                || errorMessage.toLowerCase().contains("already exist") || errorMessage.toLowerCase().contains("duplicate");
    }
}
