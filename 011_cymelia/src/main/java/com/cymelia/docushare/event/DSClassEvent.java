/*
 * Carries a notice about a schema change on a server, and converts that notice to and from XML. An
 * event takes one of two shapes: a classes-changed event holding a schema change list, lost index
 * names, per-object modify details and the prior class definitions, or a strings-changed event
 * that may name one class whose label changed. toXML writes the shared event fields as attributes,
 * then walks the change list, properties, link descriptions and display sequences through the
 * paired ...ToXML helpers. fromXML reads them back through the matching static ...FromXML helpers
 * and picks the constructor from the two recorded flags. Any new field must be added on both
 * sides, or the round trip loses it.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSchemaChangeList;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbLinkDesc;
import com.cymelia.docushare.impl.client.DSClassImpl;
import com.cymelia.docushare.impl.client.DSSchemaChangeListImpl;
import com.cymelia.docushare.impl.client.DSServerImpl;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSModifySchemaDetails;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.property.DSXMLPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * A schema event is either a classes-changed event (third constructor) or a strings/label event
 * (first two constructors). Only classes-changed events carry a change list, details and old
 * classes. Missing boolean attributes in XML read back as false, because
 * Boolean.parseBoolean(null) returns false.
 */
public class DSClassEvent extends DSEventObj {
  
  static final long serialVersionUID = -2766639185848806080L;
  /**
   * Fixed by the constructor that was used: true only in the constructor that takes a change list.
   * Both classesChanged and stringsChanged are derived from it, and toXML and fromXML use it to
   * decide whether the schema payload is written and read.
   */
  private final boolean thisIsAClassesChangedEvent;
  /**
   * Null in both label-event constructors; toXML writes the SchemaChangeElements block only when
   * this is non-null.
   */
  private final DSSchemaChangeList changeList;
  /**
   * The label-event constructors set an empty array; the classes-changed constructor stores what
   * it is given, which is null when fromXML found no lostIndexNames element.
   */
  private final String[] lostIndexNames;
  /**
   * Set only by the classes-changed constructor; the other constructors fix it at false.
   */
  private final boolean dataChanged;
  /**
   * Maps a class name to its prior DbClass definition. Values may be null: fromXML puts a null
   * value for each entry marked isNull="true", and toXML marks such entries the same way.
   */
  private final Map oldClasses;
  /**
   * Per-object modification records for a classes-changed event; set only in the constructors and
   * read back with getInstanceDetails.
   */
  private DSModifySchemaDetails[] details;
  /**
   * Non-null only when the second constructor was used; fromXML relies on its presence to choose
   * that constructor again.
   */
  private final String classWhoseLabelChanged;

  /**
   * Builds a strings-changed event that names no class. Every schema-specific field gets a neutral
   * value: null for the change list, old classes and details, and an empty lost-index array.
   */
  public DSClassEvent(DSServerID serverID, int type, DSHandle principal) {
    super(serverID, type, principal);
    if (!isValidType(12288))
      throw new IllegalArgumentException("invalid type: " + type);
    thisIsAClassesChangedEvent = false;
    changeList = null;
    oldClasses = null;
    lostIndexNames = new String[0];
    dataChanged = false;
    details = null;
    classWhoseLabelChanged = null;
  }

  /**
   * Builds a strings-changed event that records which class had its label changed;
   * getLabelChangeClass returns that name.
   */
  public DSClassEvent(DSServerID serverID, int type, String classname,
      DSHandle principal) {
    super(serverID, type, principal);
    if (!isValidType(12288))
      throw new IllegalArgumentException("invalid type: " + type);
    thisIsAClassesChangedEvent = false;
    changeList = null;
    oldClasses = null;
    lostIndexNames = new String[0];
    dataChanged = false;
    details = null;
    classWhoseLabelChanged = classname;
  }

  /**
   * Builds a classes-changed event. Every argument is stored as given, without copying, so later
   * changes the caller makes to the arrays or map show through the getters and toXML.
   */
  public DSClassEvent(DSServerID serverID, int type,
      DSSchemaChangeList changeList, String[] lostIndexNames,
      boolean dataChanged, Map oldClasses, DSHandle principal, DSModifySchemaDetails[] details) {
    super(serverID, type, principal);
    this.thisIsAClassesChangedEvent = true;
    this.changeList = changeList;
    this.lostIndexNames = lostIndexNames;
    this.dataChanged = dataChanged;
    this.oldClasses = oldClasses;
    this.details = details;
    this.classWhoseLabelChanged = null;
    if (!isValidType(12288))
      throw new IllegalArgumentException("invalid type: " + type);
  }

  public String getClassName() {
    return ("");
  }

  /**
   * The negation of classesChanged, so each event answers true to exactly one of the two.
   */
  public boolean stringsChanged() {
    return !thisIsAClassesChangedEvent;
  }

  public boolean classesChanged() {
    return thisIsAClassesChangedEvent;
  }

  public DSSchemaChangeList getChangeList() {
    return changeList;
  }

  /**
   * Empty for label events. For a classes-changed event it may be null, so callers should check
   * before iterating.
   */
  public String[] getLostIndexNames() {
    return lostIndexNames;
  }

  public boolean dataChanged() {
    return dataChanged;
  }
  
  /**
   * Rebuilds client-side class objects from the stored DbClass snapshots. Each entry is wrapped in
   * a DSClassImpl bound to the session's server and put in a new map under the same key. The
   * server returned by the session is cast to DSServerImpl, so a session backed by any other
   * server type fails with ClassCastException.
   */
  public Map getOriginalClasses(DSSession session) throws DSException {
    Map finalMap = new HashMap();
    DSServerImpl server = (DSServerImpl)session.getServer();
    Iterator iter = oldClasses.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String)iter.next();
      DbClass dbClass = (DbClass)oldClasses.get(key);
      // The new map only holds the wrappers; the DbClass values in oldClasses are the same objects
      // getOldClasses returns.
      finalMap.put(key, new DSClassImpl(server, dbClass));
    }
    return (finalMap);
  }

  public DSModifySchemaDetails[] getInstanceDetails() {
    return details;
  }

  public String getLabelChangeClass() {
    return (classWhoseLabelChanged);
  }
  
  /**
   * Produces a one-line summary for logs. The "th" suffix is appended to whatever number
   * getSequenceNumber returns, for example "3th out of 5".
   */
  public String toString() {
    return (getClass().getName() + "[type=" + parseType(type)
        + ",timestamp=" + parseTime(timestamp) 
        + "." + timestamp + " in " + getSequenceNumber() 
        + "th out of " + getEventsCount() + " of batch=" + getBatchID() 
        + ",principal=" + getPrincipal() + ",changeList=" + changeList 
        + ",server=" + getServerID() + "]");
  }

  /**
   * Serializes the event as a single DSClassEvent root element. The shared event fields become
   * attributes, and the schema payload becomes child elements only for classes-changed events. Any
   * exception raised while building, including a JDOM name error, is printed and rethrown as
   * DSException. fromXML expects exactly this layout.
   */
  public String toXML() throws DSException{

    try{
      Document doc = new Document();
      Element mainElement = new Element("DSClassEvent");
      mainElement.setAttribute("dsXMLVersion", XMLVERSION);
      mainElement.setAttribute("timestamp", Long.toString(timestamp));
      mainElement.setAttribute("batchID", batchID);
      mainElement.setAttribute("seqNo", Integer.toString(seqNo));
      mainElement.setAttribute("eventCount", Integer.toString(eventCount));
      // The dataSet map is written unconditionally, encoded with getStringFromObject; fromXML
      // decodes it with getObjectFromString and casts it back to Map.
      mainElement.setAttribute("dataSet", getStringFromObject(dataSet));
      // Written only when present, so fromXML treats a missing attribute as null client data.
      if (null != contentRuleClientData)
        mainElement.setAttribute("contentRuleClientData",  
                                 getStringFromObject(contentRuleClientData));
      mainElement.setAttribute("serverID", serverID.toString());
      mainElement.setAttribute("type", Integer.toString(type));
      mainElement.setAttribute("principal", principal.toString());
      // The presence of this attribute is what fromXML uses to choose the label constructor.
      // Writing it only when non-null keeps that choice stable across a round trip.
      if (null != classWhoseLabelChanged)
        mainElement.setAttribute("classWhoseLabelChanged", classWhoseLabelChanged);
      mainElement.setAttribute("dataChanged", Boolean.toString(dataChanged));
      mainElement.setAttribute("thisIsAClassesChangedEvent", Boolean.toString(thisIsAClassesChangedEvent));
      // Read back in fromXML through eventTriggerCommandMap using this same string form.
      mainElement.setAttribute("triggerCommand", triggerCommand.toString());
      // Label events stop here with attributes only; fromXML does not look for these children
      // unless the flag says classes changed.
      if (thisIsAClassesChangedEvent){
	if (null != changeList){
	  Element schemaChangeElements = new Element("SchemaChangeElements");
	  schemaChangeListToXML(schemaChangeElements);
	  mainElement.addContent(schemaChangeElements);
	}
	
	// Each name is stored as an attribute whose name and value are both the index name. Because
	// JDOM replaces an attribute of the same name, duplicate names collapse to one. A name that is
	// not a legal XML attribute name makes JDOM throw, which surfaces as DSException. An empty
	// array still writes an empty element, which reads back as an empty array rather than null.
	if (lostIndexNames != null){
	  Element lostIndexNamesElements = new Element("lostIndexNames");
	  for (int i=0; i<lostIndexNames.length; i++){
	    lostIndexNamesElements.setAttribute(lostIndexNames[i],
						lostIndexNames[i]);
	  }
	  mainElement.addContent(lostIndexNamesElements);
	}
	// The outer container and each entry share the element name "modifySchemaDetails";
	// modifySchemaDetailsFromXML relies on finding the entries by that name under the container.
	if (details != null){
	  Element modifySchemaDetailsElements = new Element("modifySchemaDetails");
	  modifySchemaDetailsToXML(details, modifySchemaDetailsElements);
	  mainElement.addContent(modifySchemaDetailsElements);
	}

	// Each map entry becomes an oldClass child holding the key. A non-null class is expanded with
	// dbClassToXML onto the same element, and isNull records which case applied, so fromXML can
	// restore a null value under the key.
	if (null != oldClasses){
	  Element oes = new Element("oldClasses");
	  Set keys = oldClasses.keySet();
	  Iterator it = keys.iterator();
	  while (it.hasNext()){
	    String key = (String)it.next();
	    Element oe = new Element("oldClass");
	    oe.setAttribute("key", key);
 	    DbClass dbc = (DbClass)oldClasses.get(key);
	    if (dbc != null){
	      dbClassToXML(dbc, oe);
	      oe.setAttribute("isNull", "false"); 
	    } else {
	      oe.setAttribute("isNull", "true"); 
	    }
	    oes.addContent(oe);
	  }
	  mainElement.addContent(oes);
	}
      }
      doc.addContent(mainElement);
      return JDOMUtil.jdomToString(doc);
    }catch(Exception e){
      e.printStackTrace();
      throw new DSException(DSException.ERROR_GENERATING_XML, 
			    "Error generating XML for ACL: ", e);
    }
  }
  
  /**
   * Appends one modifySchemaDetails child per record to e. Handle, property name and original
   * value are each written only when non-null, so a missing attribute reads back as null. A null
   * array element makes the loop fail on its first getter call.
   */
  public void modifySchemaDetailsToXML(DSModifySchemaDetails[] msd, 
				       Element e){
    for (int i=0; i<msd.length; i++){
      Element me = new Element("modifySchemaDetails");
      if (null != msd[i].getHandle())
	me.setAttribute("handle", msd[i].getHandle().toString());
      if (null != msd[i].getPropertyName())
	me.setAttribute("propertyName", msd[i].getPropertyName());

      // The original value is encoded with getStringFromObject. If encoding fails, the exception
      // is printed and this one attribute is left out, so the record still appears with a null
      // original value when read back.
      if (msd[i].getOriginalValue() != null){
	try{
	  String originalValue = getStringFromObject(msd[i].getOriginalValue());
	  me.setAttribute("originalValue", originalValue);
	}catch(Exception ex){
	  System.out.println("DSClassEvent.modifySchemaDetailsToXML: Got this exception trying to serialize an event: "
			     + ex.getClass().getName() + " with message: " + ex.getMessage());
	  ex.printStackTrace();
	}
      }
      e.addContent(me);
    }
  }
  
  /**
   * Reads the records written by modifySchemaDetailsToXML, keeping only children named
   * "modifySchemaDetails", in order. Any failure, including a malformed handle or an undecodable
   * value, is wrapped in a single DSException, so no partial array is returned.
   */
  public static DSModifySchemaDetails[] modifySchemaDetailsFromXML(Element e)
       throws DSException{
    List el = e.getChildren("modifySchemaDetails");
    DSModifySchemaDetails[] schemaChanges = new DSModifySchemaDetails[el.size()];
    
    try{
      for (int i=0; i< schemaChanges.length; i++){
	Element me =  (Element)el.get(i);
	DSHandle handle = null;
	if (null != me.getAttributeValue("handle"))
	  handle = new DSHandle(me.getAttributeValue("handle"));
	String propertyName = me.getAttributeValue("propertyName");
	Object originalValue = null;
	// Decoded with getObjectFromString, the counterpart of the encoding used when writing.
	if ((me.getAttributeValue("originalValue") != null)){
	  originalValue = getObjectFromString(me.getAttributeValue("originalValue"));
	}
	schemaChanges[i] = new DSModifySchemaDetails(handle, propertyName,
						     originalValue);
      }
      return schemaChanges;
    }catch(Exception ex){
      throw new DSException(DSException.ERROR_INTERPRETING_XML, 
			    "Error happened for DSClassEvent.modifySchemaDetailsFromXML: ", ex);
    }
  }
  
  /**
   * Writes one SchemaChangeElement child per entry of the change list, in list order, delegating
   * each to schemaChangeElementToXML. Callers must ensure changeList is non-null; toXML checks
   * this first.
   */
  public void schemaChangeListToXML(Element e) 
       throws DSException{
    ArrayList changes = changeList.getSchemaChangeList();
    for (int i=0; i<changes.size(); i++){
      Element schemaChangeElement = new Element("SchemaChangeElement");
      DbConnection.SchemaChangeElement sce = (DbConnection.SchemaChangeElement)changes.get(i);
      schemaChangeElementToXML(sce, schemaChangeElement);
      e.addContent(schemaChangeElement);
    }
  }
  
  /**
   * Rebuilds the change list from every child of e, whatever its name, in document order. Each
   * child must carry a changeType attribute, or parsing fails. An empty container yields a list
   * built from a zero-length array.
   */
  public static DSSchemaChangeList schemaChangeListFromXML(Element e)
       throws DSException{
    List el = e.getChildren();
    DbConnection.SchemaChangeElement[] schemaChanges = new DbConnection.SchemaChangeElement[el.size()];
    
    for (int i=0; i< schemaChanges.length; i++){
      schemaChanges[i] = 
		schemaChangeElementFromXML((Element)el.get(i));
    }
    return new DSSchemaChangeListImpl(schemaChanges);
  }
  
  /**
   * Writes one schema change onto e, choosing the attribute set by changeType. New classes and new
   * links reuse the full dbClassToXML and dbLinkDescToXML layouts. The modify cases write only the
   * fields that kind of change carries. A changeType matching none of the branches leaves e
   * without a changeType attribute, and schemaChangeElementFromXML then cannot parse it back.
   */
  public void schemaChangeElementToXML(DbConnection.SchemaChangeElement sce,
				       Element e) 
       throws DSException{
    // DBTYPE_NEWCLASS
    if (sce.changeType == 1){
      e.setAttribute("changeType", Integer.toString(1));
      dbClassToXML(sce.newClass, e);
    // DBTYPE_NEWLINK
    } else if (sce.changeType == 5){
      e.setAttribute("changeType", Integer.toString(5));
      dbLinkDescToXML(sce.newLinkDesc, e);
    // DBTYPE_MODIFYCLASS
    } else if (sce.changeType == 3){
       // A modify-class change writes its flags and link-type lists, but not the dbClass it may
       // reference; schemaChangeElementFromXML passes null in that slot.
       e.setAttribute("changeType", Integer.toString(3));

      if (null != sce.className)
	e.setAttribute("className", sce.className);
      
      e.setAttribute("instantiable", Boolean.toString(sce.instantiable));
      e.setAttribute("cloneable", Boolean.toString(sce.cloneable));
      e.setAttribute("isContentIndexable", Boolean.toString(sce.isContentIndexable));
      e.setAttribute("removeDisplaySequence", Boolean.toString(sce.removeDisplaySequence));
      e.setAttribute("canBeRecord", Boolean.toString(sce.canBeRecord));

      // Each link-type list is stored as attributes whose name and value are both the link type,
      // the same encoding used for lost index names. Duplicates therefore merge, and an absent
      // list reads back as null while an empty one reads back as an empty array.
      if (null != sce.sourceLinkTypes){
	Element st = new Element("sourceLinkTypes");
	for (int i=0; i<sce.sourceLinkTypes.length; i++){
	  st.setAttribute(sce.sourceLinkTypes[i],
			  sce.sourceLinkTypes[i]);
	}
	e.addContent(st);
      }
      if (null != sce.destinationLinkTypes){
	Element dt = new Element("destinationLinkTypes");
	for (int i=0; i<sce.destinationLinkTypes.length; i++){
	  dt.setAttribute(sce.destinationLinkTypes[i],
			  sce.destinationLinkTypes[i]);
	}
	e.addContent(dt);
      }
      if (null != sce.containerLinkTypes){
	Element ct = new Element("containerLinkTypes");
	for (int i=0; i<sce.containerLinkTypes.length; i++){
	  ct.setAttribute(sce.containerLinkTypes[i],
			  sce.containerLinkTypes[i]);
	}
	e.addContent(ct);
      }
    // DBTYPE_MODIFYPROPS
    } else if (sce.changeType == 4){
       // Modified and added property descriptors each go into their own child through
       // propDescToXML; removed properties are stored as name=name attributes.
       e.setAttribute("changeType", Integer.toString(4));

      if (null != sce.className)
	e.setAttribute("className", sce.className);
      
      if (sce.modify != null){
	Element m = new Element("modify");
	propDescToXML(sce.modify, m);
	e.addContent(m);
      }
      if (sce.add != null){
	Element ae = new Element("add");
	propDescToXML(sce.add, ae);
	e.addContent(ae);
      }
      if (sce.remove != null){
	Element ct = new Element("remove");
	for (int i=0; i<sce.remove.length; i++)
	  ct.setAttribute(sce.remove[i], sce.remove[i]);
	e.addContent(ct);
      }
      // DBTYPE_MODIFYLINK
    } else if (sce.changeType == 7){
      e.setAttribute("changeType", Integer.toString(7));
      
      if (null != sce.linkType)
	e.setAttribute("linkType", sce.linkType);
      
      // Every link flag and permission number is written, because schemaChangeElementFromXML
      // parses each permission with Integer.parseInt and fails if any is missing.
      e.setAttribute("readOnly", Boolean.toString(sce.readOnly));
      e.setAttribute("multiSources", Boolean.toString(sce.multiSources));
      e.setAttribute("multiDestinations", Boolean.toString(sce.multiDestinations));
      e.setAttribute("autoDeleteDestinations", Boolean.toString(sce.autoDeleteDestinations));
      e.setAttribute("export", Boolean.toString(sce.export));
      e.setAttribute("setsModified", Boolean.toString(sce.setsModified));
      e.setAttribute("includeInRecord", Boolean.toString(sce.includeInRecord));
      e.setAttribute("autoInheritPermissions", 
		     Integer.toString(sce.autoInheritPermissions));
      e.setAttribute("sourcePermissions", 
		     Integer.toString(sce.sourcePermissions));
      e.setAttribute("destinationPermissions", 
		     Integer.toString(sce.destinationPermissions));
      e.setAttribute("accessDestPermissions", 
		     Integer.toString(sce.accessDestPermissions));
      
      if (null != sce.indexablePropNames){
	Element st = new Element("indexablePropNames");
	for (int i=0; i<sce.indexablePropNames.length; i++)
	  st.setAttribute(sce.indexablePropNames[i], 
			  sce.indexablePropNames[i]);
	e.addContent(st);
      }
      // DBTYPE_OLDCLASS
    } else if (sce.changeType == 2){
      e.setAttribute("changeType", Integer.toString(2));
      e.setAttribute("className", sce.className);
      // DBTYPE_OLDPROPERTYSTORAGETYPE
    } else if (sce.changeType == 8){
      e.setAttribute("changeType", Integer.toString(8));
      e.setAttribute("propStorageType", Integer.toString(sce.propStorageType));
      // DBTYPE_REMOVELINK
    } else if (sce.changeType == 6){
      e.setAttribute("changeType", Integer.toString(6));
      e.setAttribute("linkType", sce.linkType);
    }
  }
  
  /**
   * Reverses schemaChangeElementToXML by dispatching on the changeType attribute and calling the
   * matching SchemaChangeElement constructor. A missing or non-numeric changeType throws
   * NumberFormatException. A numeric value with no branch ends in the DSException at the bottom.
   * Both reach fromXML's caller as DSException.
   */
  public static DbConnection.SchemaChangeElement 
    schemaChangeElementFromXML(Element e) 
       throws DSException{
    int changeType = Integer.parseInt(e.getAttributeValue("changeType"));
    // DBTYPE_NEWCLASS
    if (changeType == 1){
      DbClass dc = dbClassFromXML(e);
      return(new DbConnection.SchemaChangeElement(dc));
    // DBTYPE_NEWLINK
    } else if (changeType == 5){
      DbLinkDesc ld = dbLinkDescFromXML(e);
      return(new DbConnection.SchemaChangeElement(ld));
    // DBTYPE_MODIFYCLASS
    } else if (changeType == 3){
      String className = e.getAttributeValue("className");
      boolean instantiable = Boolean.parseBoolean(e.getAttributeValue("instantiable"));
      boolean cloneable = Boolean.parseBoolean(e.getAttributeValue("cloneable"));
      boolean isContentIndexable = Boolean.parseBoolean(e.getAttributeValue("isContentIndexable"));
      boolean removeDisplaySequence = Boolean.parseBoolean(e.getAttributeValue("removeDisplaySequence"));
      boolean canBeRecord = Boolean.parseBoolean(e.getAttributeValue("canBeRecord"));
      
      String[] slt = null;
      if (null != e.getChild("sourceLinkTypes")){
	List st = e.getChild("sourceLinkTypes").getAttributes();
	slt = new String[st.size()];
	for (int i=0; i<slt.length; i++){
	  slt[i] = (((Attribute)st.get(i)).getValue());
	}
      }
      String[] dlt = null;
      if (null != e.getChild("destinationLinkTypes")){
	List dt = e.getChild("destinationLinkTypes").getAttributes();
	dlt = new String[dt.size()];
	for (int i=0; i<dlt.length; i++){
	  dlt[i] = (((Attribute)dt.get(i)).getValue());
	}
      }
      String[] clt = null;
      if (null != e.getChild("containerLinkTypes")){
	List ct = e.getChild("containerLinkTypes").getAttributes();
	clt = new String[ct.size()];
	for (int i=0; i<clt.length; i++){
	  clt[i] = (((Attribute)ct.get(i)).getValue());
	}
      }
      // The dbClass argument is null because the writer never stores it for this change kind.
      return(new DbConnection.SchemaChangeElement(className, 
						  instantiable, 
						  slt, 
						  dlt, 
						  clt, 
						  cloneable, 
						  null, /* dbClass */
						  removeDisplaySequence, 
						  canBeRecord, 
						  isContentIndexable));
      // DBTYPE_MODIFYPROPS
    } else if (changeType == 4){
      String className = e.getAttributeValue("className");
      DSPropDesc[] modify = null;
      Element me = e.getChild("modify");
      if (null != me){
	modify = DSClassEvent.propDescFromXML(me);
      }
      DSPropDesc[] add = null;
      Element ae = e.getChild("add");
      if (null != ae){
	add = DSClassEvent.propDescFromXML(ae);
      }
      String[] clt = null;
      if (null != e.getChild("remove")){
	List ct = e.getChild("remove").getAttributes();
	clt = new String[ct.size()];
	for (int i=0; i<clt.length; i++){
	  clt[i] = (((Attribute)ct.get(i)).getValue());
	}
      }

      // The modify and add arrays stay null when their child elements are absent, so callers can
      // tell "no properties" apart from an empty list.
      return(new DbConnection.SchemaChangeElement(className,
						  modify,
						  add,
						  clt));
      // DBTYPE_MODIFYLINK
    } else if (changeType == 7){
      String linkType = e.getAttributeValue("linkType");
      boolean readOnly = Boolean.parseBoolean(e.getAttributeValue("readOnly"));
      boolean multiSources = Boolean.parseBoolean(e.getAttributeValue("multiSources"));
      boolean multiDestinations = Boolean.parseBoolean(e.getAttributeValue("multiDestinations"));
      boolean autoDeleteDestinations = Boolean.parseBoolean(e.getAttributeValue("autoDeleteDestinations"));
      boolean export = Boolean.parseBoolean(e.getAttributeValue("export"));
      boolean setsModified = Boolean.parseBoolean(e.getAttributeValue("setsModified"));
      boolean includeInRecord = Boolean.parseBoolean(e.getAttributeValue("includeInRecord"));
      int autoInheritPermissions = Integer.parseInt(e.getAttributeValue("autoInheritPermissions"));
      int sourcePermissions = Integer.parseInt(e.getAttributeValue("sourcePermissions"));
      int destinationPermissions = Integer.parseInt(e.getAttributeValue("destinationPermissions"));
      int accessDestPermissions = Integer.parseInt(e.getAttributeValue("accessDestPermissions"));
      
      String[] slt = null;
      if (null != e.getChild("indexablePropNames")){
	List st = e.getChild("indexablePropNames").getAttributes();
	slt = new String[st.size()];
	for (int i=0; i<slt.length; i++){
	  slt[i] = (((Attribute)st.get(i)).getValue());
	}
      }
      // The constructor's argument order differs from the order the attributes are read in, for
      // example indexablePropNames comes fifth. Match by name when editing.
      return(new DbConnection.SchemaChangeElement(linkType,
						  readOnly,
						  multiSources,
						  multiDestinations,
						  slt, /* indexablePropNames */
						  autoDeleteDestinations,
						  autoInheritPermissions,
						  export,
						  setsModified,
						  sourcePermissions,
						  destinationPermissions,
						  accessDestPermissions,
						  includeInRecord));
    // DBTYPE_OLDCLASS
    } else if (changeType == 2){
      String className = e.getAttributeValue("className");
      return(new DbConnection.SchemaChangeElement(className));
      // DBTYPE_OLDPROPERTYSTORAGETYPE
    } else if (changeType == 8){
      int propStorageType = Integer.parseInt(e.getAttributeValue("propStorageType"));
      return(new DbConnection.SchemaChangeElement(propStorageType));
      // DBTYPE_REMOVELINK
    } else if (changeType == 6){      
      String linkType = e.getAttributeValue("linkType");
      // The literal 0 only selects the remove-link constructor overload; it carries no data from
      // the XML.
      return(new DbConnection.SchemaChangeElement(linkType, 
						  0 /* notUsedIndexable */));
    } 
    // Reached only when changeType parsed as a number that none of the branches above handle.
    throw new DSException(DSException.ERROR_INTERPRETING_XML, 
			  "Error happened for DSClassEvent.schemaChangeElementFromXML: ");
  }
  
  /**
   * Copies every field of a link description onto e: booleans as "true"/"false", permission values
   * as decimal integers, and the indexable-property and user-level lists as name=name child
   * attributes. Both lists are left out when null, which dbLinkDescFromXML reads back as null.
   */
  public void dbLinkDescToXML(DbLinkDesc dc, Element e){
    e.setAttribute("linkType", dc.linkType);
    e.setAttribute("system", Boolean.toString(dc.system));
    e.setAttribute("readOnly", Boolean.toString(dc.readOnly));
    e.setAttribute("requiredBySource", Boolean.toString(dc.requiredBySource));
    e.setAttribute("multiSources", Boolean.toString(dc.multiSources));
    e.setAttribute("multiDestinations", Boolean.toString(dc.multiDestinations));
    e.setAttribute("autoDeleteDestinations", Boolean.toString(dc.autoDeleteDestinations));
    e.setAttribute("cascadeTraverse", Boolean.toString(dc.cascadeTraverse));
    e.setAttribute("export", Boolean.toString(dc.export));
    e.setAttribute("setsModified", Boolean.toString(dc.setsModified));
    e.setAttribute("includeInRecord", Boolean.toString(dc.includeInRecord));
    e.setAttribute("internal", Boolean.toString(dc.internal));
    e.setAttribute("autoInheritPermissions", Integer.toString(dc.autoInheritPermissions));
    e.setAttribute("addToSourceACL", Integer.toString(dc.addToSourceACL));
    e.setAttribute("sourcePermissions", Integer.toString(dc.sourcePermissions));
    e.setAttribute("destinationPermissions", Integer.toString(dc.destinationPermissions));
    e.setAttribute("accessDestPermissions", Integer.toString(dc.accessDestPermissions));
    
    if (null != dc.indexablePropNames){
      Element st = new Element("indexablePropNames");
      for (int i=0; i<dc.indexablePropNames.length; i++)
	st.setAttribute(dc.indexablePropNames[i],
			dc.indexablePropNames[i]);
      e.addContent(st);
    }
    if (null != dc.enabledUserLevels){
      Element dt = new Element("enabledUserLevels");
      for (int i=0; i<dc.enabledUserLevels.length; i++){
	dt.setAttribute(dc.enabledUserLevels[i], 
			dc.enabledUserLevels[i]);
      }
      e.addContent(dt);
    }
  }

  /**
   * Rebuilds a DbLinkDesc from the layout written by dbLinkDescToXML. The five integer attributes
   * must be present and numeric, or Integer.parseInt throws an unchecked exception. This method
   * does not wrap that exception; fromXML's handler turns it into DSException.
   */
  public static DbLinkDesc dbLinkDescFromXML(Element e){
    String linkType = e.getAttributeValue("linkType");
    boolean system =  Boolean.parseBoolean(e.getAttributeValue("system"));
    boolean readOnly = Boolean.parseBoolean(e.getAttributeValue("readOnly"));
    boolean requiredBySource = Boolean.parseBoolean(e.getAttributeValue("requiredBySource"));
    boolean multiSources = Boolean.parseBoolean(e.getAttributeValue("multiSources"));
    boolean multiDestinations = Boolean.parseBoolean(e.getAttributeValue("multiDestinations"));
    boolean autoDeleteDestinations = Boolean.parseBoolean(e.getAttributeValue("autoDeleteDestinations"));
    boolean cascadeTraverse = Boolean.parseBoolean(e.getAttributeValue("cascadeTraverse"));
    boolean export = Boolean.parseBoolean(e.getAttributeValue("export"));
    boolean setsModified = Boolean.parseBoolean(e.getAttributeValue("setsModified"));
    boolean includeInRecord = Boolean.parseBoolean(e.getAttributeValue("includeInRecord"));
    boolean internal = Boolean.parseBoolean(e.getAttributeValue("internal"));
    int autoInheritPermissions = Integer.parseInt(e.getAttributeValue("autoInheritPermissions"));
    int addToSourceACL = Integer.parseInt(e.getAttributeValue("addToSourceACL"));
    int sourcePermissions = Integer.parseInt(e.getAttributeValue("sourcePermissions"));
    int destinationPermissions = Integer.parseInt(e.getAttributeValue("destinationPermissions"));
    int accessDestPermissions = Integer.parseInt(e.getAttributeValue("accessDestPermissions"));

    String[] slt = null;
    if (null != e.getChild("indexablePropNames")){
      List st = e.getChild("indexablePropNames").getAttributes();
      slt = new String[st.size()];
      for (int i=0; i<slt.length; i++){
	slt[i] = (((Attribute)st.get(i)).getValue());
      }
    }
    String[] dlt = null;
    if (null != e.getChild("enabledUserLevels")){
      List dt = e.getChild("enabledUserLevels").getAttributes();
      dlt = new String[dt.size()];
      for (int i=0; i<dlt.length; i++){
	dlt[i] = (((Attribute)dt.get(i)).getValue());
      }
    }
    // The argument order again differs from the read order; indexablePropNames and
    // enabledUserLevels sit at fixed positions among the flags.
    return(new DbLinkDesc(linkType, 
			  system, 
			  readOnly, 
			  requiredBySource, 
			  multiSources,
			  multiDestinations,
			  slt, /* indexablePropNames */
			  autoDeleteDestinations,
			  autoInheritPermissions,
			  addToSourceACL,
			  cascadeTraverse,
			  export,
			  setsModified,
			  sourcePermissions,
			  destinationPermissions,
			  accessDestPermissions,
			  includeInRecord,
			  dlt, /* enabledUserLevels */
			  internal));
  }
  
  /**
   * Writes a class definition onto e. Name, original name and cloned-from are written only when
   * non-null. Flags are always written. Each list, property array and display sequence becomes its
   * own child only when non-null. The same layout is used for new-class changes and for old-class
   * snapshots.
   */
  public void dbClassToXML(DbClass dc, Element e) 
       throws DSException{
    if (null != dc.name){
      e.setAttribute("name", dc.name);
    }
    if (null != dc.originalName){
      e.setAttribute("originalName", dc.originalName);
    }
    if (null != dc.clonedFrom){
      e.setAttribute("clonedFrom", dc.clonedFrom);
    }
    e.setAttribute("instantiable", Boolean.toString(dc.instantiable));
    e.setAttribute("cloneable", Boolean.toString(dc.cloneable));
    e.setAttribute("isContentIndexable", Boolean.toString(dc.isContentIndexable));
    e.setAttribute("system", Boolean.toString(dc.system));
    e.setAttribute("canBeRecord", Boolean.toString(dc.canBeRecord));

    if (null != dc.sourceLinkTypes){
      Element st = new Element("sourceLinkTypes");
      for (int i=0; i<dc.sourceLinkTypes.length; i++){
	st.setAttribute(dc.sourceLinkTypes[i],
			dc.sourceLinkTypes[i]);
      }
      e.addContent(st);
    }
    if (null != dc.destinationLinkTypes){
      Element dt = new Element("destinationLinkTypes");
      for (int i=0; i<dc.destinationLinkTypes.length; i++){
	dt.setAttribute(dc.destinationLinkTypes[i],
			dc.destinationLinkTypes[i]);
      }
      e.addContent(dt);
    }
    if (null != dc.containerLinkTypes){
      Element ct = new Element("containerLinkTypes");
      for (int i=0; i<dc.containerLinkTypes.length; i++){
	ct.setAttribute(dc.containerLinkTypes[i],
			dc.containerLinkTypes[i]);
      }
      e.addContent(ct);
    }
    if (null != dc.enabledUserLevels){
      Element et = new Element("enabledUserLevels");
      for (int i=0; i<dc.enabledUserLevels.length; i++){
	et.setAttribute(dc.enabledUserLevels[i],
			dc.enabledUserLevels[i]);
      }
      e.addContent(et);
    }
    // Property descriptors and display sequences are expanded by their own helpers so that
    // dbClassFromXML can find them under fixed child names.
    if (dc.propDescs != null){
      Element pe = new Element("propDescs");
      propDescToXML(dc.propDescs, pe);
      e.addContent(pe);
    }
    if (dc.displaySequence != null){
      Element de = new Element("displaySequence");
      displaySequenceToXML(dc.displaySequence, de);
      e.addContent(de);
    }
    
  }

  /**
   * Rebuilds a DbClass written by dbClassToXML. Absent name attributes come back null, absent
   * flags come back false, and absent child lists come back null. Display sequences and property
   * descriptors are parsed before the constructor call, and a property parse failure propagates as
   * DSException.
   */
  public static DbClass dbClassFromXML(Element e)
       throws DSException{
    String name = e.getAttributeValue("name");
    String originalName = e.getAttributeValue("originalName");
    String clonedFrom = e.getAttributeValue("clonedFrom");
    boolean instantiable = Boolean.parseBoolean(e.getAttributeValue("instantiable"));
    boolean cloneable =  Boolean.parseBoolean(e.getAttributeValue("cloneable"));
    boolean isContentIndexable = Boolean.parseBoolean(e.getAttributeValue("isContentIndexable"));
    boolean system = Boolean.parseBoolean(e.getAttributeValue("system"));
    boolean canBeRecord = Boolean.parseBoolean(e.getAttributeValue("canBeRecord"));
    
    // The same list variable is reused for each child because every list is copied into its own
    // array before the next lookup.
    List st = null;
    String[] slt = null;
    if (null != e.getChild("sourceLinkTypes")){
      st = e.getChild("sourceLinkTypes").getAttributes();
      slt = new String[st.size()];
      for (int i=0; i<slt.length; i++){
	slt[i] = (((Attribute)st.get(i)).getValue());
      }
    }
    String[] dlt = null;
    if (null != e.getChild("destinationLinkTypes")){
      st = e.getChild("destinationLinkTypes").getAttributes();
      dlt = new String[st.size()];
      for (int i=0; i<dlt.length; i++){
	dlt[i] = (((Attribute)st.get(i)).getValue());
      }
    }
    String[] clt = null;
    if (null != e.getChild("containerLinkTypes")){
      st = e.getChild("containerLinkTypes").getAttributes();
      clt = new String[st.size()];
      for (int i=0; i<clt.length; i++){
	clt[i] = (((Attribute)st.get(i)).getValue());
      }
    }
    String[] elt = null;
    if (null != e.getChild("enabledUserLevels")){
      st = e.getChild("enabledUserLevels").getAttributes();
      elt = new String[st.size()];
      for (int i=0; i<elt.length; i++){
	elt[i] = (((Attribute)st.get(i)).getValue());
      }
    }
    DSDisplaySequence[] displaySequence = null;
    Element de = e.getChild("displaySequence");
    if (null != de)
      displaySequence = displaySequenceFromXML(de);

    DSPropDesc[] propDescs = null;
    
    Element pe = e.getChild("propDescs");
    if (null != pe)
      propDescs = propDescFromXML(pe);

    // The constructor takes system before cloneable, and the property descriptors ahead of the
    // link lists; this differs from the order the values were read in above.
    return(new DbClass(name, 
		       originalName, 
		       clonedFrom, 
		       instantiable, 
		       system, 
		       cloneable, 
		       propDescs,
		       slt, 
		       dlt, 
		       clt,
		       displaySequence, 
		       canBeRecord,
		       elt, 
		       isContentIndexable));
  }

  /**
   * Writes one DSPropDesc child per descriptor. Type-specific attributes come first, then the
   * attributes every descriptor shares. The type code written here drives the branch that
   * propDescFromXML later takes. Any failure, including a default value that cannot be encoded or
   * a null name, aborts the whole array with DSException.
   */
  public void propDescToXML(DSPropDesc[] pd, Element e) 
       throws DSException{
    try{
      for (int i=0; i<pd.length; i++){
	Element propDesc = new Element("DSPropDesc");
	// DSFloatPropDesc
	if (pd[i] instanceof DSFloatPropDesc){
	  propDesc.setAttribute("minValue", 
				Float.toString(((DSFloatPropDesc)pd[i]).getMinValue()));
	  propDesc.setAttribute("maxValue", 
				Float.toString(((DSFloatPropDesc)pd[i]).getMaxValue()));
	// DSIntegerPropDesc
	} else if (pd[i] instanceof DSIntegerPropDesc){
	  propDesc.setAttribute("minValue", 
				Integer.toString(((DSIntegerPropDesc)pd[i]).getMinValue()));
	  propDesc.setAttribute("maxValue", 
				Integer.toString(((DSIntegerPropDesc)pd[i]).getMaxValue()));
	// DSLongIntegerPropDesc
	} else if (pd[i] instanceof DSLongIntegerPropDesc){
	  propDesc.setAttribute("minValue", 
				Long.toString(((DSLongIntegerPropDesc)pd[i]).getMinValue()));
	  propDesc.setAttribute("maxValue", 
				Long.toString(((DSLongIntegerPropDesc)pd[i]).getMaxValue()));
	// DSBigDecimalPropDesc
	} else if (pd[i] instanceof DSBigDecimalPropDesc){
	  propDesc.setAttribute("precision", 
				Integer.toString(((DSBigDecimalPropDesc)pd[i]).getPrecision()));
	  propDesc.setAttribute("scale", 
				Integer.toString(((DSBigDecimalPropDesc)pd[i]).getScale()));
	// DSMenuPropDesc
	} else if (pd[i] instanceof DSMenuPropDesc){
	  // Menu items are stored as positional attributes: for example, items {"Red","Blue"} become
	  // menuItem0="Red" and menuItem1="Blue". A null item list writes no menuItems child, which
	  // reads back as null.
	  Element m = new Element("menuItems");
	  String[] menuItems = ((DSMenuPropDesc)pd[i]).getMenuItems();
	  if (null != menuItems){
	    for (int j=0; j<menuItems.length; j++){
	      m.setAttribute("menuItem" + j, menuItems[j]);      
	    }
            propDesc.addContent(m);
	  }
	// DSStringPropDesc
	} else if (pd[i] instanceof DSStringPropDesc){
	  propDesc.setAttribute("maxSize", 
				Integer.toString(((DSStringPropDesc)pd[i]).size()));	  
	}
	// These common attributes are written for every descriptor. propDescFromXML reads all of them
	// unconditionally, and a missing boolean there reads as false.
	propDesc.setAttribute("type", Integer.toString(pd[i].getType()));
	propDesc.setAttribute("name", pd[i].getName());
        propDesc.setAttribute("className", pd[i].getDeclaredClassName());
        propDesc.setAttribute("system", Boolean.toString(pd[i].isSystem()));
	propDesc.setAttribute("readOnly", Boolean.toString(pd[i].isReadOnly()));
	propDesc.setAttribute("multiValued", Boolean.toString(pd[i].isMultiValued()));
	propDesc.setAttribute("required", Boolean.toString(pd[i].isRequired()));
	propDesc.setAttribute("searchable", Boolean.toString(pd[i].isSearchable()));
	propDesc.setAttribute("basic", Boolean.toString(pd[i].isBasicIdentifier()));
	propDesc.setAttribute("visible", Boolean.toString(pd[i].isVisible()));
	propDesc.setAttribute("isExternal", Boolean.toString(pd[i].isExternal()));
	propDesc.setAttribute("isExternalReadonly", Boolean.toString(pd[i].isExternalReadonly()));
	propDesc.setAttribute("copyOnChangeClass", Boolean.toString(pd[i].isCopyOnChangeClass()));
        propDesc.setAttribute("useDefinedOrder", Boolean.toString(pd[i].useDefinedOrder()));
	// The default value is written only when present, encoded with getStringFromObject; its
	// runtime type must match the cast propDescFromXML applies for this descriptor's type code.
	if (pd[i].getDefaultValue() != null)
	  propDesc.setAttribute("defaultValue",  getStringFromObject(pd[i].getDefaultValue()));
	e.addContent(propDesc);
      }
    }catch(Exception ex){
      ex.printStackTrace();
      throw new DSException(DSException.ERROR_GENERATING_XML, 
			    "Error happened when generating XML for DSClassEvent: ", ex);
    }
  }

  /**
   * Rebuilds descriptors from every child of e, in order. It parses the common attributes, decodes
   * the optional default value, then picks a subclass constructor from the numeric type code. Any
   * failure is wrapped in DSException: a missing number, a bad decode, or a default of the wrong
   * class that fails its cast.
   */
  public static DSPropDesc[]  propDescFromXML(Element e) 
       throws DSException{
    List props = e.getChildren();
    DSPropDesc[] pds = new DSPropDesc[props.size()];
    try{
      for (int i=0; i<pds.length; i++){
	Element pd = (Element)props.get(i);
	int type = Integer.parseInt(pd.getAttributeValue("type"));
	String name = pd.getAttributeValue("name");
	String className = pd.getAttributeValue("className");
	boolean system = Boolean.parseBoolean(pd.getAttributeValue("system"));
	boolean readOnly = Boolean.parseBoolean(pd.getAttributeValue("readOnly"));
	boolean multiValued = Boolean.parseBoolean(pd.getAttributeValue("multiValued"));
	boolean required = Boolean.parseBoolean(pd.getAttributeValue("required"));
	boolean searchable = Boolean.parseBoolean(pd.getAttributeValue("searchable"));
	boolean basic = Boolean.parseBoolean(pd.getAttributeValue("basic"));
	boolean visible = Boolean.parseBoolean(pd.getAttributeValue("visible"));
	boolean isExternal = Boolean.parseBoolean(pd.getAttributeValue("isExternal"));
	boolean isExternalReadonly = Boolean.parseBoolean(pd.getAttributeValue("isExternalReadonly"));
	boolean copyOnChangeClass = Boolean.parseBoolean(pd.getAttributeValue("copyOnChangeClass"));
	boolean useDefinedOrder = Boolean.parseBoolean(pd.getAttributeValue("useDefinedOrder"));
	// The default is decoded once, before the type dispatch; each branch then casts it to the type
	// that branch expects.
	Object dv = null;
	if (null != pd.getAttributeValue("defaultValue"))
	  dv = getObjectFromString(pd.getAttributeValue("defaultValue"));
	// This stays null when the type code matches no branch, and that null is what ends up in the
	// result array.
	DSPropDesc prop = null;
	   // DSBooleanPropDesc
        if (type == 3) {
          // The boolean, float, integer and long constructors take no multiValued argument, so the
          // value parsed above is not used for those types.
          Boolean defaultValue = (Boolean)dv;
          prop = new DSBooleanPropDesc(name,
				       className,
                                       system,
                                       readOnly,
                                       required,
                                       searchable,
                                       basic,
                                       visible,
                                       isExternal,
                                       isExternalReadonly,
                                       defaultValue,
				       copyOnChangeClass,
                                       useDefinedOrder);
  	// DSDatePropDesc
        } else if (type == 4) {
          Date defaultValue = (java.util.Date)dv;
          prop = new DSDatePropDesc(name,
				    className,
                                    system,
                                    readOnly,
                                    multiValued,
                                    required,
                                    searchable,
                                    basic,
                                    visible,
                                    isExternal,
                                    isExternalReadonly,
                                    defaultValue,
				    copyOnChangeClass,
                                    useDefinedOrder);
	// DSFloatPropDesc
	} else if (type == 2) {
	  // Numeric ranges must be present for these types; the writer adds them only for the matching
	  // descriptor classes.
	  float minValue = Float.parseFloat(pd.getAttributeValue("minValue"));
	  float maxValue = Float.parseFloat(pd.getAttributeValue("maxValue"));
	  Float defaultValue = (Float)dv;
	  prop = new DSFloatPropDesc(name,
				     className,
                                     system,
                                     readOnly,
                                     required,
                                     searchable,
                                     basic,
                                     visible,
                                     isExternal,
                                     isExternalReadonly,
                                     minValue,
                                     maxValue,
                                     defaultValue,
				     copyOnChangeClass,
                                     useDefinedOrder);
  	// DSIntegerPropDesc
        } else if (type == 1) {
          int minValue = Integer.parseInt(pd.getAttributeValue("minValue"));
          int maxValue = Integer.parseInt(pd.getAttributeValue("maxValue"));
          Integer defaultValue = (Integer)dv;
          prop = new DSIntegerPropDesc(name,
				       className,
                                       system,
                                       readOnly,
                                       required,
                                       searchable,
                                       basic,
                                       visible,
                                       isExternal,
                                       isExternalReadonly,
                                       minValue,
                                       maxValue,
                                       defaultValue,
				       copyOnChangeClass,
                                       useDefinedOrder);
	// DSLongIntegerPropDesc
	} else if (type == 23) {
	  long minValue = Long.parseLong(pd.getAttributeValue("minValue"));
	  long maxValue = Long.parseLong(pd.getAttributeValue("maxValue"));
          Long defaultValue = (Long)dv;
	  prop = new DSLongIntegerPropDesc(name,
					   className,
                                           system,
                                           readOnly,
                                           required,
                                           searchable,
                                           basic,
                                           visible,
                                           isExternal,
                                           isExternalReadonly,
                                           minValue,
                                           maxValue,
                                           defaultValue,
					   copyOnChangeClass,
                                           useDefinedOrder);
	// DSBigDecimalPropDesc
	} else if (type == 22) {
          int precision = Integer.parseInt(pd.getAttributeValue("precision"));
	  int scale = Integer.parseInt(pd.getAttributeValue("scale"));
	  BigDecimal defaultValue = (BigDecimal)dv;
    	  prop = new DSBigDecimalPropDesc(name,
					  className,
                                          system,
                                          readOnly,
                                          multiValued,
                                          required,
                                          searchable,
                                          basic,
                                          visible,
                                          isExternal,
                                          isExternalReadonly,
                                          precision,
                                          scale,
                                          defaultValue,
					  copyOnChangeClass,
                                          useDefinedOrder);
	// DSMenuPropDesc
	} else if (type == 20) {
          String[] menuItems = null;
	  if (null != pd.getChild("menuItems")){
	    List items = pd.getChild("menuItems").getAttributes();
	    menuItems = new String[items.size()];
	    for(int j=0; j<menuItems.length; j++){
	      menuItems[j] = ((Attribute)items.get(j)).getValue();
	    }
	  }
	  prop = new DSMenuPropDesc(name,
				    className,
                                    menuItems,
                                    system,
                                    readOnly,
                                    multiValued,
                                    required,
                                    searchable,
                                    basic,
                                    visible,
                                    isExternal,
                                    isExternalReadonly,
                                    dv,
				    copyOnChangeClass,
                                    useDefinedOrder);
        // DSStringPropDesc
	} else if ((type == 10) 
		   || (type == 11) 
		   || (type == 15) 
		   || (type == 14) 
		   || (type == 13) 
		   || (type == 12) 
		   || (type == 16)) {
	  // Every code in this string family needs a maxSize attribute. Without one, Integer.parseInt
	  // throws and the whole call ends in DSException.
	  int maxSize = Integer.parseInt(pd.getAttributeValue("maxSize"));
	  // An empty String[] default is passed to the constructor as null, so a descriptor with an
	  // empty default list and one with no default come out alike.
	  if (dv instanceof String[]){
	    if (((String[])dv).length == 0)
	      dv = null;
	  }
	  prop = new DSStringPropDesc(type,
				      name,
				      className,
				      system,
				      readOnly,
				      multiValued,
				      required,
				      searchable,
				      basic,
				      visible,
				      isExternal,
				      isExternalReadonly,
				      maxSize,
				      dv,
				      copyOnChangeClass,
				      useDefinedOrder);
        // DSXMLPropDesc
        } else if (type == 21) {
          prop = new DSXMLPropDesc(name,
				   className,
                                   system,
                                   readOnly,
                                   multiValued,
                                   required,
                                   searchable,
                                   basic,
                                   visible,
                                   isExternal,
                                   isExternalReadonly,
                                   dv,
				   copyOnChangeClass,
                                   useDefinedOrder);
        } else {
          // An unrecognized type code is only printed; parsing continues and the array slot is
          // left null.
          System.out.println("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$type: " +
                             type);
        }
      
	pds[i]= prop;
      }
    }catch(Exception ex){
      ex.printStackTrace();
      throw new DSException(DSException.ERROR_INTERPRETING_XML, 
			    "Error happened when parse XML for DSClassEvent: ", ex);
    }
    return pds;
  }

  /**
   * Writes one DSDisplaySequence child per entry in array order. Name and linkPropName are written
   * only when non-null, and both flags are always written.
   */
  public void displaySequenceToXML(DSDisplaySequence[] ds, Element e){
    for (int i=0; i<ds.length; i++){
      Element displaySequence = new Element("DSDisplaySequence");
      if (null != ds[i].getName())
	displaySequence.setAttribute("name", ds[i].getName());
      displaySequence.setAttribute("isLinkType", Boolean.toString(ds[i].isLinkType()));
      displaySequence.setAttribute("isDestination", Boolean.toString(ds[i].isDestination()));
      if (null != ds[i].getLinkPropName())
	displaySequence.setAttribute("linkPropName", ds[i].getLinkPropName());
      
      e.addContent(displaySequence);
    }
  }

  /**
   * Rebuilds display sequences from every child of e, in order. Missing names come back null and
   * missing flags come back false. No exception handling is needed beyond what JDOM raises, since
   * nothing here parses a number.
   */
  public static DSDisplaySequence[]  displaySequenceFromXML(Element e){
    List dl = e.getChildren();
    DSDisplaySequence[] pds = new DSDisplaySequence[dl.size()];
    for (int i=0; i<pds.length; i++){
      Element ds = (Element)dl.get(i);
      String name = ds.getAttributeValue("name");
      boolean isLinkType = Boolean.parseBoolean(ds.getAttributeValue("isLinkType"));
      boolean isDestination = Boolean.parseBoolean(ds.getAttributeValue("isDestination"));
      String linkPropName = ds.getAttributeValue("linkPropName");
      DSDisplaySequence dss = new DSDisplaySequence(name, 
						    isLinkType,
						    isDestination,
						    linkPropName);
      pds[i] = dss;
    }
    return pds;
  }

  /**
   * Restores an event from the root element written by toXML. It parses the shared attributes
   * first and chooses a constructor from the classes-changed flag and the presence of
   * classWhoseLabelChanged. It then reapplies batch information, the data set, client data,
   * timestamp and trigger command, which no constructor sets. Any exception in the process is
   * printed and wrapped in DSException.
   */
  public static DSEventObj fromXML(Element root) 
    throws DSException{

    try{
      DSServerID serverID = new DSServerID(root.getAttributeValue("serverID"));
      int type = Integer.parseInt(root.getAttributeValue("type"));
      DSHandle principal = new DSHandle(root.getAttributeValue("principal"));
      String classWhoseLabelChanged = root.getAttributeValue("classWhoseLabelChanged");
      boolean dataChanged = Boolean.parseBoolean(root.getAttributeValue("dataChanged"));
      boolean thisIsAClassesChangedEvent =  Boolean.parseBoolean(root.getAttributeValue("thisIsAClassesChangedEvent"));
      long timestamp = Long.parseLong(root.getAttributeValue("timestamp"));
      String batchID = root.getAttributeValue("batchID");
      int seqNo = Integer.parseInt(root.getAttributeValue("seqNo"));
      int eventCount = Integer.parseInt(root.getAttributeValue("eventCount"));
      // The cast to Map assumes toXML encoded a map; a different decoded type fails the cast and
      // ends in DSException.
      Map dataSet = (Map)getObjectFromString(root.getAttributeValue("dataSet"));
      Serializable contentRuleClientData = null;
      String crc = root.getAttributeValue("contentRuleClientData");
      // Client data is decoded only when the attribute exists, matching toXML, which writes it
      // only when non-null.
      if (crc != null) 
        contentRuleClientData = (Serializable) 
          getObjectFromString(root.getAttributeValue("contentRuleClientData"));
      
      DSClassEvent event = null;
    
      // Flag false without a label class gives the plain constructor, flag false with a label
      // class gives the label constructor, and flag true gives the classes-changed constructor
      // with its payload.
      if (!thisIsAClassesChangedEvent && null == classWhoseLabelChanged){
	event = new DSClassEvent(serverID, type, principal);
      } else if (!thisIsAClassesChangedEvent && null != classWhoseLabelChanged){
	event = new DSClassEvent(serverID, type, classWhoseLabelChanged, principal);
      } else {
	Element schemaChangeElements =  root.getChild("SchemaChangeElements");
	DSSchemaChangeList changeList = null;
	if (null != schemaChangeElements){
	  changeList = schemaChangeListFromXML(schemaChangeElements);
	}
     
	// Left null when no lostIndexNames element exists, so the event may hold null here even though
	// the label constructors always use an empty array.
	String[] lostIndexNames = null;
	if (null != root.getChild("lostIndexNames")){
	  List lostIndexNamesList = root.getChild("lostIndexNames").getAttributes();
	  lostIndexNames = new String[lostIndexNamesList.size()];
	  for (int i=0; i<lostIndexNames.length; i++){
	    lostIndexNames[i] = ((Attribute)lostIndexNamesList.get(i)).getValue();
	  }
	}
	DSModifySchemaDetails[] details = null;
	if (null != root.getChild("modifySchemaDetails")){
	  details = modifySchemaDetailsFromXML(root.getChild("modifySchemaDetails"));
	}
	// Stays null when the oldClasses element is absent, which keeps toXML from writing an empty
	// container on the next round trip.
	HashMap oldClasses = null;
	if (null != root.getChild("oldClasses")){
	  List oes = root.getChild("oldClasses").getChildren();
	  oldClasses = new HashMap();
	  for (int i=0; i<oes.size(); i++){
	    DbClass dc = null;
	    Element item = (Element)oes.get(i);
	    String key = item.getAttributeValue("key");
	    // isNull="false" means a full class definition sits on this element. Any other value
	    // stores a null DbClass under the key.
	    if ((item.getAttributeValue("isNull")).equals("false")){
	      dc = dbClassFromXML(item);
	    }else{
	      System.out.println("*************key : " + key + " value is null");
	    }
	    oldClasses.put(key, dc);
	  }
	}
      
	event = new DSClassEvent(serverID,
				 type,
				 changeList,
				 lostIndexNames,
				 dataChanged,
				 oldClasses,
				 principal,
				 details);
      }
      // These fields are set after construction because no constructor takes them; without these
      // steps the restored event would lose its batch position, data set and timestamp.
      event.setBatchIDInfo(batchID, seqNo, eventCount);
      event.dataSet = dataSet;
      event.setContentRuleClientData(contentRuleClientData);
      event.timestamp = timestamp;
      // The attribute text is looked up in eventTriggerCommandMap, so a value not in that map
      // leaves triggerCommand null.
      event.triggerCommand = 
	eventTriggerCommandMap.get(root.getAttributeValue("triggerCommand"));
      return event;
    }catch(Exception ex){
      ex.printStackTrace();
      throw new DSException(DSException.ERROR_INTERPRETING_XML, 
			    "DSClassEvnet.fromXML Error happened generating XML: ", ex);
    }
  }

  /**
   * Returns the stored map itself, with raw DbClass values and possibly null entries;
   * getOriginalClasses is the variant that wraps each value for a session.
   */
  public Map getOldClasses(){
    return oldClasses;
  }
}
