/*
 * Read-only view of one record instance for listing: title, location and record type with labels,
 * path, handle, state as text and as an int, URL, date and an email filing mode. setRootRecordId
 * is the only mutator declared.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFRecordInstance extends VDFProxyObject
{

    public abstract String title();

    public abstract String location_id();

    public abstract String location_id_label() throws DSException, DSWebException;

    public abstract String record_type();

    public abstract String record_type_label() throws DSException, DSWebException;
    
    public abstract String path() throws DSException, DSWebException;

    public abstract String instance_handle()  throws DSException, DSWebException;
    
    public abstract String state_str() throws DSException, DSWebException;
    
    public abstract int state() throws DSException, DSWebException;

    public abstract String getURL() throws DSException, DSWebException;
    
    public abstract String date() throws DSException, DSWebException;
    
    public abstract String getRootRecordId();
    
    public abstract void setRootRecordId(String s);
    
    public abstract String getEmailFilingMode();

    /**
     * toExternalForm is redeclared without the DSWebException that VDFProxyObject allows, so
     * callers holding this type need not catch it.
     */
    public abstract String  toExternalForm();
    
    public abstract String toString();
}
