/*
 * Stand-in for the maker's util library: a monitored process whose output and error streams are
 * read line by line into the callback's onOutLine and onErrLine. The streams belong to those
 * readers, so getInputStream and getErrorStream give empty streams, and waitFor returns once the
 * process has ended and both streams are read.
 */
package com.zalnoren.util.process;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Monitored process read like a terminal
 */
public class TerminalMonitoredProcess extends MonitoredProcess {

    /** reader threads of the output and the error stream */
    private final Thread outReader, errReader;

    /**
     * Starts the command and its stream readers
     * @param cmd command and arguments
     * @param timeout milliseconds before the process counts as hanging
     * @param destroyOnHang whether a hanging process is destroyed
     * @param callback callback
     */
    public TerminalMonitoredProcess(String[] cmd, long timeout, boolean destroyOnHang,
            TerminalMonitoredProcessCallback callback) throws IOException {
        super(cmd, timeout, destroyOnHang, callback);
        outReader = read(process.getInputStream(), false);
        errReader = read(process.getErrorStream(), true);
    }

    /** Starts a thread that hands each line of the stream to the callback */
    private Thread read(final InputStream stream, final boolean error) {
        Thread reader = new Thread("TerminalMonitoredProcess reader") {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(stream));
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        if (error)
                            callback.onErrLine(line, TerminalMonitoredProcess.this);
                        else
                            callback.onOutLine(line, TerminalMonitoredProcess.this);
                    }
                } catch (IOException e) {
                    // the stream closed when the process was destroyed
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        return reader;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    public InputStream getErrorStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    public int waitFor() throws InterruptedException {
        int result = process.waitFor();
        outReader.join();
        errReader.join();
        return result;
    }
}
