/*
 * Holds shared string constants for chitchat handling: response-category keys, the settings task
 * names, and the keys and action names used in UI component payloads.
 */
package com.zoho.nlp.raz.conversation.chitchat;

import java.util.Arrays;
import java.util.List;

public class ChitChatConstants {
    /**
     * Each category key equals its own name except HELP_COMMANDS, whose value is "TOHELP", so code
     * matching on the value must use that string.
     */
    public static final String ALL_REMOVED = "ALL_REMOVED",
            TO_EXPLAIN = "TO_EXPLAIN",
            HELLO_USER = "HELLO_USER",
            ABBREVIATION = "ABBREVIATION",
            NEW_QUESTION = "NEW_QUESTION",
            HELP_COMMANDS = "TOHELP",
            FAQ = "FAQ",
            EXCEPTION = "EXCEPTION";
    /**
     * TASKSLIST is the Arrays.asList view over this array, so both hold the same four names in the
     * same order; the list is fixed-size, and any write into TASK also shows through it.
     */
    public static final String[] TASK = new String[]{"add_tbl_synonym", "set_priority", "add_col_synonym", "set_col_priority"};
    public static final List<String> TASKSLIST = Arrays.asList(TASK);

    // UI_COMPONENTS
    public static final String UI_COMPONENTS_ACTION = "action";
    public static final String UI_COMPONENTS_URL = "url";
    /**
     * Action names placed under the UI_COMPONENTS_ACTION key to tell the client which component to
     * open.
     */
    public static final String UI_COMPONENTS_ACTION_INSIGHTS = "ZIAInsights",
            UI_COMPONENTS_ACTION_INIT_CONV = "ZIAInitConv",
            UI_COMPONENTS_ACTION_HELP_COMMANDS = "ZIAHelpCommands",
            UI_COMPONENTS_ACTION_HELP_SEARCH = "ZIAHelpSearch",
            UI_COMPONENTS_ACTION_CLOSE_CONVERSATION = "ZIACloseConversation",
            UI_COMPONENTS_ACTION_ZIA_SETTINGS = "ZIASettings";
    /**
     * Keys for a settings action payload; ZIA_SETTINGS_ADD_TBL_SYNONYM repeats the first TASK
     * entry so both refer to the same task.
     */
    public static final String UI_COMPONENTS_ACTION_ZIA_SETTINGS_KEY = "settings",
            UI_COMPONENTS_ACTION_ZIA_SETTINGS_TYPE = "type",
            UI_COMPONENTS_ACTION_ZIA_SETTINGS_TABLENAME = "tablename",
            UI_COMPONENTS_ACTION_ZIA_SETTINGS_TABLE = "table",
            UI_COMPONENTS_ACTION_ZIA_SETTINGS_SYNONYMS = "synonyms",
            UI_COMPONENTS_ACTION_ZIA_SETTINGS_SYNONYM = "synonym",
            ZIA_SETTINGS_ADD_TBL_SYNONYM = "add_tbl_synonym";

}
