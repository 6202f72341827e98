/*
 * Narrows string criteria to the values that actually occur in a column's distinct data.
 * getMetaDataInformationThatHaveTargetData keeps only the columns for which
 * isInValidStringCriteria returns false. A column passes that check when it already has column
 * data in use, or when its ID holder appears among the data matches for the criteria text.
 * validateColumnValues walks a set of criteria and maps each typed value, through standard and
 * partial forms, to the column's values. When some value finds no such match, it falls back to a
 * regex that updateStartEndContainsValues and getStartEndContainsPattern build from the
 * starts-with, ends-with and contains parts of the criteria, then rewrites each criterion's values
 * or removes the criterion when nothing is left.
 */
package com.zoho.nlp.raz.columnvalueprocessor;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.raz.datamodel.data.ColumnDataUtil;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class ColumnValuesValidator {

    private static final Logger LOGGER = Logger.getLogger(ColumnValuesValidator.class.getName());

    /**
     * Filters columnDetails through isInValidStringCriteria and keeps input order. Any exception
     * raised while testing ends the loop without being rethrown, so the array returned holds only
     * the columns accepted before it. An empty input gives an empty array.
     */
    public static MetaDataInfo[] getMetaDataInformationThatHaveTargetData(MetaDataInfo[] columnDetails, String criteria, ASSpan asSpan, DBDetails dBDetails) throws Exception {
        List<MetaDataInfo>  columnDetailsList = new ArrayList<MetaDataInfo>();

        try {
            if (asSpan.getParentCriteriaColumnIndex() != null) {
                for (MetaDataInfo tempMetaDataInfo: columnDetails) {
                    Boolean inValidCriteria = isInValidStringCriteria(tempMetaDataInfo, criteria, dBDetails);
                    // Objects.equals against false means only an exact false result keeps the
                    // column; true or null drops it.
                    if (Objects.equals(inValidCriteria, false))
                        columnDetailsList.add(tempMetaDataInfo);
                }
            } else {
                for (int i = 0; i < columnDetails.length; i++) {
                    Boolean inValidCriteria = isInValidStringCriteria(columnDetails[i], criteria, dBDetails);
                    if (Objects.equals(inValidCriteria, false))
                        columnDetailsList.add(columnDetails[i]);
                }
            }
        } catch (Exception e) {
        }

        return columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]);
    }
    
    /**
     * Returns false, meaning the column can serve the criteria, when the column already has column
     * data in use or when any DBDataMatch found for the criteria text has an ID holder equal to
     * the column's. Returns true otherwise, including when no matches come back. The data-match
     * lookup runs on every call that gets past the column-data check, so filtering n columns can
     * run it n times.
     */
    public static Boolean isInValidStringCriteria(MetaDataInfo metaDataInformation, String criteria, DBDetails dBDetails) throws Exception {
        String[] columnDataUsed = metaDataInformation.getColumnDataUsed();
        
        if (columnDataUsed.length > 0) {
            return false;
        }

        DBDataMatch[] dataMatches = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails).getDataMatches(dBDetails, criteria);

        IDHolder targetIDHolder = metaDataInformation.getIDHolder();
        for (DBDataMatch dataMatch : dataMatches) {
            IDHolder idHolder = dataMatch.getIDHolder();
            if (targetIDHolder.equals(idHolder)) {
                return false;
            }
        }
        return true;
    }
    

    /**
     * Rewrites the values of each string criterion on a plain or geo column that has no original
     * data yet, using the column's distinct values. Criteria of other types, on other column
     * types, with original data present, or whose column returns no distinct data are left as they
     * are. The set must support Iterator.remove, since a criterion whose refined value set comes
     * out empty is removed from it.
     */
    public void validateColumnValues(Set<CriteriaInfo> criteriaInfoSet, Boolean useAllDistinctValues, DBDetails dBDetails) throws Exception {
        Iterator itrForCriteriaValidation = criteriaInfoSet.iterator();
        while (itrForCriteriaValidation.hasNext()) {
            CriteriaInfo criteriaInfo = (CriteriaInfo) itrForCriteriaValidation.next();
            String[] criteriaValues = criteriaInfo.getCriteriaValues();
            MetaDataInfo columnDetails = criteriaInfo.getMetaDataInformation();
            // Identifies the column by cluster, table and column ID for the distinct-data lookup.
            IDHolder idHolder = new IDHolder(columnDetails.getClusterID(), columnDetails.getTableID(), columnDetails.getColumnID());
            ColumnType columnType = columnDetails.getColumnType();
            StandardCriteria[] transCriteriaArr = criteriaInfo.getStdCriteria();

            if (criteriaInfo.getQDCriteriaType() == QDCriteriaType.STRING_CRITERIA) {
                if (!criteriaInfo.isOrgDataPresent() && (columnType ==  ColumnType.PLAIN || columnType == ColumnType.GEO)) {
                    String[] distinctData = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails).getDistinctData(dBDetails, idHolder);
                    if (distinctData != null) {
                        Set<String> refinedCriteriaValues = new LinkedHashSet<>();
                        Set<String> orgCriteriaValues = new LinkedHashSet<>();
                        Set<String> regexMatchedCriteriaValues = new LinkedHashSet<>();

                        Map<String, HashSet<String>> completeDataVSOrgData = new HashMap<>();
                        Map<String, HashSet<String>> paritalDataVSOrgData = new HashMap<>();

                        // Fills both maps from the distinct data; they are keyed by the standard
                        // form that getStdData gives a criteria value, and each maps to a set of
                        // column values.
                        ColumnDataUtil.updateCompletePartialDataVSOrgData(completeDataVSOrgData, paritalDataVSOrgData, distinctData);
                        Set<String> stdData = ColumnDataUtil.getPreProcessedCriteria(distinctData);

                        // A criterion whose maps both come back empty is skipped, keeping its
                        // values unchanged.
                        if (completeDataVSOrgData == null && paritalDataVSOrgData == null) {
                            continue;
                        } else if ((completeDataVSOrgData.isEmpty() && paritalDataVSOrgData.isEmpty()) == true) {
                            continue;
                        }

                        // Duplicate typed values collapse here, and their order is not kept
                        // because this is a HashSet.
                        Set<String> criteriaExactValuesSet = new HashSet<>();
                        criteriaExactValuesSet.addAll(Arrays.asList(criteriaValues));

                        Set<String> criteriaStartValuesSet = new HashSet<>();
                        Set<String> criteriaEndValuesSet = new HashSet<>();
                        Set<String> criteriaContainValuesSet = new HashSet<>();
                        // The three sets filled here are used only by the regex fallback below.
                        updateStartEndContainsValues(criteriaExactValuesSet, criteriaStartValuesSet, criteriaEndValuesSet, criteriaContainValuesSet, transCriteriaArr);

                        Boolean allCriteriaOrgMatchesFound = true;

                        // Complete-form matches take precedence over partial ones. For example,
                        // with values {a, b}: if a's standard form is a key of the complete map,
                        // its column values join refinedCriteriaValues. If b matches neither map,
                        // b is kept as typed in orgCriteriaValues, and allCriteriaOrgMatchesFound
                        // is cleared.
                        for (String criteriaValue : criteriaExactValuesSet) {
                            String stdCriteria = ColumnDataUtil.getStdData(criteriaValue);
                            if (completeDataVSOrgData.containsKey(stdCriteria)) {
                                refinedCriteriaValues.addAll(completeDataVSOrgData.get(stdCriteria));
                            } else if (paritalDataVSOrgData.containsKey(stdCriteria)) {
                                refinedCriteriaValues.addAll(paritalDataVSOrgData.get(stdCriteria));
                            } else {
                                orgCriteriaValues.add(criteriaValue);
                                allCriteriaOrgMatchesFound = false;
                            }
                        }

                        // The regex fallback runs only when at least one value found no match and
                        // RAZUtil.canUseReportsColumnData() allows it. Each preprocessed distinct
                        // value is tested with find, and on a hit the column values the complete
                        // map holds for it are added.
                        if (Objects.equals(allCriteriaOrgMatchesFound, false) && RAZUtil.canUseReportsColumnData()) {
                            Pattern startEndContainsPattern = getStartEndContainsPattern(criteriaStartValuesSet, criteriaEndValuesSet, criteriaContainValuesSet);

                            if (startEndContainsPattern != null) {
                                Iterator lowerCasedValuesIterator = stdData.iterator();
                                while (lowerCasedValuesIterator.hasNext()) {
                                    String lowerCasedValue = (String) lowerCasedValuesIterator.next();
                                    Matcher matcher = startEndContainsPattern.matcher(lowerCasedValue);
                                    if (matcher.find()) {
                                        regexMatchedCriteriaValues.addAll(completeDataVSOrgData.get(lowerCasedValue));
                                    }
                                }
                            }
                        }

                        // When the regex found anything, the unmatched typed values are dropped,
                        // leaving refined plus regex-matched values. Otherwise the unmatched
                        // values are kept as typed after the refined ones, so a criterion with no
                        // match at all keeps its own values. LinkedHashSet keeps this order and
                        // removes repeats.
                        Set<String> finalCriteriaValues = new LinkedHashSet<>();
                        if (regexMatchedCriteriaValues.size() > 0) {
                            finalCriteriaValues.addAll(refinedCriteriaValues);
                            finalCriteriaValues.addAll(regexMatchedCriteriaValues);
                        } else {
                            finalCriteriaValues.addAll(refinedCriteriaValues);
                            finalCriteriaValues.addAll(regexMatchedCriteriaValues);
                            finalCriteriaValues.addAll(orgCriteriaValues);
                        }
                        if(finalCriteriaValues.size() > 0) {
                            criteriaInfo.setCriteriaValues(finalCriteriaValues);
                        }
                        else {
                            // Removing through the iterator keeps the ongoing iteration over
                            // criteriaInfoSet valid.
                            itrForCriteriaValidation.remove();
                        }
                    }                
                }
            }
        }
    }

    /**
     * Fills the start, end and contains sets from transCriteriaArr. For a StringCriteria with
     * individual criteria, each non-null value is lower-cased and filed by its type, and other
     * types are ignored. For a StringCriteria with no individual criteria, or for a null or
     * non-string entry, the standard form of every exact value goes into the contains set instead.
     * Any exception ends the filling without a log entry and leaves the sets as far as they got.
     */
    private void updateStartEndContainsValues(Set<String> criteriaExactValuesSet, Set<String> criteriaStartValuesSet, Set<String> criteriaEndValuesSet, Set<String> criteriaContainValuesSet, StandardCriteria[] transCriteriaArr) {
        try {
            for (StandardCriteria transCriteria : transCriteriaArr) {
                StringCriteria stringCriteria =  null;
                if (transCriteria != null && transCriteria instanceof StringCriteria) {
                    stringCriteria = (StringCriteria) transCriteria;
                    StringIndvCriteria[] stringIndvCriteria = stringCriteria.getStringCriteria();
                    if (stringIndvCriteria.length > 0) {
                        for (StringIndvCriteria stringIndvCriterion: stringIndvCriteria) {
                            String value = stringIndvCriterion.getStringValue();
                            if (value != null) {
                                String lowerCasedValue = value.toLowerCase();
                                StringIndvCriteria.StringIndvCriteriaType valueType = stringIndvCriterion.getStringIndvCriteriaType();
                                switch(valueType) {
                                    case STARTS_WITH : criteriaStartValuesSet.add(lowerCasedValue);
                                    break;
                                    case ENDS_WITH : criteriaEndValuesSet.add(lowerCasedValue);
                                    break;
                                    case CONTAINS : criteriaContainValuesSet.add(lowerCasedValue);
                                    break;
                                }
                            }
                        }
                    } else {
                        for (String stdCriteria: criteriaExactValuesSet) {
                            criteriaContainValuesSet.add(ColumnDataUtil.getStdData(stdCriteria));
                        }
                    }
                } else {
                    for (String stdCriteria: criteriaExactValuesSet) {
                        criteriaContainValuesSet.add(ColumnDataUtil.getStdData(stdCriteria));
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Joins the non-null start, end and contains regexes with | in that order and compiles the
     * result. For example, start {ab} and contains {x} give (^(\Qab\E))|((\Qx\E)). Returns null
     * when all three sets are empty or when building the pattern throws (the latter logged as a
     * warning); the caller then skips the regex step.
     */
    private Pattern getStartEndContainsPattern(Set<String> criteriaStartValuesSet, Set<String> criteriaEndValuesSet, Set<String> criteriaContainValuesSet) {
        Pattern startEndContainsPattern = null;
        
        try {
            if(criteriaStartValuesSet.size() > 0 || criteriaEndValuesSet.size() > 0 || criteriaContainValuesSet.size() > 0) {
                String startValueRegex = getStartsWithRegex(criteriaStartValuesSet);
                String endValueRegex = getEndsWithRegex(criteriaEndValuesSet);
                String containsValueRegex = getContainsRegex(criteriaContainValuesSet);

                String startEndContainsRegex = "";
                
                if (startValueRegex != null){
                    startEndContainsRegex = startValueRegex;
                }
                if (endValueRegex != null){
                    startEndContainsRegex = startEndContainsRegex.isEmpty() ? endValueRegex : startEndContainsRegex + "|" + endValueRegex;
                }
                if (containsValueRegex != null){
                    startEndContainsRegex = startEndContainsRegex.isEmpty() ? containsValueRegex : startEndContainsRegex + "|" + containsValueRegex;
                }
                if(startEndContainsRegex.length() > 0) {
                    startEndContainsPattern =  Pattern.compile(startEndContainsRegex);
                }
            }
        } catch (Exception e) {
           LOGGER.log(Level.WARNING, "Exception occured while creating regex for criteria data");
        }
        return startEndContainsPattern;
    }

    /**
     * Wraps one value in a set so it gets the same pattern as the set form.
     */
    public static String getStartsWithRegex(String data) {
        Set<String> dataSet = new HashSet<>();
        dataSet.add(data);
        return getStartsWithRegex(dataSet);
    }

    /**
     * Quotes each value with Pattern.quote so regex characters match literally, joins them with |
     * in set iteration order, and trims the trailing |. The group is then anchored at the start,
     * so {ab, cd} gives (^(\Qab\E|\Qcd\E)), with the two in either order. An empty set gives null,
     * not an empty string.
     */
    public static String getStartsWithRegex(Set<String> data) {
        String startValueRegex = null;
        StringBuilder startBuilder = new StringBuilder("");
        Iterator startIterator = data.iterator();
        while (startIterator.hasNext()) {
            String value = (String) startIterator.next();
            startBuilder = startBuilder.append(Pattern.quote(value)).append("|");
        }

        if (startBuilder.length() > 0) {
            startValueRegex = startBuilder.substring(0, startBuilder.length() - 1);
            startValueRegex = "(^(" + startValueRegex + "))";
        }

        return startValueRegex;
    }

    /**
     * Single-value form of the set overload below.
     */
    public static String getEndsWithRegex(String data) {
        Set<String> dataSet = new HashSet<>();
        dataSet.add(data);
        return getEndsWithRegex(dataSet);
    }

    /**
     * Same construction as getStartsWithRegex but anchored at the end: {ab} gives ((\Qab\E)$), and
     * an empty set gives null.
     */
    public static String getEndsWithRegex(Set<String> data) {
        String endValueRegex = null;
        StringBuilder endBuilder = new StringBuilder("");
        Iterator endIterator = data.iterator();
        while (endIterator.hasNext()) {
            String value = (String) endIterator.next();
            endBuilder = endBuilder.append(Pattern.quote(value)).append("|");
        }

        if (endBuilder.length() > 0) {
            endValueRegex = endBuilder.substring(0, endBuilder.length() - 1);
            endValueRegex = "((" + endValueRegex + ")$)";
        }

        return endValueRegex;
    }

    /**
     * Single-value form of the set overload below.
     */
    public static String getContainsRegex(String data) {
        Set<String> dataSet = new HashSet<>();
        dataSet.add(data);
        return getContainsRegex(dataSet);
    }

    /**
     * Same construction with no anchor, so find matches the quoted text anywhere in a value: {ab}
     * gives ((\Qab\E)), and an empty set gives null.
     */
    public static String getContainsRegex(Set<String> data) {
        String containsValueRegex = null;
        StringBuilder containsBuilder = new StringBuilder("");
        Iterator containsIterator = data.iterator();
        while (containsIterator.hasNext()) {
            String value = (String) containsIterator.next();
            containsBuilder = containsBuilder.append(Pattern.quote(value)).append("|");
        }

        if (containsBuilder.length() > 0) {
            containsValueRegex = containsBuilder.substring(0, containsBuilder.length() - 1);
            containsValueRegex = "((" + containsValueRegex + "))";
        }
        return containsValueRegex;
    }

}
