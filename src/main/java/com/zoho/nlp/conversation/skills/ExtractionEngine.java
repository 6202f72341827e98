/*
 * Runs the query through each extraction implementation in NLPConstants.EXTRACTION_ENGINE_IMPLS
 * and stamps the skill type on every non-null result. It then returns the result whose type
 * matches the implementation configured for the database. Results are first gathered in a local
 * map and then copied into a static map under its lock. getExtractedQueryDetailsMap hands that
 * static map out directly, so the latest call's results stay visible after it returns.
 * getExtractedQueryDetails builds one NLPCoreEngine per implementation and turns any failure into
 * null.
 */
package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExtractionEngine {

	private static final Logger LOGGER = Logger.getLogger(ExtractionEngine.class.getName());

	/**
	 * Static, so it is shared by all instances and calls. Each call replaces all entries with its
	 * own results.
	 */
	private static final HashMap<ExtractionImplType, QueryDetails> IMPLS_VS_QUERYDETAILS = new HashMap<>();

    public QueryDetails getExtractedInformation(String standardizedQuery, SkillObjectHolder skillObjectHolder,
            String skillType, FollowupDetails followupDetails, Object serviceContext, DBDetails dbDetails,QueryDetails previousQueryDetails, SkillConfiguration skillConfigurations) {
            Long startTime = System.nanoTime();
			QueryDetails extractedQueryDetails = null;
			// Filled only with non-null results, so an implementation that failed has no key and
			// cannot be selected later.
			HashMap<ExtractionImplType, QueryDetails> implsVsQueryDetails = new HashMap<>();
			try {
                NLPTracer.startMethodAction("Action Skill Extraction Engine", new StringTrace("Extraction process started"));
				for (ExtractionImplType implType : NLPConstants.EXTRACTION_ENGINE_IMPLS) {
					QueryDetails extractedQueryDetailsForImplType = getExtractedQueryDetails(standardizedQuery, skillObjectHolder, followupDetails, implType,serviceContext, dbDetails,previousQueryDetails, skillConfigurations);
					if(extractedQueryDetailsForImplType != null){
						extractedQueryDetailsForImplType.setSkillType(skillType);
						implsVsQueryDetails.put(implType, extractedQueryDetailsForImplType);
					}
				}
				// Clear and putAll run under one lock, so another call holding the same lock never
				// sees a half-replaced map. This runs before the selection, so results are
				// published even when the selection below throws.
				synchronized (IMPLS_VS_QUERYDETAILS) {
					IMPLS_VS_QUERYDETAILS.clear();
					IMPLS_VS_QUERYDETAILS.putAll(implsVsQueryDetails);
				}
				// The configured code passes through getExtractionImpl. An unknown code yields
				// null and a null code throws in its switch; both end with a null result. For
				// example, code SAZ picks SAZ_EXTRACTION_IMPL but returns null if that
				// implementation produced nothing, even when others did.
				ExtractionImplType extractionImplType = getExtractionImpl(NLPUtil.getActionSkillExtractionImpl(dbDetails));

				if( (extractionImplType != null) && implsVsQueryDetails.containsKey(extractionImplType) ){
					extractedQueryDetails = implsVsQueryDetails.get(extractionImplType);
				}
                NLPTracer.updatedModuleTimeLog("Action skill extraction engine processing ended",System.nanoTime() - startTime);

                NLPTracer.endMethodAction("Action Skill Extraction Engine",new StringTrace("Extraction process ended"));
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occurred in extracting query details in action skill engine", e);
			}
		return extractedQueryDetails;
	}
	
	public QueryDetails getExtractedQueryDetails(String query, SkillObjectHolder skillObjectHolder,
            FollowupDetails followupDetails, ExtractionImplType implType, Object serviceContext, DBDetails dBDetails,QueryDetails previousQueryDetails, SkillConfiguration skillConfigurations) {
        try {
            NLPCoreEngine nlpCoreEngine = null;
            // These three implementation types get the context-aware constructor with service
            // context, skill holder, follow-up details and previous query details; all others get
            // only the implementation.
            if(implType == ExtractionImplType.OPENAI_EXTRACTION_IMPL || implType == ExtractionImplType.NLA_FUNCTIONCALL_EXTRACTION_IMPL || implType == ExtractionImplType.NLA_INFORETREIVER_EXTRATION_IMPL){
                nlpCoreEngine = new NLPCoreEngine(NLPCoreFactory.getNLPExtractionImpl(implType), serviceContext,
                skillObjectHolder, followupDetails,previousQueryDetails); 
            }
            else{
                nlpCoreEngine = new NLPCoreEngine(NLPCoreFactory.getNLPExtractionImpl(implType));            
            }

            QueryDetails queryDetails = nlpCoreEngine.processSentence(query, dBDetails, skillConfigurations);
            return queryDetails;
        } catch (Exception e) {
            // Logged at INFO and returned as null, so the loop in getExtractedInformation goes on
            // with the next implementation.
            LOGGER.log(Level.INFO, "Unexpected exception in extraction engine", e);
            return null;
        }
    }
    
    public ExtractionImplType getExtractionImpl(String implType) {
        // Exact, case-sensitive codes; a null implType throws NullPointerException from the String
        // switch.
        switch (implType) {
        	case "DP":
        		return ExtractionImplType.DEPENDENCY_PARSER_IMPL;
        	case "SAZ":
        		return ExtractionImplType.SAZ_EXTRACTION_IMPL;
        	case "OPENAI":
        		return ExtractionImplType.OPENAI_EXTRACTION_IMPL;
            case "NLA_FUNCTIONCALL":
                return ExtractionImplType.NLA_FUNCTIONCALL_EXTRACTION_IMPL;
            case "NLA_INFORETREIVER":
                return ExtractionImplType.NLA_INFORETREIVER_EXTRATION_IMPL;
        }
        return null;
    }

	public static HashMap<ExtractionImplType, QueryDetails> getExtractedQueryDetailsMap() {
		// Returns the shared static map itself, read without taking its lock.
		return IMPLS_VS_QUERYDETAILS;
	}

}
