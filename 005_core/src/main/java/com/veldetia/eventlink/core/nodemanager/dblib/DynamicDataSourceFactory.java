package com.veldetia.eventlink.core.nodemanager.dblib;

import javax.sql.DataSource;

/**
 * Factory methods to create DataSource based on RDBMS.
 * 
 */
public interface DynamicDataSourceFactory {
	/**
	 * read and create database based DataSource<br>
	 * @return returned DataSource object.
	 * @throws InitDataSourceException if creation of DataSource fails.
	 */
	public DataSource createInstance() throws InitDataSourceException;
}
