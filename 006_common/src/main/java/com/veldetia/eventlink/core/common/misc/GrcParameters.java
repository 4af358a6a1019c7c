/*
 * Reads named settings for one application from a GRC resource file through GRCFile. The file's
 * name before its last dot becomes the context, the rest becomes the file suffix, and its parent
 * directory is where GRCFile looks. Without an explicit file, the path comes from the RCFILE
 * environment variable and must exist, be a file and be readable. Failures become InitException,
 * and the database password value is passed through AESUtil.decrypt.
 */
package com.veldetia.eventlink.core.common.misc;

import com.veldetia.cs.grc.GRCException;
import com.veldetia.cs.grc.GRCFile;
import com.veldetia.cs.grc.GRCParam;
import com.veldetia.cs.os.process.VariableNotFound;
import com.veldetia.eventlink.core.common.crypto.AESUtil;

import java.io.File;

public class GrcParameters {
	public final static String SYSTEM_TOOLS_MODULE = "system_tools";
	private String application;
	private String context;

	/**
	 * Null until initialise runs; every getParameter call reads through it.
	 */
	GRCFile grcReader;

	public GrcParameters() throws InitException {
		// The application defaults to "eventlink".
		this("eventlink");
	}

	public GrcParameters(String application) throws InitException {
		try {
			initialise(application, getRCFileFromEnv());
		} catch (GRCException e) {
		    // Setup GRCException is wrapped as SYSTEMTOOLS50008 here, whereas the rcFile
		    // constructor lets it propagate.
		    throw new InitException(new ELMessage("SYSTEMTOOLS50008", e.getMessage()));
		}
	}

	public GrcParameters(String application, File rcFile) throws InitException, GRCException {
		initialise(application, rcFile);
	}

	public String getDBVendor() throws InitException {
		return getParameter("dbvendor");
	}

	public String getDBhost() throws InitException {
		return getParameter("dbhost");
	}

	public String getDBName() throws InitException {
		return getParameter("dbname");
	}

	public String getDBUser() throws InitException {
		return getParameter("dbuser");
	}

	public String getDBPasswd() throws InitException {
		return AESUtil.decrypt(getParameter("dbpassword"));
	}

	public String getDBPort() throws InitException {
		return getParameter("dbport");
	}

	public String getParameter(String name) throws InitException {
		try {			
			GRCParam param = grcReader.getParameter(name, application, context);
			// A missing parameter raises SYSTEMTOOLS50009; the two-argument form returns the
			// default instead.
			if (param == null) throw new InitException(new ELMessage("SYSTEMTOOLS50009", name));
			return param.getValue();
		} catch (GRCException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS50010", name, e.getMessage()));
		}
	}

	public String getParameter(String name, String defaultValue) throws InitException {
		try {
			GRCParam param = grcReader.getParameter(name, application, context);
			if (param == null) return (defaultValue);
			return param.getValue();
		} catch (GRCException e) {
			throw new InitException(new ELMessage("SYSTEMTOOLS50010", name, e.getMessage()));
		}
	}
	
	private File getRCFileFromEnv() throws InitException {
		try {
			File rcFile = new File(SystemUtils.getEnv("RCFILE"));
			if (!rcFile.exists()) {
				// The checks run in order: exists, then a regular file, then readable. A missing
				// RCFILE variable gives SYSTEMTOOLS50003.
				throw new InitException(new ELMessage("SYSTEMTOOLS50004", rcFile.getName()));
			}
			if (!rcFile.isFile()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS50005", rcFile.getName()));
			}
			if (!rcFile.canRead()) {
				throw new InitException(new ELMessage("SYSTEMTOOLS50006", rcFile.getName()));
			}
			return rcFile;
        } catch (VariableNotFound e) {
            throw new InitException(new ELMessage("SYSTEMTOOLS50003", e.getMessage()));
        }
	}

	protected void initialise(String application, File rcFile) throws InitException, GRCException {
		this.application = application;
		
		// For "site.rc" the context is "site" and the postfix ".rc". A name without a dot gives
		// index -1, so substring throws StringIndexOutOfBoundsException.
		int index = rcFile.getName().lastIndexOf(".");
		context = rcFile.getName().substring(0, index);
		String postfix = rcFile.getName().substring(index);
		grcReader = new GRCFile(rcFile.getParent());
		grcReader.setFilePostfix(postfix);		
	}

}
