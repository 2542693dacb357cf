/*
 * Streams one HTTP download into a ".tmp" file and renames it to the final name only when
 * complete. start runs each attempt on a new thread, and cancel stops it from any thread. The
 * volatile cancelled flag and the reporting lock keep callbacks from arriving after cancel
 * returns. The connection field is shared so cancel can disconnect a blocked read.
 */
package com.example.administrator.shawbevolley.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to savePath/fileName on a worker thread. The callbacks run on that thread.
 * start again after an error or a cancel downloads anew.
 */
public abstract class FileDownloader {
    private final String url;
    private final String fileName;
    private final String savePath;
    /**
     * Read by the worker before each read and before each report. It is cleared only in start,
     * before a new thread begins.
     */
    private volatile boolean cancelled;
    /** Held by a report and by a cancel: once cancel has set the flag, nothing more is reported. */
    private final Object reporting = new Object();
    /**
     * Published so cancel, on another thread, can disconnect it.
     */
    private volatile HttpURLConnection connection;
    /**
     * Touched only inside the synchronized start, so two calls cannot both see no live thread.
     */
    private Thread thread;

    public FileDownloader(String url, String fileName, String savePath) {
        this.url = url;
        this.fileName = fileName;
        this.savePath = savePath;
    }

    public synchronized void start() {
        if (thread != null && thread.isAlive()) {
            // A live download that was not cancelled is left alone, so a repeated start does not
            // open a second connection.
            if (!cancelled) return;
            // A cancelled download ends as soon as its connection is closed.
            try {
                // Holding this object's lock during the join keeps other start calls waiting too.
                // If interrupted, start returns without starting a new download.
                thread.join();
            } catch (InterruptedException e) {
                return;
            }
        }
        cancelled = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "FileDownloader");
        thread.start();
    }

    /**
     * Stops the download; the part already written is deleted when deleteFile is true.
     */
    public void cancel(boolean deleteFile) {
        synchronized (reporting) {
            // Setting the flag under the lock waits for a callback already running to finish.
            // Every later report then sees the flag and is skipped.
            cancelled = true;
        }
        HttpURLConnection open = connection;
        // Disconnecting makes a blocked read throw. The worker catches the IOException and,
        // because the download is cancelled, reports nothing.
        if (open != null) open.disconnect();
        if (deleteFile) new File(savePath, fileName + ".tmp").delete();
    }

    private void download() {
        synchronized (reporting) {
            if (!cancelled) onStart();
        }
        File part = new File(savePath, fileName + ".tmp");
        try {
            // The result is ignored. If the directory cannot be made, FileOutputStream throws, and
            // that path ends in onError(-1, ...).
            new File(savePath).mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds each for connecting and for every read. A stalled server ends as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            // Example: a 404 calls onError(404, "HTTP 404"). No ".tmp" file has been created yet.
            if (status != HttpURLConnection.HTTP_OK) {
                synchronized (reporting) {
                    if (!cancelled) onError(status, "HTTP " + status);
                }
                return;
            }
            // -1 when the server gives no length, and onProgress then receives -1 as totalBytes.
            long total = connection.getContentLength();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                // The flag is checked before every read, so a cancel ends the loop after at most
                // one more 8192-byte chunk.
                for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    synchronized (reporting) {
                        if (!cancelled) onProgress(done, total);
                    }
                }
            } finally {
                // The output is closed before the rename, so all written bytes are in the file
                // when it gets its final name.
                out.close();
                in.close();
            }
            // A cancel deletes the part itself when asked to: another download of the same file
            // may be writing it by now.
            if (cancelled) {
                return;
            }
            File file = new File(savePath, fileName);
            // An older file with the final name is removed first, because renameTo can fail when
            // the target exists.
            if (file.exists()) file.delete();
            if (!part.renameTo(file)) throw new IOException("cannot write " + file);
            synchronized (reporting) {
                if (!cancelled) onComplete(fileName, savePath);
            }
        } catch (IOException e) {
            // A failed attempt deletes its partial file. After a cancel, cancel's deleteFile
            // choice applies.
            if (!cancelled) part.delete();
            synchronized (reporting) {
                if (!cancelled) onError(-1, e.toString());
            }
        } finally {
            // This also runs on the HTTP error path, which returns early without opening any
            // streams.
            if (connection != null) connection.disconnect();
        }
    }

    public abstract void onStart();

    /**
     * errorCode is the HTTP status for a non-200 answer, or -1 for an I/O failure, with the
     * exception text as the message.
     */
    public abstract void onError(int errorCode, String errorMsg);

    public abstract void onProgress(long downloadedBytes, long totalBytes);

    public abstract void onComplete(String fileName, String fileSavePath);
}
