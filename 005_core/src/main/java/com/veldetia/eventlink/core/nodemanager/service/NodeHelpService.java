package com.veldetia.eventlink.core.nodemanager.service;

import com.veldetia.eventlink.core.common.dblib.DBException;

import java.io.File;

/**
 * Loads a node's online help for one OS and locale into a directory.
 */
public interface NodeHelpService {

    /**
     * Loads node online help from DB into the target directory
     *
     * @param nodeVersionID
     *            Node Version ID
     * @param os
     *            Operating System OS
     * @param locale
     *            language which the help will be loaded
     * @param targetDir
     *            target directory
     * @throws DBException
     */
    public void loadNodeHelp(long nodeVersionID, String os, String locale,
            File targetDir) throws DBException;

    /**
     * Loads node online help from DB into the target directory
     *
     * @param nodeVersionID
     *            Node Version ID
     * @param os
     *            Operating System OS
     * @param locale
     *            language which the help will be loaded
     * @param targetDir
     *            target directory
     * @throws DBException
     */
    public void loadNodeHelpTest(long nodeVersionID, String os, String locale,
            File targetDir) throws DBException;

}
