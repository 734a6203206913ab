/*
 * Serves a localized XML message file over HTTP at
 * /shadow/l10n/messages/{application}/{asset_path}. The dotted application name becomes a folder
 * path, and asset_path may span several segments. getCacheableRepresentation checks both parts and
 * loads the whole document from MessageFileUtil. When a key query parameter is present, it instead
 * builds a single-label document from one formatted element. The response is marked as varying by
 * language and carries the file's last-modified date.
 */
package com.cymelia.docushare.shadow.i18n;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.annotations.BaseRoute;
import com.cymelia.docushare.shadow.annotations.Documentation;
import com.cymelia.docushare.shadow.annotations.Path;
import com.cymelia.docushare.shadow.annotations.PathParameter;
import com.cymelia.docushare.shadow.annotations.PathParameters;
import com.cymelia.docushare.shadow.jdom.JDOMHelper;
import com.cymelia.docushare.shadow.resource.ShadowGenerationCacheableResource;
import com.cymelia.docushare.shadow.restlet.JDomRepresentation;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Dimension;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.routing.Variable;

@BaseRoute("/shadow")
@Path("/l10n/messages/{application}/{asset_path}")
@PathParameters(parameters = @PathParameter(name = "asset_path", type = Variable.TYPE_URI_PATH))
@Documentation("documentation.xml")
public class ShadowMessagesFileResource extends ShadowGenerationCacheableResource
{

	private final MessageFileUtil messageFileUtil;
	private final JDOMHelper jdomHelper;

	private static String KEY = "key";

	@Inject
	public ShadowMessagesFileResource(MessageFileUtil messageFileUtil,
			JDOMHelper jdomHelper)
	{
		this.messageFileUtil = messageFileUtil;
		this.jdomHelper = jdomHelper;
		// Turns off Restlet content negotiation for this resource.
		setNegotiated(false);
	}

	/**
	 * Return JDOM document, record modification date of resource and declare
	 * that it is locale sensitive.
	 */
	@Get
	@Override
	public Representation represent(Variant v) throws ResourceException
	{
		return super.represent(v);
	}

	@Override
	public Representation getCacheableRepresentation(Variant variant)
			throws ResourceException
	{
		Document document = null;
		try
		{
			Map<String, Object> params = getRequest().getAttributes();

			String asset_path = (String) params.get("asset_path");
			// E.g. "/common/labels" becomes "common/labels"; an input of just "/" becomes empty
			// and is rejected below.
			if (asset_path.startsWith("/"))
			{
				asset_path = asset_path.substring(1);
			}

			if (asset_path.length() == 0)
				throw new ResourceException(
						Status.CLIENT_ERROR_BAD_REQUEST,
						"asset_path name too short");

			if (asset_path.endsWith("/"))
			{
				throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN,
						"asset_path name was directory name");
			}

			String application = (String) params.get("application");
			// E.g. application "a.b.c" becomes the folder path "a/b/c".
			String applicationPath = application.replace('.', '/');

			// Both parts become file path segments, so any ".." segment is refused before a
			// lookup.
			if (hasParentSegment(asset_path) || hasParentSegment(applicationPath))
			{
				throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN,
						"asset_path or application refers to a parent directory");
			}

			// A file that cannot be resolved raises FileNotFoundException, an IOException, which
			// the catch below wraps in a ResourceException.
			document = messageFileUtil.getXMLDocument(applicationPath, asset_path);
			if (document == null)
			{
				throw new ResourceException(Status.CLIENT_ERROR_NOT_FOUND,
						String.format(
								"no message files for application '%s' found",
								asset_path));
			}
			
			// return partial document based on key value
			String key = getQueryParameter(KEY);
			if (key != null)
			{
				Form form = getQueryAsForm();
				// The map holds every query parameter, key included, so all of them are offered as
				// template values.
				Map<String, String> args = form.getValuesMap();
				Element element = messageFileUtil.getXMLMessageElement(
						applicationPath, asset_path, key, args);
				// detach() removes the element from any parent it has, since JDOM lets an element
				// belong to only one parent.
				Element labels = jdomHelper.createRootElement("labels").addContent(element.detach());
				document = new Document(labels);
			}
						
			Set<Dimension> set = new HashSet<Dimension>();
			// Declares that the response depends on the request language.
			set.add(Dimension.LANGUAGE);
			
			getResponse().setDimensions(set);

			JDomRepresentation rep = createJDOMRepresentation(
					MediaType.APPLICATION_XML, document);
			// The file is resolved again for the same path and locale to read its last-modified
			// date.
			rep.setModificationDate(messageFileUtil.getLastModified(applicationPath, asset_path));
			return rep;
		}
		catch (IOException e)
		{
			throw new ResourceException(e);
		}
	}

	protected boolean allowPreloginAccess()
	{
		return true;
	}

	private static boolean hasParentSegment(String path)
	{
		// Splits on both / and \, so "a/../b" and "a\..\b" are caught while a name like "a..b" is
		// not.
		for (String segment : path.split("[/\\\\]"))
		{
			if ("..".equals(segment))
				return true;
		}
		return false;
	}
}
