/*
 * Signals directory-node setup failures, such as DataDirs.init finding no data root for the
 * resolved name; it only wraps an ELMessage.
 */
package com.veldetia.eventlink.core.nodemanager.node;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 * Exceptions for the directory node
 */
public class DirectoryException extends ELException {

	private static final long serialVersionUID = 1000L;
    
    public DirectoryException(ELMessage elMsg) {
        super(elMsg);
    }

}
