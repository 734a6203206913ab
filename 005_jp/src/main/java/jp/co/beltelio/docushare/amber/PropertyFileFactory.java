/*
 * Lazily creates one shared instance that caches, for each select-set name, the values of every
 * "name" attribute found anywhere in the XML document selectset/<name>.xml. The document is loaded
 * through FileFactory on the first request for that name. Later requests return the cached array.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;

public class PropertyFileFactory {
    private static PropertyFileFactory factory = null;
    private final Map<String, String[]> propertyRegistry = new HashMap<>();

    private PropertyFileFactory() {
    }

    public static PropertyFileFactory getInstance() {
        if (factory == null) {
            factory = new PropertyFileFactory();
        }
        return factory;
    }

    public String[] getPropNames(String name) {
        List<String> propList = new ArrayList<>();
        String shortName = "selectset" + File.separator + name + ".xml";
        String[] propNames = this.propertyRegistry.get(shortName);
        if (propNames == null) {
            Document xmlDoc = FileFactory.getInstance().getDocument(shortName);
            for (Attribute attr : JDOMUtil.selectAttributes(xmlDoc, "//@name")) {
                String value = attr.getValue();

                propList.add(value);
            }
            propNames = propList.toArray(new String[propList.size()]);
            this.propertyRegistry.put(shortName, propNames);
        }
        return propNames;
    }
}
