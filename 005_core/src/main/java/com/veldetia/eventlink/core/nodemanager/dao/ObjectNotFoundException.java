/*
 * Signals that a looked-up record does not exist; as a DaoException subclass it is also caught by
 * any handler written for DaoException.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.common.misc.ELMessage;

/**
 * Requested object not found.
 * 
 */
public class ObjectNotFoundException extends DaoException
{

    public ObjectNotFoundException(ELMessage msg, Throwable e)
    {
        super(msg, e);
    }


    public ObjectNotFoundException(ELMessage msg)
    {
        super(msg);
    }
}
