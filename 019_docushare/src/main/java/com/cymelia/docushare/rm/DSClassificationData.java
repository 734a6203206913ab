package com.cymelia.docushare.rm;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * DSClassificationData represents the data that is entered during the classification 
 * process: the target DSRMComponentID and DSRMRecordType, property values and
 * filing options.
 * <p>
 * The additional data required for record classification consists of a number of 
 * properties. DSClassificationData allows one to add a DSPropDesc object and set 
 * its value by using addPropVal(). All DSPropDescs and their respective values may
 * be obtained through the use of getPropDescs() and getPropValue().
 * <p>
 * A name should be set on the DSClassificationData if you are going to want to 
 * save the classification data for later use.
 * <p>
 * Classification of electronic mail messages requires a few additional settings. 
 * Use the setMailMessageFilingMode() to change the filing mode if different from 
 * the default (MAIL_MESSAGE_FILING_MODE_SINGLE_RECORD).
 * @see DSClassificationHelper
 */
public class DSClassificationData
{
  /**
   * Specifies a desire to collapse the subgraph as a single record. In other words,
   * only one Record will be created during the classification process for a mail message.
   * This is the default filing mode.
   */
  public static final int MAIL_MESSAGE_FILING_MODE_SINGLE_RECORD = 1;

  /**
   * Specifies a desire to keep the subgraph as separate records. In other words, separate 
   * Records will be created during the classification process for the top-level mail message as
   * well as any attachments.
   */
  public static final int MAIL_MESSAGE_FILING_MODE_SEPARATE_RECORDS = 2;

  /**
   * Specifies a desire to collapse and keep the subgraph as separate records.
   * In other words, separate Records will be created during the classification 
   * process for a mail message and one additional Record will be created for the 
   * whole message.
   */  
  public static final int MAIL_MESSAGE_FILING_MODE_BOTH = 3;

  /**
   * Each DSPropDesc is kept once, as decided by its own equals and hashCode; adding the same one
   * again leaves a single entry while its value is replaced in propVals.
   */
  HashSet propDescs = new HashSet();
  /**
   * Values are keyed by the property name, not by the DSPropDesc, so two descriptors with the same
   * name share one slot and the last value added wins.
   */
  Map propVals = new HashMap();
  DSRMComponentID component;
  DSRMRecordType recordType;
  /**
   * The declare flag starts false and retainAllVersions starts true until a caller changes them.
   */
  boolean readyForDeclare=false;
  boolean retainAllVersions=true;
  /**
   * No range check is made when the mode is set, so any int can be stored here, not only the three
   * MAIL_MESSAGE_FILING_MODE constants.
   */
  int mailMessageFilingMode=MAIL_MESSAGE_FILING_MODE_SINGLE_RECORD;

  /**
   * The predecessor, reconciliation class name and name stay null until set, and callers must
   * allow for null.
   */
  String predecessor=null;
  String reconciliationClassName=null;
  String name=null;

  /**
   * Constructor. Creates a DSClassificationData that will
   * be classified into the specified DSRMComponentID with the
   * specified DSRMRecordType.
   */
  public DSClassificationData (DSRMComponentID component, DSRMRecordType recordType)
  { this.component = component;
    // Neither argument is checked here, so a null component or record type is only caught later,
    // when equals() dereferences it.
    this.recordType = recordType; }
    
  /**
   * Returns the DSRMComponentID of this DSClassificationData.
   * @return Component ID of this object.
   */
  public DSRMComponentID getComponentID ()
  { return component; }

  /**
   * Returns the DSRMRecordType of this DSClassificationData.
   * @return Record Type of this object.
   */
  public DSRMRecordType getRecordType ()
  { return recordType; }
    
  /**
   * Returns the ready for declare indicator.
   * @return <B>true</B> if ready for declare, <B>false</B> otherwise.
   */
  public boolean getReadyForDeclare ()
  { return readyForDeclare; }

  /**
   * Sets the ready for declare indicator.
   * @param ready The ready for declare indicator.
   */
  public void setReadyForDeclare (boolean ready)
  { readyForDeclare = ready; }

  /**
   * Returns whether all versions of the Document will be declared as a record.
   * @return <B>true</B> for retain all versions, <B>false</B> otherwise.
   */
  public boolean getRetainAllVersions ()
  { return retainAllVersions; }

  /**
   * Sets whether all versions of the Document will be declared as a record.
   * @param retainAllVersions A boolean indicating all Document versions should be 
   * declared as a record or not.
   */
  public void setRetainAllVersions (boolean retainAllVersions)
  { this.retainAllVersions = retainAllVersions; }

  /**
   * Returns the desired filing mode for a mail message.
   * @return An integer that represents the mail message filing mode.
   */
  public int getMailMessageFilingMode ()
  { return mailMessageFilingMode; }

  /**
   * Sets the desired filing mode for a mail message to one of the valid MAIL_MESSAGE_FILING_MODE 
   * constants. 
   * @param mailMessageFilingMode An int representing one of the MAIL_MESSAGE_FILING_MODE constants.
   * @see #MAIL_MESSAGE_FILING_MODE_SINGLE_RECORD
   * @see #MAIL_MESSAGE_FILING_MODE_SEPARATE_RECORDS
   * @see #MAIL_MESSAGE_FILING_MODE_BOTH
   */
  public void setMailMessageFilingMode (int mailMessageFilingMode)
  { this.mailMessageFilingMode = mailMessageFilingMode; }


  /**
   * Gets the predecessor that is to be set for this DSClassificationData after declaration.
   * @return The predecessor String to be set, if any.
   */
  public String getPredecessor ()
  { return predecessor; }

  /**
   * Sets the predecessor that is to be set for this DSClassificationData after declaration 
   * to add this new DSClassificationData as a successor.
   * @param predecessor The predecessor to be set for this DSClassificationData, can be null.
   */
  public void setPredecessor (String predecessor)
  { this.predecessor = predecessor; }
  

  /**
   * Gets the name of the Classification Class which contains the ClassificationData pair 
   * to be reconciled, if any.
   * @return The reconciliation class name String to be used, if any.
   */
  public String getReconciliationClassName ()
  { return reconciliationClassName; }

  /**
   * Sets the name of the Classification Class which contains the ClassificationData pair 
   * to be reconciled, if any.
   * @param reconciliationClassName The reconciliation class name to be used, if any.
   */
  public void setReconciliationClassName (String reconciliationClassName)
  { this.reconciliationClassName = reconciliationClassName; }

  /**
   * Returns the name of this DSClassificationData.
   * @return Name of this object.
   */
  public String getName ()
  { return name; }

  /**
   * Sets a new name for this DSClassificationData.
   * This name is used for saving the object to the server.
   * @param name New name for this object.
   */
  public void setName (String name)
  { this.name = name; }
    
  /**
   * Returns all DSPropDescs currently added to this DSClassificationData.
   * @return DSPropDesc for this object.
   */
  public DSPropDesc[] getPropDescs()
  { return (DSPropDesc[]) propDescs.toArray(new DSPropDesc[propDescs.size()]); }

  /**
   * Returns the property value for the given propertyName.
   * @param propertyName The propertyName for which you want the value.
   * @return Value for a DSPropertyName of a DSPropDesc.
   */
  public Object getPropValue (String propertyName)
  { return propVals.get (propertyName); }
    
  /**
   * Adds a standard DSPropDesc with the property value.
   * A non-null value is validated against the DSPropDesc.
   * @param standardPropDesc A standard DSPropDesc.
   * @param value Value of the propDesc being added.
   * @exception DSException The value is not valid for the propDesc.
   */
  public void addPropVal (DSPropDesc standardPropDesc, Object value)
    throws DSException
  { if ( value!=null )
      if ( !standardPropDesc.isValidValue(value) )
        throw new DSException (DSException.ILLEGAL_VALUE, 
          "The classification data property named "+
          standardPropDesc.getName()+" has an illegal value, given its property description, "+
          "which is of type: "+standardPropDesc.getType()+
          ", where the value is "+value);
        
    // A null value skips validation but is still stored, so getPropValue() returns null both for a
    // property added with null and for one never added.
    propDescs.add (standardPropDesc); 
    // If isValidValue() rejected the value, the exception above was thrown first and neither
    // collection was changed.
    propVals.put (standardPropDesc.getName(), value); 
  }
  
  /**
   * Adding a custom DSPropDesc and its value is not implemented; this always throws.
   * @param name Name of this new PropDesc.
   * @param theDSPropTypesType Type of this new PropDesc (a DSPropTypes int).
   * @param value Value of this new PropDesc.
   * @param labelMap Language to label map.
   * @param helpTextMap Language to help text map.
   * @exception DSException Always.
   */
  public void addPropVal (String name, int theDSPropTypesType,
                        Object value, Map labelMap, Map helpTextMap)
    throws DSException
  { throw new DSException ("Not implemented"); 
  }

  /**
   * Compares two DSClassificationData objects for equivalence. The DSComponentID and DSRecordType
   * must be the same.
   * @param cd DSClassificationData to compare against.
   * @return <B>true</B> if the two objects are representatively equivalent, <B>false</B> otherwise.
   */  
  public boolean equals( DSClassificationData cd )
  {  if ( cd == null )
       return false;
     // Only the argument's IDs are null-checked; if this object's component or record type is
     // null, the toString() calls below throw NullPointerException.
     if( cd.getComponentID() == null || cd.getRecordType() == null )
       return false;
     // IDs are compared by their strings, so data saved with the same component and record type is
     // equal whatever its properties, flags or name. This overloads equals rather than overriding
     // equals(Object), so collections will not use it.
     return cd.getComponentID().toString().equals( getComponentID().toString() ) &&
            cd.getRecordType().toString().equals( getRecordType().toString() );
  }

}
