/*
 * Turns named-entity spans and group spans over a tokenised query into one DateCriteria.
 * extractDateCriteria walks each group span and collects the named entities inside it. A group
 * holding start/end range markers goes to GroupRangeHandler and any other group to
 * SimpleGroupHandler, and a single DateCriteria is threaded through every call. Once all groups
 * are done, each individual date and each range end is checked field by field, with -1 meaning
 * unset. A single bad value turns the whole result into null; otherwise duplicates are removed
 * before returning.
 */
package com.zoho.nlp.translation.translator.date;

import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.datastructure.date.DateRangeCriteria;
import com.zoho.nlp.translation.translator.date.handler.DateTimeHandlerConstants;
import com.zoho.nlp.translation.translator.date.handler.GroupRangeHandler;
import com.zoho.nlp.translation.translator.date.handler.SimpleGroupHandler;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class ExtractTemporalQueryDetails extends AbstractDateTimeTranslator {

	private static final Logger LOGGER = Logger.getLogger(ExtractTemporalQueryDetails.class.getName());

	/**
	 * Copies each named-entity span lying wholly inside a group span, labelled by that group's
	 * 1-based index, so an entity inside the second group becomes "group2"; an entity inside two
	 * groups is copied twice.
	 */
	private Span[] getRefinedGroupSpans(Span[] namedEntitySpans, Span[] groupSpans) {

		ArrayList<Span> refinedGroupSpan = new ArrayList<Span>();

		for (int i = 0; i < namedEntitySpans.length; i++) {

			Span nerSpan = namedEntitySpans[i];

			for (int j = 0; j < groupSpans.length; j++) {

				Span groupSpan = groupSpans[j];

				if (nerSpan.getStart() >= groupSpan.getStart() && nerSpan.getEnd() <= groupSpan.getEnd()) {
					refinedGroupSpan.add(new Span(nerSpan.getStart(), nerSpan.getEnd(), "group" + (j + 1)));
				}

			}

		}

		return refinedGroupSpan.toArray(new Span[refinedGroupSpan.size()]);

	}

	/**
	 * True as soon as one span carries any of the four range markers; an empty array gives false.
	 */
	private Boolean areRangeSpanspPresent(Span[] namedEntitySpans) {

		for (int i = 0; i < namedEntitySpans.length; i++) {
			String spanType = namedEntitySpans[i].getType();
			if (spanType.equals("startinclude") || spanType.equals("startdontinclude") || spanType.equals("endinclude")
					|| spanType.equals("enddontinclude")) {
				return true;
			}
		}

		return false;
	}

	public DateCriteria extractDateCriteria(Span[] namedEntitySpans, Span[] groupSpans, String[] tokens) {
		Span[] commonSpans = new Span[0];
		DateCriteria dateCriteria = new DateCriteria();
		NLPTracer.startMethodAction("ExtractTemporalQueryDetails.extract", new StringTrace(Arrays.toString(tokens)));

		// The map is built once from all named entities and passed unchanged to every handler
		// call.
		TreeMap<Integer, Span> dateNamedEntitiesMap = createMap(namedEntitySpans);

		for (int i = 0; i < groupSpans.length; i++) {

			// Each group is handled alone, with only the named entities it holds.
			Span[] nerSpanForGroup = getNERSpansForGroupSpan(namedEntitySpans, groupSpans[i]);

			// The empty catch swallows an exception from either handler, and the loop moves on to
			// the next group with whatever dateCriteria holds at that point.
			try {
				if (areRangeSpanspPresent(nerSpanForGroup)) {
					// The "start", "end" or "commongroup" list may be absent;
					// extractRangeDateCriteria turns a missing one into an empty array.
					HashMap<String, ArrayList<Span>> rangeTypeWiseSpans = TranslatorsUtil.getRangeSpans(nerSpanForGroup);

					// Both handlers receive the criteria built so far and return them with this
					// group's dates added.
					dateCriteria = extractRangeDateCriteria(rangeTypeWiseSpans.get("start"), rangeTypeWiseSpans.get("end"), tokens,
							dateNamedEntitiesMap, rangeTypeWiseSpans.get("commongroup"), dateCriteria);

				} else {
					// Individual-date groups are always given an empty common-span array here.
					dateCriteria = extractIndvDateCriteria(nerSpanForGroup, tokens, dateNamedEntitiesMap,
							commonSpans, dateCriteria);

				}
			} catch (Exception ex) {
			}
		}
		// One out-of-range date anywhere rejects the whole query with null, before duplicates are
		// removed.
		if (!validDateCriteria(dateCriteria)) {
			return null;
		}
		dateCriteria.removeDuplicatesIfAny();

		NLPTracer.endMethodAction("ExtractTemporalQueryDetails.extract", new StringTrace(Arrays.toString(tokens)));
		return dateCriteria;
	}
	
	
	/**
	 * A field holding -1 is treated as unset and passes its range check.
	 */
	private Boolean validDateIndvCriteria(DateIndvCriteria dateIndvCriteria) {
		
		boolean result = true;
		Calendar cal = Calendar.getInstance();
		
		int year = dateIndvCriteria.getYear();
		int month = dateIndvCriteria.getMonth();
		int day = dateIndvCriteria.getDay();
		int hour = dateIndvCriteria.getHour();
		int minute = dateIndvCriteria.getMinute();
		int second = dateIndvCriteria.getSecond();
		
		//If all the values are default then the criteria is not valid
		if (year == -1 && month == -1 && day == -1 && hour == -1 && minute == -1 && second == -1) {
			return false;
		}
		
		//If year is sent as -1 then fill it up with the current year.
		if (year == -1) {
			// The filled year only feeds the February leap-year check below; other months take
			// their length from cal, which keeps the current year.
			year = cal.get(Calendar.YEAR);
		}
		//year should not be 0 as such a year has no meaning and can cause confusion with default -1 value
		if (year == 0) {
			return false;
		}
		//if year is lesser then -1 or greater then 9999 it is out of range.
		//-1 is a default value so no problem with that
		if (year < -1 || year > 9999)
		{
			return false;
		}
		
		//similarly month range is from -1 to 12. -1 being default, 0 is invalid
		if (month == 0 || month < -1 || month > 12) {
			return false;
		}
		
		//day range is from -1 to the month's last day. -1 being default, 0 is invalid
		if (day == 0 || day < -1) {
			return false;
		}
		
		if (day != 0 && day >= -1) {
			//Get lastday of the month
			int maxDayOfMonth = 0;
			// With no month given, the day is checked against the current month's length, so day
			// 31 fails when run in April.
			if (month != -1) {
				if (month == 2) {
					// February allows 29 in leap years: divisible by 4, except centuries not divisible by 400.
					if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
						maxDayOfMonth = 29;
					}
					else {
						maxDayOfMonth = 28;
					}
				}
				else {
					//start from the first day so that setting the month does not roll over
					cal.set(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.MONTH, month - 1);
					maxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);	
				}
			}
			else {
				//use the current month's last day
				maxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH); 
			}
			// Day -1 always passes here, since every month has at least 28 days.
			if (day > maxDayOfMonth) {
				return false;
			}
		}
		
		// Time fields allow -1 for unset, plus hour 0 to 23 and minute and second 0 to 59.
		if (hour < -1 || hour > 23) {
			return false;
		}
		
		if  (minute < -1 || minute > 59) {
			return false;
		}
		
		if (second < -1 || second > 59) {
			return false;
		}
		
		return result;
		
	}
	
	/**
	 * Checks every individual date and both ends of each range; a null range end is skipped, so a
	 * range with only a start or only an end can pass.
	 */
	private Boolean validDateCriteria(DateCriteria dateCriteria) {
		
		boolean result = true;
		DateIndvCriteria[] dateIndvCriteriaArr = dateCriteria.getIndvDateCriteria();
		
		for(DateIndvCriteria singleDateIndvCriteria : dateIndvCriteriaArr) {
			if (!validDateIndvCriteria(singleDateIndvCriteria)) {
				return false;
			}
		}
		
		DateRangeCriteria[] dateRangeCriteriaArr = dateCriteria.getDateRangeCriteria();
		
		for(DateRangeCriteria startDateRangeCriteria : dateRangeCriteriaArr) {
			DateIndvCriteria startDateIndvCriteria = startDateRangeCriteria.getStartDate();
			DateIndvCriteria endDateIndvCriteria = startDateRangeCriteria.getEndDate();
			
			if (startDateIndvCriteria != null) {
				if (!validDateIndvCriteria(startDateIndvCriteria)) {
					return false;
				}
			}
			
			if (endDateIndvCriteria != null) {
				if (!validDateIndvCriteria(endDateIndvCriteria)) {
					return false;
				}
			}
		}
		
		return result;
	}

	/**
	 * If any named entity has a type from RANGE_NER, groups come back unchanged. Otherwise the
	 * first group's type decides, because isGroup1 is never reset once set. When that type is in
	 * ALLOWEDGROUPSFORAPPLYINGRULE, every group is relabelled "group1" with its start and end
	 * kept. When it is not, or there are no groups, nothing changes.
	 */
	private Span[] applyRulesOnGroups(Span[] namedEntities, Span[] groups) {

		Boolean isNERRange=false;
		for(int i=0;i<namedEntities.length;i++) {
			for(int j=0;j<DateTimeHandlerConstants.RANGE_NER.length;j++) {
				if(namedEntities[i].getType().equals(DateTimeHandlerConstants.RANGE_NER[j])) {
					isNERRange=true;
					break;
				}
			}
		}
		if(!isNERRange) {
			Boolean isGroup1=false;
			for(int i=0;i<groups.length;i++) {
				for(int j=0;j<DateTimeHandlerConstants.ALLOWEDGROUPSFORAPPLYINGRULE.length;j++) {
					if(groups[i].getType().equals(DateTimeHandlerConstants.ALLOWEDGROUPSFORAPPLYINGRULE[j])) {
						isGroup1=true;
						break;
					}
				}
				if(!isGroup1) {
					break;
				}
			}
			if(isGroup1) {
				ArrayList<Span> ruleAppliedGroups=new ArrayList<Span>();
				for(int i=0;i<groups.length;i++) {
					Span groupSpan=new Span(groups[i].getStart(), groups[i].getEnd(), "group1");
					ruleAppliedGroups.add(groupSpan);
				}
				groups=new Span[ruleAppliedGroups.size()];
				groups=ruleAppliedGroups.toArray(new Span[ruleAppliedGroups.size()]);
			}
			return groups;
		}
		return groups;
	}
	
	/**
	 * The handler builds its own DateCriteria; only its range criteria, plugin format and
	 * standard-date entries are copied into the caller's dateCriteria.
	 */
	private DateCriteria extractRangeDateCriteria(ArrayList<Span> startIndvGroupSpanContents, ArrayList<Span> endIndvGroupSpanContents, String[] tokens, TreeMap namedEntitiesMap, ArrayList<Span> commonGroup, DateCriteria dateCriteria) {
		NLPTracer.addMessageAction("ExtractTemporalQueryDetails.extractRangeDateCriteria", new StringTrace("processing RangeDate"));
		GroupRangeHandler rangeDateHandler = new GroupRangeHandler();
		Span[] startSpans = new Span[0];
		// Missing start, end or common lists become empty arrays, so the handler never sees null.
		// The handler's range is added to dateCriteria.
		if (startIndvGroupSpanContents != null) {
			startSpans = startIndvGroupSpanContents.toArray(new Span[startIndvGroupSpanContents.size()]);
		}
		Span[] endSpans = new Span[0];
		if (endIndvGroupSpanContents != null) {
			endSpans = endIndvGroupSpanContents.toArray(new Span[endIndvGroupSpanContents.size()]);
		}
		Span[] commonSpans = new Span[0];
		if (commonGroup != null) {
			commonSpans = commonGroup.toArray(new Span[commonGroup.size()]);
		}
		DateCriteria rangeCriteria = rangeDateHandler.extractRangeDate(startSpans, endSpans,tokens, commonSpans, namedEntitiesMap );
		dateCriteria.addDateRangeCriteria(rangeCriteria.getDateRangeCriteria());
		dateCriteria.addPluginFormat(rangeCriteria.getPluginFormat());
		// An existing key in dateCriteria is overwritten by the range handler's value.
		for (String key : rangeCriteria.getStdDateCriteria().keySet()) {
			dateCriteria.getStdDateCriteria().put(key, rangeCriteria.getStdDateCriteria().get(key));
		}
		return dateCriteria;
	}

	/**
	 * Unlike the range path, the handler adds to dateCriteria itself, and its return value is what
	 * the caller keeps.
	 */
	private DateCriteria extractIndvDateCriteria(Span[] indvGroupSpans, String[] tokens, TreeMap namedEntitiesMap, Span[] commonGroup, DateCriteria dateCriteria) {
		NLPTracer.addMessageAction("ExtractTemporalQueryDetails.extractIndvDateCriteria", new StringTrace("processing IndividualDate"));
		SimpleGroupHandler indvDateHandler = new SimpleGroupHandler();
		return indvDateHandler.extractIndvDate(indvGroupSpans, tokens, commonGroup, namedEntitiesMap, dateCriteria);
	}
	
	/**
	 * Returns getNerSpans of the "group1" spans, or an empty map when there is no "group1" key.
	 */
	private HashMap<String, Span[]> addIndvGroupToRangeGroup(HashMap<String, Span[]> simpleDateGroupSpanTypes, TreeMap namedEntitiesMap) {
		if (simpleDateGroupSpanTypes.containsKey("group1")) {
			return getNerSpans(simpleDateGroupSpanTypes.get("group1"), namedEntitiesMap);
		}
		return new HashMap<String, Span[]>();
	}

	/**
	 * True when the map holds any key listed in DATE_RANGE_GROUP.
	 */
	private Boolean isGroupRange(HashMap<String, Span[]> simpleDateGroupSpanTypes) {

		for(String dateRangeType : DateTimeHandlerConstants.DATE_RANGE_GROUP) {
			if (simpleDateGroupSpanTypes.containsKey(dateRangeType)) {
				return true;
			}
		}
		return false;
	}
}
