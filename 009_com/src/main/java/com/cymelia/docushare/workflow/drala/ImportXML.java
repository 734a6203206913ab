/*
 * Imports a workflow described in XML and returns the ID of the workflow built from it. The input
 * is parsed without external entities and run through the embedded stylesheet, which stamps the
 * owner's handle and fills in defaults. The resulting DOM is then read with XPath. A document
 * marked as a template goes whole to the workflow manager's own importer. Otherwise a workflow and
 * its root task are created from the named classes, and setupTask walks the nested task elements
 * depth first, setting properties and attributes. Task numbers and predecessor references gathered
 * in two maps during the walk are linked only after the whole tree exists, and a failure removes
 * any partly created workflow before rethrowing.
 */
package com.cymelia.docushare.workflow.drala;

import com.zalbetra.gui.common.Packer;
import com.zalbetra.workflow.Resource;
import com.zalbetra.workflow.ResourceManager;
import com.zalbetra.workflow.Task;
import com.zalbetra.workflow.Workflow;
import com.zalbetra.workflow.WorkflowManager;
import com.zalbetra.workflow.WorkflowRuntimeException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.workflow.DSWorkflowID;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds the state of an import in instance fields. The document, resource and task maps are filled
 * during importXML and are not cleared afterwards.
 */
public class ImportXML  {
    private static Logger mLogger = Logger.getLogger("com.cymelia.docushare.workflow.drala");

    Workflow wf = null;
    /**
     * Maps a task's number or scoped-id text from the document to the task created for it.
     * createWorkflow uses it to resolve predecessor references once every task exists.
     */
    HashMap<String ,Task> oldTasks = new HashMap<String, Task>();
    /**
     * Keys take the form "predecessorNumber:newTaskId", so one task can have several predecessors;
     * a task with ID 17 listing 2 and 5 gives "2:17" and "5:17". The predecessor part is cut at
     * the first colon.
     */
    HashMap<String ,Task > dependentTasks = new HashMap<String ,Task >();
    HashMap branchTrue = new HashMap();
    HashMap branchFalse = new HashMap();
    HashMap loopTargets = new HashMap();
    HashMap special = new HashMap();
    /**
     * Root of the transformed DOM, set in importXML before createWorkflow runs. All XPath queries
     * use absolute paths from it.
     */
    Node document = null;
	DSSession session = null;
	/**
	 * Owner resource, which must be set before createWorkflow passes it to the workflow manager.
	 */
	Resource resource;
	
	/**
	 * Transforms the input, builds the workflow from the result and returns the new workflow's ID.
	 * Each failure path removes a workflow still held in wf, logs, and rethrows.
	 */
	public DSWorkflowID importXML(String xml, String owner)
			throws DSException, RemoteException {
		StringWriter sos = new StringWriter();
		try {

			// The stylesheet comes from the stampResource constant, so a new transformer is
			// compiled on each call.
			StringReader transformReader = new StringReader(stampResource);

			// Instantiate transformer
			DOMResult output = new DOMResult();
			TransformerFactory tf = new TransformerFactoryImpl();
			Transformer t = null;

			t = tf.newTransformer(new StreamSource(transformReader));
			// Becomes $user-handle in the stylesheet; without it the stylesheet falls back to the
			// literal text 'user-handle'.
			t.setParameter("user-handle", owner);

			// Transform
			t.transform(new SAXSource(createReader(), new InputSource(new StringReader(xml))), output);
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("importing wf \n" + sos.toString());
			}
			// Must come before createWorkflow, which hands this resource to the workflow manager.
			this.resource = new Resource(owner);			
			document = output.getNode();
			wf = createWorkflow();
			ResourceManager.getResource(owner);
			// Runs only after createWorkflow has returned the complete task tree with predecessors
			// linked.
			Packer.pack(wf.getRootTask(), true);
			mLogger.debug("Created workflow id = " + wf.getId());
			return new DSWorkflowID(wf.getId());

		} catch (TransformerException te) {
			// wf is a field, so a workflow created before a checked exception from the task walk
			// is still reachable here and gets removed.
			if (wf != null) {
				WorkflowManager.removeWorkflow(wf.getId());
				wf = null;
			}
			mLogger.error("import failed string " + sos.toString(), te);
			throw new DSException(te);
		} catch (IOException ex) {
			if (wf != null) {
				WorkflowManager.removeWorkflow(wf.getId());
				wf = null;
			}
			mLogger.error("import failed string " + sos.toString(), ex);
			throw new DSException(ex);
		} catch (WorkflowRuntimeException wre) {
			if (wf != null) {
				WorkflowManager.removeWorkflow(wf.getId());
				wf = null;
			}
			mLogger.error("import failed with workflow runtime exception", wre);
			// Rethrown unchanged after cleanup, unlike the other cases, which are wrapped.
			throw wre;
		} catch (ClassNotFoundException cnfe) {
			if (wf != null) {
				WorkflowManager.removeWorkflow(wf.getId());
				wf = null;
			}
			mLogger.error("import failed with " + cnfe, cnfe);
			// The ClassNotFoundException is passed on only as its text inside an unchecked
			// exception.
			throw new RuntimeException(cnfe.toString());
		}
	}

	// parser for the imported document that does not resolve external entities
	XMLReader createReader() throws TransformerException {
		// Namespace awareness lets the stylesheet's element names match. Configuration errors
		// become TransformerException, so importXML's existing catch handles them.
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			spf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			return spf.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException | SAXException e) {
			throw new TransformerException(e);
		}
	}

	/**
	 * Builds the workflow from document and records it in wf. It returns early for templates,
	 * otherwise creates the workflow, walks the tasks, and then links predecessors.
	 */
	Workflow createWorkflow() throws TransformerException, IOException,
			ClassNotFoundException {

		// normalize the document, should not hurt if it is already normalized
		// and makes selecting a node value easier since there will not be
		// multiple text nodes when there should only be one.
		document.normalize();

		// The stylesheet adds a template element set to false when it is missing, so this node
		// exists. Boolean.valueOf is true only for "true" in any case. A template is serialized
		// back to text and imported whole, with no task walk.
		if (Boolean.valueOf(XPathAPI.selectSingleNode(document,
				"/workflow/template").getFirstChild().getNodeValue()))
			return WorkflowManager.importXML(domToString(document));

		boolean template = false;
		String classstr = XPathAPI.selectSingleNode(document, "/workflow/class")
				.getFirstChild().getNodeValue();
		// The stylesheet replaces any class child of the workflow element with its fixed workflow
		// class, so this normally names that class.
		Class wfclass = Class.forName(classstr);
		
		int priority = 0;
		// The stylesheet inserts priority 0 when the element is absent. An empty priority element
		// has no child and leaves priority at 0.
		Node priorityNode = XPathAPI.selectSingleNode(document,
				"/workflow/priority").getFirstChild();
		
		if (priorityNode != null) {
			String priorityStr = priorityNode.getNodeValue();
			priority = Integer.parseInt(priorityStr);
		}
		
		String name = null;
		// The name element is optional; when it is missing, null is passed as the name.
		Node nameNode = XPathAPI.selectSingleNode(document, "/workflow/name");
		if (nameNode != null) {
			name = nameNode.getFirstChild().getNodeValue();
		}
		
		// The root task's class must come from the first task's properties. That task's properties
		// are copied unchanged, so no default class is supplied there.
		String rootTaskClass = XPathAPI.selectSingleNode(document,
				"/workflow/task/properties/class").getFirstChild().getNodeValue();

		Class rtclass = Class.forName(rootTaskClass);

		// Creates the workflow together with a root task of class rtclass, which setupTask then
		// fills in.
		wf = WorkflowManager.createWorkflow(name, wfclass, resource,
				rtclass, false);
		// Only runtime exceptions are handled here. Checked exceptions reach importXML, which
		// removes the workflow through the wf field.
		try {
			Task roottask = wf.getRootTask();
			XPathAPI.selectSingleNode(document,
					"/workflow/task");

			// this will be a recursive call for tasks

			setupTask(roottask, "/workflow/task");

			// now setup predecessor information

			Iterator iter = dependentTasks.keySet().iterator();

			// For key "3:17", the text before the first colon is "3", which finds the task whose
			// number or scoped-id was 3. If no task had that number, null is passed to
			// addPredecessor.
			while (iter.hasNext()) {
				String oldNumber = (String) iter.next();
				Task followingTask = dependentTasks.get(oldNumber);
				Task preceedingTask = oldTasks.get(oldNumber.substring(0, oldNumber.indexOf(':')));
				
				mLogger.debug("task " + followingTask + " follows " + preceedingTask);
				followingTask.addPredecessor(preceedingTask);
			}
			
			return wf;
			
		} catch (RuntimeException re) {
			mLogger.error("removing workflow due to error on import", re);
			WorkflowManager.removeWorkflow(wf.getId());
			wf = null;
			throw re;
		}

	}

	/**
	 * Properties are set before attributes. Then each child task element gets a task created with
	 * its declared class and is set up recursively, depth first.
	 */
	Task setupTask(Task task, String path) throws TransformerException,
			ClassNotFoundException {

		// adds attributes and properties, internal to a task

		setProperties(task, path);
		setAttributes(task, path);

		// find sub tasks

		NodeList list = XPathAPI.selectNodeList(document, path + "/task");
		// XPath positions are 1-based, so the loop runs from 1 to count inclusive. The third child
		// of the root is "/workflow/task/task[3]".
		int count = list.getLength();
		// now recurse
		for (int i = 1; i <= count; i++) {
			String taskPathStr = path + "/task[" + i + "]";
			
			String classStr = XPathAPI.selectSingleNode(document,
					taskPathStr + "/properties/class").getFirstChild()
					.getNodeValue();
			
			mLogger.debug("creating Sub task for task " + task.getId() + " class = " + classStr);	
			// Each child must name its class in its own properties, because nested tasks are
			// copied by the stylesheet without defaults.
			Task child = WorkflowManager.addChildTask(task, Class
					.forName(classStr));
			
			mLogger.debug("sub task id = " + child.getId());
			// Recursing before the next sibling means every task's number is in oldTasks by the
			// time createWorkflow links predecessors.
			setupTask(child, taskPathStr);

		}

		return task;
	}

	/**
	 * Set or add the attributes of a task from the attribute elements
	 * below the given path
	 * 
	 * @param task
	 * @param path
	 * @throws TransformerException
	 */
	void setAttributes(Task task, String path) throws TransformerException {
		// Processes attribute elements one at a time by position. An attribute whose value element
		// is missing or empty is skipped entirely.
		NodeList list = XPathAPI.selectNodeList(document, path + "/attributes/attribute");
		for (int i = 1; i <= list.getLength(); i++) {
			// The trailing slash lets child names such as "name" and "value" be appended directly.
			String pathstr = path + "/attributes/attribute[" + i + "]/";
			String name = XPathAPI.selectSingleNode(document, pathstr + "name")
					.getFirstChild().getNodeValue();
			
			Node foo = XPathAPI.selectSingleNode(document, pathstr + "value");

			if (foo != null && foo.getFirstChild() != null) {	// make sure value exists
				Object value = foo.getFirstChild().getNodeValue();

			String type = XPathAPI
					.selectSingleNode(document, pathstr + "type").getFirstChild()
					.getNodeValue();

			
			Node tmpNode = XPathAPI.selectSingleNode(document, pathstr
					+ "shared");
				
			// A missing or empty shared element counts as "false".
			if (tmpNode != null) tmpNode = tmpNode.getFirstChild();
			
			String shared = tmpNode != null ? tmpNode
					.getNodeValue() : "false";

			// Values typed as Boolean or Integer are converted from their text, with the Integer
			// text trimmed first: " 42 " gives 42. Any other type keeps the string. A non-numeric
			// Integer value throws, and createWorkflow then removes the workflow.
			Boolean isShared = Boolean.valueOf(shared);

			// hack to mangle types, until we can find another to do it
			if (type.equals("java.lang.Boolean"))
				value = Boolean.valueOf((String)value);
			
			else if (type.equals("java.lang.Integer"))
				value = Integer.valueOf(((String)value).trim());

			
			mLogger.debug("set attribute task " +task.getId() +" name = " + name + " value = " + value +  " type = " + type);	
			
			// maybe should check here to see what we get
			if (task.attributeExists(name, isShared)) 
				task.setAttribute(name, value, isShared);
			else {
				// An attribute already on the task, with the same shared flag, is only
				// overwritten. A new one is added with its declared type, and a failure is logged
				// with its details before being rethrown.
				try {
					task.addAttribute(name, value, type, isShared);
				} catch (RuntimeException re) {
					mLogger.info("Error Adding Attribute " + name + ", Value = " + value + ", type = " + type);
					throw re;
				}
			}
			}
		}
	}


	/**
	 * Walks every child element of the task's properties in document order. Location parts are
	 * gathered as they appear and applied once at the end; elements with no child are skipped.
	 */
	void setProperties(Task task, String path) throws TransformerException {
		
		NodeIterator iter = XPathAPI.selectNodeIterator(document, path
				+ "/properties/*");

		Node tmpNode;
		Node firstNode = null;
		int xloc = 0;
		int yloc = 0;
		
		mLogger.debug("Task " + task.getId() +" setting properties");
		
		while (null != (tmpNode = iter.nextNode())) {
			// check for null value first
			
			if (tmpNode.getFirstChild() == null) {
				mLogger.debug("name = " + tmpNode.getLocalName() +  " no value");
				continue; // these mean something certain parsers,
				// so we will ignore them
			}
			// Taking the first child is enough because normalize joined adjacent text nodes
			// earlier.
			String value = tmpNode.getFirstChild().getNodeValue();
			String nodeStr = tmpNode.getLocalName();
			mLogger.debug("Task" + task.getId() +" name = " + nodeStr + " value = " + value);
			// A predecessor element only records the key "value:taskId" in dependentTasks, since
			// the task it refers to may not exist yet.
			if (nodeStr.equals("name"))
				task.setName(value);
			else if (nodeStr.equals("number")) {
				// A number always overwrites its entry, while scoped-id registers only when
				// absent. If number and scoped-id hold different values, both keys map to this
				// task.
				oldTasks.put(value, task);
			}
			
			else if (nodeStr.equals("priority"))
				task.setPriority(Integer.parseInt(value));
			 
			else if (nodeStr.equals("scoped-id")) {
				task.setScopedId(Integer.parseInt(value));
				if (!oldTasks.containsKey(value))
					oldTasks.put(value, task);
			}
			else if (nodeStr.equals("resource")) { 
				// Only fills a resource the task does not already have.
				if (task.getResource() == null)
					task.setResource(new Resource(value));
			}
			else if (nodeStr.equals("x-location"))
				xloc = Integer.parseInt(value);
			else if (nodeStr.equals("y-location"))
				yloc = Integer.parseInt(value);
			else if (nodeStr.equals("state"))
				;
			else if (nodeStr.equals("duration")) 
				task.setDuration(Integer.parseInt(value));
			else if (nodeStr.equals("predecessor")) 
				dependentTasks.put(value + ":" + task.getId(), task);
			else if (nodeStr.equals("class"))
				; // done in the initial code
			else if (nodeStr.equals("start-date"))
				task.setEarliestStartDate(new Date(value));
			else if (nodeStr.equals("end-date"))
					; // ignored
			else
				mLogger.warn("Ignoring Task Property " + nodeStr);
		}
	
		// Applied after the loop, so x-location and y-location may come in any order. A missing
		// one stays 0.
		task.setLocation(xloc, yloc);
		return;
	}
	
	/**
	 * Convert a Document into a string
	 * 
	 * @param doc -
	 *            any org.w3c.dom.Node
	 * @return string with XML output
	 */
	String domToString(Node doc) throws TransformerException {
		//
		// Serialize DOM
		//

		StringWriter sos = new StringWriter();

		// Serializes any DOM node to XML text for WorkflowManager.importXML.
		Result output = new StreamResult(sos);
		TransformerFactory tf = new TransformerFactoryImpl();
		Transformer t = null;

		// With no stylesheet, the transformer copies the source to the output unchanged.
		t = tf.newTransformer();

		// Transform
		t.transform(new DOMSource(doc), output);

		return sos.toString();
	}

	/**
	 * XSLT 1.0 stylesheet applied in importXML. On the root workflow element it adds template
	 * false, priority 0 and date-estimation-enabled true where absent, and replaces any class
	 * child with a fixed workflow class. On each task directly under the root, it adds an Owner
	 * attribute valued with $user-handle when no attribute is named Owner. Tasks nested inside a
	 * task are copied as they are. The resource and task-class rewrites apply only to a properties
	 * element directly under the root.
	 */
	static final String stampResource = 
		"<?xml version='1.0'?>\n" +
		"<xsl:transform xmlns:xsl='http://www.w3.org/1999/XSL/Transform' version='1.0'>\n" +
		"<xsl:param name='user-handle' select=\"'user-handle'\" />\n" +
		"<xsl:output method='xml' indent='yes'/>\n" +
		"<xsl:template match='workflow'>\n" +
		"<xsl:element name='{name()}'>\n" +
		"<xsl:if test='(not(template))' >\n" +
		"<template>false</template>\n" +
		"</xsl:if>\n" +
		"<xsl:if test='(not(priority))' >\n" +
		"<priority>0</priority>\n" +
		"</xsl:if>\n" +
		"<xsl:if test='(not(date-estimation-enabled))' >\n" +
		"<date-estimation-enabled>true</date-estimation-enabled>\n" +
		"</xsl:if>\n" +
		"<xsl:copy-of select='@*' />      \n" +
		"<xsl:apply-templates mode='workflow-mode' />\n" +
		"</xsl:element>\n" +
		"</xsl:template>\n" +
		"<xsl:template match='task' mode='workflow-mode' >\n" +
		"<xsl:element name='{name()}'>\n" +
		"<xsl:if test='not(attributes)' ><attributes>\n" +
		"<attribute>\n" +
		"<name>Owner</name>\n" +
		"<type>java.lang.String</type>\n" +
		"<value><xsl:value-of select='$user-handle' /></value>\n" +
		"<shared>false</shared>\n" +
		"</attribute>\n" +
		"</attributes>\n" +
		"</xsl:if><xsl:copy-of select='@*' />      \n" +
		"<xsl:apply-templates mode='task-mode' />\n" +
		"</xsl:element>\n" +
		"</xsl:template>\n" +
		"<xsl:template match='properties' mode='workflow-mode'>\n" +
		"<xsl:element name='{name()}'>\n" +
		"<xsl:copy-of select='@*' />      \n" +
		"<xsl:apply-templates mode='properties-mode' />\n" +
		"<xsl:if test='(not(class))' >\n" +
		"<class>com.cymelia.docushare.workflow.drala.DralaAsynchronousTask</class>\n" +
		"</xsl:if>\n" +
		"<xsl:if test='(not(template))' >\n" +
		"<template>false</template>\n" +
		"</xsl:if>\n" +
		"</xsl:element>\n" +
		"</xsl:template>\n" +
		"<xsl:template match='class' mode='workflow-mode'>\n" +
		"<class>com.cymelia.docushare.workflow.drala.RoutingWorkflow</class>\n" +
		"</xsl:template>\n" +
		"<xsl:template match='attributes' mode='task-mode' >\n" +
		"<xsl:element name='{name()}'>\n" +
		"<xsl:copy-of select='@*' />      \n" +
		"<xsl:apply-templates mode='workflow-mode' />\n" +
		"<xsl:if test='not(attribute/name=\"Owner\")' >\n" +
		"<attribute>\n" +
		"<name>Owner</name>\n" +
		"<type>java.lang.String</type>\n" +
		"<value><xsl:value-of select='$user-handle' /></value>\n" +
		"<shared>false</shared>\n" +
		"</attribute>\n" +
		"</xsl:if>\n" +
		"</xsl:element>\n" +
		"</xsl:template>\n" +
		"<xsl:template match='attribute' mode='task-mode' >\n" +
		"<xsl:element name='{name()}'>\n" +
		"<xsl:copy-of select='@*' />      \n" +
		"<xsl:apply-templates mode='workflow-mode' />\n" +
		"</xsl:element>\n" +
		"</xsl:template>\n" +
		"<xsl:template match='value' mode='task-mode'>\n" +
		"<xsl:choose>\n" +
		"<xsl:when test=\"../name='Owner'\">\n" +
		"<value><xsl:value-of select='$user-handle' /></value>\n" +
		"</xsl:when>\n" +
		"<xsl:otherwise>\n" +
		"<xsl:copy-of select='.' />\n" +
		"</xsl:otherwise>\n" +
		"</xsl:choose>\n" +
		"<xsl:if test='not(shared)' >\n" +
		"<shared>false</shared>\n" +
		"</xsl:if>\n" +
		"</xsl:template>\n" +
		"<xsl:template match='resource' mode='properties-mode'>\n" +
		"<xsl:element name='{name()}'><xsl:value-of select='$user-handle'/></xsl:element>\n" +
		"</xsl:template>\n" +
		"<xsl:template match='class' mode='properties-mode'>\n" +
		"<xsl:choose>\n" +
		"<xsl:when test=\".='com.zalbetra.workflow.DefaultSynchronousTask'\">\n" +
		"<class>com.cymelia.docushare.workflow.drala.DralaSynchronousTask</class>\n" +
		"</xsl:when>\n" +
		"<xsl:otherwise>\n" +
		"<xsl:copy-of select='.' />\n" +
		"</xsl:otherwise>\n" +
		"</xsl:choose>\n" +
		"</xsl:template>\n" +
		"<xsl:template match='*|@*' mode='workflow-mode'>\n" +
		"<xsl:copy-of select='.' />\n" +
		"</xsl:template>\n" +
		"<xsl:template match='*|@*' mode='task-mode'>\n" +
		"<xsl:copy-of select='.' />\n" +
		"</xsl:template>\n" +
		"<xsl:template match='*|@*' mode='properties-mode'>\n" +
		"<xsl:copy-of select='.' />\n" +
		"</xsl:template>\n" +
		"<xsl:template match='*|@*|text()'>\n" +
		"<xsl:copy-of select='.' />\n" +
		"</xsl:template>\n" +
		"</xsl:transform>\n";
}
