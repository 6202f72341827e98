package com.zoho.nlp.raz.querydetails;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.skills.action.ActionSkillConstants;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.conversation.action.extraction.SpacyDependencyParser;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns spaCy dependency parser output for a query into entity infos. The first entry is always
 * one common entity holding action and module, followed by one criteria for each parsed criterion
 * that has a value list.
 */
public class SDPQueryDetailsExtractor{
	
	private static final String CLASSNAME = new Object() {}.getClass().getName();
	
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	/**
	 * This method extracts the entity info list from the QueryDetails object
	 * from the tokens passed
	 * 
	 * @param qd
	 * 
	 * @return List<QDEntityInfo>
	 */
	public List<QDEntityInfo> extract(QueryDetails qd){
		List<QDEntityInfo> entityInfoList = getEntityInfoList(qd);
		return entityInfoList;
	}
	
	/**
	 * The method to get the entityInfo list from the tokens of the
	 * current QueryContext
	 * 
	 * @param qd - contains the details of the current query
	 * 
	 * @returns List<QDEntityInfo> - list of decoded set of QueryDetails recieved from spacy dependency parser
	 */
	public List<QDEntityInfo> getEntityInfoList(QueryDetails qd){
		try{
			// Null query or sentence returns null, as does any exception. A query whose parser
			// output is null returns an empty list, so callers see two different "nothing found"
			// results.
			if(qd == null || qd.getSentence() == null){return null;}
			
			List<QDEntityInfo> qdEntityInfoList = new ArrayList<>();			
			
			Long startTs = System.nanoTime();
			
			//Hit Spacy Dependency Parser to Extract the Key Value Pairs
			JSONObject sdpOutput = getSpacyDependencyParserOutput(qd.getSentence(), qd.getNERDictSpans());
						
			// The elapsed time is logged even when the parser returned nothing.
			NLPTracer.updatedModuleTimeLog("Extraction engine using SDP ended", (System.nanoTime() - startTs));
			
			if(sdpOutput != null) {
				//Process the result got from spacy dependency parser
				qdEntityInfoList = getQdEntitiesList(sdpOutput);
			}
			
			return qdEntityInfoList;
			
		}catch(Exception ex) {
			LOGGER.log(Level.INFO, "Unexpected exception in "+CLASSNAME, ex);
		}
		return null;
	}
	
	public JSONObject getSpacyDependencyParserOutput(Sentence sentence, Span[] dictSpans) {
		try {
			// Without standardized tokens or dictionary spans, the parser is not called.
			if(sentence == null ||
					sentence.getStandardizedTokens() == null|| dictSpans == null) {
				return null;
			}
			else {
				return SpacyDependencyParser.getDependencyParserOutput(sentence.getStandardizedTokens(), dictSpans);

			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred in getting spaCy dependency parser output", e);
		}
		return null;
	}

	public List<QDEntityInfo> getQdEntitiesList(JSONObject sdpOutput) {
		try {
			List<QDEntityInfo> qdEntityInfoList = new ArrayList<>();
			
			// An empty parser object gives null, not a list holding only the common entity.
			if(sdpOutput == null || sdpOutput.length() == 0) {
				return null;
			}
			
			String action = null;
			String module = null;
			JSONArray criterias = null;
			
			// getting action from Spacy Dependency Parser output
			if(sdpOutput.has("action")) {
				action = sdpOutput.getString("action").trim();
			}
			
			// getting module from Spacy Dependency Parser output
			if(sdpOutput.has("module")) {
				module = sdpOutput.getString("module").trim();
			}
			
			// getting criterias list from Spacy Dependency Parser output
			if(sdpOutput.has("criterias")) {
				criterias = sdpOutput.getJSONArray("criterias");
			}
			// A missing action or module becomes the literal "Null". The common entity then always
			// carries both keys, and the module switch in getCriteriaKeysForImplicitCriterias
			// never sees a null string, which would throw NullPointerException.
			if(action == null) {action = "Null";}
			if(module == null) {module = "Null";}
			
			//forming action and module entity info
			QDCommonEntity qdCommonEntity = getQDCommonEntity(action, module);
			qdEntityInfoList.add(qdCommonEntity);
			
			
			//forming criteria entity info
			if(criterias != null) {
				for (int i=0; i<criterias.length() ; i++) {
					JSONObject keyValuesObj = criterias.getJSONObject(i);
					// A malformed criterion, such as a non-array "value", throws here and makes
					// the whole result null.
					QDCriteria qdCriteria = getQDCriteriaEntity(keyValuesObj);
					if(qdCriteria != null) {
						qdEntityInfoList.add(qdCriteria);
					}
				}
			}
			
			//forming entities without criteria keys
			getCriteriaKeysForImplicitCriterias(qdEntityInfoList, action, module);
			
			return qdEntityInfoList;
			
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred in getting QD Entity info list from Spacy Dependency Parser output", e);
		}
		return null;
	}

	public QDCommonEntity getQDCommonEntity(String action, String module) {
		//forming action and module entity info json string
		JSONObject entityInformation = new JSONObject();
		// Only the action is upper-cased. The module text is kept as parsed, so the module match
		// below stays case-sensitive.
		entityInformation.put("action", action.toUpperCase());
		entityInformation.put("module", module);
		
		//forming qd entity info
		QDCommonEntity qdCommonEntity = new QDCommonEntity();
		qdCommonEntity.setId(NLPUtil.getUniqueID());
		qdCommonEntity.setCommonEntityType(entityInformation.toString());
		
		return qdCommonEntity;
	}

	/**
	 * Returns null when there is no "value" array, so a key without values is dropped. The key
	 * becomes the single column token. The values become the standardized tokens of one
	 * sub-holder.
	 */
	public QDCriteria getQDCriteriaEntity(JSONObject keyValuesObj) {
		String columnToken = null;
		JSONArray criteriaValues = null;
		
		if(keyValuesObj != null && keyValuesObj.has("key")) {
			columnToken = keyValuesObj.getString("key");
		}
		
		if(keyValuesObj != null && keyValuesObj.has("value")) {
			criteriaValues = keyValuesObj.getJSONArray("value");
			
			String[] criteriaTokens = new String[criteriaValues.length()];
			for(int j=0;j<criteriaValues.length();j++) {
				criteriaTokens[j] = criteriaValues.getString(j);
			}
			
			QDCriteria qdCriteria = new QDCriteria();
			qdCriteria.setMetaDataInformation(new MetaDataInfo[] {});
			qdCriteria.setId(NLPUtil.getUniqueID());
			
			QDCriteriaSubHolder qdCriteriaSubHolder = new QDCriteriaSubHolder();
			qdCriteriaSubHolder.setStandardizedTokens(criteriaTokens);
			
			List<QDCriteriaSubHolder> qdCriteriaSubHolderList = new ArrayList<>();
			qdCriteriaSubHolderList.add(qdCriteriaSubHolder);
			
			qdCriteria.setQDCriteriaSubHolderList(qdCriteriaSubHolderList);
			
			if(columnToken != null) {
				qdCriteria.setTokens(new String[] {columnToken});
			}
			
			return qdCriteria;
		}
		
		return null;
	}

	/**
	 * Two passes fill keyless criteria. First, a keyless criterion whose first value, upper-cased,
	 * appears in a predefined implicit set takes that set's key. If several sets match, the last
	 * in iteration order wins. Second, only the first criterion still keyless takes the key
	 * derived from module or action. Any later keyless criteria stay without a key.
	 */
	public static void getCriteriaKeysForImplicitCriterias(List<QDEntityInfo> qdEntityInfoList, String action, String moduleName) {
		try {
			//to get entityInfo objects with criteria keys in it
			for (QDEntityInfo qdEntityInfo : qdEntityInfoList) {
				if (qdEntityInfo instanceof QDCriteria qdCriteria) {
					// condition to check for criteria values without criteria keys
					if ((qdCriteria.getTokens() == null || (qdCriteria.getTokens() != null && qdCriteria.getTokens().length == 0)) && qdCriteria.getStandardizedTokens() != null && qdCriteria.getStandardizedTokens().length > 0) {
						// converting the first criteria value to string value
						String criteriaVal = DataModelUtil.arrayToString(qdCriteria.getStandardizedTokens()[0]);
						Set<String> criteriaValueSet = null;
						// looping through the predefined implicit filter keys and values
						for (Map.Entry<String, Set<String>> entry : ActionSkillConstants.ACTION_SKILL_PREDEFINED_IMPLICIT_KEYS.entrySet()) {
							criteriaValueSet = entry.getValue();
							// checking for existence of criteria value, for getting respective criteria key
							if (criteriaValueSet.contains(criteriaVal.toUpperCase())) {
								// assigning criteria key to criteria value
								qdCriteria.setTokens(new String[] { entry.getKey() });
							}
						}
					}
				}
			}

			String criteriaKeyToken = null;
			
			// based on the module name, assigning criteria key token
			switch (moduleName) {
			case "chart":
				criteriaKeyToken = "reportname";
				break;
			case "dashboard":
				criteriaKeyToken = "dashboardname";
				break;
			case "column":
				criteriaKeyToken = "columnname";
				break;
			case "folder":
				criteriaKeyToken = "foldername";
				break;
			case "table":
				criteriaKeyToken = "tablename";
			}
			
			// "Null" marks a module the parser did not find. A SHARE action without a module keys
			// its first keyless criterion as a user name.
			if (moduleName.equalsIgnoreCase("Null")) {
				switch (action.toUpperCase()) {
				case "SHARE":
					criteriaKeyToken = "username";
					break;
				}
			}
			
			//to iterate through the entityInfo objects
			for (QDEntityInfo qdEntityInfo : qdEntityInfoList) {
				//to chceck for criteria instance of entityInfo object
				if (qdEntityInfo instanceof QDCriteria qdCriteria) {
					//to assign the criteria key to criteria without criteria key
					if (qdCriteria.getTokens() == null || (qdCriteria.getTokens() != null && qdCriteria.getTokens().length == 0)) {
						qdCriteria.setTokens(new String[] { criteriaKeyToken });
						// only the first criteria without criteria key gets the key
						break;
					}
				}
			}
		} catch (Exception e) {
			// Criteria updated before an exception keep their new keys.
			LOGGER.log(Level.SEVERE, "Exception occurred in assigning criteria keys to implicit criterias of action skill", e);
		}
	}
	

}
