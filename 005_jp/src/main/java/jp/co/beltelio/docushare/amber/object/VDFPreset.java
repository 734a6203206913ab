/*
 * Read-only view of one named classification preset on a record: its name, its location and record
 * type with their display labels, its property list, a required-property count as text, and two
 * declaration flags. The label and list getters may reach the server and throw.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFPreset extends VDFProxyObject
{
    public abstract String preset_name();

    public abstract String location_id();

    public abstract String location_id_label() throws DSException, DSWebException;

    public abstract String record_type();

    public abstract String record_type_label() throws DSException, DSWebException;

    public abstract VDFArrayList props() throws DSException, DSWebException;

    public abstract String getRequiredPropDescsCount() throws DSException, DSWebException;

    public abstract boolean ready_for_declare() throws DSException, DSWebException;

    public abstract boolean retain_all_versions() throws DSException, DSWebException;
}
