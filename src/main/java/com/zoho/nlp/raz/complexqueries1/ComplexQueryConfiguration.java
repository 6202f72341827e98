/*
 * Carries the settings that one complex query run needs: database details, time zone, fiscal year,
 * week settings, the chosen extractor and interpreter, an opaque service context and skill
 * settings. Values set by the constructors are final. The computation engine, selected view id and
 * preferred descriptive category are filled in later through setters and read back as null until
 * then. getCeConfiguration derives a computation-engine configuration from the fields on first use
 * and caches it.
 */
package com.zoho.nlp.raz.complexqueries1;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.configuration.DescriptivePreferredCategory;
import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.complexqueries1.extraction.ExtractorImplementation;
import com.zoho.nlp.raz.complexqueries1.interpretation.InterpreterImplementation;

import java.util.TimeZone;

public class ComplexQueryConfiguration {

	private final DBDetails dbDetails;
	private final Language language;
	private final TimeZone timeZone;
	private final FiscalYear fiscalYear;
	private final WeekConfiguration weekConfiguration;
	private final ExtractorImplementation extractorImplementation;
	private final InterpreterImplementation interpreterImplementation;
	/**
	 * Typed as Object, so a reader must know the concrete type and cast to it.
	 */
	private final Object serviceContext;
	private Long selectedViewId;
	
	private ComputationEngine computationEngine;
	/**
	 * Built lazily by getCeConfiguration and then reused.
	 */
	private CEConfiguration ceConfiguration;
	private final SkillConfiguration skillConfiguration;
	private DescriptivePreferredCategory descriptivePreferredCategory;
	
	
	/**
	 * Shorter form that uses fixed extractor and interpreter implementations instead of taking
	 * them as arguments.
	 */
	public ComplexQueryConfiguration(DBDetails dbDetails, TimeZone timeZone, FiscalYear fiscalYear, WeekConfiguration weekConfiguration, Object serviceContext, SkillConfiguration skillConfiguration) {
		this.dbDetails = dbDetails;
		// Language is fixed to English in both constructors, and no setter changes it.
		this.language = Language.ENGLISH;
		this.timeZone = timeZone;
		this.fiscalYear = fiscalYear;
		this.weekConfiguration = weekConfiguration;
		this.extractorImplementation = ExtractorImplementation.LLM_OPENAI;
		this.interpreterImplementation = InterpreterImplementation.LLM_QWEN;
		this.serviceContext = serviceContext;
		this.skillConfiguration = skillConfiguration;
	}
	
	public ComplexQueryConfiguration(DBDetails dbDetails, TimeZone timeZone, FiscalYear fiscalYear, 
			WeekConfiguration weekConfiguration, ExtractorImplementation extractorImplementation, 
			InterpreterImplementation interpreterImplementation, Object serviceContext, SkillConfiguration skillConfiguration) {
		this.dbDetails = dbDetails;
		this.language = Language.ENGLISH;
		this.timeZone = timeZone;
		this.fiscalYear = fiscalYear;
		this.weekConfiguration = weekConfiguration;
		this.extractorImplementation = extractorImplementation;
		this.interpreterImplementation = interpreterImplementation;
		this.serviceContext = serviceContext;
		this.skillConfiguration = skillConfiguration;
	}
	
	public void setComputationEngine(ComputationEngine computationEngine) {
		this.computationEngine = computationEngine;
	}
	
	public void setSelectedViewId(Long selectedViewId) {
		this.selectedViewId = selectedViewId;
	}
	
	public void setDescriptivePreferredCategory(DescriptivePreferredCategory descriptivePreferredCategory) {
		this.descriptivePreferredCategory = descriptivePreferredCategory;
	}

	public DBDetails getDbDetails() {
		return dbDetails;
	}

	public ComputationEngine getComputationEngine() {
		return computationEngine;
	}

	public Language getLanguage() {
		return language;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public WeekConfiguration getWeekConfiguration() {
		return weekConfiguration;
	}

	public CEConfiguration getCeConfiguration() {
		// Only the first call builds the configuration. Later calls return that same object, so
		// changes one caller makes to it are seen by all the others.
		if(ceConfiguration == null) {
			ceConfiguration = new CEConfiguration(language, timeZone);
			// Week settings are converted into the engine's own form. A null week configuration or
			// fiscal year is left unset rather than passed on.
			if(weekConfiguration != null) {
				ceConfiguration.setWeekConfiguration(ComputationEngineConversion.getCEWeekConfiguration(weekConfiguration));
			}
			if(fiscalYear != null) {
				ceConfiguration.setComputationFiscalYear(fiscalYear);
			}
		}
		return ceConfiguration;
	}
	
	public ExtractorImplementation getExtractorImplementation() {
		return extractorImplementation;
	}
	
	public Object getServiceContext() {
		return serviceContext;
	}
	
	public InterpreterImplementation getInterpreterImplementation() {
		return interpreterImplementation;
	}
	
	public Long getSelectedViewId() {
		return selectedViewId;
	}
	
	public SkillConfiguration getSkillConfiguration() {
		return skillConfiguration;
	}

	public DescriptivePreferredCategory getDescriptivePreferredCategory() {
		return descriptivePreferredCategory;
	}
}
