/*
 * Merges a follow-up question's QueryDetails into the previous turn's. The previous turn arrives
 * as a JSON "qd" array, with a serialized QD at index 0 and result metadata at index 1. Merging
 * runs only when that array is non-empty and the new query is not a reset word. Action tagging
 * runs before the whType, dimension, measure, criteria and report-type steps, and the token and
 * query fields are then rebuilt from the original tokens. A thread-local conversation is set for
 * each public call and cleared in finally on every path.
 */
package com.zoho.nlp.raz.conversation;

import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.raz.conversation.data.Conversation;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;
import com.zoho.nlp.raz.conversation.entityhandler.CriteriaHandler;
import com.zoho.nlp.raz.conversation.entityhandler.DimensionHandler;
import com.zoho.nlp.raz.conversation.entityhandler.MeasureHandler;
import com.zoho.nlp.raz.conversation.entityhandler.WhTypeHandler;
import com.zoho.nlp.raz.conversation.serializer.ConvSerializer;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationEngine {

	private static final Logger LOGGER = Logger.getLogger(ConversationEngine.class.getName());
	/**
	 * Set only by getFollowUpQueryDetails, so getPreviousConversationDetails on the same instance
	 * uses that conversation, or null if it has not run.
	 */
	private Conversation conversation;

	/**
	 * findActions must come first so current entities carry their actions before the handlers run;
	 * the merged result is prevQueryDetails.
	 */
	private static QueryDetails mergeQD(QueryDetails prevQueryDetails, QueryDetails currentQueryDetails ) {
		
		ConvActionFinder.findActions(prevQueryDetails, currentQueryDetails);
		new WhTypeHandler().processWhType(prevQueryDetails, currentQueryDetails);
		new DimensionHandler().processDimension(prevQueryDetails, currentQueryDetails);
		new MeasureHandler().processMeasure(prevQueryDetails, currentQueryDetails);
		CriteriaHandler.processCriteria(prevQueryDetails, currentQueryDetails);
		processReportTypes(prevQueryDetails, currentQueryDetails);
		return prevQueryDetails;
		
	}
	
	private static void processReportTypes(QueryDetails prevQueryDetails, QueryDetails currentQueryDetails) {
		
		if(currentQueryDetails != null) {
			String[] tokens = currentQueryDetails.getReportTypeTokens();
			if(tokens != null) {
				// Report type is replaced only when the follow-up names one; otherwise the
				// previous one stays.
				prevQueryDetails.setReportType(tokens);
			}					
		}
		
	}

	public QueryDetails getFollowUpQueryDetails(String queryJSON, QueryDetails currentQueryDetails, Long dbID,
			HttpServletRequest request) {
	
		conversation = new Conversation(currentQueryDetails, dbID, request);
		QueryDetails result = currentQueryDetails;
		try {

			JSONObject obj = new JSONObject(queryJSON);
			// A missing "qd" key or one serializing as "{}" means no previous turn, so the current
			// QD is returned unmerged.
			Boolean isEmpty = !obj.has("qd") || obj.get("qd").toString().equals("{}");
			if(!isEmpty && !isNewQuery(currentQueryDetails)) {
				
				ConversationThreadLocal.init(conversation);
				QueryDetails previousQD = getPrevQueryDetails(queryJSON);
				result = mergeQD(previousQD, currentQueryDetails);
				setTokensDetails(result);
				
			}
			
		} catch (Exception e) {
			
			LOGGER.log(Level.WARNING, "Exception occured in Conversation Engine ", e);
			// result may already be the merged QD if the failure came from setTokensDetails.
			return result;
			
		} finally {
			
			ConversationThreadLocal.cleanAll();
		}

		return result;

	}

	/**
	 * With null original tokens every query string becomes empty. Chunk tags are cleared, and
	 * standardized and stemmed tokens become the original tokens.
	 */
	private static void setTokensDetails(QueryDetails qd) {
		String query = new String();
	    if(qd.getOrgTokens() != null) {
	    	query = String.join(" ", qd.getOrgTokens());
	    }
		qd.setChunkTags(new Span[]{});
		qd.setStandardizedTokens(qd.getOrgTokens());
		qd.setStemmedTokens(qd.getOrgTokens());
		qd.setQuery(query);
		qd.setStandardizedQuery(query);
		qd.setUserQuery(query); 
		qd.setTokenQuery(query);
	}
	
	/**
	 * Handles unused spans by type. "sort" sets sort tokens on every previous measure, or on every
	 * previous dimension when there are none. "datefunction" adds a dimension with no borrowed
	 * span. "windowfunction" adds a measure only when previous measures exist. "function" adds a
	 * measure if previous measures exist, else a dimension. Null or other types are ignored.
	 */
	public static void processUnusedSpans(QueryDetails pqd, QueryDetails cqd) {

		Span[] unusedSpans = RAZConvUtil.getUnusedSpans(cqd);
		String[] allTokens = cqd.getOrgTokens();

		for (Span span : unusedSpans) {
			
			String[] tokens = Arrays.copyOfRange(allTokens, span.getStart(), span.getEnd());
			String[][] tokensArr = new String[][] { tokens };
			Span[] spans = new Span[] { span };
			String type = span.getType();
			// Read each iteration because addEntityToQD increments it, so every new entity gets a
			// fresh ID.
			int vacantID = cqd.getVacantID();
			QDMeasure[] prevMeasures = pqd.getMeasure();
			QDDimension[] prevDimensions = pqd.getDimension();
			
			if (type != null) {
				
				switch (type) {
				
					case "sort":
						
						if (prevMeasures.length > 0) {
							Arrays.stream(prevMeasures)
							.forEach(measure -> measure.setSortTokens(tokensArr));
						}else {
							Arrays.stream(prevDimensions)
							.forEach(dimension -> dimension.setSortTokens(tokensArr));
							}				
						 break;
						 
					case "datefunction":
						
						Consumer<QDEntityInfo> c =  (entity) -> ((QDDimension) entity).setFunctionTokens(tokens, type, span);
						addEntityToQD(cqd, null, new QDDimension(vacantID), c, span.getEnd());					
						break;
						
					case "windowfunction":
						
						if(prevMeasures.length > 0) {
							c = (entity) -> ((QDMeasure) entity).setWindowFunctionTokens(tokensArr, spans);
							addEntityToQD(cqd, prevMeasures, new QDMeasure(vacantID), c, span.getEnd());
						}
						break;
					
					case "function":
						
						if (prevMeasures.length > 0) {
							c = (entity) -> ((QDMeasure) entity).setFunctionTokens(tokensArr ,spans);
							addEntityToQD(cqd, prevMeasures, new QDMeasure(vacantID), c, span.getEnd());
						}else {
							c = (entity) -> ((QDDimension) entity).setFunctionTokens(tokens, type ,span);
							addEntityToQD(cqd, prevDimensions, new QDDimension(vacantID), c, span.getEnd());
							}
						break;
					
					default:
				}
			
			}
		}

	}

	/**
	 * The new entity borrows the span and tokens of the last previous entity: with previous
	 * measures [m1, m2], it takes m2's. Without previous entities both are null. The consumer sets
	 * function tokens first, then the span is added at indexToAdd, and the vacant ID is bumped
	 * after the entity joins the QD.
	 */
	private static QueryDetails addEntityToQD(QueryDetails qd, QDEntityInfo[] prevEntities, QDEntityInfo entity,
			Consumer<QDEntityInfo> c, int indexToAdd) {

		int totalPrevEntites = prevEntities != null ? prevEntities.length : 0;

		Span span = null;
		String[] tokens = null;

		if (totalPrevEntites > 0) {

			span = prevEntities[totalPrevEntites - 1].getSpan();
			tokens = prevEntities[totalPrevEntites - 1].getTokens();

		}
		c.accept(entity);
		new QDEntityAdder(qd, indexToAdd).addSpan(span, tokens, entity::setSpan);
		entity.setTokens(tokens);
		qd.addEntity(entity);
		qd.incrementVacantID();
		return qd;

	}

	private static QueryDetails getPrevQueryDetails(String request) {

		try {

			// Needs the thread-local conversation initialised by the caller.
			ConversationThreadLocal.getUserConversation().clearPrevResultMetaMap();
			JSONObject obj = new JSONObject(request);
			JSONObject qdJSON = ((JSONArray) obj.get("qd")).getJSONObject(0);
			QueryDetails prevQD = toQueryDetails(qdJSON.toString());
			JSONArray prevMeta = ((JSONArray) obj.get("qd")).getJSONArray(1);
			ConversationThreadLocal.getUserConversation().updatePrevResultMeta(prevMeta, prevQD);
			return prevQD;

		} catch (Exception e) {

			LOGGER.log(Level.WARNING, "Exception occured while building Previous QueryDetails", e);
			// On any parse failure the merge proceeds against an empty previous QD.
			return new QueryDetails();

		}
	    	
	
    }
	
	private static QueryDetails toQueryDetails(String queryDetailsStr) {

		QueryDetails qd = (QueryDetails) SerializationUtils.toPOJO(queryDetailsStr, QueryDetails.class, ConvSerializer.getMapper());
		return qd != null ? qd : new QueryDetails();

	}
	
	/**
	 * True for no tokens or a query equal, ignoring case, to "newq" or "clear"; example: ["Clear"]
	 * gives true, skipping the merge.
	 */
	private static boolean isNewQuery(QueryDetails currentQueryDetails) {
		
		String[] orgTokens = currentQueryDetails != null ? currentQueryDetails.getOrgTokens() : new String[] {};
		Span[] spans = currentQueryDetails != null ? currentQueryDetails.getNERTags() : new Span[] {};
	    String query = orgTokens.length > 0 ? String.join(" ", orgTokens) : "";
	    return (query.equals("") || query.equalsIgnoreCase("newq") || query.equalsIgnoreCase("clear"));
	}
	
	
	public JSONArray getPreviousConversationDetails(RAZQuery[] queries) {
		
		try {
			
			ConversationThreadLocal.init(conversation);
			JSONArray prevConvDetails = PostConversationHandler.getPreviousConversationDetails(queries);
			return prevConvDetails;
			
		} catch(Exception e) {
			
			LOGGER.log(Level.INFO , "Failed To Load Previous Conversion Details" , e);
	    	
	    } finally {
	    	
	         ConversationThreadLocal.cleanAll();
	         
	    }    
		// Reached only if setting up the thread-local throws, since the static call logs its own
		// failures.
		return new JSONArray();
		
	}

}
