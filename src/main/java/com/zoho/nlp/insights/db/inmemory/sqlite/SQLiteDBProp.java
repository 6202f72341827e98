package com.zoho.nlp.insights.db.inmemory.sqlite;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * DB properties of a request whose data lives in SQLite. A connection may be handed in; otherwise
 * an in-memory database is opened on the first getConnection call, with the insight SQL functions
 * registered on it.
 */
public class SQLiteDBProp extends DBProp {

	private static final String INMEMORY_CONN_URL = "jdbc:sqlite::memory:";

	private Connection connection;

	public SQLiteDBProp(DBDetails dBDetails, InsightsOverallConfiguration insightConfiguration, Object serviceContext) {
		super(dBDetails, insightConfiguration, serviceContext);
	}

	public SQLiteDBProp(DBDetails dBDetails, DiagnosticOverallConfiguration diagnosticConfiguration, Object serviceContext) {
		super(dBDetails, diagnosticConfiguration, serviceContext);
	}

	public SQLiteDBProp(Connection connection, DBDetails dBDetails, InsightsOverallConfiguration insightConfiguration, Object serviceContext) {
		super(dBDetails, insightConfiguration, serviceContext);
		this.connection = connection;
	}

	public synchronized Connection getConnection() throws SQLException {
		if (connection == null) {
			connection = DriverManager.getConnection(INMEMORY_CONN_URL);
			InsightSQLiteUtil.addUserDefinedFunctions(connection);
		}
		return connection;
	}

}
