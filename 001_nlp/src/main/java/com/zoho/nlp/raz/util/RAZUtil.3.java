package com.zoho.nlp.raz.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.ModelHandler;
import com.zoho.nlp.finder.englishdict.EnglishDictUtil;
import com.zoho.nlp.finder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.autosuggestion.TemplateDictionaryHandler;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.markov.MarkovModelLoader;
import com.zoho.nlp.raz.autosuggestion.suggester.reportstype.ReportsTypeLoader;
import com.zoho.nlp.raz.datamodel.meta.MetaDataInformation;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.querysuggestion.util.TemplateHandler;
import com.zoho.nlp.raz.service.ServiceConfLoader;
import com.zoho.nlp.raz.trie.dictionary.constants.ConstantDictionaryCreator;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngine;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericIndvCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericRangeCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.wordprediction.ndfa.NDFATransitionLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.util.Span;
import org.xml.sax.SAXException;

public class RAZUtil
{

    private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName());

    private static Set<String> nlpTracerUsers = new HashSet<>();

    public static StandardCriteria convertDateToNumericFilter(DateCriteria dateCriterion, Span[] nerSpans, String[] criteriaTokens)
    { //returns null if template value is there but the span value is not there.
        if (dateCriterion != null)
        {
            List<NumericIndvCriteria> numericIndvCriteria = new ArrayList<>();
            List<NumericRangeCriteria> numericRangeCriteria = new ArrayList<>();
            HashMap[] pluginFormatMap = dateCriterion.getPluginFormat();
            if (dateCriterion.getIndvDateCriteria() != null)
            {
                // A LinkedHashSet folds equal values into one and keeps first-seen order. For
                // example, two individual criteria that both resolve to month 3 give a single
                // NumericIndvCriteria of 3.0.
                Set<Integer> targetNumericValues = new LinkedHashSet<>();
                DateIndvCriteria[] dateIndvCriteria = dateCriterion.getIndvDateCriteria();
                for (int i = 0; i < dateIndvCriteria.length; i++)
                {
                    DateIndvCriteria dateIndvCriterion = dateIndvCriteria[i];
                    // pluginFormatMap is read at the same index as each individual criterion, so
                    // it must be non-null and at least as long as the individual criteria array. A
                    // shorter array throws ArrayIndexOutOfBoundsException.
                    Integer targetValue = getIndvNumericValue(dateIndvCriterion, pluginFormatMap[i], nerSpans, criteriaTokens);
                    if (targetValue != null)
                    {
                        targetNumericValues.add(targetValue);
                    }
                }
                for (Integer targetNumericValue : targetNumericValues)
                {
                    NumericIndvCriteria numericIndvCriterion = new NumericIndvCriteria();
                    numericIndvCriterion.addNumValue(targetNumericValue.doubleValue());
                    numericIndvCriteria.add(numericIndvCriterion);
                }
            }
            if (dateCriterion.getDateRangeCriteria() != null)
            {
                DateRangeCriteria[] dateRangeCriteria = dateCriterion.getDateRangeCriteria();
                for (int i = 0; i < dateRangeCriteria.length; i++)
                {
                    DateRangeCriteria dateRangeCriterion = dateRangeCriteria[i];
                    DateRangeCriteria.RangeType rangeType = dateRangeCriterion.getRangeType();
                    if (rangeType != null)
                    {
                        Integer startValue;
                        Integer endValue;
                        NumericIndvCriteria numericIndvCriterion;
                        switch (rangeType)
                        {
                            case BETWEEN:
                                // The range loop reads pluginFormatMap at the range's own index i,
                                // so the array must also be at least as long as the range criteria
                                // array.
                                startValue = getIndvNumericValue(dateRangeCriterion.getStartDate(), pluginFormatMap[i], nerSpans, criteriaTokens);
                                endValue = getIndvNumericValue(dateRangeCriterion.getEndDate(), pluginFormatMap[i], nerSpans, criteriaTokens);
                                if (startValue != null && endValue != null)
                                {
                                    NumericRangeCriteria numericRangeCriterion = new NumericRangeCriteria();
                                    // A BETWEEN whose ends resolve to the same number becomes an
                                    // individual value instead of a range. For example, between
                                    // day 5 and day 5 gives one individual criterion of 5.0. It
                                    // goes straight into the list, not through the set above, so
                                    // it can repeat a value already there.
                                    if (!Objects.equals(startValue, endValue))
                                    {
                                        NumericIndvCriteria startNumIndvCriterion = new NumericIndvCriteria();
                                        startNumIndvCriterion.addNumValue(startValue.doubleValue());
                                        NumericIndvCriteria endNumIndvCriterion = new NumericIndvCriteria();
                                        endNumIndvCriterion.addNumValue(endValue.doubleValue());
                                        numericRangeCriterion.addStartValue(startNumIndvCriterion);
                                        numericRangeCriterion.addEndValue(endNumIndvCriterion);
                                        numericRangeCriterion.addRangeType(NumericRangeCriteria.RangeType.BETWEEN);
                                        numericRangeCriteria.add(numericRangeCriterion);
                                    }
                                    else
                                    {
                                        numericIndvCriterion = new NumericIndvCriteria();
                                        numericIndvCriterion.addNumValue(startValue.doubleValue());
                                        numericIndvCriteria.add(numericIndvCriterion);
                                    }
                                }
                                break;
                            case FROM:
                                startValue = getIndvNumericValue(dateRangeCriterion.getStartDate(), pluginFormatMap[i], nerSpans, criteriaTokens);
                                if (startValue != null)
                                {
                                    NumericRangeCriteria numericRangeCriterion = new NumericRangeCriteria();
                                    NumericIndvCriteria startNumIndvCriterion = new NumericIndvCriteria();
                                    startNumIndvCriterion.addNumValue(startValue.doubleValue());
                                    numericRangeCriterion.addStartValue(startNumIndvCriterion);
                                    // FROM maps to ABOVE with only a start value, and TO maps to
                                    // BELOW with only an end value. Any other range type adds
                                    // nothing.
                                    numericRangeCriterion.addRangeType(NumericRangeCriteria.RangeType.ABOVE);
                                    numericRangeCriteria.add(numericRangeCriterion);
                                }
                                break;
                            case TO:
                                endValue = getIndvNumericValue(dateRangeCriterion.getEndDate(), pluginFormatMap[i], nerSpans, criteriaTokens);
                                if (endValue != null)
                                {
                                    NumericRangeCriteria numericRangeCriterion = new NumericRangeCriteria();
                                    NumericIndvCriteria endNumIndvCriterion = new NumericIndvCriteria();
                                    endNumIndvCriterion.addNumValue(endValue.doubleValue());
                                    numericRangeCriterion.addEndValue(endNumIndvCriterion);
                                    numericRangeCriterion.addRangeType(NumericRangeCriteria.RangeType.BELOW);
                                    numericRangeCriteria.add(numericRangeCriterion);
                                }
                                break;
                        }
                    }
                }
            }
            // The result type depends on which lists are non-empty. If every criterion failed to
            // resolve, both lists are empty and the method falls through to null.
            if (numericIndvCriteria.size() > 0 && numericRangeCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericIndvCriteria(numericIndvCriteria.toArray(new NumericIndvCriteria[numericIndvCriteria.size()]));
                numeriCriteria.setNumericRangeCriteria(numericRangeCriteria.toArray(new NumericRangeCriteria[numericRangeCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL_AND_RANGE);
                return numeriCriteria;
            }
            else if (numericIndvCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericIndvCriteria(numericIndvCriteria.toArray(new NumericIndvCriteria[numericIndvCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL);
                return numeriCriteria;
            }
            else if (numericRangeCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericRangeCriteria(numericRangeCriteria.toArray(new NumericRangeCriteria[numericRangeCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.RANGE);
                return numeriCriteria;
            }
        }
        return null;
    }

    public static StandardCriteria convertStringToNumericFilter(StringCriteria stringCriterion) throws Exception
    {
        if (stringCriterion != null)
        {
            List<NumericIndvCriteria> numericIndvCriteria = new ArrayList<>();
            List<NumericRangeCriteria> numericRangeCriteria = new ArrayList<>();
            if (stringCriterion.getStringCriteria() != null)
            {
                StringIndvCriteria[] stringIndvCriteria = stringCriterion.getStringCriteria();
                for (StringIndvCriteria stringIndvCriterion : stringIndvCriteria)
                {
                    // Each string value is translated on its own. The individual and range parts
                    // of all the results are merged into two lists in input order, with no
                    // deduplication.
                    NumericCriteria tempNumericCriteria = getIndvNumericValue(stringIndvCriterion);
                    if (tempNumericCriteria != null)
                    {
                        if (tempNumericCriteria.getNumericIndvCriteria() != null && tempNumericCriteria.getNumericIndvCriteria().length > 0)
                        {
                            numericIndvCriteria.addAll(Arrays.asList(tempNumericCriteria.getNumericIndvCriteria()));
                        }
                        if (tempNumericCriteria.getNumericRangeCriteria() != null && tempNumericCriteria.getNumericRangeCriteria().length > 0)
                        {
                            numericRangeCriteria.addAll(Arrays.asList(tempNumericCriteria.getNumericRangeCriteria()));
                        }
                    }
                }
            }

            if (numericIndvCriteria.size() > 0 && numericRangeCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericIndvCriteria(numericIndvCriteria.toArray(new NumericIndvCriteria[numericIndvCriteria.size()]));
                numeriCriteria.setNumericRangeCriteria(numericRangeCriteria.toArray(new NumericRangeCriteria[numericRangeCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL_AND_RANGE);
                return numeriCriteria;
            }
            else if (numericIndvCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericIndvCriteria(numericIndvCriteria.toArray(new NumericIndvCriteria[numericIndvCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.INDIVIDUAL);
                return numeriCriteria;
            }
            else if (numericRangeCriteria.size() > 0)
            {
                NumericCriteria numeriCriteria = new NumericCriteria();
                numeriCriteria.setNumericRangeCriteria(numericRangeCriteria.toArray(new NumericRangeCriteria[numericRangeCriteria.size()]));
                numeriCriteria.setNumericCriteriaType(NumericCriteria.NumericCriteriaType.RANGE);
                return numeriCriteria;
            }
        }
        return null;
    }

    private static Integer getIndvNumericValue(DateIndvCriteria dateIndvCriterion, HashMap pluginFormat, Span[] nerSpans, String[] tokens)
    {
        // The column name comes only from the spans and tokens, not from the criterion, so every
        // criterion in one call gets the same answer. Only exactly one name leads to a value; zero
        // or several names give null.
        String colNameUsingSpans[] = getDateCriteriaColumnName(nerSpans, tokens);
        if (colNameUsingSpans.length == 1)
        {
            String predictedType = colNameUsingSpans[0];
            if (predictedType.equals("year"))
            {
                return dateIndvCriterion.getYear();
            }
            else if (predictedType.equals("quarter"))
            {
                // Quarter and week are not read from the date criterion. They come only from the
                // plugin format map, and the stored value must be an Integer or the cast throws
                // ClassCastException.
                if (pluginFormat != null)
                {
                    if (pluginFormat.containsKey("quarter"))
                    {
                        return (Integer) pluginFormat.get("quarter");
                    }
                }
            }
            else if (predictedType.equals("month"))
            {
                return dateIndvCriterion.getMonth();
            }
            else if (predictedType.equals("week"))
            {
                if (pluginFormat != null)
                {
                    if (pluginFormat.containsKey("week"))
                    {
                        return (Integer) pluginFormat.get("week");
                    }
                }
            }
            else if (predictedType.equals("day"))
            {
                return dateIndvCriterion.getDay();
            }
            else if (predictedType.equals("hour"))
            {
                return dateIndvCriterion.getHour();
            }
            else if (predictedType.equals("minute") || predictedType.equals("minutes"))
            {
                return dateIndvCriterion.getMinute();
            }
            else if (predictedType.equals("second") || predictedType.equals("seconds"))
            {
                return dateIndvCriterion.getSecond();
            }
        }
        return null;
    }

    private static NumericCriteria getIndvNumericValue(StringIndvCriteria stringIndvCriteria) throws Exception
    {
        // A new TranslationEngine is built for every string value. The translated criteria must be
        // a NumericCriteria, or the cast throws ClassCastException.
        TranslationEngine translationEngine = new TranslationEngine();
        return (NumericCriteria) translationEngine.translate(stringIndvCriteria.getStringValue(), TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria();
    }

    public static Boolean canUseNLPTracer(String emailID)
    {

        // Matching is exact and case-sensitive against the entries loaded from
        // NLPTRACER_ACCESS_USERS, which are not trimmed.
        if (emailID != null && nlpTracerUsers != null && nlpTracerUsers.contains(emailID))
        {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static Boolean canUseNLPTracer()
    {
        User user = IAMUtil.getCurrentUser();
        if (user != null)
        {
            return canUseNLPTracer(user.getPrimaryEmail());
        }
        return Boolean.FALSE;
    }

    /**
     * Returns null when no current user is available.
     */
    public static Long getUserZUID()
    {
        User user = IAMUtil.getCurrentUser();
        if (user != null)
        {
            return user.getZUID();
        }
        return null;

    }

    /**
     * Keeps the first entry for each column ID and preserves list order. All entries with a null
     * ID count as one key. A null list gives an empty array, but a null element throws.
     */
    public static MetaDataInformation[] getDeDuplicatedMetaDataInformation(List<MetaDataInformation> columnDetailsList)
    {
        Set<Long> colIDS = new LinkedHashSet<>();
        List<MetaDataInformation> deDuplicatedMetaDataInformationList = new ArrayList<>();
        if (columnDetailsList != null)
        {
            for (MetaDataInformation columnDetails : columnDetailsList)
            {
                Long columnID = columnDetails.getColumnID();
                if (!colIDS.contains(columnID))
                {
                    deDuplicatedMetaDataInformationList.add(columnDetails);
                }
                colIDS.add(columnID);
            }
        }
        return deDuplicatedMetaDataInformationList.toArray(new MetaDataInformation[deDuplicatedMetaDataInformationList.size()]);
    }

    public static MetaDataInformation[] getAllColumnsForTables(Set<IDHolder> tableIDSet, Long dbID, Long clusterId, HttpServletRequest request) throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception
    {
        MetaDataInformation[] allMetaDataInformation = DataModelAPI.getAllColumns(dbID, clusterId, request);
        List<MetaDataInformation> tableMetaDataInformation = new ArrayList<>();
        for (MetaDataInformation columnDetail : allMetaDataInformation)
        {
            Long clusterID = columnDetail.getClusterID();
            Long tableID = columnDetail.getTableID();
            // The lookup key has a null column part, so it matches only tableIDSet entries built
            // the same way, with cluster and table IDs only.
            IDHolder tempIDHolder = new IDHolder(clusterID, tableID, null);
            if (tableIDSet.contains(tempIDHolder))
            {
                // One extra call is made for each matching column, and columns whose refined
                // candidate is null are dropped.
                MetaDataInformation refinedMetaDataInformation = DataModelAPI.getMetaCandidate(dbID, columnDetail.getClusterID(), tableID, columnDetail.getColumnID(), request);
                if (refinedMetaDataInformation != null)
                {
                    tableMetaDataInformation.add(refinedMetaDataInformation);
                }
            }
        }
        return tableMetaDataInformation.toArray(new MetaDataInformation[tableMetaDataInformation.size()]);
    }

    //Strips leading and trailing horizontal whitespace, including special space characters
    public static String getSpaceTrimmedValue(String orgValue)
    {
        String spaceTrimmedValue = orgValue.replaceAll("(^\\h*)|(\\h*$)", " ");
        return spaceTrimmedValue.trim();
    }

    public static LinkedHashSet<IDHolder> getColIDSFromColDetails(MetaDataInformation[] columnDetails)
    {
        LinkedHashSet<IDHolder> colIDS = new LinkedHashSet<>();
        for (MetaDataInformation columnDetail : columnDetails)
        {
            // Entries with equal IDHolders collapse into one, and first-seen order is kept.
            colIDS.add(new IDHolder(columnDetail.getClusterID(), columnDetail.getTableID(), columnDetail.getColumnID()));
        }
        return colIDS;
    }
    public static LinkedHashMap<IDHolder, MetaDataInformation> getExistingMetaDataInfo(MetaDataInformation[] metaDataInfoArr)
    {
        // When two entries share an IDHolder, the later one replaces the value but keeps the
        // position of the first.
        LinkedHashMap<IDHolder, MetaDataInformation> metaDataInfoMap = new LinkedHashMap<>();
        for (MetaDataInformation metaDataInfo : metaDataInfoArr)
        {
            metaDataInfoMap.put(metaDataInfo.getIDHolder(), metaDataInfo);
        }
        return metaDataInfoMap;
    }

    /**
     * Loads only once. Once razProperties is set, later calls do nothing, even if the file has
     * changed. basePath is worked out only when it has not already been set.
     */
    public synchronized static void loadNLPProperties() throws Exception
    {
        if (RAZResource.razProperties == null)
        {
            if (RAZResource.basePath == null)
            {
                RAZResource.basePath = getCanonicalPathToWEBINFDir();
            }
            String razPropertiesFilePath = getFullPath(getRazPropertiesFileName(), RAZResource.basePath);
            File file = new File(razPropertiesFilePath);
            // A missing file is an error here, while a missing service properties file is silently
            // skipped.
            if (!file.exists())
            {
                throw new Exception("Unable to find the " + razPropertiesFilePath + " File");
            }
            if (razPropertiesFilePath != null)
            {
                String razProperties[] = RAZUtil.readFileContents(razPropertiesFilePath);
                initializeRAZProperties(razProperties);
            }
        }
    }

    public synchronized static void loadServiceProperties(String pathToFile)
    {
        // A read failure is only logged. Because the map is replaced only after a successful read,
        // the earlier service properties stay in effect.
        try
        {
            File file = new File(pathToFile);
            if (file.exists() && pathToFile != null)
            {
                String serviceProperties[] = RAZUtil.readFileContents(pathToFile);
                initializeServiceProperties(serviceProperties);
            }
        }
        catch (IOException e)
        {
            LOGGER.log(Level.WARNING, "Exception occured while reading Service properties");
        }
    }

    public static String[] splitByComma(String value)
    {
        if (value != null)
        {
            // String.split drops trailing empty strings, so "a,b," gives [a, b], while ",a" keeps
            // a leading empty entry.
            return value.split(",");
        }
        else
        {
            return new String[0];
        }

    }

    public synchronized static void loadNLPTracerUsers()
    {
        String nlpTracerUsersValue = getPropertyValue("NLPTRACER_ACCESS_USERS");
        if (nlpTracerUsersValue != null)
        {
            // The whole set is replaced, not merged. The entries are not trimmed, so "x, y" stores
            // " y" with its leading space. When the property is absent, the previous set stays in
            // place.
            nlpTracerUsers = new HashSet<>(Arrays.asList(splitByComma(nlpTracerUsersValue)));
        }
    }

    public static String readFile(String file) throws FileNotFoundException, IOException
    {
        File outputSingleDatePattern = new File(file);
        // FileReader uses the platform default charset.
        BufferedReader br = new BufferedReader(new FileReader(outputSingleDatePattern));
        StringBuilder contentBuilder = new StringBuilder("");
        String line;
        // Non-empty lines are joined with no separator, so a file with lines "ab", "" and "cd"
        // gives "abcd".
        while ((line = br.readLine()) != null)
        {
            if (!line.isEmpty())
            {
                contentBuilder.append(line);
            }
        }
        br.close();
        return contentBuilder.toString();
    }

    public static String[] readFileContents(String file) throws FileNotFoundException, IOException
    {
        List<String> fileContents = new ArrayList<>();
        File outputSingleDatePattern = new File(file);
        BufferedReader br = new BufferedReader(new FileReader(outputSingleDatePattern));
        String line;
        while ((line = br.readLine()) != null)
        {
            // Only fully empty lines are dropped; lines with only whitespace are kept.
            if (!line.isEmpty())
            {
                fileContents.add(line);
            }
        }
        br.close();
        return fileContents.toArray(new String[fileContents.size()]);
    }

    private synchronized static void initializeRAZProperties(String[] values)
    {
        // A new map replaces the old one on every call, so no keys survive from an earlier load.
        RAZResource.razProperties = new HashMap<>();
        if (values != null)
        {
            for (String value : values)
            {
                if (value != null && !value.isEmpty() && !value.startsWith("#"))
                {
                    // A line must split into exactly two parts. "k=a=b" has three parts and "k="
                    // has one, because split drops the trailing empty part, so both lines are
                    // skipped. For duplicate keys the last line wins.
                    String[] keyValues = value.split("=");
                    if (keyValues.length == 2)
                    {
                        RAZResource.razProperties.put(keyValues[0].trim(), keyValues[1].trim());
                    }
                }
            }
        }
    }

    private synchronized static void initializeServiceProperties(String[] values)
    {
        RAZResource.razServiceProperties = new HashMap<>();
        if (values != null)
        {
            for (String value : values)
            {
                if (value != null && !value.isEmpty() && !value.startsWith("#"))
                {
                    String[] keyValues = value.split("=");
                    if (keyValues.length == 2)
                    {
                        // Unlike the NLP properties, keys and values here are not trimmed, so "k =
                        // v" stores the key "k " with the value " v".
                        RAZResource.razServiceProperties.put(keyValues[0], keyValues[1]);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless loadNLPProperties has already filled razProperties. The loaders run in
     * this fixed order.
     */
    public synchronized static void loadNLPModelsUsingNLPProperites() throws IOException, SAXException, ParserConfigurationException, CloneNotSupportedException, Exception
    {
        try
        {
            if (RAZResource.razProperties != null)
            {
                TemplateHandler.loadTemplates();
                ModelHandler.loadNLPModels();
                MarkovModelLoader.loadMarkovModels();
                NDFATransitionLoader.loadNDFAModel();
                TranslationEngine.loadTranslationModels(RAZResource.basePath);
                ConstantDictionaryCreator.loadConstantDictionaries();
                TemplateDictionaryHandler.loadMarkoTemplatesDictionary();
                EnglishDictUtil.loadEnglishDictTrie(getEnglishDictFilePath());
                ReportsTypeLoader.loadReportsType();
                ServiceConfLoader.loadServiceConf();
                ScalarIdentifierEngine.loadScalarIdentifierEngineModels();
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception occured while loading nlp resources");
        }
    }

}
