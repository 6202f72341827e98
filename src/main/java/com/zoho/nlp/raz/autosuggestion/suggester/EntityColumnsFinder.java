/*
 * Picks the column metadata offered as suggestions for the next slot of a query template.
 * getEntityWiseMetaDataInformation fetches candidates through ASInterpreter for the template
 * entity and filters them with AssociatedColumnDetailsFinderUtil against a set of excluded column
 * properties. Measure slots go through getMetaDataInformationAfterApplyingMeaRules instead. That
 * method reads the functions already present in the measure group and lets
 * getEntityTypeForMeasureLocations decide whether dimension columns join the measure columns. It
 * then filters the merged list, excluding more column properties once functions exist.
 */
package com.zoho.nlp.raz.autosuggestion.suggester;

import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.raz.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.raz.autosuggestion.suggester.column.AssociatedColumnDetailsFinderUtil;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class EntityColumnsFinder {
	
	/**
	 * Returns the filtered candidates for nextTemplate. The result is an empty array when the
	 * template is neither a column entity nor "column", when the interpreter returns null, or when
	 * a column entity matches no switch case. Only the measure case leaves its result in the list
	 * that is converted at the end; every other matched case returns directly.
	 */
	public static MetaDataInfo[] getEntityWiseMetaDataInformation(MapperCombination mapperCombination, 
			String partialColName, ASSpan[] asSpans, String nextTemplate, Map<String, List<GroupInfo>> templateWiseGroupInfoList, 
			Integer maxColumnsLimit, Long zdbid, Long clusterID, Long tableID, HttpServletRequest request) throws Exception {
    	
    	List<MetaDataInfo> entityWiseMetaDataInformation = new ArrayList<>();
    	// Primary and lookup columns are excluded only while no partial column name has been
    	// typed; once partialColName is given, no property is excluded.
    	Set<ColumnProperty> restrictedColProperties = new HashSet<>();
    	if(partialColName == null) {
    		restrictedColProperties.add(ColumnProperty.PRIMARY);
    		restrictedColProperties.add(ColumnProperty.LOOKUP);
    	}
    	
    	if(RAZUtil.isColumnEntity(nextTemplate)) {
    		
    		MetaDataInfo[] nextMetaDataInformation = null;
    		
    		// The interpreter call is timed in nanoseconds, and the elapsed value is logged to
    		// NLPTracer under a label naming the template.
    		Long startTime=System.nanoTime();
    		ASInterpreter asInterpreter = new ASInterpreter();
    		nextMetaDataInformation = asInterpreter.getNextMetaDataInformation(nextTemplate, partialColName, 
										mapperCombination, maxColumnsLimit, zdbid, clusterID, tableID, request);
    		Long endTime=System.nanoTime();
    		NLPTracer.updatedModuleTimeLog("Reports API for getting next columns for "+nextTemplate, endTime-startTime);
    		
    		// A null result skips the switch and ends in the empty array below.
    		if(nextMetaDataInformation != null) {
    		
    			switch(nextTemplate) {
		    		
		    		case "dimension" : 
		    			
		    			return AssociatedColumnDetailsFinderUtil.getRefinedMetaDataInformation(nextMetaDataInformation, partialColName, 
						  		restrictedColProperties);
    				
    				case "measure" : 
		    			
		    			// Measure candidates are not refined here with restrictedColProperties,
		    			// because the measure-rule method applies its own exclusions.
		    			entityWiseMetaDataInformation = Arrays.asList(getMetaDataInformationAfterApplyingMeaRules(nextMetaDataInformation, 
		    					 			mapperCombination, partialColName, asSpans, templateWiseGroupInfoList, maxColumnsLimit, 
		    					 			zdbid, clusterID, tableID, request));
		    			break;
		    		
		    		case "numericcriteriakey" : 
		    			
		    			return AssociatedColumnDetailsFinderUtil.getRefinedMetaDataInformation(nextMetaDataInformation, partialColName, 
						  		restrictedColProperties);
    				
    				case "datecriteriakey" : 
		    			
		    			return AssociatedColumnDetailsFinderUtil.getRefinedMetaDataInformation(nextMetaDataInformation, partialColName, 
						  		restrictedColProperties);
    				
    				case "stringcriteriakey" : 
		    			
		    			return AssociatedColumnDetailsFinderUtil.getRefinedMetaDataInformation(nextMetaDataInformation, partialColName, 
						  		restrictedColProperties);
		    				    			
        		}
    		
    		}
    		
    	} else if(nextTemplate != null && nextTemplate.equals("column")) {
    		
    		Long startTime=System.nanoTime();
    		ASInterpreter asInterpreter = new ASInterpreter();
    		// The plain "column" slot uses getAllMetaDataInformation rather than the
    		// entity-specific lookup, then applies the same exclusions.
    		MetaDataInfo[] allMetaDataInformation = asInterpreter.getAllMetaDataInformation(zdbid, clusterID, tableID, request);
    		Long endTime=System.nanoTime();
    		NLPTracer.updatedModuleTimeLog("Reports API for getting next columns for "+nextTemplate, endTime-startTime);
    		
    		return AssociatedColumnDetailsFinderUtil.getRefinedMetaDataInformation(allMetaDataInformation, partialColName, 
					  		restrictedColProperties);
    	}
    	 
    	return entityWiseMetaDataInformation.toArray(new MetaDataInfo[entityWiseMetaDataInformation.size()]);
    }
	
	/**
	 * Builds the candidates for a measure slot. nextMetaDataInformation fills each "measure" entry
	 * chosen by getEntityTypeForMeasureLocations, and other entries are fetched afresh. The
	 * concatenation is then filtered once.
	 */
	public static MetaDataInfo[] getMetaDataInformationAfterApplyingMeaRules(MetaDataInfo[] nextMetaDataInformation, MapperCombination mapperCombination
			, String partialColName, ASSpan[] asSpans, Map<String, List<GroupInfo>> templateWiseGroupInfoList, Integer maxColumnsLimit, Long zdbid,
			Long clusterID, Long tableID, HttpServletRequest request) throws Exception {
		
		ASInterpreter asInterpreter = new ASInterpreter();
    	
    	List<GroupInfo> groupInfoList = new ArrayList<>();
    	if(templateWiseGroupInfoList != null) {
    		// A map without a "measure" key yields null here, and that null is handed to ASUtil as
    		// is.
    		groupInfoList = templateWiseGroupInfoList.get("measure");
    	}
		
    	Set<String> existingFunctions = ASUtil.extractExistingFunctions(groupInfoList, asSpans);
		List<String> refineredEntities = getEntityTypeForMeasureLocations(existingFunctions);
		
		List<MetaDataInfo> columnDetailsList = new ArrayList<>();
		
		// Entries are appended in list order, so ["dimension","measure"] puts the fetched
		// dimension columns before the supplied measure columns; overlaps between the two lists
		// are not removed here.
		for(int i=0; i<refineredEntities.size(); i++) {
			if(refineredEntities.get(i).equals("measure")) {
				columnDetailsList.addAll(Arrays.asList(nextMetaDataInformation));
			} else {
				MetaDataInfo[] tempColDetails = asInterpreter.getNextMetaDataInformation(refineredEntities.get(i), partialColName, 
							  mapperCombination, maxColumnsLimit, zdbid, clusterID, tableID, request);
				columnDetailsList.addAll(Arrays.asList(tempColDetails));
			}
		}
		
		Set<ColumnProperty> restrictedColumnProperties = new HashSet<>();
		
		if(partialColName == null) {
			// Once at least one function is already in the query, formula columns are excluded as
			// well.
			if(existingFunctions.size() > 0) {
				restrictedColumnProperties.add(ColumnProperty.FORMULA_COLUMN);
				restrictedColumnProperties.add(ColumnProperty.PRIMARY);
				restrictedColumnProperties.add(ColumnProperty.LOOKUP);
			} else {
				restrictedColumnProperties.add(ColumnProperty.PRIMARY);
				restrictedColumnProperties.add(ColumnProperty.LOOKUP);
			}
		}
		
		return AssociatedColumnDetailsFinderUtil.getRefinedMetaDataInformation(
												columnDetailsList.toArray(new MetaDataInfo[columnDetailsList.size()]), 
												partialColName, restrictedColumnProperties);
	}
	
	/**
	 * Maps the functions already used to the entities whose columns may follow; an empty set gives
	 * ["measure"]. Each function counts as either a text-column measure function or a numeric one,
	 * and only numeric ones can set totalFunction. Only text-column functions give
	 * ["dimension","measure"]. Any numeric function, whether or not a total function or a
	 * text-column function is also present, gives ["measure"].
	 */
	private static List<String> getEntityTypeForMeasureLocations(Set<String> existingFunctions) {
		
		ArrayList<String> measureEntities = new ArrayList<>();
		
		if(existingFunctions.isEmpty()) {
			measureEntities.add("measure");
		} else {
		
			Iterator iterator = existingFunctions.iterator();

			boolean measureFunOfTextCol = false;
			boolean measureFunOfNumericCol = false;
			boolean totalFunction = false;
			
			while(iterator.hasNext()) {

				String function = (String) iterator.next();
				
				boolean isMeasureFunOfTextCol = EntityFunction.isMeasureFunOfTextCol(function);
				if(isMeasureFunOfTextCol) {
					measureFunOfTextCol = true;
				} else {
					boolean isTotalFunction = EntityFunction.isTotalFunction(function);
					if(isTotalFunction) {
						totalFunction = true;
					}
					measureFunOfNumericCol = true;
				}

			}
			
			
			if(measureFunOfNumericCol && totalFunction) {
				measureEntities.add("measure");
			} else if((measureFunOfTextCol && measureFunOfNumericCol) ) {
				measureEntities.add("measure");
			} else if(measureFunOfTextCol) {
				measureEntities.add("dimension");
				measureEntities.add("measure");
			} else if(totalFunction) {
				measureEntities.add("dimension");
				measureEntities.add("measure");
			} else {
				measureEntities.add("measure");
			}

		}
		
		return measureEntities;
	}

}
