package com.cymelia.docushare.amber.jmx.menu;

import com.cymelia.docushare.amber.util.XMLBaseDatastore;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Menu nodes for the DocuShare admin menu read thru static XML.
 */
public class XMLMenuNodeDatastoreImpl extends XMLBaseDatastore
	implements IMenuNodeDatastore
{

    private static final String MENUNODE = "MenuNode";
    private static final String ID = "Id";
    private static final String TEXTKEY = "TextKey";
    private static final String PARENT = "Parent";
    private static final String CATEGORY = "Category";
    private static final String LINK = "Link";
    private static final String POSITION = "Position";
    private static final String LEAVE = "leave";
    private static final String LICENSE = "License";
    
	/**
	 * Creates menu nodes from XML datastore
	 * @return list of menu nodes
	 */
	public ArrayList<MenuNode> createMenuNodes() throws Exception {
        // Nodes from the base file come first, then plugin nodes, preserving file order within
        // each.
        ArrayList<MenuNode> menuNodes = new ArrayList<MenuNode>();

        // get the xml from the file
        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");

        //This list will contain entries which contain the menu id, expand Key and path i.e. 197000:admin_menu_root_text:0
        // as key. This will help to avoid duplicated menu entery due to any interference by the plugins 
        ArrayList<String> nodeExist = new ArrayList<String>();
       
        //load the base XML file first
        String filename = DSUtil.getConfigLocation("AdministrationMenu.xml");
        // Failure to read the base file propagates to the caller; the stream is not closed here.
        Document document = builder.build(new FileInputStream(filename));
        
        // nodeExist is shared across both files so a plugin entry repeating a base entry is
        // dropped.
        menuNodes = jdomToMenuNodes(document,menuNodes,nodeExist);
        
        //now try to inject any extra values contained in the AdministrationMenuPlugin XML file
        try{
	        // The plugin file is optional; any read or parse failure keeps the base nodes
	        // unchanged.
	        filename = DSUtil.getConfigLocation("AdministrationMenuPlugin.xml");
	        document = builder.build(new FileInputStream(filename));
	
	        
	        menuNodes = jdomToMenuNodes(document,menuNodes,nodeExist);
        }
        catch(Exception e){
	        // Don't warn--we have no idea if the file is there
	    }

        return menuNodes;
    }

    /**
     * Appends to and returns the same menuNodes list; every root child is treated as a MenuNode
     * element.
     */
    private ArrayList<MenuNode> jdomToMenuNodes(Document document, ArrayList<MenuNode> menuNodes, ArrayList<String> nodeExist) throws Exception{
        Element root = document.getRootElement();
        Iterator iter = root.getChildren().iterator();

        // loop thru all the nodes and build the objects
        while (iter.hasNext()) {
            Element menuNode = (Element) iter.next();
            
            MenuNode node = new MenuNode();
            String id = menuNode.getChildText(ID);
            String textKey = menuNode.getChildText(TEXTKEY);
            String parent = menuNode.getChildText(PARENT);
            String category = menuNode.getChildText(CATEGORY);
            String link = menuNode.getChildText(LINK);
            Element linkElement = menuNode.getChild(LINK);
            String leaveAdminUI = null;
            if (linkElement != null) {
                leaveAdminUI = linkElement.getAttributeValue(LEAVE);
            }
            String position = menuNode.getChildText(POSITION);
            String license = menuNode.getChildText(LICENSE);

            //logic to less tolerantly avoid adding duplicated ID/TextKey/Parent to menuNode
            String key = id + ":" + textKey + ":" + parent;
            if (! nodeExist.contains(key) ){
            	nodeExist.add(key);
            }else{
            	System.out.println("jdomToMenuNodes() skipped duplicate Admin Menu node: " + key);
            	continue;
            }
            
            node.setId(id);
            node.setTextKey(textKey);
            node.setParentId(parent);
            node.setCategory(category);
            // An empty Link becomes the string "null"; a missing Link element makes link null and
            // throws here.
            node.setLink(link.equals("")?"null":link);
            if (license == null || license.trim().isEmpty()) {
                license = "";
            }
            node.setLicense(license);
            if (position == null || position.trim().isEmpty()) {
                // Missing or blank Position sorts the node last; non-numeric text throws
                // NumberFormatException.
                position = "100"; //bottom is default
            }
            node.setLevel(Integer.parseInt(position));
            
            if(leaveAdminUI != null && leaveAdminUI.length() > 0){
                node.setLinkLeave(leaveAdminUI);
            }

            menuNodes.add(node);
        }
        
        return menuNodes;
	}
    
    /**
	 * Saves the menu nodes
	 * @param menuNodes ArrayList containing MenuNode objects
	 * @throws Exception
	 */
	public void saveMenuNodes(ArrayList menuNodes) throws Exception {
        //get the datastore root directory and name of file
        String filename = DSUtil.getConfigLocation("AdministrationMenu.xml");
        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
        Document document = builder.build(new FileInputStream(filename));

        //load a hash set for fast retrieval
        HashSet saveMenuNodes = new HashSet();
        for(int x=0; x<menuNodes.size(); x++){
            MenuNode node = (MenuNode)menuNodes.get(x);
            // Keys match the category+parent+id concatenation used below, so both must stay in the
            // same order.
            saveMenuNodes.add(node.getKey());
        }

        Element root = document.getRootElement();
        Iterator iter = root.getChildren().iterator();
        
        //remove all nodes that are not on the list
        Element menuNode;
        HashMap existingMenuNodes = new HashMap();
        while (iter.hasNext()){
            menuNode = (Element)iter.next();
            String category = menuNode.getChildText(CATEGORY);
            String parent = menuNode.getChildText(PARENT);
            String id = menuNode.getChildText(ID);
            menuNode.getChildText(TEXTKEY);

            String key = category + parent + id;
            if (!saveMenuNodes.contains(key)){
                // Removal goes through the iterator so the live child list is not modified during
                // iteration.
                iter.remove();
            }
            else{
                existingMenuNodes.put(key, menuNode);
            }
        }

        //add nodes to the XML doc thats not already there
        Element newNode;
        for (int x=0; x<menuNodes.size(); x++){
            MenuNode checkNode = (MenuNode)menuNodes.get(x);

            // Nodes whose key already exists in the file are left untouched, so changed fields on
            // them are not written.
            if (!existingMenuNodes.containsKey(checkNode.getKey())){
                //add to XML doc
                newNode = new Element("MenuNode");
                Element id = new Element(ID);
                Element textKey = new Element(TEXTKEY);
                Element parent = new Element(PARENT);
                Element category = new Element(CATEGORY);
                Element link = new Element(LINK);
                Element position = new Element(POSITION);
                Element license = new Element(LICENSE);

                id.setText(checkNode.getId());
                textKey.setText(checkNode.getTextKey());
                parent.setText(checkNode.getParentId());
                category.setText(checkNode.getCategory());
                // A null link or license gives an empty element, which the output format writes as
                // an open and close tag pair.
                link.setText(checkNode.getLink());
                position.setText(Integer.toString(checkNode.getLevel()));
                license.setText(checkNode.getLicense());

                newNode.addContent(id);
                newNode.addContent(textKey);
                newNode.addContent(parent);
                newNode.addContent(category);
                newNode.addContent(link);
                newNode.addContent(position);
                newNode.addContent(license);

                root.addContent(newNode);
            }
        }

        File originalFile = new File(filename);
        XMLOutputter fmt = new XMLOutputter();
        fmt.setFormat(
	        Format.getCompactFormat().
	        setLineSeparator(System.getProperty("line.separator")).
	        setExpandEmptyElements(true)
        );
        // The file is overwritten in place; if output fails the writer is not closed and the file
        // may be truncated.
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(originalFile), "UTF-8");
        fmt.output(document, writer);
        writer.flush();
        writer.close();
    }    
}
