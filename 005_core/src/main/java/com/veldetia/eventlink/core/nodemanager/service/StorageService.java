package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;

import java.util.Properties;

/**
 * Each lookup returns Properties mapping the numeric id as a string to its name.
 */
public interface StorageService
{

    /**
     * retrieve a property list for a stream
     * 
     * @param streamID the stream id
     * 
     * @return the property list of nodes
     * 
     * @throws DBException
     *             generic data base exception
     */
    public Properties loadNodeNames(long streamID) throws DBException;

    
    /**
     * retrieve a property list for a stream
     * 
     * @param streamID the stream id
     * 
     * @return the list of streams
     * 
     * @throws DBException
     *             generic data base exception
     */
    public Properties loadStreamNames(long streamID) throws DBException;

}
