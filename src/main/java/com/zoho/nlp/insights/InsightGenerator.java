/*
 * Drives one insight run. A factory picks a category generator from the parent meta, and the
 * finders of every category are queued on one executor. The insights it returns are gathered into
 * a QueryInsights, which rankInsights can then replace with a ranked version. getQueryInsights
 * returns null until generateInsights succeeds. A failure during generation is logged and
 * swallowed, leaving any earlier result in place.
 */
package com.zoho.nlp.insights;

import com.zoho.nlp.insights.category.InsightCategoryGenerator;
import com.zoho.nlp.insights.category.InsightCategoryGeneratorFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightExecutor;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.ranker.InsightsRanker;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsightGenerator 
{

	protected final DBProp dbProp;
	/**
	 * Set by the generators of the current engine (descriptive, diagnostic), null otherwise.
	 */
	protected InsightsTracer insightsTracer;
	protected Insights insights;
	/**
	 * Assigned only when the private generateInsights returns, and replaced by rankInsights, so a
	 * thrown exception leaves it unchanged.
	 */
	private QueryInsights queryInsights;




	private static final Logger LOGGER = Logger.getLogger(InsightGenerator.class.getName());

	/**
	 * All four sets are filled once in the static block below.
	 */
	public static final Set<Datatype> PRIORITY_SCALAR_MEA_DATATYPES= new HashSet<>();
	/**
	 * Nothing in this class adds to this set, so it starts empty.
	 */
	public static final Set<Datatype> RESTRICTED_SCALAR_MEA_DATATYPES= new HashSet<>();
	public static final Set<Datatype> PRIORITY_NON_DATE_DIM_DATATYPES =new HashSet<>();
	public static final Set<Datatype> PRIORITY_DATE_DIM_DATATYPES=new HashSet<>();

	static
	{
		//MEASURES
		PRIORITY_SCALAR_MEA_DATATYPES.add(Datatype.CURRENCY);
		PRIORITY_SCALAR_MEA_DATATYPES.add(Datatype.POSITIVE_NUMBER);
		PRIORITY_SCALAR_MEA_DATATYPES.add(Datatype.DECIMAL_NUMBER);
		PRIORITY_SCALAR_MEA_DATATYPES.add(Datatype.TEMPERATURE);
		PRIORITY_SCALAR_MEA_DATATYPES.add(Datatype.SEMI_AGGREGATIVE);

		//DIMENSIONS
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.ENUM);
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.COUNTRY);
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.CONTINENT);
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.COUNTY);
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.STATE_PROVINCE);
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.CITY_TOWN);
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.GEO);
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.ORG);
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.PERSON);
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.NAME);
		PRIORITY_NON_DATE_DIM_DATATYPES.add(Datatype.PLAIN);
		// Date-like types from YEAR through DATE go into their own set, apart from the other
		// dimension types.
		PRIORITY_DATE_DIM_DATATYPES.add(Datatype.YEAR);
		PRIORITY_DATE_DIM_DATATYPES.add(Datatype.MONTH);
		PRIORITY_DATE_DIM_DATATYPES.add(Datatype.QUARTER);
		PRIORITY_DATE_DIM_DATATYPES.add(Datatype.WEEK);
		PRIORITY_DATE_DIM_DATATYPES.add(Datatype.DAY);
		PRIORITY_DATE_DIM_DATATYPES.add(Datatype.WEEKDAY);
		PRIORITY_DATE_DIM_DATATYPES.add(Datatype.MONTH_YEAR);
		PRIORITY_DATE_DIM_DATATYPES.add(Datatype.QUARTER_YEAR);
		PRIORITY_DATE_DIM_DATATYPES.add(Datatype.WEEK_YEAR);
		PRIORITY_DATE_DIM_DATATYPES.add(Datatype.DATE);
	}



	public InsightGenerator(DBProp dbProp)
	{
		this.dbProp = dbProp;
	}

	public InsightGenerator(DBProp dbProp, InsightsTracer insightsTracer)
	{
		// Delegates to the one-argument constructor so that dbProp is assigned in one place.
		this(dbProp);
		this.insightsTracer = insightsTracer;
	}

	/**
	 * The insights a generator of the current engine made; null here, the subclasses make them.
	 */
	public Insights getInsights()
	{
		return insights;
	}

	public QueryInsights getQueryInsights()
	{
		return queryInsights;
	}

	public void generateInsights(InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl)
	{
		try 
		{
			// The generator is chosen from the parent meta together with dbProp.
			InsightCategoryGenerator insightCategoryGenerator = InsightCategoryGeneratorFactory.getInsightCategoryGenerator(insightPCMeta.getInsightParentMeta(), dbProp);

			InsightCategory[] insightCategories = insightCategoryGenerator.generateInsightCategories();
			// The language comes from the same insight configuration and is passed on into the
			// QueryInsights.
			queryInsights = generateInsights(insightCategories, insightPCMeta, dbProp.getInsightConfiguration().getLanguage());

		}
		catch (Exception e) 
		{
			// Logging instead of rethrowing means the caller sees no error, and queryInsights
			// stays null on a first run.
			LOGGER.log(Level.SEVERE, "Exception occured while generating insights", e);
		}
	}

	public void rankInsights()
	{
		// Call after generateInsights, since this works on whatever result is stored at that
		// moment.
		queryInsights = InsightsRanker.getRankedInsights(queryInsights);
	}

	private QueryInsights generateInsights(InsightCategory[] insightCategories, InsightPCMeta insightMetaData, Language lang) {

		QueryInsights queryInsights = new QueryInsights(insightMetaData, dbProp.getdBDetails(),lang);
		
		// One executor collects the finders of every category, so they all run in the single
		// execute call below.
		InsightExecutor insightExecutor = new InsightExecutor(Boolean.FALSE);//WetherMultithreadingOrNot

		for (InsightCategory category : insightCategories) {
			// Records the finder count per category tag before queuing. getInsightFinders is
			// called twice per category, so the count holds only if both calls return arrays of
			// the same length.
			InsightThreadLocalUtil.addInsightCategoryVsFinderCount(category.getCategoryTag(), category.getInsightFinders().length);

			InsightFinder[] insightsFinders = category.getInsightFinders();

			insightExecutor.addInsightFinders(insightsFinders);
		}
		// Runs only after every category's finders are queued, and returns their insights as one
		// array.
		Insight[] insights = insightExecutor.execute();
		
		queryInsights.addInsights(insights);

		return queryInsights;
	}
	
	

}
