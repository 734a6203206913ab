/*
 * Admin page choosing which properties of a record-capable class are editable through the records
 * management session. preprocess collects every class that can be a record, except clones of
 * Version and Rendition, as label-and-class attributes. On a plain display, process finds the
 * class named by the RMObject parameter and builds parallel arrays of property names with editable
 * flags and their labels, skipping excluded properties. On a Submit post, it stores the properties
 * whose parameters end in _selected and updates the flags in the existing list. Failures in
 * process become a redirect, while mErrMessage carries errors from reading the editable list.
 */
package com.cymelia.docushare.amber.pages.admin.services.recordsmgmt;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.rm.DSRMSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RecordsMgmtPropertiesPage extends ServicePage implements LicenseCheckPage {

    /**
     * Record-capable classes found by preprocess, each an Attribute of display label and DSClass.
     */
    protected Attribute[] mRMObjects=null;
    /**
     * Name of the class being edited, taken from the RMObject parameter.
     */
    protected String mRMObject=null;
    /**
     * Properties of that class as Attributes of name and Boolean editable flag, index-aligned with
     * mPropLabel.
     */
    protected Attribute[] mPropName=null;
    protected String[] mPropLabel=null;
    /**
     * Error text for the page; process clears it first and sets it only when the editable names
     * cannot be read.
     */
    protected String mErrMessage=null;

    protected boolean preprocess(HttpServletRequest aRequest, HttpServletResponse aResponse)
        throws ServletException, DSException
    {
        // Stops early when the base class rejects the request, before any class lookup.
        if (!super.preprocess(aRequest, aResponse)) return(false);

        try {
            List mRMObjectList = new ArrayList();
            DSClass[] rmClass = mDSSession.getDSClasses();
            for (int i=0; i<rmClass.length; i++) {
                // only record-capable classes, excluding version and rendition clones
                if (!rmClass[i].canBeRecord() || rmClass[i].isClonedFrom(mDSSession.getDSClass("Version")) ||
                    rmClass[i].isClonedFrom(mDSSession.getDSClass("Rendition")))
                    continue;
                String label=null;
                // A failed or missing label falls back to the class name.
                try {
                    label = rmClass[i].getLabel(mLocale);
                }  catch (Exception e) {}
                if (label == null) label=rmClass[i].getName();
                mRMObjectList.add(new Attribute(label,rmClass[i]));
            }
            mRMObjects = (Attribute [] ) mRMObjectList.toArray(new Attribute[mRMObjectList.size()]);
        } catch(Exception ex) {
            // Any failure while listing classes rejects the request by returning false rather than
            // redirecting.
            return(false);
        }
            
        return(true);
    }

    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
        throws ServletException, RedirectionException 
    {
        new RecordsMgmtPropertiesBean();
        mErrMessage = null;
        try { 
            DSRMSession rm = mDSSession.getRMSession();
            // This branch does not set mRMObject or mPropName; it relies on them already holding
            // the class and its property list.
            if (mRequest.getParameter("Submit") != null) {
                Enumeration eEnum = mRequest.getParameterNames();
                ArrayList list = new ArrayList();
                Hashtable names = new Hashtable();
                while ( eEnum.hasMoreElements() ){
                    String param = (String) eEnum.nextElement();
                    // Each checkbox parameter is the property name followed by _selected; for
                    // "title_selected" the name is "title".
                    int exIndex = param.indexOf("_selected");
                    if ( exIndex > -1 ) {
                        names.put(param.substring(0,exIndex), Boolean.valueOf("true"));
                        list.add(param.substring(0,exIndex));
                    }
                }
                // With no box checked the stored editable list is left unchanged, although every
                // flag below is still cleared.
                if (list.size() > 0) {
                    rm.setEditablePropertyNames(mRMObject, (String[])list.toArray(new String[list.size()]));
                }
                
                // Flags are refreshed only for properties already in mPropName; selected names not
                // in it are stored but not shown.
                for (int i=0; i<mPropName.length; i++) {
                    Boolean value=(Boolean)names.get(mPropName[i].getName());
                    if (value != null) {
                        mPropName[i].setValue(value);
                    } else {
                        mPropName[i].setValue(Boolean.valueOf("false"));
                    }
                }
            } else {
                if (mRMObjects.length > 0) {
                    // Without an RMObject parameter the literal text RMObject is used as the class
                    // name.
                    mRMObject=(mRequest.getParameter("RMObject")!=null)?
                        mRequest.getParameter("RMObject"):("RMObject");
                    int len=0;
                    for (int i=0; i<mRMObjects.length; i++) {
                        String name=((DSClass)mRMObjects[i].getValue()).getName();
                        if (mRMObject.equals(name)) {
                            String[] editname=null;
                            try {
                                editname=rm.getEditablePropertyNames(mRMObject);
                            } catch (DSException de) {
                                // A nonzero error code is translated through the server, while
                                // zero falls back to a generic message. Either way the property
                                // arrays are left as they were.
                                if (de.errorCode != 0) {
                                    mErrMessage=mServer.getErrorCodeString(de.errorCode, mLocale);
                                    return;
                                } else {
                                    mErrMessage=getMessage("service.recordsmgmt.mapping.unknown");
                                    return;
                                }
                            }
                            Hashtable names = new Hashtable();
                            if (editname != null) {
                                for (int j=0;j<editname.length; j++) {
                                    names.put(editname[j], Boolean.valueOf("true"));
                                }
                            }
                            // The first pass counts the properties that survive isExcludeProp so
                            // both arrays can be sized exactly; the second pass fills them with
                            // the same filter.
                            DSPropDesc[] propdesc=((DSClass)mRMObjects[i].getValue()).getPropDescs();
                            for (int j=0; j<propdesc.length; j++) {
                                if (isExcludeProp(propdesc[j]))
                                    continue;
                                len++;
                            }
                            mPropName = new Attribute[len];
                            mPropLabel = new String[len];
                            DSClass cla=(DSClass)mRMObjects[i].getValue();
                            for (int j=0, k=0;j<propdesc.length; j++) {
                                if (isExcludeProp(propdesc[j]))
                                    continue;                                        
                                try {
                                    // Label lookup failures are ignored and the short property
                                    // name is used instead.
                                    mPropLabel[k] = cla.getPropLabel(propdesc[j].getFullName(),mLocale);
                                } catch (Exception e) {}
                                if (mPropLabel[k] == null)
                                    mPropLabel[k]=propdesc[j].getName();
                                // A property is marked editable only if its short name appears in
                                // the stored list.
                                Boolean value=(Boolean)names.get(propdesc[j].getName());
                                if (value != null) {
                                    mPropName[k++] = new Attribute(propdesc[j].getName(), value);
                                } else {
                                    mPropName[k++] = new Attribute(propdesc[j].getName(), Boolean.valueOf("false"));
                                }
                            }
                            break;
                        }
                    }
                    if (len == 0) {
                        // no matching class or no editable properties
                        mPropName=new Attribute[0];
                        mPropLabel=new String[0];
                    }
                } else {
                    mRMObject=(mRequest.getParameter("RMObject")!=null)?
                        mRequest.getParameter("RMObject"):("RMObject");
                }
            }

        } catch(Exception ex) {
            throw redirect(ex);
        }

    }

    /**
     * Hides read-only and invisible properties, plus three named ones, from the editable list.
     */
    private boolean isExcludeProp(DSPropDesc propdesc) {
        // following properties should be excluded.
        if (propdesc.isReadOnly())
            return true;
        if (!propdesc.isVisible())
            return true;
        if (propdesc.getName().equals("readyForDeclare"))
            return true;
        if (propdesc.getName().equals("add_as_draft"))
            return true;
        if (propdesc.getName().equals("canAddVersions"))
            return true;
        return false;
        
    }

    protected void cleanup()
    {
        super.cleanup();
    }

    public long getDSLicenseCode()
    {
        return(34L);
    }
}
