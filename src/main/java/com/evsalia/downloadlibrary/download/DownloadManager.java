/*
 * Each download runs on a new thread that streams the HTTP body into a file named by
 * DownloadInfo.getName() in the path manager's folder. Every registered observer hears of each
 * state change and each rise of the whole percent. pause only sets STATE_PAUSED, which fetch
 * checks between buffer reads before it stops. Calling download again on the paused info asks the
 * server for the remaining bytes with a Range header. install acts only after STATE_DOWNLOADED.
 */
package com.evsalia.downloadlibrary.download;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.lanvadex.msdk.api.downloader.DownloadPathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files over HTTP into the path manager's folder, each on its own thread, and tells the
 * observers of every change of state and of each further percent. A paused download resumes from
 * where it stopped.
 */
public class DownloadManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_DOWNLOADED = 5;

    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static DownloadManager instance;

    /**
     * Keyed by DownloadInfo.uniqueKey and read from both the caller's thread and the download
     * threads, hence a concurrent map.
     */
    private final Map<String, DownloadInfo> downloads = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so notifyObservers can iterate on a download thread while another thread
     * registers or unregisters observers, without ConcurrentModificationException.
     */
    private final List<DownloadObserver> observers = new CopyOnWriteArrayList<>();
    private DownloadPathManager pathManager = new DownloadPathManager();

    public interface DownloadObserver {
        void onDownloadStateChanged(DownloadInfo info);
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void registerObserver(DownloadObserver observer) {
        // Skips an observer already present, so each observer is called once per event.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(DownloadObserver observer) {
        observers.remove(observer);
    }

    public void setPathManager(DownloadPathManager pathManager) {
        this.pathManager = pathManager;
    }

    /**
     * The download started in this run for this key (the package name), or null.
     */
    public DownloadInfo getDownloadInfo(String packageName) {
        return downloads.get(packageName);
    }

    /**
     * Starts the download unless it is already waiting or running; a paused one goes on from the
     * bytes already saved.
     */
    public void download(final DownloadInfo info) {
        // Stored before the early return, so pause and getDownloadInfo find it. A different info
        // with the same key replaces the stored one.
        downloads.put(info.uniqueKey, info);
        // Read before setState changes the state to WAITING. A call in STATE_ERROR or
        // STATE_DOWNLOADED therefore starts again from byte zero.
        final boolean resume = info.currentState == STATE_PAUSED;
        // Already queued or transferring, so no second thread is started for it.
        if (info.currentState == STATE_WAITING || info.currentState == STATE_DOWNLOADING) {
            return;
        }
        if (!resume) {
            // A fresh run restarts at 0 so every percent is reported again. A resumed run keeps
            // its fraction, so fetch's percent check does not report the earlier steps twice.
            info.progress = 0;
        }
        setState(info, STATE_WAITING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One transfer per download at a time: a resumed one waits until the paused
                // transfer has stopped writing, so it continues from the file's final length.
                synchronized (info) {
                    fetch(info, resume);
                }
            }
        }).start();
    }

    public void pause(String packageName) {
        DownloadInfo info = downloads.get(packageName);
        // Only a waiting or running download can be paused. fetch sees the new state at its next
        // check and stops, leaving the partial file for a resume.
        if (info != null && (info.currentState == STATE_WAITING || info.currentState == STATE_DOWNLOADING)) {
            setState(info, STATE_PAUSED);
        }
    }

    /**
     * Hands the downloaded package to the system installer. The file is first indexed by the
     * media store, whose content address the installer may read (a file address may not be
     * shared with other apps since Android 7).
     */
    public void install(final Context context, String packageName) {
        DownloadInfo info = downloads.get(packageName);
        // Needs a download that finished during this process.
        if (info == null || info.currentState != STATE_DOWNLOADED) {
            return;
        }
        File file = new File(pathManager.getDownloadDir(), info.getName());
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{APK_MIME},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // A null uri means the scan produced no content address, and nothing is
                        // started.
                        if (uri != null) {
                            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the
                            // installer. The grant flag lets the installer read the content uri.
                            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_MIME)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        }
                    }
                });
    }

    /**
     * Runs on the download's own thread while holding the info's lock. An IOException ends in
     * STATE_ERROR unless the state is already PAUSED.
     */
    private void fetch(DownloadInfo info, boolean resume) {
        File dir = pathManager.getDownloadDir();
        File file = new File(dir, info.getName());
        HttpURLConnection connection = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // On a resume the saved length is the first byte to ask for. For example, 40960 saved
            // bytes gives "bytes=40960-".
            long done = resume && file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(info.getDownloadUrl()).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // A 200 means the server sent the whole file despite the Range header. done drops to
            // 0, so the stream below opens without append and overwrites the file from the start.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            // Content-Length counts only this response, so the saved part is added: 40960 saved
            // plus 59040 sent gives 100000. An unknown length (-1) keeps total at -1, and no
            // progress is reported until the end.
            long total = connection.getContentLength() < 0 ? -1 : done + connection.getContentLength();
            // Paused while connecting: nothing is written, and the state stays as pause set it.
            if (info.currentState != STATE_WAITING) {
                return;
            }
            setState(info, STATE_DOWNLOADING);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked once per buffer, so a pause stops the transfer within one 8 KB read.
                    // The bytes written so far stay for a resume.
                    if (info.currentState != STATE_DOWNLOADING) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Notifies only when the whole percent rises. With total 100000 and progress
                    // 0.41, done 42000 gives 42 > 41 and reports 0.42, while done 41999 gives 41
                    // and reports nothing.
                    if (total > 0 && (int) (done * 100 / total) > (int) (info.progress * 100)) {
                        info.progress = (float) done / total;
                        notifyObservers(info);
                    }
                }
            }
            // Set to 1 even when the length was unknown.
            info.progress = 1;
            setState(info, STATE_DOWNLOADED);
        } catch (IOException e) {
            e.printStackTrace();
            // Keeps STATE_PAUSED after a failure, so a later download call resumes instead of
            // restarting.
            if (info.currentState != STATE_PAUSED) {
                setState(info, STATE_ERROR);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void setState(DownloadInfo info, int state) {
        // The state is written before notifying, so observers read the new value from the info.
        info.currentState = state;
        notifyObservers(info);
    }

    private void notifyObservers(DownloadInfo info) {
        // Observers run on the calling thread, which for fetch is the download thread, not the
        // main thread.
        for (DownloadObserver observer : observers) {
            observer.onDownloadStateChanged(info);
        }
    }
}
