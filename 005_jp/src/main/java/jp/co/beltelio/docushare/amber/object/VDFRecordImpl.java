/*
 * Backs the records-management web screens. It turns wizard request parameters, kept in the HTTP
 * session, into classification data, and builds sorted property lists for presets, classifications
 * and declarations. It also answers queries about presets, the taxonomy, record instances,
 * successor chains, bulk selections and email attachments. Many public methods take an argument
 * map whose "handle" entry is a handle string; a map without it raises
 * VDFInvalidArgumentException. preset_props_new stores its property map in the session, and
 * scrapeRmPropertiesFromScreen later copies form values only for names in that stored map, so that
 * map must be in place before data is saved. Several results are cached on the instance or in
 * session attributes, and hasClassification clears those session attributes.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSCompoundSelectSet;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSFavoriteComponent;
import com.cymelia.docushare.rm.DSFavoriteComponentHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMIterator;
import com.cymelia.docushare.rm.DSRMObject;
import com.cymelia.docushare.rm.DSRMPropertyMappings;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMSession;
import com.cymelia.docushare.rm.DSRMTaxonomyItem;
import com.cymelia.docushare.rm.DSRMTaxonomyIterator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.EmailAttachmentData;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.attribute.VDFPropertyImpl;

/**
 * Holds three sessions for one web user: the repository session, its records-management session
 * and the HTTP session. It also keeps several per-instance caches: taxonomy items, one preset
 * view, classification views keyed by handle string, successors, attachment navigation, property
 * mappings, editable property names and a required count. Each cache is filled on first use and
 * none is reset by this class, so each keeps the result of the call that first built it.
 */
public class VDFRecordImpl extends VDFBaseProxyObject implements VDFRecord
{
    /**
     * Static and shared by all instances; debug text is built only after an isDebugEnabled check,
     * so the concatenation is skipped when debug logging is off.
     */
    private static DSLogger mLogger = (DSLogger) (Object) DSLogger.getInstance("jp.co.beltelio.docushare.amber");
    private DSSession dsSession;
    private DSRMSession rmSession;
    private HttpSession httpSession;
    /**
     * Source of localized messages; customizeValue uses it to turn the default of a "msgKey_"
     * property, treated as a message key, into text for the session locale.
     */
    private VDFConfig config;
    /**
     * Answer returned by classificationsExist, captured once during construction and never
     * refreshed.
     */
    private boolean hasClassifications = false;

    /**
     * Caller flags for displayDsPropDescValueMap. Only PRESET hides the two file-plan component
     * properties listed in excludePreset, and only DECLARE records name/value pairs into the
     * per-handle declare map in the session. CLASSIFY gets neither treatment.
     */
    public static final int    PRESET                        = 0;
    public static final int    CLASSIFY                      = 1;
    public static final int    DECLARE                       = 2;
    public static final int    DUPLICATE_FPC_PAIR            = 0;
    public static final int    DUPLICATE_PRESET_NAME         = 1;
    /**
     * Session attribute holding a map from handle string to that object's property-name-to-value
     * map, filled by displayDsPropDescValueMap when called with DECLARE.
     */
    public static final String RM_DECLARE_PROP_MAP_KEYED_BY_HANDLE = "com.cymelia.docushare.rm_declare_prop_map_keyed_by_handle";
    /**
     * Session attribute holding the name-to-DSPropDescValue map written by preset_props_new;
     * scrapeRmPropertiesFromScreen writes form values only for names found in it.
     */
    public static final String RM_PROPDESC_VALUE_MAP         = "com.cymelia.docushare.rm_propdesc_value_map";
    /**
     * Session attribute set by getPresets to "group", "user" or "none" and read back by
     * getPresetType.
     */
    public static final String RM_PRESET_TYPE                = "com.cymelia.docushare.rm_preset_type";
    /**
     * Session attribute mapping a chosen parameter value to a prepared VDFArrayList of record
     * types; getAssociatedRecordTypes returns those lists.
     */
    public static final String LOCATION_RECORDTYPE_PAIR      = "com.cymelia.docushare.location_recordtype_pair";
    /**
     * Session attribute holding an Integer count of required properties still without a value;
     * every displayDsPropDescValueMap call overwrites it.
     */
    public static final String COUNT_REQUIRED_NO_VALUE       = "com.cymelia.docushare.count_required_no_value";
    public static final String RM_TAXONOMY_ITEMS             = "com.cymelia.docushare.rm_taxonomy_items";
    /**
     * Session attribute that may hold a prepared successor list; getSuccessors takes it over once
     * and then removes it.
     */
    public static final String SUCCESSOR_LIST                = "com.cymelia.docushare.successor_list";
    /**
     * Session attribute with a VDFArrayList whose items are VDFIteratorObject wrappers, each
     * enclosing the DSHandle of one selected object.
     */
    public static final String BULK_HANDLES                  = "com.cymelia.docushare.bulk_handles";
    /**
     * Session attribute holding the EmailAttachmentData (mode word plus handle list) built by
     * saveFilingMode.
     */
    public static final String EMAIL_FILING_MODE             = "com.cymelia.docushare.email_filing_mode";


    /**
     * Captures the repository, records-management and HTTP sessions once; the methods below use
     * these fields rather than asking the VDFSession again.
     */
    public VDFRecordImpl(VDFSession session) throws DSWebException, DSException
    {
        super(session);
        this.dsSession  = session.getDSSession();
        this.rmSession  = this.dsSession.getRMSession();
        this.httpSession = session.getHttpSession();
        this.config     = new VDFConfigImpl(session);
        // A failure here is swallowed and leaves hasClassifications false, so construction never
        // fails because of this check.
        try {
            this.hasClassifications = this.dsSession.hasClassifications();
        } catch (Exception ex) {}
    }

    /**
     * This method returns true if  the product has classifications data,
     * else returns false
     *
     * @return true/false
     */
    public boolean classificationsExist() throws DSWebException, DSException
    {
        return this.hasClassifications;
    }

    /**
     * This method returns a VDFList which holds properties for
     * preset objects
     * 
	 * @param argmap VDFMap with arguments
	 * handle: datatype string; optional; handle of the object to check
     * @return VDFList of objects
     */
    public VDFArrayList preset_props_new(Map argmap) throws DSWebException, DSException
    {
        DSHandle handle = null;
        // A null argument map leaves the handle null, while a map lacking "handle" is rejected
        // with VDFInvalidArgumentException.
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            handle = new DSHandle(handleStr);
        }
        // The wizard's chosen location and record type come from the request parameters stored in
        // the session, not from the argument map.
        Map parameterMap = (Map) httpSession.getAttribute("com.cymelia.docushare.parameter_data");
        
        String fpc_id         = null;
        String record_type_id = null;
        if (parameterMap != null) {
            // A favorite component takes priority; when it is missing or the literal "None" (any
            // case), the plain location id is used instead.
            fpc_id = parameterMapGet(parameterMap, "favorite_id");
            if (fpc_id == null || fpc_id.equalsIgnoreCase("None")) {
                fpc_id = parameterMapGet(parameterMap, "location_id");
            }
            record_type_id = parameterMapGet(parameterMap, "record_type");
        }
        // Without both a non-blank component id and a record type there is nothing to preset, so
        // an empty list is returned instead of an error.
        if (fpc_id == null || fpc_id.trim().length() == 0) {
            return new VDFArrayList();
        }
        if (record_type_id == null || record_type_id.trim().length() == 0) {
            return new VDFArrayList();
        }
        DSRMComponentID id   = new DSRMComponentID(fpc_id);
        DSRMRecordType rec   = new DSRMRecordType(record_type_id);
        
        if (id == null || rec == null) {
            return new VDFArrayList();
        }
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("In preset_props_new id=" + id.toString() + ", rec=" + rec.toString());
        }
        // Builds a default value for each declare property of the record type. The map is stored
        // in the session before display, because scrapeRmPropertiesFromScreen uses it later to
        // decide which form fields may be written.
        Map presetMap = getPropDescsPresetNew(this.dsSession, this.rmSession, handle, id, rec);
        httpSession.setAttribute(RM_PROPDESC_VALUE_MAP, presetMap);
        // Uses the PRESET flag, which hides the file-plan component name and title from the
        // returned list.
        return displayDsPropDescValueMap(handle, presetMap, PRESET);
    }

    /**
     * This method is used to compile a VDFList of all the properties of a
     * preset, classification or declaration, sorted by label.
     * 
	 * @param handle object handle
     * @param dataMap a map of DSPropDescValue objects by name
     * @param caller a flag indicating which part of the product called this method
     * @return VDFArrayList the properties of a preset or classification
     */
    public VDFArrayList displayDsPropDescValueMap(DSHandle handle, Map dataMap, int caller) throws DSWebException, DSException 
    {
        VDFArrayList list = new VDFArrayList();
        int requiredPropsWithNoValueCount = 0;
        List presetList = new ArrayList();
        // Keys are property names and values are DSPropDescValue objects; entries refused by
        // exclude are dropped before sorting.
        Iterator iter = dataMap.keySet().iterator();
        while (iter.hasNext()) {
            String propName = (String)iter.next();
            if (exclude(propName, caller)) {
                continue;
            }
            presetList.add(dataMap.get(propName));   
        }
        Map rmDeclarePropertyValues = new HashMap();
        // Sorts by the locale-aware label, falling back to the property name, so the output order
        // follows labels and not the HashMap's iteration order.
        Collections.sort(presetList, new PropDescValueComparator(this.dsSession, this.dsSession.getLocale()));
        for (int i = 0; i < presetList.size(); i++) {
            DSPropDescValue propDescValue = (DSPropDescValue)presetList.get(i);
            DSPropDesc propDesc = propDescValue.getPropDesc();
            String label = propDesc.getPropLabel(this.session.getLocale());
            // A label starting with "_*" loses its first four characters. The shortened label is
            // written back into the descriptor for the session locale, so later readers of the
            // same descriptor see the shortened form.
            if (label.startsWith("_*")) {
                label = label.substring(4);
                propDesc.setPropLabel(label, this.session.getLocale());
            }
            Object value = propDescValue.getValue();
            // Counts required properties whose value is null; an empty string is a value and is
            // not counted.
            if (propDesc.isRequired() && value == null) {
                requiredPropsWithNoValueCount++;
            }
            list.add(VDFPropertyImpl.createInstance(propDesc, value, this.session));
            // For a declaration the raw value is also kept by property name, so the declare step
            // can later find the values for this handle in the session.
            if (caller == DECLARE) {
                if (mLogger.isDebugEnabled()) { 
                    mLogger.debug("Declare name=" + propDesc.getName() + ", value=" + value + ", type=" + propDesc.getType());
                }
                rmDeclarePropertyValues.put(propDesc.getName(), value);
            }
        }
        // Stored for every caller and replacing the previous count; for example, two required
        // properties left null store 2.
        this.httpSession.setAttribute(COUNT_REQUIRED_NO_VALUE, new Integer(requiredPropsWithNoValueCount));
        if (caller == DECLARE) {
            // Merges into the existing per-handle map, so several objects can be prepared in one
            // session; an earlier entry for the same handle string is replaced.
            Map propsKeyedByHandle = (Map) this.httpSession.getAttribute(RM_DECLARE_PROP_MAP_KEYED_BY_HANDLE);
            if (propsKeyedByHandle == null) {
                propsKeyedByHandle = new HashMap();
            }
            propsKeyedByHandle.put(handle.toString(), rmDeclarePropertyValues);
            this.httpSession.setAttribute(RM_DECLARE_PROP_MAP_KEYED_BY_HANDLE, propsKeyedByHandle);
        }  
        return list;   
    }

 
    /**
     * This method receives form data regarding the classification and saves them as a
     * classification.
     *
     * @param webRequest represents the current http service request
     * @param handle handle of the object being classified
     * @param location_id represents the Fileplan Component selected to classify the item
     * @param record_type_id represents the Record Type for the Classification
     * @param parameterMap the request parameters
     *
     * @return the classification data
     */
    public DSClassificationData saveClassificationData(WebRequest      webRequest,
                                                       DSHandle        handle,
                                                       String          location_id, 
                                                       String          record_type_id,
                                                       Map             parameterMap)
                             throws DSWebException, DSException
    {
        // Starts from the found or new data with the form fields already applied, then layers the
        // version, email and ready settings on top before saving.
        DSClassificationData data = tempSaveClassificationData(webRequest, handle, location_id, record_type_id, parameterMap);
        String versionRetention = parameterMapGet(parameterMap, "versionRetention");
        // Applies only when the parameter is present: "preferred" (any case) sets
        // retain-all-versions to false, and any other value sets it to true.
        if (versionRetention != null) {
            boolean retain = true;
            if (versionRetention.equalsIgnoreCase("preferred")) {
                retain = false;
            }
            data.setRetainAllVersions(retain);
        }
        String emailFileMode = parameterMapGet(parameterMap, "emailFileMode");
        // Maps the form word to a filing mode number: "separate" gives 2, "both" gives 3, and any
        // other word gives 1. saveFilingMode uses the same numbering.
        if (emailFileMode != null) {
            int mode = 1;
            if (emailFileMode.equalsIgnoreCase("separate")) {
                mode = 2;
            } else if (emailFileMode.equalsIgnoreCase("both")) {
                mode = 3;
            }
            data.setMailMessageFilingMode(mode);
        }
        String readyStr  = parameterMapGet(parameterMap, "ready"); 
        boolean prevReady = data.getReadyForDeclare();
        // Ready is true when the "ready" parameter exists at all, whatever its value; the setter
        // runs only when this differs from the stored flag.
        boolean ready    = (readyStr != null);
        if (ready != prevReady) {
            data.setReadyForDeclare(ready);
        }

        DSClassificationHelper helper = rmSession.makeClassificationHelper(handle);
        String presetName              = parameterMapGet(parameterMap, "preset_name");
        String originalPresetName      = parameterMapGet(parameterMap, "preset_name_orig");
        String preset_on_handle        = parameterMapGet(parameterMap, "preset_on_handle");
        // Only when the preset is not stored on another object: if the preset was renamed, the
        // entry under the old name is destroyed first, ignoring failures, so the save below does
        // not leave both names behind.
        if (preset_on_handle == null && originalPresetName != null && !originalPresetName.equals(presetName)) {
            // they changed the name of the preset, so delete the original saved preset before proceeding
            try { helper.destroyClassificationData(originalPresetName); } catch (Exception ex) {}
        }
        // The name is resolved in this order: preset_name, then preset, then the computed
        // "location:record type" name. An empty value or "None" counts as absent at each step.
        if (presetName == null || presetName.length() == 0 || presetName.equalsIgnoreCase("None")) {
            presetName = parameterMapGet(parameterMap, "preset");
            if (presetName == null || presetName.length() == 0 || presetName.equalsIgnoreCase("None")) {
                presetName = computePresetName(parameterMap);
            }
        }
        if (presetName != null) {
            // remove any handle that might have been attached
            int pos = 0;
            // Names from getPresets arrive as "handle_^name". Everything up to and including the
            // first "_^" is cut off, so "H_^Monthly" becomes "Monthly".
            if ((pos = presetName.indexOf("_^")) != -1) {
                presetName = presetName.substring(pos+2, presetName.length());
            }
        }
        // The resolved name is written back so later readers of the parameter map see the name
        // actually used for saving.
        parameterMap.put("preset_name", presetName);
        // Documents and mail messages may carry only one classification, so every existing entry
        // is destroyed by name before the new one is saved.
        if (this.dsSession.isTypeOf(handle.getClassName(), "Document") ||
            this.dsSession.isTypeOf(handle.getClassName(), "MailMessage")) {
            // this object is only allowed to have one record associated,
            // so remove any existing classification data
            DSClassificationData errantData[] = helper.getAllData();
            if (errantData != null) {
                for (int j=0; j<errantData.length; j++) {
                    helper.destroyClassificationData(errantData[j].getName());
                }
            }
        }
        helper.saveClassificationData(data, presetName, false);
        return data;
    }

    /**
     * This method builds the classification data from the form data without
     * saving it.
     *
     * @param webRequest represents the current http service request
     * @param handle handle of the object being classified
     * @param location_id represents the Fileplan Component selected to classify the item
     * @param record_type_id represents the Record Type for the Classification
     * @param parameterMap the request parameters
     *
     * @return the classification data
     */
    public DSClassificationData tempSaveClassificationData(WebRequest      webRequest,
                                                           DSHandle        handle,
                                                           String          location_id, 
                                                           String          record_type_id,
                                                           Map             parameterMap)
                                throws DSWebException, DSException {
        // Delegates with ignoreTitle false, so a submitted title field is copied like any other
        // property.
        return tempSaveClassificationData(webRequest, handle, location_id, record_type_id, parameterMap, false);
    }

    /**
     * Finds the data to edit in this order: the preset named preset_name_orig on the object given
     * by preset_on_handle, the same name on handle, the first entry matching location and record
     * type, and finally new data. Form values are then copied onto it without saving. With
     * ignoreTitle true, the file-plan component title field is left untouched.
     */
    public DSClassificationData tempSaveClassificationData(WebRequest      webRequest,
                                                           DSHandle        handle,
                                                           String          location_id, 
                                                           String          record_type_id,
                                                           Map             parameterMap,
                                                           boolean         ignoreTitle)
                                throws DSWebException, DSException
    {
        DSRMComponentID id   = null;
        DSRMRecordType  rec  = null;
        
        // A failure building either id is swallowed, leaving null for the lookups below.
        try {
            id   = new DSRMComponentID(location_id);
            rec  = new DSRMRecordType(record_type_id);
        } catch (Exception ex) {}

        DSClassificationData data = null;
        String originalPresetName = parameterMapGet(parameterMap, "preset_name_orig"); 
        String preset_on_handle   = parameterMapGet(parameterMap, "preset_on_handle"); 
        if (preset_on_handle != null && preset_on_handle.length() > 0) {
            DSHandle presetOnHandle = new DSHandle(preset_on_handle);
            if (originalPresetName != null) {
                // check to see if the object already has the classification
                DSClassificationHelper presetHelper = this.rmSession.makeClassificationHelper(presetOnHandle);
                try {
                    // A failed lookup leaves data null, so the search goes on to the next step.
                    data = presetHelper.getData(originalPresetName);
                } catch (Exception ddex) {}
            }
        }
        DSClassificationHelper helper = this.rmSession.makeClassificationHelper(handle);
        if (originalPresetName != null && originalPresetName.length() > 0 && data == null) {
            // if nothing found looking the preset on the preset_on_handle, then
            // we will check again in the original way
            try {
                data = helper.getData(originalPresetName);
            } catch (Exception ddex2) {}
        }
        if (data == null) {
            // Matches by location and record type; when several entries match, only the first is
            // used.
            DSClassificationData[] data1 = helper.getDataByID(id, rec);
            if (data1 == null || data1.length == 0) {
                data = new DSClassificationData(id, rec);
            } else {
                data = data1[0];
                // For a user object the matched entry is destroyed in the store right away. Its
                // data object is still returned and edited, so a later save recreates it.
                if (this.dsSession.isTypeOf(handle.getClassName(), "User")) {
                    //for users, there can be only one record, so get rid of what is already there
                    helper.destroyClassificationData(data1[0].getName());
                }
            }
        }

        // Copies changed form fields into the data object; nothing is written to the store here.
        scrapeRmPropertiesFromScreen(webRequest, parameterMap, data, ignoreTitle);

        return data;
    }
    

    /**
     * This method computes a name for the preset data.
     *
     * @param parameterMap the request parameters
     */
    public String computePresetName(Map parameterMap)
                throws DSWebException, DSException
    {
        String componentId = parameterMapGet(parameterMap, "favorite_id");
        // Uses the same favorite-then-location fallback as preset_props_new.
        if (componentId == null || componentId.equalsIgnoreCase("None")) {
            componentId = parameterMapGet(parameterMap, "location_id");
        }
        String recordType = parameterMapGet(parameterMap, "record_type");
        
        // A missing location or record type yields the empty string, and in that case the
        // parameter map is not updated.
        if (componentId == null || recordType == null) {
            return "";
        }
        String id_label = null;
        String rec_label = null;

        try {
            // Each label falls back to the raw id when the lookup throws or returns null.
            id_label = this.rmSession.getWorkingComponentLabel(new DSRMComponentID(componentId));
        } catch (DSException ex1) { }
        if (id_label == null) { id_label = componentId; }

        try {
            rec_label = this.rmSession.getRecordTypeLabel(new DSRMRecordType(recordType));
        } catch (DSException ex1) { }
        if (rec_label == null) { rec_label = recordType; }
        
        // For example, a location labeled "Finance" and a record type labeled "Invoice" give
        // "Finance:Invoice".
        String preset_name = id_label + ":" + rec_label;
         
        // Also stored as preset_name in the parameter map as a side effect.
        parameterMap.put("preset_name", preset_name);
       
        return preset_name;
    }


    /**
     * This method returns the set preset type of the preset
     * 
     * @return String the preset type
     */
    public String getPresetType() throws DSException, DSWebException 
    {
        // Null until getPresets has run in this HTTP session, and null again after
        // hasClassification clears the session attributes.
        String presetType = (String) this.httpSession.getAttribute(RM_PRESET_TYPE);
        return presetType;
    }

    /**
     * This method calls the Classification API to get the label
     * of the given record type.
     *
	 * @param argmap VDFMap with arguments
	 * record_type_id: datatype string; required; record type id
     * @return String the label for the specified record
     */
    public String getRecordLabel(Map argmap)
           throws DSException, DSWebException 
    {
        DSRMRecordType recordTypeId = null;
        // A null map yields an empty label rather than an error; a lookup failure propagates to
        // the caller.
        if (argmap != null) {
            String recordTypeStr = (String) argmap.get("record_type_id");
            if (recordTypeStr == null) {
                throw new VDFInvalidArgumentException("record_type_id", null);
            }
            recordTypeId = new DSRMRecordType(recordTypeStr);
            String label = this.rmSession.getRecordTypeLabel(recordTypeId);
            return label;
        } else {
            return "";
        }
    }

    /**
     * This method calls the Classification API to compile a list of all 
     * the labels and Ids for each legal record type of a location.
     *
	 * @param argmap VDFMap with arguments
	 * location_id: datatype string; required; location id
     * @return VDFArrayList the label and it's id for every record
     */
    public VDFArrayList getLegalRecordTypes(Map argmap)
           throws DSException, DSWebException 
    {
        VDFArrayList list = new VDFArrayList();

        DSRMComponentID componentId = null;
        // A null map returns an empty list; a map lacking "location_id" is rejected.
        if (argmap != null) {
            String locationStr = (String) argmap.get("location_id");
            if (locationStr == null) {
                throw new VDFInvalidArgumentException("location_id", null);
            }
            componentId = new DSRMComponentID(locationStr);
            // Each entry is a simple object with "id" and "label"; if the label lookup fails, the
            // id text is used as the label.
            DSRMRecordType[] types = this.rmSession.getLegalRecordTypes(componentId);
            for (int j=0; j < types.length; j++) {
                VDFSimpleObject recObj = new VDFSimpleObject();
                recObj.put("id",    types[j].toString());
                String recordTypeLabel = null;
                try {
                    recordTypeLabel = this.rmSession.getRecordTypeLabel(types[j]);
                } catch (DSException ex1) { 
                    recordTypeLabel = types[j].toString();
                }
                recObj.put("label", recordTypeLabel);
                list.add(recObj);
            }
        }
        return list;
    }
 
    /**
     * This method calls the Classification API to compile a list of all 
     * the labels and Ids for each record type of the current object.
     * 
	 * @param argmap VDFMap with arguments
	 * parameter: datatype string; required; parameter name
     * @return VDFArrayList the label and it's id for every record
     */
    public VDFArrayList getAssociatedRecordTypes(Map argmap)
           throws DSException, DSWebException 
    {
        String parameterNameToAssociateWith = null; 
        if (argmap != null) {
            parameterNameToAssociateWith = (String)argmap.get("parameter");
            if (parameterNameToAssociateWith == null) {
                throw new VDFInvalidArgumentException("parameter", null);
            }
        }
        VDFArrayList recordList = new VDFArrayList();
 
        // Works from the session's parameter data; when there is none, an empty list is returned.
        Map parameterMap = (Map) this.httpSession.getAttribute("com.cymelia.docushare.parameter_data");
        
        String parameterValue = null;
        if (parameterMap == null || parameterMap.size() == 0) {
            return recordList;
        }
        parameterValue = parameterMapGet(parameterMap, parameterNameToAssociateWith);
        // With no chosen value (null or "None"), the legal record types of the location are
        // listed, using the id text as both id and label.
        if (parameterValue == null || parameterValue.equals("None")) {
            String componentId = parameterMapGet(parameterMap, "location_id");
            if (componentId == null || componentId.trim().length() == 0) {
                return recordList;
            }
            DSSession dsSession = this.session.getDSSession();
            // Fetches the records-management session again should the field be null.
            if (this.rmSession == null) {
                this.rmSession = dsSession.getRMSession();
            }
            DSRMComponentID id = new DSRMComponentID(componentId);
            DSRMRecordType[] types = this.rmSession.getLegalRecordTypes(id);
            VDFArrayList    list   = new VDFArrayList();
            for (int j=0; j < types.length; j++) {
                VDFSimpleObject recObj = new VDFSimpleObject();
                recObj.put("id", types[j].toString());
                recObj.put("label", types[j].toString());
                list.add(recObj);
            }
            return list;
        } else {
            // Otherwise returns the list prepared for the chosen value as is, or an empty list
            // when no list was prepared.
            Map recordMap = (Map)this.httpSession.getAttribute(LOCATION_RECORDTYPE_PAIR);
            if (recordMap == null) {
                return recordList;
            }
            VDFArrayList recList = (VDFArrayList)recordMap.get(parameterValue);
            if (recList == null || recList.size() == 0) {
                return recordList;
            } 
            return recList;  
        }
    }


    /**
     * This method calls the Classification API to compile a list of the
     * labels and names of the presets available to the login user.
     *
	 * @param argmap VDFMap with arguments
	 * handle: datatype string; required; object handle
     * @return VDFArrayList the label and name of every preset
     */
    public VDFArrayList getPresets(Map argmap)
           throws DSException, DSWebException 
    {
        DSHandle handle = null;
        // A null map passes a null handle on; the handle overload accepts that.
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            handle = new DSHandle(handleStr);
        }
        return getPresets(handle);
    }


    /**
     * This method calls the Classification API to compile a list of the
     * labels and names of the presets available to the login user.
     *
     * @return VDFArrayList the label and name of every preset
     */
    public VDFArrayList getPresets()
           throws DSException, DSWebException 
    {
        return getPresets((DSHandle)null);
    }


    /**
     * This method calls the Classification API to compile a list of the
     * labels and names of the group presets of the login user, or of the
     * user's own presets if there are no group presets.
     *
	 * @param handle the handle of an object
     * @return VDFArrayList the label and name of every preset
     */

    private VDFArrayList getPresets(DSHandle handle)
           throws DSException, DSWebException 
    {
        // Casts the login principal to DSUser, so a principal of another type fails here.
        DSUser    user       = (DSUser) this.session.getLoginPrincipal();
        List      list       = new ArrayList();
        Map       sortMap    = new HashMap();

        // Gathers presets from every group of the user, fetching only the title that group labels
        // need.
        DSObjectIterator iter = user.getGroups(new DSSelectSet(new String[] {"title"}));
        while (iter.hasNext()) {
            DSObject group = iter.nextObject();
            DSClassificationHelper helper = this.rmSession.makeClassificationHelper(group.getHandle());
            String[] groupPresetNames = helper.getClassificationNames();
            if (groupPresetNames != null) {
                for (int i=0; i<groupPresetNames.length; i++) {
                    Preset preset = new Preset(group, groupPresetNames[i]);
                    list.add(preset);
                }
            }
        }
        // The user's own presets are consulted only when no group yields any.
        if (list.size() == 0) {
            // maybe just the user preset
            DSClassificationHelper helper = this.rmSession.makeClassificationHelper(user.getHandle());
            String[] userPresetNames = helper.getClassificationNames();
            if (userPresetNames != null) {
                // Recorded as "user" whenever the name array is non-null; if that array is empty,
                // the branch below overwrites it with "none".
                this.httpSession.setAttribute(RM_PRESET_TYPE, "user");
                for (int i=0; i<userPresetNames.length; i++) {
                    Preset preset = new Preset(user, userPresetNames[i]);
                    list.add(preset);
                }
            }
        } else {
            this.httpSession.setAttribute(RM_PRESET_TYPE, "group");
        }
        VDFArrayList vdflist = new VDFArrayList();
        if (list.size() > 0) {
            // Sorted by label with a collator for the session locale. Each entry exposes "label"
            // for display and "name" as the combined handle and preset name.
            Collections.sort(list, new PresetComparator(this.session.getLocale()));
            for (int j=0; j < list.size(); j++) {
                VDFSimpleObject recObj = new VDFSimpleObject();
                Preset preset = (Preset) list.get(j);
                recObj.put("label",  preset.getLabel());
                recObj.put("name", preset.getCombinedHandlePresetName());
                vdflist.add(recObj);
            }
        } else {
            this.httpSession.setAttribute(RM_PRESET_TYPE, "none");
        }
        return vdflist;
    }

    /**
     * Orders presets by label with locale-aware collation; any failure during comparison counts
     * the two as equal.
     */
    private class PresetComparator implements Comparator
    {
        private Collator collator;

        PresetComparator(Locale locale) {
            this.collator = Collator.getInstance(locale);
        }

        public int compare(Object o1, Object o2) 
        {
            Preset p1 = (Preset)o1;
            Preset p2 = (Preset)o2;
            try {
                return collator.compare(p1.getLabel(), p2.getLabel());
            } catch (Exception ex) {
                return 0;
            }
        }
    }

    /**
     * Pairs a display label with a value that carries both the owning object's handle and the
     * preset name. For a user the label is just the preset name; for other owners it is the title,
     * two spaces, then the name, for example "Sales  Monthly".
     */
    private class Preset 
    {
        String label = null;
        String combinedHandlePresetName = null;

        public Preset(DSObject dsObject, String presetName) throws DSException
        {
            if (dsObject.isTypeOf("User")) {
                this.label = presetName;
            } else {
                this.label = dsObject.getTitle() + "  " + presetName;
            }
            // Joined with "_^"; saveClassificationData cuts off everything up to and including
            // that marker to recover the bare preset name.
            this.combinedHandlePresetName = dsObject.getHandle() + "_^" + presetName;
        }

        public String getLabel() { return this.label; }
        public String getCombinedHandlePresetName() { return this.combinedHandlePresetName; }
        
    }

    /**
     * This method calls the Classification API to compile a list of the
     * classification data names of an object.
     *
     * argmap arguments for this function call
     * Map fields expected:
     * handle:           datatype string; required; the handle of an object
     * @return VDFArrayList the label of every classification data name
     */
    public VDFArrayList getObjectClassificationDataNames(Map argmap)
           throws DSException, DSWebException 
    {
        DSHandle handle = null;
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            handle = new DSHandle(handleStr);
        }
        // Each name becomes an entry with only a "label"; a null or empty name array gives an
        // empty list.
        DSClassificationHelper helper = this.rmSession.makeClassificationHelper(handle);
        String[]    presetNames = helper.getClassificationNames();
        VDFArrayList list       = new VDFArrayList();
        if (presetNames != null && presetNames.length != 0) {
            for (int j=0; j<presetNames.length; j++) {
                VDFSimpleObject recObj = new VDFSimpleObject();
                recObj.put("label", presetNames[j]);
                list.add(recObj);
            }
        }
        return list;
    }

    /**
     * This method returns a string representing the file plan path corresponding
     * to the given component id. If there is no corresponding file plan path,
     * returns the component id.
     *
     * @param argmap    "id": the fileplan component ID
     * @return          a string representing the file plan path, if available, 
     *                  else just returns the id.
     */
    public String getFilePlanPath(Map argmap)
           throws DSException, DSWebException 
    {
        String path      = null;
        DSRMComponentID componentID = null;
        // A null map is an error here, while a map without "id" yields the empty string.
        if (argmap != null) {
            String idStr = (String) argmap.get("id");
            if (idStr != null) {
                componentID = new DSRMComponentID(idStr);
                try {
                    // A lookup failure is logged and not rethrown; the path then falls back to the
                    // id text.
                    path = this.rmSession.getPathFromComponentID(componentID);
                } catch (Exception t) {
                    mLogger.error("Exception in getFilePlanPath for id = " + idStr + ": " +
                            t.getMessage() + " in " + t.getClass().getName());
                }
                if (path == null) {
                    path = idStr;
                }
            } else {
                // this is for a call to getFilePlanPath(null)
                path = "";
            }
        } else {
            throw new VDFInvalidArgumentException("Location ID", null);
        }
        return path;
    }

    /**
     * Returns VDFList of taxonomy items for a taxonomy
     *
     * @return VDFList of taxonomy items
     */
    public VDFArrayList getTaxonomyFav()
           throws DSException, DSWebException
    {
        // Returns whatever list is stored in the session, or null when none is stored.
        return (VDFArrayList)this.httpSession.getAttribute(RM_TAXONOMY_ITEMS);
    }

    /**
     * All taxonomy items for this instance, built once by _taxonomy and filtered again on each
     * taxonomy call.
     */
    private List tempList = null;
    /**
     * Loads the full taxonomy once and flags each item that matches one of the user's favorites,
     * copying that favorite's label onto it. The list is created before the fetch, so a null
     * iterator leaves it empty and the load is not retried.
     */
    private void _taxonomy() throws DSException, DSWebException
    {
        if (tempList != null) {
            return;
        }
        tempList = new ArrayList();
        
        DSFavoriteComponentHelper helper = new DSFavoriteComponentHelper((DSUser) this.session.getLoginPrincipal());
        DSFavoriteComponent[] favorites = helper.getFavorites();
        DSRMTaxonomyIterator iterator = this.rmSession.getTaxonomy(null, 1001, false, false, false, null);
        if (iterator == null) {
            return;
        }
        while (iterator.hasNext()) {
            DSRMTaxonomyItem item = iterator.next();
            VDFTaxonomyItemImpl taxonomy = new VDFTaxonomyItemImpl(item);
            boolean isFavorite = false;
            String favoriteLabel = "";
            if (favorites != null) {
                // Linear scan over the favorites; the first favorite whose component id equals the
                // item's location id wins.
                for (int j=0; j<favorites.length; j++) {
                    DSRMComponentID id = favorites[j].getComponentID();
                    if (id.equals(taxonomy.getLocationId())) {
                        isFavorite = true;
                        taxonomy.setFavoriteLabel(favorites[j].getLabel());
                        break;
                    }
                }
            }        
            taxonomy.setFavorite(isFavorite);
            tempList.add(taxonomy);
       }
    }

    /**
     * Returns VDFList of taxonomy items for a taxonomy
     *
     * @param   argmap  VDFMap of arguments
     *                  "root"           datatype string; id of root component
     * @return VDFList of taxonomy items
     */
    public VDFArrayList taxonomy(Map argmap) 
                         throws DSException, DSWebException
    {
        VDFArrayList taxonomyList = new VDFArrayList();

        String root = null;
        if (argmap != null) {
            root          = (String)argmap.get("root");
            if (root == null) { throw new VDFInvalidArgumentException("root", null); }
        }
        _taxonomy();
        // The root id "0" selects the items that report themselves as roots; any other id selects
        // the items for which isChild is true.
        if (root.equals("0")) {
            for (int i=0; i<tempList.size(); i++) {
                VDFTaxonomyItem item = (VDFTaxonomyItem)tempList.get(i);
                if (item.isRoot()) { taxonomyList.add(item); }
            }
        } else {
            for (int i=0; i<tempList.size(); i++) {
                VDFTaxonomyItem item = (VDFTaxonomyItem)tempList.get(i);
                if (item.isChild(root)) { taxonomyList.add(item); }
            }
        }
        return taxonomyList;
    }

    /**
     * Built on the first call and then returned for every later call of this instance, whatever
     * handle or name those calls pass.
     */
    private VDFPreset presetObj = null;
    public VDFPreset preset(Map argmap) throws DSException, DSWebException
    {
        if (presetObj != null) {
            return presetObj;
        }
        DSHandle handle = null;
        String presetName = null;
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            handle = new DSHandle(handleStr);
            presetName = (String) argmap.get("name");
        }
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("VDFRecordIml.preset handle=" + handle + ", name=" + presetName);
        }
        presetObj = new VDFPresetImpl(this.session, this, handle, presetName);
        return presetObj;
    }

    /**
     * Classification views keyed by handle string and shared by classify and classification.
     * Whichever method first builds a view for a handle decides the view that both methods return
     * for it afterwards.
     */
    private Map classifyObjMap = null;
    public VDFClassification classify(Map argmap) throws DSException, DSWebException
    {
        String handleStr = (String) argmap.get("handle");
        if (handleStr == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }
        VDFClassification classifyObj = null;
        if (classifyObjMap != null) {
            classifyObj = (VDFClassification)classifyObjMap.get(handleStr);
            if (classifyObj != null) {
                return classifyObj;
            }
        }
        if (classifyObjMap == null) {
            classifyObjMap = new HashMap();
        }
        DSHandle handle = null;
        String presetName = null;
        DSRMComponentID id = null;
        DSRMRecordType rec = null;
        if (argmap == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }
        handle = new DSHandle(handleStr);
        presetName = (String) argmap.get("name");
        String idStr = (String) argmap.get("id");
        if (idStr != null && idStr.length() > 0) {
            id = new DSRMComponentID(idStr);
        }
        String recStr = (String) argmap.get("rec");
        if (recStr != null && recStr.length() > 0) {
            rec = new DSRMRecordType(recStr);
        }
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("VDFRecordIml.classify handle=" + handle + ", name=" + presetName + ", id=" + idStr + ", rec=" + recStr);
        }
        // With a location id, the view is built from that id and the record type; without one, it
        // is built from the preset name with the flag false.
        if (id == null) {
            classifyObj = new VDFClassificationImpl(this.session, this, handle, presetName, false);
        } else {
            classifyObj = new VDFClassificationImpl(this.session, this, handle, id, rec);
        }
        classifyObjMap.put(handleStr, classifyObj);
        return classifyObj;
    }

    public VDFClassification classification(Map argmap) throws DSException, DSWebException
    {
        String handleStr = (String) argmap.get("handle");
        if (handleStr == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }
        VDFClassification classifyObj = null;
        if (classifyObjMap != null) {
            classifyObj = (VDFClassification)classifyObjMap.get(handleStr);
            if (classifyObj != null) {
                return classifyObj;
            }
        }
        if (classifyObjMap == null) {
            classifyObjMap = new HashMap();
        }
        DSHandle handle = null;
        String classificationName = null;
        handle = new DSHandle(handleStr);
        classificationName = (String) argmap.get("name");
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("VDFRecordIml.classification handle=" + handle + ", name=" + classificationName);
        }
        // Built from the classification name with the flag true, unlike classify.
        classifyObj = new VDFClassificationImpl(this.session, this, handle, classificationName, true);
        classifyObjMap.put(handleStr, classifyObj);
        return classifyObj;
    }

    public DSRMSession getRmSession()
    {
        return this.rmSession;
    }

    /**
     * Cached after the first nonzero answer; later calls reuse it even when they name a different
     * record type.
     */
    private int requiredCount = 0;
    public String getRequiredPropDescsCount(Map argmap) throws DSException, DSWebException
    {
        DSRMRecordType recordType = null;
        if (argmap == null) {
            throw new VDFInvalidArgumentException("record", null);
        }
        String recordTypeStr = (String) argmap.get("record");
        if (recordTypeStr == null) {
            throw new VDFInvalidArgumentException("record", null);
        }
        recordType = new DSRMRecordType(recordTypeStr);

        String countStr = "0";
        try {
	        // Asks again on each call while the cached count is still zero; any failure leaves the
	        // answer "0".
	        if (this.requiredCount == 0 && recordType != null) {
	            this.requiredCount = this.rmSession.getRequiredPropDescsCount(recordType);
	        }
	        if (this.requiredCount > 0) {
	            // Reports one less than the required count, so 4 required properties give "3".
	            countStr = Integer.toString(this.requiredCount-1);
	        }
        } catch(Exception et) {}
        return countStr;
    }

    public boolean isClassified(Map argmap) throws DSException, DSWebException
    {
        DSHandle handle = null;
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            handle = new DSHandle(handleStr);
        }
        DSClassificationHelper helper = this.rmSession.makeClassificationHelper(handle);
        String[] classificationNames = helper.getClassificationNames();
        // True when the object holds at least one named classification.
        if (classificationNames == null || classificationNames.length == 0) {
            return false;
        } else {
            return true;
        }
    }

    public VDFArrayList recordInstances(Map argmap) throws DSException, DSWebException
    {
        DSHandle handle = null;
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            handle = new DSHandle(handleStr);
        }
        VDFArrayList list = new VDFArrayList();
        DSClassificationHelper helper = this.rmSession.makeClassificationHelper(handle);
        DSClassificationData[] data = helper.getAllData();
        // The object's own first classification entry, if any, comes first in the list.
        if (data != null && data.length > 0) {
            VDFRecordInstance instance = new VDFRecordInstanceImpl(this.session, this, handle, data[0]);
            list.add(instance);
        }
        // Fetches only the instance handles and the record flag.
        DSSelectSet set = new DSSelectSet(new String[] {"rm_instance_handle", "isRecord"});
        DSObject dsObject = this.dsSession.getObject(handle, set);
        Boolean isRecord = (Boolean)dsObject.getIsRecord();
        // For records, an entry follows for each records-management object behind the instance
        // handles.
        if (isRecord.booleanValue()) {
            String[] instance_handles = (String[]) dsObject.get("rm_instance_handle");
            if (instance_handles != null && instance_handles.length > 0) {
                try {
                    DSRMIterator iter = this.rmSession.getRMObjects(instance_handles);
                    while (iter.hasNext()) {
                        VDFRecordInstance instance = new VDFRecordInstanceImpl(this.session, this, handle, iter.next());
                        list.add(instance);
                    }
                } catch (DSException ds) {
                    // Error code 43 is passed on to the caller. Any other failure is logged, and
                    // the list is returned without the instances not yet added.
                    if (ds.errorCode == 43) {
                        throw ds;
                    } else {
                        mLogger.error("Record instance exception: " + ds.getClass().getName() + " with this message: " + ds.getMessage());
                    }
                } catch (Exception ex) {
                    mLogger.error("Record instance exception: " + ex.getClass().getName() + " with this message: " + ex.getMessage());
                }
            }
        }
        return list;
    }

    /**
     * Shared by getSuccessors and hasSuccessors; once it holds entries, hasSuccessors answers true
     * from it without querying again.
     */
    private VDFArrayList successorList = null;
    public VDFArrayList getSuccessors(Map argmap) throws DSException, DSWebException
    {
        if (this.successorList == null) { 
            HttpSession hs = this.httpSession;
            // A list prepared in the session is taken over once and the attribute removed, so no
            // other instance sees it; otherwise the list is computed.
            this.successorList = (VDFArrayList) hs.getAttribute(SUCCESSOR_LIST);
            if (this.successorList != null) {
                hs.removeAttribute(SUCCESSOR_LIST);
            } else {
                hasSuccessors(argmap);
            }
        }
        return this.successorList;  
    }

    public VDFArrayList getSuccessors(DSRMSession rmsession, DSHandle handle) throws DSException, DSWebException
    {
        // Computes only when this instance has no list yet; an existing list is returned
        // unchanged.
        if (this.successorList == null) { 
            hasSuccessors(rmsession, handle);
        }
        return this.successorList;  
    }

    public boolean hasSuccessors(Map argmap) throws DSException, DSWebException
    {
        DSHandle handle = null;
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            handle = new DSHandle(handleStr);
        }
        DSRMSession rmsession = this.rmSession;
        return hasSuccessors(rmsession, handle);
    }

    /**
     * For each instance handle of a record, walks its successor chain and appends every object
     * that follows that handle, numbered from 1. With a chain X, H, S1, S2 and instance handle H,
     * X is skipped, S1 gets root id "H-1", S2 gets "H-2", and the result is true.
     */
    public boolean hasSuccessors(DSRMSession rmsession, DSHandle handle) throws DSException, DSWebException
    {
        // An existing but empty list is kept and filled again, so repeated calls for an object
        // without successors query each time.
        if (this.successorList == null) {
            this.successorList = new VDFArrayList();
        } else if (this.successorList.size() > 0) {
            return true;
        }
        
        boolean hasSuccessors = false;
        DSSelectSet set = new DSSelectSet(new String[] {"rm_instance_handle", "isRecord"});
        DSObject obj = this.dsSession.getObject(handle, set);
        Boolean isRecord = (Boolean)obj.getIsRecord();
        if (isRecord.booleanValue()) {
            String[] instance_handles = (String[]) obj.get("rm_instance_handle");
            if (instance_handles != null && instance_handles.length > 0) {
                for (int i=0; i < instance_handles.length; i++) {
                    int cnt = 0;
                    DSRMIterator iter = rmsession.getSuccessorChain(instance_handles[i]);
                    boolean found = false;
                    while (iter.hasNext()) {
                        DSRMObject rmObject = iter.next();
                        // Objects before the handle itself are passed over, because found is still
                        // false for them.
                        if (!rmObject.get_rm_instance_handle().equals(instance_handles[i])) {
                            if (found) {
                                cnt++;
                                VDFRecordInstance instance = new VDFRecordInstanceImpl(this.session, this, handle, rmObject);
                                instance.setRootRecordId(instance_handles[i] + "-" + Integer.toString(cnt));
                                this.successorList.add(instance);
                            }
                            continue;
                        } else {
                            // When the handle is the last object in its chain it has no successor,
                            // and the walk of that chain stops.
                            if (iter.hasNext()) {
                                hasSuccessors = true;
                                found = true;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return hasSuccessors;
    }

    /**
     * Set by recordHistory to the length of the chain; decrement lowers it by one and counter
     * reports it as text.
     */
    private int historyLength = 0;
    public String decrement()
    {
        // Only the side effect counts; the result is always the empty string.
        this.historyLength--;
        return "";
    }
     

    public String counter()
    {
        return Integer.toString(this.historyLength);
    }
     

    public VDFArrayList recordHistory(Map argmap) throws DSException, DSWebException
    {
        DSHandle handle = null;
        String rmInstanceHandle = null;
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            handle = new DSHandle(handleStr);
            rmInstanceHandle = (String) argmap.get("rmInstanceHandle");
            if (rmInstanceHandle == null) {
                throw new VDFInvalidArgumentException("rmInstanceHandle", null);
            }
        }
        ArrayList list = new ArrayList();
        // Fetches the successor chain of the given instance in the order the records session
        // returns it.
        DSRMIterator iter = this.rmSession.getSuccessorChain(rmInstanceHandle);
        while (iter.hasNext()) {
            VDFRecordInstance instance = new VDFRecordInstanceImpl(this.session, this, handle, iter.next());
            list.add(instance);
        }
        VDFArrayList aList = new VDFArrayList();
        this.historyLength = list.size();
        // Reversed into a new list, so chain A, B, C is returned as C, B, A while historyLength
        // becomes 3.
        for (int i = list.size()-1; i >= 0; i--) {
            aList.add(list.get(i));
        }
        return aList;
    }
     

    public boolean canAddSuccessor(Map argmap) throws DSException, DSWebException
    {
        DSHandle dsHandle = null;
        String rmInstanceHandle = null;
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            dsHandle = new DSHandle(handleStr);
            rmInstanceHandle = (String) argmap.get("rmInstanceHandle");
            if (rmInstanceHandle == null) {
                throw new VDFInvalidArgumentException("rmInstanceHandle", null);
            }
        }
        // Builds an object for the handle without loading its properties, then follows its
        // "recordSuccessor" destinations.
        DSObject obj = this.dsSession.makeEmptyObject(dsHandle);
        DSSelectSet set = new DSSelectSet(new String[] {"rm_instance_handle", "isRecord"});
        try {
            DSObjectIterator iter = obj.getDestinations("recordSuccessor", 1, set);
            if (iter != null) {
                while (iter.hasNext()) {
                    DSObject successorObj = iter.nextObject();
                    Boolean isRecord = (Boolean)successorObj.getIsRecord();
                    // A destination that is not itself a record and already lists this instance
                    // handle makes the answer false.
                    if (!isRecord.booleanValue()) {
                        String[] instance_handles = (String[]) successorObj.get("rm_instance_handle");
                        if (instance_handles != null && instance_handles.length > 0) {
                            for (int i=0; i < instance_handles.length; i++) {
                                if (instance_handles[i].equals(rmInstanceHandle)) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            // The answer is also false when the chain holds any object after the given instance.
            DSRMIterator chainIter = this.rmSession.getSuccessorChain(rmInstanceHandle);
            while (chainIter.hasNext()) {
                DSRMObject chain = chainIter.next();
                if (chain.get_rm_instance_handle().equals(rmInstanceHandle)) {
                    if (chainIter.hasNext()) {
                        DSRMObject rmSuccessor = chainIter.next();
                        if (rmSuccessor != null) {
                            return false;  
                        }
                    }
                }
            }  
        } catch (Exception ex) {
            // Any failure while checking counts as allowed.
            return true;
        }
        return true;
    }

    public VDFArrayList getSuccessorToBe(Map argmap) throws DSException, DSWebException
    {
        DSHandle dsHandle = null;
        String rmInstanceHandle = null;
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            dsHandle = new DSHandle(handleStr);
            rmInstanceHandle = (String) argmap.get("rmInstanceHandle");
            if (rmInstanceHandle == null) {
                throw new VDFInvalidArgumentException("rmInstanceHandle", null);
            }
        }
        DSObject obj = this.dsSession.makeEmptyObject(dsHandle);
        DSSelectSet set = new DSSelectSet(new String[] {"rm_instance_handle", "isRecord"});
        VDFArrayList list = new VDFArrayList();
        try {
            DSObjectIterator iter = obj.getDestinations("recordSuccessor", 1, set);
            if (iter != null) {
                while (iter.hasNext()) {
                    DSObject successorObj = iter.nextObject();
                    Boolean isRecord = (Boolean)successorObj.getIsRecord();
                    if (!isRecord.booleanValue()) {
                        String[] instance_handles = (String[]) successorObj.get("rm_instance_handle");
                        if (instance_handles != null && instance_handles.length > 0) {
                            // Unlike canAddSuccessor, only the first instance handle of each
                            // destination is compared.
                            if (instance_handles[0].equals(rmInstanceHandle)) {
                                VDFObject vdfObject = this.session.getVDFObject(successorObj);
                                list.add(vdfObject);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {}
        return list;
    }

    /**
     * This method checks to see if the object is ready to be classified.  We
     * will consider it ready if it is not already classified.
     *
     * @param argmap "handle": object handle
     * @return ready
     */
    public boolean classifyReady(Map argmap) throws DSException, DSWebException
    {
        boolean ready = false;
        String firstClassifyClassname = null;
        DSHandle dsHandle = null;
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            dsHandle = new DSHandle(handleStr);
            String firstHandleString = (String) argmap.get("first_classify_handle");
            if (firstHandleString != null && firstHandleString.length() > 0) {
                DSHandle firstClassifyHandle = new DSHandle(firstHandleString);
                firstClassifyClassname = firstClassifyHandle.getClassName();
            }
        }
        // Only classes that can become records qualify; objects of other classes are never ready.
        DSClass dsclass = this.dsSession.getDSClass(dsHandle.getClassName());
        if (dsclass.canBeRecord()) {
            // When first_classify_handle is given, that object's class must be this class or a
            // subtype of it; otherwise the object is refused.
            if (firstClassifyClassname != null && !this.dsSession.isTypeOf(firstClassifyClassname, dsclass.getName())) {
                return false;
            }
            DSClassificationHelper helper = this.rmSession.makeClassificationHelper(dsHandle);
            DSClassificationData[] data = helper.getAllData();
            // Ready only while the object has no classification data.
            if (data == null || data.length == 0) {
                ready = true;
            }
        }

        return ready;
    }

    /**
     * This method checks to see if the object is ready to be declared.
     *
     * @param argmap "handle": object handle
     * @return ready
     */
    public boolean declareReady(Map argmap) throws DSException, DSWebException 
    {
        boolean ready = false;
        DSHandle dsHandle = null;
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            dsHandle = new DSHandle(handleStr);
        }
        DSClass dsclass = this.dsSession.getDSClass(dsHandle.getClassName());
        if (dsclass.canBeRecord()) {
            DSClassificationHelper helper = this.rmSession.makeClassificationHelper(dsHandle);
            DSClassificationData[] data = helper.getAllData();
            // Uses the ready flag of the first classification entry, which saveClassificationData
            // sets from the "ready" parameter; objects without data, or whose class cannot become
            // a record, are not ready.
            if (data != null && data.length > 0) {
                return data[0].getReadyForDeclare();
            }
        }
        return ready;
    }

    /**
     * This method returns a list of bulk handles, for those objects that
     * can be declared
     *
     * @return VDFArrayList bulk handles
     */
    public VDFArrayList bulkDeclare() throws DSException, DSWebException
    {
        VDFArrayList declareList = new VDFArrayList();
        HttpSession hs = this.httpSession;
        VDFArrayList list = (VDFArrayList)hs.getAttribute(BULK_HANDLES);
        if (list == null) {
            return declareList;
        }
        Iterator iter = list.iterator();
        // Each entry carries "handle" and, when the object has classification data, the "name" of
        // its first entry. A handle whose lookup throws DSException is left out entirely.
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject)iter.next();
            DSHandle nextHandle = (DSHandle)gettingToObject.getEnclosedObject();
            VDFSimpleObject recObj = new VDFSimpleObject();
            recObj.put("handle", nextHandle.toString());
            String classificationName = null;
            DSClassificationHelper helper = null;
            try {
                helper = this.rmSession.makeClassificationHelper(nextHandle);
                DSClassificationData[] data = helper.getAllData();
                if (data != null && data.length > 0) {
                    recObj.put("name", data[0].getName());
                }
            } catch (DSException ex) {
                continue;
            }
            declareList.add(recObj);
        }
        return declareList;
    }

    /**
     * This method returns to the jsp whether there are
     * any records in a bulk selection
     *
     * @return true if any object of the bulk selection is a record
     */
    public boolean anyBulkRecords() throws DSWebException, DSException
    {
        HttpSession hs = this.httpSession;
        VDFArrayList list = (VDFArrayList)hs.getAttribute(BULK_HANDLES);
        if (list == null) {
            return false;
        } 
        DSSelectSet set = new DSSelectSet(new String[] {"isRecord"});
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            VDFIteratorObject gettingToObject = (VDFIteratorObject)iter.next();
            DSHandle nextHandle = (DSHandle)gettingToObject.getEnclosedObject();
            // Loads only the record flag and stops at the first record found.
            DSObject obj = this.dsSession.getObject(nextHandle, set);
            if (obj.getIsRecord()) {
                return true;
            }
        }
        return false;
    }


    /**
     * This method checks whether the login user may declare every object of
     * the bulk selection, or the given object if there is no bulk selection.
     *
     * @param argmap "handle": object handle, used if there is no bulk selection
     * @return true if all objects may be declared
     */
    public boolean is_managable_ignore_record(Map argmap) throws DSException, DSWebException
    {
        HttpSession hs = this.httpSession;
        DSCompoundSelectSet css = new DSCompoundSelectSet ( DSSelectSet.NO_PROPERTIES, true, false, false, null, null);
        VDFArrayList list = (VDFArrayList)hs.getAttribute(BULK_HANDLES);
        List handleList = new ArrayList();
        // Without a bulk selection, the single handle from the map is checked; with neither, the
        // answer is false.
        if (list == null) {
            if (argmap == null) {
                return false;
            } else {
                String current = (String) argmap.get("handle");
                if (current == null) {
                    throw new VDFInvalidArgumentException("handle", null);
                }
                handleList.add(new DSHandle(current));
            }
        } else {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                VDFIteratorObject gettingToObject = (VDFIteratorObject)iter.next();
                DSHandle nextHandle = (DSHandle)gettingToObject.getEnclosedObject();
                handleList.add(nextHandle);
            }
        }
        DSHandle[] handleArray = (DSHandle[])handleList.toArray(new DSHandle[handleList.size()]);
        DSObjectIterator iter = this.dsSession.getObjects(handleArray, css);
        while (iter.hasNext()) {
            DSObject obj = (DSObject)iter.next();
            // Every object must answer exactly "yes" for the declare permission, and the first
            // other answer makes the result false; an empty bulk list yields true.
            if (!this.dsSession.canDo("com.cymelia.docushare.rmDeclare", obj).equals("yes")) {
                return false;
            }
        }
        return true;
    }


    /**
     *  This method is for email attachments.  The following list of handles
     *  is kept for the email attachments
     *  
     *     <current attachment id>
     *     <first child id> (if any)
     *     <subsequent child ids> (if any)
     *
     *  and the previous and next handles of the current one in that list are
     *  returned together with the filing mode.
     */
    private VDFSimpleObject recObj = null;
    /**
     * Gives the handles before and after the given one in the stored attachment list, plus the
     * filing mode. The result is computed once per instance and then returned for every call,
     * whatever handle is passed.
     */
    public VDFSimpleObject getNextAttachment(Map argmap) throws DSException, DSWebException 
    {
        String current = null;
        if (argmap != null) {
            current = (String)argmap.get("handle");
            if (current == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
        }  
        if (recObj != null) {
            return recObj;
        }
        recObj = new VDFSimpleObject();
 
        EmailAttachmentData modeData = (EmailAttachmentData) this.httpSession.getAttribute(EMAIL_FILING_MODE);
        // Builds and stores the list on first need from the session's wizard parameters.
        if (modeData == null) {
            saveFilingMode(current);
            modeData = (EmailAttachmentData) this.httpSession.getAttribute(EMAIL_FILING_MODE);
        }
        // If no list is stored after that, all three entries are empty strings.
        if (modeData == null) {
            recObj.put("prev", "");
            recObj.put("next", "");
            recObj.put("mode", "");
            return recObj;
        }  
        List handles = modeData.getHandles();
        String nextHandle = "";
        String prevHandle = "";
        boolean found = false;
        int cnt = 0;
        // For handles A, B, C and current B: at index 1 B matches, prev becomes A and cnt becomes
        // 1; at index 2 cnt equals i-1, so next becomes C. For current A, prev stays empty and
        // next is B; for the last handle next stays empty; for a handle not in the list both stay
        // empty.
        for (int i=0; i < handles.size(); i++) {
            DSHandle handle = (DSHandle)handles.get(i);
            if (handle.toString().equals(current)) {
                found = true;
                cnt = i;
                if (i > 0) {
                    prevHandle = ((DSHandle)handles.get(i-1)).toString();
                }
            } 
            if (cnt == i-1 && found) {
                nextHandle = handle.toString();
                break;
            }
        }    
        String mode = modeData.getFilingMode();  
        recObj.put("prev", prevHandle);
        recObj.put("next", nextHandle);
        recObj.put("mode", mode);
        return recObj;
    }

   /**
    * Builds a list with the given message handle first, followed by its attachment handles when
    * the mode is separate or both, and stores it in the session together with the mode word. The
    * stored word is the raw wizard_emailFileMode value, or "single" when that parameter is absent.
    */
   private String saveFilingMode(String handle) throws DSWebException, DSException
    {
        int filingMode = 1;
        List list = new ArrayList();
        DSHandle nextDsHandle = new DSHandle(handle);
        list.add(nextDsHandle);
        Map parameterMap = (Map)this.httpSession.getAttribute("com.cymelia.docushare.parameter_data");
        String filingModeString = parameterMapGet(parameterMap, "wizard_emailFileMode");
        // Compared case-sensitively here, while saveClassificationData compares its mode words
        // ignoring case.
        if (filingModeString != null) {
            if (filingModeString.equals("separate")) {
                filingMode = 2;
            } else if (filingModeString.equals("both")) {
                filingMode = 3;
            }
        } else {
            filingModeString = "single";
        }
        try {
            switch (filingMode) {
                case 2:
                case 3:
                    try {
                        // Casts to DSMailMessage; for any other object the cast throws, and the
                        // outer catch then stores a list holding only the handle.
                        DSObject declareObj = this.session.getDSSession().makeEmptyObject(nextDsHandle);
                        DSObjectIterator iter = ((DSMailMessage)declareObj).getAttachments(DSSelectSet.NO_PROPERTIES);
                        while (iter.hasNext()) {
                            DSObject nextObject = iter.nextObject();
                            list.add(nextObject.getHandle());
                        }
                    } catch (DSException ds) {
                        this.mLogger.error("Caught this DSException trying to get MailMessage attachments: " +
                              ds.getClass().getName() + " with this message: " + ds.getMessage());
                       ds.printStackTrace();
                        // Logged and rethrown, but the outer catch swallows it, so the session
                        // still receives the handles collected so far.
                        throw ds;
                    }
            }
        } catch (Exception ex) {}
        EmailAttachmentData modeData = new EmailAttachmentData(filingModeString, list);
        this.httpSession.setAttribute(EMAIL_FILING_MODE, modeData);
        return filingModeString;
    }

    public boolean hasClassification(Map argmap) throws DSWebException, DSException 
    {
        DSHandle handle = null;
        // Clears every session attribute this class relies on, including the shared parameter
        // data, before checking; any wizard state built earlier in the session is lost.
        this.removeRequestParametersOnSession(this.httpSession);
        if (argmap != null) {
            String handleStr = (String) argmap.get("handle");
            if (handleStr == null) {
                throw new VDFInvalidArgumentException("handle", null);
            }
            handle = new DSHandle(handleStr);
            DSClassificationHelper helper = this.rmSession.makeClassificationHelper(handle);
            DSClassificationData[] data = helper.getAllData();
            if (data != null && data.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Editable property names cached per class name; a null answer is stored too but reads back as
     * absent, so it is asked again on the next call.
     */
    Map rmEditPropNamesMap = new HashMap();

    /**
     *  To determine whether a record may be edited, we discover if there are
     *  any editable property names for declare.  If there are, return "true",
     *  else "false".
     */
    public boolean enableEditingOfRecord(Map argmap) throws DSWebException, DSException 
    {
        DSLoginPrincipal loginPrincipal = this.session.getLoginPrincipal();
        // Principals lacking the checked records role are refused before the handle is read.
        if (!loginPrincipal.hasRMRole(1)) {
            return false;
        }
        String handleStr = (String) argmap.get("handle");
        if (handleStr == null) {
            throw new VDFInvalidArgumentException("handle", null);
        }
        DSHandle handle = new DSHandle(handleStr);
        String classname = handle.getClassName();
        String[] rmEditPropNames = (String[])rmEditPropNamesMap.get(classname);
        if (rmEditPropNames == null) {
            rmEditPropNames = this.rmSession.getEditablePropertyNames(classname);
            rmEditPropNamesMap.put(classname, rmEditPropNames);
        }
        return (rmEditPropNames != null && rmEditPropNames.length > 0);
    }
    
    /**
     * Always returns an empty string.
     */
    public String toExternalForm()
    {
        return "";
    }


    /** 
     * This method creats a map of PropDescValue objects by name
     * containing default values from ireak
     * @param dsSession DSSession object
     * @param rmSession DSRMSession object
     * @param handle object handle
     * @param id DSRMComponentID object
     * @param recType DSRMRecordType object
     * @return map of DSPropDescValue objects by name
     */
    public Map getPropDescsPresetNew(DSSession         dsSession,
                                     DSRMSession       rmSession,
                                     DSHandle          handle,
                                     DSRMComponentID   id,
                                     DSRMRecordType    recType)
           throws DSWebException, DSException
    {

        // Returns null, and so an empty map here, for any object that is not a user, group or
        // collection.
        DSPropDesc[] irmPropDescs  = getIrmPropDescDeclare(dsSession, rmSession, handle, id, recType);
        Map  dsPropDescValueMap    = new HashMap();
        if (irmPropDescs == null) {
            return dsPropDescValueMap;
        }
        // Objects other than documents and mail messages count as preset holders, and for them
        // customizeValue keeps plain defaults except for "msgKey_" names.
        boolean isPresetObject = !(dsSession.isTypeOf(handle.getClassName(), "Document") ||
                               dsSession.isTypeOf(handle.getClassName(), "MailMessage"));
        for (int i = 0; i < irmPropDescs.length; i++) {
            String propName = irmPropDescs[i].getName();
            Object customValue = customizeValue(dsSession, rmSession, handle,
                                     irmPropDescs[i], isPresetObject, recType);
            DSPropDescValue pdValueObject = new DSPropDescValue(irmPropDescs[i],
                                                                customValue);
            dsPropDescValueMap.put(propName, pdValueObject);
        }
        return dsPropDescValueMap;
    }

    /**
     * This method creats a map of PropDescValue objects by name initialized
     * with the values that have been specified for a saved preset for this
     * handle
     * @param dsSession DSSession object
     * @param rmSession DSRMSession object
     * @param handle object handle
     * @param id DSRMComponentID object
     * @param recType DSRMRecordType object
     * @param presetName - name of preset to be applied
     * @return map of DSPropDescValue objects by name
     */
    public Map getPropDescsPresetEdit(DSSession       dsSession,
                                      DSRMSession     rmSession,
                                      DSHandle        handle,
                                      DSRMComponentID id,
                                      DSRMRecordType  recType,
                                      String          presetName)
           throws DSWebException, DSException
    {
        DSPropDesc[] irmPropDescs = getIrmPropDescDeclare(dsSession, rmSession, handle, id, recType);
        DSClassificationHelper helper = rmSession.makeClassificationHelper(handle);
        // Values of the saved preset override the computed defaults, and properties found only in
        // the preset are added.
        DSClassificationData data = helper.getData(presetName);
        Map map = mergeClassificationDataWithIrmPropDescs (dsSession, 
                                                           rmSession, 
                                                           handle, 
                                                           data, 
                                                           irmPropDescs);
        return map;
    }

    /**
     * This method creats a map of PropDescValue objects by name initialized
     * with the values of PropDescs of classification data determined by the
     * object's DSRMRecordType
     * @param dsSession DSSession object
     * @param rmSession DSRMSession object
     * @param handle object handle
     * @param id DSRMComponentID object
     * @param recType DSRMRecordType object
     * @return classificationDataMap - map of DSPropDescValue objects by name
     */
    public Map getPropDescsClassificationDataNew(DSSession         dsSession,
                                                 DSRMSession       rmSession, 
                                                 DSHandle          handle,
                                                 DSRMComponentID   id,
                                                 DSRMRecordType    recType)
             throws DSWebException, DSException 
    {
        
        // Reads the declare descriptors with both flags true; isPresetObject is false, so values
        // mapped from the object replace defaults.
        DSPropDesc[] irmPropDescs  = rmSession.getPropDescsDeclare(recType, true, true); 
        Map  dsPropDescValueMap    = new HashMap();
        if (irmPropDescs == null) {
            return dsPropDescValueMap;
        }
        boolean isPresetObject = false;
        for (int i = 0; i < irmPropDescs.length; i++) {
            String propName = irmPropDescs[i].getName();
            Object customValue = customizeValue(dsSession, rmSession, handle, irmPropDescs[i], isPresetObject, 
                                                recType);
            DSPropDescValue pdValueObject = new DSPropDescValue(irmPropDescs[i], customValue);
            dsPropDescValueMap.put(propName, pdValueObject);
       }
       return dsPropDescValueMap;
    }

    /**
     * This method creats a map of PropDescValue objects by name initialized
     * with the values of PropDescs of classification data, considering user
     * group and collection preset in that order of precedence
     * @param dsSession DSSession object
     * @param rmSession DSRMSession object
     * @param handle object handle
     * @param preset array of classification data objects
     * @return classificationDataMap - map of DSPropDescValue objects by name
     */
    public Map getPropDescsClassificationDataNew(DSSession dsSession, 
                                                 DSRMSession rmSession, 
                                                 DSHandle handle,
                                                 DSClassificationData[] preset)
           throws DSWebException, DSException
    {
        if (preset == null) {
            return new HashMap();
        }
        DSClassificationData userPreset = null;
        DSClassificationData groupPreset = null;
        DSClassificationData collectionPreset = null;
        // Sorts the entries by the class they reconcile to; a later entry for the same class
        // replaces an earlier one, and entries for other classes are ignored.
        for (int i = 0; i < preset.length; i++) {
            String classname = preset[i].getReconciliationClassName();
            if (classname.equals("User")) {
                userPreset = preset[i];
            } else if (classname.equals("Group")) {
                groupPreset = preset[i];
            } else if (classname.equals("Collection")) {
                collectionPreset = preset[i];
            }
        }
        // Applies user values, then group values, then collection values, so a non-null collection
        // value wins over group and user values.
        Map classificationDataMap = reconcilePresets (userPreset, groupPreset, collectionPreset);
        // Location and record type are taken from the first array entry, so the array must not be
        // empty.
        DSRMComponentID id = preset[0].getComponentID();
        DSRMRecordType recType = preset[0].getRecordType();
        DSPropDesc[] irmPropDescs = rmSession.getPropDescsDeclare(recType, true, true);
        // Only properties that are declare descriptors for that record type survive, each seeded
        // with its customized value and then given the reconciled value.
        Map map = maskMapWithIrmPropDescs (dsSession, 
                                                       rmSession, 
                                                       handle, 
                                                       classificationDataMap, 
                                                       irmPropDescs, 
                                                       false,
                                                       recType);
        return map;
    }

    /**
     * This method creats a map of PropDescValue objects by name initialized
     * with the values of PropDescs of classification data, for display
     * when a user has requested to view or edit the classification data
     * of an object.
     *
     * @param dsSession DSSession object
     * @param rmSession DSRMSession object
     * @param handle object handle
     * @param classificationData object containing classiification data
     * @return classificationDataMap - map of DSPropDescValue objects by name
     */
    public Map getPropDescsClassificationDataEdit (DSSession dsSession, 
                                             DSRMSession rmSession, 
                                             DSHandle handle,
                                             DSClassificationData classificationData)
           throws DSWebException, DSException
    {
        DSPropDesc[] classificationPropDescs = classificationData.getPropDescs();
        Map classificationDataMap = new HashMap();
        // Wraps each stored value with its descriptor, then keeps only the names the record type
        // declares.
        for (int i = 0; i < classificationPropDescs.length; i++) {
            String name = classificationPropDescs[i].getName();
            DSPropDescValue pdValueObject = 
                               new DSPropDescValue(classificationPropDescs[i], classificationData.getPropValue(name));
            classificationDataMap.put (name, pdValueObject);
        }
        DSRMComponentID id = classificationData.getComponentID();
        DSRMRecordType recType = classificationData.getRecordType();
        DSPropDesc[] irmPropDescs = rmSession.getPropDescsDeclare(recType, true, true);
        Map map = maskMapWithIrmPropDescs (dsSession, 
                                           rmSession, 
                                           handle, 
                                           classificationDataMap, 
                                           irmPropDescs, 
                                           false,
                                           classificationData.getRecordType());
        return map;
    }

    /**
     * This method creats a map of PropDescValue objects by name initialized
     * with the values of PropDescs of classification data, for display
     * when a user is to confirm a declaration.
     *
     * @param dsSession DSSession object
     * @param rmSession DSRMSession object
     * @param handle object handle
     * @param classificationData object containing classiification data
     * @return classificationDataMap - map of DSPropDescValue objects by name
     */
    public Map getPropDescsDeclareConfirmation (DSSession dsSession, 
                                                DSRMSession rmSession, 
                                                DSHandle handle,
                                                DSClassificationData classificationData)
           throws DSWebException, DSException
    {
        DSRMComponentID id = classificationData.getComponentID();
        DSRMRecordType recType = classificationData.getRecordType();
        // Reads the descriptors with both flags false, unlike the edit path, and merges without
        // masking, so stored properties outside the descriptor set stay in the map.
        DSPropDesc[] irmPropDescs = rmSession.getPropDescsDeclare(recType, false, false);
        Map map = mergeClassificationDataWithIrmPropDescs(dsSession, 
                                           rmSession, 
                                           handle, 
                                           classificationData, 
                                           irmPropDescs);
        return map;
    }

    /****************  PRIVATE METHODS  *****************/


    private boolean exclude(String propName, int caller) throws DSWebException, DSException 
    {
        boolean retval = false;
        // Exclusion applies only to PRESET; CLASSIFY and DECLARE keep every property.
        if (caller == PRESET) {
            if (excludePreset.contains(propName)) {
                retval = true;
            }
        }
        return retval;
    }
    

    /**
     * Per-handle cache of values mapped from object properties, keyed by DSHandle and filled by
     * customizeValue.
     */
    private Map mappings = null;
    /**
     * Property mappings cached by class name alone, so the mapping fetched with the first record
     * type seen for a class also serves later record types.
     */
    private Map classNameMappings = null;

    /**
     * Names hidden when presets are displayed; customizeValue treats the same two names specially.
     */
    private static Set excludePreset = null;
    static {
        excludePreset = new HashSet();
        excludePreset.add("FlPlnCmpntNm");
        excludePreset.add("FlPlnCmpntTtl");
    }    

    /**
     * Method to get value from property mappings, when required by
     * Amber business logic
     *
     * @param dsSession DSSession object
     * @param rmSession DSRMSession object
     * @param handle object handle
     * @param propDesc property descriptor
     * @param isPresetObject
     * @param recType record type
     * @return value
     */
    private Object customizeValue(DSSession dsSession,
                                  DSRMSession rmSession, 
                                  DSHandle handle,
                                  DSPropDesc propDesc, 
                                  boolean isPresetObject,
                                  DSRMRecordType recType)
           throws DSWebException, DSException
    {
        // Starts from the descriptor's default and replaces it only in the cases below; any
        // exception returns the value reached so far.
        Object value = propDesc.getDefaultValue();
        String name = propDesc.getName();
        try {
            // For "msgKey_" properties the default is a message key and is replaced by the
            // localized message for the session locale.
            if (name.startsWith("msgKey_")) {
                String thisValue = config.getMessage((String)value, dsSession.getLocale());
                value = thisValue;
            } else if (!isPresetObject) {
                Map irmNameDsValue = null;
                String classname = handle.getClassName();
                if (this.mappings == null) { 
                    this.mappings = new HashMap(); 
                }
                // Mapped values are read from the object once per handle and reused for every
                // descriptor of that handle.
                irmNameDsValue = (Map)this.mappings.get(handle);
                if (irmNameDsValue == null) {
                    irmNameDsValue = new HashMap();
                    if (this.classNameMappings == null) {
                        this.classNameMappings = new HashMap();
                    }
                    DSRMPropertyMappings classMappings = (DSRMPropertyMappings)this.classNameMappings.get(classname);
                    if (classMappings == null) {
                        classMappings = rmSession.getPropertyMapping(classname, recType);
                        if (classMappings != null) {
                            this.classNameMappings.put(classname, classMappings);
                        }
                    }
                    if (classMappings != null) {
                        String[] names = classMappings.getDSPropertyNames();
                        if (names != null && names.length > 0) {
                            DSObject obj;
                            // Loads just the mapped properties of the object in a single fetch.
                            obj = dsSession.getObject(handle, new DSSelectSet(names));
                            for (int i=0; i < names.length; i++) {
                                String irmName = classMappings.getMappedPropertyName(names[i]);
                                if (this.mLogger.isDebugEnabled()) {
                                    this.mLogger.debug("  next name: " + names[i]);
                                    this.mLogger.debug("  maps to: " + irmName);
                                }
                                if (irmName != null) {
                                    Object propValue = obj.get(names[i]);
                                    // Null values, empty strings and empty arrays are skipped, so
                                    // the descriptor default survives for those names.
                                    if (propValue != null) {
                                        try {
                                            if (propValue instanceof String) {
                                                if (((String)propValue).length() == 0) {
                                                    continue;
                                                }
                                            } else if (propValue instanceof String[]) {
                                                if (((String[])propValue).length == 0) {
                                                    continue;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            continue;
                                        }
                                        // Arrays are joined with a comma and a space, so
                                        // {"a","b","c"} becomes "a, b, c".
                                        if (propValue instanceof String[]) {
                                            StringBuffer buf = new StringBuffer();
                                            for (int k=0; k < ((String[])propValue).length; k++) {
                                                buf.append(((String[])propValue)[k]);
                                                if ((k+1) < ((String[])propValue).length) {
                                                    buf.append(", ");
                                                }
                                            }
                                            propValue = buf.toString();
                                        } 
                                        irmNameDsValue.put(irmName, propValue);
                                    }  
                                }
                            }
                        }
                    }
                    // Cached even when empty, so a handle without mapped values is not fetched
                    // again.
                    this.mappings.put(handle, irmNameDsValue);
                } 
                // The component name comes from the records session's generated name for the
                // handle, or from the handle text on failure, and never from the mappings.
                if (name.equals("FlPlnCmpntNm")) {
                    try {
                        value = dsSession.getRMSession().makeRecordName(handle);
                    } catch (Exception ex) {
                        value = handle.toString();
                    }
                    if (this.mLogger.isDebugEnabled()) {
                        String sValue = (value == null ? "null" : value.toString());
                        this.mLogger.debug("VDFRecordImpl.customizeValue " + name + " = " + sValue + ".");
                    }
                } else if (name.equals("FlPlnCmpntTtl")) {
                    // Title: the mapped value first, then the object's own title, then the handle
                    // text.
                    Object thisValue = irmNameDsValue.get(name);
                    if (thisValue != null) {
                        value = thisValue;
                    } else {
                        try {
                            DSObject dsObject = dsSession.getObject(handle, new DSSelectSet("title"));
                            value = dsObject.getTitle();
                        } catch (Exception ex) {
                            value = handle.toString();
                        }   
                    }
                    if (this.mLogger.isDebugEnabled()) {
                        String sValue = (value == null ? "null" : value.toString());
                        this.mLogger.debug("VDFRecordImpl.customizeValue " + name + " = " + sValue + ".");
                    }
                } else if (name.equals("XtRecID")) {
                    // Record id: the mapped value, otherwise the handle text.
                    Object thisValue = irmNameDsValue.get(name);
                    if (thisValue != null) {
                        value = thisValue;
                    } else {
                        value = handle.toString();
                    }
                    if (this.mLogger.isDebugEnabled()) {
                        String sValue = (value == null ? "null" : value.toString());
                        this.mLogger.debug("VDFRecordImpl.customizeValue " + name + " = " + sValue + ".");
                    }
                } else {
                    // Any other name uses a mapped value when one exists and otherwise keeps the
                    // default.
                    Object thisValue = irmNameDsValue.get(name);
                    if (thisValue != null) {
                        value = thisValue;
                        if (this.mLogger.isDebugEnabled()) { 
                            String sValue = (value == null ? "null" : value.toString());
                            this.mLogger.debug("VDFRecordImpl.customizeValue mappings: " + name + " = " + sValue + "."); 
                        }
                    }
                }
            }
        } catch (Exception ex) {}
        return value;
   } 

    /**
     * Private method to merge classification data with irm propdescs
     *
     * @param dsSession DSSession object
     * @param rmSession DSRMSession object
     * @param handle object handle
     * @param helperData classification data
     * @param irmPropDescs array of irm PropDescs
     * @return map of DSPropDescValue objects by name
     */
    private Map mergeClassificationDataWithIrmPropDescs(DSSession dsSession,
                                                        DSRMSession rmSession,
                                                        DSHandle handle,
                                                        DSClassificationData helperData,
                                                        DSPropDesc[] irmPropDescs)
             throws DSWebException, DSException
    {
        return combineDataWithIrmPropDescs(dsSession, rmSession, handle, helperData, irmPropDescs, false);
    }


    /**
     * Private method to combine classification data with irm propdescs, but only what is in irm
     *
     * @param dsSession DSSession object
     * @param rmSession DSRMSession object
     * @param handle object handle
     * @param helperData classification data
     * @param irmPropDescs array of irm PropDescs
     * @return map of DSPropDescValue objects by name
     */
    private Map maskClassificationDataWithIrmPropDescs(DSSession dsSession,
                                                       DSRMSession rmSession,
                                                       DSHandle handle,
                                                       DSClassificationData helperData,
                                                       DSPropDesc[] irmPropDescs)
             throws DSWebException, DSException
    {
        return combineDataWithIrmPropDescs(dsSession, rmSession, handle, helperData, irmPropDescs, true);
    }


    /**
     * Private method to combine classification data with irm propdescs; if mask
     * is set, only what is in irm is kept
     *
     * @param dsSession DSSession object
     * @param rmSession DSRMSession object
     * @param handle object handle
     * @param helperData classification data
     * @param irmPropDescs array of irm PropDescs
     * @param mask whether to keep only the irm properties
     * @return map of DSPropDescValue objects by name
     */
    private Map combineDataWithIrmPropDescs(DSSession dsSession,
                                            DSRMSession rmSession,
                                            DSHandle handle,
                                            DSClassificationData helperData,
                                            DSPropDesc[] irmPropDescs,
                                            boolean mask)
             throws DSWebException, DSException
    {
        Map dsPropDescValueMap = new HashMap();
        // Whether the data belongs to a preset holder is judged by the class it reconciles to, not
        // by the handle's class.
        String className = helperData.getReconciliationClassName();
        boolean isPresetObject = !(dsSession.isTypeOf(className, "Document") ||
                               dsSession.isTypeOf(className, "MailMessage"));
        if (irmPropDescs != null) {
            // Seeds the map with each irm descriptor and its customized value.
            for (int i = 0; i < irmPropDescs.length; i++) {
                String irmPropName = irmPropDescs[i].getName(); 
                Object customValue = customizeValue(dsSession, rmSession, handle, irmPropDescs[i],
                                                    isPresetObject, helperData.getRecordType());
                DSPropDescValue pdValueObject = new DSPropDescValue(irmPropDescs[i], customValue);
                dsPropDescValueMap.put(irmPropName, pdValueObject);
            }
        }
        DSPropDesc[] classificationPropDescs = helperData.getPropDescs();
        for (int j = 0; j < classificationPropDescs.length; j++) {
            String name = classificationPropDescs[j].getName();
            // The generated component name is never replaced by the stored value.
            if (name == null || !name.equals("FlPlnCmpntNm")) {
                if (name != null && name.startsWith("msgKey_")) {
                    //user does not enter these
                    continue;
                } else if (dsPropDescValueMap.containsKey(name)) {
                    // The stored value replaces the seeded one even when it is null.
                    Object dataValue = helperData.getPropValue(name);
                    DSPropDescValue mapObj = (DSPropDescValue) dsPropDescValueMap.get(name);
                    mapObj.value = dataValue;
                } else if (!mask) {
                    DSPropDescValue pdValueObject = 
                        new DSPropDescValue(classificationPropDescs[j], helperData.getPropValue(name));
                    dsPropDescValueMap.put(name, pdValueObject);
                }
            }
        }
        return dsPropDescValueMap;
    }


    /**
     * This method combines user, group and collection classification data,
     * in that order of precedence.
     * @param userPreset preset for user
     * @param groupPreset preset for group
     * @param collectionPreset preset for collection
     * @return dsPropDescValueMap  a map of DSPropDescValueObjects, keyed by name
     */
    private Map reconcilePresets(DSClassificationData userPreset,
                         DSClassificationData groupPreset,
                         DSClassificationData collectionPreset)
             throws DSWebException, DSException
    {
        DSClassificationData lowest = userPreset;
        DSClassificationData medium = groupPreset;
        DSClassificationData highest = collectionPreset;
        Map dsPropDescValueMap = new HashMap();
        // Each step writes into the same map, and later presets overwrite earlier values wherever
        // they are non-null. For a name with user "A", group "B" and collection null, the result
        // is "B".
        if (lowest != null) {
            dsPropDescValueMap = mergeMapWithPreset(lowest, dsPropDescValueMap);
        }
        if (medium != null) {
            dsPropDescValueMap = mergeMapWithPreset(medium, dsPropDescValueMap);
        }
        if (highest != null) {
            dsPropDescValueMap = mergeMapWithPreset(highest, dsPropDescValueMap);
        }
        return dsPropDescValueMap;
    }

   /**
     * This method takes an input map of (PropDesc, Value) pairs
     * from a DSClassificationData object and merges it with its
     * local map of (PropDesc, Value) pairs
     * @param preset - a classification data object
     * @param dsPropDescValueMap - a map of DSPropDescValue objects by name
     * @return the resulting map of DSPropDescValue objects by name
     */
    private Map mergeMapWithPreset(DSClassificationData preset,
                                   Map                  dsPropDescValueMap)
             throws DSWebException, DSException
    {
        DSPropDesc[] presetPropDescs = preset.getPropDescs();
        for (int i = 0; i < presetPropDescs.length; i++) {
            String presetPropDescName = presetPropDescs[i].getName();
            // A null preset value never overwrites or adds an entry. Existing DSPropDescValue
            // objects are updated in place and keep the descriptor of the preset that first added
            // the name.
            if (dsPropDescValueMap.containsKey(presetPropDescName)) {
                Object value = preset.getPropValue(presetPropDescName);
                if (value != null) {
                    DSPropDescValue existingObject = (DSPropDescValue)dsPropDescValueMap.get(presetPropDescName);
                    existingObject.value = value;
                }
            } else {
                Object value = preset.getPropValue(presetPropDescName);
                if (value != null) {
                    DSPropDescValue pdValueObject = new DSPropDescValue(presetPropDescs[i], value);
                    dsPropDescValueMap.put(presetPropDescName, pdValueObject);
                }
            }
        }
        return dsPropDescValueMap;
    }

    /**
     * This method creates a new map of DSPropDescValue objects from
     * a given set of irm property descriptions, then takes over the values
     * of an input set of classification data for the names it contains.
     * @param dsSession session object
     * @param rmSession rm session object 
     * @param handle object handle
     * @param classificationDataMap incoming classification data map
     * @param irmPropDescs array of ireak propdescs
     * @param isPresetObject whether the object holds a preset
     * @param recType record type
     * @return dsPropDescValueMap the resulting dsPropDescValueMap
     */
    private Map maskMapWithIrmPropDescs (DSSession dsSession,
                                         DSRMSession rmSession,
                                         DSHandle handle,
                                         Map classificationDataMap,
                                         DSPropDesc[] irmPropDescs,
                                         boolean isPresetObject,
                                         DSRMRecordType recType)
             throws DSWebException, DSException
    {
        Map dsPropDescValueMap = new HashMap();
        if (irmPropDescs != null) {
            for (int i = 0; i < irmPropDescs.length; i++) {
                String irmPropName = irmPropDescs[i].getName(); 
                Object customValue = customizeValue(dsSession, rmSession, handle, irmPropDescs[i], isPresetObject,
                                                   recType);
                DSPropDescValue pdValueObject = new DSPropDescValue(irmPropDescs[i], customValue);
                dsPropDescValueMap.put(irmPropName, pdValueObject);
            }
        }
        // Only names already present from the irm descriptors take over the incoming value, even a
        // null one; "msgKey_" names keep their localized defaults.
        Iterator iter = classificationDataMap.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String)iter.next();
            if (name != null && name.startsWith("msgKey_")) {
                //user does not enter these
                continue;
            } else if (dsPropDescValueMap.containsKey(name)) {
                DSPropDescValue classificationObj = (DSPropDescValue) classificationDataMap.get(name);
                DSPropDescValue irmObj = (DSPropDescValue) dsPropDescValueMap.get(name);
                irmObj.value = classificationObj.value;
            }
        }
        return dsPropDescValueMap;
    }


    /**
     * Private method to get the PropDesc array from ireak
     *
     * @param dsSession session object
     * @param rmSession rm session object
     * @param handle object handle
     * @param id componentId object
     * @param recType recordType
     * @return irmPropDescs array of PropDescs
     */
    private DSPropDesc[] getIrmPropDescDeclare(DSSession dsSession,
                                               DSRMSession rmSession, 
                                               DSHandle handle, 
                                               DSRMComponentID id,
                                               DSRMRecordType recType)
             throws DSWebException, DSException
    {
        // An empty object is enough to test the type; no properties are loaded.
        DSObject dsobject     = dsSession.makeEmptyObject(handle);
        DSPropDesc[] propDescs = null;
        // Users get both flags true, groups and collections get only the second flag true, and
        // other objects get null, which callers treat as having no properties.
        if (dsobject.isTypeOf("User")) {
            propDescs = _DSPropDescDeclare(rmSession, id, recType, true, true);
        } else if (dsobject.isTypeOf("Group")) {
            propDescs = _DSPropDescDeclare(rmSession, id, recType, false, true);
        } else if (dsobject.isTypeOf("Collection")) {
            propDescs = _DSPropDescDeclare(rmSession, id, recType, false, true);
        } else {
            return null;
        }
        return propDescs;
    }


    /**
     * Private method to do the getPropDescsDeclare
     *
     * @param rmSession RM Session
     * @param id ComponentId
     * @param recType Record Type
     * @param user_profile passed on as the user profile flag
     * @param user_defaults passed on as the user defaults flag
     * @return irmPropDescs array of irm PropDescs
     */
    private DSPropDesc[] _DSPropDescDeclare(DSRMSession rmSession, DSRMComponentID id,
                                            DSRMRecordType recType,
                                            boolean user_profile,
                                            boolean user_defaults)
             throws DSWebException, DSException
    {
        // Only the record type and the two flags reach the records session.
        DSPropDesc[] propDescs =  rmSession.getPropDescsDeclare(recType,
                                                                 user_profile,
                                                                 user_defaults);
        return propDescs;
    }

    private void scrapeRmPropertiesFromScreen(WebRequest      webRequest,
                                              Map             parameterMap,
                                              DSClassificationData data,
                                              boolean ignoreTitle)
            throws DSWebException, DSException
    {
        // Only properties present in this stored descriptor map can be written; when the map is
        // absent, changed fields are skipped.
        Map dsPropDescValueMap = (Map)this.httpSession.getAttribute(RM_PROPDESC_VALUE_MAP);
        Set set = parameterMap.keySet();
        Iterator iter = set.iterator();
        while (iter.hasNext()) {
            String next = (String) iter.next();
            // Each form field is announced by a marker parameter named "_^" plus the property
            // name, while the value itself is stored under the bare name.
            if (next.startsWith("_^")) {
                String prop_name = next.substring(2, next.length());
                
                if (ignoreTitle && prop_name.equals("FlPlnCmpntTtl")) {
                    continue;
                }
                Object _value = parameterMap.get(prop_name);
                String prop_value = null;
                if (_value != null) {
                    // An array value contributes its first element as the text used for the empty
                    // check below.
                    if (_value instanceof String[]) {
                       if (((String[])_value).length > 0) {
                            prop_value = ((String[])_value)[0];
                        }
                    } else {
                        prop_value = (String)_value;
                    }
                }
                
                Object orig_prop_value = data.getPropValue(prop_name);
                
                // String[] values use array equals, which compares identity, so they count as
                // changed whenever present.
                if (_value != null && !_value.equals(orig_prop_value)) {
                    // An empty field where nothing was stored is not treated as a change.
                    if (prop_value.length() == 0 && orig_prop_value == null) {
                        // no change
                        continue;
                    }
                    if (dsPropDescValueMap == null || !dsPropDescValueMap.containsKey(prop_name)) {
                        continue;
                    }
                    
                    DSPropDesc thisPropDesc = ((DSPropDescValue)dsPropDescValueMap.get(prop_name)).getPropDesc();
    
                    // The typed value is read from the request by descriptor, not taken from the
                    // text above.
                    Object value = webRequest.getParameter(thisPropDesc);
                    // For multi-valued descriptors with type code 20, only a trailing empty string
                    // is dropped: {"a","b",""} becomes {"a","b"}, while {"a","","b"} is kept
                    // unchanged.
                    if (thisPropDesc.getType() == 20 && thisPropDesc.isMultiValued()) {
                        // get rid of any left-over ghost String from the form that has length = 0
                        String[] strings = (String[]) value;
                        ArrayList finalStrings = new ArrayList();
                        for (int i=0; i < strings.length; i++) {
                            if (i == strings.length-1 && strings[i].length() == 0) {
                                continue;
                            }
                            finalStrings.add(strings[i]);
                        }
                        value = (String[]) finalStrings.toArray(new String[finalStrings.size()]);
                    }
                    data.addPropVal(thisPropDesc, value);

                    continue;
                }
                // A field announced but sent without a value clears a stored value by writing what
                // a property built from null yields.
                if (prop_value == null && orig_prop_value != null) {
                    // there was no parameter value for this data item, so reset the stored value
                    if (dsPropDescValueMap != null && dsPropDescValueMap.containsKey(prop_name)) {
                        DSPropDesc thisPropDesc = ((DSPropDescValue)dsPropDescValueMap.get(prop_name)).getPropDesc();
                        VDFPropertyImpl propImpl = VDFPropertyImpl.createInstance(thisPropDesc, prop_value, this.session);
                        data.addPropVal(thisPropDesc, propImpl.get());
                    }
                }
            }
        }
    }

    private String parameterMapGet(Map parameterMap, String name) throws DSWebException, DSException
    {
        // An array value gives its first element, or null when empty; a value of any other type
        // fails the String cast and also gives null.
        Object itemObj = parameterMap.get(name);
        String item = null;
        try {
            if (itemObj instanceof String[]) {
                if (itemObj != null && ((String[])itemObj).length > 0) {
                    item = ((String[])itemObj)[0];
                }
            } else {
                item = (String)itemObj;
            }
        } catch (Exception ex) {
            item = null;
        }
        return item;
    }

    /**
     * Also drops the shared parameter data from which other methods read their wizard input.
     */
    private void removeRequestParametersOnSession(HttpSession httpSession)
    {
        httpSession.removeAttribute(RM_DECLARE_PROP_MAP_KEYED_BY_HANDLE);
        httpSession.removeAttribute(SUCCESSOR_LIST);
        httpSession.removeAttribute(BULK_HANDLES);
        httpSession.removeAttribute(EMAIL_FILING_MODE);
        httpSession.removeAttribute("com.cymelia.docushare.parameter_data");
        httpSession.removeAttribute(RM_PROPDESC_VALUE_MAP);
        httpSession.removeAttribute(COUNT_REQUIRED_NO_VALUE);
        httpSession.removeAttribute(RM_TAXONOMY_ITEMS);
        httpSession.removeAttribute(LOCATION_RECORDTYPE_PAIR);
        httpSession.removeAttribute(RM_PRESET_TYPE);
    }

    /**
     * Orders property values by their label for the given locale, falling back to the property
     * name when the label lookup fails or returns null; any further failure counts the pair as
     * equal.
     */
    class PropDescValueComparator implements Comparator 
    {
        private DSSession session;
        private Comparator comparator;
        private Locale locale;
    
        public PropDescValueComparator(DSSession s, Locale locale) 
        {
            this.session = s;
	        this.locale = locale;
            this.comparator = Collator.getInstance(locale);
        }
    
        public int compare(Object o1, Object o2) 
        {
            DSPropDescValue obj1 = (DSPropDescValue)o1;
            DSPropDescValue obj2 = (DSPropDescValue)o2;
            
            try {        
                String name1 = null;
	            try { name1 = obj1.getPropDesc().getPropLabel(this.locale); } catch(Exception ex) {}
		        if (name1 == null) { name1 = obj1.getPropDesc().getName(); }
                String name2 = null;
    	        try { name2 = obj2.getPropDesc().getPropLabel(this.locale); } catch(Exception ex) {}
    	        if (name2 == null) { name2 = obj2.getPropDesc().getName(); }
                return this.comparator.compare(name1, name2);
            } catch (Exception ex) {
                 return 0;
            }
        }
    }

}
