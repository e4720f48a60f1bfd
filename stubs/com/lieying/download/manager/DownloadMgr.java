// Replacement for the com.lieying download library: singleton download manager that runs
// HTTP GET downloads to local files on a fixed thread pool and reports status, progress
// and deletions to registered observers on the main thread.
package com.lieying.download.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lieying.download.core.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadMgr {

    private static final int STATUS_PENDING = 1;
    private static final int STATUS_RUNNING = 2;
    private static final int STATUS_SUCCESSFUL = 8;
    private static final int STATUS_FAILED = 16;

    /** Settings read by the next init(Context). */
    public static class Setting {
        static volatile int maxDownloadTask = 3;
        static volatile int observerSpaceTime = 1000;

        public static void setMaxDownloadTask(int count) {
            maxDownloadTask = count;
        }

        public static void setObserverSpaceTime(int millis) {
            observerSpaceTime = millis;
        }

        public static int getMaxDownloadTask() {
            return maxDownloadTask;
        }

        public static int getObserverSpaceTime() {
            return observerSpaceTime;
        }
    }

    private static class Task {
        final DownloadInfo info;
        final boolean allowByMobileNet;
        volatile boolean cancelled;
        volatile boolean deleteFile;
        Future<?> future;

        Task(DownloadInfo info, boolean allowByMobileNet) {
            this.info = info;
            this.allowByMobileNet = allowByMobileNet;
        }
    }

    private static final DownloadMgr INSTANCE = new DownloadMgr();

    private final Object lock = new Object();
    private final List<Task> tasks = new ArrayList<Task>();
    private final CopyOnWriteArrayList<IDownloadObserver> observers =
            new CopyOnWriteArrayList<IDownloadObserver>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong nextId = new AtomicLong(1);
    private volatile Context appContext;
    private ExecutorService executor;
    private volatile long lastProgressTime;

    private DownloadMgr() {
    }

    public static DownloadMgr getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context and starts afresh: earlier tasks are dropped, observers stay. */
    public void init(Context context) {
        synchronized (lock) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
            if (executor != null) {
                executor.shutdownNow();
            }
            for (Task t : tasks) {
                t.cancelled = true;
            }
            tasks.clear();
            lastProgressTime = 0;
            executor = Executors.newFixedThreadPool(Math.max(1, Setting.maxDownloadTask));
        }
    }

    public void registerObserver(IDownloadObserver observer) {
        if (observer != null) {
            observers.addIfAbsent(observer);
        }
    }

    /**
     * Queues the request unless a queued, running or finished task has the same local path or
     * URL; the request's callback is told which happened.
     */
    public void enqueue(DownloadRequest request) {
        synchronized (lock) {
            if (executor == null) {
                throw new IllegalStateException("DownloadMgr.init(Context) was not called");
            }
            Task existing = null;
            for (Task t : tasks) {
                if (t.info.getStatus() != STATUS_FAILED && matches(t.info, request)) {
                    existing = t;
                    break;
                }
            }
            if (existing != null) {
                postResult(request.callback, true, existing.info);
                return;
            }
            // A failed task for the same file is replaced by the new one.
            for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
                if (matches(it.next().info, request)) {
                    it.remove();
                }
            }
            DownloadInfo info = new DownloadInfo(nextId.getAndIncrement(), request.url,
                    request.title, request.localPath, request.extras);
            info.setStatus(STATUS_PENDING);
            final Task task = new Task(info, request.allowByMobileNet);
            tasks.add(task);
            // Posted before the task starts so the callback precedes its status changes.
            postResult(request.callback, false, info);
            task.future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    runTask(task);
                }
            });
        }
    }

    /** Removes a task, stopping it if running, and deletes its file when asked. */
    public void deleteTask(long downId, boolean deleteFile) {
        Task found = null;
        synchronized (lock) {
            for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
                Task t = it.next();
                if (t.info.getDownId() == downId) {
                    it.remove();
                    t.deleteFile = deleteFile;
                    t.cancelled = true;
                    if (t.future != null) {
                        t.future.cancel(true);
                    }
                    found = t;
                    break;
                }
            }
        }
        if (found == null) {
            return;
        }
        if (deleteFile && found.info.getLocalPath() != null) {
            new File(found.info.getLocalPath()).delete();
        }
        final List<DownloadInfo> deleted = Collections.singletonList(found.info.copy());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver o : observers) {
                    o.onDelete(deleted);
                }
            }
        });
    }

    private static boolean matches(DownloadInfo info, DownloadRequest request) {
        return (request.localPath != null && request.localPath.equals(info.getLocalPath()))
                || (request.url != null && request.url.equals(info.getUrl()));
    }

    private void postResult(final DownloadRequest.ResultCallback callback, final boolean result,
            final DownloadInfo info) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, info);
            }
        });
    }

    private void runTask(Task task) {
        if (task.cancelled) {
            return;
        }
        DownloadInfo info = task.info;
        if (!task.allowByMobileNet && isMobileNetwork()) {
            changeStatus(task, STATUS_FAILED);
            return;
        }
        changeStatus(task, STATUS_RUNNING);
        File file = new File(info.getLocalPath());
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean ok = false;
        try {
            conn = open(info.getUrl());
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code);
            }
            long total = -1;
            String length = conn.getHeaderField("Content-Length");
            if (length != null) {
                try {
                    total = Long.parseLong(length.trim());
                } catch (NumberFormatException ignored) {
                    total = -1;
                }
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            info.setProgress(0, total);
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (task.cancelled) {
                    break;
                }
                out.write(buf, 0, n);
                done += n;
                info.setProgress(done, total);
                maybeNotifyProgress(task);
            }
            out.close();
            out = null;
            if (!task.cancelled) {
                if (total >= 0 && done != total) {
                    throw new IOException("Expected " + total + " bytes, got " + done);
                }
                info.setProgress(done, done);
                ok = true;
            }
        } catch (Exception e) {
            ok = false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (task.cancelled) {
            if (task.deleteFile) {
                file.delete();
            }
            return;
        }
        if (!ok) {
            file.delete();
        }
        changeStatus(task, ok ? STATUS_SUCCESSFUL : STATUS_FAILED);
    }

    private static HttpURLConnection open(String address) throws IOException {
        URL url = new URL(address);
        // HttpURLConnection does not follow redirects between http and https by itself.
        for (int i = 0; i < 6; i++) {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code < 300 || code > 399 || location == null) {
                return conn;
            }
            conn.disconnect();
            url = new URL(url, location);
        }
        throw new IOException("Too many redirects");
    }

    private boolean isMobileNetwork() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
            return active != null && active.isConnected()
                    && active.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Exception e) {
            return false;
        }
    }

    private void changeStatus(Task task, int status) {
        final List<DownloadInfo> snapshot;
        synchronized (lock) {
            if (!tasks.contains(task)) {
                return;
            }
            task.info.setStatus(status);
            snapshot = Collections.singletonList(task.info.copy());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver o : observers) {
                    o.onStatusChange(snapshot);
                }
            }
        });
    }

    private void maybeNotifyProgress(Task task) {
        long now = SystemClock.uptimeMillis();
        if (now - lastProgressTime < Setting.observerSpaceTime) {
            return;
        }
        final List<DownloadInfo> snapshot;
        synchronized (lock) {
            if (now - lastProgressTime < Setting.observerSpaceTime || !tasks.contains(task)) {
                return;
            }
            lastProgressTime = now;
            snapshot = snapshotLocked();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadObserver o : observers) {
                    o.onProgressChange(snapshot);
                }
            }
        });
    }

    private List<DownloadInfo> snapshotLocked() {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>(tasks.size());
        for (Task t : tasks) {
            list.add(t.info.copy());
        }
        return list;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
