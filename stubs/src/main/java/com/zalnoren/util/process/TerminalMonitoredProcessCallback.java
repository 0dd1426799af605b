/*
 * Stand-in for the maker's util library: what a monitored process reports, its output and error
 * lines and how it ended.
 */
package com.zalnoren.util.process;

/**
 * Callback of a monitored process
 */
public interface TerminalMonitoredProcessCallback {

    /** An error line was read */
    public void onErrLine(String line, TerminalMonitoredProcess p);

    /** An output line was read */
    public void onOutLine(String line, TerminalMonitoredProcess p);

    /** The process ended within its timeout */
    public void onClose(MonitoredProcess p);

    /** The process outlived its timeout */
    public void onCloseHang(MonitoredProcess p);
}
