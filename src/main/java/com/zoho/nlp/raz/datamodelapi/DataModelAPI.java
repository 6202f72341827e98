/*
 * Looks up database metadata for natural-language queries through static methods. Each public
 * method loads a model with DataModelHandler.getNLPDatabase. That model is either an NLPDataBase
 * holding several clusters or a single NLPCluster, and the method turns column or table ID holders
 * from it into MetaDataInfo results. Candidate lists pass through isPermissionAvailable, which
 * combines DataModelHandler.isPermitted, a same-cluster rule and the model's blacklisted table
 * IDs; the list is then ranked by the RankingEngineInterface from RAZUtil or sorted by
 * DataModelProcessorUtil. The associated-column methods start from the columns already held in a
 * MapperCombination, walk parent and child table links, and hand the candidates to
 * getValidatedList. getValidatedList keeps only table combinations the
 * CombinationValidatorInterface accepts, scores them by relational distance and ranks them.
 * Dictionary spans are cached as request attributes so repeated lookups within one request reuse
 * them.
 */
package com.zoho.nlp.raz.datamodelapi;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.matchfinder.ColumnWrapper;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictionary;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaIDHolder;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaInterface;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchFinder;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.dbmeta.MetaMatch;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.dbmeta.RelationalDistanceRank;
import com.zoho.nlp.matchfinder.idholder.RankHolder;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.ranking.raz.RankingEngineInterface;
import com.zoho.nlp.ranking.raz.function.FunctionRankHolder;
import com.zoho.nlp.ranking.raz.relational.RelationalDistanceRankHolder;
import com.zoho.nlp.raz.CombinationValidatorInterface;
import com.zoho.nlp.raz.DataModelHandler;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.datamodel.meta.DBMetaFactory;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.datamodel.meta.DefaultType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.datamodel.meta.RelationalInformation;
import com.zoho.nlp.matchfinder.NLPEntityMatchFinder;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZDBMetaImpl;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZMetaMatch;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.NLPDataModelUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 * Holds no instance state: every member is static, and the only field is the shared logger, so the
 * methods can be called from any request thread without setup.
 */
public class DataModelAPI {

    /**
     * Many lookups here catch their exceptions, log them at SEVERE through this logger and then
     * return null, an empty array or an empty list. A caller therefore sees the same result for a
     * failure as for no match and must check this log to tell the two apart.
     */
    private static final Logger LOGGER = Logger.getLogger(DataModelAPI.class.getName());

    /**
     * Convenience overload that searches with no NER type, no stage restriction, an empty
     * column-type set and rankResults set to false. All of these are forwarded unchanged to the
     * full nine-argument version below.
     */
    public static RAZMetaMatch getMetaCandidatesByEntity(String searchToken, Boolean canBePreProcessed, Long dbID, Long clusterID, HttpServletRequest request){
        return getMetaCandidatesByEntity(searchToken, canBePreProcessed, null, null, new HashSet<ColumnType>(0), Boolean.FALSE, dbID, clusterID, request);
    }

    /**
     * Same defaults as the shortest overload, but passes the NER type through so the match finder
     * can take it into account.
     */
    public static RAZMetaMatch getMetaCandidatesByEntity(String searchToken, Boolean canBePreProcessed, String nerType, Long dbID, Long clusterID, HttpServletRequest request){
        return getMetaCandidatesByEntity(searchToken, canBePreProcessed, nerType, null, new HashSet<ColumnType>(), Boolean.FALSE, dbID, clusterID, request);
    }

    /**
     * Passes a match stage through so the search can be limited to it;
     * getMetaDataInformationByIntegrationColumnName uses this overload with
     * DBMetaMatchStage.DIRECT.
     */
    public static RAZMetaMatch getMetaCandidatesByEntity(String searchToken, Boolean canBePreProcessed, DBMetaMatchStage dmStage, Long dbID, Long clusterID, HttpServletRequest request){
        return getMetaCandidatesByEntity(searchToken, canBePreProcessed, null, dmStage, new HashSet<ColumnType>(0), Boolean.FALSE, dbID, clusterID, request);
    }

    /**
     * Runs NLPEntityMatchFinder over the model's table/column match model and then
     * permission-filters both result views: the flat ranked array and the per-sub-stage map. If
     * anything throws, the exception is logged and the freshly created RAZMetaMatch is returned
     * with neither field set, so callers must allow the ranked matches to be null.
     */
    public static RAZMetaMatch getMetaCandidatesByEntity(String searchToken, Boolean canBePreProcessed, String nerType, DBMetaMatchStage restrictToDMStage, Set<ColumnType> limitToColumnTypes, Boolean rankResults, Long dbID, Long clusterID, HttpServletRequest request) {
        RAZMetaMatch razMetaMatch = new RAZMetaMatch();
        try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
            Set<IDHolder> blackListedTableIDS = nlpDataModel.getBlackListedTableIDs();
            DBMetaInterface dbMetaImpl = new RAZDBMetaImpl();
            // The finder receives the keys of every cluster in the model and the configured fuzzy
            // edit distance. Matches from other clusters can therefore come back; the permission
            // filter drops them when clusterID is non-null.
            MetaMatch metaMatch = NLPEntityMatchFinder.getMatchingColumns(searchToken, canBePreProcessed, nerType, limitToColumnTypes, restrictToDMStage, nlpDataModel.getTableColumnMatchFinderModel(), nlpDataModel.getAllClusters().keySet(), DBMetaFactory.getDBMetaImpl(), RAZUtil.getEditDistanceForFuzzyMatch(), new DBDetails<>(dbID));
            ColumnWrapper[] columnWrappers = metaMatch.getRankedMatches();
            // Each ranked ColumnWrapper becomes a MetaDataInfo through getMetaDataInfo, which
            // copies the wrapper's match span, query, index and rank data onto it. Wrappers whose
            // holder fails the cluster or blacklist checks are left out, and the ranked order of
            // the rest is kept.
            MetaDataInfo[] permittedMetaInfoArr = getPermittedMetaInfo(columnWrappers, Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request);
            // The stage-wise matches are filtered with the same rules, so each sub-stage maps only
            // to permitted columns.
            Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaStageVSPermittedMetaInfoList = getPermittedMetaInfoForEachStage(blackListedTableIDS, Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request, metaMatch.getStageWiseMatches());
            razMetaMatch.setRankedMatches(permittedMetaInfoArr);
            razMetaMatch.setMetaStageVSMetaDataInformationList(metaStageVSPermittedMetaInfoList);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding MetaMatch", e);
        }
        return razMetaMatch;
    }
    /**
     * Builds the MetaDataInfo for one table/column pair in a given cluster and returns it only if
     * the caller may access it. A null clusterID is rejected up front, because the table can only
     * be found through a cluster.
     */
    public static MetaDataInfo getMetaCandidate(Long dbID, Long clusterID, Long tableID, Long columnID, HttpServletRequest request) {
        try {
            if(clusterID == null) {
                LOGGER.log(Level.WARNING, "No cluster information");
                return null;
            }
            NLPCluster nlpCluster = null;
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
            // The model is a whole database holding clusters, or already a single cluster; any
            // other type leaves nlpCluster null, the getTable call then throws, and the catch
            // returns null.
            if(nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterID);
            }
            else if (nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster)nlpDataModel;
            }
            NLPTable nlpTable = nlpCluster.getTable(tableID);
            // The object is built before the access check because the check needs the
            // cluster/table/column holder that MetaDataInfo derives.
            MetaDataInfo mdi  = new MetaDataInfo(nlpTable, columnID, clusterID);
            return isPermissionAvailable(mdi.getIDHolder(), Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request) ? mdi : null;
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding meta candidate", e);
            return null;
        }
    }

    /**
     * Resolves a holder to a MetaDataInfo after an access check and returns null when access is
     * denied. Unlike getMetaCandidate it declares its exceptions instead of swallowing them, so a
     * missing cluster or table reaches the caller.
     */
    public static MetaDataInfo getMetaDataInformationFromIDHolder(IDHolder idHolder, Long dbID, Long clusterId, HttpServletRequest request) throws Exception {
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterId, request);
        MetaDataInfo result = null;
        if(isPermissionAvailable(idHolder, Boolean.TRUE, Boolean.TRUE, dbID, clusterId, request)) {
            if(nlpDataModel instanceof NLPDataBase) {
            NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
            // With a database model and a non-null clusterId, only holders in that cluster
            // resolve; for example, clusterId 5 with a holder in cluster 7 leaves the result null.
            // A null clusterId resolves the holder in its own cluster.
            if(clusterId != null) {
                if(clusterId.equals(idHolder.getClusterID())) {
                    NLPTable nlpTable = nlpDatabase.getCluster(clusterId).getTable(idHolder.getTableID());
                    result = new MetaDataInfo(nlpTable, idHolder.getColumnID(), idHolder.getClusterID());
                }
            }
            else {
                NLPTable nlpTable = nlpDatabase.getCluster(idHolder.getClusterID()).getTable(idHolder.getTableID());
                result = new MetaDataInfo(nlpTable, idHolder.getColumnID(), idHolder.getClusterID());
            }
            }
            else if (nlpDataModel instanceof NLPCluster) {
                NLPCluster nlpCluster = (NLPCluster)nlpDataModel;
                NLPTable nlpTable = nlpCluster.getTable(idHolder.getTableID());
                result = new MetaDataInfo(nlpTable, idHolder.getColumnID(), idHolder.getClusterID());
            }
        }
        return result;
    }

    /**
     * Overload with rankResults false, so the permitted candidates come back sorted by
     * DataModelProcessorUtil rather than ranked.
     */
    public static MetaDataInfo[] getMetaCandidates(Set<IDHolder> idHolderSet, Long dbID, Long clusterId, HttpServletRequest request) {
        return getMetaCandidates(idHolderSet, Boolean.FALSE, dbID, clusterId, request);
    }

    /**
     * Resolves each holder in the set the same way as getMetaDataInformationFromIDHolder,
     * collecting the permitted ones, then ranks or sorts the whole list. Any exception, including
     * one from a holder whose table cannot be found, discards the partial list and returns an
     * empty array.
     */
    public static MetaDataInfo[] getMetaCandidates(Set<IDHolder> idHolderSet, Boolean rankResults, Long dbID, Long clusterId, HttpServletRequest request) {
        try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterId, request);
            List<MetaDataInfo> results = new ArrayList<MetaDataInfo>();
            for(IDHolder idh : idHolderSet) {
                if(isPermissionAvailable(idh, Boolean.TRUE, Boolean.TRUE, dbID, clusterId, request)) {
                if(nlpDataModel instanceof NLPDataBase) {
                    NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
                    if(clusterId != null) {
                        if(clusterId.equals(idh.getClusterID())) {
                            NLPTable nlpTable = nlpDatabase.getCluster(clusterId).getTable(idh.getTableID());
                            results.add(new MetaDataInfo(nlpTable, idh.getColumnID(), idh.getClusterID()));
                        }
                    }
                    else {
                        NLPTable nlpTable = nlpDatabase.getCluster(idh.getClusterID()).getTable(idh.getTableID());
                        results.add(new MetaDataInfo(nlpTable, idh.getColumnID(), idh.getClusterID()));
                    }
                }
                else if(nlpDataModel instanceof NLPCluster) {
                    NLPCluster nlpCluster = (NLPCluster)nlpDataModel;
                    NLPTable nlpTable = nlpCluster.getTable(idh.getTableID());
                    results.add(new MetaDataInfo(nlpTable, idh.getColumnID(), idh.getClusterID()));
                }
                }
            }
            // rankResults is unboxed here, so a null value throws; the catch below turns that into
            // an empty array.
            if(rankResults){
            RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID, clusterId, request);
            results = rankingEngineInterface.getRankedColumnsForAutoSuggest(results, dbID, clusterId, request);
            }
            else{
            results = getSortedMetaDataInformation(results);
            }
            return results.toArray(new MetaDataInfo[results.size()]);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding meta candidates", e);
            return new MetaDataInfo[0];
        }
    }

    /**
     * Returns the columns the model registers under one DefaultType (dimension, measure or date)
     * across the model, filtered by access and by clusterID when one is given. The type's map
     * entry must exist: a missing entry makes get return null, the loop throws, and the exception
     * reaches the caller.
     */
    public static MetaDataInfo[] getDefaultMetaCandidatesByType(Long dbID, Long clusterID, Boolean rankResults, HttpServletRequest request, DefaultType defaultType)
            throws Exception {
        List<MetaDataInfo> metaDataInfoList = new ArrayList<MetaDataInfo>();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
        List<IDHolder> nlpIDsForColumns = nlpDataModel.getDefaultTypeWiseNLPIDMap().get(defaultType);
        for(IDHolder ids : nlpIDsForColumns) {
            if(isPermissionAvailable(ids, Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request)) {
            if(nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
                if(clusterID != null) {
                    Long matchClusterID = ids.getClusterID();
                    // With a database model and a given clusterID, holders from other clusters are
                    // skipped here, on top of the same-cluster rule inside the permission check.
                    if(!matchClusterID.equals(clusterID)) {
                        continue;
                    }
                    Long tableID = ids.getTableID();
                    Long columnID = ids.getColumnID();
                    metaDataInfoList.add(new MetaDataInfo(nlpDatabase.getCluster(clusterID).getTable(tableID), columnID, clusterID));
                }
                else {
                    Long currentClusterId = ids.getClusterID();
                    Long tableID = ids.getTableID();
                    Long columnID = ids.getColumnID();
                    metaDataInfoList.add(new MetaDataInfo(nlpDatabase.getCluster(currentClusterId).getTable(tableID), columnID, currentClusterId));
                }
            }
            else if(nlpDataModel instanceof NLPCluster) {
                NLPCluster nlpCluster = (NLPCluster)nlpDataModel;
                Long tableID = ids.getTableID();
                Long columnID = ids.getColumnID();
                // For a single-cluster model the result is tagged with the clusterID argument, not
                // the holder's own cluster ID.
                metaDataInfoList.add(new MetaDataInfo(nlpCluster.getTable(tableID), columnID, clusterID));
            }
            }
        }
        if(rankResults){
            RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID, clusterID, request);
            metaDataInfoList = rankingEngineInterface.getRankedColumnsForAutoSuggest(metaDataInfoList,dbID, clusterID, request);
        }
        else{
            metaDataInfoList = getSortedMetaDataInformation(metaDataInfoList);
        }
        return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
    }

    /**
     * Model-wide wrapper for DefaultType.DIMENSION; it shares the ranking and sorting choice and
     * the exception behaviour of getDefaultMetaCandidatesByType.
     */
    public static MetaDataInfo[] getDefaultDimensionMetaCandidates(Long dbID, Long clusterID, Boolean rankResults, HttpServletRequest request)
            throws Exception {
        return getDefaultMetaCandidatesByType(dbID, clusterID, rankResults, request, DefaultType.DIMENSION);
    }

    /**
     * Model-wide wrapper for DefaultType.MEASURE.
     */
    public static MetaDataInfo[] getDefaultMeasureMetaCandidates(Long dbID, Long clusterID, Boolean rankResults, HttpServletRequest request)
            throws Exception {
        return getDefaultMetaCandidatesByType(dbID, clusterID, rankResults, request, DefaultType.MEASURE);
    }

    /**
     * Model-wide wrapper for DefaultType.DATE.
     */
    public static MetaDataInfo[] getDefaultDateMetaCandidates(Long dbID, Long clusterID, Boolean rankResults, HttpServletRequest request)
            throws Exception {
        return getDefaultMetaCandidatesByType(dbID, clusterID, rankResults, request, DefaultType.DATE);
    }

    /**
     * Returns the single default column of a type declared on one table. Both clusterID and
     * tableID are required, and null is returned when either is missing, the table has no default
     * of that type, access is denied, or an exception occurs.
     */
    public static MetaDataInfo getDefaultMetaCandidatesByType(Long dbID, Long clusterID, Long tableID, HttpServletRequest request, DefaultType defaultType) {
        try {
            if(clusterID == null || tableID ==  null) {
                LOGGER.log(Level.WARNING, "Cluster(and/or)Table id is null, please call the appropriate method or with appropriate params");
                return null;
            }
            NLPCluster nlpCluster = null;
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
            if(nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterID);
            }
            else if(nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster)nlpDataModel;
            }
            NLPTable nlpTable = nlpCluster.getTable(tableID);
            NLPColumn nlpColumn = null;
            // Only DIMENSION, MEASURE and DATE are handled; any other DefaultType leaves nlpColumn
            // null and ends in the "no defaults" warning below.
            if(defaultType == DefaultType.DIMENSION) {
                nlpColumn = nlpTable.getDefaultDimensionColumnDetails(); 
            }
            else if(defaultType == DefaultType.MEASURE) {
                nlpColumn = nlpTable.getDefaultMeasureColumnDetails(); 
            }
            else if(defaultType == DefaultType.DATE) {
                nlpColumn = nlpTable.getDefaultDateColumnDetails(); 
            }
            if(nlpColumn == null) {
                LOGGER.log(Level.WARNING, "Sorry, no defaults of this type has been specified");
                return null;
            }
            // The returned object refers to the default column of the table, and the access check
            // runs on its holder before it is handed out.
            MetaDataInfo mdi = new MetaDataInfo(nlpTable, nlpColumn.getColumnID(), clusterID);
            return isPermissionAvailable(mdi.getIDHolder(), Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request) ? mdi : null;
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting metamatches", e);
            return null;
        }
    }

    public static MetaDataInfo getDefaultDimensionMetaCandidates(Long dbID, Long clusterID, Long tableID, HttpServletRequest request) {
        return getDefaultMetaCandidatesByType(dbID, clusterID, tableID, request, DefaultType.DIMENSION);
    }

    public static MetaDataInfo getDefaultMeasureMetaCandidates(Long dbID, Long clusterID, Long tableID, HttpServletRequest request) {
        return getDefaultMetaCandidatesByType(dbID, clusterID, tableID, request, DefaultType.MEASURE);
    }

    public static MetaDataInfo getDefaultDateMetaCandidates(Long dbID, Long clusterID, Long tableID, HttpServletRequest request) {
        return getDefaultMetaCandidatesByType(dbID, clusterID, tableID, request, DefaultType.DATE);
    }

    /**
     * Resolves the cluster and lets NLPDataModelUtil compute how the given dimension, measure and
     * criteria entities relate within it. Relational information needs a cluster, so a null
     * clusterID returns null; any exception is logged and also gives null.
     */
    public static RelationalInformation getRelationalInformation(EntityInformation[] dimensions, EntityInformation[] measures, EntityInformation[] criteria, Long dbID, Long clusterID, HttpServletRequest request) {
        try {
            if(clusterID == null) {
                LOGGER.log(Level.WARNING, "Rel Info cannot be provided without cluster information");
                return null;
            }
            NLPCluster nlpCluster = null;
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
            if(nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterID);
            }
            else if(nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster)nlpDataModel;
            }
            return NLPDataModelUtil.getRelationalInformation(dimensions, measures, criteria, nlpCluster);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured getRelationalInformation", e);
            return null;
        }
    }

    /**
     * Computes relational information for a MapperCombination as if one more column were added to
     * it. The column goes into the group named by nerType, and the combination's own arrays are
     * copied into new lists first, so the combination itself is not changed.
     */
    public static RelationalInformation getRelationalInformation(MapperCombination mapperCombination, MetaDataInfo metaDataInformation, String nerType, Long dbID, Long clusterID, HttpServletRequest request) {
        try {
            if(clusterID == null) {
                LOGGER.log(Level.WARNING, "Rel Info cannot be provided without cluster information");
                return null;
            }
            NLPCluster nlpCluster = null;
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
            if(nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterID);
            }
            else if(nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster)nlpDataModel;
            }
            List<EntityInformation> dimensions = new ArrayList<EntityInformation>(Arrays.asList(mapperCombination.getDimensionEntityInformation()));
            List<EntityInformation> measures = new ArrayList<EntityInformation>(Arrays.asList(mapperCombination.getMeasureEntityInformation()));
            List<EntityInformation> criteria = new ArrayList<EntityInformation>(Arrays.asList(mapperCombination.getCriteriaEntityInformation()));        
            EntityInformation newEntityInformation = new EntityInformation(metaDataInformation);
            // Switching on a null nerType throws; the catch turns that into a null result. A
            // nerType outside the listed cases adds nothing, so the result describes the
            // combination unchanged.
            switch(nerType){
            case "dimension":
                dimensions.add(newEntityInformation);
                break;
            case "measure":
                measures.add(newEntityInformation);
                break;
            // The three criteria keys all add the column to the criteria list; which kind of
            // criterion it is does not change the grouping here.
            case "datecriteriakey":
            case "numericcriteriakey":
            case "stringcriteriakey":
                criteria.add(newEntityInformation);
                break;
            }
            return NLPDataModelUtil.getRelationalInformation(dimensions.toArray(new EntityInformation[dimensions.size()]), measures.toArray(new EntityInformation[measures.size()]), criteria.toArray(new EntityInformation[criteria.size()]), nlpCluster);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured getRelationalInformation", e);
            return null;
        }
    }   

    /**
     * Wraps one column type in a set and delegates; the result is sorted, not ranked.
     */
    public static MetaDataInfo[] getMetaCandidatesByType(ColumnType columnType, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        HashSet<ColumnType> columnTypesArr =  new HashSet<ColumnType>();
        columnTypesArr.add(columnType);
        return getMetaCandidatesByType(columnTypesArr, dbID, clusterID, request); 
    }

    /**
     * Overload with rankResults false.
     */
    public static MetaDataInfo[] getMetaCandidatesByType(Set<ColumnType> columnTypes, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        return getMetaCandidatesByType(columnTypes, Boolean.FALSE, dbID, clusterID, request);
    }

    /**
     * Collects holders from the model's column-type index for each requested type, keeps the
     * permitted ones and ranks or sorts them. Every requested type must have an index entry,
     * because addAll of a null list throws. Holders go into a list, so one listed under two
     * requested types would appear twice.
     */
    public static MetaDataInfo[] getMetaCandidatesByType(Set<ColumnType> columnTypes, Boolean rankResults, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        List<IDHolder> nlpIDsForColumns =  new ArrayList<IDHolder>();
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
        for (ColumnType columnType: columnTypes) {
            nlpIDsForColumns.addAll(nlpDataModel.getColumnTypeWiseNLPIDMap().get(columnType));
        }
        for(IDHolder ids: nlpIDsForColumns) {
            if(isPermissionAvailable(ids, Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request)) {
            if(nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                // With a database model and a clusterID, holders from other clusters are skipped;
                // a null clusterID keeps every cluster and tags each result with its own cluster.
                if(clusterID != null) {
                    Long currentClusterID = ids.getClusterID();
                    Long tableID = ids.getTableID();
                    Long columnID = ids.getColumnID();
                    if(clusterID.equals(currentClusterID)) {
                        metaDataInformationList.add(new MetaDataInfo(nlpDataBase.getCluster(clusterID).getTable(tableID), columnID, clusterID));
                    }
                }
                else {
                    Long currentClusterID = ids.getClusterID();
                    Long tableID = ids.getTableID();
                    Long columnID = ids.getColumnID();
                    metaDataInformationList.add(new MetaDataInfo(nlpDataBase.getCluster(currentClusterID).getTable(tableID), columnID, currentClusterID));
                }
            }
            else if(nlpDataModel instanceof NLPCluster) {
                NLPCluster nlpCluster = (NLPCluster)nlpDataModel;
                Long tableID = ids.getTableID();
                Long columnID = ids.getColumnID();
                metaDataInformationList.add(new MetaDataInfo(nlpCluster.getTable(tableID), columnID, clusterID));
            }
            }
        }
        if(rankResults){
            RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID, clusterID, request);
            // getNERType maps the requested type set to a ranking category and returns null for
            // sets that mix categories.
            metaDataInformationList = rankingEngineInterface.getRankedColumnsForAutoSuggest(metaDataInformationList,getNERType(columnTypes),dbID, clusterID, request);
        }
        else{
            metaDataInformationList = getSortedMetaDataInformation(metaDataInformationList);
        }
        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    public static MetaDataInfo[] getMetaCandidatesByType(Set<ColumnType> columnTypes, Long dbID, Long clusterID, Long tableID, HttpServletRequest request) throws Exception {
    	return getMetaCandidatesByType(columnTypes, Boolean.FALSE, dbID, clusterID, tableID, request);
    }
    
    
    /**
     * Table-scoped variant: it lists the permitted columns of one table whose type is in
     * columnTypes. A missing clusterID logs a warning and returns an empty array, and any later
     * exception, such as an unknown table, also ends in an empty array.
     */
    public static MetaDataInfo[] getMetaCandidatesByType(Set<ColumnType> columnTypes, Boolean rankResults, Long dbID, Long clusterID, Long tableID, HttpServletRequest request) {
        try {
            if(clusterID == null) {
                LOGGER.log(Level.WARNING, "Cluster ID is missing, please call the appropriate API or with proper parameters");
                return new MetaDataInfo[0];
            }
            List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
            NLPCluster nlpCluster = null;
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
            if(nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
                nlpCluster = nlpDatabase.getCluster(clusterID);
            } else if(nlpDataModel instanceof NLPCluster) {
                nlpCluster = (NLPCluster)nlpDataModel;
            }
            NLPTable nlpTable = nlpCluster.getTable(tableID);
            // getPermittedMetaDataInformation checks access before type membership for each column
            // of the table.
            metaDataInformationList.addAll(getPermittedMetaDataInformation(nlpTable, columnTypes, dbID, clusterID, request));
            if(rankResults){
                RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID, clusterID, request);
                metaDataInformationList = rankingEngineInterface.getRankedColumnsForAutoSuggest(metaDataInformationList, getNERType(columnTypes), dbID, clusterID, request);
            }
            else{
                metaDataInformationList = getSortedMetaDataInformation(metaDataInformationList);
            }
            return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting metadatainformation", e);
            return new MetaDataInfo[0];
        }
    }

    /**
     * Wraps one scalar data type in a set and delegates.
     */
    public static MetaDataInfo[] getMetaCandidatesByScalarType(Datatype scalarType, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        Set<Datatype> scalarTypeArr = new HashSet<Datatype>();
        scalarTypeArr.add(scalarType);
        return getMetaCandidatesByScalarType(scalarTypeArr, dbID, clusterID, request); 
    }



    /**
     * Looks up columns by scalar Datatype instead of ColumnType. Holders are gathered in a
     * HashSet, so a column found under several requested types is kept once. The result is neither
     * ranked nor sorted; it follows the set's iteration order. Every requested type must exist in
     * the model's scalar index, or addAll receives null and throws to the caller.
     */
    public static MetaDataInfo[] getMetaCandidatesByScalarType(Set<Datatype> scalarTypeArr, Long dbID, Long clusterID, HttpServletRequest request) throws Exception{
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
        Set<IDHolder> scalarTypeIDHoldersArr  = new HashSet<IDHolder>();
        for (Datatype scalarType: scalarTypeArr) {
            scalarTypeIDHoldersArr.addAll(nlpDataModel.getScalarTypeWiseNLPIDMap().get(scalarType));
        }
        for(IDHolder idHolder: scalarTypeIDHoldersArr) {
            if(isPermissionAvailable(idHolder, Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request)) {
            if(nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                if(clusterID != null) {
                    Long currentClusterID = idHolder.getClusterID();
                    Long tableID = idHolder.getTableID();
                    Long columnID = idHolder.getColumnID();
                    if(clusterID.equals(currentClusterID)) {
                        metaDataInformationList.add(new MetaDataInfo(nlpDataBase.getCluster(clusterID).getTable(tableID), columnID, clusterID));
                    }
                }
                else {
                    Long currentClusterID = idHolder.getClusterID();
                    Long tableID = idHolder.getTableID();
                    Long columnID = idHolder.getColumnID();
                    metaDataInformationList.add(new MetaDataInfo(nlpDataBase.getCluster(currentClusterID).getTable(tableID), columnID, currentClusterID));
                }

            }
            else if(nlpDataModel instanceof NLPCluster) {
                NLPCluster nlpCluster = (NLPCluster)nlpDataModel;
                Long tableID = idHolder.getTableID();
                Long columnID = idHolder.getColumnID();
                metaDataInformationList.add(new MetaDataInfo(nlpCluster.getTable(tableID), columnID, clusterID));
            }
            }
        }
        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    /**
     * Builds the request-attribute key for a dictionary span from every input that affects it:
     * tokens, both flags, database and cluster. For example, fuzzy true, stemming false, db 12 and
     * cluster 3 end in "doFuzzyMatchtrue doStemmingfalse dbId12 clusterID3", so different flag or
     * cluster combinations never share a cached span.
     */
    private static String getDBMetaDictKey(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming, Long dbId, Long clusterID) {
        String tokensInStr = RAZUtil.concatStrValues(tokens);
        return "metaDict token"+tokensInStr+" doFuzzyMatch"+doFuzzyMatch+" doStemming"+doStemming+" dbId"+dbId+" clusterID"+clusterID;
    }

    /**
     * Overload with exact, unstemmed matching.
     */
    public static DBMetaDictSpan getDictionarySpans(String[] tokens, Long dbID, Long clusterID, HttpServletRequest request) {
        return getDictionarySpans(tokens, Boolean.FALSE, Boolean.FALSE, dbID, clusterID, request);
    }

    /**
     * Builds a DBMetaDictionary over the given tokens and returns its span. doFuzzyMatch and
     * doStemming are unboxed, so null flags throw; the catch below then logs the exception and the
     * method returns null.
     */
    public static DBMetaDictSpan getDictionarySpans(String[] tokens, Boolean doFuzzyMatch, Boolean doStemming, Long dbID, Long clusterID, HttpServletRequest request) {
        try{
            // dictionary spans are cached as request attributes for the lifetime of the request
            String metaDictKey =getDBMetaDictKey(tokens, doFuzzyMatch, doStemming, dbID, clusterID);
            if(request!=null){
                Object cachedMetaDict=request.getAttribute(metaDictKey);
                // Only an attribute of the expected type is reused; any other object under the
                // same key is ignored and overwritten below.
                if(cachedMetaDict!=null && cachedMetaDict instanceof DBMetaDictSpan){
                return (DBMetaDictSpan) cachedMetaDict;
                }
            }
            // An edit distance of zero is passed unless fuzzy matching is requested, in which case
            // the configured fuzzy distance is used.
            int editDistance=0; 
            if(doFuzzyMatch){
                editDistance=RAZUtil.getEditDistanceForFuzzyMatch();
            }
            DBMetaInterface trieMetaImpl = new RAZDBMetaImpl();
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
            Set<Long> allowedClusters = new HashSet<Long>();
            allowedClusters.add(clusterID);
            DBMetaDictionary trieDictionary = null;
            // The dictionary is built against every cluster key in the model and also receives
            // clusterID and the request.
            trieDictionary = new DBMetaDictionary(tokens, nlpDataModel.getTableColumnMatchFinderModel(), nlpDataModel.getAllClusters().keySet(), trieMetaImpl, doStemming, editDistance, dbID, clusterID, request);
            if(request!=null){
                // Caching happens only when a request exists, so calls without a request rebuild
                // the dictionary each time.
                request.setAttribute(metaDictKey, trieDictionary.getDictSpan());
            }
            return trieDictionary.getDictSpan();
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding DBMetaDictSpan ", e);
        }
        return null;
    }

    /**
     * Lists one MetaDataInfo per permitted table, with a null column ID, across all clusters of
     * the loaded model. The holder checked has a null column, so the access decision is made at
     * table level. With a non-null clusterID the same-cluster rule drops tables from other
     * clusters. The order follows the model's maps, with no sorting.
     */
    public static MetaDataInfo[] getAllTables(Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        List<MetaDataInfo> allTablesList = new ArrayList<MetaDataInfo>();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
        HashMap<Long, NLPCluster> nlpClusters = nlpDataModel.getAllClusters();
        Iterator iterator = nlpClusters.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<Long, NLPCluster> entry = (Map.Entry<Long, NLPCluster>) iterator.next();
            Long currentClusterID = entry.getKey();
            NLPCluster nlpCluster = entry.getValue();
            Map<Long, NLPTable> nlpTables = nlpCluster.getAllTables();
            Iterator tableIterator = nlpTables.entrySet().iterator();
            while(tableIterator.hasNext()) {
                Map.Entry<Long, NLPTable> tableEntry = (Map.Entry<Long, NLPTable>) tableIterator.next();
                Long tableID = tableEntry.getKey();
                NLPTable nlpTable = tableEntry.getValue();
                if(isPermissionAvailable(new IDHolder(currentClusterID,tableID,null),Boolean.TRUE,Boolean.TRUE,dbID, clusterID,request)){
                MetaDataInfo metaDataInfo = new MetaDataInfo(nlpTable, null, currentClusterID);
                allTablesList.add(metaDataInfo);
                }
            }
        }
        return allTablesList.toArray(new MetaDataInfo[allTablesList.size()]);
    }

    /**
     * Finds columns whose names start with the query text, grouped by ColumnType. Each group is
     * permission-filtered through getPermittedMetaInfo, which keeps the order the match finder
     * returned; the blacklist argument passed along is not what the filter reads, since
     * isPermissionAvailable reloads the model's own blacklist.
     */
    public static Map<ColumnType, MetaDataInfo[]> getMetaCandidatesThatStartWith(String query, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
        Set<IDHolder> blackListedIDHolders = nlpDataModel.getBlackListedTableIDs();
        DBMetaInterface dbMetaImpl = new RAZDBMetaImpl();
        DBMetaMatchFinder dbMetaMatchFinder = new DBMetaMatchFinder(nlpDataModel.getTableColumnMatchFinderModel(), dbMetaImpl, dbID, clusterID, request);
        Map<ColumnType, List<ColumnWrapper>> columnTypeVSMetaDataInfoList = dbMetaMatchFinder.getColumnsThatStartWith(query, nlpDataModel.getAllClusters().keySet());
        return getPermittedMetaDataInfoForColumnType(columnTypeVSMetaDataInfoList, blackListedIDHolders, dbID, clusterID, request);
    }
    
    /**
     * Overload with rankResults false.
     */
    public static MetaDataInfo[] getPrimaryColumns(Long dbID, Long clusterID, Long tableID, HttpServletRequest request) throws Exception {
    	return getPrimaryColumns(dbID, clusterID, tableID, Boolean.FALSE, request);
    }
    
    /**
     * Returns the permitted primary columns of one table, ranked or sorted. A null clusterID
     * returns an empty array, but a missing table or an unsupported model type throws to the
     * caller.
     */
    public static MetaDataInfo[] getPrimaryColumns(Long dbID, Long clusterID, Long tableID,Boolean rankResults ,HttpServletRequest request) throws Exception {
        if (clusterID == null) {
            LOGGER.log(Level.WARNING,
                    "Cluster ID is missing, please call the appropriate API or with proper parameters");
            return new MetaDataInfo[0];
        }
        NLPCluster nlpCluster = null;
        Set<IDHolder> blacklistedTables = new HashSet<IDHolder>();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
        if (nlpDataModel instanceof NLPDataBase) {
            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
            nlpCluster = nlpDataBase.getCluster(clusterID);
            blacklistedTables = nlpDataBase.getBlackListedTableIDs();
        } else if (nlpDataModel instanceof NLPCluster) {
            nlpCluster = (NLPCluster) nlpDataModel;
            blacklistedTables = nlpCluster.getBlackListedTableIDs();
        }
        NLPTable nlpTable = nlpCluster.getTable(tableID);

        Set<NLPColumn> primaryColumns = nlpTable.getPrimaryColumns();
        // The array is sized to the set and filled in the set's iteration order before filtering
        // shrinks it.
        MetaDataInfo[] metaDataInformationArr = new MetaDataInfo[primaryColumns.size()];
        Integer index = 0;

        for (NLPColumn nlpColumn : primaryColumns) {
            metaDataInformationArr[index++] = new MetaDataInfo(nlpTable, nlpColumn.getColumnID(), clusterID);
        }
        metaDataInformationArr = getPermittedMetaInfo(metaDataInformationArr, Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request);
        if(rankResults){
            RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID, clusterID, request);
            // Arrays.asList wraps the filtered array without copying, and the ranking engine's
            // returned list is converted back into an array.
            List<MetaDataInfo> metaDataInformationList = rankingEngineInterface.getRankedColumnsForAutoSuggest(Arrays.asList(metaDataInformationArr), dbID, clusterID, request);
            metaDataInformationArr= metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
        }
        else{
            metaDataInformationArr=getSortedMetaDataInformation(metaDataInformationArr);
        }
        return metaDataInformationArr;
    }
    
    /**
     * Overload with rankResults false.
     */
    public static MetaDataInfo[] getLookupColumns(Long dbID, Long clusterID, Long tableID, HttpServletRequest request) throws Exception {
    	return getLookupColumns(dbID, clusterID, tableID, Boolean.FALSE, request);
    }
    
    /**
     * Same flow as getPrimaryColumns, but for the table's lookup columns.
     */
    public static MetaDataInfo[] getLookupColumns(Long dbID, Long clusterID, Long tableID,Boolean rankResults , HttpServletRequest request) throws Exception {
        if (clusterID == null) {
            LOGGER.log(Level.WARNING,
                    "Cluster ID is missing, please call the appropriate API or with proper parameters");
            return new MetaDataInfo[0];
        }
        NLPCluster nlpCluster = null;
        Set<IDHolder> blacklistedTables = new HashSet<IDHolder>();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID,clusterID, request);
        if (nlpDataModel instanceof NLPDataBase) {
            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
            nlpCluster = nlpDataBase.getCluster(clusterID);
            blacklistedTables = nlpCluster.getBlackListedTableIDs();
        } else if (nlpDataModel instanceof NLPCluster) {
            nlpCluster = (NLPCluster) nlpDataModel;
            blacklistedTables = nlpCluster.getBlackListedTableIDs();
        }
        NLPTable nlpTable = nlpCluster.getTable(tableID);

        Set<NLPColumn> lookupColumns = nlpTable.getLookupColumns();
        MetaDataInfo[] metaDataInformationArr = new MetaDataInfo[lookupColumns.size()];
        Integer index = 0;

        for (NLPColumn nlpColumn : lookupColumns) {
            metaDataInformationArr[index++] = new MetaDataInfo(nlpTable, nlpColumn.getColumnID(), clusterID);
        }
        metaDataInformationArr = getPermittedMetaInfo(metaDataInformationArr, Boolean.TRUE, Boolean.TRUE, dbID,clusterID, request);
        if(rankResults){
            RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID,clusterID , request);
            List<MetaDataInfo> metaDataInformationList = rankingEngineInterface.getRankedColumnsForAutoSuggest(Arrays.asList(metaDataInformationArr), dbID,clusterID, request);
            metaDataInformationArr= metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
        }
        else{
            metaDataInformationArr=getSortedMetaDataInformation(metaDataInformationArr);
        }
        return metaDataInformationArr;
    }
    
    /**
     * Maps a column named by an integration to a MetaDataInfo using up to three attempts. The
     * model's integration mapping is tried first; if it has no entry, a direct-stage search runs
     * on "table column" and then on the column name alone. For example, table Orders and column
     * Amount search "Orders Amount" and then "Amount". The first ranked hit is returned, or null
     * if none of the attempts finds one.
     */
    public static MetaDataInfo getMetaDataInformationByIntegrationColumnName(String integrationColumnName,
            String integrationTableName, String integrationName, Long dbID, Long clusterID, HttpServletRequest request)
            throws Exception {
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID,clusterID, request);
        IDHolder idHolderVSMatchStage = nlpDataModel.getIDHolderForIntegrationColumn(integrationColumnName,
                integrationTableName, integrationName);

        if (idHolderVSMatchStage != null) {
            // An exact mapping short-circuits the text search, but it still goes through the
            // access check and may come back null.
            return getMetaDataInformationFromIDHolder(idHolderVSMatchStage, dbID, clusterID, request);
        }
        RAZMetaMatch matches = getMetaCandidatesByEntity(integrationTableName + " " + integrationColumnName,
                Boolean.FALSE, DBMetaMatchStage.DIRECT, dbID, clusterID, request);
        matches.getRankedMatches();
        MetaDataInfo[] metaforMatches = matches.getRankedMatches();
        // A null array comes from a search that failed and left the RAZMetaMatch unset; it is
        // treated like an empty one.
        if (metaforMatches == null || metaforMatches.length < 1) {
            matches = getMetaCandidatesByEntity(integrationColumnName, Boolean.FALSE, DBMetaMatchStage.DIRECT, dbID,
                    clusterID, request);
            metaforMatches = matches.getRankedMatches();

        }
        if (metaforMatches != null && metaforMatches.length >= 1) {
            return metaforMatches[0];
        }
        return null;
    }
    /**
     * Converts each column-type group of ColumnWrappers into permitted MetaDataInfo arrays,
     * keeping every key even when its array ends up empty.
     */
    private static Map<ColumnType, MetaDataInfo[]> getPermittedMetaDataInfoForColumnType(Map<ColumnType, List<ColumnWrapper>> columnTypeVSColumnWrappers, Set<IDHolder> blackListedTableIDS, Long dbID, Long clusterID, HttpServletRequest request) throws Exception { 
        Map<ColumnType, MetaDataInfo[]> columnTypeVSPermittedMetaDataInfoArr = new HashMap<ColumnType, MetaDataInfo[]>();
        Iterator iterator =  columnTypeVSColumnWrappers.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<ColumnType, List<ColumnWrapper>> entry = (Map.Entry<ColumnType, List<ColumnWrapper>>)iterator.next();
            ColumnType columnType = entry.getKey();
            List<ColumnWrapper> columnWrappers = entry.getValue();
            MetaDataInfo[] metaDataInfoArr = getPermittedMetaInfo(columnWrappers.toArray(new ColumnWrapper[columnWrappers.size()]), Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request);
            columnTypeVSPermittedMetaDataInfoArr.put(columnType, metaDataInfoArr);
        }
        return columnTypeVSPermittedMetaDataInfoArr;
    }

    /**
     * Same per-type conversion for lists that already hold MetaDataInfo. Because it uses the list
     * filter, an exception while checking one entry stops the whole conversion and reaches the
     * caller.
     */
    private static Map<ColumnType, MetaDataInfo[]> getPermittedMetaDataInfoArrForColumnType(Map<ColumnType, List<MetaDataInfo>> columnTypeVSMetaDataInfoList, Set<IDHolder> blackListedTableIDS, Long dbID, Long clusterID, HttpServletRequest request) throws Exception{ 
        Map<ColumnType, MetaDataInfo[]> columnTypeVSPermittedMetaDataInfoArr = new HashMap<ColumnType, MetaDataInfo[]>();
        Iterator iterator =  columnTypeVSMetaDataInfoList.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<ColumnType, List<MetaDataInfo>> entry = (Map.Entry<ColumnType, List<MetaDataInfo>>)iterator.next();
            ColumnType columnType = entry.getKey();
            List<MetaDataInfo> metaDataInfoList = entry.getValue();
            metaDataInfoList = getPermittedMetaInfo(metaDataInfoList, Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request);
            MetaDataInfo[] premittedMetaDataInfoArr = metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
            columnTypeVSPermittedMetaDataInfoArr.put(columnType, premittedMetaDataInfoArr);
        }
        return columnTypeVSPermittedMetaDataInfoArr;
    }

    /**
     * Applies getPermittedMetaInfo to the wrappers of each match sub-stage. Each stage's result is
     * wrapped with Arrays.asList, so callers get fixed-size lists that reject add and remove.
     */
    private static Map<DBMetaMatchSubStage, List<MetaDataInfo>> getPermittedMetaInfoForEachStage(Set<IDHolder> blackListedTableIDS, Boolean restrictToCluster, Boolean restrictBlackListedTables, Long dbID, Long clusterID, HttpServletRequest request, Map<DBMetaMatchSubStage, List<ColumnWrapper>> metaMatchStageVSColumnWrappers) throws Exception {
        Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSPermittedMetaDataInfoList = new HashMap<DBMetaMatchSubStage, List<MetaDataInfo>>();
        Iterator iterator = metaMatchStageVSColumnWrappers.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<DBMetaMatchSubStage, List<ColumnWrapper>> entry = (Map.Entry<DBMetaMatchSubStage, List<ColumnWrapper>>)iterator.next();
            DBMetaMatchSubStage metaMatchStage = entry.getKey();
            List<ColumnWrapper> metaDataInfo = entry.getValue();
            MetaDataInfo[] permittedMetaDataInfo = getPermittedMetaInfo(metaDataInfo.toArray(new ColumnWrapper[metaDataInfo.size()]), restrictToCluster, restrictBlackListedTables, dbID, clusterID, request);
            metaMatchStageVSPermittedMetaDataInfoList.put(metaMatchStage, Arrays.asList(permittedMetaDataInfo));
        }
        return metaMatchStageVSPermittedMetaDataInfoList;
    }

    /**
     * Grants access only when all three checks pass: DataModelHandler permits the holder, the
     * holder is in the query's cluster when restrictToCluster is set, and the holder is not
     * blacklisted when restrictBlackListedTables is set. A null holder is denied. A permission
     * lookup that throws is logged and counts as denied, but the other checks still run.
     */
    private static Boolean isMetaAccessible(IDHolder targetIDHolder, Set<IDHolder> blackListedTableIDS, Boolean restrictToCluster, Boolean restrictBlackListedTables, Long dbID, Long clusterID, HttpServletRequest request) {
        if(targetIDHolder == null) {
            return Boolean.FALSE;
        }
        try{
            Boolean isPermitted = Boolean.FALSE;
            try{
            isPermitted = DataModelHandler.isPermitted(targetIDHolder, dbID, clusterID, request);
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "Some exception occured while checking the permission of IDHolder", e);
            }
            Boolean isClusterAccessible = Boolean.TRUE;
            Boolean isTableAccessible = Boolean.TRUE;
            if(restrictToCluster != null && restrictToCluster) {
                Long tempCluster = targetIDHolder.getClusterID();
                // The cluster rule only rejects when both IDs are known and differ. For example,
                // query cluster 4 with holder cluster 9 is denied, while a null on either side
                // passes.
                if(tempCluster != null && clusterID != null && !tempCluster.equals(clusterID)) {
                    isClusterAccessible = Boolean.FALSE;
                }
            }
            if(restrictBlackListedTables != null && restrictBlackListedTables && blackListedTableIDS != null) {
                // The whole target holder is looked up in the blacklist set, so whether it matches
                // depends on IDHolder equality.
                if(targetIDHolder != null && blackListedTableIDS.contains(targetIDHolder)) {
                    isTableAccessible = Boolean.FALSE;
                }
            }
            return (isPermitted && isClusterAccessible && isTableAccessible);
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while validating whether an IDHolder is accessible for that query", e);
            return Boolean.FALSE;
        }
    }

    /**
     * Turns match-finder wrappers into MetaDataInfo objects, keeping ranked order and dropping
     * denied ones. An exception on one wrapper is logged and only that wrapper is skipped. A null
     * holder never reaches getMetaDataInfo, because the access check denies it first.
     */
    private static MetaDataInfo[] getPermittedMetaInfo(ColumnWrapper[] columnWrappers, Boolean restrictToCluster, Boolean restrictBlackListedTables, Long dbID, Long clusterID, HttpServletRequest request) {
        List<MetaDataInfo> permittedMetaDataInformationList = new ArrayList<MetaDataInfo>();
        for(ColumnWrapper columnWrapper : columnWrappers) {
            try{
                IDHolder targetIDHolder = columnWrapper.getDBMetaIDHolder().getIDHolder();
                if(isPermissionAvailable(targetIDHolder, restrictToCluster, restrictBlackListedTables, dbID, clusterID, request)){
                MetaDataInfo metaDataInfo = getMetaDataInfo(columnWrapper, dbID, request);
                permittedMetaDataInformationList.add(metaDataInfo);
                }
            } catch(Exception e){
                LOGGER.log(Level.SEVERE, "Exception occured doing getPermittedMetaInfo", e);
            }
        }
        return permittedMetaDataInformationList.toArray(new MetaDataInfo[permittedMetaDataInformationList.size()]);
    }
    
    
    /**
     * Resolves the wrapper's holder through getMetaCandidate and then copies the match details
     * from the wrapper onto the result. getMetaCandidate loads the model for the holder's own
     * cluster and checks access again. If it returns null, the first setter throws, and the loop
     * in getPermittedMetaInfo skips the wrapper.
     */
    private static MetaDataInfo getMetaDataInfo(ColumnWrapper columnWrapper, Long dbID, HttpServletRequest request) {
        if(columnWrapper != null) {
            DBMetaIDHolder dbMetaIDHolder = columnWrapper.getDBMetaIDHolder();
            IDHolder idHolder = dbMetaIDHolder.getIDHolder();
            if(idHolder != null) {
                MetaDataInfo metaDataInfo = getMetaCandidate(dbID, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID(), request);
                String dispName = columnWrapper.getDispColName();
                if(dispName != null) {
                    metaDataInfo.setColumnNameUsedInQuery(dispName);
                }
                // The match index is copied as is, while display name, span, query and rank map
                // are copied only when non-null, so existing values are kept otherwise.
                byte index = columnWrapper.getIndex();
                metaDataInfo.setMatchIndex(index);
                Span matchSpan = columnWrapper.getMatchSpan();
                if(matchSpan != null) {
                    metaDataInfo.setMatchSpan(matchSpan);
                }
                String query = columnWrapper.getQuery();
                if(query != null) {
                    metaDataInfo.setQuery(query);
                }
                HashMap<RankStage, RankHolder> rank = columnWrapper.getRank();
                if(rank != null) {
                    metaDataInfo.setRank(rank);
                }
                // The wrapper's rank holder is always recorded under the FINDER stage, so later
                // ranking can use the score the match finder gave it.
                metaDataInfo.setRankHolder(columnWrapper.getRankHolder(), com.zoho.nlp.ranking.raz.RankStage.FINDER);
                return metaDataInfo;
            }
        }
        return null;
    }

    /**
     * Array filter over MetaDataInfo objects: each one is kept when its holder passes
     * isPermissionAvailable, and an exception on one element only drops that element.
     */
    private static MetaDataInfo[] getPermittedMetaInfo(MetaDataInfo[] metaDataInformationArr, Boolean restrictToCluster, Boolean restrictBlackListedTables, Long dbID, Long clusterID, HttpServletRequest request) {
        List<MetaDataInfo> permittedMetaDataInformationList = new ArrayList<MetaDataInfo>();
        for(MetaDataInfo mdi : metaDataInformationArr) {
            try{
                IDHolder targetIDHolder = mdi.getIDHolder();
                if(isPermissionAvailable(targetIDHolder, restrictToCluster, restrictBlackListedTables, dbID, clusterID, request)){
                permittedMetaDataInformationList.add(mdi);
                }
            } catch(Exception e){
                LOGGER.log(Level.SEVERE, "Exception occured doing getPermittedMetaInfo", e);
            }
        }
        return permittedMetaDataInformationList.toArray(new MetaDataInfo[permittedMetaDataInformationList.size()]);
    }

    /**
     * List filter with the same rule. Unlike the array version it does not catch per element, so
     * one failing entry aborts the whole call.
     */
    private static List<MetaDataInfo> getPermittedMetaInfo(List<MetaDataInfo> metaDataInformationList, Boolean restrictToCluster, Boolean restrictBlackListedTables, Long dbID, Long clusterID, HttpServletRequest request) throws Exception{
        List<MetaDataInfo> permittedMetaDataInformationList = new ArrayList<MetaDataInfo>();
        for(MetaDataInfo mdi : metaDataInformationList){
            IDHolder targetIDHolder = mdi.getIDHolder();
            if(isPermissionAvailable(targetIDHolder, restrictToCluster, restrictBlackListedTables, dbID, clusterID, request)){
            permittedMetaDataInformationList.add(mdi);
            }
        }
        return permittedMetaDataInformationList;
    }  
    
    /**
     * Public access check used for every candidate in this class. It reloads the model to read its
     * blacklist and falls back to an empty set when no model is returned, then delegates to
     * isMetaAccessible. The elapsed nanoseconds are added to the tracer's module log on success.
     * Any exception yields false.
     */
    public static Boolean isPermissionAvailable(IDHolder targetIDHolder, Boolean restrictToCluster, Boolean restrictBlackListedTables, Long dbID, Long clusterID, HttpServletRequest request) {
        try {
            Long startTime = System.nanoTime();
            DatabaseInterface dataModel=DataModelHandler.getNLPDatabase(dbID, clusterID, request);
            Set<IDHolder> blackListedTableIDs=new HashSet<IDHolder>();
            if(dataModel!=null){
                blackListedTableIDs=dataModel.getBlackListedTableIDs();
            }
            Boolean isAccessible =isMetaAccessible(targetIDHolder, blackListedTableIDs,restrictToCluster, restrictBlackListedTables, dbID, clusterID, request);
            Long endTime = System.nanoTime();
            NLPTracer.updatedModuleTimeLog("DataModelAPIs.isPermissionAvailable", endTime - startTime);
            return isAccessible;
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while checking the permission so ignoring this idholder", e);
            return Boolean.FALSE;
        }
    }

    /**
     * Picks the ranking category for a set of column types by testing containsAll in the order
     * date, measure, dimension. An empty set is contained in every set, so it yields
     * "datecriteria". A set mixing, say, a measure type and a dimension type matches none and
     * yields null.
     */
    private static String getNERType(Set<ColumnType> columnTypes){
        if(RAZConstants.DATE_TYPE_SET.containsAll(columnTypes)){
            return "datecriteria";
        }
        else if(RAZConstants.MEASURE_TYPE_SET.containsAll(columnTypes)){
            return "measure";
        }
        else if(RAZConstants.DIMENSION_TYPE_SET.containsAll(columnTypes)){
            return "dimension";
        }
        LOGGER.log(Level.FINE, " Unhandled Column Types set or column type set intentionally not handled");
        return null;
    }
    
    /**
     * Filters the sorted model-wide column list down to the given types; the order of the sorted
     * list is kept.
     */
    public static MetaDataInfo[] getAllColumns(Set<ColumnType> restrictedColumnTypes, Long dbID, Long clusterID, HttpServletRequest request) throws Exception{
        MetaDataInfo[] metaDataInfoArr = getAllColumns(dbID, clusterID, request);
        return getRestrictedMetaDataInfo(metaDataInfoArr, restrictedColumnTypes);
    }

    /**
     * Keeps only columns whose type is in the set; columns with a null type are always dropped.
     */
    private static MetaDataInfo[] getRestrictedMetaDataInfo(MetaDataInfo[] metaDataInfoArr, Set<ColumnType> restrictedColumnTypes){
        List<MetaDataInfo> restrictedMetaDataInfo = new ArrayList<MetaDataInfo>();
        for(MetaDataInfo metaDataInfo : metaDataInfoArr) {
            ColumnType columnType = metaDataInfo.getColumnType();
            if(columnType != null && restrictedColumnTypes.contains(columnType)) {
                restrictedMetaDataInfo.add(metaDataInfo);
            }
        }
        return restrictedMetaDataInfo.toArray(new MetaDataInfo[restrictedMetaDataInfo.size()]);
    }
    
    /**
     * Overload with rankResults false.
     */
    public static MetaDataInfo[] getAllColumns(Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
    	return getAllColumns(dbID, clusterID, Boolean.FALSE, request);
    }
    
    
    /**
     * Walks every cluster, table and column in the model and keeps the permitted columns, then
     * ranks or sorts them. Because the same-cluster rule applies, a non-null clusterID keeps only
     * that cluster's columns. The call is wrapped in a tracer action timed in milliseconds.
     */
    public static MetaDataInfo[] getAllColumns(Long dbID, Long clusterID, Boolean rankResults, HttpServletRequest request) throws Exception {
        NLPTracer.startMethodAction("DataModelAPIs.getAllColumns", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        for(NLPCluster nlpCluster : nlpDataModel.getAllClusters().values()) {
            Long currClusterID = nlpCluster.getClusterID();
            for(NLPTable nlpTable : nlpCluster.getAllTables().values()) {
                Long currentTableID = nlpTable.getTableID();
                for(Long columnID : nlpTable.getAllColumnDetails().keySet()) {
                    if(isPermissionAvailable(new IDHolder(currClusterID, currentTableID, columnID), Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request)){
                    metaDataInformationList.add(new MetaDataInfo(nlpTable, columnID, currClusterID));
                    }
                }
            }
        }
        if(rankResults){
            RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID, clusterID, request);
            metaDataInformationList = rankingEngineInterface.getRankedColumnsForAutoSuggest(metaDataInformationList,dbID, clusterID, request);
        }else{
            metaDataInformationList = getSortedMetaDataInformation(metaDataInformationList);
        }
        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("DataModelAPIs.getAllColumns", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND);
        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    /**
     * Overload with rankResults false.
     */
    public static MetaDataInfo[] getAllColumnsFromTable(Long dbID, Long clusterID, Long tableID, HttpServletRequest request) throws Exception{
    	return getAllColumnsFromTable(dbID, clusterID, tableID, Boolean.FALSE, request);
    }
    
    /**
     * Lists the permitted columns of one table. A null clusterID returns an empty array without a
     * warning; an unknown table or an unsupported model type throws to the caller.
     */
    public static MetaDataInfo[] getAllColumnsFromTable(Long dbID, Long clusterID, Long tableID,Boolean rankResults, HttpServletRequest request) throws Exception {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        if(clusterID == null) {
            return new MetaDataInfo[0];
        }
        NLPCluster nlpCluster = null;
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID, clusterID, request);
        if(nlpDataModel instanceof NLPDataBase) {
            nlpCluster = ((NLPDataBase)nlpDataModel).getCluster(clusterID);
        }
        else if(nlpDataModel instanceof NLPCluster) {
            nlpCluster = (NLPCluster)nlpDataModel;
        }
        metaDataInformationList.addAll(getPermittedMetaDataInformation(nlpCluster.getTable(tableID), dbID, clusterID, request));
        if(rankResults){
            RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID, clusterID, request);
            metaDataInformationList = rankingEngineInterface.getRankedColumnsForAutoSuggest(metaDataInformationList,dbID,  clusterID, request);
        }
        else{
            metaDataInformationList = getSortedMetaDataInformation(metaDataInformationList);
        }
        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
    }

    /**
     * Returns the tables exactly hops steps away over parent and child links, not the tables in
     * between. For example, with A → child B → child C and no parent of A, hops 1 from {A} gives
     * {B}, while hops 2 gives {A, C}: B's parent and child, not B. A hops value of zero returns
     * the input set itself.
     */
    private static Set<NLPTable> tablesToProcess(Set<NLPTable> nlpTables,Integer hops){
        if(hops == 0){
            return nlpTables;
        }
        Set<NLPTable> newNLPTables = new HashSet<NLPTable>();
        for(NLPTable nlpTable : nlpTables){
            newNLPTables.addAll(tablesToProcess(nlpTable.getParentTables(), hops -1));
            newNLPTables.addAll(tablesToProcess(nlpTable.getChildTables(), hops -1));
        }
        return newNLPTables;
    }
    
    /**
     * Builds a MetaDataInfo for every column of the table, tagged with the clusterID argument, and
     * keeps those whose holder passes the access check.
     */
    private static List<MetaDataInfo> getPermittedMetaDataInformation(NLPTable nlpTable, Long dbID, Long clusterID, HttpServletRequest request) throws Exception{
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        for(NLPColumn nlpColumn : nlpTable.getAllColumnDetails().values()) {
            MetaDataInfo mdi = new MetaDataInfo(nlpTable, nlpColumn.getColumnID(), clusterID);
            if(isPermissionAvailable(mdi.getIDHolder(), Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request)){
            metaDataInformationList.add(mdi);
            }
        }
        return metaDataInformationList;
    }

    /**
     * Type-limited version: access is checked first and type membership second, so the permission
     * lookup runs for every column, including those of other types.
     */
    private static List<MetaDataInfo> getPermittedMetaDataInformation(NLPTable nlpTable, Set<ColumnType> limitToColumnTypes, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
        Long tableID = nlpTable.getTableID();
        for(NLPColumn nlpColumn : nlpTable.getAllColumnDetails().values()) {
            Long columnID = nlpColumn.getColumnID();
            if(isPermissionAvailable(new IDHolder(clusterID,tableID,columnID), Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request) && limitToColumnTypes.contains(nlpColumn.getColumnType())) {
                metaDataInformationList.add(new MetaDataInfo(nlpTable, columnID, clusterID));
            }
        }
        return metaDataInformationList;
    }
    
    /**
     * Overload with no duplicates flag; it leaves out the columns already in the combination.
     */
    public static List<MetaDataInfo> getAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, RAZEntityType entityType, Long dbID, Long clusterId, HttpServletRequest request) throws Exception {
    	return getAssociatedColumnsByType(mapperCombination, restrictToTypes, entityType,dbID, clusterId, request);
    }
    
    
    /**
     * Chooses between two scans of every table in the base entity's cluster: one that keeps the
     * combination's own columns as candidates when duplicatesAllowed is true, and one that
     * excludes them otherwise. The flag is unboxed, so a null value throws to the caller.
     */
    public static List<MetaDataInfo> getAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes,Boolean duplicatesAllowed, RAZEntityType entityType, Long dbID, Long clusterId, HttpServletRequest request) throws Exception {
    	NLPTracer.startMethodAction("DataModelAPIs.getAssociatedColumns", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        List<MetaDataInfo> metaDataInfoList=new ArrayList<MetaDataInfo>();
        if(duplicatesAllowed){
            metaDataInfoList= getAssociatedColumnsByTypeWithBaseDuplicates(mapperCombination, restrictToTypes, entityType,dbID, clusterId, request);
        }
        else{
            metaDataInfoList= getAssociatedColumns(mapperCombination, restrictToTypes, entityType,dbID, clusterId, request);
        }
        NLPTracer.endMethodAction("DataModelAPIs.getAssociatedColumns", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);
        return metaDataInfoList;
    }
    
    /**
     * Breadth-first, count-limited association that excludes the combination's own columns and
     * uses limitCount in place of the configured limit.
     */
    public static List<MetaDataInfo> getBestAssociatedColumnsLimitByCount(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, RAZEntityType entityType, Integer limitCount, Long dbID, Long clusterId, HttpServletRequest request) throws Exception {
        NLPTracer.startMethodAction("DataModelAPIs.getBestAssociatedColumnsLimitByCount", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        List<MetaDataInfo> metaDataInfoList= getBestAssociatedColumnsByCountLimit(mapperCombination, restrictToTypes, entityType, false, limitCount, dbID, clusterId, request);
        NLPTracer.endMethodAction("DataModelAPIs.getBestAssociatedColumnsLimitByCount", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);
        return metaDataInfoList;  
    }
    
    /**
     * Same as the overload above, but duplicatesAllowed decides whether the combination's own
     * columns may be returned.
     */
    public static List<MetaDataInfo> getBestAssociatedColumnsLimitByCount(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, RAZEntityType entityType, Integer limitCount,Boolean duplicatesAllowed, Long dbID, Long clusterId, HttpServletRequest request) throws Exception {
        NLPTracer.startMethodAction("DataModelAPIs.getBestAssociatedColumnsLimitByCount", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        List<MetaDataInfo> metaDataInfoList= getBestAssociatedColumnsByCountLimit(mapperCombination, restrictToTypes, entityType,duplicatesAllowed, limitCount, dbID, clusterId, request);
        NLPTracer.endMethodAction("DataModelAPIs.getBestAssociatedColumnsLimitByCount", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);
        return metaDataInfoList;
    }
    
    /**
     * The configured limiter type picks the strategy: "COUNT_LIMIT" runs the breadth-first count
     * search with the default limit, and any other value runs the fixed-hop search. The
     * combination's own columns are excluded either way.
     */
    public static List<MetaDataInfo> getBestAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, RAZEntityType entityType, Long dbID, Long clusterId, HttpServletRequest request)  {
        NLPTracer.startMethodAction("DataModelAPIs.getBestAssociatedColumns", new StringTrace(""), Boolean.TRUE);
        List<MetaDataInfo> metaDataInfoList = new ArrayList<MetaDataInfo>();
        Long startTime = System.currentTimeMillis();
        if(RAZUtil.getAssociatedMatchLimiterType().equals("COUNT_LIMIT")){
            metaDataInfoList=getBestAssociatedColumnsByCountLimit(mapperCombination, restrictToTypes, entityType, false, null, dbID, clusterId, request);
        }
        else{
            metaDataInfoList=getBestAssociatedColumnsByHopLimit(mapperCombination, restrictToTypes, entityType, false,  dbID, clusterId, request);
        }
        NLPTracer.endMethodAction("DataModelAPIs.getBestAssociatedColumns", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);
        return metaDataInfoList;

    }
    
    /**
     * columnsCount only matters when duplicates are allowed and the count limiter is configured.
     * With duplicates disallowed, the default overload is used and the configured limit applies
     * instead.
     */
    public static List<MetaDataInfo> getBestAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, RAZEntityType entityType, Integer columnsCount,Boolean duplicatesAllowed, Long dbID, Long clusterId, HttpServletRequest request)  {
        NLPTracer.startMethodAction("DataModelAPIs.getBestAssociatedColumns", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        List<MetaDataInfo> metaDataInfoList=new ArrayList<MetaDataInfo>();
        if(duplicatesAllowed){
            if(RAZUtil.getAssociatedMatchLimiterType().equals("COUNT_LIMIT")){
                metaDataInfoList=getBestAssociatedColumnsByCountLimit(mapperCombination, restrictToTypes, entityType, true, columnsCount, dbID, clusterId, request);
            }
            else{
                metaDataInfoList=getBestAssociatedColumnsByHopLimit(mapperCombination, restrictToTypes, entityType, true,  dbID, clusterId, request);
            }

        } else {
            metaDataInfoList=getBestAssociatedColumns(mapperCombination, restrictToTypes, entityType, dbID, clusterId, request);
        }
        NLPTracer.endMethodAction("DataModelAPIs.getBestAssociatedColumns", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);
        return metaDataInfoList;
    }
    
    /**
     * Same as the overload above, but the count search, when chosen, uses the configured limit
     * because null is passed for the count.
     */
    public static List<MetaDataInfo> getBestAssociatedColumns(MapperCombination mapperCombination, Set<ColumnType> restrictToTypes, RAZEntityType entityType,Boolean duplicatesAllowed, Long dbID, Long clusterId, HttpServletRequest request)  {
        NLPTracer.startMethodAction("DataModelAPIs.getBestAssociatedColumns", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        List<MetaDataInfo> metaDataInfoList=new ArrayList<MetaDataInfo>();
        if(duplicatesAllowed){
            if(RAZUtil.getAssociatedMatchLimiterType().equals("COUNT_LIMIT")){
                metaDataInfoList=getBestAssociatedColumnsByCountLimit(mapperCombination, restrictToTypes, entityType, true, null, dbID, clusterId, request);
            }
            else{
                metaDataInfoList=getBestAssociatedColumnsByHopLimit(mapperCombination, restrictToTypes, entityType, true,  dbID, clusterId, request);
            }

        } else {
            metaDataInfoList=getBestAssociatedColumns(mapperCombination, restrictToTypes, entityType, dbID, clusterId, request);
        }
        NLPTracer.endMethodAction("DataModelAPIs.getBestAssociatedColumns", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);
        return metaDataInfoList;
    }
    
    /**
     * Collects all permitted columns of the "best dimension" types across the model and ranks them
     * under the "dimension" category, whatever the type set would map to in getNERType.
     */
    public static List<MetaDataInfo> getAllBestDimensions(Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        NLPTracer.startMethodAction("DataModelAPIs.getAllBestDimensions", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        MetaDataInfo[] metaDataInformationArr = getMetaCandidatesByType(RAZConstants.BEST_DIMENSION_TYPE_SET, dbID, clusterID, request);
        RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID,clusterID, request);
        List<MetaDataInfo> metaDataInfoList = rankingEngineInterface.getRankedColumnsForAutoSuggest(Arrays.asList(metaDataInformationArr), "dimension",dbID,clusterID, request);
        NLPTracer.endMethodAction("DataModelAPIs.getAllBestDimensions", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);
        return metaDataInfoList;
    }

    /**
     * Same as getAllBestDimensions, but for the best measure types, ranked under the "measure"
     * category.
     */
    public static List<MetaDataInfo> getAllBestMeasures(Long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        NLPTracer.startMethodAction("DataModelAPIs.getAllBestMeasures", new StringTrace(""), Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        MetaDataInfo[] metaDataInformationArr = getMetaCandidatesByType(RAZConstants.BEST_MEASURE_TYPE_SET, dbID, clusterID, request);
        RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID,clusterID, request);
        List<MetaDataInfo> metaDataInfoList = rankingEngineInterface.getRankedColumnsForAutoSuggest(Arrays.asList(metaDataInformationArr), "measure",dbID,clusterID, request);
        NLPTracer.endMethodAction("DataModelAPIs.getAllBestMeasures", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND);
        return metaDataInfoList;
    }

    /**
     * Maps an entity type to the ranking category used after validation: string criteria rank like
     * dimensions and numeric criteria like measures. Any other type, such as TOP_BOTTOM_CRITERIA,
     * yields null, and a null argument throws.
     */
    private static String getType(RAZEntityType eType){
        switch(eType){
        case DIMENSION : case STRING_CRITERIA:
            return "dimension";
        case MEASURE : case NUMERIC_CRITERIA:
            return "measure";
        case DATE_CRITERIA:
            return "datecriteria";
        }
        return null;
    }
    
    /**
     * Breadth-first search over table links from each base entity's table, collecting permitted
     * columns of the requested types until that base has gathered limit matches. The limit is only
     * checked between tables, so one wide table can overshoot it. For example, with limit 5, a
     * base table giving 3 and a child giving 4 stops at 7, and the validated list is trimmed back
     * to 5 at the end.
     */
    private static List<MetaDataInfo> getBestAssociatedColumnsByCountLimit(MapperCombination mapperCombination, Set<ColumnType> restrictToColumnTypes, RAZEntityType entityType, Boolean duplicateAllowed,Integer limitCount, Long dbID, Long clusterId, HttpServletRequest request)  {
        long starttime = System.nanoTime();
        try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID,clusterId, request);
            HashMap<IDHolder,MetaDataInfo> idWiseMetaDataInformation = new HashMap<IDHolder,MetaDataInfo>();
            HashSet<IDHolder> addedIDHolders = new HashSet<IDHolder>();
            Set<IDHolder> baseIDHolders = getAllIDs(mapperCombination);
            // limitCount overrides the configured association limit when given; a null limit from
            // either source would make the while condition throw, which is caught below.
            Integer limit=RAZUtil.getAssociatedMatchLimit();
            if(limitCount != null){
                limit=limitCount;
            }
            EntityInformation[] eiArr = getBaseEntities(mapperCombination);
            // The visited list is shared across all base entities, so a table reached from the
            // first base is not rescanned for later ones. Each base still starts its own count at
            // zero.
            List<Long> visitedTableIDs=new ArrayList<Long>();
            for(EntityInformation ei : eiArr){
                MetaDataInfo columnMDI = ei.getMetaDataInformation();
                Long currentClusterID = columnMDI.getClusterID();
                Long baseTableID = columnMDI.getTableID();;
                columnMDI.getColumnID();
                NLPCluster currentCluster = null;
                if(nlpDataModel instanceof NLPDataBase) {
                    NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                    currentCluster = nlpDataBase.getCluster(currentClusterID);
                }
                else if (nlpDataModel instanceof NLPCluster) {
                    currentCluster = (NLPCluster) nlpDataModel; 
                }
                NLPTable currentTable = currentCluster.getTable(baseTableID);
                List<NLPTable> tablesToProcess=new ArrayList<NLPTable>();
                tablesToProcess.add(currentTable);
                Integer matchCount=0;
                while(matchCount < limit &&  !tablesToProcess.isEmpty()){
                    NLPTable currentTableToProcess=tablesToProcess.remove(0);
                    Long currentTableID =currentTableToProcess.getTableID();
                    // Tables can be queued several times through different links; repeats are
                    // skipped when dequeued rather than when enqueued.
                    if(visitedTableIDs.contains(currentTableID)){
                        continue;
                    }
                    visitedTableIDs.add(currentTableID);
                    for(NLPColumn nlpColumn : currentTableToProcess.getAllColumnDetails().values()){
                        Long currentColumnID = nlpColumn.getColumnID();    
                        IDHolder idh = new IDHolder(currentClusterID, currentTableID, currentColumnID);
                        // addedIDHolders stops a column from being counted twice; the access check
                        // uses the caller's cluster, so tables reached in other clusters are
                        // dropped by the same-cluster rule.
                        if(isPermissionAvailable(idh, Boolean.TRUE, Boolean.TRUE, dbID, clusterId, request) && restrictToColumnTypes.contains(nlpColumn.getColumnType()) && !addedIDHolders.contains(idh)) {
                            addedIDHolders.add(idh);
                            MetaDataInfo newMetaDataInformation = new MetaDataInfo(currentTableToProcess, currentColumnID,currentClusterID);
                            idWiseMetaDataInformation.put(idh, newMetaDataInformation);
                            matchCount++;
                        }
                    }
                    // Children are queued before parents, so among tables at the same distance the
                    // child tables are scanned first.
                    tablesToProcess.addAll(currentTableToProcess.getChildTables());
                    tablesToProcess.addAll(currentTableToProcess.getParentTables());
                } 
            }
            // Base columns are removed only after the search, so they still counted toward the
            // limit and can leave fewer than limit matches. Removing through keySet also removes
            // their map entries.
            if(!duplicateAllowed){
                idWiseMetaDataInformation.keySet().removeAll(baseIDHolders);
            }
            List<MetaDataInfo> result = getValidatedList(idWiseMetaDataInformation, mapperCombination,  entityType, dbID, clusterId, request);
            // Trimming happens after validation and ranking, so the kept entries are the
            // top-ranked ones.
            if(result.size()>limit){
                result=result.subList(0, limit);
            }
            return result;
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while validating metadatainfo", e);
            long endTime = System.nanoTime();
            NLPTracer.updatedModuleTimeLog("DataModelAPIs.getBestAssociatedColumnsByCountLimit", endTime - starttime);
            return new ArrayList<MetaDataInfo>();
        }
    }


    /**
     * For each base entity this collects permitted columns of the requested types from its own
     * table and from the tables exactly RAZConstants.HOP_LIMIT_VALUE hops away. The collected
     * columns are then validated and ranked, with no count limit. Results are keyed by holder, so
     * a column reached from several bases is kept once.
     */
    private static List<MetaDataInfo> getBestAssociatedColumnsByHopLimit(MapperCombination mapperCombination, Set<ColumnType> restrictToColumnTypes, RAZEntityType entityType, Boolean duplicatesAllowed, Long dbID, Long clusterId, HttpServletRequest request) {
        long starttime = System.nanoTime();
        try {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID,clusterId, request);
            HashMap<IDHolder,MetaDataInfo> metaDataInformationList = new HashMap<IDHolder,MetaDataInfo>();
            Set<Long> visitedTables=new HashSet<Long>();
            Set<IDHolder> baseIDHolders = getAllIDs(mapperCombination);
            EntityInformation[] eiArr = getBaseEntities(mapperCombination);
            for(EntityInformation ei : eiArr){
                MetaDataInfo columnMDI = ei.getMetaDataInformation();
                Long currentClusterID = columnMDI.getClusterID();
                Long baseTableID = columnMDI.getTableID();;
                columnMDI.getColumnID();
                NLPCluster currentCluster = null;
                if(nlpDataModel instanceof NLPDataBase) {
                    NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                    currentCluster = nlpDataBase.getCluster(currentClusterID);
                }
                else if (nlpDataModel instanceof NLPCluster) {
                    currentCluster = (NLPCluster) nlpDataModel; 
                }
                NLPTable currentTable = currentCluster.getTable(baseTableID);
                for(NLPColumn nlpColumn : currentTable.getAllColumnDetails().values()){
                    Long columnID = nlpColumn.getColumnID();    
                    IDHolder idh = new IDHolder(currentClusterID, baseTableID, columnID);
                    // The access check passes the column's own cluster as the query cluster, so
                    // the same-cluster rule always passes here and only the permission and
                    // blacklist checks can reject.
                    if(isPermissionAvailable(idh, Boolean.TRUE, Boolean.TRUE, dbID, currentClusterID, request) && restrictToColumnTypes.contains(nlpColumn.getColumnType())) {
                        MetaDataInfo mdiHolder = new MetaDataInfo(currentTable, columnID, currentClusterID);
                        metaDataInformationList.put(idh, mdiHolder);
                    }
                }
                visitedTables.add(baseTableID);
                Set<NLPTable> holderSet=new HashSet<NLPTable>();
                holderSet.add(currentTable);
                // tablesToProcess returns only tables at that exact distance; nearer tables other
                // than the base table are not scanned.
                Set<NLPTable> tablesToProcess = tablesToProcess(holderSet, RAZConstants.HOP_LIMIT_VALUE);
                for(NLPTable nlpTable : tablesToProcess){
                    Long currentTableID = nlpTable.getTableID();
                    visitedTables.add(currentTableID);
                    for(NLPColumn nlpColumn : nlpTable.getAllColumnDetails().values()){
                        Long columnID = nlpColumn.getColumnID();    
                        IDHolder idh = new IDHolder(currentClusterID, currentTableID, columnID);
                        if(isPermissionAvailable(idh, Boolean.TRUE, Boolean.TRUE, dbID, currentClusterID, request) && restrictToColumnTypes.contains(nlpColumn.getColumnType())) {
                            MetaDataInfo mdiHolder = new MetaDataInfo(nlpTable, columnID, currentClusterID);
                            metaDataInformationList.put(idh, mdiHolder);
                        }
                    }
                } 
            }
            if(!duplicatesAllowed){
                metaDataInformationList.keySet().removeAll(baseIDHolders);
            }
            List<MetaDataInfo> result = getValidatedList(metaDataInformationList, mapperCombination,  entityType, dbID, clusterId, request);
            long endTime = System.nanoTime();
            NLPTracer.updatedModuleTimeLog("DataModelAPIs.getBestAssociatedColumnsByHopLimit", endTime - starttime);
            return result;
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while validating metadatainfo", e);
            long endTime = System.nanoTime();
            NLPTracer.updatedModuleTimeLog("DataModelAPIs.getBestAssociatedColumnsByHopLimit", endTime - starttime);
            return new ArrayList<MetaDataInfo>();
        }
    }

    /**
     * Picks the first entity of the first non-empty group, in the order measures, dimensions,
     * criteria, and returns null when all three are empty or null. The callers in this class that
     * do not check isEmpty first dereference the result, so an empty combination makes them throw.
     */
    private static EntityInformation getBaseEntity(MapperCombination mapperCombination) {
        EntityInformation[] eiArr = mapperCombination.getMeasureEntityInformation();

        if(eiArr == null || eiArr.length <= 0){
            eiArr = mapperCombination.getDimensionEntityInformation();
        }

        if(eiArr == null || eiArr.length <= 0){
            eiArr = mapperCombination.getCriteriaEntityInformation();
        }

        if(eiArr != null && eiArr.length > 0) {
            return eiArr[0];
        }

        return null;
    }
    
    /**
     * Returns the whole first non-empty group in the same order, or an empty array, so loops over
     * it simply do nothing for an empty combination.
     */
    private static EntityInformation[] getBaseEntities(MapperCombination mapperCombination) {
        EntityInformation[] eiArr = mapperCombination.getMeasureEntityInformation();

        if(eiArr == null || eiArr.length <= 0){
            eiArr = mapperCombination.getDimensionEntityInformation();
        }

        if(eiArr == null || eiArr.length <= 0){
            eiArr = mapperCombination.getCriteriaEntityInformation();
        }
        if(eiArr != null && eiArr.length > 0) {
            return eiArr;
        }
        return new EntityInformation[0];
    }

    /**
     * Keeps the candidates whose table can join the combination's tables, as judged by the
     * combination validator. For each candidate, its table ID is put at the front of the list
     * matching the entity type and of filterTableIds. The validator is called, and on success the
     * relational distance from NLPDataModelUtil is recorded on the candidate as both a rank and a
     * rank holder. The front entry is then removed again. The valid ones are ranked under
     * getType(entityType); any exception gives an empty list.
     */
    private static List<MetaDataInfo> getValidatedList(HashMap<IDHolder, MetaDataInfo> possibleMatches, MapperCombination baseMapperCombination, RAZEntityType entityType, Long dbID, Long clusterId, HttpServletRequest request)  {
        long starttime = System.nanoTime();
        try{
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID,clusterId, request);
            CombinationValidatorInterface combinationValidator = RAZUtil.getCombinationValidatorImpl();
            List<Long> viewDimensionTableIDs = new ArrayList<Long>(getTableIDs(baseMapperCombination.getDimensionEntityInformation()));
            List<Long> viewMeasureTableIDs = new ArrayList<Long>(getTableIDs(baseMapperCombination.getMeasureEntityInformation()));
            // Criteria tables are split by column type: measure-typed criteria go to the
            // filter-measure list and all others to the filter-dimension list.
            Pair<Set<Long>,Set<Long>> criteriaTableIDs = getTableIDsForCriteria(baseMapperCombination.getCriteriaEntityInformation());
            List<Long> filterDimensionTableIDs = new ArrayList<Long>(criteriaTableIDs.getFirst());
            List<Long> filterMeasureTableIDs = new ArrayList<Long>(criteriaTableIDs.getSecond());
            // filterTableIds joins both criteria lists; it feeds the relational-information call,
            // while the validator receives the two separate filter lists.
            List<Long> filterTableIds = new ArrayList<Long>();
            filterTableIds.addAll(filterDimensionTableIDs);
            filterTableIds.addAll(filterMeasureTableIDs);
            List<MetaDataInfo> validatedList = new ArrayList<MetaDataInfo>();

            switch(entityType) {
            case DIMENSION:
                for(IDHolder idh : possibleMatches.keySet()) {
                    Long tableID = idh.getTableID();
                    // The candidate's table is prepended so each validation sees the base lists
                    // plus exactly one extra table. The paired removes at the end of the loop body
                    // restore the lists for the next candidate.
                    viewDimensionTableIDs.add(0,tableID);
                    filterTableIds.add(0,tableID);
                    if(combinationValidator.isCombinationValid(dbID, viewDimensionTableIDs.toArray(new Long[viewDimensionTableIDs.size()]), viewMeasureTableIDs.toArray(new Long[viewMeasureTableIDs.size()]), filterDimensionTableIDs.toArray(new Long[filterDimensionTableIDs.size()]), filterMeasureTableIDs.toArray(new Long[filterMeasureTableIDs.size()]), request)) {

                        NLPCluster nlpCluster=null;
                        if(nlpDataModel instanceof NLPDataBase) {
                            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                            nlpCluster = nlpDataBase.getCluster(idh.getClusterID());
                        }
                        else if (nlpDataModel instanceof NLPCluster) {
                            nlpCluster = (NLPCluster) nlpDataModel; 
                        }
                        // The cluster is looked up from the candidate's own holder for a database
                        // model, so the distance is measured within that candidate's cluster.
                        RelationalInformation relInfo = NLPDataModelUtil.getRelationalInformation(viewDimensionTableIDs, viewMeasureTableIDs, filterTableIds, nlpCluster);
                        Double relDistance = relInfo.getMeanRelScore();
                        MetaDataInfo metaDataInformation = possibleMatches.get(idh) ;
                        metaDataInformation.updateRank(RankStage.RelationalDistance, new RelationalDistanceRank(relDistance));
                        metaDataInformation.setRankHolder(new RelationalDistanceRankHolder(relDistance), com.zoho.nlp.ranking.raz.RankStage.RELATIONALRANK);
                        validatedList.add(metaDataInformation);                                                                                                                                                  
                    }
                    // Removing index 0 undoes the prepend whether or not the candidate was valid;
                    // skipping this would let candidate tables pile up across iterations.
                    viewDimensionTableIDs.remove(0);
                    filterTableIds.remove(0);

                }
                break;

            // String and date criteria candidates are tested as additional filter-dimension
            // tables.
            case STRING_CRITERIA :
            case DATE_CRITERIA :
                for(IDHolder idh : possibleMatches.keySet()) {
                    Long tableID = idh.getTableID();
                    filterDimensionTableIDs.add(0,tableID);
                    filterTableIds.add(0,tableID);
                    if(combinationValidator.isCombinationValid(dbID, viewDimensionTableIDs.toArray(new Long[viewDimensionTableIDs.size()]), viewMeasureTableIDs.toArray(new Long[viewMeasureTableIDs.size()]), filterDimensionTableIDs.toArray(new Long[filterDimensionTableIDs.size()]), filterMeasureTableIDs.toArray(new Long[filterMeasureTableIDs.size()]), request)) {

                        NLPCluster nlpCluster=null;
                        if(nlpDataModel instanceof NLPDataBase) {
                            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                            nlpCluster = nlpDataBase.getCluster(idh.getClusterID());
                        }
                        else if (nlpDataModel instanceof NLPCluster) {
                            nlpCluster = (NLPCluster) nlpDataModel; 
                        }
                        RelationalInformation relInfo = NLPDataModelUtil.getRelationalInformation(viewDimensionTableIDs, viewMeasureTableIDs, filterTableIds, nlpCluster);
                        Double relDistance = relInfo.getMeanRelScore();  
                        MetaDataInfo metaDataInformation = possibleMatches.get(idh) ;
                        metaDataInformation.updateRank(RankStage.RelationalDistance, new RelationalDistanceRank(relDistance));
                        metaDataInformation.setRankHolder(new RelationalDistanceRankHolder(relDistance), com.zoho.nlp.ranking.raz.RankStage.RELATIONALRANK);
                        validatedList.add(metaDataInformation);                                                                                                                                                  
                    }
                    filterDimensionTableIDs.remove(0);
                    filterTableIds.remove(0);
                }
                break;

            // Measure candidates are tested as additional view-measure tables.
            case MEASURE :
                for(IDHolder idh : possibleMatches.keySet()) {
                    Long tableID = idh.getTableID();
                    viewMeasureTableIDs.add(0,tableID);
                    filterTableIds.add(0,tableID);
                    if(combinationValidator.isCombinationValid(dbID, viewDimensionTableIDs.toArray(new Long[viewDimensionTableIDs.size()]), viewMeasureTableIDs.toArray(new Long[viewMeasureTableIDs.size()]), filterDimensionTableIDs.toArray(new Long[filterDimensionTableIDs.size()]), filterMeasureTableIDs.toArray(new Long[filterMeasureTableIDs.size()]), request)) {
                        NLPCluster nlpCluster=null;
                        if(nlpDataModel instanceof NLPDataBase) {
                            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                            nlpCluster = nlpDataBase.getCluster(idh.getClusterID());
                        }
                        else if (nlpDataModel instanceof NLPCluster) {
                            nlpCluster = (NLPCluster) nlpDataModel; 
                        }
                        RelationalInformation relInfo = NLPDataModelUtil.getRelationalInformation(viewDimensionTableIDs, viewMeasureTableIDs, filterTableIds, nlpCluster);
                        Double relDistance = relInfo.getMeanRelScore();
                        MetaDataInfo metaDataInformation = possibleMatches.get(idh) ;
                        metaDataInformation.updateRank(RankStage.RelationalDistance, new RelationalDistanceRank(relDistance));
                        metaDataInformation.setRankHolder(new RelationalDistanceRankHolder(relDistance), com.zoho.nlp.ranking.raz.RankStage.RELATIONALRANK);
                        validatedList.add(metaDataInformation);        

                    }
                    viewMeasureTableIDs.remove(0);
                    filterTableIds.remove(0);
                }
                break;
            // Numeric and top/bottom criteria candidates are tested as additional filter-measure
            // tables.
            case NUMERIC_CRITERIA :
            case TOP_BOTTOM_CRITERIA:
                for(IDHolder idh : possibleMatches.keySet()) {
                    Long tableID = idh.getTableID();
                    filterMeasureTableIDs.add(0,tableID);
                    filterTableIds.add(0,tableID);
                    if(combinationValidator.isCombinationValid(dbID, viewDimensionTableIDs.toArray(new Long[viewDimensionTableIDs.size()]), viewMeasureTableIDs.toArray(new Long[viewMeasureTableIDs.size()]), filterDimensionTableIDs.toArray(new Long[filterDimensionTableIDs.size()]), filterMeasureTableIDs.toArray(new Long[filterMeasureTableIDs.size()]), request)) {
                        NLPCluster nlpCluster=null;
                        if(nlpDataModel instanceof NLPDataBase) {
                            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                            nlpCluster = nlpDataBase.getCluster(idh.getClusterID());
                        }
                        else if (nlpDataModel instanceof NLPCluster) {
                            nlpCluster = (NLPCluster) nlpDataModel; 
                        }
                        RelationalInformation relInfo = NLPDataModelUtil.getRelationalInformation(viewDimensionTableIDs, viewMeasureTableIDs, filterTableIds, nlpCluster);
                        Double relDistance = relInfo.getMeanRelScore();
                        MetaDataInfo metaDataInformation = possibleMatches.get(idh) ;
                        metaDataInformation.updateRank(RankStage.RelationalDistance, new RelationalDistanceRank(relDistance));
                        metaDataInformation.setRankHolder(new RelationalDistanceRankHolder(relDistance), com.zoho.nlp.ranking.raz.RankStage.RELATIONALRANK);
                        validatedList.add(metaDataInformation);        

                    }
                    filterMeasureTableIDs.remove(0);
                    filterTableIds.remove(0);
                }
            break;
            // Any other entity type validates nothing, so the ranking step below receives an empty
            // list.
            default:
                LOGGER.log(Level.WARNING, "Please handle new entity added id any. Returning empty");
                break;
            }
            List<MetaDataInfo> finalList= new ArrayList<MetaDataInfo>();;
            RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID,clusterId, request);
            // For TOP_BOTTOM_CRITERIA getType returns null, so those results are ranked without a
            // category.
            finalList = rankingEngineInterface.getRankedColumnsForAutoSuggest(validatedList, getType(entityType),dbID, clusterId, request);
            long endTime = System.nanoTime();
            NLPTracer.updatedModuleTimeLog("DataModelAPIs.getValidatedList", endTime - starttime);
            return finalList;

        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while validating metadatainfo", e);
            long endTime = System.nanoTime();
            NLPTracer.updatedModuleTimeLog("DataModelAPIs.getValidatedList", endTime - starttime);
            return new ArrayList<MetaDataInfo>();
        }
    }  

    /**
     * Splits criteria by their column's type into distinct table-ID sets: first the non-measure
     * tables, second the measure tables. For example, a string criterion on table 10 and a numeric
     * criterion on table 20 give ({10}, {20}).
     */
    private static Pair<Set<Long>,Set<Long>> getTableIDsForCriteria(EntityInformation[] eiArr) {
        Set<Long> dimensionSet = new HashSet<Long>();
        Set<Long> measureSet = new HashSet<Long>();
        for(EntityInformation ei : eiArr) {
            if(RAZConstants.MEASURE_TYPE_SET.contains(ei.getMetaDataInformation().getColumnType())) {
                measureSet.add(ei.getMetaDataInformation().getTableID());
            } else {
                dimensionSet.add(ei.getMetaDataInformation().getTableID());
            }
        }
        return new Pair<Set<Long>,Set<Long>> (dimensionSet, measureSet);
    }

    /**
     * Scans every table of the base entity's cluster for columns of the requested types. It skips
     * the combination's own columns and those failing the access check, then validates and ranks
     * the rest. Only the first base entity's cluster is scanned, and an empty combination throws,
     * because getBaseEntity returns null.
     */
    private static List<MetaDataInfo> getAssociatedColumnsByType(MapperCombination mapperCombination, Set<ColumnType> restrictToColumnTypes, RAZEntityType entityType, Long dbID, Long clusterId, HttpServletRequest request) throws Exception {
        HashMap<IDHolder, MetaDataInfo> metaDataInformationList = new HashMap<IDHolder,MetaDataInfo>();
        Set<IDHolder> allBaseIDHolders = getAllIDs(mapperCombination);
        EntityInformation ei = getBaseEntity(mapperCombination);
        MetaDataInfo columnMDI = ei.getMetaDataInformation();
        Long currentClusterID = columnMDI.getClusterID();
        columnMDI.getTableID();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID,clusterId, request);
        NLPCluster currentCluster = null;
        if(nlpDataModel instanceof NLPDataBase) {
            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
            currentCluster = nlpDataBase.getCluster(currentClusterID);
        }
        else if (nlpDataModel instanceof NLPCluster) {
            currentCluster = (NLPCluster) nlpDataModel; 
        }
        Collection<NLPTable> nlpTables = currentCluster.getAllTables().values();
        for (NLPTable nlpTable: nlpTables) {
            Long tableID = nlpTable.getTableID();
            for (ColumnType columnType: restrictToColumnTypes) {
                List<NLPColumn> nlpColumns = nlpTable.getNLPColumnsByType(columnType);
                for (NLPColumn nlpColumn: nlpColumns) {
                    Long columnID = nlpColumn.getColumnID();
                    IDHolder idh = new IDHolder(currentClusterID,tableID,columnID);
                    // The cheap set lookup runs before the permission check, so the combination's
                    // own columns never trigger a permission lookup.
                    if(!allBaseIDHolders.contains(idh) && isPermissionAvailable(idh, Boolean.TRUE, Boolean.TRUE, dbID, clusterId, request)) {
                        MetaDataInfo mdiHolder = new MetaDataInfo(nlpTable, columnID, currentClusterID);
                        metaDataInformationList.put(new IDHolder(currentClusterID,tableID,columnID), mdiHolder);
                    }
                }
            }
        }        
        return getValidatedList(metaDataInformationList, mapperCombination,  entityType, dbID, clusterId, request);
    }
    
    
    /**
     * Ranks columns of the given types by how well they fit a requested function. Each candidate
     * gets a FUNCTION rank holder built by EntityFunction from the translated function names and
     * the column's default and scalar functions. Dimension and date-criteria candidates use the
     * dimension functions and measure candidates the measure ones; any other type passes nulls.
     * The list is then ranked without a category.
     */
    public static List<MetaDataInfo> getBestColumnsForFunction(Set<ColumnType> columnTypes,
            String translatedFunction, String translatedWindowFunction, RAZEntityType entityType, Long dbID,
            Long clusterID, HttpServletRequest request) throws Exception {

        List<MetaDataInfo> metaDataInformations = Arrays
                .asList(getMetaCandidatesByType(columnTypes, dbID, clusterID, request));
        for (MetaDataInfo metaDataInformation : metaDataInformations) {
            Function defaultFunction = null;
            Function scalarFunction = null;
            switch (entityType) {
            case DIMENSION:
            case DATE_CRITERIA:
                defaultFunction = metaDataInformation.getDefaultUserDimensionFunction();
                scalarFunction = metaDataInformation.getScalarDimensionFunction();
                break;
            case MEASURE:
                defaultFunction = metaDataInformation.getDefaultUserMeasureFunction();
                scalarFunction = metaDataInformation.getScalarMeasureFunction();
                break;
            default:
                break;
            }
            RankedFunction rankedFunction = EntityFunction.getRankedFunction(translatedFunction,
                    translatedWindowFunction, defaultFunction, scalarFunction);
            metaDataInformation.setRankHolder(new FunctionRankHolder(rankedFunction),
                    com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
        }
        RankingEngineInterface rankingEngineInterface = RAZUtil.getRankingEngineImpl(dbID, clusterID,
                request);
        metaDataInformations = rankingEngineInterface.getRankedColumnsForAutoSuggest(metaDataInformations,
                dbID, clusterID, request);
        return metaDataInformations;
    }
    
    /**
     * Combines getAssociatedColumnsByType with function scoring. Each permitted, non-base column
     * of the requested types in the base entity's cluster gets a FUNCTION rank holder, chosen by
     * entity type as in getBestColumnsForFunction. The list is then validated against the
     * combination and ranked.
     */
    public static List<MetaDataInfo> getAssociatedBestColumnsForFunction(MapperCombination mapperCombination,
            Set<ColumnType> restrictToColumnTypes, RAZEntityType entityType, String translatedFunction,
            String translatedWindowFunction, int limit, Long dbId, Long clusterId, HttpServletRequest request) throws Exception {
        HashMap<IDHolder, MetaDataInfo> metaDataInformationList = new HashMap<IDHolder, MetaDataInfo>();
        Set<IDHolder> allBaseIDHolders = getAllIDs(mapperCombination);
        EntityInformation ei = getBaseEntity(mapperCombination);
        MetaDataInfo columnMDI = ei.getMetaDataInformation();
        Long currentClusterID = columnMDI.getClusterID();
        columnMDI.getTableID();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbId, clusterId, request);
        NLPCluster currentCluster = null;
        if (nlpDataModel instanceof NLPDataBase) {
            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
            currentCluster = nlpDataBase.getCluster(currentClusterID);
        } else if (nlpDataModel instanceof NLPCluster) {
            currentCluster = (NLPCluster) nlpDataModel;
        }
        Collection<NLPTable> nlpTables = currentCluster.getAllTables().values();
        for (NLPTable nlpTable : nlpTables) {
            Long tableID = nlpTable.getTableID();
            for (ColumnType columnType : restrictToColumnTypes) {
                List<NLPColumn> nlpColumns = nlpTable.getNLPColumnsByType(columnType);
                for (NLPColumn nlpColumn : nlpColumns) {
                    Long columnID = nlpColumn.getColumnID();
                    IDHolder idh = new IDHolder(currentClusterID, tableID, columnID);
                    if (!allBaseIDHolders.contains(idh)
                            && isPermissionAvailable(idh, Boolean.TRUE, Boolean.TRUE, dbId, clusterId, request)) {
                        MetaDataInfo mdiHolder = new MetaDataInfo(nlpTable, columnID,
                                currentClusterID);
                        Function defaultFunction = null;
                        Function scalarFunction = null;
                        switch (entityType) {
                        case DIMENSION:
                        case DATE_CRITERIA:
                            defaultFunction = mdiHolder.getDefaultUserDimensionFunction();
                            scalarFunction = mdiHolder.getScalarDimensionFunction();
                            break;
                        case MEASURE:
                            defaultFunction = mdiHolder.getDefaultUserMeasureFunction();
                            scalarFunction = mdiHolder.getScalarMeasureFunction();
                            break;
                        default:
                            break;
                        }
                        RankedFunction rankedFunction = EntityFunction.getRankedFunction(translatedFunction,
                                translatedWindowFunction, defaultFunction, scalarFunction);
                        mdiHolder.setRankHolder(new FunctionRankHolder(rankedFunction),
                                com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
                        mdiHolder.setRankHolder(new FunctionRankHolder(rankedFunction),
                                com.zoho.nlp.ranking.raz.RankStage.FUNCTION);
                        metaDataInformationList.put(new IDHolder(currentClusterID, tableID, columnID), mdiHolder);
                    }
                }
            }
        }

        return getValidatedList(metaDataInformationList, mapperCombination, entityType, dbId, clusterId,
                request);
    }

    
    /**
     * Merges the column-type and scalar-type candidates, keeps the permitted ones and caps them at
     * limit. A non-empty combination sends the candidates through getValidatedList, which drops
     * duplicates through its map; otherwise the list, which can hold a column twice, is ranked
     * directly. For example, limit 3 with 5 ranked results returns the first 3.
     */
    public static List<MetaDataInfo> getBestColumnsForWhType(MapperCombination mapperCombination, Set<ColumnType> restrictToColumnTypes, Set<Datatype> restrictToScalarTypes, int limit, RAZEntityType entityType, Long dbID, Long clusterId, HttpServletRequest request) throws Exception {
        HashMap<IDHolder, MetaDataInfo> metaDataInformationList = new HashMap<IDHolder,MetaDataInfo>();
        Long currentClusterID = null;
        Long baseTableID = null;
        List<MetaDataInfo> permittedMetaDataInformationArr = new ArrayList<MetaDataInfo>();
        // Without a combination both IDs stay null; with one, the base entity's cluster scopes the
        // candidate lookups below.
        if(mapperCombination != null && !mapperCombination.isEmpty()) {
            EntityInformation ei = getBaseEntity(mapperCombination);
            MetaDataInfo columnMDI = ei.getMetaDataInformation();
            currentClusterID = columnMDI.getClusterID();
            baseTableID = columnMDI.getTableID();;
        }
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID,clusterId, request);
        NLPCluster currentCluster = null;
        if(currentClusterID != null) {
            if(nlpDataModel instanceof NLPDataBase) {
                NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
                currentCluster = nlpDataBase.getCluster(currentClusterID);
            }
            else if (nlpDataModel instanceof NLPCluster) {
                currentCluster = (NLPCluster) nlpDataModel; 
            }
        }
        // A null currentClusterID makes both lookups span every cluster in the model.
        MetaDataInfo[] columnTypeMetaInformationArr = getMetaCandidatesByType(restrictToColumnTypes, dbID, currentClusterID, request);
        MetaDataInfo[] scalarTypeMetaInformationArr = getMetaCandidatesByScalarType(restrictToScalarTypes, dbID, currentClusterID, request);
        List<MetaDataInfo> allTypesMetaDataInformationList = new ArrayList<MetaDataInfo>();
        allTypesMetaDataInformationList.addAll(Arrays.asList(columnTypeMetaInformationArr));
        allTypesMetaDataInformationList.addAll(Arrays.asList(scalarTypeMetaInformationArr));
        for (MetaDataInfo metaDataInformation : allTypesMetaDataInformationList){
            IDHolder idHolder = metaDataInformation.getIDHolder();
            if(isPermissionAvailable(idHolder, Boolean.TRUE, Boolean.TRUE, dbID, clusterId, request)) {
                metaDataInformationList.put(idHolder, metaDataInformation);
                permittedMetaDataInformationArr.add(metaDataInformation);
            }
        }
        if(mapperCombination != null && !mapperCombination.isEmpty()) {
            permittedMetaDataInformationArr = getValidatedList(metaDataInformationList, mapperCombination,  entityType, dbID, clusterId, request);
        }
        else  {
            RankingEngineInterface rankingEngineObj = RAZUtil.getRankingEngineImpl(dbID, clusterId, request);
            permittedMetaDataInformationArr = rankingEngineObj.getRankedColumnsForAutoSuggest(permittedMetaDataInformationArr, dbID, clusterId, request);
        }
        int numberOfMetaDataInformations = permittedMetaDataInformationArr.size();
        // Copies the first limit entries in ranked order; a limit of zero or less leaves the list
        // empty.
        if(numberOfMetaDataInformations > limit) {
            List<MetaDataInfo> filteredMetaDataInformationArr = new ArrayList<MetaDataInfo>();
            for(int i = 0; filteredMetaDataInformationArr.size()  < limit && i < numberOfMetaDataInformations; i++ ) {
                filteredMetaDataInformationArr.add(permittedMetaDataInformationArr.get(i));
            }
            permittedMetaDataInformationArr = filteredMetaDataInformationArr;
        }
        return permittedMetaDataInformationArr;
    }
    
    
    /**
     * Same scan as getAssociatedColumnsByType, but the combination's own columns stay eligible, so
     * a column already in the combination can be suggested again.
     */
    private static List<MetaDataInfo> getAssociatedColumnsByTypeWithBaseDuplicates(MapperCombination mapperCombination, Set<ColumnType> restrictToColumnTypes, RAZEntityType entityType,  Long dbID, Long clusterId, HttpServletRequest request) throws Exception {
        HashMap<IDHolder, MetaDataInfo> metaDataInformationList = new HashMap<IDHolder,MetaDataInfo>();
        EntityInformation ei = getBaseEntity(mapperCombination);
        MetaDataInfo columnMDI = ei.getMetaDataInformation();
        Long currentClusterID = columnMDI.getClusterID();
        columnMDI.getTableID();
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID,clusterId, request);
        NLPCluster currentCluster = null;
        if(nlpDataModel instanceof NLPDataBase) {
            NLPDataBase nlpDataBase = (NLPDataBase) nlpDataModel;
            currentCluster = nlpDataBase.getCluster(currentClusterID);
        }
        else if (nlpDataModel instanceof NLPCluster) {
            currentCluster = (NLPCluster) nlpDataModel; 
        }
        Collection<NLPTable> nlpTables = currentCluster.getAllTables().values();
        for (NLPTable nlpTable: nlpTables) {
            Long tableID = nlpTable.getTableID();
            for (ColumnType columnType: restrictToColumnTypes) {
                List<NLPColumn> nlpColumns = nlpTable.getNLPColumnsByType(columnType);
                for (NLPColumn nlpColumn: nlpColumns) {
                    Long columnID = nlpColumn.getColumnID();
                    IDHolder idh = new IDHolder(currentClusterID,tableID,columnID);
                    if(isPermissionAvailable(idh, Boolean.TRUE, Boolean.TRUE, dbID, clusterId, request)) {
                        MetaDataInfo mdiHolder = new MetaDataInfo(nlpTable, columnID, currentClusterID);
                        metaDataInformationList.put(idh, mdiHolder);
                    }
                }
            }
        }        
        return getValidatedList(metaDataInformationList, mapperCombination,  entityType, dbID, clusterId, request);
    }

    /**
     * Collects cluster/table/column holders for every measure, dimension and criteria entity. All
     * three arrays must be non-null, because a for-each over null throws.
     */
    private static Set<IDHolder> getAllIDs(MapperCombination mapperCombination) {
        Set<IDHolder> idHolders = new HashSet<>();
        for(EntityInformation ei : mapperCombination.getMeasureEntityInformation()) {
            MetaDataInfo mdi = ei.getMetaDataInformation();
            idHolders.add(new IDHolder(mdi.getClusterID(),mdi.getTableID(),mdi.getColumnID()));
        }
        for(EntityInformation ei : mapperCombination.getDimensionEntityInformation()) {
            MetaDataInfo mdi = ei.getMetaDataInformation();
            idHolders.add(new IDHolder(mdi.getClusterID(),mdi.getTableID(),mdi.getColumnID()));
        }
        for(EntityInformation ei : mapperCombination.getCriteriaEntityInformation()) {
            MetaDataInfo mdi = ei.getMetaDataInformation();
            idHolders.add(new IDHolder(mdi.getClusterID(),mdi.getTableID(),mdi.getColumnID()));
        }
        return idHolders;
    }

    /**
     * Distinct table IDs of the given entities; the array must be non-null.
     */
    private static Set<Long> getTableIDs(EntityInformation[] eiArr) {
        Set<Long> hashSet = new HashSet<Long>();
        for(EntityInformation ei : eiArr) {
            hashSet.add(ei.getMetaDataInformation().getTableID());
        }
        return hashSet;
    }

    /**
     * Sorting is delegated to DataModelProcessorUtil.
     */
    private static List<MetaDataInfo> getSortedMetaDataInformation(List<MetaDataInfo> metaDataInformationList){
        return DataModelProcessorUtil.getSortedMetaDataInformation(metaDataInformationList);
    }

    /**
     * Array form of the sort: Arrays.asList wraps the array and the sorted result is copied into a
     * new array.
     */
    private static MetaDataInfo[] getSortedMetaDataInformation(MetaDataInfo[] metaDataInformations){
        List<MetaDataInfo> metaDataInformationList = Arrays.asList(metaDataInformations);
        metaDataInformationList=getSortedMetaDataInformation(metaDataInformationList);
        return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]); 
    }

    /**
     * Only a database model carries an integration list; a single-cluster model yields an empty
     * array.
     */
    public static String[] getIntegrationConnectorList(Long dbID,Long clusterId, HttpServletRequest request) throws Exception {
        DatabaseInterface nlpDataModel=DataModelHandler.getNLPDatabase(dbID, clusterId, request);
        if(nlpDataModel instanceof NLPDataBase){
            NLPDataBase nlpDatabase = (NLPDataBase)nlpDataModel;
            return nlpDatabase.getIntegrationList();
        }
        return new String[0];
    }

    /**
     * Only a database model can report itself as integrated; a single-cluster model yields false.
     */
    public static Boolean isIntegratedDB(Long dbID,Long clusterId, HttpServletRequest request) throws Exception {
        DatabaseInterface nlpDataModel=DataModelHandler.getNLPDatabase(dbID, clusterId, request);
        if(nlpDataModel instanceof NLPDataBase){
            NLPDataBase nlpDatabase =(NLPDataBase)nlpDataModel;
            return nlpDatabase.isIntegratedDB();
        }
        return Boolean.FALSE;
    }

    /**
     * Refreshes the cached model: just the given cluster when clusterId is set, otherwise the
     * whole database.
     */
    public static void setDataModelModified(Long dbId, Long clusterId, HttpServletRequest request) throws Exception {
        if(clusterId!=null) {
        DataModelHandler.refreshNLPCluster(dbId, clusterId, request);
        } else {
        DataModelHandler.refreshNLPDatabase(dbId, request);
        }
    }

    /**
     * Returns the holders of every permitted column. With a clusterID, a holder must also carry
     * exactly that cluster ID; this is stricter than the access check, which lets a holder with a
     * null cluster pass.
     */
    public static Set<IDHolder> getAllColumnIDs(Long dbID, Long clusterID, HttpServletRequest request)
            throws Exception {
        DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbID,clusterID, request);
        Set<IDHolder> columnIDS = nlpDataModel.getAllColumnIDs();
        Set<IDHolder> permittedIDs = new HashSet<IDHolder>();
        for (IDHolder idh : columnIDS) {
            if (isPermissionAvailable(idh, Boolean.TRUE, Boolean.TRUE, dbID, clusterID, request)) {
                if (clusterID !=  null) {
                    if(clusterID.equals(idh.getClusterID())) {
                        permittedIDs.add(idh);
                    }
                } else {
                    permittedIDs.add(idh);
                }
            }
        }
        return permittedIDs;
    }
    
    /**
     * Takes the first limitColumns entries of the sorted model-wide list filtered to the given
     * types. limitColumns is unboxed on each comparison, so it must be non-null whenever any
     * column is found.
     */
    public static MetaDataInfo[] getBestColumns(Set<ColumnType> restrictedColumnTypes,
        Integer limitColumns, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {

        MetaDataInfo[] allColumns = getAllColumns(restrictedColumnTypes, dbID, clusterID, request);
        List<MetaDataInfo> metaDataInfoList = new ArrayList<MetaDataInfo>();
        for (int i=0; i< allColumns.length; i++)  {
            if(i<limitColumns){
                metaDataInfoList.add(allColumns[i]);
            }
            else{
                break;
            }
        }
        return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
    }

    /**
     * Resolves the holder and returns its connector name; a denied or unresolved holder gives a
     * null MetaDataInfo and this call then throws.
     */
    public static String getConnectorNameForIDHolder(IDHolder idHolder, Long dbID, Long clusterID, HttpServletRequest request) throws Exception {

        MetaDataInfo metaDataInformation = getMetaDataInformationFromIDHolder(idHolder, dbID, clusterID, request);
        return metaDataInformation.getConnectorName();
    }
    
    /**
     * The connector name is lowercased before lookup, so the lookup ignores case differences in
     * the name passed in; a null name throws.
     */
    public static Double getConnectorPriority(String connectorName, Long dbId, Long clusterID, HttpServletRequest request) throws Exception {
        DatabaseInterface datamodel = DataModelHandler.getNLPDatabase(dbId, clusterID,request);
        return datamodel.getConnectorPriority(connectorName.toLowerCase());
    }

}
