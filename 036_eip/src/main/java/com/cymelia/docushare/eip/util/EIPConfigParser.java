/*
 * Keeps one XML configuration file in memory as a static JDOM Document and offers static lookups
 * and edits on it. The file holds a tree of nested button elements with metadata, subCollection
 * and icon children, plus DBAgent, MenuAgent, DependentMenuProfile, EmailConfig, ServerConfig,
 * Oauth and log-setting blocks. Each method builds an XPath string from its arguments, with values
 * placed inside single quotes, then selects nodes in doc and reads or changes attributes and child
 * elements. init must run first to set the path and parse the file. Every change is saved through
 * writeFile, which rewrites the whole file and parses it again, so doc is a new tree after each
 * save. Methods that call writeFile directly are declared synchronized on the class, and several
 * share a menu string of "value:label" entries joined by "||".
 */
package com.cymelia.docushare.eip.util;

import com.cymelia.docushare.eip.servlets.DSData;
import com.cymelia.docushare.eip.servlets.EIPConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class EIPConfigParser {
    /**
     * Path given to the last init call; writeFile writes back to this same path and re-reads it.
     */
    private static String xmlPath = null;
    /**
     * Tree that every query runs against. It is null until init succeeds and is replaced by a
     * freshly parsed object each time init runs, including after every writeFile.
     */
    private static Document doc = null;

	/**
	 * Parses the file with SAXBuilder and swaps the result into doc. xmlPath is assigned before
	 * parsing, so a failed init still changes where later writes go. A missing file or malformed
	 * XML surfaces as an EIPException wrapping the original exception.
	 */
	public static void init(String path) {
        xmlPath = path;
		try {
			File url = new File(xmlPath);
			FileInputStream in = new FileInputStream(url);
			SAXBuilder parser = new SAXBuilder();
			doc = parser.build(in);
			in.close();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Looks up metadata children with a given name under the button with a given buttonId. If
	 * several match, the loop keeps overwriting value, so the last match in document order wins.
	 * Returns null when nothing matches or the attribute is absent.
	 */
	public static String getMetadataAttrValue(String buttonId, String name, String attr) {
		String value = null;

		try {
			String xpath = "//button[@buttonId='" + buttonId + "']/metadata[@name='" + name + "']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();

			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				value = elem.getAttributeValue(attr);
			}
			return value;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

    /**
     * Runs the three-argument update for every button whose documentType attribute equals docType.
     * This method is not synchronized itself, so each button is updated under its own lock. The
     * button list comes from the tree as it was before the loop; only the buttonId strings are
     * read from it, and each inner call re-queries the current doc.
     */
    public static void updateMetaDataField(DSData dsData, String docType) {
        try {
            String xpath = "//button[@documentType='" + docType + "']";
            XPath root = XPath.newInstance(xpath);
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();

            while (iter.hasNext()) {
                Element elem = (Element) iter.next();
                String buttonId = elem.getAttributeValue("buttonId");
                updateMetaDataField(dsData, docType, buttonId);
            }
        } catch (Exception e) {
            throw new EIPException(e);
        }
    }

	/**
	 * Brings one button's metadata children into line with the required and optional property
	 * lists that DSData gives for the document type. Pass one forces each required property to
	 * require="true", or adds it as hidden metadata. Pass two refreshes menus of optional ones
	 * that are present; optional properties that are absent are not added. Pass three demotes or
	 * deletes require="true" entries. Pass four deletes require="false" entries that are not
	 * optional. Returns without changes when docType is null or empty, or when no button has that
	 * id.
	 */
	public synchronized static void updateMetaDataField(DSData dsData, String docType, String buttonId) {
		boolean found = false;
		if (docType == null || docType.isEmpty())
			return;
		try {
			String xpath = "//button[@buttonId='" + buttonId + "']";
            XPath root = XPath.newInstance(xpath);
            if (root.selectNodes(doc).isEmpty()) {
            	return;
            }
			// Each map in both lists carries the property name under "value" and its menu string
			// under "menu"; the menu string is handed to cleanupModifiedMenu.
			ArrayList<Map<String, String>> docRequiredProps = dsData.getDocumentRequiredProperties(docType);
			ArrayList<Map<String, String>> docProps = dsData.getDocumentProperties(docType);
            for (int i = 0; i < docRequiredProps.size(); i++) {
            	// found is reset for each required property, so it only reports whether this
            	// property already has metadata on the button.
            	found = false;
            	String name = docRequiredProps.get(i).get("value");
            	String menu = docRequiredProps.get(i).get("menu");
            	xpath = "//button[@buttonId='" + buttonId + "']/metadata[@name='" + name + "']";
				root = XPath.newInstance(xpath);
				List listroot = root.selectNodes(doc);
				Iterator iter = listroot.iterator();
				// Only the first metadata with this name is considered; any duplicates are left as
				// they are.
				if (iter.hasNext()) {
					Element elem = (Element) iter.next();
					boolean isRequire = Boolean.parseBoolean(elem.getAttributeValue("require"));
					found = true;
					// The file is written only when the flag actually changes, so an already
					// required entry costs no save here.
					if (!isRequire) {
						elem.setAttribute("require", "true");
						writeFile();
					}
					cleanupModifiedMenu(elem, menu);
				}
				// No metadata exists for this required property, so a complete metadata element is
				// built. Every attribute the other methods read (menu, menuAgent,
				// dependentMenuProfile and the concat fields) gets a value, so later lookups never
				// find it missing.
				if (!found) {
					// Copied onto the element through a HashMap, so attribute order in the written
					// file follows hash order, not the order of the put calls.
					Map<Object, Object> meta = new HashMap<Object, Object>();
					meta.put("name", name);
					String defaultValue = dsData.getDocumentPropertyDefaultValue(docType, name);
					// Keeps the value attribute non-null: a property without a default is stored
					// as an empty value.
					if (defaultValue == null)
						defaultValue = "";
					meta.put("value", defaultValue);
					meta.put("type", "hidden");
					meta.put("require", "true");
					meta.put("menu", "");
					meta.put("metaConcat", "");
					meta.put("metaConcatType", "");
					meta.put("metaConcatValue", "");
					meta.put("metaConcatSeparator", "-");
					meta.put("menuAgent", "");
					meta.put("dependentMenuProfile", "");
					xpath = "//button[@buttonId='" + buttonId + "']";
					root = XPath.newInstance(xpath);
					// Cannot come up empty here, because the method already returned when no
					// button had this id.
					Element button = (Element) root.selectNodes(doc).iterator().next();
					Element metadata = new Element("metadata");
					Iterator it = meta.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry)it.next();
						String key = (String)entry.getKey();
						String value = (String)entry.getValue();
						metadata.setAttribute(key, value);
					}
					button.addContent(metadata);
					writeFile();
				}
            }

            // Optional properties are only touched when the button already has them, and then only
            // their menu is refreshed.
            for (int i = 0; i < docProps.size(); i++) {
            	String name = docProps.get(i).get("value");
            	String menu = docProps.get(i).get("menu");
            	xpath = "//button[@buttonId='" + buttonId + "']/metadata[@name='" + name + "']";
				root = XPath.newInstance(xpath);
				List listroot = root.selectNodes(doc);
				Iterator iter = listroot.iterator();
				if (iter.hasNext()) {
					Element elem = (Element) iter.next();
					cleanupModifiedMenu(elem, menu);
				}
            }

            // Names to delete are collected first and each element is looked up again by name
            // later. Deletion writes the file, which replaces doc, so elements from this query
            // would no longer belong to the current tree.
            ArrayList<String> deleteItems = new ArrayList<String>();
            xpath = "//button[@buttonId='" + buttonId + "']/metadata[@require='true']";
			root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				found = false;
				Element elem = (Element) iter.next();
				String configName = elem.getAttributeValue("name");
	            // A name in the required list keeps require="true" and is not deleted.
	            for (int i = 0; i < docRequiredProps.size(); i++) {
	            	String name = docRequiredProps.get(i).get("value");
	            	if (name.equals(configName)) {
	            		found = true;
	            		break;
	            	}
	            }
	            // A name in the optional list is demoted to require="false". This check runs after
	            // the required one, so a name that is in both lists still ends up demoted.
	            for (int i = 0; i < docProps.size(); i++) {
	            	String name = docProps.get(i).get("value");
	            	if (name.equals(configName)) {
	            		found = true;
	            		elem.setAttribute("require", "false");
	            		break;
	            	}
	            }
	            // Neither list knows this property, so it is scheduled for deletion. Example:
	            // required [A], optional [B], button has A and C both require="true"; A stays and
	            // C is queued.
	            if (!found) {
	            	deleteItems.add(configName);
	            }
			}
			// Saves the demotions before any deletion so the re-query below sees them in the
			// re-parsed tree.
			writeFile();
            for (int i = 0; i < deleteItems.size(); i++) {
				xpath = "//button[@buttonId='" + buttonId + "']/metadata[@name='" + deleteItems.get(i) + "']";
				root = XPath.newInstance(xpath);
				listroot = root.selectNodes(doc);
				// Takes the first metadata with the queued name in the current doc and detaches
				// it.
				Element elem = (Element) root.selectNodes(doc).iterator().next();
				elem.detach();
				// Removes the DBAgent column mappings for this property name in every agent, not
				// only the agent tied to this button, then saves.
				deleteColumnDBAgentWithDSProperty(deleteItems.get(i));
				writeFile();
				// Clears the type of any subCollection on this button that pointed at the deleted
				// property.
				updateSubCollections(buttonId, deleteItems.get(i));
			}
            deleteItems.clear();
            // Second cleanup over optional entries. Entries demoted in pass three are in the
            // optional list, so they survive. Example: optional [B], button has B and D with
            // require="false"; only D is deleted.
            xpath = "//button[@buttonId='" + buttonId + "']/metadata[@require='false']";
			root = XPath.newInstance(xpath);
			listroot = root.selectNodes(doc);
			iter = listroot.iterator();
			while (iter.hasNext()) {
				found = false;
				Element elem = (Element) iter.next();
				String configName = elem.getAttributeValue("name");
	            for (int i = 0; i < docProps.size(); i++) {
	            	String name = docProps.get(i).get("value");
	            	if (name.equals(configName)) {
	            		found = true;
	            		break;
	            	}
	            }
	            if (!found) {
	            	deleteItems.add(configName);
	            }
			}
            for (int i = 0; i < deleteItems.size(); i++) {
				xpath = "//button[@buttonId='" + buttonId + "']/metadata[@name='" + deleteItems.get(i) + "']";
				root = XPath.newInstance(xpath);
				listroot = root.selectNodes(doc);
				Element elem = (Element) root.selectNodes(doc).iterator().next();
				elem.detach();
				deleteColumnDBAgentWithDSProperty(deleteItems.get(i));
				writeFile();
				updateSubCollections(buttonId, deleteItems.get(i));
			}

		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Keeps a metadata element's stored menu in step with the current menu string. A missing menu
	 * attribute is created empty and saved, ignoring the menu argument. Otherwise a non-empty menu
	 * that differs from the stored one replaces it, and the stored value is cleared when it is no
	 * longer one of the menu's values. An empty menu argument never overwrites an existing menu.
	 */
	public synchronized static void cleanupModifiedMenu(Element elem, String menu) {
		if (elem.getAttributeValue("menu") == null) {
			elem.setAttribute("menu", "");
			writeFile();
		} else if (!menu.isEmpty() && !menu.equals(elem.getAttributeValue("menu"))) {
			boolean matched = false;
			String menuValue = elem.getAttributeValue("value");
			// Splits on runs of '|' characters, so "||" and "|" both separate entries and no empty
			// entry appears between adjacent bars.
			String []m = menu.split("[|]+");
	    	for (int j = 0; j < m.length; j++) {
	    		// Takes the text before the first ':' of each entry, so every entry must contain a
	    		// colon or substring throws. Example: menu "A:Alpha||B:Beta" with value "B" keeps
	    		// the value; value "C" is cleared.
	    		String s = m[j].substring(0, m[j].indexOf(":"));
	    		if (s.equals(menuValue)) {
	    			matched = true;
	    			break;
	    		}
	    	}
	    	if (!matched) {
	    		elem.setAttribute("value", "");
	    	}
			elem.setAttribute("menu", menu);
			writeFile();
		}
	}

	/**
	 * Normalizes every metadata element of one button and saves once at the end. Each element must
	 * carry require and type attributes, and the button must have a documentType attribute,
	 * because their values are compared without null checks.
	 */
	public synchronized static void setMetadataAttr(String buttonId) {
		try {
			String documentType = getButtonAttribute(buttonId, "documentType");
			String xpath = "//button[@buttonId='" + buttonId + "']/metadata";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				// The following "} if" lines start independent if statements, not else-if
				// branches, so every check below runs on every element.
				if (elem.getAttributeValue("require").equalsIgnoreCase("true") &&
						elem.getAttributeValue("type").equalsIgnoreCase("write")) {
					// A required field whose type is plain "write" is upgraded to "writerequired".
					elem.setAttribute("type", "writerequired");
				} if (elem.getAttribute("menuAgent") == null) {
					elem.setAttribute("menuAgent", "");
				} if (elem.getAttribute("dependentMenuProfile") == null) {
					elem.setAttribute("dependentMenuProfile", "");
				} if (elem.getAttribute("menu") == null) {
					elem.setAttribute("menu", "");
				}
				// Only for buttons with an empty documentType: metadata named "filename", in any
				// letter case, is renamed to "title".
				if (documentType.isEmpty()) {
					elem.getAttributeValue("name");
                    if (elem.getAttributeValue("name").equalsIgnoreCase("filename")) {
                        elem.setAttribute("name", "title");
                    }
				}
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Builds a detached MenuAgent element that lists, for each metadata of the button with a
	 * non-empty menuAgent attribute, an agent element named after it. The agent element holds the
	 * menu from getMenuValuesXML when the database returns values. doc is not modified. Each
	 * metadata must have a menuAgent attribute, which setMetadataAttr fills in with an empty
	 * value. Two metadata naming the same agent produce two agent elements and two database
	 * queries.
	 */
	public static String updateMenuAgentMetadata(String buttonId) {
		Element menuAgentRoot = new Element("MenuAgent");
		try {
			String xpath = "//button[@buttonId='" + buttonId + "']/metadata";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String menuAgent = elem.getAttributeValue("menuAgent");
				if (!menuAgent.isEmpty()) {
                    Element agentElem = new Element("agent");
                    agentElem.setAttribute("name", menuAgent);
                    Element e = getMenuValuesXML(menuAgent);
                    if (e != null) {
                        agentElem.addContent(e);
                    }
                    menuAgentRoot.addContent(agentElem);
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return new XMLOutputter().outputString(menuAgentRoot);
	}

    /**
     * Sets one attribute on every metadata with the given name under the button. The file is
     * written even when nothing matched.
     */
    public synchronized static void setMetadataAttrValue(String buttonId, String name, String attr, String value) {
    	try {
    		String xpath = "//button[@buttonId='" + buttonId + "']/metadata[@name='" + name + "']";
            XPath root = XPath.newInstance(xpath);
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            while (iter.hasNext()) {
                Element elem = (Element)iter.next();
                elem.setAttribute(attr, value);
            }
            writeFile();
    	} catch (Exception e) {
    		throw new EIPException(e);
    	}
    }

    /**
     * Detaches every metadata with this name from the button and saves. Unlike the deletions in
     * updateMetaDataField, it leaves DBAgent columns and subCollection types alone.
     */
    public synchronized static void deleteMetadata(String buttonId, String name) {
    	try {
    		String xpath = "//button[@buttonId='" + buttonId + "']/metadata[@name='" + name + "']";
            XPath root = XPath.newInstance(xpath);
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            while (iter.hasNext()) {
                Element elem = (Element)iter.next();
                elem.detach();
            }
            writeFile();
    	} catch (Exception e) {
    		throw new EIPException(e);
    	}
    }

	/**
	 * Creates a new button under a parent and saves. Here buttonId is the parent id: a value that
	 * parses to 0 or less puts the button directly under /EIPConfig, and a positive one nests it
	 * under the element carrying that buttonId. Example: "0" makes a top-level button, "7" a child
	 * of button 7. A non-numeric id or an unknown parent ends in EIPException. The new button's
	 * own buttonId must be among buttonAttr, whose keys and values must all be Strings because
	 * they are cast.
	 */
	public synchronized static void addButton(Map<Object, Object> buttonAttr, ArrayList<Map> metadataList,
			ArrayList<Map> subCollectionList, String buttonId) {
		try {
			String xpath = "/EIPConfig";
			if (Integer.parseInt(buttonId) > 0) {
				xpath = "//*[@buttonId='" + buttonId + "']";
			}
			XPath root = XPath.newInstance(xpath);
		    Element config = (Element) root.selectNodes(doc).iterator().next();
			Element button = new Element("button");
			Iterator it = buttonAttr.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				button.setAttribute(key, value);
			}
			// Metadata and subCollection children are appended in list order; a null list is
			// treated as empty.
			for (int i = 0; metadataList != null && i < metadataList.size(); i++) {
				Element metadata = new Element("metadata");
				Map meta = metadataList.get(i);
				Iterator it1 = meta.entrySet().iterator();
				while (it1.hasNext()) {
					Map.Entry entry = (Map.Entry)it1.next();
					String key = (String)entry.getKey();
					String value = (String)entry.getValue();
					metadata.setAttribute(key, value);
				}
				button.addContent(metadata);
			}
			for (int i = 0; subCollectionList != null && i < subCollectionList.size(); i++) {
				Element subCollection = new Element("subCollection");
				Map subColl = subCollectionList.get(i);
				Iterator it1 = subColl.entrySet().iterator();
				while (it1.hasNext()) {
					Map.Entry entry = (Map.Entry)it1.next();
					String key = (String)entry.getKey();
					String value = (String)entry.getValue();
					subCollection.setAttribute(key, value);
				}
				button.addContent(subCollection);
			}
			config.addContent(button);
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Updates the button whose buttonId matches, on any element name, and saves once. Attributes
	 * in buttonAttr are overwritten or added, never removed. A null metadataList keeps the
	 * existing metadata, while any non-null list, even an empty one, first removes all metadata
	 * and then adds the given entries. subCollectionList follows the same rule, so passing an
	 * empty list clears them.
	 */
	public synchronized static void editButton(Map<Object, Object> buttonAttr, ArrayList<Map> metadataList,
			ArrayList<Map> subCollectionList, String buttonId) {
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']";
			XPath root = XPath.newInstance(xpath);
			Element button = (Element) root.selectNodes(doc).iterator().next();
			Iterator it = buttonAttr.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				button.setAttribute(key, value);
			}
			if (metadataList != null) {
				// removeMetaData does not save; the writeFile at the end of this method covers
				// both the removal and the additions.
				removeMetaData(buttonId);
				for (int i = 0; metadataList != null && i < metadataList.size(); i++) {
					Element metadata = new Element("metadata");
					Map meta = metadataList.get(i);
					Iterator it1 = meta.entrySet().iterator();
					while (it1.hasNext()) {
						Map.Entry entry = (Map.Entry)it1.next();
						String key = (String)entry.getKey();
						String value = (String)entry.getValue();
						metadata.setAttribute(key, value);
					}
					button.addContent(metadata);
				}
			}
			if (subCollectionList != null) {
				removeSubCollection(buttonId);
				for (int i = 0; subCollectionList != null && i < subCollectionList.size(); i++) {
					Element subCollection = new Element("subCollection");
					Map subColl = subCollectionList.get(i);
					Iterator it1 = subColl.entrySet().iterator();
					while (it1.hasNext()) {
						Map.Entry entry = (Map.Entry)it1.next();
						String key = (String)entry.getKey();
						String value = (String)entry.getValue();
						subCollection.setAttribute(key, value);
					}
					button.addContent(subCollection);
				}
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * For every button whose dbAgent attribute names this agent, walks the parallel primary and
	 * property arrays. These must be the same length, since property[i] is read for each
	 * primary[i]. A primary flag of "true" (any case) makes the property's metadata writerequired,
	 * creating required metadata if it is missing. Any other flag sets type "read" on the first
	 * metadata with that name, but only when DSData does not list the property as required for
	 * documentType. Saves once at the end.
	 */
	public synchronized static void setMetadata(String[] primary, String[] property, String dbAgent, String documentType) {
		try {
            boolean found = false;
			String xpath = "//button[@dbAgent='" + dbAgent + "']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element buttonElem = (Element) iter.next();
				for (int i = 0; i < primary.length; i++) {
                    found = false;
                    if (primary[i].equalsIgnoreCase("true")) {
                        List metaList = buttonElem.getChildren("metadata");
                        Iterator it = metaList.iterator();
                        while (it.hasNext()) {
                            Element elem = (Element) it.next();
                            if (elem.getAttributeValue("name").equals(property[i])) {
                                elem.setAttribute("type", "writerequired");
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // Arguments follow createMetadata's order: name, empty value, type
                            // writerequired, empty menu, require "true", three empty concat
                            // fields, separator "-", and empty menuAgent and dependentMenuProfile.
                            Map<Object, Object> meta = EIPConfigParser.createMetadata(property[i], "", "writerequired", "", "true", "", "", "", "-", "", "");
                            Element metadata = new Element("metadata");
                            Iterator it1 = meta.entrySet().iterator();
                            while (it1.hasNext()) {
                                Map.Entry entry = (Map.Entry) it1.next();
                                String key = (String) entry.getKey();
                                String value = (String) entry.getValue();
                                metadata.setAttribute(key, value);
                            }
                            buttonElem.addContent(metadata);
                        }
                    } else {
                        List metaList = buttonElem.getChildren("metadata");
                        Iterator it = metaList.iterator();
                        while (it.hasNext()) {
                            Element elem = (Element) it.next();
                            if (elem.getAttributeValue("name").equals(property[i])) {
                                DSData dsData = new DSData();
                                boolean b = dsData.isRequiredProperties(documentType, property[i]);
                                // Required properties keep their current type, and the scan goes
                                // on over later metadata with the same name.
                                if (!b) {
                                    elem.setAttribute("type", "read");
                                    break;
                                }
                            }
                        }
                    }
				}
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Detaches every button with this buttonId together with its whole subtree, including nested
	 * child buttons and their metadata, then saves whether or not anything matched.
	 */
	public synchronized static void removeButton(String buttonId) {
		try {
			String xpath = "//button[@buttonId='" + buttonId + "']";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				elem.detach();
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Returns the version attribute of the root EIPConfig element, or null when the attribute is
	 * absent.
	 */
	public static String getVersion() {
		String version = null;
		try {
			String xpath = "/EIPConfig";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				version = elem.getAttributeValue("version");
			}
			return version;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Matches any element with this buttonId, not only button elements. The last match wins, and
	 * the result is null when there is no match or no such attribute.
	 */
	public static String getButtonAttribute(String buttonId, String attr) {
		String value = null;
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				value = elem.getAttributeValue(attr);
			}
			return value;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * attr is placed into the XPath as an attribute name and value as its quoted value. Returns
	 * the buttonId of the last matching button, or null.
	 */
	public static String getButtonWithAttributeValue(String attr, String value) {
		String buttonId = null;
		try {
			String xpath = "//button[@" + attr + "='" + value + "']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				buttonId = elem.getAttributeValue("buttonId");
			}
			return buttonId;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Looks only at elements with parentId="0" and returns the buttonId of the first one in
	 * document order that has attr at all, whatever its value, including an empty one. Returns
	 * null when none has it.
	 */
	public static String getButtonWithAttribute(String attr) {
		String buttonId = null;
		try {
			String xpath = "//*[@parentId='0']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String isAttr = elem.getAttributeValue(attr);
				if (isAttr != null) {
					buttonId = elem.getAttributeValue("buttonId");
					break;
				}
			}
			return buttonId;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Sets one attribute on the first button with this id and saves. An unknown id ends in
	 * EIPException because iterator().next() has nothing to return.
	 */
	public synchronized static void setButtonAttribute(String buttonId, String attr, String value) {
    	try {
    		String xpath = "//button[@buttonId='" + buttonId + "']";
            XPath root = XPath.newInstance(xpath);
            Element button = (Element) root.selectNodes(doc).iterator().next();
			button.setAttribute(attr, value);
            writeFile();
    	} catch (Exception e) {
    		throw new EIPException(e);
    	}
    }

	/**
	 * Reads attr from each direct child button, not deeper descendants, in document order.
	 * Children lacking the attribute contribute a null entry, so indexes line up with the other
	 * per-child lists.
	 */
	public static ArrayList<Object> getChildren(String buttonId, String attr) {
		ArrayList<Object> list = new ArrayList<Object>();
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/button";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator<Object> iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				list.add(elem.getAttributeValue(attr));
			}
			return list;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Returns the ownerName of the first direct child button that has one, or null.
	 */
	public static String getChildOwner(String buttonId) {
		String result = null;
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/button";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator<Object> iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				if (elem.getAttributeValue("ownerName") != null) {
					result = elem.getAttributeValue("ownerName");
					break;
				}
			}
			return result;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * "0" selects the top-level buttons; any other id selects that button's direct children. Each
	 * map holds a single entry from the button's name to its buttonId, so two buttons with the
	 * same name still give two separate maps.
	 */
	public static ArrayList<Map<String, String>> getButtons(String buttonId) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String xpath = "/EIPConfig/button";
			if (!buttonId.equals("0")) {
				xpath = "//*[@buttonId='" + buttonId + "']/button";
			}
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				Map<String, String> button = new HashMap<String, String>();
				button.put(elem.getAttributeValue("name"), elem.getAttributeValue("buttonId"));
				list.add(button);
			}
			return list;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Searches the same sibling set as getButtons for a button whose name equals the given one
	 * ignoring case. Returns a list with at most one map holding label (the stored name) and value
	 * (its buttonId). Example: an existing "Scan" matched by "scan" yields [{label=Scan, value=its
	 * id}]. Every sibling must have a name attribute.
	 */
	public static ArrayList<Map<String, String>> duplicateButton(String name, String buttonId) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> button = new HashMap<String, String>();		
		try {
			String xpath = "/EIPConfig/button";
			if (!buttonId.equals("0")) {
				xpath = "//*[@buttonId='" + buttonId + "']/button";
			}
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				if (elem.getAttributeValue("name").equalsIgnoreCase(name)) {
					button.put("label", elem.getAttributeValue("name"));
					button.put("value", elem.getAttributeValue("buttonId"));
					list.add(button);
					break;
				}
			}
			return list;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
	/**
	 * Collects attr from each top-level button in document order, with null where the attribute is
	 * absent.
	 */
	public static ArrayList<Object> getRootButtonList(String attr) {
		ArrayList<Object> list = new ArrayList<Object>();
		try {
			String xpath = "/EIPConfig/button";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				list.add(elem.getAttributeValue(attr));
			}
			return list;
		} catch (Exception e) {
			throw new EIPException(e);
		}	
	}

	/**
	 * Flattens the button tree under buttonId into list in pre-order: each button is appended,
	 * then all its descendants are appended through recursion before its next sibling. Names are
	 * indented with incr copies of four HTML non-breaking spaces. Example: top-level A (id 1) with
	 * child B (id 2), then C (id 3), called with "0" and 0, gives [1 "A", 2 "&nbsp;x4 B", 3 "C"].
	 * The same list object is filled and returned.
	 */
	public static ArrayList<Map<String, String>> getButtonsBreathFirst(ArrayList<Map<String, String>> list, String buttonId, int incr) {
		try {
			String xpath = "/EIPConfig/button";
			if (!buttonId.equals("0")) {
				xpath = "//*[@buttonId='" + buttonId + "']/button";
			}
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				Map<String, String> button = new HashMap<String, String>();
				String id = elem.getAttributeValue("buttonId");
				String name = elem.getAttributeValue("name");
				button.put("id", id);
				String tab = "";
				for (int i = 0; i < incr; i++) {
					tab += "&nbsp;&nbsp;&nbsp;&nbsp;";
				}
				button.put("name", tab + name);
				list.add(button);
				list = getButtonsBreathFirst(list, id, incr + 1);
			}
			return list;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Returns top-level buttons as maps with fixed keys "id" and "name", unlike getButtons, which
	 * keys by name.
	 */
	public static ArrayList<Map<String, String>> getAllTopLevelButtons() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String xpath = "/EIPConfig/button";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				Map<String, String> button = new HashMap<String, String>();
				button.put("id", elem.getAttributeValue("buttonId"));
				button.put("name", elem.getAttributeValue("name"));
				list.add(button);
			}
			return list;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Includes buttons at every depth in document order, each as a single-entry map from buttonId
	 * to name.
	 */
	public static ArrayList<Map<String, String>> getAllButtons() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String xpath = "//button";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				Map<String, String> button = new HashMap<String, String>();
				button.put(elem.getAttributeValue("buttonId"), elem.getAttributeValue("name"));
				list.add(button);
			}
			return list;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Returns one more than the largest buttonId found anywhere in the tree, or 1 when there are
	 * no buttons. Example: ids 1, 4 and 2 give 5. Every button needs a numeric buttonId, otherwise
	 * parseInt fails and an EIPException is thrown.
	 */
	public static int getNextButtonId() {
		int max = 0;
		try {
			String xpath = "//button";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				int id = Integer.parseInt(elem.getAttributeValue("buttonId"));
				if (id > max)
					max = id;
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return ++max;
	}

	/**
	 * Gives one Boolean per direct child button, in the same order as getChildren: true when the
	 * child has a collHandle attribute, even an empty one.
	 */
	public static ArrayList<Object> getScanButtonList(String buttonId) {
		ArrayList<Object> list = new ArrayList<Object>();
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/button";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element)iter.next();
				String collHandle = elem.getAttributeValue("collHandle");
				if (collHandle != null) {
					list.add(Boolean.valueOf(true));
				} else
					list.add(Boolean.valueOf(false));
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return list;
	}

	/**
	 * Like getChildren, but gated by the parent button's guest attribute. When guest is not "true"
	 * and the caller is not a member, the list is empty; otherwise every child is included. A
	 * missing guest attribute parses as false. For attr "name", a localized name from
	 * ButtonLocaleParser replaces the stored name when one exists for the locale.
	 */
	public static ArrayList<Object> getChildren(String buttonId, String attr, boolean isMember, Locale locale) {
		ArrayList<Object> list = new ArrayList<Object>();
		try {
            String value, tmp;
			String xpath = "//*[@buttonId='" + buttonId + "']/button";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			boolean guest = Boolean.parseBoolean(getButtonAttribute(buttonId, "guest"));
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element)iter.next();
				if ((guest || isMember)) {
					value = elem.getAttributeValue(attr);
					if (attr.equalsIgnoreCase("name")) {
						tmp = ButtonLocaleParser.getButtonName(elem.getAttributeValue("buttonId"), locale);
						if (tmp != null)
							value = tmp;
					}
					list.add(value);
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return list;
	}

	/**
	 * For each direct child, the value of attr on that child is used as a buttonId, and that
	 * button's direct child buttons are counted. The same guest/member gate as getChildren decides
	 * whether any counts are returned at all.
	 */
	public static ArrayList<Object> getSubChildrenCounts(String buttonId, String attr, boolean isMember) {
		ArrayList<Object> countList = new ArrayList<Object>();
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/button";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			boolean guest = Boolean.parseBoolean(getButtonAttribute(buttonId, "guest"));
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element)iter.next();
				if ((guest || isMember)) {
					String xpath2 = "//*[@buttonId='"+elem.getAttributeValue(attr)+"']/button";
					XPath root2 = XPath.newInstance(xpath2);
					List listroot2 = root2.selectNodes(doc);
					int count = listroot2.size();
					countList.add(Integer.valueOf(count));
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return countList;
	}

	/**
	 * Same per-child counting as the gated version, without the guest/member check.
	 */
	public static ArrayList<Object> getSubChildrenCounts(String buttonId, String attr) {
		ArrayList<Object> countList = new ArrayList<Object>();
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/button";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element)iter.next();
				String xpath2 = "//*[@buttonId='"+elem.getAttributeValue(attr)+"']/button";
				XPath root2 = XPath.newInstance(xpath2);
				List listroot2 = root2.selectNodes(doc);
				int count = listroot2.size();
				countList.add(Integer.valueOf(count));
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return countList;
	}

	/**
	 * Counts only the buttons directly under the root element.
	 */
	public static int getChildrenCounts() {
		int count = 0;
		try {
			String xpath = "/EIPConfig/button";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			count = listroot.size();
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return count;
	}

	/**
	 * Returns either the full number of direct children or 0, depending on the parent's guest flag
	 * and isMember.
	 */
	public static int getChildrenCounts(String buttonId, boolean isMember) {
		int count = 0;
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/button";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			boolean guest = Boolean.parseBoolean(getButtonAttribute(buttonId, "guest"));
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element)iter.next();
				if ((guest || isMember)) {
					count++;
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return count;
	}

	public static int getChildrenCounts(String buttonId) {
		int count = 0;
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/button";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			count = listroot.size();
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return count;
	}

	/**
	 * Returns name and label for each metadata of the button in document order; label is null when
	 * absent.
	 */
	public static ArrayList<Map<String, String>> getMetaData(String buttonId) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/metadata";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				Map<String, String> metadata  = new HashMap<String, String>();
				if (elem.getAttributeValue("name") == "") {
					return list;
				}
				metadata.put("name", elem.getAttributeValue("name"));
				metadata.put("label", elem.getAttributeValue("label"));
				list.add(metadata);
			}
			return list;
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
	/**
	 * Strips all metadata children from every element with this buttonId. It does not save, so the
	 * caller must call writeFile, as editButton does.
	 */
	public static void removeMetaData(String buttonId) {
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				elem.removeChildren("metadata");
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}		
	}

	/**
	 * Clears the type attribute of each subCollection on the button whose type equals name, then
	 * saves. Each subCollection must carry a type attribute.
	 */
	public synchronized static ArrayList<String> updateSubCollections(String buttonId, String name) {
		ArrayList<String> subCollections = new ArrayList<String>();
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/subCollection";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String value = elem.getAttributeValue("type");
				if (value.equals(name)) {
					elem.setAttribute("type", "");
				}
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return subCollections;
	}

	/**
	 * Lists the non-empty subCollection types of a button in order, so entries cleared by
	 * updateSubCollections are left out. Each subCollection must carry a type attribute.
	 */
	public static ArrayList<String> getSubCollections(String buttonId) {
		ArrayList<String> subCollections = new ArrayList<String>();
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/subCollection";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String value = elem.getAttributeValue("type");
				if (!value.isEmpty()) {
					subCollections.add(value);
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return subCollections;
	}

	/**
	 * Removes all subCollection children without saving; editButton saves afterwards.
	 */
	public static void removeSubCollection(String buttonId) {
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				elem.removeChildren("subCollection");
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
	/**
	 * One entry per metadata of the button, in document order, with null where the attribute is
	 * missing.
	 */
	public static ArrayList<String> getMetaDataAttrList(String buttonId, String attr) {
		String value = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/metadata";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				value = elem.getAttributeValue(attr);
				list.add(value);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return list;		
	}

	/**
	 * Returns attr from the last metadata of the button, or null when the button has no metadata.
	 */
	public static String getMetaDataAttribute(String buttonId, String attr) {
		String value = null;
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/metadata";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				value = elem.getAttributeValue(attr);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return value;
	}

	/**
	 * Returns the name of the last metadata whose label matches exactly, or null.
	 */
	public static String getMetaDataNameByLabel(String buttonId, String label) {
		String value = null;
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/metadata[@label='" + label + "']";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				value = elem.getAttributeValue("name");
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return value;
	}

	public static int getMetaDataCounts(String buttonId) {
		int count;
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/metadata";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			count = listroot.size();
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return count;
	}

    /**
     * Returns the text of the last logLevel element anywhere in the file. Unlike the scan-log
     * getters, it returns "" rather than null when none exists.
     */
    public static String getLogLevel() {
        String logLevel = "";
        try {
            String xpath = "//logLevel";
            XPath root = XPath.newInstance(xpath);
            List<Object> list = root.selectNodes(doc);
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Element elem = (Element) iter.next();
                logLevel = elem.getValue();
            }
        } catch (Exception e) {
            throw new EIPException(e);
        }
        return logLevel;
    }

	/**
	 * Appends a new EmailConfig block under the root with one child element per setting in a fixed
	 * order, then saves. It does not look for an existing block first. Both password arguments are
	 * stored as returned by SimpleCrypto.getEncodedPassword.
	 */
	public synchronized static void addEmailConfig(String emailHost, String emailProtocol, String emailPort, String emailUsername, String emailPassword,
			String emailAddressFrom, String emailSubject, String emailBody, String isHTML, String emailTimeout, String emailSSLCertKeystore, String emailKeystorePassword) {
		try {
			String xpath = "/EIPConfig";
			XPath root = XPath.newInstance(xpath);
			Element config = (Element) root.selectNodes(doc).iterator().next();
			Element emailElm = new Element("EmailConfig");
			Element elm = new Element("emailHost");
			elm.setContent(new Text(emailHost));
			emailElm.addContent(elm);

			elm = new Element("emailProtocol");
			elm.setContent(new Text(emailProtocol));
			emailElm.addContent(elm);

			elm = new Element("emailPort");
			elm.setContent(new Text(emailPort));
			emailElm.addContent(elm);

			elm = new Element("emailUsername");
			elm.setContent(new Text(emailUsername));
			emailElm.addContent(elm);

			elm = new Element("emailPassword");
			elm.setContent(new Text(SimpleCrypto.getEncodedPassword(emailPassword)));
			emailElm.addContent(elm);

			elm = new Element("emailAddressFrom");
			elm.setContent(new Text(emailAddressFrom));
			emailElm.addContent(elm);

			elm = new Element("emailSubject");
			elm.setContent(new Text(emailSubject));
			emailElm.addContent(elm);

			elm = new Element("emailBody");
			elm.setContent(new Text(emailBody));
			emailElm.addContent(elm);

	        elm = new Element("isHTML");
            elm.setContent(new Text(isHTML));
            emailElm.addContent(elm);

            elm = new Element("emailTimeout");
            elm.setContent(new Text(emailTimeout));
            emailElm.addContent(elm);

            elm = new Element("emailSSLCertKeystore");
            elm.setContent(new Text(emailSSLCertKeystore));
            emailElm.addContent(elm);

            elm = new Element("emailKeystorePassword");
            elm.setContent(new Text(SimpleCrypto.getEncodedPassword(emailKeystorePassword)));
            emailElm.addContent(elm);

			config.addContent(emailElm);
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Updates each email setting through setEmailAttribute. Each call saves and re-parses the
	 * file, so one edit rewrites the file twelve times. Settings whose element does not exist are
	 * skipped silently. Both passwords are encoded here just as in addEmailConfig, so the
	 * arguments take the same form the add method receives.
	 */
	public synchronized static void EditEmailConfig(String emailHost, String emailProtocol, String emailPort, String emailUsername, String emailPassword,
			String emailAddressFrom, String emailSubject, String emailBody, String isHTML, String emailTimeout, String emailSSLCertKeystore, String emailKeystorePassword) {
		try {
			setEmailAttribute("emailHost", emailHost);
			setEmailAttribute("emailProtocol", emailProtocol);
			setEmailAttribute("emailPort", emailPort);
			setEmailAttribute("emailUsername", emailUsername);
			setEmailAttribute("emailPassword", SimpleCrypto.getEncodedPassword(emailPassword));
			setEmailAttribute("emailAddressFrom", emailAddressFrom);
			setEmailAttribute("emailSubject", emailSubject);
			setEmailAttribute("emailBody", emailBody);
			setEmailAttribute("isHTML", isHTML);
			setEmailAttribute("emailTimeout", emailTimeout);
			setEmailAttribute("emailSSLCertKeystore", emailSSLCertKeystore);
			setEmailAttribute("emailKeystorePassword", SimpleCrypto.getEncodedPassword(emailKeystorePassword));
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Detaches the first EmailConfig under the root, if any, and saves either way.
	 */
	public synchronized static void removeEmailConfig() {
		try {
			String xpath = "/EIPConfig/EmailConfig";
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				elem.detach();
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * attr is an element name below EmailConfig. Returns the text of the last match, or null when
	 * there is none.
	 */
	public synchronized static String getEmailAttribute(String attr) {
		String result = null;
		try {
			String xpath = "//EmailConfig/" + attr;
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				result = elem.getValue();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return result;
	}

	/**
	 * Replaces the text of the first matching element only; nothing is created when it is missing.
	 * Saves either way.
	 */
	public synchronized static void setEmailAttribute(String attr, String value) {
		try {
			String xpath = "//EmailConfig/" + attr;
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				elem.setText(value);
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Appends a DBAgent block with name, connection settings, the encoded password, table, column
	 * mappings and query, then saves. columnNames, dsProperties and primaryKeys are parallel
	 * arrays read at the same index, so the latter two must be at least as long as the first.
	 * Unlike setDBAgent, columns with an empty dsProperty are kept.
	 */
	public synchronized static void addDBAgent(String name, String documentType, String dataSource,
			String host, String port, String username, String password, String dbname, String table,
			String[] columnNames, String[] dsProperties, String[] primaryKeys, String query) {
		try {
			String xpath = "/EIPConfig";
			XPath root = XPath.newInstance(xpath);
			Element config = (Element) root.selectNodes(doc).iterator().next();
			Element dbElm = new Element("DBAgent");
			Element elm = new Element("name");
			elm.setContent(new Text(name));
			dbElm.addContent(elm);
			elm = new Element("documentType");
			elm.setContent(new Text(documentType));
			dbElm.addContent(elm);
			elm = new Element("dataSource");
			elm.setContent(new Text(dataSource));
			dbElm.addContent(elm);
			elm = new Element("host");
			elm.setContent(new Text(host));
			dbElm.addContent(elm);
			elm = new Element("port");
			elm.setContent(new Text(port));
			dbElm.addContent(elm);
			elm = new Element("username");
			elm.setContent(new Text(username));
			dbElm.addContent(elm);
			elm = new Element("password");
			elm.setContent(new Text(SimpleCrypto.getEncodedPassword(password)));
			dbElm.addContent(elm);
			elm = new Element("dbname");
			elm.setContent(new Text(dbname));
			dbElm.addContent(elm);
			elm = new Element("table");
			elm.setContent(new Text(table));
			dbElm.addContent(elm);
			elm = new Element("columns");
			if (columnNames != null) {
				for (int i = 0; i < columnNames.length; i++) {
					Element elmCol = new Element("column");
					elmCol.setAttribute("name", columnNames[i]);
					elmCol.setAttribute("dsProperty", dsProperties[i]);
					elmCol.setAttribute("primary", primaryKeys[i]);
					elm.addContent(elmCol);
				}
			}
			dbElm.addContent(elm);
			elm = new Element("query");
			// The query is stored as a CDATA section, so SQL characters such as < appear unescaped
			// in the file.
			elm.addContent(new CDATA(query));
			dbElm.addContent(elm);
			config.addContent(dbElm);
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Inserts or updates the DBAgent with this name. For an existing agent it needs every child
	 * element that addDBAgent creates, because getChild results are used without null checks.
	 * Columns are rebuilt, skipping those with an empty dsProperty. Example: names [ID, NAME],
	 * dsProperties [docId, ""] keep only ID. After saving, setMetadata aligns the metadata of
	 * buttons using this agent; the insert path does not do that.
	 */
	public synchronized static void setDBAgent(String name, String documentType, String dataSource,
			String host, String port, String username, String password, String dbname, String table,
			String[] columnNames, String[] dsProperties, String[] primaryKeys, String query) {
		try {
			String xpath = "//DBAgent[name='" + name + "']";
			XPath root = XPath.newInstance(xpath);
			List list = root.selectNodes(doc);
			if (list.isEmpty()) {
				addDBAgent(name, documentType, dataSource, host, port, username, password, dbname, table, columnNames, dsProperties, primaryKeys, query);
			} else {
				password = SimpleCrypto.getEncodedPassword(password);
				Element elem = (Element) list.iterator().next();
				elem.getChild("documentType").setText(documentType);
				elem.getChild("dataSource").setText(dataSource);
				elem.getChild("host").setText(host);
				elem.getChild("port").setText(port);
				elem.getChild("username").setText(username);
				elem.getChild("password").setText(password);
				elem.getChild("dbname").setText(dbname);
				elem.getChild("table").setText(table);
				// setText replaces the CDATA section with plain text content; getQuery reads it
				// back through getValue either way.
				elem.getChild("query").setText(query);
				Element elmColumns = elem.getChild("columns");
				elmColumns.removeChildren("column");
				for (int i = 0; columnNames != null && i < columnNames.length; i++) {
					if (!dsProperties[i].isEmpty()) {
						Element elmCol = new Element("column");
						elmCol.setAttribute("name", columnNames[i]);
						elmCol.setAttribute("dsProperty", dsProperties[i]);
						elmCol.setAttribute("primary", primaryKeys[i]);
						elmColumns.addContent(elmCol);
					}
				}
				writeFile();
				// Receives the full arrays, including entries whose columns were skipped above.
				setMetadata(primaryKeys, dsProperties, name, documentType);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

    /**
     * Appends a MenuAgent block with name, documentType, property, connection settings, the
     * encoded password and table. A single column element carries the value and label column names
     * in attributes. Saves afterwards.
     */
    public synchronized static void addMenuAgent(String name, String documentType, String property, String dataSource,
			String host, String port, String username, String password, String dbname, String table,
			String column, String columnLabel) {
		try {
			String xpath = "/EIPConfig";
			XPath root = XPath.newInstance(xpath);
			Element config = (Element) root.selectNodes(doc).iterator().next();
			Element dbElm = new Element("MenuAgent");
			Element elm = new Element("name");
			elm.setContent(new Text(name));
			dbElm.addContent(elm);
			elm = new Element("documentType");
			elm.setContent(new Text(documentType));
			dbElm.addContent(elm);
            elm = new Element("property");
            elm.setContent(new Text(property));
            dbElm.addContent(elm);
           	elm = new Element("dataSource");
			elm.setContent(new Text(dataSource));
			dbElm.addContent(elm);
			elm = new Element("host");
			elm.setContent(new Text(host));
			dbElm.addContent(elm);
			elm = new Element("port");
			elm.setContent(new Text(port));
			dbElm.addContent(elm);
			elm = new Element("username");
			elm.setContent(new Text(username));
			dbElm.addContent(elm);
			elm = new Element("password");
			elm.setContent(new Text(SimpleCrypto.getEncodedPassword(password)));
			dbElm.addContent(elm);
			elm = new Element("dbname");
			elm.setContent(new Text(dbname));
			dbElm.addContent(elm);
			elm = new Element("table");
			elm.setContent(new Text(table));
			dbElm.addContent(elm);
			elm = new Element("column");
            elm.setAttribute("value", column);
            elm.setAttribute("label", columnLabel);
			dbElm.addContent(elm);
			config.addContent(dbElm);
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

    /**
     * Inserts or updates the MenuAgent with this name. The update path needs every child element
     * that addMenuAgent creates and saves once.
     */
    public synchronized static void setMenuAgent(String name, String documentType, String property, String dataSource,
			String host, String port, String username, String password, String dbname, String table,
            String column, String columnLabel) {
		try {
			String xpath = "//MenuAgent[name='" + name + "']";
			XPath root = XPath.newInstance(xpath);
			List list = root.selectNodes(doc);
			if (list.isEmpty()) {
				addMenuAgent(name, documentType, property, dataSource, host, port, username, password, dbname, table, column, columnLabel);
			} else {
				password = SimpleCrypto.getEncodedPassword(password);
				Element elem = (Element) list.iterator().next();
				elem.getChild("documentType").setText(documentType);
                elem.getChild("property").setText(property);
				elem.getChild("dataSource").setText(dataSource);
				elem.getChild("host").setText(host);
				elem.getChild("port").setText(port);
				elem.getChild("username").setText(username);
				elem.getChild("password").setText(password);
				elem.getChild("dbname").setText(dbname);
				elem.getChild("table").setText(table);
				elem.getChild("column").setAttribute("value", column);
                elem.getChild("column").setAttribute("label", columnLabel);
				writeFile();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Creates or replaces a DependentMenuProfile: an ordered list of menuAgent names in which each
	 * menu depends on the one before it and the first is the primary menu. Empty names are
	 * skipped. On replace, agents that were in the profile but are missing from the new array are
	 * collected. Their dependency element for this profile is then removed. Example: old [A, B,
	 * C], new [A, C] removes B's dependency for this profile.
	 */
	public synchronized static void setDependentMenuProfile(String name, String[] menuAgent) {
		try {
			String xpath = "//DependentMenuProfile[@name='" + name + "']";
			XPath root = XPath.newInstance(xpath);
			List list = root.selectNodes(doc);
			List deletedList = new ArrayList();
			if (list.isEmpty()) {
				xpath = "/EIPConfig";
				root = XPath.newInstance(xpath);
				Element config = (Element) root.selectNodes(doc).iterator().next();
				Element elem = new Element("DependentMenuProfile");
				elem.setAttribute("name", name);
				for (int i = 0; menuAgent != null && i < menuAgent.length; i++) {
					if (!menuAgent[i].isEmpty()) {
						Element elm = new Element("menuAgent");
						elm.setContent(new Text(menuAgent[i]));
						elem.addContent(elm);
					}
				}
				config.addContent(elem);
				writeFile();
			} else {
				Element elem = (Element) list.iterator().next();
				List children = elem.getChildren("menuAgent");
				Iterator iter = children.iterator();
				while (iter.hasNext()) {
					boolean found = false;
					Element e = (Element)iter.next();
					String agentName = e.getValue();
					// A null menuAgent array matches nothing, so every old agent is collected and
					// the profile ends up empty.
					for (int i = 0; menuAgent != null && i < menuAgent.length; i++) {
						if (menuAgent[i].equals(agentName)) {
							found = true;
							break;
						}
					}
					if (!found) {
						deletedList.add(agentName);
					}
				}
				elem.removeChildren("menuAgent");
				for (int i = 0; menuAgent != null && i < menuAgent.length; i++) {
					if (!menuAgent[i].isEmpty()) {
						Element elm = new Element("menuAgent");
						elm.setContent(new Text(menuAgent[i]));
						elem.addContent(elm);
					}
				}
				writeFile();
			}
			// Runs after the save above, so these queries search the re-parsed tree.
			for (int i = 0; i < deletedList.size(); i++) {
				xpath = "//MenuAgent[name='" + deletedList.get(i) + "']/dependency[@profile='" + name + "']";
				root = XPath.newInstance(xpath);
				list = root.selectNodes(doc);
				if (!list.isEmpty()) {
					Element elem = (Element) list.iterator().next();
					elem.detach();
				}
			}
			if (deletedList.size() != 0) {
				writeFile();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Detaches the profile, then for each adjacent pair of its agents removes the later agent's
	 * dependency on the earlier one under this profile. Example: [A, B, C] removes B's dependency
	 * on A and C's dependency on B. It then clears dependentMenuProfile on every metadata that
	 * named the profile. The agent list is taken before detaching and stays readable on the
	 * detached element.
	 */
	public synchronized static void deleteDependentMenuAgentProfile(String profileName) {
		try {
			String xpath = "//DependentMenuProfile[@name='" + profileName + "']";
			Element elem;
			XPath root = XPath.newInstance(xpath);
			List list = root.selectNodes(doc);
			if (!list.isEmpty()) {
				elem = (Element) list.iterator().next();
				List agentList = elem.getChildren("menuAgent");
				elem.detach();
				for (int i = 0; i < agentList.size() - 1; i++) {
					Element menuAgent = (Element)agentList.get(i);
					String primaryMenu = menuAgent.getValue();
					menuAgent = (Element)agentList.get(i+1);
					String dependentMenu = menuAgent.getValue();
					removeDependencyMenu(profileName, dependentMenu, primaryMenu, null);
				}
				writeFile();
			}
			xpath = "//metadata[@dependentMenuProfile='" + profileName + "']";
			root = XPath.newInstance(xpath);
			list = root.selectNodes(doc);
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				elem = (Element) iter.next();
				elem.setAttribute("dependentMenuProfile", "");
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Returns false as soon as any given agent name appears as a menuAgent in any profile, and
	 * true otherwise, including for an empty array.
	 */
	public static boolean checkDependentMenusDependency(String[] menuAgent) {
		try {
			for (int i = 0; i < menuAgent.length; i++) {
				String xpath = "//DependentMenuProfile[menuAgent='" + menuAgent[i] + "']";
				XPath root = XPath.newInstance(xpath);
				List list = root.selectNodes(doc);
				if (!list.isEmpty()) {
					return false;
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return true;
	}

	/**
	 * Detaches the MenuAgent, saves, then clears menu, menuAgent and value on every metadata that
	 * used it, and saves again. Profiles that list the agent are not changed here;
	 * checkDependentMenusDependency reports whether any exist. Nothing happens when no agent has
	 * this name.
	 */
	public synchronized static void deleteMenuAgent(String menuAgent) {
		try {
			String xpath = "//MenuAgent[name='" + menuAgent + "']";
			Element elem;
			XPath root = XPath.newInstance(xpath);
			List list = root.selectNodes(doc);
			if (!list.isEmpty()) {
				elem = (Element) list.iterator().next();
				elem.detach();
				writeFile();
				xpath = "//metadata[@menuAgent='" + menuAgent + "']";
				root = XPath.newInstance(xpath);
				list = root.selectNodes(doc);
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					elem = (Element) iter.next();
					elem.setAttribute("menu", "");
					elem.setAttribute("menuAgent", "");
					elem.setAttribute("value", "");
				}
				writeFile();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Detaches the DBAgent, saves, then blanks the dbAgent attribute on every button that referred
	 * to it, and saves again.
	 */
	public synchronized static void deleteDBAgent(String dbAgent) {
		try {
			String xpath = "//DBAgent[name='" + dbAgent + "']";
			Element elem;
			XPath root = XPath.newInstance(xpath);
			List list = root.selectNodes(doc);
			if (!list.isEmpty()) {
				elem = (Element) list.iterator().next();
				elem.detach();
				writeFile();
				xpath = "//button[@dbAgent='" + dbAgent + "']";
				root = XPath.newInstance(xpath);
				list = root.selectNodes(doc);
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					elem = (Element) iter.next();
					elem.setAttribute("dbAgent", "");
				}
				writeFile();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Stores, on the MenuAgent named dependentMenu, which columns to query for each key of
	 * primaryMenu within a profile. An existing dependency for the same primaryMenu and profile is
	 * emptied and refilled in place; otherwise a new one is built. Each depend holds keyValue and
	 * keyLabel, an option of the primary menu, and value and label, column names that
	 * getDependentMenuValues later queries. The four arrays are read at the same index. A null
	 * keyValue leaves the dependency with no depend entries. An unknown agent ends in
	 * EIPException.
	 */
	public synchronized static void setDependencyMenu(String profile, String dependentMenu, String primaryMenu, String[] keyValue,
			String[] keyLabel, String[] columns, String[] columnLabels) {
		try {
			boolean newNode = false;
			String xpath = "//MenuAgent[name='" + dependentMenu + "']";
			XPath root = XPath.newInstance(xpath);
			Element elem = (Element) root.selectNodes(doc).iterator().next();
			Element dependencyElem = null;
			if (elem == null) {
				throw new EIPException("The muenu agent " + dependentMenu + " does not exist");
			}
			List dependencyList = elem.getChildren("dependency");
			Iterator iter = dependencyList.iterator();
			while (iter.hasNext()) {
				Element elm = (Element) iter.next();
				if (elm.getAttributeValue("dependentAgent").equals(primaryMenu) &&
						elm.getAttributeValue("profile").equals(profile)) {
					dependencyElem = elm;
					dependencyElem.removeChildren("depend");
					break;
				}
			}
			if (dependencyElem == null) {
                newNode = true;
				dependencyElem = new Element("dependency");
				dependencyElem.setAttribute("dependentAgent", primaryMenu);
				dependencyElem.setAttribute("profile", profile);
			}
			if (keyValue != null) {
				for (int i = 0; i < keyValue.length; i++) {
					Element elm = new Element("depend");
					elm.setAttribute("keyValue", keyValue[i]);
					elm.setAttribute("keyLabel", keyLabel[i]);
					elm.setAttribute("value", columns[i]);
					elm.setAttribute("label", columnLabels[i]);
					dependencyElem.addContent(elm);
				}
			}
            // Only a newly built dependency is attached; an existing one was changed where it
            // already sits.
            if (newNode) {
			    elem.addContent(dependencyElem);
            }
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * With keys, removes the first depend for each key under the matching dependency and saves
	 * once per key, even when none matched. Without keys, removes the whole dependency element and
	 * saves only if one was found.
	 */
	public synchronized static void removeDependencyMenu(String profileName, String dependentMenu,
			String primaryMenu, String[] keyValue) {
		try {
			if (keyValue != null) {
				for (int i = 0; i < keyValue.length; i++) {
					String xpath = "//MenuAgent[name='" + dependentMenu + "']/dependency[@dependentAgent='" + primaryMenu + "' and @profile='" + profileName + "']/depend[@keyValue='" + keyValue[i] + "']";
					XPath root = XPath.newInstance(xpath);
					List list = root.selectNodes(doc);
					Element elem = null;
					if (!list.isEmpty()) {
						elem = (Element) list.iterator().next();
						elem.detach();
					}
					writeFile();
				}
			} else {
				String xpath = "//MenuAgent[name='" + dependentMenu + "']/dependency[@dependentAgent='" + primaryMenu + "' and @profile='" + profileName + "']";
				XPath root = XPath.newInstance(xpath);
				List list = root.selectNodes(doc);
				if (!list.isEmpty()) {
					Element elem = (Element) list.iterator().next();
					elem.detach();
					writeFile();
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Opens a JDBC connection with the named MenuAgent's settings, decoding its stored password.
	 * It lists the columns of the agent's table and appends them as a columns element to parent.
	 * The connection is closed in finally. It neither changes doc nor saves;
	 * populateDependencyMenus passes it a cloned element.
	 */
	public static void addListColumns(Element parent, String menuAgent) {
		JDBC jdbc = null;
		try {
			String table = getMenuAgentValue(menuAgent, "table");
			jdbc = new JDBC(getMenuAgentValue(menuAgent, "dataSource"), getMenuAgentValue(menuAgent, "host"),
    				getMenuAgentValue(menuAgent, "port"), getMenuAgentValue(menuAgent, "dbname"),
    				getMenuAgentValue(menuAgent, "username"), SimpleCrypto.getDecodedPassword(getMenuAgentValue(menuAgent, "password")));
			jdbc.connect();
			String []columns = jdbc.listColumns(table);
			Element elem = new Element("columns");
			for (int i = 0; i < columns.length; i++) {
				Element elem2 = new Element("column");
				elem2.setAttribute("name", columns[i]);
				elem.addContent(elem2);
			}
			parent.addContent(elem);
		} catch (Exception e) {
			throw new EIPException(e);
		} finally {
			if (jdbc != null)
				jdbc.close();
		}
	}

	/**
	 * Re-syncs every dependent-menu profile used by this button's metadata with the database. When
	 * a metadata's current value is among the keys that disappeared, value is cleared on every
	 * metadata of the button with that profile. Example: the primary menu had keys X and Y, the
	 * table now holds only X, and a metadata value is "Y", so all metadata of that profile get
	 * value "". The button must exist, and each metadata must carry a dependentMenuProfile
	 * attribute.
	 */
	public synchronized static void updateConfigDependentMenus(String buttonId) {
		try {
			String xpath = "//button[@buttonId='" + buttonId + "']";
			XPath root = XPath.newInstance(xpath);
			List list = root.selectNodes(doc);
			Element parent = (Element) list.get(0);
			List childrenList = parent.getChildren("metadata");
			Iterator iter = childrenList.iterator();
			while (iter.hasNext()) {
				Element elem = (Element)iter.next();
				String profileName = elem.getAttributeValue("dependentMenuProfile");
				if (!profileName.isEmpty()) {
					List<String> deleted = updateDependentMenus(profileName);
					for (int i = 0; i < deleted.size(); i++) {
						if (deleted.get(i).equals(elem.getAttributeValue("value"))) {
							// updateDependentMenus has saved and re-parsed the file, so this query
							// finds the elements of the current tree, and the changes below land
							// there.
							xpath = "//button[@buttonId='" + buttonId + "']/metadata[@dependentMenuProfile='" + profileName + "']";
							root = XPath.newInstance(xpath);
							list = root.selectNodes(doc);
							boolean found = false;
							for (int ii = 0; ii < list.size(); ii++) {
								Element elm = (Element) list.get(ii);
								if (deleted.get(i).equals(elem.getAttributeValue("value"))) {
									found = true;
									break;
								}
							}
							if (found) {
								for (int ii = 0; ii < list.size(); ii++) {
									Element elm = (Element) list.get(ii);
									elm.setAttribute("value", "");
								}
								writeFile();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Syncs the depend entries for a profile's primary menu with what its table now holds. The
	 * first child of the profile names the primary menu, and getMenuValues fetches its
	 * "value:label||..." string. The first dependency in any MenuAgent with that primary and
	 * profile is then edited: depend entries whose keyValue is gone are removed and returned, and
	 * new keys get depend entries with empty value and label. Only the dependency on the primary
	 * menu is touched. It saves only when something changed, and throws when the profile or
	 * dependency is missing.
	 */
	public synchronized static List<String> updateDependentMenus(String profileName) {
		List<String> deleted = new ArrayList<String>();
		try {
			String xpath = "//DependentMenuProfile[@name='" + profileName + "']";
			XPath root = XPath.newInstance(xpath);
			List list = root.selectNodes(doc);
			if (list.isEmpty()) {
				throw new EIPException("No Profile found: " + profileName);
			}
			List childrenList = ((Element)list.get(0)).getChildren();
			Element elem = (Element)childrenList.get(0);
			String primaryMenu = elem.getText();
			String result = getMenuValues(primaryMenu);
			xpath = "//MenuAgent/dependency[@dependentAgent='" + primaryMenu + "' and @profile='" + profileName + "']";
			root = XPath.newInstance(xpath);
			list = root.selectNodes(doc);
			if (list.isEmpty()) {
				throw new EIPException("Corrupt EIPConfig.xml in dependency menu");
			}
			childrenList = ((Element)list.get(0)).getChildren();
			boolean canWrite = false;
			// Entries are split on "||" and then each on ':', so index 0 is the key and index 1
			// the label; a label containing ':' is cut at that colon.
			String [] valueLabel = result.split("\\|\\|");
			for (int i = 0; i < childrenList.size(); i++) {
				elem = (Element) childrenList.get(i);
				String keyValue = elem.getAttributeValue("keyValue");
				boolean exists = false;
				for (int ii = 0; ii < valueLabel.length; ii++) {
					String []value = valueLabel[ii].split(":");
					if (keyValue.equals(value[0])) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					deleted.add(keyValue);
					// getChildren returns JDOM's live child list, so removing the element shifts
					// later ones down; i-- makes the next pass read the element that moved into
					// this slot. Example: depends [X, Y, Z] with Y gone leaves Z at index 1, which
					// is checked next.
					elem.getParentElement().removeContent(elem);
					i--;
					canWrite = true;
				}
			}
			for (int ii = 0; ii < valueLabel.length; ii++) {
				String []value = valueLabel[ii].split(":");
				boolean b = false;
				for (int i = 0; i < childrenList.size(); i++) {
					elem = (Element) childrenList.get(i);
					String keyValue = elem.getAttributeValue("keyValue");
					if (keyValue.equals(value[0])) {
						b = true;
						break;
					}
				}
				// A key present in the database but missing from the dependency gets a depend with
				// empty column names, waiting for setDependencyMenu to fill them in.
				if (!b) {
					canWrite = true;
					Element elm = new Element("depend");
					elm.setAttribute("keyValue", value[0]);
					elm.setAttribute("keyLabel", value[1]);
					elm.setAttribute("value", "");
					elm.setAttribute("label", "");
					((Element)list.get(0)).addContent(elm);
				}
			}
			if (canWrite) {
				writeFile();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return deleted;
	}

	/**
	 * Refreshes the profile first, then builds a detached EditDependentMenuAgents document. It
	 * holds a copy of the profile and, for each agent in profile order, a copy of its MenuAgent
	 * with the table's column list added. Each depend in that agent's dependency on the previous
	 * agent gets an options list from getDependentMenuValues. Clones are used so doc is never
	 * changed by the additions. Returns the serialized XML; a missing profile ends in EIPException
	 * from updateDependentMenus.
	 */
	public static String populateDependencyMenus(String profileName) {
		try {
			updateDependentMenus(profileName);
			Element dependRoot = new Element("EditDependentMenuAgents");
			String xpath = "//DependentMenuProfile[@name='" + profileName + "']";
			XPath root = XPath.newInstance(xpath);
			List list = root.selectNodes(doc);
			Iterator iter = list.iterator();
			if (iter.hasNext()) {
                String primaryMenu = null;
				Element DependentMenuProfile = (Element)((Element) iter.next()).clone();
				dependRoot.addContent(DependentMenuProfile);
				List childrenList = DependentMenuProfile.getChildren();
				Iterator it = childrenList.iterator();
				while (it.hasNext()) {
					Element elem = (Element) it.next();
					// For the first agent the "previous" menu is the agent itself, so only a
					// dependency naming its own name would be expanded.
					if (primaryMenu == null) {
						primaryMenu = elem.getValue();
					}
					String menu = elem.getValue();
					xpath = "//MenuAgent[name='" + menu + "']";
					XPath root2 = XPath.newInstance(xpath);
					List listMenuAgent = root2.selectNodes(doc);
					Iterator itr = listMenuAgent.iterator();
					if (itr.hasNext()) {
						Element menuAgentElem = (Element)((Element) itr.next()).clone();
						menu = elem.getValue();
						addListColumns(menuAgentElem, menu);
						List dependencyList = menuAgentElem.getChildren("dependency");
						Iterator itt = dependencyList.iterator();
						while (itt.hasNext()) {
							Element e = (Element) itt.next();
							if (e.getAttributeValue("dependentAgent").equals(primaryMenu) &&
									e.getAttributeValue("profile").equals(profileName)) {
								List dependChildren = e.getChildren("depend");
								Iterator ittt = dependChildren.iterator();
								while (ittt.hasNext()) {
									Element dependElem = (Element) ittt.next();
									String keyValue = dependElem.getAttributeValue("keyValue");
									String options = getDependentMenuValues(menu, profileName, keyValue);
									parseOptions(dependElem, options);
								}
							}
						}
						// Advances the chain: the next agent's dependencies are matched against
						// this one.
						primaryMenu = menu;
						dependRoot.addContent(menuAgentElem);
					}
				}
			}
			return new XMLOutputter().outputString(dependRoot);
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Turns a "value:label||value:label" string into an options element of option children added
	 * to depend. Example: "1:One||2:Two" gives options 1/One and 2/Two. An empty string yields a
	 * single empty option, so the list is never empty. Each non-empty entry must contain a ':' for
	 * index 1 to exist.
	 */
	public static void parseOptions(Element depend, String data) {
        Element options = new Element("options");
        if (data.isEmpty()) {
            Element option = new Element("option");
            option.setAttribute("value", "");
            option.setAttribute("label", "");
            options.addContent(option);
        } else {
            String[] s1 = data.split("\\|\\|");
            for (int i = 0; i < s1.length; i++) {
                String[] s2 = s1[i].split(":");
                Element option = new Element("option");
                option.setAttribute("value", s2[0]);
                option.setAttribute("label", s2[1]);
                options.addContent(option);
            }
        }
        depend.addContent(options);
    }

	/**
	 * Returns the names of every MenuAgent whose documentType and property child texts both match,
	 * in document order.
	 */
	public static ArrayList<String> getMenuAgents(String documentType, String property) {
		ArrayList<String> keys = new ArrayList<String>();
		try {
			String xpath = "//MenuAgent[documentType='" + documentType + "'" +
                    " and property='" + property + "']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String name = elem.getChildText("name");
				keys.add(name);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return keys;
	}

	/**
	 * Queries the agent's value and label columns with no filter, sorts the rows with
	 * ArrayComparator and joins them into the menu string. When both columns are the same, rows
	 * are sorted on column 0 and each entry is "v:v"; otherwise they are sorted on the label
	 * column and each entry is "value:label". Rows with an empty key column are skipped. Values
	 * containing ':' or '|' would be split apart by parseOptions and cleanupModifiedMenu. The
	 * connection is closed in finally.
	 */
	public static String getMenuValues(String menuAgent) {
		String menuValues = "";
		JDBC jdbc = null;
		try {
			String table = getMenuAgentValue(menuAgent, "table");
			String columns[] = new String[2];
			columns[0] = getMenuAgentValue(menuAgent, "column", "value");
			columns[1] = getMenuAgentValue(menuAgent, "column", "label");
			jdbc = new JDBC(getMenuAgentValue(menuAgent, "dataSource"), getMenuAgentValue(menuAgent, "host"),
    				getMenuAgentValue(menuAgent, "port"), getMenuAgentValue(menuAgent, "dbname"),
    				getMenuAgentValue(menuAgent, "username"), SimpleCrypto.getDecodedPassword(getMenuAgentValue(menuAgent, "password")));
			jdbc.connect();
			String result[][] = jdbc.query(columns, table, new HashMap<String, String>(), null, "");
			if (result != null) {
				if (columns[0].equals(columns[1])) {
					Arrays.sort(result, new ArrayComparator(0, true));
					for (int i = 0, rows = result.length; i < rows; i++) {
						if (!result[i][0].isEmpty()) {
							// A separator is added only when something was already written, so
							// skipped rows never cause leading or doubled "||". Example: sorted
							// rows (1, Alpha), (3, ""), (2, Beta) give "1:Alpha||2:Beta".
							if (i > 0 && !menuValues.isEmpty()) {
								menuValues += "||";
							}
							menuValues += result[i][0] + ":" + result[i][0];
						}
					}
				} else {
					Arrays.sort(result, new ArrayComparator(1, true));
					for (int i = 0, rows = result.length; i < rows; i++) {
						if (!result[i][1].isEmpty()) {
							if (i > 0 && !menuValues.isEmpty()) {
								menuValues += "||";
							}
							menuValues += result[i][0] + ":" + result[i][1];
						}
					}
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		} finally {
			if (jdbc != null)
				jdbc.close();
		}
		return menuValues;
	}

    /**
     * Runs the same query as getMenuValues with connection settings passed in directly rather than
     * read from a MenuAgent. The password is decoded here, so it must be in the stored encoded
     * form. Returns a list of value/label maps; in two-column mode a row is skipped when either
     * cell is empty.
     */
    public static ArrayList<Map<String, String>> getColumnLabelValue(String dataSource, String host,
                                                                     String port, String username,
                                                                     String password, String dbname,
                                                                     String table, String column,
                                                                     String columnLabel) {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> columnMap = new HashMap<String, String>();
        JDBC jdbc = null;
        try {
            String columns[] = new String[2];
            columns[0] = column;
            columns[1] = columnLabel;
            jdbc = new JDBC(dataSource, host, port, dbname, username,
                    SimpleCrypto.getDecodedPassword(password));
            jdbc.connect();
            String result[][] = jdbc.query(columns, table, new HashMap<String, String>(), null, "");
            if (result != null) {
                if (columns[0].equals(columns[1])) {
                    Arrays.sort(result, new ArrayComparator(0, true));
                    for (int i = 0, rows = result.length; i < rows; i++) {
                        if (!result[i][0].isEmpty()) {
                            columnMap = new HashMap<String, String>();
                            columnMap.put("value", result[i][0]);
                            columnMap.put("label", result[i][0]);
                            list.add(columnMap);
                        }
                    }
                } else {
                    Arrays.sort(result, new ArrayComparator(1, true));
                    for (int i = 0, rows = result.length; i < rows; i++) {
                        if (!result[i][0].isEmpty() && !result[i][1].isEmpty()) {
                            columnMap = new HashMap<String, String>();
                            columnMap.put("value", result[i][0]);
                            columnMap.put("label", result[i][1]);
                            list.add(columnMap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new EIPException(e);
        } finally {
            if (jdbc != null)
                jdbc.close();
        }
        return list;
    }

	/**
	 * Wraps the menu string in a menu element with empty keyValue and keyLabel. Returns null when
	 * the query gives no entries, and updateMenuAgentMetadata then leaves the agent element
	 * without a child.
	 */
	public static Element getMenuValuesXML(String menuAgent) {
        Element menuElem = null;
        
		try {
			String[] columns = new String[2];
			columns[0] = getMenuAgentValue(menuAgent, "column", "value");
			columns[1] = getMenuAgentValue(menuAgent, "column", "label");
			String value = getMenuValuesJDBC(menuAgent, columns);
            if (!value.isEmpty()) {
                menuElem = new Element("menu");
                menuElem.setAttribute("keyValue", "");
                menuElem.setAttribute("keyLabel", "");
                menuElem.setAttribute("value", value);
            }
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return menuElem;
	}

	/**
	 * Same join as getMenuValues, but the value and label column names are supplied by the caller
	 * instead of read from the agent's column element.
	 */
	public static String getMenuValuesJDBC(String menuAgent, String[] columns) {
		String menuValues = "";
		JDBC jdbc = null;
		try {
			String table = getMenuAgentValue(menuAgent, "table");
			jdbc = new JDBC(getMenuAgentValue(menuAgent, "dataSource"), getMenuAgentValue(menuAgent, "host"),
    				getMenuAgentValue(menuAgent, "port"), getMenuAgentValue(menuAgent, "dbname"),
    				getMenuAgentValue(menuAgent, "username"), SimpleCrypto.getDecodedPassword(getMenuAgentValue(menuAgent, "password")));
            jdbc.connect();
			String result[][] = jdbc.query(columns, table, new HashMap<String, String>(), null, "");
			if (result != null) {
				if (columns[0].equals(columns[1])) {
					Arrays.sort(result, new ArrayComparator(0, true));
					for (int i = 0, rows = result.length; i < rows; i++) {
						if (!result[i][0].isEmpty()) {
							if (i > 0 && !menuValues.isEmpty()) {
								menuValues += "||";
							}
							menuValues += result[i][0] + ":" + result[i][0];
						}
					}
				} else {
					Arrays.sort(result, new ArrayComparator(1, true));
					for (int i = 0, rows = result.length; i < rows; i++) {
						if (!result[i][1].isEmpty()) {
							if (i > 0 && !menuValues.isEmpty()) {
								menuValues += "||";
							}
							menuValues += result[i][0] + ":" + result[i][1];
						}
					}
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		} finally {
			if (jdbc != null)
				jdbc.close();
		}
		return menuValues;
	}

	/**
	 * Builds the option string for one key of a dependent menu. The columns to query come from the
	 * value and label attributes of the matching depend element, while the connection and table
	 * come from the MenuAgent. When no such depend exists it returns "" without connecting, and
	 * jdbc stays null so finally skips close.
	 */
	public static String getDependentMenuValues(String menuAgent, String profileName, String keyValue) {
		String menuValues = "";
		JDBC jdbc = null;
		try {
			String table = getMenuAgentValue(menuAgent, "table");
			String columns[] = new String[2];
			String xpath = "//MenuAgent[name='" + menuAgent + "']/dependency[@profile='" + profileName + "']/depend[@keyValue='" + keyValue + "']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			if (!listroot.isEmpty()) {
				Element elem = (Element) listroot.iterator().next();
				columns[0] = elem.getAttributeValue("value");
				columns[1] = elem.getAttributeValue("label");
				jdbc = new JDBC(getMenuAgentValue(menuAgent, "dataSource"), getMenuAgentValue(menuAgent, "host"),
						getMenuAgentValue(menuAgent, "port"), getMenuAgentValue(menuAgent, "dbname"),
						getMenuAgentValue(menuAgent, "username"), SimpleCrypto.getDecodedPassword(getMenuAgentValue(menuAgent, "password")));
				jdbc.connect();
				String result[][] = jdbc.query(columns, table, new HashMap<String, String>(), null, "");
				if (result != null) {
					if (columns[0].equals(columns[1])) {
						Arrays.sort(result, new ArrayComparator(0, true));
						for (int i = 0, rows = result.length; i < rows; i++) {
							if (!result[i][0].isEmpty()) {
								if (i > 0 && !menuValues.isEmpty()) {
									menuValues += "||";
								}
								menuValues += result[i][0] + ":" + result[i][0];
							}
						}
					} else {
						Arrays.sort(result, new ArrayComparator(1, true));
						for (int i = 0, rows = result.length; i < rows; i++) {
							if (!result[i][1].isEmpty()) {
								if (i > 0 && !menuValues.isEmpty()) {
									menuValues += "||";
								}
								menuValues += result[i][0] + ":" + result[i][1];
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		} finally {
			if (jdbc != null)
				jdbc.close();
		}
		return menuValues;
	}

	/**
	 * Maps column name to dsProperty for the agent's primary-key columns; the reverse map is
	 * getPropertiesToPrimaryKeys.
	 */
	public static Map<String, String> getPrimaryKeysToProperties(String dbAgent) {
		Map<String, String> keys = new HashMap<String, String>();
		try {
			String xpath = "//DBAgent[name='" + dbAgent + "']/columns/column[@primary='true']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String key = elem.getAttributeValue("name");
				String value = elem.getAttributeValue("dsProperty");
				keys.put(key, value);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return keys;
	}

	/**
	 * Returns the text of a named child of the DBAgent, or null when the agent or child is
	 * missing. Duplicate agent names leave the last one's value.
	 */
	public static String getDBAgentValue(String dbAgent, String element) {
		String result = null;
		try {
			String xpath = "//DBAgent[name='" + dbAgent + "']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				result = elem.getChildText(element);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return result;
	}

	/**
	 * Returns the text of a named child of the MenuAgent, or null when missing.
	 */
	public static String getMenuAgentValue(String menuAgent, String element) {
		String result = null;
		try {
			String xpath = "//MenuAgent[name='" + menuAgent + "']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				result = elem.getChildText(element);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return result;
	}

	/**
	 * element is appended as an XPath step under the MenuAgent, and attr is read from the last
	 * matching node.
	 */
	public static String getMenuAgentValue(String menuAgent, String element, String attr)  {
		String result = null;
		try {
			String xpath = "//MenuAgent[name='" + menuAgent + "']/" + element;
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				result = elem.getAttributeValue(attr);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return result;
	}

	public static Map<String, String> getPropertiesToPrimaryKeys(String dbAgent) {
		Map<String, String> keys = new HashMap<String, String>();
		try {
			String xpath = "//DBAgent[name='" + dbAgent + "']/columns/column[@primary='true']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String key = elem.getAttributeValue("dsProperty");
				String value = elem.getAttributeValue("name");
				keys.put(key, value);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return keys;
	}

	/**
	 * Looks up the non-primary column values of one row, keyed by dsProperty. Example: primary
	 * column ID maps to docId and non-primary column TITLE to title; property [docId] with value
	 * [42] gives filter {ID=42}, selects [TITLE], and a first row [Report] returns {title=Report}.
	 * Only the first row is used. A null result gives an empty map. The agent's stored query is
	 * passed to JDBC along with the filter.
	 */
	public static Map<String, String> dbAgentValidate(String dbAgent, String[] property, String[] propertyValue) {
		JDBC jdbc = null;
		Map<String, String> queryResult = new HashMap<String, String>();
		try {
			Map<String, String> primary = new HashMap<String, String>();
			Map<String, String> property2Primary = EIPConfigParser.getPropertiesToPrimaryKeys(dbAgent);
			Map<String, String> nonPrimaryKeysToProperties = EIPConfigParser.getNonPrimaryKeysToProperties(dbAgent);
			for (int i = 0; i < property.length; i++) {
				// A property without a primary mapping is stored under a null key, since
				// property2Primary.get returns null for it.
				primary.put(property2Primary.get(property[i]), propertyValue[i]);
			}
			String col[] = new String[nonPrimaryKeysToProperties.size()];
			String dsProperty[] = new String[nonPrimaryKeysToProperties.size()];
			// col and dsProperty are filled in the same iteration, so their indexes stay paired.
			Iterator it = (Iterator) nonPrimaryKeysToProperties.entrySet().iterator();
			int i = 0;
		    while (it.hasNext()) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        String key = (String)pairs.getKey();
		        String value = (String)pairs.getValue();
		        col[i] = key;
		        dsProperty[i++] = value;
		    }
			jdbc = new JDBC(EIPConfigParser.getDBAgentValue(dbAgent, "dataSource"), EIPConfigParser.getDBAgentValue(dbAgent, "host"),
    				EIPConfigParser.getDBAgentValue(dbAgent, "port"), EIPConfigParser.getDBAgentValue(dbAgent, "dbname"),
    				EIPConfigParser.getDBAgentValue(dbAgent, "username"), SimpleCrypto.getDecodedPassword(EIPConfigParser.getDBAgentValue(dbAgent, "password")));
			String table = EIPConfigParser.getDBAgentValue(dbAgent, "table");
			String query = EIPConfigParser.getDBAgentValue(dbAgent, "query");
			jdbc.connect();
			String result[][] = jdbc.query(col, table, primary, null, query);
			if (result != null) {
				for (int j = 0, cols = result[0].length; j < cols; j++) {
					queryResult.put(dsProperty[j], result[0][j]);
				}
			}
		} catch (Exception e) {
			throw new EIPException(e);
		} finally {
			if (jdbc != null)
				jdbc.close();
		}
		return queryResult;
	}

	/**
	 * Maps dsProperty to column name for columns marked primary="false"; entries with another
	 * primary value are left out.
	 */
	public static Map<String, String> getPropertiesToNonPrimaryKeys(String dbAgent) {
		Map<String, String> keys = new HashMap<String, String>();
		try {
			String xpath = "//DBAgent[name='" + dbAgent + "']/columns/column[@primary='false']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String key = elem.getAttributeValue("dsProperty");
				String value = elem.getAttributeValue("name");
				keys.put(key, value);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return keys;
	}

	/**
	 * Maps column name to dsProperty for columns with primary="false"; dbAgentValidate uses it to
	 * pick the columns to read.
	 */
	public static Map<String, String> getNonPrimaryKeysToProperties(String dbAgent) {
		Map<String, String> keys = new HashMap<String, String>();
		try {
			String xpath = "//DBAgent[name='" + dbAgent + "']/columns/column[@primary='false']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String key = elem.getAttributeValue("name");
				String value = elem.getAttributeValue("dsProperty");
				keys.put(key, value);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return keys;
	}

	/**
	 * Returns the name text of every DBAgent in document order.
	 */
	public static ArrayList<String> getAllDBAgents() {
		ArrayList<String> dbAgents = new ArrayList<String>();
		try {
			String xpath = "//DBAgent";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String value = elem.getChildText("name");
				dbAgents.add(value);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return dbAgents;
	}

	/**
	 * Returns the names of every DBAgent whose documentType child text matches.
	 */
	public static ArrayList<String> getDBAgent(String documentType) {
		ArrayList<String> dbAgents = new ArrayList<String>();
		try {
			String xpath = "//DBAgent[documentType='" + documentType + "']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				String agent = elem.getChildText("name");
				dbAgents.add(agent);
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return dbAgents;
	}

	/**
	 * Detaches every column mapped to this dsProperty across all DBAgents, then saves.
	 */
	public static synchronized void deleteColumnDBAgentWithDSProperty(String dsProperty) {
		ArrayList<String> dbAgents = new ArrayList<String>();
		try {
			String xpath = "//DBAgent/columns/column[@dsProperty='" + dsProperty + "']";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				elem.detach();
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Returns the text of the agent's query element, whether stored as CDATA or plain text, or
	 * null when missing.
	 */
	public static String getQuery(String dbAgent) {
		String query = null;
		try {
			String xpath = "//DBAgent[name='" + dbAgent + "']/query";
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			if (!listroot.isEmpty()) {
				Element elem = (Element) listroot.get(0);
				query = (new CDATA(elem.getValue())).getText();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return query;
	}

	/**
	 * Returns the text of the last icon child of the element with this buttonId, or null.
	 */
	public static String getButtonIcon(String buttonId) {
		String icon = null;
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/icon";
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				icon = elem.getValue();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return icon;
	}

	/**
	 * Removes the first icon child of the button and saves. When delete is true, it first deletes
	 * the image file named by the icon text inside EIPConfig.getImageDir(); the result of the file
	 * deletion is not checked.
	 */
	public synchronized static void resetButtonIcon(String buttonId, boolean delete) {
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/icon";
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				if (delete) {
					File f = new File(EIPConfig.getImageDir() + System.getProperty("file.separator") + elem.getValue());
					f.delete();
				}
				elem.detach();
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Replaces the text of the first icon child, or adds a new icon element when there is none,
	 * then saves. The button must exist for the add path.
	 */
	public synchronized static void setButtonIcon(String buttonId, String icon) {
		try {
			String xpath = "//*[@buttonId='" + buttonId + "']/icon";
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				elem.setText(icon);
			} else {
				xpath = "//*[@buttonId='" + buttonId + "']";
				root = XPath.newInstance(xpath);
				Element button = (Element) root.selectNodes(doc).iterator().next();
				Element iconElement = new Element("icon");
				iconElement.setText(icon);
				button.addContent(iconElement);
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Returns the text of the last scanLogCapacity element anywhere, or null when there is none.
	 */
	public static String getScanLogCapacity() {
		String scanLogCapacity = null;
		try {
			String xpath = "//scanLogCapacity";
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				scanLogCapacity = elem.getValue();
			}			
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return scanLogCapacity;		
	}
	
	/**
	 * Does nothing for null or empty input. Otherwise updates only an existing element and never
	 * creates one (addLogInfo does that), but saves either way.
	 */
	public synchronized static void setScanLogCapacity(String nlines) {
		if (nlines == null || nlines.isEmpty()) {
			return;
		}
		try {
			String xpath = "//scanLogCapacity";
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				elem.setText(nlines);
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Returns the text of the last scanLogDisplayLines element anywhere, or null when there is
	 * none.
	 */
	public static String getScanLogDisplayLines() {
		String scanLogDisplayLines = null;
		try {
			String xpath = "//scanLogDisplayLines";
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				scanLogDisplayLines = elem.getValue();
			}			
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return scanLogDisplayLines;		
	}
	
	/**
	 * Same rules as setScanLogCapacity: null or empty input is ignored and a missing element is
	 * not created.
	 */
	public synchronized static void setScanLogDisplayLines(String nlines) {
		if (nlines == null || nlines.isEmpty()) {
			return;
		}
		try {
			String xpath = "//scanLogDisplayLines";
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				elem.setText(nlines);
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}
	
	/**
	 * Unlike the scan-log setters, it has no guard for empty input, so an empty string empties the
	 * level. Updates only an existing element.
	 */
	public synchronized static void setLogLevel(String level) {
		try {
			String xpath = "//logLevel";
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			if (!list.isEmpty()) {
				Element elem = (Element) list.get(0);
				elem.setText(level);
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Appends logLevel, scanLogCapacity and scanLogDisplayLines directly under the root and saves.
	 * The getters search with "//" and take the last match, while the setters change the first.
	 */
	public synchronized static void addLogInfo(String loglevel, String scanLogCapacity, String scanLogDisplayLines) {
		try {
			String xpath = "/EIPConfig";
			XPath root = XPath.newInstance(xpath);
			Element config = (Element) root.selectNodes(doc).iterator().next();
			Element elm = new Element("logLevel");
			elm.setContent(new Text(loglevel));
			config.addContent(elm);

			elm = new Element("scanLogCapacity");
			elm.setContent(new Text(scanLogCapacity));
			config.addContent(elm);
			
			elm = new Element("scanLogDisplayLines");
			elm.setContent(new Text(scanLogDisplayLines));
			config.addContent(elm);
			
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

    /**
     * Truncates the file at xmlPath, writes doc in pretty format and then calls init to parse it
     * again. Afterwards doc is a new object, so any Element obtained before this call belongs to
     * the old tree, and edits to it are not saved by later writes. Pretty formatting may change
     * the whitespace around text in the file.
     */
    private synchronized static void writeFile() {
        try {
            FileOutputStream fos = new FileOutputStream(xmlPath);
            XMLOutputter outp = new XMLOutputter();
            outp.setFormat(Format.getPrettyFormat());
            outp.output(doc, fos);
            fos.close();
            init(xmlPath);
        } catch (Exception e) {
            throw new EIPException(e);
        }
    }

	/**
	 * Appends a ServerConfig block with one child per argument in a fixed order and saves. The
	 * password text is stored exactly as passed in.
	 */
	public synchronized static void addServerConfig(String serverName, String protocol, String port, String dsHostID, String password,
			String modified, String dateFormat) {
		try {
			String xpath = "/EIPConfig";
			XPath root = XPath.newInstance(xpath);
			Element config = (Element) root.selectNodes(doc).iterator().next();
			Element serverElm = new Element("ServerConfig");
			Element elm = new Element("serverName");
			elm.setContent(new Text(serverName));
			serverElm.addContent(elm);

			elm = new Element("protocol");
			elm.setContent(new Text(protocol));
			serverElm.addContent(elm);

			elm = new Element("port");
			elm.setContent(new Text(port));
			serverElm.addContent(elm);

			elm = new Element("dsHostID");
			elm.setContent(new Text(dsHostID));
			serverElm.addContent(elm);

			elm = new Element("password");
			elm.setContent(new Text(password));
			serverElm.addContent(elm);

	        elm = new Element("modified");
            elm.setContent(new Text(modified));
            serverElm.addContent(elm);

            elm = new Element("dateFormat");
            elm.setContent(new Text(dateFormat));
            serverElm.addContent(elm);

            config.addContent(serverElm);
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Appends an Oauth block with redirectURI, falconRoot and the three client values, the last
	 * three passed through SimpleCrypto.encrypt. createOauthToken and refreshOauthToken decrypt
	 * them after reading with getOauthClientValue. User entries are added later under this same
	 * element by addOauthUser.
	 */
	public synchronized static void addOauthClient(String falconRoot, String redirectURI, String clientHandle, String clientID, String clientSecret) {
		try {
			String xpath = "/EIPConfig";
			XPath root = XPath.newInstance(xpath);
			Element config = (Element) root.selectNodes(doc).iterator().next();
			Element oauthElm = new Element("Oauth");
			Element redirectUriElm = new Element("redirectURI");
			redirectUriElm.setContent(new Text(redirectURI));
			oauthElm.addContent(redirectUriElm);

			Element contextElm = new Element("falconRoot");
			contextElm.setContent(new Text(falconRoot));
			oauthElm.addContent(contextElm);
			
			Element elm = new Element("clientHandle");
			elm.setContent(new Text(SimpleCrypto.encrypt(clientHandle)));
			oauthElm.addContent(elm);

			elm = new Element("clientID");
			elm.setContent(new Text(SimpleCrypto.encrypt(clientID)));
			oauthElm.addContent(elm);

			elm = new Element("clientSecret");
			elm.setContent(new Text(SimpleCrypto.encrypt(clientSecret)));
			oauthElm.addContent(elm);

			config.addContent(oauthElm);
			
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * With a null username, removes the first Oauth element, which takes the client settings and
	 * every user entry with it. Otherwise removes only that user's entry. Saves only when
	 * something was removed.
	 */
	public synchronized static void resetOauthApplication(String username) {
		try {
			String xpath = null;
            if (username == null)
                xpath = "//Oauth";
            else
                xpath = "//Oauth/user[@name='" + username + "']";
			XPath root = XPath.newInstance(xpath);
			List<Object> listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			if (iter.hasNext()) {
				Element elem = (Element) iter.next();
				elem.detach();
				writeFile();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * True when any Oauth element exists; any error during the lookup yields false.
	 */
	public static boolean isOauthEnable() {
		boolean result = false;
		try {
			String xpath = "//Oauth";
			XPath root = XPath.newInstance(xpath);
			result = root.selectNodes(doc).iterator().hasNext();
		} catch (Exception e) {
            e.getMessage();
        }
		return result;
	}

    /**
     * True when an Oauth user entry with this name exists; any error during the lookup yields
     * false.
     */
    public static boolean isOauthUser(String username) {
        boolean result = false;
        try {
            String xpath = "//Oauth/user[@name='" + username + "']";
            XPath root = XPath.newInstance(xpath);
            result = root.selectNodes(doc).iterator().hasNext();
        } catch (Exception e) {
        }
        return result;
    }

	/**
	 * elm is an XPath step under Oauth, so only client-level children match, not per-user ones.
	 * Returns the first match's text, or null.
	 */
	public static String getOauthClientValue(String elm) {
		String result = null;
		try {
			String xpath = "//Oauth/" + elm;
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			Iterator iter = list.iterator();
			if (iter.hasNext()) {
				Element elem = (Element) iter.next();
				result = elem.getValue();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return result;
	}

    /**
     * Reads a child of the user's entry. Unlike getOauthClientValue, it returns "" rather than
     * null when missing.
     */
    public static String getOauthUserValue(String username, String elm) {
        String result = "";
        try {
            String xpath = "//Oauth/user[@name='" + username + "']/" + elm;
            XPath root = XPath.newInstance(xpath);
            List<Object> list = root.selectNodes(doc);
            Iterator iter = list.iterator();
            if (iter.hasNext()) {
                Element elem = (Element) iter.next();
                result = elem.getValue();
            }
        } catch (Exception e) {
            throw new EIPException(e);
        }
        return result;
    }

    /**
     * Renews a user's tokens when the stored expiration, kept as epoch milliseconds, is close.
     */
    public synchronized static void refreshOauthToken(String username) {
        try {
            long current = System.currentTimeMillis();
            // Both sides of the comparison below are epoch milliseconds, and 3600000 ms is one
            // hour. Example: expiration at now plus 30 minutes gives 1800000 - 3600000 < 0, so a
            // refresh happens.
            long expiration = Long.valueOf(StringUtil.notNull(getOauthUserValue(username, "expiration")));
            // refresh once less than an hour of validity remains
            if ((expiration - current - 3600000) < 0) {
                String authorizeCode = SimpleCrypto.decrypt(StringUtil.notNull(getOauthUserValue(username, "authorizeCode")));
                String refreshToken = SimpleCrypto.decrypt(StringUtil.notNull(getOauthUserValue(username, "refreshToken")));
                String clientID = SimpleCrypto.decrypt(StringUtil.notNull(getOauthClientValue("clientID")));
                String clientSecret = SimpleCrypto.decrypt(StringUtil.notNull(getOauthClientValue("clientSecret")));
                OauthUtils oauthUtils = new OauthUtils();
                ArrayList<Object> accessTokenInfo = oauthUtils.exchangeAuthorizationCodeForAccessToken(authorizeCode, clientID, clientSecret, refreshToken);
                // Index 0 of accessTokenInfo is the access token, index 1 the refresh token and
                // index 2 a lifetime in seconds as a Long. Example: 3600 s gives now + 3600000 ms.
                // Each setOauthConfig call below saves the file separately.
                String newExpiration = Long.toString(System.currentTimeMillis() + ((Long) accessTokenInfo.get(2)).longValue() * 1000);
                setOauthConfig(username, "accessToken", SimpleCrypto.encrypt((String) accessTokenInfo.get(0)));
                setOauthConfig(username, "refreshToken", SimpleCrypto.encrypt((String) accessTokenInfo.get(1)));
                setOauthConfig(username, "expiration", newExpiration);
            }
        } catch (Exception e) {
            throw new EIPException(e);
        }
    }
    
    /**
     * Signs in with the user's credentials, obtains an authorization code for the decrypted client
     * handle and exchanges it for tokens, passing no refresh token. The tokens are stored through
     * addOauthUser, which returns without change when the user already has an entry, so existing
     * tokens are not replaced here.
     */
    public synchronized static void createOauthToken(String username, String password) {
        try {
            String clientID = SimpleCrypto.decrypt(StringUtil.notNull(getOauthClientValue("clientID")));
            String clientSecret = SimpleCrypto.decrypt(StringUtil.notNull(getOauthClientValue("clientSecret")));            
            String clientHandle = SimpleCrypto.decrypt(StringUtil.notNull(getOauthClientValue("clientHandle")));
            OauthUtils oauthUtils = new OauthUtils();
            oauthUtils.setUserCredential(username, password);
            String authorizeCode = oauthUtils.getAuthorizationCode(clientHandle);
            ArrayList<Object> accessTokenInfo = oauthUtils.exchangeAuthorizationCodeForAccessToken(authorizeCode, clientID, clientSecret, null);
            addOauthUser(username, authorizeCode, (String) accessTokenInfo.get(0), (String) accessTokenInfo.get(1), (Long) accessTokenInfo.get(2));

        } catch (Exception e) {
            throw new EIPException(e);
        }
    }

	/**
	 * expiration is a lifetime in seconds and is stored as absolute epoch milliseconds. Example:
	 * 3600 stored at time T becomes T + 3600000. The codes and tokens are stored through
	 * SimpleCrypto.encrypt. An Oauth element must already exist under the root; otherwise
	 * iterator().next() fails.
	 */
	public synchronized static void addOauthUser(String username, String authorizeCode, String accessToken, String refreshToken, Long expiration) {
		try {
            if (isOauthUser(username)) {
                return;
            }
            String expirationString = Long.toString(System.currentTimeMillis() + expiration.longValue() * 1000);
			String xpath = "/EIPConfig/Oauth";
			XPath root = XPath.newInstance(xpath);
			Element oauth = (Element) root.selectNodes(doc).iterator().next();
			Element userElm = new Element("user");
			userElm.setAttribute("name", username);
	
			Element elm = new Element("authorizeCode");
			elm.setContent(new Text(SimpleCrypto.encrypt(authorizeCode)));
			userElm.addContent(elm);

			elm = new Element("accessToken");
			elm.setContent(new Text(SimpleCrypto.encrypt(accessToken)));
			userElm.addContent(elm);

			elm = new Element("refreshToken");
			elm.setContent(new Text(SimpleCrypto.encrypt(refreshToken)));
			userElm.addContent(elm);

			elm = new Element("expiration");
			elm.setContent(new Text(expirationString));
			userElm.addContent(elm);

            oauth.addContent(userElm);

			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

    /**
     * Replaces the text of every matching ServerConfig child and saves; a missing child is not
     * created, use addServerConfigAttribute for that.
     */
    public synchronized static void setServerConfig(String attr, String value) {
        try {
            String xpath = "//ServerConfig/" + attr;
            XPath root = XPath.newInstance(xpath);
            List listroot = root.selectNodes(doc);
            Iterator iter = listroot.iterator();
            while (iter.hasNext()) {
                Element elem = (Element) iter.next();
                elem.setText(value);
            }
            writeFile();
        } catch (Exception e) {
            throw new EIPException(e);
        }
    }

    /**
     * Sets the text of a child of the user's entry and saves. Values are stored as passed, which
     * is why refreshOauthToken encrypts the tokens before calling it.
     */
    public synchronized static void setOauthConfig(String username, String attr, String value) {
		try {
			String xpath = "//Oauth/user[@name='" + username + "']/" + attr;
			XPath root = XPath.newInstance(xpath);
			List listroot = root.selectNodes(doc);
			Iterator iter = listroot.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				elem.setText(value);
			}
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Appends a new child named attr with the value to the first ServerConfig and saves, without
	 * checking for an existing child of that name. getServerConfig then returns the newest one
	 * because it keeps the last match.
	 */
	public synchronized static void addServerConfigAttribute(String attr, String value) {
		try {
			String xpath = "//ServerConfig";
			XPath root = XPath.newInstance(xpath);
			Element config = (Element) root.selectNodes(doc).iterator().next();			
	
			Element g = new Element(attr);
			g.setText(value);
			config.addContent(g);
			writeFile();
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * Returns the text of the last matching ServerConfig child, or "" when none exists.
	 */
	public static String getServerConfig(String attr) {
		String result = "";
		try {
			String xpath = "//ServerConfig/" + attr;
			XPath root = XPath.newInstance(xpath);
			List<Object> list = root.selectNodes(doc);
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Element elem = (Element) iter.next();
				result = elem.getValue();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return result;
	}

	/**
	 * Collects the eleven metadata attributes into a map keyed by the attribute names the rest of
	 * the class reads; the argument order fixes which value lands under which key. When the map is
	 * copied onto an element, attribute order follows HashMap iteration order.
	 */
	public static Map<Object, Object> createMetadata(String name, String value, String type, String menu, String require,
			String metaConcat, String metaConcatType, String metaConcatValue, String metaConcatSeparator,
			String menuAgent, String dependentMenuProfile)
	{
		Map<Object, Object> metadata = new HashMap<Object, Object>();
		try {
			metadata.put("name", name);
			metadata.put("value", value);
			metadata.put("type", type);
			metadata.put("menu", menu);
			metadata.put("require", require);
			metadata.put("metaConcat", metaConcat);
			metadata.put("metaConcatType", metaConcatType);
			metadata.put("metaConcatValue", metaConcatValue);
			metadata.put("metaConcatSeparator", metaConcatSeparator);
			metadata.put("menuAgent", menuAgent);
			metadata.put("dependentMenuProfile", dependentMenuProfile);
		} catch (Exception e) {
			throw new EIPException(e);
		}
		return metadata;
	}
}
