/*
 * Holds string constants for the lookup configuration tables: eight table names, a comma-separated
 * column list for most of them, and single column names. The class has no methods. Nothing in the
 * code links a list to its table, so the two must be kept matching by hand.
 */
package com.veldetia.eventlink.core.tools.lookup;

/** 
 * Lookup tables SQL attributes 
 */
public class LookupConstants {
	
	/**
	 * The first four table names are upper case; the last four are mixed case.
	 */
	public static final String TABLE_LOOKUP_SERVERS = "LOOKUP_SERVERS";
	public static final String TABLE_LOOKUPTABLE_TYPE = "LOOKUPTABLE_TYPE";
	public static final String TABLE_LOOKUPTABLE_REGISTER = "LOOKUPTABLE_REGISTER";
	public static final String TABLE_LOOKUPSERVER_TABLES = "LOOKUPSERVER_TABLES";
	public static final String TABLE_LOOKUP_SCREENS = "Lookup_Screens";
	public static final String TABLE_LOOKUP_FIELDS = "Lookup_Fields";
	public static final String TABLE_LOOKUP_COMPANIES = "Lookup_Companies";
	public static final String TABLE_LOOKUP_GROUPS = "Lookup_Groups";
	
	/**
	 * Each COLUMNS_ constant goes with the TABLE_ constant of the same suffix. For example,
	 * COLUMNS_LOOKUP_SERVERS names three columns of LOOKUP_SERVERS. Names are separated by commas
	 * with no spaces, and their order is the order written here.
	 */
	public static final String COLUMNS_LOOKUP_SERVERS = "LOOKUPSERVER_NAME,IP_ADDRESS,PORT_NUMBER";
	public static final String COLUMNS_LOOKUPTABLE_TYPE = "LOOKUPTABLE_NAME,COLUMN_NAME,COLUMN_ORDER,COLUMN_TYPE,COLUMN_MODE";
	public static final String COLUMNS_LOOKUPTABLE_REGISTER = "LOOKUPTABLE_NAME,SOURCE,IS_FILE,LOAD,STATE,UPDATED,FLAGS,DESCRIPTION,LOAD_DURATION";
	public static final String COLUMNS_LOOKUPSERVER_TABLES = "LOOKUPSERVER_NAME,LOOKUPTABLE_NAME";
	public static final String COLUMNS_LOOKUP_GROUPS = "COMPANYID,GROUPID,TITLE,DISPLAYORDER,DESCRIPTION";
	public static final String COLUMNS_LOOKUP_SCREENS = "COMPANYID,GROUPID,SCREENID,TITLE,TABLENAME,DISPLAYORDER,DESCRIPTION";
	public static final String COLUMNS_LOOKUP_COMPANIES = "COMPANYID,TITLE,DISPLAYORDER,DESCRIPTION";
	public static final String COLUMNS_LOOKUP_FIELDS = "COMPANYID,GROUPID,SCREENID,COLUMNNAME,TITLE,WIDTH,LENGTH,DISPLAYORDER,DESCRIPTION,TYPE,TYPEATTRIBUTES,CHANGEABILITY,OBLIGATORYTYPE";

	/**
	 * Single column names, each of which also appears in one or more lists above. For example,
	 * DISPLAYORDER appears in the groups, screens, companies and fields lists.
	 */
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_DISPLAYORDER = "DISPLAYORDER";
    public static final String COLUMN_OBLIGATORYTYPE = "OBLIGATORYTYPE";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_TYPEATTRIBUTES = "TYPEATTRIBUTES";
    public static final String COLUMN_COMPANYID = "COMPANYID";
    public static final String COLUMN_LENGTH = "LENGTH";
    public static final String COLUMN_TITLE = "TITLE";
    public static final String COLUMN_TABLENAME = "TABLENAME";
    public static final String COLUMN_COLUMNNAME = "COLUMNNAME";
    public static final String COLUMN_CHANGEABILITY = "CHANGEABILITY";
    public static final String COLUMN_GROUPID = "GROUPID";
    public static final String COLUMN_WIDTH = "WIDTH";
    public static final String COLUMN_SCREENID = "SCREENID";

	
	
}
