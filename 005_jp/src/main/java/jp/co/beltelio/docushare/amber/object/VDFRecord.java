/*
 * Records-management operations that templates and actions call on one item: classification
 * lookups, presets, record types, successors, declaration and bulk operations, and helpers that
 * build descriptor-to-value maps for each form. Most template-facing methods take a Map of request
 * parameters and return strings, flags or VDFArrayLists. The getPropDescs methods and
 * displayDsPropDescValueMap form a two-step path: first a map of property descriptors to values is
 * built for one context, then it is turned into a display list. VDFPresetImpl.props does this with
 * the edit variant.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;
import com.cymelia.docushare.rm.DSRMSession;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

public interface VDFRecord extends VDFProxyObject{
	
	public abstract boolean classificationsExist()
			throws DSWebException, DSException;

	public abstract VDFArrayList preset_props_new(Map params)
			throws DSWebException, DSException;
	
	/**
	 * handle identifies the item and dsDesc2Value is a map such as one returned by a getPropDescs
	 * method. filter is an int selector, which VDFPresetImpl passes as 0.
	 */
	public abstract VDFArrayList displayDsPropDescValueMap(DSHandle handle,Map dsDesc2Value, int filter) throws DSWebException, DSException;
	
	/**
	 * Both save methods take the location and record type as strings, not as typed IDs, and return
	 * a DSClassificationData. outMap is an extra map supplied by the caller.
	 */
	public abstract DSClassificationData saveClassificationData(WebRequest request, DSHandle targetHandle, String locationId, String recTypeStr, Map outMap) throws DSWebException, DSException;

	public abstract DSClassificationData tempSaveClassificationData(WebRequest request, DSHandle targetHandle, String locationId, String recTypeStr, Map outMap) throws DSWebException, DSException;
	/**
	 * This overload adds a declare flag that the five-argument form lacks.
	 */
	public abstract DSClassificationData tempSaveClassificationData(WebRequest request, DSHandle targetHandle, String locationId, String recTypeStr, Map outMap, boolean declare) throws DSWebException, DSException;
	
	public abstract String computePresetName (Map params) 
			throws DSWebException, DSException;
	
	public abstract String getPresetType () 
			throws DSException, DSWebException;

	public abstract String getRecordLabel(Map params) 
			throws DSException, DSWebException;
	
	public abstract VDFArrayList getLegalRecordTypes(Map params) 
		throws DSException, DSWebException;
	
	public abstract VDFArrayList getAssociatedRecordTypes(Map params) 
		throws DSException, DSWebException;
	
	public abstract VDFArrayList getPresets(Map params) 
		throws DSException, DSWebException;
	
	public abstract VDFArrayList getPresets() 
		throws DSException, DSWebException;
	
	public abstract VDFArrayList getObjectClassificationDataNames(Map params)
		throws DSException, DSWebException;
	
	public abstract String getFilePlanPath(Map params)
		throws DSException, DSWebException;
	
	public abstract VDFArrayList getTaxonomyFav()
		throws DSException, DSWebException;

	public abstract VDFArrayList taxonomy(Map params) 
			throws DSException, DSWebException;
	
	public abstract VDFPreset preset(Map params) 
			throws DSException, DSWebException;
	
	public abstract VDFClassification classify(Map params) 
			throws DSException, DSWebException;

	public abstract VDFClassification classification(Map params) 
			throws DSException, DSWebException;
	
	/**
	 * VDFPresetImpl's constructor calls makeClassificationHelper on this session at once, so the
	 * session must be ready before any preset is built.
	 */
	public abstract com.cymelia.docushare.rm.DSRMSession getRmSession();
	
	
	/**
	 * Returns the count as text, matching the String form that VDFPreset uses.
	 */
	public abstract String getRequiredPropDescsCount(Map params) 
			throws DSException, DSWebException;
	
	public abstract boolean isClassified(Map params) 
			throws DSException, DSWebException;
	
	public abstract VDFArrayList recordInstances(Map params)
			throws DSException, DSWebException;
	
	public abstract VDFArrayList recordHistory(Map params)
			throws DSException, DSWebException;
	
	public abstract String decrement();
	
	public abstract String counter();
	
	public abstract boolean hasClassification(Map params) 
		throws DSWebException, DSException;
	
	public abstract boolean enableEditingOfRecord(Map params) 
		throws DSWebException, DSException;
	
	public abstract VDFArrayList getSuccessors(Map params) 
		throws DSException, DSWebException;
	
	public abstract boolean hasSuccessors(Map params) 
		throws DSException, DSWebException;
	
	public abstract boolean canAddSuccessor(Map params) 
		throws DSException, DSWebException;
	
	public abstract VDFArrayList getSuccessorToBe(Map params) 
		throws DSException, DSWebException;
	
	public abstract boolean classifyReady(Map params) 
		throws DSException, DSWebException;
	
	public abstract boolean declareReady(Map params) 
		throws DSException, DSWebException;
	
	public abstract VDFArrayList bulkDeclare() 
		throws DSException, DSWebException;
	
	public abstract boolean anyBulkRecords() 
		throws DSWebException, DSException;
	
	public abstract boolean is_managable_ignore_record(Map params) 
			throws DSException, DSWebException;
	
	public abstract VDFSimpleObject getNextAttachment(Map params) 
			throws DSException, DSWebException;
	
	/**
	 * The new and edit preset variants share the session, RM session, handle, location and
	 * record-type arguments. The edit form adds the preset name, and VDFPresetImpl passes it only
	 * after checking that the location is non-null.
	 */
	public abstract Map getPropDescsPresetNew(
			DSSession dsSession, 
			DSRMSession rmSession,
			DSHandle handle,
			DSRMComponentID locationId,
			DSRMRecordType recordType
			) throws DSWebException, DSException;
	
	public abstract Map getPropDescsPresetEdit(
			DSSession dsSession, 
			DSRMSession rmSession,
			DSHandle handle,
			DSRMComponentID locationId,
			DSRMRecordType recordType,
			String presetName
			) throws DSWebException, DSException;
	
	/**
	 * This overload works from a location and record type. The next one takes an array of existing
	 * DSClassificationData instead.
	 */
	public abstract Map getPropDescsClassificationDataNew(
			DSSession dsSession, 
			DSRMSession rmSession,
			DSHandle handle,
			DSRMComponentID locationId,
			DSRMRecordType recordType
			) throws DSWebException, DSException;
	
	public abstract Map getPropDescsClassificationDataNew(
			DSSession dsSession, 
			DSRMSession rmSession,
			DSHandle handle,
			DSClassificationData[] data
			) throws DSWebException, DSException;
	
	/**
	 * The edit form takes a single DSClassificationData in place of a location and type.
	 */
	public abstract Map getPropDescsClassificationDataEdit(
			DSSession dsSession, 
			DSRMSession rmSession,
			DSHandle handle,
			DSClassificationData data
			) throws DSWebException, DSException;
	
	/**
	 * The declaration confirmation map is built from one DSClassificationData, like the edit form.
	 */
	public abstract Map getPropDescsDeclareConfirmation(				
			DSSession dsSession, 
			DSRMSession rmSession,
			DSHandle handle,
			DSClassificationData classificationData
			) throws DSWebException, DSException;
}
