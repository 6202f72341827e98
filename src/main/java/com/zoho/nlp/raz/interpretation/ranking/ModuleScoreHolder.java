/*
 * Holds a mutable ranking result for a mapper combination: a total score, a match stage and a
 * count of explicit entities. The constructor starts them at 0.0, PARTIAL and 0, and each setter
 * replaces one value on its own.
 */
package com.zoho.nlp.raz.interpretation.ranking;

import com.zoho.nlp.raz.dataholder.mapper.MapperCombinationMatchStage;

public class ModuleScoreHolder
{
	private Double totalScore;
	private MapperCombinationMatchStage matchStage;
	private Integer totalExplicitEntities;
	public ModuleScoreHolder()
	{
		this.totalScore = 0.00;
		this.matchStage = MapperCombinationMatchStage.PARTIAL;
		this.totalExplicitEntities = 0;
	}
	/**
	 * Values are stored as given, so a null argument replaces the non-null default.
	 */
	public void setTotalExplicitEntities(Integer totalExplicitEntities)
	{
		this.totalExplicitEntities = totalExplicitEntities;
	}
	public void setTotalScore(Double totalScore)
	{
		this.totalScore = totalScore;
	}
	public void setMapperCombinationMatchStage(MapperCombinationMatchStage mapperCombinationMatchStage)
	{
		this.matchStage = mapperCombinationMatchStage;
	}
	public MapperCombinationMatchStage getMapperCombinationMatchStage()
	{
		return matchStage;
	}
	public Double getTotalScore()
	{
		return totalScore;
	}
	public Integer getTotalExplicitEntities()
	{
		return totalExplicitEntities;
	}
}
