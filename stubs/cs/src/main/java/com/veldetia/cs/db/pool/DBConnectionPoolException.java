/*
 * Stand-in for the maker's common-services library (com.veldetia.cs), which no registry serves:
 * the error of the connection pools.
 */
package com.veldetia.cs.db.pool;

import java.sql.SQLException;

public class DBConnectionPoolException extends SQLException {

	private static final long serialVersionUID = 1L;

	public DBConnectionPoolException(String message) {
		super(message);
	}

	public DBConnectionPoolException(String message, Throwable cause) {
		super(message, cause);
	}
}
