package com.veldetia.eventlink.core.tools.misc;

import com.veldetia.eventlink.core.common.misc.InitException;

/**
 * Command-line action: parse must run before execute, which reads the parsed parameters.
 */
public interface BatchAction {

    /**
     * Parse parameters.
     *
     * @param params array of command line parameters
     */
    void parse(String[] params) throws InitException;

    /**
     * Execute.
     *
     * @return true if executed properly, false otherwise
     */
    boolean execute();

    /**
     * Returns the help text shown for this action.
     */
    String getUsage();
}
