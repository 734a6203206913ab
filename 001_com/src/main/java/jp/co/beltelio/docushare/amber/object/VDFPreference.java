/*
 * Declares what a preference object offers page templates: tests whether a property is selected, a
 * date, a number or sortable, plus lists of selected properties, available classes and properties,
 * each computed from the template's argument map.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFPreference extends VDFProxyObject
{	
	boolean isSelectedProps(Map args) throws DSException, DSWebException;
	VDFArrayList selectedProps(Map args) throws DSException, DSWebException;
	boolean isDateProp(Map args) throws DSException, DSWebException;
	boolean isNumberProp(Map args) throws DSException, DSWebException;
	boolean isSortable(Map args) throws DSException, DSWebException;
	VDFArrayList get_availbale_classes(Map args) throws DSWebException, DSException;
	VDFArrayList get_Properties(Map args) throws DSWebException, DSException;  
}
