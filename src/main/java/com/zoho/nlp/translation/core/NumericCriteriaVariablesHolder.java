/*
 * Holds one language's numeric vocabulary, bound from an XML file through JAXB: separators,
 * currency markers, comparison words, number names, scale words and units. It caches one holder
 * per service-and-language key in a static map. Callers either preload a holder with a
 * loadVariables overload or fetch one through getInstance, which reads the file when the key is
 * not cached. The no-argument getInstance takes the service and query language from
 * TranslatorsUtil, so that context must be set before it is called. Array values are stored raw
 * and are only split into lower-cased, comma-separated words when read.
 */
package com.zoho.nlp.translation.core;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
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
public class NumericCriteriaVariablesHolder {

	private static final Logger LOGGER = Logger.getLogger(NumericCriteriaVariablesHolder.class.getName());

	private static final String CRITERIA_TYPE = "/numericcriteria/";

	private static final String FILE_NAME = "_variables.xml";

	/**
	 * Cache keyed by TranslationModelUtil.getServiceLanguageKey. A failed load leaves null stored
	 * under its key. loadVariables and the no-argument getInstance treat that null as a miss and
	 * read the file again, while the boolean getInstance overload checks containsKey and so
	 * returns the stored null.
	 */
	private static Map<String, NumericCriteriaVariablesHolder> string_NumericCriteriaVariablesHolder = new HashMap<String, NumericCriteriaVariablesHolder>();

	private static String getFullPath(String str_dirPath, Language querylang) {
		return str_dirPath + CRITERIA_TYPE + querylang.getValue() + FILE_NAME;
	}

	private String thousandSeparator;
	private String decimalSeparator;
	/**
	 * Array fields keep the raw XML entries, and one entry may hold several comma-separated words.
	 */
	private String[] startCurrency;
	private String[] endCurrency;
	private String[] numberNotations;
	private String[] greaterThan;
	private String[] lesserThan;
	private String[] tensNames;
	private String[] numNames;
	private String hundred;
	private String zero;
	private String billion;
	private String million;
	private String thousand;
	private String oneThousand;
	private String[] prefixUnits;
	private String[] suffixUnits;

	public String getHundred() {
		return hundred;
	}

	@XmlElement
	public void setHundred(String hundred) {
		this.hundred = hundred;
	}

	public String getZero() {
		return zero;
	}

	@XmlElement
	public void setZero(String zero) {
		this.zero = zero;
	}

	public String getBillion() {
		return billion;
	}

	@XmlElement
	public void setBillion(String billion) {
		this.billion = billion;
	}

	public String getMillion() {
		return million;
	}

	@XmlElement
	public void setMillion(String million) {
		this.million = million;
	}

	public String getThousand() {
		return thousand;
	}

	@XmlElement
	public void setThousand(String thousand) {
		this.thousand = thousand;
	}

	public String getOneThousand() {
		return oneThousand;
	}

	@XmlElement
	public void setOneThousand(String oneThousand) {
		this.oneThousand = oneThousand;
	}

	public String getThousandSeparator() {
		return thousandSeparator;
	}

	@XmlElement
	public void setThousandSeparator(String thousandSeparator) {
		this.thousandSeparator = thousandSeparator;
	}

	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	@XmlElement
	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	/**
	 * Every array getter here builds a fresh array on each call from the stored entries, split on
	 * commas, trimmed and lower-cased. It returns an empty array when the element was absent from
	 * the XML.
	 */
	public String[] getStartCurrency() {
		return getArrayValuesFromString(this.startCurrency, false);
	}

	@XmlElement
	public void setStartCurrency(String[] startCurrency) {
		this.startCurrency = startCurrency;
	}

	public String[] getEndCurrency() {
		return getArrayValuesFromString(this.endCurrency, false);
	}

	@XmlElement
	public void setEndCurrency(String[] endCurrency) {
		this.endCurrency = endCurrency;
	}

	public String[] getNumberNotations() {
		return getArrayValuesFromString(this.numberNotations, false);
	}

	@XmlElement
	public void setNumberNotations(String[] numberNotations) {
		this.numberNotations = numberNotations;
	}

	public String[] getGreaterThan() {
		return getArrayValuesFromString(this.greaterThan, false);
	}

	@XmlElement
	public void setGreaterThan(String[] greaterThan) {
		this.greaterThan = greaterThan;
	}

	public String[] getLesserThan() {
		return getArrayValuesFromString(this.lesserThan, false);
	}

	@XmlElement
	public void setLesserThan(String[] lesserThan) {
		this.lesserThan = lesserThan;
	}

	public String[] getTensNames() {
		return getArrayValuesFromString(this.tensNames, false);
	}

	@XmlElement
	public void setTensNames(String[] tensNames) {
		this.tensNames = tensNames;
	}

	public String[] getNumNames() {
		return getArrayValuesFromString(this.numNames, false);
	}

	@XmlElement
	public void setNumNames(String[] numNames) {
		this.numNames = numNames;
	}

	public String[] getPrefixUnits() {
		return getArrayValuesFromString(this.prefixUnits, false);
	}

	@XmlElement
	public void setPrefixUnits(String[] prefixUnits) {
		this.prefixUnits = prefixUnits;
	}

	public String[] getSuffixUnits() {
		return getArrayValuesFromString(this.suffixUnits, false);
	}

	@XmlElement
	public void setSuffixUnits(String[] suffixUnits) {
		this.suffixUnits = suffixUnits;
	}

	/**
	 * Resolves the file path from the NUMERIC_VARIABLES_HOLDER_FILE_PATH property for this service
	 * and language; lookup failures surface as the declared exceptions.
	 */
	private static String getLanguageSpecificXMLFile(String service_category, Language language) throws IOException, NLPException {

		return TranslationModelUtil.getPathForProperty("NUMERIC_VARIABLES_HOLDER_FILE_PATH", service_category, language);
	}

	/**
	 * Passing a null holder to the getInstance overload makes it read the file. If that read
	 * fails, the null result is still stored, so the next lookup for the key tries again.
	 */
	public static void loadVariables(String service, Language language) {

		LOGGER.log(Level.WARNING, "Loading Numeric Criteria Variables Holder ");

		String serviceLanguageKey = TranslationModelUtil.getServiceLanguageKey(service, language);

		NumericCriteriaVariablesHolder numericCriteriaVariablesHolder = string_NumericCriteriaVariablesHolder.get(serviceLanguageKey);

		if (numericCriteriaVariablesHolder == null) {
			numericCriteriaVariablesHolder = getInstance(service, language, numericCriteriaVariablesHolder);
			string_NumericCriteriaVariablesHolder.put(serviceLanguageKey, numericCriteriaVariablesHolder);
		}

	}

	/**
	 * Returns the cached holder or loads and caches it on a miss; the result is null when the file
	 * cannot be read.
	 */
	public static NumericCriteriaVariablesHolder getInstance() {

		Language language = TranslatorsUtil.getQueryLanguage();
		String service = TranslatorsUtil.getServiceName();

		String serviceLanguageKey = TranslationModelUtil.getServiceLanguageKey(service, language);

		NumericCriteriaVariablesHolder numericCriteriaVariablesHolder = string_NumericCriteriaVariablesHolder.get(serviceLanguageKey);

		if (numericCriteriaVariablesHolder == null) {
			numericCriteriaVariablesHolder = getInstance(service, language, numericCriteriaVariablesHolder);
			string_NumericCriteriaVariablesHolder.put(serviceLanguageKey, numericCriteriaVariablesHolder);
		}

		return numericCriteriaVariablesHolder;

	}

	/**
	 * Parses an explicit path and stores the result under the key, replacing any cached holder.
	 * Unlike the other loaders, parse and I/O errors reach the caller instead of being logged.
	 */
	public static void loadVariables(String pathToVariablesHolder, String service, Language language) throws JAXBException, SAXException, IOException {

		NumericCriteriaVariablesHolder numericCriteriaVariablesHolder = loadVariablesFromXMLFile(pathToVariablesHolder);
		String serviceLanguageKey = TranslationModelUtil.getServiceLanguageKey(service, language);
		string_NumericCriteriaVariablesHolder.put(serviceLanguageKey, numericCriteriaVariablesHolder);
	}

	/**
	 * The logger flag only controls the INFO message on a cache hit. On a miss the file is read
	 * but the result is not cached, so each call for an uncached key reads the file again.
	 */
	public static NumericCriteriaVariablesHolder getInstance(String serviceName, Language language, boolean logger) {

		String serviceLanguageKey = TranslationModelUtil.getServiceLanguageKey(serviceName, language);
		if (string_NumericCriteriaVariablesHolder.containsKey(serviceLanguageKey)) {
			if (logger) {
				String loggerMsg = "Using " + language.getValue() + "-Variables Holder";
				LOGGER.log(Level.INFO, loggerMsg);

			}
			return string_NumericCriteriaVariablesHolder.get(serviceLanguageKey);
		}

		NumericCriteriaVariablesHolder numericCriteriaVariablesHolder = null;
		String xmlFile = null;
		try {
			xmlFile = getLanguageSpecificXMLFile(serviceName, language);
			return loadVariablesFromXMLFile(xmlFile);
		} catch (Exception ex) {
			// Any failure is logged, including a path lookup failure that leaves xmlFile null, and
			// the method returns null.
			LOGGER.log(Level.WARNING, "Exception while loading XML File " + xmlFile, ex);
		}
		return numericCriteriaVariablesHolder;

	}

	// Loads from the language specific XML file only when no holder is given
	public static NumericCriteriaVariablesHolder getInstance(String serviceName, Language language, NumericCriteriaVariablesHolder numericCriteriaVariablesHolder) {

		// A non-null holder passed in is returned unchanged without reading the file, and this
		// method never reads or writes the cache itself.
		String xmlFile = null;
		if (numericCriteriaVariablesHolder == null) {
			try {
				xmlFile = getLanguageSpecificXMLFile(serviceName, language);
				return loadVariablesFromXMLFile(xmlFile);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Exception while loading XML File " + xmlFile, ex);
			}
		}
		return numericCriteriaVariablesHolder;
	}

	private static NumericCriteriaVariablesHolder loadVariablesFromXMLFile(String xmlFile) throws JAXBException, SAXException, IOException {

		// XMLUtil unmarshals the file into this class; the cast expects it to return an instance
		// of the class requested.
		NumericCriteriaVariablesHolder numericCriteriaVariablesHolder = (NumericCriteriaVariablesHolder) XMLUtil.parseXMLToObject(xmlFile, NumericCriteriaVariablesHolder.class);
		return numericCriteriaVariablesHolder;
	}

	// Splits every entry on commas and flattens the lower-cased, trimmed parts into one array
	private String[] getArrayValuesFromString(String[] str, boolean addNegation) {

		// Null input means the element was absent, and it yields an empty array rather than null.
		if (str != null) {
			ArrayList<String> list = new ArrayList<String>();

			// With addNegation the list starts with a lone comma entry; every getter in this class
			// passes false.
			if (addNegation) {
				list.add(",");
			}

			for (int i = 0; i < str.length; i++) {
				// Whitespace around each comma is dropped, so "A, B" yields "a" and "b".
				// String.split also drops trailing empty parts, so "a,," yields only "a".
				String[] temp = str[i].toLowerCase().trim().split("\\s*,\\s*");
				// Example: entries {" Rs, INR ", "$"} give {"rs", "inr", "$"}. An empty entry ""
				// adds one empty string, because splitting an empty string yields one empty part.
				list.addAll(Arrays.asList(temp));
			}

			return list.toArray(new String[list.size()]);
		}

		return new String[] {};
	}

	public static void main(String args[]) {
		NumericCriteriaVariablesHolder instance = NumericCriteriaVariablesHolder.getInstance();
		String check1 = null;
	}

	/**
	 * Swaps in a new map rather than clearing the old one, dropping every cached holder; the next
	 * lookup for any key loads its file again.
	 */
	public static void resetVariablesHolder() {
		string_NumericCriteriaVariablesHolder = new HashMap<String, NumericCriteriaVariablesHolder>();

	}

}
