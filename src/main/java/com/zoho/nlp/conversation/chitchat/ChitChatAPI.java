/*
 * Finds the configured chit-chat entry for a chat type and language. On each lookup, the entries
 * for the language are loaded once from an XML file named by the CONV_CHITCHAT_RESPONSES loader
 * properties and cached in a static map keyed by language alone, so the service name counts only
 * on the first load for a language. getChat copies the matching entry into a new OngoingChat
 * carrying the given probability, or returns null.
 */
package com.zoho.nlp.conversation.chitchat;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.XMLUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

public class ChitChatAPI {

    private static Map<Language, List<Chat>> languageVsChats = Collections.synchronizedMap(new HashMap<>());

    public static OngoingChat getChat(String chatType, Language language) {
        // Probability 1 when the caller gives none.
        return getChat(chatType, 1d, language);
    }

    public static OngoingChat getChat(String chatType, Double probability, Language language) {
        OngoingChat result = null;
        try {
            // Loads chats for the current service from NLPUtil and for the language argument.
            // A load failure is only logged and the lookup still runs.
            loadChitChats(NLPUtil.getServiceName(), language);
        } catch (Exception e) {
            Logger.getLogger(ChitChatAPI.class.getName()).log(Level.SEVERE, "", e);
        }
        if (Objects.nonNull(languageVsChats.get(language))) {
            Chat aChat = new Chat(chatType, null, null, false);
            // indexOf relies on Chat.equals, so "GREETING" finds an entry typed "greeting"; a null
            // chatType never matches, leaving the result null.
            int index = languageVsChats.get(language).indexOf(aChat);
            if (index != -1) {
                Chat temp = languageVsChats.get(language).get(index);
                // The copy has no tokens or entities and shares the entry's responses array.
                result = new OngoingChat(null, null, temp.getChatType(), temp.getResponses(), temp.getResponseBuilder(), temp.getResetHistory());
                result.setProbability(probability);
            }
        }
        return result;
    }

    public static synchronized void loadChitChats(String serviceName, Language language) throws IOException, JAXBException, SAXException, NLPException {
        // A language whose loading is disabled, or whose file holds no chats, gets no entry, so
        // loading is tried again on every call.
        if (!languageVsChats.containsKey(language)) {
            FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties("CONV_CHITCHAT_RESPONSES", serviceName, language);
            if (loaderProperties.isLoadingEnabled()) {
                Objects.requireNonNull(loaderProperties.getFilePath());
                Object obj = XMLUtil.parseXMLToObject(loaderProperties.getFilePath(), Chats.class);
                Objects.requireNonNull(obj);
                Chats chatObjs = (Chats) obj;
                if (chatObjs.getChats() != null) {
                    languageVsChats.put(language, Arrays.asList(chatObjs.getChats()));
                }
            }
        }
    }
}
