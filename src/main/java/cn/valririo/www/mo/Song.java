/*
 * Holds one song's title, duration, file URL and singer as plain strings. No constructor is
 * declared, so all four stay null until their setters run, and duration is kept as text without
 * parsing.
 */
package cn.valririo.www.mo;

public class Song {
    private String title;
    private String duration;
    private String fileUrl;
    private String singer;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }
}
