package com.cymelia.docushare.avalon.elfbase.submissionStore.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.features.elf.SessionStore;
import com.cymelia.docushare.shadow.resource.ShadowResource;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.MediaType;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 *  SubmissionStoreResource
 * 
 *  This resource allows consumers to store key/value pairs in the session.  This information should not be considered
 *  secure, even as at least it uses sessions.
 *  
 *  Keys are both supplied on insertion into the resource, as well as the resources them selves.  
 * 
 *  POST[submission=theKey] -- This allows a consumer to submit what ever they want to store. If a key is specified,
 *  it is used, otherwise one is created. If the 'submission' parameter is missing or the empty string, a new key will be generated.
 *  
 *  GET[submission=theKey] -- Allows a consumer to check whether an object is stored at key.
 *  
 *  DELETE[submission=theKey] -- Removes the object stored at key and returns it.
  */
@BaseRoute("/shadow")
@Path("/elf/sessionStore")
@Documentation("documentation.xml")
public class SubmissionStoreResource extends ShadowResource {
  
  private final SessionStore sessionStore;
  
  @Inject
  public SubmissionStoreResource(
      final SessionStore sessionStore) {
    
    this.sessionStore = sessionStore;
    
  }
  
  @Get
  public Representation represent() throws ResourceException {
    
    String requestedKey = getQueryParameter("submission");
    
    Element root = new Element("submission");
      
    // An absent or unknown key yields an empty key element. Clients test for empty content, not
    // HTTP status.
    if (sessionStore.exists(requestedKey)) {
      root.addContent(new Element("key").addContent(requestedKey));
    } else {
      root.addContent(new Element("key"));
    }
    
    return createJDOMRepresentation( MediaType.APPLICATION_XML, new Document(root));
    
  }
    
  @Post("xml")
  public void acceptRepresentation(Representation entity) throws ResourceException {
  
    String requestedKey = getQueryParameter("submission");
    
    // A missing or empty submission parameter makes the store generate a key. Otherwise the
    // caller's key is used, and the store's handling of an existing key decides whether it is
    // overwritten.
    String key = (requestedKey == null || requestedKey.isEmpty())
        ? sessionStore.add(getValidatedEntityAsDocument(entity))
        : sessionStore.add(getValidatedEntityAsDocument(entity), requestedKey);
    
    Element root = new Element("submission").addContent(new Element("key").addContent(key));
    // A POST returns no value, so the key is sent back by setting the response entity directly.
    getResponse().setEntity(createJDOMRepresentation(MediaType.APPLICATION_XML, new Document(root)));
    
  }

  @Delete
  public Representation removeRepresentations() throws ResourceException {
  
    String key = getQueryParameter("submission");
    // A missing key, or one already removed, gives null, which is answered with an empty body
    // instead of XML.
    Document d = this.sessionStore.remove(key);
    
    return (d==null) 
        ? new EmptyRepresentation()
        : createJDOMRepresentation( MediaType.APPLICATION_XML, d);
    
  }

}
