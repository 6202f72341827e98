package com.zoho.nlp.trashhandler;

import com.zoho.nlp.NLPDetails;

/**
 * The host's store of entities the user has discarded ("trashed") from an answer, named by the
 * property NLP_TRASH_HANDLER. After a conversation turn the trashed entities of the request are
 * handed over; the ids narrow the scope and may be null.
 */
public interface TrashHandler {

	public void updateThrashedEntities(NLPDetails nlpDetails, Long dbID, Long clusterID, Long tableID);
}
