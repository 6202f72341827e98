package com.zoho.nlp.conversation.serializer;

import com.fasterxml.jackson.databind.util.StdConverter;
import com.zoho.nlp.interpretation.AxisPosition;

/**
 * Writes an AxisPosition as its enum ordinal. Reordering the AxisPosition constants therefore
 * changes the numbers that get written.
 */
public class AxisPositionSerializer extends StdConverter<AxisPosition, Integer> {

	@Override
	public Integer convert (AxisPosition axisPosition) {
		return axisPosition.ordinal();
	}
}
