/*
 * Deploys the workflow open in the studio's current frame to the server. It exports that workflow
 * to XML, rewrites it with an XSL stylesheet from the install directory, and imports the result
 * through the session's workflow manager. It then walks the imported tasks to patch external event
 * and subflow tasks, activates the workflow unless it is a template, and fills in the root task's
 * owner when needed. The outcome is reported in a dialog: on success it shows the transformed XML
 * and the new workflow id, and on failure it shows the exception message.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.InternalFrame;
import com.zalbetra.gui.studio.Studio;
import com.zalbetra.workflow.Subflow;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.Workflow;
import com.zalbetra.workflow.WorkflowManager;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.workflow.DSExternalEventTask;
import com.cymelia.docushare.workflow.DSSubflowTask;
import com.cymelia.docushare.workflow.DSTask;
import com.cymelia.docushare.workflow.DSWorkflow;
import com.cymelia.docushare.workflow.DSWorkflowID;
import com.cymelia.docushare.workflow.DSWorkflowManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.processor.TransformerFactoryImpl;

/**
 *
 * Deploys workflow template to DS server.
 *
 * Updates eventType and EventFilter for imported DSExternalEventTask objects,
 * the target template id for imported DSSubflowTask objects and the owner
 * of the root task.
 *
 */
public final class DSDeployAction extends AbstractAction   {

    /**
     * The studio
     */
    Studio studio;

    /** Creates a new DSDeployAction */
    public DSDeployAction()   {
        // With this constructor studio stays null, so actionPerformed falls back to
        // Studio.getStudio() on first use.
        super();
    }

    /** Creates a new DSDeployAction */
    public DSDeployAction(String text, Icon icon, Studio studio)   {
        super(text, icon);
        this.studio = studio;
    }

    /** deploy workflow to server */
    public void actionPerformed(ActionEvent e)   {
        // Resolves the studio lazily and caches it in the field. If no studio exists, the action
        // returns silently without any dialog.
        if (studio == null)   {
            studio = Studio.getStudio();

            if (studio == null)   {
                return;
            }
        }

        // If there is no current frame, or the frame holds no workflow, the action does nothing.
        InternalFrame intf = studio.getCurrentFrame();
        Workflow workflow = null;

        if (intf != null)   {
            workflow = intf.getWorkflow();
        }

        if (workflow != null)   {
            try   {
                // Any exception from here to the end of the deploy is caught below and shown in an
                // error dialog. Steps that already ran, such as the import, are not undone by this
                // method.
                DSSession session = StudioUtility.getDSSession();
                DSWorkflowManager mgr = session.getDSWorkflowManager();
                // The studio workflow is exported to XML, rewritten by deployworkflow.xsl, and the
                // result is imported. The stylesheet is read from the directory named by the
                // com.cymelia.docushare.install property: an install dir of /opt/ds gives
                // /opt/ds/drala/dwe/conf/deployworkflow.xsl on Unix.
                String xml = WorkflowManager.exportXML(workflow);
                StringReader reader = new StringReader(xml);
                Source xmlSource = new StreamSource(reader);

                StringWriter writer = new StringWriter();
                Result xmlResult = new StreamResult(writer);

                String installPath = System.getProperty("com.cymelia.docushare.install");
                String stylesheetPath = installPath + File.separator + "drala" + File.separator +
                                        "dwe" + File.separator + "conf" + File.separator +
                                        "deployworkflow.xsl";

                Reader stylesheetReader = new FileReader(stylesheetPath);

                Source xsltSource = new StreamSource(stylesheetReader);

                // The Xalan factory is created directly instead of through
                // TransformerFactory.newInstance(), so the JAXP factory lookup is never consulted.
                TransformerFactory transformerFactory = new TransformerFactoryImpl();

                Transformer transformer = transformerFactory.newTransformer(xsltSource);
                transformer.transform(xmlSource, xmlResult);
                String exportXML = writer.toString();
                // The server receives the transformed XML, not the raw export. The returned id is
                // used to fetch the server-side workflow and is later shown to the user.
                DSWorkflowID wid = mgr.importXML(exportXML);
                DSWorkflow theWorkflow = mgr.getWorkflow(wid);
                DSTask[] tasks = theWorkflow.getTasks();

                for (int x = 0; x < tasks.length; x++)   {

                    DSTask theTask = tasks[x];

                    // A task is updated only when it carries an eventType attribute. EventFilter
                    // is copied only in addition to eventType, never on its own.
                    if ((theTask instanceof DSExternalEventTask) && (theTask.getAttribute("eventType") != null))   {

                        DSExternalEventTask eEvent = (DSExternalEventTask)theTask;
                        eEvent.setEventType((String)theTask.getAttribute("eventType"));

                        if (theTask.getAttribute("EventFilter") != null)   {
                            eEvent.setEventFilter((String)theTask.getAttribute("EventFilter"));
                        }
                    }

                    // For each subflow task the scan restarts from the first studio task and stops
                    // at the first Subflow. Every DSSubflowTask therefore gets that Subflow's
                    // target template id: two subflow tasks, with studio Subflows targeting 12 and
                    // then 34, both receive 12.
                    if (theTask instanceof DSSubflowTask)   {
                        Iterator it = workflow.getTasks();
                        Task dralaTask = null;

                        while (it.hasNext())   {
                            dralaTask = (Task)it.next();

                            // The cast to Object lets the instanceof test compile however Task and
                            // Subflow relate in the type hierarchy.
                            if ((Object)dralaTask instanceof Subflow)   {
                                break;
                            }
                        } //end while

                        // no subflow in the studio workflow: leave this task unchanged
                        if (!((Object)dralaTask instanceof Subflow))   {
                            continue;
                        }

                        Subflow sflow = (Subflow)(Object)dralaTask;
                        DSSubflowTask subFlow = (DSSubflowTask)theTask;
                        subFlow.setTargetTemplateId(new DSWorkflowID(sflow.getTargetTemplateId()));
                    }
                }

                // Templates are left inactive as imported; any other imported workflow is
                // activated before the owner is set.
                if (!theWorkflow.isTemplate())   {
                    mgr.activateWorkflow(theWorkflow);
                }

                // The test reads the studio workflow's root resource, but the resource is written
                // on the imported workflow's root task, using its Owner attribute as a handle
                // string.
                if ((workflow.getRootTask().getResource() == null) && (theWorkflow.getAttribute("Owner") != null))   {
                    theWorkflow.getRootTask().setResource(new DSHandle((String)theWorkflow.getAttribute("Owner")));
                }

                // exportXML is the stylesheet output, so the success dialog shows exactly what was
                // imported.
                displayMessage(true, exportXML, wid.getValue(), null);
            } catch (Exception ex)   {
                ex.printStackTrace();
                // The -1 id is never displayed, because displayMessage reads workflowId only on
                // success.
                displayMessage(false, null, -1, ex);
            }
        }
    }

    /**
     * Both outcomes use ErrorDialog. On success the message key gets the XML and the id as its two
     * arguments and the title comes from dialog.ok. On failure the only argument is
     * ex.getMessage(), which may be null.
     */
    private void displayMessage(boolean success, String xml, int workflowId, Exception ex)   {
        String message = null;

        if (success)   {

            String[] args = new String[2];
            args[0] = xml;
            args[1] = Integer.toString(workflowId);
            message = Studio.messageHandler.getMessage("docushare.deploy.success", args);
        } else   {
            String[] args = new String[1];
            args[0] = ex.getMessage();
            message = Studio.messageHandler.getMessage("docushare.deploy.error", args);
        }

        String title = null;

        if (success)   {
            title = Studio.messageHandler.getMessage("dialog.ok");
        } else   {
            title = Studio.messageHandler.getMessage("message.deploy_exception");
        }

        new ErrorDialog(studio, title, message);
    }
} // DSDeployAction
