/*
 * Turns a chitchat XML file whose chats carry example sentences into three outputs: an
 * entity-tagged training file, a classifier training file and a chat-only XML copy.
 * loadTrainingResources drives this, and only when the training params contain
 * "chitchatResponses". It resolves the file paths, loads the POS model and the chitchat synonym
 * dictionary, then calls convertXMLFiles. convertXMLFiles feeds the parsed chats to both writers
 * before writing the XML copy. The dictionary must be loaded before convertXMLFiles, because
 * getStandardizedString looks tokens up in it while writing the classifier file.
 */
package com.zoho.nlp.raz.training.resources;

import com.zoho.nlp.conversation.chitchat.Chat;
import com.zoho.nlp.conversation.model.ConvActionFinder;
import com.zoho.nlp.conversation.model.ConversationDictionary;
import com.zoho.nlp.raz.conversation.features.FeatureGeneratorUtil;
import com.zoho.nlp.dictionary.DictionaryHandler;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.raz.training.resources.ChatWithSentences.ChatSentence;
import com.zoho.nlp.resource.models.ModelLoader;
import com.zoho.nlp.resource.models.ModelLoaderDetails;
import com.zoho.nlp.resource.models.ModelLoaderProperties;
import com.zoho.nlp.training.TrainNLPModels;
import com.zoho.nlp.training.TrainingResourceLoader;
import com.zoho.nlp.util.NLPUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

import org.xml.sax.SAXException;

public class ConversationResourceLoader extends TrainingResourceLoader
{
    /**
     * Nothing is written when the parser returns null; a parsed file with no chats still creates
     * both training files, empty, and an XML copy with an empty chat array.
     */
    private void convertXMLFiles(String convRespWithSentXMLFile, String convRespXMLFile, String trainFile, String tasksNERTrainFile) throws SAXException, IOException
    {
        Object obj = ChitchatTrainingDataXMLParser.parseConversationResourceXML(convRespWithSentXMLFile);
        if(obj != null)
        {
        	Chats chats = (Chats)obj;
        	ChatWithSentences[] orgChats = chats.getChats() != null ? chats.getChats() : new ChatWithSentences[0];
            writeToTaskNERTrainFile(orgChats, tasksNERTrainFile);
        	writeToTrainFile(orgChats, trainFile);
        	int tot = orgChats != null ? orgChats.length : 0;
        	// The chats are copied element by element into a Chat array so the chitchat Chats
        	// container can hold them for XML output.
        	com.zoho.nlp.conversation.chitchat.Chats chatsCopy = new com.zoho.nlp.conversation.chitchat.Chats();
        	Chat[] chatArrCopy = new Chat[tot];
        	System.arraycopy(orgChats, 0, chatArrCopy, 0, tot);
        	chatsCopy.setChats(chatArrCopy);
        	ChitchatTrainingDataXMLParser.objectToXML(chatsCopy, convRespXMLFile);
        }
    }

    /**
     * The file is overwritten, not appended to, on every run.
     */
    private void writeToTaskNERTrainFile(ChatWithSentences[] chats, String trainFile) throws IOException
    {
    	File dataFile = new File(trainFile);
    	try(BufferedWriter br = new BufferedWriter(new FileWriter(dataFile, false))) {
    		for(ChatWithSentences chat : chats)
    		{
    			for(ChatSentence chatSentence : chat.getSentences())
    			{
    				// Only sentences that fail isSentenceAllowed or are marked false positive are
    				// written here; every other sentence goes only to the classifier file.
    				if(!FeatureGeneratorUtil.isSentenceAllowed(chatSentence.getSentence()) || chatSentence.getFalsePositive())
    				{
    					// False positives are written as they are; others turn each {{type:text}}
    					// marker into tagged form, e.g. "book {{date:next friday}}" becomes "book
    					// <START:date> next friday <END>", and the lazy match keeps two markers on
    					// one line apart.
    					String sentence =  chatSentence.getFalsePositive() ? chatSentence.getSentence()
    							: chatSentence.getSentence().replaceAll("\\{\\{(\\w+):(.*?)\\}\\}", "<START:$1> $2 <END>");
						br.write(sentence);
						br.write("\n");
    				}
    			}
    		}
    	}
    }
    /**
     * Writes one line per sentence, headed by the chat type, e.g. a sentence "hi there?" in a chat
     * of type greet gives roughly "greet hi there ?" after stemming and synonym standardizing; the
     * file is overwritten on every run.
     */
    private void writeToTrainFile(ChatWithSentences[] chats, String trainFile) throws IOException
    {
        File dataFile = new File(trainFile);
        try (BufferedWriter br = new BufferedWriter(new FileWriter(dataFile, false)))
        {
            for (ChatWithSentences chat : chats)
            {
                for (ChatSentence chatSentence : chat.getSentences())
                {
                	String sentence = chatSentence.getSentence().trim();
                	// Each entity marker collapses to its type name, e.g. "remind me
                	// {{date:tomorrow}}" becomes "remind me date", so the classifier sees the
                	// entity kind rather than its value.
                	sentence = sentence.replaceAll("\\{\\{(\\w+):(.*?)\\}\\}", "$1");
                	sentence = String.join(" ",
                				NLPUtil.stemTokens(FeatureGeneratorUtil.updateGerund(sentence.split(" |,")),Boolean.FALSE));
                	String data = new StringBuilder().append(chat.getChatType()).append(" ").append(sentence).toString();
                	// Tokenizing happens after the chat type is prepended, so punctuation
                	// splitting and standardizing also apply to that first token.
                	String tokenizedData = getTokenizedString(data);
                	String tokens[] = tokenizedData.split(" |,");
                    String standardizedData = getStandardizedString(tokens);
                    // Splitting on both space and comma can leave empty tokens, which join into
                    // double spaces; this collapses them to one.
                    br.write(standardizedData.replaceAll(" {2,}", " "));
                    br.write("\n");
                   
                }
            }
        }
    }

	/**
	 * Tokens are mapped through the chitchat synonym dictionary for the query language, then each
	 * is lower-cased unless its getValue form is upper case, so such tokens keep their case.
	 */
	private String getStandardizedString(String[] tokens) {
		 StringJoiner sj = new StringJoiner(" ");
		    String[] standardTokens =ConvActionFinder.getStandardizedTokens(tokens, ConversationDictionary.CONVERSATION_CHITCHAT_SYNONYM,
	        		NLPUtil.getQueryLanguage());
		    	for(String s:standardTokens) {
		    		String t=s;
		    		if(!FeatureGeneratorUtil.isUpperCase(FeatureGeneratorUtil.getValue(s))) {
		    			t=s.toLowerCase();
		    		}
		    		sj.add(t);
		    	}
		    return sj.toString();
	}

	/**
	 * Puts a space between a word character and a following "?" or "!", e.g. "hi?" becomes "hi ?";
	 * null input returns null.
	 */
	private String getTokenizedString(String data) {
		 return data != null ? data.replaceAll("(\\w)(\\?|\\!)", "$1 $2") : data;
	}

    @Override
    public void loadTrainingResources() throws Exception {
        super.loadTrainingResources();
        String respKey = "chitchatResponses";
        String respWithSentKey = "chitchatResponsesWithSentences";
        String synonymsKey = "chitchatSynonyms";
        String taskNER = "taskEntitesTrainData";

        if (trainingParams.containsKey(respKey)) {
            String convRespXMLFileKey = getTrainingParam(respKey);
            String convRespWithSentXMLFileKey = getTrainingParam(respWithSentKey);
            String synonymDictFileKey = getTrainingParam(synonymsKey);
            String taskNERTrainFileKey=getTrainingParam(taskNER);

            // The "data" param names the classifier training file, which receives the output of
            // writeToTrainFile.
            String relativeOpenNLPFormatFile = trainingParams.get("data");
            
            String convRespWithSentXMLFile = TrainNLPModels.getRelativePath(trainingDir, convRespWithSentXMLFileKey);
            String convRespXMLFile = TrainNLPModels.getRelativePath(trainingDir, convRespXMLFileKey);
            String openNLPFormatFile = TrainNLPModels.getRelativePath(trainingDir, relativeOpenNLPFormatFile);
            String synonymDictFile = TrainNLPModels.getRelativePath(trainingDir, synonymDictFileKey);
            String taskNERTrainFile=TrainNLPModels.getRelativePath(trainingDir, taskNERTrainFileKey);
            loadPOSModel();
            DictionaryHandler.loadDictionary(ConversationDictionary.CONVERSATION_CHITCHAT_SYNONYM, NLPUtil.getServiceName(),
                    NLPUtil.getQueryLanguage(), synonymDictFile);
           convertXMLFiles(convRespWithSentXMLFile, convRespXMLFile, openNLPFormatFile,taskNERTrainFile);
        }
    }
    
    /**
     * Does nothing without a "posmodel" param; otherwise it registers that single model at index 0
     * for the current service and query language.
     */
    protected void loadPOSModel() throws NLPException
    {
        if (trainingParams.containsKey("posmodel")) {
            String pathToPOSModel = TrainNLPModels.getRelativePath(modelDir, getTrainingParam("posmodel"));
            Map<Integer, ModelLoaderDetails> indexVSFilePath = new HashMap<Integer, ModelLoaderDetails>();
            ModelLoaderDetails modelDetails = new ModelLoaderDetails(pathToPOSModel);
            indexVSFilePath.put(0, modelDetails);
            ModelLoaderProperties properties = new ModelLoaderProperties(indexVSFilePath, Boolean.TRUE);
            ModelLoader.loadPOSModels(NLPUtil.getServiceName(), NLPUtil.getQueryLanguage(), properties);
        }
    }
}
