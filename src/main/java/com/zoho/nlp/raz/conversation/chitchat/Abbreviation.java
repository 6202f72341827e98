/*
 * Maps a fixed set of abbreviation names to their full-form text and answers two queries over
 * them: whether a token exactly equals a constant name, and which full form a token sequence
 * spells out.
 */
package com.zoho.nlp.raz.conversation.chitchat;

public enum Abbreviation {
    ZIA("Zoho's AI assistant for business."),
    RAZ("Reporting Assistant of Zoho"),
    ZOHO("Operating System for Business"),
    BI("Business intelligence"),
    ZOHO_ANALYTICS("Zoho Analytics is a self-service BI, reporting and analytics software"),
    ;

    private String fullForm;

    Abbreviation(String fullform) {
        this.fullForm = fullform;
    }

    public String getFullForm() {
        return fullForm;
    }
    /**
     * The comparison is exact and case-sensitive against each constant's name, so "bi" is not
     * found while "BI" is.
     */
    public static boolean contains(String token) {

        for (Abbreviation a : Abbreviation.values()) {
            if (a.toString().equals(token)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Tokens are joined with underscores and upper-cased, so {"bi"} becomes "BI" and returns its
     * full form; null tokens or a joined name with no matching constant (valueOf throws, and the
     * exception is swallowed) return an empty string.
     */
    public static String getFullForm(String[] tokens) {
        String response = "";
        if(tokens!=null) {
            try{
                response=Abbreviation.valueOf(String.join("_", tokens).toUpperCase()).getFullForm();
            }
            catch (Exception e){
                // unknown abbreviation: respond with an empty string
            }
        }
        return response;
    }
}
