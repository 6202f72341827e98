/*
 * Merges a follow-up question's string value criteria into the previous query details, using the
 * inherited add, remove and replace steps. Two criteria count as the same for adding and replacing
 * when they filter the same column or have identical sub-holders. The column check uses either the
 * first column metadata of each criterion or a lookup of both first values among the data of the
 * user's database. After the inherited replacement, replace runs once more with an empty previous
 * array.
 */
package com.zoho.nlp.raz.conversation.entityhandler.criteriahandler;

import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;
import com.zoho.nlp.raz.conversation.entityhandler.CriteriaHandler;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.MetaDataInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class StringCriteriaHandler extends CriteriaHandler {
	public static final Logger LOGGER = Logger.getLogger(StringCriteriaHandler.class.getName());

	@Override
	public RAZQueryDetails processIndvCriterias(RAZQueryDetails pqd, List<QDCriteria> prevCriterias,
			List<QDCriteria> currCriterias) {
		int index = RAZConvUtil.getFirstMeasureSpan(pqd.getNERTags()).getEnd();
		QDEntityAdder adder = new QDEntityAdder(pqd, index);
		if (prevCriterias == null || prevCriterias.isEmpty()) {
			prevCriterias = new ArrayList<>();
		}
		addEntities(prevCriterias, currCriterias, adder);
		removeEntities(prevCriterias, currCriterias, new QDEntityRemover(pqd));
		// Unlike the numeric handler, there is no direct replace call here, because the
		// replaceEntities override makes it.
		if (currCriterias.size() > 0) {
			replaceEntities(pqd, prevCriterias, currCriterias);
		}
		return pqd;
	}

	@Override
	protected void replaceEntities(QueryDetails qd, List<? extends QDEntityInfo> prevCriterias,
			List<? extends QDEntityInfo> currCriterias) {

		super.replaceEntities(qd, prevCriterias, currCriterias);

		if (currCriterias.size() > 0) {
			// The empty previous array passes only the current criteria to replace.
			replace(qd, new QDEntityInfo[] {}, currCriterias.toArray(new QDEntityInfo[currCriterias.size()]));
		}

	}

	@Override
	protected Boolean isEntitiesEqualToReplace(QDEntityInfo prev, QDEntityInfo curr) {
		// Either test is enough, so two different values from one column still count as the same
		// criterion.
		return isSameMeta((QDCriteria) prev, (QDCriteria) curr) || isSameQDSubholders(((QDCriteria) prev), (QDCriteria) curr);
	}

	@Override
	protected Boolean isEntitiesEqualToAdd(QDEntityInfo prev, QDEntityInfo curr) {
		return isEntitiesEqualToReplace(prev, curr);
	}

	/**
	 * The two tests are ORed. Only the first sub-holder's user tokens and the first metadata entry
	 * of each criterion are compared.
	 */
	private Boolean isSameMeta(QDCriteria prev, QDCriteria curr) {
		Boolean result = false;
		if (prev != null && curr != null) {
			if (!RAZConvUtil.isEmpty(prev.getQDCriteriaSubHolders())
					&& !RAZConvUtil.isEmpty(curr.getQDCriteriaSubHolders()))
				result = isCriteriasFromSameColumn(prev.getQDCriteriaSubHolders()[0].getUserTokens(),
						curr.getQDCriteriaSubHolders()[0].getUserTokens());
			MetaDataInfo[] prevMetas = prev.getDataMetaDataInformation();
			MetaDataInfo[] currMetas = curr.getDataMetaDataInformation();
			if (Objects.nonNull(prevMetas) && Objects.nonNull(currMetas) && prevMetas.length > 0
					&& currMetas.length > 0)
				result = result | Objects.equals(prevMetas[0].getColumnID(), currMetas[0].getColumnID());
		}
		return result;
	}

	private Boolean isCriteriasFromSameColumn(String[] t1, String[] t2) {
		return this.getMatchedColumns(t1, t2).size() > 0;
	}

	/**
	 * Returns the matches for x that have some match for y with both the same column ID and the
	 * same table ID. For example, two city names both found in one table's city column give a
	 * non-empty set.
	 */
	private Set<DBDataMatch> getMatchedColumns(String[] t1, String[] t2) {
		String x = String.join(" ", t1);
		String y = String.join(" ", t2);
		// Reads the conversation from a thread local, so this must run on the thread that set it.
		DBDetails dbDetails = ConversationThreadLocal.getUserConversation().getDbDetails();
		ColumnDataAPIInterface columnDataAPI = ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails);
		DBDataMatch[] xDataMatchs = columnDataAPI.getDataMatches(dbDetails, x);
		DBDataMatch[] yDataMatchs = columnDataAPI.getDataMatches(dbDetails, y);

		return Arrays.asList(xDataMatchs).stream().filter(xDataMatch -> {
			return Arrays.asList(yDataMatchs).stream().filter(yDataMatch -> {
				IDHolder yIDHolder = yDataMatch.getIDHolder();
				IDHolder xIDHolder = xDataMatch.getIDHolder();
				return Objects.equals(yIDHolder.getColumnID(), xIDHolder.getColumnID())
						&& Objects.equals(xIDHolder.getTableID(), yIDHolder.getTableID());
			}).findFirst().isPresent();
		}).collect(Collectors.toSet());
	}

	/**
	 * True only when neither criterion has tokens and both sub-holder arrays have the same length
	 * with equal standardized tokens at each position. If either criterion has tokens, or the
	 * lengths differ, the result is false.
	 */
	private Boolean isSameQDSubholders(QDCriteria prev, QDCriteria curr) {
		Boolean flag = false;
		if (prev.getTokens() == null && curr.getTokens() == null) {
			flag = true;
			QDCriteriaSubHolder[] prevSH = prev.getQDCriteriaSubHolders();
			QDCriteriaSubHolder[] currSH = curr.getQDCriteriaSubHolders();
			if (prevSH != null && currSH != null && prevSH.length == currSH.length) {
				for (int i = 0; i < prevSH.length; i++) {
					if (!Arrays.equals(prevSH[i].getStandardizedTokens(), currSH[i].getStandardizedTokens())) {
						flag = false;
						break;
					}
				}
			} else {
				flag = false;
			}
		}
		return flag;
	}

}
