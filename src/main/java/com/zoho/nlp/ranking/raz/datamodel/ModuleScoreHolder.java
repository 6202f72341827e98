/*
 * Mutable holder for a module's total score, its count of explicit entities and its mapper match
 * stage, all set and read through plain accessors with no derived values.
 */
package com.zoho.nlp.ranking.raz.datamodel;

import com.zoho.nlp.raz.dataholder.mapper.MapperCombinationMatchStage;

public class ModuleScoreHolder {
	
	private Double totalScore = 0.0;
	private Integer totalExplicitEntities;
	/**
	 * Defaults to PARTIAL, so a fresh holder reports PARTIAL until a caller sets another stage.
	 */
	private MapperCombinationMatchStage matchStage = MapperCombinationMatchStage.PARTIAL;
	public ModuleScoreHolder()
	{
		totalExplicitEntities = 0;
	}
	public void setTotalExplicitEntities(Integer totalExplicitEntities)
	{
		this.totalExplicitEntities=totalExplicitEntities;
	}
	public void setTotalScore(Double totalScore)
	{
		this.totalScore=totalScore;
	}
	public void setMapperCombinationMatchStage(MapperCombinationMatchStage matchStage)
	{
		this.matchStage = matchStage;
	}
	public MapperCombinationMatchStage getMapperCombinationMatchStage()
	{
		return this.matchStage;
	}
	public Double getTotalScore() {
		return this.totalScore;
	}
	
	public Integer getTotalExplicitEntities()
	{
		return this.totalExplicitEntities;
	}

}
