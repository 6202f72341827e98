/*
 * Holds one language's words and phrases for reading dates, times, numbers and query conditions,
 * and caches one holder per service-and-language key in a shared static map. Holders are built by
 * DateCriteriaVariableXMLParser from an XML file, either ahead of time through one of the
 * loadVariables methods or on demand through getInstance. Setters store the raw configured values
 * as given. Getters return values processed for matching: array values are lowercased, trimmed,
 * accent-normalized and split on commas. Single-string values are only accent-normalized, and only
 * when the current query language is not English.
 */
package com.zoho.nlp.translation.core;

import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.translation.model.TranslationModelUtil;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

public class DateCriteriaVariablesHolder {

    private static final Logger LOGGER = Logger.getLogger(DateCriteriaVariablesHolder.class.getName());
    
    private static final String FILE_NAME = "_variables.xml";
    private static final String CRITERIA_TYPE = "datecriteria";
    private static final String VARIABLES_FOLDER = "MultiLanguageVariables";
    /**
     * Because this is fixed at true, the query language is the only thing that decides whether
     * getNormalizedString changes its input.
     */
    private static final boolean NORMALIZE_ACCENTS = true;

    /**
     * Shared by every caller and keyed by TranslationModelUtil.getServiceLanguageKey. Only the two
     * loadVariables methods add entries, and a second load for the same key replaces the earlier
     * holder.
     */
    private static Map<String, DateCriteriaVariablesHolder> serviceLanguageVsVariablesHolder = new HashMap<>();

    
    /**
     * Raw array values as the parser or a setter supplied them. One entry may hold several
     * comma-separated variants, which the array getters split apart.
     */
    private String[] currencyNotations;
    private String[] nightPatterns;
    private String[] partsoftheday;
    private String[] oClockVariants;
    private String[] orderText;
    private String[] text;
    private String[] relative;
    private String[] implict;
    private String[] from;
    private String[] upto;
    private String[] hour;
    private String[] min;
    private String[] formatMonth;
    private String[] formatQuarter;
    private String[] formatWeek;
    private String[] formatYear;
    private String[] formatDay;
    private String[] weekname;
    private String[] month;
    private String[] numerberInText;
    //Query Date patterns(ZQL)
    private String[] equality;
    private  String[] start;
    private String[] end;
    private String[] contain;
    private String[] preposition;
    private String[] belong;
    // Numeric related variables
    private String[] dataValue;
    private String[] beginMisc;
    private String[] wordString;
    private String[] connectors;
    private String[] signs;
    private String[] variationsOfAm;
    private String[] variationsOfPm;
    /**
     * Single-word values. Their getters pass them through getNormalizedString only, so unlike the
     * arrays they are not lowercased or trimmed here.
     */
    private String oClock;
    private String hours;
    private String hundreds;
    private String thousands;
    private String lakhs;
    private String crores;
    private String millions;
    private String billions;
    private String relativespecial;
    private String from_string;
    private String after_string;
    private String[] equal; //This need to be get confirmed as the string used in combinedcriteria and in date and it is used as an array
    private String upto_string;
    private String before;
    private String[] top;
    private String[] bottom;
    private String[] percentage;
    private String to;
    private String and;
    private String between;
    private String[] tensNames;
    private String[] numNames;
    private String hundred;
    private String thousand;
    private String lakh;
    private String crore;
    private String million;
    private String billion;
    private String zero;
    private String one_thousand;

    /**
     * Parses the given path directly and caches the result under the service-language key. Parser
     * exceptions propagate, and when they do the map is left unchanged.
     */
    public static void loadVariables(String pathToVariablesHolder, String serviceName, Language language) throws SAXException, IOException {
        LOGGER.log(Level.WARNING, "Loading Date Criteria Variables Holder ");
        String variablesKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
        serviceLanguageVsVariablesHolder.put(variablesKey, loadVariablesFromXMLFile(pathToVariablesHolder));
    }
    
    /**
     * Every array getter builds a new array on each call, through getArrayValuesFromString. A null
     * field gives an empty array rather than null.
     */
    public String[] getTensNames() {
        return getArrayValuesFromString(tensNames, false);
    }

    /**
     * Every setter keeps the given array itself rather than a copy. The first array getter call
     * then overwrites its entries with their lowercased, trimmed, normalized form.
     */
    public void setTensNames(String[] tensNames) {
        this.tensNames = tensNames;
    }

    public String[] getNumNames() {
        return getArrayValuesFromString(numNames, false);
    }

    public void setNumNames(String[] numNames) {
        this.numNames = numNames;
    }
    
    public String[] getTop() {
        return getArrayValuesFromString(top, false);
    }

    public void setTop(String[] top) {
        this.top = top;
    }

    public String[] getBottom() {
        return getArrayValuesFromString(bottom, false);
    }

    public void setBottom(String[] bottom) {
        this.bottom = bottom;
    }

    public String[] getPercentage() {
        return getArrayValuesFromString(percentage, false);
    }

    public void setPercentage(String[] percentage) {
        this.percentage = percentage;
    }
    
    /**
     * Every single-string getter returns null when the field is null and English is the query
     * language. In other languages the result depends on how AccentNormalizerUtil treats the
     * value.
     */
    public String getHundred() {
        return getNormalizedString(hundred);
    }

    public void setHundred(String hundred) {
        this.hundred = hundred;
    }

    public String getThousand() {
        return getNormalizedString(thousand);
    }

    public void setThousand(String thousand) {
        this.thousand = thousand;
    }

    public String getLakh() {
        return getNormalizedString(lakh);
    }

    public void setLakh(String lakh) {
        this.lakh = lakh;
    }

    public String getCrore() {
        return getNormalizedString(crore);
    }

    public void setCrore(String crore) {
        this.crore = crore;
    }

    public String getMillion() {
        return getNormalizedString(million);
    }

    public void setMillion(String million) {
        this.million = million;
    }

    public String getBillion() {
        return getNormalizedString(billion);
    }

    public void setBillion(String billion) {
        this.billion = billion;
    }

    public String getZero() {
        return getNormalizedString(zero);
    }

    public void setZero(String zero) {
        this.zero = zero;
    }

    public String getOne_thousand() {
        return getNormalizedString(one_thousand);
    }

    public void setOne_thousand(String one_thousand) {
        this.one_thousand = one_thousand;
    }
    
    public String[] getVariationsOfAm() {
        return getArrayValuesFromString(variationsOfAm, false);
    }

    public void setVariationsOfAm(String[] variationsOfAm) {
        this.variationsOfAm = variationsOfAm;
    }

    public String[] getVariationsOfPm() {
        return getArrayValuesFromString(variationsOfPm, false);
    }

    public void setVariationsOfPm(String[] variationsOfPm) {
        this.variationsOfPm = variationsOfPm;
    }

    public String getoClock() {
        return getNormalizedString(oClock);
    }

    public void setoClock(String oClock) {
        this.oClock = oClock;
    }

    public String getHundreds() {
        return getNormalizedString(hundreds);
    }

    public void setHundreds(String hundreds) {
        this.hundreds = hundreds;
    }

    public String getThousands() {
        return getNormalizedString(thousands);
    }

    public void setThousands(String thousands) {
        this.thousands = thousands;
    }

    public String getLakhs() {
        return getNormalizedString(lakhs);
    }

    public void setLakhs(String lakhs) {
        this.lakhs = lakhs;
    }

    public String getCrores() {
        return getNormalizedString(crores);
    }

    public void setCrores(String crores) {
        this.crores = crores;
    }

    public String getMillions() {
        return getNormalizedString(millions);
    }

    public void setMillions(String millions) {
        this.millions = millions;
    }

    public String getBillions() {
        return getNormalizedString(billions);
    }

    public void setBillions(String billions) {
        this.billions = billions;
    }

    public String getRelativespecial() {
        return getNormalizedString(relativespecial);
    }

    public void setRelativespecial(String relativespecial) {
        this.relativespecial = relativespecial;
    }

    public String getFrom_string() {
        return getNormalizedString(from_string);
    }

    public void setFrom_string(String from_string) {
        this.from_string = from_string;
    }

    public String getAfter_string() {
        return getNormalizedString(after_string);
    }

    public void setAfter_string(String after_string) {
        this.after_string = after_string;
    }

    /**
     * The value is kept as an array and split like the other arrays, so a comma inside one entry
     * yields several matches.
     */
    public String[] getEqual() {
        return getArrayValuesFromString(equal, false);
    }

    public void setEqual(String[] equal) {
        this.equal = equal;
    }

    public String getUpto_string() {
        return getNormalizedString(upto_string);
    }

    public void setUpto_string(String upto_string) {
        this.upto_string = upto_string;
    }

    public String getBefore() {
        return getNormalizedString(before);
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getTo() {
        return getNormalizedString(to);
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAnd() {
        return getNormalizedString(and);
    }

    public void setAnd(String and) {
        this.and = and;
    }

    public String getBetween() {
        return getNormalizedString(between);
    }

    public void setBetween(String between) {
        this.between = between;
    }
    
    public String[] getCurrencyNotations() {
        return getArrayValuesFromString(currencyNotations, false);
    }

    public void setCurrencyNotations(String[] currencyNotations) {
        this.currencyNotations = currencyNotations;
    }

    public String[] getNightPatterns() {
        return getArrayValuesFromString(nightPatterns, false);
    }

    public void setNightPatterns(String[] nightPatterns) {
        this.nightPatterns = nightPatterns;
    }

    public String[] getPartsoftheday() {
        return getArrayValuesFromString(partsoftheday, false);
    }

    public void setPartsoftheday(String[] partsoftheday) {
        this.partsoftheday = partsoftheday;
    }

    public String[] getoClockVariants() {
        return getArrayValuesFromString(oClockVariants, false);
    }

    public void setoClockVariants(String[] oClockVariants) {
        this.oClockVariants = oClockVariants;
    }

    public String[] getOrderText() {
        return getArrayValuesFromString(orderText, false);
    }

    public void setOrderText(String[] orderText) {
        this.orderText = orderText;
    }

    public String[] getText() {
        return getArrayValuesFromString(text, false);
    }

    public void setText(String[] text) {
        this.text = text;
    }

    public String[] getRelative() {
        return getArrayValuesFromString(relative, false);
    }

    public void setRelative(String[] relative) {
        this.relative = relative;
    }

    public String[] getImplict() {
        return getArrayValuesFromString(implict, false);
    }

    public void setImplict(String[] implict) {
        this.implict = implict;
    }

    public String[] getFrom() {
        return getArrayValuesFromString(from, false);
    }

    public void setFrom(String[] from) {
        this.from = from;
    }

    public String[] getUpto() {
        return getArrayValuesFromString(upto, false);
    }

    public void setUpto(String[] upto) {
        this.upto = upto;
    }

    public String getHours() {
        return getNormalizedString(hours);
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String[] getHour() {
        return getArrayValuesFromString(hour, false);
    }

    public void setHour(String[] hour) {
        this.hour = hour;
    }

    public String[] getMin() {
        return getArrayValuesFromString(min, false);
    }

    public void setMin(String[] min) {
        this.min = min;
    }

    public String[] getFormatMonth() {
        return getArrayValuesFromString(formatMonth, false);
    }

    public void setFormatMonth(String[] formatMonth) {
        this.formatMonth = formatMonth;
    }

    public String[] getFormatQuarter() {
        return getArrayValuesFromString(formatQuarter, false);
    }

    public void setFormatQuarter(String[] formatQuarter) {
        this.formatQuarter = formatQuarter;
    }

    public String[] getFormatWeek() {
        return getArrayValuesFromString(formatWeek, false);
    }

    public void setFormatWeek(String[] formatWeek) {
        this.formatWeek = formatWeek;
    }

    public String[] getFormatYear() {
        return getArrayValuesFromString(formatYear, false);
    }

    public void setFormatYear(String[] formatYear) {
        this.formatYear = formatYear;
    }

    public String[] getFormatDay() {
        return getArrayValuesFromString(formatDay, false);
    }

    public void setFormatDay(String[] formatDay) {
        this.formatDay = formatDay;
    }

    public String[] getWeekname() {
        return getArrayValuesFromString(weekname, false);
    }

    public void setWeekname(String[] weekname) {
        this.weekname = weekname;
    }

    public String[] getMonth() {
        return getArrayValuesFromString(month, false);
    }

    public void setMonth(String[] month) {
        this.month = month;
    }

    public String[] getNumerberInText() {
        return getArrayValuesFromString(numerberInText, false);
    }

    public void setNumerberInText(String[] numerberInText) {
        this.numerberInText = numerberInText;
    }

    public String[] getEquality() {
        return getArrayValuesFromString(equality, false);
    }

    public void setEquality(String[] equality) {
        this.equality = equality;
    }

    public String[] getStart() {
        return getArrayValuesFromString(start, false);
    }

    public void setStart(String[] start) {
        this.start = start;
    }

    public String[] getEnd() {
        return getArrayValuesFromString(end, false);
    }

    public void setEnd(String[] end) {
        this.end = end;
    }

    public String[] getContain() {
        return getArrayValuesFromString(contain, false);
    }

    public void setContain(String[] contain) {
        this.contain = contain;
    }

    public String[] getPreposition() {
        return getArrayValuesFromString(preposition, false);
    }

    public void setPreposition(String[] preposition) {
        this.preposition = preposition;
    }

    public String[] getBelong() {
        return getArrayValuesFromString(belong, false);
    }

    public void setBelong(String[] belong) {
        this.belong = belong;
    }

    public String[] getDataValue() {
        return getArrayValuesFromString(dataValue, false);
    }

    public void setDataValue(String[] dataValue) {
        this.dataValue = dataValue;
    }

    public String[] getBeginMisc() {
        return getArrayValuesFromString(beginMisc, false);
    }

    public void setBeginMisc(String[] beginMisc) {
        this.beginMisc = beginMisc;
    }

    public String[] getWordString() {
        return getArrayValuesFromString(wordString, false);
    }

    public void setWordString(String[] wordString) {
        this.wordString = wordString;
    }

    /**
     * This is the only getter that passes addComma as true, so the returned array always begins
     * with a literal "," ahead of the configured connectors. For example, {" And ", "Or,Nor"}
     * gives {",", "and", "or", "nor"} under English.
     */
    public String[] getConnectors() {
        return getArrayValuesFromString(connectors, true);
    }

    public void setConnectors(String[] connectors) {
        this.connectors = connectors;
    }

    public String[] getSigns() {
        return getArrayValuesFromString(signs, false);
    }

    public void setSigns(String[] signs) {
        this.signs = signs;
    }
    
        /**
         * Resolves the file path from the DATE_VARIABLES_HOLDER_FILE_PATH property for this
         * service and language. getInstance uses it only on a cache miss.
         */
        private static String getLanguageSpecificXMLFile(String serviceName, Language language) throws IOException, NLPException {
            return TranslationModelUtil.getPathForProperty("DATE_VARIABLES_HOLDER_FILE_PATH", serviceName, language);
        }
    
        /**
         * This is the property-driven form of loading. Unlike the path-based overload, it does
         * nothing when the properties say loading is disabled, so no holder is cached for that
         * key.
         */
        public static void loadVariables(String serviceName, Language language) throws Exception {
            LOGGER.log(Level.WARNING, "Loading Date Criteria Variables Holder ");
            FileLoaderProperties properties = TranslationModelUtil.getFileLoaderProperties("DATE_VARIABLES_HOLDER_FILE_PATH", serviceName, language);
            if (properties.isLoadingEnabled()) {
                String variablesKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
                serviceLanguageVsVariablesHolder.put(variablesKey, loadVariablesFromXMLFile(properties.getFilePath()));
            }
        }
    
        /**
         * Uses the service and language that TranslatorsUtil reports for the current query, and
         * never logs a cache hit.
         */
        public static DateCriteriaVariablesHolder getInstance() {
            Language language = TranslatorsUtil.getQueryLanguage();
            String serviceName = TranslatorsUtil.getServiceName();
            return getInstance(serviceName, language, false);
        }
    
        /**
         * On a hit it returns the shared cached holder. On a miss it parses the language-specific
         * file and returns the new holder without putting it in the map, so every miss for the
         * same key parses the file again. Any failure returns null.
         */
        public static DateCriteriaVariablesHolder getInstance(String serviceName, Language language, boolean printLogs) {
            String variablesKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
            if (serviceLanguageVsVariablesHolder.containsKey(variablesKey)) {
                if (printLogs) {
                    // language.getValue() is reached only when printLogs is true, so a null
                    // language fails here only in that case.
                    String loggerMsg = "Using " + language.getValue() + "-Variables Holder";
                    LOGGER.log(Level.INFO, loggerMsg);
                }
                return serviceLanguageVsVariablesHolder.get(variablesKey);
            }
            DateCriteriaVariablesHolder variablesHolder = null;
            String xmlFile = null;
            try {
                // xmlFile is assigned before parsing, so the warning below names the resolved path
                // when the parse fails. It stays null only when the path lookup itself failed.
                xmlFile = getLanguageSpecificXMLFile(serviceName, language);
                return loadVariablesFromXMLFile(xmlFile);
            } catch (Exception ex) {
                // Every exception is caught here, both from resolving the path and from parsing.
                // It is logged and the method falls through to return null, so callers must handle
                // a null holder.
                LOGGER.log(Level.WARNING, "Exception while loading XML File " + xmlFile, ex);
            }
            return variablesHolder;
        }
    
        /**
         * This is the single place where a holder is built. Both loadVariables overloads and
         * getInstance call it, and it passes parser exceptions on unchanged.
         */
        private static DateCriteriaVariablesHolder loadVariablesFromXMLFile(String xmlFile) throws SAXException, IOException {
            DateCriteriaVariablesHolder variablesHolder = DateCriteriaVariableXMLParser.parseDateCriteriaVariableXML(xmlFile);
            return variablesHolder;
        }
    
        /**
         * Turns raw configured entries into the list of match strings. Each entry is lowercased,
         * trimmed and accent-normalized, then split on commas with the surrounding spaces removed.
         * When addComma is true, the result starts with a single "," element.
         */
        private String[] getArrayValuesFromString(String[] values, boolean addComma) {
            // A null field becomes an empty array, so callers can loop over the result without a
            // null check.
            if (values != null) {
                ArrayList<String> valuesList = new ArrayList<>();
                // The comma goes first, before any configured value, so it is always at index 0 of
                // the result.
                if(addComma) {
                    valuesList.add(",");
                }
                for(int i=0; i<values.length; i++) {
                    // This assignment writes back into the field's array. The stored values change
                    // on the first call, and later calls lowercase and normalize text that has
                    // already been processed. A null element throws NullPointerException here.
                    values[i] = values[i].toLowerCase().trim();
                    // Normalization runs after lowercasing, so the accent rules see lowercase
                    // input. For English the value passes through unchanged.
                    values[i] = getNormalizedString(values[i]);
                    // Splitting on commas lets one configured entry carry several variants, and
                    // whitespace around each comma is dropped. For example, {" To,Till "} becomes
                    // "to,till" and then {"to", "till"}, and "to, till" gives the same. String.split
                    // drops trailing empty pieces, so "to," yields only "to", but "to,,till" keeps
                    // an empty string in the middle.
                    String[] splittedValues = values[i].split("\\s*,\\s*");
                    // The pieces are appended in configured order, and duplicates are kept,
                    // whether they repeat within one entry or across entries.
                    valuesList.addAll(Arrays.asList(splittedValues));
                }
                // The list is copied into a new array, so changes the caller makes to the result
                // do not reach the stored field.
                return valuesList.toArray(new String[valuesList.size()]);
            }
            // Returning an empty array rather than null keeps the contract of every array getter
            // uniform.
            return new String[0];
        }
        
        /**
         * Reads the query language from NLPUtil at call time, not the language this holder was
         * loaded for. So the same holder can return different results depending on the current
         * context.
         */
        private static String getNormalizedString(String input) {
            // The check is made per call. It takes NLPUtil's current service name as well as its
            // language, so both must already be set for the current query.
            if (NLPUtil.getQueryLanguage() != Language.ENGLISH && NORMALIZE_ACCENTS) {
                return AccentNormalizerUtil.normalizeAccents(input, NLPUtil.getQueryLanguage(), NLPUtil.getServiceName());
            }
            return input;
        }
}
