package com.veldetia.eventlink.core.tools.misc;

import com.veldetia.eventlink.core.common.misc.InitException;

/**
 * Interface for tool operations
 *
 */
public interface Tools {

    /**
     * Initialise operation specific parts (read node specific configuration, etc .)
     * 
     * @throws InitException
     */
    void init() throws InitException;
    
    /**
     * Run the logic
     * 
     * @return boolean
     */
    boolean run();
}
