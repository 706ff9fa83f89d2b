/*
 * A serializable holder for version information: news text, a quiet flag, a download url, an md5
 * string and a version number kept as text.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkVersion implements Serializable {
    private static final long serialVersionUID = 1L;

    private String news;
    /**
     * A primitive int, so it reads 0 until it is set.
     */
    private int quiet;
    private String url;
    /**
     * Stored only as text. Nothing in this class computes or compares it against any file.
     */
    private String md5;
    private String number;

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public int getQuiet() {
        return quiet;
    }

    public void setQuiet(int quiet) {
        this.quiet = quiet;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
