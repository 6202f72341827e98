/*
 * Provides per-organisation settings (fiscal year, week configuration, time zone), looked up by
 * org ID and an untyped userDetails object. It also has two hooks that apply and revert a context
 * configuration for a user.
 */
package com.zoho.nlp.raz.complexqueries1;

import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.WeekConfiguration;

import java.util.TimeZone;

public interface ComplexQueryServiceToolKit {
    
    FiscalYear getFiscalYear(Long orgID, Object userDetails);
    
    WeekConfiguration getWeekConfiguration(Long orgID, Object userDetails);
    
    TimeZone getTimeZone(Long orgID, Object userDetails);
    
    void applyComplexQueryServiceContextConfig(Object userDetails);
    
    void revertComplexQueryServiceContextConfig(Object userDetails);
}
