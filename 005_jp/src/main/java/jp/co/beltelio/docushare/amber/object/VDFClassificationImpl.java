package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMSession;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Template processor proxy object for a DSClassification.
 */
public class VDFClassificationImpl extends VDFBaseProxyObject implements
          VDFClassification {

  /**
   * Shared by all instances; no use of it appears in this class.
   */
  private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
  /**
   * The VDFRecord from which this object is contained within.
   */
  private VDFRecord record;

  /**
   * Passed in DSSession.
   */
  private DSSession dsSession;

  /**
   * Taken from the parent record, so the record must already hold an RM session before this object
   * is built.
   */
  private DSRMSession rmSession;
  private DSHandle handle = null;
  private String presetName = null;
  private DSRMComponentID locationId = null;
  private DSRMRecordType recordType = null;
  private DSClassificationHelper helper = null;
  private DSClassificationData data = null;
  private DSHandle presetOnThisHandle = null;
  private int requiredCount = 0;
  private int requiredPropsWithNoValueCount = 0;
  private boolean blankFieldsCalculated = false;
  private boolean retainAllVersions = true;
  private int mailMessageFilingMode = 1;
  private boolean readyForDeclare = false;
  private boolean noPreset = false;
  private String idLabel = null;
  private String recLabel = null;
  private String thisClassName = null;

  /**
   * Constructs a VDFClassification servant proxy object.
   *
   * @param record Parent process container record
   * @param session An established VDFSession
   */
  public VDFClassificationImpl(VDFSession session, VDFRecord record,
          DSHandle handle, DSRMComponentID id, DSRMRecordType rec) throws
          DSWebException,
          DSException {

    super(session);
    this.record = record;
    this.handle = handle;
    // Marks this object as built from an explicit location and record type rather than a preset,
    // so props() goes through propsNoPreset().
    this.noPreset = true;

    dsSession = session.getDSSession();
    rmSession = record.getRmSession();
    this.locationId = id;
    this.recordType = rec;

  }

  /**
   * With edit false, a null or empty preset name leaves every derived field at its default and the
   * object holds only the handle and sessions.
   */
  public VDFClassificationImpl(VDFSession session, VDFRecord record,
          DSHandle handle,
          String presetName, boolean edit) throws DSWebException,
          DSException {

    super(session);
    this.record = record;
    this.handle = handle;
    this.presetName = presetName;

    dsSession = session.getDSSession();
    rmSession = record.getRmSession();

    if (edit == false) {
      if (presetName == null || presetName.length() <= 0) {
        return;
      }

      initNew();
    } else {
      initEdit();
    }
  }

  /**
   * Initialize a ClassificationData object and retrieve data for that object
   * from the server.
   */
  private void initNew() throws DSException, DSWebException {
    String preset_on_this_handle = null;
    if (presetName != null) {
      int pos = 0;
      // A preset name of the form "handle_^name" carries the handle that owns the preset; the part
      // before "_^" becomes that handle and the part after becomes the preset name.
      if ((pos = presetName.indexOf("_^")) != -1) {
        preset_on_this_handle = presetName.substring(0, pos);
        presetName = presetName.substring(pos + 2, presetName.length());
      }
    }

    // Without the "_^" separator no owning handle is known, so no helper or data is loaded and
    // location and record type stay null.
    if (preset_on_this_handle != null) {
      presetOnThisHandle = new DSHandle(preset_on_this_handle);
    }

    if (presetOnThisHandle != null) {
      helper = rmSession.makeClassificationHelper(presetOnThisHandle);
      data = helper.getData(presetName);
      // If the preset is not found, the defaults stay in place: retain all versions true, filing
      // mode 1 and not ready for declare.
      if (data != null) {
        locationId = data.getComponentID();
        recordType = data.getRecordType();
        retainAllVersions = data.getRetainAllVersions();

        mailMessageFilingMode = data.getMailMessageFilingMode();

        readyForDeclare = data.getReadyForDeclare();

        thisClassName = data.getReconciliationClassName();
      }
    } else {
      System.out.println("++New Classification: don't have a preset name to get "
              + "the DSClassificationData!");
    }
  }

  /**
   * Initialize a ClassificationData object and retrieve data for that object
   * from the server.
   */
  private void initEdit() throws DSException, DSWebException {
    // In edit mode the preset is looked up on this object's own handle, not on a handle taken from
    // the preset name.
    helper = rmSession.makeClassificationHelper(handle);
    data = helper.getData(presetName);
    if (data != null) {
      locationId = data.getComponentID();
      recordType = data.getRecordType();
      retainAllVersions = data.getRetainAllVersions();

      mailMessageFilingMode = data.getMailMessageFilingMode();

      readyForDeclare = data.getReadyForDeclare();

      thisClassName = data.getReconciliationClassName();
    }
  }

  /**
   * Return the preset name as a string.
   *
   * @return  The VDFClassification presetName.
   */
  @Override
  public String preset_name() {
    if (presetName == null || presetName.trim().length() == 0) {
      return "";
    } else {
      return presetName;
    }
  }

  /**
   * Return the preset on handle as a string.
   *
   * @return  The handle the VDFClassification preset exists on as a string.
   */
  @Override
  public String preset_on_handle() {
    if (presetOnThisHandle == null) {
      return "";
    } else {
      return presetOnThisHandle.toString();
    }
  }

  /**
   * Return the locationId as a string.
   *
   * @return  The VDFClassification locationId.
   */
  @Override
  public String location_id() {
    if (locationId == null) {
      return "";
    } else {
      return locationId.toString();
    }
  }

  /**
   * Return the idLabel as a string.
   *
   * @return  The VDFClassification idLabel.
   */
  @Override
  public String location_id_label() throws DSException, DSWebException {
    if (locationId == null) {
      return "";
    } else {
      // The label is fetched from the server once and cached; a later change to locationId would
      // not refresh it.
      if (idLabel == null) {
        idLabel = rmSession.getWorkingComponentLabel(locationId);
      }
      return idLabel;
    }
  }

  /**
   * Return the recordType as a string.
   *
   * @return  The VDFClassification recordType.
   */
  @Override
  public String record_type() {
    if (recordType == null) {
      return "";
    } else {
      String id = recordType.toString();
      return id;
    }
  }

  /**
   * Return the recordTypeLabel as a string.
   *
   * @return  The VDFClassification recordTypeLabel.
   */
  @Override
  public String record_type_label() throws DSException, DSWebException {
    if (recordType == null) {
      return "";
    } else {
      // Cached after the first lookup, the same way as the location label.
      if (recLabel == null) {
        recLabel = rmSession.getRecordTypeLabel(recordType);
      }

      return recLabel;
    }
  }

  /**
   * Returns an array list of properties for the classification.
   */
  @Override
  public VDFArrayList props(Map argmap)
          throws DSException, DSWebException {
    DSHandle thisHandle = null;
    if (argmap == null) {
      thisHandle = handle;
    } else {
      // A non-empty "bulkHandle" argument replaces this object's handle as the target whose
      // properties are read.
      String bulkHandleStr = (String) argmap.get("bulkHandle");
      if (bulkHandleStr == null || bulkHandleStr.length() == 0) {
        thisHandle = this.handle;
      } else {
        thisHandle = new DSHandle(bulkHandleStr);
      }
    }

    if (noPreset) {
      return propsNoPreset(thisHandle);
    }

    // A preset that was never resolved leaves these null, and then an empty list is returned
    // instead of calling the record.
    if (this.locationId == null || this.recordType == null) {
      return new VDFArrayList();
    }

    DSClassificationData[] dataArray = {this.data};
    DSClassificationData[] theData = null;
    // presetOnThisHandle is set only when the preset name held "_^"; otherwise the preset was
    // loaded from this object's own handle, which is then checked instead.
    DSHandle presetOwner = (presetOnThisHandle != null) ? presetOnThisHandle : handle;
    if (dsSession.isTypeOf(presetOwner.getClassName(), "Group")) {
      Map parameterMap = (Map) session.getHttpSession().
              getAttribute("com.cymelia.docushare.parameter_data");
      String usePersonalStr = parameterMapGet(parameterMap, "cbx_use_personal");
      // When the user chose "select" on the personal option, the matching classification from the
      // login principal's own presets is added after this one.
      if (usePersonalStr != null && usePersonalStr.equalsIgnoreCase("select")) {
        DSClassificationHelper helper =
                rmSession.makeClassificationHelper(dsSession.getLoginPrincipalHandle());
        theData = helper.getDataByID(this.locationId, this.recordType);
      }
      if (theData != null && theData.length > 0) {
        dataArray = new DSClassificationData[]{this.data, theData[0]};
      }
    }

    Map classificationDataMap = this.record.
            getPropDescsClassificationDataNew(this.dsSession, this.rmSession,
            thisHandle, dataArray);
    // The computed map is kept in the HTTP session so that later request processing can read the
    // same property values.
    this.session.getHttpSession().
            setAttribute("com.cymelia.docushare.rm_propdesc_value_map",
            classificationDataMap);
    return this.record.displayDsPropDescValueMap(thisHandle,
            classificationDataMap, 1);
  }

  private VDFArrayList propsNoPreset(DSHandle thisHandle) throws DSException,
          DSWebException {

    if (this.locationId == null || this.recordType == null) {
      return new VDFArrayList();
    }

    Map classificationDataMap = this.record.getPropDescsClassificationDataNew(
            this.dsSession, this.rmSession,
            thisHandle, this.locationId, this.recordType);
    this.session.getHttpSession().
            setAttribute("com.cymelia.docushare.rm_propdesc_value_map",
            classificationDataMap);
    return this.record.displayDsPropDescValueMap(thisHandle,
            classificationDataMap, 1);
  }

  /**
   * Returns an array list of properties for the classification edit the
   * classification.
   */
  @Override
  public VDFArrayList edit_props()
          throws DSException, DSWebException {

    if (this.locationId == null) {
      return new VDFArrayList();
    }

    Map classificationDataMap =
            this.record.getPropDescsClassificationDataEdit(
            this.dsSession, this.rmSession,
            this.handle, this.data);
    this.session.getHttpSession().
            setAttribute("com.cymelia.docushare.rm_propdesc_value_map",
            classificationDataMap);
    return this.record.displayDsPropDescValueMap(this.handle,
            classificationDataMap, 1);
  }

  /**
   * Returns an array list of properties for the classification declare
   * confirmation.
   */
  @Override
  public VDFArrayList declare_props()
          throws DSException, DSWebException {

    if (this.locationId == null) {
      return new VDFArrayList();
    }

    Map dataMap = this.record.getPropDescsDeclareConfirmation(this.dsSession,
            this.rmSession,
            this.handle, this.data);

    return this.record.displayDsPropDescValueMap(this.handle, dataMap, 2);
  }

  /**
   * Returns the number of required props for this classification record type.
   */
  @Override
  public String getRequiredPropDescsCount()
          throws DSException, DSWebException {
    // The count returned is one less than the server's count; with zero or on any error the result
    // is "0".
    String countStr = "0";

    try {
      // A zero count is treated as not yet fetched, so a record type with no required properties
      // is asked for again on every call.
      if (requiredCount == 0 && recordType != null) {
        requiredCount = rmSession.
                getRequiredPropDescsCount(recordType);
      }

      if (requiredCount > 0) {
        countStr = Integer.toString(requiredCount - 1);
      }
    } catch (Exception ex) {
    }

    return countStr;
  }

  /**
   * Checks and returns if the required props are complete.
   */
  @Override
  public boolean requiredPropsComplete()
          throws DSException, DSWebException {

    try {
      if (blankFieldsCalculated == false) {
        // Reads a count stored in the HTTP session by earlier processing. If the attribute is
        // missing, unboxing null throws, the count stays 0, and the props show as complete. The
        // flag is set only on success.
        requiredPropsWithNoValueCount = (Integer) session.getHttpSession().getAttribute(
                "com.cymelia.docushare.count_required_no_value");
        blankFieldsCalculated = true;
      }
    } catch (Exception ex) {
      // show complete.
    }

    // Any nonzero count, including negative, means incomplete.
    return requiredPropsWithNoValueCount != 0 ? false : true;
  }

  /**
   * Return default retain all version flag for use in the classification
   * dialog box.
   */
  @Override
  public boolean retain_all_versions()
          throws DSException, DSWebException {
    return retainAllVersions;
  }

  /**
   * Return default mail message filing mode for use in the classification
   * dialog box.
   */
  @Override
  public int mail_filing_mode()
          throws DSException, DSWebException {
    return mailMessageFilingMode;
  }

  /**
   * Return default ready for declare flag for use in the classification
   * dialog box.
   */
  @Override
  public boolean ready_for_declare()
          throws DSException, DSWebException {
    return readyForDeclare;
  }

  @Override
  public String getClassName() throws DSException, DSWebException {
    if (thisClassName == null) {
      return "";
    }
    return thisClassName;
  }

  @Override
  public boolean isTypeOf(Map argmap) throws DSException, DSWebException {
    // argmap must not be null here, unlike props().
    String classname = (String) argmap.get("classname");
    String bulkHandleStr = (String) argmap.get("bulkHandle");
    if (classname == null) {
      return false;
    }
    if (bulkHandleStr == null || bulkHandleStr.length() == 0) {
      DSObject obj = dsSession.makeEmptyObject(this.handle);
      return obj.isTypeOf(classname);
    } else {
      DSHandle bulkHandle = new DSHandle(bulkHandleStr);
      return dsSession.isTypeOf(bulkHandle.getClassName(), classname);
    }
  }

  @Override
  public boolean single_mode() {
    // Filing modes: 1 single, 2 separate, 3 both; any other value matches none of the three.
    return mailMessageFilingMode == 1;
  }

  @Override
  public boolean separate_mode() {
    return mailMessageFilingMode == 2;
  }

  @Override
  public boolean both_mode() {
    return mailMessageFilingMode == 3;
  }

  /**
   * Payload in string format.
   */
  @Override
  public String toExternalForm() {

    if (presetName != null) {
      return presetName;
    } else {
      return "";
    }
  }

  /**
   * From the parameter map return the value for the named item.
   *
   * @param parameterMap Map to extract the value from
   * @param name The parameter name
   *
   * @return The parameter value for the given parameter name.
   *
   * @throws DSException
   */
  private String parameterMapGet(Map parameterMap, String name) throws DSWebException,
          DSException {
    // Takes the first element when the value is a String array (an empty array yields null). A
    // value of any other non-String type fails the cast and also yields null. Throws if
    // parameterMap itself is null.
    Object itemObj = parameterMap.get(name);
    String item = null;
    try {
      if (((itemObj instanceof String[]) == true)
              && (itemObj != null) && (((String[]) itemObj).length > 0)) {
        item = ((String[]) itemObj)[0];
      } else {
        item = (String) itemObj;
      }
    } // f- end try
    catch (Exception ignore) {
    } // f- end catch

    return (item);
  } // f- end parameterMapGet()

} // f- end VDFClassificationImpl.java
