package com.zoho.nlp.analytics.data;

/**
 * Gives the data provider of the host. The class is named by the system property
 * RAZ_DATA_PROVIDER; without it the program's own provider reads the report from SQLite.
 */
public class AnalyticsDataProviderFactory {

    public static final String RAZ_DATA_PROVIDER = "RAZ_DATA_PROVIDER";

    public static AnalyticsDataProvider getRAZDataProvider() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        String className = System.getProperty(RAZ_DATA_PROVIDER);
        if (className == null || className.trim().isEmpty()) {
            return new SQLiteAnalyticsDataProvider();
        }
        return (AnalyticsDataProvider) Class.forName(className.trim()).newInstance();
    }
}
