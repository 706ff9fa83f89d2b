/*
 * Describes a model file by its name, path and last-modified time, each kept as a string.
 */
package cn.valririo.www.mo;

public class AiModelFile {
    private String fileName;
    /**
     * Kept as a String, so this class enforces no time format or ordering.
     */
    private String lastModifiedTime;
    private String filePath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
