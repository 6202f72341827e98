/*
 * Extends conversation history with a map from stemmed column names to the query entities behind
 * earlier results, so later tokens can be matched back to them. updatePrevResultMeta files each
 * entity under the column of its first metadata, and getMatchingEntityInfo looks up tokens by the
 * same stemmed key. The map starts null, so clearPrevResultMetaMap must run before any update,
 * while lookups on a null map return null. A separate flag records whether the history was
 * auto-cleared.
 */
package com.zoho.nlp.raz.conversation.data;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.conversation.data.ConversationHistory;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RAZConversationHistory extends ConversationHistory {

    /**
     * Keys are getStemmedToken output, and each value array is replaced by a longer copy on every
     * addition.
     */
    private Map<String, QDEntityInfo[]> prevResultMetaMap;

    private Boolean isConvHistoryAutoCleared = false;

    /**
     * returns the isConvHistoryAutoCleared
     * */
    public Boolean isConvHistoryAutoCleared()
    {
        return this.isConvHistoryAutoCleared;
    }
    /**
     * Sets the isConvHistoryAutoCleared
     * @param isConvHistoryAutoCleared
     * */
    public void setIsConvHistoryAutoCleared( Boolean isConvHistoryAutoCleared )
    {
        this.isConvHistoryAutoCleared = isConvHistoryAutoCleared;
    }

    public RAZConversationHistory(RAZQueryDetails currentQueryDetails, DBDetails dbDetails, String nlpStr)
    {
        super(currentQueryDetails, dbDetails, nlpStr);
    }

    public void updatePrevResultMeta(RAZQueryDetails qd) throws Exception{
        qd.stream().forEach(e -> {
             if(e != null) {
                 MetaDataInfo[] metas=e.getMetas();
                 if( metas != null && metas.length > 0)
                 {
                     // An entity whose first metadata has no column name is filed under the stem
                     // of an empty string.
                     String colName = metas[0].getColumnName() != null?metas[0].getColumnName():"";
                     String stemmedColName = getStemmedToken(colName);
                     if (!prevResultMetaMap.containsKey(stemmedColName)) {
                         prevResultMetaMap.put(stemmedColName, new QDEntityInfo[] {});
                     }
                     // Copies to a list, appends, and writes back a new array, keeping entities in
                     // insertion order.
                     List<QDEntityInfo> entitiesList = RAZConvUtil.toList(prevResultMetaMap.get(stemmedColName));
                     entitiesList.add(e);
                     prevResultMetaMap.put(stemmedColName, entitiesList.toArray(new QDEntityInfo[entitiesList.size()]));
                 }
                }
        });
    }

    public QDEntityInfo[] getMatchingEntityInfo(String[] tokens){
        if(tokens != null && tokens.length > 0) {
            // Tokens are joined into one key, so ["sales", "region"] matches an entity filed under
            // column Sales_Region.
            String token = getStemmedToken(tokens);
            if (prevResultMetaMap != null)
                return prevResultMetaMap.get(token);
        }
            return null;
    }
    public void clearPrevResultMetaMap(){
            prevResultMetaMap=new HashMap<String,QDEntityInfo[]>();
    }

    private String getStemmedToken(String ...tokens){
        // Lowercasing and splitting on hyphens and underscores bring column names and user tokens
        // to the same spaced form before stemming.
        String s = String.join(" ", tokens).toLowerCase();
        String standardizedString = String.join(" ", s.split("-|_"));
        return NLPCoreFactory.getNLPCoreImpl().stem(standardizedString);
    }

}
