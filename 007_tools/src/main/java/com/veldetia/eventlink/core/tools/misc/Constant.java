/*
 * Holds the constants shared by the tools: persistence unit names, scope keywords, package kind
 * codes, numeric result codes, user-facing error texts and one-letter value-type tags. It has no
 * state or logic, so callers only compare against these values or display them.
 */
package com.veldetia.eventlink.core.tools.misc;

/**
 * This class contains all the constants values used by other classes.
 */
public class Constant
{
	//Persistence unit
	 public static final  String PERSISTENCE_UNIT_NAME = "mass_modify";
	 public static final  String PERSISTENCE_UNIT_NAME_TEST = "mass_modify_testing";
	
	public static final String SINGLE = "single";
	public static final String ALL = "all";
	
    /**
     * Kind codes numbered 1 to 4; each value is distinct, so a switch over them stays unambiguous.
     */
    public final static int APP = 1;
	public final static int CFG = 2;
	public static final int LIB = 3;
	public static final int NODE = 4;
    
    /**
     * Result codes: zero means success and each failure has its own number from 1 to 11, so a
     * caller can test against SUCCESSFUL before looking at the specific code.
     */
    public static final int SUCCESSFUL = 0;
    public static final int STREAM_NOT_FOUND_EXCEPTION = 1;
	public static final int OLD_PACKAGE_NOT_FOUND_EXCEPTION = 2;
	public static final int NEW_PACKAGE_NOT_FOUND_EXCEPTION = 3;
	public static final int PARAMETER_DOES_NOT_EXIST = 4;
	public static final int INCORRECT_MIN_PARAM_VALUE_LENGTH = 5;
	public static final int INCORRECT_MAX_PARAM_VALUE_LENGTH = 6;
	public static final int INCORRECT_MIN_PARAM_VALUE_SIZE = 7;
	public static final int INCORRECT_MAX_PARAM_VALUE_SIZE = 8;
	public static final int INCORRECT_PARAMETER_VALUE = 9;
	public static final int INCORRECT_NUMERIC_VALUE = 10;
    public static final int PARAMETER_IS_MANDATORY = 11;
    
    public static final String INVALID_APP_PACKAGE_EXCEPTION = "Please provide package name, old version and new version.";
    public static final String INVALID_CFG_PACKAGE_EXCEPTION = "Please provide configuration package name, old version and new version.";
    public static final String INVALID_LIB_PACKAGE_EXCEPTION = "Please provide lib package name, old version and new version.";
    
    public static final String INVALID_PACKAGE_EXCEPTION = "Please provide correct package name, old version and new version.";
    
    /**
     * One-letter tags for a parameter's value type; they are strings, so they must be compared
     * with equals rather than ==.
     */
    public static final String ANY = "A";
    public static final String NUMERIC = "N";
    public static final String LIST = "L";
    public static final String PASSWORD = "P";
    
    /**
     * Messages are shown to the user as they stand; they have no placeholders, so callers must
     * append any detail themselves.
     */
    public static final String INVALID_COMMAND_OR_PKG_NAME_VERSION = "Invalid command option or package name/version.";
    public static final String INVALID_TARGET_PACKAGE_VERSION = "Invalid target package version.";
    public static final String INVALID_STREAM_NAME = "Please provide valid stream name.";
    public static final String INVALID_STREAM_VERSION = "Please provide valid stream version.";
    /**
     * The option name -DstreamName is literal text here, so a change to the option's spelling
     * elsewhere needs this message changed to match.
     */
    public static final String STREAM_VERSION_MORE_THAN_STREAM = "The number of stream versions must not exceed the number of streams defined with option -DstreamName.";
    public static final String INVALID_NODEMANAGER_PROPERTIES = "Invalid node manager properties file.";
    public static final String INVALID_DB_HOST = "Invalid EventLink database host";
    public static final String INVALID_DB_PORT = "Invalid EventLink database host port";
    public static final String INVALID_DB_NAME = "Invalid EventLink database name";
    public static final String INVALID_DB_USER = "Invalid EventLink database username";
    public static final String INVALID_DB_PASSWD = "Invalid EventLink database password";
    
    /**
     * Unlike the other fields this one is not static, so it can only be read through a Constant
     * instance.
     */
    public final String USERNAME = "MediationToolBox";
}
