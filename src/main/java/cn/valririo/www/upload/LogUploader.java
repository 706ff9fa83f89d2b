/*
 * Sends the files waiting in the log-upload directory to the store API and copies local files
 * (database, preferences, log files) into that directory so a later run can send them. The backup
 * methods only copy files into the upload directory. uploadLogs lists the directory and starts a
 * worker thread. That thread passes each file to uploadLogFile, retries failures and deletes each
 * file the server accepts. The uploadState field, guarded by the class lock, lets resumeUploads
 * calls made during a run queue exactly one follow-up run instead of starting a parallel one.
 */
package cn.valririo.www.upload;

import android.os.Build;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.KeyboardUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.channels.FileChannel;
import java.util.Hashtable;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class LogUploader {

    /**
     * Returns true only when the server's JSON reply has status "success". A path without a slash
     * returns false without any request. The form fields carry the app version, client type and
     * account credentials. Example: "/x/app.log" is sent with the file name "app.txt" under the
     * part name "app".
     */
    private static boolean uploadLogFile(String logFile) {
        boolean result = false;
        try {
            LogUtil2.printLong("FFFFF ManagerLog logFile = " + logFile);
            int pos = logFile.lastIndexOf("/");
            if (pos == -1) {
                return result;
            }
            Hashtable<String, String> formFields = new Hashtable<>();
            formFields.put("versionNumber", KeyboardUtil.getVersionName());
            // Only the "pad-pos-new" software name, in any letter case, is reported as the pad
            // client. Every other name is reported as the phone client.
            formFields.put("clientType", PosApplication.softwareName.equalsIgnoreCase("pad-pos-new") ? "android-pad-pos-new" : "android-phone-pos-new");
            formFields.put("fileType", "0");
            formFields.put("account", GlobalState.valririoAccount.getAccount());
            formFields.put("password", GlobalState.valririoAccount.getPassword());
            String tmp = logFile.substring(pos + 1);
            if (tmp.endsWith(".log")) {
                tmp = tmp.replace(".log", ".txt");
            }

            String httpUrl = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/Log/SendFile");

            MultipartUpload uploadOperation = new MultipartUpload(
                    httpUrl,
                    formFields,
                    tmp.replace(".txt", ""),
                    tmp,
                    "text",
                    logFile);

            // When the request fails, execute returns no bytes instead of throwing. Building the
            // string from that null then throws, which the general catch below turns into a false
            // result.
            byte[] resBytes = uploadOperation.execute();

            String respondStr = new String(resBytes);
            JSONObject respondJ = new JSONObject(respondStr);
            String status = respondJ.getString("status");
            LogUtil2.printLong("httpUploadImg end, respondJ = " + respondJ);
            if (status != null && status.equals("success")) {
                result = true;
                LogUtil2.printLong("FFFFF ManagerLog ok");
            }
        } catch (ConnectTimeoutException ctte) {
            LogUtil2.logException(ctte);
        } catch (SocketTimeoutException ste) {
            LogUtil2.logException(ste);
        } catch (IOException ie) {
            LogUtil2.logException(ie);
        } catch (Exception e) {
            LogUtil2.logException(e);
        }

        return result;
    }

    // 0: idle, 1: uploading, 2: uploading and another run requested
    private static volatile int uploadState;


    /**
     * If no run is active, a run starts at once. During a run, the state becomes 2 so the worker
     * stops after its current file and starts a fresh run. Further calls while the state is 2
     * change nothing.
     */
    public static final synchronized void resumeUploads() {
        if (uploadState == 0) {
            uploadLogs();
        } else if (uploadState == 1) {
            uploadState = 2;
        }
    }

    /**
     * Returns without changing state when the directory is missing or empty, or when there is no
     * network. The state is set to 1 only when a worker thread is actually started.
     */
    public static synchronized void uploadLogs() {
        LogUtil2.printLong("XXXXXX uploadLogs start");
        File file = new File(PathConfig.logUploadDir);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        final File[] crashFiles = file.listFiles();
        LogUtil2.printLong("XXXXXX uploadLogs crashFiles = " + crashFiles.length);
        if (crashFiles.length == 0) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            uploadState = 1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int index = 0;
                    for (File crash : crashFiles) {
                        LogUtil2.printLong("XXXXXX uploadLogs file = " + crash);
                        // Each run handles at most 10 files. Files left over stay on disk until a
                        // later run picks them up.
                        if (++index > 10) {
                            break;
                        }

                        // Makes up to three attempts per file, waiting one second after each
                        // failed attempt. A file that still fails is kept for the next run.
                        for (int i = 0; i < 3; i++) {
                            if (!uploadLogFile(crash.getAbsolutePath())) {
                                LogUtil2.printLong("FFFFF ManagerLog error");
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                LogUtil2.printLong("FFFFF ManagerLog okok");
                                crash.delete();
                                break;
                            }
                        }

                        // A rerun was requested, so the loop stops early and the fresh listing
                        // below picks up the remaining and newly added files.
                        if (uploadState == 2) {
                            break;
                        }
                    }
                    // The state is reset under the class lock so that a concurrent resumeUploads
                    // sees either 2, which is handled here, or 0, which starts a run itself. The
                    // recursive call takes the same reentrant lock.
                    synchronized (LogUploader.class) {
                        boolean again = uploadState == 2;
                        uploadState = 0;
                        if (again) {
                            uploadLogs();
                        }
                    }
                }
            }).start();
        } else {
            LogUtil2.printLong("XXXXXX uploadLogs no net");
        }

    }

    /**
     * Copies filePath into the upload directory when that directory is writable. The copy is named
     * from the account, company, device model, SDK level and OS release, with spaces removed and
     * dots turned into dashes. For example, model "Pixel 5" with release "11.0" gives
     * "...-Pixel5-30-11-0".
     */
    public static void backupFile(String filePath) {
        try {
            File sd = new File(PathConfig.logUploadDir);
            if (sd.canWrite()) {
                StringBuilder sb = new StringBuilder(64);
                sb.append(GlobalState.valririoAccount.getAccount());
                sb.append("-");
                sb.append(AppSettings.company);
                sb.append("-");
                sb.append(Build.MODEL);
                sb.append("-");
                sb.append(Build.VERSION.SDK_INT);
                sb.append("-");
                sb.append(Build.VERSION.RELEASE);

                String dbNameFull = sb.toString().replace(" ", "").replace(".", "-");

                String postfix = "";

                LogUtil2.printLong("sd = " + sd);
                LogUtil2.printLong("filePath = " + filePath);

                String currentFilePath = filePath;
                LogUtil2.printLong("currentFilePath = " + currentFilePath);
                File currentFile = new File(currentFilePath);

                // Database and preference copies keep only their extension. Other files get "-"
                // plus their own name, so several log files do not overwrite one another.
                if (filePath.endsWith(".db")) {
                    postfix = ".db";
                } else if (filePath.endsWith(".xml")) {
                    postfix = ".xml";
                } else {
                    LogUtil2.printLong("fileName = " + currentFile.getName());
                    postfix = "-" + currentFile.getName();
                }

                String backupDBName = dbNameFull + postfix;
                File backupFile = new File(sd, backupDBName);
                LogUtil2.printLong("currentFile = " + currentFile.getAbsolutePath());
                LogUtil2.printLong("backupFile = " + backupFile.getAbsolutePath());
                if (currentFile.exists()) {
                    LogUtil2.printLong("currentFile.exists");
                    FileChannel src = new FileInputStream(currentFile).getChannel();
                    try {
                        FileChannel dst = new FileOutputStream(backupFile).getChannel();
                        try {
                            // Copies the whole source into the backup file and replaces any
                            // earlier copy of the same name. The nested finally blocks close both
                            // channels even if the transfer fails.
                            dst.transferFrom(src, 0, src.size());
                        } finally {
                            dst.close();
                        }
                    } finally {
                        src.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void backupDatabase() {
        // The app's databases directory sits beside its files directory, under the same parent
        // data directory.
        backupFile(PosApplication.getInstance().getFilesDir().getParentFile().getPath() + "/databases/ValririoNew.db");
    }

    public static final void backupPreferences() {
        backupFile(PosApplication.getInstance().getFilesDir().getParentFile().getPath() + "/shared_prefs/valririo.options.xml");
    }

    /**
     * Queues every entry of the log directory for upload by copying it into the upload directory.
     * It does not start an upload itself.
     */
    public static final void backupAllFiles() {
        File file = new File(PathConfig.logDir);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] logFiles = file.listFiles();
        for (File logFile : logFiles) {
            backupFile(logFile.getAbsolutePath());
        }
    }
}
