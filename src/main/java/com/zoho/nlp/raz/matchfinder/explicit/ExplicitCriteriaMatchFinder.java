/*
 * Works out which database columns an explicit criterion from a parsed query applies to, and
 * returns them as MetaDataInfo candidates. getMetaDataMatchesForCriteria is the entry point. It
 * can merge or refine column candidates already on the criterion, reuse the candidates of a
 * related entity, or translate the criterion text and search column data for its values. String
 * criteria are grouped by the set of columns their values are found in. The first group stays on
 * the criterion, and each further group becomes a cloned criterion pushed onto the shared entity
 * deque. A date criterion that matches no date column is rebuilt as a measure or dimension entity
 * on that deque.
 */
package com.zoho.nlp.raz.matchfinder.explicit;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.datamodel.data.GeoDataAPIFactory;
import com.zoho.nlp.datamodel.data.SourceType;
import com.zoho.nlp.datamodel.dict.GeoDictType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.unstructured.ConnectorsUtil;
import com.zoho.nlp.matchfinder.data.GeoDataAPIInterface;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatchStage;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.RAZCoreImpl;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.raz.interpretation.explicitentities.criteriavalueupdation.CriteriaValueUpdater;
import com.zoho.nlp.raz.matchfinder.ImplicitEntityMatchFinder;
import com.zoho.nlp.raz.matchfinder.Matcher;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Type;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls setMetaDataInformation, setSelectedColumnsStatusForMetaDataInformation and
 * getColumnIDWiseMetaDataInformationMap, which it gets from AbstractEntityMatchFinder. Each
 * instance keeps state in spansNotBeTreatedASDisplayData, so spans build up across all calls made
 * on the same instance.
 */
public class ExplicitCriteriaMatchFinder extends AbstractEntityMatchFinder {

    private static final Logger LOGGER = Logger.getLogger(ExplicitCriteriaMatchFinder.class.getName());

    /**
     * Holds the spans of token-based criteria whose type falls outside the string, date and
     * numeric branches and for which no column was found. Being private, it is only added to in
     * the code shown and is never cleared there.
     */
    private Set<Span> spansNotBeTreatedASDisplayData = new HashSet<Span>();

    /**
     * Turns each row of tokens into one string with DataModelUtil.concatStrValues and keeps row
     * order, so rows [[new, york], [paris]] give a two-element array.
     */
    protected String[] concatStrValues(String[][] values){
        String[] strValues = new String[values.length];
        for(int i = 0 ; i < values.length ; i++){
            strValues[i] = DataModelUtil.concatStrValues(values[i]);
        }
        return strValues;
    }

    /**
     * Tries the sources of column candidates in a fixed order and stops at the first that applies.
     * The order is: parent and data candidates together, data candidates alone, parent candidates
     * alone, the related entity's stored candidates, then the criterion's own tokens. Only the
     * token path translates text or queries column data, and only it can push new entities onto
     * qdEntityInfoStack. An empty result means no column was found.
     */
    public MetaDataInfo[] getMetaDataMatchesForCriteria(QDCriteria qdCriteria, Boolean limitNoOfEntities, HashMap<Integer, MetaDataInfo[]> idVSMetadataInfoStore, Deque<QDEntityInfo> qdEntityInfoStack, DBDetails dBDetails, JSONObject llmResponse) {
        MetaDataInfo[] criteriaMetaDataInfos = new MetaDataInfo[0];


        MetaDataInfo[] parentMetaDataInformation = qdCriteria.getMetaDataInformation();
        MetaDataInfo[] dataMetaDataInformation = qdCriteria.getDataMetaDataInformation();
        QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();

        // containsCriteria is false when the criterion has no original value tokens. The append
        // helpers then keep every non-string column that has a column ID, with no type filtering.
        boolean containsCriteria = true;
        if((qdCriteria.getOrgCriteriaTokens()==null || qdCriteria.getOrgCriteriaTokens().length==0)) {
            containsCriteria = false;
        }

        // Both lists must be non-null and non-empty. The merged result is stored back on the
        // criterion and returned, so none of the later branches run.
        if (parentMetaDataInformation != null && dataMetaDataInformation != null && (parentMetaDataInformation.length > 0 && dataMetaDataInformation.length > 0)) {

            MetaDataInfo[] mergedMetaDataInformation = getMergedParentAndDataMetaDataInformation(parentMetaDataInformation, dataMetaDataInformation, qdCriteria, containsCriteria, dBDetails);
            setSelectedColumnsStatusForMetaDataInformation(mergedMetaDataInformation);
            setMetaDataInformation(qdCriteria, mergedMetaDataInformation);
            return mergedMetaDataInformation;

        } else if (dataMetaDataInformation != null && dataMetaDataInformation.length > 0) {
            // With only data candidates, the array itself is returned, not cloned. When the
            // setting is on, the criterion values are first recorded on each entry, and
            // selected-column status is marked on those same objects.
            if (RAZUtil.isSettingColumnDataUsedInExplicitCriteriaEnabled()) {
                setColumnDataUsed(qdCriteria, dataMetaDataInformation);
            }
            setSelectedColumnsStatusForMetaDataInformation(dataMetaDataInformation);
            return dataMetaDataInformation;
        } else if (parentMetaDataInformation != null && parentMetaDataInformation.length > 0) {
            // The refined list is always computed and its selected status set. It is returned only
            // when the column-data-used setting is on; otherwise the untouched parent array is
            // returned.
            MetaDataInfo[] refinedMetaDataInformation = getRefinedParentMetaDataInformation(parentMetaDataInformation, qdCriteria, containsCriteria, dBDetails);
            setSelectedColumnsStatusForMetaDataInformation(refinedMetaDataInformation);
            if (RAZUtil.isSettingColumnDataUsedInExplicitCriteriaEnabled()) {
                return refinedMetaDataInformation;
            }
            return parentMetaDataInformation;
        } else if (qdCriteria.getRelatedId() != null) {
            criteriaMetaDataInfos = getCriteriaMetaDataInformationUsingRelatedID(qdCriteria, idVSMetadataInfoStore, dBDetails);

        } else if (qdCriteria.getTokens() != null) {
            StandardCriteria transCriteria = null;
            TranslationQueryDetails translationQueryDetails = null;
            // Translation runs only for typed criteria. With a null type, transCriteria stays
            // null, and because null matches none of the type checks below, the final else branch
            // handles the criterion.
            if (qdCriteria.getCriteriaType()!=null) {
                DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(), NLPUtil.getLocale());
                TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS, dateProperty);
                // Each row of standardized tokens becomes one string, one per criterion value.
                String[] standardizedCriteriaTokens = concatStrValues(qdCriteria.getStandardizedTokens());
                String andString = ConnectorsUtil.getLanguageSpecificConnector("and");
                // Non-string types are translated together as one phrase. The values are joined by
                // NLPUtil.joinStrings with the comma separator and the query language's "and"
                // connector.
                String criteria = (NLPUtil.joinStrings(" , ", " "+andString+" ", standardizedCriteriaTokens));
                if(qdCriteriaType==QDCriteriaType.STRING_CRITERIA) {
                    // String values are translated one at a time, so each translation can be
                    // attached to the sub-holder whose standardized tokens equal it. After the
                    // loop, translationQueryDetails holds only the last value's translation.
                    for(String standardizedCriteriaToken : standardizedCriteriaTokens) {
                        translationQueryDetails = translationEngine.translate(standardizedCriteriaToken, ImplicitEntityMatchFinder.getTranslationType(qdCriteria.getCriteriaType()), "RAZ", NLPUtil.getQueryLanguage());
                        updateTranslatedCriteria(qdCriteria,translationQueryDetails, dBDetails);
                    }
                } else {
                    translationQueryDetails = translationEngine.translate(criteria, ImplicitEntityMatchFinder.getTranslationType(qdCriteria.getCriteriaType()), "RAZ", NLPUtil.getQueryLanguage());
                }
                // transCriteria is read only by the numeric branch below. A translation that
                // yields no criteria is logged and leaves it null.
                if (translationQueryDetails != null) {
                    if (translationQueryDetails.getCriteria() != null) {
                        transCriteria = translationQueryDetails.getCriteria();
                    } else {
                        LOGGER.log(Level.WARNING, "Ignoring the criteria because Translation Engine failed to translate it");
                    }
                }
            }

            if (qdCriteriaType == QDCriteriaType.STRING_CRITERIA) {
                // Matcher supplies candidate columns for the criterion key. The chosen updater
                // then narrows them by searching the columns' stored data for the criterion
                // values, and it may split the criterion into several entities.
                criteriaMetaDataInfos = Matcher.getColumnsDetailsForEntity(qdCriteria, limitNoOfEntities, dBDetails);
               // The per-criteria variant keeps each sub-holder's matches apart and can ask the
               // extraction engine to recall columns using llmResponse. The other variant pools
               // matches and is not given llmResponse.
               if(RAZUtil.isUpdatedExplicitCriteriaMatchFinderEnabled()){
                   criteriaMetaDataInfos = updateMetaDataInformationUsingDistinctDataForEachCriteria(qdCriteria, criteriaMetaDataInfos, qdEntityInfoStack, dBDetails, llmResponse);
               }
               else{
                   criteriaMetaDataInfos = updateMetaDataInformationUsingDistinctData(qdCriteria, criteriaMetaDataInfos, qdEntityInfoStack, dBDetails);
               }

            } else if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA) {
                MetaDataInfo[] tempCriteriaKeyMetaDataInformation = Matcher.getColumnsDetailsForEntity(qdCriteria, limitNoOfEntities, dBDetails);
                // The matched columns are stored as data candidates and then read back, so the
                // date filter works on what the criterion now holds.
                qdCriteria.setDataMetaDataInformation(tempCriteriaKeyMetaDataInformation);
                MetaDataInfo[] criteriaKeyMetaDataInfoArr = qdCriteria.getDataMetaDataInformation();
                Set<ColumnType> dateColumnTypes = new HashSet<>();
                dateColumnTypes.add(ColumnType.DATE);
                // Keeps only DATE columns. For example, candidates [order date, amount] leave just
                // the date column, which becomes both the parent and data candidates and is
                // returned.
                MetaDataInfo[] dateMetaDataInfoArr = RAZUtil.getRestrictedColumns(criteriaKeyMetaDataInfoArr, dateColumnTypes);
                if (dateMetaDataInfoArr.length != 0) {
                    qdCriteria.setMetaDataInformation(dateMetaDataInfoArr);
                    qdCriteria.setDataMetaDataInformation(dateMetaDataInfoArr);
                    criteriaMetaDataInfos = dateMetaDataInfoArr;
                    return criteriaMetaDataInfos;
                } else {
                    // With no date column, both candidate lists are set to the empty array and the
                    // criterion is reinterpreted. When isMeasure gives an answer, a new measure or
                    // dimension with a fresh unique ID copies the criterion's tokens, span,
                    // selection and function, and is pushed onto the stack. The method then
                    // returns the initial empty array.
                    qdCriteria.setMetaDataInformation(dateMetaDataInfoArr);
                    qdCriteria.setDataMetaDataInformation(dateMetaDataInfoArr);
                    LOGGER.log(Level.WARNING, "Implicit Entites Should not Reach this Module", new Exception("Implicit Handling in ExplicitCriterMatchFinder"));
                    // A null answer, which means no function tokens and an unknown first column
                    // type, creates no entity at all.
                    Boolean isMeasure = isMeasure(tempCriteriaKeyMetaDataInformation, DataModelUtil.concatStrValues(qdCriteria.getFunctionTokens()));
                    if (isMeasure != null) {
                        if (isMeasure) {
                            int id = NLPUtil.getUniqueID();
                            QDMeasure qdMeasure = new QDMeasure(id);
                            qdMeasure.setFunctionTokens(new String[][]{qdCriteria.getFunctionTokens()}, new Span[]{qdCriteria.getFunctionSpan()});
                            qdMeasure.setWindowFunctionTokens(qdMeasure.getWindowFunctionTokens(), qdMeasure.getWindowFunctionSpans());
                            qdMeasure.setTokens(qdCriteria.getTokens());
                            qdMeasure.setSelected(qdCriteria.isSelected());
                            qdMeasure.setSpan(qdCriteria.getSpan());
                            qdMeasure.setEntityType(RAZQDEntityType.MEASURE);
                            MetaDataInfo[] metaDataInfos = Matcher.getColumnsDetailsForEntity(qdMeasure, limitNoOfEntities, dBDetails);
                            qdMeasure.setMetaDataInformation(metaDataInfos);
                            // push adds at the head of the deque, the same end addFirst uses for
                            // cloned criteria, so the new entity is the first one read from the
                            // front.
                            qdEntityInfoStack.push(qdMeasure);
                        } else {
                            int id = NLPUtil.getUniqueID();
                            QDDimension qdDimension = new QDDimension(id);
                            // Unlike the measure, the dimension receives the function tokens
                            // directly, with the literal "dimension" as the second argument.
                            qdDimension.setFunctionTokens(qdCriteria.getFunctionTokens(), "dimension", qdCriteria.getFunctionSpan());
                            qdDimension.setTokens(qdCriteria.getTokens());
                            qdDimension.setSpan(qdCriteria.getSpan());
                            qdDimension.setSelected(qdCriteria.isSelected());
                            qdDimension.setEntityType(RAZQDEntityType.DIMENSION);
                            MetaDataInfo[] metaDataInfos = Matcher.getColumnsDetailsForEntity(qdDimension, limitNoOfEntities, dBDetails);
                            qdDimension.setMetaDataInformation(metaDataInfos);
                            qdEntityInfoStack.push(qdDimension);
                        }
                    }
                }
            } else if (qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA)  {
                // Numeric criteria first look for columns by the categories the translated
                // criterion implies. If the updater is missing, finds no category, or no column of
                // those categories exists, any column whose type is in RAZUtil.NUMERIC_COLUMNTYPES
                // is accepted instead.
                Set<ColumnType> numericColumns = new HashSet<>();
                numericColumns.addAll(Arrays.asList(RAZUtil.NUMERIC_COLUMNTYPES));
                CriteriaValueUpdater criteriaValueUpdater = CriteriaValueUpdater.getInstance(transCriteria);
                Type[] criteriaCategoryTypes = null;
                if (criteriaValueUpdater != null) {
                    criteriaCategoryTypes = criteriaValueUpdater.getCategory(transCriteria);
                }
                if (criteriaCategoryTypes != null && criteriaCategoryTypes.length > 0) {
                    criteriaMetaDataInfos = Matcher.getColumnDetailsForEntity(qdCriteria, criteriaCategoryTypes, dBDetails);
                }
                if (criteriaMetaDataInfos.length < 1) {
                    criteriaMetaDataInfos = Matcher.getColumnsDetailsForEntity(qdCriteria, limitNoOfEntities, numericColumns, dBDetails);//updating criteriaMetadata
                }
            } else {
                // Remaining types, a null type included, take Matcher's candidates unfiltered and
                // store them as both the parent and data candidates.
                criteriaMetaDataInfos = Matcher.getColumnsDetailsForEntity(qdCriteria, limitNoOfEntities, dBDetails);
                qdCriteria.setMetaDataInformation(criteriaMetaDataInfos);
                qdCriteria.setDataMetaDataInformation(criteriaMetaDataInfos);
                if (criteriaMetaDataInfos.length == 0) {
                    if(qdCriteriaType == QDCriteriaType.DATE_CRITERIA) {
                        LOGGER.log(Level.WARNING,"Implicit Entites Should not Reach this Module",new Exception("Implicit Handling in ExplicitCriterMatchFinder"));
                        return criteriaMetaDataInfos;
                    } else if (qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA){
                        LOGGER.log(Level.WARNING,"Implicit Entites Should not Reach this Module",new Exception("Implicit Handling in ExplicitCriterMatchFinder"));
                        return criteriaMetaDataInfos;
                    } else {
                        // When no column is found, the criterion's span, if it has one, is
                        // recorded in spansNotBeTreatedASDisplayData.
                        Span criteriaKeySpan = qdCriteria.getSpan();
                        if (criteriaKeySpan != null) {
                            spansNotBeTreatedASDisplayData.add(criteriaKeySpan);
                        }
                    }
                }
            }
        }
        return criteriaMetaDataInfos;
    }

    /**
     * For each sub-holder whose standardized tokens equal the translated tokens, adjusts the type
     * of every individual string criterion through getTranslatedCriteria, then stores the
     * translated criteria on that sub-holder. Sub-holders with other tokens are left alone, so one
     * call affects only the value it was translated for. Any exception, such as criteria that are
     * not a StringCriteria, is logged and ends the update for the remaining sub-holders.
     */
    private void updateTranslatedCriteria(QDCriteria qdCriteria, TranslationQueryDetails transaltionQueryDetails, DBDetails dBDetails) {

        try {
            QDCriteriaSubHolder[] qdCriteriaSubHolders = qdCriteria.getQDCriteriaSubHolders();
            if(qdCriteriaSubHolders!=null) {
                for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolders) {
                    if(qdCriteriaSubHolder!=null) {
                        if (transaltionQueryDetails != null && transaltionQueryDetails.getCriteria() != null && Arrays.equals(qdCriteriaSubHolder.getStandardizedTokens(), transaltionQueryDetails.getTokens())) {
                            StringCriteria stringCriteria = (StringCriteria) transaltionQueryDetails.getCriteria();
                            StringIndvCriteria[] stringIndvCriteriaArr = stringCriteria.getStringCriteria();
                            for (StringIndvCriteria stringIndvCriteria : stringIndvCriteriaArr) {
                                StringIndvCriteria.StringIndvCriteriaType stringIndvCriteriaType = stringIndvCriteria.getStringIndvCriteriaType();
                                // The length of the lowercased value decides whether a pattern
                                // type is kept. For example, a STARTS_WITH whose value fails
                                // hasMinimumCharactersForStartsWith becomes EQUALS.
                                String value = stringIndvCriteria.getStringValue().toLowerCase();
                                if (stringIndvCriteriaType != null) {
                                    stringIndvCriteriaType = getTranslatedCriteria(stringIndvCriteriaType, value.length(), dBDetails);
                                    stringIndvCriteria.setStringIndvCriteriaType(stringIndvCriteriaType);
                                    ((StringCriteria) transaltionQueryDetails.getCriteria()).setStringCriteria(stringIndvCriteriaArr);
                                    // Every matching sub-holder receives the same criteria object,
                                    // so a later edit to it is visible through all of them.
                                    qdCriteriaSubHolder.setTransCriteria(transaltionQueryDetails.getCriteria());
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception ex){
            LOGGER.log(Level.WARNING, " Exception while updating translated criteria", ex);
        }
    }

    /**
     * Null and string types are rejected at once. Date and top/bottom types are rejected after
     * restriction. A non-empty result can therefore come only from the other types; numeric
     * criteria keep numeric columns plus any entries without a column ID.
     */
    private MetaDataInfo[] getCriteriaMetaDataInformationUsingRelatedID(QDCriteria qdCriteria, HashMap<Integer, MetaDataInfo[]> idVSMetadataInfoStore, DBDetails dBDetails) {
        MetaDataInfo[] criteriaPossibleMetaDataInformation;
        List<MetaDataInfo> restrictedMetaDataInformation;
        QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
        if(qdCriteriaType == null || qdCriteriaType == QDCriteriaType.STRING_CRITERIA){
            LOGGER.log(Level.WARNING,"Implicit Entites Should not Reach this Module",new Exception("Implicit Handling in ExplicitCriterMatchFinder"));
            return new MetaDataInfo[]{};
        } else {
            Integer relatedId = qdCriteria.getRelatedId();
            // An unknown relatedId makes the store lookup return null, which getClones turns into
            // an empty array. Stored entries are cloned one by one before restriction, not
            // restricted in place.
            criteriaPossibleMetaDataInformation = getClones(idVSMetadataInfoStore.get(relatedId));
            String[] functionTokens = qdCriteria.getFunctionTokens();
            restrictedMetaDataInformation = getRestrictedMetaDataInformation( qdCriteriaType, functionTokens, criteriaPossibleMetaDataInformation);


            if(qdCriteriaType == QDCriteriaType.DATE_CRITERIA || qdCriteriaType == QDCriteriaType.TOP_BOTTOM_CRITERIA){
                LOGGER.log(Level.WARNING,"Implicit Entites Should not Reach this Module",new Exception("Implicit Handling in ExplicitCriterMatchFinder"));
                return new MetaDataInfo[]{};
            } else {
                return restrictedMetaDataInformation.toArray(new MetaDataInfo[restrictedMetaDataInformation.size()]);
            }
        }
    }


    /**
     * Groups the criterion's sub-holders by the set of text columns their values are found in,
     * then turns each group into a criterion. The first group updates qdCriteria and supplies the
     * return value; each further group becomes a clone pushed to the front of qdEntityInfoStack.
     * Matches are kept per sub-holder, so each candidate is filled only with the values of the
     * sub-holder it was built for. An empty result means no non-null sub-holder existed or the
     * first group produced no candidates.
     */
    private MetaDataInfo[] updateMetaDataInformationUsingDistinctDataForEachCriteria(QDCriteria qdCriteria, MetaDataInfo[] criteriaKeyColumns, Deque<QDEntityInfo> qdEntityInfoStack, DBDetails dBDetails, JSONObject llmResponse) {
        MetaDataInfo[] updatedMetaDataInfo = new MetaDataInfo[0];

        LinkedHashMap<IDHolder, MetaDataInfo> criteriaKeyColumnDetailsMap = RAZUtil.getExistingMetaDataInfo(criteriaKeyColumns);
        LinkedHashSet<IDHolder> parentColumnIDS = RAZUtil.getColIDSFromColDetails(criteriaKeyColumns);

        // Narrows the candidate columns to those whose types are in
        // DataModelUtil.TEXT_COLUMNTYPES. Every search below is limited to this set, except an
        // EQUALS search when allowAllColumnsForDataMatches is on.
        parentColumnIDS = DataModelAPI.getAllColumnsByType(dBDetails, parentColumnIDS, DataModelUtil.TEXT_COLUMNTYPES);


        Boolean distinctDataPresentInParentColumns = Boolean.FALSE;

        // Keys are column-ID sets. Set equality compares elements, so sub-holders whose values
        // resolve to the same columns land in one group whatever the set instance. The
        // LinkedHashMap keeps groups in the order their first sub-holder appeared, and that order
        // decides which group stays on the original criterion.
        Map<Set<IDHolder>, List<QDCriteriaSubHolder>> colIDSVSQDCriteriaSubHolders = new LinkedHashMap<Set<IDHolder>, List<QDCriteriaSubHolder>>();
        Map<Set<IDHolder>, List<DBDataMatch>> colIDSetVSDataMatches = new HashMap<Set<IDHolder>, List<DBDataMatch>>();



        // Holds each sub-holder's own refined matches. The second pass reads matches from here,
        // not from the per-group pool.
        Map<QDCriteriaSubHolder, List<DBDataMatch>> qdCriteriaSubHolderVsDataMatches = new HashMap<QDCriteriaSubHolder, List<DBDataMatch>>();
        GeoDataAPIInterface geoDataAPIImpl = GeoDataAPIFactory.getGeoDataAPIImpl();

        QDCriteriaSubHolder[] qdCriteriaSubHolders = qdCriteria.getQDCriteriaSubHolders();

        // Cleared by the first STARTS_WITH lookup that completes and never set back. After one
        // starts-with value, every group's candidates are filled without rank filtering, including
        // groups from earlier sub-holders.
        Boolean rankFilteringNeeded = true;

        DBDataMatch[] dataMatches = new DBDataMatch[0];
        if(qdCriteriaSubHolders!=null) {
            for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolders) {
                if (qdCriteriaSubHolder != null) {
                    // Reset for each sub-holder, so one without translated criteria, or whose
                    // lookups fail, contributes no stale matches from the previous sub-holder.
                    dataMatches = new DBDataMatch[0];
                    if (qdCriteriaSubHolder.getTransCriteria() != null) {

                        StringCriteria stringCriteria = (StringCriteria) qdCriteriaSubHolder.getTransCriteria();

                        StringIndvCriteria[] stringIndvCriteriaArr = stringCriteria.getStringCriteria();

                        // Each individual criterion overwrites dataMatches, so when a sub-holder
                        // has several, only the last lookup's result is kept.
                        for (StringIndvCriteria stringIndvCriteria : stringIndvCriteriaArr) {

                            StringIndvCriteria.StringIndvCriteriaType stringIndvCriteriaType = stringIndvCriteria.getStringIndvCriteriaType();
                            // Pattern searches use this lowercased translated value; EQUALS uses
                            // the raw user tokens instead.
                            String value = stringIndvCriteria.getStringValue().toLowerCase();
                            if (stringIndvCriteriaType != null) {
                                switch (stringIndvCriteriaType) {
                                    case STARTS_WITH:

                                        try {
                                            ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails, SourceType.PRIMARY);
                                            // Starts-with lookups go to the primary source with
                                            // the configured result limit, and
                                            // refiningStartsWithMatches filters the results again
                                            // locally.
                                            dataMatches = dataMatchFinderImpl.getDataMatchesForStartsWith(dBDetails, parentColumnIDS, value, NLPUtil.getDataMatchesForStartsWithLimit().intValue(), null);
                                            dataMatches = refiningStartsWithMatches(dataMatches, value);
                                            rankFilteringNeeded = false;

                                        } catch (Exception ex) {
                                            LOGGER.log(Level.SEVERE, "Error while finding starts with data matches", ex);
                                        }

                                        break;
                                    case CONTAINS:

                                        try {
                                            ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails, SourceType.PRIMARY);
                                            // Contains results, like ends-with results below, are
                                            // taken as returned within their own configured limit,
                                            // with no local recheck.
                                            dataMatches = dataMatchFinderImpl.getDataMatchesForContains(dBDetails, parentColumnIDS, value, NLPUtil.getDataMatchesForContainsLimit().intValue(), null);
                                        } catch (Exception ex) {
                                            LOGGER.log(Level.SEVERE, "Error while finding contains data matches", ex);
                                        }

                                        break;
                                    case EQUALS:
                                        // EQUALS matches the user's original wording, joined by
                                        // DataModelUtil.concatStrValues. A null join skips the
                                        // lookup and leaves dataMatches empty.
                                        String rawCriteria = DataModelUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
                                        GeoDictType geoDictType = qdCriteriaSubHolder.getGeoDictType();

                                        if (rawCriteria != null) {
                                            // When the sub-holder has a valid geo dictionary type,
                                            // its value is looked up through the geo API within
                                            // the parent text columns only.
                                            if (geoDataAPIImpl.isValidGeoType(geoDictType)) {
                                                try {
                                                    dataMatches = geoDataAPIImpl.getGeoDataMatches(rawCriteria, parentColumnIDS, dBDetails);
                                                } catch (Exception ex) {
                                                    LOGGER.log(Level.SEVERE, "Error while finding geo data matches", ex);
                                                }
                                            } else {
                                                // Tracing starts here and ends after the optional
                                                // recall, so the recorded time covers both
                                                // data-match calls and any extraction-engine call.
                                                NLPTracer.startMethodAction("ExplicitCriteriaMatchFinder.updateMetaDataInformationUsingDistinctDataForEachCriteria", new StringTrace(""), Boolean.TRUE);
                                                Long startTime = System.currentTimeMillis();

                                                ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails);


                                                // When all columns are allowed, a null column set is
                                                // passed, so the search is not limited to the key's
                                                // candidate columns.
                                                if (RAZUtil.allowAllColumnsForDataMatches(dBDetails)) {
                                                    dataMatches = dataMatchFinderImpl.getDataMatches(dBDetails, null, rawCriteria);
                                                } else {
                                                    dataMatches = dataMatchFinderImpl.getDataMatches(dBDetails, parentColumnIDS, rawCriteria);
                                                }
                                                // Builds a comma-separated list of the matched
                                                // original values for the trace.
                                                StringBuilder dataMatchesLog = new StringBuilder("Before matches ");
                                                if (dataMatches != null) {
                                                    for (DBDataMatch match : dataMatches) {
                                                         dataMatchesLog.append(match.getOrgData()).append(", ");
                                                    }
                                                    if(dataMatches.length>0){
                                                        // Drops the trailing ", ", so "Before matches a, b,
                                                        // " becomes "Before matches a, b". With no matches
                                                        // nothing was appended, and the string stays intact.
                                                        dataMatchesLog.setLength(dataMatchesLog.length()-2);
                                                    }
                                                }
                                                NLPTracer.addMessageAction("ExplicitCriteriaMatchFinder.updateMetaDataInformationUsingDistinctDataForEachCriteria", new StringTrace(dataMatchesLog.toString()));
                                                // Columns whose names directly match the criterion
                                                // key feed the payload that
                                                // getTableAndUniqueCriteriaFromLLMResponse builds
                                                // for the recall.
                                                MetaDataInfo[] criteriaKeyColumnId = Matcher.getDirectMatchForColumnName(qdCriteria, dBDetails);

                                                String dataModel = getTableAndUniqueCriteriaFromLLMResponse(criteriaKeyColumnId, dBDetails, llmResponse);
                                                // Recall runs only when a payload was built, which
                                                // needs a non-null llmResponse with recall allowed.
                                                // It also needs the first search to have found
                                                // nothing or no DATA_ACTUAL_DIRECT match. The
                                                // short-circuit order means notAnDirectMatch only
                                                // sees a non-null, non-empty array.
                                                if (dataModel != null && (dataMatches == null || dataMatches.length == 0 || notAnDirectMatch(dataMatches))) {
                                                    RAZCoreImpl extractionEngineImpl = RAZUtil.getExtractionEngineImpl(Boolean.TRUE);
                                                    if (extractionEngineImpl != null) {
                                                        // The engine returns the columns allowed for this
                                                        // value. The search is then rerun over the parent
                                                        // text columns with the user tokens, even if all
                                                        // columns were allowed before. restrictDataMatches
                                                        // keeps only matches in the allowed columns, or in
                                                        // all parent columns if none were returned. If the
                                                        // engine is unavailable, the first results stand.
                                                        Set<IDHolder> allowedIDHolders =  extractionEngineImpl.recallForCriteriaMetaData(dBDetails, dataMatches, llmResponse, dataModel, qdCriteriaSubHolder, qdCriteria, value);
                                                        dataMatches = dataMatchFinderImpl.getDataMatches(dBDetails, parentColumnIDS, DataModelUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens()));
                                                        dataMatches = restrictDataMatches(dataMatches, allowedIDHolders, parentColumnIDS);
                                                    }
                                                    StringBuilder afterDataMatchesLog = new StringBuilder("After second call matches ");
                                                    if (dataMatches != null) {
                                                        for (DBDataMatch match : dataMatches) {
                                                            afterDataMatchesLog.append(match.getOrgData()).append(", ");
                                                        }
                                                        if(dataMatches.length>0){
                                                            afterDataMatchesLog.setLength(afterDataMatchesLog.length()-2);

                                                        }
                                                    }
                                                    NLPTracer.addMessageAction("ExplicitCriteriaMatchFinder.updateMetaDataInformationUsingDistinctDataForEachCriteria", new StringTrace(afterDataMatchesLog.toString()));

                                                }
                                                Long endTime = System.currentTimeMillis();
                                                NLPTracer.endMethodAction("ExplicitCriteriaMatchFinder.updateMetaDataInformationUsingDistinctDataForEachCriteria", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);



                                            }
                                        }
                                        break;
                                    case ENDS_WITH:
                                        try {
                                            ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails, SourceType.PRIMARY);
                                            dataMatches = dataMatchFinderImpl.getDataMatchesForEndsWith(dBDetails, parentColumnIDS, value, NLPUtil.getDataMatchesForEndsWithLimit().intValue(), null);
                                        } catch (Exception ex) {
                                            LOGGER.log(Level.SEVERE, "Error while finding ends with data matches", ex);
                                        }
                                        break;
                                }
                            }


                        }
                    }
                    // Exact matches win outright; partial matches are used only when no exact
                    // match exists. For example, one exact and three partial matches leave just
                    // the exact one.
                    DBDataMatch[] exactMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatches);
                    DBDataMatch[] refinedDataMatches = new DBDataMatch[0];
                    if(exactMatches.length>0){
                        refinedDataMatches = exactMatches;
                    }
                    else {
                        refinedDataMatches = RAZUtil.getPartialMatchedDataMatches(dataMatches,dBDetails);
                    }
                    // refinedIDS is the overlap of the parent columns and the matched columns. If
                    // they share none, it holds copies of the matched columns instead.
                    Set<IDHolder> colIDS = RAZUtil.getIDHolders(refinedDataMatches);
                    Set<IDHolder> refinedIDS = new LinkedHashSet<>();
                    updateRefinedColIDs(parentColumnIDS, colIDS, refinedIDS);
                    if (refinedIDS != null) {
                        // An empty set means nothing matched. Such sub-holders are grouped under a
                        // copy of all parent text columns, so a value found nowhere still keeps
                        // the key's candidates.
                        if (refinedIDS.isEmpty()) {
                            refinedIDS = (Set<IDHolder>) parentColumnIDS.clone();
                        }
                        // colIDSetVSDataMatches pools matches per group; in this method the second
                        // pass reads the per-sub-holder matches instead.
                        if (colIDSetVSDataMatches.containsKey(refinedIDS)) {
                            colIDSetVSDataMatches.get(refinedIDS).addAll(new ArrayList<DBDataMatch>(Arrays.asList(refinedDataMatches)));
                        } else {
                            colIDSetVSDataMatches.put(refinedIDS, new ArrayList<DBDataMatch>(Arrays.asList(refinedDataMatches)));
                        }
                        if (qdCriteriaSubHolderVsDataMatches.containsKey(qdCriteriaSubHolder)) {
                            qdCriteriaSubHolderVsDataMatches.get(qdCriteriaSubHolder).addAll(new ArrayList<DBDataMatch>(Arrays.asList(refinedDataMatches)));
                        } else {
                            qdCriteriaSubHolderVsDataMatches.put(qdCriteriaSubHolder, new ArrayList<DBDataMatch>(Arrays.asList(refinedDataMatches)));
                        }
                        if (colIDSVSQDCriteriaSubHolders.containsKey(refinedIDS)) {
                            colIDSVSQDCriteriaSubHolders.get(refinedIDS).add(qdCriteriaSubHolder);
                        } else {
                            List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<QDCriteriaSubHolder>();
                            qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
                            colIDSVSQDCriteriaSubHolders.put(refinedIDS, qdCriteriaSubHolderList);
                        }

                    }
                }
            }

            // Second pass: one criterion per group, in first-seen order. For example, red and blue
            // both found in Color form one group that stays on qdCriteria. Paris found in City
            // forms a second group that becomes a cloned criterion.
            Iterator iterator = colIDSVSQDCriteriaSubHolders.entrySet().iterator();
            int qdCriteriaCounter = 0;
            while (iterator.hasNext()) {
                Entry<LinkedHashSet<IDHolder>, List<QDCriteriaSubHolder>> entry = (Entry) iterator.next();
                List<MetaDataInfo> columnDetailsList = new ArrayList<MetaDataInfo>();

                LinkedHashSet<IDHolder> colIDS = entry.getKey();
                List<QDCriteriaSubHolder> qdCriteriaSubHolderList = entry.getValue();


                // Each sub-holder in the group adds candidates filled only with its own matches. A
                // group of two sub-holders over one column therefore adds that column's entry
                // twice.
                for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolderList) {
                    Set<IDHolder> refinedColIDS = new LinkedHashSet<IDHolder>();
                    // The key was already refined against the parent set, so recomputing gives the
                    // same columns. The returned flag records whether any of them lie in the
                    // parent columns.
                    Boolean tempDistinctDataPresentInParentColumns = updateRefinedColIDs(parentColumnIDS, colIDS, refinedColIDS);
                    List<DBDataMatch> dbDataMatches = qdCriteriaSubHolderVsDataMatches.get(qdCriteriaSubHolder);

                    Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> idHolderVSDataSet = RAZUtil.getIDHolderVSMatchStageVSProbabilityVSDataSet(dbDataMatches.toArray(new DBDataMatch[dbDataMatches.size()]));
                    if (!distinctDataPresentInParentColumns && tempDistinctDataPresentInParentColumns) {
                        distinctDataPresentInParentColumns = Boolean.TRUE;
                    }
                    if (refinedColIDS.size() > 0) {
                        MetaDataInfo[] possibleCandidates = getMetaDataInformation(refinedColIDS, criteriaKeyColumnDetailsMap, dBDetails);
                        // setDataInMetaDataInfo receives the shared rankFilteringNeeded flag as it
                        // stood after the whole first pass.
                        RAZUtil.setDataInMetaDataInfo(rankFilteringNeeded, idHolderVSDataSet, dBDetails, possibleCandidates);
                        columnDetailsList.addAll(Arrays.asList(possibleCandidates));
                    }

                }
                    // The first group's sub-holders replace the criterion's list and its
                    // candidates become the return value, so the caller's criterion then covers
                    // only those values.
                    if (qdCriteriaCounter == 0) {
                        qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
                        updatedMetaDataInfo = columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]);


                    } else {
                        QDCriteria tempQDCriteria = null;
                        try {
                            // If cloning fails, the error is logged and that group is dropped,
                            // while the counter still advances.
                            tempQDCriteria = qdCriteria.cloneQDEntityInfo();
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "Exception occured for cloneQDEntityInfo ", e);
                        }
                        if (tempQDCriteria != null) {
                            tempQDCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
                            // Each clone gets a fresh unique ID, its own sub-holder list and its
                            // own candidates before going to the front of the deque. Because each
                            // is added first, later groups end up ahead of earlier ones.
                            int id = NLPUtil.getUniqueID();
                            tempQDCriteria.setId(id);
                            setMetaDataInformation(tempQDCriteria, columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]));
                            qdEntityInfoStack.addFirst(tempQDCriteria);
                        }
                    }
                    qdCriteriaCounter = qdCriteriaCounter + 1;
                }


            }
        return updatedMetaDataInfo;
    }

    /**
     * Returns true when no match has stage DATA_ACTUAL_DIRECT; a match with a null stage counts as
     * not direct. An empty array gives true.
     */
    private boolean notAnDirectMatch(DBDataMatch[] dataMatches) {
        for(DBDataMatch dbDataMatch : dataMatches){
          if(dbDataMatch.getDataMatchStage()!=null && dbDataMatch.getDataMatchStage().equals(DBDataMatchStage.DATA_ACTUAL_DIRECT)){
              return Boolean.FALSE;
          }
        }
        return Boolean.TRUE;
    }

    /**
     * Builds the column payload for the recall as a JSON string of the form
     * {"columns":[{clusterId, columnName, tableName, criteria:[values]}]}. There is one object per
     * directly matched column that has distinct data. Returns null when llmResponse is null, when
     * recall is not allowed for this source, or when no column contributed.
     */
    private String getTableAndUniqueCriteriaFromLLMResponse(MetaDataInfo[] criteriaKeyColumnId, DBDetails dBDetails, JSONObject llmResponse) {
        if(llmResponse != null && RAZUtil.isRecallForCriteriaDataAllowed(dBDetails, llmResponse)) {
            int dataLimit = RAZUtil.getCountLimitForColumnCriteriaData(dBDetails);
            int limit = RAZUtil.getCountLimitForColumnData(dBDetails);
            StringBuilder criteriaDetailsForLLMRequest = new StringBuilder();
            ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails);
            JSONObject jsonResponse = new JSONObject();
            JSONArray columnDetailsArray = new JSONArray();
            List<MetaDataInfo> criteriaKeyList = new ArrayList<MetaDataInfo>(Arrays.asList(criteriaKeyColumnId));
            int columnCount = 0;
            for(MetaDataInfo metaDataInfo : criteriaKeyList){
                IDHolder idHolder = metaDataInfo.getIDHolder();
                // The column limit counts only columns that were added; skipped or empty columns
                // do not use it up. With a limit of 2 and columns [A empty, B, C, D], only B and C
                // are sent.
                if(columnCount>=limit){
                    break;
                }
                // Multi-line columns are skipped before their distinct values are fetched.
                if(restrictDistinctDataFetch(idHolder, dBDetails)) {
                    continue;
                }
                String[] distinctData = dataMatchFinderImpl.getDistinctData(dBDetails, idHolder);
                JSONArray criteriaArray = new JSONArray();
                if(distinctData.length>0){
                    // Each column sends at most dataLimit distinct values, in the order
                    // getDistinctData returns them. For example, 500 values with a limit of 50
                    // send the first 50.
                    for(int i=0 ; i < Math.min(distinctData.length,dataLimit);i++){
                        criteriaArray.put(distinctData[i]);
                    }
                    String tableName = metaDataInfo.getTableName();
                    String columnName = metaDataInfo.getColumnName();
                    JSONObject columnDetails = new JSONObject();
                    columnDetails.put("clusterId", idHolder.getClusterID());
                    columnDetails.put("columnName",columnName);
                    columnDetails.put("tableName", tableName);
                    columnDetails.put("criteria", criteriaArray);
                    columnDetailsArray.put(columnDetails);
                    columnCount++;
                }
            }
            if(columnDetailsArray.length() >0){
                jsonResponse.put("columns",columnDetailsArray);
                return jsonResponse.toString();
            }
        }
        return null;
    }

    /**
     * Returns true only when the column's metadata loads and its type is MULTI_LINE. A lookup
     * failure is logged and gives false, so that column's data is still fetched.
     */
    private static Boolean restrictDistinctDataFetch(IDHolder idHolder, DBDetails dbDetails) {
        try {
            MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dbDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
            if(metaDataInfo != null && metaDataInfo.getColumnType() != null && metaDataInfo.getColumnType().equals(ColumnType.MULTI_LINE)){
                return Boolean.TRUE;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while checking if distinct data fetch should be restricted for column: " + idHolder, e);
        }
        return Boolean.FALSE;
    }

    /**
     * Keeps the matches whose column is allowed. A null or empty allowed set falls back to the
     * parent columns, so results are still limited to the key's text columns. A null or empty
     * match array is returned as it is, null included.
     */
    private DBDataMatch[] restrictDataMatches(DBDataMatch[] dataMatches, Set<IDHolder> allowedIDHolders, LinkedHashSet<IDHolder> parentColumnIDS) {
        if(allowedIDHolders == null || allowedIDHolders.isEmpty()){
            allowedIDHolders = parentColumnIDS;
        }
        if(dataMatches == null || dataMatches.length == 0){
            return dataMatches;
        }
        List<DBDataMatch> filteredMatches = new ArrayList<>();
        for(DBDataMatch match : dataMatches){
            if(allowedIDHolders.contains(match.getIDHolder())){
                filteredMatches.add(match);
            }
        }
        return filteredMatches.toArray(new DBDataMatch[0]);
    }

    /**
     * Same two-pass grouping as the per-criteria variant, but it has no recall step. Each group's
     * candidates are filled from that group's pooled matches in colIDSetVSDataMatches, not from
     * per-sub-holder matches.
     */
    private MetaDataInfo[] updateMetaDataInformationUsingDistinctData(QDCriteria qdCriteria, MetaDataInfo[] criteriaKeyColumns, Deque<QDEntityInfo> qdEntityInfoStack, DBDetails dBDetails) {
        MetaDataInfo[] updatedMetaDataInfo = new MetaDataInfo[0];

        LinkedHashMap<IDHolder, MetaDataInfo> criteriaKeyColumnDetailsMap = RAZUtil.getExistingMetaDataInfo(criteriaKeyColumns);
        LinkedHashSet<IDHolder> parentColumnIDS = RAZUtil.getColIDSFromColDetails(criteriaKeyColumns);

        parentColumnIDS = DataModelAPI.getAllColumnsByType(dBDetails, parentColumnIDS, DataModelUtil.TEXT_COLUMNTYPES);
        


        Boolean distinctDataPresentInParentColumns = Boolean.FALSE;
        Map<Set<IDHolder>, List<QDCriteriaSubHolder>> colIDSVSQDCriteriaSubHolders = new LinkedHashMap<Set<IDHolder>, List<QDCriteriaSubHolder>>();
        Map<Set<IDHolder>, List<DBDataMatch>> colIDSetVSDataMatches = new HashMap<Set<IDHolder>, List<DBDataMatch>>();
        GeoDataAPIInterface geoDataAPIImpl = GeoDataAPIFactory.getGeoDataAPIImpl();

        QDCriteriaSubHolder[] qdCriteriaSubHolders = qdCriteria.getQDCriteriaSubHolders();
        // This loop only adds to allDataMatches, so the refinement of each sub-holder sees the
        // matches of every earlier sub-holder as well as its own.
        Set<DBDataMatch> allDataMatches = new HashSet<DBDataMatch>();

        Boolean rankFilteringNeeded = true;

        DBDataMatch[] dataMatches = new DBDataMatch[0];
        if(qdCriteriaSubHolders!=null) {
            for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolders) {
                if (qdCriteriaSubHolder != null) {
                    if (qdCriteriaSubHolder.getTransCriteria() != null) {

                        StringCriteria stringCriteria = (StringCriteria) qdCriteriaSubHolder.getTransCriteria();

                        StringIndvCriteria[] stringIndvCriteriaArr = stringCriteria.getStringCriteria();

                        for (StringIndvCriteria stringIndvCriteria : stringIndvCriteriaArr) {

                            StringIndvCriteria.StringIndvCriteriaType stringIndvCriteriaType = stringIndvCriteria.getStringIndvCriteriaType();
                            String value = stringIndvCriteria.getStringValue().toLowerCase();
                            if (stringIndvCriteriaType != null) {
                                switch (stringIndvCriteriaType) {
                                    case STARTS_WITH:

                                        try {
                                            ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails, SourceType.PRIMARY);
                                           dataMatches = dataMatchFinderImpl.getDataMatchesForStartsWith(dBDetails, parentColumnIDS, value, NLPUtil.getDataMatchesForStartsWithLimit().intValue(), null);
                                            dataMatches = refiningStartsWithMatches(dataMatches, value);
                                            if (dataMatches.length > 0) {
                                                allDataMatches.addAll(Arrays.asList(dataMatches));
                                            }
                                            rankFilteringNeeded = false;

                                        } catch (Exception ex) {
                                            LOGGER.log(Level.SEVERE, "Error while finding starts with data matches", ex);
                                        }

                                        break;
                                    case CONTAINS:

                                        try {
                                            ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails, SourceType.PRIMARY);
                                            dataMatches = dataMatchFinderImpl.getDataMatchesForContains(dBDetails, parentColumnIDS, value, NLPUtil.getDataMatchesForContainsLimit().intValue(), null);
                                            if (dataMatches.length > 0) {
                                                allDataMatches.addAll(Arrays.asList(dataMatches));
                                            }
                                        } catch (Exception ex) {
                                            LOGGER.log(Level.SEVERE, "Error while finding contains data matches", ex);
                                        }

                                        break;
                                    case EQUALS:
                                        String rawCriteria = DataModelUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
                                        GeoDictType geoDictType = qdCriteriaSubHolder.getGeoDictType();

                                        if (rawCriteria != null) {
                                            if (geoDataAPIImpl.isValidGeoType(geoDictType)) {
                                                try {
                                                    dataMatches = geoDataAPIImpl.getGeoDataMatches(rawCriteria, parentColumnIDS, dBDetails);
                                                    // Geo matches are pooled even when the array is
                                                    // empty; the other branches pool only non-empty
                                                    // results.
                                                    allDataMatches.addAll(Arrays.asList(dataMatches));
                                                } catch (Exception ex) {
                                                    LOGGER.log(Level.SEVERE, "Error while finding geo data matches", ex);
                                                }
                                            } else {

                                                ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails);
                                                JSONObject columnDetailsForLLMRequest = new JSONObject();

                                                // Unlike the per-criteria variant, EQUALS here
                                                // always searches only the parent text columns.
                                                dataMatches = dataMatchFinderImpl.getDataMatches(dBDetails, parentColumnIDS, rawCriteria);
                                                allDataMatches.addAll(Arrays.asList(dataMatches));
                                            }
                                        }
                                        break;
                                    case ENDS_WITH:
                                        try {
                                            ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails, SourceType.PRIMARY);
                                            dataMatches = dataMatchFinderImpl.getDataMatchesForEndsWith(dBDetails, parentColumnIDS, value, NLPUtil.getDataMatchesForEndsWithLimit().intValue(), null);
                                            if (dataMatches.length > 0) {
                                                allDataMatches.addAll(Arrays.asList(dataMatches));
                                            }
                                        } catch (Exception ex) {
                                            LOGGER.log(Level.SEVERE, "Error while finding ends with data matches", ex);
                                        }
                                        break;
                                }
                            }


                        }
                    }
                    // The pooled set becomes an array in no fixed order, so exact or partial
                    // selection works on every match gathered so far. If the first sub-holder
                    // found an exact match in Color and the second only partial matches in City,
                    // the second still refines to the exact Color match and joins the first group.
                    DBDataMatch[] dataMatch = allDataMatches.toArray(new DBDataMatch[allDataMatches.size()]);
                    DBDataMatch[] exactMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatch);
                    DBDataMatch[] refinedDataMatches = new DBDataMatch[0];
                    if(exactMatches.length>0){
                        refinedDataMatches = exactMatches;
                    }
                    else {
                        refinedDataMatches = RAZUtil.getPartialMatchedDataMatches(dataMatch,dBDetails);
                    }
                    Set<IDHolder> colIDS = RAZUtil.getIDHolders(refinedDataMatches);
                    Set<IDHolder> refinedIDS = new LinkedHashSet<>();
                    updateRefinedColIDs(parentColumnIDS, colIDS, refinedIDS);
                    if (refinedIDS != null) {
                        if (refinedIDS.isEmpty()) {
                            refinedIDS = (Set<IDHolder>) parentColumnIDS.clone();
                        }
                        if (colIDSetVSDataMatches.containsKey(refinedIDS)) {
                            colIDSetVSDataMatches.get(refinedIDS).addAll(new ArrayList<DBDataMatch>(Arrays.asList(refinedDataMatches)));
                        } else {
                            colIDSetVSDataMatches.put(refinedIDS, new ArrayList<DBDataMatch>(Arrays.asList(refinedDataMatches)));
                        }
                        if (colIDSVSQDCriteriaSubHolders.containsKey(refinedIDS)) {
                            colIDSVSQDCriteriaSubHolders.get(refinedIDS).add(qdCriteriaSubHolder);
                        } else {
                            List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<QDCriteriaSubHolder>();
                            qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
                            colIDSVSQDCriteriaSubHolders.put(refinedIDS, qdCriteriaSubHolderList);
                        }

                    }
                }
            }
        }

        Iterator iterator = colIDSVSQDCriteriaSubHolders.entrySet().iterator();
        int qdCriteriaCounter = 0;
        while (iterator.hasNext()) {
            Entry<LinkedHashSet<IDHolder>, List<QDCriteriaSubHolder>> entry = (Entry) iterator.next();
            List<MetaDataInfo> columnDetailsList = new ArrayList<MetaDataInfo>();

            LinkedHashSet<IDHolder> colIDS = entry.getKey();
            List<QDCriteriaSubHolder> qdCriteriaSubHolderList = entry.getValue();

            Set<IDHolder> refinedColIDS = new LinkedHashSet<IDHolder>();
            Boolean tempDistinctDataPresentInParentColumns = updateRefinedColIDs(parentColumnIDS, colIDS, refinedColIDS);
            // Group candidates are filled from the group's pooled matches, looked up by the key
            // set itself.
            List<DBDataMatch> dbDataMatches = colIDSetVSDataMatches.get(colIDS);

            Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> idHolderVSDataSet = RAZUtil.getIDHolderVSMatchStageVSProbabilityVSDataSet(dbDataMatches.toArray(new DBDataMatch[dbDataMatches.size()]));
            if (!distinctDataPresentInParentColumns && tempDistinctDataPresentInParentColumns) {
                distinctDataPresentInParentColumns = Boolean.TRUE;
            }
            if (refinedColIDS.size() > 0) {
                MetaDataInfo[] possibleCandidates = getMetaDataInformation(refinedColIDS, criteriaKeyColumnDetailsMap, dBDetails);
                RAZUtil.setDataInMetaDataInfo(rankFilteringNeeded, idHolderVSDataSet, dBDetails, possibleCandidates);
                columnDetailsList.addAll(Arrays.asList(possibleCandidates));
            }
            if (qdCriteriaCounter == 0) {
                qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
                updatedMetaDataInfo = columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]);


            } else {
                QDCriteria tempQDCriteria = null;
                try {
                    tempQDCriteria = qdCriteria.cloneQDEntityInfo();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception occured for cloneQDEntityInfo ", e);
                }
                if (tempQDCriteria != null) {
                    tempQDCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
                    int id = NLPUtil.getUniqueID();
                    tempQDCriteria.setId(id);
                    setMetaDataInformation(tempQDCriteria, columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]));
                    qdEntityInfoStack.addFirst(tempQDCriteria);
                }
            }
            qdCriteriaCounter = qdCriteriaCounter + 1;
        }

        return updatedMetaDataInfo;
    }


    /**
     * Keeps a pattern type only when the value is long enough for it and the pattern is enabled
     * for the data source. Every other case, EQUALS and types without a case here included,
     * returns EQUALS. For example, a CONTAINS whose value fails hasMinimumCharactersForContains is
     * searched as an exact value.
     */
    private StringIndvCriteria.StringIndvCriteriaType getTranslatedCriteria(StringIndvCriteria.StringIndvCriteriaType stringIndvCriteriaType, int characterLength, DBDetails dBDetails) {
        switch(stringIndvCriteriaType){
            case STARTS_WITH:
                if(NLPUtil.hasMinimumCharactersForStartsWith(characterLength) && NLPUtil.isStartsWithEnabled(dBDetails)){
                    return stringIndvCriteriaType;
                }
                break;
            case ENDS_WITH:
                if(NLPUtil.hasMinimumCharactersForEndsWith(characterLength) && NLPUtil.isEndsWithEnabled(dBDetails)){
                    return stringIndvCriteriaType;
                }
                break;
            case CONTAINS:
                if(NLPUtil.hasMinimumCharactersForContains(characterLength) && NLPUtil.isContainsEnabled(dBDetails)){
                    return stringIndvCriteriaType;
                }
                break;
            default :
                return StringIndvCriteria.StringIndvCriteriaType.EQUALS;


        }

        return StringIndvCriteria.StringIndvCriteriaType.EQUALS;
    }

    /**
     * Keeps matches whose lowercased original data begins with the value; callers pass a value
     * already lowercased. Value "new" keeps "New York" and drops "Renew". Collecting into a
     * HashSet drops equal duplicates and loses the input order.
     */
    private DBDataMatch[] refiningStartsWithMatches(DBDataMatch[] dataMatch, String value) {
        HashSet<DBDataMatch> refinedStartsWithMatches = new HashSet<>(Arrays.asList(dataMatch));
        for(DBDataMatch dbDataMatch : dataMatch){
            String data = dbDataMatch.getOrgData().toLowerCase();
            if(!data.startsWith(value)){
                refinedStartsWithMatches.remove(dbDataMatch);

            }
        }

        return refinedStartsWithMatches.toArray(new DBDataMatch[refinedStartsWithMatches.size()]);

    }

    /**
     * Maps each refined ID to column metadata in the ID set's order. It reuses the key's existing
     * entry where there is one and otherwise loads the entry from the data model. A failed load is
     * logged and that column is left out, so the result can be shorter than the ID set.
     */
    private static MetaDataInfo[] getMetaDataInformation(Set<IDHolder> refinedColIDS, LinkedHashMap<IDHolder, MetaDataInfo> existingIDHolderMap, DBDetails dBDetails) {
        List<MetaDataInfo> metaDataInfoList = new ArrayList<>();

        for(IDHolder idHolder : refinedColIDS){
            if(existingIDHolderMap.containsKey(idHolder)){
                metaDataInfoList.add(existingIDHolderMap.get(idHolder));
            }
            else {
                MetaDataInfo metaDataInfo = null;
                try {
                    metaDataInfo = DataModelAPI.getMetaDataInfo(dBDetails,idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception occured while getting metadatainformation ",e);
                }
                if(metaDataInfo != null){
                    metaDataInfoList.add(metaDataInfo);
                }
            }

        }
        return metaDataInfoList.toArray(new MetaDataInfo[metaDataInfoList.size()]);
    }

    /**
     * Function tokens decide first: a measure function of a numeric column means measure, and any
     * other function means dimension. Without a function, the first column's type decides. Null
     * comes back only when that type is null, and FALSE comes back when there are no columns.
     */
    private Boolean isMeasure(MetaDataInfo[] metaDataInformation, String function) {
        if(function != null){
            if(EntityFunction.isMeasureFunOfNumCol(function)) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        } else if(metaDataInformation != null && metaDataInformation.length > 0) {
            ColumnType columnType = metaDataInformation[0].getColumnType();
            if(columnType == null) {
                return null;
            } else {
                if(RAZUtil.isEntityTypeMeasure(columnType)) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }


    /**
     * Column types each criteria type may filter on in getRestrictedMetaDataInformation. The
     * string set includes AUTO, which the type-wide fallbacks below do not request.
     */
    private static final Set<ColumnType> STRING_TYPE_SET = new HashSet<>(Arrays.asList(ColumnType.AUTO, ColumnType.PLAIN, ColumnType.MULTI_LINE, ColumnType.EMAIL, ColumnType.URL, ColumnType.BOOLEAN, ColumnType.GEO, ColumnType.GEOMETRY));

    private static final Set<ColumnType> NUMERIC_TYPE_SET = new HashSet<>(Arrays.asList(ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER, ColumnType.DECIMAL_NUMBER, ColumnType.CURRENCY, ColumnType.PERCENT));

    private static final Set<ColumnType> DATE_TYPE_SET = new HashSet<>(Arrays.asList(ColumnType.DATE));

    /**
     * Filters candidates by criteria type and logs each rejected column at FINER. Entries without
     * a column ID are always kept; entries with a column ID but no type are always dropped.
     */
    private ArrayList<MetaDataInfo> getRestrictedMetaDataInformation( QDCriteriaType qDCriteriaType, String[] functionTokens, MetaDataInfo[] criteriaPossibleMetaDataInformationArr) {
        ArrayList<MetaDataInfo> criteriaMetaDataInformationList = new ArrayList<>();

        for(MetaDataInfo criteriaPossibleMetaDataInformation : criteriaPossibleMetaDataInformationArr) {
            Long columnID = criteriaPossibleMetaDataInformation.getColumnID();
            if (columnID != null) {
                ColumnType columnType = criteriaPossibleMetaDataInformation.getColumnType();
                if (columnType != null) {
                    // A null criteria type returns the whole input, unfiltered, as soon as the
                    // first entry with both a column ID and a type is reached.
                    if (qDCriteriaType == null) {
                        return new ArrayList<>(Arrays.asList((criteriaPossibleMetaDataInformationArr)));
                    } else {
                        switch (qDCriteriaType) {
                            case DATE_CRITERIA:
                                if (DATE_TYPE_SET.contains(columnType)) {
                                    criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
                                } else {
                                    String msg = "Ignoring MetaDataInformation - " + (criteriaPossibleMetaDataInformation).toString() + " since that Column type is not date." + " Date Criteria can be applied only on date columns";
                                    LOGGER.log(Level.FINER, msg);
                                }
                                break;
                            case TOP_BOTTOM_CRITERIA:
                                // With an aggregate function among the tokens, a top/bottom
                                // criterion accepts columns from either the numeric or the string
                                // set; without one, only numeric columns qualify.
                                Boolean isAggergateFunction = EntityFunction.isAggFunctionPresent(functionTokens);
                                if (isAggergateFunction) {
                                    if (NUMERIC_TYPE_SET.contains(columnType) || STRING_TYPE_SET.contains(columnType)) {
                                        criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
                                    } else {
                                        String msg = "Ignoring Column details - " + (criteriaPossibleMetaDataInformation).toString() + " since that column type is not numeric. TopBottom and Numeric Criteria can be applied only on numeric columns";
                                        LOGGER.log(Level.FINER, msg);
                                    }
                                } else if (NUMERIC_TYPE_SET.contains(columnType)) {
                                    criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
                                } else {
                                    String msg = "Ignoring Column details - " + (criteriaPossibleMetaDataInformation).toString() + " since that column type is not numeric. TopBottom and Numeric Criteria can be applied only on numeric columns";
                                    LOGGER.log(Level.FINER, msg);
                                }
                                break;
                            case NUMERIC_CRITERIA:
                                if (NUMERIC_TYPE_SET.contains(columnType)) {
                                    criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
                                } else {
                                    String msg = "Ignoring Column details - " + (criteriaPossibleMetaDataInformation).toString() + " since that column type is not numeric. TopBottom and Numeric Criteria can be applied only on numeric columns";
                                    LOGGER.log(Level.FINER, msg);
                                }
                                break;
                            case STRING_CRITERIA:
                                if (STRING_TYPE_SET.contains(columnType)) {
                                    criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
                                } else {
                                    String msg = "Ignoring column details - " + (criteriaPossibleMetaDataInformation).toString() + " since that column type is not text." + " String Criteria can be applied only on text columns";
                                    LOGGER.log(Level.FINER, msg);
                                }
                                break;
                            // Any other criteria type keeps every typed column.
                            default:
                                criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
                                break;
                        }
                    }
                }
            } else {
                // An entry without a column ID is kept whatever the criteria type.
                criteriaMetaDataInformationList.add(criteriaPossibleMetaDataInformation);
            }
        }
        return criteriaMetaDataInformationList;
    }

    /**
     * Narrows the parent candidates with one of the append helpers, and passes surviving entries
     * through a RAZUtil cloning helper. When nothing survives, it falls back to every column in
     * the source whose type fits the criteria type, or to an empty array for other or null types.
     */
    private MetaDataInfo[] getRefinedParentMetaDataInformation(MetaDataInfo[] parentMetaDataInformation, QDCriteria qdCriteria, Boolean containsCriteria, DBDetails dBDetails) {
        Map<IDHolder, MetaDataInfo> columnIDWiseParentMetaDataInformation = getColumnIDWiseMetaDataInformationMap(parentMetaDataInformation);
        Map<IDHolder, MetaDataInfo> columnIDWiseRefinedMetaDataInformation = new LinkedHashMap<IDHolder, MetaDataInfo>();

        if(RAZUtil.isSettingColumnDataUsedInExplicitCriteriaEnabled()){
            appendColumnIDWiseMetaDataInformationWithColumnDataUsed(columnIDWiseParentMetaDataInformation, columnIDWiseRefinedMetaDataInformation, qdCriteria, containsCriteria, dBDetails);
        } else{
            appendColumnIDWiseMetaDataInformation(columnIDWiseParentMetaDataInformation, columnIDWiseRefinedMetaDataInformation, qdCriteria, containsCriteria, dBDetails);
        }

        QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();

        if (columnIDWiseRefinedMetaDataInformation.size() > 0) {
            Collection<MetaDataInfo> refinedMetaDataInformationCollection =  columnIDWiseRefinedMetaDataInformation.values();
            if(RAZUtil.isSettingColumnDataUsedInExplicitCriteriaEnabled()){
                return RAZUtil.getClonedMetaDataInfoWithColumDataUsed(refinedMetaDataInformationCollection,dBDetails);
            }
            return RAZUtil.getClonedMetaDataInfo(refinedMetaDataInformationCollection, dBDetails);

        } else if (qdCriteriaType == QDCriteriaType.DATE_CRITERIA){
            return getMetaDataInformationForTypes(dBDetails, ColumnType.DATE);
        } else if (qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA) {
            return getMetaDataInformationForTypes(dBDetails, ColumnType.CURRENCY, ColumnType.DECIMAL_NUMBER, ColumnType.NUMBER, ColumnType.PERCENT, ColumnType.POSITIVE_NUMBER);
        } else if (qdCriteriaType == QDCriteriaType.STRING_CRITERIA) {
            return getMetaDataInformationForTypes(dBDetails, ColumnType.BOOLEAN, ColumnType.PLAIN, ColumnType.EMAIL, ColumnType.GEO, ColumnType.MULTI_LINE, ColumnType.URL, ColumnType.GEOMETRY);
        }

        return new MetaDataInfo[]{};
    }

    /**
     * For string criteria, searches the whole data source for each criterion value and records the
     * matched values on the columns' metadata. It prefers matched columns that are in the given
     * map, then matched columns outside it, and finally all of the map's columns when nothing
     * matched. Other criteria types are filtered by column type when criterion values exist and
     * kept whole when none do. Results go into the shared refined map.
     */
    private static void appendColumnIDWiseMetaDataInformationWithColumnDataUsed(Map<IDHolder, MetaDataInfo> columnIDWiseMetaDataInformationMap, Map<IDHolder, MetaDataInfo> columnIDWiseRefinedMetaDataInformation, QDCriteria qdCriteria, Boolean containsCriteria, DBDetails dBDetails) {

        Map<IDHolder, MetaDataInfo> idHolderVsMetaDataInfoMap = new HashMap<IDHolder, MetaDataInfo>();

        Iterator columnDetailsIteator = columnIDWiseMetaDataInformationMap.entrySet().iterator();
        QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
        if(qdCriteriaType == QDCriteriaType.STRING_CRITERIA){
            String[][] criteriaTokens = qdCriteria.getOrgCriteriaTokens();
            Set<IDHolder> dataMatchIDHolders = new LinkedHashSet<IDHolder>();

            if(criteriaTokens != null){
                for(String[] criterionTokens : criteriaTokens) {
                    String criteria = RAZUtil.mergeStringArrToString(criterionTokens);
                    ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails);
                    // No column set is passed, so a value can match columns outside the given
                    // candidates.
                    DBDataMatch[] dataMatchArr = dataMatchFinderImpl.getDataMatches(dBDetails, criteria);
                    DBDataMatch[] exactMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatchArr);
                    DBDataMatch[] refinedDataMatches = new DBDataMatch[0];
                    if(exactMatches.length>0){
                        refinedDataMatches = exactMatches;
                    }
                    else {
                        refinedDataMatches = RAZUtil.getPartialMatchedDataMatches(dataMatchArr,dBDetails);
                    }
                    Set<IDHolder> colIDS = RAZUtil.getIDHolders(refinedDataMatches);
                    dataMatchIDHolders.addAll(colIDS);

                    Map<IDHolder, Map<DBDataMatchStage, TreeMap<Double, Set<String>>>> idHolderVSDataSet = RAZUtil.getIDHolderVSMatchStageVSProbabilityVSDataSet(refinedDataMatches);
                    if (colIDS != null) {
                        for (IDHolder idHolder : colIDS) {
                            if (idHolderVSDataSet.containsKey(idHolder)) {
                                Map<DBDataMatchStage, TreeMap<Double, Set<String>>> dbDataMatchStageVSDataMap = idHolderVSDataSet.get(idHolder);
                                MetaDataInfo metaDataInfo  ;
                                // Reusing metadata loaded for an earlier criterion value lets each
                                // value's data be applied to the same object. The map is local, so
                                // each of the two calls made by the merge method starts fresh.
                                if(idHolderVsMetaDataInfoMap.containsKey(idHolder)) {
                                    metaDataInfo = idHolderVsMetaDataInfoMap.get(idHolder);
                                } else{
                                    metaDataInfo = DataModelAPI.getMetaDataInfo(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
                                }
                                RAZUtil.setDataInMetaDataInfo(metaDataInfo, dbDataMatchStageVSDataMap, dBDetails, Boolean.TRUE);
                                idHolderVsMetaDataInfoMap.put(idHolder, metaDataInfo);
                            }
                        }
                    }
                }

            }

            // Splits the matched columns by whether they are among the given candidates.
            Set<IDHolder> matchIDHolderWithParent = new LinkedHashSet<IDHolder>();
            Set<IDHolder> matchIDHoldersWithoutParent = new LinkedHashSet<IDHolder>();

            for(IDHolder idHolder : dataMatchIDHolders){
                if(columnIDWiseMetaDataInformationMap.containsKey(idHolder)){
                    matchIDHolderWithParent.add(idHolder);
                }
                else{
                    matchIDHoldersWithoutParent.add(idHolder);
                }
            }

            // When nothing matched anywhere, every candidate goes into the in-map set. All
            // candidates are then kept, with their metadata reloaded from the data model because
            // none carry match data.
            if(matchIDHolderWithParent.isEmpty() && matchIDHoldersWithoutParent.isEmpty() && columnIDWiseMetaDataInformationMap.size()>0){
                matchIDHolderWithParent.addAll(columnIDWiseMetaDataInformationMap.keySet());

            }

            // In-map matches take precedence; out-of-map columns are used only when no candidate
            // matched. For example, matches in [Color, Shade] with only Color a candidate keep
            // just Color.
            if(matchIDHolderWithParent.size()>0){
                for(IDHolder idHolder : matchIDHolderWithParent){
                    MetaDataInfo metaDataInfo = idHolderVsMetaDataInfoMap.containsKey(idHolder) ? idHolderVsMetaDataInfoMap.get(idHolder) : DataModelAPI.getMetaDataInfo(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
                    if (metaDataInfo != null) {
                        columnIDWiseRefinedMetaDataInformation.put(idHolder, metaDataInfo);
                    }
                }
            }
            else if(matchIDHoldersWithoutParent.size()>0){
                for(IDHolder idHolder : matchIDHoldersWithoutParent){
                    MetaDataInfo metaDataInfo = idHolderVsMetaDataInfoMap.get(idHolder);
                    if (metaDataInfo != null) {
                        columnIDWiseRefinedMetaDataInformation.put(idHolder, metaDataInfo);
                    }
                }
            }
            else{
            while(columnDetailsIteator.hasNext()) {
                Entry<IDHolder, MetaDataInfo> entry = (Entry)columnDetailsIteator.next();
                IDHolder idHolder = entry.getKey();
                MetaDataInfo columnDetails = entry.getValue();

                    Long columnID = idHolder.getColumnID();
                    if (columnID != null) {
                        ColumnType columnType = columnDetails.getColumnType();
                        if ((qdCriteriaType == QDCriteriaType.STRING_CRITERIA) && DataModelUtil.isEntityTypeText(columnType)) {
                            MetaDataInfo metaDataInfo  = DataModelAPI.getMetaDataInfo(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
                            if (metaDataInfo != null) {
                                columnIDWiseRefinedMetaDataInformation.put(idHolder, metaDataInfo);
                            }
                        }

                }
            }
            }
        }
        else  {

            // Without criterion values, every column with a column ID is kept. With values, date
            // criteria keep date columns and numeric criteria keep numeric or percent columns.
            // Other types keep nothing, which sends the caller to its fallback.
            while(columnDetailsIteator.hasNext()) {
                Entry<IDHolder, MetaDataInfo> entry = (Entry)columnDetailsIteator.next();
                IDHolder idHolder = entry.getKey();
                Long columnID = idHolder.getColumnID();
                if (columnID != null) {
                    MetaDataInfo columnDetails = entry.getValue();
                    ColumnType columnType = columnDetails.getColumnType();

                    if (containsCriteria) {

                        if ((qdCriteriaType == QDCriteriaType.DATE_CRITERIA) && DataModelUtil.isEntityTypeDate(columnType)) {
                            columnIDWiseRefinedMetaDataInformation.put(idHolder, columnDetails);
                        } else if ((qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA) && (DataModelUtil.isEntityTypeNumeric(columnType) || DataModelUtil.isEntityTypePercent(columnType))) {
                            columnIDWiseRefinedMetaDataInformation.put(idHolder, columnDetails);
                        }
                    } else {
                        columnIDWiseRefinedMetaDataInformation.put(idHolder, columnDetails);
                    }
                }
            }

        }

    }

    /**
     * Makes the same selection as the column-data-used variant, but matched values are not
     * recorded and every selected string column's metadata is reloaded from the data model. For
     * non-string types, the given entries are reused directly.
     */
    private static void appendColumnIDWiseMetaDataInformation(Map<IDHolder, MetaDataInfo> columnIDWiseMetaDataInformationMap, Map<IDHolder, MetaDataInfo> columnIDWiseRefinedMetaDataInformation, QDCriteria qdCriteria, Boolean containsCriteria, DBDetails dBDetails) {
        Iterator columnDetailsIteator = columnIDWiseMetaDataInformationMap.entrySet().iterator();
        QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
        if(qdCriteriaType == QDCriteriaType.STRING_CRITERIA){
            String[][] criteriaTokens = qdCriteria.getOrgCriteriaTokens();
            Set<IDHolder> dataMatchIDHolders = new LinkedHashSet<IDHolder>();

            if(criteriaTokens != null){
            for(String[] criterionTokens : criteriaTokens) {
                String criteria = RAZUtil.mergeStringArrToString(criterionTokens);
                ColumnDataAPIInterface dataMatchFinderImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails);
                DBDataMatch[] dataMatchArr = dataMatchFinderImpl.getDataMatches(dBDetails, criteria);
                DBDataMatch[] exactMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatchArr);
                DBDataMatch[] refinedDataMatches = new DBDataMatch[0];
                if(exactMatches.length>0){
                    refinedDataMatches = exactMatches;
                }
                else {
                    refinedDataMatches = RAZUtil.getPartialMatchedDataMatches(dataMatchArr,dBDetails);
                }
                Set<IDHolder> colIDS = RAZUtil.getIDHolders(refinedDataMatches);
                dataMatchIDHolders.addAll(colIDS);

            }
            }

            Set<IDHolder> matchIDHolderWithParent = new LinkedHashSet<IDHolder>();
            Set<IDHolder> matchIDHoldersWithoutParent = new LinkedHashSet<IDHolder>();

            for(IDHolder idHolder : dataMatchIDHolders){
                    if(columnIDWiseMetaDataInformationMap.containsKey(idHolder)){
                        matchIDHolderWithParent.add(idHolder);
                    }
                else{
                        matchIDHoldersWithoutParent.add(idHolder);
                    }
                }

            if(matchIDHolderWithParent.isEmpty() && matchIDHoldersWithoutParent.isEmpty() && columnIDWiseMetaDataInformationMap.size()>0){
                matchIDHolderWithParent.addAll(columnIDWiseMetaDataInformationMap.keySet());

            }

            if(matchIDHolderWithParent.size()>0){
                for(IDHolder idHolder : matchIDHolderWithParent){
                    MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
                    if (metaDataInfo != null) {
                        columnIDWiseRefinedMetaDataInformation.put(idHolder, metaDataInfo);
                    }
                }
            }
            else if(matchIDHoldersWithoutParent.size()>0){
                for(IDHolder idHolder : matchIDHoldersWithoutParent){
                    MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
                    if (metaDataInfo != null) {
                        columnIDWiseRefinedMetaDataInformation.put(idHolder, metaDataInfo);
                    }
                }
            }
            else{


                while(columnDetailsIteator.hasNext()) {
                    Entry<IDHolder, MetaDataInfo> entry = (Entry)columnDetailsIteator.next();
                    IDHolder idHolder = entry.getKey();
                    MetaDataInfo columnDetails = entry.getValue();

                    Long columnID = idHolder.getColumnID();
                    if (columnID != null) {
                        ColumnType columnType = columnDetails.getColumnType();
                        if ((qdCriteriaType == QDCriteriaType.STRING_CRITERIA) && DataModelUtil.isEntityTypeText(columnType)) {
                            MetaDataInfo metaDataInfo = DataModelAPI.getMetaDataInfo(dBDetails, idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID());
                            if (metaDataInfo != null) {
                                columnIDWiseRefinedMetaDataInformation.put(idHolder, metaDataInfo);
                            }
                        }

                    }
                }
            }
        }
        else  {

            while(columnDetailsIteator.hasNext()) {
                Entry<IDHolder, MetaDataInfo> entry = (Entry)columnDetailsIteator.next();
                IDHolder idHolder = entry.getKey();
                Long columnID = idHolder.getColumnID();
                if (columnID != null) {
                    MetaDataInfo columnDetails = entry.getValue();
                    ColumnType columnType = columnDetails.getColumnType();

                    if (containsCriteria) {

                        if ((qdCriteriaType == QDCriteriaType.DATE_CRITERIA) && DataModelUtil.isEntityTypeDate(columnType)) {
                            columnIDWiseRefinedMetaDataInformation.put(idHolder, columnDetails);
                        } else if ((qdCriteriaType == QDCriteriaType.NUMERIC_CRITERIA) && (DataModelUtil.isEntityTypeNumeric(columnType) || DataModelUtil.isEntityTypePercent(columnType))) {
                            columnIDWiseRefinedMetaDataInformation.put(idHolder, columnDetails);
                        }
                    } else {
                        columnIDWiseRefinedMetaDataInformation.put(idHolder, columnDetails);
                    }
                }
            }

        }
    }

    /**
     * Combines data and parent candidates. When both hold the same columns, cloned data candidates
     * are returned directly. Otherwise data candidates are refined first and parent candidates
     * second into one ordered map. Columns found through data therefore come first, and a parent
     * entry for the same column replaces the value but keeps its position.
     */
    private MetaDataInfo[] getMergedParentAndDataMetaDataInformation(MetaDataInfo[] parentMetaDataInformation, MetaDataInfo[] dataMetaDataInformation, QDCriteria qdCriteria, Boolean containsCriteria, DBDetails dBDetails) {


        if(bothParentAndDataIDHoldersSame(parentMetaDataInformation, dataMetaDataInformation)){
            if(RAZUtil.isSettingColumnDataUsedInExplicitCriteriaEnabled()){
                MetaDataInfo[] metaDataInfos = RAZUtil.getClonedColumnDetails(dataMetaDataInformation);
                setColumnDataUsed(qdCriteria, metaDataInfos);
                return metaDataInfos;
            }
            return RAZUtil.getClonedColumnDetails(dataMetaDataInformation);
        }

        Map<IDHolder, MetaDataInfo> columnIDWiseParentMetaDataInformation = getColumnIDWiseMetaDataInformationMap(parentMetaDataInformation);
        Map<IDHolder, MetaDataInfo> columnIDWiseDataMetaDataInformation = getColumnIDWiseMetaDataInformationMap(dataMetaDataInformation);

        Map<IDHolder, MetaDataInfo> columnIDWiseRefinedMetaDataInformation = new LinkedHashMap<IDHolder, MetaDataInfo>();

        if(RAZUtil.isSettingColumnDataUsedInExplicitCriteriaEnabled()){
            appendColumnIDWiseMetaDataInformationWithColumnDataUsed(columnIDWiseDataMetaDataInformation, columnIDWiseRefinedMetaDataInformation, qdCriteria, containsCriteria, dBDetails);
            appendColumnIDWiseMetaDataInformationWithColumnDataUsed(columnIDWiseParentMetaDataInformation, columnIDWiseRefinedMetaDataInformation, qdCriteria, containsCriteria, dBDetails);
        } else{
            appendColumnIDWiseMetaDataInformation(columnIDWiseDataMetaDataInformation, columnIDWiseRefinedMetaDataInformation, qdCriteria, containsCriteria, dBDetails);
            appendColumnIDWiseMetaDataInformation(columnIDWiseParentMetaDataInformation, columnIDWiseRefinedMetaDataInformation, qdCriteria, containsCriteria, dBDetails);
        }
        QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
        if (columnIDWiseRefinedMetaDataInformation.size() > 0) {
            Collection<MetaDataInfo> refinedMetaDataInformationCollection =  columnIDWiseRefinedMetaDataInformation.values();
            if(RAZUtil.isSettingColumnDataUsedInExplicitCriteriaEnabled()){
                return RAZUtil.getClonedMetaDataInfoWithColumDataUsed(refinedMetaDataInformationCollection,dBDetails);
            }
            return RAZUtil.getClonedMetaDataInfo(refinedMetaDataInformationCollection, dBDetails);

        } else if (qdCriteriaType != null) {
            switch(qdCriteriaType) {
                case DATE_CRITERIA:
                    return getMetaDataInformationForTypes(dBDetails, ColumnType.DATE);
                case NUMERIC_CRITERIA:
                    return getMetaDataInformationForTypes(dBDetails, ColumnType.CURRENCY, ColumnType.DECIMAL_NUMBER, ColumnType.NUMBER, ColumnType.PERCENT, ColumnType.POSITIVE_NUMBER);
                case STRING_CRITERIA:
                    return getMetaDataInformationForTypes(dBDetails, ColumnType.BOOLEAN, ColumnType.PLAIN, ColumnType.EMAIL, ColumnType.GEO, ColumnType.MULTI_LINE, ColumnType.URL, ColumnType.GEOMETRY);

            }
        }

        return new MetaDataInfo[]{};
    }

    /**
     * True when both arrays have the same length and the parent IDs include every data ID. Parent
     * [A, B] with data [B, A] counts as the same; parent [A, B] with data [A, C] does not. A null
     * array or differing lengths give false.
     */
    private Boolean bothParentAndDataIDHoldersSame(MetaDataInfo[] parentMetaDataInformation, MetaDataInfo[] dataMetaDataInformation) {
        if(parentMetaDataInformation != null && dataMetaDataInformation != null && parentMetaDataInformation.length == dataMetaDataInformation.length){
            Set<IDHolder> parentIDHolderSet = RAZUtil.getIDHolderSet(parentMetaDataInformation);
            Set<IDHolder> dataIDHolderSet = RAZUtil.getIDHolderSet(dataMetaDataInformation);
            return parentIDHolderSet.containsAll(dataIDHolderSet);
        }
        return Boolean.FALSE;
    }

    /**
     * Records the criterion's original values, one string per value, as the column data used on
     * each entry. Each entry gets its own set, and a failure on one entry is logged without
     * stopping the others.
     */
    private void setColumnDataUsed(QDCriteria qdCriteria, MetaDataInfo[] metaDataInformattion) {
        for(MetaDataInfo metaDataInfo : metaDataInformattion){
            try {
                String[] criteriaValues = concatStrValues(qdCriteria.getOrgCriteriaTokens());
                metaDataInfo.setColumnDataUsed(new HashSet<String>(Arrays.asList(criteriaValues)));
            } catch (Exception e){
                LOGGER.log(Level.SEVERE,"Some exception occurred while setting column data used for explicit criteria",e);
            }
        }
    }

    /**
     * Asks the data model for every column of the given types, passed in order as a LinkedHashSet.
     * Any error is logged and yields an empty array.
     */
    private static MetaDataInfo[] getMetaDataInformationForTypes(DBDetails dBDetails, ColumnType... columnTypes) {
        try {
            return DataModelAPI.getMetaCandidatesByType(new LinkedHashSet<ColumnType>(Arrays.asList(columnTypes)), dBDetails);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured", e);
        }
        return new MetaDataInfo[]{};
    }

    /**
     * Returns an element-wise clone; a null array gives an empty one.
     */
    private static MetaDataInfo[] getClones(MetaDataInfo[] metaDataInformationArr) {

        if(metaDataInformationArr == null){
            return new MetaDataInfo[0];
        }

        Integer length = metaDataInformationArr.length;

        MetaDataInfo[] newMetaDataInformationArr = new MetaDataInfo[length];
        for(int i = 0 ; i < length ; i++ ){
            newMetaDataInformationArr[i] = metaDataInformationArr[i].clone();
        }
        return newMetaDataInformationArr;
    }

    /**
     * Fills refinedColIDS with the parent columns that also hold matched values, in parent order,
     * and returns whether there were any. If none overlap, it adds new IDHolder copies of all
     * matched columns instead. Parent {A, B} with matched {B, C} gives {B} and true; parent {A}
     * with matched {C} gives a copy of C and false. Callers pass an empty refinedColIDS, and the
     * fallback check relies on that.
     */
    private static Boolean updateRefinedColIDs(Set<IDHolder> parentColIDS, Set<IDHolder> distinctValueColIDS, Set<IDHolder> refinedColIDS) {
        Boolean enumDataFoundInParentColumns = Boolean.FALSE;
        for(IDHolder parentColID : parentColIDS){
            if(distinctValueColIDS.contains(parentColID)){
                enumDataFoundInParentColumns = Boolean.TRUE;
                refinedColIDS.add(parentColID);
            }
        }
        if(refinedColIDS.isEmpty() && distinctValueColIDS.size() > 0){
            for(IDHolder idHolder : distinctValueColIDS){
                refinedColIDS.add(new IDHolder(idHolder.getClusterID(), idHolder.getTableID(), idHolder.getColumnID()));
            }
        }
        return enumDataFoundInParentColumns;
    }

}
