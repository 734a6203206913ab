package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.pages.common.BrowseSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSDisplaySequence;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.Serializable;
import java.text.CharacterIterator;
import java.text.Collator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Builds the sorted list of a class's visible properties and link types for the sequence page,
 * with the iterators the page uses to walk them. Ids are consecutive numbers handed out in the
 * order the beans are created.
 */
public class PropLinkSequence {
    protected DSClass theClass = null;
    protected ArrayList sequenceList = new ArrayList();
    protected Iterator iterator = null;
    protected Iterator currentPropsIter = null;
    protected DSSession mDSSession = null;
    protected Locale mLocale = null;
    protected DSLogger mLogger = null;
    protected int num = 0; // Will hold the numeric value assigned to the Id fields

    public SequenceBean current = null;
    public String currentPropName = null;
    public String currentPropLabel = null;

    public PropLinkSequence() {
    }

    public List seqList() {
        return sequenceList;
    }

    /**
     * Rebuilds the list: first the Object class properties, then the class's own properties, then
     * destination links, then source links. Pending browse-session changes are applied if there
     * are any, otherwise the stored display sequence is used, and the result is sorted.
     */
    public void getList(DSSession mDSSession, DSLogger mLogger, PageContext pageContext, HttpServletRequest aRequest) throws ServletException {
        // WARNING: Make sure that any data out of this list
        // is cleaned up in the cleanup method.

        // Be sure to completely clear out any prior class customizations.
        cleanup();
        this.mDSSession = mDSSession;
        this.mLogger = mLogger;

        BrowseSession browseSession = (BrowseSession) pageContext.getAttribute("browseSession", pageContext.SESSION_SCOPE);
        DSDisplaySequence[] displaySeqArray = null;
        List browseList = null;
        boolean browseRemove = false;
        String theClassString = aRequest.getParameter("theClass");
        try {
            mLocale = mDSSession.getLocale();
        } catch (Exception dse) {
            mLocale = Locale.ENGLISH;
        }

        try {
            //Get all attributes of DSClass theClass.
            theClass = mDSSession.getDSClass(theClassString);

            //if it can't be found we are dealing with a custom class held in the browse session
            if (theClass == null) {
                // A class not found in the repository is taken to be an uncommitted custom class
                // on the browse session.
                theClass = browseSession.getCustomClass(mDSSession, theClassString);
            }

            mLogger.debug("Handle property and link sequence for theClass = " + theClassString);

            //This method should only return a list if something has been added, removed, changed
            //but not yet committed.
            try {
                browseRemove = browseSession.getRemoveSequence(theClassString);
                browseList = browseSession.getSequenceList(theClassString);
                // If there is no browseSession list, go get the values from the class itself.
                if (browseList == null) {
                    // The stored display sequence is read only when there is no pending list,
                    // since pending changes take precedence.
                    displaySeqArray = theClass.getDisplaySequence();
                }
            } catch (Exception xx) {
            }

            //Create all the regular property sequence beans
            DSClass objClass = mDSSession.getDSClass("Object");
            DSPropDesc[] objPropDescs = objClass.getPropDescs();
            createPropertySequenceBean(objClass, objPropDescs);
            DSPropDesc[] propDescs = theClass.getPropDescsClassOnly();
            createPropertySequenceBean(theClass, propDescs);

            TreeMap finalPropNames = new TreeMap();
            String[] theLinkNames = new String[0];
            boolean useAsDestination;
            //Create all the destination link bean information
            theLinkNames = theClass.getDestinationLinkTypes();

            if (theLinkNames != null) {
                for (int k = 0; k < theLinkNames.length; k++) {
                    finalPropNames = new TreeMap();

                    String theLinkName = theLinkNames[k];
                    // The flag is the reverse of the link's own direction: participating classes
                    // for a destination link are found through their source link types.
                    useAsDestination = false;

                    SequenceBean sequence = new SequenceBean();

                    sequence.setInternalName(theLinkName);

                    try {
                        sequence.setDisplayName(mDSSession.getLinkLabel(theLinkName, true, mLocale));
                    } catch (Exception rr) {
                    }

                    if (sequence.getDisplayName() == null) {
                        //if we can't get the label for it then set it to the internal name for it.
                        sequence.setDisplayName(sequence.getInternalName());
                    }
                    
                    try {
                        sequence.setDisplayHelp(escapeSingleQuotes(mDSSession.getLinkHelp(theLinkName, true, mLocale)));
                    } catch (Exception r) {
                    }

                    sequence.setIsLinkType(Boolean.TRUE);
                    sequence.setIsDestination(Boolean.TRUE);

                    finalPropNames = getParticipatingClasses(theLinkName, useAsDestination);

                    sequence.setFinalPropNames(finalPropNames);
                    // A failure partway through this try still leaves the beans created so far in
                    // the list, and they are still updated and sorted below.
                    sequence.setId(Integer.toString(num++));

                    sequenceList.add(sequence);
                }
            }

            theLinkNames = new String[0];
            //Create all the source link bean information
            theLinkNames = theClass.getSourceLinkTypes();

            if (theLinkNames != null) {
                for (int k = 0; k < theLinkNames.length; k++) {
                    finalPropNames = new TreeMap();

                    String theLinkName = theLinkNames[k];
                    useAsDestination = true;

                    SequenceBean sequence = new SequenceBean();

                    sequence.setInternalName(theLinkName);

                    try {
                        sequence.setDisplayName(mDSSession.getLinkLabel(theLinkName, false, mLocale));
                    } catch (Exception rr) {
                    }

                    if (sequence.getDisplayName() == null) {
                        //if we can't get the label for it then set it to the internal name for it.
                        sequence.setDisplayName(sequence.getInternalName());
                    }
                    
                    try {
                        sequence.setDisplayHelp(escapeSingleQuotes(mDSSession.getLinkHelp(theLinkName, false, mLocale)));
                    } catch (Exception r) {
                    }
                    sequence.setIsLinkType(Boolean.TRUE);
                    sequence.setIsDestination(Boolean.FALSE);

                    finalPropNames = getParticipatingClasses(theLinkName, useAsDestination);

                    sequence.setFinalPropNames(finalPropNames);
                    sequence.setId(Integer.toString(num++));

                    sequenceList.add(sequence);
                }
            }
        } //handle the exceptions
        catch (com.cymelia.docushare.DSException dse) {
            System.out.println("Caught this DSException: " + dse.getClass().getName() + " with this message: " + dse.getMessage());
            System.out.println(dse.getFullStackTraceString());
        } catch (Exception x1) {
            System.out.println("Caught this exception: " + x1.getClass().getName() + " with this message: " + x1.getMessage());
            x1.printStackTrace();
        }

        // Check if we have any data from the browse session.
        // Update the sequencebean with the data from browsession.
        // Otherwise, use the data from displaySeqArray.
        updateSequenceList(browseList, displaySeqArray, browseRemove);

        // sort the list
        Collections.sort(sequenceList, new SequenceComparator(Collator.getInstance(mLocale)));

        //Set the iterator
        iterator = sequenceList.iterator();
    }

    /**
     * Adds a bean for each visible property. The label and help lookup try this class, then the
     * class it was cloned from or its original class, and for the label finally the internal name.
     * Help may stay null.
     */
    private void createPropertySequenceBean(DSClass theClass, DSPropDesc[] propDescs) throws Exception {
        for (int i = 0; i < propDescs.length; i++) {
            // only process the viewable
            if (propDescs[i].isVisible()) {

                SequenceBean sequence = new SequenceBean();

                sequence.setInternalName(propDescs[i].getName());

                sequence.setFullName(propDescs[i].getFullName());

                //Get the label that matches this particular property
                try {
                    sequence.setDisplayName(theClass.getPropLabel(propDescs[i].getFullName(), mLocale));
                } catch (Exception rr) {
                }

                if (sequence.getDisplayName() == null) {
                    // get this property from orginal class level
                    try {
                        String orig = theClass.getClonedFrom();
                        DSClass origClass = mDSSession.getDSClass(orig);
                        if (origClass == null) {
                            orig = theClass.getOriginalClassName();
                            origClass = mDSSession.getDSClass(orig);
                        }
                        sequence.setDisplayName(origClass.getPropLabel(propDescs[i].getFullName(), mLocale));
                    } catch (Exception rrr) {
                    }
                    // If none of the above worked, just use the inaternal name.
                    if (sequence.getDisplayName() == null) {
                        sequence.setDisplayName(sequence.getInternalName());
                    }
                }

                //Get the help that matches this particular property
                try {
                    sequence.setDisplayHelp(escapeSingleQuotes(theClass.getPropHelpText(propDescs[i].getFullName(), mLocale)));
                } catch (Exception r) {
                }

                if (sequence.getDisplayHelp() == null) {
                    // get this property help from orginal class level
                    try {
                        String orig = theClass.getClonedFrom();
                        DSClass origClass = mDSSession.getDSClass(orig);
                        if (origClass == null) {
                            orig = theClass.getOriginalClassName();
                            origClass = mDSSession.getDSClass(orig);
                        }
                        sequence.setDisplayHelp(escapeSingleQuotes(origClass.getPropHelpText(propDescs[i].getFullName(), mLocale)));
                    } catch (Exception rrr) {
                    }

                }
                sequence.setIsLinkType(Boolean.FALSE);
                sequence.setId(Integer.toString(num++));
                sequenceList.add(sequence);
            }
        }
    }

    /**
     * Finds the classes that use this link type in the given direction and returns the visible
     * properties that all of them define, mapped from label to internal name and sorted by the
     * locale collator.
     */
    private TreeMap getParticipatingClasses(String theLinkName, boolean useAsDestination) throws com.cymelia.docushare.DSException, Exception {
        HashSet participatingClasses = new HashSet();
        DSClass[] classes = mDSSession.getDSClasses();
        for (int i = 0; i < classes.length; i++) {
            String[] linkTypes = null;
            if (useAsDestination) {
                linkTypes = classes[i].getDestinationLinkTypes();
            } else {
                linkTypes = classes[i].getSourceLinkTypes();
            }
            for (int j = 0; linkTypes != null && j < linkTypes.length; j++) {
                if (linkTypes[j].equals(theLinkName)) {
                    participatingClasses.add(classes[i]);
                    break;
                }
            }
        }

        // Now iterate over all the classes in the set and retrieve all of the properties
        // that EVERY class in the set contains.
        // These properties and their labels will be stored in this TreeMap.
        TreeMap finalPropNames = new TreeMap(new StringComparator(mLocale));
        Iterator innerIter;
        Iterator outerIter = participatingClasses.iterator();
        while (outerIter.hasNext()) {
            DSClass nextClass = (DSClass) outerIter.next();
            DSPropDesc[] nextPropDescs = nextClass.getPropDescs();
            for (int i = 0; i < nextPropDescs.length; i++) {
                String nextPropName = nextPropDescs[i].getName();

                // Entries are keyed by label but this check uses the name. So two properties
                // sharing a label keep only the last one put.
                if (nextPropDescs[i].isVisible() && !finalPropNames.containsKey(nextPropName)) {
                    boolean foundItEverywhere = true;

                    // Iterate over all the classes in the participatingClasses set to see if this next
                    // property is also defined there.
                    innerIter = participatingClasses.iterator();
                    while (innerIter.hasNext()) {
                        DSClass nextInnerClass = (DSClass) innerIter.next();
                        if (nextInnerClass.getPropDesc(nextPropName) == null) {
                            foundItEverywhere = false;
                            break;
                        }
                    }// end inner while

                    // If the property was defined in every class, add it to the map
                    // keyed by its label.
                    if (foundItEverywhere) {
                        // Check whether there is a label for this property 
                        String nextPropLabel = null;
                        try {
                            nextPropLabel = nextClass.getPropLabel(nextPropDescs[i].getFullName(), mLocale);
                        } catch (Exception xxx) {
                        }
                        if (nextPropLabel == null) {
                            // If none of the above worked, just use the internal name.
                            nextPropLabel = nextPropName;
                        }

                        finalPropNames.put(nextPropLabel, nextPropName);
                    }

                }
            } // end outer for

        }// End outer while (participatingClasses.iterator())

        return finalPropNames;
    }

    /**
     * For each bean, copies in the matching pending bean if a pending list is given. Otherwise it
     * uses the matching display-sequence entry, numbered by position, e.g. index 0 becomes "1".
     * When browseRemove is set, no display sequence is applied.
     */
    private void updateSequenceList(List browseList, DSDisplaySequence[] displaySeqArray, boolean browseRemove) {

        Iterator outerIter;
        Iterator iterator = sequenceList.iterator();
        while (iterator.hasNext()) {
            SequenceBean bean = (SequenceBean) iterator.next();
            if (browseList != null && browseList.size() > 0) {
                outerIter = browseList.iterator();
                while (outerIter.hasNext()) {
                    SequenceBean browseBean = (SequenceBean) outerIter.next();
                    if (bean.equals(browseBean)) {
                        bean.update(browseBean);

                        if (mLogger.isDebugEnabled()) {
                            mLogger.debug("Here is the matched browse bean: " + browseBean.getInternalName() + ", seq=" + browseBean.getSequence() + ", linkPropName=" + browseBean.getLinkPropName() + ".");
                        }
                        break;
                    }
                }
            } else if (!browseRemove && displaySeqArray != null && displaySeqArray.length > 0) {
                for (int i = 0; i < displaySeqArray.length; i++) {
                    if (bean.equals(displaySeqArray[i])) {
                        // sequence numbers count from 1.
                        int count = i + 1;
                        try {
                            bean.update(displaySeqArray[i], Integer.toString(count));
                            if (mLogger.isDebugEnabled()) {
                                mLogger.debug("Here is the matched DSDisplaySequence: " + displaySeqArray[i].getName() + ", seq=" + Integer.toString(count) + ", linkPropName=" + displaySeqArray[i].getLinkPropName() + ".");
                            }
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            }
        } //end while
    } //end updateSequenceList

    public boolean morePropLinks() {
        if (iterator != null) {
            try {
                return iterator.hasNext();
            } catch (Exception x1) {
                x1.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Moves to the next bean and resets the URL property iterator to that bean's map. A bean
     * without a map keeps the previous bean's iterator.
     */
    public SequenceBean nextPropLink() {
        try {
            current = (SequenceBean) iterator.next();

            Map map = current.getFinalPropNames();
            if (map != null) {
                Set set = map.entrySet();
                if (set != null) {
                    currentPropsIter = set.iterator();
                }
            }

            return current;
        } catch (Exception x1) {
            x1.printStackTrace();
            return null;
        }
    }

    public boolean moreUrlProperties() {
        if (currentPropsIter != null) { 
            try {
                return currentPropsIter.hasNext();
            } catch (Exception x1) {
                x1.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Sets the current label and name from the next map entry and returns the name. It returns
     * null when there are no more entries.
     */
    public String nextUrlProperty() {
        try {
           Map.Entry _current = (Map.Entry)currentPropsIter.next();
           currentPropLabel = (String)_current.getKey();
           currentPropName = (String)_current.getValue();
           return currentPropName;
        } catch (Exception x1) {
            x1.printStackTrace();
            return null;
        }
    }

    /** As nessecary, replace all single quotes (') by \'
     * that is \  followed by the single quote.
     * The application is to source strings used in javascript, etc.
     * @param msg the string to modify
     * @return the modified string
     */
    public static String escapeSingleQuotes(String msg) {
        // Only strings that contain a quote are copied. For example "it's" becomes "it\'s". Null
        // is returned as it is.
        if (msg != null && msg.indexOf('\'') > -1) {
            StringBuffer buf = new StringBuffer();
            StringCharacterIterator iter = new StringCharacterIterator(msg);
            for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next()) {
                if (c == '\'') {
                    buf.append('\\');
                }
                buf.append(c);
            }
            return buf.toString();
        }
        return msg;
    }

    private class StringComparator implements Comparator, Serializable {
        // Provide locale-specific string comparisons

        private Collator collator;

        StringComparator(Locale locale) {
            collator = Collator.getInstance(locale);
        }

        @Override
        public int compare(Object o1, Object o2) {
            String e1 = (String) o1;
            String e2 = (String) o2;
            return collator.compare(e1, e2);
        }
    }

    /**
     * Resets the list, the iterators, the current values and the id counter so a new build starts
     * from nothing.
     */
    private void cleanup() {
        sequenceList.clear();
        iterator = null;
        current = null;
        currentPropsIter = null;
        currentPropName = null;
        currentPropLabel = null;
        num = 0;
    }
}
