/*
 * Runs a subclass's execute on a new thread for each accepted startTask call, and keeps that
 * thread in worker until execute returns.
 */
package com.alrilio.txboss.base;

/**
 * 固定worker
 */
public abstract class BackgroundTask {

    /* *************************
     *  Inner Worker Thread
     * ***********************/

    private final class WorkerThread extends Thread {
        private BackgroundTask task;

        private WorkerThread() {
            task = BackgroundTask.this;
        }

        @Override
        public final void run() {
            task.execute();
            task.worker = null;
        }
    }

    private Thread worker;
    protected boolean enabled;

    public final void startTask() {
        // A start is accepted only when enabled and no live worker exists. If execute throws,
        // worker stays set but is dead, so a later start is still allowed.
        if (this.enabled && (this.worker == null || !this.worker.isAlive())) {
            this.worker = new WorkerThread();
            this.worker.start();
        }
    }

    protected abstract void execute();
}
