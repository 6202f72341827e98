/*
 * Collects the date template groups read from XML: seven seasonal groups (quarter, month, week,
 * day, hour, minute, second), three absolute groups (quarter, month, week) and two full forms
 * (date and date-time). JAXB binds each group by field access from a wrapper element holding
 * same-named children, such as seasonalDays around seasonalDay items. The groups are independent
 * of one another, and the accessors store and return the arrays as references, so edits made
 * through a getter change this object.
 */
package com.zoho.nlp.insights.narration.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Date implements Cloneable
{
    /**
     * Wrapper and child names come from these annotations, not from the field names, so renaming a
     * field leaves the XML format unchanged.
     */
    @XmlElementWrapper(name="seasonalQuarters")
    @XmlElement(name = "seasonalQuarter" )
    private SeasonalQuarter []  seasonalQuarters;
    
    @XmlElementWrapper(name="seasonalMonths")
    @XmlElement(name = "seasonalMonth")
    private SeasonalMonth [] seasonalMonths;
    
    @XmlElementWrapper(name="seasonalWeeks")
    @XmlElement(name = "seasonalWeek")
    private SeasonalWeek [] seasonalWeeks;
    
    @XmlElementWrapper(name="seasonalDays")
    @XmlElement(name = "seasonalDay")
    private SeasonalDay [] seasonalDays ;
    
    @XmlElementWrapper(name="seasonalHours")
    @XmlElement(name = "seasonalHour")
    private SeasonalHour [] seasonalHours;
    
    /**
     * The field is spelled sesonalMinutes, yet the bound XML uses seasonalMinutes and
     * seasonalMinute from the annotations.
     */
    @XmlElementWrapper(name="seasonalMinutes")
    @XmlElement(name = "seasonalMinute")
    private SeasonalMinute [] sesonalMinutes;
    
    @XmlElementWrapper(name="seasonalSeconds")
    @XmlElement(name = "seasonalSecond")
    private SeasonalSecond [] seasonalSeconds;
    
    /**
     * Absolute groups are bound the same way; each AbsoluteWeek child additionally reads a type
     * attribute.
     */
    @XmlElementWrapper(name="absoluteQuarters")
    @XmlElement(name = "absoluteQuarter")
    private AbsoluteQuarter [] absoluteQuarters;
    
    @XmlElementWrapper(name="absoluteMonths")
    @XmlElement(name = "absoluteMonth")
    private AbsoluteMonth [] absoluteMonths;
    
    @XmlElementWrapper(name="absoluteWeeks")
    @XmlElement(name = "absoluteWeek")
    private AbsoluteWeek [] absoluteWeeks;
    
    /**
     * Full date and date-time groups follow the same wrapper pattern, each child holding its own
     * Template array.
     */
    @XmlElementWrapper(name="fullDates")
    @XmlElement(name = "fullDate")
    private FullDate [] fullDates;

    @XmlElementWrapper(name="fullDateTimes")
    @XmlElement(name = "fullDateTime")
    private FullDateTime [] fullDateTimes;

	/**
	 * The date-time accessors come before the others; with field access, member order has no
	 * effect on binding.
	 */
	public void setFullDateTimes(FullDateTime[] fullDateTimes) {
		this.fullDateTimes = fullDateTimes;
	}
	
	public FullDateTime[] getFullDateTimes() {
		return fullDateTimes;
	}
	
	public void setSeasonalQuarters(SeasonalQuarter[] seasonalQuarters) {
		this.seasonalQuarters = seasonalQuarters;
	}
	public void setSeasonalMonths(SeasonalMonth[] seasonalMonths) {
		this.seasonalMonths = seasonalMonths;
	}
	public void setSeasonalWeeks(SeasonalWeek[] seasonalWeeks) {
		this.seasonalWeeks = seasonalWeeks;
	}
	public void setSeasonalDays(SeasonalDay[] seasonalDays) {
		this.seasonalDays = seasonalDays;
	}
	public void setSeasonalHours(SeasonalHour[] seasonalHours) {
		this.seasonalHours = seasonalHours;
	}
	/**
	 * Setter and getter keep the sesonalMinutes spelling, so callers must use these exact names.
	 */
	public void setSesonalMinutes(SeasonalMinute[] sesonalMinutes) {
		this.sesonalMinutes = sesonalMinutes;
	}
	public void setSeasonalSeconds(SeasonalSecond[] seasonalSeconds) {
		this.seasonalSeconds = seasonalSeconds;
	}
	public void setAbsoluteQuarters(AbsoluteQuarter[] absoluteQuarters) {
		this.absoluteQuarters = absoluteQuarters;
	}
	public void setAbsoluteMonths(AbsoluteMonth[] absoluteMonths) {
		this.absoluteMonths = absoluteMonths;
	}
	public void setAbsoluteWeeks(AbsoluteWeek[] absoluteWeeks) {
		this.absoluteWeeks = absoluteWeeks;
	}
	public void setFullDates(FullDate[] fullDates) {
		this.fullDates = fullDates;
	}
	
	/**
	 * Each getter returns null for any group whose wrapper element was absent from the parsed XML.
	 */
	public SeasonalQuarter[] getSeasonalQuarters() {
		return seasonalQuarters;
	}
	public SeasonalMonth[] getSeasonalMonths() {
		return seasonalMonths;
	}
	public SeasonalWeek[] getSeasonalWeeks() {
		return seasonalWeeks;
	}
	public SeasonalDay[] getSeasonalDays() {
		return seasonalDays;
	}
	public SeasonalHour[] getSeasonalHours() {
		return seasonalHours;
	}
	public SeasonalMinute[] getSesonalMinutes() {
		return sesonalMinutes;
	}
	public SeasonalSecond[] getSeasonalSeconds() {
		return seasonalSeconds;
	}
	public AbsoluteQuarter[] getAbsoluteQuarters() {
		return absoluteQuarters;
	}
	public AbsoluteMonth[] getAbsoluteMonths() {
		return absoluteMonths;
	}
	public AbsoluteWeek[] getAbsoluteWeeks() {
		return absoluteWeeks;
	}
	public FullDate[] getFullDates() {
		return fullDates;
	}
    
    
    
}
