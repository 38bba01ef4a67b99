package com.dravera.ie.pascal.library.common.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A .slb library file: an embedded Firebird database with one table LIBRARY holding one row, the
 * header and the library (one language, one function) as XMI bytes. The CRC32 is taken over the
 * content.
 */
public record SistemaLibraryFile(String manufacturer, String libraryName, String formatVersion, boolean editable,
		String url, String iconFileName, String information, String crc32, byte[] content) {

	/**
	 * The column order here, in INSERT and in SELECT must match the parameter and column indexes
	 * used in read and write.
	 */
	private static final String CREATE = "CREATE TABLE LIBRARY (MANUFACTURER VARCHAR(255), LIBRARY_NAME VARCHAR(255), " //$NON-NLS-1$
			+ "FORMAT_VERSION VARCHAR(30), EDITABLE BOOLEAN, URL VARCHAR(2000), ICON_FILE_NAME VARCHAR(2000), " //$NON-NLS-1$
			+ "INFORMATION BLOB SUB_TYPE TEXT, CRC32 VARCHAR(8), CONTENT BLOB SUB_TYPE BINARY)"; //$NON-NLS-1$

	private static final String INSERT = "INSERT INTO LIBRARY (MANUFACTURER, LIBRARY_NAME, FORMAT_VERSION, EDITABLE, " //$NON-NLS-1$
			+ "URL, ICON_FILE_NAME, INFORMATION, CRC32, CONTENT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

	private static final String SELECT = "SELECT MANUFACTURER, LIBRARY_NAME, FORMAT_VERSION, EDITABLE, URL, " //$NON-NLS-1$
			+ "ICON_FILE_NAME, INFORMATION, CRC32, CONTENT FROM LIBRARY"; //$NON-NLS-1$

	/**
	 * Reads the file through a temporary copy, which is deleted afterwards.
	 */
	public static SistemaLibraryFile read(String slbPath) throws IOException, SQLException {
		// Only the copy is opened by the database. The finally block deletes it even when reading
		// fails.
		String copy = ImportExportFileUtil.getTempCopyOfSistemaLibrary(slbPath);
		try (Connection connection = new FBDataSource(copy).getConnection();
				Statement statement = connection.createStatement();
				ResultSet row = statement.executeQuery(SELECT)) {
			// An empty table is an error. With several rows, only the first one returned is read.
			if (!row.next()) {
				throw new SQLException("No library in " + slbPath); //$NON-NLS-1$
			}
			// The indexes follow the SELECT column order. Under JDBC, a NULL EDITABLE reads as
			// false.
			return new SistemaLibraryFile(row.getString(1), row.getString(2), row.getString(3), row.getBoolean(4),
					row.getString(5), row.getString(6), row.getString(7), row.getString(8), row.getBytes(9));
		} finally {
			Files.deleteIfExists(Path.of(copy));
		}
	}

	/**
	 * Writes a new database file, replacing an existing file.
	 */
	public void write(String slbPath) throws IOException, SQLException {
		// Deleting first makes this replace an existing file rather than add to it.
		Files.deleteIfExists(Path.of(slbPath));
		FBDataSource.createDatabase(slbPath);
		// No commit is issued, so the insert relies on auto-commit, which JDBC enables by default
		// on a new connection.
		try (Connection connection = new FBDataSource(slbPath).getConnection()) {
			try (Statement statement = connection.createStatement()) {
				statement.execute(CREATE);
			}
			try (PreparedStatement insert = connection.prepareStatement(INSERT)) {
				insert.setString(1, manufacturer);
				insert.setString(2, libraryName);
				insert.setString(3, formatVersion);
				insert.setBoolean(4, editable);
				insert.setString(5, url);
				insert.setString(6, iconFileName);
				insert.setString(7, information);
				insert.setString(8, crc32);
				insert.setBytes(9, content);
				insert.executeUpdate();
			}
		}
	}

	/**
	 * @return true if the stored checksum does not match the content
	 */
	public boolean isCrcModified() {
		// Unlike the XML form, a missing checksum counts as modified here.
		return !ImportExportFileUtil.crc32(content).equalsIgnoreCase(crc32);
	}
}
