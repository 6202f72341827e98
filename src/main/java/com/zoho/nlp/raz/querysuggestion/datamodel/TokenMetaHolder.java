/*
 * Holds one token together with its metadata, token type, NER token, preferred column types and
 * the query token that stands in for it. A NOREPLACE token is marked replaced when it is built,
 * with its own text as the query token. Once a holder is replaced or is NOREPLACE,
 * setMetaDataInformation ignores new metadata. The copy constructor shares the sets with its
 * source, so a change made to those sets is seen through both holders.
 */
package com.zoho.nlp.raz.querysuggestion.datamodel;

import com.zoho.nlp.MetaDataInfo;

import java.util.HashSet;
import java.util.Set;

/*
 * Class to hold the meta information.
 */
public class TokenMetaHolder {
	private String token;
	private String nerToken;
	private MetaDataInfo metaDataInformation;
	private TokenType tokentype;
	private Set<Integer> relatedTokens;
	private Set<String> preferedColumnType;
	/**
	 * Unlike the other fields these are package-private, so code in this package can read or write
	 * them without the setters.
	 */
	String querytoken;
	boolean isReplaced;

	public TokenMetaHolder(String token, MetaDataInfo meta, TokenType tokenType, String nerToken, Set<String> preferedColumnType) {
		this.token = token;
		this.metaDataInformation = meta;
		this.tokentype = tokenType;
		this.isReplaced = false;
		this.preferedColumnType = preferedColumnType;
		// For NOREPLACE the token is its own query token and counts as already replaced, which
		// also locks its metadata.
		if (tokentype == TokenType.NOREPLACE) {
			this.querytoken = token;
			this.isReplaced = true;
		}
		this.nerToken=nerToken;
	}

	public TokenMetaHolder(String token, MetaDataInfo meta, TokenType tokenType, String queryToken, String nerToken, boolean isReplaced, Set<String> preferedColumnType) {
		this.token = token;
		this.metaDataInformation = meta;
		this.tokentype = tokenType;
		this.querytoken = queryToken;
		this.isReplaced = isReplaced;
		this.preferedColumnType = preferedColumnType;
		// The override runs after the explicit arguments, so for a NOREPLACE token the given
		// queryToken and isReplaced are dropped.
		if (tokentype == TokenType.NOREPLACE) {
			this.querytoken = token;
			this.isReplaced = true;
		}
		this.nerToken=nerToken;
	}

	/**
	 * A copy of the given holder; the sets are shared with it.
	 */
	public TokenMetaHolder(TokenMetaHolder tokenMetaHolder) {
		this.token = tokenMetaHolder.token;
		this.nerToken = tokenMetaHolder.nerToken;
		this.metaDataInformation = tokenMetaHolder.metaDataInformation;
		this.tokentype = tokenMetaHolder.tokentype;
		// No other constructor sets relatedTokens, so here it may be copied as null.
		this.relatedTokens = tokenMetaHolder.relatedTokens;
		this.preferedColumnType = tokenMetaHolder.preferedColumnType;
		this.querytoken = tokenMetaHolder.querytoken;
		this.isReplaced = tokenMetaHolder.isReplaced;
	}

	@Deprecated
	public TokenMetaHolder(String token, MetaDataInfo meta, TokenType tokenType, String nerToken) {
		this.token = token;
		this.metaDataInformation = meta;
		this.tokentype = tokenType;
		this.isReplaced = false;
		// Unlike the non-deprecated constructors, these give each holder a fresh empty set rather
		// than a caller's set.
		this.preferedColumnType = new HashSet<>();
		if (tokentype == TokenType.NOREPLACE) {
			this.querytoken = token;
			this.isReplaced = true;
		}
		this.nerToken=nerToken;
	}

	@Deprecated
	public TokenMetaHolder(String token, MetaDataInfo meta, TokenType tokenType, String queryToken, String nerToken, boolean isReplaced) {
		this.token = token;
		this.metaDataInformation = meta;
		this.tokentype = tokenType;
		this.querytoken = queryToken;
		this.isReplaced = isReplaced;
		this.preferedColumnType = new HashSet<>();
		if (tokentype == TokenType.NOREPLACE) {
			this.querytoken = token;
			this.isReplaced = true;
		}
		this.nerToken=nerToken;
	}
	
	public void setMetaDataInformation(MetaDataInfo metaDataInformation) {
		// Metadata can change only while the token is unreplaced and not NOREPLACE. After
		// setReplaced(true), later calls are ignored without notice.
		if(this.tokentype != TokenType.NOREPLACE && !isReplaced) {
			this.metaDataInformation = metaDataInformation;
		}
	}
	
	/**
	 * Passing false lets setMetaDataInformation work again, except on NOREPLACE tokens, which stay
	 * locked by their type.
	 */
	public void setReplaced(boolean isReplaced) {
		this.isReplaced = isReplaced;
	}
	
	public void setQueryToken(String token) {
		this.querytoken = token;
	}
	
	public String getQueryToken() {
		return this.querytoken;
	}

	public String getToken() {
		return token;
	}
	
	public String getNerToken() {
		return nerToken;
	}


	public TokenType getTokenType() {
		return tokentype;
	}

	public MetaDataInfo getMetaDataInformation() {
		return metaDataInformation;
	}

	public boolean isReplaced() {
		return this.isReplaced;
	}

	public Set<Integer> getRelatedTokens() {
		return relatedTokens;
	}

	public Set<String> getPreferedColumnTypes() {
		return preferedColumnType;
	}

	/**
	 * Stores the given set by reference in place of the old one; nothing is merged.
	 */
	public void addRelatedTokens(Set<Integer> relatedTokens) {
		this.relatedTokens = relatedTokens;
	}

	/**
	 * Replaces the stored set by reference rather than adding to it.
	 */
	public void addPreferedColumnTypes(Set<String> preferedColumnType) {
		this.preferedColumnType = preferedColumnType;
	}

}
