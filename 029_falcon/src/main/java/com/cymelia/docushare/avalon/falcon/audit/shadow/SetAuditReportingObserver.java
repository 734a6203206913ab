/*
 * Turns a completed property update on audit-event objects into one audit-reporting event. notify
 * collects the handle of each matching request object as a triggered-object child, wraps a copy of
 * the whole request under a data element, logs the serialized result and hands the event document
 * to the injected Events service. getXPathFilter returns an XPath test that is true only when the
 * request holds at least one such object.
 */
package com.cymelia.docushare.avalon.falcon.audit.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.AfterSetPropertiesObserver;
import com.cymelia.docushare.shadow.features.EventConstants;
import com.cymelia.docushare.shadow.features.Events;
import com.cymelia.docushare.shadow.features.ObserverResults;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class SetAuditReportingObserver implements AfterSetPropertiesObserver {
    
    private static final String EVENT_NAME = "com.cymelia.dsbu.events.falcon.AuditReporting";
    
    private static final String EVENT_DATA_XPATH = "/event/data";
    /**
     * Matches request objects whose class attribute is exactly the audit-event class; notify and
     * the filter both use it, so changing it changes both.
     */
    private static final String REQUEST_CLASS_XPATH = "/request/objects/object[@class='com.cymelia.xcm.elf.AuditEvent']";
    
    private final Events events;
    
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    
    @Inject
    SetAuditReportingObserver(Events events) {
        this.events = events;
    }
    
    public ObserverResults notify(Document doc) {
        Element eventDocRoot = new Element(EventConstants.EVENT);
        eventDocRoot.setAttribute(EventConstants.VERSION, "1.0");
        
        List<Element> auditEventElementList = JDOMUtil.selectElements(doc, REQUEST_CLASS_XPATH);
        
        // Any matching object without a handle makes notify return ERROR_BAD_DATA at once, even if
        // earlier objects were valid, so no event is fired at all in that case.
        for (Element auditEvent : auditEventElementList) {
            String handle = JDOMUtil.selectAttributeValue(auditEvent, "@handle", null);
            if (handle == null) {
                return new ObserverResults(ObserverResults.NotificationReturn.ERROR_BAD_DATA);
            }
            
            Element triggeredObject = new Element(EventConstants.TRIGGERED_OBJECT)
                .setAttribute("handle", handle);
            
            eventDocRoot.addContent(triggeredObject);
        }
        
        Element dataElement = new Element(EventConstants.DATA);
        // The request root is cloned because a JDOM element can have only one parent, and the
        // original is still attached to doc.
        dataElement.addContent((Element) doc.getRootElement().clone());
        eventDocRoot.addContent(dataElement);
        
        // This string form is used only for logging; the event itself gets a Document built around
        // the same root.
        String eventDocStr = JDOMUtil.jdomToString(eventDocRoot);
        
        logger.info("Event Name: "+EVENT_NAME);
        logger.info("Triggering Audit Reporting Event, event doc: " + eventDocStr);
        
        events.triggerEvent(
            EVENT_NAME,
            new Document(eventDocRoot)
        );
        
        return new ObserverResults(ObserverResults.NotificationReturn.COMPLETED);
    }
    
    public String getXPathFilter() {
        // For example, one or more audit-event objects gives a count of at least 1, so the test is
        // true.
        return "count("+REQUEST_CLASS_XPATH+") > 0";
    }
    
}
