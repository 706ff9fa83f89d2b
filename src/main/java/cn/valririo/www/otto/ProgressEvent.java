/*
 * Event holding one int progress value, which is passed on unchecked with no range limit.
 */
package cn.valririo.www.otto;

public class ProgressEvent {
    private int progress;

    public ProgressEvent() {
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
