package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;

import java.text.Collator;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.PropDescComparator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class RestfulUtil {

    static final String         ACL_TRACKING_OPERATION = "acl";

    static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    DSSession dssession = null;
    
    /**
     * Creates a utility bound to the given session.
     */
    public RestfulUtil(DSSession dsSession) {
        this.dssession = dsSession;
    }
    
    
    /**
     * Builds an "operations" document listing the access operations for one class, or for all
     * classes when classname is null. The first entry is always the "all" pseudo-operation, and
     * the rest follow in the locale's collation order of their labels. When the session returns no
     * operations, the root is left empty and carries no "all" entry.
     */
    public Document getHistoryOperations(String classname) throws DSWebException, DSException {
        Element root = createElement("operations");
        Document document = new Document(root);
        Locale locale = dssession.getLocale();
        int[]  operations = null;
        if (classname != null) {
            operations = dssession.getAccessOpsFromClass(new String[]{classname});
        } else {
            operations = dssession.getAccessOpsFromClass(null);
        }
        if (operations != null) {
            // Keys are labels compared with the session locale's Collator, so output order follows
            // that language's sort rules. Two operations with the same label collapse into one
            // entry, and the later id wins.
            TreeMap labelMap = new TreeMap(Collator.getInstance(locale));
            // aclOps is a lazily built static cache shared by all instances. The check-then-assign
            // is not synchronized, so two threads may both build it; the contents are identical
            // either way.
            if (aclOps == null) {
                int[] acl = DSSession.accessOpChangeACL;
                aclOps = new HashSet();
                for (int k = 0; k < acl.length; k++) {
                    // Ids are stored as strings so they can be compared with operationAsString
                    // below.
                    aclOps.add(Integer.toString(acl[k]));
                }
            }
            boolean addedACL = false;
            for (int i = 0; i < operations.length; i++) {
                // operations are sorted by label through the collator-ordered map
                try {
                    String label = null;
                    String operationAsString = Integer.toString(operations[i]);
                    // All change-ACL operations are folded into a single "acl" entry that uses one
                    // localized label, and only the first one seen adds it. userRequestedOp
                    // expands "acl" back into DSSession.accessOpChangeACL.
                    if (aclOps.contains(operationAsString)) {
                        if (!addedACL) {
                            // we add the "acl" operation in place of all of the aclOps, 
                            label = MessageDB.get("changeAccessList", locale);
                            labelMap.put(label, ACL_TRACKING_OPERATION);
                            addedACL = true;
                        }
                    } else {
                        label = dssession.getAccessOpLabel(operations[i], locale);
                        labelMap.put(label, operationAsString);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
            
            String label = MessageDB.get("all", locale);
            String op = "all";
            Element operation = new Element("operation");
            operation.addContent(new Element("id").addContent(op));
            operation.addContent(new Element("label").addContent(label));
            root.addContent(operation);
            
            Iterator iter = labelMap.keySet().iterator();
            while( iter.hasNext()) {
                label  = (String)iter.next();
                op = (String)labelMap.get(label);
                operation = new Element("operation");
                operation.addContent(new Element("id").addContent(op));
                operation.addContent(new Element("label").addContent(label));
                root.addContent(operation);
            }
        }
        return document;
    }

    /**
     * Appends a "properties" element to root, listing dsClass's property names and labels sorted
     * by label. Recognized args are "exclude" (a single name or a Set of names), "invisible",
     * "readonly" and "searchable". The "password" property is never listed.
     */
    public void getDSPropProperties(Map args, Element root, DSClass dsClass, String targetHandle) throws DSException {
        Set exclude = null; // set for which args property you DO NOT WANT returned
        {
            Object ex = args.get("exclude");
            if (ex != null) {
                if (ex instanceof Set) {
                    exclude = (Set) ex;
                } else {
                    exclude = new HashSet();
                    exclude.add(ex);
                }
            } else {
                exclude = new HashSet();
            }
        }
        // Only the exact string "false" turns these off; any other value, including null, leaves
        // them on. Only the exact string "true" turns searchable on.
        boolean invisible = !"false".equals(args.get("invisible")); // default to true
        boolean readOnly = !"false".equals(args.get("readonly")); // default to true
        boolean searchable = "true".equals(args.get("searchable")); // default to false
        
        Element propertiesElement = new Element("properties");
        
        if (targetHandle != null) {
            // If there is a targetHandle then the classname is valid.
            // If the classname was specified then don't include the attributes.
            // Otherwise the classname is the class of the target.
            propertiesElement.setAttribute("classname", dsClass.getName());

            String classname = (String)args.get("classname");
            // The handle attribute is written only when the caller did not name the class, meaning
            // the class was taken from the target object.
            if (classname == null) {
                    propertiesElement.setAttribute("handle", targetHandle);
            }
        }
        
        Locale locale = dssession.getLocale(); // return properties and property labels in this locale
        DSPropDesc[] propDesc = dsClass.getPropDescs();
        
        // Sort output by property label.
        Arrays.sort(propDesc, new PropDescComparator(dssession, locale));
        
        for (int j = 0; j < propDesc.length; j++) {
            // readOnly and invisible widen the result when true, while searchable narrows it. With
            // the defaults, every property except password and the excluded names is listed.
            if ((readOnly || !propDesc[j].isReadOnly())
                    && (invisible || propDesc[j].isVisible())
                    && (!searchable || propDesc[j].isSearchable())
                    && !propDesc[j].getName().equals("password")
                    && !exclude.contains(propDesc[j].getName())) {
                Element element = new Element("property");
                
                Element label = new Element("label");
                
                // if the label cannot be retrieved (error code 27),
                // use the property name instead
                try {
                    label.addContent(propDesc[j].getPropLabel(locale));
                } catch (DSException dse) {
                    // Don't allow the exception to stop generation.
                    if (dse.errorCode == 27){
                        label.addContent(propDesc[j].getName());
                    }else{
                        // Any error code other than 27 aborts the listing, and nothing is appended
                        // to root.
                        throw dse;
                    }
                }
                
                element.addContent(label);
                element.setAttribute("name", propDesc[j].getName());
                propertiesElement.addContent(element);
                propertiesElement.addContent("\n"); // this is just to aid debugging
            }
        }
        root.addContent(propertiesElement);
        root.addContent("\n"); // this is just to aid debugging
    }

    /**
     * userRequestedOp
     * this function return int[] of access operations
     * 
     * @param args
     * @return int[]
     * 
     */    
    public int[] userRequestedOp(Map args) throws DSException {
        String operationStr = (String)args.get("operation");
        int[] ops = null;
        if (operationStr != null) {
            if (operationStr.equals(ACL_TRACKING_OPERATION)) {
                // This returns the shared static array itself, so a caller writing into the result
                // would change it for everyone.
                ops = DSSession.accessOpChangeACL;
                
            } else if (operationStr.equalsIgnoreCase("all") || operationStr.length() <= 0) {
                ops = null; // all
            } else {
                try {
                    String[] opString = operationStr.split("\\s*,\\s*");
                    ops = new int[opString.length];
                    for (int i = 0; i < opString.length; i++) {
                        ops[i] = Integer.parseInt(opString[i]);
                    }
                } catch (Exception e) {
                    // log the error and set ops to null for all operations
                    mLogger.error("I'm getting this exception: " + e.getClass().getName() + " in the getAccessTrackingIterator in VDFObjectImpl, with this message: "
                        + e.getMessage());
                    ops = null;
                }
            }
        }
        return ops;
    }
    
    
    
    /**
     * Holds the string forms of DSSession.accessOpChangeACL and is filled on first use by
     * getHistoryOperations.
     */
    private static Set aclOps = null;
    


    /**
     * Add namespace declarations to the root element of a new XML response
     * @param root the XML document root element
     */
    protected void addNamespaceDeclarations(Element root) {
        // declare xsi namespace
        root.addNamespaceDeclaration(Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
    }
    /**
     * Create a new XML root element with default and xsi namespace declarations
     * @param nodeName the name of the element to create
     * @return the new element
     */
    private Element createElement(String nodeName) {
        // The root is created with no namespace and also declares xsi, for responses that use xsi
        // attributes.
        Element root = new Element(nodeName);
        // declare default namespace
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        // declare xsi namespace
        addNamespaceDeclarations(root);
        return root;
    }

    
    
}
