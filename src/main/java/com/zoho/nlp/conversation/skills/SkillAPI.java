/*
 * Static helpers that read a SkillObjectHolder registry, organised as actions holding modules
 * holding keys, to drive guided skill conversations. They pick prompt text and list options for
 * the next missing key, resolve synonyms and resolve-to names back to canonical key names, and
 * report per-key flags such as mandatory, default or matches-needed. getActionSkillInstance picks
 * a processor class from the action or module, optionally filters it through checkSkillPermissions
 * in LLM mode, and instantiates it by reflection. getActionSkillDBDetails turns the modules and
 * keys into a table and column data model under fixed ids. Several methods write results into
 * NLPThreadLocal attributes, and nearly every lookup lowercases action, module and key first.
 */
package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.NLPExceptions;
import com.zoho.nlp.conversation.modules.ActionDetails;
import com.zoho.nlp.conversation.modules.AttributeKey;
import com.zoho.nlp.conversation.modules.KeyDetails;
import com.zoho.nlp.conversation.modules.ModuleDetails;
import com.zoho.nlp.conversation.modules.ModuleKeyEnum;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.conversation.skills.configurations.SkillConfigurationModes;
import com.zoho.nlp.conversation.skills.configurations.SkillsErrorHandler;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.SealMode;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.NLPCluster;
import com.zoho.nlp.datamodel.meta.NLPColumn;
import com.zoho.nlp.datamodel.meta.NLPDataBase;
import com.zoho.nlp.datamodel.meta.NLPTable;
import com.zoho.nlp.dbdetails.ClusterDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.threadlocal.NLPThreadLocalUtil;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SkillAPI {

	private static final Logger LOGGER = Logger.getLogger(SkillAPI.class.getName());

	/**
	 * Fixed cluster id for the data model built from skills; getModuleWiseColIdPairs puts it in
	 * every column IDHolder and getActionSkillDBDetails uses it for the one cluster that holds all
	 * tables.
	 */
	public static final Long CLUSTERID = new Long("1000");
	/**
	 * Fixed database id for the same data model; it is used both in the returned DBDetails and in
	 * the NLPThreadLocal key under which the NLPDataBase is stored.
	 */
	public static final Long DBID =  new Long("111111111111111111");
	
	/**
	 * Builds the prompt that asks the user for formBotKey. A multiple-matches request for OPEN or
	 * LIST gets a fixed sentence. Any other request uses the guided-conversation text configured
	 * on the key, passed through getOutput, which is also stored as the default thread-local
	 * response. It returns null when the action, module or key is not registered or guidance is
	 * disabled for the key.
	 */
	public static String getFormBotTextMessage(SkillObjectHolder skillObjectHolder,ActionSkillMatchesHandler actionSkillMatchesHandler,QueryDetails queryDetails,String formBotKey)
	{
		String action=queryDetails.getActionType();
		String module=queryDetails.getActionModule();
		
		// A missing action or module becomes the literal "null", so the later lookups run with
		// that name instead of a null argument.
		if(action==null) {
			action="null";
		}
		if(module==null) {
			module="null";
		}
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module !=null) {
			module = module.toLowerCase();
		}
		if(formBotKey!= null) {
			formBotKey =formBotKey.toLowerCase();
		}	
		if(formBotKey !=null && formBotKey.equalsIgnoreCase("MULTIPLEMATCHESINPUT")) 
		{
			if(action.equalsIgnoreCase("OPEN")) 
			{
				StringBuilder multipleMatchesResponseForOpen=new StringBuilder();
				// Compares against the raw module from queryDetails, not the lowercased local
				// copy, so this branch only fires for an uppercase "SLIDESHOW".
				if("slideshow".toUpperCase().equals(queryDetails.getActionModule())) 
				{
					multipleMatchesResponseForOpen.append("Here are the slideshows in your workspace. Please select one to open");
				}
				else {
					multipleMatchesResponseForOpen = new StringBuilder("Here are the views in your workspace. Please select one to open");
				}
				// Puts the extracted "name" criteria value into the sentence just after "Here are
				// the ", which is 13 characters long, so offset 13 is where it goes. Example:
				// value "sales" turns "Here are the views in your workspace..." into "Here are the
				// sales views in your workspace...".
				String viewNameValue = actionSkillMatchesHandler.getCriteriaValueWithKey(queryDetails,"name");
				if(viewNameValue!=null && !viewNameValue.isEmpty())
				{
					viewNameValue=viewNameValue+" ";
					multipleMatchesResponseForOpen.insert(13,viewNameValue);	
				}
				return multipleMatchesResponseForOpen.toString();
			}
			else if(action.equalsIgnoreCase("LIST"))
			{
				StringBuilder multipleMatchesResponseForList=new StringBuilder();
				// TABLE and QUERYTABLE get the shorter sentence without "Please select one to
				// open"; the name insertion below still uses offset 13 because every branch starts
				// with "Here are the ".
				if(queryDetails.getActionModule().equals("TABLE")||queryDetails.getActionModule().equals("QUERYTABLE")) 
				{
					multipleMatchesResponseForList.append("Here are the views in your workspace.");
				}
				else if(queryDetails.getActionModule().equals("slideshow".toUpperCase())) 
				{
					multipleMatchesResponseForList.append("Here are the slideshows in your workspace. Please select one to open");
				}
				else {
					multipleMatchesResponseForList=new StringBuilder("Here are the views in your workspace. Please select one to open");
				}
				String viewNameValue = actionSkillMatchesHandler.getCriteriaValueWithKey(queryDetails,"name");
				if(viewNameValue!=null && !viewNameValue.isEmpty())
				{
					viewNameValue=viewNameValue+" ";
					multipleMatchesResponseForList.insert(13,viewNameValue);	
				}
				return multipleMatchesResponseForList.toString();
			}
		}
		// The multiple-matches branches return early; every other case, including OPEN or LIST
		// with any other key, falls through to the configured prompt for the key.
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);	
		if(actionDetails!=null)
		{
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if( moduleDetails != null && moduleDetails.getModuleKeys() !=null) 
			{
				KeyDetails keyDetails = moduleDetails.getKeyDetails(formBotKey);
				if( keyDetails!=null && !keyDetails.isGuidedConversationDisabled() && keyDetails.getGuidedConversation() !=null )
				{					
					String output=getOutput(queryDetails,keyDetails.getGuidedConversation().getTextResponse(),formBotKey);
					// The finished prompt is also published as the thread's default response, so
					// later steps on the same request can reuse it without building it again.
					NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DEFAULT_RESPONSE_KEY",output);
					return output;
				}

			}
		}			
		return null;
	}

	/**
	 * Rewrites the configured prompt only when the key being asked for is "name"; for other keys
	 * the text comes back unchanged. CREATE on slideshow and any SCHEDULE get fixed wording.
	 * Otherwise the $module and $action placeholders are replaced with lowercase values, e.g.
	 * module "REPORT" and action "OPEN" give "report" and "open", with "view" and "" when module
	 * or action is missing.
	 */
	public static String getOutput(QueryDetails queryDetails,String output,String formBotKey)
	{
		String moduleReplaceString;
		if(output != null && formBotKey.equalsIgnoreCase("name")) 
		{
			if(queryDetails.getActionModule() != null && "CREATE".equals(queryDetails.getActionType()) && queryDetails.getActionModule().equalsIgnoreCase("slideshow")) 
			{
				output="Please provide the view name to be added to the slideshow";
			}
			else if("SCHEDULE".equals(queryDetails.getActionType()))
			{
				output="Please provide the view name to be scheduled";
			}
			else
			{
				moduleReplaceString = queryDetails.getActionModule() != null ? queryDetails.getActionModule().toLowerCase() : "view" ;
				output = output.replace("$module", moduleReplaceString).replace("$action", queryDetails.getActionType() != null ? queryDetails.getActionType().toLowerCase() : "");
			}
		}
		return output;
	}
	/**
	 * Action-level prompt used before a module is known: every "${value2}" in the action's guided
	 * text becomes the lowercased module name, or "null" when no module was given. It returns null
	 * for an unknown action.
	 */
	public static String getFormBotTextMessage(SkillObjectHolder skillObjectHolder,String action, String module)
	{			
		if(action==null) 
		{
			action="null";
		}
		if(module==null)
		{
			module="null";
		}
		if(action != null)
		{
			action = action.toLowerCase();
		}
		if(module !=null)
		{
			module = module.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if(actionDetails!=null)
		{
			String originalText = actionDetails.getGuidedConversation().getTextResponse();
			// The dollar sign and braces are escaped so that the literal token ${value2} is
			// matched.
			Pattern pattern = Pattern.compile("\\$\\{value2\\}");
			Matcher matcher = pattern.matcher(originalText);
			return matcher.replaceAll(module);	
		} 
		return null;	

	}

	/**
	 * False when the action is not registered; otherwise the action's own multiple-matches flag.
	 */
	public static boolean isMultipleMatchesEnabledForAction(SkillObjectHolder skillObjectHolder,String action)
	{
		if(action != null) {
			action = action.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			return actionDetails.isMultipleMatches();
		}	
		return false;
	}

	/**
	 * Returns 1 whatever action, module or key is passed.
	 */
	public static int getFormBotLimit(String action, String module, String formBotKey) {
		return 1;
	}

	/**
	 * Lists the keys the form bot still has to collect. When the module is unknown, null or the
	 * "null" placeholder from the methods above, the only entity is "MODULE", so the module is
	 * asked for first. Otherwise it returns the module's mandatory keys, or an empty list when the
	 * action or module is not registered.
	 */
	public static ArrayList<String> getFormBotEntities(SkillObjectHolder skillObjectHolder,String action, String module) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(module == null || module.equalsIgnoreCase("Null")) {
			return new ArrayList<String>(Collections.singletonList("MODULE"));
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				return getMandatoryKeys(skillObjectHolder,action, module);
			}
		}
		return new ArrayList<String>();
	}

	/**
	 * Chooses and creates the processor for an action and module. The module's class name
	 * overrides the action's. A module the action does not define falls back to the action's
	 * "action" module. In LLM mode the choice may be replaced or cleared by checkSkillPermissions.
	 * A null class name gives null rather than an exception. The class needs a public no-argument
	 * constructor.
	 */
	public static ConversationSkillProcessor getActionSkillInstance(SkillObjectHolder skillObjectHolder,String action,String module,SkillConfiguration skillConfigurations,Object serviceContext,DBDetails dbDetails) throws Exception 
	{
		if(action != null) {
			action = action.toLowerCase();
		}
		if (module != null) {
			module = module.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		// Checked before the try block, so an unknown action is reported as
		// UNDEFINED_CONV_ACTION_SKILL_TYPE_FOUND and not wrapped below.
		if (actionDetails == null) {
			LOGGER.log(Level.SEVERE, "Undefined skill type: {0} ", new Object[]{action});
			throw new NLPException(NLPExceptions.UNDEFINED_CONV_ACTION_SKILL_TYPE_FOUND);
		}
		try {
			String className = actionDetails.getClassName();
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);			
			if(moduleDetails == null) {
				// The module is reassigned here, so checkSkillPermissions sees "action" as the
				// module when the requested one was not found.
				module = "ACTION".toLowerCase();
				moduleDetails = actionDetails.getModuleDetails(module);
			}			
			if (moduleDetails != null && moduleDetails.getClassName() != null) {
				className = moduleDetails.getClassName();
			}
			if(skillConfigurations != null && skillConfigurations.getSkillConfigurationMode() != null && skillConfigurations.getSkillConfigurationMode().equals(SkillConfigurationModes.LLMMODE)) {
				className = checkSkillPermissions(action, module, skillObjectHolder, skillConfigurations, className, serviceContext, dbDetails);
			}
			if (className == null) {
				return null;
			}
			return (ConversationSkillProcessor) Class.forName(className).newInstance();

		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Error instantiating skill ", ex);
			throw new NLPException(NLPExceptions.CANNOT_INIT_CONV_ACTION_SKILL_TYPE);
		}
	}

	/**
	 * Returns the choices offered for the next answer. With no module yet, the action-level list
	 * is used; otherwise the list configured on formBotKey within the module. It returns null when
	 * nothing is configured or guidance is disabled for the key.
	 */
	public static String[] getFormBotListMessage(SkillObjectHolder skillObjectHolder,String action, String module,String formBotKey) {

		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(formBotKey != null) {
			formBotKey = formBotKey.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if(actionDetails != null && (module == null || module.equalsIgnoreCase("Null"))) {
			return actionDetails.getGuidedConversation().getListResponse();
		}
		if(actionDetails != null)
		{
			for (ModuleDetails moduleDetails : actionDetails.getModuleDetailsArr()) {
				// A linear scan that compares the stored module name exactly, case included, with
				// the lowercased module, unlike getModuleDetails used elsewhere.
				if (moduleDetails.getModuleName().equals(module) && moduleDetails.getModuleKeys() != null) {
					KeyDetails key = moduleDetails.getKeyDetails(formBotKey);
					if (key != null && !key.isGuidedConversationDisabled() && key.getGuidedConversation() != null) {
						return key.getGuidedConversation().getListResponse();
					}
				}
			}
		}
		return null;		
	}

	/**
	 * True only when the action is registered and defines the module; an unknown action gives
	 * false.
	 */
	public static Boolean isModuleExisit(SkillObjectHolder skillObjectHolder,String action, String module) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first module, in array order, flagged as the default skill, or null when the
	 * action is unknown or no module is flagged.
	 */
	public static ModuleDetails getDefaultModuleDetails(SkillObjectHolder skillObjectHolder,String action) {
		if(action != null) {
			action = action.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if(actionDetails == null) {
			return null;
		}
		for(ModuleDetails moduleDetails : actionDetails.getModuleDetailsArr())
		{
			if(moduleDetails.getIsDefaultSkill())
			{
				return moduleDetails;
			}
		}
		return null;
	}

	/**
	 * Maps a module synonym to its canonical module name by searching every action's modules; the
	 * first synonym match wins. Without a match it returns the lowercased input, so a canonical
	 * name passes through unless it is also listed as a synonym.
	 */
	public static String getOriginalModuleName(SkillObjectHolder skillObjectHolder,String moduleName) {
		if(moduleName != null) {
			moduleName = moduleName.toLowerCase();
		}
		for( ActionDetails actionDetails : skillObjectHolder.getActionDetailsArr()){
			for(ModuleDetails moduleDetails : actionDetails.getModuleDetailsArr()){
				String[] synonymsArr = moduleDetails.getSynonyms();
				if(synonymsArr != null){
					for(String synonym : synonymsArr){
						if(synonym.equalsIgnoreCase(moduleName)){
							return moduleDetails.getModuleName();
						}
					}
				}
			}
		}
		return moduleName;
	}

	/**
	 * Maps a key synonym to the canonical key name within the given module, trying each action
	 * that defines that module, and returns the first match. It returns null when no synonym
	 * matches. Each key is expected to have a non-null synonyms array.
	 */
	public static String getOriginalKeyName(SkillObjectHolder skillObjectHolder, String module, String keyName) {
		if(keyName != null) {
			keyName = keyName.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(keyName != null) {
			keyName = keyName.toLowerCase();
		}
		for( ActionDetails actionDetails : skillObjectHolder.getActionDetailsArr()){
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if(moduleDetails != null ) {
				for(KeyDetails keyDetails : moduleDetails.getModuleKeys()){
					String[] synonymsArr = keyDetails.getSynonyms();
					for(String synonym : synonymsArr){
						if(synonym.equalsIgnoreCase(keyName)){
							return keyDetails.getKeyName();
						}
					}
				}
			}

		}
		return null;
	}

	/**
	 * Same synonym search as getOriginalKeyName but over every module of every action, so the
	 * first key in registry order that lists the synonym wins even if another module has a key
	 * with the same synonym.
	 */
	public static String getOriginalKeyNameWithoutModule(SkillObjectHolder skillObjectHolder,String keyName) {
		if(keyName != null) {
			keyName = keyName.toLowerCase();
		}
		for( ActionDetails actionDetails : skillObjectHolder.getActionDetailsArr()){
			for(ModuleDetails moduleDetails : actionDetails.getModuleDetailsArr()) {
				for(KeyDetails keyDetails : moduleDetails.getModuleKeys()){
					String[] synonymsArr = keyDetails.getSynonyms();
					for(String synonym : synonymsArr){
						if(synonym.equalsIgnoreCase(keyName)){
							return keyDetails.getKeyName();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Assumes the action and module are both registered; only the key lookup is null-checked.
	 */
	public static boolean isModuleKeyPresentInAction(SkillObjectHolder skillObjectHolder,String action, String module, String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		if(skillObjectHolder.getActionDetails(action).getModuleDetails(module).getKeyDetails(key) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Assumes the action, module and key are all registered and returns the key's matches-needed
	 * flag.
	 */
	public static boolean isValidationRequiredForKey(SkillObjectHolder skillObjectHolder,String action, String module, String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		if(skillObjectHolder.getActionDetails(action).getModuleDetails(module).getKeyDetails(key).isMatchesNeeded()) {
			return true;
		}
		return false;
	}
	/**
	 * Collects the names of keys in the module that need matches; the action and module are
	 * assumed to be registered.
	 */
	public static HashSet<String> getMatchesRequiredKeys(SkillObjectHolder skillObjectHolder,String action, String module) 
	{
		if(action != null)
		{
			action = action.toLowerCase();
		}
		if(module != null)
		{
			module = module.toLowerCase();
		}
		ModuleDetails moduleDetails = skillObjectHolder.getActionDetails(action).getModuleDetails(module);
		HashSet<String> keyNamesArr = new HashSet<>();
		for(KeyDetails keyDetails : moduleDetails.getModuleKeys())
		{
			if(keyDetails.isMatchesNeeded()) 
			{
				keyNamesArr.add(keyDetails.getKeyName());
			}
		}
		return keyNamesArr;		
	}

	/**
	 * Maps each lowercased module name to its id, skipping the "default" action's modules. If
	 * several actions define a module with the same name, the entry from the last action iterated
	 * is kept.
	 */
	public static HashMap<String,Long> getModuleIdsMap(SkillObjectHolder skillObjectHolder){
		HashMap<String, Long> moduleVsModuleIdMap = new HashMap<String, Long>();
		for( ActionDetails actionDetails : skillObjectHolder.getActionDetailsArr()){ 	
			if(!actionDetails.getActionName().equalsIgnoreCase("default")) {
				 for(ModuleDetails moduleDetails : actionDetails.getModuleDetailsArr()){		
					 moduleVsModuleIdMap.put(moduleDetails.getModuleName().toLowerCase(), moduleDetails.getId());
				}
			}
		}
		return moduleVsModuleIdMap;
	}
	/**
	 * Groups, per lowercased module name, pairs of key name and IDHolder(CLUSTERID, module id, key
	 * id), again skipping the "default" action. The same module under several actions adds to one
	 * shared set, because an existing set is fetched and extended before being put back.
	 */
	public static HashMap<String,HashSet<Pair>> getModuleWiseColIdPairs(SkillObjectHolder skillObjectHolder){
		HashMap<String, HashSet<Pair>> moduleVsColIdsPairMap = new HashMap<>();

		for(ActionDetails actionDetails : skillObjectHolder.getActionDetailsArr()){ 
			if(! actionDetails.getActionName().equalsIgnoreCase("default")) {
				for(ModuleDetails moduleDetails : actionDetails.getModuleDetailsArr()){
					for(KeyDetails keyDetails : moduleDetails.getModuleKeys()){						
						IDHolder colIdHolder = new IDHolder(CLUSTERID,moduleDetails.getId(),keyDetails.getId());
						Pair colIdHolderPair = new Pair(keyDetails.getKeyName(), colIdHolder);
						HashSet<Pair> colIdSet = new HashSet<Pair>();
						if(moduleVsColIdsPairMap.containsKey(moduleDetails.getModuleName().toLowerCase())) {
							colIdSet =  moduleVsColIdsPairMap.get(moduleDetails.getModuleName().toLowerCase());
						}
						
						colIdSet.add(colIdHolderPair);
						moduleVsColIdsPairMap.put(moduleDetails.getModuleName().toLowerCase(), colIdSet);
					}
				}
			}
		}
		return moduleVsColIdsPairMap;
	}
	
	/**
	 * Returns the names of the module's mandatory keys in declaration order; the action and module
	 * are assumed to be registered.
	 */
	public static ArrayList<String> getMandatoryKeys(SkillObjectHolder skillObjectHolder,String action, String module) 
	{
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		ArrayList<String> mandatoryKeysArr = new ArrayList<String>();
		ModuleDetails moduleDetails = skillObjectHolder.getActionDetails(action).getModuleDetails(module);
		for(KeyDetails keyDetails : moduleDetails.getModuleKeys()) 
		{
			if(keyDetails.isMandatory()) 
			{
				mandatoryKeysArr.add(keyDetails.getKeyName());
			}
		}
		return mandatoryKeysArr;
	}

	/**
	 * Maps a criteria key such as "reportname" to its module name "report". Matching is exact, so
	 * "ReportName" or any key not listed gives null. It reverses the type + "name" keys built by
	 * getOriginalKeyUsingResolveKey.
	 */
	public static String getModuleNameForCriteriaKey(String criteriaKey) {
		Map<String, String> dataMap = new HashMap<>();
		dataMap.put("reportname", "report");
		dataMap.put("foldername", "folder");
		dataMap.put("dashboardname", "dashboard");
		dataMap.put("tablename", "table");
		return dataMap.get(criteriaKey);
	}

	/**
	 * Builds a data model from the skill registry: each non-default module becomes an NLPTable
	 * keyed by its id and name, and each of its keys becomes a PLAIN column. All tables go into
	 * one cluster CLUSTERID inside database DBID. The NLPDataBase is stored in NLPThreadLocal, and
	 * the DBDetails describing it is returned. Any exception is logged and gives null.
	 */
	public static DBDetails getActionSkillDBDetails(SkillObjectHolder skillObjectHolder) {
		try {
			ArrayList<NLPTable> nlpTablesList = new ArrayList<>();
			HashMap<String,Long> moduleNameVsId = getModuleIdsMap(skillObjectHolder);
			HashMap<String,HashSet<Pair>> moduleNameVsColdIdPairs = getModuleWiseColIdPairs(skillObjectHolder);
			if(moduleNameVsId != null) {
				for (Map.Entry<String, Long> entry : moduleNameVsId.entrySet()) {
					NLPTable nlpTable = new NLPTable(entry.getValue(), entry.getKey(), null, null, null, null, null);	
					// Both maps are keyed by the same lowercased module names, so they line up. A
					// module with no keys has no entry in the pairs map and becomes a table with
					// no columns.
					HashSet<Pair> colNameVsIdHolders = moduleNameVsColdIdPairs.getOrDefault(entry.getKey(), new HashSet<Pair>());					
					for(Pair pair : colNameVsIdHolders) {
						// The column id is the key id held in the IDHolder and the column name is
						// the key name, so matches on a column lead straight back to the skill
						// key.
						NLPColumn nlpColumn = new NLPColumn(((IDHolder)pair.getSecond()).getColumnID(), pair.getFirst().toString(), ColumnType.PLAIN, ColumnProperty.NO_PROPERTY, null, null, null, null);
						nlpTable.addNLPColumn(nlpColumn);
					}				
					nlpTablesList.add(nlpTable);					
				}
			}
			NLPCluster nlpCluster = new NLPCluster(CLUSTERID);
			for (NLPTable table : nlpTablesList)
			{
				nlpCluster.addTable(table);
			}
			ClusterDetails[] clusterDetails = { new ClusterDetails(CLUSTERID) };
			DBDetails actionSkillDbDetails = new DBDetails(DBID, clusterDetails);		

			if (actionSkillDbDetails == null) {
				return null;
			}
			SealMode sealMode = NLPUtil.getSealMode();
			// The storage key combines the fixed database id with the current data-model language
			// and seal mode. For example it reads "NLPCLUSTERKEY111111111111111111_" followed by
			// the language value, "_" and the seal mode name, so each language and mode gets its
			// own entry.
			String dbClusterName = "NLPCLUSTERKEY" + DBID+"_"+DataModelAPI.getLanguageForDB().getValue()+"_"+sealMode.name();
			String nlpDataModelKey = NLPThreadLocalUtil.getNLPDataModelThreadLocalKey(dbClusterName);
			NLPDataBase actionSkillDataBase = new NLPDataBase(DBID);
			actionSkillDataBase.addCluster(nlpCluster);
			NLPThreadLocal.setAttribute(nlpDataModelKey, actionSkillDataBase);			

			return actionSkillDbDetails;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while build action skill db details" , e);
		}
		return null;
	}

	/**
	 * A null module means no extraction, and no lookup is made. Otherwise the action and module
	 * must be registered, and the module's extraction flag is returned.
	 */
	public static Boolean isExtractionNeeded(SkillObjectHolder skillObjectHolder,String action, String module) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
			ModuleDetails moduleDetails = skillObjectHolder.getActionDetails(action).getModuleDetails(module);
			return moduleDetails.getIsExtractionNeeded();
		} 
		return false;
	}

	/**
	 * Returns null only when both action and module are null; otherwise the action must be
	 * registered, and the result is null when it lacks the module.
	 */
	public static ModuleDetails getModuleDetails(SkillObjectHolder skillObjectHolder,String action, String module) {
		if(action == null && module == null) {
			return null;
		}
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		ModuleDetails moduleDetails = skillObjectHolder.getActionDetails(action).getModuleDetails(module);
		return moduleDetails;
	}

	/**
	 * The following per-key flag getters share one shape: lowercase the names, walk action, module
	 * and key, and return false (or null) as soon as any level is missing.
	 */
	public static boolean isKeyWithDefaultValue(SkillObjectHolder skillObjectHolder,String action,String module,String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null) {
					return keyDetails.useDefaultValue();
				}
			}
		}
		return false;
	}

	/**
	 * Returns the name of the key's default enum; a registered key is expected to have one.
	 */
	public static String getDefaultEnumForKey(SkillObjectHolder skillObjectHolder, String action, String module,String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null) {
					return keyDetails.getDefaultEnum().getName();
				}
			}
		}
		return null;
	}

	public static boolean isMatchesRequiredForKey(SkillObjectHolder skillObjectHolder, String action, String module,
			String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null) {
					return keyDetails.isMatchesNeeded();
				}
			}
		}
		return false;
	}

	public static boolean isMandatoryKey(SkillObjectHolder skillObjectHolder,String action, String module,String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null) { 
					return keyDetails.isMandatory();
				}
			}
		}
		return false;
	}

	/**
	 * Gathers the attribute keys of the given key that are flagged as resolve helpers. The set is
	 * empty when any level is missing or the key has no attribute keys.
	 */
	public static HashSet<String> getResolveWithKeys(SkillObjectHolder skillObjectHolder,String action,String module,String key) 
	{
		HashSet<String> resolveHelperAttributes=new HashSet<String>();
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null && keyDetails.getAttributeKeys() != null) {

					AttributeKey[] attributeKeys = keyDetails.getAttributeKeys();
					for(AttributeKey attributeKey : attributeKeys) {
						if(attributeKey.isResolveHelper()) {
							resolveHelperAttributes.add(attributeKey.getKeyName());
						}
					}
					
				}
			}
		}
		return resolveHelperAttributes;
	}

	/**
	 * With a registered module, either the module's or the action's follow-up flag enables
	 * extraction; with an unknown module only the action's flag counts.
	 */
	public static boolean isExtractionForFollowUpEnabled(SkillObjectHolder skillObjectHolder,String action,String module) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if(moduleDetails != null) {
				return moduleDetails.isFollowUpExtractionEnabled() || actionDetails.isFollowUpExtractionEnabled();
			}
			return actionDetails.isFollowUpExtractionEnabled();
		}
		return false;
	}

	/**
	 * A key still needs resolving when it needs matches and has not already been marked resolved.
	 */
	public static boolean isResolveRequiredForKey(SkillObjectHolder skillObjectHolder , String action, String module, String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null) {
					return keyDetails.isMatchesNeeded() && !keyDetails.getIsKeyResolved();
				}
			}
		}
		return false;
	}

	public static String getResolveToKey(SkillObjectHolder skillObjectHolder, String action, String module, String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null) {
					return keyDetails.getResolveToKey();
				}
			}
		}
		return null;
	}

	/**
	 * Reverse lookup: returns the first key in the module whose resolve-to key equals resolveKey,
	 * ignoring case, or null when none does or resolveKey is null.
	 */
	public static String getOriginalKeyUsingResolveKey(SkillObjectHolder skillObjectHolder, String action, String module, String resolveKey) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(resolveKey != null) {
			resolveKey = resolveKey.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if(actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails[] keyDetailsArr = moduleDetails.getModuleKeys();
				for(KeyDetails keyDetails : keyDetailsArr) {
					if(keyDetails.getResolveToKey() != null && resolveKey != null && keyDetails.getResolveToKey().equalsIgnoreCase(resolveKey)) {
						return keyDetails.getKeyName();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds the criteria key name for a value of the given type. For mail, slide and slideshow
	 * modules it gives "viewname" when the type equals viewType, or when no viewType is set and
	 * this is the last module. Otherwise it gives the lowercased type plus "name", e.g. "REPORT"
	 * gives "reportname". Module and type must be non-null.
	 */
	public static String getOriginalKeyUsingResolveKey(String type, String module, QueryDetails queryDetails,
			String viewType, boolean isLastModule) {
		
		if((module.equalsIgnoreCase("mail") || module.equalsIgnoreCase("slide") || module.equalsIgnoreCase("slideshow")) && (type.equalsIgnoreCase(viewType) || (viewType == null && isLastModule))) {
			return ("VIEWNAME").toLowerCase();
		}
		return type.toLowerCase() + "name";
	}

	/**
	 * Returns the first key in declaration order flagged as the module's default key, or null.
	 */
	public static String getDefaultKeyForModule(SkillObjectHolder skillObjectHolder, String action, String module) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null && moduleDetails.getModuleKeys() != null) {
				for (KeyDetails keyDetails : moduleDetails.getModuleKeys()) {
					if(keyDetails.isDefaultKey()) {
						return keyDetails.getKeyName();
					}
				}
			}
		}
		return null;
	}

	public static boolean isDefaultKeyForModule(SkillObjectHolder skillObjectHolder, String action, String module, String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null && moduleDetails.getModuleKeys() != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null) {
					return keyDetails.isDefaultKey();
				}
			}
		}
		return false;
	}

	/**
	 * Unlike the getters above, the key is passed to getKeyDetails as given, without lowercasing;
	 * only action and module are lowercased.
	 */
	public static String getGenerateValueImplForKey(SkillObjectHolder skillObjectHolder, String action, String module, String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null) {
					return keyDetails.getGenerateValueImpl();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the names of the key's enums that are not disabled, in declaration order; the key is
	 * passed as given, and the key's enum array is expected to be non-null.
	 */
	public static List<String> getAllEnabledEnumsForKey(SkillObjectHolder skillObjectHolder, String action, String module, String key) {
		List<String> enumsList = new ArrayList<>();
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null) {
					ModuleKeyEnum[] keyEnums = keyDetails.getEnums();
					for(ModuleKeyEnum moduleKeyEnum : keyEnums) {
						if(!moduleKeyEnum.isDisabled()) {
							enumsList.add(moduleKeyEnum.getName());
						}
					}					
				}
			}
		}
		return enumsList;
	}

	/**
	 * Returns the first key in the module that declares the attribute as one of its attribute
	 * keys, or null.
	 */
	public static String getParentKeyForAttribute(SkillObjectHolder skillObjectHolder, String action, String module, String attribute) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(attribute != null) {
			attribute = attribute.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails[] keyDetailsArr = moduleDetails.getModuleKeys();
				if(keyDetailsArr != null) {
					for(KeyDetails keyDetails : keyDetailsArr) {
						if(keyDetails.isAttributeKey(attribute)) {
							return keyDetails.getKeyName();
						}
					}
				}
						
			}
		}
		return null;
	}

	/**
	 * Same reverse lookup as getOriginalKeyUsingResolveKey with a null check on the key array; a
	 * null resolveToKey matches nothing because equalsIgnoreCase(null) is false.
	 */
	public static String getOriginalKeyForResolveToKey(SkillObjectHolder skillObjectHolder, String action, String module, String resolveToKey) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(resolveToKey != null) {
			resolveToKey = resolveToKey.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails[] keyDetailsArr = moduleDetails.getModuleKeys();
				if(keyDetailsArr != null) {
					for(KeyDetails keyDetails : keyDetailsArr) {
						if(keyDetails.getResolveToKey() != null && keyDetails.getResolveToKey().equalsIgnoreCase(resolveToKey)) {
							return keyDetails.getKeyName();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the key's populate-details flag. When the name is not a key of the module it is
	 * treated as a resolve-to name and mapped back to the key that resolves to it, so either name
	 * works.
	 */
	public static boolean populateDetailsForKeyEnabled(SkillObjectHolder skillObjectHolder, String action, String module, String key) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		if(key != null) {
			key = key.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if (actionDetails != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if (moduleDetails != null) {
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null) {
					return keyDetails.isPopulateDetails();
				}
				String orgKey = getOriginalKeyForResolveToKey(skillObjectHolder, action, module, key);
				if(orgKey != null) {
					keyDetails = moduleDetails.getKeyDetails(orgKey);
					if(keyDetails != null) {
						return keyDetails.isPopulateDetails();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Keeps className when the skill is allowed, otherwise switches to the default skill. Rules,
	 * in order: the "default" action needs the module allowed or the module ZIA or INSIGHTS; the
	 * module "action" needs ACTION or one of its sub-skills allowed; CREATE and MODIFY need the
	 * module itself allowed; other actions need ACTION or a sub-skill allowed. Example: action
	 * "create" with module "report" passes only if "report" is allowed. Action must be non-null.
	 */
	public static String checkSkillPermissions(String action, String module,SkillObjectHolder skillObjectHolder,SkillConfiguration skillConfigurations, String className,Object serviceContext,DBDetails dbDetails) throws NLPException {	
		if (skillConfigurations != null ) {
			if(action.equals("default") && (skillConfigurations.isSkillAllowed(module) || "ZIA".equalsIgnoreCase(module) || "INSIGHTS".equalsIgnoreCase(module))){
				return className;
			}else if( module.equalsIgnoreCase("ACTION") && (skillConfigurations.isSkillAllowed("ACTION") || !skillConfigurations.getAllowedSkillsWithSubSkill("ACTION").isEmpty()) ){
				return className;
			}
			else if(!action.equals("default")){
				if((action.equalsIgnoreCase("CREATE") || action.equalsIgnoreCase("MODIFY"))) {
					if(skillConfigurations.isSkillAllowed(module)) {
						return className;
					}
				}
				else if (skillConfigurations.isSkillAllowed("ACTION") || !skillConfigurations.getAllowedSkillsWithSubSkill("ACTION").isEmpty()) {
					return className;
				}
			}									
			if(module != null) {
				JSONObject errorInfoJSON = getErrorInfoDetails(module,skillConfigurations,serviceContext,dbDetails);
				// The error handler can ask for the default skill directly; in that case no error
				// message is stored.
				if(errorInfoJSON != null && errorInfoJSON.optBoolean("useDefaultSkill",false)) 
				{
					return getDefaultSkillImplementation(skillObjectHolder,skillConfigurations);
				}
				// Otherwise the error info, which may be null, is stored for the response, and the
				// default skill is still chosen below.
				NLPThreadLocal.setAttribute("SKILL_ERROR_MSG", errorInfoJSON);
			}						
			className = getDefaultSkillImplementation(skillObjectHolder, skillConfigurations);			
			return className;		
		}
		else {
			return className;
		}		
	}

	public static JSONObject getErrorInfoDetails(String skill,SkillConfiguration skillConfigurations,Object serviceContext,DBDetails dbDetails) {
		return getErrorInfoDetails(skill, skillConfigurations, serviceContext, dbDetails, "openai");
	}
	/**
	 * Loads the error handler class named by the SKILL_PERMISSIONS_ERROR_ENGINE_CLASS setting and
	 * asks it for error details about the denied skill. The overload above passes "openai" as the
	 * preferred vendor. It returns null when no class is configured or when loading or calling it
	 * fails.
	 */
	public static JSONObject getErrorInfoDetails(String skill,SkillConfiguration skillConfigurations,Object serviceContext,DBDetails dbDetails,String preferredAIVendor) {
		String implClassName = NLPUtil.getImplClass("SKILL_PERMISSIONS_ERROR_ENGINE_CLASS");
		if(implClassName != null) {
			try {
				SkillsErrorHandler skillsErrorImpl = (SkillsErrorHandler) Class.forName(implClassName).newInstance();
				return skillsErrorImpl.getErrorInfo(skill,skillConfigurations,serviceContext,dbDetails,preferredAIVendor);
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Error in loading class for skill error handler implementation" , e);
			}
		}
		return null;
	}

	/**
	 * Only the first action entry is considered, and it must be named "default", otherwise
	 * UNDEFINED_CONV_SKILL_TYPE_FOUND is thrown. The class comes from that action's module named
	 * by the configured default skill, lowercased. With no default skill configured, or no class
	 * on that module, the result is null, and getActionSkillInstance then returns null.
	 */
	private static String getDefaultSkillImplementation(SkillObjectHolder skillObjectHolder,SkillConfiguration skillConfigurations) throws NLPException {
		ActionDetails actionDetails = null;
		ActionDetails[] actionDetailsArr = skillObjectHolder.getActionDetailsArr();
		if(actionDetailsArr != null && actionDetailsArr.length > 0) {
			ActionDetails details = actionDetailsArr[0];				
			if (details.getActionName().equals("default")) {
				actionDetails = details;
			}
		}		
		if (actionDetails == null) {			
			throw new NLPException(NLPExceptions.UNDEFINED_CONV_SKILL_TYPE_FOUND);
		}
		String className = null;		
		if (skillConfigurations.getDefaultSkill() != null) {
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(skillConfigurations.getDefaultSkill().toLowerCase());
			className = (moduleDetails != null && moduleDetails.getClassName() != null) ? moduleDetails.getClassName() : null;
		} 
		return className;
	}

	/**
	 * Copies the key's synonyms into a set, so duplicates collapse and order is lost; the set is
	 * empty when the action, module or key is missing or the key has no synonyms.
	 */
	public static Set<String> getKeySynonyms(SkillObjectHolder skillObjectHolder, String action, String module,String key) {
		Set<String> synonymsSet = new HashSet<>();
		if(action != null){
			action = action.toLowerCase();
		}
		if(module != null){
			module = module.toLowerCase();
		}
		if(key != null){
			key = key.toLowerCase();
		}
		ActionDetails actionDetails = skillObjectHolder.getActionDetails(action);
		if(actionDetails != null){
			ModuleDetails moduleDetails = actionDetails.getModuleDetails(module);
			if(moduleDetails != null){
				KeyDetails keyDetails = moduleDetails.getKeyDetails(key);
				if(keyDetails != null && keyDetails.getSynonyms() != null){
					for(String synonym : keyDetails.getSynonyms()){
						synonymsSet.add(synonym);
					}
				}
			}
		}
		return synonymsSet;
	}
}
