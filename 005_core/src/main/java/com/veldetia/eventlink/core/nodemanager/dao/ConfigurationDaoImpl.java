/*
 * Reads and stores configuration rows through the inherited AbstractDao helpers. Each finder
 * builds an HQL string from an entity class name and passes it to find along with its parameter
 * values, and the add methods hand the object to save. ConfigurationDoc rows are matched by
 * configuration version id and file name. ConfigurationFileVO rows are matched by version id, file
 * name, path and operating system. findCfgFilePaths joins file rows to NodeVO through the node's
 * configuration version.
 */
package com.veldetia.eventlink.core.nodemanager.dao;

import com.veldetia.eventlink.core.nodemanager.persistence.entity.ConfigurationDoc;
import com.veldetia.eventlink.core.nodemanager.vo.ConfigurationFileVO;
import com.veldetia.eventlink.core.nodemanager.vo.ConfigurationVO;
import com.veldetia.eventlink.core.nodemanager.vo.NodeVO;

import java.util.List;
import java.util.logging.Logger;

public class ConfigurationDaoImpl extends AbstractDao implements ConfigurationDao {
	private Logger log = Logger.getLogger(ConfigurationDaoImpl.class.getName());

	/**
	 * Selects only the fileContent column, so each list element is one file's bytes; id and
	 * fileName fill ?1 and ?2 in that order.
	 */
	public List<byte[]> findCfgDocFileContent(long id, String fileName) throws DaoException { 
		StringBuilder hql=new StringBuilder();
		hql.append("select cfg.fileContent ");
		hql.append("from ");
		hql.append(ConfigurationDoc.class.getName());
		hql.append(" cfg where cfg.id.cfgVersionId = ?1 and cfg.id.fileName = ?2");
		return super.find(hql.toString(), new Object[]{id, fileName});
	}

	public List<ConfigurationDoc> findAllConfigurationDoc() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(ConfigurationDoc.class.getName());
		return super.find(hql.toString(), null);
	}
	
	public void addConfigurationDoc(ConfigurationDoc ad) throws DaoException {
		super.save(ad);
	}

	public List<ConfigurationFileVO> findAllConfigurationFile() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(ConfigurationFileVO.class.getName());
		return super.find(hql.toString(),null);
	}

	public List<ConfigurationVO> findAllConfiguration() throws DaoException {
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(ConfigurationVO.class.getName());
		return super.find(hql.toString(),null);
	}

	public List<ConfigurationFileVO> findCfgFiles(long id, String os) throws DaoException { 
		StringBuilder hql = new StringBuilder();
		hql.append("from ");
		hql.append(ConfigurationFileVO.class.getName());
		// A row whose os is the literal 'AnyOS' matches any os passed in, so the result holds both
		// the OS-specific files and the shared files of that version.
		hql.append(" where id.cfgVersionId = ?1 and (id.os = ?2 or id.os = 'AnyOS') ");
		return super.find(hql.toString(), new Object[]{id, os});
	}

	@Override
	public List<byte[]> findCfgFileContent(long id, String fileName,String filePath, String os) throws DaoException {
		StringBuilder hql=new StringBuilder();
		hql.append("select cfg.fileContent ");
		hql.append("from ");
		hql.append(ConfigurationFileVO.class.getName());
		hql.append(" cfg where cfg.id.cfgVersionId = ?1 and "
				+ " cfg.id.fileName = ?2 and cfg.id.filePath = ?3 ");
		// With a null os the ?4 clause is left out and only three values are bound, so rows for
		// every operating system come back. An os of "Linux", for example, adds the fourth filter
		// and a fourth value.
		if (os!=null){
			hql.append(" and cfg.id.os = ?4 ");
			return super.find(hql.toString(), new Object[]{id, fileName, filePath, os});
		} else {
			return super.find(hql.toString(), new Object[]{id, fileName, filePath});	
		} 
	}

	public void addConfigurationFile(ConfigurationFileVO cf) throws DaoException {
		super.save(cf);
	}

	@Override
	public List<Object[]> findCfgFilePaths(long nodeVersionID, String os) throws DaoException {
		StringBuilder hql=new StringBuilder();
		// Each element is a two-item array, file path then export path. distinct collapses
		// repeated pairs, and rows whose exportPath is the literal 'N' are left out.
		hql.append("select distinct f.id.filePath, f.exportPath from ");
		hql.append(ConfigurationFileVO.class.getName());
		hql.append(" f, ");
		hql.append(NodeVO.class.getName());
		hql.append(" n where n.nodeVersionId = ?1 and "
				+ "n.configuration.cfgVersionId = f.id.cfgVersionId and (f.id.os = ?2 or f.id.os = 'AnyOS') and f.exportPath != 'N'");
		return super.find(hql.toString(), new Object[]{nodeVersionID, os});
	}
}
