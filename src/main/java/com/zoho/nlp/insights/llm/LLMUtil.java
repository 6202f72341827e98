/*
 * Turns insight and diagnostic data into text and JSON inputs for a language model. Narration JSON
 * from VisualizationEngine is flattened into token strings and tidied with regexes. Table and
 * column metadata from DataModelAPI and DataModelHandler is filtered and rendered as one DataModel
 * / TableDescriptions / ColumnDescriptions prompt string. RAZData rows are serialized with each
 * column's function, and optionally with label encodings or number formats.
 * getTableIdsAndClusterIds collects the ID sets that constructDataModelForKDA consumes, and the
 * diagnostic-context methods wrap narrated or key-influencer values in instruction sentences;
 * every method is static and no state is shared between calls.
 */
package com.zoho.nlp.insights.llm;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.CurrencyFormat;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelHandler;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsights;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.KeyInfDevOverAverageInsight;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.insightdata.KeyIFChangeOverPreviousDateInsight;
import com.zoho.nlp.insights.insightdata.ZeroCountFilterInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.visualization.engine.VisualizationEngine;
import com.zoho.nlp.visualization.narration.InsightData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls can be made in any order and share nothing.
 */
public class LLMUtil {

    /**
     * Collects the distinct column references behind an insight: measures and dimensions become
     * the function's string form followed by the column name in parentheses, and criteria add the
     * bare column name. Any of the three arrays may be null and is then skipped.
     */
    public static String[] getMetaUsedForInsightCreation(InsightDimension[] insightDimension, InsightMeasure[] insightMeasure,
                                                         InsightCriteria[] insightCriteria) {
        // A HashSet drops repeated references, so the returned array has no duplicates and its
        // order is not the input order.
        Set<String> columns = new HashSet<>();
        if (insightMeasure != null) {
            for (InsightMeasure measure : insightMeasure) {
                columns.add(measure.getFunction() + "(" + measure.getColumnName() + ")");
            }
        }
        if (insightDimension != null) {
            for (InsightDimension dimension : insightDimension) {
                columns.add(dimension.getFunction() + "(" + dimension.getColumnName() + ")");
            }
        }
        if (insightCriteria != null) {
            for (InsightCriteria criteria : insightCriteria) {
                columns.add(criteria.getColumnName());
            }
        }

        return columns.toArray(new String[0]);
    }
    
    /**
     * Concatenates the "token" strings of the array's objects in array order, with no separator
     * added between them; a null array yields an empty string rather than null.
     */
    public static String getInStr(JSONArray insightValJSONArr){
		
		StringBuilder insightstrBuilder = new StringBuilder();
		if(insightValJSONArr != null){
			for(int i = 0; i < insightValJSONArr.length(); ++i){
				JSONObject insightJSON = insightValJSONArr.getJSONObject(i);
				// Elements without a "token" key add nothing, and any element that is not a JSON
				// object makes getJSONObject throw.
				if(insightJSON.has("token")){
					String token = insightJSON.getString("token");
					if(token != null){
						insightstrBuilder.append(token);
					}
				}
			}
		}
		
		return insightstrBuilder.toString();
	}
	
	
    /**
     * Produces one cleaned narration string per InsightData, in the same order as the input array,
     * so index i of the result describes insightDatas[i].
     */
    public static String[] getGeneratedInsights(InsightData[] insightDatas) throws NLPException {
		
		ArrayList<InsightData> insightDataList = new ArrayList<>();
		ArrayList<String> insightNarration = new ArrayList<>();
		
		insightDataList.addAll(Arrays.asList(insightDatas));

		for (InsightData insightData : insightDataList) {

			VisualizationEngine visualizationEngine = new VisualizationEngine(insightData);
											
			JSONObject narrationJSON = visualizationEngine.getNarrationJSON();
			// A null narration gives an empty string through getInStr; a non-null narration must
			// carry an "insightval" array, or getJSONArray throws.
			String insight = getInStr(narrationJSON == null ? null : narrationJSON.getJSONArray("insightval"));	
			
			String processedInsight = preProcessInsightsNarrationString(insight);
			
			
							
			insightNarration.add(processedInsight);
		}

		return insightNarration.toArray(new String[insightNarration.size()]);
	}
	
	/**
	 * Strips stray dots left by token concatenation. For example "Revenue grew. Profit fell.."
	 * loses ". " to become "Revenue grew Profit fell..", and the final ".." step gives "Revenue
	 * grew Profit fell.". The input must not be null, which getInStr guarantees.
	 */
	private static String preProcessInsightsNarrationString (String insight) {
		
		// A dot next to whitespace on either side is replaced by a space, which also removes
		// sentence-ending periods followed by a space; doubled spaces created here are collapsed
		// by the last step.
		String dotsWithSpaceRemoved = insight.replaceAll("\\s\\.", " ").replaceAll("\\.\\s", " ");
		String dotsWithParenthesisRemoved = dotsWithSpaceRemoved.replaceAll("\\(\\.", "(").replaceAll("\\.\\)", ")");
		String dotsWithCommaRemoved = dotsWithParenthesisRemoved.replaceAll(",\\.", ",").replaceAll("\\.,", ",");
		// Only one pass is made, so "..." becomes ".." rather than ".".
		String dotsFollowedByFullStopRemoved = dotsWithCommaRemoved.replaceAll("\\.\\.", ".");
		
		// Runs of two or more whitespace characters, newlines included, collapse to a single
		// space.
		return dotsFollowedByFullStopRemoved.replaceAll("\\s{2,}", " ");
	}
	
	
    /**
     * Builds the prompt's data model from all given tables. Each table contributes its eligible
     * columns as quoted name plus readable type, its description, and the descriptions of every
     * column. For example, a table Orders with Region (PLAIN) yields DataModel =
     * {'Orders'("Region" Plain Text)}. followed by the two description sections.
     */
    public static String constructDataModelForKDA(AnalyzeColumn analyzeColumn, Long[] tableIds, Long[] clusterIds, Object serviceContext, DBDetails dbDetails) {
        // Maps to store table columns, descriptions, and NLPcolumn details
        Map<String, List<String>> tableColumnsMap = new HashMap<>();
        Map<String, String> tableDescriptionsMap = new HashMap<>();
        Map<String, Map<String, String>> columnDescriptionsMap = new HashMap<>();
        
        // The first cluster ID is the fallback when no given cluster holds a table
        Long clusterId = clusterIds[0]; 
        
        // Each table is looked up under the given cluster that holds it. An empty clusterIds
        // throws ArrayIndexOutOfBoundsException.
        for (Long tableId : tableIds) {
            try {
                // The search runs over the full clusterIds for every table, so the cluster found
                // for one table does not carry over to the next.
                clusterId = findClusterIdForTable(dbDetails, clusterIds, tableId, clusterIds[0]);
                MetaDataInfo[] metaDataInfos = DataModelAPI.getAllColumnsFromTable(dbDetails, clusterId, tableId, true);
                for (MetaDataInfo mdf : metaDataInfos) {
                    // A column is kept only if isValidColumn accepts it and its scalar type is not
                    // one of the excluded kinds. A table whose columns are all rejected is absent
                    // from DataModel but still appears in both description sections.
                    if (isValidColumn(mdf,analyzeColumn) && !Boolean.TRUE.equals(checkForScalarDataElimination(mdf.getScalarType()))) {
                        String tableName = mdf.getTableName();
                        String columnName = mdf.getColumnName();
                        String dataType = mapColumnTypeToString(mdf.getColumnType());
                        
                        // Columns are grouped under their table name in the order
                        // getAllColumnsFromTable returns them.
                        tableColumnsMap.computeIfAbsent(tableName, k -> new ArrayList<>()).add("\"" + columnName + "\" " + dataType);
                    }
                }
                
                // Retrieve the NLPTable and its description
                NLPTable nlpTable = DataModelHandler.getNLPDatabase(dbDetails).getAllClusters().get(clusterId).getTable(tableId);
                // Keyed by table name, so two tables with the same name leave only the later
                // table's description.
                tableDescriptionsMap.put(nlpTable.getTableName(), nlpTable.getTableDescription());
                                
                
                // Collect column descriptions for the current table
                Map<String, String> colDescMap = nlpTable.getAllColumnDetails().values().stream()
                    .collect(Collectors.toMap(NLPColumn::getColumnName, NLPColumn::getColumnDescription));
                // This map covers every column of the table, including those filtered out above.
                // Collectors.toMap throws on a repeated column name or a null description, and the
                // catch below then converts that into a RuntimeException.
                columnDescriptionsMap.put(nlpTable.getTableName(), colDescMap);
                
                
            } catch (Exception e) {
                // Any failure aborts the whole build rather than skipping the table; the message
                // carries the table ID and the cause is preserved.
                throw new RuntimeException("Error processing table ID " + tableId, e);
            }
        }
    
        // Combine the data model, table descriptions and column descriptions
        return buildDataModelString(tableColumnsMap) + buildTableDescriptionsString(tableDescriptionsMap) + buildColumnDescriptionsString(columnDescriptionsMap);
    }
    
    /**
     * Returns the first ID, in array order, whose cluster contains the table. A cluster that is
     * missing, or whose lookup throws, is skipped; if no cluster matches, the caller's fallback is
     * returned unchanged.
     */
    private static Long findClusterIdForTable(DBDetails dbDetails, Long[] clusterIds, Long tableId, Long fallback) {
        for (Long cid : clusterIds) {
            try {
                NLPCluster cluster = DataModelHandler.getNLPDatabase(dbDetails).getAllClusters().get(cid);
                if (cluster != null && cluster.getTable(tableId) != null) {
                    return cid;
                }
            } catch (Exception e) {
                // Try the next cluster
            }
        }
        return fallback;
    }
    
    private static String buildDataModelString(Map<String, List<String>> tableColumnsMap) {
        // The prefix and suffix are written even when the map is empty, giving "DataModel = {}. ".
        // Tables follow HashMap iteration order, so their order in the output is not fixed.
        StringJoiner tableJoiner = new StringJoiner(", ", "DataModel = {", "}. ");
        
        for (Map.Entry<String, List<String>> entry : tableColumnsMap.entrySet()) {
            StringJoiner colJoiner = new StringJoiner(", ");
            entry.getValue().forEach(colJoiner::add);
            tableJoiner.add("'" + entry.getKey() + "'(" + colJoiner.toString() + ")");
        }
        return tableJoiner.toString();
    }
    
    private static String buildTableDescriptionsString(Map<String, String> tableDescriptionsMap) {
        StringJoiner descJoiner = new StringJoiner(", ", "TableDescriptions = {", "}. ");
        
        // Names and descriptions are inserted as they are, between single quotes; a null
        // description prints as null.
        tableDescriptionsMap.forEach((k, v) -> descJoiner.add("'" + k + "':'" + v + "'"));
        return descJoiner.toString();
    }
    
    private static String buildColumnDescriptionsString(Map<String, Map<String, String>> columnDescriptionsMap) {
        StringBuilder sb = new StringBuilder("ColumnDescriptions = {");
        // Table entries are joined separately so that the braces and trailing ". " appear even
        // with no tables, giving "ColumnDescriptions = {}. ".
        StringJoiner tableJoiner = new StringJoiner(", ");
        
        for (Map.Entry<String, Map<String, String>> tableEntry : columnDescriptionsMap.entrySet()) {
            StringJoiner colJoiner = new StringJoiner(", ");
            tableEntry.getValue().forEach((colName, desc) -> colJoiner.add("'" + colName + "':'" + desc + "'"));
            tableJoiner.add("'" + tableEntry.getKey() + "':{" + colJoiner.toString() + "}");
        }
        
        sb.append(tableJoiner.toString()).append("}. ");
        return sb.toString();
    }
    
    private static String mapColumnTypeToString(ColumnType columnType) {
        // Converts the column type into the label shown after each column name in the DataModel
        // string. Thirteen types have labels, and any other value falls to "Unknown Type".
        switch (columnType) {
            case AUTO:
                return "Auto";
            case DURATION:
                return "Duration";
            case BOOLEAN:
                return "Boolean";
            case PERCENT:
                return "Percent Column";
            case GEO:
                return "Geo Column";
            case NUMBER:
                return "Number";
            case POSITIVE_NUMBER:
                return "Positive Number";
            case CURRENCY:
                return "Currency";
            case PLAIN:
                return "Plain Text";
            case DATE:
                return "Date";
            case DECIMAL_NUMBER:
                return "Decimal Number";
            case EMAIL:
                return "E-mail";
            case MULTI_LINE:
                return "MultiLine";
            default:
                return "Unknown Type";
        }
    }
    
    /**
     * Returns TRUE when the scalar type's name equals one of eight excluded names: MULTI_LINE,
     * EMAIL, URL, GEO, PERSON, PHONE, NAME or DATE.
     */
    private static Boolean checkForScalarDataElimination(com.zoho.nlp.scalarIdentifier.datamodel.Datatype scalarDataType) 
    {
		EnumSet<com.zoho.nlp.insights.diagnostic.dataholder.ColumnType> invalidScalarDatatype = EnumSet.of(com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.MULTI_LINE ,com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.EMAIL, 
																com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.URL , com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.GEO , com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.PERSON
																,com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.PHONE , com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.NAME , com.zoho.nlp.insights.diagnostic.dataholder.ColumnType.DATE
																);
		
        boolean shouldRemove = false;

        for (com.zoho.nlp.insights.diagnostic.dataholder.ColumnType invalidType : invalidScalarDatatype) {
            // The scalar Datatype and the diagnostic ColumnType are different enums, so they are
            // matched by their toString text instead of by identity; a scalar name absent from
            // that set is kept.
            if (scalarDataType.toString().equals(invalidType.toString())) {
                shouldRemove = true;
                break;
            }
        }
        
        return shouldRemove;
    }
    
    private static boolean isValidColumn(MetaDataInfo mdf, AnalyzeColumn analyzeColumn) {
        // Rejects primary and lookup columns, the column being analyzed (matched by column ID),
        // formula columns, and DATE or BOOLEAN columns; every other column is eligible.
        return !mdf.isPrimaryOrLookupColumn()
                && !mdf.getColumnID().equals(analyzeColumn.getColumnID())
                && !mdf.getColumnProperty().equals(ColumnProperty.FORMULA_COLUMN)
                && !mdf.getColumnType().equals(ColumnType.DATE)
                && !mdf.getColumnType().equals(ColumnType.BOOLEAN);
    }
    
    /**
     * Gathers the tables and clusters involved in a diagnosis: the analyzed column's own, those of
     * every report measure and dimension, and the allowed parent and child tables of the analyzed
     * table. The two arrays are built from independent sets, so position i in one does not
     * correspond to position i in the other, which is why constructDataModelForKDA searches the
     * clusters for each table.
     */
    public static Pair<Long[], Long[]> getTableIdsAndClusterIds(ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, DBDetails dbDetails) {
        // Sets keep the IDs unique
        Set<Long> tableIds = new HashSet<>();
        Set<Long> clusterIds = new HashSet<>();

        // Extract table IDs and cluster IDs from DiagnosticEntities
        AnalyzeColumn analyzeColumn = diagnosticEntities.getAnalyzeColumn();
        if (analyzeColumn != null) {
            tableIds.add(analyzeColumn.getTableID());
            clusterIds.add(analyzeColumn.getClusterID());
        }

        // Extract table IDs and cluster IDs from InsightData's InsightMeasures and InsightDimensions
        InsightMeasure[] measures = reportEntities.getInsightMeasures();
        if (measures != null) {
            for (InsightMeasure measure : measures) {
                tableIds.add(measure.getTableID());
                clusterIds.add(measure.getClusterID());
            }
        }

        InsightDimension[] dimensions = reportEntities.getInsightDimensions();
        if (dimensions != null) {
            for (InsightDimension dimension : dimensions) {
                tableIds.add(dimension.getTableID());
                clusterIds.add(dimension.getClusterID());
            }
        }
        
        if (analyzeColumn != null) {
            // Related tables are added only when an analyze column exists; without one, the result
            // holds just the measure and dimension tables.
            MetaDataInfo[] parentAndChildTablesArr = DataModelAPI.getAllowedParentAndChildMetaDataInfo(dbDetails, analyzeColumn.getClusterID(), analyzeColumn.getTableID());
            
            for(MetaDataInfo mdf : parentAndChildTablesArr) {
            	tableIds.add(mdf.getTableID()) ;
                clusterIds.add(mdf.getClusterID());
            }
        }
        
        // Convert the Sets to arrays
        return new Pair<>(tableIds.toArray(new Long[0]), clusterIds.toArray(new Long[0]));
    }
    
    /**
     * Serializes diagnostic rows as {"data": [...rows...], "column_types": {column: function}},
     * where the column map comes from the analyze column and explainBy converted into measures and
     * dimensions.
     */
    public static JSONObject getJsonData(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, RAZData razData) {
        // Initialize column name map
        Map<String, String> columnNameMap = getColumnNamesAndFunctions(analyzeColumn, explainBy);
		List<String[]> resultantData = new ArrayList<>();


        // Only row-wise data is read; any other RAZData gives an empty "data" array while
        // "column_types" is still filled.
        if (razData instanceof DataRowWise) {
            DataRowWise rowWiseData = (DataRowWise) razData;
            String[][] data = rowWiseData.getData();

            for (String[] rowData : data) {
                resultantData.add(rowData);
            }
        } 

    	
		if(resultantData!=null) {
	        JSONObject jsonObject = new JSONObject();

	        // Create JSONArray for data
	        JSONArray dataArray = new JSONArray();
			// Each row is written as a JSON array of strings in the order the data supplies them,
			// with no check against the column map.
			for (String[] item : resultantData) {
				dataArray.put(item);
			}

	        // Create JSONObject for column_types
	        JSONObject columnTypeObject = new JSONObject();
	        for (Map.Entry<String, String> entry : columnNameMap.entrySet()) {
	            String columnName = entry.getKey();
	            String columnType = entry.getValue();
	            columnTypeObject.put(columnName, columnType);
	        }

	        // Add data and column_types to JSONObject
	        jsonObject.put("data", dataArray);
	        jsonObject.put("column_types", columnTypeObject);

			return jsonObject;

		}
		return null;
		
    }


    /**
     * Like getJsonData but label-encodes every non-numeric cell. Codes are assigned per column
     * from 0 in order of first appearance, and the extra "mapping" object records label to code.
     * For example, Region values East, West, East become 0, 1, 0 with mapping {"Region": {"East":
     * 0, "West": 1}}.
     */
    public static JSONObject getEncodedJsonData(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, RAZData razData) {
        // Initialize column name map
        Map<String, String> columnNameMap = getColumnNamesAndFunctions(insightDimensions, insightMeasures);
		List<String[]> resultantData = new ArrayList<>();
	    Map<String, Map<String, Integer>> labelEncodings = new HashMap<>();
		if (razData instanceof DataRowWise) {
		    DataRowWise rowWiseData = (DataRowWise) razData;
		    String[][] data = rowWiseData.getData();
		
		    for (String[] rowData : data) {
		        for (int i = 0; i < rowData.length; i++) {
		            // Cell i is matched to the i-th key of the LinkedHashMap, which holds
		            // dimensions first and then measures. Repeated column names share one key, so
		            // later cells shift, and a row longer than the key list throws
		            // ArrayIndexOutOfBoundsException.
		            String columnName = columnNameMap.keySet().toArray(new String[0])[i];
		            String value = rowData[i];
		            // Values such as "-5", "1,000" or "" fail isNumeric and are encoded as labels;
		            // a null cell makes isNumeric throw.
		            if (!isNumeric(value)) {
		                if (!labelEncodings.containsKey(columnName)) {
		                    labelEncodings.put(columnName, new HashMap<>());
		                }
		                Map<String, Integer> columnMapping = labelEncodings.get(columnName);
		                if (!columnMapping.containsKey(value)) {
		                    // The map's current size is the next free code, so codes stay
		                    // consecutive: 0, 1, 2 and so on.
		                    columnMapping.put(value, columnMapping.size());
		                }
		                // The code is written into the row array obtained from getData, so the
		                // rows added below carry codes rather than labels.
		                rowData[i] = String.valueOf(columnMapping.get(value));
		            }
		        }
		        resultantData.add(rowData);
		    }
		}		
    	
		if(resultantData!=null) {
	        JSONObject jsonObject = new JSONObject();
	
	        // Create JSONArray for data
	        JSONArray dataArray = new JSONArray();
			for (String[] item : resultantData) {
				dataArray.put(item);
			}
	
	        // Create JSONObject for column_types and mapping
	        JSONObject columnTypeObject = new JSONObject();
	        for (Map.Entry<String, String> entry : columnNameMap.entrySet()) {
	            String columnName = entry.getKey();
	            String columnType = entry.getValue();
	            columnTypeObject.put(columnName, columnType);
	        }

	        // Only columns that had at least one non-numeric value appear in "mapping"; fully
	        // numeric columns are left out.
	        JSONObject mappingObject = new JSONObject();
            for (Map.Entry<String, Map<String, Integer>> entry : labelEncodings.entrySet()) {
                String columnName = entry.getKey();
                JSONObject columnMapping = new JSONObject(entry.getValue());
                mappingObject.put(columnName, columnMapping);
            }
	
	        // Add data, column_types, and mapping to JSONObject
	        jsonObject.put("data", dataArray);
	        jsonObject.put("column_types", columnTypeObject);
	        jsonObject.put("mapping", mappingObject);

	
			return jsonObject;
		
		}
		return null;
		
    }

    /**
     * Accepts only unsigned digits with an optional fractional part, such as "12" or "3.50".
     * Signs, exponents, separators, a leading dot and the empty string are rejected, and a null
     * argument throws NullPointerException.
     */
    public static boolean isNumeric(String str) {
        return str.matches("\\d+(\\.\\d+)?");
    }
	
    /**
     * Builds a prompt that names the diagnosis from the title tokens and lists the narrated
     * key-driver insights, followed by a request for recommendations.
     */
    public static String constructDiagnosticContext(JSONArray diagnosticTitle , InsightData[] diagnosticInsightData) throws NLPException {
                
        // Get the diagnostic title as a single string
        String DiagnosticTitle = getInStr(diagnosticTitle);
        
        // Generate insights using the provided method
        String[] generatedInsights = LLMUtil.getGeneratedInsights(diagnosticInsightData);
        
        // Construct the diagnostic context
        StringBuilder diagnosticContext = new StringBuilder();
        // Arrays.toString prints the insights as "[first, second]", brackets included, right after
        // the fixed sentence text.
        diagnosticContext.append("While Diagnosing ")
                         .append(DiagnosticTitle)
                         .append(" , I found that these are the keydrivers that are affecting the change ")
                         .append(Arrays.toString(generatedInsights))
                         .append(". Use this context to provide recommendations to improve the change.");
                
        return diagnosticContext.toString();      
    }

    /**
     * Builds a prompt from key-influencer values instead of full narrations. Each supported
     * insight adds its influencing value under the column it came from, and the result reads like
     * "While Diagnosing X ,the KeyInfluencers ... : West From Region column, .Use this context
     * ...".
     */
    public static String constructDiagnosticContexts(JSONArray diagnosticTitle, DiagnosticInsights diagnosticInsightData) throws NLPException {
        // Get the diagnostic title as a single string
        String DiagnosticTitle = getInStr(diagnosticTitle);
        
        // Retrieve the insights from DiagnosticInsights
        DiagnosticID[] insights = (DiagnosticID[]) diagnosticInsightData.getInsightData();

        Map<String, String> columnValueMap = new HashMap<>();

        // Only the three insight types tested below contribute; any other DiagnosticID is ignored.
        // Because a column name is the map key, a later insight on the same column replaces the
        // earlier value, and HashMap iteration makes the output order unfixed.
        for (DiagnosticID insight : insights) {
            if (insight instanceof KeyIFChangeOverPreviousDateInsight) {
                KeyIFChangeOverPreviousDateInsight keyInsight = (KeyIFChangeOverPreviousDateInsight) insight;

                // Determine the column name based on KeyInfDimension or KeyInfMeasure
                String columnName = keyInsight.getKeyInfDimension() == null ? 
                                    keyInsight.getTargetKeyInfMeasure().getColumnName() : 
                                    keyInsight.getKeyInfDimension().getColumnName();

                // Store in map; a later value for the same column replaces an earlier one
                columnValueMap.put(columnName, keyInsight.getKeyInfValue());
            }
            // For this type and the next, the column always comes from the key influencer
            // dimension, with no measure fallback.
            if (insight instanceof ZeroCountFilterInsight) {
                columnValueMap.put(((ZeroCountFilterInsight) insight).getKeyInfDimension().getColumnName() , ((ZeroCountFilterInsight) insight).getKeyInfValue());
            }
            if (insight instanceof KeyInfDevOverAverageInsight) {
                columnValueMap.put(((KeyInfDevOverAverageInsight) insight).getKeyInfDimension().getColumnName() , ((KeyInfDevOverAverageInsight) insight).getKeyInfValue());
            }
        }

        // Construct the diagnostic context
        StringBuilder diagnosticContext = new StringBuilder();
        diagnosticContext.append("While Diagnosing ")
                         .append(DiagnosticTitle)
                         .append(" ,the KeyInfluencers that are affecting the change are as follows : ");

        // Append each column name and its corresponding key value
        for (Map.Entry<String, String> entry : columnValueMap.entrySet()) {
            // Each pair is written as value, then " From ", then the column, then " column, ", so
            // the final pair's comma runs straight into the closing ".Use" sentence.
            diagnosticContext.append(entry.getValue())
                             .append(" From ")
                             .append(entry.getKey())
                             .append(" column, ");
        }

        // Add a final instruction
        diagnosticContext.append(
                ".Use this context and consider all the given data and value formattings and provide recommendations to improve the change.");

        return diagnosticContext.toString();
    }
    
    /**
     * Serializes report rows like the diagnostic getJsonData, adding "column_formatting" for
     * measures and for eligible range dimensions from getColumnNamesAndFormatting.
     */
    public static JSONObject getJsonData(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, RAZData razData) {
        // Initialize column name map
        Map<String, String> columnNameMap = getColumnNamesAndFunctions(insightDimensions, insightMeasures);
        // Formatting values are JSON text produced by toString, so each appears in the output as a
        // string containing JSON rather than as a nested object.
        Map<String, String> columnFormattingMap = getColumnNamesAndFormatting(insightMeasures, insightDimensions);
        List<String[]> resultantData = new ArrayList<>();


        if (razData instanceof DataRowWise) {
            DataRowWise rowWiseData = (DataRowWise) razData;
            String[][] data = rowWiseData.getData();

            for (String[] rowData : data) {
                resultantData.add(rowData);
            }
        } 

        
        if(resultantData!=null) {
            JSONObject jsonObject = new JSONObject();

            // Create JSONArray for data
            JSONArray dataArray = new JSONArray();
            for (String[] item : resultantData) {
                dataArray.put(item);
            }

            // Create JSONObject for column_types
            JSONObject columnTypeObject = new JSONObject();
            for (Map.Entry<String, String> entry : columnNameMap.entrySet()) {
                String columnName = entry.getKey();
                String columnType = entry.getValue();
                columnTypeObject.put(columnName, columnType);
            }

            JSONObject columnFormattingObject = new JSONObject();
            for (Map.Entry<String, String> entry : columnFormattingMap.entrySet()) {
                String columnName = entry.getKey();
                String columnFormat = entry.getValue();
                columnFormattingObject.put(columnName, columnFormat);
            }

            // Add data, column_types, and column_formatting to JSONObject
            jsonObject.put("data", dataArray);
            jsonObject.put("column_types", columnTypeObject);
            // The org.json put call converts this Map into a JSON object keyed by column name.
            jsonObject.put("column_formatting", columnFormattingMap);


            return jsonObject;

        }
        return null;
        
    }

    /**
     * Converts the analyze column and explainBy entries into measures and dimensions through
     * DiagnosticUtil, then maps column name to function text. Dimensions are inserted first, so a
     * measure with the same column name overwrites the dimension's function.
     */
    private static Map<String, String> getColumnNamesAndFunctions(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy) {
        Pair<InsightMeasure[], InsightDimension[]> colIndices = DiagnosticUtil.convertToInsightMeasuresAndDimensions(analyzeColumn, explainBy);
        InsightMeasure insightMeasures[] = colIndices.getFirst();
        InsightDimension insightDimensions[] = colIndices.getSecond();
        Map<String, String> columnNameAndColumnsTypesMap = new LinkedHashMap<>();
        for (InsightDimension dimension : insightDimensions) {
            columnNameAndColumnsTypesMap.put(dimension.getColumnName(), dimension.getFunction().toString());                    
        }
        for (InsightMeasure measure : insightMeasures) {
            columnNameAndColumnsTypesMap.put(measure.getColumnName(), measure.getFunction().toString());
        }
        
        return columnNameAndColumnsTypesMap;        
    }
    /**
     * Maps column name to function text, keeping insertion order with dimensions before measures;
     * this order is what getEncodedJsonData relies on to match cells to columns. A null array
     * throws.
     */
    private static Map<String, String> getColumnNamesAndFunctions(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures) {
        Map<String, String> columnNameAndColumnsTypesMap = new LinkedHashMap<>();
        for (InsightDimension dimension : insightDimensions) {
            columnNameAndColumnsTypesMap.put(dimension.getColumnName(), dimension.getFunction().toString());                    
        }
        for (InsightMeasure measure : insightMeasures) {
            columnNameAndColumnsTypesMap.put(measure.getColumnName(), measure.getFunction().toString());
        }
        
        return columnNameAndColumnsTypesMap;        
    }
    /**
     * Measures always get an entry, even without a format, and then map to "{}". A dimension gets
     * an entry only if its column type is a measure type, its function is RANGE and it has a
     * format, so only numeric bucketed dimensions are formatted.
     */
    private static Map<String, String> getColumnNamesAndFormatting(InsightMeasure[] insightMeasures, InsightDimension[] insightDimensions) {
        Map<String, String> columnNameAndColumnsFormattingMap = new LinkedHashMap<>();
        for (InsightDimension dimension : insightDimensions) {
            if(InsightFinderUtil.getMeasureColumnTypes().contains(dimension.getColumnType())){
                if(dimension.getFunction()==Function.RANGE && dimension.getFormat()!=null){
                    columnNameAndColumnsFormattingMap.put(dimension.getColumnName(), getFormatJson(dimension.getFormat()).toString());                    
                }
            }
        }
        for (InsightMeasure measure : insightMeasures) {
            columnNameAndColumnsFormattingMap.put(measure.getColumnName(), getFormatJson(measure.getFormat()).toString());
        }
        
        return columnNameAndColumnsFormattingMap;        
    }

    /**
     * Copies rounding, separators and decimal places out of the format; a currency format adds its
     * symbol, plus its representation when that is set. A null or unrecognized format yields an
     * empty JSON object.
     */
    private static JSONObject getFormatJson(Format format) {
        JSONObject json = new JSONObject();
    
        // The first matching instanceof branch wins, so currency is tested before percent and
        // plain number.
        if (format instanceof CurrencyFormat) {
            CurrencyFormat currencyFormat = (CurrencyFormat) format;
            if(currencyFormat.getCurrencyRep()!=null){
                json.put("currency_Representation", currencyFormat.getCurrencyRep());
            }
            json.put("roundingMode", currencyFormat.getRoundingMode());
            json.put("currencySymbol", currencyFormat.getCurrentySymbol());
            json.put("thousandSeparator", currencyFormat.getThousandSeparator());
            json.put("decimalSeparator", currencyFormat.getDecimalSeparator());
            json.put("decimalPoints", currencyFormat.getDecimalPoints());
        } else if (format instanceof PercentFormat) {
            PercentFormat percentFormat = (PercentFormat) format;
            json.put("roundingMode", percentFormat.getRoundingMode());
            json.put("thousandSeparator", percentFormat.getThousandSeparator());
            json.put("decimalSeparator", percentFormat.getDecimalSeparator());
            json.put("decimalPoints", percentFormat.getDecimalPoints());
        } else if (format instanceof NumberFormat) {
            NumberFormat numberFormat = (NumberFormat) format;
            json.put("roundingMode", numberFormat.getRoundingMode());
            json.put("thousandSeparator", numberFormat.getThousandSeparator());
            json.put("decimalSeparator", numberFormat.getDecimalSeparator());
            json.put("decimalPoints", numberFormat.getDecimalPoints());
        }
    
        return json;
    }
}
