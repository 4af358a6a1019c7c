/*
 * Declares reads and inserts for configuration documents and configuration files, with file
 * lookups filtered by configuration id and OS in the same shape as ApplicationDao. Content lookups
 * return lists of byte arrays, and path lookups return untyped rows.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.ConfigurationDoc;
import com.veldetia.eventlink.core.nodemanager.vo.ConfigurationFileVO;
import com.veldetia.eventlink.core.nodemanager.vo.ConfigurationVO;

import java.util.List;

public interface ConfigurationDao {
	//configuration document
	public List<ConfigurationDoc> findAllConfigurationDoc() throws DaoException;
	public List<byte[]> findCfgDocFileContent(long cfgId, String docName) throws DaoException;
	public void addConfigurationDoc(ConfigurationDoc cd) throws DaoException;
	//configuration files
	public List<ConfigurationFileVO> findAllConfigurationFile() throws DaoException;
	public List<byte[]> findCfgFileContent(long cfgId, String fileName, String path, String os) throws DaoException;
	public void addConfigurationFile(ConfigurationFileVO cf) throws DaoException;
	public List<ConfigurationFileVO> findCfgFiles(long cfgId, String os) throws DaoException;
	/**
	 * Each Object[] row's columns are set by the implementing query.
	 */
	public List<Object[]> findCfgFilePaths(long cfgId, String os) throws DaoException;
	public List<ConfigurationVO> findAllConfiguration() throws DaoException;
}
