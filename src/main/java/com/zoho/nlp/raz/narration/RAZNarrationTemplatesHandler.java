package com.zoho.nlp.raz.narration;

import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.insights.narration.xml.MetaSets;
import com.zoho.nlp.insights.narration.xml.Template;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.NumericType;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.narration.xml.TopBottomType;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHandler;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHolder;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The RAZ narration templates: the file named by property RAZ_NARRATION_TEMPLATES_FILE_PATH
 * (relative to the NLP base path; a service or a service and language may name its own file) is
 * read on first use into one NarrationTemplatesHolder. Its categories are kept under the service
 * name, by language, category and sub-category; its words (functions, date prepositions,
 * separators, dates, top/bottom and relative dates) by language. A language without templates is
 * looked up in English. Also holds the query rules the RAZ narration is chosen by.
 */
public class RAZNarrationTemplatesHandler {

	private static final Logger LOGGER = Logger.getLogger(RAZNarrationTemplatesHandler.class.getName());

	public static final String RAZ_NARRATION_TEMPLATES_FILE_PATH = "RAZ_NARRATION_TEMPLATES_FILE_PATH";

	private static final NarrationTemplatesHolder NARRATION_TEMPLATES_HOLDER = new NarrationTemplatesHolder();

	/**
	 * The files read for each service name, so that a file is read once per service.
	 */
	private static final Map<String, Set<String>> LOADED_FILES = new HashMap<>();

	private RAZNarrationTemplatesHandler() {
	}

	/**
	 * Reads the templates file of the service and language into the holder, unless it was read
	 * for the service already. The categories go under the service name as given and upper-cased
	 * (the thread-local service name), so both forms find them. A file that cannot be read is
	 * logged and leaves the holder as it was.
	 */
	public static synchronized void loadTemplates(String serviceName, Language language) {
		String service = serviceName != null ? serviceName.toUpperCase() : null;
		String xmlFile = null;
		try {
			NLPResource nlpResource = NLPResourceManager.getNLPResource();
			String relativePath = nlpResource.getPropertyValue(RAZ_NARRATION_TEMPLATES_FILE_PATH, service, language);
			if (relativePath == null) {
				return;
			}
			xmlFile = new File(nlpResource.getBasePath(), relativePath).getPath();
			Set<String> loadedFiles = LOADED_FILES.computeIfAbsent(serviceName, k -> new HashSet<>());
			if (loadedFiles.contains(xmlFile)) {
				return;
			}
			RAZNarrationTemplates templates = (RAZNarrationTemplates) XMLUtil.parseXMLToObject(xmlFile, RAZNarrationTemplates.class);
			fillHolder(serviceName, templates);
			loadedFiles.add(xmlFile);
			LOADED_FILES.computeIfAbsent(service, k -> new HashSet<>()).add(xmlFile);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while loading the RAZ narration templates " + xmlFile, e);
		}
	}

	/**
	 * The holder of the RAZ narration templates, with the templates of the thread's service and
	 * query language loaded.
	 */
	public static NarrationTemplatesHolder getNarrationTemplatesHolder() {
		loadTemplates(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage());
		return NARRATION_TEMPLATES_HOLDER;
	}

	/**
	 * True when a criterion is a top/bottom criterion.
	 */
	public static boolean hasTopBottom(ICriteria[] criteria) {
		return getTopBottomCriteria(criteria).length > 0;
	}

	/**
	 * The top/bottom criteria, in the given order.
	 */
	public static ICriteria[] getTopBottomCriteria(ICriteria[] criteria) {
		return splitTopBottom(criteria, true);
	}

	/**
	 * The criteria other than top/bottom, in the given order.
	 */
	public static ICriteria[] removeTopBottomCriteria(ICriteria[] criteria) {
		return splitTopBottom(criteria, false);
	}

	/**
	 * True when a measure's trend is filtered to an upward or downward trend.
	 */
	public static boolean hasUpwardOrDownwardTrend(IMeasure[] measures) {
		for (IMeasure measure : measures) {
			if (measure.getTrend() != null && measure.getTrend().getTrendFilter() != null) {
				TrendType trendType = measure.getTrend().getTrendFilter().getTrendType();
				if (TrendType.UPTREND.equals(trendType) || TrendType.DOWNTREND.equals(trendType)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The values joined by the language's element separator, e.g. "East, West".
	 */
	public static String mergeStringArrToString(String[] values, Language language) {
		return String.join(getSeparator(SeparatorType.LAST_BEFORE_ELEMENT, language), values);
	}

	/**
	 * The values as a list ending in "and", e.g. "10, 20 and 30".
	 */
	public static String mergeStringArrToStringAnd(String[] values, Language language) {
		StringBuilder merged = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				merged.append(getSeparator(i == values.length - 1 ? SeparatorType.LAST_ELEMENT : SeparatorType.LAST_BEFORE_ELEMENT, language));
			}
			merged.append(values[i]);
		}
		return merged.toString();
	}

	private static String getSeparator(SeparatorType separatorType, Language language) {
		String separator = NarrationTemplatesHandler.getSeparatorNarration(separatorType, language, getNarrationTemplatesHolder());
		return separator != null ? separator : " ";
	}

	private static ICriteria[] splitTopBottom(ICriteria[] criteria, boolean topBottom) {
		List<ICriteria> split = new ArrayList<>();
		for (ICriteria criterion : criteria) {
			if ((criterion.getStandardCriteria() instanceof TopBottomCriteria) == topBottom) {
				split.add(criterion);
			}
		}
		return split.toArray(new ICriteria[split.size()]);
	}

	private static void fillHolder(String serviceName, RAZNarrationTemplates templates) {
		NarrationTemplatesHolder holder = NARRATION_TEMPLATES_HOLDER;
		Map<Language, Map<String, Map<String, Map<MetaSets, TemplateInfo>>>> serviceTemplates = holder.getNarrationTemplates()
				.computeIfAbsent(serviceName, k -> new HashMap<>());
		if (serviceName != null) {
			holder.getNarrationTemplates().put(serviceName.toUpperCase(), serviceTemplates);
		}
		InsightNarrationTemplatesHandler.putTemplates(serviceTemplates, templates);
		holder.setNarrationTemplatesObj(templates);
		InsightNarrationTemplatesHandler.fillWordTemplates(holder, templates);
		if (templates.getTopBottoms() != null) {
			for (RAZNarrationTemplates.TypeTemplates topBottom : templates.getTopBottoms()) {
				putEnumTemplates(holder.getTopBotTemplates(), TopBottomType.class, topBottom);
			}
		}
		if (templates.getRelativeDates() != null) {
			for (RAZNarrationTemplates.TypeTemplates relativeDate : templates.getRelativeDates()) {
				putEnumTemplates(holder.getDateTemplates(), NumericType.class, relativeDate);
			}
		}
	}

	/**
	 * A type that names no constant of the enum is logged and skipped.
	 */
	private static <E extends Enum<E>> void putEnumTemplates(Map<Language, Map<E, String>> languageTemplates, Class<E> enumClass,
			RAZNarrationTemplates.TypeTemplates typeTemplates) {
		E key;
		try {
			key = Enum.valueOf(enumClass, typeTemplates.getType());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unknown {0} in the RAZ narration templates: {1}", new Object[] { enumClass.getSimpleName(), typeTemplates.getType() });
			return;
		}
		if (typeTemplates.getTemplate() != null) {
			for (Template template : typeTemplates.getTemplate()) {
				languageTemplates.computeIfAbsent(Language.toLanguage(template.getLang()), k -> new HashMap<>()).put(key, template.getValue());
			}
		}
	}
}
