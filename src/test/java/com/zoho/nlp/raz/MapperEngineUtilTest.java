/*
 * With no dimensions, measures or filters chosen yet, given as empty arrays and null extras,
 * getPossibleEntityType allows all three categories.
 */
package com.zoho.nlp.raz;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.mapper.EntityInfo;

import java.util.EnumSet;

import org.junit.Test;

public class MapperEngineUtilTest {

	@Test
	public void withNothingChosenYetEveryCategoryFits() {
		assertEquals(EnumSet.of(EntityCategory.DIMENSION, EntityCategory.MEASURE, EntityCategory.FILTER),
				MapperEngineUtil.getPossibleEntityType(new EntityInfo[0], new EntityInfo[0], new EntityInfo[0], null, null));
	}
}
