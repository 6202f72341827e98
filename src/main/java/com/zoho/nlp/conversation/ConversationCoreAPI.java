/*
 * Declares the conversation-side core API: skill detection for a message, access to conversation
 * details, query details and an ASEngine per database, stats updates, and paired methods that
 * convert metadata, entity-resolution info, function-call arrays and span types to stored forms
 * and back. Except for the span-type pair, every conversion takes DBDetails.
 */
package com.zoho.nlp.conversation;

import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.ASEngine;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QueryDetails;

import org.json.JSONArray;

public interface ConversationCoreAPI extends NLPCoreAPI {

    /**
     * Takes a SkillDetails along with the message and returns one. NLPException is the only
     * checked exception declared anywhere in this interface, so implementations of the other
     * methods cannot throw checked exceptions.
     */
    SkillDetails getSkillDetails(String message, SkillDetails skillDetails, ActionSkillMatchesHandler actionSkillMatchesHandler, Language lang, DBDetails dbDetails, Object configProp, SkillConfiguration config)
            throws NLPException;

    public ConversationDetails getConversationDetails();

    /**
     * Jackson's NamedType pairs a class with a type name, the form used to register polymorphic
     * subtypes.
     */
    NamedType[] getSerializableQDNamedTypesArr();

    public ASEngine getASEngineImpl(DBDetails dbDetails);

    void updateStats(DBDetails dbDetails);

    String serializeMetaDataInfo (DBDetails dbDetails, MetaDataInfo metaDataInfo);
    String serializeResolveInfo(DBDetails dbDetails, EntityResolvedInformation resolveInfo);
    /**
     * Two metadata readers take a String parameter named tableAndColumnName, so choose between
     * them by method name, not by parameter name.
     */
    MetaDataInfo deSerializeMetaDataInfo (DBDetails dbDetails, String tableAndColumnName);
    EntityResolvedInformation deSerializeResolveInformation(DBDetails dbDetails, String resolveInfo);
    MetaDataInfo deSerializeMetaDataInfoUsingTableAndColumnName(DBDetails dbDetails, String tableAndColumnName);


    /**
     * Span types travel as boxed Integer and String, so either direction can pass null.
     */
    public Integer serializeSpanType( String spanType );
    public String deSerializeSpanType ( Integer spanType );


    QueryDetails getQueryDetails(String message, DBDetails dbDetails);
    String serializeFunctionCallInformation(DBDetails dbDetails, JSONArray functionCallInformation);
    JSONArray deSerializeFunctionCall(DBDetails dbDetails, String functionCall);

}
