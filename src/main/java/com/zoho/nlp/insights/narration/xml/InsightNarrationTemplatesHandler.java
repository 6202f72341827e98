/*
 * Lazily builds one shared NarrationTemplatesHolder from the insight templates XML and answers
 * every narration lookup from it. getHolder loads it on the first call under a class lock.
 * loadTemplates parses the file, and fillHolder nests the insight templates as language, then
 * category type, then sub-category type, then MetaSets, before filling the per-language word
 * tables for functions, prepositions, separators and dates. Template lookups walk that nested map
 * through getTemplates, while word lookups pass the holder to NarrationTemplatesHandler. Once
 * stored, the holder is never replaced, so all threads share the same one.
 */
package com.zoho.nlp.insights.narration.xml;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;
import com.zoho.nlp.narration.xml.Representation;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.narration.xml.TopBottomType;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHandler;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHolder;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.util.XMLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The insight narration templates: the file named by property INSIGHT_NARRATION_TEMPLATES_FILE_PATH
 * (relative to the NLP base path) is read once, on first use, into a NarrationTemplatesHolder. The
 * insight templates are kept under the DEFAULT service, by language, category and sub-category;
 * a template with metaSets applies to those column sets only, one without is the default. A
 * language without templates is looked up in English.
 */
public class InsightNarrationTemplatesHandler {

	private static final Logger LOGGER = Logger.getLogger(InsightNarrationTemplatesHandler.class.getName());

	public static final String INSIGHT_NARRATION_TEMPLATES_FILE_PATH = "INSIGHT_NARRATION_TEMPLATES_FILE_PATH";

	private static final String DEFAULT_TEMPLATES_KEY = InsightService.DEFAULT.name();

	private static volatile NarrationTemplatesHolder narrationTemplatesHolder;

	private InsightNarrationTemplatesHandler() {
	}

	/**
	 * The holder of the insight narration templates; every language is in the same holder.
	 */
	public static NarrationTemplatesHolder getNarrationTemplatesHolder(Language language) {
		return getHolder();
	}

	/**
	 * The template without metaSets of the category and sub-category, or null.
	 */
	public static TemplateInfo getDefaultInsightTemplate(Language language, String category, String subCategory) {
		Map<MetaSets, TemplateInfo> templates = getTemplates(language, category, subCategory);
		// HashMap accepts a null key, and putTemplates stores a template with null metaSets under
		// it, so get(null) gives the default template.
		return templates != null ? templates.get(null) : null;
	}

	/**
	 * The template whose metaSets hold the given meta set, else the default template. The
	 * templates file is shared by all workspaces.
	 */
	public static TemplateInfo getInsightTemplate(String workspace, Language language, String category, String subCategory, MetaSet metaSet) {
		Map<MetaSets, TemplateInfo> templates = getTemplates(language, category, subCategory);
		if (templates == null) {
			return null;
		}
		if (metaSet != null) {
			// Keys are visited in HashMap order. When the meta sets of several templates hold the
			// same meta set, which of them is returned is not fixed.
			for (Map.Entry<MetaSets, TemplateInfo> entry : templates.entrySet()) {
				// The null key is the default entry, so it is skipped here and returned only after
				// no keyed template matches.
				if (entry.getKey() != null && entry.getKey().containsMeta(metaSet)) {
					return entry.getValue();
				}
			}
		}
		return templates.get(null);
	}

	public static TemplateInfo getInsightTemplate(InsightService insightService, Language language, String category, String subCategory, MetaSet metaSet) {
		// A null service is passed on as a null workspace name.
		return getInsightTemplate(insightService != null ? insightService.name() : null, language, category, subCategory, metaSet);
	}

	public static String getFunctionNarration(Function function, Language language) {
		return NarrationTemplatesHandler.getFunctionNarration(function, language, getHolder());
	}

	/**
	 * The preposition a date of the given function is narrated with, e.g. "in" for ABS_MONTH.
	 */
	public static String getDatePrepNarration(Function function, Language language) {
		return NarrationTemplatesHandler.getDatePrepNarration(function, language, getHolder());
	}

	public static String getSeparatorNarration(SeparatorType separatorType, Language language) {
		return NarrationTemplatesHandler.getSeparatorNarration(separatorType, language, getHolder());
	}

	public static String getTopBottomNarration(TopBottomType topBottomType, Language language) {
		return NarrationTemplatesHandler.getTopBottomNarration(topBottomType, language, getHolder());
	}

	/**
	 * The short form (first three letters) of a month name of the templates, e.g. "Jan" for
	 * "January"; a name the templates do not hold is returned as it is.
	 */
	public static String getShortHandMonth(String month, Language language) {
		// A null month, or one not in the map, comes back unchanged. The map is filled from the
		// seasonal month templates of every language and is keyed by full form alone.
		Representation representation = month != null ? getHolder().getMonthMappingMap().get(month) : null;
		return representation != null ? representation.getShortHand() : month;
	}

	private static Map<MetaSets, TemplateInfo> getTemplates(Language language, String category, String subCategory) {
		// When loading failed, the DEFAULT entry was never put, so this is null and every template
		// lookup gives null.
		Map<Language, Map<String, Map<String, Map<MetaSets, TemplateInfo>>>> serviceTemplates = getHolder()
				.getNarrationTemplates().get(DEFAULT_TEMPLATES_KEY);
		if (serviceTemplates == null) {
			return null;
		}
		Map<String, Map<String, Map<MetaSets, TemplateInfo>>> languageTemplates = serviceTemplates.get(language);
		// English is used only when the language has no templates at all. A language that has some
		// categories but not the one asked for gives null, with no English fallback for that
		// category.
		if (languageTemplates == null) {
			languageTemplates = serviceTemplates.get(Language.ENGLISH);
		}
		Map<String, Map<MetaSets, TemplateInfo>> categoryTemplates = languageTemplates != null ? languageTemplates.get(category) : null;
		return categoryTemplates != null ? categoryTemplates.get(subCategory) : null;
	}

	private static NarrationTemplatesHolder getHolder() {
		// The volatile field is read once into a local, so the unlocked path costs one volatile
		// read. Volatile also makes a holder built by one thread fully visible to the others.
		NarrationTemplatesHolder holder = narrationTemplatesHolder;
		if (holder == null) {
			synchronized (InsightNarrationTemplatesHandler.class) {
				// Read again under the lock because another thread may have finished loading while
				// this one waited, so the file is parsed only once.
				holder = narrationTemplatesHolder;
				if (holder == null) {
					holder = loadTemplates();
					// The holder is stored even when loading failed, so a failed load is not
					// retried and lookups keep giving null.
					narrationTemplatesHolder = holder;
				}
			}
		}
		return holder;
	}

	/**
	 * A file that cannot be read leaves the holder empty, so every lookup gives null.
	 */
	private static NarrationTemplatesHolder loadTemplates() {
		NarrationTemplatesHolder holder = new NarrationTemplatesHolder();
		String xmlFile = null;
		try {
			NLPResource nlpResource = NLPResourceManager.getNLPResource();
			String relativePath = nlpResource.getPropertyValue(INSIGHT_NARRATION_TEMPLATES_FILE_PATH, null, null);
			// The property is resolved against the NLP base path. A missing property leaves
			// xmlFile null, and the error log then names null.
			xmlFile = relativePath != null ? new File(nlpResource.getBasePath(), relativePath).getPath() : null;
			InsightNarrationTemplates templates = (InsightNarrationTemplates) XMLUtil.parseXMLToObject(xmlFile, InsightNarrationTemplates.class);
			// The parsed object is kept before fillHolder runs, so if filling throws, the holder
			// keeps it together with whatever tables were already filled.
			holder.setNarrationTemplatesObj(templates);
			fillHolder(holder, templates);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while loading the insight narration templates " + xmlFile, e);
		}
		return holder;
	}

	private static void fillHolder(NarrationTemplatesHolder holder, InsightNarrationTemplates templates) {
		// The nested map is built apart and put under the DEFAULT key only once complete, so an
		// exception in putTemplates leaves no partial insight templates in the holder.
		Map<Language, Map<String, Map<String, Map<MetaSets, TemplateInfo>>>> insightTemplates = new HashMap<>();
		putTemplates(insightTemplates, templates);
		holder.getNarrationTemplates().put(DEFAULT_TEMPLATES_KEY, insightTemplates);
		fillWordTemplates(holder, templates);
	}

	/**
	 * Adds each template of the categories to the map by language, category type, subcategory type
	 * and meta sets.
	 */
	public static void putTemplates(Map<Language, Map<String, Map<String, Map<MetaSets, TemplateInfo>>>> target, InsightNarrationTemplates templates) {
		if (templates.getCategories() != null) {
			for (Category category : templates.getCategories()) {
				if (category.getSubCategory() == null) {
					continue;
				}
				for (SubCategory subCategory : category.getSubCategory()) {
					if (subCategory.getTemplate() == null) {
						continue;
					}
					for (Template template : subCategory.getTemplate()) {
						// A later template with the same language, category, sub-category and an
						// equal metaSets replaces the earlier one. A template without metaSets
						// goes under the null key.
						target.computeIfAbsent(Language.toLanguage(template.getLang()), k -> new HashMap<>())
								.computeIfAbsent(category.getType(), k -> new HashMap<>())
								.computeIfAbsent(subCategory.getType(), k -> new HashMap<>())
								.put(template.getMetaSets(), new TemplateInfo(template.getValue(), template.getInfo()));
					}
				}
			}
		}
	}

	/**
	 * The words the templates are filled with: column functions, date prepositions, list
	 * separators and dates, by language. The RAZ narration templates file holds the same sections.
	 */
	public static void fillWordTemplates(NarrationTemplatesHolder holder, InsightNarrationTemplates templates) {
		if (templates.getFunctions() != null) {
			// Fully qualified because the imported Function is the enum used as the key, while
			// this loop reads the element class of the same simple name.
			for (com.zoho.nlp.insights.narration.xml.Function function : templates.getFunctions()) {
				putEnumTemplates(holder.getFunctionTemplates(), Function.class, function.getType(), function.getTemplate());
			}
		}
		if (templates.getDatePrepositions() != null) {
			for (DatePreposition datePreposition : templates.getDatePrepositions()) {
				// Date prepositions are keyed by the same function enum, so one Function constant
				// names both its narration word and its preposition.
				putEnumTemplates(holder.getDatePrepositionTemplates(), Function.class, datePreposition.getType(), datePreposition.getTemplate());
			}
		}
		if (templates.getSeparators() != null) {
			for (Separator separator : templates.getSeparators()) {
				putEnumTemplates(holder.getSeparatorTemplates(), SeparatorType.class, separator.getType(), separator.getTemplate());
			}
		}
		Date date = templates.getDate();
		if (date != null) {
			fillDateTemplates(holder, date);
		}
	}

	private static void fillDateTemplates(NarrationTemplatesHolder holder, Date date) {
		if (date.getSeasonalQuarters() != null) {
			for (SeasonalQuarter quarter : date.getSeasonalQuarters()) {
				// Quarters and months are keyed by their number string within each language. Weeks
				// through seconds hold only one value per language.
				putKeyTemplates(holder.getSeasonalQuarterTemplates(), quarter.getQuarterNo(), quarter.getTemplate());
			}
		}
		if (date.getSeasonalMonths() != null) {
			for (SeasonalMonth month : date.getSeasonalMonths()) {
				putKeyTemplates(holder.getSeasonalMonthTemplates(), month.getMonthNo(), month.getTemplate());
				if (month.getTemplate() != null) {
					for (Template template : month.getTemplate()) {
						String fullForm = template.getValue();
						if (fullForm != null) {
							// The short form is the first three characters. "January" gives "Jan",
							// and "May", with exactly three, is kept whole.
							String shortHand = fullForm.length() > 3 ? fullForm.substring(0, 3) : fullForm;
							holder.getMonthMappingMap().put(fullForm, new Representation(fullForm, shortHand));
						}
					}
				}
			}
		}
		if (date.getSeasonalWeeks() != null) {
			for (SeasonalWeek week : date.getSeasonalWeeks()) {
				// The private overload keeps one value per language, so with several week elements
				// the last one read for a language is the one kept. The same holds for every date
				// section below that uses it.
				putTemplates(holder.getSeasonalWeekTemplates(), week.getTemplate());
			}
		}
		if (date.getSeasonalDays() != null) {
			for (SeasonalDay day : date.getSeasonalDays()) {
				putTemplates(holder.getSeasonalDayTemplates(), day.getTemplate());
			}
		}
		if (date.getSeasonalHours() != null) {
			for (SeasonalHour hour : date.getSeasonalHours()) {
				putTemplates(holder.getSeasonalHourTemplates(), hour.getTemplate());
			}
		}
		if (date.getSesonalMinutes() != null) {
			for (SeasonalMinute minute : date.getSesonalMinutes()) {
				putTemplates(holder.getSeasonalMinuteTemplates(), minute.getTemplate());
			}
		}
		if (date.getSeasonalSeconds() != null) {
			for (SeasonalSecond second : date.getSeasonalSeconds()) {
				putTemplates(holder.getSeasonalSecondTemplates(), second.getTemplate());
			}
		}
		if (date.getAbsoluteQuarters() != null) {
			for (AbsoluteQuarter quarter : date.getAbsoluteQuarters()) {
				putTemplates(holder.getAbsoluteQuarterTemplates(), quarter.getTemplate());
			}
		}
		if (date.getAbsoluteMonths() != null) {
			for (AbsoluteMonth month : date.getAbsoluteMonths()) {
				putTemplates(holder.getAbsoluteMonthTemplates(), month.getTemplate());
			}
		}
		if (date.getAbsoluteWeeks() != null) {
			for (AbsoluteWeek week : date.getAbsoluteWeeks()) {
				// Absolute weeks are keyed by display type, so a type unknown to
				// AbsoluteWeekDisplayType drops all of its templates.
				putEnumTemplates(holder.getAbsoluteWeekTemplates(), AbsoluteWeekDisplayType.class, week.getType(), week.getTemplate());
			}
		}
		if (date.getFullDates() != null) {
			for (FullDate fullDate : date.getFullDates()) {
				putTemplates(holder.getFullDateTemplates(), fullDate.getTemplate());
			}
		}
		if (date.getFullDateTimes() != null) {
			for (FullDateTime fullDateTime : date.getFullDateTimes()) {
				putTemplates(holder.getFullDateTimeTemplates(), fullDateTime.getTemplate());
			}
		}
	}

	private static void putTemplates(Map<Language, String> languageTemplates, Template[] templates) {
		if (templates != null) {
			for (Template template : templates) {
				// A second template of the same language overwrites the first.
				languageTemplates.put(Language.toLanguage(template.getLang()), template.getValue());
			}
		}
	}

	private static void putKeyTemplates(Map<Language, Map<String, String>> languageTemplates, String key, Template[] templates) {
		if (templates != null) {
			for (Template template : templates) {
				// computeIfAbsent creates a language's inner map on its first template; a later
				// template with the same key in that language replaces the value.
				languageTemplates.computeIfAbsent(Language.toLanguage(template.getLang()), k -> new HashMap<>()).put(key, template.getValue());
			}
		}
	}

	/**
	 * A type that names no constant of the enum is logged and skipped.
	 */
	private static <E extends Enum<E>> void putEnumTemplates(Map<Language, Map<E, String>> languageTemplates, Class<E> enumClass, String type, Template[] templates) {
		E key;
		try {
			// Enum.valueOf throws NullPointerException for a null type and
			// IllegalArgumentException for a name with no constant. Both are caught, so one bad
			// entry does not stop the load.
			key = Enum.valueOf(enumClass, type);
		} catch (Exception e) {
			// The enum's simple name and the raw type fill the two placeholders, so the log shows
			// which table and which value were skipped.
			LOGGER.log(Level.WARNING, "Unknown {0} in the insight narration templates: {1}", new Object[] { enumClass.getSimpleName(), type });
			return;
		}
		// A known type with no templates adds nothing, not even an empty language map.
		if (templates != null) {
			for (Template template : templates) {
				languageTemplates.computeIfAbsent(Language.toLanguage(template.getLang()), k -> new HashMap<>()).put(key, template.getValue());
			}
		}
	}
}
