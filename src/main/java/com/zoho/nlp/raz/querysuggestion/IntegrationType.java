package com.zoho.nlp.raz.querysuggestion;

/**
 * The integration a data model comes from; NONE for a plain workspace.
 */
public enum IntegrationType {
    NONE,
    ZOHO_CRM,
    ZOHO_PROJECTS
}
