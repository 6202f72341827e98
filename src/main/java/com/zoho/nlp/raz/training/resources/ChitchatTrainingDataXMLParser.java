/*
 * Reads a chitchat training XML into a Chats object of ChatWithSentences entries, and writes a
 * chitchat Chats object back out as a response-only XML. On the read path,
 * parseConversationResourceXML loads the document, parseChats builds one entry per chat element,
 * and getChatSentences collects each chat's example sentences. On the write path, objectToXML
 * builds the whole document as a string with generateXML, which escapes text through escapeXml,
 * and then hands it to writeXMLToFile. The tag and attribute name constants are shared by both
 * paths, so the XML that is written uses the same names the parser reads.
 */
package com.zoho.nlp.raz.training.resources;

import com.zoho.nlp.conversation.chitchat.Chat;
import com.zoho.nlp.raz.training.resources.ChatWithSentences.ChatSentence;
import com.zoho.nlp.util.XMLUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChitchatTrainingDataXMLParser
{
    public static final Logger LOGGER = Logger.getLogger(ChitchatTrainingDataXMLParser.class.getName());
    
    /**
     * Element and attribute names. Renaming one changes both the format that is parsed and the
     * format that is written.
     */
    private static final String CHAT_STRING = "chat";
    private static final String RESET_HISTORY_STRING = "resetHistory";
    private static final String CHAT_TYPE_STRING = "chatType";
    private static final String RESPONSE_BUILDER_STRING = "responseBuilder";
    private static final String RESPONSE_STRING = "response";
    private static final String SENTENCE_STRING = "sentence";
    private static final String FALSE_POSITIVE_STRING = "falsePositive";
    private static final String RESPONSES_STRING = "responses";
    private static final String ERROR_TYPE_STRING = "errorResponse";
    
    /**
     * Returns null when the path is null or when reading or parsing throws. The failure is only
     * logged, so callers must check for null.
     */
    public static Chats parseConversationResourceXML(String pathToXML)
    {
        if(pathToXML!=null)
        {
            File xmlFile = new File(pathToXML);
            try
            {
                // Any exception from loading, normalizing or walking the document falls to the
                // catch below and turns into a null result.
                Document doc = XMLUtil.getNormalizedDocument(xmlFile);
                Element rootElement = doc.getDocumentElement();
                List<ChatWithSentences> chats = parseChats(rootElement);
                // A file with no chat elements gives an empty array, not null, so the Chats object
                // is still returned.
                Chats chatsObj = new Chats(chats.toArray(new ChatWithSentences[0]));
                return chatsObj;
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE, "cannot parse conversation resource loader xml file", e);
            }
        }
        return null;
    }

    /**
     * Builds one ChatWithSentences for each element XMLUtil returns under the chat tag name,
     * keeping that order. A chat whose attributes are absent gets null for resetHistory and false
     * for errorType.
     */
    private static List<ChatWithSentences> parseChats(Element rootElement)
    {
        List<ChatWithSentences> chats = new ArrayList<>();
        
        Element[] elementArr = XMLUtil.getElementsFromTagName(rootElement, CHAT_STRING);
        for(Element chatElement : elementArr)
        {
            // resetHistory stays null when the attribute is absent. generateXML then writes a bare
            // <chat> instead of resetHistory="false".
            Boolean resetHistoryValue = null;
            String chatTypeValue = null;
            String responseBuilderValue = null;
            String[] responsesArr = null;
            boolean errorType = false;
            ChatSentence[] chatWithSentencesArr = null;
            Element[] responsesElement = XMLUtil.getElementsFromTagName(chatElement, RESPONSES_STRING);
            // Only the first <responses> element that carries errorResponse decides.
            // Boolean.valueOf gives true only for "true" in any case, and any other text gives
            // false.
            for(Element responses : responsesElement) {
            	if(responses.hasAttribute(ERROR_TYPE_STRING)) {
            		errorType = Boolean.valueOf(responses.getAttribute(ERROR_TYPE_STRING));
            		break;
            	}
            }
            if(chatElement.hasAttribute(RESET_HISTORY_STRING))
            {
                resetHistoryValue = Boolean.valueOf(chatElement.getAttribute(RESET_HISTORY_STRING));
            }
            // chatType and responseBuilder come from XMLUtil as single values, while response is
            // read as an array covering every response tag in the chat.
            chatTypeValue = XMLUtil.getTagValue(chatElement, CHAT_TYPE_STRING);
            responseBuilderValue = XMLUtil.getTagValue(chatElement, RESPONSE_BUILDER_STRING);
            responsesArr = XMLUtil.getTagValues(chatElement, RESPONSE_STRING);
            chatWithSentencesArr = getChatSentences(SENTENCE_STRING, chatElement).toArray(new ChatSentence[0]);
            ChatWithSentences chat = new ChatWithSentences();
            chat = new ChatWithSentences(chatTypeValue, responsesArr, errorType, responseBuilderValue, resetHistoryValue, chatWithSentencesArr);
            chats.add(chat);
        }
        return chats;
    }

    /**
     * Each element with the given tag becomes one ChatSentence in document order. For example,
     * <sentence falsePositive="TRUE">hi</sentence> gives (true, "hi").
     */
    private static List<ChatSentence> getChatSentences(String tagName, Element chatElement)
    {
        List<ChatSentence> chatSentencesList = new ArrayList<>();
        ChatSentence chatSentence;
        Element[] elementArr = XMLUtil.getElementsFromTagName(chatElement, tagName);
        for(Element chatSentenceElement : elementArr)
        {
            // A sentence without the falsePositive attribute counts as a normal example.
            Boolean falsePositiveValue = Boolean.FALSE;
            String sentence = null;
            if(chatSentenceElement.hasAttribute(FALSE_POSITIVE_STRING))
            {
                falsePositiveValue = Boolean.valueOf(chatSentenceElement.getAttribute(FALSE_POSITIVE_STRING));
            }
            // The text is kept untrimmed, and it includes text from any nested elements.
            sentence = chatSentenceElement.getTextContent();
            chatSentence = new ChatSentence(falsePositiveValue,sentence);
            chatSentencesList.add(chatSentence);
        }
        return chatSentencesList;
    }
    
    /**
     * The XML is fully built in memory before the file is opened, so an exception during
     * generation leaves the existing file unchanged.
     */
    public static void objectToXML(com.zoho.nlp.conversation.chitchat.Chats chatsObj,String xmlFile) {
    	String xml = generateXML(chatsObj);
        writeXMLToFile(xml,xmlFile);
    }
    
    /**
     * The output keeps chatType, responseBuilder and responses only; sentences are dropped.
     * responseBuilder is omitted when null, and errorResponse is written only when true.
     */
    private static String generateXML(com.zoho.nlp.conversation.chitchat.Chats chats) {
        StringBuilder sb = new StringBuilder();
        // The header and the four-space indentation are written as fixed text. Only element
        // content is escaped.
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
        sb.append("<!--$Id$-->\n");
        sb.append("<chats>\n");
        for (Chat chat : chats.getChats()) {
        	if(chat.getResetHistory() == null) {
        		sb.append("    <chat>\n");
        	}
        	else {
        		// Appending the Boolean writes the text true or false, which Boolean.valueOf reads
        		// back to the same value on a later parse.
        		sb.append("    <chat resetHistory=\"").append(chat.getResetHistory()).append("\">\n");
        	}
            // A null chatType is written as the literal text null, because StringBuilder appends a
            // null String that way.
            sb.append("        <chatType>").append(escapeXml(chat.getChatType())).append("</chatType>\n");
            if(chat.getResponseBuilder() != null) {
            	sb.append("        <responseBuilder>").append(escapeXml(chat.getResponseBuilder())).append("</responseBuilder>\n");
            }
            if(chat.getErrorType()) {
            	sb.append("        <responses errorResponse=\"true\">\n");
            }
            else {
            	sb.append("        <responses>\n");
            }
            // An empty responses array still writes an empty <responses></responses> pair.
            for (String response : chat.getResponses()) {
                sb.append("            <response>").append(escapeXml(response)).append("</response>\n");
            }
            sb.append("        </responses>\n");
            sb.append("    </chat>\n");
        }
        sb.append("</chats>\n");
        return sb.toString();
    }

    /**
     * Returns null for null input. Quotes are not escaped, which is fine for element text because
     * the output never puts these values inside attributes.
     */
    private static String escapeXml(String s) {
        if(s == null) {
            return null;
        }
        // The & replacement runs first so the entities added by the later replacements are not
        // escaped a second time, e.g. "a<b&c" becomes "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Overwrites the file. An IOException is logged and swallowed, so the caller is not told the
     * write failed.
     */
    private static void writeXMLToFile(String xml, String filePath)
    {
        // try-with-resources closes the writer even if write throws, and the IOException then
        // reaches the catch.
        try (FileWriter writer = new FileWriter(filePath))
        {
            writer.write(xml);
        }
        catch (IOException e)
        {
            LOGGER.log(Level.SEVERE, "cannot parse conversation resource loader xml file", e);
        }
    }
}
