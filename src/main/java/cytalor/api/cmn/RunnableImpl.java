/*
 * Base class for a named worker thread whose run() a subclass provides. The constructor builds a
 * thread that wraps this object. start() marks the worker running and starts that thread; stop()
 * clears the flag and interrupts the thread. A Java thread can be started only once, so once
 * stop() has dropped the thread, the next start must be start(true), which rebuilds it.
 */
package cytalor.api.cmn;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class RunnableImpl implements Runnable {
    protected Thread thread;
    /**
     * This flag is volatile and also guarded by sts_lock, so run() on the worker thread sees
     * changes made by start() and stop() on other threads.
     */
    private volatile boolean isRunning = false;
    protected Lock lock = new ReentrantLock();
    protected Lock sts_lock = new ReentrantLock();
    protected String name;
    private boolean daemon;

    protected RunnableImpl(String name, boolean isDaemon){
        this.name = name;
        this.daemon = isDaemon;

        init(isDaemon);
    }

    protected RunnableImpl(String name) {
        this(name, true);
    }

    public boolean isRunning() {
        sts_lock.lock();
        try {
            return this.isRunning;           
        } finally {
            sts_lock.unlock();
        }
    }

    protected void setRunning(boolean isRunning) {
        sts_lock.lock();
        try {
            this.isRunning = isRunning;
        } finally {
            sts_lock.unlock();
        }
    }

    private void init(boolean isDaemon){
        thread = new Thread(this, this.name);
        thread.setDaemon(isDaemon);
    }

    public void stop(){
        lock.lock();
        try{
            setRunning(false);
            // The thread is interrupted and dropped only if it is alive and not already
            // interrupted. If it was never started, the reference is kept, so a later start() can
            // still use it.
            if((thread != null) && (thread.isAlive()) && (!thread.isInterrupted())) {
                thread.interrupt();
                thread = null;
            }
        } finally {
            lock.unlock();
        }
    }

    public void start(boolean isNew){
        lock.lock();
        try{
            // The flag is set before thread.start(), so run() sees true from its first check.
            setRunning(true);
            if (isNew) {
                // A rebuilt thread keeps the daemon flag given at construction.
                init(daemon);
            }

            // Throws if the thread was already started without being rebuilt, or was set to null
            // by stop().
            thread.start();
        } finally {
            lock.unlock();
        }
    }

    public void start(){
        start(false);
    }
   
}
