package com.cymelia.docushare.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.EnvironmentVariablePopulator;
import com.cymelia.docushare.pipeline.PipelineCacheStatus;
import com.cymelia.docushare.pipeline.PipelineElement;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.PipelineScoped;
import com.cymelia.docushare.pipeline.StupleConvert;
import com.cymelia.docushare.pipeline.restlet.BaseJDomRepresentation;
import com.cymelia.docushare.pipeline.restlet.CacheStatus;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.pipeline.transforms.TransformUtil;
import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.docushare.util.guice.MutableProvider;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.data.Tag;
import org.restlet.representation.StringRepresentation;
import org.restlet.routing.Template;
import org.restlet.util.Resolver;

@PipelineScoped
public class Transform implements PipelineElement {

  private final EnvironmentVariablePopulator environmentVariablePopulator;
  private final TransformUtil transformUtil;
  private final MutableProvider<Stuple> stupleProvider;
  private final StupleConvert stupleConvert;
  private final CacheStatus cacheStatus;

  private final java.util.Map<String, URLStreamHandler> protocolHandlers;

  @Inject
  protected Transform(TransformUtil transformUtil,
      EnvironmentVariablePopulator environmentVariablePopulator,
      MutableProvider<Stuple> stupleProvider, StupleConvert stupleConvert,
      PipelineCacheStatus cacheStatus, Map<String, URLStreamHandler> protocolHandlers) {
    this.environmentVariablePopulator = environmentVariablePopulator;
    this.transformUtil = transformUtil;
    this.stupleProvider = stupleProvider;
    this.stupleConvert = stupleConvert;
    this.cacheStatus = cacheStatus;
    this.protocolHandlers = protocolHandlers;
  }

  private MediaType parseMediaType(String name) {
    if (name == null) {
      return null;
    }

    return MediaType.valueOf(name);
  }

  /**
   * Uses the supplied transform to transform the current document. The transform is parameterised
   * with variables taken both from the current variableMap and from the environment.
   * 
   * The transform attribute or element signifies the location that the stylesheet should be read
   * from. A location with a protocol prefix must use a registered protocol handler; otherwise it is
   * resolved relative to the pipeline directory.
   * 
   * The current document is supplied to the transform as its input. The declared media type of the
   * element selects an XML or a text result.
   */
  @Override
  public void handle(Element transformElement, PipelineOps pipeline) {
    try {
      URL inputTransform = getTransform(transformElement, pipeline);
      MediaType declaredTransformMediaType =
          getDeclaredMediaType(transformElement.getChild(PipelineConstants.RESOURCE));
      // A null URL is never returned by getTransform, which throws instead, so this branch always
      // runs when handle returns normally.
      if (inputTransform != null) {

        // A copy is taken so the environment data added below reaches only this transform and
        // never the pipeline's own variable map.
        Map<String, Object> transformVars = new HashMap<String, Object>(pipeline.getVariableMap());

        environmentVariablePopulator.addEnvironmentData(transformVars);

        // Read before any new Stuple is set, so the status, cache control and max age carried
        // forward come from the incoming response.
        Stuple stuple = stupleProvider.get();

        Document inputDocument = stupleConvert.toDocument();

        // fall back to an empty document when there is no input
        if (inputDocument == null) {
          // The transform always receives a document; with no input it sees a single root element
          // named "empty".
          inputDocument = new Document(new org.jdom.Element("empty"));
        }

        // The media type on the transform element chooses the result form, while the one on its
        // resource child describes the stylesheet itself.
        MediaType resultMediaType = getDeclaredMediaType(transformElement);

        if (resultMediaType == null) {
          resultMediaType = MediaType.APPLICATION_XML;
        }
        // xml or quasi xml
        if (resultMediaType.isCompatible(MediaType.APPLICATION_ALL_XML)
            || resultMediaType.isCompatible(MediaType.TEXT_XML)) {
          Document outputDocument =
              transformUtil.applyTransform(inputDocument, inputTransform,
                  declaredTransformMediaType, transformVars);
          // Read straight after the call so the status recorded belongs to this transform run.
          cacheStatus.addStatus(transformUtil.getCacheStatus());
          BaseJDomRepresentation jdomRepresentation =
              new BaseJDomRepresentation(resultMediaType, outputDocument);

          // make new TUPLE for representation
          stupleProvider.set(new Stuple(jdomRepresentation, stuple.status, stuple.cacheControl,
              stuple.maxAge));
        } else if (resultMediaType.isCompatible(MediaType.TEXT_ALL)) {
          String result =
              transformUtil.applyTransformText(inputDocument, inputTransform,
                  declaredTransformMediaType, transformVars);
          cacheStatus.addStatus(transformUtil.getCacheStatus());

          StringRepresentation textRepresentation =
              new StringRepresentation(result, resultMediaType, null, CharacterSet.UTF_8);
          // The string result gets a strong ETag taken from its content, so equal output always
          // yields an equal tag.
          textRepresentation.setTag(getTag(result));
          // make new TUPLE for representation
          stupleProvider.set(new Stuple(textRepresentation, stuple.status, stuple.cacheControl,
              stuple.maxAge));
        } else {
          // Types that are neither XML nor text, such as image or binary types, are rejected.
          throw new IllegalArgumentException(String.format("Unsupported result MediaType %s",
              resultMediaType));
        }
      }
    } catch (TransformerException e) {
      throw new RuntimeException(e);
    }
  }

  private MediaType getDeclaredMediaType(Element element) {
    if (element == null) {
      return null;
    }
    return parseMediaType(element.getAttributeValue(PipelineConstants.MEDIATYPE));
  }

  /**
   * Substitutes variables into the text when it contains a template.
   * 
   * @param current text possibly containing variable references
   * @param variables resolver for the variable values
   * @return the text with variables substituted
   */
  private String processVariables(String current, Resolver<String> variables) {
    // Only text with a brace is treated as a template; plain text is returned as it is without
    // being parsed.
    return (current.indexOf("{") == -1) ? current : new Template(current).format(variables);
  }

  /**
   * Get the URL for the transform.
   * 
   * @param transformElement element naming the transform
   * @param pipeline the current pipeline
   * @return the URL of the transform
   */
  private URL getTransform(Element transformElement, PipelineOps pipeline) {
    // element or attribute
    String source =
        JDOMUtil.ref(transformElement, PipelineConstants.RESOURCE_ATTRIBUTE_OR_ELEMENT, null);
    if (source == null) {
      throw new IllegalArgumentException("No source transform");
    }
    Resolver<String> variableResolver = pipeline.getVariableResolver();
    // Variables are substituted before the protocol is checked, so a variable may supply the
    // protocol prefix.
    source = processVariables(source, variableResolver);

    try {
      String includeQuery = parseIncludes(transformElement, variableResolver);
      // The include query is appended after substitution; for example "style.xsl" with one include
      // "a.xsl" becomes "style.xsl?include=a.xsl".
      String sourcePath = (includeQuery == null) ? source : source + includeQuery;
      URL transform = null;

      // it's a protocol handler - important the URL uses the handler
      // have to specify protocol as arg otherwise goes to standard framework and bypasses handler
      URLStreamHandler protocolHandler = getProtocolHandler(source);

      if (protocolHandler != null) {
        // The null context makes the handler parse the full spec, so the URL is opened through the
        // handler and not the JVM default for that scheme.
        transform = new URL(null, sourcePath, protocolHandler);
      } else {
        // resolve relative to the pipeline directory
        transform = new URL(pipeline.getPipelineDir(), sourcePath);

      }

      return transform;
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("TransformerException.getTransform: cannot create "
          + source, e);
    }
  }

  /**
   * Returns the registered protocol handler for the source's protocol, or null if the source has
   * no protocol prefix.
   * 
   * @param source location of the transform
   * @return the protocol handler, or null
   * @throws IllegalArgumentException if the protocol is empty or not registered
   */
  private URLStreamHandler getProtocolHandler(String source) {
    // does the transform begin with a prefix
    int index = source.indexOf(":");
    // no protocol
    if (index == -1) {
      return null;
    }
    // Everything before the first colon counts as the protocol; for example "db:style.xsl" looks
    // up "db". A Windows path such as "C:\x" would look up "C".
    String protocol = source.substring(0, index);
    if (protocol.isEmpty()) {
      throw new IllegalArgumentException("Empty protocol for transform " + source);
    }
    URLStreamHandler protocolHandler = protocolHandlers.get(protocol);
    if (protocolHandler == null) {
      throw new IllegalArgumentException("Illegal protocol for transformName " + protocol);
    }
    return protocolHandler;
  }

  /**
   * If we have includes parse them here.
   * <p>
   * Included stylesheets are passed on as include parameters in the query of the transform URL.
   * </p>
   * 
   * @param transformElement to parse for includes
   * @param variableResolver to use for substitution of variables which are replaced
   * @return a string with the query portion including all include statements. Null otherwise.
   */
  private String parseIncludes(Element transformElement, Resolver<String> variableResolver) {
    // Returns null when there are no includes, so the transform URL then carries no query at all.
    List<Element> includes = JDOMUtil.selectElements(transformElement, PipelineConstants.INCLUDE);
    if (includes.isEmpty())
      return null;

    // look for include statements
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (org.jdom.Element currInclude : JDOMUtil
        .selectElements(transformElement, PipelineConstants.INCLUDE)) {
      // format first as query
      if (first) {
        first = false;
        // The first include starts the query and the rest are joined with semicolons, as in
        // "?include=a;include=b".
        sb.append("?include=");
      } else {
        sb.append(";include=");
      }
      try {
        // Each include is URL encoded after substitution, so characters such as ';' or '&' in a
        // name cannot split the query.
        sb.append(URLEncoder.encode(processVariables(currInclude.getTextTrim(), variableResolver),
            "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    }

    return sb.toString();
  }

  /* convert a string to a digested string for use in eTags */
  private String digest(String source) {
    String digestStr;
    try {
      MessageDigest md = MessageDigest.getInstance("SHA");
      md.update(source.getBytes("UTF-8"));
      byte[] mdbytes = md.digest();

      StringBuilder hexString = new StringBuilder();
      for (int i = 0; i < mdbytes.length; i++) {
        // Each byte is written as two hex digits, so the tag has 40 characters.
        hexString.append(String.format("%02x", 0xFF & mdbytes[i]));
      }
      digestStr = hexString.toString();
    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
      throw new IllegalArgumentException("Cannot get SHA digest algorithm", e);
    }

    return digestStr;
  }

  private Tag getTag(String input) {
    // 2nd arg false makes it a strong tag
    return new Tag(digest(input), false);
  }

}
