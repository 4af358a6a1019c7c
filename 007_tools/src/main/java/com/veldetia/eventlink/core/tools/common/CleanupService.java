/*
 * Declares listing and deletion of unused packages, each taking three lists named libs, cfgs and
 * apps; both may raise DBException.
 */
package com.veldetia.eventlink.core.tools.common;

import com.veldetia.eventlink.core.common.dblib.DBException;

import java.util.List;

/**
 * interface to handle cleanup related data.
 *
 */
public interface CleanupService {

  boolean listUnusedPackages(List<String> libs, List<String> cfgs, List<String> apps) throws DBException;

  void deleteUnusedPackages(List<String> libs, List<String> cfgs, List<String> apps) throws DBException;

}
