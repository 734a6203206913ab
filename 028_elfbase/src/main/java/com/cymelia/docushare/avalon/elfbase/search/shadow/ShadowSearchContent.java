/*
 * Runs a content search for the current user. A query element is wrapped with the user's access
 * parameters and sent through BaseRunCommand to the search server class. GET takes the query as
 * XML text in the query parameter and POST takes it as the request body; both detach the root
 * element and pass it to getCompleteQueryDoc. That method adds the user handle, the ACL ids
 * granting readProperties, and an aclids_ list per schema class whose read restriction names
 * another permission. Replies come back as XML, and failure replies are turned into
 * SearchException or ResourceException.
 */
package com.cymelia.docushare.avalon.elfbase.search.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.SearchException;
import com.cymelia.docushare.shadow.features.ObjectOperations;
import com.cymelia.docushare.shadow.features.Schema;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.service.BaseRunCommand;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/search/content")
@Documentation("documentation.xml")
public class ShadowSearchContent extends BaseRunCommand {
    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

    private final MutableProvider<KVService.ServiceMode> modeProvider;
    private final Schema schema;
    private final UserHandleProvider userHandleProvider;
    private final ObjectOperations objectOperations;

    @Inject
    public ShadowSearchContent(MutableProvider<KVService.ServiceMode> modeProvider,
                                      Schema schema,
                                      UserHandleProvider userHandleProvider,
                                      ObjectOperations objectOperations) {
        this.modeProvider = modeProvider;
        this.schema = schema;
        this.userHandleProvider = userHandleProvider;
        this.objectOperations = objectOperations;
    }

    @Override
    @Get("xml")
    public Representation represent() throws ResourceException {
        try {
            String query = getQueryParameter("query");
            // The parameter must hold XML text; any exception from parsing or running the search
            // is wrapped in ResourceException by the catch.
            Document qdoc = JDOMUtil.jdomParse(query);
            // Detaching clears the root's parent; JDOM refuses to add an element that still has a
            // parent under the new search element.
            Element eqry = qdoc.detachRootElement();
            Document doc = getCompleteQueryDoc(eqry);

            return doPost("com.cymelia.docushare.elf.search.server.SearchServerImpl", doc);
        } catch (Exception e) {
            throw new ResourceException(e);
        }
    }

    @Override
    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        try {
            Document qdoc = getValidatedEntityAsDocument(entity);
            Element eqry = qdoc.detachRootElement();
            Document doc = getCompleteQueryDoc(eqry);

            return doPost("com.cymelia.docushare.elf.search.server.SearchServerImpl", doc);
        } catch (Exception e) {
            throw new ResourceException(e);
        }
    }

    @Override
    protected Representation handleSuccess(Document responseDoc) {
        return createJDOMRepresentation(MediaType.APPLICATION_XML, responseDoc);
    }

    @Override
    protected Representation handleFailure(Document responseDoc) throws ResourceException {
        // A failure reply with no document becomes a generic "Unknown error." exception.
        if (responseDoc == null) {
            throw new ResourceException(new Exception("Unknown error."));
        }

        // A runCommand exception element becomes a SearchException built from its id and
        // exceptionMessage children.
        Element excp = JDOMUtil.selectElement(responseDoc, "/service/" + KVService.Commands.runCommand.name()
                + "/exception");
        if (excp != null) {
            String id = excp.getChildText("id");
            String code = excp.getChildText("code");
            String exmsg = excp.getChildText("exceptionMessage");

            System.out.println("***************** ShadowSearchContent.handleFailure: throwing SearchException.");
            throw new SearchException(id, new Exception(exmsg));
        } else {
            // Without an exception element, the runCommand errorMessage text becomes the
            // ResourceException message.
            Element err = JDOMUtil.selectElement(responseDoc, "/service/" + KVService.Commands.runCommand.name()
                    + "/errorMessage");

            String ermsg = err.getText();

            throw new ResourceException(new Exception(ermsg));
        }
    }

    // PRIVATE HELPERS
    /**
     * Create a "complete" query document that includes the query and the parameters (user handle
     * and ACL ids) needed to run the query.
     */
    private Document getCompleteQueryDoc(Element eqry) throws Exception {
        // The keys used here are exactly the ones mapToElement recognises: userhandle, aclids and
        // the aclids_ prefix.
        Map<String, Object> map = new HashMap<String, Object>();

        String user = this.userHandleProvider.get();
        map.put("userhandle", user);

        // The base aclids list holds the user's ACLs for readProperties.
        List<String> lperms = this.objectOperations.getACLs(user, "readProperties");
        map.put("aclids", lperms);

        Map cmap;
        Document schema = this.schema.getSchema();
        cmap = getClassesWithReadRestrictions(schema);

        // Only classes with a read permission other than readProperties are looked up; a class
        // whose lookup returns null or an empty list gets no aclids_ entry.
        if (cmap != null && cmap.size() != 0) {
            Set clsset = cmap.keySet();
            Iterator it = clsset.iterator();
            while (it.hasNext()) {
                String clsname = (String) it.next();
                List<String> cls_aclids = this.objectOperations.getACLs(user,(String)cmap.get(clsname));

                if (cls_aclids != null && cls_aclids.size() != 0) {
                    // Example: class com.x.Report with permission readContent gives key
                    // aclids_Report, holding the user's readContent ACLs.
                    map.put("aclids_" + clsname, cls_aclids);
                }
            }
        }

        Element eparams = mapToElement(map);
        Element esearch = new Element("search");
        Document doc = new Document(esearch);
        // The result has the shape search, holding the original query element followed by params.
        esearch.addContent(eqry);
        esearch.addContent(eparams);

        return doc;
    }

    /**
     * userhandle becomes a text element; aclids and each aclids_ key become a list of aclid
     * children; other keys are ignored. For example, userhandle u1 with aclids a,b gives a params
     * element containing userhandle u1 and an aclids element with two aclid children. Child order
     * follows HashMap iteration and is not fixed.
     */
    private Element mapToElement(Map map) {
        Element eparams = new Element("params");
        Set keys = map.keySet();
        Iterator kit = keys.iterator();
        while (kit.hasNext()) {
            String key = (String) kit.next();
            if (key.equals("userhandle")) {
                eparams.addContent(new Element("userhandle").setText((String) map.get("userhandle")));
            } else if (key.equals("aclids")) {
                List acllist = (List) map.get("aclids");
                Element eids = new Element("aclids");
                eparams.addContent(eids);
                Iterator ait = acllist.iterator();
                while (ait.hasNext()) {
                    eids.addContent(new Element("aclid").setText((String) ait.next()));
                }
            } else if (key.startsWith("aclids_")) {
                List aclist = (List) map.get(key);
                Element elids = new Element(key);
                eparams.addContent(elids);
                Iterator cit = aclist.iterator();
                while (cit.hasNext()) {
                    elids.addContent(new Element("aclid").setText((String) cit.next()));
                }
            }
        }
        return eparams;
    }

    /**
     * Get the list of all classes that have restricts on read. Returns a map where the key is a
     * classname and the value is a String that holds the read permission for the class (read,
     * readProperties, readContent, etc.), or null if there are none.
     */
    private Map getClassesWithReadRestrictions(Document schema) {
        if (schema == null) {
            return null;
        }

        Map<String,String> cmap = new HashMap<String,String>();
        List clist = JDOMUtil.selectContents(schema, "/classes/class");
        Iterator cit = clist.iterator();
        while (cit.hasNext()) {
            Element ecls = (Element) cit.next();
            Element eread = ecls.getChild("readRestrictions");

            if (eread != null) {
                String sperm = eread.getChildText("permission");
                // readProperties classes are left out because the base aclids list already holds
                // the readProperties ACLs.
                if (!sperm.equals("readProperties"))
                {
                    String clsname = ecls.getAttributeValue("name");
                    // Keeps the text after the last dot, so com.a.Report becomes Report and a name
                    // without a dot stays whole. Two classes with the same short name share one
                    // key, and the later one wins.
                    String sclsname = clsname.substring(clsname.lastIndexOf(".") + 1);
                    cmap.put(sclsname, sperm);
                }
            }
        }
        // An empty result is reported as null, which the caller's null check treats the same as no
        // restrictions.
        if (cmap.size() == 0) {
            cmap = null;
        }
        return cmap;
    }
}
