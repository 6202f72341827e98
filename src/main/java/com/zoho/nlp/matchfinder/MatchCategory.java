package com.zoho.nlp.matchfinder;

/**
 * It is used as a bride for the EnumStore classes either <br/>
 * {@link EngageMatchTypes.DMTags} or {@link ColumnDictionaryCategory.ColumnDict}. <br/>
 * Using these informations it will return particular dictionary enum objects.
 *
 */
public interface MatchCategory {
    
    /**
     * To get MatchCategoryValue
     * @return 
     */
    public int getMatchCategory();
}
