/*
 * Stand-in for the maker's util library: a group of console commands, registered as a service.
 * The console calls executeCommand with the command name and its arguments.
 */
package com.zalnoren.util.pcommands;

import java.io.PrintStream;

/**
 * Pluggable console commands
 */
public interface PluggableCommands {

    /**
     * Returns the commands of the group
     * @return CommandInfo[]
     */
    public CommandInfo[] getCommandsInfo();

    /**
     * Returns the group name typed before a command
     * @return String
     */
    public String getGroupName();

    /**
     * Returns the description of the group
     * @return String
     */
    public String getGroupHelpMessage();

    /**
     * Executes a command
     * @param name command name
     * @param params arguments
     * @param ps stream to print to
     */
    public void executeCommand(String name, String[] params, PrintStream ps);

    /** Releases what the group holds */
    public void dispose();
}
