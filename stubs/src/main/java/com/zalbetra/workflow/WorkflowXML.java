/*
 * Part of the stand-in for the zalbetra workflow engine (outside code that no registry serves); a
 * helper class of the stand-in, not named by the project's code.
 */
package com.zalbetra.workflow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Writes and reads workflows as XML. A workflow element holds class, template, priority, uid,
 * version and unique key, then its root task; a task element holds properties (id, name, class,
 * template, x- and y-location, resource, predecessors, links to other tasks), attributes (name,
 * type, value, shared) and its child tasks. Values of types other than strings, numbers, booleans and dates are
 * written serialized in Base64.
 */
final class WorkflowXML {

    private WorkflowXML() {
    }

    static String write(Workflow wf) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("workflow");
            doc.appendChild(root);
            text(doc, root, "class", wf.getClass().getName());
            text(doc, root, "template", String.valueOf(wf.isTemplate()));
            text(doc, root, "priority", String.valueOf(wf.getPriority()));
            if (wf.getTemplateUID() != null) text(doc, root, "uid", wf.getTemplateUID());
            text(doc, root, "version", wf.getVersion());
            if (wf.getUniqueKey() != null) text(doc, root, "unique-key", wf.getUniqueKey());
            Element wattrs = doc.createElement("workflow-attributes");
            root.appendChild(wattrs);
            writeAttributes(doc, wattrs, wf.attributes(), true);
            writeTask(doc, root, wf.getRootTask());
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception ex) {
            throw new WorkflowRuntimeException("Cannot export workflow " + wf.getId(), ex);
        }
    }

    private static void writeTask(Document doc, Element parent, Task t) {
        Element task = doc.createElement("task");
        parent.appendChild(task);
        Element props = doc.createElement("properties");
        task.appendChild(props);
        text(doc, props, "id", String.valueOf(t.getId()));
        text(doc, props, "name", t.getName());
        text(doc, props, "class", t.getClass().getName());
        text(doc, props, "template", String.valueOf(t.isTemplate()));
        text(doc, props, "x-location", String.valueOf(t.getLocation().x));
        text(doc, props, "y-location", String.valueOf(t.getLocation().y));
        if (t.getResource() != null) text(doc, props, "resource", t.getResource().getId());
        for (Integer p : t.predecessorIds()) text(doc, props, "predecessor", String.valueOf(p));
        for (Map.Entry<String, Integer> link : t.links().entrySet()) {
            Element e = doc.createElement("link");
            e.setAttribute("name", link.getKey());
            e.setTextContent(String.valueOf(link.getValue()));
            props.appendChild(e);
        }
        Element attrs = doc.createElement("attributes");
        task.appendChild(attrs);
        writeAttributes(doc, attrs, t.attributes(), false);
        for (Integer child : t.childIds()) {
            Task c = WorkflowManager.getTask(child);
            if (c != null) writeTask(doc, task, c);
        }
    }

    private static void writeAttributes(Document doc, Element attrs, Attributes a, boolean shared) {
        for (String name : a.names()) {
            Element attr = doc.createElement("attribute");
            attrs.appendChild(attr);
            text(doc, attr, "name", name);
            Object value = a.get(name);
            String type = a.type(name);
            if (value != null && !isPlain(value)) type = "base64:" + type;
            text(doc, attr, "type", type);
            text(doc, attr, "value", encode(value));
            text(doc, attr, "shared", String.valueOf(shared));
        }
    }

    private static void text(Document doc, Element parent, String name, String value) {
        Element e = doc.createElement(name);
        e.setTextContent(value == null ? "" : value);
        parent.appendChild(e);
    }

    private static boolean isPlain(Object v) {
        return v instanceof String || v instanceof Integer || v instanceof Long || v instanceof Boolean
            || v instanceof Float || v instanceof Double || v instanceof Date;
    }

    private static String encode(Object v) {
        if (v == null) return "";
        if (v instanceof Date) return String.valueOf(((Date) v).getTime());
        if (isPlain(v)) return v.toString();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(v);
            out.close();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (Exception ex) {
            throw new WorkflowRuntimeException("Cannot write attribute value " + v, ex);
        }
    }

    private static Object decode(String type, String text) {
        if (type == null || type.length() == 0) type = "java.lang.String";
        try {
            if (type.startsWith("base64:")) {
                if (text.length() == 0) return null;
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
                return in.readObject();
            }
            if (type.equals("java.lang.Integer")) return Integer.valueOf(text.trim());
            if (type.equals("java.lang.Long")) return Long.valueOf(text.trim());
            if (type.equals("java.lang.Boolean")) return Boolean.valueOf(text.trim());
            if (type.equals("java.lang.Float")) return Float.valueOf(text.trim());
            if (type.equals("java.lang.Double")) return Double.valueOf(text.trim());
            if (type.equals("java.util.Date")) return text.trim().length() == 0 ? null : new Date(Long.parseLong(text.trim()));
            return text;
        } catch (Exception ex) {
            throw new WorkflowRuntimeException("Cannot read attribute value of type " + type, ex);
        }
    }

    // ---- reading

    static Workflow read(String xml) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (ParserConfigurationException ex) {
            throw new WorkflowRuntimeException("Cannot parse workflow XML", ex);
        } catch (SAXException ex) {
            throw new IOException("Cannot parse workflow XML", ex);
        }
        Element rootTask = child(root, "task");
        if (rootTask == null) throw new WorkflowRuntimeException("The workflow XML has no task");
        int id = WorkflowManager.newId();
        Class workflowType = null;
        String workflowClass = childText(root, "class");
        if (workflowClass != null && workflowClass.trim().length() > 0) {
            try {
                workflowType = Class.forName(workflowClass.trim());
            } catch (ClassNotFoundException ex) {
                throw new WorkflowRuntimeException("Unknown workflow class " + workflowClass, ex);
            }
        }
        Workflow wf = WorkflowManager.newWorkflow(workflowType, id);
        wf.setTemplate(Boolean.valueOf(childText(root, "template")).booleanValue());
        String priority = childText(root, "priority");
        if (priority != null && priority.trim().length() > 0) wf.setPriority(Integer.parseInt(priority.trim()));
        wf.setTemplateUID(childText(root, "uid"));
        if (childText(root, "version") != null) wf.setVersion(childText(root, "version"));
        wf.setUniqueKey(childText(root, "unique-key"));
        Element wattrs = child(root, "workflow-attributes");
        if (wattrs != null) readAttributes(wattrs, wf.attributes());
        WorkflowManager.register(wf);
        Map<String, Integer> newIds = new HashMap<String, Integer>();
        List<Object[]> links = new ArrayList<Object[]>();
        readTask(rootTask, id, id, 0, wf, newIds, links);
        for (Object[] link : links) {
            Integer p = newIds.get(link[1]);
            if (p == null) continue;
            if (link.length == 2) ((Task) link[0]).predecessorIds().add(p);
            else ((Task) link[0]).links().put((String) link[2], p);
        }
        if (wf.getTemplateUID() == null && wf.isTemplate()) wf.setTemplateUID(wf.getName());
        return wf;
    }

    private static void readTask(Element e, int workflowId, int id, int parentId, Workflow wf,
                                 Map<String, Integer> newIds, List<Object[]> links) {
        Element props = child(e, "properties");
        String name = props == null ? "" : childText(props, "name");
        String className = props == null ? null : childText(props, "class");
        Class type = SynchronousTask.class;
        if (className != null && className.trim().length() > 0) {
            try {
                type = Class.forName(className.trim());
            } catch (ClassNotFoundException ex) {
                throw new WorkflowRuntimeException("Unknown task class " + className, ex);
            }
        }
        Task t = WorkflowManager.newTask(type, workflowId, id, name);
        t.setParentId(parentId);
        t.setScopedId(wf.taskList().size());
        if (props != null) {
            String oldId = childText(props, "id");
            if (oldId == null) oldId = childText(props, "number");
            if (oldId == null) oldId = childText(props, "scoped-id");
            if (oldId != null) newIds.put(oldId.trim(), id);
            String x = childText(props, "x-location");
            String y = childText(props, "y-location");
            if (x != null && y != null && x.trim().length() > 0 && y.trim().length() > 0) {
                t.setLocation((int) Double.parseDouble(x.trim()), (int) Double.parseDouble(y.trim()));
            }
            String resource = childText(props, "resource");
            if (resource != null && resource.trim().length() > 0) t.setResource(new Resource(resource.trim()));
            for (Node n = props.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getNodeName().equals("predecessor")) {
                    links.add(new Object[] { t, n.getTextContent().trim() });
                } else if (n instanceof Element && n.getNodeName().equals("link")) {
                    links.add(new Object[] { t, n.getTextContent().trim(), ((Element) n).getAttribute("name") });
                }
            }
        }
        Element attrs = child(e, "attributes");
        WorkflowManager.register(t);
        if (parentId != 0) WorkflowManager.getTask(parentId).childIds().add(id);
        if (attrs != null) {
            for (Node n = attrs.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element) || !n.getNodeName().equals("attribute")) continue;
                Element a = (Element) n;
                boolean shared = Boolean.valueOf(childText(a, "shared")).booleanValue();
                String type2 = childText(a, "type");
                Object value = decode(type2, childText(a, "value") == null ? "" : childText(a, "value"));
                String declared = type2 != null && type2.startsWith("base64:") ? type2.substring(7) : type2;
                (shared ? wf.attributes() : t.attributes()).store(childText(a, "name"), value, declared);
            }
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals("task")) {
                readTask((Element) n, workflowId, WorkflowManager.newId(), id, wf, newIds, links);
            }
        }
        t.initialized();
    }

    private static void readAttributes(Element attrs, Attributes into) {
        for (Node n = attrs.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !n.getNodeName().equals("attribute")) continue;
            Element a = (Element) n;
            String type = childText(a, "type");
            Object value = decode(type, childText(a, "value") == null ? "" : childText(a, "value"));
            into.store(childText(a, "name"), value, type != null && type.startsWith("base64:") ? type.substring(7) : type);
        }
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) return (Element) n;
        }
        return null;
    }

    private static String childText(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }
}
