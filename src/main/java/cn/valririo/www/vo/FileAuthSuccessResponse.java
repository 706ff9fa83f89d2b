/*
 * Models a reply that wraps one nested Result carrying an upload URL, GMT date text, an
 * authorization value, a public URL and a full file path. Callers reach these values through
 * getResult(), which is null until setResult is called.
 */
package cn.valririo.www.vo;

public class FileAuthSuccessResponse {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * As a static nested class, a Result exists without any outer instance, and the outer object
     * only holds a reference to one. Its five values are independent strings, none derived from
     * another.
     */
    public static class Result {
        private String uploadUrl;
        private String gmtDate;
        private String authorization;
        private String publicUrl;
        private String fileFullPath;

        public String getUploadUrl() {
            return uploadUrl;
        }

        public void setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public String getGmtDate() {
            return gmtDate;
        }

        public void setGmtDate(String gmtDate) {
            this.gmtDate = gmtDate;
        }

        public String getAuthorization() {
            return authorization;
        }

        public void setAuthorization(String authorization) {
            this.authorization = authorization;
        }

        public String getPublicUrl() {
            return publicUrl;
        }

        public void setPublicUrl(String publicUrl) {
            this.publicUrl = publicUrl;
        }

        public String getFileFullPath() {
            return fileFullPath;
        }

        public void setFileFullPath(String fileFullPath) {
            this.fileFullPath = fileFullPath;
        }

    }
}
