/*
 * Creates named threads that drop to background priority as they start. Each factory takes the
 * next number from a counter shared by all factories and numbers its own threads from 1, giving
 * names like pool-2-thread-3.
 */
package com.caltario.baselibrary.thread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultThreadFactory implements ThreadFactory {
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public DefaultThreadFactory() {
        namePrefix = "pool-" + POOL_NUMBER.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + threadNumber.getAndIncrement()){
            @Override
            public void run() {
                // Set inside run so it lowers the new thread, not the caller of newThread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }
        };
    }
}
