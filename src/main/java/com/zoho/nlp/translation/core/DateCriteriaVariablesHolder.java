/*
 * Holds one language's date and number vocabulary, read from an XML file through JAXB and handed
 * out through getters that clean each value. A static map caches one parsed holder per
 * service-and-language key, and the two loadVariables methods fill it. getInstance reads from that
 * map and, when no holder is cached for the key, parses the file for that service and language on
 * every call without caching it. Single-word getters pass the stored text through accent
 * normalization. List getters also lower-case, trim and split each entry on commas into one flat
 * array. Accent normalization always uses Spanish rules together with the service name of the
 * current request.
 */
package com.zoho.nlp.translation.core;

import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.translation.model.TranslationModelUtil;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;
import com.zoho.nlp.util.XMLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.xml.sax.SAXException;

@XmlRootElement
public class DateCriteriaVariablesHolder {

	private static final Logger LOGGER = Logger.getLogger(DateCriteriaVariablesHolder.class.getName());
	
	private static final String FILE_NAME = "_variables.xml";
	
	private static final String CRITERIA_TYPE = "datecriteria";
	
	private static final String VARIABLES_FOLDER = "MultiLanguageVariables";
	
	/**
	 * When this flag is false, getNormalizedString returns its input unchanged. Because it is
	 * always true here, every getter result goes through the accent normalizer.
	 */
	private static final boolean NORMALIZE_ACCENTS = true;
	
	/**
	 * DateCriteriaVariablesHolder object mapped to their corresponding service and language combination
	 */
	private static Map<String, DateCriteriaVariablesHolder> serviceLanguageVsVariablesHolder = new HashMap<String, DateCriteriaVariablesHolder>(); 
	
	/**
	 * Each list field keeps the raw entries that JAXB set from the XML. One entry may hold several
	 * comma-separated words. The list getters flatten these into separate words, and they write
	 * the cleaned form back into the field.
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
	private String[] equality;
	private String[] start;
	private String[] end;
	private String[] contain;
	private String[] preposition;
	private String[] belong;
	private String[] dataValue;
	private String[] beginMisc;
	private String[] wordString;
	private String[] connectors;
	private String[] signs;

	private String[] variationsOfAm;
	private String[] variationsOfPm;

	/**
	 * Single-value fields are normalized on each read but are not lower-cased or trimmed, unlike
	 * the list fields.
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

	private String equal;

	private String upto_string;

	private String before;
	
	private String top;
	
	private String bottom;

	private String percentage;

	private String to;

	private String and;

	private String between;

	private String[] tensNames;

	private String[] numNames;

	private String hundred;

	private String thousand;	// Thousand Variations
	private String lakh;	// Lakh Variations
	private String crore; 	// Crore Variations
	private String million; 	// Million Variations
	private String billion;	// Billion Variations
	private String zero;
	private String one_thousand;
	
	/**
	 * Loads the variables from a XML so that after loading the variables can be used via the get methods <br>
	 * This has to be called one first for a machine after which it's safe to use the variables via the get methods for the specified service
	 * 
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws JAXBException 
	 */
	public static void loadVariables(String pathToVariablesHolder, String serviceName, Language language)
			throws JAXBException, SAXException, IOException {

		LOGGER.log(Level.WARNING, "Loading Date Criteria Variables Holder ");
		// The key comes from the service name and language, so a holder loaded here is the one
		// getInstance finds for the same pair. put replaces any holder cached earlier under that
		// key. If parsing throws, the exception reaches the caller and the map keeps its earlier
		// entry.
		String variablesKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
		serviceLanguageVsVariablesHolder.put(variablesKey, loadVariablesFromXMLFile(pathToVariablesHolder));
	}

/**
 * Like the other list getters, this one returns a new flat array and rewrites the stored entries
 * in their cleaned form. A missing field gives an empty array, not null.
 */
public String[] getTensNames() {
	return getArrayValuesFromString(tensNames, false);
}

/**
 * JAXB calls these setters during unmarshalling, so each XML element named after a property fills
 * the matching field. required and nillable affect only the generated schema; the setter still
 * stores whatever value it receives.
 */
@XmlElement(required=true, nillable=true)
public void setTensNames(String[] tensNames) {
	this.tensNames = tensNames;
}


public String[] getNumNames() {
	return getArrayValuesFromString(numNames, false);	
}

@XmlElement(required=true, nillable=true)
public void setNumNames(String[] numNames) {
	this.numNames = numNames;
}

/**
 * The value is accent-normalized but keeps its case and surrounding spaces. Callers that compare
 * it with lower-cased text must handle case themselves.
 */
public String getHundred() {
	return getNormalizedString(hundred);
}

@XmlElement(required=true, nillable=true)
public void setHundred(String hundred) {
	this.hundred = hundred;
}

public String getThousand() {
	return getNormalizedString(thousand);
}

@XmlElement(required=true, nillable=true)
public void setThousand(String thousand) {
	this.thousand = thousand;
}


public String getLakh() {
	return getNormalizedString(lakh);
}

@XmlElement(required=true, nillable=true)
public void setLakh(String lakh) {
	this.lakh = lakh;
}

public String getCrore() {
	return getNormalizedString(crore);
}

@XmlElement(required=true, nillable=true)
public void setCrore(String crore) {
	this.crore = crore;
}

public String getMillion() {
	return getNormalizedString(million);
}

@XmlElement(required=true, nillable=true)
public void setMillion(String million) {
	this.million = million;
}

public String getBillion() {
	return getNormalizedString(billion);
}
@XmlElement(required=true, nillable=true)
public void setBillion(String billion) {
	this.billion = billion;
}

public String getZero() {
	return getNormalizedString(zero);
}
@XmlElement(required=true, nillable=true)
public void setZero(String zero) {
	this.zero = zero;
}

public String getOne_thousand() {
	return getNormalizedString(one_thousand);
}


@XmlElement(required=true, nillable=true)
public void setOne_thousand(String one_thousand) {
	this.one_thousand = one_thousand;
}

/**
 * Entries such as "AM, a.m." come back as separate lower-cased words, so a caller can test each
 * variant on its own.
 */
public String[] getVariationsOfAm() {
	return getArrayValuesFromString(variationsOfAm, false);
}

@XmlElement(required=true, nillable=true)
public void setVariationsOfAm(String[] variationsOfAm) {
	this.variationsOfAm = variationsOfAm;
}

public String[] getVariationsOfPm() {
	return getArrayValuesFromString(variationsOfPm, false);
}

@XmlElement(required=true, nillable=true)
public void setVariationsOfPm(String[] variationsOfPm) {
	this.variationsOfPm = variationsOfPm;
}

/**
 * The property name follows the getter and setter names as written, so the XML element must match
 * that spelling exactly.
 */
public String getoClock() {
	return getNormalizedString(oClock);
}


@XmlElement(required=true, nillable=true)
public void setoClock(String oClock) {
	this.oClock = oClock;
}


public String getHundreds() {
	return getNormalizedString(hundreds);
}

@XmlElement(required=true, nillable=true)
public void setHundreds(String hundreds) {
	this.hundreds = hundreds;
}

public String getThousands() {
	return getNormalizedString(thousands);
}

@XmlElement(required=true, nillable=true)
public void setThousands(String thousands) {
	this.thousands = thousands;
}

public String getLakhs() {
	return getNormalizedString(lakhs);
}

@XmlElement(required=true, nillable=true)
public void setLakhs(String lakhs) {
	this.lakhs = lakhs;
}

public String getCrores() {
	return getNormalizedString(crores);
}

@XmlElement(required=true, nillable=true)
public void setCrores(String crores) {
	this.crores = crores;
}


public String getMillions() {
	return getNormalizedString(millions);
}

@XmlElement(required=true, nillable=true)
public void setMillions(String millions) {
	this.millions = millions;
}

public String getBillions() {
	return getNormalizedString(billions);
}

@XmlElement(required=true, nillable=true)
public void setBillions(String billions) {
	this.billions = billions;
}

public String getRelativespecial() {
	return getNormalizedString(relativespecial);
}

@XmlElement(required=true, nillable=true)
public void setRelativespecial(String relativespecial) {
	this.relativespecial = relativespecial;
}

public String getFrom_string() {
	return getNormalizedString(from_string);
}

@XmlElement(required=true, nillable=true)
public void setFrom_string(String from_string) {
	this.from_string = from_string;
}

public String getAfter_string() {
	return getNormalizedString(after_string);
}

@XmlElement(required=true, nillable=true)
public void setAfter_string(String after_string) {
	this.after_string = after_string;
}

public String getEqual() {
	return getNormalizedString(equal);
}


@XmlElement(required=true, nillable=true)
public void setEqual(String equal) {
	this.equal = equal;
}


public String getUpto_string() {
	return getNormalizedString(upto_string);
}
@XmlElement(required=true, nillable=true)
public void setUpto_string(String upto_string) {
	this.upto_string = upto_string;
}

public String getBefore() {
	return getNormalizedString(before);
}

@XmlElement(required=true, nillable=true)
public void setBefore(String before) {
	this.before = before;
}

public String getTop() {
	return getNormalizedString(top);
}

@XmlElement(required=true, nillable=true)
public void setTop(String top) {
	this.top = top;
}

public String getBottom() {
	return getNormalizedString(bottom);
}

@XmlElement(required=true, nillable=true)
public void setBottom(String bottom) {
	this.bottom = bottom;
}

public String getPercentage() {
	return getNormalizedString(percentage);
}

@XmlElement(required=true, nillable=true)
public void setPercentage(String percentage) {
	this.percentage = percentage;
}

public String getTo() {
	return getNormalizedString(to);
}

@XmlElement(required=true, nillable=true)
public void setTo(String to) {
	this.to = to;
}

public String getAnd() {
	return getNormalizedString(and);
}

@XmlElement(required=true, nillable=true)
public void setAnd(String and) {
	this.and = and;
}

public String getBetween() {
	return getNormalizedString(between);
}

@XmlElement(required=true, nillable=true)
public void setBetween(String between) {
	this.between = between;
}

public String[] getCurrencyNotations() {
	return getArrayValuesFromString(currencyNotations, false);
}

@XmlElement(required=true, nillable=true)
public void setCurrencyNotations(String[] currencyNotations) {
	this.currencyNotations = currencyNotations;
}

public String[] getNightPatterns() {
	return getArrayValuesFromString(nightPatterns, false);
}

@XmlElement(required=true, nillable=true)
public void setNightPatterns(String[] nightPatterns) {
	this.nightPatterns = nightPatterns;
}

public String[] getPartsoftheday() {
	return getArrayValuesFromString(partsoftheday, false);
}

@XmlElement(required=true, nillable=true)
public void setPartsoftheday(String[] partsoftheday) {
	this.partsoftheday = partsoftheday;
}

/**
 * Returns the separate variants, while getoClock returns the single normalized string. The two
 * come from different XML elements.
 */
public String[] getoClockVariants() {
	return getArrayValuesFromString(oClockVariants, false);
}

@XmlElement(required=true, nillable=true)
public void setoClockVariants(String[] oClockVariants) {
	this.oClockVariants = oClockVariants;
}

public String[] getOrderText() {
	return getArrayValuesFromString(orderText, false);
}

@XmlElement(required=true, nillable=true)
public void setOrderText(String[] orderText) {
	this.orderText = orderText;
}

public String[] getText() {
	return getArrayValuesFromString(text, false);
}

@XmlElement(required=true, nillable=true)
public void setText(String[] text) {
	this.text = text;
}

public String[] getRelative() {
	return getArrayValuesFromString(relative, false);
}

@XmlElement(required=true, nillable=true)
public void setRelative(String[] relative) {
	this.relative = relative;
}

public String[] getImplict() {
	return getArrayValuesFromString(implict, false);
}

@XmlElement(required=true, nillable=true)
public void setImplict(String[] implict) {
	this.implict = implict;
}

public String[] getFrom() {
	return getArrayValuesFromString(from, false);
	
}

@XmlElement(required=true, nillable=true)
public void setFrom(String[] from) {
	this.from = from;
}

public String[] getUpto() {
	return getArrayValuesFromString(upto, false);
}

@XmlElement(required=true, nillable=true)
public void setUpto(String[] upto) {
	this.upto = upto;
}

/**
 * This single-string getter and the list getter getHour read different fields, so changing one
 * does not affect the other.
 */
public String getHours() {
	return getNormalizedString(hours);
}

@XmlElement(required=true, nillable=true)
public void setHours(String hours) {
	this.hours = hours;
}

public String[] getHour() {
	return getArrayValuesFromString(hour, false);
}

@XmlElement(required=true, nillable=true)
public void setHour(String[] hour) {
	this.hour = hour;
}

public String[] getMin() {
	return getArrayValuesFromString(min, false);
}

@XmlElement(required=true, nillable=true)
public void setMin(String[] min) {
	this.min = min;
}

public String[] getFormatMonth() {
	return getArrayValuesFromString(formatMonth, false);
}

@XmlElement(required=true, nillable=true)
public void setFormatMonth(String[] formatMonth) {
	this.formatMonth = formatMonth;
}

public String[] getFormatQuarter() {
	return getArrayValuesFromString(formatQuarter, false);
}

@XmlElement(required=true, nillable=true)
public void setFormatQuarter(String[] formatQuarter) {
	this.formatQuarter = formatQuarter;
}

public String[] getFormatWeek() {
	return getArrayValuesFromString(formatWeek, false);
}

@XmlElement(required=true, nillable=true)
public void setFormatWeek(String[] formatWeek) {
	this.formatWeek = formatWeek;
}

public String[] getFormatYear() {
	return getArrayValuesFromString(formatYear, false);
}

@XmlElement(required=true, nillable=true)
public void setFormatYear(String[] formatYear) {
	this.formatYear = formatYear;
}

public String[] getFormatDay() {
	return getArrayValuesFromString(formatDay, false);
}

@XmlElement(required=true, nillable=true)
public void setFormatDay(String[] formatDay) {
	this.formatDay = formatDay;
}

public String[] getWeekname() {
	return getArrayValuesFromString(weekname, false);
}

@XmlElement(required=true, nillable=true)
public void setWeekname(String[] weekname) {
	this.weekname = weekname;
}

public String[] getMonth() {
	return getArrayValuesFromString(month, false);
}

@XmlElement(required=true, nillable=true)
public void setMonth(String[] month) {
	this.month = month;
}

public String[] getNumerberInText() {
	return getArrayValuesFromString(numerberInText, false);
}

@XmlElement(required=true, nillable=true)
public void setNumerberInText(String[] numerberInText) {
	this.numerberInText = numerberInText;
}

public String[] getEquality() {
	return getArrayValuesFromString(equality, false);
}

@XmlElement(required=true, nillable=true)
public void setEquality(String[] equality) {
	this.equality = equality;
}

public String[] getStart() {
	return getArrayValuesFromString(start, false);
}

@XmlElement(required=true, nillable=true)
public void setStart(String[] start) {
	this.start = start;
}

public String[] getEnd() {
	return getArrayValuesFromString(end, false);
}

@XmlElement(required=true, nillable=true)
public void setEnd(String[] end) {
	this.end = end;
}

public String[] getContain() {
	return getArrayValuesFromString(contain, false);
}

@XmlElement(required=true, nillable=true)
public void setContain(String[] contain) {
	this.contain = contain;
}

public String[] getPreposition() {
	return getArrayValuesFromString(preposition, false);
}

@XmlElement(required=true, nillable=true)
public void setPreposition(String[] preposition) {
	this.preposition = preposition;
}

public String[] getBelong() {
	return getArrayValuesFromString(belong, false);
}

@XmlElement(required=true, nillable=true)
public void setBelong(String[] belong) {
	this.belong = belong;
}

public String[] getDataValue() {
	return getArrayValuesFromString(dataValue, false);
}

@XmlElement(required=true, nillable=true)
public void setDataValue(String[] dataValue) {
	this.dataValue = dataValue;
}

public String[] getBeginMisc() {
	return getArrayValuesFromString(beginMisc, false);
}

@XmlElement(required=true, nillable=true)
public void setBeginMisc(String[] beginMisc) {
	this.beginMisc = beginMisc;
}

public String[] getWordString() {
	return getArrayValuesFromString(wordString, false);
}

@XmlElement(required=true, nillable=true)
public void setWordString(String[] wordString) {
	this.wordString = wordString;
}

/**
 * This is the only list getter that passes true, so its result always starts with a comma entry
 * before the words from the XML. For example, the entries ["And, Or"] give [",", "and", "or"], and
 * a null field still gives an empty array with no comma.
 */
public String[] getConnectors() {
	return getArrayValuesFromString(connectors, true);
}

@XmlElement(required=true, nillable=true)
public void setConnectors(String[] connectors) {
	this.connectors = connectors;
}

public String[] getSigns() {
	return getArrayValuesFromString(signs, false);
}

@XmlElement(required=true, nillable=true)
public void setSigns(String[] signs) {
	this.signs = signs;
}

/**
 * Resolves the path that the DATE_VARIABLES_HOLDER_FILE_PATH property names for this service and
 * language. getInstance uses it when nothing is cached.
 */
private static String getLanguageSpecificXMLFile(String serviceName, Language language) throws IOException, NLPException {
	return TranslationModelUtil.getPathForProperty("DATE_VARIABLES_HOLDER_FILE_PATH", serviceName, language);
}

/**
 * Unlike the overload that takes a path, this one reads the path and an enabled flag from file
 * loader properties. When loading is disabled, nothing is cached, and each later getInstance call
 * for this pair parses the file again.
 */
public static void loadVariables(String serviceName, Language language) throws Exception {
	LOGGER.log(Level.WARNING, "Loading Date Criteria Variables Holder ");
	FileLoaderProperties properties = TranslationModelUtil.getFileLoaderProperties("DATE_VARIABLES_HOLDER_FILE_PATH", serviceName, language);
	if(properties.isLoadingEnabled()) {
		String variablesKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
		serviceLanguageVsVariablesHolder.put(variablesKey, loadVariablesFromXMLFile(properties.getFilePath()));
	}
}

/**
 * Uses the query language and service name that TranslatorsUtil reports for the current request,
 * with logging turned off. The result is null when nothing is cached and the file cannot be
 * loaded.
 */
public static DateCriteriaVariablesHolder getInstance() {
	Language language = TranslatorsUtil.getQueryLanguage();
	String serviceName = TranslatorsUtil.getServiceName();
	return getInstance(serviceName, language, false);
}

/**
 * Looks in the cache first. On a miss it parses the file but does not cache the result. Every
 * failure is logged and returned as null, so callers must check for null.
 */
public static DateCriteriaVariablesHolder getInstance(String serviceName, Language language, boolean printLogs) {
	String variablesKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
	
	// The check uses containsKey and not a null test on get, so a key mapped to a null holder is
	// still treated as a cache hit and returns null.
	if(serviceLanguageVsVariablesHolder.containsKey(variablesKey)) {
		if(printLogs) {
			// language is dereferenced here only when printLogs is true. The key lookup above has
			// already used it without this call.
			String loggerMsg = "Using "+language.getValue() + "-Variables Holder";
			LOGGER.log(Level.INFO, loggerMsg);
		}
		return serviceLanguageVsVariablesHolder.get(variablesKey);
	}
	
	// Not preloaded: parse the language specific file without caching it
	DateCriteriaVariablesHolder variablesHolder = null;
	// Declared outside the try so that the warning can name the file. It is still null if
	// resolving the path was what failed.
	String xmlFile = null;
	try {
		xmlFile = getLanguageSpecificXMLFile(serviceName, language);
		// The holder is returned straight away and is not put into the map, so repeated calls
		// without preloading parse the file each time.
		return loadVariablesFromXMLFile(xmlFile);
	} catch (Exception ex) {
		// Catching every Exception means that an unresolvable path, a missing file and bad XML all
		// end the same way: a warning and a null result.
		LOGGER.log(Level.WARNING, "Exception while loading XML File " + xmlFile, ex);
	}
	
	// Reached only after an exception, and variablesHolder is never reassigned, so this always
	// returns null.
	return variablesHolder;
}

private static DateCriteriaVariablesHolder loadVariablesFromXMLFile(String xmlFile) throws JAXBException, SAXException, IOException {
	// Binds the whole XML document to a new instance of this class through its annotated setters.
	// The JAXB, SAX and IO exceptions are left to the caller.
	DateCriteriaVariablesHolder variablesHolder = (DateCriteriaVariablesHolder) XMLUtil.parseXMLToObject(xmlFile, DateCriteriaVariablesHolder.class);
	return variablesHolder;
}

// Lower-cases, trims and normalizes each entry in place, then splits it on commas into one flat array
private String[] getArrayValuesFromString(String[] tensNames, boolean addComma) {
	
	// A field that the XML never set stays null and gives an empty array. Because addComma is not
	// looked at in that case, even getConnectors returns no comma entry.
	if(tensNames != null) {
		ArrayList<String> valuesList;
		valuesList = new ArrayList<String>();
		if(addComma) {
			// The comma goes in before any entry, so it is always at index 0 of the connectors
			// result.
			valuesList.add(",");
		}
		for (int i = 0; i < tensNames.length; i++) {
			// The cleaned value is written back into the field array, so the getter changes the
			// stored entries. Later calls process the already cleaned text again.
			tensNames[i] = tensNames[i].toLowerCase().trim();
			// Normalization runs after lower-casing, on the trimmed text. It uses the same Spanish
			// rules as the single-value getters.
			tensNames[i] = getNormalizedString(tensNames[i]);
			// Whitespace around each comma is dropped when splitting. For example, " Jan, Feb
			// " becomes "jan, feb" and splits into "jan" and "feb".
			// Empty middle pieces remain: "a,,b" gives "a", "", "b". Trailing empty pieces are
			// dropped by split: "a," gives "a". An empty entry gives one empty string.
			String[] splittedValues = tensNames[i].split("\\s*,\\s*");
			// Pieces are added in entry order and then split order, and duplicates are kept. For
			// example, the entries ["a,b", "b"] give ["a", "b", "b"].
			valuesList.addAll(Arrays.asList(splittedValues));
		}
		// The returned array is new on each call, so callers can change it without touching the
		// stored entries.
		return valuesList.toArray(new String[valuesList.size()]);
	}
	return new String[0];
}

/**
 * The language passed is always Spanish, whatever language the holder was loaded for. The service
 * name is read from the current request, not from the holder.
 */
private static String getNormalizedString(String input) {
	if(NORMALIZE_ACCENTS) {
		return AccentNormalizerUtil.normalizeAccents(input, Language.SPANISH, TranslatorsUtil.getServiceName());
	}
	return input;
}


}
