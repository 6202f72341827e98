/*
 * Gathers the fixed strings, numeric codes and small lookup collections used by the action-skill
 * conversation code: action verbs, module names, form-handler entity names, JSON payload and
 * response keys, UI action identifiers, slideshow keys and user-facing messages. The class holds
 * only static final fields and no methods, so every value is set once when the class initializes.
 * Some values are built from others by concatenation or collection, so changing a base string also
 * changes what is derived from it. Java copies compile-time constant strings and ints into the
 * code that reads them, so a changed value only takes effect where that code is rebuilt.
 */
package com.zoho.nlp.conversation.skills.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members, so no instance is needed to read any value.
 */
public class ActionSkillConstants {
	
	/**
	 * Double-brace initialization builds an anonymous HashSet subclass and fills it with five
	 * lowercase chart names; contains is case-sensitive, so "Bar" would not match.
	 */
	public static final Set<String> CHART_TYPES = new HashSet<String>()
    {{
    	add ("bar");
    	add ("line");
    	add ("pie");
    	add ("ring");
    	add ("summary");
    }};    
                                                                    
   
    /**
     * Three distinct codes for how a criteria key matched (direct, stemmed, partial); being
     * distinct ints, they can be told apart in a switch or an equality check.
     */
    public static final int ACTION_SKILL_CRITERIA_KEY_DIRECT_MATCH_TYPE = 1;
    public static final int ACTION_SKILL_CRITERIA_KEY_STEMMED_MATCH_TYPE = 2;
    public static final int ACTION_SKILL_CRITERIA_KEY_PARTIAL_MATCH_TYPE = 3;
    
    public static final String CRITERIA_KEY = "criteriaKey";
    
    /**
     * Action verbs are uppercase and compared as exact strings, so input must be normalized to the
     * same case before matching.
     */
    public static final String ACTION_SKILL_OPEN = "OPEN";
    public static final String ACTION_SKILL_SHOW = "SHOW";
    public static final String ACTION_SKILL_GET = "GET";
    public static final String ACTION_SKILL_LIST = "LIST";
    public static final String ACTION_SKILL_EXPORT = "EXPORT";
    public static final String ACTION_SKILL_SHARE = "SHARE";
    public static final String ACTION_SKILL_DOWNLOAD = "DOWNLOAD";
    public static final String ACTION_SKILL_SAVE = "SAVE";
    public static final String ACTION_SKILL_CREATE = "CREATE";
    public static final String ACTION_SKILL_ADD = "ADD";
    public static final String ACTION_SKILL_SCHEDULE = "SCHEDULE";
    /**
     * Unlike the joined names CREATEDASHBOARD and CREATESLIDESHOW, this verb keeps an underscore,
     * so "REVOKESHARE" would not equal it.
     */
    public static final String ACTION_SKILL_REVOKE_SHARE = "REVOKE_SHARE";
    public static final String ACTION_SKILL_SEND = "SEND";
    public static final String ACTION_SKILL_DELETE = "DELETE";
    public static final String ACTION_SKILL_MODIFY = "MODIFY";
    public static final String ACTION_SKILL_CREATEDASHBOARD = "CREATEDASHBOARD";
    public static final String ACTION_SKILL_CREATESLIDESHOW = "CREATESLIDESHOW";
    
    /**
     * Same text as FORM_HANDLER_KEYWORD_MODULE further down, so both compare equal and hit the
     * same map entry.
     */
    public static final String ACTION_SKILL_MODULE = "MODULE";
    public static final String ACTION_SKILL_ACTION = "ACTION";
    public static final String ACTION_SKILL_KEY = "key";
    public static final String ACTION_SKILL_VALUE = "value";
    /**
     * Same text as ACTION_SKILL_KEY_USER_NAME, so either constant reads or writes the same JSON
     * field.
     */
    public static final String ACTION_SKILL_USER_NAME = "username";
    public static final String ACTION_SKILL_FORMAT = "format";
    public static final String ACTION_SKILL_CHART_MODULE = "CHART";
    public static final String ACTION_SKILL_REPORT_MODULE = "REPORT";
    public static final String ACTION_SKILL_TABLE_MODULE = "TABLE";
    public static final String ACTION_SKILL_DASHBOARD_MODULE = "DASHBOARD";
    public static final String ACTION_SKILL_SETTINGS_MODULE = "SETTINGS";
    public static final String ACTION_SKILL_QUERY_TABLE_MODULE = "QUERYTABLE";
    /**
     * Two spellings of the query table module: the uppercase joined form above and this lowercase
     * form with a space; an equality check against one will not match the other.
     */
    public static final String ACTION_SKILL_QUERY_TABLE_MODULE_WITH_SPACE = "query table";
    
    public static final String ACTION_SKILL_MODULE_DASHBOARD_NAME = "DASHBOARDNAME";
    public static final String ACTION_SKILL_MODULE_REPORT_NAME = "REPORTNAME";
    public static final String ACTION_SKILL_MODULE_TABLE_NAME = "TABLENAME";
    public static final String ACTION_SKILL_MODULE_SETTINGS_NAME = "SETTINGSNAME";
    public static final String ACTION_SKILL_MULTIPLE_MATCH_TITLE = "matchTitle";
    
    public static final String ACTION_SKILL_KEYWORD_YES = "Yes";
    
    /**
     * Contains exactly three names (dashboard, report, table); SETTINGSNAME and VIEWNAME are not
     * members, so contains returns false for them.
     */
    public static final Set<String> ACTION_SKILL_MODULE_NAMES= new HashSet<>(Arrays.asList(ACTION_SKILL_MODULE_DASHBOARD_NAME, ACTION_SKILL_MODULE_REPORT_NAME, ACTION_SKILL_MODULE_TABLE_NAME));
    
    public static final String ACTION_SKILL_TABLE_SYNONYM_MODULE = "table_synonym";
    public static final String ACTION_SKILL_COLUMN_SYNONYM_MODULE = "column_synonym";
    public static final String ACTION_SKILL_DATA_SYNONYM_MODULE = "data_synonym";
    public static final String ACTION_SKILL_SLIDE_SHOW_MODULE = "slideshow";
    /**
     * Same value "mail" as ACTION_SKILL_KEY_MEDIUM_MAIL, so the two cannot be told apart once
     * stored as strings.
     */
    public static final String ACTION_SKILL_MAIL_MODULE = "mail";
    public static final String ACTION_SKILL_MAIL_SCHEDULE = "mailschedule";
    public static final String ACTION_SKILL_SLIDE = "slide";
    public static final String ACTION_SKILL_MAIL_SCHEDULE_ID = "mailscheduleId";
    /**
     * "schedule" differs from the action verb "SCHEDULE" only in case, so a case-sensitive
     * comparison keeps the module and the action apart.
     */
    public static final String ACTION_SKILL_MAIL_SCHEDULE_MODULE = "schedule";

    
    public static final String ACTION_SKILL_MODULE_DASHBOARD = "dashboard";
    public static final String ACTION_SKILL_MODULE_SETTINGS = "settings";    
    public static final String ACTION_SKILL_MODULE_FORMULA = "formula";
    public static final String ACTION_SKILL_CODE_MODULE = "code";
    /**
     * Both this and ACTION_SKILL_DEFAULT_MODULE hold "default", so a map keyed by these strings
     * treats them as the same key.
     */
    public static final String ACTION_SKILL_DEFAULT_COLUMN_DATA_TYPE = "default";
    public static final String ACTION_SKILL_DEFAULT_MODULE = "default";
    /**
     * Holds "viewId", the same text as OUTPUT_RESPONSE_FINAL_VALUES_DEFAULT_KEY and VIEW_ID_CAPS,
     * while VIEW_ID holds lowercase "viewid"; JSON key lookups are case-sensitive, so the two
     * spellings reach different fields.
     */
    public static final String ACTION_SKILL_MODULE_REPORT_ID = "viewId";
    public static final String ACTION_SKILL_MODULE_VIEW_NAME = "VIEWNAME";
    public static final String ACTION_SKILL_VIEW = "view";
    public static final String ACTION_SKILL_VIEW_TYPE = "viewtype";
    /**
     * Four separate int limits (20, 50, 10 and 1) for resolved information; each is a distinct
     * constant, so changing one leaves the others as they are.
     */
    public static final int ACTION_SKILL_RESOLVED_INFORMATION_LIMIT = 20;
    public static final int ACTION_SKILL_FINAL_RESOLVED_INFORMATION_LIMIT = 50;
    public static final int ACTION_SKILL_RESOLVED_INFORMATION_LIMIT_FOR_SLIDESHOW = 10;
    /**
     * Shown as a button label, so it is display text rather than a lookup key.
     */
    public static final String ACTION_SKILL_SCHEDULE_MAIL_CUSTOMIZE_BUTTON = "Customize Email Settings";
	/**
	 * The prompt key and the three part keys below are plain JSON field names; the parts are told
	 * apart only by their trailing digit.
	 */
	public static final String ACTION_SKILL_FOLLOWUP_QUERY_IDENTIFICATION_PROMPT = "followupQueryIdentificationPrompt";
	public static final String ACTION_SKILL_FOLLOWUP_PART_ONE = "promptPart1";
	public static final String ACTION_SKILL_FOLLOWUP_PART_TWO = "promptPart2";
	public static final String ACTION_SKILL_FOLLOWUP_PART_THREE= "promptPart3";
	public static final int ACTION_SKILL_RESOLVED_INFORMATION_LIMIT_FOR_OPEN = 1;
	public static final String ACTION_SKILL_JSON_KEY_EXTRACTION_TEMPLATE = "extractionTemplate";
    public static final String ACTION_SKILL_JSON_KEY_EXTRACTION_OUTPUT = "extractionOutput";
    public static final String ACTION_SKILL_JSON_KEY_OUTPUT = "output";

    /**
     * JSON lookups have to use this exact string, including its spelling, or they will not find
     * the field.
     */
    public static final String ACTION_SKILL_JSON_KEY_SUPPORTED_ACTIONS = "suppportedActions";
    
    public static final String OUTPUT_RESPONSE_FOLLOWUP_QUERIES = "followupQueries";
    public static final String OUTPUT_RESPONSE_COMPONENT_TYPE_BUTTON = "button";

    
    /**
     * User-info keys; "username" here matches ACTION_SKILL_USER_NAME and "mail" matches
     * ACTION_SKILL_MAIL_MODULE.
     */
    public static final String ACTION_SKILL_KEY_USER_INFO = "userinfo";
    public static final String ACTION_SKILL_KEY_USER_NAME = "username";
    public static final String ACTION_SKILL_KEY_GROUPIDS = "groupIds";
    public static final String ACTION_SKILL_KEY_USER_TYPE = "usertype";
    public static final String ACTION_SKILL_KEY_SHARE_TYPE = "sharetype";
    public static final String ACTION_SKILL_KEY_MEDIUM_MAIL = "mail";
    public static final String ACTION_SKILL_KEY_SCHEDULE_INTERVAL = "scheduleinterval";


    public static final String ACTION_SKILL_PREDEFINED_IMPLICIT_KEY_FORMAT = "format";
    /**
     * A map with a single entry under "format" whose value is a set of eight uppercase format
     * names, holding both "JPG" and "JPEG" and both "TEXT" and "TXT"; contains is case-sensitive,
     * so "csv" only matches after uppercasing.
     */
    public static final Map<String, Set<String>> ACTION_SKILL_PREDEFINED_IMPLICIT_KEYS= new HashMap<String, Set<String>>()
    {{
    	put(ACTION_SKILL_PREDEFINED_IMPLICIT_KEY_FORMAT, new HashSet<>(Arrays.asList("CSV", "PDF", "TEXT", "JPG", "XLSX", "TXT", "JPEG","IMG")));
    }};
    
    /**
     * An ArrayList rather than a set, so its four lowercase view-type names keep their order and
     * can be read by index, with "reportname" at 0 and "querytablename" at 3.
     */
    public static final ArrayList<String> VIEWTYPESLIST = new ArrayList<>(Arrays.asList("reportname", "dashboardname", "tablename", "querytablename"));
    /**
     * Keys separating direct matches from partial matches in a result object.
     */
    public static final String ACTION_SKILL_MATCHES_DIRECT = "directMatches";
    public static final String ACTION_SKILL_MATCHES_PARTIAL = "partialMatches";
    
    
    /**
     * Chitchat types are uppercase words compared as exact strings.
     */
    public static final String CHITCHAT_TYPE_NEW_QUESTION = "NEW_QUESTION";
    public static final String CHITCHAT_TYPE_BYE = "BYE";
    public static final String FORM_HANDLER_KEYWORD = "FORM_HANDLER";
    public static final String FORM_HANDLER_KEYWORD_MULTIPLE_MATCHES_INPUT = "MULTIPLEMATCHESINPUT";
    /**
     * Built by joining with an underscore, giving "FORM_HANDLER_MULTIPLEMATCHESINPUT"; changing
     * either part changes this value too.
     */
    public static final String FORM_HANDLER_KEYWORD_MULTIPLE_MATCHES_ENTITY_TYPE = FORM_HANDLER_KEYWORD + "_" + FORM_HANDLER_KEYWORD_MULTIPLE_MATCHES_INPUT;
    /**
     * Same text as ACTION_SKILL_MODULE_REPORT_NAME, so both compare equal.
     */
    public static final String FORM_HANDLER_KEYWORD_REPORT_NAME = "REPORTNAME";
  
    public static final String FORM_HANDLER_KEYWORD_MODULE_NAME = "MODULENAME";
    public static final String FORM_HANDLER_KEYWORD_MODULE = "MODULE";
    public static final String FORM_HANDLER_KEYWORD_FORMAT = "FORMAT";
    /**
     * Holds "MODULE" and "MODULENAME", two entries built from other constants, so renaming either
     * base constant's value changes what this set contains.
     */
    public static final Set<String>  FILTER_FORM_ENTITIES_FOR_ZIA = new HashSet<String>(Arrays.asList(ACTION_SKILL_MODULE, FORM_HANDLER_KEYWORD_MODULE_NAME));
    public static final String FORM_HANDLER_KEYWORD_TABLE_NAME = "TABLENAME";
    public static final String FORM_HANDLER_KEYWORD_COLUMNS_NUMBER = "COLUMNSNUMBER";
    public static final String FORM_HANDLER_KEYWORD_COLUMN_NAME = "COLUMNNAME";
    public static final String FORM_HANDLER_KEYWORD_DATA_NAME = "DATANAME";
    public static final String FORM_HANDLER_KEYWORD_COLUMN_DATA_TYPE = "COLUMNDATATYPE";
    public static final String FORM_HANDLER_KEYWORD_SAVE_DATA = "SAVEDATA";
    /**
     * Joined the same way as the multiple-matches entity type, giving "FORM_HANDLER_SAVEDATA".
     */
    public static final String FORM_HANDLER_KEYWORD_SAVE_DATA_ENTITY_TYPE = FORM_HANDLER_KEYWORD + "_" + FORM_HANDLER_KEYWORD_SAVE_DATA;
    public static final String FORM_HANDLER_KEYWORD_SLIDE_SHOW_NAME = "SLIDESHOWNAME";
    /**
     * Lowercase, unlike the uppercase form-handler keywords above, so it does not share their
     * naming pattern in comparisons.
     */
    public static final String FORM_HANDLER_KEYWORD_USERNAME_ERROR_INFO = "usernameerror";
    
    public static final String ACTION_SKILL_CRITERIAS = "criterias";
    /**
     * Extraction labels with a space and capitals; they must be matched exactly as written,
     * including the space.
     */
    public static final String OPENAI_EXTRACTION_KEYWORD_REPORT_TITLE = "Report Title";
    public static final String OPENAI_EXTRACTION_KEYWORD_DASHBOARD_TITLE = "Dashboard Title";
    /**
     * Every UI action identifier here starts with "ZIA" followed by a verb and an object.
     */
    public static final String UI_COMPONENTS_ACTION_SAVE_VIEW = "ZIASaveView";
    public static final String UI_COMPONENTS_ACTION_EXPORT_VIEW = "ZIAExportView";
    public static final String UI_COMPONENTS_ACTION_MOVE_VIEW = "ZIAMoveView";
    public static final String UI_COMPONENTS_ACTION_SHARE_VIEW = "ZIAShareView";
    public static final String UI_COMPONENTS_ACTION_CREATE_TABLE = "ZIACreateTable";
    public static final String UI_COMPONENTS_ACTION_ADD_SYNONYM = "ZIAAddSynonym";
    public static final String UI_COMPONENTS_ACTION_ADD_REPORT = "ZIAAddReport";
    public static final String UI_COMPONENTS_ACTION_OPEN_VIEW = "ZIAOpenView";
    public static final String UI_COMPONENTS_ACTION_LIST_VIEWS = "ZIAListViews";
    public static final String FORM_HANDLER_MULTIPLE_MATCHES_KEYWORD = "multiplematchesinput";
    /**
     * Joined with an empty string and no underscore, giving "FORM_HANDLERmultiplematchesinput",
     * which does not equal FORM_HANDLER_KEYWORD_MULTIPLE_MATCHES_ENTITY_TYPE because of both the
     * missing underscore and the letter case.
     */
    public static final String FORM_HANDLER_MULTIPLE_MATCHES = "FORM_HANDLER" + "" + FORM_HANDLER_MULTIPLE_MATCHES_KEYWORD;
    public static final String MATCHES_HANDLER_IMPL = "matchesHandlerImplementation";
    /**
     * The four-letter string "Null", not Java null, so it must be compared with equals rather than
     * with a null check.
     */
    public static final String ACTION_SKILL_NULL = "Null";
    public static final String COMMA = ",";
    public static final String ACTION_SKILL_PAYLOAD_OTHER_INFORMATION = "otherInformation";
    public static final String ACTION_SKILL_JSON_KEY_IS_ASKZIA = "isAskZia";
    
    /**
     * "output" is shared with ACTION_SKILL_JSON_KEY_OUTPUT, PAYLOAD_OUTPUT and
     * SLIDESHOW_JSON_KEY_OUTPUT, so all four name the same JSON field.
     */
    public static final String ACTION_SKILL_OUTPUT = "output";
    public static final String OUTPUT_RESPONSE_ACTION = "action";
    public static final String OUTPUT_RESPONSE_WORKSPACE_ID = "workspaceId";
    public static final String OUTPUT_RESPONSE_WORKSPACE_NAME = "workspaceName";
    public static final String OUTPUT_RESPONSE_MODULES = "subSkills";
    /**
     * The state field takes one of the two values below, "intermediate" or "final".
     */
    public static final String OUTPUT_RESPONSE_STATE = "state";
    public static final String OUTPUT_RESPONSE_STATE_INTERMEDIATE = "intermediate";
    public static final String OUTPUT_RESPONSE_STATE_FINAL = "final";
    public static final String OUTPUT_RESPONSE_FINAL_VALUES = "finalValues";
    /**
     * Named a default key and holding "viewId", the same text as ACTION_SKILL_MODULE_REPORT_ID.
     */
    public static final String OUTPUT_RESPONSE_FINAL_VALUES_DEFAULT_KEY  = "viewId";
    public static final String OUTPUT_RESPONSE_COMPONENT_TYPE = "componentType";
    /**
     * Component type names; "select", "multiselect" and "singleselect" are three separate strings,
     * so a check for one does not match the others.
     */
    public static final String OUTPUT_RESPONSE_COMPONENT_TYPE_MULTI_SELECT = "multiselect";
    public static final String OUTPUT_RESPONSE_COMPONENT_TYPE_SINGLE_SELECT = "singleselect";
    public static final String OUTPUT_RESPONSE_COMPONENT_TYPE_SELECT = "select";
    public static final String OUTPUT_RESPONSE_COMPONENT_TYPE_TEXT_CONTENT = "textContent";
    public static final String OUTPUT_RESPONSE_COMPONENT_TYPE_HTML_CONTENT = "HTMLContent";
    public static final String OUTPUT_RESPONSE_COMPONENT_TYPE_CODE = "code";
    /**
     * "confirmation" equals PAYLOAD_TYPE_CONFIRM, so the same text serves as both a component type
     * and a payload type.
     */
    public static final String OUTPUT_RESPONSE_COMPONENT_TYPE_CONFIRMATION = "confirmation";
    public static final String OUTPUT_RESPONSE_VALUES = "values";
    public static final String OUTPUT_RESPONSE_COMPONENT_TEXT = "text";
    public static final String OUTPUT_RESPONSE_COMPONENT_CONTENT = "content";
    public static final String OUTPUT_RESPONSE_COMPONENT_QUERY = "query";
    /**
     * This and OUTPUT_RESPONSE_COMPONENT_VALUES_TITLE both hold "title", so either reads the same
     * field.
     */
    public static final String OUTPUT_RESPONSE_COMPONENT_TITLE = "title";
    public static final String OUTPUT_RESPONSE_COMPONENT_VALUES_TITLE = "title";
    public static final String OUTPUT_RESPONSE_COMPONENT_VALUES_FORMULA_TYPE = "formulaType";
    public static final String OUTPUT_RESPONSE_COMPONENT_VALUES_TYPE = "type";
    public static final String OUTPUT_RESPONSE_COMPONENT_VALUES_ID = "id";
    public static final String OUTPUT_RESPONSE_COMPONENT_VALUE_TYPE_CHART = "chart";
    public static final String OUTPUT_RESPONSE_COMPONENT_VALUE_TABLE_OBJ_ID = "tableObjId";
    public static final String OUTPUT_RESPONSE_COMPONENT_VALUE_ERROR_TYPE = "errorType"; 
    public static final String OUTPUT_RESPONSE_COMPONENT_VALUE_ERROR_MESSAGE = "errorMsg"; 
    public static final String OUTPUT_RESPONSE_COMPONENT_GROUP = "componentGroup";
    /**
     * A string "0", not an int, so it has to be compared as text.
     */
    public static final String OUTPUT_RESPONSE_COMPONENT_GROUP_NUMBER ="0";
    /**
     * User-facing sentences rather than keys; editing them changes only the displayed text.
     */
    public static final String OUTPUT_RESPONSE_COMPONENT_CONFIRMATION_TEXT = "Please confirm exporting the views.";
    public static final String OUTPUT_RESPONSE_COMPONENT_NO_MATCHES_TEXT = "No matches found.";
    /**
     * Button identifiers "execute" and "cancel" sit under the "buttons" key.
     */
    public static final String OUTPUT_RESPONSE_COMPONENT_CONFIRMATION_BUTTON_EXECUTE = "execute";
    public static final String OUTPUT_RESPONSE_COMPONENT_CONFIRMATION_BUTTON_CANCEL = "cancel";
    public static final String OUTPUT_RESPONSE_COMPONENT_CONFIRMATION_BUTTONS = "buttons";
    public static final String OUTPUT_RESPONSE_COMPONENT_DETAILS = "componentDetails";
    public static final String OUTPUT_RESPONSE_EXTRACTED_PARAMS = "extractedParams";
    public static final String OUTPUT_RESPONSE_EXTRACTED_PARAMS_VALUE = "value";
    public static final String OUTPUT_RESPONSE_COMPONENT_SINGLE_MATCH_TEXT = "I found a match.";
    public static final String OUTPUT_RESPONSE_COMPONENT_TYPE_DISPLAY = "display";

    public static final String PAYLOAD_OUTPUT = "output";
    public static final String PAYLOAD_TYPE = "type";
    /**
     * Payload type values; "confirmation" here matches the confirmation component type, and
     * "setContext" uses mixed case.
     */
    public static final String PAYLOAD_TYPE_USER_SELECT = "userselect";
    public static final String PAYLOAD_TYPE_INPUT = "input";
    public static final String PAYLOAD_TYPE_CONFIRM = "confirmation";
    public static final String PAYLOAD_TYPE_SET_CONTEXT = "setContext";
    public static final String PAYLOAD_VALUES = "values";
    public static final String PAYLOAD_VALUE = "value";
    public static final String PAYLOAD_EXTRACTED_PARAMS = "extractedParams";
    public static final String PAYLOAD_VALUES_TITLE = "title";
    public static final String PAYLOAD_VALUES_TYPE = "type";
    public static final String PAYLOAD_VALUES_ID = "id";
    /**
     * Key names only; the timestamp's format is not fixed by this class.
     */
    public static final String PAYLOAD_VALUES_TIMESTAMP = "timestamp";
    public static final String PAYLOAD_CLIENT_INPUT = "clientInput";
    public static final String PAYLOAD_MODULE = "module";
    /**
     * Generated-field keys; "successmessage" is the exact text to use in lookups.
     */
    public static final String GENERATE_SLIDE_SHOW_NAME = "slideshowname";
    public static final String GENERATE_SUCESS_MESSAGE = "successmessage";
    public static final String GENERATE_SCHEDULER_NAME = "schedulername";
    public static final String GENERATE_SCHEDULER_TIME_ZONE = "schedulertimezone";
    public static final String GENERATE_EMAIL_NAME = "emailname";
    /**
     * Criteria keys "name" and "type", the same text as RESOLVE_INFORMATION_NAME and
     * RESOLVE_INFORMATION_TYPE.
     */
    public static final String EXTRACTION_OUTPUT_CRITERIA_NAME = "name";
    public static final String EXTRACTION_OUTPUT_CRITERIA_TYPE = "type";
    public static final String EXTRACTION_OUTPUT_CRITERIA_ATTRIBUTES = "attributes";
    /**
     * Dotted property names, read as configuration keys rather than as JSON fields.
     */
    public static final String MODIFY_ACTION_POPULATED_DETAILS_PROP = "modify.action.populated.details.string";
    public static final String NON_OPENAI_CLASSIFIER_IMPL_PROP = "classifier.impl.openai.disabled";
    public static final String MODIFY_SLIDESHOW_ACTION_PROMPT = "za.slideshow.modify.askzia.prompt.for.zia.turbo";
    
    /**
     * "id" here matches PAYLOAD_VALUES_ID and OUTPUT_RESPONSE_COMPONENT_VALUES_ID.
     */
    public static final String RESOLVE_INFORMATION_NAME = "name";
    public static final String RESOLVE_INFORMATION_TYPE = "type";
    public static final String RESOLVE_INFORMATION_ID = "id";
    public static final String PRESENTATION_INFORMATION = "presentationInformation";
    public static final String PRESENTATION_DEFAULT_INFORMATION = "presentationDefaultInformation";
    public static final String SLIDES_INFORMATION = "slidesInformation";
    public static final String SLIDES_DEFAULT_INFORMATION = "slideDefaultInformation";
    public static final String RESOLVE_INFORMATION = "resolveInformation";
    public static final String SLIDE_ID = "slideId";
    /**
     * Lowercase "viewid", while VIEW_ID_CAPS holds "viewId"; a case-sensitive lookup needs the
     * spelling the JSON actually uses.
     */
    public static final String VIEW_ID= "viewid";
    public static final String VIEW_ID_CAPS ="viewId";
    public static final String SLIDESHOW_VIEWNAME = "viewname";
    public static final String SLIDESHOW_ID = "slideshowId";
    /**
     * "slideId" equals SLIDE_ID, while SLIDESHOW_SLIDEID_SMALL holds lowercase "slideid", so the
     * two reach different keys.
     */
    public static final String SLIDESHOW_SLIDEID = "slideId";
    public static final String SLIDESHOW_SLIDEID_SMALL = "slideid"; 
    /**
     * Same "slide" text as ACTION_SKILL_SLIDE.
     */
    public static final String SLIDESHOW_MODULE_SLIDE ="slide";
    public static final String SLIDESHOW_JSON_KEY_OUTPUT = "output";
    /**
     * Slideshow JSON keys mix camelCase ("slideIndex", "themeName") with all-lowercase
     * ("includeinsights", "slidecount", "withlogin"), so each has to be used exactly as spelled.
     */
    public static final String SLIDESHOW_JSON_KEY_ACTUAL = "actual";
    public static final String SLIDESHOW_JSON_KEY_KEY = "key";
    public static final String SLIDESHOW_JSON_KEY_INCLUDE_INSIGHTS = "includeinsights";
    public static final String SLIDESHOW_JSON_KEY_INSIGHTS = "insights";
    public static final String SLIDESHOW_JSON_KEY_SLIDEINDEX= "slideIndex";
    public static final String SLIDESHOW_JSON_KEY_THEME = "theme";
    public static final String SLIDESHOW_JSON_KEY_THEME_NAME = "themeName";
    public static final String SLIDESHOW_JSON_KEY_PERMISSION = "permission";
    public static final String SLIDESHOW_JSON_KEY_PRIVATE_LINK = "privateLink";
    public static final String SLIDESHOW_JSON_KEY_DELETED = "deleted";
    public static final String SLIDESHOW_JSON_KEY_ADDED = "added";
    public static final String SLIDESHOW_JSON_KEY_IS_INNER_CALL = "isInnerCall";
    public static final String SLIDESHOW_JSON_KEY_SLIDE_COUNT= "slidecount";
    public static final String SLIDESHOW_JSON_KEY_WITHLOGIN = "withlogin";
    public static final String SLIDESHOW_JSON_KEY_TITLE = "title";
    public static final String SLIDESHOW_JSON_KEY_QUESTION = "question";
    public static final String SLIDESHOW_JSON_KEY_ANSWER = "answer";
    public static final String SLIDESHOW_JSON_KEY_VIEW_NAME = "viewName";
    public static final String SLIDESHOW_JSON_KEY_VIEW_TYPE = "viewType";
    public static final String SLIDESHOW_JSON_KEY_EMBED_INFO = "embedInfo";
    public static final String SLIDESHOW_JSON_KEY_TOTAL_SLIDES = "totalSlides";

    /**
     * String forms of booleans and digits, compared as text with equals, not parsed as boolean or
     * int.
     */
    public static final String TRUE = "true";
    public static final String FALSE= "false";
    public static final String STR_1 = "1";
    public static final String STR_0 = "0";
    
    /**
     * Serialization field names; "action" and "module" match OUTPUT_RESPONSE_ACTION and
     * PAYLOAD_MODULE.
     */
    public static final String SERIALIZATION_ACTION = "action";
    public static final String SERIALIZATION_MODULE = "module";
    public static final String SERIALIZATION_PATTERN = "pattern";
    public static final String SERIALIZATION_KEYS = "keys";
    public static final String SERIALIZATION_KEY_WISE_ENUM = "keyWiseEnum";
    /**
     * Holds "name", the same text as EXTRACTION_OUTPUT_CRITERIA_NAME and RESOLVE_INFORMATION_NAME.
     */
    public static final String ACTION_SKILL_DEFAULT_MAIN_KEY = "name";
    public static final String ACTION_SHARE_PERMISSIONS = "permissions";
    /**
     * A JSON object in text form with three keys, read, insight and discussion, each set to the
     * quoted string "true" rather than a JSON boolean, so parsing it yields string values.
     */
    public static final String SHARE_ACTION_DEFAULT_PERMISSION_OPTIONS = "{\"read\":\"true\",\"insight\":\"true\",\"discussion\":\"true\"}";
    
    /**
     * Marker texts for unsaved views and widgets; matching is by exact, case-sensitive string.
     */
    public static final String ACTION_SKILL_UNSAVED_VIEW_ID_FORMAT = "NLPUNSAVEDCONFIG";
    public static final String ACTION_SKILL_UNSAVED_VIEW_ID_WIDGET_FORMAT = "WIDGET";
    /**
     * User-facing refusal messages, one each for unsaved views, widgets and any other action that
     * is not supported.
     */
    public static final String ACTION_SKILL_UNSAVED_VIEW_TEXT_CONTENT = "This operation is currently not supported for unsaved views. Please try a different request or contact support for help.";
    public static final String ACTION_SKILL_UNSAVED_WIDGET_TEXT_CONTENT = "This operation is currently not supported for Widgets. Please try a different request or contact support for help.";
    public static final String ACTION_SKILL_ACTION_NOT_SUPPORTED = "This Operation is currently not supported. Please try a different request or contact support for help.";
    /**
     * "parentobjid" is all lowercase and must be read with that exact spelling.
     */
    public static final String ACTION_SKILL_JSON_KEY_IS_UNSAVED_VIEW = "isUnsavedView";
    public static final String ACTION_SKILL_JSON_KEY_PARENT_VIEW_ID = "parentobjid";
    /**
     * Keys that keep previous and current query details apart, along with the extracted output and
     * consolidated output.
     */
    public static final String ACTION_SKILL_PREVIOUS_QUERY_DETAILS = "previousQueryDetails";
    public static final String ACTION_SKILL_EXTRACTED_OUTPUT = "extractedOutput";
    public static final String ACTION_SKILL_CURRENT_FINAL_CONSOLIDATED_OUTPUT="currentFinalConsolidatedOutput";
    public static final String ACTION_SKILL_PREVIOUS_FINAL_CONSOLIDATED_OUTPUT="previousFinalConsolidatedOutput";
}
