/*
 * Produces auto-suggestions for a follow-up conversational query by folding the previous query's
 * recognized tokens into the request JSON. The public getSuggestions asks the JSON handler for
 * previous query details, turns them into a token array stored under "ceqt", and runs a
 * conversation-aware interpreter whose metadata holder gets the cluster found in those tokens. If
 * that pass yields no suggestions and no predicted words, it reruns with a plain core engine and
 * the previous tokens placed before the current "eqt". The JSON handler is created lazily from the
 * first query and reused afterwards. isCreateReportCall is unboxed during each call, so it needs a
 * value first; otherwise the exception is caught by the public overload, which returns the query
 * unchanged.
 */
package com.zoho.nlp.raz.conversation.autosuggestion;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.autosuggestion.ASEngineAPI;
import com.zoho.nlp.autosuggestion.ASEngineAPIFactory;
import com.zoho.nlp.autosuggestion.datastructure.ASMetaDataHolder;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.dbdetails.ClusterDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.phrasepredictor.PhrasePredictor;
import com.zoho.nlp.phrasepredictor.markov.MarkovPhrasePredictor;
import com.zoho.nlp.raz.RAZCoreImpl;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.RAZPhrasePredictor;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.ndfa.RAZNDFAPhrasePredictor;
import com.zoho.nlp.raz.conversation.ConvCoreEngine;
import com.zoho.nlp.raz.conversation.ConvNERInterpreter;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.autosuggestion.predictor.markov.ConvMarkovPhrasePredictor;
import com.zoho.nlp.raz.conversation.autosuggestion.predictor.markov.ConvPhrasePredictor;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.raz.engine.RAZASEngine;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvASEngine extends RAZASEngine{

	/**
	 * When true, picks the NDFA-capable phrase predictor, replaces the original entered tokens
	 * with an empty array, and skips clearing suggestions for an empty query.
	 */
	private Boolean isCreateReportCall;
	
	public Boolean getIsCreateReportCall() {
		return isCreateReportCall;
	}

	public void setIsCreateReportCall(Boolean isCreateReportCall) {
		this.isCreateReportCall = isCreateReportCall;
	}
	
	public static final Logger LOGGER = Logger.getLogger(ConvASEngine.class.getName());
	
	/**
	 * Built from the first query JSON this instance sees and shared with every interpreter created
	 * here.
	 */
	private ASJSONHandlerInterface aSJSONHandler = null;

	public ConvASEngine(DBDetails dBDetails) {
		super(dBDetails);
	}

	/**
	 * Any exception from the pipeline is logged and the untouched queryJSON is returned; a null
	 * result from the pipeline is passed through as is.
	 */
	@Override
	public String getSuggestions(String queryJSON, Object serviceContext) throws JSONException, Exception {
		if(aSJSONHandler == null) {
			ASEngineAPI aSEngineAPI = ASEngineAPIFactory.getASEngineAPIImpl();
			aSJSONHandler = aSEngineAPI.getASJSONHandlerFactory().getInstance(queryJSON);  	
		}
		String finalJSON = queryJSON;
		try {
			finalJSON = getSuggestions(queryJSON);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Failed to Get Conversation Suggestion",e);
	    }
		return finalJSON;
	}

	/**
	 * finalJSON is only assigned inside the "ceqt" branch, so the result is null when no previous
	 * query details are found and the input carries no "ceqt".
	 */
	private String getSuggestions(String queryJSON) throws JSONException, Exception {
		if(aSJSONHandler == null) {
			ASEngineAPI aSEngineAPI = ASEngineAPIFactory.getASEngineAPIImpl();
			aSJSONHandler = aSEngineAPI.getASJSONHandlerFactory().getInstance(queryJSON);  	
		}
		String finalJSON = null;

		JSONObject qJSON = new JSONObject(queryJSON);
		RAZQueryDetails qd = null;
		
		ConvASJSONHandler convASJSONHandler = new ConvASJSONHandler(aSJSONHandler);
		String qdString = convASJSONHandler.getQueryDetails(queryJSON);
		if(qdString != null && !qdString.isEmpty()) {
			qJSON.put("qd",new JSONObject(qdString));
			// Previous details are parsed from the augmented JSON, so "qd" has to be put in first.
			qd = RAZConversation.getPrevQueryDetails(qJSON.toString(), dbDetails);
			JSONArray convEqt = getConvEqt(qd, aSJSONHandler, dbDetails);
			
			qJSON.put("ceqt",convEqt);
			queryJSON = qJSON.toString();
		}
		ASMetaDataHolder asMeta = new ASMetaDataHolder(dbDetails);
		Boolean enableNDFA = isCreateReportCall;
		PhrasePredictor phrasePredictor = getPhrasePredictor(enableNDFA);
		// The NER interpreter receives qd, which stays null when the handler returned no details.
		NLPCoreAPI nLPCoreAPI = new RAZCoreImpl(new ConvNERInterpreter(qd));
		AggregateNamedEntityRecognizer aggregateNER = new AggregateNamedEntityRecognizer(nLPCoreAPI);
		ConvASInterpreter asInterpreter = new ConvASInterpreter(phrasePredictor,new ConvCoreEngine(aggregateNER), aSJSONHandler);
		if(qJSON.has("ceqt")) {
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_ISCONVERSATION", true);
			asInterpreter.setConvQueryDetails(qd);
			// Registers a holder built from the previous tokens alone, so the interpreter can
			// consult the prior turn separately from the combined query.
			updatePrevConvMeta(asInterpreter, new ASMetaDataHolder(dbDetails), queryJSON);
			ASMetaDataHolder aSMetaDataHolder = new ASMetaDataHolder(dbDetails);
			// Adds the cluster resolved from the conversation tokens to this holder's DB details
			// before suggestions are computed.
			updateASMeta(aSMetaDataHolder, getConvTokens(qJSON));
			JSONObject asJSON = getSuggestions(queryJSON, asInterpreter, aSMetaDataHolder);
			JSONObject suggestions = getSuggestionFromASJSON(asJSON);
			String origEqtString  = aSJSONHandler.getEQT(asJSON.toString());
			JSONArray origEqt = null;
			if(origEqtString != null && !origEqtString.isEmpty()) {
				origEqt = new JSONArray(origEqtString);
			}
			// Fallback: with neither suggestions nor predicted words, previous tokens are
			// prepended to the current ones and a plain, non-NDFA run replaces asJSON.
			if(suggestions.keySet().isEmpty() && (phrasePredictor.getPredictedWords() == null || phrasePredictor.getPredictedWords().isEmpty())) {
				queryJSON = appendPrevConvDetails(queryJSON);
				asJSON = getSuggestions(queryJSON, new ASMetaDataHolder(dbDetails), false);
			}
			// Original tokens are kept only for non-create-report calls that produced some;
			// otherwise an empty array is written back.
			origEqt = !isCreateReportCall && origEqt != null ? origEqt :new JSONArray();
			// An empty "eq" with an empty or absent "peq" clears both "sug" and "pc", so nothing
			// is suggested before the user types.
			if(!isCreateReportCall && qJSON.has("eq") && qJSON.getString("eq").trim().isEmpty() && (!qJSON.has("peq") || qJSON.getString("peq").trim().isEmpty())) {
				asJSON.put("sug", new JSONObject());
				asJSON.put("pc", new JSONArray());
			}
			asJSON = new JSONObject(aSJSONHandler.updateEnterQuery(asJSON.toString(),origEqt.toString()));
			finalJSON = asJSON.toString();
		}
		return finalJSON;
	}

	/**
	 * True gives the predictor combining Markov and NDFA prediction; false gives the conversation
	 * Markov predictor.
	 */
	private PhrasePredictor getPhrasePredictor(Boolean enableNDFA) {
		if(enableNDFA) {
			return new RAZPhrasePredictor(enableNDFA, new MarkovPhrasePredictor(),new RAZNDFAPhrasePredictor());
		}
		return new ConvPhrasePredictor(enableNDFA, new ConvMarkovPhrasePredictor()); 
	}

	private JSONArray getConvEqt(RAZQueryDetails qd, ASJSONHandlerInterface aSJSONHandlerInterface,
			DBDetails dBDetails) throws Exception {
		JSONArray convEqt;
		// No previous details or no sentence yields an empty token array, which still makes "ceqt"
		// present.
		if(qd == null || qd.getSentence() == null) {
			return new JSONArray();
		}
		Map<Span, MetaDataInfo[]> mp = ConvUtil.getSpanVsMetas(qd);
		// Spans without metadata are dropped so only spans with resolved metas become tokens.
		mp.entrySet().removeIf(e -> e.getValue() == null || e.getValue().length == 0);
		convEqt = RAZConversation.getEQT(mp, aSJSONHandlerInterface, qd.getNERTags(), qd.getSentence().getTokensAfterTokenization(),dBDetails);
		return convEqt;
	}

	private JSONObject getSuggestions(String queryJSON, ASMetaDataHolder asMeta, Boolean enableNDFA) throws Exception {
		// Uses a plain NLPCoreEngine, without the conversation NER used in the main pass.
		ASInterpreter asInterpreter = new ConvASInterpreter(getPhrasePredictor(enableNDFA), new NLPCoreEngine(),aSJSONHandler);
		return getSuggestions(queryJSON, asInterpreter, asMeta);
	}

	private JSONObject getSuggestions(String queryJSON, ASInterpreter asInterpreter,ASMetaDataHolder asMeta)
			throws Exception {
		ASQueryDetails aSQueryDetails = asInterpreter.getASJSONHandler().getASQueryDetails(queryJSON, false,false,false,dbDetails);
		asMeta.setASQueryDetails(aSQueryDetails);
		String finalJSON = asInterpreter.getSuggestions(asMeta, true, true, null, null, 0);
		return new JSONObject(finalJSON);
	}

	private JSONObject getSuggestionFromASJSON(JSONObject asJSON) {
		try {
			return asJSON.has("sug") ? asJSON.getJSONObject("sug") : new JSONObject();
		}catch(Exception ex) {
			return new JSONObject();
		}
	}

	private String appendPrevConvDetails(String queryJSON) {
		JSONObject jsonObject = new JSONObject(queryJSON);
		// Previous tokens come first: ceqt [A,B] and eqt [C] become [A,B,C].
		JSONArray currentTokensJSONArr = jsonObject.has("eqt") ? jsonObject.getJSONArray("eqt") : new JSONArray();
		JSONArray convTokensJSONArr = getConvTokens(jsonObject);
		for(Object obj:currentTokensJSONArr) {
			convTokensJSONArr.put(obj);
		}
		jsonObject = updateEqt(jsonObject, convTokensJSONArr);
		return jsonObject.toString();
	}
	
	/**
	 * replaceAll treats from as a regex; runs of spaces are then collapsed to one. Throws if "eqt"
	 * is missing.
	 */
	private static JSONObject updateToken(JSONObject jObj,String from,String to) {
		JSONArray arr = jObj.getJSONArray("eqt");
		if(arr != null && arr.length()>0) {
			for(int i=0;i<arr.length();i++) {
				JSONObject obj = arr.getJSONObject(i);
				String s = obj.getString("tv");
				obj.put("tv",s.replaceAll(from, to).replaceAll(" +", " "));
			}
		}
		return updateEqt(jObj,arr);
	}
	
	private static JSONObject updateMinusToken(JSONObject jObj) {
		// Matches a space then "-", or a leading "-" with an optional following character, and
		// writes the lowercased Action.REMOVE text in its place: "a -b" becomes "a <action> b",
		// and "-b" becomes "<action> b" because group 3 restores the consumed character.
		return updateToken(jObj,"(( )-|^-(\\S)?)","$2"+Action.REMOVE.toString().toLowerCase()+" $3");
	}
	
	@SuppressWarnings("unused")
	private static JSONObject updateRemoveToken(JSONObject jObj) {
		return updateToken(jObj,Action.REMOVE.toString().toLowerCase(),"-");
	}
	
	/**
	 * Any failure, such as a missing "eqt", returns the input string unchanged.
	 */
	public static String getUpdatedQueryJSONStr(String objStr) {
		try {
			JSONObject jObj = new JSONObject(objStr);
			return updateMinusToken(jObj).toString();
		}catch(Exception e) {
			return objStr;
		}
	}
	
	/**
	 * "eq" and "sugaf" both get the token "tv" values joined with no separator, so each token must
	 * hold its own spacing: "sales " and "by region" give "sales by region".
	 */
	public static JSONObject updateEqt(JSONObject jObj,JSONArray eqt) {
		String convStr = "";
		for(Object obj:eqt) {
			convStr+= ((JSONObject)obj).getString("tv");
		}
		jObj.put("eq", convStr);
		jObj.put("eqt", eqt);
		jObj.put("sugaf", convStr);
		return jObj;
	}

	private static JSONArray getConvTokens(JSONObject obj) {
		// Reparsing from the string gives a fresh array, so appending to it leaves the stored
		// "ceqt" untouched.
		return obj.has("ceqt") ? new JSONArray(obj.getJSONArray("ceqt").toString()) : new JSONArray();
	}

	private String updatePrevConvMeta(ConvASInterpreter asInterpreter,ASMetaDataHolder aSMetaDataHolder, String queryString) throws Exception {
		JSONObject obj = new JSONObject(queryString);
		JSONArray convTokensJSONArr = getConvTokens(obj);
		// With "ceqt" removed and "eqt" set to the previous tokens, the parsed query details
		// describe the prior turn only.
		obj.remove("ceqt");
		updateEqt(obj,convTokensJSONArr);
		ASQueryDetails asQueryDetails = asInterpreter.getASJSONHandler().getASQueryDetails(obj.toString(), false,false,false,dbDetails);
		aSMetaDataHolder.setASQueryDetails(asQueryDetails);
		asInterpreter.setPrevConvMetaDataHolder(aSMetaDataHolder);
		return obj.toString();
	}

	private void updateASMeta(ASMetaDataHolder aSMetaDataHolder,JSONArray convTokensJSONArr) {
		// If no token carries a "cid", the cluster id passed on is null.
		Long[] ids = getIds(convTokensJSONArr,dbDetails);
		ClusterDetails clusterDetails = new ClusterDetails(ids[RAZConstants.CLUSTER_ID_INDEX]);
		aSMetaDataHolder.getdBDetails().addClusterDetails(clusterDetails);
	}

	private Long[] getIds(JSONArray asJSONArray,DBDetails dBDetails) {
		// Sized to hold indices up to SYNONYM_ID_INDEX; only the cluster and table slots are
		// filled.
		Long[] ids = new Long[RAZConstants.SYNONYM_ID_INDEX+1];
		for(Object obj:asJSONArray) {
			JSONObject jsonObj = (JSONObject)obj;
			if(jsonObj.has("cid") && jsonObj.getJSONArray("cid").length() > 0) {
				String columnJSON = jsonObj.getJSONArray("cid").getString(0);
				// The first "cid" entry is split on "_" and read by position; the first token that
				// supplies a value fills each slot, and later tokens are ignored.
				String[] virtualColumnIDs = columnJSON.split("_");
				Long clstrID = RAZASUtil.getOriginalID(dBDetails,Long.parseLong(virtualColumnIDs[RAZConstants.CLUSTER_ID_INDEX]));
				Long tblID = RAZASUtil.getOriginalID(dBDetails,Long.parseLong(virtualColumnIDs[RAZConstants.TABLE_ID_INDEX]));
				ids[RAZConstants.CLUSTER_ID_INDEX] =ids[RAZConstants.CLUSTER_ID_INDEX] == null ? clstrID : ids[RAZConstants.CLUSTER_ID_INDEX];
				ids[RAZConstants.TABLE_ID_INDEX] = ids[RAZConstants.TABLE_ID_INDEX] == null ? tblID : ids[RAZConstants.TABLE_ID_INDEX];
			}
		}
		return ids;
	} 

	@Override
	public Integer getNumberOfOutputsLimit() {
		return RAZConstants.RAZ_OUTPUTS_LIMIT;
	}

}
