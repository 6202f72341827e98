package com.zoho.nlp.insights.diagnostic.dataholder;

import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.translation.datastructure.StandardCriteria;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A period or filter of a diagnostic request: the target criteria (what changed) or the
 * comparator criteria (what it is compared with). A date criteria also carries its values as
 * epoch milliseconds (date criteria values), beside the values as written.
 */
public class DiagnosticCriteria extends DiagnosticColumn {

	private static final Logger LOGGER = Logger.getLogger(DiagnosticCriteria.class.getName());

	private final CriteriaType criteriaType;
	private final StandardCriteria stdCriteria;
	private final Boolean isCriteriaIncluded;
	private String[] criteriaValues;
	private String[] dateCriteriaValues;
	private Boolean isZiaCriteria = Boolean.FALSE;

	public DiagnosticCriteria(Long clusterID, Long tableID, Long columnID, String tableName, String columnName,
			ColumnType columnType, Function function, CriteriaType criteriaType, StandardCriteria stdCriteria,
			Boolean isCriteriaIncluded, String[] criteriaValues) {
		super(clusterID, tableID, columnID, tableName, columnName, columnType, function);
		this.criteriaType = criteriaType;
		this.stdCriteria = stdCriteria;
		this.isCriteriaIncluded = isCriteriaIncluded;
		this.criteriaValues = criteriaValues;
	}

	public CriteriaType getCriteriaType() {
		return criteriaType;
	}

	public StandardCriteria getStandardCriteria() {
		return stdCriteria;
	}

	public Boolean isCriteriaIncluded() {
		return isCriteriaIncluded;
	}

	public String[] getCriteriaValues() {
		return criteriaValues;
	}

	public void setCriteriaValues(String[] criteriaValues) {
		this.criteriaValues = criteriaValues;
	}

	/**
	 * Null unless set: only date criteria carry them.
	 */
	public String[] getDateCriteriaValues() {
		return dateCriteriaValues;
	}

	public void setDateCriteriaValues(String[] dateCriteriaValues) {
		this.dateCriteriaValues = dateCriteriaValues;
	}

	/**
	 * True for a criteria the program added itself rather than the user.
	 */
	public Boolean isZiaCriteria() {
		return isZiaCriteria;
	}

	public void setZiaCriteria(Boolean isZiaCriteria) {
		this.isZiaCriteria = isZiaCriteria;
	}

	/**
	 * The copy keeps the values, date values and the Zia flag; null if it cannot be built.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			DiagnosticCriteria clonedCriteria = new DiagnosticCriteria(this.clusterID, this.tableID, this.columnID, this.tableName,
					this.columnName, this.columnType, this.function, this.criteriaType, this.stdCriteria, this.isCriteriaIncluded,
					this.criteriaValues);
			clonedCriteria.setDateCriteriaValues(this.dateCriteriaValues);
			clonedCriteria.setZiaCriteria(this.isZiaCriteria);
			return clonedCriteria;
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Error while cloning DiagnosticCriteria: {0}", e.getMessage());
			return null;
		}
	}
}
