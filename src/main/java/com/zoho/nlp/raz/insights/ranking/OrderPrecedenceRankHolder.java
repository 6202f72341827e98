package com.zoho.nlp.raz.insights.ranking;

import com.zoho.nlp.ranking.datamodel.RankHolderInterface;

/**
 * Ranks an insight column by its order of precedence: 1 comes first and ranks 1.0, order n
 * ranks 1/n; orders below 1 count as 1.
 */
public class OrderPrecedenceRankHolder implements RankHolderInterface<OrderPrecedenceRankHolder> {

	private final int orderOfPrecedence;

	public OrderPrecedenceRankHolder(int orderOfPrecedence) {
		this.orderOfPrecedence = orderOfPrecedence;
	}

	/**
	 * Keeps the holder with the higher rank, this one on a tie.
	 */
	@Override
	public OrderPrecedenceRankHolder updateRank(Object obj) {
		if (obj instanceof OrderPrecedenceRankHolder && ((OrderPrecedenceRankHolder) obj).getRank() > getRank()) {
			return (OrderPrecedenceRankHolder) obj;
		}
		return this;
	}

	@Override
	public Double getRank() {
		return 1.0d / Math.max(1, orderOfPrecedence);
	}

	@Override
	public String toString() {
		return "OrderPrecedenceRankHolder [orderOfPrecedence=" + orderOfPrecedence + ", rank=" + getRank() + "]\n";
	}
}
