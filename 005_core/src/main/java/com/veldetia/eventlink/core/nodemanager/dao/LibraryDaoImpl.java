/*
 * Implements library queries in HQL over LibraryDoc, LibraryFileVO, LibraryVO and LibsInNode,
 * which links node versions to library versions. Files are keyed by library version, file name,
 * file path and operating system. The literal os value 'AnyOS' marks files that match every
 * operating system. Content queries select only the fileContent column, so results are lists of
 * byte arrays, and writes go straight to AbstractDao.save.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.LibraryDoc;
import com.veldetia.eventlink.core.nodemanager.persistence.entity.LibsInNode;
import com.veldetia.eventlink.core.nodemanager.vo.LibraryFileVO;
import com.veldetia.eventlink.core.nodemanager.vo.LibraryVO;

import java.util.List;
import java.util.logging.Logger;

public class LibraryDaoImpl extends AbstractDao implements LibraryDao {
	private Logger log = Logger.getLogger(LibraryDaoImpl.class.getName());
	@Override
	public List<byte[]> findLibDocFileContent(long id, String fileName)	throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("select lib.fileContent ");
		hql.append("from ");
		hql.append(LibraryDoc.class.getName());
		// Matches both library version and file name within the composite id, and returns the
		// content of each matching row.
		hql.append(" lib where lib.id.libVersionId = ?1 and lib.id.fileName = ?2");
		
		return super.find(hql.toString(), new Object[] {id, fileName}); 
	}
	@Override
	public List<LibraryDoc> findAllLibraryDoc() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(LibraryDoc.class.getName());
		return super.find(hql.toString(), null); 
	}
	
	@Override
	public List<LibraryVO> findAllLibrary() throws DaoException{
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(LibraryVO.class.getName());
		return super.find(hql.toString(), null);	
		
	}
	
	@Override
	public List<LibraryVO> findLibraryByNodeId(long nodeVersionID)	throws DaoException {
		StringBuilder hql = new StringBuilder();
		
		hql.append("from ");
		hql.append(LibraryVO.class.getName());
		// The subquery collects the library versions linked to this node version in LibsInNode.
		// The outer query then returns those libraries.
		hql.append(" lib where lib.id.libVersionId in (select id.libVersionId from ");
		hql.append(LibsInNode.class.getName());
		hql.append(" where id.nodeVersionId = ?1)");
		return super.find(hql.toString(), new Object[] {nodeVersionID}); 
		
	}
	
	@Override
	public void addLibraryDoc(LibraryDoc libraryDoc) throws DaoException {
		super.save(libraryDoc);
	}
	
	@Override
	public List<LibraryFileVO> findAllLibraryFile() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(LibraryFileVO.class.getName());
		return super.find(hql.toString(), null);
	}
	
	@Override
	public List<LibraryFileVO> findLibFiles(long id, String OS) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(LibraryFileVO.class.getName());
		// Returns the version's files for the requested OS plus those marked 'AnyOS'. For example,
		// a request for 'Linux' returns both Linux rows and AnyOS rows.
		hql.append(" where id.libVersionId = ?1 and (id.os = ?2 or id.os = 'AnyOS') ");
		return super.find(hql.toString(), new Object[] {id, OS}); 
	}

	@Override
	public List<byte[]> findLibFileContent(long id, String fileName, String filePath, String OS) throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("select lib.fileContent ");
		hql.append("from ");
		hql.append(LibraryFileVO.class.getName());
		hql.append(" lib where lib.id.libVersionId = ?1 and ");
			hql.append(" lib.id.fileName = ?2 and lib.id.filePath = ?3 ");
		// With a null OS the os condition is left out, so files for every operating system at that
		// path match. The parameter array then has three entries, matching ?1 to ?3.
		if (OS!=null) { 
			hql.append(" and lib.id.os = ?4 ");
			return super.find(hql.toString(), new Object[] {id, fileName, filePath, OS}); 
		}
		else {
			return super.find(hql.toString(), new Object[] {id, fileName, filePath});
		}
	}

	@Override
	public void addLibraryFile(LibraryFileVO libraryFile) throws DaoException {
		super.save(libraryFile);
	}
	
	@Override
	public List<Object[]> findLibFilePaths(long nodeVersionID, String OS) throws DaoException{
		StringBuilder hql = new StringBuilder();
		// Joins node-to-library links with library files to list distinct pairs of file path and
		// export path. Results are limited to this node version and to the requested OS or
		// 'AnyOS'. Files whose exportPath is 'N' are left out. Each row is an Object array holding
		// those two values.
		hql.append("select distinct f.id.filePath, f.exportPath from ");
		hql.append(LibraryFileVO.class.getName());
		hql.append(" f, ");
		hql.append(LibsInNode.class.getName());
		hql.append(" n where n.id.nodeVersionId = ?1 and n.id.libVersionId = f.id.libVersionId and (f.id.os = ?2 or f.id.os = 'AnyOS') and f.exportPath != 'N'");
		return super.find(hql.toString(), new Object[] {nodeVersionID, OS});
	}
	
}
