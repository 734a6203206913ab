/*
 * Loads one preset's classification data when it is built and hands it to page templates as
 * strings, flags and lists. The constructor takes the RM session from the owning record, builds a
 * classification helper on the item handle and looks up the preset by name. If nothing is found,
 * location and record type stay null and the getters built on them return empty strings or an
 * empty list. Labels and the required count are fetched on first use and cached in fields. props()
 * builds the editable property list through the record and also leaves the raw map in the HTTP
 * session.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMSession;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.object.attribute.VDFPropertyImpl;

public class VDFPresetImpl extends VDFBaseProxyObject
    implements VDFPreset
{

    private static DSLogger mLogger = (DSLogger) (Object) DSLogger.getInstance("jp.co.beltelio.docushare.amber");
    private VDFRecord record;
    private DSHandle handle;
    private String presetName;
    private DSRMComponentID locationId;
    private DSRMRecordType recordType;
    private DSSession dsSession;
    
    private DSRMSession rmSession;
    private DSClassificationHelper helper;
    private DSClassificationData data;
    private String idLabel;
    private String recLabel;
    private int requiredCount;
    private boolean readyForDeclare;
    private boolean retainAllVersions;

    public VDFPresetImpl(VDFSession session, VDFRecord record, DSHandle itemHandle, String presetName)
       throws DSWebException, DSException
    {
        super(session);
        
        handle = null;
        this.presetName = null;
        locationId = null;
        recordType = null;
        
        helper = null;
        data = null;
        idLabel = null;
        recLabel = null;
        requiredCount = 0;
        readyForDeclare = false;
        retainAllVersions = false;
        
        this.record = record;
        this.handle = itemHandle;
        this.presetName = presetName;
        
        //  Get classification data
        dsSession = session.getDSSession();
        rmSession = record.getRmSession();
        
        helper = rmSession.makeClassificationHelper(handle);
        
        // The data is looked up by the preset name given. When it is null, locationId and
        // recordType stay null and both flags stay false, so the location and type getters return
        // "" and props() returns an empty list.
        data = helper.getData(presetName);
        
        if (data != null)
        {
            locationId = data.getComponentID();
            recordType = data.getRecordType();
            readyForDeclare = data.getReadyForDeclare();
            retainAllVersions = data.getRetainAllVersions();
        }
    }

    public String preset_name()
    {
        // Null, empty and whitespace-only names all give "". For example, "  " becomes "" here,
        // although toExternalForm returns it unchanged.
        if (presetName != null && presetName.trim().length() != 0)
            return presetName;
        else
            return "";
    }

    public String location_id()
    {
        if (locationId == null)
            return "";
        else
            return locationId.toString();
    }

    public String location_id_label()
        throws DSException, DSWebException
    {
        if (locationId == null)
            return "";
        
        // The label is fetched once and cached in idLabel. If the session returns null, the lookup
        // runs again on the next call.
        if (idLabel == null)
            idLabel = rmSession.getWorkingComponentLabel(locationId);

        return idLabel;
    }

    public String record_type()
    {
        if (recordType == null)
            return "";
        else
            return recordType.toString();
    }

    public String record_type_label()
        throws DSException, DSWebException
    {
        if (recordType == null)
            return "";
        
        // Uses the same lazy caching as the location label, held in recLabel.
        if (recLabel == null)
          recLabel = rmSession.getRecordTypeLabel(recordType);
        
        return recLabel;
    }

    public VDFArrayList props()
        throws DSException, DSWebException
    {
        try {
            if (locationId == null)
                return new VDFArrayList();
            Map props_map = record.getPropDescsPresetEdit(dsSession, rmSession, handle, locationId, recordType, presetName);
            // The raw descriptor-to-value map is stored in the HTTP session under this key,
            // replacing any map that an earlier call stored.
            session.getHttpSession().setAttribute("com.cymelia.docushare.rm_propdesc_value_map", props_map);
            VDFArrayList propArrayList = record.displayDsPropDescValueMap(handle, props_map,0);
            return propArrayList;
        }
        catch (Exception e)
        {
            String errorName = "rmDataError";
            String errorLabel = "rmErrorLabel";
            String errorMessage = "rmErrorMessage";
            
            // Both message keys are resolved in the locale of the underlying DS session.
            VDFConfig config =  new VDFConfigImpl(session);
            String localizedErrorMessage = config.getMessage(errorMessage, session.getDSSession().getLocale());
            String localizedErrorLabel = config.getMessage(errorLabel, session.getDSSession().getLocale());
            //  Create an artificial DSPropDesc to return as the error display.
            
            DSPropDesc tempProps = new DSStringPropDesc(10, errorName, "Document", false, false, false, false, false, true, false, false);
            tempProps.setPropLabel(localizedErrorLabel, session.getDSSession().getLocale());
            tempProps.setDefaultValue(localizedErrorMessage);
            VDFArrayList errorArrayList = new VDFArrayList();
            VDFPropertyImpl errpropimpl = VDFPropertyImpl.createInstance(tempProps, session);
            errorArrayList.add(errpropimpl);
               
            return errorArrayList;
        }
        
    }

    public String getRequiredPropDescsCount() 
        throws DSException, DSWebException
    {
        String countStr = "0";
        try
        {
            // requiredCount is both the cache and the not-yet-loaded marker, so a real count of 0
            // is queried again on each call. With no record type it stays 0.
            if ((requiredCount == 0) && (recordType != null)){
                requiredCount = rmSession.getRequiredPropDescsCount(recordType);
            }
            if (requiredCount > 0){
                // The text is one less than the server count: 3 gives "2", 1 gives "0", and 0
                // keeps the default "0".
                countStr = (new Integer(requiredCount-1)).toString();
            }
       }
       catch (Exception e){
       }
    
       return countStr;
    }

    public boolean ready_for_declare()
        throws DSException, DSWebException
    {        
        // Both flags are the constructor's snapshot of the classification data and are never
        // refreshed.
        return readyForDeclare;
    }

    public boolean retain_all_versions()
        throws DSException, DSWebException
    {       
        return retainAllVersions;
    }

    public String toExternalForm()
    {
        if (presetName != null)
            return presetName;
        else
            return "";
    }
}
