/*
 * Stand-in for the maker's util library: a service that starts operating-system processes for
 * other bundles. The launcher registers one.
 */
package com.zalnoren.util.process;

import java.io.File;
import java.io.IOException;

/**
 * Runtime service
 */
public interface MonitoredRuntimeService {

    /**
     * Starts a process
     * @param cmd command and arguments
     * @param env environment as name=value, null for the current one
     * @param dir working folder, null for the current one
     * @return Process
     */
    public Process exec(String[] cmd, String[] env, File dir) throws IOException;
}
