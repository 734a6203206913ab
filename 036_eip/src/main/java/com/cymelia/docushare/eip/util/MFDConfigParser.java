package com.cymelia.docushare.eip.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Parser for the MFDConfig.xml file, which gives the style sheet the device pages use for each
 * device model:
 * <pre>
 * &lt;MFDConfig&gt;
 *   &lt;mfd model="default" style="..."/&gt;
 *   &lt;mfd model="..." style="..."/&gt;
 * &lt;/MFDConfig&gt;
 * </pre>
 * init must be called before getStyle.
 */
public class MFDConfigParser {

	private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/**
	 * Null until init succeeds; until then getStyle answers null for every model.
	 */
	private static Document doc = null;

	public static void init(String path) {
		try {
			FileInputStream in = new FileInputStream(new File(path));
			try {
				SAXBuilder parser = new SAXBuilder();
				// do not resolve external entities
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// A parse failure throws before this assignment, so any earlier document stays in
				// use.
				doc = parser.build(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new EIPException(e);
		}
	}

	/**
	 * The style of a device model, or null when the model is null or not in the file.
	 */
	public static String getStyle(String model) {
		if (model == null || doc == null) {
			return null;
		}
		for (Iterator<?> iter = doc.getRootElement().getChildren("mfd").iterator(); iter.hasNext();) {
			Element mfd = (Element) iter.next();
			// Case is ignored, and the first mfd with that model wins; an mfd without a model
			// attribute never matches.
			if (model.equalsIgnoreCase(mfd.getAttributeValue("model"))) {
				logger.debug("Style of model " + model + ": " + mfd.getAttributeValue("style"));
				return mfd.getAttributeValue("style");
			}
		}
		// There is no fallback to the "default" entry; a caller that wants it must ask for model
		// "default".
		return null;
	}
}
