/*
 * Routes service command documents to the ContentStore. The name of the element under the service
 * root selects a Commands value. Each case either calls a ContentStore instance or builds its own
 * reply shaped as service, then the command element, then status. When checkConfig cannot get an
 * answer from an instance, the private checkConfig inspects the configured root directories on
 * disk and reports that boolean instead.
 */
package com.cymelia.elf.kolvir.content;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.KVService;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

public class ContentStoreServiceImpl implements KVService {
	private static final Logger logger = Logger.getLogger(ContentStoreServiceImpl.class.getName());

	public ContentStoreServiceImpl() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.cymelia.elf.kolvir.KVService#process(org.jdom.
	 * Document)
	 */
	public Document process(Document doc) throws KVException {
		ContentStore contentService = null;
		Document result = null;
		// The child of the service root names the command; valueOf throws IllegalArgumentException
		// unless that name matches a Commands constant exactly, case included.
		Element elem = JDOMUtil.selectElement(doc, "/service/*");

		Commands cmd = Commands.valueOf(elem.getName());
		switch (cmd) {
		case start:
			logger.debug("ContentStore start:"+JDOMUtil.jdomToString(doc, true));
			// Only start hands the request document to getInstance; the other store-backed cases
			// call it with no arguments.
			contentService = ContentStore.getInstance(doc);
			result = contentService.startup();
			break;
		case stop:
			logger.debug("ContentStore stop:"+JDOMUtil.jdomToString(doc, true));
			contentService = ContentStore.getInstance();
			result = contentService.shutdown();
			break;
		case setConfig:
			logger.debug("ContentStore setConfig:"+JDOMUtil.jdomToString(doc, true));
			contentService = ContentStore.getInstance();
			result = contentService.setConfig(doc);
			break;
		case checkConfig:
			logger.debug("ContentStore checkConfig:"+JDOMUtil.jdomToString(doc, true));
			try {
				contentService = ContentStore.getInstance();

				result = contentService.checkConfig(doc);
				// Reached only when the store answered; the catch below builds and returns its own
				// reply instead.
				break;
			} catch (KVException kv) {
				// Service not available; verify the configured paths directly.
				logger.debug("ContentStore checkConfig: Service not started yet. Verifying path...");
				// Used when getInstance or the store's check throws KVException: the directories
				// are checked on disk and the boolean becomes the status text.
				boolean status = checkConfig(doc);

				Element svcElt = new Element("service");
				result = new Document(svcElt);
				Element cmdElt = new Element("checkConfig");
				svcElt.addContent(cmdElt);
				Element statusElt = new Element("status");
				cmdElt.addContent(statusElt.addContent(String.valueOf(status)));
				return result;
			}
		case changeMode:
			contentService = ContentStore.getInstance();

			// The command element must carry a mode attribute; without it getAttribute yields null
			// and getValue throws.
			String mode = elem.getAttribute("mode").getValue();

			result = contentService.changeMode(mode);

			break;
		case diagnostics:
			contentService = ContentStore.getInstance();
			result = contentService.diagnostics();
			break;

		case changeLicense:

			// Answers true without consulting the store.
			Element svcElt = new Element("service");
			result = new Document(svcElt);
			Element cmdElt = new Element("changeLicense");
			svcElt.addContent(cmdElt);

			Element statusElt = new Element("status");
			cmdElt.addContent(statusElt.addContent("true"));
			break;
		case getConfigSchema:
			Element eService = new Element("service");
        
			Element eCmd = new Element("getConfigSchema");
     
			Element eStatus = new Element("status");
			eCmd.addContent(eStatus.addContent("true"));
        
			// Tells the caller where an RNC schema for the content store configuration lives.
			Element eSchema = new Element("schema");
			eSchema.setAttribute("type", "rnc");
			eSchema.setAttribute("src", "shadow:/asset/docushare.kolvir/rnc/KVContentStoreConfig.rnc");
			eCmd.addContent(eSchema);
        
			eService.addContent(eCmd);
        
			result =new Document(eService);
			break;


		}
		// A Commands value with no case above leaves result null.
		return result;
	}

	private boolean checkConfig(Document doc) {

		List<Element> rootElems = JDOMUtil.selectElements(doc, "/service/checkConfig/" + "config/contentStore/"
				+ "rootDirectories/rootDirectory");

		try {
			for (int i = 0; i < rootElems.size(); i++) {
				String dirPath = JDOMUtil.ref(rootElems.get(i), "path", null);

				if (dirPath != null) {
					// Collapses each pair of backslashes into one, e.g. a path containing a\\b
					// (two backslashes) becomes a\b.
					String rootPath = dirPath.replaceAll("\\\\\\\\", "\\\\");

					Path propFilePath = Paths.get(rootPath, "contentStore.properties");

					logger.debug("rootPath: " + rootPath);
					// For the first directory reached without a properties file, the result is
					// simply whether the directory itself exists.
					if (!Files.exists(propFilePath)) {
						logger.debug("Properties file not found. ");

						if (Files.exists(Paths.get(rootPath)))
							return true;
						else
							return false;
					} else {
						logger.debug("Properties file found. ");
						InputStream in = Files.newInputStream(propFilePath);
						Properties prop = new Properties();
						prop.load(in);
						in.close();

						String status = prop.getProperty("status");

						// Only status current returns true here; full or any other value moves on
						// to the next directory. A missing status property throws, and the catch
						// turns that into true.
						if (!status.equals("full")) {
							if (status.equals("current"))
								return true;
						}

					}
				}
			}

		} catch (Exception e) {
			return true;
		}

		// Finishing the loop and any exception both yield true, so false comes only from a
		// directory that has no properties file and does not exist.
		return true;
	}
}
