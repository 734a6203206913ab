/*
 * Declares the operations a classification proxy offers: preset and location accessors, record
 * type values with localized labels, property lists for viewing, editing and declaring, checks on
 * required properties and declare readiness, and three mode flags. The plain preset, location id,
 * record type and mode accessors declare no checked exceptions; most of the others may throw
 * DSException or DSWebException.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * The Visual DocuShare Interface for a Classification
 */
public interface VDFClassification extends VDFProxyObject
{
    public String preset_name();

    public String preset_on_handle();
    
    public String location_id();
    
    public String location_id_label() throws DSException, DSWebException;
    
    public String record_type();
    
    public String record_type_label() throws DSException, DSWebException;
    
    public VDFArrayList props(Map map ) throws DSException, DSWebException;
    
    public VDFArrayList edit_props() throws DSException, DSWebException;
    
    public VDFArrayList declare_props() throws DSException, DSWebException;

    /**
     * Returns the required-property count as a String, not a number, so a caller that compares it
     * must parse it first.
     */
    public String getRequiredPropDescsCount() throws DSException, DSWebException;

    public boolean requiredPropsComplete() throws DSException, DSWebException;

    public boolean retain_all_versions() throws DSException, DSWebException;

    public int mail_filing_mode() throws DSException, DSWebException;

    public String getClassName() throws DSException, DSWebException;

    public boolean isTypeOf(Map map) throws DSException, DSWebException;

    public boolean ready_for_declare() throws DSException, DSWebException;

    public boolean single_mode();

    public boolean separate_mode();
    
    public boolean both_mode();
}
