package com.zoho.nlp.datamodel.meta;

import com.zoho.nlp.MetaDataInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Metadata of a matched table and, optionally, one of its columns,
 * together with the ranks collected for the match: the older name of MetaDataInfo, which holds
 * all of it; only the blended priorities are added here.
 *
 */

public class MetaDataInformation extends MetaDataInfo {

    private static final Logger LOGGER = Logger.getLogger(MetaDataInformation.class.getName());

    public MetaDataInformation(NLPTable nlpTable, Long columnID, Long clusterID) {
        super(nlpTable, columnID, clusterID);
    }

    public MetaDataInformation(MetaDataInformation metaDataInformation) {
        super(metaDataInformation);
    }

    /**
     * Gives 0.0, not null, when there is no column.
     */
    public Double getColumnBlendedPriority() {
        if (getColumnID() != null) {
            return getNLPTable().getColumn(getColumnID()).getColumnBlendedPriority();
        } else {
            LOGGER.log(Level.FINE,  "Column Information is not available, Returning null");
            return 0.0;
        }
    }

    public Double getTableBlendedPriority() {
        return getNLPTable().getTableBlendedPriority();
    }
}
