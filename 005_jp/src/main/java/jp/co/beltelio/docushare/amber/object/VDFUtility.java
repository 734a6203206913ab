/*
 * Declares the helper operations that templates call through a proxy object: building lists,
 * producing year, month, day and weekday choice lists, splitting a span of dates into periods,
 * string and integer arithmetic, and a fallback OR. Most take a Map of named arguments, which
 * VDFUtilityImpl reads by key, reporting a bad value with VDFInvalidArgumentException.
 */
package jp.co.beltelio.docushare.amber.object;

import java.util.Map;

import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;

import org.jdom.Document;

/**
 * Utility object.
 */
public interface VDFUtility extends VDFProxyObject {
    
    // == List Utilities ==
    VDFArrayList range(Map argmap) throws VDFInvalidArgumentException;
    VDFArrayList list(Map argmap) throws VDFInvalidArgumentException;

	// == Date Utilities ==
	int current_year();
	/**
	 * In VDFUtilityImpl the month is 1-based, so January gives 1.
	 */
	int current_month();
	int current_day();
	VDFArrayList years();
	/**
	 * VDFUtilityImpl lists 16 years starting five before the "year" argument, so 2020 gives 2015
	 * through 2030.
	 */
	VDFArrayList years(Map argmap) throws VDFInvalidArgumentException;
	VDFArrayList months();
	VDFArrayList days();
	VDFArrayList days_of_week();
    Document date_range(Map argmap) throws VDFEvaluateException;
    
    // == String, numeric and date conversion methods == 
	int valueof(Map argmap) throws VDFInvalidArgumentException;
	String substring(Map argmap) throws VDFInvalidArgumentException;
	boolean startsWith(Map argmap) throws VDFInvalidArgumentException;
    int indexOf(Map argmap) throws VDFInvalidArgumentException;
    int intsum(Map argmap) throws VDFInvalidArgumentException;
    int idiv(Map argmap) throws VDFInvalidArgumentException;
    double floatsum(Map argmap) throws VDFInvalidArgumentException;
    int daysFromDate(Map argmap) throws VDFEvaluateException;
	String formatDate(Map argmap) throws VDFInvalidArgumentException;

    // == Logical method ==
    Object OR(Map argmap) throws VDFEvaluateException;
}
