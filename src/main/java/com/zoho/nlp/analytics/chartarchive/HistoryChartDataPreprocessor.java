package com.zoho.nlp.analytics.chartarchive;

import com.zoho.nlp.analytics.chartarchive.dataholder.ChartArchiveDataHolder;
import com.zoho.nlp.analytics.chartarchive.dataholder.graph.GraphStructure;
import com.zoho.nlp.analytics.chartarchive.datamodel.View;
import com.zoho.nlp.analytics.chartarchive.datamodel.ViewColumn;
import com.zoho.nlp.datamodel.meta.NLPDMMeta;
import com.zoho.nlp.util.NLPUtil;

import java.util.List;

/**
 * Builds a GraphStructure holder from the view and view-column metadata that the chart archive
 * loader returns.
 */
public class HistoryChartDataPreprocessor {

    /**
     * Puts every cluster of the database into one shared holder. Seal is called only once, after
     * the last cluster has been inserted.
     */
    public ChartArchiveDataHolder loadChartData ( Long dbID ) {
        NLPDMMeta nlpDMMeta = NLPUtil.getNLPDMMetaImpl();
        Long[] clusterIDs = nlpDMMeta.getNLPClusterIDs( dbID );
        /* Graph Data holder instance */
        ChartArchiveDataHolder chartArchiveDataHolder = new GraphStructure();
        /* Load data into chart data holder for each cluster at a time */
        for ( Long clusterID : clusterIDs ) {
            // The loader is fetched once per cluster, and the lambda below uses it for every view
            // in that cluster.
            ChartArchiveLoaderInterface chartArchiveLoaderInterface = NLPUtil.getChartArchiveLoaderImpl();
            List<View> views = chartArchiveLoaderInterface.getViewInfo( dbID, clusterID );
            views.stream().forEach((view) -> {
                /* Getting view columns informations from underlying cluster */
                List<ViewColumn> viewColumns = chartArchiveLoaderInterface.getViewColumnInfo( view.getViewID() );
                /* Inserting column and data to chart data holder */
                chartArchiveDataHolder.insert( view, viewColumns.toArray( new ViewColumn[viewColumns.size()] ) );
            });
        }
        chartArchiveDataHolder.seal();
        return chartArchiveDataHolder;
    }
    
    /**
     * Single-cluster form of the loader. It fills a new holder of its own and seals it after all
     * views of that cluster are inserted.
     */
    public ChartArchiveDataHolder loadChartData ( Long dbID, Long clusterID ) {
        /* View data for a cluster */
        ChartArchiveLoaderInterface chartArchiveLoaderInterface = NLPUtil.getChartArchiveLoaderImpl();
        List<View> views = chartArchiveLoaderInterface.getViewInfo( dbID, clusterID );
        /* Graph Data holder instance */
        ChartArchiveDataHolder chartArchiveDataHolder = new GraphStructure();
        views.stream().forEach ( ( view ) -> {
            /* Getting view columns informations from underlying cluster */
            List<ViewColumn> viewColumns = chartArchiveLoaderInterface.getViewColumnInfo( view.getViewID() );
            /* Inserting column and data to chart data holder */
            chartArchiveDataHolder.insert( view, viewColumns.toArray( new ViewColumn[viewColumns.size()] ) );
        });
        chartArchiveDataHolder.seal();
        return chartArchiveDataHolder;
    }
    
    public ChartArchiveDataHolder updateChartData( Long dbID, Long clusterID, ChartArchiveDataHolder chartArchiveDataHolder ) {
        return chartArchiveDataHolder;
    }
    
}
