/*
 * Exception for audit errors that the manager and collectors catch and log; it wraps an ELMessage,
 * optionally with the cause.
 */
package com.veldetia.eventlink.core.nodemanager.audit;

import com.veldetia.eventlink.core.common.misc.ELException;
import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 * Audit exception
 */
public class AuditException extends ELException
{
    private static final long serialVersionUID = 1000;

    public AuditException(ELMessage msg)
    {
        super(msg);
    }

    public AuditException(ELMessage msg, Throwable cause)
    {
        super(msg, cause);
    }
}
