package com.zoho.nlp.raz.imchannels;

/**
 * The category of the previous query of an IM channel conversation (IMChannelContextHolder). The
 * host names the categories; nothing here reads one.
 */
public enum IMChannelQueryType {
}
