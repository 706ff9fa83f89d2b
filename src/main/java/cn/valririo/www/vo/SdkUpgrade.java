/*
 * A holder for an upgrade notice: edition text, a quiet flag, a download url, an expiry time kept
 * as text, and news text.
 */
package cn.valririo.www.vo;

public class SdkUpgrade {
    private String edition;
    /**
     * This is a boxed Integer, so it stays null when never set. SdkVersion's quiet is a primitive
     * int that defaults to 0 instead.
     */
    private Integer quiet;
    private String url;
    private String expiredDateTime;
    private String news;

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public Integer getQuiet() {
        return quiet;
    }

    public void setQuiet(Integer quiet) {
        this.quiet = quiet;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExpiredDateTime() {
        return expiredDateTime;
    }

    public void setExpiredDateTime(String expiredDateTime) {
        this.expiredDateTime = expiredDateTime;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
