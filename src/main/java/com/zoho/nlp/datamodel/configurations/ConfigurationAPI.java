package com.zoho.nlp.datamodel.configurations;

import com.zoho.nlp.datamodel.DataModelHandler;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static lookups against the ignore-table/column and ignore-data configurations. Every method
 * catches any exception, logs it and falls back to false or an empty collection, so configuration
 * problems never reach the caller.
 */
public class ConfigurationAPI
{
   private static final Logger LOGGER = Logger.getLogger(ConfigurationAPI.class.getName());
   
   /**
    * This method is used to check if the table is present in the configuration
    * @param tableName
    * @param idHolder
    * @return
    */
   public static Boolean ignoreTableName(String tableName, IDHolder idHolder, ConfigurationsHolder configurationsHolder)
   {
      // A null tableName throws inside getTrimmedLowerCaseValue and ends here as false. This also
      // happens when no IGNORE_TABLE_COLUMN_NAMES configuration of the expected type exists.
      try
      {
         tableName = getTrimmedLowerCaseValue(tableName);
         Configuration configObj = configurationsHolder.getConfiguration(ConfigurationType.IGNORE_TABLE_COLUMN_NAMES);
         if (configObj instanceof IgnoreTableColumnNames ignoreTableColumnNamesConfig)
         {
            // A match by id or by normalized name is enough. The name lookup only hits keys stored
            // trimmed and lower-cased.
            return ignoreTableColumnNamesConfig.getIgnoredTableIds().contains(idHolder) || ignoreTableColumnNamesConfig.getIgnoredTableNames().containsKey(tableName);
         }
      }
      catch (Exception e)
      {
         LOGGER.log(Level.SEVERE, "Exception occurred while checking if the table is present in the ignoreTableColumnName configurations", e);
      }
      return Boolean.FALSE;
   }
   
   /**
    * This method is used to check if the column is present in the configuration
    * @param columnName
    * @param idHolder
    * @return
    */
   public static Boolean ignoreColumnName(String columnName, IDHolder idHolder, ConfigurationsHolder configurationsHolder)
   {
      try
      {
         columnName = getTrimmedLowerCaseValue(columnName);
         Configuration configObj = configurationsHolder.getConfiguration(ConfigurationType.IGNORE_TABLE_COLUMN_NAMES);
         if (configObj instanceof IgnoreTableColumnNames ignoreTableColumnNamesConfig)
         {
            return ignoreTableColumnNamesConfig.getIgnoredColumnIds().contains(idHolder) || ignoreTableColumnNamesConfig.getIgnoredColumnNames().containsKey(columnName);
         }
      }
      catch (Exception e)
      {
         LOGGER.log(Level.SEVERE, "Exception occurred while checking if the column is present in the ignoreTableColumnName configurations", e);
      }
      return Boolean.FALSE;
   }
   
   /**
    * This method is used to get the synonyms of the table from the configuration
    * @param tableName
    * @param idHolder
    * @return
    */
   public static Set<String> getTableSynonyms(String tableName, IDHolder idHolder, ConfigurationsHolder configurationsHolder)
   {
      // HashSet removes synonyms found by both id and name and does not keep their order.
      Set<String> tableSynonyms = new HashSet<>();
      try
      {
         tableName = getTrimmedLowerCaseValue(tableName);
         Configuration configObj = configurationsHolder.getConfiguration(ConfigurationType.IGNORE_TABLE_COLUMN_NAMES);
         if (!(configObj instanceof IgnoreTableColumnNames ignoreTableColumnNamesConfig))
         {
            return tableSynonyms;
         }
         Set<String> aliasNameById = ignoreTableColumnNamesConfig.getAliasName(idHolder);
         // The ignored-table-names map doubles as the synonym source: its value for a name is that
         // table's alias set.
         Set<String> aliasNameByName = ignoreTableColumnNamesConfig.getIgnoredTableNames().get(tableName);
         if (aliasNameById != null)
         {
            tableSynonyms.addAll(aliasNameById);
         }
         if (aliasNameByName != null)
         {
            tableSynonyms.addAll(aliasNameByName);
         }
      }
      catch (Exception e)
      {
         LOGGER.log(Level.SEVERE, "Exception occurred while fetching the synonyms present in the ignoreTableColumnName configurations", e);
      }
      return tableSynonyms;
   }
   
   /**
    * This method is used to get the synonyms of the column from the configuration
    * @param columnName
    * @param idHolder
    * @return
    */
   public static Set<String> getColumnSynonyms(String columnName, IDHolder idHolder, ConfigurationsHolder configurationsHolder)
   {
      Set<String> columnSynonyms = new HashSet<>();
      try
      {
         columnName = getTrimmedLowerCaseValue(columnName);
         Configuration configObj = configurationsHolder.getConfiguration(ConfigurationType.IGNORE_TABLE_COLUMN_NAMES);
         if (!(configObj instanceof IgnoreTableColumnNames ignoreTableColumnNamesConfig))
         {
            return columnSynonyms;
         }
         Set<String> aliasNameById = ignoreTableColumnNamesConfig.getAliasName(idHolder);
         Set<String> aliasNameByName = ignoreTableColumnNamesConfig.getIgnoredColumnNames().get(columnName);
         if (aliasNameById != null)
         {
             columnSynonyms.addAll(aliasNameById);
         }
         if (aliasNameByName != null)
         {
            columnSynonyms.addAll(aliasNameByName);
         }
      }
      catch (Exception e)
      {
         LOGGER.log(Level.SEVERE, "Exception occurred while fetching the synonyms present in the ignoreTableColumnName configurations", e);
      }   
      return columnSynonyms;
   }
   
   /**
    * This API returns a Map, where each key is an top-level data (example: Mike) in the IgnoreData configuration, associated with its synonyms retrieved based on the given idHolder
    * @param idHolder
    * @param dbDetails
    * @return
    */
   public static Map<String, Set<String>> getDataVsSynonyms(IDHolder idHolder, DBDetails dbDetails)
   {
      // Unlike the other methods, this does not normalize any input, since the lookup is by
      // idHolder alone.
      try
      {
         DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
         ConfigurationsHolder configurationsHolder = nlpDataModel.getConfigurations();
         Configuration configObj = configurationsHolder.getConfiguration(ConfigurationType.IGNORE_DATA);
         if (configObj instanceof IgnoreData ignoreDataConfig)
         {
            Map<String, Set<String>> ignoredDataVsSynonymsMap = ignoreDataConfig.getIgnoredDataVsSynonyms(idHolder);
            return ignoredDataVsSynonymsMap;
         }
      }
      catch (Exception e)
      {
         LOGGER.log(Level.SEVERE, "Exception occurred while fetching the data synonyms present in the ignoreData configurations for IDHolder: {0}, Exceptions: {1}", new Object[]{idHolder, e});
      }
      // A fresh mutable map is returned on failure or when no IgnoreData configuration exists.
      return new HashMap<>();
   }
   
   /**
    * This method is used to check if the data is present in the configuration for the given idHolder
    * @param orgData
    * @param idHolder
    * @return
    */
   public static Boolean ignoreData(String orgData, IDHolder idHolder, DBDetails dbDetails)
   {
      try
      {
         // A null orgData throws here and is reported as not ignored.
         orgData = getTrimmedLowerCaseValue(orgData);
         DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
         ConfigurationsHolder configurationsHolder = nlpDataModel.getConfigurations();
         Configuration configObj = configurationsHolder.getConfiguration(ConfigurationType.IGNORE_DATA);
         if (configObj instanceof IgnoreData ignoreDataConfig)
         {
            // The id-scoped entry is checked first, then the workspace-wide one; either match
            // ignores the value.
            return ignoreDataConfig.isDataIgnored(orgData, idHolder) || ignoreDataConfig.isDataIgnored(orgData);
         }
      }
      catch (Exception e)
      {
         LOGGER.log(Level.SEVERE, "Exception occurred while checking if the data ignored is present in the ignoreData configurations for IDHolder: {0}, Exceptions: {1}", new Object[]{idHolder, e});
      }
      return Boolean.FALSE;
   }
   
   /**
    * This method is used to get the synonyms of the data from the configuration for the given idHolder
    * @param orgData
    * @param idHolder
    * @param dbDetails
    * @return
    */
   public static Set<String> getDataSynonyms(String orgData, IDHolder idHolder, DBDetails dbDetails)
   {
      Set<String> dataSynonyms = new HashSet<>();
      try
      {
         orgData = getTrimmedLowerCaseValue(orgData);
         DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
         ConfigurationsHolder configurationsHolder = nlpDataModel.getConfigurations();
         Configuration configObj = configurationsHolder.getConfiguration(ConfigurationType.IGNORE_DATA);
         if (!(configObj instanceof IgnoreData ignoreDataConfig))
         {
            return dataSynonyms;
         }
         // If either lookup returns null, addAll throws, and the exception is caught. The method
         // then returns whatever was added before that point.
         Set<String> synonymsByTableColumn = ignoreDataConfig.getTableColumnLevelSynonyms(orgData, idHolder);
         Set<String> synonymsByWorkspace = ignoreDataConfig.getWorkspaceLevelSynonyms(orgData);
         dataSynonyms.addAll(synonymsByTableColumn);
         dataSynonyms.addAll(synonymsByWorkspace);
      }
      catch (Exception e)
      {
         LOGGER.log(Level.SEVERE, "Exception occurred while fetching the data synonyms present in the ignoreData configurations for IDHolder: {0}, Exceptions: {1}", new Object[]{idHolder, e});
      }
      return dataSynonyms;
   }
   
   /**
    * This method is used to filter the data that is configured to ignored for the given idholder
    * @param distinctData
    * @param idHolder
    * @param dbDetails
    * @return
    */
   public static String[] filterIgnoredData(String[] distinctData, IDHolder idHolder, DBDetails dbDetails)
   {
      // LinkedHashSet keeps first-seen order and drops exact duplicates of the original,
      // unnormalized strings. For example, {"Mike", "mike", "Mike"} with nothing ignored gives
      // {"Mike", "mike"}.
      Set<String> orgDistinctDataSet = new LinkedHashSet<>();
      if (distinctData != null)
      {
         for (String orgData : distinctData)
         {
            // Each element looks up the NLP database and its configuration again. A null element
            // is reported as not ignored, so it is kept.
            if (!ignoreData(orgData, idHolder, dbDetails))
            {
               orgDistinctDataSet.add(orgData);
            }
         }
      }
      // A null distinctData gives an empty array.
      return orgDistinctDataSet.toArray(new String[orgDistinctDataSet.size()]);
   }
   
   /**
    * Example: "  Mike " becomes "mike". A null value throws NullPointerException, and every caller
    * here turns that into its fallback result.
    */
   public static String getTrimmedLowerCaseValue(String value)
   {
      return value.trim().toLowerCase();
   }
}
