/*
 * Accepts an XML POST and forwards the document to the index server class named in
 * acceptRepresentation. Only administrators may use it, and only while the service is in neither
 * install nor readOnly mode. The service mode is checked first, then governance group membership;
 * only after both pass is the body validated and handed to the inherited doPost. handleFailure
 * turns an error response document into a ResourceException that carries the server's own message
 * where one exists.
 */
package com.cymelia.docushare.avalon.elfbase.index.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow.GovernanceGroupConstants;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.service.BaseRunCommand;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/elf/index/execute")
@Documentation("documentation.xml")
public class Execute extends BaseRunCommand {

  /** Service Mode provider */
  private final MutableProvider<KVService.ServiceMode> modeProvider;

  /** Access to user information */
  private final UserAccess userAccess;

  /**
   * modeProvider is stored rather than read here, so each request sees the mode current at that
   * moment.
   */
  @Inject
  public Execute(final MutableProvider<KVService.ServiceMode> modeProvider, UserAccess userAccess) {
    super();
    this.modeProvider = modeProvider;
    this.userAccess = userAccess;
  }

  @Post("xml")
  public Representation acceptRepresentation(final Representation entity) throws ResourceException {

    // Not allowed in install or read-only mode, and only for administrators.
    if (KVService.ServiceMode.install.equals(modeProvider.get())
        || KVService.ServiceMode.readOnly.equals(modeProvider.get())
        || !userAccess.governanceGroupMember(GovernanceGroupConstants.ADMINISTRATORS)) {
      // The conditions short-circuit. In install or readOnly mode the membership lookup is skipped
      // entirely. A non-administrator also gets 403 with an empty body, and the entity is never
      // parsed.
      setStatus(Status.CLIENT_ERROR_FORBIDDEN);
      return new EmptyRepresentation();
    }

    // Parsing and validation happen only after access is granted; the base class decides what
    // counts as valid.
    final Document doc = getValidatedEntityAsDocument(entity);

    return doPost("com.cymelia.docushare.elf.index.server.IndexServerImpl", doc);

  }

  protected Representation handleFailure(Document responseDoc) {
    if (responseDoc == null) {
      // A null response carries no detail, so a fixed generic message is used.
      throw new ResourceException(new Exception("Unknown error."));
    }

    // Most common error, the exception was thrown
    Element excp =
        JDOMUtil.selectElement(responseDoc, "/service/"
            + KVService.Commands.runCommand.name() + "/exception");
    // An exception element under runCommand takes priority over any errorMessage. Its
    // exceptionMessage text becomes the wrapped exception's message.
    if (excp != null) {
      String exmsg = excp.getChildText("exceptionMessage");
      throw new ResourceException(new Exception(exmsg));
    }

    // Potentially, the error may have occurred elsewhere.
    Element err =
        JDOMUtil.selectElement(responseDoc, "/service/"
            + KVService.Commands.runCommand.name() + "/errorMessage");
    // This is reached only when no exception element exists, so the errorMessage text is reported
    // instead. The method never returns normally.
    String ermsg = err.getText();
    throw new ResourceException(new Exception(ermsg));
  }

}
