/*
 * Holds the state and form handling shared by abstract admin pages that set the display sequence
 * of a class's properties and links. process caches localized strings and the "theClass"
 * parameter, and the other methods read those fields, so it must run first. applySequence takes
 * the posted sequence numbers and link property choices, applies them to matching SequenceBean
 * entries, and stores the result in the session's BrowseSession under the class name.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.amber.pages.common.AuthenticatedPage;
import com.cymelia.docushare.amber.pages.common.BrowseSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public abstract class OrderProp extends AuthenticatedPage {
    /**
     * These localized strings are filled by process. PROPERTY, SOURCE and DESTINATION are the
     * values that getLinkType returns.
     */
    protected String PROPERTY = null;
    protected String SOURCE = null;
    protected String DESTINATION = null;
    protected String defaultLabel = null;
    protected String backButton = null;
    protected String removeCustomSequenceButton = null;
    protected String updateButton = null;
    /**
     * This name keys both the class lookup and the sequence list stored in the browse session.
     */
    protected String theClassName = null;
    protected String theClassLabel = null;

    @Override
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
        PROPERTY = getMessage("prop.title.property");
        SOURCE = getMessage("prop.label.linksTo");
        DESTINATION = getMessage("prop.label.linksFrom");
        defaultLabel = getMessage("prop.label.default");
        backButton = getMessage("button.back");
        removeCustomSequenceButton = getMessage("removeCustomSequenceButton");
        updateButton = getMessage("updateSequenceButton");
        theClassName = aRequest.getParameter("theClass");
    }

    public String getClassLabel(PageContext pageContext) {
        try {
            // A null class from the session means a custom class held in the browse session, whose
            // label comes from its LabelUtility. Exceptions are ignored so that the fallback below
            // still applies.
            DSClass theClass = mDSSession.getDSClass(theClassName);
            if (theClass != null) {
                theClassLabel = theClass.getLabel(mLocale);
            } else {
                BrowseSession browseSession = (BrowseSession) pageContext.getAttribute("browseSession", pageContext.SESSION_SCOPE);
                theClass = browseSession.getCustomClass(mDSSession, theClassName);
                LabelUtility util = browseSession.getLabelUtility();
                theClassLabel = util.getClassLabel(theClass, mLocale, mLogger);
            }
        } catch (Exception ex) {
        }

        // If none of the above worked, just use the className.
        if (theClassLabel == null) {
            theClassLabel = theClassName;
        }
        return theClassLabel;
    }

    public String getLinkType(SequenceBean current) {
        String type = PROPERTY;

        // Plain properties get PROPERTY. Link beans get DESTINATION when they are the destination
        // side and SOURCE otherwise.
        if (current.getIsLinkType()) {
            if (current.getIsDestination()) {
                type = DESTINATION;
            } else {
                type = SOURCE;
            }
        }

        return type;
    }

    /**
     * Only beans that match a posted seq_ value go into the new list, so the stored list holds
     * just those beans. A failure before setSequenceList is only printed, and the stored list is
     * then left unchanged.
     */
    protected void applySequence(List sequenceList, PageContext pageContext, HttpServletRequest request) throws ServletException {
        ArrayList theSeq = new ArrayList();
        try {
            // Get the browse session from the attribute in the session.
            BrowseSession browseSession = (BrowseSession) pageContext.getAttribute("browseSession", pageContext.SESSION_SCOPE);

            Enumeration eEnum = request.getParameterNames();
            String id = null;
            String name = null;
            String param = null;
            String propName = null;
            String _propName = null;
            while (eEnum.hasMoreElements()) {
                // id is reset for each parameter so that parameters which do not qualify are
                // skipped by the check below.
                id = null;
                name = (String) eEnum.nextElement();
                if (name.indexOf("seq_") != -1) {
                    param = request.getParameter(name);
                    if (param != null && param.length() > 0) {
                        // The name must split into exactly two parts: "seq_7" gives id "7" and
                        // reads urlProp_7 and _urlProp_7, while "seq_7_x" is ignored.
                        String[] values = name.split("_");
                        if (values.length == 2) {
                            id = values[1];
                            propName = request.getParameter("urlProp_" + id);
                            _propName = request.getParameter("_urlProp_" + id);
                        }
                    }
                }
                if (id != null) {
                    Iterator iter = sequenceList.iterator();
                    while (iter.hasNext()) {
                        SequenceBean seqBean = (SequenceBean) iter.next();
                        if (id.equals(seqBean.getId())) {
                            // A value that is not an integer throws before setSequence, so the
                            // bean keeps its earlier sequence and link property. It is still added
                            // to the list.
                            try {
                                // check if the param is a valid integer number.
                                // It will throw an exception if not.
                                Integer.parseInt(param.trim());

                                seqBean.setSequence(param.trim());
                                // The link property changes only when urlProp differs from
                                // _urlProp. Choosing "None" sets it to null.
                                if (propName != null && !propName.equals(_propName)) {
                                    // If user did not choose None, set it to SequenceBean.
                                    // Otherwise, set it to null in SequenceBean.
                                    if (propName.equals("None")) {
                                        seqBean.setLinkPropName(null);
                                    } else {
                                        seqBean.setLinkPropName(propName);
                                    }
                                }
                            } catch (Exception x1) {
                                System.out.println("Caught this Exception 1: " + x1.getClass().getName() + " with this message: " + x1.getMessage());
                            }

                            if (mLogger.isDebugEnabled()) {
                                mLogger.debug("Add " + param + " name=" + seqBean.getInternalName() + ", id=" + id);
                            }
                            theSeq.add(seqBean);
                            // Only the first bean with a matching id is used.
                            break;
                        }
                    }
                }
            }
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("OrderProp.ApplySource add " + theSeq.size() + " props/links");
            }
            // theClassName must already have been set by process. PropLinkSequence.getList reads
            // this list back instead of the class's own display sequence.
            browseSession.setSequenceList(theClassName, theSeq);

        } catch (Exception x1) {
            System.out.println("Caught this Exception 2: " + x1.getClass().getName() + " with this message: " + x1.getMessage());
        }
    }

    /**
     * This only delegates to the parent; the cached strings and class fields are not reset.
     */
    @Override
    protected void cleanup() {
        super.cleanup();
    }
}
