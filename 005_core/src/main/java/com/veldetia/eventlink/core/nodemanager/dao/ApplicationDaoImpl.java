/*
 * Implements the application DAO by building JPQL text from entity class names and handing it to
 * AbstractDao. There, find binds each array element to positional parameter ?i+1, and save
 * persists and flushes immediately. Persistence failures surface as DaoException from those
 * helpers. File queries match rows for the requested OS together with rows marked AnyOS.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.ApplicationDoc;
import com.veldetia.eventlink.core.nodemanager.vo.ApplicationFileVO;
import com.veldetia.eventlink.core.nodemanager.vo.ApplicationVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;

import java.util.List;
import java.util.logging.Logger;

public class ApplicationDaoImpl extends AbstractDao implements
		ApplicationDao {
	
	private Logger log = Logger.getLogger(ApplicationDaoImpl.class.getName());

	
	/**
	 * @param id
	 * @param fileName
	 * @return
	 * @throws DaoException
	 */
	@Override
	public List<byte[]> findAppDocFileContent(long id, String fileName) throws DaoException {

		StringBuilder hql = new StringBuilder();
		hql.append("select app.fileContent "); 
		hql.append("from "); hql.append(ApplicationDoc.class.getName()); hql.append(" app where app.id.appVersionId = ?1 and app.id.fileName = ?2");

		// Array order must match the placeholders: id binds to ?1 and fileName to ?2. The result
		// holds one fileContent byte array per matching row, or is empty if none match.
		return super.find(hql.toString(), new Object[]{id, fileName });
	}
	
	/**
	 * @return
	 * @throws DaoException
	 */
	@Override
	public List<ApplicationDoc> findAllApplicationDoc() throws DaoException {
		
		StringBuilder hql = new StringBuilder();
		hql.append("from "); hql.append(ApplicationDoc.class.getName());
		
		// A null argument selects the Object... overload with a null array, so no parameter is
		// bound and every row is returned.
		return super.find(hql.toString(), null);
	}
	

	/**
	 * @param ad
	 * @throws DaoException
	 */
	@Override
	public void addApplicationDoc(ApplicationDoc ad) throws DaoException {
		super.save(ad);
	}
	
	
	/**
	 * @return
	 * @throws DaoException
	 */
	public List<ApplicationFileVO> findAllApplicationFile() throws DaoException{
		StringBuilder hql = new StringBuilder();
		hql.append("from "); hql.append(ApplicationFileVO.class.getName());
		
		return super.find(hql.toString(), null);
	}
	
	/**
	 * @return
	 * @throws DaoException
	 */
	@Override
	public List<ApplicationVO> findAllApplication() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from "); hql.append(ApplicationVO.class.getName());
		
		return super.find(hql.toString(), null);
	}

	/**
	 * @param id
	 * @param os
	 * @return
	 * @throws DaoException
	 */
	@Override
	public List<ApplicationFileVO> findAppFiles(long id, String os)
			throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from "); hql.append(ApplicationFileVO.class.getName()); 
		// For os Linux and version 7 this returns version 7 files whose os is Linux or AnyOS.
		hql.append(" where id.appVersionId = ?1 and (id.os = ?2 or id.os = 'AnyOS') ");
		
		return super.find(hql.toString(), new Object[] {id, os});
	}

	/**
	 * @param id
	 * @param fileName
	 * @param filePath
	 * @param os
	 * @return
	 * @throws DaoException
	 */
	@Override
	public List<byte[]> findAppFileContent(long id, String fileName,
			String filePath, String os) throws DaoException {
		
		StringBuilder hql = new StringBuilder();
		hql.append("select app.fileContent "); 
		hql.append("from "); hql.append(ApplicationFileVO.class.getName()); 
		hql.append(" app where app.id.appVersionId = ?1 and ");
		hql.append(" app.id.fileName = ?2 and app.id.filePath = ?3 ");
		
		// A null os drops the OS condition and the fourth parameter, so rows for every OS,
		// including AnyOS, match. Otherwise os must match exactly, with no AnyOS fallback.
		if (os != null) {
			hql.append(" and app.id.os = ?4 ");
			return super.find(hql.toString(), new Object[]{id, fileName, filePath, os });
		}

		return super.find(hql.toString(), new Object[] {id, fileName, filePath});
	}

	/**
	 * @param af
	 * @throws DaoException
	 */
	@Override
	public void addApplicationFile(ApplicationFileVO af) throws DaoException {
		super.save(af);
	}
	
	/**
	 * 
	 * @param nodeVersionID
	 * @param os
	 * @return
	 * @throws DaoException
	 */
	public List<Object[]> findAppFilePaths(long nodeVersionID, String os) throws DaoException {
		StringBuilder hql = new StringBuilder();
        // Each result row is an Object[] of {filePath, exportPath}, reached by joining the node's
        // application version to file rows. Distinct removes repeated pairs, and rows whose
        // exportPath is N are left out.
        hql.append("select distinct f.id.filePath, f.exportPath from "); hql.append(ApplicationFileVO.class.getName());hql.append(" f, ");
        hql.append(NodeVO.class.getName()); hql.append(" n where n.nodeVersionId = ?1 and ");
        hql.append("n.application.appVersionId = f.id.appVersionId and (f.id.os = ?2 or f.id.os = 'AnyOS') ");
 	    hql.append("and f.exportPath != 'N'");

        return super.find(hql.toString(), new Object[]{nodeVersionID, os});
	}

}
