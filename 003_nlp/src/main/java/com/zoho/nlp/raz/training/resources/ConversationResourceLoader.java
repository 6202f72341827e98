/*
 * Turns an XML file of chats, each with a chat type and sample sentences, into training files for
 * a conversation model. loadTrainingResources runs only when the chitchatResponses parameter is
 * set. It resolves every file path against the training directory, loads a POS model if one is
 * configured, and loads the chitchat synonym dictionary. Then convertXMLFiles parses the XML once
 * and feeds the same chat array to three outputs: an entity-tagged sentence file, a file of
 * type-labelled normalized sentences, and a copy of the chats written through the base chitchat
 * Chats class.
 */
package com.zoho.nlp.raz.training.resources;

import com.zoho.nlp.conversation.chitchat.Chat;
import com.zoho.nlp.dictionary.DictionaryHandler;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.raz.conversation.ConvActionFinder;
import com.zoho.nlp.conversation.model.ConversationDictionary;
import com.zoho.nlp.raz.conversation.features.FeatureGeneratorUtil;
import com.zoho.nlp.resource.models.ModelLoader;
import com.zoho.nlp.resource.models.ModelLoaderDetails;
import com.zoho.nlp.resource.models.ModelLoaderProperties;
import com.zoho.nlp.training.TrainNLPModels;
import com.zoho.nlp.training.TrainingResourceLoader;
import com.zoho.nlp.util.NLPUtil;
import com.zoho.nlp.util.XMLUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXException;

public class ConversationResourceLoader extends TrainingResourceLoader {
    
    private void convertXMLFiles(String convRespWithSentXMLFile, String convRespXMLFile, String trainFile, String tasksNERTrainFile) throws JAXBException, SAXException, IOException {
        Object obj = XMLUtil.parseXMLToObject(convRespWithSentXMLFile, Chats.class);
        if(obj != null){
            Chats chats = (Chats) obj;
            // A missing chats element becomes an empty array, so both writers and the copy below
            // produce empty output instead of failing.
            ChatWithSentences orgChats[] = chats.getChats() != null ? chats.getChats() : new ChatWithSentences[0];
            writeToTaskNERTrainFile(orgChats, tasksNERTrainFile);
            writeToTrainFile(orgChats, trainFile);
            
            int tot = 0;
            if (orgChats != null) {
               tot = orgChats.length;
            }
            com.zoho.nlp.conversation.chitchat.Chats chatsCopy = new com.zoho.nlp.conversation.chitchat.Chats();
            Chat chatArrCopy[] = new Chat[tot];
            // The ChatWithSentences objects go into a Chat[] as they are, since they are
            // subclasses, so the base-class Chats container can hold them for writing.
            System.arraycopy(orgChats, 0, chatArrCopy, 0, tot);
            chatsCopy.setChats(chatArrCopy);
            XMLUtil.writeObjectToXML(chatsCopy, convRespXMLFile, com.zoho.nlp.conversation.chitchat.Chats.class);
        }
    }
    
    /**
     * Writes one line per sentence, and only for sentences that
     * FeatureGeneratorUtil.isSentenceAllowed rejects or that are flagged as false positives; the
     * file is overwritten, not appended.
     */
    private void writeToTaskNERTrainFile(ChatWithSentences[] chats, String trainFile) throws IOException {
        File dataFile = new File(trainFile);
        try (BufferedWriter br = new BufferedWriter(new FileWriter(dataFile, false))) {
            for (ChatWithSentences chat : chats) {
                for (ChatWithSentences.ChatSentence chatSentence : chat.getSentences()){
                    if(!FeatureGeneratorUtil.isSentenceAllowed(chatSentence.getSentence()) || chatSentence.getFalsePositive()){
                        // False positives are written untouched. Otherwise each marker is
                        // rewritten, e.g. "show {{TASK:open deals}}" becomes "show <START:TASK>
                        // open deals <END>". The lazy match converts two markers in one sentence
                        // separately.
                        String sentence = chatSentence.getFalsePositive() ? chatSentence.getSentence() : chatSentence.getSentence().replaceAll("\\{\\{(\\w+):(.*?)\\}\\}", "<START:$1> $2 <END>");
                        br.write(sentence);
                        br.write("\n");
                    }
                }
            }
        }
    }
    
    /**
     * Writes one line per sentence of every chat, as "chatType processedSentence", overwriting the
     * file; a chat with no sentences contributes nothing.
     */
    private void writeToTrainFile(ChatWithSentences[] chats, String trainFile) throws IOException {
        File dataFile = new File(trainFile);
        try (BufferedWriter br = new BufferedWriter(new FileWriter(dataFile, false))) {
            for (ChatWithSentences chat : chats) {
                for (ChatWithSentences.ChatSentence chatSentence : chat.getSentences()){
                    String sentence = chatSentence.getSentence().trim();
                    // Each marker collapses to its label, so "show {{TASK:open deals}}" becomes
                    // "show TASK".
                    sentence = sentence.replaceAll("\\{\\{(\\w+):(.*?)\\}\\}", "$1");
                    // Splitting on a space or a comma leaves empty tokens for ", ", e.g. "a, b"
                    // gives "a", "", "b", which join back as "a  b"; gerund updating and stemming
                    // then run on those tokens.
                    sentence = String.join(" ", NLPUtil.stemTokens(FeatureGeneratorUtil.updateGerund(sentence.split(" |,")), Boolean.FALSE));
                    String data = chat.getChatType() + " " + sentence;
                    String tokenizedData = getTokenizedString(data);
                    String[] tokens = tokenizedData.split(" |,");
                    String standardizedData = getStandardizedString(tokens);
                    // Collapses the runs of spaces left by empty tokens to single spaces, so each
                    // line ends up as space-separated tokens.
                    br.write(standardizedData.replaceAll(" {2,}", " "));
                    br.write("\n");
                }
            }
        }
    }
    
    /**
     * Maps tokens through the chitchat synonym dictionary for the current query language, then
     * lowercases each result unless isUpperCase holds for its getValue form. The dictionary must
     * already be loaded, which loadTrainingResources does before conversion.
     */
    private String getStandardizedString(String[] tokens) {
        StringJoiner sj = new StringJoiner(" ");
        String[] standardTokens = ConvActionFinder.getStandardizedTokens(tokens, ConversationDictionary.CONVERSATION_CHITCHAT_SYNONYM, NLPUtil.getQueryLanguage());
        for (String s : standardTokens) {
            String t = s;
            if (!FeatureGeneratorUtil.isUpperCase(FeatureGeneratorUtil.getValue(s))) {
                t = s.toLowerCase();
            }
            sj.add(t);
        }
        return sj.toString(); 
    }
    
    private String getTokenizedString(String data) {
        // Puts a space between a word character and a following ? or !, e.g. "hello?" becomes
        // "hello ?", so that they split as separate tokens; null is returned unchanged.
        return (data != null) ? data.replaceAll("(\\w)(\\?|\\!)", "$1 $2") : data; 
    }
    
    @Override
    public void loadTrainingResources() throws Exception{
        // Base resources are loaded first, so trainingParams, trainingDir and modelDir are
        // available to the steps below.
        super.loadTrainingResources();
        final String respKey = "chitchatResponses";
        final String respWithSentKey = "chitchatResponsesWithSentences";
        final String synonymsKey = "chitchatSynonyms";
        final String taskNER =  "taskEntitesTrainData";
        if (trainingParams.containsKey(respKey)) {
            String convRespXMLFileKey = getTrainingParam(respKey);
            // Only chitchatResponses is checked; the other keys are read as they are and their
            // values passed to getRelativePath.
            String convRespWithSentXMLFileKey = getTrainingParam(respWithSentKey);
            String synonymDictFileKey = getTrainingParam(synonymsKey);
            String taskNERTrainFileKey = getTrainingParam(taskNER);
            String relativeOpenNLPFormatFile = trainingParams.get("data");
            
            String convRespWithSentXMLFile = TrainNLPModels.getRelativePath(trainingDir, convRespWithSentXMLFileKey);
            String convRespXMLFile = TrainNLPModels.getRelativePath(trainingDir, convRespXMLFileKey);
            String openNLPFormatFile = TrainNLPModels.getRelativePath(trainingDir, relativeOpenNLPFormatFile);
            String synonymDictFile = TrainNLPModels.getRelativePath(trainingDir, synonymDictFileKey);
            String taskNERTrainFile =  TrainNLPModels.getRelativePath(trainingDir, taskNERTrainFileKey);
            
            loadPOSModel();
            
            // The dictionary is loaded under the same key, service and language that
            // getStandardizedString later looks up, so it has to come before convertXMLFiles.
            DictionaryHandler.loadDictionary(ConversationDictionary.CONVERSATION_CHITCHAT_SYNONYM, NLPUtil.getServiceName(), NLPUtil.getQueryLanguage(), synonymDictFile);
            
            convertXMLFiles(convRespWithSentXMLFile, convRespXMLFile, openNLPFormatFile, taskNERTrainFile);
        }
    }
    
    /**
     * Loads a POS model only when the posmodel parameter is set. Its path is resolved against
     * modelDir, not trainingDir, and it is registered as the single entry at index 0 for the
     * current service and query language.
     */
    protected void loadPOSModel() throws NLPException{
        if(trainingParams.containsKey("posmodel")){
            String pathToPOSModel = TrainNLPModels.getRelativePath(modelDir, getTrainingParam("posmodel"));
            Map<Integer, ModelLoaderDetails> indexVSFilePath = new HashMap<>();
            ModelLoaderDetails modelDetails = new ModelLoaderDetails(pathToPOSModel);
            indexVSFilePath.put(0, modelDetails);
            ModelLoaderProperties properties = new ModelLoaderProperties(indexVSFilePath, Boolean.TRUE);
            ModelLoader.loadPOSModels(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage(), properties);
        }
    }
}
