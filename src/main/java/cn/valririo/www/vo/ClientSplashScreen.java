/*
 * Bean for a splash entry with an edition string, a start and end Date, a link URL and an image
 * URL, using the implicit no-arg constructor.
 */
package cn.valririo.www.vo;

import java.util.Date;

public class ClientSplashScreen {
    private String edition;
    /**
     * The Date fields are stored and returned by reference, so changing a returned Date changes
     * this object; no check keeps the start before the end.
     */
    private Date startDateTime;
    private Date endDateTime;
    private String url;
    private String imageUrl;

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
