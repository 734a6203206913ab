/*
 * Resolves, types and lists static assets described by a configuration element whose src attribute
 * names an asset folder beneath the manager's base directory. getAssetBasePath checks and
 * normalizes src, getAssetBase turns it into a URL, and getAsset and getAssetsList build on that
 * URL. Content types come from the injected MimeTyper, with the same element passed as its mapping
 * table, while filters and the access level are read from the element's children. Every lookup
 * reads getElement() afresh, and a null element makes getAssetBasePath throw.
 */
package com.cymelia.docushare.shadow.application.asset;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.application.config.BaseConfigManager;
import com.cymelia.docushare.shadow.application.config.ConfigManager;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * the base of all asset managers backed by configuration
 */
public abstract class BaseAssetManager extends BaseConfigManager implements
		GeneralAssetManager, ConfigManager {
	private static final String ACCESS = "access";
	private static final String FILTER = "filter";
	private static final String PATTERN = "pattern";
	/**
	 * Field-injected, so it stays null until the injector fills it; getContentType, and through it
	 * getAssetsList, depend on it.
	 */
	@Inject
	private MimeTyper mimeTyper;

	protected BaseAssetManager() {
		super();
	}

	private URL getAssetBase() {
		String src = getAssetBasePath();
		try {
			// The src path always ends in a slash here, so names resolved against this URL land
			// inside the asset folder rather than beside it.
			return new URL(getBaseDir(), src);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(String.format(
					"%s asset illegal src %s", getBaseDir(), src), e);
		}
	}

	private String getAssetBasePath() {
		Element assetsElement = getElement();
		if (assetsElement == null){
			throw new IllegalArgumentException(String.format("%s has no assets", getBaseDir()));
		}
		String src = JDOMUtil.ref(assetsElement, "@src", null);
		if (src == null) {
			throw new IllegalArgumentException(String.format(
					"%s asset no src", getBaseDir()));
		}
		// Rejects values such as "/etc" or "a/../b", which keeps the folder under the base
		// directory; any ".." substring is refused, so "a..b" fails as well.
		if (src.startsWith("/") || src.indexOf("..")  != -1) { 
				// disallow absolute or parent-relative paths
			throw new IllegalArgumentException(String.format(
					"%s asset illegal src %s", getBaseDir(), src));
		}
		if (src.endsWith("/")) {
			// ok 
		} else {
			// Without the slash, URL resolution replaces the last segment: "asset" plus "x.png"
			// gives a sibling "x.png", while "asset/" plus "x.png" gives "asset/x.png".
			src = src + "/";
		}
		return src;
	}

	@Override
	public URL getAsset(String name) {
		try {
			// A leading slash would resolve against the root of the base URL, so it is stripped
			// first: "/media/a.png" becomes "media/a.png" under the asset folder.
			return new URL(getAssetBase(), noLeadingSlash(name));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(String.format(
					"%s asset illegal name %s", getBaseDir(), name), e);
		}
	}

	@Override
	public String getContentType(String name) {
		return mimeTyper.getContentType(name, this.getElement());
	}

	@Override
	public String getFilter(String name) {
		for (Element filter : JDOMUtil.getElementChildren(getElement(), FILTER)){
			// Pattern.matches needs the whole name to match the regex; the first matching filter
			// child in document order wins, and its trimmed text is returned.
			if (Pattern.matches(filter.getAttributeValue(PATTERN),name)){
				return filter.getTextTrim();
			}
		}
		return null;
	}

	private String noLeadingSlash(String x) {
		return x.startsWith("/") ? x.substring(1) : x;
	}

	private String endsWithSlash(String x) {
		return x.endsWith("/") ? x : x + "/";
	}


	/**
	 * @return the asset list returned is of the form:
	 *    <assets xml:base="http://localhost:8090/shadow/assets/acrobat/asset/">
	 *      <asset href="media/image/acrobat_30.png">
	 *            <mime-type>image/png</mime-type>
	 *            <access>public</access>
	 *       </asset>
	 *      <asset href="media/image/pdf-document-icon.png">
	 *            <mime-type>image/png</mime-type>
	 *            <access>public</access>
	 *      </asset>
	 *    </assets>
	 * @throws IOException 
	 */
	@Override
	public Element getAssetsList(String baseRef, String name) throws IOException {
		String base_attr = endsWithSlash(baseRef) + getName() + "/";
		Element root = new Element("assets")
			.setAttribute("base", base_attr, Namespace.XML_NAMESPACE);
		URL url = getAsset(name);
		URLConnection urlConnection = url.openConnection();
		// A jar connection cannot list a folder directly, so every entry of the whole jar is
		// scanned, and entries are kept by path prefix.
		if (urlConnection instanceof JarURLConnection) { // get list of files in jar			
			try {
				Enumeration<JarEntry> x = ((JarURLConnection) urlConnection).getJarFile().entries(); 
				// For example, with getPath() "cfg/acrobat", src "asset/" and name "media/", the
				// prefix is "cfg/acrobat/asset/media/"; the entry
				// "cfg/acrobat/asset/media/image/a.png" then yields the href "media/image/a.png".
				String file_prefix = getPath() + "/" + getAssetBasePath() + name;
				while (x.hasMoreElements()){
					JarEntry jarEntry = x.nextElement();
					if (!jarEntry.isDirectory()) {
						String asset_path = jarEntry.getName();
						if (asset_path.startsWith(file_prefix)) {
							String local_href = name + asset_path.substring(file_prefix.length());
							root.addContent(new Element("asset")
							.setAttribute("href", local_href)
							.addContent( new Element("mime-type")
									.addContent(getContentType(local_href)))
							.addContent( new Element("access")
									.addContent(getAccessLevel())) );
						}
					}
				}
			} finally {
				// close the stream of the jar connection
				try {
					((JarURLConnection) urlConnection).getInputStream().close();
				} catch (IOException e) {
					// ignore
				}					
			}
		} else { // get list of files in regular file system
			// For other URLs, such as a directory file URL, the connection stream is read as UTF-8
			// text with one entry name per line, and each line becomes an href prefixed by name.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream(), "UTF-8"));
			try {
				String asset_path;
				while ((asset_path = br.readLine()) != null) {
					root.addContent(new Element("asset")
						.setAttribute("href", name + asset_path)
						.addContent( new Element("mime-type")
								.addContent(getContentType(asset_path)))
						.addContent( new Element("access")
								.addContent(getAccessLevel())) );				
				}
			} finally {
				try {
					br.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return root;
	}

	/**
	 * Asks JDOMUtil.ref for the access child of the config element, passing "site" as the default
	 * value.
	 */
	private String getAccessLevel() {
		return JDOMUtil.ref(getElement(),ACCESS, "site");
	}
}
