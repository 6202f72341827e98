package com.zoho.nlp.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zoho.nlp.translation.datastructure.IndvCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericRangeCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Translation with the models trained into home/models (home/train.sh).
 */
public class TranslationEngineTest {

    @BeforeClass
    public static void loadModels() throws Exception {
        TranslationEngine.loadTranslationModels("home");
    }

    @Test
    public void numericTopBottomAndStringCriteria() {
        TranslationEngine engine = new TranslationEngine();

        NumericCriteria numeric = (NumericCriteria) engine.translate("sales greater than 500", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria();
        NumericRangeCriteria range = numeric.getNumericRangeCriteria()[0];
        assertEquals(NumericRangeCriteria.RangeType.ABOVE, range.getRangeType());
        assertEquals(500.0, range.getStartValue().getNumValue(), 0.0);
        assertEquals(IndvCriteria.Interval.OPEN_INTERVAL, range.getStartValue().getInterval());

        TopBottomCriteria topBottom = (TopBottomCriteria) engine.translate("top 5 products", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA).getCriteria();
        assertEquals(TopBottomCriteria.TopBottomType.TOP, topBottom.getTypeTopBottom());
        assertEquals(Integer.valueOf(5), topBottom.getValue());

        StringCriteria string = (StringCriteria) engine.translate("region is East", TranslationEngine.TranslationType.STRING_CRITERIA).getCriteria();
        assertEquals("East", string.getStringCriteria()[0].getStringValue());
    }

    @Test
    public void rangeNegationAndPlainValues() {
        TranslationEngine engine = new TranslationEngine();

        NumericRangeCriteria between = ((NumericCriteria) engine.translate("between 10 and 20", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria()).getNumericRangeCriteria()[0];
        assertEquals(NumericRangeCriteria.RangeType.BETWEEN, between.getRangeType());
        assertEquals(10.0, between.getStartValue().getNumValue(), 0.0);
        assertEquals(20.0, between.getEndValue().getNumValue(), 0.0);

        NumericCriteria plain = (NumericCriteria) engine.translate("1,200", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria();
        assertEquals(NumericCriteria.NumericCriteriaType.INDIVIDUAL, plain.getNumericCriteriaType());
        assertEquals(1200.0, plain.getNumericIndvCriteria()[0].getNumValue(), 0.0);

        assertNull(engine.translate("no number here", TranslationEngine.TranslationType.NUMERIC_CRITERIA).getCriteria());
        assertNull(engine.translate("anything", null));
    }

    @Test
    public void reportsPluginGivesReportFilters() {
        TranslationEngine engine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS);
        TranslationQueryDetails details = engine.translate("top 5 products", TranslationEngine.TranslationType.TOP_BOTTOM_CRITERIA);
        ReportsFilter[] filters = (ReportsFilter[]) details.getPluginFilters();
        assertNotNull(filters);
        assertEquals("ranking", filters[0].getFilterType());
        assertEquals("TOP 5", filters[0].getValue());
    }
}
