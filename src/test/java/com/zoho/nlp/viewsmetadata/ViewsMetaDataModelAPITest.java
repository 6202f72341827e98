/*
 * Checks how ViewsMetaDataModelAPI caches a workspace's views. They are built once from the
 * reports class named in the dynamic properties, reused while that class reports no change, and
 * built again after a reported change or a drop. Subclasses of ExtractReportsInfo below supply one
 * chart, in one case after a dashboard sent without its report type. Setup points the shared
 * NLPResource at the home folder, loads the action skill modules and registers the reports class.
 * Teardown drops the cached views and restores every setting it replaced.
 */
package com.zoho.nlp.viewsmetadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.zoho.nlp.conversation.skills.ExtractReportsInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResource;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ViewsMetaDataModelAPITest {

    private static final Long DB_ID = 77L;

    /** The host's reports service: one chart, changed at a time the test sets. */
    public static class OneChartReportsInfo extends ExtractReportsInfo {
        /**
         * Static so a test can move it; setUp resets it to 0, so any positive last-access time
         * compares as not modified.
         */
        static long modifiedAt = 0L;

        @Override
        public JSONObject getReportsInformation(Object serviceContext, Long workspaceId) {
            JSONObject chart = new JSONObject().put("viewType", "chart").put("reportsId", "11_1")
                    .put("chartname", "Sales by Region").put("REPORTTYPE", "bar");
            return new JSONObject().put("viewsDataInfo", new JSONArray().put(chart));
        }

        @Override
        public Boolean isDBViewsMetaModified(Object serviceContext, Long lastAccessedTime, Long workspaceId) {
            // True only when the views were last accessed before the set time. For example, views
            // stored at t with modifiedAt set to t+5 give true, so the next fetch reloads.
            return lastAccessedTime < modifiedAt;
        }
    }

    /** A dashboard sent without its report type comes before the chart. */
    public static class DashboardWithoutTypeFirst extends OneChartReportsInfo {
        @Override
        public JSONObject getReportsInformation(Object serviceContext, Long workspaceId) {
            JSONObject dashboard = new JSONObject().put("viewType", "dashboard").put("dashboardId", "12")
                    .put("dashboardname", "Overview");
            JSONArray views = super.getReportsInformation(serviceContext, workspaceId).getJSONArray("viewsDataInfo");
            // The dashboard goes first, so the chart is reached only if loading carries on past
            // the dashboard.
            return new JSONObject().put("viewsDataInfo", new JSONArray().put(dashboard).put(views.get(0)));
        }
    }

    /**
     * Each call runs in its own thread-local context holding the database id, closed in finally
     * even if the lookup throws.
     */
    private static ViewsMetaDataHolder fetch(DBDetails<Long> dbDetails) {
        NLPThreadLocal.init();
        try {
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", DB_ID);
            return ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
        } finally {
            NLPThreadLocal.close();
        }
    }

    private String basePath;
    private Pair<Map<String, String>, Map<String, String>> properties;
    private Map<String, String> dynamicProps;
    private final DBDetails<Long> dbDetails = new DBDetails<Long>(DB_ID);

    @Before
    public void setUp() throws Exception {
        NLPResource resource = NLPResourceManager.getNLPResource();
        basePath = resource.getBasePath();
        properties = resource.getNlpProperties();
        dynamicProps = resource.getDynamicPropValueMap();
        resource.setBasePath(new File("home").getCanonicalPath());
        Map<String, String> nlpProperties = new HashMap<>();
        nlpProperties.put("CONVERSATION_ACTION_SKILL_MODULES_XML", "conf/nlp/conversation/action_skill_modules.xml");
        nlpProperties.put("NLP_INTERPRETER_CLASS", "com.zoho.nlp.raz.interpreter.RAZNLPInterpreter");
        resource.setNlpProperties(new Pair<>(nlpProperties, new HashMap<>()));
        ActionSkillModuleHandler.loadActionSkillModules("RAZ", Language.ENGLISH);
        // Copies the current dynamic properties so only the reports class entry changes; a null
        // map is taken as empty.
        HashMap<String, String> props = new HashMap<>(dynamicProps == null ? new HashMap<>() : dynamicProps);
        props.put("NLP_EXTRACT_REPORTS_INFORMATION_WRAPPER_CLASS", OneChartReportsInfo.class.getName());
        resource.updateDynamicProp(props);
        OneChartReportsInfo.modifiedAt = 0L;
    }

    @After
    public void tearDown() {
        // Dropping the views first keeps views cached by one test from reaching the next.
        ViewsMetaDataModelAPI.dropViewsMetaAndRefresh(dbDetails);
        NLPResource resource = NLPResourceManager.getNLPResource();
        resource.updateDynamicProp(new HashMap<>(dynamicProps == null ? new HashMap<>() : dynamicProps));
        resource.setBasePath(basePath);
        resource.setNlpProperties(properties);
    }

    @Test
    public void viewsAreLoadedOnceAndAgainAfterTheHostChangesThemOrADrop() throws Exception {
        ViewsMetaDataHolder first = fetch(dbDetails);
        assertEquals("Sales by Region", first.getViewTitleForId(11L));
        // Same instance, because with no change reported the cached holder is returned.
        assertSame(first, fetch(dbDetails));

        // A change after the views were stored makes the next request load them again.
        Thread.sleep(5);
        OneChartReportsInfo.modifiedAt = System.currentTimeMillis();
        Thread.sleep(5);
        ViewsMetaDataHolder reloaded = fetch(dbDetails);
        assertNotSame(first, reloaded);

        // After a drop, the next fetch must build a new holder even though nothing was reported as
        // changed.
        ViewsMetaDataModelAPI.dropViewsMetaAndRefresh(dbDetails);
        assertNotSame(reloaded, fetch(dbDetails));
    }

    @Test
    public void aViewThatCannotBeLoadedDoesNotStopTheViewsAfterIt() {
        NLPResource resource = NLPResourceManager.getNLPResource();
        HashMap<String, String> props = new HashMap<>(resource.getDynamicPropValueMap());
        props.put("NLP_EXTRACT_REPORTS_INFORMATION_WRAPPER_CLASS", DashboardWithoutTypeFirst.class.getName());
        resource.updateDynamicProp(props);
        // The title is still found for id 11, so the chart after the dashboard was loaded.
        assertEquals("Sales by Region", fetch(dbDetails).getViewTitleForId(11L));
    }
}
