/*
 * Declares access to library data: documentation entries and their stored content, library files
 * per library version and operating system, libraries linked to a node version, and the export
 * paths of the files a node version needs. Content lookups return lists of byte arrays, one per
 * matching row.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.LibraryDoc;
import com.veldetia.eventlink.core.nodemanager.vo.LibraryFileVO;
import com.veldetia.eventlink.core.nodemanager.vo.LibraryVO;

import java.util.List;

public interface LibraryDao {
	public List<LibraryDoc>findAllLibraryDoc() throws DaoException;
	public List<byte[]> findLibDocFileContent(long id, String fileName) throws DaoException;
	public void addLibraryDoc(LibraryDoc LibraryDoc) throws DaoException;
	public List<LibraryFileVO> findAllLibraryFile() throws DaoException;
	public List<byte[]> findLibFileContent(long id, String fileName, String filePath, String OS) throws DaoException;
	public void addLibraryFile(LibraryFileVO LibraryFileVO) throws DaoException;
	public List<LibraryFileVO> findLibFiles(long id, String OS) throws DaoException;
	public List<LibraryVO> findLibraryByNodeId(long nodeVersionID) throws DaoException;
	public List<Object[]> findLibFilePaths(long nodeVersionID, String OS) throws DaoException;
	public List<LibraryVO>findAllLibrary() throws DaoException;
}
