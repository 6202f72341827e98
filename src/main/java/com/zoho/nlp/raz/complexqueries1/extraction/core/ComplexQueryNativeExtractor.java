/*
 * Returns a new empty CQStaticQueryDetails array on every call and ignores all of its inputs:
 * query, database details, language, time zone, service context and skill configuration. Callers
 * therefore get no complex query details from it.
 */
package com.zoho.nlp.raz.complexqueries1.extraction.core;

import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.complexqueries1.extraction.CQStaticQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryDetails;
import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryExtractor;

import java.util.TimeZone;

public class ComplexQueryNativeExtractor implements ComplexQueryExtractor {

    @Override
    public ComplexQueryDetails[] extractComplexQueryDetails(String query, DBDetails dbDetails, Language language, TimeZone timeZone,
                                                            Object serviceContext,
                                                            SkillConfiguration skillConfiguration) {
        // Returns a fresh zero-length array rather than null, so callers can loop over the result
        // without a null check.
        return new CQStaticQueryDetails[0];
    }
}
