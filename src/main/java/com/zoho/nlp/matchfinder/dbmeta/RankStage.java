/*
 * Lists six ranking stages; declaration order fixes each one's ordinal.
 */
package com.zoho.nlp.matchfinder.dbmeta;

public enum RankStage {
    DataModel,
    DataMatch,
    Function,
    UniqueDataCount,
    UsageFrequency,
    RelationalDistance
    
    
}
