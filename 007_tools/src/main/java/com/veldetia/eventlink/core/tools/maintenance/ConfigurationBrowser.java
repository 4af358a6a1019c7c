package com.veldetia.eventlink.core.tools.maintenance;

import com.veldetia.cs.util.string.InvalidFormatException;
import com.veldetia.cs.util.string.StringUtil;
import com.veldetia.eventlink.core.common.dblib.DBException;
import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.tools.common.Browser;
import com.veldetia.eventlink.core.tools.dblib.DBConfigLoader;
import com.veldetia.eventlink.core.tools.misc.ToolException;
import com.veldetia.eventlink.services.CfgDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for configuration data handling. It constructs configuration data for the table iterator.
 * 
 * 
 */
public class ConfigurationBrowser implements Browser {

	/** Title of the table. */
	private String title;

	/** Package name of which configurations are listed. */
	private String pkgName;

	/** List of configurations data (retrieved from DB). */
	private List<DBStruct> configurations;

	/** If true, all configuration names will be shown. */
	private boolean all;

	/**
	 * Constructor. Prepares the table title for displaying.
	 * 
	 * @param name
	 *            - Package name.
	 */
	public ConfigurationBrowser(String name) {

		title = new String();
		String id = "ID";
		String pname = "Name";
		String version = "Version";
		String desc = "Description";
		// name is null if configuration data of all packages should be listed
		if (name == null) {
			// With no package name, configurations of all packages are listed in two columns, ID
			// and name.
			all = true;
			String[] args = { id, pname };
			try {
				title = StringUtil.printf("%->5s %->70s", args);
			} catch (InvalidFormatException e) {
				// should never reach here
			}
		} else {
			all = false;
			pkgName = name;
			// With a package name, the second column shows the version string rather than the
			// configuration name.
			String[] args = { id, version, desc };
			try {
				// These widths must match the per-package row format in getData.
				title = StringUtil.printf("%->5s %->40s %->30s", args);
			} catch (InvalidFormatException e) {
				// should never reach here
			}
		}
	}
	
	/**
	 * Each call loads fresh data from the database and does not fill the configurations field that
	 * getConfigurationName reads.
	 */
	public List<CfgDto> getCfgs() throws ToolException {
		List<CfgDto> cfgDtos = new ArrayList<CfgDto>();
		
		List<DBStruct> cfgs = loadCfgs();
		for (DBStruct cfg : cfgs) {
			cfgDtos.add(toCfgDto(cfg));
		}
		return cfgDtos;
	}

	private List<DBStruct> loadCfgs() throws ToolException {
		DBConfigLoader configLoader = new DBConfigLoader();
		List<DBStruct> cfgs;
		if (all) {
			try {
				cfgs = configLoader.loadCfgs();
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS55024"));
			}
		} else {
			try {
				cfgs = configLoader.loadConfigurationVersions(pkgName);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS55025"));
			}
		}
		
		return cfgs;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public List<String> getData() throws ToolException {
		DBConfigLoader configLoader = new DBConfigLoader();
		DBStruct config = new DBStruct();
		List<String> lines = new ArrayList<String>();
		// all is set if configuration data of all packages should be listed
		if (all) {
			try {
				// getData refills the configurations field, so getConfigurationName and
				// getConfigurationVersion only work after getData has run.
				configurations = configLoader.loadConfigurations();
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS55024"));
			}
			// Row numbers are one-based, the same ids that getConfigurationName and
			// getConfigurationVersion accept.
			int elems = configurations.size();
			for (int i = 0; i < elems; i++) {
				config = configurations.get(i);
				String[] args = { "" + (i + 1), config.getString("CfgName") };
				String line = new String();
				try {
					line = StringUtil.printf("%->5s %->70s", args);
				} catch (InvalidFormatException e) {
					// should never reach here
				}
				lines.add(line);
			}
		} else {
			try {
				configurations = configLoader.loadConfigurationVersions(pkgName);
			} catch (DBException e) {
				throw new ToolException(new ELMessage(e.getMsg(), "SYSTEMTOOLS55025"));
			}
			int elems = configurations.size();
			for (int i = 0; i < elems; i++) {
				config = configurations.get(i);
				String[] args = { "" + (i + 1), getConfigurationVersionString(config),
						(config.getString("description") == null ? "" : config.getString("description")) };
				String line = new String();
				try {
					line = StringUtil.printf("%->5s %->40s %->30s", args);
				} catch (InvalidFormatException e) {
					// should never reach here
				}
				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * Returns configuration name for the given id.
	 * 
	 * @param id
	 *            - Configuration id.
	 * @return Configuration name.
	 */
	public String getConfigurationName(int id) {
		// Ids run from 1 to configurations.size(); anything outside that range returns null.
		if (id > configurations.size()) {
			return null;
		}
		if (id > 0) {
			DBStruct config = configurations.get(id - 1);
			return config.getString("CfgName");
		}
		return null;
	}

	/**
	 * Returns configuration version for the given id.
	 * 
	 * @param id
	 *            - Configuration id.
	 * @return Configuration version.
	 */
	public String getConfigurationVersion(int id) {
		if (id > configurations.size()) {
			return null;
		}
		if (id > 0) {
			DBStruct config = configurations.get(id - 1);
			return getConfigurationVersionString(config);
		}
		return null;
	}

	/**
	 * Constructs and gets formatted configuration version string plus patch name.
	 * 
	 * @param config
	 *            - DBStruct with configuration data.
	 * @return Configuration version string.
	 */
	private String getConfigurationVersionString(DBStruct config) {
		// Example: major 2, minor 1, defect 0 and patch P1 give "2.1.0 P1"; with no patch it is
		// "2.1.0".
		return config.getString("CfgVersionMajor") + "." + config.getString("CfgVersionMinor") + "."
				+ config.getString("CfgVersionDefect")
				+ (config.getString("CfgVersionPatch") == null ? "" : " " + config.getString("CfgVersionPatch"));
	}

	private CfgDto toCfgDto(DBStruct cfg) {
		CfgDto cfgDto = new CfgDto(cfg.getString("CfgName"), getConfigurationVersionString(cfg),
				cfg.getString("Description"), cfg.getLong("CfgVersionId"));
		return cfgDto;
	}
}
