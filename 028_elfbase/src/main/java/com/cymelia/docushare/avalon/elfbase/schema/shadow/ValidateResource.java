/*
 * Checks a posted schemaChanges document without applying it, choosing the check from the
 * changeLevel path segment. validateChangeList runs Schema's change-list validation, then replays
 * the changes on a copy of the current schema and RNC-validates the result.
 * validateChangeListForSite runs only the site-level check, and any other level answers 400. A
 * failed check surfaces as an exception from a validator or from the replay; a passed check
 * answers 204 with no body.
 */
package com.cymelia.docushare.avalon.elfbase.schema.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Schema;
import com.cymelia.docushare.shadow.platform.ClassesRNCValidation;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

/**
 * A resource that validates a schema changes list without actually
 * creating any classes. Format of XML document: <code>
 * <schemaChanges>
 *      <schemaChange change="add|delete|replace" select="/classes/class|capabilities" [info="description of change"]>
 *          ... /classes or capabilities contents...
 *      </schemaChange>
 * </schemaChanges>
 * </code>
 */

@BaseRoute("/shadow")
@Path("/elf/schema/classes/validate/{changeLevel}")
@Documentation("documentation.xml")
public class ValidateResource extends ShadowResource {
    public static Logger logger = Logger.getLogger("com.cymelia.docushare.avalon");

    private final Schema schema;
    private final ClassesRNCValidation validation;

    @Inject
    public ValidateResource(Schema schema, ClassesRNCValidation validation) {
        this.schema = schema;
        this.validation = validation;
    }

    @Post("xml")
    public Representation acceptRepresentation(Representation entity) throws ResourceException {
        Document changeDoc = getValidatedEntityAsDocument(entity);
        // Taken from the {changeLevel} route segment and compared by exact string.
        String changeLevel = (String) getRequest().getAttributes().get("changeLevel");
        if (changeLevel.equals("validateChangeList")) {
            this.schema.validateSchemaChangesList(changeDoc);
            // Runs only after validateSchemaChangesList returns; if that check throws, no replay
            // happens.
            rncValidateUpdatedSchema(changeDoc);

            setStatus(Status.SUCCESS_NO_CONTENT);
        } else if (changeLevel.equals("validateChangeListForSite")) {
            this.schema.validateSchemaChangesForSite(changeDoc);

            setStatus(Status.SUCCESS_NO_CONTENT);
        } else {
            // An unrecognised level returns 400 without validating anything.
            setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
        }
        return new EmptyRepresentation();
    }

    private void rncValidateUpdatedSchema(Document changeDoc) {
        // The replay works on a clone, so add, delete and replace never touch the document Schema
        // returned.
        Document updatedSchemaDoc = (Document) this.schema.getSchema().clone();
        Element changesRoot = JDOMUtil.selectElement(changeDoc, "schemaChanges");
        List<Element> changes = JDOMUtil.getElementChildren(changesRoot, "schemaChange");
        for (Element schemaChange : changes) {
            String changeCmd = schemaChange.getAttributeValue("change");
            String select = schemaChange.getAttributeValue("select");
            // Each select runs against the copy as already changed by earlier entries, so a later
            // change can target an element an earlier one added; a select that matches nothing
            // aborts validation.
            Element elementToChange = JDOMUtil.selectElement(updatedSchemaDoc, select);
            if (elementToChange == null) {
                throw new WebSystemException("No element found by this select: " + select);
            }

            switch (changeCmd) {
            case "add":
                // Appends a clone of every child of the schemaChange under the selected element,
                // leaving the request document unchanged.
                List<Element> newElements = schemaChange.getChildren();
                for (Element newThing : newElements) {
                    elementToChange.addContent(((Element) newThing.clone()).detach());
                }
                break;
            case "delete":
                // Removes the selected element and its whole subtree from the copy.
                elementToChange.detach();
                break;
            case "replace":
                List<Element> replaceElements = schemaChange.getChildren();
                // A replace entry with no children makes get(0) throw IndexOutOfBoundsException.
                Element replaceThing = replaceElements.get(0); // Just use the first for replace
                // Example: select points at capabilities and the replacement is a foo element, so
                // the existing foo child is swapped instead of the whole capabilities block.
                if (elementToChange.getName().equals("capabilities")) {
                    // Replace the capability child with the same name rather than the whole capabilities element.
                    elementToChange = elementToChange.getChild(replaceThing.getName());
                }
                // The replacement is appended at the end of the parent, not at the removed
                // element's position.
                Element parentElt = elementToChange.getParentElement();
                elementToChange.detach();
                parentElt.addContent(((Element) replaceThing.clone()).detach());
                break;
            default:
                throw new WebSystemException("Invalid change action: " + changeCmd);
            }
        }
        // Validates the whole modified copy against the classes RNC schema.
        validation.validate(updatedSchemaDoc);
    }

}
