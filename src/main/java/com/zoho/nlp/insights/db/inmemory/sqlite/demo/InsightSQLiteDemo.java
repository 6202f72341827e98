package com.zoho.nlp.insights.db.inmemory.sqlite.demo;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.dataholder.format.CurrencyFormat;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.category.InsightCategoryGeneratorFactory;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.db.column.InsightMetaID;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDBAPI;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDDL;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDML;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDBProp;
import com.zoho.nlp.insights.db.inmemory.sqlite.SQLiteDataType;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightExecutor;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierResources;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.visualization.narration.NarrationVisualizationFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

public class InsightSQLiteDemo {

	private static String dbName = "test";

	/**
	 * The in-memory SQLite database lives only as long as this one connection, so every table
	 * created below is lost when main closes it.
	 */
	private static String connectionURL = "jdbc:sqlite:file:insightdemo?mode=memory&cache=shared";

	private static String tableName = "sales";

	private static String specificWorkSpace = null;

	private static String lang = "";

	private static String countryCode = "";

	/**
	 * The home folder named by the first argument: models under it, data files in its demo folder.
	 */
	private static String homeDir;

	public static void main(String[] args)
			throws ClassNotFoundException, IOException, ParseException, SQLException {

		SQLiteDBProp dBProp = null;
		homeDir = args[0];

		Connection c = null;
		try {

			Class.forName("org.sqlite.JDBC");
			// Scalar identifier models are loaded once, before the connection is opened or any
			// table is built.
			ScalarIdentifierResources.loadScalarIdentifierEngineModels(homeDir, Boolean.FALSE);
			RAZResource.basePath = homeDir;
			NLPResourceManager.getNLPResource().loadModels(homeDir);

			c = getConnection();
			// Creates SQLiteDBProp using Connection
			DescriptiveIOConf conf = new DescriptiveIOConf(InsightService.DEFAULT, lang, countryCode, TimeZone.getDefault());
			// The computation engine reads the table through a connection of its own to the shared in-memory database.
			conf.setComputationEngine(new ComputationEngine(new DBDetails<String>(connectionURL), null));
			conf.setcNEngineConfiguration(new CEConfiguration(null, TimeZone.getDefault()));
			dBProp = new SQLiteDBProp(c, new DBDetails<String>(connectionURL), conf, null);

			InsightMeta insightPCMeta = getSales1Columns(dBProp);

			// Demo to finder
			finder(insightPCMeta, dBProp, specificWorkSpace, lang, countryCode);

		} catch (Exception e) {

			// Any exception from setup, table loading or insight generation ends main here. The
			// finally block still closes the connection.
			throw new RuntimeException(e);

		} finally {
			// c stays null when getConnection fails, so close is called only on a real
			// connection.
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Drops a Table for given Table name
	 *
	 * @param tableName     - Name of a Table
	 * @param sQLiteDBProp - SQLiteDBProp contains Connection
	 */
	private static void dropTable(String tableName, SQLiteDBProp sQLiteDBProp) {

		InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(sQLiteDBProp);
		insightDDL.dropTable(tableName);
	}

	/**
	 * Creates SQLite DB
	 *
	 * @param sQLiteDBProp - SQLiteDBProp contains Connection
	 */
	private static void createDatabase(SQLiteDBProp sQLiteDBProp) {

		InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(sQLiteDBProp);
		insightDDL.createDatabase();

	}

	/**
	 * Creates Table for the given Table name using the given Dimensions and
	 * Measures.
	 *
	 * @param table         - Name of a Table
	 * @param dimensions    - Dimensions has to be added
	 * @param measures      - Measures has to be added
	 * @param sQLiteDBProp - SQLiteDBProp contains Connection
	 */
	private static void createTable(String table, InsightDimension[] dimensions, InsightMeasure[] measures, SQLiteDBProp sQLiteDBProp) {

		InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(sQLiteDBProp);
		insightDDL.createTable(table, dimensions, measures, Boolean.TRUE);

	}

	/**
	 * Truncates the Table for the given Table name
	 *
	 * @param table         - Name of a Table
	 * @param sQLiteDBProp - SQLiteDBProp contains Connection
	 */
	private static void truncateTable(String table, SQLiteDBProp sQLiteDBProp) {

		InsightSQLiteDDL insightDDL = new InsightSQLiteDDL(sQLiteDBProp);
		insightDDL.truncateTable(table);

	}

	/**
	 * Insert File content's to a Table for the given Table name using the
	 * Insight Columns.
	 *
	 * @param fileName       - Tab separated file to read, first line is skipped
	 * @param sQLiteDBProp  - SQLiteDBProp contains Connection
	 * @param tableName      - Name of a Table
	 * @param insightMetaArr - Insight Columns to perform insert operation
	 * @param timeZone       - Time zone used for date values
	 * @param locale         - Locale used for date values
	 *
	 * @throws IOException  - Cannot read a file
	 * @throws NLPException - Date format exception
	 */
	private static void insertTableData(String fileName, SQLiteDBProp sQLiteDBProp,
			String tableName, InsightColumn[] insightMetaArr, TimeZone timeZone, Locale locale)
			throws IOException, NLPException {

		String contents[] = NLPUtil.readFileContents(fileName);

		InsightSQLiteDML insightSQLiteDML = new InsightSQLiteDML(sQLiteDBProp, timeZone);
		DataRowWise dbRowData = new DataRowWise();

		for (int i = 0; i < contents.length; i++) {

			String content = contents[i];

			// Doubles each single quote, the SQL escape for a quote inside a string literal, so
			// O'Neil becomes O''Neil before the line is split.
			content = content.replaceAll("'", "''");

			// Index 0 is the header line and is never inserted, and empty lines produce no row.
			if (content != null && content.length() > 0 && i != 0) {

				String[] queryData = NLPUtil.splitByTabSpace(content);
				List<String> rowData = new ArrayList<>();
				for (int j = 0; j < queryData.length; j++) {

					String data = queryData[j];

					data = data.trim();

					// Fields are matched to columns by position, so insightMetaArr must have at
					// least as many entries as any line has tab-separated fields, in the same
					// order as the file.
					InsightColumn column = insightMetaArr[j];

					ColumnType columnType = column.getColumnType();
					Function function = column.getFunction();

					String cellValue = null;
					// DATE fields are stored as the Unix time from InsightDateUtil, written as a
					// decimal string. All other fields are stored as trimmed text.
					if (columnType == ColumnType.DATE) {

						String format = getDatePattern((InsightDimension) column);

						Long dbDateValue = InsightDateUtil.getUnixTime(format, data, function, timeZone, locale);
						cellValue = dbDateValue + "";
					} else {

						cellValue = data;
					}
					rowData.add(cellValue);
				}
				dbRowData.addData(rowData.toArray(new String[rowData.size()]));
			}
		}

		// All rows are buffered in memory and inserted with one call, and the column list given
		// here fixes the order in which each row's values are read.
		insightSQLiteDML.insertData(tableName, Arrays.asList(insightMetaArr), dbRowData);

		contents = null;
	}

	/**
	 * Writes the rows of the DataRowWise as comma separated lines to a file
	 *
	 * @param dbRowData - DataRowWise to be written
	 */

	private static void printTableData(DataRowWise dbRowData) {

		// Each row is appended as its own line to the same fixed file, so rows from earlier runs
		// remain ahead of the new ones.
		String rowDataArr[][] = dbRowData.getData();

		for (int i = 0; i < rowDataArr.length; i++) {

			StringBuilder dataBuilder = new StringBuilder("");

			String[] dataArr = rowDataArr[i];
			for (int j = 0; j < dataArr.length; j++) {

				dataBuilder.append(dataArr[j]);

				// A separator goes between values only, so a row like {a, b, c} is written as
				// a,b,c.
				if (j != (dataArr.length - 1)) {
					dataBuilder.append(",");
				}
			}

			writeFile(dataBuilder.toString(), homeDir + "/demo/sales1.csv");

			dataBuilder = new StringBuilder("");

		}
	}

	/**
	 * Appends the given data as a line to a given Path
	 *
	 * @param data     - content to be written
	 * @param fileName - Path of a file
	 */
	private static void writeFile(String data, String fileName) {

		File file = new File(fileName);
		FileWriter fr = null;
		try {
			// Opens in append mode and creates the file if it is missing.
			fr = new FileWriter(file, Boolean.TRUE);
			fr.write(data);
			fr.write("\n");

		} catch (IOException e) {

			// A failed write loses only this line. The finally block still closes the writer, and
			// an error on close is ignored.
			return;
		} finally {
			// releases all system resources from the streams
			if (fr != null) {

				try {
					// Closing the streams
					fr.close();
				} catch (IOException e) {

				}
			}
		}
	}

	private static InsightColumn[] getSales3Column(SQLiteDBProp sQLiteDBProp) throws IOException, ParseException, NLPException {

		// Uses the same table name as getSales1Columns. Dropping it first means each run starts
		// from an empty table.
		String tableName = "sales1";
		// drop table
		dropTable(tableName, sQLiteDBProp);

		InsightMetaID metaID = null;

		InsightColumn[] columns = {

				getMeasure(null, tableName, "Days_To_Ship", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getMeasure(null, tableName, "Sales_Forecast", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getDimension(null, tableName, "Ship_Status", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getMeasure(null, tableName, "Days_To_Ship_Shceduled", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getMeasure(null, tableName, "Sales_Per_Customer", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getMeasure(null, tableName, "Profit_Ratio", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getDimension(null, tableName, "Category", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getDimension(null, tableName, "City", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getDimension(null, tableName, "Country", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getDimension(null, tableName, "Customer_Name", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getMeasure(null, tableName, "Discount", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getMeasure(null, tableName, "Number_Of_Records", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getDimension(null, tableName, "Order_Date", SQLiteDataType.DATETIME, ColumnType.DATE, Function.ACTUAL),

				getDimension(null, tableName, "Order_ID", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getMeasure(null, tableName, "Postal_Code", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getDimension(null, tableName, "Product_Name", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getMeasure(null, tableName, "Profit", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getMeasure(null, tableName, "Quantity", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getDimension(null, tableName, "Region", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getMeasure(null, tableName, "Profit_Per_Order", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getMeasure(null, tableName, "Sales", SQLiteDataType.BIG_INT_20, ColumnType.NUMBER, Function.ACTUAL),

				getDimension(null, tableName, "Segment", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getDimension(null, tableName, "Ship_Date", SQLiteDataType.DATETIME, ColumnType.DATE, Function.ACTUAL),

				getDimension(null, tableName, "Ship_Mode", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getDimension(null, tableName, "State", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL),

				getDimension(null, tableName, "Sub_Category", SQLiteDataType.TEXT, ColumnType.PLAIN, Function.ACTUAL)};

		// create a table
		createTable(tableName, getimDimensionsArray(columns), getMeasuresArray(columns), sQLiteDBProp);

		// The columns array order must match the field order of each line in this file.
		insertTableData(homeDir + "/demo/sales3_100000.csv", sQLiteDBProp, tableName, columns,
				TimeZone.getDefault(), Locale.US);

		// Blocks until a line is entered on standard input, so the loaded table can be inspected
		// before the method returns.
		Scanner scanner = new Scanner(System.in);

		scanner.nextLine();

		return columns;
	}

	private static InsightMeta getSales1Columns(SQLiteDBProp dBProp) throws IOException, ParseException, NLPException, SQLException {

		// drop existing table and create
		String tableName = "sales1";
		dropTable(tableName, dBProp);

		// Directly create insight Columns with out metaID

		// Measures
		InsightMeasure sales1_sales = getMeasure(null, tableName, "Sales", SQLiteDataType.BIG_INT_20,
				ColumnType.NUMBER, Function.ACTUAL);

		// Dimension
		InsightDimension sales1_date = getDimension(null, tableName, "Order_Date", SQLiteDataType.BIG_INT_20,
				ColumnType.DATE, Function.FULLDATE);
		InsightDimension sales1_category = getDimension(null, tableName, "Category", SQLiteDataType.TEXT,
				ColumnType.PLAIN, Function.ACTUAL);

		InsightDimension[] dimensions = { sales1_category, sales1_date };
		InsightMeasure[] measures = { sales1_sales };

		// created
		createTable(tableName, dimensions, measures, dBProp);

		// This array gives the column for each field position of the input file, and it can differ
		// from the table layout given to createTable.
		InsightColumn[] columns = { sales1_category, sales1_date, sales1_sales };
		// Insert Data
		insertTableData(homeDir + "/demo/sales1.tsv", dBProp, tableName, columns, TimeZone.getDefault(),
				Locale.US);
		// The computation engine reads the table by its column names, not the generated ones.
		try (Statement statement = dBProp.getConnection().createStatement()) {
			for (InsightColumn column : columns) {
				statement.execute("alter table " + tableName + " rename column '" + column.getDBColumnName() + "' to '" + column.getColumnName() + "'");
			}
		}

		// Only dimensions and measures are carried into the meta that finder works on.
		InsightMeta insightParentMeta = new InsightMeta();

		insightParentMeta.setDimensions(dimensions);
		insightParentMeta.setMeasures(measures);

		return insightParentMeta;
	}

	/**
	 * Creates Measure after the given metaID
	 *
	 * @param metaID         - Instance of IDHolder
	 * @param tableName      - Name of a Table
	 * @param columnName     - Name of the column
	 * @param sqliteDataType - SQLite Data Type
	 * @param columnType     - InsightDB ColumnType
	 * @param function       - Function type for the column
	 * @return Measure
	 */
	private static InsightMeasure getMeasure(IDHolder metaID, String tableName, String columnName,
			SQLiteDataType sqliteDataType, ColumnType columnType, Function function) {

		// Cluster, table and column IDs are read from metaID, so metaID must be non-null here.
		InsightMeasure measure = new InsightMeasure(metaID != null ? metaID.getClusterID() : null, metaID != null ? metaID.getTableID() : null, metaID != null ? metaID.getColumnID() : null,
				tableName, columnName, columnType, function);

		return measure;
	}

	/**
	 * Creates Dimension after the given metaID
	 *
	 * @param metaID         - Instance of IDHolder
	 * @param tableName      - Name of a Table
	 * @param columnName     - Name of the column
	 * @param sqliteDataType - SQLite Data Type
	 * @param columnType     - InsightDB ColumnType
	 * @param function       - Function type for the column
	 * @return Dimension
	 */
	private static InsightDimension getDimension(IDHolder metaID, String tableName, String columnName,
			SQLiteDataType sqliteDataType, ColumnType columnType, Function function) {

		// Cluster, table and column IDs are read from metaID, so metaID must be non-null here.
		InsightDimension dimension = new InsightDimension(metaID != null ? metaID.getClusterID() : null, metaID != null ? metaID.getTableID() : null,
				metaID != null ? metaID.getColumnID() : null, tableName, columnName, columnType, function);

		return dimension;
	}

	private static InsightColumn[] getSales2Columns(SQLiteDBProp sQLiteDBProp) throws IOException, ParseException, NLPException {

		// drop the table
		String tableName = "sales2";
		dropTable(tableName, sQLiteDBProp);

		InsightMeasure sales1_sales = getMeasure(null, tableName, "sales", SQLiteDataType.DOUBLE,
				ColumnType.DECIMAL_NUMBER, Function.AVERAGE);

		InsightMeasure sales1_profit = getMeasure(null, tableName, "profit", SQLiteDataType.DOUBLE,
				ColumnType.DECIMAL_NUMBER, Function.AVERAGE);

		InsightDimension sales1_date = getDimension(null, tableName, "date", SQLiteDataType.BIG_INT_20, ColumnType.DATE, Function.YEAR);
		
		// Order matches the fields of each file line: sales, profit, date.
		InsightColumn[] columns = { sales1_sales, sales1_profit, sales1_date };
		
		// creates the table
		createTable(tableName, new InsightDimension[] { sales1_date }, new InsightMeasure[] { sales1_sales, sales1_profit }, sQLiteDBProp);
		
		// inserts data to the table
		insertTableData(homeDir + "/demo/sales2.tsv", sQLiteDBProp, tableName, columns, TimeZone.getDefault(), Locale.US);

		return columns;
	}

	/**
	 * Generate and Rank Insights for the given InsightPC meta
	 *
	 * @param insightPCMeta        - Input property to find insights
	 * @param dBProp               - Input property to find insights
	 * @param specificWorkSpace    - Input property to find insights
	 * @param lang                 - Input property to find insights
	 * @param countryCode          - Input property to find insights
	 */
	private static void finder(InsightMeta insightPCMeta, SQLiteDBProp dBProp, String specificWorkSpace, String lang,
			String countryCode) throws NLPException {

		Long viewID = System.currentTimeMillis();

		// Set timeZone and locale for a user
		TimeZone timeZone = TimeZone.getDefault();
		Locale locale = Locale.US;

		NumberFormat numberFormat = new NumberFormat();
		CurrencyFormat currencyFormat = new CurrencyFormat();
		InsightDBAPIInterface insightDBAPI = new InsightSQLiteDBAPI();
		// The generator uses dBProp's connection, which main keeps open until ranking has
		// finished. rankInsights works on what generateInsights produced, so the two calls must
		// stay in this order.
		InsightExecutor insightExecutor = new InsightExecutor(Boolean.FALSE);
		// Generate Insights
		for (InsightCategory category : InsightCategoryGeneratorFactory.getInsightCategoryGenerator(insightPCMeta, dBProp).generateInsightCategories()) {
			insightExecutor.addInsightFinders(Arrays.stream(category.getInsightFinders()).filter(DescriptiveIF.class::isInstance).toArray(DescriptiveIF[]::new));
		}
		// Sort and Rank the Insight generated
		for (DescriptiveID insight : insightExecutor.generate()) {
			System.out.println(NarrationVisualizationFactory.getInstance(insight).getNarrationInsightData(insight).getInsightInStr());
		}

	}

	/**
	 * Return a Connection for a given connectionURL
	 *
	 * @return the Connection; an IllegalStateException is thrown when it cannot be opened
	 */
	private static Connection getConnection() {

		Connection c = null;
		try {

			Class.forName("org.sqlite.JDBC");
			c = DriverManager.getConnection(connectionURL);
			// SQLite user-defined functions belong to the connection they are registered on, so
			// any other connection opened later would not have them.
			InsightSQLiteUtil.addUserDefinedFunctions(c);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot open connection to " + connectionURL, e);
		}

		// Reached only when the driver and the connection are available.
		return c;
	}

	private static String getDatePattern(InsightDimension dimension) {

		// The dates of the demo files
		return "yyyy-MM-dd";

	}

	/**
	 * Keeps the input order, so measures reach createTable in the order they were declared.
	 * Columns that are not measures are skipped.
	 */
	private static InsightMeasure[] getMeasuresArray(InsightColumn[] columns) {

		List<InsightMeasure> measures = new ArrayList<InsightMeasure>();

		for (InsightColumn column : columns) {

			if (column instanceof InsightMeasure) {

				measures.add((InsightMeasure) column);
			}

		}

		return measures.toArray(new InsightMeasure[measures.size()]);
	}

	/**
	 * Keeps the input order, so dimensions reach createTable in the order they were declared.
	 * Columns that are not dimensions are skipped.
	 */
	private static InsightDimension[] getimDimensionsArray(InsightColumn[] columns) {

		List<InsightDimension> dimensions = new ArrayList<InsightDimension>();

		for (InsightColumn column : columns) {

			if (column instanceof InsightDimension) {

				dimensions.add((InsightDimension) column);
			}
		}

		return dimensions.toArray(new InsightDimension[dimensions.size()]);
	}
}
