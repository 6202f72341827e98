/*
 * Turns a natural-language query into an array of details, using the database details, the query
 * language, a time zone, an untyped userDetails object and the skill configuration.
 */
package com.zoho.nlp.raz.complexqueries1.extraction;

import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.TimeZone;

public interface ComplexQueryExtractor {

    ComplexQueryDetails[] extractComplexQueryDetails(
            String query,
            DBDetails dbDetails,
            Language queryLanguage,
            TimeZone timezone,
            Object userDetails,
            SkillConfiguration configuration
    );
}
