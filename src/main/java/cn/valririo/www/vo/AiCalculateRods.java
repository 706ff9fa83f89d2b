/*
 * Mutable bean with a no-arg constructor holding a user id and two modification-time values kept
 * as raw strings; nothing here parses or compares them, and an unset string stays null while
 * userId defaults to 0.
 */
package cn.valririo.www.vo;

public class AiCalculateRods {
    private int userId;
    private String rknnLastModifiedTime;
    private String codeLastModifiedTime;

    public AiCalculateRods() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getRknnLastModifiedTime() {
        return rknnLastModifiedTime;
    }

    public void setRknnLastModifiedTime(String rknnLastModifiedTime) {
        this.rknnLastModifiedTime = rknnLastModifiedTime;
    }

    public String getCodeLastModifiedTime() {
        return codeLastModifiedTime;
    }

    public void setCodeLastModifiedTime(String codeLastModifiedTime) {
        this.codeLastModifiedTime = codeLastModifiedTime;
    }
}
