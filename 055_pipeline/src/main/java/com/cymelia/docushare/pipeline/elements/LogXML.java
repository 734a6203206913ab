/*
 * Serves as a diagnostic step: it only reads the current document and writes log records, and it
 * never changes the stuple.
 */
package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.util.JDOMUtil;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

/**
 * Logs the message attribute and the pipeline document's text to the pipeline logger,
 * at the level given by the <code>level</code> attribute. Nothing is logged when no level is set.
 */
@PipelineScoped
public class LogXML implements PipelineElement {
    /**
     * A fixed category name is used, so logging configured for that category controls whether
     * anything is written.
     */
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.pipeline");
    private final StupleConvert stupleConvert;

    @Inject
    protected LogXML(StupleConvert stupleConvert) {
        this.stupleConvert = stupleConvert;
    }

    @Override
    public void handle(Element logElement, PipelineOps pipeline) throws ResourceException {
        String level = logElement.getAttributeValue(PipelineConstants.LEVEL);
        if (level != null && ! level.isEmpty()) {
            // log4j's toLevel maps an unrecognised name to DEBUG, so level="warn" logs at WARN
            // while level="verbose" logs at DEBUG.
            Level logLevel = Level.toLevel(level);
            // The enabled check comes first so the document is converted and serialized only when
            // the record will be written; without a document nothing is logged.
            if (logger.isEnabledFor(logLevel) && stupleConvert.hasDocument()) {
                Document inputDocument = stupleConvert.toDocument();
                String msg = JDOMUtil.ref(logElement, "@" + PipelineConstants.MESSAGE, "Pipeline logXML: ");
                // The message and the serialized document go out as two separate records at the
                // same level.
                logger.log(logLevel, msg);
                logger.log(logLevel, JDOMUtil.jdomToString(inputDocument));
            }
        }
    }
}
