/*
 * Stand-in for the maker's util library: a process watched by a monitor thread. When it ends
 * within the timeout the callback's onClose is called; otherwise, if destroyOnHang is set, it is
 * destroyed and onCloseHang is called. The streams are left to the caller.
 */
package com.zalnoren.util.process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Monitored process
 */
public class MonitoredProcess extends Process {

    /** the running process */
    protected final Process process;
    /** the callback */
    protected final TerminalMonitoredProcessCallback callback;

    /**
     * Starts the command
     * @param cmd command and arguments
     * @param timeout milliseconds before the process counts as hanging
     * @param destroyOnHang whether a hanging process is destroyed
     * @param callback callback
     */
    public MonitoredProcess(String[] cmd, final long timeout, final boolean destroyOnHang,
            TerminalMonitoredProcessCallback callback) throws IOException {
        this.process = Runtime.getRuntime().exec(cmd);
        this.callback = callback;
        Thread monitor = new Thread("MonitoredProcess " + cmd[0]) {
            public void run() {
                monitor(timeout, destroyOnHang);
            }
        };
        monitor.setDaemon(true);
        monitor.start();
    }

    /** Waits for the end or the timeout and reports it */
    private void monitor(long timeout, boolean destroyOnHang) {
        try {
            if (process.waitFor(timeout, TimeUnit.MILLISECONDS) || !destroyOnHang) {
                process.waitFor();
                callback.onClose(this);
            } else {
                process.destroy();
                process.waitFor();
                callback.onCloseHang(this);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public InputStream getErrorStream() {
        return process.getErrorStream();
    }

    public int waitFor() throws InterruptedException {
        return process.waitFor();
    }

    public int exitValue() {
        return process.exitValue();
    }

    public void destroy() {
        process.destroy();
    }
}
