/*
 * Static lookups over the NLP data model that DataModelHandler returns for a DBDetails: they turn
 * cluster, table and column IDs into MetaDataInfo objects, names, JSON summaries and match
 * results. Most methods follow the same path. They fetch the model and branch on whether it is an
 * NLPDataBase, from which a cluster is picked by ID, or a single NLPCluster. They then ask
 * DataModelUtil for a column's permitted operations and build a MetaDataInfo only when that answer
 * is non-null, copying the allowed functions onto it. Candidate lists are then either ranked by
 * RankingEngineAPI or sorted by cluster, table and column ID. Two results are cached per thread in
 * NLPThreadLocal, under keys that include the DBDetails thread-local key: dictionary spans and
 * column-type candidates.
 */
package com.zoho.nlp.datamodel;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.chartarchive.ChartArchiveAPI;
import com.zoho.nlp.analytics.chartarchive.dataholder.ChartArchiveDataHolder;
import com.zoho.nlp.analytics.permission.NLPColumnWithProp;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.graph.DBGraphModel;
import com.zoho.nlp.datamodel.meta.ColumnPriority;
import com.zoho.nlp.datamodel.meta.DBMetaFactory;
import com.zoho.nlp.datamodel.meta.DBMetaInterface;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.datamodel.meta.TablePriority;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.interpreter.NLPInterpreter;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.ColumnWrapper;
import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;
import com.zoho.nlp.matchfinder.NLPEntityMatchFinder;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictionary;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaIDHolder;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchFinder;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.dbmeta.MetaMatch;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.matchfinder.ranking.NLPRankStage;
import com.zoho.nlp.ranking.RankingEngineAPI;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.threadlocal.NLPThreadLocalUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.treedatastructure.AbstractIDHolder;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Failures are mostly swallowed: many methods log at SEVERE and return null or an empty array, so
 * callers must read null as unknown or not permitted. The methods declared with throws Exception
 * let errors reach the caller instead.
 */
public class DataModelAPI {
    private static final Logger LOGGER = Logger.getLogger(DataModelAPI.class.getName());
    /**
     * Passes TRUE for both restriction flags that are handed on to DataModelUtil, the same values
     * the other lookups in this class use.
     */
    public static MetaDataInfo getMetaDataInfo(DBDetails dBDetails, Long clusterID, Long tableID, Long columnID) {
        return getMetaDataInfo(dBDetails, clusterID, tableID, columnID, Boolean.TRUE, Boolean.TRUE);
    }
    /**
     * Returns null in three cases a caller cannot tell apart: no cluster ID, a column the
     * permission check rejects, or any exception while resolving, which is logged. When the
     * thread-local attribute THREADLOCAL_KEY_CONV_ACTION_SKILL is present, the permission check is
     * skipped and the result is built with all functions eligible and no allowed-operation list.
     */
    public static MetaDataInfo getMetaDataInfo(DBDetails dBDetails, Long clusterID, Long tableID, Long columnID, Boolean restrictCluster, Boolean restrictBlacklistedInfo) {
        try {
            if(clusterID == null) {
                LOGGER.log(Level.WARNING, "No cluster information");
                return null;
            }
            NLPCluster nlpCluster = null;
            // An NLPDataBase supplies the cluster by ID, while an NLPCluster model is used
            // whatever clusterID says; for any other model type nlpCluster stays null.
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            if (nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase) nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterID);
            } else if (nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster) nlpDataModel;
            }
            // A null cluster makes this call throw, and the catch below turns that into a logged
            // null result. A null table is only logged and is still passed on to MetaDataInfo.
            NLPTable nlpTable = nlpCluster.getTable(tableID);
            if (nlpTable == null) {
                LOGGER.log(Level.INFO, "nlpTable is null, Table ID - {0}", new Object[] {tableID});
            }
            MetaDataInfo mdi = null;
            // This check must come before the permission check: while the attribute is present the
            // column is returned even if DataModelUtil would reject it.
            if (NLPThreadLocal.hasAttribute("THREADLOCAL_KEY_CONV_ACTION_SKILL")) { //No i18n
                mdi = new MetaDataInfo(nlpTable, columnID, clusterID, true);
                return mdi;
            }

            // A null answer means the column is not permitted under the two restriction flags;
            // with a null columnID the check is made at table level. The method then returns null
            // without logging.
            NLPColumnWithProp nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(new IDHolder(clusterID,tableID,columnID), restrictCluster, restrictBlacklistedInfo, dBDetails);
            if(nlpColWithProp == null) {
                return null;
            }
            // The all-functions flag and the allowed list together drive
            // isOperationAllowedOnMetaDataInfo: the flag grants every operation, and otherwise
            // only listed functions pass.
            mdi = new MetaDataInfo(nlpTable, columnID, clusterID, nlpColWithProp.areAllFunctionsEligible());
            mdi.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
            return mdi;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding meta candidate", e);
        }
        return null;
    }
    /**
     * Never returns null: every early exit and the exception path return an array, possibly empty.
     * The start table itself is not in the result. Parents come first, then children, each only if
     * it passes the table-level check. A table that is both parent and child is listed twice, once
     * per pass.
     */
    public static MetaDataInfo[] getAllowedParentAndChildMetaDataInfo(DBDetails dBDetails, Long clusterId, Long tableID) {
        ArrayList<MetaDataInfo> parentAndChildMetaDataInfoArr = new ArrayList<>();
        try {
            if(clusterId == null) {
                LOGGER.log(Level.SEVERE, "No cluster information");
                return parentAndChildMetaDataInfoArr.toArray(new MetaDataInfo[parentAndChildMetaDataInfoArr.size()]);
            }
            NLPCluster nlpCluster = null;
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            if (nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase) nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterId);
            } else if (nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster) nlpDataModel;
            }
            NLPTable nlpTable = nlpCluster.getTable(tableID);
            if (nlpTable == null) {
                LOGGER.log(Level.INFO, "nlpTable is null, Table ID - {0}", new Object[] {tableID});
                return parentAndChildMetaDataInfoArr.toArray(new MetaDataInfo[parentAndChildMetaDataInfoArr.size()]);
            }
            // The start table must itself pass the table-level check, made with a null column ID;
            // if it fails, no neighbour is examined.
            NLPColumnWithProp nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(new IDHolder(clusterId,tableID,null), Boolean.TRUE, Boolean.TRUE, dBDetails);
            if(nlpColWithProp == null) {
                return parentAndChildMetaDataInfoArr.toArray(new MetaDataInfo[parentAndChildMetaDataInfoArr.size()]);
            }

            // parent tables
            Set<NLPTable> parentTablesArr = nlpTable.getParentTables(Boolean.TRUE);
            for (NLPTable currentNLPTable : parentTablesArr) {
                IDHolder currentTableIdHolder = new IDHolder(clusterId, currentNLPTable.getTableID(), null);
                NLPColumnWithProp currentNlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(currentTableIdHolder, Boolean.TRUE, Boolean.TRUE, dBDetails);
                if (currentNlpColWithProp != null) {
                    // These entries are table-level: the column ID is null, so consumers must not
                    // expect a column on them.
                    MetaDataInfo mdi = new MetaDataInfo(currentNLPTable, null, clusterId, currentNlpColWithProp.areAllFunctionsEligible());
                    mdi.setAllowedOperations(currentNlpColWithProp.getAllowedFunctions());
                    parentAndChildMetaDataInfoArr.add(mdi);
                }
            }

            // child tables
            Set<NLPTable> childTablesArr = nlpTable.getChildTables(Boolean.TRUE);
            for (NLPTable currentNLPTable : childTablesArr) {
                IDHolder currentTableIdHolder = new IDHolder(clusterId, currentNLPTable.getTableID(), null);
                NLPColumnWithProp currentNlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(currentTableIdHolder, Boolean.TRUE, Boolean.TRUE, dBDetails);
                if (currentNlpColWithProp != null) {
                    MetaDataInfo mdi = new MetaDataInfo(currentNLPTable, null, clusterId, currentNlpColWithProp.areAllFunctionsEligible());
                    mdi.setAllowedOperations(currentNlpColWithProp.getAllowedFunctions());
                    parentAndChildMetaDataInfoArr.add(mdi);
                }
            }
            
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding meta candidate", e);
        }
        return parentAndChildMetaDataInfoArr.toArray(new MetaDataInfo[parentAndChildMetaDataInfoArr.size()]);
    }

    // to be used only by system admin apis. Do not use for any user specific application
    public static MetaDataInfo getMetaDataInfoWithoutPermission(DBDetails dBDetails, Long clusterID, Long tableID, Long columnID) {
        try {
            if(clusterID == null) {
                LOGGER.log(Level.WARNING, "No cluster information");
                return null;
            }
            NLPCluster nlpCluster = null;
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            if (nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase) nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterID);
            } else if (nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster) nlpDataModel;
            }
           
            NLPTable nlpTable = nlpCluster.getTable(tableID);
            MetaDataInfo mdi = new MetaDataInfo(nlpTable, columnID, clusterID, Boolean.TRUE);
            return mdi;
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding meta candidate", e);
        }
        return null;
    }


    /**
     * Checks permission before touching the model, so a rejected ID returns null without resolving
     * its table. The ID holder supplies the cluster ID stored on the result in both branches; with
     * an NLPCluster model that ID is not used to pick the cluster.
     */
    public static MetaDataInfo getMetaDataInformationFromIDHolder (IDHolder idHolder, DBDetails dBDetails) {
		try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            MetaDataInfo result = null;
            NLPColumnWithProp nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(idHolder, Boolean.TRUE, Boolean.TRUE, dBDetails);
            if(nlpColWithProp != null) {
                if (nlpDataModel instanceof NLPDataBase) {
                    NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
                    NLPTable nlpTable = nlpDatabase.getCluster(idHolder.getClusterID()).getTable(idHolder.getTableID());
                    result = new MetaDataInfo(nlpTable, idHolder.getColumnID(), idHolder.getClusterID(), nlpColWithProp.areAllFunctionsEligible());
                } else if (nlpDataModel instanceof NLPCluster) {
                    NLPCluster nlpCluster = (NLPCluster)nlpDataModel;
                    NLPTable nlpTable = nlpCluster.getTable(idHolder.getTableID());
                    result = new MetaDataInfo(nlpTable, idHolder.getColumnID(), idHolder.getClusterID(), nlpColWithProp.areAllFunctionsEligible());
                }
               
                if(result != null) {
                    result.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                }
            }
            
            return result;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding meta candidate", e);
        }
        
        return null;
    }

    /**
     * Each ID is checked on its own, and rejected ones are dropped without logging. Example: three
     * IDs of which one is rejected give two entries, which are then ranked or, with rankResults
     * false, sorted, so (2,1,4) and (1,3,null) come out as (1,3,null), (2,1,4). Any exception,
     * including unboxing a null rankResults, gives an empty array.
     */
    public static MetaDataInfo[] getMetaCandidates(Set<IDHolder> idHolderSet, Boolean rankResults, DBDetails dBDetails) {
        try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            List<MetaDataInfo> results = new ArrayList<MetaDataInfo>();
            for(IDHolder idHolder : idHolderSet) {
                NLPColumnWithProp nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(idHolder, Boolean.TRUE, Boolean.TRUE, dBDetails);
                if(nlpColWithProp != null) {
                    if (nlpDataModel instanceof NLPDataBase) {
                        NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
                        NLPTable nlpTable = nlpDatabase.getCluster(idHolder.getClusterID()).getTable(idHolder.getTableID());
                        MetaDataInfo metaDataInfo = new MetaDataInfo(nlpTable, idHolder.getColumnID(), idHolder.getClusterID(), nlpColWithProp.areAllFunctionsEligible());
                        metaDataInfo.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                        results.add(metaDataInfo);
                    } else if (nlpDataModel instanceof NLPCluster) {
                        NLPCluster nlpCluster = (NLPCluster)nlpDataModel;
                        NLPTable nlpTable = nlpCluster.getTable(idHolder.getTableID());
                        MetaDataInfo metaDataInfo = new MetaDataInfo(nlpTable, idHolder.getColumnID(), idHolder.getClusterID(), nlpColWithProp.areAllFunctionsEligible());
                        metaDataInfo.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                        results.add(metaDataInfo);
                    }
                }
            }
            MetaDataInfo[] resultArr = results.toArray(new MetaDataInfo[results.size()]);
            if(rankResults == true) {
                resultArr = RankingEngineAPI.getRankedSuggestions(resultArr, null, null, null, dBDetails);
            }
            else {
                // The sort reorders only the array built just above, so no caller data is affected
                // here.
                resultArr = getSortedMetaDataInformation(resultArr);
            }

            return resultArr;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding meta candidates", e);
        }
        return new MetaDataInfo[0];
    }

    /**
     * Builds a DBMetaDictionary over the tokens and returns its spans with every ID removed for
     * which DataModelHandler.isPermitted is false. The filtered result is cached per thread, so a
     * repeat call with the same tokens, flags and DBDetails returns the same object without
     * rebuilding the trie or checking permissions again. Returns null on failure. The elapsed time
     * is logged in every case, cache hits included.
     */
    public static DBMetaDictSpan getDictionarySpans(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming, DBDetails dBDetails) {
        final long startTime = System.currentTimeMillis();
        try {
            // Tokens are cleaned before the key is built, so raw tokens that clean to the same
            // strings share one cache entry, e.g. customer's and customers.
            String[] metaTokens = preProcessTokens(tokens);
            String metaDictKey = getDBMetaDictKey(metaTokens, doFuzzyMatch, doStemming, dBDetails);
            String dbMetaDictSpanKey = NLPThreadLocalUtil.getDBMetaDictThreadLocalKey(metaDictKey);
            Object cachedDBMetaDictSpan = NLPThreadLocal.getAttribute(dbMetaDictSpanKey);
            // The instanceof test also rejects null, and it skips any unrelated object stored
            // under the same key.
            if (cachedDBMetaDictSpan != null && cachedDBMetaDictSpan instanceof DBMetaDictSpan) {
                return (DBMetaDictSpan) cachedDBMetaDictSpan;
            }
            // With fuzzy matching off the dictionary gets edit distance 0. doFuzzyMatch must not
            // be null: unboxing it would throw into the catch and give null.
            int editDistance = 0;
            if (doFuzzyMatch) {
                editDistance = DataModelUtil.getEditDistanceForFuzzyMatch();
            }
            DBMetaInterface dbMetaImpl = DBMetaFactory.getDBMetaImpl();
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            DBMetaDictionary trieDictionary = new DBMetaDictionary(metaTokens,
                    nlpDataModel.getTableColumnMatchFinderModel(), nlpDataModel.getAllClusters().keySet(),dbMetaImpl,doStemming, editDistance, dBDetails);
            DBMetaDictSpan dictSpan = trieDictionary.getDictSpan();
            DBMetaDictSpan permittedDictSpan = new DBMetaDictSpan();

            // Each span's categories are rebuilt rather than edited, so the span from the trie is
            // left as it was and only the new DBMetaDictSpan holds filtered IDs.
            Map<Span, List<DBMetaDictSpanCategory>> dictSpanCategoryMap = dictSpan.getSpanMetaDictSpanCategoryMap();
            for (Map.Entry dictSpanCategoryObj : dictSpanCategoryMap.entrySet()) {
                Span span = (Span) dictSpanCategoryObj.getKey();
                List<DBMetaDictSpanCategory> dBMetaDictSpanCategoryList = (List<DBMetaDictSpanCategory>) dictSpanCategoryObj.getValue();
                List<DBMetaDictSpanCategory> permittedDBMetaDictSpanCategoryList = new ArrayList<>();
                for (int i = 0; i < dBMetaDictSpanCategoryList.size(); i++) {
                   DBMetaDictSpanCategory  dBMetaDictSpanCategory = dBMetaDictSpanCategoryList.get(i);
                   Set<AbstractIDHolder> idHolderSet = dBMetaDictSpanCategory.getIDs();
                   Set<AbstractIDHolder> permittedIdHolderSet = new HashSet<>();
                    for(AbstractIDHolder iDHolder: idHolderSet) {
                        // Only DBMetaIDHolder entries can be checked, because the permission test
                        // needs their inner IDHolder; any other kind is logged and left out of the
                        // result.
                        if(iDHolder instanceof DBMetaIDHolder) {
                            DBMetaIDHolder metaIdHolder = (DBMetaIDHolder) iDHolder;
                            if(DataModelHandler.isPermitted(metaIdHolder.getIDHolder(), dBDetails)){
                                permittedIdHolderSet.add(iDHolder);
                            }
                        }
                        else {
                            LOGGER.log(Level.SEVERE, "Unknown IdHolder Instance found in Meta Dictionary Matches {0}", new Object[]{iDHolder.getClass().getName()});
                        }
                    }
                    // A category whose IDs were all rejected is dropped, and a span with no
                    // surviving category is never added to permittedDictSpan.
                    if(!permittedIdHolderSet.isEmpty()) {
                        // The copy keeps the stage, match type, span and ordering flag of the
                        // original category, so downstream code sees the same classification with
                        // fewer IDs.
                        DBMetaDictSpanCategory permittedDBMetaDictSpanCategory = new DBMetaDictSpanCategory (dBMetaDictSpanCategory.getMetaMatchStage(), dBMetaDictSpanCategory.getDictMatchType(), dBMetaDictSpanCategory.getSpan(), dBMetaDictSpanCategory.isOrdered());
                        for (AbstractIDHolder permittedIDHolder: permittedIdHolderSet) {
                            permittedDBMetaDictSpanCategory.addID(permittedIDHolder);
                        }
                        permittedDBMetaDictSpanCategoryList.add(permittedDBMetaDictSpanCategory);
                    }
                }
                for (DBMetaDictSpanCategory dBMetaDictSpanCategory : permittedDBMetaDictSpanCategoryList) {
                    permittedDictSpan.addDictSpanCategory(span, dBMetaDictSpanCategory);
                }
            }
            // Caching after filtering means the permission outcome is reused for as long as the
            // attribute lives on this thread. A failed build is not cached, so the next call tries
            // again.
            NLPThreadLocal.setAttribute(dbMetaDictSpanKey, permittedDictSpan);
            return permittedDictSpan;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding DBMetaDictSpan ", e);
        }  finally {
            final long endTime = System.currentTimeMillis();
            final long timeTaken = endTime - startTime;
            LOGGER.log(Level.INFO, "Module Time taken to get meta dictionary spans using Trie: {0} ms", timeTaken);
        }
        return null;
    }

    /**
     * Removes every apostrophe from a token only when the token contains one but neither starts
     * nor ends with one. Examples: customer's becomes customers and o'neil's becomes oneils, while
     * 'abc', abc' and 'abc stay as they are. The input array is not modified; a null token would
     * throw.
     */
    private static String[] preProcessTokens(String[] tokens) {
        String[] metaTokens = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            metaTokens[i] = tokens[i];
            if ((!tokens[i].startsWith("'")) && (!tokens[i].endsWith("'")) && tokens[i].contains("'")){               //No i18n
                metaTokens[i] = metaTokens[i].replaceAll("'","");            //No i18n
            }
        }
        return metaTokens;
    }

    /**
     * The DBDetails thread-local key is appended so spans computed for one DBDetails are never
     * served for another on the same thread. The Boolean flags are joined as text, so a null flag
     * appears as the word null.
     */
    public static String getDBMetaDictKey(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming, DBDetails dBDetails) {
        String tokensInStr = DataModelUtil.concatStrValues(tokens);
        return "metaDict token"+tokensInStr+" doFuzzyMatch"+doFuzzyMatch+" doStemming"+doStemming+dBDetails.getThreadLocalKey(); //No i18n
    }

    /**
     * Resolves the cluster the same way getMetaDataInfo does and lets the configured
     * NLPInterpreter derive the relational information. Returns null on a missing cluster ID or
     * any failure.
     */
    public static RelationalInformation getRelationalInformation(EntityInfo[] entityInfoArr, DBDetails dBDetails, Long clusterID) {
        try {
            if(clusterID == null) {
                LOGGER.log(Level.WARNING, "Rel Info cannot be provided without cluster information");
                return null;
            }
            NLPCluster nlpCluster = null;
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            if (nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase) nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterID);
            } else if (nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster) nlpDataModel;
            }
            NLPInterpreter nlpInterpreter = NLPUtil.getNLPInterpreterImpl();
            return nlpInterpreter.getRelationalInformation(entityInfoArr, nlpCluster);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured getRelationalInformation", e);
            return null;
        }
    }

    /**
     * Makes the same interpreter call as the array overload, using the entity info array held by
     * the combination and the resolved cluster.
     */
    public static RelationalInformation getRelationalInformation(MapperCombination mapperCombination, MetaDataInfo metaDataInformation, String nerType, DBDetails dBDetails, Long clusterID) {
        try {
            if(clusterID == null) {
                LOGGER.log(Level.WARNING, "Rel Info cannot be provided without cluster information");
                return null;
            }
            NLPCluster nlpCluster = null;
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            if (nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase) nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterID);
            } else if (nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster) nlpDataModel;
            }
            NLPInterpreter nlpInterpreter = NLPUtil.getNLPInterpreterImpl();
            return nlpInterpreter.getRelationalInformation(mapperCombination.getEntityInfoArr(), nlpCluster);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured getRelationalInformation", e);
            return null;
        }
    }

    /**
     * A DB table name can map to several IDs, so an array is returned. Returns null when the model
     * is of neither known type or the lookup throws.
     */
    public static IDHolder[] getTblIDFromDBTblName(String tableDBName, DBDetails dBDetails) {
        try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            if (nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase) nlpDataModel;
                Set<IDHolder> idHolders = nlpDatabase.getTblDBNameVSTblID().getVal(tableDBName);
                return idHolders.toArray(new IDHolder[0]);
            } else if (nlpDataModel instanceof NLPCluster) {
                NLPCluster nlpCluster = (NLPCluster) nlpDataModel;
                Set<IDHolder> idHolders = nlpCluster.getTblDBNameVSTblID().getVal(tableDBName);
                return idHolders.toArray(new IDHolder[0]);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured", e);
        }
        return null;
    }

    /**
     * The column part is cleared before the reverse lookup, so a column-level ID such as (1,2,9)
     * is looked up as (1,2,null) and still finds its table's DB name.
     */
    public static String getDBTblNameFromTblID(IDHolder tblID, DBDetails dBDetails) {
        try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            if (nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase) nlpDataModel;
                return nlpDatabase.getTblDBNameVSTblID().getKey(new IDHolder(tblID.getClusterID(), tblID.getTableID(), null));
            } else if (nlpDataModel instanceof NLPCluster) {
                NLPCluster nlpCluster = (NLPCluster) nlpDataModel;
                return nlpCluster.getTblDBNameVSTblID().getKey(new IDHolder(tblID.getClusterID(), tblID.getTableID(), null));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured", e);
        }
        return null;
    }

    /**
     * Walks cluster, table and column in turn; a level that cannot be resolved ends in a logged
     * null result.
     */
    public static String getDBColumnName(IDHolder colID, DBDetails dBDetails) {
        try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            if (nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase) nlpDataModel;
                NLPCluster nlpCluster = nlpDatabase.getCluster(colID.getClusterID());
                NLPTable nlpTable = nlpCluster.getTable(colID.getTableID());
                NLPColumn nlpColumn = nlpTable.getColumn(colID.getColumnID());
                return nlpColumn.getDBColName();
            } else if (nlpDataModel instanceof NLPCluster) {
                NLPCluster nlpCluster = (NLPCluster) nlpDataModel;
                NLPTable nlpTable = nlpCluster.getTable(colID.getTableID());
                NLPColumn nlpColumn = nlpTable.getColumn(colID.getColumnID());
                return nlpColumn.getDBColName();
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured", e);
        }
        return null;
    }

    public static Boolean isRemoteDB(DBDetails dbDetails) {
        return false;
    }

    /**
     * Returns Boolean, not boolean: null means the column could not be resolved or is not
     * permitted, which is different from false.
     */
    public static Boolean isDateColLong(IDHolder idHolder, DBDetails dBDetails) {
        try {
            MetaDataInfo metaDataInfo = getMetaDataInfo(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());

            if(metaDataInfo == null) {
                return null;
            }
            return metaDataInfo.isLongDate();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured", e);
        }
        return null;
    }

   /**
    * Returns null when no model exists for these details or fetching it fails.
    */
   public static DBGraphModel getGraphModel(DBDetails dBDetails) {
       try {
           DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
           if (nlpDataModel == null) {
               return null;
           }
           DBGraphModel dBGraphModel = nlpDataModel.getDBGraphModel();
           return dBGraphModel;
       } catch (Exception e) {
           LOGGER.log(Level.SEVERE, "Exception occured while finding meta candidate", e);
       }
       return null;
   }

	/**
	 * Goes through the permission-checked getMetaDataInfo, so a rejected column gives null just as
	 * an unknown one does.
	 */
	public static String getDateFormat(IDHolder idHolder, DBDetails dBDetails) {
		try {
			MetaDataInfo metaDataInfo = getMetaDataInfo(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
			if (metaDataInfo == null) {
				return null;
			} 
			String dateFormat = metaDataInfo.getDateFormat();
			return dateFormat;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured", e);
		}
		return null;
	}

    /**
     * Never ranks: the result is always sorted by cluster, table and column ID.
     */
    public static MetaDataInfo[] getMetaCandidates(Set<IDHolder> idHolderSet, DBDetails dBDetails) {
        MetaDataInfo[] metaDataInfoArr = getMetaCandidates(idHolderSet, Boolean.FALSE, dBDetails);
        return metaDataInfoArr;
    }

    public static MetaDataInfo[] getDefaultMetaCandidatesByType(DBDetails dBDetails, Boolean rankResults, DefaultType defaultType) throws Exception{
        return getDefaultMetaCandidatesByType(dBDetails, rankResults, defaultType, null);
    }

    /**
     * Unlike most lookups here, errors propagate to the caller. Columns come from the model's
     * default-type map, and a type with no entry yields an empty result. With an NLPDataBase and a
     * clusterID, IDs from other clusters are skipped, e.g. clusterID 5 keeps (5,1,2) and drops
     * (6,1,2); without a clusterID every permitted ID is kept.
     */
    public static MetaDataInfo[] getDefaultMetaCandidatesByType(DBDetails dBDetails, Boolean rankResults, DefaultType defaultType, Long clusterID) throws Exception {
        List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
        Long currentClusterId;
        Long tableID;
        Long columnID;
        NLPColumnWithProp nlpColWithProp;

        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);

        List<IDHolder> nlpIDsForColumns = nlpDataModel.getDefaultTypeWiseNLPIDMap().get(defaultType);

        if (nlpIDsForColumns != null) {
            for(IDHolder ids: nlpIDsForColumns) {
                nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(ids, Boolean.TRUE, Boolean.TRUE, dBDetails);
                if(nlpColWithProp != null) {
                    if (nlpDataModel instanceof NLPDataBase) {
                        NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
                        if (clusterID != null) {
                            Long matchClusterID = ids.getClusterID();
                            if (!matchClusterID.equals(clusterID)) {
                                continue;
                            }
                            tableID = ids.getTableID();
                            columnID = ids.getColumnID();
                            MetaDataInfo metaDataInfo = new MetaDataInfo(nlpDatabase.getCluster(clusterID).getTable(tableID), columnID, clusterID, nlpColWithProp.areAllFunctionsEligible());
                            metaDataInfo.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                            metaDataInfoList.add(metaDataInfo);
                        } else {
                            currentClusterId = ids.getClusterID();
                            tableID = ids.getTableID();
                            columnID = ids.getColumnID();
                            MetaDataInfo metaDataInfo = new MetaDataInfo(nlpDatabase.getCluster(currentClusterId).getTable(tableID), columnID, currentClusterId, nlpColWithProp.areAllFunctionsEligible());
                            metaDataInfo.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                            metaDataInfoList.add(metaDataInfo);
                        }
                    } else if (nlpDataModel instanceof NLPCluster) {
                        NLPCluster nlpCluster = (NLPCluster)nlpDataModel;
                        tableID = ids.getTableID();
                        columnID = ids.getColumnID();
                        MetaDataInfo metaDataInfo = new MetaDataInfo(nlpCluster.getTable(tableID), columnID, clusterID, nlpColWithProp.areAllFunctionsEligible());
                        metaDataInfo.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                        metaDataInfoList.add(metaDataInfo);
                    }
                }
            }
        }
        MetaDataInfo[] resultArr = metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
        // rankResults must be non-null here; there is no catch, so an unboxing failure reaches the
        // caller.
        if(rankResults == true) {
            resultArr = RankingEngineAPI.getRankedSuggestions(resultArr, null, null, null, dBDetails);
        } else {
            resultArr = getSortedMetaDataInformation(resultArr);
        }

        return resultArr;
    }

    /**
     * Orders entries by cluster ID, then table ID, then column ID, all ascending.
     */
    private static MetaDataInfo[] getSortedMetaDataInformation(MetaDataInfo[] metaDataInformationArray){
        // Arrays.asList is backed by the input array, so the sort also reorders the array passed
        // in; the returned array is a new copy of that sorted order.
        List<MetaDataInfo> metaDataInformationList = Arrays.asList(metaDataInformationArray);
        Collections.sort(metaDataInformationList, new Comparator<MetaDataInfo>() {
            @Override
            public int compare(MetaDataInfo m1, MetaDataInfo m2) {
                int value = m1.getClusterID().compareTo(m2.getClusterID());
                if (value == 0) {
                    value = m1.getTableID().compareTo(m2.getTableID());
                }
                if (value == 0) {
                    Long columnID1 = m1.getColumnID();
                    Long columnID2 = m2.getColumnID();
                    // A null column ID sorts before a non-null one; two nulls are equal, and
                    // Collections.sort, being stable, keeps their input order. Example: (1,2,5),
                    // (1,2,null), (1,1,9) sorts to (1,1,9), (1,2,null), (1,2,5).
                    if (columnID1 != null && columnID2 != null) {
                        value = columnID1.compareTo(columnID2);
                    } else if (columnID1 != columnID2) {
                        value = columnID1 == null ? -1 : 1;
                    }
                }
                return value;
            }
        });

        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    /**
     * Wraps the single type in a set and uses the unranked, cached set overload.
     */
    public static MetaDataInfo[] getMetaCandidatesByType(ColumnType columnType, DBDetails dBDetails, Long... clusterIDs) throws Exception {
        HashSet<ColumnType> columnTypesArr = new HashSet<>();
        columnTypesArr.add(columnType);

        return getMetaCandidatesByType(columnTypesArr, dBDetails, clusterIDs);
    }

    public static MetaDataInfo[] getMetaCandidatesByType(Set<ColumnType> columnTypes, DBDetails dBDetails, Long... clusterIDs) {
        return getMetaCandidatesByType(columnTypes, Boolean.FALSE, dBDetails, clusterIDs);
    }

    /**
     * Column-type lookup with an NLPThreadLocal cache. The key is made from the thread-local key
     * of dBDetails, rankResults, columnTypes.toString() and the requested cluster IDs. A hit returns the very array that was
     * cached earlier, so callers must not reorder or overwrite its elements.
     */
    public static MetaDataInfo[] getMetaCandidatesByType(Set<ColumnType> columnTypes, Boolean rankResults, DBDetails dBDetails, Long... clusterIDs) {
        try {
            MetaDataInfo[] resultArr = null;
            // The cluster IDs go into the key before filtering, so (5,5), (5) and (5,null) are
            // cached separately even though they give the same result. With no IDs the key ends in
            // [] and with a null array it ends in null.
            String threadlocalKey = "DataModelAPIs.getMetaCandidatesByType" + dBDetails.getThreadLocalKey() + "_" + rankResults.toString() + "_" + columnTypes.toString() + "_" + Arrays.toString(clusterIDs);
            Object threadLocalMetaCandidatesObj = NLPThreadLocal.getAttribute(threadlocalKey);
            if (threadLocalMetaCandidatesObj != null) {
                try {
                    // A value of another type under this key makes the cast throw. That is logged,
                    // resultArr stays null, and the fresh result computed below overwrites the
                    // entry.
                    resultArr = (MetaDataInfo[]) threadLocalMetaCandidatesObj;
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Unable to cast getMetaCandidatesByType Object from thread local. Thread local key : {0}", threadlocalKey);     //No i18n
                }
            }
            if (resultArr == null) {
                Long currentClusterID;
                Long tableID;
                Long columnID;
                NLPColumnWithProp nlpColWithProp;

                // Drop null and duplicate cluster IDs
                clusterIDs = getFilteredClusterIds(clusterIDs);

                List<IDHolder> nlpIDsForColumns = new ArrayList<>();
                List<MetaDataInfo> metaDataInformationList = new ArrayList<>();

                DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
                for (ColumnType columnType: columnTypes) {
                    // IDs of all requested types are concatenated. A type missing from the map
                    // makes addAll throw, which ends in the outer catch with an empty array and
                    // nothing cached.
                    nlpIDsForColumns.addAll(nlpDataModel.getColumnTypeWiseNLPIDMap().get(columnType));
                }

                for (IDHolder ids : nlpIDsForColumns) {
                    nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(ids, Boolean.TRUE, Boolean.TRUE, dBDetails);
                    if (nlpColWithProp != null) {
                        if (nlpDataModel instanceof NLPDataBase) {
                            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                            // Each ID is compared with every requested cluster. The duplicate
                            // removal above keeps an ID from being added twice: with (5,5) left
                            // unfiltered, every column of cluster 5 would match both entries.
                            if (clusterIDs != null && clusterIDs.length > 0) {
                                currentClusterID = ids.getClusterID();
                                tableID = ids.getTableID();
                                columnID = ids.getColumnID();

                                for (Long clusterId : clusterIDs) {
                                    if (clusterId.equals(currentClusterID)) {
                                        MetaDataInfo metaDataInfo = new MetaDataInfo(nlpDataBase.getCluster(clusterId).getTable(tableID), columnID, clusterId, nlpColWithProp.areAllFunctionsEligible());
                                        metaDataInfo.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                                        metaDataInformationList.add(metaDataInfo);
                                    }
                                }
                            } else {
                                currentClusterID = ids.getClusterID();
                                tableID = ids.getTableID();
                                columnID = ids.getColumnID();
                                MetaDataInfo metaDataInfo = new MetaDataInfo(nlpDataBase.getCluster(currentClusterID).getTable(tableID), columnID, currentClusterID, nlpColWithProp.areAllFunctionsEligible());
                                metaDataInfo.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                                metaDataInformationList.add(metaDataInfo);
                            }
                        } else if (nlpDataModel instanceof NLPCluster) {
                            NLPCluster nlpCluster = (NLPCluster) nlpDataModel;
                            tableID = ids.getTableID();
                            columnID = ids.getColumnID();
                            if (nlpCluster.getClusterID().equals(ids.getClusterID())) {
                                MetaDataInfo metaDataInfo = new MetaDataInfo(nlpCluster.getTable(tableID), columnID, ids.getClusterID(), nlpColWithProp.areAllFunctionsEligible());
                                metaDataInfo.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                                metaDataInformationList.add(metaDataInfo);
                            }
                        }
                    }
                }

                resultArr = metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
                if (rankResults == true) {
                    resultArr = RankingEngineAPI.getRankedSuggestions(resultArr, null, null, null, dBDetails);
                } else {
                    resultArr = getSortedMetaDataInformation(resultArr);
                }

                // Empty results are cached as well, since an empty array is non-null and counts as
                // a hit on the next call.
                NLPThreadLocal.setAttribute(threadlocalKey, resultArr);
            }
            return resultArr;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured", e);
        }
        return new MetaDataInfo[0];
    }

    public static MetaDataInfo[] getMetaCandidatesByType(Set<ColumnType> columnTypes, DBDetails dBDetails, Long clusterID, Long tableID) throws Exception {
        return getMetaCandidatesByType(columnTypes, Boolean.FALSE, dBDetails, clusterID, tableID);
    }

    /**
     * Looks at one table only and lets getPermittedMetaDataInformation pick the permitted columns
     * whose type is in columnTypes. Returns an empty array on any failure, including a cluster or
     * table that cannot be resolved.
     */
    public static MetaDataInfo[] getMetaCandidatesByType(Set<ColumnType> columnTypes, Boolean rankResults, DBDetails dBDetails, Long clusterID, Long tableID) {
        try {
            
            List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();

            NLPCluster nlpCluster = null;
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            if (nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase) nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterID);
            } else if (nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster) nlpDataModel;
            }
            NLPTable nlpTable = nlpCluster.getTable(tableID);
            metaDataInformationList.addAll(getPermittedMetaDataInformation(nlpTable, columnTypes, dBDetails, clusterID));

            MetaDataInfo[] resultArr = metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
            if(rankResults == true) {
                resultArr = RankingEngineAPI.getRankedSuggestions(resultArr, null, null, null, dBDetails);
            } else {
                resultArr = getSortedMetaDataInformation(resultArr);
            }
            return resultArr;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting metadatainformation", e);
        }
        return new MetaDataInfo[0];
    }
    
    public static MetaDataInfo[] getMetaCandidatesByScalarType(Datatype scalarType, DBDetails dBDetails, Long clusterID, Long tableID) throws Exception{
        Set<Datatype> scalarTypeArr = new HashSet<>();
        scalarTypeArr.add(scalarType);
        return getMetaCandidatesByScalarType(scalarTypeArr,dBDetails,clusterID, tableID);
    }

    /**
     * Neither ranks nor sorts: IDs are gathered in a HashSet, so the result follows that set's
     * iteration order. A scalar type missing from the map makes addAll throw, and with no catch
     * the exception reaches the caller.
     */
    public static MetaDataInfo[] getMetaCandidatesByScalarType(Set<Datatype> scalarTypeArr, DBDetails dBDetails, Long clusterID, Long tableID) throws Exception{
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        Long currentClusterID;
        Long currentTableID;
        Long columnID;
        NLPColumnWithProp nlpColumnWithProp;
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        Set<IDHolder> scalarTypeIDHoldersArr = new HashSet<>();
        for (Datatype scalarType: scalarTypeArr) {
            scalarTypeIDHoldersArr.addAll(nlpDataModel.getScalarTypeWiseNLPIDMap().get(scalarType));
        }

        for (IDHolder idHolder : scalarTypeIDHoldersArr) {
            nlpColumnWithProp = DataModelUtil.getPermittedOperationsForColumn(idHolder, Boolean.TRUE, Boolean.TRUE, dBDetails);
            if (nlpColumnWithProp != null) {
                if (nlpDataModel instanceof NLPDataBase) {
                    NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                    // With clusterID set, an ID must match both cluster and table, and tableID
                    // must be non-null because it is dereferenced. Without clusterID the table ID
                    // alone decides, so a table ID present in several clusters yields entries from
                    // each of them.
                    if (clusterID != null) {
                        currentClusterID = idHolder.getClusterID();
                        currentTableID = idHolder.getTableID();
                        columnID = idHolder.getColumnID();
                        if((clusterID.equals(currentClusterID)) && (tableID.equals(currentTableID))) {
                            MetaDataInfo metaDataInfo = new MetaDataInfo(nlpDataBase.getCluster(clusterID).getTable(tableID), columnID, clusterID, nlpColumnWithProp.areAllFunctionsEligible());
                            metaDataInfo.setAllowedOperations(nlpColumnWithProp.getAllowedFunctions());
                            metaDataInformationList.add(metaDataInfo);
                        }
                    } else {
                        currentClusterID = idHolder.getClusterID();
                        currentTableID = idHolder.getTableID();
                        columnID = idHolder.getColumnID();
                        if (currentTableID.equals(tableID)) {
                            MetaDataInfo metaDataInfo = new MetaDataInfo(nlpDataBase.getCluster(currentClusterID).getTable(tableID), columnID, currentClusterID, nlpColumnWithProp.areAllFunctionsEligible());
                            metaDataInfo.setAllowedOperations(nlpColumnWithProp.getAllowedFunctions());
                            metaDataInformationList.add(metaDataInfo);
                        }
                    }
                } else if (nlpDataModel instanceof NLPCluster) {
                    // The single-cluster branch matches on table ID only and records the clusterID
                    // argument as the result's cluster ID.
                    NLPCluster nlpCluster = (NLPCluster) nlpDataModel;
                    currentTableID = idHolder.getTableID();
                    columnID = idHolder.getColumnID();
                    if (currentTableID.equals(tableID)) {
                        MetaDataInfo metaDataInfo = new MetaDataInfo(nlpCluster.getTable(tableID), columnID, clusterID, nlpColumnWithProp.areAllFunctionsEligible());
                        metaDataInfo.setAllowedOperations(nlpColumnWithProp.getAllowedFunctions());
                        metaDataInformationList.add(metaDataInfo);
                    }
                }
            }
        }

        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    public static MetaDataInfo[] getMetaCandidatesByScalarType(Datatype scalarType, DBDetails dBDetails, Long... clusterIDs) throws Exception{
        Set<Datatype> scalarTypeArr = new HashSet<>();
        scalarTypeArr.add(scalarType);
        return getMetaCandidatesByScalarType(scalarTypeArr,dBDetails,clusterIDs);
    }

    /**
     * Collects the same way as the table overload but filters only by cluster: no table
     * restriction, no ranking and no sorting. Null and duplicate cluster IDs are dropped first,
     * and if none remain every cluster is accepted.
     */
    public static MetaDataInfo[] getMetaCandidatesByScalarType(Set<Datatype> scalarTypeArr, DBDetails dBDetails, Long... clusterIDs) throws Exception{
        Long currentClusterID;
        Long tableID;
        Long columnID;
        NLPColumnWithProp nlpColumnWithProp;

        // Drop null and duplicate cluster IDs
        clusterIDs = getFilteredClusterIds(clusterIDs);

        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        Set<IDHolder> scalarTypeIDHoldersArr = new HashSet<>();
        for (Datatype scalarType: scalarTypeArr) {
            scalarTypeIDHoldersArr.addAll(nlpDataModel.getScalarTypeWiseNLPIDMap().get(scalarType));
        }
        
        for (IDHolder idHolder : scalarTypeIDHoldersArr) {
            nlpColumnWithProp = DataModelUtil.getPermittedOperationsForColumn(idHolder, Boolean.TRUE, Boolean.TRUE, dBDetails);
            if (nlpColumnWithProp != null) {
                if (nlpDataModel instanceof NLPDataBase) {
                    NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                    if (clusterIDs != null && clusterIDs.length > 0) {
                        currentClusterID = idHolder.getClusterID();
                        tableID = idHolder.getTableID();
                        columnID = idHolder.getColumnID();

                        // Because duplicates were removed above, each ID matches at most one
                        // requested cluster and is added at most once.
                        for (Long clusterID : clusterIDs) {
                            if (clusterID.equals(currentClusterID)) {
                                MetaDataInfo metaDataInfo = new MetaDataInfo(nlpDataBase.getCluster(clusterID).getTable(tableID), columnID, clusterID, nlpColumnWithProp.areAllFunctionsEligible());
                                metaDataInfo.setAllowedOperations(nlpColumnWithProp.getAllowedFunctions());
                                metaDataInformationList.add(metaDataInfo);
                            }
                        }
                    } else {
                        currentClusterID = idHolder.getClusterID();
                        tableID = idHolder.getTableID();
                        columnID = idHolder.getColumnID();
                        MetaDataInfo metaDataInfo = new MetaDataInfo(nlpDataBase.getCluster(currentClusterID).getTable(tableID), columnID, currentClusterID, nlpColumnWithProp.areAllFunctionsEligible());
                        metaDataInfo.setAllowedOperations(nlpColumnWithProp.getAllowedFunctions());
                        metaDataInformationList.add(metaDataInfo);
                    }
                } else if (nlpDataModel instanceof NLPCluster) {
                    NLPCluster nlpCluster = (NLPCluster) nlpDataModel;
                    tableID = idHolder.getTableID();
                    columnID = idHolder.getColumnID();
                    MetaDataInfo metaDataInfo = new MetaDataInfo(nlpCluster.getTable(tableID), columnID, idHolder.getClusterID(), nlpColumnWithProp.areAllFunctionsEligible());
                    metaDataInfo.setAllowedOperations(nlpColumnWithProp.getAllowedFunctions());
                    metaDataInformationList.add(metaDataInfo);
                }
            }
        }

        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    /**
     * Keeps the input's iteration order. Nothing is checked again against DataModelUtil; only the
     * operations already stored on each MetaDataInfo are consulted.
     */
    public static MetaDataInfo[] getPermittedMetaDataInfoForOperation(Function operation, Collection<MetaDataInfo> metadataInfos) {
        List<MetaDataInfo> permittedList = new ArrayList<MetaDataInfo>();
        for(MetaDataInfo metaDataInfo : metadataInfos) {
            if(isOperationAllowedOnMetaDataInfo(operation, metaDataInfo)) {
                permittedList.add(metaDataInfo);
            }
        }
        return permittedList.toArray(new MetaDataInfo[permittedList.size()]);
    }

    /**
     * The blanket flag wins. Otherwise the operation must be among the allowed functions, compared
     * through Function's equality in a HashSet.
     */
    public static boolean isOperationAllowedOnMetaDataInfo(Function operation, MetaDataInfo metaDataInfo) {
        boolean allOperationsAllowed = metaDataInfo.isAllowedForAllOperations();
        if(allOperationsAllowed) {
            return allOperationsAllowed;
        }

        Function[] allowedFunctionsArr = metaDataInfo.getAllowedFunctions();
        Set<Function> allowedFunctions = new HashSet<>(Arrays.asList(allowedFunctionsArr));
        if(allowedFunctions.contains(operation)) {
            return true;
        }
        return false;
    }

    /**
     * Checks every column of the table against DataModelUtil with the given clusterID and keeps
     * the permitted ones in the order of the table's column map.
     */
    private static List<MetaDataInfo> getPermittedMetaDataInformation(NLPTable nlpTable, DBDetails dBDetails, Long clusterID) throws Exception {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        for (NLPColumn nlpColumn : nlpTable.getAllColumnDetails().values()) {
            NLPColumnWithProp nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(new IDHolder(clusterID,nlpTable.getTableID(),nlpColumn.getColumnID()), Boolean.TRUE, Boolean.TRUE, dBDetails);
            if(nlpColWithProp != null) {
                MetaDataInfo mdi = new MetaDataInfo(nlpTable, nlpColumn.getColumnID(), clusterID, nlpColWithProp.areAllFunctionsEligible());
                mdi.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                metaDataInformationList.add(mdi);
            }
        }
        return metaDataInformationList;
    }

    /**
     * Permission is checked before the type test, so every column costs a permission lookup even
     * when its type is excluded.
     */
    private static List<MetaDataInfo> getPermittedMetaDataInformation(NLPTable nlpTable, Set<ColumnType> limitToColumnTypes, DBDetails dBDetails, Long clusterID) throws Exception {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        NLPColumnWithProp nlpColWithProp;
        Long tableID = nlpTable.getTableID();
        Long columnID;
        for (NLPColumn nlpColumn : nlpTable.getAllColumnDetails().values()) {
            columnID = nlpColumn.getColumnID();
            nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(new IDHolder(clusterID,tableID,columnID), Boolean.TRUE, Boolean.TRUE, dBDetails);
            if (nlpColWithProp != null) {
                if (limitToColumnTypes.contains(nlpColumn.getColumnType())) {
                    MetaDataInfo metaDataInfo = new MetaDataInfo(nlpTable, columnID, clusterID, nlpColWithProp.areAllFunctionsEligible());
                    metaDataInfo.setAllowedOperations(nlpColWithProp.getAllowedFunctions());
                    metaDataInformationList.add(metaDataInfo);
                }
            }
        }
        return metaDataInformationList;
    }

    /**
     * Builds the union of per-cluster allowed tables from the permission service. Null and
     * duplicate IDs are dropped. If none are left, the cluster IDs carried by dBDetails are used,
     * and only when those are also empty is the whole database queried.
     */
    public static IDHolder[] getAllAllowedTables(DBDetails dBDetails, Long... clusterIDs) {
        // Drop null and duplicate cluster IDs
        clusterIDs = getFilteredClusterIds(clusterIDs);
        if ( clusterIDs != null && clusterIDs.length > 0 ) {
            ArrayList<IDHolder> allowedIDHolders = new ArrayList<IDHolder>();
            for (Long clusterId: clusterIDs) {
                IDHolder[] idHoldersArr = NLPUtil.getNLPDMPermission().getAllowedTables(dBDetails.getDbId(), clusterId);
                allowedIDHolders.addAll(Arrays.asList(idHoldersArr));
            }
            // Results from several clusters are appended in the order of the filtered IDs, which
            // is HashSet order, and repeats are not removed.
            return allowedIDHolders.toArray(new IDHolder[allowedIDHolders.size()]);
        } else if(dBDetails.getClusterIds().length > 0) {
            return getAllAllowedTables(dBDetails, dBDetails.getClusterIds());
        }
        return NLPUtil.getNLPDMPermission().getAllowedTables(dBDetails.getDbId());
    }

    /**
     * Passes TRUE for the table-scope flag, the value most table walks in this class use.
     */
    public static List<Pair<IDHolder,String>> getAllTables(DBDetails dBDetails) throws Exception {
        return getAllTables(dBDetails, Boolean.TRUE);
    }
    
    /**
     * Lists every table that passes the all-operations table check, paired with its name from
     * getTableName; tables that allow only some operations are left out. Errors propagate.
     */
    public static List<Pair<IDHolder,String>> getAllTables(DBDetails dBDetails, Boolean onlyZiaConsideredTables) throws Exception {
        List<Pair<IDHolder,String>> allTablesList = new ArrayList<Pair<IDHolder,String>>();

        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        Map<Long,NLPCluster> nlpClusters = nlpDataModel.getAllClusters();

        Long currentClusterID;
        NLPCluster nlpCluster;
        Iterator iterator = nlpClusters.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Long,NLPCluster> entry = (Map.Entry)iterator.next();
            currentClusterID = entry.getKey();
            nlpCluster = entry.getValue();
            Map<Long, NLPTable> nlpTables = nlpCluster.getAllTables(onlyZiaConsideredTables);
            Long tableID;
            NLPTable nlpTable;
            
            Iterator tableIterator = nlpTables.entrySet().iterator();
            while(tableIterator.hasNext()){
                Map.Entry<Long,NLPTable> tableEntry = (Map.Entry)tableIterator.next();
                tableID = tableEntry.getKey();
                nlpTable = tableEntry.getValue();

                if(DataModelUtil.isTablePermittedWithAllOperations(new IDHolder(currentClusterID, tableID, null), Boolean.TRUE, Boolean.TRUE, dBDetails)) {
                    Pair<IDHolder, String> tablePair = new Pair<IDHolder,String>(new IDHolder(currentClusterID, tableID, null), nlpTable.getTableName());
                    allTablesList.add(tablePair);
                }
            }
        }
        return allTablesList;
    }

    public static Set<IDHolder> getAllTables(DBDetails dBDetails, Set<Long> clusterIds) throws Exception {
        return getAllTables(dBDetails,clusterIds,Boolean.TRUE);
    }

    /**
     * Runs the same walk restricted to clusterIds and returns table-level IDs, with a null column,
     * in a HashSet. clusterIds must not be null, since contains is called on it.
     */
    public static Set<IDHolder> getAllTables(DBDetails dBDetails, Set<Long> clusterIds, Boolean onlyZiaConsideredTables) throws Exception {
        Set<IDHolder> tableIdHolders = new HashSet<>();

        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        Map<Long,NLPCluster> nlpClusters = nlpDataModel.getAllClusters();

        NLPCluster nlpCluster;

        for(Map.Entry<Long,NLPCluster> entry: nlpClusters.entrySet()){
            Long currentClusterID = entry.getKey();
            nlpCluster = entry.getValue();
            if(clusterIds.contains(currentClusterID)){
                Map<Long, NLPTable> nlpTables = nlpCluster.getAllTables(onlyZiaConsideredTables);
                Long tableID;
                Iterator tableIterator = nlpTables.entrySet().iterator();
                while(tableIterator.hasNext()){
                    Map.Entry<Long,NLPTable> tableEntry = (Map.Entry)tableIterator.next();
                    tableID = tableEntry.getKey();
                    IDHolder tableIdHolder = new IDHolder(currentClusterID, tableID, null );
                    if (DataModelUtil.isTablePermittedWithAllOperations(tableIdHolder, Boolean.TRUE, Boolean.TRUE, dBDetails)) {
                        tableIdHolders.add(tableIdHolder);
                    }
                }

            }
        }
        return tableIdHolders;
    }

    /**
     * Runs a prefix search through DBMetaMatchFinder.getColumnsThatStartWith over all clusters,
     * filters it by permission and then keeps only columns of the one table. Column-type keys
     * whose columns all lie in other tables remain, mapped to empty arrays.
     */
    public static  Map<ColumnType,MetaDataInfo[]> getMetaCandidatesThatStartWith(String query,
                                                     DBDetails dBDetails, Long tableID) throws Exception{
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        Set<IDHolder> blackListedIDHolders = nlpDataModel.getBlackListedTableIDs();
        DBMetaInterface dbMetaImpl = DBMetaFactory.getDBMetaImpl();
        DBMetaMatchFinder dbMetaMatchFinder = new DBMetaMatchFinder(
                nlpDataModel.getTableColumnMatchFinderModel(), dbMetaImpl, dBDetails);
        Map<ColumnType,List<ColumnWrapper>> columnTypeVSMetaDataInfoList = dbMetaMatchFinder
                .getColumnsThatStartWith(query, nlpDataModel.getAllClusters().keySet());
        Map<ColumnType,MetaDataInfo[]> metaDataInfos = getPermittedMetaDataInfoForColumnType(columnTypeVSMetaDataInfoList, blackListedIDHolders, dBDetails);
        Set<Long> tableIDs  = new HashSet<>();
        tableIDs.add(tableID);
        Map<ColumnType, MetaDataInfo[]> filteredMap = filterByTableID(metaDataInfos, tableIDs);
        return filteredMap;
    }
    /**
     * Every column-type key is kept even when its filtered array ends up empty; the input map is
     * not changed.
     */
    private static Map<ColumnType, MetaDataInfo[]> filterByTableID(Map<ColumnType, MetaDataInfo[]> metaDataInfos, Set<Long> tableID) {
        Map<ColumnType, MetaDataInfo[]> filteredMap = new HashMap<>();
        for (ColumnType columnType : metaDataInfos.keySet()) {
            MetaDataInfo[] metaDataInfoArr = metaDataInfos.get(columnType);
            List<MetaDataInfo> metaDataInfoList = new ArrayList<>();
            for (MetaDataInfo metaDataInfo : metaDataInfoArr) {
                if (tableID.contains(metaDataInfo.getTableID())) {
                    metaDataInfoList.add(metaDataInfo);
                }
            }
            filteredMap.put(columnType, metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]));
        }
        return filteredMap;
    }

    public static  Map<ColumnType,MetaDataInfo[]> getMetaCandidatesThatStartWith(String query,
                                                              DBDetails dBDetails) throws Exception{
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        Set<IDHolder> blackListedIDHolders = nlpDataModel.getBlackListedTableIDs();
        DBMetaInterface dbMetaImpl = DBMetaFactory.getDBMetaImpl();
        DBMetaMatchFinder dbMetaMatchFinder = new DBMetaMatchFinder(
                nlpDataModel.getTableColumnMatchFinderModel(), dbMetaImpl, dBDetails);
        Map<ColumnType,List<ColumnWrapper>> columnTypeVSMetaDataInfoList = dbMetaMatchFinder
                .getColumnsThatStartWith(query, nlpDataModel.getAllClusters().keySet());
        Map<ColumnType,MetaDataInfo[]> metaDataInfos = getPermittedMetaDataInfoForColumnType(columnTypeVSMetaDataInfoList, blackListedIDHolders, dBDetails);
        return metaDataInfos;
    }
    /**
     * Each column type's wrappers go through getPermittedMetaInfo with both restriction flags
     * TRUE, and the resulting array replaces the wrapper list under the same key.
     */
    private static Map<ColumnType, MetaDataInfo[]> getPermittedMetaDataInfoForColumnType(Map<ColumnType,List<ColumnWrapper>> columnTypeVSColumnWrappers,
                                                                           Set<IDHolder> blackListedTableIDS,
                                                                           DBDetails dBDetails) throws Exception{
        Map<ColumnType,MetaDataInfo[]> columnTypeVSPermittedMetaDataInfoArr = new HashMap<>();

        Iterator iterator = columnTypeVSColumnWrappers.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<ColumnType,List<ColumnWrapper>> entry = (Map.Entry)iterator.next();
            ColumnType columnType = entry.getKey();
            List<ColumnWrapper> columnWrappers = entry.getValue();
            MetaDataInfo[] metaDataInfoArr = getPermittedMetaInfo(columnWrappers.toArray(new ColumnWrapper[columnWrappers.size()]),
                                                                    Boolean.TRUE, Boolean.TRUE,
                                                                    dBDetails);

            columnTypeVSPermittedMetaDataInfoArr.put(columnType,metaDataInfoArr);
        }
        return columnTypeVSPermittedMetaDataInfoArr;
    }
    /**
     * Each wrapper has its own try, so a failure drops only that wrapper and the rest continue.
     * Permitted wrappers go to the private getMetaDataInfo, which looks the column up again
     * through the public four-argument overload and copies the match details onto it.
     */
    public static MetaDataInfo[] getPermittedMetaInfo(ColumnWrapper[] columnWrappers, Boolean restrictToCluster, Boolean restrictBlackListedTables, DBDetails dBDetails){
        List<MetaDataInfo> permittedMetaDataInformationList = new ArrayList<MetaDataInfo>();
        for (ColumnWrapper columnWrapper : columnWrappers) {
            try {
                IDHolder targetIDHolder = columnWrapper.getDBMetaIDHolder().getIDHolder();
                MetaDataInfo metaDataInfo = null;
                // While this attribute is present the permission check here is skipped, and the
                // nested lookup also skips its own check.
                if (NLPThreadLocal.hasAttribute("THREADLOCAL_KEY_CONV_ACTION_SKILL")) { //No i18n
                    metaDataInfo = getMetaDataInfo(columnWrapper, dBDetails);
                    permittedMetaDataInformationList.add(metaDataInfo);
                    continue;
                }
                NLPColumnWithProp nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(targetIDHolder, restrictToCluster, restrictBlackListedTables, dBDetails);
                if (nlpColWithProp != null) {
                    metaDataInfo = getMetaDataInfo(columnWrapper, dBDetails);
                    permittedMetaDataInformationList.add(metaDataInfo);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occured doing getPermittedMetaInfo", e);
            }
        }
        return permittedMetaDataInformationList.toArray(new MetaDataInfo[permittedMetaDataInformationList.size()]);
    }

    /**
     * Builds the MetaDataInfo through the public four-argument lookup and copies the wrapper's
     * display name, match index, span, query and rank map onto it. It then stores the wrapper's
     * rank holder under NLPRankStage.FINDER. If the lookup returns null, the first setter call
     * throws, so inside getPermittedMetaInfo the wrapper is dropped by its catch.
     */
    private static MetaDataInfo getMetaDataInfo(ColumnWrapper columnWrapper, DBDetails dBDetails) {
        if(columnWrapper != null){
            DBMetaIDHolder dbMetaIDHolder = columnWrapper.getDBMetaIDHolder();
            IDHolder idHolder = dbMetaIDHolder.getIDHolder();
            if(idHolder != null){
                MetaDataInfo metaDataInfo = getMetaDataInfo(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
                String dispName = columnWrapper.getDispColName();
                // Optional fields are copied only when present, so a null in the wrapper leaves
                // the MetaDataInfo's own value in place.
                if(dispName != null){
                    metaDataInfo.setColumnNameUsedInQuery(dispName);
                }
                int index = columnWrapper.getIndex();
                metaDataInfo.setMatchIndex(index);
                Span matchSpan = columnWrapper.getMatchSpan();
                if(matchSpan != null){
                    metaDataInfo.setMatchSpan(matchSpan);
                }
                String query = columnWrapper.getQuery();
                if(query != null){
                    metaDataInfo.setQuery(query);
                }
                HashMap<RankStage,RankHolder> rank = columnWrapper.getRank();
                if(rank != null){
                    metaDataInfo.setRank(rank);
                }
                metaDataInfo.setRankHolder(columnWrapper.getRankHolder(), NLPRankStage.FINDER);
                return metaDataInfo;
            }
        }
        return null;
    }
    public static MetaDataInfo[] getPrimaryColumns(DBDetails dBDetails, Long clusterID, Long tableID) throws Exception {
        return getPrimaryColumns(dBDetails, clusterID, tableID, Boolean.FALSE);
    }

    /**
     * Returns an empty array when clusterID is null; otherwise errors propagate. Only the table's
     * primary columns that pass the permission check are returned, then ranked or sorted.
     */
    public static MetaDataInfo[] getPrimaryColumns(DBDetails dBDetails, Long clusterID, Long tableID, Boolean rankResults) throws Exception {
        if(clusterID == null) {
            LOGGER.log(Level.WARNING, "Cluster ID is missing, please call the appropriate API or with proper parameters");
            return new MetaDataInfo[0];
        }

        NLPCluster nlpCluster = null;
        Set<IDHolder> blacklistedTables =  new HashSet<IDHolder>();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        if (nlpDataModel instanceof NLPDataBase) {
            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
            nlpCluster = nlpDataBase.getCluster(clusterID);
            blacklistedTables = nlpDataBase.getBlackListedTableIDs();
        } else if (nlpDataModel instanceof NLPCluster) {
            nlpCluster = (NLPCluster) nlpDataModel;
            blacklistedTables = nlpCluster.getBlackListedTableIDs();
        }
        
        NLPTable nlpTable = nlpCluster.getTable(tableID);
        MetaDataInfo metaDataInformationArr[];
        Set<NLPColumn> primaryColumns = nlpTable.getPrimaryColumns();
        metaDataInformationArr = new MetaDataInfo[primaryColumns.size()];
        NLPColumnWithProp nlpColumnWithProp;
        // The index only advances for permitted columns, so permitted entries fill the array from
        // the front in the order the column set iterates. The array is then trimmed to the
        // permitted entries.
        Integer index = 0;
        for (NLPColumn nlpColumn : primaryColumns) {
            nlpColumnWithProp = DataModelUtil.getPermittedOperationsForColumn(new IDHolder(clusterID,nlpTable.getTableID(),nlpColumn.getColumnID()), Boolean.TRUE, Boolean.TRUE, dBDetails);
            if(nlpColumnWithProp != null) {
                MetaDataInfo metaDataInfo = new MetaDataInfo(nlpTable, nlpColumn.getColumnID(), clusterID, nlpColumnWithProp.areAllFunctionsEligible());
                metaDataInfo.setAllowedOperations(nlpColumnWithProp.getAllowedFunctions());
                metaDataInformationArr[index++] = metaDataInfo;
            }
        }
        // Trims the array to the permitted count: with three primary columns of which two pass,
        // index is 2 and the copy has length 2, dropping the unused last slot.
        metaDataInformationArr = Arrays.copyOf(metaDataInformationArr, index);
        if(rankResults == true) {
            metaDataInformationArr = RankingEngineAPI.getRankedSuggestions(metaDataInformationArr, null, null, null, dBDetails);
        } else {
            metaDataInformationArr = getSortedMetaDataInformation(metaDataInformationArr);
        }

        return metaDataInformationArr;
    }

    public static MetaDataInfo[] getLookupColumns(DBDetails dBDetails, Long clusterID, Long tableID) throws Exception {
        return getLookupColumns(dBDetails, clusterID, tableID, Boolean.FALSE);
    }

    /**
     * Follows the getPrimaryColumns pattern over the table's lookup columns, returning an empty
     * array for a null clusterID and letting other errors propagate.
     */
    public static MetaDataInfo[] getLookupColumns(DBDetails dBDetails, Long clusterID, Long tableID, Boolean rankResults) throws Exception {
        if(clusterID == null) {
            LOGGER.log(Level.WARNING, "Cluster ID is missing, please call the appropriate API or with proper parameters");
            return new MetaDataInfo[0];
        }

        NLPCluster nlpCluster = null;
        Set<IDHolder> blacklistedTables =  new HashSet<IDHolder>();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        if (nlpDataModel instanceof NLPDataBase) {
            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
            nlpCluster = nlpDataBase.getCluster(clusterID);
            blacklistedTables = nlpCluster.getBlackListedTableIDs();
        } else if (nlpDataModel instanceof NLPCluster) {
            nlpCluster = (NLPCluster) nlpDataModel;
            blacklistedTables = nlpCluster.getBlackListedTableIDs();
        }
        NLPTable nlpTable = nlpCluster.getTable(tableID);
        MetaDataInfo metaDataInformationArr[];
        Set<NLPColumn> lookupColumns = nlpTable.getLookupColumns();
        metaDataInformationArr = new MetaDataInfo[lookupColumns.size()];
        NLPColumnWithProp nlpColumnWithProp;
        // As in getPrimaryColumns, index counts only permitted columns, and the copy below trims
        // the unused slots.
        Integer index = 0;
        for (NLPColumn nlpColumn : lookupColumns) {
            nlpColumnWithProp = DataModelUtil.getPermittedOperationsForColumn(new IDHolder(clusterID,nlpTable.getTableID(),nlpColumn.getColumnID()), Boolean.TRUE, Boolean.TRUE, dBDetails);
            if(nlpColumnWithProp != null) {
                MetaDataInfo metaDataInfo = new MetaDataInfo(nlpTable, nlpColumn.getColumnID(), clusterID, nlpColumnWithProp.areAllFunctionsEligible());
                metaDataInfo.setAllowedOperations(nlpColumnWithProp.getAllowedFunctions());
                metaDataInformationArr[index++] = metaDataInfo;
            }
        }
        metaDataInformationArr = Arrays.copyOf(metaDataInformationArr, index);
        if(rankResults == true) {
            metaDataInformationArr = RankingEngineAPI.getRankedSuggestions(metaDataInformationArr, null, null, null, dBDetails);
        } else {
            metaDataInformationArr = getSortedMetaDataInformation(metaDataInformationArr);
        }

        return metaDataInformationArr;
    }

    /**
     * Callers treat the null result as no cluster filter, so a call with only null IDs is not
     * restricted at all. The surviving IDs come back in HashSet order, not input order:
     * (null,7,7,3) becomes the two IDs 7 and 3 in some order.
     */
    private static Long[] getFilteredClusterIds (Long... clusterIds) {
        // Drop null and duplicate cluster IDs; returns null when none remain
        if ( clusterIds != null ) {
            HashSet<Long> filteredClusterIds = new HashSet<>();
            for (Long clusterId: clusterIds) {
                if(clusterId != null) {
                    filteredClusterIds.add(clusterId);
                }
            }
            if ( filteredClusterIds.size() > 0) {
                return filteredClusterIds.toArray(new Long[filteredClusterIds.size()]);
            }
        }

        return null;
    }

    /**
     * Fetches every permitted, unranked column of the clusters and keeps those whose column type
     * is in restrictedColumnTypes; columns with a null type are always dropped.
     */
    public static MetaDataInfo[] getAllColumns(Set<ColumnType> restrictedColumnTypes, DBDetails dBDetails, Long... clusterIds) throws Exception {
        MetaDataInfo[] metaDataInfoArr = getAllColumns(dBDetails, clusterIds);
        return getRestrictedMetaDataInfo(metaDataInfoArr, restrictedColumnTypes);
    }

    private static MetaDataInfo[] getRestrictedMetaDataInfo(MetaDataInfo[] metaDataInfoArr, Set<ColumnType> restrictedColumnTypes) {
        List<MetaDataInfo> restrictedMetaDataInfo = new ArrayList<>();
        for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
            ColumnType columnType = metaDataInfo.getColumnType();
            if(columnType != null && restrictedColumnTypes.contains(columnType)) {
                restrictedMetaDataInfo.add(metaDataInfo);
            }
        }
        return restrictedMetaDataInfo.toArray(new MetaDataInfo[restrictedMetaDataInfo.size()]);
    }

    public static MetaDataInfo[] getAllColumns(DBDetails dBDetails, Long... clusterIds) throws Exception {
        return getAllColumns(dBDetails, Boolean.FALSE, clusterIds);
    }

    /**
     * Passes TRUE for onlyZiaConsideredTables.
     */
    public static MetaDataInfo[] getAllColumns(DBDetails dBDetails, Boolean rankResults, Long... clusterIds) throws Exception {
        return getAllColumns(dBDetails, rankResults, Boolean.TRUE, clusterIds);
    }

    /**
     * Walks every column of every table of the chosen clusters, keeps the permitted ones and ranks
     * or sorts them, reporting the start and end of the work to NLPTracer. Errors propagate.
     */
    public static MetaDataInfo[] getAllColumns(DBDetails dBDetails, Boolean rankResults, Boolean onlyZiaConsideredTables, Long... clusterIds) throws Exception {
        NLPTracer.startMethodAction("DataModelAPIs.getAllColumns", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();

        // Drop null and duplicate cluster IDs
        clusterIds = getFilteredClusterIds(clusterIds);

        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();

        NLPCluster currentCluster; // clusters to be filtered on this variable
        List<NLPCluster> nlpClustersArr = new ArrayList<NLPCluster>(); // final set of allowedclusters

        // The cluster filter applies only to an NLPDataBase, and IDs with no cluster are skipped.
        // With no usable IDs, or with a single-cluster model, every cluster from getAllClusters is
        // walked.
        if(nlpDataModel instanceof NLPDataBase && clusterIds != null && clusterIds.length > 0) {
            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
            for (Long clusterId : clusterIds) {
                currentCluster = nlpDataBase.getCluster(clusterId);
                if (currentCluster != null) {
                    nlpClustersArr.add(currentCluster);
                }
            }
        } else {
            nlpClustersArr = new ArrayList<>(nlpDataModel.getAllClusters().values());
        }


        NLPCluster nlpCluster;
        Long currClusterID;
        Long currentTableID;
        Long columnID;
        NLPColumnWithProp nlpColWithProp;

        for (Iterator<NLPCluster> clusterIterator = nlpClustersArr.iterator(); clusterIterator.hasNext(); ) {
            nlpCluster = clusterIterator.next();
            currClusterID = nlpCluster.getClusterID();
            for (NLPTable nlpTable : nlpCluster.getAllTables(onlyZiaConsideredTables).values()) {
                currentTableID = nlpTable.getTableID();
                Set<Long> columnsIDs = nlpTable.getAllColumnDetails().keySet();
                for (Long columnColl : columnsIDs) {
                    columnID = columnColl;

                    nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(new IDHolder(currClusterID, currentTableID, columnID), Boolean.TRUE, Boolean.TRUE, dBDetails);
                    if (nlpColWithProp != null) {      
                        MetaDataInfo metaDataInfo = new MetaDataInfo(nlpTable, columnID, currClusterID, nlpColWithProp.areAllFunctionsEligible());
                        metaDataInfo.setAllowedOperations(nlpColWithProp.getAllowedFunctions());

                        metaDataInformationList.add(metaDataInfo);
                    }
                }
            }
        }
        MetaDataInfo[] resultArr = metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
        if(rankResults == true) {
            resultArr = RankingEngineAPI.getRankedSuggestions(resultArr, null, null, null, dBDetails);
        } else {
            resultArr = getSortedMetaDataInformation(resultArr);
        }

        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("DataModelAPIs.getAllColumns", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND);        //No i18n
        return resultArr;
    }

    public static MetaDataInfo[] getAllColumnsFromTable(DBDetails dBDetails, Long clusterID, Long tableID) throws Exception {
        return getAllColumnsFromTable(dBDetails, clusterID, tableID, Boolean.FALSE);
    }
    
    /**
     * Returns an empty array for a null clusterID; otherwise returns every permitted column of one
     * table, ranked or sorted. Errors propagate.
     */
    public static MetaDataInfo[] getAllColumnsFromTable(DBDetails dBDetails, Long clusterID, Long tableID, Boolean rankResults) throws Exception {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();

        if(clusterID == null) {
            return new MetaDataInfo[0];
        }

        NLPCluster nlpCluster = null;
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        if (nlpDataModel instanceof NLPDataBase) {
            NLPDataBase nlpDatabase = (NLPDataBase) nlpDataModel;
            nlpCluster = nlpDatabase.getCluster(clusterID);
        } else if (nlpDataModel instanceof NLPCluster) {
            nlpCluster = (NLPCluster) nlpDataModel;
        }
        metaDataInformationList.addAll(getPermittedMetaDataInformation(nlpCluster.getTable(tableID), dBDetails, clusterID));

        MetaDataInfo[] resultArr = metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
        if(rankResults == true) {
            resultArr = RankingEngineAPI.getRankedSuggestions(resultArr, null, null, null, dBDetails);
        } else {
            resultArr = getSortedMetaDataInformation(resultArr);
        }

        return resultArr;
    }

    public static Language getLanguageForDB() {
       return   NLPUtil.getQueryLanguage();
    }

    /**
     * Looks the model up with a DBDetails built from the database ID alone, so the other settings
     * of the caller's DBDetails take no part in the lookup. Returns null on failure.
     */
    public static Object getServiceProperties(DBDetails dBDetails){
        try {
            DBDetails currDBDetails = new DBDetails<>(dBDetails.getDbId());
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(currDBDetails);
            return nlpDataModel.getServiceProperties();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occured while fetching getServiceProperties", ex);
            return null;
        }
    }

    /**
     * The archive holder is used only when it is a ChartArchiveAPI, and the instanceof test also
     * covers null; otherwise the result is an empty array.
     */
    public static Function[] getHighlyUsedFunctions(MetaDataInfo metaDataInfo, DBDetails dBDetails) {
    	ChartArchiveDataHolder chartArchiveDataHolder = DataModelHandler.getChartArchiveDataHolder(dBDetails);
    	if(chartArchiveDataHolder != null && chartArchiveDataHolder instanceof ChartArchiveAPI) {
            Set<Function> functions = ((ChartArchiveAPI) chartArchiveDataHolder).getFunctionsUsedForColumn(metaDataInfo);
            return functions.toArray(new Function[functions.size()]);
    	}
        return new Function[0];
    }

    public static Function[] getHighlyUsedCriteriaFunctions(MetaDataInfo metaDataInfo, DBDetails dBDetails) {
    	ChartArchiveDataHolder chartArchiveDataHolder = DataModelHandler.getChartArchiveDataHolder(dBDetails);
    	if(chartArchiveDataHolder != null && chartArchiveDataHolder instanceof ChartArchiveAPI) {
            Set<Function> functions = ((ChartArchiveAPI) chartArchiveDataHolder).getFunctionsUsedForColumn(metaDataInfo);
            return functions.toArray(new Function[functions.size()]);
    	}
        return new Function[0];
    }

    /**
     * Returns the criteria values the archive records for this column, copied from its set into an
     * array; empty when there is no ChartArchiveAPI holder.
     */
    public static String[] getHighlyUsedCriteriaValues(MetaDataInfo metaDataInfo, DBDetails dBDetails) {
    	ChartArchiveDataHolder chartArchiveDataHolder = DataModelHandler.getChartArchiveDataHolder(dBDetails);
    	if(chartArchiveDataHolder != null && chartArchiveDataHolder instanceof ChartArchiveAPI) {
            Set<String> values = ((ChartArchiveAPI) chartArchiveDataHolder).getCriteriaValuesUsedForColumn(metaDataInfo);
            return values.toArray(new String[values.size()]);
    	}
        return new String[0];
    }

    /**
     * Like the other chart-usage lookups, this falls back to an empty array rather than null when
     * no archive is available.
     */
    public static MetaDataInfo[] getColumnsUsedInChartsAsDimension(DBDetails dBDetails) {
        ChartArchiveDataHolder chartArchiveDataHolder = DataModelHandler.getChartArchiveDataHolder(dBDetails);
        if(chartArchiveDataHolder != null && chartArchiveDataHolder instanceof ChartArchiveAPI) {
            return ((ChartArchiveAPI) chartArchiveDataHolder).getColumnsUsedAsDimension(dBDetails);
            
        }
        return new MetaDataInfo[0];
    }

    public static MetaDataInfo[] getColumnsUsedInChartsAsMeasure(DBDetails dBDetails) {
        ChartArchiveDataHolder chartArchiveDataHolder = DataModelHandler.getChartArchiveDataHolder(dBDetails);
        if(chartArchiveDataHolder != null && chartArchiveDataHolder instanceof ChartArchiveAPI) {
            return ((ChartArchiveAPI) chartArchiveDataHolder).getColumnsUsedAsMeasure(dBDetails);
        }
        return new MetaDataInfo[0];
    }

    public static MetaDataInfo[] getColumnsUsedInChartsAsCriteria(DBDetails dBDetails) {
        ChartArchiveDataHolder chartArchiveDataHolder = DataModelHandler.getChartArchiveDataHolder(dBDetails);
        if(chartArchiveDataHolder != null && chartArchiveDataHolder instanceof ChartArchiveAPI) {
            return ((ChartArchiveAPI) chartArchiveDataHolder).getColumnsUsedAsFilter(dBDetails);
        }
        return new MetaDataInfo[0];
    }

    /**
     * The permitted columns of the given types that go with the combination, ranked for the
     * entity type; with duplicatesAllowed the combination's own columns may come back too. Empty
     * when the lookup fails.
     */
    public static List<MetaDataInfo> getBestAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, RAZEntityType entityType, Boolean duplicatesAllowed, DBDetails dBDetails) {
        try {
            return InsightsDataModelAPIFactory.getAnalyticsDataModelImpl().getAssociatedColumns(mapperCombination, restrictToTypes, duplicatesAllowed, entityType, dBDetails);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the associated columns", e);
        }
        return new ArrayList<MetaDataInfo>();
    }

    public static MetaDataInfo[] getBestAssociatedColumnUsedInCharts(MapperCombination mapperCombination, DBDetails dBDetails) {
        ChartArchiveDataHolder chartArchiveDataHolder = DataModelHandler.getChartArchiveDataHolder(dBDetails);
        if(chartArchiveDataHolder != null && chartArchiveDataHolder instanceof ChartArchiveAPI) {
            return ((ChartArchiveAPI) chartArchiveDataHolder).getBestAssociatedColumns(mapperCombination, dBDetails);
        }
        return new MetaDataInfo[0];
    }

    public static MetaDataInfo[] getBestAssociatedColumnUsedInCharts(MapperCombination mapperCombination, Set<ColumnType> columnTypes, DBDetails dBDetails) {
        ChartArchiveDataHolder chartArchiveDataHolder = DataModelHandler.getChartArchiveDataHolder(dBDetails);
        if(chartArchiveDataHolder != null && chartArchiveDataHolder instanceof ChartArchiveAPI) {
            return ((ChartArchiveAPI) chartArchiveDataHolder).getBestAssociatedColumns(mapperCombination, columnTypes, dBDetails);
        }
        return new MetaDataInfo[0];
    }

    /**
     * Usage counts fall back to 0, not null, when no archive is available.
     */
    public static Integer getCombinationFrequency(MapperCombination mapperCombination, DBDetails dBDetails) {
        ChartArchiveDataHolder chartArchiveDataHolder = DataModelHandler.getChartArchiveDataHolder(dBDetails);
        if(chartArchiveDataHolder != null && chartArchiveDataHolder instanceof ChartArchiveAPI) {
            return ((ChartArchiveAPI) chartArchiveDataHolder).getMapperCombinationHistoryCount(mapperCombination);
        }
        return 0;
    }

    public static Integer getColumnUsageFrequency(MetaDataInfo metaDataInfo, DBDetails dBDetails) {
        ChartArchiveDataHolder chartArchiveDataHolder = DataModelHandler.getChartArchiveDataHolder(dBDetails);
        if(chartArchiveDataHolder != null && chartArchiveDataHolder instanceof ChartArchiveAPI) {
            return ((ChartArchiveAPI) chartArchiveDataHolder).getColumnHistoryCount(metaDataInfo);
        }
        return 0;
    }

    /**
     * Filters each stage's wrappers separately through getPermittedMetaInfo. Each value is a
     * fixed-size list view over the permitted array, so callers cannot add or remove elements. A
     * stage whose wrappers are all rejected maps to an empty list rather than being removed.
     */
    public static Map<DBMetaMatchSubStage, List<MetaDataInfo>> getPermittedMetaInfoForEachStage(Set<IDHolder> blackListedTableIDS, Boolean restrictToCluster, Boolean restrictBlackListedTables, DBDetails dBDetails, Map<DBMetaMatchSubStage, List<ColumnWrapper>> metaMatchStageVSColumnWrappers) throws Exception {
        Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSPermittedMetaDataInfoList = new HashMap<>();
        Iterator iterator = metaMatchStageVSColumnWrappers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DBMetaMatchSubStage, List<ColumnWrapper>> entry = (Map.Entry) iterator.next();
            DBMetaMatchSubStage metaMatchStage = entry.getKey();
            List<ColumnWrapper> metaDataInfo = entry.getValue();
            MetaDataInfo permittedMetaDataInfo[] = getPermittedMetaInfo(metaDataInfo.toArray(new ColumnWrapper[metaDataInfo.size()]), restrictToCluster, restrictBlackListedTables, dBDetails);
            metaMatchStageVSPermittedMetaDataInfoList.put(metaMatchStage, Arrays.asList(permittedMetaDataInfo));
        }
        return metaMatchStageVSPermittedMetaDataInfoList;
    }
    /**
     * Searches with no NER type, no stage restriction, an empty column-type set and no ranking.
     */
    public static Map<DBMetaMatchSubStage, List<MetaDataInfo>> getMetaCandidatesByEntity(String searchToken, Boolean canBePreProcessed, DBDetails dBDetails) {
        return getMetaCandidatesByEntity(searchToken, canBePreProcessed, null, null, new HashSet<ColumnType>(0), Boolean.FALSE, dBDetails);
    }

    /**
     * Returns null when anything fails, which is why every caller below checks for it. Otherwise
     * the result maps each match sub-stage to the permitted MetaDataInfo built from that stage's
     * wrappers.
     */
    public static Map<DBMetaMatchSubStage, List<MetaDataInfo>> getMetaCandidatesByEntity(String searchToken, Boolean canBePreProcessed, String nerType, DBMetaMatchStage restrictToDMStage, Set<ColumnType> limitToColumnTypes, Boolean rankResults, DBDetails dBDetails) {
        Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaStageVSPermittedMetaInfoList = null;
        try{
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
            Set<IDHolder> blackListedTableIDS = nlpDataModel.getBlackListedTableIDs();
            DBMetaInterface dbMetaImpl = DBMetaFactory.getDBMetaImpl();
            MetaMatch metaMatch = NLPEntityMatchFinder.getMatchingColumns(searchToken, canBePreProcessed, nerType, limitToColumnTypes, restrictToDMStage, nlpDataModel.getTableColumnMatchFinderModel(),  
                                                                nlpDataModel.getAllClusters().keySet(), dbMetaImpl, DataModelUtil.getEditDistanceForFuzzyMatch(), dBDetails);

            ColumnWrapper[] columnWrappers = metaMatch.getRankedMatches();
            getPermittedMetaInfo(columnWrappers, Boolean.TRUE, Boolean.TRUE, dBDetails);
            // The stage-wise matches, not the ranked list, form the result, each stage filtered
            // with both restriction flags TRUE.
            metaStageVSPermittedMetaInfoList = getPermittedMetaInfoForEachStage(blackListedTableIDS, Boolean.TRUE, Boolean.TRUE, dBDetails, metaMatch.getStageWiseMatches());
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception occurred while finding MetaMatch", e);
        }
        return metaStageVSPermittedMetaInfoList;
    }

    /**
     * Searches for the table and column names joined by a space. The exact table-and-column stage
     * wins; synonyms are tried only when matchSynonyms is true, and matchSynonyms must be non-null
     * to get that far. A stage that is present but empty returns an empty list, not null.
     */
    public static List<MetaDataInfo> getMetaDataInfo(String tableName, String columnName, DBDetails dBDetails, Boolean matchSynonyms) {
        if(tableName != null && columnName != null){
        String searchTokenForMeta = tableName + " " + columnName;
        Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMetaMatchInfo = getMetaCandidatesByEntity(searchTokenForMeta, Boolean.TRUE, dBDetails);
            if(stageWiseMetaMatchInfo == null){
                return null;
            }
            if(stageWiseMetaMatchInfo.containsKey(DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT)){
                return stageWiseMetaMatchInfo.get(DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT);
            } else if(matchSynonyms){
                if(stageWiseMetaMatchInfo.containsKey(DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT)){
                    return stageWiseMetaMatchInfo.get(DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT);
                }
            }
        }
        return null;
    }
    
    /**
     * Runs the same search as the matchSynonyms overload, without the synonym fallback.
     */
    public static List<MetaDataInfo> getMetaDataInfo(String tableName, String columnName, DBDetails dBDetails) {
        if (tableName != null && columnName != null) {
            String searchTokenForMeta = tableName + " " + columnName;
            Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMetaMatchInfo = getMetaCandidatesByEntity(searchTokenForMeta,
                    Boolean.TRUE, dBDetails);
            if (stageWiseMetaMatchInfo == null) {
                return null;
            }
            if (stageWiseMetaMatchInfo.containsKey(DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT)) {
                return stageWiseMetaMatchInfo.get(DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT);
            }
        }
        return null;
    }

    /**
     * Searches with the column name alone and uses only the COLUMN_ACTUAL_DIRECT stage.
     */
    public static List<MetaDataInfo> getMetaDataInfoUsingColumnName(String columnName, DBDetails dBDetails){
        if (columnName != null) {
            Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMetaMatchInfo = getMetaCandidatesByEntity(columnName,
                    Boolean.TRUE, dBDetails);
            if (stageWiseMetaMatchInfo == null) {
                return null;
            }
            if (stageWiseMetaMatchInfo.containsKey(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT)) {
                return stageWiseMetaMatchInfo.get(DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT);
            }
        }
        return null;
    }

    /**
     * Searches with the table name alone and uses only the TABLE_ACTUAL_DIRECT stage.
     */
    public static List<MetaDataInfo> getMetaDataInfoUsingTableName(String tableName, DBDetails dBDetails){
        if (tableName != null) {
            Map<DBMetaMatchSubStage, List<MetaDataInfo>> stageWiseMetaMatchInfo = getMetaCandidatesByEntity(tableName,
                    Boolean.TRUE, dBDetails);
            if (stageWiseMetaMatchInfo == null) {
                return null;
            }
            if (stageWiseMetaMatchInfo.containsKey(DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT)) {
                return stageWiseMetaMatchInfo.get(DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT);
            }
        }
        return null;
    }

    /**
     * A column ID of an allowed type is kept as it is, while a column of another type, or a
     * table-level ID, is replaced by all permitted columns of allowed types from that table.
     * Example: with types {A}, an A column (1,2,3) is kept, and a B column (1,2,4) in a table
     * whose A columns are 3 and 6 adds the IDs of columns 3 and 6. A holder that fails, e.g. an
     * unresolvable column, is logged and skipped.
     */
    public static LinkedHashSet<IDHolder> getAllColumnsByType(DBDetails dbDetails, LinkedHashSet<IDHolder> idHolders, ColumnType[] columnType) {
        LinkedHashSet<IDHolder> allowedColumns = new LinkedHashSet<>();
        Set<ColumnType> allowedColumnType = new HashSet<>();
        allowedColumnType.addAll(Arrays.asList(columnType));

        for(IDHolder idHolder : idHolders) {
            try{
                Long clusterID = idHolder.getClusterID();
                Long tableID = idHolder.getTableID();
                Long columnID = idHolder.getColumnID();
                if(columnID != null){
                    MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID);
                    if(allowedColumnType.contains(metaDataInfo.getColumnType())){
                            allowedColumns.add(idHolder);
                    } else {
                        MetaDataInfo[] allColumnsFromTable = DataModelAPI.getAllColumnsFromTable(dbDetails, clusterID, tableID, Boolean.FALSE);
                        allColumnsFromTable = getRestrictedMetaDataInfo(allColumnsFromTable, allowedColumnType);
                        for (MetaDataInfo columnFromTable: allColumnsFromTable) {
                            allowedColumns.add(columnFromTable.getIDHolder());
                        }
                    }
                } else {
                    MetaDataInfo[] allColumnsFromTable = DataModelAPI.getAllColumnsFromTable(dbDetails, clusterID, tableID, Boolean.FALSE);
                    allColumnsFromTable = getRestrictedMetaDataInfo(allColumnsFromTable, allowedColumnType);
                    for (MetaDataInfo columnFromTable: allColumnsFromTable) {
                        allowedColumns.add(columnFromTable.getIDHolder());
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE,"Exception occurred while finding the columns by their type", e);
            }
        }
        return allowedColumns;
     }
    
    /**
     * Collects the names of formula columns from every cluster's tables as plain strings without
     * table context, so equal names in different tables appear more than once. Only an NLPDataBase
     * model is handled; a single-cluster model gives null, as a failure does.
     */
    public static ArrayList<String> getFormulaColumns(DBDetails dbDetails) {
    	try {
    		DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
    		if (nlpDataModel instanceof NLPDataBase) {
    			NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
    			ArrayList<String> formulaColumnsList = new ArrayList<>();
    			String columnName;
    			
    			Map<Long, NLPCluster> clusterMap = nlpDataBase.getAllClusters();
    			for (Map.Entry<Long, NLPCluster> entry : clusterMap.entrySet()) {
    				NLPCluster nlpCluster = entry.getValue();
    				Map<Long, NLPTable> tablesMap = nlpCluster.getAllTables(true);
    				for ( Map.Entry<Long, NLPTable> tableEntry : tablesMap.entrySet() ) {
    					NLPTable nlpTable = tableEntry.getValue();
    					HashSet<NLPColumn> formulaColumnList = nlpTable.getFormulaColumns();
    					for (NLPColumn nlpColumn : formulaColumnList) {
    						columnName = nlpColumn.getColumnName();
    						formulaColumnsList.add(columnName);
    					}
    				}
    			}
    			return formulaColumnsList;
    		}
    	} catch (Exception e) {
    		LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching all formula columns", e);
    	}
		return null;
    }
    
    public static ArrayList<String> getFormulaColumnsFromTable(String tableName, DBDetails dbDetails) {
    	try {
    		DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
    		if (nlpDataModel instanceof NLPDataBase) {
    			NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
    			ArrayList<String> formulaColumnsList = new ArrayList<>();
    			String columnName;
    			
    			Map<Long, NLPCluster> clusterMap = nlpDataBase.getAllClusters();
    			for (Map.Entry<Long, NLPCluster> entry : clusterMap.entrySet() ) {
    				NLPCluster nlpCluster = entry.getValue();
    				Map<Long, NLPTable> tablesMap = nlpCluster.getAllTables(true);
    				for ( Map.Entry<Long, NLPTable> tableEntry : tablesMap.entrySet() ) {
    					NLPTable nlpTable = tableEntry.getValue();
    					// Table names are compared ignoring case.
    					if (nlpTable.getTableName().equalsIgnoreCase(tableName)) {
							HashSet<NLPColumn> formulaColumnList = nlpTable.getFormulaColumns();
							for ( NLPColumn nlpColumn : formulaColumnList ) {
								columnName = nlpColumn.getColumnName();
								formulaColumnsList.add(columnName);
							}
							// This stops the search within the current cluster only; other
							// clusters are still searched, so same-named tables in different
							// clusters all contribute.
							break;
    					}
    				}
    			}
    			return formulaColumnsList;
    		}
    	} catch (Exception e) {
    		LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching all formula columns", e);
    	}
		return null;
    }

    /**
     * Returns the lower-cased names of all tables that pass the all-operations check; duplicates
     * are kept.
     */
    public static List<String> getAllTableName(DBDetails dBDetails) throws Exception {
        List<String> allTablesList = new ArrayList<String>();

        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dBDetails);
        Map<Long,NLPCluster> nlpClusters = nlpDataModel.getAllClusters();

        Long currentClusterID;
        NLPCluster nlpCluster;
        Iterator iterator = nlpClusters.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Long,NLPCluster> entry = (Map.Entry)iterator.next();
            currentClusterID = entry.getKey();
            nlpCluster = entry.getValue();
            Map<Long, NLPTable> nlpTables = nlpCluster.getAllTables(true);
            Long tableID;
            NLPTable nlpTable;

            Iterator tableIterator = nlpTables.entrySet().iterator();
            while(tableIterator.hasNext()){
                Map.Entry<Long,NLPTable> tableEntry = (Map.Entry)tableIterator.next();
                tableID = tableEntry.getKey();
                nlpTable = tableEntry.getValue();

                if(DataModelUtil.isTablePermittedWithAllOperations(new IDHolder(currentClusterID, tableID, null), Boolean.TRUE, Boolean.TRUE, dBDetails)) {
                    allTablesList.add(nlpTable.getTableName().toLowerCase());
                }
            }
        }
        return allTablesList;
    }

    /**
     * Applies no table or cluster filter; whether descriptions are included is decided by NLPUtil.
     */
    public static String getDataModelString(DBDetails dbDetails) {
        return getDataModelString(dbDetails, null, null, NLPUtil.isDescNeededForDataModel(dbDetails));
    }

    /**
     * Builds a JSON summary: a Clusters array whose objects hold Cluster ID and Tables, each table
     * with Table Name, optional Alias, Description and TablePriority, and a Columns object mapping
     * column names to an info string. Null filters mean no filter. Clusters without any included
     * table are left out, and a failing table is logged and skipped. A failure outside the
     * per-table try, such as an unknown cluster ID, stops the walk and returns the object without
     * the Clusters key.
     */
    public static String getDataModelString(DBDetails dbDetails, Set<Long> filteredTableIds, Set<Long> filteredClusterIds, Boolean needDesc) {
        JSONObject dataModelJson = new JSONObject();
        JSONArray clustersArray = new JSONArray();
        try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
            // Fetch cluster IDs
            if (filteredClusterIds == null) {
                filteredClusterIds = nlpDataModel.getAllClusters().keySet();
            }

            // Iterate through each cluster ID
            for (Long clusterId : filteredClusterIds) {
                JSONObject clusterJson = new JSONObject();
                clusterJson.put("Cluster ID", clusterId);

                // Fetch tables for the current cluster
                JSONArray tablesArray = new JSONArray();
                NLPCluster nlpCluster = nlpDataModel.getAllClusters().get(clusterId);
                Set<Long> finalTableIds = new HashSet<>();
                Set<Long> clusterTableIds = nlpCluster.getAllTables(Boolean.TRUE).keySet();
                if (filteredTableIds == null) {
                    finalTableIds = clusterTableIds;
                } else {
                    // The table filter is copied before retainAll so the caller's set is not
                    // changed. The result is the filter's IDs that exist in this cluster, e.g.
                    // {1,2,9} against a cluster with {1,2,3} gives {1,2}.
                    finalTableIds = new HashSet<>(filteredTableIds);
                    finalTableIds.retainAll(clusterTableIds);
                }

                // Iterate through each table ID
                for (Long tableId: finalTableIds) {
                    try {
                        // Tables are gated by the all-operations check before any column is read,
                        // so a table that allows only some operations is left out entirely.
                        Boolean isTblePermitted = DataModelHandler.isTablePermittedWithAllOperations(new IDHolder(clusterId, tableId, null), dbDetails);
                        if ( isTblePermitted ) {
                            NLPTable nlpTable = nlpDataModel.getAllClusters().get(clusterId).getTable(tableId);

                            JSONObject tableJson = new JSONObject();
                            tableJson.put("Table Name", nlpTable.getTableName());
                            String[] tableAliases = nlpTable.getSynonyms();
                            if (tableAliases.length > 0) {
                                tableJson.put("Alias", String.join(", ", tableAliases));
                            }
                            String tableDescription =  nlpTable.getTableDescription();
                            // needDesc is unboxed here for every permitted table, so it must not
                            // be null. String.join with a single string just returns that string.
                            if (needDesc && tableDescription != null && !tableDescription.isEmpty()) {
                                tableJson.put("Description", String.join(", ", tableDescription));
                            }
                            // The priority is written only when it is set and not DEFAULT.
                            if(nlpTable.getTablePriority() != null && nlpTable.getTablePriority() != TablePriority.DEFAULT) {
                                tableJson.put("TablePriority",nlpTable.getTablePriority().name());
                            }

                            JSONObject columnsJson = new JSONObject();
                            // Fetch columns for the current table
                            for (NLPColumn nlpColumn: nlpTable.getAllColumnDetails().values()) {
                                NLPColumnWithProp nlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(new IDHolder(clusterId,tableId,nlpColumn.getColumnID()), Boolean.TRUE, Boolean.TRUE, dbDetails);
                                // Columns marked FALSE for inclusion, or not permitted, are left
                                // out; a null inclusion flag counts as included.
                                if(!Boolean.FALSE.equals(nlpColumn.isColumnIncludedForZia()) && nlpColWithProp != null) {
                                    String columnName = nlpColumn.getColumnName();
                                    String columnType = nlpColumn.getColumnType().name();
                                    String[] columnAliases = nlpColumn.getSynonyms();
                                    String columnDescription = nlpColumn.getColumnDescription();
                                    // The info string starts with the column type name and adds
                                    // parts separated by " | ". For example, type T with aliases a
                                    // and b and priority P gives T | Alias: a, b | ColumnPriority:
                                    // P; empty aliases and a DEFAULT priority are omitted.
                                    String columnInfo = columnType;
                                    if (columnAliases.length > 0) {
                                        columnInfo += " | Alias: " + String.join(", ", columnAliases);
                                    }
                                    if(nlpColumn.getColumnPriority() != null && nlpColumn.getColumnPriority() != ColumnPriority.DEFAULT) {
                                        columnInfo += " | ColumnPriority: " + nlpColumn.getColumnPriority().name();
                                    }
                                    if (needDesc && columnDescription != null && !columnDescription.isEmpty()) {
                                        columnInfo += " | Description: " + String.join(", ", columnDescription);
                                    }
                                    columnsJson.put(columnName, columnInfo);
                                }
                            }
                            tableJson.put("Columns", columnsJson);

                            tablesArray.put(tableJson);
                        }
                    } catch(Exception e) {
                        LOGGER.log( Level.INFO, "Exception occurred while processing table ID " + tableId, e );
                    }
                }

                // tablesArray is never null here; the length test is what leaves empty clusters
                // out.
                if ( tablesArray != null && tablesArray.length() > 0 ) {
                    clusterJson.put("Tables", tablesArray);
                    clustersArray.put(clusterJson);
                }
            }

            dataModelJson.put("Clusters", clustersArray);
        } catch (Exception e) {
            LOGGER.log( Level.SEVERE, "Exception occurred while fetching the data model string", e );
        }

        return dataModelJson.toString();
    }

    private static HashSet<Long> toTableIDs(IDHolder[] allowedTables) {
        HashSet<Long> tableIDs = new HashSet<Long>();
        for(IDHolder idHolder : allowedTables) {
            if(idHolder.getTableID() != null) {
                tableIDs.add(idHolder.getTableID());
            }
        }
        return tableIDs;
    }

    /**
     * Counts the entries of the DB-name mapping's value set; 0 when that fails.
     */
    public static int getTotalTablesCount(DBDetails dbDetails) {
        try{
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
            return nlpDataModel.getTblDBNameVSTblID().getValSet().size();
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while fetching the tables count", e);
        }
        return 0;
    }

    /**
     * Produces an IDHolders array with one object per ID: its three IDs, the table name found by
     * table ID alone, and the column name from the permission-checked lookup. A failure stops the
     * loop, and the result then lacks the IDHolders key.
     */
    public static String getDataModelString(Set<IDHolder> idHolders, DBDetails dbDetails) {
        JSONObject dataModelJson = new JSONObject();
        JSONArray idHolderArray = new JSONArray();
        try {
            for (IDHolder idHolder : idHolders) {
                JSONObject idHolderJson = new JSONObject();
                idHolderJson.put("Cluster ID", idHolder.getClusterID());
                idHolderJson.put("Table ID", idHolder.getTableID());
                idHolderJson.put("Column ID", idHolder.getColumnID());
                String tableName = DataModelAPI.getTableNameFromTableID(idHolder.getTableID(), dbDetails);
                // Passes a one-element set and takes its first name; a table-level ID or a
                // rejected column gives the empty string.
                String columnName = DataModelAPI.getColumnNameFromColumnID(new HashSet<>(Arrays.asList(idHolder)), dbDetails).stream().findFirst().orElse("");
                idHolderJson.put("Table Name", tableName);
                idHolderJson.put("Column Name", columnName);
                idHolderArray.put(idHolderJson);

            }
            dataModelJson.put("IDHolders", idHolderArray);

        } catch (Exception e) {
            LOGGER.log( Level.SEVERE, "Exception occurred while constructing data model string", e );
        }
        return dataModelJson.toString();
    }

    /**
     * Clusters are searched in getAllClusters order and the first one holding the table ID wins,
     * since no cluster is given; null when none has it or the lookup fails.
     */
    public static String getTableNameFromTableID(Long tableID, DBDetails dbDetails) {
        try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
            for (Long clusterId : nlpDataModel.getAllClusters().keySet()) {
                NLPCluster nlpCluster = nlpDataModel.getAllClusters().get(clusterId);
                NLPTable nlpTable = nlpCluster.getTable(tableID);
                if (nlpTable != null) {
                    return nlpTable.getTableName();
                }
            }
        } catch (Exception e) {
            LOGGER.log( Level.SEVERE, "Exception occurred while fetching table name for table ID: " + tableID, e );
        }
        return null;
    }

    /**
     * Reads clusterID, tableName and columnName from the JSON; all three must be present and
     * non-null, otherwise the set stays empty. Names are compared exactly, case included, and
     * every matching table and column pair in that cluster is added. No permission check is made.
     * A non-numeric clusterID makes getLong throw, and an empty set is returned.
     */
    public static Set<IDHolder> getIDHoldersFromString(JSONObject jsonObject, DBDetails dbDetails) {

        Set<IDHolder> idHolders = new HashSet<>();
        try {
            Long clusterID = jsonObject.has("clusterID") && !jsonObject.isNull("clusterID") ? jsonObject.getLong("clusterID") : null;
            String tableName = jsonObject.has("tableName") && !jsonObject.isNull("tableName") ? jsonObject.getString("tableName") : null;
            String columnName = jsonObject.has("columnName") && !jsonObject.isNull("columnName") ? jsonObject.getString("columnName") : null;

            if (clusterID != null && tableName != null && columnName != null){
                DatabaseInterface databaseInterface = DataModelHandler.getNLPDatabase(dbDetails);
                NLPCluster cluster = databaseInterface.getAllClusters().get(clusterID);
                if (cluster != null) {
                    for (Long tableID : cluster.getAllTables(Boolean.TRUE).keySet()) {
                        NLPTable table = cluster.getAllTables(Boolean.TRUE).get(tableID);
                        if (table != null && tableName.equals(table.getTableName())) {
                            for (Long columnID : table.getAllColumnDetails().keySet()) {
                                NLPColumn column = table.getAllColumnDetails().get(columnID);
                                if (column != null && columnName.equals(column.getColumnName())) {
                                    IDHolder idHolder = new IDHolder(clusterID, tableID, columnID);
                                    idHolders.add(idHolder);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.log( Level.SEVERE, "Exception occurred while fetching IDHolders from JSON and DBDetails", e );
        }
        return idHolders;
    }

    private static boolean hasColumnId(Set<Long> columnIDs, Long columnID) {
        for (Long id : columnIDs) {
            if (id != null && columnID != null && id.equals(columnID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the column names of the column-level IDs, each through the permission-checked
     * lookup; table-level IDs, rejected columns and failures add nothing. Names are gathered in a
     * HashSet, so repeats collapse and the list order is not the input order.
     */
    public static List<String> getColumnNameFromColumnID(Set<IDHolder> idHolders, DBDetails dbDetails) {
        Set<String> columnNames = new HashSet<>();
        try {
            for (IDHolder idHolder : idHolders) {
                if (idHolder != null && idHolder.getColumnID() != null) {
                    try {
                        MetaDataInfo metaDataInfo = getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
                        if (metaDataInfo != null && metaDataInfo.getColumnName() != null) {
                            String columnName = metaDataInfo.getColumnName();
                            columnNames.add(columnName);
                        }
                    } catch( Exception e ) {
                        LOGGER.log( Level.SEVERE, "MetaDataInfo or ColumnName is null for IDHolder: ", e );
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log( Level.SEVERE, "Exception occurred while fetching the column name string", e );
        }
        return new ArrayList<>(columnNames);
    }

    /**
     * Returns, in a set, the names of the parent tables that pass the table-level permission
     * check; a failure ends the loop and returns what was collected.
     */
    public static Set<String> getAllowedParentTables(Long clusterId, NLPTable nlpTable, DBDetails dBDetails) {
        Set<String> parentTableNames = new HashSet<String>();
        try {
            Set<NLPTable> childTablesArr = nlpTable.getParentTables(Boolean.TRUE);
            for (NLPTable currentNLPTable: childTablesArr) {
                IDHolder currentTableIdHolder = new IDHolder(clusterId, currentNLPTable.getTableID(), null);
                NLPColumnWithProp currentNlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(currentTableIdHolder, Boolean.TRUE, Boolean.TRUE, dBDetails);
                if (currentNlpColWithProp != null) {
                    parentTableNames.add(currentNLPTable.getTableName());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching allowed parent tables", e);
        }
        return parentTableNames;
    }

    /**
     * Returns, in a set, the names of the child tables that pass the table-level permission check;
     * a failure ends the loop and returns what was collected.
     */
    public static Set<String> getAllowedChildTables(Long clusterId, NLPTable nlpTable, DBDetails dBDetails) {
        Set<String> childTableNames = new HashSet<String>();
        try {
            Set<NLPTable> childTablesArr = nlpTable.getChildTables(Boolean.TRUE);
            for (NLPTable currentNLPTable: childTablesArr) {
                IDHolder currentTableIdHolder = new IDHolder(clusterId, currentNLPTable.getTableID(), null);
                NLPColumnWithProp currentNlpColWithProp = DataModelUtil.getPermittedOperationsForColumn(currentTableIdHolder, Boolean.TRUE, Boolean.TRUE, dBDetails);
                if (currentNlpColWithProp != null) {
                    childTableNames.add(currentNLPTable.getTableName());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred while fetching allowed child tables", e);
        }
        return childTableNames;
    }
}
