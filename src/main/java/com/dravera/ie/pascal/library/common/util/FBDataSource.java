package com.dravera.ie.pascal.library.common.util;

import java.sql.Connection;
import java.sql.SQLException;

import org.firebirdsql.ds.FBSimpleDataSource;
import org.firebirdsql.management.FBManager;

/**
 * Connections to one .slb file, opened as an embedded Firebird database (no server).
 */
public class FBDataSource {

	private static final String EMBEDDED = "EMBEDDED";

	private static final String USER = "SYSDBA";

	private static final String PASSWORD = "masterkey";

	private static final String ENCODING = "UTF8";

	private final FBSimpleDataSource dataSource = new FBSimpleDataSource();

	/**
	 * @param databasePath
	 *            the path of the .slb file
	 */
	public FBDataSource(String databasePath) {
		// The embedded type opens the file in-process, with no server, so the name is a local file
		// path.
		dataSource.setType(EMBEDDED);
		dataSource.setDatabaseName(databasePath);
		dataSource.setUser(USER);
		dataSource.setPassword(PASSWORD);
		dataSource.setEncoding(ENCODING);
	}

	/**
	 * @return a new connection; the caller closes it
	 */
	public Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}

	/**
	 * Creates an empty database file at the path.
	 */
	public static void createDatabase(String databasePath) throws SQLException {
		// The manager is closed even when creation fails. Other exceptions are wrapped so that
		// callers handle only SQLException.
		try (FBManager manager = new FBManager(EMBEDDED)) {
			manager.setDefaultCharacterSet(ENCODING);
			manager.start();
			manager.createDatabase(databasePath, USER, PASSWORD);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}
}
