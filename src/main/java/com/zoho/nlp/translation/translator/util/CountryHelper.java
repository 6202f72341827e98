/*
 * Builds a Country from an XML properties file. The code-based lookup finds the country element by
 * its code attribute with XPath, and the node-based one starts from a default Country, overwrites
 * each field from that element's attributes and children, then recomputes seasons from the parsed
 * hemisphere. Lookup failures, including a null code, are logged and give null.
 */
package com.zoho.nlp.translation.translator.util;

import com.zoho.nlp.util.XMLUtil;
import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;
import com.zoho.nlp.translation.translator.date.util.DayOfWeekUtil;

import java.time.DayOfWeek;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CountryHelper {

    public static Country getCountry(String countryCode, String propsFilePath) {
        try {
            // a quote would end the XPath literal and let the code alter the query
            if (countryCode.indexOf('\'') >= 0) {
                Logger.getLogger(CountryHelper.class.getName()).log(Level.WARNING,
                        "Failed To Load Country Properties");
                return null;
            }
            // For code IN the query becomes /properties/default/countries/country[@code='IN']; if
            // the node comes back null, the overload below returns null.
            String countryExp = "/properties/default/countries/country[@code='${countryCode}']";
            countryExp = countryExp.replace("${countryCode}", countryCode);
            Node countryNode = XMLUtil.getXMLNode(countryExp, propsFilePath);
            return getCountry(countryNode);
        } catch (Exception e) {
            // Parse errors thrown by the node overload, such as a non-numeric fiscal day, are also
            // caught and logged here.
            Logger.getLogger(CountryHelper.class.getName()).log(Level.WARNING,
                    "Failed To Load Country Properties");
        }
        return null;
    }

    public static Country getCountry(Node countryNode) {
        Country country = null;
        if (countryNode != null) {
            // Starts from the United States defaults, but each value read below replaces them: the
            // XPath string of a missing attribute or element is empty, which this code turns into
            // null rather than keeping the default.
            country = new Country();
            String name = (String) XMLUtil.getXMLNodeValue("@name", countryNode,
                    XPathConstants.STRING);
            country.setName(name != null && !name.isEmpty() ? name : null);
            String code = (String) XMLUtil.getXMLNodeValue("@code", countryNode,
                    XPathConstants.STRING);
            country.setCode(code != null && !code.isEmpty() ? code : null);
            String hemisphere = (String) XMLUtil.getXMLNodeValue("@hemisphere", countryNode,
                    XPathConstants.STRING);
            country.setHemisphere(hemisphere != null && !hemisphere.isEmpty() ? hemisphere : null);
            String day;
            String month;
            // Mutates the Country's own date object in place; the setter call afterwards stores
            // the same object again.
            DateIndvCriteria date = country.getFinancialYearStartDate();
            day = (String) XMLUtil.getXMLNodeValue("fiscalyear/start/day", countryNode,
                    XPathConstants.STRING);
            // Integer.parseInt throws NumberFormatException for text such as " 5" or "five", which
            // this method does not catch.
            date.setDay(day != null && !day.isEmpty() ? Integer.valueOf(Integer.parseInt(day)) : null);
            month = (String) XMLUtil.getXMLNodeValue("fiscalyear/start/month", countryNode,
                    XPathConstants.STRING);
            date.setMonth(month != null && !month.isEmpty() ? Integer.valueOf(Integer.parseInt(month))
                    : null);
            country.setFinancialYearStartDate(date);

            date = country.getFinancialYearEndDate();
            day = (String) XMLUtil.getXMLNodeValue("fiscalyear/end/day", countryNode,
                    XPathConstants.STRING);
            date.setDay(day != null && !day.isEmpty() ? Integer.valueOf(Integer.parseInt(day)) : null);
            month = (String) XMLUtil.getXMLNodeValue("fiscalyear/end/month", countryNode,
                    XPathConstants.STRING);
            date.setMonth(month != null && !month.isEmpty() ? Integer.valueOf(Integer.parseInt(month))
                    : null);
            country.setFinancialYearEndDate(date);
            // A null or empty result from DayOfWeekUtil is stored as null, replacing the Monday to
            // Friday default rather than keeping it.
            DayOfWeek[] weekDays = DayOfWeekUtil.getDayOfWeeks((NodeList) XMLUtil.getXMLNodeValue(
                    "weekday/dayofweek", countryNode, XPathConstants.NODESET));
            country.setWeekDays(weekDays != null && weekDays.length != 0 ? weekDays : null);
            DayOfWeek[] weekEnds = DayOfWeekUtil.getDayOfWeeks((NodeList) XMLUtil.getXMLNodeValue(
                    "weekend/dayofweek", countryNode, XPathConstants.NODESET));
            country.setWeekEnds(weekEnds != null && weekEnds.length != 0 ? weekEnds : null);
            // Seasons are recomputed here, after the hemisphere is read, because the default
            // constructor built them for the northern hemisphere.
            country.setSeasons(SeasonUtil.getSeasons(Calendar.getInstance(), country.getHemisphere()));
        }
        return country;
    }
}
