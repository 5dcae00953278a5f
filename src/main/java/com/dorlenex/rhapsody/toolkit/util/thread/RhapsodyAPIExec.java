/*
 * Runs Rhapsody API calls on one shared daemon worker thread and blocks the caller until each call
 * finishes. The static synchExec creates and starts the worker on first use, waits until its loop
 * has begun, then hands the runnable to the worker's synchExec. That method publishes the runnable
 * through a shared field and waits on a lock until the worker loop clears it. Errors from a
 * runnable are stored by the worker and rethrown in the caller, wrapped in CoreException unless
 * they already are a CoreException or OperationCanceledException. Calls made from the worker
 * itself, or while NO_THREAD is set, run inline.
 */
package com.dorlenex.rhapsody.toolkit.util.thread;

import com.dorlenex.mdw.core.CoreException;
import com.dorlenex.mdw.core.OperationCanceledException;

public class RhapsodyAPIExec {

    private static class RhapsodyAPIThread extends Thread {

        // Volatile: the caller and the worker poll these across threads.
        protected volatile boolean shouldQuit = false;
        private volatile boolean isRunning = false;
        private volatile Throwable lastError;
        private volatile Runnable currentRunnable = null;
        private Object lock = new Object();
        private volatile boolean started = false;

        RhapsodyAPIThread() {
            super("MDWorkbench Rhapsody Connection");
            // Being a daemon, the worker does not keep the JVM alive on its own.
            this.setDaemon(true);
        }

        @Override
        public void run() {
            // Polls every 50 ms for a handed-over runnable until shouldQuit is set, for example by
            // FINISH_THREAD running as a task.
            while (!this.shouldQuit) {
                try {
                    // Set on every pass, this releases the static synchExec, which spin-waits
                    // after start().
                    this.started = true;
                    if (this.currentRunnable != null) {
                        this.currentRunnable.run();
                        // Clearing currentRunnable and isRunning before notifyAll lets the
                        // caller's wait loop exit and allows the next hand-over.
                        this.currentRunnable = null;
                        this.isRunning = false;
                        synchronized (this.lock) {
                            this.lock.notifyAll();
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {

                    }
                } catch (Throwable e) {
                    // A throwable from the runnable is kept for the caller instead of ending the
                    // loop, so the worker keeps polling afterwards.
                    this.lastError = e;
                    this.currentRunnable = null;
                    this.isRunning = false;
                    synchronized (this.lock) {
                        this.lock.notifyAll();
                    }
                }
            }
        }

        private synchronized void synchExec(Runnable runnable) throws CoreException {
            // Callers take turns. Wakes the worker from its 50 ms sleep so the handed-over
            // runnable starts at once; the worker swallows the interrupt.
            if (RHAPSODY_DEFAULT_DAEMON != null && RHAPSODY_DEFAULT_DAEMON.isAlive()) {
                RHAPSODY_DEFAULT_DAEMON.interrupt();
            }
            // Cleared first so that an error left over from an earlier call is not rethrown here.
            this.lastError = null;
            this.isRunning = true;
            if (currentRunnable != null) {
                throw new CoreException("Concurrent Rhapsody access, previous runnable not stopped");
            }
            if (this.isRunning) {
                // Runnable is processing, wait until it's complete
                synchronized (this.lock) {
                    // handed over while holding the lock so the completion notification cannot be missed
                    currentRunnable = runnable;
                    try {
                        while (this.isRunning) {
                            this.lock.wait();
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new CoreException(e);
                    } catch (Throwable e) {
                        throw new CoreException(e);
                    }
                }
            }
            // Read after the wait, when lastError holds whatever the worker recorded for this
            // runnable.
            if (this.lastError != null) {
                if (this.lastError instanceof OperationCanceledException) {
                    throw (OperationCanceledException) this.lastError;
                } else if (this.lastError instanceof CoreException) {
                    throw (CoreException) this.lastError;
                } else {
                    throw new CoreException(this.lastError);
                }
            }
        }
    }

    private static RhapsodyAPIThread RHAPSODY_DEFAULT_DAEMON = null;
    /**
     * When true, runnables run on the calling thread and no worker is created.
     */
    public static boolean NO_THREAD = false;

    /**
     * Submitted through synchExec, this runs on the worker, ends its loop after the current pass
     * and drops the static reference, so the next call starts a fresh worker.
     */
    public static Runnable FINISH_THREAD = new Runnable() {
        public void run() {
            RhapsodyAPIExec.RHAPSODY_DEFAULT_DAEMON.shouldQuit = true;
            RhapsodyAPIExec.RHAPSODY_DEFAULT_DAEMON = null;
        }
    };

    public static void synchExec(Runnable runnable) throws CoreException {
        if (isInRhapsodyThread()) {
            // already on the Rhapsody thread: run directly
            runnable.run();
        } else {
            if (NO_THREAD) {
                runnable.run();
            } else {
                // The class lock ensures that only one worker is created when several callers
                // arrive together.
                synchronized (RhapsodyAPIExec.class) {
                    if (RHAPSODY_DEFAULT_DAEMON == null) {
                        RHAPSODY_DEFAULT_DAEMON = new RhapsodyAPIThread();
                        RHAPSODY_DEFAULT_DAEMON.start();
                        // Waits in 10 ms steps until the worker's run loop has started.
                        while (!RHAPSODY_DEFAULT_DAEMON.started) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {

                            }
                        }
                    }
                }
                RHAPSODY_DEFAULT_DAEMON.synchExec(runnable);
            }
        }
    }

    public static boolean isInRhapsodyThread() {
        // RhapsodyAPIThread is private and is only instantiated in synchExec, so this is true only
        // on the worker thread.
        return Thread.currentThread() instanceof RhapsodyAPIThread;
    }

}
