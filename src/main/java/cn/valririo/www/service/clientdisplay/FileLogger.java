/*
 * Buffers log lines in an unbounded blocking queue and writes them from one background thread to a
 * per-day file under PathConfig.logDirectory. log() queues a line only while
 * AppSettings.enableDeliveryAutoAccept is set, and lines are written only after start() has
 * created the worker thread. stop() clears the running flag and interrupts the worker so a blocked
 * take() returns. Each write first trims the directory by deleting its least recently modified
 * file when it holds seven or more, then appends one timestamped line.
 */
package cn.valririo.www.service.clientdisplay;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.util.DateUtils;

public class FileLogger implements Lifecycle, Runnable {

    private LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();
    /**
     * Volatile because stop() writes it on another thread while the worker loop reads it.
     */
    private volatile boolean isRunning = true;
    private volatile Thread worker;

    private static class Holder {
        /**
         * The holder class is initialized once, on the first getInstance() call, so only one
         * instance is ever built.
         */
        private static final FileLogger instance = new FileLogger();
    }

    private FileLogger() {
    }

    public static FileLogger getInstance() {
        return Holder.instance;
    }

    public void log(String message) {
        // Lines that arrive while the flag is off are dropped, not held for later; offer on this
        // unbounded queue does not block.
        if (AppSettings.enableDeliveryAutoAccept) {
            messageQueue.offer(message);
        }
    }

    @Override
    public void start() {
        // Resetting the flag lets a stopped logger run again, and each call starts a new thread.
        isRunning = true;
        worker = new Thread(this);
        worker.start();
    }

    @Override
    public void stop() {
        isRunning = false;
        Thread t = worker;
        if (t != null) {
            t.interrupt();
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            String message = null;
            try {
                message = messageQueue.take();
            } catch (InterruptedException e) {
                // stop()打断等待时不算出错
                if (isRunning) {
                    e.printStackTrace();
                }
            }
            // The message is still null when take() was interrupted, so nothing is written and the
            // loop checks isRunning again.
            if (message != null) {
                writeLog(message);
            }
        }
    }

    private void writeLog(String message) {
        File file = new File(PathConfig.logDirectory);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            Arrays.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    File file1 = (File) o1;
                    File file2 = (File) o2;
                    return compareByModified(file1, file2);
                }

                public int compareByModified(File f1, File f2) {
                    // The sign of the long difference is returned instead of a cast to int, which
                    // could overflow and flip the order for far-apart times.
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff > 0)
                        return 1;
                    else if (diff == 0)
                        return 0;
                    else
                        return -1;
                }
            });
            // Files are sorted oldest first, so at most one file, the oldest, is removed per
            // write. With 7 files, 6 remain before today's file is opened.
            if (files.length >= 7) {
                File fi = files[0];
                fi.delete();
            }
        }
        String day = DateUtils.getToday();
        // The day string is the file name, so every line from one day goes into the same file.
        File sdFile = new File(PathConfig.logDirectory + "/" + day);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(sdFile, "rw");
            // Seeking to the current length makes this an append instead of overwriting the start
            // of the file.
            raf.seek(raf.length());
            raf.write((DateUtils.getNowDateTimeString() + ":  " + message + "\r\n").getBytes());
            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
