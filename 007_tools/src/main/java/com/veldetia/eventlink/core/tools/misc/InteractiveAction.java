package com.veldetia.eventlink.core.tools.misc;

/**
 * Action run without command-line parameters.
 */
public interface InteractiveAction {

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
