/*
 * Chooses the database-specific DBPackageInstaller: each nested subclass builds one around its own
 * BlobFactory. getInstance returns the shared factory, which is OracleDaoFactory until setInstance
 * replaces it for all later callers.
 */
package com.veldetia.eventlink.core.tools.dblib;

public abstract class DaoFactory
{
	public static class OracleDaoFactory extends DaoFactory
	{
		@Override
		public DBPackageInstaller getPackageInstaller()
		{
			return new DBPackageInstaller(new OracleBlobFactory());
		}

	}

	public static class DB2DaoFactory extends DaoFactory
	{		
		@Override
		public DBPackageInstaller getPackageInstaller()
		{
			return new DBPackageInstaller(new DB2BlobFactory());
		}
	}

	public static class PostgresDaoFactory extends DaoFactory
	{
		@Override
		public DBPackageInstaller getPackageInstaller()
		{
			return new DBPackageInstaller(new PostgresBlobFactory());
		}
	}

	public abstract DBPackageInstaller getPackageInstaller();
	
	private static DaoFactory instance = new OracleDaoFactory();
	
	public static DaoFactory getInstance() { return instance; }
	
	public static void setInstance(DaoFactory instance) { DaoFactory.instance = instance; }
}
