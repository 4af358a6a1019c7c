package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.ApplicationDoc;
import com.veldetia.eventlink.core.nodemanager.vo.ApplicationFileVO;
import com.veldetia.eventlink.core.nodemanager.vo.ApplicationVO;

import java.util.List;

public interface ApplicationDao {
	
	/**
	 * Returns a list of all application document
	 * @return
	 * @throws DaoException
	 */
	public List<ApplicationDoc> findAllApplicationDoc() throws DaoException;
	
	/**
	 * Returns a list of application document content 
	 * @param appId applicatin version id
	 * @param docName application document name
	 * @return
	 * @throws DaoException
	 */
	public List<byte[]> findAppDocFileContent(long appId, String docName) throws DaoException;
	
	/**
	 * Insert an application document
	 * @param ad application document object
	 * @throws DaoException
	 */
	public void addApplicationDoc(ApplicationDoc ad) throws DaoException;
	
	/**
	 * Returns a list of all application files
	 * @return
	 * @throws DaoException
	 */
	public List<ApplicationFileVO> findAllApplicationFile() throws DaoException;
	/**
	 * os selects one platform; pass null to match files of every os.
	 */
	public List<byte[]> findAppFileContent(long appId, String fileName, String path, String os) throws DaoException;
	public void addApplicationFile(ApplicationFileVO af) throws DaoException;
	/**
	 * Returns files for the given os together with those stored as 'AnyOS'.
	 */
	public List<ApplicationFileVO> findAppFiles(long appId, String os) throws DaoException;
	
	/**
	 * Returns a list of path
	 * @param nodeVersionId
	 * @param os
	 * @return
	 * @throws DaoException
	 */
	public List<Object[]> findAppFilePaths(long nodeVersionId, String os) throws DaoException;
	
	/**
	 * Returns all applications
	 * @return
	 * @throws DaoException
	 */
	public List<ApplicationVO> findAllApplication() throws DaoException;
}
