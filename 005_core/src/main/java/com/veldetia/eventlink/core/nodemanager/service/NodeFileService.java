/*
 * Declares operations that load a node's library paths and its node files as lists of DBStruct
 * records, and that load a single node file for a given node id, name and path; every method
 * reports failures as DBException.
 */
package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;

import java.io.File;
import java.util.List;

public interface NodeFileService
{
    List<DBStruct> loadLibPaths(final String nodeName, final long nodeID) throws DBException;
    List<DBStruct> loadNodeFiles(final File nodeFileDir, final String nodePath, final long nodeID) throws DBException;
    void loadNodeFile(final long nodeID, final String nodeName, final String nodePath, final String dbSaveDir, final File rootFile, final String props) throws DBException;
	List<DBStruct> loadNodeFilesTest(File entryFile, String nodePath, long nodeID) throws DBException;
}
