/*
 * Serves the schema class list under /shadow/falcon/schema/classes by forwarding GET and POST to
 * the /elf/schema/classes resource through ResourceAccess. A POST first reads the customProperties
 * and customTypes flags from the current license document and maps the pair to one of four rule
 * strings. Unless the service mode is install, it then runs check on the schemaChanges document
 * before forwarding it. check relies on two regex filters: one drops changes that only touch a
 * property type's menuItems, the other drops class and classType additions or deletions of the
 * permitted shapes, and any change left over gets the request refused with 406.
 */
package com.cymelia.docushare.avalon.falcon.schema.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.platform.DefaultLicense;
import com.cymelia.docushare.shadow.resource.ResourceAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.resource.ShadowResource;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ResourceException;

@BaseRoute("/shadow")
@Path("/falcon/schema/classes")
@Documentation("documentation.xml")
public class SchemaResource extends ShadowResource {

	private final ResourceAccess resourceAccess;
	/**
	 * Backend path that both handlers forward to; GET appends a labels query parameter, and POST
	 * sends the parsed change document here.
	 */
	private final String ELF_SCHEMA =  "/elf/schema/classes";
	private final DefaultLicense defaultLicense;
	private final ShadowAccess shadowAccess;
	/**
	 * Supplies the current service mode; in install mode acceptRepresentation skips the license
	 * check.
	 */
	private final MutableProvider<KVService.ServiceMode> modeProvider;

	/**
	 * Rule names chosen from the license flags and dispatched on by the switch in check; being
	 * final with literal initialisers makes them constant expressions, which is what lets them
	 * serve as case labels.
	 */
	private final String RESTRICT = "restrict";
	private final String NORESTRICT = "noRestrict";
	private final String RESTRICTTYPES = "restrictTypes";
	private final String RESTRICTPROPS = "restrictProps";

	@Inject
	public SchemaResource(ResourceAccess resourceAccess,
			ShadowAccess shadowAccess,
			DefaultLicense defaultLicense,
			MutableProvider<KVService.ServiceMode> modeProvider)
	{
		this.resourceAccess = resourceAccess;
		this.defaultLicense = defaultLicense;
		this.shadowAccess = shadowAccess;
		this.modeProvider = modeProvider;
	}

	@Get("xml")
	public Representation represent() throws ResourceException {
		// The labels parameter defaults to true, so a plain GET becomes
		// /elf/schema/classes?labels=true; a non-success status is rethrown with its throwable so
		// the client sees the backend status.
		Stuple s = this.resourceAccess.getStuple(ELF_SCHEMA +
				"?labels=" + getQueryParameter("labels", "true"));
		if (s.status.isSuccess()){
			return s.representation;
		}
		else {
			throw new ResourceException(s.status, s.status.getThrowable());
		}
	}

	@Post("xml")
	public Representation acceptRepresentation(Representation entity) throws ResourceException {
		// An empty body is refused with 406 before any license lookup is made.
		if (entity instanceof EmptyRepresentation) {
			throw new ResourceException(Status.CLIENT_ERROR_NOT_ACCEPTABLE,
					new WebSystemException(
							"SchemaResource.acceptRepresentation: empty representation"));
		}

		// are we licensed for custom properties/types?
		Document falconLicenseDoc = this.shadowAccess.get(
				String.format("/elf/license/%s", this.defaultLicense.getLicenseName()));
		// The third argument of ref is the fallback text, and Boolean.parseBoolean yields true
		// only for "true" ignoring case, so any other value counts as unlicensed.
		boolean isCustomPropertiesLicense = Boolean.parseBoolean(
				JDOMUtil.ref(falconLicenseDoc,"/license/customProperties","false"));
		boolean isCustomTypesLicense = Boolean.parseBoolean(
				JDOMUtil.ref(falconLicenseDoc,"/license/customTypes","false"));

		Representation result = null;
		Document schemaChangesDoc = getValidatedEntityAsDocument(entity);
		if(schemaChangesDoc == null){
			throw new ResourceException(Status.CLIENT_ERROR_NOT_ACCEPTABLE,
					new WebSystemException(
							"SchemaResource.acceptRepresentation: null schemaChanges document"));
		}

		String root = "schemaChanges";
		// RESTRICT covers the case where neither flag is set; for example customProperties=true
		// with customTypes=false selects RESTRICTTYPES.
		String rule = RESTRICT;

		if(isCustomPropertiesLicense && isCustomTypesLicense){
			// no restrictions
			rule = NORESTRICT;
		}
		else if (isCustomPropertiesLicense && !isCustomTypesLicense){
			// no custom types, restrict custom types
			rule = RESTRICTTYPES;
		}
		else if(!isCustomPropertiesLicense && isCustomTypesLicense){
			// custom types without custom properties is rejected
			rule = RESTRICTPROPS;
		}

		try {
			// In install mode no rule is applied, so any change set is forwarded as is.
			if(!KVService.ServiceMode.install.equals(this.modeProvider.get())){
				if (!check(rule, root, schemaChangesDoc, falconLicenseDoc)){
					throw new ResourceException(Status.CLIENT_ERROR_NOT_ACCEPTABLE,
							new WebSystemException(
									String.format("%s not licensed in /license/customProperties and " +
											"/license/customTypes",
											this.defaultLicense.getLicenseName())));
				}
			}
			// Reached only when the mode is install or check returned true.
			Stuple s = this.resourceAccess.postStuple(ELF_SCHEMA, schemaChangesDoc);
			if (s.status.isSuccess()){
				return result = s.representation;
			}
			else{
				throw new ResourceException(s.status, s.status.getThrowable());
			}
		}
		catch(ResourceException rex){
			throw rex;
		}
	}

	/**
	 * Returns true when the change set is allowed under rule; root names the element whose
	 * children are the individual changes. RESTRICTPROPS never returns, because it throws 406, so
	 * that combination is refused whatever the content.
	 */
	private boolean check(String rule, String root,
			Document changesDoc, Document falconLicenseDoc)
	throws ResourceException{
		Element changesRoot = JDOMUtil.selectElement(changesDoc, root);
		switch(rule){
		// only changes to menu items are allowed
		case RESTRICT:
			return getNonMenuItemsElementList(changesRoot).isEmpty();

		case NORESTRICT:
			return true;

		case RESTRICTTYPES:
			// Under RESTRICTTYPES menuItems edits are removed first, then the permitted
			// class/classType changes; anything still left fails the check.
			List<Element> nonMenuItemsChanges = getNonMenuItemsElementList(changesRoot);
			return getNonClassTypeElementList(nonMenuItemsChanges).isEmpty();

		case RESTRICTPROPS:
			throw new ResourceException(Status.CLIENT_ERROR_NOT_ACCEPTABLE,
					new WebSystemException(
					String.format("%s not a vaild license combination for customProperties and " +
							"customTypes",
							this.defaultLicense.getLicenseName())));

			default:
				return false;
		}
	}


	/**
	 * Returns the changes whose select does not target the menuItems
	 * of a property type.
	 */
	private List<Element> getNonMenuItemsElementList(Element parentElement) {
		// regex for menu items filter
		String menuItemsRegex = "/classes/(mixin|class)(\\[[^\\[\\]]+([^\\[\\]]*\\[[^\\[\\]]+\\][^\\[\\]]*)*\\])?/"
				+ "property(\\[[^\\[\\]]+([^\\[\\]]*\\[[^\\[\\]]+\\][^\\[\\]]*)*\\])?/"
				+ "type(\\[[^\\[\\]]+([^\\[\\]]*\\[[^\\[\\]]+\\][^\\[\\]]*)*\\])?/"
				+ "menuItems(.*)";

		// The pattern allows an optional bracketed predicate after mixin/class, property and type,
		// with one level of nested brackets inside it, and String.matches needs the whole select
		// to match. For example /classes/class[@name='a']/property[@name='p']/type/menuItems[2]
		// matches and is dropped, while /classes/class[@name='a']/property[@name='p'] is kept.
		List<Element> filteredListElements = new ArrayList<Element>();
		List<Element> changes = JDOMUtil.getElementChildren(parentElement);

		for (Element schemaChange : changes) {
			// Each change child must carry a select attribute, whose value is tested as a path
			// string.
			String select = schemaChange.getAttributeValue("select");

			if (!select.matches(menuItemsRegex)) {
				filteredListElements.add(schemaChange);
			}
		}

		return filteredListElements;
	}

	/**
	 * Returns the changes that are not a permitted class-level add or delete; a change whose
	 * change attribute is neither add nor delete is not put in the result.
	 */
	private List<Element> getNonClassTypeElementList(List<Element> inputList) {
		// regex for adding/deleting class/classType
		String addClassTypeRegex       = "^/classes/class(\\[[^\\[\\]]+([^\\[\\]]*\\[[^\\[\\]]+\\][^\\[\\]]*)*\\])?$";
		String addClassTypeMixinRegex  = "^/classes/class(\\[[^\\[\\]]+([^\\[\\]]*\\[[^\\[\\]]+\\][^\\[\\]]*)*\\])?/"
				+ "classType(\\[[^\\[\\]]+([^\\[\\]]*\\[[^\\[\\]]+\\][^\\[\\]]*)*\\])?$";
		// Deleting a classType uses the same pattern as adding one, e.g.
		// /classes/class[@name='a']/classType.
		String deleteClassTypeRegex    = addClassTypeMixinRegex;
		String deleteClassTypeMixinRegex = "^/classes/class(\\[[^\\[\\]]+([^\\[\\]]*\\[[^\\[\\]]+\\][^\\[\\]]*)*\\])?/"
				+ "classType(\\[[^\\[\\]]+([^\\[\\]]*\\[[^\\[\\]]+\\][^\\[\\]]*)*\\])?/"
				+ "mixin(\\[[^\\[\\]]+([^\\[\\]]*\\[[^\\[\\]]+\\][^\\[\\]]*)*\\])?$";

		List<Element> filteredListElements = new ArrayList<Element>();

		for (Element schemaChange : inputList) {
			String change = schemaChange.getAttributeValue("change");
			String select = schemaChange.getAttributeValue("select");

			// adding a class/classType is allowed only if it carries no other children
			if(change.equals("add")){
				// An add of a bare class passes only if every element child is classType; the
				// first other child puts the change in the result once and ends the scan, and an
				// add with no element children also passes.
				if(select.matches(addClassTypeRegex)){
					List<Element> children = JDOMUtil.getElementChildren(schemaChange);
					for(Element child : children){
						if(child.getName().equals("classType")){
							continue;
						}else{
							filteredListElements.add(schemaChange);
							break;
						}
					}
				}else if(select.matches(addClassTypeMixinRegex)){
					// The same rule for an add under classType, where only mixin children are
					// permitted.
					List<Element> children = JDOMUtil.getElementChildren(schemaChange);
					for(Element child : children){
						if(child.getName().equals("mixin")){
							continue;
						}else{
							filteredListElements.add(schemaChange);
							break;
						}
					}
				}
				else{
					filteredListElements.add(schemaChange);
				}
			}

			// deleting a classType or a classType mixin is allowed
			if(change.equals("delete")){
				// Deletes of a classType, or of a mixin under it, are left out of the result; any
				// other delete is kept and so fails the check.
				if(select.matches(deleteClassTypeRegex)){
					//leave it out
				}
				else if(select.matches(deleteClassTypeMixinRegex)){
					// leave it out
				}
				else{
					filteredListElements.add(schemaChange);
				}
			}
		}
		return filteredListElements;
	}

	@Override
	protected boolean shouldPerformValidatation() {
		return false;
	}
}
