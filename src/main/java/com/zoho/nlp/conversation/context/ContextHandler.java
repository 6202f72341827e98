/*
 * Keeps a conversation's context in thread-local attributes for the current request and saves it
 * to the secondary NLP cache. setContextKeyToQD fixes one context key per thread and puts it on
 * the QueryDetails. setContext fills the current turn's JSON. storeContext adds that turn to the
 * overall history under a millisecond timestamp and writes the whole history back under the
 * context key. getPreviousContext reads that history newest first. storeContext needs the key to
 * be set first; otherwise it returns FALSE. The methods that read or store context do nothing
 * while NLPUtil.isContextCatchingEnabled is false.
 */
package com.zoho.nlp.conversation.context;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.cache.NLPCache;
import com.zoho.nlp.cache.NLPDMCacheUtil;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContextHandler {

    private static final Logger LOGGER = Logger.getLogger(ContextHandler.class.getName());

    /**
     * Counter shared by all instances, used as the request part of context keys. It runs from 1 to
     * 100000: once 100000 has been handed out it goes to 100001 and is reset to 1.
     */
    private static int sessionId = 1;

    /**
     * Adds or replaces the type entry in the current turn's JSON. Returns FALSE, and drops the
     * value, when catching is disabled or no JSONObject has been put under the current-context
     * thread-local key.
     */
    public synchronized Boolean setContext(String type, Object value) {
        if (NLPUtil.isContextCatchingEnabled()) {
            Object contextDataObj = NLPThreadLocal.getAttribute("THREADLOCAL_KEY_CONVERSATION_CURRENT_CONTEXT_DATA");
            if (contextDataObj != null && contextDataObj instanceof JSONObject) {
                JSONObject contextDataJson = (JSONObject) contextDataObj;
                contextDataJson.put(type, value);
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    public Boolean setContextKeyToQD(QueryDetails queryDetails) {
        if (NLPUtil.isContextCatchingEnabled()) {
            // A key already in the thread-local is reused, so every call in the same thread shares
            // one context key.
            Object contextRedisKeyObj = NLPThreadLocal.getAttribute("THREADLOCAL_KEY_CONVERSATION_CONTEXT_KEY");
            String redisKeyMember = null;
            if (contextRedisKeyObj != null && contextRedisKeyObj instanceof String) {
                redisKeyMember = (String) contextRedisKeyObj;
            }
            if (redisKeyMember == null) {
                String userId = null;
                User user = IAMUtil.getCurrentUser();
                if (user != null) {
                    userId = "" + user.getZUID();
                }
                // redisKeyMember is null here, so the key gets no extra part; with no current user
                // it also has no user part. For ZUID 42 and counter value 7 the key is
                // CONTEXT_42_7_ followed by the current milliseconds.
                redisKeyMember = generateContextKey(userId, redisKeyMember);
            }
            // Saving the key back lets getExistingContext and storeContext find it later in the
            // same thread.
            NLPThreadLocal.setAttribute("THREADLOCAL_KEY_CONVERSATION_CONTEXT_KEY", redisKeyMember);
            queryDetails.setContextKey(redisKeyMember);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public JSONArray getPreviousContext(Object dbId, Integer contextLimit) {
        if (NLPUtil.isContextCatchingEnabled()) {
            Object contextDataObj = NLPThreadLocal.getAttribute("THREADLOCAL_KEY_CONVERSATION_CURRENT_CONTEXT_DATA");
            if (contextDataObj != null && contextDataObj instanceof JSONObject) {
                JSONObject contextDataJson = (JSONObject) contextDataObj;
                // A current turn marked isNewConv true starts a fresh conversation, so no earlier
                // history is returned.
                if (contextDataJson.has("isNewConv")) {
                    Boolean isNewConv = contextDataJson.getBoolean("isNewConv");
                    if (isNewConv) {
                        return null;
                    }
                }
            }
            JSONObject contextJson = getExistingContext(dbId);
            if (contextJson != null) {
                return getPreviousContext(contextJson, contextLimit);
            }
        }
        return null;
    }

    /**
     * Uses the overall history already in the thread-local if there is one. Otherwise it loads it
     * from the cache, using the first part of the dbId key pair as the key and the context key as
     * the member. It then keeps the parsed object in the thread-local, so later calls and
     * storeContext work on that same object. Returns null when there is no key, secondary storage
     * or cache is unavailable, or nothing is cached.
     */
    private synchronized JSONObject getExistingContext(Object dbId) {
        Object contextDataObj = NLPThreadLocal.getAttribute("THREADLOCAL_KEY_CONVERSATION_OVERALL_CONTEXT_DATA");
        JSONObject contextJson = null;
        if (contextDataObj != null && contextDataObj instanceof JSONObject) {
            contextJson = (JSONObject) contextDataObj;
        }
        if (contextJson == null) {
            Object contextRedisKeyObj = NLPThreadLocal.getAttribute("THREADLOCAL_KEY_CONVERSATION_CONTEXT_KEY");
            if (contextRedisKeyObj != null && contextRedisKeyObj instanceof String) {
                String redisKeyMember = (String) contextRedisKeyObj;
                Boolean isDefaultRedisEnabled = DataModelUtil.isSecondaryStorageEnabled();
                NLPCache nlpCache = NLPUtil.getNLPCache();
                if (isDefaultRedisEnabled && nlpCache != null) {
                    Pair<String, String> keyPair = NLPDMCacheUtil.getMetaSecondaryCacheKey(dbId);
                    String redisKey = keyPair.getFirst();
                    String cachedData = nlpCache.getCachedInfo(dbId, redisKey, redisKeyMember);
                    if (cachedData != null) {
                        contextJson = new JSONObject(cachedData);
                        NLPThreadLocal.setAttribute("THREADLOCAL_KEY_CONVERSATION_OVERALL_CONTEXT_DATA", contextJson);
                    }
                }
            }
        }
        return contextJson;
    }

    private JSONArray getPreviousContext(JSONObject contextObj, Integer contexLimit) {
        JSONArray previousContextArr = new JSONArray();
        List<Long> timeList = new ArrayList<>();
        HashMap<Long, String> timeVsValue = new HashMap<>();
        for (String contextKey : contextObj.keySet()) {
            String value = contextObj.get(contextKey).toString();
            // Keys are the millisecond timestamps written by storeContext; a key that is not a
            // number makes parseLong throw.
            Long currTime = Long.parseLong(contextKey);
            timeList.add(currTime);
            timeVsValue.put(currTime, value);
        }
        // Sorting in descending order walks the turns from newest to oldest.
        timeList.sort(Comparator.reverseOrder());
        int count = 0;
        for (Long eachKey : timeList) {
            if (contexLimit != null && count >= contexLimit) {
                break;
            }
            String currVal = timeVsValue.get(eachKey);
            JSONObject jsonObj = new JSONObject(currVal);
            // Entries without isNewConv are skipped and do not count toward the limit.
            if (!jsonObj.has("isNewConv")) {
                continue;
            }
            Boolean isNewConv = jsonObj.getBoolean("isNewConv");
            previousContextArr.put(jsonObj);
            count++;
            // The first turn marked isNewConv true is included, and the walk stops there, because
            // that turn starts the current conversation. Example: turns t1 true, t2 false, t3
            // true, t4 false with limit 10 give [t4, t3]; with limit 1 they give [t4]; a null
            // limit sets no cap.
            if (isNewConv) {
                break;
            }
        }
        return previousContextArr;
    }

    /**
     * Any exception from the cache lookup, JSON parsing or the write is logged and gives FALSE.
     */
    public Boolean storeContext(Object dbId) {
        try {
            if (NLPUtil.isContextCatchingEnabled()) {
                Object contextDataObj = NLPThreadLocal.getAttribute("THREADLOCAL_KEY_CONVERSATION_CURRENT_CONTEXT_DATA");
                if (contextDataObj != null && contextDataObj instanceof JSONObject) {
                    JSONObject currentContextDataJson = (JSONObject) contextDataObj;
                    JSONObject overallContextJson = getExistingContext(dbId);
                    if (overallContextJson == null) {
                        overallContextJson = new JSONObject();
                    }
                    // The timestamp becomes the history key. A second store within the same
                    // millisecond replaces the entry written by the first.
                    String timeStamp = "" + System.currentTimeMillis();
                    // When the history came from the thread-local, this put also updates that
                    // shared object.
                    overallContextJson.put(timeStamp, currentContextDataJson);
                    Object contextRedisKeyObj = NLPThreadLocal.getAttribute("THREADLOCAL_KEY_CONVERSATION_CONTEXT_KEY");
                    String redisKeyMember = null;
                    if (contextRedisKeyObj != null && contextRedisKeyObj instanceof String) {
                        redisKeyMember = (String) contextRedisKeyObj;
                        if (redisKeyMember != null) {
                            Pair<String, String> keyPair = NLPDMCacheUtil.getMetaSecondaryCacheKey(dbId);
                            String redisKey = keyPair.getFirst();
                            return storeContext(dbId, overallContextJson, redisKey, redisKeyMember);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while storing context data", e);
        }
        return Boolean.FALSE;
    }

    /**
     * Writes the whole history as one JSON string under key and member, and returns the cache's
     * result. Returns FALSE when catching is disabled, secondary storage is off or there is no
     * cache.
     */
    public Boolean storeContext(Object dbId, JSONObject contextObj, String key, String member) {
        if (NLPUtil.isContextCatchingEnabled()) {
            Boolean isDefaultRedisEnabled = DataModelUtil.isSecondaryStorageEnabled();
            NLPCache nlpCache = NLPUtil.getNLPCache();
            if (isDefaultRedisEnabled && nlpCache != null) {
                return nlpCache.cacheInfo(dbId, key, member, contextObj.toString());
            }
        }
        return Boolean.FALSE;
    }

    public synchronized String generateContextKey(String userId, String otherId) {
        String requestId;
        // The method's own lock covers only this instance, while sessionId is static, so the class
        // lock keeps threads using different instances from taking the same counter value.
        synchronized (ContextHandler.class) {
            requestId = "" + sessionId;
            sessionId++;
            if (sessionId > 100000) {
                sessionId = 1;
            }
        }
        // Non-null parts are joined with underscores and the current milliseconds come last. For
        // user "42", counter 7 and otherId "x" the key is CONTEXT_42_7_x_ followed by the
        // milliseconds.
        String contextKey = "CONTEXT_";
        if (userId != null) {
            contextKey += userId + "_";
        }
        if (requestId != null) {
            contextKey += requestId + "_";
        }
        if (otherId != null) {
            contextKey += otherId + "_";
        }
        contextKey += System.currentTimeMillis();
        return contextKey;
    }

    public String generateSkillKey(String skill) {
        // A null skill gives a key that starts with "null_", because Java string concatenation
        // turns null into that text.
        String skillKey = skill + "_" + System.currentTimeMillis();
        return skillKey;
    }
}
