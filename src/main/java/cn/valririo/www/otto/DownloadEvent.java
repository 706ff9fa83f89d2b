/*
 * Carries a download's message, int status and int progress, all given by the constructor in the
 * order message, status, progress; status and progress can later be changed by setters.
 */
package cn.valririo.www.otto;

public class DownloadEvent {
    private int status;
    private int progress;
    private String message;

    public DownloadEvent(String message, int status, int progress) {
        this.message = message;
        this.status = status;
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
