/*
 * Expands each dimension, measure and criteria entity into one candidate EntityInformation per
 * MetaDataInfo it carries, then builds every combination that picks one candidate per entity.
 * getMappedColumns converts the three input arrays. getMapperCombination lays them out dimensions
 * first, then measures, then criteria, and getCombinationPatternIndex supplies index rows saying
 * which candidate each entity takes. Entities without metadata are dropped before combining, and
 * output stops once the list passes the threshold from RAZUtil.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class MapperEngineImpl implements MapperInterface {

  private static final Logger LOGGER = Logger.getLogger(MapperEngineImpl.class.getName());

  @Override
  public List<MapperCombination> getMappedColumns(Long zdbID, QDEntityInfo[] dimensionEntityInfoArr,
      QDEntityInfo[] measureEntityInfoArr, QDEntityInfo[] criteriaEntityInfoArr, HttpServletRequest request) {

    LOGGER.log(Level.FINE, "Dummy Mapper Engine");
    List<MapperCombination> mapperCombinations = new ArrayList<>();

    ArrayList<EntityInformation[]> dimensionEntityInformationArrList = new ArrayList<>();
    ArrayList<EntityInformation[]> measureEntityInformationArrList = new ArrayList<>();
    ArrayList<EntityInformation[]> criteriaEntityInformationArrList = new ArrayList<>();

    // Entities with no MetaDataInfo yield null and are skipped, so each list can be shorter than
    // its input array. The split back into roles uses the list sizes.
    for (int i = 0; i < dimensionEntityInfoArr.length; i++) {
      EntityInformation[] entityInfoArr = getEntityInformationFromQDEntityInfo(dimensionEntityInfoArr[i]);
      if (entityInfoArr != null) {
        dimensionEntityInformationArrList.add(entityInfoArr);
      }
    }

    for (int i = 0; i < measureEntityInfoArr.length; i++) {
      EntityInformation[] entityInfoArr = getEntityInformationFromQDEntityInfo(measureEntityInfoArr[i]);
      if (entityInfoArr != null) {
        measureEntityInformationArrList.add(entityInfoArr);
      }
    }

    for (int i = 0; i < criteriaEntityInfoArr.length; i++) {
      EntityInformation[] entityInfoArr = getEntityInformationFromQDEntityInfo(criteriaEntityInfoArr[i]);
      if (entityInfoArr != null) {
        criteriaEntityInformationArrList.add(entityInfoArr);
      }
    }

    mapperCombinations = getMapperCombination(dimensionEntityInformationArrList, measureEntityInformationArrList,
        criteriaEntityInformationArrList);

    return mapperCombinations;

  }

  private List<MapperCombination> getMapperCombination(
      List<EntityInformation[]> dimensionEntityInformationArrList,
      List<EntityInformation[]> measureEntityInformationArrList,
      List<EntityInformation[]> criteriaEntityInformationArrList) {

    // The concatenation order fixes the column layout of every pattern row: dimensions, then
    // measures, then criteria. The three loops below read the columns back in the same order.
    List<EntityInformation[]> allEntityInformationArrList = new ArrayList<>();
    allEntityInformationArrList.addAll(dimensionEntityInformationArrList);
    allEntityInformationArrList.addAll(measureEntityInformationArrList);
    allEntityInformationArrList.addAll(criteriaEntityInformationArrList);

    EntityInformation[][] entitywisePossibleColumnDetailsArray = allEntityInformationArrList.toArray(new EntityInformation[allEntityInformationArrList.size()][]);
    Integer[][] patternIndex = getCombinationPatternIndex(entitywisePossibleColumnDetailsArray);

    List<MapperCombination> mapperCombinationList = new ArrayList<>();

    Integer size = patternIndex.length;
    Integer noOfDimensions = dimensionEntityInformationArrList.size();
    Integer noOfMeasures = measureEntityInformationArrList.size();
    Integer noOfCriteria = criteriaEntityInformationArrList.size();

    for (int i = 0; i < size; i++) {
      Integer[] intArr = patternIndex[i];

      EntityInformation[] dimensionEntityInformationArr = new EntityInformation[noOfDimensions];

      EntityInformation[] measureEntityInformationArr = new EntityInformation[noOfMeasures];
      EntityInformation[] criteriaEntityInformationArr = new EntityInformation[noOfCriteria];
      // position walks the columns of the row across all three loops, and after position++ the
      // current column is position - 1. For example, with 2 dimensions and 1 measure, the measure
      // reads column 2.
      Integer position = 0;
      for (int j = 0; j < noOfDimensions; j++) {
        EntityInformation[] informations = entitywisePossibleColumnDetailsArray[position++];
        dimensionEntityInformationArr[j] = informations[intArr[position - 1]];
      }
      for (int j = 0; j < noOfMeasures; j++) {
        EntityInformation[] informations = entitywisePossibleColumnDetailsArray[position++];
        measureEntityInformationArr[j] = informations[intArr[position - 1]];
      }
      for (int j = 0; j < noOfCriteria; j++) {
        EntityInformation[] informations = entitywisePossibleColumnDetailsArray[position++];
        criteriaEntityInformationArr[j] = informations[intArr[position - 1]];
      }

      MapperCombination mapperCombination = new MapperCombination(dimensionEntityInformationArr,
          measureEntityInformationArr, criteriaEntityInformationArr, 0.0, 1);
      mapperCombinationList.add(mapperCombination);
      // The check runs after adding, so up to threshold + 1 combinations are returned. It bounds
      // output when the product of candidate counts is large.
      if (mapperCombinationList.size() > RAZUtil.getMapperCombThresholdLimit()) {
        LOGGER.log(Level.SEVERE, "Mapper combinations exceeded threshold value");
        break;
      }
    }
    return mapperCombinationList;
  }

  /**
   * Builds the Cartesian product of indices in odometer order. Column i cycles from 0 to its array
   * length - 1, holding each value for as many rows as the product of the later lengths. For
   * example, lengths [2, 3] give pairs (2,3) and (3,1) and 6 rows, with column 0 = 0,0,0,1,1,1 and
   * column 1 = 0,1,2,0,1,2. An inner array of length 0 makes the row count 0, and no arrays at all
   * give an empty result.
   */
  private static Integer[][] getCombinationPatternIndex(Object[][] twoDimensionalArray) {
    List<Pair<Integer, Integer>> limitRepetitionRangePairList = new ArrayList<>();
    Integer size = twoDimensionalArray.length;
    for (int i = 0; i < size; i++) {
      Integer limit = twoDimensionalArray[i].length;
      Integer repetitionRange = 1;
      for (int j = i + 1; j < size; j++) {
        repetitionRange = repetitionRange * twoDimensionalArray[j].length;
      }
      Pair<Integer, Integer> newPair = new Pair<>(limit, repetitionRange);
      limitRepetitionRangePairList.add(newPair);
    }
    if (limitRepetitionRangePairList.isEmpty()) {
      return new Integer[0][0];
    }
    // The first pair's limit times its repetition range equals the product of all lengths, which
    // is the row count.
    Integer[][] pattern = new Integer[limitRepetitionRangePairList.get(0).getSecond() * limitRepetitionRangePairList.get(0).getFirst()][twoDimensionalArray.length];
    size = limitRepetitionRangePairList.size();
    for (int i = 0; i < size; i++) {
      Pair<Integer, Integer> pair = limitRepetitionRangePairList.get(i);
      Integer j = 0;
      Integer value = 0;
      Integer outerIndex = pattern.length;
      while (j < outerIndex) {
        pattern[j][i] = value;
        // The value advances after every repetitionRange rows and wraps to 0 at the limit, giving
        // this column's repeating pattern.
        if ((j + 1) % pair.getSecond() == 0) {
          value++;
        }
        if (Objects.equals(value, pair.getFirst())) {
          value = 0;
        }
        j++;
      }
    }
    return pattern;
  }

  /**
   * All candidates share the entity's tokens, span and column-selected flag and differ only in
   * their MetaDataInfo. Criteria entities add their value spans and data-selected flag, while
   * others get null and FALSE. Empty metadata returns null.
   */
  private EntityInformation[] getEntityInformationFromQDEntityInfo(
      QDEntityInfo entityInfo) {
    MetaDataInfo[] columnDetailsArr = entityInfo.getMetaDataInformation();
    if (columnDetailsArr.length > 0) {
      String[] tokens = entityInfo.getTokens();
      Span span = entityInfo.getSpan();
      Span[] criteriaValueSpanArr = null;
      Boolean isColumnSelected = entityInfo.isSelected();
      Boolean isDataSelected = Boolean.FALSE;

      if (entityInfo instanceof QDCriteria) {
        QDCriteria qdCriteria = (QDCriteria) entityInfo;
        criteriaValueSpanArr = qdCriteria.getCriteriaValSpan();
        isDataSelected = qdCriteria.isDataSelected();
      }

      List<EntityInformation> entityInformationList = new ArrayList<>();
      for (MetaDataInfo columnDetails : columnDetailsArr) {
        entityInformationList.add(new EntityInformation(tokens, span, criteriaValueSpanArr, columnDetails, isColumnSelected, isDataSelected));
      }
      return entityInformationList.toArray(new EntityInformation[entityInformationList.size()]);
    }
    return null;
  }

  @Override
  public List<MapperCombination> getMappedColumnsBasedOnSelectedTable(Long baseTblObjId,
      Long zdbID, QDEntityInfo[] multipleDimensionColumnDetailsArr,
      QDEntityInfo[] multipleMeasureColumnDetailsArr,
      QDEntityInfo[] multipleCriteriaColumnDetailsArr, HttpServletRequest request)
      throws Exception {
    throw new UnsupportedOperationException("Not supported yet." );
  }

}
