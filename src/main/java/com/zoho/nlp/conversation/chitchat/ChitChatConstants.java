/*
 * Shared string keys and values for the chitchat module: chat-type names, the settings task names,
 * and the keys and action values placed in UI component (balloon) messages. Every member is static
 * and final, so the class holds no instance state.
 */
package com.zoho.nlp.conversation.chitchat;

import java.util.Arrays;
import java.util.List;

/**
 * Constants that required for ChitChat module.
 */

public class ChitChatConstants {

    public static final String ALL_REMOVED = "ALL_REMOVED";
    public static final String TO_EXPLAIN = "TO_EXPLAIN";
    public static final String HELLO_USER = "HELLO_USER";
    public static final String ABBREVIATION = "ABBREVIATION";
    public static final String NEW_QUESTION = "NEW_QUESTION";
    public static final String BYE = "BYE";
    /**
     * The value is "TOHELP", not the constant's name, so data matched against it must use that
     * spelling.
     */
    public static final String HELP_COMMANDS = "TOHELP";
    public static final String FAQ = "FAQ";
    public static final String EXCEPTION = "EXCEPTION";
    public static final String CHIT_CHAT = "CHIT_CHAT";

    //Task names
    public static final String[] TASK = {"add_tbl_synonym", "set_priority", "add_col_synonym", "set_col_priority"};
    /**
     * Fixed-size list view backed by TASK: add or remove throws UnsupportedOperationException, and
     * a write into the TASK array shows through the list.
     */
    public static final List<String> TASKSLIST = Arrays.asList(TASK);

    //keys for ballon message
    public static final String UI_COMPONENTS_ACTION = "action";//key
    public static final String UI_COMPONENTS_URL = "url";//key

    public static final String UI_COMPONENTS_ACTION_INSIGHTS = "ZIAInsights";//value
    public static final String UI_COMPONENTS_ACTION_INIT_CONV = "ZIAInitConv";//value
    public static final String UI_COMPONENTS_ACTION_HELP_COMMANDS = "ZIAHelpCommands";//value
    public static final String UI_COMPONENTS_ACTION_HELP_SEARCH = "ZIAHelpSearch";//value
    public static final String UI_COMPONENTS_ACTION_CLOSE_CONVERSATION = "ZIACloseConversation";
    public static final String UI_COMPONENTS_ACTION_SAVE_VIEW = "ZIASaveView";
    public static final String UI_COMPONENTS_ACTION_EXPORT_VIEW = "ZIAExportView";
    public static final String UI_COMPONENTS_ACTION_MOVE_VIEW = "ZIAMoveView";
    public static final String UI_COMPONENTS_ACTION_SHARE_VIEW = "ZIAShareView";
    public static final String UI_COMPONENTS_ACTION_CREATE_TABLE = "ZIACreateTable";
    public static final String UI_COMPONENTS_ACTION_ADD_SYNONYM = "ZIAAddSynonym";
    public static final String UI_COMPONENTS_ACTION_ADD_REPORT="ZIAAddReport";
    public static final String UI_COMPONENTS_ACTION_OPEN_VIEW="ZIAOpenView";
    public static final String UI_COMPONENTS_ACTION_LIST_VIEWS = "ZIAListViews";
    public static final String UI_COMPONENTS_ACTION_ZIA_SETTINGS = "ZIASettings";
    /**
     * Keys used inside the settings payload, alongside the ZIASettings action value above.
     */
    public static final String UI_COMPONENTS_ACTION_ZIA_SETTINGS_KEY = "settings";
    public static final String UI_COMPONENTS_ACTION_ZIA_SETTINGS_TYPE = "type";
    public static final String UI_COMPONENTS_ACTION_ZIA_SETTINGS_TABLENAME = "tablename";
    public static final String UI_COMPONENTS_ACTION_ZIA_SETTINGS_TABLE = "table";
    public static final String UI_COMPONENTS_ACTION_ZIA_SETTINGS_SYNONYMS = "synonyms";
    public static final String UI_COMPONENTS_ACTION_ZIA_SETTINGS_SYNONYM = "synonym";
    /**
     * Same string as TASK[0], so a check against either matches the same task name.
     */
    public static final String ZIA_SETTINGS_ADD_TBL_SYNONYM = "add_tbl_synonym";
}
