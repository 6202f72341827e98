/*
 * A details type that adds nothing to its base and can only be built from within this package or
 * by subclasses.
 */
package com.zoho.nlp.raz.complexqueries1.extraction;

import com.zoho.nlp.raz.complexqueries1.ComplexQueryMeta;

public class CQDynamicQueryDetails extends ComplexQueryDetails {
    
    protected CQDynamicQueryDetails(String userQuery, String transformedQuery, ComplexQueryMeta[] complexQueryMetas) {
        super(userQuery, transformedQuery, complexQueryMetas);
    }
}
