/*
 * Runs tasks on one lazily created cached thread pool, either at once through execute or later
 * through postDelayed. A delayed task travels as the obj of a Message sent to a static Handler.
 * When the delay ends, handleMessage passes it back into execute, so delayed tasks also run on
 * pool threads rather than on the handler's thread.
 */
package org.jz.virtual.utils;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ThreadPool {
    private static final String TAG = "ThreadPoolUtil";
    /**
     * Created lazily under the class lock, so only one pool is ever made.
     */
    private static volatile ExecutorService sExecutor;

    private static synchronized ExecutorService getExecutor() {
        if (sExecutor == null) {
            sExecutor = Executors.newCachedThreadPool();
        }
        return sExecutor;
    }

    /**
     * A rejected task is logged and dropped; it is neither retried nor run on the caller's thread.
     */
    public static void execute(Runnable runnable) {
        try {
            getExecutor().execute(runnable);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }


    /**
     * The no-argument constructor binds the handler to the Looper of the thread that initializes
     * this class, which must have one.
     */
    private static Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Runnable) {
                ThreadPool.execute((Runnable) msg.obj);
            }
        }
    };

    public static void postDelayed(Runnable task, long delay) {
        Message message = Message.obtain();
        message.obj = task;
        sHandler.sendMessageDelayed(message, delay);
    }

    public static void cancel(Runnable task) {

    }
}
