/*
 * Builds settings chitchat responses. It takes the parent builder's interpretations and attaches
 * to each one a settings UI component that carries the ongoing chat's type, with triggerUI set. It
 * also resolves key spans typed TABLE, SYNONYM, COLUMN, PRIORITY or ID to the chat's own words. It
 * does this by mapping each entity type in the ongoing chat to the range of tokens it covers.
 */
package com.zoho.nlp.raz.conversation.chitchat.response;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.conversation.response.ConvInterpretation;
import com.zoho.nlp.raz.conversation.response.UIComponents.ZiaSettingsUIComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opennlp.tools.util.Span;

import org.json.JSONObject;

public class ZiaSettingsResponseBuilder extends ChitchatReponseBuilder{

	@Override
	public List<ConvInterpretation> getInterpretations()
	{
		List<ConvInterpretation> interpretations = super.getInterpretations();

        for (ConvInterpretation interpretation : interpretations)
        {
            // An exception for any single interpretation drops the whole list, and an empty list
            // is returned.
            try
            {
            	OngoingChat chat=getOngoingChat();
            	JSONObject ChatObject = new JSONObject();
            	JSONObject settings = new JSONObject();
                settings.put("type",chat.getChatType());
        		Map<String, String[]> entityVsValue =new HashMap<String, String[]>();
        		Span[] entities = chat.getEntities();
				String[] tokens = chat.getChatTokens();
				if(entities!=null) {
					Arrays.stream(entities).forEach(entity->{
						// copyOfRange treats the span end as exclusive, and a later span of the
						// same type replaces an earlier one in the map.
						String[] store =entityVsValue.put(entity.getType(), Arrays.copyOfRange(tokens, entity.getStart(), entity.getEnd()));
					});
				}
				ZiaSettingsUIComponent component = new ZiaSettingsUIComponent();
				component.setSettings(settings);
                interpretation.setUiComponent(component);
                interpretation.setTriggerUI(Boolean.TRUE);
            } catch(Exception e) {
                return new ArrayList<>();
            }

        }
        return interpretations;
	}
	/**
	 * Scans every entity's metadata for the first whose query equals the token exactly; null when
	 * qd is null or nothing matches.
	 */
	private MetaDataInfo getMetaDataInfo( String token,QueryDetails qd)
	{
	    if(qd != null)
	   {
		   return qd.stream().filter(e-> e.getMetaDataInformation() != null).flatMap(e-> Arrays.stream(e.getMetaDataInformation())).filter(m-> m.getQuery().equals(token)).findFirst().orElse(null);
	   }
	   return null;
	}
	
	@Override
	protected String[] getValueForKeys(Span[] keySpans)
	{
		try {
			Span[] entities = ongoingChat.getEntities();
			String[] tokens = ongoingChat.getChatTokens();
			// maps each entity type to the tokens it spans
			Map<String, String[]> entityVsValue =new HashMap<String, String[]>();
			if(entities!=null) {
				Arrays.stream(entities).forEach(entity->{
				String[] store =entityVsValue.put(entity.getType(), Arrays.copyOfRange(tokens, entity.getStart(), entity.getEnd()));
			});
		}
			List<String> values= new ArrayList<>();
			// One value is added per key span with a recognised type, in span order, and other
			// types add nothing. Example: spans TABLE then COLUMN, with table=[sales, data] and
			// column=[region], give ["sales data", "region"].
			Arrays.stream(keySpans).forEach(span->{
					if(span.getType().equals("TABLE")){
					values.add(concatStr(entityVsValue.get("table")));
					}
					if(span.getType().equals("SYNONYM")){
						values.add(concatStr(entityVsValue.get("synonym")));
						}
					if(span.getType().equals("COLUMN")){
						values.add(concatStr(entityVsValue.get("column")));
						}
					if(span.getType().equals("PRIORITY")){
						values.add(concatStr(entityVsValue.get("priority")));
						}
					if(span.getType().equals("ID")){
						values.add(concatStr(entityVsValue.get("ID")));
						}
			});
			return values.toArray(new String[values.size()]);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Appends a space after each value and trims the last one, so [a, b] gives "a b".
	 */
	public String concatStr (String[] values) {
		StringBuilder stringBuilder = new StringBuilder();
		for(String value:values) {
			stringBuilder.append(value).append(" ");
		}
		return stringBuilder.toString().trim();
	}
}
