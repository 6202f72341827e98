package com.zoho.nlp.conversation.skills.action.guidedconversation;

import com.zoho.nlp.conversation.modules.ActionDetails;
import com.zoho.nlp.conversation.modules.KeyDetails;
import com.zoho.nlp.conversation.modules.ModuleDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.util.NLPUtil;

import java.util.List;
import java.util.Map;

/**
 * Gives the actions and module keys of the conversation module configurations the guided
 * conversation templates their guided_conversation_id names. The templates of the service and
 * language are loaded first when they are not loaded yet.
 */
public class GuidedConversationPopulator {

	/**
	 * An id without a loaded template leaves that action or key without a guided conversation.
	 */
	public static void populateGuidedConversation(List<ActionDetails> actionDetailsList, String serviceName, Language language) {
		String modelKey = NLPUtil.getModelKey(serviceName, language);
		if (!GuidedConversationTemplatesLoader.MODELKEY_VS_TEMPLATES.containsKey(modelKey)) {
			GuidedConversationTemplatesLoader.loadGuidedConversationTemplates(serviceName, language);
		}
		Map<String, GuidedConversation> templates = GuidedConversationTemplatesLoader.MODELKEY_VS_TEMPLATES.get(modelKey);
		if (templates == null) {
			return;
		}
		for (ActionDetails actionDetails : actionDetailsList) {
			if (actionDetails.getGuidedConversationId() != null) {
				actionDetails.setGuidedConversation(templates.get(actionDetails.getGuidedConversationId()));
			}
			if (actionDetails.getModuleDetailsArr() == null) {
				continue;
			}
			for (ModuleDetails moduleDetails : actionDetails.getModuleDetailsArr()) {
				if (moduleDetails.getModuleKeys() == null) {
					continue;
				}
				for (KeyDetails keyDetails : moduleDetails.getModuleKeys()) {
					if (keyDetails.getGuidedConversationId() != null) {
						keyDetails.setGuidedConversation(templates.get(keyDetails.getGuidedConversationId()));
					}
				}
			}
		}
	}
}
