/*
 * Reads and writes records-management classification data, stored as named property sets on the
 * object whose handle is given to the constructor, and delegates all storage to one
 * DSPropSetHelperImpl built there. On reads, propSetToClassificationData turns each property set
 * into a DSClassificationData: seven fixed ds_rm_* properties fill typed fields, and every other
 * property is copied over as is. saveClassificationData goes the other way, then recomputes the
 * object's readyForDeclare flag from the stored classifications and saves the object. Overloads
 * without a class name pass null for it down to the helper.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropSet;
import com.cymelia.docushare.property.DSPropertyFactory;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMComponentID;
import com.cymelia.docushare.rm.DSRMRecordType;

import java.util.ArrayList;

/**
 *
 * The DSClassificationHelperImpl defines methods to manipulate Classification
 * data. This implementation relies on the common implementation of the
 * DSPropSetHelper.
 *
 * NOTES
 * 1. We cache a PropSetHelper for subsequent uses
 * 2. We also cache the classificationOnThisObject to allow the classification
 *         data that is constructed to be marked with the reconciliation class name
 */

public class DSClassificationHelperImpl implements DSClassificationHelper
{
    /**
     * Built once in the constructor; every read, default lookup, save and destroy goes through
     * this one helper.
     */
    private DSPropSetHelperImpl h = null;
    /**
     * Its class name becomes the reconciliation class name on each DSClassificationData built or
     * saved, and it is the object whose readyForDeclare flag saveClassificationData updates.
     */
    private DSHandle classificationOnThisObject = null;
    /**
     * Used to create an empty object for the handle when saving or destroying.
     */
    DSSessionImpl dssession = null;

    public DSClassificationHelperImpl( DSSessionImpl f_dssession, DSHandle classificationOnThisObject )
        throws DSException
    {
        this.h = new DSPropSetHelperImpl( f_dssession, classificationOnThisObject, true );
        this.classificationOnThisObject = classificationOnThisObject;
        this.dssession = f_dssession;
    }

    public String[] getClassificationClassNames()
        throws DSException
    {
        return this.h.getPropSetClassNames();
    }

    public String[] getClassificationNames( String className )
        throws DSException
    {
        return this.h.getPropSetNames( className );
    }

    public String[] getClassificationNames()
        throws DSException
    {
        return this.h.getPropSetNames();
    }

    public DSClassificationData getData( String name )
        throws DSException
    {
        // Passes a null class name, the same value the two-argument form hands straight to the
        // helper.
        return getData( null, name );
    }

    public DSClassificationData getData( String className, String name )
        throws DSException
    {
        // If the helper returns no property set, the result is null, because
        // propSetToClassificationData returns null for null input.
        return propSetToClassificationData( this.h.getPropSet(className, name ) );
    }

    /**
     * Filters the converted data. An entry is kept only when both its component ID and its record
     * type are present and their string forms equal those of the arguments; an entry missing
     * either is dropped.
     */
    public DSClassificationData[] getDataByID( DSRMComponentID component, DSRMRecordType recordType )
        throws DSException
    {
        DSPropSet[] ps = this.h.getPropSets();
        // When nothing is stored, the result is an empty array, never null.
        if( ps == null || ps.length == 0 )
        {
            return new DSClassificationData[0];
        }
        ArrayList finalData = new ArrayList();
        for( int i=0; i < ps.length; i++ )
        {
            DSClassificationData d = propSetToClassificationData( ps[i] );
            // Matching is by toString text, so separately built ID or record type instances with
            // the same text match.
            if( d.getComponentID() != null && 
                    d.getComponentID().toString().equals( component.toString() ) &&
                    d.getRecordType() != null &&
                    d.getRecordType().toString().equals( recordType.toString() ) )
            {
                finalData.add( d );
            }
        }

        return ( DSClassificationData [] ) finalData.toArray( new DSClassificationData[finalData.size()] );
    }

    /**
     * Converts every stored property set with no filtering, in the order the helper returns them.
     */
    public DSClassificationData[] getAllData()
        throws DSException
    {
        DSPropSet[] ps = this.h.getPropSets();
        if( ps == null || ps.length == 0 )
        {
            return new DSClassificationData[0];
        }
        ArrayList finalData = new ArrayList();
        for( int i=0; i < ps.length; i++ )
        {
            DSClassificationData d = propSetToClassificationData( ps[i] );
            finalData.add( d );
        }

        return ( DSClassificationData [] ) finalData.toArray( new DSClassificationData[finalData.size()] );
    }

    /**
     * Inverse of the property set that saveClassificationData builds.
     */
    private DSClassificationData propSetToClassificationData( DSPropSet propSet )
        throws DSException
    {
        if( propSet == null )
        {
            return null;
        }
        // Component ID and record type are read as strings and wrapped, because
        // DSClassificationData takes them in its constructor.
        DSRMComponentID component = 
            new DSRMComponentID( (String)propSet.getPropValue( "ds_rm_componentID" ) );
        DSRMRecordType recordType = 
            new DSRMRecordType( (String)propSet.getPropValue( "ds_rm_recordType" ) );
        DSClassificationData d = new DSClassificationData( component, recordType );
        Boolean readyForDeclareBoolean = 
            (Boolean)propSet.getPropValue( "ds_rm_readyForDeclare" );
        Boolean retainAllVersionsBoolean = 
            (Boolean)propSet.getPropValue( "ds_rm_retainAllVersions" );
        Integer mailMessageFilingModeInteger =
            (Integer)propSet.getPropValue( "ds_rm_mailMessageFilingMode" );
        String predecessorToBe = 
            (String)propSet.getPropValue( "ds_rm_predecessor_to_be" );
        String classificationName = 
            (String)propSet.getPropValue( "ds_rm_ClassificationName" );
        // The optional fields are set only when their property is present, so an absent one keeps
        // the default from DSClassificationData.
        if( readyForDeclareBoolean != null )
        {
            d.setReadyForDeclare( readyForDeclareBoolean.booleanValue() );
        }
        if( retainAllVersionsBoolean != null )
        {
            d.setRetainAllVersions( retainAllVersionsBoolean.booleanValue() );
        }
        if( mailMessageFilingModeInteger != null )
        {
            d.setMailMessageFilingMode( mailMessageFilingModeInteger.intValue() );
        }
        if( predecessorToBe != null )
        {
            d.setPredecessor( predecessorToBe );
        }
        if( classificationName != null )
        {
            d.setName( classificationName );
        }
        // The reconciliation class name always comes from the handle's class, not from anything
        // stored in the set.
        d.setReconciliationClassName( this.classificationOnThisObject.getClassName() );

        // Each property not among the seven fixed names is copied as an extra property. Custom
        // values therefore survive a save followed by a read, since saving writes extras back
        // under their own descriptors.
        DSPropDesc[] descs = propSet.getPropDescs();
        for( int i=0; i< descs.length; i++ )
        {
            if( 
                    !descs[i].getName().equals( "ds_rm_componentID" ) &&
                    !descs[i].getName().equals( "ds_rm_recordType" ) &&
                    !descs[i].getName().equals( "ds_rm_readyForDeclare" ) &&
                    !descs[i].getName().equals( "ds_rm_retainAllVersions" ) &&
                    !descs[i].getName().equals( "ds_rm_mailMessageFilingMode" ) &&
                    !descs[i].getName().equals( "ds_rm_predecessor_to_be" ) &&
                    !descs[i].getName().equals( "ds_rm_ClassificationName" )
                )
            {
                d.addPropVal( descs[i], propSet.getPropValue( descs[i].getName() ) );
            }
        }

        return d;
    }

    public DSClassificationData getDefaultClassification()
        throws DSException
    {
        return propSetToClassificationData( this.h.getDefaultPropSet() );
    }

    public void setDefaultClassification( String name )
        throws DSException
    {
        setDefaultClassification( null, name );
    }

    public void setDefaultClassification( String className, String name )
        throws DSException
    {
        // A null className means the one-argument overload was used.
        this.h.setDefaultPropSet( className, name );
    }

    public void changeClassificationName ( String oldName, String newName )                                            
    {                                                                                                                
    }                                                                                                                

    public void changeClassificationName ( String oldClassName, String oldName, String newClassName, String newName )  
    {                                                                                                                
    }                                                                                                                

    public void saveClassificationData( DSClassificationData classData, String classificationName, 
            boolean isPrivate )
        throws DSException
    {
        // Passes a null class name to the helper.
        saveClassificationData( classData, null, classificationName, isPrivate );
    }

    public void saveClassificationData( DSClassificationData classData, String className,
            String classificationName, boolean isPrivate )
        throws DSException
    {
        // Builds a new property set with the fixed properties first, each described through a
        // DSPropertyFactory, and then the data's extra properties.
        DSPropSet p = new DSPropSet();
        DSPropertyFactory f;
        f = new DSPropertyFactory( "ds_rm_componentID", 
                "Object", 10 );
        p.addPropVal( f.getPropDesc(), classData.getComponentID().toString() );

        f = new DSPropertyFactory( "ds_rm_recordType", 
                "Object", 10 );
        p.addPropVal( f.getPropDesc(), classData.getRecordType().toString() );

        f = new DSPropertyFactory( "ds_rm_readyForDeclare", 
                "Object", 3 );
        p.addPropVal( f.getPropDesc(), new Boolean( classData.getReadyForDeclare() ) );

        f = new DSPropertyFactory( "ds_rm_retainAllVersions", 
                "Object", 3 );
        p.addPropVal( f.getPropDesc(), new Boolean( classData.getRetainAllVersions() ) );

        f = new DSPropertyFactory( "ds_rm_mailMessageFilingMode", 
                "Object", 1 );
        p.addPropVal( f.getPropDesc(), new Integer( classData.getMailMessageFilingMode() ) );

        f = new DSPropertyFactory( "ds_rm_ClassificationName", 
                "Object", 10 );
        // The name is also stored as a property, which lets reads restore it through setName.
        p.addPropVal( f.getPropDesc(), classificationName );

        // The predecessor is written only when set, matching the read side, which sets it only
        // when the property is present.
        if( classData.getPredecessor() != null )
        {
            f = new DSPropertyFactory( "ds_rm_predecessor_to_be", 
                    "Object", 10 );
            p.addPropVal( f.getPropDesc(), classData.getPredecessor() );
        }

        // Extra properties whose value is null are left out of the saved set.
        DSPropDesc[] descs = classData.getPropDescs();
        Object value;
        for( int i=0; i< descs.length; i++ )
        {
            value = classData.getPropValue( descs[i].getName() );
            if( value != null )
            {
                p.addPropVal( descs[i], value );
            }
        }
        // The flag is true when this data is ready and the class can be a record. Otherwise it is
        // true if any other classification already stored is ready; the entry of the same name,
        // which this save replaces, is skipped.
        boolean readyForDeclare = false;
        // An empty object for the handle is enough to set and save its readyForDeclare property.
        DSObject targetObject = this.dssession.makeEmptyObject( this.classificationOnThisObject );
        if (
                classData.getReadyForDeclare() 
                && targetObject.getDSClass().canBeRecord()
            )
        {
            readyForDeclare = true;
        }
        else
        {
            // getAllData runs before savePropSet, so it still sees the old copy of this
            // classification; the name check skips it. Example: saving "A" as not ready while
            // stored "B" is ready gives true. If "A" was the only ready one and is now saved not
            // ready, the result is false.
            DSClassificationData[] allData = this.getAllData();
            for( int i=0; i < allData.length; i++ )
            {
                if( classificationName != null && classificationName.equals( allData[i].getName() ) )
                {
                    continue;
                }
                readyForDeclare |= allData[i].getReadyForDeclare();
            }
        }
        // The order matters: the flag above must be computed from the sets stored before this
        // save.
        this.h.savePropSet( p, className, classificationName, isPrivate );

        ( (DSObjectImpl)targetObject ).classificationOnly();
        // Stored as a Boolean on the object, and persisted by the following save.
        targetObject.set( "readyForDeclare", new Boolean( readyForDeclare ) );
        targetObject.save();
        // Gives the caller's data the same reconciliation class name that reads produce.
        classData.setReconciliationClassName( this.classificationOnThisObject.getClassName() );
    }

    /**
     * Removal is delegated to the helper; the object's readyForDeclare flag is not recomputed
     * here.
     */
    public void destroyClassificationData( String classificationName )
        throws DSException
    {
        DSObject targetObject = this.dssession.makeEmptyObject( this.classificationOnThisObject );
        ( (DSObjectImpl)targetObject ).classificationOnly();
        this.h.destroyPropSet( classificationName );
    }

    /**
     * The same as the one-argument form, but with an explicit class name for the helper.
     */
    public void destroyClassificationData( String className, String classificationName )
        throws DSException
    {
        DSObject targetObject = this.dssession.makeEmptyObject( this.classificationOnThisObject );
        ( (DSObjectImpl)targetObject ).classificationOnly();
        this.h.destroyPropSet( className, classificationName );
    }
}
