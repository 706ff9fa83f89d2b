/*
 * Empty marker event posted on the bus when an APK download is ready.
 */
package cn.valririo.www.activityresult;

public class DownloadFinishedEvent {
    public DownloadFinishedEvent() {
    }
}
