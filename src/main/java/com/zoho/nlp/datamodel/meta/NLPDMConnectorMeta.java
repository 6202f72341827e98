package com.zoho.nlp.datamodel.meta;

/**
 * The host's connector metadata plug-in, named by the property NLP_DM_CONNECTOR_META_CLASS. Nothing
 * here calls a member of it; NLPUtil.getNLPDMConnectorMetaImpl only builds the
 * configured class.
 */
public interface NLPDMConnectorMeta {
}
