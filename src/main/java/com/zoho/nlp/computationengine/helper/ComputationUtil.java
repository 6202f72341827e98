/*
 * Combines dimension and measure arrays into one list of ComputationColumn.
 */
package com.zoho.nlp.computationengine.helper;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ComputationUtil {

		/**
		 * Dimensions come first, then measures, each in array order; a null array adds nothing, so
		 * null for both gives an empty, modifiable list.
		 */
		public static List<ComputationColumn> getColumns(ComputationDimension[] dimensions, ComputationMeasure[] measures) {
			
			List<ComputationColumn> columns = new ArrayList<ComputationColumn>();
			
			if(dimensions != null) {
				columns.addAll(Arrays.asList(dimensions));
			}
			
			if(measures != null) {
				columns.addAll(Arrays.asList(measures));
			}
			
			return columns;
		}

	}
