/*
 * Stand-in for the maker's util library: the description of one console command, with its names
 * and its parameters as pairs of a parameter and its description.
 */
package com.zalnoren.util.pcommands;

/**
 * Command description
 */
public class CommandInfo {

    /** names of the command */
    private final String[] names;
    /** description */
    private final String description;
    /** parameter and description pairs */
    private final String[] params;

    /**
     * Constructor
     * @param names names of the command
     * @param description description
     * @param params parameter and description pairs
     */
    public CommandInfo(String[] names, String description, String[] params) {
        this.names = names;
        this.description = description;
        this.params = params;
    }

    /** @return the names of the command */
    public String[] getNames() {
        return names;
    }

    /** @return the description */
    public String getDescription() {
        return description;
    }

    /** @return parameter and description pairs */
    public String[] getParams() {
        return params;
    }
}
