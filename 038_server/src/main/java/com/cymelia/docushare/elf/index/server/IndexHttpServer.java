/*
 * Serves XML POST requests at /index over HTTP through Restlet and runs indexing commands named by
 * /request/command, with optional parameters taken from the children of /request/params. The
 * reindex commands (index_all, index, recover, reindexSince) stop any running ReindexJob, start a
 * new one and block the request until it finishes. Other commands stop the job, write server or
 * indexer properties and then re-initialize BlockMgr, report the job status, or submit handle
 * validation. Replies are <response><status> documents. Because Restlet builds a resource instance
 * for each request, the current job is kept in a static field that all requests share.
 */
package com.cymelia.docushare.elf.index.server;

import com.cymelia.docushare.util.JDOMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.Component;
import org.restlet.data.Protocol;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

public class IndexHttpServer extends ServerResource
{
    private static IndexHttpServer server = null;

    /**
     * The current reindex job, shared by every request instance; null when no job has been started
     * or after it has been replaced.
     */
    public static ReindexJob reindex = null;

    /**
     * Default HTTP port that startHttpServer binds to.
     */
    public static int indexport = 8190;

    private static Logger cat = IndexServerImpl.cat;

    public IndexHttpServer() {
	System.out.println("*** IndexHttpServer: creating new instance...");
    }

    /**
     * Lazily creates one instance, used by main to start the HTTP component; request handling runs
     * on the instances that Restlet creates.
     */
    public static IndexHttpServer getServer() {
        if(server == null) {
	    server = new IndexHttpServer();
        }
        return server;
    }

    public void init(Object clientData) throws Exception {
    }

    private String getCommand(Document requestdoc) throws Exception {

	Element ecmd = JDOMUtil.selectElement(requestdoc, "/request/command");
	return ecmd.getText();
    }
	
    /**
     * Collects each child of /request/params as a name-to-text entry and skips empty values. It
     * returns null when there is no params element, no children, or no non-empty values.
     */
    private Map getParams(Document requestdoc) throws Exception {

	Element eparams = JDOMUtil.selectElement(requestdoc, "/request/params");
	if(eparams == null) {
		return null;
	}
	List plist = eparams.getChildren();
	if(plist==null || plist.size() == 0) {
		return null;
	}

	Map pmap = new HashMap();
	Iterator pit = plist.iterator();
	while(pit.hasNext()) {
		Element eparam = (Element) pit.next();
		String pname = eparam.getName();
		String pval = eparam.getText();
		if(pname != null && pval != null && pval.length() != 0) {
			pmap.put(pname, pval);
		}
	}

	if(pmap.size() == 0) {
		pmap = null;
		return null;
	}

	return pmap;
    }

    private Document processRequest(Document requestdoc, Object clientData) throws Exception {

	try {
	String command = getCommand(requestdoc);

	cat.info("IndexHttpServer.processRequest: command = "+command);

	if(command==null) {
		Element eresp = new Element("response");
		Document rdoc = new Document(eresp);
		Element estat = new Element("status");
		eresp.addContent(estat);
		estat.setText("Invalid Request");
		return rdoc;
	}

	// These commands share one path: any existing job is stopped and closed before the new one is
	// built from the request parameters.
	if(command.equals("index_all") || command.equals("index") 
		|| command.equals("recover") || command.equals("reindexSince")) {

		// stop job if running
		
		if(reindex != null) {
			cat.info("IndexHttpServer.processRequest: closing current reindex job...");
			reindex.stopJob();
			reindex.close();
			reindex=null;
		}

		Map params = getParams(requestdoc);
		cat.info("IndexHttpServer.processRequest: instantiating ReindexJob...");
		reindex = new ReindexJob(command, params); 
		cat.info("IndexHttpServer.processRequest: starting ReindexJob...");
		reindex.start();

		cat.info("IndexHttpServer.processRequest: "+command+": Started.");

		// wait till job done

		while(!reindex.isDone() && reindex.status != 2) {
			try {
				Thread.sleep(1000);
			} catch(Exception e) {}
		}

		cat.info("IndexHttpServer.processRequest: returning to client.");
	} else if(command.equals("stop")) {
		cat.info("IndexHttpServer.processRequest: "+command+": Started.");
		if(reindex != null) {
			reindex.stopJob();
		}
		cat.info("IndexHttpServer.processRequest: "+command+": Done.");
	} else if(command.equals("setServerProperty")) {
		cat.info("IndexHttpServer.processRequest: "+command+": Started.");
		Map params = getParams(requestdoc);

		// Each property is written through to the configuration, and BlockMgr is re-initialized
		// once after all of them, so the new values take effect together.
		Set keys = params.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()) {
			String pname = (String) it.next();
			String pval = (String) params.get(pname);
			IndexServerImpl.getConfig().setServerProperty(pname, pval, true);
			
		}	
		BlockMgr.getBlockMgr().init();
		cat.info("IndexHttpServer.processRequest: "+command+": Done.");
	} else if(command.equals("setIndexerProperty")) {
		cat.info("IndexHttpServer.processRequest: "+command+": Started.");
		Map params = getParams(requestdoc);
		Set keys = params.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()) {
			String pname = (String) it.next();
			String pval = (String) params.get(pname);
			IndexServerImpl.getConfig().setIndexerProperty(pname, pval, true);
		}	
		BlockMgr.getBlockMgr().init();
		cat.info("IndexHttpServer.processRequest: "+command+": Done.");
	} else if(command.equals("getReindexStatus")) {
		cat.info("IndexHttpServer.processRequest: "+command+": called; reindex = "+reindex);
		if(reindex == null) {
			Element eresp = new Element("response");
			Document rdoc = new Document(eresp);
			Element estat = new Element("status");
			eresp.addContent(estat);
			estat.setText("NULL.");
			return rdoc;
		}
		// A null status from the job still yields an empty status element, so the reply shape
		// stays the same.
		Element estat = reindex.getReindexStatus();
		Element eresp = new Element("response");
		Document rdoc = new Document(eresp);
		if(estat != null) {
			eresp.addContent(estat);
		} else {
			estat = new Element("status");
			eresp.addContent(estat);
		}
		return rdoc;
	} else if(command.equals("validateHandles")) {
		// The command is handed to the indexer, and the reply only confirms that it was submitted.
		IndexServerImpl.getIndexer().execute("validateHandles", null, null);
		Element eresp = new Element("response");
		Document rdoc = new Document(eresp);
		Element estat = new Element("status");
		eresp.addContent(estat);
		estat.setText("Submitted command.");
		return rdoc;
	} else {
		Element eresp = new Element("response");
		Document rdoc = new Document(eresp);
		Element estat = new Element("status");
		eresp.addContent(estat);
		estat.setText("Invalid Command.");
		return rdoc;
	}
	
	// Commands that do not return early above fall through to a plain OK reply.
	Element eresp = new Element("response");
	Document respdoc = new Document(eresp);
	Element estat = new Element("status");
	eresp.addContent(estat);
	estat.setText("OK");

	return respdoc;

	} catch(Exception e) {
		cat.error("IndexHttpServer.processRequest: caught exception: "+e+": "+e.getMessage());
		throw e;
	}
    }


    // Handle posts in which representation is sent to the server resource.
    public Representation post(Representation entity) throws ResourceException {

	if(entity == null)
		throw new ResourceException(new Exception("post: Null entity."));

	try {
		String request = entity.getText();	// xml
		if(cat.isDebugEnabled()) {
			cat.debug("IndexHttpServer.post: received request = "+request);
		}
		Document result=null;

		if(request != null) {
			result = processRequest(IndexUtil.parse(request), null);
		}

		if(result==null) {
			return null;
		}

		return new StringRepresentation(IndexUtil.docToString(result));
	} catch(Exception e) {
		cat.error("IndexHttpServer.post: caught exception: "+e+": "+e.getMessage());
		// Any parse or processing failure reaches the client as a ResourceException.
		throw new ResourceException(e);
	}

    }




    public void startHttpServer() throws Exception {
	cat.info("IndexHttpServer.startHttpServer called...");

	Component component = new Component();

	component.getServers().add(Protocol.HTTP, indexport);
	// Attaching the class, not an instance, makes Restlet create a new IndexHttpServer for each
	// request.
	component.getDefaultHost().attach("/index", IndexHttpServer.class);

	component.start();

	cat.info("IndexHttpServer.startHttpServer: started.");
    }

    /**
     * setText on the command element replaces its content, so the result is <service> holding a
     * command element whose only content is the status text.
     */
    private Document composeResponseDoc(String command, String status) {
		Element esvc = new Element("service");
		Document respdoc = new Document(esvc);
		Element ecmd = new Element(command);
		esvc.addContent(ecmd);
		Element estat = new Element("status");
		ecmd.addContent(estat);
		ecmd.setText(status);
		return respdoc;
    }

    /**
     * Starts the HTTP component on indexport and logs any startup failure.
     */
    public static void main(String[] args) {
	System.out.println("IndexHttpServer.main called...\n");

	try {
	    IndexHttpServer server = IndexHttpServer.getServer();
	    System.out.println("IndexHttpServer.main: server = "+server);

	    server.startHttpServer();
	} catch(Exception e) {
	    IndexHttpServer.cat.error("IndexHttpServer.main: Caught Exception: "+e+": "+e.getMessage());
	}
    }

}
